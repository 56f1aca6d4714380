package com.lorsaza.management.smm;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: The api provided by the Subscriber Manager
 * For documentation on these methods see the getXXX methods in class Subscriber,
 * AaaProperties class and the bullets in file SSU.jr specifying the database format
 *
 * </p>
*/
public interface SmmApi {

	/**
	 * Get the specified entry
	 * @param entryName The name of the entry.
	 * @return the Subscriber object
	 * @throws SubscriberDoesNotExistException  if the entry does not exist
	 * @throws WrapperException on all errors except the "doesn't exist" kind
	 */
	public Subscriber getSubscriber(SubscriberName entryName) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Put the specified entry
	 * @param entry The entry to put
	 * @throws WrapperException if some error occured (if it already existed, etc.)
	 */
	public void putSubscriber(Subscriber entry) throws WrapperException;

	/**
	 * Rename a subscriber.
	 * @throws SubscriberDoesNotExistException if the old entry does not exist
	 * @throws SubscriberAlreadyExistsException if the new entry already exists
	 * @throws WrapperException on all errors except the "doesn't exist" or "exists" kind
	 */
	public void renameSubscriber(SubscriberName oldName, SubscriberName newName) throws SubscriberDoesNotExistException,SubscriberAlreadyExistsException,WrapperException;

	/**
	 * Remove a subscriber
	 * @throws SubscriberDoesNotExistException if the entry does not exist
	 * @throws WrapperException on all errors except the "doesn't exist" kind
	 */
	public Subscriber removeSubscriber(SubscriberName entryName) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Get the name of the subscriber that is bound to the given ip range in the given domain.
	 * @return the name of the subscriber that is bound to the given ip range in the given domain
	 * or null if no subscriber is bound to that ip range in the domain
	 * @throws WrapperException
	 */
	public SubscriberName getSubscriberNameByIp(IpRange iprange, String domainName) throws WrapperException;

    /**
     * Get the name of the subscriber that is bound to the given tunneled ip range in the given domain.
     * <p>
     * That methods is relevant to subscribers with vlan mappings.
     * <p>
     * @return the name of the subscriber that is bound to the given tunneled ip range in the given domain
     *  or null if no subscriber is bound to that tunneled ip range in the domain.
     * @throws WrapperException
     */
    public SubscriberName getSubscriberNameByTunneledIpRange(TunneledIpRange tunneledIp, String domainName)
        throws WrapperException;

	/**
	 * Introuduce a subscriber in a subscriber domain.
	 * The fields of the entry that are relevant to that location
	 * (and are assigned a non null value) will be initialized according to the default values
	 * for the respective properties in that location (set when the location was configured).
	 * Other fields (ip ranges, filters) will left untouched.
	 *
	 * @param entry The subscriber to introduce
	 * @param domain in which to introduce the subscriber
	 */
	public void introduce(SubscriberName entry, String domain) throws SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

	/**
	 * Un-introduce a subscriber from the given subscriber domain.
	 * All data relevant to that domain (ip ranges, transient filters, data related to mappings in that domain)
	 * will be removed.
	 * Other data (permanent or shared filters, data specific to mappings in other domains)
	 * will stay in place.
	 * <p>
	 * It is in facture the opposite of the introduce(entry,domain) method.
	 * @throws SubscriberDoesNotExistException if the subscriber does not exist
	 * @throws SubscriberDomainMappingException if the entry is not introduced in the given domain
	 */
	public void unIntroduce(SubscriberName entry, String domain) throws SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

	/**
	 * Introduce a subscriber in a subscriber domain.
	 *
	 * @param entry subscriber to introduce
	 * @param domain in which to introduce the subscriber
	 */
	public void introduce(Subscriber entry, String domain) throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

	/**
	 * @param entries an array of subscriber entries to introduce to a domain
	 */
	public void introduce(Subscriber[] entries, String domain) throws DomainNotFoundException, NotASubscriberDomainException, SubscriberDomainMappingException, WrapperException;

	/**
	 * Get the name of the SubscriberDomain to which the given subscriber is introduced
	 */
	public String whereIsIntroduced(SubscriberName entry) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Get the specified property of the specified subscriber
	 * @return the property value or null if it is not defined
	 */
	public SubscriberProperty getProperty(SubscriberName subscr,String propName) throws SubscriberDoesNotExistException,WrapperException;
	
	
	/**
	 * Get the specified property of the specified subscriber as a String
	 * @param subscr
	 * @param propName
	 * @return the property value or null if it is not defined
	 * @throws SubscriberDoesNotExistException
	 * @throws WrapperException
	 */
	public String getStringProperty(String subscr,String propName) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Set the specified property of the specified subscriber
	 * @return the property value or null if it did not exist before
	 */
	public SubscriberProperty setProperty(SubscriberName entry,String propName,SubscriberProperty prop) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Return the value of the custom property with the given name, for the given subscriber.
	 *
	 * @param subscr
	 * @param propName
	 * @return
	 * @throws SubscriberDoesNotExistException
	 * @throws WrapperException
	 */
	public Object getCustomProperty(SubscriberName subscr,String propName) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Set custom property of the specified subscriber
	 * @return the property value or null if it did not exist before
	 */
	public Object setCustomProperty(SubscriberName entry,String propName,Object prop) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Remove custom property of the specified subscriber
	 * @return the property value or null if it did not exist before
	 */
	public Object removeCustomProperty(SubscriberName entry,String propName) throws SubscriberDoesNotExistException,WrapperException;

