/*
 * Lets the user pick a dynamic signatures script, either a .dss file or the first .dss entry
 * inside a .spqi zip, and make it the default script. It also toggles whether that default is
 * always added to service configurations. Choosing a file schedules a background job that parses
 * the script, checks it against the default policy and, on success, records its path in
 * userSelectedFilename. performOk waits for that job, then hands the path to the default signature
 * task when it differs from the current default file. The checkbox state lives in alwaysAdd until
 * performOk writes it to the plugin preferences.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbbc.client.ui.engage.signatures.DssInfoViewer;
import com.lorsaza.apps.console.task.DefaultDynamicSignatureTask;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DefaultDssPreferencePage extends PreferencePage 
                                implements IWorkbenchPreferencePage {
    
    /**
     * Key in the plugin preferences for the always-add checkbox; init gives it a default of true.
     */
    public static final String PREF_KEY_DEFAULT_DSS_ALWAYS_ADD = "defaultDss.alwaysAdd";
    
    /**
     * Parallel arrays: the name at each index labels the filter at the same index in the file
     * dialog.
     */
    private static final String[] DSS_FILE_EXTENSIONS = new String[] {"*.dss","*.spqi"};
    private static final String[] DSS_FILE_EXTENSION_NAMES = new String[] {
        "Dynamic Signatures Script", "Signature PQI"};
    
    public static final String PAGE_ID =
            "com.cisco.scasbb.client.ui.engage.preferences.DefaultDssPreferencePage";
    
    protected DssInfoViewer dssInfoViewer;
    
    private Policy defaultPolicy;
    
    /**
     * Volatile because the load job writes it on a worker thread while the UI thread reads it in
     * performOk and createContents. Null means no file is chosen or the default was cleared.
     */
    protected volatile String userSelectedFilename;

    /**
     * The most recently scheduled load job; performOk waits for it before reading the filename.
     */
    private Job loadJob;
    
    /**
     * Fixed location of the default script as given by DssImporter; whether this file exists is
     * what isDefaultSet reports.
     */
    protected File defaultDssFile;
    
    protected Button applyButton;
    protected Button removeButton;

    /**
     * Checkbox state kept in memory; it reaches the preferences only in performOk, so cancelling
     * discards it.
     */
    private boolean alwaysAdd;
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        
        final Button askBeforeAddButton = new Button(composite, SWT.CHECK);
        askBeforeAddButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        askBeforeAddButton.setText("Always add the Default DSS to service configurations without asking");
        // Initialised from the value read in init, which the workbench calls before
        // createContents.
        askBeforeAddButton.setSelection(alwaysAdd);
        askBeforeAddButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                alwaysAdd = askBeforeAddButton.getSelection();
            }
        });
        
        dssInfoViewer = new DssInfoViewer();
        dssInfoViewer.createControl(composite, 0);
        
        Button chooseFileButton = new Button(composite, SWT.PUSH);
        int widthHint = convertHorizontalDLUsToPixels(61);
        configButton(widthHint, chooseFileButton, "Choose File");
        chooseFileButton.setToolTipText("Select a different Default DSS");
        chooseFileButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String dssFilename = openFileDialog(getShell());
                handleFileSelectionChange(dssFilename);
            }
        });
        
        dssInfoViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        
        chooseFileButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        // When a default file already exists, it is loaded through the same job path so the viewer
        // shows its details. The job then records the default's own absolute path, so a later OK
        // sees no change and runs no task.
        if (userSelectedFilename == null) {
            showNoDefaultDssMsg();
        } else {
            handleFileSelectionChange(userSelectedFilename);
        }
        return composite;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        this.defaultDssFile = DssImporter.getDefaultDssFile();
        // Starts as the default file's path when one exists, so an untouched page compares equal
        // in performOk.
        this.userSelectedFilename = isDefaultSet() 
                                    ? defaultDssFile.getAbsolutePath() : null;
        noDefaultAndApplyButton();
        Preferences prefs = EngagePlugin.getDefault().getPluginPreferences();
        // setDefault only supplies the value used when nothing is stored, so an unset preference
        // reads true.
        prefs.setDefault(PREF_KEY_DEFAULT_DSS_ALWAYS_ADD, true);
        alwaysAdd = prefs.getBoolean(PREF_KEY_DEFAULT_DSS_ALWAYS_ADD);
    }
    
    protected void showNoDefaultDssMsg() {
        dssInfoViewer.getDssInfoText().setText("No Default DSS has been set.");
    }

    protected boolean isDefaultSet() {
        return defaultDssFile.exists();
    }

    protected void handleFileSelectionChange(final String userSelectedFilename) {
        // A null name comes from a cancelled file dialog; it and an empty name leave the current
        // selection untouched.
        if (userSelectedFilename == null || userSelectedFilename.length() == 0) {
            return;
        }
        // Loading and checking the file runs in a background job so the UI thread is not blocked;
        // display updates go through asyncExec.
        Job job = new Job("Load default DSS")  {
            protected IStatus run(IProgressMonitor monitor) {
                return showDssInfo(new File(userSelectedFilename));
            }
            
        };
        // Only the latest job is kept; performOk joins this one, so an earlier job still running
        // is not waited for.
        loadJob = job;
        job.schedule();
    }

    /**
     * Runs on the job thread. Any failure becomes an ERROR status carrying a localized message and
     * leaves userSelectedFilename unchanged. Only a script that passes canAttachDss and imports
     * without throwing replaces it with the file's absolute path. Example: if a.dss fails the
     * attach check, the status carries file.open.failed_msg with a.dss and the first error, and OK
     * keeps the earlier choice.
     */
    private IStatus showDssInfo(File dssFile) {
        ResourceMessage resMsg = null;
        String selectedFilename = dssFile.getName();
        try {
            Policy defaultPolicy = getDefaultPolicy();
            DssImporter dssImporter = new DssImporter(defaultPolicy);
            DynamicSignaturesScript script = createDss(dssFile);
            List errors = dssImporter.canAttachDss(script);
            if (errors != null && errors.size() > 0) {
                resMsg = MessageResourceLoader.getDefault().getMessage(
                        "file.open.failed_msg",
                        new Object[]{selectedFilename, errors.get(0)});
            } else {
                dssImporter.importDynamicSignatureScript(script, true);
                // The viewer gets the policy and script here, then its text is refreshed on the UI
                // thread.
                dssInfoViewer.setPolicy(defaultPolicy);
                dssInfoViewer.setScript(script);
                
                syncExecDisplayUpdate();
            }
        } catch (ImportExportException e) {
            resMsg = MessageResourceLoader.getDefault().getMessage(
                    "file.open.failed_msg",
                    new Object[]{selectedFilename, e.getMessage()});
        } catch (FileNotFoundException e) {
            resMsg = MessageResourceLoader.getDefault().getMessage(
                    "file.notfound",
                    selectedFilename);
        } catch (IOException e) {
            resMsg = MessageResourceLoader.getDefault().getMessage(
                    "file.open.failed",
                    selectedFilename);
        } catch (PolicyInconsistencyException e) {
            resMsg = MessageResourceLoader.getDefault().getMessage(
                    "file.open.failed",
                    selectedFilename);
        } 
        
        if (resMsg != null) {
            return new Status(IStatus.ERROR, "com.cisco.scasbb.client.ui.engage",
                              0, resMsg.format(), null);
        }
        this.userSelectedFilename = dssFile.getAbsolutePath();
        return Status.OK_STATUS;
    }

    /**
     * Queues the refresh on the display thread without waiting; the disposed check covers the page
     * being closed before the runnable runs.
     */
    private void syncExecDisplayUpdate() {
        EngagePlugin.getDefault().getWorkbench().getDisplay().asyncExec(
                new Runnable() {
                    public void run() {
                        if (!dssInfoViewer.getControl().isDisposed()) {
                            dssInfoViewer.updateInfoText();
                        }
                    }
        });
    }

    private DynamicSignaturesScript createDss(File dssFile)  
                throws FileNotFoundException, IOException, ImportExportException {
        // The choice depends only on the file name suffix, compared case-insensitively: x.SPQI is
        // read as a zip, anything else as a plain script.
        if (isSpqi(dssFile)) {
            return extractDssFromSpqi(dssFile);
        } else {
            return new DynamicSignaturesScript(dssFile);        
        }
    }

    private DynamicSignaturesScript extractDssFromSpqi(File dssFile)
                throws ZipException, IOException, ImportExportException {
        ZipFile spqiZip = new ZipFile(dssFile);
        Enumeration enumeration = spqiZip.entries();
        ZipEntry entry = null;
        //extract the first DSS, if any
        do {
            // Scans entries in zip order and stops at the first name ending in .dss in any case;
            // for entries readme.txt then SIGS.DSS the second is read. A zip with no such entry
            // throws, which showDssInfo reports as an open failure.
            if (!enumeration.hasMoreElements()) {
                // spqi file does not contain any DSS
                throw new ImportExportException(
                        "Invalid SPQI file: DSS entry not found");
            }
            entry = (ZipEntry)enumeration.nextElement();
        } while (!entry.getName().toLowerCase().endsWith(".dss"));
        return new DynamicSignaturesScript(spqiZip.getInputStream(entry));
    }
    

    protected boolean isSpqi(File dssFile) {
        return dssFile.getName().toLowerCase().endsWith(".spqi");
    }

    protected String getFilename() {
        return userSelectedFilename;
    }

    private Policy getDefaultPolicy() throws ImportExportException {
        // Loaded lazily on the first check; if loading throws, the field stays null and the load
        // is tried again for the next file.
        if (defaultPolicy == null) {
            defaultPolicy = PolicyAPI.loadDefaultPolicy();
        }
        return defaultPolicy;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // Waits for the last load job so userSelectedFilename reflects its result; an interrupt
        // ends the wait early and restores the thread's interrupt flag.
        if (loadJob != null) {
            try {
                loadJob.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String filename = getFilename();
        // Runs the task only for a real, new choice: a cleared page (null) or the default's own
        // path does nothing. Example: successfully choosing /tmp/a.dss leaves that path here,
        // which differs from the default path, so the task runs.
        if (filename != null &&
            filename.length() != 0 && 
            !filename.equals(defaultDssFile.getAbsolutePath())) {
            
            DefaultDynamicSignatureTask.performTask(filename);
            // Afterwards the selection is treated as the default path, so pressing OK again does
            // not repeat the task.
            userSelectedFilename = defaultDssFile.getAbsolutePath();
        }
        Preferences prefs = EngagePlugin.getDefault().getPluginPreferences();
        prefs.setValue(PREF_KEY_DEFAULT_DSS_ALWAYS_ADD, alwaysAdd);
        return super.performOk();
    }

    /**
     * Opens a file dialog for choosing a DSS or SPQI file.
     *  
     * @param shell the parent shell
     * @return the chosen file path, or null if the dialog was cancelled
     */
    protected String openFileDialog(Shell shell) {
        FileDialog openFileDialog = new FileDialog(shell, SWT.OPEN);
        openFileDialog.setFilterExtensions(DSS_FILE_EXTENSIONS);
        openFileDialog.setFilterNames(DSS_FILE_EXTENSION_NAMES);
        return openFileDialog.open();
    }
    
    /**
     * Each added button takes one column of the parent's grid, so the column count grows by two
     * before the two buttons are created.
     */
    protected void contributeButtons(Composite parent) {
        ((GridLayout)parent.getLayout()).numColumns++;
        ((GridLayout)parent.getLayout()).numColumns++;
        int widthHint = convertHorizontalDLUsToPixels(61);
        removeButton = new Button(parent, SWT.PUSH);
        configButton(widthHint, removeButton, "Clear Default DSS");
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                performRemove();
            }
        });
        applyButton = new Button(parent, SWT.PUSH);
        configButton(widthHint, applyButton, "Apply");
        applyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                performApply();
            }
        });
    }
    private void configButton(int widthHint, Button button, String text) {
        button.setText(text);
        Dialog.applyDialogFont(button);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        Point minButtonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        data.widthHint = Math.max(widthHint, minButtonSize.x);
        button.setLayoutData(data);
    }
    protected void performRemove() {
        // Deletes the default file at once rather than on OK; with userSelectedFilename null, a
        // later performOk runs no task.
        if (defaultDssFile.exists()) {
            defaultDssFile.delete();
        }
        this.userSelectedFilename = null;
        showNoDefaultDssMsg();
    }
}
