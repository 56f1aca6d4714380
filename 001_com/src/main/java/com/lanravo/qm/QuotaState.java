/*
 * Holds one subscriber's quota record in memory. It keeps subscriber-wide values: the profile id,
 * the replenish, aggregation and penalty times, and a gap factor. Per bucket, it keeps a breach
 * time, an SCE-reported remaining quota, a provision time and an SCE IP, plus two parallel lists
 * of per-slice remaining quota and slice start time. Every tracked value is a Changeable object
 * registered in a ChangeableGroup: one group for subscriber values, one per bucket for slices and
 * breach time, and one per bucket for SCE values. The isQm...Changed methods query these groups.
 * Bucket and slice ids are 1-based and are turned into array and list indexes by subtracting
 * FIRST_BUCKET_ID and FIRST_SLICE_ID.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.changeable.ChangeableGroup;
import com.lorsaza.management.common.changeable.ChangeableInt;
import com.lorsaza.management.common.changeable.ChangeableLong;
import com.lorsaza.management.common.changeable.ChangeableShort;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Serializable, so every instance field, including the slice lists and change groups, is part of
 * the serialized form; only the static logger and constants stay out.
 */
public class QuotaState implements Serializable
{
	
	private static final long	serialVersionUID				= -6708403599894025190L;
	/**
	 * Default for the version field; setVersion can overwrite it per instance.
	 */
	public static final int		VERSION							= 1;
	/**
	 * Ids start at 1, and every accessor subtracts this constant, so bucket 1 maps to array index
	 * 0 and bucket N to index N-1.
	 */
	public static final int		FIRST_BUCKET_ID					= 1;
	/**
	 * Slice ids start at 1 in the same way, so slice 1 is list index 0.
	 */
	public static final int		FIRST_SLICE_ID					= 1;
	public static final int		PENALTY_REFERENCE_BUCKET_ID		= FIRST_BUCKET_ID;
	/**
	 * Sentinel end of aggregation; both formatters print "INFINITE TIME" instead of a date when
	 * nextAggregationPeriodTime equals it.
	 */
	public static final long	AGGR_PERIOD_INFINITE_TIME		= Long.MAX_VALUE;
	
	/**
	 * Indexed by bucketId-1; each entry starts at TIME_NOT_SET and sits in the matching
	 * qmBucketsChangeableGroup entry.
	 */
	private ChangeableLong []	qmBucketsBreachTime				= null;
	/**
	 * One raw ArrayList of ChangeableLong per bucket, read back by casting. Position sliceId-1 in
	 * this list and in qmBucketsSliceStarts must describe the same slice, so every add and remove
	 * touches both lists.
	 */
	private ArrayList			qmRemainingQuotaBuckets[]		= null;
	/**
	 * Slice start times, parallel to qmRemainingQuotaBuckets. getNumOfQmBucketSlices and the
	 * formatters take the slice count from this list, not from the quota list.
	 */
	private ArrayList			qmBucketsSliceStarts[]			= null;
	/**
	 * Starts at TIME_NOT_SET (-1), and isBreached treats any value at or below zero as breached,
	 * so a freshly built state reports breached until a positive value is set.
	 */
	private ChangeableLong []	sceRemainingQuotaBuckets		= null;
	private ChangeableLong []	lastQuotaProvisionSmlTime		= null;
	private ChangeableInt		quotaProfileID					= new ChangeableInt(0);
	private ChangeableLong []	sceIP							= null;
	private ChangeableLong		lastReplenishTime				= new ChangeableLong(System.currentTimeMillis());
	private ChangeableLong		nextAggregationPeriodTime		= new ChangeableLong(System.currentTimeMillis());
	private ChangeableShort		aggregationGapFactor			= new ChangeableShort((short) 0);
	/**
	 * Referring to TIME_NOT_SET before its declaration compiles because it is a static constant,
	 * which is set before any instance field initialiser runs.
	 */
	private ChangeableLong		penaltyStartTime				= new ChangeableLong(TIME_NOT_SET);
	private ChangeableLong		penaltyMonitorTime				= new ChangeableLong(TIME_NOT_SET);
	public static final long	TIME_NOT_SET					= -1;
	public static final long	IP_ZERO_VALUE					= 0;
	public static final long	TIME_ZERO_VALUE					= 0;
	public static final long	QUOTA_ZERO_VALUE				= 0;
	/**
	 * The three values the constructor accepts; any other short is rejected with
	 * IllegalArgumentException.
	 */
	public static final short	OPERATION_CREATE				= 0;
	public static final short	OPERATION_UPDATE				= 1;
	public static final short	OPERATION_OVERRIDE				= 2;
	/**
	 * Overwritten by the constructor argument; afterwards only setOverrideOperation changes it.
	 */
	private short				dbOperation						= OPERATION_UPDATE;
	private int					version							= VERSION;
	/**
	 * Holds Long[] records read as {0-based bucket index, SCE IP as long, remaining SCE quota} by
	 * both formatters; it is not tracked for changes.
	 */
	private List				bucketValues					= new ArrayList();
	/**
	 * The formatters split each entry's text on commas, reading element 0 as an IP long.
	 * formattedQuota also casts each entry to String.
	 */
	private List				breachedSceList					= new ArrayList();
	/**
	 * Plain holder set and returned by reference; it takes no part in change tracking.
	 */
	private Set					sceList							= new HashSet();
	private Map					sceListWithRemainingQuotas		= null;
	/**
	 * Only stored and returned by its accessor pair; nothing else in the class reads it.
	 */
	private long []				balanceQuotaBucket;
	private static final String	LINE_SEPARATOR					= System.getProperty("line.separator");
	private ChangeableGroup		qmSubsChangeableGroup			= new ChangeableGroup();
	/**
	 * One group per bucket, holding that bucket's breach time plus every slice quota and slice
	 * start object ever created for it.
	 */
	private ChangeableGroup		qmBucketsChangeableGroup[]		= null;
	/**
	 * One group per bucket, holding the SCE remaining quota, the provision time and the SCE IP.
	 * The IP is therefore part of both the key and the non-key checks.
	 */
	private ChangeableGroup		qmSceBucketsChangeableGroup[]	= null;
	/**
	 * Read by each setter at call time. Increment, decrement and the slice add and mark methods
	 * ignore it.
	 */
	private boolean				trackChanges					= true;
	private static Logger	logcat							= Logger.getLogger(QuotaState.class);
	
