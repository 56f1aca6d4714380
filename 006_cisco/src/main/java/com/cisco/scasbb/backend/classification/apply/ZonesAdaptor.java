package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gives the zones of a classification configuration as the SCE reads them: the IP list map from
 * each zone item's IP range to its zone's index. A flow whose address is in no zone belongs to
 * the default zone.
 */
public class ZonesAdaptor {

	private final ZoneList zones;

	/**
	 * Stays 0 until setDefaultZoneId is called. Nothing here checks it against the indexes of the
	 * zones in the list.
	 */
	private int defaultZoneId;

	public ZonesAdaptor(ZoneList zones) {
		this.zones = zones;
	}

	public int getDefaultZoneId() {
		return defaultZoneId;
	}

	public void setDefaultZoneId(int defaultZoneId) {
		this.defaultZoneId = defaultZoneId;
	}

	/**
	 * @return the zones, in the order of the zone list
	 */
	public java.util.List getZones() {
		return zones.getZones();
	}

	/**
	 * @return IPRange to zone index (Integer), one entry per zone item with an IPv4 range; items
	 *         given only by an IPv6 address have no entry
	 */
	public Map getIpListMap() {
		Map map = new HashMap();
		for (Iterator zoneIter = zones.getZones().iterator(); zoneIter.hasNext();) {
			Zone zone = (Zone) zoneIter.next();
			for (Iterator itemIter = zone.getZoneItems().iterator(); itemIter.hasNext();) {
				ZoneItem item = (ZoneItem) itemIter.next();
				if (item.getIpRange() != null) {
					// A HashMap keeps one zone per key, so if two items carry equal ranges, the
					// zone met later in list order wins. Ranges that only overlap are kept as
					// separate keys.
					map.put(item.getIpRange(), new Integer(zone.getIndex()));
				}
			}
		}
		return map;
	}
}
