package com.cisco.scasbb.backend.classification.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * A resource that keeps classification objects as XMI.
 */
public class ClassificationResourceImpl extends XMIResourceImpl {

	public ClassificationResourceImpl(URI uri) {
		// Adds no behaviour; loading and saving come from XMIResourceImpl.
		super(uri);
	}
}
