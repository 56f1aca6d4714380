/*
 * Adapts the per-service RDR check-box tree to the flow-signaling flag of service rules. The check
 * state is read from the default rule alone, and a change sets the flag on the rule of every time
 * frame. Unlike the blocking model, it calls the two-argument base constructor.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.util.Iterator;

import javax.swing.tree.TreeSelectionModel;

public class FlowSignalRdrTreeModel extends AbstarctPerServiceRdrTreeModel
{

    public FlowSignalRdrTreeModel(TreeSelectionModel treeSelectionModel, Policy policy)
    {
        super(treeSelectionModel, policy);
    }

    @Override protected boolean isRuleParam(ServiceRule rule)
    {
        return rule.getDefaultRule().isFlowSignalingRdrEnabled();
    }

    @Override protected void setRuleParam(ServiceRule rule, boolean checked) throws ItemNotFoundException
    {
        for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();)
        {
            TimeFrame timeFrame = (TimeFrame) iter.next();
            rule.getRuleForTimeFrame(timeFrame).setFlowSignalingRdrEnabled(checked);
        }
    }
}
