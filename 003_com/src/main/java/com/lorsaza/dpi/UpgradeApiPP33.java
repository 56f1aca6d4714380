/*
 * Upgrades a policy and an SCE session by one upgrade step, after first running the previous step
 * through prevUpgradeApi so that steps apply in sequence. Each policy carries an upgrade-version
 * string. A step runs only when its own token from getVersion is not already a substring of that
 * string, and it appends the token before doing its work. Both policy paths share
 * commonUpgradePolicy, which adds protocols, signatures and flavors. The default-policy path then
 * attaches new elements to named services, while the other path passes a buddy element for each
 * new element. Errors collected in UpgradeUtilities are reported through an Engage notification or
 * a log warning and then cleared, and getDescription reruns the common step in description-only
 * mode to build release text.
 */
package com.lorsaza.dpi;

import java.util.Arrays;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

/**
 * One link in a chain of upgrade steps. Each public upgrade method may first hand its policy or
 * session to prevUpgradeApi, then applies this step's own changes on top.
 */
public class UpgradeApiPP33 implements UpgradeApiInterface
{
	/**
	 * Shared log4j category. upgradePolicy writes its warnings here instead of firing
	 * notifications.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP33.class);
    /**
     * The two literals join into "3.8.5PP33". getVersion prefixes it with a semicolon to form the
     * token that is appended to, and searched for in, a policy's upgrade-version string, and
     * getDescription passes it unchanged to UpgradeUtilities.setDescriptionVersion.
     */
    public String version = "3.8.5"+"PP33";
    /**
     * The preceding step, created with each instance. upgradeSce and getDescription always call
     * it, while the two policy methods call it only when its token is missing from the policy.
     */
    public UpgradeApiPP32 prevUpgradeApi = new UpgradeApiPP32();
    
