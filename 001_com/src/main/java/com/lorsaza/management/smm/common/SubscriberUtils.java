/*
 * Static helpers that change a Subscriber's name, domain, properties, IP ranges and sync state,
 * mostly by delegating to the Subscriber itself or, for the domain, to SubscriberUtilsGateway. The
 * IP-range helpers wrap a plain IpRange in IpRangeAndExpirationTime before passing it on, and a
 * mapping failure when adding comes back as false rather than an exception.
 */
package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.SubscriberUtilsGateway;

public class SubscriberUtils
{
    //********************** PUBLIC MEMBERS *******************************//

    public static String setName(Subscriber s, String name)
    throws SubscriberIllegalName
    {
        // The old name is read before the change so the caller gets it back.
        String oldName = s.getSubscriberName().toString();
        s.setName( new SubscriberName( name));
        return oldName;
    }

    public static boolean addDomain(Subscriber s, String domain) 
    {
        // A domain is set only when none is present; a subscriber that already has one, even the
        // same one, keeps it and false is returned.
        if( s.getDomain() == null) {
            SubscriberUtilsGateway.setDomain( s, domain);
            return true;
        }

        return false;
    }

    public static boolean removeDomain( Subscriber s, String domain) 
    {
        String d = s.getDomain();
        // The domain is cleared only when it matches the given one; checking d for null first
        // keeps a subscriber with no domain away from equals.
        if(d != null && d.equals( domain)) {
            SubscriberUtilsGateway.clearDomain( s);
        }
        return true;
    }

    public static SubscriberProperty setProperty(Subscriber s, String key, SubscriberProperty property)
    {
        return s.setProperty( key, property);
    }
    
    public static Object setCustomProperty(Subscriber s, String key, Object property)
    {
        return s.setCustomProperty( key, property);
    }

    public static boolean addIpRange(Subscriber s, IpRange ip, int[] errCode) 
    {
        try {
            s.addIpRange( new IpRangeAndExpirationTime( ip));
            return true;
        }
        catch( SubscriberMappingException e) {
            return false;
        }
    }

    public static boolean removeIpRange(Subscriber s, IpRange ip)
    {
        s.removeIpRange( ip);
        return true;
    }

    public static boolean removeAllIpRanges(Subscriber s) 
    {
        s.removeAllIpRanges();
        return true;
    }

    public static boolean removeConflictingIpRange(Subscriber s, IpRange ip) 
    {
        s.removeConflictingIpRange( new IpRangeAndExpirationTime(ip));
        return true;
    }

    public static void setAssignedRucNum(Subscriber s, byte rucNum) 
    {
        s.setAssignedRucNum( rucNum);
    }

    public static String showDebug(Subscriber s) 
    {
        return s.toString();
    }
    
    public static void removeAllDomains(Subscriber s) 
    {
    	SubscriberUtilsGateway.clearDomain(s);	
    }
    
    public static void synchronize(Subscriber s, Subscriber subscriber, boolean isMappingAdditive)
    { 
    	s.synchronize(subscriber, isMappingAdditive);
   
    }
}
