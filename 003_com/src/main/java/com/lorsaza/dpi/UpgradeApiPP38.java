/*
 * Runs one step of a chained upgrade for a policy and for a session's lookup tables and tunables.
 * Each policy method first hands the policy to the previous step held in prevUpgradeApi, then
 * checks the policy's upgrade-version string for this step's marker (";" plus version). If the
 * marker is absent, it appends it and runs commonUpgradePolicy, which creates protocols,
 * signatures, flavors, zones and filter entries through the static UpgradeUtilities helpers.
 * upgradeDefaultPolicy and upgradePolicy then attach the new items to services in two different
 * ways, and they handle failure differently: one throws, the other only logs. upgradeSce runs the
 * previous step's SCE upgrade and then writes three lookup tables and two tunables, while
 * getDescription replays commonUpgradePolicy in UpgradeUtilities' description-only mode to build
 * text. The error messages read through UpgradeUtilities are collected across calls, so each path
 * that reports them also clears them, except upgradeSce.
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
 * One link in the upgrade chain. The upgrade-version string on a Policy records which links have
 * already run, so calling the policy methods again on the same policy does not repeat this step's
 * changes.
 */
public class UpgradeApiPP38 implements UpgradeApiInterface
{
   // static fields/methods
   private static Category logcat = Category.getInstance(UpgradeApiPP38.class);

   // instance fields/methods
   public String version = "4.1.0PP38";

   /**
    * The step before this one; every public upgrade method calls it before doing its own work, and
    * getDescription calls it as well, so changes always apply oldest first.
    */
   public UpgradeApi410 prevUpgradeApi = new UpgradeApi410();   

