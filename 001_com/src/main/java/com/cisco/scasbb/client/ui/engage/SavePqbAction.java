/*
 * Saves back to the path already recorded in the policy's non-persistent fullFilepath property
 * instead of asking the user.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.core.runtime.IProgressMonitor;

public class SavePqbAction extends AbstractSavePqbAction {
    
    public SavePqbAction(Policy policy, IProgressMonitor monitor) {
        super(policy, monitor);
    }

    protected String getPqbFilename() {
        String filename = policy.getCustomNonPersistentProperties().getProperty("fullFilepath"); //$NON-NLS-1$
        return filename;
        
    }
    
    IProgressMonitor monitor;
}
