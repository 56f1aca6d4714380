/*
 * Builds a wizard page that edits an SCE subscriber API bucket through Bucket, Service and
 * Timeframe tabs, writing name and type changes straight into myBucket. The layout and the
 * type-change flow match the internal page. A changed type gathers attachments from the shared
 * list with getNonAttachedFilter, and after the user confirms it clears and releases them, then
 * updates both tabs' trees. Volume cannot be edited here; a fixed note is shown instead. This
 * page's filter passes any attachment already attached to this bucket, and otherwise passes only a
 * type clash or an attachment that is not an SCE subscriber one.
 */
package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataSCESubscriberAPI;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmetSceSubscriber;
import com.lorsaza.apps.console.quota.data.QuotaServieAttachmentFilter;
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

public class QuotaBucketWizardPageSubscriberSceAPI extends QuotaBucketWizardPageLegacy{
///////VARIABLES
private static final String TITLE_STR="Quota Bucket Profile";

private Combo               myTypeCombo=null;
/**
 * Private here; the listeners below modify this bucket directly.
 */
private QuotaBucketDataSCESubscriberAPI myBucket=null;
/**
 * Assigned in createTabFolder and refreshed by the type listener after a type change.
 */
private QuotaBucketAttchmentCompositeTimeFramedSubscriberSceApi myTimeFrameTab=null;

//////////////////////////////////////////////
//OBJECT MEHTHIDS
////////////////
  public QuotaBucketWizardPageSubscriberSceAPI(QuotaBucketDataSCESubscriberAPI bucket,QuotaServiceAttachmentList quotaServiceAttachmentList){
	    super(TITLE_STR);
	    setTitle(TITLE_STR);
		setMessage("Please Edit");
		myBucket=bucket;
		// Sets the inherited list that both attachment tabs and the type listener read.
		myQuotaServiceAttachmentList=quotaServiceAttachmentList;
		
	   
	}
  protected void createDialogArea(Composite parent) {
		Composite main=new Composite(parent,16);
		main.setLayout(new GridLayout(1, false));
		Label hdrlabel=new Label(main,SWT.NONE);
		hdrlabel.setText("Subscriber SCE Bucket Definition");
		createTabFolder(main);
		setControl(main);
	}
	
	
	private void createTabFolder(Composite parent){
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
		
		// Built before both attachment tabs exist; the type listener uses them only on a later
		// user selection.
		createBucketComposite(bucketComposite);
		//SERVICES
		TabItem tabItem2=new TabItem(tabFolder,SWT.NONE); 
		tabItem2.setText("Service");
		Composite serviceComposite=new Composite(tabFolder, SWT.NONE);
		serviceComposite.setLayout(new GridLayout(1, false));
		
		tabItem2.setControl(serviceComposite);
		
		// Fills the inherited services-tab field that the type listener refreshes.
		myMainServicesTab=new QuotaBucketAttachmentCompositeSubscriberSCEApi(serviceComposite,SWT.NONE,myBucket,myQuotaServiceAttachmentList);
		//TIME FRAME
		TabItem tabTimeFrame=new TabItem(tabFolder,SWT.NONE); 
		tabTimeFrame.setText("Timeframe");
		Composite timeFrameComposite=new Composite(tabFolder, SWT.NONE);
		timeFrameComposite.setLayout(new GridLayout(1, false));
		
		tabTimeFrame.setControl(timeFrameComposite);
		
		myTimeFrameTab=new QuotaBucketAttchmentCompositeTimeFramedSubscriberSceApi(timeFrameComposite,SWT.NONE,myBucket,myQuotaServiceAttachmentList);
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
	 // The bucket id is shown as read-only label text.
	 bnlable.setText(new StringBuilder().append(myBucket.getId()).toString());
	 //Name
	 Label nlabel=new Label(mcompsite,SWT.NONE);
	 nlabel.setText("Name: ");
	 final Text ebucketNameTxt=new Text(mcompsite, SWT.BORDER);
	 ebucketNameTxt.setText(myBucket.getName());
	 ebucketNameTxt.addVerifyListener(new TextOnlyPrintableVerifier());
		// On each key release the trimmed text becomes the bucket name.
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
	 // Starts on the index of the bucket's current type in BucketType.types().
	 myTypeCombo.select(QuotaBucketDataLegacy.BucketType.getIndex(myBucket.getBucketType()));
	 
	 myTypeCombo.addSelectionListener(new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			// The chosen item's text is matched below against each BucketType's toString.
			String name=myTypeCombo.getItems()[myTypeCombo.getSelectionIndex()];
			if(name==null){
				return;
			}
		for(QuotaBucketDataLegacy.BucketType type:QuotaBucketDataLegacy.BucketType.values()){
			if(type.toString().equals(name)){
					////
					//CHeack for existing attachment
				if(myBucket.getBucketType()!=type){
					// Uses this page's filter, which also passes services already attached to this
					// bucket, whatever their type.
					ArrayList<QuotaServiceAttachment> list=myQuotaServiceAttachmentList.getAllServieAttahmnets(getNonAttachedFilter());
					// An empty list lets the type change go through with no prompt.
					if(list.size()>0){
					MessageBox mb=new MessageBox(getShell(),SWT.OK|SWT.CANCEL|SWT.ICON_WARNING);
					mb.setText("Changing Bucket type will erase all attachments.");
					mb.setMessage("Changing Bucket type will erase all attachments.\r\nPress Ok to continue or Cancel");
				 	// Cancel puts the combo back on the bucket's unchanged type.
				 	if(mb.open()==SWT.CANCEL){
				 		myTypeCombo.select(QuotaBucketDataLegacy.BucketType.getIndex(myBucket.getBucketType()));
				 		return;
				 	}
					// Each attachment is cleared for this bucket's id and released before the new
					// type is stored.
					for(QuotaServiceAttachment attach:list){
						attach.cleanAllAttachments(myBucket.getId());
						myQuotaServiceAttachmentList.release(attach);
					}
					}
				// Storing the type first lets updateTrees rebuild both tabs for the new type.
				myBucket.setBucketType(type);
				////update tree
				myMainServicesTab.updateTrees();
				myTimeFrameTab.updateTrees();
				}
				// Leaves after the first matching name.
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
	 // No volume field is built, so this page adds no volume check and never changes the page's
	 // completion state.
	 Label elabel=new Label(mcompsite,SWT.NONE);
	 elabel.setText("Set Externally");
	}
	
	
/////END TOP PANNEL
//////////////
    protected Point getInitialSize(){
    	// Suggested starting size of 700 by 800 pixels.
    	return new Point(700,800);
    }
    
    
        
    

	@Override
	public void createControl(Composite parent) {
		
		createDialogArea(parent);
		
	}
	
	

	@Override
	public QuotaServieAttachmentFilter getNonAttachedFilter(){
		return new QuotaServieAttachmentFilter(){

			public boolean filter(QuotaServiceAttachment attachemnt) {
				// Attachments of any other class pass as true.
				if(attachemnt instanceof QuotaServiceAttachmetSceSubscriber){
				QuotaServiceAttachmetSceSubscriber attchInternal=(QuotaServiceAttachmetSceSubscriber)attachemnt;
				// An attachment already attached to this bucket passes regardless of its type.
				if(attchInternal.isServiceAttachedToBucket(myBucket.getId())){
					///already attached return true
					return true;
				}
				// Otherwise only a clash passes: a non-session attachment for Number_Of_Sessions,
				// or a session-type one for Volume_L3_KBytes. For example, an unattached session
				// attachment with a sessions bucket returns false.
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
						// Other bucket types throw, with the type's name as the message.
						throw new IllegalArgumentException(new StringBuilder().append(myBucket.getBucketType()).toString());
				}
				return false;
				}
				return true;
			}
			
		};
	}

}
