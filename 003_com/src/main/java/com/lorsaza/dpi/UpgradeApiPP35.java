/*
 * Upgrades a policy to the 4.0.0PP35 level by first letting the older UpgradeApi400 run and then
 * adding new protocols, signatures, flavors, zones and service elements through UpgradeUtilities.
 * A ";4.0.0PP35" marker in the policy's upgrade-version string keeps each step from running twice
 * on the same policy. Both upgradeDefaultPolicy and upgradePolicy send the policy through the
 * shared commonUpgradePolicy and then add their own service elements. upgradeDefaultPolicy reports
 * failures as a notification and an ApplyException, while upgradePolicy only logs them and carries
 * on. getDescription runs the same commonUpgradePolicy with a null policy in the description-only
 * mode of UpgradeUtilities, so the list of changes is written once and used for both upgrading and
 * describing.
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
 * One link in a chain of upgrade steps: each public entry point hands the policy to prevUpgradeApi
 * before applying its own changes, so an old policy goes through every older level in order.
 */
public class UpgradeApiPP35 implements UpgradeApiInterface{
	
	/**
	 * Log4j logger; only upgradePolicy writes to it, to report problems it does not throw for.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP35.class);
	/**
	 * Public and not final, so a change here changes both the marker that getVersion builds and
	 * the version given to UpgradeUtilities in getDescription.
	 */
	public String version = "4.0.0PP35";
	
	/**
	 * Step this class builds on; its getVersion result is the marker tested to decide whether the
	 * older upgrade has already run on a policy.
	 */
	public UpgradeApi400 prevUpgradeApi = new UpgradeApi400();
	
	/**
	 * Returns true at once, with no changes, when the policy's upgrade-version already contains
	 * ";4.0.0PP35". Otherwise the result comes only from the last addServiceElement call
	 * (QQ_OFFLINE_FT), because the earlier results are not kept. Any failure in the common step or
	 * in adding service elements becomes a notification plus ApplyException.
	 */
	public boolean upgradeDefaultPolicy(Policy defaultPolicy) throws ApplyException {
		
		boolean funcResult = true;
		
		//base policy is from Previous API
		try{
			// The older upgrade runs only when its marker is absent. Any exception from it,
			// including one from a null upgrade-version, is swallowed, and this level's own
			// changes still go ahead.
			if (!(defaultPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())))
				prevUpgradeApi.upgradeDefaultPolicy(defaultPolicy);
		}catch(Exception e) {}
		
		// Read after the older step has run, so the test below and the string the marker is added
		// to reflect whatever that step wrote to the policy.
		String upgradeVersion = defaultPolicy.getUpgradeVersion();
		if (!upgradeVersion.contains(getVersion()))
		{
			try {
				// The marker is appended before commonUpgradePolicy runs. If that call throws, the
				// policy object already carries ";4.0.0PP35", and a later call on the same object
				// will skip this whole block.
				defaultPolicy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				commonUpgradePolicy(defaultPolicy);
			}
			catch (Exception ue) {
				// Shows the accumulated UpgradeUtilities error text to the user, with the policy
				// attached as user data, before the failure is turned into an ApplyException.
				Notification warn = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2,
					(byte) 2, (byte) 0);
				warn.setUserData(defaultPolicy);
				Engage.fireNotification(warn);
				// Cleared after being read, so the messages collected for this failure are not
				// repeated in a later report.
				UpgradeUtilities.clearErrorMessages();
			    throw new ApplyException("Cannot upgrade Default Policy");
			}
			
			// These are the API-specific changes
			
