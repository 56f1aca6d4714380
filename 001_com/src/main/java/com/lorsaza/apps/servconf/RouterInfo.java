package com.lorsaza.apps.servconf;

/**
 * A router that ASFetchMain reads its BGP AS numbers from: its IP address and SNMP community string, as given in
 * routerInfo.properties
 */

public class RouterInfo
{
	/**
	 * The fields are package-private, so classes of this package can set them without the setters.
	 * Both stay null until set.
	 */
	String ipAddress;
	String community;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}
}
