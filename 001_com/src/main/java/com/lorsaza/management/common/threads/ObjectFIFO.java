package com.lorsaza.management.common.threads;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A class for queueing objects from producers threads and for handing them over
 * to consumer threads. It provides methods for both threads to wait for the
 * jobs.
 */
public class ObjectFIFO implements Cloneable {

  private final static int HUNDRED_PERCENT = 100;

  /** the logger. */
  private static Logger logcat = Logger.getLogger(ObjectFIFO.class);

    /**
     * Percentage by which a full growable queue is enlarged.
     */
    private int capacityEnlargment = HUNDRED_PERCENT;
    private boolean allowGrow;
    private Object[] queue;
    private int capacity;
    private int size;
    private int head;
    private int tail;
    private long inCnt = 0;
    private long outCnt = 0;
    private long highWater = 0;
    private String desc = "";

    public ObjectFIFO( int cap, boolean _allowGrow ) {
        // A capacity below 1 becomes 1 so the modulo in add and remove never divides by zero.
        this.capacity = ( (cap > 0) ? cap : 1 );
        this.queue = new Object[ capacity ];
        this.head = 0;
        this.tail = 0;
        this.size = 0;
        this.allowGrow = _allowGrow;
    }

    public ObjectFIFO( int cap, boolean _allowGrow, String _desc ) {
        this( cap, _allowGrow );
        this.desc = _desc;
    }

    // ---------------------------------------------------------------------
    public synchronized void ensureCapacity( int cap ) {
        if ( capacity >= cap ) {
            return;
        }
        copyQueue(cap);
    }

    private synchronized void copyQueue(int newCapacity) {
        if ( logcat.isDebugEnabled() ) {
            logcat.debug("Enlarging fifo queue to " + newCapacity + " - "
                + this.toString(), new Exception());
        }

        // Refuses to shrink below the current element count, which would drop elements without
        // returning them.
        if (size > newCapacity) {
            throw new RuntimeException("size > newCapacity : " + size + " > "
                + newCapacity);
        }

        Object tmp[] = new Object[newCapacity];

        if (size == 0) {
            head = 0;
            tail = 0;
        } else {
            // Non-empty queue - move saved elements
            if (((capacity - tail) > 0)) {
                // "main" part (up to _queue end)
                System.arraycopy(queue, tail, tmp, 0, Math.min(size,
                        capacity - tail));
            }
            // head == tail with size > 0 means the buffer is full and wrapped; a full buffer with
            // head 0 needs no second copy.
            if ((head <= tail) && (head > 0)) {
                // move "tail" elements
                System.arraycopy(queue, 0, tmp, (capacity - tail), head);
            }

            tail = 0;
            // After compaction the elements fill 0 to size - 1, so the next write goes at index
            // size.
            head = size;
        }

        queue = tmp;
        capacity = newCapacity;
    }

    public synchronized Object[] reduceCapacity(int cap)
            throws InterruptedException {

        if (capacity <= cap) {
            return new Object[0];
        }

        // remove elements if needed
        ArrayList removed = new ArrayList();

        // Removes from the front, so the oldest elements are the ones returned.
        while (size > cap) {
            removed.add(remove());
        }

        copyQueue(Math.max(cap, 1));
        return removed.toArray();
    }

    public final String getDescription() {
        return this.desc;
    }

    /**
     * Free slots.
     *
     * @return the int
     */

    public synchronized int getFreeSlots() {
        return getCapacity() - getSize();
    }

    /**
     * Gets the capacity.
     *
     * @return the capacity of the queue
     */
    public final synchronized int getCapacity() {
        return capacity;
    }

    /**
     * Get this->size.
     *
     * @return the number of elements in the queue
     */
    public final synchronized int getSize() {
        return size;
    }

    /**
     * Checks if empty.
     *
     * @return <CODE>true</CODE> if the queue is empty, <CODE>false</CODE>
     *             otherwise.
     */
    public synchronized boolean isEmpty() {
        return (size == 0);
    }

    /**
     * Check if not allowed to grow and full (size == capacity).
     *
     * @return true if not allowed to grow and full.
     */
    public synchronized boolean isFull() {
        // A growable queue is never reported full, so waitUntilFull waits for ever on one.
        return (size == capacity) && (!allowGrow);
    }

