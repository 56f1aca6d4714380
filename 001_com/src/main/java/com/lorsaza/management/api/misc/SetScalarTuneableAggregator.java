/*
 * Buffers name/value pairs for scalar tuneables and sends each batch to the direct-link API in one
 * call. setTuneable stores a pair at the base class's currentIndex. flushOperations sends copies
 * of the first numberOfOps pairs.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Logger;

class SetScalarTuneableAggregator extends BulkOperationAggregatorBase {

    private static Logger logcat = Logger.getLogger(SetScalarTuneableAggregator.class);

    String[] names;
    String[] values;

    SetScalarTuneableAggregator(int bulkSize, DirectLinkSEApi dlApi) {
        super(bulkSize, dlApi);
    }
    
    void setTuneable(String name, Object value){
        names[currentIndex] = name;
        // Values are stored as their toString text, so the API receives strings whatever the
        // original type.
        values[currentIndex] = value.toString();
        promoteCurrentIndex();
    }
    
    private void setTuneables(String[] tuneableNames, String[] tuneableValues) {
    	try {
    		// Errors are logged and not rethrown, so the caller cannot tell that a batch failed.
    		dlApi.directLinkSetTuneables(tuneableNames, tuneableValues);
		} catch (WrapperException e) {
			logcat.error("setTuneables:: error while calling direct link interface");	
		}
    }

    void allocateOperations(int bulkSize) {
        names = new String[bulkSize];
        values = new String[bulkSize];        
    }

    void flushOperations(int numberOfOps) {
        // The copies trim both buffers to numberOfOps, keeping names and values the same length
        // and aligned.
        String[] tmpNames = new String[numberOfOps];
        String[] tmpValues = new String[numberOfOps];
        System.arraycopy(names, 0, tmpNames, 0, numberOfOps);
        System.arraycopy(values, 0, tmpValues, 0, numberOfOps);
        setTuneables(tmpNames, tmpValues);
    }
}
