/*
 * Defines two bandwidth prioritization modes, each tied to a boolean flag; GLOBAL maps to true and
 * SUBSCRIBER to false. getByOsBooleanValue turns such a flag back into its mode by scanning the
 * VALUES array.
 */
package com.lorsaza.apps.engage.policy;

public class BwPrioritizationMode {
    public static final BwPrioritizationMode GLOBAL =
        new BwPrioritizationMode("Global", true);
    public static final BwPrioritizationMode SUBSCRIBER =
        new BwPrioritizationMode("Subscriber", false);

    private static final BwPrioritizationMode[] VALUES =
        new BwPrioritizationMode[] { GLOBAL, SUBSCRIBER };

    private String name;
    private boolean osBooleanValue;

    /**
     * The two modes carry opposite flags, so every boolean matches exactly one of them: true
     * returns GLOBAL and false returns SUBSCRIBER, and the throw below is not reached while both
     * constants are in VALUES.
     */
    public static BwPrioritizationMode getByOsBooleanValue(boolean value) {
        for (int i = 0; i < VALUES.length; ++i) {
            BwPrioritizationMode mode = VALUES[i];
            if (mode.asOsBoolean() == value) {
                return mode;
            }
        }
        throw new RuntimeException(); // Bad input value - should never happen
    }

    private BwPrioritizationMode(String name, boolean osBooleanValue) {
        this.name = name;
        this.osBooleanValue = osBooleanValue;
    }

    public boolean asOsBoolean() {
        return osBooleanValue;
    }

    public String getName() {
        return this.name;
    }

    public String toString() {
        return this.getName();
    }
}
