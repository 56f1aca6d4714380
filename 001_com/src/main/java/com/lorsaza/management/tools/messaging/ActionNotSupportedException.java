/*
 * Marks a messaging exception for an unsupported action; both constructors pass straight to
 * MessagingException.
 */
package com.lorsaza.management.tools.messaging;

public class ActionNotSupportedException extends MessagingException {

	private static final long serialVersionUID = 2478719549072308743L;

public ActionNotSupportedException() {
    super();
  }

  public ActionNotSupportedException(String msg) {
    super(msg);
  }

}
