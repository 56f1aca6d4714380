package com.cisco.scabb.client.ui.security.util;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.DetectorRepository;
import com.cisco.scabb.client.ui.security.SecurityPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EObjectValidator;

/**
 * Checks the rules of the anomaly detectors: each detector has a name of its own, uses no empty list,
 * and handles each attack (type, initiating side, protocol) once.
 */
public class SecurityValidator extends EObjectValidator {

	public static final SecurityValidator INSTANCE = new SecurityValidator();

	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scabb.client.ui.security";

	/** A detector handles one attack twice; data: the detector, the first item, the second item. */
	public static final int UNIQUE_ITEMS = 1;

	/** Two detectors have the same name; data: the repository, the first detector, the second detector. */
	public static final int UNIQUE_NAMES = 2;

	/** A detector has no name; data: the repository, the detector. */
	public static final int NAME_NOT_EMPTY = 4;

	/** A detector uses its IP list, TCP ports or UDP ports while the list is empty; data: the detector. */
	public static final int USED_LIST_NOT_EMPTY = 13;

	protected EPackage getEPackage() {
		return SecurityPackage.eINSTANCE;
	}

	public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics, Map context) {
		// Each rule is combined with non-short-circuit &=, so every check runs and reports even
		// after an earlier failure.
		boolean result = super.validate(eClass, eObject, diagnostics, context);
		if (eObject instanceof DetectorRepository) {
			result &= validateNames((DetectorRepository) eObject, diagnostics);
		}
		if (eObject instanceof Detector) {
			Detector detector = (Detector) eObject;
			result &= validateUsedList(detector, detector.isUseIpList(), detector.getIpList(), "IP list", diagnostics);
			result &= validateUsedList(detector, detector.isUseTcpPorts(), detector.getTcpPorts(), "TCP ports",
					diagnostics);
			result &= validateUsedList(detector, detector.isUseUdpPorts(), detector.getUdpPorts(), "UDP ports",
					diagnostics);
			result &= validateItems(detector, diagnostics);
		}
		return result;
	}

	private boolean validateNames(DetectorRepository repository, DiagnosticChain diagnostics) {
		boolean result = true;
		// The first detector with a name is kept. Each later one with that name is reported
		// against it. For example, names a, b, a, a give two UNIQUE_NAMES errors, both paired with
		// the first a.
		Map names = new HashMap();
		for (Iterator iter = repository.getDetectors().iterator(); iter.hasNext();) {
			Detector detector = (Detector) iter.next();
			String name = detector.getName();
			// A blank name such as "  " counts as empty. Other names are compared exactly, so "a"
			// and "a " differ.
			if (name == null || name.trim().length() == 0) {
				result &= error(diagnostics, NAME_NOT_EMPTY, "The detector name must not be empty",
						new Object[] { repository, detector });
			} else if (names.containsKey(name)) {
				result &= error(diagnostics, UNIQUE_NAMES, "The detector name '" + name + "' is used twice",
						new Object[] { repository, names.get(name), detector });
			} else {
				names.put(name, detector);
			}
		}
		return result;
	}

	private boolean validateUsedList(Detector detector, boolean used, List list, String what,
			DiagnosticChain diagnostics) {
		// Only a list that is switched on and empty fails. An unused empty list passes.
		if (!used || !list.isEmpty()) {
			return true;
		}
		return error(diagnostics, USED_LIST_NOT_EMPTY, "The detector '" + detector.getName() + "' uses its " + what
				+ " but the list is empty", new Object[] { detector });
	}

	private boolean validateItems(Detector detector, DiagnosticChain diagnostics) {
		boolean result = true;
		Map attacks = new HashMap();
		for (Iterator iter = detector.getDetectorItems().iterator(); iter.hasNext();) {
			DetectorItem item = (DetectorItem) iter.next();
			// The key is a list of the three values. Lists compare by their elements, so two items
			// with equal type, side and protocol collide. Null values take part too.
			List attack = new ArrayList();
			attack.add(item.getAttackType());
			attack.add(item.getAttackInitiatingSide());
			attack.add(item.getAttackProtocol());
			if (attacks.containsKey(attack)) {
				result &= error(diagnostics, UNIQUE_ITEMS, "The detector '" + detector.getName() + "' already has a "
						+ item.getAttackType() + " item for " + item.getAttackProtocol() + " from the "
						+ item.getAttackInitiatingSide() + " side", new Object[] { detector, attacks.get(attack), item });
			} else {
				attacks.put(attack, item);
			}
		}
		return result;
	}

	private boolean error(DiagnosticChain diagnostics, int code, String message, Object[] data) {
		// With no chain, the error is only counted in the false result, never recorded.
		if (diagnostics != null) {
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, code, message, data));
		}
		return false;
	}
}
