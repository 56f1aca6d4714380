package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * Internal wrapper class - used to implement policy APIs in this package - not
 * likely to be used by client of API.
 */
public class SeTosMarkingApi {
    /**
     * Downstream direction for tos marking - note that this is an SE specific
     * constant - not relevant to other application based on Engage.
     */
    public static final int DIRECTION_DOWNSTREAM = 1;
    /**
     * Upstream direction for tos marking
     */
    public static final int DIRECTION_UPSTREAM = 0;

    /**
     * Enable/disable the upstream tos marking on a live slot, for a given link
     * @param api
     *                Login session
     * @param link
     *                actual link number in the SE for the slot which has been
     *                established already
     * @param enable
     *                Whether marking is to be enabled (true) or disabled
     *                (false)
     * @throws WrapperException
     *                 Any exceptions are propagated up with this exception type.
     */
    public static void setToSMarkingUpstreamEnabled(Api api, int link,
            boolean enable) throws WrapperException {
        // The direction is boxed because the remote call takes its arguments as objects.
        setTosMarkingEnabled(api, link, new Integer(
                DIRECTION_UPSTREAM), enable);
    }

    /**
     * Enable/disable the downstream tos marking on a live slot, for a given
     * link
     * @param api
     *                Login session
     * @param link
     *                actual link number in the SE for the slot which has been
     *                established already
     * @param enable
     *                Whether marking is to be enabled (true) or disabled
     *                (false)
     * @throws WrapperException
     *                 Any exceptions are propagated up with this exception type.
     */
    public static void setToSMarkingDownstreamEnabled(Api api, int link,
            boolean enable) throws WrapperException {
        setTosMarkingEnabled(api, link, new Integer(
                DIRECTION_DOWNSTREAM), enable);
    }
    
    /**
     * Internal utility method that builds the arguments for this type of action
     * and calls the appropriate common invoker class.
     * @param api API object to use for this action
     * @param link Link id for this action
     * @param direction Upstream or downstream - use the constants for this
     * @param enable true if policy is to be enabled, false otherwise.
     * @throws WrapperException Any error in this action
     */
    private static void setTosMarkingEnabled(Api api, int link,
            Integer direction, boolean enable) throws WrapperException {
        // The slot is always 0 for this action.
        Integer slot = new Integer("0");
        // The names and values arrays are matched by position, so their order must stay in step.
        Arguments inArgs = new Arguments(new String[] { "slot", "linkId",
                "direction", "enable" }, new Object[] { slot,
                new Integer(link), direction, new Boolean(enable) });
        SeInvoker.wrappedFuncInvoke(api,"TOS_setTosMarkingActiveState", inArgs);
    }
    
    /**
     * Sets the ToS value for an entry of the ToS mapping table.
     * @param api The API Object
     * @param mappingTableIndex Index into the ToS mapping table - sent as a byte
     * @param tosMarkerValue ToS value to be set for this table index
     * @throws WrapperException Any errors.
     */
    public static void setToSMarkingValue(Api api, int mappingTableIndex,
            byte tosMarkerValue) throws WrapperException {
        // The table index is narrowed to a byte, so values outside -128..127 wrap; for example 200
        // becomes -56.
        Arguments inArgs = new Arguments(new String[] { "slot", "tosId",
                "tosValue" }, new Object[] { new Integer(0),
                new Byte((byte) mappingTableIndex), new Byte(tosMarkerValue) });
        SeInvoker.wrappedFuncInvoke(api, "TOS_modifyTosTableEntry", inArgs);
    }
}
