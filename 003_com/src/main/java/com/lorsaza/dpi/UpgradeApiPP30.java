/*
 * Upgrades a policy and the SCE to release 3.7.5PP30, always running the previous upgrade object
 * (PP29) first so that upgrades apply in order. Each policy method checks a cumulative
 * upgrade-version string on the policy and skips work that string already records.
 * commonUpgradePolicy holds the protocol, signature, flavor and zone changes that both the
 * default-policy and regular-policy paths share. getDescription reruns those same changes in the
 * utilities' description-only mode to build a text summary. Errors pass through the static message
 * buffer in UpgradeUtilities, which callers read and then clear.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP30 implements UpgradeApiInterface {

    /**
     * Logger used by upgradePolicy, which reports problems as warnings instead of failing the
     * upgrade.
     */
    private static Category logcat = Category.getInstance(UpgradeApiPP30.class);

     /**
      * Release label for this upgrade; getVersion adds a leading ";" to it before it is appended
      * to, or searched for in, a policy's upgrade-version string.
      */
     public String version = "3.7.5PP30";

     /**
      * Next-older upgrade in the chain; every public upgrade method calls it before doing its own
      * work.
      */
     public UpgradeApiPP29 prevUpgradeApi = new UpgradeApiPP29();

    /**
     * Upgrades the default policy; unlike upgradePolicy, any failure here fires a user
     * notification and throws ApplyException.
     */
    public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		boolean result = true;
	try {
    	      // Runs the older upgrade only when its version marker is missing; a failure there is
    	      // swallowed, so this release's changes are still attempted.
    	      if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
    	        	prevUpgradeApi.upgradeDefaultPolicy(policy);
            }
    	} catch (Exception e) {
        	// Ignore exception if prevUpgradeApi throws exception
    	}
	String upgradeVersion = policy.getUpgradeVersion();		
	// Matching on ";3.7.5PP30" rather than on a count of upgrades means that running this a second
	// time does nothing and returns true.
	if (!upgradeVersion.contains(getVersion())) {
		// apply standard changes
		try {
             	   // The marker is written before the changes run, so after a failure the policy
             	   // still records this version and a later call will skip it. For example, a
             	   // string ending in ";X" becomes one ending in ";X;3.7.5PP30".
             	   policy.setUpgradeVersion(upgradeVersion.concat(
			   this.getVersion()));                   
            		result = commonUpgradePolicy(policy);
        	} 
	 	catch (Exception e) {
            		// Collects the messages that UpgradeUtilities gathered during
            		// commonUpgradePolicy and shows them to the user, with the policy as the
            		// notification's data.
            		Notification notification =
             	       new Notification(
                   	 "Please note the following problems: " + 
		UpgradeUtilities.getErrorMessages(),
                    	(byte) 2,
                    	(byte) 2,
                   	(byte) 0);
               		notification.setUserData(policy);
               		Engage.fireNotification(notification);
		// The shared buffer is cleared before the throw so these messages do not leak into later
		// notifications.
		UpgradeUtilities.clearErrorMessages();
		throw new ApplyException("Cannot upgrade Default Policy");
        	}
		try {
		// adding service elements to the default policy
		result = UpgradeUtilities.addServiceElement(policy, "Other VoIP",
                                "LineVoip", null, null, 3001);
                result = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging",
                                "LineMessenger", null, null, 3001);
                result = UpgradeUtilities.addServiceElement(policy, "Commercial Media Distribution",
                                "Appstore", null, null, 3001);
                result = UpgradeUtilities.addServiceElement(policy, "Other File Sharing",
                                "GoogleDrive", null, null, 3001);
                result = UpgradeUtilities.addServiceElement(policy, "Other Social Sites",
                                "GoogleGoggles", null, null, 3001);
                result = UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",
                                "Audio over HTTP", "SlackerAudio", null,
				3001);
		 result = UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",
                                null, "SlackerLogin", null,
                                3001);
		  result = UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",
                                null, "Slacker", null,
				3001);
		 result = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging",
				null, "GaduGaduRadioNew", null, 				
				3001);
		 result = UpgradeUtilities.addServiceElement(policy, "HTTP",
                                "Opera Mobile", null, null,
                                3001);
		 result = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging",
                                "eBuddy", null, null ,
                                3001);
		// The RTMP element is removed from the RTMP service before the new iPlayer service claims
		// it. Creating the service comes before setting its parent, counter and elements, because
		// those calls name it.
		result = UpgradeUtilities.removeServiceElement(policy, "RTMP", "BBC iPlayer over RTMP",
                                null, null, 3001);
                 // iPlayer service
		result = UpgradeUtilities.addService(policy, "BBC iPlayer Streaming");
                result = UpgradeUtilities.setServiceParent(policy,
                                "BBC iPlayer Streaming", "Streaming");
                result = UpgradeUtilities.setServiceGlobalCounter(policy,
                                "BBC iPlayer Streaming", 102);
                result = UpgradeUtilities.addServiceElement(policy, "BBC iPlayer Streaming",
                                "BBC iPlayer over RTMP",
                                null, null,
                                3001);
		result = UpgradeUtilities.addServiceElement(policy, "BBC iPlayer Streaming",
                                "RTMP", null, "BBCIplayerZone",
                                3001);
                result = UpgradeUtilities.addServiceElement(policy, "BBC iPlayer Streaming",
                                "HTTP Browsing",
				"BBCIplayerWatchLive", null, 3001);

		} catch (Exception e) {
        		Notification notification =
                	new Notification(
                    "Unable to add service element due to: " + 
		UpgradeUtilities.getErrorMessages(),
                    (byte) 2,
                    (byte) 2,
                    (byte) 0);
 		 notification.setUserData(policy);
  		 Engage.fireNotification(notification);
		UpgradeUtilities.clearErrorMessages();
    		throw new ApplyException("Cannot upgrade Default Policy");
		}
	}
	return result;
    }

    /**
     * Upgrades a user policy, placing each new protocol or flavor into whichever service already
     * holds a related "buddy" element, since user policies may have rearranged services. Failures
     * are logged rather than thrown.
     */
    public boolean upgradePolicy (Policy policy) throws ApplyException {
        // Apply previous upgrades
	 boolean result = true;
	 // Set by any failed step below; it only decides whether a single warning with the accumulated
	 // messages is logged at the end.
	 int errorFlag = 0;
        try {
            if (!policy.getUpgradeVersion().contains(
	prevUpgradeApi.getVersion())) {
                // Same chaining rule as in upgradeDefaultPolicy: the older upgrade runs only if
                // its marker is absent, and its exceptions are ignored.
                prevUpgradeApi.upgradePolicy(policy);
            }
        } 
	catch (Exception e) {
            // Ignore exception if prevUpgradeApi throws exception
        }
	String upgradeVersion = policy.getUpgradeVersion();		
	if (!upgradeVersion.contains(getVersion())) {
		// apply standard changes
		try {
            	    policy.setUpgradeVersion(upgradeVersion.concat(
		this.getVersion()));
                 // A failure in the common changes is logged and the buffer cleared, but the
                 // service placement below still runs.
                 result = commonUpgradePolicy(policy);
       		 } catch (Exception e) {
 	           logcat.warn("Please note the following problems: " + 
			UpgradeUtilities.getErrorMessages());
	    	   UpgradeUtilities.clearErrorMessages();		
        	}
	// Adding protocol element LineVoip to the service that holds Skinny
        try {
                // Each placement sits in its own try, so one missing buddy element does not block
                // the others. Arguments come in two groups of four: the element to add, then the
                // element that identifies the target service.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "LineVoip", null, null, 3001,
                        "Skinny", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }

	// Adding protocol element LineMessenger to the service that holds Jabber
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "LineMessenger", null, null, 3001,
                        "Jabber", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }

	// Adding protocol element Appstore to the service that holds iTunes
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "Appstore", null, null, 3001,
                        "iTunes", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }   
        // Adding protocol element GoogleDrive to the service that holds Dropbox
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "GoogleDrive", null, null, 3001,
                        "Dropbox", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
		// Adding protocol element GoogleGoggles to the service that holds the Orkut flavor
        try {
                // Here the buddy is located by its flavor in the second slot, with the protocol
                // slot null.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "GoogleGoggles", null, null, 3001,
                        null, "Orkut", null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
		// Adding protocol element eBuddy to the service that holds ooVoo
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "eBuddy", null, null, 3001,
                        "ooVoo", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
	  // Adding SlackerAudio over "Audio over HTTP" to the service that holds Pandora Audio
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "Audio over HTTP", "SlackerAudio", null, 3001,
                        "Pandora Audio", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
	// Adding flavor SlackerLogin to the service that holds Pandora Audio
        try {
                // A null protocol with a flavor name adds a bare flavor element; the three Slacker
                // elements all land in the service that holds Pandora Audio.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        null, "SlackerLogin", null, 3001,
                        "Pandora Audio", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
	// Adding flavor Slacker to the service that holds Pandora Audio
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        null, "Slacker", null, 3001,
                        "Pandora Audio", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
	// Adding flavor GaduGaduRadioNew to the service that holds ooVoo
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        null, "GaduGaduRadioNew", null, 3001,
                        "ooVoo", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
	// Adding protocol element Opera Mobile to the service that holds HTTP Browsing
        try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                        "Opera Mobile", null, null, 3001,
                        "HTTP Browsing", null, null, 3001);
        } catch (Exception e) {
		errorFlag = 1;
        }
	 try {
	   // The iPlayer service is rebuilt only when the RTMP element is not already in a service
	   // named "BBC iPlayer Streaming". Any exception in this block sets errorFlag and skips the
	   // steps after it.
	   if (!"BBC iPlayer Streaming".equals(UpgradeUtilities.findServiceByServiceElements(policy,
                                "BBC iPlayer over RTMP", null, null,
                                3001).getName())) {

                // iPlayer service
		result = UpgradeUtilities.removeServiceElement(policy, "RTMP", "BBC iPlayer over RTMP",
                                null, null, 3001);
		 result = UpgradeUtilities.addService(policy, "BBC iPlayer Streaming");
                result = UpgradeUtilities.setServiceParent(policy,
                                "BBC iPlayer Streaming", "Streaming");
                result = UpgradeUtilities.setServiceGlobalCounter(policy,
                                "BBC iPlayer Streaming", 102);
                result = UpgradeUtilities.addServiceElement(policy, "BBC iPlayer Streaming",
                                "BBC iPlayer over RTMP",
                                null, null,
                                3001);
		result = UpgradeUtilities.addServiceElement(policy, "BBC iPlayer Streaming",
                                "RTMP", null, "BBCIplayerZone",
                                3001);
                result = UpgradeUtilities.addServiceElement(policy, "BBC iPlayer Streaming",
                                "HTTP Browsing",
				"BBCIplayerWatchLive", null, 3001);
	  }
	 } catch (Exception e) {
                 errorFlag = 1;
         }
	}
	// This check sits outside the version test, but errorFlag can only become nonzero inside it.
	if (errorFlag != 0) {
                                logcat.warn("Unable to add service element due to: " +
                                 UpgradeUtilities.getErrorMessages());
                                UpgradeUtilities.clearErrorMessages();
        }

	// As in upgradeDefaultPolicy, result reflects only the last step that completed.
	return result;
   }

    /**
     * Updates SCE tunables and a lookup table through the session. There is no version check here,
     * and a failure anywhere, including in the older upgrade, aborts with a notification.
     */
    public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException {
		String tunableNames[] = {};
		String lutName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		String[] removalKeys = { "*:*speedy.sh" };
		String[] addKeys= { "*:*speedyshare.com" };
		String[] valAddKeys = { "19" };

        try {
            // Unlike the policy methods, an exception from the older SCE upgrade is not swallowed,
            // so this release's SCE changes are skipped.
            prevUpgradeApi.upgradeSce(sessionObject, policy);

			//Set tunables
            UpgradeUtilities.setTunables(sessionObject, new String[]{"PL_AGING_WHATSAPP_CHAT_FLOW"}, new Object[]{"600"});
			// Tunables are set one name/value pair per call; the values are passed as strings.
			UpgradeUtilities.setTunables(sessionObject, new String[]{"PL_AGING_UUCALL_LOGIN"}, new Object[]{"3000"});            
            
            //Set Lut
            UpgradeUtilities.removeEntriesFromLookupTable(sessionObject, lutName, removalKeys);
            // The old host key is removed before the replacement key is added, with the value at
            // the same index in valAddKeys.
            UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutName, addKeys, valAddKeys);
		} catch (Exception e) {
            // The message uses the last single error message rather than the full buffer, and the
            // session object is attached as the notification's data.
            Notification notification =
                    new Notification(
                            "Failed to update tunable, tunable name:" + tunableNames +
                                    UpgradeUtilities.getLastErrorMessage(),
                            (byte) 2,
                            (byte) 2,
                            (byte) 0);
            notification.setUserData(sessionObject);
			Engage.fireNotification(notification);
			throw new ApplyException("Cannot upgrade Sce");
		}
        return true;
    }

     public String getVersion() {
        // The leading ";" separates versions inside the cumulative upgrade string that the policy
        // methods test with contains.
        return ";" + version;
    }

    public String getDescription() {
        // Only a version label without "PP" takes this fixed text. With the current label
        // "3.7.5PP30", the chain description is always built.
        if (!this.getVersion().contains("PP")) {
            return "This is an FCS version, changes are detailed in " +
                "release notes.";
        }
	// Make previous upgrades describe themselves first
	prevUpgradeApi.getDescription();
	// Description-only mode is set here and not reset within this method. Passing a null policy to
	// commonUpgradePolicy relies on that mode to record text instead of changing a policy.
	UpgradeUtilities.setDescriptionOnly(true);
	UpgradeUtilities.setDescriptionVersion(version);
	// Describe this upgrade's changes
	try {
	commonUpgradePolicy(null);
	} catch (Exception e) {
	 // Errors while describing are printed and ignored, so whatever was collected is still
	 // returned.
	 e.printStackTrace();
        }
        // The text comes from the static upgradeDescription, so it includes every entry added by
        // the older upgrades and by this one.
        return UpgradeUtilities.upgradeDescription.getFullDescription();
    }

     /**
      * Applies the protocol, signature, flavor and zone changes that both policy paths share.
      * Every step runs even if earlier ones fail, and a single generic Exception is thrown at the
      * end if any step failed.
      */
     private boolean commonUpgradePolicy(Policy policy) throws Exception {
	   boolean result = true;
	   int errorFlag = 0;
	   try {
            // The protocol must exist before addNewSignatureToProtocol can attach signatures to it
            // by name, so each addProtocol comes before its signatures.
            result = UpgradeUtilities.addProtocol(policy, 
	"LineVoip", 1213);
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Line SIP", 87032320, "LineVoip");
        }
  	catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addProtocol(policy, 
	"LineMessenger", 1214);
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Line SSL", 87032064, "LineMessenger");
        }
  	catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addProtocol(policy, 
	"Appstore", 1215);
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Appstore Download", 134284544, "Appstore");
        }
  	catch (Exception e) {
		errorFlag = 1;
	}

	// A protocol can receive several signatures; Appstore gets two separate ones, each added in
	// its own try.
	try {
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Appstore Download-Unidirectional Client Request", 134284800, "Appstore");
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
            result = UpgradeUtilities.addProtocol(policy, 
	"GoogleDrive", 1217);
        }
  	catch (Exception e) {
		errorFlag = 1;
	}
	 
	try {
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"GoogleDrive", 251985920, "GoogleDrive");
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addProtocol(policy, 
	"GoogleGoggles", 1218);
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"GoogleGoggles", 50409472, "GoogleGoggles");
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             // The number is the flavor type passed through to UpgradeUtilities. The four-slot
             // array holds host-like and path-like wildcard patterns, with unused slots set to
             // null.
             result = UpgradeUtilities.addFlavor(policy, "SlackerAudio", 
	2, new String[] {"*slacker.com", "/c2/transcodings/*", 
	null, "cl=webplayer*"} );
        }
	catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addFlavor(policy, "SlackerLogin", 
	2, new String[] {"*slacker.com", "/mapper/s=*", 
	null, null} );
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addFlavor(policy, "Slacker", 
	4, new String[] {"*slacker.com", "/webplayer/index_embed*", 
	null, null} );
        }
	catch (Exception e) {
		errorFlag = 1;
	}

	try {
             // The same pattern shape is used to remove a matching item from an existing flavor
             // instead of adding one.
             result = UpgradeUtilities.removeFlavorItem(policy, "SpeedyShare", 
	2, new String[] {"*speedyshare.com", "/file*", 
	null, null} );
        }
  	catch (Exception e) {
		errorFlag = 1;
	}

	try {
             // Signatures can be attached to an existing protocol (here GaduGadu) without adding a
             // new one first.
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Gadu Gadu Login New", 185533440, "GaduGadu");
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Gadu Gadu Chat-Photo-FT New", 185533696, "GaduGadu");
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addFlavor(policy, "GaduGaduRadioNew", 
	2, new String[] {"gg.adocean.pl", null, 
	null, null} );
        }
  	catch (Exception e) {
		errorFlag = 1;
	}
 
	try {
             result = UpgradeUtilities.addProtocol(policy, 
	"Opera Mobile", 1220);
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"Opera Mobile", 50413568, "Opera Mobile");
        }
  	catch (Exception e) {
		errorFlag = 1;
	}

	try {  
             result = UpgradeUtilities.addProtocol(policy, 
	"eBuddy", 1221);
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {  
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"eBuddy", 189792512, "eBuddy");
        }
	 catch (Exception e) {
		errorFlag = 1;
	}

	try {
             // These signatures attach to the "BBC iPlayer over RTMP" protocol, which both policy
             // paths then move into the new iPlayer service.
             result = UpgradeUtilities.addNewSignatureToProtocol(policy, 
	"BBC iPlayer over WatchLive RTMP", 120522240, "BBC iPlayer over RTMP" );
        }
  	catch (Exception e) {
		errorFlag = 1;
	}

	try {
             result = UpgradeUtilities.addNewSignatureToProtocol(policy,
        "BBC iPlayer over ListenLive RTMP", 120522496, "BBC iPlayer over RTMP" );
        }
         catch (Exception e) {
                errorFlag = 1;
        }

	try {
            result = UpgradeUtilities.addFlavor(policy, "BBCIplayerWatchLive",
        2, new String[] {"*live.bbc.co.uk.edgesuite.net", "/hds-live*",
        null, null} );
        }
        catch (Exception e) {
                errorFlag = 1;
        }

	try {
            // addFlavor creates the flavor with its first pattern, and addFlavorItem appends a
            // further pattern to the same flavor.
            result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerWatchLive",
        2, new String[] {"bbcfmhds.vo.llnwd.net", "/hds-live*",
         null, null}  );
        }
        catch (Exception e) {
                errorFlag = 1;
        }

	try {
	String[] zoneItems = new String[] {"194.25.94.95"};
        String[] zoneItems1 = new String[] {"95.140.225.210"};
        String[] zoneItems2 = new String[] {"77.109.169.219"};
        String[] zoneItems3 = new String[] {"62.14.19.175"};

	// The zone is created with one address, then four more are appended one per call. All of these
	// share one try, so a failure at any step skips the zone items that follow.
	result = UpgradeUtilities.addZone(policy, "BBCIplayerZone", "194.25.94.86");
	result = UpgradeUtilities.addZoneItem(policy, "BBCIplayerZone", zoneItems );
	result = UpgradeUtilities.addZoneItem(policy, "BBCIplayerZone", zoneItems1 );
	result = UpgradeUtilities.addZoneItem(policy, "BBCIplayerZone", zoneItems2 );
	result = UpgradeUtilities.addZoneItem(policy, "BBCIplayerZone", zoneItems3 );

	}

         catch (Exception e) {
                errorFlag = 1;
        }

	// The caller only sees that something failed; the details stay in the UpgradeUtilities message
	// buffer for the caller to read and clear.
	if (errorFlag != 0) {
		 throw new Exception("Cannot upgrade common Policy");  
	}
	   return result;

  }
}
