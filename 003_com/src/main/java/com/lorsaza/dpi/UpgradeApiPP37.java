/*
 * Upgrades a policy and a session's settings by one patch step, always running the previous step's
 * upgrade first so changes build up in version order. For policies, a ";"-prefixed version marker
 * is appended to the policy's upgrade-version string before this step's changes, so a later call
 * on the same policy skips them. Both policy paths share commonUpgradePolicy for protocol,
 * signature, flavor and zone edits, then attach the new elements to services. The default-policy
 * path fails hard with a notification, while the regular path only logs. Error text is gathered in
 * UpgradeUtilities and cleared once it has been reported.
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
 * One step in a chain of upgrade classes; each step holds the step before it and hands every call
 * to it first.
 */
public class UpgradeApiPP37 implements UpgradeApiInterface {

	/**
	 * Used only by upgradePolicy, which logs warnings here instead of firing notifications.
	 */
	private static Category logcat = Category.getInstance(com.lorsaza.dpi.UpgradeApiPP37.class);

	/**
	 * Raw version text; getVersion turns it into the marker ";4.0.0PP37", and getDescription
	 * passes it to UpgradeUtilities as the description version. The field is public and not final,
	 * so changing it changes both.
	 */
	public String version = "4.0.0PP37";

	/**
	 * Previous step in the chain; every public upgrade method calls into it before applying this
	 * version's own changes.
	 */
	public UpgradeApiPP36 prevUpgradeApi = new UpgradeApiPP36();

