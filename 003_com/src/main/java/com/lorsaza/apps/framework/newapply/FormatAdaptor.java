package com.lorsaza.apps.framework.newapply;

/**
 * Turns a value selected by an apply instruction into the value written to the tuneable.
 */
public interface FormatAdaptor
{
    /**
     * Gets a plain selected value, or an Object[] chain for nested paths.
     */
    public Object format(Object obj);
}
