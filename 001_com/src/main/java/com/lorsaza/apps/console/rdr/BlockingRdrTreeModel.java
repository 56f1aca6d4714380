/*
 * Adapts the per-service RDR check-box tree to the blocking report parameter of service rules. A
 * rule shows as checked when its default rule carries a nonzero parameter. A change writes 3 or 0
 * into the rule of every time frame, so all frames end up with the same value.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.util.Iterator;

import javax.swing.tree.TreeSelectionModel;

public class BlockingRdrTreeModel extends AbstarctPerServiceRdrTreeModel
{

    public BlockingRdrTreeModel(TreeSelectionModel treeSelectionModel, Policy policy)
    {
        super(treeSelectionModel, true, policy);
    }

    /**
     * Any nonzero value counts as checked, not just 3, and only the default rule is read.
     */
    @Override protected boolean isRuleParam(ServiceRule rule)
    {
        if (rule.getDefaultRule().getBlockReportParameter() != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    @Override protected void setRuleParam(ServiceRule rule, boolean checked) throws ItemNotFoundException
    {
        for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();)
        {
            TimeFrame timeFrame = (TimeFrame) iter.next();
            rule.getRuleForTimeFrame(timeFrame).setBlockReportParameter(booleanToBlockParam(checked));
        }
    }

    private byte booleanToBlockParam(boolean checked)
    {
        return checked ? (byte) 3 : (byte) 0;
    }

}
