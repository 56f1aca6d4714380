package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the classification model's objects and converts its data type values from and to text.
 */
public class ClassificationFactoryImpl extends EFactoryImpl implements ClassificationFactory {

	/** The factory of the package, which the package creates with itself. */
	public static ClassificationFactory init() {
		return ClassificationPackage.eINSTANCE.getClassificationFactory();
	}

	/**
	 * Dispatches on the class name, but only for classes of this package. An abstract class
	 * (FlavorItem, IndexedObject, BaseClassificationObject, BaseCollection), a class of another
	 * package or an unknown name falls through to the exception. A new concrete model class needs
	 * a line here as well as its own create method.
	 */
	public EObject create(EClass eClass) {
		if (eClass.getEPackage() == getClassificationPackage()) {
			String name = eClass.getName();
			if ("Zone".equals(name)) return createZone();
			if ("ZoneItem".equals(name)) return createZoneItem();
			if ("ZoneList".equals(name)) return createZoneList();
			if ("Flavor".equals(name)) return createFlavor();
			if ("HttpUrlFlavorItem".equals(name)) return createHttpUrlFlavorItem();
			if ("HttpCookiesFlavorItem".equals(name)) return createHttpCookiesFlavorItem();
			if ("HTTPRefererFlavorItem".equals(name)) return createHTTPRefererFlavorItem();
			if ("UserAgentFlavorItem".equals(name)) return createUserAgentFlavorItem();
			if ("HttpCompositeFlavorItem".equals(name)) return createHttpCompositeFlavorItem();
			if ("HostNameFlavorItem".equals(name)) return createHostNameFlavorItem();
			if ("RtspCompositeFlavorItem".equals(name)) return createRtspCompositeFlavorItem();
			if ("SipCompositeFlavorItem".equals(name)) return createSipCompositeFlavorItem();
			if ("SmtpCompositeFlavorItem".equals(name)) return createSmtpCompositeFlavorItem();
			if ("ContentCategoryFlavorItem".equals(name)) return createContentCategoryFlavorItem();
			if ("TosFlavorItem".equals(name)) return createTosFlavorItem();
			if ("FlavorList".equals(name)) return createFlavorList();
			if ("ClassificationConfiguration".equals(name)) return createClassificationConfiguration();
			if ("Signature".equals(name)) return createSignature();
			if ("SignatureList".equals(name)) return createSignatureList();
			if ("IPProtocol".equals(name)) return createIPProtocol();
			if ("IPProtocolList".equals(name)) return createIPProtocolList();
			if ("ProtocolElement".equals(name)) return createProtocolElement();
			if ("Protocol".equals(name)) return createProtocol();
			if ("ProtocolContainer".equals(name)) return createProtocolContainer();
			if ("ProtocolList".equals(name)) return createProtocolList();
			if ("ServiceElement".equals(name)) return createServiceElement();
			if ("Service".equals(name)) return createService();
			if ("ServiceList".equals(name)) return createServiceList();
			if ("ContentCategory".equals(name)) return createContentCategory();
			if ("ContentCategoryList".equals(name)) return createContentCategoryList();
			if ("ContentFilteringDbSettings".equals(name)) return createContentFilteringDbSettings();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	public Zone createZone() {
		return new ZoneImpl();
	}

	public ZoneItem createZoneItem() {
		return new ZoneItemImpl();
	}

	public ZoneList createZoneList() {
		return new ZoneListImpl();
	}

	public Flavor createFlavor() {
		return new FlavorImpl();
	}

	public HttpUrlFlavorItem createHttpUrlFlavorItem() {
		return new HttpUrlFlavorItemImpl();
	}

	public HttpCookiesFlavorItem createHttpCookiesFlavorItem() {
		return new HttpCookiesFlavorItemImpl();
	}

	public HTTPRefererFlavorItem createHTTPRefererFlavorItem() {
		return new HTTPRefererFlavorItemImpl();
	}

	public UserAgentFlavorItem createUserAgentFlavorItem() {
		return new UserAgentFlavorItemImpl();
	}

	public HttpCompositeFlavorItem createHttpCompositeFlavorItem() {
		return new HttpCompositeFlavorItemImpl();
	}

	public HostNameFlavorItem createHostNameFlavorItem() {
		return new HostNameFlavorItemImpl();
	}

	public RtspCompositeFlavorItem createRtspCompositeFlavorItem() {
		return new RtspCompositeFlavorItemImpl();
	}

	public SipCompositeFlavorItem createSipCompositeFlavorItem() {
		return new SipCompositeFlavorItemImpl();
	}

	public SmtpCompositeFlavorItem createSmtpCompositeFlavorItem() {
		return new SmtpCompositeFlavorItemImpl();
	}

	public ContentCategoryFlavorItem createContentCategoryFlavorItem() {
		return new ContentCategoryFlavorItemImpl();
	}

	public TosFlavorItem createTosFlavorItem() {
		return new TosFlavorItemImpl();
	}

	public FlavorList createFlavorList() {
		return new FlavorListImpl();
	}

	public ClassificationConfiguration createClassificationConfiguration() {
		return new ClassificationConfigurationImpl();
	}

	public Signature createSignature() {
		return new SignatureImpl();
	}

	public SignatureList createSignatureList() {
		return new SignatureListImpl();
	}

	public IPProtocol createIPProtocol() {
		return new IPProtocolImpl();
	}

	public IPProtocolList createIPProtocolList() {
		return new IPProtocolListImpl();
	}

	public ProtocolElement createProtocolElement() {
		return new ProtocolElementImpl();
	}

	public Protocol createProtocol() {
		return new ProtocolImpl();
	}

	public ProtocolContainer createProtocolContainer() {
		return new ProtocolContainerImpl();
	}

	public ProtocolList createProtocolList() {
		return new ProtocolListImpl();
	}

	public ServiceElement createServiceElement() {
		return new ServiceElementImpl();
	}

	public Service createService() {
		return new ServiceImpl();
	}

	public ServiceList createServiceList() {
		return new ServiceListImpl();
	}

	public ContentCategory createContentCategory() {
		return new ContentCategoryImpl();
	}

	public ContentCategoryList createContentCategoryList() {
		return new ContentCategoryListImpl();
	}

	public ContentFilteringDbSettings createContentFilteringDbSettings() {
		return new ContentFilteringDbSettingsImpl();
	}

	/**
	 * The flavor is created bare and typed. It is given no items, and nothing checks that the type
	 * has item classes.
	 */
	public Flavor createFlavor(FlavorType flavorType) {
		Flavor flavor = createFlavor();
		flavor.setFlavorType(flavorType);
		return flavor;
	}

	/**
	 * Several flavor types share one item class. Both user agent types give a UserAgentFlavorItem.
	 * The RTSP host name, SIP source domain, SIP destination domain and SMTP host name types all
	 * give a HostNameFlavorItem. This matches the item type of the Flavor list each type fills. A
	 * type without a case here throws IllegalArgumentException, and a null type fails at getValue.
	 */
	public FlavorItem createFlavorItem(FlavorType flavorType) {
		switch (flavorType.getValue()) {
			case FlavorType.HTTP_COMPOSITE: return createHttpCompositeFlavorItem();
			case FlavorType.HTTP_USER_AGENT: return createUserAgentFlavorItem();
			case FlavorType.HTTP_URL: return createHttpUrlFlavorItem();
			case FlavorType.HTTP_COOKIE: return createHttpCookiesFlavorItem();
			case FlavorType.HTTP_REFERER: return createHTTPRefererFlavorItem();
			case FlavorType.HTTP_CONTENT_CATEGORY: return createContentCategoryFlavorItem();
			case FlavorType.RTSP_COMPOSITE: return createRtspCompositeFlavorItem();
			case FlavorType.RTSP_USER_AGENT: return createUserAgentFlavorItem();
			case FlavorType.RTSP_HOST_NAME: return createHostNameFlavorItem();
			case FlavorType.SIP_COMPOSITE: return createSipCompositeFlavorItem();
			case FlavorType.SIP_SOURCE_DOMAIN: return createHostNameFlavorItem();
			case FlavorType.SIP_DESTINATION_DOMAIN: return createHostNameFlavorItem();
			case FlavorType.SMTP_COMPOSITE: return createSmtpCompositeFlavorItem();
			case FlavorType.SMTP_HOST_NAME: return createHostNameFlavorItem();
			case FlavorType.TOS: return createTosFlavorItem();
		}
		throw new IllegalArgumentException("The flavor type '" + flavorType + "' has no flavor items");
	}

	/**
	 * Enumerations are read by their literal, and IPRange and PortRange by their own valueOf after
	 * trimming. Every other data type goes to the EMF default conversion. Only the names listed
	 * here are handled specially, so a renamed data type in the package silently takes the default
	 * path.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		String name = eDataType.getName();
		if ("FlavorType".equals(name)) {
			return literal(FlavorType.get(initialValue), eDataType, initialValue);
		}
		if ("InitiatingSide".equals(name)) {
			return literal(InitiatingSide.get(initialValue), eDataType, initialValue);
		}
		if ("IPRange".equals(name)) {
			return createIPRangeFromString(eDataType, initialValue);
		}
		if ("PortRange".equals(name)) {
			// The text is trimmed, so whitespace around a saved range does not reach
			// PortRange.valueOf. Null text gives null rather than an exception.
			return initialValue == null ? null : PortRange.valueOf(initialValue.trim());
		}
		return super.createFromString(eDataType, initialValue);
	}

	/** An IP range from its text, as the model's IPRange data type reads it. */
	public IPRange createIPRangeFromString(EDataType eDataType, String initialValue) {
		// Null text gives null. Any other text is trimmed, and what cannot be read fails inside
		// IPRange.valueOf.
		return initialValue == null ? null : IPRange.valueOf(initialValue.trim());
	}

	/**
	 * A null result from non-null text means an unknown literal and throws
	 * IllegalArgumentException. A null result from null text is returned as null.
	 */
	private Object literal(Object result, EDataType eDataType, String initialValue) {
		if (result == null && initialValue != null) {
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		}
		return result;
	}

	/**
	 * The cast holds because ClassificationPackageImpl's constructor creates this factory and ties
	 * it to that package.
	 */
	public ClassificationPackage getClassificationPackage() {
		return (ClassificationPackage) getEPackage();
	}
}
