/*
 * Holds quota values for numbered buckets plus header fields (profile ID, reason, timestamp,
 * update bit and combo packages) and renders them as strings. Bucket IDs are validated on
 * construction. Values are optional and render as 0 when missing.
 */
package com.lanravo.common;

public class SCAS_BB_Combo_Quota implements Quota {
	
	private static int MIN_BUCKET_ID = 1;
	private static int MAX_BUCKET_ID = 16;
	public static final int UNDEFINED_REASON = -1;
	
	String[] quotaIDs;
	long[] quotaValues;
	int quotaProfileId=0;
	int reason=0;
	int quotaUpdateBit=0;
	long timestamp=0;
	String comboPackages; 
	
	public SCAS_BB_Combo_Quota(String[] IDs, long[] values) throws IllegalArgumentException {
		validateArguments(IDs, values);
		quotaIDs = IDs;
		quotaValues = values;
	}
	
	/**
	 * Leaves the update bit at 0, while the overload below sets it as well.
	 */
	public SCAS_BB_Combo_Quota(String[] IDs, long[] values, int quotaProfileId, int reason, long timestamp, String comboPackages) throws IllegalArgumentException {
		
		this(IDs, values);
		this.quotaProfileId = quotaProfileId;
		this.reason = reason;
		this.timestamp = timestamp;
		this.comboPackages = comboPackages;
	}


	public SCAS_BB_Combo_Quota(String[] IDs, long[] values, int quotaProfileId, int reason, long timestamp, int quotaUpdateBit, String comboPackages) throws IllegalArgumentException {
		
		this(IDs, values);        
		this.quotaProfileId = quotaProfileId;
		this.reason = reason;
		this.timestamp = timestamp;
		this.quotaUpdateBit = quotaUpdateBit;
		this.comboPackages = comboPackages;
	}

	private void validateArguments(String[] bucketIDs, long[] values) {
		if (bucketIDs == null)
			throw new IllegalArgumentException("Buckets IDs cannot be null");
		
		for (int i = 0; i < bucketIDs.length ; i++) {
			try {
				
				// A non-numeric or null ID throws NumberFormatException, which is turned into the
				// same range message below, so "0", "17" and "x" all fail alike.
				int bucketID = Integer.valueOf(bucketIDs[i]);
				if ((bucketID < MIN_BUCKET_ID) || (bucketID > MAX_BUCKET_ID))
					throw new IllegalArgumentException("Bucket ID must be a number in range [" + MIN_BUCKET_ID + ".." + MAX_BUCKET_ID + "]");
				
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("Bucket ID must be a number in range [" + MIN_BUCKET_ID + ".." + MAX_BUCKET_ID + "]");
			}
		}
		
		if (values != null && values.length != bucketIDs.length)
			throw new IllegalArgumentException("Buckets IDs and values array must be the same length");
	}

	public String[] getAsStrings() {
		String[] asString = new String[quotaIDs.length + 1];
			
		// Element 0 is the comma-joined header. With IDs {"1","3"}, values {100,200} and the
		// two-argument constructor, the result is {"0,0,0,0,null", "1=100", "3=200"}, since a null
		// comboPackages prints as null.
		asString[0] = "" + quotaProfileId + "," + reason + "," + timestamp + "," + quotaUpdateBit + ","+comboPackages;

		for (int i = 0; i < quotaIDs.length; i++) {
			if (quotaValues == null)
				asString[i+1] = quotaIDs[i] + "=" + 0;
			else 
				asString[i+1] = quotaIDs[i] + "=" + quotaValues[i];
		}
		return asString;
	}
	
	public String[] getIDs() {
		return quotaIDs;
	}
	
	public long[] getValues() {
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
	
	
	public void changeID(int id){
		
		// id is a 1-based position, so changeID(1) sets the first ID to "-1". The array is the one
		// passed to the constructor, so the caller's array changes too. An id outside 1..length
		// throws ArrayIndexOutOfBoundsException.
		quotaIDs[id-1]="-1";
		
	}
	
	public String getComboPackages() {
		return comboPackages;
	}
}
