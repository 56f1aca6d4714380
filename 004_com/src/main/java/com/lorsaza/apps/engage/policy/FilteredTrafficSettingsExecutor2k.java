/*
 * Turns the active ignore-filter rules of a policy into flow-filter table lines and sends them to
 * the SE through a batch of MBean calls. applyFilteredTrafficRules stores the batch, gets or
 * creates the "ignore_filter" partition and fills one line per partition index. Each active rule
 * takes the next free line, and one default line is appended after the range. setFlowFilterLines
 * then clears slot 0's temporary table, writes every line and executes the table. Every command
 * goes through the batch field, so it must be set before setFlowFilterLines runs.
 */
package com.lorsaza.apps.engage.policy;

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

public class FilteredTrafficSettingsExecutor2k {

	/**
	 * Signature for the functionality MBean calls: every command takes a single Arguments object.
	 */
	private static final String[] ARGS_SIGNATURE= {Arguments.class.getName()};

	/**
	 * Default partition bounds, inclusive: indices 4 through 35, which gives 32 lines (35 - 4 +
	 * 1).
	 */
	private static final int FF_PARTITION_MAX= 35;
	private static final int FF_PARTITION_MIN= 4;

	/**
	 * Number of leading line positions that rules with ipType 0 may use; applyFilteredTrafficRules
	 * rejects such a rule at position 32 or later.
	 */
	private static final int FF_PARTITION_MAX_SIZE= 32;
	private static final String FF_PARTITION_NAME= "ignore_filter";


	  /**
	   * Bit positions in the "flags" and "flagsMask" shorts built by setFlowFilterLineToTable: a
	   * bit in flags requires the condition, and a bit in flagsMask marks it as unspecified.
	   */
	  private static final short	 FF_RULE_FLAGS_IFNUM=	(1<<5);
	  private static final short	 FF_RULE_FLAGS_SWAP =   (1<<4);
	  private static final short	 FF_RULE_FLAGS_TCP_ACK=	(1<<2);
	  private static final short  FF_RULE_FLAGS_TCP_FIN=	(1<<6);
	  private static final short	 FF_RULE_FLAGS_TCP_PSH=	(1<<1);
	  private static final short	 FF_RULE_FLAGS_TCP_RST=	(1<<0);
	  private static final short	 FF_RULE_FLAGS_TCP_SYN=	(1<<7);
	  private static final short	 FF_RULE_FLAGS_TCP_URG=	(1<<3);
	  /**
	   * duplicateTpMask values that applyFlowFilterAction writes for an enabled or a disabled
	   * quick-forwarding action.
	   */
	  private static final short	 FF_ACTION_QF_ENABLED = (short)0xFF;
	  private static final short	 FF_ACTION_QF_DISABLED = (short)0x00;

	  private static final Category logcat = Category.getInstance(FilteredTrafficSettingsExecutor.class);


	/**
	 * Target of every invokeFunctionality call; null until applyFilteredTrafficRules assigns it.
	 */
	private Batch batch;


	/**
	 * Sends lines in vector order, each as one FF_setRuleToTableCfg call, between a clear and an
	 * execute of the slot 0 table. An empty vector still clears and executes the table. A
	 * non-FlowFilterLine element fails with ClassCastException after the clear has been queued.
	 */
	public void setFlowFilterLines(Vector lines) throws ReflectionException, InstanceNotFoundException, MBeanException {
		if(lines==null)
			throw new IllegalArgumentException("lines can't be null");

		// Clearing first means the executed table holds only the lines sent in this call, not
		// rules left over from an earlier apply.
		clearFlowFilterTemporaryTable();

		int size= lines.size();
		for(int i=0 ; i<size ; i++) {
			FlowFilterLine line= (FlowFilterLine)lines.elementAt(i);

			setFlowFilterLineToTable(line);
		}

		// Executed only after every line has been set, so the table goes live as a whole.
		executeFlowFilterTemporaryTable();
	}

	/**
	 * Encodes a boolean as 1 or 0 for the MBean arguments; callers also unbox the result into
	 * arithmetic, as with actionBypassPacket.
	 */
	private Short booleanToShort(boolean b) {
		return b ? new Short((short)1) : new Short((short)0);
	  }

