package com.cisco.scasbb.client.ui.netnav.site_xml;

import org.eclipse.emf.common.util.EList;

/**
 * The network navigator's model: its sites.
 */
public interface SiteManager {
	/**
	 * SiteManagerImpl returns its own list, so changes to it change the model.
	 */
	EList getSites();
}
