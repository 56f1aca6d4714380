package com.lorsaza.management.tools.ftpclient.net.ftp;

/**
 * Who opens the data connection: the server (ACTIVE, to a port the client listens on) or the
 * client (PASV, to a port the server listens on).
 */
public class FTPConnectMode {

	/**
	 * Compared by identity; the private constructor keeps ACTIVE and PASV the only instances.
	 */
	public static final FTPConnectMode ACTIVE = new FTPConnectMode("ACTIVE");

	public static final FTPConnectMode PASV = new FTPConnectMode("PASV");

	private final String name;

	private FTPConnectMode(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
