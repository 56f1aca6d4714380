/*
 * Holds one line of a flow filter set: the match restrictions (two IP ranges, two port ranges,
 * protocol, TOS, flags, interface, swap and an overall inversion), a group of action objects, and
 * a ruc data code. The no-argument constructor fills every restriction and action with a fresh
 * object, leaves interfaceNumber and swap null, and sets number to -1. The static create*Spec
 * methods turn text tokens into Boolean values; for the three-state fields, null stands for the
 * "BOTH" or "ignore" token. isDefault looks only at the actions and rucData. The copy constructor
 * builds new restriction and action objects, while equals compares every field except number.
 */
package com.lorsaza.management.framework.flowfilter;

import java.io.Serializable;

/**
 * Object representing a line in a flow filter set.
 */
public class FlowFilterLine implements Serializable
{
	static final long serialVersionUID = 3442883614897716068L;

	/**
	 * Token for inversion: IPRestrictions' String constructor compares its inverse argument
	 * against this value, and any other text means not inverted.
	 */
	public static final String INVERSE_TRUE = "yes";
	
	/**
	 * Token that createWeightedBypassPacketSpec maps to false; "active" maps to true.
	 */
	public static final String ACTION_NOT_ACTIVE = "not-active";
	
	/**
	 * Inclusive range enforced only by setRucData(Integer), so 0 and 255 are accepted and 256 is
	 * rejected.
	 */
	public static final int MIN_RUC_DATA = 0;
	public static final int MAX_RUC_DATA = 255;

	/**
	 * 1st IP address restrictions.
	 */
    protected IPRestrictions ip1;
    
	/**
	 * 2nd IP address restrictions.
	 */
    protected IPRestrictions ip2;
    
	/**
	 * 1st port number restrictions.
	 */
    protected PortRestrictions port1;
    
	/**
	 * 2nd port number restrictions.
	 */
    protected PortRestrictions port2;
    
	/**
	 * Protocol restrictions.
	 */
    protected Protocol protocol; 
    
	/**
	 * Type of service restrictions.
	 */
    protected TosRestrictions tos;
    
	/**
	 * Network interface restrictions.
	 */
    protected Boolean interfaceNumber;
    
	/**
	 * Swap source and destination.
	 */
    protected Boolean swap;
    
	/**
	 * Flags restrictions.
	 */
    protected Flags flags;

	/**
	 * Indicate that all restrictions should be inveresed.<br/>
	 * If set to true then NOT(rest1 AND rest2 AND all rest) will be the 
	 * actual rule.
	 */
    protected Boolean allInverse;
    
    /**
     * Both fields share one action type and are told apart only by which field holds them.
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
     * Uses the same class as actionConditionalBypass; isDefault and equals check the two
     * separately.
     */
    protected ActionConditionalBypass actionStopConditionalBypass;
    
    /**
     * Stays 0 by default; isDefault requires exactly 0 here.
     */
    protected Integer rucData;
    
    protected IncrementCountersAction incrementCounteraAction;
    
    /**
     * The line number in the flow filter set.
     */
    int number;

    /**
     * interfaceNumber and swap are not assigned here and stay null, the same value that
     * createNetworkInterfaceSpec("BOTH") and createSwapSpec("ignore") return.
     */
    public FlowFilterLine()
	{
		ip1 = new IPRestrictions();
        ip2 = new IPRestrictions();
        port1 = new PortRestrictions();
        port2 = new PortRestrictions();
        protocol = new Protocol();
        tos = new TosRestrictions();
        flags = new Flags();
        // Unlike interfaceNumber and swap, this field starts non-null, and createAllInverseSpec
        // never yields null.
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
        // Remains -1 until setNumber or a numbered constructor assigns the line's index in the
        // set.
        number = -1;
	}

	public IPRestrictions getIp1()
	{
		return ip1;
	}

	public void setIp1(IPRestrictions ip)
	{
		ip1 = ip;
	}
	
	public IPRestrictions getIp2()
	{
		return ip2;
	}
	
	public void setIp2(IPRestrictions ip)
	{
		ip2 = ip;
	}

	public PortRestrictions getPort1()
	{
		return port1;
	}

	public void setPort1(PortRestrictions port)
	{
		port1 = port;
	}

