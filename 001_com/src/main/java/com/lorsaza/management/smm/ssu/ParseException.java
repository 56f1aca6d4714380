package com.lorsaza.management.smm.ssu;

/**
 * This is thrown whenever there is an error parsing the CSV data.
 */
public class ParseException extends UserException {
  private static final long serialVersionUID = -6078962084053619186L;

  // the line number in the CSV file at which the exception occurred.
  private int line;

  /**
   * Simple messages, such as syntax errors, do not have a wrapped
   * exception.
   *
   * @param message the message describing the error.
   * @param line the line in the file at which the error occurred.
   */
  public ParseException(String message, int line) {
    this(message, line, null);
  }

  /**
   * Some messages, such as IO errors, have a wrapped exception.
   *
   * @param message the message describing the error.
   * @param line the line in the file at which the error occurred.
   * @param wrappedThrowable the wrapped exception.
   */
  public ParseException(String message, int line, Throwable wrappedThrowable) {
    // The wrapped throwable may be null, in which case getMessage() adds nothing.
    super(wrappedThrowable, message);
    this.line = line;
  }

  public int getLineNumber() { return line; }

  public String getMessage() {
    String message = super.getMessage();
    // When there is a cause, its message is appended in brackets, e.g. "could not parse mapping
    // 'x' [For input string: ...]".
    if (getWrappedThrowable() != null) {
    message = message + " [" + getWrappedThrowable().getMessage() + "]";
    }
    return message;
  }

  public Object getErrorData() { return getWrappedThrowable(); }
}
