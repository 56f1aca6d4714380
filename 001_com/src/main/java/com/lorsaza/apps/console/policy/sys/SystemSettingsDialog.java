/*
 * Presents a dialog (modal when built with the no-argument constructor) with tabs for system mode,
 * ongoing policy checks and advanced options, bound to the current policy's PolicySettings.
 * updateUiWithPolicy loads the settings, and setDialogInfo copies them into the controls. Pressing
 * OK calls setPolicySettings, which writes the controls back; the dialog closes only when that
 * succeeds. The system mode tab is handled by a SystemModePanel, whose integer codes pass straight
 * through to PolicySettings.
 */
package com.lorsaza.apps.console.policy.sys;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.policy.AdvancedOptionsPanel;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.infra.swing.MultilineLabel;
import com.lorsaza.infra.swing.VerticalFlowLayout;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Category;

public class SystemSettingsDialog extends ConsoleDefaultDialog {
    /**
     * Characters handed to the interval field's string validator. The text is still parsed with
     * Long.parseLong when the settings are saved.
     */
    private static final String DIGITS = "1234567890";
    
    private static Category logcat = Category.getInstance(SystemSettingsDialog.class);
    
    private static final MutableValueModel MUTABLE_STRING_MODEL = 
        new MutableValueModel(String.class, null);
    
    private static final JCStringValidator NUMERIC_FIELD_VALIDATOR =
        new JCStringValidator(null, "", -1,
                              "", null, true,
                              DIGITS, "", false, "");
    
    private static final JCInvalidInfo            TEXT_FIELD_INVALID_INFO = 
        new JCInvalidInfo(true, 1, Color.BLACK, Color.WHITE);
    /**
     * Combines the validator, a String value model and the invalid-input display settings; init
     * applies it to policyCheckTextField.
     */
    private static final DataProperties           ONGOIING_INTERVAL_FIELD_PROPERTIES = 
        new DataProperties(NUMERIC_FIELD_VALIDATOR, MUTABLE_STRING_MODEL, TEXT_FIELD_INVALID_INFO);
    

    private JPanel labelPanel = new JPanel();
    private JLabel numberLabel = new JLabel();
    private JPanel numberPanel = new JPanel();
    /**
     * Interval loaded from the policy in setDialogInfo. It is written back unchanged when ongoing
     * checks are off, so text typed into the disabled field is not saved.
     */
    private long ongoingAdmissionOriginal = 0;
    private JPanel ongoingByteFlowPanel = new JPanel();
    private JPanel ongoingBytePanel = new JPanel();
    private JPanel ongoingCheckPanel = new JPanel();
    private JCheckBox policyCheckCheckBox = new JCheckBox();
    private MultilineLabel policyCheckMultilineLabel = new MultilineLabel();
    private JCTextField policyCheckTextField = new JCTextField();
    private PolicySettings policySettings;
    private JLabel secLabel1 = new JLabel();
    private JTabbedPane systemSettingsTabbedPane = new JTabbedPane();
    private JPanel textPanel = new JPanel();
    private JPanel valuePanel = new JPanel();
    private SystemModePanel systemModePanel;
    
    public SystemSettingsDialog() {
        this(null, "", true);
    }

    public SystemSettingsDialog(Frame frame, String title, boolean modal)    
    {
        
        super(frame, title, modal);
        init();      
        // The title passed to super is replaced here by a resource string, so the no-argument
        // constructor's empty title is never shown.
        setTitle(getResourceManager().getFactory().getResourceString("action.config.system_settings.WindowTitle"));
    }
    
    public void doDefaultOkAction() {
        // When saving fails, the superclass OK handling is skipped, which leaves the dialog open
        // on the tab that holds the error.
        if (setPolicySettings()) {
            super.doDefaultOkAction();
        }
    }
    
    protected void updateUiWithPolicy()
    {
        // policySettings must be set here before setDialogInfo or setPolicySettings runs, as both
        // dereference it.
        policySettings = getPolicy().getPolicySettings();
        setDialogInfo();
    }
    
    
    // topological mode 1 = asymmetric routing classification
    private boolean isSplitFlowModeEnabled()
    {
        // True only for topological mode 1; 0 or any other value gives false.
        if (getPolicy().getPolicySettings().getSystemTopologicalMode() == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    void init()
    {
        FlowLayout valuePanelLayout = new FlowLayout();
        valuePanel.setLayout(valuePanelLayout);
        valuePanelLayout.setAlignment(FlowLayout.LEFT);
        labelPanel.setLayout(new FlowLayout());
        this.setResizable(false);
        ongoingByteFlowPanel.setLayout(new VerticalFlowLayout());
        ongoingBytePanel.setLayout(new VerticalFlowLayout());
        ongoingCheckPanel.setLayout(new VerticalFlowLayout());
        textPanel.setLayout(new VerticalFlowLayout());
        policyCheckMultilineLabel.setText("The system checks the policy rules at the beginning of the flow. Enabling Ongoing Policy Checks allows the system to check and enforce changes in the policy during the flow's life cycle as well.");
        policyCheckMultilineLabel.setRows(4);
        policyCheckCheckBox.setText("Enable ongoing policy checks");
        policyCheckCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                policyCheckCheckBox_actionPerformed();
            }
        });
        FlowLayout numberPanelLayout = new FlowLayout();
        numberPanel.setLayout(numberPanelLayout);
        policyCheckTextField.setColumns(8);
        policyCheckTextField.setDataProperties(ONGOIING_INTERVAL_FIELD_PROPERTIES);
        numberPanelLayout.setAlignment(FlowLayout.LEFT);
        numberLabel.setText("Set the number of seconds between policy checks:");
        ongoingByteFlowPanel.add(numberLabel, null);
        ongoingByteFlowPanel.add(numberPanel, null);
        ongoingCheckPanel.add(textPanel, null);