    /**
     * Add. (blocking if full)
     *
     * @param obj
     *            the object
     */
    public synchronized void add(Object obj) throws InterruptedException {

        if (allowGrow) {
            if (size == capacity) {
                // Enlarge!
                this.ensureCapacity((size * (HUNDRED_PERCENT + capacityEnlargment) / HUNDRED_PERCENT));
            }
        } else {
            waitWhileFull();
        }
        queue[head] = obj;
        head = (head + 1) % capacity;
        size++;
        inCnt++;
        if (size > highWater) {
            highWater = size;
        }

        // notifyAll rather than notify because producers, consumers and waitUntilEmpty callers all
        // wait on this one monitor.
        this.notifyAll();
    }

    /**
     * Add - will wait up to timeout ms when full and not allowed to grow.
     *
     * @param obj
     *            the object to add.
     * @param timeout
     *            the timeout value in ms.
     * @return false if waited timeout and still was full.
     */
    public synchronized boolean add(Object obj, long timeout)
            throws InterruptedException {

        if (allowGrow) {
            if (size == capacity) {
                // Enlarge!
                this.ensureCapacity((size * (HUNDRED_PERCENT + capacityEnlargment) / HUNDRED_PERCENT));
            }
        } else {
            // Wait but not more than timeout.
            if (!(this.waitWhileFull(timeout))) {
                // Timeout, and still full.
                return false;
            }
        }
        queue[head] = obj;
        head = (head + 1) % capacity;
        size++;
        inCnt++;
        if (size > highWater) {
            highWater = size;
        }

        this.notifyAll();
        return true;

    }

    /**
     * Add each.
     *
     * @param list
     *            the list
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized void addEach(Object list[]) throws InterruptedException {
        for (int i = 0; i < list.length; i++) {
            this.add(list[i]);
        }
    }

    /**
     * Remove - blocks if empty.
     *
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized Object remove() throws InterruptedException {
        this.waitWhileEmpty();

        Object obj = queue[tail];
        queue[tail] = null;
        tail = (tail + 1) % capacity;
        size--;
        outCnt++;

        this.notifyAll();

        return obj;
    }

    /**
     * Removes all elements from the queue.
     *
     * @return array holding all elements in the queue.
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized Object[] removeAll() throws InterruptedException {
        // size is read once, so the array holds exactly the elements present when the call started
        // and remove never blocks.
        Object[] list = new Object[size];

        for (int i = 0; i < list.length; i++) {
            list[i] = this.remove();
        }

        return list;
    }

    /**
     * Removes up to maxNum elements (does not block).
     *
     * @param maxNum
     *            the max num
     * @return array holding all removed elements
     */
    public synchronized Object[] removeMultiple(int maxNum)
            throws InterruptedException {

        // Takes no more than are present, so the following removes never block; a negative maxNum
        // makes the array size negative and throws.
        Object[] list = new Object[Math.min(size, maxNum)];

        for (int i = 0; i < list.length; i++) {
            list[i] = this.remove();
        }

        return list;
    }

    /**
     * Remove at least one.
     *
     * @return array holding all removed elements, blocks if empty
     */
    public synchronized Object[] removeAtLeastOne() throws InterruptedException {
        this.waitWhileEmpty();
        return this.removeAll();
    }

    /**
     * Removes up to maxNum elements (blocks until at least one is in queue).
     *
     * @param maxNum
     *            the max number of elements to return
     * @return array of objects removed from queue (at least one)
     */
    public synchronized Object[] removeAtLeastOne(int maxNum)
            throws InterruptedException {
        if (maxNum <= 0) {
            throw new IllegalArgumentException("maxNum = " + maxNum);
        }

        this.waitWhileEmpty();
        return this.removeMultiple(maxNum);
    }

    /**
     * Wait until empty. with timeout
     *
     * @param msTimeout
     *            the ms timeout
     * @return true if the queue was emptied, false if timed-out first
     */
    public synchronized boolean waitUntilEmpty(long msTimeout)
            throws InterruptedException {
        // A zero timeout means wait without limit, unlike waitWhileFull and waitWhileEmpty, where
        // zero means do not wait.
        if (msTimeout == 0) {
            this.waitUntilEmpty();
            return true;
        }

        long endTime = System.currentTimeMillis() + msTimeout;
        long msRemaining = msTimeout;

        while ((!this.isEmpty()) && (msRemaining > 0)) {
            this.wait(msRemaining);
            msRemaining = endTime - System.currentTimeMillis();
        } // while

        return this.isEmpty();
    }

