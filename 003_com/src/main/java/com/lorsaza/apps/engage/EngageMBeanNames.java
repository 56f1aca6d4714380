package com.lorsaza.apps.engage;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Category;

/*
 * EngageMBeanNames - hold the names of the MBeans used by the Engage JMX API.
 *
 */
public class EngageMBeanNames extends MBeanNames {

    /**
     * These names are built while the class initializes, so a malformed string fails the class
     * load with an InvocationException and every constant here becomes unusable.
     */
    public static final ObjectName DC_ADAPTER_JDBC = init("DCAdapters:name=com.cisco.scmscm.adapters.jdbc.JDBCAdapter");

    private static final String ENGAGE_NAME_PREFIX = "Engage:name=";
    public static final ObjectName ENGAGE_SE = init(ENGAGE_NAME_PREFIX + "SEEngageMBean");
    public static final ObjectName ENGAGE_SM = init(ENGAGE_NAME_PREFIX + "EngageSM_MBean");

    /**
     * The logger is declared after the ObjectName constants, so it is still null while init runs
     * for them; a malformed name then fails with a NullPointerException before anything is logged.
     */
    private static Category logcat = Category.getInstance(MBeanNames.class);

    /** Helper function to init ObjectNames of Engage MBeans
     *  and make the try/catch code below neater. 
     *  @param name the name used in engage
     *  @return ObjectName - ObjectName of the MBean
     */
    private static ObjectName init(String name) {
        try {
            // Any MalformedObjectNameException is logged and rethrown unchecked, so the static
            // initializers need no try/catch.
            return getObjectName(name);
        } catch (MalformedObjectNameException exception) {
            logcat.error(exception.getMessage(), exception);
            throw new InvocationException(exception);
        }
    }

}
