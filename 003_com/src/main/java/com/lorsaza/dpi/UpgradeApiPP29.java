/*
 * Upgrades a filtering policy to the 3.7.5PP29 level by first running the PP28 upgrader held in a
 * field and then applying this version's own changes. Each version leaves a ";"-prefixed marker in
 * the policy's upgrade-version string, and the two policy methods skip any version whose marker is
 * already present, so a chain of upgraders can run over the same policy more than once. Both
 * policy paths run commonUpgradePolicy to create protocols, signatures, flavors and port elements.
 * They then attach those new entries to named services (default policy) or next to existing buddy
 * elements (other policies). upgradeSce applies the lookup-table changes through a session, and
 * getDescription reruns the common steps with no policy in description-only mode to build text
 * from shared UpgradeUtilities state.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

/**
 * Implements one link in a chain of upgraders: each instance holds the previous version's upgrader
 * and calls it before doing its own work, so older changes always land first.
 */
public class UpgradeApiPP29 implements UpgradeApiInterface {
	
	/**
	 * Used only by upgradePolicy, which reports problems through the log instead of user
	 * notifications.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP29.class);
	
	/**
	 * Bare version text; getVersion prefixes it with ";" to form the marker stored in the policy,
	 * and getDescription passes this raw form to UpgradeUtilities.
	 */
	public String version = "3.7.5PP29";
	/**
	 * Called first by each upgrade method and by getDescription, so this version's changes are
	 * applied on top of everything up to PP28.
	 */
	public UpgradeApiPP28 prevUpgradeApi = new UpgradeApiPP28();