	/**
	 * Brings the default policy up to this step: it runs the chain, then the common step, then
	 * service-element additions into fixed, named services. Any failure after the token check
	 * throws ApplyException, so this path stops at the first problem instead of continuing.
	 */
	public boolean upgradeDefaultPolicy (Policy defaultPolicy) throws ApplyException
    {
    	boolean success = true;
    	// Runs the earlier steps first, and only when the previous step's token is absent. Every
    	// exception here is swallowed, including one from a null upgrade-version string or from
    	// the earlier step itself, so this step goes on whether or not the chain succeeded.
    	try{
    		if(!defaultPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
    		{
    			prevUpgradeApi.upgradeDefaultPolicy(defaultPolicy);
    		}
    	}catch(Exception ex){}
     	// Read again after the chain because the earlier step may have appended its own token.
     	// This read and the contains check below are outside any try, so an exception here reaches
     	// the caller.
     	String upgrades = defaultPolicy.getUpgradeVersion();
        // Substring test: when ";3.8.5PP33" already appears anywhere in the string, the whole
        // block is skipped and the method returns the initial true without changing the policy.
        if(!upgrades.contains(getVersion()))
        {
	        try{
	        	
	        	// The token is appended before the common step runs, so if that step throws, the
	        	// policy's string already holds the token. Example: an upgrade string "X" becomes
	        	// "X;3.8.5PP33".
	        	defaultPolicy.setUpgradeVersion(upgrades.concat(getVersion()));
	            commonUpgradePolicy(defaultPolicy);
	        }catch(Exception ex)
	        {
	            // A failure in the common step is reported once, with all errors collected in
	            // UpgradeUtilities. The collected errors are then cleared so they do not reappear
	            // in a later report, and ApplyException ends the method before any service element
	            // is added.
	            Notification notification = new Notification(
	                    "Please note the following problems: "
	                    +UpgradeUtilities.getErrorMessages(),
	                    (byte) 2, (byte) 2, (byte) 0);
	
	            // prepare data for callback
	            notification.setUserData(defaultPolicy);
	            
	            Engage.fireNotification(notification);
	            UpgradeUtilities.clearErrorMessages();
	            throw new ApplyException("Cannot upgrade Default Policy");
	        }
	        
       	
	        // These calls run only after the common step has returned normally. In each
	        // addServiceElement call the second argument names the service, the third a protocol
	        // and the fourth a flavor; for example, "Facebook HTTPS" and "WatchitooReferer" are
	        // the protocol and flavor created in commonUpgradePolicy. An exception ends the block
	        // at that call, so later elements are not added.
	        try{
	       	
	        	//Add Tv service to MediaVideo
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", null, "QQVideo",null,3001);
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP", null, "SinaTV",null,3001);
	        	
	        	//Add HTTPS to FB
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Facebook","Facebook HTTPS",null,null,3001);
	        	
	        	//Add Wechat to VoIP
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other VoIP","Wechat",null,null,3001);
	        	
	        	//Add Watchitoo to Other Internet Video
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Internet Video","Watchitoo",null,null,3001);
	        	// Watchitoo gets both its protocol and its referer flavor in the same service, one
	        	// call for each, with the other slot left null.
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Internet Video",null, "WatchitooReferer", null, 3001);

	        	//Add GPS to Location Based Services
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Location Based Services","WazeGPS",null,null,3001);
	        	// WazeGPS is both a protocol name and a flavor name, so it is added twice: once in
	        	// the protocol slot and once in the flavor slot.
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Location Based Services",null, "WazeGPS", null, 3001);
	        	
	        	//Add chaton IM service
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging","ChatOn",null,null,3001);
	        	// Both ChatOn file-transfer flavors created in the common step join the ChatOn
	        	// protocol in the same service.
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging",null, "ChatOn FILETRNSFR Iphone", null, 3001);
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging",null, "ChatOn FILETRNSFR Android", null, 3001);
	        	
	        	//Add Kindle to Other file share
	        	UpgradeUtilities.removeServiceElement(defaultPolicy, "Other P2P","Kindle",null,null,3001);
	        	// The removal from "Other P2P" comes first and the addition to "Other File
	        	// Sharing" second, which moves the Kindle protocol element between the two
	        	// services.
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing","Kindle",null,null,3001);
	        	
	        	//Add AdobeCloud to File Sharing 
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing","AdobeCloud",null,null,3001);
				
				//Add bebo to Other Social Sites
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites","Bebo",null,null,3001);
	        	// These flavor names match the Bebo flavors created in the common step. The old
	        	// flavor named "Bebo" is deleted there, and "Bebo" is now the protocol added just
	        	// above.
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites",null, "Bebo Post", null, 3001);
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites",null, "Bebo Photos", null, 3001);
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites",null, "Bebo Game", null, 3001);
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Other Social Sites",null, "Bebo Game Referer", null, 3001);

	        	//Add GroupMe to Other Instant Messaging
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging","GroupMe",null,null,3001);
				
				//Add PutIo to Other File Sharing
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing","PutIo",null,null,3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing",null, "PutIo", null, 3001);
				
				//Add 4Square to LBS map & LBS 
				UpgradeUtilities.addServiceElement(defaultPolicy, "Location Based Services","FourSquare",null,null,3001);
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Location Based Services",null, "FourSquare", null, 3001);
	        	
	        	//Add ViddyVideo
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP","Video over HTTP", "ViddyVideo",null,3001);
	        	// ViddyUpload goes into the same service as the element above, which pairs the
	        	// "Video over HTTP" protocol with the ViddyVideo flavor in a single call.
	        	UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP",null, "ViddyUpload", null,3001);
				
	        	//Add Cloudme  & Rapidshare
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing","CloudMe",null,null,3001);
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing",null, "CloudMe", null, 3001);
				
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing","Rapidshare",null,null,3001);
				// The flavor name "Rapidshare-http" differs from the "Rapidshare" protocol name.
				// Both names match what the common step creates.
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other File Sharing",null, "Rapidshare-http", null, 3001);
				
				//Add Ebay
				UpgradeUtilities.addService(defaultPolicy, "ebay");
				// The "ebay" service is created first, because setting its parent and adding its
				// element both name it. The service name is lower case, while the protocol is
				// "eBay".
				UpgradeUtilities.setServiceParent(defaultPolicy, "ebay", "Trading");
				UpgradeUtilities.addServiceElement(defaultPolicy, "ebay","eBay",null,null,3001);
				
				//Add GoogleMaps
				UpgradeUtilities.addServiceElement(defaultPolicy, "Location Based Services","GoogleMaps",null,null,3001);
				
				//Add Wechat messaging
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging","Wechat Messaging",null,null,3001);
				// Wechat messaging gets both its protocol and its HTTP flavor, and both go to the
				// same service as the other instant-messaging additions.
				UpgradeUtilities.addServiceElement(defaultPolicy, "Other Instant Messaging", null, "Wechat-http", null, 3001);
				
				//Add Viddy
				success = UpgradeUtilities.addServiceElement(defaultPolicy, "Audio and Video over HTTP","Viddy",null,null,3001);
				 
			}catch(Exception ex)
	        {
	            Notification notification = new Notification(
	                    "Unable to add service element due to: "
	                    +UpgradeUtilities.getErrorMessages(),
	                    (byte) 2, (byte) 2, (byte) 0);
	
	            // prepare data for callback
	            notification.setUserData(defaultPolicy);
	            
	            Engage.fireNotification(notification);
	            UpgradeUtilities.clearErrorMessages();
	            throw new ApplyException("Cannot upgrade Default Policy");
	        }
	        
		}
        // When the step ran, success reflects only the final Viddy addServiceElement call, because
        // the earlier calls' return values are discarded. When the step was skipped, it is still
        // the initial true.
        return success;
    }
      
