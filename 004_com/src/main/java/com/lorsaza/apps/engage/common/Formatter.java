/*
 * Reads and writes Formattable objects as text. format and parse handle named child objects,
 * formatValue and parseValue handle single values, child separators frame each object, and a
 * string property map can be set, read and cleared.
 */
package com.lorsaza.apps.engage.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.PrintStream;

public interface Formatter {

    void format(PrintStream out, Formattable object, String propName);
    void formatValue(PrintStream out, Object object);

    void parse(BufferedReader in, Formattable object, String propName)
          throws ImportExportException;


    String parseValue(BufferedReader in)
          throws ImportExportException;


    void writeChildSeparator(PrintStream out);

    void init();

    /**
     * BWController and BWControllerArray compare this with 13, 26 and 30 to choose which fields to
     * read.
     */
    float getPqbFormat();

    Object setProperty(String name, String val);

    String getProperty(String name);

    void clearProperties();

    void readChildSeparator(BufferedReader in) throws ImportExportException;

    void readElement(BufferedReader in, String name) throws ImportExportException;

    /**
     * Creates an InputStream where read bytes are limited to the end of the current element.
     */
    public InputStream createXMLSubSectionInputStream(final BufferedReader  reader);

}
