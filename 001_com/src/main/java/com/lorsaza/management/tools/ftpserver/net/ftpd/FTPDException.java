package com.lorsaza.management.tools.ftpserver.net.ftpd;

/**
 *  An exception thrown by the FTP daemon.
 *
 *
 */
public class FTPDException extends Exception {

	private static final long serialVersionUID = -4371414273979069710L;

	/**
	 *  Constructor for FTPDException
	 *
	 * @param  msg  the error message
	 */
	public FTPDException(String msg) {
		// Carries only a message; no cause is chained.
		super(msg);
	}

}
