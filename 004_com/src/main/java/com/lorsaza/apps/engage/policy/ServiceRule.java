/*
 * Holds one service's policy within a package: a default rule plus one preallocated Rule slot per
 * timeframe and per rule frame, each slot group paired with a Boolean flag list that says which
 * slots are in use. Lookups by frame return the slot only when its flag is set and fall back to
 * the default rule otherwise, so slot objects always exist but only count once flagged. Adding a
 * frame rule flags its slot and seeds it from the default rule; removing it clears the flag.
 * Package index, service name and policy are pushed down to the contained rules by their setters,
 * and export writes the rule-frame section only for the global rule package.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredIterator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * The ServiceRule class represents a policy for a specific Service or for the
 * default rule.
 * In each policy there is always a default rule, followed by rule per timeframe.
 */
public class ServiceRule extends ArrayElement implements Serializable, Cloneable, Formattable
{
    private static Category logcat = Category.getInstance(ServiceRule.class);

    /**
     * Transient, so default serialization leaves it null; setPolicy is the only path that
     * reassigns it after construction and pushes it into every contained rule.
     */
    private transient Policy                    m_policy;

    /**
     * Used to build every Rule here, by clone to build the copy, and by isDefaultServiceRule to
     * reach the provider's current policy.
     */
    private final transient Rule.RuleResourceProvider resourceProvider;

    /** package index for the service in the current list (per rule set)   */
    int             packageIndex;
    
    /** default rule */
    Rule            defaultRule;
    
    /** rule per TimeFrame and per RuleFrame   */
    RuleArray       timeframeRules;          
	RuleArray       ruleFrames;
	
    /** flags, which id's have rule defined   */
    PrimitiveList   isTimeframeRuleDefined; 
	/**
	 * Flag i says whether slot i of ruleFrames is in use; isTimeframeRuleDefined pairs with
	 * timeframeRules the same way, and both flag lists hold Boolean objects.
	 */
	PrimitiveList   isRuleframeRuleDefined; 

    //////////////////////////////////////////////////////////////////////////////////////////////
    //  class fields
    private static final int        DEFAULT_INDEX            = -1;
    /**
     * Every slot starts undefined, so a freshly built ServiceRule resolves every timeframe and
     * rule frame to its default rule.
     */
    private static final boolean    DEFAULT_IS_RULE_DEFINED  = false;
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //  constructor
    /**
     * Constructs an empty service rule instance.
     */
    public ServiceRule(Rule.RuleResourceProvider resourceProvider){

    	this.resourceProvider = resourceProvider;
    	this.m_policy = resourceProvider.getPolicy();
        // Stays -1 until setPackageIndex or fromStream assigns a real package index.
        packageIndex        = DEFAULT_INDEX;

        defaultRule         = new Rule(resourceProvider);
        // iterateRules relies on isDefaultRule to admit this rule without a flag.
        defaultRule.setDefaultRule(); 
        
        timeframeRules      = new RuleArray(resourceProvider);

        PrimitiveList  list = PrimitiveList.createListOfBasicObjects();
        
        // Slots are filled in the order of TimeFrame.timeFrame_List, while later lookups use
        // timeFrame.getIntValue() as the slot index, so that position and the int value have to
        // agree.
        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
            Rule rule = new Rule(resourceProvider);
            String tfStr = null;
            try {
                tfStr = TimeFrame.timeFrame_List[tfIdx];
                rule.setTimeFrame(TimeFrame.getTimeFrame(tfStr));
            }
            catch (ItemNotFoundException ex) {
                // The constructor declares no checked exceptions, so a list entry that
                // getTimeFrame cannot resolve aborts construction with an unchecked exception.
                throw new RuntimeException("Got ItemNotFoundException for rule.setTimeFrame(" + tfStr + ")");
            }
            
            timeframeRules.add(rule);
            boolean obj = DEFAULT_IS_RULE_DEFINED;
            // The flag list grows in step with timeframeRules, leaving both with MAX_TIMEFRAMES
            // entries.
            list.add(new Boolean(obj));
        }
        isTimeframeRuleDefined = list;
		
		 ruleFrames      = new RuleArray(resourceProvider);

        PrimitiveList  list_rule = PrimitiveList.createListOfBasicObjects();
        
