/*
 * Holds a per-packet drop or keep decision parsed from one of three spellings: "drop" enables
 * dropping, "no-drop" enables passing, and "not-active" turns the action off. Any other text
 * throws IllegalArgumentException.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class BypassDropPacketAction implements Serializable {

	private static final long serialVersionUID = 6466371369865306768L;
	// The policy of this action in the flow filter
	protected boolean enabled;
	// pass packet value if set to true otherwise drop packet
	protected boolean pass;

	private static final String DROP_PACKET = "drop";
	private static final String KEEP_PACKET = "no-drop";

	public BypassDropPacketAction() {
		enabled = false;
	}

	public BypassDropPacketAction(BypassDropPacketAction other) {
		// A null source leaves both fields at their Java defaults, which is the disabled state.
		if (other == null)
			return;

		this.enabled = other.enabled;
		this.pass = other.pass;
	}

	public BypassDropPacketAction(String actionSpec) {
		if (actionSpec.equals(DROP_PACKET)) {
			enabled = true;
			pass = false;
			return;
		} else if (actionSpec.equals(KEEP_PACKET)) {
			enabled = true;
			pass = true;
			return;
		} else if (actionSpec.equals("not-active")) {
			// pass keeps its default of false here.
			enabled = false;
			return;
		}

		throw new IllegalArgumentException(
				"The actionSpec given is not allowed " + actionSpec);
	}

	public void setEnabled(boolean v) {
		enabled = v;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean getPass() {
		return pass;
	}

	public void setPass(boolean v) {
		pass = v;
	}

	public boolean isDefault() {
		return !enabled;
	}

	/**
	 * Equality compares pass even when disabled, so two off actions with different pass values are
	 * not equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BypassDropPacketAction) {
			if (obj == this) {
				return true;
			}

			BypassDropPacketAction other = (BypassDropPacketAction) obj;
			if (other.enabled != this.enabled || other.pass != this.pass)
				return false;

			return true;
		}

		return false;
	}
}
