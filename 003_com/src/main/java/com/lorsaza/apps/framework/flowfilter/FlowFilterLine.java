/*
 * Holds one flow filter line: match criteria (two IP and two port restrictions, a protocol, tos
 * restrictions, flags, an interface choice, a swap choice and an invert-all flag), a set of action
 * objects and a ruc data code in 0..255. A line is built empty by the no-argument constructor,
 * from explicit parts by the two long constructors, or as a copy of another line. The static
 * create...Spec methods turn text tokens into the Boolean values these settings use, where null
 * stands for "both" or "ignore". isDefault looks only at the actions and the code, while equals
 * compares criteria and actions but skips the line number, the two tos bytes and the IPv6 fields.
 * IPv6 addresses are kept as pairs of longs and can also be read or written one 32-bit word at a
 * time.
 */
package com.lorsaza.apps.framework.flowfilter;

import com.lorsaza.management.framework.flowfilter.ActionConditionalBypass;
import com.lorsaza.management.framework.flowfilter.ActionDefaultClass;
import com.lorsaza.management.framework.flowfilter.ActionDefaultMetering;
import com.lorsaza.management.framework.flowfilter.ActionTargetPPC;
import com.lorsaza.management.framework.flowfilter.BypassDropFlowAction;
import com.lorsaza.management.framework.flowfilter.BypassDropPacketAction;
import com.lorsaza.management.framework.flowfilter.Flags;
import com.lorsaza.management.framework.flowfilter.FlowFilterParameterFormatException;
import com.lorsaza.management.framework.flowfilter.IPRestrictions;
import com.lorsaza.management.framework.flowfilter.IncrementCountersAction;
import com.lorsaza.management.framework.flowfilter.PortRestrictions;
import com.lorsaza.management.framework.flowfilter.Protocol;
import com.lorsaza.management.framework.flowfilter.QuickForwardingAction;
import com.lorsaza.management.framework.flowfilter.TosRestrictions;

import java.io.Serializable;

public class FlowFilterLine implements Serializable {

	/**
	 * Same token that createAllInverseSpec maps to true.
	 */
	public static final String INVERSE_TRUE = "yes";
	/**
	 * Token that createWeightedBypassPacketSpec maps to false; "active" maps to true.
	 */
	public static final String ACTION_NOT_ACTIVE = "not-active";
	/**
	 * Inclusive bounds checked by setRucData(Integer); both constructors that take a code reject
	 * values outside them.
	 */
	public static final int MIN_RUC_DATA = 0;
	public static final int MAX_RUC_DATA = 255;
	
	/**
	 * Set only through their own setters, so they stay 0 after every constructor, including the
	 * copy constructor, and equals ignores them.
	 */
	protected byte upstreamTos;
	protected byte downstreamTos;
	
	protected IPRestrictions ip1;
	protected IPRestrictions ip2;

	protected PortRestrictions port1;
	protected PortRestrictions port2;

	protected Protocol protocol;

	protected TosRestrictions tos;

	/**
	 * true: 1, false: 0, null: both
	 */
	protected Boolean interfaceNumber;

	/**
	 * true: yes, false: no, null: ignore
	 */
	protected Boolean swap;

	protected Flags flags;

	/**
	 * Defaults to false; createAllInverseSpec never yields null, but setAllInverse(Boolean) will
	 * store one.
	 */
	protected Boolean allInverse;

	/**
	 * Bypass and drop share one action type and are told apart only by which field holds the
	 * object.
	 */
	protected BypassDropFlowAction bypassFlowAction;
	protected BypassDropFlowAction dropFlowAction;

	protected BypassDropPacketAction bypassPacketAction;
	protected QuickForwardingAction quickForwardingAction;

	protected ActionTargetPPC actionTargetPPC;
	protected ActionConditionalBypass actionConditionalBypass;
	protected ActionDefaultClass actionDefaultClass;
	protected ActionDefaultMetering actionDefaultMetering;
	/**
	 * Same type as actionConditionalBypass; both are rebuilt from their string forms when a line
	 * is copied.
	 */
	protected ActionConditionalBypass actionStopConditionalBypass;

	protected Integer rucData;

	protected IncrementCountersAction incrementCounteraAction;

	/**
	 * -1 until a constructor or setNumber assigns it; not part of equals, so lines with different
	 * numbers can be equal.
	 */
	int number;

