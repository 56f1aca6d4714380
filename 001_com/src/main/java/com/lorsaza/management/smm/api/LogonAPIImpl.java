package com.lorsaza.management.smm.api;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.SubscriberName;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.Logger;

/** 
 * @webtech:mbean description="LogonAPI implementation"
 */ 
public class LogonAPIImpl implements LogonAPI
{
    private final static Logger logcat = Logger.getLogger(LogonAPIImpl.class);
    ProxyHandler proxyHandler = null;
    
    protected LogonAPIImpl(ProxyHandler proxyHandler)
    {
        this.proxyHandler = proxyHandler;
    }
    
  /**
   * These signatures must match the remote SMM operations exactly; the sync flag is not part of
   * any of them and is never sent.
   */
  private static String[] loginSignature = new String[] { Subscriber.class.getName(), String.class.getName(),    
    boolean.class.getName()};
  private static String[] logoutSignature = new String[] { SubscriberName.class.getName(), IpRange.class.getName()+"[]",
	  Vlan.class.getName()+"[]", String.class.getName()};
  private static String[] logoutIpSignature = new String[] { 
	  IpRange.class.getName(), String.class.getName()};
  private static String[] logoutVlanSignature = new String[] { 
      Vlan.class.getName(), String.class.getName()};
  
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
   * @param  synchronous indicate if to sync out to PWEs
   * 
   * @return true if the login succeeded
   * @throws WrapperException incase something went wrong while trying to retrieve subscriber from DB.
   * @webparam name="barebonesSubscriber" description="The naked subscriber object"
   * @webparam name="domain" description="The domain to which this subscriber will be logged in to"
   * @webparam name="isMappingAdditive" description="If to add to existing subs or replace"
   * @webparam name="sync" description="To be synced out to PWEs"
   */
	public boolean login(Subscriber subscriber, String domain, boolean isMappingAdditive,
			boolean synchronous) throws WrapperException {
        try
        {
        	// The synchronous flag is ignored; the remote login receives only the subscriber,
        	// domain and additive flag.
        	proxyHandler.invoke(MBeanNames.SMM, "login", 
	            new Object[] { subscriber, domain, isMappingAdditive ? Boolean.TRUE : Boolean.FALSE}, 
	            loginSignature);
        	return true;
        }
        catch (Exception e)
        {
          logcat.debug(e, e);
          throw new WrapperException(e);
        }
	}
    
    /**
     * removes mappings of domain for dinamic data such as IP, VLAN etc.
     * as the Subscriber isn't returned any longer it's info i.e. Enduserdata - is lost
     * @param name subscriber name
     * @param synchronous indicate if to sync out to PWEs
     * @webparam name="subscriberName" description="The name of the subscriber to be logged out."
     * @webparam name="ips" description="The ips associated with the subscriber to be logged out."
     * @webparam name="vlans" description="The vlans associated with the subscriber to be logged out."
     * @webparam name="domain" description="The domain that the IP's are to be removed from."
     * @webparam name="sync" description="To be synced out to PWEs"
     */
    public boolean logout(String name, IpRange[] ips, Vlan[] vlans,
			String domain, boolean synchronous) throws WrapperException {
        try
        {
        	proxyHandler.invoke(MBeanNames.SMM, "logout", 
              new Object[] {new SubscriberName(name), ips, vlans, domain}, 
              logoutSignature );
        	return true;
        }
        catch (Exception e)
        {
        	// For this logout, a missing subscriber or missing mapping counts as success, while an
        	// unknown or non-subscriber domain returns false rather than throwing.
        	if (Exceptions.getRoot(e) instanceof SubscriberDoesNotExistException) {
        		return true;
        	}
        	if (Exceptions.getRoot(e) instanceof DomainNotFoundException) {
        		return false;
        	}          
        	if (Exceptions.getRoot(e) instanceof NotASubscriberDomainException) {
        		return false;
        	}  
        	if (Exceptions.getRoot(e) instanceof SubscriberDomainMappingException) {
        		return true;
        	}  
          logcat.debug(e, e);
          // Any other failure is rethrown, wrapped only if it is not already a WrapperException.
          if (e instanceof WrapperException)
            throw (WrapperException)e;
          else throw new WrapperException(e);
        }
	}
    
    /**
     * removes mappings of domain for dinamic data such as IP, VLAN etc.
     * as the Subscriber isn't returned any longer it's info i.e. Enduserdata - is lost
     * @param ip ip to use
     * @param domain from domain
     * @param synchronous indicate if to sync out to PWEs
     * @webparam name="ip" description="The ip to remove"
     * @webparam name="domain" description="The domain from which it will be removed"
     * @webparam name="sync" description="To be synced out to PWEs"
     */
	public boolean logout(IpRange ip, String domain, boolean synchronous) throws WrapperException {
        try
        {
        	proxyHandler.invoke(MBeanNames.SMM, "logout", 
	            new Object[] { ip, domain}, 
	            logoutIpSignature);
        	return true;
        }
        catch (Exception e)
        {
        	// Unlike the by-name logout, a missing subscriber here returns false; only a missing
        	// mapping counts as success.
        	if (Exceptions.getRoot(e) instanceof SubscriberDoesNotExistException) {
        		return false;
        	} 
        	if (Exceptions.getRoot(e) instanceof SubscriberDomainMappingException) {
        		return true;
        	} 
        	if (Exceptions.getRoot(e) instanceof DomainNotFoundException) {
        		return false;
        	}          
        	if (Exceptions.getRoot(e) instanceof NotASubscriberDomainException) {
        		return false;
        	}     
          logcat.debug(e, e);
          //TODO: implement something better using visitors
          if (e instanceof WrapperException)
            throw (WrapperException)e;
          else throw new WrapperException(e);
        }
	}

	public boolean logout(Vlan vlan, String domain, boolean synchronous) throws WrapperException {
    try
    {
    	proxyHandler.invoke(MBeanNames.SMM, "logout", 
	        new Object[] { vlan, domain}, 
	        logoutVlanSignature);
    	return true;
    }
    catch (Exception e)
    {
    	// Same result mapping as the IP logout: missing subscriber or bad domain gives false,
    	// missing mapping gives true.
    	if (Exceptions.getRoot(e) instanceof SubscriberDoesNotExistException) {
    		return false;
    	}    
    	if (Exceptions.getRoot(e) instanceof SubscriberDomainMappingException) {
    		return true;
    	} 
    	if (Exceptions.getRoot(e) instanceof DomainNotFoundException) {
    		return false;
    	}
    	if (Exceptions.getRoot(e) instanceof NotASubscriberDomainException) {
    		return false;
    	}     
      logcat.debug(e, e);
      //TODO: implement something better using visitors
      if (e instanceof WrapperException)
        throw (WrapperException)e;
      else throw new WrapperException(e);
    }
	}
}
