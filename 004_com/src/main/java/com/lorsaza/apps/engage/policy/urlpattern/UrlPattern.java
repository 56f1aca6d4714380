package com.lorsaza.apps.engage.policy.urlpattern;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;

/**
 * Class representing a URL pattern made of a suffix and a prefix
 * <p>
 * A url pattern is built of two parts, a suffix part (that relates to the
 * hostname part of the url) and a prefix part (that relates to the path part).
 * </p>
 * <p>
 * Representation and manipulation of <code>UrlPatterns</code> is done using a
 * pair of objects representing the <code>HostSuffix</code> part and the
 * <code>PathPrefix</code> part.
 * </p>
 * 
 * @see HostSuffix
 * @see PathPrefix
 */

public class UrlPattern implements Formattable, Serializable {
    /**
     * the maximum length of an <code>UrlPattern</code> in the engage
     * implementations
     */
    public final static int MAX_LENGTH = 128;

    /**
     * Character separating hostname suffix and path prefix strings.
     */
    static final public char PREFIX_SUFFIX_SEPERATOR = ':';

    /**
     * A separator right after this character does not split the pattern; the escape character is
     * kept in the host part.
     */
    static final public char ESCAPE_CHAR = '\\';

    private HostSuffix hostSuffix;

    private PathPrefix pathPrefix;

    /**
     * Constructs a wildcard <code>UrlPattern</code> e.g. <code>*:*</code>
     * 
     * @see PrefixSuffixLUT
     */
    public UrlPattern() {
        hostSuffix = new HostSuffix("*");
        pathPrefix = new PathPrefix("*");
    }

    /**
     * Constructs an <code>UrlPattern</code> from a string representation. String
     * format &lt;<i>hostsuffix</i>&gt;:&lt;<i>path-prefix</i>&gt; e.g.
     * <code>*.site.example:path-to-page/</code>
     * 
     * @see HostSuffix
     * @see PathPrefix
     * 
     * @param pattern
     *                the <code>UrlPattern</code> in string form
     */
    public UrlPattern(final String pattern) {
        String patternTrimmed = pattern.trim();
        char chars[] = patternTrimmed.toCharArray();
        // A lone ":" passes this test, finds no separator at an index of 1 or more, and fails
        // below.
        if ((chars.length == 1) && (chars[0] != PREFIX_SUFFIX_SEPERATOR)) {
            throw new IllegalArgumentException("URL pattern must contain a colon");
        }

        // the first separator not preceded by the escape character splits the pattern
        for (int i = 1; i < chars.length; i++) {
            if (chars[i] == PREFIX_SUFFIX_SEPERATOR) {
                if (chars[i - 1] != ESCAPE_CHAR) {
                    // A separator at the end gives an empty path, which PathPrefix rejects.
                    hostSuffix = new HostSuffix(patternTrimmed.substring(0, i));
                    // Unlike the other constructors, the MAX_LENGTH limit is not checked here.
                    pathPrefix = new PathPrefix(patternTrimmed.substring(i + 1));
                    return;
                }
            }
        }

        throw new IllegalArgumentException("URL pattern must contain a colon");
    }

    /**
     * Constructs an <code>UrlPattern</code> from a hostname and path
     * 
     * @param suffix
     *                the host suffix.
     * @param prefix
     *                the path prefix.
     */
    public UrlPattern(final HostSuffix suffix, final PathPrefix prefix) {
        hostSuffix = suffix;
        pathPrefix = prefix;
        // The length counts the host, the ":" and the slash-normalised path, e.g. "a:b" counts as
        // 4 for "a:/b".
        if (this.toString().length() > MAX_LENGTH) {
            throw new IllegalArgumentException("UrlPattern max length is " + MAX_LENGTH);
        }
    }

