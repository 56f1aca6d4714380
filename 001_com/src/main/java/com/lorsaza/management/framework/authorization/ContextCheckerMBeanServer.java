/*
 * Wraps an MBeanServer so that each JMX access is checked against a SecurityManager chosen by the
 * current operation context, looked up in securityManagers after addUserContext has registered it.
 * The invoke, getAttribute and setAttribute entry points push that context onto the JDMK
 * ThreadContext under "operationContext" for the length of the call and restore the previous one
 * afterwards. Entries in bypassOperations, keyed by BypassOperationDescriptor, let matching
 * operation invocations skip checkInvoke and let matching attribute reads and writes go straight
 * to the wrapped server. A null context, or one with no registered manager, fails every check that
 * reaches getRelevantSecurityManager with a SecurityException.
 */
package com.lorsaza.management.framework.authorization;

import com.sun.jdmk.MBeanServerChecker;
import com.sun.jdmk.ProxyHandler;
import com.sun.jdmk.ThreadContext;

import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * This class derives from the generic JMX MBeanServerChecker to customize 
 * the invocation operations.
 * This class attaches the operation context to the server thread, 
 * so that the security manager retrieves the data from the server thread itself. 
 * It also lets a set of bypass operations through without the security checks.
 */
public class ContextCheckerMBeanServer extends MBeanServerChecker implements ProxyHandler
{
    private static Logger logcat = Logger.getLogger(ContextCheckerMBeanServer.class);

    /** Default operations allowed without security checks */
    protected Hashtable bypassOperations;
    
    /** Mapping between context / security manager */
    protected Hashtable securityManagers = new Hashtable();
    public ContextCheckerMBeanServer(MBeanServer mbs)
    {
        super(mbs);
        // The table must exist before addDefaultBypassOperations runs, because that call puts the
        // delegate's MBeanServerId attribute entry into it; keys are descriptors and values are
        // empty strings, so only key presence matters.
        bypassOperations = new Hashtable();
        addDefaultBypassOperations();
    }

    protected void checkCreate(String methodName, String className,
                   ObjectName name, ObjectName loaderName, 
                               Object[] params, String[] signature)
    {
        // SecurityManager and SecurityException here are this package's classes, not the java.lang
        // ones; the lookup throws before any check is made when the thread has no usable context.
        SecurityManager sm = getRelevantSecurityManager();
        sm.checkCreate(methodName,className,name,loaderName,params,signature);
    }

    protected void checkInstantiate(String methodName, String className,
                                    ObjectName loaderName, Object[] params, String[] signature)
    {
        SecurityManager sm = getRelevantSecurityManager();
        sm.checkInstantiate(methodName,className,loaderName,params,signature);
    }
    
    protected void checkDelete(String methodName, ObjectName name)
    {
        SecurityManager sm = getRelevantSecurityManager();
        sm.checkDelete(methodName,name);
    }
    
    protected void checkRead(String methodName, ObjectName name)
    {
        SecurityManager sm = getRelevantSecurityManager();
        sm.checkRead(methodName,name);
    }
    
    protected void checkWrite(String methodName, ObjectName name)
    {
        SecurityManager sm = getRelevantSecurityManager();
        sm.checkWrite(methodName,name);
    }
    
    protected void checkQuery(String methodName,
                              ObjectName name, QueryExp query)
    {
        SecurityManager sm = getRelevantSecurityManager();
        sm.checkQuery(methodName,name,query);
    }
    
    protected void checkInvoke(String methodName, ObjectName name, 
                               String operationName,
                               Object[] params, String[] signature)    
    {    
        // The operation key matches only when the name, operation name and every signature type
        // string agree exactly, so an overload with a different signature is still checked; the
        // signature must be non-null because each entry is appended to the key.
        if (isBypassOperation(name, operationName, signature))
        {
            logcat.debug("A bypass operation invocation encountered "+name + " " + operationName);
            return;
        }
        
        SecurityManager sm = getRelevantSecurityManager();        
        sm.checkInvoke(methodName, name,
                       operationName, params, signature);
    }
    
