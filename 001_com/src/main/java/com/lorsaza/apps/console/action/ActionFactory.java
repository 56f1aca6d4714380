/*
 * Holds one instance of each listed console action type and hands that same array to every caller
 * of getActions.
 */
package com.lorsaza.apps.console.action;

import javax.swing.Action;

/**
 * Create the actions for the console.
 * 
 */
public class ActionFactory {
    /**
     * Built per factory instance, so each factory owns separate action objects; getActions returns
     * this array itself, so callers that change its slots affect later calls.
     */
    private final AbstractConsoleAction[] defaultActions = {
        new ValidateAction(),
        new ExecPolicyAction(),
        new ExecSubscribersAction(),
        new ConfigPackagesAction(),
        new ConfigServicesAction(),
        new ConfigProtocolsAction(),
        new ConfigRdrsAction(),
        new ConfigVasAction(),
        new ConfigListsAction(),
        new ConfigCalendarAction(),
        new ConfigSystemSettingsAction(),
        new ToSSettingsAction(),
    };
    
    public Action[] getActions() {
        Action action = null;
        for(int i=0; i<defaultActions.length; i++) {
            action = defaultActions[i];
            boolean isConsoleAction = action instanceof AbstractConsoleAction; 
        }
        return defaultActions;
    }
}
