package com.lorsaza.management.framework.agent;

import javax.management.Notification;

/**
 * Notification about the agent (in its entirety). The class contains String
 * constants definitions for the agent notification types.
 */
public class AgentNotification extends Notification {

   /**
    * Fixed so serialized notifications stay compatible across builds of this class.
    */
   private static final long serialVersionUID = 8752539929170373220L;

	/**
	 * The type string that identifies an AgentNotification indicating that the
	 * agent has started.
	 */
	public static final String STARTUP = "agent.Startup";

	/**
	 * The type string that identifies an AgentNotification indicating that the
	 * agent has ended.
	 */
	public static final String SHUTDOWN = "agent.Shutdown";

	/**
	 * All Agent notification types.
	 */
	final static String[] notificationTypes = { STARTUP, SHUTDOWN, };

	/**
	 * Creates a notification object.
	 *
	 * @param type
	 *            the type of the notification generated.
	 * @param source
	 *            the object from where the notification originated.
	 * @param sequenceNumber
	 *            the sequence number of the notification.
	 * @param message
	 *            the message associated with this notification.
	 */
	AgentNotification(final String type, final Object source, final long sequenceNumber, final String message) {
		// Package private: only code in this package creates agent notifications.
		super(type, source, sequenceNumber, message);
	}

	@Override
	public String toString() {
		// The message alone is shown, not the type, source or sequence number.
		return getMessage();
	}
}
