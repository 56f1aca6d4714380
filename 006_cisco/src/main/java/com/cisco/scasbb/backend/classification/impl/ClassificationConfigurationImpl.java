package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.ProtocolList;
import com.cisco.scasbb.backend.classification.ServiceList;
import com.cisco.scasbb.backend.classification.SignatureList;
import com.cisco.scasbb.backend.classification.ZoneList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The ClassificationConfiguration of the model; its features are kept by the EMF runtime.
 */
public class ClassificationConfigurationImpl extends DynamicEObjectImpl implements ClassificationConfiguration {

	/**
	 * Sets the dynamic class before any use. Every eGet and eSet below then finds its feature on
	 * the ClassificationConfiguration class rather than on a class without these features.
	 */
	protected ClassificationConfigurationImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getClassificationConfiguration());
	}

	/**
	 * Each list is held by a single-valued containment reference. Setting a new list takes it out
	 * of any former container, and the list it replaces loses this object as container.
	 */
	public ZoneList getZoneList() {
		return (ZoneList) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ZoneList(), true);
	}

	public void setZoneList(ZoneList value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ZoneList(), value);
	}

	public FlavorList getFlavorList() {
		return (FlavorList) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_FlavorList(), true);
	}

	public void setFlavorList(FlavorList value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_FlavorList(), value);
	}

	public ProtocolList getProtocolList() {
		return (ProtocolList) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ProtocolList(), true);
	}

	public void setProtocolList(ProtocolList value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ProtocolList(), value);
	}

	public ServiceList getServiceList() {
		return (ServiceList) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ServiceList(), true);
	}

	public void setServiceList(ServiceList value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ServiceList(), value);
	}

	public SignatureList getSignatureList() {
		return (SignatureList) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_SignatureList(), true);
	}

	public void setSignatureList(SignatureList value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_SignatureList(), value);
	}

	public IPProtocolList getIpProtocolList() {
		return (IPProtocolList) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_IpProtocolList(), true);
	}

	public void setIpProtocolList(IPProtocolList value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_IpProtocolList(), value);
	}

	public ContentFilteringDbSettings getContentFilteringSettings() {
		return (ContentFilteringDbSettings) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ContentFilteringSettings(), true);
	}

	public void setContentFilteringSettings(ContentFilteringDbSettings value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_ContentFilteringSettings(), value);
	}

	/**
	 * An unset flag reads as false, the EBoolean default. It is stored boxed, so the value is
	 * unboxed on every read.
	 */
	public boolean isHttpContentFilteringEnabled() {
		return ((Boolean) eGet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_HttpContentFilteringEnabled(), true)).booleanValue();
	}

	public void setHttpContentFilteringEnabled(boolean value) {
		eSet(ClassificationPackage.eINSTANCE.getClassificationConfiguration_HttpContentFilteringEnabled(), new Boolean(value));
	}
}
