package com.lorsaza.apps.dsstool.model;

/**
 * The name of an X-header field an HTTP request must carry; a simple condition whose value is that text.
 */
public class XHeaderFieldNameCond implements Condition {
	private String fieldname;

	public XHeaderFieldNameCond() {
		// Starts with empty text, not null.
		this("");
	}

	public XHeaderFieldNameCond(String fieldname) {
		this.fieldname = fieldname;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public Object getValue() {
		return getFieldname();
	}

	public boolean isEnumeration() {
		return false;
	}

	/**
	 * Simple and not an enumeration, so its value is just the field name returned by getValue.
	 */
	public boolean isSimple() {
		return true;
	}

	/**
	 * A non-String value throws ClassCastException; null is stored as it is.
	 */
	public void setValue(Object value) {
		setFieldname((String) value);
	}
}
