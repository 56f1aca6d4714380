package com.lorsaza.management.umserver.networkmodel;

/**
 * This exception is thrown when a connection for a certain network element
 * is being done but another connection is being already in place.
 *
 * <BR><BR>Only one connection at time is accepted for a certain network element.
 * So, this exception is used to signal the double connect.
 */
public class ElementAlreadyBeingConnectedException extends Exception {
  /**
   * @param mes Exception message
   */
  ElementAlreadyBeingConnectedException(String mes) {
    // Package-private constructor, so only this package raises the exception.
    super(mes);
  }

  private static final long serialVersionUID = -7366480289450818975L;
}
