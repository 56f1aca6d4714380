package com.lorsaza.apps.framework.appconf;

/**
 * One key/value mapping of a lookup table tuneable: the management.framework.appconf entry,
 * under this package's name.
 */
public class LookupTableEntry extends com.lorsaza.management.framework.appconf.LookupTableEntry
{
    private static final long serialVersionUID = 1L;

    /**
     * Key and value go to the superclass as given; this class adds no state.
     */
    public LookupTableEntry(Object key, Object value)
    {
        super(key, value);
    }
}
