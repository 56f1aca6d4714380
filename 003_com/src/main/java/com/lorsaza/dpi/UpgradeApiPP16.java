/*
 * Upgrades a policy and an Sce session to protocol pack 16 content. upgradeDefaultPolicy and
 * upgradePolicy guard their work with the ";3.5.0 PP16" tag in the policy's upgrade-version
 * string. They append the tag before calling commonUpgradePolicy, which adds flavors, protocols
 * and signatures for the new applications. They then place those protocols into services: by name
 * for the default policy, and through addServiceElementsByBuddyProtocol for a customer policy.
 * upgradeSce stands apart from the policy path and writes tunables and lookup-table removals to
 * the session, while getDescription reuses commonUpgradePolicy in UpgradeUtilities'
 * description-only mode.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP16 implements UpgradeApiInterface
{
	
	/**
	 * Used for warnings in upgradePolicy; logCat below is a second logger for the same class, used
	 * for the DSS info messages.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP16.class);
	/**
	 * Raw version label; getVersion prefixes a semicolon to form the tag ";3.5.0 PP16".
	 */
	public String version = "3.5.0 PP16";
	public UpgradeApiPP16()
	{
	}

	protected static Category logCat = Category.getInstance(UpgradeApiPP16.class);
	
	/*
		this method upgrades Default Policy by adding classification capabilities and updating GUI Contents with respect o that.
		@param Policy p this param holds reference to Default Policy. 
		return boolean true if the upgrade completes successfully; false otherwise
	*/
	public boolean upgradeDefaultPolicy(Policy p) throws ApplyException
	{

		// Holds only the result of the final "Telepresence" service-element call, and stays true
		// when the tag is already present.
		boolean status = true;
		String upgradeVersion = p.getUpgradeVersion();
		// Example: a policy whose string is ";3.5.0 PP15" lacks ";3.5.0 PP16", so the block runs
		// and the string becomes ";3.5.0 PP15;3.5.0 PP16"; the next call skips it.
		if(!upgradeVersion.contains(getVersion()))
		{
			try
			{
				// Written before the work, so a policy whose common upgrade throws still carries
				// the tag and is skipped next time.
				p.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				commonUpgradePolicy(p);
			}
			catch(Exception e)
			{
				// Default-policy failures are fatal: the messages are shown, cleared, and an
				// ApplyException stops the caller.
				Notification notification = new Notification("Please note the following problems: "+ UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(p);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			try
			{
				//	Add service elements for PP16
				UpgradeUtilities.addServiceElement(p, "One-Click Hosting", "HTTP Browsing", "MegaUpload", null, 3001);
				UpgradeUtilities.addServiceElement(p, "One-Click Hosting", "HTTP Browsing", "RapidShare", null, 3001);
				// The service is created and given its parent before the HyppTV element is placed
				// in it on the next line.
				UpgradeUtilities.addService(p, "Other Internet Video");
				UpgradeUtilities.setServiceParent(p, "Other Internet Video", "Internet Video");
				UpgradeUtilities.addServiceElement(p, "Other Internet Video", "HyppTV", null, null, 3001);
				UpgradeUtilities.addServiceElement(p, "Other P2P", "Vagaa", null, null, 3001);
				UpgradeUtilities.addServiceElement(p, "Newsgroups", "Download over NNTP", null, null, 3001);
				status = UpgradeUtilities.addServiceElement(p, "SIP", "Telepresence", null, null, 3001);

			}
			catch(Exception e)
			{
				Notification notification = new Notification("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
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
	public boolean upgradePolicy(Policy p) throws ApplyException
	{
		boolean status = true;
		boolean failed = false;
		
		try
		{
			// DSS removal is tried on every call, before and independent of the version-tag check.
			if(UpgradeUtilities.RemoveDSS(p))
			{
					logCat.info("upgradePolicy pp16" ,new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
			}
		}
		catch(ItemNotFoundException e){}
		catch(Exception e)
		{	
			// ItemNotFoundException is ignored; other failures leave the DSS, log with a stack
			// trace and ask the user by notification to remove it by hand.
			logCat.info("upgradePolicy pp16" ,new Exception());
			Notification notification = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #" + "16" + " and up." + " If your DSS contains such signatures or protocols " + "please remove them manually from the DSS or remove the DSS entirely." + " Failed to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(), (byte) 1, (byte) 2, (byte) 0);
			notification.setUserData(p);
			Engage.fireNotification(notification);
			UpgradeUtilities.clearErrorMessages();
		}	
		
		String upgradeVersion = p.getUpgradeVersion();
		if(!upgradeVersion.contains(getVersion()))
		{

			try
			{
				p.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				// A failure is logged as a warning and the messages cleared rather than thrown, so
				// the service-element steps below still run.
				status = commonUpgradePolicy(p);
			}
			catch(Exception e)
			{
				logcat.warn("Please note the following problems: "+UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}

			try
			{
				// Each buddy-protocol call has its own try; any failure sets failed without
				// stopping the rest.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", "MegaUpload", null, 3001, "Club Box",null, null, 3001);

			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", "MegaUpload", null, 3001, "Club Box",null, null, 3001);
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", "RapidShare", null, 3001, "Club Box",null, null, 3001);
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				// The two-argument form names only the new protocol and its buddy protocol.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HyppTV", "Video over HTTP");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Vagaa", "DirectConnect");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Download over NNTP", "NNTP");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Telepresence", "SIP");
			}
			catch(Exception e)
			{
				failed = true;
			}
		}
		// Failures are only logged; the caller sees status, which holds the result of the last
		// call that returned.
		if(failed)
		{
			logcat.warn("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}
		return status;
	}
	
	/*
		this method upgrades Sce by setting tunables and removing lookup table entries.
		@param SessionObject sess this param holds reference to the Sce session.
		1. NNTP classification
		2. HTTP classification		
		3. RTMP classification
		4. Gmail over HTTPS Classification
		@param Policy p - this param holds reference to Policy. 
		return boolean - true if the upgrade completes successfully; false otherwise
	*/
	public boolean upgradeSce(SessionObject sess, Policy p) throws ApplyException 
	{
		// Paired by position with tunableArrayObject, six of each: for example, index 2 sets
		// GT_PL_BEHAVIORAL_DOWNLOAD_MIN_AVG_PACKET_SIZE to 700 and index 5 sets
		// GT_PL_QQMaxPacketsInSameDir to 7.
		String tunableArrayString[] =
		{
			//	 1. NNTP classification
			"GT_PL_NNTP_DOWNLOAD_CLASSIFY_ENABLE",

			//	 2. HTTP classification
			"GT_PL_BEHAVIORAL_DOWNLOAD_CHECK_SPECIFIC_SIGNATURES",

			"GT_PL_BEHAVIORAL_DOWNLOAD_MIN_AVG_PACKET_SIZE",
			
			"GT_PL_BEHAVIORAL_DOWNLOAD_MAX_VOLUME_RATIO",

			"GT_PL_BEHAVIORAL_DOWNLOAD_PACKET_DEVIATION_HI_VOL_FACTOR",

					"GT_PL_QQMaxPacketsInSameDir"
		};

        // Boolean and Integer wrappers, each at the same position as the tunable name it sets.
        Object[] tunableArrayObject = {
			//****************************NNTP Classification*****************************//
			/*1*/ new Boolean(true), 
			
			//****************************HTTP Classification*****************************//
			/*2*/ new Boolean(true), 

			new Integer(700),
                        new Integer(25),
                        new Integer(50),
                        new Integer(7)

        };

	/*******************************************RTMP Classification********************************************/
	String lookupTableRTMPName = "GT_LUT_RTMP_PAGEURL";
	// Each entry array lists what is removed from the lookup table named just before it.
	String[] signatures = { "*:/iview" };
	
	/*******************************************Gmail over HTTPS Classification********************************************/
	String lookupTableAddOnPPName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
	String[] signaturesAddOnPP = { "*:mail.google.com" };
	// Tunables are set first; if setTunables throws, neither lookup-table removal is attempted.
	try
	{

		//**************************Set all the tunables*******************************************************//
		UpgradeUtilities.setTunables(sess, tunableArrayString, tunableArrayObject);
		
		//**************************Remove entries from lookup table******************************************************//
		UpgradeUtilities.removeEntriesFromLookupTable(sess, lookupTableRTMPName, signatures);
		UpgradeUtilities.removeEntriesFromLookupTable(sess, lookupTableAddOnPPName, signaturesAddOnPP);

	}
	catch(Exception e)
	{
		// One catch covers the tunables and both lookup-table removals; the message lists every
		// tunable name plus the last recorded error, and an ApplyException aborts the Sce upgrade.
		Notification notification = new Notification("Failed to update tunable, tunable name:" + java.util.Arrays.toString(tunableArrayString) + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
		notification.setUserData(sess);
		Engage.fireNotification(notification);
		throw new ApplyException("Cannot upgrade Sce");
	
	}
	// Reached only when all three calls return without throwing.
	return true;

	}

	/*
		This method returns version of this API.
	*/
	public String getVersion()
	{
		return ";"+version;
	}

	/*
		This method returns description of this API.
	*/
	public String getDescription() 
	{
		// The label "3.5.0 PP16" contains "PP", so the protocol-pack description is built below
		// instead of the fixed text.
		if(!(this.getVersion().contains("PP")))
		return "This is an FCS version, changes are detailed in release notes.";

		// Static settings on UpgradeUtilities are made before commonUpgradePolicy runs with a null
		// policy; the resulting text is read from UpgradeUtilities.upgradeDescription.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try 
		{
			commonUpgradePolicy(null);
		} 
		catch (Exception e)
		{
			// Exceptions are printed, and the collected description is still returned.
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
		// Each step runs in its own try, so one failure sets failed and later steps still run;
		// status holds only the most recent returned value.
		boolean status = true;
		boolean failed = false;
			try
			{
				status = UpgradeUtilities.addFlavor(p, "MegaUpload", 2, new String[]{"*.megaupload.com", "/?d\\=*", null, null});
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addFlavor(p, "RapidShare", 2, new String[]{"*.rapidshare.com", "/cgi-bin/upload*", null, null});
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				// Adds a second item to the RapidShare flavor, after the addFlavor call above that
				// creates it.
				status = UpgradeUtilities.addFlavorItem(p, "RapidShare",2,  new String[]{"*.rapidshare.com", "/files*", null, null});
			}
			catch(Exception e)
			{
				failed = true;
			}
			
			
			//HyppTV
			try
			{
				// Each protocol is added before the signatures that name it as their last
				// argument.
				status = UpgradeUtilities.addProtocol(p, "HyppTV", 1081);
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				// The HyppTV signature ids rise in steps of 256, from 218300416 to 218302208, in
				// the order they are added.
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV", 218300416, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV Networking", 218300672, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV Streaming", 218300928, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV video over HTTP", 218301184, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV - Unidirectional Client Request", 218301440, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV Networking - Unidirectional Client Request", 218301696, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV Streaming - Unidirectional Client Request", 218301952, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "HyppTV video over HTTP - Unidirectional Client Request", 218302208, "HyppTV");
			}
			catch(Exception e)
			{
				failed = true;
			}
			
			//Vagaa
			try
			{
				status = UpgradeUtilities.addProtocol(p, "Vagaa", 1080);
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Vagaa", 120913920, "Vagaa");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Vagaa over HTTP", 120914176, "Vagaa");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Vagaa over HTTP - Unidirectional Client Request", 120914432, "Vagaa");
			}
			catch(Exception e)
			{
				failed = true;
			}
			
			//Download over NNTP
			try
			{
				status = UpgradeUtilities.addProtocol(p, "Download over NNTP", 1079);
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Download over NNTP", 67174656, "Download over NNTP");
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				// Unlike the others, "NNTP Temp" is attached to the existing "NNTP" protocol
				// rather than to one added in this method.
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "NNTP Temp", 67174402, "NNTP");
			}
			catch(Exception e)
			{
				failed = true;
			}
			
			//Telepresence
			try
			{
				status = UpgradeUtilities.addProtocol(p, "Telepresence", 1078);
			}
			catch(Exception e)
			{
				failed = true;
			}
			try
			{
				status = UpgradeUtilities.addNewSignatureToProtocol(p, "Telepresence over SIP", 85393408, "Telepresence");     
			}
			catch(Exception e)
			{
				failed = true;
			}
			// Any failed step becomes one generic Exception; status is discarded, and the callers
			// report UpgradeUtilities' collected messages instead, by notification for the default
			// policy and by warning log for a customer policy.
			if(failed)
			{
				throw new Exception("Cannot upgrade common Policy");
			}

			return status;
	}

}
