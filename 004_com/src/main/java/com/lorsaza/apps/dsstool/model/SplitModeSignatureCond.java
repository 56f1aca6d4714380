/*
 * Holds one split flow mode code as a simple, non-enumerated condition; the constructor and
 * setters that take a code accept only 1, 2 or 3.
 */
package com.lorsaza.apps.dsstool.model;

/**
 *
 * Condition on the split flow mode of a signature.
 *
 */
public class SplitModeSignatureCond implements Condition {

	public static final int SPLIT_FLOW_MODE_ENABLED = 1;
	public static final int SPLIT_FLOW_MODE_DISABLED = 2;
	public static final int SPLIT_FLOW_MODE_DONT_CARE = 3;

	private int value;

	public SplitModeSignatureCond() {
		// The no-argument form starts as disabled, code 2.
		value = SPLIT_FLOW_MODE_DISABLED;
	}

	public SplitModeSignatureCond(int value) {
		isValidFlowType(value);
		this.value = value;
	}

	/**
	 * Checks by throwing rather than returning a result: 0, 4 or any other code outside 1 to 3 is
	 * rejected.
	 */
	private void isValidFlowType(int val) {

		if (val < SPLIT_FLOW_MODE_ENABLED || val > SPLIT_FLOW_MODE_DONT_CARE) {
			throw new IllegalArgumentException(
					"Illegal split flow mode type value"); //$NON-NLS-1$
		}
	}

	public int getSplitModeSignature() {
		return this.value;
	}

	public void setSplitModeSignature(int value) {
		isValidFlowType(value);
		this.value = value;
	}

	@Override
	public Object getValue() {
		return (new Integer(getSplitModeSignature()));
	}

	@Override
	public boolean isEnumeration() {
		return false;
	}

	@Override
	public boolean isSimple() {
		return true;
	}

	@Override
	public void setValue(Object value) {
		// Parses through toString, so both Integer 3 and the text "3" set mode 3; non-numeric text
		// throws NumberFormatException and null throws NullPointerException.
		setSplitModeSignature(Integer.valueOf(value.toString()));
	}
}
