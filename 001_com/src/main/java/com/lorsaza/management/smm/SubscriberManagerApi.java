/*
 * Declares subscriber and VPN management calls that take plain strings, arrays and shorts instead
 * of SubscriberLoginData, and each declares only Exception. A set of mappings is passed as a
 * String array with a parallel short array of mapping types, and properties as parallel name and
 * value arrays. Most list queries page through names from a starting name with a count. The calls
 * cover login and logout, adding, renaming and removing subscribers and VPNs, property and
 * custom-property access, lookups by mapping, and counts.
 */
package com.lorsaza.management.smm;

public interface SubscriberManagerApi
{

    /**
     * Takes domain property names and values with no overwrite flags. The overload below adds a
     * per-property boolean array of the same shape as SubscriberLoginData.overwriteIfExists.
     */
    public void login(String subscriberName, String[] subscriberMapping, short[] subscriberMappingType, String[] domainProperties, String[] domainValues, String domainName, boolean allowNew, int logoutTimeout) throws Exception;

    public void bypassedVpnLogin(String vpnMapping, short vpnMappingType) throws Exception;

    public void vpnLogin(String vpnName, String[] vpnMapping, short[] vpnMappingType, String queuePolicy) throws Exception;

    public boolean vpnLogout(String vpnName, String[] deviceMapping, short[] deviceMappingType) throws Exception;

    public void login(String subscriberName, String[] subscriberMapping, short[] subscriberMappingType, String[] properties, String[] propertyValues, boolean[] overwritePropertiesIfExists, String subscriberDomain, boolean allowNew, int logoutTimeout) throws Exception;

    public boolean logout(String subscriberName, String[] subscriberMapping, short[] subscriberMappingType) throws Exception;

    public boolean logoutFromDomain(String subscriberName, String[] subscriberMapping, short[] subscriberMappingType, String subscriberDomain) throws Exception;

    /**
     * Takes its arguments as mapping, type, domain, the reverse of
     * SubscriberManagementInterface.logoutByMapping, which takes the domain first.
     */
    public boolean logoutByMapping(String subscriberMapping, short subscriberMappingType, String subscriberDomain) throws Exception;

    public void addSubscriber(String subscriberName, String[] subscriberMapping, short[] subscriberMappingType, String[] properties, String[] propertyValues, String[] customProperties, String[] customPropertyValues, String subscriberDomain) throws Exception;

    public void removeVpn(String vpnName) throws Exception;

    public boolean removeSubscriber(String subscriberName) throws Exception;

    public void removeAllMappings(short subscriberMappingType) throws Exception;

    public void removeAllVpnMappings(short vpnMappingType) throws Exception;

    public void renameSubscriber(String oldSubscriberName, String newSubscriberName) throws Exception;

    public void removeAllSubscribers() throws Exception;

    public void removeAllVpns() throws Exception;

    public boolean subscriberExists(String subscriberName) throws Exception;

    public boolean vpnExists(String vpnName) throws Exception;

    public boolean subscriberLoggedIn(String subscriberName) throws Exception;

    public String getSubscriberDomain(String subscriberName) throws Exception;

    /**
     * This three-argument form takes domain, type and mapping. The two-argument overload below
     * takes only a domain and a type, with parameters named for VPN mappings.
     */
    public String getSubscriberNameByMapping(String subscriberMappingDomain, short subscriberMappingType, String subscriberMapping) throws Exception;

    public String getVpnNameByMapping(String vpnMappingDomain, short vpnMappingType) throws Exception;

    public String getSubscriberNameByMapping(String vpnMappingDomain, short vpnMappingType) throws Exception;

    public String getProperty(String subscriberName, String propertyName) throws Exception;

    /**
     * Takes the name before the value, whereas SubscriberLoginData.setProperty takes the value
     * first.
     */
    public void setProperty(String subscriberName, String propertyName, String propertyValue) throws Exception;

    public void resetProperties(String subscriberName, String[] properties) throws Exception;

    public String getCustomProperty(String subscriberName, String propertyName) throws Exception;

    public void setCustomProperty(String subscriberName, String propertyName, String propertyValue) throws Exception;

    public String removeCustomProperty(String subscriberName, String propertyName) throws Exception;

    public void removeCustomProperties(String subscriberName, String[] propertyNames) throws Exception;

    public String[] getApplicationsSubscriberPropertyNames() throws Exception;

    /**
     * Pages from a starting VPN name with a count, and takes the domain filter last.
     */
    public String[] getVpnNames(String startVpn, int numOfVpns, String vpnDomain) throws Exception;
    
    public Vpn[] getVpns(String startVpn, int numOfVpns) throws Exception;

    public String[] getSubscriberNamesOfVpn(String vpnName, String startDevice, int numOfDevices) throws Exception;
    
    public String[] getCommunitySubscriberNamesOfVpn(String vpnName, String startDevice, int numOfDevices) throws Exception;

    /**
     * Takes the starting name before the count here, but after the count in the domain, prefix and
     * suffix variants below.
     */
    public String[] getSubscriberNamesInRange(String startSubscriber, int numOfSubscribers) throws Exception;

    public String[] getSubscriberNamesInDomain(String domainName, int numOfSubscribers, String startSubscriber) throws Exception;

    public String[] getSubscriberNamesWithPrefix(String prefix, int numOfSubscribers, String startSubscriber) throws Exception;

    public String[] getSubscriberNamesWithSuffix(String suffix, int numOfSubscribers, String startSubscriber) throws Exception;

    public Object[] getFormattedVpn(String vpnName) throws Exception;

    public Object[] getFormattedSubscriber(String subscriberName) throws Exception;

    public String getSubscriberAsString(String subscriberName) throws Exception;

    public int getNumOfVpns() throws Exception;

    public int getNumOfSubscribers() throws Exception;

    public int getNumOfSubscribers(String domainName) throws Exception;

    public int getNumOfTunneledMappings() throws Exception;

    public int getNumOfCommunitiesMappings() throws Exception;

    public boolean getVerifyProperties() throws Exception;

    public void setVerifyProperties(boolean verifyPropertiesBoolean) throws Exception;

    public String getVersion() throws Exception;

    public boolean isAddonPackageEnabled() throws Exception;

}
