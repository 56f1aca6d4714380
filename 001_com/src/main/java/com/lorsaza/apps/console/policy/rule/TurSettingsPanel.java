/*
 * Holds two check boxes for rule-level TUR settings: one to override the base package settings and
 * one to enable TUR. An item listener makes the enable box clickable only while the override box
 * is checked. Unchecking override also clears the enable box, so getTurState returns false
 * afterwards.
 */
package com.lorsaza.apps.console.policy.rule;

import com.lorsaza.infra.swing.VerticalFlowLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class TurSettingsPanel extends JPanel {
    
    public JCheckBox    overrideTurCheckBox = new JCheckBox();   
    public JCheckBox    enableTurCheckBox = new JCheckBox();   

    TurSettingsPanel() {
        init();   
    }
    
    void setEnableTurEnabled(boolean enabled) {
        enableTurCheckBox.setEnabled(enabled);
    }
    
    /**
     * Changes only whether the override box can be clicked, not whether it is checked.
     */
    void setOverrideTur(boolean enabled) {
        overrideTurCheckBox.setEnabled(enabled);
    }
    
    // signify whether the Package settings override is set
    boolean getOverrideTur() {
        return overrideTurCheckBox.isSelected();
    }
    
    // The TUR state is true for enabled and false for disabled.
    boolean getTurState() {
        return enableTurCheckBox.isSelected();
    }
    

    private void init() {
        VerticalFlowLayout vLayout = new VerticalFlowLayout();
        vLayout.setHgap(12);
        this.setLayout(vLayout);
        
        overrideTurCheckBox.setText("Override Base Package TUR settings");
        overrideTurCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    enableTurCheckBox.setEnabled(true);
                } else {
                    enableTurCheckBox.setSelected(false);
                    enableTurCheckBox.setEnabled(false);
                }
            }
        });

        // Starts disabled to match the unchecked override box, since the listener only reacts to
        // later changes.
        enableTurCheckBox.setEnabled(false);
        enableTurCheckBox.setText("Enable TUR");
        
        this.add(overrideTurCheckBox, null);
        this.add(enableTurCheckBox, null);
    }

}
