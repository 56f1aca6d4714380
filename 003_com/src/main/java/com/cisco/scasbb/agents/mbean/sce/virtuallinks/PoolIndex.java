package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Pool of free integer indexes in the range [minIndex, maxIndex].
 */
public class PoolIndex {
    private int minIndex;
    private int maxIndex;

    //TODO: consider what data structure to use or if to use an ordered
    //      or sorted data structure
    LinkedList pool = new LinkedList();

    /**
     *
     * @param maxPoolIndex maximal index value for this pool
     */
    public PoolIndex(int maxPoolIndex) {
        // The single-argument form starts the range at INDEX_GC_OFFSET, which is 0, so new
        // PoolIndex(3) holds 0,1,2,3.
        this(VirtualLinkInfo.INDEX_GC_OFFSET, maxPoolIndex);
    }

    /**
     *
     * @param minPoolIndex minimal index value for this pool
     * @param maxPoolIndex maximal index value for this pool
     */
    public PoolIndex(int minPoolIndex, int maxPoolIndex) {
        resetPoolForce(minPoolIndex, maxPoolIndex);
    }

    /**
     * to reset the entire pool(erase all information)...
     */
    public void resetPoolForce() {
        resetPoolForce(minIndex, maxIndex);
    }

    /**
    *
    * to reset the entire pool(erase all information)...
    */
    final void resetPoolForce(int minPoolIndex, int maxPoolIndex) {
        // Equal bounds are allowed and give a pool of exactly one index; min above max throws
        // before the pool is touched, so the old contents stay intact.
        if (minPoolIndex > maxPoolIndex) {
            throw new IllegalStateException("min index: " + minPoolIndex +
                                            " can't be greater then max length: " +
                                            maxPoolIndex);
        }
        // Clearing first makes a reset drop every acquired index, so all indexes count as free
        // again afterwards.
        pool.clear();

        minIndex = minPoolIndex;
        maxIndex = maxPoolIndex;
        // Fills in ascending order, so the no-argument acquire hands out the lowest free index
        // first on a fresh pool.
        for (int idx = minIndex; idx <= maxIndex; idx++)
        {
            pool.add(new Integer(idx));
        }
    }

    /**
     *
     * @return number of free indexes in this pool
     */
    public int getNumOfFreeIndexs() {
            return pool.size();
        }

    /**
     *
     * @return true if the pool is empty otherwise false
     */
    public boolean isPoolEmpty() {
        return pool.isEmpty();
    }

    /**
     * acquire the given index from the pool
     * @param index the index to acquire
     * @return the acquired index
     */
    public int acquiredIndex(Integer index) {
        // A null index fails here with an exception from unboxing, before the range or emptiness
        // checks run.
        validateIndex(index);
        if (isPoolEmpty()) {
            throw new IllegalStateException("Pool is Empty");
        }
        // remove(Object) matches by equals, so any Integer of the same value is found; false means
        // the index is in range but already taken.
        if (pool.remove(index)) {
            return index.intValue();
        }
        else {
            throw new IllegalStateException("Index acquired already: " + index);
        }
    }

    /**
     *
     * @return the index
     */
    public int acquiredIndex() {
        if (isPoolEmpty()) {
            throw new IllegalStateException("Pool is Empty");
        }

        // Takes from the head, while releases go to the tail, so a released index is reused only
        // after the other free ones.
        return ( (Integer) pool.removeFirst()).intValue();
    }

    /**
     * release an allocated index via this pool.
     * @param index
     */
    public void releaseIndex(Integer index) {
        validateIndex(index);
        //don't add this index if it is already in the pool otherwise
        //the pool will contain duplicates
        if (!pool.contains(index)) {
           pool.addLast(index);
        }
    }

    /**
     * Validate that the given index is valid for this pool, otherwise
     * throws an IllegalArgumentException
     * @param index
     */
    private void validateIndex(int index)
    {
        if (index < minIndex || index > maxIndex)
        {
            throw new IllegalArgumentException("index is out of pool range: " + index +
                                               ". Valid values are between: " + minIndex + " - " + maxIndex);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Pool Index to string:");
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("minIndex=").append(minIndex);
        sb.append(VLUtilities.LINE_SEPARATOR);
        sb.append("maxIndex=").append(maxIndex);
        sb.append(VLUtilities.LINE_SEPARATOR);
        // The list is left untouched; sorting a copy makes the range form in intArrayToString
        // meaningful, such as 0-3,7.
        Integer[] integerArr = (Integer[])pool.toArray(new Integer[0]);
        int[] intArr = ArrayUtilities.convertToBasicTypeArray(integerArr);
        Arrays.sort(intArr);
        sb.append("pool=").append(VLUtilities.intArrayToString(intArr, true));
        return sb.toString();
    }
}
