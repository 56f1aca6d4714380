/*
 * Builds property-sheet editing for one advanced option from a StructuredProperties map that holds
 * its name, category, validator class name and type. The descriptor factory and the value
 * converter both branch on the same type string. A "boolean" option is edited as a two-entry combo
 * whose index is 0 or 1. An "enum" option is edited as a combo whose entries come from a validator
 * class created by reflection from its name. Any other type is edited as plain text. The converter
 * translates between the stored option string and the value the chosen descriptor edits, so a
 * factory and a converter must be taken from the same instance.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.engage.policy.StructuredProperties;
import com.lorsaza.apps.engage.policy.adv.EnumerationOptionValidator;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class AdvacnedOptionPresentation {
	/**
	 * The map for this one option; every getter reads it again on each call, so a later change to
	 * the map shows up in later descriptors and converters.
	 */
	private StructuredProperties prefixSubMap = null;

	public AdvacnedOptionPresentation(StructuredProperties prefixSubMap) {
		this.prefixSubMap = prefixSubMap;
	}

	public String getName() {
		return prefixSubMap.getProperty("name");
	}

	public String getCategory() {
		return prefixSubMap.getProperty("category");
	}
	
	public String getValidator() {
		return prefixSubMap.getProperty("validator");
	}
	
	public IPropertyDescriptorFactory getPropertyDescriptorFactory() {
		IPropertyDescriptorFactory propertyDescriptorFactory = new IPropertyDescriptorFactory() {

			public PropertyDescriptor createPropertyDescriptor(String id,
					String propertyDescription) {
				PropertyDescriptor propertyDescriptor = null;
				// The type is read when a descriptor is created, not when the factory is built;
				// "false" sits at index 0 and "true" at index 1, the order the boolean converter
				// maps to.
				if (getType().equals("boolean")) {
					propertyDescriptor = new ComboBoxPropertyDescriptor(id, 
							propertyDescription, new String[] {"false", "true"});
				} else if (getType().equals ("enum")) {
					String validator = getValidator ();
					try {
						// The validator key must name a class with a public no-argument
						// constructor that is an EnumerationOptionValidator; any failure in
						// lookup, construction or cast is rethrown unchecked.
						Class clazz = Class.forName(validator);
						Constructor ctor = clazz.getConstructor();
						EnumerationOptionValidator enumerationOptionValidator = (EnumerationOptionValidator)ctor.newInstance();
						// The combo labels come from getEnumAsIndexedListValues while the
						// converter indexes getEnumAsIndexedList, so both must list entries in the
						// same order for a selected index to map back to the matching value.
						propertyDescriptor = new ComboBoxPropertyDescriptor(id, 
								propertyDescription, enumerationOptionValidator.getEnumAsIndexedListValues());
					} catch (Exception exception) {
						throw new RuntimeException (exception);
					}
				} else {
					propertyDescriptor = new TextPropertyDescriptor(id, 
							propertyDescription);
				}
				return propertyDescriptor;
			}
			
		};
		return propertyDescriptorFactory;
	}
	
	protected String getType() {
		return prefixSubMap.getProperty("type");
	}
	
	/**
	 * The presentation side is an Integer index for combo types and the string itself for text
	 * types.
	 */
	public static interface IValueConverter {
		public abstract String convertPresentationToOptionValue(Object value);
		public abstract Object convertOptionToPresentationValue(String value);
	};
	
	public IValueConverter getValueConverter() {
		IValueConverter converter = null;
		// The type is read once here, so the returned converter keeps the behaviour of the type at
		// the time of this call.
		if (getType().equals("enum")) {
			converter = new IValueConverter() {

				public String convertPresentationToOptionValue(Object value) {
					String validator = getValidator ();
					ArrayList list = null;
					try {
						Class clazz = Class.forName(validator);
						Constructor ctor = clazz.getConstructor();
						EnumerationOptionValidator enumerationOptionValidator = (EnumerationOptionValidator)ctor.newInstance();
						list = enumerationOptionValidator.getEnumAsIndexedList();
					} catch (Exception exception) {
						throw new RuntimeException (exception);
					}
					// The value must be an Integer index inside the list; for example, index 2
					// returns the third entry.
					int i = (Integer)value;
					return (String)list.get(i);
				}

				public Object convertOptionToPresentationValue(String optionValue) {
					Object value = null;
					String validator = getValidator ();
					ArrayList list = null;
					try {
						Class clazz = Class.forName(validator);
						Constructor ctor = clazz.getConstructor();
						EnumerationOptionValidator enumerationOptionValidator = (EnumerationOptionValidator)ctor.newInstance();
						list = enumerationOptionValidator.getEnumAsIndexedList();
					} catch (Exception exception) {
						throw new RuntimeException (exception);
					}
					// A stored value that is not in the list gives index -1.
					int index = list.indexOf(optionValue);
					value = new Integer(index);
					return value;

				}
				
			};
			
		} else if (getType().equals("boolean")) {
			converter = new IValueConverter() {

				public String convertPresentationToOptionValue(Object value) {
					int i = (Integer)value;
					// Any nonzero index maps to "true": 0 gives "false", while 1 (or 5) gives
					// "true".
					return (i == 0) ? "false" : "true";
				}

				public Object convertOptionToPresentationValue(String optionValue) {
					Object value = null;
					// Only the exact string "false" maps to 0; any other string, such as "FALSE"
					// or "no", maps to 1.
					value = (optionValue.equals("false")) ? new Integer(0) : new Integer(1);
					return value;

				}
				
			};
		} else {
			converter = new IValueConverter() {

				public String convertPresentationToOptionValue(Object value) {
					return value.toString();
				}

				public Object convertOptionToPresentationValue(String optionValue) {
					return optionValue;
				}
				
			};
		}
		return converter;
	}
}