    public Object invoke(ObjectName name, String operationName,
                         Object[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException,
               ReflectionException 
    {
        // push returns the context that was in place, so the finally block can put it back; nested
        // invocations see their own context and the outer one reappears when they return.
        ThreadContext oldContext = ThreadContext.push("operationContext",
                                                      getOperationContext());
                
        Object result = null;
        try {
            // Each exception type is logged at debug and rethrown unchanged, so callers see the
            // same failure as from the superclass.
            return super.invoke(name, operationName, params, signature);
        } catch ( InstanceNotFoundException ex )
        {
            logcat.debug(ex,ex);
            throw ex;
        } catch (MBeanException ex )
        {
            logcat.debug(ex,ex);
            throw ex;
        }  catch ( ReflectionException ex )
        {
            logcat.debug(ex,ex);
            throw ex;
        } catch ( RuntimeException ex )
        {
            logcat.debug(ex,ex);
            throw ex;
        } finally 
        {
            ThreadContext.restore(oldContext);
        }
    }        
    protected void checkNotification(String methodName, ObjectName name)
    {
        logcat.debug("checkNotification("+ methodName + ", " + name + ")");

        // Removing a listener is never checked, so it passes regardless of the context or its
        // security manager, even with a null context.
        if ("removeNotificationListener".equals(methodName))
        {
            return;
        }

        SecurityManager sm = getRelevantSecurityManager();        
        sm.checkNotification(methodName,name);
        logcat.debug("checkNotification("+ methodName + ", " + name + ") - done");
        
    }
    
    /**
     * No check is made here, so deserialization calls pass whatever the context.
     */
    protected void checkDeserialize(String methodName,
                                    Object objectNameOrClass)
    {
    }
    
    public void setAttribute(ObjectName name, Attribute attr)
        throws InstanceNotFoundException, AttributeNotFoundException,
               InvalidAttributeValueException, MBeanException,
               ReflectionException
    {
        ThreadContext oldContext = ThreadContext.push("operationContext",
                                                      getOperationContext());
                
        Object result = null;
        try {
            // Bypassed attributes are set on getMBeanServer() directly, skipping the superclass's
            // checked path; all others go through super.setAttribute.
            if (isBypassOperation(name, attr.getName()))
            {
                getMBeanServer().setAttribute(name, attr);
            }
            else
            {
                super.setAttribute(name, attr);
            }
        } 
        finally 
        {
            ThreadContext.restore(oldContext);
        }
    }
    public Object getAttribute(ObjectName name, String attribute) 
        throws MBeanException, AttributeNotFoundException,
               InstanceNotFoundException, ReflectionException
    {
        ThreadContext oldContext = ThreadContext.push("operationContext",
                                                      getOperationContext());
        Object result = null;
        try {
            logcat.debug("getting attribute " + name + ", " + attribute);
            // For the default entry the key is
            // 10#JMImplementation:type=MBeanServerDelegate#MBeanServerId, so reading MBeanServerId
            // on the delegate skips the check while any other attribute of that MBean is checked.
            if (isBypassOperation(name, attribute))
            {
                return getMBeanServer().getAttribute(name, attribute);
            } 
            else
            {
                return super.getAttribute(name, attribute);
            }
        }
        finally 
        {
            ThreadContext.restore(oldContext);
        }
    }

    /**
     * Add an operation to the list of bypass operations
     * Bypass operations are invoked on the MBeanServer as the context
     */
    public boolean addBypassOperation(BypassOperationDescriptor desc)
    {
        // Hashtable.put returns the previous value, so the result is true only when an equal
        // descriptor was already registered, not when a new one is added; a null descriptor throws
        // NullPointerException.
        return (bypassOperations.put(desc, "") != null);
    }

    /**
     * Evaluate whether the invocation is a bypass invocation
     */
    public boolean isBypassOperation(ObjectName name, String operationName, String[] signature)
    {
        BypassOperationDescriptor desc = new BypassOperationDescriptor(name, operationName, signature);
        // A fresh descriptor is built on each call and found by equality of its key string, so
        // callers need not keep the instance they registered.
        if (bypassOperations.get(desc) != null)
        {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Evaluate whether the attribute access is a bypass invocation
     */
    public boolean isBypassOperation(ObjectName name, String attributeName)
    {
        BypassOperationDescriptor desc = new BypassOperationDescriptor(name, attributeName);
        if (bypassOperations.get(desc) != null)
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remove an operation from the list of bypass operations
     * Bypass operations are invoked on the MBeanServer as the context
     */    
    public boolean removeBypassOperation(BypassOperationDescriptor desc)
    {
        // True only when an equal descriptor was present and has been removed.
        return (bypassOperations.remove(desc) != null);
    }
    
    /**
     * Return the SecurityManager relevant to the current thread.
     */
    protected SecurityManager getRelevantSecurityManager()
    {
        // Both failures are logged at debug and thrown, so a call that fails here never reaches
        // the wrapped server.
        Object context = getOperationContext();
        if (context == null)
        {
            SecurityException exc = new SecurityException("null context");
            logcat.debug("Null context passed ", exc);
            throw exc;
        }
        // Contexts are Hashtable keys, so they are matched by their own equals and hashCode.
        SecurityManager sm = (SecurityManager)securityManagers.get(context);
        if (sm == null)
        {
            SecurityException exc = new SecurityException("no Security Manager for operation context");
            logcat.debug("Failed to find security manager ", exc);
            throw exc;
        }
        return sm;
    }

    /**
     * add a new user context and relevant security manager
     */
    public boolean addUserContext(Object context, SecurityManager securityManager)
    {
        // Returns true when the context already had a manager, which the new one replaces.
        return (securityManagers.put(context, securityManager) != null);
    }
    
    /**
     * remove a user context and its security manager
     */
    public boolean removeUserContext(Object context)
    {
        return (securityManagers.remove(context) != null);
    }

    
    public Hashtable getBypassOperations()
    {
        // The live table is returned, so changes made through it take effect on the next check.
        return bypassOperations;
    }

    /**
     * Add the default list of operations to bypass
     */
    protected void addDefaultBypassOperations()
    {
        try {
            // ObjectName construction can throw MalformedObjectNameException; any failure here is
            // logged and rethrown as a RuntimeException, which aborts the constructor.
            addBypassOperation(new BypassOperationDescriptor(
                                    new ObjectName("JMImplementation:type=MBeanServerDelegate"),
                                    "MBeanServerId"));
        } catch (Exception e)
        {
            logcat.error(e, e);
            throw new RuntimeException("unepxected exception " + e);
        }
    }
}
