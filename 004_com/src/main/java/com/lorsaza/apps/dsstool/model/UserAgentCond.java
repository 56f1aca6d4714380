package com.lorsaza.apps.dsstool.model;

/**
 * The user agent an HTTP request must carry; a simple condition whose value is that text.
 */
public class UserAgentCond implements Condition {
	private String userAgent;

	public UserAgentCond() {
		// Starts with empty text, not null.
		this("");
	}

	public UserAgentCond(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public Object getValue() {
		return getUserAgent();
	}

	public boolean isEnumeration() {
		return false;
	}

	/**
	 * Simple and not an enumeration, so its value is just the text returned by getValue.
	 */
	public boolean isSimple() {
		return true;
	}

	/**
	 * A non-String value throws ClassCastException; null is stored as it is.
	 */
	public void setValue(Object value) {
		setUserAgent((String) value);
	}
}
