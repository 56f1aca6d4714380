/*
 * Action run when a keep-alive countdown expires. It raises the shared force flag, then checks the
 * connection and, if needed, starts reconnection on the calling thread.
 */
package com.lorsaza.management.framework.authorization;

import org.apache.log4j.Logger;

class KeepAliveCountDownRunnable implements Runnable
{
    private static Logger logcat = Logger.getLogger(KeepAliveCountDownRunnable.class);

    private static Logger reconnectLogcat = Logger.getLogger("SCR6545");

    BooleanEncapsulator force;
    SessionObjectImpl sessionObject; 


    public KeepAliveCountDownRunnable( BooleanEncapsulator force, SessionObjectImpl sessionObject )
    {
        this.force = force;
        this.sessionObject = sessionObject;
    }


    public void run()
    {
        // The flag is set before the connection check, so the sendKeepAlive call holding the same
        // BooleanEncapsulator can observe that the countdown fired.
        force.encapsulatedBoolean = true;

        //check if we're connected
        if (sessionObject.checkConnected() != 0) {
            // Any nonzero result from checkConnected puts the session into state 3 and reconnects
            // synchronously.
            sessionObject.setState(3);
            reconnectLogcat.debug("attempting to start a reconnect thread - " + this, new RuntimeException("locator helper (SCR6545)"));

            sessionObject.reconnect();
        }

    }

}
