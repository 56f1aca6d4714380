/*
 * Builds and manages two optional TUR limits on a panel supplied by the caller: a byte threshold
 * on session volume and an interim generation interval in minutes. Each limit is a checkbox that
 * enables its text field. Each field has a MinMaxIntFormat that its input verifier checks.
 * loadFromPolicy fills the controls when the object is built, and storeInPolicy writes them back.
 * In both, the value 0 in the policy means the limit is off.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.FormattedTextField;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout2;
import com.lorsaza.infra.text.MinMaxIntFormat;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TurAdvancedSettings {

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Checkbox and field for the byte threshold; the field is enabled only while the box is
     * checked.
     */
    private JCheckBox enableTurThreshold = new JCheckBox("Generate TUR only for sessions exceeding ");
    private FormattedTextField editBytes = new FormattedTextField();
    /**
     * Checkbox and field for the interim interval, shown in minutes but kept in the policy in
     * seconds.
     */
    private JCheckBox enableInterimTUR = new JCheckBox("Enable Interim TUR to be generated every ");
    private FormattedTextField editMinutes = new FormattedTextField();

    private static final int MAX_MINUTES = 1092;

    protected TurAdvancedSettings(Policy policy, JPanel jAdvancedPanel) {
        VerticalFlowLayout2 verticalLayout = new VerticalFlowLayout2(jAdvancedPanel);
        jAdvancedPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder(""));
        jAdvancedPanel.setLayout(verticalLayout);
        MinMaxIntFormat bytesMinMaxIntFormat = new MinMaxIntFormat();
        // The minutes field accepts 5 to MAX_MINUTES. The bytes format is built without arguments,
        // so its range is whatever MinMaxIntFormat uses by default.
        MinMaxIntFormat minutesMinMaxIntFormat = new MinMaxIntFormat(5,MAX_MINUTES);

        // Add TUR threshold text.
        MultilineLabel interimLabel = new MultilineLabel();
        interimLabel.setText("Transaction Usage RDRs can be filtered according to the session's volume");
        interimLabel.setRows(1);
        jAdvancedPanel.add(interimLabel);

        // Add TUR threshold select.
        enableTurThreshold.addItemListener(new ItemListener() {
            // Keeps the bytes field editable only while the threshold box is checked; SELECTED and
            // DESELECTED are the only state changes handled.
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    editBytes.setEnabled(true);
                }
                else {
                    editBytes.setEnabled(false);
                }
            }
        });
        JPanel bytes = new JPanel();
        FlowLayout fl1 = new FlowLayout();
        fl1.setAlignment(FlowLayout.LEFT);
        bytes.setLayout(fl1);
        editBytes.setFormat(bytesMinMaxIntFormat);
        editBytes.setColumns(8);
        // Starts disabled, matching the unchecked box, until loadFromPolicy or the user checks it.
        editBytes.setEnabled(false);
        JLabel bytesLabel2 = new JLabel("Bytes");

        bytes.add(enableTurThreshold);
        bytes.add(editBytes);
        bytes.add(bytesLabel2);
        jAdvancedPanel.add(bytes);

        // Add interim TUR text.
        MultilineLabel thresholdLabel = new MultilineLabel();
        thresholdLabel.setText("Transaction Usage RDRs can be generated at fixed intervals, during long flows");
        thresholdLabel.setRows(1);
        jAdvancedPanel.add(thresholdLabel);

        // Add select and text field for interim TUR.
        enableInterimTUR.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    editMinutes.setEnabled(true);
                }
                else {
                    editMinutes.setEnabled(false);
                }
            }
        });
        JPanel minutesPanel = new JPanel();
        FlowLayout fl2 = new FlowLayout();
        fl2.setAlignment(FlowLayout.LEFT);
        minutesPanel.setLayout(fl2);
        editMinutes.setFormat(minutesMinMaxIntFormat);
        editMinutes.setColumns(5);
        editMinutes.setEnabled(false);
        // The range in the label is read back from the format, so the text stays in step with
        // MAX_MINUTES.
        JLabel minutesLabel2 = new JLabel("Minutes (from " + minutesMinMaxIntFormat.getMin() +
                " minutes up to " + minutesMinMaxIntFormat.getMax() + " minutes)");
        minutesPanel.add(enableInterimTUR);
        minutesPanel.add(editMinutes);
        minutesPanel.add(minutesLabel2);
        jAdvancedPanel.add(minutesPanel);

        // Runs after all controls and listeners exist, so selecting a checkbox here also goes
        // through its listener.
        loadFromPolicy(policy);
    }

    private void loadFromPolicy(Policy policy)
    {
        // Any threshold of 0 or below is shown as an unchecked box with an empty field.
        int threshold = policy.getPolicySettings().getTransactionUsageRDRThreshold();
        if (threshold > 0) {
            editBytes.setText(Integer.toString(threshold));
            editBytes.setEnabled(true);
            enableTurThreshold.setSelected(true);
        }
        else {
            editBytes.setText("");
            editBytes.setEnabled(false);
            enableTurThreshold.setSelected(false);
        }

        int interval = policy.getPolicySettings().getInterimTransactionUsageRDRInterval();
        if (interval > 0) {
            // Seconds are converted to whole minutes by integer division. For example, 600 shows
            // as 10, and 90 shows as 1, which storeInPolicy later writes back as 60.
            editMinutes.setText(Integer.toString(interval / 60));
            editMinutes.setEnabled(true);
            enableInterimTUR.setSelected(true);
        }
        else {
            editMinutes.setText("");
            editMinutes.setEnabled(false);
            enableInterimTUR.setSelected(false);
        }
    }

    /**
     * When a box is checked its field text is parsed with Integer.valueOf, so empty or non-numeric
     * text throws NumberFormatException; an unchecked box always stores 0.
     */
    public void storeInPolicy(Policy policy) {
        if (enableTurThreshold.isSelected()) {
            policy.getPolicySettings().setTransactionUsageRDRThreshold(Integer.valueOf(editBytes.getText()));
        }
        else {
            policy.getPolicySettings().setTransactionUsageRDRThreshold(0);
        }

        if (enableInterimTUR.isSelected()) {
            // Minutes are turned back into seconds, e.g. 10 becomes 600.
            policy.getPolicySettings().setInterimTransactionUsageRDRInterval(Integer.valueOf(editMinutes.getText()).intValue() * 60);
        }
        else {
            policy.getPolicySettings().setInterimTransactionUsageRDRInterval(0);
        }
    }

    // Both the minutes and the bytes fields must pass their format verifiers.
    public boolean isInputValid() {
        // Both fields are verified whether or not their checkboxes are selected.
        boolean valid = (editMinutes.getInputVerifier().verify(editMinutes) &&
            editBytes.getInputVerifier().verify(editBytes));
        return valid;
    }

}
