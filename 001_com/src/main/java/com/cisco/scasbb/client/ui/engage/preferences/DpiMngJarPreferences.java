/*
 * Preference page that shows the description of the installed protocol pack jar and lets the user
 * replace it or delete it. init reads where the installed jar lives and the always-add flag, and
 * createContents builds the info viewer and fills it from that state. The Choose File button runs
 * openFileDialog, then handleFileSelectionChange checks and confirms the pick and calls savePpJar,
 * which backs up the current jar, writes the new one in its place and refreshes the description.
 * The Clear button deletes the installed jar, and performOk stores the always-add flag in the
 * plugin preferences.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scabb.backend.signatures.ProtocolPackFile;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbbc.client.ui.engage.signatures.DssInfoViewer;
import com.lorsaza.apps.console.task.DefaultDynamicSignatureTask;
import com.lorsaza.apps.engage.GeneralCaseClassLoader;
import com.lorsaza.apps.engage.UpgradeApiInterface;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ImportExportException;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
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

public class DpiMngJarPreferences extends PreferencePage implements IWorkbenchPreferencePage {

	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * The filter labels pair by index with UPGRAE_JAR_FILE_EXTENSIONS, so both arrays must keep
	 * the same order and length.
	 */
	private static final String []UPGRAE_JAR_FILE_EXTENSION_NAMES = new String[]{"Protocol Pack Files (*.spqi)", "Protocol Pack Jar Files (*.jar)"};
	private static final String []UPGRAE_JAR_FILE_EXTENSIONS = new String[]{"*.spqi", "*.jar"};
    
	private static Category logcat = Category.getInstance(DpiMngJarPreferences.class);
	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.DpiMngJarPreferences";
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private final static String UPGRADE_JAR_NOT_ASSIGNED = "DPI MNG JAR is not assigned";
	/**
	 * Heading placed before the description that the loaded upgrade class returns, ending in the
	 * platform line break.
	 */
	private final static String UPGRADE_JAR_HEADER = new StringBuilder("Protocol Pack Description:").append(LINE_SEPARATOR).toString();
	private final static String UPGRADE_JAR_DESCRIPTION_ERROR = "Failed to get DPI MNG JAR description - please see error log.";
	/**
	 * Plugin preference key for the always-add flag; init makes true its default and performOk
	 * writes it back.
	 */
	public static final String PREF_KEY_DEFAULT_DSS_ALWAYS_ADD = "defaultDss.alwaysAdd";
	private static final String ERROR_TITLE = "Protocol Pack Jar Update Error";
    /**
     * Plugin identifier placed in the error statuses that savePpJar builds.
     */
    private static final String PLUGIN_ID = "plugin-id";
	

	/**
	 * Built in createContents; savePpJar and showNoDefaultDssMsg write into it, so they need the
	 * page controls to exist.
	 */
	protected DssInfoViewer dssInfoViewer;
	/**
	 * Absolute path of the installed jar when it existed at init, otherwise null; performRemove
	 * resets it to null.
	 */
	protected String          userSelectedFilename;
	/**
	 * Location of the installed jar, taken from UpgradeApiUtils in init; new jars are written here
	 * and backups are copied from here.
	 */
	protected File defaultUpgradeJarFile;
	/**
	 * Absolute path of the last checked and confirmed choice, read by savePpJar.
	 */
	private   String          selectedFilePath = null;
	protected Button          removeButton;
	/**
	 * Only assigned in init, so performOk writes back the value read there.
	 */
	private boolean alwaysAdd;

	protected Control createContents(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout());
		
		dssInfoViewer = new DssInfoViewer();
		dssInfoViewer.createControl(composite, SWT.NONE);
		dssInfoViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		// either show default file description or message that default DSS
		// needs to be set
		if (this.userSelectedFilename == null)
			this.showNoDefaultDssMsg();
		else {
			// Relies on init having set userSelectedFilename; a non-null value means the installed
			// jar existed when the page opened.
			this.dssInfoViewer.getDssInfoText().setText(this.getUpgradeJarDescription());
		}
		this.dssInfoViewer.setInfoLabelText("SPQI File Information:");

		return composite;
	}

	/**
	 * Builds the text by loading the upgrade class from the installed jar in its own class loader,
	 * creating an instance and asking it, as an UpgradeApiInterface, for its description, then
	 * appending the jar location. With no jar it returns the not-assigned text; a missing class,
	 * failed instantiation or denied access is logged and gives the error text.
	 */
	private final String getUpgradeJarDescription(){
		
		String descriptionStr = UPGRADE_JAR_NOT_ASSIGNED;
		if(UpgradeApiUtils.dpiExists()){
			File dpiJar = UpgradeApiUtils.getUpgradeDpiJarFile();
			String jarPath = dpiJar.getAbsolutePath();
			GeneralCaseClassLoader gcClassLoader = new GeneralCaseClassLoader(jarPath, Thread.currentThread().getContextClassLoader());
			try {
				final Class upgradeClass = gcClassLoader.loadClass(UpgradeApiUtils.getDpiUpgradeClassName());
				StringBuilder strBuilder = new StringBuilder();
				Object upgradeApi = upgradeClass.newInstance();
				strBuilder.append(UPGRADE_JAR_HEADER);
				strBuilder.append(((UpgradeApiInterface)upgradeApi).getDescription());
				
				strBuilder.append(LINE_SEPARATOR);
				strBuilder.append(LINE_SEPARATOR);
				strBuilder.append("Protocol Pack location:");
				strBuilder.append(LINE_SEPARATOR);
				// Shows the location held in defaultUpgradeJarFile, so init must have run first.
				strBuilder.append(defaultUpgradeJarFile.toString());
				descriptionStr = strBuilder.toString();
			} catch (ClassNotFoundException e) {
				logcat.error("Failed to upgrade policy", e);
				descriptionStr = UPGRADE_JAR_DESCRIPTION_ERROR;
			} catch (InstantiationException e) {
				logcat.error("Failed to upgrade policy", e);
				descriptionStr = UPGRADE_JAR_DESCRIPTION_ERROR;
			} catch (IllegalAccessException e) {
				logcat.error("Failed to upgrade policy", e);
				descriptionStr = UPGRADE_JAR_DESCRIPTION_ERROR;
			}
		}
		
		return descriptionStr;
		
	}
	
	
	public void init(IWorkbench workbench) {
		// init() will always be called before OK
		// get name of file
		defaultUpgradeJarFile = UpgradeApiUtils.getUpgradeDpiJarFile();
		// A missing file yields null, which makes createContents show the no-default message.
		this.userSelectedFilename = isDefaultSet() ? defaultUpgradeJarFile.getAbsolutePath() : null;
		
		// hide the Default and Apply buttons
		noDefaultAndApplyButton();
		// setDefault only supplies the value used when nothing is stored, so a saved false is
		// kept; on first use the flag reads as true.
		Preferences initPrefStore = EngagePlugin.getDefault().getPluginPreferences();
        initPrefStore.setDefault(PREF_KEY_DEFAULT_DSS_ALWAYS_ADD, true);
        alwaysAdd = initPrefStore.getBoolean(PREF_KEY_DEFAULT_DSS_ALWAYS_ADD);

	}

	protected void showNoDefaultDssMsg() {
		this.dssInfoViewer.getDssInfoText().setText("No Default Upgrade Jar has been set.");
	}
	
	/**
	 * Check if the default upgrade jar file exists
	 * 
	 * @return true - a default has been set
	 *         false - if default is not set
	 */
	protected boolean isDefaultSet() {
		// Needs defaultUpgradeJarFile, so it is valid only after init.
		return this.defaultUpgradeJarFile.exists();
	}
	
	/**
	 * Called when the user selects a different default file
	 */
	protected void handleFileSelectionChange(final String _userSelectedFilename) {
		// A null path means the file dialog was cancelled, and nothing changes.
		if (_userSelectedFilename == null || _userSelectedFilename.length() == 0) {
			return;
		}
		// Clears any earlier message before the checks run.
		this.setMessage(null, IMessageProvider.WARNING);
		// verify input - file exists
		final File selectedFile = new File(_userSelectedFilename);
		if (!selectedFile.exists()) {
			this.setErrorMessage("\"" + _userSelectedFilename + "\" does not exist");
			return;
		}
		// check that selected file is not a directory
		if (selectedFile.isDirectory()) {
			this.setErrorMessage("\"" + _userSelectedFilename + "\" is not a file");
			return;
		}
		// Nothing is written unless the user confirms here.
		boolean confirm = MessageDialog.openConfirm(getShell(), "Protocol Pack Selection", new StringBuilder("Setting new Protocol Pack may affect your classification").append(LINE_SEPARATOR).toString());
		if(!confirm){
			return;
		}
		
		String backUpFileName = getBackUpFileName();
		File file=new File(backUpFileName);
        // The notice appears only when a backup file already exists at that path; savePpJar makes
        // the backup whenever the installed jar exists.
        if(file.exists()){
    		MessageDialog.openInformation(getShell(), "Protocol Pack Selection", new StringBuilder("System will backup the current PP file in the following path").append(LINE_SEPARATOR).append(getBackUpFileName()).toString());
        }
		// savePpJar reads the path from this field, so it must be set first.
		setElectedFilePath(selectedFile);
		// Failures are logged and shown as the page error message; success clears it below.
		IStatus status = savePpJar();
		if (!status.isOK()) {
			this.setErrorMessage(status.getMessage());
			return;
		}
		
		this.setErrorMessage(null);
	}


	/**
	 * @param dssFile
	 */
	private void setElectedFilePath(final File dssFile) {
		this.selectedFilePath = dssFile.getAbsolutePath();
	}
	
	
	/**
	 * Backs up the current jar and replaces it with the jar of the selected protocol pack file
	 */
	private IStatus savePpJar() {
		if(selectedFilePath == null || selectedFilePath.length() == 0){
			return new Status(IStatus.ERROR, PLUGIN_ID, "Protocol Pack Jar Update Errorempty faile path: " );
		}
		try {
			// Runs before any copy, so a file that fails extraction or validation throws before
			// the installed jar is backed up or overwritten.
			ProtocolPackFile ppFile = ProtocolPackFile.extractAndValidatePpFile(selectedFilePath);
			// With no known location nothing is copied and the method still returns OK.
			if(defaultUpgradeJarFile != null){
				if(defaultUpgradeJarFile.exists()){
					File curJar = defaultUpgradeJarFile;
					File backJar = new File(getBackUpFileName());
					UpgradeApiUtils.saveFile(curJar, backJar);
				}
				UpgradeApiUtils.saveFile(ppFile.getJar(), defaultUpgradeJarFile);
			    // Refreshes the viewer so it describes the jar just written.
			    dssInfoViewer.getDssInfoText().setText(getUpgradeJarDescription());
			}
		} catch (IOException e) {
			logcat.error(new StringBuilder(ERROR_TITLE).append("Failed to extract file: ").append(e.getMessage()).toString(), e);
			// The message is ERROR_TITLE joined directly to the cause; handleFileSelectionChange
			// shows it as the page error.
			return new Status(IStatus.ERROR, PLUGIN_ID, Status.OK, new StringBuilder(ERROR_TITLE).append("Failed to extract file: ").append(e.getMessage()).toString(), e);
		} catch (ImportExportException e) {
			logcat.error(new StringBuilder(ERROR_TITLE).append(e.getMessage()).toString(),e);
			return new Status(IStatus.ERROR, PLUGIN_ID, Status.OK, new StringBuilder(ERROR_TITLE).append(e.getMessage()).toString(), e);
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Derives the backup path in the same directory by swapping the extension: an installed file
	 * named dpi.jar gives dpi_backup.jar. The current name must contain a dot, since everything
	 * from the last dot on is cut.
	 */
	private final String getBackUpFileName(){
		String backupFileName = defaultUpgradeJarFile.getName();
		backupFileName = backupFileName.substring(0, backupFileName.lastIndexOf("."));
		backupFileName += "_backup.jar";
		return new StringBuilder(String.valueOf(defaultUpgradeJarFile.getParent())).append(File.separator).append(backupFileName).toString();
	}
	
	protected boolean isSpqi(final File dssFile) {
		// Case-insensitive suffix test: DSS.SPQI matches, dss.jar does not.
		return dssFile.getName().toLowerCase().endsWith(".spqi");
	}

	/**
	 * Get the user selected filename
	 * 
	 * @return
	 */
	protected final String getFilename() {
		return userSelectedFilename;
	}

	
	/**
	 * Called when the OK button is hit. (commit) The selected file is applied
	 * and the always add preference is saved.
	 */
	@Override
	public boolean performOk() {
		// skip if the selected file is already the default
		String filename = this.getFilename();
		// A null or empty name, or one equal to the installed path, skips the task.
		if (filename != null && filename.length() != 0 && !filename.equals(this.defaultUpgradeJarFile.getAbsolutePath())) {			
			DefaultDynamicSignatureTask.performTask(filename);
			// Afterwards the selection equals the installed path, so a second OK does not run the
			// task again.
			this.userSelectedFilename = defaultUpgradeJarFile.getAbsolutePath();
		}
		
		// Save always add dss preference
		 Preferences initPrefStore = EngagePlugin.getDefault().getPluginPreferences();
         // The flag is written even when no file changed.
         initPrefStore.setValue(PREF_KEY_DEFAULT_DSS_ALWAYS_ADD, this.alwaysAdd);

		return super.performOk();
	}	
	
	/**
	 * Opens a file dialog where the user will select a single protocol pack
	 * file (.spqi) or a jar file.
	 */
	protected String openFileDialog(final Shell shell) {
		final FileDialog openFileDialog = new FileDialog(shell, SWT.OPEN);
		openFileDialog.setFilterExtensions(UPGRAE_JAR_FILE_EXTENSIONS);
		openFileDialog.setFilterNames(UPGRAE_JAR_FILE_EXTENSION_NAMES);
		openFileDialog.setText("Select Protocol Pack Jar File");
		// Returns the chosen path, or null when the dialog is cancelled.
		return openFileDialog.open();
	}

	/**
	 * Creates a "Clear Default Protocol Pack" button and a "Choose File" button
	 */
	@Override
	protected void contributeButtons(final Composite parent) {
		// increment because we are adding 2 buttons instead of the normal 1
		((GridLayout) parent.getLayout()).numColumns++;
		((GridLayout) parent.getLayout()).numColumns++;

		// 61 dialog units is the minimum width hint; configButton widens the button if its label
		// needs more.
		int widthHint = this.convertHorizontalDLUsToPixels(61);
		removeButton = new Button(parent, SWT.PUSH);
		this.configButton(widthHint, removeButton, "Clear Default Protocol Pack");
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				DpiMngJarPreferences.this.performRemove();
			}
		});
		
		final Button chooseFileButton = new Button(parent, SWT.PUSH);
		widthHint = this.convertHorizontalDLUsToPixels(61);
		this.configButton(widthHint, chooseFileButton, "Choose File");
		chooseFileButton.setToolTipText("Select a different Default DSS");
		chooseFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// A cancelled dialog passes null, which handleFileSelectionChange ignores.
				DpiMngJarPreferences.this.handleFileSelectionChange(DpiMngJarPreferences.this.openFileDialog(DpiMngJarPreferences.this.getShell()));
			}
		});
	}
	
	/**
	 * Helper to configure buttons
	 * 
	 * @param minwidth
	 * @param chooseFileButton
	 * @param buttonName
	 */
	private void configButton(final int minwidth, final Button chooseFileButton, final String buttonName) {
		// set display text for button
		chooseFileButton.setText(buttonName);

		// set Font
		Dialog.applyDialogFont(chooseFileButton);

		// configure button
		final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// don't allow the width to get smaller than the calculated min size
		final Point minButtonSize = chooseFileButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Example: a 90 pixel hint and a label needing 120 pixels give a width of 120.
		gd.widthHint = Math.max(minwidth, minButtonSize.x);
		chooseFileButton.setLayoutData(gd);
	}
	
	
	protected void performRemove() {
		// Deletion only follows confirmation, and unlike savePpJar no backup is made.
		boolean confirm = MessageDialog.openConfirm(getShell(), "Protocol Pack Removal", "Removing the current Protocol Pack may affect your classification");
		if(!confirm){
			return;
		}
		if (this.defaultUpgradeJarFile.exists()) {
			boolean delResult = this.defaultUpgradeJarFile.delete();
			if(!delResult){
				// A failed delete is only logged; the page still shows the no-default message.
				logcat.info("Failed to remove file:" +defaultUpgradeJarFile.toString() );
			}
		}
		// Clearing the name makes performOk skip the dynamic signature task.
		this.userSelectedFilename = null;
	    showNoDefaultDssMsg();
	}
	

}
