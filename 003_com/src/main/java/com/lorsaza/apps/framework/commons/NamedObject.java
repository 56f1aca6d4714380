package com.lorsaza.apps.framework.commons;

/**
 * An object known by a name.
 */
public interface NamedObject
{
    /**
     * @return the name of the object
     */
    public String getName();

    /**
     * @param name new name for the object
     */
    public void setName(String name);
}
