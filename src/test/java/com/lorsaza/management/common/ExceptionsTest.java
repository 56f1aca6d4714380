package com.lorsaza.management.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.management.MBeanException;

import org.junit.Test;

public class ExceptionsTest {

    /** The root is found through every kind of wrapper; a plain exception is its own root. */
    @Test
    public void rootIsFoundThroughWrappers() {
        IOException root = new IOException("disk full");
        // Three kinds of wrapper around the root: MBeanException, InvocationTargetException and
        // WrapperException.
        Exception chain = new MBeanException(new InvocationTargetException(new WrapperException(root)));
        assertSame(root, Exceptions.getRoot(chain));
        assertEquals("disk full", Exceptions.getRootMessage(chain));
        assertTrue(Exceptions.isWrapper(chain));
        assertFalse(Exceptions.isWrapper(root));
        assertSame(root, Exceptions.getRoot(root));
        assertSame(root, Exceptions.getRoot(new WrapperException(root)));
    }

    /** The first throwable of a type in the chain is found, the outer one included. */
    @Test
    public void firstWrappedOfTypeWalksFromTheOuterThrowable() {
        WrapperException inner = new WrapperException(new IOException("x"));
        WrapperException outer = new WrapperException(inner);
        // The outer throwable itself is checked first.
        assertSame(outer, Exceptions.getFirstWrappedOfType(outer, WrapperException.class));
        assertSame(inner.getWrappedThrowable(), Exceptions.getFirstWrappedOfType(outer, IOException.class));
        assertNull(Exceptions.getFirstWrappedOfType(outer, IllegalStateException.class));
    }

    /** The dump shows each wrapped level and each element of a set, as text or HTML. */
    @Test
    public void dumpShowsWrappedLevelsAndSets() {
        WrappedExceptionsSet set = new WrappedExceptionsSet("batch failed",
                new Throwable[] { new IOException("first"), null });
        String dump = Exceptions.getExceptionDumpString(new WrapperException(set, "outer"), false);
        assertTrue(dump, dump.contains("*** Wrapped Exception (wrapping level 1)"));
        assertTrue(dump, dump.contains("element 1 of 2"));
        assertTrue(dump, dump.contains("java.io.IOException: first"));
        String html = Exceptions.getExceptionDumpString(new IOException("a<b"), true);
        // The HTML dump escapes '<' in the message.
        assertTrue(html, html.startsWith("<HTML><PRE><B>java.io.IOException: a&lt;b</B><BR>"));
        // A null throwable dumps as the empty string.
        assertEquals("", Exceptions.getExceptionDumpString(null, false));
    }
}
