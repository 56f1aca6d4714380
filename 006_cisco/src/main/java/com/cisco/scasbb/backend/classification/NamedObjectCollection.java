package com.cisco.scasbb.backend.classification;

import java.util.List;

/**
 * A collection whose members are named objects.
 */
public interface NamedObjectCollection {

	/** The members, each a {@link com.lorsaza.apps.framework.commons.NamedObject}. */
	List getContents();
}
