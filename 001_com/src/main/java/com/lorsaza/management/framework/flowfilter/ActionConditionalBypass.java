/*
 * Holds an on/off bypass setting parsed from text: "enable" or "active" turn it on, "disable" or
 * "non-active" turn it off, and any other string throws IllegalArgumentException. toString writes
 * only "enable" or "disable", and the off state counts as the default.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class ActionConditionalBypass implements Serializable {
	boolean enabled;

	public ActionConditionalBypass() {
		enabled = false;
	}

	public ActionConditionalBypass(String actionConditionalBypass) {
		if (actionConditionalBypass.equals("disable")
				|| actionConditionalBypass.equals("non-active"))
			enabled = false;
		else if (actionConditionalBypass.equals("enable")
				|| actionConditionalBypass.equals("active"))
			enabled = true;
		else
			throw new IllegalArgumentException("Legal values are enable/disable");

	}

	public String toString() {
		return !enabled ? "disable" : "enable";
	}

	/**
	 * Equality compares only the enabled flag.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ActionConditionalBypass) {
			ActionConditionalBypass other = (ActionConditionalBypass) obj;
			return enabled == other.enabled;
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
}
