/*
 * Builds the one wizard page. It has a combo with history for the protocol pack file, and an
 * optional backup section whose combo asks for a directory or a file, depending on the isDirectory
 * flag given at construction. Every text change, browse or checkbox toggle reruns one validator,
 * which sets the error or warning message and the page-complete state. Combo histories live in the
 * plug-in's dialog settings under per-page keys, at most five entries each, and are reloaded when
 * the controls are built. createControl must run before any getter, because the getters read the
 * widgets directly.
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ProtocolPackInstallationWizardPage extends WizardPage {    
    private Combo filename;
    private Button browse;
    private Group destGroup;
    private Button destButton;
    private Combo backupFileOrDir;
    private Button saveFileButton;
    private boolean isDirectory;
    /**
     * This is the editor plug-in's shared settings store; the key constants below keep this page's
     * histories apart from other entries in it.
     */
    private IDialogSettings dialogSettings = 
    	site_xmlEditorPlugin.getPlugin().getDialogSettings();

    /**
     * Caps how many combo entries saveComboChoices writes back. New entries go in at index 0, so
     * the five kept are the most recently added.
     */
    private static final int MAX_SAVE_LOCATIONS = 5;
    /**
     * Directory and file backup histories use separate keys, so a directory-mode page never offers
     * file paths from a file-mode page, or the reverse.
     */
    private static final String DLG_BACKUP_DIRECTORY_SETTINGS_LOC_KEY =
        ProtocolPackInstallationWizardPage.class.getName()+":SAVE_DIRECTORY_LOCATIONS";
      private static final String DLG_BACKUP_FILE_SETTINGS_LOC_KEY =
	       ProtocolPackInstallationWizardPage.class.getName()+":SAVE_FILE_LOCATIONS";      
    private static final String DLG_FILE_SETTINGS_LOC_KEY =
      ProtocolPackInstallationWizardPage.class.getName()+":FILE_LOCATIONS";
    /**
     * Each name pairs by index with an entry of JAR_FILE_EXTENSIONS, because FileDialog matches
     * filter names and extensions position by position.
     */
    private static final String[] JAR_FILE_EXTENSION_NAMES = { "Protocol " +
        "Pack Files (*.spqi)", "Protocol Pack Jar Files (*.jar)"};
    private static final String[] JAR_FILE_EXTENSIONS = { "*.spqi", "*.jar"};

    protected ProtocolPackInstallationWizardPage(boolean isDirectory) {
        super("Protocol Pack Installation");
        setTitle("Protocol Pack Installation");
        setDescription("This wizard installs a protocol pack on the SCE " +
        		"platforms.");
        this.isDirectory = isDirectory;
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // The outer single column holds two rows: the three-column pack file selector and the
        // backup group below it.
        Composite main = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        main.setLayoutData(gd);

        GridLayout layout = new GridLayout();
        main.setLayout(layout);
        layout.numColumns = 1;

        Composite container = new Composite(main, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);

        layout = new GridLayout();
        container.setLayout(layout);
        // The three columns are the label, the file combo and the browse button.
        layout.numColumns = 3;

        Label label = new Label(container, SWT.NONE);
        label.setText("Select &Protocol Pack File (SPQI):");

        filename = new Combo(container, SWT.DROP_DOWN | SWT.BORDER);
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
        // When no history was stored, getArray returns null and the combo starts with no items.
        String[] savedLocations = (String[])null;
        savedLocations = dialogSettings.getArray(DLG_FILE_SETTINGS_LOC_KEY);
        if(savedLocations != null) {
            filename.setItems(savedLocations);
        }
        
        browse = new Button(container, SWT.NONE);
        browse.setText("B&rowse...");
        browse.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        	    String file = null;
        	    FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
        	    fd.setFilterExtensions(JAR_FILE_EXTENSIONS);
                fd.setFilterNames(JAR_FILE_EXTENSION_NAMES);
        	    fd.setText("Select Protocol Pack Jar File");
        	    file = fd.open();
        	    // A cancelled dialog returns null and leaves the text unchanged; the validator
        	    // still runs either way.
        	    if(file != null) {
            		filename.setText(file);
            		// Recording the history right after a pick keeps the chosen file in the dialog
            		// settings even if the wizard is later cancelled.
            		saveComboDialogSettings();
        	    }
        	    updateMessageAndCompleteAndResult();
        	}
        });
        
        destGroup = new Group(main, SWT.NONE);
        destGroup.setText("Backup the SCE's current service configuration (PQB)");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        destGroup.setLayoutData(gd);
        
        layout = new GridLayout();
        destGroup.setLayout(layout);
        layout.numColumns = 1;
        saveFileButton = new Button(destGroup, SWT.CHECK);
        saveFileButton.setText("&Backup the SCE's current service configuration");
        saveFileButton.setSelection(false);
        // The handler flips each control instead of reading the checkbox. This works only because
        // the combo and its button start disabled while the box starts unchecked, so both stay in
        // step with the checkbox.
        saveFileButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        	    backupFileOrDir.setEnabled(!backupFileOrDir.getEnabled());
        	    destButton.setEnabled(!destButton.getEnabled());
        		updateMessageAndCompleteAndResult();
        	}
        });
        
        Composite c = new Composite(destGroup, SWT.NONE);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.CENTER;        
        gd.horizontalAlignment = GridData.FILL;        
        c.setLayoutData(gd);
        c.setLayout(new GridLayout(3,false));
        Label destLabel = new Label(c, SWT.NONE);
        destLabel.setText("B&ackup " + (isDirectory ? "directory" : "file") +
            ":");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.verticalAlignment = GridData.CENTER;
        gd.horizontalAlignment = GridData.BEGINNING;
        destLabel.setLayoutData(gd);

        backupFileOrDir = new Combo(c, SWT.DROP_DOWN | SWT.BORDER);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.CENTER;
        backupFileOrDir.setLayoutData(gd);
        backupFileOrDir.setText("");
        // Starts disabled to match the unchecked backup box; the checkbox listener depends on this
        // starting state.
        backupFileOrDir.setEnabled(false);
        backupFileOrDir.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });
        savedLocations = dialogSettings.getArray(isDirectory ? 
            DLG_BACKUP_DIRECTORY_SETTINGS_LOC_KEY : 
            DLG_BACKUP_FILE_SETTINGS_LOC_KEY);
        if(savedLocations != null) {
            backupFileOrDir.setItems(savedLocations);
        }
        
        destButton = new Button(c, SWT.NONE);
        destButton.setText("Br&owse...");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = GridData.END;
        gd.verticalAlignment = GridData.CENTER;
        destButton.setLayoutData(gd);
        destButton.setEnabled(false);
        destButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        	    String file = null;
        	    // In directory mode a cancelled dialog returns at once, without revalidating.
        	    if(isDirectory) {
        	        DirectoryDialog dd = new DirectoryDialog(Display.getCurrent().getActiveShell());
        	        dd.setText("Select directory");
        	        file = dd.open();
        	        if(file == null) {
                        return;
                    }
        	    } else {
        	        FileDialog fd = new FileDialog(
        	            Display.getCurrent().getActiveShell());
        	        fd.setFilterExtensions(new String[] {"*.pqb", "*.*"});
        	        fd.setText("Select file");
        	        file = fd.open();
        	        // A path with no dot gets the backup suffix appended; for example,
        	        // "/tmp/backup" becomes "/tmp/backup.pqb", while "/tmp/backup.old" is kept as
        	        // typed.
        	        if(file != null && file.indexOf(".") == -1) {
        	            file += ".pqb";    
        	        }
        	    }
        	    if(file != null) {
        	        backupFileOrDir.setText(file);
        	    }
        	    updateMessageAndCompleteAndResult();
        	}
        });
        destGroup.pack();

        // The outer composite becomes the page control, so the backup group, which is a child
        // of main, is inside it.
        setControl(main);

        // The page starts incomplete, so Finish stays disabled until the validator accepts a pack
        // file.
        setPageComplete(false);
    }
    
    
    /**
     * Empty text maps to null, which the validator reports as a missing file name and the wizard
     * stores as a null path.
     */
    public String getFilePath() {
      String file = filename.getText();
      if((file == null) || (file.length() <= 0) ) {
    	  return null;
      }
      return file;
    }
    
    /**
     * Returns the backup combo's text whether or not backup is checked, or null when it is empty;
     * callers must check isSaveFile as well.
     */
    public String getSaveDirectoryPath() {
      String file = backupFileOrDir.getText();
      if((file == null) || (file.length() <= 0)) {
    	  return null;
      }
      return file;
    }

    public boolean isSaveFile() {
        return saveFileButton.getSelection();
    }
    
    
    /**
     * Adds the current text at the top if it is new, then writes only the first MAX_SAVE_LOCATIONS
     * items under key. For example, with seven items, items 0 to 4 are stored, and the two oldest
     * are left out of the saved list but stay in the open combo.
     */
    private void saveComboChoices(Combo combo, String key) {
        addFilenameToComboIfNew(combo, combo.getText());
        String[] comboLocations = combo.getItems();
        int numLocationsToSave = comboLocations.length;
        if(numLocationsToSave > MAX_SAVE_LOCATIONS) {
            numLocationsToSave = MAX_SAVE_LOCATIONS;
        }
        String[] locations = new String[numLocationsToSave];
        for(int i=0; i<numLocationsToSave; i++) {
            locations[i] = comboLocations[i];
        }
        dialogSettings.put(key, locations);
    }
    
    
    /**
     * Checks run in order and stop at the first failure, which sets an error and marks the page
     * incomplete. First the pack path must be present, must exist and must not be a directory.
     * Only when backup is checked, the backup location must be present and be an existing
     * directory in directory mode, or anything but a directory in file mode.
     */
    private void updateMessageAndCompleteAndResult() {
        String file = getFilePath();
        if(file == null) {
            setErrorMessage("A file name is missing");
            setPageComplete(false);
            return;                    		
    	} 
    	// Clears any earlier warning, so an old overwrite notice does not linger after the inputs
    	// change.
    	setMessage(null, IMessageProvider.WARNING);
    	File f = new File(file);
    	if(!f.exists()) {
    		setErrorMessage("\"" + file + "\" does not exist");
    		setPageComplete(false);
    		return;
    	}
    	if(f.isDirectory()) {
    		setErrorMessage("\"" + file + "\" is not a file");
    		setPageComplete(false);
    		return;
    	}
    	if(isSaveFile()) {
    	    file = getSaveDirectoryPath();
    	    if((file == null) || (file.length() == 0)) {
    	        setErrorMessage("A backup location is missing");
        		setPageComplete(false);
                return;
    	    }
    	    f = new File(file);
    	    if(isDirectory) {
        	    if(!f.exists()) {
        	        setErrorMessage("Directory \"" + file + "\" does not exist");
        	        setPageComplete(false);
        	        return;
        	    }
        	    if(!f.isDirectory()) {
        	        setErrorMessage("\"" + file + "\" is not a directory");
        	        setPageComplete(false);
        	        return;
        	    }
    	    } else {
    	        // In file mode, a backup file that does not exist yet passes; an existing one
    	        // passes too but shows the overwrite warning.
    	        if(f.isDirectory()) {
    	            setErrorMessage("\"" + file + "\" is not a file");
    	            setPageComplete(false);
                    return;	            
    	        }
    	        if(f.exists()) {
    	            setMessage("Backup will overwrite existing file \"" +
    	                file + "\"", IMessageProvider.WARNING);
    	        }
    	    }
    	}
	    // Reached only when every check passed. Clearing the error leaves any overwrite warning
	    // set above visible.
	    setErrorMessage(null);
    	setPageComplete(true);
    }

    /**
     * Uses an exact, case-sensitive match. A new name goes to index 0, so the newest entry comes
     * first and survives the five-entry cut.
     */
    protected void addFilenameToComboIfNew(Combo combo, String filename) {
        String[] comboLocations = combo.getItems();
        for(int i=0; i<comboLocations.length; i++) {
            if(comboLocations[i].equals(filename)) {
                // filename is already known
                return;
            }
        }
        combo.add(filename, 0);
    }
    
    /**
     * Writes both histories. The backup key follows isDirectory, matching the key createControl
     * reads; the pack browse handler and the wizard's performFinish both call this.
     */
    protected void saveComboDialogSettings() {
        saveComboChoices(filename, DLG_FILE_SETTINGS_LOC_KEY);
        saveComboChoices(backupFileOrDir, isDirectory ? 
            DLG_BACKUP_DIRECTORY_SETTINGS_LOC_KEY : 
            DLG_BACKUP_FILE_SETTINGS_LOC_KEY);
    }    
    
}
