package com.lanravo.qm;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.ErrorCodes;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.common.SCAS_BB_Quota;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The Quota Manager MBean manages subscriber quota, the SCE quota APIs
 * and the quota RDR server.
 */
public class QuotaManagerMBean extends ExtendedMBean implements OperationalStateParticipant,
	ConfigurationParticipant, ErrorCodes
{

	/**
	 * Add Quota
	 */
    public static final int ADD_OPERATION = 0;
    
	/**
	 * Set Quota
	 */
    public static final int SET_OPERATION = 1;
    
	/**
	 * Replenish Quota
	 */
    public static final int REPLENISH_OPERATION = 2;
    
	/**
	 * Default SCE IP
	 */
	private static final int DEFAULT_SCE_IP = 0;

    ///////////////////////////////////////////////////////////////////////////
	//  Operational State attributes and methods.
	//
	protected OperationalStateAgent quotaManagerOperationalStateAgent = new QuotaManagerOperationalStateAgent();
    protected boolean isActive = false;
    ///////////////////////////////////////////////////////////////////////////
	
	protected QuotaManagerApiConnections apiConnections = null;
	
	protected QuotaManagerConfiguration config         =  new QuotaManagerConfiguration(this);
	protected SmmConfig smmconfig = new SmmConfig();
    
    private HashMap subscriberLogging = new HashMap();
    
    private static Logger logcat = Logger.getLogger(QuotaManagerMBean.class);
    
    public static final String LINE_SEPARATOR;
    static{
        LINE_SEPARATOR = System.getProperty("line.separator");
    }
    
    
    public static final String  FIELD_SEPARATOR = ",";
    public static final String  IS_STARTED_ATTR = "isStarted";
    public static final String  LOG_ALL_ATTR = "logAll";
    public static final String  LOG_FAILURES_ATTR = "logFailures";
    public static final String  PKG_TO_QUOTA_ATTR = "packageToQuotaMappings";
    public static final String  SCE_APIS_ATTR = "sceApis";
    public static final String  GRACE_PERIOD_AFTER_PROVISION_ATTR = "gracePeriodAfterProvision";
    public static final String  QUOTA_PROFILES_ATTR = "quotaProfilesConfiguration";
    
    //max number of subs to be returned 
    private static final int MAX_SEARCH_NUM = 1000;
	//case sensitivity of subscriber names
	private boolean subscriberNameCaseSensitivity = true;
    
	
	/**
	 * The userlog service prefix name for quota messages
	 */
    public static final String USERLOG_NAME = "QuotaManager";	
    public static final String USERLOG_NAME_QUOTA_RDR = "QuotaRdrServer";	
                                
    private static final String NO_QUOTA_MSG = "No quota information exists for subscriber ";

    SmmApi smmApi=null;
    MBeanServer mBeanServer = getMBeanServer();
    
	private boolean isQuotaRDRServerActive = false;
	private int currentConnections = 0;
	
	private String[] quotaRdrClients = null;
	
	private QuotaRdrListener rdrListener = null;
	
	private HashMap<String,QuotaRdrProcessor> quotaRdrProcessorMap = new HashMap<String, QuotaRdrProcessor>();
	
	
	public final SmmApi getSmmApi(){
		return smmApi;
	}
 
	public final QuotaManagerConfiguration getConfiguraion() {
		return config;
	}

	/**
	 * @return The quota API connections associated with this MBean
	 */
	public QuotaManagerApiConnections getApiConnections() { 
		if (apiConnections == null) {
			// Before postAllRegister, this logs a warning and returns null rather than failing.
			logcat.warn("getApiConnections should be called after postAllRegister");
		}
		return apiConnections; 
	}


    public void postAllRegister()
    {
        // The SMM API and the API connections are created here and not in field initializers,
        // because both need the MBean server that is available only after registration.
        smmApi=SmmApiFactory.createSmmApi(getMBeanServer());
    	apiConnections = new QuotaManagerApiConnections(getMBeanServer(), this);
		// The configuration is read from the database before super.postAllRegister. The base class
		// may then use it, for example to apply configuration or activate the operational state.
		config.readConfigurationFromDb();	// read the configuration from DB before calling the super.
    	super.postAllRegister();
    }
	
	/**
	 * Create the Dynamic MBean info for this MBean.
	 */
    protected void buildDynamicMBeanInfo() {
        
        mBeanAttributes = new MBeanAttributeInfo[] {
            new MBeanAttributeInfo(IS_STARTED_ATTR, BaseApi.BOOLEAN_CLASS_NAME, 
                                   "status of the quota manager (enabled/disabled)",
                                   true, false, false),
            new MBeanAttributeInfo(LOG_ALL_ATTR, BaseApi.BOOLEAN_CLASS_NAME, 
                                   "logging level - all",
                                   true, false, false),
            new MBeanAttributeInfo(LOG_FAILURES_ATTR, BaseApi.BOOLEAN_CLASS_NAME, 
                                   "logging level - failures only",
                                   true, false, false),
            new MBeanAttributeInfo(GRACE_PERIOD_AFTER_PROVISION_ATTR, BaseApi.INTEGER_CLASS_NAME, 
                                   "time for dropping quota indications after quota provision",
                                   true, false, false),
            new MBeanAttributeInfo(QUOTA_PROFILES_ATTR, BaseApi.STRING_ARRAY_CLASS_NAME, 
                                   "configuration of the quota profiles",
                                   true, false, false),
            new MBeanAttributeInfo(PKG_TO_QUOTA_ATTR, BaseApi.STRING_CLASS_NAME, 
                                   "mapping of package Ids to quota profiles",
                                   true, false, false),
            new MBeanAttributeInfo(SCE_APIS_ATTR, BaseApi.STRING_ARRAY_CLASS_NAME, 
                                   "list of SCE subscriber APIs used for Quota Management",
                                   true, false, false)
        };

        super.buildDynamicMBeanInfo();
    }

	public Object getAttribute(String attributeName)
        throws AttributeNotFoundException, MBeanException, ReflectionException {
        
        Object retValue = null;

		if (attributeName.equals(IS_STARTED_ATTR)) {
            retValue = (config.isStarted()?Boolean.TRUE:Boolean.FALSE);
        }
		else if (attributeName.equals(LOG_ALL_ATTR)) {
            retValue = (config.isLogAll()?Boolean.TRUE:Boolean.FALSE);
        }
		else if (attributeName.equals(LOG_FAILURES_ATTR)) {
            retValue = (config.isLogFailures()?Boolean.TRUE:Boolean.FALSE);
        }
		else if (attributeName.equals(GRACE_PERIOD_AFTER_PROVISION_ATTR)) {
            retValue = new Integer(config.gracePeriodAfterProvision());
        }
		else if (attributeName.equals(QUOTA_PROFILES_ATTR)) {
            retValue = config.getQuotaProfilesAsString(null);
        }
        else if (attributeName.equals(PKG_TO_QUOTA_ATTR)) {
            retValue = config.getPackageToQuotaAsString();
        }
        else if (attributeName.equals(SCE_APIS_ATTR)) {
            ArrayList apis = getApisDescription();
            retValue = (String[])apis.toArray(new String[apis.size()]);
        }
		else {
            retValue = super.getAttribute(attributeName);
        }
        
        return retValue;
    }
	
	public void setQuotaRdrListener(QuotaRdrListener quotaRdrListener) {
		this.rdrListener = quotaRdrListener;
	}
	
	/**
	 * Sets the status of quota RDR server(active: true, inactive: false)
	 */
	public void setQuotaRdrServerActive(boolean status) {
		this.isQuotaRDRServerActive = status;
	}
	
	/**
	 * Returns the status of quota RDR server active: true,inactive: false
	 * @return
	 */
	public boolean isQuotaRdrServerActive() {
		return this.isQuotaRDRServerActive;
	}
	
	/**
	 * Returns the port number of QuotaRDR server listener
	 * @return port of rdr server
	 */
	public int getQuotaRdrServerPort() {
		return this.config.getquotaRDRServerPort();
	}
	
	public int getQuotaRdrServerMaxConnections() {
		return this.config.getQuotaRdrServerMaxConnections();
	}
	
	/**
	 * Sets the current number of connected clients
	 * @param numOfConnections
	 */
	public void setCurrentConnections(int numOfConnections) {
		currentConnections = numOfConnections;
	}
	
	/**
	 * Returns the current number of connected clients
	 * @return
	 */
	public int getCurrentConnections() {
		return currentConnections;
	}
	
	/**
	 * Sets the client names array
	 * @param clients
	 */
	public void setQuotaRdrClients(String[] clients){
		quotaRdrClients = clients;
	}
	
	/**
	 * Returns the client names array
	 * @return
	 */
	public String[] getQuotaRdrClients(){
		return quotaRdrClients;
	}
	
	/**
	 * Returns the first IP address of the SCE name that is one of the quota RDR clients
	 * @param sceName
	 * @return
	 */
	public String[] getQuotaRdrClients(String sceName) {
		
		/*
		 * return the first IP listed as a quota RDR client
		 */
		String[] sceIps = getSceIps(sceName);
		if(sceIps!=null){
			for(int i=0;i<sceIps.length;i++){
				// Only an SCE IP that also appears in the RDR client list qualifies. The result is
				// null when the SCE is unknown or none of its IPs is connected.
				if(ArrayUtilities.findInArray(sceIps[i], quotaRdrClients)!=-1){
					return new String[]{sceIps[i]};
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns key=value pairs of the Quota Rdr Server configuration 
	 * @return
	 */
	public String getQuotaRDRServerConfigAsString() {
		
		// The == comparison tests for the interned "" literal only. In either case ip holds the
		// configured value, and the ip line is omitted when that value is empty.
		String ip = (config.getquotaRDRServerIp()=="")?"":config.getquotaRDRServerIp();
		
        StringBuilder quotaRdrServerconfig = new StringBuilder();
        quotaRdrServerconfig.append("[Quota RDR Server]" + LINE_SEPARATOR);
        quotaRdrServerconfig.append("start=" + this.config.isQuotaRDRServerStarted() + LINE_SEPARATOR);
        if(!ip.equals(""))
        quotaRdrServerconfig.append("ip=" + ip + LINE_SEPARATOR);
        quotaRdrServerconfig.append("port=" + this.config.getquotaRDRServerPort() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("socket_recv_buffer=" + this.config.getquotaRDRServerSocketRecvBuffer() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("server_socket_backlog=" + this.config.getquotaRDRServerSocketBacklog() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("server_socket_timeout=" + this.config.getquotaRDRServerSocketTimeout() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("client_socket_timeout=" + this.config.getquotaRDRClientSocketTimeout() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("max_processing_thread=" + this.config.getquotaRDRServerMaxProcessingThread() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("max_connections=" + this.config.getQuotaRdrServerMaxConnections() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("rdr_queue_size=" + this.config.getquotaRDRServerQueueSize() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("queue_threshold=" + this.config.getquotaRDRServerQueueThreshold() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("max_attempts=" + this.config.getQuotaRdrServerMaxAttempts() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("subscriber_lock=" + this.config.getQuotaRdrServerSubscriberLock() + LINE_SEPARATOR);
   	    quotaRdrServerconfig.append("subscriber_lock_timeout=" + this.config.getQuotaRdrServerSubscriberLockTimeout() + LINE_SEPARATOR);
   	    
   	    return quotaRdrServerconfig.toString();	
	}

    /**
     * Returns the quota state for this subscriber.
     * 
     * @param subscriberName the subscriber name
     * @param detail quota details flag - true = detailed format, false = short format (same as in formattedQuota)
     * @return the quota state
     * @throws SubscriberDoesNotExistException in case the subscriber does not exist
     * @throws IOException in case of I/O error
     */
    public String getFormattedQuotaState(String subscriberName, boolean detail)
        throws SubscriberDoesNotExistException, IOException {

    	QuotaState state = getQuotaState(subscriberName);
        if (state == null) {
            return null;
        }

        QuotaProfile quotaProfile =
            config.getQuotaProfileByPackage(state.getQuotaProfileID());
            boolean isMultipleSceSupport = config.isMultipleSceSupport();

        return state.toFormattedString(quotaProfile, detail, isMultipleSceSupport);
    }

   /**
     * Returns the quota state for this subscriber and the given SCE.
     * 
     * @param subscriberName the subscriber name
     * @param detail quota details flag - true = detailed format, false = short format (same as in formattedQuota)
     * @param sceName SCE name
     * @return the quota state
     * @throws SubscriberDoesNotExistException in case the subscriber does not exist
     * @throws IOException in case of I/O error
     */
    public String getFormattedQuotaState(String subscriberName, boolean detail, String sceName)
        throws SubscriberDoesNotExistException, IOException {

    	QuotaState state = getQuotaState(subscriberName, sceName);
        if (state == null) {
            return null;
        }

        QuotaProfile quotaProfile =
            config.getQuotaProfileByPackage(state.getQuotaProfileID());
            boolean isMultipleSceSupport = config.isMultipleSceSupport();

        return state.toFormattedString(quotaProfile, detail, isMultipleSceSupport);
    }

    /**
     * Adds, sets or replenishes the subscriber's quota.
     * 
     * @param subscriberName the subscriber name
     * @param bucketIds the bucket ids for which to change value(s). If the operationType flag is set to REPLENISH_OPERATION,
     * the bucketIds are overridden by profile bucket IDs.
     * @param bucketValues list of values to be added or set
     * @param operationType indicates the operation type - either add, replenish or set
     * @return a message describing the replenish operation results
     * @throws InterruptedException in case acquiring the subscriber level locking has failed
     * @throws IOException in case of I/O error
     */
    public String changeQuota(String subscriberName, int bucketIds[],
                              long bucketValues[], int operationType) throws Exception
	{
    	StringBuffer retString = new StringBuffer();
		// Subscriber names are lowercased before locking and lookup when case sensitivity is off,
		// so "Bob" and "bob" share one lock and one stored record. The flag is refreshed on every
		// applyConfiguration call.
		if(!subscriberNameCaseSensitivity && subscriberName!=null)
			subscriberName = subscriberName.toLowerCase();
		
		//aquire a lock on subscriber
		if (!QuotaManagerListener.locker.lock(subscriberName, 10000L))
			throw new InterruptedException("Cannot acquire subscriber level locking");

		
        // All steps below run while the subscriber lock is held. That keeps a concurrent change
        // for the same subscriber from interleaving between reading the quota state and writing it
        // back.
        DataRepository subscriberDb = DBFactory.getDataRepository();
    	
    	try{
    		
    		try {
    			SubscriberName.checkValidity(subscriberName);
    		} catch (SubscriberIllegalName e) {
                throw new RpcErrorException(100008L, "Illegal Subscriber name "
                    + subscriberName, null, null);
    		}

    		// Test to see if the subscriber exists
    		if (! subscriberDb.exists(subscriberName))
    			throw new RpcErrorException(100004L, "Subscriber "
    					+ subscriberName + " does not exist", null, null);
    	
    		QuotaState quotaState = getQuotaState(subscriberName);
    		
			if (quotaState == null)
                throw new RpcErrorException(900000L, NO_QUOTA_MSG + subscriberName, null, null);
    		
    		// Replenish ignores the caller's bucketIds. It rebuilds them as 1..N from the
    		// subscriber's quota profile, so a profile with 3 buckets gives {1,2,3}.
    		if(operationType == REPLENISH_OPERATION){
    			try{
					long currentTime = System.currentTimeMillis();
										
					QuotaProfile quotaProfile = config.getQuotaProfileByPackage(quotaState.getQuotaProfileID());
					
					// Bucket IDs are 1-based, while the array index is 0-based. That is why
					// bucketIdx + 1 is passed to the per-bucket getters below.
					bucketIds = new int[quotaProfile.getQuotaBuckets().length];
					
					for ( int i = 0 ; i < bucketIds.length ; i++ )
						bucketIds[i] = i+1;
					bucketValues = new long[bucketIds.length];
	    			
					int numOfBuckets = quotaProfile.getQuotaBuckets().length;
					int numOfSlice = quotaProfile.getNumberOfSlices();
					
					
					// Each bucket/slice cell is refilled to the profile's per-slice amount. Slice
					// start times are copied unchanged from the current state, so replenishing
					// does not shift the slice schedule.
					long[][] bucketIdQmBucketsSliceStarts = new long[numOfBuckets][numOfSlice];
					long[][] bucketIdQmRemainingQuotaBuckets = new long[numOfBuckets][numOfSlice];

					
					for(int bucketIdx=0 ; bucketIdx<numOfBuckets ; ++bucketIdx){  //iterates over the buckets
						
						// The sliceStarts array must have at least numOfSlice entries for the
						// current profile. If it is shorter, the resulting exception is reported
						// as a replenish failure.
						long[] sliceStarts = quotaState.getQmBucketsSliceStarts(bucketIdx + 1);
					
						for(int sliceIdx=0 ; sliceIdx<numOfSlice ; ++sliceIdx){  //replenish iterates over the slices
								
							bucketIdQmRemainingQuotaBuckets[bucketIdx][sliceIdx] = quotaProfile.getQuotaBucketPerSlice(bucketIdx + 1);
							bucketIdQmBucketsSliceStarts[bucketIdx][sliceIdx] = sliceStarts[sliceIdx];
								
						}
	
							
					}

					quotaState.setQmRemainingQuotaBuckets(bucketIdQmRemainingQuotaBuckets);
					quotaState.setQmBucketsSliceStarts(bucketIdQmBucketsSliceStarts);
					quotaState.setLastReplenishTime(currentTime);
					// The whole state is marked as overridden, and breach times are reset for
					// every bucket of the profile.
					quotaState.setOverrideOperation();
					quotaState.resetBreachTime(numOfBuckets);
					
		    		retString.append("Quota values were changed:"+LINE_SEPARATOR);
					for(int i=0; i<bucketIds.length; i++)
					{
						retString.append("Bucket "+bucketIds[i]+": "+quotaState.calculateRemainingQmQuota(i+1)+LINE_SEPARATOR);
					}
    			}catch(Exception ex){
    				throw new RpcErrorException(900004L, " Replenish Quota failed for "+subscriberName+" " , null, null);
    			}
    			
    		}else{


		    	// Add and set validate each bucket as they go. A bad entry late in the array
		    	// throws before anything is saved, but earlier buckets have already been changed
		    	// in the in-memory state. bucketValues must be at least as long as bucketIds.
		    	for (int i=0; i<bucketIds.length; i++)
		    	{
		    		if (! quotaState.isBucketIdInRange(bucketIds[i])) {
		                throw new RpcErrorException(900002L, "Bucket ID "
		                        + bucketIds[i] + " is out of range", null, null);
		    		}
		    		// Zero is accepted. For SET_OPERATION, a value of zero empties the bucket.
		    		if (bucketValues[i] < 0) {
		                throw new RpcErrorException(900003L, "Bucket value "
		                        + bucketValues[i] + " is not valid", null, null);
		    		}
		    		int numberOfSlices = quotaState.getNumOfQmBucketSlices(bucketIds[i]);
		    		
		    		
		    		// Any operationType other than ADD or SET falls through without effect. The
		    		// state is still written back, and an empty message is returned.
		    		if(operationType == ADD_OPERATION)
		    			quotaState.incrementQmRemainingQuotaBucketValue(bucketIds[i], numberOfSlices, bucketValues[i]);
		    		else if(operationType == SET_OPERATION)
		    			quotaState.setQmRemainingQuotaBucket(bucketIds[i], numberOfSlices, bucketValues[i]);
		    		
		    	}
    		}
			// The state is persisted before the SCE is queried. The query that follows then
			// reflects the new values.
			subscriberDb.setSubscriberQuota(subscriberName, quotaState);

			// The SCE is queried only when the subscriber was in breach. For a replenish,
			// bucketValues is a zero-filled array that matches the rebuilt bucketIds.
			if(quotaState.isBreached())
			{
				SCAS_BB_Quota quota = new SCAS_BB_Quota(ArrayUtilities.intArrayToStringArray(bucketIds), bucketValues);
				apiConnections.getQuotaStatus(subscriberName, quota, quotaState.getSceIP(), false);
			}
			return retString.toString();
					
    	}finally{
    		//release the lock
    		QuotaManagerListener.locker.unlock(subscriberName);
    	}

	}
    /**
     * Returns quota status of subscriber from one or multiple SCEs.
     * 
     * @param subscriberName the subscriber name
     * @param sceName SCE name for in case of multiple SCE support
     * @return a string describing the quota status
     * @throws Exception in case of error
     */
    public String getQuotaStatus(String subscriberName, String sceName) throws Exception
	{
    	// A value of -1 stays only when multiple-SCE support is off. In that case the subscriber's
    	// stored SCE IP is used instead.
    	long sceIp = -1;
    	boolean multipleSceSupport = config.isMultipleSceSupport();
    	
		if(multipleSceSupport){
			if(sceName == null || sceName.length() == 0)
				return "Enter SCE name";
			
			String[] sceIps = getSceIps(sceName);
			if(sceIps == null)
				return "SCE " + sceName + " is not configured";
			
			// Only the first configured IP of the SCE is used.
			sceIp = IPUtilities.parseDottedIpToLong(sceIps[0]);
		}
			
		QuotaState state = getQuotaState(subscriberName);
		if (state == null) {
			throw new IllegalArgumentException(NO_QUOTA_MSG + subscriberName);
		}
		// A zero-filled value array for buckets 1..N turns the request into a status query rather
		// than a change.
		String[] bucketIds = new String[state.getNumOfQmBuckets()];
		for (int i=0; i<bucketIds.length; i++)
		{
			bucketIds[i] = Integer.toString(i+1);
		}
		
		long[] bucketValues = new long[bucketIds.length];
		SCAS_BB_Quota quota = new SCAS_BB_Quota(bucketIds, bucketValues);
		
		if(multipleSceSupport)
			return apiConnections.getQuotaStatus(subscriberName, quota, new Long(sceIp).intValue() , true);
		else
			return apiConnections.getQuotaStatus(subscriberName, quota, state.getSceIP() , true);
	}

    
	public QuotaState getQuotaState(String subscriberName) throws SubscriberDoesNotExistException 
	{
		DataRepository subscriberDb = DBFactory.getDataRepository();
		
		if (! subscriberDb.exists(subscriberName))
			return null;
		
		// The single-SCE lookup always uses SCE IP 0. This is also used in multiple-SCE mode by
		// callers of the one-argument overload.
		return subscriberDb.getSubscriberQuota(subscriberName, DEFAULT_SCE_IP);
	}
    
	
	public QuotaState getQuotaState(String subscriberName, String sceName) throws SubscriberDoesNotExistException 
	{
		long sceIp = -1;
		
		boolean multipleSceSupport = config.isMultipleSceSupport();
		
		// If sceName is empty or null while multiple-SCE mode is on, sceIp stays -1 and the record
		// is looked up under -1.
		if(multipleSceSupport && sceName != null && sceName.length() != 0){
			String[] sceIps = getSceIps(sceName);
			if(sceIps == null)
				throw new IllegalArgumentException("SCE " + sceName + " is not configured");
			sceIp = IPUtilities.parseDottedIpToLong(sceIps[0]);
		}
		
		DataRepository subscriberDb = DBFactory.getDataRepository();
		
		if(!subscriberDb.exists(subscriberName))
			return null;
		
		if(multipleSceSupport)
			return subscriberDb.getSubscriberQuota(subscriberName,new Long(sceIp).intValue());
		else
			return subscriberDb.getSubscriberQuota(subscriberName,DEFAULT_SCE_IP);
		
	}

    /**
     * Returns the quota information for the subscriber as a table. The
     * header describes the table column contents. Each row in the returned
     * table contains the buckets quoat information.
     * <p>
     * Header values: Quota Profile ID, Quota Buckets, Last Replenish Time,
     * 	a value for each bucket (Bxx_qmRemainingQuota, Bxx_sliceStart 
     * 
     * @param subscriberName
     * @throws SubscriberDoesNotExistException 
     * @throws RpcErrorException 
     */
    public Object[] getQuotaInformation(String subscriberName) 
    		throws SubscriberDoesNotExistException, RpcErrorException
    {
    	
    	// The name is normalized, validated and checked for existence here. getQuotaState alone
    	// would return null for an unknown subscriber instead of raising an RPC error.
    	if(!subscriberNameCaseSensitivity && subscriberName!=null)
    		subscriberName = subscriberName.toLowerCase();
    	
    	try {
			SubscriberName.checkValidity(subscriberName);
		} catch (SubscriberIllegalName e) {
            throw new RpcErrorException(100008L, "Illegal Subscriber name "
                + subscriberName, null, null);
		}

		DataRepository subscriberDb = DBFactory.getDataRepository();
    	if (! subscriberDb.exists(subscriberName))
            throw new RpcErrorException(100004L, "Subscriber "
                + subscriberName + " does not exist", null, null);

    	QuotaState state = getQuotaState(subscriberName);
    	if (state == null) {
            throw new RpcErrorException(900000L, NO_QUOTA_MSG + subscriberName, null, null);
    	}
    	QuotaProfile quotaProfile = 
    			config.getQuotaProfileByPackage(state.getQuotaProfileID());
    	
    	boolean isMultipleSceSupport = config.isMultipleSceSupport();
     	return state.formattedQuota(quotaProfile, isMultipleSceSupport);
    }
    
    /**
     * Returns the quota profile ID assigned to the subscriber.
     * 
     * @param subscriberName
     * @throws SubscriberDoesNotExistException 
     * @throws RpcErrorException 
     */
    public int getSubscriberQuotaProfileId(String subscriberName) 
    		throws SubscriberDoesNotExistException, RpcErrorException
    {
    	// The initial value of 0 is never returned, because every path either assigns the value or
    	// throws.
    	int quotaProfileId = 0;
    	
    	if(!subscriberNameCaseSensitivity && subscriberName!=null)
    		subscriberName = subscriberName.toLowerCase();
    	
    	try {
			SubscriberName.checkValidity(subscriberName);
		} catch (SubscriberIllegalName e) {
            throw new RpcErrorException(100008L, "Illegal Subscriber name "
                + subscriberName, null, null);
		}

		DataRepository subscriberDb = DBFactory.getDataRepository();
    	if (! subscriberDb.exists(subscriberName))
            throw new RpcErrorException(100004L, "Subscriber "
                + subscriberName + " does not exist", null, null);

        QuotaState state = getQuotaState(subscriberName);
        if (state == null) {
            throw new RpcErrorException(900001L, subscriberName
                + " Not assigned to a profile", null, null);
        }
    	
        quotaProfileId = state.getQuotaProfileID();
    	return quotaProfileId;
    }
    
    
    
    public ArrayList getApisDescription() {
        ArrayList retVal = new ArrayList();
        String[] sceNames = config.getAllSceNames();
        // No configured SCEs gives an empty list, not null.
        if(sceNames==null) return retVal;
        for (int i=0; i<sceNames.length; i++) {
            retVal.addAll(getApisDescription(sceNames[i]));
        }
        
        return retVal;
    }
    
    public ArrayList getApisDescription(String sceName) {
        ArrayList retVal = new ArrayList();
        Vector ips = config.getSceIpsByName(sceName);
        if(ips==null) return retVal;
        int ipsSize = ips.size();
        for (int ipIndex=0; ipIndex<ipsSize; ipIndex++) {
            // getApisDescription requires apiConnections, which is created in postAllRegister.
            // Reading the sceApis attribute before then throws.
            retVal.add(sceName+' '+apiConnections.getAsStringArray((String)ips.get(ipIndex)));
        }
        
        return retVal;
    }
    
    public String[] getSceIps(String sceName) {
        Vector ips = config.getSceIpsByName(sceName);
        
        // An unknown SCE name gives null, so callers must check for it.
        if(ips==null){
            return null;
        }
        
        return (String[])ips.toArray(new String[ips.size()]);
    }
    
    public String[] getQuotaProfilesAsString() { 
        return config.getQuotaProfilesAsString(null);
    }
    
    public String[] getQuotaProfilesAsString(int packageID) { 
        return config.getQuotaProfilesAsString(new Integer(packageID)); 
    }
 
    public int[] getPackagesRelatedToQuotaProfile(String quotaProfile) { 
    	return config.getPackagesRelatedToQuotaProfile(quotaProfile); 
	}
    
    //gets penalty per profile
	public String[] getSubscribersInPenalty(int packageId, long currentDate, int numOfSubs, String lastBulkEnd)
	{
		return config.getSubscribersInPenalty(packageId, currentDate, numOfSubs, lastBulkEnd);
	}
	
	//gets all penalty subs
	public Object[] getPenaltySubscriberNames(String lastBulkEnd, int numOfSubs)
	{
		String[] quotaProfileList = getQuotaProfileNames();
		
		long currentDate = System.currentTimeMillis();

		//do not execute huge searches
		numOfSubs = Math.min(numOfSubs, MAX_SEARCH_NUM);
		
		ArrayList totSubs = new ArrayList();
		
		//loop over all quota
		for(int i=0; i<quotaProfileList.length; i++)
		{
			int[] packageList = getPackagesRelatedToQuotaProfile(quotaProfileList[i]);
		
			//loop over all packages
			for(int r=0; r<packageList.length; r++)
			{
				String[] subsNames = getSubscribersInPenalty(packageList[r], currentDate, numOfSubs, lastBulkEnd);
				
				//check errors
				if (subsNames != null) {
					//the maximal number of subs was found in a single search
					if(subsNames.length >= MAX_SEARCH_NUM)
						return subsNames;
					
					//there are subs and they do not exceed the searched number
					if(subsNames.length > 0)
					{
						totSubs.addAll(Arrays.asList(subsNames)); 
						numOfSubs -= subsNames.length;
					
						//good - enough subs found
						if(totSubs.size() >= MAX_SEARCH_NUM || numOfSubs <= 0)
							break;
					}
				}
			}
		}
		
		Object[] totSubsPenalty = new String[totSubs.size()];
		totSubsPenalty = totSubs.toArray(new String[totSubs.size()]);
		
		// Results merged from several packages are sorted by name. This keeps the order stable
		// across bulk calls that page with lastBulkEnd.
		Arrays.sort(totSubsPenalty);
		
		return totSubsPenalty;
	}
	
	//gets breach per per profile
	public String[] getSubscribersInBreachPerProfile(int packageId, int numOfSubs, String lastBulkEnd)
	{
		return config.getSubscribersInBreachPerProfile(packageId, numOfSubs, lastBulkEnd);
	}
	
	//gets all breach subs
	public String[] getSubscribersInBreach(int numOfSubs, String lastBulkEnd)
	{
		return config.getSubscribersInBreach(numOfSubs, lastBulkEnd);
	}
    
    public String[] getQuotaProfileNames() { 
    	return  config.getQuotaProfileNames(); 
    }
    
    /**
     * Stop the MBean.
     * <p>
     * Writes the configuration back to the database, disconnects
     * all the APIs and stops the quota RDR server.
     */
	public void stopMBean() 
	{
		// The configuration is written back before the APIs disconnect and the RDR server stops.
		// Values changed at runtime are kept even if the later steps fail.
		if (config != null) {
			config.writeConfigurationToDb();
		}
		if(apiConnections != null)
			apiConnections.disconnectAll();
		
		if (rdrListener != null) {
			rdrListener.stopServer();
		}
		super.stopMBean();
	}
    	
	
	/**
	 * Enable a log service for the subscriber
	 * 
	 * @param subscriberName
	 */
	public void enableSubscriberLogging(String subscriberName) {
		// The map is used as a set. Only the presence of the key matters, and the value is always
		// null.
		subscriberLogging.put(subscriberName, null);
	}

	/**
	 * Disable log service for this subscriber
	 * @param subscriberName
	 */
	public void disableSubscriberLogging(String subscriberName) {
		subscriberLogging.remove(subscriberName);
	}
	
	/**
	 * May be used by child classes to see if subscriber logging is enabled.
	 * 
	 * @param subscriberName the name of the subscriber
	 * @return true if logging is enabled, false otherwise 
	 */
	public boolean isSubscriberLogging(String subscriberName) {
		return subscriberLogging.containsKey(subscriberName);
	}
	
    ///////////////////////////////////////////////////////////////////////////
    // Operational State Agent and methods
    ///////////////////////////////////////////////////////////////////////////
    
    public OperationalStateAgent[] getOperationalStateAgents()
    {
        return new OperationalStateAgent[] { quotaManagerOperationalStateAgent };
    }
    
    /**
     * The QuotaManagerOperationalStateAgent class switches the quota manager
     * between the active and the standby operational states.
     */
    public class QuotaManagerOperationalStateAgent implements OperationalStateAgent
    {
        public String getCurrentError()
        {
            return "";
        }
        
        public String getDescription()
        {
            return "Enables or Disables the Quota Manager";
        }
        
        public String getName()
        {
            return "Quota Manager Agent";
        }
        
        public int makeActive()
        {
            logcat.info("QM state is changed to Active");
          
            // Activation connects the SCE APIs before starting the server, and the state is marked
            // active only after both steps. apiConnections must already exist, so this must not
            // run before postAllRegister.
            apiConnections.connectAll();

            config.startServer();
            
            isActive = true;
					
			return 0;
        }
        
        public int makeStandby()
        {
        	logcat.info("QM state is changed to Standby");
            // Standby reverses activation. The server-active flag is cleared only when a listener
            // was registered.
            apiConnections.disconnectAll();
            if(rdrListener != null) {
                rdrListener.stopServer();
                setQuotaRdrServerActive(false);
            }

            isActive = false;

            return 0;
        }
        
        public int monitor()
        {
            // not used in quota manager
            return 0;
        }
    }
    
    public final boolean IsOperationalStateActive()
    {
        return isActive;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Configuration Participant methods
    ///////////////////////////////////////////////////////////////////////////
    
    public void getConfiguration(CompleteConfiguration cfg)
    {
		config.getConfiguration(cfg);
    }
    
    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {
    	return config.validateConfiguration(cfg); // no state needed to validate in qm
    }
    
    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
    {
    	//cache the name case sensitivity property
    	subscriberNameCaseSensitivity =
    		SmmConfig.getSubscriberNameCaseSensitivity(cfg);
		config.applyConfiguration(cfg, isBoot); // no state needed to apply changes in config
    }
    
    public void getConfigurationKeys(CompleteConfiguration cfg)
    {
        config.getConfigurationKeys(cfg);
        
    }
    
    /**
     * 
     * This function returns the Calendar object which 
     * represents the current system time
     * 
     */
    public Calendar getCalendar(){
    	return Calendar.getInstance();
    }
    
    
    
    /**
     * Keys are SCE IP strings. Registering again for the same IP replaces the earlier processor.
     */
    public void setQuotaRdrProcessorMap(String _sceip, QuotaRdrProcessor rdrProcessor){
    	this.quotaRdrProcessorMap.put(_sceip, rdrProcessor);
    }
    
    public int getQuotaRdrProcessorQueueSize(String _sceip){
    	QuotaRdrProcessor quotaRdrProcessor = this.quotaRdrProcessorMap.get(_sceip);
    	// A result of -1 means no processor is registered for that SCE IP. It is never an actual
    	// queue size.
    	return quotaRdrProcessor != null?quotaRdrProcessor.getQueueSize():-1;
    }
    
    public void removeQuotaRdrProcessorMap(String _sceip){
    	this.quotaRdrProcessorMap.remove(_sceip);
    }
    
}
