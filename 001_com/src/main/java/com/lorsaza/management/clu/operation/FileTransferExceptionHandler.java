/*
 * Adds file-transfer messages after the device and base handlers have printed theirs, since
 * super.handle is called first.
 */
package com.lorsaza.management.clu.operation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;

import org.apache.log4j.Logger;

/**
 * Handle file transfer related exceptions.
 */
public class FileTransferExceptionHandler extends DeviceExceptionHandler 
{
    private static Logger logcat = Logger.getLogger(FileTransferExceptionHandler.class);

	public void handle(Throwable t) 
	{
		super.handle(t);
		// BindException and FileNotFoundException are both IOException subclasses, so they must be
		// tested before the general IOException branch.
		if (t instanceof BindException)
		{
			System.err.println("failed to open FTP port on local machine");
		}
		else if (t instanceof FileNotFoundException)
		{
			System.err.println("file not found (" + t.getMessage() + ")");
		}
		else if (t instanceof IOException)
		{
			System.err.println(t.getMessage());
		}	
	}
}
