/*
 * Builds and renders the tree behind the bandwidth-controller rule table for one direction, where
 * 1 is upstream and any other value is downstream. The tree has global controllers under a root,
 * the BWCs assigned to each controller under them, and the rules that use each BWC below those.
 * The static builder first indexes every non-global-rule package into a BWC-to-rules map with
 * pre/post-breach flags and a BWC-to-package map. It then walks the global controllers and
 * attaches nodes, asking the edit panel's filter about each BWC and rule. Every node built this
 * way shares one BWC-to-package map, and instance methods turn a node's user object into display
 * text, HTML-wrapped for add-on packages, and an icon.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.console.policy.DirectionalGcBwcRuleEditPanel;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.infra.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Icon;

import org.apache.log4j.Category;

/**
 * GcBwcRuleTreeTableNode tree table node
 */
public class GcBwcRuleTreeTableNode extends AbstractBasicTreeNode {

	private static final long serialVersionUID = -4299755917499467454L;

	/**
	 * Appended directly to the rule's service name, with no space, for nodes flagged as
	 * post-breach.
	 */
	private static final String POST_BREACH_STRING = "(Post Breach)";

    /**
     * Values stored in each BWC's rule map: TRUE marks a rule listed under its post-breach BWC,
     * FALSE a rule listed under its pre-breach BWC.
     */
    private static final Boolean POST_BREACH_FLAG = Boolean.TRUE;
    private static final Boolean PRE_BREACH_FLAG = Boolean.FALSE;

	private static Category logcat = Category.getInstance(GcBwcRuleTreeTableNode.class);
    
    /**
     * The builder hands this same map instance to every node it creates; the no-argument
     * constructor leaves it null.
     */
    private HashMap myMapBwc2Package = null;
    
    /**
     * Set only through setPostBreachRule; it controls the post-breach suffix in toRuleString.
     */
    private boolean isRulePostBreach = false;

	// prefix for html-rendered add-on descriptions
    private static final String TAG_HTML = "<html>";

