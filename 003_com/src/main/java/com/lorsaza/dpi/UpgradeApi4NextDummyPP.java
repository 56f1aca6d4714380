/*
 * Upgrades a policy, and the tunables and lookup tables of an SCE session, to the marker
 * "5.1.0PP46". It first hands the work to the preceding step, UpgradeApi4DummyPP, when that step's
 * marker is missing from the policy's upgrade-version string, then appends its own marker and
 * applies its own changes. Both policy methods run commonUpgradePolicy, which makes each
 * UpgradeUtilities change inside its own try and throws once at the end if any change failed.
 * getDescription reuses that same method with a null policy after switching UpgradeUtilities into
 * description-only mode. Failures are reported as Engage notifications built from the error
 * messages UpgradeUtilities has collected, which are then cleared.
 */
package com.lorsaza.dpi;

import com.cisco.scasbb.backend.classification.Flavor;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Category;

/**
 * This class implements UpgradeApiInterface
 * 
 */
public class UpgradeApi4NextDummyPP implements UpgradeApiInterface
{
	/**
	 * Marker text for this step. getVersion prefixes it with ";", so applying this step to a
	 * policy whose upgrade-version string is "X" yields "X;5.1.0PP46".
	 */
	public String version = "5.1.0PP46" ;
	/**
	 * The step before this one in the chain. Its upgrades are applied first, so a policy that is
	 * two steps behind gets both sets of changes in order.
	 */
	public UpgradeApi4DummyPP prevUpgradeApi = new UpgradeApi4DummyPP() ;
	
	protected static Category logCat = Category.getInstance(UpgradeApi4NextDummyPP.class);

	public UpgradeApi4NextDummyPP()
	{
	}

