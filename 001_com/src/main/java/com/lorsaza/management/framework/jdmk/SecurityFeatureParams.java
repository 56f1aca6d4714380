/*
 * This is the value SecurityFeaturesToOperationsMap keeps for one SecurityFeatureInfo, grouping
 * its operations, readable and writeable attributes and notifications.
 */
package com.lorsaza.management.framework.jdmk;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

class SecurityFeatureParams
{
	/**
	 * SecurityFeaturesToOperationsMap.getOperationInfo(SecurityFeatureInfo) returns this array
	 * directly.
	 */
	MBeanOperationInfo[]	operations;
	MBeanAttributeInfo[]	readableAttributes;
	MBeanAttributeInfo[]	writeableAttributes;
	MBeanNotificationInfo[]	notifications;

	public void addOperations(MBeanOperationInfo[] operations)
	{}

	public void addReadableAttributes(MBeanAttributeInfo[] attributes)
	{}

	public void addWriteableAttributes(MBeanAttributeInfo[] attributes)
	{}

	public void addReadWriteAbleAttributes(MBeanAttributeInfo[] attributes)
	{}

	public void addNotifications(MBeanNotificationInfo[] notifications)
	{}
}
