package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * The network navigator's a subscriber manager (SM) of a site.
 */
public interface SMDevice extends Device {
}
