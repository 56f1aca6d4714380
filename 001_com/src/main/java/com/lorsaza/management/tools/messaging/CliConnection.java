package com.lorsaza.management.tools.messaging;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.IOException;
import java.util.Date;

// CliConnection is not thread safe.
public class CliConnection {
    /**
     * Default per-command timeout in milliseconds; changing it affects only connections that later
     * call setTimeoutToDefault or are created afterwards.
     */
    public static long SEND_TIME_OUT = 240 * 1000; // 4 minutes
    private long sendTimeOut = SEND_TIME_OUT;

    CliIO cio;
    public boolean debugRaw = false; 	// turns on printing of raw sends and receives
    public boolean debugCommands = false;	// turns on printing of commands
    public boolean debugMatch = false;	// turns on printing of received buffer on match

    private String prompt;
    private RE promptRegexp;
    private String passwordWord = "Password:";
    private String loginWord = "login:";
	private static String defaultPrompt = "\\$ ";

	public CliConnection(String host) 
			throws IOException {  
		try {
			cio = new CliIO();
			// The prompt regexp must be set before sendCommand is used; the default expects a
			// shell "$ " prompt.
			setPrompt(defaultPrompt);
			cio.connect(host);
		} catch (REException re) {
			throw new RuntimeException("CliConnection::CliConnection unexpceted regular expression error");
		}
	}

    public CliConnection(String host, int portNumber) throws IOException {
        try {
            cio = new CliIO();
            setPrompt(defaultPrompt);
            cio.connect(host, portNumber);
        } catch (REException re) {
            throw new RuntimeException("CliConnection::CliConnection unexpceted regular expression error");
        }
    }

	public int getLocalPort() {
		return cio.getLocalPort();
	}

    /**
     * Sets the MessagingListener listener for this CliConnection
     */
    public void setMessagingListener(MessagingListener listener) {
		cio.setMessagingListener(listener);
    }

    /**
     * Get the MesagingListener for this CliConnection.
     * @return The listener for this CliConnection.
     */
    public MessagingListener getMessagingListener() {
		return cio.getMessagingListener();
    }
	
	// Waits until the given regular expression matches the received data and
	// returns the match. A negative timeout blocks indefinitely; otherwise a
	// TimedOutException is thrown once the timeout elapses.

	public REMatch wait(String re) throws IOException, TimedOutException, REException {
	    return wait(re, -1);
	}

	/**
	 * Received text accumulates in buf until the pattern matches, so a prompt split across reads
	 * is still found.
	 */
	public REMatch wait(RE re, long timeout) throws IOException, TimedOutException {
		if (debugMatch) {
	    	System.out.println("wait(" + re + ", " + timeout + ")...");
		}
		StringBuffer buf = new StringBuffer();
		REMatch match = null;

		long t = 0;
		if (timeout >= 0) {
	    	t = new Date().getTime() + timeout;
		}
	
		while (true) {
	    	if (timeout >= 0) {
				if (new Date().getTime() > t) {
					throw new TimedOutException("received buffer: " + buf.toString());
				}
				// With a timeout the loop polls available() every 20 ms so receive() is not called
				// while nothing is pending; without one receive() may block.
				while (available() <= 0) {
					if (new Date().getTime() > t) {
						throw new TimedOutException("received buffer: " + buf.toString());
					}
					try {
						Thread.currentThread().sleep(20);
					} catch(InterruptedException e) {
					}
				}
	    	}

	    	buf.append(receive());
	    	if ((match = re.getMatch(buf)) != null)
				break;	
		}
		
		if (debugMatch) {
	    	System.out.println("-------------------------------------------");
	    	System.out.println("match is :" + match.toString());
	    	System.out.println("buffer is :" + buf.toString());
	    	System.out.println("-------------------------------------------");
		}
		return match;
    }


	public REMatch wait(String re, long timeout) throws IOException, TimedOutException, REException {
	    return wait(new RE(re), timeout);
	}

	public REMatch wait(String re, long timeout, int cflags) throws IOException, TimedOutException, REException {
	    return wait(new RE(re, cflags), timeout);
	}

	// returns how many bytes are available for reading
	public int available() throws IOException {
	    return cio.available();
	}

	public String receive() throws IOException {
		String s = new String(receiveBytes());
		if (debugRaw) {
	    	System.out.println("<< " + s);
		}
		return s;
    }

    public byte[] receiveBytes() throws IOException {
        return cio.receive();
    }

    public void send(String s) throws IOException {
        if (debugRaw) {
            System.out.println(">> " + s);
        }
        // Commands are encoded as ASCII, so non-ASCII characters are not sent as written.
        byte[] buf = s.getBytes("ASCII");
        cio.send(buf);
    }

