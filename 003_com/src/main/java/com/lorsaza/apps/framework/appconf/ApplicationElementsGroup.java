package com.lorsaza.apps.framework.appconf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class groups many ApplicationElements together using common properties
 * as the key. For example, logical interfaces can be grouped by either mgt
 * application type or assigned physical port.
 * 
 * Although this structure is used by logical interfaces, it can be equally
 * applied to other ApplicationElements.
 */
public class ApplicationElementsGroup implements Comparable,
        ApplicationElementReservedPropertyNames {
    /**
     * The group names - these are set by the calling 
     * program to e.g. "Physical Ports"
     */
    protected String name;

    /**
     * Set of ApplicationElements contained in this group
     */
    protected Set elements;

    /**
     * The common properties shared by all interfaces in this group
     */
    protected String[] commonProperties;

    /**
     * The sub-groups created by the last call to createGroups, or null
     */
    protected ApplicationElementsGroup[] currentSubGroups;

    /**
     * the index into commonProperties from which the subgroups were
     *      created
     */
    protected int currentSubGroupsIndex;

    /**
     * the parent ApplicationElementsGroup
     */
    ApplicationElementsGroup parent;

    /**
     * A list of properties that should be ignored by 
     * ApplicationElementsGroup when scanning for the properties
     */
    protected static final String[] IGNORED_PROPERTIES = { PROPERTY_HELP_STRING, 
        PROPERTY_NAME, PROPERTY_PACKAGE_NAME, PROPERTY_TYPE_NAME, "SANScriptName" };

    /**
     * Create an ApplicationElement Group from the given ApplicationElemenetst.
     *      This group will contain every elements contained in the 
     * elements Set, and it will initialse the set of properties which 
     *      are common
     * to every single element in the set.
     * @param elements The elements to be grouped
     * @param name The name of the group being created
     * @param parent The parent ApplicationElementsGroup
     */
    public ApplicationElementsGroup(Set elements, String name,
            ApplicationElementsGroup parent) {
        this.elements = elements;
        this.name = name;
        this.parent = parent;
        // The common properties are computed once, here; properties already used by an ancestor to
        // split its group are dropped.
        this.commonProperties = removeAncestorNames(findCommonProperties(elements));
        this.currentSubGroups = null;
        this.currentSubGroupsIndex = -1;
    }

    /** Remove any common properties with the same name as an ancestor.*/
    private String[] removeAncestorNames(String[] commonProps) {
        Vector v = new Vector();
        // A null or empty input is passed through unchanged, so commonProperties may be null.
        if ((commonProps == null) || (commonProps.length == 0))
            return commonProps;
        for (int i = 0; i < commonProps.length; i++) {
            if (!existsInAncestor(commonProps[i]))
                v.addElement(commonProps[i]);
        }
        String props[] = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            props[i] = (String) v.elementAt(i);
        }
        return props;
    }

    /**
     * This method creates and populates ApplicationElementsGroups
     * with members of this group. It removes any previous 
     * sub-groups for this group.
     * @param commonPropertiesIndex The index of the common property name to
     * split the elements up into a list of groups by 
     */
    public ApplicationElementsGroup[] createGroups(int commonPropertiesIndex) {
        // A negative index only clears the current subgroups and returns null.
        if (commonPropertiesIndex < 0) {
            cancelGroups();
            return null;
        }
        String[] values = findAllValues(
                commonProperties[commonPropertiesIndex], elements);
        ApplicationElementsGroup[] result;
        Set set;
        ApplicationElementFilter filter;
        String propertyValues[] = null;
        String instances[] = null;
        if (values == null)
            return null;
        result = new ApplicationElementsGroup[values.length];

        for (int i = 0; i < values.length; i++) {

            propertyValues = new String[1];
            propertyValues[0] = values[i];
            // A null instances list means any element class is accepted.
            filter = new ApplicationElementFilter(
                    commonProperties[commonPropertiesIndex], propertyValues,
                    instances);
            set = ApplicationElementFilter.fetchApplicationElements(elements,
                    filter);
            // Each subgroup is named "property=value"; existsInAncestor later matches this prefix
            // to skip the property one level down.
            result[i] = new ApplicationElementsGroup(set,
                    commonProperties[commonPropertiesIndex] + "=" + values[i],
                    this);
        }
        // Records the subgroups only after all of them have been built.
        this.currentSubGroupsIndex = commonPropertiesIndex;
        this.currentSubGroups = result;
        return result;
    }

    /**
     * Examine the set of ApplicationElements and return 
     * an array of the property names that are common to all elements. 
     * If none exist, or there are fewer than two elements, return null.
     * @param elems the elements to searh for common properties
     * @return the properties common to all the elements, or null
     */
    public static String[] findCommonProperties(Set elems) {
        Vector names = new Vector();
        Iterator iter = elems.iterator();
        String tmpStr;
        ApplicationElement elem;

        // With fewer than two elements there is nothing to compare, so the result is null.
        if (elems.size() < 2)
            return null;
        /*
         * We are going to iterate through the next element looking for
         * properties which match, making it smaller each time until we have 
         * just the intersection of sets
         */
        elem = (ApplicationElement) iter.next();
        Iterator tmpIter = elem.getProperties().iterator();
        while (tmpIter.hasNext()) {
            tmpStr = tmpIter.next().toString();
            if (isIgnoredProperty(tmpStr))
                continue;
            names.addElement(tmpStr);
        }

        // Stops early once nothing is left in common.
        while (iter.hasNext() && (names.size() != 0)) {
            elem = (ApplicationElement) iter.next();
            // We will shrink the size of "names" as we match or not.
            // We must step backwards though
            for (int i = names.size() - 1; i >= 0; i--) {
                if (elem.getProperty((String) names.elementAt(i)) == null) {
                    names.removeElementAt(i);
                }
            }
        }
        if (names.size() == 0)
            return null;

        String[] commonProps = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            commonProps[i] = (String) names.elementAt(i);
        }
        return commonProps;
    }

    /**
     * Find all unique values for the common property from the given 
     * set of ApplicationElemnets. If none are found, then return null
     */
    public static String[] findAllValues(String propertyName,
            Set elems) {
        Iterator iter = elems.iterator();
        ApplicationElement elem;
        String value;
        Hashtable values = new Hashtable();

        // An empty set gives null, not an empty array.
        if (!iter.hasNext()) {
            return null;
        }

        while (iter.hasNext()) {
            elem = (ApplicationElement) iter.next();
            value = elem.getProperty(propertyName);
            if (value == null) {
                // Every element must have the property; the common-property set normally ensures
                // this.
                throw new RuntimeException("No value for property "
                        + propertyName + " in element " + elem);
            }
            // The Hashtable removes duplicates; the order of values is not defined.
            values.put(value, "");
        }

        String[] valueArray = new String[values.size()];
        Enumeration tempEnum = values.keys();
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = (String) tempEnum.nextElement();
        }
        return valueArray;
    }

    /**
     * Get the index into the commonProperties array of the property
     * from which the current subgroups were created.
     * @return The index for the common properties 
     * from which subgroups were created or -1.
     */
    public int getCurrentSubGroupsIndex() {
        return currentSubGroupsIndex;
    }

    public ApplicationElementsGroup[] getCurrentSubGroups() {
        return currentSubGroups;
    }

    public void cancelGroups() {
        currentSubGroups = null;
        currentSubGroupsIndex = -1;
    }

    public Set getElements() {
        return elements;
    }

    public int getIndex(String name) {
        if (commonProperties == null)
            return -1;
        for (int i = 0; i < commonProperties.length; i++) {
            if (commonProperties[i].equals(name))
                return i;
        }
        return -1;
    }

    private boolean existsInAncestor(String name) {
        ApplicationElementsGroup g = this;
        while (g != null) {
            // Matches by prefix on names of the form "property=value". A property whose name is
            // the start of another's, or a group whose own name starts the same way, also matches.
            if (g.name.startsWith(name))
                return true;
            g = g.parent;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public String[] getCommonProperties() {
        return commonProperties;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Orders by group name against the other object's toString.
        return name.compareTo(o.toString());
    }
    
    private static boolean isIgnoredProperty(String prop) {
        for (int i = 0; i < IGNORED_PROPERTIES.length; i++)
            if (IGNORED_PROPERTIES[i].equals(prop))
                return true;
        
        return false;
    }

}
