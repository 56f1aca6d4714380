/*
 * Holds one caller's paging position through a tuneable's scalars, along with the tuneable's index
 * and scalar count read from the native side.
 */
package com.lorsaza.management.se;

class GetTuneableState {

    GetTuneableState(String name) {
        this.name = name;
        lastIndex = 0;
        seqNumber = 0;
    }

    String name;
    long lastIndex;
    int seqNumber;
    long tuneableIndex;
    long numberOfScalars;
}
