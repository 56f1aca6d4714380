/*
 * Forwards Engage notifications to the console view once the plugin starts early. earlyStartup
 * registers a NotificationWriter with Engage, and each notification is passed to the UI thread
 * through asyncExec and written as an error, warning or info message according to its type.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.NotificationListener;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class StartupStub implements IStartup {

	/**
	 * Listener with no state of its own; it never writes to the console on the calling thread but
	 * always defers the write to the UI thread.
	 */
	private final class NotificationWriter implements NotificationListener {
		public byte getNotificationLevel() {
			return 0;
		}

		public void handleNotification(final Notification notification) {
			// asyncExec queues the write on the display's UI thread and returns at once, so the
			// notifying caller is not blocked.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					writeNotifToConsoleView(notification);
				}
			});
		}

		/**
		 * Equality is identity only, so two separate writers never compare equal.
		 */
		public boolean isEqual(Object other) {
			if (this == other) {
				return true;
			}
			return false;
		}

		// notification type 2 is an error
		private boolean isError(Notification notification) {
			if (notification.getNotificationType() == 2) {
				return true;
			}
			return false;
		}

		// notification type 1 is a warning
		private boolean isWarn(Notification notification) {
			if (notification.getNotificationType() == 1) {
				return true;
			}
			return false;
		}

		/**
		 * Types other than 1 and 2 fall through to an info message.
		 */
		private void writeNotifToConsoleView(Notification notification) {
			String notifMsg = notification.getNotification();
			if (isError(notification)) {
				ConsolePlugin.getDefault().writeErrorMessageToConsole(notifMsg);
			} else if (isWarn(notification)) {
				ConsolePlugin.getDefault().writeWarningMessageToConsole(notifMsg);
			} else {
				ConsolePlugin.getDefault().writeInfoMessageToConsole(notifMsg);
			}
		}
	}

	public void earlyStartup() {
		EngagePlugin.log("Policy contribution plugin startup");
		NotificationListener engageEvnetMonitor = new NotificationWriter();
		Engage.addNotificationListener(engageEvnetMonitor);
	}
}
