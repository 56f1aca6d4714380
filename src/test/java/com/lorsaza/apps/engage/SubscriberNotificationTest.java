/*
 * Checks that a SubscriberNotification built from a wrapped JMX clear notification takes its
 * notification type from the clear's scope: a domain clear gives domain-cleared and a whole-module
 * clear gives all-cleared.
 */
package com.lorsaza.apps.engage;

import static org.junit.Assert.assertEquals;

import javax.management.Notification;

import org.junit.Test;

import com.lorsaza.management.smm.SmmClearNotification;

public class SubscriberNotificationTest {

	/** A domain clear is reported as domain-cleared, a module clear as all-cleared. */
	@Test
	public void clearTypesMapToTheirScope() {
		assertEquals(SubscriberNotification.SUBSCRIBER_DOMAIN_CLEARED_NOTIFICATION, typeOf(SmmClearNotification.DOMAIN_CLEAR_TYPE));
		assertEquals(SubscriberNotification.SUBSCRIBER_ALL_CLEARED_NOTIFICATION, typeOf(SmmClearNotification.SMM_CLEAR_TYPE));
	}

	private static byte typeOf(String clearType) {
		Notification n = new Notification(clearType, "sm", 1, "cleared");
		// Both cases carry the same one-element user-data array holding a domain name, so only the
		// type string differs between them.
		n.setUserData(new Object[] {"domain1"});
		return new SubscriberNotification(new SmmClearNotification(n)).getNotificationType();
	}
}
