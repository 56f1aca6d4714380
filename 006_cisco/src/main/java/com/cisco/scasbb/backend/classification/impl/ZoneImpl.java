package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Zone;
import org.eclipse.emf.common.util.EList;

/**
 * The Zone of the model; its features are kept by the EMF runtime.
 */
public class ZoneImpl extends BaseClassificationObjectImpl implements Zone {

	protected ZoneImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getZone());
	}

	public EList getZoneItems() {
		return (EList) eGet(ClassificationPackage.eINSTANCE.getZone_ZoneItems(), true);
	}

	/**
	 * ZoneListImpl.getZoneCounterNames names a counter after this zone only when this id is from 2
	 * to 1023.
	 */
	public int getZone_counter_id() {
		return ((Integer) eGet(ClassificationPackage.eINSTANCE.getZone_Zone_counter_id(), true)).intValue();
	}

	public void setZone_counter_id(int value) {
		eSet(ClassificationPackage.eINSTANCE.getZone_Zone_counter_id(), new Integer(value));
	}

	/**
	 * This unboxes the stored Boolean, so a null value throws NullPointerException.
	 */
	public boolean getZone_is_prioritized() {
		return ((Boolean) eGet(ClassificationPackage.eINSTANCE.getZone_Zone_is_prioritized(), true)).booleanValue();
	}

	public void setZone_is_prioritized(boolean value) {
		eSet(ClassificationPackage.eINSTANCE.getZone_Zone_is_prioritized(), new Boolean(value));
	}
}
