package com.cisco.scasbb.backend.classification;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of flavors; FlavorsAdaptor reads it by type, ServicesAdaptor reads all of it.
 */
public interface FlavorList extends BaseCollection {

	EList getFlavors();

	/** The flavors of the given type. */
	Iterator iteratorByType(FlavorType flavorType);
}
