/*
 * Console action for the "network_traffic" command key; validate keeps it enabled and visible
 * whatever the policy state.
 */
package com.lorsaza.apps.console.action;

import java.awt.event.ActionEvent;

public class ConfigPackagesAction extends AbstractDelayedConsoleAction {
    
    public ConfigPackagesAction() {
        super("network_traffic");
    }

    public void delayedActionPerformed(ActionEvent e) {
        // TODO: invoke the packages configured
    }
    
    public void validate() {
        setEnabled(true);
        setVisible(true);
    }
}
