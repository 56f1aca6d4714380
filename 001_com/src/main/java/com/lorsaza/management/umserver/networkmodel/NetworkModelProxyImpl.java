package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.filebatch.FileBatch;
import com.lorsaza.management.framework.client.filebatch.FileBatchExecutionResult;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

class NetworkModelProxyImpl implements NetworkModelProxy, Bindable, Serializable {

	/**
	 * Fixed so that instances serialized on one side still read on the other while the class shape
	 * stays compatible.
	 */
	static final long serialVersionUID = 6392339047294523754L;
    private static Logger logcat = Logger.getLogger(NetworkModelProxyImpl.class);


    /**
     * Rebuilt from networkModelObjectNameStr in readObject rather than serialized directly.
     */
    transient private ObjectName networkModelObjectName;
    /**
     * Serialized string form of the target name; it is the only copy of the name that survives
     * serialization.
     */
    private String networkModelObjectNameStr;
    /**
     * Not serialized, so a deserialized copy holds no handler until bind is called; every
     * forwarding method dereferences it.
     */
    transient private ProxyHandler proxy;

    /**
     * Creates the proxy on the local side; the local flag is set to true.
     */
    public NetworkModelProxyImpl(ProxyHandler proxyHandler, ObjectName objectName) {
    	if(objectName == null)
    		logcat.error("NULL object name given to me");
    	
    	networkModelObjectName = objectName;
    	// The string copy is taken here so that writeObject's default serialization carries the
    	// name across.
    	networkModelObjectNameStr = networkModelObjectName.toString();
        proxy = proxyHandler;
        local = true;
    }


