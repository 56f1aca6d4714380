/*
 * Edits the realtime signaling RDR settings of a policy through a flow start/stop check box, an
 * interim check box with a minute count, and a check-box tree of packages and services.
 * loadFromPolicy fills the controls, builds a FlowSignalRdrTreeModel and records whether
 * split-flow mode is on. storeInPolicy writes the boxes, the interval in seconds and the tree
 * back. One listener on both boxes and the tree ties the interim controls to start/stop and, in
 * split-flow mode, undoes start/stop or tree checks with a beep and a message.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.RealtimeSignalingRdrSettings;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.swing.checkboxtree.CheckBoxTree;
import com.lorsaza.infra.swing.checkboxtree.CheckBoxTreeModel;
import com.lorsaza.infra.text.MinMaxIntFormat;
import com.lorsaza.infra.util.message.MessageResourceLoader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FlowSignalingPanel extends AbstractGridBagPolicyPanel
{

    private static final int PANEL_WIDTH = 300;

    private static final int PANEL_HEIGHT = 120;

    private static final long serialVersionUID = -1;

    // Members and accessor methods
    private CheckBoxTree checkBoxTree;

    private JCheckBox interimCheckBox;

    private FormattedTextField interimMinutesTextField;

    private JLabel minutesLabel;

    private JCheckBox startStopCheckBox;

    /**
     * Set only by loadFromPolicy; until then it is false, so the listener applies no split-flow
     * limits.
     */
    boolean isSplitFlowModeEnabled;

    public FlowSignalingPanel()
    {
        super();
    }

    public FlowSignalingPanel(Policy policy)
    {
        super(policy);
    }

    /**
     * storeInPolicy parses the minute text with Integer.parseInt, so call this first; text the
     * verifier rejects could throw NumberFormatException there.
     */
    @Override public boolean isInputValid()
    {
        return getInterimMinutesTextField().getInputVerifier().verify(getInterimMinutesTextField());
    }

    @Override public void storeInPolicy(Policy p)
    {
        RealtimeSignalingRdrSettings realtimeRdrSettings = p.getPolicySettings().getRealtimeRdrSettings();

        realtimeRdrSettings.setFlowInterimRdrEnabled(getInterimCheckBox().isSelected());
        realtimeRdrSettings.setFlowStartStopRdrEnabled(getStartStopCheckBox().isSelected());
        // The field holds minutes and the policy holds seconds, so 5 is stored as 300.
        realtimeRdrSettings.setInterimRdrIntervalSeconds(Integer.parseInt(getInterimMinutesTextField().getText()) * 60);

        // The cast holds only after loadFromPolicy has installed the tree model.
        AbstarctPerServiceRdrTreeModel model = (AbstarctPerServiceRdrTreeModel) getCheckBoxTree().getModel();
        model.storeInPolicy(p);
    }

    @Override public String toString()
    {
        return super.toString();
    }

    private CheckBoxTree getCheckBoxTree()
    {
        return checkBoxTree;
    }

    private JCheckBox getInterimCheckBox()
    {
        return interimCheckBox;
    }

    private FormattedTextField getInterimMinutesTextField()
    {
        return interimMinutesTextField;
    }

    private JLabel getMinutesLabel()
    {
        return minutesLabel;
    }

    private JCheckBox getStartStopCheckBox()
    {
        return startStopCheckBox;
    }

    @Override protected void initEvents()
    {
        ActionListener actionListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {

                // Split-flow mode allows no flow signaling, so a start/stop check is undone at
                // once and the interim area is left as it was.
                if (isSplitFlowModeEnabled && getStartStopCheckBox().isSelected())
                {
                    getStartStopCheckBox().setSelected(false);
                    Toolkit.getDefaultToolkit().beep();
                    MessageResourceLoader.getDefault().getMessage("policy.rdr.split_flow_no_flow_signaling")
                            .showMessageDialog();
                    return;
                }

                else if (isSplitFlowModeEnabled && !getCheckBoxTree().isSelectionEmpty())
                {
                    // Uncheck all the tree nodes
                    final CheckBoxTreeModel model = ((CheckBoxTreeModel) getCheckBoxTree().getModel());
                    // Each leaf path is cleared one by one, then the root path is cleared as well.
                    final TreeNode root = (TreeNode)getCheckBoxTree().getModel().getRoot();
                    TreePath[] paths = model.getPathsToLeaves(root);
                    for (int i = 0; i < paths.length; i++)
                    {
                        model.setChecked(paths[i], false);
                    }
                    model.setChecked(new TreePath(root), false);

                    Toolkit.getDefaultToolkit().beep();
                    MessageResourceLoader.getDefault().getMessage("policy.rdr.split_flow_no_flow_signaling")
                            .showMessageDialog();
                    return;

                } else
                {
                    // Reached outside split-flow mode, or when start/stop is clear and
                    // isSelectionEmpty reports true.
                    updateInterimArea();
                }
            }

        };

        getStartStopCheckBox().addActionListener(actionListener);

        getInterimCheckBox().addActionListener(actionListener);
        getCheckBoxTree().addActionListener(actionListener);
    }

    @Override protected void initPanel()
    {

        startStopCheckBox = new JCheckBox("Enable Flow Start and Flow Stop Signaling RDRs");
        add(getStartStopCheckBox(), constraints(0, 0, 3, 1));

        interimCheckBox = new JCheckBox("Enable Flow Interim Signaling RDRs every");
        add(getInterimCheckBox(), constraints(0, 1, 1, 1));

        // The allowed interval is 5 to 2880 minutes, starting at 5.
        MinMaxIntFormat interimFieldFormat = new MinMaxIntFormat(5L, 2880L);
        interimMinutesTextField = new FormattedTextField(interimFieldFormat, new Integer(5));
        interimMinutesTextField.setColumns(5);
        add(getInterimMinutesTextField(), constraints(1, 1, 1, 1));

        GridBagConstraints secLabelConstraints = constraints(2, 1, 1, 1);
        secLabelConstraints.insets.left = 5;
        // The label takes its bounds from the format, so it reads 5 and 2880 and follows any
        // change to them.
        minutesLabel = new JLabel("minutes (between "
            + interimFieldFormat.getMin()
            + " minutes and "
            + interimFieldFormat.getMax()
            + " minutes)");
        add(getMinutesLabel(), secLabelConstraints);

        addHorizontalSeparator(2, 3);

        add(new JLabel("Packages and services for which to generate Realtime Signaling RDRs:"), constraints(0, 3, 3, 1));

        GridBagConstraints treeConstraints = constraints(0, 4, 3, 1);
        treeConstraints.insets = new Insets(10, 10, 10, 10);
        treeConstraints.weighty = 1.0;

        checkBoxTree = new CheckBoxTree();
        JScrollPane scrollPane = new JScrollPane(getCheckBoxTree());
        scrollPane.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));

        add(scrollPane, treeConstraints);
    }

    @Override protected void loadFromPolicy(Policy policy)
    {
        RealtimeSignalingRdrSettings realtimeRdrSettings = policy.getPolicySettings().getRealtimeRdrSettings();
        getInterimCheckBox().setSelected(realtimeRdrSettings.isFlowInterimRdrEnabled());
        // Seconds become minutes by integer division, so 90 seconds shows as 1.
        getInterimMinutesTextField().setText("" + (realtimeRdrSettings.getInterimRdrIntervalSeconds() / 60));
        getStartStopCheckBox().setSelected(realtimeRdrSettings.isFlowStartStopRdrEnabled());

        // Runs after both check boxes are set, so enablement matches the loaded values; an
        // unchecked start/stop also clears the interim box just loaded.
        updateInterimArea();

        TreeSelectionModel selectionModel = getCheckBoxTree().getSelectionModel();
        // Each load builds a fresh model from the given policy and the tree's own selection model,
        // and the same object serves as both the tree model and the check-box model.
        FlowSignalRdrTreeModel flowSignalRdrTreeModel = new FlowSignalRdrTreeModel(selectionModel, policy);

        getCheckBoxTree().setModel(flowSignalRdrTreeModel);
        getCheckBoxTree().setCheckBoxTreeModel(flowSignalRdrTreeModel);

        // Topological mode 1 is split-flow mode
        isSplitFlowModeEnabled = (policy.getPolicySettings().getSystemTopologicalMode() == 1);
    }

    /**
     * Interim signaling depends on start/stop. Without it, the interim box and the label are
     * disabled and the interim box is cleared. The minute field is enabled only when both boxes
     * are checked.
     */
    protected void updateInterimArea()
    {
        boolean startStopEnabled = getStartStopCheckBox().isSelected();

        getInterimCheckBox().setEnabled(startStopEnabled);
        getMinutesLabel().setEnabled(startStopEnabled);

        if (!startStopEnabled)
        {
            // Make interim checkbox unchecked while it is disabled
            getInterimCheckBox().setSelected(startStopEnabled);
        }

        getInterimMinutesTextField().setEnabled(startStopEnabled && getInterimCheckBox().isSelected());
    }

}
