/*
 * Upgrades a policy, and separately the lookup tables reached through a session, to the level
 * tagged by getVersion, after the chained UpgradeApi500 has had the chance to apply its earlier
 * step. A policy records the steps it has had as semicolon-prefixed tags in its upgrade-version
 * string, and each policy method does its work only when this tag is absent. commonUpgradePolicy
 * makes the protocol, signature, flavor and family-filter changes that both policy paths share.
 * upgradeDefaultPolicy then puts the new items into services and fails hard, while upgradePolicy
 * links them beside existing items and only logs. getDescription replays commonUpgradePolicy in
 * description-only mode.
 */
package com.lorsaza.dpi;

import java.util.Arrays;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

/**
 * One step in a chain of UpgradeApiInterface implementations. It holds the step before it and
 * calls that step before its own work, so a policy several steps behind is brought forward one
 * step at a time. Each step is recognised by its tag in the policy's upgrade-version string.
 */
public class UpgradeApiPP41 implements UpgradeApiInterface
{
    /**
     * log4j Category used only by upgradePolicy, which records its failures as warnings instead of
     * throwing.
     */
    private static Category logcat = Category.getInstance(UpgradeApiPP41.class);  
    /**
     * Tag text for this step. getVersion prefixes a semicolon, giving ";5.0.0PP41", which is the
     * string appended to a policy's upgrade version and searched for in it. The field is public
     * and not final, so changing it changes which policies count as already upgraded and what
     * getDescription records.
     */
    public String version = "5.0.0PP41";
    
    /**
     * The preceding step in the chain. It is created once per instance and called by both policy
     * methods, by upgradeSce and by getDescription before this step's own changes.
     */
    public UpgradeApi500 prevUpgradeApi = new UpgradeApi500();

    /**
     * Nothing to set up here; the field initializer creates the previous step.
     */
    public UpgradeApiPP41()
    {

    }
    
