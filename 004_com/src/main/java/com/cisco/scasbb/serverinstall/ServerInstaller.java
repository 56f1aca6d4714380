/*
 * Runs install steps against one remote server described by a ServerConfig. The constructor picks
 * a Telnet or SSH RemoteConnection. Shell checks write an echo command that ends in a marker
 * string, then poll monitor() once per second until the echoed result appears. Other methods write
 * a local properties file, wait for the server to go down or come back by calling pingBox
 * repeatedly, and close the FTP and remote connections.
 */
package com.cisco.scasbb.serverinstall;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;

public class ServerInstaller {
	protected RemoteConnection remoteConnection;

	protected FtpAgent ftpAgent;

	protected PropertiesFileGenerator propFileGenerator;
	protected ServerConfig serverConfig;

	/**
	 * A relative name, so the file is written in the working directory.
	 */
	private String configurationFile = "configuration.properties";
	private Category logcat = Category.getInstance(ServerInstaller.class);
	private static final int ONE_SECOND = 1000;

	public Properties serverProperties = new Properties();	

	public ServerInstaller(ServerConfig servConf){
		serverConfig=servConf;

		try {
			if(serverConfig.getRemoteConnectionType() == RemoteConnection.TELNET_CONNECTION){
				remoteConnection= new TelnetConnection(serverConfig.getHost());
			}else{
				remoteConnection= new SSHConnection(serverConfig.getHost());
			}
		} catch (Exception e) {	
			// On failure, remoteConnection stays null, and later calls through it throw
			// NullPointerException.
			logError(e);
			e.printStackTrace();
		} 
	}

	public void disconnect() throws Exception {
		// ftpAgent is never assigned in this class and may be null.
		if(ftpAgent!=null&&ftpAgent.isConnected()){
			ftpAgent.disconnect();
		}
		if(remoteConnection.isConnected()){
			remoteConnection.disconnect();
		}		
	}	

	public void generatePropertiesFile(Properties configFileProperties) throws Exception{
		propFileGenerator= new PropertiesFileGenerator(configurationFile);
		Set<Map.Entry<Object, Object>> entries = configFileProperties.entrySet();

		for (Map.Entry<?, ?> pairs : entries) {
			// Each key and value is cast to String, so a non-String entry throws
			// ClassCastException before closeFile runs.
			propFileGenerator.addProperty((String)pairs.getKey(), (String)pairs.getValue());
		}
		propFileGenerator.closeFile();				
	}

	public boolean checkMySQLInstllation() throws Exception{
		remoteConnection.login(serverConfig.getUser(), serverConfig.getUserPassword());

		// The timestamp makes the marker unique to this call, so output from earlier commands
		// cannot end the wait.
		String terminatingString = RemoteConnection.MARKER_STRING+System.currentTimeMillis();
		// Backticks collect the rpm matches and the marker into one echoed line, so the result and
		// the marker arrive together.
		String command="echo ` rpm -qa | grep -i MySQL ; echo "+terminatingString+" `";
		remoteConnection.writeCommand(command);
		StringBuffer resultSb = new StringBuffer(remoteConnection.monitor());
		while(true){
			if(resultSb.indexOf(terminatingString)==-1){
				sleep(1);
				resultSb.append(remoteConnection.monitor());
			}
			else if(resultSb.indexOf("echo")==-1){
				if (resultSb.indexOf("MySQL")!=-1){
					return true;
				}
				return false;
			}
			else if(resultSb.indexOf(terminatingString)!=resultSb.lastIndexOf(terminatingString)){
				if (resultSb.indexOf("MySQL")!=resultSb.lastIndexOf("MySQL")){
					return true;
				}
				return false;
			}
			else{
				sleep(1);
				resultSb.append(remoteConnection.monitor());
			}
		}		
	}

	/**
	 * Reads $? from the previous command, so call this directly after the command whose status is
	 * checked.
	 */
	public boolean checkExitStatus(int exitStatus) throws Exception{		
		remoteConnection.writeCommand("echo ` echo $? ; echo "+RemoteConnection.MARKER_STRING+" `");
		StringBuffer resultSb = new StringBuffer(remoteConnection.monitor());

		while(true){
			// Keeps reading while no marker has arrived, or while the only marker is the one
			// inside the echoed command; returns false if the connection drops meanwhile.
			if(resultSb.indexOf(RemoteConnection.MARKER_STRING)==-1||(resultSb.indexOf("echo")!=-1&&resultSb.indexOf(RemoteConnection.MARKER_STRING)==resultSb.lastIndexOf(RemoteConnection.MARKER_STRING))){
				if(!remoteConnection.isConnected()){
					return false;
				}
				sleep(1);
				resultSb.append(remoteConnection.monitor());
			}
			else{
				// The last word before the final marker is the value of $?; for "... echo <m> `"
				// followed by "0 <m>", the last token is "0", which matches an exitStatus of 0.
				String[] tokens = resultSb.substring(0, resultSb.lastIndexOf(RemoteConnection.MARKER_STRING)).trim().split("\\s+");
				if (tokens[tokens.length-1].equals(String.valueOf(exitStatus))){
					return true;
				}
				return false;
			}
		}	
	}

	public void establishRemoteConnection() throws Exception{
		remoteConnection.login(serverConfig.getUser(), serverConfig.getUserPassword());
	}

	public void reconnect() throws Exception{
		remoteConnection.reconnect(serverConfig.getUser(), serverConfig.getUserPassword());
	}

	/**
	 * Returns only after pingBox throws; each successful ping is followed by a three-second pause.
	 */
	public void waitForServerShutdown() {
		try{
			while(true){
				remoteConnection.pingBox(serverConfig);	
				System.out.println("System Still up");
				logInfo("Server Still up");
				sleep(3);
			}
		}catch (Exception e){
			e.printStackTrace();
			logInfo("Server Is Down");
		}
	}

	/**
	 * Retries every three seconds with no limit until one pingBox call succeeds.
	 */
	public void waitForServerBootUp() {
		while(true){
			try{
				remoteConnection.pingBox(serverConfig);
				logInfo("Server Is Up");
				return;
			}catch (Exception e){
				logInfo("Server Still Down");
				e.printStackTrace();
				sleep(3);
			}
		}
	}

	/**
	 * timePeriod is in seconds; an interrupt is printed and ends the pause early.
	 */
	public void sleep(int timePeriod){
		try {
			Thread.sleep(timePeriod*ONE_SECOND);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String extractFileNameFromPath(String completeFilePath) {
		// Backslashes become slashes first, so "C:\dir\a.rpm" gives "a.rpm"; split drops trailing
		// empty strings, so "a/b/" gives "b".
		String [] tokns= (completeFilePath.replace('\\', '/')).split(String.valueOf('/'));
		String fileName= tokns[tokns.length-1];
		return fileName;
	}

	public void logInfo(Object msg){		
		logcat.info(msg);
	}

	public void logError(Object msg){		
		logcat.error(msg);
	}

	public boolean isConnected() {
		return remoteConnection.isConnected();
	}
	public String toString() {	
		return super.toString();
	}
}