        // Same construction for rule frames: MAX_RULEFRAMES slots taken from
        // RuleFrame.timeFrame_List, each with an undefined flag.
        for (int tfIdx = 0; tfIdx < Policy.MAX_RULEFRAMES; tfIdx++) {
            Rule rule = new Rule(resourceProvider);
            String tfStr = null;
            try {
                tfStr = RuleFrame.timeFrame_List[tfIdx];
                rule.setRuleFrame(RuleFrame.getTimeFrame(tfStr));
            }
            catch (ItemNotFoundException ex) {
                throw new RuntimeException("Got ItemNotFoundException for rule.setTimeFrame(" + tfStr + ")");
            }
            ruleFrames.add(rule);
            boolean obj = DEFAULT_IS_RULE_DEFINED;
            list_rule.add(new Boolean(obj));
        }
        isRuleframeRuleDefined = list_rule;

    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //  class methods
    
    public Rule addTimeFrameRule(TimeFrame timeFrame)

        throws DuplicateItemException
    {
        // A slot can be added only once; removeTimeFrameRule must clear it before the same
        // timeframe can be added again.
        if (isTimeFrameRuleDefined(timeFrame)) 
        {
            throw new DuplicateItemException();
        }
        
        int idx =  timeFrame.getIntValue();
        
        Rule rule = timeframeRules.getAt(idx);
        // The flag is set before the values are copied, so if a later step throws, the slot is
        // already marked defined.
        isTimeframeRuleDefined.set(idx, Boolean.TRUE);
        // The preallocated slot object is reused and overwritten with the default rule's values,
        // so the new timeframe rule starts as a copy of the default.
        rule.setValueFrom(defaultRule);
        
        /* copy the bandwidth controller indexes from the default rule */
        try{
            // Pre-breach controller indexes are always taken from the default rule; post-breach
            // ones only when the slot's post-breach access mode, just copied, is not 3.
            rule.setPreUpBWCIdx(defaultRule.getPreUpBWCIdx());
            rule.setPreDownBWCIdx(defaultRule.getPreDownBWCIdx());
            if (rule.getPostBreachAccessMode() != 3){
                rule.setPostUpBWCIdx(defaultRule.getPostUpBWCIdx());
                rule.setPostDownBWCIdx(defaultRule.getPostDownBWCIdx());
            }
        }
        catch (ItemNotFoundException ex){
            // Wrapped as unchecked, so DuplicateItemException stays the only checked exception
            // callers see.
            throw new RuntimeException(ex);
        }
        
        try{
            // When the default rule has post-breach notification enabled, the slot's notification
            // is set again from its own current value; otherwise it is disabled on the slot.
            if (defaultRule.isPostBeachNotificationEnabled()) {
                rule.setPostBreachNotification(rule.getPostBreachNotification());
            } else { 
                rule.disablePostBreachNotification();
            }
            
            return rule;

        }
        catch (PolicyInconsistencyException ex){
            logcat.error("Notification does not exis", ex);
            // PolicyInconsistencyException is logged with its cause and rethrown unchecked without
            // it.
            throw new RuntimeException("Notification does not exist");
        }
	

    }

	/**
	 * Same steps as addTimeFrameRule, applied to ruleFrames and isRuleframeRuleDefined.
	 */
	public Rule addRuleFrameRule(RuleFrame timeFrame)

        throws DuplicateItemException
    {
        if (isRuleFrameRuleDefined(timeFrame)) 
        {
            throw new DuplicateItemException();
        }
        
        int idx =  timeFrame.getIntValue();
        
        Rule rule = ruleFrames.getAt(idx);
        isRuleframeRuleDefined.set(idx, Boolean.TRUE);
        rule.setValueFrom(defaultRule);
        
        /* copy the bandwidth controller indexes from the default rule */
        try{
            rule.setPreUpBWCIdx(defaultRule.getPreUpBWCIdx());
            rule.setPreDownBWCIdx(defaultRule.getPreDownBWCIdx());
            if (rule.getPostBreachAccessMode() != 3){
                rule.setPostUpBWCIdx(defaultRule.getPostUpBWCIdx());
                rule.setPostDownBWCIdx(defaultRule.getPostDownBWCIdx());
            }
        }
        catch (ItemNotFoundException ex){
            throw new RuntimeException(ex);
        }
        
        try{
            if (defaultRule.isPostBeachNotificationEnabled()) {
                rule.setPostBreachNotification(rule.getPostBreachNotification());
            } else { 
                rule.disablePostBreachNotification();
            }
            
            return rule;

        }
        catch (PolicyInconsistencyException ex){
            logcat.error("Notification does not exis", ex);
            throw new RuntimeException("Notification does not exist");
        }
	

    }

    
    /**
     * <p>Clones the ServiceRule with all its sub component</p>
     */
    public Object clone()
    {
        // The constructor builds a full set of fresh slots, which the next lines replace with
        // clones of this instance's rules and flag lists, so the copy's defined slots match this
        // one's.
        ServiceRule copy = new ServiceRule(resourceProvider);
        copy.defaultRule = (Rule)defaultRule.clone();
        copy.timeframeRules = (RuleArray)timeframeRules.clone();
		copy.ruleFrames = (RuleArray)ruleFrames.clone();
        copy.isTimeframeRuleDefined = (PrimitiveList)isTimeframeRuleDefined.clone();
		copy.isRuleframeRuleDefined = (PrimitiveList)isRuleframeRuleDefined.clone();
        copy.packageIndex = packageIndex;
        // Called after the fields are replaced, so the policy reaches the cloned rules rather than
        // the discarded fresh ones.
        copy.setPolicy(m_policy);
        return copy;
    }

