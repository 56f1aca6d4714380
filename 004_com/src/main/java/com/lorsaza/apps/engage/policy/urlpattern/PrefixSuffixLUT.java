package com.lorsaza.apps.engage.policy.urlpattern;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.foundations.FullCollectionException;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * An extendible Look Up Table Class.
 * <p>
 * This class implements a Look Up table using the prefix suffix lut algorithm
 * </p>
 * <p>
 * Prefix suffix is a longest suffix matching, with ties broken by the longest
 * prefix match. The prefix and suffix are of a <code>PrefixSuffixEntry</code>
 * object where the suffix is host based and the prefix path based.
 * </p>
 * <p>
 * This implementation isn't Thread safe.
 * </p>
 * @see PrefixSuffixEntry
 */
public class PrefixSuffixLUT implements Formattable, Serializable {
    /**
     * the default maximum size for a look up table
     */
    public static final int DEFAULT_MAX_SIZE = 1000;

    private static Category logcat = Category
            .getInstance(PrefixSuffixLUT.class);

    /**
     * A HashSet of PrefixSuffixEntry; the order of iteration and of streaming output is not
     * defined.
     */
    private Set entries;

    int maxSize;

    public PrefixSuffixLUT() {
        entries = new HashSet();
        maxSize = DEFAULT_MAX_SIZE;
    }

    public PrefixSuffixLUT(final int maxSize) {
        this.entries = new HashSet();
        this.maxSize = maxSize;
    }

    /**
     * Adds an entry to the Look Up Table. An Entry is designated by its key. An
     * entry with the same key will not be added ie. to replace an entry you
     * must use the <code>remove()</code> method or call the
     * <code>empty()</code> method
     * @param entry
     * @exception FullCollectionException
     * @exception DuplicateItemException
     * @see PrefixSuffixLUT#remove(PrefixSuffixEntry)
     * @see PrefixSuffixLUT#empty()
     */
    public void add(final PrefixSuffixEntry entry)
            throws FullCollectionException, DuplicateItemException {
        // Checked before the duplicate test, so a full table reports full even for a duplicate
        // key.
        if (maxSize <= entries.size()) {
            throw new FullCollectionException("LUT maximum size is " + maxSize);
        }

        // This scans every entry, so adding is linear in the table size.
        if (findExactMatch(entry.getKey()) != null) {
            throw new DuplicateItemException(
                    "There is already an entry for key " + entry.getKey()
                            + " in LUT");
        }
        entries.add(entry);
    }

    /**
     * Clears the LUT of all objects
     */
    public void empty() {
        // A new set replaces the old one; a set already returned by entrySet keeps the old
        // entries.
        entries = new HashSet();
    }

    /**
     * Retrieves the set of Entries in the LUT for direct access
     */
    public Set entrySet() {
        // The live set is returned, so adding through it skips the size and duplicate checks.
        return entries;
    }

    /**
     * Finds the best matching entry in the Look Up table. Prefix suffix is a
     * longest suffix matching, with ties broken by the longest prefix match.
     * @param keyHost the key's Host part
     * @param keyPath the key's Path part
     * @return The matching <code>PrefixSuffixEntry</code> or null if no match
     * is found
     */
    public PrefixSuffixEntry findBestMatch(String keyHost, String keyPath) {
        // Order the LUT entries by descending suffix score
        Collection suffixOrdered = sortBySuffixScore(keyHost);

        // Find the objects with the highest score
        int bestMatchSuffixScore = 0;
        int bestMatchPrefixScore = 0;
        PrefixSuffixEntry bestMatch = null;
        // Entries come in descending suffix score, so every match that follows scores the same or
        // lower.
        for (Iterator iter = suffixOrdered.iterator(); iter.hasNext();) {
            PrefixSuffixEntry prefixSuffix = (PrefixSuffixEntry) iter.next();
            int suffixScore = prefixSuffix.getKey().getSuffix().compare(keyHost);
            // Zero means no match, which also covers "*" entries, whose score is always 0 and
            // which therefore never win.
            if (suffixScore == 0) {
                // no match for this record - get next
                continue;
            }
            // Once a path has matched, an entry with a lower suffix score cannot win, since the
            // host match outranks the path match.
            if (bestMatchSuffixScore > suffixScore && bestMatchPrefixScore > 0) {
                // we have enough info to stop the search
                break;
            }

            int prefixScore = prefixSuffix.getKey().getPrefix().compare(
                    keyPath);
            // An entry whose host matches but whose path scores 0 is never chosen; the same holds
            // for ties, where the first one seen wins.
            if (prefixScore > bestMatchPrefixScore) {
                bestMatchSuffixScore = suffixScore;
                bestMatchPrefixScore = prefixScore;
                bestMatch = prefixSuffix;
            }
        }
        return bestMatch;
    }

