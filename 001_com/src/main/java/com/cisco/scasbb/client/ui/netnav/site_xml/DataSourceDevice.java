package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * The network navigator's database of a site, reached through a JDBC driver with its own user.
 */
public interface DataSourceDevice extends Device {
	String getDriver();

	/**
	 * The database's user, apart from the device's login user name.
	 */
	String getUser();
}
