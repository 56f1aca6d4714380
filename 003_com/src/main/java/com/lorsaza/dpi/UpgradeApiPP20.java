/*
 * Upgrades a policy, its default variant and an SCE session to this release level by first calling
 * the previous upgrade object, so upgrades chain release by release. Each policy records applied
 * releases in its upgrade-version string. A release's steps run only when its ';'-prefixed version
 * is not already contained there, and the stamp is appended before the steps run. The shared
 * commonUpgradePolicy adds protocols, port elements, signatures and flavor items through
 * UpgradeUtilities, whose error-message buffer is reported by notification or log and then
 * cleared. getDescription replays the common steps in description-only mode to build release text.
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

public class UpgradeApiPP20 implements UpgradeApiInterface {

	/**
	 * Log4j category that upgradePolicy uses to log upgrade problems as warnings instead of
	 * failing the call.
	 */
	private static Category logcat = Category.getInstance( UpgradeApiPP20.class);
	
	/**
	 * Bare release label. getVersion prefixes it with ';' so the stamps concatenated into a
	 * policy's upgrade-version string stay delimited, e.g. ';3.5.5 PP20'.
	 */
	public String version = "3.5.5 PP20";
	
	//Replace by latest interface that exists
	public UpgradeApiPP19 prevUpgradeApi = new UpgradeApiPP19();
	
	/**
	 * Upgrades the default policy: applies the previous upgrade if needed, then the common and default-specific tasks
	 */
	public boolean upgradeDefaultPolicy(Policy policy)throws ApplyException {
		
		boolean success=true;
		
		//Check for version of previous api and call only if it hasnt been applied
		try{
			// Any failure in the previous release's upgrade, including its own ApplyException, is
			// swallowed here so this release still gets its chance to run.
			String prevVersion = prevUpgradeApi.getVersion();
			if (!policy.getUpgradeVersion().contains(prevVersion)){
				prevUpgradeApi.upgradeDefaultPolicy(policy);
			}
		}catch(Exception e){
			//do nothing
		}
		// Read after the previous upgrade, so the string already includes any stamp it added.
		// Example: for ';A', which does not contain ';3.5.5 PP20', the steps below run and the
		// stamp becomes ';A;3.5.5 PP20'.
		String prevUpgradeVersion=policy.getUpgradeVersion();

		//If current version already applied then do not apply again!!!
		if(!prevUpgradeVersion.contains(this.getVersion())){

			//Common tasks for the default policy
			try {
				//Set the policy version
				policy.setUpgradeVersion(prevUpgradeVersion.concat(getVersion()));
				
				// The stamp is written before the common tasks run, so if they throw, the policy
				// still carries this release's version and a later call skips these steps.
				success=commonUpgradePolicy(policy);
				
			} catch(Exception e) {
				// Reaching here means at least one common step failed. The collected utility
				// messages go into a notification carrying the policy, the buffer is cleared so
				// the next report starts empty, and the upgrade aborts.
				StringBuilder macros = new StringBuilder();
				macros.append("Please note the following problems: ").append( UpgradeUtilities.getErrorMessages());
				Notification notification = new Notification(macros.toString(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			
			//Specific tasks for the default policy
			try{
				// These default-policy additions share one try, so the first exception stops the
				// remaining calls and aborts the whole upgrade, unlike the per-call tries in
				// upgradePolicy.
				success=UpgradeUtilities.addServiceElement(policy, "Other Net Admin", "SAP", null, null, 3001);
				
				success=UpgradeUtilities.addServiceElement(policy, "Terminals", "LapLink", null, null, 3001);
				success=UpgradeUtilities.addServiceElement(policy, "Terminals", "Citrix", null, null, 3001);
				success=UpgradeUtilities.addServiceElement(policy, "One-Click Hosting", null, "MegaUpload Download", null, 3001);
				success=UpgradeUtilities.addServiceElement(policy, "Other P2P TV", "Einy", null, null, 3001);
				success=UpgradeUtilities.addServiceElement(policy, "PlayStation", "Street Fighter IV", null, null, 3001);
				success=UpgradeUtilities.addServiceElement(policy, "RTMP", "RTMPS", null, null, 3001);
				
			}catch(Exception e){
				StringBuilder macros = new StringBuilder();
				macros.append("Unable to add service element due to: ").append( UpgradeUtilities.getErrorMessages());
				Notification notification = new Notification(macros.toString(), (byte) 2, (byte) 2, (byte) 0);
				notification.setUserData(policy);
				Engage.fireNotification(notification);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			
		}
		return success;
	}

	/**
	 * Upgrades a policy: applies the previous upgrade if needed, then the common and policy-specific tasks
	 */
	public boolean upgradePolicy(Policy policy) throws  ApplyException{
		boolean success=true;
		// Set false when any buddy-protocol step throws. The errors are then logged once, after
		// every step has been tried.
		boolean pass=true;
		
		//Check for version of previous api and call only if it hasnt been applied
		try{
			String prevVersion = prevUpgradeApi.getVersion();
			if (!policy.getUpgradeVersion().contains(prevVersion)){
				prevUpgradeApi.upgradePolicy(policy);
			}
		}catch(Exception e){
			//do nothing
		}
		String prevUpgradeVersion=policy.getUpgradeVersion();
				
		//If current version already applied then do not apply again!!!
		if(!prevUpgradeVersion.contains(this.getVersion())){
			
			//Common tasks for all policies
			try {
				//Set the policy version
				policy.setUpgradeVersion(prevUpgradeVersion.concat(getVersion()));
				// Unlike the default policy, a failure of the common tasks is only logged and
				// cleared here, and the specific tasks below still run.
				success=commonUpgradePolicy(policy);
			}catch (Exception e) {
				logcat.warn("Please note the following problems: " +  UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();
			}
		
			//Specific tasks for policies
			try {
				// Each call has its own try, so one failed addition does not skip the rest. The
				// first name in each pair is a protocol added in commonUpgradePolicy.
				success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "SAP", "sqlsrv");
			}catch (Exception e) {
				pass=false;
			}
			try {
				success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "LapLink", "remote desktop");
			}catch (Exception e) {
				pass=false;
			}
			try {
				success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Citrix", "citrixima");
			}catch (Exception e) {
				pass=false;
			}
			try {
				success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "RTMPS", "RTMP");
			}catch (Exception e) {
				pass=false;
			}
			try {
				success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Einy", "Pando");
			}catch (Exception e) {
				pass=false;
			}
			try {
				success=UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Street Fighter IV", "ps3");
			}catch (Exception e) {
				pass=false;
			}
		}
		// pass can only turn false inside the version check, so a policy that already carries this
		// stamp never logs here.
		if(!pass)
		{
			StringBuilder macros = new StringBuilder();
			macros.append("Unable to add service element due to: ").append(UpgradeUtilities.getErrorMessages());
			logcat.warn(macros.toString());
			UpgradeUtilities.clearErrorMessages();
		}
		return success;
	}
	
	/**
	 * Returns the ';'-prefixed stamp that both the contains check and the concatenation in the
	 * upgrade methods rely on.
	 */
	public String getVersion() {
		return  ";"+version;
	}

	public String getDescription() {

		// The current label contains 'PP', so this branch is not taken; only a label without it
		// gets the fixed text.
		if(!getVersion().contains("PP")){
			return "This is an FCS version, changes are detailed in release notes.";
		}
		else {
			
			// The previous release's description is requested first and its return value is
			// discarded. Only what it leaves in UpgradeUtilities state can reach the text read
			// from upgradeDescription below.
			prevUpgradeApi.getDescription();
			
			UpgradeUtilities.setDescriptionOnly(true);
			UpgradeUtilities.setDescriptionVersion(version);
			try {
				// Replays the common upgrade steps with a null policy after the description-only
				// flag and version are set, so the description follows the steps in
				// commonUpgradePolicy. An exception is printed and the text gathered so far is
				// still returned.
				commonUpgradePolicy(null);
			} catch (Exception e) {
				e.printStackTrace();		
			}
			return UpgradeUtilities.upgradeDescription.getFullDescription();
		}
		
	}
	/**
	 * A common list of upgrade functions for all policies
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {
		boolean success=true;
		
		//Status code 0=all good 1=at least one error has occured
		int statusCode = 0;
		
		// Each step has its own try, so one failure never stops later steps. Each new protocol is
		// added first, followed by the port elements (named by their second argument) and
		// signatures (named by their last argument) that refer to it.
		try {
			success=UpgradeUtilities.addProtocol(policy, "SAP", 1106);
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "SAP", 3200L, "Generic");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "SAP", 3300L, "Generic");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "SAP", 3600L, "Generic");
		} catch (Exception e) {
			statusCode=1;
		}

		try {
			success=UpgradeUtilities.addProtocol(policy, "LapLink", 1105);
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "LapLink", 1547L, "Generic");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "LapLink over TCP", 285344000, "LapLink");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "LapLink over TCP - Unidirectional Client Request", 285344256, "LapLink");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "LapLink over SSL", 285344512, "LapLink");
		} catch (Exception e) {
			statusCode=1;
		}
		
		try {
			success=UpgradeUtilities.addProtocol(policy, "Citrix", 1104);
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Citrix over TCP", 285278720, "Citrix");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Citrix over TCP - Unidirectional Client Request", 285278464, "Citrix");
		} catch (Exception e) {
			statusCode=1;
		}
		
		try {
			success=UpgradeUtilities.addProtocol(policy, "RTMPS", 1103);
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			// This signature goes to 'RTMP' rather than the protocol just added, while the
			// port-443 element below is keyed to RTMPS with 'RTMP' as its last argument.
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "RTMPE", 218170112, "RTMP");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "RTMPS", 443L, "RTMP");
		} catch (Exception e) {
			statusCode=1;
		}
		
		try {
			success=UpgradeUtilities.addProtocol(policy, "Einy", 1102);
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Einy SSL", 121307392, "Einy");
		} catch (Exception e) {
			statusCode=1;
		}
		
		try {
			success=UpgradeUtilities.addProtocol(policy, "Street Fighter IV", 1101);
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "StreetFighterIV", 268697600, "Street Fighter IV");
		} catch (Exception e) {
			statusCode=1;
		}
		


		// Port 563 is registered twice for the same protocol name, once for each of the two
		// last-argument variants.
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "nntps", 563L, "SSL");
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.addTcpPortBasedProtocolElement(policy, "nntps", 563L, "SSL Aged Continuation");
		} catch (Exception e) {
			statusCode=1;
		}
		
		try {
			success=UpgradeUtilities.addNewSignatureToProtocol(policy, "Google Talk Voice RTP", 185075712, "Google Talk Voice");
		} catch (Exception e) {
			statusCode=1;
		}
		
		try {
			// Each flavor array has four fields, with some left null. updateFlavorItem below
			// receives an old array and a new array for the same flavor name and type number.
			success=UpgradeUtilities.addFlavor(policy, "MegaUpload Download", 2, new String[]{"*.megaupload.com", "/files*", null, null});
		} catch (Exception e) {
			statusCode=1;
		}
		try {
			success=UpgradeUtilities.updateFlavorItem(policy,"MegaUpload",2, new String[]{"*.megaupload.com", "/?d*", null, null}, new String[]{"*.megaupload.com", "/upload_done.php*", null, "UPLOAD_IDENTIFIER=*"});
		} catch (Exception e) {
			statusCode=1;
		}
		
		// Turns any recorded failure into one exception after all steps have run.
		// upgradeDefaultPolicy converts it into a notification and ApplyException, while
		// upgradePolicy only logs it.
		if(statusCode==1)
		{
			throw new Exception("Cannot upgrade common Policy");
		}
		return success;
	}

	public boolean upgradeSce(SessionObject session,Policy scePolicy) throws ApplyException {

		// Names and values are paired by index, so both arrays must keep the same length and
		// order. The Boolean and Integer values are autoboxed into Object.
		String tunableNames[] = {	"GT_PL_NNTP_DOWNLOAD_CLASSIFY_ENABLE",							
									"GT_PL_BEHAVIORAL_DOWNLOAD_CHECK_SPECIFIC_SIGNATURES", 		
									"GT_PL_BEHAVIORAL_DOWNLOAD_MIN_AVG_PACKET_SIZE",				
									"GT_PL_BEHAVIORAL_DOWNLOAD_MAX_VOLUME_RATIO", 				
									"GT_PL_BEHAVIORAL_DOWNLOAD_PACKET_DEVIATION_HI_VOL_FACTOR",	
									"GT_PL_QQMaxPacketsInSameDir"	
			
		};  
		Object tunableValues[] = {  true, 
									true, 
									700,
									25,
									50,
									7

		};  
		
		// Single-entry value and key arrays for the lookup table, also paired by index.
		String values[] = new String[1];
		values[0]="11";
		String lutName="GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		String keys[] = new String[1];
		keys[0]="/open/1*:*";


		
		try {
			
			
			// The previous release's SCE upgrade runs on every call, with no version check. Any
			// exception it throws aborts this upgrade too, through the catch below.
			prevUpgradeApi.upgradeSce(session,scePolicy);
			UpgradeUtilities.setTunables(session, tunableNames, tunableValues);
			
			//Add new signature to lookup table 
			UpgradeUtilities.addAndReplaceLookupTable( session,lutName, keys, values);
			
			return true;
		} catch (Exception e) {
			// The message lists all tunable names whichever step failed, followed by the last
			// utility error. The session is attached as user data before the notification fires.
			Notification notification = new Notification(
					"Failed to update tunable, tunable name:" + Arrays.toString(tunableNames) + UpgradeUtilities.getLastErrorMessage(), 
					(byte) 2, 
					(byte) 2, 
					(byte) 0);
			notification.setUserData(session);
			Engage.fireNotification(notification);
			throw new ApplyException("Cannot upgrade Sce");
		}
	}

}
