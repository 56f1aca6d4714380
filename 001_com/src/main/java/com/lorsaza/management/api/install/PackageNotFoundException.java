package com.lorsaza.management.api.install;

/**
 * Exception thrown when a requested package is not found
 *
 */
public class PackageNotFoundException extends InstallException {
  private static final long serialVersionUID = -6404480666731488088L;
  /**
   * Raised when a requested package cannot be found.
   */
  public PackageNotFoundException(String message) {
	    super(message);
	}
}
