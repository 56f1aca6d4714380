/*
 * Builds and labels the navigation tree for a policy's network-traffic section.
 * `dynamicNetworkTrafficTreeNode` creates fixed category nodes, a node for the global rule package
 * and, when the add-on option is on, an Add-ons branch with one child per add-on group.
 * `insertPackageToTree` then places package nodes under the right parents. Each build overwrites
 * static state (the name-to-node map, the combo node list and the combo parent) that the static
 * getters expose. A node keeps only its label and policy, and the `is...` tests classify it by
 * comparing that label with the fixed names or with the policy's packages and groups.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.AddOnGroup;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.infra.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

import org.apache.log4j.Category;

public class NetworkTrafficTreeNode extends AbstractBasicTreeNode {

	/**
	 * Index of Global Policy among the root's children: filtered traffic at 0, service security at
	 * 1, global policy at 2.
	 */
	public static final int GLOBAL_POLICY_NODE_IN_NETWORK_TREE = 2;
	/**
	 * The Add-ons node follows the three category nodes and the global rule package node (index
	 * 3), so it sits at index 4.
	 */
	private static final int ADD_ONS_POSITION = 4;
	public static final String TRAFFIC_CONTROLLED = "Subscriber Policies";
	public static final String ADD_ONS = "Add-ons";
	private static final String GLOBAL_POLICIES = "Global Policy";
	private static final String GLOBAL_RULE = "Global Rule";
	private static Category logcat =
		Category.getInstance(NetworkTrafficTreeNode.class);

	private static final int NODE_TYPE_NAVIGATION = 100;
	private static final int NODE_TYPE_PACKAGE = 101;
	private static final int NODE_TYPE_ADD_ON_GROUP = 102;
	private static final long serialVersionUID = 3256446897630819639L;
	private static final String SERVICE_SECURITY = "Service Security";
	public static final String REGULAR_PACKAGES = "Regular Packages";
	private static final String TRAFFIC_FILTERED = "Filtered Traffic";
	public static final String PACKAGE_COMBINATIONS = "Package Combinations";
	/**
	 * Child indices under Subscriber Policies, matching the order of the two `add` calls when
	 * add-ons are enabled.
	 */
	private static final int REGULAR_PACKAGES_POSITION = 0;
	private static final int COMBO_PACKAGES_POSITION = 1;
	/**
	 * Static, so it is shared by all nodes and replaced by each new tree build.
	 */
	public static HashMap updatedPackagesMap;
	private static ArrayList<NetworkTrafficTreeNode> comboPackagesList;
	private static NetworkTrafficTreeNode comboParentNode;
	private Policy policy;
	private int type;

	public static NetworkTrafficTreeNode dynamicNetworkTrafficTreeNode(Policy policy) {

		AdvancedOptionDescriptor options =(AdvancedOptionDescriptor) policy.getPolicySettings().getAdvancedOptions().getDescriptors().get("GT_addonpackageEnabled");
		// `parseBoolean` gives true only for "true" (any case); any other value, including null,
		// turns add-ons off.
		boolean isAddOnEnabled = Boolean.parseBoolean(options.getValue());
		NetworkTrafficTreeNode root = new NetworkTrafficTreeNode("NetworkTraffic");
		root.add(new NetworkTrafficTreeNode(TRAFFIC_FILTERED));
		root.add(new NetworkTrafficTreeNode(SERVICE_SECURITY));
		root.add(new NetworkTrafficTreeNode(GLOBAL_POLICIES));
		com.lorsaza.apps.engage.policy.Package globalRulePkg = getGlobalRulePkg(policy);
		root.add(new NetworkTrafficTreeNode(globalRulePkg));
		// Subscriber Policies is added last, so it is at index 4, or at index 5 when the Add-ons
		// node comes before it.
		int subscriberPoliciesPosition=4;
		if(isAddOnEnabled){
			subscriberPoliciesPosition=5;
			root.add(new NetworkTrafficTreeNode(ADD_ONS));

		}
		root.add(new NetworkTrafficTreeNode(TRAFFIC_CONTROLLED));
		NetworkTrafficTreeNode packagesParent = (NetworkTrafficTreeNode) root.getChildAt(subscriberPoliciesPosition);

		// Without add-ons, packages hang directly under Subscriber Policies. With add-ons, they
		// are redirected to the Regular Packages child.
		NetworkTrafficTreeNode regularPackagesParent =packagesParent;
		NetworkTrafficTreeNode addonPackagesParent=null;
		NetworkTrafficTreeNode comboPackagesParent=null;
		if(isAddOnEnabled){

			packagesParent.add(new NetworkTrafficTreeNode(REGULAR_PACKAGES));
			packagesParent.add(new NetworkTrafficTreeNode(PACKAGE_COMBINATIONS));

			regularPackagesParent = (NetworkTrafficTreeNode) packagesParent.getChildAt(REGULAR_PACKAGES_POSITION);
			comboPackagesParent = (NetworkTrafficTreeNode) packagesParent.getChildAt(COMBO_PACKAGES_POSITION);
			addonPackagesParent = (NetworkTrafficTreeNode) root.getChildAt(ADD_ONS_POSITION);
			int i=0;
			// Group nodes are added in list order. `insertPackageToTree` relies on this order to
			// map each add-on package's group index to a child.
			for (Iterator iter = policy.getAddOnGroupList().iterator();iter.hasNext();) {
				AddOnGroup group = (AddOnGroup) iter.next();
				NetworkTrafficTreeNode addOnNode = new NetworkTrafficTreeNode(group);
				addonPackagesParent.add(addOnNode);
				i++;
			}
			comboParentNode=comboPackagesParent;
		}
		insertPackageToTree(policy.getPackageList(), regularPackagesParent,addonPackagesParent,comboPackagesParent,isAddOnEnabled);
		return root;
	}


	private static String getUnknownSubsPackageName(Policy smartnetPolicy) {
		// With no policy, a fixed label is returned and no package lookup is made.
		if (smartnetPolicy != null) {
			com.lorsaza.apps.engage.policy.Package unknownSubsPkg = getUnknownSubsPkg(smartnetPolicy);
			return unknownSubsPkg.getName();
		} else {
			logcat.warn("editor has no policy");
			return "Unmapped Traffic";
		}
	}

	/**
	 * Returns a pkg
	 * @return com.lorsaza.apps.engage.policy.Package
	 * @param smartnetPolicy
	 */
	private static com.lorsaza.apps.engage.policy.Package getUnknownSubsPkg(Policy smartnetPolicy) {
		com.lorsaza.apps.engage.policy.Package validPkg = null;
		try {
			// The package is fetched by the index the package list reports. A missing index is
			// logged and rethrown unchecked, which aborts the caller.
			validPkg = smartnetPolicy.getPackageList().getAt(getUnknownSubsPkgId(smartnetPolicy));
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
		return validPkg;

	}

	private static int getUnknownSubsPkgId(Policy smartnetPolicy) {
		return smartnetPolicy.getPackageList().getUnknownSubscriberPackageIndex();
	}

	private static com.lorsaza.apps.engage.policy.Package getGlobalRulePkg(Policy smartnetPolicy) {
		com.lorsaza.apps.engage.policy.Package validPkg = null;
		try {
			validPkg = smartnetPolicy.getPackageList().getAt(getGlobalRulePkgId(smartnetPolicy));
		} catch (ItemNotFoundException e) {
			logcat.error(e.getMessage(), e);
			throw new RuntimeException(e.toString());
		}
		return validPkg;
	}

	private static int getGlobalRulePkgId(Policy smartnetPolicy) {
		return smartnetPolicy.getPackageList().getGlobalRulePackageIndex();
	}

	private static void insertPackageToTree(PackageArray packageArray, NetworkTrafficTreeNode regularPackagesParent, NetworkTrafficTreeNode addonPackagesParent, NetworkTrafficTreeNode comboPackagesParent,boolean isAddOnEnabled) {
		// The first pass makes a node for every package, keyed by name, so the second pass can
		// find any parent node whatever the iteration order.
		HashMap<String, NetworkTrafficTreeNode> hashMap = new HashMap<String, NetworkTrafficTreeNode>();
		// `LinkedHashMap` keeps add-on packages in iteration order, which fixes the order they are
		// added under their groups.
		LinkedHashMap<com.lorsaza.apps.engage.policy.Package,Integer> addOnPackageMap=new LinkedHashMap<com.lorsaza.apps.engage.policy.Package,Integer>();
		// Reset on each build so the list holds only the combo nodes of the latest tree.
		comboPackagesList=new ArrayList<NetworkTrafficTreeNode>();
		for (Iterator iter = packageArray.iterator(true); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package) iter.next();
			NetworkTrafficTreeNode thisNode = new NetworkTrafficTreeNode(pkg);
			hashMap.put(pkg.getName(), thisNode);
			if(pkg.isAddOnPackage()){

				addOnPackageMap.put(pkg, pkg.getAddOnGroupIndex());
			}

		}
		// The published map holds nodes for every package, including global rule and add-on
		// packages that are never attached from this map.
		updatedPackagesMap=hashMap;
		for (Iterator iter = packageArray.iterator(true); iter.hasNext();) {
			com.lorsaza.apps.engage.policy.Package pkg = (com.lorsaza.apps.engage.policy.Package) iter.next();

			// Regular packages are those that are not global rule, add-on or combo packages.
			if(!pkg.isGlobalRulePackage() && !pkg.isAddOnPackage()&&!pkg.isComboPackage()){
				NetworkTrafficTreeNode thisNode = hashMap.get(pkg.getName());
				// `preferenceFlatTree` returns true, so every regular package goes directly under
				// the regular parent and the nested branch is not reached.
				if (preferenceFlatTree() || pkg.isDefaultPackage() || pkg.isUnknownSubs()) {
					regularPackagesParent.add(thisNode);
				} else {
					String parentName = pkg.getParentPkgName();
					NetworkTrafficTreeNode parentNode = hashMap.get(parentName);
					parentNode.add(thisNode);
				}

			}
			// Combo packages are placed only when add-ons are enabled; otherwise no node is
			// attached for them.
			if(isAddOnEnabled && pkg.isComboPackage()){
				NetworkTrafficTreeNode comboPackageNode = hashMap.get(pkg.getName());
				comboPackagesParent.add(comboPackageNode);
				comboPackagesList.add(comboPackageNode);

			}
		}
		if(isAddOnEnabled){

			// add-on group indexes are 1-based
			for (Iterator iter2 = addOnPackageMap.entrySet().iterator(); iter2.hasNext();) {
				Map.Entry entrySet =(Map.Entry) iter2.next();
				int childPos =(Integer) entrySet.getValue();
				// For example, a group index of 3 selects child 2, the third group added in
				// `dynamicNetworkTrafficTreeNode`.
				NetworkTrafficTreeNode addOnNode =(NetworkTrafficTreeNode) addonPackagesParent.getChildAt(childPos-1);
				// A new node is created here, so the tree node for an add-on package is not the
				// one stored in `updatedPackagesMap`.
				NetworkTrafficTreeNode addOnPackageNode = new NetworkTrafficTreeNode((com.lorsaza.apps.engage.policy.Package) entrySet.getKey());
				addOnNode.add(addOnPackageNode);

			}
		}
	}

	/**
	 * Whether packages are listed flat instead of nested under their parent packages.
	 * @return boolean
	 */
	private static boolean preferenceFlatTree() {
		return true;
	}

	/**
	 * The node stores only the package name as its user object, and `getPackage` looks the package
	 * up again by that name.
	 */
	public NetworkTrafficTreeNode(com.lorsaza.apps.engage.policy.Package pkg) {
		this(pkg.getPolicy(), pkg.getName(), NODE_TYPE_PACKAGE);
	}

	public NetworkTrafficTreeNode(AddOnGroup group) {
		this(group.getPolicy(), group.getName(), NODE_TYPE_ADD_ON_GROUP);
	}


	public NetworkTrafficTreeNode(Policy policy,String name,int type) {
		super(name);
		this.type=type;
		this.policy=policy;
	}

	public NetworkTrafficTreeNode(String navigation) {
		this(null, navigation,NODE_TYPE_NAVIGATION);
	}
	/**
	 * Returns the node's label for tree nodes and "" for null.
	 */
	public String convertValueToText(
		final Object value,
		final boolean selected,
		final boolean expanded,
		final boolean leaf,
		final int row,
		final boolean hasFocus) {

		if (value instanceof NetworkTrafficTreeNode) {
			return ((NetworkTrafficTreeNode) value).toString();
		} else {
			return (value == null ? "" : value.toString());
		}
	}
	/**
	 * Checks run in this order and the first match wins. A node matching none of them, such as an
	 * ordinary package, gets the generic packages icon.
	 */
	public Icon getIcon() {

		if(isServiceSecurityNode()){

			return ResourceManager.getDefault().getFactory().getSmallIcon("action.service_security");
		}else if(isFilteredTrafficNode()){

			return ResourceManager.getDefault().getFactory().getSmallIcon("action.network_traffic.filter");
		}else if(isControlledTrafficNode()){

			return ResourceManager.getDefault().getFactory().getSmallIcon("action.network_traffic.control");
		}else if(isGlobalPolicyNode()){

			return ResourceManager.getDefault().getFactory().getSmallIcon("action.network_traffic.unmapped");
		}else if(isCommonRuleNode()){

			return ResourceManager.getDefault().getFactory().getSmallIcon("action.global_rule");
		}  else if(isRegularPackagesNode()){
			return ResourceManager.getDefault().getFactory().getSmallIcon("action.regularpackages");
		} else if(isAddOns()){
			return ResourceManager.getDefault().getFactory().getSmallIcon("action.addonpackages");
		} else if(isAddOnGroupNode()){
			return ResourceManager.getDefault().getFactory().getSmallIcon("action.addongroup");
		}else if(isAddOnPkgNode()){
			return ResourceManager.getDefault().getFactory().getSmallIcon("action.addonpkg");
		} else if(isPackageComboNode()){
			return ResourceManager.getDefault().getFactory().getSmallIcon("action.packagecombo");
		}

		return ResourceManager.getDefault().getFactory().getSmallIcon("action.packages");
	}




	/**
	 * Resolves the package by its label on every call. If that name is no longer in the list, the
	 * lookup failure is rethrown unchecked.
	 */
	public com.lorsaza.apps.engage.policy.Package getPackage() {
		if(type==NODE_TYPE_PACKAGE){
			com.lorsaza.apps.engage.policy.Package smartnetPackage;
			try {
				smartnetPackage = policy.getPackageList().getPackage((String) getUserObject());
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			}
			return smartnetPackage;
		}else{
			return null;
		}
	}

	public AddOnGroup getAddOnGroup() {
		if(type==NODE_TYPE_ADD_ON_GROUP){
			AddOnGroup addOnGroup;
			try {
				addOnGroup = policy.getAddOnGroupList().getAddOnGroup((String) getUserObject());
			} catch (ItemNotFoundException e) {
				logcat.error(e.getMessage(), e);
				throw new RuntimeException(e.toString());
			}
			return addOnGroup;
		}else{
			return null;
		}
	}
	public boolean isControlledTrafficNode() {
		return toString().equals(TRAFFIC_CONTROLLED);
	}

	public boolean isCommonRuleNode() {

		return toString().equals(GLOBAL_RULE);
	}

	public boolean isFilteredTrafficNode() {
		return toString().equals(TRAFFIC_FILTERED);
	}

	public boolean isGlobalPolicyNode() {

		return toString().equals(GLOBAL_POLICIES);
	}
	/**
	 * Delegates to `getPackage`, so a package node whose name is no longer in the policy throws
	 * instead of returning false.
	 */
	public boolean isPackageNode() {
		if(getPackage()!=null){
			return true;

		}else{
			return false;
		}
	}

	public boolean isServiceSecurityNode() {

		return toString().equals(SERVICE_SECURITY);
	}

	public boolean isUknownSubsNode() {
		// Compares the label with the name of the policy's unknown-subscriber package; navigation
		// nodes with a null policy are never matched.
		if (policy != null && toString().equals(String.valueOf(getUnknownSubsPackageName(policy)))) {
			return true;

		}
		return false;
	}

	public boolean isRegularPackagesNode() {
		return toString().equals(REGULAR_PACKAGES);
	}

	public boolean isAddOns() {
		return toString().equals(ADD_ONS);

	}
	public boolean isAddOnGroupNode() {
		if(policy!=null){
			// Any node whose label equals an add-on group name counts, whatever its node type.
			return policy.getAddOnGroupList().contains(toString());
		}else{
			return false;
		}

	}
	public boolean isAddOnPkgNode() {
		try {
			if(toString()==null || toString().length()==0){
				return false;

			}
			// `contains` is checked first so `getPackage` is only called for a name the list
			// holds. A lookup failure is printed and treated as false.
			if(policy!=null && policy.getPackageList().contains(toString())){

				return policy.getPackageList().getPackage(toString()).isAddOnPackage();
			}else{
				return false;
			}
		} catch (ItemNotFoundException e) {
			e.printStackTrace();
			return false;
		}


	}
	public boolean isPackageComboNode() {
		return toString().equals(PACKAGE_COMBINATIONS);
	}
	/**
	 * Returns the list from the most recent build, or null if no tree has been built yet.
	 */
	public static ArrayList<NetworkTrafficTreeNode> getComboPackagesList() {
		return comboPackagesList;
	}



	/**
	 * Set only by builds with add-ons enabled; null until such a build has run.
	 */
	public static NetworkTrafficTreeNode getComboPackagesParentNode() {
		return comboParentNode;
	}


	/**
	 * Returns the name-to-node map from the most recent build, or null before the first build.
	 */
	public static Map getUpdatedPackagesMap() {
		return updatedPackagesMap;
	}


	public String toString(){
		// `String.valueOf` turns a null user object into "null", so `toString` never returns null.
		return String.valueOf(userObject);
	}

}
