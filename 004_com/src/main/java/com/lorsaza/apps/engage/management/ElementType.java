package com.lorsaza.apps.engage.management;

import java.io.Serializable;

public class ElementType
    implements Comparable, Serializable
{

    /**
     * Creates a new <code>ElementType</code> instance.
     *
     */
    public ElementType(String name, Class clazz)
    {
        this.name = name;
        this.clazz = clazz;
    }

    public String toString()
    {
        return name;
    }

    public Class getElementClass()
    {
        return clazz;
    }

    /**
     * Orders by name, then by class name.
     *
     * @param obj an <code>Object</code> value
     * @return an <code>int</code> value
     */
    public int compareTo(Object obj)
    {
        ElementType e = (ElementType) obj;
        if (!e.name.equals(name))
            return name.compareTo(e.name);
        return clazz.getName().compareTo(e.clazz.getName());
    }

    /**
     * Two element types are equal if their names and classes are equal.
     *
     * @param obj an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ElementType))
            return false;
        ElementType et = (ElementType) obj;
        if ((et.name.equals(name)) &&
            (clazz.equals(et.clazz)))
            return true;
        return false;
    }

    /**
     * Get the <code>Factory</code> value.
     *
     * @return a <code>TypedElementFactory</code> value
     */
    public TypedElementFactory getFactory()
    {
        return this.factory;
    }

    /**
     * Set the <code>Factory</code> value.
     *
     * @param factory The new Factory value.
     */
    public void setFactory(TypedElementFactory factory)
    {
        this.factory = factory;
    }

    private final Class clazz;
    private final String name;
    private TypedElementFactory factory;

}