			try {
				// Add service elements
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other VoIP", "Qik", null, null, 3001);
				// Like the Qik line above, each call names a service and then, in the next three
				// slots, a name made in commonUpgradePolicy. That name is a protocol (Qik, via
				// addProtocol), a flavor (Qikvideoflavor, via addFlavor) or a zone (Evernote_Zone,
				// via addZone). These calls come after commonUpgradePolicy, so those objects have
				// already been added.
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other VoIP", null, "Qikvideoflavor", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", null, "ShoutcastDownload", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", null, "ShoutcastStreaming", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", null, "ShoutcastStream", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", null, "ShoutcastGeneral", null, 3001);
				// ShoutcastStreaming exists both as a protocol (ID 1275) and as a flavor in
				// commonUpgradePolicy. This line passes it in the protocol slot, and the
				// ShoutcastStreaming line above passes it in the flavor slot.
				UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", "ShoutcastStreaming", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", "ShoutcastStreaming", "HTTP Streaming Agents", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing", "Bump", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Net Admin", "Iperf", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "Tango_IM", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Tango FILETRNSFR", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other VoIP", "comm", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing", "https", null, "Evernote_Zone", 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing", null, "Evernote_Flavor", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites", "LinkedIn_HTTPS", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites", null, "LinkedIn_update", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "ICQ VoIP", "Icq Voice and Video", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "HTTP", "HTTP POST", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Terminals", "Remote Desktop Connection", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Flash YouTube", null, "Flash YouTube Live", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Anonimity Networks", "UltraSurf", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "One-Click Hosting", "MediaFire", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "One-Click Hosting", null, "MediaFireReferer", null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites", "Vk", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites", null, "Vk_Flavor", null, 3001);
				
				// add service elements for new protocols
				UpgradeUtilities.addServiceElement(defaultPolicy, "Gmail Video", "Gmail VOIP UDP", null, null, 3001);
				
				// The four Mail.ru protocols (IDs 1288, 1290, 1291, 1292) each get one element,
				// placed under chat, IM file transfer or VoIP services.
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "MailruChat", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "MailruChatHTTPS", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other IM File Transfer", "MailruFT", null, null, 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other VoIP", "MailruVoiceVideo", null, null, 3001);
				
