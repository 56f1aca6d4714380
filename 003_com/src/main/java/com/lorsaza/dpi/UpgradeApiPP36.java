/*
 * Upgrades a stored policy and an SCE session to this patch level by chaining onto the previous
 * level's API. Each policy entry point first runs the previous level when the policy's
 * upgrade-version string lacks that level's marker. It then applies this level's changes only if
 * its own marker is missing, appending the marker first so a later run skips them.
 * commonUpgradePolicy holds the protocol, signature, flavor, zone and service changes shared by
 * the default and client paths, and getDescription reuses it with a null policy. Error text
 * collects in UpgradeUtilities' static message store, which each failure path reads and then
 * clears.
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
 * Upgrades policy and sce xml
 * 
 */
public class UpgradeApiPP36 implements UpgradeApiInterface {

	/**
	 * Shared by all instances; only upgradePolicy writes to it, to log client-policy failures as
	 * warnings instead of raising notifications.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP36.class);
	/**
	 * MUST update version to equal the desired "current" version before using
	 * this API
	 */
	public String version = "4.0.0PP36";
	/**
	 * The previous patch level, which every entry point calls before its own steps so that changes
	 * land in patch order. Its getVersion marker decides whether the policy paths call it at all.
	 */
	public UpgradeApiPP35 prevUpgradeApi = new UpgradeApiPP35();

