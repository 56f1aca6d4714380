/*
 * Pairs an int amount with a value kept as its toString text.
 */
package com.lorsaza.management.se;

/**
 * Value amount struct
 */
class ValueAmountStruct {
    int    amount;
    String value;
    
    ValueAmountStruct (int _amount, Object v) {
        amount = _amount;
        value  = v.toString();
    }
}