				UpgradeUtilities.addServiceElement(defaultPolicy, "One-Click Hosting", "HTTP Browsing", null, "MediaFire_Zone", 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "One-Click Hosting", "Video over HTTP", null, "MediaFire_Zone", 3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "One-Click Hosting", "Audio over HTTP", null, "MediaFire_Zone", 3001);
				// Only this last call sets funcResult. The calls above throw or are ignored, and a
				// thrown exception goes to the handler below, where no later element is added.
				funcResult = UpgradeUtilities.addServiceElement(defaultPolicy, "QQ File Transfer", null, "QQ_OFFLINE_FT", null, 3001);
			}
			catch (Exception ue) {
				Notification warn = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2,
						(byte) 2, (byte) 0);
				warn.setUserData(defaultPolicy);
				Engage.fireNotification(warn);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		
		// Stays true when the marker was already present, because funcResult is only reassigned
		// inside the block.
		return funcResult;
	}

	/**
	 * Upgrades a stored policy with the same version-marker check as upgradeDefaultPolicy, but it
	 * never throws for its own failures. A common-step failure is logged, and each buddy-protocol
	 * addition runs in its own try, so one failure does not stop the others. The result is that of
	 * the last call that returned normally.
	 */
	public boolean upgradePolicy(Policy dbPolicy) throws ApplyException {

		boolean funcResult = true;
		// Set by any failed addServiceElementsByBuddyProtocol call, so the accumulated error text
		// is logged once after every addition has been tried.
		boolean errorFound = false;
		
		//base policy is from Previous API
		try{
			// As in upgradeDefaultPolicy, the older level runs only when its marker is missing,
			// and its exceptions are dropped.
			if (!(dbPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())))
				prevUpgradeApi.upgradePolicy(dbPolicy);
		}catch(Exception e) {}
		
		String upgradeVersion = dbPolicy.getUpgradeVersion();
		if (!upgradeVersion.contains(getVersion()))
		{
			try{
				// The marker is appended first, so a failure in the common step below still leaves
				// this policy marked as upgraded.
				dbPolicy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				// This result is overwritten by the first successful call below, so it does not
				// reach the caller unless every later call throws.
				funcResult = commonUpgradePolicy(dbPolicy);
			}
			catch (Exception ue){
				// Unlike the default-policy path, a failed common step is only logged, and the
				// service element additions below still run.
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			} 
	     
			// These are the API-specific changes
			
			try {
				// Add service elements
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Qik",null, null, 3001,"TeamSpeak", null, null, 3001);
			}
			catch (Exception ue){
				// The exception itself is dropped. Only the flag is kept, and the details come
				// from the UpgradeUtilities error text logged at the end.
				errorFound = true;
			}
			try {
				// Each call passes two groups of four values with the same shape: protocol,
				// flavor, zone and the number 3001. The first group matches an element added in
				// upgradeDefaultPolicy (here the flavor Qikvideoflavor), and the second names
				// another protocol or flavor (here the flavor TeamSpeak3).
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"Qikvideoflavor", null, 3001,null, "TeamSpeak3", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				// Four Shoutcast flavors and the ShoutcastStreaming protocol below are all paired
				// with the same protocol, Pandora.
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"ShoutcastDownload", null, 3001,"Pandora", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"ShoutcastStreaming", null, 3001,"Pandora", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"ShoutcastStream", null, 3001,"Pandora", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"ShoutcastGeneral", null, 3001,"Pandora", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "ShoutcastStreaming", null, null, 3001,"Pandora", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "ShoutcastStreaming", "HTTP Streaming Agents", null, 3001,"Pandora", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Bump", null, null, 3001, "Dropbox", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Iperf", null, null, 3001, "gopher", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Tango_IM", null, null, 3001, "GaduGadu", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null, "Tango FILETRNSFR", null, 3001, null, "GaduGaduRadio", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "comm", null, null, 3001, "Skinny", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				// Matches the default-policy element that ties the https protocol to
				// Evernote_Zone. The zone rides in the third slot of the first group, and the
				// second group names Dropbox.
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "https", null, "Evernote_Zone", 3001, "Dropbox", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null, "Evernote_Flavor", null, 3001, "Dropbox", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "LinkedIn_HTTPS", null, null, 3001, null, "LinkedIn", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try {
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"LinkedIn_update", null, 3001, null, "LinkedIn", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Icq Voice and Video", null, null, 3001, "ICQ VoIP", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "HTTP POST", null, null, 3001, "HTTP Browsing", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				// The second group can carry both a protocol and a flavor, here Flash with Flash
				// YouTube.
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"Flash YouTube Live", null, 3001, "Flash", "Flash YouTube", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Remote Desktop Connection",null, null, 3001, "Citrix", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "UltraSurf",null, null, 3001, "Tor", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "MediaFire",null, null, 3001, "Club Box", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"MediaFireReferer", null, 3001, null, "RapidShare", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Vk", null, null, 3001, null, "Orkut", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null,"Vk_Flavor", null, 3001,  null, "Orkut", null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			
			// add service elements for new protocols
			try{
				// New-protocol elements follow. Gmail VOIP UDP (ID 1289) is paired with the
				// protocol Gmail Video UDP.
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Gmail VOIP UDP",null, null, 3001,  "Gmail Video UDP", null, null, 3001);		
			}
			catch (Exception ue){
				errorFound = true;
			}	
			
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "MailruChat", null, null, 3001, "Fring", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "MailruChatHTTPS", null, null, 3001, "Fring", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "MailruFT", null, null, 3001, "MyJabber File Transfer", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "MailruVoiceVideo", null, null, 3001, "Naver", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				// The three MediaFire_Zone entries, for HTTP Browsing, Video over HTTP and Audio
				// over HTTP, are all paired with the Club Box protocol.
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "HTTP Browsing",null, "MediaFire_Zone", 3001, "Club Box", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Video over HTTP",null, "MediaFire_Zone", 3001  ,  "Club Box", null, null, 3001);				
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, "Audio over HTTP", null, "MediaFire_Zone", 3001  ,  "Club Box", null, null, 3001);				
			}
			catch (Exception ue){
				errorFound = true;
			}
			try{
				funcResult = UpgradeUtilities.addServiceElementsByBuddyProtocol(dbPolicy, null, "QQ_OFFLINE_FT", null, 3001, "QQ File Transfer", null, null, 3001);
			}
			catch (Exception ue){
				errorFound = true;
			}
			
			// Logged once and then cleared, so errors from several failed calls appear together in
			// one warning.
			if (errorFound)
			{
				logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
		}
		
		// True when the marker was already present. Otherwise it is the result of the last call
		// that returned normally.
		return funcResult;
	}

	/**
	 * Has no version-marker check, so it runs the older step and sets the tunable on every call.
	 * It returns true only when both succeed, and any exception becomes a notification carrying
	 * the session and an ApplyException.
	 */
	public boolean upgradeSce(SessionObject session, Policy globalPolicy) throws ApplyException {

		String tunableNames[] = new String[0];
		
		try {
			// The older step runs first. The tunable PL_AGING_ICQ_NETWORKING is then set to the
			// string "100" through the session.
			prevUpgradeApi.upgradeSce(session, globalPolicy);
			// set the ICQ networking aging tunable to 100
			UpgradeUtilities.setTunables(session, new String[] {"PL_AGING_ICQ_NETWORKING"}, new Object[] {"100"});
			return true;
		}catch (Exception e) {
			// Adds the last UpgradeUtilities error message to the text shown to the user.
			Notification notification = new Notification("Failed to update tunable, tunable name:"+tunableNames + 
					UpgradeUtilities.getLastErrorMessage(), (byte) 2,
					(byte) 2, (byte) 0);
			notification.setUserData(session);
			Engage.fireNotification(notification);
			throw new ApplyException("Cannot upgrade Sce");
			
		}
	}

	/**
	 * Starts with ";" so markers from successive levels can be joined in one upgrade-version
	 * string and tested with contains. With the field as set, this returns ";4.0.0PP35".
	 */
	public String getVersion() {
		return ";" + version;
	}
	
	/**
	 * Builds the text that describes this upgrade level. For a version without "PP" it returns a
	 * fixed sentence. Otherwise it lets the older level write its part first and then runs
	 * commonUpgradePolicy in description-only mode, so the same calls add this level's lines.
	 */
	public String getDescription() {
		// With version "4.0.0PP35", getVersion gives ";4.0.0PP35", which contains "PP", so this
		// early return is not taken.
		if (!(getVersion().contains("PP")))
			return "This is an FCS version, changes are detailed in release notes."; //no point in generating this text if this is an FCS upgrade
		
		prevUpgradeApi.getDescription(); // call prev version, so it will update UpgradeUtilities.upgradeDescription object
		
	    // Puts UpgradeUtilities in description-only mode under this version before the common step
	    // runs, so that step can run with no policy.
	    UpgradeUtilities.setDescriptionOnly(true);
	    UpgradeUtilities.setDescriptionVersion(version);
	    try{
	    	commonUpgradePolicy(null); //On getDescription mode, policy argument isn't used 
	    }catch (Exception ex){
	      ex.printStackTrace();
	    }
	   // Read from the shared UpgradeUtilities.upgradeDescription object, which holds what the
	   // older level and the common step wrote to it.
	   return UpgradeUtilities.upgradeDescription.getFullDescription();
	  }
	
	/**
	 * Applies every change shared by the default-policy and stored-policy upgrades. Each step sits
	 * in its own try, so a failure sets errorFound and the rest still run. Afterwards it throws a
	 * plain Exception if anything failed, and each caller decides whether that becomes an
	 * ApplyException or a log line. Otherwise it returns the result of the last step.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	  {
		// Overwritten by nearly every step, so it ends up holding the result of the last step that
		// returned normally, the QQ_OFFLINE_FT flavor.
		boolean funcResult = true;
	    String[] filterFamilies = null;
	    // Collects failures so that all steps are tried before one exception is thrown at the end.
	    boolean errorFound = false;
	    
	    // Add Qik protocol
	    try {
			// Protocols get their IDs here: 1274 to 1278, 1280 to 1288, 1290 to 1292 and 1289
			// (Gmail, added later). ID 1279 is not used in this method.
			funcResult = UpgradeUtilities.addProtocol(policy, "Qik", 1274);
			}
			catch (Exception ue){
				errorFound = true;
			}
		
		try {
			// Comes after the addProtocol call for Qik, so the protocol has already been added
			// when its signatures are attached to it.
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qik-videochat", 87052544, "Qik");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qik-videomail", 87052800, "Qik");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qik-login", 87053056, "Qik");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "Qikvideoflavor", 2, 
					new String[]{"*qik.com", "/vod*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			// addFlavorItem for Qikvideoflavor runs after the addFlavor call above that creates
			// that flavor. The same order is kept for ShoutcastStreaming, ShoutcastGeneral and
			// Vk_Flavor.
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Qikvideoflavor", 2, 
					new String[]{"*qik.com", "/api*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
				
		try {
		  filterFamilies = new String[] {"Qik-videochat","Qik-videomail"};
	      // Runs after both named Qik signatures have been added. Only videochat and videomail go
	      // into the filter, not Qik-login.
	      funcResult = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Qik", filterFamilies, 2);
	    }
	    catch (Exception ue){
	      	errorFound = true;
	    	}
	    
		// Add ShoutcastStreaming, Bump and Iperf protocols
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "ShoutcastDownload", 2, 
					new String[]{"*shoutcast.com", "/sbin/tunein-station*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "ShoutcastStreaming", 4, 
					new String[]{"*shoutcast.com", "/media*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "ShoutcastStreaming", 4, 
					new String[]{"*shoutcast.com", "/shoutcast_popup_player*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			// This flavor fills only the last of the four fields and leaves the three before it
			// null, unlike the other Shoutcast flavors, which set the first two.
			funcResult = UpgradeUtilities.addFlavor(policy, "ShoutcastStream", 2, 
					new String[]{null, null, null, "topspeed=on&0*"});
			}
		catch (Exception ue){
			errorFound = true;
		}

        try {
			funcResult = UpgradeUtilities.addFlavor(policy, "ShoutcastGeneral", 2, 
					new String[]{"*shoutcast.com", "/radio*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "ShoutcastGeneral", 2, 
					new String[]{"*shoutcast.com", "/Internet-Radio*", null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			// The ShoutcastStreaming protocol shares its name with the flavor added above, and its
			// single signature has that name too.
			funcResult = UpgradeUtilities.addProtocol(policy, "ShoutcastStreaming", 1275);
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try{
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "ShoutcastStreaming", 121643264, "ShoutcastStreaming");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Bump", 1276);
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try{
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Bump_TCP_SSL", 121647360, "Bump");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Iperf", 1277);
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try{
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Iperf TCP", 285802752, "Iperf");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try{
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Iperf UDP", 285803008, "Iperf");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Add Flash YouTube Live signature
		try{
			// Fills the first and fourth fields, a youtube.com host pattern and an "ns=yt-live*"
			// pattern, with the middle two left null.
			funcResult = UpgradeUtilities.addFlavor(policy, "Flash YouTube Live", 2, new String[]{"*youtube.com", null, null, "ns=yt-live*"});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Remove obsolete signatures
		try{
		  // The four deletes share one try, so an exception from one skips the deletes after it
		  // and only sets errorFound.
		  UpgradeUtilities.safeDeleteSignature(policy, "Justcloud_pcupload");
		  UpgradeUtilities.safeDeleteSignature(policy, "Justcloud_download");
		  UpgradeUtilities.safeDeleteSignature(policy, "Justcloud_IphoneUpload");
		  UpgradeUtilities.safeDeleteSignature(policy, "Justcloud_AndroidUpload");
		}catch (Exception ue){
			errorFound = true;
		}
		
		try {
			// Three new signatures are attached to the protocol Justcloud, which is not added in
			// this method.
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Justcloud", 252383488, "Justcloud");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "JustcloudSSL", 252383744, "Justcloud");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Justcloud Unidirectional HTTP Client Request", 252384000, "Justcloud");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Add Tango_IM protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Tango_IM", 1278);
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tango_IM", 85983744, "Tango_IM");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tango_IM_SPLITFLOW", 85984000, "Tango_IM");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "Tango FILETRNSFR", 2, 
					new String[]{"*tango.me", null, null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added comm protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "comm", 1280);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "comm voice", 87056640, "comm");
		}
		catch (Exception ue){
			errorFound = true;
		}
	    
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "comm chat", 87056896, "comm");
		}
		catch (Exception ue){
			errorFound = true;
		}
	    
		try {
		  filterFamilies = new String[] {"comm voice"};
	      // Only the "comm voice" signature is placed in the filter, not "comm chat".
	      funcResult = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "comm", filterFamilies, 2);
		}
		catch (Exception ue){
	    	errorFound = true;
		}
		
		// Added https protocol additions
		try {
			funcResult = UpgradeUtilities.addZone(policy, "Evernote_Zone", "204.154.94.0/23");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "Evernote_Flavor", 2, 
					new String[]{"*evernote.com", null, null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added LinkedIn_HTTPS protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "LinkedIn_HTTPS", 1281);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "LinkedIn SSL", 252576000, "LinkedIn_HTTPS");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "LinkedIn_update", 2, 
					new String[]{"*licdn.com", null, null, null});
			}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added Icq Voice and Video protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Icq Voice and Video", 1282);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Icq Voice and Video", 184879616, "Icq Voice and Video");
		}
		catch (Exception ue){
			errorFound = true;
		}
	    
		try {
		  filterFamilies = new String[] {"Icq Voice and Video"};
	      funcResult = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Icq Voice and Video", filterFamilies, 2);
		}
		catch (Exception ue){
	    	errorFound = true;
		}
		
		// Added HTTP POST protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "HTTP POST", 1283);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "HttpPost", 50438144, "HTTP POST");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added Remote Desktop Connection protocol
		// delete protocol ID 689 first
		funcResult = UpgradeUtilities.safeDeleteProtocol(policy, 689);
		
		// The safeDeleteProtocol(689) call just above is outside any try, so an exception there
		// leaves this method at once and skips every later step, instead of setting errorFound.
		// Protocol 689 is deleted before Remote Desktop Connection is added with ID 1284.
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Remote Desktop Connection", 1284);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "RDP Connection", 286261504, "Remote Desktop Connection");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added UltraSurf protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "UltraSurf", 1285);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Ultrasurf-SSL", 121651456, "UltraSurf");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added MediaFire protocol
		try {
				funcResult = UpgradeUtilities.addProtocol(policy, "MediaFire", 1286);
		}
		catch (Exception ue){
			errorFound = true;
		}
			
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "MediaFire", 252641280, "MediaFire");
		}
		catch (Exception ue){
			errorFound = true;
		}
			
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "MediaFire_initiatee", 252641536, "MediaFire");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			// This removal matches the host pattern "*.mediafire.com" with a dot, while the update
			// and removal below use "*mediafire.com".
			funcResult = UpgradeUtilities.removeFlavorItem(policy, "MediaFire", 2, 
				new String[]{"*.mediafire.com", "/download*", null, null});
		} catch (Exception ue){
			errorFound = true;
		}
		
		try {
			String[] origFields = new String[] {"*mediafire.com", null, null, null};
			String[] newFields = new String[] {"*mediafire.com", "/basicapi*", null, null};
			// The new fields come before the original ones in the argument list. The item
			// {"*mediafire.com", null, null, null} is changed to also carry the path "/basicapi*".
			funcResult = UpgradeUtilities.updateFlavorItem(policy, "MediaFire", 2, newFields, origFields);
		} catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.removeFlavorItem(policy, "MediaFire", 2, 
					new String[]{"*mediafire.com", "/douploadtoapi*", null, null});
		} catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "MediaFireReferer", 4, 
				new String[]{"*mediafire.com", null, null, null});
		} catch (Exception ue){
			errorFound = true;
		}	
		
		try {
			// Adds a signature to the existing protocol QvodVideoStreaming and does not create
			// that protocol here.
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qvod over TCP Initiatee", 219088128, "QvodVideoStreaming");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// added Vk protocol
		
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Vk", 1287);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Vk", 252707072, "Vk");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavor(policy, "Vk_Flavor", 2, 
					new String[]{"*vk.com", null, null, null});
			}
		catch (Exception ue) {
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Vk_Flavor", 2, 
					new String[]{"*vk.me", null, null, null});
			}
		catch (Exception ue) {
			errorFound = true;
		}
		
		// added Mail protocols
		
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "MailruChat", 1288);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "MailruChat", 87060992, "MailruChat");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			// Takes ID 1290. The Gmail protocol added further down takes 1289.
			funcResult = UpgradeUtilities.addProtocol(policy, "MailruChatHTTPS", 1290);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "MailruChatHTTPS", 87061504, "MailruChatHTTPS");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "MailruFT", 1291);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "MailruFT", 87060736, "MailruFT");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "MailruVoiceVideo", 1292);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "MailruVoiceVideo", 87061248, "MailruVoiceVideo");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {		
			funcResult = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "MailruVoiceVideo", new String[] {"MailruVoiceVideo"}, 2);
		}
		catch (Exception ue){
	    	errorFound = true;
		}

		// add Gmail VOIP UDP (ID 1289) protocol
		try {
			funcResult = UpgradeUtilities.addProtocol(policy, "Gmail VOIP UDP", 1289);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Gmail VoIP-UDP", 85526544, "Gmail VOIP UDP");
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Gmail VOIP UDP", new String[] {"Gmail VoIP-UDP"}, 2);
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// added new IP to MediaFire_Zone
		try
		{
			String[] mediafireZoneItems = new String[] {"199.91.152.0/21"};
			funcResult = UpgradeUtilities.addZone(policy, "MediaFire_Zone", "205.196.120.0/22");
			funcResult = UpgradeUtilities.addZoneItem(policy, "MediaFire_Zone", mediafireZoneItems);
		}
		catch (Exception ue) {
			errorFound = true;
		}
			
		// add new flavor items to Netflix
		try {
			// Extra host patterns for the existing Netflix flavor. The first number differs
			// between the two Netflix flavors, 2 here and 4 for NetflixMovieData, and it stays the
			// same within each flavor.
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*nflximg.net", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*netflix.net", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*nflxext.com", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*netflix.co.uk", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*netflix.fr", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}

		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*netflix.mx", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*nflxvideo.net", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "Netflix", 2, 
					new String[]{"*netflix.hs.llnwd.net", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "NetflixMovieData", 4, 
					new String[]{"*netflix.mx", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "NetflixMovieData", 4, 
					new String[]{"*netflix.co.uk", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "NetflixMovieData", 4, 
					new String[]{"*netflix.fr", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		try {
			funcResult = UpgradeUtilities.addFlavorItem(policy, "NetflixMovieData", 4, 
					new String[]{"*netflix.net", null, null, null});
		}
		catch (Exception ue){
			errorFound = true;
		}
		
		// Added Netflix SSL signature
		try {
			// Attached to the protocol NetflixNetworking, which is not created in this method.
			funcResult = UpgradeUtilities.addNewSignatureToProtocol(policy, "Netflix SSL", 218760192, "NetflixNetworking");
		}catch (Exception ue){
			errorFound = true;
		}
		
		// The new flavor for the protocol "QQ File Transfer"
		try {
			// Unlike the other flavors, this one gets a one-element field array and 1 as its
			// number. The callers then tie it to the QQ File Transfer service or protocol.
			funcResult = UpgradeUtilities.addFlavor(policy, "QQ_OFFLINE_FT", 1, 
					new String[]{"QQClient"});
		}catch (Exception ue){
			errorFound = true;
		}
		
		// One generic exception stands for any number of failed steps. The details stay in the
		// UpgradeUtilities error messages for the caller to report.
		if (errorFound)
		{
			    throw new Exception("Cannot upgrade common Policy");
		}
		
		// Reached only when no step failed. The value is the result of the last step, not a
		// combination of all of them.
		return funcResult;
	  }
}
