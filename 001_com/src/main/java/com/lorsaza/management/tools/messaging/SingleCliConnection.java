package com.lorsaza.management.tools.messaging;

import gnu.regexp.REException;

import java.io.IOException;

/**
 * SingleCliConnection is a class wrapping a single CLI connection to a device.
 */
class SingleCliConnection {
	//several states for the state mechanism
	public static final int STATE_ROOT=0;
	public static final int STATE_CONFIGURE=1;
	public static final int STATE_INTERFACE_LINECARD=2;

	public String getBaseDir() {
		return "/";
	}

	String ftpUserName, ftpPassword, ftpHost, ftpPort;
		
	public void setFtpParameters(String username, String password, String host) {
		ftpUserName=username;
		ftpPassword=password;
		ftpHost=host;
		ftpPort=null;		
	}

	public void setFtpParameters(String username, String password, String host, String port) {
		ftpUserName=username;
		ftpPassword=password;
		ftpHost=host;
		ftpPort=port;		
	}


	CliConnection connection;
	int currentAuthorizationLevel;	
	String currentPassword;
	String hostname;
	int port;

	
	//the current state of this connection
	private int currentState=0;

    private SingleCliConnection() {
    }
		
	/**
	 * Constructor - creates a cli connection on the given port of the given host. 
	 * 
	 * @param hostname
	 * @param port
	 * @throws IOException
	 * @throws MessagingException
	 */
    protected SingleCliConnection(String hostname, int port) throws IOException, MessagingException {
		this();
		this.hostname=hostname;
		this.port=port;
		connectionStartup();
    }
    
    /**
     * Sets the authorization level of the connection to the given authorization level.
     * 
     * @param level - the authorization level to be set for this connection
     * @param password - the associated password
     * @throws IOException
     * @throws MessagingException
     */ 
    public void setAuthorizationLevel(int level, String password) throws IOException, MessagingException {
    	// The enable command is bounded by a 30 second wait; on a CLI error checkCliError is
    	// called with true, so currentAuthorizationLevel and currentPassword stay unchanged.
    	String result=connection.sendCommand("enable password "+password+" "+level, 30000);
		CliMessagingAgent.checkCliError(result, true);
		//we replace the prompt with a very peculiar string to be sure to avoid collision 
		//when we send the machine-mode command to the terminal
		result=connection.sendCommand("set special-prompt A1B2C3D4E5F6G7>");
		CliMessagingAgent.checkCliError(result, true);
		try {
			connection.setPrompt("A1B2C3D4E5F6G7>");
		} catch (REException e) {
			throw new RuntimeException("Unexpected regexp error "+e);
		}
		// This must follow setPrompt, so its response is read up to the fixed prompt and not the
		// generic pattern.
		result=connection.sendCommand("enable machine-mode");
		CliMessagingAgent.checkCliError(result, true);
		// Stored only after every command succeeded; reconnect replays these values on a new
		// connection.
		currentAuthorizationLevel=level;
		currentPassword=password;
    }
    
    protected void finalize() throws Throwable {
    	connection.disconnect();
    }
    
    protected String getCurrentPassword() {
		return currentPassword;
	}





	/**
    * Transitions the connection from the current state to the global configuration state
     * 
     * @throws IOException
     * @throws MessagingException
     */
    public void gotoConfigureState() throws IOException, MessagingException {
    	// STATE_CONFIGURE falls through unchanged, so calling this while already configuring sends
    	// nothing.
    	switch (currentState) {
    		case STATE_ROOT:
            	String result=connection.sendCommand("configure");
        		CliMessagingAgent.checkCliError(result, true);
    		    break;
    		case STATE_INTERFACE_LINECARD:
    		    // Leaving the interface state by one exit lands in the configure state, which is
    		    // then assigned below.
    		    exitState();
    		    break;
    	}
    	currentState=STATE_CONFIGURE;
    }

    /**
     * Exists the last state of the connection and transition to the previous one.
     * From the interface configuration state it will transition to the Global configuration state 
     * and from the Global configuration state it will transition to the root state.
     * 
     * @throws IOException
     * @throws MessagingException
     */
    public void exitState() throws IOException, MessagingException {
    	// No exit is sent from the root state, so exitAll and repeated exitState calls are
    	// harmless there.
    	if (currentState!=STATE_ROOT) {
        	String result=connection.sendCommand("exit");
    		CliMessagingAgent.checkCliError(result, true);
    	}
    	switch (currentState) {
    		case STATE_CONFIGURE:
    		    currentState=STATE_ROOT;
    		    break;
    		case STATE_INTERFACE_LINECARD:
    		    currentState=STATE_CONFIGURE;
    		    break;
    		// Any unknown state value is reset to root after one exit.
    		default:
    			currentState=STATE_ROOT;
    			break;
    	}
    }

