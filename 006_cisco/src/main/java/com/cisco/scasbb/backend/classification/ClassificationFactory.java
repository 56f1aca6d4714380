package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the classification model.
 */
public interface ClassificationFactory extends EFactory {

	/**
	 * The shared factory, set up by the implementation's init the first time this interface is
	 * used.
	 */
	ClassificationFactory eINSTANCE = com.cisco.scasbb.backend.classification.impl.ClassificationFactoryImpl.init();

	/**
	 * Each create method gives a new object of the class its name gives.
	 */
	Zone createZone();

	ZoneItem createZoneItem();

	ZoneList createZoneList();

	Flavor createFlavor();

	HttpUrlFlavorItem createHttpUrlFlavorItem();

	HttpCookiesFlavorItem createHttpCookiesFlavorItem();

	HTTPRefererFlavorItem createHTTPRefererFlavorItem();

	UserAgentFlavorItem createUserAgentFlavorItem();

	HttpCompositeFlavorItem createHttpCompositeFlavorItem();

	HostNameFlavorItem createHostNameFlavorItem();

	RtspCompositeFlavorItem createRtspCompositeFlavorItem();

	SipCompositeFlavorItem createSipCompositeFlavorItem();

	SmtpCompositeFlavorItem createSmtpCompositeFlavorItem();

	ContentCategoryFlavorItem createContentCategoryFlavorItem();

	TosFlavorItem createTosFlavorItem();

	FlavorList createFlavorList();

	ClassificationConfiguration createClassificationConfiguration();

	Signature createSignature();

	SignatureList createSignatureList();

	IPProtocol createIPProtocol();

	IPProtocolList createIPProtocolList();

	ProtocolElement createProtocolElement();

	Protocol createProtocol();

	ProtocolContainer createProtocolContainer();

	ProtocolList createProtocolList();

	ServiceElement createServiceElement();

	Service createService();

	ServiceList createServiceList();

	ContentCategory createContentCategory();

	ContentCategoryList createContentCategoryList();

	ContentFilteringDbSettings createContentFilteringDbSettings();

	/** A flavor of the given type. */
	Flavor createFlavor(FlavorType flavorType);

	/** A flavor item of the kind the given flavor type holds. */
	FlavorItem createFlavorItem(FlavorType flavorType);

	/**
	 * The package that describes the classes these objects belong to.
	 */
	ClassificationPackage getClassificationPackage();
}
