/*
 * Checks whether one base package and a set of add-on group packages from a Policy can be
 * combined, and yields the settings the combination would use. The constructor looks up each named
 * package once and caches its calendar index, VAS table index, quota profile and bandwidth
 * controllers in per-slot arrays. The validate methods then compare those cached values across the
 * add-on slots. A failing check beeps and shows a resource message dialog; the edit flag silences
 * the calendar, VAS and quota dialogs, so setIsPackageEdit must be called before those checks to
 * have any effect. The getters return the lists and first values filled by the service-rule and
 * BWC checks, so they hold data only after those checks have run.
 */
package com.lorsaza.apps.console.policy.combo;

import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;

public class PackageComboValidator {
	
	private Policy policy;
	private com.lorsaza.apps.engage.policy.Package basePackage;
	/**
	 * Slot i holds the package named at index i of the add-on name array. It stays null when that
	 * name is null or empty, or when the policy lookup fails.
	 */
	private com.lorsaza.apps.engage.policy.Package[] addOnGroupPackages = new com.lorsaza.apps.engage.policy.Package[Policy.MAX_ADD_ON_GROUPS];
	
	private String basePackgeName;
	private String[] addOnGroupPackageNames = new String[Policy.MAX_ADD_ON_GROUPS];
	
	/**
	 * -1 means there is no base package or its lookup failed. The calendar and VAS checks fall
	 * back to these base values when no add-on sets its own.
	 */
	private int basePackageCalendarIndex = -1;
	private int basePackageVASIndex = -1;
	private int basePackageQuotaProfileIndex = -1;

	/**
	 * doCommonFunctions fills these with -1, and the quota names below with "", so those values
	 * mark a slot with no package; the checks skip them.
	 */
	private int[] addOnGroupArrayCalendarIndexes = new int[Policy.MAX_ADD_ON_GROUPS];			
	private int[] addOnGroupArrayVASIndexes = new int[Policy.MAX_ADD_ON_GROUPS];
	private String[] addOnGroupArrayQuotaProfileNames  = new String[Policy.MAX_ADD_ON_GROUPS];;

	private ArrayList<String> addOnServicesNames;//Add-on Service Rule Names
	
	private ArrayList<ServiceRule> addOnServices;//Add-on Service Rules
	
	private ArrayList<BWController> bwControllers;//Add-on BWControllers
	private ArrayList<String> bwControllerNames;//Add-on BWC Names
	private BWControllerArray basePackageControllers;
	
	
	//BWCs of the add-on packages
	private BWControllerArray[] addOnPackageControllers = new BWControllerArray[10];
	
	
	/**
	 * validateAddOnPrimaryAndDefaultBwcs seeds these from the first add-on package present, and
	 * later packages must match. Each list therefore normally holds one value, which the getters
	 * read back.
	 */
	private ArrayList<Long> primaryUpStreamCIR = new ArrayList<Long>();
	private ArrayList<Long> primaryDownStreamCIR = new ArrayList<Long>();
	private ArrayList<Long> primaryUpStreamPIR = new ArrayList<Long>();
	private ArrayList<Long> primaryDownStreamPIR = new ArrayList<Long>();
	
	/**
	 * Seeded by the first add-on default BWC that has the matching name, and read back by the
	 * getAddonDefault getters.
	 */
	private ArrayList<Long> defaultUpStreamCIR = new ArrayList<Long>();
	private ArrayList<Long> defaultDownStreamCIR = new ArrayList<Long>();
	private ArrayList<Long> defaultUpStreamPIR = new ArrayList<Long>();
	private ArrayList<Long> defaultDownStreamPIR = new ArrayList<Long>();
	private ArrayList<Integer> defaultUpStreamGC = new ArrayList<Integer>();
	private ArrayList<Integer> defaultDownStreamGC = new ArrayList<Integer>();
	private ArrayList<Integer> defaultUpStreamAL = new ArrayList<Integer>();
	private ArrayList<Integer> defaultDownStreamAL = new ArrayList<Integer>();
	
	/**
	 * When true, calendar, VAS and quota failures return their failure value without a dialog.
	 * validateForAddonBwcs uses it to choose the override message instead of the plain one.
	 */
	private boolean isPackageEdit;
	
