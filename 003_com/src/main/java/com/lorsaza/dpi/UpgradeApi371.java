/*
 * Brings a Policy to the 3.7.1 level: the UpgradeApiPP25 step runs first when its marker is
 * missing from the policy's upgrade-version string, then ";3.7.1 " is appended and
 * commonUpgradePolicy runs. upgradeDefaultPolicy turns a common-step failure into ApplyException,
 * while upgradePolicy only reports it and also attempts DSS removal. Problems collected in
 * UpgradeUtilities reach the user through Engage notifications and are cleared afterwards.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi371
{
	/**
	 * With the semicolon added by getVersion this becomes the marker ";3.7.1 ", trailing space
	 * included.
	 */
	public String version = "3.7.1 ";
	public UpgradeApiPP25 prevUpgradeApi = new UpgradeApiPP25();
	
	protected static Category logCat = Category.getInstance(UpgradeApi371.class);

	public boolean upgradeDefaultPolicy(Policy mp) throws ApplyException
	{

		boolean result = true;
		
		try
		{
			// Any exception from the earlier upgrade, including one caused by a null upgrade
			// version, is ignored here so that this version's step is still tried.
			if (!mp.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(mp);
		}
		catch(Exception _e)
		{
		}
		
		String version = mp.getUpgradeVersion();

		// If ";3.7.1 " is already present the policy is not touched again and true is returned, so
		// calling twice is harmless.
		if(!version.contains(getVersion()))
		{
			try
			{
				// Set up the new upgrade version
				mp.setUpgradeVersion(version.concat(getVersion()));
			
				// The marker was written just above, so it remains on the policy even when this
				// step throws.
				result = commonUpgradePolicy(mp);
			}
			catch(Exception e)
			{
				Notification notification = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(mp);
				Engage.fireNotification(notification);
				
				// Clear the errors
				UpgradeUtilities.clearErrorMessages();
				
				throw new ApplyException("Cannot upgrade Default Policy");				
			}
		}

		return result;
	}
	public boolean upgradePolicy(Policy mp) throws ApplyException
	{
		boolean result = true;
		boolean failed = false;
		boolean prevUpgraded = false;
		
		try
		{
			if (!mp.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
			{
				// If this call throws, prevUpgraded stays false and RemoveDSS is still tried.
				prevUpgradeApi.upgradePolicy(mp);
				prevUpgraded = true;
			}
		}
		catch(Exception e)
		{
		}
		
		try
		{
			// RemoveDSS only if the previous version's upgrade was not run here
			if (!prevUpgraded && UpgradeUtilities.RemoveDSS(mp))
			{
				logCat.info("upgradePolicy 370", new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
			}
		}		
		catch (ItemNotFoundException itemNotFound)
		{
			// This is an acceptable result - all other exceptions imply an issue
		}
		catch(Exception e)
		{
			logCat.info("upgradePolicy 370", e);
			// Tell the user that the DSS must be removed manually.
			Notification notification = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte) 1, (byte) 2, (byte) 0);
			Engage.fireNotification(notification);
		}
		
		String version = mp.getUpgradeVersion();
				
		if(!version.contains(getVersion()))
		{
			try
			{
				// Set up the new upgrade version
				mp.setUpgradeVersion(version.concat(getVersion()));
			
				// A failure here produces a notification and cleared errors but no exception;
				// result stays true.
				result = commonUpgradePolicy(mp);
			}
			catch(Exception e)
			{
				Notification notification = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
				notification.setUserData(mp);
				Engage.fireNotification(notification);

				// Clear the errors
				UpgradeUtilities.clearErrorMessages();
			}
		}
		
		if(failed)
		{
			Notification notification = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			notification.setUserData(mp);
			Engage.fireNotification(notification);
		
			// Clear the errors
			UpgradeUtilities.clearErrorMessages();
		}
		return result;
	}
	public boolean upgradeSce(SessionObject session, Policy mp ) throws ApplyException
	{
		String[] sceLibs = {};
		Object[] otherLibs = {};	

		return true;
	}

	public String getVersion()
	{
		return ";" + version;
	}
	
	public String getDescription() 
	{
		// The marker ";3.7.1 " contains no "PP", so with this version value the fixed text comes
		// back at once.
		if (!getVersion().contains("PP")) return "This is an FCS version, changes are detailed in release notes.";
		
		//first: full description of previous versions
		prevUpgradeApi.getDescription();
	
		//now - only add relevant add semantics
		UpgradeUtilities.setDescriptionOnly(true);
		// Shared UpgradeUtilities settings switch on description mode before commonUpgradePolicy
		// is run with a null policy; the text returned comes from
		// UpgradeUtilities.upgradeDescription.
		UpgradeUtilities.setDescriptionVersion(version);
		try
		{
			commonUpgradePolicy(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return UpgradeUtilities.upgradeDescription.getFullDescription();
		
	}
	private boolean commonUpgradePolicy(Policy mp) throws Exception
	{
		boolean result = true;		
		boolean failed = false;		
		
		if (failed)
			throw new Exception("Cannot upgrade common Policy");
			
		return result;		
	}
	
}
