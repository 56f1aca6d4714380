/*
 * Wizard step where the user picks, from three fixed choices, which network port a filter rule
 * applies to. The combo box lists the netIf strings, onNext stores the chosen entry's index in the
 * model, and setDialogInfo selects the entry for the stored index when an existing rule is edited.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * Network Interface selection panel.
 */

public class WizardNetworkPanel extends DefaultWizardPanel {
    private static Category logcat = Category.getInstance(WizardNetworkPanel.class);
    /**
     * An entry's position in this array is the value stored as the model's net interface: 0, 1 or
     * 2.
     */
    public static String[] netIf = {"Either Port", "Subscriber Port", "Networt Port"};
    WizardDataModel dataModel = null;
    FlowLayout flowLayout1 = new FlowLayout();
    JComboBox networkIFComboBox = new JComboBox<>();
    JLabel networkLabel = new JLabel();
    JPanel networkPanel = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

    public WizardNetworkPanel(WizardDataModel dataModel) {
        this.dataModel = dataModel;
        try {
            jbInit();
        } catch (Exception e) {
            logcat.debug(e.getMessage(), e);
        }

        // The combo box model is built from netIf itself, so getSelectedItem returns these same
        // String instances, which the reference comparisons in onNext rely on. It must be set
        // before setDialogInfo selects an entry.
        networkIFComboBox.setModel(new DefaultComboBoxModel<>(netIf));
        if (dataModel.isEditing)
            setDialogInfo();
    }

    @Override
    public boolean getFinishEnabled() {
        return false;
    }

    @Override
    public boolean onNext() {
        String networkInterface = (String) networkIFComboBox.getSelectedItem();

        // Matching uses == rather than equals, so an item not taken from netIf would leave the
        // model's net interface unchanged; the method always returns true.
        if (networkInterface == netIf[0])
            dataModel.setNetInterface(0);
        else if (networkInterface == netIf[1])
            dataModel.setNetInterface(1);
        else if (networkInterface == netIf[2])
            dataModel.setNetInterface(2);

        return true;
    }

    private void jbInit() throws Exception {
        networkPanel.setLayout(flowLayout1);
        networkLabel.setText("Select the network port:");
        setLayout(verticalFlowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        verticalFlowLayout1.setHgap(12);
        verticalFlowLayout1.setVgap(12);
        networkPanel.add(networkLabel, null);
        networkPanel.add(networkIFComboBox, null);
        add(networkPanel, BorderLayout.CENTER);
        networkIFComboBox.setName("SmartNETFilterWizardNetworkPanel.networkIFComboBox");
    }

    void setDialogInfo() {
        int netInterface = dataModel.getNetInterface();

        // A stored value outside 0 to 2 leaves the combo box at its current selection, which is
        // the first entry on a fresh panel.
        switch (netInterface) {
        case 0:
            networkIFComboBox.setSelectedItem(netIf[0]);
            break;
        case 1:
            networkIFComboBox.setSelectedItem(netIf[1]);
            break;
        case 2:
            networkIFComboBox.setSelectedItem(netIf[2]);
            break;
        }
    }
}
