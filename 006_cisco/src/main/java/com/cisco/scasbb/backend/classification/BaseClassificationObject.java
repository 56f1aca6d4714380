package com.cisco.scasbb.backend.classification;

import com.lorsaza.apps.framework.commons.NamedObject;

/**
 * A classification object with both an index and a name.
 */
public interface BaseClassificationObject extends IndexedObject, NamedObject {

	String getName();

	void setName(String value);
}
