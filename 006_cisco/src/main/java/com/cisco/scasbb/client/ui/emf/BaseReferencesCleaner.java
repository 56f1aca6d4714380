package com.cisco.scasbb.client.ui.emf;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.provider.ClassificationUiPlugin;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The class implements basic cleaning references logic
 * 
 */
public class BaseReferencesCleaner  implements
		ClassificationObjectEditor.IReferencesCleaner {

	public BaseReferencesCleaner() {
	}

	/**
	 * Returns true when deletion may go ahead: either nothing refers to obj, or the user agreed
	 * and the references were cleared first.
	 */
	public boolean beforeDelete(Object obj, ClassificationObjectEditor editor) {

		// if the object is referenced, ask the user whether the references
		// should be cleared
		Collection referrers = getReferrers(obj);
		if (referrers == null || referrers.isEmpty())
			// we can safely delete that object
			return true;

		// References are removed before the caller deletes, so no referrer is left pointing at a
		// deleted object.
		if (showConfirmDialog(editor.getShell(), obj) == true) {
			clearReferences(referrers);
		} else {
			// if user does not confirm we cleanly drop deletion
			return false;
		}
		return true;
	}
	
	
	/**
	 * This method searches for all references to obj in the enclosing
	 * ClassificationConfiguration
	 * 
	 * @param obj -
	 *            object for which references will be searched
	 * @return - collection of referrers
	 */
	public Collection getReferrers(Object obj) {
		// Walks up the containment chain to the enclosing ClassificationConfiguration; obj must be
		// an EObject or this cast fails.
		EObject top = (EObject)obj;
		while (top !=null && !(top instanceof ClassificationConfiguration)){
			top = top.eContainer();
					}
		
		// If no ClassificationConfiguration encloses obj, top ends as null and that null is passed
		// as the search scope.
		return EcoreUtil.UsageCrossReferencer.find((EObject) obj, top);
	}
 
	
	

	public void clearReferences(Collection referrers) {
		ClassificationModelHelper.removeReferrers(referrers);
		
	}
	
	public void afterDelete(ClassificationObjectEditor editor){
		
	}
	
	/**
	 *  When user wants to delete the item which is referenced 
	 *  by other object, dialog confirmation is displayed
	 * 
	 * @param shell
	 * @param obgToDelete
	 * @return
	 */
	protected boolean showConfirmDialog(final Shell shell, final Object obgToDelete) {
		// Callers must pass an object that is both an EObject and a NamedObject, otherwise a
		// ClassCastException is thrown.
		final String type = ((EObject) obgToDelete).eClass().getName();
		final String typeName = type;
		final String name = ((NamedObject) obgToDelete).getName();

		return MessageDialog.openConfirm(shell,
				getString("_UI_Delete_References_title"),
				getString("_UI_Delete_References_message", new Object[] {
						typeName, name }));
	}

	
	protected String getString(final String key) {
		return ClassificationUiPlugin.INSTANCE.getString(key);
	}

	
	protected String getString(final String key, final Object[] args) {
		return ClassificationUiPlugin.INSTANCE.getString(key, args);
	}
}
