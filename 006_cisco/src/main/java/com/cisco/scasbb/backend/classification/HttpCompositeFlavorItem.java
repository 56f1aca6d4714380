package com.cisco.scasbb.backend.classification;

/**
 * Composite item referring to one flavor each for user agent, URL, cookie and referer.
 */
public interface HttpCompositeFlavorItem extends FlavorItem {

	Flavor getHttpUserAgent();

	void setHttpUserAgent(Flavor value);

	Flavor getHttpUrl();

	void setHttpUrl(Flavor value);

	Flavor getHttpCookie();

	void setHttpCookie(Flavor value);

	Flavor getHttpReferer();

	void setHttpReferer(Flavor value);
}
