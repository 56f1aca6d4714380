/*
 * Upgrades a policy, and a session's lookup table, to one patch level. It runs the previous
 * level's upgrader first, so older changes land before this level's own. Each policy carries an
 * upgrade-version string: this level's marker (from getVersion) is appended before its changes and
 * is checked with contains, so a policy that already carries it is skipped. Both policy paths
 * share commonUpgradePolicy, which adds protocols, signatures and flavors and throws at the end if
 * any step failed; the default path then adds services and elements that name those protocols and
 * flavors, while the host path pairs new elements with existing buddy elements. The default path
 * and upgradeSce report failures with a Notification and an ApplyException, the host path only
 * logs them, and error text collected in UpgradeUtilities is cleared after each report.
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
 * Implements UpgradeApiInterface for one patch level. Callers drive it through
 * upgradeDefaultPolicy or upgradePolicy for a policy, upgradeSce for a session and getDescription
 * for text, and most of these hand over to prevUpgradeApi before doing their own work.
 */
public class UpgradeApiPP24 implements UpgradeApiInterface {

	/**
	 * One log4j category for the class; only upgradePolicy writes to it, and only at warn level.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP24.class);

	// version of the upgrade API
	public String version = "3.6.5PP24";
	/**
	 * Predecessor in the upgrade chain. Both policy methods call it when its marker is missing,
	 * upgradeSce calls it every time, and getDescription calls it first. It is public and not
	 * final, so replacing it changes which chain runs.
	 */
	public UpgradeApiPP23 prevUpgradeApi = new UpgradeApiPP23();

