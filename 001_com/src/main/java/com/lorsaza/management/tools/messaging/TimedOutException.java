package com.lorsaza.management.tools.messaging;

/**
 * 
 * TimedOutException represents an exception related to a control timeout caused by a lack of response. 
 * 
 * @see MessagingException
 */
public class TimedOutException extends MessagingException {

	/**
	 * Due to the fact this class is marked as Serializable a serial version UID should be used. 
	 * <p>To generate the value please use the 'serialver &lt;classname&gt;' command from the JDK command line.
	 */
	private static final long serialVersionUID = -200950531321950479L;

	/**
	 * Constructs a TimedOutException with no detail message. 
	 * @see Exception#Exception()
	 */
    public TimedOutException() {}

    /**
     * Constructs a TimedOutException with the specified detail message.
	 * @param message the detailed message (which is saved for later retrieval by the getMessage() method).
	 * @see Exception#Exception(String)
     */
    public TimedOutException(String message) {super(message);}
    
	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// Prefixes every message; with no detail message the text ends in "null", because
		// super.getMessage() is null.
		return new String("Connection timed out. "+super.getMessage());
	}


}
