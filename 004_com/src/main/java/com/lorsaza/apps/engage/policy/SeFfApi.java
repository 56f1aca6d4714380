/*
 * Builds argument sets for flow-filter rules and sends them through SeInvoker.wrappedFuncInvoke,
 * always on slot 0. The two create methods return fresh Arguments objects, one with full-range
 * match fields and one with all-zero actions. setNamedRule and setRuleToTable merge these sets
 * after the slot and the rule's name or number. executeTable and clearTable send the slot alone.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

public class SeFfApi
{
	/*-------------------------------------------------------------------------------------------------
	Wrapped function: FF_setNamedRule( slot, name, <condition fields>, <action fields> )
	---------------------------------------------------------------------------------------------------*/
	public static void setNamedRule(String ruleName, Arguments condition, Arguments action, Api api) throws WrapperException
	{
		//	prepare/execute arguments
		Arguments param = new Arguments(new String[] {"slot", "name"}, new Object[] {new Integer(0), ruleName});
		// The condition is merged before the action, both after slot 0 and the rule name.
		param.merge(condition);
		param.merge(action);
		SeInvoker.wrappedFuncInvoke(api, "FF_setNamedRule", param);
	}
	/*-------------------------------------------------------------------------------------------------
	Wrapped function: FF_setRuleToTableCfg( slot, rule, <condition fields>, <action fields>,
								ip1Prefix, ip2Prefix, ruleType, <platform specific ip fields> )
	---------------------------------------------------------------------------------------------------*/
	public static void setRuleToTable(int ruleNo, Arguments condition, Arguments action, Api api, int ipType, int commonIP, SePlatformData sePlatformData) throws WrapperException
	{
		//	prepare/execute arguments
		Arguments param = new Arguments(new String[] {"slot", "rule"}, new Object[] {new Integer(0), new Integer(ruleNo)});
		param.merge(condition);
		param.merge(action);
		
		// Both prefixes are set to 0 on every call, whatever the condition holds.
		param.putArgument("ip1Prefix", new Integer(0));
		param.putArgument("ip2Prefix", new Integer(0));
		
		
		// The platform type picks the IP field layout. The type compared here gets eight fields,
		// from ip*_high_high to ip*_low_low, plus v6v4common, and any other type gets four ip*_low
		// and ip*_high fields. Every IP field is 0 in both layouts, and a null platform type
		// throws NullPointerException.
		if (sePlatformData.getPlatformType().equals("SCE8000"))
		{
			param.putArgument("ip1_high_high", new Long(0));
			param.putArgument("ip1_high_low", new Long(0));
			param.putArgument("ip1_low_high", new Long(0));
			param.putArgument("ip1_low_low", new Long(0));
			param.putArgument("ip2_high_high", new Long(0));
			param.putArgument("ip2_high_low", new Long(0));
			param.putArgument("ip2_low_high", new Long(0));
			param.putArgument("ip2_low_low", new Long(0));
			// The (byte) cast keeps only the low 8 bits, so an ipType of 300 would be sent as 44.
			param.putArgument("ruleType", new Byte((byte)ipType));
			param.putArgument("v6v4common", new Byte((byte)commonIP));
		}
		else
		{
			param.putArgument("ip1_low", new Long(0));
			param.putArgument("ip1_high", new Long(0));
			param.putArgument("ip2_low", new Long(0));
			param.putArgument("ip2_high", new Long(0));
			// ruleType is sent in both layouts, but v6v4common only in the first.
			param.putArgument("ruleType", new Byte((byte)ipType));
		}
		
		SeInvoker.wrappedFuncInvoke(api, "FF_setRuleToTableCfg", param);
	}
	/*-------------------------------------------------------------------------------------------------
	Wrapped function: FF_executeTableCfg( slot )
	---------------------------------------------------------------------------------------------------*/
	public static void executeTable(Api api) throws WrapperException
	{
		//	prepare/execute arguments
		Arguments param = new Arguments(new String[] {"slot"}, new Object[] {new Integer(0)});
		SeInvoker.wrappedFuncInvoke(api, "FF_executeTableCfg", param);
	}
	/*-------------------------------------------------------------------------------------------------
	Wrapped function: FF_clearTableCfg( slot )
	---------------------------------------------------------------------------------------------------*/
	public static void clearTable(Api api) throws WrapperException
	{
		//	prepare/execute arguments
		Arguments param = new Arguments(new String[] {"slot"}, new Object[] {new Integer(0)});
		// Like executeTable, this sends only slot 0 and no rule data.
		SeInvoker.wrappedFuncInvoke(api, "FF_clearTableCfg", param);
	}

	/*
	 * 	Adds <fieldName>Min/Max/Inverse covering the full range of a field of the given bit length
	 */
	private static void addDefaultConditionField(Arguments condition, String fieldName, int length) 
	{
		// Min is an Integer but Max a Long, because length 32 gives (1L << 32) - 1 = 4294967295,
		// beyond int range. Length 16 gives 65535 and 8 gives 255. length must stay below 64,
		// since 1L << 64 shifts by 0 and Max would become 0.
		condition.putArgument(fieldName + "Min", new Integer(0));
		condition.putArgument(fieldName + "Max", new Long((1L << length) - 1l));
		condition.putArgument(fieldName + "Inverse", new Integer(0));
	}
	public static Arguments createDefaultFfConditionArgument() 
	{
		Arguments condition = createEmptyArguments();
		// ip1 and ip2 span 32 bits, the ports 16 and tos 8, so each field's range covers all its
		// values, with Inverse 0.
		addDefaultConditionField(condition, "ip1", 32);
		addDefaultConditionField(condition, "ip2", 32);
		addDefaultConditionField(condition, "port1", 16);
		addDefaultConditionField(condition, "port2", 16);
		addDefaultConditionField(condition, "tos", 8);
		
		// These fixed values fill the remaining condition fields the rule functions receive.
		condition.putArgument("protocol", new Integer(0x0FFE));
		condition.putArgument("reserved1", new Integer(0));
		condition.putArgument("flags", new Integer(0));
		condition.putArgument("flagsMask", new Integer(0xFF));
		condition.putArgument("allInverse", new Integer(0));
		
		return condition;
	}
	public static Arguments createDefaultFfActionArgument() 
	{
		Arguments action = createEmptyArguments();

		// Every action field starts at 0, so a rule built from this set alone carries no nonzero
		// action value.
		action.putArgument("actionBypassFlow", new Integer(0));
		action.putArgument("actionBypassFlowPriority", new Integer(0));
		action.putArgument("actionDropFlow", new Integer(0));
		action.putArgument("actionDropFlowPriority", new Integer(0));
		action.putArgument("actionBypassPacket", new Integer(0));
		action.putArgument("rucInfo", new Integer(0));
		action.putArgument("actionTargetPPC", new Integer(0));
		action.putArgument("actionTargetPPCEnable", new Integer(0));
		action.putArgument("actionDefaultClass", new Integer(0));
		action.putArgument("actionDefaultMeterType", new Integer(0));
		action.putArgument("actionCondBypassOrDrop", new Integer(0));
		action.putArgument("actionStopCondBypassOrDrop", new Integer(0));
		action.putArgument("actionIncrementCounters1Thru32", new Integer(0));
		action.putArgument("actionIncrementCounters33Thru56", new Integer(0));
		action.putArgument("actionOpenToSoftware", new Integer(0));
		
		return action;
	}
	private static Arguments createEmptyArguments() 
	{
		// Both create methods use this, so each call returns a separate object that can be changed
		// without affecting the others.
		return new Arguments(new String[] {}, new Object[] {});
	}
	
}