	/////////////////////////////////////////// FlowFilter commands ///////////////////////////////////////////

	private void clearFlowFilterTemporaryTable() throws ReflectionException, InstanceNotFoundException, MBeanException  {
		  // All table commands in this class address slot 0.
		  Arguments args= new Arguments();
		  args.putArgument("slot", new Long(0));
		  invokeFunctionality("FF_clearTableCfg", args);
	}

	/**
	 * Registers one applicative partition named name, spanning defaultMin to defaultMax, through
	 * the SE API. It returns partition info built from the class constants rather than from the
	 * arguments.
	 */
	public static FfPartitionInfo createFlowFiltersPartition(SEApi seapi, String name, int defaultMin, int defaultMax) throws WrapperException {
		String[] partition= new String[]{name};
		int[] firsts= new int[]{defaultMin};
		int[] lasts= new int[]{defaultMax};

		logcat.debug("Adding Engage partition");

		// Throws WrapperException when the SE call fails; fetchAndRestoreFfPartition converts that
		// into ApplyException.
		seapi.addFlowFilterApplicativePartitions(partition, firsts, lasts);

		return new FfPartitionInfo(FF_PARTITION_MIN,FF_PARTITION_MAX, FF_PARTITION_NAME);
	}


	/**
	 * Counterpart of clearFlowFilterTemporaryTable, and must run after all FF_setRuleToTableCfg
	 * calls for the slot.
	 */
	private void executeFlowFilterTemporaryTable() throws ReflectionException, InstanceNotFoundException, MBeanException  {
		  Arguments args= new Arguments();
		  args.putArgument("slot", new Long(0));
		  invokeFunctionality("FF_executeTableCfg", args);
	}

	private void invokeFunctionality(String methodName, Arguments args) throws ReflectionException, InstanceNotFoundException, MBeanException {
		invokeFunctionality(methodName, new Object[] {args}, ARGS_SIGNATURE);
	}

	/**
	 * Every functionality command goes through the batch to the MBean named by
	 * MBeanNames.FUNCTIONALITY; a null batch gives a NullPointerException here.
	 */
	private void invokeFunctionality(String methodName, Object[] params, String[] signature) throws ReflectionException, InstanceNotFoundException, MBeanException {
		batch.invoke(MBeanNames.FUNCTIONALITY, methodName, params, signature);
	}