    /**
     * Upgrades a non-default policy. Unlike upgradeDefaultPolicy, it does not stop on failure: the
     * common step and each element addition run in their own try, and failures are only logged.
     * The code here throws no ApplyException.
     */
    public boolean upgradePolicy(Policy policy) throws ApplyException
    {
     	boolean success = true;
    	// Set by any element step that throws, and checked once at the end so that a single
    	// warning covers all failed steps.
    	boolean failed = false;
     	
    	try{
    		// Same chain rule as the default path: the earlier step runs only when its token is
    		// missing, and any exception from it is ignored.
    		if(!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
    		{
    			prevUpgradeApi.upgradePolicy(policy);
    		}
    	}catch(Exception ex){}
    	String upgrades = policy.getUpgradeVersion();
        if(!upgrades.contains(getVersion()))
        {
        	try{
	        	// As in the default path, the token is appended before the common step, so a
	        	// failed common step does not cause the step to run again later.
	        	policy.setUpgradeVersion(upgrades.concat(getVersion()));
	        	success = commonUpgradePolicy(policy);
	        }catch(Exception ex)
	        {
	            // A common-step failure is logged, and its collected errors are cleared here. The
	            // warning at the end therefore lists only errors from the element steps below,
	            // which still run.
	            logcat.warn("Please note the following problems: "+
	                    UpgradeUtilities.getErrorMessages());
	            UpgradeUtilities.clearErrorMessages();
	        }
	        
	        // Each call takes two groups of protocol, flavor, a third slot left null, and 3001.
	        // The first group is the new element and the second is an existing buddy element; here
	        // the QQVideo flavor is paired with the MySpace flavor. Where the default path names a
	        // target service, this path names no service and passes the buddy instead.
	        try{
		        //add tv
		        success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "QQVideo", null, 3001,
		        		null, "MySpace", null, 3001);
	        }catch(Exception ex)
	        {
	        	// A throw only marks the run as failed. success keeps its previous value, and the
	        	// next step still runs.
	        	failed = true;
	        }
	        
	        try{
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "SinaTV", null, 3001,
		        		null, "MySpace", null, 3001);
	        	
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //Add HTTPS to FB
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Facebook HTTPS", null, null, 3001,
		        		null, "Facebook", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //wechat
	        try{	
	        	// The Wechat protocol's buddy is the iTel protocol, whereas the default path adds
	        	// it to "Other VoIP" by name.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Wechat", null, null, 3001,
		        		"iTel", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	// Both Watchitoo entries, the protocol here and the referer flavor below, use the
	        	// NetflixNetworking protocol as buddy.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Watchitoo", null, null, 3001,
		        		"NetflixNetworking", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	            
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "WatchitooReferer", null, 3001,
		        		"NetflixNetworking", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }	        
	        
	        //GPS
	        try{	
	        	// FourSquare and GoogleMaps later use the same GoogleEarth protocol as buddy as
	        	// WazeGPS does here.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"WazeGPS", null, null, 3001,
		        		"GoogleEarth", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	// This is the flavor counterpart of the protocol step above, so its buddy is the
	        	// GoogleEarth flavor rather than the protocol.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "WazeGPS", null, 3001,
		        		null, "GoogleEarth", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //chaton
	        try{	
	        	// ChatOn, its two file-transfer flavors, GroupMe and both Wechat messaging entries
	        	// all use the ooVoo protocol as buddy.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"ChatOn", null, null, 3001,
		        		"ooVoo", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "ChatOn FILETRNSFR Iphone", null, 3001,
		        		"ooVoo", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "ChatOn FILETRNSFR Android", null, 3001,
		        		"ooVoo", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //KINDLE
	        try{	
	        	// Kindle, AdobeCloud, PutIo, CloudMe and Rapidshare all use the Dropbox protocol
	        	// as buddy.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Kindle", null, null, 3001,
		        		"Dropbox", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        //add kindle to Other File Sharing if it is listed in "Other P2P"
	        try{	
	        	// Kindle is moved only when the service that currently holds the Kindle protocol
	        	// element is named "Other P2P", compared ignoring case. The lookup runs twice with
	        	// the same arguments, and any exception from it or from the move only sets failed.
	        	if(UpgradeUtilities.findServiceByServiceElements(policy, "Kindle", null, null, 3001).getName()!="Other File Sharing" && UpgradeUtilities.findServiceByServiceElements(policy, "Kindle", null, null, 3001).getName().equalsIgnoreCase("Other P2P") )
	        	{
	        		// The removal runs before the addition, so success ends up holding the
	        		// addition's result.
	        		success = UpgradeUtilities.removeServiceElement(policy, "Other P2P", "Kindle", null, null, 3001);
	        		success = UpgradeUtilities.addServiceElement(policy, "Other File Sharing", "Kindle", null, null, 3001);
	        	}
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //Adobe cloud
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"AdobeCloud", null, null, 3001,
		        		"Dropbox", null, null, 3001);
	        } 	catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //bebo
	        try{	
	        	// Every Bebo entry, whether protocol or flavor, uses the Orkut flavor as buddy.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Bebo", null, null, 3001,
		        		null, "Orkut", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "Bebo Post", null, 3001,
		        		null, "Orkut", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }

	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "Bebo Photos", null, 3001,
		        		null, "Orkut", null, 3001);
	        }	catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "Bebo Game", null, 3001,
		        		null, "Orkut", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "Bebo Game Referer", null, 3001,
		        		null, "Orkut", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }

	        //GroupMe
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"GroupMe", null, null, 3001,
		        		"ooVoo", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //PutIO
	        try{	
	        	// The PutIo protocol step and the PutIo flavor step below share one name but fill
	        	// different slots; both use Dropbox as buddy.
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"PutIo", null, null, 3001,
		        		"Dropbox", null, null, 3001);
	        }	catch(Exception ex)
	        {
	        	failed = true;
	        }
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "PutIo", null, 3001,
		        		"Dropbox", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //FourSquare
	        try{	
	        	success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"FourSquare", null, null, 3001,
		        		"GoogleEarth", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success =UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "FourSquare", null, 3001,
		        		"GoogleEarth", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //ViddyVideo
	      	try{	
	      		// This pairs the "Video over HTTP" protocol with the ViddyVideo flavor in a single
	      		// element, next to the "Sina Video" flavor.
	      		success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Video over HTTP", "ViddyVideo", null, 3001,
		        		null, "Sina Video", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	      	try{	
	      		success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "ViddyUpload", null, 3001,
		        		null, "Sina Video", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	      	
	      	//CLoudme
	      	try{	
	      		success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"CloudMe", null, null, 3001,
		        		"Dropbox", null, null, 3001);
	        }	catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "CloudMe", null, 3001,
		        		"Dropbox", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //Rapidshare
	        try{	
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Rapidshare", null, null, 3001,
		        		"Dropbox", null, null, 3001);
	        }	catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "Rapidshare-http", null, 3001,
		        		"Dropbox", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        //Ebay
	        try{	
	        	// The eBay protocol uses FIX as buddy. Unlike the default path, this path does not
	        	// create an "ebay" service.
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"eBay", null, null, 3001,
		        		"FIX", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        
	        //GoogleMaps
	        try{	
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"GoogleMaps", null, null, 3001,
		        		"GoogleEarth", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	       
	        
	        //Wechat message
	        try{	
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Wechat Messaging", null, null, 3001,
		        		"ooVoo", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	        
	        try{	
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		null, "Wechat-http", null, 3001,
		        		"ooVoo", null, null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }

	        try{	
	        	// Viddy is the last step, so when it returns normally its result becomes the
	        	// method's return value.
	        	success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, 
		        		"Viddy", null, null, 3001,
		        		null, "Sina Video", null, 3001);
	        }catch(Exception ex)
	        {
	        	failed = true;
	        }
	     
	        
	        
	        
        }
    	
        // failed can be true only when the step ran, since every assignment to it is inside the
        // version check. The warning carries all errors collected since the last clear.
        if(failed)
        {
        	logcat.warn("Unable to add service element due to: "
                    +UpgradeUtilities.getErrorMessages());
            UpgradeUtilities.clearErrorMessages();
        }
        // When the step was skipped this is true. Otherwise it is the value from the last call
        // that returned normally, or from commonUpgradePolicy if every element call threw.
        return success; 
    }
    
	
    /**
     * Updates SCE lookup tables for a session after the previous step's SCE upgrade. There is no
     * version check, so the chain and all three table updates run on every call.
     */
    public boolean upgradeSce(SessionObject sessionObject,Policy policy)
	throws ApplyException
	{
        // Arrays.toString renders this empty array as "[]" in the failure message. The detail
        // comes from getLastErrorMessage.
        String[] tunableNames = {};
        String GT_LUT_RTMP_PAGEURL = "GT_LUT_RTMP_PAGEURL";
        String[] value_GT_LUT_RTMP_PAGEURL = {"*watchitoo.com:*"};
        // Each table update gets a value array and a key array of one entry each.
        String[] key_GT_LUT_RTMP_PAGEURL = {"11"};
  
        String GT_LUT_SourcePortBasedProtocolsPrePL = "GT_LUT_SourcePortBasedProtocolsPrePL";
        String[] value_GT_LUT_SourcePortBasedProtocolsPrePL = {"0.6.20.108:0xffffffff"};
        // The source-port and destination-port tables receive the same value and the same key.
        String[] key_GT_LUT_SourcePortBasedProtocolsPrePL = {"185075968"};
        
        String GT_LUT_DestPortBasedProtocolsPrePL = "GT_LUT_DestPortBasedProtocolsPrePL";
        String[] value_GT_LUT_DestPortBasedProtocolsPrePL = {"0.6.20.108:0xffffffff"};
        String[] key_GT_LUT_DestPortBasedProtocolsPrePL = {"185075968"};
        try
        { 	//update policy sce version
        	// This call runs first and inside the same try, so an exception from any earlier step
        	// skips all three table updates and is reported as this step's failure.
        	prevUpgradeApi.upgradeSce( sessionObject, policy);
        	//update tunables
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, GT_LUT_RTMP_PAGEURL, value_GT_LUT_RTMP_PAGEURL, key_GT_LUT_RTMP_PAGEURL);
        	// The updates run in order, and a throw in one means the later ones are not called.
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, GT_LUT_SourcePortBasedProtocolsPrePL, value_GT_LUT_SourcePortBasedProtocolsPrePL, key_GT_LUT_SourcePortBasedProtocolsPrePL);
        	UpgradeUtilities.addAndReplaceLookupTable(sessionObject, GT_LUT_DestPortBasedProtocolsPrePL, value_GT_LUT_DestPortBasedProtocolsPrePL, key_GT_LUT_DestPortBasedProtocolsPrePL);
 
        }catch (Exception e)
        {   
            // Unlike the policy paths, this uses only the last error message and does not clear
            // the collected errors. The session, rather than a policy, is attached as callback
            // data.
            Notification notification = new Notification(
                    "Failed to update tunable, tunable name:"
            		+Arrays.toString(tunableNames)+UpgradeUtilities.getLastErrorMessage(),
                    (byte) 2, (byte) 2, (byte) 0);
            
            // prepare data for callback
            notification.setUserData(sessionObject);
            
           	Engage.fireNotification(notification);
           	throw new ApplyException("Cannot upgrade Sce");
        }
    	// Reached only when nothing threw, because every failure ends in ApplyException.
    	return true;   
	}

	
	/**
	 * The leading semicolon separates this token from earlier ones when tokens are concatenated
	 * onto a policy's upgrade string.
	 */
	public String getVersion()
	{
		return ";"+version;
	}
	/**
	 * The version literal contains "PP", so the first branch is taken only if the public version
	 * field is reassigned.
	 */
	public String getDescription()
	{

		if(!getVersion().contains("PP"))
    	{//SP or FCS
    		return "This is an FCS version, changes are detailed in release notes.";								
    	}
		else
    	{
			// The text this call returns is discarded. The result is read from
			// UpgradeUtilities.upgradeDescription instead.
			prevUpgradeApi.getDescription();
			// Switches UpgradeUtilities to description-only mode and sets the version label before
			// the common step runs with a null policy. This method does not reset the mode.
			UpgradeUtilities.setDescriptionOnly(true);
			UpgradeUtilities.setDescriptionVersion(version);
			try{
				// Exceptions here, including the one thrown whenever any step fails, are printed
				// and ignored, so a description is still returned.
				commonUpgradePolicy(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return UpgradeUtilities.upgradeDescription.getFullDescription();
	    }

	}
	/**
	 * Applies this step's shared changes to a policy, or, with a null policy in description-only
	 * mode, only describes them. Protocols are added before the signatures that name them, and
	 * flavors before the items appended to them. The families filter comes last because it lists
	 * signatures added earlier. Every call has its own try so that all of them run, and afterwards
	 * a generic Exception is thrown if any failed.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception
	{	
		boolean success = true;
    	boolean failed = false;
    	
		

		{//Add flavor for QQvideo
			try{
				// addFlavor creates the QQVideo flavor and addFlavorItem appends a second pattern
				// to it, so these two calls must stay in this order. The pattern array has four
				// slots, and here only the first holds a wildcard domain.
				success = UpgradeUtilities.addFlavor(policy, "QQVideo", 
	            		4, 
	            			new String[]{"*v.qq.com",null,null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success = UpgradeUtilities.addFlavorItem(policy, "QQVideo", 
	            		4, 	
	            			new String[]{"*imgcache.qq.com",null,null,null});
			}catch(Exception ex) {failed = true;}
			

			//Add flavor for SinaTV
			try{
				success = UpgradeUtilities.addFlavor(policy, "SinaTV", 
							4, 
								new String[]{"*sina.com.cn",null,null,null});
			}catch(Exception ex) {failed = true;}
						
			
			//Add Facebook HTTPS protocol + facebook HTTPS signature
			try{
				// Protocol ids run from 1245 to 1260, one for each addProtocol call in this
				// method, in call order.
				success = UpgradeUtilities.addProtocol(policy,"Facebook HTTPS",1245);
			}catch(Exception ex){failed = true;}
			
			try{
				// Signature names can differ from the protocol they attach to; for example,
				// "Facebook_HTTPS" goes to the "Facebook HTTPS" protocol added just above.
				success = UpgradeUtilities.addNewSignatureToProtocol(policy, "Facebook_HTTPS",
						252117248,"Facebook HTTPS");
			}catch(Exception ex){failed=true;}
			
			//Add wechat protocol + wechat video call sig
			try{
				success = UpgradeUtilities.addProtocol(policy,"Wechat",1246);
			}catch(Exception ex){failed = true;}
			
			try{
				success = UpgradeUtilities.addNewSignatureToProtocol(policy, "Wechat-Video Call over UDP",
						87048448,"Wechat");
			}catch(Exception ex){failed=true;}
			
			//Add Watchitoo protocol + watchitoo video call sig
			try{
				success = UpgradeUtilities.addProtocol(policy,"Watchitoo",1247);
			}catch(Exception ex){failed = true;}
			
			try{
				success = UpgradeUtilities.addNewSignatureToProtocol(policy, "WatchitooVideoConf",
						219349248,"Watchitoo");
			}catch(Exception ex){failed=true;}
			
			//Add flavor for WatchitooReferer
			try{
				// The second slot here holds a path pattern, "/member*", and the item below adds
				// "/bshow*" to the same flavor.
				success = UpgradeUtilities.addFlavor(policy, "WatchitooReferer", 
						4, 
							new String[]{"*watchitoo.com","/member*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success = UpgradeUtilities.addFlavorItem(policy, "WatchitooReferer", 
						4, 	
							new String[]{"*watchitoo.com","/bshow*",null,null});
			}catch(Exception ex) {failed = true;}
			
			//Add GPS WAZE protocol + WazeGPS sig
			try{
				success = UpgradeUtilities.addProtocol(policy,"WazeGPS",1248);
			}catch(Exception ex){failed = true;}
			
			try{
				success = UpgradeUtilities.addNewSignatureToProtocol(policy, "WazeGPS",
						50434304,"WazeGPS");
			}catch(Exception ex){failed=true;}	
			
			//Add Flavor for WazeGPS
			try{
				success = UpgradeUtilities.addFlavor(policy, "WazeGPS", 
						2, 
							new String[]{"*world.waze.com",null,null,null});
			}catch(Exception ex) {failed = true;}	
			
			//Add CHATON protocol + CHATON IM sig
			try{
				success = UpgradeUtilities.addProtocol(policy,"ChatOn",1249);
			}catch(Exception ex){failed = true;}
			
			try{
				success = UpgradeUtilities.addNewSignatureToProtocol(policy, "ChatOn_IM",
						193986816,"ChatOn");
			}catch(Exception ex){failed=true;}
			
			//Add Flavor for ChatON FileTRNSFR iPhone
			try{
				// This type 1 flavor takes a one-element pattern array, whereas every type 2 and
				// type 4 flavor in this method passes four slots.
				success = UpgradeUtilities.addFlavor(policy, "ChatOn FILETRNSFR Iphone", 
						1, 
							 new String[]{"ChatON*"} );
			}catch(Exception ex) {failed = true;}	
			
			//Add Flavor for ChatON FileTRNSFR Android
			try{
				success = UpgradeUtilities.addFlavor(policy, "ChatOn FILETRNSFR Android", 
						2, 
							 new String[]{"*elb.amazonaws.com","/file",null,"uid=*"} );
			}catch(Exception ex) {failed = true;}	
			
			//Remove the old Bebo flavor
			try{
				// The old "Bebo" flavor is removed before a "Bebo" protocol of the same name is
				// added with id 1251. The new Bebo flavors use other names.
				success = UpgradeUtilities.safeDeleteFlavor(policy,"Bebo");
			}catch(Exception ex){failed=true;}
			//Add AdobeCloud protocol + sig 
			try{
				success = UpgradeUtilities.addProtocol(policy, "AdobeCloud",1250);

			}catch(Exception ex){failed = true;}
			try{
				// AdobeCloud receives two signatures, both attached by the protocol name added
				// just above.
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Adobecloudlogin",252182784, "AdobeCloud");
			}catch(Exception ex){failed=true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Adobecloud",252183040, "AdobeCloud");
			}catch(Exception ex){failed=true;}
			


			
			//Add Bebo 
			try{
				success = UpgradeUtilities.addProtocol(policy, "Bebo",1251);
			}catch(Exception ex){failed = true;}
			//add signature
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Bebo Generic", 50860032, "Bebo");
			}catch(Exception ex){failed=true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Bebo Mobile Post", 50860288, "Bebo");
			}catch(Exception ex){failed=true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Bebo Mobile Photos", 50860544, "Bebo");
			}catch(Exception ex){failed=true;}
			//add flavor for bebo
			try{
				// This creates the Bebo Post flavor, and the two addFlavorItem calls that follow
				// extend it with further paths on the same domain.
				success= UpgradeUtilities.addFlavor(policy, "Bebo Post", 2,
						new String[]{"*bebo.com","/c/feed*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "Bebo Post", 2, 	
						new String[]{"*bebo.com","/c/profile/comment*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "Bebo Post", 2, 	
						new String[]{"*bebo.com","/m/updatesaying*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success= UpgradeUtilities.addFlavor(policy, "Bebo Photos", 2, 	
						new String[]{"*bebo.com","/c/photo*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success= UpgradeUtilities.addFlavor(policy, "Bebo Game", 2, 
						new String[]{"*bebo.com","/c/game*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "Bebo Game", 2, 	
						new String[]{"mobilegames.bebo.com","/game*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				// Bebo Game Referer uses type 4 with the same pattern as the mobilegames item of
				// the type 2 Bebo Game flavor above.
				success=UpgradeUtilities.addFlavor(policy, "Bebo Game Referer", 4, 	
						new String[]{"mobilegames.bebo.com","/game*",null,null});
			}catch(Exception ex) {failed = true;}
			

			//Add GroupMe + sig
			try{
				success = UpgradeUtilities.addProtocol(policy, "GroupMe",1252);
			}catch(Exception ex){failed = true;}
			
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "GroupMe",195035392, "GroupMe");
			}catch(Exception ex){failed=true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "GroupMePhotoSharing",195035648, "GroupMe");
			}catch(Exception ex){failed=true;}
			
			
			//Add PutIO + sig
			try{
				success = UpgradeUtilities.addProtocol(policy, "PutIo",1253);
			}catch(Exception ex){failed = true;}
			
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "PutIoSSL",252248320, "PutIo");
			}catch(Exception ex){failed=true;}
			
			try{
				// The protocol and the flavor are both named PutIo. This flavor is created first,
				// and the five items below add further paths to it.
				success=UpgradeUtilities.addFlavor(policy, "PutIo", 2, 	
						new String[]{"*put.io","/download*",null,null});
			}catch(Exception ex) {failed = true;}	
			
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "PutIo", 2, 	
						new String[]{"*put.io","/stream-file/*",null,null});
			}catch(Exception ex) {failed = true;}
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "PutIo", 2, 	
						new String[]{"*put.io","/m/files*",null,null});
			}catch(Exception ex) {failed = true;}
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "PutIo", 2, 	
						new String[]{"*put.io","/v1*",null,null});
			}catch(Exception ex) {failed = true;}
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "PutIo", 2, 	
						new String[]{"*put.io","/login*",null,null});
			}catch(Exception ex) {failed = true;}
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "PutIo", 2, 	
						new String[]{"*put.io","/logout*",null,null});
			}catch(Exception ex) {failed = true;}

			//Add 4Square + sig

			try{
				success = UpgradeUtilities.addProtocol(policy, "FourSquare",1254);
			}catch(Exception ex){failed = true;}
			
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "FourSquareSSL",252313856, "FourSquare");
			}catch(Exception ex){failed=true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "FourSquareMaps",252314112, "FourSquare");
			}catch(Exception ex){failed=true;}
			try{
				success=UpgradeUtilities.addFlavor(policy, "FourSquare", 2, 	
						new String[]{"*4sqi.net","/img*",null,null});
			}catch(Exception ex) {failed = true;}	
			try{
				success=UpgradeUtilities.addFlavorItem(policy, "FourSquare", 2, 	
						new String[]{"*img.foursquare.com","/userpix*",null,null});
			}catch(Exception ex) {failed = true;}
			
			//add google talk SSL to google talk voice
			try{
				// The signature is attached to "Google Talk Voice", a protocol that this method
				// does not create.
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Google Talk SSL", 185075968, "Google Talk Voice");
			}catch(Exception ex){failed=true;}
			
			//Add flavor
			try{
				success = UpgradeUtilities.addFlavor(policy, "ViddyVideo", 
						2, 
				new String[]{"*viddy.com",null, null, null});
			}catch(Exception ex) {failed = true;}	

			try{
				success = UpgradeUtilities.addFlavor(policy, "ViddyUpload", 
						2, 
				new String[]{"*viddy.com", null, "*/file", null});
			}catch(Exception ex) {failed = true;}

			 //Add Cloudme + sig + flavor
			try{
					success = UpgradeUtilities.addProtocol(policy, "CloudMe",1255);
			}catch(Exception ex){failed = true;}
					
			try{
					success=UpgradeUtilities.addNewSignatureToProtocol(policy, "CloudMeSSL",252055808, "CloudMe");
			}catch(Exception ex){failed=true;}
					
			try{
					success=UpgradeUtilities.addFlavor(policy, "CloudMe", 2, 	
					new String[]{"*cloudme.com","/v1/documents*",null,null});
			}catch(Exception ex) {failed = true;}
					
			//Add Rapidshare + sig + flavor
			try{
				success = UpgradeUtilities.addProtocol(policy, "Rapidshare",1256);
			}catch(Exception ex){failed = true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Rapidshare_ssl",252379392, "Rapidshare");
			}catch(Exception ex){failed=true;}
			try{
				// "Rapidshare-http" is a flavor name separate from the "Rapidshare" protocol, and
				// both policy paths add it as its own element.
				success=UpgradeUtilities.addFlavor(policy, "Rapidshare-http", 2, 	
				new String[]{"*rapidshare.com:80","/cgi-bin/*",null,null});
			}catch(Exception ex) {failed = true;}
			
			//Add Ebay protocol + sig
			try{
				success = UpgradeUtilities.addProtocol(policy, "eBay",1257);
			}catch(Exception ex){failed = true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "ebay shopping",302317824, "eBay");
			}catch(Exception ex){failed=true;}
			
			//Add GoogleMaps protocol + sig
			try{
				success = UpgradeUtilities.addProtocol(policy, "GoogleMaps",1258);
			}catch(Exception ex){failed = true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "GoogleMaps",190844928, "GoogleMaps");
			}catch(Exception ex){failed=true;}
			
			//Add Wechat messaging protocol + sig
			try{
				success = UpgradeUtilities.addProtocol(policy, "Wechat Messaging",1259);
			}catch(Exception ex){failed = true;}
			try{
				success = UpgradeUtilities.addNewSignatureToProtocol(policy, "Wechat-Instant Messaging tcp",87048704, "Wechat Messaging");
			}catch(Exception ex){failed=true;}
			
			try{
				success=UpgradeUtilities.addFlavor(policy, "Wechat-http", 2, 	
				new String[]{"*weixin.qq.com","/cgi-bin*",null,null});
			}catch(Exception ex) {failed = true;}
			
			
			//Add Viddy protocol + sig
			try{
				// Viddy takes the last protocol id, 1260. Its signature below shares its name.
				success = UpgradeUtilities.addProtocol(policy, "Viddy",1260);
			}catch(Exception ex){failed = true;}
			try{
				success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Viddy",219349504, "Viddy");
			}catch(Exception ex){failed=true;}
			
			//Add signatures into family
			try	{
				// Each families-filter call names signatures added earlier in this method. The
				// final argument differs between the two calls: 2 for Wechat and 17 for Viddy.
				success=UpgradeUtilities.addSignaturesToFamiliesFilter( policy,
	            		"Wechat",
	            		new String[]{"Wechat-Video Call over UDP"},
	            		2);
			}catch(Exception ex) {failed = true;}
			
			try	{
				success=UpgradeUtilities.addSignaturesToFamiliesFilter( policy,
                   	"Viddy",
                	   	new String[]{"Viddy"},
                		17);
			}catch(Exception ex) {failed = true;} 	
			
			// Thrown once after all steps, so callers learn only that something failed.
			// upgradeDefaultPolicy turns it into a notification and an ApplyException,
			// upgradePolicy into a log warning, and getDescription into a printed stack trace.
			if(failed)
			throw new Exception("Cannot upgrade common Policy");
		}
		
		// When execution reaches this line, every call returned normally, so success holds the
		// result of the Viddy families-filter call.
		return success; 
	}
}
