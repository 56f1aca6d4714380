package com.lorsaza.apps.framework.appconf;

import java.io.Serializable;

/**
 * One key/value mapping of a lookup table tuneable.
 */
public class LookupTableEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Object key;

    private final Object value;

    public LookupTableEntry(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return key + "=" + value;
    }
}
