package com.lorsaza.management.framework.appconf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * represents a group of application elements that share 
 * common properties
 */
public class ApplicationElementsGroup implements Comparable, ApplicationElementReservedPropertyNames {

	/**
	 * the group name
	 */
	protected String name;

	/**
	 * a set of the application elements that
	 * belongs to the group
	 */
	protected Set elements;

	/**
	 * An array of the elements' common properties
	 */
	protected String[] commonProperties;

	/**
	 * The current sub-groups of this group
	 * According to the common properties
	 */
	protected ApplicationElementsGroup[] currentSubGroups;

	/**
	 * The common property's index that was used to create the
	 * current sub-groups
	 */
	protected int currentSubGroupsIndex;

	/**
	 * The parent group of this group
	 */
	ApplicationElementsGroup parent;

	/**
	 * Properties that identify a single element are excluded so they are never offered for
	 * sub-grouping.
	 */
	protected static final String[] IGNORED_PROPERTIES = {
		ApplicationElementReservedPropertyNames.PROPERTY_HELP_STRING,
		ApplicationElementReservedPropertyNames.PROPERTY_NAME,
		ApplicationElementReservedPropertyNames.PROPERTY_PACKAGE_NAME,
		ApplicationElementReservedPropertyNames.PROPERTY_TYPE_NAME,
		"SANScriptName" 
	};

	/**
	 * Constructor
	 * 
	 */
	public ApplicationElementsGroup(Set elements, String name,
			ApplicationElementsGroup parent) {
		this.elements = elements;
		this.name = name;
		this.parent = parent;
		// Sub-groups get names such as "prop=value", so properties already used by this group or
		// an ancestor are left out here.
		commonProperties = removeAncestorNames(findCommonProperties(elements));
		currentSubGroups = null;
		currentSubGroupsIndex = -1;
	}

	/*
	 * Private helper method. removes properties which were already used
	 * to name this group or one of its ancestors
	 */
	private String[] removeAncestorNames(String[] commonProps) {
		Vector v = new Vector();
		// A null or empty input is passed through as it is, so commonProperties may be null.
		if ((commonProps == null) || (commonProps.length == 0)) return commonProps;
		for (int i = 0; i < commonProps.length; ++i)
			if (!existsInAncestor(commonProps[i])) v.addElement(commonProps[i]);
		String[] props = new String[v.size()];
		for (int i = 0; i < v.size(); ++i)
			props[i] = (String) v.elementAt(i);
		return props;
	}

	/**
	 * Creates a set of smaller sub-groups out of this object
	 * according to the property that is represented by the
	 * commonPropertiesIndex parameter (index of the current sub-group
	 * properties array). 
	 * @param commonPropertiesIndex
	 * @return The sub-groups array
	 */
	public ApplicationElementsGroup[] createGroups(int commonPropertiesIndex) {
		// A negative index only clears the sub-groups and returns null.
		if (commonPropertiesIndex < 0) { cancelGroups(); return null; }
		String[] values = findAllValues(commonProperties[commonPropertiesIndex], elements);
		// findAllValues returns null only for an empty element set, and values.length throws
		// before this null check is reached.
		ApplicationElementsGroup[] result = new ApplicationElementsGroup[values.length];
		if (values == null) return null;
		for (int i = 0; i < values.length; ++i) {
			ApplicationElementFilter filter = new ApplicationElementFilter(
					commonProperties[commonPropertiesIndex],
					new String[] { values[i] }, null);
			// Each sub-group holds only the elements whose property equals one value, so the
			// sub-groups split this group's elements with no overlap.
			Set set = ApplicationElementFilter.fetchApplicationElements(elements, filter);
			result[i] = new ApplicationElementsGroup(set,
					commonProperties[commonPropertiesIndex] + "=" + values[i], this);
		}
		currentSubGroupsIndex = commonPropertiesIndex;
		currentSubGroups = result;
		return result;
	}

