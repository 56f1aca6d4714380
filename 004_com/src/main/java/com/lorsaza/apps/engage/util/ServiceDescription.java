/*
 * Builds one shared row descriptor for service tables in a static initializer, so it is filled
 * before any code reads serviceDescriptor. It registers seven named element columns, then four
 * service-element features as item columns. Last, it sets the EMF classes and reference features
 * that link services to their list and to their elements.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;

import org.eclipse.emf.ecore.EStructuralFeature;

public class ServiceDescription
{
	public static final ServConfRowDescriptor serviceDescriptor = new ServConfRowDescriptor();
	static
	{
		ClassificationPackage cls = ClassificationPackage.eINSTANCE;

		// Column order matters here: ServiceExportHandler writes the counter indexes at positions
		// 5 and 6, and ServiceImportHandler reads the parent name and the global and subscriber
		// counters from columns 4, 5 and 6.
		serviceDescriptor.addElementColumnDescriptor("Name");
		serviceDescriptor.addElementColumnDescriptor("NumericId");
		serviceDescriptor.addElementColumnDescriptor("Description");
		serviceDescriptor.addElementColumnDescriptor("SampleRate");
		serviceDescriptor.addElementColumnDescriptor("ParentName");
	    serviceDescriptor.addElementColumnDescriptor("GlobalCounterIndex");
	    serviceDescriptor.addElementColumnDescriptor("SubsCounterIndex");

		// Item columns follow the element columns, and their order matches the last four
		// validators in ServiceValidation, where the InitiatingSide column gets InitSideValidator.
		EStructuralFeature feature = cls.getServiceElement_Flavor();
		serviceDescriptor.addItemColumnDescriptor(feature);
		
	    feature = cls.getServiceElement_InitiatingSide();
		serviceDescriptor.addItemColumnDescriptor(feature);
			    
	    feature = cls.getServiceElement_Protocol();
		serviceDescriptor.addItemColumnDescriptor(feature);

	    feature = cls.getServiceElement_Zone();
		serviceDescriptor.addItemColumnDescriptor(feature);

		serviceDescriptor.setElementClass(cls.getService());
		serviceDescriptor.setItemsClass(cls.getServiceElement());
		serviceDescriptor.setElementsCollection(cls.getServiceList_Services());
		serviceDescriptor.setItemsList(cls.getService_ServiceElements());
	}
}
