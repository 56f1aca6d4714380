/*
 * Holds the label strings used when policy objects are exported to or imported from CSV. The class
 * cannot be instantiated.
 */
package com.lorsaza.apps.engage.policy;

import org.apache.log4j.Category;

/**
 * Utilities for importing & exporting policy objects to Csv
 */
public class CsvImportExportUtils {

    private final static Category logcat = Category.getInstance(CsvImportExportUtils.class);

    /**
     * Direction labels have package visibility, so other classes in this package can match CSV
     * text against them.
     */
    final static String DIRECTION_BOTH = "Both";
    final static String DIRECTION_SUBSCRIBER_INITIATED = "Subscriber Initiated";
    final static String DIRECTION_NETWORK_INITIATED = "Network Initiated";

    private final static String PREDEFINED_TYPE = "Predefined";
    private final static String CUSTOM_TYPE = "Custom";
    private final static String GENERIC_TYPE = "Generic";
    private final static String IP_PROTOCOL_TYPE = "IP Protocol";

    /**
     * List-type labels. Like the type labels above, they are private to this class.
     */
    private final static String HOST_LIST = "Hostname";
    private final static String IP_LIST = "Ip Address";
    private final static String IP_RANGE_LIST = "Ip Range";

    private CsvImportExportUtils() {}

}
