package com.lorsaza.management.smm.ssu;

import java.util.Iterator;

/**
 * an iterator that returns two (or one) objects.
 * 
 */
public class TwoObjectsIterator implements Iterator {

    private Object obj1;
    private Object obj2;

    /**
     * initializes a new iterator that traverses two objects. 
     * @param obj1 first object
     * @param obj2 second object
     */
    public TwoObjectsIterator(Object obj1, Object obj2) {
        this.obj1 = obj1;
        this.obj2 = obj2;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {

        // A null argument is skipped, so passing one null yields a single element and two nulls
        // yield none.
        return obj1 != null || obj2 != null;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Object next() {

        // Once both are null, next returns null instead of throwing NoSuchElementException.
        Object tmp = null;
        if (obj1 != null) {
            tmp = obj1;
            obj1 = null;

        }
        else {
            tmp = obj2;
            obj2 = null;
        }

        return tmp;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {

        throw new UnsupportedOperationException("Remove subscriber is not supported");
    }

}
