/*
 * Brings a policy and an SCE session object up to the "3.5.5 PP18" level by first delegating to
 * the previous level, UpgradeApi355, and then applying this level's changes through static
 * UpgradeUtilities calls. A policy records the levels it has received in its upgrade-version
 * string as a run of ";"-prefixed markers. Each policy method tests that string with contains()
 * and appends its own marker before changing anything, so a repeat call skips this level.
 * commonUpgradePolicy holds the protocol, signature, port and flavor changes shared by both policy
 * methods, which then add service-element placement on top.
 */
package com.lorsaza.dpi;

import java.util.Arrays;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

/**
 * Upgrade API implementation class.
 */
public class UpgradeApiPP18 implements UpgradeApiInterface
{
    /**
     * The mixed String and int concatenation is evaluated left to right and gives "3.5.5 PP18".
     * getVersion puts ";" in front of it to form the marker stored in a policy, and getDescription
     * passes this bare value to UpgradeUtilities. The field is public and not final, so changing
     * it changes which marker is written and checked.
     */
    public String version = "3.5." + 5 + " PP" + 18;
    /**
     * The previous upgrade level. The two policy methods call it first when its marker is missing,
     * and upgradeSce and getDescription always call it first, so this level's changes are applied
     * on top of it.
     */
    public UpgradeApi355 prevUpgradeApi = new UpgradeApi355();

    /**
     * logCat and logcat are fetched for the same class name, and log4j returns one shared Category
     * per name, so both write to the same logger. logCat carries the DSS messages and logcat the
     * warnings about failed steps.
     */
    protected static Category logCat = Category.getInstance(UpgradeApiPP18.class);

    private static Category logcat = Category.getInstance(UpgradeApiPP18.class);