	public PortRestrictions getPort2()
	{
		return port2;
	}

	public void setPort2(PortRestrictions port)
	{
		port2 = port;
	}

	public void setProtocol(Protocol p)
	{
		protocol = p;
	}

	public Protocol getProtocol()
	{
		return protocol;
	}
	
	public TosRestrictions getTos()
	{
		return tos;
	}

	public void setTos(TosRestrictions tosRestrictions)
	{
		tos = tosRestrictions;
	}

	/**
	 * Boxes the primitive; the Boolean overload below stores its argument as given, including
	 * null.
	 */
	public void setAllInverse(boolean value)
	{
		allInverse = new Boolean(value);
	}
	
	public void setAllInverse(Boolean value)
	{
		allInverse = value;
	}
	
	public Boolean getAllInverse()
	{
		return allInverse;
	}
	
	/**
	 * @return Returns the flags.
	 */
	public Flags getFlags()
	{
		return flags;
	}
	
	/**
	 * @param f
	 *            The flags to set.
	 */
	public void setFlags(Flags f)
	{
		flags = f;
	}
	
	/**
	 * @return Returns the interfaceNumber.
	 */
	public Boolean getNetworkInterface()
	{
		return interfaceNumber;
	}

	/**
	 * The Boolean overload accepts null, which matches the "BOTH" result of
	 * createNetworkInterfaceSpec.
	 */
	public void setNetworkInterface(boolean value)
	{
		interfaceNumber = new Boolean(value);
	}
	
	public void setNetworkInterface(Boolean value)
	{
		interfaceNumber = value;
	}
	
	/**
	 * @return Returns the swap.
	 */
	public Boolean getSwap()
	{
		return swap;
	}
	
	/**
	 * @param value
	 *            The swap to set.
	 */
	public void setSwap(boolean value)
	{
		swap = new Boolean(value);
	}
	
	/**
	 * Stores null as given, which matches the "ignore" result of createSwapSpec.
	 */
	public void setSwap(Boolean value)
	{
		swap = value;
	}
	
	/**
	 * @return Returns the number.
	 */
	public Integer getNumber()
	{
		// Returns a new boxed value each call, -1 for a line that was never numbered.
		return new Integer(number);
	}

	/**
	 * Set the index number of this line in the flow filter set.
	 */
	public void setNumber(int num)
	{
		number = num;
	}
	
    public BypassDropFlowAction getBypassFlowAction()
	{
		return bypassFlowAction;
	}

	public void setBypassFlowAction(BypassDropFlowAction action)
	{
		bypassFlowAction = action;
	}

	public BypassDropFlowAction getDropFlowAction()
	{
		return dropFlowAction;
	}

	public void setDropFlowAction(BypassDropFlowAction action)
	{
		dropFlowAction = action;
	}

    public BypassDropPacketAction getBypassPacketAction()
    {
        return bypassPacketAction;
    }

    public void setBypassPacketAction(BypassDropPacketAction action)
    {
        bypassPacketAction = action;
    }

    public QuickForwardingAction getQuickForwardingAction()
    {
        return quickForwardingAction;
    }

    public void setQuickForwardingAction(QuickForwardingAction action)
    {
    	quickForwardingAction = action;
    }

    public ActionTargetPPC getActionTargetPPC() 
    {
        return actionTargetPPC;
    }

    public void setActionTargetPPC(ActionTargetPPC actionPPC) 
    {
        actionTargetPPC = actionPPC;
    }

    public ActionConditionalBypass getActionConditionalBypass() 
    {
        return actionConditionalBypass;
    }

    public void setActionConditionalBypass(ActionConditionalBypass actionConditional) 
    {
        actionConditionalBypass = actionConditional;
    }
    
    public ActionConditionalBypass getActionStopConditionalBypass() 
    {
        return actionStopConditionalBypass;
    }

    public void setActionStopConditionalBypass(ActionConditionalBypass actionStopConditional) 
    {
        actionStopConditionalBypass = actionStopConditional;
    }

    public ActionDefaultClass getActionDefaultClass()
    {
        return actionDefaultClass;
    }

    public void setActionDefaultClass(ActionDefaultClass actionClass)
    {
        actionDefaultClass = actionClass;
    }

