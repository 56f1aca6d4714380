package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.BaseCollection;
import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectValidator;

/**
 * Checks the rules of a classification configuration: the members of each list have a name and an
 * index of their own, each zone item has an IP range, and no item stands in two sets of one list; in a whole
 * configuration it warns of a signature in no protocol and a protocol in no service.
 */
public class ClassificationValidator extends EObjectValidator {

	/**
	 * The shared instance. The class has no instance fields, so one instance serves every
	 * validation.
	 */
	public static final ClassificationValidator INSTANCE = new ClassificationValidator();

	/**
	 * Every error and warning this class adds carries this source.
	 */
	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.classification";

	/** Two members of a list have the same name; data: the list, the first member, the second member. */
	public static final int UNIQUE_NAMES = 1;

	/** A member of a list has no name; data: the list, the member. */
	public static final int NAME_NOT_EMPTY = 2;

	/** Two members of a list have the same index; data: the list, the first member, the second member. */
	public static final int UNIQUE_INDEXES = 3;

	/** A member of a list has a negative index; data: the list, the member. */
	public static final int INDEX_NOT_NEGATIVE = 4;

	/** An item stands in two sets of one list; data: the list, the first set, its item, the second set, its item. */
	public static final int ALL_ITEMS_UNIQUE = 5;

	/** A zone item has no IP range. */
	public static final int ZONE_ITEM_HAS_RANGE = 6;

	/** A signature is in no protocol (a warning); data: the signature. */
	public static final int SIGNATURE_ASSIGNED = 128;

	/** A protocol is in no service (a warning); data: the protocol. */
	public static final int PROTOCOL_ASSIGNED = 129;

	/**
	 * Ties the inherited checks to the classification model's package.
	 */
	protected EPackage getEPackage() {
		return ClassificationPackage.eINSTANCE;
	}

