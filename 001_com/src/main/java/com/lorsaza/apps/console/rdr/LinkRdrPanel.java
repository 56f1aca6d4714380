/*
 * Shows and edits a policy's link usage RDR rate as a check box plus a minute field. The policy
 * stores one value in seconds, where 0 means disabled. loadFromPolicy splits that value into the
 * box and the minutes, and storeInPolicy joins them back, writing 0 when the box is clear.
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

public class LinkRdrPanel extends JPanel
{
    // UI components
    BorderLayout borderLayout1 = new BorderLayout();
    JCheckBox    enableRdrCheckBox = new JCheckBox();
    FlowLayout   flowLayout1 = new FlowLayout();
    MultilineLabel infoLabel = new MultilineLabel();
    JPanel       inputPanel = new JPanel();
    FormattedTextField intervalField = new FormattedTextField();
    JLabel       intervalSuffixLabel = new JLabel();
    MinMaxIntFormat minMaxIntFormat = new MinMaxIntFormat();

    public LinkRdrPanel(Policy policy)
    {
        // Builds the components first, since loadFromPolicy writes into them; a build error is
        // only printed and the panel is still loaded.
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

    //
    // External APIs

    public boolean isInputValid()
    {
        return intervalField.getInputVerifier().verify(intervalField);
    }

    public void storeInPolicy(Policy p)
    {
        // The field is parsed even when the box is clear, so its text must still verify;
        // isInputValid checks that.
        int val = Integer.parseInt(intervalField.getText());
        if( ! enableRdrCheckBox.isSelected())
        {
            val = 0;
        }

        // Policy needs seconds, not minutes
        p.getPolicySettings().setLinkRDRRate(val*60);
    }



    //
    // Helper methods

    private void loadFromPolicy(Policy policy)
    {
        // Policy gives seconds, so convert to minutes
        int val = policy.getPolicySettings().getLinkRDRRate();
        // Rates of 1 to 59 seconds are raised to 60 so they show as 1 minute instead of 0, and a
        // later store writes 60.
        if( (val > 0) && (val < 60) )
        {
            val = 60;
        }
        // Integer division drops spare seconds, for example 150 shows as 2.
        // A disabled rate of 0 shows the format minimum, so the field still verifies.
        intervalField.setText(Integer.toString(val == 0 ? 1 : val / 60));

        // Computed after the raise, so only a stored 0 leaves the box clear; negative rates count
        // as enabled.
        boolean isChecked = (val != 0);
        enableRdrCheckBox.setSelected(isChecked);

        // Brings the field's enabled state in line with the box just set.
        enableRdrCheckBox_actionPerformed();
    }

    void enableRdrCheckBox_actionPerformed()
    {
        intervalField.setEnabled(enableRdrCheckBox.isSelected());
    }

    void jbInit() throws Exception
    {
        infoLabel.setText("Link Usage RDRs are generated at fixed intervals. They report the total usage of a particular service counter for the entire link.");
        infoLabel.setRows(2);
        this.setLayout(borderLayout1);
        intervalSuffixLabel.setText("minutes, for each service");
        intervalSuffixLabel.setForeground(UIManager.getColor("CheckBox.foreground"));
        inputPanel.setLayout(flowLayout1);
        borderLayout1.setHgap(5);
        borderLayout1.setVgap(5);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        intervalField.setColumns(4);
        intervalField.setFormat(minMaxIntFormat);
        // The accepted interval is 1 to 10000 minutes.
        minMaxIntFormat.setMin(1);
        minMaxIntFormat.setMax(10000);
        enableRdrCheckBox.setText("Generate Link Usage RDRs once every");
        // Each click enables or disables the field to match the box.
        enableRdrCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableRdrCheckBox_actionPerformed();
            }
        });
        this.add(infoLabel, BorderLayout.CENTER);
        this.add(inputPanel, BorderLayout.SOUTH);
        inputPanel.add(enableRdrCheckBox, null);
        inputPanel.add(intervalField, null);
        inputPanel.add(intervalSuffixLabel, null);
    }
}
