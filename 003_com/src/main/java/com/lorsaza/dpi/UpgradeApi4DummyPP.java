/*
 * Applies the 5.1.0PP45 upgrade on top of UpgradeApi510, using the same chaining and marker
 * scheme: each public method first calls the previous upgrader, and the policy's upgrade-version
 * string gains ";5.1.0PP45" before this version's changes run. commonUpgradePolicy creates
 * flavors, zones, protocols and signatures and renames or deletes others, and both policy paths
 * run it. Later steps then use what it built, such as the default path's service elements that
 * name DummyProtocol, DummyFlavor5 and the new zones. upgradeSce sets a tunable and edits lookup
 * tables through the session after delegating. Because the marker contains "PP", getDescription
 * runs the common changes in description-only mode instead of returning the fixed text.
 */
package com.lorsaza.dpi;

import com.cisco.scasbb.backend.classification.Flavor;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi4DummyPP implements UpgradeApiInterface
{
	
	/**
	 * The "PP" in this value is what lets getDescription go past its early return.
	 */
	public String version = "5.1.0PP45";
	/**
	 * The previous upgrader in the chain; its methods run before this class's own changes.
	 */
	public UpgradeApi510 prevUpgradeApi = new UpgradeApi510();
	protected static Category logCat = Category.getInstance(UpgradeApi4DummyPP.class);

	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
	{
		boolean ok = true;
		try{
			// Runs the previous default-policy upgrade only when its marker is absent; its
			// exceptions are dropped.
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())){
				prevUpgradeApi.upgradeDefaultPolicy(policy);				
			}
		}catch(Exception ex){
			
		}
		String upgradeVersion = policy.getUpgradeVersion();
		if(!(upgradeVersion).contains(getVersion())){
			try
			{
				// The marker is appended first, so a failure below still leaves it in place and
				// the step is not retried on a later call.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				commonUpgradePolicy(policy);
				
			}
			catch(Exception ex)
			{
				// Throwing here skips the service-element block below, which depends on the
				// flavor, protocol and zones created by commonUpgradePolicy.
				Notification notification = new Notification("Please note the following problems: "+ UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();	
				throw new ApplyException(
								"Cannot upgrade Default Policy");			
			}
			try
			{
					
					// These three elements differ only in zone, and each names items created in
					// commonUpgradePolicy, so they must run after it; all pass 3001 as the last
					// argument.
					UpgradeUtilities.addServiceElement(policy, "DummyServicePP1" , "DummyProtocol", "DummyFlavor5",  "DummyZone", 3001);	
					UpgradeUtilities.addServiceElement(policy, "DummyServicePP1" , "DummyProtocol", "DummyFlavor5",  "DummyIPv6Zone", 3001);	
					UpgradeUtilities.addServiceElement(policy, "DummyServicePP1" , "DummyProtocol", "DummyFlavor5",  "DummyIPv6Zone1", 3001);				
					UpgradeUtilities.setServiceParent(policy, "DummyServicePP1", "Other");
					// The global counter value is 63+128, which is 191.
					UpgradeUtilities.setServiceGlobalCounter(policy, "DummyServicePP1", 63+128);
					UpgradeUtilities.setServiceSubscriberCounter(policy, "DummyServicePP1", 31);
					UpgradeUtilities.addService(policy,"DummyServicePP1_more");
					
					UpgradeUtilities.renameService(policy , "SMTP" , "newNamePP1");
					
					UpgradeUtilities.safeDeleteService(policy, "POP3");

					// These use the first-packet zones added at the end of commonUpgradePolicy.
					UpgradeUtilities.addServiceElement(policy, "DummyServicePP1" , "DummyProtocol", "DummyFlavor5",  "DummyIPv4ZonePriorityonFirstPacket", 3001);	
					UpgradeUtilities.addServiceElement(policy, "DummyServicePP1" , "DummyProtocol", "DummyFlavor5",  "DummyIPv6ZoneFirstpacket", 3001);					
					// Only this last call's result is assigned to ok, so the returned value
					// reflects just this element.
					ok = UpgradeUtilities.addServiceElement(policy, "DummyServicePP1" , "DummyProtocol", "DummyFlavor5",  "DummyIPv6ZoneFirstpacket1", 3001);				
				
			}catch(Exception ex)
			{
				// Any exception stops the rest of the block, including later renames or deletions;
				// the messages are reported and cleared, and the default upgrade fails with
				// ApplyException.
				Notification notification = new Notification("Unable to add service element due to: "+ UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();	
				throw new ApplyException(
								"Cannot upgrade Default Policy");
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
				logCat.info("upgradePolicy dummy pp", new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");					
			}
		}catch(ItemNotFoundException infEx){
		}catch(Exception ex){
			// An ItemNotFoundException is ignored silently; other exceptions give a notice asking
			// for manual removal, with the last recorded error appended.
			logCat.info("upgradePolicy dummy pp", new Exception());
			Engage.fireNotification(new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " +  
					UpgradeUtilities.getLastErrorMessage() , (byte) 1, (byte) 2, (byte) 0));
		}		
		String upgradeVersion = policy.getUpgradeVersion();
		if(!(upgradeVersion).contains(getVersion())){
			try{
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				ok = commonUpgradePolicy(policy);
			}
			catch(Exception ex){
				Notification notification = new Notification("Please note the following problems: "+ UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();				
			}
			try
			{
				// This is a separate try, so it runs even when the common changes failed. If it
				// throws, ok keeps its previous value, and the failure is reported below rather
				// than thrown.
				ok = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"DummyProtocol","Generic TCP");
			}catch(Exception ex)
			{
				addServiceElementFail = true;
			}	
			
			
		}
		


		// addServiceElementFail is set only by the buddy-protocol step above, and the report is
		// made once after the version block.
		if (addServiceElementFail)
		{
			Notification notification = new Notification("Unable to add service element due to: "+ UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			notification.setUserData(policy);
			Engage.fireNotification(notification);
			UpgradeUtilities.clearErrorMessages();			
		}
		return ok;
	}

	public boolean upgradeSce(SessionObject session, Policy policy)
			throws ApplyException
	{
		// setTunables receives this name and value as one-element parallel arrays.
		String tunableName = "PL_Dummy_booleantunable";
		Boolean dummy_boolean = new Boolean(true);
		// Keys and values are passed together as parallel arrays of two entries each.
		String[] lutNames = new String[] { "Winamp", "dummy1" };
		String[] lutTables = new String[] { "400", "500" };

        String[] NamesForDelete = new String[] {"QTS", "RMA"};

        Object dummyArray  = null;
		try
		{
			// If the delegate, setTunables or addAndReplaceLookupTable throws, control jumps to
			// the outer catch and the removals below are skipped.
			prevUpgradeApi.upgradeSce(session, policy);
			//do the upgradeSce action
			UpgradeUtilities.setTunables(session, new String[]{tunableName}, new Object[]{dummy_boolean} );
			String tableName = "PL_StreamingUserAgentsList";
			UpgradeUtilities.addAndReplaceLookupTable(session,tableName, lutNames, lutTables );
             try
            {
                // A removal failure is only reported, and clearing the second table still runs.
                UpgradeUtilities.removeEntriesFromLookupTable(session,tableName, NamesForDelete );
            }
            catch(Exception ex)
            {
                Notification notification = new Notification("Failed to update LUT,LUT name:"+tableName + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
                notification.setUserData(session);
                Engage.fireNotification(notification);
            }


            String tableNameForClear = "GT_LUT_HTTP_SITES_EXTENSIONS";
              try
            {
            // This clears every entry of a different table; a failure here is also only reported.
            UpgradeUtilities.removeAllEntriesFromLookupTable(session,tableNameForClear );
            }
            catch(Exception ex)
            {
               Notification notification = new Notification("Failed to update tunable, tunable name:"+tableNameForClear + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
               notification.setUserData(session);
               Engage.fireNotification(notification);            
            }


            // Returns true even if a removal or clear above failed, since those steps only notify.
            return true;
		}
		catch(Exception ex)
		{
			// The message names the tunable even when a lookup-table step failed; this path
			// returns false instead of throwing.
			Notification notification = new Notification("Failed to update tunable, tunable name:"+tunableName + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			notification.setUserData(session);
			Engage.fireNotification(notification);			
			return false;
		}
		
	}

	public String getVersion()
	{
		return ";" + version;
	}
	
	public String getDescription()
	{	

		if (!(getVersion()).contains("PP")){
			return "This is an FCS version, changes are detailed in release notes.";	
		}
		
		// The previous description is requested first, and its return value is discarded.
		prevUpgradeApi.getDescription();				

		// Sets description mode and this version, then runs the common changes with a null policy;
		// the text is read afterwards from UpgradeUtilities.upgradeDescription.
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
	 * Runs each change in its own try so a failure does not stop the rest, records failures in
	 * addServiceElementFail, and throws one Exception at the end; ok holds the result of the last
	 * call that returned. Order matters because later steps look up earlier results by name.
	 * DummyFlavor5 combines flavors 1 to 4, DummyFlavor8 combines 6 and 7, DummyFlavor11 combines
	 * 9 and 10, and signatures and port elements need their protocols first. A failed early step
	 * can make dependent later steps fail too.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{
		boolean ok = true;
		boolean addServiceElementFail = false;
	

		
		//Adding a new flavor containing a user_agent
		try
		{
			// In this method addFlavor receives three kinds of last argument: String items, Flavor
			// objects looked up by name, or Integer values.
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor1" , 1 ,  new String[]{"Dummy_user_agent"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}				
		
		//Adding a flavor item to a flavor
		try
		{
			// Adds a second item to DummyFlavor1, created in the step above.
			ok = UpgradeUtilities.addFlavorItem(policy, "DummyFlavor1" , 1 ,  new String[]{"Dummy_user_agent1"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		
		
		//Adding a flavor with a URL
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor2" , 2,  new String[]{ "Dummy_host_suffix", "Dummy_path_prefix", "Dummy_path_suffix", "Dummy_params_prefix"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		//Adding a new flavor containing one key value
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor3" , 3, new String[]{"Dummy_key", "DummyValue"});
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		//Adding a new flavor containing a URL
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor4" , 4,  new String[]{ "Dummy_host_suffix", "Dummy_path_prefix", "Dummy_path_suffix", "Dummy_params_prefix"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		//Adding a new flavor containing all of the above
		 try{
				// The four getFlavor lookups run before addFlavor, so an exception from any of
				// them lands here and DummyFlavor5, which the default policy's service elements
				// name, is not added.
				ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor5" , 0, new Flavor[]{  UpgradeUtilities.getFlavor(policy, "DummyFlavor1") , UpgradeUtilities.getFlavor(policy, "DummyFlavor2") , UpgradeUtilities.getFlavor(policy, "DummyFlavor3") ,  UpgradeUtilities.getFlavor(policy, "DummyFlavor4")});
		 }catch(Exception ex)
			{
				addServiceElementFail = true;
			}				
			

		//Adding a new flavor containing a user_agent
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor6" , 17 ,  new String[]{"Dummy_user_agent"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		//Adding a new flavor containing a host
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor7" , 19 ,  new String[]{"Dummy_host_name"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		//Adding a set of the two flavors above
		try
		{
			// Combines DummyFlavor6 and DummyFlavor7 from the two steps above.
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor8" , 16 ,  new Flavor[]{ UpgradeUtilities.getFlavor(policy, "DummyFlavor6"),UpgradeUtilities.getFlavor(policy, "DummyFlavor7")}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}   

		//Adding a new flavor containing a host
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor9" , 36 ,  new String[]{"Dummy_host_name"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		//Adding a new flavor containing a host
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor10" , 37 ,  new String[]{"Dummy_host_name"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		// Adding a set of the two flavors above
		try
		{
			// Combines DummyFlavor9 and DummyFlavor10 from the two steps above.
			Flavor[] flavorSet = new Flavor[]{UpgradeUtilities.getFlavor(policy, "DummyFlavor9"),UpgradeUtilities.getFlavor(policy, "DummyFlavor10")};
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor11" , 32 ,  flavorSet); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor12" , 51 ,  new String[]{"Dummy_host_name"}); 
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}



		try
		{
			// Here the flavor gets an Integer array holding the single value 1 instead of items or
			// flavors.
			Integer[] flavorSet = new Integer[]{Integer.valueOf(1)};
			ok = UpgradeUtilities.addFlavor(policy, "DummyFlavor14" , 70 ,  flavorSet);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}		
		
		try
		{
			// A service element in upgradeDefaultPolicy names DummyZone.
			ok = UpgradeUtilities.addZone(policy, "DummyZone", "10.10.10.10");
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
		    // DummyProtocol must exist before the signature, port elements, families filter and
		    // service elements that name it.
		    ok = UpgradeUtilities.addProtocol(policy, "DummyProtocol", 9990);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}

		try
		{
			// Adds DummySignature under DummyProtocol; the port elements with a signature argument
			// and the families filter below refer to it.
			ok = UpgradeUtilities.addNewSignatureToProtocol(policy, "DummySignature", 17760256, "DummyProtocol");
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			// Signatures are removed once by name and once by numeric id.
			ok = UpgradeUtilities.safeDeleteSignature(policy, "Rodi");
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			ok = UpgradeUtilities.safeDeleteSignature(policy, 84475904);
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			// The next step and the families filter both use this new name, so they depend on the
			// rename succeeding.
			ok = UpgradeUtilities.safeRenameSignature(policy, "DNS", "A new signature name");
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			ok = UpgradeUtilities.changeProtocolOfElement(policy, "DNS", "DummyProtocol", "A new signature name");
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			// Protocols are also removed by name and then by numeric id.
			ok = UpgradeUtilities.safeDeleteProtocol(policy, "DingoTel");
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			ok = UpgradeUtilities.safeDeleteProtocol(policy, 120);
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			ok = UpgradeUtilities.safeRenameProtocol(policy, "DirectConnect", "A new protocol name");
		}
		catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		try
		{
			// The port-element overloads take one or two port numbers, with or without a signature
			// name; this call adds one TCP port to DummyProtocol.
			ok = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "DummyProtocol", 30000L);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
		    // Each of DummyProtocol1 to DummyProtocol3 is created just before its first port
		    // element.
		    ok = UpgradeUtilities.addProtocol(policy, "DummyProtocol1", 9991);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "DummyProtocol1", 30001L, 30002L);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
		    ok = UpgradeUtilities.addProtocol(policy, "DummyProtocol2", 9992);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addUdpPortBasedProtocolElement(policy, "DummyProtocol2", 30003L);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
		    ok = UpgradeUtilities.addProtocol(policy, "DummyProtocol3", 9993);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addUdpPortBasedProtocolElement(policy, "DummyProtocol3", 30004L, 30005L);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			// These four calls repeat the TCP and UDP forms with DummySignature attached, so they
			// need both the protocols and the signature.
			ok = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "DummyProtocol", 30006L, "DummySignature");
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		
		try
		{
			ok = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "DummyProtocol1", 30007L, 30008L, "DummySignature");
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		try
		{
			ok = UpgradeUtilities.addUdpPortBasedProtocolElement(policy, "DummyProtocol2", 30009L, "DummySignature");
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}

		try
		{
			ok = UpgradeUtilities.addUdpPortBasedProtocolElement(policy, "DummyProtocol3", 30010L, 30011L, "DummySignature");
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
		
		 
		try
		{
			// Groups DummySignature and the renamed signature under DummyProtocol, passing 2 as
			// the last argument.
			ok = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "DummyProtocol", new String[] {"DummySignature","A new signature name"}, 2);
		}catch(Exception ex)
		{
			addServiceElementFail = true;
		}
		
        //Adding an IPv6 zone
        try
        {
            // Service elements in upgradeDefaultPolicy name the IPv6 zones created here and below.
            ok=UpgradeUtilities.addIPv6Zone(policy, "DummyIPv6Zone","1080:0:0:0:8:800:200C:417A/128");
        }
        catch(Exception ex)
        {
            addServiceElementFail = true;
        }
        
        //Adding a new IPv6 zone with several items
        try
        {
            String[] ipv6zoneItems = {"1080:0:0:0:8:800:900:415A/128", "1080:0:0:0:8:500:800:414C/128"};
            
            // Creation and item addition share one try, so if the zone cannot be created its items
            // are not added.
            ok=UpgradeUtilities.addIPv6Zone(policy, "DummyIPv6Zone1","1080:0:0:0:8:800:200C:418A/128");
            ok=UpgradeUtilities.addIPv6ZoneItem(policy, "DummyIPv6Zone1",ipv6zoneItems);
        }
        catch(Exception ex)
        {
            addServiceElementFail = true;
        }        
        
		//adding a priority on first packet zone (ipv4)
        try
        {
            // The same pattern is used for the IPv4 first-packet zone: create it, then add one
            // more item.
            ok=UpgradeUtilities.addZonePriorityonFirstPacketIPv4(policy, "DummyIPv4ZonePriorityonFirstPacket","203.0.113.11");
            String[] zoneItems = {"203.0.113.12"};
            ok=UpgradeUtilities.addZoneItem(policy, "DummyIPv4ZonePriorityonFirstPacket",zoneItems);
        }
        catch(Exception ex)
        {
            addServiceElementFail = true;
        }
        //adding a priority on first packet zone (ipv6)
        try
        {
            ok=UpgradeUtilities.addZonePriorityonFirstPacketIPv6(policy, "DummyIPv6ZoneFirstpacket","1080:0:0:0:8:800:200D:417A/128");
        }
        catch(Exception ex)
        {
            addServiceElementFail = true;
        }
        
        //Adding a new priority on first packet IPv6 zone with several items
        try
        {
            String[] ipv6FirstPacketzoneItems = {"1080:0:0:0:7:800:900:415A/128", "1080:0:0:0:8:400:800:414C/128"};
            
            // Items for this first-packet zone are added with addIPv6ZoneItem, the same call used
            // for the plain IPv6 zone.
            ok=UpgradeUtilities.addZonePriorityonFirstPacketIPv6(policy, "DummyIPv6ZoneFirstpacket1","1080:0:0:0:8:800:200C:412A/128");
            ok=UpgradeUtilities.addIPv6ZoneItem(policy, "DummyIPv6ZoneFirstpacket1",ipv6FirstPacketzoneItems);
        }
        catch(Exception ex)
        {
            addServiceElementFail = true;
        }
        
		// upgradePolicy only reports this Exception, while upgradeDefaultPolicy turns it into an
		// ApplyException.
		if (addServiceElementFail)
		{
			throw new Exception("Cannot upgrade common Policy");	
		}
		return ok;
	}

	
	

}
