/*
 * Stands in for a validator registered as an MBean and forwards each InstallValidator call by name
 * to the MBean under one ObjectName. The calls go through an Api dispatcher built over either a
 * local MBeanServer or a client SessionObject. Every interface method goes through the public
 * three-argument invoke, which passes the method name, arguments and signature strings along. That
 * invoke also turns a WrapperException into an InvocationException that keeps the wrapped cause.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/** Proxy of the user-provided validator. */
public class InstallValidatorProxy extends BaseApi implements InstallValidator
{
    /**
     * This is the target MBean for every forwarded call; it is set once in the constructor.
     */
    private ObjectName objectName;

    public static InstallValidatorProxy createValidatorProxy(MBeanServer server, ObjectName objectName)
    { return new InstallValidatorProxy(new ProxyHandlerApiDispatcher(server), objectName); }

    public static InstallValidatorProxy createValidatorProxy(SessionObject server, ObjectName objectName)
    { return new InstallValidatorProxy(new ProxyHandlerApiDispatcher(server), objectName); }

    /**
     * The constructor is private, so instances come only from the two factory methods, which
     * differ only in what the dispatcher is built over.
     */
    private InstallValidatorProxy(Api api, ObjectName objectName)
    {
        super(api);
        this.objectName = objectName;
    }

    public void setNetworkElements(String[] elementsNames)
    {
        invoke("setNetworkElements", new Object[]{elementsNames}, new String[]{"java.lang.String[]"});
    }
    
    public void setDomains(String[] domainNames)
    {
        invoke("setDomains", new Object[]{domainNames}, new String[]{"java.lang.String[]"});
    }

    public boolean canPerformInstall(PackageDescription packageDescription)
    {
        // The remote result is cast to Boolean and unboxed, so a null or non-Boolean return raises
        // a runtime exception here; the same holds for the other three canPerform methods.
        Boolean res = (Boolean)invoke("canPerformInstall", new Object[]{packageDescription}, 
                new String[]{PackageDescription.class.getName()});
        return res.booleanValue();
    }

    public boolean canPerformUnInstall(PackageDescription packageDescription)
    {
        Boolean res = (Boolean)invoke("canPerformUnInstall", new Object[]{packageDescription}, 
                new String[]{PackageDescription.class.getName()});
        return res.booleanValue();
    }

    public boolean canPerformUpgrade(PackageDescription packageDescription)
    {
        Boolean res = (Boolean)invoke("canPerformUpgrade", new Object[]{packageDescription}, 
                new String[]{PackageDescription.class.getName()});
        return res.booleanValue();
    }

    public boolean canPerformUnInstallAndRollback(PackageDescription packageDescription)
    {
        Boolean res = (Boolean)invoke("canPerformUnInstallAndRollback", new Object[]{packageDescription}, 
                new String[]{PackageDescription.class.getName()});
        return res.booleanValue();
    }

    public String getValidationResult()
    { 
        Object res =  invoke("getValidationResult", null, null);
        // Concatenating with an empty string turns a null result into the text "null" rather than
        // returning null.
        return res + "";
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
    { return null; }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    { }

    public AttributeList getAttributes(String[] attributes)
    { return null; }

    public AttributeList setAttributes(AttributeList attributes)
    { return null; }

    public MBeanInfo getMBeanInfo()
    { return null; }

    public Object invoke(String method, Object[] args, String[] signature)
    {
        try
        {
            // Calls the inherited four-argument invoke with the stored ObjectName, so every
            // interface method reaches the same MBean.
            return invoke(objectName, method, args, signature);
        }
        catch (WrapperException e)
        { 
            // InvocationException is raised from methods that declare no checked exceptions, so
            // interface callers need no throws clause yet still receive the cause and the method
            // name.
            throw new InvocationException(e.getWrappedThrowable(), "Error while invoking method " + method);
        }
    }
}
