/*
 * Tree node for a Zone: the constructor casts its value to Zone, the node shows the zone icon and
 * the zone's formatted text, and collectChildren adds one child per zone item.
 */
package com.cisco.scasbb.client.ui.engage.filtertree;

import com.cisco.scasbb.backend.classification.Zone;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ZoneTreeNode extends BasicTreeNode {
	public ZoneTreeNode(Object value) {
		super((Zone)value);
	}
	public Image getImage() {return ClassificationTreeNodeUtils.IMG_ZONE;}
	public String getText() { return ClassificationTreeNodeUtils.stringValue(getZone(), true, false); }

	private Zone getZone() {
		return (Zone)value;
	}
	protected void collectChildren(ArrayList children) {
		List zoneItems = getZone().getZoneItems();
		// Passes each zone item to addChild in list order; an empty item list adds no children.
		for(Iterator i = zoneItems.iterator(); i.hasNext(); addChild(children,i.next()));
	}
}