	  /**
	   * Flattens one FlowFilterLine into the named arguments of FF_setRuleToTableCfg. Tri-state
	   * conditions become flag and mask bits, actions become values and priorities, and counters
	   * become two bitsets. ip1 and port1 carry the source and ip2 and port2 the destination, as
	   * applyFilteredTrafficRules assigns them.
	   */
	  private void setFlowFilterLineToTable(FlowFilterLine ffline) throws ReflectionException, InstanceNotFoundException, MBeanException {

		  byte reserved1 = 0;
		  Arguments args= new Arguments();
		  args.putArgument("reserved1", new Byte(reserved1));
		  args.putArgument("slot", new Long(0));

		  // The rule number is the table position, taken from setNumber in
		  // applyFilteredTrafficRules.
		  args.putArgument("rule", ffline.getNumber());
		  args.putArgument("ip1Min", new Long(ffline.getIp1().getIpMin()));
		  args.putArgument("ip1Max", new Long(ffline.getIp1().getIpMax()));
		  args.putArgument("ip1Inverse", booleanToShort(ffline.getIp1().getIpInverse()));
		  args.putArgument("ip2Min", new Long(ffline.getIp2().getIpMin()));
		  args.putArgument("ip2Max", new Long(ffline.getIp2().getIpMax()));
		  // The extra IPv6 address words and prefixes are sent beside the IPv4 min/max pair;
		  // ruleType tells which set the rule uses.
		  args.putArgument("ip1_low", new Long(ffline.getIpv61High_low()));
		  args.putArgument("ip1_high", new Long(ffline.getIpv61High_high()));
		  args.putArgument("ip2_low", new Long(ffline.getIpv62High_low()));
		  args.putArgument("ip2_high", new Long(ffline.getIpv62High_high()));
		  // Masking with 0xFF keeps only the low eight bits, so the value sent is always within
		  // 0..255.
		  args.putArgument("ip1Prefix", new Integer(ffline.getIpv61Prefix() & 0xFF));
		  args.putArgument("ip2Prefix", new Integer(ffline.getIpv62Prefix() & 0xFF));
		  args.putArgument("ruleType", new Byte(ffline.getIpType()));
		  args.putArgument("ip2Inverse", booleanToShort( ffline.getIp2().getIpInverse()   ));
		  args.putArgument("port1Min", new Integer(ffline.getPort1().getPortMin()));
		  args.putArgument("port1Max", new Integer(ffline.getPort1().getPortMax()));
		  args.putArgument("port1Inverse", booleanToShort(ffline.getPort1().getPortInverse()));

		  args.putArgument("port2Min", new Integer(ffline.getPort2().getPortMin()));
		  args.putArgument("port2Max", new Integer(ffline.getPort2().getPortMax()));
		  args.putArgument("port2Inverse", booleanToShort(ffline.getPort2().getPortInverse()));
		  args.putArgument("tosMin", new Short(ffline.getTos().getTosMin()));
		  args.putArgument("tosMax", new Short(ffline.getTos().getTosMax()));
		  args.putArgument("tosInverse", booleanToShort(ffline.getTos().getTosInverse()));
		  args.putArgument("protocol", new Short(ffline.getProtocol().getProtocol()));

		  // For each tri-state condition, null sets the bit in flagsMask, true sets it in flags,
		  // and false leaves both clear.
		  short flags=0;
		  short flagsMask = 0;

		// Network Interface
		  if (ffline.getNetworkInterface()==null)
			  flagsMask = (short) (flagsMask | FF_RULE_FLAGS_IFNUM);
		  else if (ffline.getNetworkInterface())
			  flags = (short) (flags | FF_RULE_FLAGS_IFNUM);


		  // SWAP is always put in the mask and never in flags, so every rule is written with it
		  // unspecified.
		  flagsMask = (short) (flagsMask | FF_RULE_FLAGS_SWAP);  // Ignore rule Flag (swap ip vs. Dstip)


		  // TCP flags
		  Flags flagsObject = ffline.getFlags();
		  // Example: SYN true, ACK null, the other TCP flags false and the interface non-null and
		  // false give flags 0x80 and flagsMask 0x14 (SWAP 0x10 | ACK 0x04).
		  if (flagsObject.getSynFlag() == null)
			  flagsMask = (short) (flagsMask | FF_RULE_FLAGS_TCP_SYN);
		  else if (flagsObject.getSynFlag().booleanValue())
			  flags = (short) (flags | FF_RULE_FLAGS_TCP_SYN);

		  if (flagsObject.getFinFlag() == null)
			  flagsMask = (short)(flagsMask | FF_RULE_FLAGS_TCP_FIN);
		  else if (flagsObject.getFinFlag().booleanValue()) {
			  flags = (short)(flags | FF_RULE_FLAGS_TCP_FIN);
		  }

		  if (flagsObject.getUrgFlag() == null)
			  flagsMask = (short)(flagsMask | FF_RULE_FLAGS_TCP_URG);
		  else if (flagsObject.getUrgFlag().booleanValue()) {
			  flags = (short)(flags | FF_RULE_FLAGS_TCP_URG);
		  }

		  if (flagsObject.getRstFlag() == null)
			  flagsMask = (short)(flagsMask | FF_RULE_FLAGS_TCP_RST);
		  else if (flagsObject.getRstFlag().booleanValue()) {
			  flags = (short)(flags | FF_RULE_FLAGS_TCP_RST);
		  }

		  if (flagsObject.getPshFlag() == null)
			  flagsMask = (short)(flagsMask | FF_RULE_FLAGS_TCP_PSH);
		  else if (flagsObject.getPshFlag().booleanValue()) {
			  flags = (short)(flags | FF_RULE_FLAGS_TCP_PSH);
		  }

		  if (flagsObject.getAckFlag() == null)
			  flagsMask = (short)(flagsMask | FF_RULE_FLAGS_TCP_ACK);
		  else if (flagsObject.getAckFlag().booleanValue()) {
			  flags = (short)(flags | FF_RULE_FLAGS_TCP_ACK);
		  }

		  args.putArgument("flags", new Short(flags));
		  args.putArgument("flagsMask", new Short(flagsMask));

		  // A null allInverse is treated the same as false.
		  if ((ffline.getAllInverse() != null) && (ffline.getAllInverse().booleanValue())) {
			  args.putArgument("allInverse", new Short((short)1));

		  } else {
			  args.putArgument("allInverse", new Short((short)0));
		  }

		  // a disabled action is written with priority zero; an enabled action is always
		  // written with priority 1 and higher
		  if(!ffline.getBypassFlowAction().getEnabled()) {
			  args.putArgument("actionBypassFlow", new Short((short)0));
			  args.putArgument("actionBypassFlowPriority", new Short((short)0));
		  } else {
			  // Example: an enabled bypass action with priority 0 is written with priority 1, and
			  // a disabled one with priority 0, so 0 always means off.
			  args.putArgument("actionBypassFlowPriority", new Short((short)(ffline.getBypassFlowAction().getPriority()+1)));
			  // The value sent is the negation of getPass: a pass action is written as 0 and a
			  // non-pass action as 1.
			  args.putArgument("actionBypassFlow", booleanToShort(! (ffline.getBypassFlowAction().getPass())));
		  }

		  if(!ffline.getDropFlowAction().getEnabled()) {
			  args.putArgument("actionDropFlow", new Short((short)0));
			  args.putArgument("actionDropFlowPriority", new Short((short)0));
		  } else {
			  args.putArgument("actionDropFlowPriority", new Short((short)(ffline.getDropFlowAction().getPriority()+1)));
			  args.putArgument("actionDropFlow", booleanToShort( !(ffline.getDropFlowAction().getPass() )));
		  }

		  // Three-value encoding: 0 when disabled, 1 when enabled with pass false and 2 when
		  // enabled with pass true (the 1/0 from booleanToShort, plus one).
		  short s = 0;
		  if(ffline.getBypassPacketAction().getEnabled()) {
			  s =booleanToShort(ffline.getBypassPacketAction().getPass());
			  s++;
		  }
		  args.putArgument("actionBypassPacket", new Short(s));

		  // Carries the quick-forwarding setting: 0xFF or 0x00 after applyFlowFilterAction has run
		  // on the line.
		  args.putArgument("duplicateTpMask", new Short(ffline.getQuickForwardingAction().getDuplicateTpMask()));
		  args.putArgument("rucInfo", new Short(ffline.getRucData().shortValue()));

		  // Target PPC Action
		  args.putArgument("actionTargetPPC",         new Short(   (short)ffline.getActionTargetPPC().getTargetPPC() ) );
		  args.putArgument("actionTargetPPCEnable",   booleanToShort( ffline.getActionTargetPPC().isEnabled() )  );



		  s = (short) 0;
		  // Only classes 1 to 5 are accepted when the action is enabled, and each is passed on
		  // unchanged. Any other value throws IllegalArgumentException before the rule is sent,
		  // while a disabled action sends 0.
		  if (ffline.getActionDefaultClass().isEnabled() )
		  {
			  switch( ffline.getActionDefaultClass().getDefaultClass() )
			  {
			  case 1:
				  s = 1;
				  break;
			  case 2:
				  s = 2;
				  break;
			  case 3:
				  s = 3;
				  break;
			  case 4:
				  s = 4;
				  break;
			  case 5:
				  s = 5;
				  break;
			  default:
				  throw new IllegalArgumentException("Bad default class " + ffline.getActionDefaultClass().getDefaultClass() );
			  }
		  }
		  args.putArgument( "actionDefaultClass", new Short( s ) );

	      // Default Metering Class Action
	      s = 0;
		  // A disabled metering action sends 0; an enabled one sends its type narrowed to short.
		  if( ffline.getActionDefaultMetering().isEnabled() )
		  {
			  s = (short) ffline.getActionDefaultMetering().getDefaultMetering();
		  }
		  args.putArgument( "actionDefaultMeterType", new Short( s ) );

		  // Conditional Bypass Or Drop Action
		  args.putArgument( "actionCondBypassOrDrop", booleanToShort( ffline.getActionConditionalBypass().isEnabled() ) );
		  // Stop Conditional Bypass Or Drop Action
		  args.putArgument( "actionStopCondBypassOrDrop", booleanToShort( ffline.getActionStopConditionalBypass().isEnabled() ) );

		  // Increment Counters 1-56
		  long bitset0To31       = 0x00000000L;
		  // Counters 0-31 go into the first word and 32-55 into the second, each filled from its
		  // high bit downward.
		  long bitset32To55      = 0x00000000L;
		  IncrementCountersAction incrementCounters = ffline.getIncrementCountersAction();

		  for( int i=0; i<56; i++ )
		  {
		      if( i < 32 && incrementCounters.getCounter( i ) == true )
		      {
				  // Counter 0 sets 0x80000000 and counter 31 sets 0x00000001; a counter that is
				  // false falls through to the else branch, which finds it false again and does
				  // nothing.
				  bitset0To31 |= (0x80000000L>>i);
			  }
			  else if( incrementCounters.getCounter( i ) == true )
			  {
				  // Counter 32 sets 0x80000000 and counter 55 sets 0x00000100, so the low eight
				  // bits of this word stay zero.
				  bitset32To55 |= (0x80000000L>>(i-32));
			  }
		  }

		  args.putArgument( "actionIncrementCounters1Thru32", new Long( bitset0To31 ) );
		  args.putArgument( "actionIncrementCounters33Thru56", new Long( bitset32To55 ) );

		  // DiffServ support
		  args.putArgument( "actionUpstreamTosId", new Byte( ffline.getUpstreamTos() ) );
		  args.putArgument( "actionDownstreamTosId", new Byte( ffline.getDownstreamTos() ) );

		  // The call is queued on the batch with the other table commands of this apply.
		  invokeFunctionality("FF_setRuleToTableCfg", args);

	  }




