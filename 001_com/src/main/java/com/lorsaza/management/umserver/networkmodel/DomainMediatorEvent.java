/*
 * Turns a domain manager notification into an event for a domain mediator by matching the
 * notification's type string to one of four event codes. A domain add becomes added-to-manager,
 * and any single or bulk element add or remove becomes elements-changed. A domain removal becomes
 * removed-from-manager, and a rename becomes name-changed.
 */
package com.lorsaza.management.umserver.networkmodel;

/**
 * This is an wrapper class to notify the user of changes to this domain and its elements.
 * 
 */
public class DomainMediatorEvent  extends NetworkEventObject
{
	private static final long serialVersionUID = 5851291255067544586L;

	/** This flag indicates that subcomponents to this domain have changed */
	public static final int TYPE_NETWORK_ELEMENTS_CHANGED = 0;
	public static final int TYPE_ADDED_TO_DOMAIN_MANAGER = 1;
	public static final int TYPE_REMOVED_FROM_DOMAIN_MANAGER = 2;
	public static final int TYPE_NAME_CHANGED = 3;
	
	/**
	 * Names of the event codes, indexed by the TYPE_ constants' values. For example, events[3]
	 * names TYPE_NAME_CHANGED.
	 */
	public static final String[] events = { 
		"TYPE_NETWORK_ELEMENTS_CHANGED",
		"TYPE_ADDED_TO_DOMAIN_MANAGER",
		"TYPE_REMOVED_FROM_DOMAIN_MANAGER",
		"TYPE_NAME_CHANGED" };

	DomainMediatorEvent(DomainMediatorImpl source, DomainManagerNotification notification)
	{
		super(source);
		// Property set and property cleared notifications match none of these branches, so this
		// constructor assigns no type for them.
		if (notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ADDED]))
		{
			this.type = TYPE_ADDED_TO_DOMAIN_MANAGER;
		}
		else
		if (notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENT_ADDED]) ||
			   notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENT_REMOVED]) ||
			   notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENTS_ADDED]) ||
			   notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_ELEMENTS_REMOVED]) )
		{
			this.type = TYPE_NETWORK_ELEMENTS_CHANGED;
		}
		else
		if (notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_REMOVED]))
		{
			this.type = TYPE_REMOVED_FROM_DOMAIN_MANAGER;
		}
		else
		if (notification.getType().equals(DomainManagerNotification.TYPES[DomainManagerNotification.DOMAIN_NAME_CHANGED]))
		{
			this.type = TYPE_NAME_CHANGED;
		}
	}
}
