/*
 * Turns a policy's active ignore-filter rules into flow-filter rule lines and sends them to the SE
 * through a Batch. applyFilteredTrafficRules stores the batch and makes sure the named applicative
 * partition exists, through fetchAndRestoreFfPartition, which may create it with
 * createFlowFiltersPartition. It then fills one FlowFilterLine per partition slot and appends rule
 * 0 as the default line. setFlowFilterLines clears the slot-0 temporary table, writes each line
 * with setFlowFilterLineToTable and executes the table, all as invokeFunctionality calls on the
 * functionality MBean. The batch field is assigned only in applyFilteredTrafficRules, so the table
 * methods rely on that method having run first on the same instance.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.servconf.ApplyContribPlugin;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.flowfilter.FlowFilterLine;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.flowfilter.ActionDefaultClass;
import com.lorsaza.management.framework.flowfilter.Flags;
import com.lorsaza.management.framework.flowfilter.FlowFilterParameterFormatException;
import com.lorsaza.management.framework.flowfilter.IPRestrictions;
import com.lorsaza.management.framework.flowfilter.IncrementCountersAction;
import com.lorsaza.management.framework.flowfilter.PortRestrictions;
import com.lorsaza.management.framework.flowfilter.Protocol;
import com.lorsaza.management.framework.flowfilter.TosRestrictions;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * The partition limits below are instance fields evaluated at construction, so each executor fixes
 * its partition size when it is created, from the plugin preferences if a plugin default exists.
 */
public class FilteredTrafficSettingsExecutor
{
	/**
	 * Every Arguments-based invoke passes this one-entry signature, which matches the one-element
	 * params array built in invokeFunctionality.
	 */
	private static final String [] ARGS_SIGNATURE = new String [] { "com.lorsaza.management.framework.functionality.Arguments" };
    /**
     * With no plugin default, MAX_PORT_BASED_FILTER is 21, so FF_PARTITION_MAX is 61 - 21 - 1 = 39
     * and the ignore-filter partition spans rules 1 to 39, with rule 0 kept for the default line;
     * a preference value changes this for each instance.
     */
    public static final int MAX_FILTER_RULES = 61;

    private static final int DEFAULT_FF_RULE_INDEX = 0;
   
    /** Maximum number of port-based filter rules */
    int MAX_PORT_BASED_FILTER = ( ApplyContribPlugin.getDefault()==null )? 21 : 
    	ApplyContribPlugin.getDefault().getPluginPreferences().getInt( "maxPortBasedFilters" );
   
    /** Maximum number of filter rules in the FF-applicative-partition. */
    final int FF_PARTITION_MAX = MAX_FILTER_RULES - MAX_PORT_BASED_FILTER - 1;
    
    /** The FF-partition-minimal rule-index. */
    final int FF_PARTITION_MIN = 1;
    
    /** Maximum number of rules available in the FF-partition. */
    final int FF_PARTITION_MAX_SIZE = FF_PARTITION_MAX;
    
    /**
     * Key looked up in the SePlatformData partition map, and the name used when the partition has
     * to be created.
     */
    private static final String FF_PARTITION_NAME = "ignore_filter";

    /**
     * Bit positions for the "flags" and "flagsMask" arguments; all eight values are distinct
     * single bits, so any combination can be ORed together without overlap.
     */
    private static final short FF_RULE_FLAGS_IFNUM = 0x20; 
    private static final short FF_RULE_FLAGS_SWAP = 0x10;  
    private static final short FF_RULE_FLAGS_TCP_ACK = 0x4;
    private static final short FF_RULE_FLAGS_TCP_FIN = 0x40;
    private static final short FF_RULE_FLAGS_TCP_PSH = 0x2;
    private static final short FF_RULE_FLAGS_TCP_RST = 0x1;
    private static final short FF_RULE_FLAGS_TCP_SYN = (short) 0x80;  
    private static final short FF_RULE_FLAGS_TCP_URG = 0x8;
    
    /**
     * Values written as duplicateTpMask: 0xFF (255) when the ignore rule enables quick forwarding,
     * 0 otherwise.
     */
    private static final short FF_ACTION_QF_ENABLED = (short)0xFF;
    private static final short FF_ACTION_QF_DISABLED= (short)0x00;
       
    private static final Category logcat = Category.getInstance(FilteredTrafficSettingsExecutor.class);
    /**
     * Assigned by applyFilteredTrafficRules; every invokeFunctionality call goes through it.
     */
    private Batch batch;
	
