package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The Flavor of the model; its features are kept by the EMF runtime.
 */
public class FlavorImpl extends BaseClassificationObjectImpl implements Flavor {

	protected FlavorImpl() {
		// Binds the Flavor EClass before anything reads a feature, including the derived flavor
		// items.
		eSetClass(ClassificationPackage.eINSTANCE.getFlavor());
	}

	public FlavorType getFlavorType() {
		return (FlavorType) eGet(ClassificationPackage.eINSTANCE.getFlavor_FlavorType(), true);
	}

	public void setFlavorType(FlavorType value) {
		eSet(ClassificationPackage.eINSTANCE.getFlavor_FlavorType(), value);
	}

	public EList getHttpUrls() {
		// Each getter returns the live list of its feature, so items added or removed here change
		// this flavor.
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_HttpUrls(), true);
	}

	public EList getHttpUserAgents() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_HttpUserAgents(), true);
	}

	public EList getHttpCookie() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_HttpCookie(), true);
	}

	public EList getHttpReferer() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_HttpReferer(), true);
	}

	public EList getHttpComposite() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_HttpComposite(), true);
	}

	public EList getRtspHostNames() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_RtspHostNames(), true);
	}

	public EList getSmtpHostNames() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_SmtpHostNames(), true);
	}

	public EList getSipSourceDomains() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_SipSourceDomains(), true);
	}

	public EList getSipDestinationDomains() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_SipDestinationDomains(), true);
	}

	public EList getRtspUserAgents() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_RtspUserAgents(), true);
	}

	public EList getRtspComposite() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_RtspComposite(), true);
	}

	public EList getSmtpComposite() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_SmtpComposite(), true);
	}

	public EList getSipComposite() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_SipComposite(), true);
	}

	public EList getHttpContentCategory() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_HttpContentCategory(), true);
	}

	public EList getTosValues() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getFlavor_TosValues(), true);
	}

	/** The containment feature that holds the items of the given flavor type, or null. */
	public static EStructuralFeature getFlavorItemsFeature(FlavorType flavorType) {
		// A flavor with no type has no item list.
		if (flavorType == null) {
			return null;
		}
		ClassificationPackage pkg = ClassificationPackage.eINSTANCE;
		// Switches on the int value, so each case must use the int constant of the type. A type
		// with no case falls through to null.
		switch (flavorType.getValue()) {
			case FlavorType.HTTP_COMPOSITE: return pkg.getFlavor_HttpComposite();
			case FlavorType.HTTP_USER_AGENT: return pkg.getFlavor_HttpUserAgents();
			case FlavorType.HTTP_URL: return pkg.getFlavor_HttpUrls();
			case FlavorType.HTTP_COOKIE: return pkg.getFlavor_HttpCookie();
			case FlavorType.HTTP_REFERER: return pkg.getFlavor_HttpReferer();
			case FlavorType.HTTP_CONTENT_CATEGORY: return pkg.getFlavor_HttpContentCategory();
			case FlavorType.RTSP_COMPOSITE: return pkg.getFlavor_RtspComposite();
			case FlavorType.RTSP_USER_AGENT: return pkg.getFlavor_RtspUserAgents();
			case FlavorType.RTSP_HOST_NAME: return pkg.getFlavor_RtspHostNames();
			case FlavorType.SIP_COMPOSITE: return pkg.getFlavor_SipComposite();
			case FlavorType.SIP_SOURCE_DOMAIN: return pkg.getFlavor_SipSourceDomains();
			case FlavorType.SIP_DESTINATION_DOMAIN: return pkg.getFlavor_SipDestinationDomains();
			case FlavorType.SMTP_COMPOSITE: return pkg.getFlavor_SmtpComposite();
			case FlavorType.SMTP_HOST_NAME: return pkg.getFlavor_SmtpHostNames();
			case FlavorType.TOS: return pkg.getFlavor_TosValues();
		}
		return null;
	}

	/**
	 * Reads whichever list matches the current flavor type. After the type changes, this returns a
	 * different list.
	 */
	public EList getFlavorItems() {
		return (EList) eGet(getFlavorItemsFeature(getFlavorType()), true);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// FlavorItems is derived, so reflective reads of it are redirected to the list chosen by
		// the flavor type. All other features keep the default handling.
		if (eClass().getEStructuralFeature(featureID) == ClassificationPackage.eINSTANCE.getFlavor_FlavorItems()) {
			return getFlavorItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public boolean eIsSet(int featureID) {
		// Counts the derived feature as set exactly when the selected list has at least one item.
		if (eClass().getEStructuralFeature(featureID) == ClassificationPackage.eINSTANCE.getFlavor_FlavorItems()) {
			return !getFlavorItems().isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
