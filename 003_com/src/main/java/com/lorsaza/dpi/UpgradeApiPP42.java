/*
 * Applies one release's policy upgrade on top of the previous release's, by running a chained
 * previous-level upgrader first and then its own steps. A version marker, kept in the policy's
 * upgrade-version string, records that this level has run, so the default-policy and policy
 * upgrades each run at most once per policy. Both upgrades first call the shared common step,
 * which adds protocols, signatures, flavors and family filters, and then attach service elements.
 * upgradeSce sets tunables and replaces lookup tables through a session, and getDescription reruns
 * the common step in description-only mode to build release text. Errors collect in static
 * UpgradeUtilities state, which callers read and then clear.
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
 * This class provides policy update.
 */
public class UpgradeApiPP42 implements UpgradeApiInterface
{

	/**
	 * Static log4j 1.x Category shared by all instances; upgradePolicy writes its warnings here
	 * instead of raising notifications.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP42.class);
	/**
	 * Public and mutable. getVersion prefixes it with ";", and getDescription passes it unprefixed
	 * to UpgradeUtilities.setDescriptionVersion, so changing it changes both the upgrade marker
	 * and the description label.
	 */
	public String version = "5.0.0PP42";
	/**
	 * Previous-level upgrader, created with each instance. Every public upgrade method and
	 * getDescription call it before doing this level's own work.
	 */
	public UpgradeApiPP41 prevUpgradeApi = new UpgradeApiPP41();

	/**
	 * Does nothing; both fields are set by their initializers, so prevUpgradeApi already exists
	 * once construction returns.
	 */
	public UpgradeApiPP42()
	{

	}

