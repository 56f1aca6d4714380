/*
 * Carries one MBean server request as data: an int code naming the operation, the target
 * ObjectName and, for MBean creation, a class name. It is Serializable so the request can travel
 * as a single object, and the fixed serialVersionUID keeps its serialized form stable.
 */
package com.lorsaza.management.common;

import java.io.Serializable;

import javax.management.ObjectName;

public class MBeanServerOperationDescriptor implements Serializable
{
    private static final long serialVersionUID = 3536583429778509001L;

    public final static int TYPE_GET_MBEAN_INFO = 0;
    public final static int TYPE_IS_REGISTERED = 1;
    public final static int TYPE_UNREGISTER_MBEAN = 2;
    public final static int TYPE_CREATE_MBEAN = 3;
    
    private int type;
    private ObjectName objectName;
    private String classname;
    
    /**
     * This constructor is package-private and empty. A descriptor made this way has type 0, which
     * equals TYPE_GET_MBEAN_INFO, and a null name and class name.
     */
    MBeanServerOperationDescriptor ()
    {
    }
    
    /**
     * Leaves classname null; only the three-argument constructor sets it.
     */
    public MBeanServerOperationDescriptor(int type, ObjectName name)
    {
        this.type = type;
        objectName = name;
    }
    
    public MBeanServerOperationDescriptor(int type, ObjectName name, String classname)
    {
        this.type = type;
        objectName = name;
        this.classname = classname;
    }
    
    public String getClassName()
    {
        return classname;
    }

    public ObjectName getObjectName()
    {
        return objectName;
    }
    
    public int getType()
    {
        return type;
    }
    
}
