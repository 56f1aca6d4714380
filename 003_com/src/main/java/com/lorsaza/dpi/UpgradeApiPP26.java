/*
 * Upgrades a policy to the 3.7.2PP26 level by first running the chained 3.7.2 upgrader in
 * prevUpgradeApi and then applying this level's own additions, guarded by a version marker string
 * stored on the policy. upgradeDefaultPolicy and upgradePolicy both append the marker and then
 * call commonUpgradePolicy, which adds protocols, signatures, flavors and a zone, mostly in
 * separate try blocks so one failure does not stop the rest. The default path then adds service
 * elements under named services and turns any failure into a notification plus ApplyException,
 * while the ordinary path pairs new elements with other elements and only logs failures.
 * upgradeSce chains the same way and writes one lookup-table entry on the session, and
 * getDescription replays commonUpgradePolicy in description-only mode.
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
 * This implementation of {@link UpgradeApiInterface} deals with the protocol specific upgrade
 * PP26
 **/
public class UpgradeApiPP26 implements UpgradeApiInterface {
	/**
	 * Log4j category that upgradePolicy uses to warn about failed additions instead of aborting
	 * the upgrade.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP26.class);
	
	
	/**
	 * Bare version text; getVersion prefixes a semicolon to form the marker that is appended to,
	 * and searched for in, a policy's upgrade version string, while getDescription passes this
	 * unprefixed value to UpgradeUtilities.
	 */
	public String version = "3.7.2PP26";
	/**
	 * Upgrader for the preceding level; each of the three upgrade methods calls it before doing
	 * its own work, so a policy that skipped that level still receives those changes first.
	 */
	public UpgradeApi372 prevUpgradeApi = new UpgradeApi372();
	
	public UpgradeApiPP26(){		
	}

