/*
 * Turns each attack-filter and ACL operation into one call of SeInvoker.wrappedFuncInvoke with the
 * caller's Api. Every wrapper builds an Arguments object from a name array and a value array whose
 * positions must line up, and it boxes primitives into the wrapper types the named function
 * receives. The one exception is the short[] setSubNotifPorts, which converts its ports and
 * delegates. Most methods ignore the outcome. findAttackType reads one integer from it, and
 * getMinMaxDetectorIds, getMinMaxAclIds and getModulesUsingAcl return it whole. No state is kept
 * between calls, and a WrapperException from the invoker reaches the caller unchanged because
 * nothing here catches it.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/*
 *	Execute a set of SE attack-filter and ACL functions
 *	This class also acts as a placeholder for some constants
 */
public class SeAttackApi
{
	/* Port list type */
	public static final boolean PORT_LIST_TCP = true;
	/**
	 * As a boolean, the port-list type has only these two values, TCP true and UDP false, in the
	 * form the tcp argument of setDetectorPorts takes.
	 */
	public static final boolean PORT_LIST_UDP = false;

	/* action for "setDetectorAction" function */
	public static final int ACTION_REPORT = 0;
	/**
	 * Integer codes for the actionCode argument of setDetectorAction, which sends them under the
	 * name action.
	 */
	public static final int ACTION_BLOCK = 1;

