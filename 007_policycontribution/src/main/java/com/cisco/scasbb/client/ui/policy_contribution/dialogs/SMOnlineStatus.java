/*
 * Monitors an SM device through the shared DeviceOnlineStatus view, supplying only the toolbar in
 * the same order as the SCE view: auto refresh, the refresh-interval combo, a separator group and
 * always-on-top. It defines no counter-reset menu of its own.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;

public class SMOnlineStatus extends DeviceOnlineStatus {

	public static final String ID =
		Messages.getString("SMOnlineStatus.ID");

	protected void createLocalToolBarButtons() {

		IActionBars bars =this.getViewSite().getActionBars();
		IToolBarManager toolBars = bars.getToolBarManager();

		toolBars.add(this.createAutoRefreshAction());
		toolBars.add(createRefreshTimeCombo());
		toolBars.add(new Separator(ACTION_AUTO_REFRESH_STR));
		toolBars.add(createAlwaysOnTopAction());
	}
	
	public String toString() {
		return getClass().getName();
	}
	
}