	/**
	 * Sends the lines as one staged sequence: clear, write each line in vector order, execute. A
	 * null vector is rejected before any call is made, an element that is not a FlowFilterLine
	 * fails the cast, and an empty vector still sends the clear and execute calls with no writes
	 * between them.
	 */
	public void setFlowFilterLines(Vector lines)
	throws
	    ReflectionException,
	    InstanceNotFoundException,
	    MBeanException   
	{
		if (lines == null) {
			throw new IllegalArgumentException("lines can't be null");
		}
		// The clear comes first so that rules staged by an earlier call are not executed together
		// with these.
		clearFlowFilterTemporaryTable();
		int size = lines.size();
		for (int i= 0; i< size; i++) {
			FlowFilterLine line = (FlowFilterLine) lines.elementAt(i);
			setFlowFilterLineToTable(line);
		}
		// Execute runs only after every line has been written; an exception in the loop propagates
		// and this call is never reached.
		executeFlowFilterTemporaryTable();
	} 
	
	/**
	 * The 1/0 encoding used for every inverse and enable argument sent to the table.
	 */
	private Short booleanToShort(boolean b) {
		return b ? new Short((short) 1) : new Short((short) 0);
	}

	
/**
 * Clears the temporary table.
 */
    private void clearFlowFilterTemporaryTable() 
    	throws
    	    ReflectionException,
    	    InstanceNotFoundException,
    	    MBeanException   
    {
        // Slot 0 is the only slot this class uses; the same value goes to the clear, write and
        // execute calls.
        Arguments args = new Arguments();
        args.putArgument( "slot", new Long( 0 ) );
        invokeFunctionality( 
        	"FF_clearTableCfg", 
            args
        );
    }
    
    
    /**
     * Adds the applicative flow-filter partition to the SE.
     */
    public FfPartitionInfo createFlowFiltersPartition( SEApi seapi, String ff_partition_name, int ff_partition_min, int ff_partition_max ) throws WrapperException
	{
		// The SE API takes parallel arrays with one entry per partition; each has exactly one
		// element here, so index 0 of all three describes the same partition.
		String partitionNames[] = { ff_partition_name };
		int partitionMins[] = { ff_partition_min };
		int partitionMaxs[] = { ff_partition_max };
		logcat.debug ("Adding Engage partition");
		seapi.addFlowFilterApplicativePartitions( partitionNames, partitionMins, partitionMaxs );
		return new FfPartitionInfo( 1, FF_PARTITION_MAX, FF_PARTITION_NAME);
	}

    /***************************************************************
     * This method execute the rules from the temporary table.
     ***************************************************************/
    
    private void executeFlowFilterTemporaryTable() 
    	throws
    	    ReflectionException,
    	    InstanceNotFoundException,
    	    MBeanException
    {
        Arguments args = new Arguments();
        args.putArgument( "slot", new Long(0) );
        invokeFunctionality( "FF_executeTableCfg", args );
    }
    
    
    /**
     * Wraps the Arguments as the single reflective parameter, typed by ARGS_SIGNATURE.
     */
    private void invokeFunctionality(
    	String method, Arguments args ) 
    	throws
    	    ReflectionException,
    	    InstanceNotFoundException,
    	    MBeanException
    {
    	invokeFunctionality( method, new Object[] { args }, ARGS_SIGNATURE );
	}
    
    
    private void invokeFunctionality(
    	String method, Object[] params, String[] signature ) 
    	throws
    		ReflectionException,
			InstanceNotFoundException,
			MBeanException 
	{
    	// Invokes the named operation on the functionality MBean; the JMX exceptions propagate to
    	// the caller unchanged.
    	batch.invoke(
    		MBeanNames.FUNCTIONALITY, method, params, signature 
    	);
    }
    
/**
 * Writes a FilterRule object to Manager's temporary table.
 * 
 * @param ffline is a given rule, which is written to the table.
 */
    
