/*
 * Brings a policy and a session up to the "5.0.0PP44" upgrade level, on top of the level held in
 * prevUpgradeApi, which each entry point calls first. The policy's upgrade-version string is a
 * chain of ";"-prefixed markers. A level runs only when its marker is missing from that string,
 * and it appends the marker before doing its work. commonUpgradePolicy adds the new protocols,
 * signatures, flavors and family filter entries that both policy kinds share; upgradeDefaultPolicy
 * then files them under services, while upgradePolicy links them to buddy protocols or flavors.
 * upgradeSce edits a session lookup table and a tunable, and getDescription replays the common
 * steps in the static description-only mode of UpgradeUtilities.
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
 * One upgrade level. The policy methods let prevUpgradeApi run first when its marker is missing,
 * so the earlier level's changes are in place before this level adds its own.
 */
public class UpgradeApiPP44 implements UpgradeApiInterface
{
  /**
   * Bare level name. getVersion adds a leading ";" to form the marker kept in the policy, while
   * getDescription passes this value without the prefix to setDescriptionVersion.
   */
  public String version = "5.0.0PP44";
  /**
   * Log4j category for this class; upgradePolicy reports its failures here as warnings instead of
   * raising them.
   */
  private static Category logcat = Category.getInstance(UpgradeApiPP44.class);
  /**
   * Earlier level, created with each instance. The upgrade methods and getDescription call into it
   * before doing their own work.
   */
  public UpgradeApiPP43 prevUpgradeApi = new UpgradeApiPP43();

