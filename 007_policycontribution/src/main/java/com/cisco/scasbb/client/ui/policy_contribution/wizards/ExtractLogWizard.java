package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for fetching the log files from the SCE(s)
 */
public class ExtractLogWizard extends Wizard {
	/**
	 * Used only for the debug message on Finish.
	 */
	private static Category logcat = Category.getInstance(ExtractLogWizard.class);
	// the page showing the user the file options
	private ExtractLogPage page1;

	// indicates that a directory rather than a file is being chosen
	private boolean isDirectory;
	// the file path
	private String filePath;
	// whether to open the files once they are extracted
	private boolean openFile;
	// whether to add the log files for the GUI
	private boolean addConsoleLogFiles;

	// Opens a file chooser wizard
	public ExtractLogWizard(boolean isDirectory) {
		this.isDirectory = isDirectory;

		// Options stay false and the path null until Finish copies them from the page; a cancelled
		// wizard leaves them this way.
		openFile = false;
		addConsoleLogFiles = false;
		this.filePath = null;
		setWindowTitle("Generate Tech Support Info File");
	}

	public void addPages() {
		// The page is built here, not in the constructor, so it exists only once the wizard adds
		// its pages.
		page1 = new ExtractLogPage(isDirectory);
		addPage(page1);
	}

	public boolean performFinish() {
		// The chosen path goes into the history on Finish too.
		page1.saveComboDialogSettings();
		filePath = page1.getFilePath();
		openFile = page1.isOpenFile();
		addConsoleLogFiles = page1.isAddConsoleFiles();
		// Logs only the path and the open flag; the console-log flag is not logged.
		logcat.debug(filePath + " " + openFile);
		return true;
	}

	/**
	 * Get the file path that the extracted log file will be stored in
	 * @return The file path
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Determine whether the files should be opened once they are extracted
	 * @return true if the files should be opened once they are extracted, else false
	 */
	public boolean shouldOpenFile() {
		return openFile;
	}

	/**
	 * Whether to add the GUI console log files to the fetched logs or not
	 * @return true if the GUI console log files should be added to the fetched log files
	 */
	public boolean shouldAddConsoleLogs() {
		return addConsoleLogFiles;
	}
}
