/*
 * Brings a policy up to the 3.6.0PP22 level by first letting the chained PP21 upgrader run, then
 * adding this release's protocols, signatures, flavors and zones and wiring them into services.
 * upgradeDefaultPolicy and upgradePolicy check the policy's upgrade-version string for a
 * ';'-prefixed marker. They run the older upgrader when its marker is absent, and apply their own
 * changes only when the PP22 marker is absent, appending that marker first. commonUpgradePolicy
 * holds the definitions shared by both paths, and getDescription reruns it with a null policy in
 * UpgradeUtilities' description-only mode. Errors gather in UpgradeUtilities' message buffer, are
 * reported as a notification or log warning, and are then cleared.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApiPP22
    implements UpgradeApiInterface
{
  /**
   * Log4j category used by upgradePolicy to warn about failures instead of throwing.
   */
  private static Category logcat = Category.getInstance(UpgradeApiPP22.class);
  /**
   * Bare release tag; getVersion prefixes it with ';' to form the marker stored in the policy, and
   * getDescription passes it unprefixed to setDescriptionVersion.
   */
  public String version = "3.6.0PP22";
  
  /**
   * Next-older upgrader in the chain; each upgrade entry point calls into it before this release's
   * work, so the older changes are attempted first.
   */
  public UpgradeApiPP21 prevUpgradeApi;
  
  public UpgradeApiPP22()
  {
    prevUpgradeApi = new UpgradeApiPP21();
  }
  
  /**
   * Upgrades the default policy and, unlike upgradePolicy, also creates the new services and
   * attaches elements to them, firing a notification and throwing ApplyException when anything
   * fails. The result is true unless setServiceGlobalCounter returns false; the boolean from
   * commonUpgradePolicy is not used here.
   */
  public boolean upgradeDefaultPolicy(Policy p)
    throws ApplyException
  {
    boolean ret = true;
    // Exceptions from the older upgrader are swallowed so this release's changes are still
    // attempted.
    try
    {
      if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
        prevUpgradeApi.upgradeDefaultPolicy(p);
      }
    }
    catch (Exception e) {}
    String versions = p.getUpgradeVersion();
    // Worked example: an upgrade string X without ';3.6.0PP22' enters this block and becomes
    // X;3.6.0PP22. Because the marker is set before commonUpgradePolicy runs, a later call skips
    // this block even if this call ends in ApplyException.
    if (!versions.contains(getVersion())) {
      try
      {
        p.setUpgradeVersion(versions.concat(getVersion()));
        commonUpgradePolicy(p);
      }
      catch (Exception e)
      {
        // The text comes from the shared UpgradeUtilities buffer filled by the failing add calls;
        // it is cleared after the notification so these messages do not appear in the next report.
        Notification unableToUpgrade = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte)2, (byte)2, (byte)0);
        
        unableToUpgrade.setUserData(p);
        Engage.fireNotification(unableToUpgrade);
        
        UpgradeUtilities.clearErrorMessages();
        throw new ApplyException("Cannot upgrade Default Policy");
      }
      // Runs only after commonUpgradePolicy succeeded, because the elements below name what it
      // adds: the third argument matches its protocols such as GBox-Traffic, the fourth its
      // flavors such as Way2sms, and the fifth its zones ThunderZone1 to ThunderZone4.
      try
      {
        // Each new service is created, given its parent, then given its element, in that order,
        // since the later two calls name the service just added.
        UpgradeUtilities.addService(p, "GBox");
        UpgradeUtilities.setServiceParent(p, "GBox", "Internet Video");
        UpgradeUtilities.addServiceElement(p, "GBox", "GBox-Traffic", null, null, 3001);
        
        UpgradeUtilities.addService(p, "Newcamd");
        UpgradeUtilities.setServiceParent(p, "Newcamd", "Internet Video");
        UpgradeUtilities.addServiceElement(p, "Newcamd", "Newcamd-Traffic", null, null, 3001);
        
        UpgradeUtilities.addService(p, "CCcam");
        UpgradeUtilities.setServiceParent(p, "CCcam", "Internet Video");
        UpgradeUtilities.addServiceElement(p, "CCcam", "CCcam-Traffic", null, null, 3001);
        
        UpgradeUtilities.addService(p, "Bittorrent Over IPv6");
        UpgradeUtilities.setServiceParent(p, "Bittorrent Over IPv6", "Bittorrent");
        UpgradeUtilities.addServiceElement(p, "Bittorrent Over IPv6", "Bittorrent Over IPv6", null, null, 3001);
        
        UpgradeUtilities.addService(p, "Dial070");
        UpgradeUtilities.setServiceParent(p, "Dial070", "Other VoIP");
        UpgradeUtilities.addServiceElement(p, "Dial070", null, "PC-Based Dial070 Voice", null, 3001);
        UpgradeUtilities.addServiceElement(p, "Dial070", null, "PC-Based Dial070 Login", null, 3001);
        UpgradeUtilities.addServiceElement(p, "Dial070", "Dial070 - Smartphone Voice", null, null, 3001);
        UpgradeUtilities.addServiceElement(p, "Dial070", "Dial070 - Smartphone Login", null, null, 3001);
        
        // From here on, elements go into services that this method does not create.
        UpgradeUtilities.addServiceElement(p, "Other Social Sites", null, "Way2sms", null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other Skype", null, "Skype_UI_Updates", null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other Instant Messaging", "ooVoo", null, null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other VoIP", "ooVoo Voice", null, null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other Net Admin", "ActiveSync Gmail", null, null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Yahoo Messenger VoIP", "JaJah YahooPhoneOut", null, null, 3001);
        
        // Four elements share the same service and protocol and differ only in zone, one per
        // ThunderZone address added in commonUpgradePolicy.
        UpgradeUtilities.addServiceElement(p, "Other P2P", "HTTP Browsing", null, "ThunderZone1", 3001);
        UpgradeUtilities.addServiceElement(p, "Other P2P", "HTTP Browsing", null, "ThunderZone2", 3001);
        UpgradeUtilities.addServiceElement(p, "Other P2P", "HTTP Browsing", null, "ThunderZone3", 3001);
        UpgradeUtilities.addServiceElement(p, "Other P2P", "HTTP Browsing", null, "ThunderZone4", 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other P2P", null, "Thunder New Service", null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other P2P TV", null, "Zattoo HttpHost", null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Other P2P TV", null, "Zattoo HttpReferer", null, 3001);
        
        UpgradeUtilities.addServiceElement(p, "Xbox", "xbox Call Of Duty", null, null, 3001);
        
        // Only this call sets the method's result; it targets the Bittorrent Over IPv6 service
        // created above.
        ret = UpgradeUtilities.setServiceGlobalCounter(p, "Bittorrent Over IPv6", 93);
      }
      catch (Exception e)
      {
        Notification unableToAdd = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte)2, (byte)2, (byte)0);
        

        unableToAdd.setUserData(p);
        Engage.fireNotification(unableToAdd);
        UpgradeUtilities.clearErrorMessages();
        throw new ApplyException("Cannot upgrade Default Policy");
      }
    }
    return ret;
  }
  
  /**
   * Upgrades a non-default policy; instead of creating services, it passes each new element with a
   * buddy name to addServiceElementsByBuddyProtocol. Failures in this release's steps are logged
   * rather than thrown.
   */
  public boolean upgradePolicy(Policy p)
    throws ApplyException
  {
    boolean ret = true;
    boolean failed = false;
    try
    {
      if (!p.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
        prevUpgradeApi.upgradePolicy(p);
      }
    }
    catch (Exception e) {}
    String versions = p.getUpgradeVersion();
    if (!versions.contains(getVersion())) {
      try
      {
        p.setUpgradeVersion(versions.concat(getVersion()));
        // commonUpgradePolicy's result is kept here, but each later successful call overwrites
        // ret, so the method returns the result of the last call that did not throw; if every
        // buddy call throws, ret still holds this value.
        ret = commonUpgradePolicy(p);
      }
      catch (Exception e)
      {
        // A failure in the shared definitions is logged and cleared, and the element steps below
        // still run.
        logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
        UpgradeUtilities.clearErrorMessages();
      }
      // Each element is added in its own try so one failure does not stop the rest. The failure is
      // only recorded in failed.
      try
      {
        // Two-argument form pairs a new protocol-based element with a buddy name; GBox, Newcamd
        // and CCcam traffic all take Pando.
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "GBox-Traffic", "Pando");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Newcamd-Traffic", "Pando");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "CCcam-Traffic", "Pando");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Dial070 - Smartphone Voice", "NateOn");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "Dial070 - Smartphone Login", "NateOn");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        // Long form used for flavor-based elements: the new flavor and the service it joins in
        // upgradeDefaultPolicy appear in the same argument slots each time, here Way2sms and Other
        // Social Sites.
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Way2sms", null, 3001, "Other Social Sites", null, null, 3001);
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Skype_UI_Updates", null, 3001, "Other Skype", null, null, 3001);
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "ooVoo", "MyJabber");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "ooVoo Voice", "Naver");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "ActiveSync Gmail", "DHCP");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "JaJah YahooPhoneOut", "Yahoo Messenger VoIP");
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Thunder New Service", null, 3001, "Other P2P", null, null, 3001);
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        // The Zattoo elements name Location Free here, whereas upgradeDefaultPolicy adds them to
        // Other P2P TV.
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Zattoo HttpHost", null, 3001, "Location Free", null, null, 3001);
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, null, "Zattoo HttpReferer", null, 3001, "Location Free", null, null, 3001);
      }
      catch (Exception e)
      {
        failed = true;
      }
      try
      {
        ret = UpgradeUtilities.addServiceElementsByBuddyProtocol(p, "xbox Call Of Duty", "xbox live");
      }
      catch (Exception e)
      {
        failed = true;
      }
    }
    // Reported once after all attempts; failed can only be set inside the version block, and any
    // commonUpgradePolicy messages were already cleared above.
    if (failed)
    {
      logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
      UpgradeUtilities.clearErrorMessages();
    }
    return ret;
  }
  
  /**
   * Adds nothing of its own for this release: it delegates to the older upgrader without checking
   * a version marker and returns true once that succeeds. On failure, the notification's user data
   * is the session rather than the policy.
   */
  public boolean upgradeSce(SessionObject sess, Policy p)
    throws ApplyException
  {
    String[] failedTunableNames = new String[0];
    try
    {
      prevUpgradeApi.upgradeSce(sess, p);
    }
    catch (Exception e)
    {
      Notification unableToUpgrade = new Notification("Failed to update tunable, tunable name:" + failedTunableNames + UpgradeUtilities.getLastErrorMessage(), (byte)2, (byte)2, (byte)0);
      

      unableToUpgrade.setUserData(sess);
      Engage.fireNotification(unableToUpgrade);
      
      throw new ApplyException("Cannot upgrade Sce");
    }
    return true;
  }
  
  /**
   * Yields ';3.6.0PP22' while version is unchanged; the leading ';' separates markers once they
   * are concatenated into the policy's upgrade string.
   */
  public String getVersion()
  {
    return ";" + version;
  }
  
  /**
   * Builds the change description by running the same definition code as an upgrade, with a null
   * policy.
   */
  public String getDescription()
  {
    // Tags without PP short-circuit before any chaining; with the current tag this branch is not
    // taken.
    if (!getVersion().contains("PP")) {
      return "This is an FCS version, changes are detailed in release notes.";
    }
    // The result is discarded; only the text read from UpgradeUtilities.upgradeDescription at the
    // end is returned.
    prevUpgradeApi.getDescription();
    // Description-only mode and the version tag are set before the null-policy run so the add
    // calls see them; this method resets neither.
    UpgradeUtilities.setDescriptionOnly(true);
    
    UpgradeUtilities.setDescriptionVersion(version);
    try
    {
      commonUpgradePolicy(null);
    }
    catch (Exception e)
    {
      // A failure, such as the generic exception thrown when any step failed, is printed, and the
      // description gathered so far is still returned.
      e.printStackTrace();
    }
    return UpgradeUtilities.upgradeDescription.getFullDescription();
  }
  
  /**
   * Holds every protocol, signature, flavor and zone this release adds, shared by both upgrade
   * paths and by getDescription. Each step has its own try so all are attempted; any failure sets
   * failed and the method then throws, so its return value, the last step's result, reaches
   * callers only when every step succeeded.
   */
  private boolean commonUpgradePolicy(Policy p)
    throws Exception
  {
    boolean ret = true;
    boolean failed = false;
    try
    {
      // Protocols are added before the signatures that name them further down; GBox-Traffic here
      // is the target of the GBox over TCP signature.
      ret = UpgradeUtilities.addProtocol(p, "GBox-Traffic", 1132);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "Newcamd-Traffic", 1130);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "CCcam-Traffic", 1129);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "Dial070 - Smartphone Login", 1131);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "Dial070 - Smartphone Voice", 1118);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Newcamd over TCP", 218497024, "Newcamd-Traffic");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "CCcam over TCP", 218562560, "CCcam-Traffic");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "GBox over TCP", 218628096, "GBox-Traffic");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Dial070 over TCP", 85656064, "Dial070 - Smartphone Voice");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Dial070 over TCP - Unidirectional Client Request", 85656320, "Dial070 - Smartphone Voice");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Dial070 login over TCP", 85656576, "Dial070 - Smartphone Login");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Dial070 login over TCP - Unidirectional Client Request", 85656832, "Dial070 - Smartphone Login");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Dial070 over UDP", 85655808, "Dial070 - Smartphone Voice");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      // This signature attaches to the existing Skype protocol rather than one added in this
      // method.
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Skype Chat-Voip-Ft", 84411904, "Skype");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "ooVoo", 1114);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "ooVoo Voice", 1115);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "ooVoo Networking", 185467136, "ooVoo");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "ooVoo Voice", 185467392, "ooVoo Voice");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "ooVoo Chat for split Initiator", 185467648, "ooVoo");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "ooVoo Chat", 185467904, "ooVoo");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      // Unlike the other flavors, this one takes 36 as its second argument and a one-element
      // array; the rest take 2 or 4 with four slots.
      ret = UpgradeUtilities.addFlavor(p, "PC-Based Dial070 Voice", 36, new String[] { "dial070.co.kr" });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavor(p, "PC-Based Dial070 Login", 2, new String[] { "*", "/smaatz.dial070.co.kr", "*", null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      // addFlavorItem extends a flavor created just above, so it has to follow that addFlavor
      // call; here a second entry goes into PC-Based Dial070 Login.
      ret = UpgradeUtilities.addFlavorItem(p, "PC-Based Dial070 Login", 2, new String[] { "*dial070.co.kr", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavor(p, "Way2sms", 2, new String[] { "*way2sms.com", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavor(p, "Skype_UI_Updates", 2, new String[] { "*skype.com", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "ActiveSync Gmail", 1123);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "ActiveSync Gmail", 101253120, "ActiveSync Gmail");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "JaJah YahooPhoneOut", 1126);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "JaJah YahooPhoneOut", 84607744, "JaJah YahooPhoneOut");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavor(p, "Thunder New Service", 2, new String[] { "*sandai.net", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavorItem(p, "Thunder New Service", 2, new String[] { "*xunlei.com", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      // The four zones share one try, so a failure on an earlier zone skips the later ones;
      // upgradeDefaultPolicy refers to all four by name.
      ret = UpgradeUtilities.addZone(p, "ThunderZone1", "123.129.242.168");
      ret = UpgradeUtilities.addZone(p, "ThunderZone2", "123.129.242.169");
      ret = UpgradeUtilities.addZone(p, "ThunderZone3", "123.129.242.170");
      ret = UpgradeUtilities.addZone(p, "ThunderZone4", "123.129.242.179");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavor(p, "Zattoo HttpHost", 2, new String[] { "*zattoo.com", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavorItem(p, "Zattoo HttpHost", 2, new String[] { "zattoo.fc.llnwd.net", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addFlavor(p, "Zattoo HttpReferer", 4, new String[] { "*zattoo.com", null, null, null });
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "xbox Call Of Duty", 1127);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "xbox Call Of Duty", 268763136, "xbox Call Of Duty");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addProtocol(p, "Bittorrent Over IPv6", 1128);
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Bittorrent Over IPv6 Split flow Initiator", 118161664, "Bittorrent Over IPv6");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Bittorrent Over IPv6 Non Split flow", 118161920, "Bittorrent Over IPv6");
    }
    catch (Exception e)
    {
      failed = true;
    }
    try
    {
      ret = UpgradeUtilities.addNewSignatureToProtocol(p, "Bittorrent Over IPv6 Split flow Initiatee", 118162176, "Bittorrent Over IPv6");
    }
    catch (Exception e)
    {
      failed = true;
    }
    // Thrown only after all steps have been attempted; no step already done is rolled back here.
    if (failed) {
      throw new Exception("Cannot upgrade common Policy");
    }
    return ret;
  }
}
