/*
 * Holds per-bucket quota changes as parallel ID, value and operation arrays, with each operation
 * either adding to or setting a bucket, and renders them as strings. All arrays are validated in
 * the constructor and stored as given.
 */
package com.lanravo.common;

/**
 * Container for Combo quota
 */
public class SCAS_BB_Combo_QuotaOperation implements QuotaOperation {
	
	String[] quotaIDs;
	long[] quotaValues;
	short[] quotaOperations;
	
	public static final short ADD_QUOTA_OPERATION = 0;
	public static final short SET_QUOTA_OPERATION = 1;
	
	/**
	 * Constructor
	 * @param IDs - quota IDs
	 * @param values - quota values
	 * @param operations - quota operations
	 */
	public SCAS_BB_Combo_QuotaOperation(String[] IDs, long[] values, short[] operations) {
		
		validateArguments(IDs, values, operations);
		
		quotaIDs = IDs;
		quotaValues = values;
		quotaOperations = operations;
	}
	
	private void validateArguments(String[] IDs, long values[], short[] operations) throws IllegalArgumentException {
		
		// Null arrays are rejected first so that the length checks below can read them.
		if (IDs == null || values == null || operations == null)
			throw new IllegalArgumentException("Buckets IDs, values and operations cannot be null");
		
		if (IDs.length != values.length)
			throw new IllegalArgumentException("Buckets IDs and values arrays must be the same length");
		
		if (operations.length != IDs.length)
			throw new IllegalArgumentException("Buckets IDs and operation arrays must be the same length");
		for (int i = 0; i < IDs.length; i++) 
			try {
				// Only the numeric form is checked here, and unlike SCAS_BB_Combo_Quota there is
				// no bucket range.
				Integer.valueOf(IDs[i]);
				
			} catch (NumberFormatException ex) {
				throw new IllegalArgumentException("Bucket ID must be a number");
			}
		
		for (int i = 0; i < operations.length; i++) {
			// Only ADD_QUOTA_OPERATION (0) and SET_QUOTA_OPERATION (1) pass, and any other code
			// throws.
			if (operations[i] != ADD_QUOTA_OPERATION && operations[i] != SET_QUOTA_OPERATION)
				throw new IllegalArgumentException("Invalid quota operation - " + operations[i]);
		}			
	}

	/**
	 * Create array of string for to keep quota IDs, values and operations 
	 */
	public String[] getAsStrings() {
		
		String[] buckets = new String[quotaIDs.length];

		if (quotaOperations != null) {		
			for (int i = 0; i < buckets.length; i++) {
				// Each bucket renders as id=value:operation. For example, ID "2" with value 50 and
				// SET_QUOTA_OPERATION gives "2=50:1".
				buckets[i] = quotaIDs[i] + "=" + quotaValues[i] + ":" + quotaOperations[i];
			}
		} else 
			for (int i = 0; i < buckets.length; i++) {
				buckets[i] = quotaIDs[i] + "=" + quotaValues[i];
			}
			
		return buckets;
	}
	
	public String[] getIDs() {
		return quotaIDs;
	}
	
	public long[] getValues() {
		return quotaValues;
	}
	
	public short[] getOperations() {
		return quotaOperations;
	}
	
}
