/*
 * Opens the calendar dialog modally on the action's policy; validate keeps the action enabled and
 * visible.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.policy.CalendarDialog;

import java.awt.event.ActionEvent;

public class ConfigCalendarAction extends AbstractDelayedConsoleAction {
    
    public ConfigCalendarAction() {
        super("calendar");
    }

    public void delayedActionPerformed(ActionEvent e) {
        CalendarDialog calendarDialog = new CalendarDialog();
        // getPolicy throws if no input has been set, so setInput must run before the action fires.
        calendarDialog.setPolicy(getPolicy());
        calendarDialog.setAction(this);
        calendarDialog.showModal();
    }
    
    public void validate() {
        setEnabled(true);
        setVisible(true);
    }
}
