package com.lorsaza.apps.common.se;

/**
 * Thrown when a device type does not match what an operation expects.
 */
public class InvalidDeviceTypeException extends Exception {

  public InvalidDeviceTypeException() {
    super();
  }

  /**
   * Constructs an <code>InvalidDeviceTypeException</code> with the specified detail message.
   * A detail message is a String that describes this particular exception.
   * @param s the detail message
   */
  public InvalidDeviceTypeException(String s) {
    super(s);
  }

}
