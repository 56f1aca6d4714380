/*
 * Builds the console text shown for policy rules. Two factory methods pick a concrete viewable
 * wrapper for a tree node, and the subclasses then call getDescription and getName with the rule
 * they wrap. getDescription runs a fixed series of checks (global-package default, disabled,
 * blocked, redirected). If none applies, it joins a pre-breach control text, a quota text and a
 * post-breach text, all drawn from resource strings. ToS details are rendered gray inside an HTML
 * font tag. Package, controller and service lookups that fail are logged and rethrown unchecked.
 * The two frame indexes are set only by the second factory and are read back through their
 * getters.
 */
package com.lorsaza.apps.console.model;

import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.GlobalController;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.RuleFrame;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.infra.util.ResourceManager;

import java.util.Iterator;

import org.apache.log4j.Category;

public abstract class ViewableRuleAbstract
{
    /**
     * These pieces are used by createTag to build markup such as <font color="gray">...</font>.
     */
    private static final String ATTR_COLOR = "color";
    private static final String COLOR_GRAY = "gray";
    private static final char TAG_CLOSE = '>';
    private static final String TAG_FONT = "font";
    private static final String TAG_HTML = "<html>";
    private static final char TAG_OPEN = '<';

    /**
     * The logger is package-visible, so subclasses in this package log through the same category.
     */
    static Category logcat = Category.getInstance(ViewableRuleAbstract.class);

    /**
     * Index of the time frame whose name ViewableTBRule shows. Only the two-argument
     * getViewableRule sets it; otherwise it stays 0.
     */
    private int timeFrameIdx;
    /**
     * Rule-frame index copied from the tree node for rule-frame rules and returned by
     * getRuleFrame.
     */
    private int ruleFrameIdx;

    /**
     * Resolves a resource key to localized text through the default resource manager. Most visible
     * wording comes from here.
     */
    private static String getMsg(String key)
    {
        return ResourceManager.getDefault().getFactory().getResourceString(key);
    }

    /**
     * Chooses the wrapper by the node's runtime type, testing GlobalController before
     * BWController, so a node matching both gets the global view. Anything that is not a Rule is
     * cast to ServiceRule. A node of none of these types raises a ClassCastException, which is
     * logged and turned into a null result. Policy and direction reach only ViewableGc.
     */
    protected static ViewableRule getViewableRule(Object node,
            Policy policy,
            int direction)
    {
        try
        {
            ViewableRule viewableRule = null;
            if (node instanceof GlobalController)
                viewableRule = new ViewableGc((GlobalController) node,
                                              policy,
                                              direction);
            else if (node instanceof BWController)
                viewableRule = new ViewableBwc((BWController) node);
            else if (node instanceof Rule)
                viewableRule = new ViewableTBRule((Rule) node);
            else
                viewableRule = new ViewableServiceRule((ServiceRule) node);
            return viewableRule;
        }
        catch (ClassCastException exception)
        {
            logcat.error(exception.getMessage(), exception);
            return null;
        }
    }

    /**
     * Factory for rule-tree nodes. A Rule flagged as a rule frame gets ViewableRFRule with the
     * node's rule-frame index, and any other Rule gets ViewableTBRule with the node's time-frame
     * index. Each index is written into the private field through a cast to this class. A non-Rule
     * is cast to ServiceRule, and a failed cast is logged and yields null.
     */
    protected static ViewableRule getViewableRule(Object rule, RuleTreeTableNode node)
    {
    	try
        {
    		ViewableRule viewableRule = null;
    		if (rule instanceof Rule) {
    			if(((Rule)rule).isRuleFrame()) {
    				viewableRule = new ViewableRFRule((Rule)rule); 
    				((ViewableRuleAbstract)viewableRule).ruleFrameIdx = node.getRuleFrame();
    			}
    			else{
    				viewableRule = new ViewableTBRule((Rule) rule);
    				((ViewableRuleAbstract)viewableRule).timeFrameIdx = node.getTimeFrame();
    			}
    		}
            else
                viewableRule = new ViewableServiceRule((ServiceRule) rule);
    		node.isTimeBasedRule();
            return viewableRule;
        }
        catch (ClassCastException exception)
        {
            logcat.error(exception.getMessage(), exception);
            return null;
        }
    }
    
    private String asColor(String text, String color)
    {
        return createTag(TAG_FONT, ATTR_COLOR, color, text);
    }