    public ActionDefaultMetering getActionDefaultMetering()
    {
        return actionDefaultMetering;
    }

    public void setActionDefaultMetering(ActionDefaultMetering actionMetering)
    {
        actionDefaultMetering = actionMetering;
    }

    /**
     * Range-checked setter: -1 or 256 throws FlowFilterParameterFormatException and leaves the old
     * value in place, 255 is stored. A null argument fails on intValue with a
     * NullPointerException.
     */
    public void setRucData(Integer data) throws FlowFilterParameterFormatException 
    {
        if(data.intValue() < MIN_RUC_DATA || data.intValue() > MAX_RUC_DATA)
            throw new FlowFilterParameterFormatException("number " + data.intValue() + " is not a legal ruc data code");
        else 
            rucData = data;
    }

    /**
     * Stores any int without the 0..255 check done by the Integer overload.
     */
    public void setRucData(int data) 
    {
        rucData = new Integer(data);
    }

    public Integer getRucData() 
    {
        return rucData;
    }

    public IncrementCountersAction getIncrementCountersAction()
    {
        return incrementCounteraAction;
    }

    public void setIncrementCountersAction(IncrementCountersAction action)
    {
        incrementCounteraAction = action;
    }
    
	public static Boolean createNetworkInterfaceSpec(String desc)
	{
		// Matching is exact and case-sensitive, so "both" or " 1" falls through to the
		// IllegalArgumentException.
		if (desc.equals("0"))
		{
			return new Boolean(false);
		}
		else if (desc.equals("1"))
		{
			return new Boolean(true);
		}
		else if (desc.equals("BOTH"))
		{
			return null;
		}
		else throw new IllegalArgumentException("Bad syntax " + desc);
	}

	/**
	 * Three-state parse: "no" gives false, "yes" gives true, "ignore" gives null; anything else
	 * throws IllegalArgumentException.
	 */
	public static Boolean createSwapSpec(String desc)
	{
		if (desc.equals("no"))
		{
			return new Boolean(false);
		}
		else if (desc.equals("yes"))
		{
			return new Boolean(true);
		}
		else if (desc.equals("ignore"))
		{
			return null;
		}
		else throw new IllegalArgumentException("Bad syntax " + desc);
	}
	
	/**
	 * Only "yes" and "no" are accepted here; there is no null state for inversion.
	 */
	public static Boolean createAllInverseSpec(String desc)
	{
		if (desc.equals("no"))
		{
			return new Boolean(false);
		}
		else if (desc.equals("yes"))
		{
			return new Boolean(true);
		}
		else throw new IllegalArgumentException("Bad syntax " + desc);
	}

    /**
     * Parses the activity token of a weighted bypass packet action into a Boolean, with the same
     * exact-match rule as the other spec parsers.
     */
    public static Boolean createWeightedBypassPacketSpec(String desc) {
        if (desc.equals(ACTION_NOT_ACTIVE))
            return new Boolean(false);
        else if (desc.equals("active"))
            return new Boolean(true);
        else
            throw new IllegalArgumentException("Bad syntax " + desc);
    }

    /**
     * Only the action objects and rucData are tested. Restrictions, flags, interface, swap,
     * inversion and number are ignored, so a line with non-default IP ranges can still report
     * true. Any null action field makes this throw a NullPointerException.
     */
    public boolean isDefault() 
    {
        return bypassFlowAction.isDefault() && 
               dropFlowAction.isDefault() && 
               bypassPacketAction.isDefault() &&
               quickForwardingAction.isDefault() &&
               actionTargetPPC.isDefault() &&
               actionConditionalBypass.isDefault() && 
               actionDefaultClass.isDefault() &&
               actionDefaultMetering.isDefault() &&
               actionStopConditionalBypass.isDefault() && 
               rucData.intValue() == 0 && 
               incrementCounteraAction.isDefault();
    }

    /** 
     * Create new default flow filter line.
     */
    public static FlowFilterLine createDefaultLine() {
        // Same as the no-argument constructor: fresh default restrictions and actions, and number
        // -1.
        return new FlowFilterLine();
    }
    
