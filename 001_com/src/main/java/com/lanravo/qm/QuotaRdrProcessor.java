package com.lanravo.qm;

import com.cisco.scasbb.agents.mbean.sce.QuotaRdrConstants;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.common.Quota;
import com.lanravo.common.SCAS_BB_Combo_Quota;
import com.lanravo.common.SCAS_BB_Quota;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

/**
 * handle single SCE quota RDR subscriptions.
 * Process the Quota RDR's from the internal queue. 
 */
public class QuotaRdrProcessor implements Runnable {

	/**
	 * Internal Queue to keep Latest Quota RDR's that is comming from SCE.
	 */
	ArrayBlockingQueue<EncodedRDR> _rdrQueue;
	
	/** The _sceConnection. */
	private SCESubscriberApi _qmPRPCapi;

	/**
	 * The _quotaListener.
	 */
	private QuotaListenerEx _quotaListener;

	/** The sce ip. */
	private String _sceIP;

	/** The quota manager MBean. */
	private QuotaManagerMBean _qmMbean;

	/** The _qm config. */
	private QuotaManagerConfiguration _qmConfig;

	/** flag dictating whether to stop processing or not. */
	private volatile boolean _stopProcessing;
	
	/**Internal queue size for the incoming Quota RDR's from SCE.*/
	private int _rdrInternalQueueSize = 100000;
	
	/** queue utilisation percentage at which the queue threshold is exceeded. */
	private int _queueThreshold = 90;

	/** Boolean for locking against same subscriber. */
	private boolean _subscriberLock = false;
	
	/**
	 * This is the timeout used when locking against same subscriber .
	 */
	private int _subscriberLockTimeout = 10;
	
	/** object for processing quota RDR statistics. */
	private QuotaRdrStats _rdrStats;

	private static final int SECOND_TO_MSEC = 1000;
	/**
	 * The locker object.
	 */
	public static LockedObjects locker = new LockedObjects();

	/** error message txt expected when lock is not acquired . */
	private static final String SUB_LOCK_ERROR_MSG = "Could not acquire subscriber level locking for subscriber ";
	
	/** quota breach rdr */
	final static int QUOTA_RDR_BREACH = 114;

	/** quota status rdr */
	final static int QUOTA_RDR_STATUS = 113;

	/** quota below threshold rdr */
	final static int QUOTA_RDR_THRESHOLD = 115;

	/** quota state restore rdr */
	final static int QUOTA_RDR_RESTORE = 112;
	
	/** Rdr type names, handlled by QuotaRdrProcessor */
	private final static String[] RDR_TYPE_NAMES = { "quota-state-restore", "quota-status",
			"quota-below-threshold", "quota-depleted" };

	private static final String FIELD_SEPARATOR = ",";

	/** mask for getting short rdr 'tag' identifers from long 'tag' values */
	final static long QUOTA_RDR_MASK = 0xFFL;
	
	/** 
	 * Implicit assumption = buckets numbered 1 ... MAX_BUCKET_NUMBER ; 0 means no bucket.
	 * Quota RDR:s use value 65535 to indicate an illegal bucket identifier.
	 */
	private static final int ILLEGAL_BUCKET_IF_VALUE = 65535;
	
	/** Logger */
	private static Logger _logcat = Logger.getLogger(QuotaRdrProcessor.class);

	/**
	 * creates a single quota rdr processor and registers it with the quota manager MBean.
	 * 
	 * @param sceIP
	 *            SCE IP address.
	 * @param qmConnectionAndListener
	 *            SCE subscriber API connection and the listener that will receive indications from SCE.
	 * @param qmConfig
	 *            quota manager configuration
	 * @param qmMbean
	 *            quota manager MBean
	 * @param stats
	 *            quota RDR statistics
	 * @param rdrQueue
	 *            queue of received quota RDR's
	 */
	QuotaRdrProcessor(String sceIP, Object[] qmConnectionAndListener, QuotaManagerConfiguration qmConfig,QuotaManagerMBean qmMbean,
			QuotaRdrStats stats,ArrayBlockingQueue <EncodedRDR> rdrQueue) {
		_sceIP = sceIP;
		if(qmConnectionAndListener!=null){
		_qmPRPCapi = (SCESubscriberApi) qmConnectionAndListener[0];
		_quotaListener = (QuotaListenerEx) qmConnectionAndListener[1];
		}
		_qmMbean = qmMbean;
		_qmConfig = qmConfig;
		_rdrInternalQueueSize =_qmConfig.getquotaRDRServerQueueSize();
		_queueThreshold = _qmConfig.getquotaRDRServerQueueThreshold();
		_rdrStats = stats;
		_rdrQueue = rdrQueue;
		_subscriberLock = _qmConfig.getQuotaRdrServerSubscriberLock();
		_subscriberLockTimeout = _qmConfig.getQuotaRdrServerSubscriberLockTimeout();
		 // Registration happens last, after all configuration is read, so the MBean never sees a
		 // processor with unset queue limits. The connection array must hold the API at index 0
		 // and the listener at index 1.
		 _qmMbean.setQuotaRdrProcessorMap(_sceIP,this);
		
	}// ctr
		
