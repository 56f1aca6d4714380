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
 * Class to encapsulate path prefix matching. This is used as part of the URL
 * prefix/suffix matching algorithm.
 * </p>
 * <p>
 * <code>PathPrefix</code> is a string optionally appended by a '*'. If it has
 * a '*', it will match path names that start with the rest of the string.
 * Otherwise it will only match the exact path.
 * </p>
 * <p>
 * Trade offs: an exact match will always score better than a wildcard match. in
 * both cases - a longer match scores better than a shorter one.
 * </p>
 * @see UrlPattern
 */
public class PathPrefix implements Formattable, Serializable {

    /**
     * wildcard used to match other paths (e.g /util/* will match /util/foo)
     */
    public static final String WILDCARD = "*";

    /**
     * Set only by parseMatchPrefix, so it always agrees with the current prefix string.
     */
    private boolean hasWildcard;

    /**
     * The prefix with any trailing wildcard removed; paths are compared against this string.
     */
    private String matchPrefix;

    private String prefix;

    /**
     * Constructs the object from its string representation. If there is no /
     * leading the prefix a / will be inserted automatically.
     * @param prefix the path prefix string
     */
    public PathPrefix(final String prefix) {
        if (prefix == null || prefix.length() == 0) {
            throw new IllegalArgumentException(
                    "PathPrefix cannot be null or empty.");
        }
        this.prefix = prefix;
        if (prefix.charAt(0) != '/') {
            this.prefix = '/' + prefix;
        }
        parseMatchPrefix();
    }

    /**
     * Compare path with <code>PathPrefix</code> prefix pattern
     * @param path the beginning of path to match
     * @return 0 if no match, length of relevant match part if matched
     * (plus one for an exact match).
     */
    public int compare(final String path) {
        if (hasWildcard) {
            return path.startsWith(matchPrefix) ? matchPrefix.length() : 0;
        }
        // The extra point ranks "/util" exact (6) above a "/util*" wildcard (5) of the same
        // length.
        return path.equals(matchPrefix) ? (matchPrefix.length() + 1) : 0;
    }

    /**
     * Compares two path prefixes ignoring case
     * @param p the object to compare to
     * @return <code>true</code> if objects are identical except case
     */
    public boolean equals(final PathPrefix p) {
        // This overloads rather than overrides Object.equals; it compares the slash-normalised
        // string, ignoring case.
        return prefix.equalsIgnoreCase(p.prefix);
    }

    /**
     * populates the object with data from a stream. format: path_suffix=string
     */
    public void fromStream(final BufferedReader in, final Formatter f)
            throws ImportExportException {
        f.readChildSeparator(in);
        // A value read from the stream does not get the leading slash that the constructor adds.
        this.prefix = BasicObject.parseStringValue(in, f, "path_suffix");
        parseMatchPrefix();
    }

    /**
     * @return the prefix string without its trailing wildcard
     */
    public String getMinimalMatch() {
        return matchPrefix;
    }

    /**
     * Dumps the object out in a stream format: path_suffix=string
     */
    public void toStream(final PrintStream out, final Formatter f) {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, prefix, "path_suffix");
    }

    public String toString() {
        return prefix;
    }

    private void parseMatchPrefix() {
        // Both fields are reset first because this also runs again after fromStream.
        hasWildcard = false;
        matchPrefix = prefix;
        if (matchPrefix.endsWith(WILDCARD)) {
            hasWildcard = true;
            matchPrefix = matchPrefix
                    .substring(0, matchPrefix.length() - 1);
        }
        if (matchPrefix.indexOf(WILDCARD) != -1) {
            throw new IllegalArgumentException(
                    "Illegal PathPrefix String a wild card is allowed "
                            + "only as the last character");
        }
    }
}
