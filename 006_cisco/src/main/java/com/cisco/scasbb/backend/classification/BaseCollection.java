package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.NamedObject;
import org.eclipse.emf.ecore.EObject;

/**
 * A collection whose members can be looked up by name or by index.
 */
public interface BaseCollection extends NamedObjectCollection, IndexedObjectCollection, EObject {

	/** The member with the given name, or null. */
	NamedObject findByName(String name);

	/** The member with the given index, or null. */
	IndexedObject findByIndex(int index);
}
