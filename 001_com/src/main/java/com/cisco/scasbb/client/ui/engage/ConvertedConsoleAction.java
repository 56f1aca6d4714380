/*
 * Adapts a Swing Action into a JFace Action. createFromKey looks up a prototype action by key in
 * the default ResourceManager, creates a fresh instance of the same class, and initializes it
 * under that key. It then wraps the instance, so each wrapper gets its own Swing action rather
 * than sharing the prototype.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.infra.util.ResourceManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;

public class ConvertedConsoleAction extends Action {

    private javax.swing.Action consoleAction;
    
    public static ConvertedConsoleAction createFromKey(String cmdKey) {
        
        javax.swing.Action prototypeAction = getResourceManager().getAction(cmdKey);
        
        Class actionClass = prototypeAction.getClass();
    
        try {
            // The action class needs an accessible no-argument constructor; reflection failures
            // are rethrown unchecked.
            javax.swing.Action newActionInstance = (javax.swing.Action)actionClass.newInstance();
            getResourceManager().initAction(cmdKey, newActionInstance);
            
            return new ConvertedConsoleAction(newActionInstance);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ResourceManager getResourceManager() {
        return ResourceManager.getDefault();
    }
    
    private ConvertedConsoleAction(javax.swing.Action action)  {
        
        consoleAction = action;
        
        // The leading "&" makes the name's first character the menu mnemonic.
        setText("&"+(String)action.getValue("Name"));
        setToolTipText((String)action.getValue("ShortDescription"));

        // The "ImageDescriptor" value must be a JFace ImageDescriptor or null, or the cast fails.
        setImageDescriptor((ImageDescriptor)action.getValue("ImageDescriptor"));
    }
    
    public javax.swing.Action getConsoleAction() {
        return consoleAction;
    }

    public void runWithEvent(Event event) {
        run();
    }

    public void run() {
        // The Swing action receives a null ActionEvent.
        consoleAction.actionPerformed(null);
    }

}
