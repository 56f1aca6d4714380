/*
 * Upgrades a policy to the 5.1.0 classification content. It first chains to the previous upgrade
 * step held in prevUpgradeApi, then applies this version's changes once. Each policy carries an
 * upgrade-version string made of concatenated tags. A block runs only when its tag, as built by
 * getVersion, is absent, and the tag is appended before the work runs. Both upgradeDefaultPolicy
 * and upgradePolicy hand protocol, signature and family-filter changes to commonUpgradePolicy,
 * then attach the new protocols to services: the default path by service name, the customer path
 * through addServiceElementsByBuddyProtocol, naming an existing buddy protocol next to each new
 * one. Problems are reported through Engage notifications built from UpgradeUtilities' shared
 * error messages, which are cleared after each report.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi510
{
/**
 * Raw version label; getVersion prefixes it with a semicolon to form the tag that is searched for
 * and appended in the policy's upgrade-version string.
 */
public String version = "5.1.0";
/**
 * Previous step in the upgrade chain; both policy upgrades run it first when the policy's string
 * lacks its tag, so a policy several versions behind is brought forward in order.
 */
public UpgradeApiPP44 prevUpgradeApi = new UpgradeApiPP44();

	/**
	 * Shared by all instances; upgradePolicy logs here with a freshly built Exception so the stack
	 * of the call is recorded.
	 */
	protected static Category logCat = Category.getInstance(UpgradeApi510.class);
	
public UpgradeApi510()
	{
	}

/*
	this method upgrades Default Policy by adding classification capabilities and updating GUI Contents with respect o that.
@param Policy p this param holds reference to Default Policy. 
return boolean true if the upgrade completes successfully; false otherwise
*/
public boolean upgradeDefaultPolicy(Policy p) throws ApplyException {
	// Ends up holding only the result of the final "Java Update" service-element call; it stays
	// true when the tag is already present.
	boolean status = true;
	try {
		// Exceptions from the previous step are swallowed so that its failure does not stop the
		// 5.1.0 changes below.
		if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
			prevUpgradeApi.upgradeDefaultPolicy(p);
			}
	} catch (Exception e) {
	}

	String upgradeVersion = p.getUpgradeVersion();
	// Example: with upgrade version ";3.5.0 PP16" the tag ";5.1.0" is absent, so the block runs
	// and the string becomes ";3.5.0 PP16;5.1.0"; a second call finds the tag and returns true
	// without changes.
	if (!upgradeVersion.contains(getVersion())) {
		try {
			// The tag is written before commonUpgradePolicy runs, so even when that call throws,
			// the policy already records 5.1.0 and a later call skips this block.
			p.setUpgradeVersion(upgradeVersion.concat(getVersion()));
			commonUpgradePolicy(p);
		} catch (Exception e) {
			// For the default policy any common-upgrade failure is fatal: the collected messages
			// are shown, then cleared so they do not appear in the next report, and an
			// ApplyException is thrown.
			Notification notification = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
			notification.setUserData(p);
			Engage.fireNotification(notification);
			UpgradeUtilities.clearErrorMessages();
			throw new ApplyException("Cannot upgrade Default Policy");
		}
		// Each protocol named in this block is added in commonUpgradePolicy, which has already run
		// by this point; a failure in any call aborts with an ApplyException.
		try {
			//*************************************************Add service elements ******************************************************//
			UpgradeUtilities.addServiceElement(p, "Video", "Behavioral Video TCP", null, null, 3001);
			UpgradeUtilities.addServiceElement(p, "Other IPv6", "GenericIPv6 UDP", null, null, 3001);
			UpgradeUtilities.addServiceElement(p, "Other Net Admin", "Windows Update Download", null, null, 3001);
			status = UpgradeUtilities.addServiceElement(p, "Other Net Admin", "Java Update", null, null, 3001);

			//*************************************************End of Add service elements ******************************************************//

		} catch (Exception e)
		{
			Notification notification = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
			notification.setUserData(p);
			Engage.fireNotification(notification);
			UpgradeUtilities.clearErrorMessages();

			throw new ApplyException("Cannot upgrade Default Policy");
		}
	}
	return status;
}


