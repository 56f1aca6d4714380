package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Logger;

/**
 * Gathers lookup key/value pairs into batches of bulkSize and sends each batch in one direct-link
 * call to the table given by name.
 */
class OverwriteLookupEntryAggregator
        extends BulkOperationAggregatorBase {
    private static Logger logcat = Logger.getLogger(OverwriteLookupEntryAggregator.class);

    OverwriteLookupEntryAggregator(int bulkSize, DirectLinkSEApi dlApi, String name) {
        // The base constructor is expected to call allocateOperations, which creates the arrays
        // before any overwrite call.
        super(bulkSize, dlApi);
        this.name = name;
    }

    String[] values;
    String[] keys;
    String name;

    // called for each recurring invocation
    void overwriteLookupKeyValue(Object key, Object value) {
        // value.toString() runs before key.toString(), so a null in either one throws before
        // anything is stored.
        values[currentIndex] = value.toString();
        keys[currentIndex] = key.toString();
        // Has to come after both arrays are written, because the base may flush once the index
        // reaches bulkSize.
        promoteCurrentIndex();
    }

    // overwrites a bulk of lookup values through the direct link
    private void overwriteManyLookupValues(String[] keys, String[] values) {
        try {
            // A failure is logged and dropped: that batch's entries are lost, and no error reaches
            // the caller.
            dlApi.directLinkOverwriteManyLookupValues(name, keys, values);
        } catch (WrapperException e) {
            // we choose to ignore failures in the context of direct link
            logcat.error("OverwriteLookupEntryAggregator:: error while calling direct link interface");
        }
    }

    ////
    //
    // implementation of base abstract méthodes for bulk operations
    //
    ////

    void allocateOperations(int bulkSize) {
        // keys and values are parallel arrays indexed by currentIndex.
        keys = new String[bulkSize];
        values = new String[bulkSize];
    }

    void flushOperations(int numberOfOps) {
        // Copies only the filled prefix, so a partial final batch sends exactly numberOfOps
        // entries. The backing arrays are reused for the next batch.
        String[] tmpKeys = new String[numberOfOps];
        String[] tmpValues = new String[numberOfOps];
        System.arraycopy(keys, 0, tmpKeys, 0, numberOfOps);
        System.arraycopy(values, 0, tmpValues, 0, numberOfOps);

        overwriteManyLookupValues(tmpKeys, tmpValues);
    }
}
