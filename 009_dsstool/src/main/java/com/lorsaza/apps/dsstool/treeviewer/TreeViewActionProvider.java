/*
 * Builds the JFace actions for a tree viewer over the script model and keeps their enabled state
 * in step with the viewer's selection. The actions add protocols, signatures, deep inspection
 * clauses and conditions, delete elements, collapse the tree and edit the script attachment.
 * getAddActionsForSelection picks the add actions from the type of the first selected element, and
 * the popup menu, the dropdown button and selectionChanged all use that choice. New elements are
 * attached to the selected element and the tree is expanded to show them. The viewer input must be
 * a root element whose first child is the DSScript.
 */
package com.lorsaza.apps.dsstool.treeviewer;

import com.lorsaza.apps.dsstool.DssToolPlugin;
import com.lorsaza.apps.dsstool.model.ClauseCond;
import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.DeepInspectionCond;
import com.lorsaza.apps.dsstool.model.ITreeElement;
import com.lorsaza.apps.dsstool.model.Id;
import com.lorsaza.apps.dsstool.model.ModelUtils;
import com.lorsaza.apps.dsstool.model.Name;
import com.lorsaza.apps.dsstool.model.PayloadLengthBasedSignature;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.model.ProtocolCollection;
import com.lorsaza.apps.dsstool.model.ProtocolFactory;
import com.lorsaza.apps.dsstool.model.Signature;
import com.lorsaza.apps.dsstool.model.SignatureFactory;
import com.lorsaza.apps.dsstool.model.SignatureType;
import com.lorsaza.apps.dsstool.model.StringMatchBasedSignature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

public class TreeViewActionProvider implements ISelectionChangedListener {
    /**
     * Placeholder name and id 0 given to every new protocol; the user is expected to rename it
     * afterwards.
     */
    public static final Name DEFAULT_NAME = new Name("<enter a unique name>");
    public static final Id DEFAULT_ID = new Id(0);

    /**
     * Defaults for deep inspection children: every new clause and every new condition gets the
     * same fixed name, and both use id 1.
     */
    static final Name DEFAULT_DEEP_NAME = new Name("Deep Inspection Condition");
    static final Id DEFAULT_DEEP_ID = new Id(1);
    static final Name DEFAULT_DEEP_CLUASE_NAME = new Name("Deep Inspection Clause");
    static final Id DEFAULT_DEEP_CLUASE_ID = new Id(1);

    //actions
    protected Action addProtocolAction;
    protected Action addStringMatchSigAction;
    protected Action addPayloadLengthSigAction;
    protected Action addHTTPxHeaderSigAction;
    protected Action addHTTPUserAgentSigAction;
    protected Action addDeepInspectionCondAction;
    protected Action addDeepInspectionClauseAction;
    protected Action addDropdownAction;
    protected Action editScriptAttachment;
    protected Action removeAction;
    protected Action collapseAll;
    protected Action expandAll;

    /**
     * Viewer whose input root and current selection drive every action below.
     */
    private TreeViewer treeViewer;

    /**
     * Registers as selection listener, then creates the action fields that selectionChanged and
     * getAddActionsForSelection read, so later selection events find them set.
     */
    protected TreeViewActionProvider(TreeViewer tree) {
        this.treeViewer = tree;
        treeViewer.addSelectionChangedListener(this);

        createAddProtocolAction();
        createAddStringMatchSigAction();
        createAddPayloadLengthSigAction();
        createAddHTTPUserAgentSigAction();
        createAddHTTPxHeaderSigAction();
        createRemoveAction();
        createDeepInspectionClauseAction();
        createDeepInspectionCondAction();
        createAddDropdownAction();
        createCollapseAllAction();
        createEditScriptAttachmentAction();
    }

    /**
     * One applicable add action goes straight into the popup with the add icon; two or more go
     * into an "Add" submenu without icons, e.g. a Protocol selection gives four signature actions
     * in the submenu. Delete is appended in every case.
     */
    protected void fillPopupMenu(final IMenuManager popupMenu) {
        Action[] actions = getAddActionsForSelection();

        switch (actions.length) {
        case 0:
            break;
        case 1:
            actions[0].setImageDescriptor(DssToolPlugin.getImageDescriptor("add.gif"));
            popupMenu.add(actions[0]);
            break;
        default:
            IMenuManager submenu = new MenuManager("Add");
            popupMenu.add(submenu);

            for (int i=0;i<actions.length;i++) {
                // The same Action objects are shared with the single-item case and the dropdown,
                // so the icon set there would otherwise stay on the submenu items.
                actions[i].setImageDescriptor(null);
                submenu.add(actions[i]);
            }

            break;
        }

        popupMenu.add(removeAction);
    }

