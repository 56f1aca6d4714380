/*
 * Brings a policy and its lookup tables up to level 4.1.0PP39. It first lets the PP38 upgrader
 * run, then applies this level's additions. Both policy paths share one set of protocol, signature
 * and flavor edits in commonUpgradePolicy and then attach the new protocols and flavors to
 * services: upgradeDefaultPolicy names the target services directly, while upgradePolicy copies
 * each entry into the services where an existing buddy protocol or flavor already sits. A marker
 * string on the policy, extended with ';4.1.0PP39', keeps a policy from being upgraded twice at
 * this level. Errors that UpgradeUtilities gathers are reported either as a Notification plus
 * ApplyException or as a log warning, and are then cleared.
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
 * Before its own work, each upgrade method calls prevUpgradeApi, so a PP38 level missing from the
 * marker is applied first. upgradeSce writes lookup-table rows through a SessionObject, and
 * getDescription replays the common edits to build release text.
 */
public class UpgradeApiPP39 implements UpgradeApiInterface {

	/**
	 * Used only by upgradePolicy, which logs its failures instead of throwing them.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP39.class);
	/**
	 * Plain level name. getVersion prefixes it with ';' to build the token stored in the policy
	 * marker, and getDescription passes it unprefixed to setDescriptionVersion. It is public and
	 * non-final, so changing it changes both the marker token and the 'PP' test in getDescription.
	 */
	public String version = "4.1.0PP39";
	/**
	 * Previous level in the chain, created once per instance. upgradeDefaultPolicy, upgradePolicy,
	 * upgradeSce and getDescription all call it before doing this level's work; getVersion does
	 * not.
	 */
	public UpgradeApiPP38 prevUpgradeApi = new UpgradeApiPP38();

	/**
	 * Upgrades the default policy in three stages: the PP38 chain, the common edits, then placing
	 * each new protocol or flavor into a named service. A failure in the common edits or in the
	 * placement fires a Notification with the collected error text, clears that text and throws
	 * ApplyException. Otherwise the method returns the last addServiceElement result, or true when
	 * the marker already holds this level.
	 */
	@Override
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		
		// Stays true when this level is already in the marker. Otherwise only the final
		// addServiceElement call overwrites it.
		boolean status = true;

		// Runs PP38's default upgrade only when PP38's token is missing from the marker. Any
		// exception from that step, or from reading the marker, is swallowed so that this level
		// still proceeds.
		try {
			String prevVersion = policy.getUpgradeVersion();
			// contains tests for a substring of the accumulated marker. For example, a marker
			// ending in ';4.1.0PP37' lacks PP38's token, so the chained upgrade runs.
			if(!prevVersion.contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradeDefaultPolicy(policy);
			}
		} catch (Exception e1) {
			// ignored, the upgrade continues with this version
		}

		// Read again after the chained call, because that call may have extended the marker.
		String upgradeVersion = policy.getUpgradeVersion();
		/* if(upgrade version in APC is different from this upgrade api version then
		 * do following else nothing should be done and return succes from this  
    	 * because policy is in sync with this upgrade version */
		if (!upgradeVersion.contains(getVersion())) {
			try {
				// Appends this level's token before the common edits run, so ';4.1.0PP38' becomes
				// ';4.1.0PP38;4.1.0PP39'. Because this happens first, the Policy object carries
				// the new marker even when commonUpgradePolicy then throws.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				commonUpgradePolicy(policy);
			} catch (Exception e) {
				// The text is what UpgradeUtilities collected during the failed common steps. It
				// is cleared after the notification fires so that it does not reappear in a later
				// report.
				Notification n = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				n.setUserData(policy);
				Engage.fireNotification(n);
				UpgradeUtilities.clearErrorMessages();		
				
				// Thrown before any service placement, so a policy whose common edits failed gets
				// no new service elements from this call.
				throw new ApplyException("Cannot upgrade Default Policy");
			}

			
			// In these calls the second argument names a protocol and the third a flavor, matching
			// how commonUpgradePolicy registers each name. Wetransfer appears in both positions
			// because it is registered both as a protocol and as a flavor.
			try {
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "Wetransfer", null, null, 3001); 
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", null, "Wetransfer", null, 3001);

				// Imgur and Imgur Referer are flavors and go in the third position, while
				// Imgur_HTTPS is a protocol and goes in the second. All three land in the same
				// service.
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Imgur", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Imgur Referer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "Imgur_HTTPS", null, null, 3001);

				// SPDY is registered only as a protocol, so it is placed once, under HTTPS.
				UpgradeUtilities.addServiceElement(policy, "HTTPS", "SPDY", null, null, 3001);

				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "CablevisionVeoTv", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "CablevisionVeoTv Referer", null, 3001);

