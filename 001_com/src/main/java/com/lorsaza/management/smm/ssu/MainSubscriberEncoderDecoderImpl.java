/*
 * Converts subscriber and VPN records to and from rows of CSV cells. The column layout comes from
 * a configured, comma-separated list of field names. init reads the per-tuneable integer limits
 * first, then the field list, then the fixed tuneables. Reading the field list sets the column
 * indices and the parallel name, index, type and default arrays that every other method reads.
 * Encoding fills one String per configured column. Decoding (csvLineToSubscribers) reads every
 * column, parses IPv4 cells through parseMapping and IPv6 cells through IPV6Utilities, and builds
 * one or two Subscriber objects. Everything depends on that instance state, so init must finish
 * before any encode or decode call.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.NameValuePair;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.Vlan;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.smm.SmmAgentMBean;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.Vpn;
import com.lorsaza.management.smm.common.SmmConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Holds the column layout parsed by init and uses it in both directions. A Subscriber or Vpn
 * becomes an array of cell strings, and a CSVLine becomes Subscriber objects. The add-on package
 * lookup also needs an MBeanServer set through setMbeanServer.
 */
public class MainSubscriberEncoderDecoderImpl
    implements MainSubscriberEncoderDecoder
{

    /**
     * Loads the decoder configuration. It throws MissConfigurationException when a numeric setting
     * does not parse, when a tuneable type is unknown, or when the name tuneable is enabled
     * without a name.
     */
    public void init( Configuration _configuration )
        throws MissConfigurationException
    {
        // Stored before parseFieldNames runs, because createTuneableType reads each tuneable's
        // type through this field.
        config = _configuration;
        // The min and max maps must be filled before parseFieldNames, since createTuneableType
        // looks up each integer tuneable's limits in them while the field names are parsed.
        parseMinTuneables( config );
        parseMaxTuneables( config );
        // With the default "name,mappings", nameIndex becomes 0 and mappingsIPv4Index becomes 1.
        // Every other column index becomes -1.
        parseFieldNames( _configuration.getProperty( "smm.ssu.maindecoder.fields", "name,mappings" ) );
        parseFixedTuneables( _configuration );
        subscriberNameTuneableName = config.getProperty( "smm.ssu.maindecoder.tuneable.nametuneable.name", "" );
        setSubscriberNameTuneable = config.getProperty( "smm.ssu.maindecoder.tuneable.nametuneable.set", false );
        logcat.debug( (new StringBuilder()).append( "init: expandRanges=" ).append( expandRanges ).append( ", setSubscriberNameTuneable=" ).append( setSubscriberNameTuneable ).append( ", subscriberNameTuneableName='" ).append( subscriberNameTuneableName ).append( '\'' ).toString() );
        // If the subscriber name is to be copied into a tuneable, the tuneable's name must be
        // non-empty. Otherwise setProperty would be called with an empty key on every import.
        if( setSubscriberNameTuneable && subscriberNameTuneableName.length() == 0 )
            throw new MissConfigurationException( new String[] {
                "smm.ssu.maindecoder.tuneable.nametuneable.set", "smm.ssu.maindecoder.tuneable.nametuneable.name"
            }, new String[] {
                (new StringBuilder()).append( setSubscriberNameTuneable ).append( "" ).toString(), subscriberNameTuneableName
            }, "Can't set smm.ssu.maindecoder.tuneable.nametuneable.set=true without setting smm.ssu.maindecoder.tuneable.nametuneable.name" );
        else
            return;
    }

    /**
     * Returns the field array itself, trimmed and in configured order, so the cell at position i
     * of every encoded row belongs to fieldNames[i].
     */
    public String[] csvLineFieldNames()
    {
        return fieldNames;
    }

    /**
     * Encodes a subscriber as one row, with IPv4 and IPv6 ranges in separate columns. The dynamic
     * flag decides whether tunneled ranges that carry a community are written. Cells for field
     * names that no encoder fills stay null.
     */
    public String[] subscriberToCSVLineFields( Subscriber subscriber, boolean dynamic )
    {
        // Each range is sorted into the IPv4 or IPv6 list by testing its address part. Every entry
        // is followed by ';'.
        IpRange ipRange[] = subscriber.getAllIpRanges();
        StringBuilder ipv4Addresses = new StringBuilder();
        StringBuilder ipv6Addresses = new StringBuilder();
        String theIPAddress = null;
        int prefixIndex = -1;
        if( ipRange != null )
        {
            for( int i = 0; i < ipRange.length; i++ )
            {
                // Strips the prefix length before the family test, for example "2001:db8::/32" is
                // tested as "2001:db8::".
                if( (prefixIndex = ipRange[i].toString().indexOf( "/" )) != -1 )
                    theIPAddress = ipRange[i].toString().substring( 0, prefixIndex );
                else
                    theIPAddress = ipRange[i].toString();
                if( IPV6Utilities.isIPv6LiteralAddress( theIPAddress ) )
                    ipv6Addresses.append( (new StringBuilder()).append( ipRange[i] ).append( ";" ).toString() );
                else
                    ipv4Addresses.append( (new StringBuilder()).append( ipRange[i] ).append( ";" ).toString() );
            }
        }
        String lineValues[] = new String[fieldNames.length];
        if( nameIndex > -1 )
            lineValues[nameIndex] = subscriber.getSubscriberName().toString();
        // The IPv4 mappings cell is built in this order: communities, then plain IPv4 ranges, then
        // tunneled ranges, all separated by ';'.
        if( mappingsIPv4Index > -1 )
        {
            StringBuffer buf = new StringBuffer();
            TunneledIpRange tunneledIpRanges[] = subscriber.getAllTunneledIpRanges();
            Community communities[] = subscriber.getAllCommunities();
            if( communities != null )
            {
                for( int i = 0; i < communities.length; i++ )
                    buf.append( (new StringBuilder()).append( communities[i].getCommunityAsString() ).append( ';' ).toString() );

            }
            if( ipv4Addresses.length() > 0 )
                buf.append( tunneledIpRanges != null && tunneledIpRanges.length > 0 ? ipv4Addresses.toString() : ipv4Addresses.substring( 0, ipv4Addresses.lastIndexOf( ";" ) ) );
            if( tunneledIpRanges != null )
            {
                // A tunneled range without a community is always written. One with a community is
                // written, together with its community, only for dynamic output.
                for( int i = 0; i < tunneledIpRanges.length; i++ )
                    if( tunneledIpRanges[i].getCommunity() == null )
                        buf.append( (new StringBuilder()).append( tunneledIpRanges[i].toString() ).append( ';' ).toString() );
                    else if( dynamic )
                        buf.append( (new StringBuilder()).append( tunneledIpRanges[i].toStringWithCommunity() ).append( ';' ).toString() );

            }
            // substring(0, length) returns the whole buffer, so a ';' left after the last
            // community or tunneled range stays in the cell.
            if( buf.length() > 0 )
                lineValues[mappingsIPv4Index] = buf.toString().substring( 0, buf.length() );
            else
                lineValues[mappingsIPv4Index] = "";
        }
        // IPv6 ranges get their own column, with the trailing separator removed. For example,
        // "2001:db8::/32;" becomes "2001:db8::/32".
        if( mappingsIPv6Index > -1 )
            if( ipv6Addresses.length() > 0 )
                lineValues[mappingsIPv6Index] = ipv6Addresses.substring( 0, ipv6Addresses.lastIndexOf( ";" ) );
            else
                lineValues[mappingsIPv6Index] = "";
        if( domainIndex > -1 )
            lineValues[domainIndex] = subscriber.getDomain();
        // The RUC number is written as a decimal string, for example 3 becomes "3".
        if( rucIndex > -1 )
            lineValues[rucIndex] = (new StringBuilder()).append( subscriber.getAssignedRucNum() ).append( "" ).toString();
        // Each of these three calls writes only to its own configured column indices, so their
        // order does not matter.
        encodeTuneables( lineValues, subscriber );
        encodeCustomProperties( lineValues, subscriber );
        encodeAttributes( lineValues, subscriber );
        return lineValues;
    }

    /**
     * Same row format, filtered by address family. "dual" yields a row only for a subscriber with
     * both IPv4 and IPv6 ranges. "ipv4-only" and "ipv6-only" yield a row only when the subscriber
     * has ranges of that family alone. Every other case returns null, including no ranges at all
     * or an unrecognized type string. mappingType must not be null.
     */
    public String[] subscriberToCSVLineFields( Subscriber subscriber, boolean dynamic, String mappingType )
    {
        String lineValues[] = null;
        boolean isIPv6Address = false;
        boolean isIPv4Address = false;
        IpRange ipRange[] = subscriber.getAllIpRanges();
        StringBuilder ipv4Addresses = new StringBuilder();
        StringBuilder ipv6Addresses = new StringBuilder();
        if( ipRange != null )
        {
            for( int i = 0; i < ipRange.length; i++ )
            {
                String theIPAddress;
                // Same split as the two-argument variant: the address part before '/' is tested
                // for IPv6.
                if( ipRange[i].toString().indexOf( "/" ) != -1 )
                    theIPAddress = ipRange[i].toString().split( "/" )[0];
                else
                    theIPAddress = ipRange[i].toString();
                if( IPV6Utilities.isIPv6LiteralAddress( theIPAddress ) )
                {
                    isIPv6Address = true;
                    ipv6Addresses.append( (new StringBuilder()).append( ipRange[i] ).append( ";" ).toString() );
                }
                else
                {
                    isIPv4Address = true;
                    ipv4Addresses.append( (new StringBuilder()).append( ipRange[i] ).append( ";" ).toString() );
                }
            }
        }

        // The "dual" test is case-insensitive, as are the other type names below.
        if( mappingType.equalsIgnoreCase( "dual" ) )
        {
            if( isIPv6Address && isIPv4Address )
            {
                ipRange = subscriber.getAllIpRanges();
                lineValues = new String[fieldNames.length];
                if( nameIndex > -1 )
                    lineValues[nameIndex] = subscriber.getSubscriberName().toString();
                // In a dual row the IPv4 cell holds only plain ranges, without communities or
                // tunneled ranges.
                if( mappingsIPv4Index > -1 )
                    if( ipv4Addresses.length() > 0 )
                        lineValues[mappingsIPv4Index] = ipv4Addresses.substring( 0, ipv4Addresses.lastIndexOf( ";" ) );
                    else
                        lineValues[mappingsIPv4Index] = "";
                if( mappingsIPv6Index > -1 )
                    if( ipv6Addresses.length() > 0 )
                        lineValues[mappingsIPv6Index] = ipv6Addresses.substring( 0, ipv6Addresses.lastIndexOf( ";" ) );
                    else
                        lineValues[mappingsIPv6Index] = "";
                if( domainIndex > -1 )
                    lineValues[domainIndex] = subscriber.getDomain();
                if( rucIndex > -1 )
                    lineValues[rucIndex] = (new StringBuilder()).append( subscriber.getAssignedRucNum() ).append( "" ).toString();
                encodeTuneables( lineValues, subscriber );
                encodeCustomProperties( lineValues, subscriber );
                encodeAttributes( lineValues, subscriber );
            }
        }
        else if( isIPv4Address && isIPv6Address )
            lineValues = null;
        else if( ( isIPv4Address && mappingType.equalsIgnoreCase( "ipv4-only" ) ) || ( isIPv6Address && mappingType.equalsIgnoreCase( "ipv6-only" ) ) )
        {
            lineValues = new String[fieldNames.length];
            if( nameIndex > -1 )
                lineValues[nameIndex] = subscriber.getSubscriberName().toString();
            if( mappingsIPv4Index > -1 )
            {
                StringBuffer buf = new StringBuffer();
                IpRange ipRanges[] = subscriber.getAllIpRanges();
                TunneledIpRange tunneledIpRanges[] = subscriber.getAllTunneledIpRanges();
                Community communities[] = subscriber.getAllCommunities();
                if( communities != null )
                {
                    for( int i = 0; i < communities.length; i++ )
                        buf.append( (new StringBuilder()).append( communities[i].getCommunityAsString() ).append( ';' ).toString() );

                }
                // Guarded because an empty IPv4 list has no ';', and substring(0, -1) would throw.
                // An ipv6-only subscriber still gets its communities and tunneled ranges in this
                // cell.
                if( isIPv4Address )
                    buf.append( ipv4Addresses.substring( 0, ipv4Addresses.lastIndexOf( ";" ) ) );
                if( tunneledIpRanges != null )
                {
                    for( int i = 0; i < tunneledIpRanges.length; i++ )
                        if( tunneledIpRanges[i].getCommunity() == null )
                            buf.append( (new StringBuilder()).append( tunneledIpRanges[i].toString() ).append( ';' ).toString() );
                        else if( dynamic )
                            buf.append( (new StringBuilder()).append( tunneledIpRanges[i].toStringWithCommunity() ).append( ';' ).toString() );

                }
                if( buf.length() > 0 )
                    lineValues[mappingsIPv4Index] = buf.toString().substring( 0, buf.length() );
                else
                    lineValues[mappingsIPv4Index] = "";
            }
            if( mappingsIPv6Index > -1 )
                if( ipv6Addresses.length() > 0 )
                    lineValues[mappingsIPv6Index] = ipv6Addresses.substring( 0, ipv6Addresses.lastIndexOf( ";" ) );
                else
                    lineValues[mappingsIPv6Index] = "";
            if( domainIndex > -1 )
                lineValues[domainIndex] = subscriber.getDomain();
            if( rucIndex > -1 )
                lineValues[rucIndex] = (new StringBuilder()).append( subscriber.getAssignedRucNum() ).append( "" ).toString();
            encodeTuneables( lineValues, subscriber );
            encodeCustomProperties( lineValues, subscriber );
            encodeAttributes( lineValues, subscriber );
        }
        return lineValues;
    }

    /**
     * Encodes a VPN. The name column gets the VPN name, the IPv4 mappings column gets its VLANs
     * and BGP labels, and the domain column gets its domain. Tuneables, properties, attributes and
     * the IPv6 column are not filled.
     */
    public String[] vpnToCSVLineFields( Vpn vpn, boolean dynamic )
    {
        String lineValues[] = new String[fieldNames.length];
        if( nameIndex > -1 )
            lineValues[nameIndex] = vpn.getVpnName();
        if( mappingsIPv4Index > -1 )
        {
            StringBuffer buf = new StringBuffer();
            Vlan vlans[] = vpn.getMappings().getVlans();
            BgpLabel bgpLabels[] = vpn.getMappings().getBgpLabels();
            if( vlans != null )
            {
                for( int i = 0; i < vlans.length; i++ )
                    buf.append( (new StringBuilder()).append( vlans[i].toString() ).append( ';' ).toString() );

            }
            // A BGP label whose getLabel() is null is always written. The others are written only
            // when dynamic is true.
            if( bgpLabels != null )
                for( int i = 0; i < bgpLabels.length; i++ )
                    if( bgpLabels[i].getLabel() == null )
                        buf.append( (new StringBuilder()).append( bgpLabels[i].toString() ).append( ';' ).toString() );
                    else
                    if( dynamic )
                        buf.append( (new StringBuilder()).append( bgpLabels[i].toString() ).append( ';' ).toString() );

            // Unlike the subscriber encoder, this drops the last ';', for example "10;20;" becomes
            // "10;20".
            if( buf.length() > 0 )
                lineValues[mappingsIPv4Index] = buf.toString().substring( 0, buf.length() - 1 );
            else
                lineValues[mappingsIPv4Index] = "";
        }
        if( domainIndex > -1 )
            lineValues[domainIndex] = vpn.getDomain();
        return lineValues;
    }

    /**
     * Writes each configured tuneable into its column, taking the subscriber's property, then the
     * configured default, then "". The packageId tuneable is widened with add-on packages when
     * either add-on flag is on, and the SmmConfig flag is checked first.
     */
    public void encodeTuneables( String _lineValues[], Subscriber subscriber )
    {
        if( tuneableNames != null )
        {
            String lineValues[] = _lineValues;
            for( int i = 0; i < tuneableNames.length; i++ )
            {
                // tuneableNames[i], tuneableIndices[i] and tuneableDefaultValues[i] describe the
                // same tuneable, so one index i is used for all three arrays.
                SubscriberProperty prop = subscriber.getProperty( tuneableNames[i] );
                if( prop != null )
                {
                    if( tuneableNames[i].equals( "packageId" ) && SmmConfig.isAddonPackageEnabled() )
                    {
                        String add_on = subscriber.getaddOnPackages();
                        if( add_on != null )
                        {
                            // Add-on packages are stored comma-separated but written with ';'. For
                            // example, base "5" with add-ons "7,9" gives "5;7;9". extractTuneables
                            // turns the ';' back into ',' on import.
                            add_on = add_on.replaceAll( ",", ";" );
                            lineValues[tuneableIndices[i]] = prop.getValue().toString();
                            lineValues[tuneableIndices[i]] = lineValues[tuneableIndices[i]].concat( ";" + add_on );
                        }
                        else
                        {
                            lineValues[tuneableIndices[i]] = prop.getValue().toString();
                        }
                    }
                    else if( tuneableNames[i].equals( "packageId" ) && SmmAgentMBean.isAddOnPackagesEnabled() )
                        lineValues[tuneableIndices[i]] = getAddonPackageValue( prop.getValue().toString() );
                    else
                        lineValues[tuneableIndices[i]] = prop.getValue().toString();
                }
                else if( tuneableDefaultValues[i] != null )
                    lineValues[tuneableIndices[i]] = tuneableDefaultValues[i];
                else
                    lineValues[tuneableIndices[i]] = "";
            }

        }
    }

    /**
     * Looks up the add-on mapping for a base package through the TUN_getValuesCfg operation of the
     * SEApiImpl functionality MBean. The name queried is "GT_AddOnPackageMapping[<base>]". Any
     * caught JMX failure, a null reply, or a reply without "values" returns the base package
     * unchanged. setMbeanServer must have been called before this runs.
     */
    private String getAddonPackageValue( String base_package )
    {
        Arguments args = new Arguments();
        // The request is an Arguments object with task 0 and a one-element "names" array, matching
        // the Arguments signature passed to invoke.
        args.putArgument( "task", new Long( 0L ) );
        args.putArgument( "names", (new String[] {
            (new StringBuilder()).append( "GT_AddOnPackageMapping[" ).append( base_package ).append( "]" ).toString()
        } ) );
        Object obj = null;
        try
        {
            logcat.debug( (new StringBuilder()).append( "Querying SCE for addon package value, basepackage (Combo id) : " ).append( base_package ).toString() );
            obj = _mbeanServer.invoke( SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "TUN_getValuesCfg", new Object[] {
                args
            }, new String[] {
                "com.lorsaza.management.framework.functionality.Arguments"
            } );
            logcat.debug( (new StringBuilder()).append( "Tunable value returned from SCE : " ).append( obj ).toString() );
        }
        catch( InstanceNotFoundException e )
        {
            logcat.error( (new StringBuilder()).append( "Unable to retrive addonpackage from SCE for '" ).append( base_package ).append( '\'' ).toString(), e );
        }
        catch( ReflectionException e )
        {
            logcat.error( (new StringBuilder()).append( "Unable to retrive addonpackage from SCE for '" ).append( base_package ).append( '\'' ).toString(), e );
        }
        catch( MBeanException e )
        {
            logcat.error( (new StringBuilder()).append( "Unable to retrive addonpackage from SCE for '" ).append( base_package ).append( '\'' ).toString(), e );
        }
        // The reply is expected to be an Arguments holding a String[] under "values". Only its
        // first element is used.
        if( obj != null )
        {
            Arguments retArgs = (Arguments)obj;
            String add_On[] = (String[])retArgs.get( "values" );
            if( add_On != null )
            {
                // Commas become ';' so the result matches the separator used in encodeTuneables,
                // for example "5,7" becomes "5;7".
                add_On[0] = add_On[0].replaceAll( ",", ";" );
                return add_On[0];
            }
        }

        return base_package;
    }

    /**
     * Writes each configured custom property into its column. A missing value falls back to the
     * configured default, and with no default the cell gets the marker N\A and an error is logged.
     */
    public void encodeCustomProperties( String lineValues[], Subscriber subscriber )
    {
        if( propertyNames != null )
        {
            for( int i = 0; i < propertyNames.length; i++ )
            {
                Object value = subscriber.getCustomProperty( propertyNames[i] );
                if( value != null )
                    lineValues[propertyIndices[i]] = value.toString();
                else
                if( propertyDefaultValues[i] != null )
                    lineValues[propertyIndices[i]] = propertyDefaultValues[i];
                else
                {
                    logcat.error( (new StringBuilder()).append( "no property value for name '" ).append( propertyNames[i] ).append( '\'' ).toString() );
                    lineValues[propertyIndices[i]] = "N\\A";
                }
            }

        }
    }

    /**
     * Writes each configured attribute in double quotes, for example abc becomes "abc", or "" when
     * it is absent. extractAttributes strips the quotes again on import.
     */
    public void encodeAttributes( String lineValues[], Subscriber subscriber )
    {
        if( attributeNames != null )
        {
            for( int i = 0; i < attributeNames.length; i++ )
            {
                Object value = subscriber.getAttributValue( attributeNames[i] );
                if( value != null )
                    lineValues[attributeIndices[i]] = (new StringBuilder()).append( '"' ).append( value.toString() ).append( '"' ).toString();
                else
                    lineValues[attributeIndices[i]] = "";
            }

        }
    }

    /**
     * Decodes one CSV line into subscribers. Every column is extracted before any subscriber is
     * built, so a bad cell in any column aborts the whole line with a ParseException. When both
     * mapping columns are configured, two subscribers share the name, tuneables, properties,
     * attributes, RUC and domain, and differ only in their mappings.
     */
    public Iterator csvLineToSubscribers( CSVLine line )
        throws ParseException
    {
        if( logcat.isDebugEnabled() )
            logcat.debug( (new StringBuilder()).append( "csvLineToSubscribers: START line=" ).append( line.toString() ).toString() );
        SubscriberMappings ipv4SubMappings = extractIPv4Mappings( line );
        SubscriberMappings ipv6SubMappings = extractIPv6Mappings( line );
        IpRange ipv4Ranges[] = ipv4SubMappings.getIpRanges();
        IpRange ipv6Ranges[] = ipv6SubMappings.getIpRanges();
        Object tuns[] = extractTuneables( line );
        String tuneKeys[] = (String[])tuns[0];
        SubscriberProperty tuneValues[] = (SubscriberProperty[])tuns[1];
        Object customVals[] = extractCustomProperties( line );
        String domain = extractDomain( line );
        byte ruc = extractRucNumber( line );
        Object atts[] = extractAttributes( line );
        String attNames[] = (String[])atts[0];
        String attValues[] = (String[])atts[1];
        String name = extractName( line );
        Subscriber ipv4Subs = null;
        Subscriber ipv6Subs = null;
        Subscriber noMappingSubs = null;
        SubscriberName subscriberName = null;
        if( name == null )
        {
            if( ipv4Ranges != null && ipv4Ranges.length > 0 )
                name = ipv4Ranges[0].toString().replace( '/', '_' );
            else
            if( ipv6Ranges != null && ipv6Ranges.length > 0 )
                name = ipv6Ranges[0].toString().replace( '/', '_' );
            else
            {
                throw new ParseException( "no name nor ranges found", line.getLineNumber() );
            }
        }
        try
        {
            subscriberName = new SubscriberName( name );
        }
        catch( SubscriberIllegalName in )
        {
            throw new ParseException( "could not create subscriber name", line.getLineNumber(), in );
        }
        try
        {
            // A subscriber is created for each configured mapping column, even if that column's
            // cell is empty.
            if( mappingsIPv4Index > -1 )
            {
                ipv4Subs = createSubscriberForImport( subscriberName, ipv4SubMappings, propertyNames, customVals, tuneKeys, tuneValues, attNames, attValues, ruc, domain );
            }
            if( mappingsIPv6Index > -1 )
            {
                ipv6Subs = createSubscriberForImport( subscriberName, ipv6SubMappings, propertyNames, customVals, tuneKeys, tuneValues, attNames, attValues, ruc, domain );
            }
            // This fallback subscriber uses the IPv4 mapping object and is built only when both
            // mapping objects report a null range array.
            if( ipv4Ranges == null && ipv6Ranges == null )
                noMappingSubs = createSubscriberForImport( subscriberName, ipv4SubMappings, propertyNames, customVals, tuneKeys, tuneValues, attNames, attValues, ruc, domain );
        }
        catch( SubscriberMappingException mp )
        {
            throw new ParseException( "could not create subscriber ", line.getLineNumber(), mp );
        }
        if( logcat.isDebugEnabled() )
        {
            if( ipv4Subs != null && ipv6Subs != null )
                logcat.debug( (new StringBuilder()).append( "csvLineToSubscribers: END named subscriber=" ).append( ipv4Subs.toString() ).append( "\n---------" ).append( ipv6Subs.toString() ).toString() );
        }
        // The returned iterator yields one subscriber, or the IPv6 and IPv4 subscribers passed in
        // that order when both exist.
        if( ipv4Subs == null && ipv6Subs == null )
            return new SingleObjectIterator( noMappingSubs );
        if( ipv6Subs == null )
            return new SingleObjectIterator( ipv4Subs );
        if( ipv4Subs == null )
            return new SingleObjectIterator( ipv6Subs );
        else
            return new TwoObjectsIterator( ipv6Subs, ipv4Subs );
    }

    /**
     * Builds a subscriber without attributes and stamps the RUC number. A null domain leaves the
     * domain unset, which extractDomain relies on for empty cells.
     */
    static Subscriber createSubscriber( SubscriberName name, SubscriberMappings subMappings, String propertyNames[], Object customVals[], String tuneableNames[], SubscriberProperty tuneValues[], byte ruc, String domain )
        throws SubscriberMappingException
    {
        Subscriber s = Subscriber.createSubscriber( name, subMappings, propertyNames, customVals, tuneableNames, tuneValues );
        s.setAssignedRucNum( ruc );
        if( domain != null )
            s.setDomain( domain );
        return s;
    }
    
    /**
     * Same as the overload above, but also passes the attribute names and values, which must be
     * parallel arrays.
     */
    static Subscriber createSubscriber( SubscriberName name, SubscriberMappings subMappings, String propertyNames[], Object customVals[], String tuneableNames[],
			SubscriberProperty tuneValues[], String[] attNames, String[] attValues, byte ruc, String domain) throws SubscriberMappingException {
		Subscriber s = Subscriber.createSubscriber(name, subMappings,
				propertyNames, customVals, tuneableNames, tuneValues,
				attNames, attValues);
		s.setAssignedRucNum(ruc);
		if (domain != null)
			s.setDomain(domain);

		return s;
	}

    /**
     * Applies tuneable values given by position. The value at position i is checked by
     * tuneableTypes[i] and stored under tuneableNames[i], so callers must follow the order those
     * arrays were built in. Any failure, including more values than configured tuneables, becomes
     * a ParseException carrying the value's position where a line number would go.
     */
    public Subscriber setSubscriberTuneablesFromCSV( Subscriber subscriber, String tuneableValues[] )
        throws ParseException
    {
        for( int i = 0; i < tuneableValues.length; i++ )
            try
            {
                tuneableTypes[i].checkValue( tuneableValues[i] );
                subscriber.setProperty( tuneableNames[i], new SubscriberProperty( tuneableValues[i], true ) );
            }
            catch( Exception e )
            {
                throw new ParseException( "illegal tuneable value", i, e );
            }

        // Fixed tuneables are applied after the CSV values, so a fixed value replaces a CSV value
        // with the same name.
        for( int i = 0; i < fixedTuneableNames.length; i++ )
            subscriber.setProperty( fixedTuneableNames[i], fixedTuneableValues[i] );

        // Applied last, so the name tuneable overrides both CSV and fixed values of that name.
        if( setSubscriberNameTuneable )
            subscriber.setProperty( subscriberNameTuneableName, new SubscriberProperty( subscriber.getSubscriberName().toString() ) );
        return subscriber;
    }

    /**
     * Builds an imported subscriber and then overlays the fixed tuneables and the optional name
     * tuneable, in the same order as setSubscriberTuneablesFromCSV.
     */
    Subscriber createSubscriberForImport( SubscriberName name, SubscriberMappings mappings, String propertyNames[], Object customVals[], String tuneableNames[], SubscriberProperty tuneValues[], String[] attNames, String[] attValues, byte ruc, String domain )
        throws SubscriberMappingException
    {
        Subscriber s = createSubscriber( name, mappings, propertyNames, customVals, tuneableNames, tuneValues, attNames, attValues, ruc, domain );
        for( int i = 0; i < fixedTuneableNames.length; i++ )
            s.setProperty( fixedTuneableNames[i], fixedTuneableValues[i] );

        if( setSubscriberNameTuneable )
            s.setProperty( subscriberNameTuneableName, new SubscriberProperty( s.getSubscriberName().toString() ) );
        return s;
    }

    /**
     * Returns the trimmed name cell, or null when there is no name column or the line is too
     * short. An empty cell returns "", so the range-based fallback in csvLineToSubscribers is not
     * used for it.
     */
    protected String extractName( CSVLine line )
    {
        if( nameIndex > -1 && nameIndex < line.length() )
            return line.get( nameIndex ).trim();
        else
            return null;
    }

    /**
     * Parses the ';'-separated IPv4 mappings cell into plain ranges, tunneled ranges and
     * communities, keeping their order within each group. StringTokenizer skips empty pieces, so
     * "a;;b" yields two mappings. Without the column, a mappings object built from null is
     * returned.
     */
    protected SubscriberMappings extractIPv4Mappings( CSVLine line )
        throws ParseException
    {
    	LinkedList ranges = new LinkedList();
        LinkedList tunneledRanges = new LinkedList();
        LinkedList communities = new LinkedList();        
        if( mappingsIPv4Index > -1 && mappingsIPv4Index < line.length() )
        {
            String[] mappings = stringToArray( line.get( mappingsIPv4Index ), false, ";" );
            SubscriberMappings res;
            
            for(int i=0; i<mappings.length; i++) {
            	Object tmp = parseMapping(mappings[i], line.getLineNumber());            	
            	if( tmp instanceof TunneledIpRange ) {
            		tunneledRanges.add(tmp);
            	} else if( tmp instanceof TunneledIpRange[] ) {
            		TunneledIpRange[] r =(TunneledIpRange[]) tmp;
            		for(int j=0; j<r.length; j++)
            			tunneledRanges.add(r[j]);
            	} else if( tmp instanceof IpRange ) {
            		ranges.add(tmp);
            	}else if(tmp instanceof Community){
            	  communities.add(tmp);
            	}
            }
        
            IpRange[] subRanges = new IpRange[ranges.size()];
            TunneledIpRange[] tunnSubRanges = new TunneledIpRange[tunneledRanges.size()];
            Community[] subCommunities = new Community[communities.size()];           
            for(int i=0; i<subRanges.length; i++)
            	subRanges[i] = (IpRange) ranges.get(i);
            for(int i=0; i<tunnSubRanges.length; i++) {
            	tunnSubRanges[i] = (TunneledIpRange) tunneledRanges.get(i);
            }
            for(int i=0;i<subCommunities.length;i++)
              subCommunities[i]=(Community)communities.get(i);
            res=new SubscriberMappings( subRanges, tunnSubRanges, subCommunities );
            return res;
        }
        else
        {
        	SubscriberMappings res=new SubscriberMappings( null );        
        	return res;
        }
    }

    /**
     * Parses the ';'-separated IPv6 cell. Each mapping must pass isValidSubnetv6, otherwise the
     * line fails. Each mapping is rewritten as address/prefix, with the prefix taken from element
     * [0][2] of getIPv6StringAsLong's result. Without the column, an empty mappings object is
     * returned.
     */
    protected SubscriberMappings extractIPv6Mappings( CSVLine line )
        throws ParseException
    {
    	if( mappingsIPv6Index > -1 && mappingsIPv6Index < line.length() )
        {
            String[] ipv6mappings = stringToArray( line.get( mappingsIPv6Index ), false, ";" );
            LinkedList allMappings = new LinkedList();
            LinkedList allTypes = new LinkedList();
            long lp[][] = null;
            for( int i = 0; i < ipv6mappings.length; i++ )
            {
                String theIP = ipv6mappings[i];
                String theIPAddress;
                if( theIP.indexOf( "/" ) != -1)
                    theIPAddress = theIP.substring( 0, theIP.indexOf( "/" ) );
                else
                    theIPAddress = theIP;
                if( !IPV6Utilities.isValidSubnetv6( theIP ) )
                    throw new ParseException( "could not parse mapping '" + theIP, line.getLineNumber() );
                lp = IPV6Utilities.getIPv6StringAsLong( theIP );
                long ipv6Prefix = lp[0][2];
                StringBuilder sb = new StringBuilder();
                try
                {
                    // getHostAddress rewrites the literal in Java's uncompressed form, for example
                    // 2001:db8::1 becomes 2001:db8:0:0:0:0:0:1, so the stored text does not depend
                    // on how the input was abbreviated.
                    sb.append( InetAddress.getByName( theIPAddress ).getHostAddress() );
                }
                catch( UnknownHostException e )
                {
                    e.printStackTrace();
                }
                sb.append( "/"+ipv6Prefix );
                allMappings.add(sb.toString());
                allTypes.add(new Short( (short) 3 ));
            }

            String[] ipv6MappingsArray = ArrayUtilities.convertStringListToStringArray( allMappings );
            short[] ipv6MappingsTypeArray = null;
            // Each mapping is tagged with the same type code 3 in a parallel array, which this
            // SubscriberMappings constructor takes alongside the strings.
            if( ipv6MappingsArray != null )
            {
                ipv6MappingsTypeArray = new short[ipv6MappingsArray.length];
                for( int i = 0; i < ipv6MappingsArray.length; i++ )
                    ipv6MappingsTypeArray[i] = 3;

            }
            SubscriberMappings res;
            // A SubscriberMappingException is only logged. The line then gets an empty IPv6
            // mapping instead of failing.
            try
            {
                res = new SubscriberMappings(ipv6MappingsArray, ipv6MappingsTypeArray);
                return res;
            }
            catch( SubscriberMappingException e )
            {
                logcat.error(e.getMessage());
            }
            res = new SubscriberMappings( (IpRange[])null );
            return res;
        }
    	else
        {
            SubscriberMappings res = new SubscriberMappings( (IpRange[])null );
            return res;
        }
    }

    static Object parseMapping( String mapping, int line )
        throws ParseException
    {
        mapping = mapping.trim();
        StringTokenizer tokenizer = new StringTokenizer( mapping, "./-@:[]", true );
        String arr[] = new String[tokenizer.countTokens()];
        for( int i = 0; i < arr.length; i++ )
            arr[i] = tokenizer.nextToken();

        TunneledIpRange tunnRange = null;
        try
        {
            // the mapping form is chosen by the number of tokens, delimiters included
            switch( arr.length )
            {
            // A single token with no delimiters becomes a TunneledIpRange built directly from that
            // string.
            case 1:
                tunnRange = new TunneledIpRange( arr[0] );
                return tunnRange;

            // The delimiters are not checked here. IpAddress.parseIp on the whole string decides
            // whether this is a dotted address, which becomes a /32 range.
            case 7:
                long ip = IpAddress.parseIp( mapping );
                return IpRange.createFromSignificantBits( ip, (byte)32 );

            // The eighth token selects the form: "/" gives a prefix range, and "@" gives a /32
            // range tunneled to the token after it. The prefix goes through Byte.parseByte, so
            // values above 127 fail and are reported as a parse error.
            case 9:
                handleEqual( line, arr[1], ".", mapping );
                handleEqual( line, arr[3], ".", mapping );
                handleEqual( line, arr[5], ".", mapping );
                if( arr[7].equals( "/" ) )
                {
                    byte sigbits = Byte.parseByte( arr[8] );
                    long ip2 = IpAddress.parseIp( (new StringBuilder()).append( arr[0] ).append( '.' ).append( arr[2] ).append( '.' ).append( arr[4] ).append( '.' ).append( arr[6] ).toString() );
                    return IpRange.createFromSignificantBits( ip2, sigbits );
                }
                if( arr[7].equals( "@" ) )
                {
                    long ip3 = IpAddress.parseIp( (new StringBuilder()).append( arr[0] ).append( '.' ).append( arr[2] ).append( '.' ).append( arr[4] ).append( '.' ).append( arr[6] ).toString() );
                    return new TunneledIpRange( IpRange.createFromSignificantBits( ip3, (byte)32 ), arr[8] );
                } else
                {
                    throw new ParseException( (new StringBuilder()).append( "expected \"\\\" or \"@\" but found \"" ).append( arr[7] ).append( "\" while parsing mapping '" ).append( mapping ).append( '\'' ).toString(), line );
                }

            case 11:
                handleEqual( line, arr[1], ".", mapping );
                handleEqual( line, arr[3], ".", mapping );
                handleEqual( line, arr[5], ".", mapping );
                handleEqual( line, arr[7], "/", mapping );
                handleEqual( line, arr[9], "@", mapping );
                byte sigbits = Byte.parseByte( arr[8] );
                long ip4 = IpAddress.parseIp( (new StringBuilder()).append( arr[0] ).append( '.' ).append( arr[2] ).append( '.' ).append( arr[4] ).append( '.' ).append( arr[6] ).toString() );
                return new TunneledIpRange( IpRange.createFromSignificantBits( ip4, sigbits ), arr[10] );

            // Expands a VLAN range into one tunneled range per identifier, inclusive, so "100-200"
            // gives 101 entries. A reversed range such as "5-3" or an end above MAX_VLAN_ID is
            // rejected. "5-4" has size 0 and passes the check, returning an empty array.
            case 3:
                handleEqual( line, arr[1], "-", mapping );
                int startRange = Integer.parseInt( arr[0] );
                int endRange = Integer.parseInt( arr[2] );
                int size = (endRange - startRange) + 1;
                if( size < 0 || startRange < 0 || endRange > MAX_VLAN_ID )
                    throw new IllegalArgumentException( (new StringBuilder()).append( "illegal VLAN range specification '" ).append( mapping ).append( "' at line " ).append( line ).toString() );
                TunneledIpRange vlans[] = new TunneledIpRange[size];
                int vlan = startRange;
                for( int i = 0; i < vlans.length; i++ )
                {
                    vlans[i] = new TunneledIpRange( vlan );
                    vlan++;
                }

                return vlans;

            // AS number, value and tag, for example "65000:10@x" gives Community(65000, 10, "x").
            case 5:
                handleEqual( line, arr[1], ":", mapping );
                handleEqual( line, arr[3], "@", mapping );
                int as = Integer.parseInt( arr[0] );
                int val = Integer.parseInt( arr[2] );
                return new Community( as, val, arr[4] );

            // A prefix range tunneled with a community. The community is built from the token
            // after ':' and the token after '@', in that order.
            case 13:
                    {
                        handleEqual( line, arr[1], ".", mapping );
                        handleEqual( line, arr[3], ".", mapping );
                        handleEqual( line, arr[5], ".", mapping );
                        handleEqual( line, arr[7], "/", mapping );
                        handleEqual( line, arr[9], "@", mapping );
                        handleEqual( line, arr[11], ":", mapping );
                        byte sigbits1 = Byte.parseByte( arr[8] );
                        long ip1 = IpAddress.parseIp( (new StringBuilder()).append( arr[0] ).append( '.' ).append( arr[2] ).append( '.' ).append( arr[4] ).append( '.' ).append( arr[6] ).toString() );
                        Community comm = new Community( arr[12], arr[10] );
                        tunnRange = new TunneledIpRange( IpRange.createFromSignificantBits( ip1, sigbits1 ), comm );
                    }
            	return tunnRange;
            
            default:
                throw new ParseException( (new StringBuilder()).append( "could not parse mapping '" ).append( mapping ).toString(), line );
            }
        }
        catch( ParseException e )
        {
            // Parse errors raised above are rethrown unchanged so their specific messages survive.
            // Everything else, such as NumberFormatException or the VLAN IllegalArgumentException,
            // is wrapped below with the mapping text.
            throw e;
        }
        catch( Throwable t )
        {
            logcat.debug( "parseMapping error", t );
            throw new ParseException( (new StringBuilder()).append( "could not parse mapping '" ).append( mapping ).append( '\'' ).toString(), line, t );
        }
    }

    /**
     * Checks that the token at a delimiter position is the expected delimiter, and throws a
     * ParseException naming both values and the mapping if it is not.
     */
    private static void handleEqual( int line, String current, String expected, String mapping )
        throws ParseException
    {
        if( !expected.equals( current ) )
            throw new ParseException( (new StringBuilder()).append( "expected \"" ).append( expected ).append( "\" but found \"" ).append( current ).append( "\" while parsing mapping '" ).append( mapping ).append( '\'' ).toString(), line );
        else
            return;
    }

    /**
     * Reads the configured tuneables. It returns a two-element array holding parallel arrays of
     * names and SubscriberProperty values, containing only the tuneables that got a value. A
     * missing column or empty cell uses the default if one exists, and is skipped otherwise.
     */
    protected Object[] extractTuneables( CSVLine line )
        throws ParseException
    {
        ArrayList tuns = new ArrayList();
        ArrayList keys = new ArrayList();
        for( int i = 0; i < tuneableNames.length; i++ )
        {
            String val = null;
            String add_On = null;
            // A column past the end of the line leaves val null, so the default is applied in the
            // block below.
            if( tuneableIndices[i] >= line.length() )
            {
                if( tuneableDefaultValues[i] == null ) 
                    continue;
            } else
            if( tuneableNames[i].equalsIgnoreCase( "packageId" ) && ( SmmConfig.isAddonPackageEnabled() || SmmAgentMBean.isAddOnPackagesEnabled() ) )
            {
                // With an add-on flag on, packageId cells like "5;7;9" are stored as "5,7,9". The
                // type check and integer conversion are skipped for them, since the list is not a
                // single number.
                add_On = line.get( tuneableIndices[i] ).trim();
                if( add_On.contains( ";" ) )
                    add_On = add_On.replaceAll( ";", "," );
                val = add_On;
            }
            else
            {
                val = line.get( tuneableIndices[i] ).trim();
            }
            try
            {
                if( val == null || val.length() == 0 )
                {
                    if( tuneableDefaultValues[i] == null )
                        continue;
                    val = tuneableDefaultValues[i];
                }
                if( !tuneableNames[i].equalsIgnoreCase( "packageId" ) || ( !SmmAgentMBean.isAddOnPackagesEnabled() && !SmmConfig.isAddonPackageEnabled() ) )
                {
                    // Every other value must pass its configured type check before convertToInt.
                    // Either failure becomes a ParseException "illegal value".
                    tuneableTypes[i].checkValue( val );
                    val = SubscriberProperty.convertToInt( val );
                }
            }
            catch( Exception e )
            {
                throw new ParseException( "illegal value", line.getLineNumber(), e );
            }
            tuns.add( new SubscriberProperty( val, true ) );
            keys.add( tuneableNames[i] );

        }
        return (new Object[] {
            keys.toArray( new String[keys.size()] ), tuns.toArray( new SubscriberProperty[tuns.size()] )
        });
    }

    /**
     * Reads every configured custom property. Unlike tuneables, it returns one value per property,
     * aligned with propertyNames. An empty cell takes the default if one exists. Each value goes
     * through convertToLong before it is stored.
     */
    protected Object[] extractCustomProperties( CSVLine line )
        throws ParseException
    {
        String props[] = new String[propertyNames.length];
        for( int i = 0; i < props.length; i++ )
        {
            String val = null;
            if( propertyIndices[i] >= line.length() )
            {
                // A short line is fatal only when the property has no default. For example, index
                // 4 on a 3-cell line gives "expected at least 5 items but got 3 items".
                if( propertyDefaultValues[i] == null )
                {
                    String message = (new StringBuilder()).append( "expected at least " ).append( propertyIndices[i] + 1 ).append( " items but got " ).append( line.length() ).append( " items" ).toString();
                    throw new ParseException( message, line.getLineNumber() );
                }
            } else
            {
                val = line.get( propertyIndices[i] ).trim();
            }
            if( (val == null || val.length() == 0) && propertyDefaultValues[i] != null )
                val = propertyDefaultValues[i];
            try
            {
                val = SubscriberProperty.convertToLong( val );
            }
            catch( NumberFormatException e )
            {
                throw new ParseException( "illegal value", line.getLineNumber(), e );
            }
            props[i] = val;
        }

        return props;
    }

    /**
     * Reads the configured attributes. It returns a two-element array of parallel name and value
     * arrays, holding only non-empty cells, with one pair of surrounding double quotes removed,
     * for example "abc" becomes abc. A lone '"' cell makes the substring throw an
     * IndexOutOfBoundsException, which is reported as a ParseException like a missing cell.
     */
    protected Object[] extractAttributes( CSVLine line )
    throws ParseException
    {
    	String val = null;
        ArrayList attVals = new ArrayList();
        ArrayList attKeys = new ArrayList();
        for( int i = 0; i < attributeNames.length; i++ )
        {
            try
            {
                val = line.get( attributeIndices[i] ).trim();
                if( val != null && val.trim().length() > 0 )
                {
                    if( val.charAt( 0 ) == '"' && val.charAt( val.length() - 1 ) == '"' )
                        val = val.substring( 1, val.length() - 1 );
                    attKeys.add( attributeNames[i] );
                    attVals.add( val );
                }
            }
            catch( IndexOutOfBoundsException ioe )
            {
                throw new ParseException( ioe.getMessage(), line.getLineNumber() );
            }
            catch( NullPointerException npe )
            {
                throw new ParseException( npe.getMessage(), line.getLineNumber() );
            }
        }
        return new Object[] {
             attKeys.toArray( new String[attKeys.size()]), attVals.toArray( new String[attVals.size()] ) 
        };
    }

    /**
     * Returns the domain cell untrimmed, or null when the cell is empty or absent, so
     * createSubscriber leaves the domain unset.
     */
    String extractDomain( CSVLine line )
    {
        if( domainIndex > -1 && domainIndex < line.length() )
        {
            String domain = line.get( domainIndex );
            if( domain.length() == 0 )
                return null;
            else
                return domain;
        } else
        {
            return null;
        }
    }

    /**
     * Returns 0 when the column is absent. Otherwise the cell must hold a byte value from -128 to
     * 127. A non-numeric, empty or out-of-range cell throws NumberFormatException, which is not
     * wrapped in ParseException.
     */
    byte extractRucNumber( CSVLine line )
        throws ParseException
    {
        if( rucIndex > -1 && rucIndex < line.length() )
            return Byte.parseByte( line.get( rucIndex ).trim() );
        else
            return 0;
    }

    /**
     * Maps each configured field name to its column position. The fixed names set their own
     * indices, or -1 when absent. Names starting with "tuneable", "property" or "attributes" lose
     * that prefix and the character after it, and the rest is split into name and default. Unknown
     * names are logged and ignored.
     */
    void parseFieldNames( String fields )
        throws MissConfigurationException
    {
        logcat.debug( (new StringBuilder()).append( "parseFieldNames START, fieldNames=" ).append( fields ).toString() );
        // Empty entries are dropped by the tokenizer, so "name,,mappings" puts mappings at
        // position 1, not 2. A repeated name keeps its last position, because the later put
        // overwrites the earlier one.
        fieldNames = stringToArray( fields, false, "," );
        Hashtable table = new Hashtable();
        int i = 0;
        for( i = 0; i < fieldNames.length; i++ )
        {
            fieldNames[i] = fieldNames[i].trim();
            table.put( fieldNames[i], new Integer( i ) );
        }
        if( table.containsKey( "name" ) )
        {
            nameIndex = ((Integer)table.get( "name" )).intValue();
            table.remove( "name" );
        } else
        {
            nameIndex = -1;
        }
        if( table.containsKey( FN_IPV4_MAPPINGS ) )
        {
            mappingsIPv4Index = ((Integer)table.get( FN_IPV4_MAPPINGS )).intValue();
            table.remove( FN_IPV4_MAPPINGS );
        } else
        {
            mappingsIPv4Index = -1;
        }
        if( table.containsKey( FN_IPV6_MAPPINGS ) )
        {
            mappingsIPv6Index = ((Integer)table.get( FN_IPV6_MAPPINGS )).intValue();
            table.remove( FN_IPV6_MAPPINGS );
        } else
        {
            mappingsIPv6Index = -1;
        }
        if( table.containsKey( "domain" ) )
        {
            domainIndex = ((Integer)table.get( "domain" )).intValue();
            table.remove( "domain" );
        } else
        {
            domainIndex = -1;
        }
        if( table.containsKey( "ruc" ) )
        {
            rucIndex = ((Integer)table.get( "ruc" )).intValue();
            table.remove( "ruc" );
        } else
        {
            rucIndex = -1;
        }
        Vector tuneables = new Vector();
        Vector customProps = new Vector();
        Vector attKeys = new Vector();
        // Hashtable enumeration order is unspecified, so the tuneable, property and attribute
        // arrays are not necessarily in field-list order. Only their index arrays tie them to
        // columns.
        Enumeration _enum = table.keys();
        do
        {
            if( !_enum.hasMoreElements() )
                break;
            String next = (String)_enum.nextElement();
            int index = ((Integer)table.get( next )).intValue();
            if( next.startsWith( FN_TUNEABLE_PREFIX ) )
            {
                // For example, "tuneable.rate=10" at position 3 becomes the pair ("rate=10", 3),
                // which is split further below.
                NameValuePair pair = new NameValuePair( next.substring( "tuneable".length() + 1 ), new Integer( index ) );
                tuneables.addElement( pair );
                continue;
            }
            if( next.startsWith( FN_PROPERTY_PREFIX ) )
            {
                NameValuePair pair = new NameValuePair( next.substring( "property".length() + 1 ), new Integer( index ) );
                customProps.addElement( pair );
            }
            else if( next.startsWith( FN_SUBSCRIBER_ATTRIBUTES ) )
            {
                NameValuePair pair = new NameValuePair( next.substring( "attributes".length() + 1 ), new Integer( index ) );
                attKeys.addElement( pair );
            }
            else
            {
                logcat.warn( (new StringBuilder()).append( "parseFieldNames: ignoring field " ).append( '[' ).append( index ).append( ']' ).append( ", could not parse \"" ).append( next ).append( "\"." ).toString() );
            }
        } while( true );
        tuneableNames = new String[tuneables.size()];
        tuneableIndices = new int[tuneables.size()];
        tuneableTypes = new TuneableType[tuneables.size()];
        tuneableDefaultValues = new String[tuneables.size()];
        for( i = 0; i < tuneableIndices.length; i++ )
        {
            NameValuePair pair = (NameValuePair)tuneables.elementAt( i );
            String nameAndDefault[] = extractNameAndDefault( pair.getName() );
            tuneableNames[i] = nameAndDefault[0];
            tuneableIndices[i] = ((Integer)pair.getValue()).intValue();
            // The type comes from the key "smm.ssu.maindecoder.tuneable.type.<name>". When that
            // key is absent, the tuneable accepts any value.
            tuneableTypes[i] = createTuneableType( config.getProperty( (new StringBuilder()).append( PNAME_TUNEABLE_TYPE ).append( '.' ).append( tuneableNames[i] ).toString() ), tuneableNames[i] );
            tuneableDefaultValues[i] = nameAndDefault[1];
        }

        propertyNames = new String[customProps.size()];
        propertyIndices = new int[customProps.size()];
        propertyDefaultValues = new String[customProps.size()];
        for( i = 0; i < propertyIndices.length; i++ )
        {
            NameValuePair pair = (NameValuePair)customProps.elementAt( i );
            String nameAndDefault[] = extractNameAndDefault( pair.getName() );
            propertyNames[i] = nameAndDefault[0];
            propertyIndices[i] = ((Integer)pair.getValue()).intValue();
            propertyDefaultValues[i] = nameAndDefault[1];
        }

        attributeNames = new String[attKeys.size()];
        attributeIndices = new int[attKeys.size()];
        for( i = 0; i < attributeIndices.length; i++ )
        {
            NameValuePair pair = (NameValuePair)attKeys.elementAt( i );
            // Attribute fields may carry "=default" text, but only the name part is kept.
            String nameAndDefault[] = extractNameAndDefault( pair.getName() );
            attributeNames[i] = nameAndDefault[0];
            attributeIndices[i] = ((Integer)pair.getValue()).intValue();
        }

        if( logcat.isDebugEnabled() )
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "name=" );
            buf.append( nameIndex );
            buf.append( ", mappingsIPv4=" );
            buf.append( mappingsIPv4Index );
            buf.append( ", mappingsIPv6=" );
            buf.append( mappingsIPv6Index );
            buf.append( ", domain=" );
            buf.append( domainIndex );
            buf.append( ", rucIndex=" );
            buf.append( rucIndex );
            buf.append( ", tuneables=[" );
            for( i = 0; i < tuneableNames.length; i++ )
            {
                buf.append( (new StringBuilder()).append( '(' ).append( tuneableNames[i] ).append( ':' ).append( tuneableIndices[i] ).append( ':' ).append( tuneableTypes[i].getTypeName() ).append( ')' ).toString() );
                if( i != tuneableNames.length - 1 )
                    buf.append( "," );
            }

            buf.append( "] properties=[" );
            for( i = 0; i < propertyNames.length; i++ )
            {
                buf.append( (new StringBuilder()).append( '(' ).append( propertyNames[i] ).append( ':' ).append( propertyIndices[i] ).append( ')' ).toString() );
                if( i != propertyNames.length - 1 )
                    buf.append( "," );
            }

            buf.append( "] attributes=[" );
            for( i = 0; i < attributeNames.length; i++ )
            {
                buf.append( (new StringBuilder()).append( '(' ).append( attributeNames[i] ).append( ':' ).append( attributeIndices[i] ).append( ')' ).toString() );
                if( i != attributeNames.length - 1 )
                    buf.append( "," );
            }

            buf.append( "]" );
            logcat.debug( (new StringBuilder()).append( "parseFieldNames SUMMARY: " ).append( buf.toString() ).toString() );
        }

    }

    /**
     * Splits "name=default" at the last '=' (character code 61). "a=b=c" gives name "a=b" and
     * default "c", and "rate=" gives the default "". The default stays null when there is no '='
     * or when the string starts with '='.
     */
    private static final String[] extractNameAndDefault( String unparsedname )
    {
        String result[] = {
            unparsedname, null
        };
        if( unparsedname.indexOf( 61 ) > 0 )
        {
            int index = unparsedname.lastIndexOf( 61 );
            result[0] = unparsedname.substring( 0, index );
            index++;
            if( index <= unparsedname.length() )
                result[1] = unparsedname.substring( index, unparsedname.length() );
        }
        return result;
    }

    /**
     * Chooses the value check for a tuneable. A null type accepts anything, and "boolean" and
     * "integer" are matched case-sensitively. An integer tuneable takes its min and max from the
     * parsed limits and otherwise the full long range. For example, min 0 and max 100 for "rate"
     * give TuneableTypeInteger(0, 100).
     */
    TuneableType createTuneableType( String type, String paramname )
        throws MissConfigurationException
    {
        if( type == null )
            return new TuneableTypeAny();
        if( type.equals( PVALUE_TUNEABLE_TYPE_BOOLEAN ) )
            return new TuneableTypeBoolean();
        if( type.equals( PVALUE_TUNEABLE_TYPE_INTEGER ) )
        {
            Integer intValue = (Integer)tunableMinValues.get( paramname );
            long min = intValue != null ? (long)intValue.intValue() : 0x8000000000000000L;
            intValue = (Integer)tunableMaxValues.get( paramname );
            long max = intValue != null ? (long)intValue.intValue() : 0x7fffffffffffffffL;
            return new TuneableTypeInteger( min, max );
        } else
        {
            throw new MissConfigurationException( paramname, type, (new StringBuilder()).append( "unknown tuneable type [" ).append( type ).append( "] should be 'boolean' or 'integer'" ).toString() );
        }
    }

    void parseFixedTuneables( Configuration config )
        throws MissConfigurationException
    {
        // Every key under the fixed prefix names a tuneable that is set on every subscriber,
        // whatever the CSV contains.
        fixedTuneableNames = config.getKeysThatStartWith( "smm.ssu.maindecoder.tuneable.fixed" );
        fixedTuneableValues = new SubscriberProperty[fixedTuneableNames.length];
        for( int i = 0; i < fixedTuneableNames.length; i++ )
        {
            String value = config.getProperty( fixedTuneableNames[i] );
            try
            {
                String convertedValue = SubscriberProperty.convertToInt( value );
                fixedTuneableValues[i] = new SubscriberProperty( convertedValue, true );
                // The prefix is removed only after the value converts, so the exception thrown
                // below names the full configuration key. For example,
                // "smm.ssu.maindecoder.tuneable.fixed.rate" becomes "rate".
                fixedTuneableNames[i] = fixedTuneableNames[i].substring( "smm.ssu.maindecoder.tuneable.fixed".length() + 1 );
            }
            catch( NumberFormatException e )
            {
                throw new MissConfigurationException( fixedTuneableNames[i], value, e.getMessage() );
            }
        }

        if( logcat.isDebugEnabled() )
        {
            String vals[] = new String[fixedTuneableValues.length];
            for( int i = 0; i < fixedTuneableValues.length; i++ )
                vals[i] = fixedTuneableValues[i].toString();

            logcat.debug( (new StringBuilder()).append( "parseFixedTuneables:: " ).append( "fixedTuneableNames=[" ).append( ArrayUtilities.stringArrayToString( fixedTuneableNames, "," ) ).append( "], " ).append( "fixedTuneableValues=[" ).append( ArrayUtilities.stringArrayToString( vals, "," ) ).toString() );
        }
    }

    /**
     * Reads the integer lower bound for each tuneable from keys such as
     * "smm.ssu.maindecoder.tuneable.min.rate", keyed by the part after the prefix and its
     * separator. A value that Integer.valueOf rejects becomes a MissConfigurationException naming
     * the key.
     */
    void parseMinTuneables( Configuration config )
        throws MissConfigurationException
    {
        String[] minTuneableNames = config.getKeysThatStartWith( "smm.ssu.maindecoder.tuneable.min" );
        for( int i=0; i<minTuneableNames.length; i++)
        {
            String value = config.getProperty( minTuneableNames[i] );
            try
            {
                String tunableName = minTuneableNames[i].substring("smm.ssu.maindecoder.tuneable.min".length()+1);
                tunableMinValues.put(tunableName, Integer.valueOf(value));
            }
            catch( NumberFormatException e )
            {
                throw new MissConfigurationException( minTuneableNames[i], value, e.getMessage() );
            }
        }
        if( logcat.isDebugEnabled() )
        {
            logcat.debug("parseMinTunables: minTuneableNames=");
            for(Iterator iter = tunableMinValues.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                logcat.debug('['+(String)entry.getKey()+','+(Integer)entry.getValue()+']');
            }
        }

    }

    /**
     * Fills vsaVendorIdValues from the keys under the vendor-ID prefix, keyed by the text after
     * the prefix and its separator. A non-integer value is reported with its full key.
     */
    void parseVendorIds( Configuration config )
    throws MissConfigurationException
    {
        String[] attributeVendorIDs = config.getKeysThatStartWith( PNAME_VSA_VENDORID );
        for( int i=0; i<attributeVendorIDs.length; i++)
        {
            String value = config.getProperty( attributeVendorIDs[i] );
            try
            {
                String vsaVendorId = attributeVendorIDs[i].substring(PNAME_VSA_VENDORID.length()+1);
                vsaVendorIdValues.put(vsaVendorId, Integer.valueOf(value));
            }
            catch( NumberFormatException e )
            {
                throw new MissConfigurationException( attributeVendorIDs[i], value, e.getMessage() );
            }
        }
        if( logcat.isDebugEnabled() )
        {
            logcat.debug("vsaVendorIdValues: Attribute Names=");
            for(Iterator iter = vsaVendorIdValues.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                logcat.debug('['+(String)entry.getKey()+','+(Integer)entry.getValue()+']');
            }
        }
    }

    /**
     * Fills vsaAttributeIdValues from the keys under the attribute-ID prefix, with the same key
     * stripping and error reporting as parseVendorIds.
     */
    void parseAttributeIds( Configuration config )
    throws MissConfigurationException
    {
        String[] vsaAttributeIDs = config.getKeysThatStartWith( PNAME_VSA_ATTRIBUTEID );
        for( int i=0; i<vsaAttributeIDs.length; i++)
        {
            String value = config.getProperty( vsaAttributeIDs[i] );
            try
            {
                String vsaAttributeId = vsaAttributeIDs[i].substring(PNAME_VSA_ATTRIBUTEID.length()+1);
                vsaAttributeIdValues.put(vsaAttributeId, Integer.valueOf(value));
            }
            catch( NumberFormatException e )
            {
                throw new MissConfigurationException( vsaAttributeIDs[i], value, e.getMessage() );
            }
        }
        if( logcat.isDebugEnabled() )
        {
            logcat.debug("vsaVendorIdValues: Attribute Names=");
            for(Iterator iter = vsaAttributeIdValues.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                logcat.debug('['+(String)entry.getKey()+','+(Integer)entry.getValue()+']');
            }
        }
    }

    /**
     * Fills vsaAttributeTypeValues from the keys under the attribute-type prefix, with the same
     * key stripping and error reporting as parseVendorIds.
     */
    void parseAttributeTypes( Configuration config )
    throws MissConfigurationException
    {
        String[] vsaAttributeTypes = config.getKeysThatStartWith( PNAME_VSA_ATTRIBUTETYPE );
        for( int i=0; i<vsaAttributeTypes.length; i++)
        {
            String value = config.getProperty( vsaAttributeTypes[i] );
            try
            {
                String vsaAttributeType = vsaAttributeTypes[i].substring(PNAME_VSA_ATTRIBUTETYPE.length()+1);
                vsaAttributeTypeValues.put(vsaAttributeType, Integer.valueOf(value));
            }
            catch( NumberFormatException e )
            {
                throw new MissConfigurationException( vsaAttributeTypes[i], value, e.getMessage() );
            }
        }
        if( logcat.isDebugEnabled() )
        {
            logcat.debug("vsaAttributeTypeValues: Attribute Names=");
            for(Iterator iter = vsaAttributeTypeValues.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                logcat.debug('['+(String)entry.getKey()+','+(Integer)entry.getValue()+']');
            }
        }
    }

    /**
     * Reads the integer upper bound for each tuneable, in the same way as parseMinTuneables.
     * createTuneableType reads the result, so this must run before parseFieldNames.
     */
    void parseMaxTuneables( Configuration config )
    throws MissConfigurationException
    {
        String[] maxTuneableNames = config.getKeysThatStartWith( "smm.ssu.maindecoder.tuneable.max" );
        for( int i=0; i<maxTuneableNames.length; i++)
        {
            String value = config.getProperty( maxTuneableNames[i] );
            try
            {
                String tunableName = maxTuneableNames[i].substring("smm.ssu.maindecoder.tuneable.max".length()+1);
                tunableMaxValues.put(tunableName, Integer.valueOf(value));
            }
            catch( NumberFormatException e )
            {
                throw new MissConfigurationException( maxTuneableNames[i], value, e.getMessage() );
            }
        }
        if( logcat.isDebugEnabled() )
        {
            logcat.debug("parseMaxTunables: maxTuneableNames=");
            for(Iterator iter = tunableMaxValues.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                logcat.debug('['+(String)entry.getKey()+','+(Integer)entry.getValue()+']');
            }
        }
    
    }

    /**
     * Splits a string on any of the delimiter characters, optionally lower-casing each piece. Null
     * gives an empty array. Empty pieces are dropped and the pieces are not trimmed, so callers
     * trim them themselves.
     */
    static String[] stringToArray(String str, boolean lowcase, String delimiters) {
		if(str==null) {
			return new String[0];
		} else {
			StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
			String[] result = new String[tokenizer.countTokens()];
			for(int i=0; i<result.length; i++) {
				result[i] = lowcase ? tokenizer.nextToken().toLowerCase() : tokenizer.nextToken();
			}
			return result;
		}
	}

	/**
	 * Used only by getAddonPackageValue, and null until setMbeanServer is called.
	 */
	private MBeanServer _mbeanServer = null;
	public MBeanServer getMbeanServer()
	{
		return _mbeanServer;
	}
	public void setMbeanServer(MBeanServer mbeanServer)
	{
		_mbeanServer = mbeanServer;
	}

    /**
     * Replaced by parseFieldNames during init. Its order defines the cell order of every encoded
     * row.
     */
    String fieldNames[] = { "name", "mappings" };
    Configuration config;
    boolean expandRanges;
	private final String addonPackageTunabeleNamePrefix = "GT_AddOnPackageMapping[";
	private final String addonPackageTunabeleNameSuffix = "]";
    /**
     * These starting indices hold only until init. parseFieldNames resets each index to the
     * configured position, or to -1 when the field is absent.
     */
    int nameIndex = 0;
    int mappingsIPv4Index = 1;
    int mappingsIPv6Index = 2;
    /**
     * tuneableNames, tuneableIndices, tuneableTypes and tuneableDefaultValues are parallel arrays
     * filled by parseFieldNames. A null default means the tuneable is skipped when its cell is
     * missing.
     */
    String tuneableNames[] = new String[0];
    int tuneableIndices[] = new int[0];
    TuneableType tuneableTypes[] = new TuneableType[0];
    String tuneableDefaultValues[] = new String[0];
    /**
     * Parallel arrays for custom properties. A null default makes a missing column a parse error
     * on import and an N\A cell on export.
     */
    String propertyNames[] = new String[0];
    int propertyIndices[] = new int[0];
    String propertyDefaultValues[] = new String[0];
    /**
     * -1 means the column is not configured, for both RUC and domain.
     */
    int rucIndex = -1;
    int domainIndex = -1;
    /**
     * Parallel arrays from parseFixedTuneables, holding the names after the prefix and their
     * converted values.
     */
    String fixedTuneableNames[] = new String[0];
    SubscriberProperty fixedTuneableValues[] = new SubscriberProperty[0];
    /**
     * Tuneable name mapped to the Integer bound read by parseMinTuneables and parseMaxTuneables.
     */
    HashMap tunableMinValues = new HashMap();
    HashMap tunableMaxValues = new HashMap();
    /**
     * When true, each built subscriber also gets its own name stored under
     * subscriberNameTuneableName. init rejects true with an empty name.
     */
    boolean setSubscriberNameTuneable;
    String subscriberNameTuneableName;
    /**
     * Parallel arrays of attribute names and their column positions. Attributes have no defaults.
     */
    String[] attributeNames = new String[0];
    int[] attributeIndices = new int[0];
    int attStartIndex = -1;
    /**
     * Name mapped to Integer, filled by parseVendorIds, parseAttributeIds and parseAttributeTypes
     * respectively.
     */
    HashMap vsaVendorIdValues = new HashMap();
    HashMap vsaAttributeIdValues = new HashMap();
    HashMap vsaAttributeTypeValues = new HashMap();
    /**
     * The field-name values expected in "smm.ssu.maindecoder.fields". parseFieldNames compares
     * against equal literal strings for name, domain and ruc.
     */
    public static final String FN_NAME = "name";
    public static final String FN_IPV4_MAPPINGS = "mappings";
    public static final String FN_IPV6_MAPPINGS = "mappings_ipv6";
    public static final String FN_TUNEABLE_PREFIX = "tuneable";
    public static final String FN_PROPERTY_PREFIX = "property";
    public static final String FN_RUC = "ruc";
    public static final String FN_DOMAIN = "domain";
    public static final String FN_SUBSCRIBER_ATTRIBUTES = "attributes";
    /**
     * Configuration keys. Several methods use equal literal strings instead of these constants, so
     * changing a value here alone does not change what they read.
     */
    public static final String PNAME_FIELD_NAMES = "smm.ssu.maindecoder.fields";
    public static final String PNAME_EXPAND_RANGES = "smm.ssu.maindecoder.expandRanges";
    public static final String PNAME_FIXED_TUNEABLE = "smm.ssu.maindecoder.tuneable.fixed";
    public static final String PNAME_MIN_TUNEABLE = "smm.ssu.maindecoder.tuneable.min";
    public static final String PNAME_MAX_TUNEABLE = "smm.ssu.maindecoder.tuneable.max";
    public static final String PNAME_NAME_TUNEABLE_SET = "smm.ssu.maindecoder.tuneable.nametuneable.set";
    public static final String PNAME_NAME_TUNEABLE_NAME = "smm.ssu.maindecoder.tuneable.nametuneable.name";
    public static final String PNAME_TUNEABLE_TYPE = "smm.ssu.maindecoder.tuneable.type";
    public static final String PNAME_VSA_VENDORID = "smm.ssu.maindecoder.vsaattributes.vendorId";
    public static final String PNAME_VSA_ATTRIBUTEID = "smm.ssu.maindecoder.vsaattributes.attributeId";
    public static final String PNAME_VSA_ATTRIBUTETYPE = "smm.ssu.maindecoder.vsaattributes.attributetype";
    public static final String PVALUE_TUNEABLE_TYPE_INTEGER = "integer";
    public static final String PVALUE_TUNEABLE_TYPE_BOOLEAN = "boolean";
    public static final String DEFAULT_FIELD_NAMES = "name,mappings";
    /**
     * Static because the static parseMapping also logs through it.
     */
    private static Logger logcat = Logger.getLogger(com.lorsaza.management.smm.ssu.MainSubscriberEncoderDecoderImpl.class);

    /**
     * The Java literal "N\\A" is the four-character text N\A. It is written by
     * encodeCustomProperties when a property has no value and no default.
     */
    private static final String VALUE_MISSING_STRING = "N\\A";

    // 802.1Q VLAN identifiers are 12 bits wide
    private static final int MAX_VLAN_ID = 4095;
}