	/**
	 * Upgrades the default policy: runs the previous level when its marker is missing, then, if
	 * this level's marker is missing, appends it, runs the common step and adds service elements.
	 * Any failure after the marker check raises a notification and throws ApplyException, so the
	 * default path stops at the first error. The returned value is the result of the last
	 * addServiceElement call, or true when this level had already run.
	 */
	@Override
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
	{
		// Stays true when the marker is already present, because in that case no step below
		// reassigns it.
		boolean value = true;

		// run the previous release's upgrade script
		try
		{
			// Exceptions from the previous level are swallowed, so its failure never blocks this
			// level. The test is a substring match: when the stored string already contains the
			// previous level's getVersion text, that level is skipped.
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(policy);
		}
		catch (Exception e)
		{
		}

		// Read again after the previous level has run, because that call can append its own marker
		// to the same string.
		String str = policy.getUpgradeVersion();
		// Worked example: a stored value "X" does not contain ";5.0.0PP42", so the upgrade runs.
		// Once the string is "X;5.0.0PP42", any later call skips the whole block.
		if (!str.contains(getVersion()))
		{
			try
			{
				// The marker is appended before the common step runs. If the step then fails, the
				// marker stays and a later call will not retry this level.
				policy.setUpgradeVersion(str.concat(getVersion()));

				// upgrade common aspects of the policy
				commonUpgradePolicy(policy);
			}
			catch (Exception e)
			{
				// The message includes every error that UpgradeUtilities has collected so far. The
				// list is cleared after firing, so the next upgrade starts with an empty list.
				Notification n = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				n.setUserData(policy);
				Engage.fireNotification(n);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}

			try
			{
				// A new service is created, given a parent service and a global counter before any
				// element is added to it. The elements at 68 and 69 refer to it by name, so it has
				// to exist first.
				UpgradeUtilities.addService(policy, "MacAppstore");
				UpgradeUtilities.setServiceParent(policy, "MacAppstore", "Appstores");
				UpgradeUtilities.setServiceGlobalCounter(policy, "MacAppstore", 121);

				// In these calls, names that commonUpgradePolicy creates with addProtocol appear
				// in the second slot, and names it creates with addFlavor appear in the third.
				// Here the same name is added once in each slot because both a protocol and a
				// flavor carry it.
				value = UpgradeUtilities.addServiceElement(policy, "MacAppstore", "MacAppstore", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "MacAppstore", null, "MacAppstore", null, 3001);
			
				// From this point on, most elements go into services that this method does not
				// create, so those services have to exist in the policy already.
				value = UpgradeUtilities.addServiceElement(policy, "Video", "Prosieben", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Prosieben_Referer", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Prosieben_Flavor", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", "FoxTube_http", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "FoxTube_UA", null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", null, "SnapChat_URL", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", null, "SnapChat_Referer", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", null, "SnapChat_UserAgent", null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "Video", "Tudou", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Tudouupload_Referer", null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Video", "Nbcolympics", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Nbcolympics_Host", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Nbcolympics_Referer", null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Other Net Admin", "MacOsUpdate", null, null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "Dropbox", null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "Video", "AOL ON", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "AOL_ON_URL", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "AOL_ON_Referer", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "AOL_ON_UserAgent", null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Flash YouTube", "YouTube Audio", null, null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "IPSec VPN", "Zenmate", null, null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Video", "iQIYI", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "iQIYI", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", "iTube_http", null, null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "HTTPS", "GoogleSearch", null, null, 3001);
				
				// The fourth slot is filled only here and at 109, and both times it holds the same
				// zone name. Every other call leaves it null.
				value = UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Facebook VoIP", null, "FacebookZone", 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Facebook Messenger", "Facebook Messenger Chat", null, "FacebookZone", 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Other IM File Transfer", "LineFileTransfer", null, null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", null, "Line", null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Tudoustreaming", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Tudoulivestreaming", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Tudouimage", null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "Viber", "Viber Incoming Voice", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Viber", "Viber Outgoing Voice", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Viber", "Viber Enhanced Mode", null, null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Video", "Twitch", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Twitch_Host", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Twitch_Referer", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Twitch_UserAgent", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", "Justin", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Justin_Host", null, 3001);
				
				value = UpgradeUtilities.addServiceElement(policy, "PC Gaming", null, "Starcraft_url", null, 3001);

				// A second new service, built in the same order as the first: create it, set its
				// parent, set its counter (122, where the first used 121), then add its elements.
				UpgradeUtilities.addService(policy, "MyMail");
				UpgradeUtilities.setServiceParent(policy, "MyMail", "E-Mail");
				UpgradeUtilities.setServiceGlobalCounter(policy, "MyMail", 122);
				value = UpgradeUtilities.addServiceElement(policy, "MyMail", "myMail", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "MyMail", null, "myMail_Host", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "MyMail", null, "myMail_Referer", null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "MyMail", null, "myMail_UA", null, 3001);

				value = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "My_Com", null, null, 3001);
				value = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "My_Com_Host", null, 3001);
				
				// Last element added; its boolean result becomes the method's return value.
				// Results from earlier calls are overwritten and never checked.
				value = UpgradeUtilities.addServiceElement(policy, "Video", null, "Tudou_Youku", null, 3001);

			}
			catch (Exception e)
			{
				// Reached on the first exception in the element block, so every element after the
				// failing one is left out. The marker appended at 48 still stays in place.
				Notification n = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				n.setUserData(policy);
				Engage.fireNotification(n);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return value;
	}