	private void setFlowFilterLineToTable(FlowFilterLine ffline)
	throws
	    ReflectionException,
	    InstanceNotFoundException,
	    MBeanException
	{
		// Builds one Arguments set per rule and sends it with FF_setRuleToTableCfg; the line's
		// number goes in as "rule". In lines built by applyFilteredTrafficRules, ip1/port1 hold
		// the source and ip2/port2 the destination.
		byte tmp = 0;
        Arguments args = new Arguments();
        args.putArgument( "reserved1", new Byte( tmp ) );   
        args.putArgument( "slot", new Long( 0 ) );
        args.putArgument( "rule", ffline.getNumber() );
        args.putArgument( "v6v4common", new Byte( ( byte ) 0) );        
        args.putArgument( "ip1Min", new Long( ffline.getIp1().getIpMin() ) );
        args.putArgument( "ip1Max", new Long( ffline.getIp1().getIpMax() ) );
        args.putArgument( "ip1Inverse", booleanToShort( ffline.getIp1().getIpInverse() ) );
        args.putArgument( "ip2Min", new Long( ffline.getIp2().getIpMin() ) );
        args.putArgument( "ip2Max", new Long( ffline.getIp2().getIpMax() ) );
        args.putArgument( "ip1_high_high", new Long( ffline.getIpv61High_high() ) );
        args.putArgument( "ip1_high_low", new Long( ffline.getIpv61High_low() ) );
        args.putArgument( "ip1_low_high", new Long( ffline.getIpv61Low_high() ) );
        args.putArgument( "ip1_low_low", new Long( ffline.getIpv61Low_low() ) );
        args.putArgument( "ip2_high_high", new Long( ffline.getIpv62High_high() ) );
        args.putArgument( "ip2_high_low", new Long( ffline.getIpv62High_low() ) );
        args.putArgument( "ip2_low_high", new Long( ffline.getIpv62Low_high() ) );
        args.putArgument( "ip2_low_low", new Long( ffline.getIpv62Low_low() ));
        // Keeps only the low 8 bits, so a value of -1 is sent as 255.
        args.putArgument( "ip1Prefix", new Integer( ffline.getIpv61Prefix() & 0xFF) );
        args.putArgument( "ip2Prefix", new Integer( ffline.getIpv62Prefix() & 0xFF) );
        args.putArgument( "ruleType", new Byte( ffline.getIpType() ) );
        args.putArgument( "ip2Inverse", booleanToShort( ffline.getIp2().getIpInverse() ) );
        args.putArgument( "port1Min", new Integer( ffline.getPort1().getPortMin() ) );        
        args.putArgument( "port1Max", new Integer( ffline.getPort1().getPortMax() ) );
        args.putArgument( "port1Inverse", booleanToShort( ffline.getPort1().getPortInverse() ) );
        args.putArgument( "port2Min", new Integer( ffline.getPort2().getPortMin() ) );
        args.putArgument( "port2Max", new Integer( ffline.getPort2().getPortMax() ) );
        args.putArgument( "port2Inverse", booleanToShort( ffline.getPort2().getPortInverse() ) );
        args.putArgument( "tosMin", new Short( ffline.getTos().getTosMin() ) );
        args.putArgument( "tosMax", new Short( ffline.getTos().getTosMax() ) );
        args.putArgument( "tosInverse", booleanToShort( ffline.getTos().getTosInverse() ) );
        args.putArgument( "protocol", new Short( ffline.getProtocol().getProtocol() ) );
        // Each optional value is encoded in three ways: null sets its bit in flagsMask, TRUE sets
        // it in flags, FALSE sets neither. For example, interface null, SYN true, ACK null and the
        // rest false give flags 0x80 (128) and flagsMask 0x20|0x10|0x4 = 0x34 (52).
        short flags = 0;
        short flagsMask = 0;
        if (ffline.getNetworkInterface() == null) {
        	flagsMask |= FF_RULE_FLAGS_IFNUM;
        } else if (ffline.getNetworkInterface().booleanValue()) {
        	flags |= FF_RULE_FLAGS_IFNUM;
        }
        
        // The swap bit always goes into the mask and never into flags.
        flagsMask |= FF_RULE_FLAGS_SWAP;
        
        Flags flagsObject = ffline.getFlags();
        if (flagsObject.getSynFlag() == null) {
        	flagsMask |= FF_RULE_FLAGS_TCP_SYN;
        } else if (flagsObject.getSynFlag().booleanValue()) {
        	flags |= FF_RULE_FLAGS_TCP_SYN;
        }
        if (flagsObject.getFinFlag() == null) {
        	flagsMask |= FF_RULE_FLAGS_TCP_FIN;
        } else if (flagsObject.getFinFlag().booleanValue()) {
        	flags |= FF_RULE_FLAGS_TCP_FIN;
        }
        if (flagsObject.getUrgFlag() == null) {
        	flagsMask |= FF_RULE_FLAGS_TCP_URG;
        } else if (flagsObject.getUrgFlag().booleanValue()) {
        	flags |= FF_RULE_FLAGS_TCP_URG;
        }
        if (flagsObject.getRstFlag() == null) {
        	flagsMask |= FF_RULE_FLAGS_TCP_RST;
        } else if (flagsObject.getRstFlag().booleanValue()) {
        	flags |= FF_RULE_FLAGS_TCP_RST;
        }
        if (flagsObject.getPshFlag() == null) {
        	flagsMask |= FF_RULE_FLAGS_TCP_PSH;
        } else if (flagsObject.getPshFlag().booleanValue()) {
        	flags |= FF_RULE_FLAGS_TCP_PSH;
        }
        if (flagsObject.getAckFlag() == null) {
        	flagsMask |= FF_RULE_FLAGS_TCP_ACK;
        } else if (flagsObject.getAckFlag().booleanValue()) {
        	flags |= FF_RULE_FLAGS_TCP_ACK;
        }
        
        args.putArgument( "flags", new Short( flags ) );
        args.putArgument( "flagsMask", new Short( flagsMask ) );
        
        // A null all-inverse value is sent the same as false.
        if (ffline.getAllInverse( ) == null || ffline.getAllInverse( ) == false) {
        	args.putArgument( "allInverse", new Short( ( short ) 0 ) );
        } else {
        	args.putArgument( "allInverse", new Short( ( short ) 1 ) );
        }
        
        // A disabled action sends 0 for both value and priority. An enabled one sends priority +
        // 1, so priority 0 goes out as 1, and sends the inverted pass flag, so pass=true gives 0
        // and pass=false gives 1.
        if ( ffline.getBypassFlowAction().getEnabled() == false )
        {
        	args.putArgument( "actionBypassFlow", new Short( ( short ) 0 ) );
        	args.putArgument( "actionBypassFlowPriority", new Short( ( short ) 0 ) );
        }
        else
        {
        	// the Manager expects the priority shifted up by one
        	args.putArgument("actionBypassFlowPriority", new Short((short) (ffline.getBypassFlowAction().getPriority() + 1)));
        	args.putArgument("actionBypassFlow", booleanToShort(!ffline.getBypassFlowAction().getPass()));
        }
        
        if ( ffline.getDropFlowAction().getEnabled() == false )
        {
        	args.putArgument( "actionDropFlow", new Short( ( short ) 0 ) );
        	args.putArgument( "actionDropFlowPriority", new Short( ( short ) 0 ) );
        }
        else
        {
        	// the Manager expects the priority shifted up by one
        	args.putArgument("actionDropFlowPriority", new Short((short) (ffline.getDropFlowAction().getPriority() + 1)));
        	args.putArgument("actionDropFlow", booleanToShort(!ffline.getDropFlowAction().getPass()));
        }
        
        // The Manager will expect the following encoding for bypass-packet
        // disabled = 0
        // enabled, not pass = 1
        // enabled, pass = 2
        short val = 0;
        // booleanToShort gives 0 or 1 and the increment moves it past the disabled value 0, so
        // pass=false gives 1 and pass=true gives 2.
        if (ffline.getBypassPacketAction().getEnabled())
        {
        	val = booleanToShort( ffline.getBypassPacketAction().getPass() );
        	val++;
        }
        args.putArgument( "actionBypassPacket", new Short( val ) );

        // encode duplicateTpMask
        args.putArgument(
        		"duplicateTpMask",
        		new Short( ffline.getQuickForwardingAction().getDuplicateTpMask() ));
            
        // the RUC info
        args.putArgument( "rucInfo" , new Short(ffline.getRucData().shortValue() ));
        
        // set action target PPC
        args.putArgument( "actionTargetPPC" , 
           		new Short( (short) ffline.getActionTargetPPC().getTargetPPC() ));
        args.putArgument( "actionTargetPPCEnable" , 
        	booleanToShort(ffline.getActionTargetPPC().isEnabled()) );
        
        // Action: Default Class
        // the manager expects the following encoding for values: 
        // - disabled  0
        // - enabled - the default class value 1 to 5
        // any other value is a serious problem
        val = 0;
        // Values 1 to 5 pass through unchanged; any other value throws IllegalArgumentException,
        // which aborts setFlowFilterLines before the execute call.
        if ( ffline.getActionDefaultClass().isEnabled() )
        {
        	switch ( ffline.getActionDefaultClass().getDefaultClass() )
        	{
        	case 1:
        		val = 1;
        		break;
        	case 2:
        		val = 2;
        		break;
        	case 3:
        		val = 3;
        		break;
        	case 4:
        		val = 4;
        		break;
        	case 5:
        		val = 5;
        		break;
        	default:
        		// values are expected to be verified by the ActionDefaultClass class
        		throw new IllegalArgumentException( "Bad default class " + 
        				ffline.getActionDefaultClass().getDefaultClass() );
        	}
        }
        args.putArgument( "actionDefaultClass", new Short( val ) );

        // Default metering
        // the manager expects the following encoding:
        // disabled - 0
        // metering type = value of metring type enum
        val = 0;
        // The metering type is narrowed to short; a disabled action sends 0.
        if ( ffline.getActionDefaultMetering().isEnabled() )
        {
        	val = ( short ) ffline.getActionDefaultMetering().getDefaultMetering();
        }
        args.putArgument( "actionDefaultMeterType", new Short( val ) ); 
 
        // conditional bypass/drop
        args.putArgument( "actionCondBypassOrDrop" , 
        		booleanToShort( ffline.getActionConditionalBypass().isEnabled() ) );
        
        // stop conditional bypass/drop 
        args.putArgument( "actionStopCondBypassOrDrop" , 
        		booleanToShort( ffline.getActionStopConditionalBypass().isEnabled() ) );
        
        // Increment counters
        long bitset0to31 = 0;
        long bitset32to55 = 0;

        // Counters 0 to 55 are read one by one and packed into two 32-bit groups, counting down
        // from bit 31 in each.
        IncrementCountersAction incrementCounters = ffline.getIncrementCountersAction();
        // bits for user counters go from msb to lsb
        // that is counter 0 --> bit 31, counter 1 --> bit 30 ....
        // Let's convert incrementCounters settings (array of booleans)
        // to two longs each mapping to 32 bits
        for ( long ctrNum = 0; ctrNum < 56; ++ctrNum )
        {
        	// A set counter below 32 goes into bitset0to31, counter 0 as 0x80000000 and counter 31
        	// as 0x1. A clear counter below 32 falls to the else branch, which tests the same
        	// counter again and adds nothing.
        	if ( ctrNum < 32 && incrementCounters.getCounter( ( int ) ctrNum ) )
        	{
        		// a long mask keeps the shift free of sign extension
        		bitset0to31 |= 0x80000000L >> ( int ) ctrNum;
        	}
        	else if ( incrementCounters.getCounter( ( int ) ctrNum ) ) 
        	{
        		// Counters 32 to 55 use the same top-down numbering from bit 31, so counter 32
        		// gives 0x80000000 and counter 55 gives 0x100; the low 8 bits of this value stay
        		// zero.
        		bitset32to55 |= 0x80000000L >> ( int ) ( ctrNum - 32 );
        	}
        	// else: bit is zero, nothing to do, initially cleared
        }

        // Each Long carries at most 32 significant bits, so the shifts above never reach the sign
        // bit of the long.
        args.putArgument( "actionIncrementCounters1Thru32", new Long( bitset0to31 ) );
        args.putArgument( "actionIncrementCounters33Thru56", new Long( bitset32to55 ) );
        // the Manager API takes the upstream/downstream ToS-map index as Byte
        args.putArgument( "actionUpstreamTosId", new Byte( ffline.getUpstreamTos() ));
        args.putArgument( "actionDownstreamTosId", new Byte( ffline.getDownstreamTos() ));
        
        // One call per line; setFlowFilterLines makes these between the clear and the execute.
        invokeFunctionality( "FF_setRuleToTableCfg", args );
	}
	
