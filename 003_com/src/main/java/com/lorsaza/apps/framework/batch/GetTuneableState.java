package com.lorsaza.apps.framework.batch;

/* This class represents a getTuneable call recurring state
 */

class GetTuneableState {

    long lastIndex;

    String name;

    int seqNumber;

    long tuneableIndex;

    long numberOfScalars;

    /**
     * lastIndex and seqNumber start at zero. tuneableIndex and numberOfScalars keep their default
     * of zero.
     */
    GetTuneableState(String name) {
        this.name = name;
        lastIndex = 0;
        seqNumber = 0;
    }
}
