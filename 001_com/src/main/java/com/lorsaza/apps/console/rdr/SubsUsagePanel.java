/*
 * Swing panel for a policy's subscriber usage RDR settings: a checkbox that turns periodic RDRs
 * on, an interval in minutes, a cap on RDRs per second, and a separate box for interim RDRs on
 * package change. The constructor lays out the widgets with jbInit and then fills them with
 * loadFromPolicy. storeInPolicy writes them back, turning minutes into the seconds held by the
 * network usage RDR rate. The main checkbox enables only the interval and rate fields; the interim
 * box stays editable and is stored independently.
 */
package com.lorsaza.apps.console.rdr;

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

public class  SubsUsagePanel extends JPanel
{
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    JCheckBox enableRdrCheckBox = new JCheckBox();
    FlowLayout flowLayout1 = new FlowLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    MultilineLabel infoLabel = new MultilineLabel();
    JPanel inputPanel = new JPanel();
    FormattedTextField intervalField = new FormattedTextField();
    MinMaxIntFormat intervalFormat = new MinMaxIntFormat();
    JPanel intervalPanel = new JPanel();
    JLabel intervalSuffixLabel = new JLabel();
    FormattedTextField maxRdrPerSecField = new FormattedTextField();
    MinMaxIntFormat maxRdrPerSecFormat = new MinMaxIntFormat();
    JLabel maxRdrPerSecLabel = new JLabel();
    JPanel maxRdrPerSecPanel = new JPanel();
    JLabel maxRdrPerSecSuffixLabel = new JLabel();
    JPanel interimRdrPanel = new JPanel();
    JCheckBox interimRdrCheckBox = new JCheckBox("Generate interim Subscriber RDRs on Subscriber package change");
    
    /**
     * Used twice: as the interval in minutes stored when generation is off, and as the rate shown
     * when the policy rate is 0.
     */
    private final static int DEFAULT_INTERVAL = 10 ;

    public SubsUsagePanel(Policy policy)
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

    void jbInit() throws Exception
    {
        infoLabel.setText("Subscriber Usage RDRs are generated at fixed intervals. They report the amount of usage consumed by an individual subscriber for each service counter.");
        infoLabel.setRows(2);
        this.setLayout(borderLayout1);
        intervalSuffixLabel.setText("minutes, for each service");
        intervalSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));

        maxRdrPerSecLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecLabel.setText("Limit the total rate of Subscriber Usage RDRs to");
        maxRdrPerSecSuffixLabel.setText("RDRs per second");
        intervalPanel.setLayout(flowLayout1);
        maxRdrPerSecPanel.setLayout(flowLayout2);
        intervalField.setColumns(4);
        intervalField.setFormat(intervalFormat);
        intervalFormat.setMin(1);
        intervalFormat.setMax(10000);
        maxRdrPerSecField.setColumns(4);
        maxRdrPerSecField.setFormat(maxRdrPerSecFormat);
        // flowLayout1 is also set on interimRdrPanel below, so this left alignment applies to both
        // the interval row and the interim row.
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        enableRdrCheckBox.setText("Generate Subscriber Usage RDRs once every");
        enableRdrCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableRdrCheckBox_actionPerformed();
            }
        });
        // No titled border here. The description fills the centre, and the input rows sit at the
        // bottom, stacked as interval, rate, then interim box.
        this.add(infoLabel, BorderLayout.CENTER);
        this.add(inputPanel, BorderLayout.SOUTH);
        inputPanel.setLayout(borderLayout2);
        inputPanel.add(intervalPanel, BorderLayout.NORTH);
        inputPanel.add(maxRdrPerSecPanel, BorderLayout.CENTER);
        interimRdrPanel.setLayout(flowLayout1);
        interimRdrPanel.add(interimRdrCheckBox);
        inputPanel.add(interimRdrPanel, BorderLayout.SOUTH);
        intervalPanel.add(enableRdrCheckBox, null);
        intervalPanel.add(intervalField, null);
        intervalPanel.add(intervalSuffixLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecField, null);
        maxRdrPerSecPanel.add(maxRdrPerSecSuffixLabel, null);
    }

    void enableRdrCheckBox_actionPerformed()
    {
        maxRdrPerSecField.setEnabled(enableRdrCheckBox.isSelected());
        intervalField.setEnabled(enableRdrCheckBox.isSelected());
    }

    /**
     * True only if the rate and interval verifiers both accept their current text, whether or not
     * the fields are enabled.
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
        // Both texts are parsed before the checkbox is read, so disabled fields must still hold
        // integers or Integer.parseInt throws NumberFormatException.
        int interval = Integer.parseInt(intervalField.getText());
        int maxRdrPerSec = Integer.parseInt(maxRdrPerSecField.getText());

        if (!enableRdrCheckBox.isSelected())
        {
            // Off is stored as a 10 minute interval (600 seconds) with rate 0. Only the rate of 0
            // marks it as off when loaded again.
            interval = DEFAULT_INTERVAL ;
            maxRdrPerSec = 0;
        }

        // Minutes to seconds: 15 in the field is stored as 900.
        policy.getPolicySettings().setNetworkUsageRDRRate(interval * 60);
        policy.getPolicySettings().setSubscriberUsageRdrMaxRate(maxRdrPerSec);
        policy.getPolicySettings().setPackageSwitchNurs(interimRdrCheckBox.isSelected());
    }

    private void loadFromPolicy(Policy policy)
    {
        long interval = policy.getPolicySettings().getNetworkUsageRDRRate();

        // Only 1 to 59 seconds are raised to 60. Zero is left as is and shows as 0 in the field,
        // while 150 shows as 2 by integer division.
        if ((interval > 0) && (interval < 60))
            interval = 60;

        intervalField.setText(interval / 60 + "");

        int maxRdrPerSec = policy.getPolicySettings().getSubscriberUsageRdrMaxRate();

        // The checked state comes from the rate alone. A rate of 0 leaves the box clear and puts
        // 10 in the rate field.
        boolean isChecked = (maxRdrPerSec != 0);

        if (!isChecked)
            maxRdrPerSec = DEFAULT_INTERVAL;

        maxRdrPerSecField.setText(Integer.toString(maxRdrPerSec));
        enableRdrCheckBox.setSelected(isChecked);
        // setSelected fires no ActionListener, so the fields' enabled state is synced by calling
        // the handler directly.
        enableRdrCheckBox_actionPerformed();
        interimRdrCheckBox.setSelected(policy.getPolicySettings().getPackageSwitchNurs());
    }
}
