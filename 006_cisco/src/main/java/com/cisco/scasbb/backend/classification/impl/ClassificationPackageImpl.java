package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.util.ClassificationValidator;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.PortRange;
import java.util.Iterator;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the classification model's classes, features, enumerations and data types, and registers the package.
 */
public class ClassificationPackageImpl extends EPackageImpl implements ClassificationPackage {

	private EClass indexedObjectEClass;
	private EClass baseClassificationObjectEClass;
	private EClass baseCollectionEClass;
	private EClass zoneEClass;
	private EClass zoneItemEClass;
	private EClass zoneListEClass;
	private EClass flavorEClass;
	private EClass flavorItemEClass;
	private EClass httpUrlFlavorItemEClass;
	private EClass httpCookiesFlavorItemEClass;
	private EClass hTTPRefererFlavorItemEClass;
	private EClass userAgentFlavorItemEClass;
	private EClass httpCompositeFlavorItemEClass;
	private EClass hostNameFlavorItemEClass;
	private EClass rtspCompositeFlavorItemEClass;
	private EClass sipCompositeFlavorItemEClass;
	private EClass smtpCompositeFlavorItemEClass;
	private EClass contentCategoryFlavorItemEClass;
	private EClass tosFlavorItemEClass;
	private EClass flavorListEClass;
	private EClass classificationConfigurationEClass;
	private EClass signatureEClass;
	private EClass signatureListEClass;
	private EClass iPProtocolEClass;
	private EClass iPProtocolListEClass;
	private EClass protocolElementEClass;
	private EClass protocolEClass;
	private EClass protocolContainerEClass;
	private EClass protocolListEClass;
	private EClass serviceElementEClass;
	private EClass serviceEClass;
	private EClass serviceListEClass;
	private EClass contentCategoryEClass;
	private EClass contentCategoryListEClass;
	private EClass contentFilteringDbSettingsEClass;
	private EEnum flavorTypeEEnum;
	private EEnum initiatingSideEEnum;
	private EDataType iPRangeEDataType;
	private EDataType portRangeEDataType;

	/**
	 * Private, so a package is made only through init(). Handing the factory to the EPackageImpl
	 * constructor ties that factory to this package.
	 */
	private ClassificationPackageImpl() {
		super(eNS_URI, new ClassificationFactoryImpl());
	}

	/** Creates, builds and registers the package the first time it is asked for. */
	public static ClassificationPackage init() {
		// An object of this type already registered under the namespace URI is returned as is, so
		// the model is built once per registry. Anything else registered there is replaced below.
		if (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ClassificationPackage) {
			return (ClassificationPackage) EPackage.Registry.INSTANCE.get(eNS_URI);
		}
		ClassificationPackageImpl thePackage = new ClassificationPackageImpl();
		// The package is registered before the model is built. A call to init() made while
		// createModel runs then finds this instance instead of building and registering a second
		// one.
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		thePackage.createModel();
		// The package is frozen only after createModel has finished. Classes, features and
		// supertypes are not to change after this point.
		thePackage.freeze();
		// The validator is registered last, against the finished and frozen package.
		EValidator.Registry.INSTANCE.put(thePackage, ClassificationValidator.INSTANCE);
		return thePackage;
	}

	/**
	 * Each call appends to getEClassifiers, so a classifier's id is its place in creation order.
	 * Classes, enumerations and data types all count.
	 */
	private EClass eClass(String name, boolean isAbstract) {
		EClass result = EcoreFactory.eINSTANCE.createEClass();
		result.setName(name);
		result.setAbstract(isAbstract);
		getEClassifiers().add(result);
		return result;
	}

