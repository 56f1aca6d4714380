package com.lorsaza.apps.console.gc;

import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that edits one or two groups of global controllers for one direction and renames the
 * first controller in gcArray; the wizard builds gcArray and groupNames, this page only reads
 * them.
 */
public class GcConfigWizardPage extends FocusableWizardPage {
	//Logger
	private static final Category logcat = Category.getInstance(GcConfigWizardPage.class);
	
	private static final String PAGE = "Global Controller Wizard Page";
	
	private static final String TITLE = "Global Controller Settings";
	
	private static final String MESSAGE = "Configure the rate limit that this global controller should enforce.";
	
	private static final String VIRTUAL_LINK_DESCRIPTION = 
		"The global controller enforces a L1 rate limit on traffic that is mapped to it.\n" + 
		"The global controller enforces an aggregate rate limit across all SCE links belonging to the same virtual link.\n\n" + 
		"In virtual links mode, rate limits for each virtual link are provisioned dynamically to the SCE, yet 'Template' and " +
		"'Default' values allow static proviosioning:\n" +
		"'Template' rate limits apply to newly-created virtual links.\n" + 
		"'Default' rate limits apply to the default virtual link (virtual link 0).";
	
	private static final String GENERAL_DESCRIPTION = 
		"The global controller enforces a L1 rate limit on traffic that is mapped to it.\n" + 
		"The global controller can enforce an aggregate rate limit across all SCE links," +
		" as well as a separate rate limit per SCE link.";

	/**
	 * 1 selects the upstream arrays of the policy settings, any other value selects the downstream
	 * arrays.
	 */
	private int direction;
		
	//gcArray holds all Global Controllers edited by this page, group after group.
	//the first element is the controller whose name is edited.
	private ArrayList<GlobalController> gcArray;
	
	private Text gcNameText;
	
	//gcFirstGroup is either Aggregate or the first link GlobalControllersArray
	private GcConfigComponent gcFirstGroup = null;
	
	//gcSecondGroup is either all links or second link (in virtual links mode) GlobalControllersArray
	private GcConfigComponent gcSecondGroup = null;
	
	protected static final int DEFAULT_MODE = 0;
	protected static final int VIRTUAL_LINK_MODE = 1;
	protected static final int AGGREGATE_MODE = 2;
	
	/**
	 * One of DEFAULT_MODE, VIRTUAL_LINK_MODE or AGGREGATE_MODE; it picks the description text, the
	 * component types and whether the aggregate bandwidth check runs.
	 */
	private int globalPolicyMode;
		 
	private Policy policy;
	
	private ArrayList<String> groupNames;
	
	GcConfigWizardPage(int inDirection, Policy inPolicy, ArrayList<GlobalController> aGcArray, ArrayList<String> aGroupNames, 
			int aGlobalPolicyMode ){
		super (PAGE);
		
		policy = inPolicy;
		gcArray = aGcArray;
		groupNames = aGroupNames;
		direction = inDirection;
		globalPolicyMode = aGlobalPolicyMode;
				
	}

