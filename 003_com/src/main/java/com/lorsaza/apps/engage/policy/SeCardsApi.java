/*
 * Configures the bandwidth limiters of the card in slot 0 by sending named remote commands. Almost
 * every method builds an Arguments object from a key array and a matching value array. It passes
 * that object with a command name to SeInvoker.wrappedFuncInvoke and reads any result back by key.
 * The public entry points fix the slot at 0, put the parameters in the order the private builders
 * expect, and fill in defaults for CIR, AL, name and parent before delegating. Parent limiter
 * indexes are held as signed ints, widened to unsigned longs before sending and narrowed again
 * when read back. The platform queries probe port counts and bandwidth, falling back to direct
 * MBean calls through the SessionObject; the class keeps no mutable state besides its static
 * logger.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Category;

/**
 * External API to configure SE Cards
 * 
 * 
 */
public class SeCardsApi
{

    /**
     * Logger for the parameter traces written by the setAgcBwEx and setAgcBwExMany overloads, the
     * dynamic limiter setter and the null-reply getters.
     */
    private static Category logcat = Category.getInstance(SeCardsApi.class);

    /**
     * Burst sizes chosen by setTotalLinkByLink: 50000 by default, 5000 only when the platform type
     * is exactly "SE100".
     */
    private static final int	BURST_VAL_50000		= 50000;
    private static final int	BURST_VAL_5000		= 5000;

    /**
     * Highest FE port id probed by fetchNumOfFePorts and getMaxLinkOld; probing starts at 1, so
     * either method makes at most 32 calls.
     */
    private static final int	PORT_ID_32			= 32;
    /**
     * Number of link ids, 0 through 15, queried by fetchValidMappingLinks, and the length of the
     * array it returns.
     */
    private static final int	MAX_LINKS			= 16;

    /**
     * Direction values sent on the wire. getDirectionObject and getDirectionAsString treat every
     * value other than 0 as downstream, so call validateDirection first when the value comes from
     * outside.
     */
    public static final int		DIRECTION_UPSTREAM	= 0;
    public static final int		DIRECTION_DOWNSTREAM	= 1;

    public static final Integer	DIRECTION_UPSTREAM_OBJ	= new Integer(
																DIRECTION_UPSTREAM);
    public static final Integer	DIRECTION_DOWNSTREAM_OBJ	= new Integer(
																DIRECTION_DOWNSTREAM);

    /**
     * validateAndGetDirectionAsInt accepts these names in any letter case.
     */
    public static final String	DIRECTION_UPSTREAM_STR	= "upstream";
    public static final String	DIRECTION_DOWNSTREAM_STR	= "downstream";

    /**
     * Kbps totals matched exactly by getPlatformInterfaceType, so 1000000 maps to GBE;
     * getMaxLinkOld can only return the 1 Gbps or 100 Mbps value.
     */
    public static final int		BW_10GBPS			= 10000000;
    public static final int		BW_100MBPS			= 100000;
    public static final int		BW_1GBPS			= 1000000;
    public static final int		DEFAULT_BW_1GBPS	= 1000000;
    /**
     * As ints, 0xffffffff is -1 and 0xfffffffe is -2. The convert helpers map these two signed
     * values to the unsigned longs 4294967295 and 4294967294 before a parent index is sent, so
     * callers can pass the markers through plain int parameters.
     */
    public static final int		DEFAULT_NULL_DYNAMIC_AGC_INT	= 0xffffffff;
    public static final long	DEFAULT_NULL_DYNAMIC_AGC_LONG		= 0xffffffffL;
    public static final Long	DEFAULT_NULL_DYNAMIC_AGC_LONG_OBJ	= new Long(
																DEFAULT_NULL_DYNAMIC_AGC_LONG);
    /**
     * Parent marker sent by the setAgcBwEx overloads that take no parent argument.
     */
    public static final int		PARENT_DONT_CARE_VALUE_INT			= 0xfffffffe;
    public static final long	PARENT_DONT_CARE_VALUE_LONG			= 0xfffffffeL;
    public static final Long	PARENT_DONT_CARE_VALUE_LONG_OBJ		= new Long(
																PARENT_DONT_CARE_VALUE_LONG);
    /**
     * Name sent by the four-argument setAgcBwEx in place of a real limiter name.
     */
    public static final String	NAME_DONT_CARE_VALUE				= new String(
																"?");
    /**
     * Value -1, sent for CIR, PIR and AL by the short setAgcBwEx overload and by the parent-only
     * setters.
     */
    public static final Integer CIR_PIR_AL_DONT_CARE_VALUE			= new Integer(
																-1);
    /**
     * Defaults that the setAgcBwExMany overload without CIR and AL arrays uses: CIR 0 and AL 5 for
     * every entry.
     */
    public static final Integer	DEFAULT_CIR_VALUE					= new Integer(
																0);
    public static final Integer	DEFAULT_AL_VALUE					= new Integer(
																5);

   
    /**
     * The four possible results of getPlatformInterfaceType.
     */
    private static final String PLATFORM_TYPE_FE = "FE";
    private static final String PLATFORM_TYPE_GBE = "GBE";
    private static final String PLATFORM_TYPE_10GBE = "10GBE";
    private static final String PLATFORM_TYPE_UNKNOWN = "UNKNOWN";

    /**
     * Zero in two forms: some commands receive slot or link as this Integer and others as the
     * String "0". Each builder keeps to the form it already uses.
     */
    public static final Integer	ZERO_INTEGER_OBJ	= new Integer(0);
    public static final String	ZERO_STRING_OBJ		= new String("0");

    /**
     * Argument and result keys. Each must match the name that the remote command reads or returns,
     * so changing a value here changes what is sent.
     */
    private static final String	SLOT_STR			= "slot";
    private static final String	SLOT_NUMBER_STR		= "slotNumber";
    private static final String	DIRECTION_STR		= "direction";
    private static final String	DIRECTIONS_STR		= "directions";
    private static final String	LINKID_STR	= "linkId";
    private static final String	PORT_STR	= "port";
    private static final String	NUM_PORT_STR	= "numPorts";

    private static final String	KBPS_STR			= "kbps";

    private static final String	AGC_INDEX_STR		= "agcIndex";
    private static final String	UPDATE_ENFORCE_STR	= "update_enforce";

    private static final String	AGC_INDEXES_STR		= "agcIndexes";
    private static final String	PORT_INDEX_STR		= "port_index";
    private static final String	PORT_INDEXES_STR	= "port_indexes";
    private static final String	CIR_STR		= "cir";
    private static final String	CIRS_STR	= "cirs";
    private static final String	PIR_STR		= "pir";

    private static final String	PIRS_STR	= "pirs";
    private static final String	AL_STR	= "al";
    private static final String	ALS_STR	= "als";
    private static final String	NAME_STR	= "name";
    private static final String	NAMES_STR	= "names";
    private static final String	PARENT_STR	= "parent";
    private static final String	ENFORCE_RATE_STR	= "enforce_rate";
    private static final String	ACTUAL_RATE_STR		= "actual_rate";

    private static final String	LIMITERS_STR		= "limiters";
    private static final String	QUEUE_STR			= "queue";
    
    /**
     * Keys of the VAS_genericSet call that the traffic mirroring and forwarding methods build.
     */
    private static final String ARG_SLOT_STR = "argSlot";
    private static final String ARG_OP_CODE_STR = "argOpCode";
    private static final String ARG_ID1_STR = "argId1";
    private static final String ARG_ID2_STR = "argId2";
    private static final String ARG_ID3_STR = "argId3";
    private static final String ARG_ID4_STR = "argId4";
    
    private static final String ACTIVE_STR = "active";
    private static final String IS_ACTIVE_STR = "isActive";
    
