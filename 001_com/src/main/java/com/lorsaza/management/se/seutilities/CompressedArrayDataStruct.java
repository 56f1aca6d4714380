package com.lorsaza.management.se.seutilities;

/** 
 * Internal holder for one entry of a compressed string array:
 * a value and how many times it repeats.
 *
 */

class CompressedArrayDataStruct
{
    boolean ok;
    String value;
    long repeatCount;
}
