/*
 * Upgrades a policy model, and the session's lookup tables and tunables, to release 5.0.0PP43, and
 * always runs the PP42 upgrader before its own steps. Each policy carries an upgrade-version
 * string made of semicolon-prefixed release tokens. Both policy entry points skip this release
 * when its token is already in that string, and append the token before applying the changes.
 * commonUpgradePolicy adds protocols, signatures, family filters and flavors, and the
 * default-policy and ordinary-policy paths then add service elements that refer to those protocols
 * and flavors by name. Failures collect in UpgradeUtilities' static error-message buffer, are
 * reported through a Notification or a log4j warning, and the buffer is then cleared.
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
 * One link in a chain of upgraders: the field initialiser builds the PP42 upgrader, and each
 * public entry point calls it before doing its own work.
 */
public class UpgradeApiPP43 implements UpgradeApiInterface {

	/**
	 * log4j category used only by upgradePolicy, which reports problems as warnings instead of
	 * raising them.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP43.class);

	/**
	 * Release token without the leading semicolon. getVersion prefixes it for matching against the
	 * upgrade-version string, while getDescription passes this bare value to
	 * setDescriptionVersion; the field is public and non-final, so changing it changes both.
	 */
	public String version = "5.0.0PP43";

	/**
	 * Previous upgrader in the chain; the policy methods look for its getVersion token to decide
	 * whether to delegate, while upgradeSce and getDescription call it unconditionally.
	 */
	public UpgradeApiPP42 prevUpgradeApi = new UpgradeApiPP42();

	/**
	 * Returns true when this release's token is already present and nothing is done; otherwise it
	 * returns the result of the last addServiceElement call. Any failure in the common step or in
	 * any element addition sends a Notification and raises ApplyException.
	 */
	public boolean upgradeDefaultPolicy(Policy defaultPolicy) throws ApplyException {

		// Stays true when the release is already applied, because nothing below reassigns it in
		// that case.
		boolean b = true;
		String upgradeVersion;
		// Any exception from the previous upgrader, or from reading the version string, is
		// swallowed here, so a failed earlier release does not stop this one from being attempted.
		try {
			if (!(defaultPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))) {

				prevUpgradeApi.upgradeDefaultPolicy(defaultPolicy);
			}
		} catch (Exception e) {
		}
		// Read again after delegation, because the previous upgrader may have appended its own
		// token to the string.
		upgradeVersion = defaultPolicy.getUpgradeVersion();
		// Plain substring test. Example: with ';5.0.0PP42' the token ';5.0.0PP43' is absent, so
		// the block runs and the string becomes ';5.0.0PP42;5.0.0PP43'; a second call finds the
		// token and returns true without changes.
		if (!(upgradeVersion.contains(getVersion()))) {

			try {
				// The token is written before any change is applied, so if commonUpgradePolicy
				// throws below, this Policy object already carries the token and a repeat call on
				// it skips this release.
				defaultPolicy.setUpgradeVersion(upgradeVersion.concat(this.getVersion()));

				// Its boolean result is discarded here; only the exception, which
				// commonUpgradePolicy raises after attempting all its steps if any failed, leads
				// to the notification.
				commonUpgradePolicy(defaultPolicy);
			} catch (Exception e) {
				// The accumulated messages go into the notification text, while the ApplyException
				// below carries only a fixed message.
				Notification n = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2, (byte) 2, (byte) 0);
				// The failing policy rides along as the notification's user data.
				n.setUserData(defaultPolicy);
				Engage.fireNotification(n);
				// Cleared after reading so the next report built from the buffer does not repeat
				// these messages.
				UpgradeUtilities.clearErrorMessages();

				// Aborts the default-policy upgrade before any service element is added; the token
				// and any common changes that succeeded remain in place.
				throw new ApplyException("Cannot upgrade Default Policy");
			}