    /**
     * Must read fields in exactly the order toStream writes them; the rule-frame section is
     * present only for the global rule package, otherwise ruleFrames and its flags keep their
     * constructor state, all undefined.
     */
    public void fromStream(BufferedReader in, Formatter f) throws ImportExportException 
    {
        f.readChildSeparator(in);

        f.parse(in, defaultRule, "default_rule");
        f.parse(in, timeframeRules, "rule_array");
        BasicObject.parseListValue(isTimeframeRuleDefined, in, f, 
                "is_timeframe_rule_defined");
        
        // Assigned directly, not through setPackageIndex, so the contained rules keep whatever
        // package index they parsed; its value decides whether a rule-frame section follows.
        packageIndex = BasicObject.parseIntValue(in, f, "package_index");
        
		if (packageIndex == Policy.GLOBAL_RULE_PACKAGE) 
		{
			f.parse(in, ruleFrames, "rule_frame_array");
			BasicObject.parseListValue(isRuleframeRuleDefined, in, f, 
                "is_ruleframe_rule_defined");
		}
	}
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    //  accessors 
    
    public Rule getDefaultRule()
    { return defaultRule; }

    /**
     * For an undefined timeframe, for example index 2 with its flag false, the default rule itself
     * is returned, so changing the result changes the default for every undefined frame.
     */
    public Rule getRuleForTimeFrame(int timeFrameIndex)
    { 
        if (!isTimeFrameRuleDefined(timeFrameIndex)) 
        { 
            return getDefaultRule(); 
        }
        
        return timeframeRules.getAt(timeFrameIndex); 
    }

	/**
	 * Same fallback for rule frames: the default rule comes back when the rule-frame flag is
	 * false.
	 */
	public Rule getRuleForRuleFrame(int timeFrameIndex)
    { 
        if (!isRuleFrameRuleDefined(timeFrameIndex)) 
        { 
            return getDefaultRule(); 
        }
        
        return ruleFrames.getAt(timeFrameIndex); 
    }
	
    public Rule getRuleForTimeFrame(TimeFrame timeFrame)
    { return getRuleForTimeFrame(timeFrame.getIntValue()); }

	public Rule getRuleForRuleFrame(RuleFrame ruleFrame)
    { return getRuleForRuleFrame(ruleFrame.getIntValue()); }
	
	
    public String getServiceName()
    { 
        // The name lives on the default rule; setServiceName keeps every slot in step with it.
        return defaultRule.getServiceName();
    }
    
    public boolean isDefaultServiceRule()
    {
        // Compares against the default service of the provider's current policy, not against
        // m_policy.
        return getServiceName().equals(resourceProvider.getPolicy().getServiceList().getDefaultService().getName());
    }
    
    public boolean isTimeFrameRuleDefined(int timeFrameIndex)
    { 
        PrimitiveList  list = isTimeframeRuleDefined;
        Boolean obj    = (Boolean)list.get(timeFrameIndex);
        return obj.booleanValue(); 
    }
	
	public boolean isRuleFrameRuleDefined(int ruleFrameIndex)
	{
	  PrimitiveList  list = isRuleframeRuleDefined;
	  Boolean obj         = (Boolean)list.get(ruleFrameIndex);
	  return obj.booleanValue(); 
	}

    public boolean isTimeFrameRuleDefined(TimeFrame timeFrame)
    { return isTimeFrameRuleDefined(timeFrame.getIntValue()); }
	
