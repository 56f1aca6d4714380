/*
 * Parses subscriber mapping strings into plain IP ranges, VPN-tunneled IP ranges and VPN
 * communities, and keeps each set both as objects and as flat parallel arrays. The string
 * constructor checks and deduplicates each mapping according to its type and collects the results
 * into lists. It then rejects plain IP ranges mixed with tunneled or community mappings, and calls
 * the three translate methods to fill the arrays. The public array constructors take ready-made
 * objects and run the same translate step, while the package-private ones build the ranges from
 * raw arrays and keep those arrays as given. A flat array is filled only when its object array is
 * non-null, so a category that is absent leaves both null.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class SubscriberMappings {
   private static Logger logcat = Logger.getLogger(SubscriberMappings.class);
   
   /**
    * Full range paired with TYPE_VPN mappings, whose string is only a VPN name, so that VPN covers
    * every IPv4 address.
    */
   public static final String FULL_RANGE_IP = "0.0.0.0/0";
   /**
    * Splits a mapping into its range or community part before the separator and its VPN part after
    * it, as in range@vpn.
    */
   public static final char VPN_SEPARATOR = '@';
   /**
    * Within the VPN part of an IP mapping, separates the VPN name from a trailing community, as in
    * range@vpn:comm.
    */
   public static final char COMMUNITY_SEPERATOR = ':';
   /**
    * Type codes read from mappingTypes by the string constructor; each code is also the index of
    * its label in TYPE_LABELS.
    */
   public static final short TYPE_IP = 0, TYPE_VPN = 1, TYPE_COMMUNITY = 2, TYPE_IPV6 = 3;
   public static final String[] TYPE_LABELS = new String[] {"IP", "VPN", "COMMUNITY", "IPV6"};
   /**
    * One-element type arrays; passed as mappingTypes, the single type applies to every mapping
    * string.
    */
   public static final short[] ALL_IP_MAPPINGS = new short[] {TYPE_IP}, ALL_TYPE_VPN = new short[] {TYPE_VPN}, 
      ALL_COMMUNITY_MAPPINGS = new short[] {TYPE_COMMUNITY},ALL_IPV6_MAPPINGS = new short[] {TYPE_IPV6};

   /**
    * Plain IPv4 and IPv6 ranges, or null when there are none. ips, ipsP2, sigbits and prefix are
    * parallel to it, one entry per range, and are filled by translateIpRanges.
    */
   private IpRange [] ipRanges = null;
   
   protected long[] ips = null;
    
   protected long[] ipsP2 = null;
   
   protected int [] sigbits = null;
   
   protected short[] prefix = null;
   
   /**
    * Starts at -1. translateIpRanges adds each range's prefix to it, and the IPv6 array
    * constructor sets it to 64.
    */
   protected short prefixCount = -1;
   
   /**
    * Tunneled ranges. tunneledIps, tunneledSigbits, vpns and communitiesOfTunneledIps hold one
    * entry per range at the same index.
    */
   protected TunneledIpRange [] tunneledIpRanges = null;

   protected long[] tunneledIps = null;
    
   protected int [] tunneledSigbits = null;

   protected String[] vpns = null;
   
   /**
    * Holds -1 for a tunneled range that has no community.
    */
   protected long[] communitiesOfTunneledIps = null;
   
   /**
    * Communities, with comms and commVpns parallel to them; translateCommunities fills both.
    */
   protected Community [] communities = null;
   
   protected long[] comms = null;
   
   protected String[] commVpns = null;
   
   protected long[] profle1 = null; 
   
   protected long[] profle2 = null;

   /**
    * True only when none of the three object arrays was set, as after a null or empty mappings
    * argument; the flat arrays are not checked.
    */
   public boolean isEmpty() {
      return ipRanges == null && tunneledIpRanges == null && communities == null;
   }
   
   /**
    * The getters return the internal arrays themselves rather than copies, so a caller's changes
    * show up in this object.
    */
   public IpRange[] getIpRanges() {
      return ipRanges;
   }
   
   public long[] getIPs() {
      return ips;
   }
   
   // expose the second part of the IP V6 Address
   public long[] getIPsPart2() {
	   return ipsP2;
   }
   
   public int [] getSigbits() {
      return sigbits;
   }
   
   public short[] getIPV6Prefix() {
	   return prefix;
   }
   
   public Community[] getCommunities() {
      return communities;
   }
   
   public long[] getCommunitiesAsLongArray() {
      return comms;
   }
   
   public String[] getCommunityVpns() {
      return commVpns;
   }
   
   public TunneledIpRange [] getTunneledIpRanges() {
      return tunneledIpRanges;
   }
   
   public long[] getTunneledIPs() {
      return tunneledIps;
   }
   
   public int [] getTunnneledSigbits() {
      return tunneledSigbits;
   }
   
   public String[] getTunneledVpns() {
      return vpns;
   }
   
   public long [] getCommunitiesOfTunneledIps() {
      return communitiesOfTunneledIps;
   }
   
   public short getPrefixCount() {
	   return prefixCount;
   }
   public long[] getRedirectProfile1() {
	   return profle1;
   }
   public long[] getRedirectProfile2() {
	   return profle2;
   }
   
   /**
    * Each mapping is parsed with the type at the same index, or with the single type when
    * mappingTypes has one entry. A null mappings argument leaves every field at its default, so
    * isEmpty returns true.
    */
   public SubscriberMappings(String[] mappings, short[] mappingTypes) throws SubscriberMappingException {
      if (mappings == null) 
         return;
      
      if (mappingTypes.length != 1 && mappingTypes.length != mappings.length)
         throw new SubscriberMappingException("Got " + mappings.length + " mappings and " + mappingTypes.length + " mapping types.  " +
               "Number of mapping types must be the same as number of mappings, or 1.");
      
      List ipsList = new ArrayList();
      List tunneledIpList = new ArrayList();
      List communityList = new ArrayList();
      // Keyed by each parsed item's toString across all types, so a repeated VPN, tunneled range
      // or community is kept only once.
      HashMap mappingsMap = new HashMap();
      int typeIndex = 0;
      for (int mappingIndex=0; mappingIndex<mappings.length; mappingIndex++) {
         // A blank or all-whitespace string is rejected; other strings are parsed untrimmed.
         if (mappings[mappingIndex].trim().length() == 0)
            throw new SubscriberMappingException("Got empty mapping for subscriber.");
         String mappingString = mappings[mappingIndex];
         int vpnSeparatorIndex = mappingString.indexOf(SubscriberMappings.VPN_SEPARATOR);
         switch(mappingTypes[typeIndex]) {
            case SubscriberMappings.TYPE_VPN:
               // The whole string is the VPN name, which is paired with the full range.
               TunneledIpRange tir = new TunneledIpRange(IPUtilities.parseToRange(SubscriberMappings.FULL_RANGE_IP), mappingString); 
               String tirStringRepresentation = tir.toString();
               if (mappingsMap.get(tirStringRepresentation) == null) {
                  tunneledIpList.add(tir);
                  mappingsMap.put(tirStringRepresentation, tir);
               }
               break;
            case SubscriberMappings.TYPE_IP:
               // A mapping such as range@vpn:comm is split into the range text, VPN name vpn and
               // community text comm. Without the colon, the range carries no community.
               if (vpnSeparatorIndex != -1) {
                  String ipString = mappingString.substring(0, vpnSeparatorIndex);
                  String vpnString = mappingString.substring(vpnSeparatorIndex + 1);
                  TunneledIpRange tir1 = null;
                  int communitySeperatorIndex = vpnString.indexOf(COMMUNITY_SEPERATOR);
                  if (communitySeperatorIndex != -1) {
                     String communityString = vpnString.substring(communitySeperatorIndex + 1);
                     vpnString = vpnString.substring(0, communitySeperatorIndex);
                     tir1 = new TunneledIpRange(IPUtilities.parseToRange(ipString), new Community(communityString, vpnString));
                  }
                  else {
                     tir1 = new TunneledIpRange(IPUtilities.parseToRange(ipString), vpnString);
                  }
                  
                  // A new tunneled range must share the VPN of every range already collected,
                  // including TYPE_VPN entries. Differing VPNs pass only when both ranges report
                  // an IP mask of 0.
                  if (tunneledIpList.size() > 0) {
                     for (int i=0; i<tunneledIpList.size(); i++) {
                        TunneledIpRange tir2 = (TunneledIpRange)tunneledIpList.get(i);
                        if (!tir1.getVpn().equals(tir2.getVpn()) && (tir2.getIpRange().getIpMask() != 0 || tir1.getIpRange().getIpMask() != 0))
                           throw new SubscriberMappingException(tir2 + " and " + tir1 + " are part of two different VPNs");
                     }
                  }
                  
                  tirStringRepresentation = tir1.toString();
                  if (mappingsMap.get(tirStringRepresentation) == null) {
                     tunneledIpList.add(tir1);
                     mappingsMap.put(tirStringRepresentation, tir1);
                  }
                  else
                     logcat.debug("Duplicate tunneled IP detected: " + tirStringRepresentation);
               }
               else {
                  IpRange range = IPUtilities.parseToRange(mappingString);
                  boolean insertRange1 = true;
                  int currentIPsIndex = 0;
                  for (; currentIPsIndex<ipsList.size(); currentIPsIndex++) {
                     IpRange tempRange = (IpRange)ipsList.get(currentIPsIndex);
                     if (tempRange.contains(range)) {
                        insertRange1 = false;
                        logcat.debug("Duplicate IP range detected: " + range.toString() + " and " + tempRange.toString());
                        break;
                     }
                     else if (range.contains(tempRange)) {
                        ipsList.remove(currentIPsIndex);
                        logcat.debug("Duplicate IP range detected: " + range.toString() + " and " + tempRange.toString());
                        break;
                     }
                  }
                  if (insertRange1)
                     ipsList.add(range);
               }
               break;
            case SubscriberMappings.TYPE_COMMUNITY:
               // A community mapping requires a VPN, as in comm@vpn, and every community must use
               // the same VPN as those before it.
               if (vpnSeparatorIndex == -1)
                  throw new SubscriberMappingException("Vpn is required for community mapping.");
               String commString = mappingString.substring(0, vpnSeparatorIndex);
               String vpnString = mappingString.substring(vpnSeparatorIndex + 1);
               Community comm = new Community(commString, vpnString);
               
               if (communityList.size() > 0) {
                  for (int i=0; i<communityList.size(); i++) {
                     Community comm2 = (Community)communityList.get(i);
                     if (!comm.getVpn().equals(comm2.getVpn()))
                        throw new SubscriberMappingException(comm2 + " and " + comm + " are part of two different VPNs");
                  }
               }
               
               String communityStringRepresentation = comm.toString();
               if (mappingsMap.get(communityStringRepresentation) == null) {
                  communityList.add(comm);
                  mappingsMap.put(communityStringRepresentation, comm);
               }
               else
                  logcat.debug("Duplicate community detected: " + communityStringRepresentation);
               break;
             case SubscriberMappings.TYPE_IPV6:
                 IpRange rangev6=null;
                  boolean insertRangev6 = true;
                  int currentIPsIndex = 0;
                  // Parse failures are rethrown as SubscriberMappingException, so the caller sees
                  // a single exception type.
                  try {
                	  rangev6 = IPUtilities.parseIPV6ToRange(mappingString);
                  }catch(java.lang.NumberFormatException ex) {
                	  throw new SubscriberMappingException(ex.getMessage());
                  }
                  catch(java.lang.ArrayIndexOutOfBoundsException ex) {
                	  throw new SubscriberMappingException("Invalide IPV6 Address/Prefix " +mappingString);
                  }
                  // IPv6 ranges go into the same list as plain IPv4 ranges and use the same
                  // containment merge, so the two may replace each other.
                  for (;currentIPsIndex<ipsList.size();currentIPsIndex++) {
                     IpRange tempRange = (IpRange)ipsList.get(currentIPsIndex);
                     if (tempRange.contains(rangev6)) {
                        insertRangev6 = false;
                        logcat.debug("Duplicate IP range detected: " + rangev6.toString() + " and " + tempRange.toString());
                        break;
                     }
                     else if (rangev6.contains(tempRange)) {
                        ipsList.remove(currentIPsIndex);
                        logcat.debug("Duplicate IP range detected: " + rangev6.toString() + " and " + tempRange.toString());
                        break;
                     }
                  }
                  if (insertRangev6)
                     ipsList.add(rangev6);
           	      break;
            default:
               throw new SubscriberMappingException("Mapping type " + mappingTypes[typeIndex] + " is not supported");
         }
         
         // With a single type, the index stays at 0.
         if (mappingTypes.length != 1)
            typeIndex++;
      }
      
      // An empty list leaves its array null, which isEmpty and the translate methods rely on.
      if (ipsList.size()>0) {
         ipRanges = new IpRange[ipsList.size()];
         ipsList.toArray(ipRanges);
      }
      
      if (tunneledIpList.size()>0) {
         tunneledIpRanges = new TunneledIpRange[tunneledIpList.size()];
         tunneledIpList.toArray(tunneledIpRanges);
      }
      
      if (communityList.size()>0) {
         communities = new Community[communityList.size()];
         communityList.toArray(communities);
      }
      
      
      // IP mappings cannot be combined with tunneled or community mappings;
      // tunneled and community mappings may be combined.
      
      if ((ipsList.size()>0 && tunneledIpList.size()>0) ||
            (ipsList.size()>0 && communityList.size()>0)) {
         throw new SubscriberMappingException("Different mapping types are not allowed " +
         "together");
      }
      
      // Runs only after validation, so the flat arrays match the final object arrays.
      translateIpRanges();
      translateTunneledIpRanges();
      translateCommunities();
   }
   
   /**
    * The given array is kept by reference; a null argument skips translation and leaves the flat
    * arrays null.
    */
   public SubscriberMappings(IpRange [] _ipRanges) {
      ipRanges = _ipRanges;
      translateIpRanges();
   }   
   
   public SubscriberMappings(IpRange [] _ipRanges, TunneledIpRange [] _tunneledIpRanges) {
      ipRanges = _ipRanges;
      tunneledIpRanges = _tunneledIpRanges;
      translateIpRanges();
      translateTunneledIpRanges();
   }   
   
   public SubscriberMappings(IpRange [] _ipRanges, TunneledIpRange [] _tunneledIpRanges, Community[] _comms) {
      ipRanges = _ipRanges;
      tunneledIpRanges = _tunneledIpRanges;
      communities = _comms;
      translateIpRanges();
      translateTunneledIpRanges();
      translateCommunities();
   }   
   
   /**
    * Builds each range from the address and significant-bit count at the same index, so sigbits
    * must be at least as long as ips. The given arrays become the flat arrays, which leaves ipsP2
    * and prefix null and prefixCount at -1.
    */
   SubscriberMappings(long [] _ips, int [] _sigbits) throws SubscriberMappingException {
      if (_ips != null) {
         ipRanges = new IpRange[_ips.length];
         for (int i=0; i<_ips.length; i++) {
            ipRanges[i] = IpRange.createFromMask(_ips[i], _sigbits[i]);
         }
      }
      ips = _ips; 
      sigbits = _sigbits;
   }   
   // IPv6 mappings: two address parts and a prefix per range
   SubscriberMappings(long [] _ips, long [] _ipsP2, short [] prefix) throws SubscriberMappingException {
	      // Ranges are built only when both address parts are present with equal length, and
	      // prefix must then be at least that long. The three arrays are stored as given in either
	      // case.
	      if (_ips != null && _ipsP2 != null && _ips.length == _ipsP2.length) {
	         ipRanges = new IpRange[_ips.length];
	         for (int i=0; i<_ips.length; i++) {
	            ipRanges[i] = new IpRange(_ips[i], _ipsP2[i], prefix[i]);
	         }
	      }
	      ips = _ips; 
	      ipsP2 = _ipsP2;
	      this.prefix = prefix;
	      prefixCount = 64;
	}   
  
   SubscriberMappings(long [] _ips, int [] _sigbits, String [] _vpns) throws SubscriberMappingException {
      // Lengths are compared only when both arrays are non-null.
      if ((_ips != null) && (_vpns != null) && (_ips.length != _vpns.length))
         throw new SubscriberMappingException("Got " + _ips.length + " mappings and " + _vpns.length + " vpn names.  " +
               "Number of vpn names must be the same as number of mappings.");
      
      if (_ips != null) {
         tunneledIpRanges = new TunneledIpRange[_ips.length];
         for (int i=0; i<_ips.length; i++) {
            tunneledIpRanges[i] = new TunneledIpRange(IpRange.createFromMask(_ips[i], _sigbits[i]), _vpns[i]);
         }
      }
      // This call fills vpns and communitiesOfTunneledIps. The tunneledIps and tunneledSigbits it
      // derives are then replaced by the arrays passed in.
      translateTunneledIpRanges();
      tunneledIps = _ips; 
      tunneledSigbits = _sigbits;
   }   
   
   /**
    * Lists each present category as its label, then comma-separated items in parentheses and a
    * trailing space, as in "IP Ranges: (a,b) ". Communities print through getCommunityAsString.
    * The result is an empty string when all three arrays are null.
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      if (ipRanges != null) {
         buffer.append("IP Ranges: (");
         for (int i=0; i<ipRanges.length; i++) {
            if (i>0)
               buffer.append(",");
            buffer.append(ipRanges[i].toString());
         }
         buffer.append(") ");
      }
      if (tunneledIpRanges != null) {
         buffer.append("Tunneled IP Ranges: (");
         for (int i=0; i<tunneledIpRanges.length; i++) {
            if (i>0)
               buffer.append(",");
            buffer.append(tunneledIpRanges[i].toString());
         }
         buffer.append(") ");
      }
      if (communities != null) {
         buffer.append("Communities: (");
         for (int i=0; i<communities.length; i++) {
            if (i>0)
               buffer.append(",");
            buffer.append(communities[i].getCommunityAsString());
         }
         buffer.append(") ");
      }
      return buffer.toString();
   }

   /**
    * Copies each range's first and second address parts, significant bits and IPv6 prefix into
    * parallel arrays. prefixCount keeps its current value and adds each prefix: starting from -1,
    * prefixes 64 and 48 give 111. The compound assignment narrows to short, so a sum past 32767
    * wraps.
    */
   void translateIpRanges() {
      if (ipRanges != null) {
         ips = new long[ipRanges.length];
         ipsP2 = new long[ipRanges.length];
         sigbits = new int[ipRanges.length];
         prefix = new short[ipRanges.length];
         for (int i=0; i<ips.length; i++) {
            ips[i] = ipRanges[i].getIpAddr();
            ipsP2[i] = ipRanges[i].getIpAddrP2();
            sigbits[i] = ipRanges[i].getNumOfSignificantBits();
            prefix[i] = ipRanges[i].getIPV6Prefix();
            prefixCount += prefix[i];
         }
      }
   }
   
   /**
    * Only the first address part of each tunneled range is copied; a range without a community
    * gets -1L.
    */
   void translateTunneledIpRanges() {
      if (tunneledIpRanges != null) {
         tunneledIps = new long[tunneledIpRanges.length];
         tunneledSigbits = new int[tunneledIpRanges.length];
         vpns = new String[tunneledIpRanges.length];
         communitiesOfTunneledIps = new long[tunneledIpRanges.length];
         for (int i=0; i<tunneledIpRanges.length; i++) {
            tunneledIps[i] = tunneledIpRanges[i].getIpRange().getIpAddr();
            tunneledSigbits[i] = tunneledIpRanges[i].getIpRange().getNumOfSignificantBits();
            vpns[i] = tunneledIpRanges[i].getVpn();
            if (tunneledIpRanges[i].getCommunity() == null)
               communitiesOfTunneledIps[i] = -1L;
            else
               communitiesOfTunneledIps[i] = tunneledIpRanges[i].getCommunity().getCommunity();
         }
      }
   }
   
   /**
    * Copies each community's numeric value and its VPN name into the parallel arrays.
    */
   void translateCommunities() {
      if (communities != null) {
         comms = new long[communities.length];
         commVpns = new String[communities.length];
         for (int i=0; i<communities.length; i++) {
            comms[i] = communities[i].getCommunity();
            commVpns[i] = communities[i].getVpn();
         }
      }
   }

}
