package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.IPRange;

/**
 * A device of the network navigator's model; its kind comes from the subclass.
 */
public class DeviceImpl implements Device {
	/**
	 * Plain fields with no checks, and null is allowed for each. setSite alone does not add the
	 * device to the site's list.
	 */
	private String name;
	private IPRange address;
	private String userName;
	private String password;
	private String lastGivenPassword;
	private String roCommunity;
	private Site site;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IPRange getAddress() {
		return address;
	}

	public void setAddress(IPRange address) {
		this.address = address;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLastGivenPassword() {
		return lastGivenPassword;
	}

	public void setLastGivenPassword(String password) {
		this.lastGivenPassword = password;
	}

	public String getROCommunity() {
		return roCommunity;
	}

	public void setROCommunity(String community) {
		this.roCommunity = community;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	/**
	 * Shown only for a device of none of the subclass kinds.
	 */
	public String getTypeAsString() {
		return "Device";
	}

	/**
	 * A subclass that overrides getTypeAsString changes the entity type with it.
	 */
	public String getEntityType() {
		return getTypeAsString();
	}

	/** The class name first, then the fields, e.g. "...SEDeviceImpl (name: sce1, address: 10.0.0.1)". */
	public String toString() {
		return getClass().getName() + " (name: " + name + ", address: " + address + ")";
	}
}
