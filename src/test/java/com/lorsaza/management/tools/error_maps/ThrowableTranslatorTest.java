package com.lorsaza.management.tools.error_maps;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ListResourceBundle;

import org.junit.Test;

import com.lorsaza.management.common.WrapperException;

public class ThrowableTranslatorTest {

    static class Messages extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] {
                { "java.io.IOException+disk full", "The disk is full." },
                { "Connection refused", "The device does not answer." } };
        }
    }

    /** An exception is translated by its root's class and message; unknown ones keep the default. */
    @Test
    public void translatesTheRootOfAWrappedException() {
        ThrowableTranslator t = new ThrowableTranslator(new Messages());
        assertEquals("The disk is full.",
                t.translateException(new WrapperException(new IOException("disk full")), "failed"));
        assertEquals("failed", t.translateException(new IOException("disk broken"), "failed"));
        assertEquals("failed", t.translateException(null, "failed"));
        assertEquals("The device does not answer.", t.translateText("Connection refused"));
        assertEquals("Timeout", t.translateText("Timeout"));
    }
}