	/**
	 * Each call appends to the owner's own feature list. The order of calls per class is therefore
	 * the index the accessors below read. Many-valued means unbounded, and the lower bound stays
	 * 0.
	 */
	private EAttribute attribute(EClass owner, String name, EClassifier type, boolean many) {
		EAttribute result = EcoreFactory.eINSTANCE.createEAttribute();
		result.setName(name);
		result.setEType(type);
		result.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	/**
	 * Containment references leave proxy resolution off, and cross references turn it on. An eGet
	 * with resolve set to true therefore resolves proxies only for cross references.
	 */
	private EReference reference(EClass owner, String name, EClass type, boolean many, boolean containment) {
		EReference result = EcoreFactory.eINSTANCE.createEReference();
		result.setName(name);
		result.setEType(type);
		result.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
		result.setContainment(containment);
		result.setResolveProxies(!containment);
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	/**
	 * Literals copy name, literal and value from each Java enumerator, in the iterator's order.
	 * setInstance makes the model hand back the Java enumerator object itself. The instance class
	 * ties values of this enumeration to the Java type.
	 */
	private EEnum eEnum(String name, Class instanceClass, Iterator literals) {
		EEnum result = EcoreFactory.eINSTANCE.createEEnum();
		result.setName(name);
		result.setInstanceClass(instanceClass);
		while (literals.hasNext()) {
			Enumerator enumerator = (Enumerator) literals.next();
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(enumerator.getName());
			literal.setLiteral(enumerator.getLiteral());
			literal.setValue(enumerator.getValue());
			literal.setInstance(enumerator);
			result.getELiterals().add(literal);
		}
		getEClassifiers().add(result);
		return result;
	}

	/**
	 * Only the name and instance class are set. Reading these types from text is done by the
	 * factory's createFromString, keyed on the name given here.
	 */
	private EDataType eDataType(String name, Class instanceClass) {
		EDataType result = EcoreFactory.eINSTANCE.createEDataType();
		result.setName(name);
		result.setInstanceClass(instanceClass);
		getEClassifiers().add(result);
		return result;
	}

	/**
	 * Order inside: classifiers, then supertypes, then features. getEStructuralFeatures holds only
	 * a class's own features, so each class numbers its features from 0 in the order of the calls
	 * below. For example, Zone's zoneItems is 0 even though Zone also inherits index and name.
	 * Inserting or moving a feature call shifts the index every accessor below reads.
	 */
	private void createModel() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		EcorePackage ecore = EcorePackage.eINSTANCE;
		// Classes first, then enumerations and data types; the classifier ids of Zone (0), Flavor (3), Protocol (9) and
		// Service (12) are the ones the service element wizard reads.
		zoneEClass = eClass("Zone", false);
		zoneItemEClass = eClass("ZoneItem", false);
		zoneListEClass = eClass("ZoneList", false);
		flavorEClass = eClass("Flavor", false);
		flavorItemEClass = eClass("FlavorItem", true);
		flavorListEClass = eClass("FlavorList", false);
		classificationConfigurationEClass = eClass("ClassificationConfiguration", false);
		signatureEClass = eClass("Signature", false);
		signatureListEClass = eClass("SignatureList", false);
		protocolEClass = eClass("Protocol", false);
		protocolElementEClass = eClass("ProtocolElement", false);
		protocolListEClass = eClass("ProtocolList", false);
		serviceEClass = eClass("Service", false);
		serviceElementEClass = eClass("ServiceElement", false);
		serviceListEClass = eClass("ServiceList", false);
		// These three and FlavorItem are abstract, and the factory's create rejects all four.
		indexedObjectEClass = eClass("IndexedObject", true);
		baseClassificationObjectEClass = eClass("BaseClassificationObject", true);
		baseCollectionEClass = eClass("BaseCollection", true);
		httpUrlFlavorItemEClass = eClass("HttpUrlFlavorItem", false);
		httpCookiesFlavorItemEClass = eClass("HttpCookiesFlavorItem", false);
		hTTPRefererFlavorItemEClass = eClass("HTTPRefererFlavorItem", false);
		userAgentFlavorItemEClass = eClass("UserAgentFlavorItem", false);
		httpCompositeFlavorItemEClass = eClass("HttpCompositeFlavorItem", false);
		hostNameFlavorItemEClass = eClass("HostNameFlavorItem", false);
		rtspCompositeFlavorItemEClass = eClass("RtspCompositeFlavorItem", false);
		sipCompositeFlavorItemEClass = eClass("SipCompositeFlavorItem", false);
		smtpCompositeFlavorItemEClass = eClass("SmtpCompositeFlavorItem", false);
		contentCategoryFlavorItemEClass = eClass("ContentCategoryFlavorItem", false);
		tosFlavorItemEClass = eClass("TosFlavorItem", false);
		iPProtocolEClass = eClass("IPProtocol", false);
		iPProtocolListEClass = eClass("IPProtocolList", false);
		protocolContainerEClass = eClass("ProtocolContainer", false);
		contentCategoryEClass = eClass("ContentCategory", false);
		contentCategoryListEClass = eClass("ContentCategoryList", false);
		contentFilteringDbSettingsEClass = eClass("ContentFilteringDbSettings", false);
		// The enumerations and data types come after all 35 classes, so adding a class still does
		// not move the ids of the first classes.
		flavorTypeEEnum = eEnum("FlavorType", FlavorType.class, FlavorType.VALUES.iterator());
		initiatingSideEEnum = eEnum("InitiatingSide", InitiatingSide.class, InitiatingSide.VALUES.iterator());
		iPRangeEDataType = eDataType("IPRange", IPRange.class);
		portRangeEDataType = eDataType("PortRange", PortRange.class);
		// BaseClassificationObject extends IndexedObject, so every class given it as supertype
		// inherits index and name. BaseCollection declares no features here. ZoneItem,
		// ProtocolElement, ServiceElement, ProtocolContainer, ClassificationConfiguration and
		// ContentFilteringDbSettings get no supertype, and so have no index or name.
		baseClassificationObjectEClass.getESuperTypes().add(indexedObjectEClass);
		zoneEClass.getESuperTypes().add(baseClassificationObjectEClass);
		zoneListEClass.getESuperTypes().add(baseCollectionEClass);
		flavorEClass.getESuperTypes().add(baseClassificationObjectEClass);
		httpUrlFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		httpCookiesFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		hTTPRefererFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		userAgentFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		httpCompositeFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		hostNameFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		rtspCompositeFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		sipCompositeFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		smtpCompositeFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		contentCategoryFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		tosFlavorItemEClass.getESuperTypes().add(flavorItemEClass);
		flavorListEClass.getESuperTypes().add(baseCollectionEClass);
		signatureEClass.getESuperTypes().add(baseClassificationObjectEClass);
		signatureListEClass.getESuperTypes().add(baseCollectionEClass);
		iPProtocolEClass.getESuperTypes().add(baseClassificationObjectEClass);
		iPProtocolListEClass.getESuperTypes().add(baseCollectionEClass);
		protocolEClass.getESuperTypes().add(baseClassificationObjectEClass);
		protocolListEClass.getESuperTypes().add(baseCollectionEClass);
		serviceEClass.getESuperTypes().add(baseClassificationObjectEClass);
		serviceListEClass.getESuperTypes().add(baseCollectionEClass);
		contentCategoryEClass.getESuperTypes().add(baseClassificationObjectEClass);
		contentCategoryListEClass.getESuperTypes().add(baseCollectionEClass);
		attribute(indexedObjectEClass, "index", ecore.getEInt(), false);
		attribute(baseClassificationObjectEClass, "name", ecore.getEString(), false);
		// Zone's own features: zoneItems 0, zone_counter_id 1, zone_is_prioritized 2.
		reference(zoneEClass, "zoneItems", zoneItemEClass, true, true);
		attribute(zoneEClass, "zone_counter_id", ecore.getEInt(), false);
		attribute(zoneEClass, "zone_is_prioritized", ecore.getEBoolean(), false);
		// ZoneItem's own features: ipRange 0, ASNO 1, ipv6Address 2. An item can leave ipRange
		// null, which getIpListMap in ZonesAdaptor skips.
		attribute(zoneItemEClass, "ipRange", iPRangeEDataType, false);
		attribute(zoneItemEClass, "ASNO", ecore.getEString(), false);
		attribute(zoneItemEClass, "ipv6Address", ecore.getEString(), false);
		reference(zoneListEClass, "zones", zoneEClass, true, true);
		// Flavor's own features run from flavorType at 0 to tosValues at 16. The item lists at 1
		// to 4 come before flavorItems at 5.
		attribute(flavorEClass, "flavorType", flavorTypeEEnum, false);
		reference(flavorEClass, "httpUrls", httpUrlFlavorItemEClass, true, true);
		reference(flavorEClass, "httpUserAgents", userAgentFlavorItemEClass, true, true);
		reference(flavorEClass, "httpCookie", httpCookiesFlavorItemEClass, true, true);
		reference(flavorEClass, "httpReferer", hTTPRefererFlavorItemEClass, true, true);
		{
			// flavorItems is a cross reference, not a containment. Transient keeps it out of saved
			// files, and volatile gives it no stored value. Derived and unchangeable mean it is
			// read, never set.
			EStructuralFeature feature = reference(flavorEClass, "flavorItems", flavorItemEClass, true, false);
			feature.setTransient(true);
			feature.setVolatile(true);
			feature.setDerived(true);
			feature.setChangeable(false);
		}
		reference(flavorEClass, "httpComposite", httpCompositeFlavorItemEClass, true, true);
		// The four host name lists share HostNameFlavorItem, and the two user agent lists share
		// UserAgentFlavorItem. The item's class alone does not tell which list holds it.
		reference(flavorEClass, "rtspHostNames", hostNameFlavorItemEClass, true, true);
		reference(flavorEClass, "smtpHostNames", hostNameFlavorItemEClass, true, true);
		reference(flavorEClass, "sipSourceDomains", hostNameFlavorItemEClass, true, true);
		reference(flavorEClass, "sipDestinationDomains", hostNameFlavorItemEClass, true, true);
		reference(flavorEClass, "rtspUserAgents", userAgentFlavorItemEClass, true, true);
		reference(flavorEClass, "rtspComposite", rtspCompositeFlavorItemEClass, true, true);
		reference(flavorEClass, "smtpComposite", smtpCompositeFlavorItemEClass, true, true);
		reference(flavorEClass, "sipComposite", sipCompositeFlavorItemEClass, true, true);
		reference(flavorEClass, "httpContentCategory", contentCategoryFlavorItemEClass, true, true);
		reference(flavorEClass, "tosValues", tosFlavorItemEClass, true, true);
		attribute(httpUrlFlavorItemEClass, "hostSuffix", ecore.getEString(), false);
		attribute(httpUrlFlavorItemEClass, "uriPrefix", ecore.getEString(), false);
		attribute(httpUrlFlavorItemEClass, "uriSuffix", ecore.getEString(), false);
		attribute(httpUrlFlavorItemEClass, "paramsPrefix", ecore.getEString(), false);
		attribute(httpCookiesFlavorItemEClass, "prefix", ecore.getEString(), false);
		attribute(httpCookiesFlavorItemEClass, "suffix", ecore.getEString(), false);
		attribute(hTTPRefererFlavorItemEClass, "hostSuffix", ecore.getEString(), false);
		attribute(hTTPRefererFlavorItemEClass, "uriPrefix", ecore.getEString(), false);
		attribute(hTTPRefererFlavorItemEClass, "uriSuffix", ecore.getEString(), false);
		attribute(hTTPRefererFlavorItemEClass, "paramsPrefix", ecore.getEString(), false);
		attribute(userAgentFlavorItemEClass, "userAgent", ecore.getEString(), false);
		// Composite items point at other Flavor objects by cross reference. The composite does not
		// own them, and proxies are resolved on read.
		reference(httpCompositeFlavorItemEClass, "httpUserAgent", flavorEClass, false, false);
		reference(httpCompositeFlavorItemEClass, "httpUrl", flavorEClass, false, false);
		reference(httpCompositeFlavorItemEClass, "httpCookie", flavorEClass, false, false);
		reference(httpCompositeFlavorItemEClass, "httpReferer", flavorEClass, false, false);
		attribute(hostNameFlavorItemEClass, "hostSuffix", ecore.getEString(), false);
		reference(rtspCompositeFlavorItemEClass, "rtspUserAgent", flavorEClass, false, false);
		reference(rtspCompositeFlavorItemEClass, "rstpHostName", flavorEClass, false, false);
		reference(sipCompositeFlavorItemEClass, "sipSourceDomain", flavorEClass, false, false);
		reference(sipCompositeFlavorItemEClass, "sipDestinationDomain", flavorEClass, false, false);
		reference(smtpCompositeFlavorItemEClass, "smtpHostName", flavorEClass, false, false);
		reference(contentCategoryFlavorItemEClass, "contentCategory", contentCategoryEClass, false, false);
		attribute(tosFlavorItemEClass, "tosValue", ecore.getEInt(), false);
		reference(flavorListEClass, "flavors", flavorEClass, true, true);
		// ClassificationConfiguration's own features: seven single containment references at 0 to
		// 6, then httpContentFilteringEnabled at 7.
		reference(classificationConfigurationEClass, "zoneList", zoneListEClass, false, true);
		reference(classificationConfigurationEClass, "flavorList", flavorListEClass, false, true);
		reference(classificationConfigurationEClass, "protocolList", protocolListEClass, false, true);
		reference(classificationConfigurationEClass, "serviceList", serviceListEClass, false, true);
		reference(classificationConfigurationEClass, "signatureList", signatureListEClass, false, true);
		reference(classificationConfigurationEClass, "ipProtocolList", iPProtocolListEClass, false, true);
		reference(classificationConfigurationEClass, "contentFilteringSettings", contentFilteringDbSettingsEClass, false, true);
		attribute(classificationConfigurationEClass, "httpContentFilteringEnabled", ecore.getEBoolean(), false);
		attribute(signatureEClass, "redirectable", ecore.getEBoolean(), false);
		reference(signatureListEClass, "signatures", signatureEClass, true, true);
		reference(iPProtocolListEClass, "protocols", iPProtocolEClass, true, true);
		reference(protocolElementEClass, "signature", signatureEClass, false, false);
		reference(protocolElementEClass, "ipProtocol", iPProtocolEClass, false, false);
		attribute(protocolElementEClass, "portRange", portRangeEDataType, false);
		reference(protocolEClass, "protocolElements", protocolElementEClass, true, true);
		reference(protocolContainerEClass, "protocols", protocolEClass, true, true);
		reference(protocolListEClass, "protocols", protocolEClass, true, true);
		// additions and deletions are single contained ProtocolContainers at 1 and 2, after
		// protocols at 0.
		reference(protocolListEClass, "additions", protocolContainerEClass, false, true);
		reference(protocolListEClass, "deletions", protocolContainerEClass, false, true);
		// ServiceElement refers to protocol, zone and flavor by cross reference at 0 to 2.
		// initiatingSide is at 3.
		reference(serviceElementEClass, "protocol", protocolEClass, false, false);
		reference(serviceElementEClass, "zone", zoneEClass, false, false);
		reference(serviceElementEClass, "flavor", flavorEClass, false, false);
		attribute(serviceElementEClass, "initiatingSide", initiatingSideEEnum, false);
		reference(serviceEClass, "serviceElements", serviceElementEClass, true, true);
		reference(serviceListEClass, "services", serviceEClass, true, true);
		reference(contentCategoryListEClass, "contentCategories", contentCategoryEClass, true, true);
		// contentCategoryList is at 0, and the three strings follow at 1 to 3.
		reference(contentFilteringDbSettingsEClass, "contentCategoryList", contentCategoryListEClass, false, true);
		attribute(contentFilteringDbSettingsEClass, "dbVendorName", ecore.getEString(), false);
		attribute(contentFilteringDbSettingsEClass, "dbVendorInfo", ecore.getEString(), false);
		attribute(contentFilteringDbSettingsEClass, "classifyContentBy", ecore.getEString(), false);
	}

	public EClass getIndexedObject() {
		return indexedObjectEClass;
	}

	public EAttribute getIndexedObject_Index() {
		// Like every feature accessor below, this reads by position. It must agree with the order
		// of the calls in createModel.
		return (EAttribute) indexedObjectEClass.getEStructuralFeatures().get(0);
	}

	public EClass getBaseClassificationObject() {
		return baseClassificationObjectEClass;
	}

	public EAttribute getBaseClassificationObject_Name() {
		return (EAttribute) baseClassificationObjectEClass.getEStructuralFeatures().get(0);
	}

	public EClass getBaseCollection() {
		return baseCollectionEClass;
	}

	public EClass getZone() {
		return zoneEClass;
	}

	public EReference getZone_ZoneItems() {
		return (EReference) zoneEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getZone_Zone_counter_id() {
		return (EAttribute) zoneEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getZone_Zone_is_prioritized() {
		return (EAttribute) zoneEClass.getEStructuralFeatures().get(2);
	}

	public EClass getZoneItem() {
		return zoneItemEClass;
	}

	public EAttribute getZoneItem_IpRange() {
		return (EAttribute) zoneItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getZoneItem_Ipv6Address() {
		// Index 2, because ipv6Address is created after ASNO even though this getter is written
		// first.
		return (EAttribute) zoneItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getZoneItem_ASNO() {
		return (EAttribute) zoneItemEClass.getEStructuralFeatures().get(1);
	}

	public EClass getZoneList() {
		return zoneListEClass;
	}

	public EReference getZoneList_Zones() {
		return (EReference) zoneListEClass.getEStructuralFeatures().get(0);
	}

	public EClass getFlavor() {
		return flavorEClass;
	}

	public EAttribute getFlavor_FlavorType() {
		return (EAttribute) flavorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getFlavor_HttpUrls() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(1);
	}

	public EReference getFlavor_HttpUserAgents() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(2);
	}

	public EReference getFlavor_HttpCookie() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(3);
	}

	public EReference getFlavor_HttpReferer() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(4);
	}

	public EReference getFlavor_FlavorItems() {
		// The derived flavorItems sits at 5, between httpReferer and httpComposite. Positions
		// after it count it too.
		return (EReference) flavorEClass.getEStructuralFeatures().get(5);
	}

	public EReference getFlavor_HttpComposite() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(6);
	}

	public EReference getFlavor_RtspHostNames() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(7);
	}

