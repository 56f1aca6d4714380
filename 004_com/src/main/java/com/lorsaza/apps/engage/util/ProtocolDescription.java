/*
 * Builds, once when the class loads, a shared row descriptor for protocol CSV records. Each
 * protocol has Name and Index element columns. Each of its protocol elements adds IP-protocol,
 * port-range and signature item columns, bound to the Protocol and ProtocolElement model classes
 * and to the lists that contain them.
 */
package com.lorsaza.apps.engage.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * ProtocolDescription represents CSV description for protocol management
 */

public class ProtocolDescription {
    public final static ServConfRowDescriptor protocolDescriptor;

    static {
        protocolDescriptor = new ServConfRowDescriptor();
        ClassificationPackage cls = ClassificationPackage.eINSTANCE;
        EStructuralFeature feature = null;

        // Element columns are given by header name, while the item columns below are given by
        // model feature; the order of the add calls fixes the column positions.
        protocolDescriptor.addElementColumnDescriptor("Name");
        protocolDescriptor.addElementColumnDescriptor("Index");

        feature = cls.getProtocolElement_IpProtocol();
        protocolDescriptor.addItemColumnDescriptor(feature);

        feature = cls.getProtocolElement_PortRange();
        protocolDescriptor.addItemColumnDescriptor(feature);

        feature = cls.getProtocolElement_Signature();
        protocolDescriptor.addItemColumnDescriptor(feature);

        protocolDescriptor.setElementClass(cls.getProtocol());
        protocolDescriptor.setItemsClass(cls.getProtocolElement());
        protocolDescriptor.setElementsCollection(cls
                .getProtocolList_Protocols());
        protocolDescriptor.setItemsList(cls.getProtocol_ProtocolElements());
    }
}
