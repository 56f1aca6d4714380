package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.FlavorItem;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The FlavorItem of the model; its features are kept by the EMF runtime.
 */
public abstract class FlavorItemImpl extends DynamicEObjectImpl implements FlavorItem {

	/**
	 * Sets no EClass. Each concrete subclass must call eSetClass in its own constructor before
	 * using any accessor.
	 */
	protected FlavorItemImpl() {
		super();
	}


}
