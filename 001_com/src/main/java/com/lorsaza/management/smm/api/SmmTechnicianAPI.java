package com.lorsaza.management.smm.api;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * the API to perform technical or maintenance tasks
 * 
 * @webtech:mbean description="Technician API methods"
 *
 */
public interface SmmTechnicianAPI 
{
  /**
   * set a subscriber to hold minimal information which is needed for it to operate
   * 
   * @param subscribersNames subscriber names needs to be processed 
   * @return true if all subscribers were modified (based on RDP operation)
   * @webparam name="subscribersNames" description="The subscriber names"
   */
  boolean setToDefault(String[] subscribersNames);
  
  /**
   * removes all subscribers from this domain
   */
  boolean clearDomain(String domain);
  
  /**
   * after operation all subscribers not associated with session bro out of sync boxes are back in sync 
   */
  boolean syncronizeBox(String boxName)  throws WrapperException;
  
  /**
   * will enable or disable SE sync.
   * if set to true the system will sync out to PwE. 
   */
  void setSESyncConfiguration(boolean enabled);
  
  /**
   * Querying will return the type of communication protocol we are using the params that it uses
   */
  Arguments getSESyncConfiguration();

}
