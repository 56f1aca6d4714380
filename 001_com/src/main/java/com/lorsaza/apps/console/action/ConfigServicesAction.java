/*
 * Console action for the "services" command key; validate keeps it enabled and visible whatever
 * the policy state.
 */
package com.lorsaza.apps.console.action;

import java.awt.event.ActionEvent;

public class ConfigServicesAction extends AbstractDelayedConsoleAction {
    
    public ConfigServicesAction() {
        super("services");
    }

    public void delayedActionPerformed(ActionEvent e) {
        // TODO: invoke the services thing here... 
    }
    
    public void validate() {
        setEnabled(true);
        setVisible(true);        
    }
}
