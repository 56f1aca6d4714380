package com.lorsaza.management.smm.ssu;

/**
 * Generic lock class implementation.
 */
class Lock {
    public String toString() {
        return super.toString();
    }

    /**
     * Lock the lock, and return true if it was already
     * locked.
     */
    public synchronized boolean lock()
    {
        // Test-and-set under the monitor, so among callers racing to lock only one gets false.
        boolean old = locked;
        locked = true;
        return old;
    }

    public void unlock() {
        locked = false;
    }

    public final boolean isLocked()
    {
        return locked;
    }


    private boolean locked = false;
}
