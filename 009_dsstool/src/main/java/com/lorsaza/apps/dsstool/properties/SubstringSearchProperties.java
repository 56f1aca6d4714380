/*
 * Adapts a substring search condition to the property sheet as five editable properties. The
 * descriptors are built once in a static block and shared by every instance. Offset and range
 * travel as decimal strings, and the two combo boxes as Integer indexes. The search string travels
 * as a StringMatch object that reads and writes the condition directly, and setting it widens the
 * range to fit.
 */
package com.lorsaza.apps.dsstool.properties;

import com.lorsaza.apps.dsstool.model.SubstringSearchCond;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * @see IPropertySource
 */
public class SubstringSearchProperties implements IPropertySource {
	private SubstringSearchCond substringCond;
	/**
	 * Static, so the allowed range last set by any instance applies to all of them;
	 * updateRangeValidator resets it from this instance's condition.
	 */
	private static IntegerPropertyDescriptor rangeDescriptor;
	
	
	public static final int MAX_STRING_LENGTH = 32;
	//The maximum searchable range for a substring search
	public static final int MAX_STRING_SEARCH_RANGE = 100;
	
	public static String PROPERTY_SUBSTRING = "substring";
	public static String PROPERTY_OFFSET = "position-offset";
	public static String PROPERTY_RANGE = "searchable-range";
	public static String PROPERTY_MULTI_PACKET = "multi-packet";
	public static String PROPERTY_START_SEARCH_FROM = "start-search-from";
	public static String MULTI_PACKET_VALUES[] = new String[] {"This packet only","Multiple packets"};
	public static String START_FROM_VALUES[] = new String[] {"Packet beginning","Last match"};
		
	private static final PropertyDescriptor[] PROPERTY_DESCRIPTORS;
	static {
		SortablePropertyDescriptorFactory factory = 
			SortablePropertyDescriptorFactory.newFactory();
		PropertyDescriptor offsetDescriptor =
			factory.createPosInteger(PROPERTY_OFFSET, "Position Offset","a");
		PropertyDescriptor startFromDescriptor =
			factory.createComboBox(PROPERTY_START_SEARCH_FROM,"Start Search From","b",START_FROM_VALUES);
		rangeDescriptor = new IntegerPropertyDescriptor(PROPERTY_RANGE, "Searchable Range");
		rangeDescriptor.setAllowedRange(0, MAX_STRING_SEARCH_RANGE);
		PropertyDescriptor multiPacketDescriptor = 
			factory.createComboBox(PROPERTY_MULTI_PACKET,"Search Packets","d",MULTI_PACKET_VALUES);
		PropertyDescriptor stringDescriptor = 
			factory.create(PROPERTY_SUBSTRING, "Search String","e");
		
		// Each descriptor carries a distinct one-letter key, a to e; the range descriptor gets its
		// key through factory.adapt.
		PROPERTY_DESCRIPTORS = 
			new PropertyDescriptor[] {
				offsetDescriptor,
				stringDescriptor,
				factory.adapt(rangeDescriptor,"c"),
				multiPacketDescriptor,
				startFromDescriptor};
	}

	public SubstringSearchProperties(SubstringSearchCond cond) {
		this.substringCond = cond;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		updateRangeValidator();
		return PROPERTY_DESCRIPTORS;
	}

	/**
	 * Offset and range come back as decimal strings to match the parsing in setPropertyValue;
	 * combo values are indexes into MULTI_PACKET_VALUES and START_FROM_VALUES, so multi-packet
	 * true gives 1 and head-of-packet true gives 0.
	 */
	public Object getPropertyValue(Object id) {
				// Returns an editor object rather than a value, so the string is read and written
				// through it straight on the condition, up to 32 characters.
				if (id.equals(PROPERTY_SUBSTRING)) {
			return new StringProperties.StringMatch() {
				public int getMaxLength() {
					return MAX_STRING_LENGTH;
				}
				public char[] getString() {
					return substringCond.getString();
				}
				public void setString(char[] string) {
					substringCond.setString(string);
				}
			};
		}
		else if (id.equals(PROPERTY_OFFSET)) 
			return substringCond.getOffset() + "";
		else if (id.equals(PROPERTY_RANGE)) 
			return substringCond.getSearchableRange() + "";
		else if (id.equals(PROPERTY_MULTI_PACKET))
			return substringCond.isMultiPacketSearch()? new Integer(1):new Integer(0);
		else if (id.equals(PROPERTY_START_SEARCH_FROM))
			return substringCond.isSearchFromHeadOfPacket()?new Integer(0):new Integer(1);
		// Reached for an id matching none of the five keys.
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * Offset and range are parsed from strings, so non-numeric text throws NumberFormatException;
	 * combo index 1 means multi-packet, index 0 means search from the packet head.
	 */
	public void setPropertyValue(Object id, Object value) {
		// The value is not read: the string was already stored through the StringMatch editor. A
		// 5-character string with range 3 raises the range to 5, then the range lower bound to 5.
		if (id.equals(PROPERTY_SUBSTRING)) {
			if (substringCond.getString().length > substringCond.getSearchableRange()) 
				substringCond.setSearchableRange(substringCond.getString().length);
			updateRangeValidator();
		}
		else if (id.equals(PROPERTY_OFFSET)) 
			substringCond.setOffset(Integer.parseInt((String)value));
		else if (id.equals(PROPERTY_RANGE))
			substringCond.setSearchableRange(Integer.parseInt((String)value));
		else if (id.equals(PROPERTY_MULTI_PACKET))
			substringCond.setMultiPacketSearch(((Integer)value).intValue()==1);
		else if (id.equals(PROPERTY_START_SEARCH_FROM))
			substringCond.setSearchFromHeadOfPacket(((Integer)value).intValue()==0);
	}

	@Override
	public String toString() {
		// An empty string instead of the default class-and-hash text.
		return "";
	}
	/**
	 * Bounds become string length to 100, so the range editor rejects a range shorter than the
	 * search string.
	 */
	protected void updateRangeValidator() {
			rangeDescriptor.setAllowedRange(substringCond.getString().length,
						MAX_STRING_SEARCH_RANGE);
	}
}
