package com.cisco.scabb.client.ui.security.impl;

import com.cisco.scabb.client.ui.security.ActionType;
import com.cisco.scabb.client.ui.security.AttackInitiatingSide;
import com.cisco.scabb.client.ui.security.AttackProtocol;
import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;
import com.cisco.scabb.client.ui.security.util.SecurityValidator;
import com.cisco.scasbb.backend.classification.ClassificationPackage;

import java.util.Iterator;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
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
 * Builds the security model's classes, features and enumerations, and registers the package; IP and port
 * ranges are the classification model's data types.
 */
public class SecurityPackageImpl extends EPackageImpl implements SecurityPackage {

	private EClass detectorRepositoryEClass;
	private EClass detectorEClass;
	private EClass detectorItemEClass;
	private EEnum attackTypeEEnum;
	private EEnum attackProtocolEEnum;
	private EEnum attackInitiatingSideEEnum;
	private EEnum actionTypeEEnum;

	private SecurityPackageImpl() {
		// The EPackageImpl constructor ties this factory to the package, which is what getEPackage
		// in the factory returns.
		super(eNS_URI, new SecurityFactoryImpl());
	}

	/** Creates, builds and registers the package the first time it is asked for. */
	public static SecurityPackage init() {
		// Later calls return the registered instance. An entry of another kind under the key, such
		// as a descriptor, is replaced below.
		if (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof SecurityPackage) {
			return (SecurityPackage) EPackage.Registry.INSTANCE.get(eNS_URI);
		}
		SecurityPackageImpl thePackage = new SecurityPackageImpl();
		// The package is registered before createModel runs. Any init reached while the model is
		// being built therefore returns this instance instead of building a second one.
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		thePackage.createModel();
		// After freeze the model must not change, so every class, feature and literal has to be
		// added in createModel.
		thePackage.freeze();
		// Validation of this package's objects goes to SecurityValidator.
		EValidator.Registry.INSTANCE.put(thePackage, SecurityValidator.INSTANCE);
		return thePackage;
	}

	private EClass eClass(String name) {
		EClass result = EcoreFactory.eINSTANCE.createEClass();
		result.setName(name);
		getEClassifiers().add(result);
		return result;
	}

