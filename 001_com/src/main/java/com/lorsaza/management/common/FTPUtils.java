package com.lorsaza.management.common;

import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;

import java.io.IOException;
import java.net.URL;

/**
 * FTP URL helpers of the management code; the file transfers are handed to the applications'
 * FTPUtils.
 */
public class FTPUtils {

	private static final String FTP_PREFIX = "ftp://";

	private FTPUtils() {
	}

	/**
	 * Downloads the file of the URL into a temporary file and returns its path.
	 */
	public static String getFileFromRemoteFTP(URL ftpURL) throws FTPException, IOException {
		return com.lorsaza.apps.common.util.FTPUtils.getFileFromRemoteFTP(ftpURL);
	}

	/**
	 * Uploads the local file to the URL.
	 */
	public static void putFileOnRemoteFTP(String localFilename, URL ftpURL) throws FTPException, IOException {
		com.lorsaza.apps.common.util.FTPUtils.putFileOnRemoteFTP(localFilename, ftpURL);
	}

	/**
	 * The name with the user and password of an ftp URL left out, e.g. "ftp://u:p@host/f" gives
	 * "ftp://host/f"; other names are returned as they are.
	 */
	public static String extractFTPSecurityData(String fileName) {
		if (fileName == null || !fileName.startsWith(FTP_PREFIX))
			return fileName;
		// The host part ends at the first '/' after the prefix; with no path it runs to the end of
		// the name.
		int hostEnd = fileName.indexOf('/', FTP_PREFIX.length());
		int at = fileName.lastIndexOf('@', hostEnd < 0 ? fileName.length() : hostEnd);
		// With no '@' before the host, at is -1 and the name is returned unchanged.
		if (at < FTP_PREFIX.length())
			return fileName;
		return FTP_PREFIX + fileName.substring(at + 1);
	}

	/**
	 * Logs in to the server of an ftp URL and goes to its directory, so a bad URL fails before
	 * any work is done for it.
	 *
	 * @throws IllegalArgumentException if the URL cannot be parsed
	 */
	public static void testFtpUrl(String url) throws IOException, FTPException {
		UrlUtilities.FtpParseResults results = UrlUtilities.parseFtp(url, "anonymous", "", 21);
		FTPClient client = new FTPClient(results.host, results.port);
		// quit() in the finally ends the session even when login or chdir fails.
		try {
			client.login(results.user, results.password);
			// An empty or missing directory means no chdir; the login alone is tested.
			if (results.directory != null && results.directory.length() != 0)
				client.chdir(results.directory);
		} finally {
			client.quit();
		}
	}
}
