package com.lorsaza.management.framework.client;

import com.lorsaza.management.common.ExceptionWrapper;

/**
 * This class represents the occurence of a network connection loss.
 */
public class ConnectionDownException extends java.lang.RuntimeException implements ExceptionWrapper {
    /**
     * Null when built with the message-only constructor.
     */
    private Throwable target;

    private static final long serialVersionUID = -3136955542951073316L;

    /**
     * Constructs a new ConnectionDownException with the specified detail message.
     *
     *@param detailMessage the detailed message.
     */
    public ConnectionDownException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructor wrapping the throwable.
     *
     *@param detailMessage the detailed message.
     *@param wrapped the wrapped throwable.
     */
    public ConnectionDownException(String detailMessage, Throwable wrapped) {
        super(detailMessage);
        this.target = wrapped;
    }

	/**
	 * return the wrapped throwable.
	 *
	 *@return the wrapped throwable.
	 */
    public Throwable getWrappedThrowable() {
        // May return null if no throwable was wrapped.
        return target;
    }
}
