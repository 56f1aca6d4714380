package com.cisco.scasbb.serverinstall;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Category;

/**
 * This class makes the interface easy to the user to do some
 * FTP operations.
 *
 */
public class FtpAgent {

	/**
	 * Constant representing A buffer with size of 10KB.
	 */
	public static int BUFFER_SIZE = 10*1024;

	/**
	 * Constant representing the FTP services port.
	 */
	public static int FTP_SERVICE_PORT = 21;

	/**
	 * FTPClient instance
	 */
	private FTPClient client;

	private Category logcat = Category
			.getInstance(FtpAgent.class);

	/**
	 * Constructor takes the host to be connected. It assumes that the FTP
	 * service is running on port 21-the default service port.
	 * 
	 * @param host
	 *            The host to be connected to.
	 * @throws Exception
	 */
	public FtpAgent(String host) throws Exception {
		// The constructor connects but does not log in; login must be called before any transfer.
		this(host, FTP_SERVICE_PORT);
	}

	public FtpAgent(String host, int port) throws Exception {

		logcat.info("Connecting to host " + host);

		client = new FTPClient();
		client.connect(host, port);

		// If the server's greeting is not a positive completion reply, the socket is closed before
		// throwing, so no connection is left open.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			logcat.error("FTP server refused connection.");
			throw new Exception("FTP server refused connection.");
		}

		// add listener to see the log, without the login credentials
		client.addProtocolCommandListener(new PrintCommandListener(
				new PrintWriter(System.out), true));
	}

	public void sendFile(String destinationDirectory, String sourceFile,
			String destinationFile) throws Exception {
	
		// If the directory cannot be entered, the upload is aborted rather than stored in whatever
		// directory is current.
		if (!client.changeWorkingDirectory(destinationDirectory)) {
			throw new IOException("Cannot change to directory " + destinationDirectory);
		}
		sendFile(sourceFile, destinationFile);

	}

	public void sendFile(String sourceFile, String destinationFile)
			throws Exception {

		logcat.info("Destination Directory: " + client.pwd());

		putFile(sourceFile, destinationFile);

		logcat.info("Finished Transfering File");

	}

	/**
	 * The method takes the source and destination of the file to be sent.
	 * 
	 * @param sourceFile
	 *            The source of the file to be sent
	 * @param destinationFile
	 *            The destination that my file is going to be created in.
	 */
	private void putFile(String sourceFile, String destinationFile) {
		// Failures, including a refused store, are logged and rethrown so callers can tell
		// whether the upload succeeded.
		try {

			// transfer file
			logcat.info("Started Transfering File");
			// Binary mode keeps tar archives byte-exact, and passive mode lets the client open the
			// data connection itself.
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();

			FileInputStream in = new FileInputStream(sourceFile);

			boolean stored = client.storeFile(destinationFile, in);
			
			in.close();

			if (!stored) {
				throw new IOException("Server refused to store " + destinationFile);
			}

		} catch (Exception ex) {
			logcat.error("Error: " + ex.toString());
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The method allows the user to login to certain FTP host.
	 * 
	 * @param user
	 *            The username of the FTP host
	 * @param password
	 *            The password of the FTP host
	 * @throws IOException
	 */
	public void login(String user, String password) throws IOException {
		if (!client.login(user, password)) {
			throw new IOException("FTP login failed");
		}
	}

	/**
	 * To change working directory for the FTP host
	 * 
	 * @param dir
	 *            The directory to be the working one
	 * @throws IOException
	 */
	public void changeDirectory(String dir) throws IOException {
		client.changeWorkingDirectory(dir);
	}

	/**
	 * Creates the given directory path on the FTP host, starting from the
	 * root and creating every missing sub directory.
	 * 
	 * @param dir
	 *            The directory path to be created
	 * @throws Exception
	 */
	public void createDirectory(String dir) throws Exception {
		// Splitting "/a/b" gives a leading empty segment; each missing segment is created relative
		// to the directory reached so far.
		client.cwd("/");
		for (String subDir : dir.split("/")) {

			if (!client.changeWorkingDirectory(subDir)) {
				client.makeDirectory(subDir);
				client.changeWorkingDirectory(subDir);
			}

		}
	}

	/**
	 * To check if the associated socket to the FTP host still open. This
	 * doesn't indicate that the user is still logged in to the host.
	 * 
	 * @return true if the connection is alive false otherwise.
	 */
	public boolean isConnected() {
		return client.isConnected();
	}

	/**
	 * whether the file exists or not
	 * 
	 * @param fileName
	 *            absolute file name
	 * @return true if the file exists. False otherwise.
	 * @throws IOException
	 */
	public boolean checkIfFileExists(String fileName) throws IOException {
		// Renaming a file to its own name succeeds only if the file exists, so existence is
		// checked without downloading.
		return client.rename(fileName, fileName);
	}

	/**
	 * whether the directory exists or not
	 * 
	 * @param dir
	 *            absolute directory name
	 * @return true if the directory exists. False otherwise.
	 * @throws IOException
	 */
	public boolean checkIfDirectoryExists(String dir) throws IOException {
		String currentDirectory = client.printWorkingDirectory();
		boolean result = client.changeWorkingDirectory(dir);
		// Returns to the original working directory so the check leaves no side effect.
		client.changeWorkingDirectory(currentDirectory);
		return result;
	}

	/**
	 * To list the files in certain directory of the FTP server
	 * 
	 * @param dir
	 *            The path of the directory
	 * @return An array of strings that represents the names of files.
	 * @throws IOException
	 */
	public String[] listNamesInDirectory(String dir) throws IOException {
		return client.listNames(dir);
	}

	/**
	 * "Disconnect" from the FTP host
	 * 
	 * @throws IOException
	 */
	public void disconnect() throws IOException {
		// The socket is closed even after logout, since logout alone keeps the connection open.
		client.logout();
		if (isConnected()) {
			client.disconnect();
		}
	}

	/**
	 * Testing
	 * @param args
	 */
	public static void main(String[] args) {
		try {

			FtpAgent ftpAgent = new FtpAgent("203.0.113.173");
			ftpAgent.login("root", "<password-3>");
			String res[] = ftpAgent
					.listNamesInDirectory("/tmp/demo/SM_Distribution");
			System.out.println("Res " + res.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
