package com.lorsaza.management.common;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class UrlUtilities {

	private UrlUtilities() {
	}

	public static String getProtocol(String url, String defaultProtocol) throws IllegalArgumentException {
		return getProtocol(url, defaultProtocol, null);
	}
 
	public static String getProtocol(String url, String defaultProtocol, String[] allowedProtocols) throws IllegalArgumentException {
		int i = url.indexOf("://");
		if (i == 0) {
			throw new IllegalArgumentException(url + " Malformed, empty protocol");
		}
		if (i != -1) {
			String protocol = url.substring(0, i);
			if (allowedProtocols == null) {
				return protocol;
			}
			for(int j= 0; j< allowedProtocols.length; j++) {
				if (protocol.equals(allowedProtocols[j])) {
					return protocol;
				}
			}
			throw new IllegalArgumentException(url + " Malformed, unknown protocol: " + protocol);
		}
		return defaultProtocol;
	}

	public static int getPort(String url, int defaultPort) throws IllegalArgumentException {
		int i = url.lastIndexOf(":");
		int j = url.indexOf("://");
		if (i == j) {
			return defaultPort;
		}
		
		String portString = url.substring(i+1);
		try {
			return Integer.parseInt(portString);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(url + " Malformed, malformed port \"" + portString + "\"");
		}
	}

	public static String getHost(String url) {
		int i = url.lastIndexOf(":");
		int j = url.indexOf("://");
		if ((i == -1) && (j == -1)) {
			return url;
		}
		if (j == -1) {
			return url.substring(0,i);
		}
		if (i == j) {
			return url.substring(j+3);
		}
		return url.substring(j+3, i);
	}
	public static class FtpParseResults {
		public String user;
		public String password;
		public String host;
		public int port;
		public String directory;
		public String file;
	}
	public static FtpParseResults parseFtp(String url, String defaultUser, String defaultPassword, int defaultPort) 
		throws IllegalArgumentException 
	{
		logcat.debug("parseFtp(): Pasring FTP URL '" + redact(url) + "'.");
		
		if (!url.startsWith(FTP_PREFIX)) {
			throw new IllegalArgumentException("URL should start with '" + 
												FTP_PREFIX + "', not '" + redact(url) + "'.");
		}
		url = url.substring(FTP_PREFIX.length());
		
		FtpParseResults results = new FtpParseResults();
		results.user = defaultUser;
		results.password = defaultPassword;
		results.port = defaultPort;
		
		StringTokenizer st = new StringTokenizer(url, "/\\:@", true);
		boolean hasAt = url.indexOf('@') != -1;
		// From here on, messages show only the redacted form.
		url = redact(url);
		
		if (hasAt) {
			String maybeUser = st.nextToken();
			// When the text starts with ':', the default user and password stay and only the next
			// token is skipped.
			if (!maybeUser.equals(":")) {
				results.user = maybeUser;
				logcat.debug("parseFtp(): Extracted user '" + results.user + "'.");
				
				if (st.countTokens() < 1) {
					throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
													   + url 
													   + "', expecting something after user '"
													   + results.user + "'.");
				}
	
				String maybePasswd = st.nextToken();
				if (maybePasswd.equals(":")) {
					if (st.countTokens() < 1) {
						throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
														   + url 
														   + "', expecting password after ':'.");
					}
	
					results.password = st.nextToken();
					logcat.debug("parseFtp(): Extracted password.");
	
					String maybeAt = st.nextToken();
					if (!maybeAt.equals("@")) {
						throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
														   + url 
														   + "', expecting '@' after password.");
					}
				}
				else if (!maybePasswd.equals("@")) {
					throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
													   + url 
													   + "', expecting '@' or ':' after user '"
													   + results.user + "'.");
				}
			} else {
				st.nextToken();
			}
		}
		
		if (st.countTokens() < 2) {
			throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
											   + url 
											   + "', URL too short.");
		}
		
		results.host = st.nextToken();
		logcat.debug("parseFtp(): Extracted host '" + results.host + "'.");
		
		String afterHost = st.nextToken();
		// Any other token after the host, normally '/', is just consumed as the separator before
		// the path.
		if (afterHost.equals(":")) {
			if (st.countTokens() < 1) {
				throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
												   + url 
												   + "', expecting port number after ':'.");
			}
			
			String port = st.nextToken();
			try {
				results.port = Integer.parseInt(port);
				logcat.debug("parseFtp(): Extracted port '" + results.port + "'.");
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
												   + url 
												   + "', illegal port '"
												   + port + "' specified.");
			}
			
			if (results.port < 0 || results.port > 65535) {
				throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
												   + url 
												   + "', illegal port '"
												   + results.port + "' specified.");
			}
			
			if (st.countTokens() < 1) {
				throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
												   + url 
												   + "', expecting '/' after port number '"
												   + port + "'.");
			}
			// Consumes the separator after the port without checking which delimiter it is.
			st.nextToken();
		}
		else if (afterHost.equals("@")) {
			throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
											   + url 
											   + "', unexpected '@' after host '"
											   + results.host + "'.");
		}
	
		results.directory = "";
		// Leaves the last two tokens, normally '/' and the file name, so the directory collects
		// everything between the host separator and them, with '\' turned into '/'.
		while (st.countTokens() > 2) {
			String x = st.nextToken();
			if (x.equals("\\")) x = "/"; 
			results.directory += x;
			logcat.debug("parseFtp(): Detected part '" + x + "'.");
		}
		logcat.debug("parseFtp(): Extracted directory '" + results.directory + "'.");
		
		results.file = "";
		while (st.countTokens() > 0) {
			String x = st.nextToken();
			if (x.equals("\\")) x = "/";
			logcat.debug("parseFtp(): Detected part '" + x + "'.");
			// Only the final token becomes the file; a trailing separator makes it "/", which is
			// rejected below.
			if (st.countTokens() == 0) {
				results.file = x;
			}
		}
		logcat.debug("parseFtp(): Extracted file '" + results.file + "'.");
		
		if (results.file.length() == 0) {
			throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
					   + url 
					   + "', could not find file name after dir '"
					   + results.directory + "'.");
		}
		
		if (results.file.equals("/")) {
			throw new IllegalArgumentException("Cannot extract FTP parameters from URL '" 
											   + url 
											   + "', URL ends with '/'.");
		}
		
		return results;
	}
	
	private static final String FTP_PREFIX = "ftp://";
	
	private static String redact(String url) {
		int at = url.lastIndexOf('@');
		return at == -1 ? url : "***" + url.substring(at);
	}
	
	static Logger logcat = Logger.getLogger(UrlUtilities.class);

}
