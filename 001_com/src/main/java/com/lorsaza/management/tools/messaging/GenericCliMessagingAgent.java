/*
 * Runs a command-line session over a CliConnection built from the stored host and port. Startup
 * opens the connection and waits for a generic prompt. Commands are then sent through it, and each
 * reply from sendCommand, login and sendApproveCommand goes through checkCliError, which turns
 * error or warning text into a MessagingException. Login and approval send a line, wait for a
 * password or question prompt, and then answer through sendCommand. reconnect repeats the startup
 * step.
 */
package com.lorsaza.management.tools.messaging;

import gnu.regexp.REException;

import java.io.IOException;

/**
 * <code>GenericCliMessagingAgent</code> is a messaging agent that communicates using
 * the Command Line Interface protocol. It is a generic CLI agent that can be subclassed
 * to provide a richer command set. 
 */

public class GenericCliMessagingAgent {
	
    /**
     * These fields are public and mutable, and checkCliError reads the two prefixes at call time.
     * Within this class PROMPT changes only in setPrompt; connectionStartup sets the connection's
     * prompt without touching it.
     */
    public String PROMPT = "(\\S)*>";
    public String QUESTION_PROMPT = "(\\S)*\\?(\\S)*";
    public String ERROR_PREFIX = "Error - ";
    public String WARNING_PREFIX = "Warning - ";
    public String PASSWORD_PROMPT = "Password:";
    
    String       _currentPassword;
    
    String 		 _hostname;
    int			 _port;
    
    CliConnection _connection;
	
	/**
	 * Turns each "\n\r" and each "\r\n" into a single "\n" by dropping the carriage return. The
	 * first loop runs to completion before the second, so "a\r\nb\n\rc" becomes "a\nb\nc".
	 */
	public static String removeCRLFs(String text) {
		int i;
		while ((i = text.indexOf("\n\r")) >= 0)
			text = text.substring(0, i+1) + text.substring(i+2);
		while ((i = text.indexOf("\r\n")) >= 0)
			if (0 == i)
				text = text.substring(i+1);
			else
				text = text.substring(0, i) + text.substring(i+1);
		return text;
	}

	public GenericCliMessagingAgent() {
	}
	
	public GenericCliMessagingAgent(String hostname, int port) 
		throws IOException, MessagingException {
		connectToSanityBox(hostname, port);
	}

	public synchronized void connectToSanityBox(String hostname, int port) 
		throws IOException, MessagingException {
		_hostname = hostname;
		_port = port;
		connectionStartup();
	}

	public synchronized void disconnectFromSanityBox() 
		throws IOException, MessagingException {
		_connection.disconnect();
	}

	public void debug()
	{
		_connection.debugCommands = true;
	}

	public synchronized String getConnectionHost() throws IOException, MessagingException {
		return _hostname;
	}
	public synchronized int getConnectionPort() throws IOException, MessagingException {
		return _port;
	}
	protected synchronized String getCurrentPassword() throws IOException, MessagingException {
		return _currentPassword;
	}
	protected synchronized void setPrompt(String prompt) throws IOException, MessagingException {
	    try {
	    	// The connection is updated first, so PROMPT keeps its old value when the pattern
	    	// fails to compile.
	    	_connection.setPrompt(prompt);
	    	PROMPT = prompt;
	    } catch (REException rexp) {
		    throw new MessagingException(rexp.getMessage());	    	
	    }
	}
	
	public synchronized String sendCommand(String command) 
		throws IOException, MessagingException {
		String result = _connection.sendCommand(command);
		checkCliError(result, false);
		return result;
	}
	
	public synchronized String sendApproveCommand(String command) 
		throws IOException, MessagingException {
		_connection.send(command + "\r");
	    try {
	    	_connection.wait(QUESTION_PROMPT);
	    } catch (REException rexp) {
		    throw new MessagingException(rexp.getMessage());
	    }
	    String result = _connection.sendCommand("y");
	    checkCliError(result, false);
	    return result;
	}

