/*
 * Defines six class-of-service constants, BE, AF1 to AF4 and EF, each numbered 0 to 5 in
 * declaration order. That number drives comparison, lookup by index, the integer value, and the
 * return of the canonical instance after deserialization. Lookup by name matches the constant's
 * string form exactly.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ItemNotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CoS implements Comparable, Serializable
{
    private final String name;

    private static int nextOrdinal = 0;
    /**
     * Each constant takes the next counter value when it is built, so declaration order gives BE 0
     * through EF 5; these numbers index PRIVATE_VALUES.
     */
    private final int ordinal = nextOrdinal++;

    private CoS(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Returns the difference of the ordinals; for example, AF1 compared with EF gives 1 - 5 = -4.
     */
    public int compareTo(Object other) {
        return (ordinal - ((CoS)other).ordinal);
    }

    public static final CoS BE = new CoS("BE");
    public static final CoS AF1 = new CoS("AF1");
    public static final CoS AF2 = new CoS("AF2");
    public static final CoS AF3 = new CoS("AF3");
    public static final CoS AF4 = new CoS("AF4");
    public static final CoS EF = new CoS("EF");

    /**
     * Must stay in ordinal order, because readResolve and getCoS(int) index this array by ordinal.
     */
    private static final CoS[] PRIVATE_VALUES = {BE, AF1, AF2, AF3, AF4, EF};

    public static final String[] CoS_List = {"BE", "AF1", "AF2", "AF3", "AF4", "EF"};
    public static final List VALUES =
        Collections.unmodifiableList(Arrays.asList(PRIVATE_VALUES));

    /**
     * Replaces a deserialized copy with the constant of the same ordinal, so identity comparisons
     * still hold after a round trip.
     */
    private Object readResolve() {
        return PRIVATE_VALUES[ordinal];
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
    }

    /**
     * The match is exact and case-sensitive; a null name throws NullPointerException, and an
     * unknown name throws ItemNotFoundException.
     */
    public static CoS getCoS(String name) throws ItemNotFoundException {
    	for(int i=0; i < PRIVATE_VALUES.length; i++)
    	{
    		if(PRIVATE_VALUES[i] != null && name.compareTo(PRIVATE_VALUES[i].toString()) == 0)
    			return PRIVATE_VALUES[i];
    	}
    	throw new ItemNotFoundException(name);
    }

    /**
     * Valid indexes are 0 to 5.
     */
    public static CoS getCoS(int index) {

        if (index < 0 || index >= PRIVATE_VALUES.length) {
        	throw new IndexOutOfBoundsException();
        }

        return PRIVATE_VALUES[index];
    }

    /**
     * For the six constants, the result equals the ordinal: for example, AF3 gives 3.
     */
    public int getIntValue()
    {
        if (compareTo(BE)==0)
            return 0;
        else if (compareTo(AF1) == 0)
            return 1;
        else if (compareTo(AF2) == 0)
            return 2;
        else if (compareTo(AF3) == 0)
            return 3;
        else if (compareTo(AF4) == 0)
            return 4;
        else if (compareTo(EF) == 0)
            return 5;

        throw new IllegalArgumentException("unknown CoS - ordinal = " + ordinal);
    }

    /**
     * Inverse of getIntValue; for example, 5 returns EF, and any value outside 0 to 5 throws.
     */
    protected static CoS getCoSFromIntValue(int value)
    {
        switch (value)
        {
            case 0 : return BE;
            case 1 : return AF1;
            case 2 : return AF2;
            case 3 : return AF3;
            case 4 : return AF4;
            case 5:  return EF;

            default : throw new IllegalArgumentException("unknown CoS value = " + value);
        }
    }
}
