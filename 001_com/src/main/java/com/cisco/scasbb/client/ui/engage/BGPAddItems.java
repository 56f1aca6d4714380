/*
 * Dialog that lets the user put AS numbers and prefixes into a new zone or into an existing one.
 * The caller passes the existing zone names, an initial mode flag and a selectionNumber that
 * controls whether the mode radios can be switched. A text field for a new name and a combo of
 * existing zones share the same bounds; enableFunction shows one and hides the other. After the
 * dialog closes, the caller reads getStatus, getZoneName and getAddOrUpdateStatus.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BGPAddItems extends TitleAreaDialog {


	public BGPAddItems(Shell parentShell, String[] zoneNames, String flag,int selectionNumber) {
		super(parentShell);
		this.zoneNames = zoneNames;
		this.flag = flag;
		this.selectionNumber = selectionNumber;
	}

	private Shell sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	private Button cancelButton = null;
	
	private Label label = null;
	private Text ipText = null;
	private Label label1 = null;
	private Text passText = null;
	private Label IP = null;
	private Combo grpNameText = null;
	private boolean newRecord = false;
	
	private String[] zoneNames = null;
	/**
	 * "add", in any case, starts in add mode; any other value starts in update mode.
	 */
	private String flag = "";
	/**
	 * 1 locks both radios and 2 enables both; other values leave them as created.
	 */
	private int selectionNumber = 0;
	
	/**
	 * Trimmed name taken on a validated OK; stays "" otherwise.
	 */
	private String zoneName = "";
	/**
	 * True only after OK passes verify.
	 */
	private boolean checkStatus = false;
	
	private Text addZoneName = null;
	
	private Button addZoneOption = null; 
	private Button updateZoneOption = null; 
	
	private String checkAddOrUpdateStatus = null;///to check whether the group created is for add or update functionality
	
	/**
	 * Titles are set after super.create because the shell and title area exist only from then on.
	 */
	public void create() {
        super.create();
    	
    	if(flag.equalsIgnoreCase("add")) {
    		getShell().setText("Add to a new zone");
    		setTitle("Add to a new zone");
    		setMessage("Add AS number and prefixes to a new zone");
    	}else {
    		getShell().setText("Update zone");
    		setTitle("Update zone");
    		setMessage("Update AS number and prefixes into an already existing zone");
    	}
	}

	/**
	 * Uses absolute positioning and returns the parent itself as the dialog area.
	 */
	public Control createDialogArea(Composite parent) {

		parent.setLayout(null);
		this.createComposite(parent);
		parent.setSize(new Point(402, 110));
		
		return parent;
		
	}

	
	public String getZoneName() {
		return zoneName;
	}
	
	public boolean getStatus() {
		return checkStatus;
	}
	
	public String getAddOrUpdateStatus() {
		return checkAddOrUpdateStatus;
	}

	private void createComposite(Composite parent) {

		try {
			System.out.println("Inside comp");
			
			
			composite = new Composite(parent, SWT.NONE);
			composite.setSize(new Point(402, 110));
			composite.setLayout(null);

			addZoneOption = new Button(composite, SWT.RADIO);
			addZoneOption.setBounds(new Rectangle(105,10,75,25));
			addZoneOption.setText("Add zone");
			
			
			
			
			updateZoneOption = new Button(composite , SWT.RADIO);
			updateZoneOption.setText("Update zone");
			updateZoneOption.setBounds(new Rectangle(230,10,85,25));
			
			
			
			label = new Label(composite, SWT.NONE);
			label.setBounds(new Rectangle(20, 45, 85, 22));
			label.setText("Select a Zone");

			grpNameText = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN);
			grpNameText.setBounds(new Rectangle(107, 43, 260, 20));
			grpNameText.setItems(zoneNames);

			label.setText("New zone name");
						
			addZoneName = new Text(composite, SWT.BORDER);
			// Placed exactly over the combo; enableFunction keeps just one of the two visible.
			addZoneName.setBounds(new Rectangle(107, 43, 260, 20));
			addZoneName.setText("");
			
			// Applies the initial mode before the radio enablement rules below.
			enableFunction(flag);
			
			// Example: selectionNumber 1 with flag "update" leaves the combo showing and both
			// radios disabled, so the user cannot switch modes.
			if(selectionNumber==1) {
				addZoneOption.setEnabled(false);
				updateZoneOption.setEnabled(false);
			}else if(selectionNumber==2){
				addZoneOption.setEnabled(true);
				updateZoneOption.setEnabled(true);
			}
			

			// Runs after the selectionNumber check, so with no existing zones it overrides it: add
			// stays enabled and update is disabled.
			if(zoneNames.length<=0) {
				addZoneOption.setEnabled(true);
				updateZoneOption.setEnabled(false);
			}
			
			okbutton = new Button(composite, SWT.NONE);
			okbutton.setBounds(new Rectangle(150, 80, 100, 22));
			okbutton.setText("Ok");
			okbutton.setVisible(true);

			cancelButton = new Button(composite, SWT.NONE);
			cancelButton.setBounds(new Rectangle(270, 80, 100, 22));
			cancelButton.setText("Cancel");
			cancelButton.setVisible(true);

	
			Listener cancelButtonListener = new Listener() {
				public void handleEvent(Event event) {
					close();
				}
			};
			
			Listener okbuttonListener = new Listener() {
				public void handleEvent(Event event) {
					if (okbutton.equals(event.widget)) {
						
						if (verify()) {
							// The selected radio decides which widget supplies the name and which
							// status string is stored.
							if(addZoneOption.getSelection()){
								zoneName = addZoneName.getText().trim();
								checkAddOrUpdateStatus = "Add";
							}else{
								zoneName = grpNameText.getText().trim();
								checkAddOrUpdateStatus = "Update";
							}
							
							checkStatus = true;
							
							BGPAddItems.this.close();
						}
					}else{
						checkStatus = false;
						BGPAddItems.this.close();
					}
				}
			};
			
			Listener addZoneOptionListener = new Listener() {
				public void handleEvent(Event event) {
					enableFunction("add");
				}
			};
			
			Listener updateZoneOptionListener = new Listener() {
				public void handleEvent(Event event) {
					enableFunction("update");
				}
			};
			
			
			// Listeners are attached only after every widget they touch exists.
			cancelButton.addListener(SWT.Selection, cancelButtonListener);
			okbutton.addListener(SWT.Selection, okbuttonListener);
			addZoneOption.addListener(SWT.Selection, addZoneOptionListener);
			updateZoneOption.addListener(SWT.Selection, updateZoneOptionListener);



	} catch (Exception ex) {

		System.out.println("Error: AnonymousFilterSubscriber " + ex);

	}

		
	}
	
	private void enableFunction(String flag) {
		
		// Radio selections are set along with visibility, so verify and the OK handler read from
		// the widget the user sees.
		if(flag.equalsIgnoreCase("add")) {
			
			label.setText("New zone name");
			addZoneName.setVisible(true);
			grpNameText.setVisible(false);
			addZoneOption.setSelection(true);
			updateZoneOption.setSelection(false);
		}else {

			label.setText("Select a Zone");
			addZoneName.setVisible(false);
			grpNameText.setVisible(true);
			updateZoneOption.setSelection(true);
			addZoneOption.setSelection(false);

		}
	}
	
	/**
	 * Sets an error message and returns false at the first rule that fails. In add mode the name
	 * must be non-empty, must not match an existing zone and must not be "Default Zone". In update
	 * mode the combo text must be non-empty; the combo is editable, so that text need not be one
	 * of zoneNames. Example: existing " Zone A" and typed "zone a " both trim and match ignoring
	 * case, giving "This zone already exists".
	 */
	private boolean verify() {
		boolean check = true;
		try {

			if(addZoneOption.getSelection()) {
				if (addZoneName.getText().trim().length() == 0) {
					setErrorMessage("Enter Zone Name");
					return false;
				} 
				
				for(int i=0; i<zoneNames.length;i++) {
					if(zoneNames[i].trim().equalsIgnoreCase(addZoneName.getText().trim())) {
						setErrorMessage("This zone already exists");
						return false;
					}
				}
				
				////to check if trying to add Default Zone
				if(addZoneName.getText().trim().equalsIgnoreCase("Default Zone")) {
					setErrorMessage("Default Zone already exist");
					return false; 
				}
				
				
				
			}else {
				if (grpNameText.getText().trim().length() == 0) {
					setErrorMessage("Select the Zone Name");
					return false;
				} }

		} catch (Exception ex) {

			System.out.println("Error: AddAnonymousGroup " + ex);

		}

		return check;

	}

}