	/**
	 * Add an ip range to the specified subscriber (without introducing the user to a particular location)
	 *
	 * If the ip range is already bound to that subscriber then this operation whould not fail
	 * (but could fail if the ip range is bound to another subscriber).
	 */
	public void addIpRange(SubscriberName entry,IpRange ipRange) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException;

    /**
     * Add a tunneled ip range (VPN,Vlan) to the specified subscriber
     * (without introducing the user to a particular location)
     *
     * If the ip range is already bound to that subscriber then this op should not fail
     * (but could fail if the ip range is bound to another subscriber).
     * <p>
     * That methods is relevant to subscribers with vlan mappings.
     * <p>
     */
    public void addTunneledIpRange(SubscriberName entry,TunneledIpRange tunneledIpRange) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException;

    /**
     * Add a vlan range (CVlan,Vlan) to the specified subscriber
     */
    public void addVlan(SubscriberName entry, com.lorsaza.management.common.Vlan vlanRange) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException;

    /**
	 * Remove an ip range from the specified subscriber
	 */
	public void removeIpRange(SubscriberName entry,IpRange ipRange) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException;

    /**
     * Remove a tunneled ip range (VPN,Vlan) from the specified subscriber
     * <p>
     * That methods is relevant to subscribers with vlan mappings.
     * <p>
     */
    public void removeTunneledIpRange(SubscriberName entry,TunneledIpRange tunneledIpRange) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException;

    /**
     * Remove a vlan range (CVlan,Vlan) from the specified subscriber
     */
    public void removeVlan(SubscriberName entry, com.lorsaza.management.common.Vlan vlanRange) throws SubscriberDoesNotExistException,SubscriberMappingException,WrapperException;

    /**
     *  Get all the ip ranges of the specified subscriber
     * <p>
     * That method is relevant to subscribers which do not have vlan mappings
     * For subscribers with vlan mappings the use of the getAllVlans is suggested
     */
    public IpRange[] getAllIpRanges(SubscriberName entry) throws SubscriberDoesNotExistException,WrapperException;

    /**
     *  Get all the vlans of the specified subscriber
     * <p>
     * That method is relevant to subscribers with vlan mappings
     */
    public com.lorsaza.management.common.Vlan[] getAllVlans(SubscriberName subscriber ) throws SubscriberDoesNotExistException,WrapperException;

    /**
	 * Get list of at most count Subscribers that are alphanumerically larger or equal to startEntry
	 */
	public Subscriber[] getSubscriberRange(SubscriberName startEntry, int count) throws WrapperException;

	/**
	 * Get at most count Subscribers in the specified domain, alphabetically larger or equal to startEntry.
	 * @param startEntry
	 * @param count
	 * @param domain
	 * @return
	 * @throws WrapperException
	 */
	public Subscriber[] getSubscribersInDomain(SubscriberName startEntry, int count, String domain) throws WrapperException;

	/**
	 * Get Subscribers which start with the given prefix
	 * the last character of the prefix must be '.' (the dot), or ':'
	 */
	public Subscriber[] getSubscriberPrefix(String prefix,int count) throws WrapperException;

	/**
	 * Total subscriber count, with no domain filter.
	 */
	public int getNumOfSubscribers() throws WrapperException;

	/**
	 * @return the number of virtual routers
	 */
	public int getNumOfVpns() throws WrapperException;

	/**
	 * @return the number of virtual routers in the given domain
	 */
	public int getNumOfVpns(String domain) throws WrapperException;


	/**
	 * Get the version number of the SubscriberManager
	 */
	public String getVersion();


	/** Check wether a subscriber exists or not in the Smm */
	public boolean exists(SubscriberName name);
    /** Check wether a subscriber exists or not in the Smm */
    public boolean exists(String name);


        /**
         * Sets the expiration time to the time given.
         * @param entry
         * @param time
         * @throws SubscriberDoesNotExistException
         * @throws WrapperException
         */
        public void setExpirationTime(SubscriberName entry,long time) throws SubscriberDoesNotExistException,WrapperException;

        /**
         * Gets the expiration time of the subscriber. If there is no expiration time, returns -1.
         * @param entry
         * @return
         * @throws SubscriberDoesNotExistException
         * @throws WrapperException
         */
        public long getExpirationTime(SubscriberName entry) throws SubscriberDoesNotExistException,WrapperException;

                /**
                 * This methods returns the subscriber name with the
                 * tuneables and allocation property values. If doNotGetTuneables
                 * is specified, then the tuneable values will not be fetched.
                 * 
                 * @param subscriberName
                 * @param doNotGetTuneables
                 * @return
                 */

                public Object[] getFormattedSubscriber(String subscriberName)
                        throws  SubscriberIllegalName, SubscriberDoesNotExistException, IOException,WrapperException;

