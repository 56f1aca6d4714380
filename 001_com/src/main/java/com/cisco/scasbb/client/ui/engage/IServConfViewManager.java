package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;

/**
 * When implemented by a class, this interface provides access
 * to a service configuration and its corresponding editor.
 * 
 */
public interface IServConfViewManager {
	
	/**
	 * Opens the pqb file at filePath in an editor, editable unless readOnly is true.
	 */
	void editPqbFile(String filePath, boolean readOnly);
	
	void editNewPolicy();
	
	/**
	 * Callers treat null as no active policy.
	 */
	Policy getActivePolicy();
	
	/**
	 * Used by navigation; callers invoke methods on it directly.
	 */
	ServConfEditor2 getActiveServConfEditor();
	
	Policy[] getPolicies();

	/**
	 * Opens the given policy in editor and sets the focus to it.
	 *  
	 * @param policy The policy to be shown and for which focus should be set on editor.
	 */
	void showPolicyInNewEditor(Policy policy);
	
	/**
	 * Finds the editor on which the given policy is opened.
	 * 
	 * @param policy The policy from which editor will have to be found.
	 * @return The editor on which the given policy is opened or
	 *         <code>null</code> if none was found.
	 */
	public ServConfEditor2 getEditorForPolicy(Policy policy);
	
}
