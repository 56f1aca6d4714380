/*
 * Panel for Attack Signaling RDRs: one global enable check box and a check list of packages. The
 * superclass constructor runs initPanel to create both controls, then loadFromPolicy fills them;
 * storeInPolicy writes the global flag to p and each package's flag from its list position.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.CheckBoxList;

import java.awt.GridBagConstraints;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class AttackSignalingPanel
    extends AbstractGridBagPolicyPanel {

  /**
   * Declared without initializers so the values assigned in initPanel, which runs during the
   * superclass constructor, are not reset afterwards.
   */
  private JCheckBox enableAttackSignalingCheckBox;
  private CheckBoxList packageCheckList;

  public AttackSignalingPanel() {
    super();
  }

  /**
   *
   * @param policy Policy
   */
  public AttackSignalingPanel(Policy policy) {
    super(policy);
  }

  /**
   *
   * @return boolean
   */
  public boolean isInputValid() {
    return true;
  }


  /**
   *
   * @param p Policy
   */
  public void storeInPolicy(Policy p) {
    p.getPolicySettings().getRealtimeRdrSettings().setAttackRdrEnabled(
        getEnableAttackSignalingCheckBox().isSelected());

    ListModel pkgListModel = getPackageCheckList().getModel();

    // Each package's flag follows the checked state at the same index in the list model.
    for (int pkgIndex = 0; pkgIndex < pkgListModel.getSize(); pkgIndex++) {
      // The list holds Package objects from the policy given to loadFromPolicy, so the per-package
      // flags go to those objects, not to packages looked up in p.
      Package pkg = (Package) pkgListModel.getElementAt(pkgIndex);
      pkg.setAttackSignalingRdrEnabled(getPackageCheckList().isItemChecked(
          pkgIndex));
    }
  }

  private JCheckBox getEnableAttackSignalingCheckBox() {
    return enableAttackSignalingCheckBox;
  }

  private CheckBoxList getPackageCheckList() {
    return packageCheckList;
  }

  protected void initPanel() {
    enableAttackSignalingCheckBox = new JCheckBox(
        "Enable Attack Start and Attack Stop Signaling RDRs");
    add(getEnableAttackSignalingCheckBox(), constraints(0, 0, 1, 1));
    addHorizontalSeparator(1, 1);
    add(new JLabel("Packages for which to generate Attack Signaling RDRs:"),
        constraints(0, 2, 1, 1));
    packageCheckList = new CheckBoxList() {
      protected String getItemText(Object value) {
        return ( (Package) value).getName();
      }
    };
    // Grid rows are 0 check box, 1 separator, 2 label, 3 list; weighty 1.0 lets the list take the
    // extra vertical space.
    GridBagConstraints scrollPaneConstraints = constraints(0, 3, 1, 1);
    scrollPaneConstraints.weighty = 1.0;
    add(new JScrollPane(getPackageCheckList()), scrollPaneConstraints);
  }

  /**
   *
   * @param policy Policy
   */
  protected void loadFromPolicy(Policy policy) {
    getEnableAttackSignalingCheckBox().setSelected(policy.
        getPolicySettings().getRealtimeRdrSettings().isAttackRdrEnabled());

    DefaultListModel pkgListModel = new DefaultListModel();

    for (Iterator iter = policy.getPackageList().iterator(); iter.hasNext(); ) {
      Object tmp = iter.next();
      Package pkg = (Package) tmp;
      // Global-rule and add-on packages are left out of the list, so storeInPolicy never changes
      // their flag.
      if (pkg.isGlobalRulePackage()) {
        continue;
      }

      if(pkg.isAddOnPackage()) {
        continue;
      }

      pkgListModel.addElement(tmp);
    }

    packageCheckList.setModel(pkgListModel);

    // Checks are applied after setModel, toggling once for each package whose flag is on.
    for (int pkgIndex = 0; pkgIndex < pkgListModel.getSize(); pkgIndex++) {
      Package pkg = (Package) pkgListModel.get(pkgIndex);
      if (pkg.isAttackSignalingRdrEnabled()) {
        getPackageCheckList().toggleCheckAtIndex(pkgIndex);
      }

    }
  }
}
