package com.lorsaza.apps.framework.commons;

/**
 * Accepts or rejects objects.
 */
public interface Filter
{
    /**
     * @param o the object to test
     * @return true if the object passes this filter
     */
    public boolean accept(Object o);

    /**
     * Chains another filter to this one.
     * @param f the filter to chain
     * @return the resulting filter
     */
    public Filter chain(Filter f);
}
