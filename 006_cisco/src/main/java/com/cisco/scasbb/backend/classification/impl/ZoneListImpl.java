package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneList;

import java.util.Iterator;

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

	/** Counter indexes run from 1 to 1023; 1 is the counter the zones share. */
	public String[] getZoneCounterNames() {
		// The array is indexed by counter id, so slots 0 and 1 always stay null, as does any id
		// that no zone uses.
		String[] names = new String[1024];
		for (Iterator iter = getZones().iterator(); iter.hasNext();) {
			Zone zone = (Zone) iter.next();
			int counter = zone.getZone_counter_id();
			// Ids of 1 or less, or of 1024 and more, are skipped. A later zone with the same id
			// overwrites the earlier name; for example, two zones with id 5 leave the second one's
			// name in names[5].
			if (counter > 1 && counter < names.length) {
				names[counter] = zone.getName();
			}
		}
		return names;
	}
}
