package com.cisco.scasbb.serverinstall;

import java.util.TimeZone;

public class CmInstaller extends ServerInstaller {

	/**
	 * Exit status of a failed installation
	 */
	public static final int ERROR_EXIT_STATUS = 12;
	/**
	 * CM userpassword entry in the properties file
	 */
	private String cmPasswardProperty = "CM.PASSWORD";
	/**
	 * prpcPassword entry in the properties file
	 */
	private String prpcPasswordProperty = "CM.PRPCPASSWORD";
	/**
	 * Name of CM Home Directory
	 */
	private String cmHomeProperty = "CM.HOME_DIR";
	/**
	 * Directory of CM Home's parent directory
	 */
	private String cmHomeParentProperty = "CM.HOME_PARENT";
	/**
	 * Server Timezone offset
	 */
	private String timeZoneOffsetProperty = "TIMEZONE.OFFSET";
	/**
	 * MySQL directory
	 */
	private String mysqlDestDirProperty = "MYSQL.DIR";
	/**
	 * CM directory
	 */
	private String cmDestDirProperty = "CM.DIR";

	/**
	 * MySQL Root Password
	 */
	private String mysqlRootPassProperty = "MYSQL.ROOT_PASS";
	/**
	 * Properties File Name
	 */
	private String propertiesFileName = "cm.properties";
	/**
	 * Name of CM Home directory
	 */
	private String cmHome = "cm_home";
	/**
	 * CM Home's parent directory
	 */
	private String cmHomeParent = "/home/demo";
	/**
	 * Directory of the destination server
	 */
	private String destDir = "/tmp/demo";
	/**
	 * MySQL file destination
	 */
	private String mysqlDestDir = destDir + "/mysql_package";
	/**
	 * CM file destination
	 */
	private String cmDestDir = destDir + "/cm_cd";
	/**
	 * MySQL root password
	 */
	private String mysqlRootPass = "<password-1>";
	/**
	 * CM user password
	 */
	private String cmPassword;
	/**
	 * prpc user password
	 */
	private String prpcPassward;
	/**
	 * Path of MySQL file in the local disk
	 */
	private String mysqlSrcFile;
	/**
	 * Path of CM file in the local disk
	 */
	private String cmSrcFile;
	/**
	 * name of MySQL file in the destination server
	 */
	private String mysqlDestFile;
	/**
	 * name of CM file in the destination server
	 */
	private String cmDestFile;
	/**
	 * Number of retries to check that the CM server is alive
	 */
	private static final int NUMBER_OF_RETRIES = 30;
	/**
	 * One minute in milliseconds
	 */
	private static final int ONE_MINUTE = 60 * 1000;

	/**
	 *
	 * @param serverConfig
	 *            The server configuration including the host's IP, connection
	 *            type, username, user password, root password and devices
	 *            password
	 */
	public CmInstaller(ServerConfig serverConfig) {
		super(serverConfig);
	}

	/**
	 * Getting the server's timezone offset
	 *
	 * @return the timezone offset
	 */
	private String getTimeZoneOffset() {

		TimeZone timezone = TimeZone.getDefault();
		// Offset in minutes east of UTC, with daylight saving time included for the current
		// instant; for example UTC+05:30 gives "330".
		long offset = timezone.getOffset(System.currentTimeMillis())
				/ ONE_MINUTE;
		return String.valueOf(offset);
	}

	/**
	 * Must run before transferPackages, which uploads and then deletes this file.
	 */
	public void createPropFile() throws Exception {
		propFileGenerator = new PropertiesFileGenerator(propertiesFileName);
		propFileGenerator.addProperty(cmPasswardProperty, cmPassword);
		propFileGenerator.addProperty(cmHomeProperty, cmHome);
		propFileGenerator.addProperty(cmHomeParentProperty, cmHomeParent);
		propFileGenerator.addProperty(mysqlDestDirProperty, mysqlDestDir);
		propFileGenerator.addProperty(cmDestDirProperty, cmDestDir);
		propFileGenerator.addProperty(mysqlRootPassProperty, mysqlRootPass);
		propFileGenerator
				.addProperty(timeZoneOffsetProperty, getTimeZoneOffset());
		propFileGenerator.addProperty(prpcPasswordProperty, prpcPassward);
		propFileGenerator.closeFile();

	}

	public void transferPackages() throws Exception {

		if (!remoteConnection.isRoot()) {
			remoteConnection.su(serverConfig.getRootPassword());
		}
		// Removing any previous files or installations
		remoteConnection.execCommand("rm -rf " + destDir);
		remoteConnection.su(serverConfig.getUser(), serverConfig.getUserPassword(), true);
		// Creating the directories
		remoteConnection.execCommand("mkdir -p " + cmDestDir);
		remoteConnection.execCommand("mkdir -p " + mysqlDestDir);

		ftpAgent = new FtpAgent(serverConfig.getHost());
		ftpAgent.login(serverConfig.getUser(), serverConfig.getUserPassword());
		// sending MySQL file to the destination server
		ftpAgent.sendFile(mysqlDestDir, getMysqlSrcFile(), getMysqlDestFile());
		// sending CM file to the destination server
		ftpAgent.sendFile(cmDestDir, getCmSrcFile(), getCmDestFile());
		// sending properties file to the destination server
		ftpAgent.sendFile(cmDestDir, propFileGenerator.getPathname(),
				propertiesFileName);
		// The local copy is removed right after upload, so createPropFile must run again before
		// the next transfer.
		propFileGenerator.removeFile();
		ftpAgent.disconnect();
	}

