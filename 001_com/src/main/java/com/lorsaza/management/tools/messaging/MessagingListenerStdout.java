package com.lorsaza.management.tools.messaging;

/**
 * Prints every messaging event as one line on standard output; the "<" prefix marks lines received
 * from the box and ">" marks lines sent to it.
 */
public class MessagingListenerStdout implements MessagingListener
{
    /**
     * Called when a new connection has been established
     * with the box. After this call is made, it is safe
     * to begin L2-L4 mapping feed if applicable.
     *
     * @param host the IP address to which we connect
     * @param port the TCP port to which we connect
     */
    public void connected(String host, int port)
    {
        System.out.println("connected to "+host+" on "+port);
    }

    /**
     * Called when a connection has been lost
     * with the box. After this call is made, a connect()
     * should follow.
     */
    public void disconnected()
    {
        System.out.println("disconnected");
    }

    /**
     * Called when a line is received from the box.
     *
     * @param message the message string, excluding any CR/LF
     */
    public void messageReceived(String message)
    {
        // The message arrives without CR/LF, so println adds exactly one line break per received
        // line.
        System.out.println("< "+message);
    }

    /**
     * Called when a line is sent to the box.
     *
     * @param message the message string
     */
    public void messageSent(String message)
    {
        System.out.println("> "+message);
    }

    /**
     * Called when an error of some sort has occured.
     * This corresponds to a debug message.
     *
     * @param error the message
     */
    public void errorOccurred(String error)
    {
        System.out.println("Error: "+error);
    }
}
