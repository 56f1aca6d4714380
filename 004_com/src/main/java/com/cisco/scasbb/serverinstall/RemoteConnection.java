/*
 * Runs an interactive shell session over an input and output stream pair that subclasses set up,
 * writing command lines and reading the echoed output until a prompt character, a given text or a
 * fixed prompt string appears. Subclasses supply login, disconnect, ping and connection checks,
 * and this class builds privilege changes, su, cd and command execution on top of them. The
 * streams and the prompt field are shared state: the enable and su methods change what later reads
 * wait for. setAndMonitorBash sets PS1 to BASH so that later reads can tell when a command's
 * output has ended.
 */
package com.cisco.scasbb.serverinstall;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Category;

public abstract class RemoteConnection {

	/**
	 * Prompt text installed as PS1; output ending with it is taken to mean the shell is ready for
	 * the next command.
	 */
	public static final String BASH = "</\\>$";
	public static final String ROOT_USERNAME = "root";
	public static final String MARKER_STRING = "ExperimentalFeature";
	public static final char USER_PROMPT = '$';
	public static final int MIN_OUTPUT_SIZE = 0;

	public static final int TELNET_CONNECTION = 0;
	public static final int SSH_CONNECTION = 1;
	public static final int SSH_PORT = 22;
	public static final int TELNET_PORT = 23;

	private Category logcat = Category.getInstance(RemoteConnection.class);

	protected InputStream in;
	protected OutputStream out;
	/**
	 * Character that monitor(char) stops at after a plain command; enable5 and enable15 change it
	 * to '>', enable10 to '#'.
	 */
	protected char prompt = USER_PROMPT;

	protected String host;
	protected int port;
	protected String username;
	protected String password;

	public abstract void login(String user, String password) throws Exception;

	public abstract void logInToSCE(String password) throws Exception;
	
	public abstract boolean isConnected();

	public abstract void disconnect() throws Exception;
	
	public abstract void pingBox(ServerConfig server) throws Exception;
	
	/**
	 * A null user selects logInToSCE, which takes only the password; any other user goes through
	 * login.
	 */
	public void reconnect(String user, String password) throws Exception{
		if(user!=null){
			login(user,password);
		}
		else{
			logInToSCE(password);
		}
	}

	/**
	 * The prompt is changed before the password is sent, so execCommand waits for the prompt of
	 * the new level.
	 */
	public void enable5(String password){
		writeCommand("enable 5");
		monitor("Password:", MIN_OUTPUT_SIZE);
		prompt = '>';
		execCommand(password);
	}

	public void enable10(String password){
		writeCommand("enable 10");
		monitor("Password:", MIN_OUTPUT_SIZE);
		prompt = '#';
		execCommand(password);
	}

	public void enable15(String password){
		writeCommand("enable 15");
		monitor("Password:", MIN_OUTPUT_SIZE);
		prompt = '>';
		execCommand(password);	
	}

	/**
	 * Reads one byte at a time until lastChar or end of stream, then drains any bytes already
	 * available so they are not left for the next read. On IOException it returns whatever was
	 * read before the error.
	 */
	public String monitor(char lastChar){
		StringBuffer buffer = new StringBuffer();
		try {
			int r= in.read();
			while(r!=-1){
				char ch=(char)r;
				System.out.print(ch);
				buffer.append(ch);
				if(ch==lastChar){
					break;
				}
				r = in.read();
			}		
			while(in.available()!=0){
				buffer.append(monitor()).toString();
			}
			logInfo(buffer.toString());
		} catch (IOException ioe) {
			System.out.println("Exception while reading input stream "+ioe);
			ioe.printStackTrace();
		}		
		return buffer.toString();
	}

	/**
	 * Blocks for one byte, then keeps reading only while more bytes are already available, so it
	 * returns at the first pause in the output.
	 */
	public String monitor(){
		StringBuffer buffer = new StringBuffer();
		try {
			char ch= (char)in.read();
			while(true){
				System.out.print(ch);
				buffer.append(ch);
				if(in.available()==0){
					break;
				}
				ch = (char)in.read();
			}
			logInfo(buffer.toString());
		} catch (IOException ioe) {
			System.out.println("Exception while reading input stream "+ioe);
			ioe.printStackTrace();
		}		
		return buffer.toString();
	}

	/**
	 * Returns true when terminatingString shows up before the BASH prompt or a pause in output.
	 * With a nonzero minOutputSize and too few bytes available, it polls five times at
	 * three-second intervals, about 15 seconds in all, and restarts with no size check once enough
	 * bytes arrive. If output ends with BASH while more bytes are pending, it recurses and the
	 * result comes from the later text.
	 */
	public boolean monitor(String terminatingString, int minOutputSize){
		boolean terminatingStringFound=false;
		try {
			char ch= (char)in.read();

			StringBuffer buffer = new StringBuffer();
			boolean sizeMatches=(minOutputSize==MIN_OUTPUT_SIZE)?true:(in.available()>=minOutputSize);

			while(true){
				System.out.print(ch);
				buffer.append(ch);

				if(buffer.toString().endsWith(BASH)){
					if(in.available()!=0){
						terminatingStringFound=monitor(terminatingString,MIN_OUTPUT_SIZE);
					}
					else{
						terminatingStringFound=false;
					}
					logInfo(buffer.toString());
					break;
				}
				else if(buffer.toString().contains(terminatingString)){
					logInfo(buffer.toString());
					while(in.available()!=0){
						ch = (char)in.read();
						if(ch ==' '){
							buffer.append(ch);
						}
						else if(terminatingString.contains(MARKER_STRING)){
							monitor(terminatingString,MIN_OUTPUT_SIZE);
						}else{
							monitor(prompt);
						}
					}
					terminatingStringFound=true;
					break;
				}
				else if(in.available()==0&&sizeMatches){
					terminatingStringFound = false;
					logInfo(buffer.toString());
					break;
				}
				else if (!sizeMatches){
					int counter=5;
					logInfo(buffer.toString());
					while(true){
						if(counter--==0){
							break;
						}
						sleep(3);
						if(in.available()>=minOutputSize){
							return monitor(terminatingString, MIN_OUTPUT_SIZE);
						}
					}
					sizeMatches=true;
					if(in.available()==0){
						break;
					}
				}
				ch = (char)in.read();
			}
		} catch (Exception ioe) {
			System.out.println("Exception while reading input stream "+ioe);
			ioe.printStackTrace();
		}		
		return terminatingStringFound;
	}

