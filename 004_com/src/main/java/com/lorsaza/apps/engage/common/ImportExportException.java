package com.lorsaza.apps.engage.common;

/**
 * Base class for Policy Engine java import and export exceptions
 */
public class ImportExportException extends Exception {

	/**
	 * Represents an unknown import format.
	 */
	protected static final ImportExportException UNKNOWN_FORMAT =
		new ImportExportException("Unknown Format");

	/**
	 * Creates ImportExportException
	 */
	public ImportExportException() { }
	
	/**
	 * Creates ImportExportException with a given cause
	 */
	public ImportExportException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Creates ImportExportException with a given message
	 */
	public ImportExportException(String msg) {
		super(msg);
	}
	
	/**
	 * Creates ImportExportException with a given cause and message
	 */
	public ImportExportException(String msg, Throwable cause) {
		super(msg,cause);
	}

}
