/*
 * Upgrades a policy and its session-side settings to the 3.6.5PP23 level. Each policy upgrade
 * first hands the policy to the previous step, an UpgradeApi365 instance, and then applies its own
 * changes only if its version marker is not yet part of the policy's upgrade-version string. The
 * shared private commonUpgradePolicy registers protocols, signatures and flavors. The
 * default-policy path then attaches them as service elements, and the per-policy path pairs them
 * with other names through addServiceElementsByBuddyProtocol. getDescription runs
 * commonUpgradePolicy again with a null policy while UpgradeUtilities is in description-only mode,
 * and reads the text it collects.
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
 * Forms one link in a chain of upgrade steps. Each public upgrade method calls the same method on
 * prevUpgradeApi before doing its own work, so one call brings a policy through every earlier step
 * in order.
 */
public class UpgradeApiPP23 implements UpgradeApiInterface {
	/**
	 * Only upgradePolicy writes to this logger. The other paths report failures through Engage
	 * notifications or exceptions instead.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP23.class);
	/**
	 * getVersion prefixes this value with ";" to build the marker stored in a policy.
	 * getDescription also passes it to UpgradeUtilities as the description version.
	 */
	public String version = "3.6.5PP23";
	/**
	 * Holds the previous step of the chain. Each instance of this class creates its own, so every
	 * caller of these methods walks the earlier steps as well.
	 */
	public UpgradeApi365 prevUpgradeApi = new UpgradeApi365();
	
	/**
	 * Upgrades the default policy: it runs the previous step, appends this version's marker, and
	 * registers the common protocols, signatures and flavors. It then attaches them as service
	 * elements. Any failure in either phase fires a notification and throws ApplyException. It
	 * returns the value of the final addServiceElement call, or true when the marker was already
	 * present and nothing was done.
	 */
	@Override
	public boolean upgradeDefaultPolicy(Policy inputPolicy) throws ApplyException {
		boolean result=true;
		// bring the policy up to the previous release first
		try {
			// Only the previous step's own marker is checked, so a policy that already carries it
			// skips that step. Any exception thrown by that step, including one from a null
			// upgrade version, is swallowed, and this step still proceeds.
			if (inputPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()) == false) {
				prevUpgradeApi.upgradeDefaultPolicy(inputPolicy);
			}
		} catch (Exception e) {		
		}
			
