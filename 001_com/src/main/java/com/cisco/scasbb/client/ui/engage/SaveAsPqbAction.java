/*
 * Supplies the save-as target by asking the user in an SWT save dialog filtered for .pqb files.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SaveAsPqbAction extends AbstractSavePqbAction {

    public SaveAsPqbAction(Policy policy, IProgressMonitor monitor) {
        super(policy, monitor);
    }

    protected String getPqbFilename() {
        Shell shell = window.getShell();
        FileDialog saveFileDialog = new FileDialog(shell, SWT.SAVE);
        PqbFileDialogUtils.initPqbFileDialog(saveFileDialog);
        // open returns null when the user cancels the dialog.
        return saveFileDialog.open();
    }

}
