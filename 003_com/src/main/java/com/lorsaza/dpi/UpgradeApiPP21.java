/*
 * Upgrades a Policy and an SCE session to the 3.6.0PP21 level. It first hands the work to an
 * UpgradeApi360 instance for the earlier step, then applies its own changes through the static
 * helpers of UpgradeUtilities. Each policy carries an upgrade-version string built from
 * ';'-prefixed tokens; a step runs only when its token is missing and appends the token before
 * changing anything, so a second call on the same policy skips the step. commonUpgradePolicy adds
 * the new protocols, signatures and flavors; both policy upgrades use it, and getDescription
 * replays it in description-only mode. upgradeDefaultPolicy then builds services, parents,
 * elements and counters and throws on error, while upgradePolicy links the new elements to
 * existing protocols and only logs failures.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

/**
 * One link in a chain of upgrade steps: each public entry point calls the same method on
 * prevUpgradeApi before doing its own work, so one call here applies every earlier step the policy
 * still lacks.
 */
public class UpgradeApiPP21 implements UpgradeApiInterface{

	/**
	 * Shared log4j category; only upgradePolicy writes to it, as warnings about failed calls.
	 */
	private static Category logcat =Category.getInstance(UpgradeApiPP21.class);
	/**
	 * Bare version text. getVersion adds the ';' separator to it, and getDescription passes it as
	 * it stands to UpgradeUtilities.setDescriptionVersion.
	 */
	public String version = "3.6.0PP21";
	
	/**
	 * The step that must run before this one; it is created once per instance in the constructor
	 * and is used by every upgrade method and by getDescription.
	 */
	public UpgradeApi360 prevUpgradeApi;
		
	public UpgradeApiPP21()
	{
		prevUpgradeApi = new UpgradeApi360();
	}
	
