/*
 * Decides whether one role may perform each kind of MBean access. A superuser passes every check.
 * Other roles are refused creation, instantiation, deletion, deserialization and queries. For
 * invoke, notification, read and write access, the role needs a two-step lookup to succeed:
 * classes maps the ObjectName to a class name, and objects maps that class name to an
 * ObjectSecurityEntry, whose own check then decides. If either lookup misses, the call fails with
 * this package's SecurityException.
 */
package com.lorsaza.management.framework.authorization;

import java.io.Serializable;
import java.util.Hashtable;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Description of a role is the sum of the ObjectSecurityEntries
 * associated with that role. 
 */
public class SecurityManager implements Serializable
{
    private static final long serialVersionUID = -2086818212979035397L;

    /** flags whether this a super user */
    private boolean superuser =false;

    /** Description of the objects that are allowed */
    private Hashtable objects = new Hashtable();

    /** Description of the classes of the objects that are allowed */
    private Hashtable classes = new Hashtable();

    /**
     * A role built without arguments is not a superuser.
     */
    SecurityManager()
    {
        this(false);
    }

    SecurityManager(boolean superuser)
    {
        this.superuser = superuser;
    }


    protected void checkCreate(String methodName, String className,
                               ObjectName name, ObjectName loaderName, 
                               Object[] params, String[] signature)
    {                               
        // Only the superuser flag is consulted; the method name, class and arguments are ignored.
        if (!this.superuser)
        {
            throw new SecurityException("Creating new MBeans is forbidden");
        }
    }

    protected void checkInstantiate(String methodName, String className,
        ObjectName loaderName, Object[] params, String[] signature)
    {
        if (!this.superuser)
        {
            throw new SecurityException("Creating new MBeans is forbidden");
        }
    }

    protected void checkDelete(String methodName, ObjectName name)
    {
        if (!this.superuser)
        {
            throw new SecurityException("Creating new MBeans is forbidden");
        }
    }
    protected void checkInvoke(String methodName, ObjectName name, 
                               String operationName,
                               Object[] params, String[] signature)
    {
        if (this.superuser)
        {
            return;
        }
         
        // The name is the key for the first lookup, so a null name makes Hashtable.get throw
        // NullPointerException.
        String classname = (String)classes.get(name);

        ObjectSecurityEntry entry = 
            (classname == null) ? null : (ObjectSecurityEntry)objects.get(classname);

        if (entry != null)
        {
            // The base ObjectSecurityEntry checks return without throwing, so an entry of that
            // type permits the call; denying a call depends on an entry whose check throws.
            entry.checkInvoke(operationName,params,signature);
        } else {
            throw new SecurityException("Invocation not allowed");
        }
    }
    protected void checkNotification(String methodName, ObjectName name)
    {
        if (this.superuser)
        {
            return;
        }
         
        String classname = (String)classes.get(name);

        ObjectSecurityEntry entry = 
            (classname == null) ? null : (ObjectSecurityEntry)objects.get(classname);

        if (entry != null)
        {
            entry.checkNotification();
        } else {
            throw new SecurityException("Notification operation not allowed");
        }
    }    
    protected void checkDeserialize(String methodName,
                                    Object objectNameOrClass)
    {
        if (!this.superuser)
        {
            throw new SecurityException("Deserializing MBeans is forbidden");
        }
    }
    protected void checkRead(String methodName, ObjectName name)
    {
        if (this.superuser)
        {
            return;
        }
        // getObjectInstance is allowed for any role, without any lookup.
        if (methodName.equals("getObjectInstance"))
        {
            return;
        }        
        String classname = (String)classes.get(name);

        ObjectSecurityEntry entry = 
            (classname == null) ? null : (ObjectSecurityEntry)objects.get(classname);

        if (entry != null)
        {
            entry.checkRead();
        } else {
            throw new SecurityException("Read not allowed");
        }
    }
    protected void checkWrite(String methodName, ObjectName name)
    {
        if (this.superuser)
        {
            return;
        }
        String classname = (String)classes.get(name);

        ObjectSecurityEntry entry = 
            (classname == null) ? null : (ObjectSecurityEntry)objects.get(classname);

        if (entry != null)
        {
            entry.checkWrite();
        } else {
            throw new SecurityException("Read not allowed");
        }
    }

    /**
     * Queries, including those with a null name or query, are allowed only for a superuser.
     */
    protected void checkQuery(String methodName,
                              ObjectName name, QueryExp query)
    {
        if (!this.superuser)
        {
            throw new SecurityException("Querting MBeans is forbidden");
        }
    }
}
