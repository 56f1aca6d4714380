package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;

/**
 * The network navigator's SCE device.
 */
public class SEDeviceImpl extends DeviceImpl implements SEDevice {
	/**
	 * Also the entity type, since DeviceImpl.getEntityType returns this.
	 */
	public String getTypeAsString() {
		return "SCE";
	}
}
