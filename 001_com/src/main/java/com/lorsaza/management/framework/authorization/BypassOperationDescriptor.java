package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.framework.client.Batch;

import java.io.Serializable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * A descriptor for the condition when the invocation check should be
 * bypassed for a bypass operation
 */
public class BypassOperationDescriptor implements InvocationDescriptor, Serializable
{
    /**
     * Bypass descriptors are compared and hashed only through the tostring key built in the
     * constructors.
     */
    private static final long serialVersionUID = -4741342830581599271L;

    public static final int TYPE_ATTRIBUTE_GET_SET  = 10;

    private int type = 0;
    private ObjectName name;
    private String operation;
    private String[] signature;
    private String attributeName;
    private String tostring;

    /**
     * Construct a bypass operation descriptor with the specified 
     * Object name, operation name and signature routines
     */
    public BypassOperationDescriptor(ObjectName name, String operation, String[] signature)
    {
        this.name = name;
        this.operation = operation;
        this.signature = signature;
        // The key joins type, object name, operation and each signature type with '#', e.g.
        // "0#d:type=x#op#int"; a null operation or signature throws here.
        tostring = type+"#"+this.name.toString() + "#" + this.operation.toString();

        for (int i = 0; i < signature.length; i++)
        {
            tostring = tostring + "#" + signature[i];
        }
    }

    /**
     * Construct a bypass operation descriptor with the specified 
     * Object name, and attribute name
     */
    public BypassOperationDescriptor(ObjectName name, String attributeName)
    {
        // With this type, an attribute key never matches an operation key
        // for the same name.
        this.type = TYPE_ATTRIBUTE_GET_SET;

        this.name = name;
        this.attributeName =  attributeName;
        // Example key: "10#JMImplementation:type=MBeanServerDelegate#MBeanServerId"; a null
        // attribute name becomes the text "null".
        tostring = type+"#"+this.name.toString() + "#" + this.attributeName;
    }

    public int getType()
    {
        return this.type;
    }

    public ObjectName getObjectName()
    {
        return this.name;
    }

    public String getAttributeName()
    {
        return this.attributeName;
    }

    public String getOperationName()
    {
        return this.operation;
    }
    
    public Attribute getAttribute()
    {
        return null;
    }

    public Batch getBatch()
    {
        return null;
    }

    public int getBatchMaxSize()
    {
        return -1;
    }

    public Object[] getParams()
    {
        return null;
    }

    public String[] getSignature()
    {
        return this.signature;
    }
    
    public String[] getAttributeNames()
    {
        return null;
    }
    
    public AttributeList getAttributes()
    {
        return null;
    }

    public String toString()
    {
        return tostring;
    }

    /**
     * Override equals
     */
    public boolean equals(Object obj)
    {
        // Two descriptors are equal only when their keys match, which is what lets a freshly built
        // descriptor find a stored one in a Hashtable.
        if ((obj instanceof BypassOperationDescriptor) &&
            ((BypassOperationDescriptor)obj).tostring.equals(this.tostring))
            return true;
        else
            return false;
    }

    /**
     * Reimplement hashcode based on toString of object
     */
    public int hashCode()
    {
        return tostring.hashCode();
    }
}
