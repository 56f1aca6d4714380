package com.lorsaza.apps.framework.appconf;

/**
 * Identifies the reserved property names whcih have a special significance.
 *
 * <code>PROPERTY_NAME</code> identifies the property 
 *                   which carries the element name such as 'counter1'
 *				typically of the form <counter name="counter1">
 * <code>PROPERTY_HELP_STRING</code> identifies the property which carries 
 *				any help text to associate with the this element.
 *				Typically of the form <help>..HTML..</help>
 * <code>PROPERTY_TYPE_NAME</code> identifies the property which carries
 *				any type information for this element.
 * <code>PROPERTY_VALUE_LOOKUP_TYPE_NAME</code> identifies the property value
 *				carried by the type property which is in turn identified by
 *				PROPERTY_TYPE_NAME.
 */
interface ApplicationElementReservedPropertyNames {
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_HELP_STRING= "help";
    public static final String PROPERTY_TYPE_NAME = "type";
    public static final String PROPERTY_VALUE_LOOKUP_TYPE_NAME = "Lookup Table";
    public static final String PROPERTY_LOOKUP_KEY_TYPE_NAME = "lookupKeyType";
    public static final String PROPERTY_LOOKUP_VALUE_TYPE_NAME = "lookupValueType";
    public static final String PROPERTY_PACKAGE_NAME = "package";
}
