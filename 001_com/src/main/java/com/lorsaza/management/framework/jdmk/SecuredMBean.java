/*
 * Implementors hand out their MBeanSecurityInfo through getSecurityInfo.
 */
package com.lorsaza.management.framework.jdmk;

public interface SecuredMBean
{
	public MBeanSecurityInfo getSecurityInfo();
}