				// Yahoo Screen is split by kind: its protocol element goes under RTMP and its
				// flavor element under HTTP.
				UpgradeUtilities.addServiceElement(policy, "RTMP", "Yahoo Screen", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "HTTP", null, "Yahoo Screen", null, 3001);

				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "FFxivGameDownload", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "FFxiv", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "SILKROAD", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "SILKROAD", null, 3001);
				
				// Viber SSL is a protocol and Viber over HTTP is a flavor that commonUpgradePolicy
				// extends. Viber is a flavor name this class never creates itself;
				// commonUpgradePolicy first removes both flavors' HTTP POST-keyed elements from
				// this service.
				UpgradeUtilities.addServiceElement(policy, "Viber", "Viber SSL", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Viber", null, "Viber over HTTP", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Viber", null, "Viber", null, 3001);
				
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "TuneIn", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "TuneIn", null, null, 3001);

				UpgradeUtilities.addServiceElement(policy, "Other P2P", null, "ACEStream", null, 3001);

				UpgradeUtilities.addServiceElement(policy, "Xbox", null, "Xbox_http", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Xbox", "Xbox_one", null, null, 3001);
				
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "Linecamera", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Linecamera_Host", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Linecamera_Uagent", null, 3001);
	
				// The new service is created first, and only then are its parent, its global
				// counter (105) and its first element set on it by name.
				UpgradeUtilities.addService(policy, "Content Delivery Networks");
				UpgradeUtilities.setServiceParent(policy, "Content Delivery Networks", "Browsing");
				UpgradeUtilities.setServiceGlobalCounter(policy, "Content Delivery Networks", 105);
				UpgradeUtilities.addServiceElement(policy, "Content Delivery Networks", "Akamai", null, null, 3001);
				
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Uplay", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "Uplay_Referer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "Uplay_Host", null, 3001);
				
				// Moves Crackle: its protocol element is removed from RTMP and added under Audio
				// and Video over HTTP. upgradePolicy makes the same move, but only after checking
				// that Crackle currently sits under RTMP.
				UpgradeUtilities.removeServiceElement(policy, "RTMP", "Crackle", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "Crackle", null, null, 3001);
				
				UpgradeUtilities.addServiceElement(policy, "Commercial Media Distribution", "Appstore_protocol", null, null, 3001);
				
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "LeagueOfLegends", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "LeagueOfLegends", null, null, 3001);			

				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Knight Online", null, null, 3001);				
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "Knight Online", null, 3001);		
				
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "Keek", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "Keek", null, null, 3001);
				
				// Only this last call assigns status, so a false result from an earlier
				// addServiceElement does not reach the return value. An exception from any of
				// these calls still aborts through the catch below.
				status = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", null, "Fring_UAGENT", null, 3001);							
			} catch (Exception e) {
				// Same reporting as the common-edit failure, but the message names service
				// placement as the cause.
				Notification n = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				n.setUserData(policy);
				Engage.fireNotification(n);
				
				UpgradeUtilities.clearErrorMessages();						
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		} 
		return status;

	}

	/**
	 * Upgrades a non-default policy. Unlike upgradeDefaultPolicy, it never throws from its own
	 * steps: common-edit failures are logged and the method continues. Each new protocol or flavor
	 * is then added to whatever services its buddy already belongs to in this policy.
	 */
	@Override
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		boolean status = true;
		// Set by any failed mapping and read once at the end, so that all mapping errors are
		// logged together in one warning.
		boolean found = false;
		
		// Same chaining rule as the default path: PP38 runs only when its token is missing, and
		// anything it throws is ignored.
		try {
			String prevVersion = policy.getUpgradeVersion();
			if(!prevVersion.contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(policy);
			}
		} catch (Exception e1) {
			// ignored, the upgrade continues with this version
		}
		
		String upgradeVersion = policy.getUpgradeVersion();
		/* if(upgrade version in APC is different from this upgrade api version then
		 * do following else nothing should be done and return succes from this  
    	 * because policy is in sync with this upgrade version */
		if (!upgradeVersion.contains(getVersion())) {
			
			try {
				// The marker is extended before the common edits, as in upgradeDefaultPolicy. The
				// status set here is soon overwritten by the mapping calls below.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				status = commonUpgradePolicy(policy);
			} catch (Exception e) {
				// Logs and clears the common-edit errors at once, so the warning at the end of the
				// method covers only what the mappings add after this point.
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();			
			}


			/*
			 *Protocol: Wetransfer: map that to same applications as Dropbox
			 */
			try {
				// Arguments come in two groups of four. The first group is the new protocol,
				// flavor, null and 3001; the second is the buddy protocol, flavor, null and 3001
				// whose services receive the new entry. Each mapping sits in its own try so that
				// one failure does not skip the rest.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Wetransfer", null, null, 3001, "Dropbox", null, null, 3001);
			} catch (Exception e) {
				found = true;
			}

			try {
				// The Wetransfer flavor is mapped separately from the Wetransfer protocol, with
				// the same Dropbox protocol as buddy.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Wetransfer", null, 3001, "Dropbox", null, null, 3001);
			} catch (Exception e) {
				found = true;
			}	

			/*Protocol: Imgur: map that to same applications as Orkut*/
			try {
				/*
				 * flavor string for services like orkut lookup
				 */
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Imgur", null, 3001, null, "Orkut", null, 3001);
				// Here the buddy is the Orkut flavor (sixth argument null, seventh set), not a
				// protocol. The three Imgur mappings share one try, so a throw from the first
				// skips the other two.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Imgur Referer", null, 3001, null, "Orkut", null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Imgur_HTTPS", null, null, 3001, null, "Orkut", null, 3001);
			} catch (Exception e) {

				found = true;
			}	

			/*Protocol: SPDY: map that to same applications as https*/
			try {
				// A buddy protocol name is looked up as written: here 'https' in lower case,
				// whereas the default path places SPDY in a service called HTTPS.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SPDY", null, null, 3001, "https", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}

			/*Protocol: CablevisionVeoTv: map that to same applications as Pandora*/
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "CablevisionVeoTv", null, 3001, "Pandora", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}		
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "CablevisionVeoTv Referer", null, 3001, "Pandora", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	

			/*Protocol: Yahoo Screen: map that to same applications as RTMP and HTTP Browsing on Yahoo Screen*/
			try {
				// These two calls share one try, so if the RTMP mapping fails, the HTTP Browsing
				// mapping of the Yahoo Screen flavor is skipped too.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Yahoo Screen", null, null, 3001, "RTMP", null, null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Yahoo Screen", null, 3001, "HTTP Browsing", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}

			/*Protocol: FFxiv: map that to same applications as doom*/
			try {
				// The game entries in this method (FFxiv, SILKROAD, Uplay, LeagueOfLegends, Knight
				// Online) all use the doom protocol as their buddy.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "FFxivGameDownload", null, 3001, "doom", null, null, 3001);
				 
			} catch (Exception e) {

				found = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,  "FFxiv", null, null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}		

			
			/*Protocol: SILKROAD (protocol name is "SILKROAD" and the lookup by flavor is "SILKROAD").
			 * */
			try {
				// SILKROAD exists both as a protocol and as a flavor, so it is mapped twice, once
				// in each position, each in its own try.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,  "SILKROAD", null, null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SILKROAD", null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	



			/*Protocol: Viber SSL: map that to same applications as Viber over TCP*/
			try {
				// Viber SSL, Viber over HTTP and Viber all take Viber over TCP as buddy, each in a
				// separate try.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber SSL", null, null, 3001, "Viber over TCP", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			
			/*Protocol: viber over http: called exactly the same , map to viber over TCP*/
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Viber over HTTP", null, 3001, "Viber over TCP", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			
			/*
			 * mapping Viber to the same applications as Viber over TCP
			 */
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Viber", null, 3001, "Viber over TCP", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			
			/*Protocol: TuneIn: map that to same applications as Pandora*/
			try {
				/*
				 * flavor string for services like Pandora lookup
				 */
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "TuneIn", null, 3001, "Pandora", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "TuneIn", null, null, 3001, "Pandora", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			
			/*Protocol: ACEStream map that to same applications as DirectConnect.*/
			try {
				/*
				 * flavor string for services like DirectConnect lookup
				 */
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "ACEStream", null, 3001, "DirectConnect", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}		

			/*Protocol: Xbox.map that to same application xbox live*/
			try {
				// The Xbox protocol and the Xbox flavor share one try, so a failure of the first
				// skips the second.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Xbox_one", null, null, 3001, "xbox live", null, null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Xbox_http", null, 3001, "xbox live", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}
			
			/*Protocol:Linecamera: map that to same applications as Bebo*/
			try {
				// The Linecamera protocol and its two flavors are mapped in three separate tries,
				// all with the Bebo protocol as buddy.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Linecamera", null, null, 3001, "Bebo", null, null, 3001);
			} catch (Exception e) {
				found = true;
			}
			/*Protocol:Linecamera: http_host :map that to same applications as Bebo*/
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null , "Linecamera_Host", null, 3001, "Bebo", null, null, 3001);
			} catch (Exception e) {
				found = true;
			}
			/*Protocol:Linecamera: http_uagent : map that to same applications as Bebo*/
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null , "Linecamera_Uagent", null, 3001, "Bebo", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}		
			
			
			/*Protocol: Akamai: map that to same applications as Facebook HTTP*/
			try {
				// Akamai is mapped to wherever Facebook HTTP sits. The default path instead puts
				// Akamai in the new Content Delivery Networks service.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Akamai", null, null, 3001, "Facebook HTTP", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}		
			
			/*Protocol: Uplay: map that to same applications as doom*/
			try {
				// The three Uplay mappings share one try, so a failure of an earlier call skips
				// the later ones.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Uplay", null, null, 3001, "doom", null, null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Uplay_Referer", null, 3001, "doom", null, null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Uplay_Host", null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}	
			
					
			/*Protocol: Crackle: change under service from "RTMP" to "Audio and Video over HTTP"*/
			try {
				// Looks up the service that holds the Crackle protocol element, twice, and moves
				// the element only when that service's name equals RTMP, ignoring case. If the
				// lookup yields null, the resulting exception is caught and counted like a failed
				// mapping.
				if(UpgradeUtilities.findServiceByServiceElements(policy, "Crackle", null, null, 3001).getName() != "Audio and Video over HTTP" && UpgradeUtilities.findServiceByServiceElements(policy, "Crackle", null, null, 3001).getName().equalsIgnoreCase("RTMP")) {					
					status = UpgradeUtilities.removeServiceElement(policy, "RTMP", "Crackle", null, null, 3001);
					status = UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "Crackle", null, null, 3001);
				}
			} catch (Exception e) {

				found = true;
			}		

			
			/*App store protocol: map that to same applications as Napster*/
			try {
				// The Appstore protocol follows the Napster protocol's services.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Appstore_protocol", null, null, 3001, "Napster", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}
			/*LeagueOfLegends
			 * under game as doom*/
			try {
				// LeagueOfLegends is mapped as a flavor here and as a protocol just below, each in
				// its own try.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "LeagueOfLegends", null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {
				 
				found = true;
			}
			/*under game as doom*/
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LeagueOfLegends", null, null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {
				 
				found = true;
			}
			/*Knight Online
			 * under doom*/
			try {
				// Knight Online's protocol and flavor mappings share one try.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Knight Online", null, null, 3001, "doom", null, null, 3001);
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Knight Online", null, 3001, "doom", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}
			
			/*Keek
			 * Under Flixster*/
			try {
				// The buddy is the Flixster flavor, not a protocol, for both Keek mappings.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Keek", null, 3001, null, "Flixster", null, 3001);
			} catch (Exception e) {

				found = true;
			}
			
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Keek", null, null, 3001, null, "Flixster", null, 3001);
			} catch (Exception e) {

				found = true;
			}		
			/*Fring
			 * map that to same applications as ooVoo*/
			try {
				// The Fring_UAGENT flavor follows the ooVoo protocol's services.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Fring_UAGENT", null, 3001, "ooVoo", null, null, 3001);
			} catch (Exception e) {

				found = true;
			}
			
			// Reports every mapping failure in a single warning. The logged text is whatever
			// UpgradeUtilities accumulated and had not yet cleared.
			if(found) {
				logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();	
			}
			
		} 
    
        // Returns the last status assignment that completed, or true when the marker already held
        // this level. Mapping failures show only in the log.
        return status;
	}

	/**
	 * Adds this level's rows to four lookup tables through the session. It does not check the
	 * policy marker, so PP38's upgradeSce is always called first. The policy is used only by that
	 * chained call.
	 */
	@Override
	public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException {
	
		/*New LUT entries*/
		String[] videoProtocolTunableNames = new String[] {
				"GT_VideoTURSupportedProtocolSignaturesLUT"
		};

		// Each table name is given as a one-element array whose single entry is read. The key and
		// value arrays passed with it must line up index by index.
		String videoProtocolTunableLuname = videoProtocolTunableNames[0];	

		// This key is the same number commonUpgradePolicy gives the Yahoo Screen signature.
		String[] videoProtocolKeyValues = new String[] {
				"220528896"
		};
		String[] videoProtocolTunableValues = new String[] {
				"1"
		};

		String[] rtmpPageUrltunableNames = new String[] {
				"GT_LUT_RTMP_PAGEURL"
		};

		String rtmpPagetunableLuname = rtmpPageUrltunableNames[0];	
		String rtmppagetunableNames = "*tunein.com:*" ;
		String rtmppagetunableValues = "19" ;
		String rtmppage2tunableNames = "*keek.com:*" ;
		String rtmppage2tunableValues = "20" ;
		// Parallel arrays: index 0 pairs '*tunein.com:*' with '19', and index 1 pairs
		// '*keek.com:*' with '20'. A new row needs an entry at the same index in both arrays.
		String[] rtmpPagetunableNames = new String[]{rtmppagetunableNames,rtmppage2tunableNames};
		String[] rtmpPagetunableValues = new String[]{rtmppagetunableValues,rtmppage2tunableValues};
		
		String[] httpHostTunableNames = new String[] {
				"GT_LUT_HTTP_BASED_PROTOCOLS_HOST"
		};

		String httphosttunableLuname = httpHostTunableNames[0];	
		String httphosttunableNames = "*:*.applecom" ;
		String httphosttunableValues = "30" ;
		// Single row for the host table, pairing '*:*.applecom' with '30'.
		String[] httphosttunableNamess = new String[]{httphosttunableNames};
		String[] httphosttunableValuess = new String[]{httphosttunableValues};
		
		String[] httpUserAgenttunableNames = new String[] {
				"GT_LUT_HTTP_BASED_PROTOCOLS_UserAgents"
		};

		String httpuserAgenttunableLuname = httpUserAgenttunableNames[0];	
		String httpuserAgenttunableNames = "AppStore*" ;
		String httpuserAgenttunableValues = "101" ;
		String httpuserAgent2tunableNames = "itunesstored*" ;
		String httpuserAgent2tunableValues = "101" ;
		
		String[] httpUserAgenttunableNamess = new String[]{httpuserAgenttunableNames,httpuserAgent2tunableNames};
		// Both user-agent patterns, 'AppStore*' and 'itunesstored*', map to the same value, 101.
		String[] httpUserAgenttunableValuess = new String[]{httpuserAgenttunableValues,httpuserAgent2tunableValues};

		

		try {
			// Runs first and shares this try, so a PP38 failure skips all four tables below and is
			// reported through this level's notification.
			prevUpgradeApi.upgradeSce(session, policy);
			// The tables are written in this order: video, RTMP page URL, user agent, host. A
			// throw stops the remaining calls; true is returned only after all four complete.
			UpgradeUtilities.addAndReplaceLookupTable(session, videoProtocolTunableLuname, videoProtocolKeyValues, videoProtocolTunableValues);
			UpgradeUtilities.addAndReplaceLookupTable(session, rtmpPagetunableLuname, rtmpPagetunableNames, rtmpPagetunableValues);
			UpgradeUtilities.addAndReplaceLookupTable(session, httpuserAgenttunableLuname, httpUserAgenttunableNamess, httpUserAgenttunableValuess);
			UpgradeUtilities.addAndReplaceLookupTable(session, httphosttunableLuname, httphosttunableNamess, httphosttunableValuess);

			return true;
		} catch (Exception e1) {
			// The message uses getLastErrorMessage rather than the accumulated list, and the
			// session, not the policy, is attached. The collected messages are not cleared here.
			Notification n = new Notification("Failed to update tunable, tunable name:" + videoProtocolTunableNames + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			n.setUserData(session);
			Engage.fireNotification(n);
			throw new ApplyException("Cannot upgrade Sce");
		} 	
	}

	/**
	 * The leading ';' makes the token one delimited piece of the marker, for example ';4.1.0PP39',
	 * and the policy methods append exactly this string.
	 */
	@Override
	public String getVersion() {
		return ";" + version;
	}



	/**
	 * Builds release text for PP levels by replaying commonUpgradePolicy. With the current version
	 * value, 'PP' is always present, so the fixed FCS text is returned only if version is changed.
	 */
	@Override
	public String getDescription() {
		
		if(getVersion().contains("PP")) {
			
			// The return value is discarded. This level's text is read afterwards from the shared
			// UpgradeUtilities.upgradeDescription rather than from this result.
			prevUpgradeApi.getDescription();
			
			// Description-only mode and the version label are set before the replay, so the
			// UpgradeUtilities calls inside commonUpgradePolicy run with them. The policy passed
			// is null.
			UpgradeUtilities.setDescriptionOnly(true);
			UpgradeUtilities.setDescriptionVersion(version);
			try {
				// A failure here is only printed, and whatever description was gathered is still
				// returned.
				commonUpgradePolicy(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return UpgradeUtilities.upgradeDescription.getFullDescription();
		}
		
		return "This is an FCS version, changes are detailed in release notes.";
	}
	
	/**
	 * Applies this level's protocol, signature and flavor edits, each step in its own try so one
	 * failure does not stop the rest. Any failure sets found, and the method throws once at the
	 * end, after every step has been tried. Both policy upgrades and getDescription (with a null
	 * policy) call it.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {
		
		boolean status = true;
		boolean found = false;

		try {
			// The protocol ids added in this method run from 1326 to 1341, and none is used twice.
			// Each protocol is added before any signature names it as the last argument.
			status = UpgradeUtilities.addProtocol(policy, "Wetransfer", 1336);
		} catch (Exception e) {

			found = true;
		}
		
		try {
			// Argument order is signature name, number, then the protocol just added. The
			// signature name can differ from the protocol name, as with FFxivControl and FFxivData
			// under FFxiv.
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Wetransfer", 252838144, "Wetransfer");	 
		} catch (Exception e) {

			found = true;
		}

		try {
			// A flavor is created with addFlavor and then extended with addFlavorItem under the
			// same name and type. Type 2 and type 4 entries carry four slots; here only the first
			// is filled.
			status = UpgradeUtilities.addFlavor(policy, "Wetransfer", 2, new String[] {"*wetransfer.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Wetransfer", 2, new String[] {"we.tl", null, null, null});
		} catch (Exception e) {

			found = true;
		}

		try {
			status = UpgradeUtilities.addFlavor(policy, "Imgur", 2, new String[] {"*imgur.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			// Same host pattern under a second flavor name and type 4. CablevisionVeoTv Referer
			// repeats this pairing.
			status = UpgradeUtilities.addFlavor(policy, "Imgur Referer", 4, new String[] {"*imgur.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "Imgur_HTTPS", 1327);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Imgur_HTTPS", 252903680, "Imgur_HTTPS");	 			
		} catch (Exception e) {

			found = true;
		}

		try {
			status = UpgradeUtilities.addProtocol(policy, "SPDY", 1328);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "SPDY", 167838208, "SPDY");
		} catch (Exception e) {

			found = true;
		}

		try {
			status = UpgradeUtilities.addFlavor(policy, "CablevisionVeoTv", 2, new String[] {"*cablevision.veo.tv", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "CablevisionVeoTv Referer", 4, new String[] {"*cablevision.veo.tv", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		
		try {
			status = UpgradeUtilities.addProtocol(policy, "Yahoo Screen", 1329);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Yahoo Screen", 220528896, "Yahoo Screen");
		} catch (Exception e) {

			found = true;
		}
		
		try {
			status = UpgradeUtilities.addFlavor(policy, "Yahoo Screen", 2, new String[] {"*screen.yahoo.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "FFxivGameDownload", 2, new String[] {"patch-dl.ffxiv.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		

		try {
			
			status = UpgradeUtilities.addProtocol(policy, "FFxiv", 1330);
		} catch (Exception e) {

			found = true;
		}
		try {
			// FFxiv gets two signatures, each in its own try, so one can be added even if the
			// other fails.
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "FFxivControl", 269680896, "FFxiv");
		} catch (Exception e) {

			found = true;
		}
		try {
		status = UpgradeUtilities.addNewSignatureToProtocol(policy, "FFxivData", 269681152, "FFxiv");
		} catch (Exception e) {

			found = true;
		}
		
		try {
			// Runs after the Yahoo Screen protocol and signature above, and names Yahoo Screen in
			// its array.
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Yahoo Screen", new String[]{"Yahoo Screen"}, 17);
		} catch (Exception e) {

			found = true;
		}

		//protocol name is SILKROAD lookup-type Flavor , lookup string is SILKROAD
		try {
			status = UpgradeUtilities.addProtocol(policy, "SILKROAD", 1331);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "SILKROADGAME", 269746432, "SILKROAD");
		} catch (Exception e) {

			found = true;
		}	
		
		
		try {
			// The second slot holds a path pattern, '/silkroad*', next to the host pattern. Knight
			// Online and Uplay_Referer use the same layout.
			status = UpgradeUtilities.addFlavor(policy, "SILKROAD", 4, new String[] {"*joymax.com", "/silkroad*", null, null});
		} catch (Exception e) {

			found = true;
		}
		
		//Viber SSL
		try {
			
			status = UpgradeUtilities.addProtocol(policy, "Viber SSL", 1332);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber SSL", 85918720, "Viber SSL");
		} catch (Exception e) {

			found = true;
		}		
		
		try {
			// Viber over HTTP is never created in this class; five host items are appended to it,
			// each in its own try.
			status = UpgradeUtilities.addFlavorItem(policy, "Viber over HTTP", 2, new String[] {"*market.viber.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Viber over HTTP", 2, new String[] {"*cdn.viber.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Viber over HTTP", 2, new String[] {"*ptt.viber.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Viber over HTTP", 2, new String[] {"*wa.viber.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Viber over HTTP", 2, new String[] {"*activate.viber.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}

		try {
			// Removes Viber's elements keyed by the HTTP POST protocol with these two flavors.
			// upgradeDefaultPolicy then adds the same flavors back under Viber with no protocol.
			status = UpgradeUtilities.removeServiceElement(policy, "Viber", "HTTP POST", "Viber over HTTP", null, 3001); 
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.removeServiceElement(policy, "Viber", "HTTP POST", "Viber", null, 3001); 
		} catch (Exception e) {

			found = true;
		}

		
		//mapping to TuneIn protocol
		try {
			// TuneIn's flavor is added before its protocol of the same name. They are separate
			// entries, and upgradeDefaultPolicy places both.
			status = UpgradeUtilities.addFlavor(policy, "TuneIn", 4, new String[] {"*tunein.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "TuneIn", 1333);
		} catch (Exception e) {
			found = true;
		}
		 
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "TuneIn", 220594432, "TuneIn");
		} catch (Exception e) {
			found = true;
		}		

		
		try {
			// Type 1 flavors take a one-pattern array, as also used for Linecamera_Uagent and
			// Fring_UAGENT.
			status = UpgradeUtilities.addFlavor(policy, "ACEStream", 1, new String[] {"ACEStream*"});
		} catch (Exception e) {

			found = true;
		}
		
		try {
			status = UpgradeUtilities.addProtocol(policy, "Xbox_one", 1334);
		} catch (Exception e) {

			found = true;
		}
		
		try {
			// Both Xbox signatures attach to Xbox_one and share one try, so a failure of the first
			// skips the second. Xbox_http is also the name of a separate flavor below.
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Xbox_one", 268763392, "Xbox_one");	
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Xbox_http", 268763648, "Xbox_one");
		} catch (Exception e) {

			found = true;
		}
		
		
		try {
			status = UpgradeUtilities.addFlavor(policy, "Xbox_http", 2, new String[] {"*xbox.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}


		/*Linecamera*/
		try {
			
			status = UpgradeUtilities.addProtocol(policy, "Linecamera", 1335);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Linecamera", 87032832, "Linecamera");
		} catch (Exception e) {

			found = true;
		}	
		/*Linecamera: http_host*/
		try {
			status = UpgradeUtilities.addFlavor(policy, "Linecamera_Host", 2, new String[] {"*camera.line.naver.jp", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		/*Linecamera: http_uagent*/
		try {
			status = UpgradeUtilities.addFlavor(policy, "Linecamera_Uagent", 1, new String[] {"linecamera*"});
		} catch (Exception e) {

			found = true;
		}	
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Linecamera_Uagent", 1, new String[] {"androidapp.linecamera*"});
		} catch (Exception e) {

			found = true;
		}	
		
		//Akamai
		
		try {
			status = UpgradeUtilities.addProtocol(policy, "Akamai", 1326);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Akamai_Generic",255983872, "Akamai");	
		} catch (Exception e) {

			found = true;
		}	
		

		
		/*Protocol:Uplay*/
		try {
			// Uplay_Host gets two host items and Uplay_Referer gets two path variants under
			// '*.ubi.com', each flavor created before its item.
			status = UpgradeUtilities.addFlavor(policy, "Uplay_Host", 2, new String[] {"*.cdn.ubi.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Uplay_Host", 2, new String[] {"onlineconfigservice.ubi.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "Uplay_Referer", 4, new String[] { "*.ubi.com", "/play*",null, null});
		} catch (Exception e) {

			found = true;
		}	
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Uplay_Referer", 4, new String[] { "*.ubi.com", "/selectWorld*",null, null});
		} catch (Exception e) {

			found = true;
		}	
					
		try {
			status = UpgradeUtilities.addProtocol(policy, "Uplay", 1337);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Uplay",269811968, "Uplay");	
		} catch (Exception e) {

			found = true;
		}	
		
		
		
		
		/*App store protocol. Application Appstore. Three signatures.*/			 					
		try {
			status = UpgradeUtilities.addProtocol(policy, "Appstore_protocol", 1338);
		} catch (Exception e) {

			found = true;
		}
		try {
			// Three Appstore signatures, each in its own try, so one failure does not skip the
			// others.
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Appstore_protocol_HTTPS",134938880, "Appstore_protocol");	
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Appstore_protocol_HTTP",134939136, "Appstore_protocol");	
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Appstore_protocol_HTTP_SPLIT_MODE",134939392, "Appstore_protocol");	
		} catch (Exception e) {

			found = true;
		}
		//LeagueOfLegends
		try {
			status = UpgradeUtilities.addFlavor(policy, "LeagueOfLegends", 2, new String[] {"l3cdn.riotgames.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "LeagueOfLegends", 2, new String[] {"*.leagueoflegends.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "LeagueOfLegends", 2, new String[] {"*.lol.ritogames.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}
		try {
			
			status = UpgradeUtilities.addProtocol(policy, "LeagueOfLegends", 1339);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "LeagueOfLegends_TCP",269877504, "LeagueOfLegends");	
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "LeagueOfLegends_UDP",269877760, "LeagueOfLegends");	
		} catch (Exception e) {

			found = true;
		}		
		
		
		
		//Knight Online
		try {
			status = UpgradeUtilities.addProtocol(policy, "Knight Online", 1340);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Knight Online",269943040, "Knight Online");	
		} catch (Exception e) {

			found = true;
		}			
		try {
			status = UpgradeUtilities.addFlavor(policy, "Knight Online", 2, new String[] {"download.nttgame.com","/knight*",null, null});
		} catch (Exception e) {

			found = true;
		}
		
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Knight Online", 2, new String[] {"knight.nttgame.com",null,null, null});
		} catch (Exception e) {

			found = true;
		}
		
		//Keek
		try {
			status = UpgradeUtilities.addProtocol(policy, "Keek", 1341);
		} catch (Exception e) {

			found = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Keek",256049408, "Keek");	
		} catch (Exception e) {

			found = true;
		}		
		try {
			status = UpgradeUtilities.addFlavor(policy, "Keek", 2, new String[] {"*keek.com", null, null, null});
		} catch (Exception e) {

			found = true;
		}

		//Fring
		try {
			status = UpgradeUtilities.addFlavor(policy, "Fring_UAGENT", 1, new String[] {"Fring*"});
		} catch (Exception e) {
			found = true;
		}		
		
		// Throws only after every step has been tried, so any edits that succeeded stay in the
		// policy. The collected UpgradeUtilities messages are left for the caller, which reports
		// and clears them.
		if(found) {
			throw new Exception("Cannot upgrade common Policy"); 
		}
		
		// Reaching this line means no step threw, so the value returned is exactly the result of
		// the final Fring_UAGENT addFlavor call, whatever the earlier steps returned.
		return status;
	}

	


}