	/**
	 * Returns true when the marker is already present, otherwise the result of the final
	 * service-element call; any failure in this version's work ends in an ApplyException.
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		boolean status = true;
		// An exception from the earlier step is swallowed by the empty catch, so this version's
		// changes still run on a policy the earlier step only partly upgraded.
		try {
			// Upgrade previous versions and then current version
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradeDefaultPolicy(policy);
			}
		} catch (Exception exception) {
		}
		String upgradeVersionString = policy.getUpgradeVersion();
		// The marker check keeps the upgrade from running twice, e.g. a string "X;4.0.0PP37" skips
		// everything below and returns true.
		if (upgradeVersionString.contains(getVersion()) == false) {
			try {
				// The marker is set before the changes are made, so even when commonUpgradePolicy
				// throws, the policy object already carries it and a later call on the same object
				// will not retry this step.
				policy.setUpgradeVersion(upgradeVersionString.concat(getVersion()));
				// commonUpgradePolicy attempts every one of its steps and throws once at the end
				// if any of them failed; the messages it collected are read just below.
				commonUpgradePolicy(policy);
			} catch (Exception exception) {
				// The notification text carries every collected error message, and the policy is
				// attached as user data so whoever receives it can tell which policy failed.
				Notification warning = new Notification(
						"Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2,
						(byte) 2, (byte) 0);
				warning.setUserData(policy);
				Engage.fireNotification(warning);
				// Clearing here keeps these messages out of the next report that reads
				// UpgradeUtilities' error list.
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			// Adds the elements created in commonUpgradePolicy to fixed services by name. The
			// second, third and fourth arguments name a protocol, a flavor or a zone, matching the
			// names passed to addProtocol, addFlavor and addZone there. All calls share one try,
			// so the first failure stops the rest, while the earlier additions stay in the policy.
			try {
				UpgradeUtilities.addServiceElement(policy, "Location Based Services", "GoogleMapsIphone", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "Nubeox", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "Globo Video", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "WDR-Mediatheken", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "WDR-MediathekenReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "Sevenload", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "SevenloadReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "Vudu", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", null, "WatchitooUpload", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", null, "WatchitooDownload", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "Yandex", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "NowTV", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "NowTV_Referer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Onlive", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Dial91", null, null, 3001);
				// Removing before adding moves the element from one service to another instead of
				// leaving it in both.
				UpgradeUtilities.removeServiceElement(policy, "Other P2P", "Hotline", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "Hotline", null, null, 3001);
				// The service must exist, have its parent and have its counter set before an
				// element can be moved into it on the next lines. The counter value 108 is passed
				// through unchanged.
				UpgradeUtilities.addService(policy, "Other VPN");
				UpgradeUtilities.setServiceParent(policy, "Other VPN", "VPN");
				UpgradeUtilities.setServiceGlobalCounter(policy, "Other VPN", 108);
				UpgradeUtilities.removeServiceElement(policy, "Other P2P", "PacketiX", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other VPN", "PacketiX", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "Clipfish", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "DailyMotionHTTP", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "StromMedia", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "CinepolisKlic", null, null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "Maxdome", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "MaxdomeReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "LoveFilmReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "DailyMotionReferer", null, 3001);
				UpgradeUtilities.addServiceElement(policy, "Facebook", null, null, "FacebookZone1", 3001);
				// status is set only by this last call, so the return value does not reflect the
				// earlier calls in the block.
				status = UpgradeUtilities.addServiceElement(policy, "Facebook", null, null, "FacebookZone2", 3001);
			} catch (Exception exception) {
				Notification warning = new Notification(
						"Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2,
						(byte) 2, (byte) 0);
				warning.setUserData(policy);
				Engage.fireNotification(warning);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return status;
	}

	/**
	 * Version of the upgrade for policies other than the default. Each step here runs in its own
	 * try, so one failure does not stop the rest, and failures are only logged.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		boolean status = true;
		// foundFailure records whether any step below threw, so all collected messages can be
		// logged once at the end.
		boolean foundFailure = false;
		try {
			// Upgrade previous versions and then current version
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(policy);
			}
		} catch (Exception exception) {
		}
		String upgradeVersionString = policy.getUpgradeVersion();
		if (upgradeVersionString.contains(getVersion()) == false) {
			try {
				policy.setUpgradeVersion(upgradeVersionString.concat(getVersion()));
				// A failure of the common step is logged and its messages cleared at once, so the
				// final warning lists only failures from the placement steps below.
				status = commonUpgradePolicy(policy);
			} catch (Exception exception) {
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
			try {
				// The first four arguments name the new element in the same protocol, flavor and
				// zone slots that addServiceElement uses. The last four name an existing element,
				// and the new one is placed by reference to it rather than into a fixed service as
				// in upgradeDefaultPolicy.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "GoogleMapsIphone", null, null, 3001,
						"GoogleEarth", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Video over HTTP", "Nubeox", null, 3001,
						"Pandora", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Globo Video", null, 3001, "Sling",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "WDR-Mediatheken", null, 3001, "Sling",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "WDR-MediathekenReferer", null, 3001,
						"Sling", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Sevenload", null, 3001, "Pandora",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SevenloadReferer", null, 3001,
						"Pandora", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Vudu", null, 3001, "NexTV", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "WatchitooUpload", null, 3001, "Dropbox",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "WatchitooDownload", null, 3001,
						"Dropbox", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Yandex", null, null, 3001, "Dropbox", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "NowTV", null, null, 3001, "HyppTV", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "NowTV_Referer", null, 3001, "HyppTV",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Onlive", null, null, 3001, "doom", null, null,
						3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Dial91", null, null, 3001, "DingoTel", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				// The move runs only while the element is still in "Other P2P", so a service that
				// was already changed is left alone. If the lookup gives null, getName throws and
				// the step is counted as a failure.
				if (UpgradeUtilities.findServiceByServiceElements(policy, "PacketiX", null, null, 3001).getName()
						.equals("Other P2P")) {
					status = UpgradeUtilities.addService(policy, "Other VPN");
					status = UpgradeUtilities.setServiceParent(policy, "Other VPN", "VPN");
					status = UpgradeUtilities.setServiceGlobalCounter(policy, "Other VPN", 108);
					// Removing, then adding, moves the element into the new service in the same
					// order that upgradeDefaultPolicy uses.
					status = UpgradeUtilities.removeServiceElement(policy, "Other P2P", "PacketiX", null, null, 3001);
					status = UpgradeUtilities.addServiceElement(policy, "Other VPN", "PacketiX", null, null, 3001);
				}
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				// Same guard as above, but the element is then placed next to its buddy element
				// instead of into a fixed service.
				if (UpgradeUtilities.findServiceByServiceElements(policy, "Hotline", null, null, 3001).getName()
						.equals("Other P2P")) {
					status = UpgradeUtilities.removeServiceElement(policy, "Other P2P", "Hotline", null, null, 3001);
					status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Hotline", null, null, 3001, "Fring", null,
							null, 3001);
				}
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Clipfish", null, null, 3001, "Pandora", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "DailyMotionHTTP", null, null, 3001,
						"QvodVideoStreaming", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "StromMedia", null, null, 3001, "HyppTV", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "CinepolisKlic", null, null, 3001, "HyppTV",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Maxdome", null, 3001, "Pandora", null,
						null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "MaxdomeReferer", null, 3001, "Pandora",
						null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				// Here the existing element is named in its flavor slot (sixth argument) instead
				// of its protocol slot.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "LoveFilmReferer", null, 3001, null,
						"Netflix", null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "DailyMotionReferer", null, 3001, null,
						"QvodVideo", null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				// The zone slot (fourth argument) names the zone that addZone created in
				// commonUpgradePolicy, so the two names must stay in step.
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, null, "FacebookZone1", 3001,
						"Facebook HTTP", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
			try {
				status = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, null, "FacebookZone2", 3001,
						"Facebook HTTP", null, null, 3001);
			} catch (Exception exception) {
				foundFailure = true;
			}
		}
		// When the marker was already present, no step ran, foundFailure stays false and nothing
		// is logged.
		if (foundFailure) {
			logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}
		// status holds only the result of the last assignment that ran, or true if this version's
		// block was skipped.
		return status;
	}

	/**
	 * Unlike the policy methods, there is no marker check: each call runs the previous step and
	 * then sets this step's tunables and lookup tables again. Any failure, including one from the
	 * previous step, fires a notification and throws ApplyException.
	 */
	public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException {
		// Holds the name of the tunable in progress for the error message. If the previous step
		// fails it is still "", and if a lookup table fails it names the last tunable,
		// PL_AGING_FACEBOOK_HTTPS.
		String tunableName = "";
		String lookUpTableHostName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		// Values and keys are passed as parallel arrays and are kept at equal length, 11 entries
		// here, so each value has a key at its index; the first value goes with key "22".
		String hostNameValuesArr[] = { "*:*nowtv.vod.sky.com", "*:*client.nowtv.com", "skymovies*:*", "*:*skyanywhere.com",
				"*:*clipfish.de", "clipfish*:*", "*:*dmcdn.net", "*:*dailymotion.com", "*:*.c.ooyala.com", "wsliveflash.bbc*:*",
				"bbcodspdns*:*" };
		String hostNameKeyArr[] = { "22", "22", "22", "23", "24", "24", "25", "25", "26", "27", "27" };
		String lookUpTableSignatureName = "GT_VideoTURSupportedProtocolSignaturesLUT";
		// Each of these five numbers also appears as a signature ID passed to
		// addNewSignatureToProtocol in commonUpgradePolicy, so changing either side means changing
		// the other.
		String sigValuesArr[] = { "219611392", "219611648", "219152896", "121655552", "121655808" };
		String sigNameKeyArr[] = { "1", "1", "1", "1", "1" };
		String lookUpTableUrlName = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		String urlNameValuesArr[] = { "/sec*:*", "/video*:*" };
		String urlNameKeyArr[] = { "12", "12" };
		try {
			// Upgrade previous versions and then current version
			prevUpgradeApi.upgradeSce(sessionObject, policy);
			tunableName = "PL_AGING_GOOGLEMAPS";
			String values[] = { "2500" };
			// Each tunable is set in its own call, after tunableName is updated, so a failure
			// message names the tunable that failed.
			UpgradeUtilities.setTunables(sessionObject, new String[] { tunableName }, new Object[] { values[0] });
			tunableName = "PL_AGING_MAILRU_CHAT";
			String values_mailru[] = { "700" };
			UpgradeUtilities.setTunables(sessionObject, new String[] { tunableName }, new Object[] { values_mailru[0] });
			tunableName = "PL_AGING_FACEBOOK_HTTPS";
			String values_facebook[] = { "5000" };
			UpgradeUtilities.setTunables(sessionObject, new String[] { tunableName }, new Object[] { values_facebook[0] });
			// The three tables are written in a fixed order after the tunables; a failure in any
			// table skips the tables after it.
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lookUpTableHostName, hostNameValuesArr, hostNameKeyArr);
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lookUpTableSignatureName, sigValuesArr, sigNameKeyArr);
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lookUpTableUrlName, urlNameValuesArr, urlNameKeyArr);
		} catch (Exception exception) {
			Notification warning = new Notification("Failed to update tunable, tunable name:" + tunableName
					+ UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			warning.setUserData(sessionObject);
			Engage.fireNotification(warning);
			throw new ApplyException("Cannot upgrade Sce");
		}
		// true is returned only when every call above succeeded; every failure ends in the
		// exception instead.
		return true;
	}

	/**
	 * The leading ";" separates markers inside the shared upgrade-version string that the policy
	 * methods search with contains.
	 */
	public String getVersion() {
		return ";" + version;
	}

	/**
	 * With the current version text the "PP" branch is taken. Only a version without "PP" returns
	 * the fixed text without asking earlier steps.
	 */
	public String getDescription() {
		String description = "";
		if (getVersion().contains("PP") == false) {
			description = "This is an FCS version, changes are detailed in release notes.";
			return description;
		}
		// Let the previous version describe its changes, then collect this version's changes in description-only mode
		prevUpgradeApi.getDescription();
		// Description-only mode and the version are set before the common step runs, so the
		// UpgradeUtilities calls inside it record this version's changes. A null policy is passed,
		// since no policy is meant to be changed.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try {
			// Exceptions are only printed, and whatever description was collected before the
			// failure is still returned.
			commonUpgradePolicy(null);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}

	/**
	 * Shared policy changes for this version. Each step has its own try, so one failure does not
	 * skip the rest; after all steps are attempted, a single Exception reports that any step
	 * failed. The order matters: a protocol is added before its signatures, and signatures before
	 * the families filter that lists them, e.g. 1310, then two signatures, and so on.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {
		boolean status = true;
		boolean foundFailure = false;
		try {
			// Each addProtocol call in this method takes its own number, 1307 through 1315 in
			// order.
			status = UpgradeUtilities.addProtocol(policy, "GoogleMapsIphone", 1307);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "GoogleMapsIphone", 190845184, "GoogleMapsIphone");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			// The four-entry pattern arrays appear to follow host, path, file and one more field,
			// as seen in the filled-in entries. A flavor is created with addFlavor before
			// addFlavorItem adds more patterns to it.
			status = UpgradeUtilities.addFlavor(policy, "Nubeox", 2, new String[] { "*nubeox.com", null, "*.mp4", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "Globo Video", 2, new String[] { "*globo.com", null, "*.mp4", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Globo Video", 2, new String[] { "*.globo.com", null, "*.swf", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		// These seven calls share one try, so a failure stops the rest. Elements are removed from
		// their services before protocol 1290 and its signature are deleted, and the remaining
		// signature is moved and renamed before protocol 1291 is deleted.
		try {
			status = UpgradeUtilities.removeServiceElement(policy, "Other Instant Messaging", "MailruChatHTTPS", null, null, 3001);
			status = UpgradeUtilities.removeServiceElement(policy, "Other IM File Transfer", "MailruFT", null, null, 3001);
			status = UpgradeUtilities.safeDeleteProtocol(policy, 1290);
			status = UpgradeUtilities.safeDeleteSignature(policy, "MailruChatHTTPS");
			status = UpgradeUtilities.changeProtocolOfElement(policy, "MailruFT", "MailruVoiceVideo", "MailruFT");
			status = UpgradeUtilities.safeRenameSignature(policy, "MailruFT", "MailruVoiceVideoControl");
			status = UpgradeUtilities.safeDeleteProtocol(policy, 1291);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "WDR-Mediatheken", 2, new String[] { "www.wdr.de", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "WDR-MediathekenReferer", 4, new String[] { "www.wdr.de", null, null,
					null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "WDR-MediathekenReferer", 4, new String[] { "*.wdr.de",
					"/mediathek*", null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "Sevenload", 2, new String[] { "*sevenload.net", "/slcom-production*",
					"*.mp4", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "SevenloadReferer", 4, new String[] { "*sevenload.com", null, null, null });

		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "Vudu", 4, new String[] { "*vudu.mx", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "WatchitooUpload", 2, new String[] { "*watchitoo.com", "/Uploader*", null,
					null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "WatchitooDownload", 2, new String[] { "*watchitoo.com",
					"/download/content*", null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "WatchitooDownload", 2, new String[] { "*watchitoo.com",
					"/content/userContent*", null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "Yandex", 1308);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Yandex_SSL", 255852800, "Yandex");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Yandex_TCP_Splitflow", 255853056, "Yandex");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "NowTV", 1309);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "NowTV Http", 219611392, "NowTV");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "NowTV Http Unidirectional", 219611648, "NowTV");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "NowTV_Referer", 4, new String[] { "*.nowtv.com", "/static*", null, null });
		} catch (Exception e) {
			// The filter call below lists both signature names just added, so it must run after
			// them.
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "NowTV",
					new String[] { "NowTV Http", "NowTV Http Unidirectional" }, 17);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "QQ_CHAT", 184748544, "QQ");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "QQ_VIDEO", 184748800, "QQ Voice");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "QQ Voice", new String[] { "QQ_VIDEO" }, 2);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "Onlive", 1310);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Onlive_SSL", 269615360, "Onlive");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Onlive_UDP", 269615616, "Onlive");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			// The service is renamed before the element is moved into it under the new name; if
			// the first service is absent, the whole block is skipped.
			if (policy.getServiceList().contains("WebEx")) {
				status = UpgradeUtilities.renameService(policy, "WebEx", "VideoConference");
				status = UpgradeUtilities.removeServiceElement(policy, "Other Internet Video", "Watchitoo", null, null, 3001);
				status = UpgradeUtilities.addServiceElement(policy, "VideoConference", "Watchitoo", null, null, 3001);
			}
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Watchitoo", new String[] { "WatchitooVideoConf" }, 2);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "Dial91", 1311);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Dial91", 87073024, "Dial91");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Dial91", new String[] { "Dial91" }, 2);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "Clipfish", 1312);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "Clipfish Video", 219676928, "Clipfish");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Clipfish", new String[] { "Clipfish Video" }, 17);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.safeDeleteFlavor(policy, "DailyMotionVideoFlavor");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "DailyMotionHTTP", 1313);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "DailyMotionvideo", 219152896, "DailyMotionHTTP");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "DailyMotionHTTP", new String[] { "DailyMotionvideo" },
					17);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "StromMedia", 1314);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "StromMedia Video tcp", 121655552, "StromMedia");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "StromMedia Video udp", 121655808, "StromMedia");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "StromMedia", new String[] { "StromMedia Video tcp",
					"StromMedia Video udp" }, 17);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addProtocol(policy, "CinepolisKlic", 1315);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "CinepolisKlic", 219742464, "CinepolisKlic");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addNewSignatureToProtocol(policy, "CinepolisKlic Player", 219742720, "CinepolisKlic");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "CinepolisKlic", new String[] { "CinepolisKlic Player" },
					17);
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "Maxdome", 2, new String[] { "*maxdome.de", null, "*.mp4", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "MaxdomeReferer", 4, new String[] { "*maxdome.de", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			// The old pattern array is replaced by the new one, then two more items are added to
			// the same flavor.
			status = UpgradeUtilities.updateFlavorItem(policy, "SinaTV", 4, new String[] { "*sina.com.cn", null, null, null },
					new String[] { "*video.sina.com.cn", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "SinaTV", 4, new String[] { "*ent.sina.com.cn", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "SinaTV", 4, new String[] { "*sports.sina.com.cn", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "LoveFilmReferer", 4, new String[] { "*lovefilm.com", "/features*", null,
					null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "LoveFilmReferer", 4, new String[] { "*lovefilm.com", "/interviews*",
					null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavor(policy, "DailyMotionReferer", 4, new String[] { "*dailymotion.com", "*",
					"*upload", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "DailyMotionReferer", 4, new String[] { "*dailymotion.com", null,
					"*webcam", null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "DailyMotionMassUpload", 2, new String[] { "*dailymotion.com",
					"/js/lib/swfupload*", null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addFlavorItem(policy, "Facebook", 2, new String[] { "*fbsbx.com", null, null, null });
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			// Zone names here must match the zone slot used by the service-element calls in both
			// upgrade paths; the CIDR text is passed to addZone unchanged.
			status = UpgradeUtilities.addZone(policy, "FacebookZone1", "31.13.64.0/18");
		} catch (Exception e) {
			foundFailure = true;
		}
		try {
			status = UpgradeUtilities.addZone(policy, "FacebookZone2", "31.13.24.0/21");
		} catch (Exception e) {
			foundFailure = true;
		}
		// Callers read the details from UpgradeUtilities' error messages; this exception carries
		// only a generic text.
		if (foundFailure) {
			throw new Exception("Cannot upgrade common Policy");
		}
		// Like the callers, status reflects only the last step that ran.
		return status;
	}
}
