package com.lorsaza.apps.framework.commons;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * List iterator over the elements of a list that the filter accepts; null elements (the unused
 * slots of the arrays it walks) are skipped before the filter sees them. The indexes it reports
 * (nextIndex, previousIndex) are positions in the underlying list.
 */
public class FilteredListIterator implements ListIterator
{
    private final List list;
    private final Filter filter;
    /** position in the list between the previous and the next element */
    private int cursor = 0;
    /** list index of the element last returned by next or previous, -1 if none */
    private int lastReturned = -1;

    /**
     * Iterates over all the non-null elements of the list.
     */
    public FilteredListIterator(List list)
    {
        this(list, null);
    }

    public FilteredListIterator(List list, Filter filter)
    {
        this.list = list;
        this.filter = filter;
    }

    private boolean accept(int index)
    {
        return list.get(index) != null && (filter == null || filter.accept(list.get(index)));
    }

    public int nextIndex()
    {
        int i = cursor;
        // Gives list.size() when no accepted element follows, which is what hasNext and next test.
        while (i < list.size() && !accept(i))
            i++;
        return i;
    }

    public int previousIndex()
    {
        int i = cursor - 1;
        while (i >= 0 && !accept(i))
            i--;
        return i;
    }

    public boolean hasNext()
    {
        return nextIndex() < list.size();
    }

    public boolean hasPrevious()
    {
        return previousIndex() >= 0;
    }

    public Object next()
    {
        int i = nextIndex();
        if (i >= list.size())
            throw new NoSuchElementException();
        // The cursor moves just past the returned element, past any rejected ones before it too.
        cursor = i + 1;
        lastReturned = i;
        return list.get(i);
    }

    public Object previous()
    {
        int i = previousIndex();
        if (i < 0)
            throw new NoSuchElementException();
        // Cursor lands on the element, so a following next returns it again.
        cursor = i;
        lastReturned = i;
        return list.get(i);
    }

    public void remove()
    {
        if (lastReturned < 0)
            throw new IllegalStateException();
        list.remove(lastReturned);
        // After previous, lastReturned equals cursor and the cursor stays. After next it is one
        // below, and the cursor shifts back with the list.
        if (lastReturned < cursor)
            cursor--;
        lastReturned = -1;
    }

    public void set(Object o)
    {
        if (lastReturned < 0)
            throw new IllegalStateException();
        list.set(lastReturned, o);
    }

    public void add(Object o)
    {
        // Inserted before the cursor, so next does not return it. Remove and set fail until next
        // or previous is called again.
        list.add(cursor++, o);
        lastReturned = -1;
    }
}
