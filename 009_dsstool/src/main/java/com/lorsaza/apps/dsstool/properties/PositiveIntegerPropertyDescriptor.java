/*
 * Narrows the integer descriptor to non-negative values, with a default range of 0 to
 * Integer.MAX_VALUE.
 */
package com.lorsaza.apps.dsstool.properties;

/**
 * Handles positive integer properties, e.g. ids.
 */
public class PositiveIntegerPropertyDescriptor extends IntegerPropertyDescriptor {

	public PositiveIntegerPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
		setMaxAllowedValue(Integer.MAX_VALUE);
	}
	
	/**
	 * @see IntegerPropertyDescriptor#setAllowedRange(int, int)
	 */
	public void setAllowedRange(int minValue, int maxValue) {
		if (minValue < 0) {
			throw new IllegalArgumentException("minValue must be non-negative value");
		}
		super.setAllowedRange(minValue, maxValue);
	}
	
	public void setMaxAllowedValue(int maxValue) {
		// The minimum is fixed at 0, so maxValue must be positive or the parent throws.
		setAllowedRange(0, maxValue);
	}
	
}
