package com.lorsaza.management.framework.client;

import org.apache.log4j.Logger;

/**
 * Utility methods for session objects
 *  
 */
public class SessionObjectUtilities {

	private static Logger logcat = Logger.getLogger(SessionObjectUtilities.class);
			
	private SessionObject so;
	
	
	public SessionObjectUtilities(SessionObject so) {
		this.so = so;
	}
	
	/**
	 * @param seconds The maximal number of seconds to wait
	 * @return  true when the session object is finally ready, or false in case it is isn't and it has timed out 
	 */
	public boolean waitUntilReady(int seconds) {
		long beginTime = System.currentTimeMillis();
		// The deadline is in milliseconds, e.g. 5 seconds gives beginTime plus 5000. With zero or
		// negative seconds there is no wait and only the current state is reported.
		long endTime = beginTime+(seconds * 1000);
				 
		while (so.getState() != SessionObject.STATE_READY && System.currentTimeMillis() < endTime) 
		{
			try { 
				// Polls once a second, so readiness can be noticed up to a second late, and the
				// wait can overrun the deadline by up to a second.
				Thread.sleep(1000); 
			} catch (Exception e) {
				logcat.error("Failed in sleep",e);
				return false;
			}
		}
		return so.getState() == SessionObject.STATE_READY;
	}
}