	public PackageComboValidator(String basePackageName, String[] addOnGroupPackageNames, Policy policy) {
		
		this.basePackgeName = basePackageName;
		// The caller's array reference is kept rather than copied, so later changes to it are seen
		// by the checks. Its length bounds every add-on loop.
		this.addOnGroupPackageNames = addOnGroupPackageNames;
		this.policy = policy;
		doCommonFunctions();
		
	}
	
	/**
	 * Resolves every named package from the policy and caches its settings. It must run before any
	 * validate method, because those methods read only the cached fields.
	 */
	private void doCommonFunctions(){

		// Every slot is reset first, so slots past the name array's length, or whose lookup fails,
		// keep the no-package markers.
		for(int i=0;i<Policy.MAX_ADD_ON_GROUPS;i++){
			addOnGroupArrayCalendarIndexes[i] = -1;
			addOnGroupArrayVASIndexes[i] = -1;			
			addOnGroupArrayQuotaProfileNames[i] = "";
		}
		
		if(basePackgeName != null && basePackgeName.length() != 0){
			try {
				basePackage = policy.getPackageList().getPackage(basePackgeName);
				basePackageCalendarIndex = basePackage.getCalendarIndex();
				basePackageVASIndex = basePackage.getVasTableIndex();
				basePackageQuotaProfileIndex = basePackage.getProfileData().getMyId();
				basePackageControllers = basePackage.getBWControllers();
			} catch (ItemNotFoundException e) {
			
				// A missing base package only prints a trace. getPackage throws before any field
				// is assigned, so the base fields keep their defaults and basePackage stays null.
				e.printStackTrace();
			}
		}
			
		
		for(int i=0;i<addOnGroupPackageNames.length;i++){			
			if(addOnGroupPackageNames[i] != null && addOnGroupPackageNames[i].length() != 0){
				try {
					addOnGroupPackages[i] = policy.getPackageList().getPackage(addOnGroupPackageNames[i]);
					addOnGroupArrayCalendarIndexes[i] = addOnGroupPackages[i].getCalendarIndex();
					addOnGroupArrayVASIndexes[i] = addOnGroupPackages[i].getVasTableIndex();
					addOnGroupArrayQuotaProfileNames[i] = addOnGroupPackages[i].getProfileData().getMyName();
					addOnPackageControllers[i] = addOnGroupPackages[i].getBWControllers();
				} catch (ItemNotFoundException ex) {
					
					// As with the base package, a failed lookup leaves the slot null, -1 or "",
					// and later loops skip it.
					ex.printStackTrace();
				}									
			}
		}
	}

	/**
	 * Only null counts as no selection; an empty base name still returns true.
	 */
	public boolean checkBaseComboSelection(){
		if(basePackgeName == null){
			return false;
		}
		return true;
	}
	