    private static final String ENABLE_STR = "enable";
    private static final String IS_ENABLE_STR = "isEnabled";
    private static final String IS_VALID_STR = "isValid";
    private static final String IS_OK_STR = "is_ok";
    
    private static final String MAX_DYNAMIC_AGC_INDEX_STR = "maxDynamicAGCIndex";
    private static final String MAX_GB_LIMITER_STR = "maxGbLimiter";

    
    /**
     * Command names passed to SeInvoker.wrappedFuncInvoke; each value is the same text as its
     * constant name.
     */
    private static final String CARDS_GetAggeregateLimiterBandwidthCfgPortEx = "CARDS_GetAggeregateLimiterBandwidthCfgPortEx";
    private static final String CARDS_GetAggeregateDynamicLimiterBandwidthCfg = "CARDS_GetAggeregateDynamicLimiterBandwidthCfg";
    private static final String CARDS_GetAggeregateLimiterBandwidthCfgEx = "CARDS_GetAggeregateLimiterBandwidthCfgEx";
    private static final String CARDS_GetAggeregateLimitersIsTreeOK = "CARDS_GetAggeregateLimitersIsTreeOK";
    private static final String CARDS_GetMaxDynamicLimiter = "CARDS_GetMaxDynamicLimiter";
    private static final String CARDS_getMaxLimiterByLink = "CARDS_getMaxLimiterByLink";
    private static final String VAS_genericSet = "VAS_genericSet";
    private static final String CARDS_GetAggeregateLimitersEnabled = "CARDS_GetAggeregateLimitersEnabled";
    private static final String CARDS_GetMaxLinkAndNetworkSideBandwidth = "CARDS_GetMaxLinkAndNetworkSideBandwidth";
        
    private static final String INTERFACE_getIsLinkValid = "INTERFACE_getIsLinkValid";
    private static final String CARDS_GetMinMaxGbInterface = "CARDS_GetMinMaxGbInterface";
    private static final String NETWORK_FEI_IsPortValid = "NETWORK_FEI_IsPortValid";

    private static final String CARDS_SetAggeregateLimiterBandwidthCfg = "CARDS_SetAggeregateLimiterBandwidthCfg";
	private static final String CARDS_setAggeregateLimiterBandwidthCfgMany = "CARDS_setAggeregateLimiterBandwidthCfgMany";
	private static final String CARDS_SetAggeregateLimiterBandwidthCfgPort = "CARDS_SetAggeregateLimiterBandwidthCfgPort";
	private static final String CARDS_setAggeregateLimiterBandwidthCfgPortMany = "CARDS_setAggeregateLimiterBandwidthCfgPortMany";
    
    private static final String CARDS_SetAggeregateLimitersEnabled = "CARDS_SetAggeregateLimitersEnabled";
    private static final String CARDS_setLimiterBandwidthCfgByLinkMany = "CARDS_setLimiterBandwidthCfgByLinkMany";
    private static final String CARDS_SetLimiterBandwidthCfgByLink = "CARDS_SetLimiterBandwidthCfgByLink";
    private static final String CARDS_SetGmacBandwidthCfgByLink = "CARDS_SetGmacBandwidthCfgByLink";
    private static final String CARDS_setLimiterNameByLinkMany = "CARDS_setLimiterNameByLinkMany";
    private static final String CARDS_SetLimiterNameByLink = "CARDS_SetLimiterNameByLink";
    private static final String CARDS_setAGCAndGCLimiterBandwidthToDefaultToAllCfgFast = "CARDS_setAGCAndGCLimiterBandwidthToDefaultToAllCfgFast";
    private static final String CARDS_setLimiterBandwidthToDefaultToAllCfgFast = "CARDS_setLimiterBandwidthToDefaultToAllCfgFast";
    private static final String CARDS_setAggeregateLimiterBandwidthToDefaultToAllCfgFast = "CARDS_setAggeregateLimiterBandwidthToDefaultToAllCfgFast";
    private static final String CARDS_SetServicePrioritizationMode = "CARDS_SetServicePrioritizationMode";
    
    private static final String NETWORK_getNumberOfPorts = "NETWORK_getNumberOfPorts";
    
    private static final String CARDS_SetAggeregateLimiterBandwidthCfgExMany = "CARDS_SetAggeregateLimiterBandwidthCfgExMany";
    private static final String CARDS_SetAggeregateLimiterBandwidthCfgEx = "CARDS_SetAggeregateLimiterBandwidthCfgEx";
    private static final String CARDS_SetAggeregateDynamicLimiterBandwidthCfgMany = "CARDS_SetAggeregateDynamicLimiterBandwidthCfgMany";
    private static final String CARDS_SetAggeregateDynamicLimiterBandwidthCfg = "CARDS_SetAggeregateDynamicLimiterBandwidthCfg";
    private static final String CARDS_SetAggeregateLimitersActive = "CARDS_SetAggeregateLimitersActive";
    private static final String CARDS_GetAggeregateLimitersActive = "CARDS_GetAggeregateLimitersActive";

    /**
     * Accepts only 0 and 1; any other value throws IllegalArgumentException, and the message
     * includes the value.
     */
    public static void validateDirection(int direction) throws IllegalArgumentException
    {
	if (direction != DIRECTION_UPSTREAM && direction != DIRECTION_DOWNSTREAM)
	{
	    throw new IllegalArgumentException("Unknown direction: " + direction);
	}
    }

    /**
     * Matches without regard to case, so "UpStream" gives 0. Null or any other text throws
     * IllegalArgumentException, because equalsIgnoreCase returns false for null.
     */
    public static int validateAndGetDirectionAsInt(String directionStr)
    {
	if (DIRECTION_UPSTREAM_STR.equalsIgnoreCase(directionStr))
	{
	    return DIRECTION_UPSTREAM;
	}
	else if (DIRECTION_DOWNSTREAM_STR.equalsIgnoreCase(directionStr))
	{
	    return DIRECTION_DOWNSTREAM;
	}
	else
	{
	    throw new IllegalArgumentException("Unknown direction: " + directionStr);
	}
    }

    /**
     * Returns the shared Integer constants instead of new boxes. Any value other than 0, for
     * example 7, yields the downstream object holding 1.
     */
    public static Integer getDirectionObject(int direction)
    {
	if (direction == DIRECTION_UPSTREAM)
	{
	    return DIRECTION_UPSTREAM_OBJ;
	}
	else
	{
	    return DIRECTION_DOWNSTREAM_OBJ;
	}
    }

    /**
     * Same fallthrough as getDirectionObject: every non-zero value gives "downstream".
     */
    public static String getDirectionAsString(int direction)
    {
	if (direction == DIRECTION_UPSTREAM)
	{
	    return DIRECTION_UPSTREAM_STR;
	}
	else
	{
	    return DIRECTION_DOWNSTREAM_STR;
	}
    }

    /**
     * Asks for the GbE interface count first and runs the FE port probe only when that count is 0
     * or less. Each step builds its own dispatcher from the same session.
     */
    public static int getNumOfPorts(SessionObject so) throws WrapperException
    {
	int numOfPorts = fetchNumOfGbePorts(new ProxyHandlerApiDispatcher(so));
	if (numOfPorts > 0)
	{
	    return numOfPorts;
	}
	else
	{
	    return fetchNumOfFePorts(new ProxyHandlerApiDispatcher(so));
	}
    }
    
