package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolContainer;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryList;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;

import org.eclipse.emf.ecore.EObject;

/**
 * Calls the case method of an object's class, then of its supertypes, until one gives a non-null result.
 */
public class ClassificationSwitch {

	/**
	 * Dispatches on the exact name of the object's class, not on the class object. Each branch
	 * tries the class's own case first and then its supertypes, most specific first. A class whose
	 * name is not listed gets only defaultCase. Callers should pass only objects of this model,
	 * because a class of another package with a listed name would fail the cast.
	 */
	public Object doSwitch(EObject theEObject) {
		String name = theEObject.eClass().getName();
		// Null means "not handled" and moves on to the next case, so no case can answer with null.
		Object result = null;
		// The branches are not chained with else, but no two names are the same, so at most one
		// branch runs. For example, a Protocol tries caseProtocol, then
		// caseBaseClassificationObject, then caseIndexedObject, and finally defaultCase.
		if ("Zone".equals(name)) {
			Zone object = (Zone) theEObject;
			if (result == null) result = caseZone(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		// ZoneItem has no supertype case, so a null result goes straight to defaultCase.
		if ("ZoneItem".equals(name)) {
			ZoneItem object = (ZoneItem) theEObject;
			if (result == null) result = caseZoneItem(object);
		}
		// List classes fall back to caseBaseCollection only, never to caseBaseClassificationObject
		// or caseIndexedObject.
		if ("ZoneList".equals(name)) {
			ZoneList object = (ZoneList) theEObject;
			if (result == null) result = caseZoneList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		if ("Flavor".equals(name)) {
			Flavor object = (Flavor) theEObject;
			if (result == null) result = caseFlavor(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		// Every flavor item class falls back to caseFlavorItem and to nothing further.
		if ("HttpUrlFlavorItem".equals(name)) {
			HttpUrlFlavorItem object = (HttpUrlFlavorItem) theEObject;
			if (result == null) result = caseHttpUrlFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("HttpCookiesFlavorItem".equals(name)) {
			HttpCookiesFlavorItem object = (HttpCookiesFlavorItem) theEObject;
			if (result == null) result = caseHttpCookiesFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("HTTPRefererFlavorItem".equals(name)) {
			HTTPRefererFlavorItem object = (HTTPRefererFlavorItem) theEObject;
			if (result == null) result = caseHTTPRefererFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("UserAgentFlavorItem".equals(name)) {
			UserAgentFlavorItem object = (UserAgentFlavorItem) theEObject;
			if (result == null) result = caseUserAgentFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("HttpCompositeFlavorItem".equals(name)) {
			HttpCompositeFlavorItem object = (HttpCompositeFlavorItem) theEObject;
			if (result == null) result = caseHttpCompositeFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("HostNameFlavorItem".equals(name)) {
			HostNameFlavorItem object = (HostNameFlavorItem) theEObject;
			if (result == null) result = caseHostNameFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("RtspCompositeFlavorItem".equals(name)) {
			RtspCompositeFlavorItem object = (RtspCompositeFlavorItem) theEObject;
			if (result == null) result = caseRtspCompositeFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("SipCompositeFlavorItem".equals(name)) {
			SipCompositeFlavorItem object = (SipCompositeFlavorItem) theEObject;
			if (result == null) result = caseSipCompositeFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("SmtpCompositeFlavorItem".equals(name)) {
			SmtpCompositeFlavorItem object = (SmtpCompositeFlavorItem) theEObject;
			if (result == null) result = caseSmtpCompositeFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("ContentCategoryFlavorItem".equals(name)) {
			ContentCategoryFlavorItem object = (ContentCategoryFlavorItem) theEObject;
			if (result == null) result = caseContentCategoryFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("TosFlavorItem".equals(name)) {
			TosFlavorItem object = (TosFlavorItem) theEObject;
			if (result == null) result = caseTosFlavorItem(object);
			if (result == null) result = caseFlavorItem(object);
		}
		if ("FlavorList".equals(name)) {
			FlavorList object = (FlavorList) theEObject;
			if (result == null) result = caseFlavorList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		// No supertype case for the configuration; after its own case comes defaultCase.
		if ("ClassificationConfiguration".equals(name)) {
			ClassificationConfiguration object = (ClassificationConfiguration) theEObject;
			if (result == null) result = caseClassificationConfiguration(object);
		}
		if ("Signature".equals(name)) {
			Signature object = (Signature) theEObject;
			if (result == null) result = caseSignature(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		if ("SignatureList".equals(name)) {
			SignatureList object = (SignatureList) theEObject;
			if (result == null) result = caseSignatureList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		if ("IPProtocol".equals(name)) {
			IPProtocol object = (IPProtocol) theEObject;
			if (result == null) result = caseIPProtocol(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		if ("IPProtocolList".equals(name)) {
			IPProtocolList object = (IPProtocolList) theEObject;
			if (result == null) result = caseIPProtocolList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		// ProtocolElement, ProtocolContainer, ServiceElement and ContentFilteringDbSettings
		// likewise have no supertype case.
		if ("ProtocolElement".equals(name)) {
			ProtocolElement object = (ProtocolElement) theEObject;
			if (result == null) result = caseProtocolElement(object);
		}
		if ("Protocol".equals(name)) {
			Protocol object = (Protocol) theEObject;
			if (result == null) result = caseProtocol(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		if ("ProtocolContainer".equals(name)) {
			ProtocolContainer object = (ProtocolContainer) theEObject;
			if (result == null) result = caseProtocolContainer(object);
		}
		if ("ProtocolList".equals(name)) {
			ProtocolList object = (ProtocolList) theEObject;
			if (result == null) result = caseProtocolList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		if ("ServiceElement".equals(name)) {
			ServiceElement object = (ServiceElement) theEObject;
			if (result == null) result = caseServiceElement(object);
		}
		if ("Service".equals(name)) {
			Service object = (Service) theEObject;
			if (result == null) result = caseService(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		if ("ServiceList".equals(name)) {
			ServiceList object = (ServiceList) theEObject;
			if (result == null) result = caseServiceList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		if ("ContentCategory".equals(name)) {
			ContentCategory object = (ContentCategory) theEObject;
			if (result == null) result = caseContentCategory(object);
			if (result == null) result = caseBaseClassificationObject(object);
			if (result == null) result = caseIndexedObject(object);
		}
		if ("ContentCategoryList".equals(name)) {
			ContentCategoryList object = (ContentCategoryList) theEObject;
			if (result == null) result = caseContentCategoryList(object);
			if (result == null) result = caseBaseCollection(object);
		}
		if ("ContentFilteringDbSettings".equals(name)) {
			ContentFilteringDbSettings object = (ContentFilteringDbSettings) theEObject;
			if (result == null) result = caseContentFilteringDbSettings(object);
		}
		// Also the only case for objects whose class name matched no branch.
		if (result == null) result = defaultCase(theEObject);
		return result;
	}

	/**
	 * Always the last model case tried, and only after caseBaseClassificationObject gave null.
	 */
	public Object caseIndexedObject(IndexedObject object) {
		return null;
	}

	/**
	 * Reached from Zone, Flavor, Signature, IPProtocol, Protocol, Service and ContentCategory
	 * objects when their own case gives null.
	 */
	public Object caseBaseClassificationObject(BaseClassificationObject object) {
		return null;
	}

	/**
	 * Reached from the seven list classes when their own case gives null.
	 */
	public Object caseBaseCollection(BaseCollection object) {
		return null;
	}

	/**
	 * Every case returns null, so by default dispatch falls through to defaultCase. A subclass
	 * overrides only the cases it handles.
	 */
	public Object caseZone(Zone object) {
		return null;
	}

	public Object caseZoneItem(ZoneItem object) {
		return null;
	}

	public Object caseZoneList(ZoneList object) {
		return null;
	}

	public Object caseFlavor(Flavor object) {
		return null;
	}

	/**
	 * Reached from the eleven flavor item classes when their own case gives null.
	 */
	public Object caseFlavorItem(FlavorItem object) {
		return null;
	}

	public Object caseHttpUrlFlavorItem(HttpUrlFlavorItem object) {
		return null;
	}

	public Object caseHttpCookiesFlavorItem(HttpCookiesFlavorItem object) {
		return null;
	}

	public Object caseHTTPRefererFlavorItem(HTTPRefererFlavorItem object) {
		return null;
	}

	public Object caseUserAgentFlavorItem(UserAgentFlavorItem object) {
		return null;
	}

	public Object caseHttpCompositeFlavorItem(HttpCompositeFlavorItem object) {
		return null;
	}

	public Object caseHostNameFlavorItem(HostNameFlavorItem object) {
		return null;
	}

	public Object caseRtspCompositeFlavorItem(RtspCompositeFlavorItem object) {
		return null;
	}

	public Object caseSipCompositeFlavorItem(SipCompositeFlavorItem object) {
		return null;
	}

	public Object caseSmtpCompositeFlavorItem(SmtpCompositeFlavorItem object) {
		return null;
	}

	public Object caseContentCategoryFlavorItem(ContentCategoryFlavorItem object) {
		return null;
	}

	public Object caseTosFlavorItem(TosFlavorItem object) {
		return null;
	}

	public Object caseFlavorList(FlavorList object) {
		return null;
	}

	public Object caseClassificationConfiguration(ClassificationConfiguration object) {
		return null;
	}

	public Object caseSignature(Signature object) {
		return null;
	}

	public Object caseSignatureList(SignatureList object) {
		return null;
	}

	public Object caseIPProtocol(IPProtocol object) {
		return null;
	}

	public Object caseIPProtocolList(IPProtocolList object) {
		return null;
	}

	public Object caseProtocolElement(ProtocolElement object) {
		return null;
	}

	public Object caseProtocol(Protocol object) {
		return null;
	}

	public Object caseProtocolContainer(ProtocolContainer object) {
		return null;
	}

	public Object caseProtocolList(ProtocolList object) {
		return null;
	}

	public Object caseServiceElement(ServiceElement object) {
		return null;
	}

	public Object caseService(Service object) {
		return null;
	}

	public Object caseServiceList(ServiceList object) {
		return null;
	}

	public Object caseContentCategory(ContentCategory object) {
		return null;
	}

	public Object caseContentCategoryList(ContentCategoryList object) {
		return null;
	}

	public Object caseContentFilteringDbSettings(ContentFilteringDbSettings object) {
		return null;
	}

	/**
	 * Returns null unless overridden, so doSwitch can end in null.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}
}
