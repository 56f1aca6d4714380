/*
 * Holds an integer range as a min, a max and an inverse flag, which the traffic forwarding entries
 * use for IP protocol and port matching. It reads and writes these values through the shared
 * Formattable stream format under the keys min, max and inverse. Value equality covers all three
 * fields and hashCode agrees with it, so a range can be compared with a freshly built instance.
 */
package com.lorsaza.apps.engage.policy.vas;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public class IntegerRange implements Formattable
{
    /**
     * Builds a non-inverted range whose min and max are both singleInt; for example, 80 gives
     * min=80 and max=80 and prints as "80".
     */
    public static IntegerRange createSingleIntRange(int singleInt)
    {
        return new IntegerRange(singleInt, singleInt, false);
    }

    public IntegerRange(int min, int max, boolean inverse)
    {
        this.inverse = inverse;
        this.max = max;
        this.min = min;
    }

    @Override
    public boolean equals(Object obj)
    {
        IntegerRange other = (IntegerRange) obj;
        
        // All three fields must match; for example, 6-6 and ^6-6 differ only in inverse and are
        // unequal.
        if (this.min == other.min &&
            this.max == other.max &&
            this.inverse == other.inverse)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        // Combines the same three fields that equals compares, so equal ranges hash alike; for
        // example, min=1, max=2, inverse=false gives 31*(31*1+2)+0 = 1023.
        int result = 31 * min + max;
        return 31 * result + (inverse ? 1 : 0);
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
    {
        // Fields are read in the order min, max, inverse, which must stay in step with the order
        // toStream writes them.
        this.min = BasicObject.parseIntValue(in, f, "min");
        this.max = BasicObject.parseIntValue(in, f, "max");
        this.inverse = BasicObject.parseBooleanValue(in, f, "inverse");
    }

    /**
     * @return the max
     */
    public int getMax()
    {
        return max;
    }

    /**
     * @return the min
     */
    public int getMin()
    {
        return min;
    }

    /**
     * @return the inverse
     */
    public boolean isInverse()
    {
        return inverse;
    }

    /**
     * @param inverse the inverse to set
     */
    public void setInverse(boolean inverse)
    {
        this.inverse = inverse;
    }

    /**
     * @param max the max to set
     */
    public void setMax(int max)
    {
        this.max = max;
    }

    /**
     * @param min the min to set
     */
    public void setMin(int min)
    {
        this.min = min;
    }

    public void toStream(PrintStream out, Formatter f)
    {
        BasicObject.formatValue(out, min, "min");
        BasicObject.formatValue(out, max, "max");
        BasicObject.formatValue(out, inverse, "inverse");
    }
    
    @Override
    public String toString()
    {
        // A ^ prefix marks an inverted range, and the max is shown only when it differs from min:
        // min=10, max=20, inverse=true gives "^10-20".
        return new StringBuilder()
            .append(inverse ? "^" : "")
            .append(min)
            .append(max != min ? "-" + max : "")
            .toString();
    }

    private boolean inverse;
    private int max;
    private int min;

}
