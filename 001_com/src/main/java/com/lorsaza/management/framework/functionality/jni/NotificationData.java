/*
 * Holds one parsed notification: its code, human-readable description, and parameter values. The
 * notification thread hands the three parts to the listener.
 */
package com.lorsaza.management.framework.functionality.jni;

public class NotificationData {
	private int code;
	private String description;
	private NativeMethodCallOutputParameters parameters;

	/**
	 * Package-private, so only code in this package creates these.
	 */
	NotificationData(int code, String description,
			NativeMethodCallOutputParameters parameters) {
		this.code = code;
		this.description = description;
		this.parameters = parameters;
	}

	final public int getCode() {
		return code;
	}

	final public String getDescription() {
		return description;
	}

	final public NativeMethodCallOutputParameters getParameters() {
		return parameters;
	}
}
