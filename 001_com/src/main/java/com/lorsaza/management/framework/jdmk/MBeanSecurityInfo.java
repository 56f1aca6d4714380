/*
 * Gives a read-only view over a SecurityFeaturesToOperationsMap. Each lookup, by feature name or
 * object and by operation name or info, is forwarded to that map and returns its result unchanged.
 * The map's protected methods are reachable because both classes share this package.
 */
package com.lorsaza.management.framework.jdmk;

import javax.management.MBeanOperationInfo;

public class MBeanSecurityInfo
{

	/**
	 * Must be non-null, since every method dereferences it.
	 */
	SecurityFeaturesToOperationsMap	map;

	public MBeanSecurityInfo(SecurityFeaturesToOperationsMap map)
	{
		this.map = map;
	}

	public SecurityFeatureInfo[] getSecurityFeatures()
	{
		return map.getSecurityFeatures();
	}

	public SecurityFeatureInfo[] getSecurityFeatures(String operationName)
	{
		return map.getSecurityFeatures(operationName);
	}

	public SecurityFeatureInfo[] getSecurityFeatures(MBeanOperationInfo operation)
	{
		return map.getSecurityFeatures(operation);
	}

	public MBeanOperationInfo[] getOperationInfo(String securityFeatureName)
	{
		return map.getOperationInfo(securityFeatureName);
	}

	public MBeanOperationInfo[] getOperationInfo(SecurityFeatureInfo feature)
	{
		return map.getOperationInfo(feature);
	}

}