        systemModePanel = new SystemModePanel();
        // Tabs appear in insertion order: System Mode, Ongoing Policy Check, then Advanced
        // Options.
        systemSettingsTabbedPane.add(systemModePanel.createControl(), "System Mode");
        systemSettingsTabbedPane.add(ongoingCheckPanel, "Ongoing Policy Check");

        ongoingBytePanel.add(policyCheckCheckBox, null);
        ongoingBytePanel.add(ongoingByteFlowPanel, null);
        ongoingCheckPanel.add(ongoingBytePanel, null);
        textPanel.add(policyCheckMultilineLabel);
        numberPanel.add(policyCheckTextField, null);
        secLabel1.setText("seconds");
        numberPanel.add(secLabel1, null);
        
        systemSettingsTabbedPane.add(getAdvancedOptionsPanel(), "Advanced Options");
        this.getContentPane().add(systemSettingsTabbedPane, BorderLayout.CENTER);
    }
    
    private JPanel getAdvancedOptionsPanel()
    {
        return new AdvancedOptionsPanel(this);
    }
    
    void policyCheckCheckBox_actionPerformed() {
        // Keeps the interval field editable only while the check box is checked. It runs only on
        // action events from the check box, such as user clicks.
        policyCheckTextField.setEnabled(policyCheckCheckBox.isSelected());
    }  
    
    
    void setDialogInfo() 
    {
        // The field is enabled here directly because setSelected on a check box fires no action
        // event, so the listener in init would not update it.
        if( policySettings.isEnableOngoingAdmission())
        {
          policyCheckCheckBox.setSelected(true);  
          policyCheckTextField.setEnabled(true);      
        }
        else
        {     
          policyCheckCheckBox.setSelected(false);   
          policyCheckTextField.setEnabled(false);
        }
        
        ongoingAdmissionOriginal = policySettings.getOngoingAdmissionRate();
        policyCheckTextField.setText(Long.toString(ongoingAdmissionOriginal));
        // A system state outside 0 to 2, or a topological mode outside 0 to 1, makes these setters
        // throw IllegalArgumentException.
        systemModePanel.setSystemOperationalMode(policySettings.getSystemState());
        systemModePanel.setSystemTopologicalMode(policySettings.getSystemTopologicalMode());
        // In virtual links mode the asymmetric routing check box is greyed out, but it keeps the
        // value loaded just above.
        systemModePanel.enableSplitModeButton(!policySettings.isVirtualLinksMode());

    }

    boolean setPolicySettings()
    {
        try
        {
            // The enable flag is written before the rate is parsed. It is therefore already stored
            // in policySettings when a bad interval makes this method return false.
            policySettings.setEnableOngoingAdmission(policyCheckCheckBox.isSelected());
            
            if( policyCheckCheckBox.isSelected())
            {
                // Empty text, or a number too large for a long, makes parseLong throw
                // NumberFormatException. For example "3600" stores 3600, while "" goes to the
                // handler below.
                policySettings.setOngoingAdmissionRate(Long.parseLong(policyCheckTextField.getText()));
            }
            else
            {
                // Example: the policy loaded 60, the user unchecks the box and types 5, and the
                // stored rate stays 60.
                policySettings.setOngoingAdmissionRate(ongoingAdmissionOriginal);
            }
        }
        catch( NumberFormatException exception) 
        {
            // Logs, beeps, shows the illegal-value message and switches to the Ongoing Policy
            // Check tab, so the user lands on the field to correct.
            logcat.error( exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = this.getMessage("illegal.value.ongoingCheck");
            resMsg.showMessageDialog();
            systemSettingsTabbedPane.setSelectedComponent(ongoingCheckPanel);
            return false;
        }
        catch( IllegalArgumentException exception)
        {
            // Handles any other IllegalArgumentException raised in the try block.
            // NumberFormatException is a subclass, but the earlier clause catches it first.
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = this.getMessage("illegal.value.ongoingCheck");
            resMsg.showMessageDialog();
            systemSettingsTabbedPane.setSelectedComponent(ongoingCheckPanel);
            return false;
        }

        // Mode codes are written only after the interval is accepted, so a failed save leaves the
        // stored modes unchanged.
        policySettings.setSystemState( systemModePanel.getSystemOperationalMode());
        policySettings.setSystemTopologicalMode( systemModePanel.getSystemRoutingClassificationMode());
        
        return true;
    }
}
