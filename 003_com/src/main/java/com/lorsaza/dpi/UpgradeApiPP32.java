/*
 * Applies the 3.8.5PP32 upgrade step to a policy and to the SCE lookup tables, always running the
 * earlier UpgradeApi385 step first. For policies, the step is guarded by an upgrade-version marker
 * string on the policy: the earlier step runs only if its version is missing from the marker, and
 * this step returns early if its own version is already there. Otherwise it appends its version,
 * runs commonUpgradePolicy to add protocols, signatures, flavors and zones, and then places the
 * new items into services. getDescription reuses commonUpgradePolicy with a null policy while
 * UpgradeUtilities is switched to description-only mode. Errors are collected in UpgradeUtilities
 * between calls and cleared after they are reported.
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
 * One link in a chain of upgrade steps, where each step holds the step before it and delegates to
 * it first.
 */
public class UpgradeApiPP32 implements UpgradeApiInterface {

	private static Category logcat = Category.getInstance(UpgradeApiPP32.class);
	/**
	 * Feeds getVersion, which adds a ';' prefix before it is matched against and appended to a
	 * policy's marker, and is passed unprefixed to UpgradeUtilities when building descriptions.
	 */
	public String version = "3.8.5PP32";
	/**
	 * Earlier upgrade step, created in the constructor and invoked before this step's own changes
	 * in every upgrade method.
	 */
	public UpgradeApi385 prevUpgradeApi;

	public UpgradeApiPP32() {
		prevUpgradeApi = new UpgradeApi385();
	}

	/*
	 * Upgrades to be carried out on Default Policy
	 */
	public boolean upgradeDefaultPolicy(Policy p) throws com.lorsaza.apps.engage.common.ApplyException {
		boolean ret = true;
		
		try {
			// Runs the earlier step only when its version is absent from the marker; any exception
			// it throws is swallowed and this step carries on.
			if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradeDefaultPolicy(p);
			}
		}
		catch (Exception e) {
		}

		String upgradeCheck = p.getUpgradeVersion();

	    // With version "3.8.5PP32", a marker that already contains ";3.8.5PP32" makes this call a
	    // no-op that returns true.
	    if (upgradeCheck.contains(getVersion())) {
	        return true;
	    }
	   
		try {
	        // The marker is updated before commonUpgradePolicy runs, so it already includes this
	        // version even if that call throws, and a later call then returns early at the
	        // contains check.
	        String newUpgradeCheck = upgradeCheck.concat(getVersion());
	        p.setUpgradeVersion(newUpgradeCheck);
			commonUpgradePolicy(p);
		}
		catch (Exception e) {
			// Reports every message gathered in UpgradeUtilities, attaches the policy as user
			// data, clears the messages so they are not reported again, and aborts with
			// ApplyException.
			Notification notif = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
			notif.setUserData(p);
			Engage.fireNotification(notif);

			UpgradeUtilities.clearErrorMessages();
			throw new ApplyException("Cannot upgrade Default Policy");
		}

