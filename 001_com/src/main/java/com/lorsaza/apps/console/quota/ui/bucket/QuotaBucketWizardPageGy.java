/*
 * Edits one Gy quota bucket inside a wizard page. The page has three tabs: bucket fields, service
 * attachments and timeframe. Listeners on the name text, the login combo and the final-unit-action
 * radios write each change straight into the bucket object as the user works. Key releases on the
 * three time fields re-check all three together and turn the page's completeness and error message
 * on or off. Two filters split service attachments into those attached and those offered for
 * attaching, and they compare bucket ids against the same bucket.
 */
package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachemntGy;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;
import com.lorsaza.apps.console.quota.data.QuotaServieAttachmentFilter;
import com.lorsaza.apps.console.quota.utils.TextOnlyNumbersVerifier;
import com.lorsaza.apps.console.quota.utils.TextOnlyPrintableVerifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Implements KeyListener so the page can register itself on the three time fields, where every key
 * release runs validation.
 */
public class QuotaBucketWizardPageGy extends QuotaBucketWizardPageAbstract implements KeyListener{

	private final static String TITLE_STR = "Quota Bucket Profile";
	/**
	 * The bucket being edited, shared by all the listeners and both tab composites; edits land in
	 * this object as they happen rather than on a later commit.
	 */
	private QuotaBucketDataGy myBucket = null;
	private Text myGyQuotaConsumptionTime= null;
	private Text myGyQuotaHoldingTime= null;
	private Text myGyQuotaValidityTime= null;
	private QuotaBucketAttchmentCompositeTimeFramedGy myTimeFramedTab = null;
	/**
	 * Set false only when a field fails to parse and back to true when all three fields pass; a
	 * range error leaves it unchanged.
	 */
	private boolean isValid = true;
	
	
	
	/**
	 * Stores the bucket and the attachment list before createControl runs, because the tab
	 * composites built there receive both.
	 */
	public  QuotaBucketWizardPageGy(final QuotaBucketDataGy bucket, QuotaServiceAttachmentList quotaServiceList)
	{
		super(TITLE_STR);
		setTitle(TITLE_STR);
		setMessage("Please Edit");
		myBucket = bucket;
		myQuotaServiceAttachmentList = quotaServiceList;
	}
	
	
	@Override
	protected void createDialogArea(Composite parent) {

		Composite main = new Composite(parent, SWT.RESIZE);
		main.setLayout(new GridLayout(1, false));

		Label hdrlabel = new Label(main, SWT.NONE);
		hdrlabel.setText("Gy Bucket Definition");

		createTabFolder(main);
		// Registers the composite as this page's control, which the wizard needs in order to show
		// the page.
		setControl(main);

	}

