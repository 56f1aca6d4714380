/*
 * InputStream that reads one file over FTP. The constructor parses the ftp URL with port 21 as the
 * default, logs in, selects active mode and binary type, changes directory when the URL names one,
 * and opens the file's data stream. Each read delegates to that stream; close shuts the stream,
 * then the transfer, then the session, and only logs FTP errors from the last two.
 */
package com.lorsaza.management.tools.ftpclient.net.ftp;

import com.lorsaza.management.common.UrlUtilities;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class FTPInputStream extends InputStream {

	private FTPClient ftpClient;
	private InputStream stream;
	private static Logger logcat = Logger.getLogger(FTPInputStream.class);

	// ======================================================================
	// Constructors
	// ======================================================================

	public FTPInputStream(String url) throws IllegalArgumentException, FTPException, IOException {
		UrlUtilities.FtpParseResults results	= UrlUtilities.parseFtp(url, null, null, 21);
		logcat.debug(
			"Connecting to " + results.host + " (user name '" + results.user + "' password '"
				+ "****" + "') to "
		);

		ftpClient	= new FTPClient(results.host, results.port);
		ftpClient.login(results.user, results.password);
		ftpClient.setConnectMode(FTPConnectMode.ACTIVE);
		ftpClient.setType(FTPTransferType.BINARY);
		// An empty directory means the file is opened relative to the login directory, so no chdir
		// is sent.
		if (results.directory.length() != 0) {
			ftpClient.chdir(results.directory);	
		}
		// Opened only after login, mode, type and directory are set, so the file name resolves in
		// the right directory and is transferred as binary.
		stream	= ftpClient.getInputStream(results.file);
	}


	// ======================================================================
	// Methods
	// ======================================================================

	@Override
	public int read() throws IOException
	{
		return stream.read();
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