  /**
   * Upgrades a default policy. It runs the earlier level if needed, then, when this level's marker
   * is absent, applies the common steps and files the new entries under services. It returns true
   * when the marker was already present; otherwise it returns the result of the last
   * addServiceElement call that assigns retVal, which is the final VST call. Any failure fires a
   * notification and ends in ApplyException.
   */
  public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
  {
    boolean retVal = true;
    try
    {
      // The earlier level's marker is looked up as a substring, and the earlier upgrade runs only
      // when it is missing. Any exception from that upgrade is dropped here, so this level still
      // runs.
      if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
        prevUpgradeApi.upgradeDefaultPolicy(policy);
    }
    catch (Exception e) {}
    // Read after the earlier level has run, so any marker it appended is kept by the concat below.
    String upgradeVersion = policy.getUpgradeVersion();
    // Example: for a stored value that lacks ";5.0.0PP44", the block runs and the value becomes
    // the old string followed by ";5.0.0PP44". A second call then finds the marker and returns
    // true without changing anything.
    if(!upgradeVersion.contains(getVersion()))
    {
      try
      {
        // The marker is stored before any step runs, so a later call skips this block whatever the
        // steps below do.
        policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
        //common Policy for Default and network Policy
        commonUpgradePolicy(policy);
      }
      catch (Exception ex)
      {
        // Reached when commonUpgradePolicy reports a failed step. The queued UpgradeUtilities
        // messages go into the notification and are then cleared so a later report starts empty.
        // The ApplyException means the service-element block below never runs.
        Notification notification  = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
        notification.setUserData(policy);
        Engage.fireNotification(notification);
        UpgradeUtilities.clearErrorMessages();
        throw new ApplyException("Cannot upgrade Default Policy");
      }
      // All service-element changes share one try. The first call that throws skips every later
      // call, and the policy keeps only the changes made before it.
      try
      {
        // For Android AppStore
        UpgradeUtilities.addService(policy, "WandoujiaAndroidAppstore");
        // Each new service takes three steps in this order: it is created with addService, placed
        // under a parent such as "Appstores", and then given a global counter.
        UpgradeUtilities.setServiceParent(policy, "WandoujiaAndroidAppstore" , "Appstores");
        // Counters in this method run from 124 to 131, one per new service in order of appearance,
        // and no two services here share a value.
        UpgradeUtilities.setServiceGlobalCounter(policy,"WandoujiaAndroidAppstore",124);
        // For addServiceElement, the second argument is the service, the third a protocol name and
        // the fourth a flavor name, both taken from commonUpgradePolicy. Each add call here fills
        // exactly one of those two slots. retVal keeps only the latest assigned result.
        retVal = UpgradeUtilities.addServiceElement(policy, "WandoujiaAndroidAppstore", "Wandoujia AppDownload", null, null , 3001);

        // For CloudStorage
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Wandoujia", null, null, 3001);
        // This is the flavor slot: the host flavor from the common steps is filed under
        // CloudStorage next to the protocol on the line above.
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "Wandoujia_host", null, 3001);

        // For Windows Store
        retVal = UpgradeUtilities.addServiceElement(policy, "Windows Store", "Windows Store PC" + " AppDownload", null, null , 3001);
        retVal = UpgradeUtilities.addServiceElement(policy, "Windows Store", "Windows Store Mobile" + " AppDownload", null, null , 3001);

        // Removing old signatures of Windows Store
        UpgradeUtilities.removeServiceElement(policy, "Windows Store", null, null, 3001);
        // These removals run after the two new download protocols have been filed under "Windows
        // Store". The flavors removed here are then filed under CloudStorage just below, together
        // with the protocol of the same service name.
        UpgradeUtilities.removeServiceElement(policy, null, "Windows Store PC_URL", null, 3001);
        UpgradeUtilities.removeServiceElement(policy, null, "Windows Store PC_UA", null, 3001);
        UpgradeUtilities.removeServiceElement(policy, null, "Windows Store Mobile", null, 3001);

        // For CloudStorage
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Windows Store", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "Windows Store PC_URL", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "Windows Store PC_UA", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "Windows Store Mobile", null, 3001);

        // For VoIP
        UpgradeUtilities.addServiceElement(policy, "Other VoIP", "SCTP", null, null, 3001);

        // For Video
        UpgradeUtilities.addServiceElement(policy, "Video", "Sky Store", null, null, 3001);
        // "Video" receives one protocol and four flavors. "Cbox_Referer" is created in the common
        // steps next to the sky referer flavors, although it is filed here under the same service.
        UpgradeUtilities.addServiceElement(policy, "Video", null, "SkyStore_URL", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Video", null, "Cbox_Referer", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Video", null, "SkyStore_Referer", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Video", null, "Sky_Referer", null, 3001);

        //For Tencent App Gem
        UpgradeUtilities.addService(policy, "Tencent App Gem");
        // Same three-step pattern as the first appstore service, with counter 125.
        UpgradeUtilities.setServiceParent(policy,"Tencent App Gem", "Appstores");
        UpgradeUtilities.setServiceGlobalCounter(policy,"Tencent App Gem",125);
        retVal = UpgradeUtilities.addServiceElement(policy, "Tencent App Gem", "TencentAppGemDownload", null, null , 3001);

        //For CloudStorage
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", "TencentAppGem", null, null , 3001);
        // The host flavor created in the common steps with six items is filed under CloudStorage,
        // next to the protocol on the line above.
        retVal = UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "TencentAppGem_Host", null, 3001);

        // For Amazon Appstore
        UpgradeUtilities.addService(policy, "Amazon Appstore");
        // The third appstore service is parented under "Appstores" and gets counter 126 on the
        // next line.
        UpgradeUtilities.setServiceParent(policy,"Amazon Appstore", "Appstores");
        UpgradeUtilities.setServiceGlobalCounter(policy,"Amazon Appstore",126);
        retVal = UpgradeUtilities.addServiceElement(policy, "Amazon Appstore", "Amazon Appstore AppDownload", null, null , 3001);

        //For CloudStorage
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Amazon Appstore", null, null , 3001);
        // The flavor name here has no space, unlike the protocol name on the previous line. The
        // common steps create both names, and each is filed separately.
        retVal = UpgradeUtilities.addServiceElement(policy, "CloudStorage", null, "AmazonAppstore", null, 3001);

        //For Kankan
        UpgradeUtilities.addServiceElement(policy, "Video", "Kankan", null, null , 3001);
        // The host, user-agent and referer flavors built in the common steps are all filed under
        // "Video", along with the protocol on the line above.
        UpgradeUtilities.addServiceElement(policy, "Video",  null ,"Kankan_Host", null , 3001);
        UpgradeUtilities.addServiceElement(policy, "Video",  null ,"Kankan_UserAgent", null , 3001);
        UpgradeUtilities.addServiceElement(policy, "Video",  null ,"Kankan_Referer", null , 3001);

        //Added for Kakaotalk signature
        UpgradeUtilities.addServiceElement(policy, "Other VoIP",  null ,"Kakao_Host", null , 3001);

        //For KakaoTalk
        UpgradeUtilities.addService(policy, "KakaoTalk Message");
        // In the messaging services the counter (127 here) is set before the parent, which is the
        // reverse of the appstore blocks. The two later messaging services follow this same order.
        UpgradeUtilities.setServiceGlobalCounter(policy,"KakaoTalk Message",127);
        // Messaging services are parented under "Instant Messaging", not "Appstores".
        UpgradeUtilities.setServiceParent(policy,"KakaoTalk Message", "Instant Messaging");
        // The incoming, outgoing and keep-alive protocols created in the common steps all go under
        // the new message service.
        UpgradeUtilities.addServiceElement(policy, "KakaoTalk Message", "KakaoTalk Incoming Message", null, null , 3001);
        UpgradeUtilities.addServiceElement(policy, "KakaoTalk Message", "KakaoTalk Outgoing Message", null, null , 3001);
        retVal = UpgradeUtilities.addServiceElement(policy, "KakaoTalk Message", "KakaoTalk Keep Alive", null, null , 3001);

        // For getflix
        UpgradeUtilities.addServiceElement(policy, "Other VPN", "GETFLIX", null, null, 3001);
        // The protocol and its host flavor both go under "Other VPN". The later VPN entry uses the
        // same pairing.
        UpgradeUtilities.addServiceElement(policy, "Other VPN", null, "GETFLIX_HOST", null, 3001);

        //For Baidu Appstore
        UpgradeUtilities.addService(policy, "BaiduAppstore");
        // Counter 128 is set after the parent, as in the other appstore blocks.
        UpgradeUtilities.setServiceParent(policy,"BaiduAppstore", "Appstores");
        UpgradeUtilities.setServiceGlobalCounter(policy,"BaiduAppstore",128);
        // The download protocol name here uses an underscore, matching the addProtocol call in the
        // common steps.
        UpgradeUtilities.addServiceElement(policy, "BaiduAppstore", "Baidu_Appstore", null, null , 3001);

        // For Baidu Cloud
        UpgradeUtilities.addServiceElement(policy, "CloudStorage", "Baidu", null, null, 3001);

        //For MediaHint
        UpgradeUtilities.addServiceElement(policy, "Other VPN", "MediaHint", null, null, 3001);
        // The flavor name is spelled with a lower-case h, the same form used in
        // commonUpgradePolicy and upgradePolicy.
        UpgradeUtilities.addServiceElement(policy, "Other VPN", null, "Mediahint_HOST", null, 3001);

        // For cbox
        UpgradeUtilities.addServiceElement(policy, "Video",  null ,"CBOX", null , 3001);
        // "CBOX" is both a protocol and a flavor name in the common steps. The previous line files
        // the flavor, and this line files the protocol.
        UpgradeUtilities.addServiceElement(policy, "Video", "CBOX", null , null , 3001);

        // For Acestream
        UpgradeUtilities.addServiceElement(policy, "Other P2P", "ACEStream", null, null, 3001);
        //For SPDY
        UpgradeUtilities.addService(policy, "SPDY");
        // The SPDY service is parented under "Browsing" and gets counter 129 on the next line.
        UpgradeUtilities.setServiceParent(policy,"SPDY", "Browsing");
        UpgradeUtilities.setServiceGlobalCounter(policy,"SPDY",129);
        UpgradeUtilities.addServiceElement(policy, "SPDY", "Google_SPDY", null, null , 3001);
        UpgradeUtilities.addServiceElement(policy, "SPDY", "Facebook_SPDY", null, null , 3001);
        UpgradeUtilities.addServiceElement(policy, "SPDY", "Twitter_SPDY", null, null , 3001);

        // This removal runs after the three per-vendor protocols are filed and passes only the
        // service name. An element naming the protocol "SPDY" is then added after it.
        UpgradeUtilities.removeServiceElement(policy, "SPDY", null,null,3001);
        // This element and the three above are the ones upgradePolicy links to the "HTTP POST"
        // buddy.
        retVal = UpgradeUtilities.addServiceElement(policy, "SPDY", "SPDY", null, null , 3001);

        // For Wechat Application
        UpgradeUtilities.addService(policy, "Wechat Message");
        // Counter 130 is set before the parent, as for the other messaging services.
        UpgradeUtilities.setServiceGlobalCounter(policy,"Wechat Message",130);
        UpgradeUtilities.setServiceParent(policy,"Wechat Message", "Instant Messaging");
        UpgradeUtilities.addServiceElement(policy, "Wechat Message", "Wechat Incoming Message", null, null , 3001);
        UpgradeUtilities.addServiceElement(policy, "Wechat Message", "Wechat Outgoing Message", null, null , 3001);
        retVal = UpgradeUtilities.addServiceElement(policy, "Wechat Message", "Wechat Keep Alive", null, null , 3001);

        // For Line Application
        UpgradeUtilities.addService(policy, "Line Message");
        // Counter 131 is the last one assigned in this method.
        UpgradeUtilities.setServiceGlobalCounter(policy,"Line Message",131);
        UpgradeUtilities.setServiceParent(policy,"Line Message", "Instant Messaging");
        UpgradeUtilities.addServiceElement(policy, "Line Message", "Line Incoming Message", null, null , 3001);
        UpgradeUtilities.addServiceElement(policy, "Line Message", "Line Outgoing Message", null, null , 3001);
        // The last three protocols here are not assigned to retVal, so the final VST call below
        // supplies the return value.
        UpgradeUtilities.addServiceElement(policy, "Line Message", "Line Keep Alive", null, null , 3001);

        //For VST TV
        retVal = UpgradeUtilities.addServiceElement(policy, "Video",  null, "VST", null, 3001);
      }
      catch(Exception e)
      {
        // Any service-element failure fires a notification, clears the queued messages and throws.
        // This method has no partial-success path, unlike upgradePolicy.
        Notification notification  = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
        notification.setUserData(policy);
        Engage.fireNotification(notification);
        UpgradeUtilities.clearErrorMessages();
        throw new ApplyException("Cannot upgrade Default Policy");
      }
    }
    // true when the marker was already present; otherwise the result of the last call that
    // assigned retVal.
    return retVal;
  }

  /**
   * Upgrades a non-default policy. Version handling is the same as in upgradeDefaultPolicy, but
   * failures are tolerated. Common-step errors are logged, and the link steps still run, each
   * group in its own try. The result is the last retVal assignment that completed, or true when
   * the marker was present.
   */
  public boolean upgradePolicy(Policy policy) throws ApplyException
  {
    boolean retVal = true;
    // Set when any link group throws. Its only effect is the warning logged at the end.
    boolean partialUpgradeFlag = false;
    try
    {
      // The earlier level runs only when its marker is missing, and its exceptions are discarded,
      // as in upgradeDefaultPolicy.
      if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
        prevUpgradeApi.upgradePolicy(policy);
    }
    catch (Exception e) {}
    String upgradeVersion = policy.getUpgradeVersion();
    // The same marker test as in upgradeDefaultPolicy; when the marker is already present, the
    // method drops straight to the return.
    if(!upgradeVersion.contains(getVersion()))
    {
      try
      {
        // The marker is again stored before any work, so a repeat call skips every step below.
        policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
        //common Policy for Default and network Policy
        retVal = commonUpgradePolicy(policy);
      }
      catch(Exception e)
      {
        // Common-step failures are logged rather than raised, and the messages are cleared. The
        // closing warning therefore lists only errors from the link steps.
        logcat.warn("Please note the following problems: " + UpgradeUtilities.getErrorMessages());
        UpgradeUtilities.clearErrorMessages();
      }
      try
      {
        // Each addServiceElementsByBuddyProtocol call names a new entry, either a protocol in the
        // second argument or a flavor in the third. It also names a buddy, either a protocol in
        // the sixth argument or a flavor in the seventh. Here the new download protocol is paired
        // with the "Appstore" protocol.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Wandoujia AppDownload", null, null,3001, "Appstore", null, null, 3001);
      }
      catch (Exception e){partialUpgradeFlag = true;}
      try
      {
        //Added CloudStorage
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Wandoujia", null, null, 3001, "Dropbox", null, null, 3001);
        // Flavor slot: the host flavor gets the same buddy protocol as the protocol on the line
        // above.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Wandoujia_host", null, 3001, "Dropbox", null, null, 3001);
      }
      catch(Exception e)
      {
        partialUpgradeFlag = true;
      }
      // Each group has its own try, so a failing mapping does not stop later groups. Within a
      // group, a throw skips that group's remaining calls.
      try
      {
        // Windows Store Appdownload
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy ,"Windows Store PC AppDownload", null, null, 3001, "Appstore", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy ,"Windows Store Mobile AppDownload", null, null, 3001, "Appstore", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }
      try
      {
        // Added CloudStorage
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy ,"Windows Store", null, null, 3001, "AmazonCloud" , null , null , 3001);
        // The flavors that upgradeDefaultPolicy moves under CloudStorage get the same buddy
        // protocol here as the service-named protocol above.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"Windows Store PC_URL", null, 3001, "AmazonCloud" , null , null , 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null,"Windows Store PC_UA" , null, 3001, "AmazonCloud" , null , null , 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Windows Store Mobile", null, 3001, "AmazonCloud" , null , null , 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The new SCTP protocol is linked to the "RTP" protocol as its buddy.
      try
      {
        // SCTP
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SCTP" ,null, null,3001, "RTP", null, null, 3001);
      }
      catch(Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //Sky Store
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Sky Store", null, null, 3001, "HyppTV", null , null , 3001);
        // "Cbox_Referer" is left out of this group. It is mapped in its own try below, against a
        // flavor buddy.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SkyStore_URL", null, 3001, "HyppTV", null , null , 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Sky_Referer", null, 3001, "HyppTV", null , null , 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "SkyStore_Referer", null, 3001, "HyppTV", null , null , 3001);
      }
      catch(Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The buddy is a flavor here: the sixth argument is null and the flavor name sits in the
      // seventh.
      try
      {
        // for Cbox
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Cbox_Referer", null, 3001, null, "Vudu", null , 3001);
      }
      catch(Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //Google Play AppsDownload
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "TencentAppGemDownload", null, null,3001, "Google Play AppsDownload", null, null, 3001);
        // Both new protocols and the host flavor from this group take the same buddy protocol.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "TencentAppGem", null, null,3001, "Google Play AppsDownload", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "TencentAppGem_Host", null,3001, "Google Play AppsDownload", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //Amazon Appstore AppDownload
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Amazon Appstore AppDownload", null, null, 3001, "Appstore", null , null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The second protocol of the third appstore is paired with a cloud buddy protocol; its
      // download protocol above uses "Appstore".
      try
      {
        //Amazon Cloud
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Amazon Appstore", null, null, 3001, "AmazonCloud", null , null , 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        // The flavor with no space in its name gets its own try, separate from the protocol of the
        // spaced name above.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "AmazonAppstore", null, 3001, "AmazonCloud", null , null , 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //For Kankan
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Kankan", null, null, 3001, "Pandora", null, null, 3001);
        // The new protocol and all three of its flavors share one buddy protocol.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Kankan_Host", null, 3001, "Pandora", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Kankan_UserAgent", null, 3001, "Pandora", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Kankan_Referer", null, 3001, "Pandora", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The host flavor added to "Other VoIP" in the default policy is linked to the "Skinny"
      // protocol.
      try
      {
        // Added Kakaotalk Signature
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Kakao_Host", null, 3001, "Skinny", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //For KAKAOTALK Message
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "KakaoTalk Incoming Message", null, null,3001, "Jabber", null, null, 3001);
        // All three message protocols of a messaging service take "Jabber" as buddy. The two later
        // messaging groups do the same.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "KakaoTalk Outgoing Message", null, null,3001, "Jabber", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "KakaoTalk Keep Alive", null, null,3001, "Jabber", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //For Getflix
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "GETFLIX", null, null, 3001, "PacketiX", null, null, 3001);
        // The protocol and its host flavor share the "PacketiX" buddy, which the later VPN group
        // also uses.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "GETFLIX_HOST", null, 3001, "PacketiX", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The download protocol, like the other download protocols, takes "Appstore" as buddy.
      try
      {
        //For Baidu Appstore
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Baidu_Appstore", null, null, 3001, "Appstore", null , null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The second protocol of that vendor is paired separately with its own buddy protocol.
      try
      {
        //Baidu Cloud
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Baidu", null, null, 3001, "Kindle", null , null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //For MediaHint
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "MediaHint", null, null, 3001, "PacketiX", null, null, 3001);
        // The flavor spelled with a lower-case h, as created in the common steps.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "Mediahint_HOST", null, 3001, "PacketiX", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // The CBOX flavor and the CBOX protocol are mapped in separate tries, and both use the same
      // flavor buddy.
      try
      {
        //Cbox
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "CBOX", null, 3001, null, "Vudu", null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }
      try
      {
        //Cbox
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "CBOX", null, null, 3001, null, "Vudu", null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }
      // The new stream protocol is linked to the "NodeZilla" protocol.
      try
      {
        //Acestream
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "ACEStream", null, null, 3001, "NodeZilla", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //SPDY
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Google_SPDY", null, null,3001, "HTTP POST", null, null, 3001);
        // The three per-vendor protocols and the "SPDY" element filed by upgradeDefaultPolicy all
        // take "HTTP POST" as buddy.
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Facebook_SPDY", null, null,3001, "HTTP POST", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Twitter_SPDY", null, null,3001, "HTTP POST", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SPDY", null, null,3001, "HTTP POST", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //For WECHAT Message
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Wechat Incoming Message", null, null,3001, "Jabber", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Wechat Outgoing Message", null, null,3001, "Jabber", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Wechat Keep Alive", null, null,3001, "Jabber", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      try
      {
        //For LINE Message
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Line Incoming Message", null, null,3001, "Jabber", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Line Outgoing Message", null, null,3001, "Jabber", null, null, 3001);
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Line Keep Alive", null, null,3001, "Jabber", null, null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }

      // Only the flavor is mapped here, against a flavor buddy, so both protocol slots are null.
      try
      {
        //For VST TV
        retVal = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, null, "VST", null, 3001, null, "Togic", null, 3001);
      }
      catch (Exception e)
      {
        partialUpgradeFlag = true;
      }
    }
    // This check sits outside the version test, but the flag is only set inside it. A policy
    // already at this level therefore logs nothing.
    if(partialUpgradeFlag)
    {
      logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
      UpgradeUtilities.clearErrorMessages();
    }
    // The value of the last assignment that completed: a link call, commonUpgradePolicy, or the
    // initial true.
    return retVal;
  }

  /**
   * Updates session data rather than the policy. It drops one lookup pattern, runs the earlier
   * level's session upgrade, sets a tunable and adds this level's lookup entries. This method has
   * no marker check, so every call repeats all four steps.
   */
  public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException
  {
    // Used only to build the failure message below.
    String[] tunablesToBeSetD = {};
    // Name of the lookup table that both table calls in this method edit.
    String setSce =  "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
    // The single pattern removed before the earlier level runs.
    String[] pattern = {"*:*cdn.totalmovie.com"};
    // Patterns and the values below line up by index, 11 of each. For example, index 2 gets "47",
    // and indexes 7 and 8 both get "51".
    String[] pattern1 = {"no-vg*:*","vgtv*:*","*:*weixin.qq.com", "*:*mercury.itv.com", "*:*ned.itv.com", "*:*content.windowsphone.com", "*:*images-amazon.com",
                         "api.icq*:*", "voip.icq*:*", "*:*s.chat.my.com", "*:*files.attachmail.ru" };
    String[] value = {"46","46", "47", "48", "48", "49", "50", "51", "51", "52", "53"};
    try
    {
      // The removal happens before the earlier level's upgradeSce and the additions after it, so
      // this level's entries are written last.
      UpgradeUtilities.removeEntriesFromLookupTable(sessionObject,setSce, pattern);
      prevUpgradeApi.upgradeSce(sessionObject, policy);
      // Tunable names and values are passed as parallel arrays, with the value given as the string
      // "600".
      UpgradeUtilities.setTunables(sessionObject, new String[]{"PL_AGING_KAKAO_CALL"}, new Object[]{"600"});
      UpgradeUtilities.addAndReplaceLookupTable(sessionObject,setSce, pattern1,value);
      // true is returned only when all four calls above complete without throwing.
      return true;
    }
    catch(Exception e)
    {
      // Any failure in the four steps lands here, including one from the earlier level. The
      // notification carries the session object and the last UpgradeUtilities error, and then
      // ApplyException is raised.
      Notification notification  = new Notification("Failed to update tunable, tunable name:" + tunablesToBeSetD + UpgradeUtilities.getLastErrorMessage(), (byte) 2, (byte) 2, (byte) 0);
      notification.setUserData(sessionObject);
      Engage.fireNotification(notification);
      throw new ApplyException("Cannot upgrade Sce");
    }
  }

  /**
   * Returns ";" + "5.0.0PP44", that is ";5.0.0PP44". The leading separator lets the upgrade
   * methods build the marker chain with a plain concat.
   */
  public String getVersion()
  {
    return ";"+version;
  }

  /**
   * Builds the change text by replaying the common steps without a policy, with UpgradeUtilities
   * in description-only mode.
   */
  public String getDescription()
  {
    // With version "5.0.0PP44" the marker contains "PP", so the else branch is taken. The fixed
    // text applies only to versions without "PP".
    if(!getVersion().contains("PP"))
      return "This is an FCS version, changes are detailed in release notes.";
    else
    {
      // The return value is discarded. The text returned below comes from the static
      // UpgradeUtilities.upgradeDescription, so this call matters only for its effect on that
      // shared state, and it runs before this level's description version is set.
      prevUpgradeApi.getDescription();
      UpgradeUtilities.setDescriptionOnly(true);
      // Passes the bare version, without the leading ";" that getVersion adds.
      UpgradeUtilities.setDescriptionVersion(version);
      try
      {
        // commonUpgradePolicy passes this null on to every UpgradeUtilities call. Any exception,
        // including the one raised after a failed step, is only printed, and the text built so far
        // is still returned.
        commonUpgradePolicy(null);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return UpgradeUtilities.upgradeDescription.getFullDescription();
    }
  }

  //Common upgrade done for both network and default policy
  private boolean commonUpgradePolicy(Policy policy) throws Exception
  {
    // Every step sits in its own try, so a failure only sets partialUpgradeFlag and the next step
    // still runs. After the last step, the flag becomes one Exception. A normal return means no
    // step threw, and retVal then holds the final addFlavor result.
    boolean retVal = true;
    // Set by any failed step and checked once at the end.
    boolean partialUpgradeFlag = false;
    try
    {
      // Protocol ids in this method run from 1415 to 1443, one per addProtocol call in order, 29
      // in all.
      retVal = UpgradeUtilities.addProtocol(policy,"Wandoujia AppDownload",1415);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    // Signatures for Wandoujia appstore
    try
    {
      // The fourth argument names the protocol the signature joins. Signatures of one block use
      // ids 256 apart, for example 134951680, 134951936 and 134952192 for the three below.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Wandoujia_AppDownload",134951424, "Wandoujia AppDownload");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //For Wandoujia
      retVal = UpgradeUtilities.addProtocol(policy,"Wandoujia",1416);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Signatures for Wandoujia
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Wandoujia_AppDownload_Supporting_flows",134951680, "Wandoujia");
      // All three signatures share one try, so if the first throws, the other two are not
      // attempted.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Wandoujia_login",134951936, "Wandoujia");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Wandoujia_Browsing",134952192, "Wandoujia");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Flavors for Wandoujia Appstore
      String[] flavorDetail = {"*wandoujia.com",null,null,null};
      // Type 2 takes a four-slot array. Here only the first slot, a domain wildcard, is set.
      retVal = UpgradeUtilities.addFlavor(policy,"Wandoujia_host",2,flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*wdjimg.com", null, null, null};
      // This call is in a separate try from the addFlavor above, so the item is still attempted
      // when creating the flavor failed.
      retVal = UpgradeUtilities.addFlavorItem(policy,"Wandoujia_host", 2,flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Adding signatures to families
      String[] sigName = {"Wandoujia_AppDownload_Supporting_flows","Wandoujia_login","Wandoujia_Browsing"};
      // Each family filter entry takes a protocol, signature names and a number. These three
      // signatures share 14, while the download signature below uses 20.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Wandoujia", sigName, 14);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Wandoujia_AppDownload"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Wandoujia AppDownload", sigName, 20);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    //OpenVPN
    try
    {
      // Attaches a signature to a protocol that this method never passes to addProtocol. Several
      // later blocks likewise extend names they do not create, such as "Sohutv", "CCTV" and
      // "Wechat-http".
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Proxy Based OpenVPN",167970560, "OpenVPN");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Adding signatures to families
      String[] sigName = {"Proxy Based OpenVPN"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "OpenVPN" ,sigName, 18);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Windows Store for PC
      retVal = UpgradeUtilities.addProtocol(policy,"Windows Store PC AppDownload",1417);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Signatures for Windows Store for PC
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Windows Store PC AppDownload",134943488, "Windows Store PC AppDownload");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Windows Store for Mobile
      retVal = UpgradeUtilities.addProtocol(policy,"Windows Store Mobile AppDownload",1418);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Signatures for Windows Store for Mobile
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Windows Store Mobile AppDownload",134943744,"Windows Store Mobile AppDownload");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // flavors for Windows Store for PC
      String[] flavorDetail1 = {"*next-services.apps.microsoft.com",null,null,null};
      String[] flavorDetail2 = {"*wscont.apps.microsoft.com",null,null,null};
      // Both items go to a flavor that has no addFlavor call in this method, and the two calls
      // share one try.
      retVal = UpgradeUtilities.addFlavorItem(policy,"Windows Store PC_URL", 2,flavorDetail1);
      retVal = UpgradeUtilities.addFlavorItem(policy,"Windows Store PC_URL", 2,flavorDetail2);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Adding signatures to families
      String[] sigName = {"Windows Store PC AppDownload"};
      // Family number 20 is used for every download signature in this method.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Windows Store PC AppDownload" ,sigName, 20);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Adding signatures to families
      String[] sigName = {"Windows Store Mobile AppDownload"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Windows Store Mobile AppDownload" ,sigName, 20);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    // For SCTP
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"SCTP",1419);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // A signature named like its protocol; its family filter entry below uses number 2.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"SCTP",17039360, "SCTP");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Adding signatures to families
      String[] sigName = {"SCTP"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "SCTP" ,sigName, 2);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    // For Sky Store
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"Sky Store",1420);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // The two signatures of this protocol are added in separate tries, with ids 256 apart.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Sky SSL",221360384, "Sky Store");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Sky Store SSL",221360640, "Sky Store");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*.store.sky.com",null,null,null};
      // The flavor is created with one domain, and the next two blocks each add one more item.
      retVal = UpgradeUtilities.addFlavor(policy,"SkyStore_URL" , 2,flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"store-test.sky.com",null,null,null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "SkyStore_URL", 2, flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*.skystore.com",null,null,null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "SkyStore_URL", 2, flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Sohutv SSL",221340416, "Sohutv");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // This item fills the first and third slots: a domain wildcard and "*.mp4".
      String[] flavorDetail = {"*.sohu.ccgslb.net",null,"*.mp4",null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "Sohutv", 2, flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*cctvpic.com",null,null,null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "CCTV", 2, flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // This item sets only the second slot, a path wildcard. It is separate from the domain item
      // above.
      String[] flavorDetail = {null,"/v.cctv*",null,null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "CCTV", 2, flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // The flavor is deleted only when getFlavor finds it, so a policy without it skips the
      // delete. This step leaves retVal untouched.
      if(UpgradeUtilities.getFlavor(policy,"NetflixMovieData")!=null)
        UpgradeUtilities.safeDeleteFlavor(policy,"NetflixMovieData");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*cntv.cn",null,null,null};
      // Type 4 is used for every referer flavor in this method; the host flavors use type 2.
      retVal = UpgradeUtilities.addFlavor(policy,"Cbox_Referer",4,flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*.store.sky.com",null,null,null};
      // The referer flavor repeats two of the three domains of the URL flavor above, under type 4.
      retVal = UpgradeUtilities.addFlavor(policy,"SkyStore_Referer", 4,flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*.skystore.com",null,null,null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "SkyStore_Referer", 4, flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail = {"*.sky.com",null,null,null};
      retVal = UpgradeUtilities.addFlavor(policy,"Sky_Referer", 4,flavorDetail);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    //For Tencent App Gem
    try
    {
      // Protocol 1421 takes the download signature; protocol 1422 takes the supporting and
      // browsing signatures.
      retVal = UpgradeUtilities.addProtocol(policy,"TencentAppGemDownload",1421);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Signatures for Tencent App Gem download
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Tencent_AppDownload",134955264,"TencentAppGemDownload");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"TencentAppGem",1422);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Tencent App Gem Supporting flows",134955520, "TencentAppGem");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Tencent App Gem Browsing flows",134955776, "TencentAppGem");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavor1 = {"*3g.qq.com",null,null,null};
      String[] flavor2 = {"pp.myapp.com",null,null,null};
      String[] flavor3 = {"qzs.qq.com",null,null,null};
      String[] flavor4 = {"*qlogo.cn",null,null,null};
      // The only item in this list with a second-slot value.
      String[] flavor5 = {"*wtlogin.qq.com", "/cgi-bin*", null, null};
      String[] flavor6 = {"android.app.qq.com",null,null,null};
      // All six items share one try. addFlavor runs first, so if it fails, every item after it is
      // skipped.
      retVal = UpgradeUtilities.addFlavor(policy,"TencentAppGem_Host" , 2,flavor1);
      retVal = UpgradeUtilities.addFlavorItem(policy, "TencentAppGem_Host",  2,flavor2);
      retVal = UpgradeUtilities.addFlavorItem(policy, "TencentAppGem_Host",  2,flavor3);
      retVal = UpgradeUtilities.addFlavorItem(policy, "TencentAppGem_Host",  2,flavor4);
      retVal = UpgradeUtilities.addFlavorItem(policy, "TencentAppGem_Host",  2,flavor5);
      retVal = UpgradeUtilities.addFlavorItem(policy, "TencentAppGem_Host",  2,flavor6);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    try
    {
      String[] sigName = {"Tencent_AppDownload"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TencentAppGemDownload" ,sigName, 20);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    try
    {
      String[] sigName = {"Tencent App Gem Supporting flows", "Tencent App Gem Browsing flows"};
      // The supporting and browsing signatures take 14, as in the first appstore block.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "TencentAppGem" ,sigName, 14);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    //Amazon Appstore AppDownload
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"Amazon Appstore AppDownload",1423);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Amazon Appstore AppDownload",134873600,"Amazon Appstore AppDownload");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"Amazon Appstore",1424);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Amazon Appstore",134873856,"Amazon Appstore");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    //Added Amazon Appstore flavor for cloud storage
    try
    {
      String[] flavor1 = {"*images-na.ssl-images-amazon.com",null,null,null};
      // The flavor name has no space, which keeps it distinct from the protocol name with a space.
      // The other two methods refer to it by this exact spelling.
      retVal = UpgradeUtilities.addFlavor(policy,"AmazonAppstore" , 2,flavor1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Amazon Appstore AppDownload"};
      // Only the download signature is filed here; the other signature of this vendor gets no
      // family filter entry in this method.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Amazon Appstore AppDownload" ,sigName, 20);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    //Added Kankan
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"Kankan",1425);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Signatures for Kankan
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Kankan_Video",121667840, "Kankan");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Kankan_Browse",121668096, "Kankan");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Kankan_Video"};
      // Kankan gets two entries in separate tries: video under 17, and browse under 14 below.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Kankan" ,sigName, 17);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Kankan_Browse"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Kankan" ,sigName, 14);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Flavors for Kankan
      String[] flavorDetail1 = {"*kankan.com", null, null, null};
      String[] flavorDetail2 = {"*kanimg.com", null, null, null};
      String[] flavorDetail3 = {"*sjzhushou.com", null, null, null};
      String[] flavorDetail4 = {"*geilijiasu.com", null, null, null};
      // addFlavor goes first in this shared try, so its failure also skips the three items after
      // it.
      retVal = UpgradeUtilities.addFlavor(policy,"Kankan_Host" , 2,flavorDetail1);
      retVal = UpgradeUtilities.addFlavorItem(policy,"Kankan_Host" , 2,flavorDetail2);
      retVal = UpgradeUtilities.addFlavorItem(policy,"Kankan_Host" , 2,flavorDetail3);
      retVal = UpgradeUtilities.addFlavorItem(policy,"Kankan_Host" , 2,flavorDetail4);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Flavor for UserAgent
      String[] flavorDetail1 = {"iCloudPlayIPhone"};
      String[] flavorDetail2 = {"iThunder"};
      String[] flavorDetail3 = {"Thunder*"};
      // Type 1 takes a one-element array, and "Thunder*" is the only wildcard among the three
      // strings.
      retVal = UpgradeUtilities.addFlavor(policy,"Kankan_UserAgent",1,flavorDetail1);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Kankan_UserAgent",  1,flavorDetail2);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Kankan_UserAgent",  1,flavorDetail3);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Flavor for Referer
      String[] flavorDetail1 = {"*xunlei.com",null,null,null};
      // A referer flavor with one domain wildcard, type 4.
      retVal = UpgradeUtilities.addFlavor(policy,"Kankan_Referer" , 4,flavorDetail1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    try
    {
      //Added Kakaotalk Signature
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Kakao_FT",88081408,"Kakao Talk");
      // Both signatures go to the protocol name with a space. They do not go to the three message
      // protocols added below.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Kakao_SSL",88081664,"Kakao Talk");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Kakao_FT", "Kakao_SSL"};
      // Family number 2 is used here, as for SCTP.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Kakao Talk", sigName, 2);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavor1 = {"*kakao.co.kr",null,null,null};
      retVal = UpgradeUtilities.addFlavor(policy,"Kakao_Host" , 2,flavor1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDeatil = {"*kakao.com",null,null,null};
      retVal = UpgradeUtilities.addFlavorItem(policy, "Kakao_Host", 2, flavorDeatil);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    //Added KakaoTalk Protocols
    try
    {
      // Outgoing Message
      retVal = UpgradeUtilities.addProtocol(policy,"KakaoTalk Outgoing Message",1426);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // The signature has the same name as its protocol. The same holds for every message and
      // keep-alive protocol in this method.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"KakaoTalk Outgoing Message",88081920,"KakaoTalk Outgoing Message");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Incoming Message
      retVal = UpgradeUtilities.addProtocol(policy,"KakaoTalk Incoming Message",1427);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"KakaoTalk Incoming Message",88082176,"KakaoTalk Incoming Message");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Keep Alive
      retVal = UpgradeUtilities.addProtocol(policy,"KakaoTalk Keep Alive",1428);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "KakaoTalk Keep Alive",88082432,"KakaoTalk Keep Alive");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"KakaoTalk Incoming Message"};
      // Incoming and outgoing message signatures take 21, and keep-alive signatures take 15. The
      // two later messaging groups follow the same split.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "KakaoTalk Incoming Message", sigName, 21);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"KakaoTalk Outgoing Message"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "KakaoTalk Outgoing Message", sigName, 21);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"KakaoTalk Keep Alive"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "KakaoTalk Keep Alive", sigName, 15);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"GETFLIX",1429);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"GETFLIX",168063232, "GETFLIX");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail1 = {"*getflix.com.au", null, null, null};
      retVal = UpgradeUtilities.addFlavor(policy,"GETFLIX_HOST" ,2 ,flavorDetail1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"GETFLIX"};
      // Family number 18 is shared with the OpenVPN signature above and the proxy signature below.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "GETFLIX" ,sigName, 18);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    // Adding Baidu Appstore Protocol
    try
    {
      // The download protocol (1430) and the supporting protocol (1431) are separate, and their
      // family filter entries use 20 and 14.
      retVal = UpgradeUtilities.addProtocol(policy,"Baidu_Appstore",1430);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Signatures for Baidu Appstore
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"BaiduApp_Download",134959616, "Baidu_Appstore");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    // Adding Baidu Protocol
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"Baidu",1431);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Signatures for Baidu
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"BaiduAppstore_Download_Supporting_flows",134959872, "Baidu");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Baidu_Login",134960128, "Baidu");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Baidu_Browsing",134960384, "Baidu");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"BaiduAppstore_Download_Supporting_flows", "Baidu_Login","Baidu_Browsing"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Baidu" ,sigName, 14);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"BaiduApp_Download"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Baidu_Appstore" ,sigName,20);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    // For Adding MediaHint Protocol
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"MediaHint",1432);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"MediaHint",168067328, "MediaHint");
    }
    catch(Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] flavorDetail1 = {"*mediahint.com", null, null, null};
      // Spelled with a lower-case h; the other two methods use this same form.
      retVal = UpgradeUtilities.addFlavor(policy,"Mediahint_HOST" ,2 ,flavorDetail1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"MediaHint"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "MediaHint" ,sigName, 18);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    // for Adding CBOX Protocol
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"CBOX",1433);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // The family filter entry for this signature, with number 17, comes at the very end of this
      // method.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"CBOX_UDP",218760448, "CBOX");
    }
    catch(Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // flavors
      String[] flavorDetail1 = {"*cntv.lxdns.com",null,null,null};
      // The flavor shares its name with the protocol above.
      retVal = UpgradeUtilities.addFlavor(policy,"CBOX" , 2,flavorDetail1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    // Adding Acestream Protocol
    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"ACEStream",1434);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"ACEStream Non-Encrypted",118104064, "ACEStream");
    }
    catch(Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Adding signatures to families
      String[] sigName = {"ACEStream Non-Encrypted"};
      // Family number 1 is used only for this signature.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "ACEStream" ,sigName, 1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    // The three SPDY protocols get signatures in this method but no family filter entries.
    try
    {
      // Adding SPDY Signatures
      retVal = UpgradeUtilities.addProtocol(policy,"Facebook_SPDY",1435);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Facebook SPDY Messenger Chat",87036672, "Facebook_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Facebook SPDY HTTPS",252117760, "Facebook_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Akamai SPDY Generic",255984128,"Facebook_SPDY");
    }
    catch(Exception e)
    {
      partialUpgradeFlag = true;
    }

    try
    {
      // Adding SPDY Signatures
      retVal = UpgradeUtilities.addProtocol(policy,"Google_SPDY",1436);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Ten signatures share one try, so a throw stops the rest. Their ids are not spaced 256
      // apart as in the blocks above.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"GoogleEarth SPDY SSL",251724800, "Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"AndroidMarketDataFlow SPDY",134808576, "Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"GoogleSearch SPDY HTTPS",256180992,"Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"YouTube SPDY Video Streaming Over SSL",221315072,"Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"YouTube SPDY Over SSL",50373120, "Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"YouTube SPDY Video Upload Over SSL",50373376,"Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Googleplus SPDY",256201216,"Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Google Hangout SPDY Chat",256201472,"Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"GMail SPDY over HTTPS",67568384,"Google_SPDY");
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"GoogleDrive SPDY",251986176,"Google_SPDY");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    try
    {
      retVal = UpgradeUtilities.addProtocol(policy,"Twitter_SPDY",1437);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Twitter SPDY SSL",252510720,"Twitter_SPDY");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    //Adding new flavors to Wechat protocol
    try
    {
      String[] flavorDeatil1 = {"*.mb.qq.com", "/thirdapp*", null, null};
      String[] flavorDeatil2 = {"*x.qlogo.cn", "/mm*", null, null};
      String[] flavorDeatil3 = {"*wechat.com", null, null, null};
      String[] flavorDeatil4 = {"*tc.qq.com", "/IBG*", null, null};
      String[] flavorDeatil5 = {"*qpic.cn", "/mm*", null, null};
      String[] flavorDeatil6 = {"*map.qq.com", "/loc*", null, null};
      // Six items are appended to an existing flavor in one try. Most pair a domain wildcard with
      // a path wildcard, for example "*.mb.qq.com" with "/thirdapp*".
      retVal = UpgradeUtilities.addFlavorItem(policy, "Wechat-http", 2, flavorDeatil1);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Wechat-http", 2, flavorDeatil2);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Wechat-http", 2, flavorDeatil3);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Wechat-http", 2, flavorDeatil4);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Wechat-http", 2, flavorDeatil5);
      retVal = UpgradeUtilities.addFlavorItem(policy, "Wechat-http", 2, flavorDeatil6);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    //Added WECHAT Protocols
    try
    {
      // Outgoing Message
      retVal = UpgradeUtilities.addProtocol(policy,"Wechat Outgoing Message",1438);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // Message protocols 1438 to 1440 each get one signature of the same name.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Wechat Outgoing Message",87048960,"Wechat Outgoing Message");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Incoming Message
      retVal = UpgradeUtilities.addProtocol(policy,"Wechat Incoming Message",1439);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Wechat Incoming Message",87049216,"Wechat Incoming Message");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Keep Alive
      retVal = UpgradeUtilities.addProtocol(policy,"Wechat Keep Alive",1440);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Wechat Keep Alive",87049472,"Wechat Keep Alive");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Wechat Incoming Message"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Wechat Incoming Message", sigName, 21);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Wechat Outgoing Message"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Wechat Outgoing Message", sigName, 21);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Wechat Keep Alive"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Wechat Keep Alive", sigName, 15);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    //Added LINE Protocols
    try
    {
      // Outgoing Message
      retVal = UpgradeUtilities.addProtocol(policy,"Line Outgoing Message",1441);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      // The same protocol-then-signature pattern, with protocols 1441 to 1443.
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Line Outgoing Message",87033344,"Line Outgoing Message");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Incoming Message
      retVal = UpgradeUtilities.addProtocol(policy,"Line Incoming Message",1442);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy,"Line Incoming Message",87033600,"Line Incoming Message");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      //Keep Alive
      retVal = UpgradeUtilities.addProtocol(policy,"Line Keep Alive",1443);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      retVal = UpgradeUtilities.addNewSignatureToProtocol(policy, "Line Keep Alive",87033856,"Line Keep Alive");
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Line Incoming Message"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Line Incoming Message", sigName, 21);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Line Outgoing Message"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Line Outgoing Message", sigName, 21);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"Line Keep Alive"};
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Line Keep Alive", sigName, 15);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    try
    {
      String[] sigName = {"CBOX_UDP"};
      // The CBOX signature takes family number 17, like the video signature above.
      retVal = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "CBOX", sigName, 17);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }
    //For VST TV
    try
    {
      String[] flavorDetail1 = {"*vst.com",null,null,null};
      // This is the last step. When the method returns normally, retVal holds this call's result.
      retVal = UpgradeUtilities.addFlavor(policy,"VST" , 2,flavorDetail1);
    }
    catch (Exception e)
    {
      partialUpgradeFlag = true;
    }

    // Reached after every step has run. upgradeDefaultPolicy aborts on this exception,
    // upgradePolicy logs it and continues, and getDescription prints it.
    if(partialUpgradeFlag)
    {
      throw new Exception("Cannot upgrade common Policy");
    }
    return retVal;
  }
}
