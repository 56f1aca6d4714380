/*
 * Wizard page where the user picks the file to import and chooses between two import formats. The
 * file combo lists recently used paths, saved in the plugin's dialog settings under a key for each
 * file type. Every change to the combo text re-runs validation, which sets the error message and
 * page completion, and on success saves up to five paths. The format radio buttons are enabled
 * only for some `whichPart`/`whichFlavor` values read from the wizard's previous page. The wizard
 * reads `isNewFormat` and `file` when it runs the import.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ImportServConfSelectionPage extends WizardPage
{
    /**
     * The combo text is the path being validated; its items are remembered paths, with new ones
     * inserted at the top.
     */
    protected Combo filename;
    protected Button browse;
    /**
     * Prefix for the settings key; the file type is appended, so for "csv" the key is the class
     * name followed by ":LOCATIONS.csv".
     */
    public static final String DLG_SETTINGS_LOC_KEY = ImportServConfSelectionPage.class
                    .getName() + ":" + "LOCATIONS" + ".";
   /**
    * Assigned only after the extension and name checks pass, just before the existence check; the
    * wizard's import job reads it as the source path.
    */
   protected String file;
   IDialogSettings dialogSettings = EngagePlugin.getDefault().getDialogSettings();
   private String fileType;
   private Button oldButton;
   private Button newButton;
   /**
    * Starts false to match the preselected Standard Format button; the radio listeners keep it in
    * step with the buttons.
    */
   protected boolean isNewFormat;
   private static final int MAX_SAVE_LOCATIONS = 5;
   private static final String oldFormatText = "Standard Format";
   private static final String newFormatText = "Easy Format";
    
    public ImportServConfSelectionPage(String fileType) {
        super("Import Service Configuration");
        setTitle("Import Service Configuration Part from File");
        setDescription("This wizard imports service configuration parts from a file");
        this.fileType = fileType;
    }

    /**
     * Builds the format group and the file group, restores the saved paths and runs one validation
     * so the page opens with a prompt.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);        
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 3;
        
        Group importType = new Group(container, SWT.NONE);
        importType.setText("Select the format to Import");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = SWT.LEFT;
        importType.setLayoutData(gd);
        GridLayout layout1 = new GridLayout();
        importType.setLayout(layout1);
        layout.numColumns = 1;
        oldButton = new Button(importType,SWT.RADIO); 
        oldButton.setText(oldFormatText);
        oldButton.setSelection(true);
        newButton = new Button(importType,SWT.RADIO);
        newButton.setText(newFormatText);
        //Enable the Old & new format options only for few cases
        IWizard wizard  = getWizard();
        // The cast below assumes the page added before this one is an `ImportServConfChoosePart`,
        // which holds in `ImportServConfWizard` because its `addPages` adds that page first.
        if (wizard instanceof ImportServConfWizard)
        {
          ImportServConfChoosePart partSel = (ImportServConfChoosePart) wizard.getPreviousPage(this);
          boolean isCorrectFlavor = partSel.whichFlavor == 2 ||
                          partSel.whichFlavor == 4 ;
          // Enabled for part 3 with flavor 2 or 4, for part 2 with any flavor, or for flavor 71 or
          // 72 with any part; for example, part 1 with flavor 2 leaves both buttons disabled.
          if ((partSel.whichPart == 3 &&  isCorrectFlavor)  ||
                          partSel.whichPart == 2 ||
                          partSel.whichFlavor==71 ||
                          partSel.whichFlavor==72 )
          {
            oldButton.setEnabled(true);
            newButton.setEnabled(true);
          } else
          {
            oldButton.setEnabled(false);
            newButton.setEnabled(false);  
          }
        } else
        {
          oldButton.setEnabled(false);
          newButton.setEnabled(false);
        }
        // SWT fires these only on user clicks, so the programmatic selection changes elsewhere set
        // `isNewFormat` by hand.
        newButton.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e) 
          {
            isNewFormat = true;
          }
        });
        oldButton.addSelectionListener(new SelectionAdapter()
        {
          public void widgetSelected(SelectionEvent e) 
          {
            isNewFormat = false;
          }
        });
        Group destGroup = new Group(container, SWT.NONE);
        destGroup.setText("Select the import destination:");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.CENTER;            
        gd.horizontalAlignment = GridData.FILL;
        destGroup.setLayoutData(gd);
        destGroup.setLayout(new GridLayout(3, false));
        Label label = new Label(destGroup, SWT.NULL);
        label.setText("Select a " + fileType.toUpperCase() + " file:");
        filename = new Combo(destGroup, SWT.BORDER | SWT.DROP_DOWN);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.CENTER;            
        filename.setLayoutData(gd);    
        filename.setText("");
        // Each edit, including typing a path, re-validates and may save the dialog settings.
        filename.addModifyListener(new  ModifyListener() 
            					{		
        	         			  public void modifyText(ModifyEvent e) 
        	         			  {
        	         			      updateMessageAndCompleteAndResult();
        	         			  }
            					});
        // `getArray` returns null when nothing was saved for this file type, so the combo then
        // starts empty.
        String[] savedLocations = dialogSettings.getArray( DLG_SETTINGS_LOC_KEY + fileType );
        if ( savedLocations != null )
        {
          filename.setItems(savedLocations);
        }
        browse = new Button(destGroup, SWT.PUSH);
        browse.setText("Browse...");
        browse.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
                // Filters the dialog to the page's extension, for example "*.csv".
                fd.setFilterExtensions(new String[] { "*." + fileType });
                String file = fd.open();
                if (file != null) {
                  // `fd.open()` returns null on cancel, so the combo is left unchanged; `setText`
                  // then fires the modify listener, which validates the chosen path.
                  addFilenameToComboIfNew(file);

                  filename.setText(file);
                }
                updateMessageAndCompleteAndResult();
            }        
        });
        // With the empty combo text this shows "Please select a file"; the page is then forced
        // incomplete until a valid path is entered.
        updateMessageAndCompleteAndResult();
        setControl(container);        
        setPageComplete(false);
    }

    /**
     * Uses an exact, case-sensitive string comparison, so paths differing only in case are kept as
     * separate entries.
     */
    protected void addFilenameToComboIfNew(String file)
    {
      String[] comboLocations = filename.getItems();
      for (int j = 0; j < comboLocations.length; j++)
      {
        if ( comboLocations[j].equals(file) )
        {
          return;
        }
      }
      // not found, so add
      filename.add(file, 0);
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure: empty text, wrong extension, the
     * reserved name, then existence on disk. For example, "a.txt" with type "csv" fails the second
     * check.
     */
    protected void updateMessageAndCompleteAndResult() {
        String file = getFileName();
        if (file == null) {
            setErrorMessage("Please select a file");
            setPageComplete(false);
            return;
        }
        if (!file.endsWith("." + fileType))
        {
         setErrorMessage("Please select a \"" + fileType.toUpperCase() + 
                         "\" type file - you chose " + file);
         setPageComplete(false);          
         return;
        }
        // Matches by suffix, so both "/data/Default Zone.csv" and "MyDefault Zone.csv" are
        // rejected.
        if (file.endsWith("Default Zone.csv"))
        {
          String fileName = "Default Zone.csv";
          setErrorMessage("File \"" + fileName + "\" cannot be imported - please choose a valid file");
          setPageComplete(false);
          return;
        }
        this.file = file;
        File f = new File(file);
        if ( !f.exists() )
        {
          setErrorMessage("File \"" + file + "\" does not exist - please choose a valid file");
          setPageComplete(false);          
          return;          
        }
        
        setErrorMessage(null);
        setPageComplete(true);
        // Dialog settings are written only after a path passes every check.
        saveComboDialogSettings();
    }

    /**
     * Returns null instead of an empty string, so callers need only a null check.
     */
    public String getFileName() 
    {
      String file = filename.getText();
      if (file == null || file.length() <= 0)
      {
          return null;
      }
      return file;
    }
    
    /**
     * The current text is added first, so the stored list always begins with the latest valid path
     * when that path was new.
     */
    protected void saveComboDialogSettings()
    {
      addFilenameToComboIfNew(filename.getText());
      String[] comboLocations = filename.getItems();
      int numLocationsToSave = comboLocations.length;
      // For example, seven combo items save only the first five, which are the most recently
      // added.
      if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
        numLocationsToSave = MAX_SAVE_LOCATIONS;
      }
      String[] locations = new String[numLocationsToSave];
      for (int i = 0; i < numLocationsToSave; i++) {
        locations[i] = comboLocations[i];
      }
      dialogSettings.put(DLG_SETTINGS_LOC_KEY + fileType, locations );
    }

    /**
     * Recomputes the format buttons from the previous page's current choice; when they are
     * disabled, the selection is forced back to Standard Format.
     */
    public void updateOldNewButtons()
    {
      try
      {
        ImportServConfWizard wizard  = (ImportServConfWizard)getWizard();
        ImportServConfChoosePart partSel = (ImportServConfChoosePart) wizard.getPreviousPage(this);
        
        // This condition differs from the one in `createControl`: here, part 3 needs flavor 2, 71
        // or 72, and flavors 71 and 72 alone enable nothing. For example, part 3 with flavor 4 is
        // disabled here.
        if (( partSel.whichPart == 3 &&  ( partSel.whichFlavor == 2
                                          || partSel.whichFlavor==71||
                        partSel.whichFlavor==72) 
                        )||  partSel.whichPart == 2)
        {
          oldButton.setEnabled(true);
          newButton.setEnabled(true);
        } else
        {
          // Calling setSelection does not fire the selection listeners, so isNewFormat is reset
          // here as well.
          oldButton.setSelection(true);
          isNewFormat = false;
          newButton.setSelection(false);
          oldButton.setEnabled(false);
          newButton.setEnabled(false);
        }
      } catch(NullPointerException e)
      {
       // do nothing 
      }
      
    }
}
