package com.lorsaza.apps.engage;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.common.IncompatibleLicenseException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.ConsolePreferences;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SEPolicyMediator;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * This class is a facade to various business logic operations on a policy.
 * 
 * In particular, it takes APIs from SEPolicyMediator class and wraps them.
 *
 */
public class PolicyAPI {
	
	private static Category logcat = Category.getInstance(PolicyAPI.class);
	
	/** Use RPC method of updating policy to DC */
	public static final int DC_UPDATE_METHOD_RPC = 20;
	
	public static final int DC_DEFAULT_RPC_PORT = 14375;
    
    public static int MAX_PORT_BASED_FILTERS = 21;
    public static boolean isFlavorsAllowedInAsymmetric = false;
	
	/**
	 * This API applies a specified policy on the SCE device that is represented
	 * by the given Connection object.
	 * 
	 * @param connection an already established connection to an SCE device.
	 * @param newPolicy a policy object
	 * 
	 * @return timestamp of last apply policy operation (commit)
	 * 
	 * @throws ElementManagementException
	 * @throws ApplyException Invalid item is found within the policy (such as invalid
	 * character in a string field).
	 * @throws IncompatibleLicenseException The policy you are trying to apply is not
	 * supported by the license of your SCE device.
	 */
	public static long applyPolicy(Connection connection, Policy newPolicy)
	    throws ElementManagementException, ApplyException, IncompatibleLicenseException {
		
		// Defaults: the DC is updated over RPC on the default port with no IP remapping, and
		// template virtual link values are not forced.
		return applyPolicy(connection, newPolicy, true, new Properties(), DC_UPDATE_METHOD_RPC,
				DC_DEFAULT_RPC_PORT, false);
	}

	/**
	 * Applies a policy using the apply settings given as properties.
	 */
	public static long applyPolicy(Connection connection, Policy policy, Properties applySettings)
	    throws ElementManagementException, ApplyException, IncompatibleLicenseException {
		return applyPolicy(connection, policy, applySettings, "");
	}

	/**
	 * Applies a policy using the apply settings given as properties.
	 * 
	 * @param msgPrefix prefix passed on to the apply operation
	 */
	public static long applyPolicy(Connection connection, Policy policy, Properties applySettings, String msgPrefix)
	    throws ElementManagementException, ApplyException, IncompatibleLicenseException {
		ConsolePreferences consolePreferences = new ConsolePreferences(applySettings);
		logcat.info("Preferences=" + consolePreferences);
		return applyPolicy(connection, policy, consolePreferences.isUpdateDcEnabled(),
				consolePreferences.getDcIpRemap(), consolePreferences.getDcUpdateMethod(),
				consolePreferences.getRpcPort(), consolePreferences.isForceTemplateVirtualLinkValues(),
				consolePreferences.isApplyPartOfProtocolPackUpgrade(), msgPrefix);
	}

	/**
	 * This API updates the given DC with values from values.ini.
	 * 
	 * @param dcAddress a DC IP address to update
	 * @param seAddress an SCE address
	 * @param policy the policy
	 * 
	 * @throws ApplyException something goes wrong during values.ini translation into the policy
	 */
	public static void updateValuesIni(String dcAddress,
			String seAddress, Policy policy) throws ApplyException {
		
		updateValuesIni(dcAddress, seAddress, policy, DC_UPDATE_METHOD_RPC, DC_DEFAULT_RPC_PORT);
	}

	public static void updateValuesIni(String dcAddress,
			String seAddress, Policy policy, int dcUpdateMethod, int rpcPort) 
		throws ApplyException {

		SEPolicyMediator.setDCWithValuesIni(new String[] {dcAddress}, seAddress, policy,
				dcUpdateMethod, rpcPort, seAddress);
	}

