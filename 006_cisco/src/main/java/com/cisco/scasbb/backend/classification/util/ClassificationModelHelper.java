package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.framework.commons.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Finds and removes the references between the objects of one classification configuration,
 * and copies objects that refer to one another.
 */
public class ClassificationModelHelper {

	private final ClassificationConfiguration cfg;

	public ClassificationModelHelper(ClassificationConfiguration cfg) {
		this.cfg = cfg;
	}

	/** The objects of the configuration that refer to the given object. */
	public List findWhereUsed(EObject used) {
		List result = new ArrayList();
		// One setting is returned per referring feature. An object that refers through two
		// features would otherwise be listed twice. Referrers keep the order in which they are
		// first found.
		for (Iterator iter = EcoreUtil.UsageCrossReferencer.find(used, cfg).iterator(); iter.hasNext();) {
			EObject referrer = ((EStructuralFeature.Setting) iter.next()).getEObject();
			if (!result.contains(referrer)) {
				result.add(referrer);
			}
		}
		return result;
	}

	/** Removes each object that holds one of the given references from its container. */
	public static void removeReferrers(Collection settings) {
		// A null collection removes nothing.
		if (settings == null) {
			return;
		}
		for (Iterator iter = settings.iterator(); iter.hasNext();) {
			EcoreUtil.remove(((EStructuralFeature.Setting) iter.next()).getEObject());
		}
	}

	/** Unsets every reference to the given object that the objects under the scope hold. */
	public static void clearReferences(EObject referenced, EObject scope) {
		for (Iterator iter = EcoreUtil.UsageCrossReferencer.find(referenced, scope).iterator(); iter.hasNext();) {
			EStructuralFeature.Setting setting = (EStructuralFeature.Setting) iter.next();
			// A many-valued feature loses only this element from its list. A single-valued one is
			// unset.
			if (setting.getEStructuralFeature().isMany()) {
				((List) setting.get(false)).remove(referenced);
			} else {
				setting.unset();
			}
		}
	}

	/**
	 * Copies the object of each reference and sets the copy's referring feature to the given value.
	 * The copies come back in the order of the references.
	 */
	public static List duplicateAndSetValue(List settings, Object value) {
		List copies = new ArrayList();
		for (Iterator iter = settings.iterator(); iter.hasNext();) {
			EStructuralFeature.Setting setting = (EStructuralFeature.Setting) iter.next();
			// The copy has no container until the caller adds it somewhere.
			EObject copy = EcoreUtil.copy(setting.getEObject());
			copy.eSet(setting.getEStructuralFeature(), value);
			copies.add(copy);
		}
		return copies;
	}

	/** One copy of the template for each value, with the feature set to that value. */
	public static List duplicateAndSetValue(EObject template, EStructuralFeature feature, Collection values) {
		List copies = new ArrayList();
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			// An empty collection of values gives an empty list.
			EObject copy = EcoreUtil.copy(template);
			copy.eSet(feature, iter.next());
			copies.add(copy);
		}
		return copies;
	}

	/** Accepts the flavors of the given type. */
	public static Filter getFlavorFilter(final FlavorType flavorType) {
		// A FlavorFilter rather than a plain Filter, so that the result can be chained.
		return new FlavorFilter() {
			public boolean accept(Object o) {
				return o instanceof Flavor && ((Flavor) o).getFlavorType() == flavorType;
			}
		};
	}

	/** A filter whose chain accepts what both it and the chained filter accept. */
	private abstract static class FlavorFilter implements Filter {

		public Filter chain(final Filter f) {
			final Filter first = this;
			return new FlavorFilter() {
				public boolean accept(Object o) {
					// The chained filter is asked only when the first one accepts.
					return first.accept(o) && f.accept(o);
				}
			};
		}
	}
}
