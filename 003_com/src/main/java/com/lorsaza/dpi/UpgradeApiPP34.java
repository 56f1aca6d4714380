/*
 * Applies one numbered step of a chained upgrade to policies, to a lookup table and to the upgrade
 * description text. Each policy entry point first hands the policy to the earlier step held in
 * prevUpgradeApi when the policy's upgrade-version marker lacks that step's token. If the marker
 * also lacks this step's token, the method appends the token and calls commonUpgradePolicy to add
 * protocols, signatures, flavors and filters. It then adds service elements that refer to those
 * new names. Failures are gathered in UpgradeUtilities' static error-message buffer, which each
 * failure path reads and then clears. getDescription replays commonUpgradePolicy with a null
 * policy after switching UpgradeUtilities to its description-only setting.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP34 implements UpgradeApiInterface
{
    /**
     * log4j category for this class; only upgradePolicy writes to it, and only at warn level.
     */
    static private Category logcat = Category.getInstance(UpgradeApiPP34.class);

        /**
         * Bare version text. getVersion prefixes it with ";" to form the marker token,
         * getDescription passes it unprefixed to setDescriptionVersion, and its "PP" part decides
         * which branch getDescription takes.
         */
        public String version = "3.8.5PP34";

    /**
     * Earlier step in the chain, with one instance per object. The policy methods run it only when
     * the marker lacks its token, upgradeSce always runs it, and getDescription asks it first.
     */
    public UpgradeApiPP33 prevUpgradeApi = new UpgradeApiPP33();

    
    // ======================================================================================
    public boolean upgradeDefaultPolicy(Policy selectedDefPolicy)
               throws ApplyException {

            // Stays true if the marker already holds this step's token. Otherwise it is only
            // overwritten by the last addServiceElement call, because neither the result of
            // commonUpgradePolicy nor the earlier element calls are stored.
            boolean Ret = true; // default value

            /*
            * run old upgrade
            */
            try {

                    // The earlier step runs before this one so upgrades are applied in ascending
                    // order. Any exception it throws is caught and ignored, so this step still
                    // proceeds. A null marker gets past this block but then fails at the contains
                    // check below with a NullPointerException.
                    if (!(selectedDefPolicy.getUpgradeVersion()
                                    .contains(prevUpgradeApi.getVersion()))) {
                            prevUpgradeApi.upgradeDefaultPolicy(selectedDefPolicy);
                    }
            } catch (Exception e) {
            }

            // Read again after the earlier step has run, so it reflects any token that step
            // appended.
            String strUpgradeVersion = selectedDefPolicy.getUpgradeVersion();

            // Token test by substring. Example: with a marker of "X", ";3.8.5PP34" is not found,
            // so the upgrade runs and the marker becomes "X;3.8.5PP34"; a second call then finds
            // the token and returns true without doing anything.
            if (!strUpgradeVersion.contains(getVersion())) {
                    try {
                            // The marker is updated before the work runs. If commonUpgradePolicy
                            // throws, the policy keeps the token even though this method then
                            // throws ApplyException.
                            selectedDefPolicy.setUpgradeVersion(selectedDefPolicy.getUpgradeVersion().concat(getVersion()));
                            // commonUpgradePolicy attempts every addition and throws only after
                            // all of them, if any one failed. So a single failed addition stops
                            // the default-policy upgrade here, before any service element is
                            // added.
                            commonUpgradePolicy(selectedDefPolicy);
                    }
                    catch (Exception e) {
                            // Puts the accumulated UpgradeUtilities messages into a user
                            // notification, with the policy attached as user data. Clearing the
                            // buffer afterward keeps these messages out of later reports.
                            Notification notification = new Notification(
                                            "Please note the following problems: "
                                                            + UpgradeUtilities.getErrorMessages(),
                                            (byte) 2, (byte) 2,
                                            (byte) 0);
                            notification.setUserData(selectedDefPolicy);
                            Engage.fireNotification(notification);
                            UpgradeUtilities.clearErrorMessages();
                            // Callers get only this fixed message; the details reach the user
                            // through the notification fired above.
                            throw new ApplyException("Cannot upgrade Default Policy");
                    }
                    // Every element addition sits in one try block, so the first exception skips
                    // the rest and aborts the upgrade; upgradePolicy, by contrast, keeps going
                    // past each failure. The names used here match those commonUpgradePolicy
                    // creates, and this block is reached only after that call succeeded.
                    try {

                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Social Sites", "Hootsuite", null,
                                            null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Social Sites", null, "Hootsuite_Url",
                                            null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Social Sites", null,
                                            "Hootsuite_Referer", null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Audio and Video over HTTP",
                                            null, "MyVideo", null, 3001);
                            // The only call here with a non-null fifth argument; it puts a name in
                            // the third slot and leaves the fourth null.
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Audio and Video over HTTP",
                                            "HTTP Browsing", null, "MyVideo", 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Facebook", "Facebook HTTP", null,
                                            null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Twitter", "TwitterHTTPS", null,
                                            null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "RTMP", "Metacafe", null,
                                            null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "RTMP", null, "Metacafevideo",
                                           null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Internet Video", null, "SocialCamVideo", null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Internet Video", null, "SocialCamVideoUpload", null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other File Sharing", "Justcloud", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other VoIP", "TalkrayVoiceCall", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Instant Messaging", "TalkrayChat", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Instant Messaging", null, "TalkrayChatFlavor1", null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Instant Messaging", null, "TalkrayChatFlavor2", null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other File Sharing", "MEGA", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Anonimity Networks", "Hotspot Shield-PC", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other File Sharing", "Cubby", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other Instant Messaging", "Snapchat", null, null, 3001);
                            UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                            "Other File Sharing", "Carbonite", null, null, 3001);
                            // Only this final call's result becomes the return value.
                            Ret = UpgradeUtilities.addServiceElement(selectedDefPolicy,
                                                                                                    "Other Internet Video", "SocialCam", null, null, 3001);



                    }

                    catch (Exception e) {

                            // Same report-clear-throw sequence as the common-step failure above,
                            // with a different lead text.
                            Notification notification = new Notification(
                                            "Unable to add service element due to: "
                                                            + UpgradeUtilities.getErrorMessages(),
                                            (byte) 2, (byte) 2,
                                            (byte) 0);

                            notification.setUserData(selectedDefPolicy);
                            Engage.fireNotification(notification);
                            UpgradeUtilities.clearErrorMessages();
                            throw new ApplyException("Cannot upgrade Default Policy");
                    }

            }

            return Ret;
    }

    // ======================================================================================
    public boolean upgradePolicy(Policy selectedPolicy)
               throws ApplyException {

            // Each successful call below overwrites Ret, so the method returns the result of the
            // last call that did not throw. That is the commonUpgradePolicy result if every
            // element call threw, or true if the marker already held the token.
            boolean Ret = true; // default value
            // Set by any failed buddy addition and checked once at the end, so all of those
            // failures share a single warning.
            boolean addServiceElementsFlag = false;

            /*
            * run old upgrade
            */
            try {

                    // Same ordering and silent catch as in upgradeDefaultPolicy: the earlier step
                    // runs first and its exceptions are ignored.
                    if (!(selectedPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))) {
                            prevUpgradeApi.upgradePolicy(selectedPolicy);
                    }
            } catch (Exception e) {
            }

            String strUpgradeVersion = selectedPolicy.getUpgradeVersion();

            if (!strUpgradeVersion.contains(getVersion())) {
                    try {
                            // As in upgradeDefaultPolicy, the token is appended before the work,
                            // so the policy counts as upgraded even when some additions fail.
                            selectedPolicy.setUpgradeVersion(selectedPolicy.getUpgradeVersion().concat(getVersion()));
                            // Unlike the default policy, a failure here is only logged and the
                            // element additions still run, so a regular policy is upgraded as far
                            // as it can be.
                            Ret = commonUpgradePolicy(selectedPolicy);
                    }
                    catch (Exception e) {
                                    // The common step's messages are logged and cleared here so
                                    // they don't appear again in the element warning at the end.
                                    logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
                                    UpgradeUtilities.clearErrorMessages();
                    }
                    // Each buddy addition has its own try, so one failure doesn't stop the others.
                    // Every call passes two triples of names, each followed by 3001. The first
                    // triple uses names created in commonUpgradePolicy; the second names entries
                    // that this code doesn't create.
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Hootsuite", null, null, 3001,"Instagram",
                                                    null, null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null, "Hootsuite_Url", null, 3001, null,
                                                                                    "InstagramShare", null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null, "Hootsuite_Referer", null, 3001, null,
                                                                                    "InstagramShare", null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null, "MyVideo", null,
                                                    3001, "Pandora",
                                                                            null, null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "HTTP Browsing", null, "MyVideo", 3001, "Pandora",
                                                                            null, null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Facebook HTTP", null, null, 3001, "Facebook HTTPS",
                                                                            null, null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "TwitterHTTPS", null, null, 3001, null,
                                                                            "Twitter", null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Metacafe", null, null, 3001,"SVTPlay",
                                                    null, null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null, "Metacafevideo", null, 3001, null,
                                                                            "SVTPlayStreaming", null, 3001);
                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null, "SocialCamVideo", null, 3001, "HyppTV",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null, "SocialCamVideoUpload", null, 3001, "HyppTV",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Justcloud",
                                                                            null, null, 3001, "Dropbox",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "TalkrayVoiceCall",
                                                                            null, null, 3001, "Skinny",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "TalkrayChat",
                                                                            null, null, 3001, "Jabber",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null,
                                                                            "TalkrayChatFlavor1", null, 3001, "Jabber",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, null,
                                                                            "TalkrayChatFlavor2", null, 3001, "Jabber",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "MEGA", null, null, 3001, "Dropbox",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Hotspot Shield-PC", null, null, 3001, "Tor",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Cubby", null, null, 3001, "Dropbox",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Snapchat", null, null, 3001, "Jabber",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "Carbonite", null, null, 3001, "Dropbox",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    try {
                                    Ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(selectedPolicy, "SocialCam", null, null, 3001, "HyppTV",
                                                                            null, null, 3001);
                                    } catch (Exception e) {
                                    addServiceElementsFlag = true;
                    }
                    
                    

            // All element failures are reported together, once every addition has been tried. No
            // path shown in this method throws ApplyException, so failures here surface only as
            // log warnings.
            if (addServiceElementsFlag){
            logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
                            UpgradeUtilities.clearErrorMessages();
            }
    }
    return Ret;

    }


    /**
     * Runs the earlier step's lookup-table changes, then replaces the lookup table named by
     * tunableName1 with the two value patterns under one group ID. There is no marker check here,
     * so both the earlier step and the replacement run on every call.
     */
    public boolean upgradeSce(final SessionObject session, final Policy selectedPolicy)
        throws ApplyException {
        String tunableName1 = "GT_LUT_RTMP_PAGEURL";
        String valuesArray1[] = { "*metacafe.com:*", "*socialcam.com:*" };
        String groupIDArray1[] = { "12" };
        try {
            // An exception from the earlier step skips this step's table update and lands in the
            // same catch, so the report names this step's tunable even when the earlier step
            // failed.
            prevUpgradeApi.upgradeSce(session, selectedPolicy);
            UpgradeUtilities.addAndReplaceLookupTable(session,
                        tunableName1, valuesArray1,
                        groupIDArray1);
                return true;
        }
        catch (Exception e) {
            // Reports only the last error message rather than the whole list. The error buffer is
            // not cleared on this path.
            final Notification notification = new Notification("Failed to update tunable, tunable name:" + tunableName1 + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
            // The session is attached as user data here, where the policy methods attach the
            // policy.
            notification.setUserData(session);
            Engage.fireNotification(notification);
            throw new ApplyException("Cannot upgrade Sce");
        }
  
    }
       


    /**
     * Builds the marker token ";3.8.5PP34". The leading separator lets several tokens be appended
     * to one marker string and matched with contains.
     */
    public String getVersion()
    {
            return ";" + version;
    }

    /**
     * Returns fixed text for versions without "PP". Otherwise it gathers text by switching
     * UpgradeUtilities to its description-only setting, tagging it with this version and replaying
     * commonUpgradePolicy on a null policy, then returns UpgradeUtilities.upgradeDescription's
     * full text.
     */
    public String getDescription()
    {
            // "3.8.5PP34" contains "PP", so this early return isn't taken for the current version
            // value.
            if ( ! getVersion().contains("PP") )
                    return "This is an FCS version, changes are detailed in release notes.";

            // The earlier step is asked first. Its returned string is not used; only the text in
            // UpgradeUtilities.upgradeDescription is returned at the end.
            prevUpgradeApi.getDescription();

            // Both settings are made before the replay below, so the replay runs in
            // description-only mode and under this version.
            UpgradeUtilities.setDescriptionOnly(true);
            UpgradeUtilities.setDescriptionVersion(version);

            try
            {
                    // With a null policy, any failed step makes commonUpgradePolicy throw. The
                    // exception is printed to standard error here and the description is still
                    // returned.
                    commonUpgradePolicy(null);
            }catch(Exception e)    {
                    e.printStackTrace();
            }

            return UpgradeUtilities.upgradeDescription.getFullDescription();
    }

    /**
     * Shared by both upgrade methods and by getDescription. Each addition has its own try, so one
     * failure doesn't skip later steps; any failure is recorded in errorFound, and the method
     * throws one generic Exception only after every step has been tried.
     */
    private boolean commonUpgradePolicy(Policy selectedPolicy) throws Exception
    {
            // Every step overwrites this value, so on success the method returns the result of the
            // last step, the filter addition at the end.
            boolean RetValue = true;
            // Set by any failed step and tested once at the end.
            boolean errorFound = false;
            /* Add new protocols and families */

            try {
                    // addProtocol numbers rise one per call in order, from 1261 for this first
                    // protocol to 1273 for the last.
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Hootsuite", 1261);
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    // Each signature call follows the addProtocol call that creates the protocol
                    // named by its last argument.
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Hootsuite", 0x0F0C0100, "Hootsuite");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    // Flavor patterns are four-slot arrays, and in this method only the first slot
                    // is ever filled. The integer argument is 2 in most flavor calls and 4 in the
                    // two referer-named ones.
                    String[] HootsuiteFlavour = { "*hootsuite.com", null, null , null};
                    RetValue = UpgradeUtilities.addFlavor(selectedPolicy, "Hootsuite_Url", 2,
                            HootsuiteFlavour);
            }catch(Exception e){
                    errorFound = true;
            }
            try {

                    RetValue = UpgradeUtilities.addFlavor(selectedPolicy,
                            "Hootsuite_Referer", 4, new String[] {"*hootsuite.com",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    // Registers a zone under the same name that the next addFlavor call uses.
                    RetValue = UpgradeUtilities.addZone(selectedPolicy, "MyVideo",
                            "60.199.188.1");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addFlavor(selectedPolicy, "MyVideo", 2,
                            new String[] {"*myvideo.net.tw",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Facebook HTTP", 1262);
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Facebook_HTTP", 0x0F070200, "Facebook HTTP");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "TwitterHTTPS", 1263);

            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Twitter SSL", 0x0F0D0100, "TwitterHTTPS");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    // Changes an existing flavor item rather than adding one. The two arrays
                    // passed differ only in their first slot.
                    RetValue = UpgradeUtilities.updateFlavorItem(selectedPolicy,"Flash MetaCafe",2,
                    new String[]{"*v.mccont.com", null, "*.flv", null}, new String[]{"*mccont.com", null, "*.flv", null});
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Metacafe", 1264);
            }catch(Exception e){
                    errorFound = true;
            }
            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Metacafe", 0x0D110100, "Metacafe");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                                            RetValue = UpgradeUtilities.addFlavor(selectedPolicy,
                            "Metacafevideo", 2, new String[] {"*mccont.com",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    // Runs after the protocol and signature of the same name have been added
                    // above; the last argument here is 17.
                    RetValue = UpgradeUtilities.addSignaturesToFamiliesFilter(selectedPolicy, "Metacafe", new String[] {"Metacafe"}, 17);
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                            RetValue = UpgradeUtilities.addFlavor(selectedPolicy, "SocialCamVideo", 2, new String[] {"*scpic.net",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                            // Adds a second pattern to the flavor that the previous step creates
                            // under the same name.
                            RetValue = UpgradeUtilities.addFlavorItem(selectedPolicy, "SocialCamVideo", 2, new String[] {"*socialcam.edgesuite.net",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }
            try {
                            RetValue = UpgradeUtilities.addFlavor(selectedPolicy, "SocialCamVideoUpload", 2, new String[] {"*upload.socialcam.com",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Justcloud", 1265);
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Justcloud_pcupload", 0x0F0B1100, "Justcloud");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Justcloud_download", 0x0F0B1300, "Justcloud");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy, "Justcloud_IphoneUpload", 0x0F0B1400, "Justcloud");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy, "Justcloud_AndroidUpload", 0x0F0B1500, "Justcloud");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "TalkrayVoiceCall", 1266);
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,"TalkrayVoiceCall", 0x05210100, "TalkrayVoiceCall");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "TalkrayChat", 1267);
            }catch(Exception e){
                    errorFound = true;
            }
            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy, "TalkrayChat", 0x05210200, "TalkrayChat");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addFlavor(selectedPolicy, "TalkrayChatFlavor1", 2, new String[]{"*talkray.com", null, null , null});
            }catch(Exception e){
                    errorFound = true;
            }
            try {
                    RetValue = UpgradeUtilities.addFlavor(selectedPolicy, "TalkrayChatFlavor2", 2, new String[]{"*data.flurry.com", null, null , null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "MEGA", 1268);
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Upload or Download", 0x07401100, "MEGA");
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                    // These two item additions target flavors that this method doesn't create.
                    RetValue = UpgradeUtilities.addFlavorItem(selectedPolicy, "Flickr", 2,
                            new String[] {"*flickr.com",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addFlavorItem(selectedPolicy, "FlickrReferer",
                            4, new String[] {"*flickr.com",null,null, null});
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Hotspot Shield-PC", 1269);
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Hotspot Shield-PC TCP", 0x0A041100, "Hotspot Shield-PC");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
             "Hotspot Shield-PC UDP", 0x0A041200, "Hotspot Shield-PC");
                    }catch(Exception e){
                    errorFound = true;
            }
            try {
                RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Cubby", 1270);
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                    RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                 "Cubby", 0x0B901100, "Cubby");
                    }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Snapchat", 1271);
            }catch(Exception e){
                    errorFound = true;
            }

            try {   
            RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                        "SnapchatSSL", 0x0BA01100, "Snapchat");
            }catch(Exception e) {
                    errorFound = true;
            }

            try {
                RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "Carbonite", 1272);
            }catch(Exception e){
                    errorFound = true;
            }

            try {
            RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                        "Carbonite Back Up", 0x11080100, "Carbonite");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                RetValue = UpgradeUtilities.addProtocol(selectedPolicy, "SocialCam", 1273);
            }catch(Exception e){
                    errorFound = true;
            }
            
            try {
                RetValue = UpgradeUtilities.addNewSignatureToProtocol(selectedPolicy,
                        "SocialCam", 0x0D120100,  "SocialCam");
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    RetValue = UpgradeUtilities.addSignaturesToFamiliesFilter(selectedPolicy, "SocialCam", new String[] {"SocialCam"}, 17);
            }catch(Exception e){
                    errorFound = true;
            }

            try {
                    // The last step, so its result is what the method returns when nothing failed;
                    // it passes 2 where the earlier filter calls pass 17.
                    RetValue = UpgradeUtilities.addSignaturesToFamiliesFilter(selectedPolicy, "TalkrayVoiceCall", new String[] {"TalkrayVoiceCall"}, 2);
            }catch(Exception e){
                    errorFound = true;
            }

            // Reached only after every step has been attempted. Any single failure turns the whole
            // call into an exception, and the caller decides whether that aborts the upgrade or is
            // only logged.
            if(errorFound) {
                    throw new Exception("Cannot upgrade common Policy");
            } else {
                    return RetValue;
            }


    }


    
}
