package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of IP protocols, held in a raw EList.
 */
public interface IPProtocolList extends BaseCollection {

	EList getProtocols();
}