                /**
                 * With doNotGetTuneables set to true, only the subscriber name and allocation
                 * values are fetched.
                 */
                public Object[] getFormattedSubscriber(String subscriberName,boolean doNotGetTuneables)
                    throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,WrapperException;
                /**
                 * method to get Subscriber Names with subcriber's current state as well, For Mapping.
                 * @param domain
                 * @param mapping
                 * @param filter
                 * @param numOfSubscribers
                 * @return SubscriberNames as String Array
                 * @throws SubscriberIllegalName
                 * @throws SubscriberDoesNotExistException
                 * @throws IOException
                 * @throws WrapperException
                 */
                public String[] getSubscriberNames(String domain, String mapping, String filter,int numOfSubscribers)
                    throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,WrapperException;

                /**
                 * Same as the four-argument form without a limit on the number of names returned.
                 */
                public String[] getSubscriberNames(String domain,String mapping,String filter)
                    throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,WrapperException;

                /**
                 * User should invoke this method in order to get the list of Subscribers
                 * in any specific Mapping.
                 * @param mappingName
                 * @return SubscriberName[]
                 * @throws InvocationException
                 *
                 */
				public String[] getSubscriberNamesByMapping(String mappingName,int numOfSubscribers,String domain) throws InvocationException,WrapperException;

            /**
             * Names of the subscriber properties defined by the applications.
             */
            public String[] getApplicationsSubscriberPropertyNames() throws WrapperException;

            public void resetProperties(String subscriberName, String [] propertyName)
                throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,InterruptedException,WrapperException;

            public void removeCustomProperties(String subscriberName, String [] propertyName)
                    throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,
                    InterruptedException,WrapperException;

            public void resetAllProperties(String subscriberName)
                    throws SubscriberIllegalName, SubscriberDoesNotExistException, IOException,
                    InterruptedException,WrapperException;

	/**
	 * Counts subscribers in one domain; the second form narrows it further to one mapping.
	 */
	public int getNumOfSubscribers(String domain) throws WrapperException;
	public int getNumOfSubscribers(String domain,String mapping) throws WrapperException;

	/**
	 * Get list of at most count Subscribers that are alphanumerically larger or equal to startEntry
	 */
	public String[] getSubscriberNamesInRange(String startEntry, int count) throws WrapperException,SubscriberIllegalName;

	/**
	 * Get Subscribers which start with the given prefix
	 * the last character of the prefix must be '.' (the dot), or ':'
	 */
	public String [] getSubscriberNamesWithPrefix(String prefix,int count,String domain) throws WrapperException,SubscriberIllegalName;

	/**
	 * Returns at most count names from the domain, starting from startName.
	 */
	public String [] getSubscriberNamesInDomain(String domain,int count,String startName) throws WrapperException,SubscriberIllegalName;

    public String [] getSubscriberNamesInDomainByMapping(String domain,int count,String mapping,String startName)
        throws WrapperException,SubscriberIllegalName;

	/**
	 * Reads an external configuration file and may fail if it is missing or cannot be read.
	 */
	public  void  loadExternalConfigurationFile() throws IOException,FileNotFoundException;

	public Object [] getOnlineStatusInfo(String subscriberName) throws WrapperException;

	public SubscriberProperty [] createSubscriberPropertyArray(String [] propNames, String [] propValues) throws ValueDoesNotMeetConstraintsException,WrapperException;

	/**
	 * @param alias
	 * @return the domain name that corresponds to the given alias.
	 * returns null if there is no such alias
	 */
	public String getDomainByAlias(String alias);

	/**
	 * Maps an alias to a domain, so that getDomainByAlias can resolve it later.
	 */
	public void setDomainAlias(String domain,String alias);

    /**
     * Get all subscriber domains
     * @return
     */
    public String[] getAllSubscriberDomains();

    /**
     * Clear the subscribers states for the given subscriber
     * @param subscriberName
     * @throws WrapperException
     */
    public void clearSubscriberState(SubscriberName subscriberName) throws WrapperException;

    /**
     * Clear the subscribers states for all subscribers
     * @throws WrapperException
     */
    public void clearAllSubscribersStates() throws WrapperException;

    /**
     * Clear all values from the tunable.
     * @param tunableName
     * @throws WrapperException
     */
    public void clearTunableFromAllSubscribers(String tunableName) throws WrapperException;

    /**
     * This method takes the attributeNames as input and returns corresponding attributeValues
     * @param subscriberName
     * @param attributeNames
     * @return
     */
    public Object[] getSubscriberAttributes(String subscriberName,String[] attributeNames)
        throws SubscriberDoesNotExistException, IOException, WrapperException;

    /**
     * This method returns the names of all attributes and corresponding values
     * @param subscriberName
     * @return
     */
    public Object[] getSubscriberAttributes(String subscriberName)
        throws SubscriberDoesNotExistException, IOException, WrapperException;
        
    /**
     * Parse the IPDR map
     * @param map
     */
	public void parseIPDRMap(List<Map<String, String>> map) throws WrapperException;
}
