package com.lorsaza.management.tools.ftpclient.net.ftp;

/**
 * An FTP server refused a command; carries the server's reply code (-1 when there was none).
 */
public class FTPException extends Exception {

	private static final long serialVersionUID = -3786311240713412593L;

	/**
	 * Stays -1 with the one-argument constructor, meaning no server reply.
	 */
	private int replyCode = -1;

	public FTPException(String msg) {
		super(msg);
	}

	public FTPException(String msg, int replyCode) {
		super(msg);
		this.replyCode = replyCode;
	}

	public int getReplyCode() {
		return replyCode;
	}
}
