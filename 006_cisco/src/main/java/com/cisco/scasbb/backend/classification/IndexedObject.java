package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

/**
 * An object identified by an int index that callers can set.
 */
public interface IndexedObject extends EObject {

	int getIndex();

	void setIndex(int value);
}