	/**
	 * Returns the result of the final service addition only. Any failure raises a user
	 * notification built from the collected UpgradeUtilities error messages and then an
	 * ApplyException, stopping the upgrade.
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		boolean ret = true;
		// call previous api for upgrade
		try {
			// The previous chain is skipped when its marker is already recorded; any exception it
			// throws is caught here and does not stop this version's steps.
			if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradeDefaultPolicy(policy);
			}
		} catch(Exception e) {}
		// verify that update is needed
		String upgradeVersion = policy.getUpgradeVersion();
		// Plain substring test on the accumulated markers: for ";3.7.5PP28" the test fails to find
		// ";3.7.5PP29" and the upgrade runs; afterwards the string reads ";3.7.5PP28;3.7.5PP29"
		// and a second call does nothing.
		if(!upgradeVersion.contains(getVersion())){
			try{
				// The marker is appended before the changes run, so an exception below leaves it
				// in place.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				commonUpgradePolicy(policy);
			} catch (Exception e) {
				// Error text is read from UpgradeUtilities' accumulated messages and then cleared,
				// so the next upgrade starts with an empty list.
				Notification note = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), 
						(byte) 2, (byte) 2, (byte) 0);
				note.setUserData(policy);
				Engage.fireNotification(note);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			
			// Puts each new protocol or flavor into a named service; in each call either the
			// protocol argument or the flavor argument is set and the other is null. The first
			// exception skips every later addition in this block.
			try {
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing","AndroidMarket",null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing",null, "AndroidMarketUserAgent", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing",null, "AndroidAppsDownloadUserAgent", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Commercial Media Distribution","icloud", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",null, "LoveFilm", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other VoIP","Mumble", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing","AmazonCloud", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites",null, "Pinterest", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites",null, "PinterestReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites",null, "Flickr", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Tunneling","Teredo", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Social Sites",null, "FlickrReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "One-Click Hosting","SpeedyShare",null,null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video",null, "Tudoulogin", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video",null, "Tudouupload", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video",null, "Tudoulive Referer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video",null, "Tudoulive", null, 3001);
				// Only this last call's result becomes the return value; results of the calls
				// above are not kept.
				ret = UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP","LoveFilm", null, null, 3001);
			} catch (Exception e) {
				// Reports the failure the same way as the common-upgrade failure above, clearing
				// the shared messages before throwing.
				Notification note = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2, (byte) 2, (byte) 0);
				note.setUserData(policy);
				Engage.fireNotification(note);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the default-policy path, failures here are logged rather than notified and never end
	 * in an ApplyException. Each step sits in its own try block so one failure does not stop the
	 * rest.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		boolean ret = true;
		boolean error = false;
		try {
			if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(policy);
			}
		} catch(Exception e) {}
		// verify that update is needed
		String upgradeVersion = policy.getUpgradeVersion();
		if(!upgradeVersion.contains(getVersion())){
			try{
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				// Overwritten by each buddy call below, so this value survives only if every later
				// call throws.
				ret = commonUpgradePolicy(policy);
			} catch (Exception e) {
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
			try {
				// Pairs a new element, given by the first four value arguments in protocol,
				// flavor, null, 3001 order, with an existing buddy element given by the last four
				// in the same layout. The same new entries as in upgradeDefaultPolicy are handled
				// here in the same order.
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "AndroidMarket", null, null, 3001,
						"Dropbox", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "AndroidMarketUserAgent", null, 3001,
					"Dropbox", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "AndroidAppsDownloadUserAgent", null, 3001,
					"Dropbox", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "icloud", null, null, 3001,
					"iTunes", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "LoveFilm", null, 3001,
					null, "Netflix", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Mumble", null, null, 3001,
					"Ventrilo", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "AmazonCloud", null, null, 3001,
					"Binary over HTTP", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Pinterest", null, 3001,
					null, "Orkut", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "PinterestReferer", null, 3001,
					null, "Orkut", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Flickr", null, 3001,
					null, "Orkut", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Teredo", null, null, 3001,
					"Hopster", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "FlickrReferer", null, 3001,
					null, "Orkut", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SpeedyShare", null, null, 3001,
					"Club Box", null, null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudoulogin", null, 3001,
					null, "QvodVideo", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudouupload", null, 3001,
					null, "QvodVideo", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudoulive Referer", null, 3001,
					null, "QvodVideo", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudoulive", null, 3001,
					null, "QvodVideo", null, 3001);
			} catch (Exception e) { error = true; }
			try{
				ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LoveFilm", null, null, 3001,
					"Pandora", null, null, 3001);
			} catch (Exception e) { error = true; }
		}
		// Errors from the buddy calls are collected and logged once, then the shared messages are
		// cleared.
		if(error) {
			logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}
		// Reflects only the last call that returned normally; an earlier false can be replaced by
		// a later true.
		return ret;
	}

	/**
	 * Has no marker check, so it runs whenever called. Any exception, including one from the
	 * previous upgrader, ends in a notification attached to the session and an ApplyException.
	 */
	public boolean upgradeSce(SessionObject session, Policy basicPolicy) throws ApplyException {
		// Empty array used only in the failure notification text.
		String[] tunableName = {};
		String tableName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		// Values and ids are parallel arrays: the value at index i is stored with the id at index
		// i, one pair per table here.
		String[] tableValues = {"*:*speedy.sh"};
		String[] tableIds    = {"19"};
		String tableName1 = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		String[] tableValues1 = {"/idle/*:*"};
		String[] tableIds1   = {"11"};
		try {
			prevUpgradeApi.upgradeSce(session, basicPolicy);
			// The host table is updated before the URL table, both after the previous upgrader's
			// table changes.
			UpgradeUtilities.addAndReplaceLookupTable(session, tableName, tableValues, tableIds);
			UpgradeUtilities.addAndReplaceLookupTable(session, tableName1, tableValues1, tableIds1);
			return true;
		} catch (Exception e) {
			// Uses only the last error message rather than the accumulated list, which is not
			// cleared on this path.
			Notification note = new Notification("Failed to update tunable, tunable name:" + tunableName + UpgradeUtilities.getLastErrorMessage(), 
					(byte) 2, (byte) 2, (byte) 0);
			note.setUserData(session);
			Engage.fireNotification(note);
			throw new ApplyException("Cannot upgrade Sce");
		}
	}
	 
	/**
	 * The leading ";" separates markers once they are concatenated into the policy's
	 * upgrade-version string.
	 */
	public String getVersion() {
		return ";" + version;
	}
	
