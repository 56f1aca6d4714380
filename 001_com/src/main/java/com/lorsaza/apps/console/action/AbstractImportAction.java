/*
 * Imports from a file the user picks. The user first confirms the "file.import.override" message,
 * then an SWT file dialog runs synchronously on the display thread. The subclass's doImport reads
 * the chosen file.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.PqbFileDialogUtils;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractImportAction extends AbstractDelayedConsoleAction {
    
    /**
     * Carries the dialog result out of the Runnable run on the SWT thread; null means the dialog
     * was cancelled.
     */
    private String internalFilename;

    public AbstractImportAction(String cmd) {
        super(cmd);
    }

    public void delayedActionPerformed(ActionEvent e) {
        ResourceMessage resMsg = BaseDialog.getMessage("file.import.override");
        // Anything other than Yes stops the import before the file dialog opens.
        if (resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) { 
            return;
        }
        String filename = getFilenameFromUser();
        if (filename != null) {
            doImport(new File(filename));
        }
    }

    protected String getFilenameFromUser() {
        // Reset first so a cancelled dialog yields null rather than an earlier choice.
        internalFilename = null;
        
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                FileDialog fileDialog = new FileDialog(PqbFileDialogUtils.getParentShell());
                configureFileExtensions(fileDialog);
                fileDialog.setText("Import from file");

                internalFilename = fileDialog.open();
            }});
        return internalFilename;
    }

    protected abstract void doImport(File file);

    /**
     * Hook for subclasses to set other file filters; the default applies the CSV setup.
     */
    protected void configureFileExtensions(FileDialog fileDialog) {
        PqbFileDialogUtils.initCsvFileDialog(fileDialog);
      
    }
}
