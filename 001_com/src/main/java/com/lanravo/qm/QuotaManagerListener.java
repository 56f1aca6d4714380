/*
 * Tracks per-subscriber quota for one SCE, identified by the IP given to the constructor, and
 * keeps the SCE's bucket values in line with quota held in a stored QuotaState. The four quota
 * indications and the login-with-quota call all go through handleQuotaIndication. That method
 * locks the subscriber and turns the report into an SCAS_BB_Quota. It then resolves a QuotaProfile
 * and loads or creates the QuotaState for the subscriber and this SCE. Next it aligns slices and
 * aggregation periods, charges the used quota and may switch to a penalty or post-penalty profile.
 * Finally it mirrors the reported SCE values, sends a quota update and saves the state. Updates go
 * out asynchronously with this object as the result handler, and handleOperationResult later
 * retries a failed update or rolls it back. Both paths share the static per-subscriber locker, the
 * subInfo map of first-failure times and the thread-local map of per-bucket usage.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.LogonOperationWithQuota;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.DomainManagerMBean;
import com.lorsaza.management.umserver.networkmodel.NetworkModelMBean;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationException;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SCAS_BB_Combo_Quota;
import com.lanravo.common.SCAS_BB_Quota;
import com.lanravo.common.SCAS_BB_QuotaOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * One instance serves one SCE, so one QuotaManager may create several instances. The static locker
 * makes all of them serialize on the same subscriber ID. The domain, warning-timestamp and
 * usedQuota fields are per instance and carry over between notifications for different
 * subscribers.
 */
public class QuotaManagerListener implements QuotaListenerEx, OperationResultHandler {

	/**
	 * Used only by provideQuotaToSce to send quotaUpdate, with this listener as the
	 * OperationResultHandler that receives the outcome.
	 */
	private SCESubscriberApi api;
	/**
	 * Supplies the per-subscriber logging flag and the SmmApi used to read and write the
	 * subscriber's packageId property.
	 */
	private QuotaManagerMBean qmMbean;
	private DomainManagerMBean dmMbean;
	private NetworkModelMBean nmMbean;
	/**
	 * Store of QuotaState records, looked up by subscriber ID plus an int SCE IP; the int 0 reads
	 * the shared record used in multi-SCE mode.
	 */
	private DataRepository subscriberDb;
	/**
	 * Dotted IP of this listener's SCE, parsed to a long. It is stamped into each QuotaState this
	 * listener creates or adopts, and compared with the stored value to detect that a subscriber
	 * moved between SCEs.
	 */
	private long sceIP;
	/**
	 * Domain found by the most recent network-model lookup; it keeps its last value when a lookup
	 * throws, and is set to null when the element is in zero or several domains.
	 */
	private String domain;
	/**
	 * Last non-null domain seen; a case-insensitive difference from the new domain marks the
	 * current notification as coming after a domain change.
	 */
	private String domainName;
	private QuotaManagerConfiguration config;
	
	/**
	 * Used only to invoke the network-model and domain-manager MBeans by name when multiple-SCE
	 * support is on.
	 */
	private MBeanServer mBeanServer = null;
	/**
	 * Written as the SCE IP when a subscriber logs out or when a failed update is re-sent, so the
	 * next notification from any SCE sees an SCE change.
	 */
	private final static int DEFAULT_SCE_IP = 0;
	
	/**
	 * Overwritten with each bucket's used amount inside consumeQMQuota, so after the loop it holds
	 * the value for the last bucket processed.
	 */
	private long usedQuota; 
	// Statistics variables
	private StatsVar quotaStateRestoreCounter;
	/**
	 * Each StatsVar counts one event kind for this SCE; all are created in the constructor and
	 * released by close().
	 */
	private StatsVar quotaStatusCounter;
	private StatsVar quotaBelowThresholdCounter;
	private StatsVar quotaDepletedCounter;
	private StatsVar quotaUpdateCounter;
	private StatsVar quotaUpdateResultSuccess;
	private StatsVar quotaUpdateResultFailure;
	private StatsVar quotaReUpdateResultSuccess;
	
	/**
	 * Counts failed quota updates that were re-sent because they were still inside the re-update
	 * grace window.
	 */
	private StatsVar quotaReUpdateCounter;
	
	private StatsVar quotaProcessedCounter;

	// S-CMS notification types
	private final static int NOTIFICATION_TYPE_QUOTA_STATE_RESTORE = 0;
	/**
	 * These values index NOTIFICATION_TYPE_NAMES, so the numbering and the array order must stay
	 * in step.
	 */
	private final static int NOTIFICATION_TYPE_QUOTA_STATUS = 1;
	private final static int NOTIFICATION_TYPE_QUOTA_BELOW_THRESHOLD = 2;
	private final static int NOTIFICATION_TYPE_QUOTA_DEPLETED = 3;
	private final static int NOTIFICATION_TYPE_LOGIN_WITH_QUOTA = 4;
	/**
	 * Entry n is the log name of notification type n, so index 4 is the login-with-quota path.
	 */
	private final static String NOTIFICATION_TYPE_NAMES[] = {"quota-state-restore",
		"quota-status", "quota-below-threshold", "quota-depleted", "login_with_quota"}; 
	
	/**
	 * Log4j logger. Many branches also gate logging on isDebugEnabled() so that message arrays are
	 * built only when they will be written.
	 */
	private static Logger logcat = Logger.getLogger(QuotaManagerListener.class);

	private final static String SUB_LOCK_ERROR_MSG = "Could not acquire subscriber level locking for subscriber ";
	private final static String FIELD_SEPARATOR = ",";
	
	private final static int MAX_PERCENT = 100;
	private final static int SECOND_TO_MSEC = 1000;
	private final static int MINUTE_TO_SECOND = 60;
	private final static int HOUR_TO_MINUTE = 60;
	private final static int DAY_TO_HOUR = 24;
	private final static int WEEK_TO_DAY = 7;
	private final static int HALF_HOUR_TO_MINUTE = 30;
	private final static long MINUTE_TO_MSEC = MINUTE_TO_SECOND * SECOND_TO_MSEC;
	private final static long HOUR_TO_MSEC = HOUR_TO_MINUTE * MINUTE_TO_MSEC;;
	private final static long DAY_TO_MSEC = DAY_TO_HOUR * HOUR_TO_MSEC;
	private final static long WEEK_TO_MSEC = WEEK_TO_DAY * DAY_TO_MSEC;
	
	/**
	 * Timeout passed to locker.lock. When the lock cannot be taken in time, the notification or
	 * operation result is dropped without any state change.
	 */
	public final static long LOCK_TIMEOUT=10000;	//for lock timeout
	/**
	 * Static, so every listener instance shares one set of per-subscriber locks; each path that
	 * takes a lock releases it in a finally block.
	 */
	public static LockedObjects locker = new LockedObjects();
	
	/**
	 * Compared with SCAS_BB_Quota.getReason() on quota-status reports: 0 is a periodic report and
	 * 1 is a report sent on logout.
	 */
	private final static int QUOTA_STATUS_PERIODIC = 0;
	private final static int QUOTA_STATUS_ON_LOGOUT_REASON = 1;
	private final static int QUOTA_STATUS_ON_PACKAGE_CHANGE_REASON = 2;


	// Statistics parameters
	public final static String QUOTA_MANAGER_STATS_PERFIX = "QuotaManager";
	/**
	 * Each name is appended to the prefix built in the constructor, giving for example
	 * "QuotaManager.[<ip>].QuotaStatus".
	 */
	public final static String QUOTA_STATE_RESTORE_STATS_VAR = "QuotaStateRestore";
	public final static String QUOTA_STATUS_STATS_VAR = "QuotaStatus";
	public final static String QUOTA_BELOW_THRESHOLD_STATS_VAR = "QuotaBelowThreshold";
	public final static String QUOTA_DEPLETED_STATS_VAR = "QuotaDepleted";
	public final static String QUOTA_UPDATE_STATS_VAR = "QuotaUpdate";
	public final static String QUOTA_UPDATE_RESULT_SUCCESS_VAR = "QuotaUpdateResultSuccess";
	public final static String QUOTA_UPDATE_RESULT_FAILURE_VAR = "QuotaUpdateResultFailure";
	public final static String QUOTA_RE_UPDATE_RESULT_SUCCESS_VAR = "QuotaReUpdateResultSuccess";
	public final static String QUOTA_RE_UPDATE_STATS_VAR = "QuotaReUpdate";
	public final static String QUOTA_PROCESSED_STATS_VAR = "QuotaProcessed";
	
	/**
	 * Compared with config.quotaAllocationBasedOn() to decide whether usage already handed to
	 * other SCEs is subtracted in multi-SCE mode.
	 */
	private static final String PROVISIONED = "provisioned";
	
	/**
	 * Returned by getSubscriberPackageInSm on any lookup or parse failure, so callers need only
	 * this one value to spot an error.
	 */
	private static final int SUBSCRIBER_PACKAGE_NOT_FOUND = -1; 
	
	public final static long GRACE_PERIOD_BETWEEN_QUOTA_NOTIFICATIONS = 10L; 

	
    /**
     * Gap of 3,600,000 ms that limits the "quota profile does not exist" warning when no logging
     * flag is set.
     */
    private static final long MILLIS_IN_AN_HOUR = 60 * 60 * 1000;
	/**
	 * Time of the last such warning; it is per listener, so each SCE has its own hourly limit.
	 */
	private long quotaProfileNotExistWarnTimestamp = 0L;

	/**
	 * Result codes returned by consumeQMQuota, handleOutOfPenalty and handlePenalty; each value is
	 * also an index into PROFILE_TYPES_STR, so the order must match.
	 */
	private final static int NO_CHANGE_IN_PROFILE = 0;
	private final static int CHANGED_PROFILE_RESET_HISTORY = 1;
	private final static int CHANGED_PROFILE_NO_RESET_HISTORY = 2;
	private final static int CHANGED_PROFILE_DUE_TO_PENALTY_RESET_HISTORY = 3;
	private final static int CHANGED_PROFILE_DUE_TO_PENALTY_NO_RESET_HISTORY = 4;
	/**
	 * Text for each profile-change code, used only in debug output.
	 */
	public static final String[] PROFILE_TYPES_STR = new String[] {"NoChangeInProfile",
		"ChangeProfileResetHistory", "ChangeProfileNoResetHistory", "ChangeProfileDueToPenaltyResetHistory",
		"ChangeProfileDueToPenaltyNoResetHistory"};
	
	/**
	 * Maps a subscriber ID to the System.currentTimeMillis() of its first failed quota update.
	 * Every access is wrapped in synchronized(subInfo). An entry is removed on a later success or
	 * once the grace window has run out.
	 */
	public HashMap<String, Long> subInfo = new HashMap<String, Long>();
	
	/**
	 * Per-thread map from bucket ID to the usage charged by consumeQMQuota for the notification
	 * being handled. It is cleared at the start of each handleQuotaIndication, so values never
	 * leak between subscribers handled on the same thread.
	 */
	private final ThreadLocal<Map<Integer, Long>> usedQuotaPerBucket = new ThreadLocal<Map<Integer, Long>>() {
		protected Map<Integer, Long> initialValue() {
			return new HashMap<Integer, Long>();
		}
	};
	
	/**
	 * Saves the collaborators and opens the ten StatsVar counters; the ip string must be a dotted
	 * IP because it is parsed to fix sceIP.
	 */
	public QuotaManagerListener(QuotaManagerMBean qm, SCESubscriberApi sceApi, String ip, QuotaManagerConfiguration qmConfig, MBeanServer mbs) {
		api = sceApi;
		qmMbean = qm;
		// The repository comes from the factory rather than the caller, so every listener shares
		// the same store.
		subscriberDb = DBFactory.getDataRepository();
		sceIP = IPUtilities.parseDottedIpToLong(ip);
		config=qmConfig;
		mBeanServer=mbs;
		// Including the IP in the prefix keeps the counters of each SCE apart.
		String prefix = QUOTA_MANAGER_STATS_PERFIX + ".[" + ip + "].";
		quotaStateRestoreCounter = new StatsVar(prefix + QUOTA_STATE_RESTORE_STATS_VAR);
		quotaStatusCounter = new StatsVar(prefix + QUOTA_STATUS_STATS_VAR);
		quotaBelowThresholdCounter = new StatsVar(prefix + QUOTA_BELOW_THRESHOLD_STATS_VAR);
		quotaDepletedCounter = new StatsVar(prefix + QUOTA_DEPLETED_STATS_VAR);
		quotaUpdateCounter = new StatsVar(prefix + QUOTA_UPDATE_STATS_VAR);
		quotaUpdateResultSuccess = new StatsVar(prefix + QUOTA_UPDATE_RESULT_SUCCESS_VAR);
		quotaUpdateResultFailure = new StatsVar(prefix + QUOTA_UPDATE_RESULT_FAILURE_VAR);
		quotaReUpdateResultSuccess = new StatsVar(prefix + QUOTA_RE_UPDATE_RESULT_SUCCESS_VAR);
		quotaReUpdateCounter = new StatsVar(prefix + QUOTA_RE_UPDATE_STATS_VAR);
		quotaProcessedCounter = new StatsVar(prefix + QUOTA_PROCESSED_STATS_VAR);

	}
	