    /**
     * Exists all the states the connection in the states stack and transitions it to the root state
     * @throws IOException
     * @throws MessagingException
     */
    public void exitAll() throws IOException, MessagingException {
    	// Each pass lowers the state by one level, so this takes at most two exits.
    	while (currentState!=STATE_ROOT) 
    		exitState();
    }


    
    /**
     * Transitions the connection to the interface linecard configuration state.
     * The given slot will be used for the tranition
     * @param slot the linecard slot number to be used for the configuration
     * @throws IOException
     * @throws MessagingException
     */
    public void gotoInterfaceState(int slot) throws IOException, MessagingException {
    	// From root the call recurses once after entering configure, then takes the
    	// STATE_CONFIGURE branch; from the interface state no command is sent and the slot
    	// argument is ignored.
    	switch (currentState) {
    		case STATE_ROOT:
    		    gotoConfigureState();
    		    gotoInterfaceState(slot);
    		    break;
    		case STATE_CONFIGURE:
            	String result=connection.sendCommand(CliMessagingAgent.formatGotoInterfaceState(slot));
        		CliMessagingAgent.checkCliError(result, true);
		    break;
    	}
    	currentState=STATE_INTERFACE_LINECARD;
    }
    
    /**
     * reconnect reestablishes the connection to the CLI, retrying on failure.
     * 
     *
     * @param retries
     * @param secondsBetweenRetries
     * @throws Exception
     * @throws IOException
     * @throws MessagingException
     */
    public void reconnect(int retries, int secondsBetweenRetries) throws Exception, IOException, MessagingException {
    	// The old connection is dropped before any retry; connectionStartup then reads its timeout
    	// before replacing it.
    	connection.disconnect();
    	boolean establishedConnectionFlag=false;
	    int retryCount=0;
	    IOException ioException=null; 
	    MessagingException messageException=null;
	    while (!establishedConnectionFlag && retryCount<=retries)
	    {
	        try
	        {
	            connectionStartup();
	            establishedConnectionFlag=true;
	        }
	        catch (IOException e1){ioException=e1; messageException=null;}
	        catch (MessagingException e2){messageException=e2;ioException=null;}

	        if(!establishedConnectionFlag)// sleep only if there was an exception
	        {
	        	retryCount++;
	            try{Thread.currentThread().sleep(secondsBetweenRetries*1000);}catch(Exception ingnoreException){ }
	        }
	    }
	    if(!establishedConnectionFlag)
	    {
	        // Only the exception of the last failed attempt is rethrown, because each catch clears
	        // the other variable.
	        if (ioException!=null) throw ioException;
	        else throw messageException;
	    }
	    //we have a new connection, set the authorization level on it
	    currentState=STATE_ROOT;
	    setAuthorizationLevel(currentAuthorizationLevel, currentPassword);
    }
    
    
    //connect to the device
    protected void connectionStartup() throws IOException, MessagingException {
    	// -1 marks that no earlier connection exists, so a reconnect keeps the timeout of the
    	// connection it replaces.
    	long oldTimeout=-1L;
		if (connection!=null) oldTimeout=connection.getTimeout();
	    connection=new CliConnection(hostname, port);
	    if (oldTimeout!=-1) connection.setTimeout(oldTimeout);
	    connection.debugCommands=true;
    	//connect and wait for password
	    boolean newPrompt=true;
	    
    	try {
    		try { 
    			connection.setPrompt("Password:");
    			// A missing password prompt within 10 seconds is not fatal; the startup goes on
    			// without sending a password.
    			connection.wait("Password:", 10000);
    		} catch (REException e) {
    			throw new RuntimeException("Unexpected regexp error "+e);
    		} catch (TimedOutException e) {
    			System.out.println("Password: not found");
    			newPrompt=false;
    		}

    		// Matches a non-space run ending in # or >, the prompt expected until
    		// setAuthorizationLevel installs the special one.
    		connection.setPrompt("(\\S)+(#|>)");		
    		if (newPrompt) {
    			connection.sendCommand("<cli-password>", 5000);
    		}
    	} catch (REException e) {
    		throw new RuntimeException("Unexpected regexp error "+e);
    	}
    	


    }

}
