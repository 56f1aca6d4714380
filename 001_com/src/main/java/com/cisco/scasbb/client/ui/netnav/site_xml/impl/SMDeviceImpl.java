package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;

/**
 * The network navigator's SM device.
 */
public class SMDeviceImpl extends DeviceImpl implements SMDevice {
	/**
	 * Also the entity type, since DeviceImpl.getEntityType returns this.
	 */
	public String getTypeAsString() {
		return "SM";
	}
}