	/**
	 * Main processing loop for Quota RDR's	
	 */
	public void run() {
		EncodedRDR rdr;
		while (!_stopProcessing)
		{
			try {
				// RDRs are taken only while this node is active and connected. take() blocks until
				// an RDR arrives, so the loop waits on an empty queue instead of spinning.
				if(_qmPRPCapi.isRedundancyStatusActive() && _qmPRPCapi.isConnected()){
					rdr = _rdrQueue.take();
					if(rdr != null){
						handleRdr(rdr);
					}
					else {
						_rdrStats.incFailed();
					}
				}//if Redundancy Active
				else {
					_logcat.info("not processing quota indication because redundancy mode is not Active or no PRPC connection to SCE");
					_rdrStats.incInvalid();
				}
			}catch (InterruptedException ex) {
				if (_logcat.isDebugEnabled())
					_logcat.debug("Quota Processor thread is interrupted");
			}catch (Exception ex1) {
				if (_logcat.isDebugEnabled())
					_logcat.debug("Not processing the Quota RDR to create quota messages since exception is occured..");
				_rdrStats.incFailed();
			}
			
		}//while loop
		_logcat.info(" SCE :: "+_sceIP+" quota RDR processing is stopped.");	
	}

	/**
	 * Method to determine whether internal queue size is exceeded or not
	 *
	 * @return 	true, 	queue threshold exceeded
	 * 			false,	queue threshold not exceeded
	 */
	public boolean isQueueThresholdExceeded(){
		if(_logcat.isDebugEnabled())
			_logcat.debug("Quota RDR's in Buffer: "+_rdrQueue.size());
		
		// Utilisation is a percentage of the configured capacity, compared inclusively: with a
		// size of 100000 and a threshold of 90, 90000 queued RDRs already count as exceeded.
		double utilisation = ((double)_rdrQueue.size() / _rdrInternalQueueSize) * 100;
		return (utilisation >= _queueThreshold);
	}
	
	/**
	 * stops the processor and unregisters it from the quota manager MBean.
	 */
	public void stopProcessing() {
		// The flag is volatile so the running thread sees it. A thread blocked in take() still
		// waits for one more RDR, or for an interrupt, before it exits.
		_stopProcessing = true;
		 _qmMbean.removeQuotaRdrProcessorMap(_sceIP);
		
	}

	/**
	 * returns Rdr queue size.
	 */
	public int getQueueSize() {
		return _rdrQueue.size();
	}
	
