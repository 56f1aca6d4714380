/*
 * Installs the SM server on a remote host: it uploads a packed distribution and a generated
 * properties file over FTP, unpacks it through the remote shell, runs the install script as root,
 * then polls until the server stops answering. The steps share the inherited remote connection and
 * the ftpAgent created in sendFileToHost, so that call must come before extractTarFiles and
 * startInstallation. createTempDirectory moves the shell into the destination directory, which the
 * relative gzip, tar and script commands rely on. File checks join the destination directory and
 * file name directly, so the directory needs a trailing slash.
 */
package com.cisco.scasbb.serverinstall;

import com.cisco.scasbb.upgrade.ActionUtilities;

public class SmInstaller extends ServerInstaller
{
	// Prroperty keys
	public static final String PROP_KEY_SCE_NAMES, PROP_KEY_SCE_IPS, PROP_KEY_PRPC_PASSWORD, PROP_KEY_LORSAZA_PASSWORD,
		PROP_KEY_SM_INSTALLATION_DIR;

	// Paths
	public static final String
		SM_INSTALLATION_DIR,
		SM_INSTALLATION_HOME_DIR,
		SM_DISTRIBUTION_STORAGE_DIR;

	public static final String SM_CONFIGURATION_FILE;

	public static final int ERROR_EXIT_STATUS;

	static
	{
		PROP_KEY_SCE_NAMES = "SM.SCE_NAMES";
		PROP_KEY_SCE_IPS = "SM.SCE_IPS";
		PROP_KEY_PRPC_PASSWORD = "SM.PRPCPASSWORD";
		PROP_KEY_LORSAZA_PASSWORD = "SM.PCUBEPASSWORD";
		PROP_KEY_SM_INSTALLATION_DIR = "SM.INSTALLATION_DIRECTORY";

		SM_INSTALLATION_DIR = "/home/demo";
		SM_INSTALLATION_HOME_DIR = "/sm_home";
		SM_DISTRIBUTION_STORAGE_DIR = "/tmp/demo/SM_Distribution/";

		SM_CONFIGURATION_FILE = "SM_Configuration.properties";

		ERROR_EXIT_STATUS = 12;
	}

	// -------------------------Instance Variables
	// ----------------------------------------------------------------

	private String SMSrcFile, SMDistFile;

	// This constructor refers to super class constructor
	public SmInstaller(ServerConfig serverConfig)
	{
		super(serverConfig);
	}

	public void createTempDirectory()
	{
		String destinationDir = serverConfig.getDestinationDir();
		remoteConnection.execCommand("mkdir  -p " + destinationDir);
		remoteConnection.cd(destinationDir);
	}

	public void sendFileToHost() throws Exception
	{
		ftpAgent = new FtpAgent(serverConfig.getHost());
		ftpAgent.login(serverConfig.getUser(), serverConfig.getUserPassword());

		ftpAgent.changeDirectory(serverConfig.getDestinationDir());

		ftpAgent.sendFile(SMSrcFile, SMDistFile);
		// The generated properties file is uploaded under the fixed name SM_CONFIGURATION_FILE and
		// only then deleted locally, so removeFile must stay after this send.
		ftpAgent.sendFile(propFileGenerator.getPathname(), SM_CONFIGURATION_FILE);
		propFileGenerator.removeFile();
	}

	public void extractTarFiles() throws Exception
	{
		if(!ftpAgent.checkIfFileExists(serverConfig.getDestinationDir() + SMDistFile))
			throw new Exception("SM Server Installer, File [" + SMDistFile + "] Doesn't Exist");
		remoteConnection.execCommand("gzip -df " + SMDistFile);
		// Cuts the name at the first ".gz", e.g. "pkg.tar.gz" becomes "pkg.tar"; a name without
		// ".gz" makes indexOf return -1 and substring throw.
		String newSmPackageName = SMDistFile.substring(0, SMDistFile.indexOf(".gz"));
		remoteConnection.execCommand("tar -xvf " + newSmPackageName);
	}

