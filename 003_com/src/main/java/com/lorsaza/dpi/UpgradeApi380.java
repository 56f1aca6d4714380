/*
 * Brings a Policy to the 3.8.0 level after the UpgradeApiPP30 step, and its common step adds named
 * signatures to family filters through UpgradeUtilities. Both public upgrade methods delegate
 * first when the previous marker is missing, then append ";3.8.0" to the upgrade-version string
 * and run commonUpgradePolicy. That method tries each addition separately and throws once at the
 * end if any failed. The caller then notifies the user with the errors gathered in
 * UpgradeUtilities and clears them, and only upgradeDefaultPolicy rethrows as ApplyException.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi380
{
	/**
	 * Unlike the 3.7.x classes there is no trailing space, so the marker is ";3.8.0".
	 */
	public String version = "3.8.0";
	public UpgradeApiPP30 prevUpgradeApi = new UpgradeApiPP30();
	
	protected static Category logCat = Category.getInstance(UpgradeApi380.class);

	public boolean upgradeDefaultPolicy(Policy mp) throws ApplyException
	{
		boolean result = true;
		
		try
		{
			// Errors from the earlier step are swallowed so that the 3.8.0 additions are still
			// attempted.
			if (!mp.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(mp);
		}
		catch(Exception _e)
		{
		}
		
		String version = mp.getUpgradeVersion();

		if(!version.contains(getVersion()))
		{
			try
			{
				// Set up the new upgrade version
				mp.setUpgradeVersion(version.concat(getVersion()));
			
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
				// If this throws, prevUpgraded stays false and DSS removal is still tried.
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
				logCat.info("upgradePolicy 380", new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
			}
		}		
		catch (ItemNotFoundException itemNotFound)
		{
			// This is an acceptable result - all other exceptions imply an issue
		}
		catch(Exception e)
		{
			// A fresh exception is logged to record this call site's stack; the failure details
			// shown to the user come from getLastErrorMessage().
			logCat.info("upgradePolicy 380", new Exception());
			Engage.fireNotification(new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte) 1, (byte) 2, (byte) 0));
		}
		
		String version = mp.getUpgradeVersion();
				
		if(!version.contains(getVersion()))
		{
			try
			{
				// Set up the new upgrade version
				mp.setUpgradeVersion(version.concat(getVersion()));
			
				// A throw here means at least one signature addition failed; the remaining
				// additions were still attempted, and the failure is reported without being
				// rethrown.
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
		// The marker ";3.8.0" holds no "PP", so this method returns the fixed text with the
		// current version value.
		if (!getVersion().contains("PP")) return "This is an FCS version, changes are detailed in release notes.";
		
		//first: full description of previous versions
		prevUpgradeApi.getDescription();
	
		//now - only add relevant add semantics
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try
		{
			// Runs the same additions with a null policy while description mode is set in
			// UpgradeUtilities.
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
		
		// Each addition sits in its own try block, so one failure does not stop the rest; failed
		// gathers failures and they are thrown once at the end.
		try
		{	
			String[] filtered = {"MyPeople Voice Over SIP" };
			// result is overwritten by each call that does not throw, so the value returned is
			// that of the last such call: if the first call returns false and the last returns
			// true, true is returned.
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "MyPeople Voice Call", filtered, 2);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"WebEx over SSL" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "WebEx", filtered, 2);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"Skype-IM" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "Skype-IM", filtered, 15);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"Telepresence over SIP" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "Telepresence", filtered, 2);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"Mumble Voice" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "Mumble", filtered, 2);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"Line SIP" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "LineVoip", filtered, 2);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"LoveFilm" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "LoveFilm", filtered, 17);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			String[] filtered = {"BBC iPlayer over ListenLive RTMP" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "BBC iPlayer over RTMP", filtered, 17);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{	
			// Same family as the block above but a separate call, so a failure adding one BBC
			// signature does not stop the other from being tried.
			String[] filtered = {"BBC iPlayer over WatchLive RTMP" };
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(mp, "BBC iPlayer over RTMP", filtered, 17);
		}	catch (Exception e) { failed = true; }
		
		
		// Reached only after every block has been tried, so a single failure still leaves all
		// later additions attempted.
		if (failed)
			throw new Exception("Cannot upgrade common Policy");
			
		return result;		
	}
	
}
