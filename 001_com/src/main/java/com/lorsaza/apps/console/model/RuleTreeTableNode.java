/*
 * Node of a rule tree table, whose kind is set by its depth. The root holds the string "rules".
 * First-level nodes hold a ServiceRule. Deeper nodes hold the Rule for one time frame or rule
 * frame. dynamicRuleTreeTableNode builds this shape from a package, and toString, getIcon and the
 * frame accessors all branch on depth through isTimeBasedRule and isRuleBasedRule. Icon choice
 * also asks whether the rule's service has a nonzero rule state while at least one direct child
 * service has state 0.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.RuleFrame;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.infra.util.ResourceManager;

import java.util.Iterator;

import javax.swing.Icon;

import org.apache.log4j.Category;

public class RuleTreeTableNode extends AbstractBasicTreeNode {

        /**
         * Holds the package from the latest dynamicRuleTreeTableNode call. It is static, so all
         * nodes share it and each build overwrites it.
         */
        static com.lorsaza.apps.engage.policy.Package thisPkg = null;
        
	/**
	 * Returns null for a null package or a null service-rule list. thisPkg is assigned before the
	 * list check, so it is updated even when null is returned. Under each service-rule node,
	 * children for the defined time frames come first, in TimeFrame.VALUES order, and children for
	 * the defined rule frames follow, in RuleFrame.VALUES order.
	 */
	public static RuleTreeTableNode dynamicRuleTreeTableNode(com.lorsaza.apps.engage.policy.Package pack) {

            	if (pack == null)
			return null;
        
                thisPkg = pack;
		ServiceRuleArray serviceRuleArray = pack.getServiceRuleList();
		// getRule on the root returns this string, which is not null, so convertValueToText passes
		// the root to toString, and its isRoot check gives an empty label.
		RuleTreeTableNode root = new RuleTreeTableNode("rules");
		
		if (serviceRuleArray == null)
			return null;
                    
		for (int i = 0; i < serviceRuleArray.getSize(); i++) {
			ServiceRule srcRule = serviceRuleArray.getAt(i);
			RuleTreeTableNode parent = new RuleTreeTableNode(srcRule);

			// Adding Time Frame.
			root.add(parent);
			Iterator iter = TimeFrame.VALUES.iterator();
			while (iter.hasNext()) {
				TimeFrame timeFrame = (TimeFrame) iter.next();
				if (srcRule.isTimeFrameRuleDefined(timeFrame)) {
					RuleTreeTableNode child = new RuleTreeTableNode(
						srcRule.getRuleForTimeFrame(timeFrame));
						parent.add(child);
				}
			}
			
			
			Iterator iter1 = RuleFrame.VALUES.iterator();
			while (iter1.hasNext()) {
				RuleFrame ruleFrame = (RuleFrame) iter1.next();
				if (srcRule.isRuleFrameRuleDefined(ruleFrame)) {
					RuleTreeTableNode child = new RuleTreeTableNode(
						srcRule.getRuleForRuleFrame(ruleFrame));
					parent.add(child);
				}
			}
			
		}
		return root;
	}

	private static Category logcat = Category.getInstance(
			RuleTreeTableNode.class);

	public RuleTreeTableNode() {
		super();
	}
	public RuleTreeTableNode(Object userObject) {
		super(userObject);
	}
	
	/**
	 * A node with a null user object shows empty text; any other node gets the depth-based label
	 * from toString. Values that are not nodes use their own toString.
	 */
	public String convertValueToText(Object value, boolean selected,boolean expanded, boolean leaf, int row, boolean hasFocus){
		if (value instanceof RuleTreeTableNode) {
			if (((RuleTreeTableNode)value).getRule() == null)
				return "";
			else
				return ((RuleTreeTableNode)value).toString();
		} else {
			if (value != null)
				return value.toString();
			return "";
		}
	}
	
	/**
	 * Checks run in order. First, a service rule whose default rule is global gets the global
	 * icon. Then the sub-service test picks one of two icon sets. In each set, first-level nodes
	 * get the plain rule icon, deeper rule-frame rules get the global icon, and other deeper nodes
	 * get the time-framed icon.
	 */
	public Icon getIcon() {
        
		if (getRule() instanceof ServiceRule) {
            ServiceRule serviceRule = (ServiceRule) getRule();
			if (serviceRule.getDefaultRule().isGlobalRule()) {
				return ResourceManager.getDefault().getFactory().getSmallIcon("action.global_rule");
			}
		}

        if (isRuleAppliedToSubServices()) {
            if (getParent()==getRoot())
                return ResourceManager.getDefault().getFactory().getSmallIcon("action.rule_multi_svc");
                
            if (getRule() instanceof Rule) {
                Rule rule = (Rule) getRule();
		        if (rule.isRuleFrame()) {
                    return ResourceManager.getDefault().getFactory().getSmallIcon("action.global_rule");
                }
                
            }
            return ResourceManager.getDefault().getFactory().getSmallIcon("action.timeframed_rule_multi_svc");
        }
        else {
            if (getParent()==getRoot())
                return ResourceManager.getDefault().getFactory().getSmallIcon("action.rule");
            
            if (getRule() instanceof Rule) {
                Rule rule = (Rule) getRule();
		        if (rule.isRuleFrame()) {
                    return ResourceManager.getDefault().getFactory().getSmallIcon("action.global_rule");
                }
                
            }
            return ResourceManager.getDefault().getFactory().getSmallIcon("action.timeframed_rule");
        }
        
        
	}

	public Object getRule() {
		return getUserObject();
	}

	/**
	 * Returns the Time Frame in Terms of Index.
	 * @return int
	 */
	public int getTimeFrame() {
		if (!isTimeBasedRule())
			return -1;
		if (userObject instanceof Rule) {
			return ((Rule) userObject).getTimeFrame().getIntValue();
		}
		else
			return -1;
	}
    /**
     * Uses getTimeFrame as the index into the policy's time-frame name array. A lookup failure is
     * rethrown unchecked.
     */
    public String getTimeFrameName() {
		if (userObject instanceof Rule) {
			try {
                return ((Rule)userObject).getPackage().getPolicy().getTimeFrameNames()[getTimeFrame()];
            }
            catch (ItemNotFoundException ine) {
                throw new RuntimeException(ine);
            }
		}
		else
			return null;
	}
	                                                                                                                                                                                 
	/**
	 * Returns whether given rule is time based rule or not.
	 * @return boolean
	 */
	public boolean isTimeBasedRule() {
		// True only for nodes two or more levels down. isRuleBasedRule applies the same test, so
		// both are true for every frame child, whichever kind of frame it holds.
		return (!(isRoot() || (getParent() == getRoot())));
	}

	/**
	 * Returns the rule frame in Terms of Index.
	 * @return int
	 */
	public int getRuleFrame() {
		if (!isRuleBasedRule())
			return -1;
		if (!((Rule)userObject).isRuleFrame()) {
			return -2; // Indicates this rule is not a Rule Frame type rule.
		}
		if ((userObject instanceof Rule)&&(((Rule)userObject).getRuleFrame()!=null)) {
			return ((Rule) userObject).getRuleFrame().getIntValue();
		}
		else
			return -1;
	}
    

    /**
     * The "No Rule Frame" text for -2 is compared in toString to fall back to the time-frame name,
     * so both literals must stay identical.
     */
    public String getRuleFrameName() {
        if (getRuleFrame()==-2)
            return "No Rule Frame";
        
		if (userObject instanceof Rule) {
			try {
                return ((Rule)userObject).getPackage().getPolicy().getRuleFrameNames()[getRuleFrame()];
            }
            catch (ItemNotFoundException ine) {
                throw new RuntimeException(ine);
            }
            
		}
		else
			return null;
	}
	
	/**
	 * Returns whether given node is a rule frame based rule or not.
	 * @return boolean
	 */
	public boolean isRuleBasedRule() {
		return !(isRoot() || (getParent() == getRoot()));
	}
                                                                                                 
	/**
	 * Returns the rule's label to be displayed the treetable.
	 * @return String
	 */
	public String toString() {
		Object userObject = getUserObject();
        
		if (isRoot() || userObject == null)
			return "";
		if (!isTimeBasedRule()) {
            // The cast holds for first-level nodes, which the builder fills with ServiceRule
            // objects.
            Rule defaultRule = ((ServiceRule) userObject).getDefaultRule();
            
            try {
                Service service = defaultRule.getService();
                if (service.isDefaultService()) {
                    return "Default Rule";
                }
            } catch (ItemNotFoundException e) {
                logcat.error(e.getMessage(), e);
                throw new RuntimeException(e);
            }
            
            
            return defaultRule.getServiceName();
		}
		else {
            if (getRuleFrameName() .equals("No Rule Frame"))
                return getTimeFrameName();
            return getRuleFrameName();
		}
	}

	/**
	 * Returns 0 when the package has no rule for the service. With no time frame, it returns the
	 * default rule's state. With a time frame, it returns that frame's state unless that state is
	 * 0, in which case it falls back to the default: frame state 0 with default 2 gives 2.
	 */
	private short getRuleState(com.lorsaza.apps.engage.policy.Package pkg, 
									 TimeFrame tf,Service svc){
        
        ServiceRuleArray serviceRuleArray = pkg.getServiceRuleList();

        if (!serviceRuleArray.contains(svc.getName()))
            return 0;
            
            ServiceRule svcRule;
            try {
                svcRule = serviceRuleArray.getServiceRule(svc.getName());
            } catch (ItemNotFoundException e) {
                logcat.error(e.getMessage(), e);
                throw new RuntimeException(e.toString());
            }
        
                if (tf == null) {
                    return svcRule.getDefaultRule().getState();
                }
                else {
                    if (svcRule.getRuleForTimeFrame(tf).getState() != 0) {
                        return svcRule.getRuleForTimeFrame(tf).getState();
                    }
                    else {
                        return svcRule.getDefaultRule().getState();
                    }
                }
    }
    
     /**
      * A ServiceRule is checked through its default rule's package and service with no time frame.
      * A Rule is checked under its own time frame. Anything else, such as the root's string, gives
      * false. Lookup failures are logged and rethrown unchecked.
      */
     private boolean isRuleAppliedToSubServices()  {
	try {
		Object rule = getRule();
	        if (rule instanceof ServiceRule) {
	            ServiceRule serviceRule = (ServiceRule) rule;
        	    com.lorsaza.apps.engage.policy.Package pkg = serviceRule.getDefaultRule().getPackage();    

	            Service svc = serviceRule.getDefaultRule().getService();
        	    return isRuleAppliedToSubServices(pkg, svc, null);        
	        }
            
            if (!(rule instanceof Rule))
                return false;
            Rule tbRule = (Rule)rule;
	        com.lorsaza.apps.engage.policy.Package pkg = tbRule.getPackage();    

        	    Service svc = tbRule.getService();
            TimeFrame tf = tbRule.getTimeFrame();
    
        return isRuleAppliedToSubServices(pkg, svc,tf);        
	    } 
	    catch(ItemNotFoundException ine){
		    logcat.error(ine.getMessage(), ine);
		    throw new RuntimeException(ine.toString());
	    }
	} 

     
        
	/**
	 * True only when the service's own state is nonzero and at least one direct child service has
	 * state 0. For example, a parent with state 1 and children with states 1 and 0 gives true.
	 * Grandchildren are not examined.
	 */
	private boolean isRuleAppliedToSubServices(com.lorsaza.apps.engage.policy.Package pkg, 
												Service svc,TimeFrame tf) {
		if (getRuleState(pkg,tf,svc)==0) {
			return false;
		} 
		for (int childSvcIdx = 0; childSvcIdx < svc.getChildrenServices().length;childSvcIdx++) {
			Service childSvc = svc.getChildrenServices()[childSvcIdx];
			if (getRuleState(pkg,tf,childSvc)==0) {
				return true;
			}
		}			
		return false;
	}
}
