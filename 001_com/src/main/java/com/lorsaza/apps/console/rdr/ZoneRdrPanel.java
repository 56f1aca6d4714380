/*
 * Edits a policy's zone usage RDR settings: whether the RDRs are generated, the interval in
 * minutes and a cap on RDRs per second. The constructor lays out the widgets and then loads the
 * policy's values, and storeInPolicy writes them back, converting minutes to seconds. A max rate
 * of zero in the policy stands for disabled, so the checkbox state is derived from it on load and
 * saved as a zero rate.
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

public class ZoneRdrPanel extends JPanel
{
    /**
     * Interval written back when generation is unchecked, so in that case the stored rate is 300
     * seconds.
     */
    private static final int DEFAULT_INTERVAL = 5;    // minutes

    BorderLayout borderLayout1 = new BorderLayout();
    JCheckBox enableRdrCheckBox = new JCheckBox();
    FlowLayout flowLayout1 = new FlowLayout();
    MultilineLabel infoLabel = new MultilineLabel();
    JPanel intervalPanel = new JPanel();
    FormattedTextField intervalField = new FormattedTextField();
    JLabel intervalSuffixLabel = new JLabel();
    /**
     * Bounds the interval field to 1..10000 minutes; the bounds are set in jbInit.
     */
    MinMaxIntFormat minMaxIntFormat = new MinMaxIntFormat();
    JPanel inputPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    FormattedTextField maxRdrPerSecField = new FormattedTextField();
    MinMaxIntFormat maxRdrPerSecFormat = new MinMaxIntFormat();
    JLabel maxRdrPerSecLabel = new JLabel();
    JPanel maxRdrPerSecPanel = new JPanel();
    JLabel maxRdrPerSecSuffixLabel = new JLabel();


    public ZoneRdrPanel(Policy policy)
    {
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        loadFromPolicy(policy);
    }

    /**
     * Both fields must pass their verifiers; the max rate field is checked first, and && stops
     * there if it fails.
     */
    public boolean isInputValid()
    {
        if(maxRdrPerSecField.getInputVerifier().verify(maxRdrPerSecField) &&
            intervalField.getInputVerifier().verify(intervalField))
            return true;
        else
            return false;
    }
    /**
     * parseInt throws NumberFormatException on text that is not an integer, so both fields must
     * hold numbers even while they are disabled.
     */
    public void storeInPolicy(Policy p)
    {
        // pick up values from fields and save it in policy
        int interval = Integer.parseInt(intervalField.getText());
        int maxRdrPerSec = Integer.parseInt(maxRdrPerSecField.getText());

        // Unchecked means disabled: the parsed values are replaced, and a zero max rate records
        // that state.
        if(!enableRdrCheckBox.isSelected())
                {
                    // means rdrs are disabled for zone usage
                        interval = DEFAULT_INTERVAL;
                        maxRdrPerSec = 0;
                }
            // The policy keeps the interval in seconds; for example, 5 minutes is stored as 300.
            p.getPolicySettings().setZoneRDRRate(interval*60);
            p.getPolicySettings().setZoneUsageRdrMaxRate(maxRdrPerSec);

    }
    private void loadFromPolicy(Policy policy)
    {
        // pick up values from policy and set in fields
        int interval = policy.getPolicySettings().getZoneRDRRate();
            // Rates of 1 to 59 seconds are raised to 60 so integer division shows 1 minute rather
            // than 0; for example, 30 gives 1, 300 gives 5 and 90 gives 1. Zero or negative values
            // pass through unchanged.
            if ( interval > 0 && interval < 60 )
                interval = 60;
        intervalField.setText(Integer.toString(interval/60));


        // Zero means disabled; in that case the field shows 10 as a starting value for when the
        // box is checked.
        int maxRdrPerSec = policy.getPolicySettings().getZoneUsageRdrMaxRate();
        // if maxRdrPerSec is non zero, its checked
        boolean isChecked = maxRdrPerSec!=0;

        // set maxRdrPerSec to default value
        if(!isChecked)
            maxRdrPerSec =10;

        maxRdrPerSecField.setText(Integer.toString(maxRdrPerSec));

        enableRdrCheckBox.setSelected(isChecked);
        // setSelected does not fire an ActionEvent, so the fields' enabled state is synced here
        // explicitly.
        enableRdrCheckBox_actionPerformed();

    }
    /**
     * Enables both fields only while the checkbox is selected; called by the checkbox listener and
     * after loading.
     */
    void enableRdrCheckBox_actionPerformed()
    {
        maxRdrPerSecField.setEnabled(enableRdrCheckBox.isSelected());
        intervalField.setEnabled(enableRdrCheckBox.isSelected());
    }

    void jbInit() throws Exception
    {
        infoLabel.setText("Zone Usage RDRs are generated at fixed intervals. They report the total usage of a particular service counter for the entire zone.");
        infoLabel.setRows(2);
        this.setLayout(borderLayout1);
        intervalSuffixLabel.setText("minutes, for each service");
        intervalSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        maxRdrPerSecLabel.setText("Limit the total rate of Zone Usage RDRs to");
        maxRdrPerSecSuffixLabel.setText("RDRs per second");
        intervalPanel.setLayout(flowLayout1);
        maxRdrPerSecPanel.setLayout(flowLayout2);
        intervalField.setColumns(4);
        intervalField.setFormat(minMaxIntFormat);
        minMaxIntFormat.setMin(1);
        minMaxIntFormat.setMax(10000);
        maxRdrPerSecField.setColumns(4);
        maxRdrPerSecField.setFormat(maxRdrPerSecFormat);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        enableRdrCheckBox.setText("Generate Zone Usage RDRs once every");
        enableRdrCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableRdrCheckBox_actionPerformed();
            }
        });
        // The info text fills the centre, and the input panel below it holds the interval row
        // above the max rate row.
        add(infoLabel, BorderLayout.CENTER);
        add(inputPanel, BorderLayout.SOUTH);
        inputPanel.setLayout(borderLayout2);
        inputPanel.add(intervalPanel, BorderLayout.CENTER);
        inputPanel.add(maxRdrPerSecPanel, BorderLayout.SOUTH);
        intervalPanel.add(enableRdrCheckBox, null);
        intervalPanel.add(intervalField, null);
        intervalPanel.add(intervalSuffixLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecLabel, null);
        maxRdrPerSecPanel.add(maxRdrPerSecField, null);
        maxRdrPerSecPanel.add(maxRdrPerSecSuffixLabel, null);
    }

}