	/**
	 * Registers the six subscriber values in qmSubsChangeableGroup, then sizes every per-bucket
	 * array to numOfBuckets. Slice lists start empty, so slice values exist only after a set or
	 * add call. A numOfBuckets of zero leaves every array empty; a negative one throws
	 * NegativeArraySizeException at the first array creation.
	 */
	public QuotaState(short operation, int numOfBuckets)
	{
		
		if (operation != OPERATION_CREATE && operation != OPERATION_OVERRIDE && operation != OPERATION_UPDATE)
		{
			throw new IllegalArgumentException(operation + " is an invalid oepration value");
		}
		dbOperation = operation;
		qmSubsChangeableGroup.addChangeableObject(quotaProfileID);
		qmSubsChangeableGroup.addChangeableObject(nextAggregationPeriodTime);
		qmSubsChangeableGroup.addChangeableObject(aggregationGapFactor);
		qmSubsChangeableGroup.addChangeableObject(lastReplenishTime);
		qmSubsChangeableGroup.addChangeableObject(penaltyStartTime);
		qmSubsChangeableGroup.addChangeableObject(penaltyMonitorTime);
		qmBucketsChangeableGroup = new ChangeableGroup[numOfBuckets];
		qmSceBucketsChangeableGroup = new ChangeableGroup[numOfBuckets];
		qmBucketsBreachTime = new ChangeableLong[numOfBuckets];
		sceRemainingQuotaBuckets = new ChangeableLong[numOfBuckets];
		lastQuotaProvisionSmlTime = new ChangeableLong[numOfBuckets];
		qmRemainingQuotaBuckets = new ArrayList[numOfBuckets];
		qmBucketsSliceStarts = new ArrayList[numOfBuckets];
		sceIP = new ChangeableLong[numOfBuckets];
		// Builds each bucket's two groups. Breach time goes to the bucket group, and the SCE
		// quota, provision time and IP go to the SCE group.
		for (int i = 0; i < numOfBuckets; i++)
		{
			qmBucketsChangeableGroup[i] = new ChangeableGroup();
			qmBucketsBreachTime[i] = new ChangeableLong(TIME_NOT_SET);
			qmBucketsChangeableGroup[i].addChangeableObject(qmBucketsBreachTime[i]);
			qmRemainingQuotaBuckets[i] = new ArrayList();
			qmBucketsSliceStarts[i] = new ArrayList();
			
			qmSceBucketsChangeableGroup[i] = new ChangeableGroup();
			sceRemainingQuotaBuckets[i] = new ChangeableLong(TIME_NOT_SET);
			qmSceBucketsChangeableGroup[i].addChangeableObject(sceRemainingQuotaBuckets[i]);
			lastQuotaProvisionSmlTime[i] = new ChangeableLong(TIME_NOT_SET);
			qmSceBucketsChangeableGroup[i].addChangeableObject(lastQuotaProvisionSmlTime[i]);
			sceIP[i] = new ChangeableLong(IP_ZERO_VALUE);
			qmSceBucketsChangeableGroup[i].addChangeableObject(sceIP[i]);
		}
	}
	
	public void enableChangeTrack() {trackChanges = true;}
	
	public void disableChangeTrack() {trackChanges = false;}
	
	/**
	 * Walks bucket ids 1..bucket count and zeroes quota and provision time for those found in
	 * bucketIds. Ids outside the range, duplicates and ordering have no effect. Example: with 3
	 * buckets and bucketIds {2,5}, only bucket 2 is reset.
	 */
	public void resetSceBuckets(int[] bucketIds)
	{
		final int bucketsNum = sceRemainingQuotaBuckets.length;
		for (int bucketId = FIRST_BUCKET_ID; bucketId <= bucketsNum; bucketId++)
		{
			final int index = ArrayUtilities.findInArray(bucketId, bucketIds);
			if (index != -1)
			{
				setSceBucketRemainingQuota(bucketId, QUOTA_ZERO_VALUE);
				setLastQuotaProvisionTime(bucketId, TIME_ZERO_VALUE);
			}
		}
	}
	
	/**
	 * Resets buckets 1..numOfBuckets without a range check; a count above the array length throws
	 * ArrayIndexOutOfBoundsException partway, after the earlier buckets are already reset.
	 */
	public void resetSceBuckets(int numOfBuckets)
	{
		for (int bucketId = FIRST_BUCKET_ID; bucketId <= numOfBuckets; bucketId++)
		{
			setSceBucketRemainingQuota(bucketId, QUOTA_ZERO_VALUE);
			setLastQuotaProvisionTime(bucketId, TIME_ZERO_VALUE);
		}
	}
	
	/**
	 * Reads bucket 1 only; the other buckets may hold different values.
	 */
	public final long getLastQuotaProvisionTime() { return getLastQuotaProvisionTime(FIRST_BUCKET_ID); }
	
	/**
	 * Writes the same timestamp to every bucket, copying the flag once so all buckets use one
	 * mode.
	 */
	public final void setLastQuotaProvisionTime(long value)
	{
		final boolean lclTrackChanges = trackChanges;
		for (int i = 0; i < lastQuotaProvisionSmlTime.length; i++)
		{
			if (lclTrackChanges)
			{
				lastQuotaProvisionSmlTime[i].setValue(value);
			}
			else
			{
				lastQuotaProvisionSmlTime[i].setValueNoChange(value);
			}
		}
	}
	
	public final long getLastQuotaProvisionTime(int bucketId) { return lastQuotaProvisionSmlTime[bucketId - FIRST_BUCKET_ID].getValue(); }
	
	/**
	 * Set the last quota provision time for each bucket.
	 */
	public void setLastQuotaProvisionTime(long time[])
	{
		// time[i] goes to bucket i+1. A shorter array leaves later buckets untouched; a longer one
		// throws once it passes the bucket count.
		for (int i = 0; i < time.length; i++)
		{
			setLastQuotaProvisionTime(i + FIRST_BUCKET_ID, time[i]);
		}
	}
	
	public final void setLastQuotaProvisionTime(int bucketId, long timestamp)
	{
		if (trackChanges)
		{
			lastQuotaProvisionSmlTime[bucketId - FIRST_BUCKET_ID].setValue(timestamp);
		}
		else
		{
			lastQuotaProvisionSmlTime[bucketId - FIRST_BUCKET_ID].setValueNoChange(timestamp);
		}
	}
	
	public final long getLastReplenishTime() { return lastReplenishTime.getValue(); }
	
	public final void setLastReplenishTime(long timestamp)
	{
		if (trackChanges)
		{
			lastReplenishTime.setValue(timestamp);
		}
		else
		{
			lastReplenishTime.setValueNoChange(timestamp);
		}
	}
	
	public final long getNextAggregationPeriodTime() { return nextAggregationPeriodTime.getValue(); }
	
	/**
	 * With tracking on, the timestamp is stored as given, even if negative. With tracking off, a
	 * negative timestamp is replaced by AGGR_PERIOD_INFINITE_TIME through setValue, and any other
	 * value goes through setValueNoChange. Example: -5 with tracking off stores Long.MAX_VALUE.
	 */
	public final void setNextAggregationPeriodTime(long timestamp)
	{
		if (trackChanges)
		{
			nextAggregationPeriodTime.setValue(timestamp);
		}
		else if (timestamp < 0)
		{
			nextAggregationPeriodTime.setValue(AGGR_PERIOD_INFINITE_TIME);
		}
		else
		{
			nextAggregationPeriodTime.setValueNoChange(timestamp);
		}
	}
	
	public final short getAggregationGapFactor() { return aggregationGapFactor.getValue(); }
	
	/**
	 * All per-bucket arrays share this length from the constructor, so it also bounds the other
	 * bucket arrays.
	 */
	public final int getNumOfQmBuckets() { return qmBucketsBreachTime.length; }
	
