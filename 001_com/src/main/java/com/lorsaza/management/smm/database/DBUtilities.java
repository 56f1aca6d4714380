package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.IpRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds validation utilities to be used by the DBImpl.
 *
 */
public final class DBUtilities
{
    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * Static validation helpers; every failure is thrown as an IllegalArgumentException.
     */
    private static Logger logcat = Logger.getLogger(DBUtilities.class);

    /**
     * Verify that IP range is actually an ip address. If not, a runtime 
     * exception is thrown.
     * For example <br>
     * 64.2.3.0/16 would be rejected.
     * @param range ip range to be tested.
     */
    static final void checkIPRangeToBeAnIPAddress(IpRange range) {
        // A null range is accepted without any check.
        if(range != null)
        {
        		if(range.getNumOfSignificantBits() != 32)
        		{
        			String message = "IP Range " + range + " violates single IP assumption";
        			logcat.error( message);
        			throw new IllegalArgumentException( message);
        		}
        }
    }

    
    /**
     * Verify that tunneled IP range is actually an ip address. If not, a runtime 
     * exception is thrown. A zero address with zero significant bits is accepted.
     * For example <br>
     * 64.2.3.0/16 would be rejected.
     * @param range ip range to be tested.
     */
    static final void checkTunneledIPRangeToBeAnIPAddress(IpRange range) {
        if(range != null)
        {
        		if(range.getNumOfSignificantBits() != 32 && (range.getNumOfSignificantBits() != 0 || range.getIpAddr() != 0))
        		{
        			String message = "IP Range " + range + " violates single IP assumption";
        			logcat.error( message);
        			throw new IllegalArgumentException( message);
        		}
        }
    }
    
    
    
    /**
     * Verify provided list of SE names. Throws runtime exception
     * if a name is null or exeeded certain number of characters.
     * 
     * @param names SE name list; null will pass
     * @param maxSENameLength maximal length of an SE name
     */
    static final void checkSEList(String[] names, int maxSENameLength) {
        if( names == null) {
            return;
        }
        
        int len = names.length;
        for( int i = 0; i < len; i++) {
            
            String name = names[i];
            
            if( name == null) {
                // A null entry is rejected even though a null array passes.
                throw new IllegalArgumentException("null seS name at index " + i);
            }
            
            if( name.length() > maxSENameLength) {
                String message = "Max length limit(" + maxSENameLength + ")" +
                                " for SCE name exceeded received value of length "
                                + name.length() + ": '" + name.substring(0,10) + "...'";
                
                logcat.error("checkTunables: " + message);
                throw new IllegalArgumentException( message);
            }
        }
    }
    
    /**
     * Verify provided tunables.
     * Throws runtime exception if the arrays provided for tunable name
     * and tunable value are inconsitent.
     * 
     * @param names array indicating the names of the tunable parameters
     * @param values array indicating the values of the tunable parameters
     */
    static final void checkTunables( String[] names, int[] values, boolean[] overrideTunables, 
                                     int maxTunableNameLength)
    {
         // Override flags are allowed only when names and values are present; all three null means
         // no tunables.
         if( names == null && values == null)
        {
            if(overrideTunables == null)
                return;
            else
                throw new IllegalArgumentException("Bad tunables spec, names and values are null, but overrideTunables not null");
        } else if( names != null && values == null) {
            throw new IllegalArgumentException("Bad tunables spec, names not null, but values are null");
        } else if( names == null && values != null) {
            throw new IllegalArgumentException("Bad tunables spec, names null, but values not null");
        } else if( names.length != values.length){
            throw new IllegalArgumentException("Bad tunables spec, names and values should be of the same length ");
        }
         else if(overrideTunables != null && overrideTunables.length != names.length) {
             throw new IllegalArgumentException("Bad tunables spec, names and overrideTunables should be of the same length ");
         }
        
        int len = names.length;
        for( int i = 0; i < len; i++) {
            
            String name = names[i];
            
            if( name == null) {
                throw new IllegalArgumentException("null tunable name at index " + i);
            }
            
            if( name.length() > maxTunableNameLength) {
                String message = "Max length limit(" + maxTunableNameLength + ")" +
                                " for tunable name exceeded received value of length "
                                + name.length() + ": '" + name.substring(0,10) + "...'";
                
                logcat.error("checkTunables: " + message);
                throw new IllegalArgumentException( message);
            }
        }
    }

    /**
     * Verify provided properties.
     * Throws runtime exception if the arrays provided for property name
     * and property value are inconsitent.
     * 
     * @param names array indicating the names of the property parameters
     * @param values array indicating the values of the property parameters
     */
    static final void checkProperties( String[] names, long[] values, int maxPropertyNameLength){
         // Both arrays null means there are no properties; exactly one null is an error.
         if( names == null && values == null)
        {
            return;
        } else if( names != null && values == null) {
            throw new IllegalArgumentException("Bad tunables spec, names not null, but values are null");
        } else if( names == null && values != null) {
            throw new IllegalArgumentException("Bad tunables spec, names null, but values not null");
        } else if( names.length != values.length){
            throw new IllegalArgumentException("Bad tunables spec, names and values should be of the same length ");
        }
         
        int len = names.length;
        for( int i = 0; i < len; i++) {
            
            String name = names[i];
            
            if( name == null) {
                throw new IllegalArgumentException("null property name at index " + i);
            }
            
            if( name.length() > maxPropertyNameLength) {
                String message = "Max length limit(" + maxPropertyNameLength + ")" +
                                " for property name exceeded received value of length "
                                + name.length() + ": '" + name.substring(0,10) + "...'";
                
                logcat.error("checkTunables: " + message);
                throw new IllegalArgumentException( message);
            }
        }
    }

