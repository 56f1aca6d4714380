/*
 * Extends the standard JMX MBeanInfo with an MBeanSecurityInfo. The class name, description and
 * feature arrays go to MBeanInfo, and the security info is kept alongside them for
 * getSecurityInfo.
 */
package com.lorsaza.management.framework.jdmk;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

public class ExtendedMBeanInfo extends MBeanInfo
{
	private static final long	serialVersionUID	= -6145021354988410804L;
	/**
	 * Stored exactly as passed; a null is accepted and returned unchanged by getSecurityInfo.
	 */
	protected MBeanSecurityInfo	securityInfo;

	public ExtendedMBeanInfo(String className, String description, MBeanAttributeInfo[] attributes, MBeanConstructorInfo[] constructors, MBeanOperationInfo[] operations,
			MBeanNotificationInfo[] notifications, MBeanSecurityInfo securityInfo)
	{
		super(className, description, attributes, constructors, operations, notifications);
		this.securityInfo = securityInfo;
	}

	public MBeanSecurityInfo getSecurityInfo()
	{
		return securityInfo;
	}

}
