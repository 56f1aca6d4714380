/*
 * A JFace title-area dialog for editing a policy's protocols: the left tab lists protocols,
 * narrowed by a filter combo, and the right tab shows the selected protocol's elements (signature,
 * IP protocol, port range) in a table with in-place editors. createDialogArea builds all widgets
 * with absolute bounds and then calls updateUiWithPolicy, which fills protocolList from a
 * ProtocolArrayListModel and selects the first entry. Each selection change runs
 * updateRightSideInfo, which disposes the old cell editors and rebuilds the table, a fresh
 * ProtocolTableModel and six parallel per-row editor arrays. Edits made in the cell editors are
 * written to the table model in focus-lost handlers, and each one marks the policy dirty. Adding a
 * protocol or closing the dialog first runs EMF validation over the protocol list and stops with a
 * message at the first error or warning.
 */
package com.lorsaza.apps.engage.console.protocol;

import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.IPProtocol;
import com.cisco.scasbb.backend.classification.IPProtocolList;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Signature;
import com.cisco.scasbb.backend.classification.util.ClassificationModelHelper;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.ServConfEditor2;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.BasicListCellRenderer;
import com.lorsaza.apps.console.ConsoleDefaultDialog;
import com.lorsaza.apps.console.action.ConfigProtocolsAction;
import com.lorsaza.apps.console.model.ProtocolArrayListModel;
import com.lorsaza.apps.console.model.ProtocolTableModel;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFamiliesManager;
import com.lorsaza.apps.engage.policy.ProtocolFamily;
import com.lorsaza.apps.engage.policy.ProtocolFilter;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.utils.UniqueNameGenerator;
import com.lorsaza.infra.util.message.MessageResourceLoader;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Category;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ProtocolSettingsDialog extends TitleAreaDialog {

	/**
	 * Display names for the combo, in the same order as the first five entries of
	 * getProtocolFilters, so combo index i maps to filter i; index 0 is NULL_FILTER.
	 */
	private static final String[] FILTER_NAMES = new String[] {
		"(Show All)",
		"Generic Protocols Filter",
		"IP Protocols Filter",
		"Port-Based Protocols Filter",
		"Signature-Based Protocols Filter"
	};

	private Shell sShell = null;
	private TabFolder leftTabFolder = null;
	private TabFolder rightTabFolder = null;
	private Composite rightComposite = null;
	private Composite rightTopComposite = null;
	private Composite protocolItemsComposite = null;
	private Table protocolItemsTable = null;
	private Button rightRemoveButton = null;
	private Button rightAddButton = null;
	private Composite leftComposite = null;
	private Composite leftButtonsComposite = null;
	private Button leftEditButton = null;
	private Button leftRemoveButton = null;
	private Button leftAddButton = null;
	private Combo filterCombo = null;
	private DefaultComboBoxModel filterComboModel = new DefaultComboBoxModel<>();
	private List protocolList = null;
	private Button closeButton = null;
	private Button helpButton = null;

	/**
	 * Built lazily by getProtocolFilters and then kept; the filter combo's selection index is used
	 * directly as an index into this list.
	 */
	private ArrayList protocolFilters; // [Filter]
	private Protocol initialProtocol;
	private ProtocolFilter filter;
	private ProtocolElement initialProtocolElement;
	private ProtocolArrayListModel protocolArrayListModel = null;
	private ProtocolTableModel protocolElementsTableModel = null;
	private BasicListCellRenderer listCellRenderer = new BasicListCellRenderer();
	/**
	 * Resolved by name ("TCP", "UDP") from the policy's IP protocol list in updateUiWithPolicy,
	 * and resolved again in getValidIpProtocolChoices if either is still null.
	 */
	protected IPProtocol TCP;
	protected IPProtocol UDP;
	private Policy policy;
	 /**
	  * Only stores its arguments; widgets are built later through create(), and updateUiWithPolicy
	  * dereferences policy at that point, so policy must be non-null before the dialog is created.
	  */
	 public ProtocolSettingsDialog(Shell sShell,ProtocolFilter nullFilter,Policy policy) {
		 super(sShell);
		 this.sShell = sShell;
		 this.filter = nullFilter;
		 this.policy = policy;
	 }
	 @Override
	 public void create() {
		  // super.create() runs createDialogArea, so the tab folders and composites exist before
		  // the title texts are set and before the async runnable below touches them.
		  super.create();
	 		 getShell().setText("Protocol settings");	
	 		 setTitle("Create/Edit/Delete Protocols");
	 		 setMessage("This page lists the Protocols used to classify network sessions");
	 		 // GTK gives a tab its page's size once the shell shows, not when the page is set
	 		 getShell().getDisplay().asyncExec(() -> {
	 			 // The runnable runs on the UI thread after create() returns; setting the same
	 			 // controls again makes each tab item size its page once the shell is shown.
	 			 leftTabFolder.getItem(0).setControl(leftComposite);
	 			 rightTabFolder.getItem(0).setControl(rightComposite);
	 		 });
	 	 }
	 ConsoleDefaultDialog consoleDefaultDialog=new ConsoleDefaultDialog();
	// protocol startup parameters
    private boolean allowConfig;
	// Protocol element table rows array
	private Combo[] editorControl;
	/**
	 * Per-row editing state: editor/editorControl cover column 0 (signature), ipEditor/ipText
	 * column 1, portEditor/portText column 2. updateRightSideInfo reallocates all six with length
	 * equal to the row count, and clearEditors disposes them.
	 */
	private TableEditor[] editor;
	private Combo[] ipText;
	private TableEditor[] ipEditor;
	private Text[] portText;
	private TableEditor[] portEditor;
	/**
	 * log4j category used for errors from the edit, add and remove handlers and for debug output
	 * from validateProtocols.
	 */
	private static Category logcat = Category.getInstance(ProtocolSettingsDialog.class);
    @Override
	public Control createDialogArea(Composite parent) {
		// A null layout means every child below is placed with explicit bounds; the left folder
		// spans x 6..265 and the right folder x 272..630, both 385 high.
		parent.setLayout(null);
		createTabFolder(parent);
		createTabFolder1(parent);
		
		parent.setSize(new Point(641, 471));
		closeButton = new Button(parent, SWT.NONE);
		closeButton.setBounds(new Rectangle(537, 406, 89, 24));
		closeButton.setText("Close");
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				closebutton_actionPerformed();
				
			}
			      
		});
		
		// Help button opens the Help window.
	
		helpButton = new Button(parent,SWT.NONE);
		helpButton.setBounds(new Rectangle(13, 402, 38, 28));
			
		// The help icon is read from the classpath and wrapped in a new SWT Image on the current
		// display.
		helpButton.setImage(new Image(Display.getCurrent(),getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/help_toc.gif")));
			    		
		helpButton.addSelectionListener(new SelectionAdapter() {
						
			public void widgetSelected(SelectionEvent e) {
						
				// Opens a help page through the Eclipse workbench help system rather than through
				// this dialog.
				IWorkbenchHelpSystem helpSys = PlatformUI.getWorkbench().getHelpSystem();
				helpSys.displayHelpResource("/com.cisco.scasbb.client.ui.help/07_SCA_BB_UG19.html");
								
						} 
					
				});
		// Must run after every widget above exists, because it fills protocolList and, through
		// updateRightSideInfo, enables or disables the right-side table and the buttons on both
		// sides.
		updateUiWithPolicy();
		
		return parent;
	}
	
	protected void closebutton_actionPerformed() {
		// Closing is blocked while the protocol list has a validation error or warning; the first
		// problem is shown and the dialog stays open until validateProtocols returns null.
		String error_msg = validateProtocols();
		if(error_msg != null) {
			promptMsg("policy.protocol.resolve_error", error_msg);

		return;

	}else 
		close();
	
	}

	private void createTabFolder(Composite parent) {
		
		leftTabFolder = new TabFolder(parent, SWT.NONE);
		// leftComposite has to be created, as a child of leftTabFolder, before the tab item below
		// can use it as its control.
		createComposite3();
		leftTabFolder.setBounds(new Rectangle(6, 10, 259, 385));
		TabItem leftTabItem = new TabItem(leftTabFolder, SWT.NONE);
		leftTabItem.setControl(leftComposite);
		leftTabItem.setText("Protocols");
		
	}
	
    
	private void createTabFolder1(Composite parent) {
		
		rightTabFolder = new TabFolder(parent, SWT.NONE);
		rightTabFolder.setLocation(new Point(272, 10));
		rightTabFolder.setSize(new Point(358, 385));
		// Same ordering as on the left: rightComposite must exist before rightTabItem takes it as
		// its control.
		createComposite();
		TabItem rightTabItem = new TabItem(rightTabFolder, SWT.NONE);
		rightTabItem.setControl(rightComposite);
		rightTabItem.setText("Protocol Elements");
		
	}
	/**
	 * This method initializes rightComposite	
	 *
	 */
	private void createComposite() {
		// rightComposite holds the add/remove button row (createComposite1) at the top and the
		// protocol element table (createComposite2) below it.
		rightComposite = new Composite(rightTabFolder, SWT.NONE);
		rightComposite.setLayout(null);
		createComposite1();
		createComposite2();
	   
	}

	/**
	 * This method initializes rightTopComposite	
	 *
	 */
	private void createComposite1() {
		rightTopComposite = new Composite(rightComposite, SWT.NONE);
		rightTopComposite.setLayout(null);
		// A 39-pixel strip at the top of the right tab; the add button sits at x 266 and the
		// remove button at x 301 inside it.
		rightTopComposite.setBounds(new Rectangle(5, 7, 340, 39));
		rightRemoveButton = new Button(rightTopComposite, SWT.FLAT);
		rightRemoveButton.setBounds(new Rectangle(301, 4, 33, 28));
		rightRemoveButton.setImage(new Image(Display.getCurrent(),getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/remove.gif")));
		rightAddButton = new Button(rightTopComposite, SWT.NONE);
		rightAddButton.setLocation(new Point(266, 4));
		rightAddButton.setSize(new Point(33, 28));
		rightAddButton.setImage(new Image(Display.getCurrent(),getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/add.gif")));
		rightRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeButton_actionPerformed();	
				
			}
		});
		rightAddButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addButton_actionPerformed();
				
			}
		});
	}
	/**
	 * Removes the selected protocol element after a confirmation, where option 0 is the confirming
	 * answer. lastRow starts at -1, so the ternary below takes the table's current selection
	 * index. After the removal the selection is clamped: removing row 4 of 5 leaves 4 rows and
	 * min(4, 3) selects row 3, while removing the only row gives -1 and nothing is selected.
	 */
	void removeButton_actionPerformed() {
		
		int lastRow = -1;

		ResourceMessage resMsg = BaseDialog.getMessage("policy.protocol_element.remove");
		int option = resMsg.showConfirmDialog(SWT.NONE);
		if (option == 0) {  
        
		        lastRow = (lastRow >= 0) ? lastRow : protocolItemsTable.getSelectionIndex();
				// The confirmation is shown before this check, so with no selected row the user
				// confirms and nothing is removed.
				if (lastRow < 0) {
					return;
				}
				Policy.setDirty(policy, true);
				protocolElementsTableModel.removeProtocolElement(lastRow);
				// The rebuild recreates every row and editor from a fresh table model, so the
				// table shows the removal; it also leaves the last row selected, which the clamped
				// selection below then replaces.
				updateRightSideInfo();
				//update row selection if needed
				lastRow = Math.min(lastRow, protocolElementsTableModel.getRowCount() - 1);
				if (lastRow >= 0) {
				    protocolItemsTable.setSelection(lastRow);
					protocolItemsTable.showSelection();  
				}
				updateButtons();  
     }
		
	}

	/**
	 * This method initializes protocolItemsComposite	
	 *
	 */
	private void createComposite2() {
		protocolItemsComposite = new Composite(rightComposite, SWT.NONE);
		protocolItemsComposite.setLayout(null);
		protocolItemsComposite.setBounds(new Rectangle(5, 51, 354, 305));
		// Single, full-row selection; the table itself is not edited directly, only through the
		// TableEditor controls placed over its cells by the MouseDown listener in
		// updateRightSideInfo.
		protocolItemsTable = new Table(protocolItemsComposite, SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		protocolItemsTable.setHeaderVisible(true);
		protocolItemsTable.setLinesVisible(true);
		protocolItemsTable.setBounds(new Rectangle(5, 4, 330, 299));
		// Column 0 shows the signature, column 1 the IP protocol and column 2 the port range,
		// matching the column indices passed to ProtocolTableModel.getValueAt and setValueAt.
		TableColumn ProtocolID = new TableColumn(protocolItemsTable, SWT.CENTER);
		TableColumn ProtocolName = new TableColumn(protocolItemsTable, SWT.CENTER);
		TableColumn Protocol = new TableColumn(protocolItemsTable, SWT.CENTER);
		ProtocolID.setText("Signature");
		ProtocolName.setText("IP Protocol");
		Protocol.setText("Port Range");
		ProtocolID.setWidth(160);
		ProtocolName.setWidth(100);
		Protocol.setWidth(50);
		protocolItemsTable.addListener (SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				 // A fixed 30-pixel row height leaves room for the cell editors, whose
				 // minimumHeight is 25.
				 event.height = 30;
		}
	});
		
	}

	/**
	 * This method initializes leftComposite	
	 *
	 */
	private void createComposite3() {
		// leftComposite holds the button row with the filter combo (createComposite4) and, below
		// it at y 51, the protocol list; a double click edits the protocol and a selection change
		// refreshes the right side.
		leftComposite = new Composite(leftTabFolder, SWT.NONE);
		leftComposite.setLayout(null);
		createComposite4();
		protocolList = new List(leftComposite, SWT.V_SCROLL | SWT.BORDER);
		protocolList.setBounds(new Rectangle(6, 51, 241, 301));
		protocolList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				editProtocolList();
			}
		});
		protocolList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				protocolList_valueChanged();
			}
		});

	}

	 void protocolList_valueChanged() {
	    // When nothing is selected, the right side is reset to its disabled state.
	    if (protocolList.getSelectionIndex() == -1)
	    {
	    	// Both paths call updateRightSideInfo; with a selection the list is first scrolled so
	    	// the selected entry is visible.
	    	updateRightSideInfo();
	    	return;
	    }
		   
			scrollSelectionIntoView();
			updateRightSideInfo();
	    
	}
	private void scrollSelectionIntoView() {
		 protocolList.showSelection();
	}
	/**
	 * Opens ProtocolPropertiesDialog in edit mode (second argument false) for the selected
	 * protocol. On OK the dialog writes its values into the protocol; a name containing '&' is put
	 * back to the name captured before the write. The list is then rebuilt with NULL_FILTER and
	 * the edited protocol selected again by name.
	 */
	private void editProtocolList() {
		
	 
	    if (protocolList.getSelectionIndex() == -1)
	    {   
	    	return;
	    }
       
		Protocol selectedProtocol = getSelectedProtocol();
		ProtocolPropertiesDialog protocolPropertiesDialog = new ProtocolPropertiesDialog();
		protocolPropertiesDialog.setPolicy(policy);
		protocolPropertiesDialog.setModel(protocolArrayListModel);
		protocolPropertiesDialog.setProtocol(selectedProtocol, false);
		// Captured before updateProtocol writes the edits, so it still holds the pre-edit name
		// used for reverting.
		String oldProtocolName = getSelectedProtocol().getName();
	
		if (protocolPropertiesDialog.showModal() == Dialog.OK)
		{
			
			try
			{
				
				protocolPropertiesDialog.updateProtocol(selectedProtocol);
			
				// protocolList has not been rebuilt yet, so the selection still points to the same
				// protocol as selectedProtocol and this reads the name just written.
				String newProtocolName = getSelectedProtocol().getName();
                
				
                 if (newProtocolName.contains("&")) 
                  {
                 	MessageBox messageBox=new MessageBox(getShell(),SWT.ICON_ERROR | SWT.OK);
                 	messageBox.setText("Protocol Error");
                 	messageBox.setMessage("Protocol name cannot contain special character '&', your last changes will be reverted, Please enter valid name.");
                 	int i=messageBox.open();
     			    if (i==SWT.OK) 
     			    {
     			    	// The revert runs only when the error box returns SWT.OK.
     			    	getSelectedProtocol().setName(oldProtocolName);
     			    }
     		    
                  }
                
                 else (getSelectedProtocol()).setName(newProtocolName);
				 // Rebuilding with NULL_FILTER lists every protocol, so the edited protocol can be
				 // found below even if it no longer matches the current filter.
				 initProtocolListModel(ProtocolFilter.NULL_FILTER);
				 // Selects the list entry whose text equals the protocol's name; the list text
				 // comes from the model element's toString in initProtocolListModel.
				 protocolList.setSelection(new String[]{selectedProtocol.getName()});
				 protocolList.showSelection();
				 updateRightSideInfo();

			}

			catch(IllegalArgumentException exception) {
				// updateProtocol can throw IllegalArgumentException; it is logged and a
				// "policy.protocol.string" message is shown, and the list is not rebuilt.
				logcat.error(exception.getMessage(), exception);
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("policy.protocol.string");
				resMsg.showMessageDialog();
			
			}
			
			
		}
		// Runs after OK and after cancel alike, so the right side is rebuilt in both cases.
		protocolList.redraw();
		updateRightSideInfo();
		
	}
	
	/**
	 * Returns null with no selection; otherwise the list index is used as a model index, which
	 * holds because initProtocolListModel adds list items in model order.
	 */
	private Protocol getSelectedProtocol() {
		if(protocolList.getSelectionIndex() == -1) {
			return null;
		}

		return protocolArrayListModel.getProtocolAt(protocolList.getSelectionIndex());
	}
	
	/**
	 * Rebuilds the whole right side from the selected protocol. With no selection it disables the
	 * right tab, empties the table, disposes editors and leaves only the left add button enabled.
	 * With a selection it enables both sides, disposes the old editors, builds a new
	 * ProtocolTableModel and creates one TableItem and three editor controls per element row, then
	 * attaches a MouseDown listener that places the right editor over the clicked cell.
	 */
	private void updateRightSideInfo() {
		if (protocolList.getSelectionIndex() == -1)
		{
			rightTabFolder.setEnabled(false);
			protocolItemsTable.setEnabled(false);
			protocolItemsTable.removeAll(); // actually we disabled the table...but lets revert everything to safe state.
            clearEditors();
			rightAddButton.setEnabled(false);            
			rightRemoveButton.setEnabled(false);
			rightTabFolder.setSelection(0);
			// right side not accessible, update left side
			leftAddButton.setEnabled(true);
			leftRemoveButton.setEnabled(false);
			leftEditButton.setEnabled(false);

			return;
		}

		// if a protocol is selected, then the right side is accessible
		rightTabFolder.setEnabled(true);
		protocolItemsTable.setEnabled(true);

		leftAddButton.setEnabled(true);
		leftRemoveButton.setEnabled(true);
	    leftEditButton.setEnabled(true);
		
	    rightAddButton.setEnabled(true);
		rightRemoveButton.setEnabled(true);
		
        // allowConfig is read by updateButtons to decide whether the element remove button is
        // enabled while rows exist.
        allowConfig=true;
		
		protocolItemsTable.setEnabled(allowConfig);

		protocolItemsTable.removeAll();
        // The editor controls are children of the table, not items, so removeAll above does not
        // dispose them; clearEditors does that before the arrays are replaced.
        clearEditors();
        protocolElementsTableModel = new ProtocolTableModel(policy,getSelectedProtocol());
	
        // Every array is sized to the row count, so the loop index row, and the table item index
        // used later in the MouseDown listener, are valid indices into all six arrays.
        editorControl = new Combo[protocolElementsTableModel.getRowCount()];
        editor = new TableEditor[protocolElementsTableModel.getRowCount()];        
		ipText = new Combo[protocolElementsTableModel.getRowCount()];
	    ipEditor = new TableEditor[protocolElementsTableModel.getRowCount()];
        portText = new Text[protocolElementsTableModel.getRowCount()];
	    portEditor = new TableEditor[protocolElementsTableModel.getRowCount()];
         for(int row = 0; row < protocolElementsTableModel.getRowCount(); row++)
         {
         
 		    ProtocolElement element = protocolElementsTableModel.getProtocolElementAt(row);       	
			TableItem item = new TableItem(protocolItemsTable, SWT.NONE);
			
			item.setText(0, ProtocolTableModel.getValueAt(element, 0).toString());	
			item.setText(1, ProtocolTableModel.getValueAt(element,1).toString());
			item.setText(2, ProtocolTableModel.getValueAt(element,2).toString());                
			
			 
         	// ------------------------- Edit Signature ---------------------------------
			
          editorControl[row] = new Combo(protocolItemsTable,SWT.READ_ONLY | SWT.LEFT);
          editorControl[row].setText(item.getText(1));
          editorControl[row].setToolTipText(item.getText(0));
          editorControl[row].computeSize(SWT.DEFAULT, protocolItemsTable.getItemHeight());
          // This row index is replaced when loadSignatureCombo stores the sorted signature array
          // with setData; the focus-lost handler reads that array.
          editorControl[row].setData(row);
          
  		  editor[row] = new TableEditor(protocolItemsTable);
  		  editor[row].grabHorizontal = true;
          editor[row].minimumHeight = 25;
          // The editor controls are not placed over a cell here; they only get bounds when the
          // MouseDown listener calls setEditor.
          editor[row].minimumWidth = editorControl[row].getSize().x;
          
          // A final copy of the loop index so the anonymous listeners below capture this row.
          final int curr_row = row;
          
  		  editorControl[row].addFocusListener(new FocusAdapter() {

			  public void focusLost(FocusEvent e) {
				final Combo selComp = (Combo) e.getSource();
				final Object[] signatures = (Object[]) selComp.getData();
				// The policy is marked dirty here, as the add and remove actions do.
				Policy.setDirty(policy,true);
				// Combo item 0 is "*" and maps to null; item k maps to signatures[k - 1]. For
				// items "*", "A", "B", choosing "B" (index 2) stores sorted[1], the signature
				// named B.
				if(selComp.getSelectionIndex() == 0){
					protocolElementsTableModel.setValueAt(null, curr_row,0);
				}else{
					protocolElementsTableModel.setValueAt(signatures[selComp.getSelectionIndex()-1],
							curr_row,0);
				}
				// The chosen text is copied into column 0 and the combo is hidden until the next
				// click on that cell.
				item.setText(0, editorControl[curr_row].getText());
				
				editorControl[curr_row].setVisible(false);
				
			  }    	
  		  });

  		  //-----------------------------------------------------------------------------------                            							
            
            ipText[row] = new Combo(protocolItemsTable,SWT.READ_ONLY | SWT.LEFT);
            ipText[row].setText(item.getText(1));
		    ipText[row].computeSize(SWT.DEFAULT, protocolItemsTable.getItemHeight());
    		
	        ipEditor[row] = new TableEditor(protocolItemsTable);
    		ipEditor[row].grabHorizontal = true;
    		ipEditor[row].minimumHeight = 25;
            ipEditor[row].minimumWidth = ipText[row].getSize().x;

          
		    ipText[row].addFocusListener(new FocusAdapter() {

            	public void focusLost(FocusEvent e) {           		
            		// Same mapping as the signature combo, over the sorted IP protocol array that
            		// loadIpProtocolCombo stored as the combo's data: index 0 "*" means null,
            		// index k means protocols[k - 1].
            		final Combo selComp = (Combo) e.getSource();
    				final Object[] protocols = (Object[]) selComp.getData();
    				Policy.setDirty(policy,true);
    				if(selComp.getSelectionIndex() == 0){
    					protocolElementsTableModel.setValueAt(null, curr_row,1);
    				}else{
    					protocolElementsTableModel.setValueAt(protocols[selComp.getSelectionIndex()-1],
    							curr_row,1);
    				}
    				if(!(ipText[curr_row].getText().contains("*"))) // a concrete IP protocol was chosen
    				{
    					portText[curr_row].setText( ProtocolTableModel.getValueAt(element, 2).toString());// refresh port range from the model
    					// The column 1 cell text is updated only inside this branch, that is, only
    					// when a concrete protocol rather than "*" was picked.
    					item.setText(1, ipText[curr_row].getText());
    					protocolElementsTableModel.setValueAt(protocols[selComp.getSelectionIndex()-1],
    							curr_row,1);   					
    				}
    				ipText[curr_row].setVisible(false);
    				// Tooltips are refreshed from the current cell texts, so they match what the
    				// row shows after the edit.
    				ipText[curr_row].setToolTipText(item.getText(1));
    				portText[curr_row].setToolTipText(item.getText(2));
    				
            	}          
            });
            
     		//---------------------Edit port range -----------------------------  		

        
            portText[row]= new Text(protocolItemsTable,SWT.LEFT);
            // The port text keeps its TableItem as widget data; the focus-lost handler below uses
            // the captured item directly.
            portText[row].setData(item);          
            String val = item.getText(2);
            portText[row].setText(val);            
            portText[row].computeSize(SWT.DEFAULT, protocolItemsTable.getItemHeight());
       		
	        portEditor[row] = new TableEditor(protocolItemsTable);
    		portEditor[row].grabHorizontal = true;
    		portEditor[row].minimumHeight = 25;
            portEditor[row].minimumWidth = portText[row].getSize().x;       
            // Each iteration moves the selection to the row just built; after the loop the last
            // row is selected again explicitly.
            protocolItemsTable.setSelection(row);
            
            portText[row].addFocusListener(new FocusAdapter() {      			
    			
            	public void focusLost(FocusEvent e) {
            	
                // An unparsable entry is reported (unless it is the "N/A" placeholder) and
                // replaced with the model's current value, which is then written back. For
                // example, typing "abc" shows the format error for "abc", restores the previous
                // range text and stores that text again.
                if (!validatePortRangeString(portText[curr_row].getText())){
                	if(!(portText[curr_row].getText().equals("N/A")))
                		promptPortRangeFormatError(portText[curr_row].getText());
                	portText[curr_row].setText( ProtocolTableModel.getValueAt(element, 2).toString());                		
                }
                Policy.setDirty(policy,true);
                // Runs whether or not the entry was valid, so the model always receives the text
                // currently in the field, either the accepted entry or the restored value.
                protocolElementsTableModel.setValueAt(portText[curr_row].getText(),
    							curr_row,2);               
                // Update Table View
                item.setText(2, portText[curr_row].getText());
                portText[curr_row].setVisible(false);

				}
				// Any exception from createPortRangeFromString counts as invalid; the parsed range
				// is discarded and the model is updated from the string by setValueAt.
				private boolean validatePortRangeString(String text) {
					
					try {
						protocolElementsTableModel.createPortRangeFromString(text);
					} catch(Exception e) {
						return false;
						
					}
					return true;
				}
			
            });            
            //------------------------------------------------------------
            loadIpProtocolCombo(ipText[row], item.getText(1));
            loadSignatureCombo(editorControl[row],item.getText(0));
         
         }
         // Selects the last row; with no rows the index is -1, which SWT ignores, so nothing is
         // selected.
         protocolItemsTable.setSelection(protocolItemsTable.getItemCount()-1);
         protocolItemsTable.showSelection();

         //---------------- Listener to enable cell editing ---------------------

         
 		protocolItemsTable.addListener (SWT.MouseDown, new Listener() {
			public void handleEvent (Event event) {
				 Rectangle clientArea = protocolItemsTable.getClientArea ();
				 Point pt = new Point (event.x, event.y);
				 int index = protocolItemsTable.getTopIndex ();
				while (index < protocolItemsTable.getItemCount ()) {	
					 boolean visible = false;
					 final TableItem item = protocolItemsTable.getItem (index);
					for (int i=0; i<3; i++) {
						 Rectangle rect = item.getBounds (i);
						if (rect.contains (pt)) {
							if (i==0){
								editor[index].setEditor(editorControl[index], item, 0);
								 editorControl[index].setFocus();
							}else if(i==1){
								ipText[index].setToolTipText(item.getText(1));
								// Reloaded on every click because the valid choices depend on
								// whether the row's element has a port range; loadIpProtocolCombo
								// clears the items first, so repeated clicks do not add
								// duplicates.
								loadIpProtocolCombo(ipText[index], ipText[index].getText());
    							ipEditor[index].setEditor(ipText[index], item, 1);
    							ipText[index].setFocus();		

							} else {

										// The "N/A" placeholder is shown read-only; any other text
										// can be edited, and its value is checked on focus loss.
										if(portText[index].getText().equals("N/A")){
											portText[index].setEditable(false);
										}
									    else
									    	portText[index].setEditable(true);

										portEditor[index].setEditor(portText[index], item, 2);
									    portText[index].setFocus();								

							}
							
						}
						 if (!visible && rect.intersects (clientArea)) {
								visible = true;
						}
					}
					 if (!visible) return;
					index++;
				}
			}



		});
		updateButtons();
		// When a starting element is set, the row equal to it is selected in place of the last row
		// chosen above.
		if (initialProtocolElement != null) {
			for (int row = 0; row < protocolElementsTableModel.getRowCount(); row++) {
				ProtocolElement protocolElement = protocolElementsTableModel.getProtocolElementAt(row);
				if (initialProtocolElement.equals(protocolElement)) {
					protocolItemsTable.select(row);
					protocolItemsTable.showSelection();
					break;
				}
			}
		}
	}
	
	/**
	 * Beeps and shows the "policy.port.format" message with the rejected text as its argument.
	 */
	protected void promptPortRangeFormatError(String userValue) {
		Toolkit.getDefaultToolkit().beep();
		ResourceMessage resMsg = BaseDialog.getMessage("policy.port.format", userValue);
		resMsg.showMessageDialog();
		
	}
	/**
	 * Fills a freshly created combo with "*" followed by all signature names in name order, and
	 * selects the entry equal to name or "*" (index 0) when none match. It is called once per new
	 * combo from updateRightSideInfo, so there is no removeAll. The sorted array is stored as the
	 * combo's data so item index k maps to sorted[k - 1].
	 */
	@SuppressWarnings("unchecked")
	private void loadSignatureCombo(Combo combo,String name) {			
		
	
		java.util.List<Signature> signatures = policy.getClassificationCfg().getSignatureList().getSignatures();
		Object[] sorted = signatures.toArray(); 		
		// sort the array by name
		Arrays.sort(sorted, new Comparator() {

			public int compare(final Object o1, final Object o2) {
				// Elements that are not Signatures compare as equal, so they keep no defined order
				// relative to the others.
				if (o1 instanceof Signature && o2 instanceof Signature) {
					final String s1 = ((Signature) o1).getName();
					final String s2 = ((Signature) o2).getName();
					return s1.compareTo(s2);
				} else {
					return 0;
				}
			}
		});
		
		final Combo sigCombo = combo;
		sigCombo.add("*");
		int selection = 0;
		try {
			for (int i=0; i < sorted.length; i++){
				Signature sign = (Signature)sorted[i];
				if(sign != null){
					String val = sign.getName(); 
					if(val.equals(name))
						selection = i + 1;
					sigCombo.add(val);
				}
			}
		} catch (Exception e) {
			// A failure while filling is only printed; the selection and the data array are still
			// set below with whatever was added.
			e.printStackTrace();
		}
		sigCombo.select(selection);
		sigCombo.setData(sorted);
	}
	
	
	private void  loadIpProtocolCombo(Combo combo, String text) {
		combo.removeAll();
		// The choices depend on the table row that owns this combo, not on the selected row.
		java.util.List<IPProtocol> protocols = getValidIpProtocolChoices(
				protocolElementsTableModel.getProtocolElementAt(Arrays.asList(ipText).indexOf(combo)));
		Object[] sorted = protocols.toArray(); 		
		// sort the array by name
		Arrays.sort(sorted, new Comparator() {
			
			public int compare(final Object o1, final Object o2) {
			
				if (o1 instanceof IPProtocol && o2 instanceof IPProtocol) {
					final String s1 = ((IPProtocol) o1).getName();
					final String s2 = ((IPProtocol) o2).getName();
					return s1.compareTo(s2);
				} else {
					return 0;
				}
			}
		});
		
		final Combo cmbIPProto = combo;
		cmbIPProto.add("*");
		int selection = 0;
		for(int i=0; i < sorted.length; i++){
			IPProtocol proto = (IPProtocol)sorted[i];
			if(proto != null){
				String val = proto.getName(); 
				if(val.equals(text))
					selection = i + 1;
				cmbIPProto.add(val);
			}
		}
		cmbIPProto.select(selection);
		// Stored so the focus-lost handler can map item index k back to sorted[k - 1].
		cmbIPProto.setData(sorted);

	}
	private ProtocolElement getSelectedProtocolElement() {
			
		// Returns the element for the selected table row, or null when no row is selected.
		int row = protocolItemsTable.getSelectionIndex();
		if (row!= -1){
			return protocolElementsTableModel.getProtocolElementAt(row);
			
		}
		else
			return null;
	}
	/**
	 * Elements with a port range may only choose TCP or UDP; elements without one may choose any
	 * protocol in the policy's IP protocol list.
	 */
	private java.util.List getValidIpProtocolChoices(ProtocolElement element) {
		if(TCP == null || UDP == null){
			IPProtocolList ipProtocolList = policy.getClassificationCfg().getIpProtocolList();
			TCP = (IPProtocol)ipProtocolList.findByName("TCP");
			UDP = (IPProtocol)ipProtocolList.findByName("UDP");
		}   	    	
		if (element.getPortRange() != null)
			return Arrays.asList(new IPProtocol[]{TCP,UDP});
		else
			return policy.getClassificationCfg().getIpProtocolList().getProtocols();    	
	}
	/**
	 * Disposes each TableEditor together with its control; a null array, before the first rebuild,
	 * is skipped.
	 */
	private void clearEditors(){
		  
		if(editor != null){
			for(int i=0; i < editor.length;i++){
				editor[i].dispose();
				editorControl[i].dispose();
			}
		}
		if(ipEditor != null){
			for(int i=0; i < ipEditor.length;i++){
				ipEditor[i].dispose();
				ipText[i].dispose();
			}
		}
		if(portEditor != null){
			for(int i=0; i < portEditor.length;i++){
				portEditor[i].dispose();
				portText[i].dispose();
			}
		}
		
	}    
	/**
	 * Element removal is offered only when the table has rows, and then only if allowConfig is
	 * set.
	 */
	private void updateButtons() {
        
		if (protocolItemsTable.getItemCount() == 0)
		{
			rightRemoveButton.setEnabled(false);

		}
		else
		{
			rightRemoveButton.setEnabled(allowConfig);
			
		}
	}
	
	/**
	 * This method initializes leftButtonsComposite	
	 *
	 */
	private void createComposite4() {
		// A 42-pixel strip at the top of the left tab with edit (x 207), remove (x 171) and add (x
		// 134) buttons; the filter combo is added on its left by createCombo.
		leftButtonsComposite = new Composite(leftComposite, SWT.NONE);
		leftButtonsComposite.setLayout(null);
		leftButtonsComposite.setBounds(new Rectangle(4, 5, 244, 42));
		leftEditButton = new Button(leftButtonsComposite, SWT.NONE);
		leftEditButton.setSize(new Point(33, 28));
		leftEditButton.setLocation(new Point(207, 7));		
		leftEditButton.setImage(new Image(Display.getCurrent(),getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/modify.gif")));
		leftEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			
			public void widgetSelected(SelectionEvent e) {
				editProtocolList();
				
			}

			});
		leftRemoveButton = new Button(leftButtonsComposite, SWT.NONE);
		leftRemoveButton.setLocation(new Point(171, 7));
		leftRemoveButton.setSize(new Point(33, 28));
        leftRemoveButton.setImage(new Image(Display.getCurrent(),getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/remove.gif")));
        leftRemoveButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				removeProtocolButton_actionPerformed();
			}

			});
        
       	leftAddButton = new Button(leftButtonsComposite, SWT.NONE);
		leftAddButton.setSize(new Point(33, 27));
		leftAddButton.setLocation(new Point(134, 7));
		leftAddButton.setImage(new Image(Display.getCurrent(),getClass().getResourceAsStream("/com/lorsaza/apps/console/resources/images/add.gif")));
		leftAddButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				addProtocolButton_actionPerformed();
			} 
			

			});
		createCombo();
	}

	/**
	 * Removes the selected protocol after confirmation. updateRightSideInfo enables this button
	 * only while a protocol is selected, which getName below depends on. If services in the
	 * policy's service list refer to the protocol (found with EMF's UsageCrossReferencer), a
	 * second confirmation is required, and declining it leaves everything unchanged.
	 */
	void removeProtocolButton_actionPerformed() {
	
        Protocol protocol = getSelectedProtocol();
		ResourceMessage resMsg = BaseDialog.getMessage("policy.protocol.remove", protocol.getName());	
        
		// Confirm protocol removal
		int option = resMsg.showConfirmDialog(SWT.NONE); 
		if (option == 0) 
		{  
			boolean removeProtocol = true;
			
			@SuppressWarnings("unchecked")
			Collection crossReferences = EcoreUtil.UsageCrossReferencer.find(protocol, policy.getClassificationCfg().getServiceList());
             
		
			// Confirm services removal
			if (crossReferences != null && !crossReferences.isEmpty()) {
				resMsg = BaseDialog.getMessage("policy.protocol.references", protocol.getName());	
				option = resMsg.showConfirmDialog(SWT.NONE);
				if (option == 0) {
					
					removeProtocol = true;
				}else {
				    removeProtocol = false;
				}
			}
			
			if (removeProtocol) {  
         
				Policy.setDirty(policy, true);
				int lastIndex = protocolList.getSelectionIndex();
				if (lastIndex < 0) {
					return;
				}
				// remove the references to the protocol
				ClassificationModelHelper.removeReferrers(crossReferences);
				
				try {
					protocolArrayListModel.removeProtocol(protocolList.getSelectionIndex());
					// Removing the same index from the model and from the list keeps their indices
					// aligned for getSelectedProtocol.
					protocolList.remove(protocolList.getSelectionIndex());
									
				} catch (ItemNotFoundException exception) {
					logcat.error(exception.getMessage(), exception);
				}

				//update row selection if needed
				lastIndex = Math.min(lastIndex, protocolArrayListModel.getSize() - 1);
				protocolList.redraw();
				if (lastIndex >= 0) {
					protocolList.setSelection(lastIndex);
					scrollSelectionIntoView();                   
				}
			
				updateRightSideInfo();

				// If a service configuration editor is active, its policy view is refreshed so it
				// no longer shows the removed protocol.
				ServConfEditor2 editor = EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor();
				if(editor != null) {
					editor.refreshPolicyView();
				}
			}
			 
		 }        
	}
	/**
	 * Beeps and shows the message for the key, with msg as its single argument.
	 */
	private void promptMsg(String type, String msg) {
		Toolkit.getDefaultToolkit().beep();
		ResourceMessage resMsg = BaseDialog.getMessage(type, new Object[] { msg });
		resMsg.showMessageDialog();
	}
	void addProtocolButton_actionPerformed() {
		
		// A new protocol is not started while the current list fails validation; the first problem
		// is shown instead.
		String errMsg = validateProtocols();
		if(errMsg != null) {
			scrollSelectionIntoView();
			promptMsg("policy.protocol.resolve_error",errMsg);
			return;
		}
        // The default name is made unique against the names of the policy's existing protocols,
        // using "Protocol" as the prefix.
        String defaultName = UniqueNameGenerator.nextName("Protocol", policy.getProtocolList().getProtocols().iterator());
		Protocol protocol = ClassificationFactory.eINSTANCE.createProtocol();
		protocol.setName(defaultName);
	
      
		ProtocolPropertiesDialog protocolPropertiesDialog = new ProtocolPropertiesDialog();
      
		protocolPropertiesDialog.setPolicy(policy);
		protocolPropertiesDialog.setModel(protocolArrayListModel);
	    // The second argument true opens the properties dialog in create mode for this new,
	    // unsaved protocol.
	    protocolPropertiesDialog.setProtocol(protocol, true);
	
		if (protocolPropertiesDialog.showModal() == Dialog.OK)
		{
			
			
			protocolPropertiesDialog.updateProtocol(protocol);
			Policy.setDirty(policy, true);			
			// Updating Right Side too. Based on the left list selection. 
			updateRightSideInfo();
			
			filterCombo.clearSelection();
			filterCombo.deselect(filterCombo.getSelectionIndex());
			// The filter combo is reset to index 0, "(Show All)", which matches the NULL_FILTER
			// list built below.
			filterCombo.select(0);
		
			// A name containing '&' ends the add after the error box: the protocol is never added
			// to the model, although the policy is already marked dirty above.
			if (protocol.getName().contains("&")) 
			 {				
				MessageBox messageBox=new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK); 
         	    messageBox.setText("Protocol Error");
                messageBox.setMessage("Protocol name cannot contain special character '&', your last changes will be reverted, Please enter valid name.");
                int i= messageBox.open();        
                if (i==SWT.OK)             
                   return;                                
			 }           
			    
				initProtocolListModel(ProtocolFilter.NULL_FILTER);
			 	// Adds the protocol to the freshly built model; addProtocolToModel then rebuilds
			 	// the list again using the dialog's filter field.
			 	addProtocolToModel(protocol);
			 
				protocolList.setSelection(new String[]{protocol.getName()});
			    protocolList.showSelection();
			    updateRightSideInfo();
			
		} 
	}
    /**
     * Adds the protocol to protocolArrayListModel and rebuilds the list with the dialog's filter.
     * A duplicate is reported with "policy.protocol.duplicate", an IllegalArgumentException with
     * "policy.protocol.string", and any other exception is only logged.
     */
    private void addProtocolToModel(Protocol protocol)
    {
    	
        try {
			protocolArrayListModel.addProtocol(protocol);
			initProtocolListModel(filter);
			     
         		
		} catch (DuplicateItemException exception) {
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage("policy.protocol.duplicate");
			resMsg.showMessageDialog();
		} 
         catch (IllegalArgumentException exception) {
			logcat.error(exception.getMessage(), exception);
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = BaseDialog.getMessage("policy.protocol.string");
			resMsg.showMessageDialog();
        }
         catch (Exception exception) {
 			logcat.error(exception.getMessage(), exception);
 			
 		}
        
    }
   /**
    * Looks the key up in the default message resource loader; used for the duplicate message
    * instead of BaseDialog.getMessage.
    */
   public static ResourceMessage getMessage(final String key) {
		return MessageResourceLoader.getDefault().getMessage(key);
    
   }
    void addButton_actionPerformed() {   	
    	// Creates an empty element through the EMF factory and appends it to the selected protocol
    	// through the table model.
    	ProtocolElement element = ClassificationFactory.eINSTANCE.createProtocolElement();
		Policy.setDirty(policy, true);
		protocolElementsTableModel.addProtocolElement(element);
		// The rebuild builds a new table model from the selected protocol, so the element appears
		// only through what addProtocolElement stored in that protocol.
		updateRightSideInfo();
			
		// The last row is selected and focused; for example, after adding to a protocol with 2
		// elements, row 2 is selected.
		int rowIndex = protocolElementsTableModel.getRowCount() - 1;
		if (rowIndex >= 0) {
			protocolItemsTable.select(rowIndex);
			protocolItemsTable.showSelection();           
            protocolItemsTable.setFocus();
    	}
		updateButtons();		
    		
	}

	@SuppressWarnings("unchecked")
	private String validateProtocols() {
		// EMF validates the whole protocol list. Only when the overall severity is ERROR or
		// WARNING are the children scanned, and the first child with ERROR or WARNING is turned
		// into text by getErrorMessage; OK and INFO children are skipped. null means nothing
		// blocks, which includes an overall error whose children are all OK or INFO.
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(policy.getProtocolList());
		if ((diagnostic.getSeverity() == Diagnostic.ERROR) || (diagnostic.getSeverity() == Diagnostic.WARNING)) {
			logcat.debug(diagnostic.getMessage());
			for (Iterator i = diagnostic.getChildren().iterator(); i.hasNext(); ) {
				Diagnostic childDiagnostic = (Diagnostic) i.next();
				switch (childDiagnostic.getSeverity()) {
					case Diagnostic.OK: {
						break;
					}
					case Diagnostic.ERROR:
					case Diagnostic.WARNING: {
						logcat.debug("\t" + childDiagnostic.getMessage());
						return getErrorMessage(childDiagnostic);//return the 1st found error
					}
					case Diagnostic.INFO: {
						break;
					}
				}
			}
		}
		return null;
	}
	private void createCombo() {
	
		// Read-only combo whose item index is also the index into getProtocolFilters; index 0 is
		// "(Show All)".
		filterCombo = new Combo(leftButtonsComposite,SWT.READ_ONLY | SWT.LEFT);
		filterCombo.setLocation(new Point(7, 8));
		filterCombo.setSize(new Point(122, 25));
		filterCombo.setItems(getProtocolFilterNames());
		filterCombo.select(0); // NULL_FILTER
		filterCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				filterCombo_actionPerformed();
				
			}
		});

	}
    protected void filterCombo_actionPerformed() {

		Filter newFilter = getProtocolFilterBySelectedIndex(filterCombo.getSelectionIndex());
		// The comparison is by identity: picking the entry for the filter already in use does
		// nothing.
		if (newFilter == protocolArrayListModel.getProtocolsFilter()) {
			return;
		}
		   
		// Filter is changed!
		initProtocolListModel(newFilter);
		// After a filter change the first protocol, if any, is selected and the list takes focus.
		if (protocolList.getItemCount() > 0) {
			protocolList.setSelection(0);
			protocolList.setFocus();
		}
		
		
	}
	private Filter getProtocolFilterBySelectedIndex(int index) {
		
		// The combo index is used directly against the cached filter list built by
		// getProtocolFilters.
		return (Filter)getProtocolFilters().get(index);
	}
	
	private String getErrorMessage(Diagnostic childDiagnostic) {
		java.util.List data = childDiagnostic.getData();
		switch (childDiagnostic.getCode()) {
			// For code 5 the diagnostic data holds protocols at positions 1 and 3 and their
			// elements at 2 and 4; if the first element formats as an empty string, the second is
			// used.
			case 5: {   // item uniqueness violation (duplicated protocol element)
				ProtocolElement protocolElement1 = (ProtocolElement) data.get(2);
				ProtocolElement protocolElement2 = (ProtocolElement) data.get(4);
				String peString = toFormattedString(protocolElement1);
				peString = peString.equals("") ? toFormattedString(protocolElement2) : peString;
				Protocol p1 = (Protocol) data.get(1);
				Protocol p2 = (Protocol) data.get(3);
				return "Item uniqueness violation error: duplicate Protocol Element " + peString +
				"\nThis Protocol Element is contained in " + "protocol '" + p1.getName() + "' and in protocol '" + p2.getName() + "'";

			}
			// For code 3 the data holds the two protocols at positions 1 and 2, and the shared
			// numeric ID is read from the first one's index.
			case 3: { // protocol ID uniqueness violation
				Protocol p1 = (Protocol) data.get(1);
				Protocol p2 = (Protocol) data.get(2);
				return "Protocol ID uniqueness violation error: " +
				"\nProtocol '" + p1.getName() + "' and protocol '" + p2.getName() +"' have the same numeric ID: " +
				p1.getIndex();
			}

			default: {
				// Any other code falls back to the diagnostic's own message.
				return childDiagnostic.getMessage();
			}
		}
	}
	
	private String toFormattedString(ProtocolElement element) {
		// Returns "" when the element or the table model is null; otherwise formats the three
		// table columns, e.g. a signature S, protocol TCP and range R become "<S, TCP, R>".
		return protocolElementsTableModel == null || element == null ? "" : "<" 
                + ProtocolTableModel.getValueAt(element,0) + ", " 
                + ProtocolTableModel.getValueAt(element, 1) + ", " 
                + ProtocolTableModel.getValueAt(element, 2) + ">";
	}
	private String[] getProtocolFilterNames() {
		
    final ArrayList protocolFilters = getProtocolFilters();// [Filter]
    // The array is sized to every filter; the first five names come from FILTER_NAMES and each
    // protocol family becomes "<name> Protocols Filter", e.g. a family named Mail becomes "Mail
    // Protocols Filter".
    String[] list = new String[protocolFilters.size()]; //set size
    for (int i = 0; i < FILTER_NAMES.length; i++) {
		String filterName = FILTER_NAMES[i];
		list[i] = filterName;
	}
    for (int i = FILTER_NAMES.length; i < protocolFilters.size(); i++) {
		ProtocolFamily family = (ProtocolFamily) protocolFilters.get(i);
		list[i] = family.getName() + " Protocols Filter";
	}
    return list;
	}

	@SuppressWarnings("unchecked")
	private ArrayList getProtocolFilters() {
		// Built once and then reused, so families added or hidden later are not reflected in the
		// combo.
		if (protocolFilters != null) {
			return protocolFilters;
		}
		protocolFilters = new ArrayList();
		protocolFilters.add(ProtocolFilter.NULL_FILTER);
		protocolFilters.add(ProtocolFilter.GENERIC_PROTOCOL_FILTER);
		protocolFilters.add(ProtocolFilter.IP_PROTOCOL_FILTER);
		protocolFilters.add(ProtocolFilter.PORT_BASED_PROTOCOL_FILTER);
		protocolFilters.add(ProtocolFilter.SIG_BASED_PROTOCOL_FILTER);
		ProtocolFamiliesManager manager = policy.getProtocolFamiliesManager();
		// Family filters follow the five fixed filters, which is the order getProtocolFilterNames
		// depends on.
		protocolFilters.addAll(manager.getNonHiddenProtocolFamilies().asList());
		return protocolFilters;
	}

	public void removeCancelButton() {
		
	}
	@SuppressWarnings("unchecked")
