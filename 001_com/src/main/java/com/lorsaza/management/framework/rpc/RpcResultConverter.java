/*
 * Optionally unwraps single-element array results, with unwrapping on by default.
 */
package com.lorsaza.management.framework.rpc;

class RpcResultConverter
{
    public boolean getConvertResults()
    {
        return  convertResults;
    }

    public void setConvertResults(boolean convertResults)
    {
        this.convertResults = convertResults;
    }
 
    final Object convertResult(Object res)
    {
        return convertResult(res,convertResults);
    }

    /**
     * Only an Object[] of length one is unwrapped, for example {"x"} gives "x"; null, longer
     * arrays and non-arrays come back unchanged.
     */
    final Object convertResult(Object res,boolean override)
    {
        if(override && 
                (res != null) && 
                (res instanceof Object[]) && 
                ((Object[])res).length == 1)
        {
            return ((Object[])res)[0];   
        }
        else
            return res;
    }

    private boolean convertResults = true;
}