    /**
     * Throws an exception of any problem is found in the mappings data.
     * @param mappings the mappings object to be checked.
     * @throws IllegalArgumentException is a problem is found in the mappings object
     */
    static final void checkMappings(DataRepository.SubscriberMappingsData mappings)
    throws IllegalArgumentException
    {
        // IP ranges must be at least as narrow as the width derived from maxRangeSize.
        if(mappings.getIPs()!= null)
            checkIpRanges( mappings.ips, mappings.significantBits, mappings.leases, DataRepositoryTimesTenImpl.rangeSizeToSignificantBits(SmDbConnection.maxRangeSize), null);
        
        
        if(mappings.getTunneledIps() != null) {
            // Tunneled ranges are checked with a minimum of 32, but that minimum applies only when
            // no VPN names are given.
            checkIpRanges( mappings.tunneledIps, mappings.tunneledSignificantBits, null, 32, mappings.vpns);
        }
        // Communities are rejected unless IP range support is on.
        if((mappings.getCommunities() != null) && (!DataRepositoryTimesTenImpl.supportIPRanges)) {
            throw new IllegalArgumentException("communities are not supported when support-ip-ranges is not set");
        }
    }
    
    static final void checkMappingsIPV6(DataRepository.SubscriberMappingsData mappings)
    throws IllegalArgumentException
    {
        if(mappings.getIPs() != null)
            checkIPV6Ranges( mappings.ips, mappings.ipsP2, mappings.prefix, mappings.leases);
    }
    
    static final void checkIPV6Ranges( long[] ips, long[] ipsP2, short[] prefix, long[] leases)
    	throws IllegalArgumentException
    {
        // No addresses and no prefixes is valid only when there are no leases either.
        if( ips == null && prefix == null  && ipsP2 == null) {
            if( leases == null) {
                return;
            }
            throw new IllegalArgumentException("bad IP range spec, IPs null, but leases are not null");
        } 
        else if( ips != null && prefix == null) {
            throw new IllegalArgumentException("bad IP range spec, IPs not null, but prefix are null");
        }
        else if( ips == null && prefix != null) {
            throw new IllegalArgumentException("bad IP range spec, IPs null, but prefix are not null");
        }
        else if ( ipsP2 == null && (ips != null || prefix != null)) {
            throw new IllegalArgumentException("bad IP range spec, IPs null, but prefix are not null");
        }
        else if( ips.length != prefix.length || ipsP2.length != prefix.length){
            throw new IllegalArgumentException("IPs and prefix bits should be of the same length ");
        }
        
        if( leases != null)
        {
            if( leases.length != ips.length) {
                throw new IllegalArgumentException("IPs and leases should be of the same length ");
            }
        }
        
        return;
    }

    
    
    /**
     * Throws an exception of any problem is found in the ip range parameters provided.
     * Valid base addresses are masked down to their significant bits.
     *
     * @param ips - list of base   ip-addresses.
     * @param sigbits - list of significant bits (~= subnet mask)
     * @param leases - (optional) list of lease times.
     * @param minRangeSize - smallest number of significant bits allowed.
     * @param vpns - (optional) list of VPN names
     * @throws IllegalArgumentException	if a problem is found in the IP or VPN name
     */
                     
    static final void checkIpRanges( long[] ips, int[] sigbits, long[] leases, int minRangeSize, String[] vpns)
        throws IllegalArgumentException
    {
        // IPs and significant bits must be given together; leases without IPs are rejected.
        if( ips == null && sigbits == null) {
            if( leases == null) {
                return;
            }
            throw new IllegalArgumentException("bad IP range spec, IPs null, but leases are not null");
        } else if( ips != null && sigbits == null) {
            throw new IllegalArgumentException("bad IP range spec, IPs not null, but significant bits are null");
        } else if( ips == null && sigbits != null) {
            throw new IllegalArgumentException("bad IP range spec, IPs null, but significant bits not null");
        } else if( ips.length != sigbits.length){
            throw new IllegalArgumentException("IPs and significant bits should be of the same length ");
        }
        
        if( leases != null)
        {
            if( leases.length != ips.length) {
                throw new IllegalArgumentException("IPs and leases should be of the same length ");
            }
        }
        
        // When VPN names are given, each IP needs one.
        if( vpns != null && ips != null && vpns.length != ips.length){
                throw new IllegalArgumentException("IPs and VPNs should be of the same length ");
        }
        
        for( int i = 0; i < sigbits.length; i++)
        {
            // Each entry must be in 0..32, because it indexes IP_RANGE_MASKS, which has 33 slots.
            if( sigbits[i] < 0 || sigbits[i] > 32){
                throw new IllegalArgumentException("significant bit entry " + i + " is not in range [0-32] (" +  sigbits[i] + ')');
            }
            
            // Need to verify if this check should be done for tunneled ip ranges
            if( (vpns == null || vpns.length == 0) && sigbits[i] < minRangeSize){
                 throw new IllegalArgumentException("IP-Range out of 'max range size' [" + 
                         minRangeSize + "-32] (range " + sigbits[i] + ", entry " + i + ')');
            }
        }
        
        /* clear unused bits from IP */
        for( int i = 0; i < ips.length; i++)
        {
            ips[i] &= IP_RANGE_MASKS[sigbits[i]];
        }
    }
    