	/**
	 * Validates a given policy against non-dependent rules. The policy will be validated
	 * for such properties as:
	 * <li /> validation of some scalar fields 
	 * <li /> non-overlapping with other objects (such as zones).
	 * 
	 * @param policy
	 * @return a list of ValidationMessage
	 */
	public synchronized static ArrayList validatePolicy(Policy policy) {
		PolicyValidator _validator=new PolicyValidator();
		return _validator.validatePolicy(policy);
	}
	
	/**
	 * Same as applyPolicy(Connection, Policy); the applyFlag is only logged.
	 */
	public static long applyPolicy(Connection conn, Policy newPolicy, byte applyFlag)
	  throws ElementManagementException, ApplyException,
	  IncompatibleLicenseException, IOException {
		logcat.debug("applyFlag="+applyFlag);
        return applyPolicy(conn,newPolicy);
	}
	
  public synchronized static Policy synchronizedRetrievePolicy(Connection conn)
  throws IOException, ElementManagementException, ApplyException {
    return SEPolicyMediator.retrievePolicy(conn);
  }
  
  /**
   * This API retrieves the current policy from the device.
   * SCE 1000 and SCE 2000 devices are rejected.
   * 
   * @param connection a connection to the SCE
   * 
   * @return a restored policy
   * 
   * @throws IOException
   * @throws ElementManagementException
   * @throws ApplyException
   */
  public static Policy retrievePolicy(Connection connection) throws IOException,
  ElementManagementException, ApplyException {
    
	// A WrapperException while reading platform data is only printed, and retrieval still
	// proceeds.
	SessionObject session = null;
    try {
        session = connection.getSessionObject();
        String platformInfo = SePlatformData.getPlatformDataFromSessionObject(session);
        if ((platformInfo.equals("SCE2000")) || (platformInfo.equals("SCE1000"))) {
            // The session is logged out before the unsupported-platform exception so the device is
            // not left with an open session.
            if(session !=null)
	          session.logout();
	        throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
        }
	} catch (WrapperException e1) {
		e1.printStackTrace();
	}
	
    return SEPolicyMediator.retrievePolicy(connection);
  }


  /**
   * Apply a policy to an SCE device.
   * 
   * @param policy a policy to apply
   * @param connection a connection to an SCE device
   * @param updateDc should update Data Collector
   * @param dcIpRemap ip-to-ip mapping for data collector
   * 
   * @throws ApplyException apply exception in case of non recoverable failures
   * 
   * @return last apply timestamp
   */
  public static long applyPolicy(Connection connection, Policy policy,
		  	boolean updateDc, Properties dcIpRemap, int dcUpdateMethod,
			int rpcPort) throws ElementManagementException, ApplyException, IncompatibleLicenseException {
	  
	  return applyPolicy(connection, policy, updateDc, dcIpRemap, dcUpdateMethod,
		  	rpcPort, false);
  }

  /**
   * Apply a policy to an SCE device.
   * 
   * @param policy a policy to apply
   * @param connection a connection to an SCE device
   * @param updateDc should update Data Collector
   * @param dcIpRemap ip-to-ip mapping for data collector
   * 
   * @throws ApplyException apply exception in case of non recoverable failures
   * 
   * @return last apply timestamp
   */
  public static long applyPolicy(Connection connection, Policy policy,
		  	boolean updateDc, Properties dcIpRemap, int dcUpdateMethod,
			int rpcPort, boolean forceTemplateVirtualLinkValues) throws ElementManagementException, ApplyException, IncompatibleLicenseException {
	  
	  return applyPolicy(connection, policy, updateDc, dcIpRemap, dcUpdateMethod, rpcPort,
				forceTemplateVirtualLinkValues, false);
  }

