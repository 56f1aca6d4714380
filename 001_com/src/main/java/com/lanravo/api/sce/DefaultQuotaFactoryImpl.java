/*
 * Turns the string arrays of an API request into quota objects and quota-operation objects.
 * getQuotaObject chooses between the plain and the combo quota parser by the add-on flag. Both
 * parsers treat a first element without '=' as a header of comma-separated profile id, reason,
 * timestamp and an optional update bit, and they read every other element as an "id=value" bucket;
 * the combo parser also keeps any further header fields as a package list. getQuotaOperationObject
 * parses "id=value:op" entries, and every entry must carry an operation. Apart from the shared
 * logger, the parsers keep no state between calls.
 */
package com.lanravo.api.sce;

import com.lanravo.common.Quota;
import com.lanravo.common.QuotaOperation;
import com.lanravo.common.SCAS_BB_Combo_Quota;
import com.lanravo.common.SCAS_BB_Combo_QuotaOperation;
import com.lanravo.common.SCAS_BB_Quota;
import com.lanravo.common.SCAS_BB_QuotaOperation;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *  This is the default implementation of the QuotaFactory interface.
 */
public class DefaultQuotaFactoryImpl implements QuotaFactory   {
    private static Logger logcat = Logger.getLogger(DefaultQuotaFactoryImpl.class);
	
	/**
	 * Separators of the request strings: ':' starts the operation code of a quota-operation entry,
	 * '=' splits a bucket id from its value, and ',' splits the fields of the header and of each
	 * bucket.
	 */
	public static final String OPERATION_SEPARATOR = ":";
    public static final String VALUE_SEPARATOR = "=";
    public static final String FIELD_SEPERATOR = ",";
    
    /**
     * Accepts the values array from the API request and returns the corresponding
     * Quota object to be forwarded to the CCE.
     * @param values The values pulled from the API request array.
     * @throws Exception If values array is null or has zero length.
     * @return Quota The Quota object to be returned to the CCE.
     */
    public Quota getQuotaObject(String[] values, boolean isAddOnEnabled) throws Exception {
    	// The flag alone picks the parser; both parsers reject a null or empty array with
    	// IllegalArgumentException.
    	if (isAddOnEnabled)
    		return createSCAS_BB_Combo_Quota(values);
    	else
    		return createSCAS_BB_Quota(values);
    }
    
    /**
     * Accepts the values array from the API request and returns the corresponding
     * QuotaOperation object to be forwarded to the CCE.
     * @param values The values pulled from the API request array.
     * @throws Exception If values array is null or illegally formatted.
     * @return QuotaOperation The QuotaOperation object to be returned to the CCE.
     */
    public QuotaOperation getQuotaOperationObject(String[] values) throws Exception {
    	// Always builds the plain operation object, whatever the add-on state.
    	return createSCAS_BB_QuotaOperation(values);
    }
    
    /**
     * Handles two layouts. If values[0] lacks '=', it is a header
     * "profile,reason,timestamp[,updateBit]" and the buckets start at index 1; otherwise every
     * element is a bucket and the two-argument constructor is used. Example: {"7,2,1000", "a=10",
     * "b=20"} gives profile 7, reason 2, timestamp 1000, update bit 0 and the buckets a=10 and
     * b=20.
     */
    private static SCAS_BB_Quota createSCAS_BB_Quota(String[] values) {
        if (values == null || values.length == 0) 
            throw new IllegalArgumentException("Null value or zero length is not allowed");
        
        logcat.debug("createSCAS_BB_Quota values[0]=" + values[0]);
        int quotaProfileId = -1;
        int reason = -1;
        long timestamp = 0;
        int quotaUpdateBit = 0;
        int bucketSize = values.length;
        int bucketOffset = 0;
        boolean isNewQuotaFormat = false;
        // A bucket must hold '=' or the loop below throws, so an element without '=' marks the
        // header layout.
        if (values[0].indexOf(VALUE_SEPARATOR) < 0) {
        	logcat.debug("createSCAS_BB_Quota new indication");
        	isNewQuotaFormat = true;
        	// A header with nothing after it, e.g. {"7,2,1000"}, gives bucketSize 0 and a quota
        	// with no buckets.
        	bucketSize = values.length - 1;
        	bucketOffset = 1;
        	
        	// The first message is the Additional Info
        	String additionalInfo = values[0];
            // parse out the quota profile, time and reason
        	StringTokenizer tokenizer = new StringTokenizer(additionalInfo, FIELD_SEPERATOR);
        	// pull off the first token if it's there
        	if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + additionalInfo);
            }
        	String nextToken = tokenizer.nextToken();
            // A non-numeric field fails here with NumberFormatException, which is a subclass of
            // IllegalArgumentException.
            quotaProfileId = Integer.parseInt(nextToken);
            
