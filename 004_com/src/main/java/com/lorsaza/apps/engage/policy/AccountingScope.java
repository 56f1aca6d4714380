/*
 * Defines a fixed set of accounting scopes, each pairing a display name with a maximum number of
 * usage counters. The constructor is private, so the two constants are the only instances;
 * equality is therefore identity, while the hash code and the string form both come from the name.
 */
package com.lorsaza.apps.engage.policy;

public class AccountingScope
{
    public static final AccountingScope GLOBAL = new AccountingScope("Global", 192);
    public static final AccountingScope SUBSCRIBER = new AccountingScope("Subscriber", 48);

    private String name;
    private int maxUsageCounters;

    private AccountingScope(String name, int maxCounters)
    {
        this.name = name;
        this.maxUsageCounters = maxCounters;
    }

    public boolean equals(Object other)
    {
        // Check if both referring to the same object.
        // note use of ==...
        if (this == other)
            return true;
        else
            return false;
    }

    public int getMaxUsageCounters()
    {
        return maxUsageCounters;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Consistent with the identity-based equals, because the only two instances have distinct
     * names.
     */
    public int hashCode()
    {
        return getName().hashCode();
    }

    public String toString()
    {
        return getName().toString();
    }
}
