package com.lanravo.vlink;

import javax.management.ObjectName;

/**
 * A LEG that registers with the VLM (operation registerToVLM of SMM:name=VLinkMngr). The VLM
 * reaches the LEG's other operations through its MBean name.
 */
public interface VLMLEGInterface
{
	/**
	 * Must be the LEG MBean's registered name, since the VLM calls the LEG through it.
	 */
	public ObjectName getMbeanObjectName();

	public String[] getPolicyNames();

	public void clearMappings();
}
