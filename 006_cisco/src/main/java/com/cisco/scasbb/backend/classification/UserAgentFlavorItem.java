package com.cisco.scasbb.backend.classification;

/**
 * User agent item; FlavorsAdaptor keys it by the whole string, with '*' when it is empty.
 */
public interface UserAgentFlavorItem extends FlavorItem {

	String getUserAgent();

	void setUserAgent(String value);
}