	/**
	 * Returns the root node of a tree of global controllers, BWCs and rules
	 */
    public static synchronized GcBwcRuleTreeTableNode dynamicRuleTreeTableNode(Policy policy, int Direction) {
    	// The BWC-to-package map comes from one pass of the package indexer, and the
    	// package-to-rules map below comes from a second, separate pass over the same package
    	// list.
    	HashMap mapBwc2Pkg = makeMaps(policy, Direction);

        GlobalControllersArray globalControllersArray = null;
    	// direction 1 is upstream
    	if (Direction == 1)
    	{
    		// Only the first GlobalControllersArray of the chosen direction is shown.
    		globalControllersArray = policy.getPolicySettings().getUpstreamGlobalControllersArray()[0];
    	}
    	else
    	{
    		globalControllersArray = policy.getPolicySettings().getDownstreamGlobalControllersArray()[0];
    	}

    	// Create Map<Package, Map<BWC, Map<Rule, Boolean>>> that holds used bwc objects in all packages.
    	// Create Map<Bwc, Package> Map that can be used to locate a BWC's original package.
    	PackageArray packageList = policy.getPackageList();
    	HashMap [] maps = createMapOfPackageToMapOfBwc2Rules(packageList, Direction);
		HashMap mapPackageToRules = maps[0];			// Map<Package, Map<BWC, Map<Rule, Boolean>>>
		
        // The root carries a placeholder string as its user object; toString still returns an
        // empty string for it because it is the root.
        GcBwcRuleTreeTableNode root = new GcBwcRuleTreeTableNode("kkk",mapBwc2Pkg);
        
        boolean addToParent = false;
        
        boolean isVirtualLinkMode = policy.getPolicySettings().isVirtualLinksMode();
        LinkedList<GcBwcRuleTreeTableNode> templateListButDefault = new LinkedList<GcBwcRuleTreeTableNode>();
    	try {
    		// Controllers are visited from the highest index down to 0. By the time index 0 is
    		// reached, every held-back template controller has already been collected and filled
    		// with its BWCs and rules.
    		for (int gcIdx = globalControllersArray.getSize() - 1 ; gcIdx >= 0 ; gcIdx--)
    		{
    			GlobalController gc = globalControllersArray.getAt(gcIdx);
        		GcBwcRuleTreeTableNode parent = new GcBwcRuleTreeTableNode(gc, mapBwc2Pkg);
        		
                // In virtual-links mode, a type 2 controller at any index other than 0 is held
                // back instead of going under the root. addFirst during the descending loop leaves
                // the list in ascending index order; for example, templates at 3 and then 1 end up
                // as [1, 3].
                if(isVirtualLinkMode && gcIdx!=0 && gc.getType()==2)
                {
                	templateListButDefault.addFirst(parent);
                }
                else
                {
                	// In virtual-links mode, controller 0 becomes the parent of all held-back
                	// controllers before it is itself attached to the root.
                	if(gcIdx == 0 && isVirtualLinkMode)
                	{
                		for(int templateIdx=0;templateIdx<templateListButDefault.size();templateIdx++)
                		{
                			GcBwcRuleTreeTableNode note = templateListButDefault.get(templateIdx);
                			parent.add(note);
                		}
                	}
                	root.add(parent);
                }
				 
				// Get [Bwc, Map<Rule, Boolean>] map for the current package.
				for (Iterator iter = packageList.iterator(); iter.hasNext(); ) {
					Package pack = (Package) iter.next();
					if (pack.isGlobalRulePackage()) {
						continue;
					}
					HashMap rulesBWCSet = (HashMap) mapPackageToRules.get(pack);
					BWControllerArray controllers = pack.getBWControllers();

					for (Iterator bwcIterator = controllers.iterator(Direction); bwcIterator.hasNext();) {
						BWController bwc = (BWController) bwcIterator.next();
						if (bwc.getGlobalControllerIndex() == gcIdx) {
							GcBwcRuleTreeTableNode child = new GcBwcRuleTreeTableNode(bwc, mapBwc2Pkg);
							addToParent = false;
							// A BWC rejected by the edit panel's filter gets no node of its own.
							// addToParent then makes its rules hang directly under the global
							// controller node instead.
							if (!DirectionalGcBwcRuleEditPanel.shouldFilter(child)) {
								parent.add(child);
							} else {
								addToParent = true;
							}
							// rulesBWCSet is not null here because the indexer stores an entry for
							// every non-global-rule package; a BWC that no rule uses simply has no
							// key.
							if (rulesBWCSet.containsKey(bwc)) {
								HashMap map = (HashMap) rulesBWCSet.get(bwc);
								
								// Rules come from a HashMap key set, so their order under a BWC is
								// unspecified. Each rule node takes the pre/post flag recorded for
								// this BWC, and filtered rules are dropped.
								for (Iterator rulesToBwcIter = map.keySet().iterator(); rulesToBwcIter.hasNext();) {
									Object next = rulesToBwcIter.next();
									GcBwcRuleTreeTableNode ruleTreeNode = new GcBwcRuleTreeTableNode(next, mapBwc2Pkg);
									Boolean postBreach = (Boolean)map.get(next);
									ruleTreeNode.setPostBreachRule(postBreach.booleanValue());
									if (!DirectionalGcBwcRuleEditPanel.shouldFilter(ruleTreeNode)) {
										if (addToParent) {
											parent.add(ruleTreeNode);
										} else {
											child.add(ruleTreeNode);
										}
									}
								}
							}
						}
					}
				}
    		}
    	} catch (ItemNotFoundException e) {
    		// The first ItemNotFoundException stops the whole walk; the root is still returned
    		// with whatever nodes were attached so far.
    		logcat.error("Failed to load GC and BWC", e);
    	}
        
        return root;
    }
    
    private static HashMap makeMaps(Policy policy, int Direction)
    {
    	// Create Map<Package, Map<BWC, Map<Rule, Boolean>>> that holds used bwc objects in all packages.
    	// Create Map<Bwc, Package> Map that can be used to locate a BWC's original package.
    	HashMap[] maps = createMapOfPackageToMapOfBwc2Rules(policy.getPackageList(), Direction);
    	HashMap mapBwcToPackage = maps[1];
    	
    	return mapBwcToPackage;
    }
    
    /**
     * Returns a two-element array. Element [0] maps each non-global-rule package to its
     * BWC-to-(rule-to-flag) map for the given direction. Element [1] maps each BWC from the
     * package's iterator called without a direction to that package; when the same BWC key occurs
     * in two packages, the later package wins.
     */
    private static HashMap[] createMapOfPackageToMapOfBwc2Rules(PackageArray packageList, int Direction) {
    	HashMap mapPackageToRules = new HashMap();
    	HashMap mapBwcToPackage = new HashMap();

    	for (Iterator iter = packageList.iterator(); iter.hasNext(); ) {
    		Package pack = (Package) iter.next();
    		if (pack.isGlobalRulePackage()) {
    			continue;
    		}
    		HashMap rulesBWCSet = createMapOfBwToRules(pack, Direction);
    		mapPackageToRules.put(pack, rulesBWCSet);
    		
    		for (Iterator iterator = pack.getBWControllers().iterator(); iterator.hasNext();) {
    			mapBwcToPackage.put(iterator.next(), pack);
    		}
    	}
    	HashMap[] result = new HashMap[2];
    	result[0] = mapPackageToRules;
    	result[1] = mapBwcToPackage;
    	return result;
    }
    
