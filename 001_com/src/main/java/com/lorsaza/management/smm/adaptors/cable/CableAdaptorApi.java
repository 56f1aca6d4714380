package com.lorsaza.management.smm.adaptors.cable;

/**
 * Public API for CableMX SM.
 * 
*/
public interface CableAdaptorApi {
	/**
	 * This method handles a login of a host to the system.
	 * @param mac the host mac address.
	 * @param cmMac the cable modem mac address.
	 * @param ip the host ip address.
	 * @param leaseTime the lease time.
	 * @param domain the host's domain name.
	 * @param propertyKeys the names of the user's properties.
	 * @param propertyValues the values of the user's properties.
	 */
	public void login(String mac, String cmMac, String ip,
		int leaseTime, String domain, String[] propertyKeys,
		String[] propertyValues);

	/**
	 * Handles a host logout.
	 * @param mac the host mac address.
	 * @param cmMac the cable modem mac address.
	 * @param ip the host ip address.
	 * @param domain the host's domain name.
	 * @return true if the host was logged-out successfully.
	 */
	public boolean logout(String mac, String cmMac, String ip,
		String domain);
}
