/*
 * Models one subscriber: a name, an optional domain, network mappings, three property maps, an
 * assigned RUC number and an opaque applicative state with its timestamp. Mappings are either
 * plain IP ranges that carry expiration times, or tunneled IP ranges and communities; the two
 * kinds cannot coexist. Every constructor and factory funnels into init, which adds each mapping
 * through the add methods, and these reject conflicts through checkConflicts. The maps hold
 * tunables (SubscriberProperty values), custom properties (numeric values) and string attributes.
 * Serialization writes a version int followed by a hand-built field layout, and reading dispatches
 * on that int.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Subscriber  implements Serializable {

    /**
     * Fixed so that streams written earlier still match this class when Java serialization checks
     * the class identity.
     */
    static final long serialVersionUID = -7253582212666985882L;
    /**
     * Written as the leading int of every serialized record; readObjectData treats 1 and 2 as the
     * current layout, and 2 adds the trailing attribute block.
     */
    static final int VERSION = 2;

    /**
     * Default of rucNumber; showDebug reports this value as "no specific RUC assigned".
     */
    public static final byte RUC_DONT_CARE = 0;
    public static final byte RUC_1 = 1;
    public static final byte RUC_2 = 2;
    public static final byte RUC_3  = 3;
    public static final long PARTY_NO_AGING = -1;
    public static final long PARTY_DEFAULT_AGING = 0;

    /**
     * Whole IPv4 space, used as the range of each tunneled mapping built from a VLAN.
     */
    public static final String FULL_RANGE_IP = "0.0.0.0/0";
        
    /**
     * Used only by readFromStream, which sets name and domain and then lets readObjectData fill
     * the maps and mappings; the maps stay null until that happens.
     */
    private Subscriber() {
    }
    
    public String getaddOnPackages() {
        return addOnPackages;
    }

    public void setaddOnPackages(String addOnPackages) {
        this.addOnPackages = addOnPackages;
    }
    
    /**
     * Full form without attributes; it passes null attribute arrays through init, so the attribute
     * map ends up empty.
     */
    private Subscriber(SubscriberName name, 
                       IpRangeAndExpirationTime[] ipAddrs,
                       TunneledIpRange[] tunneledIps,
                       Community[] comm,
                       String domain, 
                       String[] customKeys, 
                       Object[] customProperties,
                       String[] keys, 
                       SubscriberProperty[] properties,
                       String anonGroupName,
                       boolean isStatic) throws SubscriberMappingException,
                                                SubscriberIpCongestionException {
         init(name, ipAddrs, tunneledIps,comm,domain, customKeys, customProperties,
                   keys, properties, anonGroupName,isStatic);
           
    }

    private Subscriber(SubscriberName name, 
                       IpRangeAndExpirationTime[] ipAddrs,
                       TunneledIpRange[] tunneledIps,
                       Community[] comm,
                       String domain, 
                       String[] customKeys, 
                       Object[] customProperties,
                       String[] keys, 
                       SubscriberProperty[] properties,
                       String anonGroupName,
                       boolean isStatic,
                       String []attNames,
                       String []attValues) throws SubscriberMappingException,
                                                SubscriberIpCongestionException {
         init(name, ipAddrs, tunneledIps,comm,domain, customKeys, customProperties,
                   keys, properties, anonGroupName,isStatic,attNames,attValues);
           
    }
    /**
     * Adapts plain IpRange arrays by converting them to ranges with expiration data; domain and
     * anonymous group are left null.
     */
    private Subscriber(SubscriberName name, 
                       IpRange[] ipAddrs,
                       TunneledIpRange[] tunneledIps,
                       Community[] comm,
                       String[] customKeys, 
                       Object[] customProperties,
                       String[] keys, 
                       SubscriberProperty[] properties,
                       boolean isStatic) throws SubscriberMappingException,
                                                SubscriberIpCongestionException {
         this(name,IPUtilities.convertIpArrayToIpAndExpTimeArray(ipAddrs),tunneledIps,comm,(String)null,
                  customKeys, customProperties, keys, properties,null,isStatic);
    }

    
    /**
     * Builds a subscriber from a SubscriberMappings bundle with domain null and isStatic false;
     * any mapping conflict inside the bundle surfaces as the declared exceptions.
     */
    public static Subscriber createSubscriber(SubscriberName name, 
                                              SubscriberMappings subMappings, 
                                              String[] customKeys,
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties)
         throws SubscriberMappingException, SubscriberIpCongestionException {

        return new Subscriber(name, subMappings.getIpRanges(), subMappings.getTunneledIpRanges(), 
                         subMappings.getCommunities(), customKeys, customProperties,keys, properties, false);
    }

    public static Subscriber createSubscriber(SubscriberName name, 
                                              SubscriberMappings subMappings, 
                                              String[] customKeys,
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties,
                                              String []attNames,
                                              String []attValues)
         throws SubscriberMappingException, SubscriberIpCongestionException {

        return new Subscriber(name, subMappings.getIpRanges(), subMappings.getTunneledIpRanges(), 
                         subMappings.getCommunities(), customKeys,customProperties,keys, properties, false,attNames,attValues);
    }

    /**
    * Convert a SubscriberData entity to Subscriber object,
    * can be used only if the sub-mappings are available 
    **/
    public static Subscriber createSubscriber(DataRepository.SubscriberData sub){
        try{
            //create PropertyValues
            SubscriberProperty [] propVals = null;
            Integer [] values =
                    ArrayUtilities.convertToBasicTypeEncapsulatorArray(sub.getTunableValues());

            // A null tunable array leaves propVals null, and init then skips setProperties when
            // the tunable names are also null.
            if (values != null) {
                propVals  = new SubscriberProperty[values.length] ;
                for (int i=0;i<propVals.length;i++)
                    propVals[i] = new SubscriberProperty(values[i]);
            }


            DataRepository.SubscriberMappingsData subMappings = sub.getMappings();
            Subscriber s = new Subscriber(new SubscriberName(sub.getName()),
                    IPUtilities.createIpRangesAndExpTime(subMappings.getIPs(),
                       subMappings.getIPsP2(), 
                       subMappings.getSignificantBits(),
                       subMappings.getIPV6Prefix(),
                       sub.getLeases()),
                    IPUtilities.createTunneledIpRanges(subMappings.getTunneledIps(), 
                       subMappings.getTunneledSignificantBits(), 
                       subMappings.getTunneledVpns(),
                       subMappings.getCommunitiesOfTunneledIps()),
                    IPUtilities.createCommunities(subMappings.getCommunities(),
                       subMappings.getCommunityVpns()), 
                    sub.getDomain(),
                    sub.getPropertyNames(),
                    ArrayUtilities.convertToBasicTypeEncapsulatorArray(sub.getPropertyValues()),
                    sub.getTunableNames(), 
                    propVals,
                    null,
                    false,
                    sub.getAttributeNames(),sub.getAttributeValues());

            // Override is forced so that the stored state replaces the empty initial state
            // whatever its timestamp.
            s.setApplicativeState(sub.getState(),sub.getStateTimeStamp(),true);
            s.setaddOnPackages(sub.getAddOnPackages());
            return s;
        } catch (SubscriberIllegalName  sin){
            throw new RuntimeException("Unexpected illegal name error " + sub.getName());
        } catch (SubscriberMappingException se){
            throw new RuntimeException("Unexpected subscriber mappings excepion "+ sub.getName());
        }
    }
    
    /**
     * Protected VLAN-based forms; every VLAN is turned into a tunneled range by the private
     * constructor further down.
     */
    protected Subscriber(SubscriberName   name, 
                         IpRange[]          ipAddrs, 
                         Vlan[]             vlans,                          
                         String[]           customKeys, 
                         Object[]           customProperties,
                         String[]           keys, 
                         SubscriberProperty[]    properties)
        throws SubscriberMappingException, SubscriberIpCongestionException {
        this(name, IPUtilities.convertIpArrayToIpAndExpTimeArray(ipAddrs), vlans, null, customKeys, customProperties, keys, 
              properties, null);
    }
    
    protected Subscriber(SubscriberName   name, 
                         IpRangeAndExpirationTime[]          ipAddrs, 
                         Vlan[]             vlans, 
                         String[]           customKeys, 
                         Object[]           customProperties,
                         String[]           keys, 
                         SubscriberProperty[]    properties)
    throws SubscriberMappingException, SubscriberIpCongestionException {
        this(name, ipAddrs, vlans, null, customKeys, customProperties, keys, properties, null);
    }

    /**
     * Factory forms taking VLANs: they differ only in accepting IpRange or
     * IpRangeAndExpirationTime, and in an optional anonymous group name, which makes
     * isAnonymousGroup true when it is non-null.
     */
    public static Subscriber createSubscriber(SubscriberName name, 
                                              IpRange[] ipAddrs,
                                              Vlan[] vlans,
                                              String[] customKeys, 
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties,
                                              String anonGroupName) throws SubscriberMappingException,
                                                                               SubscriberIpCongestionException {
        return new Subscriber(name, IPUtilities.convertIpArrayToIpAndExpTimeArray(ipAddrs), vlans, null,
                         customKeys, customProperties, keys, properties, anonGroupName);
    }

    public static Subscriber createSubscriber(SubscriberName name, 
                                              IpRangeAndExpirationTime[] ipAddrs,
                                              Vlan[] vlans,
                                              String[] customKeys, 
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties,
                                              String anonGroupName) throws SubscriberMappingException,
                                                                               SubscriberIpCongestionException {
        return new Subscriber(name, ipAddrs, vlans, null,
                         customKeys, customProperties, keys, properties, anonGroupName);
    }

    public static Subscriber createSubscriber(SubscriberName name, 
                                              IpRange[] ipAddrs,
                                              Vlan[] vlans,
                                              String[] customKeys, 
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties)
         throws SubscriberMappingException, SubscriberIpCongestionException {
        return new Subscriber(name, IPUtilities.convertIpArrayToIpAndExpTimeArray(ipAddrs), vlans, null,
                         customKeys, customProperties, keys, properties, null);
    }

    public static Subscriber createSubscriber(SubscriberName name, 
                                              IpRangeAndExpirationTime[] ipAddrs,
                                              Vlan[] vlans,
                                              String[] customKeys, 
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties)
         throws SubscriberMappingException, SubscriberIpCongestionException {
        return new Subscriber(name, ipAddrs, vlans, null,
                         customKeys, customProperties, keys, properties, null);
    }


    /**
     * The labels argument is forwarded to the private constructor that builds tunneled ranges from
     * the VLANs.
     */
    public static Subscriber createSubscriber(SubscriberName name, 
                                              IpRangeAndExpirationTime[] ipAddrs,
                                              Vlan[] vlans,
                                              BgpLabel[] labels,
                                              String[] customKeys, 
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties)
         throws SubscriberMappingException, SubscriberIpCongestionException {
        return new Subscriber(name, ipAddrs, vlans, labels, null,
                         customKeys, customProperties, keys, properties, null);
    }


    /**
     * Validates the raw name by constructing a SubscriberName, so an illegal name is reported as
     * SubscriberIllegalName before any mapping is added.
     */
    public static Subscriber createSubscriber(String name, 
                                              IpRange[] ipAddrs, 
                                              Vlan[] vlans, 
                                              String[] customKeys, 
                                              Object[] customProperties,
                                              String[] keys, 
                                              SubscriberProperty[] properties)
    throws SubscriberMappingException, SubscriberIllegalName {
    return new Subscriber(new SubscriberName(name), IPUtilities.convertIpArrayToIpAndExpTimeArray(ipAddrs), vlans, null,
                     customKeys, customProperties, keys, properties, null);
    }
    
    private Subscriber(SubscriberName   name, 
                       IpRangeAndExpirationTime[]    ipAddrs,
                       Vlan[] vlans,
                       String domain,
                       String[] customKeys, 
                       Object[] customProperties,
                       String[] keys, 
                       SubscriberProperty[] properties,
                       String anonGroupName) throws SubscriberMappingException, SubscriberIpCongestionException { 
      this(name, ipAddrs, vlans, null, domain,
              customKeys, customProperties, keys, properties, anonGroupName);
    }


    private Subscriber(SubscriberName   name, 
                       IpRangeAndExpirationTime[]    ipAddrs,
                       Vlan[] vlans,
                       BgpLabel[] labels,
                       String domain,
                       String[] customKeys, 
                       Object[] customProperties,
                       String[] keys, 
                       SubscriberProperty[] properties,
                       String anonGroupName) throws SubscriberMappingException, SubscriberIpCongestionException { 
        TunneledIpRange[] tunneledIps = null;
        if (vlans != null && vlans.length>0) {
            tunneledIps = new TunneledIpRange[vlans.length];
            for (int i = 0; i < vlans.length; i++) {
                tunneledIps[i] = new TunneledIpRange(IPUtilities.parseToRange(FULL_RANGE_IP), 
                                             vlans[i].getVlan()+"");
            }
        }
        // No communities can be supplied through the VLAN path.
        Community[] comms= null;
        
        init(name, ipAddrs, tunneledIps,comms,domain, customKeys, customProperties,
                   keys, properties, anonGroupName,false);
    }

    /**
     * Attribute-carrying form used by the SubscriberMappings factory; the domain argument passed
     * to init is read from the field, which has not been set yet at this point.
     */
    private Subscriber(SubscriberName   name, 
                       IpRange[] ranges, 
                       TunneledIpRange[] tunneledIpRanges,
                       Community[] comms,
                       String[] customKeys, 
                       Object[] customProperties,
                       String[] keys, 
                       SubscriberProperty[] properties,boolean isStatic,String []attNames, String[] attValues) 
        throws  SubscriberIpCongestionException,SubscriberMappingException {        
        init(name, IPUtilities.convertIpArrayToIpAndExpTimeArray(ranges), tunneledIpRanges , comms,domain,customKeys,customProperties,
                   keys, properties, null,isStatic,attNames,attValues);
     }
    
    
    /**
     * Convenience overload that passes no attribute arrays.
     */
    private void init(SubscriberName   name, 
                      IpRangeAndExpirationTime[]          _ipAddrs,
                      TunneledIpRange[]  _tunneledIpAddrs,
                      Community[] comms,
                      String             domain,
                      String[]           customKeys, 
                      Object[]           customProperties, 
                      String[]           keys, 
                      SubscriberProperty[]    properties,
                      String             anonGroupName,
                      boolean isStatic) throws SubscriberMappingException, 
                                                                                    SubscriberIpCongestionException {
        init(name, _ipAddrs, _tunneledIpAddrs,comms,domain, customKeys, customProperties,keys, properties, anonGroupName,isStatic,null,null);
    }
    /**
     * Sets the name first, then adds the IP ranges, tunneled ranges and communities in that order,
     * so a subscriber given both kinds fails on the first tunneled range or community. The
     * tunable, custom and attribute maps are then created. Each pair of key and value arrays must
     * be both null or both non-null with equal lengths, or an IllegalArgumentException is thrown.
     */
    private void init(SubscriberName   name, 
                      IpRangeAndExpirationTime[]          _ipAddrs,
                      TunneledIpRange[]  _tunneledIpAddrs,
                      Community[] comms,
                      String             domain,
                      String[]           customKeys, 
                      Object[]           customProperties, 
                      String[]           keys, 
                      SubscriberProperty[]    properties,
                      String             anonGroupName,
                      boolean             isStatic,
                      String []   attNames,
                      String [] attValues) 
                            throws SubscriberMappingException, 
                                                                                    SubscriberIpCongestionException {
        
        if (name == null)
            throw new IllegalArgumentException("null SubscriberName");

        subscriberName = name;
        int i;
        
        if (_ipAddrs != null) {
            for (i = 0; i < _ipAddrs.length; i++) {
                addIpRange(_ipAddrs[i]);
            }
        }

        if (_tunneledIpAddrs != null) {
            for (i = 0; i < _tunneledIpAddrs.length; i++) {
                addTunneledIpRange(_tunneledIpAddrs[i]);
            }            
        }

        if (comms != null) {
            for (i = 0; i < comms.length; i++) {
                addCommunity(comms[i]);
            }
        }

        this.domain = domain;

        // Sizing the map from the number of keys avoids rehashing while setProperties fills it.
        if(keys != null)
            variableProps = new HashMap(keys.length);
        else
            variableProps = new HashMap();
        setProperties(keys, properties);

        // Both arrays null means no custom properties; exactly one being null is rejected just
        // below.
        if (customKeys == null && customProperties == null)
            customProps = new HashMap();
        else
        {
            if (customKeys == null || customProperties == null || customKeys.length != customProperties.length)
                throw new IllegalArgumentException("customKeys array does not match customProperties array");

            customProps = new HashMap(customKeys.length);
            for(i = 0; i < customKeys.length;i++) 
            {
                try 
                {
                    // Custom values must read as a long through toString, so "42" is accepted
                    // while "4.2" or "abc" makes the whole construction fail with the key's name;
                    // a null value raises NullPointerException here.
                    Long.parseLong(customProperties[i].toString());
                    setCustomProperty(customKeys[i] , customProperties[i]);
                }
                catch (NumberFormatException ex) 
                {
                    throw new IllegalArgumentException(customKeys[i] + " is not an integer value");
                }
            }
        }

        if (attNames == null && attValues == null)
            attributeProps = new HashMap();
        else
        {
            if (attNames == null || attValues == null || attNames.length != attValues.length)
                throw new IllegalArgumentException("attNames array does not match attValues array");

            attributeProps = new HashMap(attNames.length);
            for(i = 0; i < attNames.length;i++) 
            {
                setAttribute(attNames[i] , attValues[i]);
            }
        }
        // These two are assigned last, after every step that can throw, so a failed construction
        // never yields an object anyway.
        this.anonGroupName = anonGroupName;
        this.isStatic = isStatic;

    }


    /**
     * Applies each pair through setProperty, so an existing key is replaced only when the incoming
     * property asks to overwrite. Both arrays null is a no-op; a mismatch throws before any entry
     * is applied.
     */
    public void setProperties(String[] keys, SubscriberProperty[] properties)
    {
        if ((keys != null || properties != null)){
            
            if(keys == null || properties == null || keys.length != properties.length)
                throw new IllegalArgumentException("keys array does not match properties array");

            for (int i = 0;i<keys.length;i++)
                setProperty(keys[i], properties[i]);
        }
    }

    /**
     * Like setProperties, but it ignores the overwrite flag and fills only keys that are absent,
     * keeping every existing value.
     */
    public void setNonExistingProperties(String[] keys, SubscriberProperty[] properties)
    {
        if ((keys != null || properties != null)){
            
            if(keys == null || properties == null || keys.length != properties.length)
                throw new IllegalArgumentException("keys array does not match properties array");

            for (int i = 0;i<keys.length;i++)
                if(!variableProps.containsKey(keys[i]))
                    variableProps.put(keys[i], properties[i]);
        }
    }

    /**
     * Pairs with writeToStream(OutputStream): both wrap the raw stream in an object stream, so the
     * stream header written by one is consumed by the other.
     */
    public static Subscriber readFromStream(InputStream s,  SubscriberName subscriberName, String domain) throws
                                                                             IOException {

        return readFromStream(new ObjectInputStream(s),subscriberName, domain);

    }
                                                                             
    /**
     * The stream carries no name or domain, so the caller supplies them; anonGroupName and
     * addOnPackages are not part of the stream and stay null.
     */
    public static Subscriber readFromStream(ObjectInputStream s,  SubscriberName subscriberName, String domain) throws
                                                                             IOException {

        Subscriber subscriber = new Subscriber();
        subscriber.subscriberName = subscriberName;
        subscriber.domain = domain;

        subscriber.readObjectData(s);
        return subscriber;
    }
    
  
    /**
     * Java serialization hook for this class; unlike readFromStream it reads the name bytes and
     * the domain from the stream before the versioned data, mirroring writeObject.
     */
    private void readObject(ObjectInputStream s) throws IOException{
        
        try {
            subscriberName = new SubscriberName((byte[])s.readObject());            
            domain = (String)s.readObject();
            readObjectData(s);

        } catch(ClassNotFoundException e) {
            throw new InvocationException(e);            
        }
    }
    
    /**
     * The leading int picks the layout. 1 and 2 use the current field order, and 2 then appends an
     * attribute count and key/value pairs. Any negative value uses the expiration-time layout.
     * Every other value, including 0, is an older record in which that int is already the number
     * of IP ranges; for example 3 means three (ip, mask) pairs follow.
     */
    private void readObjectData(ObjectInputStream s) throws IOException
    {
        int version = s.readInt();
        // Created before dispatching so that every layout, including the ones without attributes,
        // leaves a usable empty map.
        attributeProps = new HashMap();
        if(version == 1 || version == 2)        // read data of version 1; version 2 adds the attributes
        {
            readObjectDataVersion1(s);
            try {
                for (int i = version == 2 ? s.readInt() : 0; i > 0; i--)
                    attributeProps.put(s.readObject(), s.readObject());
            } catch (ClassNotFoundException e) {
                throw new InvocationException(e);
            }
        }
        else if(version < 0)    // version -1 - IP ranges with expiration time
        {
            readObjectDataVersionMinus1(s);
        }
        else                    // old Subscriber version
        {
            readObjectDataOldVersion(version, s);
        }
    }
    
    
    /**
     * Older layout: the count l was already consumed as the version int. Then come l (ip, mask)
     * long pairs without expiration times, a count of tunneled entries stored as single shorts,
     * the custom and tunable maps, the RUC number as an int, and the applicative state length,
     * bytes and time.
     */
    private void readObjectDataOldVersion(int l, ObjectInputStream s) throws IOException {

         try {
             // A count of zero leaves the field null rather than an empty array, matching how
             // hasIpRangeMappings tests for mappings.
             if (l == 0)
                 ipAddrs = null;
             else {
                 ipAddrs = new IpRangeAndExpirationTime[l];
                 for (int i = 0; i < l; i++) {
                     long ip = s.readLong();
                     long mask = s.readLong();
                     ipAddrs[i] = new IpRangeAndExpirationTime(IpRange.createFromMask(ip, mask));
                 }
             }

             l = s.readInt();
             if (l == 0)
                 tunneledIpAddrs = null;
             else {
                 tunneledIpAddrs = new TunneledIpRange[l];
                 for (int i = 0; i < l; i++) {
                     short v = s.readShort();
                     tunneledIpAddrs[i] = new TunneledIpRange(v);
                 }
             }
             customProps = new HashMap();
             for (int i = s.readInt(); i > 0; i--) {
                 String key = (String) s.readObject();
                 customProps.put(key, s.readObject());
             }
             variableProps = new HashMap();
             for (int i = s.readInt(); i > 0; i--) {
                 String key = (String) s.readObject();
                 variableProps.put(key, s.readObject());
             }
             // The RUC number is stored as a full int and narrowed back to a byte here.
             rucNumber = (byte) s.readInt();
             
             l = s.readInt();
             // A zero-length state carries no timestamp, so the time is reset to 0 rather than
             // read.
             if (l == 0) {
                 applicativeState = null;
                 applicativeStateTime = 0;
             }
             else {
                 applicativeState = new byte[l];
                 s.read(applicativeState,0,l);
                 applicativeStateTime = s.readLong();
             }

         } catch(java.lang.ClassNotFoundException e) {
             throw new InvocationException(e);
         }
    }
    
    /**
     * Negative-version layout: IP ranges carry a third long with the expiration time, and tunneled
     * entries are still single shorts; the remaining fields follow the older layout.
     */
    private void readObjectDataVersionMinus1(ObjectInputStream s) throws IOException {

         try {
             int l = s.readInt();
             if (l == 0)
                 ipAddrs = null;
             else {
                 ipAddrs = new IpRangeAndExpirationTime[l];
                 for (int i = 0; i < l; i++) {
                     long ip = s.readLong();
                     long mask = s.readLong();
                     long expTime = s.readLong();
                     ipAddrs[i] = new IpRangeAndExpirationTime(IpRange.createFromMask(ip, mask), expTime);
                 }
             }

             l = s.readInt();
             if (l == 0)
                 tunneledIpAddrs = null;
             else {
                 tunneledIpAddrs = new TunneledIpRange[l];
                 for (int i = 0; i < l; i++) {
                     short v = s.readShort();
                     tunneledIpAddrs[i] = new TunneledIpRange(v);
                 }
             }
             customProps = new HashMap();
             for (int i = s.readInt(); i > 0; i--) {
                 String key = (String) s.readObject();
                 customProps.put(key, s.readObject());
             }
             variableProps = new HashMap();
             for (int i = s.readInt(); i > 0; i--) {
                 String key = (String) s.readObject();
                 variableProps.put(key, s.readObject());
             }
             rucNumber = (byte) s.readInt();
             
             l = s.readInt();
             if (l == 0) {
                 applicativeState = null;
                 applicativeStateTime = 0;
             }
             else {
                 applicativeState = new byte[l];
                 s.read(applicativeState,0,l);
                 applicativeStateTime = s.readLong();
             }

         } catch(java.lang.ClassNotFoundException e) {
             throw new InvocationException(e);
         }
    }


    /**
     * Current layout, shared by versions 1 and 2: IP ranges with expiry, custom map, tunable map,
     * RUC, applicative state, then tunneled ranges as (ip, mask, vpn), communities as (value,
     * vpn), and finally isStatic. The order must stay identical to writeObjectDataVersion1.
     */
    private void readObjectDataVersion1(ObjectInputStream s) throws IOException {

        try {
            int l = s.readInt();
            if (l == 0)
                ipAddrs = null;
            else {
                ipAddrs = new IpRangeAndExpirationTime[l];
                for (int i = 0; i < l; i++) {
                    long ip = s.readLong();
                    long mask = s.readLong();
                    long expTime = s.readLong();
                    ipAddrs[i] = new IpRangeAndExpirationTime(IpRange.createFromMask(ip, mask), expTime);
                }
            }

            customProps = new HashMap();
            for (int i = s.readInt(); i > 0; i--) {
                String key = (String) s.readObject();
                customProps.put(key, s.readObject());
            }

            variableProps = new HashMap();
            for (int i = s.readInt(); i > 0; i--) {
                String key = (String) s.readObject();
                variableProps.put(key, s.readObject());
            }

            rucNumber = (byte) s.readInt();
            
            l = s.readInt();
            if (l == 0) {
                applicativeState = null;
                applicativeStateTime = 0;
            }
            else {
                applicativeState = new byte[l];
                s.read(applicativeState,0,l);
                applicativeStateTime = s.readLong();
            }            

            l = s.readInt();
            if (l == 0)
                tunneledIpAddrs = null;
            else {
                tunneledIpAddrs = new TunneledIpRange[l];
                for (int i = 0; i < l; i++) {
                    long ip = s.readLong();
                    long mask = s.readLong();
                    String vpn = (String) s.readObject();
                    tunneledIpAddrs[i] = new TunneledIpRange(IpRange.createFromMask(ip, mask), vpn);
                }
            }

            l = s.readInt();
            if (l == 0)
                communities = null;
            else {
                communities = new Community[l];
                for (int i = 0; i < l; i++) {
                    long comm = s.readLong();
                    String vpn = (String) s.readObject();
                    communities[i] = new Community(comm, vpn);
                }
            }

            isStatic = s.readBoolean();

        } catch (java.lang.ClassNotFoundException e) {
            throw new InvocationException(e);
        }
    }

    /**
     * Writes a fresh object-stream header before the record and flushes so the bytes reach the
     * underlying stream; read it back with readFromStream(InputStream).
     */
    public void writeToStream(OutputStream s) throws IOException {        
        ObjectOutputStream s1 = new ObjectOutputStream(s);
        writeToStream(s1);
        s1.flush();
    }

    /**
     * Writes only the version and the data, not the name or domain; readFromStream expects the
     * caller to supply those two.
     */
    public void writeToStream( ObjectOutputStream s) throws IOException {       
       s.writeInt(VERSION);
       writeObjectData(s);
   }
    
    
    /**
     * Java serialization hook; it writes the name as its raw bytes and the domain ahead of the
     * versioned data, which is the order readObject expects.
     */
    private void writeObject(ObjectOutputStream s) throws IOException{        
        s.writeObject(subscriberName.getBytes());
        s.writeObject(domain);
        s.writeInt(VERSION);
        writeObjectData(s);
    }

    
    /**
     * Writes the version-1 body and then the attribute block, so the output matches VERSION 2 as
     * read by readObjectData.
     */
    public void writeObjectData(ObjectOutputStream s) throws IOException {       
       writeObjectDataVersion1(s);
       s.writeInt(attributeProps.size());
       for (Iterator i=attributeProps.keySet().iterator(); i.hasNext(); ) {
           Object key = i.next();
           s.writeObject(key);
           s.writeObject(attributeProps.get(key));
       }
    }

 
    /**
     * Common prefix of the current layout. Custom keys are cast to String while writing, so a
     * non-String key would raise ClassCastException here. Map iteration order is whatever HashMap
     * yields, and the reader does not depend on it.
     */
    private void writeObjectDataVersionMinus1(ObjectOutputStream s) throws IOException {
       if (ipAddrs == null)        
           s.writeInt(0);
       else {
           s.writeInt(ipAddrs.length);
           for (int i=0; i<ipAddrs.length; i++) {
               s.writeLong(ipAddrs[i].getIpRange().getIpAddr());
               s.writeLong(ipAddrs[i].getIpRange().getIpMask());
               s.writeLong(ipAddrs[i].getExpirationTime());
           }
        }       
       
        s.writeInt(customProps.size());
        for (Iterator i=customProps.keySet().iterator(); i.hasNext(); ) {           
            String key = (String)i.next();
            s.writeObject(key);
            s.writeObject(customProps.get(key));
        }        

       s.writeInt(variableProps.size());
       for (Iterator i=variableProps.keySet().iterator(); i.hasNext(); ) {
           String key = (String)i.next();           
           s.writeObject(key);
           s.writeObject(variableProps.get(key));           
       }        
       
       // Written as an int; the reader narrows it back to a byte.
       s.writeInt(rucNumber);
       // a zero length is read back without a timestamp
       if (applicativeState == null || applicativeState.length == 0)
           s.writeInt(0);
       else {
           s.writeInt(applicativeState.length);
           s.write(applicativeState);
           s.writeLong(applicativeStateTime);
       }

    }

    /**
     * Extends the common prefix with tunneled ranges, communities and the isStatic flag, in the
     * order readObjectDataVersion1 reads them.
     */
    private void writeObjectDataVersion1(ObjectOutputStream s) throws IOException {
       writeObjectDataVersionMinus1(s);

       if (tunneledIpAddrs == null)        
           s.writeInt(0);
       else {
           s.writeInt(tunneledIpAddrs.length);
           for (int i=0; i<tunneledIpAddrs.length; i++) {               
               s.writeLong(tunneledIpAddrs[i].getIpRange().getIpAddr());
               s.writeLong(tunneledIpAddrs[i].getIpRange().getIpMask());
               s.writeObject(tunneledIpAddrs[i].getVpn());               
           }
        }
        
       if (communities == null)        
           s.writeInt(0);
       else {
           s.writeInt(communities.length);
           for (int i=0; i<communities.length; i++) {               
               s.writeLong(communities[i].getCommunity());
               s.writeObject(communities[i].getVpn());
           }
        }
       s.writeBoolean(isStatic);
    }
    
    public void setName(SubscriberName  name){
      subscriberName =  name;
    }
    
    public SubscriberName getSubscriberName(){
        return subscriberName;
    }

    /**
     * Null is refused here; clearDomain is the package-level way to remove the domain.
     */
    public void setDomain(String domain) {
        if (domain == null)
            throw  new IllegalArgumentException("null domain");
        this.domain = domain;
    }


    void clearDomain(){
        this.domain = null;
    }

    public String getDomain(){
        return domain;
    }


    /**
     * Stores the property when it asks to overwrite or when the key is new, returning the previous
     * value (null for a new key). Otherwise it keeps the existing entry and returns it. For
     * example, with key "k" holding A and a non-overwriting B, the map keeps A and A is returned.
     * The property must be non-null.
     */
    public SubscriberProperty setProperty(String key, SubscriberProperty property) {


        if (property.shouldOverwriteIfExists() || (!variableProps.containsKey(key))) 
            return (SubscriberProperty)variableProps.put(key, property);

        return (SubscriberProperty)variableProps.get(key);

    }
    
    public Object setCustomProperty(String key, Object property) {        
        return customProps.put(key, property);
    }
    
    /**
     * Updates the stored range objects in place; with no ranges it does nothing.
     */
    public void setExpirationTimeToAllIps(long expirationTime) {
        if (ipAddrs != null)
            for (int i=0; i<ipAddrs.length; i++)
                ipAddrs[i].setExpirationTime(expirationTime);
    }

      
    public Object removeCustomProperty(String key) {
        return customProps.remove(key);
    }

    
    public SubscriberProperty getProperty(String key) {                
        return (SubscriberProperty)variableProps.get(key);        
    }
    
    public Object getCustomProperty(String key) {                        
        return customProps.get(key);
    }

    public Object getAttributValue(String key) {                        
        return  attributeProps.get(key);
    }

    /**
     * Shorthand for the unfiltered form.
     */
    public String[] getAllPropertyNames(boolean isCustom) {
        return getAllPropertyNames(isCustom,null);
    }
    
    /**
     * Copies the key set first, so removing the filtered names does not touch the subscriber's own
     * maps. The returned order follows HashSet iteration and is unspecified.
     */
    public String[] getAllPropertyNames(boolean isCustom,String []filteredProperties) {
         Set keys;
        if(isCustom)
            keys = new HashSet(customProps.keySet());
        else
            keys = new HashSet(variableProps.keySet());
        if(filteredProperties != null){
            for (int i=0;i<filteredProperties.length;i++)
                keys.remove(filteredProperties[i]);
        }
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * Wraps a plain range so it goes through the same conflict checks and merging as a range with
     * expiry.
     */
    public void addIpRange(IpRange ip)
            throws SubscriberMappingException, SubscriberIpCongestionException {
	    addIpRange(new IpRangeAndExpirationTime(ip));
	}

    /**
     * checkConflicts runs first and throws on any overlap, or when tunneled ranges or communities
     * already exist. The merge loop drops existing ranges that contain or sit inside the new one
     * and appends the new range last, so with the base checkConflicts every existing entry is kept
     * and the array grows by one.
     */
    public void addIpRange(IpRangeAndExpirationTime ip)
        throws SubscriberMappingException, SubscriberIpCongestionException {


        checkConflicts(ip);

        if (ipAddrs == null) {
            ipAddrs = new IpRangeAndExpirationTime[1];
            ipAddrs[0] = ip;
        }
        else {

            IpRangeAndExpirationTime[] tmp = new IpRangeAndExpirationTime[ipAddrs.length+1];
            IpRange ip1;
            int cnt = 0;

            for (int i=0; i<ipAddrs.length; i++) {
                ip1 = ipAddrs[i].getIpRange();

                // An overlapping entry is not copied into tmp; when the new range has no expiry
                // and compares equal, it takes over the old entry's expiration time first.
                if (ip.getIpRange().contains(ip1) || ip1.contains(ip.getIpRange())) {
                    if (ip.getExpirationTime() == 0 && ip.equals(ip1))
                        ip.setExpirationTime(ipAddrs[i].getExpirationTime());
                }

                else {
                    tmp[cnt++] = ipAddrs[i];
                }
            }

            tmp[cnt++] = ip;
            // Trims the array when entries were dropped: with 3 existing entries and 1 dropped,
            // tmp has length 4 but cnt is 3, so the result is copied into a 3-element array.
            if (cnt < tmp.length) {
                ipAddrs = new IpRangeAndExpirationTime[cnt];
                System.arraycopy(tmp, 0, ipAddrs, 0, cnt);
            }
            else {
                ipAddrs = tmp;
            }
        }
    }

    /**
     * Appends in arrival order after checkConflicts has refused plain IP ranges and exact
     * duplicates; the array is reallocated one larger on each add.
     */
    public void addTunneledIpRange(TunneledIpRange tunnIp)
        throws SubscriberMappingException {
	
        checkConflicts(tunnIp);

        if (tunneledIpAddrs == null) {
            tunneledIpAddrs = new TunneledIpRange[1];
            tunneledIpAddrs[0] = tunnIp;
        }
        else {
            TunneledIpRange tmp[] = new TunneledIpRange[tunneledIpAddrs.length + 1];
            System.arraycopy(tunneledIpAddrs, 0, tmp, 0, tunneledIpAddrs.length);
            tmp[tunneledIpAddrs.length] = tunnIp;
            tunneledIpAddrs = tmp;
        }

    }
    
    /**
     * Same append scheme as tunneled ranges, guarded by checkConflicts for communities.
     */
    public void addCommunity(Community community)
    throws SubscriberMappingException {

        checkConflicts(community);

        if (communities == null) {
            communities = new Community[1];
            communities[0] = community;
        }
        else {
            Community tmp[] = new Community[communities.length + 1];
            System.arraycopy(communities, 0, tmp, 0, communities.length);
            tmp[communities.length] = community;
            communities = tmp;
        }

    }

    
    /**
     * Removes only an entry whose range equals the given one; overlapping but unequal ranges stay.
     */
    public void removeIpRange(IpRange ip) {
        if (ipAddrs == null)
            return;

        removeIpRange(new IpRangeAndExpirationTime(ip), true);
    }

    
    public void removeIpRange(IpRangeAndExpirationTime ip) {	
        if (ipAddrs == null)
            return;

        removeIpRange(ip, true);
    }

    /**
     * Sets the field back to null, which is also the state hasIpRangeMappings and getNumberOfIPs
     * treat as having no ranges.
     */
    public void removeAllIpRanges() {
        ipAddrs = null;
    }

    public void removeAllTunneledIpRanges() {

        tunneledIpAddrs = null;
    }

    public void removeAllCommunities() {
        communities = null;
    }

    
    /**
     * remove conflicts for ip
     * @param ip - IpRangeAndExpirationTime
     *
     */
    public void removeConflictingIpRange(IpRangeAndExpirationTime ip) {
        if (ipAddrs != null)
            removeIpRange(ip, false);
    }

    
    /**
     * check if there are conflicts with ip ranges 
     * @param ip - IpRangeAndExpirationTime
     * @throws IllegalArgumentException, SubscriberMappingException, SubscriberIpCongestionException
     * 
     */
    protected void checkConflicts(IpRangeAndExpirationTime ip)
        throws IllegalArgumentException, SubscriberMappingException,
               SubscriberIpCongestionException {

        if (ip == null) {
            throw  new IllegalArgumentException("null IpRange");
        }
        // Non-empty arrays only count here; a null or zero-length tunneled or community array does
        // not block plain IP ranges.
        if ((tunneledIpAddrs != null && tunneledIpAddrs.length > 0) || 
            (communities != null && communities.length > 0))
            throw new SubscriberMappingException("Pure-IP and tunneled IP addresses cannot be assigned to the same subscriber");

        int i;
        IpRange range = ip.getIpRange();
        if (ipAddrs != null) {
            for (i = 0; i < ipAddrs.length; i++) {
                if (range.contains(ipAddrs[i].getIpRange()) || 
                    ipAddrs[i].getIpRange().contains(range)) {
                    throw new SubscriberIpCongestionException(range + " conflicts with " + ipAddrs[i].getIpRange());
                }
            }
        }
    }

    /**
     * Tunneled ranges conflict only on equality, so two different overlapping ranges, or the same
     * range under different VPNs if equals distinguishes them, may both be stored.
     */
    protected void checkConflicts(TunneledIpRange tunnIpRange)
        throws IllegalArgumentException, SubscriberMappingException,
               SubscriberIpCongestionException {

        if (tunnIpRange == null) {
            throw  new IllegalArgumentException("null IpRange");
        }
        
        if (ipAddrs != null && ipAddrs.length > 0)
            throw new SubscriberMappingException("Pure-IP and tunneled IP addresses cannot be assigned to the same subscriber");

        int i;
        
        if (tunneledIpAddrs != null) {
            for (i = 0; i < tunneledIpAddrs.length; i++) {
                if (tunnIpRange.equals(tunneledIpAddrs[i]))
                    throw new SubscriberIpCongestionException(tunnIpRange + " conflicts with " + tunneledIpAddrs[i]);
            }
        }
    }

    /**
     * Communities also conflict only on equality, and are refused when plain IP ranges exist; no
     * check is made against tunneled ranges, so the two can coexist.
     */
    protected void checkConflicts(Community community)
        throws IllegalArgumentException, SubscriberMappingException,
               SubscriberIpCongestionException {

        if (community == null) {
            throw  new IllegalArgumentException("null community");
        }
        
        if (ipAddrs != null && ipAddrs.length > 0)
            throw new SubscriberMappingException("Pure-IP and tunneled IP addresses cannot be assigned to the same subscriber");
        if (communities != null) 
        {
            for (int i = 0; i < communities.length; i++) {
                    if (community.equals(communities[i]))
                        throw new SubscriberIpCongestionException(community.getCommunityAsString() + " conflicts with " + communities[i].getCommunityAsString());
            }
        }
    }


    
    /**
     * Returns null, not an empty array, when no ranges are stored.
     */
    public IpRange[] getAllIpRanges() {
        if (ipAddrs == null)
            return null;

        return IPUtilities.convertIpAndExpTimeArrayToIpArray(ipAddrs);
    }

    /**
     * The array is copied but its elements are shared, so changing an element's expiration time
     * changes this subscriber too.
     */
    public IpRangeAndExpirationTime[] getAllIpRangesAndExpTime() {
        if (ipAddrs == null)
            return null;

        return ipAddrs.clone();
    }


    public boolean hasMappingTo(IpRange ipRange) {
        if (ipAddrs == null)
            return false;

        for (int i=0; i<ipAddrs.length; i++) {
            if (ipAddrs[i].equals(ipRange))
                return true;
        }

        return false;
    }

    /**
     * True even for a zero-length array; the add and remove methods never leave one, because
     * removal sets the field to null when it empties.
     */
    public boolean hasIpRangeMappings() {
        return ipAddrs != null;
    }

    public boolean hasTunneledIpRangeMappings() {
        return tunneledIpAddrs != null;
    }
    
    
    /**
     * This class keeps no VLAN list; VLANs given to constructors are stored as tunneled ranges, so
     * the VLAN queries report none and the VLAN and BGP-label mutators throw
     * UnsupportedOperationException.
     */
    public boolean hasMappingTo(Vlan vlan) {        
        return false;
    }

    
    public boolean hasMappingTo(TunneledIpRange tunnIp) {
        if (tunneledIpAddrs == null)
            return false;

        for (int i=0; i<tunneledIpAddrs.length; i++) {
            if (tunneledIpAddrs[i].equals(tunnIp))
                return true;
        }

        return false;
    }    

    public boolean hasVlanMappings(){
        return false;
    }
        
    public void addVlan(Vlan vlan) throws SubscriberMappingException {
        throw new UnsupportedOperationException("addVlan");
    }

    public boolean hasMplsvpnMappings(){
        return false;
    }

    public void addBgpLabel(BgpLabel label) throws SubscriberMappingException {
        throw new UnsupportedOperationException("addBgpLabel");
    }


    public void removeVlan(Vlan vlan) {
        throw new UnsupportedOperationException("removeVlan");
    }    
    

    public void removeAllVlans() {

        throw new UnsupportedOperationException("removeAllVlans");
    }

    public Vlan[] getAllVlans() {

        return null;
    }

    public BgpLabel[] getAllBgpLabels() {

        return null;
    }

    public void removeAllBgpLabels() {
        throw new UnsupportedOperationException("removeAllBgpLabels");
    }    
    
    /**
     * Exact, case-sensitive match against the single stored domain; a subscriber without a domain
     * returns false.
     */
    public boolean isIntroducedTo(String domainName)
    throws IllegalArgumentException {

        if (domainName == null)
            throw new IllegalArgumentException("null domain");

        return domainName.equals(domain);
    }

    /**
     * Identity is the name alone; mappings, domain and properties are ignored, and hashCode below
     * follows the same rule.
     */
    public boolean equals(Object subscriber) {
        if (subscriber instanceof Subscriber)
            return subscriberName.equals(((Subscriber)subscriber).getSubscriberName());

        return false;
    }
    
    public int hashCode() {
        return subscriberName.hashCode();
    }
    
    public void setAssignedRucNum(byte rucNum) {
        rucNumber = rucNum;
    }
    
    public byte getAssignedRucNum() {
        return rucNumber;
    }
    
    public byte[] getApplicativeState() {
        return applicativeState;
    }

    /**
     * Lazily builds and caches a widened copy of the bytes; Java bytes are signed, so a stored
     * 0xFF reads back as -1. The cache is dropped by the byte setter and by clearApplicativeState,
     * and expects a state to be present.
     */
    int [] getApplicativeStateAsInt(){
        if (applicativeStateAsInt == null){
            applicativeStateAsInt = new int[applicativeState.length];
            for(int i=0;i< applicativeState.length;i++)
                applicativeStateAsInt[i] = applicativeState[i];
        }
        return applicativeStateAsInt;
    }

    public void clearApplicativeState(){
        applicativeStateAsInt=null;
        applicativeState = null;
        applicativeStateTime = 0;
    }
        
    public long getApplicativeStateTime() {
        return applicativeStateTime;
    }

    /**
     * Unless override is requested, a state older than the current one is ignored; the test is
     * strict, so an equal timestamp replaces it. For example, with stored time 100, time 90 is
     * ignored and time 100 is applied.
     */
    public void setApplicativeState(byte [] state,long time, boolean overrideIfOlder) {

        if(!overrideIfOlder && applicativeStateTime>time)
            return;

        applicativeStateAsInt = null;
        applicativeState = state;
        applicativeStateTime = time;
    }

    /**
     * Keeps the given int array as the cached view and stores each value narrowed to a byte, so
     * 300 is stored as 44 while getApplicativeStateAsInt still returns 300.
     */
    void setApplicativeState(int [] state,long time, boolean overrideIfOlder) {

        if(!overrideIfOlder && applicativeStateTime>time)
            return;

        applicativeStateAsInt= state;
        applicativeState = new byte[applicativeStateAsInt.length];
        for (int i=0;i<applicativeStateAsInt.length;i++)
            applicativeState[i] = (byte)applicativeStateAsInt[i];

        applicativeStateTime = time;
    }
    
    

    private void removeIpRange(IpRangeAndExpirationTime ip, boolean onlyEquals) {
        if (ipAddrs == null)
            return;

        IpRange range = ip.getIpRange();
        ArrayList arr = new ArrayList();
        IpRange tmpRange;

        for (int i=0; i<ipAddrs.length; i++) {
            tmpRange = ipAddrs[i].getIpRange();

            if ( (onlyEquals && tmpRange.equals(range)) ||
                 (!onlyEquals &&
                  (tmpRange.contains(range) || range.contains(tmpRange)))) {
                // matching range is dropped
            }
            else {
                arr.add(ipAddrs[i]);
            }
        }

        // Nothing matched, so the existing array object is kept unchanged.
        if (arr.size() == ipAddrs.length)
            return;

        // An emptied list becomes null so the "no ranges" checks keep working.
        if (arr.size() > 0) {
            ipAddrs = (IpRangeAndExpirationTime[])arr.toArray(new IpRangeAndExpirationTime[arr.size()]);
        }
        else {
            ipAddrs = null;
        }

        return;
    }

    public String toString() {
        return showDebug();
    }

    /**
     * Multi-line dump used by toString. For the "packageId" attribute the add-on packages string
     * is appended directly after its value with no separator.
     */
    protected String showDebug() {
        String str="name="+subscriberName+"\nproperties="+ variableProps;

        str+="\ncustom-properties="+ customProps;
        if (ipAddrs != null)
        {
            str=str.concat("\nthere are "+ipAddrs.length+" IP ranges:");
            for (int i=0; i<ipAddrs.length; i++)
                str=str.concat("\n"+ipAddrs[i]);
        }
        else
            str=str.concat("\nno IP addresses");

        if (tunneledIpAddrs != null)
        {
            str=str.concat("\nthere are "+tunneledIpAddrs.length+" Tunneled IPs:");
            for (int i=0; i<tunneledIpAddrs.length; i++)
                str=str.concat("\n"+tunneledIpAddrs[i]);
        }        

        if (communities != null)
        {
            str=str.concat("\nthere are "+communities.length+" Communities:");
            for (int i=0; i<communities.length; i++)
                str=str.concat("\n"+communities[i].getCommunityAsString());
        }
        else
            str=str.concat("\nno VPNs");

        str=str.concat("\nDomain = " + domain);

        if (rucNumber == RUC_DONT_CARE)
            str=str.concat("\nthere in no specific RUC assigned");
        else
            str=str.concat("\nRuc number "+ rucNumber);

        if (applicativeState != null)
            str=str.concat("\nApplicative State @ " + applicativeStateTime + " = " +
                    getApplicativeStateAsString()+'\n');
        else
            str=str.concat("\nno applicative state"+'\n');

        if(attributeProps != null){

            Iterator it = attributeProps.keySet().iterator();
            str=str.concat("\nthere are "+ attributeProps.size() +" Attributes:");
            while (it.hasNext()) {
                Object key = it.next();
                if("packageId".equals(key.toString())) {
                  str=str.concat("\n"+ key.toString()+"="+attributeProps.get(key));
                  if(getaddOnPackages() != null) {
                     str = str.concat(getaddOnPackages());
                  }
                } else
                str=str.concat("\n"+ key.toString()+"="+attributeProps.get(key));
            }
        }
        return str;
    }

    
    /**
     * Uses the first range's expiration as the single lease shown; with no ranges the lease is 0,
     * which prints as "no update".
     */
    protected String getLoginString(String domainName, boolean isAdditive) {

        return getLoginString(
                subscriberName.getName(),
                domainName,
                isAdditive,
                new SubscriberMappings(IPUtilities.convertIpAndExpTimeArrayToIpArray(ipAddrs)),
                (ipAddrs==null?0:(ipAddrs.length>0?ipAddrs[0].getExpirationTime():0)),
                getPropertiesAsString());
    }
    
    protected String getPropertiesAsString() {
        return  variableProps.toString();      
    }
    
    /**
     * Joins pairs as "name=value" separated by commas, e.g. ["a","b"] with [1,2] gives "a=1,b=2".
     * A null array, a length mismatch or empty arrays give "".
     */
    protected static String propertiesToString(String[] names, int[] values)
    {
        if((names == null)||(values == null)||(names.length != values.length)||(names.length==0))
            return "";

        String msg = new String();
        int i = 0;
        for(i = 0; i < names.length - 1; i++)
        {
            msg+= names[i] + "=" + values[i] + ",";
        }
        msg += names[names.length - 1] + "=" + values[names.length - 1];
        return msg;
    }
    
    /**
     * String-valued twin of the int form, with the same empty-string rules.
     */
    protected static String propertiesToString(String[] names, String[] values)
    {
        if((names == null)||(values == null)||(names.length != values.length)||(names.length==0))
            return "";

        String msg = new String();
        int i = 0;
        for(i = 0; i < names.length - 1; i++)
        {
            msg+= names[i] + "=" + values[i] + ",";
        }
        msg += names[names.length - 1] + "=" + values[names.length - 1];
        return msg;
    }
    
    /**
     * Produces one line: name, tunables and domain when they are non-empty, then the mappings text
     * with a lease date when the lease is positive, or "Mappings: none", and finally the additive
     * flag.
     */
    protected static String getLoginString(String subscriberName, String domainName, boolean isAdditive,
                                    SubscriberMappings mappings , long lease, String variableProps)
    {
        StringBuilder sb = new StringBuilder();
	
	 String subDetails = buildLoginSubscriberDetails( subscriberName, domainName, isAdditive,
		                                                    mappings, variableProps);			
        sb.append(subDetails);
	if(mappings !=null && !mappings.isEmpty() ){
            if(lease > 0)
                sb.append(mappings.toString()).append(" (").append(leaseToDateString(lease)).append(")");
            else
                sb.append(mappings.toString());
	}
         else
             sb.append("Mappings: none");
	sb.append(" Is additive: ").append(isAdditive);
	return sb.toString();
    }

    /**
     * Lists every lease after the mappings, each followed by " ,"; two leases of -1 and 0 give "
     * (Infinite ,no update , )".
     */
    protected static String getLoginString(String subscriberName, String domainName, boolean isAdditive,
                                    SubscriberMappings mappings , long [] lease, String variableProps)
    {
        StringBuilder sb = new StringBuilder();
        String subDetails = buildLoginSubscriberDetails( subscriberName, domainName, isAdditive,
                                                        mappings, variableProps);
        sb.append(subDetails);
        if (mappings != null && ! mappings.isEmpty()) {
            if (lease != null)
            {
                sb.append(mappings.toString());
                sb.append(" (");
                for (int i=0; i<lease.length; i++) {
                    sb.append(leaseToDateString(lease[i])).append(" ,");
                }
                sb.append(" )");
            }
            else
                sb.append(mappings.toString());
        }
         else
             sb.append("Mappings: none");
        sb.append(" Is additive: ").append(isAdditive);
        return sb.toString();
    }
        
    /**
     * Empty or null tunable text and domain are skipped, so a bare subscriber named "sub1" yields
     * "Subscriber: sub1 ".
     */
    private static String buildLoginSubscriberDetails( String subscriberName, String domainName, boolean isAdditive,
                                    SubscriberMappings mappings , String variableProps){
        
        StringBuilder sb = new StringBuilder();
        sb.append("Subscriber: ").append(subscriberName).append(" ");
        if (variableProps != null && !variableProps.equals(""))
            sb.append("Properties: ").append(variableProps).append(" ");
        if (domainName != null && !domainName.equals(""))
            sb.append("Domain: ").append(domainName).append(" ");
        
        return sb.toString();
    }

    
    /**
     * A negative lease means no expiry and 0 means no update; any positive value is read as epoch
     * milliseconds and printed with Date's default format.
     */
    private static String leaseToDateString(long lease) {
        if (lease<0)
           return "Infinite";
         else if (lease == 0)
                    return "no update";
                else
                    return ""  + new Date(lease);
    }
    
    /**
     * Joins the signed byte values with ':' after each one, e.g. bytes 1 and -1 give "1:-1:".
     */
    private String getApplicativeStateAsString(){

        String appStateStr = "";
        for (int i=0; i< applicativeState.length; i++)
            appStateStr += applicativeState[i] + ":";
        return appStateStr;
        
    }
        
    /**
     * Merges another subscriber's data into this one. The RUC number is taken only while this
     * subscriber has no IP ranges. Additive mode adds the other's ranges one at a time and skips
     * those refused with SubscriberMappingException; otherwise this subscriber's ranges become a
     * copy of the other's array. Custom properties are overwritten, tunables follow each
     * property's overwrite flag, and the applicative state is taken only if it is not older.
     */
    public void synchronize(Subscriber subscriber, boolean isMappingAdditive) {

        if (ipAddrs == null)
            rucNumber = subscriber.getAssignedRucNum();

        if (isMappingAdditive) {        
            // Reads the other subscriber's field directly, so the same range objects end up shared
            // between the two subscribers.
            IpRangeAndExpirationTime[] ips = subscriber.ipAddrs;
            if (ips != null && ips.length>0)
                for (int i = 0; i < ips.length; i++)
                {
                    try {
                        addIpRange(ips[i]);
                    }
                    catch (SubscriberMappingException ex) {
                    }
                }
        }
          else
            ipAddrs = subscriber.getAllIpRangesAndExpTime();

        if (subscriber.customProps != null)
            customProps.putAll(subscriber.customProps);
            
        if (subscriber.variableProps != null)  {
            Set keys =  subscriber.variableProps.keySet();
            for(Iterator i = keys.iterator(); i.hasNext(); ){
                String k = (String)i.next();
                SubscriberProperty p = subscriber.getProperty(k);
                setProperty(k,p);
            }
                        
        }
            
        setApplicativeState(subscriber.getApplicativeState(),
                subscriber.getApplicativeStateTime(),false);
        
    }
    
    /**
     * Unlike hasIpRangeMappings, this ignores null and zero-length arrays alike.
     */
    public boolean hasMappings(){
        return (ipAddrs != null && ipAddrs.length > 0) || (tunneledIpAddrs != null && tunneledIpAddrs.length > 0)
                || (communities != null && communities.length > 0); 
    }

    /**
     * Dry-runs the conflict checks without changing anything. Supplying both an IP range and a
     * VLAN is refused at once. A refused mapping writes 5 into errCode[0] when an array is given,
     * and the array must then have at least one slot.
     */
    public boolean canAddMapping(IpRangeAndExpirationTime ip, Vlan vlan,int [] errCode){
        if (vlan!= null  && ip != null)
            return false;
        try {
            if (ip != null)
                checkConflicts(ip);
            // The VLAN is checked in its tunneled-range form, matching how VLAN-based constructors
            // store it.
            if (vlan != null)
                checkConflicts(new TunneledIpRange(vlan.getVlan()));
            return true;
        } catch (SubscriberMappingException ex) {
            if (errCode!=null)
                errCode[0] =  5;
            return false;
        }

    }

    public long getTimeStamp(){
        return 0;
    }

    public String getName() {
        return subscriberName.toString();
    }

    /**
     * Wraps the single domain in an array so callers can treat it like a multi-domain result; null
     * when there is no domain.
     */
    public String [] getDomains() {
        if (domain == null)
            return null;
        return new String[]{domain};
    }

    public String[] whereIsIntroduced(){
        return getDomains();
    }

    public boolean isValid(){
        return true;
    }

    public boolean isIntriducedTo(String domain){
        return isIntroducedTo(domain);
    }

    /**
     * Non-throwing check that reports SubscriberName's validation as a boolean.
     */
    public static boolean isSubscriberNameValid(String name){
        try{
            SubscriberName.checkValidity(name);
            return true;
        } catch (SubscriberIllegalName sin){
            return false;
        }
    }

    public boolean isAnonymousGroup(){
        return anonGroupName != null;
    }

    public String getAnonymousGroup(){
        return anonGroupName;
    }

    public boolean isStatic(){
        return isStatic;
    }


    /**
     * Returns the removed values in the same order as the keys, with null for keys that were
     * absent; the keys array must be non-null.
     */
    public Object[] removeProperties(String[] keys){
        Object[] values = new Object[keys.length];
        for(int i=0;i< keys.length;i++)
            values[i] = variableProps.remove(keys[i]);
        return values;
    }
    
    public boolean hasTheSameProperties(Subscriber other) {
        return ArrayUtilities.compare(variableProps, other.variableProps);
    }

    /**
     * Compares the three mapping arrays in turn. Each pair must be both null, or have equal
     * lengths with every entry of the other found somewhere in this one, so order does not matter.
     * A null array and an empty one count as different.
     */
    public boolean hasTheSameMappings(Subscriber other) {
        if (tunneledIpAddrs != null) {
           if (other.tunneledIpAddrs == null)
                return false;
            if (other.tunneledIpAddrs.length != tunneledIpAddrs.length)
                return false;
            
            for (int iOther=0; iOther<other.tunneledIpAddrs.length; iOther++) {
                boolean ok = false;
                
                for (int iThis=0; iThis<tunneledIpAddrs.length; iThis++) {
                    if (tunneledIpAddrs[iThis].equals(other.tunneledIpAddrs[iOther])) {
                        ok = true;
                        break;
                    }                    
                }
                if (!ok) return false;                
            }            
        }
        else {
            if (other.tunneledIpAddrs != null)
                return false;
        }
        
        if (ipAddrs != null) {
           if (other.ipAddrs == null)
                return false;
            if (other.ipAddrs.length != ipAddrs.length)
                return false;
            
            for (int iOther=0; iOther<other.ipAddrs.length; iOther++) {
                boolean ok = false;
                
                for (int iThis=0; iThis<ipAddrs.length; iThis++) {
                    if (ipAddrs[iThis].equals(other.ipAddrs[iOther])) {
                        ok = true;
                        break;
                    }                    
                }
                if (!ok) return false;                
            }            
        }
        else {
            if (other.ipAddrs != null)
                return false;
        }
        
        if (communities != null) {
           if (other.communities == null)
                return false;
            if (other.communities.length != communities.length)
                return false;
            
            for (int iOther=0; iOther<other.communities.length; iOther++) {
                boolean ok = false;
                
                for (int iThis=0; iThis<communities.length; iThis++) {
                    if (communities[iThis].equals(other.communities[iOther])) {
                        ok = true;
                        break;
                    }                    
                }
                if (!ok) return false;                
            }            
        }
        else {
            if (other.communities != null)
                return false;
        }
        
        return true;
    }

    public boolean hasTheSameDomain(Subscriber other) {
        return ArrayUtilities.compare(getDomain(), other.getDomain());
    }

    /**
     * Lets the caller choose between a false result and the original SubscriberIllegalName.
     */
    static public boolean isSubscriberNameValid(String name,boolean throwException) throws SubscriberIllegalName{
        try{
            SubscriberName.checkValidity(name);
            return true;
        }catch (SubscriberIllegalName  sin){
            if (throwException)
                throw sin;
            return false;
        }
    }

    public int getNumberOfIPs() {
        if (ipAddrs == null)
            return 0;
        return ipAddrs.length;
    }

    public int getNumberOfTunneledIPs() {
        if (tunneledIpAddrs == null)
            return 0;
        return tunneledIpAddrs.length;
    }

    public int getNumberOfCommunities() {
        if (communities == null)
            return 0;
        return communities.length;
        
    }

    public int getNumberOfVlans() {
        return 0;
    }

    public int getNumberOfTunables(){
        if (variableProps == null)
            return 0;
        return  variableProps.size();
    }

    public int getNumberOfAttributes(){
        if (attributeProps == null)
            return 0;
        return  attributeProps.size();
    }


    public int getNumberOfProperties(){
        if (customProps == null)
            return 0;
        return  customProps.size();
    }

    /**
     * Builds a fresh bundle; the tunneled and community arrays are the live internal arrays, not
     * copies.
     */
    public SubscriberMappings getMappings(){
        return new SubscriberMappings(getAllIpRanges(), 
                                      getAllTunneledIpRanges(),
                                      getAllCommunities());
    }

      
    /**
     * Overload without attribute outputs.
     */
    public void fillSubscriberDetails(long [] ips, int[] significantBits,long[] leases,
             long []tunnIps, int[] tunnSignificantBits,String[] vpns,
             long []comms, String[] communityVpns,
             String []tunableNames, int []tunableValues, 
             boolean[] overrideIfExists,String [] propertyNames, long [] propertyValues){

        fillSubscriberDetails( ips,  significantBits, leases,
             tunnIps, tunnSignificantBits, vpns,
             comms, communityVpns,
             tunableNames, tunableValues, 
             overrideIfExists, propertyNames, propertyValues, null, null);
    }
    
    /**
     * Fills caller-allocated output arrays. Each mapping loop runs over the output array's length,
     * so an output must be no longer than the stored array, and its companion arrays at least as
     * long. Tunables, custom properties and attributes are written in map iteration order from
     * index 0, so each output array needs room for every entry. Tunable values must parse as int
     * and custom values as long.
     */
    public void fillSubscriberDetails(long [] ips, int[] significantBits,long[] leases,
             long []tunnIps, int[] tunnSignificantBits,String[] vpns,
             long []comms, String[] communityVpns,
             String []tunableNames, int []tunableValues, 
             boolean[] overrideIfExists,String [] propertyNames, long [] propertyValues,
             String [] attNames, String [] attValues) {


        //this arrays must have the same legth;
        if (ips != null && ipAddrs != null)
            for(int i=0;i<ips.length;i++) {
                ips[i] = ipAddrs[i].getIpRange().getIpAddr();
                significantBits[i] = ipAddrs[i].getIpRange().getNumOfSignificantBits();
                leases[i] = ipAddrs[i].getExpirationTime();
        }


        if (tunnIps != null && tunneledIpAddrs != null)
            for(int i=0;i<tunnIps.length;i++) {
                tunnIps[i] = tunneledIpAddrs[i].getIpRange().getIpAddr();
                tunnSignificantBits[i] = tunneledIpAddrs[i].getIpRange()
                         .getNumOfSignificantBits();
                vpns[i] = tunneledIpAddrs[i].getVpn();
            }


        if (comms != null && communities != null)
            for(int i=0;i<comms.length;i++) {
                comms[i] = communities[i].getCommunity();
                communityVpns[i] = communities[i].getVpn();
        }

        //this arrays must have the same legth;

        int index = 0;
        if(tunableNames != null) {
            Iterator iter = variableProps.keySet().iterator();
            while(iter.hasNext())
            {
                tunableNames[index] = (String)iter.next();
                SubscriberProperty prop = (SubscriberProperty)variableProps.get(tunableNames[index]);
                // Parses the property's value through its string form, so a value outside int
                // range fails with NumberFormatException.
                tunableValues[index] = Integer.parseInt(prop.getValue()+"");
                overrideIfExists[index] = prop.shouldOverwriteIfExists();
                index++;
            }
        }

        index = 0;
        if(propertyNames != null) {
            Iterator iter = customProps.keySet().iterator();
            while(iter.hasNext())
            {
                propertyNames[index] = (String)iter.next();
                Object val = customProps.get(propertyNames[index]);
                propertyValues[index] = Long.parseLong(val + "");
                index++;
            }
        }

        index = 0;
        if(attNames != null) {
            Iterator iter = attributeProps.keySet().iterator();
            while(iter.hasNext())
            {
                attNames[index] = (String)iter.next();
                attValues[index] = attributeProps.get(attNames[index])+"";
                index++;
            }
        }

    }

    /**
     * Full factory without attributes; the domain is left null.
     */
    public static Subscriber createSubscriber(SubscriberName   name, 
                          IpRangeAndExpirationTime[] ipAddrs,
                          TunneledIpRange[] tunnIps,
                          Community[] comms,
                          String[] customKeys, 
                          Object[] customProperties,
                          String[] keys, 
                          SubscriberProperty[] properties,
                          String anonGroupName,
                          boolean isStatic) throws  SubscriberMappingException, 
                                                         SubscriberIpCongestionException {
    return new Subscriber(name, ipAddrs , tunnIps, comms, null, customKeys, customProperties,keys, properties, anonGroupName,isStatic);
}

    /**
     * Same as the full factory with no anonymous group and isStatic false.
     */
    public static Subscriber createSubscriber(SubscriberName   name, 
                          IpRangeAndExpirationTime[] ipAddrs,
                          TunneledIpRange[] tunnIps,
                          Community[] comms,
                          String[] customKeys, 
                          Object[] customProperties,
                          String[] keys, 
                          SubscriberProperty[] properties) throws  SubscriberMappingException, 
                                                         SubscriberIpCongestionException {
    return new Subscriber(name, ipAddrs , tunnIps, comms, null, customKeys, customProperties,keys, properties, null,false);
    }

    /**
     * Returns the internal array itself, so callers can alter the stored ranges through it.
     */
    public TunneledIpRange[] getAllTunneledIpRanges() {
        
        return tunneledIpAddrs;
    }
    
    public Community[] getAllCommunities() {
        return communities;
    }
    
    /**
     * Attributes are overwritten unconditionally and the previous value is returned; there is no
     * overwrite flag as there is for tunables.
     */
    public Object setAttribute(String key, String property){
       return attributeProps.put(key,property);
       }
    /**
     * Identity of the subscriber; equals and hashCode depend only on this field.
     */
    protected SubscriberName   subscriberName;
    /**
     * Plain IP mappings; null when there are none, and non-empty only while the tunneled and
     * community arrays are empty.
     */
    protected IpRangeAndExpirationTime[] ipAddrs;    
    protected TunneledIpRange[] tunneledIpAddrs;
    protected Community[]      communities;
    protected String           domain;
    /**
     * Custom properties; every value added through init must parse as a long, as
     * fillSubscriberDetails expects.
     */
    protected HashMap         customProps;
    /**
     * Tunables keyed by name with SubscriberProperty values; setProperty decides replacement by
     * each property's overwrite flag.
     */
    protected HashMap          variableProps;  
    /**
     * Free-form string attributes, serialized only in version 2 records.
     */
    protected HashMap          attributeProps;  
    protected byte              rucNumber = RUC_DONT_CARE;
    protected String anonGroupName;
    /**
     * Opaque state bytes, paired with applicativeStateTime, which orders updates in
     * setApplicativeState.
     */
    protected byte [] applicativeState = null;
    /**
     * Cached int view of applicativeState; every setter either resets it or replaces it so it
     * never outlives the bytes.
     */
    private int [] applicativeStateAsInt = null;
    protected long              applicativeStateTime = 0;
    protected boolean isStatic = false;
    protected String addOnPackages= null;

    public static final int MAX_SUBSCRIBER_NAME_LENGTH = 64;
    
}
