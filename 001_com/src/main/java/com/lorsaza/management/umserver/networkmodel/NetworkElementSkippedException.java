/*
 * Signals that a network element was skipped, optionally carrying that element's logical name.
 */
package com.lorsaza.management.umserver.networkmodel;

public class NetworkElementSkippedException extends Exception {


	private static final long serialVersionUID = 5617635866383073039L;

	NetworkElementSkippedException() {
		super();
	}
	
	NetworkElementSkippedException(String message) {
		super(message);
	}
	
	NetworkElementSkippedException(String message, String logicalName) {
		this(message);
		this.logicalName = logicalName;
	}
	
	public String getLogicalName() {
		return logicalName;
	}

	/**
	 * Kept as the placeholder text unless the two-argument constructor supplies a name.
	 */
	private String logicalName = "No logical name given"; 
}
