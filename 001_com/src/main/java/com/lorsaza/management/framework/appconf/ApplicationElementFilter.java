package com.lorsaza.management.framework.appconf;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Filters application elements by property value and class name
 */
public class ApplicationElementFilter {

	/**
	 * a set of wanted class instance names
	 */
	private Set wantedInstances = null;

	/**
	 * a set of permitted property values
	 */
	private Set permittedValues = null;

	/**
	 * the name of the wanted property
	 */
	private String propertyName = null;

	/**
	 * Constructor
	 * @param propertyName
	 * @param propertyValues
	 * @param wantedInstances
	 */
	public ApplicationElementFilter(String propertyName,
			String[] propertyValues, String[] wantedInstances) {
		this(propertyName, createSet(propertyValues), createSet(wantedInstances));
	}

	/**
	 * Constructor
	 * @param propertyName
	 * @param permittedValues
	 * @param wantedInstances
	 */
	ApplicationElementFilter(String propertyName, Set permittedValues,
			Set wantedInstances) {
		this.propertyName = propertyName;
		this.permittedValues = permittedValues;
		this.wantedInstances = wantedInstances;
	}

	/**
	 * A null array gives null, which accept treats as "no restriction" rather than "match
	 * nothing".
	 */
	private static Set createSet(String[] strings) {
		if (strings == null) return null;
		Set set = new HashSet();
		for (int i = 0; i < strings.length; i++)
			set.add(strings[i]);
		return set;
	}

	/**
	 * returns true if the element matches the filter criteria
	 * @param e
	 * @return
	 */
	public boolean accept(ApplicationElement e) {
		// Every part of the filter is optional: with no property name and no instances every
		// element is accepted.
		boolean accepts = true;
		if (propertyName != null) {
			String value = e.getProperty(propertyName);
			// Once a property name is set, an element lacking that property is rejected even when
			// permittedValues is null.
			if(value == null) accepts = false;
			else if (permittedValues == null) accepts = true;
			else accepts = permittedValues.contains(value);
		}
		if (wantedInstances != null) accepts = accepts
				&& wantedInstances.contains(e.getClass().getName());
		return accepts;
	}

	/**
	 * Filters the set of application elements by the given filter
	 * @param applicationElements
	 * @param filter
	 * @return
	 */
	public static Set fetchApplicationElements(Set applicationElements,
			ApplicationElementFilter filter) {
		Iterator iter = applicationElements.iterator();
		// The result is ordered by element name through compareTo, so two elements with the same
		// name collapse into one.
		TreeSet set = new TreeSet();
		while (iter.hasNext()) {
			ApplicationElement elem = (ApplicationElement) iter.next();
			if (filter.accept(elem)) set.add(elem);
		}
		return set;
	}

}
