package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Page for the OS Fingerprinting Signature installer
 *
 */
public class OSSoftwareInstallationWizardPage extends WizardPage {
	/**
	 * These filter arrays are never handed to the file dialog, so browsing shows all files.
	 */
	private static final String[] JAR_FILE_EXTENSION_NAMES = new String[] {"OS Fingerprinting Signature Files (*.fp)"};
	private static final String[] JAR_FILE_EXTENSIONS = new String[] {"*.fp"};
	/**
	 * The backup keys are declared but saveComboDialogSettings only stores the signature-file
	 * history.
	 */
	private static final String DLG_BACKUP_DIRECTORY_SETTINGS_LOC_KEY = OSSoftwareInstallationWizardPage.class.getName() + ":SAVE_DIRECTORY_LOCATIONS";
	private static final String DLG_BACKUP_FILE_SETTINGS_LOC_KEY = OSSoftwareInstallationWizardPage.class.getName() + ":SAVE_FILE_LOCATIONS";
	private static final String DLG_FILE_SETTINGS_LOC_KEY = OSSoftwareInstallationWizardPage.class.getName() + ":FILE_LOCATIONS";
	private static final int MAX_SAVE_LOCATIONS = 5;

	private IDialogSettings dialogSettings;

	// controls
	private Combo filename;
	private Group destGroup;
	private Button destButton;
	/**
	 * Never created in createControl, so getSaveDirectoryPath throws NullPointerException if
	 * called.
	 */
	private Combo backupFileOrDir;

	private Button browse;
	private Button saveFileButton;

	/**
	 * Stored but no shown code reads it.
	 */
	private boolean isDirectory;

	protected OSSoftwareInstallationWizardPage(boolean isDirectory) {
		super("Install OS Fingerprinting Signature");
		this.dialogSettings = site_xmlEditorPlugin.getPlugin().getDialogSettings();
		setTitle("Install OS Fingerprinting Signature");
		setDescription("This wizard installs OS Fingerprinting Signature on the SCE platforms.");
		this.isDirectory = isDirectory;
	}

	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		main.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		main.setLayout(layout);
		// One column in the outer composite; the file row sits in an inner three-column composite.
		layout.numColumns = 1;

		// file selection controls
		Composite container = new Composite(main, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;

		// choose filename group label
		Label label = new Label(container, SWT.NULL);
		label.setText("Select OSFP Signature File:");

		// filename entry field
		filename = new Combo(container, SWT.BORDER | SWT.DROP_DOWN);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.CENTER;
		filename.setLayoutData(gd);
		filename.setText("");
		filename.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateMessageAndCompleteAndResult();
			}
		});

		// get the saved combo values from the plugin preferences
		String savedLocations[] = null;
		savedLocations = dialogSettings.getArray(DLG_FILE_SETTINGS_LOC_KEY);
		if (savedLocations != null) {
			filename.setItems(savedLocations);
		}

		// browse button
		browse = new Button(container, SWT.NONE);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String file = null;

				FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
				fd.setText("Select OSFP Signature File");
				file = fd.open(); // get the filename from the dialog
				if (file != null) {
					// Unlike the other pages, no ".fp" suffix is appended and the path is not
					// saved to history until Finish.
					filename.setText(file); // file will only be null when a filename is not entered
				}
				// Runs after a cancel too, so an empty field shows the missing-name error.
				updateMessageAndCompleteAndResult();
			}
		});

		// file backup controls
		destGroup = new Group(main, SWT.NONE);
		// The group is hidden and has no children, so no backup options are shown.
		destGroup.setVisible(false);
		destGroup.pack();

		// The outer composite is set as the page control, so the hidden group is inside it.
		setControl(main);
		setPageComplete(false);
	}

	public String getFilePath() {
		String file = filename.getText();
		if ((file != null) && (file.length() > 0)) {
			return file;
		} else {
			return null;
		}
	}

	public String getSaveDirectoryPath() {
		String file = backupFileOrDir.getText();
		if ((file != null) && (file.length() > 0)) {
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Saves the combo choices to the preferences store.
	 * 
	 * @param fileCombo  The combo of file choices.
	 * @param key        The preferences key.
	 */
	private void saveComboChoices(Combo fileCombo, String key) {
		// save the combo values to the plugin preferences
		addFilenameToComboIfNew(fileCombo, fileCombo.getText());
		String comboLocations[] = fileCombo.getItems();
		int numLocationsToSave = comboLocations.length;
		if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
			numLocationsToSave = MAX_SAVE_LOCATIONS;
		}
		String locations[] = new String[numLocationsToSave];
		for (int i = 0; i < numLocationsToSave; i++) {
			locations[i] = comboLocations[i];
		}

		dialogSettings.put(key, locations);
	}

	private void updateMessageAndCompleteAndResult() {

		String file = getFilePath();

		if (file == null) {
			setErrorMessage("A file name is missing");
			// Tell the system that there is not enough information to complete this wizard.
			setPageComplete(false);
			return;
		}

		// Clear the warning message
		setMessage(null, IMessageProvider.WARNING);
		File f = new File(file);
		// Existence is checked before the directory test; any existing non-directory is accepted,
		// with no suffix check.
		if (!f.exists()) {
			setErrorMessage("\"" + file + "\" does not exist");
			// Tell the system that there is not enough information to complete this wizard.
			setPageComplete(false);
			return;
		}
		if (f.isDirectory()) {
			setErrorMessage("\"" + file + "\" is not a file");
			// Tell the system that there is not enough information to complete this wizard.
			setPageComplete(false);
			return;
		}

		// Reset the error message
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Matching is exact and case-sensitive, so the same path typed in a different case is added
	 * again.
	 */
	protected void addFilenameToComboIfNew(Combo fileCombo, String file) {
		String comboLocations[] = fileCombo.getItems();

		for (int i = 0; i < comboLocations.length; i++) {
			if (comboLocations[i].equals(file)) {
				return; // combo contains the current filename
			}
		}
		fileCombo.add(file, 0);
	}

	protected void saveComboDialogSettings() {
		saveComboChoices(filename, DLG_FILE_SETTINGS_LOC_KEY);
	}
}
