/*
 * Wizard step that lets the user choose how a filter rule matches the destination port: any port,
 * one port, a range, every port but one, or every port outside a range. Five radio buttons share
 * one ButtonGroup, and updateFields enables only the text fields of the selected option. It runs
 * when the step is shown and on every button click. When an existing rule is edited, the
 * constructor loads the model's from/to/inverse triple into the matching option. onNext, which
 * onFinish and onClose also run, checks the typed numbers and writes the chosen option back to the
 * model as a from port, a to port and an inverse flag.
 */
package com.lorsaza.apps.console.policy.filter;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Category;

/**
 * Destination Port Panel
 */

public class WizardDestPortPanel extends DefaultWizardPanel {
    /**
     * Receives layout failures from the constructor at debug level and unparsable port text from
     * onNext at error level.
     */
    private static Category logcat = Category.getInstance(WizardDestPortPanel.class);
    /**
     * Shared wizard state, read in the constructor and written in onNext; it must be non-null,
     * since the constructor reads its isEditing flag at once.
     */
    WizardDataModel dataModel = null;
    JPanel destPortPanel = new JPanel();
    JPanel rangePanel = new JPanel();
    JPanel notPanel = new JPanel();
    JRadioButton notRadioButton = new JRadioButton();
    FlowLayout flowLayout5 = new FlowLayout();
    FlowLayout flowLayout4 = new FlowLayout();
    FlowLayout flowLayout3 = new FlowLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    JPanel singlePanel = new JPanel();
    JRadioButton rangeRadioButton = new JRadioButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JPanel anyPanel = new JPanel();
    /**
     * Lower and upper bound of the "In the range of" option; both start as "0" and are editable
     * only while rangeRadioButton is selected.
     */
    JCTextField rangeFromTextField = new JCTextField();
    /**
     * Lower bound of the "Not in the range of" option, paired with notRangeToTextField.
     */
    JCTextField notRangeFromTextField = new JCTextField();
    JLabel toLabel = new JLabel();
    JRadioButton singleRadioButton = new JRadioButton();
    /**
     * Single port for the "Other than" option, stored with the inverse flag set.
     */
    JCTextField notTextField = new JCTextField();
    JPanel notRangePanel = new JPanel();
    JCTextField rangeToTextField = new JCTextField();
    /**
     * Single port for the "Equal to" option, stored as both bounds with the inverse flag cleared.
     */
    JCTextField singleTextField = new JCTextField();
    VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    JCTextField notRangeToTextField = new JCTextField();
    JLabel toLabel1 = new JLabel();
    JRadioButton notRangeRadioButton = new JRadioButton();
    JRadioButton anyRadioButton = new JRadioButton();
    JLabel destPortLabel = new JLabel();
    /**
     * Lets at most one option be selected; because anyRadioButton starts selected, exactly one
     * always is.
     */
    ButtonGroup destPortButtonGroup = new ButtonGroup();
    int transportType = 0;
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

    /**
     * Builds the controls, then evens out button widths, then, for an existing rule, selects the
     * stored option; setDialogInfo must run after jbInit so that it selects buttons already placed
     * in the group.
     */
    public WizardDestPortPanel(WizardDataModel dataModel) {
        this.dataModel = dataModel;
        try {
            jbInit();
        } catch (Exception e) {
            logcat.debug(e.getMessage(), e);
        }
        // Giving "Equal to" the width of "Other than", and "In the range of" the width of "Not in
        // the range of", makes the text fields in those left-aligned rows start at the same
        // offset.
        singleRadioButton.setPreferredSize(notRadioButton.getPreferredSize());
        rangeRadioButton.setPreferredSize(notRangeRadioButton.getPreferredSize());

        // setSelected fires no ActionEvent, so the field enabling for the loaded option waits for
        // onShow.
        if (dataModel.isEditing)
            setDialogInfo();
    }