	/**
	 * Callback for the asynchronous quotaUpdate sent by provideQuotaToSce. The handback must carry
	 * "subscriberID" and "quotaOperation", and result[0] holds the OperationException, or null on
	 * success. A failure is either re-sent, while inside the grace window, or rolled back in the
	 * stored SCE bucket mirror.
	 */
	public void handleOperationResult(Object[] result, OperationArguments handback) {
		// Without a subscriber ID no lock can be taken and no record found, so the result is only
		// logged.
		String subscriberID = (String)handback.getArgument("subscriberID");
		if (subscriberID == null) {
			logcat.error("handleOperationResult: subscriberID is null");
			return;
		}
		// Takes the same per-subscriber lock as handleQuotaIndication, so a rollback never
		// interleaves with processing of a notification for that subscriber.
		if (!locker.lock(subscriberID, LOCK_TIMEOUT)) {
			logcat.debug(SUB_LOCK_ERROR_MSG + subscriberID);
			return;
		}
		try {
			// A null slot means the SCE accepted the update.
			OperationException ex = (OperationException)result[0];
			if (ex == null) {
				quotaUpdateResultSuccess.increaseCount();
				
				if(logcat.isDebugEnabled()){
					logcat.debug("Quota Update operation for subscriber " + subscriberID + " succeeded");
				}
				
				 // The listed check is read under the map lock but acted on later; only this
				 // thread's subscriber lock keeps the entry from changing in between.
				 boolean listed;
				 synchronized (subInfo) {
				 	listed = subInfo.containsKey(subscriberID);
				 }
				 // A success counts as a re-update success only when re-update is enabled and an
				 // earlier failure left an entry for this subscriber; the entry is then cleared.
				 if(config.isQuotaReUpdateOnFailure() && listed){
				 	
				 	quotaReUpdateResultSuccess.increaseCount();
				 	
				 	if(logcat.isDebugEnabled()){
						logcat.debug("Quota Re-Update operation for subscriber " + subscriberID + " succeeded");
					}
					synchronized (subInfo) {
						subInfo.remove(subscriberID);
					}
				 }	
				return;
			}else {
				// The first failure time is stored only when no entry exists, so the grace window
				// is measured from the first failure rather than the latest one.
				Long firstFailureTime;
				synchronized (subInfo) {
					if (config.isQuotaReUpdateOnFailure() && !subInfo.containsKey(subscriberID)){
						subInfo.put(subscriberID,System.currentTimeMillis());
					}
					firstFailureTime = subInfo.get(subscriberID);
				}
				
				// Because isQuotaReUpdateOnFailure() is tested first, firstFailureTime is never
				// unboxed when the feature is off and no entry exists. Example with a 30 s grace:
				// first failure at T, so retries happen until T + 30,000 ms and the next failure
				// after that falls through to rollback.
				if( config.isQuotaReUpdateOnFailure() && System.currentTimeMillis() <= firstFailureTime + (config.gracePeriodForQuotaReUpdate()*SECOND_TO_MSEC) ){
					// Clears this SCE's bucket mirror and IP before re-sending, so the queued
					// login path computes the update as for a fresh SCE.
					reSetSceBucketsQuota(subscriberID);
					// The package stored in SM is queued with the subscriber ID; a lookup failure
					// queues -1.
					int smSubsPackageId = getSubscriberPackageInSm(subscriberID);
					LogonOperationWithQuota.insertDataToQueue(new Object[] { subscriberID, new Integer(smSubsPackageId)});
					quotaReUpdateCounter.increaseCount();
					return;
				}
					
				// Past the grace window, or with re-update off, the failure is counted and the
				// entry is dropped, so a later failure starts a new window.
				quotaUpdateResultFailure.increaseCount();
					
						
				if(config.isQuotaReUpdateOnFailure()){
					synchronized (subInfo) {
						subInfo.remove(subscriberID);
					}
				}
			
			// The operation that failed is needed to know which bucket values to undo.
			SCAS_BB_QuotaOperation quotaOperation = (SCAS_BB_QuotaOperation)handback.getArgument("quotaOperation");
			if (quotaOperation == null) {
				logcat.error("handleOperationResult: quotaOperation is null");
				return;
			}
			String[] IDs = quotaOperation.getIDs();
			long[] values = quotaOperation.getValues();
			short[] operations = quotaOperation.getOperations();
			// Failure details are logged when any of these flags is set: the user-log entry plus
			// the buckets, values and operation codes.
			if (config.isLogAll() || config.isLogFailures() || qmMbean.isSubscriberLogging(subscriberID)) { 
				reportQuotaUpdateFailureToUserLog(subscriberID, ex.getMessage());
				String[] messages = new String[] {"(buckets=", ArrayUtilities.stringArrayToString(IDs, FIELD_SEPARATOR), ",values=", 
						ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(values), FIELD_SEPARATOR), ",operations=",
				ArrayUtilities.shortArrayToString(operations), ")"};
				logcat.error(ArrayUtilities.appendToString(messages));
				logcat.error(ex, ex);
			}
			// The quota state is read with this listener's sceIP, as on the indication path, so the
			// rollback below corrects this SCE's record.
			QuotaState quotaState = subscriberDb.getSubscriberQuota(subscriberID, new Long(sceIP).intValue());
			if (quotaState != null) {
				// Only entries with operation code 0 (add) are undone, because provideQuotaToSce
				// raised the SCE bucket mirror by that value. Set operations (code 1) are left as
				// recorded.
				for (int i = 0; i < IDs.length; i++) {
					if (operations[i] == 0) { // substractive update, so if it
												// failed - needs to fix bucket
												// value in SCMS database
						int bucketId = Integer.valueOf(IDs[i]);
						quotaState.decrementSceBucketValue(bucketId, values[i]);
					}
				}
				// The corrected state is saved before returning; when no state exists the code
				// falls through to the error log below.
				subscriberDb.setSubscriberQuota(subscriberID, quotaState);
				return ;
			}
			logcat.error("handleOperationResult: quota state does not exist in database for subscriber " + subscriberID);
		}
		} catch (SubscriberDoesNotExistException ex) {
			logcat.error(ex, ex);
			return ;
		} finally {
			locker.unlock(subscriberID);
		}
	}

	/**
	 * Clears this SCE's record for a subscriber before a re-sent update. The SCE IP becomes
	 * DEFAULT_SCE_IP and every SCE bucket and per-bucket provision time becomes 0. The next quota
	 * computation then treats the SCE as empty.
	 */
	private void reSetSceBucketsQuota(String subscriberID) {
		try {
			if(subscriberDb.exists(subscriberID)) {
				// Reads the record keyed by this listener's SCE IP, as the indication path does.
				QuotaState qmQuota = subscriberDb.getSubscriberQuota(subscriberID, new Long(sceIP).intValue());
				if (logcat.isDebugEnabled()) {
					logcat.debug("reSetSceBucketsQuota() starts: (quota re update), setting sce ip to 0 and reset all sce buckets to 0");
				}
				if(qmQuota != null) {
					qmQuota.setSceIP(DEFAULT_SCE_IP);
					int numOfBuckets = qmQuota.getRemainingSceQuota().length;
					// Bucket IDs are 1-based and run up to the length of the stored SCE quota
					// array, so buckets that were not reported are cleared too.
					for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++ ) {
						qmQuota.setSceBucketRemainingQuota(bucketId, 0L);
						qmQuota.setLastQuotaProvisionTime(bucketId, 0L);

					}
					subscriberDb.setSubscriberQuota(subscriberID, qmQuota);
				}
			}

			else {
					if (logcat.isDebugEnabled()) {
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append("reSetSceBucketsQuota(): Subscriber  ").append(subscriberID);
						strBuilder.append("does not exists in sm database");
						logcat.debug(strBuilder.toString());						
					}
			}
		} catch (SubscriberDoesNotExistException exception) {
			logcat.error(exception, exception);
		}

	}

	
	/**
	 * Overload for SCE indications; the profile is left null because every type except
	 * login-with-quota looks up the profile from the reported ID.
	 */
	private void handleQuotaIndication(String subscriberID, Quota _sceQuota, int notificationType) {
		QuotaProfile quotaProfile = null;
		handleQuotaIndication(subscriberID, _sceQuota, notificationType, quotaProfile);
	}
	
	/**
	 * Main pipeline, run under the subscriber lock. It normalizes the report, resolves the
	 * profile, drops stale or adjacent reports, aligns the window, charges usage, handles
	 * penalties, mirrors SCE values, provides quota and saves. Early returns skip the save, so a
	 * dropped notification leaves the stored state untouched.
	 */
	private void handleQuotaIndication(String subscriberID, Quota _sceQuota, int notificationType, QuotaProfile quotaProfile) {
		if (!locker.lock(subscriberID, LOCK_TIMEOUT)) {
			logcat.warn(SUB_LOCK_ERROR_MSG + subscriberID);
			return;
		}
		try {
			// Clearing first keeps usage from a previous notification on this thread out of
			// provideQuotaToSce.
			usedQuotaPerBucket.get().clear();
			boolean isDomainChanged=false;
			boolean isDebugEnabled = logcat.isDebugEnabled();
			boolean isSubscriberLogging = qmMbean.isSubscriberLogging(subscriberID);
			SCAS_BB_Quota sceQuota = null;
			
			// With add-on packages the report is an SCAS_BB_Combo_Quota. The first comma-separated
			// combo package is used as the profile ID, so "12,40" becomes 12. A non-numeric first
			// field makes parseInt throw.
			if (SmmConfig.isAddonPackageEnabled()) {

				// The cast requires the SCE to send combo reports whenever add-on packages are
				// enabled in SM; any other type throws ClassCastException here.
				SCAS_BB_Combo_Quota sceAddOnQuota = (SCAS_BB_Combo_Quota) _sceQuota;

				// Null combo packages mean the SCE is not sending add-on data, so the report is
				// dropped before any state is read.
				if (sceAddOnQuota.getComboPackages() == null) {
					logcat.error("Add On Package enabled in SM but disabled in SCE,please configure accordingly-"
							+ "Ignoring Quota Notification");
					return;
				}

				// The state-restore report is rebuilt without a quota-update status; other types
				// carry that status, which calculateUsedQuota and provideQuotaToSce read.
				if (notificationType == NOTIFICATION_TYPE_QUOTA_STATE_RESTORE) {

					sceQuota = new SCAS_BB_Quota(sceAddOnQuota.getIDs(),
							sceAddOnQuota.getValues(),
							Integer.parseInt(sceAddOnQuota.getComboPackages().split(FIELD_SEPARATOR)[0]),
							sceAddOnQuota.getReason(),
							sceAddOnQuota.getTimestamp());

				}
				else{

					sceQuota = new SCAS_BB_Quota(sceAddOnQuota.getIDs(),
							sceAddOnQuota.getValues(),
							Integer.parseInt(sceAddOnQuota.getComboPackages().split(FIELD_SEPARATOR)[0]),
							sceAddOnQuota.getReason(),
							sceAddOnQuota.getTimestamp(),
							sceAddOnQuota.getQuotaUpdateStatus());

				}
			}
			// not enabled, so cast the reported instance
			else{
				sceQuota = (SCAS_BB_Quota) _sceQuota;
			}

			// Logs the raw report before any filtering, so dropped reports still appear when these
			// flags are on.
			if (config.isLogAll() || config.isLogAllRdr() || isSubscriberLogging || isDebugEnabled) {
				reportQuotaIndicationToUserLog(subscriberID, sceQuota, notificationType);
			}
			
			// In multiple-SCE mode the SCE's network element name is found from its IP, and then
			// the domains containing that element. Exactly one domain is accepted; any other count
			// sets domain to null, which never marks a change.
			if (config.isMultipleSceSupport()) {
				try {
					//Check if sce belongs to a different domain
					String seName=(String)mBeanServer.invoke(MBeanNames.NETWORK_MODEL, "getNetworkElementNameByIp",new Object[]{IPUtilities.ipLongToString(sceIP)}, new String[]{"java.lang.String"});
					String[] domains = (String[])mBeanServer.invoke(MBeanNames.DOMAIN_MANAGER, "getDomainsThatContainElement", new Object[]{seName}, new String[]{"java.lang.String"});
					if (domains!=null && domains.length==1){ 
						domain=domains[0];
					}else{
						if(isDebugEnabled){
							String domainsStr=ArrayUtilities.stringArrayToString(domains, ":");
							StringBuilder strBuilder = new StringBuilder(" SCE - \"");
							strBuilder.append(seName).append("\" associated with more than one domain ");
							strBuilder.append(domainsStr);
							logcat.debug(strBuilder.toString());
						}
						domain = null;
					}	
				} catch (Exception ex) {
					// Lookup failures are logged only at debug level and do not stop the
					// notification.
					if (isDebugEnabled)
						logcat.debug("Unable to fetch SCE/Domain association for subscriber: " + subscriberID,ex);
				}
				// Example: domainName "east", lookup gives "EAST", so nothing changes; a lookup
				// giving "west" updates domainName and marks the change. A domain change lets
				// calculateUsedQuota zero the usage when a negative value is reported after an SCE
				// switch.
				if(domain!=null && !domain.equalsIgnoreCase(domainName)){
					domainName=domain;
					isDomainChanged = true;
				}
			}

			// For login-with-quota the profile passed by the caller is used as is; every other
			// type looks it up from the profile ID in the report.
			QuotaProfile quotaProfileReportedBySCE = quotaProfile;
			if (notificationType != NOTIFICATION_TYPE_LOGIN_WITH_QUOTA){
				quotaProfileReportedBySCE = config.getQuotaProfileByPackage(sceQuota.getQuotaProfileId());
			}
			// An unknown profile stops processing and deletes the subscriber's quota record, so
			// the next report with a known profile starts from a fresh state.
			if (quotaProfileReportedBySCE == null) {
				long currentTimeMillis = System.currentTimeMillis();
				// Without a logging flag the warning is written at most once per hour per
				// listener. Example: warned at T, a repeat at T + 30 min is silent and one at T +
				// 60 min is logged.
				if (config.isLogAll() || isSubscriberLogging || isDebugEnabled || 
						currentTimeMillis - quotaProfileNotExistWarnTimestamp >= MILLIS_IN_AN_HOUR) {
					quotaProfileNotExistWarnTimestamp = currentTimeMillis;
					reportQuotaProfileNotExistToUserLog(subscriberID, sceQuota, notificationType);
				}	
				// The flag records whether the record was already gone, meaning an earlier
				// notification removed it.
				boolean subAlreadyRemoved = true;
				if (subscriberDb.exists(subscriberID)) {
					subscriberDb.removeSubscriberQuota(subscriberID);
					subAlreadyRemoved = false;
				}
				if (isDebugEnabled){
					String[] messages = new String[] {"subcriber ", subscriberID, " flag = ",String.valueOf(subAlreadyRemoved),
							". if true, subscriber was removed from DB during previous quota indication processing, otherwise during current indication"};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				return ;
			}
			// These three values are set in the existing-state branch below and then read after
			// it, by updateSceRemainingQuota and by the provide decision.
			boolean sceIpChanged = false;
			int	changedProfileType = NO_CHANGE_IN_PROFILE;
			long currentTimeMillis = System.currentTimeMillis();
			if (isDebugEnabled) {
				String[] messages = new String[] {"Got ", NOTIFICATION_TYPE_NAMES[notificationType], " indication for subscriber ", 
						subscriberID, " at ", new Date(currentTimeMillis).toString(), ", rdr-reason: ", "" + sceQuota.getReason()};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
			// A state restore means the SCE's buckets were reset, so the report is replaced by one
			// with every profile bucket at 0 and the original profile ID, reason and timestamp
			// kept.
			if (notificationType == NOTIFICATION_TYPE_QUOTA_STATE_RESTORE) {
				if (isDebugEnabled) {
					String[] messages = new String[] {"got quota state restore after login for subcriber ", subscriberID,
							". call createInitialSceQuota() to reset SCE Quota to 0 value."};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				// With all reported values at 0, the difference computed later against the mirror
				// cannot be treated as usage for this type, since the consume step is skipped for
				// restores.
				sceQuota = createInitialSceQuota(quotaProfileReportedBySCE, sceQuota);
			}
			// Long.intValue keeps the low 32 bits, the same int form of the IP used by
			// handleOperationResult and reSetSceBucketsQuota.
			int sceIP_int = new Long(sceIP).intValue();
			
			// Throws SubscriberDoesNotExistException for an unknown subscriber, which ends
			// processing in the catch block below.
			QuotaState qmQuota = subscriberDb.getSubscriberQuota(subscriberID, sceIP_int);
			// With no stored record, a new full-quota state is created and nothing is consumed;
			// the report is only mirrored and topped up below.
			if (qmQuota == null) {
				if (isDebugEnabled) {
					String[] messages = new String[] {"first quota indication for subscriber ", subscriberID,
							". Create initial QuotaState."};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				// False selects the non-existing type code (0) in the QuotaState constructor, and
				// -1 means no penalty start time.
				qmQuota = createInitialQuotaState(quotaProfileReportedBySCE, sceQuota, false, -1L, currentTimeMillis);
			}
			else {
				boolean profileConfigQmVsSceChanged = false;
				boolean profileQmVsSceChanged = false;
				// A profile ID that differs from the stored one is checked against SM. If SM
				// cannot give a package the report is dropped. If SM still holds the stored
				// profile, the report refers to a profile the subscriber no longer has and is
				// ignored.
				profileQmVsSceChanged = sceQuota.getQuotaProfileId() != qmQuota.getQuotaProfileID();
				if(profileQmVsSceChanged){
					int smSubsPackageId = getSubscriberPackageInSm(subscriberID);
					if(smSubsPackageId==SUBSCRIBER_PACKAGE_NOT_FOUND){
						logcat.error("Failed to get package for subscriber from sm "+ subscriberID);
						return ;
					}
					if(smSubsPackageId == qmQuota.getQuotaProfileID()){
						if (isDebugEnabled) {
							String[] messages = new String[] {"subscriber ", subscriberID,
									" got notification on non relevant profile ", "" + sceQuota.getQuotaProfileId()};
							logcat.debug(ArrayUtilities.appendToString(messages));
						}
						return ;
					}
				}
				// Compares the stored SCE IP with this listener's IP; a logout earlier set it to
				// DEFAULT_SCE_IP, so the next report always counts as a change.
				sceIpChanged = qmQuota.getSceIP() != sceIP;
				if (sceIpChanged && (config.isLogAll() || isDebugEnabled)) {
					reportChangedSCEToUserLog(subscriberID, qmQuota);
				}
				// Drops an adjacent report only when all of the following hold. The SCE and
				// profile are unchanged and the type is neither restore nor login. In multi-bucket
				// mode it must not be a status report; otherwise it must not be a logout status
				// report handled in grace. Its timestamp must not be earlier than the last
				// provision. Finally isNotWithinGracePeriod must return true, which it does when
				// the report falls inside the grace window after the last provision.
				if (!sceIpChanged && !profileQmVsSceChanged && 
						notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE &&
						notificationType != NOTIFICATION_TYPE_LOGIN_WITH_QUOTA &&
						((config.handleMultiBucketInGracePeriod() ? notificationType != NOTIFICATION_TYPE_QUOTA_STATUS :
							!canProcessQuotaLogoutRdr(notificationType, sceQuota) )) 
							&& sceQuota.getTimestamp() >= qmQuota.getLastQuotaProvisionTime()
						&& isNotWithinGracePeriod(sceQuota, qmQuota)) {
					if (config.isLogAdjacent() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
						reportAdjacentNotificationToUserLog(subscriberID, sceQuota, qmQuota, notificationType);
					}
					return ;
				}
				
				// With the same profile ID, a profile edit made after the last replenish and
				// before now counts as a configuration change and goes through the profile-change
				// path.
				if (!profileQmVsSceChanged && quotaProfileReportedBySCE.getModificationTimestamp() > qmQuota.getLastReplenishTime() &&
						quotaProfileReportedBySCE.getModificationTimestamp() < currentTimeMillis){
					profileConfigQmVsSceChanged = true;
				}
				// When nothing changed, any missed slices or periods are made up before usage is
				// charged.
				if (!profileQmVsSceChanged && !profileConfigQmVsSceChanged) 
				{
					qmQuota = validateAndAlignQuotaState(subscriberID, quotaProfileReportedBySCE, qmQuota, sceQuota, currentTimeMillis);
				}	
				else	//profile or profile configuration changed
				{
					if (config.isLogBreaches() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
						reportChangingInProfileToUserLog(subscriberID, sceQuota, qmQuota, profileQmVsSceChanged, profileConfigQmVsSceChanged);
					}
					//Retrive profile from QM database
					QuotaProfile quotaProfileFromQMDB = config.getQuotaProfileByPackage(qmQuota.getQuotaProfileID());
					boolean isContainSameSlicePeriod = false;
					if (quotaProfileFromQMDB == null){
						if (config.isLogAll() || isSubscriberLogging || isDebugEnabled)
							reportQuotaProfileFromDbDoesNotExist(subscriberID, qmQuota.getQuotaProfileID(),
								quotaProfileReportedBySCE.getPackages()[0]);
					} else {
						// Slice periods are compared in milliseconds, so profiles with the same
						// period in different units still match.
						isContainSameSlicePeriod = quotaProfileReportedBySCE.getSlicePeriodInMillis() == 
							quotaProfileFromQMDB.getSlicePeriodInMillis();
					}
					if(!isContainSameSlicePeriod && (config.isLogAll() || isSubscriberLogging || isDebugEnabled)){
						reportNewProfileDifferInSlicePeriodToUserLog(subscriberID, sceQuota, qmQuota);
					}
					// The bucket count is checked against the stored state rather than the old
					// profile.
					boolean isContainSameNumberOfBuckets = quotaProfileReportedBySCE.getNumberOfBuckets() == 
						qmQuota.getNumOfQmBuckets();
					if(!isContainSameNumberOfBuckets && (config.isLogAll() || isSubscriberLogging || isDebugEnabled)){
						reportNewProfileDifferInNumberOfBucketsToUserLog(subscriberID, sceQuota, qmQuota);
					}

					// History is kept only when reset-on-switch is off and both bucket count and
					// slice period match; otherwise the state is rebuilt with full quota.
					if(!config.isResetNeededOnProfileSwitch() && isContainSameNumberOfBuckets && isContainSameSlicePeriod){
						if (logcat.isDebugEnabled()){
							String[] messages = new String[] {"Profile was changed for subscriber ", subscriberID, ". No reset history"};
							logcat.debug(ArrayUtilities.appendToString(messages));
						}
						// The window is aligned under the new profile first, and the state is then
						// relabelled with the new profile ID and its penalty fields.
						qmQuota = validateAndAlignQuotaState(subscriberID, quotaProfileReportedBySCE, qmQuota, sceQuota, currentTimeMillis);
						// The existing penalty start and the next aggregation time are passed as
						// the penalty window, and are kept only when the new profile has a penalty
						// period.
						qmQuota = updateQuotaStateWithNewQuotaProfile(subscriberID, quotaProfileReportedBySCE,
								sceQuota.getQuotaProfileId(), qmQuota,
								currentTimeMillis, qmQuota.getPenaltyStartTime(), qmQuota.getNextAggregationPeriodTime());
						changedProfileType = CHANGED_PROFILE_NO_RESET_HISTORY;
					} else {
						//Profile was changed - create a new quota state
						if (logcat.isDebugEnabled()) {
							String[] messages = new String[] {"Profile was changed for subscriber ", subscriberID, ". Reset history"};
							logcat.debug(ArrayUtilities.appendToString(messages));
						}						
						// True selects state type 2 and keeps the penalty start time, so an
						// ongoing penalty survives the reset.
						qmQuota = createInitialQuotaState(quotaProfileReportedBySCE, sceQuota,
								true, qmQuota.getPenaltyStartTime(), currentTimeMillis);
						changedProfileType = CHANGED_PROFILE_RESET_HISTORY;
					}
				}
				// True when the stored period end is set (not -1) and is at or before now.
				boolean isNewAggPeriodArrived = isNewAggPeriodArrived(qmQuota.getNextAggregationPeriodTime(), currentTimeMillis);
				// Example with a 60-minute slice: a report 20 minutes after the period end gives
				// 20 ≤ 30, so it is charged to the ending window before it slides; at 40 minutes
				// it is charged after the slide.
				boolean isConsumeQuotaFromPreviusSlice = isConsumeQuotaFromPreviousSlice(isNewAggPeriodArrived, qmQuota.getNextAggregationPeriodTime(),
						quotaProfileReportedBySCE.getSlicePeriodInMillis(), currentTimeMillis);
				boolean isConsumeQMQuotaWasCalled = false;
				boolean changeQuotaReplenishOrder = false;
				
				// When the flag is on and the period has ended, post-penalty handling runs even if
				// the penalty monitor time is still in the future.
				boolean dueToAggregationPeriodEnd = isNewAggPeriodArrived && config.isHandleOutOfPenaltyNeededOnAggregationPeriodEnd();
				// This is evaluated once, before consumption, so a penalty switch later in this
				// call does not change it.
				boolean handleOutOfPenalty = isHandleOutOfPenalty(currentTimeMillis, qmQuota, dueToAggregationPeriodEnd);
				
				// All window movement for a reached period end happens in this block; below it
				// only consumption and penalty checks run.
				if(isNewAggPeriodArrived) {
					if (isDebugEnabled) {
						String[] messages = new String[] {"New aggregation period for subscriebr ", subscriberID,
								", penalty mon time =", new Date(qmQuota.getPenaltyMonitorTime()).toString(),
								", changedProfileType = ", PROFILE_TYPES_STR[changedProfileType], 
								", isConsumeQuotaFromPreviusSlice = ", "" + isConsumeQuotaFromPreviusSlice,
								", current time =", new Date(currentTimeMillis).toString()};
						logcat.debug(ArrayUtilities.appendToString(messages));
					}
					if(config.isLogBreaches() || config.isLogAll() || isSubscriberLogging || isDebugEnabled){
						reportNewAggregationPeriodToUserLog(subscriberID);
					}
					// Consumption before the slide is allowed only when no reset happened and the
					// type is not restore or login; the flag stops it from running twice below.
					if (isConsumeQuotaFromPreviusSlice && (changedProfileType == NO_CHANGE_IN_PROFILE || changedProfileType == CHANGED_PROFILE_NO_RESET_HISTORY) &&
							notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE &&
							notificationType != NOTIFICATION_TYPE_LOGIN_WITH_QUOTA) {
						isConsumeQMQuotaWasCalled = true;
						int returnType = consumeQMQuota(subscriberID, qmQuota, sceQuota, quotaProfileReportedBySCE, 
								currentTimeMillis, notificationType, isSubscriberLogging, isDomainChanged);
						if (returnType != NO_CHANGE_IN_PROFILE) {
							changedProfileType = returnType;
						}
					}
					// With no profile change, the window normally slides or replenishes now. When
					// post-penalty has high priority and a penalty is being monitored and due, the
					// slide is deferred until after handleOutOfPenalty.
					if(changedProfileType == NO_CHANGE_IN_PROFILE ){
						// A penalty monitor time of -1 means no penalty is active, so the deferral
						// needs a real monitor time.
						if(config.handlePostPenaltyWithHighPriorityOnAggregationEnd() &&
								qmQuota.getPenaltyMonitorTime() != -1L && handleOutOfPenalty){
							String[] messages = new String[] {"Since new aggregation started and handle out of penalty is true for subscriber ", 
									subscriberID, " changing the order of replenish operation"};
							logcat.info(ArrayUtilities.appendToString(messages));
							changeQuotaReplenishOrder = true;				
						}else if(config.isMultipleSceSupport() && config.isHandleMultipleQuotaBreach()){
							qmQuota = performSlidingWindow(subscriberID, quotaProfileReportedBySCE, qmQuota,
									currentTimeMillis);
						}else{
							qmQuota = performSlidingWindow(subscriberID, quotaProfileReportedBySCE, qmQuota,
									currentTimeMillis);
						}
					} else if (!config.isResetNeededOnPenaltyProfileSwitch()){
						// After a profile change, when penalty switches keep history, only the
						// period end moves forward by one slice and the buckets are not refilled.
						qmQuota = performOperationOnAggEndAndProfileChange(subscriberID, quotaProfileReportedBySCE, qmQuota, 
								currentTimeMillis);
					}
				}
				if (isDebugEnabled) {
					String[] messages = new String[] {"After aggregation period was checked: subscriebr = ", subscriberID,
							", changedProfileType = ", PROFILE_TYPES_STR[changedProfileType],
							", isConsumeQuotaFromPreviusSlice = ", "" + isConsumeQuotaFromPreviusSlice,
							", isConsumeQMQuotaWasCalled = ", "" + isConsumeQMQuotaWasCalled};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				// Usage is charged here when it was not charged before the slide, under the same
				// no-reset and type rules as above.
				if(!isConsumeQMQuotaWasCalled && (changedProfileType == NO_CHANGE_IN_PROFILE || changedProfileType == CHANGED_PROFILE_NO_RESET_HISTORY) &&
						notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE &&
						notificationType != NOTIFICATION_TYPE_LOGIN_WITH_QUOTA) {
					int returnType = consumeQMQuota(subscriberID, qmQuota, sceQuota, quotaProfileReportedBySCE, 
							currentTimeMillis, notificationType, isSubscriberLogging,isDomainChanged);
					if (returnType != NO_CHANGE_IN_PROFILE) {
						changedProfileType = returnType;
					}
				}
				// Post-penalty checks run only when no profile change happened in this call and a
				// penalty monitor time is set and due.
				if (changedProfileType == NO_CHANGE_IN_PROFILE && qmQuota.getPenaltyMonitorTime() != -1L  && handleOutOfPenalty) { 
					int returnType = handleOutOfPenalty(subscriberID, qmQuota, quotaProfileReportedBySCE, currentTimeMillis, 
							dueToAggregationPeriodEnd);
					if (returnType != NO_CHANGE_IN_PROFILE) {
						changedProfileType = returnType;
					}
				}
				// Deferred slide: if handleOutOfPenalty did not switch profiles the window slides
				// now. If it did, and history is kept, only the period end advances.
				if(changedProfileType == NO_CHANGE_IN_PROFILE && changeQuotaReplenishOrder){
					String[] messages = new String[] {"Post penalty profile switch is not performed for subscriber ", 
							subscriberID, " so replenish quota now."};
					logcat.info(ArrayUtilities.appendToString(messages));	
					qmQuota = performSlidingWindow(subscriberID, quotaProfileReportedBySCE, qmQuota, currentTimeMillis);
				}else if(changedProfileType != NO_CHANGE_IN_PROFILE && changeQuotaReplenishOrder && !config.isResetNeededOnPenaltyProfileSwitch()){
					qmQuota = performOperationOnAggEndAndProfileChange(subscriberID, quotaProfileReportedBySCE, qmQuota, 
							currentTimeMillis);				
				}
			}
			if (isDebugEnabled) {
				String[] messages = new String[] {"Before update and providing to sce quota: subscriebr = ", subscriberID,
						", changedProfileType = ", PROFILE_TYPES_STR[changedProfileType]};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
			// The mirror is set to the reported values before quota is provided. provideQuotaToSce
			// then raises it by any added amount; the reverse order would lose that increase.
			updateSceRemainingQuota(subscriberID, qmQuota, sceQuota, notificationType, sceIpChanged);
			// After a penalty switch no update is sent; the SCE is expected to report again under
			// the new profile.
			boolean isPenaltySwitch = changedProfileType == CHANGED_PROFILE_DUE_TO_PENALTY_RESET_HISTORY ||
				changedProfileType == CHANGED_PROFILE_DUE_TO_PENALTY_NO_RESET_HISTORY;
			// A status report with reason 1 (logout) never triggers a quota update, since
			// updateSceRemainingQuota has just cleared the SCE side.
			if (!((notificationType == NOTIFICATION_TYPE_QUOTA_STATUS && sceQuota.getReason() == 1))) {
				if (!isPenaltySwitch) {
					QuotaProfile currentQuotaProfile = quotaProfileReportedBySCE;
					provideQuotaToSce(subscriberID, qmQuota, sceQuota, currentQuotaProfile, notificationType, isSubscriberLogging);
				}
				else
				{
					if(isDebugEnabled)
						logcat.debug("Ignore quota update to SCE on Penalty Switch, waiting for new RDR-->isPenaltySwitch: " + isPenaltySwitch);
				}

			}
			// The state is saved even when no update was sent, so consumption and window changes
			// are kept.
			subscriberDb.setSubscriberQuota(subscriberID, qmQuota);
			quotaProcessedCounter.increaseCount();
		} catch (SubscriberDoesNotExistException ex) {
			// An unknown subscriber is logged and the notification dropped; the lock is still
			// released by the finally block.
			logcat.warn("Got quota notification for a non-existent subscriber");
			if (logcat.isDebugEnabled()) {
				logcat.debug("Got quota notification for a non-existent subscriber", ex);
			}
			return ;
		} catch (DBSqlException ex) {
			// A database error leaves the stored state as it was before this call, because the
			// save was not reached.
			logcat.error("Cannot get state of the subscriber" + subscriberID, ex);
		} finally {
			locker.unlock(subscriberID);
		}
	}
	
	/**
	 * True when the penalty monitor time has arrived or the period-end trigger applies. A monitor
	 * time of -1 also passes the first test, which is why callers check for -1 separately.
	 */
	private boolean isHandleOutOfPenalty(long currentTimeMillis,QuotaState qmQuota, boolean dueToAggregationPeriodEnd){
		boolean handleOutOfPenalty = false;
		if(qmQuota.getPenaltyMonitorTime() <= currentTimeMillis){
			handleOutOfPenalty = true;
		}else if(dueToAggregationPeriodEnd){
			handleOutOfPenalty = true;
		}
		return handleOutOfPenalty;
	}
	
	/**
	 * True only when logout-report handling is enabled and this is a status report with reason 1.
	 * The adjacent-report filter then keeps the report so its usage is charged.
	 */
	private boolean canProcessQuotaLogoutRdr(int notificationType,
			SCAS_BB_Quota sceQuota) {
		return config.handleQuotaLogoutRdrInGracePeriod() &&
				notificationType == NOTIFICATION_TYPE_QUOTA_STATUS &&
				sceQuota.getReason() == QUOTA_STATUS_ON_LOGOUT_REASON;
	}
	/**
	 * Returns true when the report falls inside the grace window after the last provision, the
	 * case in which the caller drops the report. In multi-bucket mode every reported bucket must
	 * be inside its own window; with no reported buckets the result is true.
	 */
	private boolean isNotWithinGracePeriod(SCAS_BB_Quota sceQuota, QuotaState qmQuota) {
				// Example: last provision of bucket 1 at 1000 with a grace of 10, so a report
				// stamped 1010 is inside and one stamped 1011 is outside. The whole report counts
				// as inside only when every reported bucket is.
				if (config.handleMultiBucketInGracePeriod()){
					
						String[] bucketIds = sceQuota.getIDs();
						boolean inGracePeriod = true;
						// Breaks at the first bucket outside its window, since one such bucket is
						// enough to keep the report.
						for(int i=0; i< bucketIds.length; i++){
							if (sceQuota.getTimestamp() <= qmQuota.getLastQuotaProvisionTime(Integer.parseInt(bucketIds[i])) + config.gracePeriodAfterProvision()){
								continue;
							}else{
								inGracePeriod = false;
								if(logcat.isDebugEnabled())
									logcat.debug("Not ignoring the rdr since last quota provision time exceeds grace period for bucket :" + bucketIds[i]);
								break;
							}
						}
						return inGracePeriod;
				}else{
					// The single-window test uses a strict "<", unlike the "<=" per-bucket test
					// above.
					return sceQuota.getTimestamp() < qmQuota.getLastQuotaProvisionTime() + config.gracePeriodAfterProvision() ;
				}
	}

	/**
	 * Adds missed slices or periods to a state whose profile is unchanged, returning the same or
	 * an updated QuotaState for the caller to keep.
	 */
	private QuotaState validateAndAlignQuotaState(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota,
			SCAS_BB_Quota sceQuota, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"validateAndAlignQuotaState start: subcriber = ", subscriberID,
					", Quota profile = ", quotaProfile.getName(), ", Quota state = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// Type 5 is the infinity period, whose end is Long.MAX_VALUE, so there is nothing to make
		// up.
		if (quotaProfile.getAggregationPeriodType() == 5){
			//nothing to validate for infinity aggregation type
			return qmQuota;
		}
		
		QuotaState retQuotaState = null;
		long numberOfSlices = quotaProfile.getNumberOfSlices();
		// Profiles with one slice are either fully replenished or left alone; multi-slice profiles
		// can also gain or lose slices.
		if (numberOfSlices == 1) {
			retQuotaState =  validateAndUpdateQuotaStateWithOneSlice(subscriberID, quotaProfile, 
					qmQuota, sceQuota, currentTimeMillis);
		}
		else {
			retQuotaState = validateAndUpdateQuotaStateWithMultiSlices(subscriberID, quotaProfile,
					qmQuota, sceQuota, currentTimeMillis);
		}
		if (isDebugEnabled) {
			String[] messages = new String[] {"validateAndAlignQuotaState() end: quota state = ", retQuotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		return retQuotaState;
	}
	
	/**
	 * Recovers the start from the stored end and the period type. It replenishes only when at
	 * least twice the period has passed since that start, meaning a whole period went by after the
	 * stored end. Otherwise it only logs and returns the state unchanged.
	 */
	private QuotaState validateAndUpdateQuotaStateWithOneSlice(String subscriberID, QuotaProfile quotaProfile, 
			QuotaState qmQuota, SCAS_BB_Quota sceQuota, long currentTimeMillis) {
		long endAggTime = qmQuota.getNextAggregationPeriodTime();
		// Start is derived backwards from the stored end, so for monthly types the period length
		// follows the calendar month before that end.
		long startAggTime = calculateStartAggregationPeriod(endAggTime, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());
		long currentAggPeriod = endAggTime - startAggTime;
		long currentPeriodFromStartAggTime = currentTimeMillis - startAggTime;
		// Example for a daily profile ending at T: now = T + 25 h gives an elapsed time of 49 h ≥
		// 48 h, so it replenishes. Now = T + 5 h gives 29 h, and the state is returned unchanged
		// for the slide step to handle.
		if (currentPeriodFromStartAggTime > currentAggPeriod && currentPeriodFromStartAggTime >= currentAggPeriod + currentAggPeriod) {	//there are some missing aggregation periods or we need to replanish
			if (currentPeriodFromStartAggTime >= currentAggPeriod * 2) {	//Aggregation period was passed
				// False keeps the replenished window anchored to the stored period end rather than
				// to now.
				replenishQuota(qmQuota, quotaProfile, false, currentTimeMillis);
				return qmQuota;
			} 
			if (logcat.isDebugEnabled()) {
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append("In validateAndUpdateQuotaStateWithOneSlice 2");
				strBuffer.append(", endAggTime=" + endAggTime);
				strBuffer.append(", startAggTime=" + startAggTime);
				strBuffer.append(",currentAggPeriod=" + currentAggPeriod);
				strBuffer.append(",currentPeriodFromStartAggTime=" + currentPeriodFromStartAggTime);
				if (endAggTime<=startAggTime) {
					strBuffer.append("@@@ endAggTime<=startAggTime:");
					strBuffer.append(Exceptions.getExceptionDumpString(new Exception(), false));
				}
				strBuffer.append(",Type=" + quotaProfile.getAggregationPeriodType());
				strBuffer.append(",period=" + quotaProfile.getAggregationPeriod());
				logcat.debug(strBuffer.toString());
			}
			return qmQuota;
		}
		if (logcat.isDebugEnabled()) {
			StringBuffer strBuffer=new StringBuffer();
			strBuffer.append("In validateAndUpdateQuotaStateWithOneSlice 1");
			strBuffer.append(", endAggTime=" + endAggTime);
			strBuffer.append(", startAggTime=" + startAggTime);
			strBuffer.append(",currentAggPeriod=" + currentAggPeriod);
			strBuffer.append(",currentPeriodFromStartAggTime=" + currentPeriodFromStartAggTime);
			if (endAggTime<=startAggTime) {
				strBuffer.append("@@@ endAggTime<=startAggTime:");
				strBuffer.append(Exceptions.getExceptionDumpString(new Exception(), false));
			}				
			strBuffer.append(",Type=" + quotaProfile.getAggregationPeriodType());
			strBuffer.append(",period=" + quotaProfile.getAggregationPeriod());
			logcat.debug(strBuffer.toString());

		}
		return qmQuota;	//no need to update
	}
	
	/**
	 * With several slices the window can fall behind by whole slices. A gap under one slice only
	 * fixes the slice count, a gap of a full period or more replenishes, and anything in between
	 * appends the missed slices at the end.
	 */
	private QuotaState validateAndUpdateQuotaStateWithMultiSlices(String subscriberID, QuotaProfile quotaProfile,
			QuotaState qmQuota, SCAS_BB_Quota sceQuota, long currentTimeMillis) {
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		long endAggTime = qmQuota.getNextAggregationPeriodTime();
		long startAggTime = calculateStartAggregationPeriod(endAggTime, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());
		long currentAggPeriod = endAggTime - startAggTime;
		long currentPeriodFromStartAggTime = currentTimeMillis - startAggTime;
		// Either test being true means less than one full slice is missing, so only the count of
		// valid slices needs fixing.
		if (currentPeriodFromStartAggTime <= currentAggPeriod || currentPeriodFromStartAggTime < currentAggPeriod + slicePeriodInMillis) {	//no missing periods or missing slice
			return addOrRemoveSlicesFromTheBeginingIfNeeded(subscriberID, quotaProfile, qmQuota, startAggTime, currentTimeMillis);
		}
		//here missing slices exists or it is needed to replenish quota.
		if (currentPeriodFromStartAggTime >= currentAggPeriod * 2)	{
			// At least a whole period was missed, so all slices are refilled instead of appended
			// one by one.
			replenishQuota(qmQuota, quotaProfile, false, currentTimeMillis);
			return qmQuota;
		}
		//Aggregation period was not passed - add the missing slices at the end
		long tmpSliceStartInMillis = qmQuota.getNextAggregationPeriodTime();
		// Example: a 24 h window of 1 h slices ending at T, with now = T + 3.5 h. Slices are added
		// at T, T + 1 h and T + 2 h, and the end moves to T + 3 h. The slice still running is left
		// for the normal slide.
		while (currentTimeMillis > tmpSliceStartInMillis + slicePeriodInMillis) {
			addNewSliceAtTheEnd(subscriberID, quotaProfile, qmQuota, tmpSliceStartInMillis, currentTimeMillis);
			tmpSliceStartInMillis += slicePeriodInMillis;
		}
		// The new end covers only the appended slices; trimming of old slices happens in the call
		// below.
		qmQuota.setNextAggregationPeriodTime(tmpSliceStartInMillis);
		qmQuota.setLastReplenishTime(currentTimeMillis);
		return addOrRemoveSlicesFromTheBeginingIfNeeded(subscriberID, quotaProfile, qmQuota, startAggTime, currentTimeMillis);
	}

	/**
	 * Makes the number of valid slices match the profile. Missing slices are added before the
	 * window start, each one slice earlier than the last, and extra slices are removed from the
	 * front. Bucket 1's valid slice count stands for every bucket.
	 */
	private QuotaState addOrRemoveSlicesFromTheBeginingIfNeeded(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long startAggTime, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		// Only bucket 1 is counted, on the basis that all buckets always gain or lose slices
		// together.
		int validNumberOfSlices = qmQuota.getNumOfValidQmBucketSlices(1);
		int numberOfSlices = quotaProfile.getNumberOfSlices();
		
		if (isDebugEnabled) {
			String[] messages = new String[] {"addOrRemoveSlicesFromTheBeginingIfNeeded() starts: subscriber = ", subscriberID,
					", quota state = ", qmQuota.toFormattedString(quotaProfile), ", quotaProfile = ", quotaProfile.getName(),
					", validNumberOfSlices = ", "" + validNumberOfSlices, ", numberOfSlices = ", "" + numberOfSlices};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// Example: the profile needs 4 slices and 2 are valid, so slices starting at start − 1
		// slice and start − 2 slices are added, each filled with the full per-slice quota.
		if (validNumberOfSlices < numberOfSlices) {
			qmQuota.setOverrideOperation();
			int numberOfSlicesToAdd = numberOfSlices - validNumberOfSlices;
			for (int idx = 1; idx <= numberOfSlicesToAdd; idx++) {
				// Each added slice starts one more slice period before startAggTime, so the oldest
				// slice ends up first.
				long newSliceStart = startAggTime - idx * slicePeriodInMillis;
				addNewSliceAtTheBegining(subscriberID, quotaProfile, qmQuota, newSliceStart, currentTimeMillis);
			}
		}
		else if (validNumberOfSlices > numberOfSlices) {
			// The override flag is set on the state before slices are removed, as in the add
			// branch.
			qmQuota.setOverrideOperation();
			int numberOfSlicesToRemove = validNumberOfSlices - numberOfSlices;
			for (int idx = 1; idx <= numberOfSlicesToRemove; idx++) {
				removeNewSliceFromTheBegining(subscriberID, quotaProfile, qmQuota, currentTimeMillis);
			}
		}
		if (isDebugEnabled) {
			String[] messages = new String[] {"addOrRemoveSlicesFromTheBeginingIfNeeded() ends: subscriber = ", subscriberID,
					", quota state = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		return qmQuota;
	}

	/**
	 * Example with a 60-minute slice: a period end 30 minutes ago gives true, since 30 ≤ 60 / 2;
	 * 31 minutes gives false. The slice length is divided as an integer, so an odd length rounds
	 * down.
	 */
	private boolean isConsumeQuotaFromPreviousSlice(boolean isNewAggPeriodArrived, long aggregationPeriodTime, long slicePeriodInMillis,
			long currentTimeMillis) {
		// Always false when no new period has arrived.
		if (isNewAggPeriodArrived && ((currentTimeMillis - aggregationPeriodTime) <= slicePeriodInMillis / 2)) {
			return true;
		}
		return false;
	}

	/**
	 * -1 marks a state with no scheduled period end.
	 */
	private boolean isNewAggPeriodArrived(long aggregationPeriodTime, long currentTimeMillis) {
		if (aggregationPeriodTime != -1 && aggregationPeriodTime <= currentTimeMillis) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each bucket receives its full per-slice quota for the new slice at sliceStartInMillis, so
	 * added history counts as unused.
	 */
	private void addNewSliceAtTheBegining(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota,
			long sliceStartInMillis, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int numberOfBuckets = qmQuota.getNumOfQmBuckets();
		for (int bucketId = 1; bucketId <= numberOfBuckets; bucketId++) {
			long quotaBucketPerSlice = quotaProfile.getQuotaBucketPerSlice(bucketId);
			// The bucket loop runs to the state's bucket count and reads per-slice sizes from the
			// profile, so both must have the same buckets.
			qmQuota.addQmBucketSliceAtTheBegining(bucketId, quotaBucketPerSlice, sliceStartInMillis);
			if (isDebugEnabled) {
				String[] messages = new String[] {"A new slice was added at the begining for subscriebr ", subscriberID,
						", quota bucket = ", "" + quotaBucketPerSlice, ", slice period = ",
						"" + quotaProfile.getSlicePeriodInMillis(), ", slice start time = ", "" + sliceStartInMillis,
						", current time = ", "" + currentTimeMillis};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}		
	}
	
	/**
	 * Appends one slice with full per-slice quota to every bucket, starting at sliceStartInMillis.
	 */
	private void addNewSliceAtTheEnd(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota,
			long sliceStartInMillis, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int numberOfBuckets = qmQuota.getNumOfQmBuckets();
		for (int bucketId = 1; bucketId <= numberOfBuckets; bucketId++) {
			long quotaBucketPerSlice = quotaProfile.getQuotaBucketPerSlice(bucketId);
			qmQuota.addQmBucketSliceAtTheEnd(bucketId, quotaBucketPerSlice, sliceStartInMillis);
			if (isDebugEnabled) {
				String[] messages = new String[] {"A new slice was added at the end for subscriebr ", subscriberID,
						", quota bucket = ", "" + quotaBucketPerSlice, ", slice period = ",
						"" + quotaProfile.getSlicePeriodInMillis(), ", slice start time = ", "" + sliceStartInMillis,
						", current time = ", "" + currentTimeMillis};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}
	}
	
	/**
	 * Removes the oldest slice from every bucket, one call per slice to drop.
	 */
	private void removeNewSliceFromTheBegining(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int numberOfBuckets = qmQuota.getNumOfQmBuckets();
		for (int bucketId = 1; bucketId <= numberOfBuckets; bucketId++) {
			qmQuota.removeQmBucketSliceFromTheBegining(bucketId);
			if (isDebugEnabled) {
				String[] messages = new String[] {"An old slice was removed from the begining of the list for subscriebr ", subscriberID,
						", current time=", "" + currentTimeMillis};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}
	}
	
	/**
	 * Moves the window forward when its end has passed. A one-slice profile is replenished
	 * outright. A multi-slice profile gains one full slice starting at the old end, the oldest
	 * slice is marked for removal, and the end advances by one slice, so each call moves the
	 * window by one slice only.
	 */
	private QuotaState performSlidingWindow(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"performSlidingWindow() starts: subscriber = ", subscriberID, ", qmQuota = ",
					qmQuota.toFormattedString(quotaProfile), ", currentTimeMillis =", new Date(currentTimeMillis).toString()};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}

		int numberOfSlices = quotaProfile.getNumberOfSlices();
		// The end is still in the future, so the state is returned untouched.
		if (qmQuota.getNextAggregationPeriodTime() > currentTimeMillis) {	//aggregation period not ended yet - nothing to do
			return qmQuota; 
		}
		
		// With one slice the whole window is refilled and may jump ahead several periods to cover
		// now.
		if (numberOfSlices == 1) {
			replenishQuota(qmQuota, quotaProfile, false, currentTimeMillis);
		} else {
			// Multi-slice windows are rejected for type 3 (monthly) and for type -1.
			if (quotaProfile.getAggregationPeriodType() == -1L  || quotaProfile.getAggregationPeriodType() == 3 ) {
				throw new IllegalStateException("In case of monthly, NONE (infinity) aggregation type valid number of slices is 1");
			}
			
			// The new slice starts where the old window ended, so no gap forms between slices.
			long lastAggregationPeriodEndTime = qmQuota.getNextAggregationPeriodTime();
			long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
			long newNextAggregationPeriodTime = lastAggregationPeriodEndTime + slicePeriodInMillis;
			
			//slide the window by one slice
			qmQuota.setNextAggregationPeriodTime(newNextAggregationPeriodTime);
	      	// Marks the slide time as the last replenish, which the profile-configuration change
	      	// test compares against.
	      	qmQuota.setLastReplenishTime(currentTimeMillis);
	      	int numberOfBuckets = qmQuota.getNumOfQmBuckets();
			for (int bucketId = 1; bucketId <= numberOfBuckets; bucketId++) {
				long quotaBucketPerSlice = quotaProfile.getQuotaBucketPerSlice(bucketId);
				// The new slice gets the full per-slice quota for each bucket.
				qmQuota.addQmBucketSliceAtTheEnd(bucketId, quotaBucketPerSlice, lastAggregationPeriodEndTime);
				// The oldest slice is only marked here, so its removal is left to the QuotaState
				// class.
				qmQuota.masrkedQmBucketSliceAsToBeRemoveFromTheBegining(bucketId);
			}
		}

		if (isDebugEnabled) {
			String[] messages = new String[] {"performSlidingWindow() ends: subscriber = ", subscriberID, ", qmQuota = ",
					qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		return qmQuota;
	}
	
	/**
	 * Used after a profile change that keeps history. It moves the stored end forward by one slice
	 * without adding or refilling any slice, so consumption stays charged to the current buckets.
	 */
	private QuotaState performOperationOnAggEndAndProfileChange(String subscriberID, QuotaProfile quotaProfile, 
			QuotaState qmQuota, long currentTimeMillis) {
			boolean isDebugEnabled = logcat.isDebugEnabled();
			if (isDebugEnabled) {
				StringBuilder strBuilder = new StringBuilder(); 
				strBuilder.append("performOperationOnAggEndAndProfileChange() starts: subscriber = ").append(subscriberID);
				strBuilder.append(", qmQuota = ").append(qmQuota.toFormattedString(quotaProfile));
				strBuilder.append(", currentTimeMillis =").append(qmQuota.toFormattedString(quotaProfile));
				logcat.debug(strBuilder.toString());
			}
		
			// Reads the current end, which becomes the base for the one-slice step.
			long lastAggregationPeriodEndTime = qmQuota.getNextAggregationPeriodTime();	
			long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
			long newNextAggregationPeriodTime = lastAggregationPeriodEndTime + slicePeriodInMillis;
			
			//only move the next aggregation period time, quota is not replenished
			qmQuota.setNextAggregationPeriodTime(newNextAggregationPeriodTime);

			if (isDebugEnabled) {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("performOperationOnAggEndAndProfileChange() ends: subscriber = ").append(subscriberID);
				strBuilder.append(", qmQuota = ").append(qmQuota.toFormattedString(quotaProfile));
				strBuilder.append(", currentTimeMillis =").append(qmQuota.toFormattedString(quotaProfile));
				logcat.debug(strBuilder.toString());
			}
			return qmQuota;
	}
	
	
	
	/**
	 * Each entry point counts the event before locking, so the counter includes reports later
	 * dropped by the lock or the filters.
	 */
	public void quotaStateRestoreIndication(String subscriberID, Quota quota) {
		// Restore reports lead to all SCE buckets being treated as zero in handleQuotaIndication.
		quotaStateRestoreCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_STATE_RESTORE);
	}
	
	public void quotaStatusIndication(String subscriberID, Quota quota) {
		quotaStatusCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_STATUS);
	}
	
	public void quotaBelowThresholdIndication(String subscriberID, Quota quota) {
		quotaBelowThresholdCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_BELOW_THRESHOLD);
	}
	
	public void quotaDepletedIndication(String subscriberID, Quota quota) {
		quotaDepletedCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_DEPLETED);
	}
	
	
	/**
	 * Releases all ten counters; the listener should not be used after this.
	 */
	public void close() {
		quotaStateRestoreCounter.close();
		quotaStatusCounter.close();
		quotaBelowThresholdCounter.close();
		quotaDepletedCounter.close();
		quotaUpdateCounter.close();
		quotaUpdateResultSuccess.close();
		quotaUpdateResultFailure.close();
		quotaReUpdateResultSuccess.close();
		quotaReUpdateCounter.close();
		quotaProcessedCounter.close();
	}
	
	/**
	 * Picks the next period end for a new state, adding any random gap from the profile.
	 */
	private long calculateNextAggPeriodStartTime(QuotaProfile quotaProfile) {
		if (quotaProfile.getNumberOfSlices() == 1) {
			return calculateNextAggPeriodStartTimeWithOneSlice(quotaProfile);
		} else {
			return calculateNextAggPeriodStartTimeWithMultiSlices(quotaProfile);
		}
	}
	
	// aggregation period types: 0 hourly, 1 daily, 2 weekly, 3 monthly, 4 minutes, 5 none (infinity)
	private long calculateNextAggPeriodStartTimeWithOneSlice(QuotaProfile quotaProfile) {
		// Builds the next period boundary from the current time by setting the profile's minute,
		// hour and day fields. It then steps forward one period at a time until the boundary is no
		// earlier than now. Seconds are set to 0, while the millisecond field keeps the current
		// time's value.
		int aggPeriodType = quotaProfile.getAggregationPeriodType();
		int aggPeriodValue = quotaProfile.getAggregationPeriod();

		
		// Type 5 returns Long.MAX_VALUE, which reportQuotaDepletedToUserLog also checks to omit an
		// end date.
		if (aggPeriodType == 5){
			return Long.MAX_VALUE;	//for infinity we need next period time to be VERY far in the future. it will also serve as a flag marking that period type is NONE.
		}
		// The clone shares the current instant, so anchor and reference start out equal.
		Calendar curTime = Calendar.getInstance();
		Calendar aggPeriodStart = (Calendar) curTime.clone();

		
		
		
		// Example for type 4 with a value of 15 and minute 0, at 10:37: the anchor becomes 10:00
		// and steps to 10:15, 10:30 and 10:45, which is returned.
		if (aggPeriodType == 4) {
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			while (aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.MINUTE, aggPeriodValue);
			}
		} else if (aggPeriodType == 0) {
			// Hourly: the configured minute within the current hour, moved one hour ahead if
			// already past.
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			while (aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.HOUR_OF_DAY, 1);
			}
		} else if (aggPeriodType == 1) {
			// Example for daily at 02:30 and now 10:15: today 02:30 is already past, so tomorrow
			// 02:30 is returned.
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			while (aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.DATE, 1);
			}
		} else if (aggPeriodType == 2) {
			// The profile's day index is mapped to a Calendar day constant; setting DAY_OF_WEEK
			// stays within the current calendar week, so the loop may add one week.
			int dayOfWeek = QuotaProfile.CALENDAR_DAYS_OF_WEEK[quotaProfile.getDayOfWeek()]; 
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			// Day, hour and minute are set together, so the boundary falls on the profile's
			// weekday at its configured time.
			aggPeriodStart.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			while (aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.WEEK_OF_YEAR, 1);
			}
		} else if (aggPeriodType == 3) {
			// Monthly anchors on the configured day of month and time, stepping either by a fixed
			// day count or by one calendar month.
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			aggPeriodStart.set(Calendar.DAY_OF_MONTH, quotaProfile.getDayOfMonth());
			while (aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				// A fixed day count is used only when calendar handling is off and the count is
				// positive; otherwise whole months are added.
				if(!config.isHandleAggregationPeriodInCalender() && config.noOfDaysAsAggregationPeriod() > 0){
					System.out.println("handle_aggregation_period_in_calender is false and no_of_days given as " + config.noOfDaysAsAggregationPeriod());
					logcat.debug("handle_aggregation_period_in_calender is false and no_of_days given as " + config.noOfDaysAsAggregationPeriod());
					aggPeriodStart.add(Calendar.DATE,config.noOfDaysAsAggregationPeriod());
				}else{
					aggPeriodStart.add(Calendar.MONTH, 1);
				}
			}
		}

		// The random gap is added after stepping, so the stored end can be later than the exact
		// boundary.
		long start = aggPeriodStart.getTimeInMillis();
		// The gap is a share of the whole period length, computed from the boundary and type.
		long gap = calculateGapPeriod(quotaProfile.getAggregationPeriodGap(), start, aggPeriodType, aggPeriodValue);
		return start + gap;
	}
	
	/**
	 * For multi-slice profiles the first boundary is the next slice edge at or after now, counted
	 * from the configured time anchor. Types 5 and 3 are rejected and any type other than 0, 1, 2
	 * or 4 throws.
	 */
	private long calculateNextAggPeriodStartTimeWithMultiSlices(QuotaProfile quotaProfile) {
		int aggPeriodType = quotaProfile.getAggregationPeriodType();
		quotaProfile.getAggregationPeriod();
		
		
		// Slice length in minutes drives the forward steps and the gap.
		int aggSlicePeriodInMinutes = quotaProfile.getSlicePeriodInMinutes();

		// Monthly and infinity periods cannot be sliced, so these types throw before any date
		// work.
		if (aggPeriodType == 5 || aggPeriodType == 3) {
			throw new IllegalStateException("In case of monthly, NONE (infinity) aggregation type valid number of slices is 1");
		}
		
		Calendar curTime = Calendar.getInstance();
		Calendar aggPeriodStart = (Calendar) curTime.clone();

		// Types 4 and 0 anchor only on the minute; the slice steps below then find the next edge.
		if (aggPeriodType == 4 || aggPeriodType == 0) {
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
		}
		else if (aggPeriodType == 1) {
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
		} else if (aggPeriodType == 2) {
			int dayOfWeek = QuotaProfile.CALENDAR_DAYS_OF_WEEK[quotaProfile.getDayOfWeek()]; 
			aggPeriodStart.set(Calendar.SECOND, 0);
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			aggPeriodStart.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		} else {
			throw new IllegalStateException("Unknown aggregation type: " + aggPeriodType);
		}
		// Example for a daily profile anchored at 00:00 with 60-minute slices, at 10:20: the steps
		// run 01:00, … 10:00, 11:00, and 11:00 is returned before any gap.
		while (aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
			aggPeriodStart.add(Calendar.MINUTE, aggSlicePeriodInMinutes);
		}
		long start = aggPeriodStart.getTimeInMillis();
		// Here the gap is a share of one slice rather than of the whole period.
		long gap = calculateGapPeriod(quotaProfile.getAggregationPeriodGap(), start, aggSlicePeriodInMinutes * MINUTE_TO_MSEC);
		return start + gap;
	}
	
	/**
	 * Returns a random delay of up to profileGap percent of the period that starts at
	 * aggPeriodStart. Example: a gap of 10 on an hourly period gives up to 360,000 ms. A value of
	 * zero or less gives no delay.
	 */
	private long calculateGapPeriod(int profileGap, long aggPeriodStart,
			int aggPeriodType, int aggPeriodValue) {

		long gap = 0L;

		// Only a positive percentage triggers the period-length calculation.
		if (profileGap > 0)
		{
			long end = calculateEndAggregationPeriod(aggPeriodStart,
					aggPeriodType, aggPeriodValue);
			// Math.random() is in [0, 1), so the delay is always below the full percentage.
			gap = (long)(Math.random() * profileGap / 100.0 *
					(end - aggPeriodStart));

		}

		return gap;
	}
	
	/**
	 * Same random delay, based on one slice. Example: a gap of 50 with a 30-minute slice gives up
	 * to 900,000 ms.
	 */
	private long calculateGapPeriod(int profileGap, long aggPeriodStart,
			long slicePeriod) {

		long gap = 0L;

		if (profileGap > 0)
		{
			// The end is just start plus slice, so end minus start is the slice length itself.
			long end = aggPeriodStart + slicePeriod;
			gap = (long)(Math.random() * profileGap / 100.0 *
					(end - aggPeriodStart));
		}

		return gap;
	}
	
	/**
	 * Adds one period to a start time by type. Type 4 uses the given number of minutes, types 0 to
	 * 2 use fixed hour, day and week lengths, and type 3 uses calendar months or a fixed day
	 * count. Any other type falls back to one day.
	 */
	private long calculateEndAggregationPeriod(long aggregationPeriodStart, int aggregationPeriodType, long aggregationPeriodValue) {
		if (aggregationPeriodType == 4) {	// minutes
			return aggregationPeriodStart + (aggregationPeriodValue * MINUTE_TO_MSEC);
		}
		if (aggregationPeriodType == 0) {	// hourly
			return aggregationPeriodStart + HOUR_TO_MSEC;
		}
		if (aggregationPeriodType == 1) {	// daily
			return aggregationPeriodStart + DAY_TO_MSEC;
		}
		if (aggregationPeriodType == 2) {	// weekly
			return aggregationPeriodStart + WEEK_TO_MSEC;
		}
		// Monthly ends follow the calendar, so 31 January plus one month is clamped by Calendar to
		// the last day of February.
		if (aggregationPeriodType == 3) {	// monthly
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(aggregationPeriodStart);
			// The same day-count rule as in calculateNextAggPeriodStartTimeWithOneSlice, so a
			// period's start and end stay consistent.
			if(!config.isHandleAggregationPeriodInCalender() && config.noOfDaysAsAggregationPeriod() > 0){
				System.out.println("handle_aggregation_period_in_calender is false and no_of_days given as " + config.noOfDaysAsAggregationPeriod());
				logcat.debug("handle_aggregation_period_in_calender is false and no_of_days given as " + config.noOfDaysAsAggregationPeriod());
				calendar.add(Calendar.DATE, config.noOfDaysAsAggregationPeriod());
			}else{
				calendar.add(Calendar.MONTH, 1);
			}
			return calendar.getTimeInMillis();
		}
		if (aggregationPeriodType == 5) {	// none (infinity)
			return Long.MAX_VALUE;
		}
		
		// Unknown types are treated as daily.
		return aggregationPeriodStart + DAY_TO_MSEC;
	}
	
	
	/**
	 * Inverse of calculateEndAggregationPeriod: subtracts one period from the given end. Type 5
	 * has no real start, so the current time is returned.
	 */
	private long calculateStartAggregationPeriod(long nextAggPeriodStart, int aggPeriodType, long aggPeriodValue) {
		if (aggPeriodType == 4) {	// minutes
			return nextAggPeriodStart - (aggPeriodValue * MINUTE_TO_MSEC);
		}
		if (aggPeriodType == 0) {	// hourly
			return nextAggPeriodStart - HOUR_TO_MSEC;
		}
		if (aggPeriodType == 1) {	// daily
			return nextAggPeriodStart - DAY_TO_MSEC;
		}
		if (aggPeriodType == 2) {	// weekly
			return nextAggPeriodStart - WEEK_TO_MSEC;
		}
		// Monthly subtracts a calendar month or the fixed day count, under the same rule as the
		// forward calculations.
		if (aggPeriodType == 3) {	// monthly
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(nextAggPeriodStart);
			if(!config.isHandleAggregationPeriodInCalender() && config.noOfDaysAsAggregationPeriod() > 0){
				logcat.debug("handle_aggregation_period_in_calender is false and no_of_days given as " + config.noOfDaysAsAggregationPeriod());
				calendar.add(Calendar.DATE, -config.noOfDaysAsAggregationPeriod());
			}else{
				calendar.add(Calendar.MONTH, -1);
			}
			return calendar.getTimeInMillis();
		}
		// For infinity the start is now, so the elapsed time from start is close to zero and never
		// triggers a replenish.
		if (aggPeriodType == 5) {	// none (infinity)
			return System.currentTimeMillis();
		}
		
		// Unknown types go back one day, matching the forward default.
		return nextAggPeriodStart - DAY_TO_MSEC;
	}
	
	/**
	 * Returns the profile's slice length, or the whole period length when the profile gives -1. A
	 * -1 length is valid only for a single slice, and any other slice count throws.
	 */
	private long calculateSlicePeriod(QuotaProfile quotaProfile, long endAggPeriodTime) {
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		// -1 marks a profile without its own slice length.
		if (slicePeriodInMillis == -1L) {
			int aggPeriodType = quotaProfile.getAggregationPeriodType();
			int aggPeriodValue = quotaProfile.getAggregationPeriod();
			
			int numberOfSlices = quotaProfile.getNumberOfSlices();
			// Throws with the type name and slice count so a bad profile shows up in the log.
			if (numberOfSlices != 1) {
				throw new IllegalStateException("Slice period is: " + slicePeriodInMillis + ". This value is valid only in case of number of slices is 1." + 
						"Aggregation type is: " + QuotaProfile.AGGREGATION_PERIODS_TYPES[aggPeriodType] + 
						"Number of slices is: " + numberOfSlices);
			}
			// The period length is measured back from the given end, so monthly lengths follow the
			// calendar.
			long startAggPeriodTime = calculateStartAggregationPeriod(endAggPeriodTime, aggPeriodType, aggPeriodValue);  
			long aggregationPeriod = endAggPeriodTime - startAggPeriodTime;
			return aggregationPeriod;
		}
		return slicePeriodInMillis;
	}
	
	/**
	 * Counts the slices between sliceStart and the period end, stepping back one slice at a time,
	 * and converts that to a slice position. Example: end T, start T − 2.5 h, 1 h slices: the
	 * steps are T − 1 h, T − 2 h and T − 3 h, so the count is 3, and with 24 slices the result is
	 * 22.
	 */
	private int calculateNumberOfSlices(long aggregationPeriodEnd, long sliceStart, long slicePeriod, int numberOfSlices, int aggregationType) {
		// A -1 slice length means one slice, so the position is always 1.
		if (slicePeriod == -1L) {
			return 1;
		}
		int sliceCounter = 0;
		long sliceEnd = aggregationPeriodEnd;
		// The loop counts a partial slice as a whole one, because it runs until the edge reaches
		// or passes the start.
		while (sliceEnd > sliceStart) {
			sliceEnd -= slicePeriod;
			if (++sliceCounter > 24) {	//infinite loop protection
				throw new IllegalStateException("sliceCounter: " + sliceCounter + " is greater than MAX SLICE NUMBER: " +
						24);
			}
		}
		// This maps the count to a position; slices further back give smaller positions.
		return numberOfSlices - sliceCounter + 1;
	}
	
	/**
	 * Builds a report with bucket IDs "1" to "n" for the profile's bucket count and every value 0,
	 * keeping the original profile ID, reason and timestamp.
	 */
	private SCAS_BB_Quota createInitialSceQuota(QuotaProfile quotaProfile, SCAS_BB_Quota sceQuota) {
		String bucketIDs[] = new String[quotaProfile.getNumberOfBuckets()];
		for (int i = 0; i < bucketIDs.length; i++)
			bucketIDs[i] = String.valueOf(i + 1);
		long bucketValues[] = new long[bucketIDs.length];
		Arrays.fill(bucketValues, 0);

		// A new object is returned, so the caller's reference must be replaced for the zeroed
		// values to take effect.
		sceQuota = new SCAS_BB_Quota(bucketIDs, bucketValues, sceQuota.getQuotaProfileId(), sceQuota.getReason(),
				sceQuota.getTimestamp());
		return sceQuota;
	}
	
	/**
	 * Builds a zeroed report for the login path: the given package as profile ID, reason 0 and the
	 * current time as timestamp.
	 */
	private SCAS_BB_Quota createSceQuota(QuotaProfile quotaProfile, int packageId) {
		String bucketIDs[] = new String[quotaProfile.getNumberOfBuckets()];
		for (int i = 0; i < bucketIDs.length; i++)
			bucketIDs[i] = String.valueOf(i + 1);
		long bucketValues[] = new long[bucketIDs.length];
		Arrays.fill(bucketValues, 0);
		
		// Reason 0 matches QUOTA_STATUS_PERIODIC, which keeps the logout-only branches from
		// running for this report.
		return new SCAS_BB_Quota(bucketIDs, bucketValues, packageId, 0, System.currentTimeMillis());
	}
	
	/**
	 * Relabels an existing state with a new profile ID and marks now as the last replenish. The
	 * penalty window is kept only when the new profile has a penalty period; otherwise it is
	 * cleared to -1/-1. Bucket contents are not touched.
	 */
	private QuotaState updateQuotaStateWithNewQuotaProfile(String subscriberID, QuotaProfile quotaProfile, int profileId, QuotaState quotaState,
			long currentTimeMillis, long penaltyStartTime, long penaltyEndTime) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"updateQuotaStateWithNewQuotaProfile starts: subcriber = ", subscriberID, ", quota profile = ", quotaProfile.getName(),
					", reported profile id = ", "" + profileId, ", quota state = ", quotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		// The profile ID is set before the penalty fields, and both are saved by the caller.
		quotaState.setQuotaProfileID(profileId);
		quotaState.setLastReplenishTime(currentTimeMillis);
		// A penalty period of -1 means the profile has no penalty, so stale penalty timing is
		// cleared.
		if (quotaProfile.getPenaltyPeriod() != -1L) {
			setPenaltyTime(quotaState, penaltyStartTime, penaltyEndTime);
		} else 
			setPenaltyTime(quotaState, -1L, -1L);
		if (isDebugEnabled) {
			String[] messages = new String[] {"updateQuotaStateWithNewQuotaProfile ends: Quota state = ", quotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		return quotaState;
	}
	
	/**
	 * Builds a full state for a profile. Every bucket slice gets the per-slice quota, slice starts
	 * run from the window start, SCE buckets and breach times are reset, the state is tied to this
	 * SCE, and the next period end is computed from now.
	 */
	private QuotaState createInitialQuotaState(QuotaProfile quotaProfile, SCAS_BB_Quota sceQuota, boolean quotaSubsExist,
			long penaltyStartTime, long currentTimeInMillis) {
		int numOfBuckets = quotaProfile.getNumberOfBuckets();
		int numOfSlices = quotaProfile.getNumberOfSlices();
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		// The flag picks the type code: 2 when replacing an existing state on a profile change, 0
		// for a first-time state.
		QuotaState quotaState = new QuotaState(quotaSubsExist ? (short) 2 : (short) 0, numOfBuckets);
		// The end includes any random gap, while the start below is derived back from that end, so
		// slice starts shift by the same gap.
		long nextAggPeriod = calculateNextAggPeriodStartTime(quotaProfile);
		
		// Start is one full period before the end, whatever the slice count.
		long startAggPeriod = calculateStartAggregationPeriod(nextAggPeriod, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			StringBuffer strBuffer=new StringBuffer();
			strBuffer.append("In createInitialQuotaState: nextAggPeriod=" + nextAggPeriod);
			strBuffer.append("startAggPeriod=" + startAggPeriod);
			if (nextAggPeriod<=startAggPeriod) {
				strBuffer.append("@@@ nextAggPeriod<=startAggPeriod: ");
				strBuffer.append(Exceptions.getExceptionDumpString(new Exception(), false));
			}			
			strBuffer.append(",Type=" + quotaProfile.getAggregationPeriodType());
			strBuffer.append(",period=" + quotaProfile.getAggregationPeriod());
			logcat.debug(strBuffer.toString());
		}
		
		// Arrays are [bucket][slice], with bucket IDs stored at index ID − 1.
		long[][] bucketIdQmRemainingQuotaBuckets = new long[numOfBuckets][numOfSlices]; 
		long[][] bucketIdQmBucketSliceStarts = new long[numOfBuckets][numOfSlices];		
		for (int bucketIdx = 0; bucketIdx < numOfBuckets; bucketIdx++) {
			for (int sliceIdx = 0; sliceIdx < numOfSlices; sliceIdx++) {
				bucketIdQmRemainingQuotaBuckets[bucketIdx][sliceIdx] = quotaProfile.getQuotaBucketPerSlice(bucketIdx + 1);
				// Example: 3 slices of 1 h starting at S give slice starts S, S + 1 h and S + 2 h.
				bucketIdQmBucketSliceStarts[bucketIdx][sliceIdx] = startAggPeriod + sliceIdx * slicePeriodInMillis;
			}
		}
		quotaState.setQmRemainingQuotaBuckets(bucketIdQmRemainingQuotaBuckets);
		quotaState.setQmBucketsSliceStarts(bucketIdQmBucketSliceStarts);
		// No bucket starts in breach.
		quotaState.resetBreachTime(numOfBuckets);
		// The SCE mirror starts empty, so the first provide step treats every reported value
		// against zero.
		quotaState.resetSceBuckets(numOfBuckets);
		// Binds the new state to this listener's SCE.
		quotaState.setSceIP(sceIP);
		// A provision time of 0 means no quota has been provided yet, so the first report is never
		// inside the grace window.
		quotaState.setLastQuotaProvisionTime(0L);	//just to initialize
		quotaState.setNextAggregationPeriodTime(nextAggPeriod); 
		quotaState.setLastReplenishTime(currentTimeInMillis);
		// The reported profile ID is stored, which is the ID later compared to detect profile
		// switches.
		quotaState.setQuotaProfileID(sceQuota.getQuotaProfileId());
		// With a penalty period the monitor time is set to the first period end, so out-of-penalty
		// checks start after one period.
		if(quotaProfile.getPenaltyPeriod() != -1L){
			setPenaltyTime(quotaState, penaltyStartTime, nextAggPeriod);
		}
		if (isDebugEnabled) {
			String[] messages = new String[] {"createInitialQuotaState() end: quota state = ", quotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		return quotaState;
	}
	
	/**
	 * Decides whether a penalty ends. Post-penalty levels are tried in order, and within each
	 * level the buckets are tried in order. A bucket used at or above its threshold extends
	 * monitoring to the period end plus the penalty period. Otherwise, or always at period end,
	 * the first such bucket moves the subscriber to that level's profile through handlePenalty.
	 */
	private int handleOutOfPenalty(String subscriberID, QuotaState qmQuota, QuotaProfile quotaProfile, long currentTimeMillis, boolean isDueToAggregationPeriodEnd) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		int returnProfileType = NO_CHANGE_IN_PROFILE;
		if (isDebugEnabled) {
			String[] messages = new String[] {"handleOutOfPenalty() starts: Subscriber ", subscriberID, ", quotaProfile = ", quotaProfile.getName(),
					", QuotaState = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		int numOfBuckets = qmQuota.getNumOfQmBuckets();
		int numOfPostPenalty = quotaProfile.getNumOfPostPenalty();
		// Without post-penalty profiles the penalty cannot end here, so no change is returned.
		if(quotaProfile.getPostPenaltyProfiles()==null)
		{
			if (isDebugEnabled){
				logcat.debug("handleOutOfPenalty() ends: No threshold info - cannot move out of penalty...");
			}
			return returnProfileType;
		}
		boolean isPostpenaltyMeet = false;
		long[] thresholdPerParameter;
		// Levels are 1-based and tried in configuration order; the first level where a bucket
		// qualifies wins.
		for(int postPenalty = 1; postPenalty <= numOfPostPenalty; postPenalty++){
			thresholdPerParameter =  new long [numOfBuckets];
			// The threshold list must have one entry per bucket, because it is indexed by bucket
			// ID − 1.
			thresholdPerParameter = ArrayUtilities.objectArrayToLongArray(quotaProfile.getPostPenaltyThresholdPerParameters(postPenalty).toArray());
			for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++) {
				long endAggregationPeriodTime = qmQuota.getNextAggregationPeriodTime();
				long quotaBucketValue = quotaProfile.getQuotaBucketValue(bucketId);
				// Remaining quota is summed over all slices of the bucket.
				long remainingQMQuota = qmQuota.calculateRemainingQmQuota(bucketId);
				// Example: bucket value 1000 with 300 remaining means 700 used. A threshold of 500
				// extends monitoring, while a threshold of 800 lets the subscriber leave the
				// penalty.
				long usedQuotaWithinAggPeriod = quotaBucketValue - remainingQMQuota;
				if (isDebugEnabled) {
					String[] messages = new String[] {"Calculate used quota during aggregation period: subscriber = ", subscriberID, 
							", BucketId = ", "" + bucketId, ", quotaBucketValue = ", "" + quotaBucketValue, ", remainingQMQuota = ", "" + remainingQMQuota,
							", usedQuotaWithinAggPeriod = ", "" + usedQuotaWithinAggPeriod, ", postPenaltyThresholdsArray = ", 
							ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(thresholdPerParameter), FIELD_SEPARATOR)};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				// At period end this test is skipped, so the first bucket on the first level
				// always triggers the switch.
				if (usedQuotaWithinAggPeriod >= thresholdPerParameter[bucketId - 1] && !isDueToAggregationPeriodEnd) {
					if(returnProfileType == NO_CHANGE_IN_PROFILE)
					{
						// Monitoring is extended from the stored period end, not from now, and the
						// penalty start time is kept.
						long nextMonitorTime = endAggregationPeriodTime + quotaProfile.getPenaltyPeriodInMilli();
						setPenaltyTime(qmQuota, qmQuota.getPenaltyStartTime(),nextMonitorTime);
					}
					if (isDebugEnabled) {
						String[] messages = new String[] {"handleOutOfPenalty() ends: subscriber ", subscriberID,
								", src QuotaProfile id = ", "" + quotaProfile.getPackages()[0],
								", dest QuotaProfile id = ", "" + qmQuota.getQuotaProfileID(),
								", QuotaState = ", qmQuota.toFormattedString(quotaProfile)};
						logcat.debug(ArrayUtilities.appendToString(messages));
					}
					continue;	//penalty monitoring extended, check the next bucket
				}

				// The post-penalty profile name is indexed by level, not by bucket.
				String postPenaltyQuotaProfileName = quotaProfile.getPostPenaltyProfiles()[postPenalty - 1];
				if (postPenaltyQuotaProfileName == null)
					throw new IllegalStateException("Could not find post-penalty profile for threshold "
							+ thresholdPerParameter[bucketId - 1]
									+ " - might happen due to the configuration change");
				// The name must resolve in the current configuration; a missing profile throws and
				// aborts the notification.
				QuotaProfile postPenaltyQuotaProfile = config.getQuotaProfileByName(postPenaltyQuotaProfileName);
				if (postPenaltyQuotaProfile == null)
					throw new IllegalStateException("Could not find post-penalty profile for profile name " + postPenaltyQuotaProfileName
							+ " associate with threshold " + thresholdPerParameter[bucketId - 1] + " - might happen due to the configuration change");
				if (config.isLogAll() || config.isLogPenalty() || config.isLogBreaches() || isDebugEnabled) {
					// A period-end exit is written to the log4j log, while a threshold exit goes
					// to the user log with the threshold value.
					if(isDueToAggregationPeriodEnd){
						logcat.info("handle_out_of_penalty_on_aggregationperiod_end parameter was set to true (default value false), "
								+ "going out of penalty due to aggregation period end to quota profile " + postPenaltyQuotaProfile.getName());
					}else{
						reportMovingOutOfPenaltyToUserLog(subscriberID, thresholdPerParameter[bucketId - 1], postPenaltyQuotaProfile.getName(), isDueToAggregationPeriodEnd);
					}
				}
				// The switch goes from the current penalty profile to the post-penalty profile,
				// counting history against bucketId.
				returnProfileType = handlePenalty(subscriberID, qmQuota, quotaProfile, postPenaltyQuotaProfile,
						bucketId, currentTimeMillis);
				isPostpenaltyMeet = true;
				break;
			}
			// The first switch ends all checks; later levels are not considered.
			if(isPostpenaltyMeet)
				return returnProfileType;
		}
		return returnProfileType;
	}

	/**
	 * Refills all buckets to the profile's per-slice quota and rebuilds the window. The start
	 * comes from the stored end, or from now when the flag is set, and the window steps forward
	 * until its end is after now. Breach times are reset and the override flag is set.
	 */
	private void replenishQuota(QuotaState qmQuota, QuotaProfile quotaProfile, boolean setNowAsAggrPeriodStart, long currentTimeMillis){
		int numOfBuckets = quotaProfile.getNumberOfBuckets();
		int numOfSlices = quotaProfile.getNumberOfSlices();
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		int aggPeriodType = quotaProfile.getAggregationPeriodType();
		int aggPeriodValue = quotaProfile.getAggregationPeriod();
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"replenishQuota() starts: currentTimeMillis ", "" + currentTimeMillis,
					", setNowAsAggrPeriodStart = ", "" + setNowAsAggrPeriodStart, ", quotaProfile = ", quotaProfile.getName(),
					", QuotaState = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		long nextAggPeriodTime = qmQuota.getNextAggregationPeriodTime();
		
		// Start is one period before the stored end.
		long startAggPeriodTime = calculateStartAggregationPeriod(nextAggPeriodTime, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod()); 
		
		// With the flag set the window starts now and ends one full period later.
		if (setNowAsAggrPeriodStart) {	//new aggregation period starts from now
			startAggPeriodTime = currentTimeMillis;
			nextAggPeriodTime = calculateEndAggregationPeriod(startAggPeriodTime, aggPeriodType, aggPeriodValue);
		}
		
		if (isDebugEnabled) {
			StringBuffer strBuffer=new StringBuffer();
			strBuffer.append("In replenishQuota");
			strBuffer.append(", nextAggPeriod=" + nextAggPeriodTime);
			strBuffer.append(", startAggPeriod=" + startAggPeriodTime);
			strBuffer.append(",setNowAsAggrPeriodStart=" + setNowAsAggrPeriodStart);
			strBuffer.append(",currentTimeMillis=" + currentTimeMillis);			
			if (nextAggPeriodTime<=startAggPeriodTime) {
				strBuffer.append("@@@ nextAggPeriodTime<=startAggPeriodTime: ");
				strBuffer.append(Exceptions.getExceptionDumpString(new Exception(), false));
			}			
			strBuffer.append(",Type=" + quotaProfile.getAggregationPeriodType());
			strBuffer.append(",period=" + quotaProfile.getAggregationPeriod());
			logcat.debug(strBuffer.toString());
		}
		
		
		// Example for an hourly single-slice profile with end 10:00 and now 12:20: the window
		// steps to 10:00–11:00, then 11:00–12:00, then 12:00–13:00, and stops.
		while (nextAggPeriodTime <= currentTimeMillis) {
			if (numOfSlices == 1) {
				startAggPeriodTime = nextAggPeriodTime;
				nextAggPeriodTime = calculateEndAggregationPeriod(startAggPeriodTime, aggPeriodType, aggPeriodValue) ;
			} else {
				// Multi-slice windows slide by one slice per step, keeping a full-period length
				// between start and end.
				startAggPeriodTime += slicePeriodInMillis;
				nextAggPeriodTime = calculateEndAggregationPeriod(startAggPeriodTime, aggPeriodType, aggPeriodValue) ;
			}
		}
		// Fresh arrays replace the old slices, so all history and consumption are discarded.
		long[][] bucketIdQmRemainingQuotaBuckets = new long[numOfBuckets][numOfSlices];
		long[][] bucketIdQmSliceStarts = new long[numOfBuckets][numOfSlices];
		StringBuffer strBuffer = null;
		for (int bucketIdx = 0; bucketIdx < numOfBuckets; bucketIdx++) {
		  for (int sliceIdx = 0; sliceIdx < numOfSlices; sliceIdx++) {
			bucketIdQmRemainingQuotaBuckets[bucketIdx][sliceIdx] = quotaProfile.getQuotaBucketPerSlice(bucketIdx + 1);
			
			// Slice starts follow one another from the new start at slice intervals.
			bucketIdQmSliceStarts[bucketIdx][sliceIdx] = startAggPeriodTime + sliceIdx * slicePeriodInMillis;
			if (isDebugEnabled) {
				strBuffer = new StringBuffer();
				
				strBuffer.append("bucketIdQmSliceStarts[bucketIdx][sliceIdx]="+bucketIdQmSliceStarts[bucketIdx][sliceIdx]);
				strBuffer.append(",startAggPeriodTime=" + startAggPeriodTime);
				strBuffer.append(",sliceIdx=" + sliceIdx);
				strBuffer.append(",slicePeriodInMillis=" + slicePeriodInMillis);
				logcat.debug(strBuffer.toString());
			}
		  }
		}
		
		// The override flag is set before the arrays are replaced; the QuotaState class decides
		// what the flag means.
		qmQuota.setOverrideOperation();
		
		// A replenished state has no breached buckets.
		qmQuota.resetBreachTime(numOfBuckets);
		
		qmQuota.setQmRemainingQuotaBuckets(bucketIdQmRemainingQuotaBuckets);
		if (isDebugEnabled) {
			logcat.debug("In replenishQuota, bucketIdQmSliceStarts = " + bucketIdQmSliceStarts);
		}		
		qmQuota.setQmBucketsSliceStarts(bucketIdQmSliceStarts);
		
		
		qmQuota.setNextAggregationPeriodTime(nextAggPeriodTime);
		qmQuota.setLastReplenishTime(currentTimeMillis);
		
		if (isDebugEnabled) {
			String[] messages = new String[] {"replenishQuota() ends: QuotaState = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	}
	
	/**
	 * Reads the subscriber's "packageId" property from SM and returns the first comma-separated
	 * field as an int. Example: "7,21" gives 7. Any missing value, parse error or lookup exception
	 * returns SUBSCRIBER_PACKAGE_NOT_FOUND.
	 */
	private int getSubscriberPackageInSm(String subscriberID){
		try {
			SmmApi qm_api = qmMbean.getSmmApi();
			// The value is read through the SmmApi supplied by the QuotaManager MBean.
			SubscriberProperty subsProperty=qm_api.getProperty(new SubscriberName(subscriberID), "packageId");
			
			// A missing property or value counts as not found rather than package 0.
			if (subsProperty==null)
				return SUBSCRIBER_PACKAGE_NOT_FOUND;
			Object property = subsProperty.getValue();
			if(property == null)
				return SUBSCRIBER_PACKAGE_NOT_FOUND;
			
			String propString = property.toString();
			
			// Combo package values list several IDs; only the first names the profile.
			if(propString != null && propString.contains(FIELD_SEPARATOR)){
				propString = propString.split(FIELD_SEPARATOR)[0];
			}
						
			try {
				// A non-numeric value is logged and falls through to the not-found result.
				return Integer.parseInt(propString);
			} catch(NumberFormatException formatEx){
				logcat.error("failed to translate " + propString.toString() + " to integer");
			}
			
		}  catch (SubscriberDoesNotExistException ex1) {
			logcat.error("Failed to get subscriber " + subscriberID + " package - subscriber does not exist");
		} catch(WrapperException ex3){
			logcat.error("Failed to get subscriber " + subscriberID + " internal error occured: " + ex3,ex3);
		} catch (SubscriberIllegalName ex2) {
			logcat.error("Failed to get subscriber " + subscriberID + " package - subscriber name is illegal");
		}
		// Reached on every failure path, so callers only need to compare with -1.
		return SUBSCRIBER_PACKAGE_NOT_FOUND;
	}

	/**
	 * Writes the penalty profile's first package as the subscriber's packageId in SM. Failures are
	 * only logged, so SM and the stored state can disagree after an error.
	 */
	private void changeSubscriberPackageInSM(String subscriberID, QuotaProfile penaltyQuotaProfile) {
		try {
			 SmmApi qm_api = qmMbean.getSmmApi();
		     // The property is wrapped as an Integer, matching the numeric parse in
		     // getSubscriberPackageInSm.
		     SubscriberProperty value = new SubscriberProperty(new Integer(penaltyQuotaProfile.getPackages()[0]));
			 qm_api.setProperty(new SubscriberName(subscriberID), "packageId", value);
		} catch (SubscriberDoesNotExistException ex1) {
			logcat.error("Failed to change subscriber " + subscriberID + " package - subscriber does not exist");
		} catch (SubscriberIllegalName ex2) {
			logcat.error("Failed to change subscriber " + subscriberID + " package - subscriber name is illegal");
		} catch(WrapperException ex3){
			logcat.error("Failed to change subscriber " + subscriberID + " internal error occured: " + ex3);
		}
	}
	
	/**
	 * Moves a subscriber from one profile to another when a breach or post-penalty condition is
	 * met. Either the state is fully replenished under the destination, or each bucket's newest
	 * slice is set from the source usage. The penalty window is then restarted, the state
	 * relabelled and SM updated. The result code tells callers which mode ran.
	 */
	private int handlePenalty(String subscriberID, QuotaState qmQuota, QuotaProfile srcPenaltyQuotaProfile,
			QuotaProfile destPenaltyQuotaProfile, int bucketIdPenaltyIdenified, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"handlePenalty() starts: Subscriber ", subscriberID, ", bucketIdPenaltyIdenified = ", 
					"" + bucketIdPenaltyIdenified, ", srcPenaltyQuotaProfile = ", srcPenaltyQuotaProfile.getName(), 
					", destPenaltyQuotaProfile = ", destPenaltyQuotaProfile.getName(), ", QuotaState = ", qmQuota.toFormattedString(null)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		int numOfBuckets = qmQuota.getNumOfQmBuckets();
		int changeProfilType=NO_CHANGE_IN_PROFILE;
		// With reset, history is dropped and the state refilled under the destination profile's
		// sizes.
		if (config.isResetNeededOnPenaltyProfileSwitch()){
			if (isDebugEnabled){
				String[] messages = new String[] {"Profile was changed for subscriber ", subscriberID, ". Reset history"};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
			// The destination profile's slice count and sizes replace the old arrays entirely.
			replenishQuota(qmQuota, destPenaltyQuotaProfile, false, currentTimeMillis);
			changeProfilType=CHANGED_PROFILE_DUE_TO_PENALTY_RESET_HISTORY;
		}else{
			// Without reset only the newest slice of each bucket is rewritten; older slices keep
			// their values.
			for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++) {
				// The slice count of a bucket is used as the index of its newest slice.
				int lastSliceId = qmQuota.getNumOfQmBucketSlices(bucketId);
				long destBucketPerSlice = destPenaltyQuotaProfile.getQuotaBucketPerSlice(bucketId);
				long srcBucketPerSlice = srcPenaltyQuotaProfile.getQuotaBucketPerSlice(bucketId);
				long srcRemainingQmQuota = qmQuota.calculateRemainingQmQuota(bucketId);
				long newRmainingQuota;
				// Example: destination 500 per slice, source 1000 per slice, 200 remaining in the
				// source. The with-history formula gives 500 + 200 = 700, while the default gives
				// 500 − (1000 − 200) = −300.
				if(config.remQuotaOnPenaltySwitchWithHistory()){
					newRmainingQuota= destBucketPerSlice + srcRemainingQmQuota;
					logcat.debug("Rem quota calculated with formula:  destBucketPerSlice + srcRemainingQmQuota ");
				}else{
					// The default carries the overuse of the source allowance into the destination
					// slice.
					newRmainingQuota= destBucketPerSlice - (srcBucketPerSlice - srcRemainingQmQuota);
					logcat.debug("Rem quota calculated with formula:  destBucketPerSlice - (srcBucketPerSlice - srcRemainingQmQuota) ");
				}
				if (isDebugEnabled){
					String[] messages = new String[] {"Profile was changed for subscriber ", subscriberID, ". No reset history",
							", destBucketPerSlice = ", "" + destBucketPerSlice, ", srcBucketPerSlice = ", "" + srcBucketPerSlice, 
							", srcRemainingQmQuota = ",	"" + srcRemainingQmQuota, ", newRmainingQuota = ", "" + newRmainingQuota,
							", bucketId = ", "" + bucketId, ", bucketIdPenaltyIdenified = ", "" + bucketIdPenaltyIdenified,
							", lastSliceId = ", "" + lastSliceId}; 
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				// A used-up source bucket always gets the computed value, so any excess use counts
				// against the penalty allowance.
				if (srcRemainingQmQuota <=0 ){
					if (isDebugEnabled) {
						logcat.debug("Excess consumption in base profile than bucket size, so deducting extra consumption from penalty profile: default behavior");
					}
					qmQuota.setQmRemainingQuotaBucket(bucketId, lastSliceId, newRmainingQuota);
				}
				else if(config.maintainExcessConsumptionHistory()){
					if (isDebugEnabled) {
						logcat.debug("Less consumption in base profile than bucket size, but not adding the remaining quota to penalty profile: new tunable- "
								+ "maintain_excess_consumption_history_with_multi_bucket_config behavior");
					}
					// With this option a bucket that still had quota starts the penalty at exactly
					// one destination slice.
					qmQuota.setQmRemainingQuotaBucket(bucketId, lastSliceId, destBucketPerSlice);
				}
				else{
					if (isDebugEnabled) {
						logcat.debug("Less consumption in base profile than bucket size, so adding the remaining quota to penalty profile: default behavior");
					}
					// Otherwise the computed value is stored, which may be above or below one
					// slice.
					qmQuota.setQmRemainingQuotaBucket(bucketId, lastSliceId, newRmainingQuota);
				}

				// A negative result means the subscriber is already in breach under the penalty
				// profile, which is reported to the user log.
				if (newRmainingQuota < 0L && (config.isLogAll() || config.isLogPenalty() || config.isLogBreaches()))
					reportIdentifyBreachWhileMovingToPenaltyToUserLog(subscriberID, destPenaltyQuotaProfile, bucketIdPenaltyIdenified, newRmainingQuota);
			}
			// When the slice counts differ, slices are added or removed from the front, based on
			// the destination window ending at the stored end.
			if (srcPenaltyQuotaProfile.getNumberOfSlices() != destPenaltyQuotaProfile.getNumberOfSlices()) {	//we need to check for add or remove slices
				long newStartAggTime = calculateStartAggregationPeriod(qmQuota.getNextAggregationPeriodTime(),
						destPenaltyQuotaProfile.getAggregationPeriodType(), destPenaltyQuotaProfile.getAggregationPeriod() );
				qmQuota = addOrRemoveSlicesFromTheBeginingIfNeeded(subscriberID, destPenaltyQuotaProfile, qmQuota, newStartAggTime, currentTimeMillis);
			}
			changeProfilType=CHANGED_PROFILE_DUE_TO_PENALTY_NO_RESET_HISTORY;
		}
		// -1/-1 clears the penalty window for destinations without a penalty period.
		long startPenalty = -1L;
		long monitorPenalty = -1L;
		// Example: a destination penalty of 2 h at time N gives a start of N and a monitor time of
		// N + 7,200,000 ms.
		if (destPenaltyQuotaProfile.getPenaltyPeriod() != -1L){
			startPenalty = currentTimeMillis;
			monitorPenalty = startPenalty + destPenaltyQuotaProfile.getPenaltyPeriodInMilli();
		}
		// The destination's first package becomes the stored profile ID, the same value written to
		// SM below.
		int profileId = destPenaltyQuotaProfile.getPackages()[0];
		// The monitor time is passed as penaltyEndTime and is kept because the destination has a
		// penalty period.
		qmQuota = updateQuotaStateWithNewQuotaProfile(subscriberID, destPenaltyQuotaProfile, profileId, qmQuota, 
				currentTimeMillis, startPenalty, monitorPenalty);
		//update packageId to Sm on penalty 
		changeSubscriberPackageInSM(subscriberID, destPenaltyQuotaProfile);
		if (isDebugEnabled) {
			String[] messages = new String[] {"handlePenalty() ends: Subscriber ", subscriberID,
					", QuotaState = ", qmQuota.toFormattedString(null), ", changeProfilType = ", PROFILE_TYPES_STR[changeProfilType]};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		return changeProfilType;
	}
	
	/**
	 * Stores the penalty start and monitor times; -1 in either means unset.
	 */
	private void setPenaltyTime(QuotaState qmQuota, long startTime, long endTime){
		if(logcat.isDebugEnabled())
			logcat.debug("Updating penalty start timestamp: " + new Date(startTime) + " monitor timestamp: "+new Date(endTime));
		qmQuota.setPenaltyStartTime(startTime);
		qmQuota.setPenaltyMonitorTime(endTime);
	}
	
	/**
	 * Charges the usage from one report to the QM buckets and detects breaches. For each reported
	 * bucket, usage is worked out and taken from its newest slice, and the remaining total is
	 * checked. The first bucket at or below zero may move the subscriber to its penalty profile.
	 * The return value is the profile-change code.
	 */
	private int consumeQMQuota(String subscriberID, QuotaState qmQuota, SCAS_BB_Quota sceQuota, QuotaProfile quotaProfile,
			long currentTimeMillis, int notificationType, boolean isSubscriberLogging, boolean isDomainChanged) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		QuotaState quota = null;
		if (isDebugEnabled) {
			String[] messages = new String[] {"consumeQMQuota() start: Subscriber ", subscriberID, ", QuotaState = ", 
					qmQuota.toFormattedString(quotaProfile), ", quotaProfile = ", quotaProfile.getName(),
					", sceQuota = ", ArrayUtilities.stringArrayToString(sceQuota.getAsStrings(), FIELD_SEPARATOR) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		int changeProfileType = NO_CHANGE_IN_PROFILE; 
		boolean isBreachIdentified = false;
		int bucketIdentified = 0;
		// Compared against this listener's IP, so usage after a move between SCEs can be handled
		// separately.
		boolean isSceIpChanged = qmQuota.getSceIP() != sceIP;
		// Reported IDs are decimal strings parsed to ints and searched for each QM bucket.
		int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());
		int numOfBuckets = qmQuota.getNumOfQmBuckets();
		boolean isReportQuotaDepletedToUserLog = false;
		boolean isBucketsExcluded=false;
		
		// Buckets are walked by QM ID from 1; reported buckets beyond the QM count are ignored.
		for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++) {
			// An unreported bucket is skipped and keeps its values.
			int index = ArrayUtilities.findInArray(bucketId, bucketIds);
			if (index == -1)	//this bucket was not addressed in the restore indication or quota consumption events
				continue;
			// The mirror holds what this SCE was last known to have; the difference from the
			// report is the usage.
			long sceRemainingQuotaBucket = qmQuota.getSceBucketRemainingQuota(bucketId);
			long sceRemainingQuotaReported = sceQuota.getValues()[index];
			// The grace-window bucket filter applies only in multi-bucket mode, to status reports
			// from the same SCE.
			if (config.handleMultiBucketInGracePeriod() && notificationType== NOTIFICATION_TYPE_QUOTA_STATUS && !isSceIpChanged){
				// A periodic report showing zero or less right after a provision is treated as not
				// yet reflecting that provision.
				boolean isPeriodicRdrWithNegativeBucket = sceQuota.getReason() == QUOTA_STATUS_PERIODIC && sceRemainingQuotaReported <= 0;
				// A logout report is also excluded here when logout reports are not handled in
				// grace.
				boolean isPeriodicRdrOnLogout =  sceQuota.getReason() == QUOTA_STATUS_ON_LOGOUT_REASON && !config.handleQuotaLogoutRdrInGracePeriod();
				// Example: bucket last provisioned at 1000 with a grace of 10, so a periodic
				// report at 1005 showing −50 is ignored for this bucket.
				if ( ( isPeriodicRdrOnLogout || isPeriodicRdrWithNegativeBucket )&& sceQuota.getTimestamp() < qmQuota.getLastQuotaProvisionTime(bucketId) + config.gracePeriodAfterProvision()){
					isBucketsExcluded = true;
					StringBuilder message = new StringBuilder();
					message.append("Ignoring the bucket id : ").append(bucketId);
					message.append(" values reported :").append(sceRemainingQuotaReported); 
					message.append(" as part of Quota Status rdr since last quota provisioning is close");
					logcat.info(message.toString());
					// The excluded bucket is passed to sceQuota.changeID, and the closing debug
					// line prints the reported IDs after that exclusion.
					sceQuota.changeID(bucketId);
					continue;	//continue with next bucket
				}
			}
			// The usage of each bucket is kept per thread, and provideQuotaToSce relies on it.
			long bucketUsedQuota = calculateUsedQuota(sceRemainingQuotaBucket, sceRemainingQuotaReported, isSceIpChanged,
					subscriberID, bucketId, isDomainChanged,sceQuota.getQuotaUpdateStatus(),qmQuota);
			usedQuota = bucketUsedQuota;
			usedQuotaPerBucket.get().put(bucketId, bucketUsedQuota);
			// Usage is always charged to the newest slice, which is the one with index equal to
			// the slice count.
			int relevantSliceId = qmQuota.getNumOfQmBucketSlices(bucketId);
			decreaseUsedQuota(bucketUsedQuota, qmQuota, bucketId, relevantSliceId, subscriberID);
			// The breach test uses the sum over all slices, so unused older slices can make up for
			// the newest.
			long sigmaOfRemainingQuota = qmQuota.calculateRemainingQmQuota(bucketId);
			// In multiple-SCE mode the shared record kept under SCE IP 0 is read; errors there are
			// logged and do not stop consumption.
			if(config.isMultipleSceSupport()){
				try {
					quota = subscriberDb.getSubscriberQuota(subscriberID, 0);
					if (quota != null && config.quotaAllocationBasedOn().equals(PROVISIONED)){
						// Provisioned mode also subtracts quota handed to SCEs but not yet used.
						// Example: 800 remaining, 500 outstanding in the shared record and 100
						// just used, giving 800 − 400 = 400.
						sigmaOfRemainingQuota -= (quota.getSceRemainingQuotaBucket()[bucketId-1] - bucketUsedQuota);
					}
				} catch (Exception e) {
					logcat.info(e);
				}
			}
			// Zero counts as a breach, so a bucket used exactly to its limit triggers penalty
			// handling.
			if (sigmaOfRemainingQuota <= 0) {
				if (isDebugEnabled) {
					String[] messages = new String[] {"identify quota breach: Subscriber ", subscriberID, ", bucketId = ",
							"" + bucketId, ", sigmaOfRemainingQuota = ", "" + sigmaOfRemainingQuota};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}

				if(config.isMultipleSceSupport() && quota != null){
					// quota is the SCE-0 record fetched above. Without that record, the breach is
					// handled as with a single SCE.
					Map sceListWithRemainingQuotas = quota.getsceListWithRemainingQuotas();
					// This SCE's entry in the shared record's SCE map, if present, is replaced
					// with the value it just reported.
					if(sceListWithRemainingQuotas.containsKey(Long.valueOf(sceIP))){
						sceListWithRemainingQuotas.remove(Long.valueOf(sceIP));
						sceListWithRemainingQuotas.put(sceIP, sceRemainingQuotaReported);
					}
					// Only a non-positive report marks this bucket breached; a positive one clears
					// its breach time.
					if(sceRemainingQuotaReported<=0){
						long breachTime = currentTimeMillis;
						qmQuota.setBreachTime(bucketId, breachTime);
					}else{
						qmQuota.setBreachTime(bucketId, -1);
					}
					// If any SCE in the map still has positive quota, the method returns at once
					// with no profile change, so no penalty starts while quota remains somewhere.
					for(int i=0; i < sceListWithRemainingQuotas.size(); i++){
						Iterator iter = sceListWithRemainingQuotas.values().iterator();
						while(iter.hasNext()){
							long value =(Long) iter.next();
							if( value > 0){
								return changeProfileType;
							}
						}
					}
				} else{
				// With a single SCE, or without the shared record, the breach time is always
				// stamped.
				long breachTime = currentTimeMillis;
				qmQuota.setBreachTime(bucketId, breachTime);
				}
				// Only the first breached bucket is kept, so penalty selection follows the lowest
				// breached bucket ID.
				if (!isBreachIdentified) {
					isBreachIdentified = true;
					bucketIdentified = bucketId;
				}
			}
		}
		// Penalty handling runs once per report, for the chosen bucket.
		if (isBreachIdentified && bucketIdentified != 0) {
			int bucketId = bucketIdentified;
			// Penalty profile names are indexed by bucket ID − 1.
			String[] penaltyProfileName = quotaProfile.getPenaltyProfiles();
			// "NONE" in the first entry, a null entry, or a profile naming itself all mean this
			// profile is a leaf, so depletion is only logged.
			if (penaltyProfileName[0].equalsIgnoreCase("NONE") || penaltyProfileName[bucketId - 1] == null || penaltyProfileName[bucketId - 1].equals(quotaProfile.getName())) {
				if ((config.isLogBreaches() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) && !isReportQuotaDepletedToUserLog) {
					isReportQuotaDepletedToUserLog = true;
					reportQuotaDepletedToUserLog(subscriberID, qmQuota, bucketId);
					if (isDebugEnabled) {
						String penaltyProfile;
						if (penaltyProfileName[0].equalsIgnoreCase("NONE"))
							penaltyProfile = "NONE";
						else
							penaltyProfile = penaltyProfileName[bucketId - 1];
						String[] messages = new String[] {"identify quota breach on penalty leaf profile: Subscriber ", 
								subscriberID, ", profile name = ", quotaProfile.getName(), ", penalty profile name = ", penaltyProfile};
						logcat.debug(ArrayUtilities.appendToString(messages));
					}
				}
			} else { //moving to penalty profile
				// The penalty name must resolve in the current configuration; otherwise the
				// notification is aborted.
				QuotaProfile penaltyQuotaProfile = config.getQuotaProfileByName(penaltyProfileName[bucketId - 1]);
				if (penaltyQuotaProfile == null)
					throw new IllegalStateException("Could not find profile associate with the name " + penaltyProfileName[bucketId - 1]
							+ " - might happen due to the configuration change");
				if (config.isLogAll() || config.isLogPenalty() || config.isLogBreaches() || isDebugEnabled) {
					reportMovingToPenaltyToUserLog(subscriberID,penaltyQuotaProfile,bucketId);
				}
				// The switch's result code is returned to the caller, which then skips slides and
				// provides that do not suit a penalty switch.
				changeProfileType = handlePenalty(subscriberID, qmQuota, quotaProfile, penaltyQuotaProfile, bucketId, currentTimeMillis);

			}
		}
		

		if (isDebugEnabled) {
			if (isBucketsExcluded)
				logcat.debug("sceQuota bucket ids after exclusion ,rare sceanrio: " + Arrays.asList(sceQuota.getIDs())); 
			String[] messages = new String[] {"consumeQMQuota() end: Subscriber ", subscriberID, ", QuotaState = ", 
					qmQuota.toFormattedString(quotaProfile), ", changeProfileType = ", 
					PROFILE_TYPES_STR[changeProfileType] };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// A changed code tells handleQuotaIndication that the profile switched during consumption.
		return changeProfileType;
	}
	
	/**
	 * Works out how much of one bucket was used from the mirror and the reported value. Example:
	 * mirror 1000 and report 300 give 700. Negative results are either zeroed or, after an SCE
	 * switch in multi-SCE mode without a domain change, kept.
	 */
	private long calculateUsedQuota(long sceRemainingQuotaBucket, long sceRemainingQuotaReported, boolean isSceIpChanged,
			String subscriberID, int bucketId, boolean isDomainChanged,int quotaUpdateBit, QuotaState qmQuota) {
		boolean isDebugEnabled =logcat.isDebugEnabled();
		long usedQuota = 0;
		// A quota-update status of 1 changes how the reported value is read.
		if(quotaUpdateBit==1){
			// A positive report with status 1 is unexpected; it is logged and the normal
			// difference is used.
			if(sceRemainingQuotaReported>0){
				logcat.info("Subscriber: "+subscriberID+" reported unexpected quota: "+sceRemainingQuotaReported+" without quota update in SCE for bucket id:"+bucketId);
				usedQuota = sceRemainingQuotaBucket - sceRemainingQuotaReported;
			}
			else if (qmQuota.calculateRemainingQmQuota(bucketId) <=0 ){
				logcat.debug("Subscriber: "+subscriberID+" reported quota: "+sceRemainingQuotaReported+" and no quota in QM for bucket id:"+bucketId+" with quotaUpdateBit set : "+quotaUpdateBit);
				// When QM has nothing left, the normal difference is used even with status 1.
				usedQuota = sceRemainingQuotaBucket - sceRemainingQuotaReported;
			}else{
				// Otherwise a non-positive report with status 1 counts as its absolute value.
				// Example: −200 gives 200 used.
				usedQuota = Math.abs(sceRemainingQuotaReported);
			}
		}else{
			// The normal case is mirror minus reported.
			usedQuota = sceRemainingQuotaBucket - sceRemainingQuotaReported;
		}
		if(isDebugEnabled){
			String[] messages = new String[] {"calculateUsedQuota(): subscriberID = ", subscriberID, ", bucket id = ", "" + bucketId,
					", sceRemainingQuotaBucket = ", "" + sceRemainingQuotaBucket, ", sceRemainingQuotaReported = ", "" + sceRemainingQuotaReported,
					", usedQuota = ", "" + usedQuota, ", isSceIpChanged = ", "" + isSceIpChanged};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		// A negative report just after a move between SCEs is reported. With one SCE it is not
		// charged; in multi-SCE mode it is not charged only when the domain also changed.
		if (sceRemainingQuotaReported < 0 && isSceIpChanged) {
			if (config.isLogFailures() || config.isLogAll() || isDebugEnabled) 
				reportNegativeQuotaOnSceSwitchToUserLog(subscriberID, bucketId, sceRemainingQuotaBucket, sceRemainingQuotaReported);
			// In single-SCE mode usage is zeroed here.
			if(!config.isMultipleSceSupport()){
				usedQuota = 0;
			}
			else if(isDomainChanged){
				if (config.isLogFailures() || config.isLogAll() || isDebugEnabled)
					logcat.info("Notification recieved from a sce that belongs to a different domain,quota will be replenished");
				// A domain change means quota is replenished rather than charged, per the log
				// message.
				usedQuota = 0;
			}
		}
		else if (usedQuota < 0) {
			// Any other negative usage, such as mirror 100 and report 300, is warned about and
			// treated as none.
			if (config.isLogFailures() || config.isLogAll() || isDebugEnabled) 
				reportUnexpectedQuotaToUserLog(subscriberID, bucketId, sceRemainingQuotaBucket, sceRemainingQuotaReported);
			// Zeroing keeps a report that is higher than expected from adding quota back into QM.
			usedQuota = 0;	//consider this as a rare case and ignore it
		}
		return usedQuota;
	}
	
	/**
	 * Takes usedQuota off one slice of one bucket; the result may go negative, which
	 * consumeQMQuota then reads as a breach.
	 */
	private void decreaseUsedQuota(long usedQuota, QuotaState qmQuota, int bucketId, int sliceId, String subscriberID) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"decreaseUsedQuota() start: subscriberID = ", subscriberID,
					", bucket id = ", "" + bucketId, ", slice Id = ", "" + sliceId,
					", usedQuota = ", "" + usedQuota, ", remaining quota before = ", "" + qmQuota.getQmRemainingQuotaBucket(bucketId, sliceId)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		// The amount comes from calculateUsedQuota and is never negative except in the multi-SCE
		// switch case it allows.
		qmQuota.decrementQmRemainingQuotaBucketValue(bucketId, sliceId, usedQuota);
		
		if (isDebugEnabled) {
			String[] messages = new String[] {"decreaseUsedQuota() end: subscriberID = ", subscriberID,
					", remaining quota after = ", "" + qmQuota.getQmRemainingQuotaBucket(bucketId, sliceId)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	}
	
	/**
	 * Decides per reported bucket whether to set, add or skip quota on the SCE. The choice depends
	 * on QM availability, dosage size, report type and multi-SCE allocation mode. The chosen
	 * operations are applied to the mirror and provision times, and then sent asynchronously.
	 * Operation code 1 sets the SCE value and 0 adds to it.
	 */
	private void provideQuotaToSce(String subscriberID, QuotaState qmQuota, SCAS_BB_Quota sceQuota,
			QuotaProfile quotaProfile, int notificationType, boolean isSubscriberLogging) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			String[] messages = new String[] {"provideQuotaToSce() starts: subscriber = ", subscriberID,
					", quota state = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		// Only buckets present in the report are considered; buckets dropped by the grace filter
		// in consumeQMQuota are skipped as well.
		int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());
		long[] sceRemainingQuotaValues = sceQuota.getValues();
		long balanceQuota = 0;
 		ArrayList _IDsToSend = new ArrayList();
		ArrayList _valuesToSend = new ArrayList();
		ArrayList _operationsToSend = new ArrayList();
		// The loop covers QM bucket IDs; the report index is found for each.
		int numOfBuckets = qmQuota.getNumOfQmBuckets();
		// Tracks how many IDs were queued before this bucket, so a bucket that got an update can
		// have its breach time cleared.
		int prevNumOfIdsToSend = 0;
		for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++) {
			// Unreported buckets are left as they are on the SCE.
			int index = ArrayUtilities.findInArray(bucketId, bucketIds);
			if (index == -1)
				continue;	//this bucket was not addressed in the restore indication or quota consumption events
			// Available quota is the sum over all QM slices for the bucket.
			long availableQuotaInQm = qmQuota.calculateRemainingQmQuota(bucketId);
			if (isDebugEnabled) {
				String[] messages = new String[] {"provideQuotaToSce(): subscriberID = ", subscriberID, ", bucket id = ", "" + bucketId,
						", sce index = ", "" + index, ", sceRemainingQuotaValues = ", "" + sceRemainingQuotaValues[index],
						", availableQuotaInQm = ", "" +	availableQuotaInQm, ", quota dosage = ", "" + quotaProfile.getDosageSize(bucketId)};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
			// The SCE holds more than QM allows, for example 800 against 500 after a profile
			// change, so the SCE is set down to 500. A negative QM value sends nothing.
			if (sceRemainingQuotaValues[index] > availableQuotaInQm) { //bucket was decreased due to replenish, so need to correct the bucket value at SCE
				if (availableQuotaInQm >= 0){
				    if (isDebugEnabled)
						logcat.debug("Quota bucket was decreased - set new quota in SCE: " + availableQuotaInQm);
					_IDsToSend.add(String.valueOf(bucketId));
					_valuesToSend.add(new Long(availableQuotaInQm));
					_operationsToSend.add(new Short((short) 1));
				}
			} else if (sceRemainingQuotaValues[index] > quotaProfile.getDosageSize(bucketId)) { 
				// SCE already has more than one dose, so no update is needed.
				if (isDebugEnabled)
					logcat.debug("Quota bucket was not changed. Subscriber has more quota than dosage");
			} 
			else if (notificationType == NOTIFICATION_TYPE_QUOTA_STATUS && sceRemainingQuotaValues[index] > 0) {	//no need to provide to sce
				// Status reports do not top up a bucket that still has quota.
				if (isDebugEnabled)
					logcat.debug("Quota bucket was not changed. Notification type is quota status and subscriber still has quota");
			} else if (availableQuotaInQm > 0) {
			    // Single-SCE mode provides from QM directly, at most one dose per update.
			    if(!config.isMultipleSceSupport()){	
					//provide quota to sce
					long dosage = quotaProfile.getDosageSize(bucketId);
					// Capping at the dose means an SCE never holds more than one dose from one
					// update.
					long minOfAvailableAndDosage = Math.min(availableQuotaInQm, dosage);
					// The add amount is the gap between the capped value and what the SCE still
					// has; a negative report makes it larger.
					long updateValue = minOfAvailableAndDosage - sceRemainingQuotaValues[index];
					// 100 × 1024 × 1024 = 104,857,600. A gap above that is logged as an overdraft
					// and sent as a set to the capped value instead of an add.
					if (updateValue > 100 * 1024 * 1024) {	//sanity - more than 100 MB overdraft - reset quota using set operation
						if (config.isLogAll() || isSubscriberLogging || isDebugEnabled)
							reportQuotaOverdraftToUSerLog(subscriberID, bucketId, updateValue);
						if(isDebugEnabled)
							logcat.debug("Value is bigger than dosage - provide (set operation) min(available, dosage) " + minOfAvailableAndDosage);
						_IDsToSend.add(String.valueOf(bucketId));
						_valuesToSend.add(new Long(minOfAvailableAndDosage));
						_operationsToSend.add(new Short((short) 1));
					} 
					else {
						// Below-threshold reports are topped up with an add only when QM can give
						// a full dose. Example: dose 1000, SCE 200, QM 5000 gives an add of 800 so
						// the SCE ends at 1000; with QM 700 nothing is sent.
						if (notificationType == NOTIFICATION_TYPE_QUOTA_BELOW_THRESHOLD) {
							// minOfAvailableAndDosage equals the dose only when QM has at least
							// one full dose.
							if (minOfAvailableAndDosage >= dosage) {
								_IDsToSend.add(String.valueOf(bucketId));
								_valuesToSend.add(new Long(updateValue));
								_operationsToSend.add(new Short((short) 0));
									if (isDebugEnabled) 
										logcat.debug("Provide (add operation)to SCE based on formula (Dosage - Threshold) : " + updateValue);
								} else {
									logcat.info("Ignoring the additional quota update with threshold rdr: " + updateValue);
								}
						} else {
							// Other types send the capped value, as an add or a set depending on
							// getQuotaOperationType.
							minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));
							_IDsToSend.add(String.valueOf(bucketId));
							_valuesToSend.add(new Long(minOfAvailableAndDosage));
							getQuotaOperationType(notificationType, isDebugEnabled, _operationsToSend, minOfAvailableAndDosage);
						}
					}
				}else {
					// Multi-SCE mode depends on the shared record kept under SCE IP 0; any
					// exception is logged and the bucket gets no update.
					try {
					long minOfAvailableAndDosage = 0;
					// IP 0 is the key of the shared multi-SCE record.
					QuotaState quota = subscriberDb.getSubscriberQuota(subscriberID, 0);
					if (quota!= null) { 
						quota.getSceListPerBucket();
						// In consumption mode each SCE is set to at most one dose of the total QM
						// availability.
						if(config.quotaAllocationBasedOn().equalsIgnoreCase("consumption")){
							if (availableQuotaInQm > 0 )
							{
							minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));
							_IDsToSend.add(String.valueOf(bucketId));
							_valuesToSend.add(new Long(minOfAvailableAndDosage));
							_operationsToSend.add(new Short((short) 1));
							}
							else {
								if(isDebugEnabled)
									logcat.debug("Has no quota to provide on comsumption mode"); 
								}
						}
						else{
							
							// Provisioned mode: start from the outstanding quota in the shared
							// record for this bucket.
							balanceQuota = quota.getSceRemainingQuotaBucket()[bucketId-1];
							
							// This is the same thread's usage from consumeQMQuota; a bucket with
							// no entry counts as 0.
							Long bucketUsed = usedQuotaPerBucket.get().get(bucketId);
							long bucketUsedQuota = bucketUsed != null ? bucketUsed.longValue() : 0L;
							// Outstanding quota is reduced by what was just used, but never below
							// zero.
							if(bucketUsedQuota>balanceQuota)
								balanceQuota = 0;							
							else
								balanceQuota -= bucketUsedQuota;
								// Example: QM 2000 available, outstanding 600, used 100 gives a
								// balance of 500 and 1500 to provide, capped at one dose.
								long QuotaAvailable = availableQuotaInQm - balanceQuota;
							
							if(isDebugEnabled){
								StringBuilder strBuilder = new StringBuilder();
								strBuilder.append("provideQuotaToSce(): subscriberID = ").append(subscriberID);
								strBuilder.append(", bucket id = ").append(bucketId);
								strBuilder.append(", sceRemainingQuotaValues = ").append(sceRemainingQuotaValues[index]);
								strBuilder.append(", availableQuotaInQm = ").append(availableQuotaInQm);
								strBuilder.append(", balanceQuota = ").append(balanceQuota);
								strBuilder.append(", QuotaAvailable = ").append(QuotaAvailable);
								strBuilder.append(", quota dosage = ").append(quotaProfile.getDosageSize(bucketId));
								logcat.debug(strBuilder.toString());
							}
							// Nothing is sent when other SCEs already hold all the available
							// quota.
							if(QuotaAvailable>0){
								minOfAvailableAndDosage = Math.min(QuotaAvailable, quotaProfile.getDosageSize(bucketId));
								_IDsToSend.add(String.valueOf(bucketId));
								_valuesToSend.add(new Long(minOfAvailableAndDosage));
								_operationsToSend.add(new Short((short) 1));
							}
						else {
								if(isDebugEnabled)
									logcat.debug("Has no quota to provide on provisioned mode"); 
							}
						}
					}else{
						// Without the shared record, the capped value is sent as in single-SCE
						// mode.
						minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));
						_IDsToSend.add(String.valueOf(bucketId));
						_valuesToSend.add(new Long(minOfAvailableAndDosage));
						getQuotaOperationType(notificationType, isDebugEnabled, _operationsToSend, minOfAvailableAndDosage);
					}
					} catch (Exception ex) {
						logcat.info(ex);
					}
				}		
			} else if (isDebugEnabled){
					logcat.debug("Has no quota to provide");
			}
			// A grown list means this bucket got an update, so it is no longer marked depleted.
			if (prevNumOfIdsToSend < _IDsToSend.size())
				qmQuota.setBreachTime(bucketId, -1);	//reset quota depleted
			prevNumOfIdsToSend = _IDsToSend.size();
			}
		// With nothing to send there is no SCE call and no mirror or provision-time change.
		if (_IDsToSend.size() == 0)
			return ;
		try {
		// The three lists must stay the same length and in step, since position i in each
		// describes one bucket.
		SCAS_BB_QuotaOperation quotaOperation = new SCAS_BB_QuotaOperation(
			(String[])_IDsToSend.toArray(new String[_IDsToSend.size()]), ArrayUtilities.convertToBasicTypeArray(
				(Long[])_valuesToSend.toArray(new Long[_valuesToSend.size()])), ArrayUtilities.convertToBasicTypeArray(
				(Short[])_operationsToSend.toArray(new Short[_operationsToSend.size()])));
		if (config.isLogAll() || isSubscriberLogging || isDebugEnabled)
			reportQuotaUpdateToUserLog(subscriberID, quotaOperation.getAsStrings(), FIELD_SEPARATOR);
		int idsLength = quotaOperation.getIDs().length;
		// The mirror is updated before the call goes out; a failure reported later is undone by
		// handleOperationResult.
		for (int i = 0; i < idsLength; i++) {
			 int bucketId = Integer.valueOf(quotaOperation.getIDs()[i]); 
			 // An add normally raises the mirror by the value. With quota-update status 1 the
			 // mirror is set to the value instead.
			 if(quotaOperation.getOperations()[i] == 0){	// add operation
				 if(sceQuota.getQuotaUpdateStatus()==1){
					 qmQuota.setSceBucketRemainingQuota(bucketId, quotaOperation.getValues()[i]);
				 }else{
					 qmQuota.incrementSceBucketValue(bucketId, quotaOperation.getValues()[i]);
				 }
			 }
			 else{
				 // A set operation makes the mirror equal to the sent value.
				 qmQuota.setSceBucketRemainingQuota(bucketId, quotaOperation.getValues()[i]);
			 }
		}
		// In multi-bucket mode only updated buckets get the report timestamp as their provision
		// time; otherwise one provision time is stored for the whole state.
		if(config.handleMultiBucketInGracePeriod()){
			for (int i = 0; i < idsLength; i++) {
				int bucketId = Integer.valueOf(quotaOperation.getIDs()[i]);
				qmQuota.setLastQuotaProvisionTime(bucketId,sceQuota.getTimestamp());
			}
			if(isDebugEnabled){
				logcat.debug("Quota update performed for buckets : "+ Arrays.asList(quotaOperation.getIDs()));
			}
		}else{
			// The single-value array form stores one shared provision time.
			qmQuota.setLastQuotaProvisionTime(new long[]{sceQuota.getTimestamp()});
		}
		quotaUpdateCounter.increaseCount();
		// Asynchronous: the outcome arrives later at handleOperationResult with this listener as
		// handler.
		api.quotaUpdate(subscriberID, quotaOperation, this);
		if (isDebugEnabled) {
			String[] messages = new String[] {"provideQuotaToSce() ends: subscriber = ", subscriberID,
					", quota state = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	} catch (Exception ex) {
		logcat.error(ex ,ex);
	}
	}

	/**
	 * Appends the operation code for a provided value: set (1) for state-restore reports when
	 * set-on-login is enabled, otherwise add (0).
	 */
	private void getQuotaOperationType(int notificationType, boolean isDebugEnabled,
			ArrayList _operationsToSend, long minOfAvailableAndDosage) {
		// After a restore the SCE starts from zero, so a set and an add leave the same value; the
		// option chooses which one is sent.
		if(config.quotaSetOperationOnLogin() && notificationType == NOTIFICATION_TYPE_QUOTA_STATE_RESTORE){
			_operationsToSend.add(new Short((short) 1));
			if(isDebugEnabled)
				logcat.debug("Provide (set operation) for QSR "+ minOfAvailableAndDosage + " to SCE");
		}else{
			_operationsToSend.add(new Short((short) 0));
			if(isDebugEnabled)
				logcat.debug("Provide (add operation) " + minOfAvailableAndDosage + " to SCE");
		}
	}
	
	/**
	 * Makes the stored SCE mirror match the report. A logout status report clears this SCE's link
	 * and its reported buckets. Any other report copies the reported values into the mirror,
	 * adopting this SCE's IP when it changed.
	 */
	private void updateSceRemainingQuota(String subscriberID, QuotaState qmQuota, SCAS_BB_Quota sceQuota, int notificationType, boolean changedSCE) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		// Reason 1 on a status report means the subscriber logged out from the SCE.
		boolean isLogoutNotif = notificationType == NOTIFICATION_TYPE_QUOTA_STATUS && sceQuota.getReason() == QUOTA_STATUS_ON_LOGOUT_REASON;
		if(isLogoutNotif) {
			if (isDebugEnabled) {
				logcat.debug("updateSceRemainingQuota() starts: (logout notification), setting sce ip to 0 and reset all sce buckets to 0");
			}
			// Clearing the IP makes the next report from any SCE count as a move between SCEs.
			qmQuota.setSceIP(DEFAULT_SCE_IP);
			int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());
			// The mirror length bounds the bucket IDs checked; only reported buckets are cleared.
			int numOfBuckets = qmQuota.getRemainingSceQuota().length;
			for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++ ) {
				int index = ArrayUtilities.findInArray(bucketId, bucketIds);
				if (index == -1)
					continue;
				qmQuota.setSceBucketRemainingQuota(bucketId, 0L);
				qmQuota.setLastQuotaProvisionTime(bucketId, 0L);
			}
		}
		else if (changedSCE && isLogoutNotif) {
			if (isDebugEnabled) {
				logcat.debug("updateSceRemainingQuota() starts: do nothing");
			}
		}
		else {
			// This branch also covers changed-SCE logouts, because the logout case is handled
			// above.
			if (isDebugEnabled) {
				logcat.debug("updateSceRemainingQuota() starts: setting sce ip to " + sceIP + " and update sce buckets remaining quota");
			}
			// A new SCE IP is adopted only on a change, so the stored IP follows the latest
			// reporting SCE.
			if (changedSCE)
				qmQuota.setSceIP(sceIP);
			int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());
			int numOfBuckets = qmQuota.getRemainingSceQuota().length;
			for (int bucketId = 1; bucketId <= numOfBuckets; bucketId++ ) {
				int index = ArrayUtilities.findInArray(bucketId, bucketIds);
				if (index == -1)
					continue;
				if (isDebugEnabled)
					logcat.debug("Setting sce bucket id=" + bucketId + " to " + sceQuota.getValues()[index]);
				// The raw reported value is stored, including negatives; provideQuotaToSce then
				// changes it for any update it sends.
				qmQuota.setSceBucketRemainingQuota(bucketId, sceQuota.getValues()[index]);
			}
		}
		if (isDebugEnabled) {
			String[] messages = new String[] {"Before update and providing to sce quota: subscriebr = ", subscriberID, ", notificationType = ",
					NOTIFICATION_TYPE_NAMES[notificationType], ", changedSCE = ", "" + changedSCE, ", sceQuota = ", ArrayUtilities.stringArrayToString(sceQuota.getAsStrings(), FIELD_SEPARATOR),
					", quota state = ", qmQuota.toFormattedString(null)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	}

	/**
	 * Returns the IP given at construction, as a long.
	 */
	public final long getSCEIP() {
		return sceIP;
	}

	public void quotaStateRestoreBulkIndication(Quota_BULK subs) {
	}
	
	public void quotaStatusBulkIndication(Quota_BULK subs) {
	}
	
	public void quotaBelowThresholdBulkIndication(Quota_BULK subs) {
	}
	
	public void quotaDepletedBulkIndication(Quota_BULK subs) {
	}

	/**
	 * Writes a user-log error naming the subscriber and the SCE's exception message.
	 */
	private void reportQuotaUpdateFailureToUserLog(String subscriberID, String exceptionMessage) {
		UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaUpdateFailure", new String[] {subscriberID, exceptionMessage}));
	}
	
	private void reportMovingOutOfPenaltyToUserLog(String subscriberID, long postPenaltyThreshold, String postPenaltyQuotaProfileName, boolean isDueToAggregationPeriodEnd) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.movingOutOfPenalty", new String[] {subscriberID, 
				Long.toString(postPenaltyThreshold), postPenaltyQuotaProfileName,Boolean.toString(isDueToAggregationPeriodEnd)}));
	}
	
	private void reportQuotaOverdraftToUSerLog(String subscriberID, int bucketId, long updateValue) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaOverdraft", new String[] {subscriberID, String.valueOf(bucketId), String.valueOf(updateValue)}));
	}
	
	private void reportQuotaUpdateToUserLog(String subscriberID, String[] operations, String separator) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaUpdate", new String[] {subscriberID, ArrayUtilities.stringArrayToString(operations, separator)}));
	}
	
	/**
	 * A period end of Long.MAX_VALUE marks an infinite period, so the message omits an end date.
	 */
	private void reportQuotaDepletedToUserLog(String subscriberID, QuotaState qmQuota, int bucketId) {
		// Otherwise the message includes the period end as a Date.
		if (qmQuota.getNextAggregationPeriodTime() == Long.MAX_VALUE)
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaDepleted", 
					new String[] {subscriberID, Integer.toString(bucketId)}));
		else
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaDepletedTill", 
					new String[] {subscriberID, Integer.toString(bucketId), new Date(qmQuota.getNextAggregationPeriodTime()).toString()}));
	}
	
	private void reportMovingToPenaltyToUserLog(String subscriberID, QuotaProfile penaltyQuotaProfile, int bucketId) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.movingToPenalty", 
				new String[] {Integer.toString(bucketId),
				subscriberID, penaltyQuotaProfile.getName(), penaltyQuotaProfile.getPenaltyPeriod()+""}));
	}
	
	private void reportNegativeQuotaOnSceSwitchToUserLog(String subscriberID, int bucketId, long sceRemainingQuotaBucket,
			long sceRemainingQuotaReported) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.negativeQuotaOnSceSwitch", 
				new String[] {subscriberID, Integer.toString(bucketId), Long.toString(sceRemainingQuotaBucket), Long.toString(sceRemainingQuotaReported)}));
	}

	private void reportUnexpectedQuotaToUserLog(String subscriberID, int bucketId, long sceRemainingQuotaBucket,
			long sceRemainingQuotaReported) {
		UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.unexpectedQuota", 
				new String[] {subscriberID, Integer.toString(bucketId), Long.toString(sceRemainingQuotaBucket),
				Long.toString(sceRemainingQuotaReported)}));
	}

	private void reportIdentifyBreachWhileMovingToPenaltyToUserLog(String subscriberID, QuotaProfile penaltyQuotaProfile, int bucketIdPenaltyIdenified,
			long newRmainingQuota) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.identifyBreachWhileMovingToPenalty",
				new String[] {Integer.toString(bucketIdPenaltyIdenified), subscriberID, penaltyQuotaProfile.getName(), "" + newRmainingQuota}));
	}

	/**
	 * Builds one user-log line from several message keys. Bucket IDs and values are left out for
	 * restore and login reports, whose values are not usage. Any exception is caught and logged
	 * with the partial text.
	 */
	private void reportQuotaIndicationToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, int notificationType) {
		StringBuilder USER_LOG_SUBSCRIBER=new StringBuilder("");
		String SPACE=", ";
		try {
			// The notification type indexes NOTIFICATION_TYPE_NAMES, so it must be within 0–4.
			USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaManager.gotQuotaNotification", new String[] {NOTIFICATION_TYPE_NAMES[notificationType], subscriberID}));
			// Restore and login reports carry zeroed or synthetic values, so their bucket dumps
			// are skipped.
			if (notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE && notificationType != NOTIFICATION_TYPE_LOGIN_WITH_QUOTA) {
				USER_LOG_SUBSCRIBER.append(SPACE);
				USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaManager.bucketIdsDump", new String[] {ArrayUtilities.stringArrayToString(sceQuota.getIDs(), FIELD_SEPARATOR)}));
				USER_LOG_SUBSCRIBER.append(SPACE);
				USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaManager.bucketValuesDump", new String[] {ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(sceQuota.getValues()), FIELD_SEPARATOR)}));
			}
			USER_LOG_SUBSCRIBER.append(SPACE);
			// The report timestamp is multiplied by 1000 before being turned into a Date.
			USER_LOG_SUBSCRIBER.append(UserLogMessages.get("QuotaManager.paramsDump", 
				new String[] {Integer.toString(sceQuota.getQuotaProfileId()), Integer.toString(sceQuota.getReason()), new Date(sceQuota.getTimestamp() * 1000L) + ""}));
			UserLog.info(UserLogMessages.getCategory(), USER_LOG_SUBSCRIBER.toString());
		} catch (Exception ex) {
			// A failure in message formatting still leaves a user-log entry.
			UserLog.error(UserLogMessages.getCategory(), USER_LOG_SUBSCRIBER+" "+ex.getMessage());
		}
	}
	
	/**
	 * Logs a dropped adjacent report with the report time and the last provision time, both
	 * multiplied by 1000 for display.
	 */
	private void reportAdjacentNotificationToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState quotaState,
			int notificationType) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.adjacentNotification", 
				new String[] {NOTIFICATION_TYPE_NAMES[notificationType], new Date(sceQuota.getTimestamp() * 1000L).toString(), subscriberID,
				new Date(quotaState.getLastQuotaProvisionTime() * 1000L).toString()}));
	}
	
	/**
	 * Logs the stored and new SCE IPs as raw long numbers, not dotted strings.
	 */
	private void reportChangedSCEToUserLog(String subscriberID, QuotaState quotaState) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.changedSCE", 
				new String[] {subscriberID, Long.toString(quotaState.getSceIP()), Long.toString(sceIP)}));
	}
	
	/**
	 * Warns that the reported profile ID has no configured profile.
	 */
	private void reportQuotaProfileNotExistToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, int notificationType) {
		UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileDoesNotExist",
				new String[] {Integer.toString(sceQuota.getQuotaProfileId()), NOTIFICATION_TYPE_NAMES[notificationType], subscriberID}));
	}
	
	private void reportQuotaProfileFromDbDoesNotExist(String subscriberID, int profileIdFromDb, int profileIdReportedBySCE) {
		UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileFromDbDoesNotExist",
				new String[] {Integer.toString(profileIdFromDb), Integer.toString(profileIdReportedBySCE), subscriberID}));
	}
	
	private void reportNewAggregationPeriodToUserLog(String subscriberID) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.newAggregationPeriod", new String[]{subscriberID}));
	}
	
	private void reportNewProfileDifferInNumberOfBucketsToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState qmQuota) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.newQuotaProfileDifferInNumOfBuckets", 
				new String[] {subscriberID, Integer.toString(qmQuota.getQuotaProfileID()), Integer.toString(sceQuota.getQuotaProfileId())}));
	}
	
	private void reportNewProfileDifferInSlicePeriodToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState qmQuota) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.newQuotaProfileDifferInSlicePeriod", 
				new String[] {subscriberID, Integer.toString(qmQuota.getQuotaProfileID()), Integer.toString(sceQuota.getQuotaProfileId())}));
	}
	
	/**
	 * A profile ID switch and an in-place profile edit use different message keys with different
	 * arguments.
	 */
	private void reportChangingInProfileToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState qmQuota,
			boolean profileQmVsSceChanged, boolean profileConfigQmVsSceChanged) {
		// The ID switch message lists both the stored and the reported profile IDs.
		if(profileQmVsSceChanged){
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileChanged", 
					new String[] {subscriberID, Integer.toString(qmQuota.getQuotaProfileID()), Integer.toString(sceQuota.getQuotaProfileId())}));
		}else{
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileConfigChanged", 
					new String[] {Integer.toString(qmQuota.getQuotaProfileID()), subscriberID}));
		}
	}

	/**
	 * Entry point for a login that already carries a profile name and package. It builds a zeroed
	 * report for that profile and runs it through the login-with-quota path, which skips
	 * consumption and uses the given profile as is.
	 */
	public void handleLoginWithQuotaIndication(String subscriberID, int packageId, String quotaProfileName) {
		// The name must resolve, because a null profile fails in createSceQuota before any lock is
		// taken.
		QuotaProfile quotaProfileReportedBySCE = config.getQuotaProfileByName(quotaProfileName);
		
		// The package ID becomes the report's profile ID, which is compared later with the stored
		// state and with SM.
		SCAS_BB_Quota sceQuota = createSceQuota(quotaProfileReportedBySCE, packageId);
		
		// No StatsVar counts this path, unlike the four SCE indication methods.
		handleQuotaIndication(subscriberID, sceQuota, NOTIFICATION_TYPE_LOGIN_WITH_QUOTA, quotaProfileReportedBySCE);
	}
}
