package com.lorsaza.management.tools.messaging;

/**
 * Listen to messaging events
 */

public interface MessagingListener
{
    /**
     * Called when a new connection has been established
     * with the box. After this call is made, it is safe
     * to begin L2-L4 mapping feed if applicable.
     *
     * @param host the IP address to which we connect
     * @param port the TCP port to which we connect
     */
    public void connected(String host, int port);

    /**
     * Called when a connection has been lost
     * with the box. After this call is made, a connect()
     * should follow.
     */
    public void disconnected();

    /**
     * Called when a line is received from the box.
     *
     * @param message the message string, excluding any CR/LF
     */
    public void messageReceived(String message);

    /**
     * Called when a line is sent to the box.
     *
     * @param message the message string
     */
    public void messageSent(String message);

    /**
     * Called when an error of some sort has occured.
     * This corresponds to a debug message.
     *
     * @param error the message
     */
    public void errorOccurred(String error);
}
