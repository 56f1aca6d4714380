package com.lorsaza.management.framework.agent;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.Batch;
import com.sun.jdmk.MBeanServerForwarder;
import com.sun.jdmk.ProxyHandler;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Class managing invocation of the batch requests. This is done in following
 * manner. All MBean methods that are not batch done are forwarded to next
 * MBeanServer as is. If received method invocation is batch marked method all
 * batch method invocations should be executed within one method. Executions of
 * batch method children will pass directly to next MBeanServer.
 *
 * An invocation priority arbitrator can also be set on this forwarder.
 *
 */
public class ForwarderMBeanServer extends MBeanServerForwarder {
    /**
     * Loger of this class.
     */
    private static Logger logcat = Logger
            .getLogger(ForwarderMBeanServer.class);

    /**
     * This object name denotes object name of the agent delegate MBean.
     */
    public static final ObjectName BATCH_OPERATION_OBJECT_NAME = MBeanNames.AGENT_DELEGATE;

    /**
     * Unique string used to denote batch operation.
     */
    public static final String BATCH_OPERATION_STRING = "_RE34F545e5vhfd_BATCH";

    public ForwarderMBeanServer(MBeanServer mbs) {
        super(mbs);
    }

    /**
     * Executes the batch if this is a batch invocation, otherwise forwards the
     * invocation to the next MBeanServer.
     *
     * @param objectName
     *                javax.management.ObjectName
     * @param operationName
     *                java.lang.String
     * @param params
     *                java.lang.Object[]
     * @param signature
     *                java.lang.String[]
     * @return java.lang.Object
     * @exception javax.management.InstanceNotFoundException
     * @exception javax.management.MBeanException
     * @exception javax.management.ReflectionException
     */
    public Object invoke(ObjectName objectName, String operationName,
            Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException,
            ReflectionException {
        // A batch goes to the agent delegate name with the marker operation, and its first
        // parameter must be a Batch.
        if (isBatch(objectName, operationName, params, signature)) {
            logcat.debug("invoke( Start executing batch ...)");
            Batch batch = (Batch) params[0];
            // The next MBeanServer in the chain must also be a ProxyHandler, or this cast fails;
            // child calls go to it directly and skip this forwarder's batch check.
            ProxyHandler proxy = (ProxyHandler) this.getMBeanServer();
            // The whole batch runs inside this one invoke call, and its return value goes back to
            // the caller unchanged.
            Object retVal = batch.execute(proxy);
            logcat.debug("invoke( Finish executing batch ... )");
            return retVal;
        }
        // Anything that is not a batch goes to the next server unchanged.
        return super.invoke(objectName, operationName, params, signature);
    }

    /**
     * Returns if that is batch invocation.
     */
    public static boolean isBatch(ObjectName objectName, String operationName,
            Object[] params, String[] signature) {
        // Throws NullPointerException when either name is null; params and signature are not
        // examined.
        if (objectName.equals(BATCH_OPERATION_OBJECT_NAME)
                && operationName.equals(BATCH_OPERATION_STRING)) {
            return true;
        }
        return false;
    }

    /**
     * Sets the instance of <code>InvocationPriorityArbitrator</code> interface
     * behind this forwarder.
     *
     * @param priorityArbitrator
     *                Instance of <code>InvocationPriorityArbitrator</code>,
     *                could be <code>null</code>.
     */
    void setInvocationPriorityArbitrator(
            InvocationPriorityArbitrator priorityArbitrator) {
        // The arbitrator is only stored and logged here; invoke does not consult it.
        this.priorityArbitrator = priorityArbitrator;
        logcat
                .debug("------------------------------"
                        + this.priorityArbitrator
                        + "-----------------------------------------------");
    }

    /**
     * Instance of the <code>InvocationPriorityArbitrator</code> interface
     * hidden behind this forwarder.
     */
    private InvocationPriorityArbitrator priorityArbitrator = null;
}
