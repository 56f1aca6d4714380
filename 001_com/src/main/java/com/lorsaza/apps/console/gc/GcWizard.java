/*
 * Edits the global controller at one slot, index, for one direction, where direction 1 selects the
 * upstream arrays and any other value the downstream ones. The constructor reads the aggregate and
 * virtual-link modes from the policy settings. addPages gathers controllers and group titles
 * through addGcToArray and hands them, with the chosen page mode, to a single GcConfigWizardPage.
 * On finish the page writes its values first; then, unless links are edited separately, link 0's
 * controller is copied onto links 1 to 15 and the policy is marked dirty.
 */
package com.lorsaza.apps.console.gc;

import com.lorsaza.apps.console.policy.DirectionalGcBwcRuleEditPanel;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.Wizard;

public class GcWizard extends Wizard {

	//Logger
	private static Category logcat = Category.getInstance(GcWizard.class);
	 
	private static final String TEMPLATE_VIRTUAL_LINK = "Template Virtual Link";
	private static final String DEFAULT_VIRTUAL_LINK = "Default Virtual Link";
	private static final String AGGREGATE_GLOBAL_CONTROLLER = "Aggregate Global Controller";
	private static final String PER_LINK_GLOBAL_CONTROLLER = "Per Link Global Controller";
	private static final String GLOBAL_CONTROLLERS = "Global Controllers";
	
	private int direction;
	
	/**
	 * Slot of the edited controller, used at the same position in every controllers array read
	 * here.
	 */
	private int index;
	
	/**
	 * The first two are read from the policy settings once, at construction; isSeparateLinks comes
	 * from the caller and decides whether all 16 link controllers go onto the page.
	 */
	private boolean isVirtualLinkMode, isAggregateMode, isSeparateLinks;
	
	/**
	 * Stays null until addPages builds the page; performFinish calls it directly.
	 */
	private GcConfigWizardPage linkPage = null;
	
	private Policy policy;
	
	public  GcWizard(Policy policy2, int aDirection, int index, boolean isSeparateLinks) {
		this.policy = policy2;
		this.direction = aDirection;
		this.index = index;
		this.isSeparateLinks = isSeparateLinks;
		
		isAggregateMode = policy.getPolicySettings().isAggregateGcModeEnabled();
		isVirtualLinkMode = policy.getPolicySettings().isVirtualLinksMode();
		
		setWindowTitle(DirectionalGcBwcRuleEditPanel.getDirName(direction) 
				+ " Global Controller Settings");
	}
	
	@Override
	public void addPages() {
		try {
			ArrayList<GlobalController> gcArray = new ArrayList<GlobalController>();
			ArrayList<String> groupNames = new ArrayList<String>();
			int globalPolicyMode = 0;
			globalPolicyMode = addGcToArray(gcArray, groupNames);
					
			// Add the page
			linkPage = new GcConfigWizardPage(direction, policy, gcArray, groupNames, globalPolicyMode);
			// When addGcToArray throws, no page is added and linkPage stays null.
			addPage(linkPage);
		} catch (ItemNotFoundException e) {
			//should never happen
			logcat.error("Should never happen. addPages in GcWizard", e);
		}
	}

