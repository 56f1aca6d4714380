/*
 * Declares a sink for CSV output that takes raw text, field arrays, rows and comments.
 */
package com.lorsaza.management.smm.ssu;

import java.io.IOException;

public interface CSVPrint {

    void println(String line);

    void println();

    void println(String [] line);

    void println(String [][] lines);

    void printlnComment(String comment);

    void print(String text);

    void close() throws IOException;

}