    /**
     * Builds a BWC-to-(Rule-to-flag) map for one package. Each rule of each service rule is listed
     * under the BWC at its pre-breach index and, when it has a post-breach phase, also under the
     * BWC at its post-breach index.
     */
    private static HashMap createMapOfBwToRules(Package pack, int Direction) {
    	HashMap usedBWCSet = new HashMap();
       	Iterator ruleIter;
    	try {
    		for (Iterator serviceRuleIter = pack.getServiceRuleList().iterator(); serviceRuleIter.hasNext();) {
    			ServiceRule srvRule = (ServiceRule) serviceRuleIter.next();
    			ruleIter = srvRule.iterateRules();
    			BWControllerArray controllers = pack.getBWControllers();
    			
				while (ruleIter.hasNext()) {
					Rule r = (Rule) ruleIter.next();
					boolean setPostBreach = false;
					// a limited quota with a post breach access mode other than 3 adds a post breach entry
					if ((r.getDownQuotaBucket().isLimited() || r.getUpQuotaBucket().isLimited() || r.getSessionQuotaBucket().isLimited())
							&& r.getPostBreachAccessMode() != 3) {
						setPostBreach = true;
					}
					// Direction 1 reads the upstream pre/post indexes and any other value reads
					// the downstream ones; the two branches are otherwise identical.
					if (Direction == 1) {
						BWController bw = controllers.getAt(r.getPreUpBWCIdx());
				    	HashMap rules = (HashMap) usedBWCSet.get(bw);
				    	if (rules == null) {
				    		rules = new HashMap();
				    	}
				    	// The pre-breach entry is always written, replacing any flag already
				    	// stored for this rule under that BWC.
				    	rules.put(r, PRE_BREACH_FLAG);
				    	usedBWCSet.put(bw, rules);
				    	if (setPostBreach) {
			    			bw = controllers.getAt(r.getPostUpBWCIdx());
			    			rules = (HashMap) usedBWCSet.get(bw);
				    		if (rules == null) {
					    		rules = new HashMap();
				    		}
				    		// The post-breach entry is skipped when the rule is already in that
				    		// BWC's map. For example, pre 2 and post 4 put R under BWC 2 as FALSE
				    		// and under BWC 4 as TRUE, while pre 2 and post 2 leave a single FALSE
				    		// entry under BWC 2.
				    		if (!rules.containsKey(r)) {
				    			rules.put(r, POST_BREACH_FLAG);
				    			usedBWCSet.put(bw, rules);
				    		}
				    	}
					} else {
		    			BWController bw = controllers.getAt(r.getPreDownBWCIdx());
				    	HashMap rules = (HashMap) usedBWCSet.get(bw);
				    	if (rules == null) {
				    		rules = new HashMap();
				    	}
				    	rules.put(r, PRE_BREACH_FLAG);
				    	usedBWCSet.put(bw, rules);
				    	if (setPostBreach) {
			    			bw = controllers.getAt(r.getPostDownBWCIdx());
			    			rules = (HashMap) usedBWCSet.get(bw);
				    		if (rules == null) {
					    		rules = new HashMap();
				    		}
				    		if (!rules.containsKey(r)) {
				    			rules.put(r, POST_BREACH_FLAG);
				    			usedBWCSet.put(bw, rules);
				    		}
				    	}
					}
    			}
    		}
			return usedBWCSet;
		} catch (ItemNotFoundException e) {
			// On ItemNotFoundException the partly filled map is returned, so rules visited before
			// the failure still appear in the tree.
			e.printStackTrace();
		}
		return usedBWCSet;
    }
    
    public GcBwcRuleTreeTableNode() {
    	super();
    }
        
    /**
     * Creates a tree node initialized with the given user object and BWC-to-package map.
     *
     * @param userObject     an Object provided by the user that constitutes the node's data
     * @param tmapBwc2Package  map from BWC to its package
     */
    public GcBwcRuleTreeTableNode(Object userObject, HashMap tmapBwc2Package) {
        super(userObject);
        myMapBwc2Package = tmapBwc2Package;
    }
    
    /**
     * Returns the text to display within of the tree table node.  
     * @return the text to display.
     */
    @Override
    public String convertValueToText(Object value, boolean selected,
                                        boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
    	// A node whose user object is null renders as empty text.
    	if (value instanceof GcBwcRuleTreeTableNode) {
    		if (((GcBwcRuleTreeTableNode) value).getNodeObject() == null) return "";
    		return ((GcBwcRuleTreeTableNode) value).toString();
    	} else {
    		if (value != null) {
    			return value.toString();
    		} else {
    			return "";
    		}
    	}
    }
	
