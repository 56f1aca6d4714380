package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;

/**
 * The network navigator's CM device.
 */
public class CMDeviceImpl extends DeviceImpl implements CMDevice {
	/**
	 * Also the entity type, since DeviceImpl.getEntityType returns this.
	 */
	public String getTypeAsString() {
		return "CM";
	}
}