	/**
	 * Gives every object-typed field a fresh instance, so getters never return null on a new line
	 * except getNetworkInterface and getSwap, whose null means "both" and "ignore".
	 */
	public FlowFilterLine() {
		ip1 = new IPRestrictions();
		ip2 = new IPRestrictions();
		port1 = new PortRestrictions();
		port2 = new PortRestrictions();
		protocol = new Protocol();
		tos = new TosRestrictions();
		flags = new Flags();
		allInverse = new Boolean(false);
		bypassFlowAction = new BypassDropFlowAction();
		dropFlowAction = new BypassDropFlowAction();
		bypassPacketAction = new BypassDropPacketAction();
		quickForwardingAction = new QuickForwardingAction();
		actionTargetPPC = new ActionTargetPPC();
		actionConditionalBypass = new ActionConditionalBypass();
		actionStopConditionalBypass = new ActionConditionalBypass();
		actionDefaultClass = new ActionDefaultClass();
		actionDefaultMetering = new ActionDefaultMetering();
		rucData = new Integer(0);
		incrementCounteraAction = new IncrementCountersAction();
		number = -1;
	}
	/**
	 * The IPv6 addresses (each as its high and low 64 bits) and prefixes default to 0 and are kept
	 * apart from ip1/ip2. Because they are left out of equals and the copy constructor, a copy
	 * always has them reset to 0.
	 */
	private long ipv61Low = 0, ipv61High = 0, ipv62Low = 0, ipv62High = 0;
	private byte ipv61Prefix = 0, ipv62Prefix = 0, ipType = 0;

	public IPRestrictions getIp1() {
		return ip1;
	}

	public void setIp1(IPRestrictions r) {
		ip1 = r;
	}

	public IPRestrictions getIp2() {
		return ip2;
	}

	public void setIp2(IPRestrictions r) {
		ip2 = r;
	}

	public PortRestrictions getPort1() {
		return port1;
	}

	public void setPort1(PortRestrictions r) {
		port1 = r;
	}

	public PortRestrictions getPort2() {
		return port2;
	}

	public void setPort2(PortRestrictions r) {
		port2 = r;
	}

	public void setProtocol(Protocol p) {
		protocol = p;
	}

	public Protocol getProtocol() {
		return protocol;
	}

	public TosRestrictions getTos() {
		return tos;
	}

	public void setTos(TosRestrictions r) {
		tos = r;
	}

	public void setAllInverse(boolean v) {
		allInverse = new Boolean(v);
	}

	/**
	 * Unlike the boolean overload, this one can store null.
	 */
	public void setAllInverse(Boolean v) {
		allInverse = v;
	}

	public Boolean getAllInverse() {
		return allInverse;
	}

	public Flags getFlags() {
		return flags;
	}

	public void setFlags(Flags f) {
		flags = f;
	}

	public Boolean getNetworkInterface() {
		return interfaceNumber;
	}

	/**
	 * The primitive overload cannot produce the null "both" state; use the Boolean overload or
	 * createNetworkInterfaceSpec("BOTH") for that.
	 */
	public void setNetworkInterface(boolean v) {
		interfaceNumber = new Boolean(v);
	}

	public void setNetworkInterface(Boolean v) {
		interfaceNumber = v;
	}

	public Boolean getSwap() {
		return swap;
	}

	public void setSwap(boolean v) {
		swap = new Boolean(v);
	}

	public void setSwap(Boolean b) {
		swap = b;
	}

	/**
	 * Boxes a new Integer on each call; returns -1 for a line whose number was never set.
	 */
	public Integer getNumber() {
		return new Integer(number);
	}

	public void setNumber(int num) {
		number = num;
	}

	public BypassDropFlowAction getBypassFlowAction() {
		return bypassFlowAction;
	}

	public void setBypassFlowAction(BypassDropFlowAction a) {
		bypassFlowAction = a;
	}

	public BypassDropFlowAction getDropFlowAction() {
		return dropFlowAction;
	}

	public void setDropFlowAction(BypassDropFlowAction a) {
		dropFlowAction = a;
	}

	public BypassDropPacketAction getBypassPacketAction() {
		return bypassPacketAction;
	}

	public void setBypassPacketAction(BypassDropPacketAction a) {
		bypassPacketAction = a;
	}

	public QuickForwardingAction getQuickForwardingAction() {
		return quickForwardingAction;
	}

	public void setQuickForwardingAction(QuickForwardingAction a) {
		quickForwardingAction = a;
	}

	public ActionTargetPPC getActionTargetPPC() {
		return actionTargetPPC;
	}

