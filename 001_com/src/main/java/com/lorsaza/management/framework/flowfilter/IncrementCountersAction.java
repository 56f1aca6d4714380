package com.lorsaza.management.framework.flowfilter;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.Serializable;

/**
 * Stores information about the counters that will be incremented
 * whenever this FlowFilter action is taken.  This stores an
 * array of counters.
 */
public class IncrementCountersAction implements Serializable {

	private static final long serialVersionUID = -282887271099612167L;
	/**
	 * 14 * 4 gives 56 counters, so valid indexes run 0 to 55.
	 */
	public static final int DEFAULT_NUMBER_OF_COUNTERS = 14 * 4 ;
    private static final String NO_COUNTERS = "none";
    
    /** Array whose size implicitly denotes the number of counters administered */
    protected boolean[] counters;
    
    /**
     * Compiled on the first setCounters call and shared by all instances; the lazy null check is
     * not synchronized.
     */
    protected static RE counterRE;
    
    /**
     * Default constructor, for use when counters should be defined using setCounter()
     * methods.  All counters are initially off.
     */
    public IncrementCountersAction() {
        counters = new boolean[DEFAULT_NUMBER_OF_COUNTERS];
    }
    
    /**
     * Constructs this object using a counter array that has already been defined.
     * The array is used directly, not copied.
     */
    public IncrementCountersAction(boolean[] counters) {
        this.counters = counters;       
    }

    /**
     * Copy constructor. Takes a deep copy. Convenience function.
     */
    public IncrementCountersAction(IncrementCountersAction incrementCountersAction) {
        // Starts from a fresh 56-slot array, so a source with a longer array makes arraycopy throw
        // and a shorter one leaves the tail false.
        this();
        if (incrementCountersAction != null) {
            System.arraycopy(incrementCountersAction.counters, 0, counters, 0, incrementCountersAction.counters.length);
        }
    }

    /**
     * Constructs a new IncrementCountersAction and assigns it the
     * values from the given string.   See {@link #setCounters(String)}
     */
    public IncrementCountersAction(String actionSpec) throws FlowFilterParameterFormatException {
        this();
        // The literal "none" must match exactly; a null spec throws NullPointerException here.
        if (actionSpec.equals(NO_COUNTERS))
            return;
        
        setCounters(actionSpec);
    }

    /**
     * Sets the values for the counter array using the given string.
     * The string contains a comma-separated list of counters to be incremented.
     * The values in the list are integers, which must be between 0 and 
     * the number of counters (exclusive).
     */
    public void setCounters(String spec) throws FlowFilterParameterFormatException {
        // Clearing first makes the call replace the whole set rather than add to it.
        resetCounters();

        if (counterRE == null) {
            try {
                counterRE = new RE("(\\d+)");
            } catch (REException re) {
                throw new RuntimeException("Unexpected REException "+re);
            }
        }
        // Only digit runs are taken, so any separators work: "0, 5;4 x2" selects 0, 5, 4 and 2,
        // and a minus sign is ignored.
        REMatch[] match = counterRE.getAllMatches(spec);

        // A spec with no digits at all gives an empty match array rather than null, so it clears
        // every counter instead of throwing.
        if (match != null) {
            for (int i = 0; i < match.length; i++) {
                String num = spec.substring(match[i].getSubStartIndex(1), match[i].getSubEndIndex(1));
                // A digit run too long for an int throws NumberFormatException, not the format
                // exception.
                int n = Integer.parseInt(num);
                // Checked against the default count, not counters.length, so an array passed in
                // that is shorter can still throw ArrayIndexOutOfBoundsException.
                if (n < 0 || n >= DEFAULT_NUMBER_OF_COUNTERS)
                    throw new FlowFilterParameterFormatException( "number "+num+" is not a legal counter value" );
                counters[n] = true;
            }
        } else {
            throw new IllegalArgumentException( "Unknown syntax: "+spec);
        }
    }
    
    
    /**
     * Clears all counters
     */
    public void resetCounters() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = false;
        }
    }
    
    /**
     * Returns the number of counters being administered.
     */
    public int getNumberOfCounters() { 
        return counters.length;
    }

    /**
     * Returns the value of a counter action.  This does
     * NOT check to see whether the counter index is within bounds.
     */
    public boolean getCounter(int index) {
        return counters[index];
    }

    /**
     * Sets the value of a counter action.  This does
     * NOT check to see whether the counter index is within bounds.
     */
    public void setCounter(int index, boolean val) {
        counters[index] = val;
    }
    
    /**
     * True when no counter is set, including for a zero-length array.
     */
    public boolean isDefault() {
        for (int i = 0; i < counters.length; i++) {
            if (counters[i])
                return false;
        }
        return true;
    }

    public String toDebugString() {
        StringBuffer buf = new StringBuffer( "Active counters: ");
        boolean added = false;
        for (int i = 0; i < counters.length; i++) {
            if (counters[i]) {
                buf.append( i+" ");
                added = true;
            }
        }
        if (!added)
            buf.append("none ");
        // Swaps the trailing space for a period, giving for example "Active counters: 0 2 4 5 8."
        // or "Active counters: none.".
        buf.setCharAt(buf.length()-1,'.');
        return buf.toString();
    }

    /**
     * hashCode is not overridden, so equal instances may hash differently.
     */
    public boolean equals(Object obj ) {
        if (obj instanceof IncrementCountersAction ) {
            if (obj == this)
                return true;
            IncrementCountersAction other = (IncrementCountersAction) obj;
            if (other.counters.length != counters.length)
                return false;
            for (int i = 0; i < counters.length; i++) {
                if (other.counters[i] != counters[i])
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }
   
    public static void main( String[] args ) throws Exception {

        IncrementCountersAction action = new IncrementCountersAction("0, 5, 4, 2, 8");
        System.out.println(action.toDebugString());
    }

}
