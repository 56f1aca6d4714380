package com.lorsaza.apps.framework.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Makes a name, made of a prefix and a sequence number, that no given NamedObject has. The rule
 * is the classification model's (classification.provider.UniqueNameGenerator); this class hands
 * on to it and also takes a collection of named objects.
 */
public class UniqueNameGenerator
{
    /**
     * @return the prefix followed by a space and the first free positive sequence number
     */
    public static String nextName(String prefix, Iterator namedObjects)
    {
        // Delegates so both generators give the same name for the same named objects.
        return com.cisco.scasbb.backend.classification.provider.UniqueNameGenerator.nextName(prefix, namedObjects);
    }

    public static String nextName(String prefix, Collection namedObjects)
    {
        // Same rule, applied over the collection's iterator.
        return nextName(prefix, namedObjects.iterator());
    }
}
