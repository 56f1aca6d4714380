package com.lorsaza.management.common.userlog;

import com.lorsaza.logger.userlog.UserLog;

import org.apache.log4j.Logger;

/**
 * Flow control base class
 * 
 */
public abstract class FlowControlMessagesBase
{
	@Override
	public String toString() {
		return super.toString();
	}

	/** logCat for writing to a standard log without flow control and without user log */
	protected Logger logCat = null;
	
	/** enables having more than one process writing messages to the UserLog */
	protected String myLogLogger = null;
	
	/**
	 * writeMessage accepts only these three codes.
	 */
	protected static final short MESSAGE_TYPE_INFO = 0;
	protected static final short MESSAGE_TYPE_WARN = 1;
	protected static final short MESSAGE_TYPE_ERROR = 2;
	
	protected FlowControlMessagesBase(Logger _logCat, String _myLogLogger)
	{
		logCat = _logCat;
		myLogLogger = _myLogLogger;
	}

	/**
	 * try to print log message. may print or may skip this message, depends if
	 * if message is duplicated and if not enough messages of this
	 * type were skipped (depends on the _numOfDelayedMessages parameter)
	 * @param message the message to print
	 */
	public void info(String message)
	{
		info(message, false);
	}
	
	public void warn(String message)
	{
		warn(message, false);
	}
	
	public void error(String message)
	{
		error(message, false);
	}
	
	/**
	 * try to print the message, as long as not duplicated.
	 * @param message the message to print
	 * @param force never skip this message
	 */
	public void info(String message, boolean force)
	{
		setMessage(message, force, MESSAGE_TYPE_INFO);
		return;
	}
	
	public void warn(String message, boolean force)
	{
		setMessage(message, force, MESSAGE_TYPE_WARN);
		return;
	}
	
	public void error(String message, boolean force)
	{
		setMessage(message, force, MESSAGE_TYPE_ERROR);
		return;
	}
	
	abstract protected void setMessage(String message, boolean force, short messageType);
	
	/**
	 * Each message goes to both UserLog under myLogLogger and the plain logger. The writeToUmLog
	 * parameter is not consulted.
	 */
	protected void writeMessage(String message, boolean writeToUmLog, short type)
	{
		switch (type)
		{
		case MESSAGE_TYPE_INFO:
			UserLog.info(myLogLogger, message, false);
			logCat.info(message);
			break;
			
		case MESSAGE_TYPE_WARN:
			UserLog.warn(myLogLogger, message, false);
			logCat.warn(message);
			break;
			
		case MESSAGE_TYPE_ERROR:
			UserLog.error(myLogLogger, message, false);
			logCat.error(message);
			break;
			
		default:
			// Any code other than the three message types is rejected here.
			throw new IllegalArgumentException(type + " is an invalid message type");
		}
	}
	
}
