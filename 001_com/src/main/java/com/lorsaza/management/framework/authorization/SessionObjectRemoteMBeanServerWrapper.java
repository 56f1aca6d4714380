/*
 * Delegates MBean invocations to the wrapped remote server. When a result is Bindable, it is bound
 * to this wrapper's session before being returned, so objects from remote calls reach the caller
 * already attached to that session.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.jdmk.RemoteMBeanServerWrapper;
import com.sun.jdmk.comm.RemoteMBeanServer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Wraps a RemoteMBeanServer and binds Bindable results of invocations to a session
 */
class SessionObjectRemoteMBeanServerWrapper extends RemoteMBeanServerWrapper {
    SessionObjectRemoteMBeanServerWrapper(RemoteMBeanServer remoteServer, SessionObject session){
        super(remoteServer);
        this.mySessionObject=session;
    }
    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws InstanceNotFoundException, MBeanException, ReflectionException {
        Object outcome = super.invoke(name,operationName, params, signature);
        // instanceof is false for null, so null and non-Bindable results are returned unchanged;
        // binding always happens before the caller sees the object.
        if(outcome!=null && outcome instanceof Bindable){
            ((Bindable)outcome).bind(mySessionObject);
        }
        return outcome;
    }

    private SessionObject mySessionObject=null;
}
