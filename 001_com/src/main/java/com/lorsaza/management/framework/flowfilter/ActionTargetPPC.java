/*
 * Holds a non-negative target value parsed from text, with "disabled" or "non-active" marking the
 * action off. toString writes "disabled" when off and the number when on, and equals compares both
 * fields.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class ActionTargetPPC implements Serializable {
	public static final String DISABLED = "disabled";

	int targetPPC;
	boolean enabled;

	public ActionTargetPPC() {
		targetPPC = 0;
		enabled = false;
	}

	/**
	 * Non-numeric text throws NumberFormatException. A parsed value sets enabled to true.
	 */
	public ActionTargetPPC(String actionTargetPPC) {
		if (actionTargetPPC.equals(DISABLED)
				|| actionTargetPPC.equals("non-active"))
			enabled = false;
		else {
			setTargetPPC(Integer.parseInt(actionTargetPPC));
			enabled = true;
		}
	}

	public String toString() {
		if (targetPPC == -2)
			return null;

		if (!enabled)
			return DISABLED;
		else
			return targetPPC + "";
	}

	public boolean equals(Object obj) {
		if (obj instanceof ActionTargetPPC) {
			ActionTargetPPC other = (ActionTargetPPC) obj;
			return other.enabled == enabled && other.targetPPC == targetPPC;
		}
		return false;
	}

	public int getTargetPPC() {
		return targetPPC;
	}

	public void setTargetPPC(int targetPPC) {
		// Only negatives are rejected, so zero is a valid target; setting a value here does not
		// change enabled.
		if (targetPPC < 0)
			throw new IllegalArgumentException("Target ppc can't be negative");
		this.targetPPC = targetPPC;
	}

	/**
	 * Off counts as the default state, whatever targetPPC holds.
	 */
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
