package com.lorsaza.apps.console.anonymousgroupsubs;

import java.util.ArrayList;

/**
 * One page of anonymous-group subscribers, as AnonymousGroupSubsPagingManager hands it to the paging panel's
 * table viewer.
 */
public class AnonymousGroupSubsList {
	public ArrayList<AnonymousGroupSubsData> list = new ArrayList<AnonymousGroupSubsData>();

	public void add(AnonymousGroupSubsData subscriberData) {
		list.add(subscriberData);
	}

	/**
	 * The array for the table viewer's input, in the order the entries were added.
	 */
	public Object[] toArray() {
		return list.toArray();
	}
}
