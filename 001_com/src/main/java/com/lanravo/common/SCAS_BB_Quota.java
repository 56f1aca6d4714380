/*
 * Holds a subscriber quota as parallel arrays of bucket IDs and values, along with a profile ID, a
 * reason, a timestamp and an update bit. Every constructor chains down to the two-array one, which
 * validates the arrays before storing them. After that, bucket IDs are numeric in 1..16, and when
 * values are present there is one value per ID. getAsStrings flattens the quota into a header line
 * followed by one "id=value" line per bucket. The arrays are stored as passed, so the caller,
 * getIDs, getValues and changeID all share them.
 */
package com.lanravo.common;

public class SCAS_BB_Quota implements Quota
{

	/**
	 * This is the inclusive range checked for every bucket ID, so only IDs 1 through 16 are
	 * accepted.
	 */
	private static int MIN_BUCKET_ID = 1;
	private static int MAX_BUCKET_ID = 16;
	public static final int UNDEFINED_REASON = -1;

	String[]	quotaIDs;
	long[]		quotaValues;
	int			quotaProfileId = 0;
	int			reason = 0;
	int			quotaUpdateBit = 0;
	long		timestamp = 0;
	
	public SCAS_BB_Quota(String[] IDs, long[] values) throws IllegalArgumentException
	{
		validateArguments(IDs, values);

		quotaIDs    = IDs;
		quotaValues = values;

	}
	
	public SCAS_BB_Quota(String[] IDs, long[] values, 
			int quotaProfileId, int reason, long timestamp)
		throws IllegalArgumentException
	{
		this(IDs, values);
		this.quotaProfileId = quotaProfileId;
		this.reason = reason;
		this.timestamp = timestamp;
	}

	public SCAS_BB_Quota(String[] IDs, long[] values, 
			int quotaProfileId, int reason, long timestamp, int quotaUpdateBit)
		throws IllegalArgumentException
	{
		this(IDs, values, quotaProfileId, reason, timestamp);
		this.quotaUpdateBit = quotaUpdateBit;
	}
	

	// Check bucket IDs and values arrays
	//
	private void validateArguments(String[] bucketIDs, long[] values)
	{
		if (bucketIDs == null)
			throw new IllegalArgumentException("Buckets IDs cannot be null");

		for(int i=0; i<bucketIDs.length; i++)
		{
			try
			{
				// A non-numeric entry or a null entry makes Integer.valueOf throw
				// NumberFormatException. The catch below rethrows it with the same range message
				// used for an out-of-range number.
				int bucketID = Integer.valueOf(bucketIDs[i]).intValue();
				if (bucketID < MIN_BUCKET_ID || bucketID > MAX_BUCKET_ID)
					throw new IllegalArgumentException("Bucket ID must be a number in range [" + MIN_BUCKET_ID + ".." + MAX_BUCKET_ID + "]");
			}
			catch (NumberFormatException ex)
			{
				throw new IllegalArgumentException("Bucket ID must be a number in range [" + MIN_BUCKET_ID + ".." + MAX_BUCKET_ID + "]");				
			}
		}

		// A null values array is allowed here, and getAsStrings then writes 0 for every bucket.
		if (values != null && values.length != bucketIDs.length)
			throw new IllegalArgumentException("Buckets IDs and values array must be the same length");
	}

	// Build string array of all buckets
	//
	public String[] getAsStrings()
	{
		String[] asString = new String[quotaIDs.length + 1];
		// The header comes first: profile 3, reason 0, timestamp 1000 and update bit 1 give
		// "3,0,1000,1". Bucket lines start at index 1.
		asString[0] = "" + quotaProfileId + "," + reason + "," + timestamp + "," + quotaUpdateBit;
		
		for(int i=0; i<quotaIDs.length; i++)
		{
			if (quotaValues == null) {
				asString[i+1] = "" + quotaIDs[i] + "=" + 0;
			}else{
				asString[i+1] = "" + quotaIDs[i] + "=" + quotaValues[i];
			}
			
		}



		return asString;
	}

	public String[] getIDs()
	{
		return quotaIDs;
	}
	
	public long[] getValues()
	{
		return quotaValues;
	}
	
	public int getQuotaProfileId() {
		return quotaProfileId;
	}

	public int getReason() {
		return reason;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getQuotaUpdateStatus() {
		return quotaUpdateBit;
	}
	
	public void changeID(int id) {
		// id is a 1-based bucket position, so changeID(1) overwrites quotaIDs[0]. An id of 0, or
		// one past the array length, throws ArrayIndexOutOfBoundsException.
		quotaIDs[id-1] = "-1";
	}

}
