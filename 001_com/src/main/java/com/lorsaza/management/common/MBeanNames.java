/*
 * Holds the JMX object names used across the management code, both as strings of the form
 * domain:key=value and as ObjectName constants built from them once, when the class is loaded. The
 * static block sets the JMX serial-form property, then passes each string through initObjectName,
 * which builds the ObjectName and files it in a shared map keyed by that string. getObjectName
 * reads the map first and builds and stores any name it lacks, so a caller asking for a known
 * string gets the constant instance back. createObjectName builds a fresh ObjectName without
 * touching the map and reports a bad name as an InvocationException.
 */
package com.lorsaza.management.common;

import java.util.HashMap;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MBeanNames
{

    /**
     * Used by both failure paths: a malformed constant is logged at error level, while a malformed
     * name given to createObjectName is logged only at debug level.
     */
    private static Logger logcat = Logger.getLogger(MBeanNames.class);
    /**
     * Cache from name string to ObjectName. It has no initializer, so it is still null when the
     * static block first calls initObjectName, which creates it. After that it holds every
     * constant that parsed and every name later resolved through getObjectName. It uses raw types,
     * so lookups cast back to ObjectName.
     */
    private static HashMap objectNames;

    /**
     * The part before the colon is the JMX domain, so these names fall into groups such as SE,
     * Framework, EMS, Interfaces and CM. These are compile-time constants, so they are copied into
     * every class that references them, and changing one here means recompiling those classes.
     */
    public static final String FUNCTIONALITY_NAME = "SE:name=NativeFunctionality";
    public static final String FILE_MANAGER_NAME = "Framework:name=FileManager";
    public static final String SE_ABSTRUCTION_NAME = "SE:name=SEAbstraction";
    public static final String NETWORK_MODEL_NAME = "EMS:name=NetworkModel";
    public static final String NETWORK_MANAGEMENT_NAME = "EMS:name=NetworkManagement";
    public static final String SCHEDULER_NAME = "Framework:name=Scheduler";
    public static final String HTML_ADAPTOR_NAME = "Interfaces:name=HtmlAdaptorServer";
    public static final String RMI_CONNECTOR_NAME = "Interfaces:name=RmiConnectorServer";
    public static final String USER_MANAGER_NAME = "Framework:name=UserManager";
    public static final String SMM_NAME = "SMM:name=SMM";
    public static final String SECURITY_NAME = "Framework:name=Security";
    public static final String AGENT_DELEGATE_NAME = "Framework:name=AgentDelegate";
    public static final String STATISTICS_NAME = "Framework:name=Statistics";
    public static final String SE_CLI_NAME = "SE:name=Cli";
    public static final String FTP_NAME = "Interfaces:name=FTPServer";
    public static final String DOMAIN_MANAGER_NAME = "EMS:name=DomainManager";
    public static final String INSTASLL_EXECUTOR_NAME = "Install:name=InstallExecutor";
    public static final String INSTASLL_MANAGER_NAME = "Install:name=InstallManager";
    public static final String LOADER_NAME = "Framework:name=Loader";
    public static final String SYSTEM_TIME_MBEAN = "Time:name=SystemTime";
    public static final String APRICOT_NAME = "SmartNET:name=SmartNETMBean";
    public static final String SMM_AGENT_NAME = "SE:name=SmmAgent";
    public static final String DATED_TUNEABLE_CHANGER_NAME = "SE:name=DatedTuneableChangerMBean";
    public static final String ADVERTISING_NAME = "Utilities:name=AdvertisingMBean";
    public static final String LOG4J_NAME = "Logger:name=Log4j";
    public static final String DC_COLLECTOR_NAME = "CM:name=Collector";
    public static final String DC_RDR_SERVER_NAME = "CM:name=RDRServer";
    public static final String DC_PERSISTENT_BUFFER_NAME = "CM:name=PersistentBuffer";
    public static final String DC_PRIORITY_QUEUE_NAME = "CM:name=PriorityQueue";
    public static final String DC_CATEGORIZER_NAME = "CM:name=Categorizer";
    public static final String DC_ADAPTERS_MANAGER_NAME = "CM:name=AdaptersManagerMBean";
    /**
     * This is only a prefix. It has no ObjectName constant and no cache entry, and a caller must
     * append a value after name= before passing the result to getObjectName or createObjectName.
     */
    public static final String DC_ADAPTER_NAME_PREFIX = "DCAdapters:name=";
    public static final String DC_NF_SERVER_NAME = "CM:name=NetFlowServer";
    public static final String RADIUS_PROXY_NAME = "SMM:name=RadiusProxy";
    public static final String CABLE_ADAPTOR_NAME = "SMM:name=CableAdaptor";
    public static final String EXTERNAL_PULL_NAME = "SMM:name=ExternalPull";
    public static final String NOTIFICATION_MONITOR_NAME = "Utilities:name=NotificationsMonitor";
    public static final String LOG_SERVER_NAME = "Logger:name=LogServer";
    public static final String USER_LOG_NAME = "Logger:name=UserLog";
    public static final String SCM_NAME = "Framework:name=SCM";
    public static final String PRPC_NAME = "Interfaces:name=RPC";
    public static final String STREAMING_NAME = "InvocationStreaming:name=InvocationStreamingMBean";
    public static final String SCE_SUBSCRIBER_API_NAME = "SMM:name=SCESubscriberApi";
    public static final String RDR_DHCP_LEG_NAME = "RDR:name=RdrDhcpLeg";
    public static final String RDR_RADIUS_LEG_NAME = "RDR:name=RdrRadiusLeg";
    public static final String RDR_SERVER_NAME = "RDR:name=RDRServerMBean";
    public static final String BGP_LEG_NAME = "SMM:name=BgpLeg";
    public static final String QUOTA_MANAGER_NAME = "QM:name=QuotaManager";
    public static final String SOAP_LEG_NAME = "LEG:name=SoapLeg";
    public static final String VLINK_MNGR_NAME = "SMM:name=VLinkMngr";
    public static final String LEASE_QUERY_LEG_NAME = "LEG:name=LeaseQueryLEG";
    public static final String DB_CLIENT_EXAMPLE_NAME = "SMM:name=DBClientExample";
    public static final String ACCT_LEG_NAME = "LEG:name=AcctLeg";
    public static final String IPDR_LEG_NAME = "LEG:name=IPDRLeg";
    public static final String SSU_NAME = "SMM:name=SSUMBean";
    public static final String DHCPV6_LEASE_QUERY_LEG_NAME = "LEG:name=LeaseQueryLeg60";
    public static final String RDR_DHCPV6_LEG_NAME = "RDR:name=RdrDhcpV6Leg";
    public static final String REDIRECTION_NAME = "LEG:name=RedirectionMbean";    

    /**
     * Each of these is assigned once in the static block. If its string were malformed,
     * initObjectName would return null and the constant would stay null instead of failing class
     * loading. A bad edit to a string therefore shows up as a logged error and later null uses.
     */
    public static final ObjectName FUNCTIONALITY;
    public static final ObjectName FILE_MANAGER;
    public static final ObjectName SE_ABSTRUCTION;
    public static final ObjectName NETWORK_MODEL;
    public static final ObjectName SCHEDULER;
    public static final ObjectName NETWORK_MANAGEMENT;
    public static final ObjectName HTML_ADAPTOR;
    public static final ObjectName RMI_CONNECTOR;
    public static final ObjectName USER_MANAGER;
    public static final ObjectName SMM;
    public static final ObjectName SECURITY;
    public static final ObjectName AGENT_DELEGATE;
    public static final ObjectName STATISTICS;
    public static final ObjectName SE_CLI;
    public static final ObjectName FTP;
    public static final ObjectName DOMAIN_MANAGER;
    public static final ObjectName INSTASLL_EXECUTOR;
    public static final ObjectName INSTASLL_MANAGER;
    public static final ObjectName LOADER;
    public static final ObjectName SYSTEM_TIME;
    public static final ObjectName APRICOT;
    public static final ObjectName SMM_AGENT;
    public static final ObjectName DATED_TUNEABLE_CHANGER;
    public static final ObjectName ADVERTISING;
    public static final ObjectName LOG4J;
    public static final ObjectName DC_COLLECTOR;
    public static final ObjectName DC_RDR_SERVER;
    public static final ObjectName DC_PERSISTENT_BUFFER;
    public static final ObjectName DC_PRIORITY_QUEUE;
    public static final ObjectName DC_CATEGORIZER;
    public static final ObjectName DC_ADAPTERS_MANAGER;
    public static final ObjectName DC_NF_SERVER;
    public static final ObjectName RADIUS_PROXY;
    public static final ObjectName EXTERNAL_PULL;
    public static final ObjectName NOTIFICATION_MONITOR;
    public static final ObjectName LOG_SERVER;
    public static final ObjectName USER_LOG;
    public static final ObjectName CABLE_ADAPTOR;
    public static final ObjectName SCM;
    public static final ObjectName PRPC;
    public static final ObjectName STREAMING;
    public static final ObjectName SCE_SUBSCRIBER_API;
    public static final ObjectName RDR_DHCP_LEG;
    public static final ObjectName RDR_RADIUS_LEG;
    public static final ObjectName RDR_SERVER;
    public static final ObjectName BGP_LEG;
    public static final ObjectName QUOTA_MANAGER;
    public static final ObjectName SOAP_LEG;
    public static final ObjectName VLINK_MNGR;
    public static final ObjectName LEASE_QUERY_LEG;
    public static final ObjectName DB_CLIENT_EXAMPLE;
    public static final ObjectName ACCT_LEG;
    public static final ObjectName IPDR_LEG;
    public static final ObjectName SSU;
    public static final ObjectName DHCPV6_LEASE_QUERY_LEG;
    public static final ObjectName RDR_DHCPV6_LEG;
    public static final ObjectName REDIRECTION_LEG;    

    static
    {
        // This must run before the first ObjectName below is built, because JMX classes read
        // jmx.serial.form when they are initialized to choose their serialized form. The value 1.0
        // selects the older form for any ObjectName written to a stream.
        System.setProperty("jmx.serial.form", "1.0");

        // Each call both returns the constant and stores it under its string, so
        // getObjectName(LOADER_NAME) later returns this same LOADER instance.
        FUNCTIONALITY = initObjectName(FUNCTIONALITY_NAME);
        FILE_MANAGER = initObjectName(FILE_MANAGER_NAME);
        SE_ABSTRUCTION = initObjectName(SE_ABSTRUCTION_NAME);
        NETWORK_MODEL = initObjectName(NETWORK_MODEL_NAME);
        SCHEDULER = initObjectName(SCHEDULER_NAME);
        NETWORK_MANAGEMENT = initObjectName(NETWORK_MANAGEMENT_NAME);
        HTML_ADAPTOR = initObjectName(HTML_ADAPTOR_NAME);
        RMI_CONNECTOR = initObjectName(RMI_CONNECTOR_NAME);
        USER_MANAGER = initObjectName(USER_MANAGER_NAME);
        SMM = initObjectName(SMM_NAME);
        SECURITY = initObjectName(SECURITY_NAME);
        AGENT_DELEGATE = initObjectName(AGENT_DELEGATE_NAME);
        STATISTICS = initObjectName(STATISTICS_NAME);
        SE_CLI = initObjectName(SE_CLI_NAME);
        FTP = initObjectName(FTP_NAME);
        DOMAIN_MANAGER = initObjectName(DOMAIN_MANAGER_NAME);
        INSTASLL_EXECUTOR = initObjectName(INSTASLL_EXECUTOR_NAME);
        INSTASLL_MANAGER = initObjectName(INSTASLL_MANAGER_NAME);
        LOADER = initObjectName(LOADER_NAME);
        SYSTEM_TIME = initObjectName(SYSTEM_TIME_MBEAN);
        APRICOT = initObjectName(APRICOT_NAME);
        SMM_AGENT = initObjectName(SMM_AGENT_NAME);
        DATED_TUNEABLE_CHANGER = initObjectName(DATED_TUNEABLE_CHANGER_NAME);
        ADVERTISING = initObjectName(ADVERTISING_NAME);
        LOG4J = initObjectName(LOG4J_NAME);
        DC_COLLECTOR = initObjectName(DC_COLLECTOR_NAME);
        DC_RDR_SERVER = initObjectName(DC_RDR_SERVER_NAME);
        DC_PERSISTENT_BUFFER = initObjectName(DC_PERSISTENT_BUFFER_NAME);
        DC_PRIORITY_QUEUE = initObjectName(DC_PRIORITY_QUEUE_NAME);
        DC_CATEGORIZER = initObjectName(DC_CATEGORIZER_NAME);
        DC_ADAPTERS_MANAGER = initObjectName(DC_ADAPTERS_MANAGER_NAME);
        DC_NF_SERVER = initObjectName(DC_NF_SERVER_NAME);
        RADIUS_PROXY = initObjectName(RADIUS_PROXY_NAME);
        EXTERNAL_PULL = initObjectName(EXTERNAL_PULL_NAME);
        NOTIFICATION_MONITOR = initObjectName(NOTIFICATION_MONITOR_NAME);
        LOG_SERVER = initObjectName(LOG_SERVER_NAME);
        USER_LOG = initObjectName(USER_LOG_NAME);
        CABLE_ADAPTOR = initObjectName(CABLE_ADAPTOR_NAME);
        SCM = initObjectName(SCM_NAME);
        PRPC = initObjectName(PRPC_NAME);
        STREAMING = initObjectName(STREAMING_NAME);
        SCE_SUBSCRIBER_API = initObjectName(SCE_SUBSCRIBER_API_NAME);
        RDR_DHCP_LEG = initObjectName(RDR_DHCP_LEG_NAME);
        RDR_RADIUS_LEG = initObjectName(RDR_RADIUS_LEG_NAME);
        RDR_SERVER = initObjectName(RDR_SERVER_NAME);
        BGP_LEG = initObjectName(BGP_LEG_NAME);
        QUOTA_MANAGER = initObjectName(QUOTA_MANAGER_NAME);
        SOAP_LEG = initObjectName(SOAP_LEG_NAME);
        VLINK_MNGR = initObjectName(VLINK_MNGR_NAME);
        LEASE_QUERY_LEG = initObjectName(LEASE_QUERY_LEG_NAME);
        DB_CLIENT_EXAMPLE = initObjectName(DB_CLIENT_EXAMPLE_NAME);
        ACCT_LEG = initObjectName(ACCT_LEG_NAME);
        IPDR_LEG = initObjectName(IPDR_LEG_NAME);
        SSU = initObjectName(SSU_NAME);
        DHCPV6_LEASE_QUERY_LEG = initObjectName(DHCPV6_LEASE_QUERY_LEG_NAME);
        RDR_DHCPV6_LEG = initObjectName(RDR_DHCPV6_LEG_NAME);
        REDIRECTION_LEG = initObjectName(REDIRECTION_NAME);
        
    }

    /**
     * Converts a string name into an ObjectName.
     * @param objectName String
     * @return ObjectName
     * @throws InvocationException if the name is malformed
     */
    public static ObjectName createObjectName(String objectName) throws InvocationException
    {
        try
        {
            // Builds a new instance on every call, even for a name already cached, so two calls
            // with the same string give equal but distinct objects.
            return new ObjectName(objectName);
        }
        catch (MalformedObjectNameException e)
        {
            // Logged at debug level only, since the failure is passed on to the caller in the
            // thrown InvocationException.
            logcat.debug(e, e);
            throw new InvocationException(e);
        }
    }

    /**
     * Called only from the static block, and it never throws. A MalformedObjectNameException is
     * logged and turned into a null return, and that name is left out of the cache.
     */
    private static ObjectName initObjectName(String name)
    {
        ObjectName obname;
        // Lazy creation is needed because this runs from the static block while objectNames has no
        // initializer of its own. 53 is only the starting capacity, and the map grows past it.
        if (objectNames == null)
            objectNames = new HashMap(53);

        try
        {
            obname = new ObjectName(name);
            objectNames.put(name, obname);
        }
        catch (MalformedObjectNameException e)
        {
            logcat.error(e, e);
            obname = null;
        }

        return obname;
    }

    /**
     * Resolves a name through the cache. A hit returns the stored instance, so for a constant
     * string the result is the same object as the matching field. A miss builds a new ObjectName,
     * stores it and returns it. A malformed name throws before anything is stored, so it fails
     * again on every call. Example: the first getObjectName("Foo:name=Bar") builds and stores the
     * name, and the second returns that stored object.
     */
    public final static ObjectName getObjectName(String name) throws MalformedObjectNameException
    {
        ObjectName objName = (ObjectName) objectNames.get(name);
        if (objName == null)
        {
            // The lookup is by exact string. A name with its keys in another order, such as
            // a:x=1,y=2 against a:y=2,x=1, misses and gets its own entry, even though the two
            // ObjectNames are equal.
            objName = new ObjectName(name);
            objectNames.put(name, objName);
        }
        return objName;
    }

}