  /**
   * Apply a policy to an SCE device.
   * 
   * @param policy a policy to apply
   * @param connection a connection to an SCE device
   * @param updateDc should update Data Collector
   * @param dcIpRemap ip-to-ip mapping for data collector
   * @param isPartOfPpUpgrade is this apply part of protocol pack upgrade
   * 
   * @throws ApplyException apply exception in case of non recoverable failures
   * 
   * @return last apply timestamp
   */
  private static long applyPolicy(Connection connection, Policy policy,
		  	boolean updateDc, Properties dcIpRemap, int dcUpdateMethod,
			int rpcPort, boolean forceTemplateVirtualLinkValues, boolean isPartOfPpUpgrade) throws ElementManagementException, ApplyException {
	  
	  return applyPolicy(connection, policy, updateDc, dcIpRemap, dcUpdateMethod, rpcPort,
				forceTemplateVirtualLinkValues, isPartOfPpUpgrade, "");
  }

  /**
   * Apply a policy to an SCE device.
   * 
   * @param policy a policy to apply
   * @param connection a connection to an SCE device
   * @param updateDc should update Data Collector
   * @param dcIpRemap ip-to-ip mapping for data collector
   * @param isPartOfPpUpgrade
   *            is this apply part of protocol pack upgrade
   * 
   * @throws ApplyException
   *             apply exception in case of non recoverable failures
   * 
   * @return last apply timestamp
   */
  private static long applyPolicy(Connection connection, Policy policy,
      boolean updateDc, Properties dcIpRemap, int dcUpdateMethod,
      int rpcPort, boolean forceTemplateVirtualLinkValues, boolean isPartOfPpUpgrade,
      String msgPrefix) throws ElementManagementException, ApplyException {
    // Any ERROR-level validation message stops the apply before anything is sent to the device;
    // warnings and information messages do not.
    checkValidPolicy(policy);
    SEPolicyMediator.applyPolicy(policy, connection.getSessionObject(),
        updateDc, dcIpRemap, dcUpdateMethod, rpcPort, forceTemplateVirtualLinkValues,
        isPartOfPpUpgrade, msgPrefix);

    // The timestamp is read from the policy after the mediator has finished the apply.
    return policy.getLastApplyTimestamp();
  }

  private static void checkValidPolicy(Policy policy) throws ApplyException {
    // Only the first error is reported; the loop throws on it and stops.
    Iterator vmIter = validatePolicy(policy).iterator();
    ValidationMessage vMsg;
    
    while(vmIter.hasNext()) {
      if((vMsg=(ValidationMessage)vmIter.next()).getType() == ValidationMessage.TYPE_ERROR)
        throw new ApplyException(vMsg.getMessage(), (byte) 10);
    }
  }

  /**
   * Loads a new policy from the disk.
   * 
   * @param file a file in pqb format
   * @return loaded policy
   * @throws ImportExportException
   * @throws IOException
   */
  public static Policy loadPolicy(File file) throws ImportExportException, IOException {
	  return ImportExportUtils.importPolicy(file);
  }

  /**
   * Saves a given policy to the disk using pqb format. 
   * 
   * @param policy the policy to save
   * @param file an output file
   * 
   * @throws FileNotFoundException
   * @throws ImportExportException
   */
  public static void savePolicy(Policy policy, File file) 
  	throws FileNotFoundException, ImportExportException {
	  ImportExportUtils.exportPolicy(policy, file);
  }
  
