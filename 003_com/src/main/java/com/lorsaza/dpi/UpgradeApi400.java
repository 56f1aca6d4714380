/*
 * Upgrades a policy to the 4.0.0 level after first running the older step in prevUpgradeApi when
 * its marker is missing from the policy's upgrade-version string. The shared changes add protocols
 * and signatures for iMessage counting, WhatsApp message counting, app-store downloads and
 * WebSocket, and tie them to family filters. The default-policy path then builds services with
 * parents, global counters and elements, moving the "Appstore" and "Google Play" elements out of
 * their old services; the user-policy path makes those moves only where the element still sits in
 * its old service. Default-policy failures throw ApplyException, while user-policy failures only
 * raise a notification.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi400 {
	

	
	public String version = "4.0.0";
	/**
	 * Run first when its marker is absent from the policy; exceptions from it are dropped so this
	 * step still runs.
	 */
	public UpgradeApiPP34 prevUpgradeApi  = new UpgradeApiPP34();
	protected static Category logCat= Category.getInstance(UpgradeApi400.class);
	
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException{
		boolean success = true;
		try{
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				{
				prevUpgradeApi.upgradeDefaultPolicy(policy);
				
			}
		}catch(Exception e){
			//continue with this upgrade even if the previous one failed
		}
		String ver = policy.getUpgradeVersion();
		// The marker is appended before any change, so a failed upgrade is not retried on a later
		// call.
		if(!ver.contains(getVersion())){
			try{
				
				policy.setUpgradeVersion(ver.concat(getVersion()));
				commonUpgradePolicy(policy);
				
			}catch(Exception e){
				Notification errMsg = new Notification("Please note the following problems: "+UpgradeUtilities.getErrorMessages(),(byte)2,(byte)2,(byte)0);
				errMsg.setUserData(policy);
				Engage.fireNotification(errMsg);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			
			// Any exception here skips the remaining calls and fails the whole default upgrade;
			// only the final WebSocket element result is returned as success, and earlier return
			// values are ignored.
			try{
				UpgradeUtilities.addService( policy, "Apple iMessage" );
				UpgradeUtilities.setServiceParent( policy, "Apple iMessage", "Instant Messaging" );
				UpgradeUtilities.setServiceGlobalCounter( policy, "Apple iMessage", 107 );
				UpgradeUtilities.addServiceElement( policy, "Apple iMessage", "Apple iMessage count", null, null, 3001 );
				
				UpgradeUtilities.addService( policy, "WhatsApp Message" );
				UpgradeUtilities.setServiceParent( policy, "WhatsApp Message", "Instant Messaging" );
				UpgradeUtilities.setServiceGlobalCounter( policy, "WhatsApp Message", 106 );
				UpgradeUtilities.addServiceElement( policy, "WhatsApp Message", "WhatsApp Message Count", null, null, 3001 );
				
				
				// "Appstores" is added before "Apple appstore" so it exists when set as that
				// service's parent; "Android Market" below uses the same parent.
				UpgradeUtilities.addService( policy, "Appstores" ); 
				UpgradeUtilities.addService( policy, "Apple appstore" );
				UpgradeUtilities.setServiceParent( policy, "Apple appstore", "Appstores" );
				UpgradeUtilities.setServiceGlobalCounter( policy, "Apple appstore", 104 );
				// The "Appstore" element is removed from its old service and then added to "Apple
				// appstore"; "Google Play" moves the same way below.
				UpgradeUtilities.removeServiceElement( policy, "Commercial Media Distribution", "Appstore", null, null, 3001 );
				UpgradeUtilities.addServiceElement( policy, "Apple appstore", "Appstore", null, null, 3001 );
				
				UpgradeUtilities.addService( policy, "Android Market" );
				UpgradeUtilities.setServiceParent( policy, "Android Market", "Appstores" );        
				UpgradeUtilities.setServiceGlobalCounter( policy, "Android Market", 100 );
				UpgradeUtilities.removeServiceElement( policy, "Other File Sharing", "Google Play", null, null, 3001 );
				UpgradeUtilities.addServiceElement( policy, "Android Market", "Google Play", null, null, 3001 );
				UpgradeUtilities.addServiceElement( policy, "Android Market", "Google Play AppsDownload", null, null, 3001 );
				
				success = UpgradeUtilities.addServiceElement( policy, "HTTP", "WebSocket", null, null, 3001 );
				
			}catch(Exception e){
				Notification errMsg = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte)0);
				errMsg.setUserData(policy);
				Engage.fireNotification(errMsg);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
				
			}			
			
		}
		return success;
	}
	
	
	/**
	 * Like upgradeDefaultPolicy, but failures from the element steps are gathered into one
	 * notification instead of throwing.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException{
		boolean success = true;
		boolean fail = false;
		boolean skipErrorMessage = false;
		try{
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())){
				prevUpgradeApi.upgradePolicy(policy); 
				// Set only when the older step returned normally, and then RemoveDSS below is not
				// called at all.
				skipErrorMessage = true;
			}
		}catch(Exception e){
			//continue with this upgrade even if the previous one failed
		}
		
		try {
			// ItemNotFoundException is ignored; other failures ask the user to remove the DSS by
			// hand, with the last recorded error appended. Logging a new Exception records this
			// caller's stack trace.
			if (!skipErrorMessage && UpgradeUtilities.RemoveDSS(policy)){
				logCat.info("upgradePolicy 400", new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
			}
		} catch (ItemNotFoundException e) {
			
		} catch (Exception e){
			logCat.info("upgradePolicy 400", new Exception());
			Notification notification = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. " +
					"Unable to remove DSS automatically, please remove it manually. "
					+ UpgradeUtilities.getLastErrorMessage(),(byte) 1,(byte) 2,(byte) 0);
			Engage.fireNotification(notification);
		}
		
		String ver = policy.getUpgradeVersion();
		if(!ver.contains(getVersion())){
			try{
				
				policy.setUpgradeVersion(ver.concat(getVersion()));
				// A failed common upgrade is reported here but leaves success as it was; the calls
				// below overwrite it anyway.
				success = commonUpgradePolicy(policy);
			}catch(Exception e){
				Notification errMsg = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte)2, (byte)0);
				errMsg.setUserData(policy);
				Engage.fireNotification(errMsg);
				UpgradeUtilities.clearErrorMessages();
			}
			try {
				// Each of these pairs a new element with an existing one ("iMessage Attachment" is
				// the name given by the rename in commonUpgradePolicy) and sets fail on error, so
				// one failure does not stop the rest.
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Apple iMessage count", null, null, 3001, "iMessage Attachment", null, null, 3001);//to iMessage
			} catch (Exception e) {
				fail = true;
			}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "WhatsApp Message Count", null, null, 3001, "WhatsApp", null, null, 3001);//to WhatsApp
			} catch (Exception e) {
				fail = true;
			}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "WebSocket", null, null, 3001, "HTTP Browsing", null, null, 3001);//to HTTP
			} catch (Exception e) {
				fail = true;
			}
			try {
				// Moves "Appstore" only when the service holding it is named "Commercial Media
				// Distribution" in any case, so a policy where it sits elsewhere is left as is. If
				// the lookup yields null, getName throws, which is caught and counted as a
				// failure.
				if (UpgradeUtilities.findServiceByServiceElements(policy, "Appstore", null, null, 3001).getName().equalsIgnoreCase( "Commercial Media Distribution" )) {
				success = UpgradeUtilities.removeServiceElement( policy, "Commercial Media Distribution", "Appstore", null, null, 3001 );
				success = UpgradeUtilities.addService( policy, "Appstores" ); 
				success = UpgradeUtilities.addService( policy, "Apple appstore" );
				success = UpgradeUtilities.setServiceParent( policy, "Apple appstore", "Appstores" );
				success = UpgradeUtilities.addServiceElement( policy, "Apple appstore", "Appstore", null, null, 3001 );
				success = UpgradeUtilities.setServiceGlobalCounter( policy, "Apple appstore", 104 );
				}
			} catch (Exception e) {
				fail = true;
			}
			
			try {
				// Same check for "Google Play" against "Other File Sharing", moving it into
				// "Android Market" under "Appstores".
				if (UpgradeUtilities.findServiceByServiceElements(policy, "Google Play", null, null, 3001).getName().equalsIgnoreCase( "Other File Sharing" )) {
				success = UpgradeUtilities.removeServiceElement( policy, "Other File Sharing", "Google Play", null, null, 3001 );
				success = UpgradeUtilities.addService( policy, "Android Market" );
				success = UpgradeUtilities.setServiceParent( policy, "Android Market", "Appstores" );
				success = UpgradeUtilities.addServiceElement( policy, "Android Market", "Google Play", null, null, 3001 );
				success = UpgradeUtilities.setServiceGlobalCounter( policy, "Android Market", 100 );
				} 
			} catch (Exception e) {
				fail = true;
			}
			
			
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Google Play AppsDownload", null, null, 3001, "Google Play", null, null, 3001);//to Google Play
			} catch (Exception e) {
				fail = true;
			}

		}
		 // One notification covers every failed step in this method, using the messages gathered
		 // in UpgradeUtilities, which are then cleared.
		 if (fail) 
		 {
			Notification errMsg = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			errMsg.setUserData(policy);
			Engage.fireNotification(errMsg);
			UpgradeUtilities.clearErrorMessages();
		
		}
		
		
		return success;
	}
	
	
	/**
	 * Returns true without using its arguments.
	 */
	public boolean upgradeSce(SessionObject so, Policy newPolicy) throws ApplyException {

		String[] supportedObjectClasses = new String[]{ };
		Object [] supportedObject = new Object[]{ };

		return true;

	}

	/**
	 * The leading ";" separates markers, so contains checks test for ";4.0.0" rather than a bare
	 * number.
	 */
	public String getVersion() {
		return ";" + version;
	}

	public String getDescription() {
		// With version "4.0.0" the marker holds no "PP", so the fixed text is returned; the other
		// branch runs commonUpgradePolicy on a null policy in description-only mode.
		if(!getVersion().contains("PP")){
			return "This is an FCS version, changes are detailed in release notes.";
		}else{
			prevUpgradeApi.getDescription();
			UpgradeUtilities.setDescriptionOnly(true);
			UpgradeUtilities.setDescriptionVersion(version);
			
			try {
				commonUpgradePolicy(null); // apply on dummy only to set descriptions on description objects 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return UpgradeUtilities.upgradeDescription.getFullDescription();			
		}
	}

	
	/**
	 * Each change sits in its own try so later steps still run; any failure sets fail and the
	 * method throws after all steps, with success holding only the last returned result. The
	 * doesSignatureExist and getFlavor calls sit outside any try, so an exception from them leaves
	 * the method at once and skips every later step.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {
		boolean success = true;
		boolean fail = false;

		
		try {
			// The protocol is created before the signature below is attached to it.
			success = UpgradeUtilities.addProtocol(policy,"Apple iMessage count",1302);
		} catch (Exception e) {
			fail = true;
		}
		
		// The signature is added only if its id is not already in the policy, so a rerun does not
		// add it twice.
		if ( !UpgradeUtilities.doesSignatureExist(policy, 187695872) ){
			try{
				success = UpgradeUtilities.addNewSignatureToProtocol( policy, "Apple iMessage text non-established-ssl", 187695872, "Apple iMessage count" );
			} catch (Exception e) {
				fail = true;
			}
		}
		try {
			// The element is moved while its protocol still has the name "iMessage"; the rename to
			// "iMessage Attachment" comes next, so these two steps must stay in this order.
			success = UpgradeUtilities.changeProtocolOfElement( policy, "iMessage", "Apple iMessage count", "Apple iMessage text" );
		} catch (Exception e) {
			fail = true;
		}	
		try {
			success = UpgradeUtilities.safeRenameProtocol( policy, "iMessage", "iMessage Attachment" );
		} catch (Exception e) {
			fail = true;
		}	
		
		try {
			// The family filter is created before signatures are added to family 22, and its own
			// return value is not kept; families 21 and 20 below follow the same pattern.
			UpgradeUtilities.addFamilyFilter( policy, "iMessage", 22 );   
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Apple iMessage count", new String[] {"Apple iMessage text non-established-ssl","Apple iMessage text"}, 22);
		} catch (Exception e) {
			fail = true;
		}	
		try {
			success = UpgradeUtilities.safeDeleteSignature( policy, "WhatsApp Message flow " );	
		} catch (Exception e) {
			fail = true;
		}	
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol( policy, "WhatsApp Keep-Alive Flow", 185598976, "WhatsApp" );
		} catch (Exception e) {
			fail = true;
		}	

		
		try {
			// Created before the "WhatsApp Message flow" signature below is attached to it.
			success = UpgradeUtilities.addProtocol(policy,"WhatsApp Message Count",1301);
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol( policy, "WhatsApp Message flow", 185598720, "WhatsApp Message Count" );
		} catch (Exception e) {
			fail = true;
		}	
		try {
			UpgradeUtilities.addFamilyFilter( policy, "WhatsApp", 21 ); 
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "WhatsApp Message Count", new String[] {"WhatsApp Message flow"}, 21);
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addProtocol(policy,"Google Play AppsDownload",1303);
		} catch (Exception e) {
			fail = true;
		}	
		try {
			success = UpgradeUtilities.safeDeleteFlavor ( policy, "GooglePlayDownloadUserAgent" );
		} catch (Exception e) {
			fail = true;
		}	
		try {
			// The Appstore protocol, its two signatures and the "Apple appstore" service are
			// created only if no protocol named "Appstore" exists; when one exists the block is
			// skipped without setting fail. A null policy makes getProtocolList throw, which is
			// caught as a failure.
			if( policy.getProtocolList().findByName( "Appstore" ) == null ){
				success = UpgradeUtilities.addProtocol( policy, "Appstore", 1215 );
				success = UpgradeUtilities.addNewSignatureToProtocol( policy, "Appstore Download",                          134284544, "Appstore" );
				success = UpgradeUtilities.addNewSignatureToProtocol( policy, "Appstore Download-Unidirectional Client Request", 134284800, "Appstore" );
				
				success = UpgradeUtilities.addService( policy, "Appstores" ); 
				success = UpgradeUtilities.addService( policy, "Apple appstore" );
				success = UpgradeUtilities.setServiceParent( policy, "Apple appstore", "Appstores" );
				success = UpgradeUtilities.setServiceGlobalCounter( policy, "Apple appstore", 104 );
				success = UpgradeUtilities.addServiceElement( policy, "Apple appstore", "Appstore", null, null, 3001 );
				
			}
		} catch (Exception e) {
			fail = true;
		}
		
		try {
			// Family 20 is shared: both the Appstore and the Google Play AppsDownload signatures
			// are added to it.
			UpgradeUtilities.addFamilyFilter(policy, "Appstores", 20);
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Appstore", new String[]{"Appstore Download", "Appstore Download-Unidirectional Client Request"}, 20);
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol( policy, "Google Play Download",			                    134808064, "Google Play AppsDownload" );
			success = UpgradeUtilities.addNewSignatureToProtocol( policy, "Google Play Download-Unidirectional Client Request", 134808320, "Google Play AppsDownload" );
			
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Google Play AppsDownload", new String[]{"Google Play Download", "Google Play Download-Unidirectional Client Request"}, 20); 
		} catch (Exception e) {
			fail = true;
		}
		
		// The flavor is deleted only when present, and an exception from this check or delete
		// leaves the method without setting fail.
		if( UpgradeUtilities.getFlavor( policy, "Appstore" ) != null){
			success = UpgradeUtilities.safeDeleteFlavor ( policy, "Appstore" );
		}
		
		try {
			success = UpgradeUtilities.addProtocol(policy,"WebSocket",1304);
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(policy, "WebSocket", 50925824, "WebSocket");
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(policy, "WebSocketSplitInitiator", 50926080, "WebSocket");
		} catch (Exception e) {
			fail = true;
		}
		
		
		
		
		// At this point success is the result of the WebSocketSplitInitiator signature call, or of
		// an earlier step if that one threw.
		if (fail) {
			throw new Exception("Cannot upgrade common Policy");
		}

		return success;
	}

 
	
}
