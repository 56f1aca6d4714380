/*
 * Builds a default name from a prefix: it collects the digit-only suffixes of names that begin
 * with the prefix, sorts them, and returns the prefix, a space and the lowest number those
 * suffixes leave open.
 */
package com.cisco.scasbb.backend.classification.provider;

import com.cisco.scasbb.backend.classification.NamedObjectCollection;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class UniqueNameGenerator
{

    public static String nextName(String prefix, NamedObjectCollection namedObjects)
    {
        // Passes on an iterator over the collection's contents, whose elements must be NamedObject
        // instances.
        return nextName(prefix, namedObjects.getContents().iterator());
    }

    /**
     * Returns the prefix followed by a space and the first free positive sequence number
     * among the numeric suffixes of the given names.
     */
    public static String nextName(String prefix, Iterator namedObjects)
    {
        ArrayList seqNumbers = new ArrayList();
        while (namedObjects.hasNext())
        {
            NamedObject obj = (NamedObject) namedObjects.next();
            String name = obj.getName();
            if (name.startsWith(prefix) && name.length() > prefix.length())
            {
                String nameSuffix = name.substring(prefix.length(), name.length());
                try
                {
                    nameSuffix = nameSuffix.trim();
                    // Only all-digit suffixes count, so "Rule 2a" is ignored; since no space is
                    // required, "Rule2" counts as 2.
                    if ( nameSuffix.matches("\\d+") )
                    {
                        int seqNumber = Integer.parseInt(nameSuffix);
                        seqNumbers.add(new Integer(seqNumber));
                    }
                } catch (NumberFormatException e)
                {
                    // The suffix is too large for an int
                }
            }
        }
        // Sorting lets the scan stop at the first gap: for suffixes 1, 2 and 4, i climbs to 3,
        // then 4 exceeds it, so the result is "Rule 3".
        Collections.sort(seqNumbers);
        Iterator iter = (Iterator) seqNumbers.listIterator();
        int i = 1;
        while (iter.hasNext())
        {
            int j = ((Integer) iter.next()).intValue();
            // A suffix of 0 is skipped, so numbering starts at 1.
            if (j > 0)
                if (j > i)
                {
                    break;
                } else
                {
                    i += 1;
                }
        }
        return prefix + " " + i;
    }

}
