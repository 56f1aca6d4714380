package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p>This is an implementation of a DataRepository interface, using TimesTen database
 * as a data-store.</p>
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    protected boolean dataStoreLevelLockIsOn = false;
    protected SmDbConnectionPool conPool, timelyOpConPool;

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    private CompactThread compactThreadMain = null;
    private CompactThread compactThreadLocal = null;

    /**
     * Each map is wrapped by the cache entity declared just after it. The entity receives the same
     * map instance, so both see the same contents.
     */
    private HashMap domainNamesMap = new HashMap();
    private HashMapEntity domainNamesCacheEntity =
        new HashMapEntity("domainNamesMap", domainNamesMap)
            ;

    private HashMap tunableNamesMap = new HashMap();
    private HashMapEntity tunableNamesCacheEntity =
        new HashMapEntity("tunableNamesMap", tunableNamesMap)
        ;

    private HashMap propertyNamesMap = new HashMap();
    private HashMapEntity propertyNamesCacheEntity =
        new HashMapEntity("propertyNamesMap", propertyNamesMap);

    private HashMap seNamesMap = new HashMap();
    private HashMapEntity seNamesCacheEntity =
        new HashMapEntity("seNamesMap", seNamesMap);

    private HashMap sceVlinkNamesMap = new HashMap();
    private HashMapEntity sceVlinkNamesCacheEntity =
        new HashMapEntity("sceVlinkNamesMap", sceVlinkNamesMap);

    private HashMap deviceNamesMap = new HashMap();
    /**
     * Only this cache is built with explicit short bounds, 0 and 2000. These equal the
     * device/vlink index range declared below.
     */
    private HashMapEntity deviceNamesCacheEntity = new HashMapEntity(
        "deviceNamesMap", deviceNamesMap, (short) 0, (short) 2000);

    private HashMap attributesNamesMap = new HashMap();
    
    private HashMapEntity attributesNamesCacheEntity =
    new HashMapEntity("attributesNamesMap", attributesNamesMap); 

    private LockedObjects locker;

    private LocalConnection localDsnConnection = null;
    private SmDbConnection monitorConnection = null;

    private int maxRangeSizeInSignificantBits = 32;
    /**
     * This is a separate instance of LockedObjects from locker, keyed by the LONG_OPERATION name.
     */
    private LockedObjects longOpLocker = new LockedObjects();
    private static final String LONG_OPERATION = "long-operation";
    protected static final String USERLOG_NAME = "DataRepositoryTimesTenImpl";

    private  SubscriberEntity subscriberEntity = new SubscriberEntity();
    private  VpnEntity vpnEntity = new VpnEntity();

    private boolean isToCleanSubsStateColumnVal      = false;
    double newSubsVersion=5.0;
    private DataRepositoryStatsVar dataRepositoryStatsVar = null;
    
   private boolean enableVSASupport = false; 

    public static final String TIMES_TEN_DRIVER_URL_DEFAULT_VALUE =
        "jdbc:timesten:direct:";
    public static final String TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE =
        "com.timesten.jdbc.TimesTenDriver";
    public static final String MAIN_DSN_DEFAULT_VALUE = "LorsaZa_SM_Repository";
    public static final String LOCAL_DSN_DEFAULT_VALUE = "LorsaZa_SM_Local_Repository";
    public static final int CONNECTION_POOL_SIZE_DEFAULT_VALUE = 30;
    public static final int TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE = 20;
    public static final boolean TRACK_SUBSCRIBER_SE_DEFAULT_VALUE = true;
    public static final boolean SUPPORT_IP_RANGES_DEFAULT_VALUE = false;
    public static final boolean FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE = false;
    public static final int CACHE_SIZE_DEFAULT_VALUE = 100000;
    public static final int VPN_CACHE_SIZE_DEFAULT_VALUE = 2048;
    public static final int MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE =  200000;
    public static final int MAX_NUMBER_OF_VPNS_DEFAULT_VALUE        =  2048;
    public static final int MAX_NUMBER_OF_DEVICES_DEFAULT_VALUE     =  1280;
    public static final int MAX_STATE_SIZE_DEFAULT_VALUE = 2048;
    public static final int MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE = 64;
    public static final int MAX_VPN_NAME_LENGTH_DEFAULT_VALUE = 64;
    public static final int MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE = 30;
    public static final int MAX_SE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE = 60;
    public static final int COMPACT_INTERVAL_IN_MILLI_SECONDS_DEFAULT_VALUE = 1000;
    public static final int DATA_BLOCKS_TO_COMPACT_DEFAULT_VALUE = 5;
    public static final int MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE = 40;
    public static final int MAX_SEARCH_SIZE_DEFAULT_VALUE = 1000;
    public static final int MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE = 10;
    public static final int AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE = 3;
    public static final int AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE = 2;
    public static final int AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE = 5;
    public static final int AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE = 2;
    public static final int AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE = 1;
    public static final int AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE = 1;
    public static final boolean WARN_ON_LOW_MEMORY_DEFAULT_VALUE = false;
    public static final int MAX_RANGE_SIZE_DEFAULT_VALUE = 256;
    public static final int MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE = 4096;
    public static final int MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE = 4096;
    public static final int DEFAULT_SEQUENCE_CACHE_SIZE = 150;
    public static final int MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE = 256;
    public static final int MAX_VLINK_BLOB_VALUE_LENGTH_DEFAULT_VALUE = 1024;
    public static final int OPERATION_BULK_SIZE_DEFAULT_VALUE = 10000;
    public static final int ENABLE_TABLE_LOCK_DEFAULT_VALUE = 0;
    public static final int DEFAULT_DB_PAGE_SIZE = 256;
    public static final int MAX_DEVICE_NAME_LENGTH_DEFAULT_VALUE = 200;
    public static final int MAX_VLINK_NAME_LENGTH_DEFAULT_VALUE   = 200;
    public static final int AVG_NUM_OF_SUBS_PER_SCE   = 100000;
    public static final int MAX_NUM_OF_VLINK_PER_SCE  = 100000;
    public static final int MAX_CHANNEL_SET_INDEX_LENGTH  = 200;
    public static final int AVG_NUM_OF_BUCKET_DEFAULT = 2;
    public static final boolean ISMULTIPLESCESUPPORT_DEFAULT  = false;
    public static final boolean ISHANDLEMULTIPLEQUOTABREACH_DEFAULT  = false;
    public static final int MAX_NUM_OF_SUBS_CFG_LIMIT =  40000000;
    public static final int MAX_NUM_OF_VPNS_CFG_LIMIT =  40000000;
    public static final int MAX_Sce_NAME_LENGTH_DEFAULT_VALUE = 1000;
    public static final int MAX_NUMBER_OF_SCE_IN_DB = 256;
 
    /**
     * These are negative sentinels for index lookups. They sit below FIRST_VALID_INDEX, so a
     * result of 0 or more is always a real index.
     */
    public static final short GET_INDEX_INVALID_PARAM = -2;
    public static final short INDEX_DOES_NOT_EXIST = -1;
        
    /**
     * Both bounds are inclusive. 0 to 255 gives 256 possible values.
     */
    public static final short FIRST_VALID_INDEX = 0;
    public static final short LAST_VALID_INDEX = 255;
    /**
     * Both bounds are inclusive. 0 to 2000 gives 2001 values, the same bounds passed to
     * deviceNamesCacheEntity.
     */
    public static final short FIRST_VALID_DEVICE_VLINK_INDEX = 0;
    public static final short LAST_VALID_DEVICE_VLINK_INDEX = 2000;
   
    
    /**
     * This is static and package-visible, so setting it affects every instance in the JVM.
     */
    static boolean unittestMode = false;
    private static boolean configurationWasAppliedOnce = false;
    private static boolean isDbSeqWarning = false;

    public static boolean MAX_SUBSCRIBER_CHECK_TASK_DEFAULT_VALUE=true;

    public static int MAX_SUBSCRIBER_CHECK_TASK_INTERVAL = 600;

    /**
     * These static fields start as copies of the matching *_DEFAULT_VALUE constants. That way they
     * hold usable values before applyConfiguration first runs. Change both together, or behavior
     * before configuration will differ from behavior after it.
     */
    static String urlPrefix = "jdbc:timesten:direct:", driver = "com.timesten.jdbc.TimesTenDriver",
        dsn = "LorsaZa_SM_Repository", localDsn = "LorsaZa_SM_Local_Repository";
    static int connectionPoolSize = 30, timelyOpConnectionPoolSize = 20;
    static boolean useSELists = true, supportIPRanges = false, forceSubOnOneSce = false, warnOnLowMemory = false;
    static int maxNumberOfSubsribers = 200000, maxNumberofVPNs = 2048, maxNumberofDevices = 1280;
    static int maxStateSize = 2048;
    static int maxSubscriberNameLength = 64, maxVpnNameLength = 64, maxDomainNameLength = 200,
        maxTunableNameLength = 200, maxPropertyNameLength = 200, maxSENameLength = 200;
    static int maxAttributeNameLength = 256, maxAttributeValueLength = 256;
    static int sequenceCacheSize = 150;
    static boolean maxSubsribersCheckTask = MAX_SUBSCRIBER_CHECK_TASK_DEFAULT_VALUE;
    static int maxSubscriberCheckTaskInterval = MAX_SUBSCRIBER_CHECK_TASK_INTERVAL;
    static int maxDeviceNameLength = 200;
    static int maxVlinkNameLength = 200;
    static int avgNumOfSubsPerSce = 100000;
    static int maxNumOfVlinksPerSce = 100000;
    static int maxChannelSetIndexLength = 200;
    static int avgNumberOfBuckets = 2;
    static boolean isMultipleSceSupport = false;
    static boolean isHandleMultipleQuotaBreach = false;
    static int maxSceIpNameLength = 1000;
    static int maxBreachedTimeLength = 1000;
    /**
     * This is stored in milliseconds. 30000 ms equals the 30-second
     * MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE.
     */
    static int maxLogoutProcessingTimeInMillis = 30000;
    /**
     * This is stored in milliseconds. 60000 ms equals the 60-second
     * CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE.
     */
    static int timeBetweenCheckpointsInMillis = 60000;
    static int timeBetweenCompactsInMillis = 1000;
    static int dataBlocksToCompact = 5;
    static int maxSubscriberSearchSize = 1000;
    static int maxNumberOfProperties = 10;
    static int maxNumberOfTunables = 40;
    static int maxNumberOfSEs = 10;
    static int maxNumberOfAttributes = 10;
    static int averageNumberOfAttributes = 5;
    static int averageNumberOfProperties = 2;
    static int averageNumberOfTunables = 3;
    static int averageNumberOfSEs = 2;
    static int averageNumberOfMappings = 1;
    static int averageNumberOfVpnMappings = 1;
    static int maxLocalPropertyNameLength = 256, maxLocalPropertyValueLength = 4096;    
    static int maxRepPropertyNameLength = 256, maxRepPropertyValueLength = 4096;    
    static int maxVlinkBlobValueLength = 1024;
    static int maxVLinksSearchSize = 1000;
    static int operationBulkSize = 10000;    
    static int maxCancelDataStoreLevelLock = 10;
    
    /**
     * These flags are static, so the "database full" state and the printed-once flags are shared
     * across all instances.
     */
    static boolean isSubsDbfull     = false;
    static boolean isVpnDbfull      = false;
    static boolean isErrorPrintedSubs = false;
    static boolean isErrorPrintedVpns = false;

    static boolean addOnPackageEnabled = false;

    final static String[] TABLE_NAMES = { "TABLE_VERSIONS", "DOMAIN_INDICES",
                                          "AUTOLOGOUT_IP_RANGES",
                                          "MAPPINGS_IP_RANGES",
                                          "AUTOLOGOUT_IP", "AUTOLOGOUT_IPV6",
                                          "MAPPINGS_IP", "MAPPINGS_IPV6",
                                          "PROFILE_REDIRECTION",
                                          "SE_LISTS", "SE_INDICES",
                                          "TUNABLES", "TUNABLE_INDICES",
                                          "PROPERTIES", "PROPERTY_INDICES",
                                          "SUBS", "VPNS",
                                          "VPN_MAPPINGS_VLAN",
                                          "VPN_MAPPINGS_MPLS_VPN",
                                          "REP_KEYS_VALUES",
                                          "MAPPINGS_COMMUNITY",
                                          "MAPPINGS_TUNNELED_IP_RANGES",
                                          "MAPPINGS_TUNNELED_IP",
                                          "DEVICE_SCE_INDICES", "DEVICE_INDICES",
                                          "DEVICE_LIST", "DEVICE_VLINKS",
                                          "DEVICE_CHANNELS",
                                          "VLINK_FREE_IDS", "QM_BUCKETS",
                                          "QM_SCE_BUCKETS", "QM_SUBS",
                                          "SUB_ATTRIBUTES_INDICES",
                                          "SUB_ATTRIBUTES","ADD_ON_PACKAGES" };

    /**
     * These are the names of the database sequences for subscriber and VPN ids. sequenceCacheSize
     * (default 150) is the configured cache amount for them.
     */
    final static String[] SEQUENCE_NAMES = { "SUBS_SEQUENCE", "VPN_SEQUENCE" };

    /**
     * Schema versions, matched by position to TABLE_NAMES: entry i is the expected version of
     * table i, so the two arrays must be edited together. For example, index 0 pairs
     * "TABLE_VERSIONS" with 10.0 and index 15 pairs "SUBS" with 4.1.
     */
    final static double[] TABLE_VERSIONS = { 10.0, 1.1, 1.1, 1.2, 1.1, 2.0,
                                             1.0, 1.1, 2.1,
                                             1.2, 1.1,
                                             1.2, 1.1, 1.1, 1.1, 4.1, 1.2,
                                             1.1, 1.1, 1.1, 1.2, 1.1, 1.1,
                                             1.1, 1.1, 2.0, 2.0, 1.1,
                                             1.1, 1.2, 1.1, 1.1, 1.0, 1.1,1.0 };
    
    final static double[] OLD_TABLE_VERSIONS = { 9.0, 1.1, 1.1, 1.1, 1.1, 2.0,
                                                 1.0, 1.0, 2.0,
                                                 1.1, 1.1,
                                                 1.1, 1.1, 1.0, 1.1, 4.0, 1.1,
                                                 1.0, 1.0, 1.1, 1.1, 1.0, 1.0,
                                                 1.1, 1.1, 2.0, 2.0, 1.1,
                                                 1.1, 1.1, 1.0, 1.0, 1.0, 1.0 };

    /**
     * Versions for the local data store, matched by position to LOCAL_TABLE_NAMES.
     */
    final static String[] LOCAL_TABLE_NAMES = { "TABLE_VERSIONS", "KEYS_VALUES"};
    final static double[] LOCAL_TABLE_VERSIONS = { 1.0, 1.0};

    /**
     * <p>Holds a name index together with its domain index.</p>
     */
    static class NameAndDomainIndexHolder {

        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
        long nameIndex;
        short domainIndex;
        boolean wasCreated;
    }

    /**
     * Reads the configuration parameters; those that require a restart
     * are applied only the first time.
     */
    public void applyConfiguration() {
        // Settings outside the configurationWasAppliedOnce block are re-read on every call, so
        // they take effect at runtime.
        try {

            logcat.debug("Apply configuration - start");

            useSELists = getParameter("track_subscriber_se_devices",
                          TRACK_SUBSCRIBER_SE_DEFAULT_VALUE);
            // The configured value is in seconds and is stored in milliseconds. The default of 60
            // gives 60 * 1000 = 60000.
            timeBetweenCheckpointsInMillis =
                getParameter("checkpoint_interval_in_seconds",
                             CHECKPOINT_INTERVAL_IN_SECONDS_DEFAULT_VALUE) *
                1000;
            maxSubscriberSearchSize = getParameter("max_search",
                                                   MAX_SEARCH_SIZE_DEFAULT_VALUE);
            
            // This writes a static field on SmDbConnection, so the value is shared by every
            // connection. The derived bit count just below must be recomputed from it whenever it
            // changes.
            SmDbConnection.maxRangeSize = getParameter("max_range_size",
                                                       MAX_RANGE_SIZE_DEFAULT_VALUE);
            // This instance field starts at 32 and keeps that value until applyConfiguration runs.
            maxRangeSizeInSignificantBits =
                    rangeSizeToSignificantBits(SmDbConnection.maxRangeSize);
            operationBulkSize = getParameter("operation_bulk_size", OPERATION_BULK_SIZE_DEFAULT_VALUE);
            // Seconds are converted to milliseconds here too. The default of 30 gives 30000, which
            // matches the static initializer of maxLogoutProcessingTimeInMillis.
            maxLogoutProcessingTimeInMillis =
                getParameter("max_se_logout_processing_time",
                             MAX_LOGOUT_PROCESS_TIME_DEFAULT_VALUE) * 1000;
            
            // The flag is static, so these restart-only parameters are read once per JVM, not once
            // per instance. Later calls, even on a new instance, keep the first values for the
            // DSNs, pool sizes, limits and name lengths.
            if (!configurationWasAppliedOnce) {
                logcat.debug("Applying configuration on parameters that " +
                    "require restart to take effect");

                urlPrefix = getParameter("timesten_driver_url",
                                         TIMES_TEN_DRIVER_URL_DEFAULT_VALUE);
                driver = getParameter("timesten_driver_name",
                                      TIMES_TEN_DRIVER_NAME_DEFAULT_VALUE);
                dsn = getParameter("main_dsn", MAIN_DSN_DEFAULT_VALUE);
                localDsn =
                        getParameter("local_dsn", LOCAL_DSN_DEFAULT_VALUE);

                connectionPoolSize = getParameter("connection_pool_size",
                                                  CONNECTION_POOL_SIZE_DEFAULT_VALUE);
                timelyOpConnectionPoolSize =
                        getParameter("timely_op_connection_pool_size",
                                     TIMELY_OP_CONNETION_POOL_SIZE_DEFAULT_VALUE);

                supportIPRanges = getParameter("support_ip_ranges",
                                               SUPPORT_IP_RANGES_DEFAULT_VALUE);
                // Unlike the other settings, this one is read from the named "SM General" section.
                forceSubOnOneSce =
                        getParameterBySection("SM General", "force_subscriber_on_one_sce",
                                                       FORCE_SUB_ON_ONE_SCE_DEFAULT_VALUE);
                sequenceCacheSize =
                        getParameter("sequence_cache", DEFAULT_SEQUENCE_CACHE_SIZE);

                maxNumberOfSubsribers =
                        getParameter("max_number_of_subscribers",
                                     MAX_NUMBER_OF_SUBSCRIBERS_DEFAULT_VALUE);
                // In unit-test mode the VPN limit is never read from configuration. It stays at
                // its current static value, which is 2048 unless it has been changed.
                if (!unittestMode)
                    maxNumberofVPNs = getParameter("max_number_of_vpns",
                        MAX_NUMBER_OF_VPNS_DEFAULT_VALUE);
                maxStateSize = getParameter("max_state_size",
                                            MAX_STATE_SIZE_DEFAULT_VALUE);
                maxSubscriberNameLength =
                        getParameter("max_subscriber_name_length",
                                     MAX_SUBSCRIBER_NAME_LENGTH_DEFAULT_VALUE);
                maxVpnNameLength =
                        getParameter("max_vpn_name_length",
                                     MAX_VPN_NAME_LENGTH_DEFAULT_VALUE);
                maxDomainNameLength =
                        getParameter("max_domain_name_length",
                                     MAX_DOMAIN_NAME_LENGTH_DEFAULT_VALUE);
                maxTunableNameLength =
                        getParameter("max_tunable_name_length",
                                     MAX_TUNABLE_NAME_LENGTH_DEFAULT_VALUE);
                maxPropertyNameLength =
                        getParameter("max_property_name_length",
                                     MAX_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxSENameLength =
                        getParameter("max_se_name_length",
                                     MAX_SE_NAME_LENGTH_DEFAULT_VALUE);

                maxNumberOfProperties = getParameter("max_number_of_properties_per_subscriber",
                                                       MAX_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfAttributes = getParameter("max_number_of_attributes_per_subscriber",
                                                     MAX_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfTunables = getParameter("max_number_of_tunables_per_subscriber",
                                                       MAX_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE);
                maxNumberOfSEs = getParameter("max_number_of_ses_per_subscriber",
                                              MAX_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfProperties = getParameter("average_number_of_properties_per_subscriber",
                                                AVERAGE_NUMBER_OF_PROPERTIES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfAttributes = getParameter("average_number_of_tunables_per_subscriber",
                                                  AVERAGE_NUMBER_OF_ATTRIBUTES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfTunables = getParameter("average_number_of_tunables_per_subscriber",
                                                       AVERAGE_NUMBER_OF_TUNABLES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfSEs = getParameter("average_number_of_ses_per_subscriber",
                                                  AVERAGE_NUMBER_OF_SES_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfMappings = getParameter("average_number_of_mappings_per_subscriber",
                                                  AVERAGE_NUMBER_OF_MAPPINGS_PER_SUBSCRIBER_DEFAULT_VALUE);
                averageNumberOfVpnMappings = getParameter("average_number_of_mappings_per_vpn",
                                                       AVERAGE_NUMBER_OF_MAPPINGS_PER_VPN_DEFAULT_VALUE);
                warnOnLowMemory = getParameter("warn_on_low_memory",
                                               WARN_ON_LOW_MEMORY_DEFAULT_VALUE);
                maxLocalPropertyNameLength =
                        getParameter("max_local_property_name_length",
                                     MAX_LOCAL_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxLocalPropertyValueLength =
                        getParameter("max_local_property_value_length",
                                     MAX_LOCAL_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE);
                maxRepPropertyNameLength =
                        getParameter("max_replicated_property_name_length",
                                     MAX_REP_PROPERTY_NAME_LENGTH_DEFAULT_VALUE);
                maxRepPropertyValueLength =
                        getParameter("max_replicated_property_value_length",
                                     MAX_REP_PROPERTY_VALUE_LENGTH_DEFAULT_VALUE);
                maxAttributeNameLength =
                        getParameter("max_attribute_name_length",
                                     MAX_ATTRIBUTE_NAME_LENGTH_DEFAULT_VALUE);
                maxAttributeValueLength =
                        getParameter("max_attribute_value_length",
                                     MAX_ATTRIBUTE_VALUE_LENGTH_DEFAULT_VALUE);
                
                avgNumberOfBuckets =
                        getParameter("avg_num_of_bucket_per_subscriber",AVG_NUM_OF_BUCKET_DEFAULT);
            }
            maxSubsribersCheckTask =
                getParameter("max_subscribers_check_task",
                             MAX_SUBSCRIBER_CHECK_TASK_DEFAULT_VALUE);
            maxSubscriberCheckTaskInterval =
                getParameter("max_subscribers_check_task_interval",
                             MAX_SUBSCRIBER_CHECK_TASK_INTERVAL);
            // These three values come from SmmConfig rather than from getParameter, and they are
            // refreshed on every call.
            isMultipleSceSupport = SmmConfig.getisMultipleSceSupport();
            isHandleMultipleQuotaBreach  = SmmConfig.getisHandleMultipleQuotaBreach();
            enableVSASupport = SmmConfig.getExtendedVSASupport();
            // The flag is set only after every read has succeeded. If an exception escapes
            // earlier, the restart-only block runs again on the next call. Assignments that
            // already ran stay in place either way.
            configurationWasAppliedOnce = true;
        } catch (Throwable t) {
            logcat.error(t, t);
        }
    }

    /**
     * <p>Holds tunneled IP range.</p>
     */
 static class TunneledIpRangeHolder
    {
        protected IpRange range;
        protected long vpnId;
        protected String vpnName;
        
        /**
         * -1 means no community. It stays -1 when the three-argument constructor is used.
         */
        protected long community = -1L;
        
        TunneledIpRangeHolder(IpRange r, long index, String name) {
            range = r;
            vpnId = index;
            vpnName = name;
        }

        TunneledIpRangeHolder(IpRange r, long index, String name, long comm) {
            this(r,index,name);
            community = comm;
        }

        /**
         * Formats the holder as range@vpnName. A null vpnName prints as "null", and a null range
         * throws NullPointerException.
         */
        public String toString() {
            return range.toString() + '@' + vpnName;
        }
  }

    /**
         * <p>Range class implementation using long values for effectiveness of
         * comparison.</p> 
         */
    static class TunneledIpRangesHolder
    {
        TunneledIpRangesHolder(TunneledIpRangeHolder[] ranges)
        {
            // For a null or empty input every array stays null, so calling get on such a holder
            // throws NullPointerException.
            if(ranges!=null && ranges.length>0){
                ips=new long[ranges.length];
                sigbits=new int[ranges.length];
                vpnIds = new long[ranges.length];
                vpnNames=new String[ranges.length];
                communities = new long[ranges.length];
                for(int i=0;i<ranges.length;i++){
                    ips[i]=ranges[i].range.getIpAddr();
                    sigbits[i]=ranges[i].range.getNumOfSignificantBits();
                    vpnIds[i] = ranges[i].vpnId;
                    vpnNames[i]=ranges[i].vpnName;
                    communities[i] = ranges[i].community;
                }
            }
        }
        
        /**
         * Builds a new holder on every call from the stored address and significant-bit count, so
         * changes to the result never reach these arrays. The bit count is narrowed to a byte,
         * which holds any prefix length from 0 to 127 unchanged. An index outside 0 to length-1
         * throws ArrayIndexOutOfBoundsException.
         */
        public TunneledIpRangeHolder get(int index) {
            return new TunneledIpRangeHolder(
                IpRange.createFromSignificantBits(ips[index],(byte)sigbits[index]),
                vpnIds[index],
                vpnNames[index],
                communities[index]);
        }

            
        long[] ips=null;
        int[] sigbits=null;
        long[] vpnIds=null;
        String[] vpnNames=null;
        long[] communities=null;
    }

    /**
     * Holds a community together with its VPN id and name.
     */
    static class CommunityHolder
    {
        protected long community;
        protected long vpnId;
        protected String vpnName;
        
        CommunityHolder(long c, long index, String name) {
            community = c;
            vpnId = index;
            vpnName = name;
        }

    }
    /**
     * Holds communities with their VPN ids and names in parallel arrays.
     */
    static class CommunitiesHolder
    {
        
        CommunitiesHolder(CommunityHolder[] comms)
        {
            // For a null or empty input all three arrays stay null, not zero-length, so callers
            // must check for null before reading them.
            if(comms!=null && comms.length>0){
                communities = new long[comms.length];
                vpnIds = new long[comms.length];
                vpnNames=new String[comms.length];
                for(int i=0;i<comms.length;i++){
                    communities[i] = comms[i].community;
                    vpnIds[i]=comms[i].vpnId;
                    vpnNames[i]=comms[i].vpnName;
                }
            }
        }
        
        long[] communities=null;
        long[] vpnIds=null;
        String[] vpnNames=null;
    }
  
}
