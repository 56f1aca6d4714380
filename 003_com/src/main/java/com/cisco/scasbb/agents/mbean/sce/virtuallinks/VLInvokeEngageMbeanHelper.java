package com.cisco.scasbb.agents.mbean.sce.virtuallinks;

import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * VLInvokeEngageMbeanHelper class
 * reuses the given connection, the connection isn't closed.
 *
 */
public class VLInvokeEngageMbeanHelper {
    /**
     * The logger is registered under VirtualLinksManager, so these debug lines follow that class's
     * log level.
     */
    private static Logger logcat = Logger.getLogger(VirtualLinksManager.class);

    /**
     * invoking setTimeBasedAggregatedGcValuesArray
     * @param api Api instance
     * @throws WrapperException
     */
    public static void invokeSetTimeBasedAggregatedGcValuesArray(Api api,
        Integer[] directions, Integer[] gcIds, String[] values) throws WrapperException {
        //invoking
        Object[] params = { directions, gcIds, values};
                        // The signature holds JMX type names; Integer[] is written
                        // "[Ljava.lang.Integer;".
                        String[] signature = {
                        Integer[].class.getName(),
                        Integer[].class.getName(),
                        String[].class.getName()
                        };
        logcat.debug("setTimeBasedAggregatedGcValuesArray - (I)directions:" + Arrays.toString(directions) +
                     " - (I)gcIds:" + Arrays.toString(gcIds) + " - (S)values:" + Arrays.toString(values));
        api.invoke(EngageMBeanNames.ENGAGE_SE, "setTimeBasedAggregatedGcValuesArray", params,  signature);
    }

    /**
     * invoking getTimeBasedAggregatedGcValuesAsString
     * @param api Api to be used on invocation flow
     * @param direction the queried direction
     * @param gcId The global controller being queryed
     * @return a string representing the time based aggregated gc of the asked direction and gc ID
     * @throws WrapperException
     */
    public static String invokeGetTimeBasedAggregatedGcValuesAsString(Api api, Integer direction,
                                                                      Integer gcId) throws WrapperException {
        //invoking
        Object[] params = {direction, gcId};
                        // The signature declares primitive int while the params are boxed
                        // Integers, which a reflective call unboxes; a null direction or gcId
                        // fails on the remote side.
                        String[] signature = {
                        int.class.getName(), int.class.getName()
                        };
        logcat.debug("getTimeBasedAggregatedGcValuesAsString - (I)direction:" + direction +
                     " - (I)gcId:" + gcId);
        Object value = api.invoke(EngageMBeanNames.ENGAGE_SE, "getTimeBasedAggregatedGcValuesAsString", params, signature);

        // The cast throws ClassCastException if the operation returns something other than a
        // String.
        return (String) value;
    }

    /**
     * invoking setTimeBasedAggregatedGcValues
     * @param api Api instance
     * @throws WrapperException
     */
    public static void invokeSetTimeBasedAggregatedGcValues(Api api, Integer direction, Integer gcId,
                                                            String values) throws WrapperException {
        //invoking
        Object[] params = { direction, gcId, values};
        String[] signature = { int.class.getName(), int.class.getName(),
                               String.class.getName() };
        logcat.debug("invokeSetTimeBasedAggregatedGcValues - (I)direction:" + direction +
                     " - (I)gcId:" + gcId + " - (S)values:" + values);
        api.invoke(EngageMBeanNames.ENGAGE_SE, "setTimeBasedAggregatedGcValues", params,  signature);
    }

    /**
     * Set VirtualLink debug mode on/off
     * @param api Api to be used on invocation flow
     * @param flag boolean to indicate the selected 'on/off' flag
     * @throws WrapperException
     */
    public static void invokeSetVirtualLinkDebugMode(Api api, Boolean flag) throws WrapperException {
        //invoking
        Object[] params = { flag };
        String[] signature = { boolean.class.getName() };
        logcat.debug("invokeSetVirtualLinkDebugMode - (B)flag:" + flag);
        api.invoke(EngageMBeanNames.ENGAGE_SE, "setVirtualLinkDebugMode", params,  signature);
    }
}
