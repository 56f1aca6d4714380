/*
 * Applies one level of a chained policy upgrade. Each public upgrade method first hands the policy
 * or session to the previous level in prevUpgradeApi, then applies this level's own changes.
 * Policy changes are guarded by a marker string appended to the policy's upgrade version, so a
 * policy that already carries the marker is left alone; upgradeSce has no such guard.
 * commonUpgradePolicy creates the protocols, signatures, flavors, zone and family-filter entries
 * that upgradeDefaultPolicy and upgradePolicy then refer to by name when they add service
 * elements, so it runs before them. getDescription reuses commonUpgradePolicy with a null policy
 * after switching shared UpgradeUtilities state into description mode.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP40 implements UpgradeApiInterface {

    /**
     * Log4j category shared by all instances; only upgradePolicy writes to it, using warn where
     * upgradeDefaultPolicy would fire a notification and throw.
     */
    private static Category logcat = Category.getInstance(UpgradeApiPP40.class);
    /**
     * Raw level name without the leading separator. getVersion prepends ";" to build the marker,
     * getDescription checks it for "PP", and setDescriptionVersion receives it unchanged. Because
     * the field is public and mutable, changing it changes the marker that later calls test for.
     */
    public String version = "4.1.0PP40";
    /**
     * The previous level in the chain. Each public method except getVersion calls into it before
     * doing its own work, so a policy or session that skipped several levels is brought up through
     * all of them in order.
     */
    public UpgradeApiPP39 prevUpgradeApi = new UpgradeApiPP39();

    /**
     * Upgrades a default policy. It first lets the previous level run, then runs
     * commonUpgradePolicy, then adds new elements to named services. A failure in
     * commonUpgradePolicy or in the element additions fires a notification carrying the policy and
     * throws ApplyException. It returns true when the marker is already present, and otherwise the
     * value of the last addServiceElement call.
     */
    public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
        boolean result = true;

        try {
            // The previous level runs only when its own marker is not yet in the upgrade version.
            // Any exception from that check or from the previous level is caught and dropped, so
            // this level's changes are still attempted on a partly upgraded policy.
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
                prevUpgradeApi.upgradeDefaultPolicy(policy);
            }
        } catch (Exception ex) {
        }

        // The version is read again after the previous level may have extended it. For example,
        // ";4.1.0PP38;4.1.0PP39" does not contain ";4.1.0PP40", so this level runs and the string
        // becomes ";4.1.0PP38;4.1.0PP39;4.1.0PP40".
        String version = policy.getUpgradeVersion();
        if (!version.contains(getVersion())) {
            try {
                // The marker is appended before any change is made. If a later step throws, the
                // same policy object already carries the marker, and a second call on it skips
                // this level.
                policy.setUpgradeVersion(version.concat(getVersion()));
                // commonUpgradePolicy attempts every step and throws once at the end if any step
                // failed. Here that single exception aborts the whole default upgrade before any
                // service element is added, because the elements below name protocols, flavors and
                // the zone that it creates.
                commonUpgradePolicy(policy);
            } catch (Exception ex) {
                // The text joins a fixed prefix with the error messages collected in
                // UpgradeUtilities. The policy is attached as user data so whoever handles the
                // notification can tell which policy failed.
                Notification notification = new Notification(
                        "Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                // The collected messages are cleared after they are read, so a later notification
                // or log line does not repeat them.
                UpgradeUtilities.clearErrorMessages();
                // Only a fixed message reaches the caller; the detailed messages travel in the
                // notification fired just above.
                throw new ApplyException("Cannot upgrade Default Policy");
            }

            // In every addServiceElement call the second argument names the target service. The
            // next three slots hold a protocol, a flavor and a zone, matching names passed to
            // addProtocol, addFlavor and addZone in commonUpgradePolicy. Unused slots are null.
            // Every call passes the same final value, 3001.
            try {

                //Change: new element 'Apple Maps' in Location Based Services.
                UpgradeUtilities.addServiceElement(policy, "Location Based Services", "Apple Maps", null, null, 3001);
                // The same name is used in both the protocol slot and the flavor slot, because
                // commonUpgradePolicy creates both a protocol and a flavor under it. The two calls
                // add two separate elements to the service.
                UpgradeUtilities.addServiceElement(policy, "Location Based Services", null, "Apple Maps", null, 3001);

                //Change: service 'PC Gaming' new element 'Dota2'.
                UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Dota2", null, null, 3001);

                // Change: new elements "WuakiTV" in service "Other Internet Video".
                UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "WuakiTV", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "WuakiTV_Host", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "WuakiTV_Uagent", null, 3001);

                //Change: New element: "TunnelBear" in VPN services.
                UpgradeUtilities.addServiceElement(policy, "IPSec VPN", "TunnelBear", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "IPSec VPN", null, "TunnelBear_agent", null, 3001);

                //New service: Bitcoin (Trading).
                UpgradeUtilities.addService(policy, "BitCoin");
                // The service must exist before its parent and counter are set, so addService
                // comes first. The counter values 112 here and 113 for the second new service
                // below are continued by commonUpgradePolicy, which sets 114 to 117 on four
                // existing services.
                UpgradeUtilities.setServiceParent(policy, "BitCoin", "Trading");
                UpgradeUtilities.setServiceGlobalCounter(policy, "BitCoin", 112);
                // The new service's first element reuses the service's own name in the protocol
                // slot, which matches the protocol created in commonUpgradePolicy.
                UpgradeUtilities.addServiceElement(policy, "BitCoin", "BitCoin", null, null, 3001);

                //Change: New element: "Bitmessage" in IM services.
                UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "Bitmessage", null, null, 3001);

                //Change: New element: "SpeedTest" in Other Net Admin services.
                UpgradeUtilities.addServiceElement(policy, "Other Net Admin", "SpeedTest", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Net Admin", null, "SpeedTest_UA", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Net Admin", null, "SpeedTest", null, 3001);

                //Change: New element new buddy: Teamviewer in Terminals services.
                UpgradeUtilities.addServiceElement(policy, "Terminals", null, "Teamviewer", null, 3001);

                //Change: Add new element in service: Other Internet Video.
                UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "Tivibu", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "Tivibu_Host", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "Tivibu_Uagent", null, 3001);

                //Change: SAT1 elements added to service "Audio and Video over HTTP".
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "SAT1_referer", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "SAT1_Url", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "SAT1", null, null, 3001);

                //New element to service Other VPN: DroidVPN.
                UpgradeUtilities.addServiceElement(policy, "Other VPN", "DroidVPN", null, null, 3001);


                //Change: new element: myvideo_de in Audio and Video over HTTP.
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "myvideo_de", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "myvideo_de_host", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "myvideo_de_Referer", null, 3001);

                //Change: new service TTNET Muzik (Streaming).
                UpgradeUtilities.addService(policy, "TTNET Muzik");
                UpgradeUtilities.setServiceParent(policy, "TTNET Muzik", "Streaming");
                UpgradeUtilities.setServiceGlobalCounter(policy, "TTNET Muzik", 113);
                UpgradeUtilities.addServiceElement(policy, "TTNET Muzik", "TTNET Muzik HTTPS", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "TTNET Muzik", null, "TTNET Muzik Flavor", null, 3001);
                // The only call in this method with both a protocol and a zone. The protocol is
                // not created in this file and is expected to exist already; the zone is built by
                // addZone and addZoneItem in commonUpgradePolicy.
                UpgradeUtilities.addServiceElement(policy, "TTNET Muzik", "RTMP", null, "TTNET Muzik Zone", 3001);

                //Change: new element: NDRMediathek in Audio and Video over HTTP.
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "NDRMediathek", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "NDRMediathek_URL", null, 3001);

                //Change: new element: ZDF Mediathek in Audio and Video over HTTP.
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "ZDF_Mediathek Host", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "ZDF_Mediathek Referer", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "ZDF_Mediathek RTMP", null, null, 3001);

                //Change: new element: SinaWeibo in Other Social Sites.
                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "SinaWeibo", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "SinaWeibo_host", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "SinaWeibo_Referer", null, 3001);

                //Change: new element: TencentWeibo in Other Social Sites.
                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", "TencentWeibo", null, null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "TencentWeibo_Host", null, 3001);
                UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "TencentWeibo_referer", null, 3001);

                //Change: new element: Viber HTTP.
                UpgradeUtilities.addServiceElement(policy, "Viber", "Viber HTTP", null, null, 3001);
                // result is assigned only here, so this last call decides the returned value; the
                // return values of all earlier calls in this block are discarded.
                result = UpgradeUtilities.addServiceElement(policy, "Viber", null, "Viber_Referer", null, 3001);

            } catch (Exception ex) {
                // Any exception in the element block ends the method here. Elements added before
                // the failing call stay in the policy, and the version marker stays appended.
                Notification notification = new Notification(
                        "Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                UpgradeUtilities.clearErrorMessages();
                throw new ApplyException("Cannot upgrade Default Policy");
            }
        }
        return result;
    }

    /**
     * Upgrades a policy other than the default. Instead of adding to named services, it adds each
     * new element next to an existing element found by protocol, flavor or zone. Failures are
     * logged rather than thrown, so this method returns normally even when steps fail.
     */
    public boolean upgradePolicy(Policy policy) throws ApplyException {

        boolean result = true;
        // Set by any failing element block. It is checked only once, after all blocks have run, so
        // a single warning covers every failure.
        boolean failed = false;

        try {
            // Same guard as in upgradeDefaultPolicy: the previous level runs only when its marker
            // is missing, and any exception from it is discarded.
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
                prevUpgradeApi.upgradePolicy(policy);
            }
        } catch (Exception ex) {
        }

        String version = policy.getUpgradeVersion();
        if (!version.contains(getVersion())) {
            try {
                // The marker is appended before the changes run. Because failures below are only
                // logged, a partly failed pass still leaves the marker in place.
                policy.setUpgradeVersion(version.concat(getVersion()));
                // Unlike the default path, an exception from commonUpgradePolicy is logged and
                // cleared, and the element additions still run even though some of the names they
                // refer to may be missing.
                result = commonUpgradePolicy(policy);

            } catch (Exception ex) {
                logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
                UpgradeUtilities.clearErrorMessages();
            }

            try {
                // Argument layout: the first group of four (protocol, flavor, zone, 3001)
                // describes the new element, laid out as in addServiceElement. The second group of
                // four describes an existing element in the same slots and is used as the
                // reference. Here both groups fill only the protocol slot.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Apple Maps",
                        null, null, 3001, "GoogleMaps", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                // Same reference element as the call above, but the new name goes in the flavor
                // slot, so a second element is added for the flavor of the same name.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "Apple Maps", null, 3001, "GoogleMaps", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Dota2",
                        null, null, 3001, "doom", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            // These three calls share one try block. If the first throws, the other two are
            // skipped, whereas calls in separate blocks, such as the two just above, are attempted
            // independently.
            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "WuakiTV",
                        null, null, 3001, "HyppTV", null, null, 3001);

                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "WuakiTV_Host", null, 3001, "HyppTV", null, null, 3001);

                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "WuakiTV_Uagent", null, 3001, "HyppTV", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "TunnelBear",
                        null, null, 3001, "isakmp", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "TunnelBear_agent", null, 3001, "isakmp", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }


            // The new element is added beside an existing protocol element; the new service
            // created by name in upgradeDefaultPolicy is not created on this path.
            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "BitCoin",
                        null, null, 3001, "FIX", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Bitmessage",
                        null, null, 3001, "ooVoo", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }


            // The first call adds the protocol element; the next two add the user-agent flavor and
            // the host flavor. All three use the same reference protocol, and a failure stops the
            // rest of the group.
            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SpeedTest",
                        null, null, 3001, "ICMP", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "SpeedTest_UA", null, 3001, "ICMP", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "SpeedTest", null, 3001, "ICMP", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "Teamviewer", null, 3001, "citrixima", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Tivibu",
                        null, null, 3001, "HyppTV", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "Tivibu_Host", null, 3001, "HyppTV", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "Tivibu_Uagent", null, 3001, "HyppTV", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            // All three new elements take their place from one existing reference protocol.
            // Elements added before a failing call stay in the policy.
            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SAT1",
                        null, null, 3001, "Video over HTTP", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "SAT1_referer", null, 3001, "Video over HTTP", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "SAT1_Url", null, 3001, "Video over HTTP", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "DroidVPN",
                        null, null, 3001, "PacketiX", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "myvideo_de",
                        null, null, 3001, "Pandora", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "myvideo_de_host", null, 3001, "Pandora", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "myvideo_de_Referer", null, 3001, "Pandora", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }
            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "TTNET Muzik HTTPS",
                        null, null, 3001, "Ustream", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "TTNET Muzik Flavor", null, 3001, "Ustream", null, null, 3001);
                // The one call on this path that fills the zone slot of the new element. The
                // reference is the same protocol used by the two calls before it.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "RTMP",
                        null, "TTNET Muzik Zone", 3001, "Ustream", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "NDRMediathek",
                        null, null, 3001, "Pandora", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "NDRMediathek_URL", null, 3001, "Pandora", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "ZDF_Mediathek Host", null, 3001, "Pandora", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "ZDF_Mediathek Referer", null, 3001, "Pandora", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "ZDF_Mediathek RTMP",
                        null, null, 3001, "Pandora", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                // Here the reference element is found by its flavor slot, not its protocol slot;
                // the reference's protocol is null. The calls for the two social-site groups below
                // follow the same pattern.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SinaWeibo",
                        null, null, 3001, null, "LinkedIn", null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "SinaWeibo_host", null, 3001, null, "LinkedIn", null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "SinaWeibo_Referer", null, 3001, null, "LinkedIn", null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "TencentWeibo",
                        null, null, 3001, null, "LinkedIn", null, 3001);

                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "TencentWeibo_Host", null, 3001, null, "LinkedIn", null, 3001);

                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "TencentWeibo_referer", null, 3001, null, "LinkedIn", null, 3001);
            } catch (Exception ex) {
                failed = true;
            }

            // The last block; result keeps whatever this block's last successful call returned, or
            // the value of any earlier call if this block throws first.
            try {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Viber HTTP",
                        null, null, 3001, "Viber over TCP", null, null, 3001);
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,
                        "Viber_Referer", null, 3001, "Viber over TCP", null, null, 3001);
            } catch (Exception ex) {
                failed = true;
            }
        }

        // The collected error messages are logged once and cleared after all blocks have run. They
        // may include messages left by commonUpgradePolicy only if those were not already cleared
        // after its own failure.
        if (failed) {
            logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
            UpgradeUtilities.clearErrorMessages();
        }
        return result;
    }

    /**
     * Updates the running system's settings through the session: first the previous level, then
     * three tunables, then three lookup tables. There is no version marker check, so every call
     * repeats all of it. Any failure, including one from the previous level, stops the rest, fires
     * a notification and throws ApplyException.
     */
    public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException {
        String[] name = new String[0];
        String tableName2 = "GT_LUT_RTMP_PAGEURL";
        // Parallel arrays: the key at index i maps to the value at index i, so both arrays need
        // the same length (five here). Two keys share the value "23", which is allowed because
        // only the keys must differ.
        String[] pageURLPattern = {"*sat1.de:*", "*myvideo.de:*", "*:/zdfmediathek*", "*:/zdf/mediathek*", "*weibo.com:*"};
        String[] LUTPageURLValues = {"21", "22", "23", "23", "24"};

        String tableName3 = "GT_VideoTURSupportedProtocolSignaturesLUT";
        // Seven of the eight keys repeat signature ids registered with addNewSignatureToProtocol
        // in commonUpgradePolicy. Each of those seven signatures is also passed to
        // addSignaturesToFamiliesFilter there with the value 17. All eight keys map to "1".
        String[] supportedProtocolSignatures = {"220664064", "220733952", "220790784", "253034752", "220659712", "220397824", "220598272", "252969216"};
        String[] supportedProtocolSignaturesValue = {"1", "1", "1", "1", "1", "1", "1", "1"};

        String HTTPHosttableName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
        // Four keys mapped to "31" through "34" in order. Two of these patterns end with the two
        // host patterns that commonUpgradePolicy removes from an existing flavor with
        // removeFlavorItem.
        String[] HTTPHostPattern = {"ndr_fs*:*", "*:*share.viber.com", "*:*amazonaws.com", "*:*cdn.viber.com"};
        String[] HTTPBasedProtocolsHostIDs = {"31", "32", "33", "34"};


        try {
            // The previous level runs inside the same try block, so its failure skips this level's
            // tunables and tables and is reported through this method's notification.
            prevUpgradeApi.upgradeSce(sessionObject, policy);
            // Each setTunables call passes one name and one value in parallel arrays. The values
            // are strings inside an Object array, and the three calls are independent of each
            // other's values.
            UpgradeUtilities.setTunables(sessionObject, new String[]{"PL_AGING_GOOGLE_EARTH"}, new Object[]{"1200"});

            UpgradeUtilities.setTunables(sessionObject, new String[]{"PL_AGING_TEAMVIEWER_UDP"}, new Object[]{"300"});

            UpgradeUtilities.setTunables(sessionObject, new String[]{"PL_AGING_VIBER_UDP"}, new Object[]{"300"});

            // The table name comes first, then the key array and the value array, which must line
            // up by index.
            UpgradeUtilities.addAndReplaceLookupTable(sessionObject, tableName2, pageURLPattern, LUTPageURLValues);
            UpgradeUtilities.addAndReplaceLookupTable(sessionObject, tableName3, supportedProtocolSignatures, supportedProtocolSignaturesValue);
            UpgradeUtilities.addAndReplaceLookupTable(sessionObject, HTTPHosttableName, HTTPHostPattern, HTTPBasedProtocolsHostIDs);

            // Returns true only after all six updates complete; there is no false result, since
            // any failure throws instead.
            return true;
        } catch (Exception ex) {
            // The notification carries the session object as user data and appends the last error
            // message from UpgradeUtilities. Unlike the policy methods, the error messages are not
            // cleared here.
            Notification notification = new Notification(
                    "Failed to update tunable, tunable name:" + name + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
            notification.setUserData(sessionObject);
            Engage.fireNotification(notification);
            throw new ApplyException("Cannot upgrade Sce");
        }

    }

    /**
     * Get the current version. Note the implicit contract here. This must be a
     * ";" followed by the version String
     */
    public String getVersion() {
        // For the version field "4.1.0PP40" this returns ";4.1.0PP40". The leading ";" separates
        // markers when they are joined into one upgrade version string, so every level's marker
        // has to keep that form.
        return ";" + version;
    }

    /**
     * Get a description of the upgrade plugin.
     */
    public String getDescription() {
        // The branch depends only on whether the version contains "PP". A version without it
        // returns a fixed text, and neither the previous level nor commonUpgradePolicy is
        // consulted.
        if (!getVersion().contains("PP")) {
            return "This is an FCS version, changes are detailed in release notes.";
        } else {
            // The previous level runs first and its return value is discarded; only shared state
            // it leaves in UpgradeUtilities can reach the description returned below.
            prevUpgradeApi.getDescription();
            // Both settings must be in place before commonUpgradePolicy runs, because that call
            // gets no policy and depends on UpgradeUtilities being in description mode. Neither
            // setting is reset in this method.
            UpgradeUtilities.setDescriptionOnly(true);
            UpgradeUtilities.setDescriptionVersion(version);
            try {
                // Exceptions are printed and ignored, so a failing step still lets the method
                // return whatever description has been gathered so far.
                commonUpgradePolicy(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The text is read from the static upgradeDescription field, so it reflects every call
            // made since that shared state was last set up, not just this level's.
            return UpgradeUtilities.upgradeDescription.getFullDescription();
        }
    }

    /**
     * Creates the building blocks this level needs: protocols, signatures, flavors with their
     * items, one zone, service counters and family-filter entries. Each step sits in its own try
     * block so that one failure does not stop the rest. Any failure sets failed, and a single
     * generic Exception is thrown only after every step has been attempted. result holds the last
     * value assigned before the method ended.
     */
    private boolean commonUpgradePolicy(Policy policy) throws Exception {
        boolean result = true;
        boolean failed = false;

        try {
            // Protocol ids in this method run from 1343 to 1359 in order, one per new protocol,
            // seventeen in all, with no gaps or repeats; a further protocol would follow at 1360.
            result = UpgradeUtilities.addProtocol(policy, "Apple Maps", 1343);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // The last argument names the protocol the signature joins, so the protocol must
            // already exist; the signature name can differ from it, as it does here. The
            // family-filter step near the end refers to this signature by this exact name.
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "AppleMaps", 50868224, "Apple Maps");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*gspa21.ls.apple.com", null, null, null};
            // Throughout this method the array length follows the type argument: type 1 uses
            // one-slot arrays, while types 2 and 4 use four-slot arrays with unused slots set to
            // null.
            result = UpgradeUtilities.addFlavor(policy, "Apple Maps", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // The delete is attempted only when a flavor with this exact name exists, so a policy
            // without it passes through without error. The name differs from the flavor added just
            // above.
            if (UpgradeUtilities.getFlavor(policy, "Apple Map") != null) {
                UpgradeUtilities.safeDeleteFlavor(policy, "Apple Map");
            }
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "Dota2", 1344);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Dota2", 270008576, "Dota2");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "WuakiTV", 1345);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "WuakiTV", 220598272, "WuakiTV");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*wuaki.tv", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "WuakiTV_Host", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"Wuakitv*"};
            String flavor2[] = {"Wuaki.tv*"};
            result = UpgradeUtilities.addFlavor(policy, "WuakiTV_Uagent", 1, flavor1);
            // addFlavorItem adds to a flavor created by addFlavor, so it has to run after it. Both
            // calls share one try block, so if addFlavor throws, the item is not added.
            result = UpgradeUtilities.addFlavorItem(policy, "WuakiTV_Uagent", 1, flavor2);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "TunnelBear", 1346);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // One protocol receives three signatures, each in its own try block, so a failure on
            // one does not stop the others.
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TunnelBear SSL", 168042752, "TunnelBear");
        } catch (Exception ex) {
            failed = true;
        }


        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TunnelBear UDP", 168043008, "TunnelBear");
        } catch (Exception ex) {
            failed = true;
        }


        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TunnelBear TCP", 168043264, "TunnelBear");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"TunnelBear*"};
            result = UpgradeUtilities.addFlavor(policy, "TunnelBear_agent", 1, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "BitCoin", 1347);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "BitCoin_Protocol", 121659648, "BitCoin");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "Bitmessage", 1348);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Bitmessage", 195166464, "Bitmessage");
        } catch (Exception ex) {
            failed = true;
        }


        try {
            result = UpgradeUtilities.addProtocol(policy, "SpeedTest", 1349);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // Four signatures join one protocol inside a single try block; if any call throws, the
            // ones after it are skipped. The family-filter call near the end names all four.
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "SpeedTest", 50872576, "SpeedTest");
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "SpeedTest_http", 50872832, "SpeedTest");
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "SpeedTest_tcp", 50873088, "SpeedTest");
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "SpeedTest_url", 50873344, "SpeedTest");

        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"Speedtest*"};
            result = UpgradeUtilities.addFlavor(policy, "SpeedTest_UA", 1, flavor1);
        } catch (Exception ex) {
            failed = true;
        }


        try {
            String flavor[] = {"*speedtest.net", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "SpeedTest", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"client.teamviewer.com", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "Teamviewer", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // The signature joins a protocol that this method does not create, so the protocol
            // must already be in the policy. A tunable set in upgradeSce is tied to it by name.
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "GoogleEarthSSL", 251724544, "GoogleEarth");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "Tivibu", 1350);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Tivibu_SSL", 220659712, "Tivibu");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*tivibu.com.tr", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "Tivibu_Host", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"*webtv.ttnet.com.tr", null, null, null};
            // This item is added in its own try block, separate from the addFlavor call above, so
            // it is attempted even if creating the flavor failed.
            result = UpgradeUtilities.addFlavorItem(policy, "Tivibu_Host", 2, flavor1);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String flavor[] = {"Tivibu*"};
            result = UpgradeUtilities.addFlavor(policy, "Tivibu_Uagent", 1, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // The first slot is null and only the second is filled, unlike most four-slot arrays
            // here. The same array is used for a type 4 flavor and, just below, for a type 2
            // flavor.
            String flavor[] = {null, "/live/stream/de/SAT1*", null, null};
            result = UpgradeUtilities.addFlavor(policy, "SAT1_referer", 4, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {null, "/live/stream/de/SAT1*", null, null};
            result = UpgradeUtilities.addFlavor(policy, "SAT1_Url", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "SAT1", 1351);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "SAT1", 220664064, "SAT1");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "DroidVPN", 1352);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "DroidVPNTcp", 168046848, "DroidVPN");
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "DroidVPNUdp", 168047104, "DroidVPN");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "myvideo_de", 1353);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "myvideo_SSL", 220733696, "myvideo_de");
        } catch (Exception ex) {
            failed = true;
        }
        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "myvideo_RTMP", 220733952, "myvideo_de");
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String flavor[] = {"*myvideo.de", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "myvideo_de_host", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"*myvideo.ivwbox.de", null, null, null};
            result = UpgradeUtilities.addFlavorItem(policy, "myvideo_de_host", 2, flavor1);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String flavor2[] = {"*myv-img.de", null, null, null};
            result = UpgradeUtilities.addFlavorItem(policy, "myvideo_de_host", 2, flavor2);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*myvideo.de", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "myvideo_de_Referer", 4, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // Arguments are a family name, the signature names to include (which must match names
            // given to addNewSignatureToProtocol) and a numeric value. This method uses 1, 12, 14,
            // 15, 16, 17 and 18.
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "myvideo_de", new String[]{"myvideo_RTMP"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String IPAddress[] = {"93.155.106.10"};
            String IPAddress1[] = {"93.155.106.8"};
            String IPAddress2[] = {"88.255.67.49"};
            String IPAddress3[] = {"88.255.67.104/31"};
            String IPAddress4[] = {"88.255.67.109/31"};
            String IPAddress5[] = {"88.255.67.115"};
            String IPAddress6[] = {"88.255.67.118/31"};
            String IPAddress7[] = {"88.255.67.130"};
            String IPAddress8[] = {"88.255.67.133"};
            String IPAddress9[] = {"88.255.67.160/30"};
            String IPAddress10[] = {"88.255.67.164/31"};
            String IPAddress11[] = {"88.255.67.169"};

            // The zone is created with one entry, then twelve more are added one at a time,
            // thirteen entries in all. All fourteen calls share one try block, so a failure leaves
            // only the entries added before it.
            result = UpgradeUtilities.addZone(policy, "TTNET Muzik Zone", "88.255.67.245");
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress1);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress2);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress3);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress4);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress5);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress6);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress7);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress8);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress9);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress10);
            result = UpgradeUtilities.addZoneItem(policy, "TTNET Muzik Zone", IPAddress11);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "TTNET Muzik HTTPS", 1354);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TTNET Muzik HTTPS", 252969216, "TTNET Muzik HTTPS");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*ttnetmuzik.com.tr", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "TTNET Muzik Flavor", 2, flavor);

        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*ttnetpre.mncdn.com", null, null, null};
            result = UpgradeUtilities.addFlavorItem(policy, "TTNET Muzik Flavor", 2, flavor);

        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "NDRMediathek", 1355);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "NDRMediathek", 220790784, "NDRMediathek");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*ndr.de", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "NDRMediathek_URL", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }


        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "NDRMediathek", new String[]{"NDRMediathek"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*zdf.de", "/ZDFmediathek*", null, null};
            result = UpgradeUtilities.addFlavor(policy, "ZDF_Mediathek Referer", 4, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {

            String flavor1[] = {"*zdf.de", "/ZDFmediathek*", null, null};
            String flavor2[] = {"*zdf_hds_de-f.akamaihd.net", null, null, null};
            String flavor3[] = {"*zdf_hds_ng-f.akamaihd.net", null, null, null};
            String flavor4[] = {"*fstreaming.zdf.de", null, null, null};
            String flavor5[] = {"*player.zdf.de", null, null, null};
            String flavor6[] = {"*module.zdf.de", null, null, null};
            String flavor7[] = {"*ecms.zdf.de", null, null, null};
            String flavor8[] = {"*sofa01.zdf.de", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "ZDF_Mediathek Host", 2, flavor1);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor2);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor3);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor4);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor5);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor6);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor7);
            result = UpgradeUtilities.addFlavorItem(policy, "ZDF_Mediathek Host", 2, flavor8);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "ZDF_Mediathek RTMP", 1356);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "ZDF_Mediathek RTMP", 253034752, "ZDF_Mediathek RTMP");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "ZDF_Mediathek RTMP", new String[]{"ZDF_Mediathek RTMP"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "SAT1", new String[]{"SAT1"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "BRMediathek", new String[]{"BR_Mediathek"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Tivibu", new String[]{"Tivibu_SSL"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "SinaWeibo", 1357);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "SinaWeibo", 220667904, "SinaWeibo");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor[] = {"*weibo.com", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "SinaWeibo_host", 2, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"login.sina.com.cn", null, null, null};
            result = UpgradeUtilities.addFlavorItem(policy, "SinaWeibo_host", 2, flavor1);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String flavor[] = {"*weibo.com", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "SinaWeibo_Referer", 4, flavor);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "TencentWeibo", 1358);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "TencentWeibo_SSL", 285806592, "TencentWeibo");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"*t.qq.com", null, null, null};
            String flavor2[] = {"tcli.3g.qq.com", null, null, null};
            String flavor3[] = {"tfile.3g.qq.com", null, null, null};
            String flavor4[] = {"tf.3g.qq.com", null, null, null};
            String flavor5[] = {"*3gimg.qq.com", null, null, null};
            String flavor6[] = {"*qlogo.cn", "/mbloghead*", null, null};
            String flavor7[] = {"*qpic.cn", "/mblogpic*", null, null};
            String flavor8[] = {"c.video.qq.com", "/cgi-bin/tupready*", null, null};
            String flavor9[] = {"ut.video.qq.com", "/v1/tupvideo*", null, null};
            String flavor10[] = {"t.web2.qq.com", "/channel*", null, null};
            result = UpgradeUtilities.addFlavor(policy, "TencentWeibo_Host", 2, flavor1);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor2);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor3);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor4);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor5);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor6);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor7);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor8);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor9);
            result = UpgradeUtilities.addFlavorItem(policy, "TencentWeibo_Host", 2, flavor10);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"*t.qq.com", null, null, null};
            result = UpgradeUtilities.addFlavor(policy, "TencentWeibo_referer", 4, flavor1);
        } catch (Exception ex) {
            failed = true;
        }


        try {
            // These four counters go to services that already exist, continuing the 112 and 113
            // used for the new services in upgradeDefaultPolicy. A failing call skips the calls
            // after it.
            result = UpgradeUtilities.setServiceGlobalCounter(policy, "Yahoo Messenger Voice and Video", 114);
            result = UpgradeUtilities.setServiceGlobalCounter(policy, "GBox", 115);
            result = UpgradeUtilities.setServiceGlobalCounter(policy, "Newcamd", 116);
            result = UpgradeUtilities.setServiceGlobalCounter(policy, "CCcam", 117);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addProtocol(policy, "Viber HTTP", 1359);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Viber HTTP", 85918976, "Viber HTTP");
        } catch (Exception ex) {
            failed = true;
        }

        try {
            String flavor1[] = {"*cdn.viber.com", null, null, null};
            String flavor2[] = {"*share.viber.com", null, null, null};

            // Two host items are removed from an existing flavor; both calls share a try block, so
            // if the first throws, the second removal is skipped.
            result = UpgradeUtilities.removeFlavorItem(policy, "Viber over HTTP", 2, flavor1);
            result = UpgradeUtilities.removeFlavorItem(policy, "Viber over HTTP", 2, flavor2);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String flavor2[] = {"*viber.com", null, null, null};
            // A type 4 flavor with a four-slot array; the element additions in both policy methods
            // refer to it by this name.
            result = UpgradeUtilities.addFlavor(policy, "Viber_Referer", 4, flavor2);

        } catch (Exception ex) {
            failed = true;
        }
        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Dota2", new String[]{"Dota2"}, 12);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "WuakiTV", new String[]{"WuakiTV"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "BitCoin", new String[]{"BitCoin_Protocol"}, 1);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Bitmessage", new String[]{"Bitmessage"}, 15);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "SpeedTest", new String[]{"SpeedTest", "SpeedTest_http", "SpeedTest_tcp", "SpeedTest_url"}, 16);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            // The family filter names two signatures that this method does not create, so they
            // must already exist in the policy.
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TeamViewer", new String[]{"TeamViewer TCP", "TeamViewer UDP"}, 16);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "DroidVPN", new String[]{"DroidVPNTcp", "DroidVPNUdp"}, 18);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TTNET Muzik HTTPS", new String[]{"TTNET Muzik HTTPS"}, 17);
        } catch (Exception ex) {
            failed = true;
        }

        try {
            result = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Apple Maps", new String[]{"AppleMaps"}, 14);
        } catch (Exception ex) {
            failed = true;
        }

        // The exception carries only a fixed message; the details stay in UpgradeUtilities for the
        // caller to read and clear. With a null policy during getDescription, this throw is caught
        // there and printed.
        if (failed) {
            throw new Exception("Cannot upgrade common Policy");
        }
        return result;
    }

}
