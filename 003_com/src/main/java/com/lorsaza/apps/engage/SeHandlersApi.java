/*
 * Runs the SE's global handlers through JMX: main logs in over RPC and asks the Engage SE MBean to
 * run the after-apply handler, while runAfterApplyHandler does the same work from inside an MBean
 * server. Running by name takes two calls in order: HND_getHandlerId turns the name into an index,
 * then HND_runGlobalHandler runs that index. Both calls go through wrappedFuncInvoke, which sends
 * one Arguments object to the functionality MBean and returns the reply as Arguments, or null.
 */
package com.lorsaza.apps.engage;

import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.MBeanServer;

import org.apache.log4j.Category;

/**
 * SeHandlersApi - runs global handlers of the SE.
 */
public class SeHandlersApi {

    /**
     * Passed as the trafficProcessor argument whenever a handler is run by name.
     */
    private final static int ALL_PPCS = -1;
    private final static String HANDLER_AFTER_APPLY = "afterApply";
    private final static Category logcat = Category.getInstance(SeHandlersApi.class);

    private final static int SLOT_0 = 0;

    public static void main(String args[]) {
        SessionObject session = null;

        try {
            // The host comes from the com.lorsaza.se.host system property, or the fixed address if
            // it is unset; if login fails, the trace is printed and main returns without calling
            // System.exit.
            session = LoginApiFactory.createLoginApi().loginRpc("handlers.test", System.getProperty("com.lorsaza.se.host", "203.0.113.2"));
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(session);

        try {

            dispatcher.invoke(EngageMBeanNames.ENGAGE_SE, "runAfterApplyHandler");

        } catch (InvocationException exception) {
            exception.printStackTrace();
        } catch (WrapperException wrapper) {
            wrapper.printStackTrace();
            // Prints the wrapper first, then the root cause it wraps.
            Exceptions.getRoot(wrapper).printStackTrace();
        } finally {
            // Logout sits in finally so the session is closed even when the invocation throws.
            session.logout();
        }
        // the client's timestamp thread would keep the JVM alive
        System.exit(0);
    } // main()


    /**
     *  calls the "afterApply" global handler.
     */
    public static void runAfterApplyHandler(MBeanServer server) throws WrapperException {
        ProxyHandlerApiDispatcher dispatcher = new ProxyHandlerApiDispatcher(server);
        runGlobalHandler(dispatcher, HANDLER_AFTER_APPLY);
    }

    /**
     * runs global handler by name
     */
    public static void runGlobalHandler(Api dispatcher, String name) throws WrapperException {
        // The same task value must be used for the id lookup and the run, because the index is
        // resolved within that task.
        int task = 0; //default
        int handlerId = getHandlerId(dispatcher, task, name);
        String[] inParams = new String[0];
        int outParamsNum = 0;
        // With no input parameters and zero output parameters expected, the returned output array
        // is discarded.
        runGlobalHandler(dispatcher, task, handlerId, ALL_PPCS, inParams, outParamsNum);
    }

    /**
     * get the handlerId given the HandlerName
     */
    private static int getHandlerId(Api dispatcher, int task, String name) throws WrapperException {
        String[] paramNames = {"task", "name"};
        Object[] paramValues = {new Integer(task), name};

        Arguments args = new Arguments(paramNames, paramValues);
        Arguments outArgs = wrappedFuncInvoke(dispatcher, "HND_getHandlerId", args);
        // The index comes back as a Long and is narrowed to int.
        return outArgs.getAsLong("handlerIndex").intValue();
    }

    /**
     * runs global handler by handlerId
     */
    private static String[] runGlobalHandler(Api dispatcher, int task, int handlerId, int routerId, String[] inParams, int outParamsNum) throws WrapperException {
        String[] paramNames = {"task", "handlerIndex", "trafficProcessor", "inParams", "outParamsNum"};
        Object[] paramValues = {new Integer(task), new Integer(handlerId), new Integer(routerId), inParams, new Integer(outParamsNum)};

        Arguments args = new Arguments(paramNames, paramValues);
        Arguments outArgs = wrappedFuncInvoke(dispatcher, "HND_runGlobalHandler", args);

        return outArgs.getAsStringArray("outParams");
    }

    /**
     * Invokes a functionality function and wraps its result as Arguments.
     */
    private static Arguments wrappedFuncInvoke(Api dispatcher, String method, Arguments arguments) throws WrapperException {
        if (logcat.isDebugEnabled()) {
            logcat.debug("invoking: " + method + " " + arguments);
        }

        // The signature array names the Arguments class so that JMX can match the single-parameter
        // operation.
        Object result = dispatcher.invoke(MBeanNames.FUNCTIONALITY, method, new Object[]{arguments}, new String[]{Arguments.class.getName()});

        if (logcat.isDebugEnabled() && result != null) {
            logcat.debug("result-class: " + result.getClass());
        }

        if (result == null) {
            logcat.warn("invoke returned null");
            return null;
        }

        if (result instanceof com.lorsaza.management.framework.functionality.Arguments) {
            return (Arguments) result;
        }

        // Any reply other than Arguments is treated as an Object[] and wrapped; a reply of some
        // other type makes this cast throw ClassCastException.
        Arguments arrayResult = new Arguments((Object[]) result);
        if (logcat.isDebugEnabled()) {
            logcat.debug("result: " + arrayResult);
        }
        return arrayResult;
    }

}
