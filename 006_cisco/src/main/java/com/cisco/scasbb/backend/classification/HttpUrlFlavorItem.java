package com.cisco.scasbb.backend.classification;

/**
 * URL item; FlavorsAdaptor joins the four parts with ':' in getter order.
 */
public interface HttpUrlFlavorItem extends FlavorItem {

	String getHostSuffix();

	void setHostSuffix(String value);

	String getUriPrefix();

	void setUriPrefix(String value);

	String getUriSuffix();

	void setUriSuffix(String value);

	String getParamsPrefix();

	void setParamsPrefix(String value);
}
