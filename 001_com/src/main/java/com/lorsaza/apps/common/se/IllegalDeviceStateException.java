/*
 * Checked exception for a device in the wrong state; SE_NO_SLI is a shared, prebuilt instance with
 * a fixed message.
 */
package com.lorsaza.apps.common.se;

public class IllegalDeviceStateException extends Exception {
  public static final IllegalDeviceStateException SE_NO_SLI = new IllegalDeviceStateException(
    "no SLI is currently installed"
  );

  protected IllegalDeviceStateException(String msg) {
    super(msg);
  }

}