	public FlowFilterLine(int number, IPRestrictions ip1, 
                          IPRestrictions ip2, PortRestrictions port1, 
                          PortRestrictions port2, Protocol protocol, 
                          TosRestrictions tos,
                          Boolean networkInterface, Boolean swap,
                          Flags flags, Boolean allInverse,
                          BypassDropFlowAction bypass,
                          BypassDropFlowAction drop,
                          BypassDropPacketAction bypassPacket,
                          Integer rucData,
                          ActionTargetPPC actionPPC, 
                          ActionDefaultClass actionClass,
                          ActionDefaultMetering actionMetering,
                          ActionConditionalBypass actionCondBypass, 
                          ActionConditionalBypass actionStopBypass,
                          IncrementCountersAction counters) 
                              throws FlowFilterParameterFormatException 
    {
	    // Delegates with a new QuickForwardingAction, so lines built through this overload always
	    // start with that action's default state.
	    this(number, ip1, ip2, port1, port2, protocol, tos, networkInterface, 
	            swap, flags, allInverse, bypass, drop, bypassPacket, rucData, 
	            actionPPC, actionClass, actionMetering, 
	            actionCondBypass, actionStopBypass, counters,new QuickForwardingAction());
	}
	
    @SuppressWarnings("deprecation")
	public FlowFilterLine(int number, IPRestrictions ip1, 
                          IPRestrictions ip2, PortRestrictions port1, 
                          PortRestrictions port2, Protocol protocol, 
                          TosRestrictions tos,
                          Boolean networkInterface, Boolean swap,
                          Flags flags, Boolean allInverse,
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
                          QuickForwardingAction quickForwarding) 
                              throws FlowFilterParameterFormatException 
    {
		// Assigned directly, with no range check, unlike rucData below.
		this.number = number;
		// The setters store the given objects themselves, so the caller and this line share them
		// afterwards.
		setIp1(ip1);
		setIp2(ip2);
		setPort1(port1);
		setPort2(port2);
		setProtocol(protocol);
		setTos(tos);
		// Resolves to the Boolean overload, so a null argument is kept as the "BOTH" state.
		setNetworkInterface(networkInterface);
		setSwap(swap);
		setFlags(flags);
		setAllInverse(allInverse);
		setBypassFlowAction(bypass);
		setDropFlowAction(drop);
        setBypassPacketAction(bypassPacket);
        // This is the checked Integer overload: a value outside 0..255 aborts construction with
        // FlowFilterParameterFormatException, and null throws a NullPointerException.
        setRucData(rucData);
        setActionTargetPPC(actionPPC);
        setActionDefaultClass(actionClass);
        setActionDefaultMetering(actionMetering);
        setActionConditionalBypass(actionCondBypass);
        setActionStopConditionalBypass(actionStopBypass);
        setIncrementCountersAction(counters);
        setQuickForwardingAction(quickForwarding);
	}

	@SuppressWarnings("deprecation")
	public FlowFilterLine(FlowFilterLine other)
	{
		// A null source is rejected up front instead of failing later on the first field access.
		if (other == null)
			throw new IllegalArgumentException(
				"Null element is not allowed in contructor"); 
		
		// number is copied, although equals ignores it.
		this.number = other.number;
		
		// Restrictions, flags and simple actions are duplicated through their copy constructors,
		// so later changes to other's objects do not reach this line. For IPRestrictions that
		// copies min, max and the inverse flag.
		setIp1(new IPRestrictions(other.ip1));
		setIp2(new IPRestrictions(other.ip2));
		setPort1(new PortRestrictions(other.port1));
		setPort2(new PortRestrictions(other.port2));
		setProtocol(new Protocol(other.protocol));
		setTos(new TosRestrictions(other.tos));
		// Boolean and Integer values cannot be changed, so the references are copied as they are,
		// and null stays null.
		interfaceNumber = other.interfaceNumber;
		swap = other.swap;
		setFlags(new Flags(other.flags));
		allInverse = other.allInverse;
        setBypassFlowAction(new BypassDropFlowAction(other.bypassFlowAction));
        setDropFlowAction(new BypassDropFlowAction(other.dropFlowAction));
        setBypassPacketAction(new BypassDropPacketAction(other.bypassPacketAction));
        setQuickForwardingAction(new QuickForwardingAction(other.quickForwardingAction));
		// These actions are rebuilt from their toString text, so each class's String constructor
		// must accept its own toString output. The target PPC enabled state is then copied with a
		// separate call.
		actionTargetPPC = new ActionTargetPPC(other.actionTargetPPC.toString());
        actionTargetPPC.setEnabled(other.actionTargetPPC.isEnabled());
        actionDefaultClass = new ActionDefaultClass(other.actionDefaultClass.toString());
        actionDefaultMetering = new ActionDefaultMetering(other.actionDefaultMetering.toString());
        actionConditionalBypass = new ActionConditionalBypass(other.actionConditionalBypass.toString());
        actionStopConditionalBypass = new ActionConditionalBypass(other.actionStopConditionalBypass.toString());
        rucData = other.rucData;
        setIncrementCountersAction(new IncrementCountersAction(other.incrementCounteraAction));
    }
    
