package com.lorsaza.management.api.install;

/**
 * Exception thrown when a new upgrade operation is requested with no package extracted
 *
 */
public class PackageNotExtractedException extends InstallException {
 private static final long serialVersionUID = -719360361531705264L;

  /**
   * Raised when an operation is requested before the package is extracted.
   */
  public PackageNotExtractedException(String message) {
	    super(message);
	}
}