	public EReference getFlavor_SmtpHostNames() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(8);
	}

	public EReference getFlavor_SipSourceDomains() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(9);
	}

	public EReference getFlavor_SipDestinationDomains() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(10);
	}

	public EReference getFlavor_RtspUserAgents() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(11);
	}

	public EReference getFlavor_RtspComposite() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(12);
	}

	public EReference getFlavor_SmtpComposite() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(13);
	}

	public EReference getFlavor_SipComposite() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(14);
	}

	public EReference getFlavor_HttpContentCategory() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(15);
	}

	public EReference getFlavor_TosValues() {
		return (EReference) flavorEClass.getEStructuralFeatures().get(16);
	}

	public EClass getFlavorItem() {
		return flavorItemEClass;
	}

	public EClass getHttpUrlFlavorItem() {
		return httpUrlFlavorItemEClass;
	}

	public EAttribute getHttpUrlFlavorItem_HostSuffix() {
		return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getHttpUrlFlavorItem_UriPrefix() {
		return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getHttpUrlFlavorItem_UriSuffix() {
		return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getHttpUrlFlavorItem_ParamsPrefix() {
		return (EAttribute) httpUrlFlavorItemEClass.getEStructuralFeatures().get(3);
	}

	public EClass getHttpCookiesFlavorItem() {
		return httpCookiesFlavorItemEClass;
	}

	public EAttribute getHttpCookiesFlavorItem_Prefix() {
		return (EAttribute) httpCookiesFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getHttpCookiesFlavorItem_Suffix() {
		return (EAttribute) httpCookiesFlavorItemEClass.getEStructuralFeatures().get(1);
	}

	public EClass getHTTPRefererFlavorItem() {
		return hTTPRefererFlavorItemEClass;
	}

	public EAttribute getHttpRefererFlavorItem_HostSuffix() {
		return (EAttribute) hTTPRefererFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getHttpRefererFlavorItem_UriPrefix() {
		return (EAttribute) hTTPRefererFlavorItemEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getHttpRefererFlavorItem_UriSuffix() {
		return (EAttribute) hTTPRefererFlavorItemEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getHttpRefererFlavorItem_ParamsPrefix() {
		return (EAttribute) hTTPRefererFlavorItemEClass.getEStructuralFeatures().get(3);
	}

	public EClass getUserAgentFlavorItem() {
		return userAgentFlavorItemEClass;
	}

	public EAttribute getUserAgentFlavorItem_UserAgent() {
		return (EAttribute) userAgentFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EClass getHttpCompositeFlavorItem() {
		return httpCompositeFlavorItemEClass;
	}

	public EReference getHttpCompositeFlavorItem_HttpUserAgent() {
		return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EReference getHttpCompositeFlavorItem_HttpUrl() {
		return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(1);
	}

	public EReference getHttpCompositeFlavorItem_HttpCookie() {
		return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(2);
	}

	public EReference getHttpCompositeFlavorItem_HttpReferer() {
		return (EReference) httpCompositeFlavorItemEClass.getEStructuralFeatures().get(3);
	}

	public EClass getHostNameFlavorItem() {
		return hostNameFlavorItemEClass;
	}

	public EAttribute getHostNameFlavorItem_HostSuffix() {
		return (EAttribute) hostNameFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EClass getRtspCompositeFlavorItem() {
		return rtspCompositeFlavorItemEClass;
	}

	public EReference getRtspCompositeFlavorItem_RtspUserAgent() {
		return (EReference) rtspCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EReference getRtspCompositeFlavorItem_RstpHostName() {
		return (EReference) rtspCompositeFlavorItemEClass.getEStructuralFeatures().get(1);
	}

	public EClass getSipCompositeFlavorItem() {
		return sipCompositeFlavorItemEClass;
	}

	public EReference getSipCompositeFlavorItem_SipSourceDomain() {
		return (EReference) sipCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EReference getSipCompositeFlavorItem_SipDestinationDomain() {
		return (EReference) sipCompositeFlavorItemEClass.getEStructuralFeatures().get(1);
	}

	public EClass getSmtpCompositeFlavorItem() {
		return smtpCompositeFlavorItemEClass;
	}

	public EReference getSmtpCompositeFlavorItem_SmtpHostName() {
		return (EReference) smtpCompositeFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EClass getContentCategoryFlavorItem() {
		return contentCategoryFlavorItemEClass;
	}

	public EReference getContentCategoryFlavorItem_ContentCategory() {
		return (EReference) contentCategoryFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EClass getTosFlavorItem() {
		return tosFlavorItemEClass;
	}

	public EAttribute getTosFlavorItem_TosValue() {
		return (EAttribute) tosFlavorItemEClass.getEStructuralFeatures().get(0);
	}

	public EClass getFlavorList() {
		return flavorListEClass;
	}

	public EReference getFlavorList_Flavors() {
		return (EReference) flavorListEClass.getEStructuralFeatures().get(0);
	}

	public EClass getClassificationConfiguration() {
		return classificationConfigurationEClass;
	}

	public EReference getClassificationConfiguration_ZoneList() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(0);
	}

	public EReference getClassificationConfiguration_FlavorList() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(1);
	}

	public EReference getClassificationConfiguration_ProtocolList() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(2);
	}

	public EReference getClassificationConfiguration_ServiceList() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(3);
	}

	public EReference getClassificationConfiguration_SignatureList() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(4);
	}

	public EReference getClassificationConfiguration_IpProtocolList() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(5);
	}

	public EReference getClassificationConfiguration_ContentFilteringSettings() {
		return (EReference) classificationConfigurationEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getClassificationConfiguration_HttpContentFilteringEnabled() {
		// Index 7, after the seven references, which take 0 to 6.
		return (EAttribute) classificationConfigurationEClass.getEStructuralFeatures().get(7);
	}

	public EClass getSignature() {
		return signatureEClass;
	}

	public EAttribute getSignature_Redirectable() {
		return (EAttribute) signatureEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSignatureList() {
		return signatureListEClass;
	}

	public EReference getSignatureList_Signatures() {
		return (EReference) signatureListEClass.getEStructuralFeatures().get(0);
	}

	public EClass getIPProtocol() {
		// IPProtocol declares no features of its own, and neither does ContentCategory, so each
		// has only its class accessor.
		return iPProtocolEClass;
	}

	public EClass getIPProtocolList() {
		return iPProtocolListEClass;
	}

	public EReference getIPProtocolList_Protocols() {
		return (EReference) iPProtocolListEClass.getEStructuralFeatures().get(0);
	}

	public EClass getProtocolElement() {
		return protocolElementEClass;
	}

	public EReference getProtocolElement_Signature() {
		return (EReference) protocolElementEClass.getEStructuralFeatures().get(0);
	}

	public EReference getProtocolElement_IpProtocol() {
		return (EReference) protocolElementEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getProtocolElement_PortRange() {
		return (EAttribute) protocolElementEClass.getEStructuralFeatures().get(2);
	}

	public EClass getProtocol() {
		return protocolEClass;
	}

	public EReference getProtocol_ProtocolElements() {
		return (EReference) protocolEClass.getEStructuralFeatures().get(0);
	}

	public EClass getProtocolContainer() {
		return protocolContainerEClass;
	}

	public EReference getProtocolContainer_Protocols() {
		return (EReference) protocolContainerEClass.getEStructuralFeatures().get(0);
	}

	public EClass getProtocolList() {
		return protocolListEClass;
	}

	public EReference getProtocolList_Protocols() {
		return (EReference) protocolListEClass.getEStructuralFeatures().get(0);
	}

	public EReference getProtocolList_Additions() {
		return (EReference) protocolListEClass.getEStructuralFeatures().get(1);
	}

	public EReference getProtocolList_Deletions() {
		return (EReference) protocolListEClass.getEStructuralFeatures().get(2);
	}

	public EClass getServiceElement() {
		return serviceElementEClass;
	}

	public EReference getServiceElement_Protocol() {
		return (EReference) serviceElementEClass.getEStructuralFeatures().get(0);
	}

	public EReference getServiceElement_Zone() {
		return (EReference) serviceElementEClass.getEStructuralFeatures().get(1);
	}

	public EReference getServiceElement_Flavor() {
		return (EReference) serviceElementEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getServiceElement_InitiatingSide() {
		return (EAttribute) serviceElementEClass.getEStructuralFeatures().get(3);
	}

	public EClass getService() {
		return serviceEClass;
	}

	public EReference getService_ServiceElements() {
		return (EReference) serviceEClass.getEStructuralFeatures().get(0);
	}

	public EClass getServiceList() {
		return serviceListEClass;
	}

	public EReference getServiceList_Services() {
		return (EReference) serviceListEClass.getEStructuralFeatures().get(0);
	}

	public EClass getContentCategory() {
		return contentCategoryEClass;
	}

	public EClass getContentCategoryList() {
		return contentCategoryListEClass;
	}

	public EReference getContentCategoryList_ContentCategories() {
		return (EReference) contentCategoryListEClass.getEStructuralFeatures().get(0);
	}

	public EClass getContentFilteringDbSettings() {
		return contentFilteringDbSettingsEClass;
	}

	public EReference getContentFilteringDbSettings_ContentCategoryList() {
		return (EReference) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getContentFilteringDbSettings_DbVendorName() {
		return (EAttribute) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getContentFilteringDbSettings_DbVendorInfo() {
		return (EAttribute) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getContentFilteringDbSettings_ClassifyContentBy() {
		return (EAttribute) contentFilteringDbSettingsEClass.getEStructuralFeatures().get(3);
	}

	public EEnum getFlavorType() {
		return flavorTypeEEnum;
	}

	public EEnum getInitiatingSide() {
		return initiatingSideEEnum;
	}

	public EDataType getIPRange() {
		return iPRangeEDataType;
	}

	public EDataType getPortRange() {
		return portRangeEDataType;
	}

	public ClassificationFactory getClassificationFactory() {
		// The factory passed to the constructor is a ClassificationFactoryImpl, so this cast
		// holds.
		return (ClassificationFactory) getEFactoryInstance();
	}
}
