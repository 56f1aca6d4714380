/*
 * Holds a long with the same change tracking as the int variant, plus a setter that records a
 * given change type such as ADD or REMOVE instead of UPDATED.
 */
package com.lorsaza.management.common.changeable;

public class ChangeableLong extends ChangeableObject {

	private static final long serialVersionUID = 3340473035574664176L;

	
	public String toString() {
		return Long.toString(value);
	}

	public ChangeableLong(long val) {
		this(val,false);
	}

	public ChangeableLong(long val, boolean isChanged) {
		if (isChanged)
			setValue(val);
		else
			value = val;
	}

	public final long getValue() {
		return value;
	}
	
	public void setValue(long val, int type) {
		value = val;
		changed(type);
	}

	public void setValue(long val) {
		value = val;
		changed();
	}

	public final void setValueNoChange(long val) {
		value = val;
	}

	/**
	 * Arithmetic wraps on overflow; e.g. Long.MAX_VALUE incremented by 1 becomes Long.MIN_VALUE
	 * and is still flagged changed.
	 */
	public void decrementValue(long val) {
		setValue(value-val);
	}

	public void incrementValue(long val) {
		setValue(value+val);
	}

	private long value;
	
}
