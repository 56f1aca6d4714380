/*
 * Notifies of two clear events: a domain emptied of its subscribers, which carries the domain
 * name, or the whole subscribers module initialized, which carries none.
 */
package com.lorsaza.management.smm;

import javax.management.Notification;

public class SmmClearNotification extends SmmNotification {

	private static final long serialVersionUID = -2630135502492296036L;
	public static final String DOMAIN_CLEAR_TYPE 	= "smm.domain.clear";
        public final static String SMM_CLEAR_TYPE 	= "smm.clear";

	SmmClearNotification(Object source, String domainName)  {
		super(DOMAIN_CLEAR_TYPE, source, "Domain cleared from its subscribers", domainName);
	}

        SmmClearNotification(Object source)  {
		super(SMM_CLEAR_TYPE, source, "Subscribers module initialized",null);
	}
	
	/**
	 * Rebuilds this type from a generic Notification through SmmNotification's matching
	 * constructor.
	 */
	public SmmClearNotification(Notification n) {
	    	super(n);
	}
}
