package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * A flavor of one FlavorType. FlavorsAdaptor reads its items only through getFlavorItems, not
 * through the per-type lists.
 */
public interface Flavor extends BaseClassificationObject {

	FlavorType getFlavorType();

	void setFlavorType(FlavorType value);

	EList getHttpUrls();

	EList getHttpUserAgents();

	EList getHttpCookie();

	EList getHttpReferer();

	EList getFlavorItems();

	EList getHttpComposite();

	EList getRtspHostNames();

	EList getSmtpHostNames();

	EList getSipSourceDomains();

	EList getSipDestinationDomains();

	EList getRtspUserAgents();

	EList getRtspComposite();

	EList getSmtpComposite();

	EList getSipComposite();

	EList getHttpContentCategory();

	EList getTosValues();
}
