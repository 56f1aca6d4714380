package com.cisco.scabb.client.ui.security;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package of the security model: the repository of anomaly detectors, their items and enumerations.
 */
public interface SecurityPackage extends EPackage {

	String eNAME = "security";

	/**
	 * The namespace key under which the package is registered. Saved detector sections name it, so
	 * changing it stops existing sections from loading.
	 */
	String eNS_URI = "http:///com/cisco/scabb/client/ui/security.ecore";

	String eNS_PREFIX = "security";

	/**
	 * The first access builds and registers the whole model. Feature getters below are valid only
	 * after this has run.
	 */
	SecurityPackage eINSTANCE = com.cisco.scabb.client.ui.security.impl.SecurityPackageImpl.init();

	/**
	 * Each feature getter reads its feature by position in its class, so the order in which
	 * SecurityPackageImpl.createModel adds features fixes what each getter returns.
	 */
	EClass getDetectorRepository();

	EReference getDetectorRepository_Detectors();

	EClass getDetector();

	EAttribute getDetector_Name();

	EAttribute getDetector_UseIpList();

	EAttribute getDetector_UseTcpPorts();

	EAttribute getDetector_UseUdpPorts();

	EAttribute getDetector_IpList();

	EAttribute getDetector_TcpPorts();

	EAttribute getDetector_UdpPorts();

	EReference getDetector_DetectorItems();

	EClass getDetectorItem();

	EAttribute getDetectorItem_AttackType();

	EAttribute getDetectorItem_AttackInitiatingSide();

	EAttribute getDetectorItem_AttackProtocol();

	EAttribute getDetectorItem_BlockAttack();

	EAttribute getDetectorItem_AllertUser();

	EAttribute getDetectorItem_NotifySubscriber();

	EAttribute getDetectorItem_SessionRate();

	EAttribute getDetectorItem_SuspectedSessionRate();

	EAttribute getDetectorItem_SuspectedSessionRatio();

	EAttribute getDetectorItem_UseDefaultDetectionParams();

	EEnum getAttackType();

	EEnum getAttackProtocol();

	EEnum getAttackInitiatingSide();

	EEnum getActionType();

	SecurityFactory getSecurityFactory();
}
