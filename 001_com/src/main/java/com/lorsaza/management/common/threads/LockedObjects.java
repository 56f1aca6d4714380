package com.lorsaza.management.common.threads;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Holds the objects that are locked by threads.
 *
 *
 */
public class LockedObjects {

    private HashMap lockedObjects = new HashMap();

    private static long WAIT_PERIOD = 100;
    private static Logger logcat = Logger.getLogger(LockedObjects.class);

    public void lock(Object n) {
        lock(n, Long.MAX_VALUE);
    }

    /**
     * Lock an object with a given timeout.
     *
     * @param n
     *            the object to lock.
     * @param timeout
     *            time to wait for object unlock. timeout = Long.MAX_VALUE means to wait forever,
     *            timeout = 0 means not to wait.
     * @return true if locked successfully, false otherwise.
     */
    public boolean lock(Object n, long timeout) {

        // With Long.MAX_VALUE the addition overflows, so endTime is only used when the timeout is
        // finite.
        long endTime = System.currentTimeMillis() + timeout;
        long remainingTime = timeout;
        Entry e = null;

        while (remainingTime >= 0 || timeout == Long.MAX_VALUE) {

            /* check to see if it is already locked */
            e = attemptLock(n);
            if (e == null)
                return true;

            /* if time passed or timeout is zero, then return false */
            if (remainingTime == 0) {
                logcat.debug("Failed to obtain lock for object " + n + " - operation timed out.");
                return false;
            }

            try {
                synchronized (e) {
                    /*
                     * check that n is still locked. This prevents race condition, when we retrieved the entry above,
                     * someone previously holding lock unlock however entry is still here.
                     * Therefore we must check that the entry is still locked.
                     */
                    if ( lockedObjects.get(n) == e ) {
                        /*
                         * with Long.MAX_VALUE wait(0) is used, which waits until notified.
                         */
                        long waitTime = timeout == Long.MAX_VALUE ? 0 : Math.min(WAIT_PERIOD, remainingTime);
                        e.wait(waitTime);
                    } else {
                        logcat.debug("skiped a wait as the key was removed between attempt to lock and the wait !@!!@@!@!@!@!");
                    }
                }
            } catch (InterruptedException ex) {
                /*
                 * ignore exception, the lock is attempted again unless time is out
                 */
            }
            if (timeout == Long.MAX_VALUE) {
                remainingTime = Long.MAX_VALUE;
            } else {
                remainingTime = endTime - System.currentTimeMillis();
            }
        }

        if (logcat.isDebugEnabled()) {
            /* check to see if it is already locked */
            e = attemptLock(n);
            if (e == null)
                return true;
            logcat.debug("Failed to obtain lock for object " + n + " - operation timed out. current thread: "
                    + Thread.currentThread().getName() + " locking-thread: " + e.getLockingThread().getName()
                    + " cnt: " + e.getCount());
        }

        logcat.debug("Failed to obtain lock for object " + n + " - operation timed out.");

        return false;
    }

    /**
     * Iterates the map without its lock, so a concurrent lock or unlock can throw
     * ConcurrentModificationException.
     */
    public String getDebugInfo() {
        String info = "";
        Iterator keysIterator = lockedObjects.keySet().iterator();

        while (keysIterator.hasNext()) {
            Object key = keysIterator.next();

            Object value = lockedObjects.get(key);

            if (key != null) {
                info = info + " Object: " + key + ", Entry: ";

                if (value != null) {
                    Entry e = (Entry) value;
                    String lockingThread = e.getLockingThread() == null ? "NULL" : e.getLockingThread().getName();
                    info = info + "Current thread: " + Thread.currentThread().getName() + " locking-thread: "
                            + lockingThread;
                } else
                    info = info + "NULL";
            }
        }
        return info;
    }

    /*
     * Returns null if the lock was obtained, otherwise the entry held by the locking thread.
     */
    private synchronized Entry attemptLock(Object n) {
        if (lockedObjects.containsKey(n)) {
            Entry e = (Entry) lockedObjects.get(n);
            if (e.getLockingThread() == Thread.currentThread()) {
                e.incCount();
                return null;
            } else if (e.getLockingThread().isAlive()) {
                return e;
            } else {
                Logger.getLogger(LockedObjects.class).error(
                        "Subscriber " + n + " has been left locked by a dead thread (" + e.getLockingThread() + ")");
                lockedObjects.remove(n);
            }
        }

        Entry e = new Entry();
        lockedObjects.put(n, e);
        return null;
    }

    /**
     * Locks n1 then n2; on failure n1 is released so nothing is left half-locked. Callers must use
     * the same order for the same pair to avoid deadlock.
     */
    public boolean lock(Object n1, Object n2, long timeout) {

        long endTime = System.currentTimeMillis() + timeout;

        /*
         * Lock first object
         */
        if (lock(n1, timeout)) {

            /*
             * if we had a timeout, calc the new value
             */
            long remainingTime = endTime - System.currentTimeMillis();
            // For 0 and Long.MAX_VALUE the elapsed-time formula would be wrong, so the original
            // value is passed on unchanged.
            if (timeout == 0 || timeout == Long.MAX_VALUE) {
                remainingTime = timeout;
            }
            if (remainingTime >= 0 && lock(n2, remainingTime)) {
                return true;
            }

            unlock(n1);
            logcat.debug("Failed to obtain lock for 2 objects - operation timed out.");
            return false;
        }

        logcat.debug("Failed to obtain lock for 2 objects - operation timed out for the first object.");
        return false;

    }

    /**
     * Lock two objects, and block until the two objects are locked.
     *
     */
    public void lock(Object n1, Object n2) {
        lock(n1, n2, Long.MAX_VALUE);
    }

    /**
     * Unlock the object.
     *
     */
    public synchronized void unlock(Object n) {
        Entry e = (Entry) lockedObjects.get(n);
        if (e == null) {
            String msg = "unlock of a non-locked object " + n;
            logcat.warn(msg);
            throw new RuntimeException(msg);
        }
        // Only the locking thread may unlock; a wrong thread or an unknown key throws.
        if (e.getLockingThread() != Thread.currentThread()) {
            String msg = "unlock of " + n + " not by the locking thread (" + e.getLockingThread() + ")";
            logcat.warn(msg + " calling thread - " + Thread.currentThread().getName());
            throw new RuntimeException(msg);
        }
        e.decCount();
        // The entry goes away only when every re-entrant lock has been released.
        if (e.getCount() == 0) {
            synchronized (e) {
                lockedObjects.remove(n);
                e.notifyAll();
            }
        }

    }

    /**
     * Gets the number of currently locked objects.
     *
     * @return the number of locked objects in the map
     */
    public synchronized int size() {
        return lockedObjects.size();
    }

    /*
     * An internal class used to hold an object that is locked along with the id
     * of the thread that holds that lock.
     */
    static class Entry {
        /**
         * Set once to the creating thread, so ownership belongs to whoever called attemptLock
         * first.
         */
        private Thread t;

        private int count;

        Entry() {
            super();
            t = Thread.currentThread();
            count = 1;
        }

        Thread getLockingThread() {
            return t;
        }

        int getCount() {
            return count;
        }

        void incCount() {
            count++;
        }

        void decCount() {
            count--;
        }
    }

}
