package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

/**
 * General exception of the subscriber repository. 
 * Wraps the real exception which occurred.
 *
 */
public class SubscriberRepositoryGeneralException extends WrapperException {
	private static final long serialVersionUID = -3777629846295764339L;

	/**
	 * No cause is wrapped; only the message is kept.
	 */
	public SubscriberRepositoryGeneralException(String msg) {
		super(null, msg);
	}
	
	/**
	 * Constructor
	 * @param msg Extra message
	 * @param t the real exception which occurred
	 */
	public SubscriberRepositoryGeneralException(String msg, Throwable t) {
		// The cause goes first, then the message, as WrapperException expects.
		super(t, msg);
	}
}