	public boolean isRuleFrameRuleDefined(RuleFrame timeFrame)
    { return isRuleFrameRuleDefined(timeFrame.getIntValue()); }
	
    
    /**
     * Does nothing for an undefined timeframe; otherwise releases the slot rule and clears its
     * flag, while the slot object stays in timeframeRules to be overwritten by the next add.
     */
    public void removeTimeFrameRule(TimeFrame timeFrame)
    { 
        if (!isTimeFrameRuleDefined(timeFrame)) { return; }
        
        int idx = timeFrame.getIntValue();
        
        // The flag is known to be set here, so this returns the slot and never the default rule.
        Rule rule = getRuleForTimeFrame(timeFrame);
        
        rule.remove();
        
        PrimitiveList  list = isTimeframeRuleDefined;
        list.set(idx, Boolean.FALSE);
    }  

	public void removeRuleFrameRule(RuleFrame timeFrame)
    { 
        if (!isRuleFrameRuleDefined(timeFrame)) { return; }
        
        int idx = timeFrame.getIntValue();
        
        Rule rule = getRuleForRuleFrame(timeFrame);
        
        rule.remove();
        
        PrimitiveList  list = isRuleframeRuleDefined;
        list.set(idx, Boolean.FALSE);
    }  


    /**
     * Applied to the default rule and to every slot, defined or not, so a slot added later already
     * carries the index.
     */
    public void setPackageIndex(int packageIndex )
    { 
        this.packageIndex = packageIndex; 
        defaultRule.setPackageIndex(packageIndex);
        timeframeRules.setPackageIndex(packageIndex);
		ruleFrames.setPackageIndex(packageIndex);
    }
    
