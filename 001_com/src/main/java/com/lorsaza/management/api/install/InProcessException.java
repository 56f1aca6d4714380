package com.lorsaza.management.api.install;

/**
 * Exception to be raised when issuing an upgrade when another upgrade is in process (either of the
 * same type or of different type)
 *
 */
public class InProcessException extends InstallException {
  private static final long serialVersionUID = -5640070867466189795L;

  /**
   * Raised when another upgrade, of any type, is already running.
   */
  public InProcessException(String message) {
	    super(message);
	}
}
