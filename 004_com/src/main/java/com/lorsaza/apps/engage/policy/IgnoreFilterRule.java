package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * The following class models the ignore filter rule object.
 */
public class IgnoreFilterRule extends ArrayElement implements Cloneable, Serializable, Formattable
{
    // Constants defined for the object
    public static final int INTERFACE_1 = 1; 
    public static final int INTERFACE_2 = 2;
    public static final int INTERFACE_BOTH = 0;

    public static final int TRANSPORT_TYPE_VRRP = 2019;
    
    private static final int TRANSPORT_TYPE_ANY = 2013;
    private static final int TRANSPORT_TYPE_ANY_IPV4 = 4094;
    private static final int TRANSPORT_TYPE_EIGRP = 2022;
    private static final int TRANSPORT_TYPE_ICMP = 2015;
    private static final int TRANSPORT_TYPE_IGRP = 2021;
    private static final int TRANSPORT_TYPE_IS_IS = 2020;
    private static final int TRANSPORT_TYPE_OSPF = 2014;
    private static final int TRANSPORT_TYPE_OTHER = 2023;
    private static final int TRANSPORT_TYPE_TCP = 2011;
    private static final int TRANSPORT_TYPE_UDP = 2012;

    /**
     * The following are constants used only in import/export, and should not be used in any other method.
     */
    final static boolean DEFAULT_BOOLEAN = false;
    final static int DEFAULT_NETWORK_INTERFACE = 0;
    final static short DEFAULT_SHORT = 0;


    /**
     * ToS value that means DO NOT ReMark
     */
    public static final byte TOS_MARKER_DO_NOT_REMARK = 0;
    
    /**
     * Static method used for mapping between transport type string and its integer id.
     * 
     * @return  Transport type associated with a given name of such.
     */
    public static int getTransportTypeFromString(String strValue) {
    	return getNewNumber(strValue);
    }
    
    /**
     * Method receives a transport type id and finds its associated name.
     * 
     * @param   transport   Transport type for wich name is quired. 
     * @return              Name associated with transport type
     */
    public static String getTransportTypeName(int transport) {
    	return FlowFilterIpProtocols.getInstance().getProtocolNameByNumber(transport);
    }
    
    /**
     * @return  true is transportType in ANY type; <BR>
     *          otherwise, false.
     */
    public static boolean isProtocolAny(int transportType) {

    	return matchNameToNumber(transportType, "Any");
    }
    