	/**
	 * Builds one line per partition index, fills lines in order from the active ignore rules and
	 * appends a default line after the range, then sends the whole table. Unused lines keep
	 * createDefaultLine values and are still written. Any failure is reported as ApplyException.
	 */
	void applyFilteredTrafficRules(Policy   policy,
            SePlatformData   se,
            Batch batch) throws ApplyException {
		// Must come before any table command, because invokeFunctionality and the partition
		// creation both go through this batch.
		this.batch= batch;
		Vector flowFilterLineVector= new Vector();

		// Reuses the partition stored in the platform data under the name; otherwise it creates
		// one with bounds 4..35.
		FfPartitionInfo partitionInfo= fetchAndRestoreFfPartition(se, batch, FF_PARTITION_NAME, FF_PARTITION_MIN, FF_PARTITION_MAX);
		// rule index range as defined in partitionInfo
		int minRange=partitionInfo.getMinRuleIndex();
		int maxRange=partitionInfo.getMaxRuleIndex();

		// create flowFilterLine 'empty' rules in the vector
		for (int ffRuleIdx=0; ffRuleIdx<=maxRange-minRange; ffRuleIdx++){
			// Example: range 4..35 gives 32 lines numbered 4 through 35, so every partition index
			// gets a written line.
			FlowFilterLine flowFilterLine = FlowFilterLine.createDefaultLine();
			flowFilterLine.setNumber(minRange + ffRuleIdx);
			flowFilterLineVector.add(flowFilterLine);
		}

		// get all 'activated' ignoreFilters and applay their parameters to their flow filter rules in the vector
		IgnoreFilterRuleArray ignoreFilterArray =  policy.getPolicySettings().getIgnoreFilterRuleList();
		int arraySize =ignoreFilterArray.getSize();
		// Next unused line; it advances only for active rules, so inactive rules leave no gaps.
		int flowFilterIndex=0;
		for (int filteredTrafficRuleIdx=0; filteredTrafficRuleIdx <arraySize; filteredTrafficRuleIdx++){
			IgnoreFilterRule ignoreRule = null;
			try {
				ignoreRule=ignoreFilterArray.getAt(filteredTrafficRuleIdx);
			} catch (ItemNotFoundException e) {
				logcat.error("Failed to get ignoreFilterRule from ignoreFilterArray in index "+ filteredTrafficRuleIdx,e);
				throw new ApplyException("ignoreFilterArray threw ItemNotFoundException for index "+ filteredTrafficRuleIdx);
			}
			if (!ignoreRule.isIsActive()){
				// inactive ignore filter will not occupy a flowFilter rule
				logcat.debug("IgnoreFilterRule at index " + filteredTrafficRuleIdx + " is inactive - continue to next IgnoreFilterRule");
			} else {
				// this is an active ignore filter rule; take the next flow filter rule and initialize it
				if (flowFilterIndex >= flowFilterLineVector.size()){
					logcat.error("There are more active IgnoreFilters than are allocated in the SE box (" + flowFilterLineVector.size() + " allocated)");
					throw new ApplyException("There are more active IgnoreFilters than are allocated in the SE box (" + flowFilterLineVector.size() + " allocated)");
				}
				// Lines at position 32 or later may only take rules whose ipType is not 0; this
				// matters only when a stored partition holds more than 32 lines.
				if ((flowFilterIndex>= FF_PARTITION_MAX_SIZE) && (ignoreRule.getIpType()==0)){
					logcat.error("There are more active IPv4 IgnoreFilters than are allocated in the SE box (32 allocated)");
					throw new ApplyException("There are more active IPv4 IgnoreFilters than are allocated in the SE box (32 allocated)");
				}
				// The post-increment claims this line, so the next active rule gets the following
				// one.
				FlowFilterLine flowFilterLine =(FlowFilterLine)flowFilterLineVector.get(flowFilterIndex++);

				applyFlowFilterAction(ignoreRule,flowFilterLine);

				// In system state 1 the rule's class and ToS marker indices are used. In any other
				// state each rule line is forced to class BE with both ToS markers 0.
				if (policy.getPolicySettings().getSystemState() == 1) {
					CoS cos = ignoreRule.getActionDefaultCoS();
					logcat.debug("IgnoreFilter.getActionDefaultCoS() = "+cos.toString());
					// BE is promoted to AF1 on rule lines, so in state 1 a matched rule never
					// lands in BE.
					if (cos == CoS.BE){
						cos = CoS.AF1;
					}
					ActionDefaultClass actionClass = new ActionDefaultClass (cos.toString());
					flowFilterLine.setActionDefaultClass(actionClass);
					flowFilterLine.setUpstreamTos(ignoreRule.getUpstreamToSMarkerIndex());
					flowFilterLine.setDownstreamTos(ignoreRule.getDownstreamToSMarkerIndex());
				} else {
					logcat.debug("System state is not fully functional - not setting ignore filter CoS");
					flowFilterLine.setActionDefaultClass( new ActionDefaultClass("BE"));

					logcat.debug("System state is not fully functional - not setting ignore filter ToS");
					flowFilterLine.setUpstreamTos((byte)0);
					flowFilterLine.setDownstreamTos((byte)0);
				}

				// set this line's fields
				int interfaceType = ignoreRule.getNetworkInterface();

				// Fresh restriction objects per rule, so no values carry over from an earlier
				// rule.
				IPRestrictions ipDest = new IPRestrictions();
				IPRestrictions ipSrc = new IPRestrictions();
				PortRestrictions portDest = new PortRestrictions();
				PortRestrictions portSrc = new PortRestrictions();
				TosRestrictions tos=new TosRestrictions();
				long address;

				//Destination ip configuration
				address=ignoreRule.getDestinationIpFrom().getIp();
				ipDest.setIpMin(address);
				address=ignoreRule.getDestinationIpFrom().getMask();
				address=ignoreRule.getDestinationIpTo().getIp();
				ipDest.setIpMax(address);
				address=ignoreRule.getDestinationIpTo().getMask();
				boolean inverse=ignoreRule.getDestinationIsApplyToIpsOutOfRange();
				ipDest.setIpInverse(inverse);

				//Destination port  configuration
				configurePortRange(ignoreRule,portDest,true);
				inverse=ignoreRule.getDestinationIsApplyToPortsOutOfRange();
				portDest.setPortInverse(inverse);

				//Soucrce ip configuration
				address=ignoreRule.getSourceIpFrom().getIp();
				ipSrc.setIpMin(address);
				address=ignoreRule.getSourceIpFrom().getMask();
				address=ignoreRule.getSourceIpTo().getIp();
				ipSrc.setIpMax(address);
				address=ignoreRule.getSourceIpTo().getMask();
				inverse=ignoreRule.getSourceIsApplyToIpsOutOfRange();
				ipSrc.setIpInverse(inverse);

				//Source port  configuration
				configurePortRange(ignoreRule,portSrc,false);
				inverse=ignoreRule.getSourceIsApplyToPortsOutOfRange();
				portSrc.setPortInverse(inverse);


				flowFilterLine.setIp1(ipSrc);
				flowFilterLine.setIp2(ipDest);

				flowFilterLine.setIpv61High_high(ignoreRule.getIpv61High_high());
				flowFilterLine.setIpv61High_low(ignoreRule.getIpv61High_low());
				flowFilterLine.setIpv62High_high(ignoreRule.getIpv62High_high());
				flowFilterLine.setIpv62High_low(ignoreRule.getIpv62High_low());
				flowFilterLine.setIpv61Prefix(ignoreRule.getIpv61Prefix());
				flowFilterLine.setIpv62Prefix(ignoreRule.getIpv62Prefix());
				flowFilterLine.setIpType(ignoreRule.getIpType());

				flowFilterLine.setPort1(portSrc);
				flowFilterLine.setPort2(portDest);


				short tosFrom=ignoreRule.getTosFrom();
				short tosTo=ignoreRule.getTosTo();
				// Values the restriction object rejects surface as ApplyException and stop the
				// whole apply.
				setTosRange(tos,tosFrom,tosTo);
				inverse=ignoreRule.getTosInverse();
				tos.setTosInverse(inverse);
				flowFilterLine.setTos(tos);


				inverse=ignoreRule.isInverseAll();
				flowFilterLine.setAllInverse(inverse);

				// Interface codes 0, 1 and 2 map to specs "BOTH", "0" and "1". Any other code
				// leaves null, which setFlowFilterLineToTable writes as the IFNUM bit in
				// flagsMask.
				interfaceType = ignoreRule.getNetworkInterface();
				Boolean networkInterface = null;
				if (interfaceType == 0) {
					networkInterface = FlowFilterLine.createNetworkInterfaceSpec("BOTH");
				} else if (interfaceType == 1) {
					networkInterface = FlowFilterLine.createNetworkInterfaceSpec("0");
				} else if (interfaceType == 2) {
					networkInterface = FlowFilterLine.createNetworkInterfaceSpec("1");
				}
				flowFilterLine.setNetworkInterface(networkInterface);


				// The transport type is narrowed to short and sent as the protocol number.
				Protocol protocol = new Protocol();
				protocol.setProtocol((short)ignoreRule.getTransportType());
				flowFilterLine.setProtocol(protocol);
			} // end of if for using only active ignore rules
		} //end of iterator over ignore rules
		// in the end of setting all the flow-filter from the rules, add a default line as the last flow-filter
		logcat.debug("prepare for default class (BE)");
		// Appended after all partition lines, so it is always the last line written.
		FlowFilterLine flowFilterLine = FlowFilterLine.createDefaultLine();
		// Numbered one past the partition: 36 for the default range 4..35.
		flowFilterLine.setNumber(maxRange+1);
		flowFilterLineVector.add(flowFilterLine);

		// set the last line default class to BE if the system state is not full functionality
		logcat.debug("set default class to BE if not in full-func mode");
		// Outside state 1 the closing line is set to inverse-all with the class at
		// DEFAULT_CLASS_STRINGS[1]; in state 1 it keeps createDefaultLine values.
		if (policy.getPolicySettings().getSystemState() != 1){
			flowFilterLine.setAllInverse(true);
			flowFilterLine.setActionDefaultClass( new ActionDefaultClass(ActionDefaultClass.DEFAULT_CLASS_STRINGS[1]) );
		}


		// Any MBean failure from clear, set or execute is logged and rethrown as ApplyException,
		// and the cause is not attached to it.
		try {
			setFlowFilterLines(flowFilterLineVector);
		} catch (Exception e) {
			logcat.error("seapi.setFlowFilterLines threw exception ",e);
			throw new ApplyException("Set FlowFilterLines in SEApi failed");
		}

	}



