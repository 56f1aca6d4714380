/*
 * Operation that prints a fixed line of text to a given stream; its result stays RESULT_SUCCESS.
 */
package com.lorsaza.apps.common.operation;

import java.io.PrintStream;

public class PrintOperation extends Operation
{
  private PrintStream out;
  private String text;

  public PrintOperation(PrintStream out, String text)
  {
    this.out = out;
    this.text = text;
  } // PrintOperation

  public void run()
  {
    out.println(text);
  } // run

}
