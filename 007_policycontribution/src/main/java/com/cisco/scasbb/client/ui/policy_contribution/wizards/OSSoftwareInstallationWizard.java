package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for installing OS Fingerprinting Signatures on SCEs
 */
public class OSSoftwareInstallationWizard extends Wizard {
	// the page showing the user the file options
	private OSSoftwareInstallationWizardPage page1;

	// the selected signature file path
	private String filePath;

	// the directory the old files will be moved to
	private String saveDirectoryPath;

	private boolean isDirectory;
	/**
	 * Never set after construction, so shouldSaveFile always returns false.
	 */
	private boolean saveFile;

	// Opens a file chooser wizard
	public OSSoftwareInstallationWizard(boolean isDirectory) {
		this.isDirectory = isDirectory;

		// sets the initial values to false and null
		saveFile = false;
		this.filePath = null;
		// No code here sets this, so getSaveDirectoryPath always returns null.
		this.saveDirectoryPath = null;
		setWindowTitle("Update OS Fingerprinting Signature");
	}

	public void addPages() {
		page1 = new OSSoftwareInstallationWizardPage(isDirectory);
		addPage(page1);
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Get the filepath of the directory where the old OSFP signature files are moved to
	 * 
	 * @return directory path for the old OSFP file
	 */
	public String getSaveDirectoryPath() {
		return this.saveDirectoryPath;
	}

	public boolean performFinish() {
		page1.saveComboDialogSettings();
		// Only the signature path is copied; the backup fields keep their initial values.
		filePath = page1.getFilePath();
		return true;
	}

	public boolean shouldSaveFile() {
		return this.saveFile;
	}

}
