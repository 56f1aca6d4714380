/*
 * Builds a wizard page that edits a periodical bucket in place through three tabs: Bucket, Service
 * and Timeframe. createControl runs createDialogArea, which lays out a header and the tab folder.
 * The Bucket tab's name, type and volume widgets write straight into myBucket as the user acts.
 * Changing the type first gathers attachments from the shared myQuotaServiceAttachmentList with
 * getNonAttachedFilter. After the user confirms, it clears each one for this bucket's id, releases
 * it, and then updates the trees of both attachment tabs. The constructor must set the bucket and
 * the list before createControl runs, since the tabs and listeners read them.
 */
package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentInternal;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;
import com.lorsaza.apps.console.quota.data.QuotaServieAttachmentFilter;
import com.lorsaza.apps.console.quota.utils.TextOnlyNumbersVerifier;
import com.lorsaza.apps.console.quota.utils.TextOnlyPrintableVerifier;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class QuotaBucketWizardPageInternal extends QuotaBucketWizardPageLegacy{
///////VARIABLES
private static final String TITLE_STR="Quota Bucket Profile";

private static final int DOWNLAOD=0;
private static final int UPLOAD=1;
private static final int SESSIONS=2;
private static final int TOTAL_TREES=3;


/**
 * Type selector; its listener reads the choice back from this field and selects the old type again
 * when the user cancels a change.
 */
private Combo               myTypeCombo=null;
/**
 * The bucket being edited; the widget listeners below change it directly as the user types or
 * selects.
 */
protected QuotaBucketDataPeriodical      myBucket=null;
/**
 * Assigned only when createTabFolder builds the Timeframe tab; the type listener calls updateTrees
 * on it, which works because that listener fires only after the whole folder exists.
 */
private QuotaBucketAttchmentCompositeTimeFramedInternal myTimeFrameTab=null;

//////////////////////////////////////////////
//OBJECT MEHTHIDS
////////////////
  public QuotaBucketWizardPageInternal(QuotaBucketDataPeriodical bucket,QuotaServiceAttachmentList serviceAttachmentList){
	    super(TITLE_STR);
	    setTitle(TITLE_STR);
		setMessage("Please Edit");
		// Fills the inherited list field that both attachment tabs and the type listener read once
		// createControl builds the page.
		myBucket=bucket;
		myQuotaServiceAttachmentList=serviceAttachmentList;
	   
	}
    
  protected void createDialogArea(Composite parent) {
		Composite main=new Composite(parent,16);
		main.setLayout(new GridLayout(1, false));
		Label hdrlabel=new Label(main,SWT.NONE);
		hdrlabel.setText("Internal Bucket Definition");
		
		// The tab folder must exist inside main before setControl hands main to the wizard as this
		// page's control.
		createTabFolder(main);
		
		setControl(main);
	}
	
	
	private void createTabFolder(Composite parent){
		// Size comes from the inherited SERVICE_TAB_HIEGHT and SERVICE_TAB_WIDTH hints, so all
		// three tabs share one fixed area.
		TabFolder tabFolder=new TabFolder(parent, 16); 
		tabFolder.setLayout(new GridLayout(1,false));
		GridData gdata=new GridData();
		gdata.heightHint=SERVICE_TAB_HIEGHT;
		gdata.widthHint=SERVICE_TAB_WIDTH;
		tabFolder.setLayoutData(gdata);
		//BUCKET
		TabItem tabItem=new TabItem(tabFolder,SWT.NONE); 
		tabItem.setText("Bucket");
		
		Composite bucketComposite=new Composite(tabFolder, SWT.NONE);
		tabItem.setControl(bucketComposite);
		bucketComposite.setLayout(new FillLayout(SWT.VERTICAL));
		
		// Built before myMainServicesTab and myTimeFrameTab are assigned below; its type listener
		// uses both, which is fine because it runs only on a later user selection.
		createBucketComposite(bucketComposite);
		//SERVICES
		TabItem tabItem2=new TabItem(tabFolder,SWT.NONE); 
		tabItem2.setText("Service");
		Composite serviceComposite=new Composite(tabFolder, SWT.NONE);
		serviceComposite.setLayout(new GridLayout(1, false));
		
		tabItem2.setControl(serviceComposite);
		
		// Assigns the inherited services-tab field that the type listener refreshes after a type
		// change.
		myMainServicesTab=new QuotaBucketAttachmentCompositeInternal(serviceComposite,SWT.NONE,myBucket,myQuotaServiceAttachmentList);
		//TIME FRAME
		TabItem tabTimeFrame=new TabItem(tabFolder,SWT.NONE); 
		tabTimeFrame.setText("Timeframe");
		Composite timeFrameComposite=new Composite(tabFolder, SWT.NONE);
		timeFrameComposite.setLayout(new GridLayout(1, false));
		
		tabTimeFrame.setControl(timeFrameComposite);
		myTimeFrameTab=new QuotaBucketAttchmentCompositeTimeFramedInternal(timeFrameComposite,SWT.NONE,myBucket,myQuotaServiceAttachmentList);
		/////////////
		//Needed
		tabFolder.pack();
}	
	///////
////CREATE TOP PANEL
//////////
	private void createBucketComposite(Composite parent){
		Composite mcompsite=new Composite(parent, SWT.BORDER);
		mcompsite.setLayout(new GridLayout(2,false));
		//Buket number
		Label bnlabel=new Label(mcompsite,SWT.NONE);
	 bnlabel.setText("Bucket number: ");
	 Label bnlable=new Label(mcompsite,SWT.NONE);
	 // The id is only shown as label text and cannot be edited here.
	 bnlable.setText(new StringBuilder().append(myBucket.getId()).toString());
	 //Name
	 Label nlabel=new Label(mcompsite,SWT.NONE);
	 nlabel.setText("Name: ");
	 final Text ebucketNameTxt=new Text(mcompsite, SWT.BORDER);
	 ebucketNameTxt.setText(myBucket.getName());
	 ebucketNameTxt.addVerifyListener(new TextOnlyPrintableVerifier());
		// Each key release stores the trimmed text as the name: typing " Gold " leaves "Gold" in
		// the bucket while the field still shows the spaces.
		ebucketNameTxt.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent arg0) {
				myBucket.setMyName(ebucketNameTxt.getText().trim());
				
			}
			
			@Override
			public void keyPressed(KeyEvent arg0) {
				
			}
		});
	 GridData elgdata = new GridData();
	 elgdata.widthHint = 100; 
	 ebucketNameTxt.setLayoutData(elgdata);
	 //Type
	 Label tlabel=new Label(mcompsite,SWT.NONE);
	 tlabel.setText("Type:");
	 myTypeCombo=new Combo(mcompsite, SWT.READ_ONLY);
	 myTypeCombo.setItems(QuotaBucketDataLegacy.BucketType.types());
	 // Preselects the entry at the index of the bucket's current type in BucketType.types().
	 myTypeCombo.select(QuotaBucketDataLegacy.BucketType.getIndex(myBucket.getBucketType()));
	 
	 myTypeCombo.addSelectionListener(new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			// Reads the chosen item's text, which is then matched against each BucketType's
			// toString.
			String name=myTypeCombo.getItems()[myTypeCombo.getSelectionIndex()];
			if(name==null){
				return;
			}
		for(QuotaBucketDataLegacy.BucketType type:QuotaBucketDataLegacy.BucketType.values()){
			if(type.toString().equals(name)){
					////
					//CHeack for existing attachment
				if(myBucket.getBucketType()!=type){
					ArrayList<QuotaServiceAttachment> list=myQuotaServiceAttachmentList.getAllServieAttahmnets(getNonAttachedFilter());
					// With no matching attachments the type switches without any prompt.
					if(list.size()>0){
					MessageBox mb=new MessageBox(getShell(),SWT.OK|SWT.CANCEL|SWT.ICON_WARNING);
					mb.setText("Changing Bucket type will erase all attachments.");
					mb.setMessage("Changing Bucket type will erase all attachments.\r\nPress Ok to continue or Cancel");
				 	// The combo already shows the new choice, so Cancel selects the bucket's
				 	// unchanged type again before leaving.
				 	if(mb.open()==SWT.CANCEL){
				 		myTypeCombo.select(QuotaBucketDataLegacy.BucketType.getIndex(myBucket.getBucketType()));
				 		return;
				 	}
					// Each listed attachment is cleared for this bucket's id and then released
					// from the shared list, before the new type is stored.
					for(QuotaServiceAttachment attach:list){
						attach.cleanAllAttachments(myBucket.getId());
						myQuotaServiceAttachmentList.release(attach);
					}
					}
				// The type is stored before updateTrees runs, so both tabs rebuild against the new
				// type.
				myBucket.setBucketType(type);
				////update tree
				myMainServicesTab.updateTrees();
				myTimeFrameTab.updateTrees();
				}
				// Stops after the first type whose name matched, whether or not anything changed.
				return;
				}
			}
		}
		
		
		@Override
		public void widgetDefaultSelected(SelectionEvent arg0) {
			
		}
	});
	 
	 
	
	 //Value
	 Label vlabel=new Label(mcompsite,SWT.NONE);
	 vlabel.setText("Volume:");
	 final Text vtext=new Text(mcompsite,SWT.BORDER);
	 vtext.setText(""+myBucket.getValue());
	 GridData gdata = new GridData();
	 gdata.widthHint = 100; 
	 vtext.setLayoutData(gdata);
	 vtext.addVerifyListener(new TextOnlyNumbersVerifier());
	 vtext.addKeyListener(new KeyListener() {
		
		@Override
		public void keyReleased(KeyEvent arg0) {
			try{
				// Parses the trimmed text on every key release: "  250 " stores 250, marks the
				// page complete and clears the error. An empty field or "3000000000", which is
				// above Integer.MAX_VALUE, throws instead, so the bucket keeps its previous value
				// and the page stays incomplete.
				int val=Integer.parseInt(vtext.getText().trim());
				myBucket.setValue(val);
				setPageComplete(true);
				setErrorMessage(null);
			}
			catch(Exception ex){
				setErrorMessage("Non valid volume (valid range 0-"+Integer.MAX_VALUE+")");
				setPageComplete(false);
			}
			
		}
		
		@Override
		public void keyPressed(KeyEvent arg0) {
			
		}
	});
	
	}
    
