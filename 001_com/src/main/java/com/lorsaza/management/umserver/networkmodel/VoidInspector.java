/*
 * Accepts every invocation result, errors included, while leaving result transformation to
 * ExceptionsInspector.
 */
package com.lorsaza.management.umserver.networkmodel;

public class VoidInspector extends ExceptionsInspector {
    private static final long serialVersionUID = -1858746966474448622L;

    public VoidInspector(String elementName) {
        super(elementName);
    }

    /**
     * No result is ever rejected, so a failure never causes non-approval here.
     */
    @Override
    public boolean approve(Object result, int index, String logicalName) {
        return true;
    }

    @Override
    public Object transform(Object result, int index, String logicalName) {
        return super.transform(result, index, logicalName);
    }

    @Override
    public Object transform(Object[] results) {
        return super.transform(results);
    }
}
