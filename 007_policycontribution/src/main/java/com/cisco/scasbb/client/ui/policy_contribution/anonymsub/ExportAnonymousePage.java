/*
 * Lets the user pick one entry from the Anonymous view's editing-domain list whose text starts
 * with "SCE Device", and name a .csv file to export to. createControl filters that list into a
 * checkbox table and adds buttons and a path combo. Every control routes through
 * updateMessageAndCompleteAndResult, which sets the error or warning text and the page-complete
 * flag, and stores the checked entries once the input is valid. checkStateChanged and the buttons
 * each leave at most one entry checked. The owning wizard reads getFileName and getSitesSelected
 * after the page is complete.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IMessageProvider;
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

/**
 * Wizard page for exporting Anonymous
 */
public class ExportAnonymousePage extends WizardPage implements
		ICheckStateListener {

	/**
	 * Both keys start with the fully qualified class name, so they stay distinct from keys built
	 * the same way by other classes.
	 */
	public static final String DLG_SETTINGS_LOC_KEY = ExportAnonymousePage.class
			.getName()
			+ ":LOCATIONS";
	public static final String DLG_SETTINGS_SITE_SEL_KEY = ExportAnonymousePage.class
			.getName()
			+ ":SITES";

	Button browse;;
	Combo filename;

	AnonymSubs view;

	CheckboxTableViewer ctv;

	private Group destGroup;

	private Button destButton;

	private Button selectAllButton;

	private Button deselectAllButton;

	private Button invertSelectionButton;
	/**
	 * Stays null until a button, a check change or a passing validation copies the checked entries
	 * into it.
	 */
	Object[] sitesSelected = null;

	/**
	 * Set in createControl to the number of matching entries; Select Last uses it to index the
	 * final row.
	 */
	int elementsLength = 0;

	private static final int MAX_SAVE_LOCATIONS = 5;

	/**
	 * Create a ExportAnonymousePage
	 * 
	 * @param view
	 *            the current view
	 */
	protected ExportAnonymousePage(AnonymSubs view) {
		// The page name passed to WizardPage; the title and description below are what the dialog
		// shows.
		super("Anonymous Group");
		setTitle("Export Anonymous from file");
		setDescription("This wizard exports a Anonymous groups from a file");
		this.view = view;

	}

	public void createControl(Composite parent) {
		/* Check that the site view still exists */
		if (view == null) {

			// With no view there is nothing to list, so a lone label becomes the page control and
			// the method returns before ctv is created.
			Label l = new Label(parent, SWT.NONE);
			l
					.setText("The Anonymous view is closed - cannot export from it");
			GridData gd = new GridData();
			gd.verticalIndent = 10;
			gd.horizontalAlignment = SWT.LEFT;
			l.setLayoutData(gd);
			setControl(l);
			return;
		}

		/* Read the sites and devices */

		AnonymSubs anonymSubs = view;
		ArrayList domainList = anonymSubs.getEditingDomain();
		int lengthOfEle = anonymSubs.getEditingDomain().size();
		ArrayList sceDevices = new ArrayList();
		// Keeps only entries whose trimmed text starts with "SCE Device": " SCE Device A" is kept,
		// "Subscriber X" is dropped.
		for (int j = 0; j < lengthOfEle; j++) {
			if (domainList.get(j).toString().trim()
					.startsWith("SCE Device")) {
				sceDevices.add(domainList.get(j));
			}
		}

		Object[] elements = sceDevices.toArray();
		elementsLength = elements.length;

		if ((elements == null) || (elements.length == 0)) {
			// With no matching entries the page again shows only a label and never builds the
			// table.
			Label l = new Label(parent, SWT.NONE);
			l.setText("The Anonymous has no sites to export");
			GridData gd = new GridData();
			gd.verticalIndent = 10;
			gd.horizontalAlignment = SWT.LEFT;
			l.setLayoutData(gd);
			setControl(l);
			return;
		}
		/* Top level composite */
		Composite c = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.horizontalAlignment = GridData.CENTER;
		c.setLayoutData(gd);
		c.setLayout(new GridLayout(1, false));

		/* Table *********************************************************************/
		Label headerLabel = new Label(c, SWT.NONE);
		headerLabel.setText("Available sites:");
		gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		headerLabel.setLayoutData(gd);
		/* Use the site list to create the check box viewer */
		ctv = CheckboxTableViewer.newCheckList(c, SWT.BORDER);
		ctv.setContentProvider(new ArrayContentProvider());
		ctv.setInput(elements);
		// The first row starts checked so the page opens with a selection; at least one element
		// exists here because of the check above.
		ctv.setChecked(ctv.getElementAt(0), true);

		gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		gd.horizontalAlignment = GridData.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = 200;
		// The table width follows the wizard shell width less 10 pixels, e.g. a 600-pixel shell
		// gives a 590-pixel table.
		gd.widthHint = getContainer().getShell().getSize().x - 10;
		ctv.getControl().setLayoutData(gd);

		/* Composite to hold button/check controls */
		Composite composite1 = new Composite(c, SWT.NONE);
		composite1.setLayout(new RowLayout());

		/* Select first button */
		selectAllButton = new Button(composite1, SWT.PUSH);
		selectAllButton.setText("  Select First  ");
		RowData rd = new RowData();
		selectAllButton.setLayoutData(rd);
		selectAllButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				// Clearing first leaves exactly the first row checked. Programmatic setChecked
				// does not fire the check listener, so validation is called explicitly.
				// sitesSelected is then refreshed even if validation fails.
				ctv.setAllChecked(false);
				ctv.setChecked(ctv.getElementAt(0), true);
				updateMessageAndCompleteAndResult();

				sitesSelected = ctv.getCheckedElements();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		/* Select last button */
		deselectAllButton = new Button(composite1, SWT.PUSH);
		deselectAllButton.setText("  Select Last  ");
		rd = new RowData();
		deselectAllButton.setLayoutData(rd);
		deselectAllButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				ctv.setAllChecked(false);
				// The index of the last row is the count minus one, e.g. 3 entries give index 2.
				ctv.setChecked(ctv.getElementAt(elementsLength - 1), true);
				updateMessageAndCompleteAndResult();

				sitesSelected = ctv.getCheckedElements();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		/* Deselect all button */
		invertSelectionButton = new Button(composite1, SWT.PUSH);
		invertSelectionButton.setText("  Deselect All  ");
		rd = new RowData();
		invertSelectionButton.setLayoutData(rd);
		invertSelectionButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				// With nothing checked, validation reports "Select any one SCE device" and marks
				// the page incomplete; sitesSelected becomes an empty array.
				ctv.setAllChecked(false);
				updateMessageAndCompleteAndResult();
				sitesSelected = ctv.getCheckedElements();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		/* Export destination ******************************************************************/
		destGroup = new Group(c, SWT.NONE);
		destGroup.setText("Select the export destination:");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.CENTER;
		gd.horizontalAlignment = GridData.FILL;
		destGroup.setLayoutData(gd);
		// Three columns hold the label, the stretching combo and the Browse button on one row.
		destGroup.setLayout(new GridLayout(3, false));

		/* File destination label */
		Label destLabel = new Label(destGroup, SWT.NONE);
		destLabel.setText("Anonymous Destination file path:");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.verticalAlignment = GridData.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		destLabel.setLayoutData(gd);

		/* File destination combo box */
		filename = new Combo(destGroup, SWT.BORDER | SWT.DROP_DOWN);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.CENTER;
		filename.setLayoutData(gd);
		filename.setText("");

		/* Update fields if they changed */
		filename.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateMessageAndCompleteAndResult();
			}
		});

		/* File dialog button */
		destButton = new Button(destGroup, SWT.PUSH);
		destButton.setText("Browse...");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.RIGHT;
		gd.verticalAlignment = GridData.CENTER;
		destButton.setLayoutData(gd);
		destButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(Display.getCurrent()
						.getActiveShell());
				fd.setFilterExtensions(new String[] { "*.csv" });

				/* Update the filename */
				String file = fd.open();
				if (file != null) {
					// ".csv" is appended only when the path has no dot at all: "/tmp/out" becomes
					// "/tmp/out.csv", while "report.txt" is kept as is and then rejected by
					// validation.
					if (file.indexOf(".") == -1) {
						file = file + ".csv";
					}
					addFilenameToComboIfNew(file);
					// setText fires the modify listener, so validation also runs here. The
					// explicit call below covers a cancelled dialog, where file is null.
					filename.setText(file);
				}
				/* Check/set message and completion status */
				updateMessageAndCompleteAndResult();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		/* Set the sizes of the group */
		destGroup.pack();

		/* Listen to table changes */
		ctv.addCheckStateListener(this);

		/* Set completion status */
		updateMessageAndCompleteAndResult();

		setControl(c);
	}

	/*
	 * ======================================================================*
	 * Helpers *
	 * =====================================================================
	 */

	protected void addFilenameToComboIfNew(String file) {
		// Uses exact, case-sensitive string matching, so the same path is never listed twice. A
		// new path goes to index 0, keeping the most recent at the top with no limit on count.
		String[] comboLocations = filename.getItems();
		for (int i = 0; i < comboLocations.length; i++) {
			if (comboLocations[i].equals(file)) {
				return;
			}
		}
		filename.add(file, 0);
	}

	/**
	 * Returns the specified filename
	 * 
	 * @return the specified filename or null if none specified
	 */
	public String getFileName() {
		String file = filename.getText();
		// Empty text counts as no file, so callers receive null rather than "".
		if ((file != null) && (file.length() > 0)) {
			return file;
		} else {
			return null;
		}
	}

	/*
	 * ======================================================================*
	 * Validation *
	 * =====================================================================
	 */

	/**
	 * Update the message, completion status and result
	 */
	private void updateMessageAndCompleteAndResult() {
		/* Require at least one checked device */
		if (ctv.getCheckedElements().length < 1) {
			// The checks run in order (device, then path, then extension) and stop at the first
			// failure, so only one error shows at a time.
			updateStatus("Select any one SCE device");
			return;
		}
		String file = getFileName();
		if (file == null) {
			updateStatus("Export file must be specified");
			return;
		}
		// The suffix test is case-sensitive: "out.CSV" is rejected.
		if (!file.endsWith(".csv")) {
			updateStatus("Please select a file which ends with \".csv\"");
			return;
		}
		updateStatus(null);
		// This is the only path in validation that stores the selection, and it is reached only
		// when every check passes.
		sitesSelected = ctv.getCheckedElements();

		/* No error message, but may have warning message */
		setMessage(null, IMessageProvider.WARNING);

		/* Warn if will overwrite existing file */
		File targetFile = new File(file);
		// An existing file only raises a warning; the page stays complete and the export may
		// proceed.
		if (targetFile.exists()) {
			setMessage("Export will overwrite existing file \"" + file
					+ "\"", IMessageProvider.WARNING);
		}
	}

	/**
	 * Sets the error message to the specified message
	 * 
	 * @param message
	 *            the message
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means no error, so the page is complete exactly when no error text is
		// set.
		setPageComplete(message == null);
	}

	/*
	 * ======================================================================*
	 * Listeners *
	 * =====================================================================
	 */

	/**
	 * Called when the check box state changes; keeps only the element just
	 * checked
	 * 
	 * @param event
	 *            the event
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		// Validation sees the state before it is reduced. If A is checked and the user checks B,
		// both count and pass; only B stays checked afterwards. Unchecking the only checked row
		// leaves none, and validation reports the error.
		updateMessageAndCompleteAndResult();
		ctv.setAllChecked(false);
		ctv.getCheckedElements();
		if (event.getChecked()) {
			ctv.setChecked(event.getElement(), true);
		}
		// The final single or empty selection is stored whether or not validation passed.
		sitesSelected = ctv.getCheckedElements();

	}

	public Object[] getSitesSelected() {
		// May return null if the user never touched the table or buttons and validation has not
		// yet passed.
		return sitesSelected;
	}
}
