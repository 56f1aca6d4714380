/*
 * Exports to a CSV file the user picks. The SWT file dialog runs synchronously on the display
 * thread, and a .csv suffix is added when missing. An existing file needs confirmation before the
 * subclass's doExport writes it.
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

public abstract class AbstractExportAction extends AbstractDelayedConsoleAction {
    /**
     * Carries the dialog result out of the Runnable run on the SWT thread; null means the dialog
     * was cancelled.
     */
    private String internalFilename;

    public AbstractExportAction(String cmd) {
        super(cmd);
    }

    public void delayedActionPerformed(ActionEvent e) {
        String filename = getFilenameFromUser();
        if (filename != null) {
            // Looks for ".csv" anywhere in the name, so "data.csv.bak" is kept as is while "data"
            // becomes "data.csv".
            if (filename.lastIndexOf(".csv") == -1) {
                filename += ".csv";
            }
            
            File file = new File(filename);
            ResourceMessage resMsg = BaseDialog.getMessage("file.exists");
            if (file.exists()) {
                // Any answer other than Yes, including closing the dialog, cancels the export.
                if (resMsg.showConfirmDialog(JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            doExport(file);
        }
    }

    private String getFilenameFromUser() {
        internalFilename = null;

        // syncExec blocks the calling thread until the dialog closes, so the field is already set
        // when it is read below.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                FileDialog fileDialog = new org.eclipse.swt.widgets.FileDialog(PqbFileDialogUtils.getParentShell());
                PqbFileDialogUtils.initCsvFileDialog(fileDialog);
                fileDialog.setText("Export to file");

                internalFilename = fileDialog.open();
            }
        });
        return internalFilename;
    }

    protected abstract void doExport(File file);

}
