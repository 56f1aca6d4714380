/*
 * Folds per-element Boolean results into one AND. Each result that the superclass transform keeps
 * is ANDed into mergedResults, and the final transform returns that flag as a Boolean unless the
 * superclass reports a Throwable. reset restores the flag to true so the inspector can be reused.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.framework.upgrade.InstallConstants;
import com.lorsaza.management.umserver.networkmodel.ExceptionsInspector;

/** Inspects the ExceptionsMerger results. */
public class ResultsBooleanInspector extends ExceptionsInspector implements InstallConstants
{
    private static final long serialVersionUID = 9028721483013674784L;

    protected boolean mergedResults = true;

    public ResultsBooleanInspector(String text)
    {
        super(text);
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
        
        // The flag starts true, so a run with no kept results gives true, while a single false
        // makes the merged value false.
        mergedResults = mergedResults && ((Boolean)result).booleanValue();
        
        return result;
    }

    public Object transform(Object[] results)
    {
        Object res = super.transform(results);
        if(res instanceof Throwable)
        {
            return res;
        }
        
        return new Boolean(mergedResults);
    }

    public void reset()
    {
        super.reset();
        mergedResults = true;
    }

}
