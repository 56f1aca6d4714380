/*
 * Shows six checkboxes for TUR kinds on a panel supplied by the caller and maps each one to one
 * flag in the policy settings. Three of them depend on another: IPv6 on generic, ClickStream on
 * protocol-specific, and encryption on extended. A dependent box is greyed out, and cleared, while
 * its parent is off. The encryption box is never user-editable and simply follows the extended
 * box. loadFromPolicy reads the flags and reapplies these rules at construction, and storeInPolicy
 * writes all six flags back.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout2;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TurTypeSettings {

    /**
     * Parent and dependent: ipV6Tur can be used only while enableTur is selected.
     */
    private JCheckBox enableTur = new JCheckBox("Generic TUR");
    private JCheckBox ipV6Tur = new JCheckBox("Only IPV6 TUR");

    /**
     * Parent and dependent: enableClickStream can be used only while enableSpecificProtocolTur is
     * selected.
     */
    private JCheckBox enableSpecificProtocolTur = new JCheckBox("Protocol specific TURs (include protocol specific information)");
    private JCheckBox enableClickStream = new JCheckBox("ClickStream HTTP TURs only");

    /**
     * The encrypt box mirrors the extended box and is kept disabled, so its value always equals
     * the extended box's value.
     */
    private JCheckBox enableExtendedTur = new JCheckBox("Extended TURs (include extended protocol specific information)");
    private JCheckBox encryptExtendedTur = new JCheckBox("Anonymize - Encrypt Personally Identifiable Information");

    /**
     * Controls and listeners are all wired before loadFromPolicy, so the item listener on the
     * extended box reacts to the loaded value.
     */
    protected TurTypeSettings(Policy policy, JPanel jAdvancedPanel) {
        VerticalFlowLayout2 verticalLayout = new VerticalFlowLayout2(jAdvancedPanel);
        jAdvancedPanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder(""));
        jAdvancedPanel.setLayout(verticalLayout);

        // if Extended TURs are enabled the encryption checkbox must also be selected
        // and disabled.
        enableExtendedTur.addItemListener(new ItemListener() {
            // Both branches disable the encrypt box; only its selected state follows the extended
            // box.
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    encryptExtendedTur.setEnabled(false);
                    encryptExtendedTur.setSelected(true);
                }
                else {
                    encryptExtendedTur.setEnabled(false);
                    encryptExtendedTur.setSelected(false);
                }
            }
        });

        JPanel panel = new JPanel();
        VerticalFlowLayout2 verticalLayout1 = new VerticalFlowLayout2(panel);
        JPanel encryptedPanel = new JPanel();
        FlowLayout fl1 = new FlowLayout();
        fl1.setAlignment(FlowLayout.LEFT);
        encryptedPanel.setLayout(fl1);
        // The empty label adds FlowLayout's gaps ahead of the checkbox, so the dependent box
        // appears indented under its parent.
        encryptedPanel.add(new JLabel());
        encryptedPanel.add(encryptExtendedTur);
        JPanel clickstreamPanel = new JPanel();
        FlowLayout fl2 = new FlowLayout();
        fl2.setAlignment(FlowLayout.LEFT);
        clickstreamPanel.setLayout(fl2);
        clickstreamPanel.add(new JLabel());
        clickstreamPanel.add(enableClickStream);
        // Dependent boxes are wrapped in their own FlowLayout panels for that indent, while parent
        // boxes go straight into the vertical layout.
        panel.setLayout(verticalLayout1);

        // Add label.
        MultilineLabel multilineLabel1 = new MultilineLabel();
        multilineLabel1.setText("Generate the following types of Transaction Usage RDRs (TURs):");
        multilineLabel1.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(multilineLabel1);

        // Add checkboxes.
        enableTur.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(enableTur);
        ipV6Tur.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(ipV6Tur);

        enableSpecificProtocolTur.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(enableSpecificProtocolTur);
        clickstreamPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(clickstreamPanel);

        enableExtendedTur.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(enableExtendedTur);
        encryptedPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(encryptedPanel);

        // An ActionListener fires only on user clicks, not on setSelected, which is why
        // loadFromPolicy repeats this enable and clear logic itself.
        enableTur.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                boolean isSelected = enableTur.isSelected();
                if (isSelected == true) {
                    ipV6Tur.setEnabled(true);
                } else {
                    ipV6Tur.setEnabled(false);
                    ipV6Tur.setSelected(false);
                }
            }
        });

        // Turning protocol-specific TURs off also clears ClickStream, so a stored ClickStream flag
        // implies the protocol-specific flag.
        enableSpecificProtocolTur.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                boolean isSelected = enableSpecificProtocolTur.isSelected();
                if (isSelected) {
                    enableClickStream.setEnabled(true);
                } else {
                    enableClickStream.setEnabled(false);
                    enableClickStream.setSelected(false);
                }
            }
        });

        jAdvancedPanel.add(panel);

        loadFromPolicy(policy);
    }

    /**
     * Loads the flags first and then applies the dependency rules. A stored IPv6 or ClickStream
     * flag whose parent is off is therefore cleared in the UI and is written back as false by
     * storeInPolicy.
     */
    private void loadFromPolicy(Policy policy)
    {
        enableTur.setSelected(policy.getPolicySettings().isEnableTurs());
        ipV6Tur.setSelected(policy.getPolicySettings().isEnableIPV6Turs());
        enableSpecificProtocolTur.setSelected(policy.getPolicySettings().isEnableProtocolSpecificTurs());
        enableClickStream.setSelected(policy.getPolicySettings().isEnableClickStreamTurs());
        enableExtendedTur.setSelected(policy.getPolicySettings().isEnableExtendedTurs());
        // The encrypt box and the policy's encrypt flag are both set from the extended flag, so
        // loading also changes the policy's encrypt setting.
        encryptExtendedTur.setSelected(policy.getPolicySettings().isEnableExtendedTurs());
        policy.getPolicySettings().setEncryptExtendedTurs(policy.getPolicySettings().isEnableExtendedTurs());
        encryptExtendedTur.setEnabled(false);

        // Reapplies the protocol-specific to ClickStream rule, because setSelected above did not
        // fire the ActionListeners.
        boolean isSelected = enableSpecificProtocolTur.isSelected();
        if (isSelected == true) {
            enableClickStream.setEnabled(true);
        } else {
            enableClickStream.setEnabled(false);
            enableClickStream.setSelected(false);
        }
        // Same reapplication for the generic to IPv6 rule.
        isSelected = enableTur.isSelected();
        if (isSelected == true) {
            ipV6Tur.setEnabled(true);
        } else {
            ipV6Tur.setEnabled(false);
            ipV6Tur.setSelected(false);
        }
    }

    /**
     * Writes exactly what the six boxes show, including dependent boxes that were cleared when
     * their parent was turned off.
     */
    public void storeInPolicy(Policy policy) {
        policy.getPolicySettings().setEnableTurs(enableTur.isSelected());
        policy.getPolicySettings().setEnableIPV6Turs(ipV6Tur.isSelected());
        policy.getPolicySettings().setEnableProtocolSpecificTurs(enableSpecificProtocolTur.isSelected());
        policy.getPolicySettings().setEnableClickStreamTurs(enableClickStream.isSelected());
        policy.getPolicySettings().setEnableExtendedTurs(enableExtendedTur.isSelected());
        policy.getPolicySettings().setEncryptExtendedTurs(encryptExtendedTur.isSelected());
    }
}
