/*
 * Contract for objects that write themselves to a stream and read themselves back through a
 * Formatter.
 */
package com.lorsaza.apps.engage.common;

import java.io.BufferedReader;
import java.io.PrintStream;

public interface Formattable {

    public void toStream(PrintStream out, Formatter f);

    public void fromStream(BufferedReader in, Formatter f)
         throws ImportExportException;
    
}
