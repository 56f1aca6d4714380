/*
 * Batches assignments to scalar tuneables: each name and stringified value go into parallel
 * buffers at the shared current index, and a flush sends the pending pairs in one direct-link call
 * that sets several tuneables at once. Errors from that call are logged without the exception and
 * are not rethrown.
 */
package com.lorsaza.apps.framework.apply;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;

class SetScalarTuneableAggregator extends BulkOperationAggregatorBase{

    private static Category logcat =
        Category.getInstance(SetScalarTuneableAggregator.class);

    String[] names;
    String[] values;

    SetScalarTuneableAggregator(int bulkSize, DirectLinkSEApi dlApi){
        super(bulkSize, dlApi);
    }

    void setTuneable(String name, Object value){
        names[currentIndex] = name;
        // A null value throws NullPointerException here after the name slot is written, and the
        // index stays put, so the next call overwrites that slot.
        values[currentIndex] = value.toString();
        promoteCurrentIndex();
    }

    private void setTuneables(String[] tuneableNames, String[] tuneableValues){
        try{
            dlApi.directLinkSetTuneables(tuneableNames, tuneableValues);
        } catch (WrapperException e){
            logcat.error("setTuneables:: error while calling direct link interface");
        }
    }

    void allocateOperations(int bulkSize){
        names = new String[bulkSize];
        values = new String[bulkSize];
    }

    void flushOperations(int numberOfOps){
        String[] tmpNames =  new String[numberOfOps];
        String[] tmpValues =  new String[numberOfOps];
        System.arraycopy(names, 0, tmpNames, 0, numberOfOps);
        System.arraycopy(values, 0, tmpValues, 0, numberOfOps);
        setTuneables(tmpNames, tmpValues);
    }
}