    /**
     * Waits until empty.
     *
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized void waitUntilEmpty() throws InterruptedException {
        while (!this.isEmpty()) {
            this.wait();
        }
    }

    /**
     * Wait until some-element was inserted. (thread asking for job returns when
     * producer thread inserts an element)
     *
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized void waitWhileEmpty() throws InterruptedException {
        while (this.isEmpty()) {
            this.wait();
        }
    }

    /**
     * Waits until full.
     *
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized void waitUntilFull() throws InterruptedException {
        while (!this.isFull()) {
            this.wait();
        }
    }

    /**
     * Waits while full.
     *
     * @throws InterruptedException
     *             the interrupted exception
     */
    public synchronized void waitWhileFull() throws InterruptedException {
        while (this.isFull()) {
            this.wait();
        }
    }

  /*
   * Waits while full, but not for more than "_timeout" ms.
   */
    /**
     * Wait while full.
     *
     * @param _timeout
     *            the time to wait
     * @return true if is not full (may be by timeout)
     */
    public synchronized boolean waitWhileFull(long _timeout)
            throws InterruptedException {
        // Wait but not more than timeout.
        long delay = _timeout;
        while ((delay > 0) && (this.isFull())) {
            // Sit and wait.
            long t = System.currentTimeMillis();
            wait(delay);
            // Elapsed time is subtracted after each wake, so spurious wakeups do not stretch the
            // total wait past the timeout.
            delay -= Math.max(0, System.currentTimeMillis() - t);
        }
        return !this.isFull();
    }

  /*
   * Waits while empty, but not for more than "_timeout" ms.
   */
    /**
     * Wait while empty.
     *
     * @param _timeout
     *            the time to wait
     * @return true if is not empty (may be by timeout)
     */
    public synchronized boolean waitWhileEmpty(long _timeout)
            throws InterruptedException {
        // Wait but not more than timeout.
        long delay = _timeout;
        while ((delay > 0) && (this.isEmpty())) {
            // Sit and wait.
            long t = System.currentTimeMillis();
            wait(delay);
            delay -= Math.max(0, System.currentTimeMillis() - t);
        }
        return !this.isEmpty();
    }

    /**
     * To string.
     *
     * @return the string
     */
    public String toString() {

        StringBuffer strBuf = new StringBuffer();
        strBuf.append(getClass().getName() + '[' + desc);
        strBuf.append(",capacity=" + capacity);
        strBuf.append(",size=" + size);
        strBuf.append(",tail= " + tail);
        strBuf.append(",head=" + head);
        strBuf.append(",allowGrow=" + allowGrow);
        strBuf.append(",inCnt=" + inCnt);
        strBuf.append(",outCnt=" + outCnt);
        strBuf.append(",highWater= " + highWater + ']');

        return strBuf.toString();
    }

    // Getters:

    /**
     * Get this->inCnt.
     *
     * @return The inCnt (the number of elements inserted into this queue).
     */
    public final long getInCounter() {
        // Read without the lock, so the value may be stale for other threads.
        return inCnt;
    }

    /**
     * Get this->outCnt (the number of elements removed from this queue).
     *
     * @return The outCnt
     */
    public final long getOutCounter() {
        return outCnt;
    }

    /**
     * Get this->highWater (the highest occupancy line for this queue).
     *
     * @return The highWater
     */
    public final long getHighWaterLine() {
        return highWater;
    }

    /**
     * Reset statistics.
     */
    public void resetStatistics() {
        synchronized (this) {
            inCnt = 0;
            outCnt = 0;
            highWater = 0;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public synchronized Object clone() {

        // first make a shallow clone of this object
        try {
            ObjectFIFO objectFIFO = (ObjectFIFO) super.clone();
            // then clone the queue and set the shallow cloned
            // queue from super.clone()
            objectFIFO.queue = queue.clone();
            return objectFIFO;
        } catch (CloneNotSupportedException e) {
            logcat.error("Cloning failed in ObjectFIFO.");
            return null;
        }
    }

    /**
     * @return number representing the ratio between the used
     * and maximal capacity.
     */
    public double getUtilization() {
        // Read without the lock; for a growable queue the value can reach 1.0 just before it
        // enlarges.
        return ((double) size) / ((double) capacity);
    }
}
