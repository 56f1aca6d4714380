package com.lorsaza.apps.console.sm;

import java.util.ArrayList;

/**
 * One page of subscribers read from the SM, in the order they were added; it is the input that the subscriber
 * table viewers show (SMContentProvider reads it through toArray).
 */
public class SubscriberList {
	/**
	 * The list is public and mutable. toArray copies it at call time, so later adds appear only on
	 * the next call.
	 */
	public ArrayList<SubscriberData> list = new ArrayList<SubscriberData>();

	public void add(SubscriberData subscriberData) {
		list.add(subscriberData);
	}

	public Object[] toArray() {
		return list.toArray();
	}
}
