package com.cisco.scasbb.agents.mbean.sce.blacklist;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.se.cli.CliSessionInfo;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

/**
 * Runs CMDL commands (native functions of the functionality MBean) on behalf of a given user,
 * through its invokeWithAuthorization operation.
 */
class CMDLHelper {

    /**
     * Must match the argument order built in invokeWithAuth: command name, arguments, their
     * signatures, user type, user name, privilege level. The two "long" entries are primitives,
     * while boxed Longs are passed. A change to either side must be made to both.
     */
    private static final String[] INVOKE_WITH_AUTHORIZATION_SIGNATURE = new String[] {
            String.class.getName(), Object[].class.getName(), String[].class.getName(), "long",
            String.class.getName(), "long" };

    private CMDLHelper() {
    }

    /**
     * @return the class names of the arguments, "java.lang.Object" for a null one
     */
    static String[] signatures(Object[] arguments) {
        String[] signatures = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // A null argument has no class, so Object stands as its signature.
            signatures[i] = arguments[i] == null ? Object.class.getName()
                    : arguments[i].getClass().getName();
        }
        return signatures;
    }

    /**
     * Runs the command as the user of the CLI session.
     */
    static Object invokeWithAuth(MBeanServer mbeanServer, String commandName, Object[] arguments,
            String[] signatures, CliSessionInfo sessionInfo)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        return invokeWithAuth(mbeanServer, commandName, arguments, signatures, sessionInfo.getLevel(),
                sessionInfo.getUserName(), sessionInfo.getUserType());
    }

    /**
     * Runs the command as the given user.
     * @param privilegeLevel the user's privilege level
     * @param userName the user's name
     * @param userType the user's type
     */
    static Object invokeWithAuth(MBeanServer mbeanServer, String commandName, Object[] arguments,
            String[] signatures, long privilegeLevel, String userName, long userType)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        // User type goes before user name and privilege level goes last, unlike this method's
        // parameter order.
        return mbeanServer.invoke(MBeanNames.FUNCTIONALITY, "invokeWithAuthorization",
                new Object[] { commandName, arguments, signatures, new Long(userType), userName,
                        new Long(privilegeLevel) },
                INVOKE_WITH_AUTHORIZATION_SIGNATURE);
    }
}