	/**
	 * Fills gcArray and groupNames in matching order and returns the page mode. For example,
	 * aggregate mode with separate links gives 17 controllers (aggregate, then links 0 to 15)
	 * under two titles and returns AGGREGATE_MODE; neither option gives one controller, one title
	 * and mode 0.
	 */
	private int addGcToArray(ArrayList<GlobalController> gcArray, ArrayList<String> groupNames) throws ItemNotFoundException {
		PolicySettings policySettings = policy.getPolicySettings();
		GlobalController gc;
		
		if (isVirtualLinkMode) {
			if (direction == 1)
				gc = policySettings.getUpstreamTemplateVirtualLinkGlobalControllerArray().getAt(index);
			else
				gc = policySettings.getDownstreamTemplateVirtualLinkGlobalControllerArray().getAt(index);
						
			// template types 1 and 2 edit the template and default virtual links,
			// any other type edits the aggregate and per link controllers
			
			if (gc.getType() == 1 ||
				gc.getType() == 2) {
				
				gcArray.add(gc);
				groupNames.add(TEMPLATE_VIRTUAL_LINK);
				
				if (direction == 1)
					gc = policySettings.getUpstreamDefaultVirtualLinkGlobalControllerArray().getAt(index);
				else
					gc = policySettings.getDownstreamDefaultVirtualLinkGlobalControllerArray().getAt(index);
				
				gcArray.add(gc);
				groupNames.add(DEFAULT_VIRTUAL_LINK);
				
				// Virtual-link mode returns here, so isAggregateMode and isSeparateLinks are not
				// consulted.
				return GcConfigWizardPage.VIRTUAL_LINK_MODE;
			}
			else
			{
				// Any other template type pairs the aggregate controller with link 0's controller
				// alone, and the page treats it as aggregate mode.
				if (direction == 1)
					gc = policySettings.getUpstreamAggregatedGlobalControllersArray().getAt(index);
				else
					gc = policySettings.getDownstreamAggregatedGlobalControllersArray().getAt(index);
					
				gcArray.add(gc);
				groupNames.add(AGGREGATE_GLOBAL_CONTROLLER);
				
				if (direction == 1)
					gc = policySettings.getUpstreamGlobalControllersArray()[0].getAt(index);
				else
					gc = policySettings.getDownstreamGlobalControllersArray()[0].getAt(index);
				
				gcArray.add(gc);
				groupNames.add(PER_LINK_GLOBAL_CONTROLLER);
				
				return GcConfigWizardPage.AGGREGATE_MODE;
			}
 		}
		
		// Stays 0, the page's default mode, unless an aggregate controller is added below.
		int globalPolicyMode = 0;
		
		//decide on aggregate
		if (isAggregateMode) {
			if (direction == 1)
				gc = policySettings.getUpstreamAggregatedGlobalControllersArray().getAt(index);
			else
				gc = policySettings.getDownstreamAggregatedGlobalControllersArray().getAt(index);

			gcArray.add(gc);
			groupNames.add(AGGREGATE_GLOBAL_CONTROLLER);
			globalPolicyMode = GcConfigWizardPage.AGGREGATE_MODE;
		}
				
		//we have to add per link GC anyway
		if (direction == 1)
			gc = policySettings.getUpstreamGlobalControllersArray()[0].getAt(index);
		else
			gc = policySettings.getDownstreamGlobalControllersArray()[0].getAt(index);

		gcArray.add(gc);
		groupNames.add(PER_LINK_GLOBAL_CONTROLLER);

		
		// Links 1 to 15 are appended with no title of their own, so they fall into the last group
		// after link 0.
		if (isSeparateLinks) {
		//decide on all others
			for (int idx=1; idx<16; idx++) {
				if (direction == 1)
					gc = policySettings.getUpstreamGlobalControllersArray()[idx].getAt(index);
				else
					gc = policySettings.getDownstreamGlobalControllersArray()[idx].getAt(index);

				gcArray.add(gc);
			}
			//without an aggregate group the single group holds all links
			if (!isAggregateMode)
				groupNames.set(0,GLOBAL_CONTROLLERS);
		}
		return globalPolicyMode;
	}

	
	@Override
	public boolean performFinish() {
		// Must run first: the page writes edited values into the controllers, and the copy below
		// reads link 0 after that.
		linkPage.performFinish();
		int errAtLink = 0;
		
		try {
			boolean isGlobalVirtualLinkGcType = false;
			//check the type of the template GC
			if (isVirtualLinkMode) {
				PolicySettings policySettings = policy.getPolicySettings();
				GlobalController gc;
				
				if (direction == 1)
					gc = policySettings.getUpstreamTemplateVirtualLinkGlobalControllerArray().getAt(index);
				else
					gc = policySettings.getDownstreamTemplateVirtualLinkGlobalControllerArray().getAt(index);
				
				// A template of type 0 means the link controllers are edited as one, so the copy
				// below applies.
				if (gc.getType() == 0)
					isGlobalVirtualLinkGcType = true;
			}
			
			// Copies only when links are not edited separately and the mode is either not
			// virtual-link or the template type is 0; templates of type 1 or 2 skip it.
			if (!isSeparateLinks && 
					(!isVirtualLinkMode || isVirtualLinkMode && isGlobalVirtualLinkGcType)) {
				//first GlobalController may have been changed in the dialog. 
                //	update all other GCs
				PolicySettings policySettings = policy.getPolicySettings();
				GlobalController gc, gcIdx;
				if (direction == 1) {
					gc = policySettings.getUpstreamGlobalControllersArray()[0].getAt(index);
					for (int linkIdx=1; linkIdx<16; linkIdx++) {
						// Records the link being updated so the log shows where a failure stopped;
						// earlier links already hold the copied values.
						errAtLink = linkIdx;
						gcIdx = policySettings.getUpstreamGlobalControllersArray()[linkIdx].getAt(index);
						gcIdx.setValueFrom(gc);
					}
				}
				else {
					gc = policySettings.getDownstreamGlobalControllersArray()[0].getAt(index);
					for (int linkIdx=1; linkIdx<16; linkIdx++) {
						errAtLink = linkIdx;
						gcIdx = policySettings.getDownstreamGlobalControllersArray()[linkIdx].getAt(index);
						gcIdx.setValueFrom(gc);
					}
				}
			}
			
			// Reached only when no exception occurs; after a logged failure the policy is not
			// marked dirty.
			policy.setDirty(true);
			
		} catch (Exception e) {
			if (direction == 1) 
				logcat.error("Failed to set upstream GC link " +errAtLink, e);
			else 
				logcat.error("Failed to set downstream GC link " +errAtLink, e);
		}
		
		// Returns true even after a logged failure, so the wizard still closes.
		return true;
	}

}
