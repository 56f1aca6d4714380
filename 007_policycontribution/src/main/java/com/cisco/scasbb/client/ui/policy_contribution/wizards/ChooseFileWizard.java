package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for choosing a file to open
 */
public class ChooseFileWizard extends Wizard{
	// the page showing the user the file options
	private ChooseFilePage page1;

	// the file path
	private String filePath;
	
	// Opens a file chooser wizard
	public ChooseFileWizard(String title, String fileSuffix, String fileDescription, String actionDescription) {
		page1 = new ChooseFilePage(title, fileSuffix, fileDescription, actionDescription);

		this.filePath = null;
		setWindowTitle(title);
	}

	public void addPages() {

		addPage(page1);
	}

	public String getFilePath() {
		return filePath;
	}
	
	public boolean performFinish() {
		// The current text is saved to the history on Finish as well as on browse.
		page1.saveComboDialogSettings();
		// Null when the field is empty; getFilePath on the wizard stays null until Finish runs.
		filePath = page1.getFilePath();
		return true;
	}
}
