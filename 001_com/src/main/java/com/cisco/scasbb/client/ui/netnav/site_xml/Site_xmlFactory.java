package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.impl.CMDeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.SEDeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.SMDeviceImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteImpl;
import com.cisco.scasbb.client.ui.netnav.site_xml.impl.SiteManagerImpl;

/**
 * Makes the elements of the network navigator's model.
 */
public class Site_xmlFactory {
	/**
	 * The shared factory; each create call returns a new, empty element, and a device gets its
	 * site only when added to one.
	 */
	public static final Site_xmlFactory eINSTANCE = new Site_xmlFactory();

	protected Site_xmlFactory() {
	}

	public SiteManager createSiteManager() {
		return new SiteManagerImpl();
	}

	public Site createSite() {
		return new SiteImpl();
	}

	public SEDevice createSEDevice() {
		return new SEDeviceImpl();
	}

	public SMDevice createSMDevice() {
		return new SMDeviceImpl();
	}

	public CMDevice createCMDevice() {
		return new CMDeviceImpl();
	}
}