    /**
     * @return  true is transportType in ANY - TCP - UDP; <BR>
     *          otherwise, false.
     */
    public static boolean isProtocolAnyTcpUdp(int transportType) {
        if (isProtocolAny(transportType) || isProtocolTcp(transportType) || isProtocolUdp(transportType)) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * @return  true is transportType in[TCP - UDP]; <BR>
     *          otherwise, false.
     */
    public static boolean isProtocolTcpUdp(int transportType) {
        if (isProtocolTcp(transportType) || isProtocolUdp(transportType)) {
            return true;
        }
        return false;
    }
    
    /**
     * @return  true is transportType in TCP; <BR>
     *          otherwise, false.
     */
    public static boolean isProtocolTcp(int transportType) {

        return matchNameToNumber(transportType, "TCP");
    }
    
    /**
     * @return  true is transportType in UDP; <BR>
     *          otherwise, false.
     */
    public static boolean isProtocolUdp(int transportType) {

        return matchNameToNumber(transportType, "UDP");
    }
    
    /**
     * @param   newName   Name for search.
     * @return  transport type integer id for a given name.
     */
        
    private static int getNewNumber(String newName) {
    	return FlowFilterIpProtocols.getInstance().getProtocolNumberByName(newName);
    }
    /**
     * @param   newName   Name for search.
     * @return  IPv6 transport type integer id for a given name.
     */
    
    
private static int getNewNumber2(String newName) {
	
	return FlowFilterIpProtocols.getInstance().getProtocolNumberByNameipv6(newName);
}




    private static boolean matchNameToNumber(int transportType, String protocolName) {
    	// This compares against the number the protocol table gives for the name, so the legacy
    	// constants (2011, 2012 and so on) do not match TCP, UDP or Any here.
    	if (transportType == getNewNumber(protocolName)) {
    		return true;	
    	}
    	
    	return false;
    }
    
    
    private long ipv61High_high=0,ipv61High_low=0,ipv61Low_high=0,ipv61Low_low=0,ipv62High_high=0,
    ipv62High_low=0,ipv62Low_high=0,ipv62Low_low=0;
	private byte ipv61Prefix=0,ipv62Prefix=0;

	private byte ipType=0;

    /**
     * The following holds the CoS value for marking IPs filtered by this object.
     */
    private CoS actionDefaultCoS;
    /**
     * Bypass action of the rule.
     */
    private final IgnoreFilterAction bypassAction;    
    /**
     * Quick forwarding action of the rule.
     */
    private final IgnoreFilterAction quickForwardingAction;    
    
    /**
     * Java specific function overloading that supports cloning
     */
    public Object clone() {
        return new IgnoreFilterRule(this);
    }

    /**
     * Method responsible for creating new object which content is based on its copied object.
     * @param other         Copied object.
     */
    public IgnoreFilterRule(IgnoreFilterRule other) {
        // The range identifiers are copied through their copy constructor, so the clone does not
        // share them with the original. The actions stay separate objects; only their enabled
        // flags are copied. CoS is shared by reference.
        this(other.name, other.description);

        this.isActive = other.isActive;
        this.transportType = other.transportType;
        this.networkInterface = other.networkInterface;

        this.sourceRange = new RangeIdentifier(other.sourceRange);
        this.destinationRange = new RangeIdentifier(other.destinationRange);
        this.tosTo = other.tosTo;
        this.actionDefaultCoS = other.actionDefaultCoS;
        this.tosFrom = other.tosFrom;
        this.tosInverse = other.tosInverse;
        this.inverseAll = other.inverseAll;
        // The delegated constructor has already enabled bypass, so both flags must be copied
        // explicitly to match the source rule.
        this.bypassAction.setEnabled(other.bypassAction.isEnabled());
        this.quickForwardingAction.setEnabled(other.quickForwardingAction.isEnabled());
        this.upstreamTosMarkerIndex = other.upstreamTosMarkerIndex;
        this.downstreamTosMarkerIndex = other.downstreamTosMarkerIndex;
        this.isIpv6 = other.isIpv6;
        this.ipType = other.ipType;
        this.sourceIPv6From = other.sourceIPv6From;
        this.destIPv6From = other.destIPv6From;
        this.ipv61High_high = other.ipv61High_high;
        this.ipv61High_low = other.ipv61High_low;
        this.ipv61Low_high = other.ipv61Low_high;
        this.ipv61Low_low = other.ipv61Low_low;
        this.ipv62High_high = other.ipv62High_high;
        this.ipv62High_low = other.ipv62High_low;
        this.ipv62Low_high = other.ipv62Low_high;
        this.ipv62Low_low = other.ipv62Low_low;
        this.ipv61Prefix = other.ipv61Prefix;
        this.ipv62Prefix = other.ipv62Prefix;
    }

    /**
     * Constructor
     * 
     * @param name The name of the object;
     * @param description The description of the object;
     */
    public IgnoreFilterRule(String name, String description) {
        super();

        this.name = name;
        this.description = description;

        // New rules default to the legacy ANY id 2013, not the IPv4 "Any" protocol number.
        this.transportType = TRANSPORT_TYPE_ANY;
        this.isActive = false;
        this.networkInterface = INTERFACE_BOTH;
        this.sourceRange = new RangeIdentifier();
        this.destinationRange = new RangeIdentifier();
        this.actionDefaultCoS = CoS.EF;
        this.tosTo = 0;
        this.tosFrom = 0;
        this.tosInverse = false;
        this.inverseAll = false;
        bypassAction = new IgnoreFilterAction("bypass");
        quickForwardingAction = new IgnoreFilterAction("quick forward");
        // Exactly one action is expected to be enabled; a new rule starts as bypass.
        bypassAction.setEnabled(true);
        
        this.upstreamTosMarkerIndex = TOS_MARKER_DO_NOT_REMARK;
        this.downstreamTosMarkerIndex = TOS_MARKER_DO_NOT_REMARK;
    }
     /**
     * Constructor
     * 
     * @param name The name of the object;
     * @param description The description of the object;
     * @param isActive The activity status of the object;
     * @param transportType The transport type of the object;
     * @param netInterface The network interface of the object;
     * @param sourceipFrom Source IP from;
     * @param sourceipFromMask Source IP from mask;
     * @param sourceipTo Source IP to;
     * @param sourceipToMask Source IP to mask;
     * @param sourceportFrom Source port from;
     * @param sourceportFromTransport Source port from transport type;
     * @param sourceportTo Source port to;
     * @param sourceportToTransport Source port to transport type;
     * @param sourceinverseIps Source inverse IPs;
     * @param sourceinversePorts Source inverse ports;
     * @param destipFrom Destination IP from;
     * @param destipFromMask Destination IP from mask;
     * @param destipTo Destination IP to;
     * @param destipToMask Destination IP to mask;
     * @param destportFrom Destination port from;
     * @param destportFromTransport Destination port from transport type;
     * @param destportTo Destination port to;
     * @param destportToTransport Destination port to transport type;
     * @param destinverseIps Destination inverse IPs;
     * @param destinversePorts Destination inverse ports;
     * @param cos CoS action;
     * @param tosFrom ToS from;
     * @param tosTo ToS to;
     * @param tosInverse ToS Inverse;
     * @param inverseAll Inverse all;
     */
    public IgnoreFilterRule(String name, String description, boolean isActive, 
                            int transportType, int netInterface, 
                            long sourceipFrom, byte sourceipFromMask,
                            long sourceipTo, byte sourceipToMask,
                            long sourceportFrom,int sourceportFromTransport,
                            long sourceportTo,int sourceportToTransport,
                            boolean sourceinverseIps, boolean sourceinversePorts,
                            long destipFrom, byte destipFromMask, 
                            long destipTo, byte destipToMask,
                            long destportFrom, int destportFromTransport,
                            long destportTo, int destportToTransport,
                            boolean destinverseIps, boolean destinversePorts,
                            CoS cos, short tosFrom, short tosTo, 
                            boolean tosInverse, boolean inverseAll) {

        this(name, description);

        this.isActive = isActive;
        this.transportType = transportType;
        this.networkInterface = netInterface;
        this.sourceRange = new RangeIdentifier(
                                               sourceipFrom, sourceipFromMask,
                                               sourceipTo, sourceipToMask,
                                               sourceportFrom, sourceportFromTransport,
                                               sourceportTo, sourceportToTransport,
                                               sourceinverseIps, sourceinversePorts);
        this.destinationRange = new RangeIdentifier(
                                                    destipFrom, destipFromMask,
                                                    destipTo, destipToMask,
                                                    destportFrom, destportFromTransport,
                                                    destportTo, destportToTransport,
                                                    destinverseIps, destinversePorts);
        // validation
        if ((cos == CoS.AF1)) {
            logcat.error("Ignore Filter does not support CoS AF1");
            throw new IllegalArgumentException("Ignore Filter does not support CoS AF1");
        }
        this.actionDefaultCoS = cos;

        // validation
        if (tosTo < tosFrom) {
            logcat.error("tosTo value is smaller than tosFrom (" + tosTo + " < " + tosFrom + ")");
            throw new IllegalArgumentException("tosTo value is smaller than tosFrom (" + tosTo + " < " + tosFrom + ")");
        }
        this.tosTo = tosTo;
        this.tosFrom = tosFrom;
        this.tosInverse = tosInverse;
        this.inverseAll = inverseAll;
    }
    
    public IgnoreFilterRule(String name, String description, boolean isActive, 
            int transportType, int netInterface, 
            long sourceipFrom, byte sourceipFromMask,
            long sourceipTo, byte sourceipToMask,
            long sourceportFrom,int sourceportFromTransport,
            long sourceportTo,int sourceportToTransport,
            boolean sourceinverseIps, boolean sourceinversePorts,
            long destipFrom, byte destipFromMask, 
            long destipTo, byte destipToMask,
            long destportFrom, int destportFromTransport,
            long destportTo, int destportToTransport,
            boolean destinverseIps, boolean destinversePorts,
            CoS cos, short tosFrom, short tosTo, 
            boolean tosInverse, boolean inverseAll, byte tosUpstreamMarkerIndex,
            byte tosDownstreamMarkerIndex) 
    {
        this(
            name, description, isActive,
            transportType, 
            netInterface, 
            sourceipFrom, 
            sourceipFromMask,
            sourceipTo, 
            sourceipToMask,
            sourceportFrom,
            sourceportFromTransport,
            sourceportTo,
            sourceportToTransport,
            sourceinverseIps, 
            sourceinversePorts,
            destipFrom, 
            destipFromMask, 
            destipTo, 
            destipToMask,
            destportFrom, 
            destportFromTransport,
            destportTo, 
            destportToTransport,
            destinverseIps, 
            destinversePorts,
            cos, 
            tosFrom, 
            tosTo, 
            tosInverse, 
            inverseAll);
        
        // The marker indexes are assigned without the 0..7 check done by their setters.
        this.upstreamTosMarkerIndex = tosUpstreamMarkerIndex;
        this.downstreamTosMarkerIndex = tosDownstreamMarkerIndex;
    }
    
    /**
     * Constructor
     * 
     * @param name The name of the object;
     * @param description The description of the object;
     * @param isActive The activity status of the object;
     * @param transportType The transport type of the object;
     * @param netInterface The network interface of the object;
     * @param sourceRange The source range identifier;
     * @param destRange The destination range identifier;
     * @param cos The CoS;
     * @param tosFrom ToS from;
     * @param tosTo ToS to;
     * @param tosInverse ToS Inverse;
     * @param inverseAll Inverse all;
     */
    public IgnoreFilterRule(String name, String description, boolean isActive, 
            int transportType, int netInterface, 
            RangeIdentifier sourceRange, RangeIdentifier destRange, 
            CoS cos, short tosFrom, short tosTo, 
            boolean tosInverse, boolean inverseAll) 
    {
        this(name, description);
        this.isActive = isActive;
        this.transportType = transportType;
        this.networkInterface = netInterface;
        // The given ranges are copied, so later changes to the caller's objects do not affect this
        // rule.
        this.sourceRange = new RangeIdentifier(sourceRange);
        this.destinationRange = new RangeIdentifier(destRange);

        //Validation
        if ((cos == CoS.AF1)) 
        {
            logcat.error("Ignore Filter does not support CoS AF1");
            throw new IllegalArgumentException("Ignore Filter does not support CoS AF1");
        }
        this.actionDefaultCoS = cos;

        // validation
        if (tosTo < tosFrom) 
        {
            logcat.error("tosTo value is smaller than tosFrom (" + tosTo + " < " + tosFrom + ")");
            throw new IllegalArgumentException("tosTo value is smaller than tosFrom (" + tosTo + " < " + tosFrom + ")");
        }
        this.tosTo = tosTo;
        this.tosFrom = tosFrom;
        this.tosInverse = tosInverse;
        this.inverseAll = inverseAll;
    }

    /**
     * Method responsible for deserializing the object (used by import/export)
     * 
     * @param in The source to deseralize the object from
     * @param f The formatter which was used to serialize the object in the XML
     * @throws ImportExportException
     */
    public void fromStream(java.io.BufferedReader in, Formatter f) throws ImportExportException 
    {
        f.readChildSeparator(in);
        this.name = BasicObject.parseStringValue(in, f, "name");
        this.description = BasicObject.parseStringValue(in, f, "description");
        this.isActive = BasicObject.parseBooleanValue(in, f, "isActive");
        this.transportType = BasicObject.parseIntValue(in, f, "transport_type");
        this.networkInterface = BasicObject.parseIntValue(in, f, "network_interface");
        float pqbFormat=((XMLFormatter)f).getPqbFormat();
        // The IPv6 fields exist only from format 375001. The addresses are parsed into the long
        // fields before setIpv6 sets ipType. Because this block runs before the source and
        // destination ranges are read, its position in the stream must match toStream. The cast
        // assumes the formatter is always an XMLFormatter; any other formatter throws
        // ClassCastException.
        if (pqbFormat >= 375001)
        {
        	isIpv6 = BasicObject.parseBooleanValue(in, f, "isIpv6");
        	sourceIPv6From=BasicObject.parseStringValue(in, f, "sourceIPv6From");
        	destIPv6From=BasicObject.parseStringValue(in, f, "destIPv6From");
        	setSourceIPv6(sourceIPv6From);
        	setDestinationIPv6(destIPv6From);
        	setIpv6(isIpv6);
        } 
        f.parse(in, this.sourceRange, "source");
        f.parse(in, this.destinationRange, "destination");
        this.actionDefaultCoS = BasicObject.parseCosValue(in, f, "action_default_cos");
        // Imported AF1 is silently downgraded to BE with a warning instead of throwing. The
        // constructors and setActionDefaultCoS reject AF1 outright.
        if (this.actionDefaultCoS == CoS.AF1) 
        {
            this.actionDefaultCoS = CoS.BE;
            logcat.warn("Ignore Filter does not support CoS AF1");
        }
        this.tosTo = BasicObject.parseShortValue(in, f, "tos_to");
        this.tosFrom = BasicObject.parseShortValue(in, f, "tos_from");
        this.tosInverse = BasicObject.parseBooleanValue(in, f, "tos_inverse");
        this.inverseAll = BasicObject.parseBooleanValue(in, f, "inverse_all");

        // Files older than format 30015 stored legacy transport ids (2011..2023); they are first
        // normalized (ANY with a narrowed port range becomes UDP, OTHER becomes ANY) and only then
        // mapped to protocol numbers, so the two conversions must run before the map lookup. An id
        // absent from the map makes get() return null and the unboxing throws a
        // NullPointerException, which is not turned into an ImportExportException here.
        if (pqbFormat < 30015F)
        {
            convertAnyWithSpecificPortToUdp();
            convertOtherToAny();
            // map the legacy transport type ids to the current IP protocol numbers
            this.transportType = ((Integer)IP_PROTOCOL_COMPATIBILITY_MAP.get(new Integer(this.transportType))).intValue();
        }
        
        // Files older than format 420000 may hold IPv6-only protocols on IPv4 rules. Such rules
        // are switched to the IPv4 "Any" id and deactivated, with a warning for each match. This
        // runs after the legacy mapping above, so transportType is already a protocol number here.
        if(pqbFormat <420000F) {
        	String[] unSupportedV4Protocols={"HOPOPT",
        		 "IGMP",
        		 "IPv6",
        		 "IPv6-Route",
        		 "IPv6-Frag",
        		 "IPv6-ICMP",
        		 "IPv6-NoNxt",
        		 "IPv6-Opts"
}; 
        	
        	if(!(this.isIpv6)){
        	for(int i=0;i<unSupportedV4Protocols.length;i++) {
        		// The name is looked up in the IPv6 protocol table, because these protocol numbers
        		// are not expected to have an IPv4 name.
        		if (unSupportedV4Protocols[i].equals(FlowFilterIpProtocols.getInstance().getProtocolNameByNumberipv6(this.transportType))) {
        			com.lorsaza.apps.engage.Engage.fireWarningNotification("Filtered traffic  "+FlowFilterIpProtocols.getInstance().getProtocolNameByNumberipv6(this.transportType)+" "+" protocol no longer supported for IPv4 . " +
        					"In "+this.name+", protocol changed to \"Any\" and disabled rule.");
        			this.transportType = TRANSPORT_TYPE_ANY_IPV4;
        			this.isActive=false;
        		}
        	}
        	}
            
        }

        try
        {
        	// Every imported transport type is validated against the IPv4 or IPv6 protocol table
        	// chosen by isIpv6. isIpv6 is read earlier only for format 375001 and above, so older
        	// files are always checked as IPv4. Any failure is rethrown as an
        	// ImportExportException.
        	this.setIpBasedTransportType(this.transportType);
        }
        catch (Exception e)
        {
            logcat.error("Failed to import - transport type " + this.transportType + " is an illegal value");
            throw new ImportExportException("Failed to import - transport type " + this.transportType +  " is an illegal value");
        }
        
        // Above 30503 the two actions are stored separately. In 30503 a single "action" element is
        // read and discarded, and bypass is enabled. Older files have no action element, so bypass
        // is enabled. The element order here must match toStream.
        if (pqbFormat > 30503F)
        {
            // separate bypass and quick forwarding actions
            f.parse(in, this.bypassAction, "bypassAction");
            f.parse(in, this.quickForwardingAction, "quickForwardingAction");
        }
        else if (pqbFormat > 30502F)
        {
            // a single ignore action element, treated as bypass
            f.readElement(in, "action");
            this.bypassAction.setEnabled(true);
        }
        else
        {
            this.bypassAction.setEnabled(true);
        }
        
        // The ToS marker indexes exist only from format 31501. For older files the two actions are
        // reconciled so that exactly one is enabled: both enabled keeps only bypass, and both
        // disabled enables quick forwarding.
        if (pqbFormat >= 31501F)
        {
            upstreamTosMarkerIndex = BasicObject.parseByteValue(in, f, "upstream_tos_marker");
            downstreamTosMarkerIndex = BasicObject.parseByteValue(in, f, "downstream_tos_marker");
        }
        else if (quickForwardingAction.isEnabled() && bypassAction.isEnabled()) 
        {
            // just you know, we may read illegal data
            quickForwardingAction.setEnabled(false);
            com.lorsaza.apps.engage.Engage.fireWarningNotification("Ignore filter rule " + getName() + 
              " has illegaly both bypass and quick farwarding modes enabled. Only bypass is enabled");
        }
        else if (!quickForwardingAction.isEnabled() && !bypassAction.isEnabled())
        {
            // just you know, we may read illegal data
            quickForwardingAction.setEnabled(true);
            com.lorsaza.apps.engage.Engage.fireWarningNotification("Ignore filter rule " + getName() + 
              " has illegaly both bypass and quick farwarding modes disabled. Quick farwarding is enabled");
        }
    }

    /**
     * Method responsible for converting all filtered traffic protocols 
     * marked with <Other> to 'Any'.
     */
    private void convertOtherToAny() {
        // OTHER has no protocol number equivalent, so the rule is changed to ANY and deactivated
        // rather than guessed.
        if (this.transportType == TRANSPORT_TYPE_OTHER) {
            com.lorsaza.apps.engage.Engage.fireWarningNotification(
        	"Filtered traffic \"OTHER\" protocols no longer supported, " +
        	"changed to \"Any\" and disabled rule.");
            this.transportType = TRANSPORT_TYPE_ANY;
            this.isActive = false;
        }
    }

    /**
     * Method responsible for converting all filtered traffic protocols 
     * marked with <Any> and with specific source/dest ports to UDP.
     */
    private void convertAnyWithSpecificPortToUdp() {
        // Under the legacy ids, ANY with a port restriction on either side is treated as UDP,
        // since ports need a port-based protocol. A range counts as unrestricted only if it is
        // exactly 0..65535.
        if (transportType == TRANSPORT_TYPE_ANY &&
                (!isEntirePortRange(sourceRange)
                    || !isEntirePortRange(destinationRange))) {
            this.transportType = TRANSPORT_TYPE_UDP;
            com.lorsaza.apps.engage.Engage.fireWarningNotification("The transport " +
        	    "type of filtered traffic rule '" + getName() +
        	    "' has been changed from ANY to UDP");
        }
    }

    /**
     * Method gets the CoS to be used in case the filter is performing mark 
     * action.
     * 
     * @return the action CoS.
     */
    public CoS getActionDefaultCoS() {
        return (this.actionDefaultCoS);
    }

    /**
     * Method gets the description of the object.
     * 
     * @return the objectis description.
     */
    public String getDescription() {
        return (this.description);
    }

    /**
     * Method gets the destination 'from' IP in case the object matches for the IP range.
     * 
     * @return the destination 'from' IP.
     */
    public IPListItem getDestinationIpFrom() {
        IPListItem result;

        result = this.destinationRange.getIpFrom();

        return (result);
    }

    /**
     * Method gets the destination 'to' IP in case the object matches for the IP range.
     * 
     * @return the destination 'to' IP.
     */
    public IPListItem getDestinationIpTo() {
        IPListItem result;

        result = this.destinationRange.getIpTo();

        return (result);
    }

    /**
     * Method gets the destination IPs range apply to inverse value. In case set to false, then if the destination IP matches the 
     * IP range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all destination IP which are NOT in the range - i.e. - out of the range.
     * @return inverse IPs value.
     */
    public boolean getDestinationIsApplyToIpsOutOfRange() {
        boolean result;

        result = this.destinationRange.isInverseIPs();

        return (result);
    }

    /**
     * Method gets the destination Ports range apply to inverse value. In case set to false, then if the destination port matches 
     * the ports range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all destination ports which are NOT in the range - i.e. - out of the range.
     * @return inverse Ports value.
     */
    public boolean getDestinationIsApplyToPortsOutOfRange() {
        boolean result;

        result = this.destinationRange.isInversePorts();

        return (result);
    }

    /**
     * Method gets the destination IPs range activity status. In case set to TRUE, 
     * then two parameters need to be supplied by user - IP From and IP To.
     * 
     * @return the destination IP range activity status: 
     *         TRUE = use destination IPs range; 
     *         FALSE = do not use destination IPs range.
     */
    public boolean getDestinationIsIpRange() {
        boolean result;

        result = this.destinationRange.isIPRange();

        return (result);
    }

    /**
     * Method gets the destination Ports range activity status. In case set to TRUE, 
     * then two parameters need to be supplied by user - PortFrom and PortTo.
     * 
     * @return the destination Ports range activity status: 
     *         TRUE = use destination Ports range; 
     *         FALSE = do not use destination Ports range;
     */
    public boolean getDestinationIsPortRange() {
        boolean result;

        result = this.destinationRange.isPortRange();

        return (result);
    }

    /**
     * Method gets the destination 'from' port in case the object matches for the Ports range.
     * 
     * @return the destination 'from' Port.
     */
    public PortListItem getDestinationPortFrom() {
        PortListItem result;

        result = this.destinationRange.getPortFrom();

        return (result);
    }

    /**
     * Method gets the destination 'to' port in case the object matches for the Ports range.
     * 
     * @return the destination 'to' Port.
     */
    public PortListItem getDestinationPortTo() {
        PortListItem result;

        result = this.destinationRange.getPortTo();

        return (result);
    }

    /**
     * Method gets the name of the object.
     * 
     * @return Name of the object.
     */
    public String getName() {
        return (this.name);
    }

    /**
     * Method gets the network interface of the object.
     * 
     * @return network interface of the object.
     */
    public int getNetworkInterface() {
        return (this.networkInterface);
    }

    /**
     * Method gets the source 'from' IP in case the object matches for the IP range.
     * 
     * @return the source 'from' IP.
     */
    public IPListItem getSourceIpFrom() {
        IPListItem result;

        result = this.sourceRange.getIpFrom();

        return (result);
    }

    /**
     * Method gets the source 'to' IP in case the object matches for the IP range.
     * 
     * @return the source 'to' IP.
     */
    public IPListItem getSourceIpTo() {
        IPListItem result;

        result = this.sourceRange.getIpTo();

        return (result);
    }

    /**
     * Method gets the source IPs range apply to inverse value. In case set to false, then if the source IP matches the 
     * IP range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all source IP which are NOT in the range - i.e. - out of the range.
     * @return inverse IPs value.
     */
    public boolean getSourceIsApplyToIpsOutOfRange() {
        boolean result;

        result = this.sourceRange.isInverseIPs();

        return (result);
    }

    /**
     * Method gets the source Ports range apply to inverse value. In case set to false, then if the source port matches 
     * the ports range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all source ports which are NOT in the range - i.e. - out of the range.
     * @return inverse Ports value.
     */
    public boolean getSourceIsApplyToPortsOutOfRange() {
        boolean result;

        result = this.sourceRange.isInversePorts();

        return (result);
    }

    /**
     * Method gets the source IPs range activity status. In case set to TRUE, then two parameters need to 
     * be supplied by user - IP From and IP To.
     * 
     * @return the source IP range activity status: 
     *         TRUE = use source IPs range; 
     *         FALSE = do not use source IPs range.
     */
    public boolean getSourceIsIpRange() {
        boolean result;

        result = this.sourceRange.isIPRange();

        return (result);
    }

    /**
     * Method gets the source Ports range activity status. In case set to TRUE, 
     * then two parameters need to be supplied by user - PortFrom and PortTo.
     * 
     * @return the source Ports range activity status: 
     *         TRUE = use source Ports range; 
     *         FALSE = do not use source Ports range.
     */
    public boolean getSourceIsPortRange() {
        boolean result;

        result = this.sourceRange.isPortRange();

        return (result);
    }

    /**
     * Method gets the source 'from' port in case the object matches for the Ports range.
     * 
     * @return the source 'from' Port.
     */
    public PortListItem getSourcePortFrom() {
        PortListItem result;

        result = this.sourceRange.getPortFrom();

        return (result);
    }

    /**
     * Method gets the source 'to' port in case the object matches for the Ports range.
     * 
     * @return the source 'to' Port.
     */
    public PortListItem getSourcePortTo() {
        PortListItem result;

        result = this.sourceRange.getPortTo();

        return (result);
    }

    /**
     * Method gets the lower limit of the ToS filter range.
     * 
     * @return lower limit of the ToS filter range.
     */
    public short getTosFrom() {
        return (this.tosFrom);
    }

    /**
     * Method gets the ToS inverse value. In case set to false, then if the ToS value matches the 
     * ToS range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the ToS parameter will accept all ToS values which are NOT in the ToS range - i.e. - out of the range.
     * 
     * @return inverse ToS value.
     */
    public boolean getTosInverse() {
        return (this.tosInverse);
    }

    /**
     * Method gets the upper limit of the ToS filter range.
     * 
     * @return upper limit of the ToS filter range.
     */
    public short getTosTo() {
        return (this.tosTo);
    }

    /**
     * Method gets the upstream ToS Marker Index.
     * @return upstream ToS marker index.
     */
    public byte getUpstreamToSMarkerIndex() {
        return upstreamTosMarkerIndex;
    }

    /**
     * Method gets the downstream ToS Marker Index.
     * @return downstream ToS marker index.
     */
    public byte getDownstreamToSMarkerIndex() {
        return downstreamTosMarkerIndex;
    }
      
    /**
     * Method gets the transport type value.
     * 
     * @return the transport type value.
     */
    public int getTransportType() {
        return (this.transportType);
    }

    /**
     * Method returns whether all (IP or Ports) should be inversed at the same 
     * time or not. If set to TRUE, then only the filter elements marked with
     * "Invert filter" (under Source/Destination box) which are currently set 
     * to true will be inversed, and all enabled filter elements which are 
     * operating in conjunction with them should be inversed. Else only the 
     * specific (IP, Ports) parameter (that is marked with Invert filter) will be inversed.
     * 
     * @return Inverse all value.
     */
    public boolean isInverseAll() {
        return (this.inverseAll);
    }

    /**
     * Method gets whether the filtered traffic rule is active or not.
     * 
     * @return the filtered traffic rule activity status: true = activated; false = not activated.
     */
    public boolean isIsActive() {
        return (this.isActive);
    }

    /**
     * @return  true is transport type is ANY; <BR>
     *          otherwise, false
     */
    public boolean isProtocolAny() {
        return isProtocolAny(this.transportType);
    }
    
    /**
     * @return  true is transport type is TCP; <BR>
     *          otherwise, false.
     */
    public boolean isProtocolTcp() {
        return isProtocolTcp(this.transportType);
    }
    
    /**
     * @return  true is transport type is UDP; <BR>
     *          otherwise, false.
     */
    public boolean isProtocolUdp() {
        return isProtocolUdp(this.transportType);
    }
    
    /**
     * @return  true is transportType in ANY - TCP - UDP; <BR>
     *          otherwise, false.
     */
    public boolean isProtocolAnyTcpUdp() {
        return isProtocolAnyTcpUdp(this.transportType);
    }
    
    /**
     * @return  true is transportType in [TCP - UDP]; <BR>
     *          otherwise, false.
     */
    public boolean isProtocolTcpUdp() {
        return isProtocolTcpUdp(this.transportType);
    }

    /**
     * Method sets the CoS to be used in case the filter is performing mark action.
     * 
     * @param cos value
     * @throws IllegalArgumentException  in case an invalid cos value is inserted. 
     */
    public void setActionDefaultCoS(CoS cos) {
        if (cos == CoS.AF1) {
            logcat.error("Ignore Filter does not support CoS AF1");
            throw new IllegalArgumentException("Ignore Filter does not support CoS AF1");
        }
        this.actionDefaultCoS = cos;
    }

    /**
     * Method sets the description.
     * 
     * @param newDescription  New object description.
     */
    public void setDescription(String newDescription) {
        this.description = newDescription;
    }

    /**
     * Method sets the destination 'from' IP in case the object matches for the IP range.
     * 
     * @param ip IP object
     */
    public void setDestinationIpFrom(IPListItem ip) {
        this.destinationRange.setIpFrom(ip);
    }

    /**
     * Method sets the destination 'to' IP in case the object matches for the IP range.
     * 
     * @param ip IP object
     */
    public void setDestinationIpTo(IPListItem ip) {
        this.destinationRange.setIpTo(ip);
    }

    /**
     * Method sets the destination IPs range apply to inverse value. In case set to false, then if the destination IP matches 
     * the IP range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all destination IPs which are not in the range - i.e. - all IPs which are out of the range.
     * 
     * @param value  inverse IPs value.
     */
    public void setDestinationIsApplyToIpsOutOfRange(boolean value) {
        this.destinationRange.setInverseIPs(value);
    }

    /**
     * Method sets the destination Ports range apply to inverse value. In case set to false, then if the destination Port matches 
     * the Ports range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all destination Ports which are not in the range - i.e. - all Ports which are out of the range.
     * 
     * @param value  inverse Ports value.
     */
    public void setDestinationIsApplyToPortsOutOfRange(boolean value) {
        this.destinationRange.setInversePorts(value);
    }

    /**
     * Method sets the destination 'from' port in case the object matches for the Ports range.
     * 
     * @param port  Port object.
     */
    public void setDestinationPortFrom(PortListItem port) {
        this.destinationRange.setPortFrom(port);
    }

    /**
     * Method sets the destination 'to' port in case the object matches for the Ports range.
     * 
     * @param port  Port object.
     */
    public void setDestinationPortTo(PortListItem port) {
        this.destinationRange.setPortTo(port);
    }

    /**
     * Method sets whether all (IP or Ports) should be inversed at the same 
     * time or not. If set to TRUE, then only the filter elements marked with
     * "Invert filter" (under Source/Destination box) which are currently set 
     * to true will be inversed, and all enabled filter elements which are 
     * operating in conjunction with them should be inversed. Else only the 
     * specific (IP, Ports) parameter (that is marked with Invert filter) will be inversed.
     * 
     * @param value  Inverse all value.
     */
    public void setInverseAll(boolean value) {
        this.inverseAll = value;
    }

    /**
     * Method sets whether the filtered traffic rule is active or not.
     * 
     * @param newIsActive  is it active or not?
     */
    public void setIsActive(boolean newIsActive) {
        this.isActive = newIsActive;
    }

    /**
     * Method sets the name of the object.
     * @param newName  the name of the object.
     */
    public void setName(String newName) {
        this.name = newName;
    }

    /**
     * Method sets the network interface of the object.
     * 
     * @param newNetworkInterface of the object.
     * @throws IllegalArgumentException  in case an invalid value of new network interface is inserted. 
     */
    public void setNetworkInterface(int newNetworkInterface) {
        // Only 0 (both), 1 and 2 are accepted.
        switch (newNetworkInterface) {
        case INTERFACE_BOTH:
        case INTERFACE_1:
        case INTERFACE_2:
            this.networkInterface = newNetworkInterface;
            break;
        default:
            throw new IllegalArgumentException("Network interface " + newNetworkInterface
                                               + " is an illegal value");
        }
    }

    /**
     * Method determines the source 'from' IP in case the objects matches for the IP range.
     * 
     * @param ip IP object
     */
    public void setSourceIpFrom(IPListItem ip) {
        this.sourceRange.setIpFrom(ip);
    }

    /**
     * Method determines the source 'to' IP in case the objects matches for the IP range.
     * 
     * @param ip IP object
     */
    public void setSourceIpTo(IPListItem ip) {
        this.sourceRange.setIpTo(ip);
    }

    /**
     * Method determines the source IPs range apply to inverse value. In case set to false, then if the source IP matches the 
     * IP range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all source IPs which are not in the range - i.e. - all IPs which are out of the range.
     * 
     * @param value  inverse IPs value.
     */
    public void setSourceIsApplyToIpsOutOfRange(boolean value) {
        this.sourceRange.setInverseIPs(value);
    }

    /**
     * Method determines the source Ports range apply to inverse value. In case set to false, then if the source Port matches the 
     * Ports range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the identifier will accept all source Ports which are not in the range - i.e. - all Ports which are out of the range.
     * 
     * @param value  inverse Ports value.
     */
    public void setSourceIsApplyToPortsOutOfRange(boolean value) {
        this.sourceRange.setInversePorts(value);
    }

    /**
     * Method determines the source 'from' port in case the objects matches for the Ports range.
     * 
     * @param  port  Port object.
     */
    public void setSourcePortFrom(PortListItem port) {
        this.sourceRange.setPortFrom(port);
    }

    /**
     * Method determines the source 'to' port in case the objects matches for the Ports range.
     * 
     * @param port  Port object.
     */
    public void setSourcePortTo(PortListItem port) {
        this.sourceRange.setPortTo(port);
    }

    /**
     * Method determines the lower limit of the ToS filter range.
     * 
     * @param value  lower limit of the ToS filter range.
     * @throws IllegalArgumentException  in case an invalid value of new  lower limit of the ToS filter range is inserted. 
     */
    public void setTosFrom(short value) {
        // ToS bounds are checked one field at a time; tosFrom <= tosTo is not enforced by these
        // setters.
        if ((value < 0) || (value > 255)) {
            throw new IllegalArgumentException(
        	    "ToS is a byte the range is between 0 and 255. "
        	    + value + " is an illegal value");
        }
        this.tosFrom = value;
    }

    /**
     * Method determines the Upstream ToS Marker Index.
     * 
     * @param index    the index to use later for mapping to the mark (ToS)
     * @throws IllegalArgumentException  in case the index is not between 0 and 7. 
     */
    public void setUpstreamToSMarkerIndex(byte index) {
        // The marker index selects one of eight marks, 0..7. Zero means do not remark.
        if ((index < 0) || (index > 7)) {
            throw new IllegalArgumentException(
        	    "ToS is a byte the range is between 0 and 7. "
        	    + index + " is an illegal value");
        }
        this.upstreamTosMarkerIndex = index;
    }

    /**
     * Method determines the Downstream ToS Marker Index.
     * 
     * @param index    the index to use later for mapping to the mark (ToS)
     * @throws IllegalArgumentException  in case the index is not between 0 and 7. 
     */
    public void setDownstreamToSMarkerIndex(byte index) {
        if ((index < 0) || (index > 7)) {
            throw new IllegalArgumentException(
        	    "ToS is a byte the range is between 0 and 7. "
        	    + index + " is an illegal value");
        }
        this.downstreamTosMarkerIndex = index;
    }
    
    
    /**
     * Method determines the ToS inverse value. In case set to false, then if the ToS value matches the 
     * ToS range specified for this filtered traffic rule, then the rule will apply, else the rule will not apply.
     * When set to true, the ToS parameter will accept all ToS values which are not in the range - i.e. - all values out of the ToS range.
     * 
     * @param value  inverse ToS value.
     */
    public void setTosInverse(boolean value) {
        this.tosInverse = value;
    }

    /**
     * Method determines the upper limit of the ToS filter range.
     * @param value  upper limit of the ToS filter range.
     * @throws IllegalArgumentException  in case an invalid new value of the upper limit of the ToS filter range is inserted. 
     */
    public void setTosTo(short value) {
        if ((value < 0) || (value > 255)) {
            throw new IllegalArgumentException(
        	    "ToS is a byte the range is between 0 and 255. "
        	    + value + " is an illegal value");
        }
        this.tosTo = value;
    }

   
    
    
   
   
    
    
    /**
     *  Method sets the transport type value.
     *  
     *  @param value  transport type value.
     *  @throws IllegalArgumentException  in case an invalid transport type value is inserted. 
     */
		public void setIpBasedTransportType(int value)
		 {
        // validation
        if(isIpv6)
        {
        // The protocol table is chosen by isIpv6, so setIpv6 must be called before this for the
        // right table to validate. A value valid in one table may be rejected by the other.
        if (FlowFilterIpProtocols.getInstance().getProtocolNameByNumberipv6(value) == null) {
            throw new IllegalArgumentException("IPv6 Transport type " + value
        	    + " is an illegal value");
        }
        this.transportType = value;
       }
       else  
       {
           if (FlowFilterIpProtocols.getInstance().getProtocolNameByNumber(value) == null) {
               throw new IllegalArgumentException("IPv4 Transport type " + value
           	    + " is an illegal value");
           }
           this.transportType = value;
       }
     }      

		public void setTransportType(String strValue) {
			// The name is not validated; whatever number the protocol table returns for an unknown
			// name is stored as is.
			this.transportType = getNewNumber(strValue);
		}
		
    /**
     * Method Serializes the object (used by import/export)
     * 
     * @param out The destination to serialize the object into
     * @param f The formatter to use for serialization
     */
    public void toStream(java.io.PrintStream out, Formatter f) {
        // The write order must mirror fromStream: the IPv6 fields come before the ranges, and the
        // actions and markers come last. The IPv6 fields and markers are always written, so output
        // matches the newest reader layout.
        f.writeChildSeparator(out);
        BasicObject.formatValue(out, this.name, "name");
        BasicObject.formatValue(out, this.description, "description");
        BasicObject.formatValue(out, this.isActive, "isActive");
        BasicObject.formatValue(out, this.transportType, "transport_type");
        BasicObject.formatValue(out, this.networkInterface, "network_interface");
		BasicObject.formatValue(out, this.isIpv6, "isIpv6");
		BasicObject.formatValue(out, this.sourceIPv6From, "sourceIPv6From");
		BasicObject.formatValue(out, this.destIPv6From, "destIPv6From");
        f.format(out, this.sourceRange, "source");
        f.format(out, this.destinationRange, "destination");
        BasicObject.formatValue(out, this.actionDefaultCoS, "action_default_cos");
        BasicObject.formatValue(out, this.tosTo, "tos_to");
        BasicObject.formatValue(out, this.tosFrom, "tos_from");
        BasicObject.formatValue(out, this.tosInverse, "tos_inverse");
        BasicObject.formatValue(out, this.inverseAll, "inverse_all");
        f.format(out, this.bypassAction, "bypassAction");
        f.format(out, this.quickForwardingAction, "quickForwardingAction");
        BasicObject.formatValue(out, this.upstreamTosMarkerIndex, "upstream_tos_marker");
        BasicObject.formatValue(out, this.downstreamTosMarkerIndex, "downstream_tos_marker");
    }
    
    /**
     * Initiates the IP protocol compatibility map.
     * Responsible to create a mapping between the legacy transport type ids
     * and the IP protocol numbers currently supported.
     */
    private static void initIpProtocolCompatibilityMap() {
	// Maps the legacy transport ids to current protocol numbers by name. Only these nine ids are
	// mapped; TRANSPORT_TYPE_OTHER is absent, so it must be converted before lookup. This runs
	// from the static initializer, so the protocol table must be available when the class loads.
	IP_PROTOCOL_COMPATIBILITY_MAP = new HashMap();
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_ANY),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("Any")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_EIGRP),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("EIGRP")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_ICMP),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("ICMP")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_IGRP),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("IGP")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_IS_IS),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("ISIS")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_OSPF),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("OSPFIGP")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_TCP),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("TCP")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_UDP),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("UDP")));
	IP_PROTOCOL_COMPATIBILITY_MAP.put(new Integer(TRANSPORT_TYPE_VRRP),
		new Integer(FlowFilterIpProtocols.getInstance().getProtocolNumberByName("VRRP")));
    }
    
    /**
     * The following method checks whether the range covers all ports (0 to 65535).
     */
    private boolean isEntirePortRange(RangeIdentifier range) {

        // Only the exact full range 0..65535 counts; any narrower range, even 0..65534, does not.
        if (range.getPortFrom().getPortNumber() == 0
            && range.getPortTo().getPortNumber() == 65535) {
            return (true);
        }
        return (false);
    }
    
    public IgnoreFilterAction getBypassAction() {
        return bypassAction;
    }

    public IgnoreFilterAction getQuickForwardingAction() {
        return quickForwardingAction;
    }

	/**
	 * @return the ipv61High_high
	 */
	public long getIpv61High_high() {
		return ipv61High_high;
	}

	/**
	 * @param ipv61High_high the ipv61High_high to set
	 */
	public void Ipv61High_high(long ipv61High_high) {
		this.ipv61High_high = ipv61High_high;
	}

	/**
	 * @return the ipv61High_low
	 */
	public long getIpv61High_low() {
		return ipv61High_low;
	}

	/**
	 * @param ipv61High_low the ipv61High_low to set
	 */
	public void Ipv61High_low(long ipv61High_low) {
		this.ipv61High_low = ipv61High_low;
	}

	/**
	 * @return the ipv61Low_high
	 */
	public long getIpv61Low_high() {
		return ipv61Low_high;
	}

	/**
	 * @param ipv61Low_high the ipv61Low_high to set
	 */
	public void Ipv61Low_high(long ipv61Low_high) {
		this.ipv61Low_high = ipv61Low_high;
	}

	/**
	 * @return the ipv61Low_low
	 */
	public long getIpv61Low_low() {
		return ipv61Low_low;
	}

	/**
	 * @param ipv61Low_low the ipv61Low_low to set
	 */
	public void Ipv61Low_low(long ipv61Low_low) {
		this.ipv61Low_low = ipv61Low_low;
	}

	/**
	 * @return the ipv62High_high
	 */
	public long getIpv62High_high() {
		return ipv62High_high;
	}

	/**
	 * @param ipv62High_high the ipv62High_high to set
	 */
	public void Ipv62High_high(long ipv62High_high) {
		this.ipv62High_high = ipv62High_high;
	}