	/**
	 * For versions containing "PP", the description comes from rerunning the common steps in
	 * description-only mode.
	 */
	public String getDescription() {
		// FCS versions have no generated description
		if(!getVersion().contains("PP")) {
			return "This is an FCS version, changes are detailed in release notes.";
		}
		// populate upgrade description
		prevUpgradeApi.getDescription();
		// Both settings are static state on UpgradeUtilities and must be set before
		// commonUpgradePolicy runs so that run is treated as a description pass for this version.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try {
			// Runs with a null policy; any exception is printed and the description built so far
			// is still returned.
			commonUpgradePolicy(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}
	
	
	/**
	 * Shared by both upgrade paths and getDescription. Each step runs in its own try block so
	 * every step is attempted; any failure sets the flag and a single generic exception is thrown
	 * after all steps. The returned value is only the last step's result. Order matters: each
	 * protocol is added before the signatures that name it as owner, and each flavor is created by
	 * addFlavor before addFlavorItem extends it.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {
		boolean ret = true;
		boolean error = false;
		try {
			ret = UpgradeUtilities.addProtocol(policy, "AndroidMarket", 1202);
		} catch (Exception e) { error = true; }
		try{
			// The last argument names the owning protocol, created by the addProtocol call just
			// above.
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "AndroidMarketDataFlow", 134807808, "AndroidMarket");
		} catch (Exception e) { error = true; }
		try{
			// Flavors of kind 1 take a single pattern in this method, while kinds 2 and 4 take
			// four positional fields, some left null.
			ret = UpgradeUtilities.addFlavor(policy, "AndroidMarketUserAgent", 1,
				new String[]{"Android-Market*"});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "AndroidAppsDownloadUserAgent", 1,
				new String[]{"AndroidDownloadManager"});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addProtocol(policy, "icloud", 1204);
		} catch (Exception e) { error = true; }
	       try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "icloud", 251854848, "icloud");
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "LoveFilm", 2,
				new String[]{"*lovefilm.com", "/film*", null, null});
		} catch (Exception e) { error = true; }
		try{
			// Adds a second four-field pattern set to the flavor created by the previous call.
			ret = UpgradeUtilities.addFlavorItem(policy, "LoveFilm", 2,
				new String[]{"*lovefilm.com", "/lf/encrypted*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addProtocol(policy, "Mumble", 1208);
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "Mumble Chat", 86573312, "Mumble");
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "Mumble Voice", 86573568, "Mumble");
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addProtocol(policy, "AmazonCloud", 1209);
		} catch (Exception e) { error = true; }
	       try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "AmazonCloud", 251920384, "AmazonCloud");
		} catch (Exception e) { error = true; }
	       try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "AmazonCloud Drive", 251920640, "AmazonCloud");
		} catch (Exception e) { error = true; }
	       try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "AmazonCloud Player", 251920896, "AmazonCloud");
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addProtocol(policy, "Teredo", 1210);
		} catch (Exception e) { error = true; }
	       try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "Teredo Generic", 16909056, "Teredo");
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addProtocol(policy, "SpeedyShare", 1211);
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "SpeedyShare-Download", 50405120, "SpeedyShare");
		} catch (Exception e) { error = true; }
		try{
			// Attaches a signature to a protocol that this method does not create.
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "JabberSSL", 185008640, "Jabber");
		} catch (Exception e) { error = true; }
		try{
			// Rewrites an item of a flavor that this method does not create, given two four-field
			// pattern sets.
			ret = UpgradeUtilities.updateFlavorItem(policy, "Uploaded2", 2,
				new String[]{"*uploaded.to", "/up*", null, "upload_id=*"},
				new String[]{"*uploaded.to", "/up*", null, null});
		} catch (Exception e) { error = true; }
		try{
			// The next three calls add separate items to the same existing flavor.
			ret = UpgradeUtilities.addFlavorItem(policy, "DepositFiles", 2,
				new String[]{"*depositfiles.com", "/FS*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "DepositFiles", 2,
				new String[]{"*depositfiles.com", "//FS*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "DepositFiles", 2,
				new String[]{"*depositfiles.com", "/auth*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "MediaFire", 2,
				new String[]{"*mediafire.com", "/douploadtoapi*",null,null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "WuploadUpload", 2,
				new String[]{"*wupload.co.uk", null, null, "callbackUrl=*"});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "WuploadDownload", 2,
				new String[]{"*wupload.co.uk", "/download*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "Pinterest", 2,
				new String[]{"*pinterest.com", null, null, null});
		} catch (Exception e) { error = true; }
		try{
			// A kind 4 flavor with the same host pattern as the kind 2 flavor created just before.
			ret = UpgradeUtilities.addFlavor(policy, "PinterestReferer", 4,
				new String[]{"*pinterest.com", null, null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "Flickr", 2,
				new String[]{"*cdn.yimg.com", "/flickr*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Flickr", 2,
				new String[]{"*up.flickr.com", "*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Flickr", 2,
				new String[]{"*staticflickr.com", "*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Flickr", 2,
				new String[]{"*static.flickr.com", "*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Flickr", 2,
				new String[]{"*flickr.com", "/photos*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Flickr", 2,
				new String[]{"*yimg.com", "/g*", null, null});
		} catch (Exception e) { error = true; }
		try{
			// Rewrites an item of a flavor that already received a new item earlier in this
			// method.
			ret = UpgradeUtilities.updateFlavorItem(policy, "MediaFire", 2,
				new String[]{"*uploadapi.mediafire.com", "/basicapi/doupload.php*", null, null},
				new String[]{"*mediafire.com", "/basicapi*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "FlickrReferer", 4,
				new String[]{"*flickr.com", "/photos*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "Tudoulogin", 2,
				new String[]{"*login.tudou.com", null, null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Tudoulogin", 2,
				new String[]{"*stats.tudou.com", null, null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Tudoulogin", 2,
				new String[]{"*tudou.com", "/login*", null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "Tudouupload", 2,
				new String[]{"*", "/uploading*", null, null});
		} catch (Exception e) { error = true; }
		try{
			// An item whose only set field is the last one.
			ret = UpgradeUtilities.addFlavorItem(policy, "Tudouupload", 2,
				new String[]{null, null, null, "token=*"});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "Tudoulive Referer", 4,
				new String[]{"*js.tudouui.com", null, "*.swf", null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Tudoulive Referer", 4,
				new String[]{"*letvcdn.com", null, "*.swf", null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavor(policy, "Tudoulive", 2,
				new String[]{"*js.tudouui.com", null, null, null});
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addFlavorItem(policy, "Tudoulive", 2,
				new String[]{"*", null, null, "crypt=*"});
		} catch (Exception e) { error = true; }
		try{
			// An item that leaves the first field null and sets the second and third.
			ret = UpgradeUtilities.addFlavorItem(policy, "Tudoulive", 2,
				new String[]{null, "/f4v*", "*.f4v",null});
		} catch (Exception e) { error = true; }
		try{
			// This protocol uses the same name as a flavor created earlier in this method; the
			// service and buddy additions above refer to both.
			ret = UpgradeUtilities.addProtocol(policy, "LoveFilm", 1212);
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeUtilities.addNewSignatureToProtocol(policy, "LoveFilm", 50405376, "LoveFilm");
		} catch (Exception e) { error = true; }
		try{
			// Adds IPv6 port-based elements for the standard IMAP (143) and IMAPS (993) ports,
			// over both TCP and UDP.
			ret = UpgradeApiUtils.addTcpPortBasedProtocolElementIPV6(policy, "imap", 143);
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeApiUtils.addUdpPortBasedProtocolElementIPV6(policy, "imap",143);
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeApiUtils.addTcpPortBasedProtocolElementIPV6(policy, "imaps", 993);
		} catch (Exception e) { error = true; }
		try{
			ret = UpgradeApiUtils.addUdpPortBasedProtocolElementIPV6(policy, "imaps",993);
		} catch (Exception e) { error = true; }
						
		// Callers react differently: the default-policy path notifies and throws ApplyException,
		// upgradePolicy logs, and getDescription prints the stack trace.
		if(error) {
			throw new Exception("Cannot upgrade common Policy");
		}
		return ret;
	}
}
