package com.cisco.scasbb.backend.classification;

import java.util.List;

/**
 * A collection whose members are indexed objects.
 */
public interface IndexedObjectCollection {

	/** The members, each an {@link IndexedObject}. */
	List getContents();
}