    /**
     * Constructs an <code>UrlPattern</code> from a string representation of
     * the host pattern and the path pattern e.g.
     * <code>*.site.example : /path-to-page/</code>
     * 
     * @param host
     *                the host part of the Pattern String
     * @param path
     *                the path part of the Pattern String
     */
    public UrlPattern(final String host, final String path) {
        hostSuffix = new HostSuffix(host);
        pathPrefix = new PathPrefix(path);
        if (this.toString().length() > MAX_LENGTH) {
            throw new IllegalArgumentException("UrlPattern max length is " + MAX_LENGTH);
        }
    }

    public String toString() {
        return this.hostSuffix + ":" + this.pathPrefix;
    }

    /**
     * @return the HostSuffix part of the pattern
     */
    public HostSuffix getSuffix() {
        return this.hostSuffix;
    }

    /**
     * @return the PathPrefix part of the pattern
     */
    public PathPrefix getPrefix() {
        return this.pathPrefix;
    }

    /**
     * Dumps the object out in a streaming compatible format
     * 
     * @see com.lorsaza.apps.engage.common.Formattable#toStream(java.io.PrintStream,
     *           com.lorsaza.apps.engage.common.Formatter)
     */
    public void toStream(final PrintStream out, final Formatter f) {
        f.writeChildSeparator(out);
        f.format(out, this.hostSuffix, "host");
        f.format(out, this.pathPrefix, "path");
    }

    /**
     * Populates the object with data from a stream
     * 
     * @see com.lorsaza.apps.engage.common.Formattable#fromStream(java.io.BufferedReader,
     *           com.lorsaza.apps.engage.common.Formatter)
     */
    public void fromStream(final BufferedReader in, final Formatter f)
            throws ImportExportException {
        f.readChildSeparator(in);
        // Parses into the existing part objects in place, so a pattern shared with others is
        // changed for all of them.
        f.parse(in, this.hostSuffix, "host");
        f.parse(in, this.pathPrefix, "path");
    }

    /**
     * Two patterns are equal when both their host suffix and path prefix are equal.
     */
    public boolean equals(final Object obj) {
        if (!(obj instanceof UrlPattern)) {
            return false;
        }
        UrlPattern pattern = (UrlPattern) obj;
        if (!pathPrefix.equals(pattern.getPrefix())) {
            return false;
        }
        if (!hostSuffix.equals(pattern.getSuffix())) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // The parts compare ignoring case and keep Object's hashCode, so the text is hashed here
        // with case folded the way equalsIgnoreCase compares.
        String text = toString();
        int hash = 0;
        for (int i = 0; i < text.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
        }
        return hash;
    }

    /**
     * Builds a pattern from the host suffix and path prefix with their
     * wildcards stripped.
     * 
     * @return the minimal UrlPattern object
     */
    public UrlPattern getMinimalMatch() {
        // Passing the stripped strings through the constructors again validates them; a lone
        // wildcard host strips to an empty string, which throws IllegalArgumentException.
        return new UrlPattern(hostSuffix.getMinimalMatch(), pathPrefix
                .getMinimalMatch());
    }

    public static UrlPattern getUrlPattern(URL url) {
        return getUrlPattern(url, false);
    }

    /**
     * returns the <code>UrlPattern</code> of the given URL, built from its
     * host and path (an empty path becomes "/").
     * 
     * @param url
     *                the URL you want an Object for
     * @param addWildcardToPath
     *                if true will add a '*' to the path of the
     *                <code>UrlPattern</code>
     * @return The matching <code>UrlPattern</code>
     */
    public static UrlPattern getUrlPattern(URL url, boolean addWildcardToPath) {
        String hostStr = url.getHost();
        String pathStr = url.getPath();
        if (pathStr.length() == 0) {
            pathStr = "/";
        }

        // The full host is used without a wildcard, so the pattern matches that exact host only.
        HostSuffix host = new HostSuffix(hostStr);
        PathPrefix path;
        if (addWildcardToPath) {
            path = new PathPrefix(pathStr + PathPrefix.WILDCARD);
        } else {
            path = new PathPrefix(pathStr);
        }
        return new UrlPattern(host, path);
    }
}