    /**
     * An instanceof test comes first, so null or another type returns false before any cast.
     */
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof FlowFilterLine))
    		return false;
    	if (obj == this)
    		return true;
    	
    	FlowFilterLine other = (FlowFilterLine)obj;
    	// Each clause holds when both references are the same, including both null, or when the
    	// field is non-null and equal. Two lines at different positions in a set, with different
    	// number values, therefore compare equal.
    	if ((ip1 == other.ip1 || (ip1 != null && ip1.equals(other.ip1)))
    		&& (ip2 == other.ip2 || (ip2 != null && ip2.equals(other.ip2)))
			&& (port1 == other.port1 || (port1 != null && port1.equals(other.port1)))
			&& (port2 == other.port2 || (port2 != null && port2.equals(other.port2)))
			&& (protocol == other.protocol || (protocol != null && protocol.equals(other.protocol)))
			&& (tos == other.tos || (tos != null && tos.equals(other.tos)))
			&& (interfaceNumber == other.interfaceNumber || (interfaceNumber != null && interfaceNumber.equals(other.interfaceNumber)))
			&& (swap == other.swap || (swap != null && swap.equals(other.swap)))
			&& (flags == other.flags || (flags != null && flags.equals(other.flags)))
			&& (allInverse == other.allInverse || (allInverse != null && allInverse.equals(other.allInverse)))
            && (bypassFlowAction == other.bypassFlowAction || (bypassFlowAction != null && bypassFlowAction.equals(other.bypassFlowAction)))
            && (dropFlowAction == other.dropFlowAction || (dropFlowAction != null && dropFlowAction.equals(other.dropFlowAction)))
            && (bypassPacketAction == other.bypassPacketAction || (bypassPacketAction != null && bypassPacketAction.equals(other.bypassPacketAction)))
            && (quickForwardingAction == other.quickForwardingAction || (quickForwardingAction != null && quickForwardingAction.equals(other.quickForwardingAction)))
    		&& (actionTargetPPC == other.actionTargetPPC || (actionTargetPPC != null && actionTargetPPC.equals(other.actionTargetPPC)))
    		&& (actionDefaultClass == other.actionDefaultClass || (actionDefaultClass != null && actionDefaultClass.equals(other.actionDefaultClass)))
    		&& (actionDefaultMetering == other.actionDefaultMetering || (actionDefaultMetering != null && actionDefaultMetering.equals(other.actionDefaultMetering)))
    		&& (actionConditionalBypass == other.actionConditionalBypass || (actionConditionalBypass != null && actionConditionalBypass.equals(other.actionConditionalBypass)))
    		&& (actionStopConditionalBypass == other.actionStopConditionalBypass || (actionStopConditionalBypass != null && actionStopConditionalBypass.equals(other.actionStopConditionalBypass)))
            && (rucData == other.rucData || (rucData != null && rucData.equals(other.rucData)))
            && (incrementCounteraAction == other.incrementCounteraAction || (incrementCounteraAction != null && incrementCounteraAction.equals(other.incrementCounteraAction))))
    		return true;
    	else 
    		return false;
    }
    
    /**
     * Prints whether a freshly created default line passes isDefault.
     */
    public static void main(String[] args) throws Exception
    {
    	System.out.println(FlowFilterLine.createDefaultLine().isDefault());
    }
}
