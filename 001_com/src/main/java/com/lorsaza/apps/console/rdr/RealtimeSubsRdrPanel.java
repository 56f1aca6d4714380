/*
 * Swing panel for a policy's real-time subscriber usage RDR settings: a checkbox that turns
 * generation on, an interval in whole minutes and a cap on RDRs per second. The constructor builds
 * the widgets with jbInit and then fills them with loadFromPolicy, which turns the stored seconds
 * into minutes. storeInPolicy writes the values back as seconds, or writes zeros for both settings
 * when the checkbox is clear. The checkbox listener enables both text fields only while the box is
 * selected.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.text.MinMaxIntFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class RealtimeSubsRdrPanel extends JPanel
{
    private BorderLayout borderLayout1 = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    private JPanel contentPanel = new JPanel();
    private JCheckBox enableRdrCheckBox = new JCheckBox();
    private FlowLayout flowLayout1 = new FlowLayout();
    private FlowLayout flowLayout2 = new FlowLayout();
    private MultilineLabel infoLabel = new MultilineLabel();
    private JPanel inputPanel = new JPanel();
    private FormattedTextField intervalField = new FormattedTextField();
    private MinMaxIntFormat intervalFormat = new MinMaxIntFormat();
    private JPanel intervalPanel = new JPanel();
    private JLabel intervalSuffixLabel = new JLabel();
    private FormattedTextField maxRdrPerSecField = new FormattedTextField();
    private MinMaxIntFormat maxRdrPerSecFormat = new MinMaxIntFormat();
    private JLabel maxRdrPerSecLabel = new JLabel();
    private JPanel maxRdrPerSecPanel = new JPanel();
    private JLabel maxRdrPerSecSuffixLabel = new JLabel();

    private final static int DEFAULT_INTERVAL = 1;
    /**
     * Rate shown in the field when the policy holds a rate of 0, which means generation is off.
     */
    private final static int DEFAULT_MAX_RATE = 100;

    /**
     * jbInit must run before loadFromPolicy, which writes into the widgets it sets up. A failure
     * in jbInit is only printed, and loading still runs.
     */
    public RealtimeSubsRdrPanel(Policy policy)
    {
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

    /**
     * True only when both the rate and the interval verifiers accept their text. The checkbox is
     * not consulted, so disabled fields are checked too.
     */
    public boolean isInputValid()
    {
        if (    maxRdrPerSecField.getInputVerifier().verify(maxRdrPerSecField) &&
                intervalField.getInputVerifier().verify(intervalField)
            )
            return true;

        return false;
    }

    public void storeInPolicy(Policy policy)
    {
        // Both fields are parsed before the checkbox is read, so even a disabled field must hold
        // an integer or Integer.parseInt throws NumberFormatException.
        int interval = Integer.parseInt(intervalField.getText());
        int maxRdrPerSec = Integer.parseInt(maxRdrPerSecField.getText());

        // A clear checkbox is stored as interval 0 and rate 0. loadFromPolicy reads that back as
        // unchecked, with 1 in the interval field and 100 in the rate field.
        if (!enableRdrCheckBox.isSelected())
        {
            interval = 0;
            maxRdrPerSec = 0;
        }

        // The field holds minutes and the policy holds seconds: 5 in the field is stored as 300.
        policy.getPolicySettings().setRealtimeSubscriberRdrInterval(interval * 60);
        policy.getPolicySettings().setRealtimeSubscriberRdrMaxRate(maxRdrPerSec);
    }

    private void loadFromPolicy(Policy policy)
    {
        long interval = policy.getPolicySettings().getRealtimeSubscriberRdrInterval();

        // Values from 0 to 59 seconds become 60, so the field shows at least 1 minute. Longer
        // values are cut to whole minutes by integer division, so 90 shows as 1.
        if ((interval >= 0) && (interval < 60))
            interval = 60;

        intervalField.setText(interval / 60 + "");

        int maxRdrPerSec = policy.getPolicySettings().getRealtimeSubscriberRdrMaxRate();

        boolean isChecked = (maxRdrPerSec != 0);

        if (!isChecked)
            maxRdrPerSec = DEFAULT_MAX_RATE;

        maxRdrPerSecField.setText(Integer.toString(maxRdrPerSec));
        enableRdrCheckBox.setSelected(isChecked);
        // Called directly because setSelected fires no ActionListener, and the fields' enabled
        // state must match the loaded value.
        enableRdrCheckBox_actionPerformed();
    }

    void enableRdrCheckBox_actionPerformed()
    {
        maxRdrPerSecField.setEnabled(enableRdrCheckBox.isSelected());
        intervalField.setEnabled(enableRdrCheckBox.isSelected());
    }

    /**
     * A titled panel at the top of this panel holds the description above an input panel. Its
     * upper row is the checkbox, interval field and suffix, and its lower row is the rate label,
     * field and suffix.
     */
    void jbInit() throws Exception
    {
        this.setLayout(borderLayout3);
        this.add(contentPanel, BorderLayout.NORTH);
        contentPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Real-Time Subscriber Usage RDRs"));
        contentPanel.setLayout(borderLayout1);
        infoLabel.setText("Real-Time Subscriber Usage RDRs are generated at fixed intervals. They report the amount of usage consumed by an individual subscriber for each service (which was actually used), to allow more granular monitoring of selected subscribers.");
        infoLabel.setRows(4);
        intervalSuffixLabel.setText("minutes, for each service");
        intervalSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));

        intervalField.setColumns(4);
        intervalField.setFormat(intervalFormat);
        // The interval is bounded to 1..10000 minutes; the rate format gets no bounds here.
        intervalFormat.setMin(1);
        intervalFormat.setMax(10000);
        enableRdrCheckBox.setText("Generate Real-Time Subscriber Usage RDRs once every");
        enableRdrCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableRdrCheckBox_actionPerformed();
            }
        });
        maxRdrPerSecSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecSuffixLabel.setText("RDRs per second");
        maxRdrPerSecField.setColumns(4);
        maxRdrPerSecField.setFormat(maxRdrPerSecFormat);
        maxRdrPerSecLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecLabel.setText("Limit the total rate of Real-Time Subscriber Usage RDRs to");
        inputPanel.setLayout(borderLayout2);
        intervalPanel.setLayout(flowLayout1);

        flowLayout1.setAlignment(FlowLayout.LEFT);
        maxRdrPerSecPanel.setLayout(flowLayout2);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        contentPanel.add(infoLabel, BorderLayout.NORTH);
        contentPanel.add(inputPanel, BorderLayout.CENTER);
        inputPanel.add(intervalPanel, BorderLayout.NORTH);
        inputPanel.add(maxRdrPerSecPanel, BorderLayout.CENTER);
        intervalPanel.add(enableRdrCheckBox, null);
        intervalPanel.add(intervalField, null);
        intervalPanel.add(intervalSuffixLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecField, null);
        maxRdrPerSecPanel.add(maxRdrPerSecSuffixLabel, null);
    }

}
