/*
 * Upgrades a policy to version 4.1.0 by chaining: each public method first hands the policy to the
 * UpgradeApiPP37 instance, then applies this version's own changes. The policy's upgrade-version
 * string is the shared state. A step runs only when its ";version" marker is absent, and it
 * appends that marker before applying its changes, so a repeated call skips work already recorded.
 * Errors from the chained call are ignored. Errors in this version's changes are reported through
 * Engage notifications, and for the default policy they are also thrown as ApplyException.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi410
{
		
	/**
	 * getVersion prefixes this with ";" to form the marker stored in a policy's upgrade-version
	 * string.
	 */
	public String version = "4.1.0";
	public UpgradeApiPP37 prevUpgradeApi = new UpgradeApiPP37();
	protected static Category logCat = Category.getInstance(UpgradeApi410.class);

	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
	{
		boolean ok = true;
		try{
			// The previous upgrader runs only when its marker is missing from the upgrade-version
			// string; any exception it throws is dropped here, and this version's step still runs.
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())){
				prevUpgradeApi.upgradeDefaultPolicy(policy);				
			}
		}catch(Exception ex){
			
		}
		String upgradeVersion = policy.getUpgradeVersion();
		// This is a substring test, so a string that already ends in ";4.1.0" counts as upgraded
		// and the block is skipped.
		if(!(upgradeVersion).contains(getVersion())){
			try
			{
				// The marker is appended before the changes run, so it stays even if
				// commonUpgradePolicy throws, and a later call will not retry them.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				ok = commonUpgradePolicy(policy);
				
			}
			catch(Exception ex)
			{
				// Pending error messages are shown with the policy attached and then cleared so
				// they don't reappear in the next notification; the default-policy upgrade then
				// fails.
				Notification notification = new Notification("Please note the following problems: "+ UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();	
				throw new ApplyException("Cannot upgrade Default Policy");			
			}
		}
		return ok;
	}

	public boolean upgradePolicy(Policy policy) throws ApplyException
	{
		boolean ok = true;
		boolean addServiceElementFail = false;
		boolean upgradedPreviousVersion=false;
		try{
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())){
				prevUpgradeApi.upgradePolicy(policy);	
				upgradedPreviousVersion=true;
			}
		}catch(Exception ex){
			
		}
// Notify when the DSS was removed automatically; skipped when the previous version already ran its upgrade
		try
		{
			if(!upgradedPreviousVersion && UpgradeUtilities.RemoveDSS(policy)){
				logCat.info("upgradePolicy 410", new Exception());
				Engage.fireWarningNotification(
				"In order to update the GUI with all the relevant content, the DSS was removed automatically");					
			}
		}catch(ItemNotFoundException infEx){
		}catch(Exception ex){
			// An ItemNotFoundException from RemoveDSS is ignored silently; any other exception
			// produces a notice asking for manual removal, with the last recorded error appended.
			logCat.info("upgradePolicy 410", new Exception());
			Engage.fireNotification(new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + 
					UpgradeUtilities.getLastErrorMessage(), (byte) 1, (byte) 2, (byte) 0));
		}		
		String upgradeVersion = policy.getUpgradeVersion();
		if(!(upgradeVersion).contains(getVersion())){
			try{
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				ok = commonUpgradePolicy(policy);
			}
			catch(Exception ex){
				// On this path a failure only notifies and the method still returns; ok keeps its
				// earlier value true because the assignment never completed.
				Notification notification = new Notification("Please note the following problems: "+ UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();				
			}
			
			
			
			
		}


		if (addServiceElementFail)
		{
			Notification notification = new Notification("Unable to add service element due to: "+ UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			notification.setUserData(policy);
			Engage.fireNotification(notification);
			UpgradeUtilities.clearErrorMessages();			
		}
		return ok;
	}

	public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException
	{
		String[] lutNames = new String[0];
		Object[] lutTables = new Object[0];
		try
		{
			// Only delegates to the previous version: true when that call completes, otherwise a
			// notification tied to the session and an ApplyException.
			prevUpgradeApi.upgradeSce(session, policy);
            return true;
		}
		catch(Exception ex)
		{
			Notification notification = new Notification("Failed to update tunable, tunable name:"+lutNames + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			notification.setUserData(session);
			Engage.fireNotification(notification);
			throw new ApplyException("Cannot upgrade Sce");
		}
		

	}

	public String getVersion()
	{
		// Version "4.1.0" gives ";4.1.0"; the leading ";" separates markers once several are
		// concatenated.
		return ";" + version;
	}
	
	public String getDescription()
	{	
		// ";4.1.0" contains no "PP", so for this class the method returns the fixed text here.
		if (!(getVersion()).contains("PP")){
			return "This is an FCS version, changes are detailed in release notes.";	
		}
		prevUpgradeApi.getDescription();				

		UpgradeUtilities.setDescriptionOnly(true);  
		UpgradeUtilities.setDescriptionVersion(version);  
		try
		{
			commonUpgradePolicy(null);   
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}          
		return UpgradeUtilities.upgradeDescription.getFullDescription();  	
	}
	
	
	
	/**
	 * Each change sits in its own try so one failure does not stop the next; failures are
	 * collected in addServiceElementFail and turned into one Exception after all were tried.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{
		boolean ok = true;
		boolean addServiceElementFail = false;
		
		try
		{
			UpgradeUtilities.addFamilyFilter(policy, "VideoMonitoring", 23);
			ok = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "DailyMotionHTTP", new String[]{"DailyMotionvideo"}, 23);
		}
		
		catch(Exception e)
		{
			addServiceElementFail = true;
		}
		try
		{
			ok = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Flash YouTube HD", new String[]{"Flash YouTube HD",
																										 "Flash YouTube HD - Unidirectional Client Request",
																										 "Flash YouTube HQ",
																										 "Flash YouTube HQ Unidirectional Client Request"}, 23);
		}
		catch(Exception e)
		{	
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Flash YouTube Normal", new String[]{"Flash YouTube Normal",
																											  "Flash YouTube Normal - Unidirectional Client Request"
																											}, 23);
		}
		catch(Exception e)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Flash YouTube", new String[]{"Flash YouTube",
																									  "Flash YouTube- Unidirectional Client Request"	
																									}, 23);
		}
		catch(Exception e)
		{
			addServiceElementFail = true;
		}
		if (addServiceElementFail)
		{
			throw new Exception("Cannot upgrade common Policy");	
		}
		return ok;
	}
	

}
