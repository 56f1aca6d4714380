package com.lorsaza.apps.dsstool.properties;

import org.apache.log4j.Category;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The class that creates Properties for a StringMatch instance and implements
 * the IPropertySource interface to provide the properties in the 
 * PropertyDescriptors array to the Properties view.
 */
public class StringProperties implements IPropertySource {

	/**
	 * The logger is used by parseCodeList for entries that cannot be parsed.
	 */
	Category log = Category.getInstance( StringProperties.class);

	/**
	 * The StringMatch that is the object which this instance provides the property
	 * values for.
	 */
	protected StringMatch stringMatch;
	
	/**
	 * The property id used in the Properties view for the first (of three) entry
	 * in the property sheet.
	 */
	public static String PROPERTY_STRING = "string";

	/**
	 * The property id used in the Properties view for the second (of three) entry
	 * in the property sheet.
	 */
	public static String PROPERTY_ASCII = "ascii";

	/**
	 * The property id used in the Properties view for the third (of three) entry
	 * in the property sheet.
	 */
	public static String PROPERTY_HEX = "hex";

	/* Validator for the byte string entry: checks length and character range. */
	private ICellEditorValidator getByteStringValidator() {
		return new ICellEditorValidator() {
			public String isValid( Object value) {
				String s = (String)value;
				// The limit is read from stringMatch at validation time, not when the validator is
				// created.
				if (s.length()>stringMatch.getMaxLength()) {
					return "String length is too long. Maximum allowed length is "+stringMatch.getMaxLength()+".";
				}
				for (int i=0; i < s.length(); i++) {
					// Any char up to 255 is accepted, so each char maps to one byte value.
					if (s.charAt(i) > 255) {
						return "Only ASCII charcters are allowed";
					}
				}
				return null;
			}
		};
	}

	private ICellEditorValidator getCodeListValidator(final int radix) {
		return new ICellEditorValidator() {
			public String isValid( Object value) {
				String s = (String)value;
				// split drops trailing empty entries, so "65,66," passes as two codes. "" or
				// "1,,2" yields an empty entry, and parseInt rejects it, as it does entries with
				// spaces.
				String[] codes = s.split(",");
				for (int i=0; i < codes.length; i++) {
					try {
						// Radix 16 takes "ff" but not "0xff", because parseInt accepts no prefix.
						int c = Integer.parseInt(codes[i],radix);
						if (c < 0 || c > 255) {
							// Out-of-range values are routed into the same message as parse
							// failures.
							throw new Exception();
						}
					} catch (Exception e) {
						return "Illegal ASCII code: ASCII codes are numbers in the range 0 and 255";
					}
				}
				// Counting codes comes after checking values, so a bad code is reported before an
				// overlong list.
				if (codes.length>stringMatch.getMaxLength()) {
					return "String length is too long. Maximum allowed length is "+stringMatch.getMaxLength()+".";
				}
				return null;
			}
		};
	}

	
	/**
	 * Instance is constructed with a StringMatch that provides the actual string 
	 * and maximum string length.
	 */
	public StringProperties(StringMatch stringMatch) {
		this.stringMatch = stringMatch;
	}
	
	/**
	 * Returns this instance.
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * Returns the array of PropertyDescriptors.
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Descriptors are rebuilt on each call. Radix 10 backs the ASCII entry and radix 16 the
		// hex entry.
		PropertyDescriptor stringDescriptor = new TextPropertyDescriptor(PROPERTY_STRING,"Byte String");
		stringDescriptor.setValidator(getByteStringValidator());
		PropertyDescriptor asciiDescriptor = new TextPropertyDescriptor(PROPERTY_ASCII,"ASCII Codes");
		asciiDescriptor.setValidator(getCodeListValidator(10));
		PropertyDescriptor hexDescriptor = new TextPropertyDescriptor(PROPERTY_HEX,"Hex Values");		
		hexDescriptor.setValidator(getCodeListValidator(16));
		return new PropertyDescriptor[] {stringDescriptor,asciiDescriptor,hexDescriptor};	
	}

	/**
	 * Gets the property value identified by <code>propName</code>. 
	 * 
	 * If PROPERTY_STRING equals propName, then the string itself is returned;
	 * for PROPERTY_ASCII and PROPERTY_HEX the comma separated decimal or hex
	 * codes are returned.
	 * 
	 * If the string is empty or propName is unknown, an empty string is returned.
	 *  
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object propName) {
		char[] bytes = stringMatch.getString();
		// A null or empty string gives "" for all three properties.
		if (bytes==null || bytes.length==0) {
			return "";
		}
		if (propName.equals(PROPERTY_STRING)) {
			return new String(bytes);
		} else if (propName.equals(PROPERTY_ASCII)) {
			StringBuffer sb = new StringBuffer();
			// Example: "AB" gives "65,66".
			sb.append((int)bytes[0]);
			for (int i=1; i < bytes.length; i++) {
				sb.append(',');
				sb.append((int)bytes[i]);
			}
			return sb.toString();
		} else if (propName.equals(PROPERTY_HEX)) {
			StringBuffer sb = new StringBuffer();
			// Example: "AB" gives "41,42". Hex is lower case and not padded, so char 10 gives "a".
			sb.append(Integer.toHexString(bytes[0]));
			for (int i=1; i < bytes.length; i++) {
				sb.append(',');
				sb.append(Integer.toHexString(bytes[i]));
			}
			return sb.toString();
		} 
		return "";		
	}

	/** Parses the list of numbers separated by comma and returns corresponding
	 * char array. 
	 * The radix is a radix that needs to be used for parsing numbers.
	 */
	private char[] parseCodeList( String list, int radix) {
		String[] codes = list.split(",");
		char[] bytes = new char[codes.length];
		for (int i=0; i<codes.length; i++) {
			try {
				// An entry that fails to parse is logged and its slot keeps the default '\0'. The
				// array length always equals the number of entries.
				int c = Integer.parseInt(codes[i],radix);
				bytes[i] = (char)c;
			} catch (NumberFormatException e) {
				log.error("Error parsing ASCII list. String is not a number.");
			} catch (ClassCastException e) {
				log.error("Error parsing ASCII list. Number is not a valid byte value.");								
			}
		}
		return bytes;
	}
	
	/**
	 * Returns <code>true</code>, as all fields have a set value.
	 * 
	 * @param propName Is ignored, as the property is not resettable.
	 * @return boolean true
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object propName) {
		// Always true, so the properties view treats every value as set.
		return true;
	}

	/**
	 * Does nothing, since this feature is not supported.
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object propName) {
	}

	/**
	 * Sets the property identified by name to the value provided by value. 
	 * The string is set directly for PROPERTY_STRING, or parsed from the
	 * code list for PROPERTY_HEX and PROPERTY_ASCII.
	 * 
	 * For any other propName nothing will occur.
	 * 
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object propName, Object value) {
		// The ids differ, so at most one of these branches applies.
		if (propName.equals(PROPERTY_STRING))
			stringMatch.setString(((String)value).toCharArray());
		if (propName.equals(PROPERTY_HEX))
			stringMatch.setString(parseCodeList((String)value, 16));
		if (propName.equals(PROPERTY_ASCII))
			stringMatch.setString(parseCodeList((String)value, 10));
	}

	public String toString() {
		return "";
	}

	
	/**
	 * Returns the StringMatch instance that provided these properties.
	 */
	public StringMatch getStringMatch() {
		return stringMatch;
	}

	/**
	 * getMaxLength bounds both the character count and the number of codes in the validators.
	 */
	interface StringMatch 
	{
		char[] getString();
		
		void setString(char [] s);
		
		int getMaxLength();
	}
	
}
