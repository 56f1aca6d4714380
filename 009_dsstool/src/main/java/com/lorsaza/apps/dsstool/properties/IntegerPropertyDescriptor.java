package com.lorsaza.apps.dsstool.properties;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Base class to handle integer properties.
 */
public class IntegerPropertyDescriptor extends TextPropertyDescriptor {

	/**
	 * With the defaults, any value an int can hold is accepted.
	 */
	private int maxValue = Integer.MAX_VALUE;
	
	private int minValue = Integer.MIN_VALUE;

	public IntegerPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/**
	 * A new validator is made on each call. It reads minValue and maxValue when it runs, so later
	 * calls to setAllowedRange also apply to validators already handed out.
	 */
	public ICellEditorValidator getValidator() {
		ICellEditorValidator validator = new ICellEditorValidator() {

			public String isValid(Object value) {
				try {
					// decode also accepts hex ("0x1F") and octal ("017") input. Null, non-numeric
					// text and values beyond int range throw and get the range message.
					int i = Integer.decode((String) value).intValue();
					if (i < minValue) {
						return "Minimum allowed value is " + minValue;
					} else if (i > maxValue) {
						return "Maximum allowed value is " + maxValue;
					}
					return null;
				} catch (Exception e) {
					return "Valid input is integers in the range [" + minValue + ", " + maxValue + "]";
				}
			}
		};
		return validator;
	}

	/**
	 * Sets the minimum and the maximum values which are allowed as value for the corresponding property. The minimum
	 * value must be less than the maximum value.
	 */
	public void setAllowedRange(int minValue, int maxValue) {
		// Equal bounds are rejected too, so the range always holds at least two values.
		if (minValue >= maxValue) {
			throw new IllegalArgumentException("Low range value is greater then upper value.");
		}
		this.maxValue = maxValue;
		this.minValue = minValue;
	}
}
