/*
 * Online status view variant whose only additions are an ID read from the message bundle and a
 * class-name toString.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

public class CMOnlineStatus extends DeviceOnlineStatus {
	public static final String ID = Messages.getString("CMOnlineStatus.ID"); //$NON-NLS-1$

	public CMOnlineStatus() {
	}

	@Override
	public String toString() {
		return this.getClass().getName();
	}

	
}