		// The version is re-read after the previous step, because that step may have appended its
		// own marker to the same string.
		String inPolVersion = inputPolicy.getUpgradeVersion();
		// The substring check makes the method idempotent. For example, if the string holds "X" it
		// becomes "X;3.6.5PP23", and a second call finds ";3.6.5PP23" and skips the whole block.
		if (inPolVersion.contains(getVersion()) == false) {
			try {
				// The marker is appended before commonUpgradePolicy runs. The policy therefore
				// carries it even when that call then throws and this method raises
				// ApplyException.
				inputPolicy.setUpgradeVersion(inPolVersion.concat(getVersion()));
				// commonUpgradePolicy tries every one of its steps before it throws. So when
				// control reaches the catch below, every step that could succeed has already been
				// applied to the policy.
				commonUpgradePolicy(inputPolicy);
			} catch(Exception e) {
				// The notification text combines the fixed prefix with whatever
				// UpgradeUtilities.getErrorMessages returns at this moment. The policy itself is
				// attached as the user data.
				Notification notify = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2,
						(byte) 2,
						(byte) 0);
				notify.setUserData(inputPolicy);
				Engage.fireNotification(notify);
				// The messages are cleared after they are reported, so they do not reappear in the
				// next notification or log line.
				UpgradeUtilities.clearErrorMessages();
				// The original exception is not chained. The caller only gets this message, and
				// the details reach the user through the notification fired above.
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			// Unlike commonUpgradePolicy, these calls share one try block. The first exception
			// skips every later call in the list, and the whole method fails.
			try {
				// The service is created before its parent is set and before any element refers to
				// it by name, so this order must be kept.
				UpgradeUtilities.addService(inputPolicy, "Wow");
				UpgradeUtilities.setServiceParent(inputPolicy, "Wow", "Gaming");
					
				// The arguments are: the service name, a protocol name or null, a flavor name or
				// null, null, and 3001. Each protocol name in these calls is registered through
				// addProtocol in commonUpgradePolicy, and each flavor name through addFlavor
				// there. That is why commonUpgradePolicy must run first.
				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Wow", "Wow-Gaming",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other VoIP", "UUCall",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other VoIP", "Net2Phone",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other VoIP", "Headcall",
						null,
						null,
						3001);

				// This call and the others of this shape pass null as the protocol and give a
				// flavor name instead. These elements are tied to flavors defined by host and path
				// patterns, not to protocols.
				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null,
						"SendSpace",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null,
						"Uploaded2",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null,
						"Divshare",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"RTMP", "Ustream",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"RTMP", null, "Ustream Homepage",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"RTMP", null, "Ustream Upcoming",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "MediaFire",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "4shared",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "DepositFiles",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "Uploading",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "Badongo",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "Ziddu",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Audio and Video over HTTP", "Pandora Audio",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Audio and Video over HTTP", "Pandora",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Audio and Video over HTTP", null, "Netflix",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Audio and Video over HTTP", null, "NetflixMovieData",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other Internet Video", "NetflixNetworking",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other Internet Video", "CCTV_Video_Stream_UDP",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other Internet Video", null, "CCTV",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"RTMP", "SVTPlay",
						null,
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"RTMP", null, "SVTPlayStreaming",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"RTMP", null, "SVTPlayNetworking",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "2shared",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "HotFile",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "Zshare-Net",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "SpeedyShare",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "Limelinx",
						null,
						3001);

				UpgradeUtilities.addServiceElement(inputPolicy, 
						"One-Click Hosting", null, "FileFactory",
						null,
						3001);