/*
	this method upgrades customer's Policy by adding classification capabilities and updating GUI Contents with respect o that.
	@param Policy p - this param holds reference to Policy. 
	return boolean - true if the upgrade completes successfully; false otherwise
*/
public boolean upgradePolicy(Policy p) throws ApplyException {
	// As in upgradeDefaultPolicy, status reflects only the last assignment made before returning.
	boolean status = true;
	boolean failed = false;
	boolean prevSuccess = false;

	try {
		if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
			prevUpgradeApi.upgradePolicy(p);
			// Set only when the previous step ran without throwing; it then suppresses the DSS
			// removal below.
			prevSuccess = true;
		}
	} catch (Exception e) {
	}
	try {
		// DSS removal is tried at most once per call, and only when the previous step did not
		// complete here and the policy has no 5.1.0 tag yet.
		if (!prevSuccess && !p.getUpgradeVersion().contains(getVersion())) {
			if (UpgradeUtilities.RemoveDSS(p)) {
					logCat.info("upgradePolicy 510" ,new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
			}
		}
	} catch (ItemNotFoundException e) {
	} catch (Exception e) {
			// An ItemNotFoundException is ignored above; any other failure leaves the DSS in
			// place, and a notification asks the user to remove it by hand, appending the last
			// recorded error message.
			logCat.info("upgradePolicy 510" ,new Exception());
		// This Notification tells the user to remove the DSS manually.
		Engage.fireNotification(new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #" + "16" + " and up." + " If your DSS contains such signatures or protocols " + "please remove them manually from the DSS or remove the DSS entirely." + " Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte) 1, (byte) 2, (byte) 0));
	}

	String upgradeVersion = p.getUpgradeVersion();
	if (!upgradeVersion.contains(getVersion())) {
		try {
			p.setUpgradeVersion(upgradeVersion.concat(getVersion()));
			// Unlike the default path, a failure here is reported but not rethrown, so the
			// service-element steps below still run.
			status = commonUpgradePolicy(p);
		} catch (Exception e) {
			Notification notification = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			notification.setUserData(p);
			Engage.fireNotification(notification);
			UpgradeUtilities.clearErrorMessages();
		}
		try
		{
			// Each buddy-protocol step sits in its own try, so one failing call does not skip the
			// others.
			if(!UpgradeUtilities.doesSignatureExist(p, "Behavioral Video TCP"))
			{
				if((p.getClassificationCfg().getProtocolList().findByName("Behavioral Video TCP")) == null)
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Behavioral Video TCP", null, null, 3001, "HyppTV", null, null, 3001);
		
			}
			status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Behavioral Video TCP", null, null, 3001, "HyppTV", null, null, 3001);
		}catch(Exception e)
			{
				failed = false;
			}
		try
		{
			if((p.getClassificationCfg().getProtocolList().findByName("GenericIPv6 UDP")) == null)
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "GenericIPv6 UDP", null, null, 3001, "GenericIPv6 TCP", null, null, 3001);
		
			status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "GenericIPv6 UDP", null, null, 3001, "GenericIPv6 TCP", null, null, 3001);
		}catch(Exception e)
			{
				failed = false;
			}
		try
		{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Windows Update Download", null, null, 3001, "SAP", null, null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Java Update", null, null, 3001, "SAP", null, null, 3001);
			}catch(Exception e)
			{
				failed = true;
			}
	}
	// The accumulated messages are reported and cleared, but no exception is thrown; the caller
	// sees only status.
	if (failed) {
		Notification notification = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
		notification.setUserData(p);
		Engage.fireNotification(notification);
		UpgradeUtilities.clearErrorMessages();
	}
	return status;
}

/*
	this method upgrades Sce; this version applies no tunable or lookup table changes.
	@param SessionObject sess - this param holds reference to the Sce session.
	@param Policy p - this param holds reference to Policy. 
	return boolean - always true
*/
public boolean upgradeSce(SessionObject sess, Policy p) throws ApplyException 
{
	String tunableArrayString[] = new String[0];
	String[] lookupTableEntries = { "*:*-esd.sun.com", "*:*download.windowsupdate.com" };
	String[] lookupTableIds = { "44", "45" };
	Object[] tunableArrayObject = new Object[0];
	// Returns true for any input, including a null session or policy, since neither is
	// dereferenced.
	return true;
}


/*
	This method returns version of this API.
*/
public String getVersion()
{
	// The leading semicolon separates tags, e.g. ";5.1.0", so contains checks on the concatenated
	// string look for a whole tag start.
	return ";" + version;
}


/*
	This method returns description of this API.
*/
public String getDescription() {
	// With version left at "5.1.0", the tag ";5.1.0" has no "PP", so the fixed release-notes text
	// is returned; the code below runs only if version is set to a protocol-pack label.
	if (!(this.getVersion().contains("PP")))
		return "This is an FCS version, changes are detailed in release notes.";

	// The previous step's description is requested first, and its return value is discarded.
	prevUpgradeApi.getDescription();

	// These static settings on UpgradeUtilities are made before commonUpgradePolicy runs with a
	// null policy, and the text is read afterwards from UpgradeUtilities.upgradeDescription.
	UpgradeUtilities.setDescriptionOnly(true);
	UpgradeUtilities.setDescriptionVersion(version);
	
	try
	{
		commonUpgradePolicy(null);
	} catch (Exception e)
	{
		e.printStackTrace();
	}

	return UpgradeUtilities.upgradeDescription.getFullDescription();
}


