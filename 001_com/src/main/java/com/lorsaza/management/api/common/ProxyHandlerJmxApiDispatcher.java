/*
 * Adapts the Api interface onto the MBeanServer given at construction, forwarding attribute reads,
 * attribute writes and operation calls to it. Each checked JMX exception is turned into a project
 * exception: MBeanException becomes WrapperException, while reflection, missing-instance,
 * missing-attribute and invalid-value errors become InvocationException. The message carried over
 * comes from getMessageFromThrowable, which never yields null. Batch invocation is not supported
 * and always throws.
 */
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class ProxyHandlerJmxApiDispatcher
    implements Api
{
    /**
     * Set once by the constructor and never null afterwards, so the forwarding methods use it
     * without checks.
     */
    private MBeanServer proxyHandler = null;

    /**
     * Constructor.
     * @param _proxyHandler the handler on which the API is delegated.
     */
    public ProxyHandlerJmxApiDispatcher(MBeanServer _proxyHandler)
    {
        // Rejecting null here is what lets every method below dereference proxyHandler directly.
        if (_proxyHandler == null) throw new IllegalArgumentException("null proxyHandler is not allowed");
        proxyHandler = _proxyHandler;
    }

    public Object getAttribute(ObjectName objectName, String attributeName) throws WrapperException, InvocationException
    {
      try
      {
        return proxyHandler.getAttribute(objectName, attributeName);
      }
      catch (MBeanException e)
      {
        // MBeanException is the JMX wrapper for an exception thrown by the MBean itself, so it
        // maps to WrapperException rather than InvocationException.
        throw new WrapperException(e, getMessageFromThrowable(e));
      }
      catch (ReflectionException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
      catch (InstanceNotFoundException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
      catch (AttributeNotFoundException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
    }

    public Object setAttribute(ObjectName objectName, Attribute attribute) throws WrapperException, InvocationException
    {
      try
      {
        proxyHandler.setAttribute(objectName, attribute);
      }
      catch (MBeanException e)
      {
        throw new WrapperException(e, getMessageFromThrowable(e));
      }
      catch (ReflectionException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
      catch (InstanceNotFoundException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
      catch (AttributeNotFoundException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
      catch (InvalidAttributeValueException e)
      {
        throw new InvocationException(e, getMessageFromThrowable(e));
      }
      // MBeanServer.setAttribute returns nothing, but the Api signature needs an Object, so a
      // successful write yields null.
      return null;
    }

    public Object invoke(ObjectName objectName, String operationName) throws WrapperException, InvocationException
    {
        // A parameterless operation is sent with empty params and signature arrays, not null ones.
        return invoke(objectName, operationName, new Object[]{}, new String[]{});
    }

    /**
     * Only three JMX exceptions are caught here because MBeanServer.invoke does not declare the
     * attribute-related ones.
     */
    public Object invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) throws WrapperException, InvocationException
    {
        try
        {
            return proxyHandler.invoke(objectName, operationName, params, signature);
        }
        catch (MBeanException e)
        {
            throw new WrapperException(e, getMessageFromThrowable(e));
        }
        catch (ReflectionException e)
        {
            throw new InvocationException(e, getMessageFromThrowable(e));
        }
        catch (InstanceNotFoundException e)
        {
            throw new InvocationException(e, getMessageFromThrowable(e));
        }
    }

    public Object invokeBatch(Batch batch) throws InvocationException
    {
        throw new InvocationException("Not in use");
    }

    /**
     * Resolves a message that is never null: the throwable's own message if present; otherwise,
     * when Exceptions.isWrapper accepts it, the message of Exceptions.getRoot(t); otherwise "".
     * For example, a wrapper with a null message whose root says "timeout" yields "timeout", and a
     * wrapper whose root also has a null message yields "".
     */
    private String getMessageFromThrowable(Throwable t)
    {
        if (t.getMessage() != null) { return t.getMessage(); }
        if (Exceptions.isWrapper(t))
        {
            return (Exceptions.getRoot(t).getMessage() != null) ? Exceptions.getRoot(t).getMessage() : "";
        }
        return "";
    }
}
