package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

/**
 * An element of the network navigator: a device of a site, with its address and the user, password and read-only
 * SNMP community used to reach it.
 */
public interface Device {
	String getName();

	void setName(String name);

	IPRange getAddress();

	void setAddress(IPRange address);

	String getUserName();

	void setUserName(String userName);

	/**
	 * The password used to log in; PasswordAction clears it when it is found wrong, while the last
	 * given one stays.
	 */
	String getPassword();

	void setPassword(String password);

	/** The password the user gave last for this device, kept even after the password was found wrong. */
	String getLastGivenPassword();

	void setLastGivenPassword(String password);

	String getROCommunity();

	void setROCommunity(String community);

	Site getSite();

	void setSite(Site site);

	/** The kind of device as shown to the user (SCE, SM, CM ...). */
	String getTypeAsString();

	/**
	 * DeviceImpl returns getTypeAsString here.
	 */
	String getEntityType();
}
