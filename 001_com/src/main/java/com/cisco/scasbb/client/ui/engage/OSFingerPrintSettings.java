/*
 * Lets the user view and edit the OS fingerprinting settings of a Policy in a JFace title-area
 * dialog whose controls are placed at fixed pixel positions. The policy must be supplied through
 * setPolicy before create(), because create() builds the controls through createDialogArea and
 * createComposite, and both the initial checkbox states and the field values are read from
 * getPolicy().getPolicySettings(). Selection listeners keep the dependent checkboxes and number
 * fields enabled or editable to match the master checkbox and each "Use default" or "Enable"
 * checkbox, and Verify listeners restrict the number fields to digits. Pressing Ok runs verify().
 * Only if every check passes are the values written back into the policy settings and status set
 * to true before the dialog closes.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.scasbb.client.ui.engage.AnonymGroup.AnonymousGroup;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OSFingerPrintSettings extends org.eclipse.jface.dialogs.TitleAreaDialog {

	/**
	 * Keeps the parent shell in its own field as well as passing it to the superclass; the policy
	 * still has to be set separately before the dialog is created.
	 */
	public OSFingerPrintSettings(Shell parentShell,String subsName) { 
		super(parentShell);
		this.parentShell = parentShell;
	  }
 
	private Shell sShell = null;
	private Composite composite = null;
	private Button okbutton = null;
	private Button cancelbutton = null;
	private Label label = null;
	private Button chkOSFPEnableDisable = null;
	/**
	 * Outcome of the dialog: set true only by an Ok that passed verify() and wrote the settings,
	 * and set false when Cancel closes it.
	 */
	public boolean status = false;
	private Label packageIdLable = null;
	private Text samplePeriodText = null;
	private Label monitorStateLable = null;
	private Text sampleIntervalText = null;
	private Label upVLinkIdLable = null;
	private Text flushIntervalText = null;
	private Label downVLinkIdLable1 = null;
	private Label downVLinkIdLable2 = null;
	private Text natDetWindowIntervalText = null;
	/**
	 * Along with the next three fields, holds the raw field text copied at a successful Ok; until
	 * then each stays an empty string.
	 */
	public String samplePeriod="";
	public String sampleInterval="";
	public String FlushInterval="";
	public String NatDetWinInterval="";
	private Shell parentShell = null;
	private Label setScanPortLable = null;
	private Text setScanPortText = null;
	/**
	 * Filled from the stored port while the controls are built, then overwritten with the field
	 * text on a successful Ok.
	 */
	public String scanPort = "";
	private Button chkGXReportEnableDisable = null;
	private Button chkDefaultSamplePeriod = null;
	private Button chkDefaultSampleInterval = null;
	private Button chkDefaultScanPort = null;
	private Button chkEnableDisableNat = null;
	private Button chkEnableDisableFlush = null;
	/**
	 * Snapshots of the policy's default and enable flags, taken while building the controls; they
	 * decide the initial states only and are not updated by later clicks.
	 */
	public boolean defaultSamplePeriod,defaultSampleInterval,defaultScanPort,enableDisableNat;
	public boolean enableDisableFlush,enableDisableGx;
	public AnonymousGroup obj= null;
	Policy policy;

	@Override
	public void create() {
		// super.create() builds the shell and the title area and calls createDialogArea, so the
		// title and message can only be set once it has returned.
		super.create();
		
		getShell().setText("OS Fingerprinting Settings"); 
        setTitle("OS Fingerprinting Settings");
        setMessage("OS Fingerprinting feature helps to detect the operating system of the subscribers. "
        		+ " This page provides various configurations for the OS Fingerprinting feature.  " );
	  }
	
	public Policy getPolicy() {
		return policy;
	}

	/**
	 * The same policy seeds every control and receives the edits on Ok, so it must be set before
	 * create() is called.
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	} 

	@Override
	public Control createDialogArea(Composite parent){
		// With a null layout, every control is placed by the pixel bounds given in
		// createComposite, and the area is fixed at 490 by 280.
		parent.setLayout(null);
		createComposite(parent);
		parent.setSize(new Point(490, 280));
		return parent;
	  }

    /**
     * Builds all the controls, loads their state from the policy and then wires the listeners;
     * getPolicy() must be non-null here, because the debug print below dereferences it first.
     */
    private void createComposite(Composite parent) {
    	System.out.println("Inside comp edit subs");
        composite = new Composite(parent, SWT.NONE);
		composite.setSize(new Point(490, 280));
		composite.setLayout(null);
		
		chkOSFPEnableDisable = new Button(composite,SWT.CHECK);
		chkOSFPEnableDisable.setBounds(new Rectangle(20, 14, 185, 22));
		chkOSFPEnableDisable.setText(" Enable OS Fingerprinting ");
		chkOSFPEnableDisable.setSelection(false);
		
		chkEnableDisableFlush = new Button(composite,SWT.CHECK);
		chkEnableDisableFlush.setBounds(new Rectangle(20, 44, 180, 22));
		chkEnableDisableFlush.setText(" Enable Flush with Interval ");
		chkEnableDisableFlush.setSelection(false);
		
		upVLinkIdLable = new Label(composite,SWT.NONE);
		upVLinkIdLable.setBounds(new Rectangle(340, 47, 105, 22));
		upVLinkIdLable.setText("(days)");
		
		// The flush field and the NAT field below both start disabled and are enabled only when
		// their stored flag is on, or when their checkbox is checked later.
		flushIntervalText = new Text(composite, SWT.BORDER);
		flushIntervalText.setBounds(new Rectangle(250, 45, 80, 20));
		flushIntervalText.setEnabled(false);
		
		chkEnableDisableNat = new Button(composite,SWT.CHECK);
		chkEnableDisableNat.setBounds(new Rectangle(20, 74, 230, 22));
		chkEnableDisableNat.setText(" Enable NAT Detection with Interval ");
		chkEnableDisableNat.setSelection(false);
		
		natDetWindowIntervalText = new Text(composite, SWT.BORDER);
		natDetWindowIntervalText.setBounds(new Rectangle(250, 75, 80, 20));
		natDetWindowIntervalText.setEnabled(false);
		
		downVLinkIdLable2 = new Label(composite,SWT.NONE);
		downVLinkIdLable2.setBounds(new Rectangle(340, 77, 105, 15));
		downVLinkIdLable2.setText("(sec)");
		
		chkGXReportEnableDisable = new Button(composite,SWT.CHECK);
		chkGXReportEnableDisable.setBounds(new Rectangle(20, 105, 185, 22));
		chkGXReportEnableDisable.setText(" Enable Gx Report ");
		chkGXReportEnableDisable.setSelection(false);
		
		packageIdLable = new Label(composite,SWT.NONE);
		packageIdLable.setBounds(new Rectangle(20, 135, 135, 22));
		packageIdLable.setText("Sampling Period (sec)");
		
		samplePeriodText = new Text(composite, SWT.BORDER);
		samplePeriodText.setBounds(new Rectangle(250, 133, 80, 20));
		
		chkDefaultSamplePeriod = new Button(composite,SWT.CHECK);
		chkDefaultSamplePeriod.setBounds(new Rectangle(340, 131, 185, 22));
		chkDefaultSamplePeriod.setText(" Use default ");
		chkDefaultSamplePeriod.setSelection(false);
		
		monitorStateLable = new Label(composite,SWT.NONE );
		monitorStateLable.setBounds(new Rectangle(20, 165, 135, 22));
		monitorStateLable.setText("Sampling Interval (min)");
		
		sampleIntervalText = new Text(composite, SWT.BORDER);
		sampleIntervalText.setBounds(new Rectangle(250, 163, 80, 20));
		
		chkDefaultSampleInterval = new Button(composite,SWT.CHECK);
		chkDefaultSampleInterval.setBounds(new Rectangle(340, 161, 185, 22));
		chkDefaultSampleInterval.setText(" Use default ");
		chkDefaultSampleInterval.setSelection(false);
		
		setScanPortLable = new Label(composite,SWT.NONE);
		setScanPortLable.setBounds(new Rectangle(20, 195, 105, 22));
		setScanPortLable.setText("Scan Port");
		
		setScanPortText = new Text(composite, SWT.BORDER);
		setScanPortText.setBounds(new Rectangle(250, 193, 80, 20));
		
		chkDefaultScanPort = new Button(composite,SWT.CHECK);
		chkDefaultScanPort.setBounds(new Rectangle(340, 191, 185, 22));
		chkDefaultScanPort.setText(" Use default ");
		chkDefaultScanPort.setSelection(false);
				
		// Every dependent checkbox starts disabled and is enabled below only when OS
		// fingerprinting is on in the stored settings.
		chkDefaultSamplePeriod.setEnabled(false);
		chkDefaultSampleInterval.setEnabled(false);
		chkDefaultScanPort.setEnabled(false);
		chkEnableDisableNat.setEnabled(false);
		chkEnableDisableFlush.setEnabled(false);
		chkEnableDisableNat.setEnabled(false);
		chkEnableDisableFlush.setEnabled(false);
		
		// Ok and Cancel are ordinary buttons inside the composite; both are routed to listener1,
		// which tells them apart by event.widget.
		okbutton = new Button(composite, SWT.NONE);
		okbutton.setBounds(new Rectangle(145, 240, 100, 22));
		okbutton.setText("Ok");
 
		cancelbutton = new Button(composite, SWT.NONE);
		cancelbutton.setBounds(new Rectangle(250, 240, 100, 22));
		cancelbutton.setText("Cancel");
 
		System.out.println("===>>> "+getPolicy().getPolicySettings().getOSFPEnableDesable());
 
		// The branches below test this checkbox's selection rather than re-reading the policy, so
		// it has to be set first.
		chkOSFPEnableDisable.setSelection(getPolicy().getPolicySettings().getOSFPEnableDesable());
		
		defaultSamplePeriod = getPolicy().getPolicySettings().getDefaultSamplePeriod();
		defaultSampleInterval = getPolicy().getPolicySettings().getDefaultSampleInterval();
		defaultScanPort = getPolicy().getPolicySettings().getDefaultScanPort();
		enableDisableNat = getPolicy().getPolicySettings().getEnableNat();
		enableDisableFlush = getPolicy().getPolicySettings().getEnableFlush();
		enableDisableGx = getPolicy().getPolicySettings().getEnableGxReport();
		
		scanPort = String.valueOf(getPolicy().getPolicySettings().getScanPort());
		
		if(chkOSFPEnableDisable.getSelection()){		

			chkDefaultSamplePeriod.setEnabled(true);
			chkDefaultSampleInterval.setEnabled(true);
			chkDefaultScanPort.setEnabled(true);
			chkEnableDisableNat.setEnabled(true);
			chkEnableDisableFlush.setEnabled(true);
 		}
		
		// With the feature on, each field shows either a fixed default locked by a checked "Use
		// default" box or the stored number. Example: if getDefaultSamplePeriod() is true, the box
		// is checked and the field is disabled and reads 10, whatever getOSFPSamplePeriod() holds.
		if (chkOSFPEnableDisable.getSelection()){
			samplePeriodText.setEditable(true);  
			sampleIntervalText.setEditable(true);
			flushIntervalText.setEditable(true);
			natDetWindowIntervalText.setEditable(true);
			setScanPortText.setEditable(true);
			okbutton.setEnabled(true);
			
			if (defaultSamplePeriod){
				chkDefaultSamplePeriod.setEnabled(true);
				chkDefaultSamplePeriod.setSelection(true);
				samplePeriodText.setEnabled(false);
				samplePeriodText.setText("10");
			}
			else{
				samplePeriodText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPSamplePeriod()));
			}
			
			if (defaultSampleInterval){
				chkDefaultSampleInterval.setEnabled(true);
				chkDefaultSampleInterval.setSelection(true);
				sampleIntervalText.setEnabled(false);
				sampleIntervalText.setText("10");
			}
			else{
				sampleIntervalText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPSampleInterval()));
			}
			// If the flush flag is off, the flush field stays disabled and empty, so a later Ok
			// stores the fallback interval of 1; the NAT field below behaves the same way with a
			// fallback of 10.
			if (enableDisableFlush){
				chkEnableDisableFlush.setEnabled(true);
				chkEnableDisableFlush.setSelection(true);
				flushIntervalText.setEnabled(true);
				flushIntervalText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPFlushInterval()));
			}
			if (enableDisableNat){
				chkEnableDisableNat.setEnabled(true);
				chkEnableDisableNat.setSelection(true);
				natDetWindowIntervalText.setEnabled(true);
				natDetWindowIntervalText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPNATDetuctWindow()));
			}
			if (defaultScanPort){
				chkDefaultScanPort.setEnabled(true);
				chkDefaultScanPort.setSelection(true);
				setScanPortText.setEnabled(false);
				setScanPortText.setText("80");
			}
			else{
				setScanPortText.setText(String.valueOf(getPolicy().getPolicySettings().getScanPort()));
			}
			
			// In this branch the Gx checkbox stays enabled, and only its selection follows the
			// stored flag.
			if (enableDisableGx){
				chkGXReportEnableDisable.setSelection(true);
			}
			else {
				chkGXReportEnableDisable.setSelection(false);
			}
			
			}else{
				// With the feature off, the fields still show the stored numbers but cannot be
				// typed into, and the Gx checkbox is cleared and disabled.
				samplePeriodText.setEditable(false);  
				sampleIntervalText.setEditable(false);
				flushIntervalText.setEditable(false);
				natDetWindowIntervalText.setEditable(false);
				setScanPortText.setEditable(false);
				chkGXReportEnableDisable.setSelection(false);
				chkGXReportEnableDisable.setEnabled(false);
				chkGXReportEnableDisable.setSelection(false);
				samplePeriodText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPSamplePeriod()));
				sampleIntervalText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPSampleInterval()));
				flushIntervalText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPFlushInterval()));
				natDetWindowIntervalText.setText(String.valueOf(getPolicy().getPolicySettings().getOSFPNATDetuctWindow()));
				setScanPortText.setText(String.valueOf(getPolicy().getPolicySettings().getScanPort()));
			}
			
			// Checking flush resets the field to 1, the lowest value verify accepts, and enables
			// it. Unchecking only disables the field and leaves its text, which Ok still stores
			// without a range check.
			Listener listener4 = new Listener() {
				public void handleEvent(Event event){
					if(chkEnableDisableFlush.equals(event.widget)){
				 		if(chkEnableDisableFlush.getSelection()){	
				 			flushIntervalText.setText("1");
				 			flushIntervalText.setEnabled(true);				 			
				 		}else{
				 			flushIntervalText.setEnabled(false);
				 		}
					}
				}
			};
			
			// Checking NAT detection resets the window to 10, which is verify's lower bound, and
			// enables the field; unchecking disables it but keeps its text.
			Listener listener5 = new Listener() {
				public void handleEvent(Event event){
					if(chkEnableDisableNat.equals(event.widget)){
				 		if(chkEnableDisableNat.getSelection()){	
				 			natDetWindowIntervalText.setText("10");
				 			natDetWindowIntervalText.setEnabled(true);				 			
				 		}else{
				 			natDetWindowIntervalText.setEnabled(false);
				 		}
					}
				}
			};
			
			// Checking "Use default" forces the text to 10 and locks the field; unchecking unlocks
			// it with the 10 still in place for editing.
			Listener listener6 = new Listener() {
				public void handleEvent(Event event){
					if(chkDefaultSamplePeriod.equals(event.widget)){
				 		if(chkDefaultSamplePeriod.getSelection()){	
				 			samplePeriodText.setText("10");
				 			samplePeriodText.setEnabled(false);				 			
				 		}else{
				 			samplePeriodText.setEnabled(true);
				 		}
					}
				}
			};
			
			// Follows the same pattern for the sampling interval, whose default of 10 is also the
			// lowest value verify accepts.
			Listener listener7 = new Listener() {
				public void handleEvent(Event event){
					if(chkDefaultSampleInterval.equals(event.widget)){
				 		if(chkDefaultSampleInterval.getSelection()){	
				 			sampleIntervalText.setText("10");
				 			sampleIntervalText.setEnabled(false);				 			
				 		}else{
				 			sampleIntervalText.setEnabled(true);
				 		}
					}
				} 
			};
			
			// Follows the same pattern for the scan port, with a default of 80; verify does not
			// forbid that port.
			Listener listener8 = new Listener() {
				public void handleEvent(Event event){
					if(chkDefaultScanPort.equals(event.widget)){
				 		if(chkDefaultScanPort.getSelection()){	
				 			setScanPortText.setText("80");
				 			setScanPortText.setEnabled(false);
				 		}else{
				 			setScanPortText.setEnabled(true);
				 		}
					}
				}
			};
						
			// Scan port accepts digits only, at most five of them
			setScanPortText.addListener(SWT.Verify, new Listener() {
				@Override
				public void handleEvent(Event e) {
					// e.text is the text about to be inserted. It is empty for deletions, so the
					// digit loop below lets a deletion through.
					String string = e.text;
					
					char[] chars = new char[string.length()];
				      string.getChars(0, chars.length, chars, 0);
				      // Once the field already holds five characters, any insertion is refused
				      // unless the key is backspace or delete. Example: with 65535 in the field,
				      // typing 1 sees length 5 > 4 and is rejected.
				      if((setScanPortText.getText().length() > 4) && (e.character != '\b') && (e.keyCode != SWT.DEL)){
				    	  e.doit = false;
				      }
				      for (int i = 0; i < chars.length; i++) {
				        if ('0' > chars[i] || chars[i] > '9') {
				          e.doit = false;
				          return;
				        }
				      }
				}
			});
			
			// Unchecking the master box clears and disables every dependent checkbox and makes all
			// number fields read-only. Checking it enables the checkboxes again but leaves them
			// unselected, so each field keeps whatever text and enabled state it had.
			Listener listener3 =  new  Listener()   {
				public void handleEvent(Event event){ 
			 		if(chkOSFPEnableDisable.equals(event.widget)){
				 		if(!chkOSFPEnableDisable.getSelection()){	
				 			samplePeriodText.setEditable(false);  
				 			sampleIntervalText.setEditable(false);
				 			flushIntervalText.setEditable(false);
				 			natDetWindowIntervalText.setEditable(false);
				 			setScanPortText.setEditable(false);
				 			chkDefaultSamplePeriod.setEnabled(false);
					 		chkDefaultSamplePeriod.setSelection(false);
					 		chkDefaultSampleInterval.setEnabled(false);
					 		chkDefaultSampleInterval.setSelection(false);
					 		chkDefaultScanPort.setEnabled(false);
					 		chkDefaultScanPort.setSelection(false);
					 		chkEnableDisableNat.setEnabled(false);
					 		chkEnableDisableNat.setSelection(false);
					 		chkEnableDisableFlush.setEnabled(false);
					 		chkEnableDisableFlush.setSelection(false);
					 		chkGXReportEnableDisable.setEnabled(false);
					 		chkGXReportEnableDisable.setSelection(false);
				 		}else{		
				 			samplePeriodText.setEditable(true);  
				 			sampleIntervalText.setEditable(true);
				 			flushIntervalText.setEditable(true);
				 			natDetWindowIntervalText.setEditable(true);
				 			setScanPortText.setEditable(true);
				 			okbutton.setEnabled(true);
				 			chkDefaultSamplePeriod.setEnabled(true);
					 		chkDefaultSampleInterval.setEnabled(true);
					 		chkDefaultScanPort.setEnabled(true);
					 		chkEnableDisableNat.setEnabled(true);
					 		chkEnableDisableFlush.setEnabled(true);
					 		chkGXReportEnableDisable.setEnabled(true);
				 		}
			 		}else{
							status = false;
							close();
						}
					}
			};

			// Shared by Ok and Cancel. On Ok the dialog closes only after verify() passes;
			// otherwise it stays open showing verify's error message. Any other widget, here
			// Cancel, sets status to false and closes without touching the policy.
			Listener listener1 = new Listener() {
				public void handleEvent(Event event) {
					if(okbutton.equals(event.widget)){
						boolean verify = verify();
						if(verify){
							samplePeriod = samplePeriodText.getText();
							sampleInterval = sampleIntervalText.getText();
							FlushInterval = flushIntervalText.getText();
							NatDetWinInterval = natDetWindowIntervalText.getText();
							scanPort = setScanPortText.getText();
							
							// parseInt cannot fail for the two sampling fields, because verify
							// already parsed them. The flush and NAT fields are parsed even when
							// their checkboxes are off, and an empty one falls back to 1 or 10.
							getPolicy().getPolicySettings().setOSFPEnableDisable(chkOSFPEnableDisable.getSelection());
			            	getPolicy().getPolicySettings().setOSFPSamplePeriod(Integer.parseInt(samplePeriodText.getText().trim()));
			            	getPolicy().getPolicySettings().setOSFPSampleInterval(Integer.parseInt(sampleIntervalText.getText().trim()));
			            	if (flushIntervalText.getText().trim().length() == 0)
			            		getPolicy().getPolicySettings().setOSFPFlushInterval(1);
			            	else
			            		getPolicy().getPolicySettings().setOSFPFlushInterval(Integer.parseInt(flushIntervalText.getText().trim()));
			            	if (natDetWindowIntervalText.getText().trim().length() == 0)
			            		getPolicy().getPolicySettings().setOSFPNATDetuctWindow(10);
			            	else
			            		getPolicy().getPolicySettings().setOSFPNATDetuctWindow(Integer.parseInt(natDetWindowIntervalText.getText().trim()));
			    			// The checkbox states are saved next to the numbers, because
			    			// createComposite reads these flags back to restore the same choices
			    			// the next time the dialog opens.
			    			getPolicy().getPolicySettings().setDefaultSamplePeriod(chkDefaultSamplePeriod.getSelection());
			    			getPolicy().getPolicySettings().setDefaultSampleInterval(chkDefaultSampleInterval.getSelection());
			    			getPolicy().getPolicySettings().setEnableFlush(chkEnableDisableFlush.getSelection());
			    			getPolicy().getPolicySettings().setEnableNat(chkEnableDisableNat.getSelection());
			    			getPolicy().getPolicySettings().setDefaultScanPort(chkDefaultScanPort.getSelection());
			    			getPolicy().getPolicySettings().setEnableGxReport(chkGXReportEnableDisable.getSelection());
			    			if (setScanPortText.getText().trim().length() == 0)
			    				getPolicy().getPolicySettings().setScanPort(80);
			    			else
			    				getPolicy().getPolicySettings().setScanPort(Integer.parseInt(setScanPortText.getText().trim()));
							status = true;
							close();
						}
					}else{
						status = false;
						close();
					}
				}
			};

			// The listeners are registered only after the initial state is set, so the earlier
			// setSelection and setText calls trigger none of these handlers.
			okbutton.addListener(SWT.Selection, listener1);
			cancelbutton.addListener(SWT.Selection, listener1);
			chkOSFPEnableDisable.addListener(SWT.Selection, listener3);
			chkEnableDisableFlush.addListener( SWT.Selection, listener4 );
			chkEnableDisableNat.addListener( SWT.Selection, listener5 );
			chkDefaultSamplePeriod.addListener( SWT.Selection, listener6 );
			chkDefaultSampleInterval.addListener( SWT.Selection, listener7 );
			chkDefaultScanPort.addListener( SWT.Selection, listener8 );
			
			// This digit-only filter works like the scan port one but has no length limit; because
			// '-' is refused, the value can never be negative.
			samplePeriodText.addListener (SWT.Verify, new Listener () {
				public void handleEvent (Event e) {
					String string = e.text;
					char[] chars = new char [string.length ()];
				      string.getChars (0, chars.length, chars, 0);
				      for (int i=0; i<chars.length; i++) {
				        if (!('0' <= chars [i] && chars [i] <= '9')) {
				          e.doit = false;
				          return;
				        }
				      }
				}
			});
			
			// Applies the same digit-only filter to the sampling interval, and the next two
			// listeners do the same for the flush and NAT fields.
			sampleIntervalText.addListener (SWT.Verify, new Listener () {
				public void handleEvent (Event e) {
					String string = e.text;
					char[] chars = new char [string.length ()];
				      string.getChars (0, chars.length, chars, 0);
				      for (int i=0; i<chars.length; i++) {
				        if (!('0' <= chars [i] && chars [i] <= '9')) {
				          e.doit = false;
				          return;
				        }
				      }
				}
			});
			
			flushIntervalText.addListener (SWT.Verify, new Listener () {
				public void handleEvent (Event e) {
					String string = e.text;
					char[] chars = new char [string.length ()];
				      string.getChars (0, chars.length, chars, 0);
				      for (int i=0; i<chars.length; i++) {
				        if (!('0' <= chars [i] && chars [i] <= '9')) {
				          e.doit = false;
				          return;
				        }
				      }
				}
			});
			
			natDetWindowIntervalText.addListener (SWT.Verify, new Listener () {
				public void handleEvent (Event e) {
					String string = e.text;
					char[] chars = new char [string.length ()];
				      string.getChars (0, chars.length, chars, 0);
				      for (int i=0; i<chars.length; i++) {
				        if (!('0' <= chars [i] && chars [i] <= '9')) {
				          e.doit = false;
				          return;
				        }
				      }
				}
			});
		}
    
	 /**
	  * Checks the fields in a fixed order and stops at the first problem, showing it through
	  * setErrorMessage and returning false. Example: a sampling period of 5 fails the 10 to 300
	  * range before the interval is examined.
	  */
	 private boolean verify(){
			boolean check = true;
			// An unparseable number, such as one beyond int range, throws here; it is logged and
			// reported as an error, and check becomes false so the dialog stays open.
			try {
				if(samplePeriodText.getText().trim().length() == 0) {
					setErrorMessage("Enter the Sampling Period ");
					return false;
				}else if(Integer.parseInt(samplePeriodText.getText().trim()) < 10 || Integer.parseInt(samplePeriodText.getText().trim()) > 300){
					setErrorMessage("Sampling Period should be in Range. (10 -300) ");
					return false;				
				}
				if(sampleIntervalText.getText().trim().length() == 0) {
					setErrorMessage("Enter the Sampling Interval ");
					return false;
				}else if(Integer.parseInt(sampleIntervalText.getText().trim()) < 10 || Integer.parseInt(sampleIntervalText.getText().trim()) > 1440){
					setErrorMessage("Sampling Interval should be in Range. (10 - 1440) ");
					return false;				
				}
				// The flush and NAT fields are range-checked only when their checkboxes are on.
				if (chkEnableDisableFlush.getSelection()){
					if(flushIntervalText.getText().trim().length() == 0) {
						setErrorMessage("Enter the Flush Interval ");
						return false;
					}else if(Integer.parseInt(flushIntervalText.getText().trim()) == 0 || Integer.parseInt(flushIntervalText.getText().trim()) > 5){
						setErrorMessage("Flush Interval should be in Range. (1 - 5) ");
						return false;				
					}
				}
				if (chkEnableDisableNat.getSelection()){
					if(natDetWindowIntervalText.getText().trim().length() == 0) {
						setErrorMessage("Enter the Nat Detection window Interval ");
						return false;
					}else if(Integer.parseInt(natDetWindowIntervalText.getText().trim()) < 10 || Integer.parseInt(natDetWindowIntervalText.getText().trim()) > 300){
						setErrorMessage("Nat Detection Window should be in Range. (10 - 300) ");
						return false;				
					}
				}
				// The port checks allow 0 and reject only the four listed ports and numbers above
				// 65535. Example: 70000 passes the first port test and fails the second.
				if(setScanPortText.getText().trim().length() == 0) {
					setErrorMessage("Enter the Scan Port ");
					return false;
				}else if(Integer.parseInt(setScanPortText.getText().trim()) == 20 || Integer.parseInt(setScanPortText.getText().trim()) == 21 
						|| Integer.parseInt(setScanPortText.getText().trim()) == 69 || Integer.parseInt(setScanPortText.getText().trim()) == 5060){
					setErrorMessage("These ports are not allowed. (20, 21, 69, 5060) ");
					return false;				
				}
				if(Integer.parseInt(setScanPortText.getText().trim()) > 65535){
					setErrorMessage("Scan Port Period should be in Range. ( 0 - 65535 ) ");
					return false;				
				}
			}catch(Exception ex) {
				System.out.println("Error: AddAnonymousGroup "+ex);
				setErrorMessage("Enter a valid number ");
				// Unlike the early returns above, this path falls through to the final return with
				// check set to false.
				check = false;
			}
			return check;
		}
    
	/**
	 * Has an empty body, so launching the class directly does nothing.
	 */
	public static void main(String[] arg){
	    }
}
