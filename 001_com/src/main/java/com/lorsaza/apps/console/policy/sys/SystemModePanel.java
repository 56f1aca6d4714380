/*
 * Builds the controls for the system operational mode and the routing classification mode, and
 * converts them to and from integer codes. createControl stacks two titled sub-panels into a new
 * panel. The radio buttons and check box are fields created with the object, so the setters and
 * getters work on them even before createControl is called. Operational mode is a three-way radio
 * group; routing classification is a single check box.
 */
package com.lorsaza.apps.console.policy.sys;

import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.infra.swing.VerticalFlowLayout;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panels controlling various System modes: System Operational Mode,
 * Topological Mode.
 */
public class SystemModePanel {
    private JPanel mainPanel;
    private ButtonGroup operationalStateButtonGroup = new ButtonGroup();
    private JRadioButton fullRadioButton = new JRadioButton();
    private JRadioButton transparentRadioButton = new JRadioButton();
    private JRadioButton reportRadioButton = new JRadioButton();
    private JCheckBox asymmetricRadioButton = new JCheckBox();
    
    
    /**
     * Each call makes a new container and adds the same shared buttons to it. A Swing component
     * has only one parent, so a second call moves them out of the first panel.
     */
    public JPanel createControl() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalFlowLayout());

        createOperationlModePanel(mainPanel);
        createTopologicalModePanel(mainPanel);
        
        return mainPanel;
    }
    
    protected void createOperationlModePanel(JPanel parentPanel) 
    {
        // Create main panel
        JPanel operationalModePanel = new JPanel();
        operationalModePanel.setLayout(new VerticalFlowLayout());
        operationalModePanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("System Operational Mode"));
        
        JLabel headerLabel = new JLabel();
        headerLabel.setText("<HTML>Select the system's operational mode for handling the network traffic:</HTML>");

        // Create Radio Panel
        JPanel stateRadioPanel = new JPanel();
        stateRadioPanel.setLayout( new VerticalFlowLayout());
        fullRadioButton.setText("Full Functionality");
        reportRadioButton.setText("Report Only");
        transparentRadioButton.setText("Transparent");
        
        // Shown in the order transparent, report only, full, which differs from the order of their
        // codes 0, 2, 1.
        stateRadioPanel.add(transparentRadioButton, null);
        stateRadioPanel.add(reportRadioButton, null);
        stateRadioPanel.add(fullRadioButton, null);
        
        operationalStateButtonGroup.add(transparentRadioButton);
        operationalStateButtonGroup.add(reportRadioButton);
        operationalStateButtonGroup.add(fullRadioButton);
        
        // Transparent is the initial choice, so the group starts with a selection and
        // getSystemOperationalMode returns 0 until another mode is set.
        transparentRadioButton.setSelected( true);
        

        operationalModePanel.add(headerLabel, null);
        operationalModePanel.add(stateRadioPanel, null);
        
        parentPanel.add(operationalModePanel);
    }
    
    
    // 0 = transparent, 1 = full functionality, 2 = report only
    public void setSystemOperationalMode(int systemState)
    {
        // Throws for any code other than 0, 1 or 2, so an unexpected value from stored settings
        // ends in an exception instead of a default choice.
        switch( systemState)
        {
            case 1 :
                fullRadioButton.setSelected(true);
                break;
                
            case 2 :
                reportRadioButton.setSelected(true);
                break;
                
            case 0 :
                transparentRadioButton.setSelected(true);
                break;
                
            default:
                throw new IllegalArgumentException( "Unsupported system mode = " + systemState);
        }
    }

    public int getSystemOperationalMode()
    {
        // Tests transparent and report only first and returns 1 for everything else, including the
        // case where no button is selected.
        if(transparentRadioButton.isSelected())
        {
            return 0;
        } 
        else if(reportRadioButton.isSelected())
        {
            return 2;
        } 
        else
        {
            return 1;
        }
    }
    
    
    protected void createTopologicalModePanel(JPanel parentPanel) {
        JPanel topologicalModePanel = new JPanel();
        topologicalModePanel.setLayout(new VerticalFlowLayout());
        topologicalModePanel.setBorder(ConsoleDefaultDialog.createDefaultConsoleTitledBorder("Routing Classification Mode"));

        JLabel asymmetricRoutingLabel = new JLabel();
        asymmetricRoutingLabel.setText("<HTML>Enable <B>Asymmetric Routing Classification Mode" +
            "</B> in topologies with high rate of unidirectional flows. "+
            "In this mode, the system is better tuned for classifying traffic " +
            "according to just one side of the flow, but some control capabilities are disabled.</HTML>");
        // This is a JCheckBox outside any button group, so it toggles independently of the
        // operational mode radios.
        asymmetricRadioButton.setText("Enable the Asymmetric Routing Classification Mode");

        topologicalModePanel.add(asymmetricRoutingLabel, null);
        topologicalModePanel.add(asymmetricRadioButton, null);
        topologicalModePanel.setPreferredSize(new Dimension( 250,150));
        asymmetricRadioButton.setSelected(false);
        
        parentPanel.add(topologicalModePanel);
    }

    // 0 = symmetric, 1 = asymmetric routing classification
    protected void setSystemTopologicalMode(int systemState) {
        // Like the operational setter, any value other than 0 or 1 throws IllegalArgumentException
        // and leaves the check box as it was.
        switch(systemState) 
        {
            case 0 :
                asymmetricRadioButton.setSelected(false);
                break;

            case 1 :
                asymmetricRadioButton.setSelected(true);
                break;
            
            default:
                throw new IllegalArgumentException("Unsupported system topological mode = " + systemState);
        }
    }    
    
    public int getSystemRoutingClassificationMode() {
        if(!asymmetricRadioButton.isSelected()) 
        {
            return 0;
        } 
        else
        {
            return 1;
        }
    }
    

    /**
     * Only changes whether the check box can be clicked. Its checked state, and so the value from
     * getSystemRoutingClassificationMode, stays the same.
     */
    public void enableSplitModeButton(boolean enable) {
        asymmetricRadioButton.setEnabled(enable);
    }

}
