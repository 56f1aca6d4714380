package com.lorsaza.management.smm;

/**
 * A vlan is an integer from 0-4095, inclusive.
 */
public class Vlan extends com.lorsaza.management.common.Vlan {

    private static final long serialVersionUID = -6634451371779999153L;

    /**
     * Creates a new Vlan from the specified integer value.  If this is
     * not an integer from 0-4095, inclusive, then IllegalArgumentException
     * is thrown.
     */
    public Vlan(int _vlan) throws IllegalArgumentException {
        // The range check of 0 to 4095 is done by the parent class; this constructor adds no
        // checks of its own.
        super(_vlan);
    }
    
    /**
     * Delegates so callers in this package get the same range rule as the parent class.
     */
    public static boolean isValid(int _vlan) {
        return com.lorsaza.management.common.Vlan.isValid(_vlan);
    }

}
