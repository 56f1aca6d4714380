/*
 * Stand-in for the JClass field library's JCInvalidInfo (not served on Maven Central): how a JCTextField reacts
 * to a rejected entry (beep or not, and its colours while invalid).
 */
package com.klg.jclass.field;

import java.awt.Color;

public class JCInvalidInfo {
	private final boolean beepOnInvalid;
	private final int invalidPolicy;
	private final Color invalidForeground;
	private final Color invalidBackground;

	public JCInvalidInfo(boolean beepOnInvalid, int invalidPolicy, Color invalidForeground,
			Color invalidBackground) {
		this.beepOnInvalid = beepOnInvalid;
		this.invalidPolicy = invalidPolicy;
		this.invalidForeground = invalidForeground;
		this.invalidBackground = invalidBackground;
	}

	public boolean isBeepOnInvalid() {
		return beepOnInvalid;
	}

	public int getInvalidPolicy() {
		return invalidPolicy;
	}

	public Color getInvalidForeground() {
		return invalidForeground;
	}

	public Color getInvalidBackground() {
		return invalidBackground;
	}
}
