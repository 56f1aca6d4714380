/*
 * Wizard page that lets the user tick one device from the open view's editing domain and choose an
 * existing CSV file to import. createControl builds the list, the selection buttons and the file
 * combo, or a single message label when there is no view or no device. Every user change (a tick,
 * a button, typed text, a browse) runs updateMessageAndCompleteAndResult, which validates the
 * page, records the ticked devices in sitesSelected and saves recent file paths. The wizard reads
 * getFileName and getSitesSelected when it finishes.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ImportAnonymousPage extends WizardPage implements
		ICheckStateListener {
	/**
	 * Dialog-settings key for the recent file paths, prefixed with the class name so it stays
	 * unique within the plugin's shared settings.
	 */
	public static final String DLG_SETTINGS_LOC_KEY = ImportAnonymousPage.class
			.getName()
			+ ":LOCATIONS";

	Button browse;

	Combo filename;

	AnonymSubs view;

	CheckboxTableViewer ctv;

	private Group destGroup;

	private Button destButton;

	private Button selectAllButton;

	private Button deselectAllButton;

	private Button invertSelectionButton;
	
	//this array stores the devices selected by the user
	Object[] sitesSelected = null;
	//number of SCE devices listed on the page
	int elementsLength = 0;
	IDialogSettings dialogSettings = site_xmlEditorPlugin.getPlugin()
			.getDialogSettings();

	/**
	 * Caps how many combo entries saveComboDialogSettings writes out.
	 */
	private static final int MAX_SAVE_LOCATIONS = 5;

	/**
	 * Create a new wizard page instance.
	 * 
	 */
	protected ImportAnonymousPage(AnonymSubs view) {
		super("Import Anonymous Groups");
		setTitle("Import Anonymous Group from file");
		setDescription("This wizard imports a Anonymous Group from a file");
		this.view = view;
	}

	/**
	 * Create the wizard's UI: the list of SCE devices, the selection buttons
	 * and the import file chooser
	 */
	public void createControl(Composite parent) {
		// With no view only a label is shown and ctv stays null, so no validation ever runs;
		// performFinish returns true straight away in that case.
		if(view==null){
			Label messageLabel = new Label(parent,SWT.NONE);
			messageLabel.setText("The Anonymous Goup view is closed - cannot import to it");
			GridData gridData=new GridData();
			gridData.verticalIndent = 10;
			gridData.horizontalAlignment=SWT.LEFT;
			messageLabel.setLayoutData(gridData);
			setControl(messageLabel);
			return;
		}
		AnonymSubs anonymView = view;
		ArrayList domainItems = anonymView.getEditingDomain();
		int lengthOfEle = anonymView.getEditingDomain().size();
		ArrayList sceDevices = new ArrayList();

		// Keeps only domain items whose trimmed text starts with the device label prefix, in their
		// original order.
		for (int j = 0; j < lengthOfEle; j++) {
			if (domainItems.get(j).toString().trim().startsWith("SCE Device")) {
				sceDevices.add(domainItems.get(j));
			}
		}
		Object[] elements = sceDevices.toArray();
		// Stored in a field so the "Select Last" handler can index the final row, e.g. 3 devices
		// give row 2.
		elementsLength = elements.length;
		// An empty device list replaces the page with a message, and the list is never built.
		if (elements == null || elements.length == 0) {
			Label messageLabel = new Label(parent, SWT.NONE);
			
			messageLabel.setText("The Anonymous has no sites to export");
			GridData gridData=new GridData();
			gridData.verticalIndent = 10;
			gridData.horizontalAlignment=SWT.LEFT;
			messageLabel.setLayoutData(gridData);
			setControl(messageLabel);
			return;
		}
		Composite container = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = SWT.CENTER;
		container.setLayoutData(gridData);
		container.setLayout(new GridLayout(1, false));
		
		//adding a label here for the available sites
		Label headerLabel = new Label(container,SWT.NONE);
		headerLabel.setText("Available sites:");
		gridData=new GridData();
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment=SWT.LEFT;
		headerLabel.setLayoutData(gridData);
		
		ctv = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
		ctv.setContentProvider(new ArrayContentProvider());
		ctv.setInput(elements);
		// Starts with the first device ticked, because validation rejects the page when nothing is
		// ticked.
		ctv.setChecked(ctv.getElementAt(0), true);
		gridData=new GridData();
		gridData.verticalAlignment=SWT.CENTER;
		gridData.horizontalAlignment=SWT.CENTER;
		gridData.grabExcessHorizontalSpace=true;
		gridData.heightHint=200;
		// Sizes the list to the wizard shell's width minus 10 pixels.
		gridData.widthHint=getContainer().getShell().getSize().x-10;
		ctv.getControl().setLayoutData(gridData);
		
		Composite buttonBar = new Composite(container,SWT.NONE);
		buttonBar.setLayout(new RowLayout());
		selectAllButton = new Button(buttonBar, SWT.PUSH);
		selectAllButton.setText("  Select First  ");
		RowData rowData=new RowData();
		selectAllButton.setLayoutData(rowData);
		// Clears every tick and ticks row 0, then validates; the trailing assignment also records
		// the selection when validation fails on the file and so returns before recording it.
		selectAllButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				ctv.setAllChecked(false);
				ctv.setChecked(ctv.getElementAt(0), true);
				updateMessageAndCompleteAndResult();
				sitesSelected = ctv.getCheckedElements();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		deselectAllButton = new Button(buttonBar, SWT.PUSH);
		deselectAllButton.setText("  Select Last  ");
		rowData=new RowData();
		deselectAllButton.setLayoutData(rowData);
		deselectAllButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				ctv.setAllChecked(false);
				// Ticks only the last row, found from elementsLength rather than from the viewer.
				ctv.setChecked(ctv.getElementAt(elementsLength - 1), true);
				updateMessageAndCompleteAndResult();
				sitesSelected = ctv.getCheckedElements();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		invertSelectionButton = new Button(buttonBar, SWT.PUSH);
		invertSelectionButton.setText("  Deselect All  ");
		rowData=new RowData();
		invertSelectionButton.setLayoutData(rowData);
		invertSelectionButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// With nothing ticked, validation stops at "Select any one SCE device" and
				// sitesSelected becomes an empty array.
				ctv.setAllChecked(false);
				updateMessageAndCompleteAndResult();
				sitesSelected = ctv.getCheckedElements();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		destGroup = new Group(container, SWT.NONE);
		destGroup.setText("Select the export destination:");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = SWT.FILL;
		destGroup.setLayoutData(gridData);
		destGroup.setLayout(new GridLayout(3, false));
		Label destLabel = new Label(destGroup, SWT.NONE);
		destLabel.setText("Anonymous Destination file path:");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.horizontalAlignment = SWT.LEFT;
		destLabel.setLayoutData(gridData);
		filename = new Combo(destGroup, SWT.DROP_DOWN | SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.CENTER;
		filename.setLayoutData(gridData);
		filename.setText("");

		// Revalidates on every keystroke; each valid state also writes the combo list to dialog
		// settings.
		filename.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				updateMessageAndCompleteAndResult();
			}
		});

		destButton = new Button(destGroup, SWT.PUSH);
		destButton.setText("Browse...");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalAlignment = SWT.END;
		gridData.verticalAlignment = SWT.CENTER;
		destButton.setLayoutData(gridData);
		destButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(Display.getCurrent()
						.getActiveShell());
				// The dialog only filters on *.csv; the chosen path is still checked by
				// validation.
				fileDialog.setFilterExtensions(new String[] {"*.csv" });
				String file = fileDialog.open();
				if (file != null) {
					// A name without any dot gets ".csv" added, e.g. "groups" becomes
					// "groups.csv"; a name with another extension is kept and then rejected by the
					// extension check.
					if (file.indexOf(".") == -1)
						file = file + ".csv";
					addFilenameToComboIfNew(file);
					filename.setText(file);
				}
				// Runs even when the dialog was cancelled and returned null, leaving the text
				// unchanged.
				updateMessageAndCompleteAndResult();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		destGroup.pack();
		ctv.addCheckStateListener(this);
		// Initial validation; with an empty combo the page opens incomplete, showing "Import file
		// must be specified".
		updateMessageAndCompleteAndResult();
		setControl(container);
	}

	/**
	 * Add the current filename to the combo if not already in list
	 * 
	 * @param file
	 */
	protected void addFilenameToComboIfNew(String file) {
		// Exact, case-sensitive string match; new paths go in at index 0, so the newest comes
		// first.
		String[] comboLocations = filename.getItems();
		for (int i = 0; i < comboLocations.length; i++) {
			if (comboLocations[i].equals(file))
				return; // XXX should also compare files as well as
						// strings?
		}
		filename.add(file, 0);
	}

	/**
	 * Update the error message and set the page complete flag
	 */
	private void updateMessageAndCompleteAndResult() {
		// Checks run in a fixed order: a ticked device, non-empty text, a .csv or .CSV ending
		// (mixed case such as .Csv fails), then an existing file; the first failure sets the
		// message, marks the page incomplete and returns.
		if (ctv.getCheckedElements().length < 1) {
			setErrorMessage("Select any one SCE device");
			setPageComplete(false);
			return;
		}
		String file = getFileName();
		if (file == null) {
			setErrorMessage("Import file must be specified");
			setPageComplete(false);
			return;
		}
		if (!file.endsWith(".csv")&&!file.endsWith(".CSV")) {
			setErrorMessage("Please select a \"CSV\" type file - you chose "
					+ file);
			setPageComplete(false);
			return;
		}

		File importFile = new File(file);
		if (importFile.exists() == false) {
			setErrorMessage("File \"" + file
					+ "\" does not exist - please choose a valid file");
			setPageComplete(false);
			return;
		}
		//remember which devices have been selected
		sitesSelected = ctv.getCheckedElements();
		// Only a fully valid page clears the error, enables Finish and saves the recent paths.
		setErrorMessage(null);
		setPageComplete(true);
		saveComboDialogSettings();
	}

	/**
	 * Returns null for empty text, so callers only need a null test.
	 */
	public String getFileName() {
		String file = filename.getText();
		if (file != null && file.length() > 0) {
			return file;
		} else
			return null;
	}

	/**
	 * Persist the current selection in the combo to the dialog settings
	 */
	protected void saveComboDialogSettings() {
		// First ensure current text is in the list
		addFilenameToComboIfNew(filename.getText());

		// Write out up to MAX_SAVE_LOCATIONS to dialog settings
		String[] comboLocations = filename.getItems();
		// The newest paths are at the front, so keeping the first five keeps the most recent, e.g.
		// 7 entries save entries 0 to 4.
		int numLocationsToSave = comboLocations.length;
		if (numLocationsToSave > MAX_SAVE_LOCATIONS)
			numLocationsToSave = MAX_SAVE_LOCATIONS;
		String[] locations = new String[numLocationsToSave];
		for (int i = 0; i < numLocationsToSave; i++)
			locations[i] = comboLocations[i];
		// Replaces the whole stored array each time.
		dialogSettings.put(DLG_SETTINGS_LOC_KEY, locations);
	}


	/**
	 * Update the message and complete status, then keep at most one device
	 * checked: only the element just checked stays checked
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Validates before the ticks are rewritten, so it sees the state the user left, e.g. two
		// rows ticked; all rows are then cleared and only a newly ticked element is ticked again,
		// so unticking leaves none.
		updateMessageAndCompleteAndResult();
		ctv.setAllChecked(false);
		ctv.getCheckedElements();
		if(event.getChecked())
			ctv.setChecked(event.getElement(), true);
		sitesSelected = ctv.getCheckedElements();
	}
	
	/**
	 * Makes available the selected sites
	 * to other classes
	 * @return the devices selected on this page
	 */
	public Object [] getSitesSelected(){
		// Null until a handler or a valid check assigns it, and stays null when the list was never
		// built.
		return sitesSelected;
	}
}
