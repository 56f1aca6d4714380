package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of signatures, held in a raw EList.
 */
public interface SignatureList extends BaseCollection {

	EList getSignatures();
}
