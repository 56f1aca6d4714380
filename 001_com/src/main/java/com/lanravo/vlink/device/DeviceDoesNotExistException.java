package com.lanravo.vlink.device;

/**
 * Thrown when an operation names a device that the VLM does not hold.
 */
public class DeviceDoesNotExistException extends Exception
{
	/**
	 * Keep this value unless the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public DeviceDoesNotExistException(String message)
	{
		super(message);
	}
}
