/*
 * Results of a performed operation: both the overall outcome and each module's outcome are read
 * from a "success" Boolean, at the top level and in the module map.
 */
package com.lorsaza.management.api.install;

import java.util.HashMap;

/**
 * Implementation of layout over the  InstallResult results structure
 */
class ProcessInstallResultImpl extends BaseInstallResultImpl
{

	ProcessInstallResultImpl(HashMap map)
  {
    super(map);
  }

	public boolean installResult()
  {
    return ((Boolean)map.get("success")).booleanValue();
	}


  public boolean getModuleResultIndication(String module, String element)
  {
    // The local map shadows the field and holds the module map.
    HashMap map = getModuleMap(element, module);
    return ((Boolean)map.get("success")).booleanValue();
  }
}
