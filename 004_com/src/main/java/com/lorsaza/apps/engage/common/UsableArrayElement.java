/*
 * Adds a used flag to an array element and reads or writes it as a boolean value through
 * BasicObject, under the tag "is_used" unless a tag is given.
 */
package com.lorsaza.apps.engage.common;

import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;

public abstract class UsableArrayElement extends ArrayElement implements Formattable {

  private boolean isUsed;

  public boolean isUsed() {
    return isUsed;
  }
  
  public void setUsed(boolean b) {
    this.isUsed = b;
  }

  public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
    fromStream(in, f, "is_used");
  }

  public void fromStream(BufferedReader in, Formatter f, String tag) throws ImportExportException {
    isUsed = BasicObject.parseBooleanValue(in, f, tag);
  }

  /**
   * The formatter argument is unused; the value goes through BasicObject under the fixed tag.
   */
  public void toStream(PrintStream out, Formatter f) {
    BasicObject.formatValue(out, isUsed(), "is_used");
  }

  public void toStream(PrintStream out, String tag) {
    BasicObject.formatValue(out, isUsed(), tag);
  }
}
