package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Logger;

/**
 * Gathers lookup keys into batches of bulkSize and removes each batch from the table given by name
 * in one direct-link call.
 */
class RemoveLookupEntryAggregator
        extends BulkOperationAggregatorBase {
    private static Logger logcat = Logger.getLogger(RemoveLookupEntryAggregator.class);

    RemoveLookupEntryAggregator(int bulkSize, DirectLinkSEApi dlApi, String name) {
        super(bulkSize, dlApi);
        this.name = name;
    }

    String[] keys;
    String name;

    // called for each recurring invocation
    void removeLookupKeyValue(Object key) {
        // A null key throws before anything is stored or the index moves.
        keys[currentIndex] = key.toString();
        // Comes after the write, because the base may flush once the index reaches bulkSize.
        promoteCurrentIndex();
    }

    // removes a bulk of lookup values through the direct link
    private void removeManyLookupValues(String[] keys) {
        try {
            // A failure is logged and swallowed: those keys stay in the table, and the caller is
            // not told.
            dlApi.directLinkRemoveManyLookupValues(name, keys);
        } catch (WrapperException e) {
            // we choose to ignore failures in the context of direct link
            logcat.error("RemoveLookupEntryAggregator:: error while calling direct link interface");
        }
    }

    ////
    //
    // implementation of base abstract méthodes for bulk operations
    //
    ////

    void allocateOperations(int bulkSize) {
        keys = new String[bulkSize];
    }

    void flushOperations(int numberOfOps) {
        // Sends only the first numberOfOps keys, so a partial last batch carries no nulls.
        String[] tmpKeys = new String[numberOfOps];
        System.arraycopy(keys, 0, tmpKeys, 0, numberOfOps);

        removeManyLookupValues(tmpKeys);
    }
}