/**
	 * @return the ipv62High_low
	 */
	public long getIpv62High_low() {
		return ipv62High_low;
	}
/**
	 * @param ipv62High_low the ipv62High_low to set
	 */
	public void Ipv62High_low(long ipv62High_low) {
		this.ipv62High_low = ipv62High_low;
	}
/**
	 * @return the ipv62Low_high
	 */
	public long getIpv62Low_high() {
		return ipv62Low_high;
	}

	/**
	 * @param ipv62Low_high the ipv62Low_high to set
	 */
	public void Ipv62Low_high(long ipv62Low_high) {
		this.ipv62Low_high = ipv62Low_high;
	}

	/**
	 * @return the ipv62Low_low
	 */
	public long getIpv62Low_low() {
		return ipv62Low_low;
	}

	/**
	 * @param ipv62Low_low the ipv62Low_low to set
	 */
	public void Ipv62Low_low(long ipv62Low_low) {
		this.ipv62Low_low = ipv62Low_low;
	}

	/**
	 * @return the ipv61Prefix
	 */
	public byte getIpv61Prefix() {
		return ipv61Prefix;
	}

	/**
	 * @param ipv61Prefix the ipv61Prefix to set
	 */
	public void setIpv61Prefix(byte ipv61Prefix) {
		this.ipv61Prefix = ipv61Prefix;
	}

	/**
	 * @return the ipv62Prefix
	 */
	public byte getIpv62Prefix() {
		return ipv62Prefix;
	}

	/**
	 * @param ipv62Prefix the ipv62Prefix to set
	 */
	public void setIpv62Prefix(byte ipv62Prefix) {
		this.ipv62Prefix = ipv62Prefix;
	}

	/**
	 * @return the ipType
	 */
	public byte getIpType() {
		return ipType;
	}

	/**
	 * @param ipType the ipType to set
	 */
	public void setIpType(byte ipType) {
		this.ipType = ipType;
	}

	/**
	 * @param sourceIPv6From the source IPv6 address (with optional prefix) to set
	 */
	public void setSourceIPv6(String sourceIPv6From) {
		this.sourceIPv6From = sourceIPv6From;
       // The address part before "/" is split into four longs, two groups each. The prefix after
       // "/" is cast to a byte, so a prefix of 128 is stored as -128. An address with no "/"
       // leaves the previous prefix unchanged.
       String[] tempIP=sourceIPv6From.trim().split("/");
      long[] source=convertIPv6ToLong(tempIP[0]);
      ipv61High_high=source[0];
      ipv61High_low=source[1];
      ipv61Low_high=source[2];
      ipv61Low_low=source[3];
       if(sourceIPv6From.contains("/"))
       {
     String toSplitOnName = sourceIPv6From;
   	StringTokenizer tokenizer = new StringTokenizer(toSplitOnName,"/");
   	int tempCount=tokenizer.countTokens();
   	if(tempCount>1)
   	{
   	}
      tokenizer.nextToken();
      long prefix= Long.parseLong(tokenizer.nextToken());
      setIpv61Prefix((byte)prefix);
      
       }
	
	}

	public void setDestinationIPv6(String destIPv6From) {
		this.destIPv6From = destIPv6From;
        // This uses the same parsing as setSourceIPv6, but fills the ipv62 fields and ipv62Prefix.
        // A prefix of 128 is likewise stored as the byte -128.
        String[] tempIP=destIPv6From.trim().split("/");
        long[] dest=convertIPv6ToLong(tempIP[0]);
        ipv62High_high=dest[0];
        ipv62High_low=dest[1];
        ipv62Low_high=dest[2];
        ipv62Low_low=dest[3];
           if(destIPv6From.contains("/"))
           {
         String toSplitOnName = destIPv6From;
       	StringTokenizer tokenizer = new StringTokenizer(toSplitOnName,"/");
       	int tempCount=tokenizer.countTokens();
       	
       	if(tempCount>1)
       	{
       	}
          tokenizer.nextToken();
          long prefix= Long.parseLong(tokenizer.nextToken());
          setIpv62Prefix((byte)prefix);
           } 
	}

	/**
	 * @param ipv6 the isIpv6 to set
	 */
	public void setIpv6(boolean ipv6) {
		this.isIpv6 = ipv6;
		// ipType follows isIpv6: 1 for IPv6 and 0 for IPv4.
		if(ipv6)
			setIpType((byte)1);
		else
			setIpType((byte)0);
	}

	/**
	 * @return the isIpv6
	 */
	public boolean isIpv6() {
		return isIpv6;
	}

	/**
	 * @return the sourceIPv6From
	 */
	public String getSourceIPv6From() {
		return sourceIPv6From;
	}

	/**
	 * @return the destIPv6From
	 */
	public String getDestIPv6From() {
		return destIPv6From;
	}
	public static long[] convertIPv6ToLong(String s) throws NumberFormatException,NoSuchElementException {
		long[] retValue = new long[4];
		StringTokenizer token = new StringTokenizer(s, ":");
		// Each long is built from two colon-separated groups concatenated as hex. For example,
		// "2001:0db8" becomes 0x20010db8. The address must be fully expanded with eight groups.
		// The "::" form or fewer groups throws NoSuchElementException, and a non-hex group throws
		// NumberFormatException. Groups shorter than four digits would be concatenated without
		// padding and give a shifted value.
		retValue[0] = Long.parseLong(token.nextToken().toString()+token.nextToken().toString(),16);
		retValue[1] = Long.parseLong(token.nextToken().toString()+token.nextToken().toString(),16);
		retValue[2] = Long.parseLong(token.nextToken().toString()+token.nextToken().toString(),16);
		retValue[3] = Long.parseLong(token.nextToken().toString()+token.nextToken().toString(),16);
		return retValue;
	}

	
	private static Category logcat;
	
    static 
	{
        // The map is built before logcat is assigned. Anything in map construction that logs
        // through logcat would see null.
        initIpProtocolCompatibilityMap();
        logcat = Category.getInstance(IgnoreFilterRule.class);
    } 
	
	private String description;
    private RangeIdentifier destinationRange;
    private boolean inverseAll;
    private boolean isActive;
    private String name;
    private int networkInterface;
  
    private RangeIdentifier sourceRange;
    private short tosFrom;
    private boolean tosInverse;
    private short tosTo;
    private int transportType;
    
    private byte upstreamTosMarkerIndex;
    private byte downstreamTosMarkerIndex;
    private  boolean isIpv6=false;
    /**
     * The default addresses are all-zero with prefix 128, written in the fully expanded form that
     * convertIPv6ToLong requires.
     */
    private String sourceIPv6From="0000:0000:0000:0000:0000:0000:0000:0000/128";
    private String destIPv6From="0000:0000:0000:0000:0000:0000:0000:0000/128";
	
    private static HashMap IP_PROTOCOL_COMPATIBILITY_MAP;

    /**
     * The following inner class is defined as the object for the Bypass
     * (Ignore) and Quick Forwarding actions under igonre filter rules. 
     */
    static public class IgnoreFilterAction implements Formattable 
    {
        private final String name;
        private boolean enabled = false;
        
        /**
         * The constructor is private, so actions are created only by IgnoreFilterRule and are
         * owned by one rule each.
         */
        private IgnoreFilterAction (String name)
        {
            this.name = name;
        }
        
        public String toString()
        {
            return name;
        }
        
        public boolean isEnabled ()
        {
            return enabled;
        }

        public void setEnabled (boolean enabled)
        {
            this.enabled = enabled;
        }

        public void toStream(java.io.PrintStream out, Formatter f) 
        {
            BasicObject.formatValue(out, this.isEnabled(), "isEnabled");
        }
        
        public void fromStream(java.io.BufferedReader in, Formatter f) 
        throws ImportExportException
        {
            this.setEnabled(BasicObject.parseBooleanValue(in, f, "isEnabled"));
        }
    }
}