    /**
     * Only the default rule and defined timeframe slots get the new mode; undefined timeframe
     * slots and all rule-frame slots are left as they are.
     */
    public void setQuotaManagmentMode(int quotaMode)
    {
        defaultRule.setQuotaManagmentMode(quotaMode);
        
        for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();) {
            final TimeFrame timeFrame = (TimeFrame) iter.next();
            if (isTimeFrameRuleDefined(timeFrame))
            {
                Rule rule = getRuleForTimeFrame(timeFrame);
                rule.setQuotaManagmentMode(quotaMode);
            }
        }
    }

    /**
     * Renames every slot, defined or not, so the slots always match the name read from the default
     * rule.
     */
    public void setServiceName(String newServiceName)
    { 
        defaultRule.setServiceName(newServiceName);
        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
            Rule rule = timeframeRules.getAt(tfIdx);
           rule.setServiceName(newServiceName);
        }
		 for (int tfIdx = 0; tfIdx < Policy.MAX_RULEFRAMES; tfIdx++) {
            Rule rule = ruleFrames.getAt(tfIdx);
           rule.setServiceName(newServiceName);
        }
    }

    /**
     * Write order is the reverse contract of fromStream; the rule-frame section appears only when
     * packageIndex equals Policy.GLOBAL_RULE_PACKAGE.
     */
    public void toStream(PrintStream out, Formatter f)
    { 
        f.writeChildSeparator(out);
        
        f.format(out, defaultRule, "default_rule");
        f.format(out, timeframeRules, "rule_array");
        BasicObject.formatValue(out, f, isTimeframeRuleDefined,
            "is_timeframe_rule_defined");
        
        BasicObject.formatValue(out, packageIndex, "package_index");
        
  		if (packageIndex == Policy.GLOBAL_RULE_PACKAGE) 
        {
   			f.format(out, ruleFrames, "rule_frame_array");
			  BasicObject.formatValue(out, f, isRuleframeRuleDefined,
      		   "is_ruleframe_rule_defined");
		  }
		  
    }


    public String toString()
    {
        // Produces, for example, ServiceRule[package=3,service="web"]; validateObject uses this
        // string as a duplicate key, so two rules with the same package index and service name
        // collide.
        String str = "ServiceRule[" + "package=" + packageIndex + ","
                        + "service=" + "\"" + getServiceName() + "\"]" ;
        return str;
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Default serialization skips the transient m_policy and resourceProvider, so both are
        // null after reading and m_policy stays null until setPolicy is called.
        ois.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }
    
    
    /**
     * Releases the default rule and each defined timeframe slot; because getRuleForTimeFrame
     * returns the slot for defined frames, the default rule is released only once.
     */
    protected void remove()
    {
        defaultRule.remove();
        for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();) {
            final TimeFrame timeFrame = (TimeFrame) iter.next();
            if (isTimeFrameRuleDefined(timeFrame)) 
            { 
                Rule rule = getRuleForTimeFrame(timeFrame);
                rule.remove();
            }
        }
    }
    
    protected void renameServiceName(String oldServiceName, String newServiceName)
    {
        String currentServiceName = getServiceName();
        // Renames only on an exact, case-sensitive match with the current service name.
        if (currentServiceName.compareTo(oldServiceName) == 0) {
            logcat.debug("ServiceRule renaming service " + oldServiceName + 
                " to " + newServiceName);
            setServiceName(newServiceName);
        }
    }
    
    
    protected void setPolicy(Policy policy)
    { 
        m_policy = policy;
        defaultRule.setPolicy(m_policy);
        timeframeRules.setPolicy(m_policy);
		ruleFrames.setPolicy(m_policy);
    }

    protected void validateObject(HashMap usedServiceRuleList)
        throws DuplicateItemException, ItemNotFoundException
    {
        // A null map skips the duplicate check; otherwise the toString key is registered, so a
        // second rule with the same package and service in the same map fails.
        if (usedServiceRuleList != null) {
            String str = toString();
            if (usedServiceRuleList.containsKey(str)) { 
            
                throw new DuplicateItemException("ServiceRule already in ServiceRuleArray"); 
            }
            usedServiceRuleList.put(str, str);
        }
            
        // Needs m_policy to be set; the service name must exist in that policy's service list,
        // otherwise ItemNotFoundException is thrown.
        ServiceArray serviceList = m_policy.getServiceList();
        String serviceName = getServiceName();
        if (!serviceList.contains(serviceName)) {
            throw new ItemNotFoundException("ServiceRule: service \"" 
                + serviceName + "\" is not defined in the ServiceRuleArray");
        }
    }

    /**
     * <p>Returns an iterator over the defined timeframe rules</p>
     */
    public Iterator iterateTBRules() {
        // Keeps only slots whose timeframe flag is set; chain ignores its argument and returns
        // this same filter.
        Filter definedTBRulesFilter = new  Filter(){
            public boolean accept(Object obj) {
                Rule rule = (Rule)obj;
                if (isTimeFrameRuleDefined(rule.getTimeFrame())){
                    return true;
                }

                return false;
            }

            public Filter chain(Filter filterTobeChained) {
                return this;
            }
        };

        // Walks all MAX_TIMEFRAMES slots and lets the filter drop the undefined ones.
        return new FilteredIterator(timeframeRules.asList(), definedTBRulesFilter);
    }

    /**
     * <p>Returns an iterator over the defined ruleframe rules</p>
     */
    public Iterator iterateRFRules() {
        Filter definedRFRulesFilter = new  Filter(){
            public boolean accept(Object obj) {
                Rule rule = (Rule)obj;
                if (isRuleFrameRuleDefined(rule.getRuleFrame())){
                    return true;
                }

                return false;
            }

            public Filter chain(Filter filterTobeChained) {
                return this;
            }
        };

        return new FilteredIterator(ruleFrames.asList(), definedRFRulesFilter);
    }
    
    /**
     * <p>Returns an iterator over the default rule followed by the defined timeframe rules</p>
     */
    public Iterator iterateRules() {
        List tfRulesList = timeframeRules.asList();
        // The default rule goes first, then every timeframe slot; with only slot 1 flagged,
        // iteration yields the default rule, then slot 1.
        List rules = new ArrayList(1 + tfRulesList.size());
        rules.add(getDefaultRule());
        rules.addAll(tfRulesList);

        Filter rulesFilter = new  Filter(){
            public boolean accept(Object obj) {
                Rule rule = (Rule)obj;
                // The default rule passes on isDefaultRule alone; a slot passes only when its
                // timeframe flag is set.
                if (rule.isDefaultRule() || isTimeFrameRuleDefined(rule.getTimeFrame())) {
                    return true;
                }

                return false;
            }

            public Filter chain(Filter filterTobeChained) {
                return this;
            }
        };

        return new FilteredIterator(rules, rulesFilter);
    }

    protected void validateLimitationOfPeriodicCounterNotificationPerPackage() {
        // the default rule stands in for every undefined timeframe; validate it only once
        boolean isDefaultRuleWasChecked = false;
        // Trace with slot 1 defined and slots 0 and 2 undefined: index 0 checks the default rule
        // and sets the flag, index 1 checks slot 1, and index 2 is skipped because it is the
        // already-checked default.
        for (int tfIdx = 0; tfIdx < Policy.MAX_TIMEFRAMES; tfIdx++) {
            Rule rule = getRuleForTimeFrame(tfIdx);
            if (rule != null && (!isDefaultRuleWasChecked || rule != getDefaultRule())) {
                rule.validateLimitationOfPeriodicCounterNotificationPerPackage();
                // Turns true the first time the default rule is validated and never turns back.
                isDefaultRuleWasChecked |= rule == getDefaultRule();
            }
        }
    }
}
