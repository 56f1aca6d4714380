/*
 * Holds the settings for one target server: host, login user, several passwords, which remote
 * protocol to use, a destination directory and a map of files. ServerInstaller reads the host,
 * user, user password and connection type from it when it connects and logs in.
 */
package com.cisco.scasbb.serverinstall;

import java.util.HashMap;
import java.util.Map;

public class ServerConfig {
	public enum RemoteConnectionType{
		Telnet, SSH	};

		/**
		 * Starts as an empty map, not null.
		 */
		private Map<String, String> fileList = new HashMap<String, String>();
		private String host;
		private String user;
		private String userPassword;
		private String rootPassword;
		private String prpcPassword;
		private String deviceUserPassword;
		/**
		 * Stored as an int and defaults to 0; ServerInstaller picks Telnet only when this equals
		 * RemoteConnection.TELNET_CONNECTION and uses SSH for any other value.
		 */
		private int remoteConnectionType;
		private String destinationDir;

		/**
		 * Throws NullPointerException if no user was set; the comparison is exact and
		 * case-sensitive.
		 */
		public boolean isRoot() {
			return user.equals(RemoteConnection.ROOT_USERNAME);
		}
		public Map<String, String> getFileList() {
			return fileList;
		}
		/**
		 * Keeps the caller's map itself, so later changes to that map show up here.
		 */
		public void setFileList(Map<String, String> filesList) {
			this.fileList = filesList;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String ip) {
			this.host = ip;
		}
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}	

		public String getUserPassword() {
			return userPassword;
		}
		public void setUserPassword(String userPassword) {
			this.userPassword = userPassword;
		}
		public String getPrpcPassword() {
			return prpcPassword;
		}
		public void setPrpcPassword(String prpcPassword) {
			this.prpcPassword = prpcPassword;
		}
		public String getDeviceUserPassword() {
			return deviceUserPassword;
		}
		public void setDeviceUserPassword(String deviceUserPassword) {
			this.deviceUserPassword = deviceUserPassword;
		}
		public int getRemoteConnectionType() {
			return remoteConnectionType;
		}
		public void setRemoteConnectionType(int remoteConnectionType) {
			this.remoteConnectionType = remoteConnectionType;
		}
		public String getRootPassword() {
			return rootPassword;
		}
		public void setRootPassword(String rootPassword) {
			this.rootPassword = rootPassword;
		}
		public String getDestinationDir() {
			return destinationDir;
		}
		public void setDestinationDir(String destinationDir) {
			this.destinationDir = destinationDir;
		}	

		/**
		 * Starts from Object's default text and adds each field except destinationDir, passwords
		 * included.
		 */
		public String toString(){
			StringBuffer info = new StringBuffer(super.toString());
			info.append("\n[Files List "+fileList);
			info.append("\nIP Address "+host);
			info.append("\nUser Name "+user);
			info.append("\nPassword "+userPassword);
			info.append("\nRoot Password "+rootPassword);
			info.append("\nPRPC Password "+prpcPassword);
			info.append("\nPCUB/SCMSCM User Password "+deviceUserPassword);	
			info.append("\nRemote Connection "+remoteConnectionType);	
			info.append("]");
			return info.toString();
		}
}
