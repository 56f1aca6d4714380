/*
 * Upgrades a policy to the 3.8.5 level by first running the older step held in prevUpgradeApi and
 * then its own changes, using the policy's upgrade-version string as a record of steps already
 * applied. Each step checks that string for its marker (the version prefixed with ";"), appends
 * the marker and then edits protocols, signatures, family filters and service elements through
 * UpgradeUtilities and UpgradeApiUtils. The default-policy path reports problems and throws
 * ApplyException, while the user-policy path reports them and carries on. Error text gathers in
 * UpgradeUtilities and is cleared after each notification.
 */
package com.lorsaza.dpi;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

public class UpgradeApi385 {

	public String version = "3.8.5";
	/**
	 * Runs first whenever its marker is missing from the policy, so upgrades chain back through
	 * older versions; any exception it throws is dropped so this step still runs.
	 */
	public UpgradeApiPP31 prevUpgradeApi = new UpgradeApiPP31();
	protected static Category logCat = Category.getInstance(UpgradeApi385.class);

	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException {
		boolean success = true;
		try {
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(policy);
		} catch (Exception e) {
			// continue with this upgrade even if the previous one failed
		}
		String ver = policy.getUpgradeVersion();
		if (!ver.contains(getVersion())) {
			// The marker is appended before the changes run, so it stays even if
			// commonUpgradePolicy throws and a later call will not retry; for example an upgrade
			// string "X" becomes "X;3.8.5".
			try {
				policy.setUpgradeVersion(ver.concat(getVersion()));
				commonUpgradePolicy(policy);
			} catch (Exception e) {
				Notification errMsg = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				errMsg.setUserData(policy);
				Engage.fireNotification(errMsg);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
			try {
				// The value returned is only this call's result; the boolean from
				// commonUpgradePolicy is ignored on this path.
				success = UpgradeUtilities.addServiceElement(policy, "Other Net Admin", "DHCPV6", null, null, 3001);
			} catch (Exception e) {
				Notification errMsg = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 2, (byte) 2, (byte) 0);
				errMsg.setUserData(policy);
				Engage.fireNotification(errMsg);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}
		}
		return success;
	}

	/**
	 * Same chaining as upgradeDefaultPolicy but for a user policy: failures become notifications
	 * instead of ApplyException, and a DSS removal is tried first.
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		boolean success = true;
		boolean fail = false;
		boolean skipErrorMessage = false;
		try {
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
				prevUpgradeApi.upgradePolicy(policy);
				// Set only when the older step returned normally, and then RemoveDSS below is not
				// called at all.
				skipErrorMessage = true;
			}
		} catch (Exception e) {
			// continue with this upgrade even if the previous one failed
		}
		try {
			// ItemNotFoundException from RemoveDSS is ignored; any other exception asks the user
			// to remove the DSS by hand, with the last recorded error appended. Logging a new
			// Exception records this caller's stack trace.
			if (!skipErrorMessage && UpgradeUtilities.RemoveDSS(policy)) {
				logCat.info("upgradePolicy 385", new Exception());
				Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
			}
		} catch (ItemNotFoundException e) {
			// Nothing to do
		} catch (Exception e) {
			logCat.info("upgradePolicy 385", new Exception());
			Notification notification = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. "
					+ "Unable to remove DSS automatically, please remove it manually. "
					+ UpgradeUtilities.getLastErrorMessage(),(byte) 1,(byte) 2,(byte) 0);
			Engage.fireNotification(notification);
		}
		String ver = policy.getUpgradeVersion();
		if (!ver.contains(getVersion())) {
			try {
				policy.setUpgradeVersion(ver.concat(getVersion()));
				success = commonUpgradePolicy(policy);
			} catch (Exception e) {
				Notification errMsg = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
				errMsg.setUserData(policy);
				Engage.fireNotification(errMsg);
				UpgradeUtilities.clearErrorMessages();
			}
			try {
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "DHCPV6", null, null, 3001, "DHCP", null, null, 3001);
			} catch (Exception e) {
				fail = true;
			}
		}
		if (fail) {
			Notification errMsg = new Notification("Unable to add service element due to: " + UpgradeUtilities.getErrorMessages(), (byte) 1, (byte) 2, (byte) 0);
			errMsg.setUserData(policy);
			Engage.fireNotification(errMsg);
			UpgradeUtilities.clearErrorMessages();
		}
		// Holds only the buddy-protocol result, or true if that call threw; a failed
		// commonUpgradePolicy is reported but does not change it.
		return success;
	}

	// No SCE upgrade needed for this version
	public boolean upgradeSce(SessionObject so, Policy newPolicy) throws ApplyException {

		String[] supportedObjectClasses = new String[] {};
		Object [] supportedObject = new Object[] {};

		return true;
	}

	/**
	 * The leading ";" separates markers in the upgrade-version string, so contains checks test for
	 * ";3.8.5" rather than a bare number.
	 */
	public String getVersion() {
		return ";" + version;
	}

	public String getDescription() {
		// With version "3.8.5" the marker holds no "PP", so the fixed text is returned; the other
		// branch runs commonUpgradePolicy on a null policy with UpgradeUtilities in
		// description-only mode to build the text.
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
	 * Each change sits in its own try so one failure does not stop the rest; any failure sets fail
	 * and the method throws once all steps have been tried. success keeps only the last returned
	 * result, so if addProtocol throws and the rest succeed, the method still throws.
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {
		boolean success = true;
		boolean fail = false;

		try {
			success = UpgradeUtilities.addProtocol(policy,"DHCPV6",1300);
		} catch (Exception e) {
			fail = true;
		}
		try {
			success = UpgradeUtilities.addNewSignatureToProtocol(policy, "DHCPV6", 101384192, "DHCPV6");
		} catch (Exception e) {
			fail = true;
		}	
		try {
			success = UpgradeApiUtils.addTcpPortBasedProtocolElementIPV6(policy, "SIP", 5060L,5061L);
		} catch (Exception e) {
			fail = true;
		}			
		try {
			success = UpgradeApiUtils.addUdpPortBasedProtocolElementIPV6(policy, "SIP", 5060L,5061L);
		} catch (Exception e) {
			fail = true;
		}		
		try {
			// Protocol and signature of the same name go in one try, so if the protocol delete
			// throws the signature delete is skipped.
			success = UpgradeUtilities.safeDeleteProtocol(policy, "Generic P2PSuspected");
			success = UpgradeUtilities.safeDeleteSignature(policy, "Generic P2PSuspected");
		} catch (Exception e) {
			fail = true;
		}
		
		try {
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "DailyMotion", new String[]{"DailyMotionWebcamUpload"}, 17);
		} catch (Exception e) {
			fail = true;
		}
		
		try {
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Kakao Talk", new String[]{"Kakao Call","Kakao Ring"},2);
		} catch (Exception e) {
			fail = true;
		}
		
		try {
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Vopium", new String[]{"Vopium_Call","Vopium_WebIM_Call"}, 2);
		} catch (Exception e) {
			fail = true;
		}
		
		try {
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "Daum MyPeople", new String[]{"Daum MyPeople Voice"},2);
		} catch (Exception e) {
			fail = true;
		}
		
		try {
			success = UpgradeUtilities.addSignaturesToFamiliesFilter(policy, "NateonTalk", new String[]{"NateonTalkcall"}, 2);
		} catch (Exception e) {
			fail = true;
		}

		if (fail) {
			throw new Exception("Cannot upgrade common Policy");
		}

		return success;
	}
	

}
