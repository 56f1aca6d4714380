package com.lorsaza.management.framework.upgrade;

import com.lorsaza.management.common.InvocationException;
import com.sun.jdmk.ProxyHandler;

import java.io.File;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class ModulePerformerMBeanProxy implements ModulePerformerMBean {

    /**
     * Handler that carries every forwarded call; it is set once by the private constructor that
     * the public one chains to.
     */
    ProxyHandler proxy;
    /**
     * Name of the remote MBean that receives every forwarded operation.
     */
    ObjectName performerName;

    /**
     * Sets only the handler, so the public constructor must also set performerName before any call
     * is made.
     */
    private ModulePerformerMBeanProxy(ProxyHandler proxy) {
        this.proxy = proxy;
    }

    public ModulePerformerMBeanProxy(ObjectName performerName, ProxyHandler proxy) {
        this(proxy);
        this.performerName = performerName;
    }

    public boolean canPerformUnInstall(ModuleReader moduleReader, File workRoot) {

        Boolean res = null;
        try {
            // The signature array holds fully qualified class names, such as "java.io.File", and
            // these must match the remote operation's parameter types so the server can resolve
            // the overload.
            res = (Boolean) proxy.invoke(performerName, "canPerformUnInstall",
                                         new Object[] { moduleReader, workRoot },
                                         new String[] { ModuleReader.class.getName(),
                                                       File.class.getName() });
        }
        catch (Exception e) {
            // The cast to Boolean happens inside the try block, so a reply of another type also
            // ends up here as an InvocationException.
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        // Auto-unboxing happens here, outside the try block, so a null reply throws a
        // NullPointerException that is not wrapped.
        return res;
    }

    public boolean canPerformInstall(ModuleReader moduleReader, File workRoot) {

        Boolean res = null;
        try {
            res = (Boolean) proxy.invoke(performerName, "canPerformInstall",
                                         new Object[] { moduleReader, workRoot },
                                         new String[] { ModuleReader.class.getName(),
                                                       File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        return res;
    }

    public boolean canPerformUpgrade(ModuleReader moduleReader, File workRoot) {

        Boolean res = null;
        try {
            res = (Boolean) proxy.invoke(performerName, "canPerformUpgrade",
                                         new Object[] { moduleReader, workRoot },
                                         new String[] { ModuleReader.class.getName(),
                                                       File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        return res;
    }

    public boolean canPerformRollback(ModuleReader moduleReader, File workRoot) {

        Boolean res = null;
        try {
            res = (Boolean) proxy.invoke(performerName, "canPerformRollback",
                                         new Object[] { moduleReader, workRoot },
                                         new String[] { ModuleReader.class.getName(),
                                                       File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        return res;
    }

    public void performInstall(ModuleReader moduleReader, File workRoot) {
        try {
            // The reply of a void operation is discarded, so completion only means that invoke
            // returned without throwing.
            proxy.invoke(performerName, "performInstall", new Object[] { moduleReader, workRoot },
                         new String[] { ModuleReader.class.getName(), File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed performing install");
        }
    }

    public void performUpgrade(ModuleReader moduleReader, File workRoot) {
        try {
            proxy.invoke(performerName, "performUpgrade", new Object[] { moduleReader, workRoot },
                         new String[] { ModuleReader.class.getName(), File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed performing install");
        }
    }

    public void performRollback(ModuleReader moduleReader, File workRoot) {
        try {
            proxy.invoke(performerName, "performRollback", new Object[] { moduleReader, workRoot },
                         new String[] { ModuleReader.class.getName(), File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed performing install");
        }
    }

    public void performUnInstall(ModuleReader moduleReader, File workRoot) {
        try {
            proxy.invoke(performerName, "performUnInstall", new Object[] { moduleReader, workRoot },
                         new String[] { ModuleReader.class.getName(), File.class.getName() });
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed performing install");
        }
    }

    public boolean processCompletedSuccessfully() {
        Boolean res = null;
        try {
            // Operations that take no arguments are sent empty arrays for both the parameters and
            // the signature.
            res = (Boolean) proxy.invoke(performerName, "processCompletedSuccessfully",
                                         new Object[] {}, new String[] {});
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        return res;
    }

    public String getResultString() {
        Object res = null;
        try {
            res = proxy.invoke(performerName, "getResultString", new Object[] {}, new String[] {});

        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        // A null reply becomes "", and any non-null reply is turned into text with toString; for
        // example, a reply of Integer 5 gives "5".
        return res == null ? "" : res.toString();
    }

    public String getProgressString() {
        Object res = null;
        try {
            res = proxy.invoke(performerName, "getProgressString", new Object[] {}, new String[] {});
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking getProgressString");
        }
        return res == null ? "" : res.toString();
    }

    public int getProgressIndication() {
        Integer res = new Integer(-1);
        try {
            // A null reply leaves res null, so the intValue call below would then throw a
            // NullPointerException.
            res = (Integer) proxy.invoke(performerName, "getProgressIndication", new Object[] {},
                                         new String[] {});
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking getProgressIndication");
        }
        return res.intValue();
    }

    public int getMaximumProgressIndex() {
        Integer res = new Integer(-1);
        try {
            res = (Integer) proxy.invoke(performerName, "getMaximumProgressIndex", new Object[] {},
                                         new String[] {});
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking getMaximumProgressIndex");
        }
        return res.intValue();
    }

    public boolean restart() {
        Boolean res = null;
        try {
            res = (Boolean) proxy.invoke(performerName, "restart", new Object[] {},
                                         new String[] {});
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
        return res;
    }

    public void reset() {
        try {
            proxy.invoke(performerName, "reset", new Object[] {}, new String[] {});
            return;
        }
        catch (Exception e) {
            throw new InvocationException(e, "Failed invoking canPerformInstall");
        }
    }

    public Object getAttribute(String attributeName) throws AttributeNotFoundException,
                                                    MBeanException, ReflectionException {
        return null;
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
                                                 InvalidAttributeValueException, MBeanException,
                                                 ReflectionException {}

    public AttributeList getAttributes(String[] attributeNames) {
        return null;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        return null;
    }

    public Object invoke(String operationName, Object[] params, String[] signature)
        throws MBeanException, ReflectionException {
        return null;
    }

    public MBeanInfo getMBeanInfo() {
        return null;
    }

}
