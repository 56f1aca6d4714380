package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * The network navigator's a collection manager (CM) of a site.
 */
public interface CMDevice extends Device {
}
