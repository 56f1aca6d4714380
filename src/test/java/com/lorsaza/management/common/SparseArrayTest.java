/*
 * Round-trips a SparseArray through XML. The array is written into a DOM, serialized to text,
 * parsed back and rebuilt from its element, and the entries are then checked.
 */
package com.lorsaza.management.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;

public class SparseArrayTest {

    /** An array that finish padded with null entries is written to XML text and read back. */
    @Test
    public void paddedArrayIsWrittenToXmlAndReadBack() throws Exception {
        // The array is made with the argument 3, given "5" through add with 2 as second argument,
        // and then finished. The read-back expects "5" at get(1) and null at get(2).
        SparseArray arr = new SparseArray(new int[] { 3 });
        arr.add("5", 2);
        arr.finish();
        Document doc = XMLUtilities.createDocument("root");
        doc.getDocumentElement().appendChild(arr.writeToXMLDocument(doc));
        StringWriter sw = new StringWriter();
        XMLUtilities.writeXMLDocument(doc, new PrintWriter(sw));
        Document back = XMLUtilities.buildDocument(sw.toString());
        // Without this step, the root's first child could be a whitespace text node instead of the
        // array element, and the cast below would fail.
        XMLUtilities.eliminateWhiteSpaceTextNodes(back);
        SparseArray read = new SparseArray((org.w3c.dom.Element) back.getDocumentElement().getFirstChild());
        assertEquals("5", read.get(1));
        assertNull(read.get(2));
    }
}
