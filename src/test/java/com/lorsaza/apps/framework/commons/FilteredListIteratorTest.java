package com.lorsaza.apps.framework.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class FilteredListIteratorTest {

    private static final Filter NOT_NULL = new Filter() {
        public boolean accept(Object o) {
            return o != null;
        }

        public Filter chain(Filter f) {
            return this;
        }
    };

    @Test
    public void indexesAreThoseOfTheUnderlyingList() {
        List list = new ArrayList(Arrays.asList(new Object[] { null, "a", null, null, "b" }));
        ListIterator iter = new FilteredListIterator(list, NOT_NULL);
        // Indexes are positions in the underlying list: the first accepted element is at 1, past
        // the null at 0.
        assertEquals(1, iter.nextIndex());
        assertEquals("a", iter.next());
        // The nulls at 2 and 3 are skipped.
        assertEquals(4, iter.nextIndex());
        assertEquals("b", iter.next());
        assertFalse(iter.hasNext());
        // Past the last accepted element, nextIndex is the list size, 5.
        assertEquals(5, iter.nextIndex());
        assertEquals(4, iter.previousIndex());
        assertEquals("b", iter.previous());
        // set replaces the element last returned, here by previous, at index 4.
        iter.set("c");
        assertEquals("c", list.get(4));
        assertEquals("a", iter.previous());
        // remove deletes "a" from the list itself, so "c" moves from index 4 to 3.
        iter.remove();
        assertEquals(Arrays.asList(new Object[] { null, null, null, "c" }), list);
        // Only nulls remain before the cursor, and rejected elements do not count.
        assertFalse(iter.hasPrevious());
    }

    @Test
    public void filteredIteratorSkipsRejectedElements() {
        Iterator iter = new FilteredIterator(Arrays.asList(new Object[] { null, "x", null, "y" }), NOT_NULL);
        List seen = new ArrayList();
        while (iter.hasNext())
            seen.add(iter.next());
        assertEquals(Arrays.asList(new Object[] { "x", "y" }), seen);
    }
}
