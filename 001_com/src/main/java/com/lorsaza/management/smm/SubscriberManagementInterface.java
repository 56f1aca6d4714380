/*
 * Declares subscriber-management operations: login from a full SubscriberLoginData with a force
 * flag, logout by domain, mapping type and mapping, and a property lookup by subscriber name, each
 * with its own checked exceptions. getImplementorReference returns an object of this same
 * interface type.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;

public interface SubscriberManagementInterface {
    public void login(SubscriberLoginData subscriberData,boolean forceLogin)
        throws SubscriberIllegalName,SubscriberMappingException,SubscriberDomainException,
               ValueDoesNotMeetConstraintsException,WrapperException,InterruptedException,VpnMappingException,VpnDoesNotExistException;
    public boolean logoutByMapping(String domain,short mappingType, String mapping)
        throws SubscriberDoesNotExistException, SubscriberMappingException,
               DomainNotFoundException, SubscriberDomainMappingException, NotASubscriberDomainException, VpnDoesNotExistException;
	public String getProperty(String subscriberName, String curApp)
        throws SubscriberDoesNotExistException,SubscriberIllegalName,InterruptedException;
    public SubscriberManagementInterface getImplementorReference();
}