  /**
   * Loads default policy located as a class resource.
   * 
   * @return loaded policy
   * @throws ImportExportException
   */
  public static Policy loadDefaultPolicy() throws ImportExportException {
	  InputStream in = null;
	  try {
		in = PolicyAPI.class.getResourceAsStream("/com/lorsaza/apps/engage/resources/default.pqb");
		Policy policy = ImportExportUtils.importPolicy(ImportExportUtils.getXmlFormatterInstance(), in, false);
		
		// upgrade the loaded policy if needed
		if(UpgradeApiUtils.dpiExists()) {
			File jar = UpgradeApiUtils.getUpgradeDpiJarFile();
			String classPath = jar.getAbsolutePath();
			// the upgrader is loaded from the dpi jar through a separate class loader
			GeneralCaseClassLoader classLoader = new GeneralCaseClassLoader(classPath,
					Thread.currentThread().getContextClassLoader());
			try {
				Class upgradeClass = classLoader.loadClass(UpgradeApiUtils.getDpiUpgradeClassName());
				Object newInstance = upgradeClass.newInstance();
				UpgradeApiInterface interf = (UpgradeApiInterface) newInstance;

				// The upgrader is loaded reflectively from the dpi jar. A class that is missing or
				// cannot be created is only logged and the un-upgraded default policy is still
				// returned, but an ApplyException from the upgrade itself fails the whole load.
				interf.upgradeDefaultPolicy(policy);
			} catch (ClassNotFoundException e) {
				logcat.error("Failed to upgrade policy", e);
			} catch (InstantiationException e) {
				logcat.error("Failed to upgrade policy", e);
			} catch (IllegalAccessException e) {
				logcat.error("Failed to upgrade policy", e);
			} catch (ApplyException e) {
				logcat.error("Failed to upgrade policy", e);
				throw new ImportExportException(e);
			}
		}
		else {
		  logcat.warn("dpi upgrade jar wasn't found");
		}
		
		// Runs after the upgrade so items added by the upgrader also get a range.
		fillNullIpv4Zones(policy);
		return policy;
	  } finally {
		  // The stream is closed on every path, including a failed import or upgrade; a failure to
		  // close is ignored.
		  if(in != null) {
			  try { in.close(); } catch (IOException e) {
				  // ignore
			  }
		  }
	  }
  }
  
  private static void fillNullIpv4Zones(Policy policy){
     
    IPRange ipRange = null;
    int zoneIdx=0, zoneBaseIP, zoneItemIdx,i;
    ZoneItem zoneItem=null;
    Zone zone=null;
    List zones=policy.getZoneList().getZones(),zoneItems;
    for(i=0;i<zones.size();i++){
       zone=(Zone)zones.get(i);
       // The zone index fills the top octet, so zone 3 gives base 0x03000000; indexes above 255
       // overflow past the sign bit.
       zoneBaseIP=zone.getIndex()<<24;
       zoneItems=zone.getZoneItems();
       for(zoneItemIdx=0;zoneItemIdx<zoneItems.size();zoneItemIdx++){
          zoneItem = (ZoneItem)zoneItems.get(zoneItemIdx);
          if(zoneItem.getIpRange()==null){
              // Each missing range is a /32 taken from the lowest free address under this zone's
              // base, skipping any address an item of the same zone already holds.
              do{
                  ipRange = IPRange.createFromSignificantBits((zoneBaseIP|zoneIdx++),(byte)32);
              }while(!checkZoneItemForIpRange(zoneItems,ipRange));
              
             // The counter restarts for every missing item, so the search begins again at the base
             // address; the duplicate check is what keeps two items from getting the same range.
             zoneIdx=0;
             zoneItem.setIpRange(ipRange);
          }
       }
    } 
  }
  
  /**
   * Returns true only when no item in the list already holds a range equal to the candidate; items
   * without a range are ignored.
   */
  private static boolean checkZoneItemForIpRange(List zoneItems, IPRange ipRange){
     ZoneItem zoneItem=null; 
     for(int i=0;i<zoneItems.size();i++){
        zoneItem = (ZoneItem)zoneItems.get(i);
        if((zoneItem.getIpRange()!=null) && zoneItem.getIpRange().equals(ipRange))
            return false; 
     }
     return true;
  }
  