	/**
	 * Throws IndexOutOfBoundsException if the slice was never created by a set or add call.
	 */
	public final long getQmRemainingQuotaBucket(int bucketId, int sliceId)
	{
		return ((ChangeableLong) qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID].get(sliceId - FIRST_SLICE_ID)).getValue();
	}
	
	/**
	 * Change types in list order, including slices marked 2, so index i matches
	 * getQmRemainingQuotaBuckets index i.
	 */
	public int[] getQmRemainingQuotaBucketsChangeableType(int bucketId)
	{
		final int[] retValue = new int[qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID].size()];
		
		for (int sliceIdx = 0; sliceIdx < retValue.length; sliceIdx++)
		{
			retValue[sliceIdx] = ((ChangeableLong) qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID].get(sliceIdx)).getChangeType();
		}
		return retValue;
	}
	
	/**
	 * Copies the current values into a new array; later changes to the state do not show in it.
	 */
	public long[] getQmRemainingQuotaBuckets(int bucketId)
	{
		final long[] retValue = new long[qmRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].size()];
		
		for (int sliceIdx = 0; sliceIdx < retValue.length; sliceIdx++)
		{
			retValue[sliceIdx] = ((ChangeableLong) qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID].get(sliceIdx)).getValue();
		}
		return retValue;
	}
	
	public void setQmRemainingQuotaBuckets(long[][] bucketIdBucketQuotaValues)
	{
		// Row i of the outer array goes to bucket i+1; the row count must not exceed the bucket
		// count.
		for (int bucketId = FIRST_BUCKET_ID; bucketId <= bucketIdBucketQuotaValues.length; bucketId++)
		{
			final long[] bucketQuotaValues = bucketIdBucketQuotaValues[bucketId - FIRST_BUCKET_ID];
			setQmRemainingQuotaBuckets(bucketId,bucketQuotaValues);
		}
	}
	
	public void setQmRemainingQuotaBuckets(int bucketId,final long[] bucketQuotaValues) {
			// When the length differs, the bucket gets a new empty list, and the loop below
			// re-creates each slice by appending. Otherwise the existing objects are overwritten
			// in place. Example: 3 stored slices and 2 values give 2 fresh objects; 3 values reuse
			// all 3.
			if (qmRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].size() != bucketQuotaValues.length)
		{
			qmRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID] = new ArrayList();
		}
		for (int sliceId = FIRST_SLICE_ID; sliceId <= bucketQuotaValues.length; sliceId++)
		{
			setQmRemainingQuotaBucket(bucketId, sliceId, bucketQuotaValues[sliceId - FIRST_SLICE_ID]);
		}
		
	}
	
	public void setQmRemainingQuotaBucket(int bucketId, int sliceId, long quota)
	{
		ChangeableLong qmRemainingQuotaBucket = null;
		final ArrayList slices = qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID];
		
		// An existing slice is reused. Otherwise a new object is inserted at sliceId-1, which
		// works only when sliceId is size+1; a larger gap makes ArrayList.add throw
		// IndexOutOfBoundsException.
		if (sliceId <= slices.size())
		{
			qmRemainingQuotaBucket = (ChangeableLong) slices.get(sliceId - FIRST_SLICE_ID);
		}
		else
		{
			qmRemainingQuotaBucket = new ChangeableLong(QUOTA_ZERO_VALUE);
			slices.add(sliceId - FIRST_SLICE_ID, qmRemainingQuotaBucket);
			// Registering the new object in the bucket group makes it part of isQmBucketsChanged
			// for this bucket.
			qmBucketsChangeableGroup[bucketId - FIRST_BUCKET_ID].addChangeableObject(qmRemainingQuotaBucket);
		}
		if (trackChanges)
		{
			qmRemainingQuotaBucket.setValue(quota);
		}
		else
		{
			qmRemainingQuotaBucket.setValueNoChange(quota);
		}
	}
	
	/**
	 * Counts slices whose quota object is not marked 2. Unlike getNumOfQmBucketSlices, slices
	 * marked for removal are left out.
	 */
	public final int getNumOfValidQmBucketSlices(int bucketId)
	{
		final ArrayList slices = qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID];
		int sliceCounter = 0;
		
		for (int idx = 0; idx < slices.size(); idx++)
		{
			final ChangeableLong qmRemainingQuotaBucket = (ChangeableLong) slices.get(idx);
			// change type 2 marks a slice as deleted
			if (qmRemainingQuotaBucket.getChangeType() != 2)
			{
				sliceCounter++;
			}
		}
		return sliceCounter;
	}
	
	/** Deleted slices are counted */
	public final int getNumOfQmBucketSlices(int bucketId) { return qmBucketsSliceStarts[(bucketId - FIRST_BUCKET_ID)].size(); }
	
	/**
	 * Returns the same count as getNumOfQmBucketSlices.
	 */
	public final int getQmBucketsSliceStartSize(int bucketId) { return qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].size(); }
	
	/**
	 * Snapshot of slice start times in list order, including slices marked 2.
	 */
	public long[] getQmBucketsSliceStarts(int bucketId)
	{
		final int arraySize = qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].size();
		final long[] retVal = new long[arraySize];
		
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = ((ChangeableLong) qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].get(i)).getValue();
		}
		return retVal;
	}
	
	public int[] getQmBucketsSliceStartsChangeableType(int bucketId)
	{
		final int arraySize = qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].size();
		final int[] retVal = new int[arraySize];
		
		for (int i = 0; i < retVal.length; i++)
		{
			retVal[i] = ((ChangeableLong) qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].get(i)).getChangeType();
		}
		return retVal;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when sliceId is below 1 or beyond the stored slices.
	 */
	public final long getQmBucketsSliceStart(int bucketId, int sliceId) { return ((ChangeableLong) qmBucketsSliceStarts[bucketId
			- FIRST_BUCKET_ID].get(sliceId - FIRST_SLICE_ID)).getValue(); }
	
	/**
	 * Return the last valid slice start time
	 */
	public final long getLastQmBucketsSliceStart(int bucketId)
	{
		final ArrayList slices = qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID];
		// An empty bucket gives index -1 and get throws. The walk stops at index 0, so the first
		// slice's start is returned even if it is marked. Example: types [0,0,2,2] stop at index
		// 1, returning slice 2's start.
		int sliceIdx = slices.size() - 1;
		// The slice start list also keeps slices marked 2, so walk back from the last stored
		// slice past any marked 2 and read the start of the last valid one.
		while (sliceIdx > 0 && ((ChangeableLong) slices.get(sliceIdx)).getChangeType() == 2)
		{
			sliceIdx--;
		}
		// Reads the start list with an index found in the quota list, so both lists must stay the
		// same length.
		return ((ChangeableLong) qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].get(sliceIdx)).getValue();
	}
	
	public void setQmBucketsSliceStarts(long[][] bucketIdBucketSliceStart)
	{
		// Row i goes to bucket i+1, matching setQmRemainingQuotaBuckets.
		for (int bucketId = FIRST_BUCKET_ID; bucketId <= bucketIdBucketSliceStart.length; bucketId++)
		{
			final long[] bucketQuotaValues = bucketIdBucketSliceStart[bucketId - FIRST_BUCKET_ID];
			setQmBucketsSliceStarts(bucketId, bucketQuotaValues);
		}
	}
	
	/**
	 * Set slice starts value to a buckets
	 * 
	 * @param bucketId
	 * @param bucketSliceStart
	 *            It contains actual times.
	 *            
	 */
	public void setQmBucketsSliceStarts(int bucketId, long[] bucketSliceStart) {
		// Same rule as for quotas: a length mismatch replaces the list so the loop appends fresh
		// slots; an equal length overwrites in place.
		if (qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID].size() != bucketSliceStart.length) {
			qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID] = new ArrayList();
		}
		for (int sliceId = FIRST_SLICE_ID; sliceId <= bucketSliceStart.length; sliceId++) {
			setQmBucketsSliceStart(bucketId, sliceId,
					bucketSliceStart[sliceId - FIRST_SLICE_ID]);
		}
	}
	
	public void setQmBucketsSliceStart(int bucketId, int sliceId, long time)
	{
		// Logging is built only when debug is on; a time at or below zero adds a stack dump to the
		// message but is still stored.
		final boolean isDebugEnabled = logcat.isDebugEnabled();
		StringBuffer strBuf = null;

			if (isDebugEnabled)
			{
				strBuf = new StringBuffer();
				strBuf.append("In setQmBucketsSliceStart");
				if (time <= QuotaState.TIME_ZERO_VALUE)
				{
					strBuf.append("SETTING ILLEGAL TIME VALUE");
					strBuf.append(Exceptions.getExceptionDumpString(new Exception(), false));
				}
			}
		ChangeableLong qmBucketsSliceStart = null;
		final ArrayList slices = qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID];
		
		// Same reuse-or-append rule as setQmRemainingQuotaBucket; a new slot starts at
		// TIME_NOT_SET before the value is written.
		if (sliceId <= slices.size())
		{
			qmBucketsSliceStart = (ChangeableLong) slices.get(sliceId - FIRST_SLICE_ID);
		}
		else
		{
			qmBucketsSliceStart = new ChangeableLong(TIME_NOT_SET);
			slices.add(sliceId - FIRST_SLICE_ID, qmBucketsSliceStart);
			qmBucketsChangeableGroup[bucketId - FIRST_BUCKET_ID].addChangeableObject(qmBucketsSliceStart);
		}
		if (strBuf != null && isDebugEnabled)
		{
			strBuf.append("\ntrackChanges = " + trackChanges + ", time=" + time);
			logcat.debug(strBuf.toString());
		}
		if (trackChanges)
		{
			qmBucketsSliceStart.setValue(time);
		}
		else
		{
			qmBucketsSliceStart.setValueNoChange(time);
		}
	}
	
	/**
	 * Appends one slice to both lists so the new slice has the same id in each. Both values are
	 * set with change type 3 regardless of trackChanges.
	 */
	public void addQmBucketSliceAtTheEnd(int bucketId, long quota, long time)
	{
		ArrayList tmpList = null;
		ChangeableLong qmChangeableLong = null;
		
		// change type 3 marks a slice as inserted
		tmpList = qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID];
		qmChangeableLong = new ChangeableLong(QUOTA_ZERO_VALUE);
		tmpList.add(qmChangeableLong);
		qmBucketsChangeableGroup[bucketId
				- FIRST_BUCKET_ID].addChangeableObject(qmChangeableLong);
		qmChangeableLong.setValue(quota, 3);
		
		tmpList = qmBucketsSliceStarts[bucketId - FIRST_BUCKET_ID];
		qmChangeableLong = new ChangeableLong(TIME_NOT_SET);
		tmpList.add(qmChangeableLong);
		qmBucketsChangeableGroup[bucketId
				- FIRST_BUCKET_ID].addChangeableObject(qmChangeableLong);
		qmChangeableLong.setValue(time, 3);
	}
	
	/**
	 * Inserts at index 0 of both lists, so every existing slice id shifts up by one. Example: old
	 * slice 1 becomes slice 2.
	 */
	public void addQmBucketSliceAtTheBegining(int bucketId,long quota,long time)
	{
		ArrayList tmpList = null;
		ChangeableLong qmChangeableLong = null;
		
		tmpList = qmRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID];
		qmChangeableLong = new ChangeableLong(QUOTA_ZERO_VALUE);
		tmpList.add(FIRST_SLICE_ID-1,qmChangeableLong);
		qmBucketsChangeableGroup[bucketId- FIRST_BUCKET_ID].addChangeableObject(qmChangeableLong);
		qmChangeableLong.setValue(quota,3);
		
		tmpList = qmBucketsSliceStarts[bucketId- FIRST_BUCKET_ID];
		qmChangeableLong = new ChangeableLong(TIME_NOT_SET);
		tmpList.add(FIRST_SLICE_ID-1,qmChangeableLong);
		qmBucketsChangeableGroup[bucketId- FIRST_BUCKET_ID].addChangeableObject(qmChangeableLong);
		qmChangeableLong.setValue(time,3);
	}
	
	/**
	 * Removes index 0 from both lists, shifting remaining slice ids down by one; an empty bucket
	 * makes remove throw IndexOutOfBoundsException.
	 */
	public void removeQmBucketSliceFromTheBegining(int bucketId)
	{
		ArrayList tmpList = null;
	
		tmpList = qmRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID];
		tmpList.remove(FIRST_SLICE_ID-1);
		
		tmpList = qmBucketsSliceStarts[bucketId- FIRST_BUCKET_ID];
		tmpList.remove(FIRST_SLICE_ID-1);
	}
	
	/**
	 * Keeps the first slice's values but marks both its objects with change type 2. The slice
	 * stays in the lists, so getNumOfQmBucketSlices still counts it, while
	 * getNumOfValidQmBucketSlices and calculateRemainingQmQuota skip it.
	 */
	public void masrkedQmBucketSliceAsToBeRemoveFromTheBegining(int bucketId)
	{
		ArrayList tmpList = null;
		ChangeableLong qmChangeableLong = null;
	
		tmpList = qmRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID];
		qmChangeableLong = (ChangeableLong) tmpList.get(FIRST_SLICE_ID-1);
		qmChangeableLong.setValue(qmChangeableLong.getValue(),2);
		
		tmpList = qmBucketsSliceStarts[bucketId- FIRST_BUCKET_ID];
		qmChangeableLong = (ChangeableLong) tmpList.get(FIRST_SLICE_ID-1);
		qmChangeableLong.setValue(qmChangeableLong.getValue(),2);
	}
	
	public final int getQuotaProfileID() { return quotaProfileID.getValue(); }
	
	public final void setQuotaProfileID(int id)
	{
		if (trackChanges)
		{
			quotaProfileID.setValue(id);
		}
		else
		{
			quotaProfileID.setValueNoChange(id);
		}
	}
	
	public final int getSceBucketLength() { return sceRemainingQuotaBuckets.length; }
	
	/**
	 * Copies the SCE-reported quota of every bucket into a new array in bucket order.
	 */
	public final long[] getRemainingSceQuota()
	{
		final long[] retValue = new long[sceRemainingQuotaBuckets.length];
		for (int i = 0; i < retValue.length; i++)
		{
			retValue[i] = sceRemainingQuotaBuckets[i].getValue();
		}
		return retValue;
	}
	
	/**
	 * Writes only entries that differ from the stored value, so equal values never go through
	 * either setter. A shorter array leaves trailing buckets as they are.
	 */
	public final void setRemainingSceQuota(long[] bucketSizes)
	{
		final boolean lclTrackChanges = trackChanges;
		for (int i = 0; i < bucketSizes.length; i++)
		{
			if (bucketSizes[i] != sceRemainingQuotaBuckets[i].getValue())
			{
				if (lclTrackChanges)
				{
					sceRemainingQuotaBuckets[i].setValue(bucketSizes[i]);
				}
				else
				{
					sceRemainingQuotaBuckets[i].setValueNoChange(bucketSizes[i]);
				}
			}
		}
	}
	
	/**
	 * Only the upper bound is checked. Example: with 2 buckets, bucketId 3 gives index 2 and
	 * throws IllegalArgumentException, while bucketId 0 gives index -1 and fails on array access
	 * instead.
	 */
	public final long getSceIP(int bucketId) {
		if (sceIP.length <= bucketId-FIRST_BUCKET_ID) {
			throw new IllegalArgumentException(bucketId+" index is out of sceIP bound,sceIP size = "+sceIP.length);
		}
		return sceIP[bucketId- FIRST_BUCKET_ID].getValue();
	}
	
	/**
	 * Reads bucket 1's IP, the value both formatters print.
	 */
	public final long getSceIP() { return sceIP[0].getValue(); }
	
	/** sets same value to all entries. */
	public final void setSceIP(long ip)
	{
		final boolean lclTrackChanges = trackChanges;
		for (int i = 0; i < sceIP.length; i++)
		{
			if (lclTrackChanges)
			{
				sceIP[i].setValue(ip);
			}
			else
			{
				sceIP[i].setValueNoChange(ip);
			}
		}
	}
	
	/**
	 * Same skip-if-equal rule as setRemainingSceQuota, applied per bucket.
	 */
	public final void setSceIP(long[] ip)
	{
		final boolean lclTrackChanges = trackChanges;
		for (int i = 0; i < ip.length; i++)
		{
			if (ip[i] != (sceIP[i].getValue()))
			{
				if (lclTrackChanges)
				{
					sceIP[i].setValue(ip[i]);
				}
				else
				{
					sceIP[i].setValueNoChange(ip[i]);
				}
			}
		}
	}
	
	/**
	 * @return Returns the version.
	 */
	public final int getVersion()
	{
		return version;
	}
	
	/**
	 * @param ver
	 *            The version to set.
	 */
	public final void setVersion(int ver)
	{
		this.version = ver;
	}
	
	/** Returns a specific bucket value. */
	public long getSceBucketRemainingQuota(int bucketId)
	{
		return sceRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].getValue();
	}
	
	/** Sets a specific bucket value. */
	public void setSceBucketRemainingQuota(int bucketId, long bucketSize)

	{
		if (trackChanges)
		{
			sceRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].setValue(bucketSize);
		}
		else
		{
			sceRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].setValueNoChange(bucketSize);
		}
	}
	
	/** Increments a specific bucket value. */
	public void incrementSceBucketValue(int bucketId, long bucketSize)
	{
		// Adjusts the value directly without consulting trackChanges.
		sceRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].incrementValue(bucketSize);
	}

	public void decrementSceBucketValue(int bucketId, long bucketSize)
	{
		sceRemainingQuotaBuckets[bucketId- FIRST_BUCKET_ID].decrementValue(bucketSize);
	}
	
	/**
	 * Valid ids run from 1 to the bucket count. Example: with 4 buckets, 0 and 5 are out of range.
	 */
	public boolean isBucketIdInRange(int bucketId)
	{
		return bucketId >= FIRST_BUCKET_ID && bucketId <= qmRemainingQuotaBuckets.length;
	}

	/**
	 * The slice must already exist; the adjustment does not consult trackChanges.
	 */
	public void decrementQmRemainingQuotaBucketValue(int bucketId, int sliceId , long size)
	{
		((ChangeableLong) qmRemainingQuotaBuckets[bucketId-FIRST_BUCKET_ID].get(sliceId-FIRST_SLICE_ID)).decrementValue(size);
	}
	
	public void incrementQmRemainingQuotaBucketValue(int bucketId, int sliceId ,long size)
	{
		((ChangeableLong) qmRemainingQuotaBuckets[bucketId-FIRST_BUCKET_ID].get(sliceId-FIRST_SLICE_ID)).incrementValue(size);
	}
	
	public boolean isBreached()
	{
		// True as soon as any bucket's SCE value is zero or negative, including the initial -1.
		// With no buckets it is false.
		for (int i = 0; i < sceRemainingQuotaBuckets.length; i++)
		{
			if (sceRemainingQuotaBuckets[i].getValue() <= 0) return true;
		}
		return false;
	}
	
	public final String toFormattedString(QuotaProfile quotaProfile)
	{
		return toFormattedString(quotaProfile, true, false);
	}
	
	/**
	 * Returns five entries: profile id text, replenish Date, bucket 1 IP text, aggregation end as
	 * Date or "INFINITE TIME", and an Object[bucketCount][7] table. The fifth entry stays null
	 * when there are no buckets.
	 */
	public final Object[] formattedQuota(QuotaProfile quotaProfile, boolean isMultipleSceSupport)
	{
		int bucketId;
		final Object[] formattedQuotaState = new Object[5];
		
		formattedQuotaState[0] = Integer.toString(quotaProfileID.getValue());
		formattedQuotaState[1] = new Date(lastReplenishTime.getValue());
		formattedQuotaState[2] = IPUtilities.ipLongToString(sceIP[FIRST_BUCKET_ID-FIRST_BUCKET_ID].getValue());
		final long lclNextAggregationPeriodTime = nextAggregationPeriodTime.getValue();
		if (lclNextAggregationPeriodTime != AGGR_PERIOD_INFINITE_TIME)
		{
			formattedQuotaState[3] = new Date(lclNextAggregationPeriodTime);
		}
		else
		{
			formattedQuotaState[3] = "INFINITE TIME";
		}
		if (qmRemainingQuotaBuckets.length > 0)
		{
			int numOfSlice;
			long[] remainingQuota = null;
			long sumRemainingQuota;
			int sliceIdx;
			int i;
			final Object[][] quotaBucket = new Object[qmRemainingQuotaBuckets.length][7];
			for (bucketId = FIRST_BUCKET_ID; bucketId <= qmRemainingQuotaBuckets.length; bucketId++)
			{
				String sceReported;
				numOfSlice = qmBucketsSliceStarts[bucketId- FIRST_BUCKET_ID].size();
				remainingQuota = getQmRemainingQuotaBuckets(bucketId);
				// Sums every stored slice, including those marked 2. Example: quotas [100, 50]
				// with slice 1 marked 2 give 150 here but 50 from calculateRemainingQmQuota.
				for (sumRemainingQuota = QUOTA_ZERO_VALUE,sliceIdx  = 0; sliceIdx < numOfSlice; sliceIdx++)
				{
					sumRemainingQuota += remainingQuota[sliceIdx];
				}
				// Columns 0 to 2 are filled only with a profile. Otherwise they stay null.
				if (quotaProfile != null)
				{
					quotaBucket[bucketId-FIRST_BUCKET_ID][0] = Long.toString(quotaProfile.getQuotaBucketValue(bucketId));
					quotaBucket[bucketId-FIRST_BUCKET_ID][1] = Long.toString(sumRemainingQuota);
					quotaBucket[bucketId-FIRST_BUCKET_ID][2] = Long.toString(getSceBucketRemainingQuota(bucketId));
				}
				// The penalty columns are the same for every bucket. When start is unset but
				// monitor is set, the monitor time is shown as a raw number rather than a Date.
				if (penaltyStartTime.getValue() != TIME_NOT_SET)
				{
					quotaBucket[bucketId-FIRST_BUCKET_ID][3] = new Date(penaltyStartTime.getValue());
					quotaBucket[bucketId-FIRST_BUCKET_ID][4] = new Date(penaltyMonitorTime.getValue());
				}
				else
				{
					quotaBucket[bucketId-FIRST_BUCKET_ID][3] = "TIME_NOT_SET";
					if (penaltyMonitorTime.getValue() != TIME_NOT_SET)
					{
						quotaBucket[bucketId-FIRST_BUCKET_ID][4] = Long.toString(penaltyMonitorTime.getValue());
					}
					else
					{
						quotaBucket[bucketId-FIRST_BUCKET_ID][4] = "TIME_NOT_SET";
					}
				}
				
				// report the SCEs that reported quota for this bucket
				if (quotaProfile != null && isMultipleSceSupport)
				{
					bucketValues = getQuotaValues();
					// Sized to all records. Entries belonging to other buckets stay null, so each
					// string keeps its record's position. Example: records for bucket indexes
					// 0,1,0 give bucket 1 the array [s0, null, s2].
					final String[] reportedSceList = new String[bucketValues.size()];
					Long[] singlerecord = null;
					int bucketIndex = 0;
					for (i = 0; i < bucketValues.size(); i++)
					{
						singlerecord = (Long[]) bucketValues.get(i);
						bucketIndex = singlerecord[0].intValue();
						if (bucketIndex == bucketId -FIRST_BUCKET_ID)
						{
							sceReported = "[" + IPUtilities.ipLongToString(singlerecord[1].longValue()) + "," + singlerecord[2].longValue() + "]";
							reportedSceList[i] = sceReported;
						}
					}
					quotaBucket[bucketId-FIRST_BUCKET_ID][5] = reportedSceList;
					
					// report all breachedSCE IP list
					breachedSceList = getBreachedSceIpList();
					// Built again for each bucket from the same list, so column 6 is identical in
					// every row.
					final String[] breachedSceListArray = new String[breachedSceList.size()];
					for (i = 0; i < breachedSceList.size(); i++)
					{
						String breachedsceIp = (String) breachedSceList.get(i);
						// Each entry must be a String in the form "ipLong,text". Another element
						// type fails the cast, and a non-numeric first part makes parseLong throw
						// NumberFormatException.
						final String value[] = breachedsceIp.split(",");
						breachedsceIp = "[" + IPUtilities.ipLongToString(Long.parseLong(value[0])) + "," + value[1] + "]";
						breachedSceListArray[i] = breachedsceIp;
					}
					quotaBucket[bucketId-FIRST_BUCKET_ID][6] = breachedSceListArray;
				}
			}
			formattedQuotaState[4] = quotaBucket;
		}
		return formattedQuotaState;
	}
	
	public void setQuotaValues(List breachedQuotaList)
	{
		// Keeps the caller's list itself, so later changes to it show up in the formatters.
		bucketValues = breachedQuotaList;
	}
	
	public List getQuotaValues()
	{
		return bucketValues;
	}
	
	public void setBreachedSceIpList(List befBreachedSceList)
	{
		breachedSceList = befBreachedSceList;
	}
	
	public List getBreachedSceIpList()
	{
		return breachedSceList;
	}
	
	public long[] getSceRemainingQuotaBucket()
	{
		return balanceQuotaBucket;
	}
	
	public void setSceRemainingQuotaBucket(long[] remainingQuotaBucket)
	{
		balanceQuotaBucket = remainingQuotaBucket;
	}
	
	public Set getSceListPerBucket()
	{
		return sceList;
	}
	
	public void setSceListPerBucket(Set sceList)
	{
		this.sceList = sceList;
	}
	
	public Map getsceListWithRemainingQuotas() { return sceListWithRemainingQuotas; }
	
	public void setsceListWithRemainingQuotas(Map sceListWithRemainingQuotas)
	{
		this.sceListWithRemainingQuotas = sceListWithRemainingQuotas;
	}
	
	/**
	 * Writes the profile id, bucket 1 IP and aggregation times, then one section per bucket, then
	 * a breached-SCE section, then penalty times. The quota size and slice details appear only
	 * when a profile is given, and the SCE lists only when isMultipleSceSupport is also true.
	 */
	public final String toFormattedString(QuotaProfile quotaProfile, boolean detail, boolean isMultipleSceSupport)
	{
		final StringWriter formattedString = new StringWriter();
		formattedString.write(LINE_SEPARATOR);
		// Concatenates the ChangeableInt object itself, so this text comes from that class's
		// toString rather than getValue.
		formattedString.write("Package ID = " + quotaProfileID + LINE_SEPARATOR);
		formattedString.write("Last SCE that Reported quota = " + IPUtilities.ipLongToString(sceIP[FIRST_BUCKET_ID-FIRST_BUCKET_ID].getValue()) + LINE_SEPARATOR);
		formattedString.write(LINE_SEPARATOR);
		formattedString.write("Aggregation Period:" + LINE_SEPARATOR);
		formattedString.write("Last Replenish Time = " + new Date(lastReplenishTime.getValue()) + LINE_SEPARATOR);
		final long lclNextAggregationPeriodTime = nextAggregationPeriodTime.getValue();
		if (lclNextAggregationPeriodTime != AGGR_PERIOD_INFINITE_TIME)
		{
			formattedString.write("Aggregation Period End = " + new Date(lclNextAggregationPeriodTime) + LINE_SEPARATOR);
		}
		else
		{
			formattedString.write("Aggregation Period End = INFINITE TIME" + LINE_SEPARATOR);
		}
		formattedString.write(LINE_SEPARATOR);
		
		final boolean isDebugEnabled = logcat.isDebugEnabled();
		if (qmRemainingQuotaBuckets.length > 0)
		{
			formattedString.write("Quota Buckets:" + LINE_SEPARATOR);
			int numOfSlice;
			int sliceIdx;
			long consumedQuota;
			int sliceId;
			int i;
			long[] remainingQuota = null;
			int[] remainingQuotaChangeType = null;
			long sumRemainingQuota;
			long[] sliceStarts = null;
			int[] sliceStartsChangeType = null;
			// This local long hides the sceIP array field for the rest of the block, so sceIP here
			// is a single reported address.
			long sceIP;
			long quota;
			// Local list that hides the field; it later holds the breached list too.
			List bucketValues = new ArrayList();
			int bucketId;
			for (bucketId = FIRST_BUCKET_ID; bucketId <= qmRemainingQuotaBuckets.length; bucketId++)
			{
				final String bucketIdStr = "Bucket " + bucketId + " - ";
				// Padding equal to the width of the bucket label keeps slice lines aligned.
				// Example: "Bucket 1 - " is 11 characters, giving 11 spaces.
				final StringBuffer peddingBuffer = new StringBuffer();
				for (i = 0; i < bucketIdStr.length(); i++)
				{
					peddingBuffer.append(" ");
				}
				formattedString.write(bucketIdStr);
				numOfSlice = qmBucketsSliceStarts[bucketId-FIRST_BUCKET_ID].size();
				remainingQuota = getQmRemainingQuotaBuckets(bucketId);
				remainingQuotaChangeType = getQmRemainingQuotaBucketsChangeableType(bucketId);
				sliceStarts = getQmBucketsSliceStarts(bucketId);
				sliceStartsChangeType = getQmBucketsSliceStartsChangeableType(bucketId);
				// Includes slices marked 2, as formattedQuota does.
				for (sumRemainingQuota = QUOTA_ZERO_VALUE,sliceIdx  = 0; sliceIdx < numOfSlice; sliceIdx++)
				{
					sumRemainingQuota += remainingQuota[sliceIdx];
				}
				if (quotaProfile != null)
				{
					formattedString.write("Quota size = " + quotaProfile.getQuotaBucketValue(bucketId));
					formattedString.write(", Remaining Quota = " + sumRemainingQuota);
				}
				else
				{
					formattedString.write("Remaining Quota = " + sumRemainingQuota);
				}
				formattedString.write(", Last quota reported by SCE = " + getSceBucketRemainingQuota(bucketId) + LINE_SEPARATOR);
				if (detail && quotaProfile != null)
				{
					consumedQuota = QUOTA_ZERO_VALUE;
					formattedString.write(peddingBuffer.toString() + "Slices info:" + LINE_SEPARATOR);
					for (sliceIdx = 0; sliceIdx < numOfSlice; sliceIdx++)
					{
						formattedString.write(peddingBuffer.toString());
						sliceId = sliceIdx + FIRST_SLICE_ID;
						formattedString.write("Slice " + sliceId);
						formattedString.write(": Start = " + new Date(sliceStarts[sliceIdx]));
						if (isDebugEnabled)
						{
							formattedString.write("(change type = " + sliceStartsChangeType[sliceIdx] + " )");
						}
						// Consumed is the profile's per-slice quota minus what remains. Example:
						// 1000 per slice with 250 remaining prints 750.
						consumedQuota = quotaProfile.getQuotaBucketPerSlice(bucketId) - remainingQuota[sliceIdx];
						formattedString.write(", Consumed Quota = " + consumedQuota);
						if (isDebugEnabled)
						{
							formattedString.write("(change type = " + remainingQuotaChangeType[sliceIdx] + " )");
						}
						formattedString.write(LINE_SEPARATOR);
					}
					if (isMultipleSceSupport)
					{
						bucketValues = getQuotaValues();
						Long[] singlerecord = null;
						int bucketIndex = 0;
						for (i = 0; i < bucketValues.size(); i++)
						{
							singlerecord = (Long[]) bucketValues.get(i);
							bucketIndex = singlerecord[0].intValue();
							if (bucketIndex == bucketId-FIRST_BUCKET_ID)
							{
								sceIP = singlerecord[1].longValue();
								quota = singlerecord[2].longValue();
								formattedString.write(LINE_SEPARATOR);
								formattedString.write("SCE that reported Quota = " + IPUtilities.ipLongToString(sceIP));
								formattedString.write(",  Remaining SCE quota = " + quota);
							}
						}
						formattedString.write(LINE_SEPARATOR);
					}
				}
			}
			
			// report the SCEs on which the subscriber is breached
			if (detail && quotaProfile != null && isMultipleSceSupport)
			{
				
				bucketValues = getBreachedSceIpList();
				formattedString.write(LINE_SEPARATOR);
				
				if (bucketValues.size() != 0)
				{
					formattedString.write("Subscriber is breached on the following SCE\'S:" + LINE_SEPARATOR + LINE_SEPARATOR);
				}
				
				for (i = 0; i < bucketValues.size(); i++)
				{
					// Split fields are read as IP long, free text, and 0-based bucket index, which
					// is printed plus one.
					final String[] BreachedInfo = bucketValues.get(i).toString().split(",");
					sceIP = Long.parseLong(BreachedInfo[0]);
					bucketId = Integer.parseInt(BreachedInfo[2]);
					// Entries whose IP equals TIME_NOT_SET or 4294967295L are left out of the
					// report.
					if (sceIP != TIME_NOT_SET && sceIP != 4294967295L) formattedString.write("Bucket " + (bucketId + 1) + " " + IPUtilities.ipLongToString(sceIP) + " " + BreachedInfo[1] + LINE_SEPARATOR);
				}
			}
		}
		formattedString.write(LINE_SEPARATOR);
		if (penaltyStartTime.getValue() != TIME_NOT_SET)
		{
			formattedString.write("Penalty start = " + new Date(penaltyStartTime.getValue()) + LINE_SEPARATOR);
			formattedString.write("Next penalty monitor = " + new Date(penaltyMonitorTime.getValue()));
		}
		else
		{
			formattedString.write("Penalty start = TIME_NOT_SET" + LINE_SEPARATOR);
			if (penaltyMonitorTime.getValue() != TIME_NOT_SET)
			{
				formattedString.write("Next penalty monitor = " + penaltyMonitorTime.getValue());
			}
			else
			{
				formattedString.write("Next penalty monitor = " + "TIME_NOT_SET");
			}
		}
		return formattedString.toString();
	}
	
	@Override
	public final String toString()
	{
		// With no profile, the report omits quota sizes and all slice and SCE detail.
		return toFormattedString(null);
	}
	
	/**
	 * @return Returns the penaltyMonitorTime.
	 */
	public final long getPenaltyMonitorTime()
	{
		return penaltyMonitorTime.getValue();
	}
	
	/**
	 * @param _penaltyMonitorTime
	 *            The penaltyMonitorTime to set.
	 */
	public void setPenaltyMonitorTime(long _penaltyMonitorTime)
	{
		if (trackChanges)
		{
			penaltyMonitorTime.setValue(_penaltyMonitorTime);
		}
		else
		{
			penaltyMonitorTime.setValueNoChange(_penaltyMonitorTime);
		}
	}
	
	public long getQmBucketsBreachTime(int bucketId)
	{
		return qmBucketsBreachTime[bucketId - FIRST_BUCKET_ID].getValue();
	}
	
	public void resetBreachTime(int numOfBuckets)
	{
		// numOfBuckets must not exceed the bucket count, or the loop throws after replacing the
		// earlier entries.
		for (int i = 0; i < numOfBuckets; i++)
		{
			// Replaces the objects instead of resetting their values, and adds the new ones to
			// qmBucketsChangeableGroup so later breach-time changes mark the bucket changed.
			qmBucketsBreachTime[i] = new ChangeableLong(TIME_NOT_SET);
			qmBucketsChangeableGroup[i].addChangeableObject(qmBucketsBreachTime[i]);
		}
	}
	
	public void setBreachTime(long[] time)
	{
		// Updates only entries that differ, in bucket order; a shorter array leaves later buckets
		// unchanged.
		for (int i = 0; i < time.length; i++)
		{
			if (qmBucketsBreachTime[i].getValue() != time[i])
			{
				if (trackChanges)
				{
					qmBucketsBreachTime[i].setValue(time[i]);
				}
				else
				{
					qmBucketsBreachTime[i].setValueNoChange(time[i]);
				}
			}
		}
	}
	
	public void setBreachTime(int bucketId, long breachTime)
	{
		if (qmBucketsBreachTime[bucketId - FIRST_BUCKET_ID].getValue() != breachTime) {
			if (trackChanges) {
				qmBucketsBreachTime[bucketId - FIRST_BUCKET_ID].setValue(breachTime);
			} else {
				qmBucketsBreachTime[bucketId - FIRST_BUCKET_ID].setValueNoChange(breachTime);
			}
		}
	}
	
	/**
	 * Get penalty start time.
	 * 
	 * @return Returns the penaltyStartTime.
	 */
	public final long getPenaltyStartTime()
	{
		return penaltyStartTime.getValue();
	}
	
	/**
	 * Set penalty start time.
	 * 
	 * @param _penaltyStartTime
	 *            The penaltyStartTime to set.
	 */
	public final void setPenaltyStartTime(long _penaltyStartTime)
	{
		if (trackChanges)
		{
			penaltyStartTime.setValue(_penaltyStartTime);
		}
		else
		{
			penaltyStartTime.setValueNoChange(_penaltyStartTime);
		}
	}
	
	public final long calculateRemainingQmQuota(int bucketId)
	{
		long sigmaOfRemainingQuota;
		int numberOfSlicesExist;
		int sliceId;
		// The count comes from the start list, and getQmChangeType reads both lists, so they must
		// be the same length.
		numberOfSlicesExist = getQmBucketsSliceStartSize(bucketId);
		// Example: quotas [100, 50, 30] with slice 2 marked 2 give 130.
		for (sliceId = FIRST_SLICE_ID, sigmaOfRemainingQuota = QUOTA_ZERO_VALUE; sliceId <= numberOfSlicesExist; sliceId++)
		{
			// skip slices marked as deleted
			if (getQmChangeType(bucketId,sliceId) != 2)
			{
			sigmaOfRemainingQuota += getQmRemainingQuotaBucket(bucketId, sliceId);
		}
		}
		return sigmaOfRemainingQuota;
	}
	
	// dbOperation handling
	public void setOverrideOperation()
	{
		// Nothing in this class switches dbOperation back to create or update after this call.
		dbOperation = OPERATION_OVERRIDE;
	}
	
	public final boolean isCreateOperation()
	{
		return dbOperation == OPERATION_CREATE;
	}
	
	public final boolean isUpdateOperation()
	{
		return dbOperation == OPERATION_UPDATE;
	}
	
	public final boolean isOverirideOperation()
	{
		return dbOperation == OPERATION_OVERRIDE;
	}
	
	/**
	 * Combines the two objects of one slice. If the start is unchanged (0), the quota's type wins;
	 * if the quota is unchanged, the start's type wins; if both differ from 0, the start's type
	 * wins and both are logged. Example: start 0, quota 3 gives 3; start 2, quota 3 gives 2.
	 */
	public final int getQmChangeType(int bucketId, int sliceId)
	{
		int bucketType, sliceType;
		ArrayList slices = null;
		ChangeableLong qmChangeableLong = null;
		
		slices = qmBucketsSliceStarts[bucketId- FIRST_BUCKET_ID];
		qmChangeableLong = (ChangeableLong) slices.get(sliceId-FIRST_SLICE_ID);
		sliceType = qmChangeableLong.getChangeType();
		
		slices = qmRemainingQuotaBuckets[bucketId - FIRST_BUCKET_ID];
		qmChangeableLong = (ChangeableLong) slices.get(sliceId-FIRST_SLICE_ID);
		bucketType = qmChangeableLong.getChangeType();
		
		// change type 0 means unchanged
		if (sliceType == 0)
		{
			return bucketType;
		}
		else if (bucketType == 0)
		{
			return sliceType;
		}
		logcat.debug("QM_BUCKETS slice vs bucket change type = " + sliceType + ":"+ bucketType);
		return sliceType;
	}
	
	/**
	 * Check if QM_SUBS value changed
	 */
	
	public boolean isQmSubsChanged()
	{
		if (logcat.isDebugEnabled()) logcat.debug("QM_SUBS change value = " + qmSubsChangeableGroup.isChanged());
		// Covers profile id, aggregation time, gap factor, replenish time and both penalty times.
		return qmSubsChangeableGroup.isChanged();
	}
	
	/**
	 * Check if QM_BUCKETS value for a particular bucketId changed
	 */
	public boolean isQmBucketsChanged(int bucketId)
	{
		final int bucketIdx = bucketId - FIRST_BUCKET_ID;
		if (logcat.isDebugEnabled())logcat.debug("QM_BUCKET[" + bucketIdx + "] change value = " + qmBucketsChangeableGroup[bucketIdx].isChanged());
		// Covers this bucket's breach time and every slice object registered for it.
		return qmBucketsChangeableGroup[bucketIdx].isChanged();
	}
	
	/**
	 * Check if QM_SCE_BUCKETS key value for a particular bucketId changed
	 */
	public final boolean isQmSceBucketsKeyChanged(int bucketId)
	{
		final int bucketIdx = bucketId - FIRST_BUCKET_ID;
		if (logcat.isDebugEnabled()) logcat.debug("QM_SCE_BUCKET[" + bucketIdx + "] key change value = " + qmBucketsChangeableGroup[bucketIdx].isChanged());
		// Reads only the IP object's own flag, so quota or provision time changes do not count
		// here.
		return sceIP[bucketIdx].isChanged();
	}
	
	/**
	 * Check if QM_SCE_BUCKETS non key value for a particular bucketId changed
	 */
	public final boolean isQmSceBucketsChanged(int bucketId)
	{
		final int bucketIdx = bucketId - FIRST_BUCKET_ID;
		if (logcat.isDebugEnabled()) logcat.debug("QM_SCE_BUCKET[" + bucketIdx + "] non key change value = " + qmBucketsChangeableGroup[bucketIdx].isChanged());
		// The SCE group also contains the IP, so an IP change makes this true as well as the key
		// check.
		return qmSceBucketsChangeableGroup[bucketIdx].isChanged();
	}
}
