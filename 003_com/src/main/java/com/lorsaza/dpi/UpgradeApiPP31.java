/*
 * Applies one step in a chain of policy upgrades. upgradeDefaultPolicy, upgradePolicy and
 * upgradeSce each first hand their input to an UpgradeApi380 instance, then add their own
 * protocols, signatures, flavors, service elements or lookup table entries. The policy's
 * upgrade-version string records which steps have been applied: the two policy methods act only
 * when this step's marker is missing, and they append it before changing anything.
 * commonUpgradePolicy holds the protocol, signature and flavor changes that both policy methods
 * share, and getDescription reruns it with a null policy in description-only mode to build a text
 * summary. The default path places the new items by naming services and throws on failure; the
 * other path places them next to existing elements and only logs failures.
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
 * Deprecation warnings are suppressed because log4j's Category logger, used below, is deprecated.
 * Error messages from failed helper calls live in static UpgradeUtilities state, so each failure
 * path reads them with getErrorMessages and then clears them, keeping them out of later steps'
 * reports.
 */
@SuppressWarnings("deprecation")
public class UpgradeApiPP31 implements UpgradeApiInterface {

	/**
	 * Takes the warnings from upgradePolicy, where failures are logged instead of thrown.
	 */
	private static Category logcat = Category
			.getInstance(UpgradeApiPP31.class);

	/**
	 * getVersion prefixes this with a semicolon to form the marker stored in the policy;
	 * getDescription passes it without the prefix.
	 */
	public String version = "3.8.0PP31";
	/**
	 * The previous step in the chain. Each upgrade entry point runs it before its own changes, so
	 * an older policy receives every intermediate step in order.
	 */
	public UpgradeApi380 prevUpgradeApi = new UpgradeApi380();

