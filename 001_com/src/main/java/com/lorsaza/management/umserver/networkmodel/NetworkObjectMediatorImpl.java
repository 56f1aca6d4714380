/*
 * Abstract base for a mediator that fans management calls out to a group of network elements whose
 * names a subclass supplies through getElementNames(). bind() must run before the listener or
 * proxy-backed methods are used, because it sets the proxy, obtains or rebinds networkModelProxy
 * and creates the listener Vector. Element names are re-read on every call, and each invoke,
 * getAttribute, setAttribute or notification call builds a fresh NetworkModelApiDispatcher from
 * them. The current execution mode picks the default result inspector, and the skip flag is pushed
 * into one static inspector shared by every mediator in the JVM.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.InvocationResultListener;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.Serializable;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

abstract class NetworkObjectMediatorImpl
implements Serializable, NetworkObjectMediator
{
    private static final long serialVersionUID = 7105134711669320706L;
    private static Logger logcat = Logger.getLogger(NetworkObjectMediatorImpl.class);

    /**
     * Transient, so after deserialization it is null until bind() runs again.
     */
    transient ProxyHandler proxy;

    /**
     * Not marked transient; when it is already set, bind() rebinds it to the new handler instead
     * of creating a new one.
     */
    NetworkModelProxy  networkModelProxy;

    /**
     * Leaves proxy, networkModelProxy and listeners null, so bind() has to be called before the
     * listener methods or any dispatching call.
     */
    NetworkObjectMediatorImpl(){
    }

    /** constructor **/
    NetworkObjectMediatorImpl(MBeanServer server)
    {
        // The server must also implement ProxyHandler, otherwise this cast throws
        // ClassCastException.
        bind((ProxyHandler)server);
    }

    public void setExecutionMode(int mode){
        // Valid modes are the indices of EXECUTION_MODE_STRINGS, so adding a mode means extending
        // that array and the switch in getInspectorForCurrentExecutionMode together.
        if(mode >= 0 && mode < NetworkObjectMediatorImpl.EXECUTION_MODE_STRINGS.length)
            executionMode = mode;
        else
            throw new IllegalArgumentException("Execution mode is out of range");
    }
    public int getExecutionMode(){
        return executionMode;
    }

    /** delegation to UM method **/
    protected int[] getElementsConnectionStates(String[] elementNames) throws WrapperException
    {
        int[] tmp;
        try {

            // Delegates straight to the proxy, so the returned array is assumed to line up with
            // elementNames by index.
            tmp = networkModelProxy.getNetworkElementsConnectionStates(elementNames);
        } catch (MBeanException e) {
            // MBeanException becomes WrapperException, while reflection and missing-instance
            // failures below become InvocationException; getLastConnectionFailureExceptions maps
            // them the same way.
            throw new WrapperException(e);
        }catch (ReflectionException e) {
            throw new InvocationException(e);
        }catch (InstanceNotFoundException e) {
            throw new InvocationException(e);
        }
        return tmp;
    }


    /** delegation to UM method **/
    protected Exception[] getLastConnectionFailureExceptions(String[] elementNames) throws WrapperException
    {
        Exception[] tmp;
        try {
            tmp = networkModelProxy.getLastConnectionFailureExceptions(elementNames);
        } catch (MBeanException e) {
            throw new WrapperException(e);
        }catch (ReflectionException e) {
            throw new InvocationException(e);
        }catch (InstanceNotFoundException e) {
            throw new InvocationException(e);
        }
        return tmp;
    }

    public int[] getElementsConnectionStates() throws WrapperException
    {
        return getElementsConnectionStates(getElementNames());
    }

    public Exception[] getLastConnectionFailureExceptions() throws WrapperException
    {
        return getLastConnectionFailureExceptions(getElementNames());
    }

    /** calculating Up/Down state for all elements **/
    public boolean[] getElementsUpDownState() throws WrapperException
    {
        return getElementsUpDownState(getElementNames());
    }

    /** calculating Up/Down state for element names **/
    protected boolean[] getElementsUpDownState(String[] elementNames) throws WrapperException
    {
        int[] states = getElementsConnectionStates(elementNames);
        boolean[] result = new boolean[states.length];
        // Only a connection state of exactly 0 maps to true; for example states {0, 2, 0} give
        // {true, false, true}.
        for(int i = 0; i < result.length; i++)
            result[i] = (states[i]==0)?true:false;
        return result;
    }

    public boolean areAllElementsUp() throws WrapperException
    {
        return areElementsUp(getElementNames());
    }

    protected boolean areElementsUp(String[] elementNames) throws WrapperException
    {
        boolean tmp[] = getElementsUpDownState(elementNames);

        // A null array counts as not up, but an empty array, such as when there are no elements,
        // falls through the loop and returns true.
        if(tmp == null)
            return false;

        for(int i = 0; i < tmp.length; i++)
            if(!tmp[i]) return false;
        return true;
    }

    public boolean getSkipMode()
    {
        return skipMode;
    }

    /**
     * The flag is stored per instance, but setSkip goes to the static inspector, so it changes
     * skipping for every mediator, and another instance's skipMode can then disagree with that
     * inspector.
     */
    public void setSkipMode(boolean skipEnabled){
        skipMode = skipEnabled;
        logcat.debug("setSkipMode:: "+skipEnabled);
        touchyComparingInspector.setSkip(skipEnabled);
    }

    /** Event handling methods **/
    public void addNetworkEventListener(NetworkEventListener listener, Object handback)
    {
        // Throws before touching listeners, which is null until bind() has run.
        if(listener == null)
            throw new IllegalArgumentException("Can't add null listener to listener list");
        synchronized(listeners)
        {
            // Duplicates are detected by identity, so a second add of the same listener is ignored
            // and the handback from the first add is kept.
            if(getIndexOfListener(listener) < 0)
                listeners.addElement(new NetworkListenerStruct(listener, handback));
        }
    }

    public void removeNetworkEventListener(NetworkEventListener listener)
    {
        if(listener == null)
            throw new IllegalArgumentException("Can't add null listener to listener list");

        synchronized(listeners)
        {
            // Unknown listeners are ignored; removal is by identity, so an equal but distinct
            // listener object is not removed.
            int index = getIndexOfListener(listener);
            if(index >= 0)
                listeners.removeElementAt(index);
        }
    }

    /** lookup for given network event listener
     * @param listener NetworkEventListener instance
     * @return -1 if this instance does not exist
     */
    private int getIndexOfListener(NetworkEventListener listener)
    {
        // Callers must hold the listeners lock, since size and elementAt are read separately while
        // scanning.
        int size = listeners.size();
        NetworkListenerStruct struct = null;
        for(int i = 0; i < size; i++)
        {
            struct = (NetworkListenerStruct)listeners.elementAt(i);
            if(struct.listener == listener)
                return i;
        }
        return -1;
    }

    /** launches the firing process to all registered listeners
     *  @param e NetworkEventObject
     */
    protected void fireNetworkEvent(NetworkEventObject e)
    {
        NetworkListenerStruct[] arr;
        synchronized(listeners)
        {
            if(listeners.size() == 0)
                return;
            arr = new NetworkListenerStruct[listeners.size()];
            // Copies the listeners under the lock and calls them after releasing it, so a callback
            // can add or remove listeners without deadlock; a listener removed during firing still
            // receives this event.
            listeners.copyInto(arr);
        }
        for(int i = 0; i < arr.length; i++)
            arr[i].listener.networkEventOccured(e, arr[i].handback);
    }

    public void bind(SessionObject session)
    {
        bind((ProxyHandler)session);
    }

    void bind(ProxyHandler proxyHandler)
    {
        // The old handler is simply replaced; it is not unregistered anywhere here.
        proxy = proxyHandler;

        if(networkModelProxy != null)
            ((NetworkModelProxyImpl)networkModelProxy).bind(proxy);
        else
        {
            // Runs only on the first bind or after disposeMediator has cleared networkModelProxy.
            NetworkModelApi networkApi = NetworkModelApiFactory.createNetworkModelApi(proxyHandler);
            try
            {
                networkModelProxy = networkApi.getNetworkModelProxy();
            }
            catch(Exception e){
                // A failure is only logged, leaving networkModelProxy null, so later dispatching
                // calls would fail at that point rather than here.
                logcat.error(e, e);
            }
        }
        // A fresh Vector replaces any existing list, so listeners registered before a rebind are
        // dropped.
        listeners = new Vector();

    }

    public abstract String[] getElementNames();

    public InvocationResultInspector getInspectorForCurrentExecutionMode(){
        // Mode 0 yields a null inspector, mode 1 the shared static inspector, and any other value
        // throws RuntimeException.
        switch(executionMode)
        {
            case 0:
                return null;
            case 1:
                return touchyComparingInspector;
            default:
                throw new RuntimeException("Unexpected mode ... "+executionMode);
        }
    }

    public int getNumberOfElements()
    {
        return getElementNames().length;
    }

    abstract public String getName();

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws WrapperException
    {
        return invoke(getInspectorForCurrentExecutionMode(), name, operationName, params, signature);
    }

    public Object invoke(InvocationResultInspector inspector,
                         ObjectName objectName, String operationName, Object[] params, String[] signature)
            throws WrapperException
    {
        // A null inspector falls back to the mode's default, which is itself null in mode 0, so
        // the dispatcher may receive null.
        inspector = (inspector != null)?inspector:getInspectorForCurrentExecutionMode();

        // A new dispatcher is built per call with the current element names, so changes to the
        // element set apply to the next call without rebinding.
        NetworkModelApiDispatcher dispatcher = new NetworkModelApiDispatcher(networkModelProxy,
                getElementNames(),
                inspector);

        return dispatcher.invoke(objectName,operationName,params,signature);
    }

    public Object invoke(String objectName, String operationName, Object[] params, String[] signature)
            throws WrapperException
    {
        // Converts the string with MBeanNames.createObjectName and then follows the same path as
        // the ObjectName overload, including the mode default.
        return invoke(MBeanNames.createObjectName(objectName),operationName,params,signature);
    }

    public Object invoke(InvocationResultInspector inspector,
                         String objectName, String operationName, Object[] params, String[] signature)
            throws WrapperException
    {
        return invoke(inspector, MBeanNames.createObjectName(objectName),operationName,params,signature);
    }


    public void invokeLater(InvocationDescriptor desc, InvocationResultListener listener, Object handback)
    {
        throw new RuntimeException("Not implemented");
    }



    public Object invokeBatch(Batch batch)
            throws WrapperException
    {
        return invokeBatch(getInspectorForCurrentExecutionMode(), batch);
    }

    public Object invokeBatch(InvocationResultInspector inspector , Batch batch)
            throws WrapperException
    {
        inspector = (inspector != null)?inspector:getInspectorForCurrentExecutionMode();

        // Batches go to the proxy directly with the element names instead of through a dispatcher.
        return networkModelProxy.invokeBatchOnNetworkElements(getElementNames(),
                inspector,batch);
    }

    public void invokeBatchLater(Batch batch, InvocationResultListener listener, Object handback)
    {
        throw new RuntimeException("Not implemented");
    }




    public Object getAttribute(ObjectName name, String attribute) throws WrapperException
    {
        return getAttribute(getInspectorForCurrentExecutionMode(), name , attribute);
    }

    public Object getAttribute(InvocationResultInspector inspector,
                               ObjectName name , String attribute) throws WrapperException
    {
        // Same inspector fallback and per-call dispatcher as invoke; setAttribute and the
        // notification methods below follow this pattern too.
        inspector = (inspector != null)?inspector:getInspectorForCurrentExecutionMode();

        NetworkModelApiDispatcher dispatcher = new NetworkModelApiDispatcher(networkModelProxy,
                getElementNames(),
                inspector);

        return dispatcher.getAttribute(name,attribute);
    }

    public Object getAttribute(String objectName, String attribute) throws WrapperException
    {
        return getAttribute(MBeanNames.createObjectName(objectName), attribute);
    }

    public Object getAttribute(InvocationResultInspector inspector,
                               String objectName, String attribute) throws WrapperException
    {
        return getAttribute(inspector,MBeanNames.createObjectName(objectName), attribute);
    }


    public Object getAttributes(ObjectName name, String[] attributes) throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }

    public Object getAttributes(InvocationResultInspector inspector,
                                ObjectName name, String[] attributes) throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }

    public Object getAttributes(String objectName, String[] attributes) throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }

    public Object getAttributes(InvocationResultInspector inspector,
                                String objectName, String[] attributes) throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }




    public Object setAttribute(ObjectName name, Attribute attribute) throws WrapperException
    {
        return setAttribute(getInspectorForCurrentExecutionMode(), name , attribute);
    }

    public Object setAttribute(InvocationResultInspector inspector,
                               ObjectName name , Attribute attribute) throws WrapperException
    {
        inspector = (inspector != null)?inspector:getInspectorForCurrentExecutionMode();

        NetworkModelApiDispatcher dispatcher = new NetworkModelApiDispatcher(networkModelProxy,
                getElementNames(),
                inspector);

        return dispatcher.setAttribute(name,attribute);
    }

    public Object setAttribute(String objectName, Attribute attribute) throws WrapperException
    {
        return setAttribute(MBeanNames.createObjectName(objectName), attribute);
    }

    public Object setAttribute(InvocationResultInspector inspector,
                               String objectName, Attribute attribute)
            throws WrapperException
    {
        return setAttribute(inspector, MBeanNames.createObjectName(objectName), attribute);
    }


    public Object setAttributes(ObjectName name, AttributeList attributes)
            throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }

    public Object setAttributes(InvocationResultInspector inspector,
                                ObjectName name, AttributeList attributes) throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }

    public Object setAttributes(String objectName, AttributeList attributes)
            throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }

    public Object setAttributes(InvocationResultInspector inspector,
                                String objectName, AttributeList attributes)
            throws WrapperException
    {
        throw new RuntimeException("Not implemented");
    }



    public Object addNotificationListener(ObjectName name, NotificationListener listener,
                                          NotificationFilter filter, Object handback)
            throws WrapperException
    {
        return addNotificationListener(getInspectorForCurrentExecutionMode(), name,
                listener,
                filter, handback);
    }

    public Object addNotificationListener(InvocationResultInspector inspector,
                                          ObjectName name, NotificationListener listener,
                                          NotificationFilter filter, Object handback)
            throws WrapperException
    {
        // Registration goes out to every current element through the dispatcher; elements added
        // later are not registered automatically.
        inspector = (inspector != null)?inspector:getInspectorForCurrentExecutionMode();

        NetworkModelApiDispatcher dispatcher = new NetworkModelApiDispatcher(networkModelProxy,
                getElementNames(),
                inspector);

        return dispatcher.addNotificationListenerToNetworkElements(name, listener, filter, handback);
    }


    public Object addNotificationListener(String objectName, NotificationListener listener,
                                          NotificationFilter filter, Object handback)
            throws WrapperException
    {
        return addNotificationListener(MBeanNames.createObjectName(objectName), listener, filter, handback);
    }

    public Object addNotificationListener(InvocationResultInspector inspector,
                                          String objectName, NotificationListener listener,
                                          NotificationFilter filter, Object handback)
            throws WrapperException
    {
        return addNotificationListener(inspector,MBeanNames.createObjectName(objectName), listener, filter, handback);
    }



    public Object removeNotificationListener(ObjectName name, NotificationListener listener)
            throws WrapperException
    {
        return removeNotificationListener(getInspectorForCurrentExecutionMode(), name, listener);
    }

    public Object removeNotificationListener(InvocationResultInspector inspector,
                                             ObjectName name,
                                             NotificationListener listener)
            throws WrapperException
    {
        inspector = (inspector != null)?inspector:getInspectorForCurrentExecutionMode();

        NetworkModelApiDispatcher dispatcher = new NetworkModelApiDispatcher(networkModelProxy,
                getElementNames(),
                inspector);

        return dispatcher.removeNotificationListenerFromNetworkElements(name, listener);
    }

    public Object removeNotificationListener(String objectName, NotificationListener listener)
            throws WrapperException
    {
        return removeNotificationListener(MBeanNames.createObjectName(objectName), listener);
    }

    public Object removeNotificationListener(InvocationResultInspector inspector,
                                             String objectName, NotificationListener listener)
            throws WrapperException
    {
        return removeNotificationListener(inspector,MBeanNames.createObjectName(objectName), listener);
    }

    public String toString(){
        return getName();
    }
    public void disposeMediator()
    throws WrapperException
    {
        // The null check covers a mediator that was never bound or was deserialized.
        if(listeners != null)
            listeners.removeAllElements();

        // Clearing the proxy means a later bind() creates a new one through NetworkModelApiFactory
        // instead of rebinding the old one.
        networkModelProxy = null;
        proxy = null;
    }



    /**
     * Defaults to mode 0, so a new mediator dispatches with a null inspector until
     * setExecutionMode(1) is called.
     */
    int executionMode = 0;
    /**
     * Starts false; only setSkipMode changes it, and it is not read back from the shared
     * inspector.
     */
    boolean skipMode;

    /**
     * Static, so this one inspector instance and its skip setting are shared by every mediator in
     * the JVM.
     */
    static TouchyComparingInspector touchyComparingInspector =
                new TouchyComparingInspector();

    /**
     * Holds NetworkListenerStruct entries and serves as the lock for all listener access.
     */
    transient Vector listeners;
}
