package com.cisco.scasbb.backend.classification.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;

/**
 * Creates the resources that hold classification configurations.
 */
public class ClassificationResourceFactoryImpl extends ResourceFactoryImpl {

	public Resource createResource(URI uri) {
		// Each call makes a new XMI resource for the URI; nothing is loaded or cached here.
		return new ClassificationResourceImpl(uri);
	}
}