	// set the flow filter action according to bypass and Qf values
	private void applyFlowFilterAction(IgnoreFilterRule ignoreRule, FlowFilterLine flowFilterLine) {

		// Only the bypass-flow enabled state is copied; its priority and pass settings stay at the
		// line's defaults.
		flowFilterLine.getBypassFlowAction().setEnabled(ignoreRule.getBypassAction().isEnabled());


		// Quick forwarding maps to a mask of all ones when enabled and zero when disabled.
		short qfValue = FF_ACTION_QF_DISABLED;
		if(ignoreRule.getQuickForwardingAction().isEnabled()){
			 qfValue = FF_ACTION_QF_ENABLED;
		 }
		 flowFilterLine.getQuickForwardingAction().setDuplicateTpMask(qfValue);
	}




	 /**
	   * Put the port range (max and min) according to the source or destination ports of the given rule.
	   * Non TCP/UDP rules get the full port range.
	   * @param ignoreRule
	   * @param portRestrictions
	   * @param isDestPort
	   * @throws ApplyException
	   */
	  protected void configurePortRange (IgnoreFilterRule ignoreRule, PortRestrictions portRestrictions, boolean isDestPort) throws ApplyException {

		  // Defaults cover the full port range; they are kept for any protocol other than TCP or
		  // UDP.
		  long portFrom =0;
		  long portTo = 65535;

		// For TCP or UDP, the rule's from/to ports for the chosen side replace the defaults.
		if (ignoreRule.isProtocolTcp() || ignoreRule.isProtocolUdp()) {
			if(isDestPort) {
				portFrom = ignoreRule.getDestinationPortFrom().getPortNumber();
				portTo = ignoreRule.getDestinationPortTo().getPortNumber();
			} else {
				portFrom = ignoreRule.getSourcePortFrom().getPortNumber();
				portTo   = ignoreRule.getSourcePortTo().getPortNumber();
			}
		}
		// The long values are narrowed to int; a rejected range raises ApplyException.
		configurePortRange(portRestrictions, portFrom, portTo);
	  }



