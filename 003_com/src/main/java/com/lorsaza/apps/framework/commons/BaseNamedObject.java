package com.lorsaza.apps.framework.commons;

/**
 * Plain NamedObject holding only its name.
 */
public class BaseNamedObject implements NamedObject
{
    private String name;

    public BaseNamedObject()
    {
        super();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        // Null while no name has been set.
        return name;
    }
}
