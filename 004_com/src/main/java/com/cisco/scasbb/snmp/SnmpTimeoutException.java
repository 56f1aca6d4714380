package com.cisco.scasbb.snmp;

/**
 * This class is an exception that is thrown by SnmpSession in case a timeout
 * occurs while waiting for a response for a SNMP request
 * 
 * 
 */
public class SnmpTimeoutException extends Exception
{

	private static final long serialVersionUID = -665031500312989043L;

	public SnmpTimeoutException()
	{
		super();
	}

	/**
	 * @param arg0
	 */
	public SnmpTimeoutException(String arg0)
	{
		super(arg0);
	}

	/**
	 * @param arg0
	 */
	public SnmpTimeoutException(Throwable arg0)
	{
		super(arg0);
	}

	/**
	 * @param arg0
	 * @param arg1
	 */
	public SnmpTimeoutException(String arg0, Throwable arg1)
	{
		super(arg0, arg1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		// Only the class name is returned, so the message given to the constructor does not appear
		// in toString output or in logs that rely on it.
		return this.getClass().getName();
	}

}
