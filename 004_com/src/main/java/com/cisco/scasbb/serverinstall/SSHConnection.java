/*
 * Runs an interactive remote shell over SSH through the JSch library and fills the inherited host,
 * port, username, password, in and out fields that RemoteConnection's command methods use. Each
 * entry point (login, logInToSCE, pingBox) first makes a new Session and then calls
 * openSSHChannel, which authenticates and opens a "shell" channel. Host keys are checked against a
 * file named known_hosts in the working directory, and MyUserInfo accepts a host only when that
 * file has no key for it.
 */
package com.cisco.scasbb.serverinstall;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.IOException;
import java.io.PrintStream;

public class SSHConnection extends RemoteConnection {
	private JSch ssh;
	private Session session;
	private Channel channel;

	public SSHConnection(String host){
		this(host, SSH_PORT);
	}

	public SSHConnection(String host, int port) {
		this.host = host;
		this.port = port;

		try{
			ssh=new JSch();
			// If loading known_hosts fails, the error is logged and the object is still built,
			// because the JSch instance was already assigned.
			ssh.setKnownHosts("known_hosts");
		}catch (JSchException e) {
			logError("Exception while intializing SSH trusted hosts"+e);
			e.printStackTrace();
		}
	}

	/**
	 * Requires session to be set by the caller first, or this throws NullPointerException; only
	 * the password goes to JSch, and the username is kept for the base class.
	 */
	public void openSSHChannel(String username, String password) throws JSchException, IOException{
		this.username = username;
		this.password = password;

		session.setUserInfo(new MyUserInfo(password));
		session.connect();

		channel=session.openChannel("shell");
		channel.connect();

		// The inherited in and out streams now point at the shell, so monitor and writeCommand
		// read from and write to this channel.
		in=channel.getInputStream();
		out=new PrintStream(channel.getOutputStream());
	}

	public void login(String username, String password) throws Exception{
		session=ssh.getSession(username, host, port);
		openSSHChannel(username, password);
		// The no-argument monitor reads the login output first, and only then does
		// setAndMonitorBash run on the open shell.
		monitor();

		setAndMonitorBash();
	}

	@Override
	public void logInToSCE(String password) throws Exception {
		// The session user name is a single space, and only the password is given; login then
		// waits until the inherited prompt appears.
		session=ssh.getSession(" ", host, port);
		openSSHChannel(null, password);
		monitor(prompt);
	}

	public void disconnect() throws Exception{
		// The channel is closed before the session that carries it.
		channel.disconnect();
		session.disconnect();
	}

	public boolean isConnected(){
		return session.isConnected();
	}

	/**
	 * Builds the lookup key the way known_hosts stores it: a non-default port gives "[host]:port",
	 * for example port 2222 gives "[example.org]:2222". A null type matches keys of any type.
	 */
	private boolean hasKnownHostKey(){
		String knownHost = session.getHost();
		if(session.getPort()!=SSH_PORT){
			knownHost = "["+knownHost+"]:"+session.getPort();
		}
		HostKey[] keys = ssh.getHostKeyRepository().getHostKey(knownHost, null);
		return keys!=null && keys.length>0;
	}

	private class MyUserInfo implements UserInfo{
		String password;

		public MyUserInfo(String password) {
			this.password=password;
		}

		public String getPassword(){
			return password;
		}

		/**
		 * JSch asks this question when a host key is not already accepted, and the answer is yes
		 * only if no key is stored for the host.
		 */
		public boolean promptYesNo(String str){
			return !hasKnownHostKey();
		}

		public String getPassphrase(){
			return null;
		}

		public boolean promptPassphrase(String message){
			return true;
		}

		public boolean promptPassword(String message){
			return true;
		}

		public void showMessage(String message){
		}
	}

	/**
	 * Runs login, commands, su, cd, disconnect and reconnect in sequence; any exception ends the
	 * run with a stack trace.
	 */
	public static void main(String [] a){
		SSHConnection remoteFile= null;

		try{
			remoteFile= new SSHConnection("172.20.1.17");
			remoteFile.login("demo-user", "PASSWORD_PLACEHOLDER");
			remoteFile.execCommand("pwd");

			remoteFile.su("dummy","123", false);
			System.out.println(remoteFile.cd("/tmp"));
			remoteFile.execCommand("pwd");

			remoteFile.su("demo-user","PASSWORD_PLACEHOLDER", false);
			remoteFile.cd("/tmp");
			remoteFile.execCommand("pwd");			

			remoteFile.su("a");
			remoteFile.disconnect();

			remoteFile.reconnect("demo-user", "PASSWORD_PLACEHOLDER");
			remoteFile.execCommand("pwd");
			System.out.println(remoteFile.cd("/tmp"));

			remoteFile.execCommand("pwd");
			remoteFile.disconnect();

		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void pingBox(ServerConfig server) throws Exception {
		// Always uses SSH_PORT and the server's own user and password; a thrown exception is what
		// callers read as the box being down.
		session=ssh.getSession(server.getUser(), server.getHost(), SSH_PORT);
		openSSHChannel(server.getUser(), server.getUserPassword());
	}
}
