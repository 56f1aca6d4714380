/*
 * Defines the shared row descriptor for zone tables in a static initializer. It has two element
 * columns, name and index, and one item column for a zone item's IP range, plus the EMF classes
 * and references that link zones to the zone list and to their items.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;

import org.eclipse.emf.ecore.EStructuralFeature;

public class ZoneDescription
{
	public static final ServConfRowDescriptor zoneDescriptor = new ServConfRowDescriptor();
	static
	{
		ClassificationPackage cls = ClassificationPackage.eINSTANCE;

		zoneDescriptor.addElementColumnDescriptor("Name");
		zoneDescriptor.addElementColumnDescriptor("Index");

		EStructuralFeature feature = cls.getZoneItem_IpRange();
		// Three columns in all, matching the three validators in ZoneValidation.
		zoneDescriptor.addItemColumnDescriptor(feature);

		zoneDescriptor.setElementClass(cls.getZone());
		zoneDescriptor.setItemsClass(cls.getZoneItem());
		zoneDescriptor.setElementsCollection(cls.getZoneList_Zones());
		zoneDescriptor.setItemsList(cls.getZone_ZoneItems());
	}
}
