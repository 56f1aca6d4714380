package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * The network navigator's a service control engine (SCE) of a site.
 */
public interface SEDevice extends Device {
}
