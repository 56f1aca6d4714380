package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.ecore.EObject;

/**
 * One classification rule; a null protocol, zone or flavor matches any, as does side EITHER_SIDE.
 */
public interface ServiceElement extends EObject {

	Protocol getProtocol();

	void setProtocol(Protocol value);

	Zone getZone();

	void setZone(Zone value);

	Flavor getFlavor();

	void setFlavor(Flavor value);

	InitiatingSide getInitiatingSide();

	void setInitiatingSide(InitiatingSide value);
}
