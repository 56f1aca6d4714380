package com.lorsaza.management.smm;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.smm.common.SmmConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Container that maps each <code>SCE</code> name to a <code>SceObject</code>.
 * While addon packages are enabled, the container follows the <code>SCE.</code> sections
 * of the configuration, adding and removing SCEs accordingly.
 * <br>For this purpose SCE base container class is the <code>SceContainer</code> which is a 
 * Singlton Class
 * 
 * @see SceObject
 */
public final class SceContainer {
  
  /**
   * The container that stores the mapping between sce names and sce objects.
   */
  private HashMap<String, SceObject> sceMap = new HashMap<String, SceObject>();

  /**
   * Flag to represent the operational status of sce conatiner. The sce container 
   * is in started state while addon packages are enabled.
   */
  private boolean isStarted = false;

  /**
   * MBeanServer handed to the created SceObjects.
   */
  private volatile MBeanServer mbeanServer = null;

  /**
   * The singlton instance of <code>SceContainer</code> class. 
   */
  private static final SceContainer CONTAINER = new SceContainer();
  
  /**
   * Max SCEs Limit from the SMM Side
   */
  private static final int SCE_INDEX_LIMIT = 500;
  
  /**
   * Prefix that selects the SCE sections of the configuration; a section named "SCE.x" yields the
   * SCE name "x".
   */
  private static final String SCE_SCETION = "SCE.";

  /**
   * Logger class to log the information and failure etc for this class.
   */
  private static Logger logcat = Logger.getLogger(SceContainer.class);

  /**
   * Created lazily by getEngageObjectName and then reused for every SceObject stream.
   */
  private ObjectName engageObjectName = null;
  
  /**
   * Method to provide the sce container singltone object.
   * @return <code>SceContainer</code> an instance of SceContainer class.
   */
  public static SceContainer getInstance() {
    return CONTAINER;
  } //end of method
   
  /**
   * Method to get all the SCE's held in the container. This method returns array of 
   * SceObjects.
   * 
   * @return <code>SceObject[]</code> an array of SCEs present in the container.
   */
  public SceObject[] getAllSces() {
    return sceMap.values().toArray(new SceObject[sceMap.size()]);
  } //end of method

  /**
   * Method to initialze the sce container with the MBeanServer 
   * used by the created <code>SceObject</code>s.
   * @param _mbeanServer reference for MBeanServer instance.
   */
  public void init(MBeanServer _mbeanServer) {
    mbeanServer = _mbeanServer;
  } //end of method

  /**
   * method to stop the SceContainter.
   */
  public void stop() {
    // Works on an array copy of the values, so closing each SCE cannot disturb iteration over the
    // map.
    SceObject[] sceList = getAllSces();
    for(int i = 0; i < sceList.length; i ++) {
      sceList[i].close();
    }
    // Closed SCEs are dropped, leaving the container empty until applyConfiguration adds SCEs
    // again.
    sceMap.clear();
  } //end of method
  
  /**
   * method to get the sync participant name
   */
  public String getSyncParticipantName() {
      return "SmmMBean";
  }
  
  /**
   * The lookup is by exact key, so the argument must match the SCE name taken from the
   * configuration section.
   */
  public boolean isSCEExistsForVLM(String sceIP) {
    if(sceMap.containsKey(sceIP)) {
      return true;
    }
    return false;
  }

  /**
   * Not synchronized: two threads calling this at the same time can each build an equal
   * ObjectName, and either result works.
   */
  protected ObjectName getEngageObjectName() throws MalformedObjectNameException, NullPointerException {
    if (engageObjectName == null)
        engageObjectName = new ObjectName("Engage:name=SEEngageMBean");
    return engageObjectName;
  }

  /**
   * (private) The empty constructor just to avoid the construction of the object.
   * 
   * @see #getInstance()
   */
  private SceContainer() {
	  
  }

  
  /**
   * Method to add the specified sces to the SceContainer
   * @param sceNames <code>String[]</code> containing sce names.
   */
  public void addSce(String[] sceNames) {
    // A null array adds nothing, while an empty array simply skips the loop.
    if(sceNames == null) {
      return;
    } //end if
    for(String sce: sceNames) {
      addSce(sce);
    } //end for
  } //end of method
  
  public int getSCEContainerSize() {
    return sceMap.size();
  }
  
