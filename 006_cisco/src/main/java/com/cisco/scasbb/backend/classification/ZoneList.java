package com.cisco.scasbb.backend.classification;

import org.eclipse.emf.common.util.EList;

/**
 * Collection of zones; ServicesAdaptor reads the zones through ZonesAdaptor, not directly.
 */
public interface ZoneList extends BaseCollection {

	EList getZones();

	/**
	 * The names of the zone usage counters, by counter index: the name of each zone that has a counter of
	 * its own (any index but the shared counter 1); null where no zone has the counter.
	 */
	String[] getZoneCounterNames();
}