				// Only this last call's return value is kept. The return values of every earlier
				// addServiceElement call are discarded, so a false from them does not reach the
				// caller.
				result = UpgradeUtilities.addServiceElement(inputPolicy, 
						"Other UDP", "Generic P2PSuspected",
						null,
						null,
						3001);

			} catch (Exception e) {
				// This handler is reached only when an addService, setServiceParent or
				// addServiceElement call throws. It reports the collected messages and clears
				// them, just like the earlier handler, before failing the upgrade.
				Notification notify = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2,
						(byte) 2,
						(byte) 0);
				notify.setUserData(inputPolicy);
				Engage.fireNotification(notify);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return result;
	}

	/**
	 * Upgrades an ordinary policy. Failures here never abort it: the common step's failure is only
	 * logged, and each buddy call below runs in its own try. It returns the value of the last call
	 * that completed, or true when the marker was already present.
	 */
	@Override
	public boolean upgradePolicy(Policy inputPolicy)
			throws ApplyException {
		// Each successful call below overwrites result. If the final call throws, the value from
		// the last call that succeeded is returned, and it may not reflect that failure.
		boolean result = true;
		// Set by any failed buddy call. It triggers a single warning at the end instead of one
		// warning per failure.
		boolean isFailed = false;
		try {
			// This check works the same way as in upgradeDefaultPolicy. The previous step runs
			// only when its marker is missing, and any exception it throws is swallowed.
			if (inputPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()) == false) {
				prevUpgradeApi.upgradePolicy(inputPolicy);
			}
		} catch (Exception e) {
		}

		// The same marker check and append as in the default-policy path. A policy that already
		// holds ";3.6.5PP23" is returned unchanged, with result still true.
		String inPolVersion = inputPolicy.getUpgradeVersion();		
		if (inPolVersion.contains(getVersion()) == false) {
			try {
				inputPolicy.setUpgradeVersion(inPolVersion.concat(getVersion()));
				// If this call throws, result keeps its initial true, and the buddy calls below
				// still run.
				result = commonUpgradePolicy(inputPolicy);
			} catch(Exception e) {
				// The messages are cleared after this warning, so the warning at the end of the
				// method reports only what collects during the buddy calls.
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();			
			}
			try {
				// The two-argument form pairs a name that commonUpgradePolicy registers with
				// addProtocol with a second name, which this class does not add.
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Wow", "xbox live");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"UUCall", "ooVoo Voice");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Net2Phone", "NateOn");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Headcall", "NateOn");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Ustream", "HULU");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				// The eight-argument form takes two groups of four values, each ending in 3001.
				// The first group names an entry registered in commonUpgradePolicy, and the second
				// group names the entry it is paired with. Within each group, either the first or
				// the second slot carries the name, and the other slots stay null.
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "SendSpace", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Uploaded2", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Divshare", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Ustream Homepage", null, 3001,
						"HULU", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Ustream Upcoming", null, 3001,
						"HULU", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "MediaFire", null, 3001,
						null, "MegaUpload", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "4shared", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "DepositFiles", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Uploading", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Badongo", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Ziddu", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Pandora Audio", null, null, 3001,
						"Audio over HTTP", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Pandora", null, null, 3001,
						"Audio over HTTP", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"Netflix", null, null, 3001,
						"Sina Video", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"NetflixMovieData", null, null, 3001,
						"Sina Video", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"NetflixNetworking", "HyppTV");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"CCTV_Video_Stream_UDP", "HyppTV");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "CCTV", null, 3001,
						"HULU", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						"SVTPlay", "HULU");
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "SVTPlayStreaming", null, 3001,
						"HULU", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "SVTPlayNetworking", null, 3001,
						"HULU", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "2shared", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "HotFile", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Zshare-Net", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "SpeedyShare", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Limelinx", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "FileFactory", null, 3001,
						null, "RapidShare", null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}
			try {
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(inputPolicy, 
						null, "Generic P2PSuspected", null, 3001,
						"Generic UDP", null, null, 3001);
			} catch (Exception e) {
				isFailed = true;
			}

		}

		// One warning covers all the failed buddy calls together, and the shared messages are then
		// cleared.
		if (isFailed == true) {
			logcat.warn("Unable to add service element due to: "
					+ UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}
		
		// A buddy failure never changes the type of outcome. The caller gets a boolean and no
		// exception, whatever failed above.
		return result;
	}		

	/**
	 * Upgrades session-side settings through sessionObject. Unlike the policy methods, it always
	 * calls the previous step, with no version check, and then replaces entries in two lookup
	 * tables. Any exception, including one from the previous step, fires a notification and
	 * becomes ApplyException.
	 */
	@Override
	public boolean upgradeSce(SessionObject sessionObject, Policy inputPolicy)
			throws ApplyException {
		boolean result = true;		
		// This array is empty and is only used in the failure notification text.
		String[] tunables = {
				};
		// The keys and values are parallel arrays matched by index. Here the first key goes with
		// "6" and the second with "7".
		String[] rtmpKey = {"*ustream.tv:*", "*svtplay.se:/*"};
		String[] rtmpValue = {"6", "7"};
		// All three of these wildcard keys map to the same value, "11". The key and value arrays
		// must stay the same length.
		String[] rtmpHttpKey = {"/send/*:*", "/close/*:*", "/fcs/*:*"};
		String[] rtmpHttpValue = {"11", "11", "11"};
		try {
			// The previous step runs before the tables are changed. So if it throws, neither table
			// below is touched.
			prevUpgradeApi.upgradeSce(sessionObject, inputPolicy);

			// The table name is passed by string. UpgradeUtilities applies these key and value
			// arrays to the table of that name through the session.
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, "GT_LUT_RTMP_PAGEURL",
				rtmpKey, 
				rtmpValue);
		
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, "GT_LUT_HTTP_BASED_PROTOCOLS_URL",
				rtmpHttpKey, 
				rtmpHttpValue);
			
			result = true;
		} catch (Exception e) {
			// This handler uses getLastErrorMessage rather than getErrorMessages and does not
			// clear the messages. It attaches the session object, not the policy, as the user
			// data.
			Notification notify = new Notification("Failed to update tunable, tunable name:"
							       + tunables
							       + UpgradeUtilities.getLastErrorMessage(),
							       (byte) 2,
							       (byte) 2,
							       (byte) 0);
			notify.setUserData(sessionObject);
			Engage.fireNotification(notify);
			throw new ApplyException("Cannot upgrade Sce");
		}

		return result;
	}

	/**
	 * Returns the marker this step appends to a policy's upgrade version. The leading ";"
	 * separates it from the markers of earlier steps within the same string.
	 */
	@Override
	public String getVersion() {
		return ";" + version;
	}

	/**
	 * Builds a description of this step's changes by replaying the common upgrade in
	 * description-only mode. It returns a fixed sentence instead when the version has no "PP" in
	 * it.
	 */
	@Override
	public String getDescription() {
		// With the field at its initial value, ";3.6.5PP23", the string contains "PP", so this
		// early return happens only if version has been changed to a value without it.
		if (getVersion().contains("PP") == false) {
			return "This is an FCS version, changes are detailed in release notes.";
		}

		String result = "";
		// The previous step's return value is discarded. Only the shared upgradeDescription read
		// at the end of this method becomes the result.
		prevUpgradeApi.getDescription();
		// Both settings are made before commonUpgradePolicy is called, so that the replayed calls
		// run in description-only mode and are tagged with this step's version.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try {
			// A null policy is passed on purpose, so the same list of calls that performs the
			// upgrade also serves as the source of the description.
			commonUpgradePolicy(null);
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// The stack trace is printed above and otherwise ignored, so the text collected up to a
		// failure is still returned.
		result = UpgradeUtilities.upgradeDescription.getFullDescription();
		
		return result;
	}

	/**
	 * Registers protocols, then signatures, then flavors and their items, and finally two more
	 * protocols with their signatures. Every call has its own try, so one failure does not skip
	 * the rest. After everything has been tried, a single generic Exception is thrown if any call
	 * failed. When nothing fails, the result is the return value of the final addFlavorItem call.
	 */
	private boolean commonUpgradePolicy(Policy inputPolicy) throws Exception{
		boolean result = true;
		boolean isFailed = false;
		// The order matters: each protocol is added here before any signature below names it as
		// the protocol it belongs to.
		try {
			// The arguments are the protocol name and its numeric id. The ids given in this
			// method, together with the two added later, run from 0x046D to 0x0477 without gaps.
			result = UpgradeUtilities.addProtocol(inputPolicy, "Wow-Gaming", 0x046D);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "UUCall", 0x046E);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "Net2Phone", 0x046F);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "Ustream", 0x0470);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "NetflixNetworking", 0x0473);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "SVTPlay", 0x0474);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "CCTV_Video_Stream_UDP", 0x0475);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "Headcall", 0x0476);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "Generic P2PSuspected", 0x0477);
		} catch (Exception e) {
			isFailed = true;
		}
		
		// The arguments are the signature name, the signature id and the owning protocol name, and
		// the owning protocol is always one registered in this method. Signatures that belong to
		// the same protocol share the upper 16 bits of their ids: for example, the four Net2Phone
		// signatures run from 0x051d0100 to 0x051d0400.
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Wow-Gaming", 0x10060000,
					"Wow-Gaming");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "uucall-login", 0x051c0100,
					"UUCall");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "uucall-voice", 0x051c0200,
					"UUCall");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Net2Phone Voice", 0x051d0100,
					"Net2Phone");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Headcall Voice", 0x051e0100,
					"Headcall");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Ustream", 0x0d090000,
					"Ustream");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Net2Phone Voice - Unidirectional Client Request", 0x051d0200,
					"Net2Phone");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Net2Phone Networking", 0x051d0300,
					"Net2Phone");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Net2Phone Networking - Unidirectional Client Request", 0x051d0400,
					"Net2Phone");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Headcall Voice - Unidirectional Client Request", 0x051e0200,
					"Headcall");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Netflix-Networking", 0x0D0A0000,
					"NetflixNetworking");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "CCTV_Video_Stream_UDP", 0x0D0A0100,
					"CCTV_Video_Stream_UDP");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "SVTPlay", 0x0D0B0000,
					"SVTPlay");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Generic P2PSuspected", 0x070A0F00,
					"Generic P2PSuspected");
		} catch (Exception e) {
			isFailed = true;
		}
		

		// Each flavor is created with addFlavor before any addFlavorItem call names it, since
		// items are added under an existing flavor name. Moving an item above its flavor would
		// make that item's call run before the flavor exists.
		try {
			// The second argument is 2 for most flavors and 4 for a few, and every item uses the
			// same value as its flavor. The four-slot array holds a host pattern and a path
			// pattern, then two more patterns, with null for any slot that is unused.
			result = UpgradeUtilities.addFlavor(inputPolicy, "SendSpace",
					2,
					new String[]{"*.sendspace.com", "/file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			// Each further pattern set for the same name is added as an item of the flavor. That
			// flavor is created by the addFlavor call directly above.
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "SendSpace",
					2,
					new String[]{"*.sendspace.com", "/processupload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "SendSpace",
					2,
					new String[]{"*.sendspace.com", "/apiprocessupload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "SendSpace",
					2,
					new String[]{"*.sendspace.com", "/delete/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
	
		// This pattern set fills the fourth slot as well. Only a few entries in this method set
		// the third or fourth slot.
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Uploaded2",
					2,
					new String[]{"*uploaded.to", "/up*", null, "upload_id=*"});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Uploaded2",
					2,
					new String[]{"*uploaded.to", "/file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Divshare",
					2,
					new String[]{"*.divshare.com", "/download/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Divshare",
					2,
					new String[]{"*.divshare.com", "/cgi-bin/upload.cgi*", null, "sid=*"});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Ustream Homepage",
					2,
					new String[] {"*ustream.tv", null, null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Ustream Homepage",
					2,
					new String[]{"ustream.vo.llnwd.net", null, null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Ustream Upcoming",
					4,
					new String[]{"*ustream.tv", null, null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "MediaFire",
					2,
					new String[] {"*uploadapi.mediafire.com", "/basicapi/doupload.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "MediaFire",
					2,
					new String[]{"*.mediafire.com", "/download*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "4shared",
					2,
					new String[] {"*.4shared.com", "/main/upload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*.4shared.com", "/servlet/ProgressStatus*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*4shared.com", "/file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*4shared.com", "/audio/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*4shared.com", "/video/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*4shared.com", "/photo/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*4shared.com", "/get/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "4shared",
					2,
					new String[]{"*4shared.com", "/document/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "DepositFiles",
					2,
					new String[] {"*depositfiles.com", "/en/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "DepositFiles",
					2,
					new String[]{"*depositfiles.com", "/ru/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "DepositFiles",
					2,
					new String[]{"*depositfiles.com", "/de/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "DepositFiles",
					2,
					new String[]{"*depositfiles.com", "/pt/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "DepositFiles",
					2,
					new String[]{"*depositfiles.com", "/es/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "DepositFiles",
					2,
					new String[]{"*depositfiles.com", "/files/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Uploading",
					2,
					new String[] {"*uploading.com", "/files/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Uploading",
					2,
					new String[]{"*uploading.com", "/show_progress/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Uploading",
					2,
					new String[]{"*uploading.com", "/upload_file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Uploading",
					2,
					new String[]{"*uploading.com", "/progress/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
							
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Badongo",
					2,
					new String[] {"*badongo.com", "/mpu_files_upload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Badongo",
					2,
					new String[]{"*badongo.com", "/mpu_music_upload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Badongo",
					2,
					new String[]{"*badongo.com", "/mpu_photos_upload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Badongo",
					2,
					new String[]{"*badongo.com", "/mpu_videos_upload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Badongo",
					2,
					new String[]{"*badongo.com", "/mpu_upload*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Badongo",
					2,
					new String[]{"*badongo.com", "/file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Badongo",
					2,
					new String[]{"*badongo.com", "/fd/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Ziddu",
					2,
					new String[] {"*ziddu.com", "/upload.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Ziddu",
					2,
					new String[]{"*ziddu.com", "/uploadanon.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Ziddu",
					2,
					new String[]{"*ziddu.com", "/cgi-bin/uu_upload.pl*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Ziddu",
					2,
					new String[]{"*ziddu.com", "/download*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		// These two protocols are added after the flavor section instead of with the first group.
		// Their ids, 0x471 and 0x472, fill the gap between 0x0470 and 0x0473 left above.
		try {
			// Its signature below names this protocol, so it must be added before that signature,
			// just as in the first group.
			result = UpgradeUtilities.addProtocol(inputPolicy, "Pandora Audio", 0x471);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addProtocol(inputPolicy, "Pandora", 0x472);
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Pandora", 0x0F020000,
					"Pandora");
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addNewSignatureToProtocol(inputPolicy, "Pandora Audio", 0x0F020100,
					"Pandora Audio");
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Netflix",
					2,
					new String[] {"*netflix.com", null, null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "NetflixMovieData",
					4,
					new String[] {"*netflix.com", "/pages/watchNow/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "CCTV",
					2,
					new String[] {"*.cntv.cn", null, null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "SVTPlayStreaming",
					4,
					new String[] {"*svtplay.se", "/flash/promoBrowser*", "*.swf", null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "SVTPlayStreaming",
					4,
					new String[] {"*svtplay.se", "/t/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "SVTPlayStreaming",
					4,
					new String[] {"*svtplay.se", "/v/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "SVTPlayNetworking",
					2,
					new String[] {"*svtplay.se", null, null, null});
		} catch (Exception e) {
			isFailed = true;
		}

		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "2shared",
					2,
					new String[] {"*2shared.com", "/main/upload2.jsp*", null, "sId=*"});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "2shared",
					2,
					new String[]{"*2shared.com", "/file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "2shared",
					2,
					new String[]{"*2shared.com", "/video/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "2shared",
					2,
					new String[]{"*2shared.com", "/audio/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "2shared",
					2,
					new String[]{"*2shared.com", "/document/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
	
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "HotFile",
					2,
					new String[] {"*.hotfile.com", "/upload.cgi*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "HotFile",
					2,
					new String[]{"*hotfile.com", "/dl/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Zshare-Net",
					2,
					new String[] {"*zshare.net", "/download/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Zshare-Net",
					2,
					new String[]{"*zshare.net", "/image/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Zshare-Net",
					2,
					new String[]{"*zshare.net", "/audio/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Zshare-Net",
					2,
					new String[]{"*zshare.net", "/video/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Zshare-Net",
					2,
					new String[]{"*zshare.net", "/uberupload/ubr_lnk_upload.php*", null, "rnd_id=*"});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "SpeedyShare",
					2,
					new String[] {"*speedyshare.com", "/files/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "SpeedyShare",
					2,
					new String[]{"*speedyshare.com", "/upload.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "Limelinx",
					2,
					new String[] {"*limelinx.com", "/files/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Limelinx",
					2,
					new String[]{"*limelinx.com", "/upload_info_xhr.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "Limelinx",
					2,
					new String[]{"*limelinx.com", "/upload.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		try {
			result = UpgradeUtilities.addFlavor(inputPolicy, "FileFactory",
					2,
					new String[] {"*filefactory.com", "/file/*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		try {
			result = UpgradeUtilities.addFlavorItem(inputPolicy, "FileFactory",
					2,
					new String[]{"*filefactory.com", "/upload.php*", null, null});
		} catch (Exception e) {
			isFailed = true;
		}
		
		// The exception says nothing about which step failed. Callers read the details from
		// UpgradeUtilities.getErrorMessages and then clear them.
		if (isFailed == true) {
			throw new Exception("Cannot upgrade common Policy");
		}
		
		// Because of the throw above, this line runs only when no step failed. The result still
		// comes from the last call alone: the FileFactory addFlavorItem call.
		return result;
	}
}
