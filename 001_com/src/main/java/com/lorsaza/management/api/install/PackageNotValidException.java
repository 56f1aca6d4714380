package com.lorsaza.management.api.install;

/**
 * Exception thrown when an extracted DPkg is not a valid one
 *
 */
public class PackageNotValidException extends InstallException {
  private static final long serialVersionUID = -2146629050903948439L;

  /**
   * Raised when an extracted DPkg is not a valid package.
   */
  public PackageNotValidException(String message) {
	    super(message);
	}
}
