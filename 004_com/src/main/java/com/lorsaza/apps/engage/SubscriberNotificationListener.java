/*
 * Listener contract for SubscriberNotification delivery, listener comparison and per-domain
 * filtering.
 */
package com.lorsaza.apps.engage;

/**
 * Interface for listener of notifications.
 *
 */
public interface SubscriberNotificationListener
{
   public void handleNotification(SubscriberNotification subNotification);
   public boolean isEqual(Object listener);
   public boolean isDomainMonitored(String domain);
}
