package com.lorsaza.apps.framework.batch;

/* This class represents a getLookup call recurring state
 */
class GetLookupState {

    /**
     * lastKey starts as null before any lookup has been fetched.
     */
    String lastKey;

    String name;

    int seqNumber;

    GetLookupState(String name) {
        this.name = name;
        lastKey = null;
        seqNumber = 0;
    }
}
