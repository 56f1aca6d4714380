/*
 * Holds one quota bucket: an id, a limited flag, a name, a type and a value kept between 0 and
 * MAX_VALUE, which is 2^28 - 1 (268435455). Byte and untyped buckets keep one eighth of the value
 * written to the stream, because toStream multiplies by 8 and fromStream divides by 8, so in-range
 * values round-trip. The numeric type code that is written out is also the list index used to find
 * the type again in QUOTA_TYPE_ENUM.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A QuotaBucket contains a value, which can be interpreted as a byte or session
 * quota.
 *
 */
public class QuotaBucket implements Formattable, QuotaBucketInterface {
    // largest accepted bucket value (0xfffffff)
    private static long MAX_VALUE = ((2L << 6)*(2L<<20))-1L;
    /**
     * Within range: 250000000 is below 268435455.
     */
    private static long DEFAULT_VALUE = 250000000L;


    public static class QuotaType {
        private final int code;

        private QuotaType(int code) {
            this.code = code;
        }

        public int getNumericCode() {
            return code;
        }
    }

    public static final QuotaType ByteQuota = new QuotaType(1);
    public static final QuotaType SessionQuota = new QuotaType(0);
    public static final QuotaType UntypedQuota = new QuotaType(2);
    /**
     * Ordered so that each type's list index equals its numeric code: 0 Session, 1 Byte, 2
     * Untyped.
     */
    public static final List QUOTA_TYPE_ENUM = Collections.unmodifiableList(Arrays.asList(new QuotaType[] { SessionQuota, ByteQuota,UntypedQuota }));

    private int id;
    private boolean limited;
    
    private static String getDefaultName(QuotaBucketInterface bucket)
    {
      return "Bucket " + bucket.getId();
    }
    
    private String name;
    private QuotaType type = ByteQuota;
    private long value = DEFAULT_VALUE;


    /**
     * Leaves id 0, no name and the default type and value; fromStream fills the fields afterwards.
     */
    protected QuotaBucket() {}

    protected QuotaBucket(int id, boolean limited) {
        this.id = id;
        this.limited = limited;

        // Limited buckets keep the ByteQuota default, while unlimited ones become untyped; the
        // name is then "Bucket " plus the id, e.g. "Bucket 5".
        if (limited == false)
            this.type = UntypedQuota;

        this.setName(getDefaultName(this));
    }

    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
        f.readChildSeparator(in);

        id = BasicObject.parseIntValue(in, f, "id");

        long tmpValue = BasicObject.parseLongValue(in, f, "value");

        limited = BasicObject.parseBooleanValue(in, f, "limited");
        int tmpType = BasicObject.parseIntValue(in, f, "type");
        // The numeric code is used as the list index, so codes 0 to 2 map back to their types; any
        // other code makes List.get throw.
        type = (QuotaType) QUOTA_TYPE_ENUM.get(tmpType);

        if (!type.equals(SessionQuota)) {
            // Converts the written figure back to the stored unit, e.g. a stored value of 8000
            // becomes 1000; session quotas are stored unscaled.
            tmpValue = tmpValue / 8L;
        }

        // Oversized values are clamped before setValue, so only a negative value makes setValue
        // throw here.
        tmpValue = (tmpValue > MAX_VALUE)?MAX_VALUE:tmpValue;
        
        setValue(tmpValue);

        // The formatter must be an XMLFormatter, since it is cast here to read the format level.
        if (((XMLFormatter)f).getPqbFormat() >= 24f)
        {
          // newer formats carry the bucket name
          this.setName(BasicObject.parseStringValue(in, f, "name"));
        }
        else
        {
          // Older formats carry no name, so the default is rebuilt from the id just read.
          this.setName((getDefaultName(this)));
        }
    }
    public int getId() {
        return id;
    }

    public String getName()
    {
      return name;
    }
    public QuotaType getType() {
        return type;
    }

    public long getValue() {
        return value;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setName(String name)
    {
      this.name = name;
    }
    public void setType(QuotaType type) {
        this.type = type;
    }

    public void setValue(long value) {

        // Enforces the 0 to 268435455 range on every set, including values read by fromStream.
        if (value < 0 || value > MAX_VALUE) {
                throw new IllegalArgumentException("Bucket value must be in the range 0:"+MAX_VALUE);
        }

        this.value = value;
    }

    public void toStream(PrintStream out, Formatter f) {
        f.writeChildSeparator(out);
        long writeValue;

        if (!getType().equals(SessionQuota)) {
            // Stored value times 8, e.g. 1000 is written as 8000; at most 268435455 * 8, which
            // fits in a long.
            writeValue = (getValue()*8L);
        } else {
            writeValue = getValue();
        }

        BasicObject.formatValue(out, getId(), "id");
        BasicObject.formatValue(out, writeValue, "value");
        BasicObject.formatValue(out, isLimited(), "limited");
        BasicObject.formatValue(out, getType().getNumericCode(), "type");
        // The name is always written, while fromStream reads it back only at format level 24 or
        // above.
        BasicObject.formatValue(out, getName(), "name");
    }
}
