/*
 * Hosts the AWT policy panel as a workbench editor and links it to the workbench's saving, dirty
 * state, part name and selection. setInput hands the input's policy to one lazily created
 * PolicyClientPanel and listens for dirty and originFilename changes, reposting them to the UI
 * thread as part property events. Saving checks validity first, then either saves to the known
 * path or asks for a new one; both go through an AbstractSavePqbAction given this window. A small
 * selection provider publishes the edited policy as the editor's selection.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.console.PolicyClientPanel;
import com.lorsaza.apps.engage.policy.NotifyingProperties;
import com.lorsaza.apps.engage.policy.Policy;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ServConfEditor2 extends AwtEditorPart {

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        EngagePlugin.addDefaultHelpToControl(parent);
        // The provider already holds the policy selection set in init, so views listening to the
        // site see it as soon as it is registered.
        getSite().setSelectionProvider(selectionProvider);
    }

    @Override
    public void createAwtPartControl(Panel panel) {
        panel.setLayout(new BorderLayout());
        PolicyClientPanel policyClientPanel = getPolicyPanel();
        panel.add(policyClientPanel, BorderLayout.CENTER);
    }

    public void doSave(IProgressMonitor monitor) {
        Policy policy = getPolicyPanel().getPolicy();
        // The choice rests only on the originFilename property; SavePqbAction itself takes its
        // target from fullFilepath.
        if(policy.getCustomNonPersistentProperties().getProperty("originFilename") == null) {
            // It is newly created ServConf
            performSaveAs(monitor);
        } else {
            performSave(monitor);
        }
    }

    public void doSaveAs() {
        // No monitor is passed here, so a validation failure only shows the error dialog.
        performSaveAs(null);
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        // The cast assumes the input is a ServConfEditorInput; setInput above has already handed
        // its policy to the panel.
        selectionProvider.setSelection(new StructuredSelection(((ServConfEditorInput)input).getPolicy()));
    }

    public boolean isDirty() {
        return ((ServConfEditorInput)getEditorInput()).isDirty();
    }

    public boolean isSaveAsAllowed() {
        return true;
    }
    
    private PolicyClientPanel getPolicyPanel() {
        // The panel is created on first use and then reused, so the AWT panel, getPolicy and the
        // save actions all see the same policy.
        if(policyClientPanel == null) {
            policyClientPanel = new PolicyClientPanel();
        }
        return policyClientPanel;
    }
    
    private void initAndRunSaveAction(AbstractSavePqbAction savePqbAction) {
        savePqbAction.init(getSite().getWorkbenchWindow());
        // init is given this editor's workbench window before run is called.
        savePqbAction.run(null);
    }
    
    private void performSave(IProgressMonitor monitor) {
        if (!checkPolicyValidity(monitor))
            return;
        AbstractSavePqbAction savePqbAction = new SavePqbAction(getPolicyPanel().getPolicy(),monitor);
        initAndRunSaveAction(savePqbAction);
    }
    
    private void performSaveAs(IProgressMonitor monitor) {
        if (!checkPolicyValidity(monitor))
            return;
        AbstractSavePqbAction saveAsPqbAction = new SaveAsPqbAction(getPolicyPanel().getPolicy(),monitor);
        initAndRunSaveAction(saveAsPqbAction);
    }

    private boolean checkPolicyValidity(IProgressMonitor monitor) {
        Policy policy = getPolicyPanel().getPolicy();
        // On failure the monitor, when present, is marked cancelled so the caller of doSave can
        // tell the save did not happen.
        if (ServConfValidationUiManager.getDefault().isValid(policy)) {
            return true;
        } else {
            MessageDialog.openError(getSite().getShell(), "Validation Error",
                    "Validation errors must be resolved before saving the service configuration. Errors are specified in the Problems View.");
            if (monitor != null)
                monitor.setCanceled(true);
            return false;
        }
    }

    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        
        // Inputs of other types are accepted by the superclass but get no panel binding or
        // listener.
        if(input instanceof ServConfEditorInput) {
            final ServConfEditorInput servConfEditorInput = (ServConfEditorInput) input;
            final Policy policy = servConfEditorInput.getPolicy();
            getPolicyPanel().setPolicy(policy);
            
            setPartName(servConfEditorInput.getName());
            
            policy.getCustomNonPersistentProperties().addListener(
                new NotifyingProperties.Listener() {
                    public void propertyChanged(String propertyName) {
                        if(propertyName.equals("dirty")) {
                            // Part property events are posted with asyncExec so they run on the
                            // SWT UI thread whatever thread changed the property.
                            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    firePropertyChange(IEditorPart.PROP_DIRTY);
                                }
                            });
                        }
                        if(propertyName.equals("originFilename")) {
                            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    // Setting originFilename renames the tab from the input's
                                    // current name and tells the workbench the input changed.
                                    setPartName(getEditorInput().getName());
                                    firePropertyChange(IEditorPart.PROP_INPUT);
                                }
                            });
                        }
                    }
                });
        }
    }
    
    public void navigateToService(final String serviceName) {
        // The panel is an AWT/Swing component, so navigation is queued on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getPolicyPanel().navigateToService(serviceName);
            }
        });
    }

    public void navigateToPackage(final String packageName) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getPolicyPanel().navigateToPackage(packageName);
            }
        });
    }

    public void refreshPolicyView() {
        // Unlike the navigate methods, this calls the panel directly on the calling thread.
        getPolicyPanel().updatePolicyView();
    }
    
    public Policy getPolicy() {
        return getPolicyPanel().getPolicy();
    }
    
    private PolicyClientPanel policyClientPanel;
    
    private ISelectionProvider selectionProvider = new SelectionProvider();

    /**
     * Keeps one selection and a listener list; setSelection stores the selection, then tells each
     * listener.
     */
    static class SelectionProvider implements ISelectionProvider {
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            listeners.add(listener);
        }

        public ISelection getSelection() {
            return theSelection;
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            listeners.remove(listener);
        }

        public void setSelection(ISelection selection) {
            theSelection = selection;
            // notify
            final SelectionChangedEvent e = new SelectionChangedEvent(this, selection);
            // Listeners are copied to an array first, so a listener that adds or removes listeners
            // while being notified does not disturb the loop.
            Object[] listenersArray = listeners.toArray();
            for (int i = 0; i < listenersArray.length; ++i) {
                final ISelectionChangedListener l = (ISelectionChangedListener) listenersArray[i];
                // wrap notifications in a safe runnable so that 
                // an exception in one will not affect others
                Platform.run(new SafeRunnable() {
                    public void run() {
                        l.selectionChanged(e);
                    }
                });
            }
        }
        
        List listeners = new ArrayList();
        ISelection theSelection = null;

    }
    
}
