package com.lorsaza.management.framework.fsmanager;

 /**
  * File with this name cannot be created
  *  
  */
public class FileNameException extends Exception
{
	/**
	 * Checked exception raised when a file cannot be created under the requested name.
	 */
	private static final long serialVersionUID = -2949920030975322518L;

	public FileNameException(String msg)
	{
		super(msg);
	}
}
