package com.lorsaza.management.framework.appconf;

import java.io.Serializable;

/**
 * One key to value mapping of a {@link LookupTableTuneable}, as handed to and from clients in a
 * Vector of entries.
 */
public class LookupTableEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object key;
    private Object value;

    /**
     * Key and value are kept, not copied; for the entry to serialize, both must be serializable.
     */
    public LookupTableEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
