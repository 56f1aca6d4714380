/*
 * Collects run-length compressed values for one array tuneable and sends them in chunks to the
 * direct-link API. Each chunk is tagged with the element index where it starts. Values go into
 * parallel value and repeat-count buffers sized by allocateOperations. flushOperations sends
 * copies of the first numberOfOps entries. currentIndex, promoteCurrentIndex and dlApi come from
 * the base class.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Logger;

class SetArrayTuneableAggregator extends BulkOperationAggregatorBase {

    private static Logger logcat = Logger.getLogger(SetArrayTuneableAggregator.class);

    /**
     * Parallel to repeatCounts: entry i is a value and the number of extra times it repeats.
     */
    String[] values;
    long[] repeatCounts;
    String name;
    /**
     * Total elements described so far, counting every repetition.
     */
    long elementIndexCount;
    /**
     * Start element of the next chunk to be sent; advances after every send, failed or not.
     */
    long nextApplyElementIndex;

    SetArrayTuneableAggregator(int bulkSize, DirectLinkSEApi dlApi, String name) {
        super(bulkSize, dlApi);
        this.name = name;
        elementIndexCount = 0;
        nextApplyElementIndex = 0;
    }
    
    /**
     * Stores repetitions minus one, so a value given once gets count 0. For example, "a" three
     * times then "b" twice stores counts 2 and 1 and raises elementIndexCount to 5.
     */
    void setNextCompressedValue(Object value, long repetitions){
        values[currentIndex] = value.toString();
        repeatCounts[currentIndex] = (repetitions - 1);
        elementIndexCount += repetitions;
        promoteCurrentIndex();
    }
    
    private void setTuneableValuesCompressed(String[] indexedValues, long[] reps) {
    	try {
    		dlApi.directLinkSetTuneableValuesCompressed(name, nextApplyElementIndex, indexedValues, reps);
    	} catch (WrapperException e) {
    		// Errors are logged and swallowed.
    		logcat.error("setTuneableValuesCompressed:: error while calling direct link interface", e);	
    		}
    	// Taken from elementIndexCount rather than by adding the chunk length, so the next chunk
    	// starts at the running total; in the example above, at element 5.
    	nextApplyElementIndex = elementIndexCount;
    	}

    void allocateOperations(int bulkSize) {
       values = new String[bulkSize];
       repeatCounts = new long[bulkSize];
    }

    void flushOperations(int numberOfOps) {
        // The copies trim the buffers to numberOfOps, so the API receives arrays exactly as long
        // as this chunk.
        String[] tmpValues = new String[numberOfOps];
        long[] tmpRepeatCounts = new long[numberOfOps];
        System.arraycopy(values, 0, tmpValues, 0, numberOfOps);
        System.arraycopy(repeatCounts, 0, tmpRepeatCounts, 0, numberOfOps);
        setTuneableValuesCompressed(tmpValues, tmpRepeatCounts);
    }
}