	/**
	 * Returns the status of the last service counter call, or true when the policy already holds
	 * this version's token. It throws ApplyException after sending a notification if the common
	 * changes or any service change fails.
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException 
    {
		
		boolean status=true;
		
		try	
		{
			// Runs the earlier step only when its version token is missing from the policy. Any
			// exception from it, including one from a null upgrade-version string, is swallowed,
			// so this step is still tried afterwards.
			if (! policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(policy);
		}
		catch (Exception e) {	}
		
		// Read again after the earlier step, because that step may have appended its own token;
		// the string is assumed non-null here.
		String ver = policy.getUpgradeVersion();
		if (ver.contains(getVersion()) == false)
		{
			try
			{
				// The token goes on before any change is made. For example, an upgrade version "X"
				// becomes "X;3.6.0PP21", so even a failure below leaves the policy marked as
				// upgraded to this level.
				policy.setUpgradeVersion( ver.concat (getVersion()));
				// Its boolean result is not kept here, and it runs before the service changes
				// because the protocols and flavors it creates, such as "SkeedReceiver" and
				// "Facebook", are the names the elements below refer to.
				commonUpgradePolicy(policy);
			}
			catch (Exception e) 
			{
				// getErrorMessages returns what the failed UpgradeUtilities calls collected. It is
				// read into the message before clearErrorMessages so that the next upgrade starts
				// with an empty list.
				String msg = "Please note the following problems: " + UpgradeUtilities.getErrorMessages() ;
				Notification notification = new Notification(msg ,(byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);//UserData should be the the object of which warning is due to.
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			
			try
			{
				// The third argument names a protocol and the fourth a flavor, matching the names
				// created in commonUpgradePolicy; only one of the two is given per call here, and
				// every call passes the same final value 3001.
				UpgradeUtilities.addServiceElement( policy,"Other P2P TV","Utagoe UGLive2",null,null, 3001);	
				UpgradeUtilities.addServiceElement( policy,"Other P2P TV","SkeedReceiver",null,null, 3001);	
				UpgradeUtilities.addServiceElement( policy,"Other P2P TV","RayV",null,null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Audio and Video over HTTP", null ,"Sina Video", null , 3001);
				
				// The services are created before any setServiceParent or addServiceElement call
				// names them.
				UpgradeUtilities.addService(policy,"Social Sites");
				UpgradeUtilities.addService(policy,"Facebook");
				UpgradeUtilities.addService(policy,"Twitter");
				UpgradeUtilities.addService(policy,"MySpace");
				UpgradeUtilities.addService(policy,"Other Social Sites");
				UpgradeUtilities.addService(policy,"WebEx");
				UpgradeUtilities.addService(policy,"MS Exchange Desktop");
				UpgradeUtilities.addService(policy,"Trading");
				UpgradeUtilities.addService(policy,"FIX");
				
				// Builds a two-level tree under "Browsing": "Social Sites" gets its parent first,
				// and the four site services then hang beneath it.
				UpgradeUtilities.setServiceParent(policy,"Social Sites","Browsing");
				UpgradeUtilities.setServiceParent(policy,"Facebook", "Social Sites");
				UpgradeUtilities.setServiceParent(policy,"Twitter", "Social Sites");
				UpgradeUtilities.setServiceParent(policy,"MySpace", "Social Sites");
				UpgradeUtilities.setServiceParent(policy,"Other Social Sites", "Social Sites");
				UpgradeUtilities.setServiceParent(policy,"WebEx", "Voice and Video Calls");
				UpgradeUtilities.setServiceParent(policy,"MS Exchange Desktop", "E-Mail");
				
				// "Trading" is attached to "Default Service" and "FIX" sits under it, the same
				// two-level pattern as "Social Sites".
				UpgradeUtilities.setServiceParent(policy,"Trading","Default Service");
				UpgradeUtilities.setServiceParent(policy,"FIX","Trading");
				
				// The only call here that gives both a protocol and a flavor, so this element is
				// the Silverlight flavor seen over the "HTTP Browsing" protocol.
				UpgradeUtilities.addServiceElement( policy,"HTTP","HTTP Browsing","Microsoft Silverlight",null, 3001);	
				UpgradeUtilities.addServiceElement( policy,"Facebook",null,"Facebook",null, 3001);	
				
				UpgradeUtilities.addServiceElement( policy,"MySpace",null,"MySpace",null, 3001);	
				UpgradeUtilities.addServiceElement( policy,"Twitter",null,"Twitter",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Flixster",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"LinkedIn",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Tagged",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Classmates",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"MyYearbook",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"LiveJournal",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Ning",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"BlackPlanet",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Bebo",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Hi5",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Yuku",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"CafeMom",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Friendster",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Xanga",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Yahoo Profiles",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Orkut",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"UrbanChat",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"Fubar",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Social Sites",null,"AsianTown",null, 3001);
				// Windows Update gets three elements in "Other Net Admin": one for the protocol
				// and two for the flavors that commonUpgradePolicy defines.
				UpgradeUtilities.addServiceElement( policy,"Other Net Admin",null,"Windows Update Self Update",null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Net Admin","Windows Update",null,null, 3001);
				UpgradeUtilities.addServiceElement( policy,"Other Net Admin",null,"Windows Update Download",null, 3001);
				
				UpgradeUtilities.addServiceElement( policy,"WebEx","WebEx",null,null, 3001);
				UpgradeUtilities.addServiceElement( policy,"MS Exchange Desktop","MS Exchange Desktop",null,null, 3001);
				
				UpgradeUtilities.addServiceElement( policy,"FIX","FIX",null,null, 3001);
		
				
				// Consecutive counter values 80 to 89 go to ten services. "Facebook IM", "OpenVPN"
				// and "Google Voice" are not among the services added above. The return values of
				// these calls are ignored.
				UpgradeUtilities.setServiceGlobalCounter(policy,"Facebook", 80);
				UpgradeUtilities.setServiceGlobalCounter(policy,"MySpace", 81);
				UpgradeUtilities.setServiceGlobalCounter(policy,"Twitter", 82);
				UpgradeUtilities.setServiceGlobalCounter(policy,"Other Social Sites", 83);
				UpgradeUtilities.setServiceGlobalCounter(policy,"MS Exchange Desktop", 84);
				UpgradeUtilities.setServiceGlobalCounter(policy,"Facebook IM", 85);
				UpgradeUtilities.setServiceGlobalCounter(policy,"OpenVPN", 86);
				UpgradeUtilities.setServiceGlobalCounter(policy,"Google Voice", 87);
				UpgradeUtilities.setServiceGlobalCounter(policy,"WebEx", 88);
				
				// Only this last counter call sets the method's result; an exception from any call
				// in the block goes to the catch below instead.
				status = UpgradeUtilities.setServiceGlobalCounter(policy,"FIX", 89);
				
			}						
			catch(Exception e)
			{
				// Same reporting as the first catch, but here the version token has already been
				// added and the common changes have already run.
				String msg = "Unable to add service element due to: " + UpgradeUtilities.getErrorMessages() ;
				Notification notification = new Notification(msg ,(byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);//UserData should be the the object of which warning is due to.
				Engage.fireNotification(notification);			
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		// True if the policy already held this version's token, otherwise the result of the FIX
		// counter call.
		return status;
 	 }
	
	
	/**
	 * The tolerant counterpart of upgradeDefaultPolicy. Every change is tried in its own try
	 * block, failures are only logged, and the result is whatever the last call that returned
	 * normally gave.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException
	{
		boolean status = true;
		boolean callFailed  = false;
		
		try	
		{
			// Same guard as in upgradeDefaultPolicy: the earlier step runs only when its token is
			// missing, and its exceptions are ignored.
			if (! policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradePolicy(policy);
		}
		catch (Exception e) {	}
		
		String ver = policy.getUpgradeVersion();
		if (ver.contains(getVersion()) == false)
		{
			try
			{
				// The token is appended before the common changes, so a failure there still marks
				// the policy as upgraded to this level.
				policy.setUpgradeVersion( ver.concat (getVersion()));
				// Its result is kept only until the next call that returns normally overwrites
				// status.
				status  = commonUpgradePolicy(policy);				
			}
			catch(Exception e)
			{ 
				// Unlike upgradeDefaultPolicy, a failure of the common changes is logged and
				// cleared, and the element linking below still runs.
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages() );
				UpgradeUtilities.clearErrorMessages();
			}
			
			try
			{			
				// The three-argument form names only two protocols: "SkeedReceiver", created in
				// commonUpgradePolicy, and "Pando", which this file does not create.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SkeedReceiver", "Pando");
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{
				
				// The long form takes two groups of four: protocol, flavor, an unnamed slot and
				// 3001 for the new element, in the same order as addServiceElement, then the same
				// four for the existing element it is paired with, here the protocol "Zattoo".
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Utagoe UGLive2", null

						,null, 3001 , "Zattoo", null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"RayV",null ,null, 3001 

						, "Zattoo" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			
			try
			{
				// Pairs the Silverlight flavor on "HTTP Browsing" with plain "HTTP Browsing", the
				// protocol with no flavor.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "HTTP Browsing", "Microsoft Silverlight"
						,null, 3001 , "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Sina Video", null, 3001 

						, "Sling" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				// From here to AsianTown, each social-site flavor added in commonUpgradePolicy is
				// paired with plain "HTTP Browsing", one try block per flavor so that one failure
				// does not skip the rest.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Facebook", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"MySpace", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Twitter", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Flixster", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"LinkedIn", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Tagged", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Classmates", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"MyYearbook", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"LiveJournal", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Ning", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"BlackPlanet", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Bebo", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Hi5", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Yuku", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"CafeMom", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Friendster", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Xanga", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Yahoo Profiles", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Orkut", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"UrbanChat", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Fubar", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"AsianTown", null, 3001 
						, "HTTP Browsing" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				// The three Windows Update elements are paired with "DHCP" instead of "HTTP
				// Browsing"; "Windows Update" itself is given as a protocol, the other two as
				// flavors.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null ,"Windows Update Self Update", null, 3001 
						, "DHCP" , null , null , 3001);
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Windows Update",null, null,  3001 
						, "DHCP", null , null , 3001);
				
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{				
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null , "Windows Update Download", null,  3001 
						, "DHCP", null , null , 3001);
				
			}	
			catch (Exception e) { 	callFailed = true;	}			
			
			try
			{			
				// The last three calls use the short form for the new protocols WebEx, MS Exchange
				// Desktop and FIX.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "WebEx", "Naver");
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{			
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "MS Exchange Desktop", "SMTP");
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			try
			{			
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "FIX", "DirectConnect");
			}	
			catch (Exception e) { 	callFailed = true;	}
			
			
			
			// The collected error messages are logged once, after every call has been tried, and
			// then cleared; nothing is thrown.
			if(callFailed)
			{
				String msg = "Unable to add service element due to: " + UpgradeUtilities.getErrorMessages() ;
				logcat.warn(msg);
				UpgradeUtilities.clearErrorMessages();
			}
		}
		// True when the token was already present; otherwise the last value a call returned
		// without throwing.
		return status;
	}	
		
	/**
	 * Unlike the policy upgrades, there is no version check here: the earlier step's upgradeSce
	 * always runs first, then the lookup-table entry is written on every call. Returns true, or
	 * throws ApplyException after sending a notification if either call fails.
	 */
	public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException 
	{	
	    String name[] ={};
	    
	    /* add or replace the lookup table entry for the given key */
	    String ltName = "GT_LUT_HTTP_URL";
	    // key and value are parallel arrays: key[i] is stored with value[i], so both must keep the
	    // same length.
	    String key[] = {"*.hlv"};
	    String value[] = {"3"};
	   
	    try 
		{
			// The earlier step comes first, and an exception from it skips the table update and
			// goes straight to the catch.
			prevUpgradeApi.upgradeSce(sessionObject,policy);
		    UpgradeUtilities.addAndReplaceLookupTable(sessionObject , ltName , key , value );
		} 
		catch (Exception e) 
		{	
			// Only the last error message is reported here, and the collected messages are not
			// cleared, unlike in the policy upgrades.
			Notification notification = new Notification("Failed to update tunable, tunable name:" + name + UpgradeUtilities.getLastErrorMessage(),(byte) 2, (byte) 2, (byte) 0);
			notification.setUserData(sessionObject);
			Engage.fireNotification(notification);
			throw new ApplyException("Cannot upgrade Sce");	
		}	
		return true;
	}
	
