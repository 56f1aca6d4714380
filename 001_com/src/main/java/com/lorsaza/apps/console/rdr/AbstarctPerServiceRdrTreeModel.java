/*
 * Builds a check-box tree of root, package and service nodes from a Policy and writes the checks
 * back to a Policy. Loading skips the global-rule package, unused indexes, add-on packages and,
 * unless requested, the unknown-subscriber package; each service's initial check comes from the
 * subclass's isRuleParam, with a separate rule set for TransactionUsageRdrTreeModel. storeInPolicy
 * finds each checked service by the package and service names held in the nodes and passes the
 * check to the subclass's setRuleParam. Every TreeModel call is delegated to an inner
 * DefaultTreeModel.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.infra.swing.checkboxtree.CheckBoxTreeModel;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Category;

public abstract class AbstarctPerServiceRdrTreeModel
    extends CheckBoxTreeModel implements TreeModel {
      private static Category logcat = Category.getInstance(
          TransactionUsageRdrTreeModel.class);
  /**
   * Holds the actual tree; the overridden TreeModel methods all forward to it.
   */
  private TreeModel model;
  private Policy policy;
  private boolean includeUnknownsubsPkg;

  public AbstarctPerServiceRdrTreeModel(TreeSelectionModel treeSelectionModel,
                                        Policy policy) {
    // By default the unknown-subscriber package is included.
    this(treeSelectionModel, true, policy);
  }

  public AbstarctPerServiceRdrTreeModel(TreeSelectionModel treeSelectionModel,
                                        boolean includeUnknownsubsPkg,
                                        Policy policy) {
    super(treeSelectionModel);
    super.policy = policy;
    this.policy = policy;
    // Must be set before loadFromPolicy, which reads it; model must exist too, because loading
    // starts from getRoot.
    this.includeUnknownsubsPkg = includeUnknownsubsPkg;
    model = new DefaultTreeModel(new DefaultMutableTreeNode(
        "Select/Deselect All"));
    // Runs inside the constructor, so subclass implementations of isRuleParam run before the
    // subclass's own field initializers.
    loadFromPolicy(policy);
  }

  public void addTreeModelListener(TreeModelListener l) {
    model.addTreeModelListener(l);
  }

  public Object getChild(Object parent, int index) {
    return model.getChild(parent, index);
  }

  public int getChildCount(Object parent) {
    return model.getChildCount(parent);
  }

  public int getIndexOfChild(Object parent, Object child) {
    return model.getIndexOfChild(parent, child);
  }

  public Object getRoot() {
    return model.getRoot();
  }

  public boolean isLeaf(Object node) {
    return model.isLeaf(node);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    model.removeTreeModelListener(l);
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
    model.valueForPathChanged(path, newValue);
  }

  protected void loadFromPolicy(Policy p) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
    PackageArray pkgArray = p.getPackageList();

    try {
      // Visits indexes 0 through MAX_PACKAGES - 2.
      for (int pkgIdx = 0; pkgIdx < Policy.MAX_PACKAGES - 1; pkgIdx++) {
        if (pkgArray.getUnknownSubscriberPackageIndex() == pkgIdx &&
            !includeUnknownsubsPkg) {
          continue;
        }

        if (pkgArray.getGlobalRulePackageIndex() == pkgIdx) {
          continue;
        }

        if (!pkgArray.isPackageIndexUsed(pkgIdx)) {
          continue;
        }

        if(pkgArray.getAt(pkgIdx).isAddOnPackage()){
          continue;
        }

        initNodeWithPackage(root, pkgArray.getAt(pkgIdx));
      }
    } catch (ItemNotFoundException e) {
      logcat.error(e.getMessage(), e);
    }

  }

  private void initNodeWithPackage(DefaultMutableTreeNode root,
                                   Package pkg) {
    // The node's user object is the package name string, which storeInPolicy later uses to find
    // the package again.
    DefaultMutableTreeNode pkgNode = new DefaultMutableTreeNode(pkg.getName());
    root.add(pkgNode);
    ServiceRuleArray ruleArray = pkg.getServiceRuleList();

    for (int ruleIdx = 0; ruleIdx < ruleArray.getSize(); ruleIdx++) {
      ServiceRule rule = ruleArray.getAt(ruleIdx);
      if(this instanceof TransactionUsageRdrTreeModel)
        initNodeWithServiceForTransactionUsageRdrTree(pkgNode, rule,pkg);
      else
        initNodeWithService(pkgNode, rule);
    }
  }

  private void initNodeWithService(DefaultMutableTreeNode pkgNode,
                                   ServiceRule rule) {
    DefaultMutableTreeNode svcNode = new DefaultMutableTreeNode(rule.
        getServiceName());
    pkgNode.add(svcNode);
    TreePath path = new TreePath(new Object[]{getRoot(), pkgNode, svcNode});
    // The initial check comes from the subclass's reading of the rule.
    setChecked(path, isRuleParam(rule));
  }

  private void initNodeWithServiceForTransactionUsageRdrTree(
      DefaultMutableTreeNode pkgNode, ServiceRule rule, Package pkg) {
    DefaultMutableTreeNode svcNode = new DefaultMutableTreeNode(rule.
        getServiceName());
    pkgNode.add(svcNode);
    TreePath path = new TreePath(new Object[]{getRoot(), pkgNode, svcNode});
    
    // Rule-level override: the node is checked only when TUR is enabled, otherwise setChecked is
    // not called.
    if (rule.getDefaultRule().isOverrideTurChecked()) {
      if (rule.getDefaultRule().isTurEnabled()) {
        setChecked(path, true);
      }
    }
    else if(pkg.isComboPackage()) {
      try {
        PackageCombo combo = policy.getPolicySettings().getPackageComboList().
                          getPackageCombo(pkg.getName());

        boolean isOverrideTur =  false;

        for(int i =0; i < Policy.MAX_ADD_ON_GROUPS ; i++){

          // Empty or null add-on group slots are skipped.
          if (combo.getAddOnGroupNamesArray()[i] == null ||
              combo.getAddOnGroupNamesArray()[i].length() == 0){
              continue;
          }
          ServiceRuleArray addOnServiceList = policy.getPackageList().getPackage(combo.getAddOnGroupNamesArray()[i]).getServiceRuleList();
          if(addOnServiceList.contains(rule.getServiceName())){
            // isOverrideTur ends true only if some add-on group that contains this service has
            // override checked; the loop stops at the first such group.
            isOverrideTur = addOnServiceList.getServiceRule(rule.getServiceName()).getDefaultRule().isOverrideTurChecked();
            if(isOverrideTur){
              break;
            }
          }
        }


        // With no base package, or with an add-on override, the node is left without a setChecked
        // call.
        if(combo.getBasePackageName() == null || isOverrideTur) {
          return;
        }

        ServiceRuleArray basePackRuleArray = policy.getPackageList().getPackage(
            combo.getBasePackageName()).getServiceRuleList();

        if(!basePackRuleArray.contains(rule.getServiceName())){
         return;
        }


        // The check mirrors the base package's RDR-data flag for the same service.
        boolean isRdrDataEnabled = basePackRuleArray.getServiceRule(rule.getServiceName()).getDefaultRule().getRdrDataEnabled();
        setChecked(path, isRdrDataEnabled);
        return;
      }
      catch (ItemNotFoundException ex) {
         // A missing combo or package leaves the node without a setChecked call.
         ex.printStackTrace();
      }

    }
    else {
      boolean isChecked = isRuleParam(rule);
      // Loading writes to the rule: its RDR-data flag is set to the subclass's value before the
      // node is checked.
      rule.getDefaultRule().setRdrDataEnabled(isChecked);
      setChecked(path, isRuleParam(rule));
    }

  }

  private boolean isPathToService(TreePath path) {
//
// A service path has three nodes, e.g. [root node,p1,s1]
//
    if (path.getPath().length == 3) {
      return true;
    }

    return false;
  }

  public void storeInPolicy(Policy p) {
    TreePath[] paths = getPathsToLeaves( (TreeNode) getRoot());

    for (int pathIdx = 0; pathIdx < paths.length; pathIdx++) {
      if (isPathToService(paths[pathIdx])) {
        DefaultMutableTreeNode checkedNode = (DefaultMutableTreeNode) paths[
            pathIdx].getLastPathComponent();
        boolean checked = isChecked(paths[pathIdx]);
        // Names are recovered from the node user objects, so package and service names must be
        // unique for the lookup to hit the intended rule.
        String svcName = checkedNode.getUserObject().toString();
        String pkgName = ( (DefaultMutableTreeNode) checkedNode.getParent()).
            getUserObject().toString();

        try {
          // Lookup is done in p, which may be a different Policy from the one loaded; a missing
          // package or rule is logged and that service skipped.
          Package pkg = p.getPackageList().getPackage(pkgName);
          ServiceRule rule = pkg.getRule(svcName);
          setRuleParam(rule, checked);
        } catch (ItemNotFoundException e) {
          logcat.error(e.getMessage(), e);
        }

      }
    }
  }

  /**
   *
   * @param rule ServiceRule
   * @param checked boolean
   */
  protected abstract void setRuleParam(ServiceRule rule, boolean checked) throws
      ItemNotFoundException;

  /**
   *
   * @param rule ServiceRule
   * @return boolean
   */
  protected abstract boolean isRuleParam(ServiceRule rule);
}
