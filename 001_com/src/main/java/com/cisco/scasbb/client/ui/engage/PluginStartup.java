/*
 * Logs a single startup message through EngagePlugin when Eclipse calls this early-startup hook.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.ui.IStartup;

public class PluginStartup implements IStartup {

    public void earlyStartup() {
        EngagePlugin.log("plugin startup");
        
    }
}
