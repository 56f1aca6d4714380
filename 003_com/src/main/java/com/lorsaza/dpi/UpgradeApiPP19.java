/*
 * Upgrades a Policy and the session's lookup tables to this release as one link in a chain: each
 * upgrade method can first hand its input to the UpgradeApiPP18 instance in prevUpgradeApi, then
 * apply its own changes. The policy's upgrade-version string is also the record of applied steps,
 * because each step appends its getVersion() marker and skips itself when that marker is already
 * present. upgradeDefaultPolicy and upgradePolicy share their protocol, signature, port and flavor
 * changes through commonUpgradePolicy, which getDescription also replays to build text. Problems
 * are gathered in UpgradeUtilities' error messages, and the policy paths clear these after
 * reporting them.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP19 implements UpgradeApiInterface{

	/**
	 * log4j logger used by upgradePolicy, which logs its problems as warnings instead of throwing.
	 */
	private static Category logcat = 
        Category.getInstance(UpgradeApiPP19.class);
	/**
	 * Bare release label; getVersion prefixes it with a semicolon to form the policy marker, while
	 * getDescription passes it to UpgradeUtilities unprefixed.
	 */
	public String version ="3.5.5 PP19";
	/**
	 * Previous link in the upgrade chain, created with each instance; the policy methods call it
	 * only when its marker is missing, while upgradeSce and getDescription always call it.
	 */
	public UpgradeApiPP18 prevUpgradeApi = new UpgradeApiPP18();
	
	public UpgradeApiPP19(){

	}

	/**
	 * Brings a default policy up to this release. It runs the previous step, then, only if this
	 * release's marker is absent, applies the common changes and adds the new services and
	 * elements. It returns true unchanged when the marker is already present, otherwise the value
	 * of the final addServiceElement call, and throws ApplyException after firing a notification
	 * if either stage fails.
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws  ApplyException {

                boolean result = true;
		
		// Any exception from the previous step is swallowed, so this release's changes are still
		// attempted on a partly upgraded policy.
		try{
			if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(policy);

		}catch(Exception e) {}

		// Read after the previous step, which may have appended its own marker.
		String upgradeVersion = policy.getUpgradeVersion();

		// The marker check keeps the step from running twice: a starting value "X" becomes
		// "X;3.5.5 PP19", and a second call finds the marker and goes straight to the return.
		if(!upgradeVersion.contains(getVersion())){
		
			try{

				// The marker is appended before the work runs, so it stays on the policy even when
				// commonUpgradePolicy then throws.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				// Its boolean result is discarded here; only whether it throws matters.
				commonUpgradePolicy(policy);

			}catch(Exception e){
				// The text embeds every error UpgradeUtilities collected during the common step,
				// and the policy is attached as user data before the notification is fired.
				Notification notification = new Notification("Please note the following problems: " + 
                                                            UpgradeUtilities.getErrorMessages(),
                                                            (byte) 2, (byte) 2,
                                                            (byte) 0);
                        	notification.setUserData(policy);
                        	Engage.fireNotification(notification);

                        	/* Clears up the error messages from UpgradeUtilities */
                        	UpgradeUtilities.clearErrorMessages();
                        	// Callers see only this generic message; the details went out in the
                        	// notification.
                        	throw new ApplyException("Cannot upgrade Default Policy");
	        	}

			// Unlike commonUpgradePolicy, these calls share one try block, so the first failure
			// skips every later addition. Each new service is created and given its parent before
			// any element is added to it.
			try {
                        	UpgradeUtilities.addServiceElement(policy,"Tunneling",
                                                            "SSL",null,null,3001);

				UpgradeUtilities.addService(policy, "OpenVPN");
    
    				UpgradeUtilities.setServiceParent(policy,"OpenVPN", "VPN");

                        	UpgradeUtilities.addServiceElement(policy,"OpenVPN",
                                                            "OpenVPN",null,null,3001);

                        	UpgradeUtilities.addService(policy, "Google Voice");

                        	UpgradeUtilities.setServiceParent(policy, "Google Voice",
                                                          "Voice and Video Calls");


				UpgradeUtilities.addServiceElement(policy,"Other P2P",
                                                            "LottoFile",null,null,3001);

				UpgradeUtilities.addServiceElement(policy,"Other P2P",
                                                            "Monkey3",null,null,3001);

				
				// These two calls name an HTTP Browsing flavor in the third slot, using the flavor
				// names that commonUpgradePolicy adds with addFlavor, so the common step has
				// already run by this point.
				UpgradeUtilities.addServiceElement(policy,"Other P2P",
                                                   "HTTP Browsing",
                                                   "Soribada Download",
                                                   null,3001);

				UpgradeUtilities.addServiceElement(policy,"Other P2P",
                                                   "HTTP Browsing",
                                                   "Monkey3 Download",
                                                   null,3001);

				UpgradeUtilities.addServiceElement(policy, "Google Voice",
                                                   "Google Voice", null,null,3001); 

                	   	// Only this last call sets result, so the method's return value reflects
                	   	// this one addition.
                	   	result = UpgradeUtilities.addServiceElement(policy, "PC Gaming",
                                                   "Steam", null,null,3001); 

        	        } catch (Exception e) {
                	        Notification notification = new Notification("Unable to add service element due to: " +
                                	 UpgradeUtilities.getErrorMessages(),
                                	 (byte) 2, (byte) 2, (byte) 0);
                        	notification.setUserData(policy);
                        	Engage.fireNotification(notification);

                        	/* Clears up the error messages from UpgradeUtilities */
                        	UpgradeUtilities.clearErrorMessages();
                        	throw new ApplyException("Cannot upgrade Default Policy");
               		}
		}

                return result;
        }

	/**
	 * Upgrades an existing policy with the same chain and marker checks as upgradeDefaultPolicy,
	 * but failures inside its try blocks are logged as warnings instead of thrown. It returns true
	 * when the marker was already present, otherwise the value of the last call that returned
	 * normally.
	 */
	public boolean upgradePolicy(Policy policy) throws  ApplyException {

		boolean result = true;
		boolean failure = false;

		// The previous step's exceptions are swallowed here too.
		try{
            if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
                prevUpgradeApi.upgradePolicy(policy);

		} catch(Exception e) {}

		String upgradeVersion = policy.getUpgradeVersion();

		if(!upgradeVersion.contains(getVersion())){

			// If the common step fails, its errors are logged and cleared, and the buddy-protocol
			// additions still run.
			try {
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
				// Each later call overwrites this value, so it survives only if every later call
				// throws.
				result = commonUpgradePolicy(policy);
			} catch(Exception exception){
				logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages()); 
				UpgradeUtilities.clearErrorMessages();
			}

		// Each pairing has its own try block so one failure does not stop the rest; failure
		// records that at least one threw, and the errors are logged once after the block.
		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
							"SSL", "HTTP Tunnel");
                }
                catch (Exception exception) {
                        failure = true;
                }

		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
							"OpenVPN", "ESP");
                }
                catch (Exception exception) {
                        failure = true;
                }

		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
							"Steam", "Counter Strike");
                }
                catch (Exception exception) {
                        failure = true;
                }
		
		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
							"Google Voice", "Naver");
                }
                catch (Exception exception) {
                        failure = true;
                }

		// The nine-argument form takes two groups of four values: the first names an HTTP Browsing
		// flavor added in commonUpgradePolicy with null and 3001, and the second pairs it with
		// v-share.
		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
					       "HTTP Browsing","Soribada Download",null,3001, "v-share", null, null, 3001);
                }
                catch (Exception exception) {
                        failure = true;
                }

		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
					"HTTP Browsing", "Monkey3 Download", null,3001, "v-share", null, null, 3001);
                }
                catch (Exception exception) {
                        failure = true;
                }

		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
					"LottoFile", "v-share");
                }
                catch (Exception exception) {
                        failure = true;
                }

		try {
                	result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
					"Monkey3", "v-share");
                }
                catch (Exception exception) {
                        failure = true;
                }
		}

		// This check sits outside the marker test, but failure can only become true inside it, so
		// a skipped upgrade logs nothing.
		if (failure){
			logcat.warn("Unable to add service element due to: " +
				UpgradeUtilities.getErrorMessages());
			UpgradeUtilities.clearErrorMessages();
		}

                return result;
        }


	 /**
	  * Edits lookup tables through the session after running the previous release's SCE step.
	  * Unlike the policy methods it has no marker check, so every call reapplies both. It returns
	  * true on success and otherwise throws ApplyException, so it never returns false.
	  */
	 public boolean upgradeSce(SessionObject sessionObject, Policy policy)
                throws ApplyException {

		// Stays empty; it is only concatenated into the failure notification text.
		String[] tunableNames = new String[0];
        try{



			// This call is inside the try, so a failure in the previous step skips this release's
			// table edits and is reported as this step's failure.
			prevUpgradeApi.upgradeSce(sessionObject, policy);
			String lt_name = "GT_LUT_DestPortBasedProtocolsPostMultipleSig";
			// The removal runs before the additions below, and the five entries are passed to
			// UpgradeUtilities exactly as written.
			String[] lt_values = {"0.6.1.187:0xffffffff","0.6.3.227:0xffffffff","0.6.3.225:0xffffffff","0.6.3.226:0xffffffff","0.6.2.73:0xffffffff"};

			UpgradeUtilities.removeEntriesFromLookupTable(sessionObject,lt_name,lt_values);
			
			lt_name = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
			String[] lt_values1 = {"*:*skype.com"};

			UpgradeUtilities.removeEntriesFromLookupTable(sessionObject,lt_name,lt_values1);
			
			lt_name = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
			String[] lt_values2 = {"/voice*:*"};
			// Each value array is passed with an app_names array of the same length, one name per
			// value here.
			String[] app_names = {"10"};
		
			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lt_name, lt_values2, app_names);

			// The host table is edited by four separate single-entry calls, with lt_name set to
			// the same table name each time.
			lt_name = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
			String[] lt_values3 = {"www.google.co*:*"};
			String[] app_names1 = {"15"};

			UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lt_name, lt_values3, app_names1);

			lt_name = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
                        String[] lt_values4 = {"google.co*:*"};
                        String[] app_names2 = {"15"};

                        UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lt_name, lt_values4, app_names2);


			lt_name = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
                    	String[] lt_values5 = {"*:*dnagen.bittorrent.com"};
                    	String[] app_names3 = {"16"};

                    	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lt_name, lt_values5, app_names3);

			lt_name = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
                        String[] lt_values6 = {"*:*btdna.bittorrent.com"};
                        String[] app_names4 = {"16"};

                        UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lt_name, lt_values6,app_names4);
			
			return true;
	


		}catch(Exception exception){

                                // The user data here is the session object, not the policy, and
                                // the text carries only UpgradeUtilities' last error message
                                // rather than the full list.
                                Notification notification = new Notification("Failed to update tunable, tunable name:"+
                                                            tunableNames+
                                                            UpgradeUtilities.getLastErrorMessage(),
                                                            (byte) 2, (byte) 2,
                                                            (byte) 0);
                                notification.setUserData(sessionObject);
                                Engage.fireNotification(notification);

                                throw new ApplyException("Cannot upgrade Sce");
		}

		
	}

	/**
	 * The semicolon prefix lets markers from several releases be concatenated into one
	 * upgrade-version string and found with contains.
	 */
	public String getVersion(){
		return ";"+version;
	}

	/**
	 * Builds the readable change list for this release by replaying commonUpgradePolicy in
	 * description mode.
	 */
	public String getDescription() {

		// With version at "3.5.5 PP19", getVersion() contains "PP", so this early return is taken
		// only if the public field is changed.
		if(!getVersion().contains("PP"))
			return "This is an FCS version, changes are detailed in release notes.";

		// The previous link's returned text is discarded; only upgradeDescription is read at the
		// end.
		prevUpgradeApi.getDescription();

		// Both settings are static on UpgradeUtilities and are set before the run, so the
		// null-policy call below executes with description-only mode on and this version recorded.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);

		try{
			// Any exception here, including the one thrown when any step fails, is printed, and
			// the collected description is still returned.
			commonUpgradePolicy(null);
		}catch(Exception e){
			e.printStackTrace();
		}

		return UpgradeUtilities.upgradeDescription.getFullDescription();

	}

        /**
         * Applies every protocol, signature, port and flavor change for this release. Each step
         * has its own try block so all are attempted. If any threw, a generic Exception is raised
         * once all have run; otherwise the method returns the value of the last step, the final
         * addFlavor call.
         */
        private boolean commonUpgradePolicy(Policy policy) throws Exception{
                boolean result = true;
		boolean failure = false;

		try {
                                // Each protocol is added before the signatures that name it as
                                // their owner in the last argument, here and for each later
                                // protocol group.
                                result = UpgradeUtilities.addProtocol(policy,"SSL", 1100);
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"SSL", 167837696, "SSL");
                } catch(Exception exception){
				failure = true;
                     }

		try { 
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"SSL Aged Continuation", 167837952, "SSL");
                } catch(Exception exception){
     				failure = true; 
                     }

		// Each TLS port (443 https, 995 pop3s, 993 imaps, 994 ircs) is added twice, once for SSL
		// and once for SSL Aged Continuation.
		try { 
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "https", 443,"SSL");
                } catch(Exception exception){
				failure = true;
                     }  

		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"https",443,"SSL Aged Continuation");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"pop3s",995,"SSL");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"pop3s",995,"SSL Aged Continuation");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"imaps",993,"SSL");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"imaps",993,"SSL Aged Continuation");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"ircs",994,"SSL");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,"ircs",994,"SSL Aged Continuation");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                // The old UDP range 27000–27015 is removed before the wider range
                                // 27000–27018 is added under the same names.
                                result = UpgradeUtilities.removePortBasedProtocolElement(policy,"Counter Strike",27000,27015,"Quake3 Gaming Server","UDP");
			             } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,"Counter Strike",27000,27018,"Quake3 Gaming Server");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addProtocol(policy,"Google Voice", 1099);
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Google Voice over HTTPS", 85524480, "Google Voice");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addProtocol(policy,"OpenVPN", 1098);
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"PSK-Based OpenVPN over TCP", 167970048, "OpenVPN");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"PSK-Based OpenVPN over UDP", 167970304, "OpenVPN");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Credentials-Based OpenVPN over UDP", 167969536, "OpenVPN");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Credentials-Based OpenVPN over TCP", 167969792, "OpenVPN");
                } catch(Exception exception){
				failure = true;
		}
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Certificate-Based OpenVPN over TCP", 167969280, "OpenVPN");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Certificate-Based OpenVPN over UDP", 167969024, "OpenVPN");
                } catch(Exception exception){
				failure = true;
                     }

		// UDP port 1194 is registered with Generic as its last argument, where the other port
		// calls pass the protocol's own name.
		try {
                                result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,"OpenVPN",1194,"Generic");
                } catch(Exception exception){
				failure = true;
                     }

		try { 
				result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Bittorrent Networking DNA", 118098688, "Bittorrent");
                } catch(Exception exception){
				failure = true;
                     }

		try {
				result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Bittorrent Networking DNA - Unidirectional Client Request ", 118098944, "Bittorrent");
                } catch(Exception exception){
				failure = true;
                     }

		try {
				result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Bittorrent File Transfer DNA", 118099200, "Bittorrent");
                } catch(Exception exception){
				failure = true;
                     }

		try {
				result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Bittorrent File Transfer DNA - Unidirectional Client Request ", 118099456, "Bittorrent");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addProtocol(policy,"Steam",1097);
                } catch(Exception exception){
				failure = true;
                     }
                try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Steam Download",268636160, "Steam");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Steam Friends",268640256, "Steam");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addProtocol(policy,"LottoFile",1095);
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"LottoFile over TCP",121176320, "LottoFile");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"LottoFile over TCP - Unidirectional Client Request", 121176576, "LottoFile");
                } catch(Exception exception){
				failure = true;
                     }

		try {
                                result = UpgradeUtilities.addProtocol(policy,"Monkey3",1096);
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Monkey3 over TCP",121241856, "Monkey3");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                result = UpgradeUtilities.addNewSignatureToProtocol(policy,"Monkey3 over TCP - Unidirectional Client Request", 121242112, "Monkey3");
                } catch(Exception exception){
				failure = true;
                     }
		try {
                                // A four-slot value array with slots 1 and 3 left null, passed
                                // with the number 2; the same flavor name is used by the HTTP
                                // Browsing service elements.
                                String valFlavorSb[] = {"*sbdown.soribada.com", null, "*.cgi", null};

                                result = UpgradeUtilities.addFlavor(policy,"Soribada Download", 2, valFlavorSb);

                 } catch(Exception exception){
				failure = true;
                     }
		try {
                                String valFlavorM3[] = {"*streaming6.monkey3.co.kr", null, "*.odf", null};

                                result = UpgradeUtilities.addFlavor(policy,"Monkey3 Download", 2, valFlavorM3);

                 } catch(Exception exception){
				failure = true;
                     } 

		// Checked only after all steps, so a failure in one step never prevents the later ones;
		// callers get no detail beyond UpgradeUtilities' error list.
		if (failure){
            		throw new Exception("Cannot upgrade common Policy");
        	}   

        // Value from the last step that returned normally; earlier results are overwritten.
        return result;
	}
}
