/*
 * Holds one address, value type, key and value set once in the constructor, and asObjectArray
 * returns them in the order address, type, value, key.
 */
package com.lorsaza.apps.engage.policy;

class ValIniDbRecord {

	private final String seAddress;

	private final int valueType;

	private final Integer key;

	private final String value;

	ValIniDbRecord(String seAddress, int valueType, Integer key, String value) {
		this.seAddress = seAddress;
		this.valueType = valueType;
		this.key = key;
		this.value = value;
	}

	/**
	 * Declared to return Object, though it always holds the Integer given to the constructor,
	 * which may be null.
	 */
	public Object getKey() {
		return key;
	}

	public String getSeAddress() {
		return seAddress;
	}

	public String getValue() {
		return value;
	}

	public int getValueType() {
		return valueType;
	}

	/**
	 * The order differs from the constructor's: value comes before key, so code that reads the
	 * array by position depends on this order.
	 */
	Object[] asObjectArray() {
		return new Object[] { getSeAddress(), new Integer(getValueType()),
				getValue(), getKey() };
	}
}
