package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package of the classification model: its classes, features, enumerations and data types.
 */
public interface ClassificationPackage extends EPackage {

	/**
	 * The name, namespace URI and prefix identify this model in serialized documents. Changing
	 * them stops files saved earlier from resolving to this package.
	 */
	String eNAME = "classification";

	String eNS_URI = "http:///com/cisco/scasbb/backend/classification.ecore";

	String eNS_PREFIX = "classification";

	/**
	 * The shared package, set up by the implementation's init the first time this interface is
	 * used.
	 */
	ClassificationPackage eINSTANCE = com.cisco.scasbb.backend.classification.impl.ClassificationPackageImpl.init();

	/**
	 * Each getter returns the metaobject of one class, feature, enumeration or data type. A
	 * feature getter is named as its class, an underscore, then the feature.
	 */
	EClass getIndexedObject();

	EAttribute getIndexedObject_Index();

	EClass getBaseClassificationObject();

	EAttribute getBaseClassificationObject_Name();

	EClass getBaseCollection();

	EClass getZone();

	EReference getZone_ZoneItems();

	/**
	 * Feature getters keep the model's own spelling, underscores included.
	 */
	EAttribute getZone_Zone_counter_id();

	EAttribute getZone_Zone_is_prioritized();

	EClass getZoneItem();

	EAttribute getZoneItem_IpRange();

	EAttribute getZoneItem_ASNO();

	EAttribute getZoneItem_Ipv6Address();

	EClass getZoneList();

	EReference getZoneList_Zones();

	EClass getFlavor();

	EAttribute getFlavor_FlavorType();

	EReference getFlavor_HttpUrls();

	EReference getFlavor_HttpUserAgents();

	EReference getFlavor_HttpCookie();

	EReference getFlavor_HttpReferer();

	EReference getFlavor_FlavorItems();

	EReference getFlavor_HttpComposite();

	EReference getFlavor_RtspHostNames();

	EReference getFlavor_SmtpHostNames();

	EReference getFlavor_SipSourceDomains();

	EReference getFlavor_SipDestinationDomains();

	EReference getFlavor_RtspUserAgents();

	EReference getFlavor_RtspComposite();

	EReference getFlavor_SmtpComposite();

	EReference getFlavor_SipComposite();

	EReference getFlavor_HttpContentCategory();

	EReference getFlavor_TosValues();

	EClass getFlavorItem();

	EClass getHttpUrlFlavorItem();

	EAttribute getHttpUrlFlavorItem_HostSuffix();

	EAttribute getHttpUrlFlavorItem_UriPrefix();

	EAttribute getHttpUrlFlavorItem_UriSuffix();

	EAttribute getHttpUrlFlavorItem_ParamsPrefix();

	EClass getHttpCookiesFlavorItem();

	EAttribute getHttpCookiesFlavorItem_Prefix();

	EAttribute getHttpCookiesFlavorItem_Suffix();

	EClass getHTTPRefererFlavorItem();

	/**
	 * These four features belong to the class returned by getHTTPRefererFlavorItem. Their prefix
	 * is capitalised differently from that class getter.
	 */
	EAttribute getHttpRefererFlavorItem_HostSuffix();

	EAttribute getHttpRefererFlavorItem_UriPrefix();

	EAttribute getHttpRefererFlavorItem_UriSuffix();

	EAttribute getHttpRefererFlavorItem_ParamsPrefix();

	EClass getUserAgentFlavorItem();

	EAttribute getUserAgentFlavorItem_UserAgent();

	EClass getHttpCompositeFlavorItem();

	EReference getHttpCompositeFlavorItem_HttpUserAgent();

	EReference getHttpCompositeFlavorItem_HttpUrl();

	EReference getHttpCompositeFlavorItem_HttpCookie();

	EReference getHttpCompositeFlavorItem_HttpReferer();

	EClass getHostNameFlavorItem();

	EAttribute getHostNameFlavorItem_HostSuffix();

	EClass getRtspCompositeFlavorItem();

	EReference getRtspCompositeFlavorItem_RtspUserAgent();

	EReference getRtspCompositeFlavorItem_RstpHostName();

	EClass getSipCompositeFlavorItem();

	EReference getSipCompositeFlavorItem_SipSourceDomain();

	EReference getSipCompositeFlavorItem_SipDestinationDomain();

	EClass getSmtpCompositeFlavorItem();

	EReference getSmtpCompositeFlavorItem_SmtpHostName();

	EClass getContentCategoryFlavorItem();

	EReference getContentCategoryFlavorItem_ContentCategory();

	EClass getTosFlavorItem();

	EAttribute getTosFlavorItem_TosValue();

	EClass getFlavorList();

	EReference getFlavorList_Flavors();

	EClass getClassificationConfiguration();

	EReference getClassificationConfiguration_ZoneList();

	EReference getClassificationConfiguration_FlavorList();

	EReference getClassificationConfiguration_ProtocolList();

	EReference getClassificationConfiguration_ServiceList();

	EReference getClassificationConfiguration_SignatureList();

	EReference getClassificationConfiguration_IpProtocolList();

	EReference getClassificationConfiguration_ContentFilteringSettings();

	EAttribute getClassificationConfiguration_HttpContentFilteringEnabled();

	EClass getSignature();

	EAttribute getSignature_Redirectable();

	EClass getSignatureList();

	EReference getSignatureList_Signatures();

	EClass getIPProtocol();

	EClass getIPProtocolList();

	EReference getIPProtocolList_Protocols();

	EClass getProtocolElement();

	EReference getProtocolElement_Signature();

	EReference getProtocolElement_IpProtocol();

	EAttribute getProtocolElement_PortRange();

	EClass getProtocol();

	EReference getProtocol_ProtocolElements();

	EClass getProtocolContainer();

	EReference getProtocolContainer_Protocols();

	EClass getProtocolList();

	EReference getProtocolList_Protocols();

	EReference getProtocolList_Additions();

	EReference getProtocolList_Deletions();

	EClass getServiceElement();

	EReference getServiceElement_Protocol();

	EReference getServiceElement_Zone();

	EReference getServiceElement_Flavor();

	EAttribute getServiceElement_InitiatingSide();

	EClass getService();

	EReference getService_ServiceElements();

	EClass getServiceList();

	EReference getServiceList_Services();

	EClass getContentCategory();

	EClass getContentCategoryList();

	EReference getContentCategoryList_ContentCategories();

	EClass getContentFilteringDbSettings();

	EReference getContentFilteringDbSettings_ContentCategoryList();

	EAttribute getContentFilteringDbSettings_DbVendorName();

	EAttribute getContentFilteringDbSettings_DbVendorInfo();

	EAttribute getContentFilteringDbSettings_ClassifyContentBy();

	/**
	 * The enumeration of flavor types that the factory's createFlavor and createFlavorItem take.
	 */
	EEnum getFlavorType();

	EEnum getInitiatingSide();

	EDataType getIPRange();

	EDataType getPortRange();

	/**
	 * The factory that creates instances of this package's classes.
	 */
	ClassificationFactory getClassificationFactory();
}
