/*
 * Exposes a PortRange to the property sheet as two text properties, the lower and the upper port,
 * read and written as decimal strings. Each descriptor gets a validator that first applies a
 * port-number range check. It then compares the entered value with the range's current other end,
 * so the lower end cannot pass the upper one. The wrapped range holds all the state.
 */
package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.PortNumber;
import com.lorsaza.apps.dsstool.model.PortRange;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class PortRangeProperties implements IPropertySource {
	
	public static String PROPERTY_FROM_PORT = "from-port";
	public static String PROPERTY_TO_PORT = "to-port";

	protected PortRange range;

	/**
	 * Creates a new instance of PortRangeProperties.
	 * @param range the port range to wrap.
	 */
	public PortRangeProperties(PortRange range) {
		this.range = range;
	}

	/**
	 * @see IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * @see IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Nothing is cached: each call creates new descriptors and validators, and each validator
		// reads the range at the moment it validates.
		PropertyDescriptor from = new TextPropertyDescriptor(PROPERTY_FROM_PORT, "From port");
		from.setValidator(getFromValidator());
		PropertyDescriptor to = new TextPropertyDescriptor(PROPERTY_TO_PORT, "To port");
		to.setValidator(getToValidator());
		return new IPropertyDescriptor[] { from, to };
	}

	/**
	 * @see IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object propName) {
		// Values are returned as strings for the text cell editors; an unknown property name
		// yields null.
		if(PROPERTY_FROM_PORT.equals(propName)) {
			return range.getFromPort().toString();
		}
		if(PROPERTY_TO_PORT.equals(propName)) {
			return range.getToPort().toString();
		}
		return null;
	}
	
	public PortRange getPortRange() {
		return range;
	}

	/**
	 * @see IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object propName) {
		return true;
	}

	/**
	 * @see IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object propName) {
	}

	/**
	 * @see IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object propName, Object value) {
		if(PROPERTY_FROM_PORT.equals(propName)) {
			// The input is parsed as a decimal int and wrapped in a new PortNumber, which replaces
			// that end of the range.
			range.setFromPort(new PortNumber(Integer.parseInt((String) value)));
		}
		if(PROPERTY_TO_PORT.equals(propName)) {
			range.setToPort(new PortNumber(Integer.parseInt((String) value)));
		}
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return range.toString();
	}
	
	private ICellEditorValidator getFromValidator() {
		final ICellEditorValidator portValidator = portNumberValidator();
		ICellEditorValidator validator = new ICellEditorValidator() {
			public String isValid(Object value) {
				String msg = portValidator.isValid(value);
				if (msg != null) {
					return msg;
				}
				// The value is compared against the upper end as it stands now. With a range of
				// 100-200, entering 250 here returns the message, while 200 is accepted since
				// equal ends pass.
				PortNumber to = getPortRange().getToPort();
				if (Integer.parseInt((String) value) > to.intValue()) {
					return "Lower end cannot be greater than upper end";
				}
				return null;
			}
		};
		return validator;
	}
	
	private ICellEditorValidator getToValidator() {
		final ICellEditorValidator portValidator = portNumberValidator();
		ICellEditorValidator validator = new ICellEditorValidator() {
			public String isValid(Object value) {
				String msg = portValidator.isValid(value);
				if (msg != null) {
					return msg;
				}
				// This mirrors the lower-end check: with a range of 100-200, entering 50 as the
				// upper end is rejected and 100 passes.
				PortNumber from = getPortRange().getFromPort();
				if (Integer.parseInt((String) value) < from.intValue()) {
					return "Lower end cannot be greater than upper end";
				}
				return null;
			}
		};
		return validator;
	}
	
	private ICellEditorValidator portNumberValidator() {
		// A throwaway descriptor under a placeholder id is built only to borrow its validator,
		// which accepts integers from 0 to the maximum port number.
		PositiveIntegerPropertyDescriptor descriptor = new PositiveIntegerPropertyDescriptor(new Object(), "dummy");
		descriptor.setMaxAllowedValue(PortNumber.MAX_PORT.intValue());
		return descriptor.getValidator();
	}
}
