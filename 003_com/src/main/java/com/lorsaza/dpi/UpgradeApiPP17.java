/*
 * Upgrades policy and session settings by chaining to the previous upgrader first and then
 * applying this release's changes. The policy and default-policy paths run only if the policy's
 * upgrade-version string lacks this class's tag, and they append the tag before making changes.
 * Shared work goes through static UpgradeUtilities calls, whose collected error messages are read
 * and cleared after failures. upgradeSce instead runs its chain and table and tunable updates on
 * every call. getDescription reuses commonUpgradePolicy with a null policy after setting
 * UpgradeUtilities description settings.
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

public class UpgradeApiPP17 implements UpgradeApiInterface {
	/**
	 * Used for the warnings in upgradePolicy; logCat below logs the data-set removal steps.
	 */
	private static Category logcat = Category.getInstance(UpgradeApiPP17.class);
	/**
	 * Public and non-final; getVersion and getDescription read it on every call, so changing it
	 * changes the tag written into policies.
	 */
	public String version = "3.5.0 PP17";
	
	/**
	 * Each instance builds its own predecessor, so constructing this class also constructs the
	 * earlier chain.
	 */
	public UpgradeApiPP16 prevUpgradeApi = new UpgradeApiPP16();

	protected static Category logCat = Category.getInstance(UpgradeApiPP17.class);

	public UpgradeApiPP17() {
	}

	/**
	 * Upgrades the default policy with given version.
	 * @param policy The policy object.
	 * @return true if success else false.
	 * @throws ApplyException
	 */
	public boolean upgradeDefaultPolicy(Policy policy) throws ApplyException{
		boolean result = true;
		
		// First we try to upgrade from previous version to that version... 
		try {	 	
			// Runs the predecessor only when its tag is missing; any exception is swallowed, so
			// this release's steps run either way.
			if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
				prevUpgradeApi.upgradeDefaultPolicy(policy);
		}
		catch (Exception e) {
		}

		String upgradeVersion = policy.getUpgradeVersion();
		// With getVersion returning ";3.5.0 PP17", a stored string ";A" lacks it and becomes
		// ";A;3.5.0 PP17", so a second call skips this block.
		if (!upgradeVersion.contains(getVersion())) {
			try{
				// mark that we have run upgrade procedure over this policy.
				policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));	
				// update generic values.
				commonUpgradePolicy(policy);
			}
			catch(Exception e){
				// Error messages gathered by UpgradeUtilities are shown and then cleared so they
				// do not repeat in a later notification.
				Notification gui = new Notification("Please note the following problems: " + UpgradeUtilities.getErrorMessages(),
						(byte) 2, (byte) 2, (byte) 0);
				gui.setUserData(policy);
				Engage.fireNotification(gui);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");
			}		
	
			// The tag was already appended above, so if a step here throws, later calls still see
			// the tag and skip this block.
			try {
					// Add service elements for PP17
					UpgradeUtilities.addServiceElement(policy, "Flash Yahoo", "Flash", "Flash Yahoo", null, 3001);
					UpgradeUtilities.addServiceElement(policy, "Flash YouTube", "Flash", "Flash YouTube", null, 3001);
					UpgradeUtilities.addServiceElement(policy, "Audio and Video over HTTP", "Video over HTTP", "Sky Player", null, 3001);
					UpgradeUtilities.editServiceElement(policy, "HTTP Browsing", "MegaUpload", null, 3001, null, "MegaUpload", null, 3001);
					UpgradeUtilities.editServiceElement(policy, "HTTP Browsing", "RapidShare", null, 3001, null, "RapidShare", null, 3001);
					UpgradeUtilities.addServiceElement(policy, "Flash YouTube", "Flash YouTube HD", null, null, 3001);
					UpgradeUtilities.addServiceElement(policy, "Flash YouTube", "Flash YouTube Normal", null, null, 3001);		
					// Only this last call sets result; the earlier calls affect the outcome only
					// by throwing.
					result = UpgradeUtilities.addServiceElement(policy, "Yahoo Messenger", "Yahoo General Login", null, null, 3001);		
			}
			catch (Exception e){
				Notification gui = new Notification("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages(),
														(byte) 2, (byte) 2, (byte) 0);
				gui.setUserData(policy);
				Engage.fireNotification(gui);
				UpgradeUtilities.clearErrorMessages();
				throw new ApplyException("Cannot upgrade Default Policy");		
			}												

		} 		
		return result;
	}

	/**
	 * Upgrades the policy from previous version to a given version.
	 * @param policy The policy object.
	 * @return true if success else false.
	 * @throws ApplyException
	 */
	public boolean upgradePolicy(Policy policy) throws ApplyException {
		  boolean result=true;
		  boolean failed=false;
		  boolean actionHasBeenPerformed = false;
		  
			// First we try to upgrade from previous version to that version... 
			try {	 	
				// actionHasBeenPerformed is set after the call returns, so a predecessor that
				// throws leaves it false.
				if (!policy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
					prevUpgradeApi.upgradePolicy(policy);
					actionHasBeenPerformed = true;
				}
			}
			catch (Exception e) {
			}
			
			
			// Remove DSS for new GUI
			try {
				// The data-set removal runs only when no predecessor upgrade completed in this
				// call and this release's tag is still absent.
				if (!actionHasBeenPerformed && !policy.getUpgradeVersion().contains(getVersion())) {
					if(UpgradeUtilities.RemoveDSS(policy)) {
						// A new Exception is passed to capture the current stack trace in the log.
						logCat.info("upgradePolicy pp17",new Exception());
						Engage.fireWarningNotification("In order to update the GUI with " +
								"all the relevant content, the DSS was removed automatically");
					}
				}
			}
			catch (ItemNotFoundException ex) {
				// ignored
			}
			catch (Exception e) {
				// The notification built in this handler tells the user to remove the DSS manually.
				logCat.info("upgradePolicy pp17",e);
				// DSS could not be removed automatically
				Notification gui =
						new Notification("In order to update the GUI with all the relevant content, " +
								"your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains " +
								"such signatures or protocols please remove them manually from the DSS or remove the DSS entirely." +
								" Failed to remove DSS automatically, please remove it manually. "+UpgradeUtilities.getLastErrorMessage(),
								(byte) 1, (byte) 2, (byte) 0);
				// This failure path only notifies; the method continues to the tag check below.
				Engage.fireNotification(gui);
			}	
		 			 			 					
			// Read again because the predecessor may have appended its own tag.
			String upgradeVersion = policy.getUpgradeVersion();
			if (!upgradeVersion.contains(getVersion())) {
				try{
					// mark that we have run upgrade procedure over this policy.
					policy.setUpgradeVersion(upgradeVersion.concat(getVersion()));
					// update generic values.
					result = commonUpgradePolicy(policy); 
				}
				catch(Exception e){
					// Unlike upgradeDefaultPolicy, a failed common upgrade is only logged here,
					// and the service-element steps still run.
					logcat.warn("Please note the following problems: "+UpgradeUtilities.getErrorMessages());
					UpgradeUtilities.clearErrorMessages();				
				}	
		  
				try {
					// Each step has its own try so one failure does not stop the rest; failed
					// collects any error and result keeps the value from the last step that
					// returned.
					result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Flash", "Flash Yahoo", null, 3001, "Flash Yahoo", null, null, 3001);
				}
				catch (Exception e){
					failed=true;
				}
				
				try {
					result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Flash", "Flash YouTube", null, 3001, "Flash YouTube", null, null, 3001);
				}
				catch (Exception e){
					failed=true;
				}
				
				// Sky Player
				try {
					
					result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy,  "Video over HTTP", "Sky Player", null, 3001, "Video over HTTP", null, null, 3001);
				}
				catch (Exception e){
					failed=true;
				}
				
				// MegaUpload, RapidShare
				try {
					// Uses the edit variant, with a further protocol name and values, where the
					// others use the add variant.
					result = UpgradeUtilities.editServiceElementsByBuddyProtocol(policy, "HTTP Browsing", "MegaUpload", null, 3001, null, "MegaUpload", null, 3001, "Club Box", null, null, 3001);
				}
				catch (Exception e){
					failed=true;
				}

				try {
					result = UpgradeUtilities.editServiceElementsByBuddyProtocol(policy, "HTTP Browsing", "RapidShare", null, 3001, null, "RapidShare", null, 3001, "Club Box", null, null, 3001 );
				}
				catch (Exception e){
					failed=true;
				}
				
				
				try {
					// Two-argument overload, used for protocols created in commonUpgradePolicy.
					result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Flash YouTube HD", "Flash YouTube");
				}
				catch (Exception e){
					failed=true;
				}
				
				try {
					result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Flash YouTube Normal", "Flash YouTube");
				}
				catch (Exception e){
					failed=true;
				}
				
				// Yahoo General Login
				try {
					result = UpgradeUtilities.addServiceElementsByBuddyProtocol(policy, "Yahoo General Login", "Yahoo Messenger");
				}
				catch (Exception e){
					failed=true;
				}
			}				
			
			// Errors are reported once for all steps, and only when at least one step threw.
			if (failed){
				logcat.warn("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages());
				UpgradeUtilities.clearErrorMessages();		
			}
			
			return result;
	}


	/**
	 * Returns true or throws ApplyException, and notifies the user before throwing.
	 */
	public boolean upgradeSce(SessionObject s, Policy p) throws ApplyException {
			
		// Names and values pair by index, so the first name gets 6 and the second gets 3.
		String[] tunableNames =  { "GT_PL_WINNYP_NUMBER_OF_CHECKED_PACKETS", "GT_PL_WINNYP_MAXIMAL_ALLOWED_DIRECTION_CHANGES"};
		Object[] tunableValues = { 6, 3};

		String hostTableName = "GT_LUT_HTTP_BASED_PROTOCOLS_HOST";
		String[] hostRemove = { "*:skype.com" };
		// Each entry pairs by index with hostAddValues; the first entry takes "12".
		String[] hostAdd =  { "*:*skype.com", "*:*joost.com", "*:*googlevideo.com", "*:*mail.google.com"  };
		String[] hostAddValues =  { "12", "13", "1", "11"  };
		
		String urlTableName = "GT_LUT_HTTP_BASED_PROTOCOLS_URL";
		// Pairs by index with urlAddValues; the first entry takes "2".
		String[] urlAdd =  { "/videoplayback*:*", "*:*.hash", "*:*.bm"  };
		String[] urlAddValues = { "2", "8", "9" };

		
		try {
			// No version check guards this path, so the predecessor and the table updates below
			// run on every call.
			prevUpgradeApi.upgradeSce(s, p);
			
			// host based
			UpgradeUtilities.removeEntriesFromLookupTable(s, hostTableName, hostRemove);
			UpgradeUtilities.addAndReplaceLookupTable(s, hostTableName, hostAdd, hostAddValues);
			
			// url based
			UpgradeUtilities.addAndReplaceLookupTable(s, urlTableName, urlAdd, urlAddValues);
			
			UpgradeUtilities.setTunables(s,tunableNames,tunableValues);			
			
			return true; 
		}
		catch (Exception e) {
			// The message lists the tunable names even when an earlier table step was the one that
			// failed.
			Notification gui = new Notification("Failed to update tunable, tunable name:"+Arrays.toString(tunableNames)+UpgradeUtilities.getLastErrorMessage(),
			(byte) 2, (byte) 2, (byte) 0);
			gui.setUserData(s);
			Engage.fireNotification(gui);
		}
		// Reached only through the catch, since the try block returns true.
		throw new ApplyException("Cannot upgrade Sce");

	}


	/**
	 * @return the version number.
	 */
	public String getVersion() {
		// With the default field value, this returns ";3.5.0 PP17"; the leading ";" separates tags
		// in the stored string.
		return ";" + version;
	}
	
	public String getDescription() {	
		// The field value contains "PP", so the release-notes text is returned only if the field
		// is changed.
		if (!getVersion().contains("PP")) 
			return "This is an FCS version, changes are detailed in release notes.";

// Get PP changes from prev versions...
		prevUpgradeApi.getDescription();
		// Sets static UpgradeUtilities settings that stay in effect after this method returns.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
											
		try {
			// A null policy is passed; exceptions are printed and ignored so the collected text is
			// still returned.
			commonUpgradePolicy(null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}
	
	
	/**
	 * Performs common policy upgrade. The upgrade code should
	 * used to be applied only for changes which are common to
	 * entire release (do not belong to 'Service element' per se).
	 *  
	 * @param policy The policy object.
	 * @return true if success else false.
	 * @throws Exception
	 */
	private boolean commonUpgradePolicy(Policy policy) throws Exception {

		boolean result = true;
		// Every step is tried even after one fails; failed turns any error into a single exception
		// at the end.
		boolean failed = false;
		// Signatures which belong to protocols...
		
				
				// Adds Flash YouTube normal - protocol & one signature.				
					try {
						// The protocol is added before its signatures, and the signature steps
						// still run if this step throws.
						result = UpgradeUtilities.addProtocol(policy, "Flash YouTube Normal", 1084);
					}
					catch (Exception e) {
						failed = true;
					}				
					try {
						result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Flash YouTube Normal", 50403584, "Flash YouTube Normal");	
					}
					catch (Exception e) {
							failed = true;
					}
				// Adds new signature to existing protocol
					try {
							result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Flash YouTube Normal - Unidirectional Client Request", 50403840, "Flash YouTube Normal");
					}
					catch (Exception e) {
						failed = true;
					}
					
					// Update flavor item
						try {																																			
								// Both arrays have four slots, with null in the last two.
								result = UpgradeUtilities.updateFlavorItem(policy, "MegaUpload", 2, new String[] {"*.megaupload.com", "/?d\\=*",null, null}, 
													new String[] {"*.megaupload.com", "/?d*",null, null});
						}
						catch (Exception e) {
							failed = true;	
						}	
					
				try {
					result = UpgradeUtilities.addFlavor(policy, "Flash Yahoo",  2, new String[] {"*yimg.com", null, null, null});		
				}
				catch (Exception e) {						
						failed = true;
				}
				
				// Add new flavor
				try {
					result = UpgradeUtilities.addFlavor(policy, "Flash YouTube",  2, new String[] {"*ytimg.com", null, null, null});
				}
				catch (Exception e) {						
						failed = true;
				}
				
				//Add support for Yahoo General Login
				try{
					result = UpgradeUtilities.addProtocol(policy, "Yahoo General Login", 1083);				
				}
				catch (Exception e) {
					failed = true;	
				}															 
				
				try {
					result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Yahoo General Login", 184683264, "Yahoo General Login");
				}
				catch (Exception e) {
					failed = true;	
				}

				// Add new flavor
				try {
					result = UpgradeUtilities.addFlavor(policy, "Sky Player",  2, new String[] {"*vod.sky.com", null, null, null});		
				}
				catch (Exception e) {						
						failed = true;
				}
												
			try {
				result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Joost Streaming - Unidirectional Client Request", 120325632, "Joost");
			}
			catch (Exception e) {
				failed = true;	
			}
			
			try {
				result = UpgradeUtilities.addProtocol(policy, "Flash YouTube HD", 1082);
			}
			catch (Exception e) {
				failed = true;	
			}
									
			try {
				result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Flash YouTube HD", 50403072, "Flash YouTube HD");	
			}
			catch (Exception e) {
					failed = true;
			}
			
			try {
				result = UpgradeUtilities.addNewSignatureToProtocol(policy, "Flash YouTube HD - Unidirectional Client Request", 50403328, "Flash YouTube HD");
			}
			catch (Exception e) {
				failed = true;	
			}	
							
		// Callers receive an exception once any step failed, even when later steps succeeded.
		if (failed)
			throw new Exception("Cannot upgrade common Policy");
		else
			return result;

	}
}
