package com.lorsaza.management.common;

import java.io.Serializable;

/**
 * A name with the value given to it.
 */
public class NameValuePair implements Serializable {

	/**
	 * Fixed, so serialized pairs stay readable across compatible changes of the class.
	 */
	private static final long serialVersionUID = -1785426356802563640L;

	private String name;

	private Object value;

	public NameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * A null name or value prints as "null".
	 */
	public String toString() {
		return name + "=" + value;
	}
}
