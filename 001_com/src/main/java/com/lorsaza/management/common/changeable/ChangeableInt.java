/*
 * Holds an int whose setters mark it changed and notify its group, while setValueNoChange updates
 * it without any notice.
 */
package com.lorsaza.management.common.changeable;

public class ChangeableInt extends ChangeableObject {

	private static final long serialVersionUID = 3951575800026471551L;


	public String toString() {
		return Integer.toString(value);
	}

	public ChangeableInt(int val) {
		this(val,false);
	}

	/**
	 * With isChanged true the value goes through setValue, so the object starts out flagged
	 * changed; no group is linked yet, so nobody is notified.
	 */
	public ChangeableInt(int val, boolean isChanged) {
		if (isChanged)
			setValue(val);
		else
			value = val;
	}

	public final int getValue() {
		return value;
	}

	public void setValue(int val) {
		value = val;
		changed();
	}

	public final void setValueNoChange(int val) {
		value = val;
	}

	public void decrementValue(int val) {
		setValue(value-val);
	}

	public void incrementValue(int val) {
		setValue(value+val);
	}

	private int value;

}
