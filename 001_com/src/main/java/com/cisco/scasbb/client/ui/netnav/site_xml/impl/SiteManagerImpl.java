package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.SiteManager;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * The network navigator's model: the list of its sites.
 */
public class SiteManagerImpl implements SiteManager {
	/**
	 * A plain list; adding a site here does not touch its devices.
	 */
	private final EList sites = new BasicEList();

	public EList getSites() {
		return sites;
	}
}
