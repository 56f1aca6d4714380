/*
 * Answers install-state queries from a map keyed by InstallState constants. The scalar getters
 * call toString, so each of their entries must be present. Ready-to-activate packages are kept as
 * the keys of a nested map.
 */
package com.lorsaza.management.api.install;

import com.lorsaza.management.framework.upgrade.InstallState;

import java.util.HashMap;
import java.util.Set;

/**
 * An implementation of the dedicated interface to access packageInstallStatus attribute
 */
public class DeviceInstallStateImpl implements DeviceInstallState {
  private HashMap stateMap;
  /**
   * Stores the map as given, with no null or content check.
   */
  DeviceInstallStateImpl(HashMap map) {
    stateMap = map;
  }

	public String getActivePackage() {
		return stateMap.get(InstallState.ACTIVATED_PACKAGE).toString();
	}

	public String getActiveOperation() {
		return stateMap.get(InstallState.ACTIVATION_OPERATION).toString();
	}

	public String getActivationDate() {
		return stateMap.get(InstallState.ACTIVATION_DATE).toString();
	}

	public String[] getReadyToActivatePackages() {
		// Only the keys of the nested map are returned; its values are ignored.
		HashMap readyMap = (HashMap) stateMap.get(InstallState.READY_TO_ACTIVATE_PACKAGE);
		Set s = readyMap.keySet();
		return (String[]) s.toArray(new String[]{});
	}

}
