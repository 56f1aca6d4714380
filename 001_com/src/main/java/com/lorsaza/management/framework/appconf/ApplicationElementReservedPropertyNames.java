/*
 * Keys into an element's property map: ApplicationElement stores the node's name attribute under
 * "name" and its cleaned help text under "help", while ApplicationElementsGroup skips name, help,
 * package and type when seeking shared properties.
 */
package com.lorsaza.management.framework.appconf;

/**
 * Defines the reserved property names that are used by the
 * configuration object
 */
public interface ApplicationElementReservedPropertyNames {

	public static final String PROPERTY_NAME = "name";

	public static final String PROPERTY_HELP_STRING = "help";

	public static final String PROPERTY_TYPE_NAME = "type";

	public static final String PROPERTY_VALUE_LOOKUP_TYPE_NAME = "Lookup Table";

	public static final String PROPERTY_LOOKUP_KEY_TYPE_NAME = "lookupKeyType";

	public static final String PROPERTY_LOOKUP_VALUE_TYPE_NAME = "lookupValueType";

	public static final String PROPERTY_PACKAGE_NAME = "package";
}