    /**
     * Any failure throws ApplyException: a missing rule, more active rules than partition slots, a
     * rejected port or ToS range, a failed partition lookup or creation, or any error in the table
     * calls.
     */
    void applyFilteredTrafficRules( Policy policy, SePlatformData sePlatformData, Batch batch )
        throws
            ApplyException
    {
    	// Stored first, because setFlowFilterLines at the end reaches the SE only through this
    	// field.
    	this.batch = batch;
        Vector flowFilterLineVector = new Vector();
        
        FfPartitionInfo partitionInfo = fetchAndRestoreFfPartition( sePlatformData, batch, FF_PARTITION_NAME, FF_PARTITION_MIN, FF_PARTITION_MAX );
        partitionInfo.getMinRuleIndex();
        partitionInfo.getMaxRuleIndex();
        
        // reset every rule of the partition to a default line
        for( int ffRuleIdx =0; ffRuleIdx <= ( FF_PARTITION_MAX - 1 ); ++ffRuleIdx )
        {
            FlowFilterLine flowFilterLine = FlowFilterLine.createDefaultLine();
            flowFilterLine.setNumber(  FF_PARTITION_MIN + ffRuleIdx );
            flowFilterLineVector.add( flowFilterLine );
        }
        
        IgnoreFilterRuleArray ignoreFilterArray = 
            policy.getPolicySettings().getIgnoreFilterRuleList();
        
        int arraySize = ignoreFilterArray.getSize();
        
        // rulesOffects counts only active rules, so slots fill in active-rule order: if rules 0
        // and 2 are active and rule 1 is not, rule 2 takes vector index 1, which is line number 2.
        for( int rulesOffects = 0, filteredTrafficRuleIdx = 0; filteredTrafficRuleIdx < arraySize; ++filteredTrafficRuleIdx )
        {
            IgnoreFilterRule ignoreRule = null;
            
            try
            {
                ignoreRule = 
                    ignoreFilterArray.getAt( filteredTrafficRuleIdx );
            } catch (ItemNotFoundException e)
            {
                logcat.error("Failed to get ignoreFilterRule from ignoreFilterArray in index " + 
                        filteredTrafficRuleIdx, e);
                throw new ApplyException("ignoreFilterArray threw ItemNotFoundException for index " + 
                        filteredTrafficRuleIdx ); 
            }
            
            // Inactive rules are skipped without using up a slot.
            if( ! ignoreRule.isIsActive() )
            {
                logcat.debug("IgnoreFilterRule at index " + filteredTrafficRuleIdx + 
                        " is inactive - continue to next IgnoreFilterRule");
                continue;
            }
            
            // no more rules than the partition can hold
            if ( rulesOffects >= FF_PARTITION_MAX_SIZE )
            {
                // The check comes before the get: with 39 slots the 40th active rule throws, so
                // the index never goes past 38. If the preference leaves FF_PARTITION_MAX at 0 or
                // below, the first active rule throws.
                logcat.error( "There are more active IgnoreFilters than are allocated in the SCE box (" + 
                	FF_PARTITION_MAX_SIZE + " allocated)");
                throw new ApplyException(
            		"There are more active IgnoreFilters than are allocated in the SCE box (" + 
                	FF_PARTITION_MAX_SIZE + " allocated)");
            }
            
            // The post-increment moves to the next free slot for the next active rule.
            FlowFilterLine flowFilterLine = (FlowFilterLine) 
                flowFilterLineVector.get( rulesOffects++ );
            
            // set line action to that of ignoreFilter
            applyFlowFilterAction( ignoreRule, flowFilterLine );

            // Only in system state 1 are the rule's CoS and ToS marker indexes copied, with BE
            // replaced by AF1; every other state sets BE and ToS index 0 on the line.
            if (policy.getPolicySettings().getSystemState() == 1) {
                // set CoS class and ToS based on ignore filter
                CoS cos = ignoreRule.getActionDefaultCoS();
                logcat.debug("IgnoreFilter.getActionDefaultCoS() = " + cos.toString());
                if(cos == CoS.BE) {
                	// BE is not valid value in Ignore Filter CoS definition
                	cos = CoS.AF1;
                }
                ActionDefaultClass actionClass = new ActionDefaultClass(cos.toString());
                flowFilterLine.setActionDefaultClass(actionClass);
                flowFilterLine.setUpstreamTos(ignoreRule.getUpstreamToSMarkerIndex());
                flowFilterLine.setDownstreamTos(ignoreRule.getDownstreamToSMarkerIndex());
            } else {
                logcat.debug("System state is not fully functional - not setting ignore filter CoS");
                flowFilterLine.setActionDefaultClass(new ActionDefaultClass("BE"));
                logcat.debug("System state is not fully functional - not setting ignore filter ToS");
                flowFilterLine.setUpstreamTos( (byte) 0);
                flowFilterLine.setDownstreamTos( (byte) 0);
            }

            int intValue = ignoreRule.getNetworkInterface();
                            
            // New restriction objects are made for each rule, so no line shares them with another.
            IPRestrictions ipDest = new IPRestrictions();
            IPRestrictions ipSrc = new IPRestrictions();
            PortRestrictions portDest = new PortRestrictions();
            PortRestrictions portSrc = new PortRestrictions();
            TosRestrictions tos = new TosRestrictions();
            
            // The "from" and "to" addresses become the minimum and maximum, and the out-of-range
            // flag becomes the inverse bit; the same is done for the source below.
            long longValue = ignoreRule.getDestinationIpFrom().getIp();
            ipDest.setIpMin( longValue );
            longValue = ignoreRule.getDestinationIpFrom().getMask();
            longValue = ignoreRule.getDestinationIpTo().getIp();
            ipDest.setIpMax( longValue );
            longValue = ignoreRule.getDestinationIpTo().getMask();

            boolean boolValue = ignoreRule.getDestinationIsApplyToIpsOutOfRange();
            ipDest.setIpInverse( boolValue );
            
            //configure destination port limits
    		configurePortRange(ignoreRule, portDest, true);
    	
            boolValue = ignoreRule.getDestinationIsApplyToPortsOutOfRange();
            portDest.setPortInverse( boolValue );

    		longValue = ignoreRule.getSourceIpFrom().getIp();
            ipSrc.setIpMin( longValue );
            longValue = ignoreRule.getSourceIpFrom().getMask();
            longValue = ignoreRule.getSourceIpTo().getIp();
            ipSrc.setIpMax( longValue );
            longValue = ignoreRule.getSourceIpTo().getMask();

            boolValue = ignoreRule.getSourceIsApplyToIpsOutOfRange();
            ipSrc.setIpInverse( boolValue );
            
            //configure source port limits
    		configurePortRange(ignoreRule, portSrc, false);
    		
    		boolValue = ignoreRule.getSourceIsApplyToPortsOutOfRange();
    		portSrc.setPortInverse( boolValue );
    		
    		flowFilterLine.setIp1( ipSrc );
            flowFilterLine.setIp2( ipDest );

            // IPv6 address parts, prefixes and IP type
        	flowFilterLine.setIpv61High_high( ignoreRule.getIpv61High_high ());
        	flowFilterLine.setIpv61High_low( ignoreRule.getIpv61High_low ());
        	flowFilterLine.setIpv61Low_high( ignoreRule.getIpv61Low_high ());
        	flowFilterLine.setIpv61Low_low( ignoreRule.getIpv61Low_low ());
            flowFilterLine.setIpv62High_high( ignoreRule.getIpv62High_high ());
            flowFilterLine.setIpv62High_low( ignoreRule.getIpv62High_low ());
            flowFilterLine.setIpv62Low_high( ignoreRule.getIpv62Low_high ());
            flowFilterLine.setIpv62Low_low( ignoreRule.getIpv62Low_low ());
            flowFilterLine.setIpv61Prefix( ignoreRule.getIpv61Prefix ());
            flowFilterLine.setIpv62Prefix( ignoreRule.getIpv62Prefix ());
            flowFilterLine.setIpType( ignoreRule.getIpType ());
                    
            flowFilterLine.setPort1( portSrc );
            flowFilterLine.setPort2( portDest );
            
            short tosFrom = ignoreRule.getTosFrom();
            short tosTo = ignoreRule.getTosTo();
            // The setters check the range; a rejection is rethrown as ApplyException in
            // setTosRange.
            setTosRange(tos, tosFrom, tosTo);
            
            boolValue = ignoreRule.getTosInverse();
            tos.setTosInverse( boolValue );
            flowFilterLine.setTos( tos );
            
            boolValue = ignoreRule.isInverseAll();
            flowFilterLine.setAllInverse( boolValue );
            
            intValue = ignoreRule.getNetworkInterface();
            Boolean networkInterface = null;
            // Interface 0 maps to "BOTH", 1 to "0" and 2 to "1". Any other value leaves null, and
            // setFlowFilterLineToTable then puts the interface bit in flagsMask instead of flags.
            if ( intValue == 0 )
            {
            	networkInterface = FlowFilterLine.createNetworkInterfaceSpec("BOTH");
            }
            else if ( intValue == 1 )
            {
            	networkInterface = FlowFilterLine.createNetworkInterfaceSpec("0");
            }
            else if ( intValue == 2 )
            {
            	networkInterface = FlowFilterLine.createNetworkInterfaceSpec("1");
            }
            flowFilterLine.setNetworkInterface( networkInterface );
                    
            Protocol p = new Protocol();
            // The transport type is narrowed to short for the protocol field.
            p.setProtocol( (short) ignoreRule.getTransportType() );
            flowFilterLine.setProtocol( p );
            
        } // end for( rulesOffects =0,... )
        
        logcat.debug( "prepare for default class (BE)" );
        // Rule 0 is appended after all partition lines, so it is the last line written before the
        // execute call.
        FlowFilterLine flowFilterLine = FlowFilterLine.createDefaultLine();
        // rule number 0 is the default rule
        flowFilterLine.setNumber( 0 );  
        flowFilterLineVector.add( flowFilterLine );

        logcat.debug( "set default class to BE if not in full-func mode" );
        // Outside system state 1 the default rule is also set to all-inverse, with the class taken
        // from DEFAULT_CLASS_STRINGS[1].
        if ( policy.getPolicySettings().getSystemState() != 1 )
        {
        	flowFilterLine.setAllInverse( true );
        	flowFilterLine.setActionDefaultClass(new ActionDefaultClass(
        			ActionDefaultClass.DEFAULT_CLASS_STRINGS[1]));
        }
    
        //set the created flow-filter-rules in the SEApi object.
        try
        {
            // Any exception from the table calls, including the default-class
            // IllegalArgumentException, is logged and replaced by an ApplyException that does not
            // carry the cause.
            setFlowFilterLines( flowFilterLineVector );
        } catch( Exception ex )
        {
            logcat.error("seapi.setFlowFilterLines threw exception ", ex);
            throw new ApplyException( "Set FlowFilterLines in SEApi failed" );
        }
        
    }
    