	/**
	 * Called during apply on policy when policy upgrade version is 
	 * not the same as current version
	 * @param policy
	 * @return true if successful
	 * @throws ApplyException if failed to add an element
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
			 {
		// Stays true when the policy already carries this marker. Otherwise each add call
		// overwrites it, so the caller sees the value from the most recent call that returned
		// normally.
		boolean result = true;
		try {
			// Runs the previous level only if its marker is absent from the accumulated version
			// string, so levels that were already applied are not repeated.
			if (!policy.getUpgradeVersion().contains(
					prevUpgradeApi.getVersion())) {
				// Any exception from the previous level is swallowed, so this level still runs
				// even when an older level failed partway.
				prevUpgradeApi.upgradeDefaultPolicy(policy);
			}
		} catch (Exception e1) {
			// failures of the previous upgrades are ignored
			
		}
		String policyVersion = policy.getUpgradeVersion();
		// Markers accumulate as a concatenated string, so contains is used rather than equals. For
		// example, ";4.0.0PP35;4.0.0PP36" contains ";4.0.0PP36", so the whole block is skipped.
		if (!policyVersion.contains(this.getVersion())) {
			try {

				// The marker is appended before the changes run. A failure further down therefore
				// still leaves this policy object marked as upgraded to this level.
				policy.setUpgradeVersion(policyVersion
						.concat(this.getVersion()));
				// commonUpgradePolicy attempts every step and only then throws if any step failed,
				// so by the time this catch runs, all the other shared changes have already been
				// tried.
				commonUpgradePolicy(policy);

			} catch (Exception e) {
				// The message lists every error collected during the common steps. The byte
				// arguments are passed through to Notification unchanged.
				Notification notification = new Notification(
						"Please note the following problems: "
								+ UpgradeUtilities.getErrorMessages(),
						(byte) 2, (byte) 2,
						(byte) 0);
				// Attaching the policy as user data ties the fired notification to the policy that
				// failed.
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				// Clearing the store before throwing means the next report does not repeat these
				// messages. The ApplyException also stops the service-element additions below.
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			// All additions share one try, so the first exception skips every remaining addition.
			// The string arguments after the service name are mostly the protocol, flavor and zone
			// names that commonUpgradePolicy creates, so those steps must run first.
			try {
				result = UpgradeUtilities.addServiceElement(policy,
						"Other File Sharing",
						"Megacloud", null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other VoIP", "NymGo",
						null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP",
						"Vimeo", null, null, 3001);
				// A flavor-only element: the protocol slot is null and the flavor slot names a
				// flavor added in commonUpgradePolicy.
				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP", null,
						"Vimeo Streaming", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP", null,
						"Vimeo Upload", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other File Sharing",
						"Mozy", null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other File Sharing",
						"Crashplan", null, null, 3001);
				// This element passes both a flavor and the zone that commonUpgradePolicy creates
				// for it.
				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP", null,
						"Odnoklassniki Audio",
						"Odnoklassniki", 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP", null,
						"Odnoklassniki Image",
						"Odnoklassniki", 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP",
						"Video over HTTP", null,
						"Ivi", 3001);

				result = UpgradeUtilities.addServiceElement(policy,
						"Audio and Video over HTTP", null,
						"IviImage", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other File Sharing", null,
						"MEGA", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"BBC iPlayer Streaming", null,
						"BBCIplayerRadio", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"BBC iPlayer Streaming", null,
						"BBCIplayerReferer", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other Internet Video",
						"TotalMovie", null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other Internet Video",
						"SatelliteDirect", null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other VoIP", "I_Fone",
						null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other VoIP",
						"Facebook VoIP", null, null, 3001);
				// This call and the next one add two elements to the same service with the same
				// protocol, told apart only by the flavor argument.
				result = UpgradeUtilities.addServiceElement(policy,
						"Viber",
						"HTTP POST",
						"Viber over HTTP", null, 3001);

				result = UpgradeUtilities.addServiceElement(policy,
						"Viber",
						"HTTP POST",
						"Viber", null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other Internet Video",
						"QIK", null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy,
						"Other Internet Video", null,
						"Qikvideoflavor", null, 3001);
			} catch (Exception e) {
				// Uses the same notify, clear and throw sequence as the common-step failure above,
				// but with its own wording.
				Notification notification = new Notification(
						"Unable to add service element due to: "
								+ UpgradeUtilities.getErrorMessages(),
						(byte) 2, (byte) 2,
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
	 * Called during apply on policy for clients when policy upgrade version is 
	 * not the same as current version
	 * @param policy
	 * @return true if successful
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException
			 {
		// Collects failures from the per-element tries below, so every addition is attempted and a
		// single warning is logged at the end.
		boolean result = true;
		boolean hadException = false;
		try {
			// Same previous-level check as in upgradeDefaultPolicy; errors from older levels are
			// ignored here too.
			if (!policy.getUpgradeVersion().contains(
					prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(policy);
			}
		} catch (Exception e1) {
			// failures of the previous upgrades are ignored
			
		}
		String policyVersion = policy.getUpgradeVersion();
		if (!policyVersion.contains(this.getVersion())) {
			try {

				// As on the default path, the marker is written before the changes run, so a
				// partial failure still marks the policy.
				policy.setUpgradeVersion(policyVersion
						.concat(this.getVersion()));
				// Unlike the default path, a failed common step is only logged and cleared. The
				// per-element additions below still run.
				result = commonUpgradePolicy(policy);

			} catch (Exception e) {
				logcat.warn("Please note the following problems: "
						+ UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
			try {
				// Each call passes the new element's protocol, flavor, zone and 3001, followed by
				// a second group naming an existing protocol. This replaces the fixed service
				// names used in upgradeDefaultPolicy; how the second group picks the target
				// services lies in UpgradeUtilities.
				result = UpgradeUtilities
						.addServiceElementsByBuddyProtocol(policy,
								"Megacloud", null, null, 3001,
								"Dropbox", null, null,
								3001);

			} catch (Exception e) {
				// Only the flag is set, so the error stays in the UpgradeUtilities store until the
				// single warning below reads it.
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "NymGo", null, null,
						3001, "iTel", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Vimeo", null, null,
						3001,
						"Pandora", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				// A flavor-only element: the protocol slot is null, and the flavor name matches
				// one added in commonUpgradePolicy.
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "Vimeo Streaming", null,
						3001,
						"Pandora", null, null,
						3001);

			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "Vimeo Upload", null,
						3001,
						"Pandora", null, null,
						3001);

			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Mozy", null, null,
						3001,
						"Dropbox", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Crashplan", null, null,
						3001,
						"Dropbox", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				// Both the flavor and the zone from commonUpgradePolicy are passed, mirroring the
				// matching call on the default path.
				result = UpgradeUtilities
						.addServiceElementsByBuddyProtocol(policy, null,
								"Odnoklassniki Audio",
								"Odnoklassniki", 3001,
								"Sling", null, null,
								3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities
						.addServiceElementsByBuddyProtocol(policy, null,
								"Odnoklassniki Image",
								"Odnoklassniki", 3001,
								"Sling", null, null,
								3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Video over HTTP", null,
						"Ivi", 3001,
						"Sling", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "IviImage", null,
						3001, "Sling", null,
						null, 3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "MEGA", null,
						3001,
						"Dropbox", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "BBCIplayerRadio", null,
						3001,
						"BBC iPlayer over RTMP", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "BBCIplayerReferer", null,
						3001,
						"BBC iPlayer over RTMP", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "TotalMovie", null, null,
						3001,
						"HyppTV", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "SatelliteDirect", null, null,
						3001,
						"HyppTV", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "I_Fone", null, null,
						3001, "iTel", null,
						null, 3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Facebook VoIP", null, null,
						3001, "iTel", null,
						null, 3001);
			} catch (Exception e) {
				hadException = true;
			}
			// This call and the next mirror the paired elements on the default path that share the
			// "HTTP POST" protocol and differ only by flavor.
			try {
				result = UpgradeUtilities
						.addServiceElementsByBuddyProtocol(policy,
								"HTTP POST",
								"Viber over HTTP", null,
								3001,
								"Viber over TCP", null, null,
								3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities
						.addServiceElementsByBuddyProtocol(policy,
								"HTTP POST",
								"Viber", null, 3001,
								"Viber over TCP", null, null,
								3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "QIK", null, null,
						3001,
						"HyppTV", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, null, "Qikvideoflavor", null,
						3001,
						"HyppTV", null, null,
						3001);
			} catch (Exception e) {
				hadException = true;
			}
		}
		// Reached whether or not the version block ran. The flag can only be true when that block
		// ran and at least one addition threw.
		if (hadException==true) {
			logcat.warn("Unable to add service element due to: "
					+ UpgradeUtilities.getErrorMessages());
			// Clearing the store keeps these messages out of the next report.
			UpgradeUtilities.clearErrorMessages();
		}
		// Returns true without running anything when this level's marker was already present.
		return result;
	}

	
	/**
	 * Called during apply on sce
	 * @param sce
	 * @param policy
	 * @return true if successful
	 * @throws ApplyException if fail to upgrade tunable
	 */
	public boolean upgradeSce(SessionObject sce, Policy policy) throws ApplyException
			 {
		// Stays empty; it is only concatenated into the failure message below.
		String tunableNames[] = {};
		// The next two arrays are parallel: the entry at index i gets the value at index i. Here
		// there are five host patterns, the first four mapped to "20" and the last to "21".
		String lutName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		String[] lutEntries = {"*:tmcdn.totalmovie.com", "*:*.tmvcdn.net", "*:szapi.totalmovie.com", "*:uuxcdn.totalmovie.com", "*:*.totalmovie.com"} ;
		String[] lutValues = {"20", "20", "20", "20", "21"};
		String lookupName = "GT_VideoTURSupportedProtocolSignaturesLUT";
		// The same number is the signature id that commonUpgradePolicy gives the "TV Stations"
		// signature, so this entry refers to that signature's id.
		String[] lookupNameEntries = {"219545856"};
		String[] lookupNameValues = {"1"};
		try {
			// Unlike the policy paths, the previous level runs here with no version check. Its
			// exceptions are not swallowed, so a failure there skips this level's own changes.
			prevUpgradeApi.upgradeSce(sce, policy);
			// values and aliases are parallel arrays, so one tunable alias is set to "1200".
			Object values[] = { "1200" };
			String aliases[] = { "PL_AGING_NETFLIX" };
			UpgradeUtilities.setTunables(sce, aliases, values);
			// The host table is written first and the signature table second. A throw from the
			// first call skips the second.
			UpgradeUtilities.addAndReplaceLookupTable(sce, lutName, lutEntries, lutValues);
			UpgradeUtilities.addAndReplaceLookupTable(sce, lookupName, lookupNameEntries, lookupNameValues);

		} catch (Exception e) {
			// Only the most recent error message is reported, and unlike the policy paths, the
			// message store is not cleared here.
			Notification notification = new Notification(
					"Failed to update tunable, tunable name:"
							+ tunableNames + UpgradeUtilities.getLastErrorMessage(),
					(byte) 2, (byte) 2,
					(byte) 0);
			notification.setUserData(sce);
			Engage.fireNotification(notification);
			throw new ApplyException("Cannot upgrade Sce");
		}
		// Reached only when every step above completed without throwing.
		return true;
	}

