package com.lorsaza.apps.dsstool.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values handed to every DOMConvertible of one conversion, such as the script being written
 * and the version it is written for.
 */
public class XmlConversionContext {

	private final Map values = new HashMap();

	public void put(String key, Object value) {
		// A later put with the same key replaces the earlier value.
		values.put(key, value);
	}

	/**
	 * Returns null for a key never put.
	 */
	public Object get(String key) {
		// A key put with a null value also returns null.
		return values.get(key);
	}
}
