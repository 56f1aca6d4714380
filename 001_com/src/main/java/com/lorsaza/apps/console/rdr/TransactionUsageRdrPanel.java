/*
 * Lays out the Transaction Usage RDR page and ties together three parts that each read from and
 * write to the same Policy. A checkbox tree chooses packages and services, TurTypeSettings chooses
 * which TUR kinds to generate, and TurAdvancedSettings sets the volume threshold and the interim
 * interval. The constructor builds the three helpers before jbInit so their panels are already
 * filled when they are placed. storeInPolicy then hands the target policy to each helper in turn.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.NavigationTreeCellRenderer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.checkboxtree.CheckBoxTree;
import com.lorsaza.infra.swing.checkboxtree.CheckBoxTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class TransactionUsageRdrPanel extends JPanel {



    /**
     * Acts as both the tree's data model and its checkbox model, so check state and the policy
     * rules it edits come from one object.
     */
    private TransactionUsageRdrTreeModel transactionUsageRdrTreeModel;
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private CheckBoxTreeCellRenderer checkBoxTreeCellRenderer = new CheckBoxTreeCellRenderer(new NavigationTreeCellRenderer());
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JPanel jPanel3 = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private CheckBoxTree jTree1 = new CheckBoxTree();
    /**
     * Empty panels given to the two settings helpers, which set their layout, border and contents
     * in their own constructors.
     */
    private JPanel jAdvancedPanel = new JPanel();
    private JPanel jSettingsPanel = new JPanel();
    private MultilineLabel multilineLabel1 = new MultilineLabel();
    private MultilineLabel multilineLabel2 = new MultilineLabel();
    private TurAdvancedSettings advancedSettings;
    private TurTypeSettings turTypeSettings;

    /**
     * The tree model is built on jTree1's existing selection model, so jTree1 must exist before
     * this runs, which field initialisers ensure.
     */
    public TransactionUsageRdrPanel(Policy policy)
    {
        transactionUsageRdrTreeModel = new TransactionUsageRdrTreeModel(jTree1.getSelectionModel(), policy);
        advancedSettings = new TurAdvancedSettings(policy, jAdvancedPanel);
        turTypeSettings = new TurTypeSettings(policy, jSettingsPanel);
        jbInit();
    }

    /**
     * Only the advanced settings are checked, because the tree and the type checkboxes cannot hold
     * an invalid value.
     */
    public boolean isInputValid() {
        return advancedSettings.isInputValid();
    }

    /**
     * Each helper writes only its own part of the policy, so the three calls do not depend on each
     * other's order.
     */
    public void storeInPolicy(Policy p) {
        transactionUsageRdrTreeModel.storeInPolicy(p);
        advancedSettings.storeInPolicy(p);
        turTypeSettings.storeInPolicy(p);
    }

    /**
     * Nesting: jPanel1 (titled) sits at the top of this panel. It holds jPanel3 at its north with
     * the description and the type settings, jPanel2 in its centre with the tree, and a south
     * panel with the advanced settings.
     */
    void jbInit() {
        this.setLayout(borderLayout1);
        jPanel1.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Transaction Usage RDRs"));
        jPanel1.setLayout(borderLayout2);
        // Fixes the tree viewport at 320 by 120 pixels; the tree scrolls inside this box instead
        // of growing the dialog.
        jScrollPane1.setPreferredSize(new Dimension(320, 120));
        multilineLabel1.setText("Transaction Usage RDRs represent single network transactions. " +
                "They can be used to generate detailed usage logs for specific services and subscribers of specific packages.");
        multilineLabel1.setRows(2);
        multilineLabel2.setForeground(UIManager.getColor("CheckBox.foreground"));
        multilineLabel2.setText("Packages and services for which Transaction Usage RDRs should be generated:");
        multilineLabel2.setRows(1);
        jPanel3.setLayout(borderLayout3);
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));
        jPanel2.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder(""));
        jTree1.setCellRenderer(checkBoxTreeCellRenderer);
        jTree1.putClientProperty("JTree.lineStyle", "Angled");
        // Both calls are needed: setModel supplies the tree structure, and setCheckBoxTreeModel
        // supplies the check state drawn by the checkbox renderer.
        jTree1.setModel(transactionUsageRdrTreeModel);
        jTree1.setCheckBoxTreeModel(transactionUsageRdrTreeModel);

        this.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(multilineLabel2);
        // FlowLayout lays the scroll pane out at its preferred size, which keeps the 320 by 120
        // box instead of stretching it to the panel width.
        JPanel scrollPanel = new JPanel();
        scrollPanel.setLayout(new FlowLayout());

        scrollPanel.add(jScrollPane1);
        jPanel2.add(scrollPanel);

        jPanel1.add(jPanel3, BorderLayout.NORTH);
        jPanel3.add(multilineLabel1, BorderLayout.NORTH);
        jPanel3.add(jSettingsPanel, BorderLayout.CENTER);
        // The tree goes into the viewport, not the scroll pane itself, so it scrolls.
        jScrollPane1.getViewport().add(jTree1, null);
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        // The advanced panel is wrapped at the north of its own BorderLayout panel so it keeps its
        // preferred height at the bottom of jPanel1.
        jPanel1.add(southPanel, BorderLayout.SOUTH);
        southPanel.add(jAdvancedPanel, BorderLayout.NORTH);
    }


}