    private String asGray(String text)
    {
        return asColor(text, COLOR_GRAY);
    }

    /**
     * Produces the bracketed gray text for one direction's ToS markers. For example, an upstream
     * marker named N with no downstream marker gives "Upstream N", returned as <font
     * color="gray">[Upstream N]</font>.
     */
    private String createActionDesc(BWController upBwc, BWController downBwc,
            ToSMarker upTos, ToSMarker downTos)
    {
        String upTosStr = tosToString("Upstream ", upTos);
        String downTosStr = tosToString("Downstream ", downTos);

        String controlDesc = formatList(new String[]{upTosStr,
                                                downTosStr});
        // This is empty when both ToS markers are null; then no brackets or font tag are emitted.
        if ((controlDesc == null) || (controlDesc.length()==0))
            return "";
        else
        {    
            return asGray(enclose(controlDesc));
        }   
    }

    /**
     * Builds an opening tag with one quoted attribute, then the text, then the closing tag. For
     * example, ("font", "color", "gray", "[x]") gives <font color="gray">[x]</font>.
     */
    private String createTag(String tag, String attrKey, String attrValue,
            String text)
    {
        return new StringBuilder(encloseTag(new StringBuilder(tag).append(" ").append(
                attrKey).append("=\"").append(attrValue).append("\"").toString())).append(
                text).append(encloseTag(new StringBuilder().append("/").append(tag).toString())).toString();
    }

    private String enclose(String text)
    {
        return new StringBuilder().append('[').append(text).append(']').toString();
    }

    private String encloseTag(String tag)
    {
        return new StringBuilder().append(TAG_OPEN).append(tag).append(TAG_CLOSE).toString();
    }

