package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Holder of protocols, used for a ProtocolList's additions and deletions.
 */
public interface ProtocolContainer extends EObject {

	EList getProtocols();
}
