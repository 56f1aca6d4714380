package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

/**
 * The root of a classification setup: zones, flavors, protocols, services, signatures, IP
 * protocols and content filtering settings, plus whether HTTP content filtering is on.
 */
public interface ClassificationConfiguration extends EObject {

	ZoneList getZoneList();

	void setZoneList(ZoneList value);

	FlavorList getFlavorList();

	void setFlavorList(FlavorList value);

	ProtocolList getProtocolList();

	void setProtocolList(ProtocolList value);

	ServiceList getServiceList();

	void setServiceList(ServiceList value);

	SignatureList getSignatureList();

	void setSignatureList(SignatureList value);

	IPProtocolList getIpProtocolList();

	void setIpProtocolList(IPProtocolList value);

	ContentFilteringDbSettings getContentFilteringSettings();

	void setContentFilteringSettings(ContentFilteringDbSettings value);

	boolean isHttpContentFilteringEnabled();

	void setHttpContentFilteringEnabled(boolean value);
}
