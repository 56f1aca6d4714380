package com.lorsaza.management.tools.ftpclient.net.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The control connection of an FTP session: sends the commands and turns a refusing reply into
 * an FTPException. The protocol itself is handed to commons-net.
 */
public class FTPControlSocket {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	/**
	 * Connects to the server and reads its greeting.
	 */
	public FTPControlSocket(String host, int port) throws IOException, FTPException {
		ftp.connect(host, port);
		// A refused greeting, such as 421, disconnects before throwing so the socket does not stay
		// open.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = ftp.getReplyString();
			int code = ftp.getReplyCode();
			ftp.disconnect();
			throw new FTPException(reply == null ? "FTP server refused connection" : reply.trim(), code);
		}
	}

	org.apache.commons.net.ftp.FTPClient getFTP() {
		return ftp;
	}

	/**
	 * Throws the server's last reply as an FTPException unless ok.
	 */
	void check(boolean ok) throws FTPException {
		// The reply text is trimmed of its line end; with no reply the generic text is used.
		if (!ok)
			throw new FTPException(ftp.getReplyString() == null ? "FTP command failed"
					: ftp.getReplyString().trim(), ftp.getReplyCode());
	}

	/**
	 * Sends a command, expecting a positive (2xx or 3xx) reply; returns the reply code.
	 */
	public int sendCommand(String command, String args) throws IOException, FTPException {
		int code = ftp.sendCommand(command, args);
		// 3xx also counts as success, so USER's 331 "password required" passes.
		check(FTPReply.isPositiveCompletion(code) || FTPReply.isPositiveIntermediate(code));
		return code;
	}

	public void setType(FTPTransferType type) throws IOException, FTPException {
		// Any type other than ASCII, null included, selects binary.
		check(ftp.setFileType(type == FTPTransferType.ASCII ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
	}

	public void setConnectMode(FTPConnectMode mode) {
		// Only sets the local mode; commons-net applies it when the next data connection opens.
		if (mode == FTPConnectMode.ACTIVE)
			ftp.enterLocalActiveMode();
		else
			ftp.enterLocalPassiveMode();
	}

	public void logout() throws IOException, FTPException {
		try {
			check(ftp.logout());
		} finally {
			// Disconnects even when the logout is refused or cannot be sent.
			ftp.disconnect();
		}
	}
}