			// add service elements
			try {
				// All additions share one try block, so the first exception skips every later one;
				// b ends as the last call's result, overwriting any earlier false. Each call fills
				// exactly one name slot: the third argument is always a name that
				// commonUpgradePolicy passes to addProtocol, the fourth always a name it passes to
				// addFlavor, and that step runs before this block.
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Hike", null, 3001);

				// Same service receives both a protocol-slot element and, on the next line, a
				// flavor-slot element, one per call.
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "LetvClient", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "LetvClient_BROWSING", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "Togic", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "Amazon Instant video", null, null, 3001);

				// The three elements added below name this new service, so it is created, given
				// its counter and attached to its parent first.
				UpgradeUtilities.addService(defaultPolicy, "Viber Message");
				// The counter value is passed through unchanged to setServiceGlobalCounter.
				UpgradeUtilities.setServiceGlobalCounter(defaultPolicy, "Viber Message", 123);
				UpgradeUtilities.setServiceParent(defaultPolicy, "Viber Message", "Instant Messaging");
				// The three protocols named here are each created in commonUpgradePolicy with one
				// signature of the same name.
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Viber Message", "Viber Incoming Message", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Viber Message", "Viber Outgoing Message", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Viber Message", "Viber Keep Alive", null, null, 3001);
				// Where one name appears in both slots, as on this line and the next, two elements
				// are added, one for the protocol and one for the flavor.
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "Joyn", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Joyn", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "myChat", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "Mailru", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Mailru", null, 3001);
				// Three flavor-slot elements and one protocol-slot element for the same family all
				// go into one service.
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other P2P TV", null, "Zona_Host", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other P2P TV", null, "Zona_UserAgent", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other P2P TV", "Zona", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other P2P TV", null, "Zona Streaming", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "iQIYI_Referer", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "iQIYI_TV", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other VPN", "Proxpn", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other VPN", null, "Proxpn", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "Sohutv", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "Sohutv", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "Sohutv_URL", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "Sohutv_UserAgent", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", "Slingshot", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Slingshot", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Slingshot_UA", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Line_RTSP", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "VGTV", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "VGTV_Host", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "VGDirekte", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "VGDirekte_Host", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "VGDirekte_Referer", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "Watchever", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "Watchever_URL", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "Watchever_Referer", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites", "Googleplus", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other VPN", "UNBLOCKUS", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other VPN", null, "UNBLOCKUS_HOST", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Other VPN", null, "UNBLOCKUS_REF", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "ITVPLAYER", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "ITVPLAYER_flavor", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "IPSec VPN", null, "TunnelBear Login", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", "PPStv", null, null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "PPStv", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "PPStv_Referer", null, 3001);
				b = UpgradeUtilities.addServiceElement(defaultPolicy, "Video", null, "PPStv_UserAgent", null, 3001);
			} catch (Exception e) {
				// Element failures are fatal on the default path, unlike upgradePolicy where they
				// are only logged; elements added before the failing call stay in the policy.
				Notification n = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2, (byte) 2, (byte) 0);
				n.setUserData(defaultPolicy);
				Engage.fireNotification(n);
				// Cleared after reading, so the next report starts empty.
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		// Reached only when no exception occurred in the gated block, or when the block was
		// skipped.
		return b;
	}

	/**
	 * Same version gating and ordering as upgradeDefaultPolicy, but no step here raises
	 * ApplyException: a common-step failure is logged and cleared, and each element addition has
	 * its own try block so one failure does not skip the others.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {

		boolean b = true;
		// Set by any failing element addition and reported once, after every addition has been
		// attempted.
		boolean gotException = false;
		String upgradeVersion;
		// As in upgradeDefaultPolicy, problems in the previous upgrader are swallowed so this
		// release is still attempted.
		try {
			if (!(policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))) {

				prevUpgradeApi.upgradePolicy(policy);
			}
		} catch (Exception e) {
		}
		// Re-read after delegation so a token the previous upgrader appended is included in the
		// stamp below.
		upgradeVersion = policy.getUpgradeVersion();
		// Example: ';5.0.0PP42;5.0.0PP43' already contains the token, so nothing runs,
		// gotException stays false and true is returned.
		if (!(upgradeVersion.contains(getVersion()))) {

			try {
				// Stamped before the common step, so the same Policy object is marked as upgraded
				// even if that step fails.
				policy.setUpgradeVersion(upgradeVersion.concat(this.getVersion()));

				// Unlike the default path, the result is kept; if the call throws, b keeps its
				// earlier value of true.
				b = commonUpgradePolicy(policy);
			} catch (Exception e) {
				// Only a warning, so the policy goes on to the element additions. Clearing the
				// buffer here means the warning at the end lists only failures from the element
				// additions.
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
			// add service elements by buddy protocol
			try {
				// The eight values after the policy form two groups of four in the slot layout of
				// addServiceElement: protocol name, flavor name, null, a number. The first group
				// describes the new element and uses the same names as the matching
				// upgradeDefaultPolicy call; the second names another element by protocol or by
				// flavor.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LetvClient", null, null, 3001, null, "CCTV",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// Flavor-slot version of the same pattern: the new element is named in the second
				// position instead of the first.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "LetvClient_BROWSING", null, 3001, null,
						"CCTV", null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Togic", null, 3001, null, "CCTV", null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Hike", null, 3001, null, "GaduGaduRadio",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Amazon Instant video", null, null, 3001, null,
						"CCTV", null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {

				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber Incoming Message", null, null, 3001,
						"Jabber", null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber Outgoing Message", null, null, 3001,
						"Jabber", null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber Keep Alive", null, null, 3001, "Jabber",
						null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			// Two calls share this try block; if the protocol-slot call throws, the flavor-slot
			// call for the same name is skipped.
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Joyn", null, null, 3001, "Fring", null, null,
						3001);
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Joyn", null, 3001, "Fring", null, null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "myChat", null, null, 3001, "Jabber", null, null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// As above, the protocol-slot and flavor-slot elements for one name share a block
				// and fail together.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Mailru", null, null, 3001, "Jabber", null,
						null, 3001);
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Mailru", null, 3001, "Jabber", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// The four elements for this family each have their own try block, so each is
				// attempted whatever happens to the others.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Zona", null, null, 3001, "TVAnts", null, null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Zona_Host", null, 3001, "TVAnts", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Zona Streaming", null, 3001, "TVAnts",
						null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Zona_UserAgent", null, 3001, "TVAnts",
						null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "iQIYI_Referer", null, 3001, null, "CCTV",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "iQIYI_TV", null, null, 3001, "HyppTV", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// Paired calls in one block: the second runs only if the first returns normally.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Proxpn", null, null, 3001, "PacketiX", null,
						null, 3001);
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Proxpn", null, 3001, "PacketiX", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Sohutv", null, null, 3001, "HyppTV", null, null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Sohutv", null, 3001, null, "CCTV", null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Sohutv_URL", null, 3001, null, "CCTV",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Sohutv_UserAgent", null, 3001, null,
						"CCTV", null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Slingshot", null, null, 3001, "Fring", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Slingshot", null, 3001, "Fring", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Slingshot_UA", null, 3001, "Fring", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Line_RTSP", null, 3001, "Jabber", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "VGTV", null, null, 3001, null, "CCTV", null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VGTV_Host", null, 3001, null, "CCTV",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "VGDirekte", null, null, 3001, null, "CCTV",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VGDirekte_Host", null, 3001, null,
						"CCTV", null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VGDirekte_Referer", null, 3001, null,
						"CCTV", null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// The second group here names the other element in its protocol slot rather than
				// its flavor slot.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Watchever", null, null, 3001,
						"Video over HTTP", null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Watchever_URL", null, 3001,
						"Video over HTTP", null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Watchever_Referer", null, 3001,
						"Video over HTTP", null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Googleplus", null, null, 3001, null, "LinkedIn",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// Three calls in one block; a failure in one skips the ones after it in this block
				// only.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "UNBLOCKUS", null, null, 3001, "PacketiX", null,
						null, 3001);
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "UNBLOCKUS_HOST", null, 3001, "PacketiX",
						null, null, 3001);
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "UNBLOCKUS_REF", null, 3001, "PacketiX",
						null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "ITVPLAYER", null, null, 3001, "HyppTV", null,
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "ITVPLAYER_flavor", null, 3001, "HyppTV",
						null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				// The flavor named here is created by addFlavor in commonUpgradePolicy, paired
				// with another element by its protocol slot.
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "TunnelBear Login", null, 3001, "isakmp",
						null, null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "PPStv", null, null, 3001, "HyppTV", null, null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "PPStv", null, 3001, null, "CCTV", null,
						3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "PPStv_Referer", null, 3001, null, "CCTV",
						null, 3001);
			} catch (Exception e) {
				gotException = true;
			}
			try {
				b = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "PPStv_UserAgent", null, 3001, null,
						"CCTV", null, 3001);
			} catch (Exception e) {
				gotException = true;
			}

		}
		// Checked outside the version gate, but gotException is only set inside it, so an
		// already-upgraded policy logs nothing.
		if (gotException) {
			// One warning covers every failed addition; the detail comes from the buffer that the
			// failing calls filled.
			logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}
		// Result of the last call that returned normally, or true if none did; an earlier false is
		// overwritten by any later success.
		return b;
	}

	/**
	 * Session-level changes: delegates to the previous upgrader with no version check, then
	 * removes lookup entries, sets a tunable and adds or replaces entries in three lookup tables.
	 * Returns true only when every step succeeds; any exception, including one from the previous
	 * upgrader, sends a Notification and raises ApplyException, and steps already done stay done.
	 */
	public boolean upgradeSce(SessionObject so, Policy policy) throws ApplyException {

		String[] tunables = new String[] {};
		String httpProtocolsUrl = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		// Each entry array is passed with a data array of the same length: two and two here, one
		// and one for the other two tables.
		String protcolsUrlEntries[] = {"/upload:*", "/accounts/Logout*:*"};
		String protocolsUrlData[] = {"17", "18"};
		String rtmpPageUrl = "GT_LUT_RTMP_PAGEURL";
		String rtmpPageUrlE0[] = {"*itv.com:*"};
		String rtmpPageUrlData[] = {"28"};
		String host = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		// Entries to remove from this host table; this table is not among the three the calls
		// below add to.
		String host0[] = {"www.google.co*:*"};
		String videoTURLUT = "GT_VideoTURSupportedProtocolSignaturesLUT";
		String turLutE[] = {"121663744"};
		String turLUTData[] = {"1"};

		try {
			// Runs first, so earlier releases' session changes are in place before this release
			// adds to or replaces lookup entries; if it throws, none of the steps below run.
			prevUpgradeApi.upgradeSce(so, policy);
			// remove old unused entries
			UpgradeUtilities.removeEntriesFromLookupTable(so, host, host0);
			// Names and values are parallel arrays; the value is given as a string inside an
			// Object array.
			UpgradeUtilities.setTunables(so, new String[] {"PL_AGING_TWITTER_SSL"}, new Object[] {"900"});
			// The three table updates are independent and share the single try block, so a failure
			// in one skips the ones after it.
			UpgradeUtilities.addAndReplaceLookupTable(so, httpProtocolsUrl, protcolsUrlEntries, protocolsUrlData);
			UpgradeUtilities.addAndReplaceLookupTable(so, rtmpPageUrl, rtmpPageUrlE0, rtmpPageUrlData);
			UpgradeUtilities.addAndReplaceLookupTable(so, videoTURLUT, turLutE, turLUTData);
			// The only successful exit; every failure leaves through the exception below.
			return true;
		} catch (Exception e) {
			// Uses only the most recent error message from UpgradeUtilities, unlike the policy
			// paths, which read the whole buffer.
			Notification n = new Notification("Failed to update tunable, tunable name:" + tunables
					+ UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			// The session object, not a policy, is attached as the notification's user data.
			n.setUserData(so);
			Engage.fireNotification(n);

			throw new ApplyException("Cannot upgrade Sce");

		}
	}

	/**
	 * The leading semicolon separates tokens in the accumulated upgrade-version string, giving
	 * ';5.0.0PP43' for the current field value.
	 */
	public String getVersion() {
		return ";" + version;
	}

	/**
	 * Builds the release description by walking the chain: the previous upgrader's getDescription
	 * is called first for its effect on the shared UpgradeUtilities.upgradeDescription, then this
	 * release's common steps are replayed with description-only mode on, and the accumulated full
	 * text is returned.
	 */
	public String getDescription() {

		// With the field as initialised this test is true; the fixed text in the else branch is
		// returned only if version is changed to something without 'PP'.
		if (getVersion().contains("PP")) {

			// collect previous descriptions first
			prevUpgradeApi.getDescription();
			// Static flag on UpgradeUtilities, shared by every caller, set before the replay so
			// that commonUpgradePolicy's calls run with it on.
			UpgradeUtilities.setDescriptionOnly(true);
			// The bare version, not getVersion's semicolon-prefixed token, is passed here.
			UpgradeUtilities.setDescriptionVersion(version);
			try {
				// Runs the same sequence of utility calls with no policy object at all, relying on
				// the description-only mode set above.
				commonUpgradePolicy(null);
			} catch (Exception e) {
				// Any exception, including the one commonUpgradePolicy raises when a step fails,
				// is only printed, so a description is still returned.
				e.printStackTrace();
			}
			// Returns the text accumulated across the whole chain, not just this release's part.
			return UpgradeUtilities.upgradeDescription.getFullDescription();

		} else {
			return "This is an FCS version, changes are detailed in release notes.";
		}
	}

	/**
	 * Applies this release's protocol, signature, family-filter and flavor changes. Each step, or
	 * small group of steps, has its own try block so one failure does not stop the others; after
	 * all are attempted a single Exception is thrown if any failed, leaving the detail in
	 * UpgradeUtilities' error buffer for the caller. Returns the result of the last call that
	 * returned normally.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {

		boolean b = true;

		// Collects failures so that every step is attempted before the method decides to throw.
		boolean gotException = false;

		try {
			// Adds a signature to a protocol this method does not create; the filter step below
			// refers to the signature by name, so it comes after.
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "TencentWeibo_TCP", 285806848, "TencentWeibo");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TencentWeibo", new String[] {"TencentWeibo_TCP"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Hike", new String[] {"Hike Chat"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {

			// Flavor arrays have four slots for type codes 2 and 4 and one slot for codes 1 and
			// 19; unused slots are null, and which slot holds the pattern varies from call to
			// call.
			b = UpgradeUtilities.addFlavorItem(policy, "Hike File Transfer", 2, new String[] {"ft.im.hike.in", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {

			// addFlavor creates a flavor that the following addFlavorItem calls, under the same
			// name, then extend with more patterns.
			b = UpgradeUtilities.addFlavor(policy, "Hike", 2, new String[] {"hike.in", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "Hike", 2, new String[] {"api.im.hike.in", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addFlavorItem(policy, "Hike", 2, new String[] {"get.hike.in", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "Hike", 2, new String[] {"www.hike.in", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		// Pattern for each new protocol in this method: addProtocol with a number used by no other
		// addProtocol call here, then addNewSignatureToProtocol for each of its signatures, then
		// addSignaturesToFamiliesFilter. The signature and filter steps name the protocol, so it
		// is created first.
		try {

			// adding protocols
			b = UpgradeUtilities.addProtocol(policy, "LetvClient", 1394);
		} catch (Exception e) {
			gotException = true;
		}

		try {

			// Both signatures share one try block; if the first throws, the second is never added.
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "LetvClient_STREAMING", 221331712, "LetvClient");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "LetvClient_DOWNLOAD", 221331968, "LetvClient");
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "LetvClient", new String[] {"LetvClient_STREAMING",
					"LetvClient_DOWNLOAD"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {

			// Flavor created here, then extended by the two item additions that follow.
			b = UpgradeUtilities.addFlavor(policy, "LetvClient_BROWSING", 2, new String[] {"*.letv.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "LetvClient_BROWSING", 2, new String[] {"*.letvimg.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "LetvClient_BROWSING", 2, new String[] {"*.letv.cn", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addFlavor(policy, "Togic", 2, new String[] {"*.togic.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "Togic", 2, new String[] {"*togic.qiniudn.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addProtocol(policy, "Amazon Instant video", 1414);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Amazon Instant", 221335808, "Amazon Instant video");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Amazon Instant Streaming", 221336064, "Amazon Instant video");
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Amazon Instant video", new String[] {"Amazon Instant",
					"Amazon Instant Streaming"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Each of the three protocols added in this run gets exactly one signature with the
			// same name as the protocol.
			b = UpgradeUtilities.addProtocol(policy, "Viber Outgoing Message", 1396);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Outgoing Message", 85920000, "Viber Outgoing Message");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Viber Incoming Message", 1397);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Incoming Message", 85921792, "Viber Incoming Message");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Viber Keep Alive", 1398);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Keep Alive", 85922048, "Viber Keep Alive");
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber Incoming Message", new String[] {"Viber Incoming Message"},
					21);
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber Outgoing Message", new String[] {"Viber Outgoing Message"},
					21);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// The third of these filters gets a different final code from the other two.
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber Keep Alive", new String[] {"Viber Keep Alive"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addProtocol(policy, "Joyn", 1399);
		} catch (Exception e) {
			gotException = true;
		}

		try {

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "JOYN", 87081216, "Joyn");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "JOYN_FILESHARING", 87081472, "Joyn");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// A flavor with the same name as the protocol created just above; flavors and
			// protocols are added by separate calls.
			b = UpgradeUtilities.addFlavor(policy, "Joyn", 2, new String[] {"config.rcs.mnc001.mcc219.pub.3gppnetwork.org", null, null,
					null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Joyn", new String[] {"JOYN", "JOYN_FILESHARING"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "myChat", 1400);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "myChat_UA", 195232000, "myChat");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "myChat_HOST", 195232256, "myChat");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Mailru", 1401);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Mailru_SSL", 87061504, "Mailru");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "myChat", new String[] {"myChat_UA", "myChat_HOST"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Mailru", new String[] {"Mailru_SSL"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Adds an item to a flavor name that this method never passes to addFlavor.
			b = UpgradeUtilities.addFlavorItem(policy, "My_Com_Host", 2, new String[] {"*blog.my.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Mailru", 2, new String[] {"*.mail.ru", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "ICQ", 2, new String[] {"*icq.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Zona", 1402);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Zona Video over TCP", 121663744, "Zona");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Zona_Host", 2, new String[] {"*zona.ru", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// The pattern sits in the third slot here, not the first as in the call above.
			b = UpgradeUtilities.addFlavorItem(policy, "Zona_Host", 2, new String[] {null, null, "*zonaru", null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Fourth-slot pattern; the first three slots are null.
			b = UpgradeUtilities.addFlavor(policy, "Zona Streaming", 2, new String[] {null, null, null, "host=zona.ru*"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Type code 1 takes a one-slot array holding a single wildcard pattern.
			b = UpgradeUtilities.addFlavor(policy, "Zona_UserAgent", 1, new String[] {"Zona*"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Zona", new String[] {"ZONA_TCP"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Deletes a whole flavor by name, between additions that do not depend on it.
			b = UpgradeUtilities.safeDeleteFlavor(policy, "LoveFilmReferer");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "iQIYI_Referer", 4, new String[] {"*iqiyi.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "iQIYI_TV", 1404);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Four signatures share one try block; a failure in one skips those after it.
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI_SSL", 221320192, "iQIYI_TV");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI", 221320448, "iQIYI_TV");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI_UDP", 221320704, "iQIYI_TV");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI_Lately", 221320960, "iQIYI_TV");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "iQIYI_TV", new String[] {"iQIYI_TV"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Proxpn", 1405);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Proxpn", 168055040, "Proxpn");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Proxpn", 2, new String[] {"*proxpn.biz", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Proxpn", new String[] {"Proxpn"}, 18);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Sohutv", 1406);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Sohutv", 221339904, "Sohutv");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Sohutv Control", 221340160, "Sohutv");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Sohutv", 2, new String[] {"*.sohu.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "Sohutv", 2, new String[] {"*.sohu.com.cn", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Sohutv_UserAgent", 1, new String[] {"sohu*"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Sohutv_URL", 2, new String[] {null, null, null, "src=sohu*"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Removes one item from an existing flavor, identified by type code and the full
			// four-slot array, here with a path pattern in the second slot.
			b = UpgradeUtilities.removeFlavorItem(policy, "FlickrReferer", 4, new String[] {"*flickr.com", "/photos*", null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Sohutv", new String[] {"Sohutv", "Sohutv Control"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Slingshot", 1407);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Slingshot-Sharing", 195235840, "Slingshot");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Slingshot", 2, new String[] {"*sling.me", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Slingshot_UA", 1, new String[] {"Slingshot*"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Slingshot", new String[] {"Slingshot"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Type code 19 takes a one-slot array.
			b = UpgradeUtilities.addFlavor(policy, "Line_RTSP", 19, new String[] {"*line.naver.jp"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "Line", 2, new String[] {"*line.me", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Two separate removals from the same flavor, each in its own try block so one can
			// succeed when the other fails.
			b = UpgradeUtilities.removeFlavorItem(policy, "Daum Refferers", 4, new String[] {"*cafe.daum.net", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.removeFlavorItem(policy, "Daum Refferers", 4, new String[] {"*mail.daum.net", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "VGTV", 1408);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "VGTV_HTTP", 256192512, "VGTV");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "VGTV_VIDEO", 221344000, "VGTV");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "VGTV_SSL", 256192768, "VGTV");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "OOYALA_VIDEO", 221348096, "VGTV");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "VGTV_Host", 2, new String[] {"*vgc.no", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "VGDirekte", 1409);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "VGDirekte_SSL", 256196864, "VGDirekte");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "VGDirekte_Host", 2, new String[] {"direkte.vg.no", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "VGDirekte_Referer", 4, new String[] {"direkte.vg.no", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "VGTV", new String[] {"VGTV_VIDEO", "OOYALA_VIDEO"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Second filter call for the same protocol name, with a different signature and a
			// different final code than the call above.
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "VGTV", new String[] {"VGTV_HTTP"}, 14);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Watchever", 1410);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Watchever_SSL", 221352192, "Watchever");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Watchever", new String[] {"Watchever_SSL"}, 14);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Watchever_URL", 2, new String[] {"*watchever.de", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "Watchever_URL", 2, new String[] {"*watchever.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "Watchever_Referer", 4, new String[] {"*watchever.de", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "Googleplus", 1411);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Googleplus", 256200704, "Googleplus");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Signature attached to a protocol this method does not create; the next step adds it
			// to that protocol's families filter.
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "Google Hangout Chat", 256200960, "Google Talk");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Google Talk", new String[] {"Google Hangout Chat"}, 15);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "UNBLOCKUS", 1412);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "UNBLOCKUS", 168058880, "UNBLOCKUS");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "UNBLOCKUS_HOST", 2, new String[] {"*unblock-us.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "UNBLOCKUS_HOST", 2, new String[] {"d3aaj1j1egndck.cloudfront.net", null, null,
					null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Item removal placed among additions for another protocol; it does not depend on
			// them.
			b = UpgradeUtilities.removeFlavorItem(policy, "NetflixMovieData", 4, new String[] {"*netflix.com", "/pages/watchNow/*",
					null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "UNBLOCKUS_REF", 4, new String[] {"*unblock-us.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "UNBLOCKUS", new String[] {"UNBLOCKUS"}, 18);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addProtocol(policy, "ITVPLAYER", 1413);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Four signatures in one block; if an earlier one throws, the later ones are not
			// added.
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "ITVPLAYER_CONTROL_FLOW", 221356288, "ITVPLAYER");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "ITVPLAYER_VIDEO_RTMPE_DATA_fLOW", 221356544, "ITVPLAYER");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "ITVPLAYER_VIDEO_HTTP_DATA_fLOW", 221356800, "ITVPLAYER");

			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "ITVPLAYER_VIDEO_RTMP_fLOW", 221357056, "ITVPLAYER");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "ITVPLAYER", new String[] {"ITVPLAYER"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "ITVPLAYER_flavor", 2, new String[] {"itviossecure-i.akamaihd.net", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "ITVPLAYER_flavor", 2, new String[] {"itvandroidhls-vh.akamaihd.net", null, null,
					null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "ITVPLAYER_flavor", 2, new String[] {"itv4liveandroid-i.akamaihd.net", null, null,
					null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "ITVPLAYER_flavor", 2, new String[] {"mp.adverts.itv.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "ITVPLAYER_flavor", 2, new String[] {"itvcomdt-vh.akamaihd.net", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "TunnelBear Login", 2, new String[] {"*tunnelbear.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "iQIYI", 2, new String[] {"*iqiyi.admaster.com.cn", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// These flavors are created before the protocol of the same name further down; flavors
			// and protocols are added by separate calls, and the protocol still exists before the
			// block that moves signatures onto it.
			b = UpgradeUtilities.addFlavor(policy, "PPStv", 2, new String[] {"*pps.tv", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "PPStv", 2, new String[] {"*ppsimg.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "PPStv", 2, new String[] {"*ppstream.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "PPStv", 2, new String[] {"*ppstream.net", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavorItem(policy, "PPStv", 2, new String[] {"*ppstv.com", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "PPStv_Referer", 4, new String[] {"*pps.tv", null, null, null});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addFlavor(policy, "PPStv_UserAgent", 1, new String[] {"PPStream*"});
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Created after its flavors but before the final block moves existing signatures onto
			// it, which names it as the target.
			b = UpgradeUtilities.addProtocol(policy, "PPStv", 1403);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// One new signature for the protocol just created, then placed into its families
			// filter.
			b = UpgradeUtilities.addNewSignatureToProtocol(policy, "PPStv_http", 118821120, "PPStv");
		} catch (Exception e) {
			gotException = true;
		}

		try {
			b = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "PPStv", new String[] {"PPStv_http"}, 17);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Each of the five old signatures is first moved from the old protocol to the new one
			// and then renamed, and each rename is given the signature's old name. All eleven
			// calls share one try block, so a failure skips every remaining move, rename and the
			// protocol delete.
			b = UpgradeUtilities.changeProtocolOfElement(policy, "PPStream", "PPStv", "PPStream Download");
			b = UpgradeUtilities.safeRenameSignature(policy, "PPStream Download", "PPStv Download");
			b = UpgradeUtilities.changeProtocolOfElement(policy, "PPStream", "PPStv", "PPStream Download - Unidirectional Client Request");
			b = UpgradeUtilities.safeRenameSignature(policy, "PPStream Download - Unidirectional Client Request",
					"PPStv Download - Unidirectional Client Request");
			b = UpgradeUtilities.changeProtocolOfElement(policy, "PPStream", "PPStv", "PPStream Networking");
			b = UpgradeUtilities.safeRenameSignature(policy, "PPStream Networking", "PPStv Networking");
			b = UpgradeUtilities.changeProtocolOfElement(policy, "PPStream", "PPStv", "PPStream Socket Based TCP");
			b = UpgradeUtilities.safeRenameSignature(policy, "PPStream Socket Based TCP", "PPStv Socket Based TCP");
			b = UpgradeUtilities.changeProtocolOfElement(policy, "PPStream", "PPStv", "PPStream Socket Based UDP");
			b = UpgradeUtilities.safeRenameSignature(policy, "PPStream Socket Based UDP", "PPStv Socket Based UDP");
			// Deletes by number rather than by name, and runs only if every move and rename above
			// returned normally.
			b = UpgradeUtilities.safeDeleteProtocol(policy, 49);
		} catch (Exception e) {
			gotException = true;
		}

		try {
			// Separate try block, so the old service is deleted even if the block above failed
			// part way.
			b = UpgradeUtilities.safeDeleteService(policy, "PPStream");
		} catch (Exception e) {
			gotException = true;
		}

		// The thrown message carries no detail; the callers here read
		// UpgradeUtilities.getErrorMessages for it.
		if (gotException) {
			throw new Exception("Cannot upgrade common Policy");

		}
		// Only reached when every step returned normally.
		return b;
	}

}
