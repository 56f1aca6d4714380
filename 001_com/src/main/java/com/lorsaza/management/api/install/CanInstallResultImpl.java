/*
 * A view of validation results: the validator flag, the validator message and the overall result
 * are read from top-level keys, and each module's outcome is read from the invokeResult entry of
 * its module map.
 */
package com.lorsaza.management.api.install;

import java.util.HashMap;

/**
 * Implementation of layout over the CanInstallPackage/UnInstallPackage results structure
 */
class CanInstallResultImpl
    extends BaseInstallResultImpl implements InstallValidationResult {

	CanInstallResultImpl(HashMap map)
  {
    super(map);
  }
	public boolean getValidatorFlag() {
		// The entry must hold a Boolean; if it is absent, unboxing throws NullPointerException.
		return ((Boolean) map.get("validator_flag")).booleanValue();

	}

	public String getValidatorMessage() {
		return (String) map.get("validator_message");

	}

	public boolean installResult() {
		return ((Boolean) map.get("invokeResult")).booleanValue();
	}


  public boolean getModuleResultIndication(String module, String element) {
    HashMap internalMap = getModuleMap(element, module);
    // Uses the same invokeResult key as installResult, but one level down in the module map.
    return ((Boolean)internalMap.get("invokeResult")).booleanValue();
  }

}
