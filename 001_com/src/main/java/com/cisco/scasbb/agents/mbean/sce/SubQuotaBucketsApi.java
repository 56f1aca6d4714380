package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.SparseArray;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.sun.jdmk.ProxyHandler;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The class abstracts or hides the details of BB quota structures or data model and provides an API to the
 * upper layers.
 * It converts (or adapts) BB-specific structure to a simple unified structure.
 */
class SubQuotaBucketsApi 
{
    static final Logger         logcat = Logger.getLogger(SubQuotaBucketsApi.class);

    // Hard-coded quota bucket ids
    static final int[] BUCKET_IDS = new int[] {1, 2, 3, 4,
                                               5, 6, 7, 8,
                                               9, 10, 11, 12,
                                               13, 14, 15, 16};
    static final int BUCKET_ID_FIRST = 1;
    static final int BUCKET_ID_LAST = 16;
    
    // Names used to query the subscriber-quota-buckets' state
	private final static String TUNABLE_SUBSCRIBER_PACKAGE_ID = 	"packageId";
    
    private final static String TUNABLE_LIMITS_ARR =		"QpLimit";
    private final static String TUNABLE_SET_COUNTERS_ARR =	"QpSet";
    /**
     * Per-bucket variable names, for example TUNABLE_LIMITS[0] is "QpLimit[1]" and
     * TUNABLE_LIMITS[15] is "QpLimit[16]".
     */
    private final static String[] TUNABLE_LIMITS = new String[BUCKET_IDS.length];
    private final static String[] TUNABLE_SET_COUNTERS = new String[BUCKET_IDS.length];
    
    private final static String[] VIEWABLE_SET_COUNTERS = new String[BUCKET_IDS.length];
    private final static String[] VIEWABLE_USAGE_COUNTERS = new String[BUCKET_IDS.length];
    static
    {
    	for (int i=0; i<BUCKET_IDS.length; i++)
    	{
    		TUNABLE_LIMITS[i]=TUNABLE_LIMITS_ARR+'['+BUCKET_IDS[i]+']';
    		TUNABLE_SET_COUNTERS[i]=TUNABLE_SET_COUNTERS_ARR+'['+BUCKET_IDS[i]+']';
    		VIEWABLE_USAGE_COUNTERS[i]="PV_QP_QuotaUsageCounter"+'['+BUCKET_IDS[i]+']';
    		VIEWABLE_SET_COUNTERS[i]="PV_QP_QuotaSetCounter"+'['+BUCKET_IDS[i]+']';
    	}
    }

    // Limits, then usage counters, then the package id
    private final static String[] SUB_QUOTA_BALANCE_STATE_VARS;
    static
    {
    	// Layout for 16 buckets: 0-15 are limits, 16-31 are usage counters and 32 is the package
    	// id, giving 33 names in total. The index ranges passed in readSubQuotaBalanceState depend
    	// on this order.
    	SUB_QUOTA_BALANCE_STATE_VARS=new String[1+BUCKET_IDS.length*2];
    	System.arraycopy(TUNABLE_LIMITS, 0, SUB_QUOTA_BALANCE_STATE_VARS, 0, BUCKET_IDS.length);
    	System.arraycopy(VIEWABLE_USAGE_COUNTERS, 0, SUB_QUOTA_BALANCE_STATE_VARS, BUCKET_IDS.length, BUCKET_IDS.length);
  		SUB_QUOTA_BALANCE_STATE_VARS[SUB_QUOTA_BALANCE_STATE_VARS.length-1]=TUNABLE_SUBSCRIBER_PACKAGE_ID;
    }
    // Limits, then set counters
    private final static String[] SUB_QUOTA_SETTINGS_STATE_VARS;
    static
    {
    	// Layout for 16 buckets: 0-15 are limits and 16-31 are set counters, giving 32 names in
    	// total.
    	SUB_QUOTA_SETTINGS_STATE_VARS=new String[BUCKET_IDS.length*2];
    	System.arraycopy(TUNABLE_LIMITS, 0, SUB_QUOTA_SETTINGS_STATE_VARS, 0, BUCKET_IDS.length);
    	System.arraycopy(TUNABLE_SET_COUNTERS, 0, SUB_QUOTA_SETTINGS_STATE_VARS, BUCKET_IDS.length, BUCKET_IDS.length);
    }
    
    private final static String[] FUNCTIONALITY_ARGS_SIGNATURE = new String[] { Arguments.class.getName() };
    private final static String FUNCTIONALITY_GET_PARTY_VARS_OPR = "PRT_getVariablesValue";
    
    private SEApi seapi;
    private ProxyHandler proxyHandler;
    
