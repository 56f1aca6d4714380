/*
 * Final wizard step where the user names the filter rule, chooses whether it is active, and sees a
 * description of the rule built from the shared data model. Each time the step is shown it reloads
 * the name, the active flag when editing, and the description from the model. onFinish, which
 * onClose also runs, rejects an empty or duplicate name before storing the name and active flag
 * back into the model.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Category;

/**
 * A panel to show finish step
 */

public class WizardFinishPanel extends DefaultWizardPanel {
    private static Category logcat = Category.getInstance(WizardFinishPanel.class);

    private WizardDataModel dataModel = null;
    /**
     * Name loaded when the step was last shown. onFinish skips the duplicate check while the field
     * still holds it, so an edited rule can keep its own name. onShow must set it before onFinish,
     * because compareTo throws NullPointerException on a null argument.
     */
    private String originalName;
    private JCheckBox activeCheckBox = new JCheckBox();
    private JTextField ruleIDTextField = new JTextField();
    private JLabel descriptionLabel = new JLabel();

    public WizardFinishPanel(WizardDataModel dataModel) {
        this.dataModel = dataModel;
        jbInit();
    }

    private void jbInit() {
        JPanel finishPanel = new JPanel();
        JPanel finalizePanel = new JPanel();
        JPanel namePanel = new JPanel();
        JLabel ruleIDLabel = new JLabel();

        // Gives this panel and the three containers vertical flow layouts with alignment 0; only
        // finishPanel gets gaps of 12.
        createPanelAndVerticalFlowLayout(this, 0, 0);
        createPanelAndVerticalFlowLayout(finishPanel, 12, 12);
        createPanelAndVerticalFlowLayout(finalizePanel, 0, 0);
        createPanelAndVerticalFlowLayout(namePanel, 0, 0);

        ruleIDLabel.setText("Rule Name");

        activeCheckBox.setText("Activate this Rule");
        activeCheckBox.setActionCommand("activeCheckBox");

        finalizePanel.add(namePanel, null);
        namePanel.add(ruleIDLabel, null);
        namePanel.add(ruleIDTextField, null);
        finalizePanel.add(activeCheckBox, null);

        finishPanel.add(descriptionLabel, null);
        // A label holding one space serves as a blank line between the description and the name
        // controls.
        finishPanel.add(new JLabel(" "), null);
        finishPanel.add(finalizePanel, null);
        add(finishPanel, null);
    }

    private void createPanelAndVerticalFlowLayout(JPanel panel, int hgap, int vgap) {
        VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
        panel.setLayout(verticalFlowLayout);
        verticalFlowLayout.setHgap(hgap);
        verticalFlowLayout.setVgap(vgap);
        verticalFlowLayout.setAlignment(0);
    }

    void setDialogInfo() {
        ruleIDTextField.setText(dataModel.getName());
        originalName = dataModel.getName();
        // For a new rule the checkbox keeps its current state, initially unchecked.
        if (dataModel.isEditing)
            activeCheckBox.setSelected(dataModel.isActive());

        IgnoreFilterRule rule = getIgnoreFilterRule();
        // When the rule could not be built, a single space replaces any earlier description.
        if (rule == null)
            descriptionLabel.setText(" ");
        else
            descriptionLabel.setText(IgnoreFilterTextualDescription.getDescriptionAsHtml(dataModel.getPolicy(), rule));
    }

    /**
     * NumberFormatException must be caught before IllegalArgumentException because it is a
     * subclass. Those two cases show an IP-format or a port message and return null, while any
     * other exception is rethrown wrapped in a RuntimeException.
     */
    private IgnoreFilterRule getIgnoreFilterRule() {
        try {
            return dataModel.createFilterRule();
        } catch (NumberFormatException exception) {
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("illegal.format.ip");
            resMsg.showMessageDialog();
        } catch (IllegalArgumentException exception) {
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.port");
            resMsg.showMessageDialog();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        return null;
    }

    @Override
    public boolean onFinish() {
        if (ruleIDTextField.getText().length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.empty");
            resMsg.showMessageDialog();
            return false;
        } else if (dataModel.getTableModel() != null && ruleIDTextField.getText().compareTo(originalName) != 0 &&
                   dataModel.getTableModel().contains(ruleIDTextField.getText())) {
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.duplicate");
            resMsg.showMessageDialog();
            return false;
        }

        dataModel.setName(ruleIDTextField.getText());
        dataModel.setIsActive(activeCheckBox.isSelected());

        return true;
    }

    @Override
    public void onShow() {
        setDialogInfo();
    }

    @Override
    public boolean getFinishEnabled() {
        return true;
    }

    @Override
    public void onClose() {
        onFinish();
    }
}