    /**
     * Upgrades the default policy. If the previous step's tag is absent, that step runs first.
     * Then, if this step's tag is absent, the method stamps the tag, runs commonUpgradePolicy and
     * adds the new protocols and flavors to services. It returns true when the tag was already
     * present, and otherwise the value of the last service-element call. Any failure after
     * stamping is reported by a notification and ends in ApplyException.
     */
    public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
    {
        // Stays true when this step's tag is already present, so an already upgraded policy
        // reports success and is left unchanged.
        boolean result=true;
    	try
    	{
    		// Runs the earlier step only when its tag is missing. Any exception from it, including
    		// one from getUpgradeVersion, is caught and dropped, so this step's own work is still
    		// attempted.
    		if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
    		{
    			prevUpgradeApi.upgradeDefaultPolicy(policy);   			
    		}
    	}
    	catch (Exception e)
		{
		}
    	
    	
        // Read again after the previous step has run, because that step may have appended its own
        // tag; the concatenation below then keeps that tag too.
        String previousUpgradeVersion = policy.getUpgradeVersion();
        // Substring test. With a stored value "A", the next lines store "A;5.0.0PP41"; a second
        // call then finds ";5.0.0PP41" and skips this whole block, returning true.
        if (!previousUpgradeVersion.contains(getVersion()))
        {
        	try {
              	   // The tag is stored before commonUpgradePolicy runs, so the policy already
              	   // carries it even if the upgrade then throws.
              	   policy.setUpgradeVersion(previousUpgradeVersion.concat(getVersion()));
				   // Its return value is not kept here; result is set only by the service-element
				   // calls below. It runs before them, and every protocol or flavor name they pass
				   // is one that it creates.
				   commonUpgradePolicy(policy);
			   } catch (Exception e) {
				   // UpgradeUtilities holds the error text collected by the failing calls. That
				   // text goes into the notification, with the policy attached as user data, and
				   // is then cleared so a later upgrade starts with an empty list.
				   Notification notification = new Notification("Please note the following problems: "+
						   UpgradeUtilities.getErrorMessages(),(byte) 2,(byte) 2,(byte) 0);
				   notification.setUserData(policy);
				   Engage.fireNotification(notification);
				   UpgradeUtilities.clearErrorMessages();
				   // A failure in commonUpgradePolicy stops the default-policy upgrade here, so no
				   // service elements are added.
				   throw new ApplyException("Cannot upgrade Default Policy");
			   }
        	// Places the new items into services. In each call the third argument, when set, names
        	// a protocol that commonUpgradePolicy adds with addProtocol. The fourth argument, when
        	// set, names a flavor it adds with addFlavor. The last two arguments are the same in
        	// every call. All calls share one try, so the first exception skips every call after
        	// it.
        	try {
	                //Other Social Sites
	                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "Ameba", null, null, 3001);
	                // The same name is passed once as a protocol and once as a flavor, because
	                // commonUpgradePolicy adds a protocol and a flavor under that name.
	                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Ameba", null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Ameba_referer", null, 3001);
	
	                //Audio
	                UpgradeUtilities.addServiceElement(policy, "Audio", null, "Deezer_HTTP", null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Audio", null, "Deezer", null, 3001);
	
	                //Windows Store
	                UpgradeUtilities.addService(policy, "Windows Store");
	                UpgradeUtilities.setServiceParent(policy, "Windows Store", "Appstores");
	                UpgradeUtilities.setServiceGlobalCounter(policy, "Windows Store", 118);
	                UpgradeUtilities.addServiceElement(policy, "Windows Store", "Windows Store", null, null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Windows Store", null, "Windows Store Mobile", null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Windows Store", null, "Windows Store PC_URL", null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Windows Store", null, "Windows Store PC_UA", null, 3001);
	
	                //iTunes Radio
	                UpgradeUtilities.addServiceElement(policy, "Audio", "iTunes Radio", null, null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Audio", null, "iTunes Radio_host", null, 3001);
	
	                //Titan Fall
	                UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Titan_Fall", null, null, 3001);
	
	                //Candy Crush Saga
	                UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "CandyCrushSaga", null, 3001);
	                // As with the earlier pair, one name serves as both flavor and protocol here,
	                // and both are created by commonUpgradePolicy.
	                UpgradeUtilities.addServiceElement(policy, "PC Gaming", "CandyCrushSaga", null, null, 3001);
	
	                //Mobile Games
	                UpgradeUtilities.addService(policy, "Mobile Games");
	                // Same creation sequence as the service above, with the next counter value.
	                UpgradeUtilities.setServiceParent(policy, "Mobile Games", "Gaming");
	                UpgradeUtilities.setServiceGlobalCounter(policy, "Mobile Games", 119);
	                UpgradeUtilities.addServiceElement(policy, "Mobile Games", "CLASHOFCLANS", null, null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Mobile Games", "SUPERCELL_COC_HAY", null, null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Mobile Games", null, "SUPERCELL_URL", null, 3001);
	
	                //Pandora
	                UpgradeUtilities.addServiceElement(policy, "Audio", null, "Pandora_host", null, 3001);
	                UpgradeUtilities.addServiceElement(policy, "Audio", null, "Pandora_Referer", null, 3001);
	
	                //iOS Update
	                UpgradeUtilities.addService(policy, "iOS Update");
	                UpgradeUtilities.setServiceParent(policy, "iOS Update", "Appstores");
	                UpgradeUtilities.setServiceGlobalCounter(policy, "iOS Update", 120);
	                UpgradeUtilities.addServiceElement(policy,"iOS Update",null,"iTunes IOS Download",null,3001);
	                UpgradeUtilities.addServiceElement(policy,"iOS Update",null,"OTA IOS Download",null,3001);
	
	                //Xbox Video
	                UpgradeUtilities.addServiceElement(policy,"Video","Xbox_Video",null,null,3001);
	                UpgradeUtilities.addServiceElement(policy,"Video",null,"Xbox_Video_Host",null,3001);
	                UpgradeUtilities.addServiceElement(policy,"Video",null,"Xbox_Video_Referer",null,3001);

                    //Xbox Browsing
                    UpgradeUtilities.addServiceElement(policy,"Xbox","Xbox_Browsing",null,null,3001);               

                    //Google PLay Movies
                    UpgradeUtilities.addServiceElement(policy,"Other Flash Video",null,"GooglePlayMovies",null,3001);

                    //Playstation 4
                    UpgradeUtilities.addServiceElement(policy,"PlayStation","Playstation4",null,null,3001);
                    UpgradeUtilities.addServiceElement(policy,"PlayStation",null,"PS4",null,3001);

                    //Youtube SSL
                    UpgradeUtilities.addServiceElement(policy,"Flash YouTube","YouTube HTTPS",null,null,3001);
                    UpgradeUtilities.addServiceElement(policy,"Flash YouTube","YouTube Video Upload",null,null,3001);
                    
                    //Arte Mediathek
                    UpgradeUtilities.addServiceElement(policy,"Video","Arte_Mediathek",null,null,3001);
                    UpgradeUtilities.addServiceElement(policy,"Video",null,"Arte_Host",null,3001);
                    // result takes the value of this last call only; a false returned by any
                    // earlier call in the block is overwritten.
                    result = UpgradeUtilities.addServiceElement(policy,"Video",null,"Arte_Referer",null,3001);

        	}
            catch(Exception e)
        	{
                // Same reporting as the earlier catch but with a different message. The error text
                // is cleared before ApplyException is thrown, so it is not repeated in a later
                // notification.
                Notification notification = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(),
                    		                                 (byte) 2,(byte) 2,(byte) 0);
            	notification.setUserData(policy);
            	Engage.fireNotification(notification);    	
            	UpgradeUtilities.clearErrorMessages();
            	 throw new ApplyException("Cannot upgrade Default Policy");
        	}
        }
        // true when this step's tag was already present; otherwise the last service-element
        // result.
        return result;
        
    }
    
    /**
     * Upgrades a non-default policy. The tag handling is the same as in upgradeDefaultPolicy, but
     * no failure here throws. A commonUpgradePolicy failure is logged and the upgrade goes on.
     * Each new item is then added with addServiceElementsByBuddyProtocol beside an item already
     * present, named in the later arguments. The method returns the last value assigned to result,
     * which stays true if the tag was present or no call completed.
     */
    public boolean upgradePolicy(Policy policy) throws ApplyException
    {
    	boolean result=true;
    	// Set only by the buddy-protocol blocks below. A commonUpgradePolicy failure is logged in
    	// its own catch and does not set this flag.
    	boolean policyUpgradeFailed = false;
    	try
    	{
    		// Same delegation as in upgradeDefaultPolicy; failures of the previous step are
    		// ignored.
    		if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
    		{
    			prevUpgradeApi.upgradePolicy(policy);   			
    		}
    	}
    	catch (Exception e)
		{
		}
    	
        String previousUpgradeVersion = policy.getUpgradeVersion();
        if (!previousUpgradeVersion.contains(getVersion()))
        {
          
           try {
         	   // Stamped before the work, as in the default path, so a later failure does not
         	   // cause the step to be rerun on the next call.
         	   policy.setUpgradeVersion(previousUpgradeVersion.concat(getVersion()));
			   result = commonUpgradePolicy(policy);
		   } catch (Exception e) {
			   // Unlike the default path, a failure here is only logged at warn level and the
			   // method carries on. The error text is cleared so that the final warning below
			   // lists only failures from the buddy-protocol blocks.
			   logcat.warn("Please note the following problems: "+
					   UpgradeUtilities.getErrorMessages());
			   UpgradeUtilities.clearErrorMessages();
		   }
           
           // In each call below, the second argument names a protocol and the third a flavor,
           // matching items from commonUpgradePolicy. Exactly one of the sixth and seventh
           // arguments names an item already in the policy. Calls inside one try are skipped
           // together after a failure, separate blocks still run, and every failure sets
           // policyUpgradeFailed.
           try
	   		{
        	   //Ameba protocol
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Ameba", null, null, 3001, null,"LinkedIn",null,3001);
	           
	           //Ameba flavor
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Ameba", null, 3001, null,"LinkedIn",null,3001);
	           
	           //Ameba_referer
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Ameba_referer", null, 3001, null,"LinkedIn",null,3001);
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	// The two flavors added for this service get separate blocks, so a failure on the
	       	// first does not skip the second.
	       	try
	   		{
	           //deezer.com
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Deezer_HTTP", null, 3001, "Pandora",null,null,3001);	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //deezer.com
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Deezer", null, 3001, "Pandora",null,null,3001);	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	// Protocol and flavor share one block here, so if the protocol call throws, the flavor
	       	// is not linked.
	       	try
	   		{
	           //Windows Store
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Windows Store",null,null,3001, "Appstore",null,null,3001);
	           
	           //Windows Store Mobile
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"Windows Store Mobile",null,3001, "Appstore",null,null,3001);  
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //Windows Store PC_URL
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"Windows Store PC_URL",null,3001, "Appstore",null,null,3001);
	           
	           //Windows Store PC_UA
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"Windows Store PC_UA",null,3001, "Appstore",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	
	       	
	       	// As above, the protocol and its flavor share a block, so they are linked together or
	       	// the second is skipped.
	       	try
	   		{
	           //iTunes Radio
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "iTunes Radio", null,null,3001, "Pandora",null,null,3001);
	           
	           //iTunes Radio_host
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"iTunes Radio_host",null,3001, "Pandora",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //Titan Fall
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Titan_Fall",null,null,3001, "doom",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //Candy Crush Saga flavor
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"CandyCrushSaga",null,3001, "runescape",null,null,3001);
	           
	           //Candy Crush Saga protocol
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "CandyCrushSaga",null,null,3001, "runescape",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	// Three calls in one block: if the first throws, the other two entries are not added.
	       	try
	   		{
	           //CLASHOFCLANS
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"CLASHOFCLANS",null,null,3001,"game-spy",null,null,3001);
	           
	           //SUPERCELL_COC_HAY
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"SUPERCELL_COC_HAY",null,null,3001,"game-spy",null,null,3001);
	           
	           //SUPERCELL_URL
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"SUPERCELL_URL",null,3001,"game-spy",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //Pandora_host
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Pandora_host",null,3001,"Audio over HTTP",null,null,3001);
	           
	           //Pandora_Referer
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Pandora_Referer",null,3001,"Audio over HTTP",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	// The two download flavors are linked in separate blocks, so each can succeed without
	       	// the other.
	       	try
	   		{
	           //iOS Update
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"iTunes IOS Download",null,3001,"Binary over HTTP",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //iOS Update
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"OTA IOS Download",null,3001,"Binary over HTTP",null,null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	// The protocol and each of its two flavors have separate blocks, unlike the grouped
	       	// entries above.
	       	try
	   		{
	           //Xbox Video
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Xbox_Video",null,null,3001,null,"CCTV",null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //Xbox_Video_Host
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Xbox_Video_Host",null,3001,null,"CCTV",null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	
	       	try
	   		{
	           //Xbox_Video_Referer
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Xbox_Video_Referer",null,3001,null,"CCTV",null,3001);
	           
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	try
	   		{
	           //Xbox_Browsing
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Xbox_Browsing",null,null,3001,"xbox live",null,null,3001);          
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	try
	   		{
	           //GooglePlayMovies
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"GooglePlayMovies",null,3001,"Flash",null,null,3001);          
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	// Flavor first and then protocol, in one block, both beside the same existing item.
	       	try
	   		{
	           //PS4
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"PS4",null,3001,"ps2",null,null,3001);          
	           result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Playstation4",null,null,3001,"ps2",null,null,3001);
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}
	       	// Both protocols are linked beside the same existing item in one block.
	       	try
	   		{
	       		//YouTube HTTPS
	       		result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"YouTube HTTPS",null,null,3001,"Flash YouTube",null,null,3001);
	       		//YouTube Video Upload
	       		result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"YouTube Video Upload",null,null,3001,"Flash YouTube",null,null,3001);
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}	         
	       	// The protocol and its two flavors below each have their own block beside the same
	       	// existing item.
	       	try
	   		{
	       		//Arte Mediathek
	       		result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Arte_Mediathek",null,null,3001,"HyppTV",null,null,3001);
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}	         
	       	
	       	
	       	try
	   		{
	       		//Arte Host
	       		result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Arte_Host",null,3001,"HyppTV",null,null,3001);
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}	 	       	
	       	try
	   		{
	       		//Arte Referer
	       		result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Arte_Referer",null,3001,"HyppTV",null,null,3001);
	   		}
	       	catch(Exception e)
	   		{
	       		policyUpgradeFailed = true;
	   		}	       	
	       	           
        }
        
       // Also reached when the tag was already present; then the flag is false and nothing is
       // logged. All buddy failures share this single warning, built from the error text collected
       // since the clear above.
       if (policyUpgradeFailed)
       {
    	   
        logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
    	UpgradeUtilities.clearErrorMessages();
       }
       // The value of the last call that completed, or true.
       return result;
        
    }

    /*TODO: Need to change the TunableNames*/
    public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException
    {
    	// Updates lookup tables through the session instead of the policy. Unlike the policy
    	// methods there is no tag check: the previous step, the removal and both table
    	// replacements run in that order on every call. It returns true on success, and any
    	// exception from those steps becomes a notification followed by ApplyException.
    	String[] tunableNames={};
    	// The same table name is passed to both the removal and the first replacement below.
    	String httpHostTableName="GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
    	
		// Host patterns and their ids are passed as two arrays of equal length, four entries each,
		// in matching order.
		String[] httpHostMsftLookupPatterns=	{"*:*microsoft.com",
												  "*:*.apple.com",
												  "xv*:*xboxlive.com",
												  "*:*xbox.com"};

		String[] httpHostMsftIds={"35","30","36","37"};
		// Passed to removeEntriesFromLookupTable, which runs on this table before
		// addAndReplaceLookupTable.
		String[] httpHostRemoveIds={"*:*.applecom"};
		
		String rtmpPageUrlPortTableName="GT_LUT_RTMP_PAGEURL";
		// Two page-url patterns with two ids, passed the same way as the host arrays, for a second
		// table.
		String[] pageUrlPagePatterns ={"*ameba.jp:*",
		    		                   "*arte.tv:*"};
		String[] pageUrlIds={"25","26"};


      
       // prevUpgradeApi.upgradeSce runs first inside the same try, so a failure there also skips
       // this step's table changes and goes to the catch below.
       try
       {  prevUpgradeApi.upgradeSce(session, policy);
          //Update the look up tables
          UpgradeUtilities.removeEntriesFromLookupTable(session,httpHostTableName,httpHostRemoveIds);
          UpgradeUtilities.addAndReplaceLookupTable(session, httpHostTableName,httpHostMsftLookupPatterns,httpHostMsftIds);
          UpgradeUtilities.addAndReplaceLookupTable(session, rtmpPageUrlPortTableName,pageUrlPagePatterns,pageUrlIds);
          return true;
   
       }
       catch(Exception e)
       {
    	   // Reports with the session as user data and uses getLastErrorMessage. Unlike the policy
    	   // methods, this path does not clear the error text.
    	   Notification notification = new Notification("Failed to update tunable, tunable name:"+
    			                                        Arrays.toString(tunableNames)+UpgradeUtilities.getLastErrorMessage(),
												    	(byte) 2,(byte) 2,(byte) 0);
		   notification.setUserData(session);
		   Engage.fireNotification(notification);    	
     	   throw new ApplyException("Cannot upgrade Sce");
       }
     
    }
   
    /**
     * Returns the tag with a leading semicolon, e.g. ";5.0.0PP41", so tags appended one after
     * another to a policy's upgrade version stay separated.
     */
    public String getVersion()
    {
        return ";" + version;
    }

    /**
     * Builds the change text for this step. With the current version the tag contains "PP", so the
     * else branch runs. The previous step describes itself first, then commonUpgradePolicy is
     * replayed with a null policy while UpgradeUtilities is in description-only mode under this
     * version.
     */
    public String getDescription()
    {
    	String fullDescription = "";
    	if (!getVersion().contains("PP"))
    	{
    		fullDescription = "This is an FCS version, changes are detailed in release notes.";
    	}
    	else
    	{
	    	// Add Description by apending the previous version
	    	prevUpgradeApi.getDescription();
	    	
	    	// Add changes from this version
	    	UpgradeUtilities.setDescriptionOnly(true);
	    	// Set after prevUpgradeApi.getDescription has run and before commonUpgradePolicy is
	    	// replayed.
	    	UpgradeUtilities.setDescriptionVersion(version);
	        try {
				// Passes null for the policy. Any exception, including the generic one
				// commonUpgradePolicy throws when a step fails, is printed and ignored, so
				// whatever text was gathered is still returned.
				commonUpgradePolicy(null);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			// The string returned by prevUpgradeApi.getDescription above is not used; the result
			// is read only from UpgradeUtilities.upgradeDescription.
			fullDescription = UpgradeUtilities.upgradeDescription.getFullDescription();
		}
    	
    	// Empty unless the tag contains "PP" and the text is read from UpgradeUtilities; fixed
    	// text when it does not.
    	return fullDescription;
    }

    /**
     * Adds protocols, signatures, flavors and family-filter entries, and renames or deletes some
     * existing items, through a long run of UpgradeUtilities calls. Each call or small group has
     * its own try, so a failure is noted and the next step still runs. After every step has run,
     * any failure becomes one generic Exception, whose details the callers read from
     * UpgradeUtilities.getErrorMessages. It returns the value of the last call that completed.
     */
    private boolean commonUpgradePolicy(Policy policy) throws Exception
    {
        boolean result=true;
        // Set by any failing step and checked only after the last step has run.
        boolean policyUpgradeFailed = false;
        try
        {
            //myvideo RTMPT signature
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"myvideo_RTMPT",0xd282300,"myvideo_de");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //myvideo_de_host flavor item
            result = UpgradeUtilities.addFlavorItem(policy,"myvideo_de_host",2,new String[]{"*myvideo3fs",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        // For most new protocols the order is addProtocol with a number, then
        // addNewSignatureToProtocol naming that protocol as its last argument, then
        // addSignaturesToFamiliesFilter. The protocol numbers in this method run from 1360 to
        // 1374, with gaps, and none is used twice.
        try
        {
            //Ameba.jp
            result = UpgradeUtilities.addProtocol(policy,"Ameba",1360);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Ameba signature
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Ameba",0xf160100,"Ameba");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        // Where a flavor gets several patterns, the first goes to addFlavor and the rest to
        // addFlavorItem under the same name, as in the next three steps.
        try
        {
            //ameba.jp
            result = UpgradeUtilities.addFlavor(policy,"Ameba",2,new String[]{"*ameba.jp",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //ameba.com
            result = UpgradeUtilities.addFlavorItem(policy,"Ameba",2,new String[]{"*ameba.com",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            //amebame.com
            result = UpgradeUtilities.addFlavorItem(policy,"Ameba",2,new String[]{"*amebame.com",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            //amebame.jp
            result = UpgradeUtilities.addFlavorItem(policy,"Ameba",2,new String[]{"*amebame.jp",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            //http:referer
            result = UpgradeUtilities.addFlavor(policy,"Ameba_referer",4,new String[]{"*.ameba.jp",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            //http:referer
            result = UpgradeUtilities.addFlavorItem(policy,"Ameba_referer",4,new String[]{"*ameba.d.ad-cloud.jp",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        // The same host pattern is given to two flavors, with 4 for this one and 2 for the next.
        try
        {
            //deezer.com
            result = UpgradeUtilities.addFlavor(policy,"Deezer",4,new String[]{"*deezer.com",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            //deezer.com
        	result = UpgradeUtilities.addFlavor(policy,"Deezer_HTTP",2,new String[]{"*deezer.com",null,null,null});
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
      //Windows Store
        try
        {
            // This protocol receives two signatures below, and both are then added to its family
            // entry in a single call further down.
            result = UpgradeUtilities.addProtocol(policy,"Windows Store",1361);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding Windows Store Mobile to Windows Store
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Windows Store Mobile",0x80b1100,"Windows Store");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding Windows Store PC to Windows Store
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Windows Store PC",0x80b1200,"Windows Store");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
        	// The first of the three patterns goes to addFlavor and the other two to addFlavorItem
        	// under the same flavor name. The three calls share one try, so if the first fails,
        	// the others are skipped.
        	String[] WSMHostPattern1={"*marketplacecontent.windowsphone.com",null,null,null};
        	
        	String[] WSMHostPattern2={"*marketplaceimages.windowsphone.com",null,null,null};
        	
        	String[] WSMHostPattern3={"*marketplaceedgeservice.windowsphone.com",null,null,null};
        	
            //Windows Store Mobile Flavor
            result = UpgradeUtilities.addFlavor(policy,"Windows Store Mobile",2,WSMHostPattern1);
            result = UpgradeUtilities.addFlavorItem(policy,"Windows Store Mobile",2,WSMHostPattern2);
            result = UpgradeUtilities.addFlavorItem(policy,"Windows Store Mobile",2,WSMHostPattern3);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        
      //iTunes Radio
        try
        {
            result = UpgradeUtilities.addProtocol(policy,"iTunes Radio",1362);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding iTunesRadio to iTunes Radio
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"iTunesRadio",0x8010700,"iTunes Radio");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
              // The two patterns share one try: the flavor is created with the first, and the
              // second is appended only if that succeeds.
              String[] iTunesRadioHostPattern1={"*nprnat-i.akamaihd.net",null,null,null};

              String[] iTunesRadioHostPattern2={"*streaming.itunesfestival.com",null,null,null};
              
          //iTunes Radio Flavor
              result = UpgradeUtilities.addFlavor(policy,"iTunes Radio_host",2,iTunesRadioHostPattern1);
              result = UpgradeUtilities.addFlavorItem(policy,"iTunes Radio_host",2,iTunesRadioHostPattern2);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
              //Adding iTunesRadio to iTunes Radio
              result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"iTunes Radio", new String[]{"iTunesRadio"},14);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
     //Titan Fall
        try
        {
            result = UpgradeUtilities.addProtocol(policy,"Titan_Fall",1363);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding Titan_Fall_UDP to Titan_Fall
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Titan_Fall_UDP",0x10182100,"Titan_Fall");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
       
       //Candy Crush Saga
        
        try
        {
        	// The same name is used here for a flavor, and in the next steps for a protocol, a
        	// signature and a family entry.
        	String[] CandyCrushSagaPattern={"*candycrush.king.com",null,null,null};

            //Candy Crush Saga Flavor
            result = UpgradeUtilities.addFlavor(policy,"CandyCrushSaga",2,CandyCrushSagaPattern);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            result = UpgradeUtilities.addProtocol(policy,"CandyCrushSaga",1364);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding CandyCrushSaga to CandyCrushSaga
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"CandyCrushSaga",0x10181100,"CandyCrushSaga");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        //Mobile Games
        try
        {
            // Two protocols are added here, each with one signature; their family entries follow
            // after the flavor step below.
            result = UpgradeUtilities.addProtocol(policy,"SUPERCELL_COC_HAY",1365);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding SUPERCELL_COC_HAY_SSL to SUPERCELL_COC_HAY
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"SUPERCELL_COC_HAY_SSL",0x10183000,"SUPERCELL_COC_HAY");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
            result = UpgradeUtilities.addProtocol(policy,"CLASHOFCLANS",1366);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        try
        {
            //Adding CLASHOFCLANS_TCP to CLASHOFCLANS
            result = UpgradeUtilities.addNewSignatureToProtocol(policy,"CLASHOFCLANS_TCP",0x10183100,"CLASHOFCLANS");
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
             String[] supercellUrlHostPattern1={"*supercell.net",null,null,null};
             
        	 //SUPERCELL_URL Flavor
             result = UpgradeUtilities.addFlavor(policy,"SUPERCELL_URL",2,supercellUrlHostPattern1);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
              //Adding SUPERCELL_COC_HAY_SSL to SUPERCELL_COC_HAY
              result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"SUPERCELL_COC_HAY", new String[]{"SUPERCELL_COC_HAY_SSL"},12);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
              //Adding CLASHOFCLANS_TCP to CLASHOFCLANS
              result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"CLASHOFCLANS", new String[]{"CLASHOFCLANS_TCP"},12);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }
        
        try
        {
              //Adding CandyCrushSaga to CandyCrushSaga
              result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"CandyCrushSaga", new String[]{"CandyCrushSaga"},12);
        }
        catch(Exception e)
        {
            policyUpgradeFailed = true;
        }

        //Windows Store PC_URL
        try
        {
           // First pattern of a flavor that gets a second one in the next step.
           String[] windowsStorePCPattern1={"*ws.microsoft.com",null,null,null};

           //windows Store PC Flavor
           result = UpgradeUtilities.addFlavor(policy,"Windows Store PC_URL",2,windowsStorePCPattern1);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }

        try
        {
           // Unlike the first pattern, this one also fills the second slot.
           String[] windowsStorePCPattern2={"*apps.microsoft.com","/winstore*",null,null};

           result = UpgradeUtilities.addFlavorItem(policy,"Windows Store PC_URL",2,windowsStorePCPattern2);

       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }

       try
       {
           //Windows Store PC_UA
           result = UpgradeUtilities.addFlavor(policy,"Windows Store PC_UA",1,new String[]{"WinAppStore*"});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }

       try
       {
           //Adding Windows Store Mobile & Windows Store PC to Family
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Windows Store", new String[]{"Windows Store Mobile","Windows Store PC"},14);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }   
        
       try
       {
           //Adding Titan_Fall_UDP to Titan_Fall
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Titan_Fall", new String[]{"Titan_Fall_UDP"},12);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }  
       
       try
       {
       //Adding Pandora_SSL to Pandora
           result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Pandora_SSL", 0xf020200, "Pandora");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //Pandora_host
       try
       {
           String[] pandoraHostPattern1={"*.p-cdn.com",null,null,null};

           //Pandora_host Flavor
           result = UpgradeUtilities.addFlavor(policy,"Pandora_host",2,pandoraHostPattern1);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Pandora_Referer
           result = UpgradeUtilities.addFlavor(policy,"Pandora_Referer",4,new String[]{"*pandora.com",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //iOS Download
       try
       {
           // The two download flavors share the first and second slots and differ only in the
           // third.
           String[] iOSHTTPDownloadHostPattern={"appldnld.apple.com","/iOS*","*.ipsw",null};

           //iOS Download Flavor
           result = UpgradeUtilities.addFlavor(policy,"iTunes IOS Download",2,iOSHTTPDownloadHostPattern);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           String[] iOSHTTPDownloadHostPattern={"appldnld.apple.com","/iOS*","*.zip",null};

           //iOSDownload Flavor
           result = UpgradeUtilities.addFlavor(policy,"OTA IOS Download",2,iOSHTTPDownloadHostPattern);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
   //Xbox Video
       try
       {
           String[] xboxVideoHostPattern={"*video.xbox.com",null,null,null};

           //Xbox Video Host Flavor
           result = UpgradeUtilities.addFlavor(policy,"Xbox_Video_Host",2,xboxVideoHostPattern);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           result = UpgradeUtilities.addFlavorItem(policy,"Xbox_Video_Host",2, new String[]{"*images-eds.xboxlive.com",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           String[] xboxVideoRefPattern={"*video.xbox.com",null,null,null};

           //Xbox Video Referer Flavor
           result = UpgradeUtilities.addFlavor(policy,"Xbox_Video_Referer",4,xboxVideoRefPattern);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           // Fills the first and third slots and leaves the second null, unlike the path patterns
           // above.
           result = UpgradeUtilities.addFlavorItem(policy,"Xbox_Video_Referer",4, new String[]{"*xbox.com",null,"*/video",null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Xbox_VIdeo Protocol
           result = UpgradeUtilities.addProtocol(policy,"Xbox_Video",1367);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Xbox_Video Family
           result =  UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Xbox_Video",new String[]{"Xbox_VIDEO_HTTP"},17);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }

       try
       {
           //Xbox video SSL
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Xbox_video_SSL",0xd273100,"Xbox_Video");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Xbox Video HTTP
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Xbox_VIDEO_HTTP",0xd273200,"Xbox_Video");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           // One of the steps that removes an existing item; like every other step, a failure here
           // only sets the flag.
           result = UpgradeUtilities.safeDeleteFlavor(policy, "Xbox_http");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
    	   // New protocol that receives two signatures below, with only the second of them placed
    	   // in its family entry.
    	   result = UpgradeUtilities.addProtocol(policy,"Xbox_Browsing",1368);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Xbox_login Protocol
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"xbox_login",0xd273300,"Xbox_Browsing");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Xbox_http Protocol
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"xbox_http",0xd273400,"Xbox_Browsing");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Xbox_Browsing
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Xbox_Browsing", new String[]{"xbox_http"},12);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Starcraft HTTP
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"StarCraft2_HTTP",0x10070200,"Starcraft2-Gaming");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       //Starcraft2-Gaming
       try
       {
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Starcraft2-Gaming", new String[]{"StarCraft2_HTTP"},12);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
    	   // The only flavor in this method whose single pattern also fills the second slot at
    	   // creation.
    	   String[] GooglePlayMoviesPatterns = {"*.play.google.com", "/videoplayback*",null,null};
    	   result = UpgradeUtilities.addFlavor(policy,"GooglePlayMovies",2, GooglePlayMoviesPatterns);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       //Playstation 4 protocol
       try
       {
    	   result = UpgradeUtilities.addProtocol(policy,"Playstation4",1370);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //PlayStation 4 signature
       try
       {
           // Protocol and signature share one name; that signature is then added to the family
           // entry twice.
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Playstation4",0x10190100,"Playstation4");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //Playstation 4 to PlayStation family
       try
       {
           // The same signature is added to the same family entry twice, first with 12 and then
           // with 14.
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Playstation4", new String[]{"Playstation4"},12);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //Playstation 4 to PlayStation family
       try
       {
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Playstation4", new String[]{"Playstation4"},14);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //PS4 FLAVOR
       try
       {
           // First of three patterns for this flavor; the next two are appended with
           // addFlavorItem.
           String[] ps4flavor = {"*prod.dl.playstation.net",null,null,null};

           //PS4
           result = UpgradeUtilities.addFlavor(policy,"PS4",2,ps4flavor);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           String[] ps4flavor = {"*np.community.playstation.net",null,null,null};

           //PS4
           result = UpgradeUtilities.addFlavorItem(policy,"PS4",2,ps4flavor);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           String[] ps4flavor = {"*ps4.update.playstation.net",null,null,null};

           //PS4
           result = UpgradeUtilities.addFlavorItem(policy,"PS4",2,ps4flavor);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
	       //Youtube HTTPS
	       result = UpgradeUtilities.addProtocol(policy,"YouTube HTTPS",1371);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       // Both signatures share one try; if the first fails, the second is not added, and the
       // family call below names both.
       try
       {
    	   //YouTube Video Streaming Over SSL
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"YouTube Video Streaming Over SSL",0xd300000,"YouTube HTTPS");
           
           //YouTube Over SSL (Basic) 
           result = UpgradeUtilities.addNewSignatureToProtocol(policy,"YouTube Over SSL",0x300a000,"YouTube HTTPS");
           
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //Add YouTube SSL signatures to family
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"YouTube HTTPS", new String[]{"YouTube Video Streaming Over SSL","YouTube Over SSL"},17);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {   
	       //Youtube Video Upload
	       result = UpgradeUtilities.addProtocol(policy,"YouTube Video Upload",1372);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {   
	   	   //YouTube Video Upload over SSL
	       result = UpgradeUtilities.addNewSignatureToProtocol(policy,"YouTube Video Upload Over SSL",0x300a100,"YouTube Video Upload");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {   
	 	   //Add upload signature to family
	       result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"YouTube Video Upload", new String[]{"YouTube Video Upload Over SSL"},17);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }

       try
        {
           String[] flavorServer = {"*download.windowsupdate.com","/msdownload/update/*",null,null};
           String[] flavorServer2 = {"*download.windowsupdate.com",null,null,null};
           // updateFlavorItem receives two patterns for the same host: the first has a path in the
           // second slot, the second does not.
           result = UpgradeUtilities.updateFlavorItem(policy, "Windows Update Download", 2, flavorServer, flavorServer2);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {   
	       //Add Arte
	       result = UpgradeUtilities.addProtocol(policy,"Arte_Mediathek",1374);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }

       try
       {
	       result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Arte_Mediathek",0xd2a0100,"Arte_Mediathek");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
   	       result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Arte_Mediathek", new String[]{"Arte_Mediathek"},17);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
   	       
       try
       {
	       // First pattern for this flavor; the following steps append further host patterns one
	       // at a time.
	       result = UpgradeUtilities.addFlavor(policy,"Arte_Host",2,new String[]{"*arte.tv",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
	       result = UpgradeUtilities.addFlavorItem(policy,"Arte_Host",2,new String[]{"*artevod.com",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
	       result = UpgradeUtilities.addFlavorItem(policy,"Arte_Host",2,new String[]{"*arteradio.com",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
	       result = UpgradeUtilities.addFlavorItem(policy,"Arte_Host",2,new String[]{"*artestras.vo.llwnd.net",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
	       result = UpgradeUtilities.addFlavorItem(policy,"Arte_Host",2,new String[]{"*artestras.vo.llwnxd.net",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
	       result = UpgradeUtilities.addFlavorItem(policy,"Arte_Host",2,new String[]{"*arte-edition.de",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
	       
       try
       {
	       result = UpgradeUtilities.addFlavor(policy,"Arte_Referer",4,new String[]{"*arte.tv",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
     //OneDrive add host flavrs
       try
       {
      	   // Both host items are added under the existing flavor name before the protocol,
      	   // signature and flavor of that name are renamed below.
      	   result = UpgradeUtilities.addFlavorItem(policy,"SkyDrive",2,new String[]{"*onedrive.live.com",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
      	   result = UpgradeUtilities.addFlavorItem(policy,"SkyDrive",2,new String[]{"*skydrive.live.com",null,null,null});
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       try
       {
           // The protocol, signature and flavor of one old name are renamed in separate steps,
           // with an old signature deleted between them. Each step fails on its own.
           result = UpgradeUtilities.safeRenameProtocol(policy, "SkyDrive", "OneDrive");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           result = UpgradeUtilities.safeRenameSignature(policy, "SkyDrive", "OneDrive");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           result = UpgradeUtilities.safeDeleteSignature(policy, "SkyDriveNetDnld");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //renaming SkyDrive flavor to OneDrive
           result = UpgradeUtilities.renameFlavor(policy, "SkyDrive", "OneDrive");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           //renaming Windows Update Self Update to Windows Update
           result = UpgradeUtilities.renameFlavor(policy, "Windows Update Self Update", "Windows Update");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           result = UpgradeUtilities.safeRenameSignature(policy, "Windows Update over SSL", "Windows Update");
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       try
       {
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Windows Update", new String[]{"Windows Update"},16);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       //Add Ameba to family filter
       try
       {
           // Family entries for signatures added earlier in this method are made here, after those
           // signatures have been added.
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Ameba", new String[]{"Ameba"},14);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       //Pandora SSL
       try
       {
           result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Pandora", new String[]{"Pandora_SSL"},14);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       //Adding Pandora Audio to family filter
       try
       {
    	   // Names a family entry and signature that this method does not add.
    	   result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,"Pandora Audio", new String[]{"Pandora Audio"}, 14);
       }
       catch(Exception e)
       {
           policyUpgradeFailed = true;
       }
       
       
       
       // Any failed step, from first to last, ends here as one generic Exception; callers then
       // read the details from UpgradeUtilities. result, the value of the last completed call, is
       // not returned when this throws.
       if (policyUpgradeFailed)
       {
    	   throw new Exception("Cannot upgrade common Policy");
       }
       return result;
    }
    
}