	/**
	 * Upgrades the default policy. It runs the previous step if that step's marker is missing. If
	 * this step's marker is missing, it appends the marker, applies the common changes and puts
	 * the new items into named services. A failure in either stage fires a notification with the
	 * collected errors, clears them and throws ApplyException. When the marker is already present,
	 * nothing changes and true is returned.
	 */
	@SuppressWarnings("unused")
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {

		boolean retVal = true;
		// Failures of the previous step are swallowed here, so this step still runs on whatever
		// state the policy is left in.
		try {
			// contains is a plain substring test on the joined marker string, not a match on whole
			// entries.
			if (!policy.getUpgradeVersion().contains(
					prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradeDefaultPolicy(policy);
			}
		} catch (Exception e) {
		}

		// Read again after the previous step, which may have appended its own marker.
		String upgradeVersions = policy.getUpgradeVersion();

		// Example: if the marker string already holds ;3.8.0PP31, this block is skipped and the
		// initial true is returned.
		if (!upgradeVersions.contains(getVersion())) {
			try {
				// The marker is set before the changes run. If they throw, this Policy object
				// already carries the marker, and a second call on it skips this block.
				policy.setUpgradeVersion(upgradeVersions.concat(getVersion()));
				// commonUpgradePolicy throws when any one of its calls failed, which lands in the
				// catch below even if most of the changes went in.
				retVal = commonUpgradePolicy(policy);
			} catch (Exception ex) {
				// The messages are read before they are cleared, so the notification carries
				// whatever the failed helpers recorded.
				Notification notf = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				// The policy travels as user data so the notification identifies which policy
				// could not be upgraded.
				notf.setUserData(policy);
				Engage.fireNotification(notf);
				// Cleared here so these messages do not show up again in a later step's report.
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			//Add Service Element
			try{
				//Origin
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Origin", null, null, 3001);
				// Argument order is service, then protocol, then flavor, with the unused slot
				// null. The call above places a protocol; this one places the flavor of the
				// related name that commonUpgradePolicy creates.
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", null,"Origin Download", null, 3001);
				
				// This places the flavor of this name. The protocol with the same name is placed
				// in the same service further down, and the two are separate items built by
				// separate calls in commonUpgradePolicy.
				retVal = UpgradeUtilities.addServiceElement(policy,"Audio and Video over HTTP", null, "saavn", null, 3001);
				
				//Daily Motion
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "DailyMotion", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "DailyMotionMobileVideoFlavor", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "DailyMotionVideoFlavor", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "DailyMotionUpload", null, 3001);
				
				//Collaboration add Logmein
				UpgradeUtilities.addServiceElement(policy, "Terminals", "LogMeIn", null, null, 3001);
				
				//Sky Drive
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "SkyDrive", null, null, 3001);
				// The same name now sits in the flavor slot. commonUpgradePolicy creates both a
				// protocol and a flavor under that name, and each needs its own element.
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", null, "SkyDrive", null, 3001);
				
				//Kakao Talk
				UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Kakao Talk", null, null, 3001);
				
				//Vopium
				UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Vopium", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other VoIP", null, "VopiumDesktopLogin", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other VoIP", null, "VopiumDesktopSMS", null, 3001);
				
				//FaceBook Messenger
				UpgradeUtilities.addService(policy, "Facebook Messenger");
				// The service has to exist before it is given a parent and before an element is
				// put into it, so these three calls keep this order.
				UpgradeUtilities.setServiceParent(policy, "Facebook Messenger", "Instant Messaging");
				UpgradeUtilities.addServiceElement(policy, "Facebook Messenger", "Facebook Messenger Chat", null, null, 3001);
				
				//Saavn
				retVal = UpgradeUtilities.addServiceElement(policy,	"Audio and Video over HTTP", "saavn", null, null, 3001);
				
				//sound cloud
				UpgradeUtilities.addServiceElement(policy,	"Other Social Sites", "Soundcloud_HTTPS", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy,	"Other Social Sites", null, "Soundcloud_HTTP", null, 3001);
				
				//Daum MyPeople
				UpgradeUtilities.addServiceElement(policy,"Other VoIP", "Daum MyPeople", null, null, 3001);
				
				//Instragram
				UpgradeUtilities.addServiceElement(policy,"Other Social Sites", "Instagram", null, null, 3001);
				// These two flavors differ only in the third pattern slot of their definitions in
				// commonUpgradePolicy.
				UpgradeUtilities.addServiceElement(policy,"Other Social Sites", null, "InstagramShare", null, 3001);
				UpgradeUtilities.addServiceElement(policy,"Other Social Sites", null, "InstagramDownload", null, 3001);
				
				//Ubuntuone
				UpgradeUtilities.addServiceElement(policy,"Other File Sharing", "Ubuntuone", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy,"Other File Sharing", null, "UbuntuoneStreaming", null, 3001);
				
				//flash myspace
				UpgradeUtilities.addServiceElement(policy,"Flash MySpace", null, "FlashMySpace", null, 3001);
				
				//NatOnTalk Chat
				UpgradeUtilities.addServiceElement(policy,"Other VoIP", "NateonTalk", null, null, 3001);
				// This is the last assignment to retVal on this path, so its result is what the
				// method returns, not a combination of all the calls.
				retVal = UpgradeUtilities.addServiceElement(policy,"Other VoIP", null, "NateontalkFiletransfer", null, 3001);
				
				
			} catch (Exception ex) {
				// Same recovery as above with a different message; the marker appended earlier
				// stays on the policy.
				Notification notf = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				notf.setUserData(policy);
				Engage.fireNotification(notf);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return retVal;
	}

	/**
	 * Upgrades a non-default policy with the same marker check as upgradeDefaultPolicy, but it
	 * logs its own failures instead of throwing. A failing common step is logged and cleared, and
	 * each placement call runs in its own try so one failure does not stop the rest.
	 * addServiceElementsByBuddyProtocol takes no service name. Each call gives the new element as
	 * protocol, flavor, null and 3001, then an existing element in the same shape to place it by.
	 */
	@SuppressWarnings("unused")
	public boolean upgradePolicy(Policy policy) throws ApplyException {

		boolean retVal = true;
		// Set by any placement call that throws; reported once after the whole block.
		boolean hasError = false;
		try {
			if (!policy.getUpgradeVersion().contains(
					prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(policy);
			}
		} catch (Exception e) {
		}

		String upgradeVersions = policy.getUpgradeVersion();
		if (!upgradeVersions.contains(getVersion())) {
			try {
				policy.setUpgradeVersion(upgradeVersions.concat(getVersion()));
				// A failure here is logged and cleared, and the placement calls below still run.
				retVal = commonUpgradePolicy(policy);
			} catch (Exception ex) {
				logcat.warn("Please note the following problems: "
						+ UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();

			}

			try {
				// One name of each pair is set and the other is null. Here the new element is a
				// protocol and the existing one is also given by protocol name.
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Origin", null, null, 3001, "Steam", null,
						null, 3001);
			} catch (Exception ex) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "Origin Download", null, 3001, "Steam",
						null, null, 3001);
			} catch (Exception ex) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "saavn", null, 3001, "Audio over HTTP",
						null, null, 3001);
			} catch (Exception ex) {
				hasError = true;
			}
			
			// addServiceElements for DailyMotion
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "DailyMotion", null, null, 3001, "QvodVideoStreaming", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}

