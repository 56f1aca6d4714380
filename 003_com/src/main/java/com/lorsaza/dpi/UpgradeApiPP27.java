/*
 * Upgrades a policy and the SCE settings to version 3.7.2PP27 as one link in a chain of upgrade
 * classes: each entry point first hands the work to the previous class (UpgradeApiPP26), then
 * applies its own changes once. A policy's upgrade-version string records which links have already
 * run, and this class appends its ";"-prefixed tag from getVersion before doing its work, so a
 * later call skips that work. The private commonUpgradePolicy adds protocols, signatures and
 * flavors for both paths; after it, the default path adds service elements and the non-default
 * path pairs elements with existing buddy elements and removes old ones. The default path reports
 * failure through a notification and an ApplyException, while the non-default path keeps going and
 * logs a warning. Error text is gathered by UpgradeUtilities, read through its static calls, and
 * cleared after each reported failure. getDescription reuses commonUpgradePolicy in
 * description-only mode to build the change description.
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
 * Upgrade class for version 3.7.2PP27. Applies the previous upgrade class
 * first and then the changes of this version.
 */
public class UpgradeApiPP27 implements UpgradeApiInterface
{
  /**
   * Log4j category used only by upgradePolicy, which logs its failures as warnings instead of
   * firing notifications as upgradeDefaultPolicy does.
   */
  private static Category logcat = Category.getInstance(UpgradeApiPP27.class);

  //
  // This upgrade class version
  //
  public String version = "3.7.2PP27";
  //
  // Previous upgrade class
  //
  public UpgradeApiPP26 prevUpgradeApi = new UpgradeApiPP26();


  /**
   * Apply the upgrade changes to the default policy and return the result
   * of the last step performed.
   */
  public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException
  {
    // Result of the last step that returned; it stays true when the whole version block is skipped
    // because the policy already carries this class's tag.
    boolean rc = true;

    //try to apply previous upgrade class
    try
    {
      // The previous class runs only when its own tag, taken from its getVersion, is absent from
      // the policy's upgrade-version string; since that class does the same check on its own
      // predecessor, an old policy is brought forward link by link before this class's changes.
      // Any exception from that chain is swallowed, so this class's changes are still applied even
      // if an older link failed.
      if(policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()) == false)
      {
        //apply older upgrade
        prevUpgradeApi.upgradeDefaultPolicy(policy);
      }
    }
    catch( Exception prevE)
    {
      //failures of the previous upgrade are ignored
    }