	/**
     * Returns the icon for this node.
     * 
     * @return The icon for this node.
     */
    @Override
    public Icon getIcon() {
		Object obj = getUserObject();
		// Rule icons are chosen by add-on package first, then default rule, otherwise the
		// timeframed icon; if the rule's package cannot be found, the add-on check is skipped.
		if (obj instanceof Rule) {
			Rule rule = (Rule) obj;
			Package rulePackage = null;
			try {
				rulePackage = rule.getPackage();
			} catch (ItemNotFoundException ex)
			{
				ex.printStackTrace();
			}
			if (rulePackage != null && rulePackage.isAddOnPackage()){
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.add_on_rule2");
			} else if (rule.isDefaultRule()){
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.rule2");
			} else {
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.timeframed_rule2");
			}
		} else if (obj instanceof GlobalController) {
			GlobalController gc = (GlobalController) obj;
			// Only controller types 0, 1 and 2 have icons; any other type falls through to null.
			if (gc.getType() == 0) {
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.limiters");
			} else if (gc.getType() == 1) {
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.limiters_vl");
			} else if (gc.getType() == 2) {
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.limiters_inside_vl");
			}
		} else if (obj instanceof BWController) {
			BWController bwc = (BWController) obj;
			// BWCs from add-on packages get the disabled icon, while sub-BWCs and all other BWCs
			// use the same icon key.
			if (bwc.isAddOnPackage()) {
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.add_sub_bwc2_disable");
			} else if (bwc.isSubBWController()) {
					return ResourceManager.getDefault().getFactory().getSmallIcon("action.add_sub_bwc2");
			} else {
					return ResourceManager.getDefault().getFactory().getSmallIcon("action.add_sub_bwc2");
			}
		}
        return null;
    }
    
    public Object getNodeObject() {
    	return getUserObject();
    }
    
    /**
     * Returns a text representation of the object.     
     */
    @Override
    public String toString() {
        Object userObject = getUserObject();
        // The root and nodes without a user object render as an empty string.
        if (!isRoot() && userObject != null) {
            if (userObject instanceof Rule)
            {
                return toRuleString((Rule) userObject);
            } else if (userObject instanceof GlobalController) {
            	return toGcString((GlobalController) userObject);
            } else if (userObject instanceof BWController) {
            	return toBwcString((BWController) userObject);
            } else {
            	return userObject.toString();
            }
        }
        else
        {
            return "";
        }
    }
    
    private String toBwcString(BWController bwc) 
    {
    	if (bwc.isAddOnPackage()) {
    		return getAddOnBwcDescription(bwc.getName());
    	} else {
    		return bwc.getName();
    	}
    }
    
    private String toGcString(GlobalController gc)
    {
        return gc.getName();
    }
    
    
    private String toRuleString(Rule rule) {
    	Package rulePackage = null;
		try {
			rulePackage = rule.getPackage();
		} catch (ItemNotFoundException e) {
			// rulePackage stays null
			logcat.error("Failed to find package of rule", e);
		}
        // Example: service "Web" flagged post-breach, in package "Gold" with non-default timeframe
        // T, gives "Web(Post Breach) Rule under Gold; timeframe T", which is then HTML-wrapped if
        // Gold is an add-on package.
        String str = rule.getServiceName();
        
    	if (isPostBreachRule()) {
    		str += POST_BREACH_STRING;
    	}
    	
        if (rulePackage != null) {
            str += (" Rule under " + rulePackage.getName());
        }

        if (false == rule.isDefaultRule())
        {
            str += ("; timeframe " + rule.getTimeFrame().toString());
        }
	        
        if (rulePackage != null && rulePackage.isAddOnPackage()){
        	return getAddOnBwcDescription(str);
        }
        return str;
    }
    
    /**
     * The leading html tag makes Swing renderers treat the text as markup; the start and end
     * pieces come from the rule.description.addonbwc resource strings.
     */
    private String getAddOnBwcDescription(String description) {
        // build a string an use html
        String str = TAG_HTML + getText("rule.description.addonbwc.start") +
            description + getText("rule.description.addonbwc.end");
        return str;
    }

    private String getText(String key) {
        return ResourceManager.getDefault().getFactory().getResourceString(key);
    }    
    
    private boolean isPostBreachRule() {
    	return isRulePostBreach;
    }
    
    //should be only used by dynamicRuleTreeTableNode function
    protected void setPostBreachRule(boolean val) {
    	isRulePostBreach = val;
    }
    
    public HashMap getMapBwc2Package() {
    	return myMapBwc2Package;
    }
    
    /**
     * Looks up the shared BWC-to-package map and returns null for an unknown BWC. It needs a node
     * built with the map constructor, because the map is null otherwise.
     */
    public Package getBwcPackage(BWController bwc) {
    	getMapBwc2Package();
    	return (Package) myMapBwc2Package.get(bwc);
    }
}
