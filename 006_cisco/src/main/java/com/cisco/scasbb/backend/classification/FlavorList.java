package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

public interface FlavorList extends BaseCollection {

	EList getFlavors();
}