  /**
   * Loads default split flow policy located as a class resource.
   * 
   * @return loaded policy
   * @throws ImportExportException
   */
  public static Policy loadDefaultSplitFlowPolicy() throws ImportExportException {
    Policy policy;
    
    policy = loadDefaultPolicy();
    // When flavors are allowed in asymmetric mode, services, elements and the flavor list are kept
    // and only the mode, detector and quota changes apply.
    if(isFlavorsAllowedInAsymmetric) {
        policy.getPolicySettings().setSystemTopologicalMode(1);
        disableSuspectedRateAnomalyDetection(policy);
        setInternalQuotaProvisioningForDefaultPackage(policy);
        return policy;
    }
    
    policy.getPolicySettings().setSystemTopologicalMode(1);
    // Elements must be removed before the flavor list is emptied, or they would point at flavors
    // that no longer exist.
    removeServiceElementsWithFlavors(policy);
    disableSuspectedRateAnomalyDetection(policy);
    
    // remove all pre defined flavors from the flavor list
    List flavors = policy.getClassificationCfg().getFlavorList().getFlavors();
    // Removing a list from itself empties it in place, so the caller's flavor list is changed, not
    // a copy.
    flavors.removeAll(flavors);
    
    setInternalQuotaProvisioningForDefaultPackage(policy);
	  
    return policy;
  }

  private static void setInternalQuotaProvisioningForDefaultPackage(
    Policy policy) {
      PackageArray packageList = policy.getPackageList();
      int defaultPackageIndex = packageList.getDefaultPackageIndex();
      try {
          com.lorsaza.apps.engage.policy.Package pack = packageList.getAt(defaultPackageIndex);
          pack.setQuotaManagmentMode(0);
      } catch (ItemNotFoundException e) {
          logcat.error("Unexpected error - Could not find default Package: ", e);
      }
    
  }

  private static void disableSuspectedRateAnomalyDetection(Policy policy){
   Detector detector;
   DetectorItem detItem;
   for(Iterator iter=policy.getDetectorRepository().getDetectors().iterator();iter.hasNext();){
    detector=(Detector)iter.next();
    Iterator i = detector.getDetectorItems().iterator();
    while (i.hasNext()) {
        detItem = (DetectorItem)i.next();
        // Copying the session rate into the suspected rate makes the two thresholds equal.
        detItem.setSuspectedSessionRate(detItem.getSessionRate());
    }
    
   }
  }
  
  /**
   * Removes service elements that have flavors, and services left empty by that removal
   */
  private static void removeServiceElementsWithFlavors(Policy policy){
    
    Service ser;
    ArrayList emptyServicesToRemove = new ArrayList();
    
    ServiceArray serviceList = policy.getServiceList();
    for(Iterator iter=serviceList.iterator();iter.hasNext();){
      ser = (Service) iter.next();
      List serviceElements = ser.getServiceElements();
      ArrayList serviceElementsToRemove = new ArrayList();
      for(Iterator serviceElemIterator = serviceElements.iterator();serviceElemIterator.hasNext();){
          ServiceElement elem = (ServiceElement)serviceElemIterator.next();
          if (elem.getFlavor()!=null)
              serviceElementsToRemove.add(elem);
      }
      // Elements are gathered first and removed afterward, so the list is not changed while it is
      // being iterated.
      serviceElements.removeAll(serviceElementsToRemove);
      // Only services that this pass emptied are removed; services that had no elements to begin
      // with are kept.
      if (!serviceElementsToRemove.isEmpty() && serviceElements.isEmpty()){ //if all service elements were removed from a service then remove the service as well
       emptyServicesToRemove.add(ser);
      }
    }
    // Removal is by name after the loop, so the service array is not changed during its own
    // iteration.
    for (int i=0;i<emptyServicesToRemove.size();i++){
      String serviceName = ((Service)emptyServicesToRemove.get(i)).getName();
      try {
        serviceList.remove(serviceName);
      } catch (ItemNotFoundException e) {
          logcat.error("Should not happen - service "+serviceName+" cannot be removed from service array", e);
      }
    }
  }

    private PolicyAPI() {
        
    }
    
    /**
     * This static flag is shared by every caller and only changes the behavior of later split flow
     * loads.
     */
    public static void setAsymmetricFlavorMode(boolean asymmetricFlavorMode) {
        isFlavorsAllowedInAsymmetric = asymmetricFlavorMode;
    }
}
