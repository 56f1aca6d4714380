/*
 * Wraps a list of ValuesIniMaps in a lookup by name, built once in the constructor. Each map's
 * keys and values are copied into a read-only TreeMap ordered by integer key. A lookup returns
 * that sorted map, or null when the name is absent.
 */
package com.lorsaza.apps.engage.policy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Utility class for converting list of ValuesIniMaps objects to convenient data structures
 */
public class ValuesIniMapAdapter {

	private List valuesIniMaps;
	private HashMap valuesIniByName;
	
	public ValuesIniMapAdapter(List valuesIniMaps) {
		this.valuesIniMaps = valuesIniMaps;
		init();
	}

	private void init() {
		this.valuesIniByName = new HashMap();
		for (Iterator iter = valuesIniMaps.iterator(); iter.hasNext();) {
			ValuesIniMaps map = (ValuesIniMaps) iter.next();
			// A later map with the same name replaces an earlier one. getKeyIterator runs here
			// again, so maps that fill caches while iterating refill them.
			this.valuesIniByName.put(map.getName(), Collections.unmodifiableSortedMap(adaptValueIniMap(map)));
		}
	}

	private SortedMap adaptValueIniMap(ValuesIniMaps map) {
		SortedMap treeMap = new TreeMap();
		for (Iterator iter = map.getKeyIterator(); iter.hasNext();) {
			Integer key = (Integer) iter.next();
			treeMap.put(key, map.getValue(key));
		}
		return treeMap;
	}
	
	public Map valuesIniMapsByName() {
		return Collections.unmodifiableMap(this.valuesIniByName);
	}
	
	public SortedMap findMapByName(String mapName) {
		return (SortedMap) this.valuesIniByName.get(mapName);
	}
	
}
