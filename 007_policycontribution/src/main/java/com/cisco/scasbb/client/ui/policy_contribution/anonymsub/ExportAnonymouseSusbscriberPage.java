/*
 * Builds a wizard page that lists group entries from an AnonymSubs view as checkable rows and lets
 * the user choose a .csv destination file. createControl walks the view's editing-domain list.
 * Entries starting with "SCE Device" act as headers, and each later entry becomes a row labelled
 * "<first comma field> - <header>". Every check change, button press or file name edit runs
 * updateMessageAndCompleteAndResult, which sets the error or warning, sets page completeness and
 * refreshes sitesSelected. getFileName and getSitesSelected return the result to the owning
 * wizard.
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

public class ExportAnonymouseSusbscriberPage extends WizardPage implements ICheckStateListener {
	/**
	 * Both keys are prefixed with the fully qualified class name, so they cannot clash with keys
	 * built the same way for other classes.
	 */
	public static final String DLG_SETTINGS_LOC_KEY = ExportAnonymouseSusbscriberPage.class.getName() + ":LOCATIONS"; //$NON-NLS-1$
    public static final String DLG_SETTINGS_SITE_SEL_KEY = ExportAnonymouseSusbscriberPage.class.getName() + ":SITES"; //$NON-NLS-1$
    Button browse;
    Combo filename;

    AnonymSubs view;

    CheckboxTableViewer ctv;
    private Group destGroup;
    private Button destButton;
    private Button selectAllButton;
    private Button deselectAllButton;
    private Button invertSelectionButton;

    /**
     * Stays null until the page first passes validation. After that it holds the checked rows from
     * the last valid update and is not cleared when the page becomes invalid again.
     */
    Object[] sitesSelected = null;
    private static final int MAX_SAVE_LOCATIONS = 5;

    /**
     * The view may be null; createControl checks for that before it reads anything from the view.
     */
    protected ExportAnonymouseSusbscriberPage(AnonymSubs view) {
        super("Anonymous Group");
        setTitle("Export Anonymous from file");
        setDescription("This wizard exports a Anonymous groups from a file");
        this.view = view;
       
    }

    public void createControl(Composite parent) {
        // Returning here, and at the empty-list check below, means ctv, filename and the listeners
        // are never created, so only the placeholder label is shown.
        if (view == null) {
            Label l = new Label(parent, SWT.NONE);
            l.setText("The Anonymous view is closed - cannot export from it");
            GridData gd = new GridData();
            gd.verticalIndent = 10;
            gd.horizontalAlignment = SWT.LEFT;
            l.setLayoutData(gd);
            setControl(l);
            return;
        }

        // Scan contents of the view for the groups of each SCE device
        AnonymSubs anonymSubs =  view;
        ArrayList entries = anonymSubs.getEditingDomain();
        
        ArrayList listOfGroups = new ArrayList();
        String tempSCEName = "";
      	int length = entries.size();
      	Object element[] = entries.toArray();
      	String[] fields;
      
      
      	// For example, the entries "SCE Device A", "grp1,10" and "grp2,5" give the rows "grp1 -
      	// SCE Device A" and "grp2 - SCE Device A". Entries before the first header are skipped
      	// because tempSCEName is still empty.
      	for(int i = 0; i < length; i ++) {
      	
      		if (element[i].toString().trim().startsWith("SCE Device")) {
      			tempSCEName = element[i].toString().trim();
      		} else {
      			if (tempSCEName.length() > 0) {
      				// An entry with no comma is used whole as fields[0].
      				fields = element[i].toString().split(",");
      				listOfGroups.add(fields[0] + " - " + tempSCEName);
        	
      			}
      		}
      	}
    
        Object[] elements = listOfGroups.toArray();

        // toArray never returns null, so in practice only an empty list reaches this branch.
        if (elements == null || elements.length == 0) {
            Label l = new Label(parent, SWT.NONE);
            l.setText("The Anonymous has no sites to export");
            GridData gd = new GridData();
            gd.verticalIndent = 10;
            gd.horizontalAlignment = SWT.LEFT;
            l.setLayoutData(gd);
            setControl(l);
            return;
        }

        Composite c = new Composite(parent, SWT.NONE);
        GridData gd = null;

        gd = new GridData();
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.CENTER;
        c.setLayoutData(gd);
        c.setLayout(new GridLayout(1, false));
        
        Label headerLabel = new Label(c, SWT.NONE);
        headerLabel.setText("Available sites:");

        gd = new GridData();
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.LEFT;
        headerLabel.setLayoutData(gd);

        // All rows start checked, so at first the page's completeness depends only on the file
        // name.
        ctv = CheckboxTableViewer.newCheckList(c, SWT.BORDER);
        ctv.setContentProvider(new ArrayContentProvider());
        ctv.setInput(elements);
        ctv.setAllChecked(true);
        
        gd = new GridData();
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.CENTER;
        gd.grabExcessHorizontalSpace = true;
        gd.heightHint = 200;
        // The width comes from the wizard shell's current width minus 10 pixels. This needs the
        // page to be added to a container before createControl runs.
        gd.widthHint = getContainer().getShell().getSize().x - 10;
        ctv.getControl().setLayoutData(gd);

        Composite composite1 = new Composite(c, SWT.NONE);
        composite1.setLayout(new RowLayout());
        selectAllButton = new Button(composite1, SWT.PUSH);
        selectAllButton.setText("Select All");
        RowData rd = new RowData();
        selectAllButton.setLayoutData(rd);
        selectAllButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                ctv.setAllChecked(true);
                updateMessageAndCompleteAndResult();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        deselectAllButton = new Button(composite1, SWT.PUSH);
        deselectAllButton.setText("Deselect All");
        rd = new RowData();
        deselectAllButton.setLayoutData(rd);
        deselectAllButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                ctv.setAllChecked(false);
                updateMessageAndCompleteAndResult();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        invertSelectionButton = new Button(composite1, SWT.PUSH);
        invertSelectionButton.setText("Invert Selection");
        rd = new RowData();
        invertSelectionButton.setLayoutData(rd);
        invertSelectionButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The rows that were checked end up unchecked and all others end up checked. With
                // rows A, B, C and only A checked, B and C are checked afterwards.
                Object[] checked = ctv.getCheckedElements();
                ctv.setAllChecked(true);
                for (int i = 0; i < checked.length; i++) {
                    ctv.setChecked(checked[i], false);
                }
                updateMessageAndCompleteAndResult();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        destGroup = new Group(c, SWT.NONE);
        destGroup.setText("Select the export destination:");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.FILL;
        destGroup.setLayoutData(gd);
        destGroup.setLayout(new GridLayout(3, false));

        Label destLabel = new Label(destGroup, SWT.NONE);
        destLabel.setText("Anonymous Destination file path:");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.LEFT;
        destLabel.setLayoutData(gd);

        // The combo is editable. Its modify listener checks the page again on every keystroke, and
        // also when the Browse handler calls setText.
        filename = new Combo(destGroup, SWT.DROP_DOWN | SWT.BORDER);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.CENTER;
        filename.setLayoutData(gd);
        filename.setText("");
        filename.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });

        destButton = new Button(destGroup, SWT.PUSH);
        destButton.setText("Browse...");
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.horizontalAlignment = SWT.RIGHT;
        gd.verticalAlignment = SWT.CENTER;
        destButton.setLayoutData(gd);
        destButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell());
                fd.setFilterExtensions(new String[] { "*.csv" });
                String file = fd.open();
                if (file != null) {
                    // The test looks for a dot anywhere in the path, so a dot in a folder name
                    // stops ".csv" from being added. The extension check then reports the error.
                    if (file.indexOf(".") == -1) {
                        file += ".csv";
                    }
                    // The path is added before setText, so a chosen file appears at the top of the
                    // dropdown. A cancelled dialog (null) still leads to the check below.
                    addFilenameToComboIfNew(file);
                    filename.setText(file);
                }
                updateMessageAndCompleteAndResult();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        destGroup.pack();

        // The listener is added after setAllChecked, so the first check is the explicit call
        // below. With an empty file name it sets "Export file must be specified".
        ctv.addCheckStateListener(this);

        updateMessageAndCompleteAndResult();

        setControl(c);
    }

    
 /**
  * Uses an exact, case-sensitive match against the existing items. A new path is inserted at index
  * 0, and the number of items is not limited.
  */
 protected void addFilenameToComboIfNew(String file) {
        String[] comboLocations = filename.getItems();
        for (int i = 0; i < comboLocations.length; i++) {
            if (comboLocations[i].equals(file)) {
                return;
            }
        }
        filename.add(file, 0);
}

    /**
     * Empty text is returned as null so callers treat it as unset. The text is not trimmed, so
     * whitespace alone counts as a name.
     */
    public String getFileName() {
        String file = filename.getText();
        if (file != null && file.length() > 0) {
            return file;
        }
        return null;
    }

    public Object[] getSitesSelected() {
        return sitesSelected;
    }

    private void updateMessageAndCompleteAndResult() {
        // The checks run in order: selection, then file name, then extension. The first failure
        // returns before sitesSelected is updated.
        if (ctv.getCheckedElements().length < 1) {
            updateStatus("Select any one SCE device"); //$NON-NLS-1$
            return;
        }

        String file = getFileName();
        if (file == null) {
            updateStatus("Export file must be specified"); //$NON-NLS-1$
            return;
        }

        // The comparison is case-sensitive, so "out.CSV" is rejected.
        if (!file.endsWith(".csv")) {
            updateStatus("Please select a file which ends with \".csv\"");//$NON-NLS-1$
            return;
        }

        updateStatus(null);
        sitesSelected = ctv.getCheckedElements();
        // Any earlier overwrite warning is cleared before checking again. The warning does not
        // block completion. A relative path is resolved against the process working directory.
        setMessage(null, IMessageProvider.WARNING);
        File f = new File(file);
        if (f.exists()) {
            setMessage("Export will overwrite existing file \"" + file
                + "\"", IMessageProvider.WARNING);
        }
    }

 

    /**
     * A null message marks the page complete. Any text is shown as the error and disables
     * completion.
     */
    private void updateStatus(String message) {
    	setErrorMessage(message);
        setPageComplete(message == null);
    }

    /**
     * Called for each single checkbox toggle through the listener registered in createControl.
     */
    public void checkStateChanged(CheckStateChangedEvent event) {
        updateMessageAndCompleteAndResult();
    }
}
