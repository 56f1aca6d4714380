package com.lorsaza.management.framework.client;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 *
 * Notification of a change in the connection state of the SessionObject,
 * such as the connection to the agent being halted or recovered.
 *
 * @see javax.management.Notification
 * @see SessionObject
 */

public class ConnectionStateChangeNotification
  extends Notification {

    private static final long serialVersionUID = 9036445145294282498L;

    /** State Ready. */
    public static final int STATE_READY = 0;

    /** State Halted. */
    public static final int STATE_HALTED = 1;

    /** State Connecting. */
    public static final int STATE_CONNECTING = 2;

    /** State Recover Connection. */
    public static final int STATE_RECOVER_CONNECTION = 3;

    /** State Connection Dead. */
    public static final int STATE_CONNECTION_DEAD = 4;
    
    /**
     * Indexed by the STATE_ constants, so their values must stay 0 to 4 and this order must match.
     */
    public static final String[] TYPES = {
        "sessionobject.state.ready",
        "sessionobject.state.halted",
        "sessionobject.state.connecting",
        "sessionobject.state.recovering",
        "sessionobject.state.contextNotValid"};

	public boolean agentRestarted = false;

    /**
     * Default Constructor.
     *
     *@param stateType The SessionObject state
     *@param so The related SessionObject
     *@param message A message describing the event.
     *@param restartOccurred Is true if a restart of the agent occurred.
     */
    public ConnectionStateChangeNotification(int stateType,
                                             SessionObject so,
                                             String message,
											 boolean restartOccurred) {
        // stateType outside 0 to 4 throws ArrayIndexOutOfBoundsException. The shared sequence
        // counter is incremented without synchronization.
        super(TYPES[stateType],
              so,
              sequenceNumber++,
              System.currentTimeMillis(),
              message);
        this.agentRestarted = restartOccurred;
    }

    /**
     * Get the notification info.
     * @return the notification info (event types, etc..)
     */
    public static MBeanNotificationInfo getNotificationInfo() {
        return new MBeanNotificationInfo(
                TYPES,
                "com.lorsaza.management.client.ConnectionStateChangeNotification",
                "A notification for CategorizerMBean events");
    }
    
    /**
     * Checks whether an Agent restart occured when connection was down.
     * You should check this attribute after reconnecting, so you know if
     * you should re-register EventListeners on the AgentClient, and perform
     * any other initializations which are necessary when an Agent restart occurs.
     * @return true if a restart of the agent occurred.
     */
    public boolean wasAgentRestarted() {
    	return agentRestarted;
    }
    
    /**
     * Static, so numbering runs across all sessions in the JVM, starting at 0.
     */
    static private long sequenceNumber = 0;

}
