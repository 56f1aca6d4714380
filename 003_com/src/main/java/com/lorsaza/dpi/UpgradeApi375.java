/*
 * Upgrades a policy to the 3.7.5 level by running the chained PP27 upgrade first, then appending
 * this version's tag to the policy's upgrade-version string and adding the Generic IPv6 protocol
 * and its service elements. The tag check uses substring containment, so a policy that already
 * carries the tag is left untouched. For the default policy, a failure fires a notification and
 * throws ApplyException. For other policies, failures only fire notifications and the method
 * returns. getDescription reuses commonUpgradePolicy with a null policy after switching
 * UpgradeUtilities to description-only mode.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi375
{
	public String version = "3.7.5";
	/**
	 * Chained upgrade for the preceding version; its getVersion tag is searched for in the
	 * policy's upgrade string to decide whether it still has to run.
	 */
	public UpgradeApiPP27 prevUpgradeApi = new UpgradeApiPP27();
	
	protected static org.apache.log4j.Category logCat = Category.getInstance(UpgradeApi375.class);
	
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
	{
		boolean ok = true;
		// Any exception from the chained upgrade is swallowed, so this version's steps run whether
		// or not it succeeded.
		try//run the previous version's upgrade first if it has not been applied yet
		{
			if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(policy);
		}
		catch(Exception e)
		{
		}
		String origVersion = policy.getUpgradeVersion();
		// Example: a tag string ";PP27" lacks ";3.7.5", so the block runs and the string becomes
		// ";PP27;3.7.5"; on a repeat call the check fails and ok stays true.
		if(!origVersion.contains(getVersion()))
		{
			try
			{
				// The tag is appended before the protocol is added, so it is already set when
				// commonUpgradePolicy runs.
				policy.setUpgradeVersion(origVersion.concat(getVersion()));
				commonUpgradePolicy(policy);
			}
			catch(Exception e)
			{
				Notification msg = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				msg.setUserData(policy);
				Engage.fireNotification(msg);
				// Accumulated messages are cleared after being shown so they do not reappear in a
				// later notification.
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			try
			{
				UpgradeUtilities.addService(policy, "Other IPv6");
				UpgradeUtilities.setServiceParent(policy, "Other IPv6", "Other");
				UpgradeUtilities.setServiceGlobalCounter(policy, "Other IPv6", 101);
				// ok reflects only this final call; the three calls above report failure only by
				// throwing.
				ok = UpgradeUtilities.addServiceElement(policy, "Other IPv6", "Generic IPv6", null, null, 3001);
			}
			catch(Exception e)
			{
				Notification msg = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				msg.setUserData(policy); 
				Engage.fireNotification(msg);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return ok;
	}
	
	public boolean upgradePolicy(Policy policy) throws ApplyException 
	{
		boolean ok = true;
		boolean otherExceptionOccurred = false;
		boolean upgraded = false;
		try//run the previous version's upgrade first if it has not been applied yet
		{
			if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
			{	
				prevUpgradeApi.upgradePolicy(policy);
				// Set only when the chained upgrade ran without throwing, because an exception
				// skips this line.
				upgraded = true;//skips the DSS removal below
			}

		}
		catch(Exception e)
		{
		}

		try
		{
			if(!upgraded)
			{
				// RemoveDSS runs only when this call did not just run the chained upgrade.
				if(UpgradeUtilities.RemoveDSS(policy))
				{
						logCat.info("upgradePolicy 375",new Exception());
					Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
				}
			}
		}
		catch(ItemNotFoundException e)
		{
			//no DSS to remove, nothing to report
		}
		catch(Exception e) //a DSS exists but could not be removed
		{
			logCat.info("upgradePolicy 375",new Exception());
			Notification erMsg = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte) 1, (byte) 2, (byte) 0);
			Engage.fireNotification(erMsg);
		}
		String origVersion = policy.getUpgradeVersion();
		if(!origVersion.contains(getVersion()))
		{
			try
			{
				policy.setUpgradeVersion(origVersion.concat(getVersion()));
				// Unlike the default-policy path, a failure here only notifies, and the
				// buddy-protocol step below still runs.
				ok = commonUpgradePolicy(policy);
			}
			catch(Exception e)
			{
				Notification msg = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
				msg.setUserData(policy); 
				Engage.fireNotification(msg);
				UpgradeUtilities.clearErrorMessages();
			}
			
			//add the Generic IPv6 service elements by the Generic TCP buddy protocol
			try
			{
				// Overwrites ok, so the returned value comes from this call whenever it completes.
				ok = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Generic IPv6", null, null, 3001,
				"Generic TCP", null, null, 3001);
			}
			catch(Exception e)
			{
				// Reporting is deferred to after the version block so the notification is built
				// once with the collected messages.
				otherExceptionOccurred = true;
			}
		}
		if(otherExceptionOccurred)
		{
			Notification msg = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			msg.setUserData(policy); 
			Engage.fireNotification(msg);
			UpgradeUtilities.clearErrorMessages();
		}
		return ok;
	}
	
	public boolean upgradeSce(SessionObject sce, Policy policy) throws ApplyException 
	{
		String[] addedESCs = new String[0];
		Object[] addedFwds = new Object[0];
		boolean ok = true;

		// Returns true without using either argument.
		return ok;
	}
	
	public String getVersion()
	{
		// The leading ";" separates tags when they are concatenated onto the policy's upgrade
		// string.
		return ";" + version;
	}
	
	public String getDescription()
	{
		// With version "3.7.5" there is no "PP" in the tag, so this branch returns for the current
		// field value.
		if(!getVersion().contains("PP")) // fcs
			return "This is an FCS version, changes are detailed in release notes.";
	
		//let the previous version add its description first
		prevUpgradeApi.getDescription();
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try
		{
			commonUpgradePolicy(null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}
	
	/**
	 * Adds the "Generic IPv6" protocol that the Generic IPv6 service elements of this version use.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{
		// Any exception from addProtocol is replaced by a generic Exception, and the original
		// cause is not attached; a false result is passed back as ok.
		boolean ok = true;
		boolean fail = false;
		try
		{
			ok = UpgradeUtilities.addProtocol(policy, "Generic IPv6");
		}
		catch(Exception e)
		{
			fail = true;
		}
		if(fail)
			throw new Exception("Cannot upgrade common Policy");
		return ok;
	}
}
