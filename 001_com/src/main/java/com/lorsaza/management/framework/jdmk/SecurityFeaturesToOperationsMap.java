/*
 * Records, for each SecurityFeatureInfo, which operations, attributes and notifications it covers,
 * in a Hashtable of SecurityFeatureParams. Each add method fetches the feature's params, passes
 * the array on and stores the params back. MBeanSecurityInfo reads the map through its
 * package-visible lookups.
 */
package com.lorsaza.management.framework.jdmk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

public class SecurityFeaturesToOperationsMap
{
	/**
	 * SecurityFeatureInfo does not override equals or hashCode, so a lookup finds an entry only
	 * when given the very instance used to add it.
	 */
	protected Hashtable	table	= new Hashtable();

	public void addOperations(SecurityFeatureInfo info, MBeanOperationInfo[] operations)
	{
		// getParams does not store a new params object. This put creates the entry on a feature's
		// first add; on later adds it replaces the entry with itself.
		SecurityFeatureParams params = getParams(info);
		params.addOperations(operations);
		table.put(info, params);
	}

	public void addReadableAttributers(SecurityFeatureInfo info, MBeanAttributeInfo[] attributes)
	{
		SecurityFeatureParams params = getParams(info);
		params.addReadableAttributes(attributes);
		table.put(info, params);
	}

	public void addWriteableAttributers(SecurityFeatureInfo info, MBeanAttributeInfo[] attributes)
	{
		SecurityFeatureParams params = getParams(info);
		params.addWriteableAttributes(attributes);
		table.put(info, params);
	}

	public void addReadWriteAbleAttributers(SecurityFeatureInfo info, MBeanAttributeInfo[] attributes)
	{
		SecurityFeatureParams params = getParams(info);
		params.addReadWriteAbleAttributes(attributes);
		table.put(info, params);
	}

	public void addNotifications(SecurityFeatureInfo info, MBeanNotificationInfo[] notifications)
	{
		SecurityFeatureParams params = getParams(info);
		params.addNotifications(notifications);
		table.put(info, params);
	}

	protected SecurityFeatureInfo[] getSecurityFeatures()
	{
		// Copies the keys into a fresh array. The order follows Hashtable enumeration rather than
		// the order features were added, and an empty map yields a zero-length array.
		Vector vec = new Vector();
		Enumeration keys = table.keys();
		while (keys.hasMoreElements())
		{
			vec.addElement(keys.nextElement());
		}

		SecurityFeatureInfo[] array = new SecurityFeatureInfo[vec.size()];
		vec.copyInto(array);

		return array;
	}

	protected SecurityFeatureInfo[] getSecurityFeatures(String operationName)
	{
		return null;
	}

	protected SecurityFeatureInfo[] getSecurityFeatures(MBeanOperationInfo operation)
	{
		return null;
	}

	protected MBeanOperationInfo[] getOperationInfo(String securityFeatureName)
	{
		return null;
	}

	protected MBeanOperationInfo[] getOperationInfo(SecurityFeatureInfo feature)
	{
		// Returns null for a feature never added; otherwise returns that params' operations array,
		// which may itself be null.
		SecurityFeatureParams params = (SecurityFeatureParams) table.get(feature);
		return params == null ? null : params.operations;
	}

	private SecurityFeatureParams getParams(SecurityFeatureInfo info)
	{
		SecurityFeatureParams params = (SecurityFeatureParams) table.get(info);

		if (params == null)
			params = new SecurityFeatureParams();

		return params;
	}
}