    private void jbInit() throws Exception {
        destPortPanel.setLayout(verticalFlowLayout3);
        rangePanel.setLayout(flowLayout2);
        notPanel.setLayout(flowLayout3);
        notRadioButton.setText("Other than");
        notRadioButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioButton_actionPerformed();
            }
        });
        // Alignment 0 is FlowLayout.LEFT, so every option row hugs the left edge.
        flowLayout5.setAlignment(0);
        flowLayout4.setAlignment(0);
        flowLayout3.setAlignment(0);
        flowLayout2.setAlignment(0);
        singlePanel.setLayout(flowLayout1);
        rangeRadioButton.setText("In the range of");
        rangeRadioButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioButton_actionPerformed();
            }
        });
        flowLayout1.setAlignment(0);
        anyPanel.setLayout(flowLayout4);
        // Each of the six port fields receives an identical DataProperties made of this
        // JCStringValidator, a String-typed MutableValueModel starting at null, and this
        // JCInvalidInfo; only the target field differs.
        rangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true,
                                                                                      "1234567890", "", false, ""),
                                                                new MutableValueModel(String.class, null),
                                                                new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                                                                                  new Color(255, 255, 255, 255))));
        // The fixed 100 by 17 preferred size keeps all six port fields the same width whatever
        // their content.
        rangeFromTextField.setPreferredSize(new Dimension(100, 17));
        notRangeFromTextField.setPreferredSize(new Dimension(100, 17));
        notRangeFromTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true,
                                                                                         "1234567890", "", false, ""),
                                                                   new MutableValueModel(String.class, null),
                                                                   new JCInvalidInfo(true, 1, new Color(0, 0, 0,
                                                                                                        255),
                                                                                     new Color(255, 255, 255, 255))));
        toLabel.setText("-");
        singleRadioButton.setText("Equal to");
        singleRadioButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioButton_actionPerformed();
            }
        });
        notTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true,
                                                                                "1234567890", "", false, ""),
                                                          new MutableValueModel(String.class, null),
                                                          new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                                                                            new Color(255, 255, 255, 255))));
        notTextField.setPreferredSize(new Dimension(100, 17));
        notRangePanel.setLayout(flowLayout5);
        rangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true,
                                                                                    "1234567890", "", false, ""),
                                                              new MutableValueModel(String.class, null),
                                                              new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                                                                                new Color(255, 255, 255, 255))));
        rangeToTextField.setPreferredSize(new Dimension(100, 17));
        singleTextField.setPreferredSize(new Dimension(100, 17));
        singleTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true,
                                                                                   "1234567890", "", false, ""),
                                                             new MutableValueModel(String.class, null),
                                                             new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                                                                               new Color(255, 255, 255, 255))));
        verticalFlowLayout3.setHgap(0);
        verticalFlowLayout3.setVgap(0);
        notRangeToTextField.setPreferredSize(new Dimension(100, 17));
        notRangeToTextField.setDataProperties(new DataProperties(new JCStringValidator(null, "", -1, "", null, true,
                                                                                       "1234567890", "", false, ""),
                                                                 new MutableValueModel(String.class, null),
                                                                 new JCInvalidInfo(true, 1,
                                                                                   new Color(0, 0, 0, 255), new Color(
                                                                               255,
                                                                               255, 255,
                                                                               255))));
        toLabel1.setText("-");
        notRangeRadioButton.setText("Not in the range of");
        notRangeRadioButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioButton_actionPerformed();
            }
        });
        // Because Any port starts selected, a new rule the user leaves unchanged is saved through
        // setDestAnyPort.
        anyRadioButton.setSelected(true);
        anyRadioButton.setText("Any port");
        anyRadioButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                radioButton_actionPerformed();
            }
        });
        destPortLabel.setText("Apply to packets where the network-side port is:");
        setLayout(verticalFlowLayout1);
        verticalFlowLayout1.setHgap(12);
        verticalFlowLayout1.setVgap(12);
        destPortPanel.add(destPortLabel, null);
        destPortPanel.add(anyPanel, null);
        anyPanel.add(anyRadioButton, null);
        destPortPanel.add(singlePanel, null);
        singlePanel.add(singleRadioButton, null);
        singlePanel.add(singleTextField, null);
        rangePanel.add(rangeRadioButton, null);
        rangePanel.add(rangeFromTextField, null);
        rangePanel.add(toLabel, null);
        rangePanel.add(rangeToTextField, null);
        destPortPanel.add(notPanel, null);
        destPortPanel.add(rangePanel, null);
        notPanel.add(notRadioButton, null);
        notPanel.add(notTextField, null);
        destPortPanel.add(notRangePanel, null);
        notRangePanel.add(notRangeRadioButton, null);
        notRangePanel.add(notRangeFromTextField, null);
        notRangePanel.add(toLabel1, null);
        notRangePanel.add(notRangeToTextField, null);
        // All five buttons go into one group, so selecting any of them deselects the previously
        // selected one.
        destPortButtonGroup.add(anyRadioButton);
        destPortButtonGroup.add(singleRadioButton);
        destPortButtonGroup.add(rangeRadioButton);
        destPortButtonGroup.add(notRadioButton);
        destPortButtonGroup.add(notRangeRadioButton);
        // Every port field starts as "0", so an option chosen without typing still parses in
        // onNext. When editing, getPortsFromModel then overwrites only the fields of the stored
        // option.
        singleTextField.setText("0");
        rangeFromTextField.setText("0");
        rangeToTextField.setText("0");
        notTextField.setText("0");
        notRangeFromTextField.setText("0");
        notRangeToTextField.setText("0");
        add(destPortPanel, BorderLayout.CENTER);
        singleRadioButton.setName("SmartNETFilterWizardDestPortPanel.singleRadioButton");
        notRangeRadioButton.setName("SmartNETFilterWizardDestPortPanel.notRangeRadioButton");
        notRadioButton.setName("SmartNETFilterWizardDestPortPanel.notRadioButton");
        anyRadioButton.setName("SmartNETFilterWizardDestPortPanel.anyRadioButton");
        rangeRadioButton.setName("SmartNETFilterWizardDestPortPanel.rangeRadioButton");
        rangeFromTextField.setName("SmartNETFilterWizardDestPortPanel.rangeFromTextField");
        notRangeFromTextField.setName("SmartNETFilterWizardDestPortPanel.notRangeFromTextField");
        notTextField.setName("SmartNETFilterWizardDestPortPanel.notTextField");
        rangeToTextField.setName("SmartNETFilterWizardDestPortPanel.rangeToTextField");
        singleTextField.setName("SmartNETFilterWizardDestPortPanel.singleTextField");
        notRangeToTextField.setName("SmartNETFilterWizardDestPortPanel.notRangeToTextField");
    }

    /**
     * Enables the fields of the selected option and disables the rest. Any port leaves no field
     * editable, the two single-port options leave one, and the two range options leave two. If no
     * button were selected, every field would keep its current state.
     */
    private void updateFields() {
        if (anyRadioButton.isSelected()) {
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        } else if (singleRadioButton.isSelected()) {
            singleTextField.setEnabled(true);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        } else if (rangeRadioButton.isSelected()) {
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(true);
            rangeToTextField.setEnabled(true);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        } else if (notRadioButton.isSelected()) {
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(true);
            notRangeFromTextField.setEnabled(false);
            notRangeToTextField.setEnabled(false);
        } else if (notRangeRadioButton.isSelected()) {
            singleTextField.setEnabled(false);
            rangeFromTextField.setEnabled(false);
            rangeToTextField.setEnabled(false);
            notTextField.setEnabled(false);
            notRangeFromTextField.setEnabled(true);
            notRangeToTextField.setEnabled(true);
        }

    }

    /**
     * Shared handler for all five option buttons; it only refreshes field enabling and leaves the
     * model alone until onNext.
     */
    void radioButton_actionPerformed() {
        updateFields();
    }

    /**
     * Copies the model's stored destination port into the controls without refreshing field
     * enabling, which onShow does next.
     */
    public void setDialogInfo() {
        getPortsFromModel();
    }

    @Override
    public void onShow() {
        updateFields();
    }

    @Override
    public boolean getFinishEnabled() {
        if (dataModel.isEditing)
            return true;

        return false;
    }

    @Override
    public boolean onNext() {
        boolean valueNotValid = false;
        try {
            if (singleRadioButton.isSelected()) {
                long single = Long.parseLong(singleTextField.getText());
                // Valid ports run from 0 to 65535 inclusive; 65535 passes, while 70000 sets
                // valueNotValid.
                if (single < Long.parseLong("0") || single > Long.parseLong("65535")) {
                    valueNotValid = true;
                }
            } else if (notRadioButton.isSelected()) {
                long not = Long.parseLong(notTextField.getText());
                if (not < Long.parseLong("0") || not > Long.parseLong("65535")) {
                    valueNotValid = true;
                }
            } else if (rangeRadioButton.isSelected()) {
                long rangeFrom = Long.parseLong(rangeFromTextField.getText());
                long rangeTo = Long.parseLong(rangeToTextField.getText());
                // Order is checked before bounds, so from 70000 to 5 shows the policy.filter.port
                // message rather than the illegal-port one; equal bounds such as 80 to 80 pass
                // this test.
                if (rangeFrom > rangeTo) {
                    Toolkit.getDefaultToolkit().beep();
                    ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.port");
                    resMsg.showMessageDialog();
                    return false;
                } else if (rangeFrom < Long.parseLong("0") || rangeFrom > Long.parseLong("65535") ||
                           rangeTo < Long.parseLong("0") || rangeTo > Long.parseLong("65535")) {
                    valueNotValid = true;
                }
            } else if (notRangeRadioButton.isSelected()) {
                long notRangeFrom = Long.parseLong(notRangeFromTextField.getText());
                long notRangeTo = Long.parseLong(notRangeToTextField.getText());
                // Same order-then-bounds check as the range option, with its own pair of fields.
                if (notRangeFrom > notRangeTo) {
                    Toolkit.getDefaultToolkit().beep();
                    ResourceMessage resMsg = BaseDialog.getMessage("policy.filter.port");
                    resMsg.showMessageDialog();
                    return false;
                } else if (notRangeFrom < Long.parseLong("0") || notRangeFrom > Long.parseLong("65535") ||
                           notRangeTo < Long.parseLong("0") || notRangeTo > Long.parseLong("65535")) {
                    valueNotValid = true;
                }
            }
            // Out-of-range values from any of the four checked options end here with one shared
            // message.
            if (valueNotValid) {
                Toolkit.getDefaultToolkit().beep();
                ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.port");
                resMsg.showMessageDialog();
                return false;
            }
        } catch (NumberFormatException exception) {
            // An empty field, for example, lands here and gets the same illegal-port message as an
            // out-of-range value.
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = BaseDialog.getMessage("illegal.value.port");
            resMsg.showMessageDialog();
            return false;
        }

        // Reached only after the selected option passed every check.
        setPortsToModel();

        return true;
    }

    @Override
    public boolean onFinish() {
        return onNext();
    }

    /**
     * Initializes radiobuttons and the textfields with values found in the data model.
     */
    private void getPortsFromModel() {
        // Both port strings must be non-null, since compareTo throws NullPointerException on a
        // null receiver or argument.
        String portFrom = dataModel.getDestPortFrom();
        String portTo = dataModel.getDestPortTo();
        boolean inverse = dataModel.isDestPortInverse();

        // Ports are compared as text, so "80" and "080" count as different. Equal bounds mean a
        // single port: from "80" to "80" with inverse false selects Equal to 80, and with inverse
        // true selects Other than 80.
        if (portFrom.compareTo(portTo) == 0) {
            if (!inverse) {
                singleTextField.setText(portFrom);
                singleRadioButton.setSelected(true);
            } else {
                notTextField.setText(portFrom);
                notRadioButton.setSelected(true);
            }
        } else {
            if (!inverse) {
                // Only the exact pair "0" to "65535" without inverse is shown as Any port. Any
                // other pair without inverse, such as "1000" to "2000", becomes In the range of,
                // and every unequal pair with inverse becomes Not in the range of.
                if (portFrom.compareTo("0") == 0 && portTo.compareTo("65535") == 0) {
                    anyRadioButton.setSelected(true);
                } else {
                    rangeFromTextField.setText(portFrom);
                    rangeToTextField.setText(portTo);
                    rangeRadioButton.setSelected(true);
                }
            } else {
                notRangeFromTextField.setText(portFrom);
                notRangeToTextField.setText(portTo);
                notRangeRadioButton.setSelected(true);
            }
        }
    }

    /**
     * Stores values from textfields in the data model.
     */
    private void setPortsToModel() {
        // Single-port options store the same text as both bounds, and the two "not" options set
        // the inverse flag; getPortsFromModel reads the same encoding back. Any port calls
        // setDestAnyPort instead of writing bounds here.
        if (anyRadioButton.isSelected()) {
            dataModel.setDestAnyPort();
        } else if (singleRadioButton.isSelected()) {
            dataModel.setDestPortFrom(singleTextField.getText());
            dataModel.setDestPortTo(singleTextField.getText());
            dataModel.setIsDestPortInverse(false);
        } else if (rangeRadioButton.isSelected()) {
            dataModel.setDestPortFrom(rangeFromTextField.getText());
            dataModel.setDestPortTo(rangeToTextField.getText());
            dataModel.setIsDestPortInverse(false);
        } else if (notRadioButton.isSelected()) {
            dataModel.setDestPortFrom(notTextField.getText());
            dataModel.setDestPortTo(notTextField.getText());
            dataModel.setIsDestPortInverse(true);
        } else if (notRangeRadioButton.isSelected()) {
            dataModel.setDestPortFrom(notRangeFromTextField.getText());
            dataModel.setDestPortTo(notRangeToTextField.getText());
            dataModel.setIsDestPortInverse(true);
        }
    }

    @Override
    public void onClose() {
        onNext();
    }
}
