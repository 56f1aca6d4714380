package com.lorsaza.management.smm;

import com.lorsaza.management.leg.DHCPData;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This interface does customized convertion from other type of logon data
 * to SubscriberLoginData recognized by the SM module.
 */
public interface SubscriberLogonCustomizer {
    /**
     * @return total time in msecs spent in the policy retreival.
     */
    public long getTotalPolicyRetreiveTime();

    /**
     * @return total time in msecs spent in the policy conversion.
     */
    public long getTotalPolicyConvertTime();

    /**
     *
     * @param fileName
     * @param isPerformanceImproved
     * @param withEx
     * @throws IllegalArgumentException
     */
    public void init (String fileName, boolean isPerformanceImproved, boolean withEx) throws IllegalArgumentException;

    /**
     *
     * @param fileName
     * @param isPerformanceImproved
     * @param oldPolFileName
     * @param withEx
     * @throws IllegalArgumentException
     */
    public void init (String fileName, boolean isPerformanceImproved, String oldPolFileName, boolean withEx) throws IllegalArgumentException;

    /**
     * Injects the SubscriberManagementInterface object used by this customizer.
     * @param smi
     */
    public void setSubscriberManagementInterface(SubscriberManagementInterface smi);

    /**
     * Converts subscriber login data to SubscriberLoginData recognized by SM.
     * @param data the logon data
     * @return the subscriberLoginData based on the defined custom logic
     */
  public SubscriberLoginData convert(Object data, SubscriberLoginData slf, String vpnDomain, Set<Integer> mappingTypes);

  /**
   * Returns a mapping per host.
   * @param hosts
   * @param domain
   * @param withVpnConfiguration
   */
  public HashMap<String, Integer[]> convert(String[] hosts,  String domain, boolean withVpnConfiguration);



  /**
   * Sets the record types used for DHCP DOCSIS 3.0.
   * @param recTypes
   */
  public void setRectypeForDocsis30(List<Integer> recTypes);

  /**
   * The method groups below are named and managed per policy name.
   */
  public String[] getConfigurationAsStringArray();

  public void resetStatistics();

  public String[] getStatistics();

  public void addMappingData(String policyName, Object[] mappings, Object[] mappingsNamesVpnIds, int[] mappingsTypes);

  public void removeMappingData(String policyName, Object[] mappings, Object[] mappingsNamesVpnIds, int[] mappingsTypes);

  public void removeMappings(String policyName);

  /**
   * Take and release are called with the same policy name.
   */
  public void takePolicyManagement(String policyName);

  public void releasePolicyManagement(String policyName);

  public String[] getPolicyNames();

  public String getFormattedInfo(String policyName);

  public String getMappingTable(String policyName);

  /**
   * vpn link
   * @param policyName
   * @param key
   */
  public int getVlink(String policyName, String key);

  public String getWbDetectionInfo();

  public DHCPData.WbDHCPParam getWbDetectionOption();

  /**
   *
   * @param policyName
   */
  public boolean clearMappingTable(String policyName);

  /**
  * obtain first maxEntryNum mappings from the policy's mapping table.
  * @param maxEntryNum
  * @param policyName
  */
  public String[] getPolicyMappingsFirst(String policyName, int maxEntryNum);

  /**
  * get continuous mapping entries from mapping table.
  * @param policyName
  */
  public String[] getPolicyMappingsNext(String policyName, int maxEntriesNum);


}
