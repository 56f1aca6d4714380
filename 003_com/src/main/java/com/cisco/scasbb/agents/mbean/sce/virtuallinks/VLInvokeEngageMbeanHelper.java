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
                        // "[Ljava.lang.Integer;". Classes are loaded once and cached in static
                        // fields, and a concurrent first call may only load them twice, which does
                        // no harm.
                        String[] signature = {
                        integerArrayClass != null  ? integerArrayClass.getName(): (integerArrayClass = loadClass("[Ljava.lang.Integer;")).getName(),
                        integerArrayClass != null  ? integerArrayClass.getName(): (integerArrayClass = loadClass("[Ljava.lang.Integer;")).getName(),
                        stringArrayClass  != null  ? stringArrayClass.getName() : (stringArrayClass = loadClass("[Ljava.lang.String;")).getName()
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
        // Same caching pattern as above, applied to the single String parameter.
        String[] signature = { int.class.getName(), int.class.getName(),
                               (stringClass != null ? stringClass: (stringClass = loadClass("java.lang.String"))).getName() };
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

    static Class integerArrayClass;
    static Class stringArrayClass;
    static Class stringClass;

    /**
     * ClassNotFoundException is rethrown as an Error, since these JDK array and String classes
     * should always resolve.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
