package com.lorsaza.logger.userlog;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.functionality.Arguments;
import com.sun.jdmk.ProxyHandler;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender that forwards log events to the SE user log through the proxy handler.
 */
public class SEUserLogAppender extends AppenderSkeleton {

    public static final String USER_LOG_NATIVE_METHOD_NAME = "LGR_addUserMsgToLog";
    public static final String[] ARGUMENT_CLASS_SIGNATURE = {Arguments.class.toString()};
    public static final String[] MSG_ARGUMENT_SIGNATURE = {"msg", "severity"};
    private static Logger logcat = Logger.getLogger(SEUserLogAppender.class);

    /**
     * The handler is static, so every instance shares it and the last constructor or
     * setProxyHandler call wins for all appenders.
     */
    private static ProxyHandler proxy = null;

    /**
     * Severity is used in an Integer object representing the Severity to be pushed
     * into the SE userlog.
     */
    public static final int FATAL_SEVERITY = 0;
    public static final int ERROR_SEVERITY = 1;
    public static final int WARN_SEVERITY = 2;
    public static final int INFO_SEVERITY = 3;


    /**
     * default constructor
     */
    public SEUserLogAppender() {

    }

    /**
     * overloaded constructor to set the proxy handler used to reach the user log
     */
    public SEUserLogAppender(ProxyHandler proxyHandler) {
        proxy = proxyHandler;
    }


    /** {@inheritDoc}. */
    protected void append(LoggingEvent msg) {
        // Events logged before a handler is set are dropped after one error line on the class
        // logger, not queued.
        if (proxy == null) {
            logcat.error("Tried sending message to user log before setting mbean server: " + msg.toString());
            return;
        }

        // Example: logger "a.b" with message "x" is sent as "a.b: x".
        String message = msg.getLoggerName() + ": " + msg.getRenderedMessage();
        Integer severity = new Integer(getPriority(msg.getLevel()));

        Arguments args = new Arguments(SEUserLogAppender.MSG_ARGUMENT_SIGNATURE, new Object[] {message, severity});

        // Any failure in the remote call is swallowed so logging never throws into the caller; the
        // exception itself is not logged.
        try {
            proxy.invoke(MBeanNames.FUNCTIONALITY,
                    USER_LOG_NATIVE_METHOD_NAME, new Object[] {args}, ARGUMENT_CLASS_SIGNATURE);
        } catch(Exception e) {
            logcat.error("unable to add message to SCE userlog:" + msg);
        }
    }


    /**
     * Maps log4j levels onto the user log scale 0 to 3; DEBUG, ALL and any unknown level all fall
     * back to INFO_SEVERITY.
     */
    private int getPriority(Priority priority) {
        switch (priority.toInt()) {
            case Priority.FATAL_INT:
                return FATAL_SEVERITY;
            case Priority.ERROR_INT:
                return ERROR_SEVERITY;
            case Priority.WARN_INT:
                return WARN_SEVERITY;
            case Priority.INFO_INT:
                return INFO_SEVERITY;
            case Priority.DEBUG_INT:
            case Priority.ALL_INT:
                return INFO_SEVERITY;
        }

        return INFO_SEVERITY;
    }

    /**
     * sets the proxy handler for the class
     *
     * @param proxyHandler
     */
    public static void setProxyHandler(ProxyHandler proxyHandler) {
        proxy = proxyHandler;
    }

    /** {@inheritDoc}. */
    public boolean requiresLayout() {
        // Only the rendered message is sent, so no layout is applied.
        return false;
    }


    /** {@inheritDoc}. */
    public void close() {
        //nothing is opened so nothing to close
        logcat.debug(  "close SCE userlog appender");
    }
}
