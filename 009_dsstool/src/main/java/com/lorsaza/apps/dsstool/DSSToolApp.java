/*
 * Coordinates the application around one lifecycle manager and the DynaSig tree view, which also
 * serves as the script editor. Construction creates the manager, listens for its events and
 * registers a perspective listener on the window active at that moment. Open and import events
 * push the event's script and file into the tree view, opening the view if needed. New and Open
 * actions are built lazily and wrapped, so that replacing an open script first asks to close it
 * and offers to save unsaved changes.
 */
package com.lorsaza.apps.dsstool;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Name;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Controls the application.
 */
public class DSSToolApp implements LifecycleEventListener {
    
    /**
     * Shared with every tree view shown through showDssInNewEditor, so the app and the view hear
     * the same lifecycle events.
     */
    private LifecycleActionManager lifecycleManager;
    /**
     * Created on first request and then reused; the Open action keeps the window passed on that
     * first call.
     */
    private Action newDssAction;
    private Action openDssAction;
    
    DSSToolApp() {
        this.lifecycleManager = new LifecycleActionManager();
        this.lifecycleManager.addListener(this);
        attachPerspectiveListener();
    }
    
    private void attachPerspectiveListener() {
        getActiveWorkenchWindow().addPerspectiveListener(
            new PerspectiveAdapter() {
                public void perspectiveActivated(IWorkbenchPage page,
                        IPerspectiveDescriptor perspective) {
                    // Activating the DSS perspective brings the tree view forward, but only if it
                    // is already open.
                    if (DSSPerspective.ID_PERSPECTIVE.equals(perspective
                            .getId())
                            && getTreeView() != null) {
                        getWrokbenchPage().activate(getTreeView());
                    }
                }
            });
    }
    
    public void lifecycleEvent(LifecycleEvent event) {
        // Types 0 and 4 carry a script and a file to show, and type 3 reloads the view from its
        // own script. Types 1 and 2 (close and save) are left to DssEditorPart.
        switch (event.getType()) {
        case 0 : // open
        case 4 : // import from PQB
            showDssInNewEditor(event);
            break;
        case 3 : // script added
            getTreeView().setScript(getActiveScript());
            break;
        default :
            //do nothing
        
        }
    
    }
    
    protected PropertySheet getPropertiesView() {
        return (PropertySheet) getView("org.eclipse.ui.views.PropertySheet");
    }
    
    /**
     * Returns null when there is no active window or page, or when the view is not open on that
     * page.
     */
    protected IViewPart getView(String id) {
        IWorkbenchWindow activeWorkenchWindow = this.getActiveWorkenchWindow();
        if (activeWorkenchWindow != null
                && activeWorkenchWindow.getActivePage() != null) {
            return activeWorkenchWindow.getActivePage().findView(id);
        }
        return null;
    }
    
    protected IWorkbenchWindow getActiveWorkenchWindow() {
        return DssToolPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow();
    }
    
    /**
     * Returns null when the tree view is not open or holds no script.
     */
    protected DSScript getActiveScript() {
        DSScript script = null;
        DssEditorPart view = getTreeView();
        if (view != null) {
            script = view.getScript();
        }
        return script;
    }
    
    private DssEditorPart getTreeView() {
        return (DssEditorPart) getView("com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView");
    }
    
    LifecycleActionManager getLifecycleManager() {
        return lifecycleManager;
    }
    
    public void showDssInNewEditor(LifecycleEvent event) {
        showDssInNewEditor(event.getScript(), event.getFile());
    }
    
    public void showDssInNewEditor(final DSScript script, final File srcFile) {
        
        // syncExec runs the update on the UI thread and waits, so a caller on another thread
        // returns only after the view has its new input.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                IWorkbenchPage page = getWrokbenchPage();
                
                DssEditorPart view;
                try {
                    view = getTreeView();
                    
                    // An open view is reused, so a newly opened script replaces the current one
                    // instead of appearing beside it.
                    if (view == null) {
                        view = (DssEditorPart) page
                                .showView("com.lorsaza.apps.dsstool.treeviewer.DynaSigTreeView");
                    }
                    view.setLifecycleManager(lifecycleManager);
                    view.setInput(new DssEditorInput(script, srcFile));
                } catch (PartInitException e) {
                    // Runnable.run cannot throw checked exceptions, so a view that fails to open
                    // is rethrown unchecked.
                    throw new RuntimeException(e);
                }
                
            }
        });
    }
    
    protected IWorkbenchPage getWrokbenchPage() {
        return this.getActiveWorkenchWindow().getActivePage();
    }
    
    public Action getOpenDssAction(IWorkbenchWindow window) {
        if (openDssAction == null) {
            openDssAction = createOpenDssAction(window);
        }
        return openDssAction;
    }
    
    protected Action createOpenDssAction(IWorkbenchWindow window) {
        Action action = lifecycleManager.getOpenAction(window);
        action = promptQtsBeforeExec(action, false);
        return action;
    }
    
    public Action getNewDssAction() {
        if (newDssAction == null) {
            newDssAction = createNewDssAction();
        }
        return newDssAction;
    }
    
    protected Action createNewDssAction() {
        Action action = lifecycleManager.getNewAction();
        action = promptQtsBeforeExec(action, true);
        return action;
    }

    /**
     * The wrapper asks its questions only while a script is shown. For example, with a modified
     * script open, Open first asks to close it, and No ends the action there. After Yes, it asks
     * to save: Yes saves, No discards. In either case the wrapped action then runs; with no script
     * shown, it runs at once.
     */
    private Action promptQtsBeforeExec(final Action baseAction, final boolean isCreateNew ) {
        Action wrapper = new Action() {
            public void run() {
                DSScript activeScript = getActiveScript();
                if (activeScript != null) {
                    if (!promptCloseScriptQuestion(isCreateNew)) {
                        return;
                    }
                    final Name name = activeScript.getName();
                    if( getTreeView().isDirty() ) {
                        if( promptSaveChangesQuestion( name.toString() ) ) {
                            // A null monitor is passed; a view with no file falls back to Save As.
                            getTreeView().doSave( null );
                        }
                    }
                }
                baseAction.run();
            }
        };
        // Copying label, tooltip and icon makes menus and toolbars show the wrapper just as they
        // would show the wrapped action.
        wrapper.setText(baseAction.getText());
        wrapper.setToolTipText(baseAction.getToolTipText());
        wrapper.setImageDescriptor(baseAction.getImageDescriptor());
        return wrapper;
    }
    
    private Shell getActiveShell() {
        return DssToolPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getShell();
    }
    
    protected boolean promptCloseScriptQuestion(boolean isCreateNew) {
        String msgPrefix = isCreateNew?"Creating":"Opening";
        return MessageDialog
                .openQuestion(
                    getActiveShell(),
                    "Close Script?",
                    msgPrefix+" a new script will close the"
                            + " currently opened script."
                            + "\nWould you like to continue?");
        
    }
    
    protected boolean promptSaveChangesQuestion(String scriptName) {
        return MessageDialog.openQuestion(getActiveShell(),
            "Save Changes?", "The script '" + scriptName + "' contains unsaved changes." + "\nWould you like to save them?"
                        );

    }
}