    /**
     * Refills the dropdown list with the current add actions each time it is about to show,
     * clearing icons for the same shared-action reason as in the popup.
     */
    protected void fillDropdownMenu(final IMenuManager popupMenu) {
        Action[] actions = getAddActionsForSelection();
        if (actions.length == 0) {
            return;
        }

        for (int i=0;i<actions.length;i++) {
            actions[i].setImageDescriptor(null);
            popupMenu.add(actions[i]);
        }
    }

    /**
     * Mirrors the model's parent/child rules: collection takes protocols, protocol takes the four
     * signature kinds, string match and payload length signatures take clauses, and a clause takes
     * conditions. Only the first element of a multi-selection is examined.
     */
    protected Action[] getAddActionsForSelection() {
        Object selection = getSelection();
        if (selection == null) {
            return new Action[0];
        } else if (selection instanceof ProtocolCollection) {
            return new Action[] {addProtocolAction};
        } else if (selection instanceof Protocol) {
            return new Action[] {addStringMatchSigAction, addPayloadLengthSigAction, addHTTPUserAgentSigAction, addHTTPxHeaderSigAction};
        } else if ((selection instanceof PayloadLengthBasedSignature) ||
                   (selection instanceof StringMatchBasedSignature)) {
            return new Action[] {addDeepInspectionClauseAction};
        } else if (selection instanceof ClauseCond) {
            return new Action[] {addDeepInspectionCondAction};
        } else {
            // no child can be added to HttpUserAgentSig, HttpXheaderSig & DeepInspectionCond
            return new Action[0];
        }
   }

