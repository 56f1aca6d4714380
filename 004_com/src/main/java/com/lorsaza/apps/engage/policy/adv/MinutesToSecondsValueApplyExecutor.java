/*
 * Converts the descriptor value from minutes to seconds, so "5" becomes "300"; a non-integer
 * throws NumberFormatException.
 */
package com.lorsaza.apps.engage.policy.adv;

public class MinutesToSecondsValueApplyExecutor extends DefaultApplyExecutor {
	protected String convertToTunableValue() {
		String valueInMinutes = getDescriptorValue();
		int valueInSeconds = Integer.parseInt(valueInMinutes) * 60;
		return Integer.toString(valueInSeconds);
	}
}