    /**
     * Only the bypass-flow enable and the quick-forwarding mask are copied; every other action
     * keeps its default-line value, apart from the class and ToS set by the caller.
     */
    private void applyFlowFilterAction( IgnoreFilterRule ignoreRule, FlowFilterLine flowFilterLine ) 
    {
        // set bypass flow action
        flowFilterLine.getBypassFlowAction().setEnabled( ignoreRule.getBypassAction().isEnabled() );
        // if quick forwarding enable tp0 duplication
        flowFilterLine.getQuickForwardingAction().setDuplicateTpMask(
        		ignoreRule.getQuickForwardingAction().isEnabled() ? FF_ACTION_QF_ENABLED : FF_ACTION_QF_DISABLED);
    }
    
	/**
	 * Sets the source or destination port range of the rule on the given restrictions.
	 */
	protected void configurePortRange( IgnoreFilterRule ignoreRule, 
		PortRestrictions portRestrictions, boolean isDestPort )
	    throws
	        ApplyException
	{
		// The full port range is the default, used whenever the rule's protocol carries no ports.
		long portFrom = 0;
		long portTo = 65535;
		
		////////////////////////////////////////////
		// Check if there are port configurations //
		////////////////////////////////////////////
		
		// Get all ports configuration only if protocol is TCP or UDP. 
		// If the protocol does not support ports the default ports 
		// range is used.
		if( ignoreRule.isProtocolTcp() || ignoreRule.isProtocolUdp() )
		{
			// Only TCP or UDP rules read their ports; isDestPort chooses between the destination
			// and source pair.
			if (isDestPort)
			{
				portFrom = ignoreRule.getDestinationPortFrom().getPortNumber();
				portTo = ignoreRule.getDestinationPortTo().getPortNumber();
			}
			else
			{

				portFrom = ignoreRule.getSourcePortFrom().getPortNumber();
				portTo = ignoreRule.getSourcePortTo().getPortNumber();
			}
		}
		// The overload below narrows the values to int and lets the setters check them.
		configurePortRange( portRestrictions, portFrom, portTo );
	}
	
