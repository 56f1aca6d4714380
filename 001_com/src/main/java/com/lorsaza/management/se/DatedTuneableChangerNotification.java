/*
 * JMX notification telling listeners that a dated tuneable has changed, carrying the tuneable's
 * name and new value as strings.
 */
package com.lorsaza.management.se;

import javax.management.Notification;

/**
 * Dated Tuneable Changed Notification
 */
public class DatedTuneableChangerNotification extends Notification {

	private static final long serialVersionUID = -5037530611897241672L;

	// Dated Tuneable specific		
	protected String tuneableName;
	protected String tuneableValue;
	
	DatedTuneableChangerNotification(Object source, String tuneableName, String tuneableValue) {
		// Every instance uses the same type string, a sequence number of 0 and a fixed message.
		super("agent.DatedTuneableChangerNotification", source, 0, "Dated tuneable changed");
		this.tuneableName = tuneableName;
		this.tuneableValue = tuneableValue;
	}

	public String getTuneableName() {
		return tuneableName;
	}
	
	public String getTuneableValue() {
		return tuneableValue;
	}
}