	/**
	 * Wraps the restriction setters so that a value rejected by TosRestrictions becomes
	 * ApplyException; min is set before max.
	 */
	private void setTosRange(TosRestrictions tos, short tosFrom, short tosTo)
			throws ApplyException {
		try {
			tos.setTosMin(tosFrom);
			tos.setTosMax(tosTo);
		} catch(FlowFilterParameterFormatException fe) {
			logcat.error("Caught FlowFilterParameterFormatException ",fe);
			throw new ApplyException(fe);

		}
	}


	/**
     *
     * @param portSrc
     * @param portFrom
     * @param portTo
     * @throws ApplyException
     */
    protected void configurePortRange (PortRestrictions portSrc, long portFrom, long portTo) throws ApplyException {
        // Min is set before max; a rejected value becomes ApplyException with the original
        // exception as its cause.
        try {
            portSrc.setPortMin((int)portFrom);
            portSrc.setPortMax((int)portTo);
        } catch(FlowFilterParameterFormatException fe) {
            logcat.error("Caught FlowFilterParameterFormatException ",fe);
            throw new ApplyException(fe);
        }
    }

    /**
     * @param se - SE platform data
     * @param batch - Batch
     * @param partitionName - Partition name
     * @param defaultMin - Default Minimum
     * @param defaultMax - Default Maximum
     * This method fetches the FF partition if exists, otherwise creates it
     *
     * @return FfPartitionInfo
     * @throws ApplyException
     */
    public static FfPartitionInfo fetchAndRestoreFfPartition(SePlatformData se, Batch batch, String partitionName,
            int defaultMin, int defaultMax)
    throws ApplyException {
    	// The map lookup by partition name decides between reuse and creation; a stored entry is
    	// returned without checking its bounds.
    	FfPartitionInfo partitionInfo=null;
		try{
			// When creating, the SE API is built over the same batch, so the partition request is
			// queued with the later table commands.
			if (!se.getFfPartitonMap().containsKey(partitionName)){
				partitionInfo = createFlowFiltersPartition(new SEApiImpl(new BatchApiDispatcher(batch)), partitionName, defaultMin, defaultMax );
			} else
				partitionInfo = (FfPartitionInfo)(se.getFfPartitonMap().get(partitionName));

		} catch (WrapperException wrapperException){
			logcat.debug("Failed to create Flow-Filter Partition: " +wrapperException);
			// Only the wrapped throwable is kept as the cause of the ApplyException.
			throw new ApplyException(wrapperException.getWrappedThrowable());
		}

     	return partitionInfo;
    }






}
