/*
 * Holds one caller's paging position through lookup keys: the name, the last key returned and the
 * result sequence number.
 */
package com.lorsaza.management.se;

class GetLookupState {

    GetLookupState(String name) {
        this.name = name;
        lastKey = null;
        seqNumber = 0;
    }
    String name;
    String lastKey;
    int seqNumber;
}
