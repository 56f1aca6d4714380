/*
 * Builds the second page of the export wizard. It shows a checkbox list of the given named
 * elements with Select All, Deselect All and Invert Selection buttons, a radio choice between the
 * standard file format and the easy directory format, and a destination combo with a Browse
 * button. Every control change goes through updateMessageAndCompleteAndResult, which validates the
 * choice, fills the file and elementsSelected fields, and sets the page's error message and
 * completion. The wizard reads file, isNewFormat and elementsSelected directly at Finish. Recent
 * destinations, and the names last exported for each element type, are kept in the plugin's dialog
 * settings and restored when the page is built or its list is replaced.
 */
package com.cisco.scasbb.client.ui.engage.imex;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.NamedObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ExportServConfSelectionPage extends WizardPage implements
		ICheckStateListener {
	/**
	 * Dialog-settings key for the list of recent destinations. createControl and both format radio
	 * handlers load this same list, and saveComboDialogSettings writes it, so files and
	 * directories share one list.
	 */
	public static final String DLG_SETTINGS_LOC_KEY = ExportServConfSelectionPage.class
			.getName()
			+ ":LOCATIONS";
	/**
	 * Maps the EClass of each element type (service, protocol, zone, flavor) to the
	 * dialog-settings key that holds the names last exported for that type. initElementsSelected
	 * and saveElementsSelectionInDialogSettings choose the key from the first element's EClass.
	 */
	public static final HashMap tagMap = new HashMap();
	private Policy myPolicy;
	/**
	 * Elements offered for export, copied out of the caller's list. setObjectList replaces the
	 * whole array.
	 */
	private Object[] objectList;
	/**
	 * Destination path as last read by validation, or null when the combo text is empty. The
	 * wizard reads it at Finish.
	 */
	String file;
	Button browse;
	Combo filename;
	/**
	 * True while the easy (directory) format is chosen; performFinish branches on it.
	 */
	boolean isNewFormat = false;
	CheckboxTableViewer ctv;
	private Group destGroup;
	private Button destButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button invertSelectionButton;
	private Button oldButton;
	private Button newButton;
	private Label destLabel;
	/**
	 * Checked elements copied out by validation. It is only refilled once a destination has been
	 * entered, so it can lag behind the table.
	 */
	List elementsSelected;
	IDialogSettings dialogSettings = EngagePlugin.getDefault().getDialogSettings();

	/**
	 * Cap on how many recent destinations saveComboDialogSettings persists.
	 */
	private static final int MAX_SAVE_LOCATIONS = 5;
	private static final String oldFormatText = "Standard Format";
	private static final String newFormatText = "Easy Format";

	private static final String fileLabel = "Service Configuration file          ";

	private static final String directoryLabel = "Service Configuration directory";

	static {
		tagMap.put(ClassificationPackage.eINSTANCE.getService(),
				"SELECTED_SERVICES:");
		tagMap.put(ClassificationPackage.eINSTANCE.getProtocol(),
				"SELECTED_PROTOCOLS:");
		tagMap.put(ClassificationPackage.eINSTANCE.getZone(),
				"SELECTED_ZONES:");
		tagMap.put(ClassificationPackage.eINSTANCE.getFlavor(),
				"SELECTED_FLAVORS:");
	}

	/**
	 * Copies the list into an array at once, so later changes to the caller's list are not seen
	 * until setObjectList is called.
	 */
	protected ExportServConfSelectionPage(Policy policy, List list) {
		super("page1");
		setTitle("Export Service Configuration Parts to File");
		setDescription("This wizard exports service configuration parts to a file");
		myPolicy = policy;
		objectList = list.toArray();
		elementsSelected = new ArrayList();

		// Initially, page is not complete (cannot do "Finish")
		setPageComplete(false);
	}

	/**
	 * Builds the full page, or only an explanatory label when there is no policy or no elements.
	 * In those two cases no table, radios or combo are created, and the page stays incomplete.
	 */
	public void createControl(Composite parent) {

		if (myPolicy == null) {
			Label l = new Label(parent, SWT.NONE);
			l.setText("No service configuration file is open - cannot export");
			GridData gd = new GridData();
			gd.verticalIndent = 10;
			gd.horizontalAlignment = SWT.LEFT;
			l.setLayoutData(gd);
			setControl(l);
			setPageComplete(false);
			return;
		}

		Object[] elements = objectList;
		if (elements == null || elements.length == 0) {
			Label l = new Label(parent, SWT.NONE);
			l.setText("There are no elements to export");
			GridData gd = new GridData();
			gd.verticalIndent = 10;
			gd.horizontalAlignment = SWT.LEFT;
			l.setLayoutData(gd);
			setControl(l);
			setPageComplete(false);
			return;
		}

		// create general composite to hold all dialog components
		Composite checkBox = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.CENTER;
		checkBox.setLayoutData(gd);
		checkBox.setLayout(new GridLayout(1, false));

		Label headerLabel = new Label(checkBox, SWT.NONE);
		headerLabel.setText("Available elements:");
		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		headerLabel.setLayoutData(gd);

		// create table viewer
		ctv = CheckboxTableViewer.newCheckList(checkBox, SWT.BORDER);
		ctv.setContentProvider(new ArrayContentProvider());
		ctv.setLabelProvider(new NamedObjLabelProvider());
		// The input is set before saved checks are restored because setChecked only acts on
		// elements the viewer already holds.
		ctv.setInput(elements);
    initElementsSelected(elements);
		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace=true;
		gd.heightHint = 200;
		// The table width follows the wizard shell: its current width minus 10 pixels, so a
		// 600-pixel shell gives a 590-pixel hint.
		gd.widthHint = getContainer().getShell().getSize().x - 10;
		ctv.getControl().setLayoutData(gd);

		// create buttons to select/deselect all elements:
		Composite composite1 = new Composite(checkBox, SWT.NONE);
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
				// Inverts by remembering the checked set, checking everything, then unchecking the
				// remembered ones. For example, with A checked among A, B and C, the result is B
				// and C checked.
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

		// create format selection buttons
		Group exportType = new Group(checkBox, SWT.NONE);
		exportType.setText("Select the format of the export file");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.LEFT;
		exportType.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		exportType.setLayout(layout);
		layout.numColumns = 1;

		oldButton = new Button(exportType, SWT.RADIO);
		oldButton.setText(oldFormatText);
		// The standard format starts selected, which matches isNewFormat starting false and the
		// file label shown in the destination group.
		oldButton.setSelection(true);

		newButton = new Button(exportType, SWT.RADIO);
		newButton.setText(newFormatText);
		// the format choice is only offered for zones and some flavors
		ExportServConfWizard wizard = (ExportServConfWizard)getWizard();
		ExportServConfChoosePart partSel = (ExportServConfChoosePart)wizard.getPreviousPage(this);
		// With part 3, only the listed whichFlavor values allow the format choice. Part 2 allows
		// it whatever the flavor is.
		boolean isCorrectFlavor = partSel.whichFlavor==2 || partSel.whichFlavor==4 ||
										partSel.whichFlavor==71 || partSel.whichFlavor==72;
        if ((partSel.whichPart==3 && isCorrectFlavor) || 
        		(partSel.whichPart==2)) {
            oldButton.setEnabled(true);
            newButton.setEnabled(true);
        } else {
            oldButton.setEnabled(false);
            newButton.setEnabled(false);
        }

		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT radio buttons also fire a selection event on the button that loses its
				// selection. This guard keeps only the event for the newly selected button.
				if (!newButton.getSelection()) {
					return;
				}
				isNewFormat = true;
        filename.clearSelection();
        
        // set all file/directory MRUs
        String[] savedLocations = null;
        // Reloading from the settings discards any path added to the combo in this session but not
        // yet saved.
        savedLocations = dialogSettings.getArray(DLG_SETTINGS_LOC_KEY);
        if (savedLocations != null) {
          filename.removeAll();
          filename.setItems(savedLocations);
        }
        
				destLabel.setText(directoryLabel);
				updateMessageAndCompleteAndResult();
			}
		});

		oldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!oldButton.getSelection()) {
					return;
				}

				isNewFormat = false;
        filename.clearSelection();
        
        // reload file/directory MRUs
        String[] savedLocations = null;
        savedLocations = dialogSettings.getArray(DLG_SETTINGS_LOC_KEY);
        if (savedLocations != null) {
                filename.removeAll();
                filename.setItems(savedLocations);
        }
        
				destLabel.setText(fileLabel);
				updateMessageAndCompleteAndResult();
			}
		});

		// create destination selection buttons
		destGroup = new Group(checkBox, SWT.NONE);
		destGroup.setText("Select the export destination:");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.FILL;
		destGroup.setLayoutData(gd);
		destGroup.setLayout(new GridLayout(3, false));
		destLabel = new Label(destGroup, SWT.NONE);
		destLabel.setText(fileLabel);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		destLabel.setLayoutData(gd);

		filename = new Combo(destGroup, SWT.DROP_DOWN | SWT.BORDER);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.CENTER;
		filename.setLayoutData(gd);
		filename.setText("");
		// Revalidates on every edit, so typing a path updates the error message and the Finish
		// state immediately.
		filename.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				updateMessageAndCompleteAndResult();
			}
		});
    // Saved locations prefill the drop-down, but the text starts empty, so the first validation
    // always reports an error.
    String[] savedLocations = dialogSettings.getArray(DLG_SETTINGS_LOC_KEY);
    if (savedLocations != null) {
      filename.setItems(savedLocations);
    }

		destButton = new Button(destGroup, SWT.PUSH);
		destButton.setText("Browse...");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.RIGHT;
		gd.verticalAlignment = SWT.CENTER;
		destButton.setLayoutData(gd);
		destButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Browse follows the format radio: a CSV file dialog for the standard format, a
				// directory dialog otherwise. Cancelling either dialog returns null and leaves the
				// combo unchanged.
				if (oldButton.getSelection()) {
					FileDialog fd = new FileDialog(Display.getCurrent()
							.getActiveShell());
					fd.setFilterExtensions(new String[] { "*.csv" });
					String file = fd.open();
                    if(file != null) {
                        // If the user have not entered an extension, the default is .csv
                        if (file.indexOf(".") == -1) {
                            file += ".csv";
                        }
                        // A chosen file is put at the top of the recent list before it becomes the
                        // text. A chosen directory below is only set as the text.
                        addFilenameToComboIfNew(file);
                        filename.setText(file);
                    }
				} else {
					DirectoryDialog fd = new DirectoryDialog(Display
							.getCurrent().getActiveShell(), SWT.OPEN);
					String file = fd.open();
					if (file != null) {
						filename.setText(file);
					}
				}
				updateMessageAndCompleteAndResult();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		destGroup.pack();

		// Validation reads the radios and the combo, so the check listener and the first explicit
		// validation come only after every control exists.
		ctv.addCheckStateListener(this);

		updateMessageAndCompleteAndResult();

		setControl(checkBox);
	}

	/**
	 * Checks each element whose name is among the names saved for its type, using a map as a name
	 * set. The key comes from the first element's EClass. Nothing is ever unchecked, and nothing
	 * changes when no names are saved or the table does not exist yet.
	 */
	private void initElementsSelected(Object[] elements) {
    if (elements == null || elements.length == 0) {
      return;
    }
    EClass ec = ((EObject)elements[0]).eClass();
    String[] savedElementsExported = dialogSettings.getArray((String)tagMap.get(ec));
    if (savedElementsExported != null) {
      HashMap map = new HashMap();
      for (int i=0; i<savedElementsExported.length; i++) {
        String str = savedElementsExported[i];
        map.put(str, str);
      }
      if (ctv != null) {
        for (int i=0; i < elements.length; i++) {
          NamedObject element = (NamedObject)elements[i];
          if (map.containsKey(element.getName())) {
            ctv.setChecked(elements[i], true);
          }
        }
      }
      
    }
  }
	

	/**
	 * Inserts the path at index 0 unless an equal string is already present. A new entry therefore
	 * comes first, while an existing entry keeps its place.
	 */
	protected void addFilenameToComboIfNew(String file) {
	        
        String[] comboLocations = filename.getItems();
        for (int i=0; i<comboLocations.length; i++) {
          if (comboLocations[i].equals(file)) {
        return;
          }
        }
        
        filename.add(file, 0);
        
        return;
	  
	}

	/**
	 * Empty combo text maps to null, which validation treats as no destination.
	 */
	public String getFileName() {
		String file = filename.getText();
		if (file == null || file.length() <= 0)
			return null;
		return file;
	}

	/**
	 * Returns the live list, which validation clears and refills, so callers see later changes.
	 */
	public List getElementsSelected() {
		return elementsSelected;
	}

	/**
	 * Single validation point for the page. Checks run in this order: element count, then
	 * destination, then format-specific checks. Each failure reports through updateStatus and
	 * returns; success marks the page complete.
	 */
	private void updateMessageAndCompleteAndResult() {
		if (ctv.getCheckedElements().length < 1) {
			updateStatus("At least one element should be selected for export");
			return;
		}
		
		file = getFileName();
		if (oldButton.getSelection()) { // old (CSV file) format is selected
			if (file == null) {
				updateStatus("Export file must be specified");
				return;
			}

			// There is at least one element selected and a file specified -
			// we are ready
			// store chosen elements
			Object[] tmp = ctv.getCheckedElements();
			elementsSelected.clear();
			for (int i = 0; i < tmp.length; i++) {
				elementsSelected.add((NamedObject) tmp[i]);
			}

      // store combo dialog settings
      saveComboDialogSettings();
			// store element selections in dialog settings
      saveElementsSelectionInDialogSettings();

			// Clears any earlier overwrite warning before the checks decide whether to show it
			// again.
			setMessage(null, IMessageProvider.WARNING);
			File f = new File(file);
			if(!isNewFormat) {
			    if (f.isDirectory()) {
		                updateStatus(" \"" + file
		                        + "\" is not a file - please choose a valid file");
		                return;
			    }
			    if(!file.endsWith(".csv")) {
			        updateStatus("Please select a file which ends with \".CSV\"");
			        return;
			    }
			    
			}
			// Overwriting an existing file is allowed and only adds a warning. The final
			// updateStatus(null) keeps this warning because it clears only the error message.
			if (f.exists() && !isNewFormat) {
				setMessage("Export will overwrite existing file " + "\""+ file
						+ "\"", IMessageProvider.WARNING);
			}
			setPageComplete(true);
		} else if (newButton.getSelection()) { // new (directory tree) format
												// is selected

			if (file == null) {
				updateStatus("Export directory must be specified");
				return;
			}
			
			// There is at least one element selected and a directory specified -
			// we are ready
			// store chosen elements
			Object[] tmp = ctv.getCheckedElements();
			elementsSelected.clear();
			for (int i = 0; i < tmp.length; i++) {
				elementsSelected.add((NamedObject) tmp[i]);
			}

			setMessage(null, IMessageProvider.WARNING);

			File f = new File(file);
			// The directory must already exist; a missing path fails isDirectory and blocks
			// Finish.
			if (isNewFormat && !f.isDirectory()) {
				updateStatus(" \"" + file
						+ "\" is not a directory - please choose a valid directory");
				return;
			}
			setPageComplete(true);
		}
		// Reached after a branch succeeds, or when neither radio is selected. It clears the error
		// and marks the page complete.
		updateStatus(null);
	}

	/**
	 * A message means an error and an incomplete page. Null clears the error and completes the
	 * page, so callers pass null only after all checks pass.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Each checkbox toggle in the table reruns the full validation.
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		updateMessageAndCompleteAndResult();
	}

	/**
	 * Labels each element by its getName with no image. Labels never change, so the listener
	 * methods do nothing.
	 */
	class NamedObjLabelProvider implements ILabelProvider {

		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			return ((NamedObject) element).getName();
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {

			return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}

	}

	/**
	 * Replaces the offered elements, reapplies the saved checks and refreshes the table when it
	 * exists. It then re-evaluates whether the format choice is allowed for the part and flavor
	 * now picked on the previous page.
	 */
	public void setObjectList(List list) {
		this.objectList = list.toArray();
    initElementsSelected(objectList);
		if(ctv!=null) {
			ctv.setInput(objectList);
			ctv.refresh();
		}
		// the format choice is only offered for zones and some flavors
		ExportServConfWizard wizard = (ExportServConfWizard)getWizard();
		ExportServConfChoosePart partSel = (ExportServConfChoosePart)wizard.getPreviousPage(this);
		// The buttons are null when createControl has not run or returned early, so the format
		// logic is skipped.
		if ((oldButton!=null)&&(newButton!=null)) {
		  if (
				(partSel.whichPart==3) && 
					(partSel.whichFlavor==2 || 
					 partSel.whichFlavor==71 ||
					 partSel.whichFlavor==72) ||
				(partSel.whichPart==2)) {
	            oldButton.setEnabled(true);
	            newButton.setEnabled(true);
	        } else {
	            // When the choice is not allowed, the page is forced back to the standard format
	            // and revalidated before the radios are disabled. A directory left over from the
	            // easy format then fails the file checks.
	            oldButton.setSelection(true);
	            newButton.setSelection(false);
	            isNewFormat = false;
	            destLabel.setText(fileLabel);
	            updateMessageAndCompleteAndResult();
	            oldButton.setEnabled(false);
	            newButton.setEnabled(false);
	        }
		}		
	}
  
  /**
   * Puts the current text at the top of the combo if it is new, then persists the first five
   * entries. For example, with five saved paths and a new one, the new path goes to index 0 and
   * the oldest, now at index 5, is dropped.
   */
  protected void saveComboDialogSettings() {
    // add current filename to the list of existing locations
    addFilenameToComboIfNew(filename.getText());
    
    String[] comboLocations = filename.getItems();
    int numLocationsToSave = comboLocations.length;
    if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
      numLocationsToSave = MAX_SAVE_LOCATIONS;
    }
    // truncate comboLocations if necessary
    String[] locations = new String[numLocationsToSave];
    for (int i=0; i<numLocationsToSave; i++) {
      locations[i] = comboLocations[i];
    }
    dialogSettings.put(DLG_SETTINGS_LOC_KEY, locations);
    
    return;    
  }
  
  
  /**
   * Stores the selected names under the key for the first element's EClass. An empty selection
   * writes nothing, which leaves the previous names in place.
   */
  protected void saveElementsSelectionInDialogSettings() {
    // NOTE: we assume that all elementsSelected are of the same type!
    int size = elementsSelected.size();
    String elements[] = new String[size];
    if (size>0) {
      for (int i=0; i<size; i++) {
        elements[i]=((NamedObject)elementsSelected.get(i)).getName();
      }
      String tmp = (String)tagMap.get(((EObject)elementsSelected.get(0)).eClass());
      dialogSettings.put(tmp, elements);
    }
    return;
  }
}
