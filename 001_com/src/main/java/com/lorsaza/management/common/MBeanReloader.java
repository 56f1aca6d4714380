package com.lorsaza.management.common;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Unregisters an MBean and registers it again through the Loader MBean. It is Runnable so the
 * reload can run on another thread; afterwards the caller checks getRuntimeException and getError,
 * because run cannot throw checked exceptions.
 */
public class MBeanReloader implements Runnable
{
    private ObjectName mbeanObjectName;
    private String mbeanClass;
    
    private MBeanServer mbeanServer;
    private Exception exception;
    private RuntimeException runTimeException;
    
    /**
     * Tries to reload an MBean. This method uses the <b>unregisterMBean()</b> and then
     * <b>Loader.instantiateAndRegister</b> of the Framework. If it encounters an error
     * the method will throw the error.
     * 
     * @param server                the MBeanServer the MBean is registered in
     * @param objectName            the ObjectName of the component to be reloaded
     * @param mbeanClass            The full Class Name of the MBean
     * @exception Exception         If the unregisterMBean failed or the instantiateAndRegister
     *                              failed, the error will be rethrown
     */
    public static void reloadMBean(MBeanServer server, ObjectName objectName, String mbeanClass) throws Exception
    {
        MBeanReloader mbeanReloader = new MBeanReloader(server, objectName, mbeanClass);
        
        mbeanReloader.run();
        
        if (mbeanReloader.getRuntimeException() != null)
            throw mbeanReloader.getRuntimeException();
        else if (mbeanReloader.getError() != null)
            throw mbeanReloader.getError();
    }

    
    public MBeanReloader(MBeanServer server, ObjectName objectName, String mbeanClass)
    {
        mbeanObjectName = objectName;
        this.mbeanClass = mbeanClass;
        mbeanServer = server;
    }
    
    public void run()
    {
        try
        {
            // If unregistering fails, the Loader is never invoked, so a missing MBean is reported
            // rather than registered again. If unregistering succeeds but instantiation fails, the
            // MBean stays unregistered.
            mbeanServer.unregisterMBean(mbeanObjectName);
            // The Loader receives the class name and the string form of the ObjectName, matching
            // its two-String signature.
            mbeanServer.invoke(MBeanNames.LOADER,
                "instantiateAndRegister",
                new Object[]{mbeanClass,mbeanObjectName.toString()},
                new String[]{"java.lang.String","java.lang.String"});
        }
        catch (RuntimeException re)
        {
            runTimeException = re;
        }
        catch (Exception e)
        {
            exception = e;
        }
    }
    
    public Exception getError()
    {
        return exception;
    }
    
    public RuntimeException getRuntimeException()
    {
        return runTimeException;
    }
}
