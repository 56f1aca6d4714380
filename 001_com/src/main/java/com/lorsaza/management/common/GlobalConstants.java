package com.lorsaza.management.common;

/**
 * <p>
 * Global constants used in all layers that won't change
 * across the cgx platform or installation.
 * </p>
 */
public class GlobalConstants {

    /**
     * The Service name that network elements of type SE
     * belong to. The name of the service is obviously
     * a hierarchical name in the JNDI directory tree
     * dedicated for services. This is case insensitive.
     */
    public static final String SE_NETWORK_ELEMENT_SERVICE_NAME = "SE";

    /**
     * The network element type of type SE
     * This is case sensitive.
     */
    public static final String SE_NETWORK_ELEMENT_TYPE = "SE";

    /**
     * The default network element description of type SE.
     * This is case sensitive.
     */
    public static final String SE_NETWORK_ELEMENT_DESC = "Cisco Systems SCE";

    /**
     * The Service name that network elements of type SCE
     * belong to. The name of the service is obviously
     * a hierarchical name in the JNDI directory tree
     * dedicated for services. This is case insensitive.
     */
    public static final String SCE_NETWORK_ELEMENT_SERVICE_NAME = "SE";

    /**
     * The network element type of type SCE
     * This is case sensitive.
     */
    public static final String SCE_NETWORK_ELEMENT_TYPE = "SE";

    /**
     * The default network element description of type SCE.
     * This is case sensitive.
     */
    public static final String SCE_NETWORK_ELEMENT_DESC = "Cisco Systems SCE";

    /**
     * The Service name that network elements of type SOL belong to.
     */
    public static final String SOL_NETWORK_ELEMENT_SERVICE_NAME = "SOL";

    /**
     * The network element type of type SOL
     * This is case sensitive.
     */
    public static final String SOL_NETWORK_ELEMENT_TYPE = "SOL";

    /**
     * The default network element description of type SOL.
     * This is case sensitive.
     */
    public static final String SOL_NETWORK_ELEMENT_DESC = "Cisco Systems SOL";


    /**
     * The Service name that network elements of type UMSERVER
     * belong to. The name of the service is obviously
     * a hierarchical name in the JNDI directory tree
     * dedicated for services. This is case insensitive.
     */
    public static final String UMSERVER_NETWORK_ELEMENT_SERVICE_NAME = "EMS";

    /**
     * The network element type of type UMSERVER
     * This is case sensitive.
     */
    public static final String UMSERVER_NETWORK_ELEMENT_TYPE = "SM";

    /**
     * The default network element description of type UMSERVER.
     * This is case sensitive.
     */
    public static final String UMSERVER_NETWORK_ELEMENT_DESC = "Cisco Systems SCMS-SM";


    /**
     * The Service name that network elements of type PUMP
     * belong to. The name of the service is obviously
     * a hierarchical name in the JNDI directory tree
     * dedicated for services. This is case insensitive.
     */
    public static final String PUMP_NETWORK_ELEMENT_SERVICE_NAME = "DC";

    /**
     * The network element type of type PUMP
     * This is case sensitive.
     */
    public static final String PUMP_NETWORK_ELEMENT_TYPE = "Data collector";

    /**
     * The default network element description of type PUMP.
     * This is case sensitive.
     */
    public static final String PUMP_NETWORK_ELEMENT_DESC = "Cisco Systems SCMS-CM";


    /**
     * This is the default network element type if none is
     * given.
     * This is case sensitive.
     */
    public static final String UNKNOWN_NETWORK_ELEMENT_TYPE = "Unknown";

    /**
     * This is for uses of requiring all the types.
     */
    public static final String ALL_NETWORK_ELEMENTS_TYPE = "all";

    public static final String NE_APPLICATION_VERSION = "application_version";
}
