/*
 * Checked exception whose message comes with the line number where parsing failed.
 */
package com.lorsaza.apps.engage.common;

public class CSVParserException extends Exception{

   private int lineno = 0;

  public CSVParserException(String s, int lineno)
      {
          super(s);
          this.lineno = lineno;
      }

  public int getLineNumber()
     {
        return lineno;
      }
}
