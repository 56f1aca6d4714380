/*
 * Holds a short with the same change tracking as the int and long variants.
 */
package com.lorsaza.management.common.changeable;

public class ChangeableShort extends ChangeableObject {

	private static final long serialVersionUID = 5567932111856702597L;


	public String toString() {
		return Short.toString(value);
	}

	public ChangeableShort(short val) {
		this(val,false);
	}

	public ChangeableShort(short val, boolean isChanged) {
		if (isChanged)
			setValue(val);
		else
			value = val;
	}

	public final short getValue() {
		return value;
	}

	public void setValue(short val) {
		value = val;
		changed();
	}

	public final void setValueNoChanage(short val) {
		value = val;
	}

	public void decrementValue(short val) {
		setValue((short)(value-val));
	}

	/**
	 * The sum is computed as int and cast back to short, so it wraps: 32767 incremented by 1
	 * stores -32768 and flags a change.
	 */
	public void incrementValue(short val) {
		setValue((short)(value+val));
	}

	private short value;
}
