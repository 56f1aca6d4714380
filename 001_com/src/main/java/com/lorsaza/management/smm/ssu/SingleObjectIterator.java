package com.lorsaza.management.smm.ssu;

import java.util.Iterator;

/**
 * an iterator that returns one object.
 */
public class SingleObjectIterator extends TwoObjectsIterator implements Iterator {

    /**
     * initializes a new iterator that traverses one object.
     * @param obj the object
     */
    public SingleObjectIterator(Object obj) {
        // Only obj is meant to be returned; null fills the second slot.
        super(obj, null);
    }
}
