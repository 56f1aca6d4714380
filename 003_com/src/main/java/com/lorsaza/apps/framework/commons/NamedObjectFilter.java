package com.lorsaza.apps.framework.commons;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Accepts NamedObjects whose name is in the accept set.
 */
public class NamedObjectFilter implements Filter
{
    private final Set acceptSet = new HashSet();

    /**
     * Adds names to the accept set. An element may be a name or a NamedObject, whose name is
     * taken.
     */
    public void addToAcceptSet(Collection names)
    {
        for (Iterator iter = names.iterator(); iter.hasNext();)
        {
            Object o = iter.next();
            // NamedObjects are stored by name, since accept compares names.
            acceptSet.add(o instanceof NamedObject ? ((NamedObject) o).getName() : o);
        }
    }

    public boolean accept(Object o)
    {
        // Anything that is not a NamedObject is rejected, and an empty accept set rejects
        // everything.
        return o instanceof NamedObject && acceptSet.contains(((NamedObject) o).getName());
    }

    /**
     * @return a filter accepting what both this filter and f accept
     */
    public Filter chain(Filter f)
    {
        return new AndFilter(this, f);
    }

    private static class AndFilter implements Filter
    {
        private final Filter first;
        private final Filter second;

        AndFilter(Filter first, Filter second)
        {
            this.first = first;
            this.second = second;
        }

        public boolean accept(Object o)
        {
            // The second filter is not asked when the first one rejects.
            return first.accept(o) && second.accept(o);
        }

        public Filter chain(Filter f)
        {
            return new AndFilter(this, f);
        }
    }
}