	/**
	 * from the RDR takes the subscriber id, depending on the RDR type gets the packageId etc fields from RDR and calls
	 * the appropriate subscription listener list.
	 * 
	 * @param rdr
	 *            recieved RDR.
	 */
	private void handleRdr(EncodedRDR rdr) {
		String subscriber;
		Object[] report = rdr.getFieldArray();

		// Only model type 2 is processed. Any other model type is counted as invalid and never
		// locks a subscriber.
		if (!isQuotaModelType(report)) {
			_logcat.warn("Dropping non QM Model type RDR");
			_rdrStats.incInvalid();
			return;
		}

		// The subscriber is read before the lock, because the lock is keyed on the subscriber id.
		// Two RDRs for one subscriber are then handled one at a time across all processors sharing
		// the static locker.
		subscriber = getSubscriberId(report);

		try {
			// The lock timeout is configured in seconds and converted to milliseconds: a setting
			// of 10 waits up to 10000 ms. A failed lock counts the RDR as failed and returns
			// before any listener is called.
			if (_subscriberLock && !locker.lock(subscriber, _subscriberLockTimeout * SECOND_TO_MSEC)) {
				_logcat.warn(SUB_LOCK_ERROR_MSG+subscriber);
				_rdrStats.incFailed();
				return;
			}
		
			Quota quota;
			// Only the low byte of the tag selects the RDR type, so a tag whose low byte is 0x72
			// (114) is handled as a breach whatever its higher bits hold.
			int quotaRdrType = (int) (QUOTA_RDR_MASK & rdr.getTag());
			switch (quotaRdrType) {
			case QUOTA_RDR_RESTORE:
				quota = createRestoreQuota(subscriber, report);
				quotaStateRestoreIndication(subscriber, quota);
				_rdrStats.incProcessed();
				break;
	
			case QUOTA_RDR_STATUS:				
				quota = createStatusQuota(subscriber, report);
				quotaStatusIndication(subscriber, quota);
				_rdrStats.incProcessed();
				break;
	
			case QUOTA_RDR_BREACH:
				quota = createBreachQuota(subscriber, report);
				quotaDepletedIndication(subscriber, quota);
				_rdrStats.incProcessed();
				break;
	
			case QUOTA_RDR_THRESHOLD:
				quota = createThresholdQuota(subscriber, report);
				quotaBelowThresholdIndication(subscriber, quota);
				_rdrStats.incProcessed();
				break;
	
			default:
				if (_logcat.isDebugEnabled())
					_logcat.warn("Quota RDR Tag not supported " + rdr.getTag());
				_rdrStats.incInvalid();
			}// switch
		
		} catch (Exception ex1) { 
			_logcat.error(Exceptions.getRoot(ex1),Exceptions.getRoot(ex1));
			_logcat.error("Failed to process quota RDR... ");
			_rdrStats.incFailed();
		}finally {
			// This releases the lock on every exit path, including exceptions from the listeners.
			// It is also reached when the lock attempt timed out, and whenever locking is enabled.
			if(_subscriberLock)
				locker.unlock(subscriber);
		}
		
	}// handleRdr

	
	/**
	 * log incoming quota RDR to quota manager user log with INFO severity.
	 * @param subscriber 
	 * @param bucketStringId
	 * @param balance
	 * @param packageId
	 * @param reason
	 * @param timestamp
	 * @param quotaUpdateBit
	 * @param rdrType index into RDR_TYPE_NAMES; 0 (state restore) carries no bucket data
	 */
	private void reportQuotaRdrToUserLog(String subscriber, String[] bucketStringId, long[] balance, int packageId, int reason, long timestamp, int quotaUpdateBit, int rdrType) 
	{
		StringBuilder USER_LOG_SUBSCRIBER = new StringBuilder("");
		String SPACE = FIELD_SEPARATOR+" ";

		try {
			USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaRdrServer.gotRdr", new String[] { RDR_TYPE_NAMES[rdrType], subscriber}));

			// Index 0 (state restore) passes null bucket arrays, so the bucket dumps are skipped
			// for it. Every other type must pass non-null arrays.
			if (rdrType != 0) {
				USER_LOG_SUBSCRIBER.append(SPACE);

				USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaRdrServer.bucketIdsDump",new String[] { ArrayUtilities.stringArrayToString(bucketStringId, FIELD_SEPARATOR)}));
				USER_LOG_SUBSCRIBER.append(SPACE);

				USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaRdrServer.bucketValuesDump", new String[] { ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(balance), FIELD_SEPARATOR)}));
			}

			USER_LOG_SUBSCRIBER.append(SPACE);

			USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaRdrServer.paramsDump",
					new String[] { Integer.toString(packageId), Integer.toString(reason), new Date(timestamp)+"", Integer.toString(quotaUpdateBit)}));

