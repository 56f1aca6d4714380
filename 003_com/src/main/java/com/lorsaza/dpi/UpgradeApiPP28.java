/*
 * Upgrades a policy and its SCE session to the 3.7.5PP28 level, as one link in a chain that first
 * runs the UpgradeApi375 step held in prevUpgradeApi. Both policy methods compare the policy's
 * accumulated upgrade-version string with each link's getVersion tag and run only the steps whose
 * tag is missing. They then append the tag, apply the shared protocol, signature and flavor
 * additions in commonUpgradePolicy, and wire the new elements into services. Failures on the
 * default policy raise ApplyException with a notification, while ordinary policies only log
 * warnings. Error text is gathered in UpgradeUtilities and cleared after it is reported.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP28 implements UpgradeApiInterface {
   /**
    * Shared log4j category, set once in the static block; upgradePolicy reports its problems here
    * instead of failing.
    */
   private static Category logcat;
   /**
    * Bare version label; getVersion prefixes it with a semicolon to form the tag stored in the
    * policy.
    */
   public String version;
   /**
    * Previous link of the upgrade chain; the upgrade and description methods call into it before
    * doing their own work.
    */
   public UpgradeApi375 prevUpgradeApi;

   public UpgradeApiPP28() {
      this.version = "3.7.5PP28";
      this.prevUpgradeApi = new UpgradeApi375();
   }

   /**
    * Brings the default policy up to this version. A failure in the shared step or while adding
    * service elements fires a notification carrying the policy and throws ApplyException. The
    * returned flag comes only from the last addServiceElement call, or is true when this version's
    * tag was already present.
    */
   public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
      boolean res = true;

      try {
         // Runs the previous upgrade only when its tag is absent; any exception it throws is
         // swallowed below, so this version's steps still run.
         if(!policy.getUpgradeVersion().contains(this.prevUpgradeApi.getVersion())) {
            this.prevUpgradeApi.upgradeDefaultPolicy(policy);
         }
      } catch (Exception e) {
         ;
      }

      String upgrade = policy.getUpgradeVersion();
      // Example: if ';3.7.5PP28' is already in the upgrade string, the whole block is skipped and
      // true is returned.
      if(!upgrade.contains(this.getVersion())) {
         try {
            // The tag is appended before the work runs, so the policy object carries it even when
            // a later step throws.
            policy.setUpgradeVersion(upgrade.concat(this.getVersion()));
            this.commonUpgradePolicy(policy);
         } catch (Exception e) {
            Notification noti = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte)2, (byte)2, (byte)0);
            noti.setUserData(policy);
            Engage.fireNotification(noti);
            // Messages are cleared after reporting so the next upgrade does not repeat them.
            UpgradeUtilities.clearErrorMessages();
            throw new ApplyException("Cannot upgrade Default Policy");
         }

         try {
            // Sets the named service's global counter to 99, then adds each new flavor or protocol
            // as an element of an existing service; the first exception stops the remaining
            // additions.
            UpgradeUtilities.setServiceGlobalCounter(policy, "Dial070", 99);
            res = UpgradeUtilities.addServiceElement(policy, "HTTP", null, "VuzeFlavor", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "HTTP", null, "VuzeReferer", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "HyvesGeneral", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "HyvesChat", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "HyvesGrpChat", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "HyvesGames", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Social Sites", null, "HyvesRadio", null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "PC Gaming", "SDGCFighter", null, null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "E-Mail", "LotusDomino", null, null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Skype", "Skype-IM", null, null, 3001);
            res = UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "Hyves", null, null, 3001);
         } catch (Exception e) {
            Notification noti = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte)2, (byte)2, (byte)0);
            noti.setUserData(policy);
            Engage.fireNotification(noti);
            UpgradeUtilities.clearErrorMessages();
            throw new ApplyException("Cannot upgrade Default Policy");
         }
      }

      return res;
   }

   /**
    * Upgrades an ordinary policy in the same order as upgradeDefaultPolicy but does not raise
    * ApplyException for step failures. Problems in the shared step are logged, and each
    * service-element change sits in its own try so one failure does not block the rest.
    */
   public boolean upgradePolicy(Policy policy) throws ApplyException {
      boolean res = true;
      // Set by any failing service-element step and checked once at the end, so a single warning
      // lists all collected messages.
      boolean failed = false;

      try {
         if(!policy.getUpgradeVersion().contains(this.prevUpgradeApi.getVersion())) {
            this.prevUpgradeApi.upgradePolicy(policy);
         }
      } catch (Exception e) {
         ;
      }

      String upgrade = policy.getUpgradeVersion();
      if(!upgrade.contains(this.getVersion())) {
         try {
            policy.setUpgradeVersion(upgrade.concat(this.getVersion()));
            // Unlike the default-policy path, res takes the shared step's result, and a failure
            // here only produces a warning before upgrading continues.
            res = this.commonUpgradePolicy(policy);
         } catch (Exception e) {
            logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
            UpgradeUtilities.clearErrorMessages();
         }

         try {
            // Each call passes a new element's fields first and an existing element's fields
            // second, both with the trailing value 3001; res ends up holding only the last call's
            // result.
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VuzeFlavor", null, 3001, "HTTP Browsing", "Microsoft Silverlight", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VuzeReferer", null, 3001, "HTTP Browsing", "Microsoft Silverlight", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            // Looks up the service holding this element and moves the element only when that
            // service is named Other P2P. It is removed there and re-added through the Binary over
            // HTTP reference.
            if(UpgradeUtilities.findServiceByServiceElements(policy, "Dropbox", null, null, 3001).getName() != "Other File Sharing" && UpgradeUtilities.findServiceByServiceElements(policy, "Dropbox", null, null, 3001).getName().equals("Other P2P")) {
               res = UpgradeUtilities.removeServiceElement(policy, "Other P2P", "Dropbox", null, null, 3001);
               res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Dropbox", null, null, 3001, "Binary over HTTP", null, null, 3001);
            }
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "HyvesGeneral", null, 3001, null, "Orkut", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "HyvesChat", null, 3001, null, "Orkut", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "HyvesGrpChat", null, 3001, null, "Orkut", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "HyvesGames", null, 3001, null, "Orkut", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "HyvesRadio", null, 3001, null, "Orkut", null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SDGCFighter", null, null, 3001, "doom", null, null, 3001);
         } catch (Exception e) {
            failed = true;
         }
         
         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LotusDomino", null, null, 3001, "DAUM", null, null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Skype-IM", null, null, 3001, "Skype", null, null, 3001);
         } catch (Exception e) {
            failed = true;
         }

         try {
            res = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Hyves", null, null, 3001, "Jabber", null, null, 3001);
         } catch (Exception e) {
            failed = true;
         }
      }

      // Skipped when this version was already applied, because failed then stays false.
      if(failed) {
         logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
         UpgradeUtilities.clearErrorMessages();
      }

      return res;
   }

   /**
    * Runs the previous SCE upgrade, then sets one tunable and removes one host entry from a lookup
    * table through the session. There is no version check here. Any exception, including one from
    * the previous link, fires a notification carrying the session and throws ApplyException.
    */
   public boolean upgradeSce(SessionObject splSess, Policy policy) throws ApplyException {
      String[] tunableName = new String[0];
      String tableName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
      String[] arrEntries = new String[]{"*:*.vuze.com"};

      try {
         this.prevUpgradeApi.upgradeSce(splSess, policy);

         // Names and values are parallel arrays: the name at index 0 takes the value at index 0,
         // passed as a string.
         String[] tunableNames = new String[]{"PL_AGING_WHATSAPP_CHAT_FLOW"};
         Object[] valueList = new Object[]{"1000"};
         UpgradeUtilities.setTunables(splSess, tunableNames, valueList);
         UpgradeUtilities.removeEntriesFromLookupTable(splSess, tableName, arrEntries);
         return true;
      } catch (Exception e) {
         // Uses only the last recorded error message and leaves the collected messages uncleared.
         Notification noti = new Notification("Failed to update tunable, tunable name:" + tunableName + UpgradeUtilities.getLastErrorMessage(), (byte)2, (byte)2, (byte)0);
         noti.setUserData(splSess);
         Engage.fireNotification(noti);
         throw new ApplyException("Cannot upgrade Sce");
      }
   }

   /**
    * Example: version 3.7.5PP28 yields ';3.7.5PP28'; the leading separator keeps tags apart inside
    * the concatenated upgrade string.
    */
   public String getVersion() {
      return ";" + this.version;
   }

   /**
    * Builds the description text for this step. With the version set in the constructor the label
    * contains PP, so the second branch is taken.
    */
   public String getDescription() {
      if(!this.getVersion().contains("PP")) {
         return "This is an FCS version, changes are detailed in release notes.";
      } else {
         // The previous link runs first. Its returned text is not used here; the result is read
         // from UpgradeUtilities.upgradeDescription after this version's steps run.
         this.prevUpgradeApi.getDescription();
         UpgradeUtilities.setDescriptionOnly(true);
         UpgradeUtilities.setDescriptionVersion(this.version);

         try {
            // Runs the shared step with a null policy in description-only mode, so the same list
            // of additions feeds the description; exceptions are only printed.
            this.commonUpgradePolicy(null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         return UpgradeUtilities.upgradeDescription.getFullDescription();
      }
   }

   /**
    * Applies the additions shared by both policy paths, and is also replayed with a null policy
    * for descriptions. Each call sits in its own try so every addition is attempted. If any
    * failed, one generic Exception is thrown after all have run; otherwise the last call's result
    * is returned.
    */
   private boolean commonUpgradePolicy(Policy pol) throws Exception {
      boolean res = true;
      boolean failed = false;

      try {
         // A new protocol is added before the signatures that name it as their last argument.
         res = UpgradeUtilities.addProtocol(pol, "Hyves", 1200);
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addNewSignatureToProtocol(pol, "Hyves Desktop Chat", 0xB400000, "Hyves");
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addNewSignatureToProtocol(pol, "Hyves Desktop Chat - Unidirectional Client Request", 0xB400100, "Hyves");
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "VuzeFlavor", 2, new String[]{"*.vuze.com", null, null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "VuzeReferer", 4, new String[]{"*.vuze.com", null, null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "HyvesGeneral", 2, new String[]{"*hyves.nl", null, null, "module=Media*"});
      } catch (Exception e) {
         failed = true;
      }

      try {
         // Items extend the flavor created just above, so the addFlavor call must come first.
         res = UpgradeUtilities.addFlavorItem(pol, "HyvesGeneral", 2, new String[]{"*hyves-api.nl", null, null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavorItem(pol, "HyvesGeneral", 2, new String[]{"*hyves-static.net", "/images/smilies*", null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "HyvesChat", 2, new String[]{"*chat.hyves.org", null, null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "HyvesGrpChat", 2, new String[]{"*hyves.nl", null, null, "module=GroupChat*"});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "HyvesGames", 2, new String[]{"*hyves.nl", "/games*", null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addFlavor(pol, "HyvesRadio", 2, new String[]{null, "/HYVES_RADIO*", null, null});
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addProtocol(pol, "SDGCFighter", 1197);
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addNewSignatureToProtocol(pol, "SDGCFighterTCP", 0x100F0100, "SDGCFighter");
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addNewSignatureToProtocol(pol, "SDGCFighterUDP", 0x100F0200, "SDGCFighter");
      } catch (Exception e) {
         failed = true;
      }

      try {
         // This signature is attached to an existing protocol rather than one added in this
         // method.
         res = UpgradeUtilities.addNewSignatureToProtocol(pol, "SuspectedRTMPE", 0xD010400, "RTMP");
      } catch (Exception e) {
         failed = true;
      }

      try {
         res = UpgradeUtilities.addProtocol(pol, "LotusDomino", 1198);
      } catch (Exception e) {
    	  failed = true;
      }
      
      try {
          res = UpgradeUtilities.addNewSignatureToProtocol(pol, "LotusDominoTCP", 0x04100100, "LotusDomino");
      } catch (Exception e) {
    	  failed = true;
      }
      
      try {
          res = UpgradeUtilities.addProtocol(pol, "Skype-IM", 1199);
      } catch (Exception e) {
    	  failed = true;
      }
      
      try {
          res = UpgradeUtilities.addNewSignatureToProtocol(pol, "Skype-IM", 0x05080900, "Skype-IM");
      } catch (Exception e) {
    	  failed = true;
      }
      
      if(failed) {
         throw new Exception("Cannot upgrade common Policy");
      } else {
         return res;
      }
   }

   static {
      // Runs once at class load, before any method can log.
      logcat = Category.getInstance(UpgradeApiPP28.class);
   }
}