	/**
	 * Returns true when the marker is already present. Otherwise it returns the result of the
	 * safeDeleteService call, and throws ApplyException if either block fails. An exception from
	 * the previous step is caught and ignored, so this step still runs.
	 */
	public boolean upgradeDefaultPolicy(Policy defaultPolicy) throws ApplyException
	{
        boolean success=true;
        
        try {
            // The previous step runs only when its marker is not a substring of the stored version
            // string.
            if (!defaultPolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion()))
                prevUpgradeApi.upgradeDefaultPolicy(defaultPolicy);            
        }
        catch (Exception e) {
        }
		// The string is read again here because the previous step may have appended its own
		// marker.
		String version = defaultPolicy.getUpgradeVersion();
		if(!version.contains(this.getVersion()))
		{
		    try
		    {
		        // The marker is appended before the changes run. A later call on the same policy
		        // object therefore sees it and skips this block.
		        defaultPolicy.setUpgradeVersion(version.concat(this.getVersion()));
		    	//call the method to do all common updates
				commonUpgradePolicy(defaultPolicy);
		     }
		    catch(Exception e)
		     {
		       	// The collected messages are read first and cleared after the notification fires,
		       	// so the next report does not repeat them. The throw stops the default-policy
		       	// upgrade at this point.
		       	Notification not = new Notification("Please note the following problems: "+UpgradeUtilities.getErrorMessages(),
		 			(byte) 2,
		 			(byte) 2,
		            (byte) 0);
		 		not.setUserData(defaultPolicy);
		 		Engage.fireNotification(not);
		 		UpgradeUtilities.clearErrorMessages();            	
		     	throw new ApplyException("Cannot upgrade Default Policy");
		     }
		     try
		     {
		       // These service changes are made only on the default policy, and only after the
		       // common changes succeeded. They rely on DummyProtocolNext and DummyZone1, which
		       // commonUpgradePolicy created. The return values of the first six calls are
		       // discarded.
		       UpgradeUtilities.addServiceElement(defaultPolicy, "DummyServicePP2","DummyProtocolNext", "DummyFlavor8", "DummyZone1", 3001);
		       UpgradeUtilities.setServiceParent(defaultPolicy, "DummyServicePP2", "Other");
		       UpgradeUtilities.setServiceGlobalCounter(defaultPolicy, "DummyServicePP2", 190);
		       UpgradeUtilities.setServiceSubscriberCounter(defaultPolicy, "DummyServicePP2", 30);
		       UpgradeUtilities.addService(defaultPolicy, "DummyServicePP2_more");
		       UpgradeUtilities.renameService(defaultPolicy, "IMAP", "newNamePP2");
		       success = UpgradeUtilities.safeDeleteService(defaultPolicy, "FTP");
		     }
		     catch(Exception e)
		     {
		     	Notification not = new Notification("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages(),
		     		(byte) 2,
		 			(byte) 2,
		            (byte) 0);
		 		not.setUserData(defaultPolicy);
		 		Engage.fireNotification(not);
		 		UpgradeUtilities.clearErrorMessages();            	
		     	throw new ApplyException("Cannot upgrade Default Policy");
		     }	
		}
		else
			success = true;
		return success;
	}


	/**
	 * Unlike upgradeDefaultPolicy, a failure in the common changes is only reported here and does
	 * not stop the method. The result comes from addServiceElementsByBuddyProtocol. If that call
	 * throws, the result stays at its earlier value.
	 */
	public boolean upgradePolicy(Policy upgradePolicy) throws ApplyException
	{
        boolean success=true;
        boolean problems = false;
        // Set to true only when the previous step ran and returned without throwing.
        boolean justUpgraded = false;
        
        try {
            if (!upgradePolicy.getUpgradeVersion().contains(prevUpgradeApi.getVersion())) {
                prevUpgradeApi.upgradePolicy(upgradePolicy);
                justUpgraded = true;
            }            
        }
        catch (Exception e) {
        }
        
        // The DSS is removed only when the previous step did not just run, either because its
        // marker was already present or because it threw. Calling new Exception() makes the log
        // entry record the current stack.
        try {
            // Not upgraded by the previous upgrade api ? remove the DSS
            if (!justUpgraded) {
                if (UpgradeUtilities.RemoveDSS(upgradePolicy)) {
        			logCat.info("upgradePolicy next dummy pp",new Exception());
                    Engage.fireWarningNotification("In order to update the GUI with all the relevant content, the DSS was removed automatically");
                }
            }
        } catch (ItemNotFoundException e) {
        } catch (Exception e) {
			logCat.info("upgradePolicy next dummy pp",new Exception());
            Notification not = new Notification("In order to update the GUI with all the relevant content, your DSS must not contain signatures or protocols from protocol pack #16 and up. If your DSS contains such signatures or protocols please remove them manually from the DSS or remove the DSS entirely. Unable to remove DSS automatically, please remove it manually. " + UpgradeUtilities.getLastErrorMessage(),
    		 	(byte) 1,
    		 	(byte) 2,
                (byte) 0);
                
    		 Engage.fireNotification(not);            
        }


		// The string is re-read so that a marker the previous step appended is included.
		String version = upgradePolicy.getUpgradeVersion();
		if(!version.contains(this.getVersion()))
		{
		    try
		    {
		        // The marker is set before the common changes run, which matches the order used
		        // for the default policy.
		        upgradePolicy.setUpgradeVersion(version.concat(this.getVersion()));
			 	//call the method to do all common updates
				success = commonUpgradePolicy(upgradePolicy);
		     }
		    catch(Exception e)
		    {
		       	// The collected messages are reported and then cleared, and execution continues.
		       	// This lets the buddy-protocol step below still run after a common-change failure.
		       	Notification not = new Notification("Please note the following problems: "+UpgradeUtilities.getErrorMessages(),
		 			(byte) 1,
		 			(byte) 2,
		            (byte) 0);
		 		not.setUserData(upgradePolicy);
		 		Engage.fireNotification(not);
		 		UpgradeUtilities.clearErrorMessages();            	
		     }
			// This runs even when the common changes failed. It depends on DummyProtocolNext,
			// which commonUpgradePolicy adds.
			try
			{
				success = UpgradeUtilities.addServiceElementsByBuddyProtocol(upgradePolicy, "DummyProtocolNext", "Generic TCP");
			}
			catch(Exception e)
			{
				problems=true;
			}
			
		}

 		// problems is set only when the buddy-protocol call throws. The report does not throw, so
 		// the caller still receives success.
 		if (problems)
            {
  	        	Notification not = new Notification("Unable to add service element due to: "+UpgradeUtilities.getErrorMessages(),
 	        	(byte) 1,
 	        	(byte) 2,
                (byte) 0);
                not.setUserData(upgradePolicy);
  	        	Engage.fireNotification(not);
 	        	UpgradeUtilities.clearErrorMessages();
            }              
		
		return success;
	}


	/**
	 * Unlike the policy methods, this calls the previous step with no marker check. An exception
	 * from any step, including the previous one, produces the same notification naming the tunable
	 * and then an ApplyException. This happens even when it was a lookup-table step that failed.
	 */
	public boolean upgradeSce(SessionObject sessionObject, Policy policy) throws ApplyException
	{
		String tunableName = "PL_Dummy_booleantunable";
	    Boolean tunableValue = new Boolean(true);
        String[] listOfKeysArray = {"dummy2", "dummy3"};
        String[] listOfValuesArray = {"600", "700"};
        String[] listForRemoval = {"Sonique"};
        Object tunableObject = null;
        
		try
        {
            prevUpgradeApi.upgradeSce(sessionObject,policy);
 			UpgradeUtilities.setTunables(sessionObject, new String[]{tunableName},new Object[]{tunableValue});
            
            String lutName = "PL_StreamingUserAgentsList";
            // New keys are added or replaced before the removal, so "Sonique" is removed whether
            // or not it existed before. The HTTP URL table is emptied last.
            UpgradeUtilities.addAndReplaceLookupTable(sessionObject, lutName, listOfKeysArray, listOfValuesArray);
            UpgradeUtilities.removeEntriesFromLookupTable(sessionObject, lutName, listForRemoval);
            UpgradeUtilities.removeAllEntriesFromLookupTable(sessionObject, "GT_LUT_HTTP_URL");
        	return true;

		}
		catch(Exception e)
		{
			//Failed to set tunable, should stop upgrade process
			Notification not = new Notification("Failed to update tunable, tunable name:"+tunableName+
                 UpgradeUtilities.getLastErrorMessage(),
	 		(byte) 2,
	 		(byte) 2,
            (byte) 0);
	 		not.setUserData(sessionObject);
	 		Engage.fireNotification(not);             	
			throw new ApplyException("Cannot upgrade Sce");
		}
	}


	/**
	 * Returns ";5.1.0PP46" for the field as shown. The leading ";" separates this marker from
	 * earlier ones in the stored string.
	 */
	public String getVersion() {
		return ";" + version;
	}
	

	/**
	 * Builds the upgrade description. For a PP version it first collects the
	 * previous upgrade api description, then adds the changes of this version
	 * by running the common upgrades in description-only mode.
	 */
	public String getDescription()
	{
		// With version "5.1.0PP46" this check passes, so the method goes on to collect the
		// detailed description.
		if(!this.getVersion().contains("PP"))
			return "This is an FCS version, changes are detailed in release notes.";

		// The returned string is discarded. The result below is read from
		// UpgradeUtilities.upgradeDescription, so the previous step's text can reach it only
		// through that shared field.
		prevUpgradeApi.getDescription();
		
		// These static settings must be in place before commonUpgradePolicy is called with a null
		// policy.
		UpgradeUtilities.setDescriptionOnly(true);
		UpgradeUtilities.setDescriptionVersion(version);
		try
		{
			// An exception here is printed and not passed on, so whatever description was gathered
			// is still returned.
			commonUpgradePolicy(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return UpgradeUtilities.upgradeDescription.getFullDescription();
	}


	/**
	 * Implements all the common upgrades. Each step is tried on its own;
	 * if any of them fails an exception is thrown at the end.
	 * @param upgradePolicy the policy to upgrade, or null when only the description is collected
	 */
	private boolean commonUpgradePolicy(Policy upgradePolicy) throws Exception
	{
		// problems stays true once any step throws. success is overwritten by every step, so on a
		// normal return it holds only the result of the last UDP port call. The earlier results
		// are lost.
		boolean problems=false;
		boolean success = true;

		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext1",
							1,
							new String[]{"Dummy_user_agent_next"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.addFlavorItem( upgradePolicy, "DummyFlavorNext1",1,
                                                new String[]{"Dummy_user_agent_next1"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext2",
							2,
							new String[]{"Dummy_host_suffixNext","Dummy_path_prefixNext",
							"Dummy_path_suffixNext","Dummy_params_prefixNext"});		
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext3",
							3,
							new String[]{"Dummy_keyNext","DummyValueNext"});	
			
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext4",
				4,
				new String[]{"Dummy_host_suffixNext","Dummy_path_prefixNext",
				"Dummy_path_suffixNext","Dummy_params_prefixNext"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
				// DummyFlavorNext5 is built from flavors 1–4 looked up in the policy, so it must
				// come after them. The getFlavor calls are inside this try, so a failed lookup
				// also sets problems.
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext5",
					0,
					new Flavor[]{UpgradeUtilities.getFlavor(upgradePolicy, "DummyFlavorNext1"),
									UpgradeUtilities.getFlavor(upgradePolicy, "DummyFlavorNext2"),
									UpgradeUtilities.getFlavor(upgradePolicy, "DummyFlavorNext3"),
									UpgradeUtilities.getFlavor(upgradePolicy, "DummyFlavorNext4")});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext6",
				17,
				new String[]{"Dummy_user_agent_next"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext7",
				19,
				new String[]{"Dummy_host_nameNext"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				// DummyFlavorNext8 combines flavors 6 and 7, which are added just above.
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext8",
									16,
									new Flavor[]{UpgradeUtilities.getFlavor(upgradePolicy,
							"DummyFlavorNext6"),
							UpgradeUtilities.getFlavor(upgradePolicy,
							"DummyFlavorNext7")});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
			
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext9",
				36,
				new String[]{"Dummy_host_nameNext"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext10",
				37,
				new String[]{"Dummy_host_nameNext"});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				// DummyFlavorNext11 combines flavors 9 and 10, added in the two blocks above.
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext11",
				32,
				new Flavor[]{UpgradeUtilities.getFlavor(upgradePolicy, "DummyFlavorNext9"),
						UpgradeUtilities.getFlavor(upgradePolicy, "DummyFlavorNext10")});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext12",
				51,
				new String[]{"Dummy_host_nameNext"});
			}
			catch(Exception e)
			{
				problems=true;
			}
			
		}
		
		{
			try{
				success = UpgradeUtilities.addFlavor(upgradePolicy, "DummyFlavorNext14",
							70,
		 				new Integer[]{Integer.valueOf(2)});
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		//Zones
		{
			try{
				// DummyZone1 is later used by the service element that upgradeDefaultPolicy adds
				// after this method returns.
				success = UpgradeUtilities.addZone(upgradePolicy, "DummyZone1", "10.10.20.20");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		

		//Protocols/Signatures
		{
			try{
				// DummyProtocolNext must exist before the signature at the next step and the port
				// elements further down are attached to it.
				success = UpgradeUtilities.addProtocol(upgradePolicy, "DummyProtocolNext", 9994);
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
 
		{
			try{
				// The new signature is later referenced by name by the four port-element calls at
				// the end of this method.
				success = UpgradeUtilities.addNewSignatureToProtocol(upgradePolicy, "DummySignatureNext", 17760272, "DummyProtocolNext");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				// One signature is deleted by name here, and another by its numeric value in the
				// next block.
				success = UpgradeUtilities.safeDeleteSignature(upgradePolicy, "BabelGum");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.safeDeleteSignature(upgradePolicy, 84410368);
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.safeRenameSignature(upgradePolicy, "SopCast", "A new signature name next");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				// This comes after the rename above and passes both the old and the new signature
				// name.
				success = UpgradeUtilities.changeProtocolOfElement(upgradePolicy, "SopCast", "DummyProtocolNext", "A new signature name next");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		
		{
			try{
				// Protocols are deleted by name here and by numeric value in the next block, the
				// same way as the signature deletions.
				success = UpgradeUtilities.safeDeleteProtocol(upgradePolicy, "BNA");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.safeDeleteProtocol(upgradePolicy, 2011);
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.safeRenameProtocol(upgradePolicy, "ESP", "A new protocol name next");
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
 
		{
			try{
				// The port-element calls use overloads that take one port value, two port values,
				// or either of these followed by a signature name.
				success = UpgradeUtilities.addTcpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext", 40000L);
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}
		
		{
			try{
				success = UpgradeUtilities.addProtocol(upgradePolicy, "DummyProtocolNext1", 9995);
			}
			catch(Exception e)
			{
				problems=true;
			}
		}

		{
			try{
				success = UpgradeUtilities.addTcpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext1", 40001L, 40002L);
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}

		{
			try{
				success = UpgradeUtilities.addProtocol(upgradePolicy, "DummyProtocolNext2", 9996);
			}
			catch(Exception e)
			{
				problems=true;
			}
		}
		
		{
			try{
				success = UpgradeUtilities.addUdpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext2", 40003L);
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}
		

		
		{
			try{
				success = UpgradeUtilities.addProtocol(upgradePolicy, "DummyProtocolNext3", 9997);
			}
			catch(Exception e)
			{
				problems=true;
			}
		}


		{
			try{
				success = UpgradeUtilities.addUdpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext3", 40004L, 40005L);
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}
		

		{
			try{
				// The calls that take a trailing signature name depend on DummySignatureNext,
				// which was added earlier in this method.
				success = UpgradeUtilities.addTcpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext", 40006L, "DummySignatureNext");
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}
		{
			try{
				success = UpgradeUtilities.addTcpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext1", 40007L, 40008L, "DummySignatureNext");
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}
		{
			try{
				success = UpgradeUtilities.addUdpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext2", 40009L, "DummySignatureNext");
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}

		
		{
			try{
				success = UpgradeUtilities.addUdpPortBasedProtocolElement(upgradePolicy, "DummyProtocolNext3", 40010L, 40011L, "DummySignatureNext");
			}
			catch(Exception e)
			{
				problems=true;
			}
 
		}
		//a failure message
		if(problems)
			throw new Exception("Cannot upgrade common Policy");


		// This value is reached only when no step threw, because the check above throws first.
		return success;
	}
	
}		
/////// End of UpgradeApi4NextDummyPP
