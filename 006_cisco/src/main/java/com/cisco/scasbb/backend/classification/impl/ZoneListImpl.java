package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ZoneList;
import org.eclipse.emf.common.util.EList;

/**
 * The ZoneList of the model; its features are kept by the EMF runtime.
 */
public class ZoneListImpl extends BaseCollectionImpl implements ZoneList {

	protected ZoneListImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getZoneList());
	}

	public EList getZones() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getZoneList_Zones(), true);
	}

	public EList getContents() {
		return getZones();
	}
}