	private void createTabFolder(Composite parent)
	{
		TabFolder tabFolder = new TabFolder(parent, SWT.RESIZE);
		tabFolder.setLayout(new GridLayout(1, false));
		GridData gdata = new GridData();
		gdata.heightHint = SERVICE_TAB_HIEGHT;
		gdata.widthHint = SERVICE_TAB_WIDTH;
		tabFolder.setLayoutData(gdata);

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Bucket");
		Composite bucketComposite = new Composite(tabFolder, SWT.NONE);
		tabItem.setControl(bucketComposite);
		bucketComposite.setLayout(new FillLayout(SWT.VERTICAL));
		createBucketComposite(bucketComposite);

		TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText("Service");
		Composite serviceComposite = new Composite(tabFolder, SWT.NONE);
		serviceComposite.setLayout(new GridLayout(1, false));
		tabItem2.setControl(serviceComposite);

		// The services tab gets the same bucket and list objects, so attachment changes made there
		// and field edits made here touch one shared bucket.
		myMainServicesTab = new QuotaBucketAttachmentCompositeGy(serviceComposite, SWT.NONE, myBucket,myQuotaServiceAttachmentList);

		TabItem tabTimeFrame = new TabItem(tabFolder, SWT.NONE);
		tabTimeFrame.setText("Timeframe");
		Composite timeFrameComposite = new Composite(tabFolder, SWT.NONE);
		timeFrameComposite.setLayout(new GridLayout(1, false));
		tabTimeFrame.setControl(timeFrameComposite);
		myTimeFramedTab = new QuotaBucketAttchmentCompositeTimeFramedGy(timeFrameComposite, SWT.NONE, myBucket,myQuotaServiceAttachmentList);

		tabFolder.pack();
	}

	
	private void createBucketComposite(Composite parent)
	{


		Composite mcompsite = new Composite(parent, SWT.BORDER);
		mcompsite.setLayout(new GridLayout(2,false));
		//Bucket Id
		Label bnlabel = new Label(mcompsite, SWT.NONE);
		bnlabel.setText("Bucket number: ");
		Label bnlable = new Label(mcompsite, SWT.NONE);
		// Concatenating with an empty string turns the numeric id into label text.
		bnlable.setText(myBucket.getId() + "");
		// Bucket Name
		Label nlabel = new Label(mcompsite, SWT.NONE);
		nlabel.setText("Name: ");
		// Declared final so the anonymous key listener below can read it.
		final Text ebucketNameTxt = new Text(mcompsite, SWT.BORDER);
		ebucketNameTxt.setText(myBucket.getName());
		ebucketNameTxt.addVerifyListener(new TextOnlyPrintableVerifier());
		ebucketNameTxt.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

				// The name is stored trimmed on each key release, so typing " Gold " saves "Gold".
				myBucket.setMyName(ebucketNameTxt.getText().trim());

			}
		});
		GridData elgdata = new GridData();
		elgdata.widthHint = 100;
		ebucketNameTxt.setLayoutData(elgdata);
		
		//Request Quota Upon Login
		Label reqLabel = new Label(mcompsite, SWT.NONE);
		reqLabel.setText("Request Quota Upon Login: ");
		// A read-only drop-down with index 0 meaning true and index 1 meaning false; the listener
		// below relies on that order.
		final Combo combo = new Combo(mcompsite,SWT.DROP_DOWN |SWT.READ_ONLY);
		combo.add("True"); //0
		combo.add("False"); //1
		if(myBucket.isReqQuotaUponLogin())
		{
			combo.select(0);
		}else{
			combo.select(1);
		}
		
		combo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				System.out.println(combo.getSelectionIndex());
				// Any index other than 0, including -1 when nothing is selected, stores false.
				if(combo.getSelectionIndex() == 0)
				{
					myBucket.setReqQuotaUponLogin(true);
				}else{
					myBucket.setReqQuotaUponLogin(false);
				}
				
			}
		});
		
		//Quota Consumption Time
		Label ctime = new Label(mcompsite, SWT.NONE);
		ctime.setText("Quota Consumption Time");
		// This single GridData object is set as the layout data of all three time fields.
		GridData gdata = new GridData();
		gdata.minimumWidth = 100;
		gdata.grabExcessHorizontalSpace = true;
		myGyQuotaConsumptionTime = new Text(mcompsite, SWT.NONE |SWT.SINGLE|SWT.BORDER);
		myGyQuotaConsumptionTime.setLayoutData(gdata);
		// Ten characters is enough for the largest accepted value, 4294967295, which has ten
		// digits.
		myGyQuotaConsumptionTime.setTextLimit(10);
		myGyQuotaConsumptionTime.setText(myBucket.getQuotaConsumptionTime() +"");
		myGyQuotaConsumptionTime.addVerifyListener(new TextOnlyNumbersVerifier());
		// The page itself handles the key release, so typing in any one time field revalidates all
		// three.
		myGyQuotaConsumptionTime.addKeyListener(this);
		
		//Quota Holding Time
		Label chtime = new Label(mcompsite, SWT.NONE);
		chtime.setText("Quota Holding Time");
		myGyQuotaHoldingTime = new Text(mcompsite, SWT.NONE | SWT.SINGLE |SWT.BORDER);
		myGyQuotaHoldingTime.setLayoutData(gdata);
		myGyQuotaHoldingTime.setTextLimit(10);
		myGyQuotaHoldingTime.setText(myBucket.getQuotaHoldingTime() +"");
		myGyQuotaHoldingTime.addVerifyListener(new TextOnlyNumbersVerifier());
		myGyQuotaHoldingTime.addKeyListener(this);
		
		
		//Quota Validity Time
		Label cvtime = new Label(mcompsite, SWT.NONE);
		cvtime.setText("Quota Validity Time");
		myGyQuotaValidityTime = new Text(mcompsite, SWT.NONE | SWT.SINGLE |SWT.BORDER);
		myGyQuotaValidityTime.setLayoutData(gdata);
		myGyQuotaValidityTime.setTextLimit(10);
		myGyQuotaValidityTime.setText(myBucket.getQuotaValidityTime() +"");
		myGyQuotaValidityTime.addVerifyListener(new TextOnlyNumbersVerifier());
		myGyQuotaValidityTime.addKeyListener(this);
		
		
		// The group is placed as the next cell of the same two-column grid.
		createFinalUntitActionGroup(mcompsite);
	}

	/**
	 * Final Unit Action Definition
	 * @param parent
	 */ 
	private void createFinalUntitActionGroup(Composite parent) 
	{
		//Handling Group 
		Group erorrHandlingType = new Group(parent, SWT.NONE);
		GridData gd= new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 200;
		erorrHandlingType.setLayoutData(gd);
		erorrHandlingType.setLayout(new GridLayout(1, false));
		erorrHandlingType.setText("Final Unit Action");
		// Array slots line up with enum ordinals; the INVALID slot stays null because no button is
		// created for it.
		final  Button[] myFinalUnitActionButtons = new Button[QuotaBucketDataGy.FinalUnitAction.values().length];
		// Button Listeners
		Listener l = new Listener() {
			// Runs on every radio selection event and scans all the slots, storing the enum value
			// whose index matches the selected button; the null check skips the INVALID slot.
			public void handleEvent(Event event) {
				for (int i = 0; i < myFinalUnitActionButtons.length; i++) 
				{
					if(myFinalUnitActionButtons[i] != null)
					{
						if (myFinalUnitActionButtons[i].getSelection()) 
						{
							myBucket.setFinalUnitAction(QuotaBucketDataGy.FinalUnitAction.values()[i]);
						}
					}
				}
			}
			
		};
		
		// Display the buttons
		for (int i = 0; i < myFinalUnitActionButtons.length; i++) 
		{
			// INVALID is never offered as a choice.
			if(i != QuotaBucketDataGy.FinalUnitAction.INVALID.ordinal())
			{
				myFinalUnitActionButtons[i] = new Button(erorrHandlingType, SWT.RADIO);
				myFinalUnitActionButtons[i].setText(QuotaBucketDataGy.FinalUnitAction.values()[i].toString());
			
				myFinalUnitActionButtons[i].addListener(SWT.Selection, l);
			}
		}
		//Set the defualt selection
		myFinalUnitActionButtons[myBucket.getFinalUnitAction().ordinal()].setSelection(true);
	
	}
	@Override
	protected Point getInitialSize() {
		// The dialog opens at a fixed 700 by 800 pixels.
		return new Point(700, 800);
	}
	
	@Override
	public void createControl(Composite parent) {
		// Building the control just delegates to createDialogArea.
		createDialogArea(parent);
	}
	
	@Override
	public QuotaServieAttachmentFilter getAttachedFilter()
	{
		// A Gy attachment passes only while it is attached; any other attachment type always
		// passes.
		return new QuotaServieAttachmentFilter() {
			@Override
			public boolean filter(QuotaServiceAttachment attachemnt) {
				if(attachemnt instanceof QuotaServiceAttachemntGy)
				{
					QuotaServiceAttachemntGy attchInternal = (QuotaServiceAttachemntGy)attachemnt;
					if(attchInternal.isAttached())
					{
						return true;
					}else{
						return false;
					}
				
				}
			return true;
			}
		};	
	}
	
	@Override
	public QuotaServieAttachmentFilter getNonAttachedFilter()
	{
		// An unattached Gy attachment passes, and one attached to this bucket is rejected. A Gy
		// attachment attached to a different bucket falls through to true, so for bucket 5 an
		// attachment on bucket 7 passes. Non-Gy attachments pass.
		return new QuotaServieAttachmentFilter() {
			@Override
			public boolean filter(QuotaServiceAttachment attachemnt) {
				if(attachemnt instanceof QuotaServiceAttachemntGy)
				{
					QuotaServiceAttachemntGy attchInternal = (QuotaServiceAttachemntGy)attachemnt;
					
					if(!attchInternal.isAttached())
					{
						return true;
					}
					
					else if(attchInternal.isAttached() && attchInternal.getBucketId() == myBucket.getId())
					{
						return false;
					}
				
				}	
			return true;
			}
		};	
	}
	
	
	
	@Override
	public void keyPressed(KeyEvent e) {
	}


	@Override
	public void keyReleased(KeyEvent e) {
		// Each key release in a time field re-checks all three fields.
		validteInput();
	}

	// Values must fit in an unsigned 32-bit integer
	private void validteInput()
	{
		
		// Fields are checked in a fixed order: consumption, then holding, then validity. The first
		// failure sets its message, marks the page incomplete and returns, so later fields are not
		// written into the bucket, while earlier valid ones already are.
		try{
			// Empty or blank text makes parseLong throw, which lands in the catch below; an empty
			// field therefore shows the "None valid" message.
			long value = Long.parseLong(myGyQuotaConsumptionTime.getText().trim());
			// The limit is 2^32 minus 1, so "4294967295" is accepted and "4294967296" is rejected
			// as out of range.
			if(value > 4294967295L)
			{
				setErrorMessage("quota consumption time out of range");
				setPageComplete(false);
				return;
			}
			myBucket.setQuotaConsumptionTime(value);
		}catch (Exception e) {
			setErrorMessage("None valid quota consumption time");
			setPageComplete(false);
			isValid = false;
			return;
		}
		
		try{
			long value = Long.parseLong(myGyQuotaHoldingTime.getText().trim());
			if(value > 4294967295L)
			{
				setErrorMessage("quota holding time out of range");
				setPageComplete(false);
				return;
			}else{
				myBucket.setQuotaHoldingTime(value);
			}
		}catch (Exception e) {
			setErrorMessage("None valid quota holding time");
			setPageComplete(false);
			isValid = false;
			return;
		}
		
		try{
			long value = Long.parseLong(myGyQuotaValidityTime.getText().trim());
			if(value > 4294967295L)
			{
				setErrorMessage("quota validity time out of range");
				setPageComplete(false);
				return;
			}else{
				myBucket.setQuotaValidityTime(value);
			}
		}catch (Exception e) {
			setErrorMessage("None valid quota validity time");
			setPageComplete(false);
			isValid = false;
			return;
		}
		
		// Reached only when all three fields parsed and were in range, so the error is cleared and
		// the page can finish.
		isValid = true;
		setErrorMessage(null);
		setPageComplete(true);
	}
	
	@Override
	protected boolean isSessionTypeMatch(AttachmentNode node) 
	{
		// Every node is treated as a session-type match.
		return true;
	}

}