    /**
     * Probes ports 1 to 32 on slot "0" and stops at the first invalid port, returning the number
     * of consecutive valid ports before it. For example, if ports 1 to 8 are valid and port 9 is
     * not, it returns 8; if port 1 is invalid, it returns 0. If all 32 ports report valid, the
     * loop ends and IllegalArgumentException is thrown.
     */
    private static int fetchNumOfFePorts(Api api) throws WrapperException
    {
	for (int portId = 1; portId <= PORT_ID_32; portId++)
	{
	    Arguments inArgs = new Arguments(new String[] { SLOT_STR,
		    PORT_STR }, new Object[] { ZERO_STRING_OBJ,
		    new Integer(portId) });

	    Arguments outArgs = SeInvoker.wrappedFuncInvoke(api,
		    NETWORK_FEI_IsPortValid, inArgs);

	    boolean fetchedIsPortEnabled = outArgs.getAsBoolean(IS_VALID_STR);

	    if (!fetchedIsPortEnabled)
	    {
		return portId - 1;
	    }
	}

	throw new IllegalArgumentException("invalid port ID");
    }

    /**
     * Makes one call with slot "0". getNumOfPorts uses the numPorts result to decide whether the
     * FE probe runs.
     */
    private static int fetchNumOfGbePorts(Api api) throws WrapperException
    {
	Arguments inArgs = new Arguments(new String[] { SLOT_STR },
		new String[] { ZERO_STRING_OBJ });
	Arguments outArgs = SeInvoker.wrappedFuncInvoke(api,
		CARDS_GetMinMaxGbInterface, inArgs);

	return outArgs.getAsInteger(NUM_PORT_STR);
    }

    /**
     * Builds a dispatcher from the session and returns the per-link validity map; this costs one
     * remote call per link.
     */
    public static boolean[] getValidMappinkLinks(SessionObject so)
	    throws WrapperException
    {
	return fetchValidMappingLinks(new ProxyHandlerApiDispatcher(so));
    }

    /**
     * Element i holds the isValid result for link id i, for ids 0 to 15. A failing call propagates
     * as WrapperException, and no partial array is returned.
     */
    private static boolean[] fetchValidMappingLinks(Api api)
	    throws WrapperException
    {
	boolean[] linkMapping = new boolean[MAX_LINKS];
	Arrays.fill(linkMapping, false);

	for (int linkIdx = 0; linkIdx < MAX_LINKS; linkIdx++)
	{
	    Arguments inArgs = new Arguments(new String[] { SLOT_STR,
		    LINKID_STR }, new Object[] { ZERO_STRING_OBJ,
		    new Integer(linkIdx) });

	    Arguments outArgs = SeInvoker.wrappedFuncInvoke(api,
		    INTERFACE_getIsLinkValid, inArgs);

	    boolean fetchedIsLinIdxEnable = outArgs.getAsBoolean(IS_VALID_STR);
	    linkMapping[linkIdx] = fetchedIsLinIdxEnable;
	}

	return linkMapping;
    }

    /**
     * Delegates to fetchTotalBwLimit, so it falls back to the old port probe in the same way.
     */
    public static int getTotalBwLimitKbps(SessionObject so)
	    throws WrapperException
    {

	return fetchTotalBwLimit(so);
    }