	private EAttribute attribute(EClass owner, String name, EClassifier type, boolean many) {
		EAttribute result = EcoreFactory.eINSTANCE.createEAttribute();
		result.setName(name);
		result.setEType(type);
		// Many-valued attributes are unbounded and non-unique, so a list may hold the same range
		// twice. Single-valued ones have an upper bound of 1.
		result.setUpperBound(many ? EStructuralFeature.UNBOUNDED_MULTIPLICITY : 1);
		result.setUnique(!many);
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	/**
	 * The literals copy the name, literal text and value of each Java enumerator, in the
	 * iterator's order. The first one becomes the enumeration's default.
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
			// With the Java enumerator as the instance, eGet returns AttackType and the other
			// enumeration types rather than EEnumLiteral. The casts in the getters rely on this.
			literal.setInstance(enumerator);
			result.getELiterals().add(literal);
		}
		getEClassifiers().add(result);
		return result;
	}

	private void createModel() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		EcorePackage ecore = EcorePackage.eINSTANCE;
		ClassificationPackage classification = ClassificationPackage.eINSTANCE;
		// Classifiers are added in this order, and the enumerations follow the classes.
		detectorRepositoryEClass = eClass("DetectorRepository");
		detectorEClass = eClass("Detector");
		detectorItemEClass = eClass("DetectorItem");
		attackTypeEEnum = eEnum("AttackType", AttackType.class, AttackType.VALUES.iterator());
		attackProtocolEEnum = eEnum("AttackProtocol", AttackProtocol.class, AttackProtocol.VALUES.iterator());
		attackInitiatingSideEEnum = eEnum("AttackInitiatingSide", AttackInitiatingSide.class,
				AttackInitiatingSide.VALUES.iterator());
		actionTypeEEnum = eEnum("ActionType", ActionType.class, ActionType.VALUES.iterator());

		// The detectors reference must be feature 0 of DetectorRepository, because
		// getDetectorRepository_Detectors reads it by that index.
		EReference detectors = EcoreFactory.eINSTANCE.createEReference();
		detectors.setName("detectors");
		detectors.setEType(detectorEClass);
		detectors.setUpperBound(EStructuralFeature.UNBOUNDED_MULTIPLICITY);
		// Containment means a detector belongs to one repository at a time and is saved inside it.
		detectors.setContainment(true);
		detectorRepositoryEClass.getEStructuralFeatures().add(detectors);

		// The order here fixes the indices used by the getters: name 0, useIpList 1, useTcpPorts
		// 2, useUdpPorts 3, ipList 4, tcpPorts 5, udpPorts 6. detectorItems becomes 7.
		attribute(detectorEClass, "name", ecore.getEString(), false);
		attribute(detectorEClass, "useIpList", ecore.getEBoolean(), false);
		attribute(detectorEClass, "useTcpPorts", ecore.getEBoolean(), false);
		attribute(detectorEClass, "useUdpPorts", ecore.getEBoolean(), false);
		// The range types belong to ClassificationPackage, so that package is built before these
		// attributes can be typed.
		attribute(detectorEClass, "ipList", classification.getIPRange(), true);
		attribute(detectorEClass, "tcpPorts", classification.getPortRange(), true);
		attribute(detectorEClass, "udpPorts", classification.getPortRange(), true);
		EReference items = EcoreFactory.eINSTANCE.createEReference();
		items.setName("detectorItems");
		items.setEType(detectorItemEClass);
		items.setUpperBound(EStructuralFeature.UNBOUNDED_MULTIPLICITY);
		items.setContainment(true);
		detectorEClass.getEStructuralFeatures().add(items);

		// Item feature indices: attackType 0, attackInitiatingSide 1, attackProtocol 2,
		// blockAttack 3, allertUser 4, notifySubscriber 5, sessionRate 6, suspectedSessionRate 7,
		// suspectedSessionRatio 8, useDefaultDetectionParams 9.
		attribute(detectorItemEClass, "attackType", attackTypeEEnum, false);
		attribute(detectorItemEClass, "attackInitiatingSide", attackInitiatingSideEEnum, false);
		attribute(detectorItemEClass, "attackProtocol", attackProtocolEEnum, false);
		attribute(detectorItemEClass, "blockAttack", actionTypeEEnum, false);
		attribute(detectorItemEClass, "allertUser", actionTypeEEnum, false);
		attribute(detectorItemEClass, "notifySubscriber", actionTypeEEnum, false);
		attribute(detectorItemEClass, "sessionRate", ecore.getELong(), false);
		attribute(detectorItemEClass, "suspectedSessionRate", ecore.getELong(), false);
		attribute(detectorItemEClass, "suspectedSessionRatio", ecore.getEShort(), false);
		// A new item takes the default detector's thresholds, as it takes its actions (USE_DEFAULT).
		attribute(detectorItemEClass, "useDefaultDetectionParams", ecore.getEBoolean(), false)
				.setDefaultValueLiteral("true");
	}

	/**
	 * The index must name an attribute. A reference at that place fails the cast.
	 */
	private EAttribute attributeOf(EClass eClass, int index) {
		return (EAttribute) eClass.getEStructuralFeatures().get(index);
	}

	public EClass getDetectorRepository() {
		return detectorRepositoryEClass;
	}

	public EReference getDetectorRepository_Detectors() {
		return (EReference) detectorRepositoryEClass.getEStructuralFeatures().get(0);
	}

	public EClass getDetector() {
		return detectorEClass;
	}

	public EAttribute getDetector_Name() {
		return attributeOf(detectorEClass, 0);
	}

	public EAttribute getDetector_UseIpList() {
		return attributeOf(detectorEClass, 1);
	}

	public EAttribute getDetector_UseTcpPorts() {
		return attributeOf(detectorEClass, 2);
	}

	public EAttribute getDetector_UseUdpPorts() {
		return attributeOf(detectorEClass, 3);
	}

	public EAttribute getDetector_IpList() {
		return attributeOf(detectorEClass, 4);
	}

	public EAttribute getDetector_TcpPorts() {
		return attributeOf(detectorEClass, 5);
	}

	public EAttribute getDetector_UdpPorts() {
		return attributeOf(detectorEClass, 6);
	}

	public EReference getDetector_DetectorItems() {
		// detectorItems is added after the seven attributes, which puts it at index 7.
		return (EReference) detectorEClass.getEStructuralFeatures().get(7);
	}

	public EClass getDetectorItem() {
		return detectorItemEClass;
	}

	public EAttribute getDetectorItem_AttackType() {
		return attributeOf(detectorItemEClass, 0);
	}

	public EAttribute getDetectorItem_AttackInitiatingSide() {
		return attributeOf(detectorItemEClass, 1);
	}

	public EAttribute getDetectorItem_AttackProtocol() {
		return attributeOf(detectorItemEClass, 2);
	}

	public EAttribute getDetectorItem_BlockAttack() {
		return attributeOf(detectorItemEClass, 3);
	}

	public EAttribute getDetectorItem_AllertUser() {
		return attributeOf(detectorItemEClass, 4);
	}

	public EAttribute getDetectorItem_NotifySubscriber() {
		return attributeOf(detectorItemEClass, 5);
	}

	public EAttribute getDetectorItem_SessionRate() {
		return attributeOf(detectorItemEClass, 6);
	}

	public EAttribute getDetectorItem_SuspectedSessionRate() {
		return attributeOf(detectorItemEClass, 7);
	}

	public EAttribute getDetectorItem_SuspectedSessionRatio() {
		return attributeOf(detectorItemEClass, 8);
	}

	public EAttribute getDetectorItem_UseDefaultDetectionParams() {
		return attributeOf(detectorItemEClass, 9);
	}

	public EEnum getAttackType() {
		return attackTypeEEnum;
	}

	public EEnum getAttackProtocol() {
		return attackProtocolEEnum;
	}

	public EEnum getAttackInitiatingSide() {
		return attackInitiatingSideEEnum;
	}

	public EEnum getActionType() {
		return actionTypeEEnum;
	}

	public SecurityFactory getSecurityFactory() {
		return (SecurityFactory) getEFactoryInstance();
	}
}
