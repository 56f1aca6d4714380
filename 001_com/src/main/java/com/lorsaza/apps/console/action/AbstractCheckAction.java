/*
 * Base for console actions shown as checkable items: updateIcon swaps between the action's own
 * icon and an empty icon according to isChecked().
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.infra.util.ResourceManager;

import javax.swing.Action;
import javax.swing.Icon;

public abstract class AbstractCheckAction extends AbstractDelayedConsoleAction {
    
    /**
     * Static, so the first action to call updateIcon captures its icon as the checked icon for
     * every subclass.
     */
    protected static Icon checkedIcon = null;
    protected static Icon emptyIcon = null;
   

    public AbstractCheckAction(String cmd) {
        super(cmd);
        emptyIcon = ResourceManager.getDefault().getEmptyIcon();        
    }
    
    public abstract boolean isChecked();
    
    public void updateIcon() {
        if (checkedIcon == null) {
            checkedIcon = (Icon)getValue(Action.SMALL_ICON);
        }
        putValue(Action.SMALL_ICON, isChecked() ? checkedIcon : emptyIcon);
    }

    public void validate() {
        updateIcon();
    }
}
