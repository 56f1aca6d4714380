/*
 * Builds an SWT panel for general quota settings: a numeric grace-period field and a radio group
 * that chooses the error final-unit action, both written back into a QuotaGeneralSettingsData.
 * Field edits are parsed on key release and on modify events; a parse failure puts an error on the
 * wizard page, marks the page incomplete and pins the tab folder to this tab. The data object,
 * grace-period field, radio group and buttons are static, so setGxGeneralSettings acts on the
 * instance built most recently and can run only after a constructor has created those widgets.
 * That method switches between Gx and Gy modes, enabling or disabling the inputs and loading the
 * matching grace period.
 */
package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaGeneralSettingsData;
import com.lorsaza.apps.console.quota.utils.TextOnlyNumbersVerifier;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public class QuotaGeneralSettingsComposite extends Composite implements KeyListener {

	private WizardPage myPage = null;
	private TabFolder myTabFolder = null;
	/**
	 * Static, so every instance and setGxGeneralSettings share the data object passed to the most
	 * recent constructor call.
	 */
	private static QuotaGeneralSettingsData myGeneralSettingData = null;
	
	/*
	 * Grace Period Feild
	 */
	private static Text myGracePeriodtx = null;
	/**
	 * Raised while setGxGeneralSettings writes the field, so the modify listener skips validation
	 * during that write.
	 */
	private static boolean isSettingGracePeriodText = false;
	
	private Text myHttpListenerIdleTimetx  = null;
	private Text myOtherListenerIdleTimetx  = null;
	
	/*
	 * Error Handling Group 
	 */
	private static Button[] myFinalUnitActionButtons = null; 

	/**
	 * Written by validteInput; while it is false, the tab folder listener sends selection back to
	 * this tab.
	 */
	private boolean isValid = true;
	private static Group erorrHandlingType ;
	
	public QuotaGeneralSettingsComposite(Composite parent, int style, QuotaGeneralSettingsData data, WizardPage page, TabFolder tabFolder,final int idx) {
		super(parent, style);
		
		myGeneralSettingData = data; 
		myPage = page;
		
		myTabFolder = tabFolder;
		final int itemIndex = idx;
		// Keep this tab selected while its input is invalid
		myTabFolder.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The tab folder has already switched when this fires, so setting the selection
				// back undoes a move away from an unparsable grace period.
				if (!isValid) {
					myTabFolder.setSelection(itemIndex);
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		setLayout(new GridLayout(1, false));
		createComposite(this);
	}

	
	
	public void createComposite(Composite parent) {
		createGracePeriod(parent);
		createErrorHandling(parent);
	}
	
	
	private void createGracePeriod(Composite parent) {
		Composite gc = new Composite(parent, SWT.NULL);
		
		GridLayout rl = new GridLayout(3, false);
		gc.setLayout(rl);
		Label l = new Label(gc,SWT.NULL);
		l.setText("Grace Period");
		myGracePeriodtx = new Text(gc, SWT.BORDER | SWT.SINGLE);
		// Ten digits can exceed the int range, for example 9999999999, and then validteInput
		// reports the value as invalid.
		myGracePeriodtx.setTextLimit(10);
		myGracePeriodtx.setText(myGeneralSettingData.getGyGracePeriodTime() +"");
		myGracePeriodtx.addVerifyListener(new TextOnlyNumbersVerifier());
		// Key releases also call validteInput through keyReleased, so typing a character validates
		// from both this listener and the modify listener.
		myGracePeriodtx.addKeyListener(this);
		myGracePeriodtx.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The flag is true only while setGxGeneralSettings sets the text, which stops the
				// Gx value from being copied into the Gy and Qm fields.
				if (!isSettingGracePeriodText) {
					validteInput();
				}
			}
		});
		GridData gdata = new GridData();
		gdata.minimumWidth = 100;
		gdata.grabExcessHorizontalSpace  =true;
		myGracePeriodtx.setLayoutData(gdata);
		Label lmin = new Label(gc,SWT.NULL);
		lmin.setText("Seconds");
	}
	
	protected void validteInput() {
		
		try {
			// An empty field, for example after the user clears it, makes parseInt throw, so the
			// page shows the error and cannot finish.
			int value0 = Integer.parseInt(myGracePeriodtx.getText());
			myGeneralSettingData.setGyGracePeriodTime(value0);
			// The same parsed value goes into both the Gy and the Qm grace period, and the Gx
			// grace period is left unchanged.
			myGeneralSettingData.setQmGracePeriodTime(value0);
			
		} catch (Exception e ) {
			myPage.setErrorMessage("None valid grace time");
			myPage.setPageComplete(false);
			isValid = false;
			// Returning here skips the success path, so isValid stays false and the error message
			// stays on the page.
			return;
		}
		isValid = true;
		myPage.setErrorMessage(null);
		myPage.setPageComplete(true);
	}

	private void createErrorHandling(Composite parent)  {
		 erorrHandlingType = new Group(parent, SWT.NULL);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 200;
		erorrHandlingType.setLayoutData(gd);
		erorrHandlingType.setLayout(new GridLayout(1, false));
		erorrHandlingType.setText("Error Handling");
		
		// One slot is made for each enum constant, so an action's ordinal is its button's index.
		myFinalUnitActionButtons = new Button[QuotaGeneralSettingsData.ErrorFinalUnitAction.values().length];
		
		Listener l = new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// SWT sends a Selection event to the radio that loses selection as well as to the
				// one that gains it, and scanning for the selected button records the same action
				// in both cases.
				for (int i = 0; i < myFinalUnitActionButtons.length; ++i) {
					if (myFinalUnitActionButtons[i] != null && myFinalUnitActionButtons[i].getSelection()) {
						myGeneralSettingData.setErrorFinalUnitAction(QuotaGeneralSettingsData.ErrorFinalUnitAction.values()[i]);
					}
				}
				
			}
		};
		
		// No button is created for INVALID, its slot stays null
		for (int i = 0; i < myFinalUnitActionButtons.length; ++i) {
			if (i != QuotaGeneralSettingsData.ErrorFinalUnitAction.INVALID.ordinal()) {
			myFinalUnitActionButtons[i] = new Button(erorrHandlingType, SWT.RADIO);
			myFinalUnitActionButtons[i].setText(QuotaGeneralSettingsData.ErrorFinalUnitAction.values()[i].toString());

			myFinalUnitActionButtons[i].addListener(SWT.Selection , l);
			}
		}
		// The initial radio comes from the action currently stored in the data, found through its
		// ordinal.
		myFinalUnitActionButtons[myGeneralSettingData.getErrorFinalUnitAction().ordinal()]
		                         .setSelection(true);
	}
	private void createTimeOuotaIdleTime(Composite parent) {
		Composite comp = new Composite(parent, SWT.NULL);
		comp.setLayout(new GridLayout(1, false));
		Label l = new Label(comp, 1);
		l.setText("Time Quota Idle Time");
		Composite params = new Composite(comp, SWT.NULL);
		
		GridLayout rl = new GridLayout(3, false);
		params.setLayout(rl);
		
		Label lhttp = new Label(params,SWT.NULL);
		lhttp.setText("HTTP listener idle time");
		myHttpListenerIdleTimetx = new Text(params, SWT.BORDER | SWT.SINGLE);
		myHttpListenerIdleTimetx.setTextLimit(10);
		myHttpListenerIdleTimetx.setText(myGeneralSettingData.getHttpListenerIdleTime() +"");
		myHttpListenerIdleTimetx.addVerifyListener(new TextOnlyNumbersVerifier());
		myHttpListenerIdleTimetx.addKeyListener(this);
		GridData gdata = new GridData();
		gdata.minimumWidth = 100;
		gdata.grabExcessHorizontalSpace  =true;
		myHttpListenerIdleTimetx.setLayoutData(gdata);
		Label lmin = new Label(params,SWT.NULL);
		lmin.setText("Seconds");
		
		/*
		 * Other Listener Idle Time Field
		 */
		Label lother = new Label(params,SWT.NULL);
		lother.setText("Other listener idle time");
		myOtherListenerIdleTimetx = new Text(params, SWT.BORDER | SWT.SINGLE);
		myOtherListenerIdleTimetx.setTextLimit(10);
		myOtherListenerIdleTimetx.setText(myGeneralSettingData.getOtherListenerIdleTime() +"");
		myOtherListenerIdleTimetx.addVerifyListener(new TextOnlyNumbersVerifier());
		myOtherListenerIdleTimetx.addKeyListener(this);
		
		myOtherListenerIdleTimetx.setLayoutData(gdata);
		Label othermin = new Label(params,SWT.NULL);
		othermin.setText("Seconds");
		
	}
	private void createEventQuota(Composite parent) {
		
		Group eventQuotaType = new Group(parent, SWT.NULL);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 200;
		eventQuotaType.setLayoutData(gd);
		eventQuotaType.setLayout(new GridLayout(1, false));
		eventQuotaType.setText("Event Quota Handling");
		
		Button errorHandlingBlockButtom = new Button(eventQuotaType, SWT.RADIO);
		errorHandlingBlockButtom.setText("Subscriber Clicks");
	
		Button errorHandlingPassButton = new Button(eventQuotaType, SWT.RADIO);
		errorHandlingPassButton.setText("Http Transaction");
	}
	@Override
	public void keyPressed(KeyEvent e) {
	}
	@Override
	public void keyReleased(KeyEvent e) {
		// Validation runs on every key release, including keys that do not change the text.
		validteInput();
	}

	/**
	 * @param isGX indicates General Settings use with gx or gy interface
	 */
	public static void setGxGeneralSettings(boolean isGX) {
		
		 // Gx mode disables the group and the field, and Gy mode enables them again.
		 erorrHandlingType .setEnabled(!isGX);
		 myGracePeriodtx.setEnabled(!isGX);
		 
		 if (isGX) {
			 isSettingGracePeriodText = true;
			 // Shows the Gx grace period without storing it, because the flag suppresses
			 // validation for this write.
			 myGracePeriodtx.setText(myGeneralSettingData.getGxGracePeriodTime() +"");
			 isSettingGracePeriodText = false;
			 // Calling setSelection in code sends no Selection event, so the action stored in the
			 // data stays the same while the radios show a different one.
			 myFinalUnitActionButtons[myGeneralSettingData.getErrorFinalUnitAction().ordinal()]
       	                              .setSelection(false);
			 myFinalUnitActionButtons[2]
        	                          .setSelection(true);
		 } else{
			 isSettingGracePeriodText = true;
			 // Gy mode shows the stored Gy grace period again, and the flag keeps this write from
			 // triggering validation too.
			 myGracePeriodtx.setText(myGeneralSettingData.getGyGracePeriodTime()+"");
			 isSettingGracePeriodText = false;
			 // Clears slot 2, which Gx mode selected, then reselects the stored action, so the
			 // radios show the state they had before Gx mode.
			 if (myFinalUnitActionButtons[2]
        	                          .getSelection() && !isGX) {
				 myFinalUnitActionButtons[2]
        	                          .setSelection(false);
			 }
			 myFinalUnitActionButtons[myGeneralSettingData.getErrorFinalUnitAction().ordinal()]
                   	                              .setSelection(true);
		 }	
	}
}
