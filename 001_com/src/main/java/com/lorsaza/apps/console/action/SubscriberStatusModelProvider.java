/*
 * Wraps one static list of SubscriberStatus rows shared by all instances; the list is null until
 * the first constructor call, and each later construction swaps in a fresh empty list.
 */
package com.lorsaza.apps.console.action;

import java.util.ArrayList;
import java.util.List;

public class SubscriberStatusModelProvider
{
	private static List<SubscriberStatus> subs = null;

	public SubscriberStatusModelProvider()
	{
		subs = new ArrayList<SubscriberStatus>();
	}

	public static List<SubscriberStatus> getSubscriberStatus()
	{
		return subs;
	}

	public boolean add(SubscriberStatus ss)
	{
		return subs.add(ss);
	}

	public boolean addAll(List<SubscriberStatus> ss)
	{
		return subs.addAll(ss);
	}

	public Object[] toArray()
	{
		return subs.toArray();
	}

	public SubscriberStatus get(int index)
	{
		return subs.get(index);
	}
}