    /**
     * sendCommand also performs the following actions
     * 1. run trim on the result's so all extra CR and LF's are removed
     * from beginning and end
     * 2. if the result begins with the command being sent, strip it from
     * the result.
     *
     * finally, a '\r' is added to command if it does not end with one
     */
    public String sendCommand(String command, long timeout) throws IOException, TimedOutException {
		String nl = "";
		// An empty command throws StringIndexOutOfBoundsException here.
		if (command.charAt(command.length() - 1) != '\r')
		    nl = "\r";

		if (debugCommands) {
	    	System.out.println("sending command:" + command);
		}

		send(command + nl);

		REMatch match = wait(promptRegexp, timeout);
		// Sub-expression 1 of promptRegexp holds everything before the line break that precedes
		// the prompt.
		String result = (match.toString()).substring(match.getSubStartIndex(1), match.getSubEndIndex(1));

		if (debugCommands) {
	    	System.out.println("got result:" + result);
		}

		// now trim result
		if (result.startsWith(command)) // first strip command
		    result = result.substring(command.length());

		// The appended X stops trim() from removing trailing whitespace, so only one trailing CR,
		// LF, CRLF or LFCR is stripped below.
		result = (result + "X").trim(); // add a trailing X after trim so we can substring after match

        if (result.endsWith("\r\nX") || result.endsWith("\n\rX")) { // strip off 2 chars
            result = result.substring(0, result.length() - 3);
        } else if (result.endsWith("\rX") || result.endsWith("\nX")) { // strip off 1 char
            result = result.substring(0, result.length() - 2);
        } else {
            result = result.substring(0, result.length() - 1); // just chop off the X
        }

		if (debugCommands) {
	    	System.out.println("final result:" + result);
		}
	
		return result;
    }

    public String sendCommand(String command) throws IOException, TimedOutException {
		return sendCommand(command, sendTimeOut); 
    }

	public void send(byte[] buf) throws IOException {
	    cio.send(buf);
	}

	public void login(String userName, String password) throws IOException, TimedOutException {
			try {
			// Uses wait without a timeout, so a device that never prints the login word blocks
			// forever.
			wait(loginWord);
			send(userName + "\r");
			wait(passwordWord);
			sendCommand(password + "\r");		
		} catch (REException re) {
			throw new RuntimeException("CliConnection::login unexpected re exception");
		}
    }

    public void setPrompt(String prompt) throws REException {
		if (prompt == null)
	    	throw new IllegalArgumentException("null prompt.");

		this.prompt = prompt;

		// Complicated regular expression is needed here.  We want
		// to set prompt like this: prompt = "root@router#"
		//
		// Now what could happen is the device could echo the command
		// we sent without knowing it, like this: "root@router#" "root@router#"
		// 
		// Or, there could be other prompts, like an "enable":
		// "root@router> enable\n"
		// "Password:"
		// "****"
		// "root@router#"
		//
		// What we really care about is the result of the command
		// so we will need a regular expression like this:
		// "^(.*)(\r|\n)+root@router# "
		// That's what promptRegexp is all about
		//
		promptRegexp = new RE("^(.*)" + "(" + "\r|\n)" + "+" + prompt, 4);
    }

	// Returns the regular expression used by sendCommand() to detect the
	// prompt. Its first sub-expression captures the output of the command.
	public RE getPromptRegexp() {
		return promptRegexp;
    }

    /**
     * Affects only connections constructed afterwards.
     */
    public static void setDefaultPrompt(String prompt) {
		if (prompt == null)
	    	throw new IllegalArgumentException("null prompt.");

		defaultPrompt = prompt;
    }

    public void setLoginWord(String word) {
		loginWord = word;
    }

    public void setPasswordWord(String word) {
		passwordWord = word;
    }

    public void disconnect() throws IOException {
		if (cio != null) {
			cio.disconnect();
		}
		// Clearing cio makes repeat calls harmless but leaves later sends to fail with
		// NullPointerException.
		cio = null;
    }

    public void setTimeoutToDefault() {
		sendTimeOut = SEND_TIME_OUT;
    }

    public void setTimeout(long timeoutMilliseconds) {
		sendTimeOut = timeoutMilliseconds;
    }

    public long getTimeout() {
		return sendTimeOut;
    }

	public void sanityEnable (int level, String password) throws IOException, TimedOutException, MessagingException {
			try {
			send ("enable " + level + "\r");
			wait (passwordWord);
				try {
					sendCommand(password + "\r");
				} catch (TimedOutException e) {
				    send("\r\r\r");
					throw new BadPasswordException();
		    	}
			
		} catch (REException re) {
			throw new RuntimeException("CliConnections::sanityEnable unexpected regexp exception");
		}
	}

    @Override
    public void finalize() {
		try {
	    	disconnect();
		} catch (IOException e) {
		}
	}

}
