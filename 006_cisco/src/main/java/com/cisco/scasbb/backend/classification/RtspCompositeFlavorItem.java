package com.cisco.scasbb.backend.classification;

/**
 * Composite item referring to a user agent flavor and a host name flavor.
 */
public interface RtspCompositeFlavorItem extends FlavorItem {

	Flavor getRtspUserAgent();

	void setRtspUserAgent(Flavor value);

	Flavor getRstpHostName();

	void setRstpHostName(Flavor value);
}
