/*
 * Reads install results from a nested HashMap. The top-level map is keyed by device entries built
 * with InstallManagerConstantsUtil.prepareDeviceEntry, and each device map holds module entries
 * whose values are per-module maps. Subclasses decide which keys carry the overall and per-module
 * success flags. A missing device or module raises IllegalArgumentException.
 */
package com.lorsaza.management.api.install;

import com.lorsaza.management.umserver.upgrade.InstallManagerConstants;
import com.lorsaza.management.umserver.upgrade.InstallManagerConstantsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Implementation of layout over the  InstallResult results structure
 */
abstract class BaseInstallResultImpl implements InstallManagerConstants, InstallResult {

	/**
	 * Shared with subclasses, which read their own top-level keys directly from it.
	 */
	protected HashMap map;

	BaseInstallResultImpl(HashMap map) {
		if (map == null) {
			throw new IllegalArgumentException(
					"Null map object in install results");

		}
		this.map = map;
	}

	public abstract boolean installResult();

	public abstract boolean getModuleResultIndication(String module,
			String element);

	/**
	 * Keeps only the device-map keys that isModuleEntry accepts and turns each back into a module
	 * name with prepareModuleFromEntry. It returns an empty array when there are none, and the
	 * order follows HashMap key iteration, so it is unspecified.
	 */
	public String[] getDeviceModules(String element) {
		Object obj = map.get(InstallManagerConstantsUtil
				.prepareDeviceEntry(element));
		ArrayList result = new ArrayList();
		if (obj == null) {
			throw new IllegalArgumentException("Device " + element
					+ " results not found");
		}
		HashMap elementMap = (HashMap) obj;
		Set s = elementMap.keySet();
		String[] set = (String[]) s.toArray(new String[0]);
		for (int i = 0; i < set.length; i++) {
			if (InstallManagerConstantsUtil.isModuleEntry(set[i])) {
				result.add(InstallManagerConstantsUtil
						.prepareModuleFromEntry(set[i]));
			}
		}
		return (String[]) result.toArray(new String[0]);

	}

	/**
	 * The local map shadows the field and is the module map; its "message" value is returned
	 * through toString.
	 */
	public String getModuleResultString(String module, String element) {
		HashMap map = getModuleMap(element, module);
		return map.get("message").toString();

	}

	/**
	 * Returns the map featuring the results for a given module of a given element
	 * @param element the element for which info is required
	 * @param module the module for which info is required
	 * @return the information
	 */
	protected HashMap getModuleMap(String element, String module) {
		Object obj = map.get(InstallManagerConstantsUtil
				.prepareDeviceEntry(element));
		if (obj == null) {
			throw new IllegalArgumentException("Device " + element
					+ " results not found");
		}
		HashMap elementMap = (HashMap) obj;
		// prepareModuleEntry is the counterpart of prepareModuleFromEntry, so names returned by
		// getDeviceModules can be passed back here.
		obj = elementMap.get(InstallManagerConstantsUtil
				.prepareModuleEntry(module));
		if (obj == null) {
			throw new IllegalArgumentException("Module " + module
					+ " not found in device " + element);
		}
		return (HashMap) obj;
	}

	/**
	 * Prints the whole raw result map to standard output.
	 */
	public void dump() {
		System.out.println("Map:");
		System.out.println(map);
	}

}
