package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Page for selecting the filename (file or directory) to extract the logs to, whether the individual files are opened once zipped and whether to add GUI log files.
 */
public class ExtractLogPage extends WizardPage {
	/**
	 * Files and directories use separate keys so the two histories never mix.
	 */
	public static final String DLG_DIRECTORY_SETTINGS_LOC_KEY = ExtractLogPage.class.getName() + ":DIRECTORY_LOCATIONS";
	public static final String DLG_FILE_SETTINGS_LOC_KEY = ExtractLogPage.class.getName() + ":FILE_LOCATIONS";
	Combo filename;
	/**
	 * True asks for a target directory for several devices; false asks for a single output file.
	 */
	boolean isDirectory;
	Button openFileButton;
	Button addConsoleLogsButton;
	Button browse;
	IDialogSettings dialogSettings;
	private static final int MAX_SAVE_LOCATIONS = 5;

	protected ExtractLogPage(boolean isDirectory) {
		super("Generate Tech Info");
		dialogSettings = site_xmlEditorPlugin.getPlugin().getDialogSettings();
		this.isDirectory = isDirectory;
		setTitle("Extracts the logs from the " + (isDirectory ? "devices" : "device"));
		setDescription("Extracting the logs from the " + (isDirectory ? "devices" : "device"));
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;

		Label label = new Label(container, SWT.NULL);
		label.setText("Select " + (isDirectory ? "directory" : "file") + " to extract to:");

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

		// get the saved filename combo values from the plugin preferences
		String savedLocations[] = null;
		if (isDirectory) {
			savedLocations = dialogSettings.getArray(DLG_DIRECTORY_SETTINGS_LOC_KEY);
		} else {
			savedLocations = dialogSettings.getArray(DLG_FILE_SETTINGS_LOC_KEY);
		}
		if (savedLocations != null) {
			filename.setItems(savedLocations);
		}
		browse = new Button(container, SWT.LEFT);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String file = null;
				if (isDirectory) {
					DirectoryDialog dd = new DirectoryDialog(Display.getCurrent().getActiveShell());
					dd.setText("Select directory");
					file = dd.open();

					if (file == null) {
						// Cancelling the directory dialog returns early without revalidating,
						// unlike the file branch.
						return;
					}
				} else {
					FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
					fd.setFilterExtensions(new String[] { "*.zip", "*.*" });
					fd.setText("Select file");
					file = fd.open();

					// append the default file suffix to the file name if there isn't one
					if (file != null) {
						if (file.indexOf(".") == -1) {
							// A bare name gets ".zip", the first filter, added; names with any dot
							// are left as typed.
							file = file + ".zip";
						}
					}
				}
				if (file != null) {
					filename.setText(file);
					// Browsed paths are stored in the history right away, before Finish.
					saveComboDialogSettings();
				}
				updateMessageAndCompleteAndResult();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		addConsoleLogsButton = new Button(container, SWT.CHECK);
		addConsoleLogsButton.setText("Add GUI Console log files");
		addConsoleLogsButton.setSelection(true);

		// Two empty labels fill the remaining two columns so the next checkbox starts on a new
		// row.
		label = new Label(container, SWT.NULL);
		label = new Label(container, SWT.NULL);

		openFileButton = new Button(container, SWT.CHECK);
		openFileButton.setText("Open file after it is fetched");
		openFileButton.setSelection(false);

		setControl(container);
		setPageComplete(false);
	}

	protected void addFilenameToComboIfNew(String file) {
		String comboLocations[] = filename.getItems();

		for (int i = 0; i < comboLocations.length; i++) {
			if (comboLocations[i].equals(file)) {
				return; // combo contains the current filename
			}
		}
		// New paths are inserted at the front so the stored first five are the newest.
		filename.add(file, 0);
	}

	private void updateMessageAndCompleteAndResult() {
		String file = getFilePath();

		if (file == null) {
			setErrorMessage("Please select a " + (isDirectory ? "directory" : "file"));
			setPageComplete(false);
			return;
		}
		// Clears any overwrite warning from an earlier path before checking this one.
		setMessage(null, IMessageProvider.WARNING);

		File f = new File(file);
		// In file mode, the target need not exist; only a directory is rejected.
		if (!isDirectory && f.isDirectory()) {
			setErrorMessage(" \"" + file + "\" is not a file - please choose a valid file");
			setPageComplete(false);
			return;
		}
		if (!isDirectory && (f.exists())) {
			// An existing file is only a warning: the page can still finish and the file will be
			// overwritten.
			setMessage("Extract log will overwrite existing file \"" + file + "\"", IMessageProvider.WARNING);
		}
		// In directory mode the directory must already exist.
		if (isDirectory && f.isDirectory() == false) {
			setErrorMessage(" \"" + file + "\" is not a directory - please choose a valid directory");
			setPageComplete(false);
			return;
		}
		// Clearing the error leaves any overwrite warning set above still visible.
		setErrorMessage(null);
		setPageComplete(true);
	}

	/**
	 * Gets the filename or directory name that the extracted log files are stored in
	 * @return The file name
	 */
	public String getFilePath() {
		String file = filename.getText();
		if ((file != null) && (file.length() > 0)) {
			return file;
		} else {
			return null;
		}
	}

	protected void saveComboDialogSettings() {
		// save the combo values to the plugin preferences
		addFilenameToComboIfNew(filename.getText());
		String comboLocations[] = filename.getItems();
		int numLocationsToSave = comboLocations.length;
		// Only the first five combo items are stored.
		if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
			numLocationsToSave = MAX_SAVE_LOCATIONS;
		}
		String locations[] = new String[numLocationsToSave];
		for (int i = 0; i < numLocationsToSave; i++) {
			locations[i] = comboLocations[i];
		}
		if (isDirectory) {
			dialogSettings.put(DLG_DIRECTORY_SETTINGS_LOC_KEY, locations);
		} else {
			dialogSettings.put(DLG_FILE_SETTINGS_LOC_KEY, locations);
		}
	}

	/**
	 * Whether to open the file after it is fetched or not
	 * @return true if the file should be opened once it is fetched, else false
	 */
	public boolean isOpenFile() {
		return openFileButton.getSelection();
	}

	/**
	 * Whether to add the GUI console log files to the fetched logs or not
	 * @return true if the GUI console log files should be added to the fetched logs
	 */
	public boolean isAddConsoleFiles() {
		return addConsoleLogsButton.getSelection();
	}
}