	/**
	 * gives version for this patch
	 * 
	 * @return the version prefixed with the separator
	 */
	public String getVersion() {
		// The leading ";" lets markers be concatenated into one upgrade-version string and matched
		// with contains. For example, version "4.0.0PP36" gives ";4.0.0PP36".
		return ";" + this.version;
	}

	/**
	 * gives description for this patch
	 * 
	 * @return the full upgrade description
	 */
	public String getDescription() {

		// Because version is a public field, this branch depends on its current value. Any value
		// without "PP" gets the fixed text and no description is built.
		if (!getVersion().contains("PP"))
			return "This is an FCS version, changes are detailed in release notes.";

		// The previous level's return value is discarded. Only the shared
		// UpgradeUtilities.upgradeDescription is read at the end.
		prevUpgradeApi.getDescription();

		// These two settings must be in place before commonUpgradePolicy runs, because that call
		// passes a null policy and relies on this flag.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);

		// Call commonUpgradePolicy Description
		try {
			// Runs the same sequence of changes as a real upgrade, so the description lists the
			// same steps that commonUpgradePolicy applies.
			commonUpgradePolicy(null);
		} catch (Exception e) {
			// A failure is only printed; the text collected so far is still returned.
			e.printStackTrace();
		}

		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}

	/**
	 * Each step sits in its own try, so one failure never skips the next step. Failures set
	 * hadException, and a single Exception is thrown after all steps have been tried. Order
	 * matters: each protocol is added before the signatures that name it, each signature before
	 * the families-filter call that lists it, and each addFlavor before any addFlavorItem for the
	 * same name.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {

		boolean result = true;
		boolean hadException = false;

		try {
			result = UpgradeUtilities.addProtocol(policy, "Megacloud",
					1293);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Attaches a new signature with the given numeric id to the protocol added just above.
			// If that protocol step failed, this step runs anyway.
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "MegacloudSSL", 253755648
					,"Megacloud");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(policy, "NymGo",
					1294);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "NymGoCall", 87064832, "NymGo");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Registers the signature just created under its protocol's families filter. The final
			// integer is 2 here and 17 in some later calls.
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "NymGo",
					new String[] { "NymGoCall" },2);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(policy, "Vimeo",
					1295);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Vimeo upload", 219414784,
					"Vimeo");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// In these flavor calls, host-style patterns sit in the first array slot and
			// path-style patterns in the second, and unused slots are null.
			result = UpgradeUtilities.addFlavor(policy, "Vimeo Streaming", 2,new String[]{ "*av.vimeo.com" , null, null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Adds a second host pattern to the flavor created just above with the same name and
			// type, so this call must follow that addFlavor.
			result = UpgradeUtilities.addFlavorItem(policy, "Vimeo Streaming", 2, new String[]{ "*vimeocdn.com", null, null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(policy, "Vimeo Upload", 2, new String[]{ "*vimeo.com", "/upload*", null, null});
		} catch (Exception e) {
			hadException = true;
		}	
		try {
			// Attaches a signature to a protocol that this method does not create, so it relies on
			// "Tor" already being in the policy.
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tor Obfuscation", 120849152,
					"Tor");
		} catch (Exception e) {
			hadException = true;
		}	
		try {
			result = UpgradeUtilities.addProtocol(policy, "Mozy",
					1296);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Mozy Upload-Download-Restore", 50864384,
					"Mozy");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(policy, "Crashplan",
					1297);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Crashplan", 254804224,
					"Crashplan");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TuentiVideoChat",
					new String[] { "TuentiVideoChat" },2);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Path pattern only: the host slot is null, so this flavor matches on path alone.
			result = UpgradeUtilities.addFlavor(policy, "Odnoklassniki Audio", 2,new String[]{ null , "/file.go*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(policy, "Odnoklassniki Image", 2,new String[]{ null , "/getImage*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Creates the zone that both policy paths later pass as the fourth element argument
			// alongside these two flavors.
			result = UpgradeUtilities.addZone(policy, "Odnoklassniki", "217.20.144.0/20");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Uses flavor type 4, like "BBCIplayerReferer" below, while most other flavors here
			// use type 2.
			result = UpgradeUtilities.addFlavor(policy, "IviImage", 4, new String[]{"*.ivi.ru", null, null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addZone(policy, "Ivi", "91.233.216.0/22");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(policy, "MEGA", 2, new String[]{"*userstorage.mega.co.nz", null, null, null});
		} catch (Exception e) {
			hadException = true;
		}	
		try {
			// This addFlavor creates the flavor, and the five addFlavorItem calls after it add
			// more host and path pairs under the same name and type.
			result = UpgradeUtilities.addFlavor(policy, "BBCIplayerRadio", 2, new String[]{ "*.bbc.co.uk" , "/radio*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerRadio", 2, new String[]{ "*.bbc.co.uk" , "/iplayer*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerRadio", 2, new String[]{ "*.bbc.co.uk" , "/programmes/*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerRadio", 2, new String[]{ "*.bbci.co.uk" , "/radio*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerRadio", 2, new String[]{ "*.bbci.co.uk" , "/music/images/*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerRadio", 2, new String[]{ "*.bbci.co.uk" , "/programme*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(policy, "BBCIplayerReferer", 4, new String[]{ "*.bbc.co.uk" , "/emp/releases/*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerReferer", 4, new String[]{ "*.bbc.co.uk" , "/emp/revisions/*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerReferer", 4, new String[]{ "*.bbc.co.uk" , "/iplayer*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerReferer", 4, new String[]{ "*.bbc.co.uk" , "/programmes/*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerReferer", 4, new String[]{ "*.bbc.co.uk" , "/radio*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(policy, "BBCIplayerReferer", 4, new String[]{ "*.bbc.co.uk" , "/podcasts*", null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(policy, "TotalMovie",
					1298);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TotalMovie Http", 219480320,
					"TotalMovie");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TotalMovie Http Unidirectional", 219480576,
					"TotalMovie");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(policy, "SatelliteDirect",
					1299);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// This signature id also appears as an entry in the signature lookup table that
			// upgradeSce writes.
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TV Stations", 219545856,
					"SatelliteDirect");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "SatelliteDirect",
					new String[] { "TV Stations" }, 17);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Nimbuzz",
					new String[] { "Nimbuzz over RTP" },2);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TotalMovie",
					new String[] { "TotalMovie Http", "TotalMovie Http Unidirectional" }, 17);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Line_Voice", 87032576,
					"LineVoip");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "LineVoip",
					new String[] {"Line_Voice" },2);
		} catch (Exception e) {
			hadException = true;
		}
		
		try {
			result = UpgradeUtilities.addProtocol(policy, "I_Fone",
					1305);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "I_Fone_Data", 87068928,
					"I_Fone");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "I_Fone_Control", 87069184,
					"I_Fone");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "I_Fone",
					new String[] {"I_Fone_Data", "I_Fone_Control" },2);
		} catch (Exception e) {
			hadException = true;
		}
		
		try {
			result = UpgradeUtilities.addProtocol(policy, "Facebook VoIP",
					1306);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Facebook VoIP", 87036416,
					"Facebook VoIP");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Facebook VoIP",
					new String[] {"Facebook VoIP"},2);
		} catch (Exception e) {
			hadException = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(policy, "Viber over HTTP", 2, new String[]{"*share.viber.com", null, null, null});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// The one flavor of type 1, built from a one-element pattern array instead of the
			// four-slot form.
			result = UpgradeUtilities.addFlavor(policy, "Viber", 1, new String[]{"Viber*"});
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Looks up which service currently holds this element. If that service is not "Android
			// Market", the element is moved: it is removed from the current service, the target
			// service is created with its parent and counter, and the element is re-added there.
			// All five calls share one try, so a failure partway leaves the rest undone.
			String services = UpgradeUtilities.findServiceByServiceElements(policy, "Google Play", null, null, 3001).getName();
			if(!services.equals("Android Market")){
				result = UpgradeUtilities.removeServiceElement(policy, services, "Google Play", null, null, 3001);
				result = UpgradeUtilities.addService(policy, "Android Market");
				result = UpgradeUtilities.setServiceParent(policy, "Android Market", "Appstores");
				result = UpgradeUtilities.addServiceElement(policy, "Android Market", "Google Play", null, null, 3001);
				result = UpgradeUtilities.setServiceGlobalCounter(policy, "Android Market", 100);
			}
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// Moves a second element into the same target service. This relies on that service
			// existing, either from the block above or because it already held the first element.
			String services = UpgradeUtilities.findServiceByServiceElements(policy, "Google Play AppsDownload", null, null, 3001).getName();
			if(!services.equals("Android Market")){
				result = UpgradeUtilities.removeServiceElement(policy, services, "Google Play AppsDownload", null, null, 3001);
				result = UpgradeUtilities.addServiceElement(policy, "Android Market", "Google Play AppsDownload", null, null, 3001);
			}
		} catch (Exception e) {
			hadException = true;
		}
		
		// remove the old QIK protocol and its signatures before adding them again
		try {
			// The old element, protocol 1274 and its three signatures are removed before being
			// recreated below with the same protocol id. Reversing the order would try to add
			// items that still exist.
			result = UpgradeUtilities.removeServiceElement(policy, "Other VoIP", null, "Qikvideoflavor", null, 3001);
			result = UpgradeUtilities.safeDeleteProtocol(policy, 1274);
			result = UpgradeUtilities.safeDeleteSignature(policy, "Qik-videomail");
			result = UpgradeUtilities.safeDeleteSignature(policy, "Qik-videochat");
			result = UpgradeUtilities.safeDeleteSignature(policy, "Qik-login");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(policy, "QIK", 1274);
		} catch (Exception e) {
			hadException = true;
		}
		try {
			// The recreated signatures are given new ids. Only the first two are registered in the
			// families filter below.
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qik-videochat", 87052544, "QIK");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qik-videomail", 87052800, "QIK");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Qik-login", 87053056, "QIK");
		} catch (Exception e) {
			hadException = true;
		}
		try {
			result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "QIK",
					new String[] { "Qik-videochat", "Qik-videomail" }, 17);
		} catch (Exception e) {
			hadException = true;
		}
		// Check for imessage non-established text
		if (UpgradeUtilities.doesSignatureExist(policy, "Apple iMessage non-established text")) {
			// Runs only when the old signature exists, so a repeat run does not delete it or add
			// its replacement twice. The replacement is attached to the "Apple iMessage count"
			// protocol, which this method does not create.
			try {
				result = UpgradeUtilities.safeDeleteSignature(policy, "Apple iMessage non-established text");
				result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Apple iMessage text non-established-ssl", 187695872, "Apple iMessage count");
			} catch (Exception e) {
				hadException = true;
			}
		}

		
		
		
		// Every step has been tried by this point. upgradeDefaultPolicy turns this exception into
		// an ApplyException, upgradePolicy only logs it, and getDescription prints it.
		if (hadException == true) {
			throw new Exception("Cannot upgrade common Policy");
		}
		// Holds the value from the last step that returned normally, not a combined result of all
		// the steps.
		return result;

	}
}
