/*
 * Immutable holder that names a range of rule indexes from minRuleIndex to maxRuleIndex. Only
 * same-package code can construct it, and toString prints all three fields.
 */
package com.lorsaza.apps.engage.policy;

/**
   Named range of rule indexes.
 */
public class FfPartitionInfo {

    private int minRuleIndex;

    private int maxRuleIndex;

    private String name;

    FfPartitionInfo(int minRuleIndex, int maxRuleIndex, String name) {
        this.minRuleIndex = minRuleIndex;
        this.maxRuleIndex = maxRuleIndex;
        this.name = name;
    }

    public int getMaxRuleIndex() {
        return maxRuleIndex;
    }

    public int getMinRuleIndex() {
        return minRuleIndex;
    }

    protected String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "name=" + name + "," + "minRuleIndex=" + minRuleIndex + "," + "maxRuleIndex=" + maxRuleIndex;
    }

}