    //set the version for current upgrade class
    String upgradeVersion = policy.getUpgradeVersion();
    // getVersion yields ";3.7.2PP27"; for a policy whose string is ";3.7.2PP26" the check finds no
    // match, the block runs and the string becomes ";3.7.2PP26;3.7.2PP27", so any later call finds
    // the tag and returns true without repeating the changes.
    if(upgradeVersion.contains(getVersion()) == false)
    {
      try
      {
        // The tag is written before commonUpgradePolicy runs, so the policy counts as upgraded
        // even when a step below throws, and a repeated call will not run this block again.
        upgradeVersion = upgradeVersion.concat(getVersion());
        //set upgrade object in the policy
        policy.setUpgradeVersion(upgradeVersion);
        //call the common default/normal policy upgrade
        rc = commonUpgradePolicy(policy);
      } catch(Exception e)
      {
        // commonUpgradePolicy throws only after running all of its steps, once any of them failed;
        // the messages UpgradeUtilities collected along the way are shown in one notification that
        // carries the policy as its user data.
        Notification n = new Notification("Please note the following problems: "+
          UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
        n.setUserData(policy);
        Engage.fireNotification(n);
        //clear error messages for the next policy to add notification
        UpgradeUtilities.clearErrorMessages();
        // The ApplyException ends the method here, so none of the service elements below are added
        // to the default policy when a common step failed.
        throw new ApplyException("Cannot upgrade Default Policy");
      }

      //Add service and service elements

      try
      {
        // The service is created and given its parent and counter before any element is added to
        // it. All the calls in this block share one try, so the first exception skips every call
        // after it.
        UpgradeUtilities.addService(policy, "Other File Sharing");
        UpgradeUtilities.setServiceParent(policy, "Other File Sharing", "File Sharing");
        UpgradeUtilities.setServiceGlobalCounter(policy, "Other File Sharing", 98);
        
        // Dropbox is moved: it is taken out of Other P2P and then added to the new Other File
        // Sharing service with the same arguments.
        UpgradeUtilities.removeServiceElement(policy, "Other P2P", "Dropbox", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "Dropbox", null, null, 3001);
        // Argument layout: the service name, then a protocol name or a flavor name in the next two
        // slots, an unused slot, and 3001. Protocols such as iMessage, Facetime or Spotify and
        // flavors such as NicoVideo or the One-Click Hosting entries were added by
        // commonUpgradePolicy earlier in this method.
        UpgradeUtilities.addServiceElement(policy, "Other Instant Messaging", "iMessage", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "NicoVideo", null, 3001);        
        UpgradeUtilities.addServiceElement(policy, "PC Gaming", "ChampionsOnline", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "BitshareUpload", null, 3001); 
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "BitshareDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "WuploadUpload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "WuploadDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "MegasharesUpload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "MegasharesDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "PlunderDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "EnteruploadUpload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "EnteruploadDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "FurknetUpload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "FurknetDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "UploadstationUpload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "UploadstationDownload", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "VipfileUpload", null, 3001);        
        UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Facetime", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Other VoIP", "Nimbuzz", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Other Internet Video", null, "QvodVideo", null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Other Internet Video", "QvodVideoStreaming", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "PC Gaming", "Warcraft3", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "PC Gaming", "CODBlackOps", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "PC Gaming", "TeamFortress2", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "Spotify", null, null, 3001);
        UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "SpotifyReferer", null, 3001);        
        // Only this last call's result becomes rc; the results of the earlier calls in this block
        // are discarded.
        rc = UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", null, "SpotifyFlavor", null, 3001);
      }
      catch(Exception e)
      {
        // This follows the same reporting path as the common-step failure above: one notification
        // with the collected messages, then the message list is cleared and ApplyException ends
        // the upgrade.
        Notification n = new Notification("Unable to add service element due to: "
          +UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
        n.setUserData(policy);
        Engage.fireNotification(n);
        //clear error messages for the next policy to add notification
        UpgradeUtilities.clearErrorMessages();
        throw new ApplyException("Cannot upgrade Default Policy");
      }
    }

