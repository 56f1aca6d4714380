package com.lorsaza.management.smm.api;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberIllegalName;

/** 
 * @webtech:mbean  description="login/logout API"
 */
public interface LogonAPI 
{
  /**
   * pull a subscriber from database. when trying to log in a subscriber, if this 
   * subscriber already exists, the mappings in the old subscriber would not be 
   * removed. Any intersected mappings in new subscriber will replace old mappings.
   * <p>
   * Login or add logins to naked subscriber to a specific domain
   *
   * @param  barebonesSubscriber
   * @param  isMappingAdditive.if the additive mode is turned off then all mappings are
   * 		searched in the server to purge all same mappings from other subscribers in the domain 
   * 
   * @return true if the login succeeded
   * @throws WrapperException incase something went wrong while trying to retrieve subscriber from DB.
   * @webparam name="barebonesSubscriber" description="The naked subscriber object"
   * @webparam name="domain" description="The domain to which this subscriber will be logged in to"
   * @webparam name="isMappingAdditive" description="If to add to existing subs or replace"
   * @webparam name="sync" description="To be synced out to PWEs"
   */
  boolean login(Subscriber barebonesSubscriber, String domain, boolean isMappingAdditive, boolean sync) throws WrapperException;
    
    /** 
     * removes mappings of domain for dinamic data such as IP, VLAN etc.
     * as the Subscriber isn't returned any longer it's info i.e. Enduserdata - is lost
     * @param subscriberName subscriber name
     * @webparam name="subscriberName" description="The name of the subscriber to be logged out."
     * @webparam name="ips" description="The ips associated with the subscriber to be logged out."
     * @webparam name="vlans" description="The vlans associated with the subscriber to be logged out."
     * @webparam name="domain" description="The domain that the IP's are to be removed from."
     * @webparam name="sync" description="To be synced out to PWEs"
     */
    boolean logout(String subscriberName, IpRange[] ips, Vlan[] vlans, String domain, boolean sync) throws WrapperException, SubscriberIllegalName;

    /**
     * removes mappings of domain for dinamic data such as IP, VLAN etc.
     * as the Subscriber isn't returned any longer it's info i.e. Enduserdata - is lost
     * @param ip ip to use
     * @param domain from domain
     * @webparam name="ip" description="The ip to remove"
     * @webparam name="domain" description="The domain from which it will be removed"
     * @webparam name="sync" description="To be synced out to PWEs"
     */
    boolean logout (IpRange ip, String domain, boolean sync) throws WrapperException;
    
    /**
     * Removes Vlan that are associated with a List of Subscriber from within a Domain.
     * @param vlan The VLAN id to remove
     * @param domain The Domain to remove mapping from
     * @webparam name="vlan" description="The VLAN id to be removed."
     * @webparam name="domain" description="The domain from which it will be removed."
     * @webparam name="sync" description="To be syncedout his subscribers to PWEs"
     */
    boolean logout (Vlan vlan, String domain, boolean sync) throws WrapperException;
}