	public void waitUntil(String terminatingString){		
		StringBuffer buffer = new StringBuffer();
		try {
			// one buffer for all the reads, so the text is found when it arrives split over two of them
			int r = in.read();
			while(r!=-1){
				char ch=(char)r;
				System.out.print(ch);
				buffer.append(ch);
				// Only the tail window is searched; for "Password:" (9 characters) just the last 9
				// buffered characters are checked per byte.
				if(buffer.indexOf(terminatingString, Math.max(0, buffer.length()-terminatingString.length()))!=-1){
					while(in.available()!=0){
						buffer.append(monitor());
					}
					logInfo(buffer.toString());
					return;
				}
				r = in.read();
			}
			logInfo(buffer.toString());
		} catch (IOException ioe) {
			System.out.println("Exception while reading input stream "+ioe);
			ioe.printStackTrace();
		}
		// Reached on end of stream or after a read error.
		throw new IllegalStateException("The connection ended before \""+terminatingString+"\" arrived");
	}

	public void waitUntilBash(){
		StringBuffer buffer = new StringBuffer();
		try {
			int r = in.read();
			while(r!=-1){		
				char ch=(char)r;
				System.out.print(ch);
				buffer.append(ch);
				if(buffer.toString().endsWith(BASH)){
					logInfo(buffer.toString());
					// The shell's echo of the PS1 assignment line itself ends with BASH, so that
					// buffer is discarded and reading goes on to the real prompt.
					if(!buffer.toString().contains("PS1=\"")){
						return;
					}
					buffer.delete(0, buffer.length());
				}
				r = in.read();
			}
		} catch (IOException ioe) {
			System.out.println("Exception while reading input stream "+ioe);
			ioe.printStackTrace();
		}
		throw new IllegalStateException("The connection ended before the prompt arrived");
	}

	public boolean cd(String destinationDir){
		writeCommand("cd "+destinationDir);

		// monitor returns true when the error text was seen, hence the negation; the minimum size
		// of 5, the length of BASH, gives slow replies time to arrive.
		boolean isDirectoryValid=!monitor(": No such file or directory",BASH.length());
		return isDirectoryValid;
	}

	public void writeCommand(String command){
		try {
			// The newline submits the line to the remote shell; getBytes uses the platform default
			// charset.
			command = command + "\n";
			out.write(command.getBytes());
			out.flush();
		} catch (IOException e) {
			System.out.println("Exception while writing command to output stream "+e);
			e.printStackTrace();
		}
	}

	public void execCommand(String command){
		// Any command containing "tar" anywhere takes this path and waits for the marker through
		// waitUntil instead of stopping at the first prompt character.
		if(command.contains("tar")){
			// The current time in milliseconds makes the marker differ between calls.
			String terminatingString = MARKER_STRING+System.currentTimeMillis();
			// the marker is typed split by empty quotes, so the shell's echo of the typed line does not end the wait
			command="echo ` "+command+" ; echo "+MARKER_STRING+"\"\""+terminatingString.substring(MARKER_STRING.length())+" `";
			writeCommand(command);
			waitUntil(terminatingString);
		}else{
			writeCommand(command);
			monitor(prompt);
		}
	}

	/**
	 * The username is recorded as root before the password is checked; a true result from monitor
	 * means su printed an error.
	 */
	public void su(String password) throws Exception{
		this.password=password;
		username = ROOT_USERNAME;
		writeCommand("su");
		waitUntil("Password:");
		writeCommand(password);
		if(monitor("su:", 3)){
			throw new Exception("Incorrect Root Password");
		}
		setAndMonitorBash();
	}

	public void su(String username, String password, boolean loggedInAsRoot) throws Exception{
		this.username = username;
		this.password= password;
		writeCommand("su "+username);
		if(!loggedInAsRoot){
			waitUntil("Password:");
			writeCommand(password);
			if(monitor("su:", 3)){
				throw new Exception("Incorrect User["+username+"]Password");
			}			
		}
		else{			
			monitor();
		}
		setAndMonitorBash();
	}

	protected void setAndMonitorBash(){
		writeCommand("bash");
		monitor();
		writeCommand("PS1=\""+BASH+"\"");

		waitUntilBash();
	}	

	/**
	 * Compares against the username that the su methods record.
	 */
	public boolean isRoot() {
		return username.equals(ROOT_USERNAME);
	}

	/**
	 * timePeriod is in seconds; an interruption is printed and otherwise ignored.
	 */
	public void sleep(int timePeriod){
		try {
			Thread.sleep(timePeriod*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void logInfo(Object msg){
		// Only an empty StringBuffer is skipped; an empty String is still logged.
		if(msg instanceof StringBuffer&&((StringBuffer)msg).toString().length()==0){
			return;
		}
		logcat.info(msg);
	}

	public void logError(Object msg){
		if(msg instanceof StringBuffer&&((StringBuffer)msg).toString().length()==0){
			return;
		}
		logcat.error(msg);
	}
}