  /**
   * This method is useful to add the SCE to SCE Container for the provided Physical SCE
   * @param sceName
   * @return SceObject - a valid non-null object if the SCE container size is not more 
   * 				than <code>SCE_INDEX_LIMIT</code> and the sce not exists. If SCE conatiner contains more
   * 					than SCE_INDEX_LIMIT then given SCE is not added and the method returns null.  
   * 					If SCE exists in SCE container it will return the existing one.
   */
  public SceObject addSce(String sceName) {
    // The check is strict and runs before the put, so the map can grow to SCE_INDEX_LIMIT + 1
    // entries (501) before further names are refused.
    if(SCE_INDEX_LIMIT < getSCEContainerSize()) {
      logcat.error("SCE Container Reached its Lost Limit -- Ignoring the Current SCE :" + sceName);
      return null;
    }
    // An existing name returns its current object, so adding a duplicate never builds a second
    // SceObject or a second event listener.
    SceObject sceObj = sceMap.get(sceName);
    if(sceObj == null) {
      // The MBeanServer is whatever init supplied; if init has not been called yet, it is null
      // here.
      sceObj = new SceObject(mbeanServer, sceName);
      sceMap.put(sceName, sceObj);
    } //end of if
    return sceObj;
  }//end of method
  
  /**
   * Method to remove SCEs whose name is present in the given array.
   * @param sceNames <code>String[]</code> to specify list of sce names.
   */
  private void removeSce(String[] sceNames) {
    // Removed SCEs are closed here, so their stream listeners are released.
    if(sceNames == null) return;

    for(String sce: sceNames) {
      SceObject sceObj = sceMap.remove(sce);
      if(sceObj != null) {
        sceObj.close();
      } //end if
    } //end for
  } //end of method

  /**
   * Method to remove the SCE with the given name from the sce container.
   * @param sceName <code>String</code> to specify the sce name.
   * @return <code>SceObject</code> - The removed SCE.
   */
  public SceObject removeSce(String sceName) {
    return sceMap.remove(sceName);
  } //end of method



  /**
   * Empties the map, calling close on each removed SceObject.
   */
  private void clearAll() {
    Set<String> s = sceMap.keySet();
    Iterator<String> ie = s.iterator();
    while(ie.hasNext()) {
      SceObject sceObj = sceMap.get(ie.next());
      ie.remove();
      if(sceObj != null) {
        sceObj.close();
      }
    }
  }
  
  /*
   * Method to apply the configuration
   */
  public void applyConfiguration(
                  CompleteConfiguration cfg, boolean isBoot) {
    List<String> addedSce = new ArrayList<String>();
    List<String> removedSce = new ArrayList<String>();
    
    if(SmmConfig.isAddonPackageEnabled())
    {
    	CompleteConfFile.Section[] sce = cfg.getSections(new CompleteConfFile.Filter() {
    		public boolean acceptSection(CompleteConfFile.Section section) {
    			String sec = section.getName();
    			if (sec.startsWith(SCE_SCETION))
    				return true;
    			return false;
    		}
    		public boolean acceptProperty(CompleteConfFile.Section section, CompleteConfFile.Property property) {
    			return true;
    		}
    	});
    
	    // Every SCE starts out as a removal candidate, and each SCE still present in the
	    // configuration is then taken off this list.
	    removedSce.addAll(sceMap.keySet());
	    if((sce != null) && (sce.length > 0)) {
	      for(int i = 0; i < sce.length; i ++) {
	        String sceName = sce[i].getName().replaceAll("^SCE\\W", "");
	        if(sceMap.get(sceName) == null) {
	          addedSce.add(sceName);
	        }
	        // Removal uses equals, so a name that appears twice in the configuration is harmless.
	        removedSce.remove(sceName); // Remove the set of available Sces from the Deleted Sces Set
	      } //end for
	    }//end of if
	    if(addedSce.size() > 0) {
	      addSce(addedSce.toArray(new String[addedSce.size()]));
	    } //end if
	    if(removedSce.size() > 0) {
	      removeSce(removedSce.toArray(new String[removedSce.size()]));
	    } //end if
	    // Marks the container as following the configuration, so a later run with addon packages
	    // disabled will clear it.
	    isStarted = true;
    } // End of IF
    else
    {
    	// SCEs are cleared only when addon packages switch from enabled to disabled, so a repeated
    	// disabled configuration leaves the map untouched.
    	if(isStarted)
    	{
    		// Clear the SCE Map Since the Addonpackage is disabled
    		clearAll();
    		isStarted = false;    		
    	}
    	else
    	{
    		// Do Nothing: Since for previous were also Addon Package is disabled, so That cause no impact
    	}
    }
  } //end of method
  
} //end of class
