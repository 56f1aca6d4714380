/*
 * Configures SWT file dialogs with paired filter lists for three file kinds, and looks up the
 * active workbench window's shell from any thread. Each init method installs a names array and an
 * extensions array whose entries line up by index. getParentShell passes its result out through
 * the static parentShell field.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PqbFileDialogUtils {
    /**
     * Each extensions array pairs index by index with the names array of the same kind below; the
     * second entry lets the user show every file.
     */
    public static final String[] PQB_FILE_DIALOG_FILTER_EXTENSIONS = { "*.pqb", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String[] CSV_FILE_DIALOG_FILTER_EXTENSIONS = { "*.csv", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String[] DSS_FILE_DIALOG_FILTER_EXTENSIONS = { "*.dss", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final String[] PQB_FILE_DIALOG_FILTER_NAMES = { "Service Configuration Files (*.pqb)", "All Files (*.*)" }; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String[] CSV_FILE_DIALOG_FILTER_NAMES = { "CSV Files (*.csv)", "All Files (*.*)" }; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String[] DSS_FILE_DIALOG_FILTER_NAMES = { "Dynamic Signatures Script Files (*.dss)", "All Files (*.*)" }; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * syncExec blocks until the Runnable has run on the UI thread, so parentShell holds the shell
     * by the time it is returned. It is cleared first so a value from an earlier call is not
     * reused.
     */
    public static Shell getParentShell() {
        parentShell = null;
        final IWorkbench wb = PlatformUI.getWorkbench();
        wb.getDisplay().syncExec(new Runnable() {
            public void run() {
                final IWorkbenchWindow activeWorkbenchWindow = wb.getActiveWorkbenchWindow();
                parentShell = activeWorkbenchWindow.getShell();
            }
        });
        return parentShell;
    }

    public static void initPqbFileDialog(FileDialog fileDialog) {
        fileDialog.setFilterNames(PQB_FILE_DIALOG_FILTER_NAMES);
        fileDialog.setFilterExtensions(PQB_FILE_DIALOG_FILTER_EXTENSIONS);
    }
    
    public static void initCsvFileDialog(FileDialog fileDialog) {
        fileDialog.setFilterNames(CSV_FILE_DIALOG_FILTER_NAMES);
        fileDialog.setFilterExtensions(CSV_FILE_DIALOG_FILTER_EXTENSIONS);
    }
    
    public static void initDssFileDialog(FileDialog fileDialog) {
		fileDialog.setFilterNames(DSS_FILE_DIALOG_FILTER_NAMES);
		fileDialog.setFilterExtensions(DSS_FILE_DIALOG_FILTER_EXTENSIONS);
    }

    private static Shell parentShell;
}