	/**
	 * Returns true when the policy already carried this level's marker, otherwise the result of
	 * the last addServiceElement call. Any failure in the common additions or the service elements
	 * fires a notification with the collected UpgradeUtilities error messages, clears them and
	 * raises ApplyException, so the caller never sees false from a failed addition.
	 */
	public boolean upgradeDefaultPolicy(Policy dp) throws ApplyException {
		boolean success = true;
		
		//apply previous ones
		try {
			
			// The earlier level runs only when its own marker is absent, and any exception it
			// throws is swallowed so this level is still attempted.
			if (!dp.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(dp);
		} catch (Exception e1) {
			//error applying dependency, continue anyway
		}
		
		// Marker example: a string ";A" lacks ";3.7.2PP26", so it becomes ";A;3.7.2PP26" and the
		// additions run; a later call finds the marker, skips the whole branch and returns the
		// initial true.
		String upgradeVersion = dp.getUpgradeVersion(); 
				if (!upgradeVersion.contains(getVersion())) {
			
			try {
				// The marker is appended before commonUpgradePolicy runs, so it is already on the
				// policy object when a failure below throws.
				dp.setUpgradeVersion(upgradeVersion.concat(getVersion()));

				success = commonUpgradePolicy(dp);			
			} catch (Exception e) {
				// The message text comes from errors UpgradeUtilities accumulated during the
				// failed helper calls, not from the caught exception, which carries no detail.
				Notification notification = new Notification("Please note the following problems: "+UpgradeUtilities.getErrorMessages(),(byte) 2,(byte) 2,(byte) 0);
				notification.setUserData(dp);  
				Engage.fireNotification(notification);
				// Clearing after reporting keeps these messages out of the next notification or
				// log entry built from getErrorMessages.
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}

			//DEFAULT POLICY UPGRADE
			try {
				// All service-element additions share one try block, so the first exception skips
				// every later addition. After the service name the arguments follow the order
				// protocol, flavor, zone, then 3001; this call fills the flavor slot, later ones
				// fill the protocol or zone slot instead.
				UpgradeUtilities.addServiceElement(dp, "Other Social Sites", null,
				"31SMS", null, 3001);
				UpgradeUtilities.addServiceElement(dp, "Other Instant Messaging", "WhatsApp",
				null, null, 3001);
				
				// The rename runs after commonUpgradePolicy has appended its host items to the
				// flavor under the old name, and before the new name is used as a flavor in the
				// calls that follow.
				UpgradeUtilities.renameFlavor(dp, "Sky Player", "SkyGo");
				
				// Each assignment overwrites success, so the returned value reflects only the last
				// call in this block.
				success = UpgradeUtilities.addServiceElement(dp, "Audio and Video over HTTP", null,
						"SkyGo", null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Audio and Video over HTTP", null,
						"SkyGoReferer", null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Audio and Video over HTTP", null,
						"SkyGoUserAgent", null, 3001);
				
				success = UpgradeUtilities.addServiceElement(dp, "Terminals", "TeamViewer",
						null, null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Terminals", null,
						"TeamViewerReq", null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Terminals", null,
						"TeamViewerRes", null, 3001);
				
				// Zone slot: this element refers to the zone that commonUpgradePolicy built from
				// its list of addresses.
				success = UpgradeUtilities.addServiceElement(dp, "Other P2P", null,
						null, "ThunderZone", 3001);
				
				success = UpgradeUtilities.addServiceElement(dp, "Other P2P", "Dropbox", null, null, 3001);
				
				success = UpgradeUtilities.addServiceElement(dp, "PC Gaming", "SpiralKnights", null, null, 3001);
				
				success = UpgradeUtilities.addServiceElement(dp, "PC Gaming", null,
						"SpiralKnights http", null, 3001);
				
				success = UpgradeUtilities.addServiceElement(dp, "Other VoIP", "gPlex",
						null, null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Other VoIP", "MagicJack",
						null, null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Other VoIP", "Olivephone",
						null, null, 3001);
				success = UpgradeUtilities.addServiceElement(dp, "Other VoIP", "iTel",
						null, null, 3001);

			} catch (Exception e) 
			{
				// Same reporting as the earlier failure but for the service-element block; either
				// way the caller gets ApplyException rather than a return value.
				Notification notification = new Notification("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages(),(byte) 2,(byte) 2,(byte) 0);
				notification.setUserData(dp); 
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}			
		}
				
		return success;
	}

	
	/**
	 * Does not raise ApplyException itself: a failure in commonUpgradePolicy is only logged at
	 * warn level, and each element placement below has its own try block that just sets isFailure,
	 * so later placements still run. Returns the result of the last placement that returned
	 * normally, or true when the marker was already present.
	 */
	public boolean upgradePolicy(Policy p) throws ApplyException {
		
		boolean success = true;
		boolean isFailure = false;
		//apply previous ones
		try {
			
			// Same chaining rule as the default path: the 3.7.2 step is skipped once its marker is
			// present, and its failures are ignored.
			if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradePolicy(p);
		} catch (Exception e1) {
			//error applying dependency, continue anyway
		}
		
		String upgradeVersion = p.getUpgradeVersion();
		if (!upgradeVersion.contains(getVersion())) {
			try {
				p.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				
				// A failure here is logged and cleared, and the placements below still run against
				// whatever the common step managed to add.
				success = commonUpgradePolicy(p);
			} catch (Exception e) {
				logcat.warn("Please note the following problems: "+UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
			
			try {
			// Each call passes two groups of four values after the policy, each in the protocol,
			// flavor, zone, 3001 order used by addServiceElement; the first group names the
			// element this level added (here a flavor) and the second the protocol or flavor it is
			// paired with.
			success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "31SMS", null, 3001, null, "Flixster", null, 3001);
			} catch (Exception e) {
				isFailure = true;
			}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "WhatsApp", null, null, 3001, "Jabber", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				// Ordinary policies keep the old flavor name, because only upgradeDefaultPolicy
				// renames it, so the flavor is referenced by that name here.
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Sky Player", null, 3001, null, "Sina Video", null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "SkyGoReferer", null, 3001, null, "Sina Video", null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "SkyGoUserAgent", null, 3001, null, "Sina Video", null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "TeamViewer", null, null, 3001, "telnet", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "TeamViewerReq", null, 3001, "telnet", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "TeamViewerRes", null, 3001, "telnet", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				// Zone slot filled: the zone built by commonUpgradePolicy is paired with a
				// protocol.
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, null, "ThunderZone", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Dropbox", null, null, 3001, "Vagaa", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "SpiralKnights", null, null, 3001, "doom", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "SpiralKnights http", null, 3001, "doom", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				// Two-argument overload of the same helper, taking only the protocol to add and
				// the protocol to pair it with.
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "gPlex", "Naver");
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "MagicJack", null, null, 3001, "Naver", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Olivephone", null, null, 3001, "Naver", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "iTel", null, null, 3001, "Naver", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Viewn", null, 3001, "HTTP Browsing", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Viewnuseragent", null, 3001, "HTTP Browsing", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				// Here the first group fills both the protocol and the zone slot, so one element
				// combines a protocol with a zone.
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "ThunderZone1", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "ThunderZone1", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "ThunderZone2", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "ThunderZone3", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "ThunderZone4", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "FlashgetZone1", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "FlashgetZone2", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "FlashgetZone3", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "FlashgetZone4", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "FlashgetZone5", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "HTTP Browsing", null, "FlashgetZone6", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Binary over HTTP", null, "FlashgetZone7", 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Thunder New Service", null, 3001, "Thunder", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "PC-Based Dial070 Voice", null, 3001, "Dial070 - Smartphone Voice", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "PC-Based Dial070 Login", null, 3001, "Dial070 - Smartphone Voice", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Way2sms", null, 3001, null, "Orkut", null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Skype_UI_Updates", null, 3001, "Skype", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Daum Refferers", null, 3001, "DAUM", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Daum Flavors", null, 3001, "DAUM", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "GaduGaduRadio", null, 3001, "ooVoo", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "GaduGaduPhoto", null, 3001, "ooVoo", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "GaduGaduTV", null, 3001, "ooVoo", null, null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Youku Video", null, null, 3001, "Flash", "Flash CNN", null, 3001);
				} catch (Exception e) {
					isFailure = true;
				}
		}
			// isFailure can only be set inside the marker branch, so a policy that already had the
			// marker returns true without a warning; otherwise one warning lists the collected
			// messages, which are then cleared.
			if (isFailure) {
				logcat.warn("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages());		
				UpgradeUtilities.clearErrorMessages();
			}
		return success;
	}

	/**
	 * Runs the 3.7.2 session step with no marker check, then writes one key and value into the
	 * named lookup table through addAndReplaceLookupTable. Returns true only when both succeed;
	 * any exception fires a notification with the last UpgradeUtilities error and ends in
	 * ApplyException, so false is never returned.
	 */
	public boolean upgradeSce(SessionObject sessionObject, Policy p)
			throws ApplyException {
		
		String[] tunable = new String[0];
		String lutName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		// Keys and values are passed as two arrays of equal length, giving one key paired with one
		// value.
		String[] lutKeys = {"*:*bitcomet.com"};
		String[] lutValues = {"9"};
		
		try {
			// The previous level's session changes come first, and a failure there skips the table
			// update and goes straight to the notification.
			prevUpgradeApi.upgradeSce(sessionObject, p);
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutName, lutKeys, lutValues);
			return true;
		} catch (Exception e) {
			Notification notification = new Notification("Failed to update tunable, tunable name:" + tunable+ UpgradeUtilities.getLastErrorMessage(), 
					(byte) 2,(byte) 2,(byte) 0);
			notification.setUserData(sessionObject);  
			Engage.fireNotification(notification);
		}
		throw new ApplyException("Cannot upgrade Sce");
	}

	/**
	 * Both upgrade paths use this value for the contains check and for the append, so changing the
	 * version field changes which policies count as already upgraded.
	 */
	public String getVersion() {
		return ";"+version;
	}
	
	/**
	 * With the version field as set, getVersion contains "PP", so the fixed text is skipped. The
	 * earlier level's description is requested, UpgradeUtilities is put in description-only mode
	 * with this version, and commonUpgradePolicy is replayed with a null policy; exceptions from
	 * the replay are printed and ignored, and the returned text is what
	 * UpgradeUtilities.upgradeDescription holds afterwards.
	 */
	public String getDescription() {
		if (!getVersion().contains("PP"))
			return "This is an FCS version, changes are detailed in release notes.";
		prevUpgradeApi.getDescription();
		// These settings live in UpgradeUtilities, not in this object, so they have to be in place
		// before commonUpgradePolicy starts calling the helpers.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try {
			commonUpgradePolicy(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}

	/**
	 * Applies the additions shared by default and ordinary policies. Most helper calls sit in
	 * their own try block that only sets isFailure, so one failed addition does not stop later
	 * ones; once all have been attempted a single Exception reports that at least one failed. The
	 * return value, the result of the last call that returned normally, reaches callers only when
	 * nothing failed.
	 */
	private boolean commonUpgradePolicy(Policy p) throws Exception {
		boolean success = true;
		boolean isFailure = false;
	
		//protocols
		try {
			// The protocol is added before the signatures that refer to it by name as their last
			// argument, and the same protocol-then-signatures order repeats for every protocol
			// below.
			success = UpgradeUtilities.addProtocol(p, "WhatsApp", 1178);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "WhatsApp Message flow ", 185598720, "WhatsApp");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "WhatsApp Data Transfer", 185598208, "WhatsApp");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "WhatsApp jabber flow", 185598464, "WhatsApp");
		} catch (Exception e2) {
			isFailure = true;
		}
		