	/*
	 *	Wrapped function: ATTACK_findAttackType( networkSide, attackSource, protocol, portValid, pairValid )
	 */
	public static int findAttackType(Api api, boolean initSide, boolean attackDetectedSource, int protocol, boolean portValid, boolean reverse) throws WrapperException
	{
		//	prepare arguments
		String[] names = new String[] {"networkSide", "attackSource", "protocol", "portValid", "pairValid"}; 
		// Each value sits at the same index as its name, so initSide goes out as networkSide,
		// attackDetectedSource as attackSource and reverse as pairValid. Reordering one array
		// without the other pairs values with the wrong names.
		Object[] values = new Object[] {new Boolean(initSide), new Boolean(attackDetectedSource), new Integer(protocol), new Boolean(portValid), new Boolean(reverse)};
		Arguments param = new Arguments(names, values);

		//	execute the function
		Arguments outcome = SeInvoker.wrappedFuncInvoke( api, "ATTACK_findAttackType", param);
		// Only the attackType field of the outcome is read; SeAttackTypesApi.init stores this
		// integer for each side, type and protocol combination.
		return outcome.getAsInteger("attackType");
	}
	/*
	 *	Wrapped function: ATTACK_getMinMaxDetectorIds( slot )
	 */
	public static Arguments getMinMaxDetectorIds(Api api, int slot) throws WrapperException
	{
		//	prepare arguments
		String[] names = new String[] {"slot"}; 
		Object[] values = new Object[] {new Integer(slot)};
		// The outcome is returned whole, so the caller reads the minimum and maximum fields itself
		// by the names the called function sets.
		Arguments param = new Arguments(names, values);

		//	execute the function
		return SeInvoker.wrappedFuncInvoke( api, "ATTACK_getMinMaxDetectorIds", param);
	}
	/*
	 *	Wrapped function: ACL_getMinMaxNumbers()
	 */
	public static Arguments getMinMaxAclIds(Api api) throws WrapperException
	{
		//	prepare arguments
		String[] names = new String[] {}; 
		// Empty name and value arrays still give a valid Arguments object, since this function
		// takes no inputs; the outcome is returned whole, as in getMinMaxDetectorIds.
		Object[] values = new Object[] {};
		Arguments param = new Arguments(names, values);

		//	execute the function
		return SeInvoker.wrappedFuncInvoke( api, "ACL_getMinMaxNumbers", param);
	}
	/*
	 *	Wrapped function: ATTACK_resetAllDetectorsToDefault( slot )
	 */
	public static void resetAllDetectorsToDefault(Api api, int slot) throws WrapperException
	{
		String funcName = "ATTACK_resetAllDetectorsToDefault";

		//	prepare/execute arguments
		String[] names = new String[] {"slot"}; 
		Object[] values = new Object[] {new Integer(slot)};
		Arguments param = new Arguments(names, values);
		// The outcome is not read; the caller learns of a failure through a thrown
		// WrapperException.
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 *	Wrapped function: setAttackFilterEnabled( slot, enable )
	 */
	public static void setAttackFilterEnabled(Api api, int slot, boolean enable) throws WrapperException
	{
		// Unlike the other attack functions here, this name carries no ATTACK_ prefix and is
		// passed exactly as written.
		String funcName = "setAttackFilterEnabled";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "enable"}; 
		Object[] values = new Object[] {new Integer(slot), new Boolean(enable)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*--------------------------------------------------------------------------------------------
	* 	Wrapped function: ATTACK_setDetectorAcl( slot, detectorId, aclIndex )
	--------------------------------------------------------------------------------------------*/
	public static void setDetectorAcl(Api api, int slot, long detectorId, long aclIndex) throws WrapperException
	{
		// Unlike the other detector setters, detectorId and aclIndex are boxed as Long here, so
		// callers pass long values.
		String funcName = "ATTACK_setDetectorAcl";

		//	execute the function
		Arguments param = new Arguments(new String[] {"slot", "detectorId", "aclIndex"}, new Object[] {new Integer(slot), new Long(detectorId), new Long(aclIndex)});
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 *	Wrapped function: ATTACK_setDetectorAction( slot, detectorId, attackType, action )
	 */
	public static void setDetectorAction(Api api, int slot, int detectorId, int attackType, int actionCode) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorAction";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "attackType", "action"}; 
		// actionCode goes out under the name action; ACTION_REPORT and ACTION_BLOCK are the values
		// the class defines for it, and any other int passes through unchecked.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), new Integer(attackType), new Integer(actionCode)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 * 	Wrapped function: ATTACK_setDetectorAlarm( slot, detectorId, attackType, alarm )
	 */
	public static void setDetectorAlarm(Api api, int slot, int detectorId, int attackType, boolean alarmStatus) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorAlarm";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "attackType", "alarm"}; 
		// alarmStatus is sent as a Boolean under the name alarm, after the slot, detector and
		// attack type that locate it.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), new Integer(attackType), new Boolean(alarmStatus)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 * 	Wrapped function: ATTACK_setDetectorEnabled( slot, detectorId, enabled )
	 */
	public static void setDetectorEnabled(Api api, int slot, int detectorId, boolean enable) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorEnabled";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "enabled"}; 
		// The flag goes out under the name enabled here, whereas setAttackFilterEnabled and
		// setEnabled send theirs as enable; each name has to match what its function reads.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), new Boolean(enable)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 *	Wrapped function: ATTACK_setDetectorPorts( slot, detectorId, tcp, ports )
	 */
	public static void setDetectorPorts(Api api, int slot, int detectorId, boolean tcp, short[] ports) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorPorts";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "tcp", "ports"}; 
		// The short array goes in as given, without the widening to int that setSubNotifPorts
		// applies, and tcp takes PORT_LIST_TCP or PORT_LIST_UDP.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), new Boolean(tcp), ports};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 *	Wrapped function: ATTACK_setDetectorComment( slot, detectorId, comment )
	 */
	public static void setDetectorsComment(Api api, int slot, int detectorId, String comment) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorComment";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "comment"}; 
		// The comment String needs no boxing and is placed in the values exactly as the caller
		// passes it.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), comment};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	
	/*
	 *	Wrapped function: ATTACK_setDetectorSubNotif( slot, detectorId, attackType, subNotif )
	 */
	public static void setDetectorSubNotif(Api api, int slot, int detectorId, int attackType, boolean enabled) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorSubNotif";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "attackType", "subNotif"}; 
		// enabled is sent under the name subNotif, so the flag is tied to one attack type of one
		// detector.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), new Integer(attackType), new Boolean(enabled)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 *	Wrapped function: ATTACK_setDetectorThresh( slot, detectorId, attackType,
	 * 							threshOpenRate, threshSuspRate, threshSuspRatio )
	 */
	public static void setDetectorThresh(Api api, int slot, int detectorId, int attackType, long threshOpenRate, long threshSuspRate, short threshSuspRatio) throws WrapperException
	{
		String funcName = "ATTACK_setDetectorThresh";

		//	prepare/execute arguments
		String[] names = new String[] {"slot", "detectorId", "attackType", "threshOpenRate",  "threshSuspRate", "threshSuspRatio"}; 
		// The two rates go out as Long and the ratio as Short, matching the parameter types; the
		// six names pair with the values by position.
		Object[] values = new Object[] {new Integer(slot), new Integer(detectorId), new Integer(attackType), new Long(threshOpenRate), new Long(threshSuspRate), new Short(threshSuspRatio)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	 *	Wrapped function: ATTACK_setEnabled( slot, attackType, enable )
	 */
	public static void setEnabled(Api api, int slot, int attackType, boolean enable) throws WrapperException
	{
		String funcName = "ATTACK_setEnabled";

		//	prepare/execute arguments
		String[] names = new String[] { "slot", "attackType",  "enable"}; 
		// Unlike the detector setters, this takes no detectorId, so the call names only a slot and
		// an attack type.
		Object[] values = new Object[] { new Integer(slot), new Integer(attackType), new Boolean(enable)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*
	*	Converts the ports to unsigned int values and calls ATTACK_setSubNotifPorts
	*/
	public static void setSubNotifPorts(Api api, int slot, short[] ports) throws WrapperException
	{
		
		// Widens signed shorts to unsigned ints so that ports above 32767 keep their value: 443
		// stays 443, while (short)0x8000, which is -32768, becomes 32768 and -1 becomes 65535. A
		// null array throws NullPointerException at ports.length, and an empty one yields an empty
		// int array.
		int[] extendedPorts = new int[ports.length];
		for(int i=0; i< ports.length; ++i)
		{
			// The & 0xFFFF mask clears the sign bits that widening a negative short to int would
			// set.
			int extPort = ports[i] & 0xFFFF;
			extendedPorts[i] = extPort;
		}
		// Delegates to the int[] overload, which makes the actual call.
		setSubNotifPorts(api, slot, extendedPorts);
	}
	/*
	*	Wrapped function: ATTACK_setSubNotifPorts( slot, int[] ports )
	*/
	public static void setSubNotifPorts(Api api, int slot, int[] ports) throws WrapperException
	{
		String funcName = "ATTACK_setSubNotifPorts";

		//	prepare/execute arguments
		String[] names = new String[] { "slot", "ports"}; 
		// The int array is placed in the values as given.
		Object[] values = new Object[] { new Integer(slot), ports};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*-------------------------------------------------------------------------------------------------------------------
	 * Wrapped function:
	ACL_getModulesUsingAcl( aclIndex, maxNumModules );
	-------------------------------------------------------------------------------------------------------------------*/
	public static Object getModulesUsingAcl(Api api, int aclIndex, long maxNumModules) throws WrapperException
	{
		String funcName = "ACL_getModulesUsingAcl";

		//	prepare/execute arguments
		String[] names = new String[] { "aclIndex", "maxNumModules"}; 
		// aclIndex is boxed as Integer here, though removeAcl and both add methods box it as Long;
		// maxNumModules goes out as Long.
		Object[] values = new Object[] { new Integer(aclIndex), new Long(maxNumModules)};
		Arguments param = new Arguments(names, values);
		// The outcome Arguments is returned typed as Object, so callers cast it before reading its
		// fields.
		return SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*-------------------------------------------------------------------------------------------------------------------
	 * Wrapped function:
	ACL_removeListCfg( aclIndex );
	-------------------------------------------------------------------------------------------------------------------*/
	public static void removeAcl(Api api, long aclIndex) throws WrapperException
	{
		String funcName = "ACL_removeListCfg";

		//	prepare/execute arguments
		String[] names = new String[] { "aclIndex"}; 
		// aclIndex goes out as Long, matching the two add methods.
		Object[] values = new Object[] { new Long(aclIndex)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*-----------------------------------------------------------------------------------------------------------
	Wrapped function:
		ACL_addEntryCfg( aclIndex, ipAddress, wildCardBits, permit );
	-----------------------------------------------------------------------------------------------------------*/
	public static void addIpToAcl(Api api, long aclIndex, long ipAddress, long wildcardBits) throws WrapperException
	{
		String funcName = "ACL_addEntryCfg";

		//	prepare/execute arguments
		String[] names = new String[] { "aclIndex", "ipAddress", "wildCardBits", "permit"}; 
		// permit is fixed at true, so this method cannot add an entry with permit false; ipAddress
		// and wildcardBits pass through as long values without checks.
		Object[] values = new Object[] { new Long(aclIndex), new Long(ipAddress), new Long(wildcardBits), new Boolean(true)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
	/*-----------------------------------------------------------------------------------------------------------
	 * Wrapped function:
		ACL_addEntryCfgV6( aclIndex, long[] ipAddress, long[] wildCardBits, permit );
	-----------------------------------------------------------------------------------------------------------*/
	public static void addIpv6ToAcl(Api api, long aclIndex, long[] ip, long[] prefix) throws WrapperException
	{
		String funcName = "ACL_addEntryCfgV6";

		//	prepare/execute arguments
		String[] names = new String[] { "aclIndex", "ipAddress", "wildCardBits", "permit"}; 
		// The IPv6 address and prefix go in as long arrays under the same names the IPv4 call
		// uses, ipAddress and wildCardBits, and permit is again fixed at true; array lengths are
		// not checked here.
		Object[] values = new Object[] { new Long(aclIndex), ip, prefix, new Boolean(true)};
		Arguments param = new Arguments(names, values);
		SeInvoker.wrappedFuncInvoke(api, funcName, param);
	}
}
