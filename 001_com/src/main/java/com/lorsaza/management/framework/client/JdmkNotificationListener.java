package com.lorsaza.management.framework.client;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Listens to JDMK notifications and echoes each received notification, together with
 * its handback, through the example client.
 */
class JdmkNotificationListener implements NotificationListener,Serializable
{
	/**
	 * Both the notification and the handback are printed with toString, so this listener must be
	 * registered with a non-null handback.
	 */
	public void handleNotification(Notification notification, Object handback)
	{
		ExampleClient.echo("GOT A JDMK NOTIFICATION: "+notification.toString()+", HANDBACK: "+handback.toString());
	}
}
