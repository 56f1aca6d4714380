package com.lorsaza.apps.engage.policy.urlpattern;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Key-value entry for use in the <code>PrefixSuffixLUT</code>
 * @see PrefixSuffixLUT
 */

public class PrefixSuffixEntry implements Formattable, Serializable {
    /**
     * The key's string form drives hashCode, so the key must not change while the entry is in a
     * hash set.
     */
    private UrlPattern key;

    private int value;

    public PrefixSuffixEntry(final UrlPattern key, final int value) {
        this.value = value;
        this.key = key;
    }

    /**
     * Used by stream import: a wildcard key and value -1 are placeholders until fromStream fills
     * them.
     */
    protected PrefixSuffixEntry() {
        this.key = new UrlPattern();
        this.value = -1;
    }

    /**
     * Populates the instance with data. Format: key=<i>pattern</i>; value=
     * <i>integer</i>
     */
    public void fromStream(final BufferedReader in, final Formatter f)
            throws ImportExportException {
        f.readChildSeparator(in);
        // Parses into the existing key object, so this entry's key pattern is changed in place.
        f.parse(in, key, "key");
        value = BasicObject.parseIntValue(in, f, "value");
    }

    public int getIntValue() {
        return value;
    }

    public UrlPattern getKey() {
        return key;
    }

    public String getStringValue() {
        return "" + value;
    }

    public String getValue() {
        return "" + value;
    }

    /**
     * Returns a hash of the string representation of the pattern
     * @return the hashcode of the PrefixSuffixEntry
     */
    public int hashCode() {
        // hashCode follows the key string and equals is not overridden, so two entries with equal
        // keys still differ in a HashSet; duplicates are blocked by PrefixSuffixLUT.add.
        return key.toString().hashCode();
    }

    /**
     * Dumps the instance in a streaming compatible format. Format: key=<i>pattern</i>; value=
     * <i>integer</i>
     */
    public void toStream(final PrintStream out, final Formatter f) {
        f.writeChildSeparator(out);
        f.format(out, key, "key");
        BasicObject.formatValue(out, value, "value");
    }

    public String toString() {
        return "key=" + key.toString() + ";value=" + value;
    }
}
