/*
 * Presents a service rule in the console through its default rule, captured once at construction.
 * Both name and description come from the shared logic applied to that default rule.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;

public class ViewableServiceRule extends ViewableRuleAbstract implements ViewableRule
{

    private Rule defRule;

    protected ViewableServiceRule(ServiceRule rule)
    {
        this.defRule = rule.getDefaultRule();
    }

    public String getDescription()
    {
        return super.getDescription(defRule);
    }

    public String getName()
    {
        return super.getName(defRule);
    }
}
