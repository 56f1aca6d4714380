/*
 * Holds a default metering level from 0 to 4, parsed from text, where level 0 or a disabled
 * spelling means the action is off. toString gives the number only when enabled and "disabled"
 * otherwise, so the stored level is not written for an off action.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class ActionDefaultMetering implements Serializable {

	public static final String DISABLED = "disabled";

	public static final int MIN_METERING_VALUE = 0;
	public static final int MAX_METERING_VALUE = 4;
	int defaultMetering;
	boolean enabled;

	public ActionDefaultMetering() {
		defaultMetering = 0;
		enabled = false;
	}

	public ActionDefaultMetering(String actionDefaultMetering) {
		if (actionDefaultMetering.equals("not-active")
				|| actionDefaultMetering.startsWith(DISABLED))
			enabled = false;
		else {
			setDefaultMetering(Integer.parseInt(actionDefaultMetering));
		}
	}

	public String toString() {
		if (enabled)
			return defaultMetering + "";
		else
			return DISABLED;
	}

	public boolean equals(Object obj) {
		if (obj instanceof ActionDefaultMetering) {
			ActionDefaultMetering other = (ActionDefaultMetering) obj;
			return other.enabled == enabled
					&& other.defaultMetering == defaultMetering;
		}
		return false;
	}

	public boolean isDefault() {
		return !enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDefaultMetering(int defaultMetering) {
		if ((defaultMetering < MIN_METERING_VALUE)
				|| (defaultMetering > MAX_METERING_VALUE))
			throw new IllegalArgumentException("The legal values are between "
					+ MIN_METERING_VALUE + " and " + MAX_METERING_VALUE);
		this.defaultMetering = defaultMetering;

		// For example "3" stores 3 and enables the action, while "0" passes the range check but
		// leaves it disabled.
		if (defaultMetering == 0)
			enabled = false;
		else
			enabled = true;
	}

	public int getDefaultMetering() {
		return defaultMetering;
	}
}