	/**
	 * True when at least one add-on slot name is non-null, even if that name is empty.
	 */
	public boolean checkAddonSelection(){
		int badd=0;
		for(int i=0;i<addOnGroupPackageNames.length;i++){
			if(addOnGroupPackageNames[i] != null){
				badd = 1;
				break;
			}
		}
		if(badd ==1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the calendar index shared by every add-on that has one. If no add-on has one, it
	 * returns the base package's index, and if add-ons disagree it returns -2. For example,
	 * indexes {4, -1, 4} give 4 and {4, 7} give -2.
	 */
	public int validateCalendarSettings(){
		
		int index = checkForValidCalendarAndVASTableArray(addOnGroupArrayCalendarIndexes);
		if(index == -1){
			if(!isPackageEdit){
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.calendar");
				resMsg.showMessageDialog();
				
			}
		
			return -2;
		}else if(index == -2){
			// This can itself be -1 when there is no base package.
			return basePackageCalendarIndex;
		}
	
		return index;
	}
	
	/**
	 * Applies the same rules as validateCalendarSettings to the VAS table indexes, with the base
	 * package's VAS index as the fallback.
	 */
	public int validateVASSettings(){
		
		int index = checkForValidCalendarAndVASTableArray(addOnGroupArrayVASIndexes);
		if(index == -1){
			if(!isPackageEdit){
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.vas");
				resMsg.showMessageDialog();
			}
			return -2;
		}else if(index == -2){
			return basePackageVASIndex;
		}
		
		return index;
	}
	
	/**
	 * Returns the quota profile shared by the add-ons. If no add-on names a profile other than the
	 * default, it returns the base package's profile. It returns null when add-on profiles differ
	 * or no slot matches the chosen id.
	 */
	public QuotaProfileData validateQuotaProfiles(){
		
		int index = checkForValidQuotaProfileArray(addOnGroupArrayQuotaProfileNames);
		if(index == -1){
			
			if(!isPackageEdit){
				Toolkit.getDefaultToolkit().beep();
				ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.quotaprofile");
				resMsg.showMessageDialog();
			}
			
			return null;
		}else if(index == -2){
			return basePackage.getProfileData();
		}
		
		// Maps the id back to a profile object by scanning the slots that have a profile name; the
		// first slot whose profile id matches wins.
		for(int i=0;i<addOnGroupArrayQuotaProfileNames.length;i++){
			if(addOnGroupArrayQuotaProfileNames[i] != null && addOnGroupArrayQuotaProfileNames[i].length() != 0){
				if(index == addOnGroupPackages[i].getProfileData().getMyId()){
					return addOnGroupPackages[i].getProfileData();
				}
			}
		}
	
		return null;
	}

	/**
	 * Returns -1 when two counted names differ, and -2 when every name is empty or "Default
	 * Profile". Otherwise it returns the profile id of the last counted slot. For example,
	 * {"Gold", "", "Gold"} returns slot 2's id, while {"Gold", "Silver"} stops at slot 1 and
	 * returns -1.
	 */
	private int checkForValidQuotaProfileArray(String[] addOnQuotaProfileArray){
		boolean flag=true;
		ArrayList<String> aList = new ArrayList<String>();
		int addOnProfileId=0;
		for(int i=0;i<addOnQuotaProfileArray.length;i++){
			if(addOnQuotaProfileArray[i].length() != 0 && !addOnQuotaProfileArray[i].equals("Default Profile")){
				// Only the first counted name is stored, so contains works as an equality test
				// against it.
				if(aList.size() == 0){
					aList.add(addOnQuotaProfileArray[i]);
				}
				addOnProfileId = addOnGroupPackages[i].getProfileData().getMyId();
				if(!aList.contains(addOnQuotaProfileArray[i])){
					flag = false;
					break;
				}
			}
		}

		if(!flag){
			return -1;
		}
		if(aList.size() == 0){
			return -2;
		}
		return addOnProfileId;
	}
	
	/**
	 * Returns -1 when two non-negative values differ, -2 when no value is non-negative, and
	 * otherwise the shared value. For example, {-1, 3, 3} gives 3, {3, 5} gives -1, and {-1, -1}
	 * gives -2.
	 */
	private int checkForValidCalendarAndVASTableArray(int[] addOnGroupArray){

		boolean flag=true;
		ArrayList<Integer> aList = new ArrayList<Integer>();
		for(int i=0;i<addOnGroupArray.length;i++){
			if(addOnGroupArray[i] > -1){
				// Only the first value is stored, so each later value must equal it.
				if(aList.size() == 0){
					aList.add(addOnGroupArray[i]);
				}
				if(!aList.contains(addOnGroupArray[i])){
					flag = false;
					break;
				}
			}
			
		}
		
		if(!flag){
			return -1;
		}
		if(aList.size() == 0){
			return -2;
		}
		return aList.get(0);
	}
	

	/**
	 * Fails on any global rule in the base or add-on packages, and on a non-default service name
	 * repeated across add-ons. Once more than one overriding default rule has been seen, any
	 * repeated name also fails. The name and rule lists are rebuilt on each call; after a failure
	 * they hold only the rules collected before it.
	 */
	public boolean validateServiceRules(){
		this.addOnServicesNames = new ArrayList<String>();
		this.addOnServices = new ArrayList<ServiceRule>();
		int defaultRuleOverrideCount = 0;
		
		
		//Check for the Service rules of base package for Global Service Rule
		
		
			if(basePackgeName != null && basePackgeName.length() != 0 && basePackage != null){
				// Base package rules are checked only for global rules and are not added to the
				// add-on lists.
				ServiceRuleArray basePackageServiceRuleArray = basePackage.getServiceRuleList();
				Iterator iter = basePackageServiceRuleArray.iterator();
				while(iter.hasNext()){
					ServiceRule srr = (ServiceRule)iter.next();
					
					if (srr.getDefaultRule().isGlobalRule()) {
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule");
						resMsg.showMessageDialog();
						return false;
					}
				}
			}
		
		//Check for the Service rules of package for Global Service Rule
		for(int i=0;i<addOnGroupPackageNames.length;i++){
			if(addOnGroupPackageNames[i] != null && addOnGroupPackageNames[i].length() != 0 && addOnGroupPackages[i] != null){
				ServiceRuleArray addOnGroupsServiceRuleArray = addOnGroupPackages[i].getServiceRuleList();
				Iterator itr = addOnGroupsServiceRuleArray.iterator();
				while(itr.hasNext()){
					ServiceRule addOnServiceRules = (ServiceRule)itr.next();
					if (addOnServiceRules.getDefaultRule().isGlobalRule()) {
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.globalrule");
						resMsg.showMessageDialog();
						return false;
					}
					// The count runs across all add-on packages, not per package.
					if(addOnServiceRules.isDefaultServiceRule() && addOnServiceRules.getDefaultRule().isDefaultRuleOverride()){
						++defaultRuleOverrideCount;
					}
					// Once the count passes 1 it never drops, so every later rule, default or not,
					// is checked for a repeated name. For example, with two add-ons each holding
					// an overriding default rule named X, the second raises the count to 2, finds
					// X already listed, and shows the override message.
					if(defaultRuleOverrideCount > 1){
						if(addOnServicesNames.contains(addOnServiceRules.getServiceName())){
							Toolkit.getDefaultToolkit().beep();
							ResourceMessage resMsg = BaseDialog.getMessage("invalid.defaultrule.override");
							resMsg.showMessageDialog();
							return false;
						}
					}
					// A default rule with a repeated name passes this test and is added again.
					if(!addOnServiceRules.isDefaultServiceRule() && addOnServicesNames.contains(addOnServiceRules.getServiceName())){
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.servicerule");
						resMsg.showMessageDialog();
						return false;
						
					}
					// Rules are added only after the checks, so each rule is compared with earlier
					// rules and never with itself.
					addOnServicesNames.add(addOnServiceRules.getServiceName());
					addOnServices.add(addOnServiceRules);
				}
				
			}
		}

		
		return true;
	}
	
	/**
	 * Requires every add-on package to share the same primary upstream and downstream CIR and PIR.
	 * It also requires matching default upstream and downstream CIR, PIR, global controller index
	 * and assurance level. The first package found seeds each value and the rest must equal it.
	 * The base package is not compared.
	 */
	public boolean validateAddOnPrimaryAndDefaultBwcs(){
		
		//check for primary BWCs (1 = upstream, 2 = downstream)
		
		for(int i=0, j=0;i<addOnGroupPackages.length;i++){
			if(addOnGroupPackages[i] != null){
				
				// j counts the packages present, so the first present package seeds the lists even
				// when slot 0 is empty.
				if(j == 0){
					primaryUpStreamCIR.add(addOnGroupPackages[i].getPrimaryBWC(1).getCIR());
					primaryDownStreamCIR.add(addOnGroupPackages[i].getPrimaryBWC(2).getCIR());
					
					primaryUpStreamPIR.add(addOnGroupPackages[i].getPrimaryBWC(1).getPIR());
					primaryDownStreamPIR.add(addOnGroupPackages[i].getPrimaryBWC(2).getPIR());
				}else{
					// The list holds a single value, so contains compares against the first
					// package's value using equals on the boxed Long.
					if(!primaryUpStreamCIR.contains(addOnGroupPackages[i].getPrimaryBWC(1).getCIR())){
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.primaryup");
						resMsg.showMessageDialog();
						return false;
					}
					
					if(!primaryDownStreamCIR.contains(addOnGroupPackages[i].getPrimaryBWC(2).getCIR())){
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.primarydown");
						resMsg.showMessageDialog();
						return false;
					}
					
					if(!primaryUpStreamPIR.contains(addOnGroupPackages[i].getPrimaryBWC(1).getPIR())){
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.primaryup");
						resMsg.showMessageDialog();
						return false;
					}
					
					if(!primaryDownStreamPIR.contains(addOnGroupPackages[i].getPrimaryBWC(2).getPIR())){
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.primarydown");
						resMsg.showMessageDialog();
						return false;
					}
				}
				
				j++;
				
			}
		}
		
		//check for Default BWCs
		
		for(int i=0;i<addOnGroupPackageNames.length;i++){
			// Slots without a package are skipped. addOnPackageControllers[i] is filled whenever
			// addOnGroupPackages[i] is.
			if(addOnGroupPackageNames[i] != null && addOnGroupPackageNames[i].length() != 0 && addOnGroupPackages[i] != null){					

				BWControllerArray bwControllerArray = addOnPackageControllers[i]; 
				Iterator iter = bwControllerArray.iterator();
				while(iter.hasNext()){
					BWController bwController = (BWController)iter.next();
				
					// A default BWC is recognised by its flag plus this exact name; a default BWC
					// with any other name is not compared. Each attribute is seeded independently
					// by the first such controller seen.
					if(bwController.isDefaultBWC() && "Default Upstream BWC".equals(bwController.getName())){
						
						if(defaultUpStreamCIR.isEmpty()){
							defaultUpStreamCIR.add(bwController.getCIR());
						}else{
							if(!defaultUpStreamCIR.contains(bwController.getCIR())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultup");
								resMsg.showMessageDialog();
								return false;
							}
						}
						if(defaultUpStreamPIR.isEmpty()){
							defaultUpStreamPIR.add(bwController.getPIR());
						}else{
							if(!defaultUpStreamPIR.contains(bwController.getPIR())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultup");
								resMsg.showMessageDialog();
								return false;
							}
						}
						
						if(defaultUpStreamGC.isEmpty()){
							defaultUpStreamGC.add(bwController.getGlobalControllerIndex());
						}else{
							if(!defaultUpStreamGC.contains(bwController.getGlobalControllerIndex())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultup");
								resMsg.showMessageDialog();
								return false;
							}
						}
						
						

						
						if(defaultUpStreamAL.isEmpty()){
							defaultUpStreamAL.add(bwController.getAssuranceLevel().getValue());
						}else{
							if(!defaultUpStreamAL.contains(bwController.getAssuranceLevel().getValue())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultup");
								resMsg.showMessageDialog();
								return false;
							}
						}
					}
					
					// The downstream default BWC follows the same rules as the upstream one, using
					// its own lists and message.
					if(bwController.isDefaultBWC() && "Default Downstream BWC".equals(bwController.getName())){
						
						if(defaultDownStreamCIR.isEmpty()){
							defaultDownStreamCIR.add(bwController.getCIR());
						}else{
							if(!defaultDownStreamCIR.contains(bwController.getCIR())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultdown");
								resMsg.showMessageDialog();
								return false;
							}
						}
						if(defaultDownStreamPIR.isEmpty()){
							defaultDownStreamPIR.add(bwController.getPIR());
						}else{
							if(!defaultDownStreamPIR.contains(bwController.getPIR())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultdown");
								resMsg.showMessageDialog();
								return false;
							}
						}
						
						if(defaultDownStreamGC.isEmpty()){
							defaultDownStreamGC.add(bwController.getGlobalControllerIndex());
						}else{
							if(!defaultDownStreamGC.contains(bwController.getGlobalControllerIndex())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultdown");
								resMsg.showMessageDialog();
								return false;
							}
						}
						
						
						
						if(defaultDownStreamAL.isEmpty()){
							defaultDownStreamAL.add(bwController.getAssuranceLevel().getValue());
						}else{
							if(!defaultDownStreamAL.contains(bwController.getAssuranceLevel().getValue())){
								Toolkit.getDefaultToolkit().beep();
								ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.defaultdown");
								resMsg.showMessageDialog();
								return false;
							}
						}
					}				
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns the first non-default BWC whose name matches any earlier add-on BWC, default ones
	 * included, scanning slots in order. It returns null when all names are unique. The message is
	 * shown in both modes and differs only in wording. On success getAddOnBWControllers holds
	 * every add-on controller; after a clash it holds only those before it.
	 */
	public BWController validateForAddonBwcs(){
		
		bwControllerNames= new ArrayList<String>();
		bwControllers= new ArrayList<BWController>();
		for(int i=0;i<addOnGroupPackageNames.length;i++){
			if(addOnGroupPackageNames[i] != null && addOnGroupPackageNames[i].length() != 0 && addOnGroupPackages[i] != null){
			
				BWControllerArray bwControllerArray = addOnPackageControllers[i]; 
				Iterator iter = bwControllerArray.iterator();
				while(iter.hasNext()){
					BWController bwController = (BWController)iter.next();
						
						// This test runs first so that edit mode shows the override message; both
						// tests catch the same controllers.
						if(isPackageEdit && !bwController.isDefaultBWC() && bwControllerNames.contains(bwController.getName())){
							Toolkit.getDefaultToolkit().beep();
							ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.bwcoverride");
							resMsg.showMessageDialog();
							return bwController;
						}
						
						if(!bwController.isDefaultBWC() && bwControllerNames.contains(bwController.getName())){
							Toolkit.getDefaultToolkit().beep();
							ResourceMessage resMsg = BaseDialog.getMessage("invalid.combo.bwc");
							resMsg.showMessageDialog();
							return bwController;
						}
						
					bwControllerNames.add(bwController.getName());
					bwControllers.add(bwController);
				}
	
			}
		}
		return null;
	}

	public void setIsPackageEdit(boolean isPackageEdit) {
		this.isPackageEdit = isPackageEdit;
	}
	
	/**
	 * Null until validateServiceRules has run.
	 */
	public ArrayList<String> getAddOnServiceNamesList() {
		
		return addOnServicesNames;
	}

	public ArrayList<ServiceRule> getAddOnServicesList() {
		
		return addOnServices;
	}

	/**
	 * Null until validateForAddonBwcs has run.
	 */
	public ArrayList<BWController> getAddOnBWControllers() {
		
		return bwControllers;
	}
	
	/**
	 * Returns the first stored value, or 0 when no add-on package was present.
	 */
	public long getAddonPrimaryUpCIR(){
		if(this.primaryUpStreamCIR.size() > 0){
			return this.primaryUpStreamCIR.get(0);
		}else{
			return 0;
		}
	}
	public long getAddonPrimaryDownCIR(){
		if(this.primaryDownStreamCIR.size() > 0){
			return this.primaryDownStreamCIR.get(0);
		}else{
			return 0;
		}
	}
	
	public long getAddonPrimaryUpPIR(){
		if(this.primaryUpStreamPIR.size() > 0){
			return this.primaryUpStreamPIR.get(0);
		}else{
			return 0;
		}
	}
	public long getAddonPrimaryDownPIR(){
		if(this.primaryDownStreamPIR.size() > 0){
			return this.primaryDownStreamPIR.get(0);
		}else{
			return 0;
		}
	}
	
	public long getAddonDefaultUpCIR(){
		if(this.defaultUpStreamCIR.size() > 0){
			return this.defaultUpStreamCIR.get(0);
		}else{
			return 0;
		}
	}
	
	public long getAddonDefaultUpPIR(){
		if(this.defaultUpStreamPIR.size() > 0){
			return this.defaultUpStreamPIR.get(0);
		}else{
			return 0;
		}
	}
	
	public int getAddonDefaultUpGC(){
		if(this.defaultUpStreamGC.size() > 0){
			return this.defaultUpStreamGC.get(0);
		}else{
			return 0;
		}
	}
	
	/**
	 * Falls back to 1 rather than 0 when no default upstream BWC was found.
	 */
	public int getAddonDefaultUpAL(){
		if(this.defaultUpStreamAL.size() > 0){
			return this.defaultUpStreamAL.get(0);
		}else{
			return 1;
		}
	}
	
	public long getAddonDefaultDownCIR(){
		if(this.defaultDownStreamCIR.size() > 0){
			return this.defaultDownStreamCIR.get(0);
		}else{
			return 0;
		}

	}
	
	public long getAddonDefaultDownPIR(){
		if(this.defaultDownStreamPIR.size() > 0){
			return this.defaultDownStreamPIR.get(0);
		}else{
			return 0;
		}

	}
	
	public int getAddonDefaultDownGC(){
		if(this.defaultDownStreamGC.size() > 0){
			return this.defaultDownStreamGC.get(0);
		}else{
			return 0;
		}

	}
	
	/**
	 * Like the upstream level, this falls back to 1 when no default downstream BWC was found.
	 */
	public int getAddonDefaultDownAL(){
		if(this.defaultDownStreamAL.size() > 0){
			return this.defaultDownStreamAL.get(0);
		}else{
			return 1;
		}
		
	}
}
