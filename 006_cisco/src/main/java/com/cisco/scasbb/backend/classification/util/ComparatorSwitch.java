package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Comparator;

/**
 * Gives the comparator of a model object's class: service elements compare by what they classify
 * (protocol, zone, flavor, initiating side), named objects by name.
 */
public class ComparatorSwitch extends ClassificationSwitch {

	/**
	 * Shared; the comparators it returns hold no state.
	 */
	public static final ComparatorSwitch INSTANCE = new ComparatorSwitch();

	private static final Comparator NAME_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			return compareValues(((NamedObject) o1).getName(), ((NamedObject) o2).getName());
		}
	};

	private static final Comparator SERVICE_ELEMENT_COMPARATOR = new Comparator() {
		public int compare(Object o1, Object o2) {
			ServiceElement e1 = (ServiceElement) o1;
			ServiceElement e2 = (ServiceElement) o2;
			int result = compareNamed(e1.getProtocol(), e2.getProtocol());
			if (result == 0) {
				result = compareNamed(e1.getZone(), e2.getZone());
			}
			if (result == 0) {
				result = compareNamed(e1.getFlavor(), e2.getFlavor());
			}
			if (result == 0) {
				// A missing initiating side counts as -1.
				int side1 = e1.getInitiatingSide() == null ? -1 : e1.getInitiatingSide().getValue();
				int side2 = e2.getInitiatingSide() == null ? -1 : e2.getInitiatingSide().getValue();
				// Yields only -1, 0 or 1.
				result = side1 < side2 ? -1 : (side1 == side2 ? 0 : 1);
			}
			return result;
		}
	};

	/** Null first, then by natural order. */
	private static int compareValues(Comparable c1, Comparable c2) {
		// Null sorts first, and two nulls are equal.
		if (c1 == null || c2 == null) {
			return c1 == c2 ? 0 : (c1 == null ? -1 : 1);
		}
		return c1.compareTo(c2);
	}

	private static int compareNamed(NamedObject n1, NamedObject n2) {
		// A missing protocol, zone or flavor sorts before any that is present.
		if (n1 == null || n2 == null) {
			return n1 == n2 ? 0 : (n1 == null ? -1 : 1);
		}
		return NAME_COMPARATOR.compare(n1, n2);
	}

	/** The comparator of named objects, by name. */
	public Object caseNamedObject(NamedObject object) {
		return NAME_COMPARATOR;
	}

	/**
	 * Classification objects sort by name, like other named objects.
	 */
	public Object caseBaseClassificationObject(BaseClassificationObject object) {
		return caseNamedObject(object);
	}

	/**
	 * Service elements compare by what they refer to, not by any name of their own.
	 */
	public Object caseServiceElement(ServiceElement object) {
		return SERVICE_ELEMENT_COMPARATOR;
	}
}
