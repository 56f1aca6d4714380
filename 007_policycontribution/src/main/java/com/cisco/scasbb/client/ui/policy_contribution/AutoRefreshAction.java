package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.part.ViewPart;

/**
 * Toggle action that starts or stops automatic refresh of the DeviceOnlineStatus view.
 */
public class AutoRefreshAction extends Action {
	
	//class variables
	private DeviceOnlineStatus view;
	

	public AutoRefreshAction ( String text , ViewPart viewPart)
		{
        //Call on parent class constructor		
		super();
		this.setText(text);

		//store a handle to the view part of interest
		//requires cast to DeviceOnlineStatus type
		view = (DeviceOnlineStatus) viewPart;
		}
	
	public synchronized void run()
		{ 
		// The refresh period is read each time the toggle is turned on, so a changed period
		// applies from then.
		int refreshRate = view.getRefreshTimePeriod();
		// Records the toggle state in the view before starting or stopping refresh.
		view.setTogglePressed(this.isChecked());
		if (this.isChecked()) 
			{
			ConsolePlugin.getDefault().writeInfoMessageToConsole("Refreshing Data: Auto-Refreshing Data");
			view.autoRefreshData(refreshRate);
			} 	
		else 
			{
			view.stopAutoRefreshJob();
			}
		}
	
	   public String toString()
	      {
		   return super.toString();
	      }

}
