package com.lorsaza.apps.dsstool.model;

/**
 * Provides the basic attributes that any condition should implement. 
 * A condition can be a simple condition or a condition clause (which is containing simple conditions).
 */
public interface Condition {

    /**
     * @return true if a condition contains a simple value.
     */
	boolean isSimple();
	/**
	 * @return Returns true if a condition type is integer instead of a simple value.
	 */
	boolean isEnumeration();

	/**
	 * @return The condition value (could be possibly more than one type of value for some conditions system)
	 */
	Object getValue();

	/**
	 * @param value
	 */
	void setValue(Object value);
}
