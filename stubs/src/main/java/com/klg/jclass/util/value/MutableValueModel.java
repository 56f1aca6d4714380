/*
 * Stand-in for the JClass field library's MutableValueModel (not served on Maven Central): holds the value of a
 * JCTextField, typed by the class given; only the members the console's panels call.
 */
package com.klg.jclass.util.value;

public class MutableValueModel {
	private final Class valueClass;
	private Object value;

	public MutableValueModel(Class valueClass, Object value) {
		this.valueClass = valueClass;
		this.value = value;
	}

	public Class getValueClass() {
		return valueClass;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
