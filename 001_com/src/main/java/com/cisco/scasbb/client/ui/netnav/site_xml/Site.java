package com.cisco.scasbb.client.ui.netnav.site_xml;

import org.eclipse.emf.common.util.EList;

/**
 * A site of the network navigator and the devices in it.
 */
public interface Site {
	String getName();

	void setName(String name);

	/** All the devices of the site; adding one here sets its site. */
	EList getAllDevices();

	/** The site's SCE devices, in the order they were added. */
	EList getSEDevices();

	/** Whether a password given for one device of the site may be used for the site's other devices. */
	boolean isSitePasswordAuthorized();
}