	public SubQuotaBucketsApi(ProxyHandler proxyHandler) 
	{
		super();
		this.proxyHandler=proxyHandler;
		this.seapi=SEApiFactory.createSEApi(proxyHandler);
	}

    /**
     * Read the subscriber quota balance info (limits, usage counters and package-id)
     * to <code>SubQuotaState</code>.
     * 
     * @param subscriber - The subscriber who's quota we ask.
     * @return <code>SubQuotaState</code> object whose arrays are converted lazily on first access.
     * @throws WrapperException
     */
    public SubQuotaState readSubQuotaBalanceState(String subscriber) throws WrapperException
    {
    	// The returned values are in the same order as the requested names, which is what the
    	// index ranges below rely on.
    	String[] quotaImageValues=readSubQuotaState(subscriber, SUB_QUOTA_BALANCE_STATE_VARS);
    	return createSubQuotaState(subscriber, quotaImageValues, 
    			0						, BUCKET_IDS.length,		//limitsStart, limitsEnd
    			-1						, -1,						//setCountersStart, setCountersEnd
    			BUCKET_IDS.length		, BUCKET_IDS.length*2, 		//usageStart, usageEnd
    			SUB_QUOTA_BALANCE_STATE_VARS.length-1);				//packageIdIdx
    }
    
    /**
     * Read the subscriber quota limits and set counters.
     * @param subscriber
     * @return
     * @throws WrapperException
     */
    public SubQuotaState readSubQuotaSettingsState(String subscriber) throws WrapperException
    {
    	// Here usage counters and the package id are not read, so their indexes are -1.
    	String[] quotaImageValues=readSubQuotaState(subscriber, SUB_QUOTA_SETTINGS_STATE_VARS);
    	return createSubQuotaState(subscriber, quotaImageValues,
    			0						, BUCKET_IDS.length,		//limitsStart, limitsEnd
    			BUCKET_IDS.length		, BUCKET_IDS.length*2, 		//setCountersStart, setCountersEnd
    			-1						, -1,						//usageStart, usageEnd
    			-1);												//packageIdIdx
    }
    /**
     * Read the values of the given party variables of the subscriber.
     * @param subscriber
     * @param partyVars
     * @return
     * @throws WrapperException
     */
    protected String[] readSubQuotaState(String subscriber, String[] partyVars) throws WrapperException
    {
        try
        {		
			// prepare functionality arguments
			Arguments args = new Arguments(new String[]{"partyName", "names"},
					new Object[] { subscriber, partyVars }); 
			// Reads all the requested variables in one Functionality MBean call instead of one
			// call per variable.
			Arguments quotaImageArgs = (Arguments) proxyHandler.invoke(
											MBeanNames.FUNCTIONALITY,
											FUNCTIONALITY_GET_PARTY_VARS_OPR,
											new Object[] { args }, FUNCTIONALITY_ARGS_SIGNATURE);
			return quotaImageArgs.getAsStringArray("values");
        }
        catch(InstanceNotFoundException e)
        {
            logcat.error(e);
            throw new RuntimeException("Failed to read subscriber quota state", e);
        }
        catch(ReflectionException e)
        {
            logcat.error(e);
            throw new RuntimeException("Failed to read subscriber quota state", e);
        }
        catch (MBeanException exc)        
        {
            if (logcat.isDebugEnabled())
            	logcat.warn("Failed to read subscriber tunables", exc);
        	// An MBeanException is rethrown as a WrapperException, and as "Subscriber is not
        	// logged in" when the root error code is 8.
        	checkRetValForExceptions(exc);
        }
        // Reached only if the exception check does not throw.
        return null;
    }
    
    /**
     * A start or end of -1 marks a range that was not read, and its getter then returns null.
     * Parsed arrays are kept after the first call.
     */
    private SubQuotaState createSubQuotaState(final String subscriber, final String[] strValues,
			final int limitsStart, final int limitsEnd,
			final int setCountersStart, final int setCountersEnd,
			final int usageStart, final int usageEnd,
			final int packageIdIdx)
    {
    	return new SubQuotaState()
    	{
    		private long[] limits;
    		private long[] setCounters;
    		private long[] usageCounters;

    		public long[] getLimits()
        	{
        		if (limits==null && limitsStart>-1 && limitsEnd>-1)
        			limits=toIntArray(strValues, limitsStart, limitsEnd);
   				return limits;
			}

			public int getSubPackageId()
        	{
        		// Only valid for the balance state; with packageIdIdx -1 this throws
        		// ArrayIndexOutOfBoundsException.
        		return Integer.parseInt(strValues[packageIdIdx]);
        	}

    		public long[] getSetCounters()
        	{
        		if (setCounters==null && setCountersStart>-1 && setCountersEnd>-1)
        			setCounters=toIntArray(strValues, setCountersStart, setCountersEnd);
   				return setCounters;
        	}

    		public String getSubscriberName()
        	{
        		return subscriber;
        	}

    		public long[] getUsageCounters()
        	{
        		if (usageCounters==null && usageStart>-1 && usageEnd>-1)
        			usageCounters=toIntArray(strValues, usageStart, usageEnd);
   				return usageCounters;
        	}
    	};
    }
    
