package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.IndexedObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The IndexedObject of the model; its features are kept by the EMF runtime.
 */
public abstract class IndexedObjectImpl extends DynamicEObjectImpl implements IndexedObject {

	/**
	 * This class sets no EClass. A concrete subclass must set one before getIndex or setIndex is
	 * called.
	 */
	protected IndexedObjectImpl() {
		super();
	}

	/**
	 * This unboxes the stored Integer, so a null value throws NullPointerException.
	 */
	public int getIndex() {
		return ((Integer) eGet(ClassificationPackage.eINSTANCE.getIndexedObject_Index(), true)).intValue();
	}

	public void setIndex(int value) {
		eSet(ClassificationPackage.eINSTANCE.getIndexedObject_Index(), new Integer(value));
	}
}
