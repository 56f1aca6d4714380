package com.lorsaza.management.framework.flowfilter;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.Serializable;

public class BypassDropFlowAction implements Serializable {
	private static final long serialVersionUID = -5821093215008970716L;
	public static final int MIN_PRIOIRITY = 0;
	public static final int MAX_PRIORITY = 3;

	private static final String PASS_WORD = "pass";

	private static RE actionRE = null;

	// According to value of the bypass flag, either drop or pass packets if the
	// flow is classified as non-eligible for
	// flow based classification (because it exceeds the limit for fixation) or
	// for signature classification (because
	// it is fragmented or it exceeds the limit for signaturing).
	protected boolean enabled;
	// Only packets from flows with priority >= this priority level will be
	// bypassed or dropped (depending on the pass flag)
	protected int priority;
	// The action that the bypass/drop module will take: pass if true, drop otherwise
	protected boolean pass;

	/**
	 * A null source leaves a disabled action with priority 0 and pass false.
	 */
	public BypassDropFlowAction(BypassDropFlowAction other) {
		this();

		if (other == null)
			return;

		this.enabled = other.enabled;
		this.priority = other.priority;
		this.pass = other.pass;
	}

	public BypassDropFlowAction() {
		enabled = false;
	}

	/**
	 * The expected form is "Action=<word>, Priority=<int>"; for example "Action=pass, Priority=2"
	 * gives pass true and priority 2.
	 */
	public BypassDropFlowAction(String actionSpec) {
		if (actionSpec.equals("not-active")
				|| actionSpec.equals("none")) {
			enabled = false;
			return;
		}

		enabled = true;
		// The pattern is compiled lazily once and shared by all instances; creation is not
		// synchronized.
		if (actionRE == null) {
			try {
				actionRE = new RE("^Action=(.+), Priority=(.+)$");
			} catch (REException re) {
				throw new RuntimeException("Unexpected REException " + re);
			}
		}

		REMatch match = actionRE.getMatch(actionSpec);
		if (match != null) {
			String ps, pr;
			ps = actionSpec.substring(match.getSubStartIndex(1), match
					.getSubEndIndex(1));
			pr = actionSpec.substring(match.getSubStartIndex(2), match
					.getSubEndIndex(2));

			// Any action word other than "pass" means drop.
			if (ps.equals(PASS_WORD))
				pass = true;
			else
				pass = false;

			// Priority is not checked against MIN_PRIOIRITY and MAX_PRIORITY here or in
			// setPriority.
			priority = Integer.parseInt(pr);
		} else
			throw new RuntimeException("Unexpected null match " + actionSpec);
	}

	public void setPriority(int p) {
		priority = p;
	}

	public int getPriority() {
		return priority;
	}

	public boolean getPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

	public boolean isDefault() {
		return !enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean v) {
		enabled = v;

	}

	public boolean equals(Object obj) {
		if (obj instanceof BypassDropFlowAction) {
			if (obj == this) {
				return true;
			}

			BypassDropFlowAction other = (BypassDropFlowAction) obj;
			if (other.enabled != this.enabled || other.pass != this.pass
					|| other.priority != this.priority)
				return false;

			return true;
		}

		return false;
	}
}
