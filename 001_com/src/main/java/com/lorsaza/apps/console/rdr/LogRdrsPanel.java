/*
 * Shows and edits the Log RDR settings of a policy: a total rate limit in RDRs per second and, on
 * a tab, a blocking RDR panel. The limit is read and written directly as the policy's block report
 * frequency, with no unit change. The blocking choices are stored through the blocking panel's
 * tree model.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.text.MinMaxIntFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class LogRdrsPanel extends JPanel
{

    private BlockingRdrPanel blockingRdrPanel;

    private BorderLayout borderLayout1 = new BorderLayout();

    private BorderLayout borderLayout2 = new BorderLayout();

    private JPanel contentPanel = new JPanel();

    private FlowLayout flowLayout1 = new FlowLayout();

    private JPanel jPanel1 = new JPanel();

    private JTabbedPane jTabbedPane1 = new JTabbedPane();

    private FormattedTextField maxRdrPerSecField = new FormattedTextField();

    private MinMaxIntFormat maxRdrPerSecFormat = new MinMaxIntFormat();

    private JLabel maxRdrPerSecLabel = new JLabel();

    private JPanel maxRdrPerSecPanel = new JPanel();

    private JLabel maxRdrPerSecSuffixLabel = new JLabel();

    private MultilineLabel multilineLabel1 = new MultilineLabel();

    private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

    public LogRdrsPanel(Policy policy)
    {
        // Created before jbInit, which adds it as the tab, and built from the same policy, so
        // loadFromPolicy need not load it.
        blockingRdrPanel = new BlockingRdrPanel(policy);

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        loadFromPolicy(policy);
    }

    public boolean isInputValid()
    {
        // Only the rate field is checked; the blocking panel's tree is not consulted.
        return maxRdrPerSecField.getInputVerifier().verify(maxRdrPerSecField);
    }

    public void storeInPolicy(Policy policy)
    {
        // Integer.parseInt throws on text that is not an integer, so isInputValid should pass
        // first.
        int rdrsPerSec = Integer.parseInt(maxRdrPerSecField.getText());
        policy.getPolicySettings().setBlockReportFrequency(rdrsPerSec);
        // Stores the blocking tree choices after the rate, using the model that the blocking panel
        // holds.
        blockingRdrPanel.getBlockingRdrTreeModel().storeInPolicy(policy);
    }

    private void loadFromPolicy(Policy policy)
    {
        // Only the rate is loaded here; the blocking choices came from the policy when the
        // blocking panel was constructed.
        maxRdrPerSecField.setText("" + policy.getPolicySettings().getBlockReportFrequency());
    }

    void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        contentPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Log RDRs"));
        contentPanel.setLayout(verticalFlowLayout1);
        verticalFlowLayout1.setHgap(0);
        verticalFlowLayout1.setVgap(0);
        maxRdrPerSecField.setColumns(4);
        maxRdrPerSecField.setFormat(maxRdrPerSecFormat);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        maxRdrPerSecPanel.setLayout(flowLayout1);
        maxRdrPerSecLabel.setText("Limit the total rate of Log RDRs to");
        maxRdrPerSecLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecSuffixLabel.setText("RDRs per second");
        maxRdrPerSecSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        multilineLabel1.setText("Log RDRs are generated in response to specific application actions or state changes. Log RDRs include Blocking RDRs and Breach RDRs.");
        multilineLabel1.setRows(3);
        jPanel1.setLayout(borderLayout2);
        // The content sits at the north edge, so it keeps its preferred height instead of
        // stretching.
        this.add(contentPanel, BorderLayout.NORTH);
        maxRdrPerSecPanel.add(maxRdrPerSecLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecField, null);
        maxRdrPerSecPanel.add(maxRdrPerSecSuffixLabel, null);
        contentPanel.add(multilineLabel1, null);
        contentPanel.add(maxRdrPerSecPanel, null);
        contentPanel.add(jPanel1, null);
        jPanel1.add(jTabbedPane1, BorderLayout.CENTER);
        // The tabbed pane fills the center of jPanel1 and holds the blocking panel as its only
        // tab.
        jTabbedPane1.add(blockingRdrPanel, "Blocking RDRs");
    }

}
