/*
 * Shows a rule's state as an enable/disable radio pair, plus a check box for overriding the
 * default rule in the package combo. The two radios share a ButtonGroup, so at most one is
 * selected. setState and getState translate between that selection and the numeric codes. The
 * enable setters only grey a choice out; they do not change which one is selected.
 */
package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.infra.swing.VerticalFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class RuleStatePanel
  extends JPanel
{
    private JRadioButton disableRadio = new JRadioButton();
    private JRadioButton enableRadio = new JRadioButton();
    
    /**
     * Override default rule state in Rule Package Combo
     */
    public JCheckBox     overrideDefaultRuleCheckBox = new JCheckBox();   
    
    private JLabel stateLabel = new JLabel();
    private ButtonGroup stateButtonGroup = new ButtonGroup();
    /**
     * Built from the two fields declared above it, so those declarations must stay before this
     * one. Index 0 is enable and index 1 is disable, and both getState and setState rely on that
     * order.
     */
    private JRadioButton [] stateRadio = {enableRadio, disableRadio};

    RuleStatePanel()
    {
        init();   
    }
    
    void setEnableRadioEnabled( boolean enabled)
    {
        enableRadio.setEnabled( enabled);
    }
    
    void setDisableRadioEnabled(boolean enabled)
    {
        disableRadio.setEnabled( enabled);
    }

    // 1 = enabled, 0 = disabled
    short getState()
    {
        // When neither radio is selected, as before any setState call, the result is 0, the same
        // as disabled.
        if(stateRadio[0].isSelected())
        {
            return 1;
        }
        else if(stateRadio[1].isSelected())
        {
            return 0;
        } 
        else // else unsupported state
        {
            return 0;
        }
    }
    
    boolean isDefaultRuleOverride()
    {
        // signify whether the Default Rule override is set
        return overrideDefaultRuleCheckBox.isSelected();
    }

    void setState(int state)
    {
        boolean controlMode = true;
        
        // Selecting one radio clears the other through the button group. Any value other than 0 or
        // 1 leaves the current selection untouched.
        switch( state)
        {
            case 1:
                stateRadio[0].setSelected(controlMode);
                break;
            
            case 0:
                stateRadio[1].setSelected(controlMode);
                break;            
        }
    }

    private void init()
    {
        VerticalFlowLayout vLayout = new VerticalFlowLayout();
        vLayout.setHgap(12);
        this.setLayout(vLayout);

        stateLabel.setText("Define the state of this Rule:");
    
        enableRadio.setText("Enable reporting and active actions");
        disableRadio.setText("Disable reporting and active actions");
        
        overrideDefaultRuleCheckBox.setText("Override Default Rule in Package Combo");
        
        stateButtonGroup.add( enableRadio);
        stateButtonGroup.add( disableRadio);
        
        this.add(stateLabel, null);
        this.add(enableRadio, null);
        this.add(disableRadio, null);      
        this.add(overrideDefaultRuleCheckBox, null);
    }

}
