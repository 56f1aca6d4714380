/*
 * Batches overwrites for one named lookup table: each key and value are stringified into parallel
 * buffers at the shared current index, and a flush sends the pending pairs in a single direct-link
 * call. A failed call is only logged, so the caller never sees it.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;

class OverwriteLookupEntryAggregator extends BulkOperationAggregatorBase {

    private static Category logcat =
        Category.getInstance(OverwriteLookupEntryAggregator.class);

    String[] values;
    String[] keys;
    String name;

    OverwriteLookupEntryAggregator(int bulkSize, DirectLinkSEApi dlApi, String name){
        super(bulkSize, dlApi);
        this.name = name;
    }

    void overwriteLookupKeyValue(Object key, Object value){
        // Both arrays use the same index, so keys[i] always pairs with values[i].
        values[currentIndex] = value.toString();
        keys[currentIndex] = key.toString();
        promoteCurrentIndex();
    }

    private void overwriteManyLookupValues(String[] keys, String[] values){
        try{
            dlApi.directLinkOverwriteManyLookupValues(name, keys, values);
        } catch (WrapperException e){
            logcat.error("OverwriteLookupEntryAggregator:: error while calling direct link interface");
        }
    }

    void allocateOperations(int bulkSize){
        keys = new String[bulkSize];
        values = new String[bulkSize];
    }

    void flushOperations(int numberOfOps){
        // Copying only numberOfOps entries gives the call exactly the pending pairs, with no
        // unused slots from the rest of the buffer.
        String[] tmpKeys =  new String[numberOfOps];
        String[] tmpValues =  new String[numberOfOps];
        System.arraycopy(keys, 0, tmpKeys, 0, numberOfOps);
        System.arraycopy(values, 0, tmpValues, 0, numberOfOps);
        overwriteManyLookupValues(tmpKeys, tmpValues);
    }
}
