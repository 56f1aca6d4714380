package com.lorsaza.apps.framework.appconf;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Category;

/**
 * Utility class to allow the collection of applications to be filtered
 * based on property values and/or the class of the application element.
 */
public class ApplicationElementFilter {
    private static final Category logcat = 
        Category.getInstance(ApplicationElementFilter.class);
    private Set     wantedInstances = null;
    private Set     permittedValues = null;
    private String  propertyName = null;

    /**
     * Create a new ApplicationElementFilter.
     *
     * @param propertyName The name of the property to test, or null
     * @param propertyValues The permitted values of the property, or null
     *         to accept any value
     * @param wantedInstances The class names of wanted instances, or null
     *         to accept any class
     */
    public ApplicationElementFilter(String  propertyName,
                                    String[] propertyValues,
                                    String[] wantedInstances) {
        // A null array becomes a null set, which means "accept any".
        this(propertyName, createSet(propertyValues), createSet(wantedInstances));
    }
    
    ApplicationElementFilter(String propertyName,
                             Set permittedValues,
                             Set wantedInstances) {
        this.propertyName = propertyName;
        this.permittedValues = permittedValues;
        this.wantedInstances = wantedInstances;
    }
    
    private static Set createSet(String[] str) {
        if (str == null) 
            return null;
        
        Set s = new HashSet();
        
        for (int i = 0; i < str.length; i++) {
            s.add(str[i]);
        }
        return s;
    }
	
	/**
	 * Test an ApplicationElement to see if it conforms to the test
	 * defined for this ApplicationElementFilter.
	 *
	 * @param e the element to test
	 * @return true if the element passes, false otherwise
	 */
	public boolean accept(ApplicationElement e) {
	    boolean accepts = true;
        
	    if (propertyName != null) {
	        String value = e.getProperty(propertyName);
            // Logs at warn level for every element tested.
            logcat.warn("propertyName=" + propertyName + ";value=" + value + 
                ";e=" + e.getName());
            // An element that lacks the property is rejected, even when any value is allowed.
            if (value == null) 
                accepts = false;
            else if (permittedValues == null) 
                accepts = true;
            else 
                accepts = permittedValues.contains(value);
        }
        
        if (wantedInstances  != null)
            accepts = accepts && wantedInstances.contains(e.getClass().getName());
            
        return accepts;
    }


	/**
	 * Choose from the given elements only those which are accepted
	 * by the filter.
	 *
	 * @param applicationElements	A set of ApplicationElements
	 * @param filter The ApplicationElementFilter
	 * @return A sorted set of ApplicationElements
	 */

	public static Set fetchApplicationElements(Set applicationElements,
												  ApplicationElementFilter filter)
	{
		Iterator iter = applicationElements.iterator();
		ApplicationElement elem;
		// A TreeSet orders the elements with compareTo, that is by name; elements with the same
		// name collapse into one.
		TreeSet set = new TreeSet();

		while (iter.hasNext()) {
			elem = (ApplicationElement) iter.next();
			if (filter.accept(elem))
				set.add(elem);
		}
	
		return set;
	}
}
