/*
 * Holds a default traffic class chosen from an indexed table, where index BE (0) means disabled
 * and indices 1 to 5 mean the named classes. Text is parsed by finding its position in
 * DEFAULT_CLASS_STRINGS, and toString maps the stored index back through the same table, so the
 * array order must match the int constants.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

public class ActionDefaultClass implements Serializable {

	public static final String DISABLED = "BE";
	public static final int BE = 0;
	public static final int AF1 = 1;
	public static final int AF2 = 2;
	public static final int AF3 = 3;
	public static final int AF4 = 4;
	public static final int EF = 5;

	public static final String DEFAULT_CLASS_STRINGS[] = {
			"disable", "AF1", "AF2", "AF3", "AF4", "EF", };

	boolean enabled;
	int defaultClass;

	public ActionDefaultClass() {
		enabled = false;
		defaultClass = BE;
	}

	public ActionDefaultClass(String actionDefaultClass) {
		if (actionDefaultClass.equals("non-active")
				|| actionDefaultClass.equals(DISABLED)) {
			enabled = false;
			return;
		}

		for (int i = 0; i < DEFAULT_CLASS_STRINGS.length; i++) {
			if (actionDefaultClass.equals(DEFAULT_CLASS_STRINGS[i])) {
				this.setDefaultClass(i);
			}
		}
	}

	public String toString() {
		return DEFAULT_CLASS_STRINGS[this.defaultClass];
	}

	public boolean equals(Object obj) {
		if (obj instanceof ActionDefaultClass) {
			ActionDefaultClass other = (ActionDefaultClass) obj;
			return other.enabled == enabled
					&& other.defaultClass == defaultClass;
		}
		return false;
	}

	public boolean isDefault() {
		return !enabled;
	}

	public void setDefaultClass(int defaultClass) {
		if (defaultClass < BE || defaultClass >= DEFAULT_CLASS_STRINGS.length)
			throw new IllegalArgumentException(
					"default class must be between 0 and "
							+ (DEFAULT_CLASS_STRINGS.length - 1));

		this.defaultClass = defaultClass;
		// Choosing BE disables the action and any other index enables it; for example 3 stores AF3
		// and sets enabled.
		if (defaultClass == BE)
			enabled = false;
		else
			enabled = true;
	}

	public int getDefaultClass() {
		return defaultClass;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
