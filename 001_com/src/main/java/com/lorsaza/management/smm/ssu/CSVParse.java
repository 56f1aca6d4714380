package com.lorsaza.management.smm.ssu;

import java.io.IOException;

/** 
 * Simple CSV parser. The start of comment lines can be changed using
 * <code>setCommentStart</code>.
 */

public interface CSVParse {

    String nextValue() throws IOException;        

    /**
     * Line number of the last value or line returned.
     */
    int lastLineNumber();

    String [] getLine() throws IOException;

    int getLastLineNumber();

    String [][] getAllValues() throws IOException;

    /**
     * Lines starting with this text are treated as comments.
     */
    void setCommentStart(String commentStart);

    void close() throws IOException;
}
