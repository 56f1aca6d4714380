/*
 * Upgrades a policy and an SCE session object to the 3.7.0PP25 content, chaining onto
 * UpgradeApi370 so that each entry point first runs the preceding version's step. The two policy
 * entry points share a version-marker check. The policy's upgrade-version string accumulates the
 * ';'-prefixed markers returned by getVersion, and this version's work runs only when its marker
 * is absent, which is then appended. commonUpgradePolicy adds the protocols, signatures, flavors
 * and zones. upgradeDefaultPolicy then builds service elements from them and fails hard through a
 * notification and an ApplyException, while upgradePolicy pairs them with buddy items and only
 * logs failures. getDescription reruns commonUpgradePolicy with a null policy in UpgradeUtilities'
 * description-only mode to produce release text.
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
 * Upgrade logic for the 3.7.0PP25 protocol pack. Each upgrade first runs the
 * preceding version's upgrade and then applies the changes of this version.
 * <p>
 * The implementation returns the result of the last upgrade step. Error
 * messages are reported through the notification mechanism of Engage or logged.
 */
public class UpgradeApiPP25 implements UpgradeApiInterface
{
    /** The Category instance is used to log all messages for the class.*/
	private static Category logcat = Category.getInstance(UpgradeApiPP25.class);
	
    /** The version of UpgradeApi */
    public String version = "3.7.0PP25";
    
    
    /** The preceding version of UpgradeApi */
    public UpgradeApi370 prevUpgradeApi = new UpgradeApi370();

    
    /**
     * This is a method that is needed to be implemented by any class that adheres to UpgradeApiInterface.
     * This method upgrades the Default Policy ID.
     *
     * @param policy The Policy that has to be upgraded.
     */
    @Override
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
    {
        // res carries only the outcome of the last step that ran; it stays true when this
        // version's marker is already present and nothing else executes.
        boolean res = true;
        // The preceding version runs first so its changes are in place before this version's
        // additions build on them. Any exception from it, including one from getUpgradeVersion, is
        // caught and dropped, so this version still runs.
        try {
            // The contains test compares marker substrings; a policy whose upgrade-version string
            // already holds the preceding version's marker skips the chained call, so that step is
            // not repeated on the same policy.
            if(!policy.getUpgradeVersion().contains(this.prevUpgradeApi.getVersion())) {
                this.prevUpgradeApi.upgradeDefaultPolicy(policy);
            }
        } catch (Exception e) {
        	
        }
        // Read again after the chained call, since the preceding upgrade may have appended its own
        // marker. This read is outside any try, so a null policy raises a NullPointerException
        // here rather than an ApplyException.
        String idlist=policy.getUpgradeVersion();
        // Guard that makes the method repeatable: with ';3.7.0PP25' already in the list the method
        // returns true without touching the policy.
        if(!idlist.contains(this.getVersion())) {
            try {
                // The marker is appended before the changes run, so if commonUpgradePolicy throws,
                // the policy object still carries ';3.7.0PP25' at the end of its list and a later
                // call on the same object skips this block.
                policy.setUpgradeVersion(idlist.concat(this.getVersion()));
                // commonUpgradePolicy attempts all of its guarded steps but throws at the end if
                // any one failed, so a single failed addition lands in the catch below.
                res = this.commonUpgradePolicy(policy);
            } catch (Exception e) {
                // The message embeds every error text UpgradeUtilities has gathered so far, which
                // covers all failed steps of commonUpgradePolicy, not only the last one.
                Notification notification =
                    new Notification("Please note the following problems: "+
                                     UpgradeUtilities.getErrorMessages(),
                                     (byte) 2,
                                     (byte) 2,
                                     (byte) 0);
                // Attaching the policy lets notification listeners tell which policy the problem
                // belongs to.
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                // Clearing after reporting keeps these messages out of the next report built from
                // the same shared store.
                UpgradeUtilities.clearErrorMessages();
                // The caller sees only this generic text; the detail went out through the
                // notification above.
                throw new ApplyException("Cannot upgrade Default Policy");
            }
            // Runs only after commonUpgradePolicy succeeded, because these service elements refer
            // by name to the protocols, flavors and zones it creates. All calls share one try, so
            // the first exception skips every later call.
            try {
                // The MyPeople service must exist, with its parent and counter set, before the
                // MyPeople elements further down are attached to it.
                res = UpgradeUtilities.addService(policy,"MyPeople");
                // setServiceParent places MyPeople under the Voice and Video Calls service.
                res = UpgradeUtilities.setServiceParent(policy,"MyPeople","Voice and Video Calls");
                // 97 is passed through unchanged as the service's global counter.
                res = UpgradeUtilities.setServiceGlobalCounter(policy, "MyPeople", 97);
                // Each addServiceElement call names a target service, then a protocol, a flavor
                // and a zone slot, then 3001. Here the flavor slot holds FileserveUpload, one of
                // the flavors commonUpgradePolicy creates with addFlavor.
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "FileserveUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "FileserveDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "HulkshareUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "HulkshareDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "FilesonicDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "FilesonicUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "NetloadUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "NetloadDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "OronUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "UsershareUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "ExtabitUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "ExtabitDownloadReferer", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "ShareflareUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "ShareflareDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "ShareflareUploadReferer", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "BoxUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "BoxDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "SharebeastUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "SharebeastDownload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "TurbobitUpload", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "TurbobitDownload", null, 3001);
                // Facebook Video sits in the flavor slot while Facebook Video Record, on the next
                // line, sits in the protocol slot, matching how commonUpgradePolicy created them:
                // one with addFlavor, the other with addProtocol.
                res = UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "Facebook Video", null, 3001);
                // Facebook Video Record goes to the same Other Internet Video service as the
                // Facebook Video flavor.
                res = UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "Facebook Video Record", null, null, 3001);
                // Google Call Phone is the protocol commonUpgradePolicy adds with ID 1164 together
                // with its UDP, TCP and SSL signatures.
                res = UpgradeUtilities.addServiceElement(policy, "Google Voice", "Google Call Phone", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "Other Flash", "Youku Video", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "Other Flash", null, "Youkulogin", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "Other Flash", null, "YoukuUploadingVideo", null, 3001);
                // Tango Video Calls, JustVoIP and, further down, Alicall are all protocols added
                // by commonUpgradePolicy, and all join the Other VoIP service.
                res = UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Tango Video Calls", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "Other VoIP", "JustVoIP", null, null, 3001);
                // Skype Video joins Other Skype.
                res = UpgradeUtilities.addServiceElement(policy, "Other Skype", "Skype Video", null, null, 3001);
                // editServiceElement takes the current protocol, flavor, zone and 3001, followed
                // by the replacement values in the same layout.
                res = UpgradeUtilities.editServiceElement(policy, null, "Netflix", null, 3001, null, "Netflix", null, 3001);
                res = UpgradeUtilities.editServiceElement(policy, null, "NetflixMovieData", null, 3001, null, "NetflixMovieData", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Alicall", null, null, 3001);
                // These rely on the MyPeople service added at the top of this block and on the two
                // MyPeople protocols from commonUpgradePolicy.
                res = UpgradeUtilities.addServiceElement(policy,"MyPeople", "MyPeople Voice Call", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy,"MyPeople", "MyPeople Video Call", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "Shareman", null, null, 3001);
                // UUsee enters Other P2P TV both as a protocol and, on the next two lines, through
                // its UUseeLogin and UUseeVOD flavors.
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P TV", "UUsee", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P TV", null, "UUseeLogin", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P TV", null, "UUseeVOD", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "NexTV", null, null, 3001);
                // The Viewn flavors are attached to the HTTP service.
                res = UpgradeUtilities.addServiceElement(policy, "HTTP", null, "Viewn", null, 3001);
                res = UpgradeUtilities.addServiceElement(policy, "HTTP", null, "Viewnuseragent", null, 3001);
                // Starcraft2-Gaming, Minecraft-Gaming and Rift_Tcp go to PC Gaming as protocols;
                // Rift_Http goes there as a flavor.
                res = UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Starcraft2-Gaming", null, null, 3001);
                // The fourth slot names the Flashget zones that commonUpgradePolicy defines with
                // addZone. Zones 1 to 6 pair with the HTTP Browsing protocol and zone 7 with
                // Binary over HTTP, all under Other P2P.
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "HTTP Browsing", null, "FlashgetZone1", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "HTTP Browsing", null, "FlashgetZone2", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "HTTP Browsing", null, "FlashgetZone3", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "HTTP Browsing", null, "FlashgetZone4", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "HTTP Browsing", null, "FlashgetZone5", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "HTTP Browsing", null, "FlashgetZone6", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"Other P2P", "Binary over HTTP", null, "FlashgetZone7", 3001);
                res = UpgradeUtilities.addServiceElement(policy,"PC Gaming", "Minecraft-Gaming", null, null, 3001);
                res = UpgradeUtilities.addServiceElement(policy,"PC Gaming", "Rift_Tcp", null, null, 3001);
                // Rift_Http is created with addFlavor, so it sits in the flavor slot, while
                // Rift_Tcp above is a protocol.
                res = UpgradeUtilities.addServiceElement(policy,"PC Gaming", null, "Rift_Http", null, 3001);
            } catch(Exception e) {
                // Same reporting path as the first catch, but reached only when
                // commonUpgradePolicy succeeded and a service element step failed.
                Notification notification =
                    new Notification("Unable to add service element due to: "+
                                     UpgradeUtilities.getErrorMessages(),
                                     (byte) 2,
                                     (byte) 2,
                                     (byte) 0);
                // The policy again goes along as user data so the notification can be tied to it.
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                UpgradeUtilities.clearErrorMessages();
                throw new ApplyException("Cannot upgrade Default Policy");
            }
        }
        // Reflects the last service element call only; a false from an earlier call is
        // overwritten.
        return res;
    }
   

    /**
     * This is a method that is needed to be implemented by any class that adheres to UpgradeApiInterface.
     * This method upgrades the Policy.
     *
     * @param policy The Policy that has to be upgraded.
     */
    @Override
	public boolean upgradePolicy(Policy policy) throws ApplyException
    {
        //By default, ignore, if a fault in this block occurs.
        boolean res = true;
        // Unlike upgradeDefaultPolicy, failures here never abort. Each guarded step sets this
        // flag, and the method only logs at the end.
        boolean errors = false;
        
        try
        {
            // The preceding version's policy upgrade runs first under the same marker test, with
            // the same policy passed down so it applies its own check.
            if(!policy.getUpgradeVersion().contains(this.prevUpgradeApi.getVersion()))
            {
                // Any exception from the chained upgrade is dropped and never stops this version.
                this.prevUpgradeApi.upgradePolicy(policy);
            }
        }
        catch (Exception e)
        {
        }

        // Fresh read so that a marker appended by the chained upgrade is included in the check
        // below.
        String idlist=policy.getUpgradeVersion();
        // With this version's marker already listed, everything up to the final error check is
        // skipped and true is returned.
        if (!idlist.contains(this.getVersion()))
        {
            try
            {
                // As in upgradeDefaultPolicy, the marker is recorded before the work, so a
                // partially failed run is skipped by the marker test on a later call with the same
                // policy object.
                policy.setUpgradeVersion(idlist.concat(this.getVersion()));
                res = this.commonUpgradePolicy(policy);
            }
            catch (Exception e)
            {
                // A failed common step is only warned about. The errors are cleared right away, so
                // the warning at the end of the method lists only the buddy and flavor failures
                // from below.
                logcat.warn("Please note the following problems: "+
                            UpgradeUtilities.getErrorMessages());
                UpgradeUtilities.clearErrorMessages();
            }
            
            // From here on each addServiceElementsByBuddyProtocol call sits in its own try, so one
            // failure does not stop the rest. The nine-argument form gives the new item as
            // protocol, flavor, zone and 3001, then a buddy item in the same layout.
            try
            {
                // The Fileserve, Hulkshare, Filesonic, Netload, Oron, Usershare, Extabit,
                // Shareflare, Box, Sharebeast and Turbobit flavors all take the RapidShare flavor
                // as their buddy.
                res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"FileserveUpload", null, 3001, null, "RapidShare", null, 3001);
                
            }
            catch(Exception e)
            {
                errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"FileserveDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"HulkshareUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"HulkshareDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"FilesonicDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"FilesonicUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"NetloadUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"NetloadDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
			
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"OronUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"UsershareUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"ExtabitUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"ExtabitDownloadReferer", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"ShareflareUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"ShareflareDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"ShareflareUploadReferer", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// The Facebook Video flavor is paired with the CCTV flavor, while the Facebook
            	// Video Record protocol below is paired with the FunshionTCP protocol.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Facebook Video", null, 3001, null, "CCTV", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// Here both sides use the protocol slot; the flavor and zone slots stay null.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Facebook Video Record", null, null, 3001, "FunshionTCP", null, null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"BoxUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"BoxDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"SharebeastUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"SharebeastDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"TurbobitUpload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"TurbobitDownload", null, 3001, null, "RapidShare", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
                // Both Netflix flavors take Sina Video as buddy, the same buddy used later for the
                // UUsee login and VOD flavors.
                res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Netflix", null, 3001, null, "Sina Video", null, 3001);
            }
            catch (Exception e)
            {
				errors = true;
            }
            try
            {
                res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"NetflixMovieData", null, 3001, null, "Sina Video", null, 3001);
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// The three-argument form passes only two names, here the new protocol Google Call
            	// Phone and the buddy Naver.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Google Call Phone", "Naver");
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// Youku Video takes Flash as buddy, whereas the two Youku flavors below take the
            	// Flash RuTube flavor.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Youku Video", "Flash");
            }
            catch(Exception e)
            {
                errors = true;
            }
            try
            {
            	// Youkulogin and YoukuUploadingVideo are the Youku flavors created in
            	// commonUpgradePolicy.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Youkulogin", null, 3001, null, "Flash RuTube", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"YoukuUploadingVideo", null, 3001, null, "Flash RuTube", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// Tango Video Calls and JustVoIP share the Naver buddy with, among others, Google
            	// Call Phone, Alicall, Dial070 and Newcamd-Traffic.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Tango Video Calls", "Naver");
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"JustVoIP","Naver");
            }
            catch(Exception e)
            {
            	errors = true;
            }
            
            try
            {
            	// Wow-Gaming is not added in commonUpgradePolicy; only its two Wow-Tracker-BT
            	// signatures are. Here the protocol is paired with xbox live.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Wow-Gaming", null, null, 3001, "xbox live", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            
            try
            {
            	// Skype Video, added by commonUpgradePolicy with ID 1168, is paired with Skype.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Skype Video", null, null, 3001, "Skype", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Alicall", null, null, 3001, "Naver", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// The Gmail video and VOIP protocols in the following calls all take Google Talk
            	// Voice as buddy; this class creates none of them.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Gmail Video TCP", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Gmail Video UDP", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Gmail Video SSL", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Gmail VOIP TCP", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Gmail VOIP SSL", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Gmail VOIP SSL", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Temp Gmail Video TCP", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Temp Gmail Video SSL", null, null, 3001, "Google Talk Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// Viber over TCP and Viber over UDP both pair with Google Voice.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Viber over TCP", null, null, 3001, "Google Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }                                    
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Viber over UDP", null, null, 3001, "Google Voice", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }                                    
            try
            {
            	// Dial070 and Newcamd-Traffic take Naver; CCcam-Traffic and GBox-Traffic take
            	// NateOn.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Dial070 - Smartphone Voice", null, null, 3001, "Naver", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }                                    
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Dial070 - Smartphone Login", null, null, 3001, "Naver", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            } 
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Newcamd-Traffic", null, null, 3001, "Naver", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }                                    
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"CCcam-Traffic", null, null, 3001, "NateOn", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            } 
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"GBox-Traffic", null, null, 3001, "NateOn", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            } 
            try
            {
            	// Bittorrent Over IPv6 pairs with Encrypted Bittorrent, and Generic P2PSuspected
            	// pairs with Generic UDP.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Bittorrent Over IPv6", null, null, 3001, "Encrypted Bittorrent", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }  
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Generic P2PSuspected", null, null, 3001, "Generic UDP", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            } 
            try
            {
            	// The MyPeople video protocol pairs with RTP and the voice protocol with
            	// Telepresence, both through the two-name form.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"MyPeople Video Call", "RTP");
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"MyPeople Voice Call", "Telepresence");
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// Shareman pairs with AntsP2P, and the UUsee protocol pairs with TVAnts.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Shareman", null, null, 3001, "AntsP2P", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"UUsee", null, null, 3001, "TVAnts", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// The UUsee flavors use Sina Video as buddy, while the UUsee protocol above uses
            	// TVAnts.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"UUseeLogin", null, 3001, null, "Sina Video", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"UUseeVOD", null, 3001, null, "Sina Video", null, 3001);				
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// NexTV pairs with HyppTV.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"NexTV", null, null, 3001, "HyppTV", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// The new item is a flavor, Viewn, but the buddy is given in the protocol slot as
            	// Http Browsing; the two sides are laid out separately.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"Viewn", null, 3001, "Http Browsing", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	// Viewnuseragent is the flavor commonUpgradePolicy creates with type code 1 and a
            	// one-element item.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Viewnuseragent", null, 3001, "Http Browsing", null, null, 3001);	
            }
            catch(Exception e)
            {
            	errors = true;
            }
            
			try 
			{
				// The Starcraft2, Minecraft and Rift_Tcp protocols and the Rift_Http flavor all
				// take doom as buddy.
				res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Starcraft2-Gaming", null, null, 3001, "doom", null, null, 3001);				
			} 
			catch(Exception e) 
			{
				errors = true;
			}
			
			try 
			{
				res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Minecraft-Gaming", null, null, 3001, "doom", null, null, 3001);				
			} 
			catch(Exception e) 
			{
				errors = true;
			}
			try 
			{
				res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"Rift_Tcp", null, null, 3001, "doom", null, null, 3001);				
			} 
			catch(Exception e) 
			{
				errors = true;
			}
			
			try 
			{
				// Rift_Http goes in the flavor slot, matching its creation with addFlavor.
				res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,null,"Rift_Http", null, 3001, "doom", null, null, 3001);				
			} 
			catch(Exception e) 
			{
				errors = true;
			}
			
			try
            {
            	// UUCall pairs with Naver and GaduGadu with Fring; this class adds neither new
            	// name.
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"UUCall", "Naver");
            }
            catch(Exception e)
            {
            	errors = true;
            }
            try
            {
            	res= UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,"GaduGadu", "Fring");
            }
            catch(Exception e)
            {
            	errors = true;
            }
           	
            //Youkulogin flavor: update the existing item, or create the flavor
            try
            {   
                // Four-slot items in the layout commonUpgradePolicy uses: a host-like pattern, a
                // path-like pattern, then two null slots. youkufl2 equals the first item that
                // commonUpgradePolicy gives Youkulogin.
                String[]  youkufl1= new String[]{"*youku.com","/QVideo/~ajax/logon*",null,null};
                String[]  youkufl2= new String[]{"*youku.com","/QVideo/*",null,null};
                
                // getFlavor picks the branch. commonUpgradePolicy has already attempted to add
                // Youkulogin before this point.
                if(UpgradeUtilities.getFlavor(policy, "Youkulogin")!=null)
                {
                	// The update branch receives both arrays along with type code 2, the same code
                	// used when the flavor was created.
                	res = UpgradeUtilities.updateFlavorItem(policy,"Youkulogin",2, youkufl1, youkufl2);
                }
                else
                {
                	// Creation branch: the flavor starts with youkufl2 as its only item, and
                	// youkufl1 is not used.
                	res = UpgradeUtilities.addFlavor(policy,"Youkulogin",2,youkufl2);
                }
            }
            catch(Exception e)
            {
            	// A failure in getFlavor or in either branch is recorded like the buddy failures.
            	errors = true;
            }
        }
        // Reached whether or not the upgrade ran; when the marker check skipped the block, the
        // flag is still false and nothing is logged.
        if(errors)
        {       	
            // Builds one warning from every message UpgradeUtilities gathered since the clear
            // after the common step, then clears the store for later callers.
            logcat.warn("Unable to add service element due to: "+
            				UpgradeUtilities.getErrorMessages());
           	UpgradeUtilities.clearErrorMessages();
        }
        // true unless the last executed step returned false; errors affect only the log, never the
        // return value or an exception.
        return res;
    }
    
    
    /**
     * This is a method that is needed to be implemented by any class that adheres to UpgradeApiInterface.
     * This method upgrades the SCE.
     *
     * @param sce The SCE that has to be upgraded.
     */
    @Override
	public boolean upgradeSce(SessionObject sce, Policy policy) throws ApplyException
    {
    	// tunableElement is only read when the failure message below is built.
    	String[] tunableElement = new String[0];
		// Two lookup tables are rewritten: the RTMP page-URL table receives one key with the value
		// 8, and the HTTP host table receives one key with the value 18.
		String tblName1 = "GT_LUT_RTMP_PAGEURL"; 
		String tblName2 = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		// Single-element arrays: tblVal1 and tblVal2 hold the keys, and tblVal3 and tblVal4 hold
		// the values written beside them.
		String [] tblVal1 = new String[]{"*facebook.com:*"};
		String [] tblVal2 = new String[]{"netflix*:*"};
		String [] tblVal3 = new String[]{"8"};
		String [] tblVal4 = new String[]{"18"};     
      
      
        // Unlike the policy methods, there is no marker check here: the preceding version's SCE
        // upgrade and both table updates run on every call.
        try
        {
            // The preceding version's SCE changes run first; an exception from them skips both
            // table updates and goes straight to the notification.
            this.prevUpgradeApi.upgradeSce(sce, policy);
             // addAndReplaceLookupTable is given the table name, then the keys, then the values:
             // tblVal1 goes with tblVal3 and tblVal2 with tblVal4.
             UpgradeUtilities.addAndReplaceLookupTable(sce,tblName1,tblVal1, tblVal3);
             UpgradeUtilities.addAndReplaceLookupTable(sce,tblName2,tblVal2, tblVal4);
			 // Success is the only way out of this method without an exception.
			 return true;	
        }
        catch (Exception e)
        {
            // The text ends with only the last recorded UpgradeUtilities error, not the whole list
            // the policy methods report, and the store is not cleared here.
            Notification notification =
                new Notification("Failed to update tunable, tunable name:"+
                                 tunableElement +
                                 UpgradeUtilities.getLastErrorMessage(),
                                 (byte) 2,
                                 (byte) 2,
                                 (byte) 0);
            // The SCE session, not the policy, is attached as the notification's user data.
            notification.setUserData(sce);
            Engage.fireNotification(notification);
        }
            // Reached only from the catch, since the try either returns true or throws.
            throw new ApplyException("Cannot upgrade Sce");
    }
    
    
    /**
     * This is a method that is needed to be implemented by any class that adheres to UpgradeApiInterface.
     * It returns the version of the UpgradeApiInterface implementation.
     */
    @Override
	public String getVersion()
    {
        // The ';' prefix separates markers once they are concatenated onto a policy's
        // upgrade-version string, so this returns ';3.7.0PP25' while the field holds the version
        // without it. version is a public field, so reassigning it changes the marker the contains
        // checks look for.
        return ";"+version;
    }

    
    /**
     * This is a method that is needed to be implemented by any class that adheres to UpgradeApiInterface.
     * It provides details about the version of the UpgradeApiInterface implementation.
     */
    @Override
	public String getDescription()
    {
        // Check if this is a PP release.
        if (!this.getVersion().contains("PP"))
        {
            // Taken only when the marker lacks PP; with the field at its initial 3.7.0PP25 value,
            // this branch is not reached.
            return "This is an FCS version, " +
                   "changes are detailed in release notes.";
        }
    	
        // The preceding version's description is built first and its returned text is discarded;
        // this method returns only what UpgradeUtilities.upgradeDescription holds afterwards.
        this.prevUpgradeApi.getDescription();
        // Description-only mode and the version label are set before commonUpgradePolicy runs, so
        // its calls are made with a null policy under this mode; neither setting is reset here.
        UpgradeUtilities.setDescriptionOnly(true);
        UpgradeUtilities.setDescriptionVersion(version);
        try
        {
          // commonUpgradePolicy throws if any step failed, and the catch only prints the stack
          // trace, so a description is still returned.
          this.commonUpgradePolicy(null); 
        }
        catch (Exception ignore)
        {
        	ignore.printStackTrace();
        }
        // upgradeDescription is a static field of UpgradeUtilities and is read directly here.
        return UpgradeUtilities.upgradeDescription.getFullDescription();
    }

    /*
     * Changes shared by upgradeDefaultPolicy, upgradePolicy and getDescription
     * (getDescription passes a null policy). Every step is attempted; if any
     * step failed, an exception is thrown at the end.
     */
    private boolean commonUpgradePolicy(Policy policy) throws Exception
    {
        // res ends as the result of the last step that returned, which is the final addZone call
        // when the zone calls succeed.
        boolean res = true;
        // Collects failures so that each later guarded step is still attempted. The single
        // exception at the end carries no detail; callers read the detail from UpgradeUtilities'
        // error messages.
        boolean errors = false;

        try
        {
            // Each protocol is added with a name and a numeric ID before its signatures, since
            // addNewSignatureToProtocol names its owning protocol. Google Call Phone gets ID 1164,
            // then three signatures.
            res = UpgradeUtilities.addProtocol(policy, "Google Call Phone", 1164);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // Signature calls give the signature name first, then a numeric signature ID, then the
            // owning protocol's name.
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Google Call Phone UDP", 85526784
                                            ,"Google Call Phone");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Google Call Phone TCP", 85527040
                                            ,"Google Call Phone");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Google Call Phone SSL", 85527296
                                            ,"Google Call Phone");
        }
        catch (Exception e)
        {
            errors = true;
        }

        try 
        {
        	// Youku Video is created with ID 1165 and two streaming signatures, one of them for
        	// unidirectional client requests.
        	res = UpgradeUtilities.addProtocol(policy, "Youku Video", 1165);
        } 
        catch (Exception e) 
        {
        	errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Youku Video Streaming", 50404608
            										,"Youku Video");
        } 
        catch (Exception e) 
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                "Youku Video Streaming-Unidirectional Client Request", 50404864
                                                                    ,"Youku Video");
        }
        catch(Exception e) 
        {
            errors = true;
        }

        try 
        {
            // Facebook Video Record (1163) is both the protocol name and the name of its single
            // signature.
            res = UpgradeUtilities.addProtocol(policy, "Facebook Video Record", 1163);
        } 
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Facebook Video Record", 218955776
                                             ,"Facebook Video Record");
        }
        catch (Exception e)
        {
            errors = true;
        }

        try 
        {
            // The Netflix Movie Data signatures are attached to NetflixNetworking, a protocol this
            // method does not add, so it has to be present in the policy already.
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Netflix Movie Data", 218759680
                                             ,"NetflixNetworking");
        } 
        catch (Exception e) 
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                "Netflix Movie Data" +
                                "-Unidirectional Client Request", 218759936
                                                                ,"NetflixNetworking");
        }
        catch (Exception e) 
        {
            errors = true;
        }

        //tango video
        try
        {
            // Tango Video Calls gets ID 1166 and separate data and control flow signatures, data
            // flow first.
            res = UpgradeUtilities.addProtocol(policy, "Tango Video Calls", 1166);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tango Video Calls Data Flow", 85983488
                                                              ,"Tango Video Calls");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tango Video Calls control Flow", 85983232
                                                               ,"Tango Video Calls");
        }
        catch (Exception e)
        {
            errors = true;
        }

        try
        {
            // JustVoIP (1167) gets only a UDP PC-to-PC signature.
            res = UpgradeUtilities.addProtocol(policy, "JustVoIP", 1167);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "JustVoIP PC TO PC UDP", 86114304
                                                              ,"JustVoIP");
        }
        catch (Exception e)
        {
            errors = true;
        }

        try{
            // Likewise, the two Wow-Tracker-BT signatures go onto the Wow-Gaming protocol, which
            // this class only references.
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Wow-Tracker-BT", 268828928
                                                                ,"Wow-Gaming");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try{
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Wow-Tracker-BT-Unidirectional Client Request", 268829184
                                                                ,"Wow-Gaming");
        }
        catch (Exception e)
        {
            errors = true;
        }

        try
        {
            // Skype Video (1168) also reuses its own name for its one signature.
            res = UpgradeUtilities.addProtocol(policy, "Skype Video", 1168);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Skype Video", 84412416
                                                            ,"Skype Video");
        }
        catch (Exception e)
        {
            errors = true;
        }

        // These four protocol deletions by ID, in the order 1154, 1155, 1158, 1156, sit outside
        // any try. An exception from one of them leaves the method at once, skipping every later
        // step and the final error check.
        res = UpgradeUtilities.safeDeleteProtocol(policy,1154);
        res = UpgradeUtilities.safeDeleteProtocol(policy,1155);
        res = UpgradeUtilities.safeDeleteProtocol(policy,1158);
        res = UpgradeUtilities.safeDeleteProtocol(policy,1156);
        try
        {
            // Alicall is added with ID 1169 before its signatures are reworked.
            res = UpgradeUtilities.addProtocol(policy, "Alicall", 1169);
        }
        catch (Exception e)
        {
            errors = true;
        }
        //replace the Alicall signatures: delete the old ones, then add the new ones
        try
        {
            // All four deletions run before any addition, so Alicall over UDP, Alicall Callback
            // and Alicall Control are re-created with the IDs given below. Alicall over TCP is
            // only removed, and Alicall Login is only added.
            res = UpgradeUtilities.safeDeleteSignature(policy,"Alicall over UDP");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.safeDeleteSignature(policy,"Alicall over TCP");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.safeDeleteSignature(policy,"Alicall Callback");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.safeDeleteSignature(policy,"Alicall Control(TCP/UDP call)");
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Alicall over UDP", 86245376
                                  ,"Alicall");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Alicall Login", 86245632
                                  ,"Alicall");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Alicall Callback", 86245888
                                  ,"Alicall");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Alicall Control(TCP/UDP call)", 86246144
                                  ,"Alicall");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //added mypeople protocol
        try
        {
            // Each MyPeople protocol gets one signature. Both are referenced by name in
            // upgradeDefaultPolicy's MyPeople service and in upgradePolicy's buddy pairs.
            res = UpgradeUtilities.addProtocol(policy, "MyPeople Voice Call", 1170);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "MyPeople Voice Over SIP", 86179840
                                  ,"MyPeople Voice Call");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // The video protocol takes ID 1171, after the voice protocol's 1170.
            res = UpgradeUtilities.addProtocol(policy, "MyPeople Video Call", 1171);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "MyPeople Video Call", 86180096
                                  ,"MyPeople Video Call");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Shareman
        try
        {
            // Shareman receives ID 1172 and a single download signature.
            res = UpgradeUtilities.addProtocol(policy, "Shareman", 1172);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Shareman-download", 118226944
                                  ,"Shareman");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //UUsee
        try
        {
            // UUsee takes ID 1177 although it is added before NexTV (1173), Starcraft2 (1174),
            // Rift_Tcp (1175) and Minecraft (1176); the IDs are explicit, not assigned by call
            // order.
            res = UpgradeUtilities.addProtocol(policy, "UUsee", 1177);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            // UUsee gets a TCP and a UDP signature, both under the UUsee name used by
            // upgradeDefaultPolicy and upgradePolicy.
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "UUSee TCP", 121569536
                                  ,"UUsee");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "UUSee UDP", 121569792
                                  ,"UUsee");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //NexTV
        try
        {
            // NexTV (1173) gets a TCP and a UDP signature.
            res = UpgradeUtilities.addProtocol(policy, "NexTV", 1173);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "NexTV over TCP", 219021312
                                  ,"NexTV");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "NexTV over UDP", 219021568
                                  ,"NexTV");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Starcraft2
        try
        {
            // Starcraft2-Gaming gets a TCP login signature and a UDP multiplayer signature.
            res = UpgradeUtilities.addProtocol(policy, "Starcraft2-Gaming", 1174);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Starcraft2-Login-TCP flow", 268894208
                                  ,"Starcraft2-Gaming");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Starcraft2-Multiplayer Gaming-UDP flow",268894464
                                  ,"Starcraft2-Gaming");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Minecraft
        try
        {
            // Minecraft-Gaming (1176) gets an SSL login signature and a TCP gameplay signature.
            res = UpgradeUtilities.addProtocol(policy, "Minecraft-Gaming", 1176);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Minecraft-Login-SSL flow", 268960000
                                  ,"Minecraft-Gaming");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Minecraft-Gameplay-TCP flow",268960256
                                  ,"Minecraft-Gaming");     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Rift
        try
        {
            // Rift is split: Rift_Tcp is a protocol with one signature, while Rift_Http is a
            // flavor added right after it.
            res = UpgradeUtilities.addProtocol(policy,"Rift_Tcp",1175);
        }
        catch (Exception e)
        {
            errors = true;
        }
        try 
        {
            res = UpgradeUtilities.addNewSignatureToProtocol(policy, "Rift_Tcp flow", 269025280
                                  ,"Rift_Tcp");     
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // addFlavor creates a flavor with a type code and its first four-slot item; this item
            // fills only the first slot and leaves the other three null.
            res = UpgradeUtilities.addFlavor(
                                   policy, "Rift_Http", 2,
                                   new String[]{"update2.triongames.com", null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Fileserve
        try
        {
            // Flavors are created with addFlavor and then extended with addFlavorItem under the
            // same name and type code, so a name's addFlavor call comes first. For example,
            // FileserveUpload ends with two items, /upload* and /remote-upload*, on the same host
            // pattern.
            res = UpgradeUtilities.addFlavor(
                                   policy, "FileserveUpload", 2,
                                   new String[]{"*fileserve.com", "/upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // addFlavorItem appends to the flavor named in its second argument and repeats that
            // flavor's type code, here 2.
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "FileserveUpload", 2,
                                   new String[]{"*fileserve.com", "/remote-upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "FileserveDownload", 2,
                                   new String[]{"*fileserve.com", "/file/*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Hulkshare
        try
        {
            // HulkshareUpload collects three items and HulkshareDownload one.
            res = UpgradeUtilities.addFlavor(
                                   policy, "HulkshareUpload", 2,
                                   new String[]{"*hulkshare.com", "/tmp/status.html*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "HulkshareUpload", 2,
                                   new String[]{"*hulkshare.com", "/cgi-bin/upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "HulkshareUpload", 2,
                                   new String[]{"*hulkshare.com", "/crossdomain*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "HulkshareDownload", 2,
                                   new String[]{"*hulkshare.com", "/d/*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Filesonic
        try
        {
            // FilesonicUpload gets six items across two host patterns. Each host gets two path
            // items, plus one item that leaves the path null and fills only the fourth slot with
            // callbackUrl=*.
            res = UpgradeUtilities.addFlavor(policy,
                                   "FilesonicUpload", 2,
                                   new String[]{"*filesonic.com", "/remote-upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicUpload", 2,
                                   new String[]{"*filesonic.com", "/sonic-preview/*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicUpload", 2,
                                   new String[]{"*filesonic.in", "/remote-upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicUpload", 2,
                                   new String[]{"*filesonic.in", "/sonic-preview/*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicUpload", 2,
                                   new String[]{"*filesonic.com", null, null, "callbackUrl=*"});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicUpload", 2,
                                   new String[]{"*filesonic.in", null, null, "callbackUrl=*"});
        }
        catch (Exception e)
        {
            errors = true;
        }
        //Download 
        try
        {
            res = UpgradeUtilities.addFlavor(policy,
                                   "FilesonicDownload", 2,
                                   new String[]{"*filesonic.com", "/download/*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicDownload", 2,
                                   new String[]{"*preview.filesonic.com", null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicDownload", 2,
                                   new String[]{"*filesonic.in", "/download/*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(policy,
                                   "FilesonicDownload", 2,
                                   new String[]{"*preview.filesonic.in", null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //netload
        try
        {
            // NetloadUpload gets two path items and NetloadDownload one.
            res = UpgradeUtilities.addFlavor(
                                   policy, "NetloadUpload", 2,
                                   new String[]{"*netload.in", "/upload.php*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "NetloadUpload", 2,
                                   new String[]{"*netload.in", "/getserver.php*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "NetloadDownload", 2,
                                   new String[]{"*netload.in", "/datei*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Oron
        try
        {
            // Only an upload flavor is defined for Oron and for Usershare, and the other two
            // methods reference only those upload names.
            res = UpgradeUtilities.addFlavor(
                                   policy, "OronUpload", 2,
                                   new String[]{"*oron.com", "/status*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {  
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "OronUpload", 2,
                                   new String[]{"*oron.com", "/upload*", null, null});     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Usershare
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "UsershareUpload", 2,
                                   new String[]{"*usershare.net", "/cgi-bin*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {  
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UsershareUpload", 2,
                                   new String[]{"*usershare.net", "/tmp*", null, null});     
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Extabit
        try{
            // ExtabitUpload ends with five path items on the same host pattern.
            res= UpgradeUtilities.addFlavor(
                                   policy, "ExtabitUpload", 2,
                                   new String[]{"*extabit.com", "/flash*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "ExtabitUpload", 2,
                                   new String[]{"*extabit.com", "/upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "ExtabitUpload", 2,
                                   new String[]{"*extabit.com", "/rdownload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "ExtabitUpload", 2,
                                   new String[]{"*extabit.com", "/rtorrent*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "ExtabitUpload", 2,
                                   new String[]{"*extabit.com", "/crossdomain*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Extabit Referer
        try
        {
            // ExtabitDownloadReferer and ShareflareUploadReferer use type code 4 instead of the 2
            // used by the other site flavors.
            res= UpgradeUtilities.addFlavor(
                                   policy, "ExtabitDownloadReferer", 4,
                                   new String[]{"*extabit.com", "/file*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Shareflare Referer
        try
        { 
            res= UpgradeUtilities.addFlavor(
                                   policy, "ShareflareUploadReferer", 4,
                                   new String[]{"*shareflare.net", "/wm-panel/Upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Shareflare
        try
        {
            // ShareflareUpload matches on a host pattern alone, while ShareflareDownload also
            // carries a path item.
            res = UpgradeUtilities.addFlavor(
                                   policy, "ShareflareUpload", 2,
                                   new String[]{"*remote.shareflare.net", null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "ShareflareDownload", 2,
                                   new String[]{"*shareflare.net", "/download*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //FB Video
        try
        {   
            // Facebook Video gets six items: two paths on one upload host pattern, and four
            // further host-based items, two of them with paths.
            res= UpgradeUtilities.addFlavor(
                                   policy, "Facebook Video", 2,
                                   new String[]{"*upload.facebook.com", "/video/upload_receiver*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "Facebook Video", 2,
                                   new String[]{"*upload.facebook.com", "/video/upload_progress*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "Facebook Video", 2,
                                   new String[]{"*video.l3.fbcdn.net",null,null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "Facebook Video", 2,
                                   new String[]{"*.fbcdn.net", "/cfs-*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "Facebook Video", 2,
                                   new String[]{"*.fbcdn.net", "/video-*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {   
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "Facebook Video", 2,
                                   new String[]{"*cfs-p2.l3.fbcdn.net", null,null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Box
        try
        {
            // Box and Sharebeast follow the same upload/download split, and each of their download
            // flavors has one path item.
            res= UpgradeUtilities.addFlavor(
                                   policy, "BoxUpload", 2,
                                   new String[]{"*box.net", "/cgi-bin*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavorItem(
                                   policy, "BoxUpload", 2,
                                   new String[]{"*box.net", "/index.php*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "BoxDownload", 2,
                                   new String[]{"*box.net", "/d*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        //Sharebeast
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "SharebeastUpload", 2,
                                   new String[]{"*sharebeast.com", "/cgi-bin*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res= UpgradeUtilities.addFlavor(
                                   policy, "SharebeastDownload", 2,
                                   new String[]{"*sharebeast.com", "/d*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        // Turbobit
        try
        {
            // TurbobitUpload covers two host patterns, while TurbobitDownload covers only one of
            // them.
            res = UpgradeUtilities.addFlavor(
                                   policy, "TurbobitUpload", 2,
                                   new String[]{"*turbobit.net", "/upload*", null, null});
        } 
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "TurbobitUpload", 2,
                                   new String[]{"*turbobit.ru", "/upload*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "TurbobitDownload", 2,
                                   new String[]{"*turbobit.ru", "/download*", null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        // NETFLIX
        try
        {
            // No addFlavor call for Netflix or NetflixMovieData appears in this method. Items are
            // appended to flavors expected to exist already: three host items for Netflix and one
            // with type code 4 for NetflixMovieData.
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "Netflix", 2,
                                   new String[]{"*lcdn.nflximg.com",null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "Netflix", 2,
                                   new String[]{"*nflximg.com.edgesuite.net", null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "Netflix", 2,
                                   new String[]{"*nflximg.com",null,null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "NetflixMovieData", 4,
                                   new String[]{"*netflix.com", null, null, null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        // Youku
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "Youkulogin", 2,
                                   new String[]{"*youku.com","/QVideo/*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // Youkulogin gets a second item for /index_login* on the same host pattern.
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "Youkulogin", 2,
                                   new String[]{"*youku.com","/index_login*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // YoukuUploadingVideo is a single-item flavor.
            res = UpgradeUtilities.addFlavor(
                                   policy, "YoukuUploadingVideo", 2,
                                   new String[]{"*youku.com","/doup3.php*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        // UUsee
        try
        {
            // UUseeLogin gets login and logout path items.
            res = UpgradeUtilities.addFlavor(
                                   policy, "UUseeLogin", 2,
                                   new String[]{"*uusee.com","/users/login*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeLogin", 2,
                                   new String[]{"*uusee.com","/users/logout*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            // UUseeVOD collects eight items. After the first, the other seven leave the path slot
            // null or '*' and fill the third slot with patterns such as *.unp; *.f4v and *.F4V are
            // listed as separate items.
            res = UpgradeUtilities.addFlavor(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*uusee.com","/uusee*",null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*uusee.com",null, "*.php", null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*.uusee.com","*", "*.f4v",null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*.uusee.com","*", "*.F4V",null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*.uusee.com",null, "*.unp",null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*.vd52.cn",null,"*.unp",null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*.vd118.cn",null,"*.unp",null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavorItem(
                                   policy, "UUseeVOD", 2,
                                   new String[]{"*.vd125.cn",null,"*.unp",null});
        }
        catch (Exception e)
        {
            errors = true;
        }

        // Viewn
        try
        {
            // Viewn uses a four-slot item with type code 2, while Viewnuseragent's item for type
            // code 1 is a one-element array.
            res = UpgradeUtilities.addFlavor(
                                   policy, "Viewn", 2,
                                   new String[]{"*.viewn-s.jp",null,null,null});
        }
        catch (Exception e)
        {
            errors = true;
        }
        try
        {
            res = UpgradeUtilities.addFlavor(
                                   policy, "Viewnuseragent", 1,
                                   new String[]{"viewn*"});
        }
        catch (Exception e)
        {
            errors = true;
        }

        // Flashget zones
        try
        {
            // All seven zones share one try, so the first failing addZone skips the rest. These
            // zone names are what upgradeDefaultPolicy places in the zone slot of its Other P2P
            // elements.
            res = UpgradeUtilities.addZone(policy, "FlashgetZone1", "221.123.176.123");
            res = UpgradeUtilities.addZone(policy, "FlashgetZone2", "221.123.176.125");
            res = UpgradeUtilities.addZone(policy, "FlashgetZone3", "221.123.176.120");
            res = UpgradeUtilities.addZone(policy, "FlashgetZone4", "221.123.176.86");
            res = UpgradeUtilities.addZone(policy, "FlashgetZone5", "221.123.176.12");
            res = UpgradeUtilities.addZone(policy, "FlashgetZone6", "123.123.242.52");
            res = UpgradeUtilities.addZone(policy, "FlashgetZone7", "122.226.240.90");
        }
        catch (Exception e)
        {
            errors = true;
        }

        // Reached only if the four protocol deletions did not throw; any failure recorded above
        // becomes this one exception after the other steps were tried.
        if (errors)
        {
            // The exception text is generic; the per-step reasons stay in UpgradeUtilities for the
            // caller to report and clear.
            throw new Exception("Cannot upgrade common Policy");
        }
        // Returned only when no step failed, as the result of the last addZone call.
        return res;
    }
}
