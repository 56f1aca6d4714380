package com.lorsaza.logger.logserver;

import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Description: The LogServer MBean that provides control over the LogServer.
 * When registered it starts the LogServer.
 *
 */
public class LogServerMBean extends ExtendedMBean {
    private static Logger logcat =
            Logger.getLogger(LogServerMBean.class);

    /**
     * get the attribute's value of the given name
     *
     * @param attribute_name the attribute name to check for
     * @return the value of the given attribute
     * @throws AttributeNotFoundException if attribute not found
     * @throws MBeanException             if getAttribute fails
     * @throws ReflectionException        if getAttribute fails
     */
    public Object getAttribute(String attribute_name)
            throws AttributeNotFoundException, MBeanException, ReflectionException {

        // preGetAttribute runs before any lookup. The two attributes below are answered here and
        // all others are delegated.
        preGetAttribute(attribute_name);

        if (attribute_name.equals("DefaultPort")) {
            return new Integer(LogServer.getDefaultPort());

        }
        if (attribute_name.equals("ActivePortList")) {
            return LogServer.getActivePorts();
        }

        return super.getAttribute(attribute_name);
    }

    /**
     * build the dynamic MBean info of this MBean
     */
    protected void buildDynamicMBeanInfo() {
        // Both attributes are read-only, so only getAttribute has to handle them.
        mBeanAttributes = new MBeanAttributeInfo[]{
                new MBeanAttributeInfo("DefaultPort", "java.lang.Integer",
                        "The default log server port",
                        true, false, false),
                new MBeanAttributeInfo("ActivePortList", "java.lang.Integer[]",
                        "A list of active log servers ports list",
                        true, false, false)
        };

        super.buildDynamicMBeanInfo();
    }

    /**
     * check if the LogServer MBean was created on this JVM
     *
     * @param server the mbean server
     * @param name   the object name of the LogServer
     * @return the object name of the LogServer
     * @throws Exception if registration process fails
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
            throws Exception {

        //start the log server
        LogServer.start();

        //log server is not on this JVM
        if (!LogServer.isOnJVM()) {
            // Throwing from preRegister aborts registration when the default port is bound by
            // another process. Because start does nothing for a port it has already tried,
            // registering again never rebinds.
            throw new LogServerExistsException("Log Server is not on this JVM");
        }

        //add support files
        addSupportFiles();

        return super.preRegister(server, name);
    }

    private void addSupportFiles() {

        // Reaching here means isOnJVM was true, so an entry for the default port exists and this
        // lookup is not null.
        String fileName =
                LogServer.getLogServer(LogServer.getDefaultPort()).getLogFileName();

        logcat.info(
                "Adding log server user log files to support file: " + fileName);

        if (fileName != null) {
            // The base file and its numbered siblings .1 to .6 are registered by fixed name,
            // whether or not those files exist yet.
            AgentDelegate.addSupportAbsoluteFile(fileName);
            AgentDelegate.addSupportAbsoluteFile(fileName + ".1");
            AgentDelegate.addSupportAbsoluteFile(fileName + ".2");
            AgentDelegate.addSupportAbsoluteFile(fileName + ".3");
            AgentDelegate.addSupportAbsoluteFile(fileName + ".4");
            AgentDelegate.addSupportAbsoluteFile(fileName + ".5");
            AgentDelegate.addSupportAbsoluteFile(fileName + ".6");
        }
    }

    /**
     * Thrown when the log server is not running on this JVM
     */
    public class LogServerExistsException extends Exception {
        public LogServerExistsException(String s) {
            super(s);
        }
    }
}