    /**
     * Upgrades the default policy in three stages: the previous level (only if its marker is
     * missing), then commonUpgradePolicy, then placement of the new elements into services. The
     * last two stages run only while this level's marker is absent. A failure in either stage is
     * reported and raised as ApplyException, whereas upgradePolicy only logs. The method returns
     * true when the level was already present, otherwise whatever the final addServiceElement call
     * returned.
     */
    public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
    {
        boolean result = true;

        try
        {
            // build on previous upgrade
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
            {
                // Any exception from the previous level is swallowed, so this level's stages are
                // still attempted when the previous one fails.
                prevUpgradeApi.upgradeDefaultPolicy(policy);
            }
        }
        catch (Exception ex)
        {
            // intentionally ignored
        }

        // A policy whose upgrade version already includes ";3.5.5 PP18" skips the whole block and
        // returns true. Any other string gets the marker appended and the steps run. The test is a
        // substring match, so the marker may sit anywhere in the string.
        String upgradeVersion = policy.getUpgradeVersion();
        if(!upgradeVersion.contains(getVersion()))
        {
            try
            {
                // The marker is written before the steps run, so the policy keeps it even when
                // commonUpgradePolicy throws and the ApplyException below is raised.
                policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));

                // Its boolean result is not used here. Only a thrown exception matters, and it
                // means at least one common step failed.
                commonUpgradePolicy(policy);
            }
            catch (Exception e)
            {
                // The message includes every error message UpgradeUtilities gathered during the
                // common steps, and the policy is attached as user data.
                Notification notification = new Notification(
                    "Please note the following problems: "
                    + UpgradeUtilities.getErrorMessages(), (byte) 2,
                    (byte) 2, (byte) 0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                // The shared list is cleared after reporting so these messages do not appear in a
                // later report. The throw that follows also skips the service-element stage.
                UpgradeUtilities.clearErrorMessages();
                throw new ApplyException("Cannot upgrade Default Policy");
            }


            // All service-element steps share this one try block, so the first one that throws
            // skips the rest and the method fails with ApplyException. commonUpgradePolicy, by
            // contrast, attempts each of its steps separately.
            try
            {
                UpgradeUtilities.setServiceGlobalCounter(policy, "Other Internet Video", 79);

                UpgradeUtilities.addServiceElement(policy, "Commercial Media Distribution",
                        "RTSP Streaming", "RTSP iTunes", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "PC Gaming",
                        "Wolfenstein Enemy Territory", null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "PC Gaming",
                        "Starwars Jedi Knight", null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "PC Gaming",
                        "Call of Duty", null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "PC Gaming",
                        "Quake3 Gaming Server", null, null, 3001);

                // isakmp is removed here, without a service name, before it is added to the IPSec
                // VPN service further down. The element therefore ends up where that later call
                // places it.
                UpgradeUtilities.removeServiceElement(policy, "isakmp", null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "SIP",
                        "Truphone", null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash Fox News", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash CNN", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash ESPN", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash NBA TV", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash MetaCafe", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                		null, "Flash RuTube", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash Vimeo", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Other Flash",
                        "Flash", "Flash MSN", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",
                        "Video over HTTP", "HTTP Streaming Vimeo", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",
                        "Video over HTTP", "HTTP Streaming NetFlix", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP",
                        "Video over HTTP", "HTTP Streaming MLB", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "IPSec VPN", "isakmp",
                        null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "IPSec VPN", "IPSec over tcp",
						null, null, 3001);

                UpgradeUtilities.addServiceElement(policy, "PC Gaming",
                        "MapleStory", null, null, 3001);

                // The new instant-messaging service must exist before setServiceParent and the two
                // addServiceElement calls that name it, so these steps keep this order.
                UpgradeUtilities.addService(policy, "Facebook IM");
                UpgradeUtilities.setServiceParent(policy, "Facebook IM", "Instant Messaging");

                UpgradeUtilities.addServiceElement(policy, "Facebook IM", "HTTP Browsing",
                        "Facebook IM", null, 3001);

                UpgradeUtilities.addServiceElement(policy, "Facebook IM", "HTTP Browsing",
                        "Facebook IM Networking", null, 3001);

            	UpgradeUtilities.addServiceElement(policy, "Other P2P",
                        "Fileguri", null, null, 3001);

            	UpgradeUtilities.addServiceElement(policy, "Other P2P",
                        "TomatoPang", null, null, 3001);

            	// Only this last call's return value reaches the caller. The results of the
            	// earlier calls in this block are not kept.
            	result = UpgradeUtilities.addServiceElement(policy, "Other P2P",
                        "Songsari", null, null, 3001);
            }
            catch (Exception e)
            {
                // The same report, clear and throw sequence as after a common-step failure, but
                // reached only when commonUpgradePolicy succeeded and a placement step then threw.
                Notification notification = new Notification(
                    "Unable to add service element due to: "
                    + UpgradeUtilities.getErrorMessages(), (byte) 2,
                   (byte) 2, (byte) 0);
                notification.setUserData(policy);
                Engage.fireNotification(notification);
                UpgradeUtilities.clearErrorMessages();
                throw new ApplyException("Cannot upgrade Default Policy");
            }
        }
        return result;
    }

    /**
     * Upgrades a non-default policy. It runs the previous level if that level's marker is missing,
     * may remove the DSS, then applies commonUpgradePolicy and places the new elements next to
     * buddy protocols. Failures here are logged, not thrown, so the method returns normally even
     * when steps fail. The result is the value of the last step that completed without throwing,
     * or true if no step completed or the level was already applied.
     */
    public boolean upgradePolicy(Policy policy) throws ApplyException
    {
        boolean result = true;
        boolean failed = false;
        // Set only when the previous level ran during this call; in that case the DSS removal
        // below is skipped.
        boolean prevUpgraded = false;

        try
        {
            // build on previous upgrade
            if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
            {
                // prevUpgraded is set only after this call returns, so if the previous level
                // throws, the flag stays false and the DSS removal is still attempted.
                prevUpgradeApi.upgradePolicy(policy);
                prevUpgraded = true;
            }
        }
        catch (Exception ex)
        {
            // intentionally ignored
        }

        try
        {
            if (!prevUpgraded)
            {
                // A true return leads to the "removed automatically" warning. An
                // ItemNotFoundException is read as no DSS being present and is ignored. Any other
                // exception produces the longer notification asking for manual removal.
                if (UpgradeUtilities.RemoveDSS(policy))
                {
                    // The new Exception is never thrown; it is passed only so that the log entry
                    // carries the current stack trace.
                    logCat.info("upgradePolicy pp18", new Exception());
                    Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
                }
            }
        }
        catch (ItemNotFoundException ex)
        {
            //means the DSS doesn't exist
        }
        catch (Exception notExpectedEx)
        {
            logCat.info("upgradePolicy pp18", new Exception());
            // Only the last UpgradeUtilities error message is included, and the shared error list
            // is not cleared here.
            Engage.fireNotification(new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. " +
            		"If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. " +
            		"Failed to remove DSS automatically, please remove it manually. "+ UpgradeUtilities.getLastErrorMessage(),
            		       (byte) 1,
            		       (byte) 2, (byte) 0));
        }

        // The same marker check as in upgradeDefaultPolicy. When the marker is already present,
        // none of the steps below run, failed stays false and the method returns true.
        String upgradeVersion = policy.getUpgradeVersion();
        if(!upgradeVersion.contains(getVersion()))
        {
            try
            {
                // The marker is written before the steps, so it stays on the policy even if some
                // of them fail.
                policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));

                result = commonUpgradePolicy(policy);
            }
            catch (Exception e)
            {
                // A common-step failure is logged and its messages are cleared, then the placement
                // steps still run. result keeps its earlier value because the throw skipped the
                // assignment.
                logcat.warn("Please note the following problems: "
                    + UpgradeUtilities.getErrorMessages());
                UpgradeUtilities.clearErrorMessages();
            }

            // Each placement below has its own try block, so one failure does not stop the others.
            // A failure only sets failed, and the gathered messages are logged once at the end.
            try
            {
                // In the nine-argument form, the first group gives the new element (protocol,
                // flavor, a null and 3001), and the second group gives the buddy protocol in the
                // same shape.
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "RTSP Streaming", "RTSP iTunes", null, 3001,
                    "iTunes", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Quake3 Gaming Server", null, null, 3001,
                    "Counter Strike", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Call of Duty", null, null, 3001,
                    "Counter Strike", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Starwars Jedi Knight", null, null, 3001,
                    "Counter Strike", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                        policy, "Wolfenstein Enemy Territory", null, null, 3001,
                        "Counter Strike", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                // Removes a flavor element from the HTTP Browsing protocol. Like the additions, a
                // failure here only sets failed.
                result = UpgradeUtilities.removeServiceElement(policy,
                    "HTTP Browsing", "MegaUpload", null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                // isakmp is removed here, ahead of the later call that pairs isakmp with ESP, the
                // same remove-then-add order used for the default policy.
                result = UpgradeUtilities.removeServiceElement(policy,
                    "isakmp", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Truphone", null, null, 3001, "Telepresence",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash Fox News", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash CNN", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash ESPN", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash NBA TV", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash MetaCafe", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                		policy, null, "Flash RuTube", null, 3001, "Flash",
                		null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash Vimeo", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Flash", "Flash MSN", null, 3001, "Flash",
                    null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Video over HTTP", "HTTP Streaming Vimeo", null, 3001,
                    "Sling", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Video over HTTP", "HTTP Streaming NetFlix", null, 3001,
                    "Sling", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "Video over HTTP", "HTTP Streaming MLB", null, 3001,
                    "Sling", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                    policy, "isakmp", null, null, 3001,
                    "ESP", null, null, 3001);
            }
            catch (Exception e)
            {
                failed = true;
            }

			try
			{
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
					policy, "IPSec over tcp", null, null, 3001,
					"ESP", null, null, 3001);
			}
            catch (Exception e)
            {
                failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                	policy, "HTTP Browsing", "Facebook IM", null, 3001,
                	"Fring", null, null, 3001);
            }
            catch (Exception e)
            {
            	failed = true;
            }

            try
            {
                result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
                	policy, "HTTP Browsing", "Facebook IM Networking", null, 3001,
                	"Fring", null, null, 3001);
            }
            catch (Exception e)
            {
            	failed = true;
            }

			try
			{
				// The three-argument form takes just the new protocol and its buddy protocol, with
				// no flavor or trailing values.
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "MapleStory", "Counter Strike");
			}
			catch (Exception e)
			{
				failed = true;
			}

			try
			{
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Fileguri", "v-share");
			}
			catch (Exception e)
			{
				failed = true;
			}

			try
			{
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "TomatoPang", "v-share");
			}
			catch (Exception e)
			{
				failed = true;
			}

			try
			{
				result = UpgradeUtilities.addServiceElementsByBuddyProtocol(
						policy, "Songsari", "v-share");
			}
			catch (Exception e)
			{
				failed = true;
			}
        }

        // This check sits outside the marker block, so when the level was already applied, failed
        // is still false and nothing is logged. Otherwise one warning lists all gathered messages,
        // which are then cleared.
        if (failed)
        {
            logcat.warn("Unable to add service element due to: "
                    + UpgradeUtilities.getErrorMessages());
            UpgradeUtilities.clearErrorMessages();
        }

        return result;
    }


    /**
     * Upgrades the SCE Object as needed, being built upon any previous upgrades.
     */
    public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException
    {

    	// No marker is checked here: every call runs the previous level's upgradeSce and then
    	// writes the tunable and the four lookup tables. Each name/value or key/value array pair
    	// is matched by position, so entry i of one array goes with entry i of the other, and both
    	// arrays must have the same length.
    	String[] tunableNames = {"GT_PL_GOOGLE_TALK_AMOUNT_OF_STUN_ITERATIONS_TO_CHECK"};
    	// The int literal is autoboxed to Integer inside the Object array.
    	Object[] tunableValues = {3};
    	//adds LUT items
    	String lutBehavioral = "GT_LUT_NEED_BEHAVIORAL_CHECK_PROTOCOLS";
    	// Keys and values are given as strings. Each table here gets one entry except the URL
    	// table, which gets four wildcard patterns, each paired with "1".
    	String[] lutBehavioralKeys = {"185073920"};
    	String[] lutBehavioralValues = {"2"};
    	String lutHttpUrl = "GT_LUT_HTTP_URL";
    	String[] lutHttpUrlKeys = {"*.shtml","*.jhtml","*.jsp","*.do"};
    	String[] lutHttpUrlValues = {"1","1","1","1"};
    	String lutHttpHosts = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
    	String[] lutHttpHostsKeys = {"*:*naver.com"};
    	String[] lutHttpHostsValues = {"14"};
    	String lutRtmpPageUrl = "GT_LUT_RTMP_PAGEURL";
    	String[] lutRtmpPageUrlKeys = {"*youtube.com:*"};
    	String[] lutRtmpPageUrlValues = {"5"};

        try
        {
            // Always called, and called first, so for any tunable or table that both levels touch,
            // this level's call comes last. If it throws, nothing below runs and the failure is
            // reported through the catch below.
            prevUpgradeApi.upgradeSce(sessionObject, policy);
            UpgradeUtilities.setTunables(sessionObject, tunableNames, tunableValues);
            //This is how we add LUTs
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutBehavioral, lutBehavioralKeys, lutBehavioralValues);
        	// Each table is written in its own call. A failure stops the remaining tables, and
        	// tables already written are not undone here.
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutHttpUrl, lutHttpUrlKeys, lutHttpUrlValues);
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutHttpHosts, lutHttpHostsKeys, lutHttpHostsValues);
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutRtmpPageUrl, lutRtmpPageUrlKeys, lutRtmpPageUrlValues);

            return true;
        }
        catch (Exception e)
        {
            // The same message is built for any failure in the try block, whether it came from the
            // previous level, the tunable or a lookup table. It names the tunable list and appends
            // the last UpgradeUtilities error message.
            Notification notification = new Notification(
                "Failed to update tunable, tunable name:" + Arrays.toString(tunableNames) + UpgradeUtilities.getLastErrorMessage(), (byte) 2,
                (byte) 2, (byte) 0);
            // The session object, not a policy, is attached as user data here.
            notification.setUserData(sessionObject);
            Engage.fireNotification(notification);
            throw new ApplyException("Cannot upgrade Sce");
        }
    }

    /**
     * Returns the marker, for example ";3.5.5 PP18". The leading ";" separates it from earlier
     * markers when it is concatenated onto a policy's upgrade version.
     */
    public String getVersion()
    {
        return ";" + version ;
    }

    /**
     * Builds the change text for this level by replaying the common steps in description-only
     * mode. With the current version value, getVersion always contains "PP", so the FCS text is
     * returned only if the public version field is changed to drop it.
     */
    public String getDescription()
    {
        if (!getVersion().contains("PP"))
        {
            return "This is an FCS version, changes are detailed in release notes.";
        }
        else
        {
            // The previous level's description is requested first. Its return value is not kept;
            // the text returned below comes from the shared UpgradeUtilities description.
            prevUpgradeApi.getDescription();
            // Description mode and the version label are set on UpgradeUtilities before the
            // replay, so the common steps run with that state in place.
            UpgradeUtilities.setDescriptionOnly(true);
            UpgradeUtilities.setDescriptionVersion(version);

            try
            {
                // The common steps are replayed with a null policy. commonUpgradePolicy throws
                // whenever any step failed, and that exception is only printed, so the description
                // gathered so far is still returned.
                commonUpgradePolicy(null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return UpgradeUtilities.upgradeDescription.getFullDescription();
        }
    }

    /**
     * Runs every upgrade step even if earlier ones fail.
     *
     * @return the result of the last upgrade step
     * @throws Exception if any of the steps failed; the reason messages are
     * kept in the UpgradeUtilities class.
     */
    private boolean commonUpgradePolicy(Policy policy) throws Exception
    {
        // Holds the return value of the most recent step that completed. A step that throws leaves
        // it unchanged.
        boolean result = true;

    	// Set by any failing step and checked once at the end, so every step is attempted however
    	// many earlier ones threw.
    	boolean failed = false;

		try
		{
			// The numeric second argument of addFlavor and addFlavorItem comes with a matching
			// pattern array. In this method, calls passing 2 give four slots, while calls passing
			// 1 or 17 give one.
			result = UpgradeUtilities.addFlavor(policy, "RTSP iTunes",
				17,
				new String[]{"iTunes*"});
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The old protocol is deleted before the new server protocol is added with ID 1088
			// just below.
			result = UpgradeUtilities.safeDeleteProtocol(policy, "quake-server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The protocols added in this method take IDs 1085 through 1094, one each, and no ID
			// is used twice.
			result = UpgradeUtilities.addProtocol(policy, "Quake3 Gaming Server", 1088);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The UDP port elements below name "Quake3 Gaming Server" in their last argument, so
			// the protocol and this signature of the same name are set up before them.
			result = UpgradeUtilities.addNewSignatureToProtocol(policy,
				"Quake3 Gaming Server",
				268566528, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addProtocol(policy, "Call of Duty", 1089);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The two long values give a UDP port range, here 28960 to 28965. The single-long form
			// used further down gives one port.
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Call of Duty", 28960L, 28965L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The old Generic UDP element for a port range is removed and then re-added with the
			// server name as its last argument. The range grows from 27000–27014, which is 15
			// ports, to 27000–27015, which is 16.
			result = UpgradeUtilities.removePortBasedProtocolElement(policy,
				"Counter Strike", 27000L, 27014L, "Generic", "UDP");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Counter Strike", 27000L, 27015L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The same remove-then-add pattern for the single port 1200.
			result = UpgradeUtilities.removePortBasedProtocolElement(policy,
				"Counter Strike", 1200L, "Generic", "UDP");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Counter Strike", 1200L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The same pattern again for another protocol, on single ports 26000 and 27500.
			result = UpgradeUtilities.removePortBasedProtocolElement(policy,
				"Elite Force", 26000L, "Generic", "UDP");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Elite Force", 26000L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.removePortBasedProtocolElement(policy,
				"Elite Force", 27500L, "Generic", "UDP");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Elite Force", 27500L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addProtocol(policy, "Starwars Jedi Knight", 1090);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// Two separate UDP ranges for one protocol, 28060–28062 and 28070–28081, are added in
			// separate steps, so one can fail without affecting the other.
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Starwars Jedi Knight", 28060L, 28062L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Starwars Jedi Knight", 28070L, 28081L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addProtocol(policy, "Wolfenstein Enemy Territory", 1091);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Wolfenstein Enemy Territory", 27960L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// No addProtocol call in this method creates the protocol named here, so this step
			// relies on it existing beforehand.
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy,
				"Soldier of Fortune", 28910L, 28915L, "Quake3 Gaming Server");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// Port 4500 is added to isakmp for both TCP and UDP, as two independent steps.
			result = UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "isakmp", 4500L);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addUdpPortBasedProtocolElement(policy, "isakmp", 4500L);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addProtocol(policy, "Truphone", 1087);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addProtocol(policy, "MapleStory", 1086);
		}
		catch (Exception e)
		{
			failed = true;
		}

        try
		{
			// Reassigns an existing element, named by the third argument, between the two
			// protocols named before it.
			result = UpgradeUtilities.changeProtocolOfElement(policy,
                "Bittorrent", "Encrypted Bittorrent",
                "Bittorrent Encrypted - Unidirectional Client Request");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy,
				"Truphone over SIP",
				85458944, "Truphone");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy,
				"Maple Story Data",
				268501248, "MapleStory");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy,
				"Maple Story Data - Unidirectional Server Response",
				268501504, "MapleStory");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy,
				"Maple Story Control",
				268501760, "MapleStory");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy,
				"Maple Story Control - Unidirectional Server Response",
				268502016, "MapleStory");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// The TCP-based IPSec protocol is added before the signature below that names it as
			// owner. The signature after that goes to ESP, which is not added in this method.
			result = UpgradeUtilities.addProtocol(policy, "IPSec over tcp", 1085);
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "IPSec over tcp",
				167903744, "IPSec over tcp");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Encapsulated ESP",
				167904000, "ESP");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "isakmp",
				167903488, "isakmp");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			// These three signatures are attached to existing media protocols that this method
			// does not add.
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Flash YouTube HQ", 50404096,
				"Flash YouTube HD");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Flash YouTube HQ Unidirectional Client Request", 50404352,
				"Flash YouTube HD");
		}
		catch (Exception e)
		{
			failed = true;
		}

		try
		{
			result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Internet Video Youtube RTMP", 218365952,
				"Flash YouTube Normal");
		}
		catch (Exception e)
		{
			failed = true;
		}

	     try
	        {
	              // Each new peer-to-peer protocol is added just before the signatures that name
	              // it in their last argument. If addProtocol fails, those signature steps still
	              // run, and each succeeds or fails on its own.
	              result = UpgradeUtilities.addProtocol(policy, "Fileguri", 1092);
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Fileguri over HTTP", 120979712, "Fileguri");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Fileguri over HTTP - Unidirectional Client Request", 120979968, "Fileguri");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Fileguri HTTP Like over UDP", 120980224, "Fileguri");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	     try
	        {
	              result = UpgradeUtilities.addProtocol(policy, "TomatoPang", 1093);
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "TomatoPang over TCP", 121045248, "TomatoPang");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "TomatoPang over TCP - Unidirectional Client Request", 121045504, "TomatoPang");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	     try
	        {
	              result = UpgradeUtilities.addProtocol(policy, "Songsari", 1094);
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Songsari over HTTP", 121110784, "Songsari");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Songsari over HTTP - Unidirectional Client Request", 121111040, "Songsari");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Songsari over TCP", 121111296, "Songsari");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Songsari over TCP - Unidirectional Server Response", 121111552, "Songsari");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

	 		try
	        {
	        	result = UpgradeUtilities.addNewSignatureToProtocol(policy,
	                 "Songsari over UDP", 121111808, "Songsari");
	        }
	        catch (Exception e)
	        {
	            failed = true;
	        }

		try
		{
			// In the four-slot arrays, the first slot holds a host wildcard, the third a file
			// pattern, and unused slots are null. addFlavor creates the flavor, so it must come
			// before any addFlavorItem for the same name.
			result = UpgradeUtilities.addFlavor(policy,
				"Flash Fox News",
				2,
				new String[]{"*foxnews.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
				"Flash CNN",
				2,
				new String[]{"*.cdn.turner.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
				"Flash ESPN",
				2,
				new String[]{"*espn.go.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
				"Flash NBA TV",
				2,
				new String[]{"*nba.cdn.turner.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
				"Flash MetaCafe",
				2,
				new String[]{"*v.mccont.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
                "Flash RuTube",
                2,
                new String[]{"*.rutube.ru", null, "*.iflv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
				"Flash Vimeo",
				2,
				new String[]{"*vimeo.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			result = UpgradeUtilities.addFlavor(policy,
				"Flash MSN",
				2,
				new String[]{"*msn.com", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}
		
		try
		{
			// Adds a second pattern set to the flavor created just above, with another host and
			// the same file pattern.
			result = UpgradeUtilities.addFlavorItem(policy,
				"Flash MSN",
				2,
				new String[]{"*msn.com.edgesuite.net", null, "*.flv", null});
		}
		catch (Exception e)
		{
			failed = true;
		}

        try
        {
            result = UpgradeUtilities.addFlavor(policy,
                "HTTP Streaming Vimeo",
                2,
                new String[]{"*vimeo.com", null, "*.mp4", null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavor(policy,
                "HTTP Streaming MLB",
                2,
                new String[]{"*mlb.com", null, "*.mp4", null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavor(policy,
                "HTTP Streaming NetFlix",
                1,
                new String[]{"WmpHostInternetConnection"});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            // No addFlavor for this name appears in this method, so this item goes into a flavor
            // that must already exist.
            result = UpgradeUtilities.addFlavorItem(policy,
                "HTTP Streaming Agents",
                1,
                new String[]{"QSP*"});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            // Here the second slot holds a path and the file-pattern slot is null. This flavor
            // ends up with three path patterns: one from addFlavor and two from the addFlavorItem
            // calls that follow.
            result = UpgradeUtilities.addFlavor(policy,
                "Facebook IM",
                2,
                new String[]{"*facebook.com", "/ajax/chat/send.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM",
                2,
                new String[]{"*facebook.com", "/x/*", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM",
                2,
                new String[]{"*facebook.com", "/ajax/chat/typ.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            // This flavor receives seven path patterns in all: one from addFlavor and six from the
            // addFlavorItem calls that follow.
            result = UpgradeUtilities.addFlavor(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/ajax/chat/settings.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/ajax/chat/history.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/ajax/presence/update.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/ajax/chat/buddy_list.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/ajax/chat/buddy_list_settings.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/ajax/presence/reconnect.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        try
        {
            result = UpgradeUtilities.addFlavorItem(policy,
                "Facebook IM Networking",
                2,
                new String[]{"*facebook.com", "/presence/popout.php", null, null});
        }
        catch (Exception e)
        {
            failed = true;
        }

        // Raised only after every step has run. The exception carries fixed text, and the reasons
        // for each failed step stay in UpgradeUtilities for the caller to read and clear.
        if (failed)
        {
            throw(new Exception("Cannot upgrade common Policy"));
        }
        // Reached only when no step threw, so this is the return value of the final addFlavorItem
        // call.
        return result;
    }
}
