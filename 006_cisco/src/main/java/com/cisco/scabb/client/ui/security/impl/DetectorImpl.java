package com.cisco.scabb.client.ui.security.impl;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The Detector of the model; its features are kept by the EMF runtime.
 */
public class DetectorImpl extends DynamicEObjectImpl implements Detector {

	/**
	 * Instances come from SecurityFactoryImpl. The class must be set here, because the dynamic
	 * object stores its feature values by the features of that class.
	 */
	protected DetectorImpl() {
		eSetClass(SecurityPackage.eINSTANCE.getDetector());
	}

	public String getName() {
		return (String) eGet(SecurityPackage.eINSTANCE.getDetector_Name(), true);
	}

	public void setName(String value) {
		eSet(SecurityPackage.eINSTANCE.getDetector_Name(), value);
	}

	public boolean isUseIpList() {
		// An unset EBoolean attribute reads as false, so the unboxing never meets null. The same
		// holds for the other flags.
		return ((Boolean) eGet(SecurityPackage.eINSTANCE.getDetector_UseIpList(), true)).booleanValue();
	}

	public void setUseIpList(boolean value) {
		eSet(SecurityPackage.eINSTANCE.getDetector_UseIpList(), Boolean.valueOf(value));
	}

	public boolean isUseTcpPorts() {
		return ((Boolean) eGet(SecurityPackage.eINSTANCE.getDetector_UseTcpPorts(), true)).booleanValue();
	}

	public void setUseTcpPorts(boolean value) {
		eSet(SecurityPackage.eINSTANCE.getDetector_UseTcpPorts(), Boolean.valueOf(value));
	}

	public boolean isUseUdpPorts() {
		return ((Boolean) eGet(SecurityPackage.eINSTANCE.getDetector_UseUdpPorts(), true)).booleanValue();
	}

	public void setUseUdpPorts(boolean value) {
		eSet(SecurityPackage.eINSTANCE.getDetector_UseUdpPorts(), Boolean.valueOf(value));
	}

	/**
	 * The returned list is the detector's own many-valued list, not a snapshot. Adding to it or
	 * removing from it changes the detector.
	 */
	public EList getIpList() {
		return (EList) eGet(SecurityPackage.eINSTANCE.getDetector_IpList(), true);
	}

	public EList getTcpPorts() {
		return (EList) eGet(SecurityPackage.eINSTANCE.getDetector_TcpPorts(), true);
	}

	public EList getUdpPorts() {
		return (EList) eGet(SecurityPackage.eINSTANCE.getDetector_UdpPorts(), true);
	}

	/**
	 * This is a containment list: adding an item to it takes the item out of any other detector
	 * that held it.
	 */
	public EList getDetectorItems() {
		return (EList) eGet(SecurityPackage.eINSTANCE.getDetector_DetectorItems(), true);
	}
}
