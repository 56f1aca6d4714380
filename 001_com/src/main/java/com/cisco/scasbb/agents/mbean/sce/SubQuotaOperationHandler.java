/*
 * Turns subscriber quota operations into calls to native handlers on the service engine, and
 * checks quota values against fixed limits. The constructor registers for functionality
 * notifications and looks up the grant and validate handler indices through
 * learnAppOperationIndices. That lookup runs again whenever an application-configuration reload
 * notification arrives. quotaUpdate and getQuotaStatus read those indices when they build
 * SMLHandler entries and attach them to the operation. setQuota and addQuota instead write bucket
 * limits and set counters through SubQuotaBucketsApi into a TunableChangesAggregator, converting
 * values with a three-bit left shift.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lanravo.api.sce.DefaultQuotaFactoryImpl;
import com.lanravo.common.SCAS_BB_QuotaOperation;
import com.lanravo.sce.SubscriberOperation;
import com.lanravo.sce.SubscriberOperationHandler;
import com.sun.jdmk.ProxyHandler;

import javax.management.InstanceNotFoundException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class SubQuotaOperationHandler implements SubscriberOperationHandler, NotificationListener
{
	private static final String APPLICATION_CFG_RELOAD_NAME = "ASYNC_appConfigAppliedAfterReload";
	static final Logger logcat = Logger.getLogger(ScasbbSubscriberOperationHandler.class);

	/**
	 * The *_KBYTES limits below are these byte limits shifted right by three, which divides by 8:
	 * 0x7fffffff gives 268435455, 0x10 gives 2 and 0x40000000 gives 134217728. validateSet and
	 * validateAdd compare against these derived values.
	 */
	static final int MAX_SUBSCRIBER_QUOTA = 0x7fffffff; //in bytes
	static final int MIN_SUBSCRIBER_QUOTA = 0x10; //in bytes
	static final int MAX_QUOTA_DIFFERENCE = 0x40000000; //in bytes

	static final int MAX_SUBSCRIBER_QUOTA_KBYTES = convertToKBytes(MAX_SUBSCRIBER_QUOTA);
	static final int MIN_SUBSCRIBER_QUOTA_KBYTES = convertToKBytes(MIN_SUBSCRIBER_QUOTA);
	static final int MAX_QUOTA_DIFFERENCE_KBYTES = convertToKBytes(MAX_QUOTA_DIFFERENCE);

	/**
	 * Bit flags; HAS_BOTH equals HAS_ADD | HAS_SET.
	 */
	static final int HAS_ADD = 0x01;
	static final int HAS_SET = 0x02;
	static final int HAS_BOTH = 0x03;

	/**
	 * Arrays with one slot per entry of SubQuotaBucketsApi.BUCKET_IDS; Java initialises every int
	 * element to zero.
	 */
	static final int[] ZEROED_SET_COUNTERS = new int[SubQuotaBucketsApi.BUCKET_IDS.length];
	static final int[] ZEROED_LIMITS = new int[SubQuotaBucketsApi.BUCKET_IDS.length];

	/**
	 * Built once from the same proxy used for notification registration; setQuota and addQuota
	 * write bucket limits and set counters through it.
	 */
	final SubQuotaBucketsApi bucketsApi;

	ProxyHandler proxyHandler;

	DefaultQuotaFactoryImpl factory;
	
	/**
	 * Kept as-is until learnAppOperationIndices obtains an index from the engine; a failed lookup
	 * leaves the previous value in place.
	 */
	private int quotaGrantHandlerIndex = 65537;
	
	private int quotaValiadHandlerIndex = 65538;

	/**
	 * Registration failures are logged and swallowed, so construction does not fail on them, and
	 * learnAppOperationIndices still runs afterwards.
	 */
	public SubQuotaOperationHandler(ProxyHandler _proxyHandler)
	{
		proxyHandler = _proxyHandler;
		bucketsApi = new SubQuotaBucketsApi(proxyHandler);
		factory = new DefaultQuotaFactoryImpl();

		try {
			logcat.info("SubQuotaOperationHandler: Register for notifications");
			proxyHandler.addNotificationListener(MBeanNames.FUNCTIONALITY, this, null, null);
		}
		catch (InstanceNotFoundException e){
			logcat.fatal("could not register to notification listener",e);
		}
		catch (Exception e){
			logcat.fatal("could not register to notification listener",e);
		}
		
		learnAppOperationIndices();
	}


	/**
	 * Matches by prefix, so any notification type starting with the reload name triggers a new
	 * lookup; all other notifications are ignored.
	 */
	public void handleNotification(Notification notification, Object handback)
	{
		// re-learn the quota handler indices once the application configuration is reloaded
		if(notification.getType().startsWith(APPLICATION_CFG_RELOAD_NAME)){
			logcat.info("handling notification: "+APPLICATION_CFG_RELOAD_NAME);
			learnAppOperationIndices();
		}
	}
	
	/**
	 * Looks up the grant handler first and the validate handler second; an exception during the
	 * first lookup skips the second. Every exception is caught and logged, so callers never see a
	 * failure and the indices keep their earlier values.
	 */
	public void learnAppOperationIndices(){
		try {
			// make sure the engage agent is running, if the agent is not running this
			// call will throw an exception.
			SEApiImpl sceApi = (SEApiImpl) SEApiFactory.createSEApi(proxyHandler);

			ObjectName engageObjectName = new ObjectName("Engage:name=SEEngageMBean");
			sceApi.invoke(engageObjectName, "getEngageVersionAsString", null, null);

			// The engine answers with an Arguments map whose handlerIndex entry is a Long; a
			// missing entry leaves the field unchanged.
			Arguments args = (Arguments) sceApi.getHandlerId(0L, "P_quotaGrantHandler");
			Object result = args.get("handlerIndex");
			
			if (null != result){
				quotaGrantHandlerIndex = ((Long)result).intValue();
				logcat.info("P_quotaGrantHandler function index is " + quotaGrantHandlerIndex);
			}
			else{
				logcat.info("failed to get P_quotaGrantHandler handler ID, current ID is " + quotaGrantHandlerIndex);
			}
			
			args = (Arguments) sceApi.getHandlerId(0L, "P_quotaValidateHandler");
			result = args.get("handlerIndex");
			
			if (null != result){
				quotaValiadHandlerIndex = ((Long)result).intValue();
				logcat.info("P_quotaValidateHandler function index is " + quotaValiadHandlerIndex);
			}
			else{
				logcat.info("failed to get P_quotaValidateHandler handler ID, current ID is " + quotaValiadHandlerIndex);
			}
		}
		catch(InvocationException e){
			logcat.warn("Failed to register to P_quotaValidateHandler, it seems that pqi is not installed");
		}
		catch (WrapperException e) {
			logcat.fatal("learnAppOperationIndices: Failed to get quota native funation indeces",e);
		} 
		catch(Throwable t) {
			logcat.error("Fatal learnAppOperationIndices" + t, t);
		}
	}
	
	/**
	 * Parses each element with Integer.parseInt; a non-numeric or out-of-range string throws
	 * NumberFormatException, and an empty array yields an empty array.
	 */
	protected int[] quotasFromStringArr(String[] sQuotas){
		int[] quotas = new int[sQuotas.length];
		for(int i=0; i<quotas.length; i++){
			quotas[i] = Integer.parseInt(sQuotas[i]);
		}
		return quotas;
	}

	/**
	 * Converts element by element with Long.toString, keeping the order.
	 */
	protected String[] quotasAsStringArr(long[] quotas){
		String[] sQuotas = new String[quotas.length];
		for(int i=0; i<quotas.length; i++){
			sQuotas[i] = Long.toString(quotas[i]);
		}
		return sQuotas;
	}

	/**
	 * Shifts each element right by three in place, dividing by 8 and rounding toward negative
	 * infinity: 20 becomes 2, and -1 stays -1.
	 */
	protected static void convertToKBytes(long[] seQuotas)
	{
		for(int i=0; i<seQuotas.length; i++){
			seQuotas[i] >>= 3;
		}
	}

	protected static int convertToKBytes(int seQuota)
	{
		return seQuota >> 3;
	}

	/**
	 * Shifts each element left by three in place, multiplying by 8, so 2 becomes 16; high bits of
	 * values above Long.MAX_VALUE / 8 are lost.
	 */
	protected static void convertToSEUnit(long[] kbytesQuotas)
	{
		for(int i=0; i<kbytesQuotas.length; i++){
			kbytesQuotas[i] <<= 3;
		}
	}

	/**
	 * Single-value form used by setQuota and addQuota; for example, the minimum 2 becomes 16.
	 */
	protected static long convertToSEUnit(long kbytesQuota)
	{
		return kbytesQuota << 3;
	}

	/**
	 * Every entry is validated before any handler is built, so one bad value or unknown action
	 * code throws and leaves the operation's handlers untouched. Index i of the actions, values
	 * and bucket ID arrays forms one handler, so the other two arrays must be at least as long as
	 * the actions array. Returns true without touching the operation only when the grant index is
	 * negative, and false after attaching the handlers.
	 */
	public boolean quotaUpdate(SubscriberOperation subOperation) throws Exception
	{
		if (quotaGrantHandlerIndex < 0){
			logcat.warn("quotaGrantHandlerIndex is not set yet, quotaUpdate operation is aborted");
			return true;
		}
		
		// The factory's result is cast, so a different concrete type raises ClassCastException.
		SCAS_BB_QuotaOperation quotaOperation = getQuotaOperation(subOperation);
		short[] quotaActions = quotaOperation.getOperations();
		long[] quotas = quotaOperation.getValues();
		int[] bucketNums = getBucketNums(quotaOperation.getIDs());

		for(int i=0; i<quotaActions.length; i++)
		{
			// Action code 0 is an add, checked against the difference limit; code 1 is a set,
			// checked against the min/max range. For example, a set of 1 fails because the minimum
			// is 2.
			switch(quotaActions[i]){
				case 0: // add
					validateAdd(quotas[i]);
				break;
				case 1: // set
					validateSet(quotas[i]);
				break;
				default:
					throw new UnsupportedOperationException("Invalid quota operation number " + quotaActions[i]);
			}
		}

		SubscriberOperation.SMLHandler[] handlers = new SubscriberOperation.SMLHandler[quotaActions.length];

		for(int i=0; i<handlers.length; i++){

			if (logcat.isDebugEnabled())
			{
				logcat.debug("QM-Debug, create SMLHandler with the following params: index = " + quotaGrantHandlerIndex
						+  "quotaActions[" + i + "]=" + quotaActions[i] 
						+ ", bucketNums[" + i + "]=" + bucketNums[i] 
						+ ", quotas[" + i + "]=" + quotas[i] 
				             );
			}
			
			// Each handler gets a fixed thirteen-element argument list. Its first, second and
			// fourth entries carry the action code, bucket number and value, and the rest are
			// constants.
			handlers[i] = new SubscriberOperation.SMLHandler(quotaGrantHandlerIndex, new String[] {
					String.valueOf(quotaActions[i]),
					String.valueOf(bucketNums[i]),
					"1",
					String.valueOf(quotas[i]),
					"0",
					"0",
					"0",
					"0",
					"0",
					"0",
					"0",
					"1",
					"0"});
		}
		
		subOperation.setSMLHandlers(handlers);
		return false;
	}


	private SCAS_BB_QuotaOperation getQuotaOperation(SubscriberOperation subOperation) throws Exception
	{
		return (SCAS_BB_QuotaOperation) factory.getQuotaOperationObject(subOperation.getQuota());
	}


	/**
	 * Same parsing as quotasFromStringArr: each ID must be a decimal integer string, otherwise
	 * NumberFormatException.
	 */
	private int[] getBucketNums(String[] bucketIds)
	{
		int[] bucketNums = new int[bucketIds.length];
		for(int i=0; i<bucketIds.length; i++){
			bucketNums[i] = Integer.parseInt(bucketIds[i]);
		}
		return bucketNums;
	}

	/**
	 * Attaches one handler at the validate index with a fixed three-element argument list and
	 * always returns false; the negative-index check only logs.
	 */
	public boolean getQuotaStatus(SubscriberOperation subOperation) throws Exception 
	{
		if (quotaValiadHandlerIndex < 0){
			logcat.info("quotaValiadHandlerIndex is not set yet, getQuotaStatus operation is aborted");
		}
		
		SubscriberOperation.SMLHandler[] handlers = new SubscriberOperation.SMLHandler[1];
		handlers[0] = new SubscriberOperation.SMLHandler(quotaValiadHandlerIndex, new String[] {
				"1",
				"16",
				"1"});

		subOperation.setSMLHandlers(handlers);

		return false;
	}


	/**
	 * Sets the quota limit of a bucket and increments its set counter.
	 * @param bucketNum the quota bucket number
	 * @param quotaValue is the new quota value (KBytes)
	 * @param setCounterValue the current set counter, incremented by one
	 * @throws Exception
	 */
	protected void setQuota(int bucketNum, long quotaValue, int setCounterValue, TunableChangesAggregator aggregator) throws Exception
	{

		// Validation happens before conversion, so the limits are checked in the caller's units.
		validateSet(quotaValue);

		//SE units are different from SCMS Units. 
		quotaValue = convertToSEUnit(quotaValue);

		bucketsApi.setLimit(aggregator, bucketNum, quotaValue);
		// The set counter wraps within one byte: a current value of 10 is stored as 11, and 255 as
		// 0.
		bucketsApi.setSetCounter(aggregator, bucketNum, (setCounterValue + 1) & 0xff);
	}


	/**
	 * Inclusive range check: values from 2 through 268435455 pass, and anything outside throws
	 * IllegalArgumentException.
	 */
	private void validateSet(long quota) 
	{
		if(quota < MIN_SUBSCRIBER_QUOTA_KBYTES)
			throw new IllegalArgumentException("Requested quota must be equal "
					+ " or greater than " + MIN_SUBSCRIBER_QUOTA_KBYTES + " KBytes");

		if(quota > MAX_SUBSCRIBER_QUOTA_KBYTES)
			throw new IllegalArgumentException("Requested quota value of " + quota +
					" KBytes exceeds the maximum allowed value of " + MAX_SUBSCRIBER_QUOTA_KBYTES + " KBytes.");
	}

	/**
	 * currentLimit is not converted; only the addition is. For example, currentLimit 800 and
	 * quotaValue 10 store a limit of 880.
	 */
	protected void addQuota(int bucketNum, long quotaValue, int currentLimit, TunableChangesAggregator aggregator) throws WrapperException
	{
		validateAdd(quotaValue);
		//SE units are different from SCMS Units. 
		quotaValue = convertToSEUnit(quotaValue);
		bucketsApi.setLimit(aggregator, bucketNum, currentLimit + quotaValue);
	}

	private void validateAdd(long addQuota)
	{
		// Compares the magnitude, so negative values act as subtractions: -134217728 passes and
		// -134217729 fails.
		if(Math.abs(addQuota) > MAX_QUOTA_DIFFERENCE_KBYTES)
			throw new IllegalArgumentException("The requested additional quota of " + addQuota +
					" KBytes exceeds the maximum allowed quota addition or subtraction of " + MAX_QUOTA_DIFFERENCE_KBYTES + " KBytes.");
	}

	/**
	 * These subscriber operations do no quota work here and always return false.
	 */
	public boolean login(SubscriberOperation op) throws Exception
	{
		return false;
	}

	public boolean loginPullResponse(SubscriberOperation op)
			throws Exception 
			{
		return false;
			}

	public boolean logout(SubscriberOperation op) throws Exception
	{
		return false;
	}

	public boolean updateNetworkID(SubscriberOperation op) throws Exception
	{
		return false;
	}

	public boolean updatePolicyProfile(SubscriberOperation op)
			throws Exception {
		return false;
	}

	@Override 
	public String toString() {
		return super.toString();
	}
}
