package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of protocols. ServicesAdaptor makes cells only for getProtocols, not for the
 * additions or deletions.
 */
public interface ProtocolList extends BaseCollection {

	EList getProtocols();

	/** The protocol with the given name, or null. */
	Protocol findByName(String name);

	ProtocolContainer getAdditions();

	void setAdditions(ProtocolContainer value);

	ProtocolContainer getDeletions();

	void setDeletions(ProtocolContainer value);
}