	// transient variables are read as 'null', so initialize explicitly.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	// Reads the non-transient fields, so networkModelObjectNameStr is available before the
    	// name is rebuilt from it.
    	in.defaultReadObject();
    	try {
			// now initialize the object name explicitly
			networkModelObjectName= new ObjectName(networkModelObjectNameStr);
		} catch (MalformedObjectNameException e) {
			// A malformed stored name is only logged, which leaves networkModelObjectName null and
			// later invocations with no target.
			e.printStackTrace();
			logcat.error(e.getMessage());
		}
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
    	// Only default serialization is needed; the transient name, handler and local flag are
    	// left out.
    	out.defaultWriteObject();
    }
	
    /**
     * The session object must also be a ProxyHandler, otherwise the cast throws
     * ClassCastException.
     */
    public void bind(SessionObject proxyHandlingObject) {
    	bind((ProxyHandler)proxyHandlingObject);
    }
    /**
     * Replaces any handler already held; this is what makes a deserialized proxy usable again.
     */
    public void bind(ProxyHandler proxyHandler) {
        proxy = proxyHandler;

    }

    /**
     * Fills the three trailing fields (superuser name, password, description) with empty strings
     * and forwards to the seven-argument form.
     */
    public void addNetworkElement(String host, int rmiPort, String serviceName, String logicalName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        addNetworkElement(host, rmiPort, serviceName, logicalName, "", "", "");
    }

    /**
     * Argument order differs from the forwarded call: ("h", "ne1", "svc") becomes ("h", -1, "svc",
     * "ne1", "", "", ""), with -1 standing in for no RMI port.
     */
    public void addNetworkElement(String host, String logicalName, String serviceName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        addNetworkElement(host, -1, serviceName, logicalName, "", "", "");
    }

    /**
     * Every other addNetworkElement overload ends here, and this is the only one that talks to the
     * handler.
     */
    public void addNetworkElement(String host, int rmiPort, String serviceName, String logicalName,
                                  String superuserName, String superuserPassword, String description)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        proxy.invoke(networkModelObjectName,
                "addNetworkElement",
                new Object[]{host, new Integer(rmiPort), serviceName, logicalName, superuserName, superuserPassword, description},
                new String[]{"java.lang.String", "int", "java.lang.String", "java.lang.String", "java.lang.String",
                        "java.lang.String", "java.lang.String"});
    }

    /**
     * Supplies only a password; the port becomes -1 and the superuser name and description stay
     * empty.
     */
    public void addNetworkElement(String host, String logicalName, String serviceName, String superuserPassword)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        addNetworkElement(host, -1, serviceName, logicalName, "", superuserPassword, "");
    }

    /**
     * Same as the previous form but with an explicit RMI port.
     */
    public void addNetworkElement(String host, String logicalName, int rmiPort, String serviceName, String superuserPassword) throws MBeanException, ReflectionException, InstanceNotFoundException {
        addNetworkElement(host, rmiPort, serviceName, logicalName, "", superuserPassword, "");
    }

    public void removeNetworkElement(String logicalName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        proxy.invoke(networkModelObjectName,
                "removeNetworkElement",
                new Object[]{logicalName},
                new String[]{"java.lang.String"});
    }

    /**
     * The object name arrives as a string and is converted with MBeanNames.getObjectName before
     * forwarding, which is why this overload also declares MalformedObjectNameException.
     */
    public Object invoke(String[] logicalNames, String objectName, String operationName,
                         Object[] parameters, String[] signature)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        return proxy.invoke(networkModelObjectName,
                "invokeElement",
                new Object[]{logicalNames, MBeanNames.getObjectName(objectName), operationName, parameters, signature},
                new String[]{"java.lang.String[]", "javax.management.ObjectName", "java.lang.String",
                        "java.lang.Object[]", "java.lang.String[]"});
    }

    public Object invoke(String logicalName, String objectName, String operationName,
                         Object[] parameters, String[] signature)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {
        // Wraps the single name in a one-element array so that both invoke forms reach the same
        // remote "invokeElement" operation.
        return invoke(new String[]{logicalName}, objectName, operationName, parameters, signature);
    }

    public Object[] getNetworkElementAttributes(String[] logicalNames, String[] attributeNames)
            throws InvocationException {

        // All three JMX failure types are wrapped in InvocationException with the original as
        // cause.
        try {
            return (Object[]) proxy.invoke(networkModelObjectName,
                    "getNetworkElementAttributes",
                    new Object[]{logicalNames, attributeNames},
                    new String[]{"java.lang.String[]", "java.lang.String[]"});
        } catch (MBeanException e) {
            throw new InvocationException(e);
        } catch (ReflectionException e) {
            throw new InvocationException(e);
        } catch (InstanceNotFoundException e) {
            throw new InvocationException(e);
        }

    }

    public String getNetworkElementConnectionString(String logicalName) {

        try {
            return (String) proxy.invoke(networkModelObjectName,
                    "getNetworkElementConnectionString",
                    new Object[]{logicalName},
                    new String[]{"java.lang.String"});
        } catch (Exception e) {
            logcat.error(e, e);
            throw new InvocationException("Unable to evaluate connection state.");
        }
    }

    public long getLastReconnectionTryTime(String logicalName) {
        try {
            // The result is unboxed from Long; a failed call, a null result or a wrong type is
            // caught below.
            return ((Long) proxy.invoke(networkModelObjectName,
                    "getLastReconnectionTryTime",
                    new Object[]{logicalName},
                    new String[]{"java.lang.String"})).longValue();
        } catch (Exception e) {
            // -1 signals that the time could not be read, whatever the cause.
            return -1;
        }
    }

    public long getNextReconnectionTryTime(String logicalName) {
        try {
            return ((Long) proxy.invoke(networkModelObjectName,
                    "getNextReconnectionTryTime",
                    new Object[]{logicalName},
                    new String[]{"java.lang.String"})).longValue();
        } catch (Exception e) {
            // Same -1 convention as getLastReconnectionTryTime.
            return -1;
        }
    }

    public String[] getNetworkElementsNames()
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // A null filter is forwarded as-is to getNetworkElements, which relies on the remote side
        // treating it as "no filtering".
        return getNetworkElements(null);
    }

    public String[] getNetworkElementName(String cfgNeName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Although JMX exceptions are declared, every exception here is caught and turned into a
        // null return.
        try {
            return (String[]) proxy.invoke(networkModelObjectName,
                    "getNetworkElementName",
                    new Object[]{cfgNeName},
                    new String[]{"java.lang.String"});
        } catch (Exception e) {
            return null;
        }
    }

    public Object invokeOnNetworkElements(String[] logicalNames,
                                          InvocationResultInspector inspector,
                                          ObjectName objectName,
                                          String operationName,
                                          Object[] parameters,
                                          String[] signature)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        // The inspector object is passed as an argument of the remote call, so the remote side
        // receives it along with the target names.
        return proxy.invoke(networkModelObjectName,
                "invokeOnNetworkElements",
                new Object[]{logicalNames, inspector, objectName, operationName, parameters, signature},
                new String[]{"java.lang.String[]",
                        "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector", "javax.management.ObjectName",
                        "java.lang.String", "java.lang.Object[]", "java.lang.String[]"});
    }

    public Object invokeOnNetworkElements(String[] logicalNames,
                                          InvocationResultInspector inspector,
                                          String objectName,
                                          String operationName,
                                          Object[] parameters,
                                          String[] signature)
            throws MBeanException, ReflectionException, InstanceNotFoundException, MalformedObjectNameException {

        // Only converts the string name with MBeanNames.getObjectName and delegates to the
        // ObjectName form.
        return invokeOnNetworkElements(logicalNames, inspector, MBeanNames.getObjectName(objectName), operationName, parameters, signature);
    }

    public Object addNotificationListenerToNetworkElements(String[] logicalNames,
                                                           InvocationResultInspector inspector,
                                                           ObjectName objectName,
                                                           NotificationListener listener,
                                                           NotificationFilter filter,
                                                           Object handback)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        // Listener, filter and handback are all passed along as remote arguments, so they must be
        // able to reach the remote side.
        return proxy.invoke(networkModelObjectName,
                "addNotificationListenerToNetworkElements",
                new Object[]{logicalNames, inspector, objectName, listener, filter, handback},
                new String[]{"java.lang.String[]",
                        "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector", "javax.management.ObjectName",
                        "javax.management.NotificationListener", "javax.management.NotificationFilter", "java.lang.Object"});

    }

    public Object removeNotificationListenerFromNetworkElements(String[] logicalNames,
                                                                InvocationResultInspector inspector,
                                                                ObjectName objectName,
                                                                NotificationListener listener)

            throws MBeanException, ReflectionException, InstanceNotFoundException {

        return proxy.invoke(networkModelObjectName,
                "removeNotificationListenerFromNetworkElements",
                new Object[]{logicalNames, inspector, objectName, listener},
                new String[]{"java.lang.String[]",
                        "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector", "javax.management.ObjectName",
                        "javax.management.NotificationListener"});

    }

    public Object getAttributeOfNetworkElements(String[] logicalNames,
                                                InvocationResultInspector inspector,
                                                ObjectName objectName,
                                                String attribute)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        return proxy.invoke(networkModelObjectName,
                "getAttributeOfNetworkElements",
                new Object[]{logicalNames, inspector, objectName, attribute},
                new String[]{"java.lang.String[]",
                        "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector", "javax.management.ObjectName",
                        "java.lang.String"});
    }

    public Object setAttributeOfNetworkElements(String[] logicalNames,
                                                InvocationResultInspector inspector,
                                                ObjectName objectName,
                                                Attribute attribute)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        return proxy.invoke(networkModelObjectName,
                "setAttributeOfNetworkElements",
                new Object[]{logicalNames, inspector, objectName, attribute},
                new String[]{"java.lang.String[]",
                        "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector", "javax.management.ObjectName",
                        "javax.management.Attribute"});
    }


    public Object invokeBatchOnNetworkElements(String[] logicalNames,
                                               InvocationResultInspector inspector,
                                               Batch batch) throws InvocationException {

        /*
         * If batch is file Batch use different path:
         * The result is arranged as an array,
         * if there is more than one input resource
         * otherwise
         * as a single explicit resource
         */
        try {
            // FileBatch instances branch off here, before the plain forwarding path, so that file
            // transfer happens around the remote call.
            if (batch instanceof FileBatch)
                return invokeFileBatchOnNetworkElements(logicalNames, inspector, ((FileBatch) batch));

            // Use 'regular' statement batch (no file handling)
            return proxy.invoke(networkModelObjectName,
                    "invokeBatchOnNetworkElements",
                    new Object[]{logicalNames, inspector, batch},
                    new String[]{"java.lang.String[]",
                            "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector",
                            "com.lorsaza.management.framework.client.Batch"});
        } catch (MBeanException e) {
            // Each JMX failure is wrapped with its text plus a fixed suffix; InvocationExceptions
            // from the file-batch path are not caught here and pass straight out.
            throw new InvocationException(e, e + " : in batch execution mechanism");
        } catch (ReflectionException e) {
            throw new InvocationException(e, e + " : in batch execution mechanism");
        } catch (InstanceNotFoundException e) {
            throw new InvocationException(e, e + " : in batch execution mechanism");
        }
    }

    public String reconnectAndChangeHostname(String logicalName, String[] hostnames, int numberOfRetries, long sleepPeriod)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        // The array parameter is declared with its JVM class name, and the int and long arguments
        // are boxed to match the primitive signature entries.
        return (String) proxy.invoke(networkModelObjectName,
                "reconnectAndChangeHostname",
                new Object[]{logicalName, hostnames, new Integer(numberOfRetries), new Long(sleepPeriod)},
                new String[]{"java.lang.String", "[Ljava.lang.String;", "int", "long"});

    }

    public int getSessionMaxReconnectRetries(String logicalName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        // Unboxing as Integer means a null remote result surfaces as NullPointerException.
        return ((Integer) proxy.invoke(networkModelObjectName,
                "getSessionMaxReconnectRetries",
                new Object[]{logicalName},
                new String[]{"java.lang.String"})).intValue();
    }

    public long getSessionReconnectPeriod(String logicalName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        return ((Long) proxy.invoke(networkModelObjectName,
                "getSessionReconnectPeriod",
                new Object[]{logicalName},
                new String[]{"java.lang.String"})).longValue();
    }

    public String[] getNetworkElements(NetworkElementFilter filter)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        // A null filter is passed through unchanged; getNetworkElementsNames relies on this.
        return (String[]) proxy.invoke(networkModelObjectName,
                "getNetworkElements",
                new Object[]{filter},
                new String[]{"com.lorsaza.management.umserver.networkmodel.NetworkElementFilter"});
    }

    public void connectNetworkElement(String logicalName)
            throws MBeanException, ReflectionException, InstanceNotFoundException {
        proxy.invoke(networkModelObjectName,
                "connectNetworkElement",
                new Object[]{logicalName},
                new String[]{"java.lang.String"});

    }

    public int[] getNetworkElementsConnectionStates(String[] logicalNames)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        return (int[]) proxy.invoke(networkModelObjectName,
                "getNetworkElementsConnectionStates",
                new Object[]{logicalNames},
                new String[]{"java.lang.String[]"});
    }

    public Exception[] getLastConnectionFailureExceptions(String[] logicalNames)
            throws MBeanException, ReflectionException, InstanceNotFoundException {

        return (Exception[]) proxy.invoke(networkModelObjectName,
                "getLastConnectionFailureExceptions",
                new Object[]{logicalNames},
                new String[]{"java.lang.String[]"});
    }


    public void resetConnection(String cfgNeName) throws InstanceNotFoundException, MBeanException, ReflectionException {

        proxy.invoke(networkModelObjectName,
                "resetConnection",
                new Object[]{cfgNeName},
                new String[]{"java.lang.String"});
    }

    public String[] getElementTypes(String[] logicalNames) throws MBeanException, ReflectionException, InstanceNotFoundException {

        return (String[]) proxy.invoke(networkModelObjectName,
                "getElementTypes",
                new Object[]{logicalNames},
                new String[]{"java.lang.String[]"});
    }

    /**
     * The order is copy, invoke, then fetch: the batch file must be on the agent before the remote
     * run, and result files exist only after it.
     */
    private Object invokeFileBatchOnNetworkElements(String[] logicalNames, InvocationResultInspector inspector, FileBatch batch) throws InvocationException {
        Object result = null;
        /*
         * If the agent is remote, transfer the batch first
         */
        if (proxy instanceof SessionObject) {
            try {
                batch.copyBatchToAgent(proxy);
                logcat.debug("Finished copying batch to EM server");
            } catch (Exception e) {
                logcat.error("invokeFileBatchOnNetworkElements: Failed transferring FileBatch to EM server", e);
                // A failed copy stops the whole operation before any remote invocation.
                throw new InvocationException(e, "invokeFileBatchOnNetworkElements: Failed transferring FileBatch to EM server");
            }
        }


        try {
            // Now invoke the execution
            result = proxy.invoke(networkModelObjectName,
                    "invokeBatchOnNetworkElements",
                    new Object[]{logicalNames, inspector, batch},
                    new String[]{"java.lang.String[]",
                            "com.lorsaza.management.umserver.networkmodel.InvocationResultInspector",
                            "com.lorsaza.management.framework.client.Batch"});
            logcat.debug("Finished invoking");

            // If the result is of type single file execution result, then
            // handle this result, getting the file back if the agent was remote
            // to the client
            if (result instanceof FileBatchExecutionResult) {
                logcat.debug("Got single resulr");
                getFileBatchResult((FileBatchExecutionResult) result);
            }
            // Else the result is an array
            else if (result instanceof Object[]) {
                logcat.debug("Got array result result");
                // Each array element is handled on its own; an element of another type is only
                // logged and does not stop the loop.
                for (int i = 0; i < ((Object[]) result).length; i++) {
                    if (((Object[]) result)[i] instanceof FileBatchExecutionResult)
                        getFileBatchResult((FileBatchExecutionResult) ((Object[]) result)[i]);
                    else
                        logcat.error("Got none FileBatchExecutionResult: " + ((Object[]) result)[i].toString());
                }
            }
        } catch (MBeanException e) {
            logcat.error(e, e);
            throw new InvocationException(e, e + " : in file batch execution mechanism");
        } catch (ReflectionException e) {
            logcat.error(e, e);
            throw new InvocationException(e, e + " : in file batch execution mechanism");
        } catch (InstanceNotFoundException e) {
            logcat.error(e, e);
            throw new InvocationException(e, e + " : in file batch execution mechanism");
        }
        // The result is returned as the remote side sent it, after any result files have been
        // fetched into its entries.
        return result;
    }

    /**
     * Does nothing when there is no remote result file path or the handler is not a SessionObject;
     * otherwise pulls the file from the agent.
     */
    private void getFileBatchResult(FileBatchExecutionResult batchResultInstance) throws InvocationException {
        if (batchResultInstance.getRemoteResultFilePath() == null) {
            logcat.debug("getFileBatchResult : No result file");
            return;
        }
        try {
            if (proxy instanceof SessionObject) {
                logcat.debug("Getting result file from remote agent");
                batchResultInstance.getResultsFromAgent((SessionObject) proxy);
            }
        } catch (Exception e) {
            logcat.error("getFileBatchResult: Failed getting FileBatch results from EM server", e);
            // A failed fetch becomes an InvocationException, which aborts processing of any
            // remaining array entries in the caller.
            throw new InvocationException(e, "getFileBatchResult: Failed getting FileBatch results from EM server");
        }
    }

    /**
     * This field will be false when seen at the client, indicating
     * that there is a real network model on the other side of the wire
     */
    private transient boolean local = false;

}
