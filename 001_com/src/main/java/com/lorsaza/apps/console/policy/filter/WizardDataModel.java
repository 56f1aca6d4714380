/*
 * Holds the values a filter-rule wizard collects, as strings and flags, and turns them into an
 * IgnoreFilterRule. A new wizard starts from full-range defaults. editFilterRule instead copies an
 * existing rule into the fields and keeps that rule, and setFilterRule later writes the fields
 * back into it. createFilterRule builds a fresh rule from the same fields. ToS values are kept as
 * 0-63 here and shifted into the rule's wider field on the way out and back, and both radio-button
 * selections are static, so every instance shares them.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.console.model.IgnoreFilterRuleArrayTableModel;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.CoS;
import com.lorsaza.apps.engage.policy.IPListItem;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PortListItem;
import com.lorsaza.apps.engage.policy.RangeIdentifier;

public class WizardDataModel {

    /**
     * Prefix length given to every IPv4 list item built here, so each range bound is a single /32
     * address rather than a network.
     */
    final byte IP_MASK = 32;

    public static final String MIN_IP = "0.0.0.0";
    public static final String MAX_IP = "255.255.255.255";
    /**
     * The IPv6 defaults carry their /128 suffix inside the text; they are stored and handed to the
     * rule as whole strings, never parsed here.
     */
    public static final String MIN_IPv6 = "0000:0000:0000:0000:0000:0000:0000:0000/128";
    public static final String MAX_IPv6 = "FFFF:FFFF:FFFF:FFFF:FFFF:FFFF:FFFF:FFFF/128";
    /**
     * Lower IPv6 bound with a /0 suffix, written into both lower IPv6 fields when an edited rule
     * is not IPv6.
     */
    public static final String MIN_IPv6_NOMASK = "0000:0000:0000:0000:0000:0000:0000:0000/0";
    public static final String MIN_PORT = "0";
    public static final String MAX_PORT = "65535";
    /**
     * ToS bounds are in the 0-63 range the wizard works in; the rule stores them shifted left by
     * two bits, so 63 becomes 252 as a lower bound or 255 as an upper bound.
     */
    public static final String MIN_TOS = "0";
    public static final String MAX_TOS = "63";

    /**
     * Static, so the selected radio button is shared by all instances and keeps its value from one
     * wizard model to the next instead of resetting per model.
     */
    private static String radioButtonDestIP = "anyRadioButton";
    private static String radioButtonSourceIP = "anyRadioButton";

    private boolean isIPv6 = false;

    IgnoreFilterRuleArrayTableModel tableModel = null;
    /**
     * Rule being edited; only editFilterRule assigns it, and setFilterRule writes the fields back
     * into it.
     */
    IgnoreFilterRule filterRule = null;

    /**
     * Set to true by editFilterRule; a model built for a new rule leaves it false.
     */
    boolean isEditing = false;

    String filterRuleName = "filter rule";
    boolean isActive;

    /**
     * Protocol code passed unchanged to IgnoreFilterRule's protocol checks and to each
     * PortListItem.
     */
    int transportType;

    String sourceIPFrom = MIN_IP;
    String sourceIPTo = MAX_IP;

    String sourceIPv6From = MIN_IPv6;
    String sourceIPv6To = MAX_IPv6;

    boolean isSourceIPInverse;

    String destIPFrom = MIN_IP;
    String destIPTo = MAX_IP;

    String destIPv6From = MIN_IPv6;
    String destIPv6To = MAX_IPv6;

    boolean isDestIPInverse;

    String sourcePortFrom = MIN_PORT;
    String sourcePortTo = MAX_PORT;
    boolean isSourcePortInverse;

    String destPortFrom = MIN_PORT;
    String destPortTo = MAX_PORT;
    boolean isDestPortInverse;

    String tosFrom = MIN_TOS;
    String tosTo = MAX_TOS;
    boolean isTosInverse;

    /**
     * Class of service kept as its enum text and turned back into a CoS with CoS.getCoS whenever a
     * rule is built or updated.
     */
    String cos = CoS.BE.toString();

    /**
     * Interface index; zero is one of the conditions isAllFlows requires before it reports a rule
     * matching every flow.
     */
    int netInterface;

    // default to true for new wizards
    boolean isBypassActionEnabled = true;

    boolean isQuickForwardingActionEnabled = false;

    /**
     * ToS marker indexes copied unchanged between the wizard and the rule in both directions.
     */
    byte upstreamTosMarkerIndex = 0;
    byte downstreamTosMarkerIndex = 0;

    Policy policy;

    /**
     * All other fields keep their full-range defaults; the policy is only handed back by
     * getPolicy.
     */
    public WizardDataModel( Policy policy ) {
        this.policy = policy;
    }

    /**
     * Loads an existing rule into the wizard so setFilterRule can later write changes back into
     * that same object. Stored ToS values are shifted right by two, which drops the low bits, so a
     * stored 23 shows as 5. Port numbers become decimal text and IPs come from each item's string
     * form.
     */
    public void editFilterRule( IgnoreFilterRule filterRule, Policy policy ) {

        this.policy = policy;

        this.filterRule = filterRule;
        isEditing = true;

        setName( filterRule.getName() );
        setTosFrom( Short.toString( (short) (filterRule.getTosFrom() >> 2 ) ) );
        setTosTo( Short.toString( (short) (filterRule.getTosTo() >> 2 ) ) );
        setIsTosInverse( filterRule.getTosInverse() );

        setSourceIPFrom( filterRule.getSourceIpFrom().getIpAsString() );
        setSourceIPTo( filterRule.getSourceIpTo().getIpAsString() );
        setIsSourceIPInverse( filterRule.getSourceIsApplyToIpsOutOfRange() );

        setSourcePortFrom( Long.toString( filterRule.getSourcePortFrom().getPortNumber() ) );
        setSourcePortTo( Long.toString( filterRule.getSourcePortTo().getPortNumber() ) );
        setIsSourcePortInverse( filterRule.getSourceIsApplyToPortsOutOfRange() );

        setDestIPFrom( filterRule.getDestinationIpFrom().getIpAsString() );
        setDestIPTo( filterRule.getDestinationIpTo().getIpAsString() );
        setIsDestIPInverse( filterRule.getDestinationIsApplyToIpsOutOfRange() );

        setDestPortFrom( Long.toString( filterRule.getDestinationPortFrom().getPortNumber() ) );
        setDestPortTo( Long.toString( filterRule.getDestinationPortTo().getPortNumber() ) );
        setIsDestPortInverse( filterRule.getDestinationIsApplyToPortsOutOfRange() );

        setTransportType( filterRule.getTransportType() );
        setCoS( filterRule.getActionDefaultCoS().toString() );
        setNetInterface( filterRule.getNetworkInterface() );
        setIsActive( filterRule.isIsActive() );

        setBypassActionEnabled( filterRule.getBypassAction().isEnabled() );
        setQuickForwardingActionEnabled( filterRule.getQuickForwardingAction().isEnabled() );

        setUpstreamToSMarkerIndex( filterRule.getUpstreamToSMarkerIndex() );
        setDownstreamToSMarkerIndex( filterRule.getDownstreamToSMarkerIndex() );

        setIPv6( filterRule.isIpv6() );

        // A rule that is not IPv6 gets the /0 lower bound in both lower IPv6 fields instead of its
        // own values; the IPv6 upper-bound fields are never loaded from the rule and keep whatever
        // they held.
        if ( !filterRule.isIpv6() ) {
            setSourceIPv6From( MIN_IPv6_NOMASK );
            setDestIPv6From( MIN_IPv6_NOMASK );
        } else {
            setSourceIPv6From( filterRule.getSourceIPv6From() );
            setDestIPv6From( filterRule.getDestIPv6From() );
        }
    }

    public void setTableModel( IgnoreFilterRuleArrayTableModel fTableModel ) {
        this.tableModel = fTableModel;
    }

    public IgnoreFilterRuleArrayTableModel getTableModel() {
        return tableModel;
    }

    public void setName( String name ) {
        filterRuleName = name;
    }

    public String getName() {
        return filterRuleName;
    }

    public void setIsActive( boolean active ) {
        isActive = active;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setTransportType( int ttype ) {
        transportType = ttype;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setSourceIPFrom( String sourceIPFrom ) {
        this.sourceIPFrom = sourceIPFrom;
    }

    public String getSourceIPFrom() {
        return sourceIPFrom;
    }

    public void setSourceIPTo( String sourceIPTo ) {
        this.sourceIPTo = sourceIPTo;
    }

    public String getSourceIPTo() {
        return sourceIPTo;
    }

    public void setIsSourceIPInverse( boolean value ) {
        isSourceIPInverse = value;
    }

    public boolean isSourceIPInverse() {
        return isSourceIPInverse;
    }

    public void setDestIPFrom( String destIPFrom ) {
        this.destIPFrom = destIPFrom;
    }

    public String getDestIPFrom() {
        return destIPFrom;
    }

    public void setDestIPTo( String destIPTo ) {
        this.destIPTo = destIPTo;
    }

    public String getDestIPTo() {
        return destIPTo;
    }

    public void setIsDestIPInverse( boolean value ) {
        isDestIPInverse = value;
    }

    public boolean isDestIPInverse() {
        return isDestIPInverse;
    }

    public void setSourcePortFrom( String sourcePortFrom ) {
        this.sourcePortFrom = sourcePortFrom;
    }

    public String getSourcePortFrom() {
        return sourcePortFrom;
    }

    public void setSourcePortTo( String sourcePortTo ) {
        this.sourcePortTo = sourcePortTo;
    }

    public String getSourcePortTo() {
        return sourcePortTo;
    }

    public void setIsSourcePortInverse( boolean value ) {
        isSourcePortInverse = value;
    }

    public boolean isSourcePortInverse() {
        return isSourcePortInverse;
    }

    public void setDestPortFrom( String destPortFrom ) {
        this.destPortFrom = destPortFrom;
    }

    public String getDestPortFrom() {
        return destPortFrom;
    }

    public void setDestPortTo( String destPortTo ) {
        this.destPortTo = destPortTo;
    }

    public String getDestPortTo() {
        return destPortTo;
    }

    public void setIsDestPortInverse( boolean value ) {
        isDestPortInverse = value;
    }

    public boolean isDestPortInverse() {
        return isDestPortInverse;
    }

    public void setTosFrom( String tosFrom ) {
        this.tosFrom = tosFrom;
    }

    public String getTosFrom() {
        return tosFrom;
    }

    public void setTosTo( String tosTo ) {
        this.tosTo = tosTo;
    }

    public String getTosTo() {
        return tosTo;
    }

    public void setIsTosInverse( boolean value ) {
        isTosInverse = value;
    }

    public boolean IsTosInverse() {
        return isTosInverse;
    }

    public void setCoS( String cos ) {
        this.cos = cos;
    }

    public String getCoS() {
        return cos;
    }

    public void setNetInterface( int ni ) {
        netInterface = ni;
    }

    public int getNetInterface() {
        return netInterface;
    }

    /**
     * Reports whether the fields describe a rule matching every flow: any protocol, interface
     * zero, and full IP and ToS ranges. Every comparison is an exact text match, so a port typed
     * as "00" counts as narrowed. Inverse flags and the IPv6 fields play no part.
     */
    public boolean isAllFlows() {
        boolean allFlows = true;

        if ( !( IgnoreFilterRule.isProtocolAny( getTransportType() ) ) ) {
            allFlows = false;
        }
        if ( getNetInterface() != 0 ) {
            allFlows = false;
        }

        if ( ( getSourceIPFrom().compareTo( MIN_IP ) != 0 ) || ( getSourceIPTo().compareTo( MAX_IP ) != 0 ) ) {
            allFlows = false;
        }

        if ( ( getDestIPFrom().compareTo( MIN_IP ) != 0 ) || ( getDestIPTo().compareTo( MAX_IP ) != 0 ) ) {
            allFlows = false;
        }

        // Port ranges only count when the protocol is any TCP/UDP; for other protocols the port
        // fields are ignored here.
        if ( IgnoreFilterRule.isProtocolAnyTcpUdp( getTransportType() ) ) {
            if ( ( getSourcePortFrom().compareTo( MIN_PORT ) != 0 ) || ( getSourcePortTo().compareTo( MAX_PORT ) != 0 ) ) {
                allFlows = false;
            }

            if ( ( getDestPortFrom().compareTo( MIN_PORT ) != 0 ) || ( getDestPortTo().compareTo( MAX_PORT ) != 0 ) ) {
                allFlows = false;
            }
        }

        if ( ( getTosFrom().compareTo( MIN_TOS ) != 0 ) || ( getTosTo().compareTo( MAX_TOS ) != 0 ) ) {
            allFlows = false;
        }

        return allFlows;
    }

    /**
     * Builds a new rule from the fields without touching filterRule. Each port string goes through
     * Long.parseLong and each ToS string through Short.parseShort, so empty or non-numeric text
     * throws NumberFormatException before any rule exists. Unlike setFilterRule, the port fields
     * are used as they stand whatever the protocol.
     */
    public IgnoreFilterRule createFilterRule() throws NumberFormatException, IllegalArgumentException, ItemNotFoundException {

        IPListItem sourceFromIpListItem = null;
        IPListItem sourceToIpListItem = null;
        IPListItem destFromIpListItem = null;
        IPListItem destToIpListItem = null;

        // Each IPv4 bound is given the 32-bit mask; the address strings are passed to IPListItem
        // as typed.
        sourceFromIpListItem = new IPListItem( getSourceIPFrom(), IP_MASK );

        sourceToIpListItem = new IPListItem( getSourceIPTo(), IP_MASK );

        destFromIpListItem = new IPListItem( getDestIPFrom(), IP_MASK );

        destToIpListItem = new IPListItem( getDestIPTo(), IP_MASK );

        PortListItem sourceFromPortListItem = null;
        PortListItem sourceToPortListItem = null;
        PortListItem destFromPortListItem = null;
        PortListItem destToPortListItem = null;

        sourceFromPortListItem = new PortListItem( Long.parseLong( getSourcePortFrom() ), getTransportType() );

        sourceToPortListItem = new PortListItem( Long.parseLong( getSourcePortTo() ), getTransportType() );

        destFromPortListItem = new PortListItem( Long.parseLong( getDestPortFrom() ), getTransportType() );

        destToPortListItem = new PortListItem( Long.parseLong( getDestPortTo() ), getTransportType() );

        // Source and destination each pair their IP and port bounds with the two inverse flags, IP
        // flag first and port flag second.
        RangeIdentifier sourceRange = new RangeIdentifier( sourceFromIpListItem, sourceToIpListItem, sourceFromPortListItem, sourceToPortListItem, isSourceIPInverse(), isSourcePortInverse() );
        RangeIdentifier destinationRange = new RangeIdentifier( destFromIpListItem, destToIpListItem, destFromPortListItem, destToPortListItem, isDestIPInverse(), isDestPortInverse() );
        // The lower ToS is shifted left two bits and the upper is shifted and has 3 added, so the
        // range covers the whole block of stored values: 5 to 5 becomes 20 to 23. The description
        // is passed as an empty string.
        IgnoreFilterRule fr = new IgnoreFilterRule( getName(), "", isActive(), getTransportType(), getNetInterface(), sourceRange, destinationRange, CoS.getCoS( getCoS() ), (short) (
            Short.parseShort( getTosFrom() ) << 2 ), (short) ( (Short.parseShort( getTosTo() ) << 2 ) + 3 ), IsTosInverse(), false );

        fr.setUpstreamToSMarkerIndex( getUpstreamToSMarkerIndex() );
        fr.setDownstreamToSMarkerIndex( getDownstreamToSMarkerIndex() );

        // Only the lower IPv6 fields reach the rule; the IPv6 upper-bound fields are not used when
        // building it.
        fr.setSourceIPv6( getSourceIPv6From() );
        fr.setDestinationIPv6( getDestIPv6From() );
        fr.setIpv6( isIPv6() );

        // Action flags are applied last, through the same method setFilterRule uses.
        applyActionSettings( fr );

        return fr;
    }

    /**
     * Copies both action flags onto the rule's own action objects; being protected, a subclass can
     * override which action settings a rule receives.
     */
    protected void applyActionSettings( IgnoreFilterRule fr ) {
        fr.getBypassAction().setEnabled( isBypassActionEnabled() );
        fr.getQuickForwardingAction().setEnabled( isQuickForwardingActionEnabled() );
    }

    /**
     * Writes the fields back into the rule loaded by editFilterRule; filterRule is only assigned
     * there, so calling this on a new wizard throws NullPointerException at the first line.
     * Parsing can throw after earlier setters have run, leaving the rule partly updated.
     */
    public void setFilterRule() throws NumberFormatException, IllegalArgumentException, ItemNotFoundException {

        filterRule.setName( getName() );

        short tosFrom = (short) ( Short.parseShort( getTosFrom() ) << 2 );
        short tosTo = (short) ( ( Short.parseShort( getTosTo() ) << 2 ) + 3 );
        // The order of the two ToS setters depends on the new values: from 10 and to 5 give 40 and
        // 23, so the upper bound is written first; from 5 and to 5 give 20 and 23, so the lower
        // bound goes first.
        if ( tosFrom > tosTo ) {
            filterRule.setTosTo( tosTo );
            filterRule.setTosFrom( tosFrom );
        } else {
            filterRule.setTosFrom( tosFrom );
            filterRule.setTosTo( tosTo );
        }

        filterRule.setTosInverse( IsTosInverse() );

        IPListItem sourceToIpListItem = new IPListItem( getSourceIPTo(), IP_MASK );
        IPListItem sourceFromIpListItem = new IPListItem( getSourceIPFrom(), IP_MASK );
        // Compares the new lower IP with the rule's current upper bound; if it lies above it, the
        // upper bound is written first, so with ordered input the rule never holds a lower bound
        // above its upper one between the two calls. Destination IPs and both port ranges follow
        // the same pattern.
        if ( Utilities.convertIPStringToLong( getSourceIPFrom() ) > filterRule.getSourceIpTo().getIp() ) {
            filterRule.setSourceIpTo( sourceToIpListItem );
            filterRule.setSourceIpFrom( sourceFromIpListItem );
        } else {
            filterRule.setSourceIpFrom( sourceFromIpListItem );
            filterRule.setSourceIpTo( sourceToIpListItem );
        }
        filterRule.setSourceIsApplyToIpsOutOfRange( isSourceIPInverse() );

        IPListItem destToIpListItem = new IPListItem( getDestIPTo(), IP_MASK );
        IPListItem destFromIpListItem = new IPListItem( getDestIPFrom(), IP_MASK );
        if ( Utilities.convertIPStringToLong( getDestIPFrom() ) > filterRule.getDestinationIpTo().getIp() ) {
            filterRule.setDestinationIpTo( destToIpListItem );
            filterRule.setDestinationIpFrom( destFromIpListItem );
        } else {
            filterRule.setDestinationIpFrom( destFromIpListItem );
            filterRule.setDestinationIpTo( destToIpListItem );
        }
        filterRule.setDestinationIsApplyToIpsOutOfRange( isDestIPInverse() );

        int transportType = getTransportType();

        // make sure to set port ranges to full if its not tcp/udp
        if ( !IgnoreFilterRule.isProtocolTcpUdp( transportType ) ) {
            // This resets the wizard's own port fields and inverse flags, so the model also shows
            // the full range after saving.
            setDestAnyPort();
            setSrcAnyPort();
        }
        
        // Runs after the reset above, so a non-TCP/UDP rule receives 0 to 65535 with inversion
        // off.
        updateSrcPort( transportType,isSourcePortInverse() ,  getSourcePortTo() ,  getSourcePortFrom() );
        updateDestPort( transportType, isDestPortInverse() , getDestPortTo(), getDestPortFrom() );
        
        filterRule.setIpBasedTransportType( transportType );

        filterRule.setActionDefaultCoS( CoS.getCoS( getCoS() ) );

        filterRule.setNetworkInterface( getNetInterface() );
        filterRule.setIsActive( isActive() );

        applyActionSettings( filterRule );

        filterRule.setUpstreamToSMarkerIndex( getUpstreamToSMarkerIndex() );
        filterRule.setDownstreamToSMarkerIndex( getDownstreamToSMarkerIndex() );

        filterRule.setSourceIPv6( getSourceIPv6From() );
        filterRule.setDestinationIPv6( getDestIPv6From() );
        filterRule.setIpv6( isIPv6() );

    }

    /**
     * Parses the destination port strings with Long.parseLong and passes them to the rule-level
     * overload; note the argument order is upper bound, then lower bound.
     */
    private void updateDestPort( int transportType, boolean destPortInverse,String destPortTo,String destPortFrom ) {
        PortListItem destToPortListItem = createPortListItem( destPortTo, transportType );
        PortListItem destFromPortListItem = createPortListItem( destPortFrom, transportType );
        updateDestPort( filterRule, destPortInverse, destToPortListItem, destFromPortListItem );
    }

    /**
     * Same as the destination version, for source ports; non-numeric text throws
     * NumberFormatException here before the rule changes.
     */
    private void updateSrcPort( int transportType, boolean sourcePortInverse, String sourcePortTo,String sourcePortFrom) {
        PortListItem sourceToPortListItem = createPortListItem( sourcePortTo, transportType );
        PortListItem sourceFromPortListItem = createPortListItem( sourcePortFrom, transportType );
        updateSrcPort( filterRule, sourcePortInverse, sourceToPortListItem, sourceFromPortListItem );
    }

    /**
     * updates src port on a filter rule
     * 
     * @param filterRule
     * 
     * @param sourcePortInverse
     * @param sourceToPortListItem
     * @param sourceFromPortListItem
     */
    private void updateSrcPort( IgnoreFilterRule filterRule, boolean sourcePortInverse, PortListItem sourceToPortListItem, PortListItem sourceFromPortListItem ) {
        // Compares against the rule's current upper port, not the new one: moving 100-200 to
        // 300-400 finds 300 above 200, so it writes 400 before 300.
        if ( sourceFromPortListItem.getPortNumber() > filterRule.getSourcePortTo().getPortNumber() ) {
            filterRule.setSourcePortTo( sourceToPortListItem );
            filterRule.setSourcePortFrom( sourceFromPortListItem );
        } else {
            filterRule.setSourcePortFrom( sourceFromPortListItem );
            filterRule.setSourcePortTo( sourceToPortListItem );
        }

        filterRule.setSourceIsApplyToPortsOutOfRange( sourcePortInverse );
    }

    /**
     * updates dest port on a filter rule
     * 
     * @param filterRule
     *            the rule to update
     * @param destPortInverse
     *            invert 
     * @param destToPortListItem
     * @param destFromPortListItem
     */
    private void updateDestPort( IgnoreFilterRule filterRule, boolean destPortInverse, PortListItem destToPortListItem, PortListItem destFromPortListItem ) {
        // Moving 300-400 to 100-200: 100 is not above the current 400, so 100 is written first and
        // then 200.
        if ( destFromPortListItem.getPortNumber() > filterRule.getDestinationPortTo().getPortNumber() ) {
            filterRule.setDestinationPortTo( destToPortListItem );
            filterRule.setDestinationPortFrom( destFromPortListItem );
        } else {
            filterRule.setDestinationPortFrom( destFromPortListItem );
            filterRule.setDestinationPortTo( destToPortListItem );
        }

        filterRule.setDestinationIsApplyToPortsOutOfRange( destPortInverse );
    }

    /**
     * Despite its parameter name, builds every lower and upper port item for both directions.
     */
    private PortListItem createPortListItem( String srcPortTo, int transportType ) {
        PortListItem sourceToPortListItem = new PortListItem( Long.parseLong( srcPortTo ), transportType );
        
        return sourceToPortListItem;
    }

    /**
     * sets dst port range to 0-65535
     */
    public void setDestAnyPort() {
        // Also clears inversion, so the destination range becomes a plain 0 to 65535.
        setDestPortFrom( MIN_PORT );
        setDestPortTo( MAX_PORT );
        setIsDestPortInverse( false );
    }

    /**
     * sets src port range to 0-65535
     */
    public void setSrcAnyPort() {
        // Same reset for the source side: full range with inversion cleared.
        setSourcePortFrom( MIN_PORT );
        setSourcePortTo( MAX_PORT );
        setIsSourcePortInverse( false );
    }

    public boolean isBypassActionEnabled() {
        return isBypassActionEnabled;
    }

    public void setBypassActionEnabled( boolean isBypassActionEnabled ) {
        this.isBypassActionEnabled = isBypassActionEnabled;
    }

    public boolean isQuickForwardingActionEnabled() {
        return isQuickForwardingActionEnabled;
    }

    public void setQuickForwardingActionEnabled( boolean isQuickForwardingActionEnabled ) {
        this.isQuickForwardingActionEnabled = isQuickForwardingActionEnabled;
    }

    public byte getUpstreamToSMarkerIndex() {
        return upstreamTosMarkerIndex;
    }

    public void setUpstreamToSMarkerIndex( byte upstreamTosMarkerIndex ) {
        this.upstreamTosMarkerIndex = upstreamTosMarkerIndex;
    }

    public byte getDownstreamToSMarkerIndex() {
        return downstreamTosMarkerIndex;
    }

    public void setDownstreamToSMarkerIndex( byte downstreamTosMarkerIndex ) {
        this.downstreamTosMarkerIndex = downstreamTosMarkerIndex;
    }

    /**
     * Null until editFilterRule has run on this instance.
     */
    public IgnoreFilterRule getFilterRule() {
        return filterRule;
    }
    
    /**
     * Policy from the constructor, replaced by the one passed to editFilterRule.
     */
    public Policy getPolicy() {
        return policy;
    }

    public boolean isIPv6() {
        return isIPv6;
    }

    public void setIPv6( boolean isIPv6 ) {
        this.isIPv6 = isIPv6;
    }

    public String getSourceIPv6From() {
        return sourceIPv6From;
    }

    public void setSourceIPv6From( String string ) {
        sourceIPv6From = string;
    }

    public String getSourceIPv6To() {
        return sourceIPv6To;
    }

    public void setSourceIPv6To( String sourceIPv6To ) {
        this.sourceIPv6To = sourceIPv6To;
    }

    public String getDestIPv6From() {
        return destIPv6From;
    }

    public void setDestIPv6From( String destIPv6From ) {
        this.destIPv6From = destIPv6From;
    }

    public String getDestIPv6To() {
        return destIPv6To;
    }

    public void setDestIPv6To( String destIPv6To ) {
        this.destIPv6To = destIPv6To;
    }

    /**
     * Static setter: the new value is seen by every instance, not just this model.
     */
    public static void setRadioButtonDestIP( String radioButtonDestIP ) {
        WizardDataModel.radioButtonDestIP = radioButtonDestIP;
    }

    public static String getRadioButtonDestIP() {
        return radioButtonDestIP;
    }

    public static void setRadioButtonSourceIP( String radioButtonSourceIP ) {
        WizardDataModel.radioButtonSourceIP = radioButtonSourceIP;
    }

    public static String getRadioButtonSourceIP() {
        return radioButtonSourceIP;
    }

}
