package com.lorsaza.apps.engage;

/**
 * The policy or ini file utils validation error message
 * 
 */
public class ValidationMessage {
  public static final int TYPE_ERROR = 0;
  public static final int TYPE_WARNING = 1;
  public static final int TYPE_INFORMATION = 2;

  private String message;
  private int type;

  /**
   * Creates a new validation message.
   * 
   * @param msg
   *          human readable text of the message
   * @param type
   *          message type (error, warning, information)
   * 
   * @see #TYPE_ERROR
   * @see #TYPE_WARNING
   * @see #TYPE_INFORMATION
   */
  public ValidationMessage(String msg, int type) {
    this.message = msg;
    this.type = type;
  }

  public String getMessage() {
    return message;
  }

  public int getType() {
    return type;
  }

  @Override
  /**
   * Validation messages are equal if the have equal text.
   */
  public boolean equals(Object obj) {
    // Equality and the hash use only the message text, so an error and a warning with the same
    // text count as equal. A null message causes a NullPointerException.
    if (obj instanceof ValidationMessage) {
      ValidationMessage other = (ValidationMessage) obj;
      return (message.equals(other.message));
    }

    return false;
  }

  @Override
  public int hashCode() {
    return message.hashCode();
  }

  @Override
  public String toString() {
    return typeToString() + ": " + getMessage();
  }

  private String typeToString() {
    switch (getType())
    {
        case TYPE_ERROR:
            return "ERROR"; 
        case TYPE_WARNING:
            return "WARNING"; 
        case TYPE_INFORMATION:
            return "INFO"; 
    }
    
    // Returned for any type value outside the three constants.
    return "UNKNOWN";
  }
}
