package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.BaseCollection;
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
 * index of their own, each zone item has an IP range, and no item stands in two sets of one list.
 */
public class ClassificationValidator extends EObjectValidator {

	public static final ClassificationValidator INSTANCE = new ClassificationValidator();

	public static final String DIAGNOSTIC_SOURCE = "com.cisco.scasbb.backend.classification";

	/** Two members of a list have the same name. */
	public static final int UNIQUE_NAMES = 1;

	/** Two members of a list have the same index. */
	public static final int UNIQUE_INDEXES = 2;

	/** A member of a list has no name. */
	public static final int NAME_NOT_EMPTY = 3;

	/** A member of a list has a negative index. */
	public static final int INDEX_NOT_NEGATIVE = 4;

	/** An item stands in two sets of one list; data: the list, the first set, the item, the second set. */
	public static final int ALL_ITEMS_UNIQUE = 5;

	/** A zone item has no IP range. */
	public static final int ZONE_ITEM_HAS_RANGE = 6;

	protected EPackage getEPackage() {
		return ClassificationPackage.eINSTANCE;
	}

	public boolean validate(EClass eClass, EObject eObject, DiagnosticChain diagnostics, Map context) {
		boolean result = super.validate(eClass, eObject, diagnostics, context);
		if (eObject instanceof BaseCollection) {
			result &= validateMembers((BaseCollection) eObject, diagnostics);
			result &= validateAllItemsUnique((BaseCollection) eObject, diagnostics);
		}
		if (eObject instanceof ZoneItem && ((ZoneItem) eObject).getIpRange() == null) {
			result &= error(diagnostics, ZONE_ITEM_HAS_RANGE, "A zone item has no IP range",
					new Object[] { eObject });
		}
		return result;
	}

	private boolean validateMembers(BaseCollection collection, DiagnosticChain diagnostics) {
		boolean result = true;
		Set names = new HashSet();
		Set indexes = new HashSet();
		for (Iterator iter = collection.getContents().iterator(); iter.hasNext();) {
			Object member = iter.next();
			if (member instanceof NamedObject) {
				String name = ((NamedObject) member).getName();
				if (name == null || name.trim().length() == 0) {
					result &= error(diagnostics, NAME_NOT_EMPTY, "A member of the list has no name",
							new Object[] { collection, member });
				} else if (!names.add(name)) {
					result &= error(diagnostics, UNIQUE_NAMES, "The name '" + name + "' is used twice",
							new Object[] { collection, member });
				}
			}
			if (member instanceof IndexedObject) {
				int index = ((IndexedObject) member).getIndex();
				if (index < 0) {
					result &= error(diagnostics, INDEX_NOT_NEGATIVE, "The index " + index + " is negative",
							new Object[] { collection, member });
				} else if (!indexes.add(new Integer(index))) {
					result &= error(diagnostics, UNIQUE_INDEXES, "The index " + index + " is used twice",
							new Object[] { collection, member });
				}
			}
		}
		return result;
	}

	/** No zone item IP range stands in two zones of one zone list. */
	private boolean validateAllItemsUnique(BaseCollection collection, DiagnosticChain diagnostics) {
		boolean result = true;
		Map setOfItem = new HashMap();
		for (Iterator sets = collection.getContents().iterator(); sets.hasNext();) {
			EObject set = (EObject) sets.next();
			for (Iterator items = set.eContents().iterator(); items.hasNext();) {
				Object item = items.next();
				if (!(item instanceof ZoneItem) || ((ZoneItem) item).getIpRange() == null) {
					continue;
				}
				Object key = ((ZoneItem) item).getIpRange();
				EObject first = (EObject) setOfItem.get(key);
				if (first == null) {
					setOfItem.put(key, set);
				} else if (first != set) {
					result &= error(diagnostics, ALL_ITEMS_UNIQUE, "The item " + key + " stands in two sets",
							new Object[] { collection, first, item, set });
				}
			}
		}
		return result;
	}

	private boolean error(DiagnosticChain diagnostics, int code, String message, Object[] data) {
		if (diagnostics != null) {
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, DIAGNOSTIC_SOURCE, code, message, data));
		}
		return false;
	}

	/** The values the given feature takes on the objects under the scope. */
	public Set getUsedObjects(EObject scope, EStructuralFeature feature) {
		Set used = new HashSet();
		for (TreeIterator iter = scope.eAllContents(); iter.hasNext();) {
			EObject obj = (EObject) iter.next();
			if (obj.eClass().getEAllStructuralFeatures().contains(feature)) {
				Object value = obj.eGet(feature);
				if (value != null) {
					used.add(value);
				}
			}
		}
		return used;
	}
}
