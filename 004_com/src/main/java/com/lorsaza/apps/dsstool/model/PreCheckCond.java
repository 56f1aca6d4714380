/*
 * Holds the pre-check flag as a Boolean condition, reported as a simple enumerated value. The
 * no-argument constructor defaults to TRUE.
 */
package com.lorsaza.apps.dsstool.model;

public class PreCheckCond implements Condition {
	private Boolean value;

	public PreCheckCond() {
	    value = Boolean.TRUE;
	}

	public PreCheckCond(Boolean value) {
	    this.value = value;
	    
	}

	public Boolean isPreCheck() {
		return value;
	}

	public void setPreCheck(Boolean value) {
	    this.value=value;
	}
	
	public Object getValue() {
	    return isPreCheck();
	}
	
	public boolean isEnumeration() {
		return true;
	}
	
	public boolean isSimple() {
		return true;
	}
	
	public void setValue(Object value) {
	    // Boolean.valueOf gives true only for the text "true" in any letter case, so "yes" or "1"
	    // set FALSE.
	    setPreCheck(Boolean.valueOf(value.toString()));
	}
}