			try {
				// The existing element is given by flavor name alone, with its protocol slot null.
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "DailyMotionMobileVideoFlavor", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}

			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "DailyMotionVideoFlavor", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}

			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "DailyMotionUpload", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			
			// addServiceElements for LogMeIn
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LogMeIn", null, null, 3001, "TeamViewer", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			
			// addServiceElements for SkyDrive
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SkyDrive", null, null, 3001, "Dropbox", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}

			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SkyDrive", null, 3001, "Dropbox", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			
			// addServiceElements for Kakao Talk
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Kakao Talk", null, null, 3001, "Skinny", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			
			// addServiceElements for Vopium
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Vopium", null, null, 3001, "Skinny", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}

			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VopiumDesktopLogin", null, 3001, "Skinny", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VopiumDesktopSMS", null, 3001, "Skinny", null, null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			
			// addServiceElements for FaceBook Messenger
			try {
				// This is the only call in this method that names both a protocol and a flavor for
				// the existing element.
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Facebook Messenger Chat", null, null, 3001, "HTTP Browsing", 	"Facebook IM", null, 3001);
			}
			catch(Exception ex) {
				hasError = true;
			}
			//addServiceElements for Saavn
			try {
				// This places the protocol of this name; an earlier call placed the flavor of the
				// same name. Both go next to the same existing protocol.
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "saavn", null, null, 3001, "Audio over HTTP", null, null, 3001);			
			}catch (Exception e) {
				hasError = true;
			}
			
			//addServiceElements for Sound Cloud
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Soundcloud_HTTPS", null, null, 3001, "GoogleGoggles", null, null, 3001);						
			}catch (Exception e) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Soundcloud_HTTP", null, 3001, null, "Orkut", null, 3001);
			}catch (Exception e) {
				hasError = true;
			}
			//addServiceElements for Daum MyPeople
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Daum MyPeople", null, null, 3001, "Ventrilo", null, null, 3001);
			}catch (Exception e) {
				hasError = true;
			}
			
			//addServiceElements for Instagram
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Instagram", null, null, 3001, null, "Bebo", null, 3001);
			}catch (Exception e) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "InstagramShare", null, 3001, null, "Bebo", null, 3001);
			}catch (Exception e) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "InstagramDownload", null, 3001, null, "Bebo", null, 3001);
			}catch (Exception e) {
				hasError = true;
			}
			
			//addServiceElements for Ubuntuone
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Ubuntuone", null, null, 3001, "Dropbox", null, null, 3001);				
			}catch (Exception e) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "UbuntuoneStreaming", null, 3001, "Dropbox", null, null, 3001);				
			}catch (Exception e) {
				hasError = true;
			}
			
			//addServiceElements for NateonTalk
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "NateonTalk", null, null, 3001, "Skinny", null, null, 3001);				
			}catch (Exception e) {
				hasError = true;
			}
			try {
				retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "NateontalkFiletransfer", null, 3001, "Skinny", null, null, 3001);				
			}catch (Exception e) {
				hasError = true;
			}
		}
		// Messages from all failed placement calls are logged together once and then cleared.
		// hasError never changes the return value.
		if (hasError) {
			logcat.warn("Unable to add service element due to: "
					+ UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}
		// This is the result of the last placement call that did not throw, or true when the
		// marker was already present.
		return retVal;
	}

	/**
	 * Replaces entries in two named lookup tables through the session after running the previous
	 * step's version of this method. It has no marker check of its own, so it runs in full on
	 * every call. Each value array is passed with an index array of the same length. Any exception
	 * fires a notification carrying the session and throws ApplyException.
	 */
	public boolean upgradeSce(SessionObject sessObj, Policy dpiPolicy)
			throws ApplyException {

		String tunableNames[] = {};
		String rtmpLookupTableName = "GT_LUT_RTMP_PAGEURL";
		String[] rtmpLookupvalues = { "*vopium.com:*", "*dailymotion.com:/upload*"};
		String[] Indexs = { "9", "10" };
		String httpBasedLookupTableName = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		String[] httpBasedProtocols = { "*:*.part1", "*:*.part2", "*:*.part3", "*:*.part4", "*:*.part5", "*:*.tar","*:*.tgz", "*:*.mib" };
		// All eight patterns are given the same index.
		String[] Indexs1 = { "5", "5", "5", "5", "5", "5", "5", "5" };

		try {
			// Runs first; if it throws, neither table below is touched.
			prevUpgradeApi.upgradeSce(sessObj, dpiPolicy);
			
			UpgradeUtilities.addAndReplaceLookupTable(sessObj, rtmpLookupTableName,rtmpLookupvalues,Indexs);
			UpgradeUtilities.addAndReplaceLookupTable(sessObj, httpBasedLookupTableName,httpBasedProtocols,Indexs1);
			return true;			
		}
		catch (Exception ex) {
			// Unlike the policy methods, this uses only the last recorded error message and does
			// not clear it.
			Notification notf = new Notification("Failed to update tunable, tunable name:" + tunableNames+ UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			notf.setUserData(sessObj);
			Engage.fireNotification(notf);			
			throw new ApplyException("Cannot upgrade Sce");
		}
	}

	/**
	 * Example: version 3.8.0PP31 gives ;3.8.0PP31, the marker the policy methods look for and
	 * append. The leading semicolon separates entries once markers are concatenated.
	 */
	public String getVersion() {

		return ";" + this.version;
	}

	/**
	 * Builds a text summary of this step's changes. With the version set above, the else branch
	 * runs, because the version contains PP.
	 */
	public String getDescription() {
		if (!getVersion().contains("PP")) {
			return "This is an FCS version, changes are detailed in release notes.";
		} else {
			// The return value is discarded.
			prevUpgradeApi.getDescription();
			// Description-only mode and this step's version are set on UpgradeUtilities before the
			// common steps run with a null policy. Neither setting is reset here.
			UpgradeUtilities.setDescriptionOnly(true);
			UpgradeUtilities.setDescriptionVersion(version);
			try {
				commonUpgradePolicy(null);
			} catch (Exception ex) {
				// Failures are only printed, so a failing call still leaves whatever description
				// was collected before it.
				ex.printStackTrace();
			}
			// Read from a static field of UpgradeUtilities, so it holds whatever has been
			// accumulated there.
			return UpgradeUtilities.upgradeDescription.getFullDescription();
		}

	}

	/**
	 * Adds the protocols, signatures, flavors and flavor items this step introduces. Each call
	 * runs in its own try, so a failure marks hasError and the rest still run. Within each group
	 * the protocol is added before the signatures that name it as their last argument, and
	 * addFlavor creates a flavor before addFlavorItem adds more pattern sets to it. Any failure
	 * becomes one generic Exception at the end; otherwise the result of the last call is returned.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {

		boolean retVal = true;
		boolean hasError = false;
		//add Origin
		try {
			// Each addProtocol call in this method passes a different number.
			retVal = UpgradeUtilities.addProtocol(policy, "Origin", 1222);
		} catch (Exception ex) {
			hasError = true;
		}

		try {
			// The last argument ties the signature to the protocol added just above, which is why
			// the protocol call comes first.
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Origin Login", 269484288, "Origin");
		} catch (Exception ex) {
			hasError = true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Origin Chat", 269484800, "Origin");
		} catch (Exception ex) {
			hasError = true;
		}

		try {
			// Pattern arrays have four slots, with unused slots null. Every flavor call in this
			// method passes 2.
			retVal = UpgradeUtilities.addFlavor(policy, "Origin Download", 2, new String[] { "*cdn.ea.com", null, null, null });
		} catch (Exception ex) {
			hasError = true;
		}

		try {
			// This extends the flavor created by the addFlavor above, so it must run after it.
			retVal = UpgradeUtilities.addFlavorItem(policy, "Origin Download", 2, new String[] { "*cdn.eamythic.com", null, null, null });
		} catch (Exception ex) {
			hasError = true;
		}

		try {
			retVal = UpgradeUtilities.addFlavorItem(policy, "Origin Download", 2, new String[] { "*dragonagelegends.com", null, null, null });
		} catch (Exception ex) {
			hasError = true;
		}

		//add Saavn
		try {
			// Shares its name with a protocol added further down; they are separate items.
			retVal = UpgradeUtilities.addFlavor(policy, "saavn", 2, new String[] { "*saavn.com", null, null, null });
		} catch (Exception ex) {
			hasError = true;
		}

		//add DailyMotion
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "DailyMotion", 1223);
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "DailyMotionWebcamUpload", 219152640, "DailyMotion");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			// This set fills the first three slots, while the item added below leaves slot two
			// null, so the pattern sets of one flavor need not fill the same slots.
			retVal = UpgradeUtilities.addFlavor(policy, "DailyMotionMobileVideoFlavor", 2, new String[] {"*dailymotion.com","/video*","*mp4",null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addFlavorItem(policy, "DailyMotionMobileVideoFlavor", 2, new String[] {"*dmcdn.net",null,"*mp4",null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addFlavor(policy, "DailyMotionVideoFlavor", 2, new String[] {"*dailymotion.com","/video*",null,null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			// This is the only pattern set in this method that uses the fourth slot.
			retVal = UpgradeUtilities.addFlavor(policy, "DailyMotionUpload", 2, new String[] {"*dailymotion.com","/up*",null,"max*" });
		}
		catch(Exception ex) {
			hasError=true;
		}

		//Collaboration add Logmein
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "LogMeIn", 1224);
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "LogMeInIgnition", 285474816, "LogMeIn");
		}
		catch(Exception ex) {
			hasError=true;
		}

		//Sky Drive
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "SkyDrive", 1225);
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "SkyDrive", 252051712, "SkyDrive");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "SkyDriveNetDnld", 252051968, "SkyDrive");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addFlavor(policy, "SkyDrive", 2, new String[] {"*storage.live.com",null,null,null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addFlavorItem(policy, "SkyDrive", 2, new String[] {"*livefilestore.com",null,null,null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		//Add Kakao Talk
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Kakao Talk", 1226);
		}
		catch(Exception ex) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Kakao Chat", 88080640, "Kakao Talk");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Kakao Ring", 88080896, "Kakao Talk");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Kakao Call", 88081152, "Kakao Talk");
		}
		catch(Exception ex) {
			hasError=true;
		}
		
		// add vopium
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Vopium", 1227);
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "VopiumSSL", 89128960, "Vopium");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Vopium_WebIM_Call", 89194496, "Vopium");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Vopium_Call", 89260032, "Vopium");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			// Unlike the calls around it, this adds a port-based element, with a long port number
			// and a second name, to a protocol this method does not create.
			retVal = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "Jabber", 5223L, "SSL");
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addFlavor(policy, "VopiumDesktopLogin", 2, new String[] {"*vopium.com","/j/webDialerFindFull*",null,null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addFlavor(policy, "VopiumDesktopSMS", 2, new String[] {"*vopium.com","/j/vopiumsms*",null,null });
		}
		catch(Exception ex) {
			hasError=true;
		}

		//add FaceBook Messenger
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Facebook Messenger Chat", 1228);
		}catch (Exception e) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Facebook Messenger Chat", 87036160, "Facebook Messenger Chat");
		}catch (Exception e) {
			hasError=true;
		}
		
		//Add Saavn
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "saavn", 1229);
		}catch (Exception e) {
			hasError=true;
		}

		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "saavn", 190841088, "saavn");
		}catch (Exception e) {
			hasError=true;
		}
		
		//Add Sound Cloud
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Soundcloud_HTTPS", 1230);
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Soundcloud_HTTPS", 50417920, "Soundcloud_HTTPS");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addFlavor(policy, "Soundcloud_HTTP", 2, new String[] { "*soundcloud.com", null, null, null });
		} catch (Exception e) {
			hasError = true;
		}
		try {
			retVal = UpgradeUtilities.addFlavorItem(policy, "Soundcloud_HTTP", 2, new String[] { "*soundcloud-upload.s3.amazonaws.com", null, null, null });
		} catch (Exception e) {
			hasError = true;
		}
		
		//Add Flash MySpace
		try {
			// Both items extend flavors this method never creates, so they rely on those flavors
			// already being in the policy. A throw sets hasError like any other call.
			retVal = UpgradeUtilities.addFlavorItem(policy, "FlashMySpace", 2, new String[] { "*myspacecdn.cust.footprint.net", null, "*.flv", null });
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addFlavorItem(policy, "MySpace", 2, new String[] { "*myspacecdn.cust.footprint.net", null, null, null });
		}catch (Exception e) {
			hasError=true;
		}
		
		//Daum MyPeople
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Daum MyPeople", 1231);
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Daum MyPeople Voice", 87097600, "Daum MyPeople");
		}catch (Exception e) {
			hasError=true;
		}
		
		//Instragram
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Instagram", 1216);
		}catch (Exception e) {
			hasError=true;
		}
		try {			
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Instagram Login or Share", 121635072, "Instagram");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			// The two flavors for this protocol differ only in their third slot.
			retVal = UpgradeUtilities.addFlavor(policy, "InstagramShare", 2, new String[] { "*instagram.com", null, "*share/", null });
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addFlavor(policy, "InstagramDownload", 2, new String[] { "*instagram.com", null, "*jpg", null });
		}catch (Exception e) {
			hasError=true;
		}
		
		//Ubuntuone
		try {
			retVal = UpgradeUtilities.addProtocol(policy, "Ubuntuone", 1232);
		}catch (Exception e) {
			hasError=true;
		}
		try {			
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "UbuntuoneLogin", 191889664, "Ubuntuone");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "UbuntuoneFT", 191889920, "Ubuntuone");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "UbuntuoneStreaming", 191890176, "Ubuntuone");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addFlavor(policy, "UbuntuoneStreaming", 2, new String[] { "*7digital.com", null, null, null });
		}catch (Exception e) {
			hasError=true;
		}
		
		//Add NatOnTalk Chat
		try {
			retVal = UpgradeUtilities.addProtocol(policy,"NateonTalk", 1234);
		}catch (Exception e) {
			hasError=true;
		}
		try {			
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "NateonTalkcall", 87040000, "NateonTalk");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "NateonTalkSSL", 87040256, "NateonTalk");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "NateonTalkFileTransfer", 87040512, "NateonTalk");
		}catch (Exception e) {
			hasError=true;
		}
		try {
			// This flavor name differs in letter case from the similar signature name above. The
			// placement code in both policy methods uses the flavor's spelling.
			retVal = UpgradeUtilities.addFlavor(policy, "NateontalkFiletransfer", 2, new String[] { "*nateon.nate.com", "/action/Up.do*", null, null });
		}catch (Exception e) {
			hasError=true;
		}
		try {
			retVal = UpgradeUtilities.addFlavorItem(policy, "NateontalkFiletransfer", 2, new String[] { "*nateon.nate.com", "/action/Down.do*", null, null });
		}catch (Exception e) {
			hasError=true;
		}
		
		// One generic Exception stands for every failure. Callers read the details through
		// UpgradeUtilities.getErrorMessages.
		if (hasError) {
			throw new Exception("Cannot upgrade common Policy");
		}

		return retVal;
	}
}
