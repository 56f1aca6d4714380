package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of services; their order breaks ties between equally ranked elements.
 */
public interface ServiceList extends BaseCollection {

	EList getServices();
}
