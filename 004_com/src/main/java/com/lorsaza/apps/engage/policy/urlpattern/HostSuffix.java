package com.lorsaza.apps.engage.policy.urlpattern;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * <p>
 * Class to encapsulate host suffix matching
 * </p>
 * <p>
 * <code>HostSuffix</code> is a string optionally prepended by a '*'. If it has
 * a '*', it will match host names that end with the rest of the string.
 * Otherwise it will only match the exact host name.
 * </p>
 * <p>
 * Trade offs: an exact match will always score better than a wildcard match. in
 * both cases - a longer match scores better than a shorter one.
 * </p>
 * @see UrlPattern
 */
public class HostSuffix implements Formattable, Serializable {
    /**
     * wildcard used to match other suffixes
     */
    static final String WILDCARD = "*";

    /**
     * Set only by parseMatchSuffix, so it always agrees with the current suffix string.
     */
    private boolean hasWildcard;

    /**
     * The suffix with any leading wildcard removed; this is the string compared against hosts.
     */
    private String matchSuffix;

    private String suffix;

    public HostSuffix(final String suffix) {
        if (suffix == null || suffix.length() == 0) {
            throw new IllegalArgumentException(
                    "HostSuffix cannot be null or empty.");
        }
        // The raw string is kept for equality, printing and streaming, while matching uses
        // matchSuffix.
        this.suffix = suffix;
        parseMatchSuffix();
    }

    /**
     * Compare host with <code>HostSuffix</code> suffix pattern
     * @param host the end of host name to match
     * @return 0 if no match, length of relevant match part if matched
     * (plus one for an exact match).
     */
    public int compare(final String host) {
        if (hasWildcard) {
            return host.endsWith(matchSuffix) ? matchSuffix.length() : 0;
        }
        // The extra point ranks an exact match above a wildcard of the same length, e.g.
        // "example.com" gives 12 while "*example.com" gives 11.
        return host.equals(matchSuffix) ? (matchSuffix.length() + 1) : 0;
    }

    /**
     * This overloads rather than overrides Object.equals, so hash-based collections do not use it;
     * the comparison ignores case, but compare does not.
     */
    public boolean equals(final HostSuffix s) {
        return suffix.equalsIgnoreCase(s.suffix);
    }

    /**
     * populates the object with data from a stream. format: host_suffix=string
     */
    public void fromStream(final BufferedReader in, final Formatter f)
            throws ImportExportException {
        f.readChildSeparator(in);
        this.suffix = BasicObject.parseStringValue(in, f, "host_suffix");
        // Must be re-run after reading so that hasWildcard and matchSuffix follow the new suffix;
        // a misplaced wildcard in the input throws IllegalArgumentException.
        parseMatchSuffix();
    }

    /**
     * @return the suffix string without its leading wildcard
     */
    public String getMinimalMatch() {
        return matchSuffix;
    }

    /**
     * Dumps the object out in a stream format: host_suffix=string
     */
    public void toStream(final PrintStream out, final Formatter f) {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, suffix, "host_suffix");
    }

    public String toString() {
        return suffix;
    }

    private void parseMatchSuffix() {
        // Both fields are reset first because this also runs on an already built instance from
        // fromStream.
        hasWildcard = false;
        matchSuffix = suffix;
        if (matchSuffix.startsWith(WILDCARD)) {
            hasWildcard = true;
            // For a lone "*", matchSuffix becomes empty and matches every host, scoring 0, which
            // callers treat as no match.
            matchSuffix = matchSuffix.substring(1);
        }
        // Only one leading wildcard is removed, so "**x" or "a*b" is rejected here.
        if (matchSuffix.indexOf(WILDCARD) != -1) {
            throw new IllegalArgumentException(
                    "Invalid HostSuffix String a wild card is allowed "
                            + "only as the first character");
        }
    }
}