	public void startInstallation(boolean CMOnSameMachine) throws Exception
	{
		String installationScriptName = "install-sm.sh";
		int numberOfItems = ftpAgent.listNamesInDirectory(serverConfig.getDestinationDir()).length;
		// Fewer than three entries in the destination directory is taken as a failed extraction.
		if(numberOfItems < 3)
			throw new Exception("SM Server Installer, " + "Problem Occured While Extracting SM Distribution Package");
		if(!ftpAgent.checkIfFileExists(serverConfig.getDestinationDir() + installationScriptName))
			throw new Exception("SM Server Installer, Installation Script [" + installationScriptName
				+ "] Doesn't Exist");
		ftpAgent.disconnect();

		if(!remoteConnection.isRoot())
			remoteConnection.su(serverConfig.getRootPassword());

		String installationCommand = "./" + installationScriptName + " -D";
		// Passes the CMOnSameMachine value to the script as the word true or false after -D.
		installationCommand += (CMOnSameMachine) ? " true " : " false ";
		remoteConnection.writeCommand(installationCommand);
		// Blocks until the script prints its closing marker; a true result from checkExitStatus
		// for status 12 then aborts before the connection is closed.
		remoteConnection.waitUntil("Finished SM DEMO installation sequence");

		if(checkExitStatus(ERROR_EXIT_STATUS))
			throw new Exception("SM Server Installer : Exception While Running Installation Script");
		remoteConnection.disconnect();
		waitForServerShutdown();
	}

	public void removeTempDirectory() throws Exception
	{
		if(!remoteConnection.isRoot())
			remoteConnection.su(serverConfig.getRootPassword());
		// Leaving the directory first keeps the shell out of the tree being deleted; the path
		// removed is the fixed SM_DISTRIBUTION_STORAGE_DIR, not serverConfig's destination
		// directory.
		remoteConnection.cd("/");
		remoteConnection.execCommand("rm  -rf " + SM_DISTRIBUTION_STORAGE_DIR);
	}

	// Polls until an SM session can no longer be opened
	@Override
	public void waitForServerShutdown()
	{
		while(true)
			try
			{
				ActionUtilities.getSessionObject("SM Session", serverConfig.getHost(), "lorsaza", serverConfig
					.getPrpcPassword());
				logInfo("SM Server Still Up");
				sleep(3);
			}
			catch(Exception e)
			{
				logInfo("SM Server Is Down Now");
				sleep(3);
				break;
			}
	}

	public boolean isSMServerUp()
	{
		// Retries with sleep(3) between attempts and returns true on the first session that opens;
		// it never returns false, so it blocks until the server answers.
		while(true)
			try
			{
				ActionUtilities.getSessionObject("SM Session", serverConfig.getHost(), "lorsaza", serverConfig
					.getPrpcPassword());
				logInfo("SM Server Is Up Now");
				return true;
			}
			catch(Exception e)
			{
				logInfo("SM Server Still down");
				sleep(3);
			}
	}

	public boolean checkSMStatus() throws Exception
	{
		// Reconnects only when the inherited connection has dropped, so this can run after
		// startInstallation has disconnected.
		if(!isConnected())
			reconnect();
		// Switches to the lorsaza user, passing whether the current shell is root.
		remoteConnection.su("lorsaza", serverConfig.getDeviceUserPassword(), remoteConnection.isRoot());
		remoteConnection.cd("~lorsaza/sm/server/bin");
		remoteConnection.writeCommand("./p3sm --sm-status");

		// "</\\>$".length() evaluates to 5; the result is true when monitor reports no "Error" in
		// the status output.
		return !remoteConnection.monitor("Error", "</\\>$".length());
	}

	public String getSMDistFile()
	{
		return SMDistFile;
	}

	public void setSMDistFile(String distFile)
	{
		SMDistFile = distFile;
	}

	public String getSMSrcFile()
	{
		return SMSrcFile;
	}

	public void setSMSrcFile(String srcFile)
	{
		SMSrcFile = srcFile;
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	public static void main(String[] args)
	{
		ServerConfig serverConfig = new ServerConfig();
		serverConfig.setHost("10.63.10.221");
		serverConfig.setRemoteConnectionType(1);
		serverConfig.setUser("demouser");
		serverConfig.setUserPassword("<password>");
		serverConfig.setRootPassword("<password>");
		serverConfig.setPrpcPassword("<password>");
		serverConfig.setDestinationDir("/tmp/demo/SM_Distribution/");
		SmInstaller sm = new SmInstaller(serverConfig);
		try
		{
			sm.setSMSrcFile("C:\\Documents and Settings\\demouser\\My Documents\\Demo Kit\\"
				+ "SM_RHL_3.5.5EX_B13.tar.gz");
			sm.setSMDistFile(sm.extractFileNameFromPath(sm.getSMSrcFile()));
			// Only a connect and disconnect are exercised here; none of the install steps run.
			sm.establishRemoteConnection();
			sm.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}// end of class SmInstaller.
