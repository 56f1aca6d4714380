/*
 * Holds a batch of per-bucket quota changes, each made of a bucket ID, an amount and an operation
 * code: add (0) or set (1). The constructor checks all three arrays together before storing them
 * as passed. They must be non-null and of equal length, with numeric IDs and known codes.
 * getAsStrings renders each bucket as "id=value:operation".
 */
package com.lanravo.common;

public class SCAS_BB_QuotaOperation implements QuotaOperation
{
	String[]	quotaIDs;
	long[]		quotaValues;
	short[]		quotaOperations;

	final public static short ADD_QUOTA_OPERATION = 0;
	final public static short SET_QUOTA_OPERATION = 1;

	public SCAS_BB_QuotaOperation(String[] IDs, long[] values, short[] operations)
	{
		validateArguments(IDs, values, operations);

		quotaIDs        = IDs;
		quotaValues     = values;
		quotaOperations = operations;
	}
	
	private void validateArguments(String[] IDs, long[] values, short[] operations)
		throws IllegalArgumentException
	{
		if (IDs == null || values == null || operations == null)
			throw new IllegalArgumentException("Buckets IDs, values and operations cannot be null");

		if (IDs.length != values.length)
			throw new IllegalArgumentException("Buckets IDs and values arrays must be the same length");

		if (operations.length != IDs.length)
			throw new IllegalArgumentException("Buckets IDs and operation arrays must be the same length");

		for(int i=0; i<IDs.length; i++)
		{
			try
			{
				// The ID is parsed only to reject non-numeric input; unlike the quota class, no
				// range is enforced here.
				Integer.valueOf(IDs[i]).intValue();
			}
			catch (NumberFormatException ex)
			{
				throw new IllegalArgumentException("Bucket ID must be a number");				
			}			
		}
		
		// Any code other than ADD_QUOTA_OPERATION or SET_QUOTA_OPERATION is rejected. For example,
		// 2 gives "Invalid quota operation - 2".
		for(int i=0; i<operations.length; i++)
			if (operations[i] != ADD_QUOTA_OPERATION && operations[i] != SET_QUOTA_OPERATION)
				throw new IllegalArgumentException("Invalid quota operation - " + operations[i]);
	}

	public String[] getAsStrings()
	{
		String[] buckets = new String[quotaIDs.length];
		
		if (quotaOperations != null)
		{
			for(int i=0; i<buckets.length; i++)
				buckets[i] = "" + quotaIDs[i] + "=" + quotaValues[i] + ":" + quotaOperations[i];
		}
		else
		{
			// Quota operations not set
			for(int i=0; i<buckets.length; i++)
				buckets[i] = "" + quotaIDs[i] + "=" + quotaValues[i];
		}
		
		return buckets;
	}

	public String[] getIDs()
	{
		return quotaIDs;
	}
	
	public long[] getValues()
	{
		return quotaValues;
	}

	public short[] getOperations()
	{
		return quotaOperations;
	}
}