	/**
	 * method called to upgrade the default policy, applying previous upgrades
	 * first
	 * 
	 * @param epolicy
	 *            default policy
	 * @return result of the last service element update
	 * @throws ApplyException
	 */
	@Override
	public boolean upgradeDefaultPolicy(Policy epolicy) throws ApplyException {
		// Stays true when this level's marker is already present, because then no update runs.
		// Otherwise it ends as the result of the final addServiceElement in the second try block;
		// the boolean from commonUpgradePolicy is not kept.
		boolean upgradeSuccessful = true;

		// The previous level runs only when its own marker is missing from the upgrade-version
		// string. Any exception from it is swallowed so that this level still gets to apply, which
		// means a policy whose earlier steps partly failed is upgraded on top of that state.
		try {
			// preform previous upgrades if required
			if (!epolicy.getUpgradeVersion().contains(
					prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradeDefaultPolicy(epolicy);
			}
			// allow failure of prev versions
		} catch (Exception e) {
		}

		// Read after the previous level ran, because that call may have appended its own marker;
		// reading it earlier and then concatenating would overwrite that marker. Example: a string
		// holding only earlier markers lacks ';3.6.5PP24', so the block runs and ';3.6.5PP24' is
		// appended after them.
		String upgradeVersion = epolicy.getUpgradeVersion();

		// we now need to check for an individual upgrade
		if (!upgradeVersion.contains(getVersion())) {
			// The marker is written before commonUpgradePolicy runs, so it is already on the
			// policy object even when the common step throws and this method raises
			// ApplyException. A second call on that object then skips the whole block.
			try {

				// update upgrade version prior to any policy updates

				epolicy.setUpgradeVersion(upgradeVersion.concat(getVersion()));

				// Protocols, signatures and flavors created here must exist before the service
				// elements below refer to them by name, so this call comes first. Its boolean is
				// ignored, and only an exception counts as failure.
				commonUpgradePolicy(epolicy);

			} catch (Exception e) {

				// Reached when commonUpgradePolicy threw, which it does only after trying every
				// step. The collected UpgradeUtilities error text goes into a notification that
				// carries the policy as user data, and is then cleared so the next report starts
				// empty. The failure is rethrown as an ApplyException built from a message only,
				// so the original cause is not attached.
				Notification notice = new Notification(
						"Please note the following problems: "+ UpgradeUtilities.getErrorMessages(),
					(byte) 2,
					(byte) 2,
					(byte) 0);
				
				notice.setUserData(epolicy);
				Engage.fireNotification(notice);
				
				UpgradeUtilities.clearErrorMessages();

				throw new ApplyException("Cannot upgrade Default Policy");
			}
			
			// Unlike the common step, these calls share one try block, so the first exception
			// stops every later addition while the ones already made stay in the policy.
			try {
				
				// Each service is created before setServiceParent places it under an existing
				// parent, and before the addServiceElement lines further down attach elements to
				// it. Both creations must therefore stay above those lines.
				UpgradeUtilities.addService(epolicy, "Viber");
				UpgradeUtilities.setServiceParent(epolicy, "Viber", "Voice and Video Calls");
				
				UpgradeUtilities.addService(epolicy, "Gmail Video");
				UpgradeUtilities.setServiceParent(epolicy, "Gmail Video", "Voice and Video Calls");
				
				//One-Click Hosting
				UpgradeUtilities.addServiceElement(epolicy, "One-Click Hosting", null, "GigaSize", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "One-Click Hosting", null, "FileDen", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "One-Click Hosting", null, "LetitBit", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "One-Click Hosting", null, "Zippyshare", null, 0x0bb9);				
				UpgradeUtilities.addServiceElement(epolicy, "One-Click Hosting", null, "Freakshare", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "One-Click Hosting", null, "Easyshare", null, 0x0bb9);
				
				// The same flavor name and trailing value are passed both as the element to find
				// and as its replacement. commonUpgradePolicy has just given this flavor an extra
				// item, and the next line does the same for the flavor whose item uses kind 4.
				UpgradeUtilities.editServiceElement(epolicy, null, "Netflix", null, 0x0bb9, null, "Netflix", null, 0x0bb9);
				UpgradeUtilities.editServiceElement(epolicy, null, "NetflixMovieData", null, 0x0bb9, null, "NetflixMovieData", null, 0x0bb9);
				
				// The first two entries name protocols in the third slot and the last two name
				// flavors in the fourth slot. commonUpgradePolicy creates all four names.
				UpgradeUtilities.addServiceElement(epolicy, "Other Internet Video", "FunshionTCP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other Internet Video", "FunshionUDP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other Internet Video", null, "FunshionHomepage", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other Internet Video", null, "FunshionNavigation", null, 0x0bb9);
				
				// One protocol element plus three flavor elements under an existing messaging
				// service. commonUpgradePolicy supplies the protocol and all three flavors; the
				// third flavor is the kind-1 flavor with a single search-text item.
				UpgradeUtilities.addServiceElement(epolicy, "Other Instant Messaging", "GaduGadu", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other Instant Messaging", null, "GaduGaduRadio", null, 0x0bb9);				
				UpgradeUtilities.addServiceElement(epolicy, "Other Instant Messaging", null, "GaduGaduTV", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other Instant Messaging", null, "GaduGaduPhoto", null, 0x0bb9);
				
				// Both protocols, each with its own signatures, come from commonUpgradePolicy. The
				// global counter set next is 95 here and 96 for the video service below, so the
				// two new services get different values.
				UpgradeUtilities.addServiceElement(epolicy, "Viber", "Viber over TCP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Viber", "Viber over UDP", null, null, 0x0bb9);
				UpgradeUtilities.setServiceGlobalCounter(epolicy, "Viber", 95);
				
				// The call-setup protocol created in commonUpgradePolicy (ID 0x47D) is attached to
				// a service that already exists.
				UpgradeUtilities.addServiceElement(epolicy, "Yahoo Messenger VoIP", "Yahoo Messenger Call Setup", null, null, 0x0bb9);
				
				UpgradeUtilities.addServiceElement(epolicy, "Other VoIP", null, "TeamSpeak3", null, 0x0bb9);
				
				// Same order as above: create the service, give it a parent, then attach a
				// protocol element named like the service and two flavor elements. Those two
				// flavors carry the same three host patterns, one flavor as kind 4 and the other
				// as kind 2.
				UpgradeUtilities.addService(epolicy, "DAUM");
				UpgradeUtilities.setServiceParent(epolicy, "DAUM", "E-Mail");
				UpgradeUtilities.addServiceElement(epolicy, "DAUM", "DAUM", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "DAUM", null, "Daum Refferers", null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "DAUM", null, "Daum Flavors", null, 0x0bb9);
				
				// Seven protocol elements, each backed by a protocol and a same-named signature
				// from commonUpgradePolicy, with protocol IDs between 0x47F and 0x48A.
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Gmail Video TCP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Gmail Video UDP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Gmail Video SSL", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Gmail VOIP TCP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Gmail VOIP SSL", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Temp Gmail Video TCP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Gmail Video", "Temp Gmail Video SSL", null, null, 0x0bb9);
				UpgradeUtilities.setServiceGlobalCounter(epolicy, "Gmail Video", 96);
				
				// Four protocol elements under an existing VoIP service; commonUpgradePolicy
				// creates all four protocols, including the callback one.
				UpgradeUtilities.addServiceElement(epolicy, "Other VoIP", "Alicall UDP", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other VoIP", "Alicall TCP Login", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other VoIP", "Alicall Control(TCP/UDP call)", null, null, 0x0bb9);
				UpgradeUtilities.addServiceElement(epolicy, "Other VoIP", "Alicall Callback", null, null, 0x0bb9);
				
				// As with the two edits above, old and new values are the same.
				// commonUpgradePolicy has just updated one item of the first flavor and added
				// items to the other two.
				UpgradeUtilities.editServiceElement(epolicy, null, "Zshare-Net", null, 0x0bb9, null, "Zshare-Net", null, 0x0bb9);
				UpgradeUtilities.editServiceElement(epolicy, null, "2shared", null, 0x0bb9, null, "2shared", null, 0x0bb9);
				UpgradeUtilities.editServiceElement(epolicy, null, "FileFactory", null, 0x0bb9, null, "FileFactory", null, 0x0bb9);

				// Add Flash MySpace 
				upgradeSuccessful = UpgradeUtilities.addServiceElement(
						epolicy, "Flash MySpace", "Flash MySpace",
						"FlashMySpace", null, 3001);

			} catch (Exception e) {

				// Any exception in the block above lands here. The text draws on the same
				// collected messages as the common-step report, and they are cleared before the
				// ApplyException is thrown.
				Notification notice = new Notification(
						"Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2,
						(byte) 2,
						(byte) 0);
				
				notice.setUserData(epolicy);
				Engage.fireNotification(notice);

				UpgradeUtilities.clearErrorMessages();

				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}

		// A false here means only that the final addition reported failure; the return values of
		// earlier additions are not kept.
		return upgradeSuccessful;
	}

	/**
	 * method called to upgrade a host policy, applying previous upgrades first;
	 * failures are only logged
	 * 
	 * @param mPolicy
	 *            host policy
	 * @return result of the last update
	 * @throws ApplyException
	 */
	@Override
	public boolean upgradePolicy(Policy mPolicy) throws ApplyException {
		// Overwritten by every step below, so the value returned comes from the last step that
		// finished without throwing. Example: if the final call throws and the one before it
		// returned false, false is returned.
		boolean upgradeSuccessful = true;
		// Set by any failing step. It only decides whether one warning is logged at the end; it
		// never changes the return value and never causes an exception.
		int errorFlag = 0;

		// Same chaining as upgradeDefaultPolicy: the previous level runs only when its marker is
		// absent, and its failures are ignored.
		try {
			// preform previous upgrades if required
			if (!mPolicy.getUpgradeVersion().contains(
					prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(mPolicy);
			}
			// allow failure of prev versions
		} catch (Exception e) {
		}

		// Read after the chain, so any marker the previous level appended is kept when this level
		// appends its own.
		String upgradeVersion = mPolicy.getUpgradeVersion();

		// we now need to check for an individual upgrade
		if (!upgradeVersion.contains(getVersion())) {
			// Unlike the default path, a failing common step is only logged at warn level and the
			// method carries on with the buddy steps. The marker has already been appended, so the
			// policy counts as upgraded either way.
			try {

				// update upgrade version prior to any policy updates

				mPolicy.setUpgradeVersion(upgradeVersion.concat(getVersion()));

				upgradeSuccessful = commonUpgradePolicy(mPolicy);

			} catch (Exception e) {

				// Logs and clears the errors collected by commonUpgradePolicy, so the warning at
				// the end reports only errors from the buddy steps.
				logcat.warn("Please note the following problems: "+UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
			
			// GigaSize
			try {
				// Each step has its own try block, so one failure does not stop the rest. The
				// first group of four arguments describes the new element and the second the
				// existing element it is paired with, in the slot order used by addServiceElement
				// above: protocol, flavor, an unnamed value, then 0xbb9, which is the same value
				// as 0x0bb9.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "GigaSize", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// FileDen
			try {
				// The next four hosting flavors are paired with the same existing element as the
				// step above.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "FileDen", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// LetitBit
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "LetitBit", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}

			// Zippyshare
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "Zippyshare", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// Freakshare
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "Freakshare", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// Easyshare
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "Easyshare", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// Netflix
			try {
				// The two flavors that the default path edits are paired with a different existing
				// flavor than the hosting flavors above.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "Netflix", null, 0xbb9, null,
						"Sina Video", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// NetflixMovieData
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "NetflixMovieData", null, 0xbb9, null,
						"Sina Video", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//FunshionTCP
			try {
				// Protocol elements give their name in the first slot and flavor elements in the
				// second; here the existing element is given in the protocol slot of the second
				// group.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "FunshionTCP", null, null, 0xbb9, "HyppTV", null, null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
			//FunshionUDP
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "FunshionUDP", null, null, 0xbb9, "HyppTV", null, null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
			//FunshionHomepage
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "FunshionHomepage",null, 0xbb9, "HyppTV", null, null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
			//FunshionNavigation
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "FunshionNavigation", null, 0xbb9, "HyppTV", null, null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//GaduGadu
			try {
				// The two-argument overload gives only the new element's name and the existing
				// element's name, with no slot saying whether each is a protocol or a flavor.
				// Several steps below use it the same way.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "GaduGadu", "ooVoo");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//GaduGaduRadio
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "GaduGaduRadio", "ooVoo");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//GaduGaduTV
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "GaduGaduTV", "ooVoo");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//GaduGaduPhoto
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "GaduGaduPhoto", "ooVoo");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//Viber
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "Viber", "Naver");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//Yahoo Messenger Call Setup
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "Yahoo Messenger Call Setup", "Yahoo Messenger VoIP");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//TeamSpeak3
			try {
				// A flavor paired with an existing element given in the protocol slot.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "TeamSpeak3", null, 0xbb9, "Primus", null, null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//DAUM
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "DAUM", "POP3");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//Gmail Video
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "Gmail Video", "Google Voice");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//Alicall UDP
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "Alicall UDP", "UUcall");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//Alicall TCP Login
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "Alicall TCP Login", "UUcall");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			//Alicall Control(TCP/UDP call)
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, "Alicall Control(TCP/UDP call)", "UUcall");
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// Zshare-Net
			try {
				// The edit variant takes three groups: the element to find, its replacement (the
				// same here, as in upgradeDefaultPolicy) and the existing element to pair with.
				upgradeSuccessful = UpgradeUtilities.editServiceElementsByBuddyProtocol(
						mPolicy, null, "Zshare-Net", null, 0xbb9, null, "Zshare-Net", null, 0xbb9, null, "RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}

			// 2shared
			try {
				upgradeSuccessful = UpgradeUtilities.editServiceElementsByBuddyProtocol(
						mPolicy, null, "2shared", null, 0xbb9, null, "2shared", null, 0xbb9, null, "RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// FileFactory
			try {
				upgradeSuccessful = UpgradeUtilities.editServiceElementsByBuddyProtocol(
						mPolicy, null, "FileFactory", null, 0xbb9, null, "FileFactory", null, 0xbb9, null, "RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// FlashMySpace
			try {
				// This flavor name and the next differ only in the case of one letter. Each step
				// is tried on its own, and the second becomes the return value when it completes.
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "FlashMySpace", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
				
			// flashmyspace
			try {
				upgradeSuccessful = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						mPolicy, null, "FlashMyspace", null, 0xbb9, null,
						"RapidShare", null, 0xbb9);
			} catch (Exception e) {
				errorFlag = 1;
			}
		}
		
		// One warning covers every buddy-step failure, and the messages are cleared afterwards so
		// a later call does not repeat them. A failure here never throws; the boolean reflects
		// only the last completed step.
		if (errorFlag != 0) {
			logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());

			UpgradeUtilities.clearErrorMessages();
		}

		return upgradeSuccessful;
	}

	/**
	 * method called to upgrade SCE
	 * 
	 * @param eSession
	 *            engage session
	 * @param mPolicy
	 *            policy
	 * @return true if successful
	 * @throws ApplyException
	 */
	@Override
	public boolean upgradeSce(SessionObject eSession, Policy mPolicy) throws ApplyException {
		
			
		// Used only to build the failure text. Because it is empty, Arrays.toString gives "[]", so
		// the message reads "tunable name:[]" followed directly by the last error message.
		String[] lsTunableNames = { };
		String lsTableName = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		// Keys and values are passed together as parallel arrays; here one key is paired with one
		// value.
		String[] lsKeys = {"/generate*:*"};
		String[] lsValues = {"2"};
		// Unlike the policy methods, the previous level runs on every call with no version check,
		// and its exceptions are not swallowed: they reach the catch below and fail this level
		// too.
		try {
			// perform previous upgrades, then the upgrade of this version
			prevUpgradeApi.upgradeSce(eSession, mPolicy);
			
			// Runs only after the previous level completed without throwing. Returning true
			// depends only on both calls completing; no returned result is checked.
			UpgradeUtilities.addAndReplaceLookupTable(eSession, lsTableName, lsKeys, lsValues);
			
			return true;

		} catch (Exception e) {

			// Uses getLastErrorMessage rather than the collected list and does not clear it. The
			// session, not a policy, is attached as user data.
			Notification notice = new Notification(
					"Failed to update tunable, tunable name:" + Arrays.toString(lsTunableNames) + UpgradeUtilities.getLastErrorMessage(),
					(byte) 2,
					(byte) 2,
					(byte) 0);
			
			notice.setUserData(eSession);
			Engage.fireNotification(notice);

			throw new ApplyException("Cannot upgrade Sce");
		}
	}

	/**
	 * @return version prefixed with ';'
	 */
	@Override
	public String getVersion() {
		// The leading ';' keeps markers apart when they are concatenated into a policy's
		// upgrade-version string. Both policy methods test this exact value with contains before
		// appending it.
		return ";" + version;
	}

	/**
	 * returns a describe string for the upgrade api
	 * 
	 * @return describe string for upgrades
	 */
	@Override
	public String getDescription() {

		// only describe PP releases...
		if (!getVersion().contains("PP")) {
			// Taken only when the version field lacks "PP"; with the field's initial value the
			// method always goes on to build a description.
			return "This is an FCS version, changes are detailed in release notes.";
		}

		// The returned string is discarded, so whatever the previous level contributes can reach
		// the result only through the shared UpgradeUtilities.upgradeDescription read at the end.
		prevUpgradeApi.getDescription();
		
		// Set after the previous level's call returns, so the description-only flag and version in
		// force during commonUpgradePolicy are this level's, whatever the previous call left in
		// these static settings.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);

		try {
			// Runs the common steps with a null policy and relies on the description-only mode set
			// above. Any exception, including the one thrown when a step failed, is printed and
			// ignored so that a description is still returned.
			commonUpgradePolicy(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is the full text held by the static description object in UpgradeUtilities,
		// not anything built locally.
		return UpgradeUtilities.upgradeDescription.getFullDescription();

	}

	/**
	 * adds the protocols, signatures and flavors common to all policies
	 * 
	 * @param mPolicy
	 *            policy, null when only collecting the description
	 * @return result of the last update
	 * @throws Exception
	 *             if any update failed
	 */
	private boolean commonUpgradePolicy(Policy mPolicy) throws Exception {
		// Each step overwrites this value, so on success it is the result of the last flavor-item
		// step. An earlier step that returns false without throwing leaves no trace here, and
		// callers learn of failures only through the exception.
		boolean upgradeSuccessful = true;
		// Records failures across all steps without stopping; it is checked once at the end to
		// decide whether to throw.
		int errorFlag = 0;

		try {
			// Protocols come first because the signatures below attach to protocols by name, and
			// the default path's service elements name them too. Each protocol gets its own ID,
			// rising from 0x478 to 0x48A; 0x485 is not among them.
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"FunshionTCP", 0x478);			

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"FunshionUDP", 0x479);			

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"GaduGadu", 0x47A);			

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Viber over TCP", 0x47B);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Viber over UDP", 0x47C);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Yahoo Messenger Call Setup", 0x47D);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"DAUM", 0x47E);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Gmail Video TCP", 0x47F);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Gmail Video UDP", 0x480);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Gmail Video SSL", 0x481);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Alicall UDP", 0x482);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Alicall TCP Login", 0x483);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Alicall Callback", 0x484);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Alicall Control(TCP/UDP call)", 0x486);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Gmail VOIP TCP", 0x487);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Gmail VOIP SSL", 0x488);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Temp Gmail Video TCP", 0x489);

		} catch (Exception e) {
			errorFlag = 1;
		}

		try {
			upgradeSuccessful = UpgradeUtilities.addProtocol(mPolicy,
					"Temp Gmail Video SSL", 0x48A);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			// Signatures are added with a name, an ID and the name of the protocol that owns them,
			// so those attached to protocols created above must follow the addProtocol steps. IDs
			// in one group share their upper digits and step the second-lowest byte by one, e.g.
			// 0xd0c0000, 0xd0c0100, 0xd0c0200 and 0xd0c0300 for the four signatures that follow.
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Daum-login", 0x4090100, "DAUM");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "FunshionTCP Buffering", 0xd0c0000, "FunshionTCP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "FunshionTCP Buffering - Unidirectional Client Request", 0xd0c0100, "FunshionTCP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "FunshionUDP Playing", 0xd0c0200, "FunshionUDP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "FunshionUDP Playing - Unidirectional Client Request", 0xd0c0300, "FunshionUDP");

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gadu-login-chat", 0xb0f0100, "GaduGadu");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gadu-FT", 0xb0f0200, "GaduGadu");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gadu-Radio", 0xb0f0300, "GaduGadu");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Viber ControlFlow Over TCP", 0x51f0100, "Viber over TCP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Viber ControlFlow Over TCP - Unidirectional Client Request", 0x51f0200, "Viber over TCP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Viber DataFlow Over UDP", 0x51f0300, "Viber over UDP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			// Signature for the call-setup protocol created above with ID 0x47D.
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Yahoo Messenger VoIP_JaJah Call Setup", 0x50b0600, "Yahoo Messenger Call Setup");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			// Attaches to a protocol that this method does not create, so the step depends on that
			// protocol already being in the policy; the next two steps are the same.
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Yahoo VoIP UDP", 0x50b0a00, "Yahoo Messenger VoIP");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures to protocols
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "JaJah YahooPhoneOut UDP", 0x50b0700, "JaJah YahooPhoneOut");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add signatures e.g.
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Skype-VoIP-Mobile-To-PC", 0x5080700, "Skype");

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavors e.g.
		try {

			// Flavor items have four slots in the fixed order labelled here, and a slot left null
			// is passed on as null. The second argument of addFlavor is the flavor kind: every
			// kind-2 and kind-4 call here passes this four-slot array, while the kind-1 call
			// passes a single search-text slot.
			String[] flavor_items = new String[4];

			flavor_items[0] = "*gaduradio.pl"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"GaduGaduRadio", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*gadufoto.pl"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"GaduGaduPhoto", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			// Kind 1 takes a one-element array holding only search text, unlike the four-slot
			// arrays used with kinds 2 and 4.
			String[] flavor_items = new String[1];

			flavor_items[0] = "ipla"; // 0 - search text

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"GaduGaduTV", 1, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Gmail Video TCP protocol
		try {
			// Signature and protocol share one name here. IDs for this group run from 0x5190200 to
			// 0x5190800, and the two temporary protocols take the lowest two.
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gmail Video TCP", 0x5190400, "Gmail Video TCP");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Gmail Video UDP protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gmail Video UDP", 0x5190500, "Gmail Video UDP");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Gmail Video SSL protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gmail Video SSL", 0x5190600, "Gmail Video SSL");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Gmail VOIP TCP protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gmail VOIP TCP", 0x5190700, "Gmail VOIP TCP");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Gmail VOIP SSL protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Gmail VOIP SSL", 0x5190800, "Gmail VOIP SSL");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Temp Gmail Video TCP protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Temp Gmail Video TCP", 0x5190200, "Temp Gmail Video TCP");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Temp Gmail Video SSL protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Temp Gmail Video SSL", 0x5190300, "Temp Gmail Video SSL");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Alicall UDP protocol
		try {
			// IDs 0x6100000 to 0x6100400 are spread over the four protocols created above, and
			// 0x6100200 is not among them.
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Alicall over UDP", 0x6100000, "Alicall UDP");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Alicall TCP Login protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Alicall over TCP", 0x6100100, "Alicall TCP Login");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Alicall Callback protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Alicall Callback", 0x6100300, "Alicall Callback");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		//Add new signatures with Alicall Control(TCP/UDP call) protocol
		try {
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "Alicall Control(TCP/UDP call)", 0x6100400, "Alicall Control(TCP/UDP call)");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		
		//Add new signatures with ssh TCP protocol
		try {
			// Attaches to a protocol named "ssh" that this method does not create, so the step
			// depends on that protocol already existing.
			upgradeSuccessful = UpgradeUtilities.addNewSignatureToProtocol(
					mPolicy, "SSH over TCP", 0xa040100, "ssh");
			
		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			// addFlavor creates the flavor with this first item; the addFlavorItem calls that
			// follow add more items to the same flavor and kind, so they must stay after it. Here
			// the optional-URL slot adds a parameter pattern to the host and URL patterns.
			String[] flavor_items = new String[4];

			flavor_items[0] = "*gigasize.com"; // 0 - host
			flavor_items[1] = "/up.php*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = "sid=*"; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"GigaSize", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*gigasize.com"; // 0 - host
			flavor_items[1] = "/get.php*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// Second item for the flavor created just above: the same kind 2, with only the host
			// and URL slots set.
			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"GigaSize", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*fileden.com"; // 0 - host
			flavor_items[1] = "/server/script.php*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = "par1=*"; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"FileDen", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*fileden.com"; // 0 - host
			flavor_items[1] = "/files/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"FileDen", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*letitbit.net"; // 0 - host
			flavor_items[1] = "/mupload/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"LetitBit", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*letitbit.net"; // 0 - host
			flavor_items[1] = "/download*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// Items for one flavor repeat the same host pattern and vary only the URL and
			// optional-URL slots.
			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"LetitBit", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*letitbit.net"; // 0 - host
			flavor_items[1] = "/acupl_proxy.php*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = "srv=*"; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"LetitBit", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*zippyshare.com"; // 0 - host
			flavor_items[1] = "/upload*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"Zippyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*zippyshare.com"; // 0 - host
			flavor_items[1] = "/crossdomain.xml*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Zippyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*zippyshare.com"; // 0 - host
			flavor_items[1] = "/GetNewData*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = "uploadId=*"; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Zippyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*zippyshare.com"; // 0 - host
			flavor_items[1] = "/v/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Zippyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*zippyshare.com"; // 0 - host
			flavor_items[1] = "/d/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Zippyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*freakshare.com"; // 0 - host
			flavor_items[1] = "/upload*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"Freakshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*freakshare.com"; // 0 - host
			flavor_items[1] = "/member/remoteupload*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Freakshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*freakshare.com"; // 0 - host
			flavor_items[1] = "/files/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Freakshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*freakshare.com"; // 0 - host
			// An item with no URL slot: only the host and optional-URL patterns are set.
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = "x=*"; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Freakshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*easy-share.com"; // 0 - host
			flavor_items[1] = "/cgi-bin/upload.cgi*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"Easyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*easy-share.com"; // 0 - host
			flavor_items[1] = "/file_contents/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Easyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*easy-share.com"; // 0 - host
			flavor_items[1] = "/accounts/upload_backend*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Easyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*easy-share.com"; // 0 - host
			flavor_items[1] = "/upload/remote_add*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Easyshare", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*netflix.ca"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// These two video flavors get items only. No addFlavor call for them appears here, so
			// both steps depend on the flavors already being in the policy; the second one adds
			// its item under kind 4.
			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Netflix", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*netflix.ca"; // 0 - host
			flavor_items[1] = "/pages/watchNow/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"NetflixMovieData", 4, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*funshion.com"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// The two flavors share the same host-only item and differ only in kind, 2 here and 4
			// next.
			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"FunshionHomepage", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*funshion.com"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"FunshionNavigation", 4, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*teamspeak.com"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy, "TeamSpeak3",
					2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*cafe.daum.net"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// The same three host patterns go to two flavors, one of kind 2 and one of kind 4. In
			// each case the first pattern creates the flavor and the other two are added as items.
			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"Daum Flavors", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*mail.daum.net"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Daum Flavors", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*daum.net"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Daum Flavors", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*cafe.daum.net"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"Daum Refferers", 4, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*mail.daum.net"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Daum Refferers", 4, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*daum.net"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"Daum Refferers", 4, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// Rename the Flavor item
		try {

			// updateFlavorItem is given the old four slots to look for and the new four to replace
			// them with; the two arrays differ only in the URL slot.
			String[] old_flavor_items = new String[4];

			old_flavor_items[0] = "*zshare.net"; // 0 - host
			old_flavor_items[1] = "/uberupload/ubr_lnk_upload.php*"; // 1 - URL
			old_flavor_items[2] = null; // 2 - extension
			old_flavor_items[3] = "rnd_id=*"; // 3 - optional URL
			
			String[] new_flavor_items = new String[4];

			new_flavor_items[0] = "*zshare.net"; // 0 - host
			new_flavor_items[1] = "/uberupload/ubr_link_upload.php*"; // 1 - URL
			new_flavor_items[2] = null; // 2 - extension
			new_flavor_items[3] = "rnd_id=*"; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.updateFlavorItem(mPolicy,
					"Zshare-Net", 2, old_flavor_items, new_flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*2shared.com"; // 0 - host
			flavor_items[1] = "/photo/*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// Items added to a flavor that this method never creates with addFlavor, as for the
			// next two steps.
			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"2shared", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*2shared.com"; // 0 - host
			flavor_items[1] = "/main/flashUploaderFrame2.jsp*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"2shared", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*filefactory.com"; // 0 - host
			flavor_items[1] = "/upload/remote.if.php*"; // 1 - URL
			flavor_items[2] = null; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"FileFactory", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// try renaming a signature if it exists
		try {

			// The only step that renames rather than adds. Like the others, an exception from it
			// still makes the method throw at the end.
			upgradeSuccessful = UpgradeUtilities.safeRenameSignature(
					mPolicy, "GBox over TCP", "GBox over UDP");

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavors e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*myspace.com"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = "*.flv"; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			// Sets the host and extension slots instead of a URL; the two items below add more
			// hosts with the same extension pattern.
			upgradeSuccessful = UpgradeUtilities.addFlavor(mPolicy,
					"FlashMySpace", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*myspacecdn.com"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = "*.flv"; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"FlashMySpace", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}
		
		// add flavor items e.g.
		try {

			String[] flavor_items = new String[4];

			flavor_items[0] = "*msappspace.com"; // 0 - host
			flavor_items[1] = null; // 1 - URL
			flavor_items[2] = "*.flv"; // 2 - extension
			flavor_items[3] = null; // 3 - optional URL

			upgradeSuccessful = UpgradeUtilities.addFlavorItem(mPolicy,
					"FlashMySpace", 2, flavor_items);

		} catch (Exception e) {
			errorFlag = 1;
		}

		// Thrown only after every step has been tried, so successful changes stay in the policy
		// even when this fires. upgradeDefaultPolicy turns it into an ApplyException,
		// upgradePolicy only logs it and getDescription prints it.
		if (errorFlag != 0) {
			throw new Exception("Cannot upgrade common Policy");
		}

		// Reached only when no step threw; the value is the last step's boolean.
		return upgradeSuccessful;
	}

}
