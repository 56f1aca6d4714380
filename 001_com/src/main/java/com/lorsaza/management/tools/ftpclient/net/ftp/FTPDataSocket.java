package com.lorsaza.management.tools.ftpclient.net.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data connection of one transfer, opened in the session's connect mode; closing it waits
 * for the server to confirm the transfer.
 */
public class FTPDataSocket {

	private final FTPControlSocket control;

	private InputStream in;

	private OutputStream out;

	private FTPDataSocket(FTPControlSocket control) {
		this.control = control;
	}

	/**
	 * Opens the data connection that reads the remote file.
	 */
	static FTPDataSocket openForRead(FTPControlSocket control, String remoteFile) throws IOException, FTPException {
		FTPDataSocket data = new FTPDataSocket(control);
		// retrieveFileStream gives null when the server refuses the file; check then throws its
		// reply.
		data.in = control.getFTP().retrieveFileStream(remoteFile);
		control.check(data.in != null);
		return data;
	}

	/**
	 * Opens the data connection that writes, or appends to, the remote file.
	 */
	static FTPDataSocket openForWrite(FTPControlSocket control, String remoteFile, boolean append) throws IOException,
			FTPException {
		FTPDataSocket data = new FTPDataSocket(control);
		// Append sends APPE, otherwise STOR replaces the remote file.
		data.out = append ? control.getFTP().appendFileStream(remoteFile) : control.getFTP().storeFileStream(remoteFile);
		control.check(data.out != null);
		return data;
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/**
	 * Closes the connection and reads the server's transfer reply.
	 */
	public void close() throws IOException, FTPException {
		if (in != null)
			in.close();
		if (out != null)
			out.close();
		// The stream must be closed before completePendingCommand, which waits for the server's
		// final transfer reply.
		control.check(control.getFTP().completePendingCommand());
	}
}