	/**
	 * Returns an array of common properties of the given set of elements
	 */
	public static String[] findCommonProperties(Set elems) {
		Vector names = new Vector();
		ApplicationElement elem;
		Iterator iter = elems.iterator(), tmpIter;
		// Fewer than two elements has no shared properties and gives null, not an empty array.
		if (elems.size() < 2) return null;
		elem = (ApplicationElement) iter.next();
		tmpIter = elem.getProperties().iterator();
		while (tmpIter.hasNext()) {
			String tmpStr = tmpIter.next().toString();
			if(isIgnoredProperty(tmpStr)) continue;
			names.addElement(tmpStr);
		}
		// Keeps only the properties of the first element that every later element also has; the
		// loop stops early once none are left.
		while (iter.hasNext() && names.size() != 0) {
			elem = (ApplicationElement) iter.next();
			// Walks backward so removing an entry does not shift entries still to be checked.
			for (int i = names.size() - 1; i >= 0; --i)
				if (elem.getProperty((String) names.elementAt(i)) == null) names
						.removeElementAt(i);
		}
		if (names.size() == 0) { return null; }
		String[] commonProps = new String[names.size()];
		for (int i = 0; i < names.size(); ++i)
			commonProps[i] = (String) names.elementAt(i);
		return commonProps;
	}

	/**
	 * returns all the values that appear for the given propery in the set of elements
	 * @param propertyName
	 * @param elems
	 * @return
	 */
	public static String[] findAllValues(String propertyName, Set elems) {
		Iterator iter = elems.iterator();
		Hashtable values = new Hashtable();
		ApplicationElement elem; 
		String value;
		if (!iter.hasNext()) return null;
		while (iter.hasNext()) {
			elem = (ApplicationElement) iter.next();
			value = elem.getProperty(propertyName);
			// Callers must pass a property every element has, such as an entry from
			// findCommonProperties.
			if (value == null) { throw new RuntimeException(
					"No value for property " + propertyName + " in element " + elem); }
			values.put(value, "");
		}
		// Hashtable key order is unspecified, so the order of values, and therefore of sub-groups,
		// is not stable.
		String[] valueArray = new String[values.size()];
		Enumeration tempEnum = values.keys();
		for (int i = 0; i < valueArray.length; ++i)
			valueArray[i] = (String) tempEnum.nextElement();
		return valueArray;
	}

	/**
	 * Returns the index of the current sub-groups (index of property name in 
	 * commonProerties)
	 */
	public int getCurrentSubGroupsIndex() {
		return currentSubGroupsIndex;
	}

	/**
	 * Returns the current sub-groups
	 */
	public ApplicationElementsGroup[] getCurrentSubGroups() {
		return currentSubGroups;
	}

	/**
	 * Sets the sub-groups to null
	 */
	public void cancelGroups() {
		currentSubGroups = null;
		currentSubGroupsIndex = -1;
	}

	/**
	 * returns the elements that belongs to the current group
	 * @return
	 */
	public Set getElements() {
		return elements;
	}

	/**
	 * Returns the index of the given property name in the
	 * commonProperties array
	 */
	public int getIndex(String name) {
		if (commonProperties == null) return -1;
		for (int i = 0; i < commonProperties.length; ++i)
			if (commonProperties[i].equals(name)) return i;
		return -1;
	}

	private boolean existsInAncestor(String name) {
		ApplicationElementsGroup g;
		for (g = this; g != null; g = g.parent)
			if (g.name.startsWith(name)) return true;
		return false;
	}

	public String getName() {
		return name;
	}
	
	public String toString(){
		return name;
	}
	
	public String[] getCommonProperties() {
		return commonProperties;
	}

	public int compareTo(Object o) {
		return name.compareTo(o.toString());
	}
	
	private static boolean isIgnoredProperty(String prop)
	{
		for(int i=0; i < IGNORED_PROPERTIES.length; ++i)
		{
			if(IGNORED_PROPERTIES[i].equals(prop)) return true;
		}
		return false;
	}
}
