/*
 * OutputStream that writes one file over FTP, optionally appending. The constructor parses the ftp
 * URL with port 21 as the default, logs in, selects active mode and binary type, changes directory
 * when the URL names one, and opens the remote file for writing. If any of those steps fails, the
 * session is quit before the exception propagates. Each write delegates to the data stream; close
 * shuts it, then the transfer, then the session, and only logs FTP errors from the last two.
 */
package com.lorsaza.management.tools.ftpclient.net.ftp;

import com.lorsaza.management.common.UrlUtilities;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class FTPOutputStream extends OutputStream {

	private FTPClient ftpClient;
	private OutputStream stream;
	private static Logger logcat = Logger.getLogger(FTPOutputStream.class);

	// ======================================================================
	// Constructors
	// ======================================================================

	public FTPOutputStream(String url, boolean append) throws IllegalArgumentException, FTPException, IOException {
		UrlUtilities.FtpParseResults results	= UrlUtilities.parseFtp(url, null, null, 21);
		logcat.debug(
			"Connecting to " + results.host + " (user name '" + results.user + "' password '"
				+ "****" + "') to "
		);

		ftpClient	= new FTPClient(results.host, results.port);
		// Set to true only once the stream is open; the finally block uses it to quit the session
		// when an earlier step threw.
		boolean opened	= false;
		try {
		ftpClient.login(results.user, results.password);
		ftpClient.setConnectMode(FTPConnectMode.ACTIVE);
		ftpClient.setType(FTPTransferType.BINARY);
		if (results.directory.length() != 0) {
			ftpClient.chdir(results.directory);	
		}
		// The append flag is passed unchanged to getOutputStream.
		stream	= ftpClient.getOutputStream(results.file, append);
		opened	= true;
		} finally {
			if (!opened) {
				try {
					// An error while quitting is only logged, so the original exception from the
					// failed step is the one that propagates.
					ftpClient.quit();
				} catch(Exception e) {
					logcat.error(e, e);
				}
			}
		}
	}


	// ======================================================================
	// Methods
	// ======================================================================

	@Override
	public void write(int b) throws IOException
	{
		stream.write(b);
	}

	@Override
	public void close() throws IOException 
	{
		// An IOException here propagates at once and skips the two cleanup steps below.
		stream.close();
		try {
			ftpClient.closeOutputStream();	
		} catch(FTPException e) {
			logcat.error(e, e);
		}
		try {
			ftpClient.quit();				
		} catch(FTPException e) {
			logcat.error(e, e);
		}
	}

}