	/**
	 * Returns the token form, e.g. ";3.6.0PP21". This is the value appended to and searched for in
	 * a policy's upgrade-version string.
	 */
	public String getVersion() 
	{			
		return ";" + version;
	}

	/**
	 * Builds this step's description by running the common policy changes in UpgradeUtilities'
	 * description-only mode, instead of applying them to a real policy.
	 */
	public String getDescription()
	{
		// Only versions containing "PP" are described from code; ";3.6.0PP21" contains it, so the
		// text below is built.
		if (! getVersion().contains("PP"))
			return "This is an FCS version, changes are detailed in release notes."; 
		
		// The earlier step's description is requested first, so its own use of UpgradeUtilities
		// runs before the flags below are set for this version.
		String desc = prevUpgradeApi.getDescription();
		// Description-only mode and the version are set before the replay below, which passes a
		// null policy.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion( version);
		
		try
		{
			// An exception here is printed rather than thrown, so the caller still receives
			// whatever text was collected.
			commonUpgradePolicy(null);
		}
		catch (Exception e) {e.printStackTrace(); }

		// The text comes from the shared upgradeDescription object in UpgradeUtilities, not from
		// desc above.
		desc = UpgradeUtilities.upgradeDescription.getFullDescription();
		return desc;
    }
	
