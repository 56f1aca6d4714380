package com.lorsaza.management.tools.ftpclient.net.ftp;

/**
 * The FTP transfer types: ASCII (line ends converted) and BINARY (bytes unchanged).
 */
public class FTPTransferType {

	/**
	 * Compared by identity; the private constructor keeps ASCII and BINARY the only instances.
	 */
	public static final FTPTransferType ASCII = new FTPTransferType("ASCII");

	public static final FTPTransferType BINARY = new FTPTransferType("BINARY");

	private final String name;

	private FTPTransferType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
