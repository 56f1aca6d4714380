/*
 * Lets the user pick an existing file with a given suffix, from a combo of recently used paths or
 * a file dialog, and keeps up to five recent paths in the plugin's dialog settings under a key per
 * suffix. createControl must run first, because it builds the combo that every other method reads.
 * Typing in the combo or choosing a file revalidates the path, sets the page's error text and
 * decides whether the page is complete. saveComboDialogSettings moves the current text to the
 * front of the list if it is new and stores the first five entries.
 */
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
import org.eclipse.swt.widgets.Label;

public class ChooseFilePage extends WizardPage {
	
	/**
	 * The file suffix is appended to this prefix, so each suffix keeps its own history list.
	 */
	public static final String DLG_FILE_SETTINGS_LOC_KEY = ChooseFilePage.class.getName() + ":FILE_LOCATIONS_";
	
	private static final int MAX_SAVE_LOCATIONS = 5;

	private Combo filename;
	private String fileSuffix;
	private String fileDescription;
	private String actionDescription;
	private Button browse;
	private IDialogSettings dialogSettings;
	
	protected ChooseFilePage(String title, String fileSuffix, String fileDescription, String actionDescription) {
		super(title);
		// The settings object is fetched once and is the plugin-wide store, so other pages that
		// use the same keys see the same values.
		this.dialogSettings = site_xmlEditorPlugin.getPlugin().getDialogSettings();
		this.fileSuffix = fileSuffix;
		this.fileDescription = fileDescription;
		this.actionDescription = actionDescription;
		// For example, description "Policy" and suffix "xml" give the title "Select Policy File
		// (XML)".
		setTitle(getSelectFileMessage());
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;

		// label showing instructions about what action is occurring
		Label desc = new Label(container, SWT.WRAP);
		desc.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		desc.setText(actionDescription);

		// choose filename group label
		Label label = new Label(container, SWT.NULL);
		// The leading ampersand makes the first letter of the label a keyboard mnemonic.
		label.setText("&" + getSelectFileMessage() + ":");

		// filename entry field
		filename = new Combo(container, SWT.BORDER | SWT.DROP_DOWN);
		GridData gd2 = new GridData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.horizontalAlignment = GridData.FILL;
		gd2.verticalAlignment = GridData.CENTER;
		filename.setLayoutData(gd2);
		filename.setText("");
		filename.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit, including setText from the browse button, revalidates, so the page's
				// completion always follows the current text.
				updateMessageAndCompleteAndResult();
			}
		});

		// get the saved combo values from the plugin preferences
		String savedLocations[] = null;
		// getArray returns null when nothing was stored yet for this suffix, so the combo then
		// starts empty.
		savedLocations = dialogSettings.getArray(DLG_FILE_SETTINGS_LOC_KEY + fileSuffix);
		if (savedLocations != null) {
			filename.setItems(savedLocations);
		}

		// browse button
		browse = new Button(container, SWT.NONE);
		browse.setText("&Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String file = null;

				FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
				String filter = "*." + fileSuffix;
				fd.setFilterExtensions(new String[] { filter, "*.*" });
				fd.setFilterNames(new String[] { fileDescription + " Files (" + filter + ")", "All Files (*.*)" });
				fd.setText(getSelectFileMessage());

				file = fd.open();

				// append the default file suffix to the file name if there isn't one
				if (file != null) {
					// Any dot in the whole path blocks the append, including a dot in a directory
					// name; "C:\logs\out" with suffix "xml" becomes "C:\logs\out.xml".
					if (file.indexOf(".") == -1) {
						file = file + "." + fileSuffix;
					}
				}
				if (file != null) {
					filename.setText(file);
					// setText has already revalidated through the modify listener; this only
					// records the chosen path in the history.
					saveComboDialogSettings();
				}
				// This also runs when the dialog is cancelled, so the message reflects whatever
				// text is still in the combo.
				updateMessageAndCompleteAndResult();
			}
		});

		setControl(container);
		// The page stays incomplete until the first validation passes.
		setPageComplete(false);
	}

	// get the selected file path
	public String getFilePath() {
		String file = filename.getText();
		// Empty text becomes null, and the validation reports null as no selection.
		if ((file != null) && (file.length() > 0)) {
			return file;
		} else {
			return null;
		}
	}

	private String getSelectFileMessage() {
		return "Select " + fileDescription + " File (" + this.fileSuffix.toUpperCase() + ")";
	}

	private void updateMessageAndCompleteAndResult() {
		String file = getFilePath();

		if (file == null) {
			setErrorMessage(getSelectFileMessage());
			setPageComplete(false);
			return;
		}

		// Clears any earlier message before the checks below set a new error.
		setMessage(null, IMessageProvider.WARNING);  // set to no value, so warning message won't show up
		File f = new File(file);
		if (f.isDirectory()) {
			setErrorMessage(" \"" + file + "\" is not a file - select a valid file");
			setPageComplete(false);
			return;
		}
		if (!f.exists()) {
			setErrorMessage(" \"" + file + "\" does not exist - select a valid file");
			setPageComplete(false);
			return;
		}
		// The test is case-insensitive and only checks the end of the name, so "report.XML" passes
		// for suffix "xml".
		if (!f.getName().toLowerCase().endsWith(this.fileSuffix.toLowerCase())) {  // ensure that file is the correct type
			setErrorMessage(" \"" + file + "\" is not a valid file - select a valid file");
			setPageComplete(false);
			return;
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	protected void addFilenameToComboIfNew(String file) {
		String comboLocations[] = filename.getItems();

		for (int i = 0; i < comboLocations.length; i++) {
			if (comboLocations[i].equals(file)) {
				return; // combo contains the current filename
			}
		}
		// New paths go in at index 0, so the list runs newest first and the trim below drops the
		// oldest.
		filename.add(file, 0);
	}

	protected void saveComboDialogSettings() {
		// save the combo values to the plugin preferences
		addFilenameToComboIfNew(filename.getText());
		String comboLocations[] = filename.getItems();
		int numLocationsToSave = comboLocations.length;
		// With seven items, only the first five, the most recent, are saved.
		if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
			numLocationsToSave = MAX_SAVE_LOCATIONS;
		}
		String locations[] = new String[numLocationsToSave];
		for (int i = 0; i < numLocationsToSave; i++) {
			locations[i] = comboLocations[i];
		}

		// put replaces the whole stored array for this suffix.
		dialogSettings.put(DLG_FILE_SETTINGS_LOC_KEY + fileSuffix, locations);
	}
}
