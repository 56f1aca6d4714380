package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.util.Stack;

/**
 * Class SessionManager, manages  pool of RADIUS session threads.
 *
 */
public class SessionManager {
    /**
     * Only read when the pool is built; changing it later with setMinThreads does not start or
     * stop threads.
     */
    private int minThreads = 0;
    /**
     * Checked each time getSessionThread finds the stack empty, so raising it takes effect on the
     * next request.
     */
    private int maxThreads = 0;
    /**
     * Counts threads started, including ones handed out straight away and never pushed on the
     * stack.
     */
    private int currentThreadCount = 0;
    private int inUseCount = 0;
    private Stack sessionStack;
    private ThreadGroup group;

    /**
     * Constructor
     *
     * @param min Minimum number of threads in pool
     * @param max Maximum number of threads in pool
     */
    protected SessionManager(int min, int max) {
        minThreads = min;
        maxThreads = max;

        group = new ThreadGroup("RADIUS Sessions");
        // Daemon group: it is destroyed once its last thread ends.
        group.setDaemon(true);

        init();
    }

    /**
     * Initialize
     */
    private void init() {
        sessionStack = new Stack();

        for (int i = 0; i < minThreads; i++) {
            RADIUSSession rs = new RADIUSSession();
            // Thread names are the running count, so the first pool of 3 is named "0", "1" and
            // "2".
            Thread t = new Thread(group, rs, new Integer(currentThreadCount).toString());
            t.start();
            sessionStack.push(rs);
            currentThreadCount++;
        }
    }

    /**
     * Get an inactive thread from the pool or spawn a new one
     * if necessary.
     *
     * @return RADIUSSession object for use.
     */
    protected synchronized RADIUSSession getSessionThread() {
        // A loop rather than an if, because a woken caller may find the stack already emptied by
        // another caller.
        while (sessionStack.empty()) {
            // Grows the pool before blocking; the new session goes straight to the caller and is
            // only stacked later via returnToPool.
            if (currentThreadCount < maxThreads) {
                RADIUSSession rs = new RADIUSSession();
                Thread t = new Thread(group, rs, new Integer(currentThreadCount).toString());
                t.start();
                currentThreadCount++;
                inUseCount++;
                return rs;
            }
            try {
                // Waits on this object's monitor, released by returnToPool's notify; an interrupt
                // is swallowed and the stack is checked again.
                wait();
            } catch (InterruptedException ie) {
            }
        }

        inUseCount++;
        return (RADIUSSession) sessionStack.pop();
    }

    /**
     * Return a thread to the pool when it has completed use.
     *
     * @param rs RADIUSSession object to return to pool
     */
    protected synchronized void returnToPool(RADIUSSession rs) {
        sessionStack.push(rs);
        inUseCount--;
        // Wakes one waiter, which matches the single session just pushed.
        notify();
    }

    /**
     * Get the number of active threads
     *
     * @return Number of currently active threads
     */
    protected int getActiveCount() {
        // Read without the lock, so the value may be stale while another thread takes or returns a
        // session.
        return inUseCount;
    }

    /**
     * Get the current size of the thread pool, active and inactive.
     *
     * @return Current size of the thread pool.
     */
    protected int getPoolSize() {
        return currentThreadCount;
    }

    /**
     * Get the maximum number of sessions
     *
     * @return Maximum number of sessions, as configured
     */
    protected int getMaxCount() {
        return maxThreads;
    }

    /**
     * Get the minimum number of sessions
     *
     * @return Minimum number of sessions, as configured
     */
    protected int getMinCount() {
        return minThreads;
    }

    /**
     * Set the maximum number of RADIUS sessions to spawn
     *
     * @param maxThreads Maximum number of threads to spawn
     */
    protected void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * Get the maximum number of RADIUS sessions to spawn
     *
     * @return Maximum number of RADIUS sessions to spawn
     */
    protected int getMaxThreads() {
        return maxThreads;
    }

    /**
     * Set the minimum number of RADIUS session threads to spawn
     *
     * @param minThreads Minimum number of RADIUS session threads to spawn
     */
    protected void setMinThreads(int minThreads) {
        this.minThreads = minThreads;
    }

    /**
     * Get the minimum number of RADIUS session threads to spawn
     *
     * @return Minimum number of RADIUS session threads to spawn
     */
    protected int getMinThreads() {
        return minThreads;
    }

    /**
     * Interrupt all threads for shutdown
     */
    protected void killAll() {
        // activeCount is an estimate; enumerate fills at most this many slots and reports how many
        // it filled.
        Thread[] t = new Thread[group.activeCount()];
        int tCount = group.enumerate(t);
        for (int i = 0; i < tCount; i++)
            t[i].interrupt();
        // Counters and stack are reset without the lock; sessions returned after this land in the
        // new stack.
        currentThreadCount = 0;
        inUseCount = 0;
        sessionStack = new Stack();
    }
}
