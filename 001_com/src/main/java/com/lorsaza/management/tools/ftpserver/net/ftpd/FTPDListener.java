package com.lorsaza.management.tools.ftpserver.net.ftpd;

import java.util.EventListener;

/**
 *  A listener that listens to activity on a FTPDaemon.
 *
 *
 */
public interface FTPDListener extends EventListener {

	/**
	 * Called on the thread that fires the event; a newly accepted connection arrives with an empty
	 * command.
	 */
	public void stateChanged(FTPDEvent event);
}
