package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.*;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Creates an adapter for each class of the model through its create...Adapter method.
 */
public class ClassificationAdapterFactory extends AdapterFactoryImpl {

	/**
	 * Shared by all instances and set by the first one constructed.
	 */
	protected static ClassificationPackage modelPackage;

	public ClassificationAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ClassificationPackage.eINSTANCE;
		}
	}

	/**
	 * True for the package itself and for objects whose class is defined directly in it.
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * Each case forwards to its create method. When one returns null, the switch moves on to the
	 * supertype cases and then to defaultCase. For example, an override of
	 * createBaseClassificationObjectAdapter alone serves Zone, Flavor, Signature, IPProtocol,
	 * Protocol, Service and ContentCategory objects.
	 */
	protected ClassificationSwitch modelSwitch = new ClassificationSwitch() {
		public Object caseIndexedObject(IndexedObject object) {
			return createIndexedObjectAdapter();
		}

		public Object caseBaseClassificationObject(BaseClassificationObject object) {
			return createBaseClassificationObjectAdapter();
		}

		public Object caseBaseCollection(BaseCollection object) {
			return createBaseCollectionAdapter();
		}

		public Object caseZone(Zone object) {
			return createZoneAdapter();
		}

		public Object caseZoneItem(ZoneItem object) {
			return createZoneItemAdapter();
		}

		public Object caseZoneList(ZoneList object) {
			return createZoneListAdapter();
		}

		public Object caseFlavor(Flavor object) {
			return createFlavorAdapter();
		}

		public Object caseFlavorItem(FlavorItem object) {
			return createFlavorItemAdapter();
		}

		public Object caseHttpUrlFlavorItem(HttpUrlFlavorItem object) {
			return createHttpUrlFlavorItemAdapter();
		}

		public Object caseHttpCookiesFlavorItem(HttpCookiesFlavorItem object) {
			return createHttpCookiesFlavorItemAdapter();
		}

		public Object caseHTTPRefererFlavorItem(HTTPRefererFlavorItem object) {
			return createHTTPRefererFlavorItemAdapter();
		}

		public Object caseUserAgentFlavorItem(UserAgentFlavorItem object) {
			return createUserAgentFlavorItemAdapter();
		}

		public Object caseHttpCompositeFlavorItem(HttpCompositeFlavorItem object) {
			return createHttpCompositeFlavorItemAdapter();
		}

		public Object caseHostNameFlavorItem(HostNameFlavorItem object) {
			return createHostNameFlavorItemAdapter();
		}

		public Object caseRtspCompositeFlavorItem(RtspCompositeFlavorItem object) {
			return createRtspCompositeFlavorItemAdapter();
		}

		public Object caseSipCompositeFlavorItem(SipCompositeFlavorItem object) {
			return createSipCompositeFlavorItemAdapter();
		}

		public Object caseSmtpCompositeFlavorItem(SmtpCompositeFlavorItem object) {
			return createSmtpCompositeFlavorItemAdapter();
		}

		public Object caseContentCategoryFlavorItem(ContentCategoryFlavorItem object) {
			return createContentCategoryFlavorItemAdapter();
		}

		public Object caseTosFlavorItem(TosFlavorItem object) {
			return createTosFlavorItemAdapter();
		}

		public Object caseFlavorList(FlavorList object) {
			return createFlavorListAdapter();
		}

		public Object caseClassificationConfiguration(ClassificationConfiguration object) {
			return createClassificationConfigurationAdapter();
		}

		public Object caseSignature(Signature object) {
			return createSignatureAdapter();
		}

		public Object caseSignatureList(SignatureList object) {
			return createSignatureListAdapter();
		}

		public Object caseIPProtocol(IPProtocol object) {
			return createIPProtocolAdapter();
		}

		public Object caseIPProtocolList(IPProtocolList object) {
			return createIPProtocolListAdapter();
		}

		public Object caseProtocolElement(ProtocolElement object) {
			return createProtocolElementAdapter();
		}

		public Object caseProtocol(Protocol object) {
			return createProtocolAdapter();
		}

		public Object caseProtocolContainer(ProtocolContainer object) {
			return createProtocolContainerAdapter();
		}

		public Object caseProtocolList(ProtocolList object) {
			return createProtocolListAdapter();
		}

		public Object caseServiceElement(ServiceElement object) {
			return createServiceElementAdapter();
		}

		public Object caseService(Service object) {
			return createServiceAdapter();
		}

		public Object caseServiceList(ServiceList object) {
			return createServiceListAdapter();
		}

		public Object caseContentCategory(ContentCategory object) {
			return createContentCategoryAdapter();
		}

		public Object caseContentCategoryList(ContentCategoryList object) {
			return createContentCategoryListAdapter();
		}

		public Object caseContentFilteringDbSettings(ContentFilteringDbSettings object) {
			return createContentFilteringDbSettingsAdapter();
		}

		// Reached when the class and all its supertype cases gave null.
		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * The target must be an EObject, or the cast throws ClassCastException.
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * All create methods return null. This factory therefore makes no adapter at all until a
	 * subclass overrides the create methods of the classes it wants to adapt.
	 */
	public Adapter createIndexedObjectAdapter() {
		return null;
	}

	public Adapter createBaseClassificationObjectAdapter() {
		return null;
	}

	public Adapter createBaseCollectionAdapter() {
		return null;
	}

	public Adapter createZoneAdapter() {
		return null;
	}

	public Adapter createZoneItemAdapter() {
		return null;
	}

	public Adapter createZoneListAdapter() {
		return null;
	}

	public Adapter createFlavorAdapter() {
		return null;
	}

	public Adapter createFlavorItemAdapter() {
		return null;
	}

	public Adapter createHttpUrlFlavorItemAdapter() {
		return null;
	}

	public Adapter createHttpCookiesFlavorItemAdapter() {
		return null;
	}

	public Adapter createHTTPRefererFlavorItemAdapter() {
		return null;
	}

	public Adapter createUserAgentFlavorItemAdapter() {
		return null;
	}

	public Adapter createHttpCompositeFlavorItemAdapter() {
		return null;
	}

	public Adapter createHostNameFlavorItemAdapter() {
		return null;
	}

	public Adapter createRtspCompositeFlavorItemAdapter() {
		return null;
	}

	public Adapter createSipCompositeFlavorItemAdapter() {
		return null;
	}

	public Adapter createSmtpCompositeFlavorItemAdapter() {
		return null;
	}

	public Adapter createContentCategoryFlavorItemAdapter() {
		return null;
	}

	public Adapter createTosFlavorItemAdapter() {
		return null;
	}

	public Adapter createFlavorListAdapter() {
		return null;
	}

	public Adapter createClassificationConfigurationAdapter() {
		return null;
	}

	public Adapter createSignatureAdapter() {
		return null;
	}

	public Adapter createSignatureListAdapter() {
		return null;
	}

	public Adapter createIPProtocolAdapter() {
		return null;
	}

	public Adapter createIPProtocolListAdapter() {
		return null;
	}

	public Adapter createProtocolElementAdapter() {
		return null;
	}

	public Adapter createProtocolAdapter() {
		return null;
	}

	public Adapter createProtocolContainerAdapter() {
		return null;
	}

	public Adapter createProtocolListAdapter() {
		return null;
	}

	public Adapter createServiceElementAdapter() {
		return null;
	}

	public Adapter createServiceAdapter() {
		return null;
	}

	public Adapter createServiceListAdapter() {
		return null;
	}

	public Adapter createContentCategoryAdapter() {
		return null;
	}

	public Adapter createContentCategoryListAdapter() {
		return null;
	}

	public Adapter createContentFilteringDbSettingsAdapter() {
		return null;
	}

	/**
	 * A non-null result here adapts every object that no more specific method handled.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}
}