private void initProtocolListModel(Filter filter) {
		
		// Replaces the model with one for the given filter and refills the list in model order,
		// keeping list and model indices aligned.
		protocolArrayListModel = new ProtocolArrayListModel(policy, filter);
        
    	protocolList.removeAll();
		
    	for (int i=0; i < protocolArrayListModel.getSize(); i++) {
			
			protocolList.add(protocolArrayListModel.getElementAt(i).toString());
			
		}
	
		if (protocolArrayListModel.getSize() == 0) {
			protocolList.deselectAll();
		} else {
			// The matching initial protocol is selected here, but the block below then selects
			// index 0 whenever the list has items, so the result is the first entry, or no
			// selection for an empty list.
			if (initialProtocol != null) {
				for (int i = 0; i < protocolArrayListModel.getSize(); i++) {
					if (protocolArrayListModel.getProtocolAt(i).equals(initialProtocol)) {
						
						protocolList.setSelection(i);
						break;

					}
				}
			} else {
				
				protocolList.setSelection(0);
			}
		}
		
		if (protocolList.getItemCount() != 0) {          
		    protocolList.setSelection(0);
		    
		    
		}
		// The right side is rebuilt for whatever ended up selected.
		updateRightSideInfo();
        
   
	}

	public final void setPolicy(Policy policy) {
        // A null policy is rejected before any UI work; updateUiWithPolicy requires the widgets to
        // exist already.
        if (policy == null) {
            throw new IllegalArgumentException("dialog's policy can't be null");
        }
      
        this.policy = policy;
        updateUiWithPolicy();
    }
	
	@SuppressWarnings("unchecked")
	protected void updateUiWithPolicy() {
		
		// This model is replaced inside initProtocolListModel, which builds its own for the same
		// filter.
		protocolArrayListModel = new ProtocolArrayListModel(policy, filter);
		IPProtocolList ipProtocolList = policy.getClassificationCfg().getIpProtocolList();
		
		initProtocolListModel(filter);
		
		// TCP and UDP are resolved after the list is filled, so the first rebuild of the right
		// side resolves them lazily through getValidIpProtocolChoices.
		TCP =  (IPProtocol) ipProtocolList.findByName("TCP");
		UDP =  (IPProtocol) ipProtocolList.findByName("UDP");
		protocolList.setSelection(0);
		protocolList.setFocus();
      
}

	public void setInitialSelection(Protocol protocol,
			ProtocolElement protocolElement) {
		
		
	}
    

	public void dispose() {
		
	}

	public void setAction(ConfigProtocolsAction configProtocolsAction) {
		
	}

	public void showModal() {
		
	}

}