    /**
     * Get the limits of all the buckets (returning array).
     * @param subscriber
     * @return The limits of all the buckets (every array index correspond to bucket idx given by BUCKET_IDS).
     * @throws WrapperException
     */
    long[] getLimits(String subscriber) throws WrapperException
    {
    	try
        {
    		// The result has one entry per bucket and stays all zeros if the tunable is not a
    		// SparseArray.
    		long[] limits=new long[TUNABLE_LIMITS.length];
    		NameValuePair pair = (NameValuePair) seapi.getPartySingleTunable(subscriber, TUNABLE_LIMITS_ARR);
    		if(pair.getValue() instanceof SparseArray)
    			toIntArray(limits, (SparseArray) pair.getValue());
            return limits;
        }
        catch (WrapperException exc)
        {
            if (logcat.isDebugEnabled())
            	logcat.warn("Failed to read subscriber tunables", exc);
        	checkRetValForExceptions(exc);
        }
        return null;
    }

    /**
     * Get the set counters of all the buckets (returning array).
     * @param subscriber
     * @return The set counters of all the buckets (every array index correspond to bucket idx given by BUCKET_IDS).
     * @throws WrapperException
     */
    long[] getSetCounters(String subscriber) throws SubscriberDoesNotExistException, WrapperException
    {
    	try
        {
    		long[] counters=new long[TUNABLE_SET_COUNTERS.length];
    		NameValuePair pair = (NameValuePair) seapi.getPartySingleTunable(subscriber, TUNABLE_SET_COUNTERS_ARR);
    		if(pair.getValue() instanceof SparseArray)
    			toIntArray(counters, (SparseArray) pair.getValue());
            return counters;
        }
        catch (WrapperException exc)
        {
            if (logcat.isDebugEnabled())
            	logcat.warn("Failed to read subscriber tunables", exc);
        	checkRetValForExceptions(exc);
        }
        return null;
    }
    
    private void toIntArray(long[] counters, SparseArray array)
    {
		for (int i=0; i<BUCKET_IDS.length; i++)
		{
			// A bucket missing from the sparse array leads to a failed parse here, not a zero.
			counters[i]=Long.parseLong((String) array.get(BUCKET_IDS[i]));				
		}
    }
    
    
    /**
     * Get the used bytes for all the buckets (returning array).
     * @param subscriber
     * @return The used bytes for all the buckets (every array index correspond to bucket idx given by BUCKET_IDS).
     * @throws WrapperException
     */
    long[] getUsageCounters(String subscriber) throws WrapperException
    {
    	Object retVal=null;
        try
        {
            retVal = seapi.getPartyViewablesValues(subscriber,
            		SubQuotaBucketsApi.VIEWABLE_USAGE_COUNTERS);
            // A null reply from the SE gives a null array, not an empty one.
            if (retVal==null)
                return null;
        }
        catch (WrapperException exc)
        {
            if (logcat.isDebugEnabled())
            	logcat.warn("Failed to read subscriber tunables", exc);
        	checkRetValForExceptions(exc);
        	return null;
        }
        Arguments args=(Arguments) retVal;
        String[] countersAsString=args.getAsStringArray("values");
        return toIntArray(countersAsString);
    }        
    /**
     * Convert given string array (such as the result of proxyHander.getPartyViewablesValues()) into int array.
     * @param stringValues
     * @return
     */
    protected long[] toIntArray(String[] stringValues)
    {
    	return toIntArray(stringValues, 0, stringValues.length);
    }
    /**
     * Convert given string-array range (such as the result of proxyHander.getPartyViewablesValues()) into int array.
     * @param stringValues
     * @param fromIdx
     * @param toIdx
     * @return
     */
    protected long[] toIntArray(String[] stringValues, int fromIdx, int toIdx)
    {
        // The range is half-open: for example fromIdx 16 and toIdx 32 give 16 values, taken from
        // indexes 16 to 31. Values are parsed as long: the SE's limits and counters can pass the
        // int range.
        long[] intArr = new long[toIdx-fromIdx];
        for (int i=fromIdx, c=0; i<toIdx; i++)
        {           
            intArr[c++] = Long.parseLong(stringValues[i]);
        }
        return intArr;
    }   
    