    /**
     * Finds the best matching entry in the Look Up table. Prefix suffix is a
     * longest suffix matching, with ties broken by the longest prefix match.
     * @param key
     * @return The matching <code>PrefixSuffixEntry</code> or null if no match
     * is found
     */
    public PrefixSuffixEntry findBestMatch(final URL key) {
        // The URL path is taken without a wildcard, so entries match it either by an exact path or
        // by a wildcard prefix.
        UrlPattern keyPattern = UrlPattern.getUrlPattern(key);
        String keyHost = keyPattern.getSuffix().toString();
        String keyPath = keyPattern.getPrefix().toString();
        return findBestMatch(keyHost, keyPath);
    }

    /**
     * Finds the <code>Prefix Suffix entry</code> which has an exact matching
     * key in the cache.
     * @param key the <code>UrlPattern</code> used as a key to the Entry
     * @return the exact match
     */
    public PrefixSuffixEntry findExactMatch(final UrlPattern key) {
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            PrefixSuffixEntry entry = (PrefixSuffixEntry) iter.next();
            // UrlPattern.equals ignores case on both parts.
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Populates the LUT with Entries from a Import file. File Format: size=
     * <i>integer</i>; PrefixSuffixLUT.entry=
     * <i>PrefixSuffixEntry streaming format</i>
     * @see PrefixSuffixEntry#toStream(java.io.PrintStream, Formatter f)
     */
    public void fromStream(final BufferedReader in, final Formatter f)
            throws ImportExportException {
        f.readChildSeparator(in);
        int size = -1;
        size = BasicObject.parseIntValue(in, f, "size");

        // A negative or zero size reads no entries; entries already in the table are kept.
        int i = size;
        try {
            while (i-- > 0) {
                PrefixSuffixEntry entry = new PrefixSuffixEntry();
                f.parse(in, entry, "entry");
                // add runs its normal checks, so a full table or a duplicate stops the import part
                // way and throws RuntimeException.
                add(entry);
            }
        } catch (FullCollectionException e) {
            logcat.error("ERROR: LUT is full", e);
            throw new RuntimeException("ERROR: LUT is full");
        } catch (DuplicateItemException e) {
            logcat.error("ERROR: duplicate item in LUT", e);
            throw new RuntimeException("ERROR: duplicate item in LUT");
        }
    }

    /**
     * Retrieves an iterator for the set of Entries in the LUT
     */
    public Iterator iterator() {
        return entries.iterator();
    }

    /**
     * Retrieves the keys of the Entries in the LUT.
     */
    public ArrayList keys() {
        ArrayList keys = new ArrayList();
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            keys.add(((PrefixSuffixEntry) iter.next()).getKey());
        }
        return keys;
    }

    /**
     * Removes an entry from the Look Up Table.
     * @param entry the entry to be removed
     */
    public void remove(final PrefixSuffixEntry entry) {
        // Removal uses the entry's hash and identity, because equals is not overridden, so the
        // same instance must be passed.
        entries.remove(entry);
    }

    /**
     * returns the amount of entries in the Look Up Table
     * @return the number of entries in the Look Up Table
     */
    public int size() {
        return entries.size();
    }

    /**
     * Dumps the entire contents of the LUT to a stream in PrefixSuffixLUT
     * streaming format. Format: size= <i>integer</i>; PrefixSuffixLUT.entry=
     * <i>PrefixSuffixEntry streaming format</i>
     * @see PrefixSuffixEntry#toStream(java.io.PrintStream, Formatter f)
     */
    public void toStream(final PrintStream out, final Formatter f) {
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, entries.size(), "size");

        for (Iterator writerIter = entries.iterator(); writerIter.hasNext();) {
            PrefixSuffixEntry entry = (PrefixSuffixEntry) writerIter.next();
            f.format(out, entry, "entry");
        }
    }

    public String toString() {
        return entries.toString();
    }

    private Comparator getSuffixCompertaor(final String searchHost) {
        final String host = searchHost;
        return new Comparator() {

            public int compare(Object o1, Object o2) {
                PrefixSuffixEntry e1 = (PrefixSuffixEntry) o1;
                PrefixSuffixEntry e2 = (PrefixSuffixEntry) o2;

                // Sorts descending by score; the subtraction cannot overflow because a score is at
                // most a string length plus one.
                return (e2.getKey().getSuffix().compare(host) - e1.getKey()
                        .getSuffix().compare(host));
            }
        };
    }

    protected List sortBySuffixScore(String host) {
        ArrayList suffixOrdered = new ArrayList();
        // A copy is sorted so that the set is left as it was.
        suffixOrdered.addAll(this.entrySet());
        Collections.sort(suffixOrdered, getSuffixCompertaor(host));
        return suffixOrdered;
    }
}