/*
	This method upgrades GUI Contents for this Api.
@param p - this param holds reference to Policy. 
	return boolean - true if the upgrade completes successfully; false otherwise
*/
private boolean commonUpgradePolicy(Policy p) throws Exception
{
	// Every step has its own try, so a failure is recorded in failed and the remaining steps still
	// run; status keeps only the most recent returned value.
	boolean status = true;
	boolean failed = false;

		//***********************Adding protocol signatures*******************************************************//
		//Behavioral Video TCP protocol
		try
		{
		// The protocol is added only if no protocol of that name exists, so a rerun does not add
		// it twice; the signature below is likewise guarded by doesSignatureExist.
		if((p.getClassificationCfg().getProtocolList().findByName("Behavioral Video TCP")) == null)
			status = UpgradeUtilities.addProtocol(p, "Behavioral Video TCP", 1369);
		}catch(Exception e)
			{
				failed = true;
			}
		//Behavioral Video TCP
		try
		{
			if(!UpgradeUtilities.doesSignatureExist(p, "Behavioral Video TCP"))
			status = UpgradeUtilities.addNewSignatureToProtocol(p, "Behavioral Video TCP", 16846848, "Behavioral Video TCP" );
		}catch(Exception e)
			{
				failed = true;
			}

		//Renaming Generic-IPV6 protocol element
		try
			{
				// The existing "Generic IPv6" element is renamed to "GenericIPv6 TCP" before the
				// following steps, which refer to it under the new name.
				status = UpgradeUtilities.safeRenameProtocol(p, "Generic IPv6", "GenericIPv6 TCP");
			}
		catch(Exception e)
			{
				failed = false;
			}

		//GenericIPv6 UDP
		try
		{
			if((p.getClassificationCfg().getProtocolList().findByName("GenericIPv6 UDP")) == null)
				status = UpgradeUtilities.addProtocol(p, "GenericIPv6 UDP", 1395);
		}catch(Exception e)
			{
				failed = true;
			}
		try
		{
				// Sets TCP on the renamed element; the UDP counterpart is then added as a new
				// port-based element for the protocol created just above.
				status = UpgradeUtilities.updateIPProtocolOnPortBasedProtocolElement(p, "GenericIPv6 TCP",0L, "Generic-IPV6",null , "TCP");
		}
		catch(Exception e)
			{
				failed = true;
			}

		try
		{
				//GenericIPv6 UDP
				status = UpgradeUtilities.addUdpPortBasedProtocolElement(p, "GenericIPv6 UDP" , 0L, "Generic-IPV6");
		}
		catch(Exception e)
			{
				failed = true;
			}

		//Java Update
		try
		{
			// Unlike the first two protocols, "Java Update" and "Windows Update Download" are
			// added without a findByName check.
			status = UpgradeUtilities.addProtocol(p, "Java Update", 1445);
		}catch(Exception e)
			{
				failed = true;
			}
		
		try
		{
			status = UpgradeUtilities.addNewSignatureToProtocol(p, "Java Update for Windows", 50377472, "Java Update");
		}catch(Exception e)
			{
				failed = true;
			}
		
		//********************************************************FamilyFilter setup*******************************************************//

		try
		{
			// Adds the signature created in the previous step to family filter 14.
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"Java Update", new String[] {"Java Update for Windows"}, 14);
		}catch(Exception e)
			{
				failed = true;
			}
		
		//Windows Update Download
		try
		{
				status = UpgradeUtilities.addProtocol(p, "Windows Update Download", 1446);
		}catch(Exception e)
			{
				failed = true;
			}
		//Windows Update Download Signatures
		try
		{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Windows Update Download From Mobile", 50376960, "Windows Update Download");
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Windows Update Download From PC", 50377216, "Windows Update Download");
		}catch(Exception e)
			{
				failed = true;
			}
		//FamilyFilter setup*******************************************************//

		try
		{
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(p, "Windows Update Download", new String[] {"Windows Update Download From PC",
                                               "Windows Update Download From Mobile" }, 14);
		}catch(Exception e)
			{
				failed = true;
			}

		//Delete Windows Update Download flavor 
		try
		{
			// Removes the flavor named "Windows Update Download" after the protocol of the same
			// name and its signatures have been added.
			status = UpgradeUtilities.safeDeleteFlavor(p, "Windows Update Download");
		}catch(Exception e)
			{
				failed = true;
			}
		try
		{
			status = UpgradeUtilities.deleteFamilyFilter(p, 22);
		}catch(Exception e)
			{
				failed = true;
			}
		try
		{
			// Filter 22 is deleted and filter 21 renamed before the Apple iMessage signatures are
			// added to filter 21 below.
			status = UpgradeUtilities.renameFamilyFilter(p, 21, "WhatsApp", "MessageCount");
		}catch(Exception e)
			{
				failed = true;
			}

		try
		{
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"Apple iMessage count", new String[] {"Apple iMessage text non-established-ssl",
			"Apple iMessage text"}, 21);
		}catch(Exception e)
			{
				failed = true;
			}

		// Any failed step becomes one generic Exception, so status is discarded and callers read
		// the details from UpgradeUtilities' error messages.
		if(failed)
		{
			throw new Exception("Cannot upgrade common Policy");
		}


		return status;
}

}
