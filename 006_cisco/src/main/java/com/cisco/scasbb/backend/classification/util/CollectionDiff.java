package com.cisco.scasbb.backend.classification.util;

import java.util.Collection;

/**
 * What changed from one collection of named model objects to another: the members only the first has
 * (or has in another form) were removed, those only the second has (or has in another form) were added.
 */
public interface CollectionDiff {

	Collection getAddedElements();

	/**
	 * A member changed in content sits in both lists: its old form here, its new form among the
	 * added.
	 */
	Collection getRemovedElements();
}