    /**
     * Clicking the button itself runs the first applicable add action, e.g. "Add Protocol" when
     * the collection is selected; the arrow opens the full list.
     */
    private void createAddDropdownAction() {
        addDropdownAction = new Action() {
            public void run() {
                Action[] addActions = getAddActionsForSelection();
                if ((addActions != null) && (addActions.length > 0)) {
                    addActions[0].run();
                }
            }
        };

        final MenuManager menuManager = new MenuManager("Add Menu");
        // Old items are cleared before each showing so the listener can rebuild the list for the
        // selection at that moment.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow (IMenuManager mgr){
                fillDropdownMenu(mgr);
          }
        });

        addDropdownAction.setImageDescriptor(DssToolPlugin.getImageDescriptor("add.gif"));

        // this is the dropdown menu which appears when arrow at right hand side is clicked
        addDropdownAction.setMenuCreator(new IMenuCreator() {
            final MenuManager manager = menuManager;

            public void dispose() {
                if (manager.getMenu() != null) {
                    manager.getMenu().dispose();
                }
            }

            public Menu getMenu(Menu parent) {
                return manager.getMenu();
            }

            // The SWT menu is created here from the control; the Menu overload only returns what
            // the manager has already created, which may be null.
            public Menu getMenu(Control parent) {
                menuManager.createContextMenu(parent);
                return manager.getMenu();
            }
        });

        // Starts disabled; selectionChanged enables it once a selection has at least one add
        // action.
        addDropdownAction.setEnabled(false);
   }

    private void createAddProtocolAction() {
        addProtocolAction = new Action("Add Protocol") {
            @Override
            public void run() {
                // The protocol goes into the collection found from the viewer root, whatever
                // element is selected.
                Protocol p = ProtocolFactory.newInstance(DEFAULT_ID, DEFAULT_NAME);
                getProtocolCollection().addChild(p);
                treeViewer.expandToLevel(p, 1);
            }
        };

        addProtocolAction.setToolTipText("Add a new Protocol to protocol list");
    }

    private void createAddStringMatchSigAction() {
        addStringMatchSigAction = new Action("String Match Signature") {
            @Override
            public void run() {

                // String match signatures start with one clause holding one condition, so they are
                // created already populated with deep inspection children.
                Signature sig = addSignatureToSelected(SignatureType.STRING_MATCH_TYPE);
                
                ClauseCond clause = new ClauseCond(DEFAULT_DEEP_CLUASE_NAME, DEFAULT_DEEP_CLUASE_ID);
                sig.addChild(clause);
                
                clause.addChild(new DeepInspectionCond(DEFAULT_DEEP_NAME, DEFAULT_DEEP_ID));
                
                // Level 2 opens the signature and its new clause so the default condition is
                // visible.
                treeViewer.expandToLevel(sig, 2);
            }
        };

        addStringMatchSigAction.setToolTipText("Add a new String Match Based Signature to protocol");
    }

    private void createAddPayloadLengthSigAction() {
        addPayloadLengthSigAction = new Action("Payload Length Signature") {
            @Override
            public void run() {

                Signature sig = addSignatureToSelected(SignatureType.PAYLOAD_LENGTH_TYPE);
                
              ClauseCond clause = new ClauseCond(DEFAULT_DEEP_CLUASE_NAME, DEFAULT_DEEP_CLUASE_ID);
              sig.addChild(clause);
              
              clause.addChild(new DeepInspectionCond(DEFAULT_DEEP_NAME, DEFAULT_DEEP_ID));
              
                treeViewer.expandToLevel(sig, 2);
            }
        };

        addPayloadLengthSigAction.setToolTipText("Add a new Payload Length Based Signature to protocol");
    }

    private void createAddHTTPxHeaderSigAction() {
        addHTTPxHeaderSigAction = new Action("HTTP x-Header Signature"){
            @Override
            public void run() {
                // HTTP signatures get no default children, and getAddActionsForSelection offers
                // nothing to add under them.
                addSignatureToSelected(SignatureType.HTTP_XHEADER_TYPE);
            }
        };

        addHTTPxHeaderSigAction.setToolTipText("Add a new HTTP x-Header Based Signature to protocol");
    }

    private void createAddHTTPUserAgentSigAction() {
        addHTTPUserAgentSigAction = new Action("HTTP User Agent Signature") {
            @Override
            public void run() {
                addSignatureToSelected(SignatureType.HTTP_USER_AGENT_TYPE);
            }
        };

        addHTTPUserAgentSigAction.setToolTipText("Add a new HTTP User Agent Based Signature to protocol");
    }

    private void createDeepInspectionCondAction() {
        addDeepInspectionCondAction = new Action("Add Deep Inspection Condition") {
            @Override
            public void run() {
                // The condition is attached only when exactly one ClauseCond is selected;
                // otherwise it is dropped.
                addTreeElementToSelected(new DeepInspectionCond(DEFAULT_DEEP_NAME, DEFAULT_DEEP_ID), ClauseCond.class);
            }
        };

        addDeepInspectionCondAction.setToolTipText("Add a new Deep Inspection Condition to clause");
    }

    private void createDeepInspectionClauseAction() {
        addDeepInspectionClauseAction = new Action("Add Deep Inspection Clause") {
            @Override
            public void run() {
                // The clause is accepted under any Signature type, although the menus offer this
                // action only for string match and payload length signatures.
                addTreeElementToSelected(new ClauseCond(DEFAULT_DEEP_CLUASE_NAME, DEFAULT_DEEP_CLUASE_ID), Signature.class);
            }
        };

        addDeepInspectionClauseAction.setToolTipText("Add a new Deep Inspection Clause to signature");
    }

    private void createRemoveAction() {
        removeAction = new Action("Delete") {
            @Override
            public void run() {
                removeSelected();
            }
        };

        removeAction.setToolTipText("Delete");
        removeAction.setImageDescriptor(DssToolPlugin.getImageDescriptor("delete.gif"));
        removeAction.setDisabledImageDescriptor(DssToolPlugin.getImageDescriptor("delete_disable.gif"));
        removeAction.setHoverImageDescriptor(DssToolPlugin.getImageDescriptor("delete_hover.gif"));

        // Starts disabled; selectionChanged enables it for any selection other than the script or
        // the protocol collection.
        removeAction.setEnabled(false);
    }

    private void createCollapseAllAction() {
        collapseAll = new Action("Collapse All") {
            @Override
            public void run() {
                treeViewer.collapseAll();
            }
        };

        collapseAll.setToolTipText("Collapse All");
        collapseAll.setImageDescriptor(DssToolPlugin.getImageDescriptor("collapseall.gif"));
    }

    private void createEditScriptAttachmentAction() {
        editScriptAttachment = new Action("Edit Script Attachment") {
            @Override
            public void run() {
                // The dialog is prefilled with the current attachment; only OK stores the edited
                // text, so Cancel leaves the script unchanged.
                IWorkbenchWindow activeWorkbenchWindow = DssToolPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
                TextAreaDialog dialog = new TextAreaDialog(activeWorkbenchWindow.getShell(), "Script Attachment",
                        "Type a script attachment:", getDSScript().getScriptAttachment());
                if (dialog.open() == Window.OK) {
                    String scriptAttachment = dialog.getValue();
                    getDSScript().setScriptAttachment(scriptAttachment);
                }
            }
        };

        editScriptAttachment.setToolTipText("Edit Attached Script");
        editScriptAttachment.setImageDescriptor(DssToolPlugin.getImageDescriptor("paperclip.gif"));
    }


    // --------------- protected methods ----------------------

    // add signature to the selected protocol
    protected Signature addSignatureToSelected(final SignatureType type) {
        // Returns null and adds nothing unless the first selected element is a Protocol.
        Object selection = getSelection();
        if (selection != null && selection instanceof Protocol) {
            Protocol p = (Protocol)selection;

           List sigs = p.getSignatures();

           // A protocol's first signature gets a fresh script-wide id and the protocol's name;
           // later ones copy the id and name of the protocol's last signature, e.g. after
           // signatures A then B the new one takes B's id and name.
           Id sigId = sigs.isEmpty() ? new Id(getNextSignatureId()) : ((Signature)sigs.get(sigs.size()-1)).getId();
           Name sigName = sigs.isEmpty() ? p.getName() : ((Signature)sigs.get(sigs.size()-1)).getName();

           Signature sig = SignatureFactory.newInstance(type, sigId, sigName);

           // Attaching goes through addTreeElementToSelected, which again requires exactly one
           // selected Protocol before adding and expanding.
           addTreeElementToSelected(sig, Protocol.class);

           return sig;
        }

        return null;
    }

    /**
     * Collects the signatures of every protocol in the script so the id chosen is free across the
     * whole script, not just one protocol.
     */
    protected int getNextSignatureId() {
        DSScript script = getDSScript();
        List signatures = new ArrayList();
        Iterator iter = script.getProtocols().getProtocols().iterator();
        while (iter.hasNext()) {
            Protocol p = (Protocol)iter.next();
            signatures.addAll(p.getSignatures());
        }

        // Signature IDs are taken from the range 201392128 - 201392383.
        Iterator idIter = ModelUtils.getAvailableIndexes(signatures, 0x0C010000, 0x0C0100FF);

        // The range holds 256 ids; -1 is returned once none of them is free.
        return idIter.hasNext() ? ((Integer)idIter.next()).intValue() : -1;
    }

    /**
     * Returns the root's first child as the script, or null when the root has no children.
     */
    protected DSScript getDSScript() {
        ITreeElement root = (ITreeElement)treeViewer.getInput();
        if (root.getChildren().length>0)
            return (DSScript) root.getChildren()[0];
        return null;
    }

    /**
     * Adds only when exactly one element is selected and it is an instance of parentType; in any
     * other case the call does nothing and the element is discarded.
     */
    protected void addTreeElementToSelected(ITreeElement element, Class parentType) {
        IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
        if (selection.isEmpty() || selection.size()>1) {
            return;
        }
        ITreeElement parent = (ITreeElement)selection.getFirstElement();

        if (!parentType.isInstance(parent)) {
            return;
        }

        parent.addChild(element);
        treeViewer.expandToLevel(element, 1);
    }

    protected void removeSelected() {
        if (treeViewer.getSelection().isEmpty()) return;

        IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();

        // Redraw is suspended so that removing several elements repaints the tree once instead of
        // after each removal.
        treeViewer.getTree().setRedraw(false);
        for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            ITreeElement element = (ITreeElement)iterator.next();
            ITreeElement parent = element.getParent();

            // Each element is removed from its own parent, so a multi-selection spanning several
            // parents is handled.
            parent.removeChild(element);
        }
        treeViewer.getTree().setRedraw(true);
    }

    /**
     * Unlike getDSScript, this reads the first child of the root without checking that the root
     * has children.
     */
    protected ProtocolCollection getProtocolCollection() {
        ITreeElement root = (ITreeElement)treeViewer.getInput();
        return ((DSScript)root.getChildren()[0]).getProtocols();
    }

    /**
     * Only the first element matters here, even when several are selected.
     */
    protected Object getSelection() {
        if (treeViewer.getSelection().isEmpty())    return null;

        return ((IStructuredSelection)treeViewer.getSelection()).getFirstElement();
    }

    /**
     * Recomputes all three enabled states on every selection change from the first selected
     * element.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        Object selection = event.getSelection().isEmpty() ? null
                : ((IStructuredSelection)event.getSelection()).getFirstElement();

          // except dssript and ProtocolCollection all object are removable
        removeAction.setEnabled( selection != null
                && !(selection instanceof DSScript)
                && !(selection instanceof ProtocolCollection));

        // getAddActionsForSelection reads the viewer's current selection rather than the event's.
        addDropdownAction.setEnabled(getAddActionsForSelection().length>0);

        // editScriptAttachment allowed only when selected elem is a DSScript
        editScriptAttachment.setEnabled(selection instanceof DSScript);
    }

}