    // True when the tag was already present; otherwise the result of the last addServiceElement
    // call.
    return rc;
  }//end upgradeDefaultPolicy(Policy policy)


  /**
   * Apply the upgrade changes to a non-default policy and return the result
   * of the last step performed.
   */
  public boolean upgradePolicy(Policy policy) throws ApplyException
  {
    //return true by default
    boolean rc = true;
   
    //call next older upgrade class
    try
    {    
      // This uses the same version check as upgradeDefaultPolicy, handing the work to the previous
      // class's non-default upgrade; failures there are ignored.
      if(policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()) == false)
      {
        //apply older upgrade
        prevUpgradeApi.upgradePolicy(policy);   
      }
    }
    catch( Exception prevE)
    {
      //failures of the previous upgrade are ignored
    }

    //set the version for current upgrade class
    String upgradeVersion = policy.getUpgradeVersion();
    if(upgradeVersion.contains(getVersion()) == false)
    {
      try
      {
        // The tag is recorded before the work, as in the default path, but here a failure of
        // commonUpgradePolicy is only logged and does not stop the element changes that follow.
        upgradeVersion = upgradeVersion.concat(getVersion());
        //set upgrade version in the policy
        policy.setUpgradeVersion(upgradeVersion);
        // The common steps' result is kept only until the first buddy call below returns and
        // overwrites rc.
        rc = commonUpgradePolicy(policy);
      }
      catch (Exception e)
      {
        // Unlike the default path, no notification is fired and no exception reaches the caller;
        // rc keeps its value of true because the throwing call never assigned it.
        logcat.warn("Please note the following problems: "+
          UpgradeUtilities.getErrorMessages());
        //clear error messages for the next policy to add notification
        UpgradeUtilities.clearErrorMessages();
      }
      
      //Default Proxy/Buddy Protocol/Application/Application Flavor Item Addition/Removal

      boolean failed = false;
      // Each call names the new element first (protocol, flavor, unused slot, 3001) and then an
      // existing element of the same shape to pair it with, here the Jabber protocol. Its boolean
      // overwrites rc, so rc ends up as the result of the last call that did not throw.
      try
      {
        // Each call below is wrapped on its own, so one failing element does not stop the others.
        // failed records whether any of them failed.
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          "iMessage", null, null, 3001,
          "Jabber", null, null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      //add application flavor item by Buddy protocol
      try
      {
        // Flavor form: NicoVideo sits in the flavor slot and is paired with the HyppTV protocol,
        // so a flavor can be paired with a protocol as well as with another flavor.
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "NicoVideo", null, 3001,
          "HyppTV", null, null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      //Add protocol based service element using default buddy protocol
      try
      {
      	 // New game protocols are paired with the doom protocol; ChampionsOnline is the first of
      	 // four such calls.
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "ChampionsOnline", null, null, 3001, 
      			 "doom", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }
      
      try
      {
        // From here on, each One-Click Hosting flavor created in commonUpgradePolicy is paired
        // with the RapidShare flavor, one call per flavor so that each can fail on its own.
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "BitshareUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
        	null, "BitshareDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }      

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "WuploadUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "WuploadDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
        	null, "MegasharesUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "MegasharesDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "PlunderDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "EnteruploadUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }
      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "EnteruploadDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "FurknetUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "FurknetDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "UploadstationUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "UploadstationDownload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          null, "VipfileUpload", null, 3001,
          null, "RapidShare", null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      // Facetime, which commonUpgradePolicy adds as a protocol with one UDP signature, is paired
      // with the Naver protocol.
      try
      {
        rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,
          "Facetime", null, null, 3001,
          "Naver", null, null, 3001);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	 // Nimbuzz, whose signatures in commonUpgradePolicy are named for Jabber and RTP, is
      	 // paired with the RTP protocol.
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "Nimbuzz", null, null, 3001, 
      			 "RTP", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  
      
      try
      {
      	 // The QvodVideo flavor is paired with the CCTV flavor, while the QvodVideoStreaming
      	 // protocol below is paired with HyppTV.
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 null, "QvodVideo", null, 3001, 
      			 null, "CCTV", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }
      
      try
      {
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "QvodVideoStreaming", null, null, 3001, 
      			 "HyppTV", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      } 
      
      try
      {
      	 // Warcraft3, CODBlackOps and TeamFortress2 are each paired with the doom protocol, as
      	 // ChampionsOnline was above.
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "Warcraft3", null, null, 3001, 
      			 "doom", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      } 

      try
      {
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "CODBlackOps", null, null, 3001, 
      			 "doom", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  
      
      try
      {
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "TeamFortress2", null, null, 3001, 
      			 "doom", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  
      
      try
      {
      	 // Spotify is added three ways, as the Spotify protocol and as the SpotifyFlavor and
      	 // SpotifyReferer flavors, and all three are paired with the Sling protocol.
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 "Spotify", null, null, 3001, 
      			 "Sling", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  
      
      try
      {
      	 // The Spotify flavors use the flavor slot for the new element and the protocol slot for
      	 // the existing Sling element.
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 null, "SpotifyFlavor", null, 3001, 
      			 "Sling", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  
      
      try
      {
      	 rc = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
      			 null, "SpotifyReferer", null, 3001, 
      			 "Sling", null, null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }      

      
      try
      {
        // Nine Flash elements are removed from Youku Video, one per call; this
        // removeServiceElement form takes one argument fewer than the call in upgradeDefaultPolicy
        // and puts the element name in the second slot.
        rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash Fox News", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  

      try
      {
        rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash ESPN", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  

      try
      {
        rc = UpgradeUtilities.removeServiceElement(policy,
           "Youku Video", "Flash CNN", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }  

      try
      {
        rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash NBA TV", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }     

      try
      {
       rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash MetaCafe", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }    

      try
      {
       rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash Vimeo", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }    

      try
      {
       rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash YouTube", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }    

      try
      {
       rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash Yahoo", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }    

      try
      {
       rc = UpgradeUtilities.removeServiceElement(policy,
      			 "Youku Video", "Flash MSN", null, 3001);
      }
      catch(Exception e)
      {
        // notify any failure 
         failed = true;
      }
      
      // This is reached after every call above has run; failed is true if any of them threw, and
      // the messages UpgradeUtilities gathered for all of them go into one warning.
      if(failed == true)
      {
         logcat.warn("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages());
        //clear error messages for the next policy to add notification
        UpgradeUtilities.clearErrorMessages();
      }       
    }
    // The result of the last call that returned, or true when the tag was already present.
    return rc;
  }//end upgradePolicy(Policy policy)


  /**
   * Upgrade SCE changes
   */
  public boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException
  {
  	// The tunable whose lookup table is edited; its name also goes into the failure notification.
  	String tunableName = "GT_LUT_RTMP_PAGEURL";
  	// The two tags whose entries are removed before the new entry is added.
  	String[] lookupTags = {"www.bbc.co.uk","/iplayer*"};
  	// tagValues and responseCodes hold one entry each and are passed together to
  	// addAndReplaceLookupTable after the removal.
  	String[] tagValues = {"*.bbc.co.uk:*"};
  	String[] responseCodes = {"2"};

  	// Unlike the policy methods, this has no version check: the previous class's upgradeSce runs
  	// first on every call, and an exception from it falls into the same catch, so a failure
  	// anywhere in the chain ends this call with ApplyException.
  	try
  	{
       // call previous upgrade SCE function
       prevUpgradeApi.upgradeSce(session, policy);

       // Remove old entries from lookup table
       UpgradeUtilities.removeEntriesFromLookupTable(session, tunableName, lookupTags);
       // Add new entires to lookup table
       UpgradeUtilities.addAndReplaceLookupTable(session, tunableName, tagValues, responseCodes);
        	
       // Action returned success status
       return true;
  	}
  	catch(Exception e)
  	{
      // Fire error message as a notification
      Notification n = new Notification("Failed to update tunable, "
  		+"tunable name:"+tunableName
  		+ UpgradeUtilities.getLastErrorMessage(),
  		(byte) 2, (byte) 2, (byte) 0);
      // The session, not a policy, is attached as user data here, and the message uses
      // getLastErrorMessage rather than the full collected list.
      n.setUserData(session);
      Engage.fireNotification(n);
        	
      // Action returned failure status
      throw new ApplyException("Cannot upgrade Sce");
  	}
  }//end upgradeSce(SessionObject session, Policy policy)

  /**
   * Returns package version number.
   */
  public String getVersion()
  {
    // The leading ";" separates tags once they are joined into a policy's upgrade-version string,
    // for example ";3.7.2PP26;3.7.2PP27".
    return ";"+version;
  }


  /**
   * Returns the description of the upgrade changes. FCS versions only refer
   * to the release notes; for PPs the descriptions of the previous upgrade
   * classes are generated first and the current changes are added.
   */
  public String getDescription()
  {
    // For this class the tag ";3.7.2PP27" contains "PP", so the else branch runs; the first branch
    // returns fixed text without asking the earlier classes.
    if( getVersion().contains("PP") == false )
    {
      return "This is an FCS version, changes are detailed in release notes.";
    }
    else
    {
      //initialize previous releases if PP upgrade (to get previous PP release description
      prevUpgradeApi.getDescription(); 
      //we have generated previos releases so just add current one
      UpgradeUtilities.setDescriptionOnly(true);
      // The version passed here is the bare field value, without the ";" prefix that getVersion
      // adds.
      UpgradeUtilities.setDescriptionVersion(version);
      //upgrade default policy description
      try
      {
  	  //call the common default/normal policy upgrade
  	  commonUpgradePolicy(null);
  	}
  	catch(Exception e)
  	{
  		// commonUpgradePolicy is run with a null policy after description-only mode is set; a
  		// failure only prints the stack trace, and the description is still returned.
  		e.printStackTrace();
  	}
    }
    // The previous class's getDescription result is discarded above, so its text reaches this
    // result only through this shared object on UpgradeUtilities.
    return UpgradeUtilities.upgradeDescription.getFullDescription();
  }//end getDescription()

  /**
   * Common upgrade policy method for default and non-default
   */
  private boolean commonUpgradePolicy(Policy policy) throws Exception
  {
  	// Only the result of the last step is returned. failed records whether any step threw.
  	boolean rc = true;

  	// Every step has its own try block, so all of them run even after a failure; failed is checked
  	// once at the end.
  	boolean failed = false;
    try
    {
    	// Each protocol is added with a name and a number before the signatures that name it in
    	// their last argument.
    	rc = UpgradeUtilities.addProtocol(policy,
    		"iMessage",
      	1188);
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"Apple iMessage Image and Video",
      	187695616,
      	"iMessage");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"Apple iMessage text",
      	187695360,
      	"iMessage");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	// Signatures can also go to protocols that this method does not create, such as telnet
    	// here and the two ooVoo protocols further down.
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"TELNET",
      	101318912,
      	"telnet");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"TELNET SPLIT INITIATOR",
      	101319168,
      	"telnet");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"TELNET SPLIT INITIATE",
      	101319424,
      	"telnet");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	// ChampionsOnline, Warcraft3, CODBlackOps and TeamFortress2 each get their protocol first,
    	// followed by that protocol's signatures.
    	rc = UpgradeUtilities.addProtocol(policy,
    		"ChampionsOnline",
      	1189);
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"ChampionsOnlineTCP ",
      	269156608,
      	"ChampionsOnline");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addProtocol(policy,
      		"Facetime",
        	1190);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Facetime Data Flow UDP",
      		86507776,
      		"Facetime");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addProtocol(policy,
        		"Nimbuzz",
          	1191);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
        		"Nimbuzz over Jabber",
          	186646784,
          	"Nimbuzz");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
        		"Nimbuzz over Jabber-Unidirectional Client Request",
          	186647040,
          	"Nimbuzz");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
        		"Nimbuzz over RTP",
          	186647296,
          	"Nimbuzz");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addProtocol(policy,
      		"QvodVideoStreaming",
        	1181);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Qvod over TCP",
      		219087104,
      		"QvodVideoStreaming");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Qvod over UDP",
      		219087360,
      		"QvodVideoStreaming");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Qvod over HTTP ",
      		219087872,
      		"QvodVideoStreaming");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
        		"Qvod over http split initiator ",
          	219087616,
          	"QvodVideoStreaming");
      }
      catch(Exception e)
      {
        failed = true;
      }
    
    try
    {
    	// These two signatures go to the existing ooVoo Voice and ooVoo protocols; no protocol is
    	// added for them in this method.
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"ooVoo Voice SSL",
      	185468160,
      	"ooVoo Voice");
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"ooVoo IM",
      	185468416,
      	"ooVoo");
    }
    catch(Exception e)
    {
      failed = true;
    }    
    
    try
    {
    	rc = UpgradeUtilities.addProtocol(policy,
    		"Warcraft3",
      	1192);
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"Warcraft3_Login ",
      	269222144,
      	"Warcraft3");
    }
    catch(Exception e)
    {
      failed = true;
    }

    try
    {
    	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
    		"Warcraft3_Tcp ",
      	269222400,
      	"Warcraft3");
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
    	rc = UpgradeUtilities.addProtocol(policy,
      		"CODBlackOps",
        	1193);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"COD BlackOps TCP",
      		269287680,
      		"CODBlackOps");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"COD BlackOps UDP",
      		269287936,
      		"CODBlackOps");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addProtocol(policy,
        		"TeamFortress2",
          	1194);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
        		"TeamForstress2 TCP",
          	269353216,
          	"TeamFortress2");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
        		"TeamFortress2 UDP",
          	269353472,
          	"TeamFortress2");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addProtocol(policy,
      		"Spotify",
        	1195);
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Spotify Networking",
      		121372928,
      		"Spotify");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Spotify Music P2P",
      		121373440,
      		"Spotify");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Spotify Networking-Unidirectional Client Request",
      		121373184,
      		"Spotify");
      }
      catch(Exception e)
      {
        failed = true;
      }
      
      try
      {
      	rc = UpgradeUtilities.addNewSignatureToProtocol(policy,
      		"Spotify Music P2P-Unidirectional Client Request",
      		121373696,
      		"Spotify");
      }
      catch(Exception e)
      {
        failed = true;
      }

    //add application flavors
    try
    {
      // Flavors come after all protocols. addFlavor takes a name, a number and a four-slot array
      // of patterns using * wildcards, with null for an unused slot; for SpotifyFlavor the first
      // slot holds a host pattern, the second a path, and the fourth a parameter pattern.
      rc = UpgradeUtilities.addFlavor(policy,
        "SpotifyFlavor", 2,
        new String[] {"*api.twitter.com",
                      "/1/statuses/user_timeline*",
                      null,
                      "id=spotify*"});
    }
    catch(Exception e)
    {
      failed = true;
    }    
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "SpotifyReferer", 4,
        new String[] {"*.spotify.com",
                      "/redirect/*",
                      null,
                      "product=basic-desktop*"});
    }
    catch(Exception e)
    {
      failed = true;
    }       
    
    try
    {
      // NicoVideo is created with addFlavor and then extended by three addFlavorItem calls that
      // add more four-slot patterns under the same name.
      rc = UpgradeUtilities.addFlavor(policy,
        "NicoVideo",
        4,
        new String[] {"*nicovideo.jp",
                      "/swf/player/*",
                      "*.swf",
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      // Each addFlavorItem repeats the number its flavor was created with: 4 for NicoVideo and 2
      // for the other flavors extended this way.
      rc = UpgradeUtilities.addFlavorItem(policy,
        "NicoVideo",
        4,
        new String[] {"*nicovideo.jp",
                      "/watch/*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "NicoVideo",
        4,
        new String[] {"*nicovideo.jp",
                      "/tag*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "NicoVideo",
        4,
        new String[] {"*res.nimg.jp",
                      "/swf/player/nicoplayer*",
                      "*.swf",
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "BitshareUpload",
        2,
        new String[] {"*.bitshare.com",
                      "/upload.php*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "BitshareDownload",
        2,
        new String[] {"*.bitshare.com",
                      "/download.php*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    // WuploadUpload fills only the host slot and the last slot, leaving the path slot null; its
    // added item covers the .in host with the same last-slot pattern.
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "WuploadUpload",
        2,
        new String[] {"*wupload.com",
                      null,
                      null,
                      "callbackUrl=*"});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "WuploadUpload",
        2,
        new String[] {"*wupload.in",
                      null,
                      null,
                      "callbackUrl=*"});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "WuploadDownload",
        2,
        new String[] {"*.wupload.com",
                      "/download*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "WuploadDownload",
        2,
        new String[] {"*.wupload.in",
                      "/download*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "MegasharesUpload",
        2,
        new String[] {"*megashares.com",
                      "/uploader*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "MegasharesDownload",
        2,
        new String[] {"*megashares.com",
                      "/index*",
                      null,
                      "d01=*"});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "PlunderDownload",
        2,
        new String[] {"tesla.plunder.com",
                      "/x*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "EnteruploadUpload",
        2,
        new String[] {"*.enterupload.com",
                      "/cgi-bin*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
  	
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "EnteruploadDownload",
        2,
        new String[] {"*.enterupload.com",
                      "/d*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "FurknetUpload",
        2,
        new String[] {"*.gcdn.biz",
                      "/upload*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "FurknetDownload",
        2,
        new String[] {"*.gcdn.biz",
                      "/d*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "UploadstationUpload",
        2,
        new String[] {"*.uploadstation.com",
                      "/upload*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "UploadstationDownload",
        2,
        new String[] {"*.uploadstation.com",
                      "/file*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "VipfileUpload",
        2,
        new String[] {"*vip-file.com",
                      "/mupload*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "VipfileUpload",
        2,
        new String[] {"*vip-file.com",
                      "/acupl_proxy.php*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    
    // QvodVideo sets only the host slot, both in the flavor and in its four added items.
    try
    {
      rc = UpgradeUtilities.addFlavor(policy,
        "QvodVideo",
        2,
        new String[] {"*kuaibo.com",
                      null,
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "QvodVideo",
        2,
        new String[] {"*qvod.joke.joy.cn",
                      null,
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "QvodVideo",
        2,
        new String[] {"*v.ifeng.com",
                      "/kuaibo*",
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "QvodVideo",
        2,
        new String[] {"*hd.52pk.com",
                      null,
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
    try
    {
      rc = UpgradeUtilities.addFlavorItem(policy,
        "QvodVideo",
        2,
        new String[] {"*qvoddy.ku6.com",
                      null,
                      null,
                      null});
    }
    catch(Exception e)
    {
      failed = true;
    }
//*********************************************************************************************//
//                          Updating flavor items                                              //
//*********************************************************************************************//

      //   SpeedyShare
      try
      {
        // updateFlavorItem takes the flavor name and number, then the existing item's array, then
        // the array to put in its place.
        rc = UpgradeUtilities.updateFlavorItem(policy,
          "SpeedyShare", 2,
          new String[] {"*speedyshare.com", "/upload.php*", null,null},
          new String[] {"*speedyshare.com", "/upload_fileapi.php*", null,null});
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        // The first four update calls all name the same existing "/upload.php*" item, each with a
        // different replacement; each runs in its own try, so one failure does not stop the next.
        rc = UpgradeUtilities.updateFlavorItem(policy,
   			    "SpeedyShare", 2,
          new String[] {"*speedyshare.com", "/upload.php*", null,null},
          new String[] {"*speedyshare.com", "/upload_form.php*", null,null});
      }
      catch(Exception e)
      {
        failed =true;
      }

      try
      {
        rc = UpgradeUtilities.updateFlavorItem(policy,
          "SpeedyShare", 2,
          new String[] {"*speedyshare.com", "/upload.php*", null,null},
          new String[] {"*speedyshare.com", "/gf/file*", null,null});
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.updateFlavorItem(policy,
          "SpeedyShare", 2,
          new String[] {"*speedyshare.com", "/upload.php*", null,null},
          new String[] {"*speedyshare.com", "/gf/white*", null,null});
      }
      catch(Exception e)
      {
        failed = true;
      }

      try
      {
        rc = UpgradeUtilities.updateFlavorItem(policy,
          "SpeedyShare", 2,
          new String[] {"*speedyshare.com", "/files/*", null,null},
          new String[] {"*speedyshare.com", "/file*", null,null});
      }
      catch(Exception e)
      {
        failed = true;
      }

    // This is thrown only after every step has run, so a failure never skips a later step. The
    // callers handle it differently: upgradeDefaultPolicy turns it into a notification and
    // ApplyException, upgradePolicy logs a warning, and getDescription prints the trace.
    if(failed == true)
    {
    	throw new Exception("Cannot upgrade common Policy");
    }
    
    // Reached only when nothing threw; rc is then the result of the final updateFlavorItem call.
    return rc;
  }//end commonUpgradePolicy()

}//end class UpgradeApiPP27
