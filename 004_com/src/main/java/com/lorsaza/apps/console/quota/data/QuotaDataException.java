/*
 * Checked exception for quota data failures; QuotaData's upgrade helpers raise it, and
 * upgradePolicy rewraps it as RuntimeException.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaDataException extends Exception {
  public QuotaDataException() {
  }

  public QuotaDataException(String message, Throwable cause) {
    super(message, cause);
  }

  public QuotaDataException(String message) {
    super(message);
  }

  public QuotaDataException(Throwable cause) {
    super(cause);
  }
}