	/**
	 * Adds the new protocols, their signatures and the host or URL flavors. getDescription calls
	 * it with a null policy. Every call gets its own try block, so all are tried; if any failed,
	 * one generic Exception is thrown at the end, and the messages stay collected in
	 * UpgradeUtilities for the caller.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{
		boolean status = true;
	
		boolean callFailed  = false;
		
		try
		{
			// Attaches a signature to "SMTP", a protocol this method does not add, so it relies on
			// that name already existing in the policy.
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "SMTP TLS", 67372032, "SMTP");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			// Each new protocol is added with its number before any signature names it as the
			// owning protocol in the next call.
			status  = UpgradeUtilities.addProtocol(policy, "SkeedReceiver", 1109);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "SkeedReceiver over TCP", 121438464, "SkeedReceiver");
		}	catch (Exception e) { 	callFailed = true;	}		
		
		try
		{
			status  = UpgradeUtilities.addProtocol(policy, "Utagoe UGLive2", 1108);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "UGLive2", 121504000, "Utagoe UGLive2");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addProtocol(policy, "RayV", 1112);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "RayV", 218431744, "RayV");
		}	catch (Exception e) { 	callFailed = true;	}
				
		try
		{
			status  = UpgradeUtilities.addProtocol(policy, "WebEx", 1110);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "WebEx over SSL", 85590272, "WebEx");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addProtocol(policy, "MS Exchange Desktop", 1111);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			// These two signature numbers are written in hex but go to the same parameter as the
			// decimal ones elsewhere.
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "MS Exchange Data Traffic", 0x04080100, "MS Exchange Desktop");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "MS Exchange Control Traffic", 0x04080200, "MS Exchange Desktop");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addProtocol(policy, "FIX", 1113);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "ICICI over SSL", 302055680, "FIX");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "Etrade over SSL", 302055936, "FIX");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "India Infoline over SSL", 302056192, "FIX");
		}	catch (Exception e) { 	callFailed = true;	}
		
		
		//New Flavor for SILVERLIGHT 
		try
		{
			// addFlavor creates the named flavor and addFlavorItem adds more patterns to it, so
			// each flavor's addFlavor call comes before its items. With type 2 the array has four
			// positional slots: domain patterns go first, a path pattern second, and file patterns
			// such as "*.xap" third, with null in unused slots.
			status  = UpgradeUtilities.addFlavor(policy, "Microsoft Silverlight", 2 ,
					new String[]{"*",null, "*.xap",null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			// A second Silverlight pattern in the third slot, with no domain given, extends the
			// flavor created just above.
			status  = UpgradeUtilities.addFlavorItem(policy, "Microsoft Silverlight", 2 ,
					new String[]{null, null, "*/Silverlight.js",null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		
		//New Flavor for SINA Video
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Sina Video", 2 ,
					new String[]{"*iask.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
				
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Facebook", 2 ,
					new String[]{"*facebook.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Facebook", 2 ,
					new String[]{"*fbcdn.net",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "MySpace", 2 ,
					new String[]{"*myspace.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "MySpace", 2 ,
					new String[]{"*myspacecdn.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "MySpace", 2 ,
					new String[]{"*msappspace.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Twitter", 2 ,
					new String[]{"*twitter.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Twitter", 2 ,
					new String[]{"*twimg.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Flixster", 2 ,
					new String[]{"*flixster.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Flixster", 2 ,
					new String[]{"*flixstercdn.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}	
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "LinkedIn", 2 ,
					new String[]{"*linkedin.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Tagged", 2 ,
					new String[]{"*tagged.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Tagged", 2 ,
					new String[]{"*tagstat.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Classmates", 2 ,
					new String[]{"*classmates.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
	
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Classmates", 2 ,
					new String[]{"*cmcdn.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			// Unlike the other patterns, this host has no leading '*', so it is given as one exact
			// name.
			status  = UpgradeUtilities.addFlavorItem(policy, "Classmates", 2 ,
					new String[]{"classmatesfiles.arkadium.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "MyYearbook", 2 ,
					new String[]{"*myyearbook.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "MyYearbook", 2 ,
					new String[]{"*mybcdna.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "MyYearbook", 2 ,
					new String[]{"myyearbookfiles.arkadium.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "LiveJournal", 2 ,
					new String[]{"*livejournal.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Ning", 2 ,
					new String[]{"*ning.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Ning", 2 ,
					new String[]{"*ninggadgets.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "BlackPlanet", 2 ,
					new String[]{"*bpcdn.us",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "BlackPlanet", 2 ,
					new String[]{"*blackplanet.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Bebo", 2 ,
					new String[]{"*bebo.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Hi5", 2 ,
					new String[]{"*hi5.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Hi5", 2 ,
					new String[]{"*hi5modules.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Yuku", 2 ,
					new String[]{"*yuku.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "CafeMom", 2 ,
					new String[]{"*cafemom.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "CafeMom", 2 ,
					new String[]{"*cafemomstatic.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Friendster", 2 ,
					new String[]{"*friendster.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Friendster", 2 ,
					new String[]{"friendster.intelius.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Xanga", 2 ,
					new String[]{"*xanga.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Yahoo Profiles", 2 ,
					new String[]{"*profiles.yahoo.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Orkut", 2 ,
					new String[]{"*orkut.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Orkut", 2 ,
					new String[]{"*orkut.vostu.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "Orkut", 2 ,
					new String[]{"*orkut.gmodules.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
			
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "UrbanChat", 2 ,
					new String[]{"*urbanchat.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "Fubar", 2 ,
					new String[]{"*fubar.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavor(policy, "AsianTown", 2 ,
					new String[]{"*asiantown.net",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "AsianTown", 2 ,
					new String[]{"*axaru.com",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addFlavorItem(policy, "AsianTown", 2 ,
					new String[]{"*asntown.net",null,  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
		
		
		try
		{
			status  = UpgradeUtilities.addProtocol(policy, "Windows Update", 1107);
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			status  = UpgradeUtilities.addNewSignatureToProtocol(policy, "Windows Update over SSL", 101187840, "Windows Update");
		}	catch (Exception e) { 	callFailed = true;	}
		
		try
		{
			// The only flavor here with type 1, and it takes a one-element array instead of the
			// four slots used with type 2.
			status  = UpgradeUtilities.addFlavor( policy, "Windows Update Self Update" , 1, 
					new String[]{"Windows-Update-Agent"});
		}	catch (Exception e) { 	callFailed = true;	}
		
		
		try
		{
			// Gives both a domain pattern and a path pattern in one entry, the only flavor here
			// that uses the second slot.
			status  = UpgradeUtilities.addFlavor(policy, "Windows Update Download", 2 ,
					new String[]{"*download.windowsupdate.com","/msdownload/update/*",  null,null});		
		}	catch (Exception e) { 	callFailed = true;	}
	
		
		// Thrown only after every call has been tried, so the changes that worked stay in the
		// policy even when the method fails.
		if (callFailed)
		{
			throw new Exception("Cannot upgrade common Policy");
		}

		// Holds the result of the last call that returned normally, here the "Windows Update
		// Download" flavor when it succeeds.
		return status;
	}
}
