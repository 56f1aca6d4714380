/*
 * Thrown inside Connection.login when an EMS host fails the SM version check.
 */
package com.lorsaza.apps.engage;

public class InvalidEMSDeviceException extends Exception {
	public InvalidEMSDeviceException()
	{
		super();
	}
	
	public InvalidEMSDeviceException(String msg){
		super(msg);	
	}
	
}
