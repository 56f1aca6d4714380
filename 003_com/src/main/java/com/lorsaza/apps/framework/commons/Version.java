package com.lorsaza.apps.framework.commons;

import java.util.Properties;

/**
 * A component version read from properties: "&lt;prefix&gt;.version.major",
 * "&lt;prefix&gt;.version.minor" and "&lt;prefix&gt;.build" unless other key names are given.
 * An empty key name is not read and leaves its part empty.
 */
public class Version
{
    /**
     * Appended directly to the prefix, so each starts with a dot: prefix "app" reads
     * "app.version.major".
     */
    private static final String[] DEFAULT_KEYS = { ".version.major", ".version.minor", ".build" };

    private final String major;

    private final String minor;

    private final String build;

    public Version(Properties prop, String prefix)
    {
        this(prop, prefix, DEFAULT_KEYS);
    }

    /**
     * @param keyNames the key names, after the prefix, of the major part, the minor part and the
     *            build number
     */
    public Version(Properties prop, String prefix, String[] keyNames)
    {
        // keyNames needs at least three entries, or indexing throws
        // ArrayIndexOutOfBoundsException.
        major = read(prop, prefix, keyNames[0]);
        minor = read(prop, prefix, keyNames[1]);
        build = read(prop, prefix, keyNames[2]);
    }

    private static String read(Properties prop, String prefix, String keyName)
    {
        // Empty instead of null, so equals and hashCode never meet null parts.
        if (keyName == null || keyName.length() == 0)
            return "";
        String value = prop.getProperty(prefix + keyName);
        // A missing key also gives "", e.g. a version number of "3." when no minor is set.
        return value == null ? "" : value.trim();
    }

    /**
     * @return "major.minor"
     */
    public String getVersionNumber()
    {
        return major + "." + minor;
    }

    public String getBuildNumber()
    {
        return build;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof Version))
            return false;
        Version other = (Version) obj;
        return major.equals(other.major) && minor.equals(other.minor) && build.equals(other.build);
    }

    public int hashCode()
    {
        // Built from the same three parts that equals compares.
        return (major + "." + minor + "." + build).hashCode();
    }

    public String toString()
    {
        return getVersionNumber() + " build " + getBuildNumber();
    }
}
