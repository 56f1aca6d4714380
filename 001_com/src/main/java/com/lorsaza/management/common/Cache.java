package com.lorsaza.management.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most a given number of entries; adding past that drops the entry used least
 * recently.
 */
public class Cache {

	private final Map map;

	public Cache(final int capacity) {
		map = new LinkedHashMap(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized Object put(Object key, Object value) {
		return map.put(key, value);
	}
}