	public void extractTarFiles() throws Exception {

		remoteConnection.cd(mysqlDestDir);
		remoteConnection.execCommand("tar -xvf " + getMysqlDestFile());

		remoteConnection.cd(cmDestDir);
		remoteConnection.execCommand("tar -xvf " + getCmDestFile());
		remoteConnection.execCommand("cp " + cmDestDir + '/'
				+ propertiesFileName + ' ' + cmDestDir + "/install-scripts");

	}

	public void runScript() throws Exception {

		remoteConnection.cd(cmDestDir + "/install-scripts");
		if (!remoteConnection.isRoot()) {
			remoteConnection.su(serverConfig.getRootPassword());
		}

		// writeCommand does not wait for completion; waitUntil blocks until the script's closing
		// banner appears, and only then is the exit status checked.
		remoteConnection.writeCommand("./install-cm.sh -D");

		remoteConnection
				.waitUntil("* * * Installing MySQL and CM has been finished * * *");

		if (checkExitStatus(ERROR_EXIT_STATUS)) {

			throw new Exception(
					"CM Server Installer : Exception While Running Installation Script");
		}

	}

	public void startCM() throws Exception {

		// The start command and the status scripts run as the scmscm account, found by comparing
		// the current session username.
		if (!remoteConnection.username.equals("scmscm")) {
			remoteConnection.su("scmscm", cmPassword,
					remoteConnection.isRoot());
		}

		remoteConnection.execCommand("~scmscm/cm/bin/cm start");

	}

	public boolean checkCMStatus() throws Exception {

		if (!remoteConnection.username.equals("scmscm")) {
			remoteConnection.su("scmscm", cmPassword,
					remoteConnection.isRoot());
		}

		remoteConnection.cd("~scmscm/setup");

		boolean state = false;
		int counter = NUMBER_OF_RETRIES;
		// Polls up to 30 times, 2 seconds apart, so it gives up after about 60 seconds plus
		// command time. An interrupt does not use up a retry.
		while (counter > 0) {

			remoteConnection.writeCommand("./alive.sh");

			if (!remoteConnection.monitor("STATUS OK", 0)) {

				try {
					Thread.sleep(2_000);
					counter--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				state = true;
				break;
			}
		}

		if (!state) {
			throw new Exception("CM in not running");
		}

		return state;

	}

	public boolean checkMySQLStatus() throws Exception {

		if (!remoteConnection.username.equals("scmscm")) {
			remoteConnection.su("scmscm", cmPassword, remoteConnection.isRoot());
		}

		remoteConnection.cd("~scmscm/setup");

		boolean state = false;

		int counter = NUMBER_OF_RETRIES;

		while (counter > 0) {
			remoteConnection.writeCommand("./monitor/monitor.sh -d db_up");

			if (!remoteConnection.monitor("db is up", 0)) {

				try {
					Thread.sleep(2_000);
					counter--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				state = true;
				break;
			}
		}

		if (!state) {
			throw new Exception("MYSQL is not running");
		}

		return state;
	}

	public String getCmPassword() {
		return cmPassword;
	}

	public void setCmPassword(String cmPasswordStr) {
		this.cmPassword = cmPasswordStr;
	}

	public String getMysqlSrcFile() {
		return mysqlSrcFile;
	}

	public void setMysqlSrcFile(String mysqlFile) {
		this.mysqlSrcFile = mysqlFile;
	}

	public String getCmSrcFile() {
		return cmSrcFile;
	}

	public void setCmSrcFile(String cmFile) {
		this.cmSrcFile = cmFile;
	}

	public String getMysqlDestFile() {
		return mysqlDestFile;
	}

	public void setMysqlDestFile(String mysqlDestinationFile) {
		this.mysqlDestFile = mysqlDestinationFile;
	}

	public String getCmDestFile() {
		return cmDestFile;
	}

	public void setCmDestFile(String cmDestinationFile) {
		this.cmDestFile = cmDestinationFile;
	}

	public String getPrpcPassward() {
		return prpcPassward;
	}

	public void setPrpcPassward(String prpcPassward) {
		this.prpcPassward = prpcPassward;
	}

	@Override
	public String toString() {
		return "CM Server Installer";
	}

	public static void main(String[] args) {

		ServerConfig serverConfig = new ServerConfig();
		serverConfig.setHost("203.0.113.235");
		serverConfig.setRemoteConnectionType(1);
		serverConfig.setUser("installer");
		serverConfig.setUserPassword("<password-3>");
		serverConfig.setRootPassword("<password-1>");
		serverConfig.setPrpcPassword("<password-2>");
		serverConfig.setDeviceUserPassword("<password-2>");
		CmInstaller cm = new CmInstaller(serverConfig);
		cm.setCmSrcFile("C:\\Documents and Settings\\user1\\My Documents\\new_packages\\newest\\SCMSCM_CD_3.5.5EX_B4.tar");
		cm.setMysqlSrcFile("C:\\Documents and Settings\\user1\\My Documents\\new_packages\\new\\MySQL.tar");
		cm.setCmDestFile(cm.extractFileNameFromPath(cm.getCmSrcFile()));
		cm.setMysqlDestFile(cm.extractFileNameFromPath(cm.getMysqlSrcFile()));
		cm.setCmPassword(serverConfig.getDeviceUserPassword());
		cm.setPrpcPassward(serverConfig.getPrpcPassword());
		try {
			cm.establishRemoteConnection();
			cm.runScript();
			cm.startCM();
			cm.checkMySQLStatus();
			cm.checkCMStatus();
			cm.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
