package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberRepositoryGeneralException;

import java.io.IOException;

/**
 * Interface used to manage subscribers in the SMM Database
 */
public interface SubscriberControl
{
    /**
     * Introduce the Subscriber with key 'key' and domain 'domain'
     * to the traffic plane.
     * Note that this method only works if the subscriber was put in the
     * database (using putSubscriber). Calling addIpRange and addVlan
     * automatically introduce the subscriber.
     */
    boolean introduce( String key, String domain )
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SubscriberIllegalName, IOException, SecurityException, WrapperException;
    
    
    /**
     * UnIntroduce the Subscriber with key 'key' and domain 'domain'
     * to the traffic plane.
     * This method works only if the subscriber is in the database.
     */
    boolean unIntroduce( String key, String domain)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, WrapperException;
    
    /**
     * Returns an arrays of domains to which subscriber identified by key is indicated.
     * if subscriber does not appear anywhere, empty array will be returned.
     * @param key name of the subscriber to check for.
     * @return array of domaind to which susbcriber is indicated.
     */
    String[] whereIsIntroduced(String key)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException;
    
    
    /**
     * Rename the Subscriber whose name is 'oldName' to 'newName'.
     * If a subscriber called 'newName' already exists in the database,
     * a SubscriberAlreadyExistsException is thrown.
     */
    Subscriber renameSubscriber( String oldName, String newName)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SubscriberAlreadyExistsException, IOException, SecurityException, WrapperException;
    
    /**
     * Returns (a clone of) the Subscriber in the database whose name is
     * 'subscriberName'.
     * If the subscriber does not exist, a SubscriberDoesNotExistException
     * is thrown.
     */
    Subscriber getSubscriber(String subscriberName)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException;
    
    /**
     * Returns the (a clone of) name of the Subscriber that is mapped to 
     * the IP subscriber 'ip' with type 'type' (PERMANENT or TEMPORARY).
     */
    String getSubscriberNameByIp( IpRange ip, String type)
    throws WrapperException;
    
    
    /**
     * Returns the (a clone of) name of the Subscriber that is mapped to 
     * the tunneled IP subscriber 'ip' with type 'type' (PERMANENT or TEMPORARY).
     */
    String getSubscriberNameTunneledIpRange( TunneledIpRange ip, String type)
    throws WrapperException;
    
    /**
     * Maps the IpRange 'ip' to the Subscriber whose name is 'subscriberName'.
     * If 'ip' is already mapped to a different subscriber an exception is 
     * thrown - unless 'override' is true in which case the address is mapped
     * to 'subscriberName' instead.
     */
    void addIpRange( String subscriberName, IpRange ip, boolean overrideExisting)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException, SubscriberMappingException, WrapperException;
    
    /**
     * Unmaps the IpRange 'ip' from the subscriber 'subscriberName'.
     * If there is a mapping from 'ip' to a different subscriber, an
     * exception is thrown - unless 'override' is true, in which case the
     * address is removed from 'subscriberName' anyway.
     */
    void removeIpRange( String subscriberName, IpRange ip, boolean overrideExisting)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException, WrapperException;
    
    /**
     * Maps the Vlan 'vlan' to the Subscriber whose name is 'subscriberName'.
     * If 'vlan' is already mapped to a different subscriber an exception is 
     * thrown - unless 'override' is true in which case the vlan is mapped
     * to 'subscriberName' instead.
     */
    void addVlan( String subscriberName, Vlan vlan, boolean overrideExisting)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException, SubscriberMappingException, WrapperException;
    
    /**
     * Unmaps the Vlan 'vlan' from the subscriber 'subscriberName'.
     * If there is a mapping from 'vlan' to a different subscriber, an
     * exception is thrown - unless 'override' is true, in which case the
     * vlan is removed from 'subscriberName' anyway.
     */
    void removeVlan( String subscriberName, Vlan vlan, boolean overrideExisting)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException, WrapperException;
    
    /**
     * Returns all the IpRange objects mapped to the Subscriber whose name
     * is 'subscriberName'.
     */
    IpRange[] getAllIpRanges( String subscriberName)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SecurityException, IOException;
    
    /**
     * Returns all the Vlan objects mapped to the Subscriber whose name
     * is 'subscriberName'.
     */
    Vlan[] getAllVlans( String subscriberName)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SecurityException, IOException;
    
    /**
     * Returns the property corresponding to the key 'key' for the subscriber 
     * whose name is 'subscriberName'.
     * Note that the corresponding property is (a clone of) the object itself
     * a value of NULL is returned if a property matching 'key' does not exist
     */
    Object getProperty( String subscriberName, String key)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SecurityException, IOException;
    
    /**
     * Returns the custom property corresponding to the key 'key' for the subscriber 
     * whose name is 'subscriberName'.
     * Note that the corresponding property is (a clone of) the object itself
     * a value of NULL is returned if a property matching 'key' does not exist
     */
    Object getCustomProperty( String subscriberName, String key)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           SecurityException, IOException;
    
    /**
     * Returns an array of subscribers, lexicographically ascending,
     * beginning with the subscriber whose name is 'first', and with a size
     * of 'size'. If there are less than 'size' subscribers displayed after '
     * first', all those are returned.
     */
    Subscriber[] getSubscriberRange( String first, int size)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException;
    
    
    /**
     * Returns all subscribers whose name begins with 'prefix'. If there are
     * more than 'maxSize' such subscribers, only the first 'maxSize' such subscribers
     * will be returned.
     */
    Subscriber[] getSubscriberPrefix( String prefix, int maxSize)
    throws SubscriberDoesNotExistException, SubscriberRepositoryGeneralException,
           IOException, SecurityException;
    
    /**
     * Returns the number of subscribers in the database.
     */
    int getNumOfSubscribers() 
    throws IOException, SecurityException;
    
    
    /**
     * Returns the version string reported by this subscriber control.
     */
    String getVersion();
    
    
    /**
     * Returns the configuration description reported by this subscriber control.
     */
    String getConfiguration();
    
    
    /**
     * Checks if a subscriber with the name 'name' is already in the database.
     */
    boolean exists( String name);
}
