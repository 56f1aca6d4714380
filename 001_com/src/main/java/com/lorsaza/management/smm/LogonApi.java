/*
 * Declares logon operations on subscribers. Logins take a subscriber and a domain with an additive
 * flag, with variants that add a boolean flag, an int timeout, a long expiration time or a byte
 * array. Logouts work by subscriber name with IP ranges and VLANs, by a single IP range, tunneled
 * IP range or VLAN, or by a string name with mapping arrays. The interface also declares close.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;

import java.io.IOException;

public interface LogonApi {

    public void login(Subscriber subscriber, String domain, boolean additive)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, VpnDoesNotExistException, IllegalArgumentException, SubscriberMappingException, ValueDoesNotMeetConstraintsException, VpnMappingException;

    /**
     * IllegalArgumentException and NumberFormatException are unchecked, so listing them in the
     * throws clauses does not force callers to catch them.
     */
    public void login(Subscriber subscriber, String domain, boolean additive, boolean flag)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, ValueDoesNotMeetConstraintsException, SubscriberMappingException, VpnMappingException,
            VpnDoesNotExistException, IllegalArgumentException;

    /**
     * A separate name keeps the long expiration-time form apart from the int timeout overload;
     * under one name, an int argument would resolve to the int overload.
     */
    public void loginExpirationTime(Subscriber subscriber, String domain, boolean additive, long expirationTime)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, IllegalArgumentException;

    public void login(Subscriber subscriber, String domain, boolean additive, int timeout)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, IllegalArgumentException;

    /**
     * This variant adds a byte array to the basic login.
     */
    public void login(Subscriber subscriber, String domain, boolean additive, byte[] data)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, IllegalArgumentException;

    public void loginExpirationTime(Subscriber subscriber, String domain, boolean additive, long expirationTime, byte[] data)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException;

    public void login(Subscriber subscriber, String domain, boolean additive, int timeout, byte[] data)
            throws SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException;

    /**
     * The Vlan type is written fully qualified, here and in the single-VLAN logout below.
     */
    public void logout(SubscriberName subscriberName, IpRange[] ipRanges, com.lorsaza.management.common.Vlan[] vlans, String domain)
            throws SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

    public void logout(IpRange ipRange, String domain)
            throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

    public void logout(TunneledIpRange tunneledIpRange, String domain)
            throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

    public void logout(com.lorsaza.management.common.Vlan vlan, String domain)
            throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException, WrapperException;

    public void close()
            throws WrapperException;

    /**
     * The string-based forms declare the checked InterruptedException and IOException, so callers
     * must catch or declare them.
     */
    public void logout(String name, String[] mappings, String[] mappingTypes, String domain)
            throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, NumberFormatException, SubscriberMappingException, InterruptedException, IOException, WrapperException;

    /**
     * Same as the form above, without a domain argument.
     */
    public void logout(String name, String[] mappings, String[] mappingTypes)
            throws SubscriberIllegalName, SubscriberDoesNotExistException, SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, NumberFormatException, SubscriberMappingException, InterruptedException, IOException, WrapperException;

    /**
     * Property keys and values come as separate string arrays.
     */
    public void login(String name, String[] mappings, String[] mappingTypes, String[] propertyKeys, String[] propertyValues, String domain, boolean additive, boolean flag)
            throws SubscriberDomainMappingException, DomainNotFoundException, NumberFormatException, SubscriberIllegalName, NotASubscriberDomainException, ValueDoesNotMeetConstraintsException, SubscriberMappingException, InterruptedException, IOException, WrapperException;

    /**
     * Mapping types here are a short array rather than strings; this form also takes property
     * flags, a timeout and four extra arrays.
     */
    public void login(String name, String[] mappings, short[] mappingTypes, String[] propertyKeys, String[] propertyValues, boolean[] propertyFlags, String domain, boolean additive, int timeout, String[] extraKeys, long[] extraValues, String[] extraNames, String[] extraData, boolean flag)
            throws SubscriberDomainMappingException, DomainNotFoundException, NumberFormatException, SubscriberIllegalName, NotASubscriberDomainException, ValueDoesNotMeetConstraintsException, SubscriberMappingException, InterruptedException, IOException, WrapperException;
}
