package com.cisco.scasbb.backend.classification.impl;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The ServiceElement of the model; its features are kept by the EMF runtime.
 */
public class ServiceElementImpl extends DynamicEObjectImpl implements ServiceElement {

	/**
	 * A service element combines a protocol, a zone, a flavor and an initiating side.
	 * SvcElemOrderOfPriority decides whether zone, flavor or protocol counts first when several
	 * elements match one flow.
	 */
	protected ServiceElementImpl() {
		eSetClass(ClassificationPackage.eINSTANCE.getServiceElement());
	}

	public Protocol getProtocol() {
		return (Protocol) eGet(ClassificationPackage.eINSTANCE.getServiceElement_Protocol(), true);
	}

	public void setProtocol(Protocol value) {
		eSet(ClassificationPackage.eINSTANCE.getServiceElement_Protocol(), value);
	}

	public Zone getZone() {
		return (Zone) eGet(ClassificationPackage.eINSTANCE.getServiceElement_Zone(), true);
	}

	public void setZone(Zone value) {
		eSet(ClassificationPackage.eINSTANCE.getServiceElement_Zone(), value);
	}

	public Flavor getFlavor() {
		return (Flavor) eGet(ClassificationPackage.eINSTANCE.getServiceElement_Flavor(), true);
	}

	public void setFlavor(Flavor value) {
		eSet(ClassificationPackage.eINSTANCE.getServiceElement_Flavor(), value);
	}

	/**
	 * The initiating side is a separate feature and takes no part in the zone, flavor and protocol
	 * priority order.
	 */
	public InitiatingSide getInitiatingSide() {
		return (InitiatingSide) eGet(ClassificationPackage.eINSTANCE.getServiceElement_InitiatingSide(), true);
	}

	public void setInitiatingSide(InitiatingSide value) {
		eSet(ClassificationPackage.eINSTANCE.getServiceElement_InitiatingSide(), value);
	}
}