	@Override
	public void createControl(Composite parent) {
		// Set page title + description
		setTitle(TITLE);
		setMessage(MESSAGE);
		
		// The content scrolls vertically; setMinSize at the end of createControl gives the scroll
		// range.
		ScrolledComposite scrolledContainer = new ScrolledComposite(parent,SWT.BORDER | SWT.V_SCROLL);
		scrolledContainer.setExpandHorizontal(true);
		scrolledContainer.setExpandVertical(true);
		
		
		// Create top-level container and set layouts 
		Composite container = new Composite(scrolledContainer, SWT.NONE);
		scrolledContainer.setContent(container); 
		GridData containerGd = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(containerGd);
		container.setLayout(new GridLayout());
		
		createGcNameArea(container);
		
		//create wrapping description label
		Label label = new Label(container, SWT.WRAP);
		// A fixed width hint of 370 lets the SWT.WRAP label wrap instead of widening the page to
		// the longest line.
		GridData lableGd = new GridData(370,SWT.DEFAULT);
		label.setLayoutData(lableGd);
		label.setText(createDescriptionText());
		
		createGroupsArea(container);
		
		// Set top-level control
		setControl(scrolledContainer);

		// Mark page as complete
		setPageComplete(true);
		
		// Runs once the groups exist, so a name clash or bad value already present in the policy
		// disables Finish when the page first opens.
		validateInput();
		
		// Must follow creation of all children; the computed size is what makes the vertical
		// scrollbar appear.
		scrolledContainer.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	public String getName() {
		return gcNameText.getText().trim();
	}
	
	/**
	 * Group values are written before the rename, and the old name of gcArray.get(0) is looked up
	 * in link 0's array, so the rename only applies to the controller held at link 0.
	 */
	public boolean performFinish() {
		if (gcFirstGroup != null) gcFirstGroup.setValues();
		
		if (gcSecondGroup != null) gcSecondGroup.setValues();
		
		
		//update the Global Controller name only for the first GC
		
		GlobalController gc = gcArray.get(0);
		GlobalControllersArray globalControllersArray; 
		if (direction == 1)
			globalControllersArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
		else
			globalControllersArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
		
		int index = globalControllersArray.getIndexOfItem(gc.getName()); 
		// A rename failure is only logged and the method still returns true, so the wizard closes
		// with the group values saved under the old name.
		try {
			globalControllersArray.setGlobalControllerName(index, getName());
		} catch (DuplicateItemException e) {
			logcat.error("failed to set GC gcNameText index=" + index + " gcNameText=" + gcNameText, e);
		} catch (ItemNotFoundException e) {
			logcat.error("failed to set GC gcNameText index=" + index + " gcNameText=" + gcNameText, e);
		}
		
		return true;
	}
	
	/**
	 * A null or empty message clears the error and re-enables Finish; any other text disables it.
	 */
	public void setError(String msg) {
		setErrorMessage(msg);
		
		if (msg != null && msg.length() > 0)
			setPageComplete(false);
		else
			setPageComplete(true);
	}
	
	private String createDescriptionText() {
		if (globalPolicyMode == VIRTUAL_LINK_MODE)
			return VIRTUAL_LINK_DESCRIPTION;
		else
			return GENERAL_DESCRIPTION;
	}
		
	
	
	private void createGcNameArea(Composite container) {
		// Create Gc's name area
		Composite gcNameArea = new Composite(container, SWT.NONE);
		gcNameArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gcNameArea.setLayout(new GridLayout(2, false));
		
		// Create Gc's name field
		Label gcNameLabel = new Label(gcNameArea, SWT.NONE);
		gcNameLabel.setText("&Name:");
		gcNameLabel.setLayoutData(new GridData());
		
				
		gcNameText = new Text(gcNameArea, SWT.BORDER | SWT.SINGLE);
		gcNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// gcArray must hold at least one controller before the page is created.
		gcNameText.setText(gcArray.get(0).getName());
		gcNameText.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});		
	}
	
    private void createGroupsArea(Composite container) {
    	int groupSize = groupNames.size();
    	
    	for (int idx=0; idx<groupSize; idx++) {
    		
    		String groupName = groupNames.get(idx);
    		Group globalControllerGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
    		globalControllerGroup.setText(groupName);
    		globalControllerGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		globalControllerGroup.setLayout(new GridLayout());
    		
    		// Group 0 is the first controller; group 1 is every controller after it. With one
    		// group the single component gets the whole array, for example the 16 link controllers
    		// when links are edited separately.
    		if (idx == 0) {
    			//when only one group available -> it's the first group.
    			if (groupSize == 1) {
    				gcFirstGroup = new GcConfigComponent(globalControllerGroup, SWT.NONE, policy, gcArray.toArray(), this, 0);
    			}
    			else {
    				// Component types 1 and 2 pair the template and default virtual links; in
    				// other modes the first of two groups is type 3 with the aggregate controller
    				// and the second is type 0.
    				int componentType = globalPolicyMode == (VIRTUAL_LINK_MODE) ? 
    						1 : 3;
    				gcFirstGroup = new GcConfigComponent(globalControllerGroup, SWT.NONE, policy, gcArray.get(0), this, componentType);
    			}
    			gcFirstGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
    		}
    		else {
    			int componentType = globalPolicyMode == (VIRTUAL_LINK_MODE) ?
    					2 : 0;
    				
    			gcSecondGroup = new GcConfigComponent(globalControllerGroup, SWT.NONE, policy, gcArray.subList(1, gcArray.size()).toArray(), this, componentType);
    			gcSecondGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
    		}
    	}
    }
    
	/**
	 * Each check runs only if the one before it passes, so only the first error is shown. When
	 * there is only one group, gcSecondGroup is null and validated stays false, so the aggregate
	 * check never runs.
	 */
	private void validateInput() {
		boolean validated = false;
		//Name
		if (validateName() //Name is valid
				&& gcFirstGroup != null && gcFirstGroup.validateInput() // First Group validation 
				&& gcSecondGroup != null)  
		{
			validated = gcSecondGroup.validateInput(); //Second Group validation
		}
		
		// Runs last because it can replace the success state set by validateName with an aggregate
		// error.
		if (validated && globalPolicyMode == AGGREGATE_MODE) {
			//validate the comparison on the value of the aggregated BW With the links'BW
			validateAggregatedGcBw();
		}
	}
	
	@Override
	protected Control getControlToFocus() {
		// Assumes createControl already ran; gcFirstGroup is null before that.
		return gcFirstGroup.getControlToFocus();
	}
	
	protected boolean validateName() {
		String text = getName();
		if (text == null || text.length() == 0) 
		{
			setError("Global Controller must have a name");
			return false;
		}

		// check that there is no other GlobalController with the same gcNameText
		GlobalController gc = gcArray.get(0);
		String currentName = gc.getName();

		GlobalControllersArray globalControllersArray; 
		if (direction == 1)
			globalControllersArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
		else
			globalControllersArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
		

		// A new name equal to the current one finds the same index, so keeping the old name is not
		// a conflict; -1 means the name is free.
		int currentIndex = globalControllersArray.getIndexOfItem(currentName);
		int indexOfNewName = globalControllersArray.getIndexOfItem(text);

		// check for a conflict with another controller's name
		if (indexOfNewName != currentIndex && indexOfNewName != -1){
			setError("The name " + text + " is used by another Global Controller");
			return false;
		}

		setError(null);
		return true;
	}
		
	/**
	 * in Aggregated mode, check the per link values and the aggregated value.
	 * if at least one per link value is grater than the aggregated value set an error
	 * 
	 */
	protected void validateAggregatedGcBw() {
		if (globalPolicyMode == AGGREGATE_MODE) {
			ArrayList firstGroupGCArray = gcFirstGroup.setValuesOnDummyGcs();
			GlobalController aggregateGC = (GlobalController) firstGroupGCArray.get(0); 
			
			//the next array will serve the per link GCs
			ArrayList secondGroupGCArray = gcSecondGroup.setValuesOnDummyGcs();
			GlobalController[] gcLinkArray = new GlobalController[16];

			// 16 entries means each link has its own controller; otherwise entry 0 stands for all
			// 16 links, so the same comparison covers both layouts.
			if (secondGroupGCArray.size() == 16) {
				//if per Link mode, copy all Link GCs from the GC array
				//otherwise just the first gc is assigned to all links
				for (int linkIdx=0; linkIdx<16; linkIdx++) 
					gcLinkArray[linkIdx] = (GlobalController) secondGroupGCArray.get(linkIdx);
			} else {
				gcLinkArray[0] = (GlobalController) secondGroupGCArray.get(0);
				for (int linkIdx=1; linkIdx<16; linkIdx++)
					gcLinkArray[linkIdx] = gcLinkArray[0];
			}
						
			//for every TF check the values
			for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
				boolean linkValuesAboveAgc = false;
				long aggregateBW = aggregateGC.getTimeBasedBW().getLongValue(tfIdx);
				 
				// -1 means no limit
				if (aggregateBW != -1L) {
					for (int linkIdx=0; linkIdx<gcLinkArray.length; linkIdx++) {
						long gcBWIdx = gcLinkArray[linkIdx].getTimeBasedBW().getLongValue(tfIdx);
						// A link value of -1 is unlimited and is not treated as exceeding a finite
						// aggregate.
						if (gcBWIdx != -1L && gcBWIdx > aggregateBW) {
							linkValuesAboveAgc = true;
						}
					}
				}
					
				if (linkValuesAboveAgc) {
					//set error and return
					
					//get the uniformity condition only when there is an error 
					boolean isAllGCUniformAcrossTF = true;
					// The timeframe is left out of the message only when the aggregate and all 16
					// link controllers are uniform across timeframes, because then every timeframe
					// fails the same way.
					if ( aggregateGC.isGcUniformAcrossTimeframes()) {
						for (int linkIdx=0; linkIdx<16; linkIdx++) 
							if (!gcLinkArray[linkIdx].isGcUniformAcrossTimeframes())
								isAllGCUniformAcrossTF = false;
					} else 
							isAllGCUniformAcrossTF = false;
						
					if (isAllGCUniformAcrossTF) 
						 setError("Aggregated BW is smaller than the values of the links BW");
					else
						setError("Aggregated BW in timeframe " + 
								policy.getTimeFrameNames()[tfIdx] + 
								" is smaller than the values of the links BW");
					return;
				}
			} 
		}
	}
	
}
