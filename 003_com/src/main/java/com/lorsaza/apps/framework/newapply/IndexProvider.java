package com.lorsaza.apps.framework.newapply;

/**
 * Gives the array indexes (an int[]) at which an element selected by an apply instruction is
 * written.
 */
public interface IndexProvider
{
    /**
     * Must return an int[]; the caller casts the result without checking it.
     */
    public Object getIndex(Object element);
}