   /**
    * Upgrades the default policy and stops at the first failure. A failure in the common changes
    * or in the service-element block raises a notification carrying the collected error messages
    * and then an ApplyException. Returns true when this step's marker is already present,
    * otherwise the result of the last service-element call.
    */
   @Override
   public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
   {
      // Stays true when the version check below finds this step already applied, because nothing
      // else assigns it in that case.
      boolean finalStatus = true;
      // Any exception from the previous step is caught and ignored, so this step still runs even
      // when an earlier step fails.
      try
      {
         // old upgrade changes
         if (!(policy.getUpgradeVersion()).contains(prevUpgradeApi.getVersion()))
         {
            // The previous step is skipped when its own marker already appears in the
            // upgrade-version string, so an already-upgraded policy is not changed twice by the
            // older step.
            prevUpgradeApi.upgradeDefaultPolicy(policy);
         }
      }
      catch (Exception e)
      {

      }
      // Read only after delegation, so any marker that the previous step appended is part of the
      // string this step extends.
      String currentVersion = policy.getUpgradeVersion();
      // A substring test: with getVersion() returning ";4.1.0PP38", a string such as
      // ";4.1.0;4.1.0PP38" matches and the whole block is skipped, leaving finalStatus at true.
      if (!currentVersion.contains(getVersion()))
      {
         // The marker is appended before the common changes run, and this method does not remove
         // it again when those changes throw.
         try
         {
            // common changes
            policy.setUpgradeVersion(currentVersion.concat(getVersion()));
            // The boolean result is not kept here; only an exception from commonUpgradePolicy
            // changes the flow, through the catch below.
            this.commonUpgradePolicy(policy);
         }
         catch (Exception e)
         {
            // The message joins the collected helper error messages. The three byte arguments are
            // passed through as they are to the Notification constructor.
            Notification notification = new Notification("Please note the following problems: "
               + UpgradeUtilities.getErrorMessages(), (byte) 2,
               (byte) 2, (byte) 0);
            // The policy is attached as user data, so receivers of the notification can tell which
            // policy failed.
            notification.setUserData(policy);
            Engage.fireNotification(notification);
            // Clears the collected messages after they are reported, so the next upgrade does not
            // repeat them in its own notification.
            UpgradeUtilities.clearErrorMessages();
            // Throwing here means the service-element block below is never reached for this
            // policy.
            throw new ApplyException("Cannot upgrade Default Policy");
         }

         // specific changes
         try
         {
            // Arguments after the service name are a protocol, a flavor and a zone, with null in
            // the unused slots; each name matches an item that commonUpgradePolicy creates or
            // extends in the step above. For example, the flavor here is the one built near the
            // end of commonUpgradePolicy, so this block must keep running after the common
            // changes.
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "RTLNOW_Referer", null, 3001);
            // The protocol slot is filled and the others are null, so this attaches a protocol
            // rather than a flavor or zone; the same service name gets a zone pairing and a flavor
            // pairing in the next two calls.
            UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "opendrive", null, null, 3001);
            // Pairs the port-based protocol element that commonUpgradePolicy registers on port 443
            // with the zone it creates, under the same service name.
            UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "https", null, "opendrive-zone", 3001);
            UpgradeUtilities.addServiceElement(policy, "Other File Sharing", null, "opendriveHttp", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "RTMP", "Crackle", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "Crackle_Uagent", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "Crackle_Host", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "HTTP Browsing", null, "Yuzu-zone", 3001);
            UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "MessageMe", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "Hike", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other IM File Transfer", null, "Hike File Transfer", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "MoviecityHost", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "MoviecityUserAgent", null, 3001);
            // Zone-only pairing: it names the zone that commonUpgradePolicy deletes and rebuilds
            // from nine CIDR strings.
            UpgradeUtilities.addServiceElement(policy, "Facebook", null, null, "FacebookZone", 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "ARDMediathek", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "RTMP", null, "ARDMediathekFlavor", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "Claro Video", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other VoIP", "EyeBeam", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "Viddy", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "BRMediathekReferer", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "RTMP", "BRMediathek", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "BT_Sport", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "BT_Sport_Referer", null, 3001);
            UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "SpiderOakHive", null, null, 3001);
            UpgradeUtilities.addServiceElement(policy, "RTMP", "RTL_NOW_RTMP", null, null, 3001);
            // Only this last call's result is stored, so the return value reflects this one call.
            // An exception in any earlier call jumps straight to the catch, and the calls after it
            // are skipped.
            finalStatus = UpgradeUtilities.addServiceElement(policy, "RTMP", "BT_SPORT", null, null, 3001);
         }
         catch (Exception e)
         {
            // Same reporting pattern as the common-changes failure above: notify with the
            // collected messages, clear them, then throw.
            Notification notification = new Notification("Unable to add service element due to: "
               + UpgradeUtilities.getErrorMessages(),
                                                         (byte) 2,
                                                         (byte) 2,
                                                         (byte) 0);
            notification.setUserData(policy);
            Engage.fireNotification(notification);
            UpgradeUtilities.clearErrorMessages();
            throw new ApplyException("Cannot upgrade Default Policy");
         }
      }
      // True when this step was already applied; otherwise the result of the final service-element
      // call.
      return finalStatus;
   }

   /**
    * Upgrades a policy that is not the default one and keeps going on failure. The common changes
    * and each buddy-protocol pairing run in their own try, failures are only logged as warnings,
    * and no exception reaches the caller from this body.
    */
   @Override
   public boolean upgradePolicy(Policy policy) throws ApplyException
   {
      // Holds the most recent result that returned normally; because it is reassigned after every
      // call, earlier false results are overwritten.
      boolean finalStatus = true;
      // Set by any failed pairing call so one combined warning can be logged after all of them
      // have been tried.
      boolean exceptionOccurred = false;
      try
      {
         // Same skip rule as in upgradeDefaultPolicy: the previous step runs only if its marker is
         // missing, and its exceptions are ignored.
         if (!(policy.getUpgradeVersion()).contains(prevUpgradeApi.getVersion()))
         {
            prevUpgradeApi.upgradePolicy(policy);
         }
      }
      catch (Exception e)
      {

      }
      // Re-read after delegation so the previous step's marker is kept when this one is appended.
      String currentVersion = policy.getUpgradeVersion();
      // When the marker is already present, none of the blocks below run, exceptionOccurred stays
      // false, and the method returns true.
      if (!currentVersion.contains(getVersion()))
      {
         try
         {
            // common changes
            policy.setUpgradeVersion(currentVersion.concat(getVersion()));
            // Unlike upgradeDefaultPolicy, the common result is stored here, though the first
            // pairing call below overwrites it.
            finalStatus = this.commonUpgradePolicy(policy);

         }
         catch (Exception e)
         {
            // Common-change failures are logged at warn level and cleared right away, so they do
            // not reappear in the combined warning at the end.
            logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
            UpgradeUtilities.clearErrorMessages();
         }
         try
         {
            // Arguments form two groups of protocol, flavor, zone and a number. The first group
            // names the new item with the same names used in upgradeDefaultPolicy, and the second
            // names the existing item it is paired with. Here the new flavor is paired with an
            // existing protocol given in the sixth argument.
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "RTLNOW_Referer",
                                                                             null,
                                                                             3001,
                                                                             "Pandora",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            // Only records the failure; the message itself stays in UpgradeUtilities' collected
            // errors until the check at the end of the method.
            exceptionOccurred = true;
         }
         try
         {
            // New protocol in the first group, existing protocol in the second; the next two calls
            // pair the same service's zone and flavor with that same existing protocol.
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "opendrive",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "Dropbox",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            // Both a protocol and a zone are given in the first group, matching
            // upgradeDefaultPolicy's call that pairs the port-based protocol element with the new
            // zone.
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "https",
                                                                             null,
                                                                             "opendrive-zone",
                                                                             3001,
                                                                             "Dropbox",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "opendriveHttp",
                                                                             null,
                                                                             3001,
                                                                             "Dropbox",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "Crackle",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "RTMP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "Crackle_Uagent",
                                                                             null,
                                                                             3001,
                                                                             "Sling",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "Crackle_Host",
                                                                             null,
                                                                             3001,
                                                                             "Sling",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "HTTP Browsing",
                                                                             null,
                                                                             "Yuzu-zone",
                                                                             3001,
                                                                             "NexTV",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "MessageMe",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "Fring",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "Hike",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "UC",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "Hike File Transfer",
                                                                             null,
                                                                             3001,
                                                                             "UC File Transfer",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            // Here the partner is an existing flavor (seventh argument) rather than a protocol, so
            // the sixth argument is null.
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "MoviecityHost",
                                                                             null,
                                                                             3001,
                                                                             null,
                                                                             "FunshionHomepage",
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "MoviecityUserAgent",
                                                                             null,
                                                                             3001,
                                                                             null,
                                                                             "FunshionHomepage",
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            // Zone-only entry: the rebuilt zone from commonUpgradePolicy is paired with an
            // existing protocol.
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             null,
                                                                             "FacebookZone",
                                                                             3001,
                                                                             "Facebook HTTP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "ARDMediathek",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "Pandora",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "ARDMediathekFlavor",
                                                                             null,
                                                                             3001,
                                                                             "RTMP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "Claro Video",
                                                                             null,
                                                                             3001,
                                                                             "NexTV",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "EyeBeam",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "RTP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "Viddy",
                                                                             null,
                                                                             3001,
                                                                             "Sling",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "BRMediathek",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "RTMP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "BRMediathekReferer",
                                                                             null,
                                                                             3001,
                                                                             "Pandora",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "BT_Sport",
                                                                             null,
                                                                             3001,
                                                                             "Pandora",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             null,
                                                                             "BT_Sport_Referer",
                                                                             null,
                                                                             3001,
                                                                             "Pandora",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "SpiderOakHive",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "Dropbox",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "RTL_NOW_RTMP",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "RTMP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
         try
         {
            // The last pairing; if it returns normally, its result is what the method returns.
            finalStatus = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
                                                                             "BT_SPORT",
                                                                             null,
                                                                             null,
                                                                             3001,
                                                                             "RTMP",
                                                                             null,
                                                                             null,
                                                                             3001);
         }
         catch (Exception e)
         {
            exceptionOccurred = true;
         }
      }

      // One warning covers all failed pairings, using every message collected since the last
      // clear. The messages are then cleared so the next policy starts with an empty list.
      if (exceptionOccurred)
      {
         logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
         UpgradeUtilities.clearErrorMessages();
      }
      // Either true (step already applied, or every call returned true) or the value from the
      // latest call that returned without throwing.
      return finalStatus;
   }

   /**
    * Upgrades SCE state for a session. Unlike the policy methods it checks no version marker, so
    * every call rewrites the three lookup tables and the two tunables below. Any failure,
    * including one in the previous step, ends in a notification and an ApplyException.
    */
   @Override
   public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException
   {
      // Used only in the failure message below.
      String[] tunableNames = new String[0];
      // Each table update takes two parallel arrays: value i is stored with id i, so both arrays
      // must have the same length, and here the first value goes with "28" and the second with
      // "29".
      String lUTName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
      String[] originalValues = { "*:*.msgme.im", "*:*.whatsapp.net" };
      String[] originalIds = { "28", "29" };

      String lUTName1 = "GT_LUT_RTMP_PAGEURL";
      // Java ignores the trailing comma in an array initializer, so this holds seven values,
      // matching the seven ids below; three of those values share id "14".
      String[] originalValues1 = { "*crackle.com:*", "*ardmediathek.de:*", "*mediathek-audio.br.de:*",
         "*now.rtl.de:*", "*sport.bt.com:*", "*crackle.c.om.mx:*", "*crackle.com.mx:*", };
      String[] originalIds1 = { "14", "15", "16", "17", "18", "14", "14", };

      String lUTName2 = "GT_VideoTURSupportedProtocolSignaturesLUT";
      // These four numbers are the signature ids that commonUpgradePolicy attaches to the four
      // protocols it also adds to the families filter with 17, and all four are mapped to id "1".
      String[] originalValues2 = { "220201216", "220266752", "220332288", "220463360" };
      String[] originalIds2 = { "1", "1", "1", "1" };
      try
      {
         // Unlike the policy methods, a failure in the previous step is not ignored here; it
         // reaches the catch and aborts this step before any table is written.
         prevUpgradeApi.upgradeSce(sessionObject, policy);
         // The three table updates run in a fixed order, and an exception in one skips the ones
         // after it.
         UpgradeUtilities.addAndReplaceLookupTable(sessionObject,
                                                   lUTName,
                                                   originalValues,
                                                   originalIds);
         UpgradeUtilities.addAndReplaceLookupTable(sessionObject,
                                                   lUTName1,
                                                   originalValues1,
                                                   originalIds1);
         UpgradeUtilities.addAndReplaceLookupTable(sessionObject,
                                                   lUTName2,
                                                   originalValues2,
                                                   originalIds2);
         // Tunable names and values are passed as parallel arrays, with the values as strings;
         // each call here sets a single tunable.
         UpgradeUtilities.setTunables(sessionObject,
                                      new String[] { "PL_AGING_VIDDY_SSL" },
                                      new Object[] { "1800" });
         UpgradeUtilities.setTunables(sessionObject,
                                      new String[] { "PL_AGING_INSTAGRAM_TCP" },
                                      new Object[] { "600" });
         // Reached only when every call above returns without an exception.
         return true;

      }
      catch (Exception e)
      {
         // Reports only the latest error message rather than the whole collected list, and does
         // not clear the list. The session object, not the policy, is attached as user data.
         Notification notification = new Notification("Failed to update tunable, tunable name:" + tunableNames
            + UpgradeUtilities.getLastErrorMessage(), (byte) 2,
                                                      (byte) 2,
                                                      (byte) 0);
         notification.setUserData(sessionObject);
         Engage.fireNotification(notification);
         // Callers get an ApplyException with a fixed message; the original exception is not
         // passed on.
         throw new ApplyException("Cannot upgrade Sce");
      }
   }

   /**
    * Returns the marker that is appended to a policy's upgrade-version string. The leading ";"
    * separates markers when they are joined: an existing string "S" becomes "S;4.1.0PP38".
    */
   @Override
   public String getVersion()
   {
      return (";" + version);
   }

   /**
    * Builds the text describing this step's changes. A version without "PP" returns a fixed
    * sentence; with version as set here, the marker ";4.1.0PP38" contains "PP", so the generated
    * branch runs.
    */
   @Override
   public String getDescription()
   {
      // FCS Version
      if (!(getVersion().contains("PP")))
         return ("This is an FCS version, changes are detailed in release notes.");
      // PFCS generate description
      else
      {
         // The previous step's description is generated first. Only the text collected in
         // UpgradeUtilities.upgradeDescription is returned at the end.
         prevUpgradeApi.getDescription();
         // Both flags are set before the replay below, so the replayed commonUpgradePolicy calls
         // feed the description for this version.
         UpgradeUtilities.setDescriptionOnly(true);
         UpgradeUtilities.setDescriptionVersion(version);
         try
         {
            // Replayed with a null policy, so the same list of changes that upgrades a policy also
            // drives the description text.
            commonUpgradePolicy(null);
         }
         catch (Exception e)
         {
            // The generic exception that commonUpgradePolicy throws after any failed step is only
            // printed to standard error; whatever description was collected is still returned.
            e.printStackTrace();
         }
         // Returns the description built up in UpgradeUtilities' static upgradeDescription field.
         return UpgradeUtilities.upgradeDescription.getFullDescription();
      }
   }

   /**
    * Makes the version-independent part of this step: protocols, signatures, flavors, zones and
    * families-filter entries. Each change has its own try so one failure does not stop the rest.
    * After all of them, a single generic Exception is thrown if any failed. Order matters inside
    * each group: a protocol is added before its signature, the signature before its
    * families-filter entry, and a flavor or zone is created before items are appended to it.
    */
   private boolean commonUpgradePolicy(Policy policy) throws Exception
   {
      // Reassigned after each call, so the returned value is the result of the last call that
      // returned normally, or true if none did.
      boolean finalStatus = true;
      boolean exceptionOccurred = false;
      try
      {
         // The new protocols in this method get the consecutive numbers 1316 through 1325, in the
         // order they are added.
         finalStatus = UpgradeUtilities.addProtocol(policy, "RTL_NOW_RTMP", 1316);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // The second argument is the signature's own name and the fourth is the protocol it
         // belongs to; the number is the signature id, which also appears in upgradeSce's lookup
         // table.
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "RTL_NOW_RTMP",
                                                                  220201216,
                                                                  "RTL_NOW_RTMP");
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // Adds the signature named in the array under the protocol given in the second argument,
         // with the value 17; the same call pattern is used for three more protocols below.
         finalStatus = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,
                                                                      "RTL_NOW_RTMP",
                                                                      new String[] { "RTL_NOW_RTMP" },
                                                                      17);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "opendrive", 1317);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "opendrive",
                                                                  255918336,
                                                                  "opendrive");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Flavors of type 2 and 4 take a four-slot array with null in unused slots; type 1
         // flavors take a single pattern. This flavor fills the first two slots.
         String[] flaItem1 = new String[]
         { "*opendrive.com", "/api*", null, null };

         finalStatus = UpgradeUtilities.addFlavor(policy, "opendriveHttp", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // A zone is created from one CIDR string; the name is used as the zone slot in both
         // service-element methods.
         finalStatus = UpgradeUtilities.addZone(policy, "opendrive-zone", "66.151.148.0/24");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "Crackle", 1318);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "Crackle",
                                                                  220266752,
                                                                  "Crackle");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Type 1 flavor, so the array holds a single wildcard pattern.
         finalStatus = UpgradeUtilities.addFlavor(policy, "Crackle_Uagent", 1, new String[]
{ "Crackle*" });
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*crackle.com", null, null, null };
         // Creates the flavor that the next block extends.
         finalStatus = UpgradeUtilities.addFlavor(policy, "Crackle_Host", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*crk_es_am_ios-i.akamaihd.net", null, null, null };
         // Appends a second item to the flavor created just above, so the two blocks must stay in
         // this order.
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "Crackle_Host", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,
                                                                      "Crackle",
                                                                      new String[] { "Crackle" },
                                                                      17);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Another single-CIDR zone; upgradeDefaultPolicy pairs it with an existing protocol under
         // a video service.
         finalStatus = UpgradeUtilities.addZone(policy, "Yuzu-zone", "201.161.59.0/24");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Registers the port-based protocol element on TCP port 443 under "Generic-IPV6"; the
         // long literal matches the method's parameter. The service-element methods refer to it by
         // the name "https".
         finalStatus = UpgradeUtilities.addTcpPortBasedProtocolElement(policy,
                                                                       "https",
                                                                       443L,
                                                                       "Generic-IPV6");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Attaches a signature to a protocol that this method does not create, so the step
         // depends on that protocol already being in the policy.
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "Bittorrent_sync",
                                                                  118099968,
                                                                  "Bittorrent");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*.instagram.com", null, "*.mp4", null };
         // Extends a flavor that is not created in this method; this item fills the first and
         // third slots.
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "InstagramDownload", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "InstagramUpload",
                                                                  121635328,
                                                                  "Instagram");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Second signature for the same existing protocol, with an id 256 above the one in the
         // previous block.
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "Instagram Upload-Unidirectional Client Request",
                                                                  121635584,
                                                                  "Instagram");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }

      try
      {
         // Both old zones are deleted in one try, so if the first deletion throws, the second is
         // skipped. Either way the zone rebuild below still runs.
         finalStatus = UpgradeUtilities.safeDeleteZone(policy, "FacebookZone2");
         finalStatus = UpgradeUtilities.safeDeleteZone(policy, "FacebookZone1");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }

      try
      {

         // Nine CIDR strings: the first creates the zone, and the other eight are appended one at
         // a time, each wrapped in a one-element array.
         String cidr = "31.13.64.0/18";
         String cidr1 = "31.13.24.0/21";
         String cidr2 = "66.220.144.0/20";
         String cidr3 = "69.63.176.0/20";
         String cidr4 = "69.171.224.0/19";
         String cidr5 = "74.119.176.0/22";
         String cidr6 = "173.252.64.0/18";
         String cidr7 = "103.4.96.0/22";
         String cidr8 = "204.13.64.0/18";
         String[] addList1 = new String[]
         { cidr1 };
         String[] addList2 = new String[]
         { cidr2 };
         String[] addList3 = new String[]
         { cidr3 };
         String[] addList4 = new String[]
         { cidr4 };
         String[] addList5 = new String[]
         { cidr5 };
         String[] addList6 = new String[]
         { cidr6 };
         String[] addList7 = new String[]
         { cidr7 };
         String[] addList8 = new String[]
         { cidr8 };

         // A throw at any point in this sequence skips the remaining additions, leaving the zone
         // partly built, and marks the whole method as failed.
         finalStatus = UpgradeUtilities.addZone(policy, "FacebookZone", cidr);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList1);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList2);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList3);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList4);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList5);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList6);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList7);
         finalStatus = UpgradeUtilities.addZoneItem(policy, "FacebookZone", addList8);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "MessageMe", 1319);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // The signature name differs in letter case from the protocol name given in the fourth
         // argument; the two are passed as separate parameters.
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "Messageme",
                                                                  195043600,
                                                                  "MessageMe");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "Hike", 1320);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "Hike Chat",
                                                                  195100928,
                                                                  "Hike");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*im.hike.in", "/v1/user/ft*", null, null };
         // Type 2 flavor using the first two slots; the service-element methods pair it under a
         // file-transfer service.
         finalStatus = UpgradeUtilities.addFlavor(policy, "Hike File Transfer", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Flavor created with its item array inline; the next flavor is type 1 and serves the
         // same service pair.
         finalStatus = UpgradeUtilities.addFlavor(policy, "MoviecityHost", 2, new String[]
         { "moviecity-f.akamaihd.net", null, null, null });
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addFlavor(policy, "MoviecityUserAgent", 1, new String[]
         { "Moviecity*" });
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*samsungchaton.com", "/file", null, "uid=*" };
         // Appends an item to an existing flavor not created here; this is the only item in this
         // method with all four slots except the third filled.
         finalStatus = UpgradeUtilities.addFlavorItem(policy,
                                                      "ChatOn FILETRNSFR Android",
                                                      2,
                                                      flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "ARDMediathek", 1321);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "ARD_Mediathek",
                                                                  220332288,
                                                                  "ARDMediathek");
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Type 4 flavor; the service-element methods pair it with an existing protocol.
         finalStatus = UpgradeUtilities.addFlavor(policy, "ARDMediathekFlavor", 4, new String[]
         { "*ardmediathek.de", null, null, null });
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Third families-filter entry; the signature name with the underscore is the one added
         // two blocks above, not the protocol name.
         finalStatus = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,
                                                                      "ARDMediathek",
                                                                      new String[] { "ARD_Mediathek" },
                                                                      17);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*clarovideo.com", "/multimedia*", null, null };
         // Creates the flavor that the next two blocks each extend with one more path pattern for
         // the same host pattern.
         finalStatus = UpgradeUtilities.addFlavor(policy, "Claro Video", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*clarovideo.com", "/client*", null, null };
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "Claro Video", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*clarovideo.com", "/server*", null, null };
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "Claro Video", 2, flaItem1);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "EyeBeam", 1322);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }
      try
      {
         // Signature for the protocol added just above; there is no families-filter entry for it.
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "EyeBeam",
                                                                  87077120,
                                                                  "EyeBeam");
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // Each old flavor is deleted only when getFlavor finds it, so a policy without it does
         // not reach the delete call. Both checks share one try, so a throw in the first skips the
         // second.
         if (UpgradeUtilities.getFlavor(policy, "ViddyVideo") != null)
         {
            UpgradeUtilities.safeDeleteFlavor(policy, "ViddyVideo");
         }
         if (UpgradeUtilities.getFlavor(policy, "ViddyUpload") != null)
         {
            UpgradeUtilities.safeDeleteFlavor(policy, "ViddyUpload");
         }
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*viddy.com", null, null, null };
         String[] flaItem2 = new String[]
         { "*viddy-assets.com", null, null, null };

         // Creation and extension share one try, so if creating the flavor throws, the second item
         // is not attempted.
         finalStatus = UpgradeUtilities.addFlavor(policy, "Viddy", 2, flaItem1);
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "Viddy", 2, flaItem2);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "BRMediathek", 1323);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // Signature id for this protocol; it is not among the four ids in upgradeSce's signature
         // table.
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "BR_Mediathek",
                                                                  220397824,
                                                                  "BRMediathek");
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // Type 4 flavor that the next three blocks extend with more host and path patterns.
         finalStatus = UpgradeUtilities.addFlavor(policy, "BRMediathekReferer", 4, new String[]
         { "*mediathek-video.br.de", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "BRMediathekReferer", 4, new String[]
         { "*mediathek-audio.br.de", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*br-online.de", "/podcast*", null, null };
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "BRMediathekReferer", 4, flaItem1);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         String[] flaItem1 = new String[]
         { "*br.de", "/mediathek*", null, null };
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "BRMediathekReferer", 4, flaItem1);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // Type 2 flavor extended by three more host patterns in the following blocks.
         finalStatus = UpgradeUtilities.addFlavor(policy, "BT_Sport", 2, new String[]
         { "*sport.bt.com", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "BT_Sport", 2, new String[]
         { "*btsportsvod-vh.akamaihd.net", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "BT_Sport", 2, new String[]
         { "*btodhdhlslive-lh.akamaihd.net", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addFlavorItem(policy, "BT_Sport", 2, new String[]
         { "*bthdsslive-s.akamaihd.net", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // A separate type 4 flavor with the same host pattern as the type 2 flavor above; the
         // service-element methods use both names.
         finalStatus = UpgradeUtilities.addFlavor(policy, "BT_Sport_Referer", 4, new String[]
         { "*sport.bt.com", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addProtocol(policy, "SpiderOakHive", 1324);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "SpiderOakHive",
                                                                  252772608,
                                                                  "SpiderOakHive");
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         // This is the flavor that the first call in upgradeDefaultPolicy's service-element block
         // refers to.
         finalStatus = UpgradeUtilities.addFlavor(policy, "RTLNOW_Referer", 4, new String[]
         { "*now.rtl.de", null, null, null });
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }

      try
      {
         // The last new protocol, number 1325; its signature id is the last entry in upgradeSce's
         // signature table.
         finalStatus = UpgradeUtilities.addProtocol(policy, "BT_SPORT", 1325);
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addNewSignatureToProtocol(policy,
                                                                  "BT_SPORT",
                                                                  220463360,
                                                                  "BT_SPORT");
      }
      catch (Exception e)
      {
         exceptionOccurred = true;
      }
      try
      {
         finalStatus = UpgradeUtilities.addSignaturesToFamiliesFilter(policy,
                                                                      "BT_SPORT",
                                                                      new String[] { "BT_SPORT" },
                                                                      17);
      }
      catch (Exception e)
      {

         exceptionOccurred = true;
      }

      // Reports failure as a whole without saying which step failed; details stay in
      // UpgradeUtilities' collected error messages. upgradeDefaultPolicy turns this into a
      // notification and ApplyException, upgradePolicy logs it, and getDescription prints it.
      if (exceptionOccurred)
      {
         throw new Exception("Cannot upgrade common Policy");
      }
      // Returned only when no step threw, so this is the result of the final families-filter call.
      return finalStatus;
   }


}
