/*
 * Runs an import wizard that merges protocols from a chosen DSS file into the script open in the
 * editor. addPages adds an error-only page when no script is open, and the file selection page
 * otherwise. That page's button, and its own createControl, pass paths to
 * handleFileSelectionChange, which reads the file through readScript and writes a summary to the
 * shared text widget. A successful read stores the script in importDss and sets
 * isUserSelectionValid, which alone decides canFinish. performFinish then hands importDss to the
 * lifecycle manager's performImport.
 */
package com.lorsaza.apps.dsstool;

import com.lorsaza.apps.dsstool.model.DSScript;
import com.lorsaza.apps.dsstool.model.Protocol;
import com.lorsaza.apps.dsstool.script.ScriptReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportProtocolsWizard extends Wizard implements IImportWizard {
	private static final String PAGE_TITLE = "Import Protocols from One DSS File to Another";

	private static final String[] DSS_FILE_EXTENSIONS = new String[] { 
		"*.dss" //$NON-NLS-1$
	};
	
	private static final String[] DSS_FILE_EXTENSION_NAMES = new String[] { 
		"Dynamic Signatures Script" //$NON-NLS-1$
	};

	WizardPage fileSelectionPage;
	/**
	 * Created by FileSelectionPage.createControl; nothing here may use it before the page control
	 * exists.
	 */
	protected Text dssInfoText;

	/**
	 * Holds the absolute path of the last valid selection, and is empty after a failed or cleared
	 * one.
	 */
	protected String userSelectedFilename = ""; //$NON-NLS-1$

	protected DSScript importDss = null;

	/**
	 * Written only by handleFileSelectionChange's empty-name branch and by showDssInfo's finally
	 * block; canFinish returns it unchanged.
	 */
	protected boolean isUserSelectionValid = false;

	/**
	 * Reachable only when canFinish is true, so importDss holds a script that was read and
	 * summarised successfully.
	 */
	public boolean performFinish() {
		DssToolPlugin.getDefaultDSSToolApp().getLifecycleManager().performImport(importDss);
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(PAGE_TITLE);
	}

	public void addPages() {
		DSScript script = DssToolPlugin.getDefaultDSSToolApp().getActiveScript();
		// With no open script there is nothing to merge into. Only a page that never advances and
		// shows an error is added, and canFinish stays false because isUserSelectionValid starts
		// false.
		if (script == null) {
			WizardPage noOpenPolicyPage = getNoOpenDssPage();
			noOpenPolicyPage.setTitle(getPageTitle());
			addPage(noOpenPolicyPage);
			return;
		}

		createFileSelectionPage();
		addPage(fileSelectionPage);
	}

	protected String getPageTitle() {
		return PAGE_TITLE;
	}

	protected WizardPage getNoOpenDssPage() {
		WizardPage page = new WizardPage("NoOpenDss") { //$NON-NLS-1$
			public boolean canFlipToNextPage() {
				return false;
			}

			public void createControl(Composite parent) {
				setErrorMessage("Cannot import - there is no DSS open in the signature editor"); //$NON-NLS-1$
				setControl(new Composite(parent, SWT.NONE));
			}
		};

		page.setTitle(PAGE_TITLE);

		return page;
	}

	protected void createFileSelectionPage() {
		fileSelectionPage = new FileSelectionPage(this, "SelectDssFile"); //$NON-NLS-1$
		fileSelectionPage.setTitle(PAGE_TITLE);
		fileSelectionPage.setDescription("Select a DSS file containing the protocols you would like to import"); //$NON-NLS-1$
	}

	protected void handleFileSelectionChange(String userSelectedFilename) {
		// A null path means the file dialog was cancelled, so the current selection and its state
		// are left unchanged.
		if (userSelectedFilename == null)
			return;

		if (userSelectedFilename.length() == 0) {
			showNoFileSelected();

			isUserSelectionValid = false;
			fileSelectionPage.setPageComplete(false);

			return;
		}

		showDssInfo(new File(userSelectedFilename));
	}

	private void showNoFileSelected() {
		dssInfoText.setText("No file has been selected."); //$NON-NLS-1$
	}

	private void showDssInfo(File file) {
		// Starts false, so an early return from either catch block still goes through the finally
		// block. That block then clears the stored filename, marks the page incomplete and
		// replaces the text with the no-file message, while the error set in the catch stays in
		// the page header.
		boolean changevalidStateTo = false;
		try {

			DSScript script = null;
			try {
				script = readScript(file);
			} catch (FileNotFoundException e) {
				fileSelectionPage.setErrorMessage("Failed to load DSS: File not found."); //$NON-NLS-1$
				return;
			} catch (Exception e) {
				fileSelectionPage.setErrorMessage("Failed to load DSS: " + e.getMessage()); //$NON-NLS-1$
				return;
			}

			StringWriter writer = new StringWriter();
			PrintWriter info = new PrintWriter(writer);

			info.println("DSS File: " + file.getName()); //$NON-NLS-1$
			info.println(""); //$NON-NLS-1$
			info.println("Script Name: " + script.getName()); //$NON-NLS-1$
			info.print("Version: " + script.getVersionMajor()); //$NON-NLS-1$
			String verMinor = script.getVersionMinor();
			if (verMinor != null && verMinor.length() > 0)
				info.print("." + script.getVersionMinor()); //$NON-NLS-1$
			info.print(" build " + script.getBuildMajor()); //$NON-NLS-1$
			if (verMinor != null && verMinor.length() > 0)
				info.print("." + script.getBuildMinor()); //$NON-NLS-1$
			info.println(""); //$NON-NLS-1$
			info.print("Created for SCA BB version: "); //$NON-NLS-1$
			String appVer = script.getAppVersion();
			info.println(appVer == null ? "unknown" : appVer); //$NON-NLS-1$
			info.println("Description: "); //$NON-NLS-1$
			String description = script.getDescription();
			if (description != null && description.length() > 0)
				info.println(description);
			info.println(""); //$NON-NLS-1$
			info.println("The DSS contains signatures for the following protocols:"); //$NON-NLS-1$
			Iterator iter = script.getProtocols().iterator();
			while (iter.hasNext()) {
				info.println(((Protocol) iter.next()).getName());
			}

			dssInfoText.setText(writer.getBuffer().toString());

			changevalidStateTo = true;
			// Only reached once the whole summary is built. On failure importDss keeps its earlier
			// value, but canFinish is false.
			importDss = script;
		} finally {
			isUserSelectionValid = changevalidStateTo;
			userSelectedFilename = isUserSelectionValid ? file.getAbsolutePath() : ""; //$NON-NLS-1$
			fileSelectionPage.setPageComplete(changevalidStateTo);

			if (!isUserSelectionValid)
				showNoFileSelected();
		}
	}

	protected String openFileDialog(Shell shell) {
		FileDialog openFileDialog = new FileDialog(shell, SWT.OPEN);

		openFileDialog.setFilterExtensions(DSS_FILE_EXTENSIONS);
		openFileDialog.setFilterNames(DSS_FILE_EXTENSION_NAMES);

		return openFileDialog.open();
	}

	/**
	 * Configures the given button, setting the given label text and a width of
	 * at least the given width hint. Also ensures the button has the
	 * appropriate font.
	 */
	final void configButton(int widthHint, Button button, String text) {
		button.setText(text);
		Dialog.applyDialogFont(button);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		Point minButtonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Uses the hint or the button's preferred width, whichever is larger; for example, a
		// 90-pixel hint and a 75-pixel text width give 90.
		data.widthHint = Math.max(widthHint, minButtonSize.x);
		button.setLayoutData(data);
	}

	public boolean canFinish() {
		return isUserSelectionValid;
	}
	
	protected DSScript readScript(File file) throws Exception {
		ScriptReader reader = null;
		try {
			reader = new ScriptReader(file);
			return reader.read();
		} finally {
			if (reader != null)
				reader.close();
		}
	}
}