    /**
     * Get the main subscriber package
     * @param subscriber
     * @return
     * @throws WrapperException
     */
    int getSusbcriberPackage(String subscriber) throws WrapperException
    {
    	Object retVal=null;
        try
        {
            retVal = seapi.getPartySingleTunable(subscriber, TUNABLE_SUBSCRIBER_PACKAGE_ID);
            if(retVal==null){
            	// A null reply is thrown and caught just below, so the caller sees a
            	// WrapperException instead of -1.
            	throw new Exception("Failed to get party tuneable "+TUNABLE_SUBSCRIBER_PACKAGE_ID+" for party "+subscriber+": got null result");
            }
        }
        catch (WrapperException exc)
        {
            if (logcat.isDebugEnabled())
            	logcat.warn("Failed to read subscriber tunables", exc);
        	checkRetValForExceptions(exc);
        	return -1;
        }
        catch (Exception exc)
        {
        	if (logcat.isDebugEnabled())
            	logcat.warn("Failed to read subscriber tunables", exc);
        	checkRetValForExceptions(exc);
        	return -1;
        }
        NameValuePair value=(NameValuePair) retVal;
        return Integer.parseInt((String) value.getValue());        
    }
    
    /**
     * Can be used by methods which performed some queries on the SE and the return value may be an
     * exception (checks if return value is an exception and throws it or just returns the retVal if it isn't)
     * @param retVal The return value.
     * @return The retVal if it isn't exception (Otherwise an exception is thrown).
     */
    protected Object checkRetValForExceptions(Object retVal) throws WrapperException
    {
        // Verify what was the return value in order to decide what to do.
        if (retVal!=null && retVal instanceof Exception)
        {
            /* Log the exception */
            if (retVal instanceof WrapperException 
                || 
                retVal instanceof MBeanException)
            {
                retVal=Exceptions.getRoot((Throwable) retVal);
                if (logcat.isDebugEnabled())
                	logcat.debug("Root exception = ", (Throwable) retVal);
            }
            /* Throw a corresponding exception to requested operation */
            if (((Throwable) retVal).getMessage().startsWith("Error Code = 8"))
                throw new WrapperException(new SubscriberDoesNotExistException("Subscriber is not logged in."));
            throw new WrapperException((Throwable) retVal);
        }
        return retVal;        
    }
    /**
     * Checks whether the given bucket index is within the range of the system supported buckets.
     * @param i The given bucket index.
     * @return true - valid, otherwise - false.
     */
    boolean isBucketIdValid(int i)
    {
        // Takes the 0-based array index, from 0 to 15, not the 1-based SE bucket id.
        return i>=0 && i<BUCKET_IDS.length;
    }
    void setLimit(TunableChangesAggregator aggregator, int bucketId, long limit)
    {
    	if (!isBucketIdValid(bucketId)) throw new IllegalArgumentException("Invalid bucket id value = "+bucketId+". Valid values are in the range 0:"+(BUCKET_IDS.length-1));
    	// Only queues the change in the aggregator; nothing is written to the SE here.
    	aggregator.writeTunable(TUNABLE_LIMITS[bucketId], Long.toString(limit));
    }
    void setLimits(TunableChangesAggregator aggregator, long[] limits)
    {
    	// All 16 values must be given; a partial array is rejected before anything is queued.
    	if (limits.length!=TUNABLE_LIMITS.length) throw new IllegalArgumentException("new limits array must specify "+TUNABLE_LIMITS.length+" values.");
        for (int i=0; i<TUNABLE_LIMITS.length; i++)
        {
        	aggregator.writeTunable(TUNABLE_LIMITS[i], Long.toString(limits[i]));
        }
    }
    void setSetCounter(TunableChangesAggregator aggregator, int bucketId, int setCounter)
    {
    	if (!isBucketIdValid(bucketId)) throw new IllegalArgumentException("Invalid bucket id = "+bucketId+". Valid values are in the range 0:"+(BUCKET_IDS.length-1));
    	aggregator.writeTunable(TUNABLE_SET_COUNTERS[bucketId], Integer.toString(setCounter));
    }    
    void setSetCounters(TunableChangesAggregator aggregator, int[] setCounters)
    {
		// All 16 set counters must be given, matching TUNABLE_SET_COUNTERS.
		if (setCounters.length!=TUNABLE_SET_COUNTERS.length) throw new IllegalArgumentException("new set-counters array must specify "+TUNABLE_SET_COUNTERS.length+" values.");
		for (int i=0; i<TUNABLE_SET_COUNTERS.length; i++)
		{
            aggregator.writeTunable(TUNABLE_SET_COUNTERS[i], Integer.toString(setCounters[i]));
		}
    }
    
    /* Access interfaces */
    public interface SubQuotaState
    {
    	public long[] getLimits();
    	public int getSubPackageId();    	
    	public long[] getSetCounters();
    	public String getSubscriberName();
    	public long[] getUsageCounters();
    }
}
