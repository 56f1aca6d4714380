package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.BaseClassificationObject;
import com.cisco.scasbb.backend.classification.ClassificationPackage;

/**
 * The BaseClassificationObject of the model; its features are kept by the EMF runtime.
 */
public abstract class BaseClassificationObjectImpl extends IndexedObjectImpl implements BaseClassificationObject {

	protected BaseClassificationObjectImpl() {
		super();
	}

	public String getName() {
		// Reads feature 0 of BaseClassificationObject's own features. This is null until a name is
		// set.
		return (String) eGet(ClassificationPackage.eINSTANCE.getBaseClassificationObject_Name(), true);
	}

	public void setName(String value) {
		eSet(ClassificationPackage.eINSTANCE.getBaseClassificationObject_Name(), value);
	}
}