			UserLog.info(UserLogMessages.getCategory(), USER_LOG_SUBSCRIBER.toString());

		} catch (Exception ex) {
			// A failure while building the entry still logs whatever text was built so far,
			// together with the exception message.
			UserLog.error(UserLogMessages.getCategory(), USER_LOG_SUBSCRIBER + " " + ex.getMessage());
		}
	}

	/**
	 * Create Quota indication containing current status of all the buckets which were present in the RDR.
	 * @param subscriber 
	 * 
	 * @param report
	 *            array containing received RDR.
	 * @return the quota.
	 */
	private Quota createStatusQuota(String subscriber, Object[] report)
	{
		long[] balances = new long[QuotaRdrConstants.BUCKET_IDS.length];
		//logical buckets identifers, values range from 0...balances.length,0 means no bucket, not loadble
		String[] usedBucketIds = new String[QuotaRdrConstants.BUCKET_IDS.length];

		int numOfReportedBuckets = 0;
		
		//go through all possible physical indexes that hold logical bucket identifers for balance data
		int balanceLength = balances.length; 
		int[] lclStatusBckBalancePos = QuotaRdrConstants.STATUS_BUCKET_BALANCE_POSITIONS;
		boolean isDebugEnabled = _logcat.isDebugEnabled();
		 
		for (int i = 0; i < balanceLength; i++)
		{
			int position = lclStatusBckBalancePos[i];
			int bucketId = getBucketId(report, position);
			// The value 65535 ends the scan. Buckets after it are not read even if their positions
			// exist.
			if (bucketId == ILLEGAL_BUCKET_IF_VALUE) // no more buckets reported as active in the RDR
				break; 
			if (bucketId > balanceLength)
				_logcat.error("Calculation error, bucketId>=balances.length, bucketId="+bucketId);

			// Bucket 0 is skipped without using an output slot, so reported buckets are packed
			// from index 0. For example, the ids 3, 0 and 5 give balances at slots 0 and 1 with
			// ids "3" and "5".
			if(bucketId != 0) // "none bucket", do not include in results!
			{
				balances[numOfReportedBuckets] = getBucketBalanceAsLong(report, position);
				usedBucketIds[numOfReportedBuckets] = String.valueOf(bucketId);
				numOfReportedBuckets++;
				
				if(isDebugEnabled)
					_logcat.debug("balances[" + (numOfReportedBuckets - 1) + "] = " + balances[numOfReportedBuckets - 1]);
			}

		} //for

		// The results are trimmed to the reported count, so listeners get arrays with no trailing
		// empty slots. If the first id is illegal, they get empty arrays.
		long[] shortedBalances = new long[numOfReportedBuckets];
		String[] shortedIds = new String[numOfReportedBuckets];
		System.arraycopy(usedBucketIds, 0, shortedIds, 0, numOfReportedBuckets);
		System.arraycopy(balances, 0, shortedBalances, 0, numOfReportedBuckets);
		
		int packageId  = getPackageId(report);
		long timestamp = getTimestamp(report, 5); 
		int reason = getReason(report,1);
		int quotaUpdateBit = getQuotaUpdateBit(report, 4);
		String comboPackages =  retrieveComboPackages(report,70);
		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled())
		{
			if(SmmConfig.isAddonPackageEnabled()){
				// With add-on packages, the user log shows the first comma-separated entry of the
				// combo field in place of the legacy package id. For example, "7,12" logs package
				// 7.
				int addon = Integer.parseInt(comboPackages.split(FIELD_SEPARATOR)[0]);
				reportQuotaRdrToUserLog(subscriber, shortedIds, shortedBalances, addon,  reason, timestamp, quotaUpdateBit, 1);
			}
			else
				reportQuotaRdrToUserLog(subscriber, shortedIds, shortedBalances, packageId, reason, timestamp, quotaUpdateBit, 1);			
		}
		// Only the combo variant carries the raw combo string. The returned type follows the
		// add-on setting at the time of the call.
		if(SmmConfig.isAddonPackageEnabled())
			return new SCAS_BB_Combo_Quota(shortedIds, shortedBalances, packageId, reason, timestamp, quotaUpdateBit,comboPackages);
		else
			return new SCAS_BB_Quota(shortedIds, shortedBalances, packageId, reason, timestamp, quotaUpdateBit);
	}

	/**
	 * Create a Quota breach report,  indicating which bucket has become depleted.
	 * 
	 * @param subscriber 
	 * @param report
	 *            array containing received RDR.
	 * @return the quota.
	 */
	private Quota createBreachQuota(String subscriber, Object[] report) 
	{
		long[] balance = new long[1];
		// Breach and threshold RDRs carry exactly one bucket: its id at field 6 and its balance at
		// field 9. The reason is fixed at -1 because these RDRs are not read for one.
		balance[0] = getBucketBalanceAsLong(report, 9);
		String[] bucketStringId = new String[1];
		bucketStringId[0] = getBucketStringId(report, 6);
		String comboPackages = retrieveComboPackages(report,13);
		int packageId =  getPackageId(report);
		long timestamp = getTimestamp(report, 5); 
		int quotaUpdateBit = getQuotaUpdateBit(report, 4);
		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled())
		{
			if(SmmConfig.isAddonPackageEnabled())
			{
			int addon = Integer.parseInt(comboPackages.split(FIELD_SEPARATOR)[0]);
			reportQuotaRdrToUserLog(subscriber, bucketStringId, balance, addon, -1, timestamp, quotaUpdateBit, 3);
			}
			else
				reportQuotaRdrToUserLog(subscriber, bucketStringId, balance, packageId, -1, timestamp, quotaUpdateBit, 3);
		}
		if(SmmConfig.isAddonPackageEnabled())
			return new SCAS_BB_Combo_Quota(bucketStringId, balance, packageId, -1,timestamp, quotaUpdateBit,comboPackages);
		else
			return new SCAS_BB_Quota(bucketStringId, balance, packageId, -1,timestamp, quotaUpdateBit);
	}

	/**
	 * Create a Quota threshold report, indicating which bucket has become below threshold.
	 * @param subscriber 
	 * 
	 * @param report
	 *            array containing received RDR.
	 * @return the quota.
	 */
	private Quota createThresholdQuota(String subscriber, Object[] report) 
	{
		long[] balance = new long[1];

		balance[0] = getBucketBalanceAsLong(report, 9);
		String[] bucketStringId = new String[1];
		bucketStringId[0] = getBucketStringId(report, 6);
		// The combo field sits at 14 here, while breach RDRs have it at 13 and status and restore
		// RDRs at 70.
		String comboPackages =  retrieveComboPackages(report,14);
		int packageId =  getPackageId(report);
		long timestamp = getTimestamp(report, 5); 
		int quotaUpdateBit = getQuotaUpdateBit(report, 4);
		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled())
		{
			if(SmmConfig.isAddonPackageEnabled())
			{
			 int addon = Integer.parseInt(comboPackages.split(FIELD_SEPARATOR)[0]);
			reportQuotaRdrToUserLog(subscriber, bucketStringId, balance, addon, -1, timestamp, quotaUpdateBit, 2);
			}
			else
				reportQuotaRdrToUserLog(subscriber, bucketStringId, balance, packageId, -1, timestamp, quotaUpdateBit, 2);
		}		
		if(SmmConfig.isAddonPackageEnabled())
			return new SCAS_BB_Combo_Quota(bucketStringId, balance, packageId, -1,timestamp, quotaUpdateBit,comboPackages);
		else
			return new SCAS_BB_Quota(bucketStringId, balance, packageId, -1,timestamp, quotaUpdateBit);
	}

	/**
	 * Create a Quota state restore report.
	 * @param subscriber 
	 * 
	 * @param report
	 *            array containing received RDR.
	 * @return the quota.
	 */
	private Quota createRestoreQuota(String subscriber, Object[] report) 
	{
		// A restore RDR carries no bucket data, so empty arrays are passed rather than null. The
		// update bit is not read, and the log uses 0 for it.
		long[] balance = new long[0];
		String[] bucketStringId = new String[0];
		String comboPackages =  retrieveComboPackages(report,70);
		int packageId =  getPackageId(report);
		long timestamp = getTimestamp(report, 5); 
		int reason = getReason(report,1);
		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled())
		{
			if(SmmConfig.isAddonPackageEnabled())
			{
			int addon = Integer.parseInt(comboPackages.split(FIELD_SEPARATOR)[0]);
			reportQuotaRdrToUserLog(subscriber, null, null, addon, reason, timestamp, 0, 0);
			}
			else
				reportQuotaRdrToUserLog(subscriber, null, null, packageId, reason, timestamp, 0, 0);
		}
		if(SmmConfig.isAddonPackageEnabled())
			return new SCAS_BB_Combo_Quota(bucketStringId, balance, packageId, reason, timestamp,comboPackages);
		else
			return new SCAS_BB_Quota(bucketStringId, balance, packageId, reason, timestamp);
	}

	/**
	 *   get combo package from rdr
	 *   
	 * 
	 * @param report the report
	 * @param position index for the combo package field in the RDR.
	 * @return the combo packages, or null when add-on packages are disabled
	 */
	private String retrieveComboPackages(Object[] report, int position)
	{
		String addOnPackage = null;
		if(_logcat.isDebugEnabled()){
		_logcat.debug("Legacy package field : "+getPackageId(report));
		_logcat.debug("New package field: "+ report[position]);
		}
		if(SmmConfig.isAddonPackageEnabled())
		addOnPackage =  (String) report[position];
		return addOnPackage;
	}

	/**
	 *   get quota update bit from the quota rdr
	 *   
	 * 
	 * @param report the report
	 * @return the quota update bit
	 */
	private int getQuotaUpdateBit(Object[] report, int position)
	{
		long value = (Long)report[position];
		long constant = (long)2048;
		// Bit 11 (mask 2048) holds the flag. For example, the value 2050 yields 1 and the value 2
		// yields 0.
		if((value & constant) == constant)
			return 1;
		else return 0;
	}
	
	/**
	 * get bucket string id from the report.
	 * @param report
	 *            RDR received
	 * @param position index for bucket string identifier in the RDR.
	 * @return the bucket string identifier
	 */
	private String getBucketStringId(Object[] report, int position) {
		// RDR bucket ids are 1-based, while BUCKET_IDS is 0-based, so id 1 maps to BUCKET_IDS[0].
		return QuotaRdrConstants.BUCKET_IDS[((Integer) report[position]).intValue() - 1];
	}

	/**
	 * Gets bucket integer identifier from the report.
	 * 
	 * @param report
	 *            RDR received
	 * @param position index for bucket balance in the RDR; the identifier is three fields before it.
	 * @return the bucket integer identifier
	 */
	private int getBucketId(Object[] report, int position) {
		// Each bucket's integer id sits three fields before its balance. For a balance at position
		// 9, the id is read from position 6.
		return (Integer) report[position-3];
	}

	/**
	 * gets bucket balance from the report.
	 * @param report
	 *            RDR received
	 * @param position index for bucket balance in the RDR.
	 * @return the bucket balance
	 */
	
	private long getBucketBalanceAsLong(Object[] report, int position) {
		return (int) ((Long) report[position]).longValue();
	}

	/**
	 * gets the timestamp from the report.
	 * 
	 * @param report
	 *            RDR received
	 * @param position index for timestamp in the RDR.
	 * @return the timestamp
	 */
	private long getTimestamp(Object[] report, int position) 
	{
		return ((Long)report[position]).longValue();
	}

	/**
	 * gets the reason from the report.
	 * 
	 * @param report
	 *            RDR received
	 * @param position index for reason in the RDR.
	 * @return the reason
	 */
	private int getReason(Object[] report, int position) {
		return ((Integer) report[position]).intValue();
	}

	/** 
	 * check if RDR model type is 'quota monitor' (model type = 2)
	 * @param report the report to check
	 * @return true if model type is 'quota monitor'*/
	private boolean isQuotaModelType(Object[] report) {

		// Field 0 must be an Integer. Any other type throws here, before the subscriber lock is
		// taken, and run() counts the RDR as failed.
		Integer modelValue = (Integer) report[0];
		return (modelValue.intValue() == 2);
	}

	/**
	 * gets the subscriber id from the report.
	 * 
	 * @param report
	 *            RDR received
	 * @return the subscriber identifier
	 */
	private String getSubscriberId(Object[] report) {
		return (String)report[2];
	}

	/**
	 * gets the package id from the report.
	 * @param report
	 *            RDR received
	 * @return the package identifier
	 */
	private int getPackageId(Object[] report) {
		return ((Integer) report[3]);
	}

	/**
	 * Call the appropriate method of the registered client listener.
	 * 
	 * @param subscriberID
	 *            subscriber id.
	 * @param quota
	 *            quota information.
	 */
	private void quotaStateRestoreIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaStateRestoreIndication(subscriberID, quota);
	}

	/**
	 * Call the appropriate method of the registered client listener.
	 * 
	 * @param subscriberID
	 *            subscriber id.
	 * @param quota
	 *            quota information.
	 */
	private void quotaStatusIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaStatusIndication(subscriberID, quota);
	}

	/**
	 * Call the appropriate method of the registered client listener.
	 * 
	 * @param subscriberID
	 *            subscriber id.
	 * @param quota
	 *            quota information.
	 */
	private void quotaBelowThresholdIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaBelowThresholdIndication(subscriberID, quota);
	}

	/**
	 * Call the appropriate method of the registered client listener.
	 * 
	 * @param subscriberID
	 *            subscriber id.
	 * @param quota
	 *            quota information.
	 */
	private void quotaDepletedIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaDepletedIndication(subscriberID, quota);
	}


}