		try {
			success = UpgradeUtilities.addProtocol(p, "SpiralKnights", 1182);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "SpiralKnights TCP-control flow ", 269091072, "SpiralKnights");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "SpiralKnights UDP-Game flow ", 269091328, "SpiralKnights");
		} catch (Exception e2) {
			isFailure = true;
		}
		
		try {
			success = UpgradeUtilities.addProtocol(p, "gPlex", 1184);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "gPlex Data Flow-UDP ", 86311168, "gPlex");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "gPlex Control Flow-UDP ", 86311424, "gPlex");
		} catch (Exception e2) {
			isFailure = true;
		}
		
		try {
			success = UpgradeUtilities.addProtocol(p, "MagicJack", 1185);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "MagicJack Login", 86376704, "MagicJack");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "MagicJack Call", 86376960, "MagicJack");
		} catch (Exception e2) {
			isFailure = true;
		}

		try {
			success = UpgradeUtilities.addProtocol(p, "Olivephone", 1186);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "Olivephone over TCP", 185599232, "Olivephone");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "Olivephone over UDP", 185599488, "Olivephone");
		} catch (Exception e2) {
			isFailure = true;
		}
		
		try {
			success = UpgradeUtilities.addProtocol(p, "iTel", 1187);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "iTel Data Flow UDP", 86442240, "iTel");
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "iTel Control Flow UDP", 86442496, "iTel");
		} catch (Exception e2) {
			isFailure = true;
		}
		

		
		//***********Flavors**********************************
		try {
		// addFlavor creates the flavor with its first item, and the addFlavorItem calls that
		// follow append further items under the same name. In these four-slot arrays the first
		// slot holds a host pattern and the second a path pattern, and null leaves a slot unset.
		success = UpgradeUtilities.addFlavor(p, "31SMS", 2, new String[] {
				"*31sms.com", "/advertisements*", null, null });		
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/appointment*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/batch*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/chunks*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/media*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/messages/*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/openx*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/users*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "31SMS", 2, new String[] {
				"*31sms.com", "/www*", null, null });
		} catch (Exception e) {isFailure = true;}
		
		try {
			success = UpgradeUtilities.addFlavor(p, "SpiralKnights http", 2,
					new String[] { "*spiralknights.com", "/images*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "SpiralKnights http", 2,
					new String[] { "*threerings.net", "/spiral*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			// Items are appended under the flavor's old name; upgradeDefaultPolicy renames it only
			// after this method returns.
			success = UpgradeUtilities.addFlavorItem(p, "Sky Player", 2,
					new String[] { "*fplive.net", "/bsb*", null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "Sky Player", 2,
					new String[] { "*vodclips.sky.com", null, null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "Sky Player", 2,
					new String[] { "*mobile-tv.sky.com", null, null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "Sky Player", 2,
					new String[] { "*cdn.sky.com", null, null, null });
		} catch (Exception e) {isFailure = true;}
		try {
			success = UpgradeUtilities.addFlavorItem(p, "Sky Player", 2,
					new String[] { "*edgecastcdn.net", null, null, null });
		} catch (Exception e) {isFailure = true;}

		try {
			// The item shape follows the type number: types 2 and 4 take four-slot arrays here,
			// while type 1 below takes a single pattern.
			success = UpgradeUtilities.addFlavor(p, "SkyGoReferer", 4,
					new String[] { "*go.sky.com", "/SVOD*", null, null });
		} catch (Exception e) {isFailure = true;}

		try {
			success = UpgradeUtilities.addFlavor(p, "SkyGoUserAgent", 1, new String[] { "SkyGo*" });
		} catch (Exception e) {isFailure = true;}

		
		try {
			success = UpgradeUtilities.addProtocol(p, "TeamViewer", 1179);
		} catch (Exception e2) {isFailure = true;}
		
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "TeamViewer TCP", 285409536, "TeamViewer");
		} catch (Exception e2) {isFailure = true;}
		
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "TeamViewer UDP", 285409792, "TeamViewer");
		} catch (Exception e2) {isFailure = true;}

		try {
			// A null first slot leaves only the path pattern to describe these items.
			success = UpgradeUtilities.addFlavor(
					p,
					"TeamViewerReq",
					2,
					new String[] { null,
							"/din.aspx*", null, null });
		} catch (Exception e) {isFailure = true;}
		
		try {
			success = UpgradeUtilities.addFlavor(
					p,
					"TeamViewerRes",
					2,
					new String[] { null,
							"/dout.aspx*", null, null });
		} catch (Exception e) {isFailure = true;}

		//zones
		try {
			// All zone additions share one try block, so the first failing call skips every
			// remaining address; addZone creates the zone with its first address and fourteen
			// addZoneItem calls each append one more.
			String[] zoneitem = new String[] { "58.254.134.204"};
			String[] zoneitem1 = new String[] { "58.254.134.205"};
			String[] zoneitem2 = new String[] { "58.254.134.206"};
			String[] zoneitem3 = new String[] { "58.254.134.207"};
			String[] zoneitem4 = new String[] { "58.254.134.233"};
			String[] zoneitem5 = new String[] { "58.254.134.235"};
			String[] zoneitem6 = new String[] { "58.254.134.236"};
			String[] zoneitem7 = new String[] { "58.254.134.238"};
			String[] zoneitem8 = new String[] { "125.39.150.138"};
			String[] zoneitem9 = new String[] { "125.39.150.139"};
			String[] zoneitem10 = new String[] { "125.39.149.44"};
			String[] zoneitem11 = new String[] { "222.141.53.63"};
			String[] zoneitem12 = new String[] { "222.141.53.64"};
			String[] zoneitem13 = new String[] { "222.141.53.65"};
			success = UpgradeUtilities.addZone(p, "ThunderZone","60.221.254.236");
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem1);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem2);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem3);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem4);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem5);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem6);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem7);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem8);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem9);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem10);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem11);
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem12);			
			success = UpgradeUtilities.addZoneItem(p, "ThunderZone",
			zoneitem13);			
		} catch (Exception e) {
			isFailure = true;
		}
		try {
			// This protocol and its signature have their own try blocks after the zone block, so
			// they are still attempted when a zone item fails.
			success = UpgradeUtilities.addProtocol(p, "Dropbox", 1180);
		} catch (Exception e2) {
			isFailure = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(p, "Dropbox upload/download", 134742016, "Dropbox");
		} catch (Exception e2) {
			isFailure = true;
		}
		
		// Reached only after every addition has been attempted; the plain Exception carries no
		// detail, so callers take the specifics from UpgradeUtilities.getErrorMessages.
		if (isFailure)
			throw new Exception("Cannot upgrade common Policy");

		return success;
	}
	


}
