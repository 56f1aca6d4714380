/*
 * Wraps a single protocol pack installation page in a JFace wizard. When the user finishes, it
 * copies the page's chosen pack path, backup flag and backup location into fields that callers
 * read afterwards through the getters. Until performFinish runs, those getters return null and
 * false.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards;

import org.eclipse.jface.wizard.Wizard;

public class ProtocolPackInstallationWizard extends Wizard {
    
    private boolean isDirectory;
    private String filePath;
    private boolean saveFile;
    private String saveDirectoryPath;
    private ProtocolPackInstallationWizardPage page1;

     public ProtocolPackInstallationWizard(boolean isDirectory) {              
        this.isDirectory = isDirectory;
        saveFile = false;
        filePath = null;
        saveDirectoryPath = null;
        setWindowTitle("Protocol Pack Installation");
    }

    public void addPages() {
        page1 = new ProtocolPackInstallationWizardPage(isDirectory);
        addPage(page1);
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    public String getSaveDirectoryPath() {
        return saveDirectoryPath;
    }

    /**
     * Saves the page's combo histories first and then takes a snapshot of its values. It always
     * returns true, so Finish always closes the wizard.
     */
    public boolean performFinish() {
        page1.saveComboDialogSettings();
        filePath = page1.getFilePath();
        saveFile = page1.isSaveFile();
        saveDirectoryPath = page1.getSaveDirectoryPath();
        return true;
    }
    
    public boolean shouldSaveFile() {
        return saveFile;
    }
}
