/*
 * Edits a policy's zones in a JFace title-area dialog: a list of zone names on the left and a
 * one-column table of the selected zone's IP ranges on the right. createDialogArea builds every
 * widget with absolute bounds and then calls setPolicy, which reads policy.getZoneList() into the
 * SWT list and into a ZoneListListModel. Each row of that list is assumed to sit at the same index
 * as its zone in the model, because getSelectedZone maps the list selection straight to getZoneAt.
 * Changing the selection calls updateRightSideInfo, which rebuilds the item table, a fresh
 * ZoneItemsTableModel and the button states. Edits mark the policy dirty through Policy.setDirty,
 * and Close runs EMF validation that must pass before the dialog will close.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.impl.ZoneImpl;
import com.cisco.scasbb.backend.classification.impl.ZoneItemImpl;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.client.ui.engage.imex.ExportServConfWizard;
import com.cisco.scasbb.client.ui.engage.imex.ImportServConfWizard;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.model.ZoneItemsTableModel;
import com.lorsaza.apps.console.model.ZoneListListModel;
import com.lorsaza.apps.console.policy.ListsDialog;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ZoneDialog extends TitleAreaDialog {

	private Composite composite = null;
	private Composite leftComposite = null;
	private Composite rightComposite = null;
	private TabFolder tabFolder = null;
	private TabFolder itemTabFolder = null;
	private Button closeButton = null;
	private Button helpButton = null;
	private Composite zoneComposite = null;
	private Composite itemComposite = null;
	private Composite scrolledComposite = null;
	private ToolBar toolBar = null;
	private ToolBar itemToolBar = null;
	private Button exportButton = null;
	private Button importButton = null;
	private List zoneList = null;
	private Table itemTable = null;
	/**
	 * Source of the zones; setPolicy re-reads policy.getZoneList() each time it runs, and the BGP
	 * and properties dialogs receive the same policy object.
	 */
	private Policy policy;
	/**
	 * Rebuilt by setPolicy, updateUiWithPolicy and the import handler; every index taken from
	 * zoneList is used as an index into this model.
	 */
	private ZoneListListModel zoneListListModel;
	/**
	 * Hosts at most one Text over a table cell; updateRightSideInfo replaces it with a new
	 * TableEditor each time it refills the table.
	 */
	private TableEditor editor;
	private ToolItem addZoneItem;
	private ToolItem removeZoneItem;
	private ToolItem removeZone;
	private ToolItem modifyZone;
	private ToolItem addZone;
	/**
	 * Wraps the selected zone's items; null until updateRightSideInfo or addButton_actionPerformed
	 * first builds it, so the item edit and remove handlers depend on a zone having been shown.
	 */
	private ZoneItemsTableModel zoneItemsTableModel;
	private static Category logcat =
        Category.getInstance(ListsDialog.class);
	
	// Column properties
    private static final int COLUMN_WIDTH = 192;
    /**
     * Minimum width given to the cell editor in both places that create a TableEditor.
     */
    private static final int EDITOR_MIN_WIDTH  = 50;
    
    /**
     * Bit mask specifying a single IP address
     */
    private static final byte IP_MASK = 32;

    private Button bgpASButton = null;
    /**
     * Last BGPSettings dialog opened by Advanced Import; a non-null zoneListHashtable after it
     * closes is what triggers the zone list reload.
     */
    BGPSettings dialog = null;

	/**
	 * Only stores the policy; widgets exist only after create() has run createDialogArea, so
	 * setPolicy and the handlers must not run earlier.
	 */
	public ZoneDialog(Shell parentShell, Policy _policy) {
		super(parentShell);
		this.policy = _policy;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	@Override
	public void create() {
		// super.create() calls createDialogArea, so the widgets and the zone list are filled
		// before the title and message are set here.
		super.create();
		getShell().setText("Zone settings");
		setTitle("Create/Edit/Delete Zones");
		setMessage("This page lists the Zones used to classify network sessions");
		// GTK gives a tab its page's size once the shell shows, not when the page is set
		getShell().getDisplay().asyncExec(() -> {
			tabFolder.getItem(0).setControl(zoneComposite);
			itemTabFolder.getItem(0).setControl(itemComposite);
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createDialogArea(Composite parent) {
			// With a null layout every child is placed by explicit setBounds, so sizes such as
			// 529x404 here and 511x360 for the inner composite must be kept in step by hand.
			parent.setLayout(null);
			createComposite(parent);
			parent.setSize(new Point(529, 404));
			// Runs last because it uses zoneList, itemTable and the tool items, which
			// createComposite has just built.
			setPolicy();
			return parent;
	}
	
	/**
	 * Clears the list and appends each zone name in the zone list's order, so row n names zone n
	 * of the model; updateUiWithPolicy then selects row 0, which means callers that want another
	 * row must select it after this returns.
	 */
	public void setPolicy() {
		//Clear the list values
		zoneList.removeAll();
		// Create model for ZoneListModel
		zoneListListModel=new ZoneListListModel(policy.getZoneList());
		java.util.List ls = policy.getZoneList().getZones();
		
		// Add list values to the list box
		Iterator iter = ls.iterator();
		while(iter.hasNext()){
			// Each element is cast to ZoneImpl, so a zone of any other implementation class would
			// throw ClassCastException here.
			ZoneImpl obj = (ZoneImpl) iter.next();
			zoneList.add(obj.getName());
		}
				
		updateUiWithPolicy();
	}
	
    /**
     * Selects the first row only when there is at least one zone, so an empty policy leaves the
     * selection at -1 and the right side disabled.
     */
    protected void updateUiWithPolicy() {
    	zoneListListModel=new ZoneListListModel(policy.getZoneList());
        if (!zoneListListModel.getZoneList().getZones().isEmpty()) {
        	zoneList.setSelection(0);
        }
        updateRightSideInfo();
    }

	/**
	 * This method initializes composite	
	 *
	 */
	private void createComposite(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(null);
		createLeftComposite();
		createRightComposite();
		composite.setBounds(new Rectangle(5, 5, 511, 360));
		closeButton = new Button(composite, SWT.NONE);
		closeButton.setBounds(new Rectangle(405, 321, 80, 25));
		closeButton.setText("Close");
		
		closeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// A non-null message means the Diagnostician reported an error or warning; the
            	// dialog stays open and the list scrolls back to its current selection before the
            	// message is shown.
            	String errMsg = validateZones();
            	if (errMsg != null) {
            		zoneList.showSelection();
            		promptResolveErrorMsg(errMsg);
            		return;
            	}
               close();
            }
        });
		
		helpButton = new Button(composite, SWT.NONE);
		helpButton.setBounds(new Rectangle(17, 315, 44, 37));
		helpButton.setImage(new Image(Display.getCurrent(),
				getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/help_toc.gif")));
		// Listener to invoke help
		helpButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        IWorkbenchHelpSystem system = PlatformUI.getWorkbench().getHelpSystem();
		        system.displayHelpResource("/com.cisco.scasbb.client.ui.help/03_SCA_BB_UG13.html");
		    }
		});
	
		// Show the button only when the always-disable preference is set
         bgpASButton = new Button(composite, SWT.NONE);
        bgpASButton.setBounds(new Rectangle(68, 321, 125, 25));
        bgpASButton.setText("Advanced Import");

	      // The button is built in every case and only its visibility follows this preference.
	      boolean enableBGPAS  = EngagePlugin.getDefault().getPreferenceStore().getBoolean(
	               "DefaultAutoZoneProvisioning.alwaysDisable");
	       if ( enableBGPAS ) { bgpASButton.setVisible(true); }
	       else { bgpASButton.setVisible(false);}

	       bgpASButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	                FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
	                fd.setText("Open");
	                fd.setFilterPath("C:/");
	                String[] filterExt = { "*.csv" };
	                fd.setFilterExtensions(filterExt);
	                String selectedPath = fd.open();
	                fd = null;
	                
	                // open() returns null when the file dialog is cancelled, in which case no BGP
	                // dialog is opened.
	                if (selectedPath != null) {
	                	dialog = new BGPSettings(getShell(), selectedPath, policy);
	                	dialog.open();
	                	if (dialog.zoneListHashtable != null)
	                    {
	                        // setPolicy resets the selection to row 0, so the last row is selected
	                        // afterwards and updateRightSideInfo is called directly, because a
	                        // programmatic select in SWT does not fire the selection listener.
	                        setPolicy();  //Update the zones settings
	                        zoneList.select(zoneList.getItemCount()-1);  // select the last zone
	                        updateRightSideInfo(); // Display right part of right panel
	                    }	                	
	                }
	        	}
	        }
	        );
    
		exportButton = new Button(composite, SWT.NONE);
		exportButton.setBounds(new Rectangle(302, 321, 80, 25));
		exportButton.setText("Export");
		
		exportButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	exportButton_actionPerformed();
            }
        });
		
		importButton = new Button(composite, SWT.NONE);
		importButton.setBounds(new Rectangle(199, 321, 80, 25));
		importButton.setText("Import");
		
		importButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	importButton_actionPerformed();
            }
        });
		
		zoneList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				editZoneActionPerformed();
			}
		});
		
	}
	
	void importButton_actionPerformed() {
		final Shell shell = getShell();
	       // Runs the wizard on a later pass of the UI event loop, after this selection handler
	       // has returned.
	       shell.getDisplay().asyncExec(new Runnable() {

        		public void run() {
	        		ImportServConfWizard impWizard = new ImportServConfWizard();
					
					ArrayList al= new ArrayList();
					al.add(Integer.valueOf(3));
					al.add("");
					StructuredSelection sel=new StructuredSelection(al);
					
					 impWizard.init(PlatformUI.getWorkbench(),sel);
				       if (impWizard != null) {
	                        WizardDialog dialog = new WizardDialog(getShell(),
	                                        impWizard);
	                        dialog.setPageSize(300, 500);
	                        // open() blocks until the wizard closes; the zone list is then
	                        // reloaded whether the wizard finished or was cancelled.
	                        dialog.open();
	                  		
	                        ZoneList zoneList = policy.getZoneList();
	                        zoneListListModel = new ZoneListListModel(zoneList);
			       			setPolicy();
			       			// Selects the last zone after the reload, e.g. 4 zones select row 3;
			       			// with no zones the selection stays at -1 and the right side is
			       			// cleared.
			       			int size = zoneList.getZones().size();
			     			if(size > 0){
			       	    		ZoneDialog.this.zoneList.setSelection(size-1);
			    				ZoneDialog.this.zoneList.showSelection();
			    			}
				       		updateRightSideInfo();
				       	}
				}
			});
	}

	/**
	 * Uses the same selection and page size as import, but nothing in this dialog is refreshed
	 * after the export wizard closes.
	 */
	void exportButton_actionPerformed() {
		final Shell shell = getShell();
	       shell.getDisplay().asyncExec(new Runnable() {

        		public void run() {
	            	
	        		ExportServConfWizard expWizard = new ExportServConfWizard();
					
					ArrayList al= new ArrayList();
					al.add(Integer.valueOf(3));
					al.add("");
					StructuredSelection sel=new StructuredSelection(al);
					
				expWizard.init(PlatformUI.getWorkbench(),sel);
					       if (expWizard != null) {
			                        WizardDialog dialog = new WizardDialog(getShell(),
			                                        expWizard);
			                        dialog.setPageSize(300, 500);
			                        dialog.open();
			                  		
				       	}
				}
			});
	}

	/**
	 * This method initializes leftComposite	
	 *
	 */
	private void createLeftComposite() {
		leftComposite = new Composite(composite, SWT.NONE);
		leftComposite.setLayout(null);
		createTabFolder();
		leftComposite.setBounds(new Rectangle(5, 3, 172, 305));
	}

	/**
	 * This method initializes rightComposite	
	 *
	 */
	private void createRightComposite() {
		rightComposite = new Composite(composite, SWT.NONE);
		rightComposite.setLayout(null);
		createItemTabFolder();
		rightComposite.setBounds(new Rectangle(182, 3, 325, 305));
	}

	/**
	 * This method initializes tabFolder	
	 *
	 */
	private void createTabFolder() {
		tabFolder = new TabFolder(leftComposite, SWT.NONE);
		// The zone composite is built before the TabItem because setControl needs an existing
		// child of this tab folder.
		createZoneComposite();
		tabFolder.setBounds(new Rectangle(5, 5, 158, 294));
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Zones");
		tabItem.setControl(zoneComposite);
	}

	/**
	 * This method initializes itemTabFolder	
	 *
	 */
	private void createItemTabFolder() {
		itemTabFolder = new TabFolder(rightComposite, SWT.NONE);
		createItemComposite();
		itemTabFolder.setBounds(new Rectangle(5, 5, 311, 294));
		TabItem itemTabItem = new TabItem(itemTabFolder, SWT.NONE);
		itemTabItem.setText("Zone Items");
		itemTabItem.setControl(itemComposite);
	}

	/**
	 * This method initializes zoneComposite	
	 *
	 */
	private void createZoneComposite() {
		zoneComposite = new Composite(tabFolder, SWT.NONE);
		zoneComposite.setLayout(null);
		createScrolledComposite();
		createToolBar();
		
	}

	/**
	 * This method initializes itemComposite	
	 *
	 */
	private void createItemComposite() {
		itemComposite = new Composite(itemTabFolder, SWT.NONE);
		itemComposite.setLayout(null);
		createItemTableComposite();
		createItemToolBar();
	}



	/**
	 * This method initializes scrolledComposite	
	 *
	 */
	private void createScrolledComposite() {
		scrolledComposite = new Composite(zoneComposite, SWT.NONE);
		scrolledComposite.setLayout(null);
		scrolledComposite.setBounds(new Rectangle(0, 31, 148, 235));
		// Create list and set the properties
		zoneList = new List(scrolledComposite, SWT.BORDER | SWT.SINGLE	| SWT.V_SCROLL);
		zoneList.setBounds(new Rectangle(0, 0, 148, 235));

		// Both a Modify event and a selection change refresh the item pane for the newly selected
		// zone.
		zoneList.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                updateRightSideInfo();
            }
        });
		
		zoneList.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        updateRightSideInfo();
		    }
		});
		
	}

	/**
	 * This method initializes itemTable	
	 *
	 */
	private void createItemTableComposite() {

		Composite tableComposite = new Composite(itemComposite, SWT.NONE);
		tableComposite.setBounds(new Rectangle(0, 31, 300, 235));
		itemTable = new Table(tableComposite, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.V_SCROLL);
		itemTable.setBounds(new Rectangle(0, 0, 300, 235));
		itemTable.setLinesVisible(true);
		itemTable.setHeaderVisible(false);
		itemTable.setFocus();
		
		  TableColumn column = new TableColumn(itemTable, SWT.LEFT);
	        column.setText("Zone Items");
	        // The table is set to 300 pixels wide just above, so the single column gets 295.
	        column.setWidth(itemTable.getBounds().width - 5);
	    
	    // Add tableEditor
	    editor = new TableEditor(itemTable);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        editor.minimumWidth = EDITOR_MIN_WIDTH;
        
        itemTable.addMouseListener(new MouseAdapter() {
        	  @Override
        	  public void mouseDoubleClick(MouseEvent e) {
        		  // An empty table has nothing to edit, so the double-click does nothing.
        		  if (itemTable.getItemCount() == 0){
        			  return;
        		  }
                  // Clean up any previous editor control
                  Control oldEditor = editor.getEditor();
                  if (oldEditor != null){
                      oldEditor.dispose();
                  }
                  TableItem[] sel = itemTable.getSelection();
                  // Item selected; start edit
                  TableItem tableIt = sel.length > 0 ? sel[0] : null;
                  doEditCell(tableIt);
              }
          });
        
	}
	
	/**
	 * Marks the policy dirty as soon as editing starts, even if the text is left unchanged. The
	 * ModifyListener copies each keystroke into the table cell through the TableEditor's current
	 * control, which becomes this Text only once setEditor runs at the end. When focus leaves, the
	 * final text is handed to the model and the pane is rebuilt.
	 */
	private void doEditCell(final TableItem cell) {
        if (cell == null) return;
       
        Policy.setDirty(policy, true);
        // Create the editor
        
        final Text newEditor = new Text(itemTable, SWT.SINGLE);
        newEditor.setText(cell.getText());
        newEditor.getText();
        newEditor.addModifyListener(new ModifyListener() {
          public void modifyText(final ModifyEvent e) {
              Text text = (Text)editor.getEditor();
              editor.getItem().setText(text.getText());
          }
        });

        newEditor.selectAll();
        newEditor.setFocus();
        
        // When focus is lost, store the edited value and dispose the editor
        newEditor.addFocusListener(new FocusAdapter() {
          public void focusLost(final FocusEvent e) {
            cell.setText(newEditor.getText());
            
            // The model is given every zone's items and the zone list before setValueAt, so it has
            // both at hand when it stores the new value at the selected row.
            zoneItemsTableModel.setItemList(getZoneItemList());
            zoneItemsTableModel.setZoneList(getZoneList());
            zoneItemsTableModel.setValueAt(newEditor.getText(), itemTable.getSelectionIndex(), 0);
            newEditor.dispose();
     
            	// Rebuilds the table from the zone's stored items, so the row then shows what the
            	// model kept rather than the raw typed text.
            	updateRightSideInfo();
            	
        }
        });
        // Now that we've set the control and we have it all ready to go, add the
        // control to the editor.
        editor.setEditor(newEditor, cell, 0);
      }
	
	

	
	/**
	 * This method initializes toolBar	
	 *
	 */
	private void createToolBar() {
		toolBar = new ToolBar(zoneComposite, SWT.RIGHT);
		toolBar.setBounds(new Rectangle(76, 4, 80, 23));
		addZone = new ToolItem(toolBar, SWT.PUSH);
		addZone.setImage(new Image(Display.getCurrent(),
				getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/add.gif")));
		addZone.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				addZoneActionPerformed(e);
			}
		});
		removeZone = new ToolItem(toolBar, SWT.PUSH);
		removeZone.setImage(new Image(Display.getCurrent(),
				getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/remove.gif")));
		removeZone.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				removeListButton_actionPerformed();
			}
		});
		modifyZone = new ToolItem(toolBar, SWT.PUSH);
		modifyZone.setImage(new Image(Display.getCurrent(),
				getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/modify.gif")));
		modifyZone.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	editZoneActionPerformed();
            }
        });
	}

	/**
	 * Picks an unused name such as "Zone" plus a suffix from the existing zones, then appends the
	 * new zone to the list and the model before the properties dialog opens, so the dialog sees it
	 * already in the model.
	 */
	private void addZoneActionPerformed(SelectionEvent e) {
		String defaultName = UniqueNameGenerator.nextName("Zone", 
				zoneListListModel.getZoneList().getZones().iterator());

		Zone zone = ClassificationFactory.eINSTANCE.createZone();
		zone.setName(defaultName);
		
		zoneList.add(defaultName);
		addZoneToModel(zone);
		
		ZonePropertiesDialog dialog =
        new ZonePropertiesDialog(getShell(), policy, zoneListListModel, zone, false);

		if (dialog.open() == WizardDialog.OK) {
			Policy.setDirty(policy, true);
			
     		// Taken before setPolicy moves the selection to row 0; with 3 existing zones the new
     		// zone is row 3, which is then selected again.
     		int rowIndex = zoneListListModel.getSize()-1;
     		
            zoneList.setFocus();
			setPolicy();
			zoneList.select(rowIndex);
			updateRightSideInfo();
     	    zoneList.showSelection();
     	   itemTabFolder.setEnabled(true);
   	        itemTable.setEnabled(true);
   	        removeZone.setEnabled(true);
   	        modifyZone.setEnabled(true);
   	        addZoneItem.setEnabled(true);
   	        removeZoneItem.setEnabled(true);
   	        importButton.setEnabled(true);
   	        exportButton.setEnabled(true);
			
		} else {
			// On cancel, the zone that was appended before the dialog opened is taken back out of
			// both the model and the visible list. The model removal happens only if the zone is in it.
			int rowIndex = zoneList.getItemCount()-1;
			// addZoneToModel may have failed and shown a message, so the zone is removed from the
			// model only when indexOf finds it; the list row added above is always removed.
			int modelIndex = zoneListListModel.getZoneList().getZones().indexOf(zone);
			if (modelIndex >= 0) {
				zoneListListModel.removeZone(modelIndex);
			}
			zoneList.remove(rowIndex);
		}
	}
	
	 /**
	  * The row is saved before setPolicy resets the selection to 0, and the list is reloaded and
	  * reselected whatever the properties dialog returned.
	  */
	 void editZoneActionPerformed() {
		 
		Zone selectedZone=getSelectedZone();
		int rowIndex = zoneList.getSelectionIndex();
	    if (selectedZone == null)
	    	return;
	    
	 
	        ZonePropertiesDialog listPropertiesDialog =
	            new ZonePropertiesDialog(getShell(), policy, zoneListListModel, selectedZone, true);
	        listPropertiesDialog.setPolicy(policy);
	        listPropertiesDialog.open();
			setPolicy();
			zoneList.select(rowIndex);
			updateRightSideInfo();
     	    zoneList.showSelection();
     	   itemTabFolder.setEnabled(true);
   	        itemTable.setEnabled(true);
   	        removeZone.setEnabled(true);
   	        modifyZone.setEnabled(true);
   	        addZoneItem.setEnabled(true);
   	        removeZoneItem.setEnabled(true);
   	        importButton.setEnabled(true);
   	        exportButton.setEnabled(true);
	    }

    void removeListButton_actionPerformed() {
        
    	if (zoneList.getSelectionIndex() == -1)
    		return;	
        Zone zone = getSelectedZone();
        
        ResourceMessage resMsg = BaseDialog.getMessage(
                "policy.zone.remove", zone.getName());
            // showConfirmDialog returning anything other than 0 cancels the removal; the same
            // check guards the cross-reference prompt below.
            int option = resMsg.showConfirmDialog(0);
            if (option != 0) {
                return;
            }
            // Check for cross-references
        Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(
                zone, policy.getClassificationCfg().getServiceList());

        if (crossReferences != null && !crossReferences.isEmpty()) {
            resMsg = BaseDialog.getMessage(
            "policy.zone.references", zone.getName());
                option = resMsg.showConfirmDialog(0);
                if (option != 0) {
                   return;
                }
            }
        Policy.setDirty(policy, true);
        // Remove the references to the zone
        ClassificationModelHelper.removeReferrers(crossReferences);
        // Remove the zone
        int selectedIdx = zoneList.getSelectionIndex();
        // The model and the list are trimmed at the same index, keeping row n aligned with zone n.
        zoneListListModel.removeZone(selectedIdx);
        zoneList.remove(selectedIdx);
        // Select prev item
        // If list is empty - clear the items pane
        if (zoneListListModel.getSize() == 0) {
                updateRightSideInfo();
             return;
         }
        // Selects the row before the removed one, or the new first row when row 0 was removed:
        // removing row 2 selects row 1, removing row 0 selects row 0.
        int focusIdx = (selectedIdx == 0) ? 0 : (selectedIdx - 1);
        zoneList.setFocus();
        zoneList.setSelection(focusIdx);
        zoneList.showSelection();
        // The active service configuration editor, if any, redraws its policy view after a zone
        // and its references are gone.
        ServConfEditor2 editor = EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor();
        if (editor != null) {
        	editor.refreshPolicyView();
        }
        updateRightSideInfo();
    }
    
    /**
     * Returns null when nothing is selected, which is how the edit, add-item and refresh paths
     * detect that there is no zone to work on.
     */
    private Zone getSelectedZone() {
        if (zoneList.getSelectionIndex() == -1)
        	return null;
        return zoneListListModel.getZoneAt(zoneList.getSelectionIndex());
    }
    
    /**
     * Each rejection from the model is logged, beeps and shows a message for its kind: duplicate,
     * a bad argument, or an out-of-range index; any other exception is only logged.
     */
    private void addZoneToModel(Zone zone) {
        MessageResourceLoader loader = 
            MessageResourceLoader.getDefault();
        try {
            zoneListListModel.addZone(zone);
        }
        catch (DuplicateItemException exception) {
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg =
                loader.getMessage("policy.list.duplicate");
            resMsg.showMessageDialog();
        }
        catch (IllegalArgumentException exception) {
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = 
                loader.getMessage("policy.list.string");
            resMsg.showMessageDialog();
        }
        catch (IndexOutOfBoundsException exception) {
            logcat.error(exception.toString());
            Toolkit.getDefaultToolkit().beep();
            ResourceMessage resMsg = 
                loader.getMessage("policy.list.maximum");
            resMsg.showMessageDialog();
        }
        catch (Exception exception) {
            logcat.error(exception.toString());
        }
    }



    /**
     * This method initializes itemToolBar	
     *
     */
    private void createItemToolBar() {
        itemToolBar = new ToolBar(itemComposite, SWT.RIGHT);
        itemToolBar.setBounds(new Rectangle(248, 5, 49, 23));
        addZoneItem = new ToolItem(itemToolBar, SWT.PUSH);
        addZoneItem.setImage(new Image(Display.getCurrent(),
        		getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/add.gif")));
        addZoneItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addButton_actionPerformed();
            }
        });
        removeZoneItem = new ToolItem(itemToolBar, SWT.PUSH);
        removeZoneItem.setImage(new Image(Display.getCurrent(),
        		getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/remove.gif")));
        removeZoneItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeButton_actionPerformed();
            }
        });
    }
    
    private void addUnusedIpToList(int listIndex) {
    	IPRange ipRange=null;

        // Add the first IP address that's not used by this list
        
        int count = 0;
        // Prefix is the index of the list shifted into the top byte
        int rangePrefix = listIndex << 24;
        // Counts upward until a candidate with IP_MASK significant bits is not in the zone's
        // items, so the loop ends at the first free value.
        do {
            ipRange = IPRange.createFromSignificantBits(
            	rangePrefix | (count++), IP_MASK);
        } while (zoneItemsTableModel.contains(ipRange));
       
        TableItem item = new TableItem(itemTable, SWT.NONE);
        item.setText( new String[]{ ipRange.toString() });
        zoneItemsTableModel.add(ipRange);
    }
   
    /**
     * Handles three cases: with no selection it clears the table and disables the item and zone
     * tools; for the zone named "Default Zone" it clears the table and leaves only modify enabled;
     * otherwise it enables everything, builds a new item model and editor, and lists each item's
     * IP range in order.
     */
    private void updateRightSideInfo() {
    	if (zoneList.getSelectionIndex() == -1) {
    		itemTable.removeAll();
    		itemTabFolder.setEnabled(false);
    		itemTable.setEnabled(false);
    		addZoneItem.setEnabled(false);
    		removeZoneItem.setEnabled(false);
    		itemTabFolder.setSelection(0);
    		modifyZone.setEnabled(false);
    		removeZone.setEnabled(false);
    		return;
    	}
    	Zone selectedZone=getSelectedZone();
    	if (selectedZone == null)
    		return;
    	if(selectedZone.getName().equals("Default Zone")){
    		itemTable.removeAll();
  		    itemTabFolder.setEnabled(false);
    		itemTable.setEnabled(true);
    		addZoneItem.setEnabled(false);
    		removeZoneItem.setEnabled(false);    		  		
    		itemTabFolder.setSelection(0);
    		modifyZone.setEnabled(true);
    		removeZone.setEnabled(false);
    		return;
    	}
    
    	itemTabFolder.setEnabled(true);
	    itemTable.setEnabled(true);
	    removeZone.setEnabled(true);
	    modifyZone.setEnabled(true);
	    addZoneItem.setEnabled(true);
	    removeZoneItem.setEnabled(true);
	    importButton.setEnabled(true);
	    exportButton.setEnabled(true);
    	   
    	// A fresh model over the selected zone's items is made on every refresh, so the model and
    	// table rows share one order.
    	zoneItemsTableModel=new ZoneItemsTableModel(selectedZone.getZoneItems());
    	
    	   itemTable.removeAll();
           // Add tableEditor
           editor = new TableEditor(itemTable);
           editor.horizontalAlignment = SWT.LEFT;
           editor.grabHorizontal = true;
           editor.minimumWidth = EDITOR_MIN_WIDTH;
           
    	java.util.List itemList = selectedZone.getZoneItems();
		Iterator iter = itemList.iterator();
    	while(iter.hasNext()) {
			ZoneItemImpl item = (ZoneItemImpl) iter.next();
			TableItem tableItem = new TableItem(itemTable, SWT.NONE);
			IPRange range = item.getIpRange();
			tableItem.setText( range.toString());
			
		}
    	//Update buttons
    	updateButtons();
    }

    /**
     * The model is rebuilt for the zone at the list's selection, the first free address is
     * appended to table and model, and the last row, which holds that new range, is selected.
     */
    void addButton_actionPerformed() {
    	Zone selectedZone=getSelectedZone();
    	if (selectedZone == null)
    		return;
        Policy.setDirty(policy, true);
        int rowIndex = 0;
        int selectedIndex = zoneList.getSelectionIndex();
        Zone selZone = zoneListListModel.getZoneAt(selectedIndex);
        zoneItemsTableModel=new ZoneItemsTableModel(selZone.getZoneItems());
        addUnusedIpToList(selectedIndex);
        if (zoneItemsTableModel.getRowCount() > 0) {
            rowIndex = zoneItemsTableModel.getRowCount()-1;
            itemTable.select(rowIndex);
            itemTable.setFocus();
            itemTable.showSelection();
        }
        updateButtons();
    }
    
    /**
     * Remove is allowed only while the table has rows; add-item is left to updateRightSideInfo.
     */
    private void updateButtons() {
    	if (itemTable.getItemCount() == 0 ) {
    		removeZoneItem.setEnabled(false);
    	}
    	else {
    	    removeZoneItem.setEnabled(true);
    		
    	}
    }

    void removeButton_actionPerformed() {
        if (itemTable.getSelectionIndex() < 0) {
            return;
        }
        // The same index is used for the model and the table because both were filled from the
        // zone's items in the same order.
        int lastIndex = itemTable.getSelectionIndex();
        // Set dirty flag
        Policy.setDirty(policy, true);
        zoneItemsTableModel.remove(lastIndex);
        itemTable.remove(lastIndex);

        // Keeps the selection in range: removing row 4 of 5 leaves 4 rows and selects row 3;
        // removing the only row gives -1 and selects nothing.
        lastIndex = Math.min(lastIndex, zoneItemsTableModel.getRowCount()-1);
        if (lastIndex >= 0) {
            itemTable.select(lastIndex);
            itemTable.showSelection();
        }
        updateButtons();
    }
 /*-------------------------------------------------- Validating Zones------------------*/   
    private String validateZones() {
        // Only the first child diagnostic is turned into a message; any severity below warning
        // counts as valid and returns null.
        Diagnostic diagnostic =
            Diagnostician.INSTANCE.validate(policy.getZoneList());
        if (diagnostic.getSeverity() == Diagnostic.ERROR ||
            diagnostic.getSeverity() == Diagnostic.WARNING) {
            Iterator i = diagnostic.getChildren().iterator();
            if (i.hasNext()) {
                Diagnostic childDiagnostic = (Diagnostic)i.next();
                return getErrorMessage(childDiagnostic);
            }
        }
        return null;
    }
    
    /**
     * A null item yields an empty string so the error message can still be built.
     */
    private String toFormattedString(ZoneItem item) {
    	if(item == null) {
    		return "";
    	}
        return item.getIpRange().toCanonicalForm();
    }

    private String getErrorMessage(Diagnostic childDiagnostic) {
        // The data slots differ per code: for 3 the two zones are at positions 1 and 2; for 5 the
        // zones are at 1 and 3 and the repeated item at 2. Any other code falls back to the
        // diagnostic's own message.
        java.util.List data = childDiagnostic.getData();
        switch (childDiagnostic.getCode()) {
            // Zone ID duplicated
            case 3 :
                Zone l1 = (Zone)data.get(1);
                Zone l2 = (Zone)data.get(2);
                return "Zone ID uniqueness violation error: " + 
                       "\n" +
                       "Zone '" + l1.getName() +
                       "' and zone '" + l2.getName() +
                       "' have the same numeric ID: " + l1.getIndex();
            // Zone item duplicated
            case 5 :
                ZoneItem item1 = (ZoneItem)data.get(2);
                String itemString = toFormattedString(item1);
                l1 = (Zone)data.get(1);
                l2 = (Zone)data.get(3);
                return "Item uniqueness violation error: " + 
                       "duplicate Zone Item " + itemString +
                       "\nThis Zone Item is contained in " +
                       "zone '" + l1.getName() + 
                       "' and in zone '" + l2.getName() + "'";                      
            default :
                return childDiagnostic.getMessage();
        }
    }

    private void promptResolveErrorMsg(String msg) {
        // The validation text is passed as the single argument of the resolve-error message
        // template before it is shown.
        Toolkit.getDefaultToolkit().beep();
        ResourceMessage resMsg =
        BaseDialog.getMessage("policy.list.resolve_error",
            new Object[]{ msg });
        resMsg.showMessageDialog();
    }
 /*----------------------------------------------------End -----------------------------------------*/
    private java.util.List<ZoneItem> getZoneItemList() {
		java.util.List al = zoneListListModel.getZoneList().getZones();
		java.util.List<ZoneItem> items = new ArrayList<ZoneItem>();
		for (int i = 0; i < al.size(); i++) {
			Zone zone = (Zone) al.get(i);
			java.util.List zl = zone.getZoneItems();
			for (int j = 0; j < zl.size(); j++) {
				final ZoneItem item = (ZoneItem) zl.get(j);
				items.add(item);
			}
		}
		return items;
	}

    /**
     * Returns the zones list from the current model, which doEditCell passes to the item table
     * model before storing an edit.
     */
    public java.util.List getZoneList() {
		return zoneListListModel.getZoneList().getZones();
	}
}
