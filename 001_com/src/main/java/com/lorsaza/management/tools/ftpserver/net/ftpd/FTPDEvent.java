package com.lorsaza.management.tools.ftpserver.net.ftpd;

import java.util.EventObject;

/**
 *  An event sent by a FTP daemon to indicate that a new command has arrived.
 *
 *
 */
public class FTPDEvent extends EventObject {
	
	private static final long serialVersionUID = -3235142200226766601L;
	String command;

	/**
	 *  Constructor for FTPDEvent
	 *
	 * @param  source    The source connection
	 * @param _command The command received
	 */
	public FTPDEvent(FTPDConnection source, String _command) {
		// The connection is kept as the EventObject source rather than in a field of its own.
		super(source);
		command = _command;
	}


	/**
	 * Gets the connection that received the command.
	 *
	 * @return The connection value
	 */
	public FTPDConnection getConnection() {
		// The constructor accepts only an FTPDConnection as source, so this cast matches what was
		// stored.
		return (FTPDConnection) getSource();
	}


	/**
	 * Gets the command received on the connection.
	 *
	 * @return The command value
	 */
	public String getCommand() {
		return command;
	}

}
