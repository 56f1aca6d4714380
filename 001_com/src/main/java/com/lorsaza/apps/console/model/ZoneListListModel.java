/*
 * Exposes a zone list as a list model of zone names, with a shared icon and tooltips. Rows are
 * read from the zone collection taken at construction. addZone and removeZone change the
 * collection returned by getZones and fire the matching interval events.
 */
package com.lorsaza.apps.console.model;

import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.lorsaza.infra.util.ResourceManager;

import java.util.List;

import javax.swing.Icon;

public class ZoneListListModel extends AbstractBasicListModel {
	private ZoneList zoneList = null;
	private List zones;
	private static Icon icon = null;

	public ZoneListListModel(ZoneList zoneList) {
		super();
		if (zoneList == null)
			throw new IllegalArgumentException("zone list can't be null");
		this.zoneList = zoneList;
		this.zones = zoneList.getZones();
	}

	public int getSize() {
		return zones == null ? 0 : zones.size();
	}

	public Object getElementAt(int index) {
		return ((Zone) zones.get(index)).getName();
	}

	/**
	 * The icon is loaded on first request and then shared by every row and every instance.
	 */
	public Icon getIconAt(int index) {
		if (icon == null) {
			icon = ResourceManager.getDefault().getActionSmallIcon(
					"lists");
		}
		return icon;
	}

	public void addZone(Zone zone) throws Exception {
		int index = zoneList.getZones().size();
		zoneList.getZones().add(zone);
		fireIntervalAdded(this, index, index);
	}

	public void removeZone(int index) {
		zoneList.getZones().remove(index);
		fireIntervalRemoved(this, index, index);
	}

	public Zone getZoneAt(int index) {
		return (Zone) zones.get(index);
	}

	public boolean contains(String zoneName) {
		if (zoneList.findByName(zoneName) != null) {
			return true;
		}
		return false;
	}

	public ZoneList getZoneList() {
		return zoneList;
	}

	/**
	 * The tooltip is the zone name followed by its index in brackets; for example, zone "A" with
	 * index 3 shows "A [3]".
	 */
	public String getToolTipAt(int index) {
		Zone zone = getZoneAt(index);
		return new StringBuilder(String.valueOf(zone.getName())).append(" [").append(zone.getIndex())
				.append("]").toString();
	}
}