    /**
     * Pre-computed IP masks. Cells effectively hold the mask for
     * subnet/15 at index 15 and so forth.
     * Note "IP range" refers to a subnet mask.
     */
    static final long[] IP_RANGE_MASKS = new long[33];
    
    
    // --------------------    static initializers     -------------------------------
    static
    {
        IP_RANGE_MASKS[0] = 0x00000000;
        // 0x80000000 is a positive long, so the shift below fills with zeros and stays within 32
        // bits.
        IP_RANGE_MASKS[1] = 0x80000000;
        
        logcat.debug("[0]=" + Long.toBinaryString(IP_RANGE_MASKS[0]));
        logcat.debug(Long.toBinaryString(IP_RANGE_MASKS[1]));
        
        for(int i = 2; i < IP_RANGE_MASKS.length; i++)
        {
            // Shifting the previous mask right and ORing in the mask before it adds one high bit;
            // for example [2]=0xC0000000.
            IP_RANGE_MASKS[i] = IP_RANGE_MASKS[i - 1] >> 1 | IP_RANGE_MASKS[i - 2];
            logcat.debug(Long.toBinaryString(IP_RANGE_MASKS[i]));
        }
    }
    
    /* This method takes a csv format string of base package id followed by add on package ids.
     * It validates the string for integer values and valid ranges/count of values for add package ids.
     * If the string is valid in values, it separates the base package and add on package values and 
     * returns an array of length 2 with [0] as base package value and [1] as a sorted csv format string of
     * add on package values.
     */
    public static String[] validateAndSeparateBaseAddOnPackage(String tunablevalue) throws Exception {

	String[] baseAndAddOn = new String[2];
	try {
		/*
    	 * Validate the string for only Integer values 
    	 */
		logcat.debug("PackageID String is " + tunablevalue);
		// The first token is the base package; the rest are add-ons, for example "5,30,2" gives
		// base "5" and add-ons "2,30".
		String[] stokens = tunablevalue.split(",");
		int count = stokens.length;
		logcat.debug(" Total tokens in the packageId string including base package " + count);
		String basepackageValue = stokens[0];
		// The add-on array is sized before the count check, so an input that is too long is still
		// rejected below.
		int[] addonpackages = new int[count - 1];
		List<Integer> addOnIntList = new ArrayList<Integer>();
		StringBuffer addOnPackageValue = new StringBuffer();
		baseAndAddOn[0] = basepackageValue;
		logcat.debug("Base package value " + baseAndAddOn[0]);
		// Accepts 1 to 10 add-ons; with none, element [1] stays null.
		if ( count > 1  && count <=11) {
			for (int i = 0; i < count - 1; i++) {
				String val = null;
				try {
					val = stokens[i + 1];
					addonpackages[i] = Integer.parseInt(val);
				} catch (NumberFormatException e) {
					logcat.error("NumberFormatException..Illegal Add-On Package values " + val);
					throw new IllegalArgumentException("Illegal Add-On Package values");
				}
				// Duplicates are checked before the range check, so a repeated value outside
				// 1..200 is reported as a duplicate.
				if (!addOnIntList.contains(addonpackages[i])) {
					if (addonpackages[i] >= 1 && addonpackages[i] <= 200) {
						addOnIntList.add(addonpackages[i]);
					} else {
						logcat.error("Add-On Package values should be between 1 to 200. The current value is  "+ val);
						throw new IllegalArgumentException("Add-On Package values should be between 1 to 200");
					}
				} else {
					logcat.error("Add-On Package values should be unique.The current value is " + val);
					throw new IllegalArgumentException("Add-On Package values should be unique");
				}
			}

			// Sorted so the same set of add-ons always produces the same string regardless of
			// input order.
			Arrays.sort(addonpackages, 0, addonpackages.length);
			for (int i = 0; i < addonpackages.length; i++) {
				addOnPackageValue = addOnPackageValue.append(String.valueOf(addonpackages[i]));
				if (i != addonpackages.length - 1) {
					addOnPackageValue = addOnPackageValue.append(",");
				}
			}
			logcat.debug(" Add on package value " + addOnPackageValue.toString());
			baseAndAddOn[1] = addOnPackageValue.toString();
		} else if ( count > 11){
			throw new IllegalArgumentException("Add on Package can't be more than 10");
		}
		return baseAndAddOn;
	} catch (Exception e) {		
		throw e;
	}
   }
}
