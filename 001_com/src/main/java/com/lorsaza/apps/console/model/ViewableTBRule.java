/*
 * Presents one time-based rule. The description comes from the shared rule logic, and the name is
 * the policy's time-frame name at the index set by the factory.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Rule;

public class ViewableTBRule extends ViewableRuleAbstract implements ViewableRule
{

    private Rule tbRule;

    protected ViewableTBRule(Rule rule)
    {
        this.tbRule = rule;
    }

    public String getDescription()
    {
        return super.getDescription(tbRule);
    }

    /**
     * A package lookup failure is logged and rethrown unchecked. An index outside the names array
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getName()
    {
        try
        {
            return tbRule.getPackage().getPolicy().getTimeFrameNames()[super.getTimeFrame()];
        }
        catch (ItemNotFoundException exception)
        {
            logcat.error(exception.getMessage(), exception);
            throw new RuntimeException(exception);
        }
    }
}
