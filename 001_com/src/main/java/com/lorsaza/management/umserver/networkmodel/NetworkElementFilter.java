package com.lorsaza.management.umserver.networkmodel;

import java.io.Serializable;

/**
 * Objects of this type are used to return a sub set of
 * network elements. Implementations must implement accpet
 * so that objects they refer to can be filtered out from a collection.
 */
public interface NetworkElementFilter extends Serializable {
    /**
     * This function takes in a NetworkElement and
     * returns whether this filter approves this object or not.
     *
     * @param elem The element in consideration.
     * @return true if elem is approved and false otherwise.
     */
    public boolean accpet(NetworkElement elem);
}