    /**
     * Queries the maximum link and network side bandwidth for slot, link and direction all given
     * as the string "0", and reads the kbps result.
     */
    private static int fetchTotalBwLimit(SessionObject so)
	    throws WrapperException
    {
	try
	{
	    Arguments inArgs = new Arguments(new String[] { SLOT_STR,
		    LINKID_STR, DIRECTION_STR }, new String[] { ZERO_STRING_OBJ,
		    ZERO_STRING_OBJ, ZERO_STRING_OBJ });

	    Arguments outArgs = SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(so),
		    CARDS_GetMaxLinkAndNetworkSideBandwidth, inArgs);

	    return outArgs.getAsInteger(KBPS_STR);

	}
	catch (Exception e)
	{
	    // Any failure of the first query, including a missing kbps value in the reply, leads to
	    // the older probe. The first exception is dropped; only a failure of the fallback reaches
	    // the caller, wrapped in WrapperException.
	    try
	    {
		return getMaxLinkOld(so);
	    }
	    catch (Exception e1)
	    {
		throw new WrapperException(e1);
	    }
	}

    }
    
    /**
     * Maps the total bandwidth to a platform name by exact match: 1000000 gives GBE, 100000 gives
     * FE, 10000000 gives 10GBE, and any other value, such as 500000, gives UNKNOWN.
     */
    public static String getPlatformInterfaceType(SessionObject so) throws WrapperException 
    {
	int totalBwLimit = getTotalBwLimitKbps(so);
	
	if (totalBwLimit == BW_1GBPS)
	{
	    return PLATFORM_TYPE_GBE;
	}
	else if (totalBwLimit == BW_100MBPS)
	{
	    return PLATFORM_TYPE_FE;
	}
	else if (totalBwLimit == BW_10GBPS)
	{
	    return PLATFORM_TYPE_10GBE;
	}
	else
	{
	    return PLATFORM_TYPE_UNKNOWN;
	}
    }

    // **************************** Operate Set services **************************** 
    public static boolean isAggregateGcModeEnabled(Api api) throws WrapperException
    {
        // Always queries slot "0" and reads the isEnabled flag from the reply.
        Arguments args = new Arguments(new String[]{SLOT_STR},
                        new Object[]{ZERO_STRING_OBJ});
        args = SeInvoker.wrappedFuncInvoke(api, CARDS_GetAggeregateLimitersEnabled, args);

        return args.getAsBoolean(IS_ENABLE_STR);
    }
    
    /**
     * Reads maxGbLimiter for slot 0, link 0 and the upstream direction, since direction 0 maps to
     * the upstream object.
     */
    public static int getMaxGcIndex(Api api) throws WrapperException
    {
        return getMaxLimiterByLink(api, 0/*slot*/, 0/*udir*/);
    }

    /**
     * The enabled flag is sent as a boxed Boolean for slot 0.
     */
    public static void setAggregateGcModeEnabled(Api api, boolean enable) throws WrapperException
    {
        setAggeregateLimitersEnabled(api, 0/*slot*/, enable);
    }

    /**
     * The flag is passed on as isGlobal for slot 0.
     */
    public static void setBwPrioritizationMode(Api api, boolean bwPrioritizationMode) throws WrapperException
    {
        setServicePrioritizationMode(api, 0/*slot*/, bwPrioritizationMode);
    }


    /**
     * Swaps linkId and direction into the order the private helper expects. The helper sends
     * linkId as the port index, with CIR 0, the given kbps as PIR, and AL 5.
     */
    public static void setAgcBwByLink(Api api, int linkId, int direction,
            int agcIndex, int kbps) throws WrapperException
    {
        setAggregateGcBwByLink(api, direction/* dir*/, linkId/*linkId*/, agcIndex, kbps);
    }

    /**
     * Sends all entries in one batched command. The CIR and AL arrays are built here with one 0 or
     * 5 per agcIndices entry, so the links, directions and kbps arrays should have the same
     * length.
     */
    public static void setAgcBwByLinkMany(Api api, Object[] links,
            Object[] directions, Object[] agcIndices, Object[] kbps)
            throws WrapperException
    {
        setAggeregateLimiterBandwidthCfgLinkMany(api, 0/*slot*/, directions, agcIndices, links, kbps);
    }

    /**
     * Uses CARDS_SetAggeregateLimiterBandwidthCfg on slot 0, where kbps is a single rate and not
     * split into CIR and PIR.
     */
    public static void setAgcBw(Api api, int direction, int agcIndex, int kbps)
            throws WrapperException
    {
        setAggregateGcBw(api, direction, agcIndex, kbps);
    }

    /**
     * Worked case: setAgcBwEx(api, 1, 4, 2000) sends direction 1, index 4, CIR -1, PIR 2000, AL
     * -1, name "?" and parent -2, which goes out as 4294967294.
     */
    public static void setAgcBwEx(Api api, int direction, int agcIndex,
            int kbps) throws WrapperException
    {
        setAgcBwEx(api, direction, agcIndex, 
                CIR_PIR_AL_DONT_CARE_VALUE.intValue(),/*set default no value*/ 
                kbps, 
                CIR_PIR_AL_DONT_CARE_VALUE.intValue()/*set default no value*/, NAME_DONT_CARE_VALUE/*set default no value*/);
    }

    /**
     * Fills in the don't-care parent (-2); the shared builder then widens it to 4294967294.
     */
    public static void setAgcBwEx(Api api, int direction, int agcIndex, int cir,
            int pir, int al, String name) throws WrapperException
    {
        logcat.info("In Method 1");
	logcat.info("AGC Index"+agcIndex);
	logcat.info("PIR"+pir);
	logcat.info("Names"+name);
	
        setAggeregateLimiterBandwidthCfgEx(api, direction, agcIndex, cir,
                pir, al, name, SeCardsApi.PARENT_DONT_CARE_VALUE_INT);
    }

    /**
     * Passes the caller's parent through. -1 and -2 are widened to their unsigned long forms, and
     * any other value is sent as its signed long value.
     */
    public static void setAgcBwEx(Api api, int direction, int agcIndex, int cir,
            int pir, int al, String name, int parent) throws WrapperException
    {
        logcat.info("In Method 2");
	logcat.info("AGC Index"+agcIndex);
	logcat.info("PIR"+pir);
	logcat.info("Names"+name);
	
        setAggeregateLimiterBandwidthCfgEx(api, direction, agcIndex, cir,
                pir, al, name, parent);
    }

    /**
     * Changes only the name and parent; the builder sends -1 for CIR, PIR and AL.
     */
    public static void setParentAgcBwEx(Api api, int direction, int agcIndex,
            String name, int parent) throws WrapperException
    {
        setAggeregateParentLimiterBandwidthCfgEx(api, direction, agcIndex, name, parent);        
    }

    /**
     * The parents arrive as Integer[], so the batch builder converts each element to Long, turning
     * -1 and -2 into the unsigned markers.
     */
    public static void setParentAgcBwExMany(Api api, Integer[] directions, Integer[] agcIndexs,
            String[] names, Integer[] parents) throws WrapperException
    {
        setAggeregateParentLimiterBandwidthCfgExMany(api, directions, agcIndexs, names, parents);
    }
    
    /**
     * Batched form of setAgcBw for slot 0; the three arrays are sent as given.
     */
    public static void setAgcBwMany(Api api, Object[] directions,
            Object[] agcIndices, Object[] kbps) throws WrapperException
    {
        setAggeregateLimiterBandwidthCfgMany(api, 0/*slot*/, directions, agcIndices, kbps);
    }

    public static void setAgcBwExMany(Api api, Object[] directions,
            Object[] agcIndices, Object[] pirs, String[] names)
            throws WrapperException
    {
		// The logging loop reads agcIndices, pirs and names at each index of directions. Each of
		// those arrays must be at least as long as directions, or ArrayIndexOutOfBoundsException
		// stops the call before anything is sent.
		logcat.info("In Method 3");
		for (int i = 0; i < directions.length; i++) {
			logcat.info("AGC Index"+agcIndices[i]);
			logcat.info("PIR"+pirs[i]);
			logcat.info("Names"+names[i]);
		}
       
        
        // The parents are already Long, so convertObjectArrayDynamicAgcIndex returns this array
        // unchanged, and every entry goes out as 4294967295.
        Long[] nullParents = new Long[directions.length];
        Arrays.fill(nullParents, DEFAULT_NULL_DYNAMIC_AGC_LONG_OBJ);
        
        // Every slot of cirs holds the same Integer 0 object, and every slot of als holds the same
        // Integer 5 object.
        Integer[] cirs = new Integer[directions.length];
        Arrays.fill(cirs, DEFAULT_CIR_VALUE);
        
        Integer[] als = new Integer[directions.length];
        Arrays.fill(als, DEFAULT_AL_VALUE);
        setAggeregateLimiterBandwidthCfgExMany(api, directions, agcIndices, cirs, pirs, als, names, nullParents);
    }

    public static void setAgcBwExMany(Api api, Object[] directions, Object[] agcIndexes, Object[] cirs,
            Object[] pirs, Object[] als, String[] names) throws WrapperException
    {
        // Like the overload above, but with caller-supplied CIR and AL arrays; the parents are
        // again all 4294967295.
        logcat.info("In Method 4");
	for(int i =0;i<directions.length;i++)
	{
		logcat.info("AGC Index"+agcIndexes[i]);
		logcat.info("CIR"+cirs[i]);
		logcat.info("PIR"+pirs[i]);
		logcat.info("Names"+names[i]);
	}
        
        Long[] nullParents = new Long[directions.length];
        Arrays.fill(nullParents, DEFAULT_NULL_DYNAMIC_AGC_LONG_OBJ);
        
        setAggeregateLimiterBandwidthCfgExMany(api, directions, agcIndexes, cirs, pirs, als, names, nullParents);        
    }
    
    public static void setAgcBwExMany(Api api, Object[] directions, Object[] agcIndexes, Object[] cirs,
            Object[] pirs, Object[] als, String[] names, Object[] parents) throws WrapperException
    {
        // The parents go through convertObjectArrayDynamicAgcIndex. Only an array whose runtime
        // type is Integer[] is rewritten, so an Object[] holding Integers, or a Long[], is sent
        // unchanged.
        logcat.info("In Method 5");
	for(int i =0;i<directions.length;i++)
	{
		logcat.info("AGC Index"+agcIndexes[i]);
		logcat.info("CIR"+cirs[i]);
		logcat.info("PIR"+pirs[i]);
		logcat.info("Names"+names[i]);
	}
        
        setAggeregateLimiterBandwidthCfgExMany(api, directions, agcIndexes, cirs, pirs, als, names, parents);        
    }    
    /**
     * With a null name, only the bandwidth call is made.
     */
    public static void setGcBwByLink(Api api, int linkId, int direction,
            int gcIndex, int kbps) throws WrapperException
    {
        setGcBwAndNameByLink(api, linkId, direction, gcIndex, null, kbps);
    }

    public static void setTotalLinkByLink(Api api, int linkId, int direction,
            int kbps, String platformType) throws WrapperException
    {
        // platformType must not be null, and the match is case-sensitive, so "se100" keeps burst
        // 50000.
        int burstVal = BURST_VAL_50000;
        if (platformType.equals("SE100"))
        {
            burstVal = BURST_VAL_5000;
        }
        // Sets the total rate through the GMAC command for slot 0, with the direction normalized
        // by getDirectionObject.
        setGmacBandwidthCfgByLink(api, 0/*slot*/, linkId, direction, kbps, burstVal);
    }

    public static void resetGlobalControllersToDefault(Api api) throws WrapperException
    {
        // One command resets the limiters of slot 0; no per-limiter values are sent.
        setLimiterBandwidthToDefaultToAllCfgFast(api, 0/*slot*/);
    }

    public static void resetAggregatedGlobalControllersToDefault(Api api) throws WrapperException
    {
        // One command resets the aggregate limiters of slot 0.
        setAggeregateLimiterBandwidthToDefaultToAllCfgFast(api, 0/*slot*/);        
    }
    
    public static void  resetAggregatedGlobalControllersAndGlobalControllersToDefault(Api api) throws WrapperException
    {
        // One command resets both the aggregate limiters and the limiters of slot 0.
        setAGCAndGCLimiterBandwidthToDefaultToAllCfgFast(api, 0/*slot*/);        
    }

    public static void setTrafficMirroringServerGroups(Api api, int ServerGroupId) throws WrapperException
    {
     	// Generic set with opcode 308: argId1 is the server group id, argId3 is 1, and argId2,
     	// argId4 and the slot are Integer 0.
     	Arguments inArgs = new Arguments(new String[]{ARG_SLOT_STR, ARG_OP_CODE_STR, ARG_ID1_STR, ARG_ID2_STR, ARG_ID3_STR, ARG_ID4_STR},
     			new Object[]{ZERO_INTEGER_OBJ, new Integer(308), new Integer(ServerGroupId), ZERO_INTEGER_OBJ, new Integer(1), ZERO_INTEGER_OBJ});
     	SeInvoker.wrappedFuncInvoke(api, VAS_genericSet, inArgs);
    }
    
    public static void  disableTrafficMirroringServerGroups(Api api, int ServerGroupId) throws WrapperException
    {
     	// Same call as setTrafficMirroringServerGroups except that argId3 is 0.
     	Arguments inArgs = new Arguments(new String[]{ARG_SLOT_STR, ARG_OP_CODE_STR, ARG_ID1_STR, ARG_ID2_STR, ARG_ID3_STR, ARG_ID4_STR},
     			new Object[]{ZERO_INTEGER_OBJ, new Integer(308), new Integer(ServerGroupId), ZERO_INTEGER_OBJ, ZERO_INTEGER_OBJ, ZERO_INTEGER_OBJ});
     	SeInvoker.wrappedFuncInvoke(api, VAS_genericSet, inArgs);
    }
    
    public static void setTrafficForwardingServerGroups(Api api, int ServerGroupId) throws WrapperException
    {
     	// Sends exactly the same argument values that disableTrafficMirroringServerGroups sends.
     	Arguments inArgs = new Arguments(new String[]{ARG_SLOT_STR, ARG_OP_CODE_STR, ARG_ID1_STR, ARG_ID2_STR, ARG_ID3_STR, ARG_ID4_STR},
     			new Object[]{ZERO_INTEGER_OBJ, new Integer(308), new Integer(ServerGroupId), ZERO_INTEGER_OBJ, ZERO_INTEGER_OBJ, ZERO_INTEGER_OBJ});
     	SeInvoker.wrappedFuncInvoke(api, VAS_genericSet, inArgs);
    }    // IMPLEMENTATION using different SE Commands 

    private static void setAggeregateLimiterBandwidthCfg(Api api, int slot,
            int direction, int agcIndex, int kbps)
            throws WrapperException
    {
        // Single-entry form. The direction passes through getDirectionObject, so any non-zero
        // value is sent as 1.
        Arguments inArgs = new Arguments(new String[] {SLOT_STR, 
            DIRECTION_STR, AGC_INDEX_STR, KBPS_STR },
            new Object[] {new Integer(slot),
                        getDirectionObject(direction), new Integer(agcIndex), new Integer(kbps)});
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateLimiterBandwidthCfg, inArgs);        
    }

	private static void setAggeregateLimiterBandwidthCfgMany(Api api, int slot,
			Object[] directions, Object[] agcIndices, Object[] kbps)
			throws WrapperException {
		// The directions, indexes and kbps arrays are each sent as one value; the first two use
		// plural keys, while kbps keeps the singular key.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR, DIRECTIONS_STR,
				AGC_INDEXES_STR, KBPS_STR }, new Object[] { new Integer(slot),
				directions, agcIndices, kbps });
		SeInvoker.wrappedFuncInvoke(api,
				CARDS_setAggeregateLimiterBandwidthCfgMany, inArgs);
	}

	private static void setAggeregateLimiterBandwidthCfgLink(Api api, int slot,
			int direction, int agcIndex, int linkId, int kbps)
			throws WrapperException {
		// Sends linkId under port_index with CIR 0, PIR set to kbps and AL 5, so this path cannot
		// set a caller-chosen CIR or AL.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR, DIRECTION_STR,
				AGC_INDEX_STR, PORT_INDEX_STR, CIR_STR, PIR_STR, AL_STR },
				new Object[] { new Integer(slot), getDirectionObject(direction),
						new Integer(agcIndex), new Integer(linkId),
						ZERO_INTEGER_OBJ, new Integer(kbps), new Integer(5) });
		SeInvoker.wrappedFuncInvoke(api,
				CARDS_SetAggeregateLimiterBandwidthCfgPort, inArgs);
	}    

	private static void setAggeregateLimiterBandwidthCfgLinkMany(Api api,
			int slot, Object[] directions, Object[] agcIndices, Object[] links,
			Object[] kbps) throws WrapperException {
		// The CIR and AL arrays are sized from agcIndices.length; the kbps array is sent unchanged
		// as the PIR array.
		Object[] cirArray = createObjectArrayFromValue(0, agcIndices.length);
		Object[] alArray = createObjectArrayFromValue(5, agcIndices.length);

		Arguments inArgs = new Arguments(new String[] { SLOT_STR, DIRECTIONS_STR,
				AGC_INDEXES_STR, PORT_INDEXES_STR, CIRS_STR, PIRS_STR, ALS_STR },
				new Object[] { new Integer(slot), directions, agcIndices, links,
						cirArray, kbps, alArray });
		SeInvoker.wrappedFuncInvoke(api,
				CARDS_setAggeregateLimiterBandwidthCfgPortMany, inArgs);
	}
    
    private static void setAggeregateLimitersEnabled(Api api, int slot,
            boolean enable) throws WrapperException
    {
        // The enable flag is boxed as a Boolean for the remote call.
        Arguments inArgs = new Arguments(new String[] { SLOT_STR, ENABLE_STR },
                new Object[] { new Integer(slot), new Boolean(enable)});
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateLimitersEnabled, inArgs);
        
    }


	private static void setAggregateGcBwByLink(Api api, int direction,
			int linkId, int agcIndex, int kbps) throws WrapperException {
		// Takes direction before linkId and passes agcIndex before linkId, matching the order of
		// setAggeregateLimiterBandwidthCfgLink.
		setAggeregateLimiterBandwidthCfgLink(api, 0/* slot */, direction,
				agcIndex, linkId, kbps);
	}

	private static void setAggregateGcBw(Api api, int direction, int agcIndex,
			int kbps) throws WrapperException {
		// Fixes slot 0 and forwards the values unchanged.
		setAggeregateLimiterBandwidthCfg(api, 0/* slot */, direction, agcIndex,
				kbps);
	}
    
    public static void setGcBwAndNameByLink(Api api, int linkId, int direction, int gcIndex, 
            String name, int kbps)
        throws WrapperException        
    {
        // Two separate remote calls in order: the bandwidth is set first. If the name call then
        // fails, the new bandwidth stays applied.
        setLimiterBandwidthCfgByLink(api, 0 /*slot*/, linkId, direction, gcIndex, kbps);
        if (name != null)
        {
            setLimiterNameByLink(api, 0 /*slot*/, linkId, direction, gcIndex, name);
        }
    }
    
    public static void setGcBwAndNameByLinkMany(Api api, 
            Object[] linkIds, Object[] directions, Object[] gcIndices,
            Object[] names, Object[] kbps)
        throws WrapperException
    {
        // Both batched calls always run, even when names holds nulls. A failure in the name call
        // leaves the bandwidths that were already sent in place.
        setLimiterBandwidthCfgByLinkMany(api, 0/*slot*/, linkIds, directions, gcIndices, kbps);
        setLimiterNameByLinkMany(api, 0/*slot*/, linkIds, directions, gcIndices, names);
    }

    private static void setGmacBandwidthCfgByLink(Api api, int slot, int linkId, int direction,
			int kbps, int burst) throws WrapperException {

		// The burst key is written inline; the direction is normalized to 0 or 1.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR, LINKID_STR,
				DIRECTION_STR, KBPS_STR, "burst" }, new Object[] {
				new Integer(slot), new Integer(linkId), getDirectionObject(direction),
				new Integer(kbps), new Integer(burst) });
		SeInvoker.wrappedFuncInvoke(api,
				CARDS_SetGmacBandwidthCfgByLink, inArgs);
	}

	private static void setLimiterBandwidthCfgByLink(Api api, int slot, int linkId,
			int direction, int queue, int kbps) throws WrapperException {

		// Unlike the sibling setters, this one boxes direction as a plain Integer through
		// toObjectArray, so a value such as 7 is sent as 7 and not as 1. The gcIndex is sent under
		// the queue key.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR, LINKID_STR,
				DIRECTION_STR, QUEUE_STR, KBPS_STR }, toObjectArray(new int[] { slot,
				linkId, direction, queue, kbps }));
		SeInvoker.wrappedFuncInvoke(api, CARDS_SetLimiterBandwidthCfgByLink,
				inArgs);
	}
    
	private static void setLimiterBandwidthCfgByLinkMany(Api api, int slot,
			Object[] linkIds, Object[] directions, Object[] indices, Object[] kbps)
			throws WrapperException {

		// Sends the limiter index array under the limiters key, with the linkIds key written
		// inline.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR,
				"linkIds", DIRECTIONS_STR, LIMITERS_STR, KBPS_STR }, new Object[] {
				new Integer(slot), linkIds, directions, indices, kbps });
		SeInvoker.wrappedFuncInvoke(api, CARDS_setLimiterBandwidthCfgByLinkMany,
				inArgs);
	}

	private static void setLimiterNameByLink(Api api, int slot, int linkId,
			int direction, int queue, String name) throws WrapperException {
		// Only reached with a non-null name from setGcBwAndNameByLink; the queue value is the
		// gcIndex.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR, LINKID_STR,
				DIRECTION_STR, QUEUE_STR, NAME_STR }, new Object[] {
				new Integer(slot), new Integer(linkId), getDirectionObject(direction),
				new Integer(queue), name });
		SeInvoker.wrappedFuncInvoke(api, CARDS_SetLimiterNameByLink, inArgs);
	}

	private static void setLimiterNameByLinkMany(Api api, int slot,
			Object[] linkIds, Object[] directions, Object[] limiters, Object[] names)
			throws WrapperException {

		// Same layout as setLimiterBandwidthCfgByLinkMany, with the names array under the inline
		// names key in place of kbps.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR,
				"linkIds", DIRECTIONS_STR, LIMITERS_STR, "names" }, new Object[] {
				new Integer(slot), linkIds, directions, limiters, names });
		SeInvoker.wrappedFuncInvoke(api, CARDS_setLimiterNameByLinkMany, inArgs);
	}
     
	private static void setServicePrioritizationMode(Api api, int slot,
			boolean isGlobal) throws WrapperException {
		// The boolean goes under the isGlobal key as a boxed Boolean.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR, "isGlobal" },
				new Object[] { new Integer(slot), new Boolean(isGlobal) });
		SeInvoker.wrappedFuncInvoke(api, CARDS_SetServicePrioritizationMode,
				inArgs);
	}
	
    private static void setAGCAndGCLimiterBandwidthToDefaultToAllCfgFast(Api api, int slot) throws WrapperException
    {
        // Sends only the slot.
        Arguments inArgs = new Arguments(new String[] { SLOT_STR },
                new Object[] { new Integer(slot)});
        SeInvoker.wrappedFuncInvoke(api, CARDS_setAGCAndGCLimiterBandwidthToDefaultToAllCfgFast, inArgs);
    }

	private static void setLimiterBandwidthToDefaultToAllCfgFast(Api api, int slot)
			throws WrapperException {
		// Sends only the slot.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR },
				new Object[] { new Integer(slot) });
		SeInvoker.wrappedFuncInvoke(api,
				CARDS_setLimiterBandwidthToDefaultToAllCfgFast, inArgs);
	}
    
	private static void setAggeregateLimiterBandwidthToDefaultToAllCfgFast(
			Api api, int slot) throws WrapperException {
		// Sends only the slot.
		Arguments inArgs = new Arguments(new String[] { SLOT_STR },
				new Object[] { new Integer(slot) });
		SeInvoker
				.wrappedFuncInvoke(api,
						CARDS_setAggeregateLimiterBandwidthToDefaultToAllCfgFast,
						inArgs);
	}
    
	private static Object[] toObjectArray(int[] intArray) {
		// Boxes each int in order; for example, {0, 3, 1, 2, 5000} becomes five Integers with the
		// same values. An empty input gives an empty Object[].
		ArrayList list = new ArrayList(intArray.length);

		for (int idx = 0; idx < intArray.length; idx++) {
			list.add(new Integer(intArray[idx]));
		}

		return list.toArray(new Object[0]);
	}

	/**
	 * This method create an object array and fill it with the given value.
	 */
	private static Object[] createObjectArrayFromValue(int value, int arraySize) {
		// Every position holds the same Integer instance. A size of 0 gives an empty array, and a
		// negative size makes the ArrayList constructor throw IllegalArgumentException.
		ArrayList list = new ArrayList(arraySize);

		Integer valueObject = new Integer(value);

		for (int idx = 0; idx < arraySize; idx++) {
			list.add(valueObject);
		}
		return list.toArray(new Object[0]);
	}
    
    private static int getMaxLinkOld(SessionObject sessionObject) throws Exception
    {
	Object[] arguments = null;
	String[] signature = null;
	Object obj = null;
	Arguments args = null;
	int ports;

	// Fallback that invokes the functionality MBean directly through the session with a
	// java.lang.Integer signature, instead of going through SeInvoker.
	arguments = new Object[] { ZERO_INTEGER_OBJ };
	signature = new String[] { Integer.class.getName() };
	obj = sessionObject.invoke(MBeanNames.FUNCTIONALITY,
			"CARDS_GetMinMaxGbInterface", arguments, signature);
	// The raw reply is cast to Object[] and wrapped so that values can be read by key.
	args = new Arguments((Object[]) obj);
	ports = args.getAsInteger("numPorts");
	// Any GbE ports give 1 Gbps. Otherwise the first invalid FE port among 1 to 32 gives 100 Mbps.
	if (ports > 0)
	{
	    return BW_1GBPS;
	}
	else
	{
	    signature = new String[] { Integer.class.getName(), Integer.class.getName() };
	    for (int portId = 1; portId <= PORT_ID_32; portId++)
	    {
		arguments = new Object[] { ZERO_INTEGER_OBJ, new Integer(portId) };
		obj = sessionObject.invoke(MBeanNames.FUNCTIONALITY, "NETWORK_FEI_IsPortValid", arguments, signature);
		args = new Arguments((Object[]) obj);

		if (!args.getAsBoolean(IS_VALID_STR))
		{
		    return BW_100MBPS;
		}
	    }
	}
	// Reached only when all 32 FE ports report valid; fetchTotalBwLimit wraps this exception in a
	// WrapperException.
	throw new RuntimeException("Unable to determine link BW");
    }
	
	public static int getNumberOfPorts(Api api) throws WrapperException
	{
        // This command takes its slot under slotNumber, not slot, and the count is read from the
        // trafficPort result.
        Arguments getBWInArgs = new Arguments(new String[]{ SLOT_NUMBER_STR },
                                    new String[]{ ZERO_STRING_OBJ });

        Arguments getBWOutArgs = SeInvoker.wrappedFuncInvoke(api, NETWORK_getNumberOfPorts, getBWInArgs);

        return getBWOutArgs.getAsInteger("trafficPort");

	}
	
	public static int getMaxLinkAndNetworkSideBandwidth(Api api) throws WrapperException
	{
        // Same query as fetchTotalBwLimit but without its fallback, so any failure reaches the
        // caller.
        Arguments getBWInArgs = new Arguments(new String[]{ SLOT_STR, LINKID_STR, DIRECTION_STR },
                                new String[]{ ZERO_STRING_OBJ, ZERO_STRING_OBJ, ZERO_STRING_OBJ });

        Arguments getBWOutArgs = SeInvoker.wrappedFuncInvoke(api,
                CARDS_GetMaxLinkAndNetworkSideBandwidth, getBWInArgs);

        return getBWOutArgs.getAsInteger(KBPS_STR);

	}

	
    // **************************** Operate Aggeregate services **************************** 
    private static void setAggeregateLimiterBandwidthCfgExMany(Api api,
            Object[] directions, Object[] agcIndexes, Object[] cirs, Object[] pirs,
            Object[] als, String[] names, Object[] parentes) throws WrapperException
    {
        // Integer parents are sent to the SE as unsigned Long values
        Object[] parentLong = convertObjectArrayDynamicAgcIndex(parentes);
        // No slot key is sent. The CIR, PIR, AL and name arrays go under the singular keys, and
        // the parents go in their converted form.
        Arguments inArgs = new Arguments(new String[] { DIRECTIONS_STR, AGC_INDEXES_STR, 
                        CIR_STR, PIR_STR, AL_STR, NAME_STR, PARENT_STR },
                        new Object[] { directions, agcIndexes, cirs, pirs, als,
                                names, parentLong });
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateLimiterBandwidthCfgExMany, inArgs);
    }

    private static void setAggeregateLimiterBandwidthCfgEx(Api api, int direction,
            int agcIndex, int cir, int pir, int al, String name, int parent) throws WrapperException
    {
        // -1 becomes 4294967295 and -2 becomes 4294967294; all other values are widened with their
        // sign.
        long parentLong = convertBasicTypeDynamicAgcIndex(parent);
           
        Arguments inArgs = new Arguments(new String[] {DIRECTION_STR,
		                                      AGC_INDEX_STR, CIR_STR, PIR_STR, AL_STR, NAME_STR, PARENT_STR},
                                    new Object[] {getDirectionObject(direction),
		                                 new Integer(agcIndex), new Integer(cir), new Integer(pir), new Integer(al),
		                                 name, new Long(parentLong)});
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateLimiterBandwidthCfgEx, inArgs);        
    }
    
    private static void setAggeregateParentLimiterBandwidthCfgEx(Api api, int direction, int agcIndex, 
            String name, int parent) throws WrapperException
    {
        // The Integer constants are unboxed to the int -1 for CIR, PIR and AL.
        setAggeregateLimiterBandwidthCfgEx(api, direction, agcIndex, CIR_PIR_AL_DONT_CARE_VALUE, 
                                        CIR_PIR_AL_DONT_CARE_VALUE, CIR_PIR_AL_DONT_CARE_VALUE, name, parent);
    }
    
    private static void setAggeregateParentLimiterBandwidthCfgExMany(Api api, Object[] directions, Object[] agcIndexes,
            String[] names, Object[] parents) throws WrapperException
    {
        // One array filled with -1 serves as the CIR, PIR and AL arrays alike.
        Integer[] cirPirAlsDoneCare = new Integer[agcIndexes.length];
        Arrays.fill(cirPirAlsDoneCare, CIR_PIR_AL_DONT_CARE_VALUE);
        setAggeregateLimiterBandwidthCfgExMany(api, directions, agcIndexes, cirPirAlsDoneCare, cirPirAlsDoneCare, cirPirAlsDoneCare, names, parents);
    }

    public static void setAggeregateDynamicLimiterBandwidthCfgMany(Api api,
            Object[] directions, Object[] agcIndexes, Object[] cirs, Object[] pirs,
            Object[] als, Object[] names) throws WrapperException
    {
        // The parents array takes its length from names, and every entry is 4294967295. Being
        // Long[], it passes the converter unchanged.
        Long[] parents = new Long[names.length];
        Arrays.fill(parents, DEFAULT_NULL_DYNAMIC_AGC_LONG_OBJ);
        setAggeregateDynamicLimiterBandwidthCfgMany(api, directions, agcIndexes, cirs, pirs, als, names, parents);
    }

    private static void setAggeregateDynamicLimiterBandwidthCfgMany(Api api,
            Object[] directions, Object[] agcIndexes, Object[] cirs, Object[] pirs,
            Object[] als, Object[] names, Object[] parents) throws WrapperException
    {
        // Integer parents are sent to the SE as unsigned Long values
        Object[] parentLong = convertObjectArrayDynamicAgcIndex(parents);
        // Same keys as the static batch builder, but sent to the dynamic limiter command.
        Arguments inArgs = new Arguments(new String[] { DIRECTIONS_STR, AGC_INDEXES_STR, 
                        CIR_STR, PIR_STR, AL_STR, NAME_STR, PARENT_STR },
                        new Object[] { directions, agcIndexes, cirs, pirs, als,
                                names, parentLong });
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateDynamicLimiterBandwidthCfgMany, inArgs);
    }

    public static void setAggeregateDynamicLimiterBandwidthCfg(Api api,
            int direction, int agcIndex, int cir, int pir, int al, String name)
            throws WrapperException
    {
        // Writes all values on one log line before the call.
        StringBuffer report1 = new StringBuffer();
        report1.append("Added CIR, PIR .. \n").append(pir).append(", CIR ").append(cir);
        report1.append(", AL ").append(al).append(" to agc name ").append(name);
        report1.append(", index ").append(agcIndex).append(", direction ");
        report1.append(direction);
        logcat.info(report1.toString());
        // Uses parent -1, which goes out as 4294967295.
        setAggeregateDynamicLimiterBandwidthCfg(api, direction, agcIndex, cir, pir, al, name,
        		DEFAULT_NULL_DYNAMIC_AGC_INT);
    }

    public static void setAggeregateDynamicLimiterBandwidthCfg(Api api,
            int direction, int agcIndex, int cir, int pir, int al, String name,
            int parent) throws WrapperException
    {
        // Converts the parent the same way as the static setter and normalizes the direction.
        long parentLong = convertBasicTypeDynamicAgcIndex(parent);
        Arguments inArgs = new Arguments(new String[] {DIRECTION_STR, AGC_INDEX_STR,
                    CIR_STR, PIR_STR, AL_STR, NAME_STR, PARENT_STR},
                 new Object[] {getDirectionObject(direction), new Integer(agcIndex),
                    new Integer(cir), new Integer(pir), new Integer(al),
                     name, new Long(parentLong)});
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateDynamicLimiterBandwidthCfg, inArgs);
    }

    private static void setAggeregateLimitersActive(Api api, boolean active)
            throws WrapperException
    {
        // Sends only the active flag, with no slot key.
        Arguments inArgs = new Arguments(new String[] { ACTIVE_STR },
                new Object[] { new Boolean(active) });
        SeInvoker.wrappedFuncInvoke(api, CARDS_SetAggeregateLimitersActive, inArgs);
    }

    private static boolean getAggeregateLimitersActive(Api api)
            throws WrapperException
    {
        // Empty key and value arrays: the command takes no arguments, and only isActive is read
        // from the reply.
        Arguments inArgs = new Arguments(new String[] {}, new Object[] {});
        Arguments outArgs = SeInvoker.wrappedFuncInvoke(api, CARDS_GetAggeregateLimitersActive, inArgs);
        return outArgs.getAsBoolean(IS_ACTIVE_STR);
    }

    private static int getMaxLimiterByLink(Api api, int slot, int direction)
            throws WrapperException
    {
        // The link id is fixed at 0, whatever the caller's context.
        Arguments inArgs = new Arguments(new String[] {SLOT_STR, LINKID_STR, DIRECTION_STR},
                new Object[] {new Integer(slot), ZERO_INTEGER_OBJ, getDirectionObject(direction)});
        Arguments outArgs = SeInvoker.wrappedFuncInvoke(api, CARDS_getMaxLimiterByLink, inArgs);
        return outArgs.getAsInteger(MAX_GB_LIMITER_STR);
        
    }
    
    public static int getMaxDynamicLimiter(Api api, int slot)
            throws WrapperException
    {
        // Sends no arguments and reads maxDynamicAGCIndex from the reply.
        Arguments inArgs = new Arguments(new String[] {}, new Object[] {});
        Arguments outArgs = SeInvoker.wrappedFuncInvoke(api, CARDS_GetMaxDynamicLimiter, inArgs);
        return outArgs.getAsInteger(MAX_DYNAMIC_AGC_INDEX_STR);
    }

    private static boolean getAggeregateLimitersIsTreeOK(Api api, int slot)
            throws WrapperException
    {
        // Sends no arguments and reads the is_ok flag.
        Arguments inArgs = new Arguments(new String[] {}, new Object[] {});
        Arguments outArgs = SeInvoker.wrappedFuncInvoke(api, CARDS_GetAggeregateLimitersIsTreeOK, inArgs);
        return outArgs.getAsBoolean(IS_OK_STR);
    }

    public static AgcInfo getAggeregateLimiterBandwidthCfgEx(Api api,
            int direction, int agcIndex, boolean counter) throws WrapperException
    {
        // The counter flag is sent as update_enforce. When it is false, the two rates are not read
        // and stay -1.
        Arguments inArgs = new Arguments(new String[] {DIRECTION_STR,
                AGC_INDEX_STR, UPDATE_ENFORCE_STR }, 
                new Object[] {getDirectionObject(direction), new Integer(agcIndex), new Boolean(counter)});

        Arguments arg = SeInvoker.wrappedFuncInvoke(api, CARDS_GetAggeregateLimiterBandwidthCfgEx, inArgs);
       
        if (arg != null)
        {
            String name = arg.getAsString(NAME_STR);
            // The parent is read as a Long and narrowed to int, so 4294967295 becomes -1 and
            // 4294967294 becomes -2, reversing the conversion done on send.
            int parentInt = arg.getAsLong(PARENT_STR).intValue();
            int pir = arg.getAsInteger(PIR_STR);
            int cir = arg.getAsInteger(CIR_STR);
            int al = arg.getAsInteger(AL_STR);
            
            long enforce_rate = -1;
            long actual_rate = -1;
            
            if (counter)
            {
                enforce_rate = arg.getAsLong(ENFORCE_RATE_STR);
                actual_rate = arg.getAsLong(ACTUAL_RATE_STR);
            }
            
            // Passes false as the last constructor argument; the dynamic getter passes true.
            return new AgcInfo(agcIndex, name, parentInt, pir, cir, al, 
        	    enforce_rate, actual_rate, false);
        }
        else
        {
            // A null reply yields a default AgcInfo instead of an exception, so callers cannot
            // detect the failure through a thrown error.
            logcat.info("***** something went wronge, CARDS_GetAggeregateLimiterBandwidthCfgEx return null *****");
            
            return new AgcInfo();
            
        }
        
    }

    public static AgcInfo getAggeregateDynamicLimiterBandwidthCfg(Api api,
            int direction, int agcIndex, boolean counter) throws WrapperException
    {
        // Same request layout as getAggeregateLimiterBandwidthCfgEx, sent to the dynamic limiter
        // command.
        Arguments inArgs = new Arguments(new String[] {DIRECTION_STR,
                AGC_INDEX_STR, UPDATE_ENFORCE_STR }, 
                new Object[] {getDirectionObject(direction), new Integer(agcIndex), new Boolean(counter)});

        Arguments arg = SeInvoker.wrappedFuncInvoke(api, CARDS_GetAggeregateDynamicLimiterBandwidthCfg, inArgs);
       
        if (arg != null)
        {
            String name = arg.getAsString(NAME_STR);
            // The same unsigned-to-signed narrowing as in the static getter.
            int parentInt = arg.getAsLong(PARENT_STR).intValue();
            int pir = arg.getAsInteger(PIR_STR);
            int cir = arg.getAsInteger(CIR_STR);
            int al = arg.getAsInteger(AL_STR);

            long enforce_rate = -1;
            long actual_rate = -1;
            
            if (counter)
            {
                enforce_rate = arg.getAsLong(ENFORCE_RATE_STR);
                actual_rate = arg.getAsLong(ACTUAL_RATE_STR);
            }
            
            // Passes true as the last constructor argument, unlike the static getter.
            return new AgcInfo(agcIndex, name, parentInt, pir, cir, al, 
        	    enforce_rate, actual_rate, true);
        }
        else
        {
            logcat.info("***** something went wronge, CARDS_GetAggeregateDynamicLimiterBandwidthCfg return null *****");
            return new AgcInfo();
        }
        
    }

    private static int getAggeregateLimiterBandwidthCfgPortEx(Api api,
            int direction, int agcIndex, int port_index)
            throws WrapperException
    {

        // Reads only the CIR value configured for one port index of the given limiter.
        Arguments inArgs = new Arguments(new String[] { DIRECTION_STR,
                AGC_INDEX_STR, PORT_INDEX_STR }, new Object[] {
                getDirectionObject(direction), new Integer(agcIndex),
                new Integer(port_index) });
        Arguments outArgs = SeInvoker.wrappedFuncInvoke(api,
                CARDS_GetAggeregateLimiterBandwidthCfgPortEx, inArgs);
        return outArgs.getAsInteger(CIR_STR);
    }

	public String toString() {
		// Returns Object's default text: the class name and hash code.
		return super.toString();
	}
    

    
    // **************************** "Private" utility **************************** 
    private static long convertBasicTypeDynamicAgcIndex(int parent)
    {
        // Worked values: -1 gives 4294967295L, -2 gives 4294967294L, 7 gives 7L, and -3 gives -3L,
        // because only the two markers are remapped.
        if (parent == DEFAULT_NULL_DYNAMIC_AGC_INT)
        {
            // -1 is sent to the SE as 0xffffffffL
            return DEFAULT_NULL_DYNAMIC_AGC_LONG;
        }   
        
        if (parent == PARENT_DONT_CARE_VALUE_INT)
        {
            // -2 is sent to the SE as 0xfffffffeL
            return PARENT_DONT_CARE_VALUE_LONG;
        }
        
        return parent;
    }    
    
    private static Object[] convertObjectArrayDynamicAgcIndex(Object[] parentes)
    {        
        // Checks the runtime array type, so an Object[] that happens to hold Integers is returned
        // as is. A null input also comes back unchanged, because instanceof is false for null.
        if (!(parentes instanceof Integer[]))
        {
            return parentes;
        }

    	Long parentsLong[] = new Long[parentes.length];
        for (int idx = 0 ; 
        idx < parentes.length ; 
        ++idx)
        {
            // A null element throws NullPointerException when unboxed; other values are checked
            // against the two markers.
            int parentInt = ((Integer)parentes[idx]).intValue();
        	if (parentInt == DEFAULT_NULL_DYNAMIC_AGC_INT)
        	{
        	    parentsLong[idx] = DEFAULT_NULL_DYNAMIC_AGC_LONG_OBJ;
        	}
        	else
        	if (parentInt == PARENT_DONT_CARE_VALUE_INT)
        	{
        		parentsLong[idx] = PARENT_DONT_CARE_VALUE_LONG_OBJ;
        	}
        	else
        	{
        	    parentsLong[idx] = new Long(parentInt);
        	}
        }
        return parentsLong;
    }

    public static final String objectArrayToString(final Object[] arr, final String separator )
    {
      // Null or empty input returns null, not "". Otherwise the separator goes between elements
      // only, so {1, null, 3} with ", " gives "1, null, 3".
      if(arr == null || arr.length == 0) return null;
      StringBuffer newstr = new StringBuffer();
      int arrLength = arr.length;
      for(int i =0; i < arrLength; i++)
      {
        newstr.append(arr[i]);
        if(i != (arrLength -1))
        {
          newstr.append(separator);
        }
      }
      return newstr.toString();
    }
}