	public void setActionTargetPPC(ActionTargetPPC actionPPC) {
		actionTargetPPC = actionPPC;
	}

	public ActionConditionalBypass getActionConditionalBypass() {
		return actionConditionalBypass;
	}

	public void setActionConditionalBypass(ActionConditionalBypass actionConditional) {
		actionConditionalBypass = actionConditional;
	}

	public ActionConditionalBypass getActionStopConditionalBypass() {
		return actionStopConditionalBypass;
	}

	public void setActionStopConditionalBypass(ActionConditionalBypass actionStopConditional) {
		actionStopConditionalBypass = actionStopConditional;
	}

	public ActionDefaultClass getActionDefaultClass() {
		return actionDefaultClass;
	}

	public void setActionDefaultClass(ActionDefaultClass actionClass) {
		actionDefaultClass = actionClass;
	}

	public ActionDefaultMetering getActionDefaultMetering() {
		return actionDefaultMetering;
	}

	public void setActionDefaultMetering(ActionDefaultMetering actionMetering) {
		actionDefaultMetering = actionMetering;
	}

	/**
	 * Both bounds are inclusive: 0 and 255 are stored, 256 or -1 throws and leaves the old code in
	 * place. A null argument fails on intValue() before anything is assigned.
	 */
	public void setRucData(Integer data) throws FlowFilterParameterFormatException {
		if (data.intValue() >= MIN_RUC_DATA && data.intValue() <= MAX_RUC_DATA)
			rucData = data;
		else
			throw new FlowFilterParameterFormatException("number " + data.intValue() + " is not a legal ruc data code");
	}

	/**
	 * Stores the value without the 0..255 check done by the Integer overload.
	 */
	public void setRucData(int data) {
		rucData = new Integer(data);
	}
	public Integer getRucData() {
		return rucData;
	}

	public IncrementCountersAction getIncrementCountersAction() {
		return incrementCounteraAction;
	}

	public void setIncrementCountersAction(IncrementCountersAction a) {
		incrementCounteraAction = a;
	}

	/**
	 * Matching uses String.equals, so it is exact and case sensitive: "BOTH" gives null, while
	 * "both" or " 1" throws. A null desc fails on the first equals call.
	 */
	public static Boolean createNetworkInterfaceSpec(String desc) {
		if (desc.equals("0"))
			return new Boolean(false);
		if (desc.equals("1"))
			return new Boolean(true);
		if (desc.equals("BOTH"))
			return null;
		throw new IllegalArgumentException("Bad syntax " + desc);
	}

	/**
	 * Same pattern as createNetworkInterfaceSpec, with "ignore" as the null case.
	 */
	public static Boolean createSwapSpec(String desc) {
		if (desc.equals("no"))
			return new Boolean(false);
		if (desc.equals("yes"))
			return new Boolean(true);
		if (desc.equals("ignore"))
			return null;
		throw new IllegalArgumentException("Bad syntax " + desc);
	}

	/**
	 * Only two outcomes; there is no token for null here.
	 */
	public static Boolean createAllInverseSpec(String desc) {
		if (desc.equals("no"))
			return new Boolean(false);
		if (desc.equals("yes"))
			return new Boolean(true);
		throw new IllegalArgumentException("Bad syntax " + desc);
	}

	public static Boolean createWeightedBypassPacketSpec(String desc) {
		if (desc.equals(ACTION_NOT_ACTIVE))
			return new Boolean(false);
		else if (desc.equals("active"))
			return new Boolean(true);
		throw new IllegalArgumentException("Bad syntax " + desc);
	}

	/**
	 * Short-circuits at the first action that is not at its default. The match criteria (IP, port,
	 * protocol, tos, flags, interface, swap, invert) play no part, so a line with narrow criteria
	 * but default actions still counts as default. A null action field throws NullPointerException
	 * here.
	 */
	public boolean isDefault() {
		return bypassFlowAction.isDefault() && dropFlowAction.isDefault() && bypassPacketAction.isDefault() && quickForwardingAction.isDefault() &&
			actionTargetPPC.isDefault() && actionConditionalBypass.isDefault() && actionDefaultClass.isDefault() && actionDefaultMetering.isDefault() &&
			actionStopConditionalBypass.isDefault() && rucData.intValue() == 0 && incrementCounteraAction.isDefault();
	}

	public static FlowFilterLine createDefaultLine() {
		return new FlowFilterLine();
	}