    /**
     * Joins the non-null entries with the localized delimiter. The delimiter goes before every
     * non-null entry past index 0, so [null, "b"] yields the delimiter followed by "b", and [null,
     * null] yields an empty string.
     */
    private String formatList(String[] args)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int argIdx = 0; argIdx < args.length; argIdx++)
        {
            String str = args[argIdx];
            if (str != null)
            {
                if (argIdx > 0)
                    stringBuilder.append(getMsg("rule.description.delimiter"));
                stringBuilder.append(str);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Shows a one-based frame number between the localized start and end markers, preceded by a
     * space, so rule-frame index 0 is shown as 1.
     */
    private String getRuleFrame(Rule rule)
    {
        String ruleFrame = new StringBuilder(" ").append(getMsg("rule.description.ruleFrame.start")).
        append(" ").append(rule.getRuleFrameIndex()+1).append(getMsg("rule.description.ruleFrame.end")).
        toString();
        return (ruleFrame);
    }
    
    /**
     * The checks run in a fixed order and the first match wins. The disabled check is skipped for
     * default rules and for rule-frame rules. For example, an enabled non-default rule with
     * pre-breach mode 0 shows the block message whatever its quota. Otherwise the pre-breach text,
     * which already ends with a delimiter, is followed by the quota and post-breach text.
     */
    private String getDescBody(Rule rule)
    {
        // A default rule gets the inactive message only when every time frame of its service has a
        // non-default rule in state 1.
        if (rule.isDefaultRule() && isAllTbRulesEnabled(rule))
            return getMsg("rule.description.defaultRuleInactive");
        
        if (!rule.isDefaultRule() && isDisabled(rule)&& !rule.isRuleFrame())
            return getMsg("rule.description.tfDisabled"); 
        
        if (isPreBlocked(rule))
            return getMsg("rule.description.block");

        if (isPreRedir(rule))
            return getMsg("rule.description.blockRedirect");
        
        if(isRedirected(rule))
            return getMsg("rule.description.redirect");

        return new StringBuilder(String.valueOf(getPreBreachDesc(rule))).append(getQmAndPostBreachDesc(rule)).toString();
    }

    private String getStartBodyName(){
    	
    	return getMsg("rule.common.name.start");
    }
    
    private String getEndBodyName(){
    	
    	return getMsg("rule.common.name.end");
    }
    
    /**
     * Maps the post-breach access mode to a message. Mode 0 gives breachBlock, 1 gives
     * breachControlled plus the post-breach ToS text, and 2 gives breachBlockRedirect. Any other
     * mode gives the Redirect message if the rule is post-redirected, and breachNoChange if it is
     * not.
     */
    private String getPostBreachDesc(Rule rule)
    {
        switch(rule.getPostBreachAccessMode())
        {
        case 0:
            return getMsg("rule.description.breachBlock");
        case 1:
            return new StringBuilder(String.valueOf(getMsg("rule.description.breachControlled"))).append(" ").
            append(getPostControlDesc(rule)).toString();
        case 2:
            return getMsg("rule.description.breachBlockRedirect");
        default:
            if(rule.isPostRedirected()){
                return getMsg("rule.description.Redirect");
            }
        }
        return getMsg("rule.description.breachNoChange");
    }
    
    private String getPostControlDesc(Rule rule)
    {
        // Both controller lookups run before the text is built, so an index not found in the
        // package's controller array ends in a RuntimeException.
        BWController upBwc = safeGetBwcForRule(rule, rule.getPostUpBWCIdx());
        BWController downBwc = safeGetBwcForRule(rule, rule.getPostDownBWCIdx());
        ToSMarker upTos = rule.getPostBreachUpstreamTos();
        ToSMarker downTos = rule.getPostBreachDownstreamTos();

        return createActionDesc(upBwc, downBwc, upTos, downTos);
    }
    
    /**
     * The result always ends with the delimiter, so getDescBody can append the quota text straight
     * after it. With no ToS markers it is just the control label, a space and the delimiter.
     */
    private String getPreBreachDesc(Rule rule)
    {
        return new StringBuilder(String.valueOf(getMsg("rule.description.control"))).append(" ").
        append(getPreControlDesc(rule)).append(getMsg("rule.description.delimiter")).toString();
    }
    
    private String getPreControlDesc(Rule rule)
    {
        BWController upBwc = safeGetBwcForRule(rule, rule.getPreUpBWCIdx());
        BWController downBwc = safeGetBwcForRule(rule, rule.getPreDownBWCIdx());
        ToSMarker upTos = rule.getPreBreachUpstreamTos();
        ToSMarker downTos = rule.getPreBreachDownstreamTos();

        return createActionDesc(upBwc, downBwc, upTos, downTos);
    }
    
    private String getQmAndPostBreachDesc(Rule rule)
    {
         // When none of the upstream, downstream or session buckets is limited, only the
         // unlimited-quota message is shown and the post-breach part is left out.
         if(isUsageUnlimited(rule))
          return  getMsg("rule.description.unlimitedQuota");   
         
         return new StringBuilder(String.valueOf(getQmDescription(rule))).
         append(getMsg("rule.description.delimiter")).
         append(getPostBreachDesc(rule)).
         toString();
    }

    /**
     * Chooses external or periodic replenishment wording from the rule's quota-management flag.
     */
    private String getQmDescription(Rule rule)
    {
        if(rule.isExternalQuotaManagment())
            return getMsg("rule.description.externalReplenish");    
        return getMsg("rule.description.periodicReplenish");    
    }

    /**
     * Finds the service rule that owns this rule by looking up the rule's service name in its
     * package. A not-found lookup is logged and rethrown as a RuntimeException.
     */
    private ServiceRule getServiceRule(Rule defRule)
    {
        try
        {
            return defRule.getPackage().getRule(defRule.getServiceName());
        }
        catch (ItemNotFoundException exception)
        {
            logcat.error(exception.getMessage(), exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Returns true only if no time frame in TimeFrame.VALUES falls back to the default rule and
     * every mapped rule has state 1.
     */
    private boolean isAllTbRulesEnabled(Rule defRule)
    {
        ServiceRule serviceRule = getServiceRule(defRule);
        Rule rule;
        for(Iterator tfIter = TimeFrame.VALUES.iterator();tfIter.hasNext();)
        {
            rule = serviceRule.getRuleForTimeFrame((TimeFrame)tfIter.next());
            if(rule.isDefaultRule() || rule.getState()!=1)
                return false;
        }
        return true;
    }
    
    /**
     * Works like isAllTbRulesEnabled over RuleFrame.VALUES, but checks only that no frame falls
     * back to the default rule; rule state is not examined.
     */
    private boolean isAllRuleFramesEnabled(Rule defRule)
    {
        ServiceRule serviceRule = getServiceRule(defRule);
        Rule rule;
        for(Iterator tfIter = RuleFrame.VALUES.iterator();tfIter.hasNext();)
        {
            rule = serviceRule.getRuleForRuleFrame((RuleFrame)tfIter.next());
            if(rule.isDefaultRule())
                return false;
        }
        return true;
    }

    /**
     * State 0 counts as disabled; every other state does not.
     */
    private boolean isDisabled(Rule rule)
    {
        if(rule.getState()==0)
            return true;
        return false;
    }

    /**
     * Pre-breach access mode 0 selects the block message in getDescBody.
     */
    private boolean isPreBlocked(Rule rule)
    {
        if(rule.getPreBreachAccessMode()==0)
            return true;
        return false;
    }
    
    /**
     * Pre-breach access mode 2 selects the block-and-redirect message in getDescBody.
     */
    private boolean isPreRedir(Rule rule)
    {
        if(rule.getPreBreachAccessMode()==2)
            return true;
        return false;
    }
    
    
    private boolean isRedirected(Rule rule){
    	return (rule.isRedirected());
    }
    
    /**
     * One limited bucket among the three is enough to show the quota and post-breach text.
     */
    private boolean isUsageUnlimited(Rule rule)
    {
        if(!(rule.getUpQuotaBucket().isLimited() || 
                rule.getDownQuotaBucket().isLimited() ||
                rule.getSessionQuotaBucket().isLimited()))
            return true;
        return false;
    }

    private BWController safeGetBwc(BWControllerArray bwcs, int bwcIdx)
    {
        try
        {
            return bwcs.getAt(bwcIdx);
        }
        catch (ItemNotFoundException exception)
        {
            logcat.error(exception.getMessage(), exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Resolves a controller index against the controller array of the rule's own package. Both the
     * package lookup and the index lookup turn not-found into a RuntimeException.
     */
    private BWController safeGetBwcForRule(Rule rule, int bwcIdx)
    {
        com.lorsaza.apps.engage.policy.Package pkg = safeGetPackage(rule);
        BWControllerArray bwcs = pkg.getBWControllers();
        BWController bwc = safeGetBwc(bwcs, bwcIdx);

        return bwc;
    }

    private com.lorsaza.apps.engage.policy.Package safeGetPackage(Rule rule)
    {
        try
        {
            return rule.getPackage();
        }
        catch (ItemNotFoundException exception)
        {
            logcat.error(exception.getMessage(), exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Returns null for a missing marker, so formatList drops that entry instead of printing the
     * prefix alone.
     */
    private String tosToString(String prefix, ToSMarker tos)
    {
        return (tos == null) ? null : new StringBuilder(String.valueOf(prefix)).append(tos.getName()).toString();
    }

    /**
     * Rules in the global rule package are handled first. Their default rule shows the all-enabled
     * message when every rule frame has its own rule, and an empty string otherwise. Rule-frame
     * rules outside the global package get the one-based frame suffix. Every other rule is <html>
     * followed by the body.
     */
    protected String getDescription(Rule rule)
    {
    	if(safeGetPackage(rule).getPackageIndex() == Policy.GLOBAL_RULE_PACKAGE)
    	{
    	  if (rule.isDefaultRule() && isAllRuleFramesEnabled(rule))
              return new StringBuilder(TAG_HTML).append(getMsg("rule.description.ruleframe.allEnabled")).toString();
    	  else if(rule.isDefaultRule())
    		  return "";
    	}
        if(rule.isRuleFrame() && safeGetPackage(rule).getPackageIndex() != Policy.GLOBAL_RULE_PACKAGE)
        	return new StringBuilder(TAG_HTML).append(getDescBody(rule)).
        		append(getRuleFrame(rule)).toString();
        return new StringBuilder(TAG_HTML).append(getDescBody(rule)).toString();
    }

    /**
     * A global rule's service name is wrapped in the localized start and end markup after <html>.
     * Other rules show the plain service name.
     */
    protected String getName(Rule rule)
    {
        String name = rule.getServiceName();
        if (rule.isGlobalRule())
        {
        	String formattedName = new StringBuilder(TAG_HTML).append(getStartBodyName()).append(name).append(getEndBodyName()).
                toString();
            return formattedName;
        }
        return name;
    }

    /**
     * This is 0 unless the two-argument factory set it.
     */
    protected int getTimeFrame()
    {
        return timeFrameIdx;
    }
    
    protected int getRuleFrame()
    {
        return ruleFrameIdx;
    }
}
