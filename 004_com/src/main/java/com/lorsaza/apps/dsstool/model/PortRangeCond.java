/*
 * Wraps a PortRange as a non-simple condition and keeps its own clone of any range it is given.
 */
package com.lorsaza.apps.dsstool.model;

public class PortRangeCond implements Condition {
	private PortRange range;

	public PortRangeCond() {
		this.range = new PortRange();
	}

	public PortRangeCond(PortRange range) {
		this.range = (PortRange) range.clone();
	}

	public PortRange getRange() {
		return this.range;
	}

	public void setRange(PortRange range) {
		this.range = (PortRange) range.clone();
	}
	
	/**
	 * The range is not carried by the generic value pair: getValue gives null and setValue does
	 * nothing. Callers use getRange and setRange instead.
	 */
	public Object getValue() {
	    return null;
	}
	
	public boolean isEnumeration() {
		return false;
	}
	
	public boolean isSimple() {
		return false;
	}
	
	public void setValue(Object value){
	}
}
