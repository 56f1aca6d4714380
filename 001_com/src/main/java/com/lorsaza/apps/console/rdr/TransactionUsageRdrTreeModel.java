/*
 * Maps each service rule in the tree to its billing-report flag, supplying the read and write
 * hooks that the base tree model calls for its checkboxes.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;

import java.util.Iterator;

import javax.swing.tree.TreeSelectionModel;

public class TransactionUsageRdrTreeModel extends AbstarctPerServiceRdrTreeModel {

    public TransactionUsageRdrTreeModel(TreeSelectionModel treeSelectionModel, Policy policy)
    {
        super(treeSelectionModel, policy);
    }

    /**
     * Check state is read from the default rule alone.
     */
    protected boolean isRuleParam(ServiceRule rule)
    {
        return rule.getDefaultRule().isBillingReportEnabled();
    }

    /**
     * Writing sets the flag on the rule for every time frame in TimeFrame.VALUES, so one click
     * changes all of them at once.
     */
    protected void setRuleParam(ServiceRule rule, boolean checked) throws ItemNotFoundException {
        Iterator iter = TimeFrame.VALUES.iterator();
        while (iter.hasNext()) {
            TimeFrame timeFrame = (TimeFrame)iter.next();
            rule.getRuleForTimeFrame(timeFrame).setBillingReportEnabled(checked);
        }
    }


}
