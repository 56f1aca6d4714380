package com.cisco.scasbb.backend.classification;

/**
 * Cookie item; FlavorsAdaptor keys it as prefix:suffix, with '*' for an empty part.
 */
public interface HttpCookiesFlavorItem extends FlavorItem {

	String getPrefix();

	void setPrefix(String value);

	String getSuffix();

	void setSuffix(String value);
}