            // parse reason
            if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + additionalInfo);
            }
            nextToken = tokenizer.nextToken();
            reason = Integer.parseInt(nextToken);

            // parse timestamp
            if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + additionalInfo);
            }
            nextToken = tokenizer.nextToken();
            timestamp = Long.parseLong(nextToken);
            
            
            // parse quota update bit
            if (tokenizer.hasMoreTokens()) {
            	nextToken = tokenizer.nextToken();
            	quotaUpdateBit = Integer.parseInt(nextToken);
                
            }
        }
        
        logcat.debug("createSCAS_BB_Quota values.lenth=" + values.length + " bucketSize=" + bucketSize + " bucketOffset=" + bucketOffset);
        String[] quotaIDs = new String[bucketSize];
        long[] quotaValues = new long[bucketSize];
        
        // now parse the quota buckets
        for (int i = 0; i < bucketSize; i++) {
            logcat.debug("createSCAS_BB_Quota values[...]=" + values[i+bucketOffset]);
            String formattedQuota = values[i + bucketOffset];
            
            // Only the first comma-separated field of a bucket is used: "a=10,x" parses as a=10
            // and the rest is dropped.
            StringTokenizer tokenizer = new StringTokenizer(formattedQuota, FIELD_SEPERATOR);
        	// pull off the first token if it's there
        	if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + formattedQuota);
            }
        	formattedQuota = tokenizer.nextToken();
        	int valueSepPos = formattedQuota.indexOf(VALUE_SEPARATOR);
            if (valueSepPos == -1)
                throw new IllegalArgumentException("Illegally formatted quota bucket " + formattedQuota);
            // The id is everything before the first '='. The text after it must parse as a long,
            // so "a=" or "a=1=2" throws NumberFormatException.
            quotaIDs[i] = formattedQuota.substring(0, valueSepPos);
            quotaValues[i] = Long.valueOf(formattedQuota.substring(valueSepPos+1));
        }
        if (isNewQuotaFormat) {
        	logcat.debug("create SCAS_BB_Quota creating new SCAS_BB_Quota");
        	return new SCAS_BB_Quota(quotaIDs, quotaValues, quotaProfileId, reason, timestamp, quotaUpdateBit);
        }
        else {
        	logcat.debug("createSCAS_BB_Quota creating old SCAS_BB_Quota");
        	return new SCAS_BB_Quota(quotaIDs, quotaValues);
        }
     }
    
    /**
     * Follows the same layout rules as createSCAS_BB_Quota, except that header fields after the
     * update bit are joined back with commas into a package list. Example: the header
     * "7,2,1000,1,p1,p2" gives update bit 1 and packages "p1,p2". With no fields past the update
     * bit, the packages stay null.
     */
    private SCAS_BB_Combo_Quota createSCAS_BB_Combo_Quota(String[] values) {
        if (values == null || values.length == 0) 
            throw new IllegalArgumentException("Null value or zero length is not allowed");
        
        logcat.debug("createSCAS_Combo_BB_Quota values[0]=" + values[0]);
        int quotaProfileId = -1;
        int reason = -1;
        long timestamp = 0;
        int quotaUpdateBit = 0;
        String combopackages = null;
        int bucketSize = values.length;
        int bucketOffset = 0;
        boolean isNewQuotaFormat = false;
        if (values[0].indexOf(VALUE_SEPARATOR) < 0) {
        	logcat.debug("createSCAS_BB_Combo_Quota new indication");
        	isNewQuotaFormat = true;
        	bucketSize = values.length - 1;
        	bucketOffset = 1;
        	
        	// The first message is the Additional Info
        	String additionalInfo = values[0];
            // parse out the quota profile, time and reason
        	StringTokenizer tokenizer = new StringTokenizer(additionalInfo, FIELD_SEPERATOR);
        	logcat.debug("incoming Quota rdr token count " + tokenizer.countTokens());
        	// pull off the first token if it's there
        	if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + additionalInfo);
            }
        	String nextToken = tokenizer.nextToken();
            quotaProfileId = Integer.parseInt(nextToken);
            
            // parse reason
            if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + additionalInfo);
            }
            nextToken = tokenizer.nextToken();
            reason = Integer.parseInt(nextToken);

            // parse timestamp
            if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + additionalInfo);
            }
            nextToken = tokenizer.nextToken();
            timestamp = Long.parseLong(nextToken);
            
            
            // parse quota update bit
            if (tokenizer.hasMoreTokens()) {
            	nextToken = tokenizer.nextToken();
            	quotaUpdateBit = Integer.parseInt(nextToken);
                
            }
            
            if (tokenizer.hasMoreTokens()) {
            	combopackages = tokenizer.nextToken();
            }
            // This loop can only run after the if above has set combopackages, so concat is never
            // called on null.
            while (tokenizer.hasMoreTokens()) {
            	combopackages = combopackages.concat("," + tokenizer.nextToken());
            }
        }
        
        logcat.debug("createSCAS_BB_Combo_Quota values.lenth=" + values.length + " bucketSize=" + bucketSize + " bucketOffset=" + bucketOffset);
        String[] quotaIDs = new String[bucketSize];
        long[] quotaValues = new long[bucketSize];
        
        // now parse the quota buckets
        for (int i = 0; i < bucketSize; i++) {
            logcat.debug("createSCAS_BB_combo_Quota values[...]=" + values[i+bucketOffset]);
            String formattedQuota = values[i + bucketOffset];
            
            StringTokenizer tokenizer = new StringTokenizer(formattedQuota, FIELD_SEPERATOR);
        	// pull off the first token if it's there
        	if (!tokenizer.hasMoreTokens()) {
                throw new IllegalArgumentException("Illegally formatted quota data " + formattedQuota);
            }
        	formattedQuota = tokenizer.nextToken();
        	int valueSepPos = formattedQuota.indexOf(VALUE_SEPARATOR);
            if (valueSepPos == -1)
                throw new IllegalArgumentException("Illegally formatted quota bucket " + formattedQuota);
            quotaIDs[i] = formattedQuota.substring(0, valueSepPos);
            quotaValues[i] = Long.valueOf(formattedQuota.substring(valueSepPos+1));
        }
        if (isNewQuotaFormat) {
        	logcat.debug("create SCAS_BB_Quota creating new SCAS_Combo_BB_Quota");
        	return new SCAS_BB_Combo_Quota(quotaIDs, quotaValues, quotaProfileId, reason, timestamp, quotaUpdateBit, combopackages);
        }
        else {
        	logcat.debug("createSCAS_BB_Quota creating old SCAS_BB_Quota");
        	// Old layout: there is no header, so the combo object gets no profile, reason,
        	// timestamp or packages.
        	return new SCAS_BB_Combo_Quota(quotaIDs, quotaValues);
        }
    }

    /**
     * Each entry is "id=value" with an optional ":op" short. Example: {"a=10:1", "b=5:2"} gives
     * the ids a and b, the values 10 and 5, and the operations 1 and 2. An empty array passes
     * every check and yields an object with empty arrays.
     */
    private static SCAS_BB_QuotaOperation createSCAS_BB_QuotaOperation(String[] values) {
        if (values == null) 
            throw new IllegalArgumentException("Null value is not allowed");
        
        int size = values.length;
        String[] quotaIDs = new String[size];
        long[] quotaValues = new long[size];
        ArrayList operations = new ArrayList();
        
        for (int i = 0; i < size; i++) {
            String formattedQuota = values[i];
            // quota id is obligatory
            int valueSepPos = formattedQuota.indexOf(VALUE_SEPARATOR);
            if (valueSepPos == -1)
                throw new IllegalArgumentException("Illegally formatted quota bucket " + formattedQuota);
            quotaIDs[i] = formattedQuota.substring(0, valueSepPos);
            
            int actionSepPos = formattedQuota.indexOf(OPERATION_SEPARATOR);
            if (actionSepPos != -1) {
                // The value is the text between the '=' and the ':'; "a=10:1" gives value 10 and
                // the operation string "1".
                quotaValues[i] = Long.valueOf(formattedQuota.substring(valueSepPos+1, actionSepPos));
                operations.add(formattedQuota.substring(actionSepPos+1));
            } else {
                quotaValues[i] = Long.valueOf(formattedQuota.substring(valueSepPos+1));
            }
        }
        
        // check that we have operations for all quotas
        if (operations.size() == quotaIDs.length) {
            short[] quotaOperations = new short[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
            	String operationStr = (String) operations.get(i);
                // Each operation must parse as a short, otherwise NumberFormatException is thrown.
                quotaOperations[i] = Short.valueOf(operationStr);
            }
            return new SCAS_BB_QuotaOperation(quotaIDs, quotaValues, quotaOperations);
        }
        else {
      		throw new IllegalArgumentException("Illegally formatted quota - not all quota operation strings have operation");
        }
    }
    /**
     * Parses exactly like createSCAS_BB_QuotaOperation, but returns a combo quota-operation
     * object.
     */
    private QuotaOperation createSCAS_BB_Combo_QuotaOperation(String[] values) {
        if (values == null) 
            throw new IllegalArgumentException("Null value is not allowed");
        
        int size = values.length;
        String[] quotaIDs = new String[size];
        long[] quotaValues = new long[size];
        ArrayList operations = new ArrayList();
        
        for (int i = 0; i < size; i++) {
            String formattedQuota = values[i];
            // quota id is obligatory
            int valueSepPos = formattedQuota.indexOf(VALUE_SEPARATOR);
            if (valueSepPos == -1)
                throw new IllegalArgumentException("Illegally formatted quota bucket " + formattedQuota);
            quotaIDs[i] = formattedQuota.substring(0, valueSepPos);
            
            int actionSepPos = formattedQuota.indexOf(OPERATION_SEPARATOR);
            if (actionSepPos != -1) {
                quotaValues[i] = Long.valueOf(formattedQuota.substring(valueSepPos+1, actionSepPos));
                operations.add(formattedQuota.substring(actionSepPos+1));
            } else {
                quotaValues[i] = Long.valueOf(formattedQuota.substring(valueSepPos+1));
            }
        }
        
        // check that we have operations for all quotas
        if (operations.size() == quotaIDs.length) {
            short[] quotaOperations = new short[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
            	String operationStr = (String) operations.get(i);
                quotaOperations[i] = Short.valueOf(operationStr);
            }
            return new SCAS_BB_Combo_QuotaOperation(quotaIDs, quotaValues, quotaOperations);
        }
        else {
      		throw new IllegalArgumentException("Illegally formatted quota - not all quota operation strings have operation");
        }
    }
}
