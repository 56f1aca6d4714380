/*
 * Batches key removals for one named lookup table: keys are stringified into a buffer at the
 * shared current index, and a flush sends the pending keys in one direct-link call whose failure
 * is only logged.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;

class RemoveLookupEntryAggregator extends BulkOperationAggregatorBase {

    private static Category logcat =
        Category.getInstance(RemoveLookupEntryAggregator.class);

    String[] keys;
    String name;

    RemoveLookupEntryAggregator(int bulkSize, DirectLinkSEApi dlApi, String name){
        super(bulkSize, dlApi);
        this.name = name;
    }

    void removeLookupKeyValue(Object key){
        // toString runs before the store, so a null key throws NullPointerException and the index
        // does not advance.
        keys[currentIndex] = key.toString();
        promoteCurrentIndex();
    }

    private void removeManyLookupValues(String[] keys){
        try{
            dlApi.directLinkRemoveManyLookupValues(name, keys);
        } catch (WrapperException e){
            logcat.error("RemoveLookupEntryAggregator:: error while calling direct link interface");
        }
    }

    void allocateOperations(int bulkSize){
        keys = new String[bulkSize];
    }

    void flushOperations(int numberOfOps){
        // Copying exactly numberOfOps keys keeps unused buffer slots out of the removal request.
        String[] tmpKeys =  new String[numberOfOps];
        System.arraycopy(keys, 0, tmpKeys, 0, numberOfOps);
        removeManyLookupValues(tmpKeys);
    }
}
