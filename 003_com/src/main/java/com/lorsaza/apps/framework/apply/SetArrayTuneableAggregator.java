/*
 * Writes an array tuneable's values in run-length form: each call records one value and how many
 * consecutive elements it covers. Each flush writes its batch starting at the element index where
 * the previous batch ended. The two counters carry that position across batches, so runs must be
 * added in element order.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;

class SetArrayTuneableAggregator extends BulkOperationAggregatorBase{

    private static Category logcat =
        Category.getInstance(SetArrayTuneableAggregator.class);

    String[] values;
    long[] repeatCounts;
    String name;
    long elementIndexCount;
    long nextApplyElementIndex;

    SetArrayTuneableAggregator(int bulkSize, DirectLinkSEApi dlApi, String name){
        super(bulkSize, dlApi);
        this.name = name;
        elementIndexCount = 0;
        nextApplyElementIndex = 0;
    }

    void setNextCompressedValue(Object value, long repetitions){
        values[currentIndex] = value.toString();
        // Stored as repetitions minus one, so a run of 3 is sent as 2 and a single value as 0,
        // while elementIndexCount still grows by the full 3.
        repeatCounts[currentIndex] = repetitions - 1;
        elementIndexCount += repetitions;

        promoteCurrentIndex();
    }

    private void setTuneableValuesCompressed(String[] indexedValues, long[] reps){
        try{
            // For example, runs of 3 and 2 in the first batch are written from index 0 and leave
            // the next batch starting at 5. The start index moves forward even when this call
            // fails.
            dlApi.directLinkSetTuneableValuesCompressed(name, nextApplyElementIndex, indexedValues, reps);
        } catch (WrapperException e){
            logcat.error("setTuneableValuesCompressed:: error while calling direct link interface", e);
        }
        // Advanced after every batch, so the next batch starts after this batch's elements.
        nextApplyElementIndex = elementIndexCount;
    }

    void allocateOperations(int bulkSize){
        values = new String[bulkSize];
        repeatCounts = new long[bulkSize];
    }

    void flushOperations(int numberOfOps){
        String[] tmpValues =  new String[numberOfOps];
        long[] tmpRepeatCounts = new long[numberOfOps];

        System.arraycopy(values, 0, tmpValues, 0, numberOfOps);
        System.arraycopy(repeatCounts, 0, tmpRepeatCounts, 0, numberOfOps);

        setTuneableValuesCompressed(tmpValues, tmpRepeatCounts);
    }
}