	public synchronized void login(String command, String password)
		throws IOException, MessagingException {
		// The password is stored before anything is sent, so getCurrentPassword returns it even if
		// the login then fails.
		_currentPassword = password;
		_connection.send(command + "\r");
	    try {
	    	_connection.wait(PASSWORD_PROMPT);
	    } catch (REException rexp) {
		    throw new MessagingException(rexp.getMessage());
	    }

	    String result = _connection.sendCommand(password);
	    checkCliError(result, false);
	}
	
	/**
	 * The checks run in this order. A leading ERROR_PREFIX or WARNING_PREFIX is stripped and the
	 * rest becomes the exception message; warnings also pass the code 5. Next, a non-empty reply
	 * fails when shouldBeEmpty is set. Last, ERROR_PREFIX found anywhere in the reply fails.
	 */
	public void checkCliError(String result, boolean shouldBeEmpty) throws MessagingException {
		if (result.startsWith(ERROR_PREFIX)) {
			result = result.substring(ERROR_PREFIX.length());
			throw new MessagingException(result);
		} else if (result.startsWith(WARNING_PREFIX)) {
			result = result.substring(WARNING_PREFIX.length());
			throw new MessagingException(result, 5);
		} else if (shouldBeEmpty && ! result.equals("")) {
			throw new MessagingException(result);
		} else if (result.indexOf(ERROR_PREFIX) >= 0) {
			throw new MessagingException(result);
		}
	}
	
	/**
	 * With retries of zero or more, this makes up to retries + 1 attempts and sleeps
	 * secondsBetweenRetries after every failed one, including the last. For example, retries 2
	 * with 5 seconds means three attempts and up to 15 seconds of sleep.
	 */
	public void reconnect(int retries, int secondsBetweenRetries) 
	throws Exception, IOException, MessagingException {
		_connection.disconnect();
		boolean establishedConnectionFlag = false;
		int retryCount = 0;
		IOException ioException = null;
		MessagingException messageException = null;
		
		while ((!establishedConnectionFlag) && (retryCount <= retries)) {
			try {
				connectionStartup();
				establishedConnectionFlag = true;
			} catch (IOException e) {
				// Each catch clears the other variable, so only the exception from the latest
				// attempt is kept and rethrown.
				ioException = e;
				messageException = null;
			} catch (MessagingException e) {
				messageException = e;
				ioException = null;
			} 
	  		if (!establishedConnectionFlag) {
	  			retryCount++;
	  			try { 
	  				Thread.currentThread().sleep(secondsBetweenRetries * 1000);
	  			} catch (Exception ingnoreException) {
	  			}
	  		}		
		}
		
		if (!establishedConnectionFlag) {
			if (ioException != null) {
				throw ioException;
			} 

			throw (messageException);
		}
	}

	
	protected void connectionStartup() throws IOException, MessagingException {
		// Replaces the connection outright and sets its prompt to one or more non-blank characters
		// followed by # or >, such as "router#" or "switch>". It then waits for that prompt with a
		// limit of 5000.
		_connection = new CliConnection(_hostname, _port);
	    try {
	    	// Set it to a generic prompt pattern.
	    	_connection.setPrompt("(\\S)+(#|>)");
	    } catch (REException e) {
	    	// The pattern is constant, so this should never occur.
	    	throw new RuntimeException("Unexpected regexp error " + e);
	    }

	    _connection.wait(_connection.getPromptRegexp(), 5000L);
	}

	/*
	 * Debug client
	 */
	public static void main(String args[]) {
		// Shows the call order the agent needs: connect first, then login, then commands.
		try {
			System.out.println("connecting");
			GenericCliMessagingAgent cli = new GenericCliMessagingAgent();
			
			// The device's address is a setting (com.lorsaza.cli.host, com.lorsaza.cli.port).
			cli.connectToSanityBox(System.getProperty("com.lorsaza.cli.host", "10.1.1.245"),
					Integer.getInteger("com.lorsaza.cli.port", 23000).intValue());
			cli.debug();
			System.out.println("connected to the cli");
			cli.login("enable 15", "<password>");
			System.out.println("----------------examplecorp");
			System.out.println(cli.sendCommand("EMS"));
			
			System.out.println(cli.sendCommand("advertising"));
			System.out.println(cli.sendCommand("?"));
			
			System.out.println(cli.sendApproveCommand("set active false"));
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

}
