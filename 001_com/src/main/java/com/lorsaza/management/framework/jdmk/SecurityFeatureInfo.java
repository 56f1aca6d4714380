package com.lorsaza.management.framework.jdmk;

/**
 * Holds the information about a single security feature of a MBean, a MBean may have plenty of features.
 */
public class SecurityFeatureInfo
{
	protected String	name;
	protected String	description;
	protected String[]	securityGroups;

	/**
	 * Names of referenced SecurityFeatureInfos; non-null for a grouping security feature.
	 */
	protected String[]	subFeatures;

	/**
	 * Leaves every field null, so the result is not a grouping feature.
	 */
	public SecurityFeatureInfo()
	{}

	public SecurityFeatureInfo(String name, String desc, String[] securityGroups, String[] subFeatures)
	{
		this.name = name;
		this.description = desc;
		this.securityGroups = securityGroups;
		this.subFeatures = subFeatures;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * A feature counts as grouping exactly when subFeatures is non-null. An empty array still
	 * counts as grouping.
	 */
	public boolean isGroupingSecurityFeature()
	{
		return this.subFeatures == null ? false : true;
	}

	public String[] getSecurityGroups()
	{
		return securityGroups;
	}

	public String[] getSubFeatures()
	{
		return subFeatures;
	}

}
