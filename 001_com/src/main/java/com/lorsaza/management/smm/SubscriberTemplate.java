package com.lorsaza.management.smm;

import java.util.HashMap;
import java.util.Set;

/**
 * Wrapper object for subscriber template information.
 */
public class SubscriberTemplate {

    //	-------------------------------------------------------------------------
    //	MEMBER VARIABLES
    //	-------------------------------------------------------------------------

    private int index = -1;
    protected HashMap variableProps;

    //	-------------------------------------------------------------------------
    //  CREATE SUBSCRIBER TEMPLATE
    //	-------------------------------------------------------------------------

    /**
     * Creates a new SubscriberTemplate
     * @param index	numeric index identifying this subscriber template
     * @param props		an array of variable-length property names for this subscriber template
     * @param values	an array of property values to which the <code>props</code> array should be set
     * @return new SubscriberTemplate
     * @throws IllegalArgumentException if either <code>props</code> or <code>values</code> are not <code>null</code> but
     *		they do not both have same length
     */
    public static SubscriberTemplate createSubscriberTemplate (int index,
                                                               String[] props, SubscriberProperty[] values) throws IllegalArgumentException {
        return new SubscriberTemplate (index, props, values);
    }

    //	-------------------------------------------------------------------------
    //  CONSTRUCTORS
    //	-------------------------------------------------------------------------

    private SubscriberTemplate (int index, String[] props, SubscriberProperty[] values) throws IllegalArgumentException {
        this.index = index;
        if (props == null && values == null) {

            // Both arrays null is the only way to get an empty template; a null on just one side
            // is treated as a length mismatch below.
            variableProps = new HashMap ();

        } else if (props == null || values == null || props.length != values.length) {
            throw new IllegalArgumentException ("keys array does not match properties array");
        } else {
            this.variableProps = new HashMap (props.length);
            // Entries go through setProperty, so a repeated name whose later value does not
            // overwrite keeps the first value, and the map can end up smaller than props.length.
            for (int i=0; i<props.length; i++)
                this.setProperty (props[i], values[i]);

        }
    }

    //	-------------------------------------------------------------------------
    //	SET AND GET TEMPLATE PROPERTIES
    //	-------------------------------------------------------------------------

    public void setIndex (int index) {
        this.index = index;
    }

    /**
     * Gets the numeric index identifying this subscriber template
     * @return the numeric index identifying this subscriber template
     */
    public int getIndex () {
        return this.index;
    }

    /**
     * Sets property of a specific type to be a particular value
     * @param prop	type of the property to be set
     * @param value	the value for the property, specified as an SubscriberProperty
     * return old value associated with the specified type for this template
     */
    public SubscriberProperty setProperty (String prop, SubscriberProperty value) {

        // if suscriber property should not be overwritten, and if the property
        // already exists, return the existing property instead of overwriting it
        if (!value.shouldOverwriteIfExists() && variableProps.containsKey(prop))
            return (SubscriberProperty)(this.variableProps.get(prop));

        // The return is the previous value for this key, or null if the key was new.
        return (SubscriberProperty)(this.variableProps.put(prop, value));
    }

    /**
     * Gets property of a specific key
     * @param key	key of the property to be got
     */
    public SubscriberProperty getProperty (String key) {
        return (SubscriberProperty)(this.variableProps.get(key));
    }

    /**
     * Returns (as an array) all the currently set property names
     * @return an array containing all the names of the currently set properties
     */
    public String[] getAllPropertyNames () {
        Set set = this.variableProps.keySet();
        // The array is sized from the key set, so an empty template yields an empty array, never
        // null.
        String[] props = new String[set.size()];
        set.toArray(props);
        return props;
    }	

    /**
     * Compares two subscriber templates for equality based on the index of each.
     * @returns <code>true</code> if two subscriber templates have the same index
     */
    public boolean equals (Object o) {
        // Equality looks only at the index, so two templates with different properties but the
        // same index are equal; hashCode returns the index to stay consistent with this.
        if (o instanceof SubscriberTemplate) {
            return this.index == ((SubscriberTemplate)o).getIndex();
        } else
            return false;
    }
    
    public int hashCode () {
    	return this.index;
    }

    public String toString () {
        return this.showDebug ();
    }

    //	-------------------------------------------------------------------------
    //  DEBUG
    //	-------------------------------------------------------------------------

    protected String showDebug () {
        String str = "index=" + this.index;
        str += "\n" + "properties=" + this.variableProps;
        return str;
    }
}
