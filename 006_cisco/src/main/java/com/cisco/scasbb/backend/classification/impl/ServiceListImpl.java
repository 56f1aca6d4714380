package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ServiceList;
import org.eclipse.emf.common.util.EList;

/**
 * The ServiceList of the model; its features are kept by the EMF runtime.
 */
public class ServiceListImpl extends BaseCollectionImpl implements ServiceList {

	protected ServiceListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getServiceList());
	}

	public EList getServices() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getServiceList_Services(), true);
	}

	/**
	 * The base collection operations see the services as this list's contents.
	 */
	public EList getContents() {
		return getServices();
	}
}
