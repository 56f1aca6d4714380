package com.cisco.scasbb.client.ui.engage.services;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.gc.GcAddModeWizard;
import com.lorsaza.apps.console.policy.combo.PackageComboValidator;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.CollectionVetoException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.PackageCombo;
import com.lorsaza.apps.engage.policy.PackageComboArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.Wizard;

public class RuleCreationWizard extends Wizard 
{
	private static Category logcat = Category.getInstance(RuleCreationWizard.class);
	Policy policy;
	RuleCreationServicePackageWizardPage rulePage;
	private RuleCreationBwcPage bwcPage;
	private RuleCreationGCPage gcPage;
	
	int direction;
	int ruleCreationAddType;
	/**
	 * Constructor for RuleCreationWizard
	 * @param policy
	 * @param direction
	 * @param ruleCreationType
	 */
	public RuleCreationWizard(Policy policy, int direction,int ruleCreationType) 
	{
		this.policy = policy;
		this.direction = direction;
		this.ruleCreationAddType = ruleCreationType;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages()
	{
		String directionStr = direction == 1 ? "Upstream" : "Downstream"; 
		setWindowTitle("Add Global Controller");
		gcPage = new RuleCreationGCPage(policy, directionStr + " GC selection", direction);
		addPage(gcPage);
		rulePage = new RuleCreationServicePackageWizardPage(policy, directionStr + " Service and Packages selection",ruleCreationAddType);
		addPage(rulePage);
		bwcPage = new RuleCreationBwcPage(policy, directionStr + " BWC selection", direction);
		addPage(bwcPage);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() 
	{
		try 
		{
			
			String serviceName = rulePage.getServiceName();
			// Each selected package gets the same service, GC, controller and PIR settings.
			ArrayList packages = rulePage.getPackageName();
			int packagesSize = packages.size();
			for(int i=0;i<packagesSize;i++) 
			{
				String packageName = (String)packages.get(i);
				
				Package pack = null;
				PackageArray packageList = policy.getPackageList();
				// Packages are found by name, and a name that is not yet in the policy is created
				// as a new package.
				if(packageList.getIndexOfItem(packageName) == -1) {
					pack = new Package(policy);
					pack.setName(packageName);
					packageList.add(pack);
				} else {
					pack = packageList.getPackage(packageName);
				}
				
				ServiceRule rule = null;
				// The service rule is reused if the package already has one for this service, so
				// finishing twice updates the same rule instead of adding a second one.
				try {
					rule = pack.getRule(serviceName);
				} catch(ItemNotFoundException e) {
					rule = new ServiceRule(pack);
					rule.setServiceName(serviceName);
					pack.setServiceRule(rule);
					rule.setPackageIndex(pack.getPackageIndex());
				}
				
				GlobalControllersArray[] globalControllersArray = null;
				if (direction == 1) {
					globalControllersArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
				} else {
					globalControllersArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
				}
				
				String GC = gcPage.getGCName();
				String bwcName = bwcPage.getBWCName();
				long gcPir = gcPage.getGCPir();
				
				rule.getDefaultRule().setGcName(GC);
				rule.getDefaultRule().setBwcName(bwcName);
				rule.getDefaultRule().setGcPir(gcPir);
				rule.getDefaultRule().setDirection(direction);
				int index = createGCAndSetRuleParams(serviceName, pack, rule, GC, gcPir, globalControllersArray, bwcName);
				
				// A global rule cannot carry its own GC pre-breach controller, so the global flag
				// and rule frame are cleared before the index is stored.
				if(rule.getDefaultRule().isGlobalRule()) {
					//remove global rule
					rule.getDefaultRule().setGlobalRule(false);
					rule.getDefaultRule().setRuleFrame(false);
					rule.getDefaultRule().setRuleFrameIndex(0);
				}
				
				// Direction 1 is upstream and any other value is downstream, as in the page titles
				// built in addPages.
				if(direction == 1){
					rule.getDefaultRule().setPreUpBWCIdx(index);
				}else{
					rule.getDefaultRule().setPreDownBWCIdx(index);
				}
				
				// If the above GC rule is not created inside the combo, then
				// if Package name is addon name for the combo and that addon package for the combo doesn't have this service Rule,
				// then remove this service rule from addon package
				if (!checkAndAddGcRuleInCombo(pack,rule)) {
					if (pack.isAddOnPackage() && pack.getServiceRuleList().contains(rule.getServiceName())) {
						pack.getServiceRuleList().remove(rule.getServiceName());
					}
				}
			}
			//mark the policy as dirty
			policy.setDirty(true);
			return true;
			
		} catch(ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
		} catch(DuplicateItemException e) {
			logcat.error(e.getMessage(), e);
		} catch (CollectionVetoException e) {
			logcat.error(e.getMessage(), e);
		}
		
		//the policy may have been partly changed before the error
		policy.setDirty(true);
		return false;
	}
	
	/**
	 * Creates a GlobalController in Global Controller Collection based on a
	 * serviceName, gcName and gcPir, and sets gcPir as its BW in all directions.
	 * 
	 * Also adds a BandWidthController to package if not present and maps it
	 * to the GC. Return Index of the BWC in BWCArray In pac.
	 */
	private int createGCAndSetRuleParams(String serviceName, Package pac,
			ServiceRule rule, String gcName, long gcPir,
			GlobalControllersArray[] gcDirectionalArray, String bwcName)
			throws DuplicateItemException, CollectionVetoException,
			ItemNotFoundException {
		// Global controllers are looked up by name in the first array only. The index found there
		// is then used for every array, so all directional arrays must list their controllers in
		// the same order.
		int gcIndex = gcDirectionalArray[0].getIndexOfItem(gcName);
		// Check if Global controller does not exist in GC Collection
		if (gcIndex == -1) {
			int gcType = 0; // default GC type

			// If policy is in Virtual Links mode and it has been chosen to add
			// a rule inside a Virtual Link
			
			if (policy.getPolicySettings().isVirtualLinksMode()
					&& ruleCreationAddType == GcAddModeWizard.ADD_RULE_INSIDE_VL_MODE) {
				gcType = 2;
				if(gcIndex == 0){ //never true here, gcIndex is -1
					gcType = 1;
				}
					
			}
			GlobalController gc = new GlobalController(gcName, "created for service "+ serviceName, gcType);

			// The controller is added only to the first array. The loop below reads the same index
			// from every array, so the other arrays must already hold an entry at that index.
			gcDirectionalArray[0].add(gc);
			gcIndex = gcDirectionalArray[0].getIndexOfItem(gcName);
		}
		// Update BW of GC in all directions
		for (int i = 0; i < gcDirectionalArray.length; i++) {
			GlobalController gc = gcDirectionalArray[i].getAt(gcIndex);
			gc.setBW(gcPir);
		}

		BWController bwc = null;
		// 1. Find the BandWidthController
		BWControllerArray controllers = pac.getBWControllers();
		// A controller with this name that points the other way is not reused. A new one is made
		// with "_2" added to the name, so name "X" becomes "X_2". The index returned is for
		// whichever controller ends up mapped to gcIndex.
		int bwcIndex = controllers.getIndexOfItem(bwcName);
		// 2. If Controller does not exist
		if (bwcIndex == -1) {	
			
			// create a new one
			bwcIndex = controllers.addNewBWController();
			bwc = controllers.getAt(bwcIndex);
			bwc.setName(bwcName);
			bwc.setDirection(direction);
			if(pac.isUnknownSubs()) {
				bwc.setIsSubBWController(false);
			}
		} else {
			// 3.If controller exists
			bwc = controllers.getAt(bwcIndex);
			if (bwc.getDirection() != direction) {//BW Controller with same name in other direction
				//Create a new one
				bwcIndex = controllers.addNewBWController();
				bwc = controllers.getAt(bwcIndex);
				bwc.setName(bwcName + "_2");
				bwc.setDirection(direction);
			}
		}
		//BWC is an addon bwc if pac is an addon package
		bwc.setIsAddOnPackage(pac.isAddOnPackage());
			
		bwc.setGlobalControllerIndex(gcIndex);	
		return bwcIndex;

	}

	/**
	 * @return Rule Creation BWC page.
	 */
	public RuleCreationBwcPage getBwcPage() {
		return bwcPage;
	}


	/**
	 * @return Global Controller Page.
	 */
	public RuleCreationGCPage getGcPage() {
		return gcPage;
	}


	/**
	 * To check if the added service rule is present in any combo package
	 *  and inspect whether it is addon also or base pkg
	 *  Added/(-Removed) addon service rule inside combo
	 */
	public boolean checkAndAddGcRuleInCombo(Package updatedPackage, ServiceRule serviceRule){
		PackageComboArray comboArray = policy.getPolicySettings().getPackageComboList();
		Iterator iter = comboArray.iterator();
		while (iter.hasNext()){
			PackageCombo combo = (PackageCombo)iter.next();
			Package comboPackage = null;
			try {
				comboPackage = policy.getPackageList().getPackage(combo.getName());
			} catch (ItemNotFoundException ex) {
				ex.printStackTrace();
			}
			ServiceRuleArray comboServiceRuleArray = comboPackage.getServiceRuleList();
			PackageComboValidator packageCombValidator = new PackageComboValidator(combo.getBasePackageName(), combo.getAddOnGroupNamesArray(), policy);
			// A non-null result means the combo's add-on bandwidth controllers fail validation.
			// The new service rule and the controller with the same name are then taken back out
			// of updatedPackage, and false is returned so the caller runs its own add-on cleanup.
			BWController bwc = packageCombValidator.validateForAddonBwcs();
			if(bwc != null) {
				int index = updatedPackage.getBWControllers().getIndexOfItem(bwc.getName());
				try {
					//rollback changes
					updatedPackage.getServiceRuleList().remove(serviceRule.getServiceName());
					updatedPackage.getBWControllers().remove(index);
				} catch (CollectionVetoException e) {
					e.printStackTrace();
				} catch (ItemNotFoundException e) {
					e.printStackTrace();
				}
				return false;
			}
			if(!packageCombValidator.validateServiceRules()) {
				return false;
			}
			// The rule is not in the combo yet. It is copied in only when updatedPackage is the
			// combo's base package or one of its add-ons. A global rule is refused on either side,
			// with a beep and a message, and false is returned.
			if(!comboServiceRuleArray.contains(serviceRule)) {
				if (combo.getBasePackageName() != null && combo.getBasePackageName().equals(updatedPackage.getName())){
					try{
						//invalid Global rule on Base pkg
						if (serviceRule.getDefaultRule().isGlobalRule()) {
							Toolkit.getDefaultToolkit().beep();
							ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule");
							resMsg.showMessageDialog();
							return false;
						}
						//base and addon pkgs does not contain same service rule.
						addGcRuleInCombo(comboPackage, serviceRule);
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					}
				}
				// This checks exactly ten add-on slots, so the add-on names array must hold at
				// least ten entries. Empty slots are null and are skipped. A package named in
				// several slots gets the rule added once for each match.
				for (int i=0; i<10; i++) {
					if (combo.getAddOnGroupNamesArray()[i]!=null && combo.getAddOnGroupNamesArray()[i].equals(updatedPackage.getName())){
						try{
							//invalid Global rule on Addon
							if (!serviceRule.getDefaultRule().isGlobalRule()) {
								addGcRuleInCombo(comboPackage, serviceRule);
							} else {
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule");
								resMsg.showMessageDialog();
								return false;
							}
						} catch (PolicyInconsistencyException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				String addOnPackage = null;
				if(updatedPackage.isAddOnPackage()) {
					// Add-on group indexes are one-based here, so group index 1 reads slot 0 of
					// the add-on names array. This only runs for add-on packages; for a base
					// package addOnPackage stays null and the block further down is skipped.
					addOnPackage = combo.getAddOnGroupNamesArray()[updatedPackage.getAddOnGroupIndex()-1];
				}
				if (combo.getBasePackageName() != null && combo.getBasePackageName().equals(updatedPackage.getName())){
					//add bwcs of updatedPackage in comboPackage
					comboPackage.getBWControllers().addBwcForCombo(updatedPackage.getBWControllers());
					comboPackage.getBWControllers().updateBwcMappingOnCombo(updatedPackage, combo);
				}
				if(addOnPackage != null && addOnPackage.equals(updatedPackage.getName())) {
					try {
						//removing service rule from combo
						comboServiceRuleArray.remove(serviceRule.getServiceName());
						//now add the Service in combo under scenario of per Service rule
						addGcRuleInCombo(comboPackage, serviceRule);
					} catch (PolicyInconsistencyException e) {
						e.printStackTrace();
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		}
		//service Rule updated inside combo packages
		return true;
	} //checkCombo
	
	
	/** Adds a new service rule under the package corresponding to combo,
	 * copying the settings of the given existing service rule.
	 * @param comboPackage
	 * @param existingServiceRule
	 * @throws PolicyInconsistencyException
	 */ 
	private void addGcRuleInCombo(Package comboPackage, ServiceRule existingServiceRule) throws PolicyInconsistencyException {
		
		try {
			String 			serviceName 					= existingServiceRule.getServiceName();
			Rule			rule							= null;
			
			ServiceRule 	newServiceRuleToCreateInCombo 	= new ServiceRule(comboPackage);
			
			//Service name in the service rule is retrieved from existingServiceRule
			newServiceRuleToCreateInCombo.setServiceName(serviceName);
			
			/* If the GC for the service rule is not blank, 
			 * then create the GC rule for it inside comboPackage.
			 */
			if(existingServiceRule.getDefaultRule().getGcName() != null && existingServiceRule.getDefaultRule().getGcName().length() != 0){
				createGCRule(comboPackage, newServiceRuleToCreateInCombo, existingServiceRule);
			}
			
			//set the quota management mode of comboPackage on the new rule
			rule = newServiceRuleToCreateInCombo.getDefaultRule();
			rule.setQuotaManagmentMode(comboPackage.getQuotaManagmentMode());
			comboPackage.getServiceRuleList().add(newServiceRuleToCreateInCombo);
			
			//copy all explicit settings in existingServiceRule to rule
			if (existingServiceRule.getDefaultRule().isDefaultRuleOverride() 
					|| !existingServiceRule.isDefaultServiceRule()){
				if (existingServiceRule.getDefaultRule().getGcName()!=null && existingServiceRule.getDefaultRule().getGcName().length()!=0) {
					storeInPolicy(rule, existingServiceRule.getDefaultRule(), newServiceRuleToCreateInCombo);
					//copy only Pre and post BWC indexes info and not the BWC info itself
					storePreBWCSettings(rule, newServiceRuleToCreateInCombo.getDefaultRule());
					storePostBWCSettings(rule, newServiceRuleToCreateInCombo.getDefaultRule());
				} else {
					storeInPolicy(rule, existingServiceRule.getDefaultRule(), existingServiceRule);
					//copy only Pre and post BWC indexes info and not the BWC info itself
					storePreBWCSettings(rule, existingServiceRule.getDefaultRule());
					storePostBWCSettings(rule, existingServiceRule.getDefaultRule());
				}
			}
			
			Rule r = newServiceRuleToCreateInCombo.getDefaultRule();
			QuotaProfileData qp = comboPackage.getProfileData();
			Service service = comboPackage.getPolicy().getServiceList().getService(serviceName);
			
			//get a reference to the upload, download and session buckets
			//to which the base/add-on bucket has been mapped inside combo
			int upId = qp.getUploadBucket(service, r).getId();
			int downId = qp.getDownloadBucket(service, r).getId();
			int sessionId = qp.getSessionBucket(service, r).getId();
		
			//set all other service rules (in time frames) in combo with the new bucket
			r.setUpQuotaBucket(upId);
			r.setDownQuotaBucket(downId);
			r.setSessionQuotaBucket(sessionId);
			Iterator tfIter = TimeFrame.VALUES.iterator();
			
			while(tfIter.hasNext()) 
			{
				Rule rl = newServiceRuleToCreateInCombo.getRuleForTimeFrame(((TimeFrame)tfIter.next())); 
				rl.setUpQuotaBucket(upId);
				rl.setDownQuotaBucket(downId);
				rl.setSessionQuotaBucket(sessionId);
			}
			
		} catch(ItemNotFoundException ex) 
		{
			ex.printStackTrace();
		} catch (DuplicateItemException ex) 
		{
			ex.printStackTrace();
		} catch (CollectionVetoException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**Creates a GC rule for the given service rule inside a combo package,
	 * based on the GC settings of the previous rule.
	 * @param pac
	 * @param rule
	 * @param previousRule
	 * @throws DuplicateItemException
	 * @throws CollectionVetoException
	 * @throws ItemNotFoundException
	 */
	private void createGCRule(Package pac,ServiceRule rule, ServiceRule previousRule)
	throws DuplicateItemException, CollectionVetoException, ItemNotFoundException {
		
		//If rule doesn't have a GC defined (that is GC name is blank) then return
		if(previousRule.getDefaultRule().getGcName() == null || previousRule.getDefaultRule().getGcName().length() == 0) {
			return;
		}
		
		GlobalControllersArray[]	globalControllersArray	= null;
		String 				gcName					= previousRule.getDefaultRule().getGcName();
		String				bwcName					= previousRule.getDefaultRule().getBwcName();
		long	 			gcPir					= previousRule.getDefaultRule().getGcPir();
		int 				direction				= previousRule.getDefaultRule().getDirection();
		
		if (direction == 1) {
			globalControllersArray = policy.getPolicySettings().getUpstreamGlobalControllersArray();
		} else {
			globalControllersArray = policy.getPolicySettings().getDownstreamGlobalControllersArray();
		}		
		
		// Unlike createGCAndSetRuleParams, no controller is created here. A GC name missing from
		// the first array gives an index that getAt is then called with.
		int gcIndex = globalControllersArray[0].getIndexOfItem(gcName);
		
		for(int i=0;i < globalControllersArray.length; i++) {
			GlobalController gc = globalControllersArray[i].getAt(gcIndex);
			gc.setBW(gcPir);
		}
		
		BWController bwc = null;
		BWControllerArray controllers = pac.getBWControllers();
		//controllers are addon controllers if pac is an addon package
		controllers.setAddOnPackage(pac.isAddOnPackage());
		
		int bwcIndex = controllers.getIndexOfItem(bwcName);

		if (bwcIndex == -1) {
			bwcIndex = controllers.addNewBWController();
			bwc = controllers.getAt(bwcIndex);
			bwc.setName(bwcName);
			bwc.setDirection(direction);
			if(pac.isUnknownSubs()) {
				bwc.setIsSubBWController(false);
			}
		} else {
			bwc = controllers.getAt(bwcIndex);
			if (bwc.getDirection() != direction) {
				bwcIndex = controllers.addNewBWController();
				bwc = controllers.getAt(bwcIndex);
				bwc.setName(bwcName + "_2");
				bwc.setDirection(direction);
			}
		}

		bwc.setGlobalControllerIndex(gcIndex);

		// Check for global policy
		if (rule.getDefaultRule().isGlobalRule()) {
			// remove global rule
			rule.getDefaultRule().setGlobalRule(false);
			rule.getDefaultRule().setRuleFrame(false);
			rule.getDefaultRule().setRuleFrameIndex(0);
		}

		if (direction == 1) {
			rule.getDefaultRule().setPreUpBWCIdx(bwcIndex);
		} else {
			rule.getDefaultRule().setPreDownBWCIdx(bwcIndex);
		}
		
	}
	
/**stores the access mode, BW, conc sess, tos params in the rule
 * @param rule
 * @param existingRule
 * @param gcServiceRule service rule the BW and tos params are copied from
 * @throws ItemNotFoundException
 * @throws PolicyInconsistencyException
 */
	private void storeInPolicy(Rule rule, Rule existingRule, ServiceRule gcServiceRule) 
	throws ItemNotFoundException,PolicyInconsistencyException {
		
		
		//copy access mode etc from existingRule
		rule.setState(existingRule.getState());
		//store the base rule params
		rule.setOverrideTurChecked(existingRule.isOverrideTurChecked());
		rule.setTurEnabled(existingRule.isTurEnabled());
		
		rule.setDefaultRuleOverride(existingRule.isDefaultRuleOverride());
		rule.setPreBreachAccessMode(existingRule.getPreBreachAccessMode());
		
		rule.setPreBreachUpstreamBW(gcServiceRule.getDefaultRule().getPreBreachUpstreamBW());
		rule.setPreBreachDownstreamBW(gcServiceRule.getDefaultRule().getPreBreachDownstreamBW());
		rule.setPreBreachConcSessions(gcServiceRule.getDefaultRule().getPreBreachConcSessions());
		rule.setCos(existingRule.getCos());
		rule.setPreBreachUpstreamTos(gcServiceRule.getDefaultRule().getPreBreachUpstreamTos());
		rule.setPreBreachDownstreamTos(gcServiceRule.getDefaultRule().getPreBreachDownstreamTos());
		
		rule.setPreTrafficMirroringIndex(existingRule.getPreTrafficMirroringIndex());
		rule.setPostTrafficMirroringIndex(existingRule.getPostTrafficMirroringIndex());
		rule.setPreConditionalRedirectIndex(existingRule.getPreConditionalRedirectIndex());
		rule.setPostConditionalRedirectIndex(existingRule.getPostConditionalRedirectIndex());
		rule.setPreTrafficMirroringSet(existingRule.isPreTrafficMirroringSet());
		rule.setPostTrafficMirroringSet(existingRule.isPostTrafficMirroringSet());
		
		//For Out quota configuration
		rule.setPostBreachAccessMode(existingRule.getPostBreachAccessMode());
				
		// Update post breach params unless post breach access mode is 3
		if(gcServiceRule.getDefaultRule().getPostBreachAccessMode() != 3) {
			rule.setPostBreachUpstreamBW(gcServiceRule.getDefaultRule().getPostBreachUpstreamBW());
			rule.setPostBreachDownstreamBW(gcServiceRule.getDefaultRule().getPostBreachDownstreamBW());
			rule.setPostBreachConcSessions(gcServiceRule.getDefaultRule().getPostBreachConcSessions());
			rule.setPostBreachUpstreamTos(gcServiceRule.getDefaultRule().getPostBreachUpstreamTos());
			rule.setPostBreachDownstreamTos(gcServiceRule.getDefaultRule().getPostBreachDownstreamTos());
		}
		
		// If the source has post-breach notification turned off, it is turned off on the
		// copy. Otherwise the source's notification is copied.
		if(existingRule.isDisablePostBreachNotification()) {
			rule.disablePostBreachNotification();
		} else {
			rule.setPostBreachNotification(existingRule.getPostBreachNotification());
		}
				
		
	}
	
	private void storePostBWCSettings(Rule rule, Rule existingRule) 
		throws ItemNotFoundException{
		
		// Only controller indexes are copied, not the controllers, so the indexes must be valid in
		// the target package's controller array.
		rule.setPostUpBWCIdx(existingRule.getPostUpBWCIdx());
		rule.setPostDownBWCIdx(existingRule.getPostDownBWCIdx());
	}
	
	private void storePreBWCSettings(Rule rule, Rule existingRule) 
		throws ItemNotFoundException {
		rule.setPreUpBWCIdx(existingRule.getPreUpBWCIdx());
		rule.setPreDownBWCIdx(existingRule.getPreDownBWCIdx());
	}
}
