package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ItemNotFoundException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed set of Policy.MAX_TIMEFRAMES time frames, T1 to T4; the int value of each is its position
 * in VALUES and in timeFrame_List, counted from 0. The policy keeps a user name per frame
 * (Policy.getTimeFrameNames); these names are the fixed ones written to the stream.
 */
public class TimeFrame implements Comparable, Serializable
{
    /**
     * Fixed name, written to the stream and matched exactly by getTimeFrame.
     */
    private final String name;

    private static int nextOrdinal = 0;
    /**
     * Ordinals follow the order in which T1 to T4 are created below, 0 to 3.
     */
    private final int ordinal = nextOrdinal++;

    private TimeFrame(String name) {
        this.name = name;
    }

    public static final TimeFrame T1 = new TimeFrame("T1");
    public static final TimeFrame T2 = new TimeFrame("T2");
    public static final TimeFrame T3 = new TimeFrame("T3");
    public static final TimeFrame T4 = new TimeFrame("T4");

    /**
     * Must list the constants in creation order: VALUES.get and readResolve index this array by
     * ordinal.
     */
    private static final TimeFrame[] PRIVATE_VALUES = {T1, T2, T3, T4};

    public static final String[] timeFrame_List = {"T1", "T2", "T3", "T4"};
    public static final List VALUES =
        Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    public String toString() {
        return name;
    }

    public int compareTo(Object other) {
        // Ordinals run from 0 to 3, so the difference cannot overflow.
        return ordinal - ((TimeFrame)other).ordinal;
    }

    public int getIntValue() {
        return ordinal;
    }

    /**
     * Matching is exact and case-sensitive; an unknown name throws ItemNotFoundException.
     */
    public static TimeFrame getTimeFrame(String name) throws ItemNotFoundException {
        for (int i = 0; i < PRIVATE_VALUES.length; i++) {
            if (PRIVATE_VALUES[i].name.equals(name))
                return PRIVATE_VALUES[i];
        }
        // A null name matches nothing and also ends up here.
        throw new ItemNotFoundException("no time frame named \"" + name + "\"");
    }

    /**
     * Replaces a deserialized copy with the matching constant so identity comparisons still hold.
     */
    private Object readResolve() {
        // The serialized ordinal picks the constant.
        return PRIVATE_VALUES[ordinal];
    }
}