	/**
	 * Same as the full constructor with a fresh QuickForwardingAction in place of the missing
	 * argument.
	 */
	public FlowFilterLine
		(int number,
			IPRestrictions ip1,
			IPRestrictions ip2,
			PortRestrictions port1,
			PortRestrictions port2,
			Protocol protocol,
			TosRestrictions tos,
			Boolean networkInterface,
			Boolean swap,
			Flags flags,
			Boolean allInverse,
			BypassDropFlowAction bypass,
			BypassDropFlowAction drop,
			BypassDropPacketAction bypassPacket,
			Integer rucData,
			ActionTargetPPC actionPPC,
			ActionDefaultClass actionClass,
			ActionDefaultMetering actionMetering,
			ActionConditionalBypass actionCondBypass,
			ActionConditionalBypass actionStopBypass,
			IncrementCountersAction counters
		) throws FlowFilterParameterFormatException {
		this(
			number,
			ip1,
			ip2,
			port1,
			port2,
			protocol,
			tos,
			networkInterface,
			swap,
			flags,
			allInverse,
			bypass,
			drop,
			bypassPacket,
			rucData,
			actionPPC,
			actionClass,
			actionMetering,
			actionCondBypass,
			actionStopBypass,
			counters,
			new QuickForwardingAction()
		);
	}
	/**
	 * Stores every argument by reference through the setters, so the caller's objects become
	 * shared with this line.
	 */
	public FlowFilterLine
		(int number,
		IPRestrictions ip1,
		IPRestrictions ip2,
		PortRestrictions port1,
		PortRestrictions port2,
		Protocol protocol,
		TosRestrictions tos,
		Boolean networkInterface,
		Boolean swap,
		Flags flags,
		Boolean allInverse,
		BypassDropFlowAction bypass,
		BypassDropFlowAction drop,
		BypassDropPacketAction bypassPacket,
		Integer rucData,
		ActionTargetPPC actionPPC,
		ActionDefaultClass actionClass,
		ActionDefaultMetering actionMetering,
		ActionConditionalBypass actionCondBypass,
		ActionConditionalBypass actionStopBypass,
		IncrementCountersAction counters,
		QuickForwardingAction quickForwarding
	) throws FlowFilterParameterFormatException {
		// The number is not validated; any int, including -1, is accepted.
		this.number = number;
		setIp1(ip1);
		setIp2(ip2);
		setPort1(port1);
		setPort2(port2);
		setProtocol(protocol);
		setTos(tos);
		// A Boolean argument picks the Boolean overload, so a null networkInterface is kept as
		// "both" rather than unboxed.
		setNetworkInterface(networkInterface);
		setSwap(swap);
		setFlags(flags);
		setAllInverse(allInverse);
		setBypassFlowAction(bypass);
		setDropFlowAction(drop);
		setBypassPacketAction(bypassPacket);
		// The only checked step: a code outside 0..255 throws FlowFilterParameterFormatException
		// and aborts construction, and a null code throws NullPointerException.
		setRucData(rucData);
		setActionTargetPPC(actionPPC);
		setActionDefaultClass(actionClass);
		setActionDefaultMetering(actionMetering);
		setActionConditionalBypass(actionCondBypass);
		setActionStopConditionalBypass(actionStopBypass);
		setIncrementCountersAction(counters);
		setQuickForwardingAction(quickForwarding);
	}

	

	/**
	 * Builds a copy whose restriction, flag and action objects are fresh instances made from the
	 * source's, so changing them later does not affect the source.
	 */
	public FlowFilterLine(FlowFilterLine other) {
		if (other == null) {
			throw new IllegalArgumentException("Null element is not allowed in contructor");
		}
		this.number = other.number;
		setIp1(new IPRestrictions(other.ip1));
		setIp2(new IPRestrictions(other.ip2));
		setPort1(new PortRestrictions(other.port1));
		setPort2(new PortRestrictions(other.port2));
		setProtocol(new Protocol(other.protocol));
		setTos(new TosRestrictions(other.tos));
		// Boolean and Integer values are immutable, so sharing the reference is enough.
		this.interfaceNumber = other.interfaceNumber;
		this.swap = other.swap;
		setFlags(new Flags(other.flags));
		this.allInverse = other.allInverse;
		setBypassFlowAction(new BypassDropFlowAction(other.bypassFlowAction));
		setDropFlowAction(new BypassDropFlowAction(other.dropFlowAction));
		setBypassPacketAction(new BypassDropPacketAction(other.bypassPacketAction));
		setQuickForwardingAction(new QuickForwardingAction(other.quickForwardingAction));
		// The PPC target is rebuilt from its string form, and its enabled state is then copied by
		// a separate call.
		actionTargetPPC = new ActionTargetPPC(other.actionTargetPPC.toString());
		actionTargetPPC.setEnabled(other.actionTargetPPC.isEnabled());
		// These three actions are rebuilt from their string forms alone.
		actionDefaultClass = new ActionDefaultClass(other.actionDefaultClass.toString());
		actionDefaultMetering = new ActionDefaultMetering(other.actionDefaultMetering.toString());
		actionConditionalBypass = new ActionConditionalBypass(other.actionConditionalBypass.toString());
		actionStopConditionalBypass = new ActionConditionalBypass(other.actionStopConditionalBypass.toString());
		// Copied directly, without passing through the range check in setRucData.
		this.rucData = other.rucData;
		setIncrementCountersAction(new IncrementCountersAction(other.incrementCounteraAction));
	}

