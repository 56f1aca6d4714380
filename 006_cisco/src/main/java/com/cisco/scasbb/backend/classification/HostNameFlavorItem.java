package com.cisco.scasbb.backend.classification;

/**
 * Host name item holding a host suffix.
 */
public interface HostNameFlavorItem extends FlavorItem {

	String getHostSuffix();

	void setHostSuffix(String value);
}
