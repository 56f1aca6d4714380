/*
 * Connects workbench action-set entries to the application's own actions. When the workbench calls
 * init with a window, each delegate asks the shared DSSToolApp, which DssToolPlugin creates on
 * first request, for its matching action and stores it. A later run forwards to that action. Save,
 * Save As and Import come from the lifecycle manager, while New and Open come from the app, which
 * wraps them in close and save prompts.
 */
package com.lorsaza.apps.dsstool;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

// Action delegates that forward to the application's actions
public class ActionSetDelegates {
    
    public static class DefaultActionDelegate implements
    IWorkbenchWindowActionDelegate {
        
        public void dispose() {
        }
        
        public void init(IWorkbenchWindow window) {
        }
        
        /**
         * Until init has stored an action, or if the stored action is null, a run is ignored.
         */
        public void run(IAction action) {
            if (runAction != null) {
                runAction.run();
            }
        }
        
        public void selectionChanged(IAction action, ISelection selection) {
        }
        
        /**
         * Stays null in the base class, so a plain DefaultActionDelegate does nothing; each
         * subclass fills it from its own init.
         */
        IAction runAction = null;
        void setDefaultAction(IAction action) {
            this.runAction = action;
        }
        
    }

    public static class NewActionDelegate extends DefaultActionDelegate {
        @Override
        public void init(IWorkbenchWindow window) {
            // The window is not used here, because the New action is cached without one.
            setDefaultAction(DssToolPlugin.getDefaultDSSToolApp()
                    .getNewDssAction());
        }
    }
    
    public static class OpenActionDelegate extends DefaultActionDelegate {
        public void init(IWorkbenchWindow window) {
            setDefaultAction(DssToolPlugin.getDefaultDSSToolApp()
                    .getOpenDssAction(window));
        }
    }
    
    public static class SaveActionDelegate extends DefaultActionDelegate {
        public void init(IWorkbenchWindow window) {
            setDefaultAction(DssToolPlugin.getDefaultDSSToolApp()
                    .getLifecycleManager().getSaveAction(window));
        }
    }

    public static class SaveAsActionDelegate extends DefaultActionDelegate {
        public void init(IWorkbenchWindow window) {
            setDefaultAction(DssToolPlugin.getDefaultDSSToolApp()
                    .getLifecycleManager().getSaveAsAction(window));
        }
    }
    
    public static class ImportActionDelegate extends DefaultActionDelegate {
        public void init(IWorkbenchWindow window) {
            setDefaultAction(DssToolPlugin.getDefaultDSSToolApp()
                    .getLifecycleManager().getImportAction(window));
        }
    }
}
