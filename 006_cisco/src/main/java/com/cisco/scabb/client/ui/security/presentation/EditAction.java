/*
 * Edits detector items through a wizard dialog, as an EMF command action handler that also reacts
 * to double-clicks. createCommand checks the selection and stores it along with its first item,
 * and the command it returns decides whether the action is enabled. run reads that stored state,
 * so createCommand must run first; doubleClick keeps that order itself. run snapshots the first
 * item, opens the wizard on it, then either copies its action flags to the other selected items or
 * restores the snapshot.
 */
package com.cisco.scabb.client.ui.security.presentation;

import com.cisco.scabb.client.ui.security.Detector;
import com.cisco.scabb.client.ui.security.DetectorItem;
import com.cisco.scabb.client.ui.security.impl.DetectorItemImpl;
import com.cisco.scabb.client.ui.security.provider.AttackTypePartitionItemProvider;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.CopyToClipboardCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.ui.action.CommandActionHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class EditAction extends CommandActionHandler implements IDoubleClickListener{
	
	public EditAction(EditingDomain domain) {
		super(domain, "Edit");
	}

	/**
	 * First selected element, set by createCommand and cast to DetectorItem by run.
	 */
	Object editItem = null;
	
	public Command createCommand(Collection selection) {
		// An empty selection gives a command that cannot execute, which keeps the action disabled.
		if (selection.isEmpty())
			return UnexecutableCommand.INSTANCE;
		
		// Kept for run, which uses its length to pick the wizard type and its later entries as
		// copy targets.
		selectedItemsArray = selection.toArray();

		for (int i=0; i < selectedItemsArray.length; i++){

			Object obj = selectedItemsArray[i];
			
			// A selection that includes any grouping node rejects the whole selection, not just
			// that node.
			if (obj instanceof AttackDummyTreeNodes)
				return UnexecutableCommand.INSTANCE;

		}
		
		editItem = selectedItemsArray[0];
		((EObject)editItem).eContainingFeature();
		Object parent = getEditingDomain().getParent(editItem);
		// CommandActionHandler enables the action when this command can execute.
		return CopyToClipboardCommand.create(this.getEditingDomain(), parent);
	}
	
	private int find(Object[] childrenArr, Object obj) {
		for (int i = 0; i < childrenArr.length; i++){
			if (childrenArr[i] == obj)
				return i;
		}
		
		return -1;
	}
	
	public void run() {
		DetectorItem item = (DetectorItem)editItem;
		DetectorItem tempItem = new DetectorItemImpl();
		
		// Snapshot of every field except the attack side, attack protocol and attack type, taken
		// before the wizard opens so that Cancel can restore the item.
		setDetectorItemData(item, tempItem);
		
		Detector detector = (Detector)(this.getEditingDomain().getParent(item));
		AttackTypePartitionItemProvider parent = (AttackTypePartitionItemProvider)this.getEditingDomain().getParent(detector);

		// 1 = edit a single item, 2 = edit several items at once
		int wizardType = (selectedItemsArray.length == 1) ? 1 : 2;
		AnomalyAttacksWizard wizard = new AnomalyAttacksWizard(item, wizardType);

		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),wizard);  
		int val = dialog.open(); 
	
		if (val == Dialog.OK){
			
			// Apply the same data on all selected items
			for (int i=1; i < selectedItemsArray.length; i++){
				// Only the alert, block and notify flags are copied, and the loop starts at 1 to
				// skip the edited item itself; each entry must be a DetectorItemImpl or the cast
				// fails.
				setDetectorItemActionData(item, (DetectorItemImpl)selectedItemsArray[i]);
			}	

		}else{
			// Cancel copies the snapshot back into item, reverting any changes made to it while
			// the dialog was open.
			setDetectorItemData(tempItem, item);
		}
	}
	
	/**
	 * Copies values from sourceItem into item, the second argument.
	 */
	private void setDetectorItemData(DetectorItem sourceItem, DetectorItem item) {
		item.setAttackInitiatingSide(sourceItem.getAttackInitiatingSide());
		item.setAttackProtocol(sourceItem.getAttackProtocol());
		item.setAttackType(sourceItem.getAttackType());

		setDetectorItemActionData(sourceItem, item);
		setDetectorThresholdsData(sourceItem, item);
		
	}

	private void setDetectorItemActionData(DetectorItem sourceItem, DetectorItem item) {
		item.setAllertUser(sourceItem.getAllertUser());
		item.setBlockAttack(sourceItem.getBlockAttack());
		item.setNotifySubscriber(sourceItem.getNotifySubscriber());
	}

	private void setDetectorThresholdsData(DetectorItem sourceItem, DetectorItem item) {
		item.setSessionRate(sourceItem.getSessionRate());
		item.setSuspectedSessionRate(sourceItem.getSuspectedSessionRate());
		item.setSuspectedSessionRatio(sourceItem.getSuspectedSessionRatio());
		item.setUseDefaultDetectionParams(sourceItem.isUseDefaultDetectionParams());
	}

	
	/**
	 * Selection captured by the latest createCommand call, shared with run.
	 */
	Object[] selectedItemsArray;

	public void doubleClick(DoubleClickEvent event) {
		StructuredSelection structuredSelection = (StructuredSelection)event.getSelection();
		Command command = createCommand(structuredSelection.toList());
		// An identity check against the shared instance is enough, because that is the only
		// unexecutable value createCommand returns.
		if (command != UnexecutableCommand.INSTANCE)
			run();
	}

}
