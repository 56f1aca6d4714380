/*
 * Runs an EMF create-child command for the security tree, then walks the user through a wizard to
 * configure what was created. The command either adds a detector item under an existing detector
 * or adds a whole new detector. After the command executes, run() finds the created object, picks
 * a protocol and initiating-side combination that passes the wizard's validation, and opens the
 * wizard. If no valid combination exists or the wizard is cancelled, undoCreateNewChild() rolls
 * the command stack back; otherwise createSucceeded is set for callers to query.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.AttackInitiatingSide;
import com.cisco.scabb.client.ui.security.AttackProtocol;
import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.provider.AttackTypePartitionItemProvider;
import com.cisco.scasbb.client.ui.emf.MyCreateChildAction;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WizardCreateChildAction extends MyCreateChildAction  {

    
    AdapterFactory factory;
    /**
     * Set only when the command created a new detector; it stays null for a new item, which is how
     * undoCreateNewChild() picks its rollback branch and what the wizard receives in that case.
     */
    Detector detector = null;
    boolean createSucceeded = false;
    
    public WizardCreateChildAction(AdapterFactory factory, EditingDomain editingDomain, Object owner, Object descriptor) {
        super(editingDomain, owner, descriptor);
        this.factory = factory;
    }
    
    public void run() {
        super.run();
        DetectorItem item = null;
                
        // A null command means nothing was created, so there is nothing to configure or roll back.
        if (command == null)
                 return;
        
        Collection affectedObjects = command.getAffectedObjects();
        
        // Only the first affected object is inspected; it is either the new item or the new
        // detector.
        Object affectedObject = affectedObjects.iterator().next();
        
        if (affectedObject instanceof DetectorItem) {
            item = (DetectorItem) affectedObject;
            // The parent chain is item, then detector, then the attack type partition provider, so
            // the new item inherits the partition's attack type.
            Detector myDetector = (Detector) editingDomain.getParent(item);
            AttackTypePartitionItemProvider partition = (AttackTypePartitionItemProvider) editingDomain.getParent(myDetector);
            item.setAttackType(partition.getAttackType());
        } else {
            // It's a new Detector
            detector = (Detector) affectedObject;
            // Just take the single item which is created by default
            item = (DetectorItem) detector.getDetectorItems().get(0);
            // Adapting the default item gives it a label provider before the wizard displays it.
            factory.adapt(item,  IItemLabelProvider.class);
            
        }
        
        Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        
        // When no combination validates, every slot is presumably taken, so the creation is undone
        // before the error is shown.
        if (!setInitialValues(item)) {
             undoCreateNewChild();
             MessageDialog.openError(activeShell, "Detector Item Creation Error", "There are no more Detector Items available for this Detector");
             return;
        }
            
        AnomalyAttacksWizard wizard = new AnomalyAttacksWizard(this.factory, this.editingDomain, detector, item, 0);
        WizardDialog dialog = new WizardDialog(activeShell, wizard);
        if (dialog.open() != Window.OK) {
            undoCreateNewChild();
        } else {
            // Success at this point!
            createSucceeded = true;
        }
    }
    
    /**
     * Tries protocols in the outer loop and initiating sides in the inner loop, leaving the item
     * on the first pair the wizard reports no error for. If nothing validates, the item keeps the
     * last pair tried and false is returned; empty value lists also give false.
     */
    private boolean setInitialValues(DetectorItem item) {
        List attackProtocols = AttackProtocol.VALUES;
        List attackInitiatingSides = AttackInitiatingSide.VALUES;
        for (int j = 0; j < attackProtocols.size(); j++) {
            item.setAttackProtocol((AttackProtocol)(attackProtocols.get(j)));
            
            for (int k = 0; k < attackInitiatingSides.size(); k++) {
                item.setAttackInitiatingSide((AttackInitiatingSide)(attackInitiatingSides.get(k)));
            
                if (AnomalyAttacksWizard.getWizardValidationErrorString(item) == null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * A new detector is rolled back by undoing down to and including its create command; a new
     * item by a single undo of its create command.
     */
    private void undoCreateNewChild() {
        if (detector != null) { // if true - this is a detector
            if (editingDomain != null) {
                CommandStack commandStack = editingDomain.getCommandStack();
                // Commands pushed after the create command are undone first; if the create command
                // is never reached, the loop undoes the whole stack.
                while (commandStack.canUndo()) {
                    Object undone = commandStack.getUndoCommand();
                    commandStack.undo();
                    if (undone == command) {
                        break;
                    }
                }
            }
        } else { // Detector item
            if (editingDomain != null) {
                CommandStack commandStack = editingDomain.getCommandStack();
                // A single undo assumes the create command is still on top of the stack.
                commandStack.undo();
            }
        }
        
    }
    
    /**
     * False until the wizard has been closed with OK.
     */
    public boolean isCreateSucceeded() {
        return createSucceeded;
    }
    

}