	/**
	 * Turns a rejected ToS range into ApplyException after logging it.
	 */
	private void setTosRange(TosRestrictions tos, short tosFrom, short tosTo) throws ApplyException
	{
		try 
		{
			tos.setTosMin( tosFrom );
			tos.setTosMax( tosTo );
		}
		catch ( FlowFilterParameterFormatException fe ) 
		{
			logcat.error( "Caught FlowFilterParameterFormatException ", fe);
			throw new ApplyException(fe);
		}
	}


	/**
	 * Sets the given port range on the port restrictions.
	 */
	protected void configurePortRange( PortRestrictions portRestrictions,
			long portFrom, long portTo ) throws ApplyException
	{
		try 
		{
			// The long values are cast to int before the setters check them; a
			// FlowFilterParameterFormatException becomes ApplyException.
			portRestrictions.setPortMin( (int) portFrom );
			portRestrictions.setPortMax( (int) portTo );
		}
		catch ( FlowFilterParameterFormatException fe ) 
		{
			logcat.error( "Caught FlowFilterParameterFormatException ", fe);
			throw new ApplyException(fe);
		}
	}	
    
    public FfPartitionInfo fetchAndRestoreFfPartition( SePlatformData sePlatformData, Batch batch, 
    		String ffAppPartitionName, int ffPartitionMin, int ffPartitionMax )
    	throws
    		ApplyException
	{
    	try 
    	{
    		FfPartitionInfo partitionInfo;
    		// If the map already has the name, the stored info is returned and the SE is not
    		// contacted. Otherwise the partition is created through an SEApiImpl over a
    		// BatchApiDispatcher wrapping the same batch.
    		if(!sePlatformData.getFfPartitonMap().containsKey(ffAppPartitionName)){
    			partitionInfo = createFlowFiltersPartition( new SEApiImpl(new BatchApiDispatcher(batch)), ffAppPartitionName, ffPartitionMin, ffPartitionMax ) ;
    		}
    		else{
    				partitionInfo = ( FfPartitionInfo ) sePlatformData.getFfPartitonMap().get( ffAppPartitionName ); 
    		}
    		  
    		return partitionInfo;
    	} 
    	catch ( WrapperException e ) 
    	{
    		logcat.debug( "Failed to create Flow-Filter Partition: " + e );
    		// The wrapped cause, not the WrapperException itself, goes into the ApplyException.
    		throw new ApplyException( e.getWrappedThrowable() ); 
    	}
	}      

}