		try{
			// Each call overwrites ret, so the method returns the result of the last call only.
			// Comparing with commonUpgradePolicy, the second argument carries a protocol name
			// (Kindle), the third a flavor name (DailyMotionMassUpload) and the fourth a zone name
			// (TuentiZone), so each element is keyed by whichever of these is set.
			ret = UpgradeUtilities.addServiceElement(p, "Other P2P", "Kindle", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other Social Sites", "GameCenter", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other Internet Video", null, "DailyMotionMassUpload", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other Internet Video", null, "DailyMotionMassUpload2", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other Internet Video", null, "DailyMotionClassicUpload", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Audio and Video over HTTP", "Video over HTTP", "MySpace", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other File Sharing", "BOX", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other VoIP", "TuMe", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "ICQ File Transfer", null, "ICQ FT", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "ICQ", null, "ICQ", null, 3001);
			// The service is created, placed under "Instant Messaging" and given its counter
			// before its first elements are added in the following lines.
			UpgradeUtilities.addService(p, "Mobile Messaging");
			UpgradeUtilities.setServiceParent(p,"Mobile Messaging", "Instant Messaging");
			UpgradeUtilities.setServiceGlobalCounter(p,"Mobile Messaging", 103);
			ret = UpgradeUtilities.addServiceElement(p, "Mobile Messaging", "TextPlusInternational", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Mobile Messaging", null, "TextPlusInternationalshare", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other Social Sites", "Tuenti", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Other Social Sites", "TuentiVideoChat", null, null, 3001);
			// Only the fourth slot is set here because TuentiZone is a zone created in
			// commonUpgradePolicy.
			ret = UpgradeUtilities.addServiceElement(p, "Other Social Sites", null, null, "TuentiZone", 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Location Based Services", null, "GoogleEarth", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Location Based Services", null, "GoogleMaps", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Location Based Services", null, "GoogleMapsReferer", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Location Based Services", null, "Apple Map", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "PC Gaming", "GuildWars2", null, null, 3001);
			// icloud is moved rather than duplicated: its element is removed from "Commercial
			// Media Distribution" and then added to "Other File Sharing".
			ret = UpgradeUtilities.removeServiceElement(p, "Commercial Media Distribution", "icloud", null, null, 3001);
	                ret = UpgradeUtilities.addServiceElement(p, "Other File Sharing", "icloud", null, null, 3001);
			// Combines a protocol ("https") with a zone ("SugarSync") in one element, so both keys
			// are given.
			ret = UpgradeUtilities.addServiceElement(p, "Other File Sharing", "https", null, "SugarSync", 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Terminals", "AndroidVNC", null, null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Audio and Video over HTTP",null, "Vuclip", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Audio and Video over HTTP","Video over HTTP", "VuclipVideo", null, 3001);
			ret = UpgradeUtilities.addServiceElement(p, "Audio and Video over HTTP",null, "VuclipRTSP", null, 3001);
			// Same create-then-parent pattern as "Mobile Messaging", done before the service's
			// only element is added.
			UpgradeUtilities.addService(p, "Yahoo Messenger Voice and Video");
	        UpgradeUtilities.setServiceParent(p,"Yahoo Messenger Voice and Video", "Yahoo Messenger VoIP and Video");
	        ret = UpgradeUtilities.addServiceElement(p, "Yahoo Messenger Voice and Video", "Yahoo Voice and Video",null, null, 3001);
        }

       	catch (Exception e) {
	     	// Any exception in this block stops the remaining additions; the ones that already
	     	// succeeded stay on the policy, while the caller still gets ApplyException.
	     	Notification notif = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
			notif.setUserData(p);
			Engage.fireNotification(notif);

			UpgradeUtilities.clearErrorMessages();
			throw new ApplyException("Cannot upgrade Default Policy");
		}
		
		return ret;
	}

	/*
	 * Upgrades to be carried out on all existing policies
	 */
	public boolean upgradePolicy(Policy p) throws com.lorsaza.apps.engage.common.ApplyException {
		// ret holds the last assignment; fail records whether any element step threw so the errors
		// can be logged once at the end.
		boolean ret = true;
		boolean fail = false;
		
		try {
			// Same chaining rule as upgradeDefaultPolicy, but it calls the earlier step's
			// upgradePolicy.
			if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(p);
			}
		}
		catch (Exception e) {
		}

		String upgradeCheck = p.getUpgradeVersion();

	    if (upgradeCheck.contains(getVersion())) {
	        return true;
	    }

		// Unlike the default policy, a failed common upgrade here is only logged and cleared; the
		// element steps below still run.
		try{
			String newUpgradeCheck = upgradeCheck.concat(getVersion());
			p.setUpgradeVersion(newUpgradeCheck);
			ret = commonUpgradePolicy(p);

		}
		catch (Exception e) {
			logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}

		// Each step sits in its own try, so one failure sets fail and the rest still run. The
		// first four arguments repeat an element key used for the default policy (here Kindle);
		// the last four give a second key (here Rodi) that the utility pairs it with.
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"Kindle",null,null,3001,"Rodi",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"GameCenter",null,null,3001,"GoogleGoggles",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			// With a null first argument, the key is the flavor in the second slot, matching how
			// DailyMotionMassUpload was added to the default policy.
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"DailyMotionMassUpload",null,3001,null,"QvodVideo",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"DailyMotionMassUpload2",null,3001,null,"QvodVideo",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"DailyMotionClassicUpload",null,3001,null,"QvodVideo",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"Video over HTTP","MySpace",null,3001,"Spotify",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
        try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"BOX",null,null,3001,"Dropbox",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"TuMe",null,null,3001,"iTel",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"ICQ FT",null,3001,"ICQ File Transfer",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"ICQ",null,3001,"ICQ",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}		
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"TextPlusInternational",null,null,3001,"Jabber",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"TextPlusInternationalshare",null,3001,"Jabber",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"Tuenti",null,null,3001,null,"Orkut",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"TuentiVideoChat",null,null,3001,null,"Orkut",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			// Only the third of the first four slots is set here, since TuentiZone is a zone. The
			// buddy key uses the second slot.
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,null,"TuentiZone",3001,null,"Orkut",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"GoogleEarth",null,3001,"GoogleEarth",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"GoogleMaps",null,3001,"GoogleEarth",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"GoogleMapsReferer",null,3001,"GoogleEarth",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"Apple Map",null,3001,null,"GoogleEarth",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"GuildWars2",null,null,3001,"Rift_Tcp",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			// The lookup runs twice. icloud is moved only when the service that holds it is named
			// "Commercial Media Distribution", ignoring case. Any other owner leaves it alone, and
			// an exception from the lookups only sets fail.
			if (UpgradeUtilities.findServiceByServiceElements(p, "icloud", null, null, 3001).getName() != "Other File Sharing") {
				if (UpgradeUtilities.findServiceByServiceElements(p, "icloud", null, null, 3001).getName().equalsIgnoreCase("Commercial Media Distribution")) {
					ret = UpgradeUtilities.removeServiceElement(p, "Commercial Media Distribution", "icloud", null, null, 3001);
					ret = UpgradeUtilities.addServiceElement(p, "Other File Sharing", "icloud", null, null, 3001);
				}
			}
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"https",null,"SugarSync",3001,"Dropbox",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"AndroidVNC",null,null,3001,"radmin",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"Vuclip",null,3001,null,"Sina Video",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"Video over HTTP","VuclipVideo",null,3001,null,"Sina Video",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,null,"VuclipRTSP",null,3001,null,"Sina Video",null,3001);
		}
		catch (Exception e) {
			fail = true;
		}
		// Runs after commonUpgradePolicy, which renames these flavors to GooglePlay names; any
		// flavor still found under the old name is deleted here.
		try{
			//Delete the AndroidMarket User Agent flavor if still present
			if (UpgradeUtilities.getFlavor(p, "AndroidMarketUserAgent") != null) {
				UpgradeUtilities.safeDeleteFlavor(p, "AndroidMarketUserAgent");
			}
			
			//Delete the AndroidAppsDownload User Agent flavor if still present
			if (UpgradeUtilities.getFlavor(p, "AndroidAppsDownloadUserAgent") != null) {
				UpgradeUtilities.safeDeleteFlavor(p, "AndroidAppsDownloadUserAgent");
			}
		}
		catch (Exception e) {
			fail = true;
		}
		try{
			ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p,"Yahoo Voice and Video",null,null,3001,"Yahoo Messenger Video",null,null,3001);
		}
		catch (Exception e) {
			fail = true;
		}

        // All element failures are logged in one warning with the collected messages, which are
        // then cleared. This method does not throw for them and returns the last ret.
        if (fail) {
			logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}

        return ret;
	}

	/*
	 * Upgrades to be carried out on the SCE lookup tables
	 */
	public boolean upgradeSce(SessionObject session, Policy p) throws com.lorsaza.apps.engage.common.ApplyException {

		// Each table gets a removal list and an add list; valueToAddStr and counterStr are paired
		// index by index, so "*dailymotion.com:*" is added with counter "10".
		String tableName = "GT_LUT_RTMP_PAGEURL";
		String valueToDeleteStr[] = new String[]{"*dailymotion.com:/upload*"};
		String valueToAddStr[] = new String[]{"*dailymotion.com:*"};
		String counterStr[] = new String[]{"10"};
		// Empty and used only when building the failure message.
		String[] tuningNames = new String[]{};

		String tableNameHttp = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		String valueToAddStrHttp[] = new String[]{"/live*:*"};
		String valueToDeleteStrHttp[] = new String[]{"/liveplay*:*"};
		String counterStrHttp[] = new String[]{"2"};

		// The earlier step's SCE changes are applied unconditionally, with no marker check, and a
		// failure there skips every change below.
		try {
			//Call the previous APIs so as to add changes from that build
			prevUpgradeApi.upgradeSce(session,p);

			// The old entry is removed before the replacement is added. For the RTMP table,
			// "*dailymotion.com:/upload*" gives way to the broader "*dailymotion.com:*".
			UpgradeUtilities.removeEntriesFromLookupTable(session, tableName, valueToDeleteStr);
			UpgradeUtilities.addAndReplaceLookupTable(session, tableName, valueToAddStr, counterStr);
			// Same remove-then-add order for the HTTP table: "/liveplay*:*" is replaced by
			// "/live*:*" with counter "2".
			UpgradeUtilities.removeEntriesFromLookupTable(session, tableNameHttp, valueToDeleteStrHttp);
			UpgradeUtilities.addAndReplaceLookupTable(session, tableNameHttp, valueToAddStrHttp, counterStrHttp);			
        }
		catch (Exception e) {
			// Uses only the last error message, attaches the session (not the policy) as user
			// data, and aborts with ApplyException.
			Notification notif = new Notification("Failed to update tunable, tunable name:" +tuningNames+ UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			notif.setUserData(session);
			Engage.fireNotification(notif);
			throw new ApplyException("Cannot upgrade Sce");
		}

		return true;
	}

/**
 *
 * Returns the version string of this API, prefixed with ';'.
 *
 **/
public String getVersion() {
	// The ';' separates versions inside the concatenated marker, e.g. ";3.8.5PP32" appended to
	// whatever the earlier steps left there.
	return ";" + version;
}

/**
 *
 * Returns a description of this version release.
 *
 **/
public String getDescription() {
  	// For this class the version contains "PP", so the else branch is the one that runs.
  	if (!getVersion().contains("PP")) {
		return "This is an FCS version, changes are detailed in release notes.";
	} else {
		prevUpgradeApi.getDescription();
		UpgradeUtilities.setDescriptionOnly(true); // only collect the description of the changes
		// Passes the raw version without the ';' prefix.
		UpgradeUtilities.setDescriptionVersion(version);
		try {
			// A null policy is passed because, in description-only mode, the utility calls collect
			// text instead of changing a policy; exceptions are printed and ignored so the text
			// gathered so far is still returned.
			commonUpgradePolicy(null);
		} catch (Exception e) {
            e.printStackTrace();
		}
      
		// Reads the text gathered by the utility calls made while description-only mode was on.
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}
}

/**
 * Runs every change in its own try, so each step is attempted even after earlier ones fail. fail
 * records any failure and ends in one generic Exception after all steps; ret is the result of the
 * last successful call. Callers react differently: upgradeDefaultPolicy notifies and throws,
 * upgradePolicy logs, and getDescription prints the trace.
 */
private boolean commonUpgradePolicy(Policy p) throws Exception{
	boolean ret = true;
	boolean fail = false;

	try{
		// Each new protocol is added before any signature that names it as its last argument. The
		// protocol numbers in this method run from 1235 to 1244, one distinct value per new
		// protocol.
		ret = UpgradeUtilities.addProtocol(p, "Kindle", 1235);
	}
	catch (Exception e) {
	     fail = true;
	}
        
	try{
		ret = UpgradeUtilities.addNewSignatureToProtocol(p,"Kindle Download", 134873344, "Kindle");
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addProtocol(p, "GameCenter", 1236);
	}
	catch (Exception e) {
	     fail = true;
	}       
	try{
		ret = UpgradeUtilities.addNewSignatureToProtocol(p,"GameCenter", 50422016, "GameCenter");
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		// addFlavorItem extends a flavor and addFlavor creates one, and only addFlavorItem is used
		// for DailyMotionUpload. With type 2, the array always has four slots, and null marks an
		// unused slot.
		ret = UpgradeUtilities.addFlavorItem(p, "DailyMotionUpload", 2, new String[]{"*dailymotion.com",null, "*upload", null});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addFlavor(p, "DailyMotionMassUpload", 2, new String[]{"*dailymotion.com","/rup*", null, "uuid*"});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addFlavor(p, "DailyMotionMassUpload2", 2, new String[]{"*dailymotion.com","/up*", null, "uuid*"});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addFlavor(p, "DailyMotionClassicUpload", 2, new String[]{"*dailymotion.com","/upl*", null, "targ*"});
       
	}
	catch (Exception e) {
	     fail = true;
	}
        
	try{
		// Must come after the addFlavor call above that creates DailyMotionClassicUpload, because
		// it adds a second item to that flavor.
		ret = UpgradeUtilities.addFlavorItem(p, "DailyMotionClassicUpload", 2, new String[]{"*dailymotion.com", "/prog*", "*trap", "uuid*"});
	}
	catch (Exception e) {
	     fail = true;
	}
        
	try{
		ret = UpgradeUtilities.addProtocol(p, "BOX", 1237);
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addNewSignatureToProtocol(p,"BOX", 50426112, "BOX");
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addProtocol(p, "TuMe", 1238);
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		// TuMe gets two signatures. Both are later grouped under the TuMe family filter.
		ret = UpgradeUtilities.addNewSignatureToProtocol(p,"TuMe_UDP", 87044352, "TuMe");
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addNewSignatureToProtocol(p,"TuMe_SSL", 87044608, "TuMe");
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
	// ICQ FT is created here, and the next two calls append items to it, so this call has to come
	// first.
	ret = UpgradeUtilities.addFlavor(p, "ICQ FT", 2, new String[]{"*files.mail.ru","/upload*", null, null});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{	
		ret = UpgradeUtilities.addFlavorItem(p, "ICQ FT", 2, new String[]{"*files.attachmail.ru",null, null, null});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{	
		ret = UpgradeUtilities.addFlavorItem(p, "ICQ FT", 2, new String[]{"*files.icq.net","/files*", null, null});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
		ret = UpgradeUtilities.addFlavor(p, "ICQ", 2, new String[]{"*icq.net",null, null, null});
	}
	catch (Exception e) {
	     fail = true;
	}
	try{
	    // SkyGo is not created in this method, so these four calls only add items to it.
	    ret = UpgradeUtilities.addFlavorItem(p,"SkyGo", 2, new String[]{"*skygo_streaming-i.akamaihd.net",null, null, null});
    }
	catch (Exception e) {
		fail = true;
    }
	try{
	    ret = UpgradeUtilities.addFlavorItem(p,"SkyGo", 2, new String[]{"*hls-live.skytvit.adaptive.level3.net",null, null, null});
    }
	catch (Exception e) {
		fail = true;
    }
	try{
	    ret = UpgradeUtilities.addFlavorItem(p,"SkyGo", 2, new String[]{"*skyitalia.122.2o7.net",null, null, null});
    }
	catch (Exception e) {
		fail = true;
    }
	try{
	    ret = UpgradeUtilities.addFlavorItem(p,"SkyGo", 2, new String[]{"*skyianywhere2-i.akamaihd.net",null, null, null});
    }
	catch (Exception e) {
		fail = true;
    }
	try {
		ret = UpgradeUtilities.addProtocol(p, "TextPlusInternational", 1239);
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addNewSignatureToProtocol(p, "TextPlusInternational_SSL", 192938240,"TextPlusInternational");                 
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addFlavor(p, "TextPlusInternationalshare", 2, new String[]{"*gogii.com","/api/media/postToChatAudioMsg*", null, null});

	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addFlavorItem(p, "TextPlusInternationalshare", 2, new String[]{"*gogii.com","/api/media/postToChatPicMsg*", null, null});
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		// The zone is created from a CIDR range, and then one more address is added to it as a
		// separate item, so addZone must run first.
		String filterZoneElements[] = new String[]{"95.131.168.175"};
		ret = UpgradeUtilities.addZone(p, "TuentiZone", "95.131.171.192/26");
		ret = UpgradeUtilities.addZoneItem(p, "TuentiZone",filterZoneElements);
	 }
	 catch (Exception e) {
		 fail = true;
	 }
	 try {
		 ret = UpgradeUtilities.addProtocol(p, "Tuenti", 1240);
     }
	 catch (Exception e) {
		 fail = true;
	 }
	 try {
		 ret = UpgradeUtilities.addNewSignatureToProtocol(p,"Tuenti", 50429952, "Tuenti");;                   
	 }
	 catch (Exception e) {
		 fail = true;
	 }
	 try {
		 ret = UpgradeUtilities.addProtocol(p, "TuentiVideoChat", 1241);
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addNewSignatureToProtocol(p, "TuentiVideoChat", 50430208, "TuentiVideoChat");
    }
	catch (Exception e) {
		fail = true;
	}
	try {
	    ret = UpgradeUtilities.addFlavor(p, "GoogleEarth", 2, new String[]{"*google.com","/jsap*", null, null});
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleEarth", 2, new String[]{"*google.com","/earth*", null, null});
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleEarth", 2, new String[]{"*google.com","/geauth*", null, null});
	}
    catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addFlavor(p, "GoogleMaps", 2, new String[]{"*maps.google.co.in", null, null, null});
     }
	catch (Exception e) {
		fail = true;
	 }
	try {
	    ret = UpgradeUtilities.addFlavorItem(p, "GoogleMaps", 2, new String[]{"*maps.gstatic.com", null, null, null});
	}
	catch (Exception e) {
		fail = true;
	 }  
	 try {
	    ret = UpgradeUtilities.addFlavorItem(p, "GoogleMaps", 2, new String[]{"*mt0.google.com","/vt*", null, null});
	}
	catch (Exception e) {
		fail = true;
	 }
	try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleMaps", 2, new String[]{"*mt1.google.com","/vt*", null, null});
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleMaps", 2, new String[]{"*google.com","/glm*", null, null});
	}
	catch (Exception e) {
		fail = true;
	 }
	try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleMaps", 2, new String[]{"*maps.googleapis.com", null, null, null});
	}
	catch (Exception e) {
		 fail = true;
	 }
	 try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleMaps", 2, new String[]{"*google.co.in","/maps*", null, null});
	}
	catch (Exception e) {
		 fail = true;
	 }
	 try {
        // Uses flavor type 4, again with four slots.
        ret = UpgradeUtilities.addFlavor(p, "GoogleMapsReferer", 4, new String[]{"*maps.google.co.in", null, null, null});
	 }
	 catch (Exception e) {
		fail = true;
	 }
	 try {
		ret = UpgradeUtilities.addFlavorItem(p, "GoogleMapsReferer", 4, new String[]{"*earth.google.com", null, null, null});
	 }
     catch (Exception e) {
		fail = true;
	 }
	 try {
		// Uses flavor type 1 with a single-slot array.
		ret = UpgradeUtilities.addFlavor(p, "Apple Map", 1, new String[]{"com.apple.Maps*"});
	 }
	 catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addProtocol(p, "GuildWars2", 1242);
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addNewSignatureToProtocol(p, "GuildWars2_TCP", 269549824, "GuildWars2");
	}
	catch (Exception e) {
		fail = true;
	}
	// Renames the existing AndroidMarket protocol to "Google Play".
	try {
		ret = UpgradeUtilities.safeRenameProtocol(p, "AndroidMarket", "Google Play");
	 }
	catch (Exception e) {
		fail = true;
	}
    try{
		ret = UpgradeUtilities.addZone(p,"SugarSync","74.201.86.0/25");
	}
	catch (Exception e) {
		fail = true;
	 }
	try {
		ret = UpgradeUtilities.addProtocol(p, "AndroidVNC", 1243);
	}
	catch (Exception e) {
		fail = true;
	 }
	try {
		ret = UpgradeUtilities.addNewSignatureToProtocol(p, "VNC Viewer", 285540352, "AndroidVNC");
	}
	catch (Exception e) {
		fail = true;
	 }
	 try {
		ret = UpgradeUtilities.addFlavor(p, "Vuclip", 2, new String[]{"*econtent.vuclip.com", null, null, null});
	 }
	 catch (Exception e) {
		fail = true;
	 } 
	 try {
	     ret = UpgradeUtilities.addFlavor(p, "VuclipVideo", 2, new String[]{"*vuclip.com", null, null, null});
	 }
	 catch (Exception e) {
		 fail = true;
    }
	 try {
		 // Uses flavor type 19 with a single-slot array.
		 ret = UpgradeUtilities.addFlavor(p, "VuclipRTSP", 19, new String[]{"*vuclip.com"});
	 }
	 catch (Exception e) {
		 fail = true;
    }

	try{
		ret = UpgradeUtilities.addFlavorItem(p, "DailyMotionVideoFlavor", 2, new String[]{"*dmcdn.net",null, "*mp4", null});
	}
	catch (Exception e) {
		fail = true;
	}

    // Delete the flavor"DailyMotionMobileVideoFlavor"
	try{  
		ret = UpgradeUtilities.safeDeleteFlavor(p,"DailyMotionMobileVideoFlavor");    
	}
	catch (Exception e) {
		fail = true;
	}  		 

	try {
		//Rename AndroidMarketUserAgent to GooglePlayUserAgent
		ret = UpgradeUtilities.renameFlavor(p, "AndroidMarketUserAgent", "GooglePlayUserAgent");
		//Rename AndroidAppsDownloadUserAgent to GooglePlayDownloadUserAgent
		ret = UpgradeUtilities.renameFlavor(p, "AndroidAppsDownloadUserAgent", "GooglePlayDownloadUserAgent");
	}
	catch (Exception e) {
		fail = true;
	}
    
	try {
		ret = UpgradeUtilities.addProtocol(p, "Yahoo Voice and Video", 1244);
	}
	catch (Exception e) {
		fail = true;
	}
	try {
		ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Yahoo Voice and Video", 84609792, "Yahoo Voice and Video");
	}
	catch (Exception e) {
		fail = true;
	}                
            
	/* Adding new filtered signatures to families */
	try{
		// Each call lists signatures to add to a named family filter. The TuMe and Yahoo filters
		// refer to signatures added earlier in this method, so they must stay after those
		// additions.
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"DailyMotion", new String[]{"DailyMotionWebcamUpload"}, 17);
	}
	catch (Exception e) {
		fail = true;
	}
	try{
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"Kakao Talk", new String[]{"Kakao Call", "Kakao Ring"}, 2);
	}
	catch (Exception e) {
		fail = true;
	}
	try{
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"Vopium", new String[]{"Vopium_Call", "Vopium_WebIM_Call"}, 2);
	}
	catch (Exception e) {
		fail = true;
	}
	try{
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"Daum MyPeople", new String[]{"Daum MyPeople Voice"}, 2);
	}
	catch (Exception e) {
		fail = true;
	}

	try{
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"NateonTalk", new String[]{"NateonTalkcall"}, 2);
	}
	catch (Exception e) {
		fail = true;
	}

	try{
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"TuMe", new String[]{"TuMe_UDP", "TuMe_SSL"}, 2);
	}
	catch (Exception e) {
		fail = true;
	}

	try{
		ret = UpgradeUtilities.addSignaturesToFamiliesFilter(p,"Yahoo Voice and Video", new String[]{"Yahoo Voice and Video"}, 2);
	}
	catch (Exception e) {
		fail = true;
	}

	// Thrown only after every step has been attempted, so the successful changes stay on the
	// policy.
	if (fail) {
		throw new Exception("Cannot upgrade common Policy");
	}

	return ret;
}
}