	/**
	 * The inherited checks run first, then each rule of this class that fits the object; one
	 * object can match more than one branch. Once any error is found the result stays false, and
	 * warnings never change it. With a null chain, errors still make the result false but are not
	 * recorded, and no warnings are made.
	 */
	public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics, Map context) {
		boolean result = super.validate(eClass, eObject, diagnostics, context);
		if (eObject instanceof BaseCollection) {
			// `&=` evaluates its right side even when the result is already false, so both checks
			// run and every error of the list is reported.
			result &= validateMembers((BaseCollection) eObject, diagnostics);
			result &= validateAllItemsUnique((BaseCollection) eObject, diagnostics);
		}
		if (eObject instanceof ZoneItem && ((ZoneItem) eObject).getIpRange() == null) {
			result &= error(diagnostics, ZONE_ITEM_HAS_RANGE, "A zone item has no IP range",
					new Object[] { eObject });
		}
		if (eObject instanceof ClassificationConfiguration) {
			ClassificationConfiguration cfg = (ClassificationConfiguration) eObject;
			// A signature counts as used when any object anywhere under the protocol list refers
			// to it, not only a direct member.
			warnUnused(cfg.getSignatureList(), cfg.getProtocolList(), ClassificationPackage.eINSTANCE.getProtocolElement_Signature(),
					SIGNATURE_ASSIGNED, "signature", "protocol", diagnostics);
			warnUnused(cfg.getProtocolList(), cfg.getServiceList(), ClassificationPackage.eINSTANCE.getServiceElement_Protocol(),
					PROTOCOL_ASSIGNED, "protocol", "service", diagnostics);
		}
		return result;
	}

	/**
	 * Warns of each member of the list that the given reference of the objects under the scope refers to nowhere.
	 * A rule of the whole configuration: a list validated alone gets no such warning.
	 */
	private void warnUnused(BaseCollection list, EObject scope, EStructuralFeature reference, int code, String member,
			String user, DiagnosticChain diagnostics) {
		// A warning needs a chain to go to, so nothing is checked without one. A configuration
		// that lacks either list gets no warnings for that pair.
		if (list == null || scope == null || diagnostics == null) {
			return;
		}
		Set used = getUsedObjects(scope, reference);
		for (Iterator iter = list.getContents().iterator(); iter.hasNext();) {
			Object object = iter.next();
			if (!used.contains(object)) {
				// Every member is cast to NamedObject for its name, so the list must hold only
				// named objects.
				diagnostics.add(new BasicDiagnostic(Diagnostic.WARNING, DIAGNOSTIC_SOURCE, code, "The " + member + " '"
						+ ((NamedObject) object).getName() + "' is in no " + user, new Object[] { object }));
			}
		}
	}

	private boolean validateMembers(BaseCollection collection, DiagnosticChain diagnostics) {
		boolean result = true;
		// Each map keeps the first member seen per name or index, and later ones are reported
		// against it.
		Map names = new HashMap();
		Map indexes = new HashMap();
		for (Iterator iter = collection.getContents().iterator(); iter.hasNext();) {
			Object member = iter.next();
			if (member instanceof NamedObject) {
				String name = ((NamedObject) member).getName();
				// A name of only whitespace counts as none. Such names never enter the map, so two
				// blank names give two NAME_NOT_EMPTY errors and no UNIQUE_NAMES error.
				if (name == null || name.trim().length() == 0) {
					result &= error(diagnostics, NAME_NOT_EMPTY, "A member of the list has no name",
							new Object[] { collection, member });
				} else if (names.containsKey(name)) {
					result &= error(diagnostics, UNIQUE_NAMES, "The name '" + name + "' is used twice",
							new Object[] { collection, names.get(name), member });
				} else {
					names.put(name, member);
				}
			}
			if (member instanceof IndexedObject) {
				int index = ((IndexedObject) member).getIndex();
				// A negative index is reported but not recorded, so two members at -1 give two
				// INDEX_NOT_NEGATIVE errors and no UNIQUE_INDEXES error. Index 0 passes.
				if (index < 0) {
					result &= error(diagnostics, INDEX_NOT_NEGATIVE, "The index " + index + " is negative",
							new Object[] { collection, member });
				} else if (indexes.containsKey(new Integer(index))) {
					result &= error(diagnostics, UNIQUE_INDEXES, "The index " + index + " is used twice",
							new Object[] { collection, indexes.get(new Integer(index)), member });
				} else {
					indexes.put(new Integer(index), member);
				}
			}
		}
		return result;
	}

	/** No zone item IP range stands in two zones of one zone list. */
	private boolean validateAllItemsUnique(BaseCollection collection, DiagnosticChain diagnostics) {
		boolean result = true;
		Map firstOfItem = new HashMap();
		for (Iterator sets = collection.getContents().iterator(); sets.hasNext();) {
			// Each member of the list is taken as a set and must be an EObject. Only its direct
			// contents count as its items.
			EObject set = (EObject) sets.next();
			for (Iterator items = set.eContents().iterator(); items.hasNext();) {
				Object item = items.next();
				// Items without a range are left to the ZONE_ITEM_HAS_RANGE check.
				if (!(item instanceof ZoneItem) || ((ZoneItem) item).getIpRange() == null) {
					continue;
				}
				// Items are keyed by range, so two items match when their ranges are equal by
				// equals and hashCode, even if they are different objects.
				Object key = ((ZoneItem) item).getIpRange();
				EObject first = (EObject) firstOfItem.get(key);
				if (first == null) {
					firstOfItem.put(key, item);
				} else if (first.eContainer() != set) {
					result &= error(diagnostics, ALL_ITEMS_UNIQUE, "The item " + key + " stands in two sets",
							new Object[] { collection, first.eContainer(), first, set, item });
				}
			}
		}
		return result;
	}

	/**
	 * Returns false whether or not the error could be recorded, so callers can `&=` it.
	 */
	private boolean error(DiagnosticChain diagnostics, int code, String message, Object[] data) {
		if (diagnostics != null) {
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, code, message, data));
		}
		return false;
	}

	/** The values the given feature takes on the objects under the scope. */
	public Set getUsedObjects(EObject scope, EStructuralFeature feature) {
		Set used = new HashSet();
		// eAllContents walks every descendant of the scope, not the scope itself.
		for (TreeIterator iter = scope.eAllContents(); iter.hasNext();) {
			EObject obj = (EObject) iter.next();
			// Only objects whose class has the feature are asked for it.
			if (obj.eClass().getEAllStructuralFeatures().contains(feature)) {
				Object value = obj.eGet(feature);
				// Unset references are not counted as uses.
				if (value != null) {
					used.add(value);
				}
			}
		}
		return used;
	}
}
