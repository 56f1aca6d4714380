/*
 * Runs logoutWorks for a session on its own thread named after the session, logging any exception
 * at debug instead of propagating it.
 */
package com.lorsaza.management.framework.authorization;

import org.apache.log4j.Logger;

class LogoutThread extends Thread
{
    SessionObjectImpl so;

    LogoutThread(SessionObjectImpl so)
    {
        super("logout-" + so);
        this.so = so;
    }

    public void run()
    {
        try
        {
            so.logoutWorks();
        }
        catch (Exception e)
        {
            logcat.debug("Exception while logging out " + this, e);
        }
    }
	
    private static Logger logcat = Logger.getLogger(SessionObjectImpl.class);
	
}
