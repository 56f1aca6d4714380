package com.lorsaza.apps.framework.commons;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of an underlying iterator that the filter accepts.
 */
public class FilteredIterator implements Iterator
{
    private final Iterator iter;
    private final Filter filter;
    private Object nextElement;
    /**
     * A flag of its own is needed because an accepted element may itself be null.
     */
    private boolean hasNextElement;

    public FilteredIterator(Collection collection, Filter filter)
    {
        this(collection.iterator(), filter);
    }

    public FilteredIterator(Iterator iter, Filter filter)
    {
        this.iter = iter;
        this.filter = filter;
    }

    public boolean hasNext()
    {
        // Reads ahead until an accepted element is found. Once one is held, further calls do not
        // advance the underlying iterator.
        while (!hasNextElement && iter.hasNext())
        {
            Object o = iter.next();
            if (filter.accept(o))
            {
                nextElement = o;
                hasNextElement = true;
            }
        }
        return hasNextElement;
    }

    public Object next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        Object o = nextElement;
        nextElement = null;
        // Clearing the flag makes the next hasNext read ahead again.
        hasNextElement = false;
        return o;
    }

    /**
     * The underlying iterator may already stand past the returned element, so removal is not
     * supported.
     */
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
