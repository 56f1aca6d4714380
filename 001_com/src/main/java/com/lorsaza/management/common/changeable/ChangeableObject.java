/*
 * Base for values that track whether they changed since the last reset: changed(type) sets the
 * flag, stores the change type and notifies the linked group, while reset clears both without
 * notifying anyone.
 */
package com.lorsaza.management.common.changeable;

import java.io.Serializable;

public abstract class ChangeableObject implements Serializable {


	private static final long serialVersionUID = -7929776652463355509L;
	
	public final boolean isChanged() {
		return isChanged;
	}

	protected ChangeableObject() { }

	public String toString() {
		return "isChanged=" + isChanged;
	}

	/**
	 * Replaces any earlier group link; the result is always true.
	 */
	protected boolean setChangeableInterface(ChangeableInterface changeableIf) {
		changeableGroup = changeableIf;
		return true;
	}

	protected void changed() {
		changed(ChangeableObject.UPDATED);
	}
	
	protected void changed(int type) {
		isChanged=true;
		changeType = type;
		if (changeableGroup!=null)
			changeableGroup.objectChanged();
	}

	protected void reset() {
		isChanged=false;
		changeType = NONE;
	}

	boolean isChanged=false;
	private int changeType = NONE;
	
	public final int getChangeType() {
		return changeType;
	}
	
	public static final int NONE = 0;
	public static final int UPDATED = 1;
	public static final int REMOVE = 2;
	public static final int ADD = 3;
	
	/**
	 * Null until a group links this object; while it is null, changes are only recorded locally.
	 */
	ChangeableInterface changeableGroup = null;
}