	/**
	 * An instanceof test on null is false, so equals(null) returns false before any field is read.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof FlowFilterLine)) return false;
		if (obj == this) return true;
		FlowFilterLine other = (FlowFilterLine)obj;
		// Each field matches when both sides hold the same reference (including both null) or when
		// this side is non-null and its equals accepts the other side's value.
		return
			(
				(ip1 == other.ip1) || (ip1 != null && ip1.equals(other.ip1))
			) &&
			(
				(ip2 == other.ip2) || (ip2 != null && ip2.equals(other.ip2))
			) &&
			(
				(port1 == other.port1) || (port1 != null && port1.equals(other.port1))
			) &&
			(
				(port2 == other.port2) || (port2 != null && port2.equals(other.port2))
			) &&
			(
				(protocol == other.protocol) || (protocol != null && protocol.equals(other.protocol))
			) &&
			(
				(tos == other.tos) || (tos != null && tos.equals(other.tos))
			) &&
			(
				(interfaceNumber == other.interfaceNumber) || (interfaceNumber != null && interfaceNumber.equals(other.interfaceNumber))
			) &&
			(
				(swap == other.swap) || (swap != null && swap.equals(other.swap))
			) &&
			(
				(flags == other.flags) || (flags != null && flags.equals(other.flags))
			) &&
			(
				(allInverse == other.allInverse) || (allInverse != null && allInverse.equals(other.allInverse))
			) &&
			(
				(bypassFlowAction == other.bypassFlowAction) || (bypassFlowAction != null && bypassFlowAction.equals(other.bypassFlowAction))
			) &&
			(
				(dropFlowAction == other.dropFlowAction) || (dropFlowAction != null && dropFlowAction.equals(other.dropFlowAction))
			) &&
			(
				(bypassPacketAction == other.bypassPacketAction) || (bypassPacketAction != null && bypassPacketAction.equals(other.bypassPacketAction))
			) &&
			(
				(quickForwardingAction == other.quickForwardingAction) || (quickForwardingAction != null && quickForwardingAction.equals(other.quickForwardingAction))
			) &&
			(
				(actionTargetPPC == other.actionTargetPPC) || (actionTargetPPC != null && actionTargetPPC.equals(other.actionTargetPPC))
			) &&
			(
				(actionDefaultClass == other.actionDefaultClass) || (actionDefaultClass != null && actionDefaultClass.equals(other.actionDefaultClass))
			) &&
			(
				(actionDefaultMetering == other.actionDefaultMetering) || (actionDefaultMetering != null && actionDefaultMetering.equals(other.actionDefaultMetering))
			) &&
			(
				(actionConditionalBypass == other.actionConditionalBypass) || (actionConditionalBypass != null && actionConditionalBypass.equals(other.actionConditionalBypass))
			) &&
			(
				(actionStopConditionalBypass == other.actionStopConditionalBypass) || (actionStopConditionalBypass != null && actionStopConditionalBypass.equals(other.actionStopConditionalBypass))
			) &&
			(
				(rucData == other.rucData) || (rucData != null && rucData.equals(other.rucData))
			) &&
			(
				(incrementCounteraAction == other.incrementCounteraAction) || (incrementCounteraAction != null && incrementCounteraAction.equals(other.incrementCounteraAction))
			);
	}

	/**
	 * Prints whether a freshly built line reports all actions at their defaults.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(FlowFilterLine.createDefaultLine().isDefault());
	}

	/**
	 * Read back exactly as set; no constructor or copy writes these bytes.
	 */
	public byte getDownstreamTos() {
		return downstreamTos;
	}

