package com.lorsaza.management.tools.ftpclient.net.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An FTP client session: connects on construction, then logs in, moves between directories and
 * transfers files, reporting the progress of uploads in percent to a listener.
 */
public class FTPClient {

	private static final int DEFAULT_PORT = 21;

	private final FTPControlSocket control;

	private FTPDataSocket openData;

	private FTPTransferProgressListener progressListener;

	private Object progressHandback;

	private long progressInterval;

	public FTPClient(String host) throws IOException, FTPException {
		this(host, DEFAULT_PORT);
	}

	public FTPClient(String host, int port) throws IOException, FTPException {
		control = new FTPControlSocket(host, port);
		// Passive mode by default; setConnectMode changes it for later transfers.
		control.setConnectMode(FTPConnectMode.PASV);
	}

	public void login(String user, String password) throws IOException, FTPException {
		// USER must come before PASS. Its 331 reply passes because sendCommand accepts 3xx.
		user(user);
		password(password);
	}

	public void user(String user) throws IOException, FTPException {
		control.sendCommand("USER", user);
	}

	public void password(String password) throws IOException, FTPException {
		control.sendCommand("PASS", password);
	}

	public void setType(FTPTransferType type) throws IOException, FTPException {
		control.setType(type);
	}

	public void setConnectMode(FTPConnectMode mode) {
		control.setConnectMode(mode);
	}

	public void chdir(String dir) throws IOException, FTPException {
		control.check(control.getFTP().changeWorkingDirectory(dir));
	}

	/**
	 * Uploads will report their progress to the listener every interval bytes (at each byte when
	 * the interval is 0 or less), and once more when done.
	 */
	public void setProgressListener(FTPTransferProgressListener listener, Object handback, long interval) {
		this.progressListener = listener;
		this.progressHandback = handback;
		this.progressInterval = interval;
	}

	/**
	 * Downloads the remote file into the local file.
	 */
	public void get(String localPath, String remoteFile) throws IOException, FTPException {
		InputStream in = getInputStream(remoteFile);
		OutputStream out = new FileOutputStream(localPath);
		try {
			// A size of -1 turns off progress reports for downloads, including the final 100.
			copy(in, out, -1);
		} finally {
			// The local file is closed first, then the data connection is ended and the server's
			// transfer reply read.
			out.close();
			closeOutputStream();
		}
	}

	/**
	 * Uploads the local file into the remote file.
	 */
	public void put(String localPath, String remoteFile) throws IOException, FTPException {
		File local = new File(localPath);
		InputStream in = new FileInputStream(local);
		try {
			OutputStream out = getOutputStream(remoteFile, false);
			try {
				// The local file length is the base for percents. An empty file gets no
				// intermediate report but still the final 100.
				copy(in, out, local.length());
			} finally {
				closeOutputStream();
			}
		} finally {
			in.close();
		}
	}

	private void copy(InputStream in, OutputStream out, long size) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		long lastReport = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			// Checked once per read of up to 8192 bytes, so an interval of 0 or less reports after
			// each read. For example, 100000 bytes with interval 30000 report 32, 65 and 98, then
			// 100.
			if (size > 0 && progressListener != null && done - lastReport >= progressInterval) {
				lastReport = done;
				// done * 100 is computed in long, so large files do not overflow before the cast.
				progressListener.ftpTransferProgress((int) (done * 100 / size), progressHandback);
			}
		}
		if (size >= 0 && progressListener != null)
			progressListener.ftpTransferProgress(100, progressHandback);
	}

	/**
	 * Opens the remote file for reading; closeOutputStream() ends the transfer.
	 */
	public InputStream getInputStream(String remoteFile) throws IOException, FTPException {
		// Only one transfer at a time: end the previous one with closeOutputStream before opening
		// another.
		openData = FTPDataSocket.openForRead(control, remoteFile);
		return openData.getInputStream();
	}

	/**
	 * Opens the remote file for writing; closeOutputStream() ends the transfer.
	 */
	public OutputStream getOutputStream(String remoteFile, boolean append) throws IOException, FTPException {
		openData = FTPDataSocket.openForWrite(control, remoteFile, append);
		return openData.getOutputStream();
	}

	/**
	 * Ends the transfer opened by getInputStream or getOutputStream.
	 */
	public void closeOutputStream() throws IOException, FTPException {
		// Does nothing without an open transfer, so a second call is harmless.
		if (openData == null)
			return;
		FTPDataSocket data = openData;
		// Cleared before closing, so a failing close is not retried on the same socket.
		openData = null;
		data.close();
	}

	public void quit() throws IOException, FTPException {
		control.logout();
	}
}