	/**
	 * Upgrades a non-default policy, using the same marker logic as upgradeDefaultPolicy but
	 * tolerating errors. A common-step failure is only logged. Each element addition is guarded on
	 * its own, and failures are collected into one warning at the end. No notification is fired
	 * and nothing is thrown from this level's own steps. The return value is the result of the
	 * last call that completed.
	 */
	@Override
	public boolean upgradePolicy(Policy policy) throws ApplyException
	{
		// value takes the result of each call that succeeds. bError records whether any guarded
		// element step threw.
		boolean value = true, bError = false;

		// run the previous release's upgrade script
		try
		{
			// Same previous-level chaining as in the default path: exceptions are swallowed and
			// the level is skipped when its marker is already present.
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradePolicy(policy);
		}
		catch (Exception e)
		{
		}

		// Re-read after the previous level runs, because that call can extend the marker string.
		String str = policy.getUpgradeVersion();
		if (!str.contains(getVersion()))
		{
			try
			{
				// Marker written before any work, as in the default path, so partial failures
				// below are never retried on a later call.
				policy.setUpgradeVersion(str.concat(getVersion()));

				// upgrade common aspects of the policy
				value = commonUpgradePolicy(policy);
				
			}
			catch (Exception e)
			{
				// Unlike the default path, a common-step failure here only logs the collected
				// errors and clears them. Element additions still go ahead even if the protocols
				// or flavors they name were not created.
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}

			// Each call passes a new element in the first four slots after the policy (protocol
			// name, flavor name, zone, 3001) and a reference element in the last four, in the same
			// layout. The reference element is given either by protocol or by flavor.
			try
			{
				// Both calls share one try block, so if the first throws, the second is skipped.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "MacAppstore", null, null, 3001, "Appstore", null, null, 3001);
				// The same name is added a second time, now in the flavor slot, matching the two
				// elements added at 68 and 69 in the default path.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "MacAppstore", null, 3001, "Appstore", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// One call per try block, so a failure here sets bError while the following calls
				// still run. Later errors do not overwrite earlier ones in the message list.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Prosieben", null, null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Prosieben_Referer", null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Prosieben_Flavor", null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "FoxTube_http", null, null, 3001, "HyppTV", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "FoxTube_UA", null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SnapChat_URL", null, 3001, "ChatOn", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SnapChat_Referer", null, 3001, "ChatOn", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SnapChat_UserAgent", null, 3001, "ChatOn", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// The reference element here is named in the flavor slot with a null protocol
				// slot. The same pattern is used for the other calls that reference the same
				// flavor.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Tudou", null, null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudouupload_Referer", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Nbcolympics", null, null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Nbcolympics_Host", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Nbcolympics_Referer", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// A new protocol element is paired with a reference element given by protocol
				// name. This is the same layout as 192, with different names.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "MacOsUpdate", null, null, 3001, "ICMP", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// New and reference names are the same string, but they sit in different slots:
				// the new one in the flavor slot, the reference one in the protocol slot.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Dropbox", null, 3001, "Dropbox", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "AOL ON", null, null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "AOL_ON_URL", null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "AOL_ON_Referer", null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "AOL_ON_UserAgent", null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "YouTube Audio", null, null, 3001, "Flash YouTube", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Zenmate", null, null, 3001, "isakmp", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "iTube_http", null, null, 3001, "HyppTV", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "iQIYI", null, null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				// Second element with the name used at 392, now in the flavor slot, matching the
				// two element additions in the default path.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "iQIYI", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "GoogleSearch", null, null, 3001, "https", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// The new element carries a zone name in its third slot, while its reference
				// element has none. This mirrors the zone argument in the default path's call.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Facebook VoIP", null, "FacebookZone", 3001, "iTel", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// The same name appears on both sides, but only the new element has a zone, so the
				// two sides describe different elements.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Facebook Messenger Chat", null, "FacebookZone", 3001, "Facebook Messenger Chat", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LineFileTransfer", null, null, 3001, "UC File Transfer", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Line", null, 3001, "Jabber", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudoustreaming", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudoulivestreaming", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudouimage", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
	
			try
			{
				// Three calls in one try block: a failure in any of them skips the calls after it
				// in this block.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber Incoming Voice", null, null, 3001, "Viber over UDP", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber Outgoing Voice", null, null, 3001, "Viber over UDP", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber Enhanced Mode", null, null, 3001, "Viber SSL", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Twitch", null, null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Twitch_Host", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Twitch_Referer", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Twitch_UserAgent", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Justin", null, null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Justin_Host", null, 3001, null, "CCTV", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Starcraft_url", null, 3001, "doom", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				// Four elements of the second new service share one try block and one reference
				// element, so the first failure drops the rest of the group.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "myMail", null, null, 3001, "imap", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "myMail_Host", null, 3001, "imap", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "myMail_Referer", null, 3001, "imap", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "myMail_UA", null, 3001, "imap", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
			
			try
			{
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "My_Com", null, null, 3001, "GoogleGoggles", null, null, 3001);
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "My_Com_Host", null, 3001, "GoogleGoggles", null, null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}

			try
			{
				// Last guarded call. If it succeeds, its result is returned. If it throws, value
				// keeps the result of the most recent call that succeeded.
				value = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Tudou_Youku", null, 3001, null, "QvodVideo", null, 3001);
			}
			catch (Exception e)
			{
				bError = true;
			}
		}

		// bError can only be set inside the marker branch, so when this level has already run,
		// nothing is logged here.
		if (bError)
		{
			// Policy was upgraded but we may not have added all the necessary service elements
			logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
			// Clearing the shared list keeps these errors out of the next upgrade's messages.
			UpgradeUtilities.clearErrorMessages();
		}

		// A true result does not mean every element was added. Check the logged warning for that.
		return value;
	}

	/**
	 * Applies this level's runtime settings through the session: it runs the previous level, sets
	 * six tunables one at a time, then replaces three lookup tables. The first exception stops the
	 * remaining steps, fires a notification with the last error message, and throws
	 * ApplyException. Settings already applied before the failure stay in place.
	 */
	@Override
	public boolean upgradeSce(SessionObject sessionObject, Policy defaultPolicy) throws ApplyException
	{
		// Stays an empty array; it is used only when building the failure message.
		String[] tunableName = {};
		String strRtmpPageUrl = "GT_LUT_RTMP_PAGEURL";
		// Each table is given as a name, an array of patterns and a parallel array of keys. Both
		// arrays must have the same length: one and one here, four and four at 604 and 605, eight
		// and eight at 607 and 608.
		String[] strRtmpPageUrlSet = { "*prosieben.de:*", };
		String[] nRtmpPageUrlKeySet = { "27" };
		String strHttpProtocolsUrl = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		String[] strHttpProtocolsUrlSet = { "/uploading*:*", "/watch*:*", "/search*:*", "/complete/search*:*" };
		// Keys may repeat. For example, the third pattern "/search*:*" and the fourth
		// "/complete/search*:*" both map to key "16".
		String[] nHttpProtocolsUrlKeySet = { "14", "15", "16", "16" };
		String strHttpProtocolsHost = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		String[] strHttpProtocolsHostSet = { "*:*nbcolympics.com", "data.video.iqiyi.com:*", "*:*qiyi.com", "www.google.*:*", "*:*twitch.tv", "store*:*justin.tv", "*:*.tudou.com", "share-vb*:*" };
		String[] nHttpProtocolsHostKeySet = { "38", "39", "40", "15", "41", "42", "43", "32" };
		try
		{
			// The previous level runs every time, with no marker check. If it throws, the same
			// catch handles it, and none of this level's settings are applied.
			prevUpgradeApi.upgradeSce(sessionObject, defaultPolicy);
			// Each tunable is set in its own call, with its value passed as a String even when it
			// is numeric or boolean text.
			UpgradeUtilities.setTunables(sessionObject, new String[] { "PL_AGING_SNAPCHAT" }, new Object[] { "1000" });
			UpgradeUtilities.setTunables(sessionObject, new String[] { "PL_AGING_LINE_CHAT_SSL" }, new Object[] { "4500" });
			UpgradeUtilities.setTunables(sessionObject, new String[] { "GT_PL_MSN_MESSENGER_DO_CLASSIFY" }, new Object[] { "false" });
			UpgradeUtilities.setTunables(sessionObject, new String[] { "GT_PL_MSN_OVER_HTTP_DO_CLASSIFY" }, new Object[] { "false" });
			UpgradeUtilities.setTunables(sessionObject, new String[] { "GT_PL_MSN_VOICE_STUN_DO_CLASSIFY" }, new Object[] { "false" });
			UpgradeUtilities.setTunables(sessionObject, new String[] { "GT_PL_MAXIMAL_INSPECTED_HTTP_TRANSACTIONS_PER_FLOW_FOR_YOUTUBE" }, new Object[] { "5" });
			
			// replace the lookup tables for RTMP page URLs and HTTP based protocol URLs and hosts
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, strRtmpPageUrl, strRtmpPageUrlSet, nRtmpPageUrlKeySet);
			// Each of these calls receives a whole table. The same pairing of name, pattern array
			// and key array applies to the call before and the call after.
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, strHttpProtocolsUrl, strHttpProtocolsUrlSet, nHttpProtocolsUrlKeySet);
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, strHttpProtocolsHost, strHttpProtocolsHostSet, nHttpProtocolsHostKeySet);

