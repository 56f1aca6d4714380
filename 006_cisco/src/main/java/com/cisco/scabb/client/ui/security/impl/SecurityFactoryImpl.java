package com.cisco.scabb.client.ui.security.impl;

import com.cisco.scabb.client.ui.security.ActionType;
import com.cisco.scabb.client.ui.security.AttackInitiatingSide;
import com.cisco.scabb.client.ui.security.AttackProtocol;
import com.cisco.scabb.client.ui.security.AttackType;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityFactory;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the security model's objects and reads its enumerations from their literals.
 */
public class SecurityFactoryImpl extends EFactoryImpl implements SecurityFactory {

	/** The factory of the package, which the package creates with itself. */
	public static SecurityFactory init() {
		// This returns the one factory the package was built with. Calling it builds the package
		// first if needed.
		return SecurityPackage.eINSTANCE.getSecurityFactory();
	}

	public EObject create(EClass eClass) {
		// Only classes of this package are matched, and they are matched by name. A class of
		// another package with the same name is refused.
		if (eClass.getEPackage() == getEPackage()) {
			String name = eClass.getName();
			if ("DetectorRepository".equals(name)) return createDetectorRepository();
			if ("Detector".equals(name)) return createDetector();
			if ("DetectorItem".equals(name)) return createDetectorItem();
		}
		// Abstract or foreign classes reach this line, and so does any class added to the model
		// but not to the checks above.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	/** An enumeration's value from its literal text (or its name); other data types as EMF reads them. */
	public Object createFromString(EDataType eDataType, String initialValue) {
		String name = eDataType.getName();
		Object result;
		if ("AttackType".equals(name)) {
			result = AttackType.get(initialValue);
		} else if ("AttackProtocol".equals(name)) {
			result = AttackProtocol.get(initialValue);
		} else if ("AttackInitiatingSide".equals(name)) {
			result = AttackInitiatingSide.get(initialValue);
		} else if ("ActionType".equals(name)) {
			result = ActionType.get(initialValue);
		} else {
			// Types other than the four enumerations are read by EMF's default conversion.
			return super.createFromString(eDataType, initialValue);
		}
		// A null text gives null. Any other text that matches no literal is refused rather than
		// read as null.
		if (result == null && initialValue != null) {
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + name
					+ "'");
		}
		return result;
	}

	public DetectorRepository createDetectorRepository() {
		return new DetectorRepositoryImpl();
	}

	public Detector createDetector() {
		return new DetectorImpl();
	}

	public DetectorItem createDetectorItem() {
		return new DetectorItemImpl();
	}

	public SecurityPackage getSecurityPackage() {
		return (SecurityPackage) getEPackage();
	}
}
