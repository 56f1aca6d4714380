package com.lorsaza.apps.servconf;

/**
 * This is a MIB class which stores the value for AS Number and Ip-address
 */

public class MIB implements Comparable<MIB>
{
	String asNumber;
	String ipAddress;

	public String getAsNumber() {
		return asNumber;
	}
	public void setAsNumber(String asNumber) {
		this.asNumber = asNumber;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Orders by the "AS..." text, so "AS100" sorts before "AS20"; a null asNumber throws.
	 */
	public int compareTo(MIB m) {
		return asNumber.compareTo(m.getAsNumber());
	}
}