			// Returns true only after all nine settings and the previous level have completed
			// without throwing.
			return true;
		}
		catch (Exception e)
		{
			// Create notification for failure
			Notification n = new Notification("Failed to update tunable, tunable name:" + tunableName + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
			// The session is attached as user data, where the policy upgrades attach the policy.
			n.setUserData(sessionObject);
			Engage.fireNotification(n);
			// Thrown after the notification is fired. Unlike the policy paths, this method does
			// not clear the collected error list.
			throw new ApplyException("Cannot upgrade Sce");
		}
	}

	/**
	 * Returns the marker text, ";5.0.0PP42". The leading ";" keeps consecutive markers apart in
	 * the concatenated upgrade-version string.
	 */
	@Override
	public String getVersion()
	{
		return ";" + version;
	}

	/**
	 * Builds the release description by asking the previous level first and then replaying this
	 * level's common step in description-only mode. The text is read from the shared
	 * UpgradeUtilities.upgradeDescription object, not from the previous level's return value.
	 */
	@Override
	public String getDescription()
	{
		// With the default version this test is always false, because ";5.0.0PP42" contains "PP".
		// The fixed text is returned only if the public version field has been changed to a value
		// without "PP".
		if (!getVersion().contains("PP"))
			return "This is an FCS version, changes are detailed in release notes.";

		// The returned string is discarded. Only what this call adds to the shared description
		// object is kept.
		prevUpgradeApi.getDescription();

		// The flag is set before the common step and is not turned off in this method. It stays
		// set after getDescription returns.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try
		{
			// Called with a null policy, so every UpgradeUtilities helper in the common step
			// receives null in this mode.
			commonUpgradePolicy(null);
		}
		catch (Exception e)
		{
			// A failure in description mode is printed rather than rethrown, and the text
			// collected so far is still returned.
			e.printStackTrace();
		}

		// Full text collected in shared static state, including whatever earlier calls on this or
		// other levels appended.
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}

	/**
	 * Adds this level's protocols, signatures, flavors and family-filter entries, each in its own
	 * try block so that one failure does not stop the rest. If any step throws, the method throws
	 * a generic Exception at the end, after running every step. When it returns normally, every
	 * step succeeded, and value is the result of the final families-filter call. The policy
	 * argument is null when this is reached from getDescription.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{
		// noError turns false on the first exception and is never reset. value takes the result of
		// each successful call.
		boolean value = true, noError = true;

		try
		{
			// A protocol is created before its signature is added to it and before any families
			// filter lists it. Each addProtocol call in this method passes a different number.
			value = UpgradeUtilities.addProtocol(policy, "MacAppstore", 1375);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// Here the signature is named after its protocol. Elsewhere signature and protocol
			// names differ, so the last argument is the one that matters.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "MacAppstore", 134947072, "MacAppstore");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// The second argument selects the flavor form. Every call with 1 passes a one-element
			// pattern array, and every call with 2 or 4 passes a four-element array.
			value = UpgradeUtilities.addFlavor(policy, "MacAppstore", 1, new String[] { "MacApp*" });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "MacAppstore" };
			// The last argument differs between families. The same family can be called more than
			// once, with the same number (as at 726 and 1907) or with different ones (as at 1046
			// and 1056).
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "MacAppstore", signatures, 20);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// This signature is attached to a protocol that this method does not create, so that
			// protocol has to exist in the policy already.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Ultrasurf-TCP", 121651712, "UltraSurf");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Ultraproxy-SSL", 121651968, "UltraSurf");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Ultrasurf-SSL", "Ultrasurf-TCP", "Ultraproxy-SSL" };
			// The list may name signatures that this method does not add; here the first entry is
			// one of them.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "UltraSurf", signatures, 18);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Prosieben", 1376);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Prosieben_RTMP", 220922112, "Prosieben");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Prosieben_RTMPT", 220922368, "Prosieben");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "Prosieben" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Prosieben", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// In the four-element arrays, the first slot holds a wildcard host pattern, the second
			// a path pattern starting with "/", and any unused slot is null.
			value = UpgradeUtilities.addFlavor(policy, "Prosieben_Referer", 4, new String[] { "*prosieben.de", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Prosieben_Flavor", 2, new String[] { "*prosieben.de", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// Removes an existing flavor. Like every other step, its boolean result overwrites
			// value, and an exception only clears noError.
			value = UpgradeUtilities.safeDeleteFlavor(policy, "TalkrayChatFlavor2");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "FoxTube_http", 1377);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "FoxTube_http", 220987648, "FoxTube_http");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "FoxTube_http" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "FoxTube_http", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "FoxTube_UA", 1, new String[] { "com.mix1009.foxtube*" });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Snapchat Chat", 195039744, "Snapchat");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "SnapChat_URL", 2, new String[] { "*snappic.apaddown.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// addFlavorItem extends a flavor created earlier in this method. Every addFlavorItem
			// call here comes after an addFlavor for the same name, so that order must be kept.
			value = UpgradeUtilities.addFlavorItem(policy, "SnapChat_URL", 2, new String[] { "*feelinsonice-hrd.appspot.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "SnapChat_URL", 2, new String[] { "*snapchat.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "SnapChat_Referer", 4, new String[] { "*snappic.apaddown.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "SnapChat_Referer", 4, new String[] { "*snapchat.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "SnapChat_UserAgent", 1, new String[] { "Snapchat*" });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Snapchat Chat", "SnapchatSSL" };
			// Only the first signature in the list is added in this method; the second must
			// already exist.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Snapchat", signatures, 15);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Tudou", 1378);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tudouupload_SSL", 221052928, "Tudou");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "TUDOU_VIDEO", 221053184, "Tudou");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "TUDOU_LOGIN", 221053440, "Tudou");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "TUDOU_GENERIC", 221053696, "Tudou");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "TUDOU_YOUKU", 221053952, "Tudou");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Tudouupload_Referer", 4, new String[] { "*tudou.com", "/my/program/publish*", null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// The list includes four of the five signatures added at 918 to 954, leaving out the
			// one from 936.
			String[] signatures = { "Tudouupload_SSL", "TUDOU_VIDEO", "TUDOU_GENERIC", "TUDOU_YOUKU" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Tudou", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// Removes an older flavor once the new flavors and signatures for the same protocol
			// are in place.
			value = UpgradeUtilities.safeDeleteFlavor(policy, "Tudouupload");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Nbcolympics", 1379);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Nbcolympics_HTTP", 256114688, "Nbcolympics");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Nbcolympics_Video_HTTP", 221118720, "Nbcolympics");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Nbcolympics_Host", 2, new String[] { "*nbc.deltatre.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Nbcolympics_Host", 2, new String[] { "*nbcuni.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Nbcolympics_Referer", 4, new String[] { "*nbcolympics.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Nbcolympics_HTTP" };
			// Two families-filter calls for one family, with different numbers: the first
			// signature goes into one, the second into the other.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Nbcolympics", signatures, 14);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Nbcolympics_Video_HTTP" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Nbcolympics", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "MacOsUpdate", 1380);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "MacOsUpdate", 134947328, "MacOsUpdate");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "MacOsUpdate" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "MacOsUpdate", signatures, 16);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Dropbox", 2, new String[] { "*dropbox.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
	
		try
		{
			value = UpgradeUtilities.addProtocol(policy, "AOL ON", 1381);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "AOL ON", 221315328, "AOL ON");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "AOL_ON_Referer", 4, new String[] { "*on.aol.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "AOL_ON_Referer", 4, new String[] { "*5min.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "AOL_ON_URL", 2, new String[] { "*on.aol.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "AOL_ON_URL", 2, new String[] { "*hd.aol.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "AOL_ON_URL", 2, new String[] { "*5min.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "AOL_ON_UserAgent", 1, new String[] { "AOL%20On*" });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "AOL ON" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "AOL ON", signatures, 14);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "YouTube Audio", 1373);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "YouTube Audio", 221249792, "YouTube Audio");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "YouTube Audio" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "YouTube Audio", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// Another signature attached to a protocol created outside this method, followed by
			// its own families-filter entry.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Windows Store Upgrade", 101188096, "Windows Update");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Windows Store Upgrade" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Windows Update", signatures, 16);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Zenmate", 1382);
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Zenmate SSL", 168050944, "Zenmate");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "Zenmate SSL" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Zenmate", signatures, 18);
		}
		catch (Exception e)
		{
			noError = false;
		}

		
		try
		{
			value = UpgradeUtilities.addProtocol(policy, "iTube_http", 1383);
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "iTube_http", 221184256, "iTube_http");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "iTube_http" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "iTube_http", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "iQIYI", 1384);
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			// Three signature additions in one try block, so the first failure skips the rest of
			// the group.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI Browsing", 221319424, "iQIYI");
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI VideoStreamingControl", 221319680, "iQIYI");
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "iQIYI VideoStreamingData", 221319936, "iQIYI");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "iQIYI", 2, new String[] { "*qiyipic.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] sIQiyiSigNames = { "iQIYI Browsing", "iQIYI VideoStreamingControl", "iQIYI VideoStreamingData" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "iQIYI", sIQiyiSigNames, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addProtocol(policy, "GoogleSearch", 1385);
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "GoogleSearch_HTTPS", 256180480, "GoogleSearch");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "GoogleSearch_HTTP", 256180736, "GoogleSearch");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "GoogleSearch_HTTP" };
			// Only one of the two signatures added just before this is listed. The one from 1336
			// is left out.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "GoogleSearch", signatures, 14);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "LineFileTransfer", 1386);
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "LineFileTransfer", 87033088, "LineFileTransfer");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "LineFileTransfer", "LineMessenger" };
			// The list also names a signature that is not added in this method.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "LineFileTransfer", signatures, 15);
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			String[] signatures = { "Line SSL" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "LineMessenger", signatures, 15);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Line", 2, new String[] { "*line.naver.jp", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Line", 2, new String[] { "*line-apps.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Tudoustreaming", 2, new String[] { "*tudou.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Tudoustreaming", 2, new String[] { "*tdimg.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			// A flavor item can leave the host slot null and supply only a path pattern.
			value = UpgradeUtilities.addFlavorItem(policy, "Tudoustreaming", 2, new String[] { null, "/ios_rtencode_stream*", null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Tudoulivestreaming", 1, new String[] { "Tudou*" });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Tudoulivestreaming", 1, new String[] { "tudou*" });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Tudouimage", 4, new String[] { "*tudou.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Viber Incoming Voice", 1387);
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			// Two signatures in one try block; a failure in the first skips the second.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Incoming Control", 85919232, "Viber Incoming Voice");
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Incoming Data", 85923328, "Viber Incoming Voice");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Viber Outgoing Voice", 1388);
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Outgoing Control", 85919488, "Viber Outgoing Voice");
			// The signature name "Viber OutGoing Data" uses a capital G, and the families list at
			// 1557 spells it the same way. Names must match exactly between the two calls.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber OutGoing Data", 85923584, "Viber Outgoing Voice");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Viber Enhanced Mode", 1389);
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber Enhanced Mode", 85919744, "Viber Enhanced Mode");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Viber SSL" };
			// The listed signature is not added in this method, so the family entry depends on it
			// already being in the policy.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber SSL", signatures, 15);
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			String[] signatures = { "Viber HTTP" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber HTTP", signatures, 15);
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			String[] signatures = { "Viber Incoming Control", "Viber Incoming Data" };
			// The three voice families use 2 as the last argument, a value not used by any other
			// families call here.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber Incoming Voice", signatures, 2);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Viber Outgoing Control", "Viber OutGoing Data" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber Outgoing Voice", signatures, 2);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Viber Enhanced Mode" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Viber Enhanced Mode", signatures, 2);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Tudou_Youku", 2, new String[] { "*ykimg.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Tudou_Youku", 2, new String[] { "*youku.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Twitch", 1390);
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Twitch_HTTP", 256184320, "Twitch");
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Twitch_SSL", 256184576, "Twitch");
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Twitch_VIDEO", 221323520, "Twitch");
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Twitch_Host", 2, new String[] { "twitchadvertising.tv", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Twitch_Referer", 4, new String[] { "*twitch.tv", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Twitch_Referer", 4, new String[] { "*twitchmediagroup.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Twitch_UserAgent", 1, new String[] { "Twitch*" });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			String[] signatures = { "Twitch_HTTP" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Twitch", signatures, 14);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "Twitch_VIDEO" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Twitch", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "Justin", 1391);
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Justin_SSL", 256188416, "Justin");
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Justin_VIDEO", 221327616, "Justin");
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "Justin_Host", 2, new String[] { "*jtvnw.net", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "Justin_Host", 2, new String[] { "usher.justin.tv", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			String[] signatures = { "Justin_VIDEO" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Justin", signatures, 17);
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			// A flavor made of a path pattern alone, with the host slot null.
			value = UpgradeUtilities.addFlavor(policy, "Starcraft_url", 2, new String[] { null, "/sc2-pod*", null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addProtocol(policy, "myMail", 1392);
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "myMail", 67830016, "myMail");
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			String[] signatures = { "myMail" };
			// The only families call here that uses 11.
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "myMail", signatures, 11);
		}
		catch (Exception e)
		{
			noError = false;
		}
	
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "myMail_Host", 2, new String[] { "*mail.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*push-me.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
										
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*https.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*-filin.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*attachmy.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*help.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*legal.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*fluor.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		
		try
		{
			value = UpgradeUtilities.addFlavorItem(policy, "myMail_Host", 2, new String[] { "*staticmy.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "myMail_Referer", 4, new String[] { "*legal.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addFlavor(policy, "myMail_UA", 1, new String[] { "MyCom*" });
		}
		catch (Exception e)
		{
			noError = false;
		}

		try
		{
			value = UpgradeUtilities.addProtocol(policy, "My_Com", 1393);
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "My_Com", 67830272, "My_Com");
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			value = UpgradeUtilities.addFlavor(policy, "My_Com_Host", 2, new String[] { "*r.my.com", null, null, null });
		}
		catch (Exception e)
		{
			noError = false;
		}
		try
		{
			String[] signatures = { "My_Com" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "My_Com", signatures, 14);
		}
		catch (Exception e)
		{
			noError = false;
		}		
		try
		{
			// A further signature for the protocol used at 707 and 716, added near the end with
			// its own families-filter call.
			value = UpgradeUtilities.addNewSignatureToProtocol(policy, "Ultrasurf14-SSL", 121652224, "UltraSurf");
		}
		catch (Exception e)
		{
			noError = false;
		}
				
		try
		{
			String[] signatures = { "Ultrasurf14-SSL" };
			value = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "UltraSurf", signatures, 18);
		}
		catch (Exception e)
		{
			noError = false;
		}

		// Raised only after every step has been attempted, so all successful changes stay in the
		// policy even when this throws.
		if (!noError)
			throw new Exception("Cannot upgrade common Policy");

		
		// Reached only when no step threw, so value holds the result of the final families-filter
		// call.
		return value;
	}
}