/////END TOP PANNEL
//////////////
    protected Point getInitialSize(){
    	// Suggested starting size of 700 by 800 pixels.
    	return new Point(700,800);
    }
    
    
        
    

	@Override
	public void createControl(Composite parent) {
		// The page's whole content comes from createDialogArea.
		createDialogArea(parent);
		
	}
	
	protected void displayWrongBucketMessgae(){
		   // Shows the bucket's current type with only an OK button; nothing on the bucket
		   // changes.
		   MessageBox msessage=new MessageBox(getShell(),SWT.OK|SWT.ICON_WARNING);
		   msessage.setText("Bucket type don't match.");
		   msessage.setMessage("Bukcket type is "+myBucket.getBucketType()+". Action ignored\r\nPress Ok to continue");
		   msessage.open();
	   }
	
	@Override
	public QuotaServieAttachmentFilter getNonAttachedFilter(){
		// Returns true for any attachment that is not a QuotaServiceAttachmentInternal, and for
		// internal ones not attached to this bucket. An attachment attached here returns true only
		// when its kind clashes with the bucket type. Example: with a Volume_L3_KBytes bucket, an
		// attached session-type attachment gives true and a non-session one gives false.
		return new QuotaServieAttachmentFilter(){

			public boolean filter(QuotaServiceAttachment attachemnt) {
				if(attachemnt instanceof QuotaServiceAttachmentInternal){
				QuotaServiceAttachmentInternal attchInternal=(QuotaServiceAttachmentInternal)attachemnt;
				if(attchInternal.isAttached()&&attchInternal.getBucketId()==myBucket.getId()){
					// attached to this bucket: only a type mismatch with the bucket passes
					switch(myBucket.getBucketType()){
					case Number_Of_Sessions:
						if(!attchInternal.isSessionType()){
							return true;
						}
						break;
					case Volume_L3_KBytes:
						if(attchInternal.isSessionType()){
							return true;
						}
						break;
						default:
							// Any bucket type other than the two handled cases throws, with the
							// type's name as the message.
							throw new IllegalArgumentException(new StringBuilder().append(myBucket.getBucketType()).toString());
					}
					return false;
				}
				return true;
				}
				return true;	
			}
			
		};
	}
}
