/*
 * Receives quota RDRs and checks that the first field marks the quota model. It then builds a
 * Quota object from fixed field positions and forwards it to the subscriber API MBean as one of
 * four indication operations. The low byte of the RDR tag selects both the builder and the
 * operation: restore, status, breach or threshold. Whether SmmAgentMBean reports add-on packages
 * enabled decides between combo and plain quota objects, and whether the combo-package field is
 * read. Instances are registered and unregistered through RdrServerUtils.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rdr.mbean.RdrListener;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lanravo.common.Quota;
import com.lanravo.common.SCAS_BB_Combo_Quota;
import com.lanravo.common.SCAS_BB_Quota;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SubQuotaRdrListener implements RdrListener {

	private static final Logger logcat = Logger.getLogger(SubQuotaRdrListener.class);

	/**
	 * The four tags differ only in the low byte, 0x70 to 0x73, which handle masks out to pick the
	 * report type.
	 */
	public static final long[] QUOTA_RDR_TAGS = new long[] {
		0xF0F0F070L,
		0xF0F0F071L,
		0xF0F0F072L,
		0xF0F0F073L
	};

	/* Quota RDRs lower byte */
	private static final int QUOTA_RDR_BREACH = 0x72;         // 114
	private static final int QUOTA_RDR_STATUS = 0x71;         // 113
	private static final int QUOTA_RDR_THRESHOLD = 0x73;           // 115
	private static final int QUOTA_RDR_RESTORE = 0x70;             // 112
	/**
	 * Keeps only the low byte of a tag: 0xF0F0F072 & 0xFF = 0x72, the breach type.
	 */
	private static final long QUOTA_RDR_MASK = 0xFF;

	/**
	 * Operation names invoked on the subscriber API MBean; each must accept a String subscriber
	 * and a Quota.
	 */
	protected static final String SEND_QUOTA_STATUS_INDICATION = "sendQuotaStatusIndication";
	protected static final String SEND_BELOW_THRESHOLD_INDICATION = "sendQuotaBelowThresholdIndication";
	protected static final String SEND_QUOTA_DEPLETED_INDICATION = "sendQuotaDepletedIndication";
	protected static final String SEND_QUOTA_RESTORE_INDICATION = "sendQuotaStateRestoreIndication";

	//Bucket id that marks the end of the buckets in a status report.
	private static final int ILLEGAL_BUCKET_IF_VALUE = 0xffff;

	/**
	 * Proxy used for the indication calls; registerNewInstance passes in the MBean server itself.
	 */
	private ProxyHandler invocationHandler;

	/**
	 * The server is cast to ProxyHandler, so a server that does not implement it throws
	 * ClassCastException before anything is registered.
	 */
	public static SubQuotaRdrListener registerNewInstance(MBeanServer mbeanServer) throws Exception {
		SubQuotaRdrListener listener = new SubQuotaRdrListener((ProxyHandler) mbeanServer);
		registerRdrListener(mbeanServer, listener, QUOTA_RDR_TAGS);
		logcat.info("Registered a new SubQuotaRdrListener instance");
		return listener;
	}

	public static void registerRdrListener(MBeanServer mbeanServer, SubQuotaRdrListener listener, long[] rdrTags)
	throws InstanceNotFoundException, MBeanException, ReflectionException {

		RdrServerUtils.registerRdrListener(mbeanServer, listener, rdrTags);
	}

	public static boolean unregisterSubQuotaRdrListsner(MBeanServer mbeanServer, RdrListener listener) throws Exception {
		return RdrServerUtils.unregisterSubQuotaRdrListsner(mbeanServer, listener);
	}

	public SubQuotaRdrListener(ProxyHandler _invocationHandler)
	{
		invocationHandler = _invocationHandler;
	}

	/**
	 * The tag switch runs inside a try, so a failed field cast or MBean call is logged and the RDR
	 * dropped without the exception leaving handle. The model check and its cast of field 0 run
	 * before that try.
	 */
	public void handle(EncodedRDR rdr) {

		Object[] report = rdr.getFieldArray();

		// Copies the fields into a list only so that one log line prints every value.
		if(logcat.isDebugEnabled() && (report != null) && (report.length != 0))
		{
			ArrayList debugString = new ArrayList();
			int size = report.length;

			for(int i=0; i<size; i++){
				debugString.add(report[i]);
			}

			logcat.debug(debugString);
		}

		if(!isQuotaModelType(report))
		{
			logcat.warn("Dropping non QM Model type RDR");
			return;
		}

		try {
			String subscriber = getSubscriberId(report);

			int quotaRdrType = (int)(QUOTA_RDR_MASK & rdr.getTag());
			switch (quotaRdrType) {
				case QUOTA_RDR_RESTORE: {
					sendQuotaIndication(SEND_QUOTA_RESTORE_INDICATION, subscriber, createRestoreQuota(report));
					break;
				}

				case QUOTA_RDR_STATUS:
					sendQuotaIndication(SEND_QUOTA_STATUS_INDICATION, subscriber, createStatusQuota(report));
					break;

				case QUOTA_RDR_BREACH:
					sendQuotaIndication(SEND_QUOTA_DEPLETED_INDICATION, subscriber, createBreachQuota(report));
					break;

				case QUOTA_RDR_THRESHOLD:
					sendQuotaIndication(SEND_BELOW_THRESHOLD_INDICATION, subscriber, createThresholdQuota(report));
					break;

				default:
					//Not suppose to reach this code, all the tags are caught.
					if (logcat.isDebugEnabled()) {
						logcat.debug("Quota RDR Tag not supported " + rdr.getTag());
					}
					break;
			}
		}catch(Exception e){
			logcat.error(Exceptions.getRoot(e), Exceptions.getRoot(e));
			logcat.error("Failed to send an RDR indication " + e.getMessage(), e);
		}
	}

	/**
	 * Walks the status positions in order, reading each bucket ID three fields before its balance
	 * position. The walk stops at the first 0xffff ID, skips bucket 0 and packs the remaining
	 * entries to the front. For example, IDs 1, 0, 3 then 0xffff yield two entries, "1" and "3",
	 * with their balances. The arrays are then trimmed to that count.
	 */
	private Quota createStatusQuota(Object[] report)
	{
		long[] balances = new long[QuotaRdrConstants.BUCKET_IDS.length];
		String[] usedBucketIds = new String[QuotaRdrConstants.BUCKET_IDS.length];
		int balanceLength = balances.length;
		int[] lclStatusBckBalancePos = QuotaRdrConstants.STATUS_BUCKET_BALANCE_POSITIONS;
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int illegalBucketId = ILLEGAL_BUCKET_IF_VALUE;
		int numOfReportedBuckets = 0;

		for(int i=0; i<balanceLength; i++) {
			int position = lclStatusBckBalancePos[i];
			int bucketId = getBucketId(report, position);
			if (bucketId == illegalBucketId){
				//End of Bucket report.
				break;
			}

			// An out-of-range ID is only logged and the entry is still stored, because storage is
			// indexed by the running count rather than by the ID.
			if(bucketId > balanceLength) {
				//Should never happen
				logcat.error("Calculation error, bucketId>=balances.length, bucketId=" + bucketId);
			}

			// Bucket 0 is not reported
			if(bucketId != 0){
				balances[numOfReportedBuckets] = getBucketBalanceAsLong(report, position);
				usedBucketIds[numOfReportedBuckets] = String.valueOf(bucketId);
				numOfReportedBuckets++;
				if (isDebugEnabled) {
					logcat.debug("balances[" + (numOfReportedBuckets-1) + "] = " + balances[numOfReportedBuckets-1]);
				}
			}
		}

		long[] shortedBalances = new long[numOfReportedBuckets];
		String[] shortedIds = new String[numOfReportedBuckets];

		System.arraycopy(usedBucketIds, 0, shortedIds, 0, numOfReportedBuckets);
		System.arraycopy(balances, 0, shortedBalances, 0, numOfReportedBuckets);

		int packageId = getPackageId(report);
		// Fixed positions: reason at 1, package at 3, additional flags at 4, timestamp at 5 and
		// combo packages at 70.
		long timestamp = getTimestamp(report, 5);
		int reason = getReason(report, 1);
		int quotaUpdateBit =  getQuotaUpdateBit(report,4);
		String comboPackages = retrieveComboPackages(report, 70);
		
		if (SmmAgentMBean.isAddOnPackagesEnabled())
		{	
			return new SCAS_BB_Combo_Quota(shortedIds, shortedBalances, packageId, reason, timestamp,quotaUpdateBit,comboPackages);
		}		
		
		return new SCAS_BB_Quota(shortedIds, shortedBalances, packageId, reason, timestamp,quotaUpdateBit);
	}

	/**
	 * Tests bit 11 of the additional field, which must be a Long: 0x0801 gives 1 and 0x07FF gives
	 * 0.
	 */
	private int getQuotaUpdateBit(Object[] report,int position)
	{
		long value = (Long) report[position];
		if (logcat.isDebugEnabled()){
			logcat.debug("SubQuotaRdrListener#getQuotaUpdateBit######Additional field value from RDR : " + value);
		}
		//currently bit 11 has to be checked. If it is 1 then report should be used for quota update.
		long constant = 0x0800;
		if ((value & constant) == constant){
			return 1;
		}
		return 0;
	}
	/**
	 * Breach and threshold reports carry one bucket, with its 1-based index at field 6 and its
	 * balance at field 9, and the reason is passed as -1. Combo packages come from field 13 here
	 * and from field 14 for thresholds.
	 */
	private Quota createBreachQuota(Object[] report)
	{
		long balance = getBucketBalanceAsLong(report, 9);
		String bucketStringId = getBucketStringId(report, 6);
		String comboPackages = retrieveComboPackages(report, 13);
		long timestamp = getTimestamp(report, 5);
		int quotaUpdateBit = getQuotaUpdateBit(report,4);
		int packageId = getPackageId(report);
		
		if (SmmAgentMBean.isAddOnPackagesEnabled())
		{	
			return new SCAS_BB_Combo_Quota(new String[]{bucketStringId}, new long[]{balance}, packageId, -1, timestamp,quotaUpdateBit,comboPackages);
		}
		
		return new SCAS_BB_Quota(new String[]{bucketStringId}, new long[]{balance}, packageId, -1, timestamp,quotaUpdateBit);
	}



	private Quota createThresholdQuota(Object[] report)
	{
		long balance = getBucketBalanceAsLong(report, 9);
		String bucketStringId = getBucketStringId(report, 6);
		int packageId = getPackageId(report);
		long timestamp = getTimestamp(report, 5);
		int quotaUpdateBit = getQuotaUpdateBit(report,4);
		String comboPackge = retrieveComboPackages(report, 14);
		
		if (SmmAgentMBean.isAddOnPackagesEnabled())
		{	
			return new SCAS_BB_Combo_Quota(new String[]{bucketStringId}, new long[]{balance}, packageId,-1, timestamp,quotaUpdateBit,comboPackge);
		}		
		
		
		return new SCAS_BB_Quota(new String[]{bucketStringId}, new long[]{balance}, packageId,-1, timestamp,quotaUpdateBit);
	}

	/**
	 * Restore reports carry no buckets, so empty ID and balance arrays are passed.
	 */
	private Quota createRestoreQuota(Object[] report)
	{
		int packageId = getPackageId(report);
		long timestamp = getTimestamp(report, 5);
		int reason = getReason(report, 1);
		String comboPackage = retrieveComboPackages(report, 70);
		
		if (SmmAgentMBean.isAddOnPackagesEnabled())
		{
			return new SCAS_BB_Combo_Quota(new String[]{}, new long[]{}, packageId, reason, timestamp,comboPackage);
		}
		
		return new SCAS_BB_Quota(new String[]{}, new long[]{}, packageId, reason, timestamp);
	}

	/**
	 * Maps the 1-based index in the report to a name in BUCKET_IDS: 1 maps to BUCKET_IDS[0], while
	 * 0 or a value beyond the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getBucketStringId(Object[] report, int position) {
		return QuotaRdrConstants.BUCKET_IDS[((Integer)report[position]).intValue() - 1];
	}

	/**
	 * The ID sits three fields before the balance position passed in, so balance position 10 reads
	 * field 7.
	 */
	private int getBucketId(Object[] report, int position) {
		return (Integer) report[position-3];
	}

	private long getBucketBalanceAsLong(Object[] report, int position) {
		// Returns the full 64-bit balance, so balances outside the int range keep their high
		// bits.
		return ((Long) report[position]).longValue();
	}

	private long getTimestamp(Object[] report, int position) {
		return ((Long) report[position]).longValue();
	}

	private int getReason(Object[] report, int position) {
		return (Integer) report[position];
	}

	/**
	 * Expects field 0 to be an Integer; only the value 2 is accepted.
	 */
	private boolean isQuotaModelType(Object[] report) {  
		Integer modelValue = (Integer)report[0];
		return modelValue.intValue() == 2;
	}

	private String getSubscriberId(Object[] report){
		return (String) report[2];
	}

	private int getPackageId(Object[] report){
		return (Integer)report[3];
	}
	
	/**
	 * Queries the add-on flag itself, separately from the caller's own query when choosing the
	 * Quota class.
	 */
	private String retrieveComboPackages(Object[] report,int position)
	{
		String comboPackage = null;
		if (logcat.isDebugEnabled())
		{	logcat.debug("Legacy package field : "+getPackageId(report));
			logcat.debug("New package field: "+report[position]);
			logcat.debug("Add on package enabled in SCOS: "+SmmAgentMBean.isAddOnPackagesEnabled());
		}
		//the combo package field is only read when add on packages are enabled, otherwise null is returned.
		if (SmmAgentMBean.isAddOnPackagesEnabled())
			comboPackage = (String)report[position];
		
		return comboPackage;
	}

	/**
	 * The signature names String and Quota so that the server resolves the two-argument operation;
	 * JMX exceptions propagate to handle, which logs them.
	 */
	protected void sendQuotaIndication(String methodName, String subscriber, Quota quota)
	throws MBeanException, ReflectionException, InstanceNotFoundException{

		Object[] arguments =  new Object[]{subscriber, quota};
		String[] signature = new String[]{String.class.getName(), Quota.class.getName()};
		invocationHandler.invoke(MBeanNames.SCE_SUBSCRIBER_API, methodName, arguments, signature);
	}

	@Override 
	public String toString() {
		return super.toString();
	}
}
