/*
 * Collects per-element result maps into one map for an asynchronous Install Manager call. Each
 * kept element map is stored under ele_ plus the element's logical name, and its success and
 * invokeResult flags are ANDed into running totals. The final transform adds the infrastructure
 * version and both totals, unless the superclass returns a Throwable. reset clears everything so
 * the inspector can be reused.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.umserver.networkmodel.ExceptionsInspector;

import java.util.HashMap;

/** Inspects asynchronous Install Manager method invocations and merges algorithm results. */
public class ResultsMergerInspector extends ExceptionsInspector implements InstallManagerConstants
{
    private static final long serialVersionUID = 2388222665912898237L;

    protected HashMap map = new HashMap();

    protected boolean mergedSuccessMethodResults = true;

    protected boolean mergedInvocationResults = true;
    
    protected String version;

    public ResultsMergerInspector(String text, String versionString)
    {
        super(text);
        version = versionString;
    }

    public boolean approve(Object result, int index, String logicalName)
    { return true; }

    public Object transform(Object result, int index, String logicalName)
    {
        Object res = super.transform(result, index, logicalName);
        if(res == null)
        {
            return null;
        }
        
        HashMap deviceMap = (HashMap)result;

        // An element map that lacks a flag leaves that total unchanged, so elements that report
        // nothing do not turn it false.
        if(deviceMap.get("success") != null)
        {
            mergedSuccessMethodResults = mergedSuccessMethodResults && ((Boolean)deviceMap.get("success")).booleanValue();
        }
        
        if(deviceMap.get("invokeResult") != null)
        {
            mergedInvocationResults = mergedInvocationResults && ((Boolean)deviceMap.get("invokeResult")).booleanValue();
        }

        // The ele_ prefix keeps element entries apart from the summary keys success, invokeResult
        // and infrastructureVersion, and isDeviceEntry uses it to pick them out.
        map.put(InstallManagerConstantsUtil.prepareDeviceEntry(logicalName), deviceMap);
        
        return result;
    }

    public Object transform(Object[] results)
    {
        Object res = super.transform(results);
        if(res instanceof Throwable)
        {
            return res;
        }
        
        map.put("infrastructureVersion", version);
        map.put("success", new Boolean(mergedSuccessMethodResults));
        map.put("invokeResult", new Boolean(mergedInvocationResults));
        
        return map;
    }

    public void reset()
    {
        super.reset();
        map.clear();
        mergedSuccessMethodResults = true;
        mergedInvocationResults = true;
    }

}
