package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * A zone of zone items, with a counter id and a prioritized flag.
 */
public interface Zone extends BaseClassificationObject {

	EList getZoneItems();

	int getZone_counter_id();

	void setZone_counter_id(int value);

	boolean getZone_is_prioritized();

	void setZone_is_prioritized(boolean value);
}
