/*
 * An Action contract that adds property keys for extra values stored in the action's table, plus
 * operations for the command key, visibility and validation.
 */
package com.lorsaza.infra.swing;

import javax.swing.Action;

public interface ResourceAction extends Action
{
    String LARGE_ICON = "LargeIcon";
    String IMAGE_DESCRIPTOR = "ImageDescriptor";
    String HELP_ID_STRING = "HelpIDString";
    String WINDOW_NAME = "WindowTitle";
    String WINDOW_HELP_ID_STRING = "WindowHelpIDString";
    String VISIBLE_KEY = "Visible";
    String WIDTH_VALUE = "Width";
    
    void validate();
    void setCommandKey(String cmd);
    void setVisible(boolean newValue);
    boolean isVisible(); 

}
