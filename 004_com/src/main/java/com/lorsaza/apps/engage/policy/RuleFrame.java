package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ItemNotFoundException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fixed set of Policy.MAX_RULEFRAMES rule frames, R1 to R10; the int value of each is its position
 * in VALUES and in timeFrame_List, counted from 0. The policy keeps a user name per frame
 * (Policy.getRuleFrameNames); these names are the fixed ones written to the stream.
 */
public class RuleFrame implements Comparable, Serializable
{
    private final String name;

    private static int nextOrdinal = 0;
    /**
     * Ordinals follow the order the constants are created, so R1 is 0 and R10 is 9. A new constant
     * placed anywhere but last shifts every later value.
     */
    private final int ordinal = nextOrdinal++;

    private RuleFrame(String name) {
        this.name = name;
    }

    public static final RuleFrame R1 = new RuleFrame("R1");
    public static final RuleFrame R2 = new RuleFrame("R2");
    public static final RuleFrame R3 = new RuleFrame("R3");
    public static final RuleFrame R4 = new RuleFrame("R4");
    public static final RuleFrame R5 = new RuleFrame("R5");
    public static final RuleFrame R6 = new RuleFrame("R6");
    public static final RuleFrame R7 = new RuleFrame("R7");
    public static final RuleFrame R8 = new RuleFrame("R8");
    public static final RuleFrame R9 = new RuleFrame("R9");
    public static final RuleFrame R10 = new RuleFrame("R10");

    /**
     * The order must match the ordinals, because readResolve indexes this array by ordinal.
     */
    private static final RuleFrame[] PRIVATE_VALUES = {R1, R2, R3, R4, R5, R6, R7, R8, R9, R10};

    /** Named as in TimeFrame, whose lookup (getTimeFrame) and name table this class mirrors. */
    public static final String[] timeFrame_List = {"R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10"};
    /**
     * A read-only view, so callers cannot reorder or replace the frames.
     */
    public static final List VALUES =
        Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    public String toString() {
        return name;
    }

    public int compareTo(Object other) {
        // Ordinals run from 0 to 9, so the subtraction cannot overflow.
        return ordinal - ((RuleFrame)other).ordinal;
    }

    public int getIntValue() {
        return ordinal;
    }

    /**
     * Matching is exact and case-sensitive; an unknown name throws ItemNotFoundException.
     */
    public static RuleFrame getTimeFrame(String name) throws ItemNotFoundException {
        for (int i = 0; i < PRIVATE_VALUES.length; i++) {
            if (PRIVATE_VALUES[i].name.equals(name))
                return PRIVATE_VALUES[i];
        }
        throw new ItemNotFoundException("no rule frame named \"" + name + "\"");
    }

    /**
     * Replaces a deserialized copy with the matching constant so identity comparisons still hold.
     */
    private Object readResolve() {
        // An ordinal outside 0 to 9 in the stream throws ArrayIndexOutOfBoundsException.
        return PRIVATE_VALUES[ordinal];
    }
}