	public void setDownstreamTos(byte downstreamTos) {
		this.downstreamTos = downstreamTos;
	}

	public byte getUpstreamTos() {
		return upstreamTos;
	}

	public void setUpstreamTos(byte upstreamTos) {
		this.upstreamTos = upstreamTos;
	}

	/**
	 * Raw 64-bit halves of each address; the word accessors below read and write the same fields.
	 */
	public long getIpv61Low() {
		return ipv61Low;
	}
	public long getIpv61High() {
		return ipv61High;
	}
	public long getIpv62Low() {
		return ipv62Low;
	}
	public long getIpv62High() {
		return ipv62High;
	}
	public byte getIpv61Prefix() {
		return ipv61Prefix;
	}
	public byte getIpv62Prefix() {
		return ipv62Prefix;
	}
	public byte getIpType() {
		return ipType;
	}
	public void setIpv61Low(long ipv61Low) {
		this.ipv61Low = ipv61Low;
	}
	public void setIpv61High(long ipv61High) {
		this.ipv61High = ipv61High;
	}
	public void setIpv62Low(long ipv62Low) {
		this.ipv62Low = ipv62Low;
	}
	public void setIpv62High(long ipv62High) {
		this.ipv62High = ipv62High;
	}
	public void setIpv61Prefix(byte ipv61Prefix) {
		this.ipv61Prefix = ipv61Prefix;
	}
	public void setIpv62Prefix(byte ipv62Prefix) {
		this.ipv62Prefix = ipv62Prefix;
	}
	public void setIpType(byte ipType) {
		this.ipType = ipType;
	}

	/*
	 * The four 32-bit words of each IPv6 address, most significant first: _high and _low of
	 * ipv6xHigh, then of ipv6xLow.
	 */
	public long getIpv61High_high() {
		// The unsigned shift avoids sign extension: for ipv61High = 0x0000000500000007L this
		// returns 5, and a negative half still yields a value in 0..0xFFFFFFFF.
		return ipv61High >>> 32;
	}
	public long getIpv61High_low() {
		// Keeps the low 32 bits as a non-negative long: 0x0000000500000007L gives 7.
		return ipv61High & 0xFFFFFFFFL;
	}
	public long getIpv61Low_high() {
		return ipv61Low >>> 32;
	}
	public long getIpv61Low_low() {
		return ipv61Low & 0xFFFFFFFFL;
	}
	public long getIpv62High_high() {
		return ipv62High >>> 32;
	}
	public long getIpv62High_low() {
		return ipv62High & 0xFFFFFFFFL;
	}
	public long getIpv62Low_high() {
		return ipv62Low >>> 32;
	}
	public long getIpv62Low_low() {
		return ipv62Low & 0xFFFFFFFFL;
	}
	/**
	 * Replaces only the upper word; the other three words of the address are left as they were.
	 */
	public void setIpv61High_high(long word) {
		ipv61High = withHigh(ipv61High, word);
	}
	public void setIpv61High_low(long word) {
		ipv61High = withLow(ipv61High, word);
	}
	public void setIpv61Low_high(long word) {
		ipv61Low = withHigh(ipv61Low, word);
	}
	public void setIpv61Low_low(long word) {
		ipv61Low = withLow(ipv61Low, word);
	}
	public void setIpv62High_high(long word) {
		ipv62High = withHigh(ipv62High, word);
	}
	public void setIpv62High_low(long word) {
		ipv62High = withLow(ipv62High, word);
	}
	public void setIpv62Low_high(long word) {
		ipv62Low = withHigh(ipv62Low, word);
	}
	public void setIpv62Low_low(long word) {
		ipv62Low = withLow(ipv62Low, word);
	}
	/**
	 * Shifting left by 32 drops any bits of word above bit 31, so only its low 32 bits land in the
	 * upper word. Example: withHigh(0x0000000500000007L, 9) gives 0x0000000900000007L.
	 */
	private static long withHigh(long half, long word) {
		return (word << 32) | (half & 0xFFFFFFFFL);
	}
	/**
	 * Masks word so that bits above bit 31 are ignored. Example: withLow(0x0000000500000007L,
	 * 0x100000003L) gives 0x0000000500000003L.
	 */
	private static long withLow(long half, long word) {
		return (half & 0xFFFFFFFF00000000L) | (word & 0xFFFFFFFFL);
	}
}
