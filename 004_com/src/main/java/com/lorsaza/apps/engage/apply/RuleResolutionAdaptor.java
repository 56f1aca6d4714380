/*
 * Builds the table that maps each (package, service, time frame) key to a rule peer index. The
 * constructor first collects an explicit map from each package's service rules, picks the active
 * rule per time frame and gives out per-package counters for periodic conditional redirects. It
 * then asks the package's RuleSetAdaptor finder for the peer index. Next, a depth-first iterator
 * walks every package × service × time frame combination, resolving each key through the service's
 * parent chain, and feeds the entries to IpPrefixLUTOptimalPopulator. The resulting IPPrefixLUT
 * has its match-all range split into two halves and is exposed read-only through getRuleResMap.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.foundations.IPPrefixLUT;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.framework.commons.IPRange;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

public class RuleResolutionAdaptor 
{
	public static final Category logcat = Category.getInstance(RuleResolutionAdaptor.class);
	private final Policy policy;
	private final PackageArray packages;
	private final ServiceArray services;
	private final RuleSetAdaptor ruleSetAdaptor;
	/**
	 * Not final because it is assigned from the explicit map after the other fields are set;
	 * getRuleResMap only ever wraps this table.
	 */
	private IPPrefixLUT ruleResMap;
	

	/**
	 * Builds the rule resolution lookup table for the given packages and services.
	 */ 
	public RuleResolutionAdaptor (Policy _policy,
			PackageArray packages,
			ServiceArray services,
			RuleSetAdaptor ruleSetAdaptor) throws ApplyException
	{
		this.policy = _policy;
		this.packages = packages;
		this.services = services;
		this.ruleSetAdaptor = ruleSetAdaptor;
		// Order matters: optimizeLUTContents resolves every key through the explicit map, so that
		// map must be complete first, and both steps read the fields assigned just above.
		Map explicitRuleMap = buildExplicitRuleMapping();
		ruleResMap              = optimizeLUTContents(explicitRuleMap);
	}

	/**
	 * Any failure to find a service named by a service rule, or any duplicate key, aborts the
	 * build with ApplyException.
	 */
	private Map buildExplicitRuleMapping() throws ApplyException
	{
		boolean	isDebugEnabled = logcat.isDebugEnabled();
		IPPrefixLUT explicitRuleMap = new IPPrefixLUT();
		explicitRuleMap.setConsolidateEntries(false);

		for (Iterator pkgIter=packages.iterator();pkgIter.hasNext();)
		{
			com.lorsaza.apps.engage.policy.Package pkg = 
				(com.lorsaza.apps.engage.policy.Package)pkgIter.next();
			if (isDebugEnabled)
			{
				logcat.debug("pkg idx= "+(pkg.getNumericId())+
						", explicit rule map size is "+explicitRuleMap.size());
			}

			// Per package map for the respective redirections provided by periodic probe frequency
      HashMap<Integer,Integer> periodicConRedirect2Counter = new HashMap<Integer,Integer>();

      // I need a finder for the package.
			RuleSetAdaptor.PackageRuleFinder ruleIdxFinder = 
				ruleSetAdaptor.getPackageRuleFinder(pkg);
			ServiceRuleArray serviceRules = pkg.getServiceRuleList();
			for (Iterator srvRuleIter = serviceRules.iterator();
					srvRuleIter.hasNext();)
			{
				ServiceRule srvRule = (ServiceRule)srvRuleIter.next();
				// A fresh time-frame iterator is taken for each service rule, so every rule is
				// checked against all time frames.
				Iterator iter=TimeFrame.VALUES.iterator();
				try
				{
					String srvName = srvRule.getServiceName();
					int srvIdx = services.getIndexOfItem(srvName);
					Service service = services.getAt(srvIdx);

					for (;iter.hasNext();)
					{

						TimeFrame timeFrame = (TimeFrame)iter.next();	

						// We need to get the active rule for each time frame so we can get
						// the conditional redirect parameters.
						//
						Rule rule = getActiveRuleForTimeFrame(srvRule,timeFrame);
						// A time frame with neither an active specific rule nor an active default
						// rule gets no explicit key; findRuleIdx later resolves it through a
						// parent service.
						if (rule == null) 
						  continue;
						
						int preConRedirectIndex = rule.getPreConditionalRedirectIndex();
						int postConRedirectIndex = rule.getPostConditionalRedirectIndex();
						
						// Pre and post indexes share one per-package map, so the same redirect
						// index gets the same counter wherever it appears in that package.
						int preConRedirectCounter  = updateRedirectHashAndReturnCounter(policy, periodicConRedirect2Counter, preConRedirectIndex);
						int postConRedirectCounter = updateRedirectHashAndReturnCounter(policy, periodicConRedirect2Counter, postConRedirectIndex);
								
						if (isDebugEnabled)
						{
						  logcat.debug("periodicConRedirect2Counter.size()= "+periodicConRedirect2Counter.size()+
						                ", Set preConRedirectCounter= "+preConRedirectCounter+", postConRedirectCounter= "+postConRedirectCounter+
						                " to "+rule.toString()+" in package "+pkg.toString());
						}
						Integer ruleIndex = 
							ruleIdxFinder.findPeer(rule,preConRedirectCounter,postConRedirectCounter);
						// A second mapping for the same package, service and time frame makes
						// addResKey throw.
						addResKey(explicitRuleMap, pkg, service, timeFrame, ruleIndex);
					}
				} 
				catch (ItemNotFoundException e)
				{
					logcat.error(e);
					throw new ApplyException("Failed to build rule resolution mapping.");
				}
			}
		}

		return explicitRuleMap;
	}
	
	/**
	 * Periodic redirect indexes get counters in first-seen order starting at 0. New indexes are
	 * accepted while the map holds at most 8 entries, so counters run 0 through 8. Once 9 indexes
	 * are stored, every periodic index, even one already mapped, gets 255 and an error is logged.
	 * Non-periodic indexes always get 255.
	 */
	private int updateRedirectHashAndReturnCounter(Policy policy, HashMap<Integer, Integer> periodicConRedirect2Counter, int conRedirectIndex)
  {
    if (SubscriberRedirection.isPeriodicallyActivationFrequency(policy, conRedirectIndex))
      {
        if (periodicConRedirect2Counter.size() <= 8)
          {
            Integer conditionalRedirectKeyIndex = new Integer(conRedirectIndex);
            Integer counterValue = periodicConRedirect2Counter.get(conditionalRedirectKeyIndex);
            if (counterValue == null)
              {
                // NOTE !!!
                // Always use counter indexing starting at zero.
                counterValue = new Integer (periodicConRedirect2Counter.size());
                periodicConRedirect2Counter.put(conditionalRedirectKeyIndex,counterValue);
              }
            // We have a counter so we are done.
            return counterValue.intValue();
          }
        else
        {
          logcat.error("conRedirectIndex= "+conRedirectIndex+"periodicConRedirect2Counter.size()= "+periodicConRedirect2Counter.size()+" Reached the limit of conditional redirect notification with periodic method");
        }
      }
    return RulePeer.DEFAULT_CONDITIONAL_REDIRECT_COUNTER;
  }

	private Rule getActiveRuleForTimeFrame(ServiceRule srvRule, TimeFrame timeFrame)
	{
	  Rule rule = srvRule.getRuleForTimeFrame(timeFrame);
	  // A rule counts as active unless its state is 0 or 3; the time-frame rule is preferred, then
	  // the default rule, then null.
	  if (rule.getState() != 0 && rule.getState() != 3) 
      return rule;
	  // Else check default rule
	  rule = srvRule.getDefaultRule();
	  if (rule.getState() != 0 && rule.getState() != 3) 
      return rule;
	  // Else no active default rule
	  return null;
	}

	/**
	 * Climbs from srv to its parents and returns the first explicit mapping for the same package
	 * and time frame. For example, a child service with no key of its own takes its parent's
	 * index. The climb stops at a negative parent id or a null service and then throws.
	 */
	private Integer findRuleIdx(Map explicitRuleMapping,
			Service srv,
			com.lorsaza.apps.engage.policy.Package pkg,
			TimeFrame tf) throws ApplyException, ItemNotFoundException
	{
		// This searches the hiearchy of services from the current service up
		// to the root service looking for the first rule.
		Service orgSrv = srv ;
		for (;;)
		{
			RuleResolutionKey key = new RuleResolutionKey(pkg,srv,tf);
			Integer ruleIdx = (Integer)explicitRuleMapping.get(key);
			if (ruleIdx!=null) return ruleIdx;
			int parentIdx = srv.getParentServiceNumericId();
			if (parentIdx<0 ||
					(srv = services.getAt(parentIdx)) == null)
				break;
		}
		String msg = "Failed to find a rule for service: package = "+
		pkg.getName()+", service = "+orgSrv.getName()+", time frame = "+
		tf.getIntValue();
	
		throw new ApplyException(msg);
	}
	
	private void addResKey(Map explicitRuleMap, 
			com.lorsaza.apps.engage.policy.Package pkg,
			Service srv, 
			TimeFrame tf, Integer ruleIdx) throws ApplyException
	{
		RuleResolutionKey key = new RuleResolutionKey(pkg,srv,tf);
		addResKey(explicitRuleMap,key,ruleIdx);

	}

	private void addResKey(Map explicitRuleMap, 
			RuleResolutionKey key,
			Integer ruleIdx) throws ApplyException
	{
		// The new value is already stored when a duplicate is detected; the exception then
		// abandons the whole build.
		Object oldVal = explicitRuleMap.put(key, ruleIdx);
		if (oldVal != null)
		{
			logcat.error("duplicate key mapping: key = "+key+", old val = "+oldVal+", new val = "+ruleIdx);
			throw new ApplyException("Error occured while preparing to apply.");
		}
	}
	public Map getRuleResMap()
	{
		// A read-only view, so callers cannot alter the table but still see it as it stands.
		return Collections.unmodifiableMap(ruleResMap);
	}
	
	public void printMapKeys(Map map)
	{
		for (Iterator iter=map.entrySet().iterator();iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
			// The debug check runs per entry, so with debug off the loop only iterates.
			if (logcat.isDebugEnabled()) logcat.debug(entry.getKey()+", "+entry.getValue());
		}
	}

	private IPPrefixLUT optimizeLUTContents(Map explicitRuleMap) 
	throws ApplyException
	{
		// The populator draws exactly one entry per package × service × time frame combination
		// from the iterator below.
		IpPrefixLUTOptimalPopulator pop = 
			new IpPrefixLUTOptimalPopulator(getDFSIterator(explicitRuleMap));

		IPPrefixLUT optimizedLut = pop.getIpPrefixLUT();

		// get rid of dummy allabove range if it exists and rearrange it so it
		// links to something left and something right.
		IPRange matchAll = IPRange.createFromSignificantBits(0L, (byte)0);
		// The /0 match-all range is replaced by two /1 halves carrying its value, and any half
		// that already has its own entry is left as is.
		if (optimizedLut.containsKey(matchAll,false))
		{
			Object val = optimizedLut.get(matchAll,false);
            // Now see if we can simply express the match all as something
			// pointing left and something pointing right.
			// Connect left
			IPRange firstLeft = IPRange.createFromSignificantBits(1L <<31,(byte)1);
			if (!optimizedLut.containsKey(firstLeft, false))
				optimizedLut.put(firstLeft, val);
			IPRange firstRight = IPRange.createFromSignificantBits(0<<31,(byte)1);
			if (!optimizedLut.containsKey(firstRight, false))
				optimizedLut.put(firstRight, val);
			optimizedLut.remove(matchAll);
		}

		return optimizedLut;
	}

	private IpPrefixLUTOptimalPopulator.DFSIterator getDFSIterator(final Map explicitRuleMap)
	{
		// Packages form the outer loop, services the middle and time frames the inner one. The
		// field initializers take the first package and service at creation, so only the time
		// frame is advanced on the first next().
		return new IpPrefixLUTOptimalPopulator.DFSIterator()
		{
			Iterator srvIter = services.iterator();
			Iterator pkgIter = packages.iterator();
			Iterator tfIter = TimeFrame.VALUES.iterator();
			com.lorsaza.apps.engage.policy.Package pkg =
				(com.lorsaza.apps.engage.policy.Package)pkgIter.next();
			Service srv = (Service)srvIter.next();
			TimeFrame tf;

			public Object next()
			{
				try
				{

					// Time frame first, then service, then package.
					if (tfIter.hasNext())
					{
						tf = (TimeFrame)tfIter.next();
					} else if (srvIter.hasNext())
					{
						srv = (Service)srvIter.next();
						tfIter = TimeFrame.VALUES.iterator();
						tf = (TimeFrame)tfIter.next();
					} else
					{
						pkg= (com.lorsaza.apps.engage.policy.Package)pkgIter.next();
						srvIter = services.iterator();
						srv= (Service)srvIter.next();
						tfIter = TimeFrame.VALUES.iterator();
						tf = (TimeFrame)tfIter.next();
					}
					RuleResolutionKey key =
						new RuleResolutionKey(pkg,srv,tf);
					Integer ruleIdx = findRuleIdx(explicitRuleMap, srv, pkg, tf);

					return createIPPrefixLUTEntry(key, ruleIdx);
				} catch (Exception e)
				{
					// Iterator.next cannot throw checked exceptions, so an unresolvable key from
					// findRuleIdx surfaces as a RuntimeException from the populator.
					throw new RuntimeException(e);
				}
			}

			public boolean hasNext()
			{
				// True while any of the three iterators has more, which matches the reset order in
				// next().
				if (srvIter.hasNext() || pkgIter.hasNext() ||
						tfIter.hasNext())
					return true;
				return false;
			}

			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}
	/**
	 * The key is both the map key and the IP range of the entry. The value is fixed, so setValue
	 * is refused.
	 */
	private IpPrefixLUTOptimalPopulator.IPPrefixLUTEntry createIPPrefixLUTEntry(final IPRange key,
			final Integer val)
	{
		return new IpPrefixLUTOptimalPopulator.IPPrefixLUTEntry()
		{
			public Object getKey()
			{
				return key;
			}
			public IPRange getIPRangeKey()
			{
				return key;
			}

			public Object getValue()
			{
				return val;
			}
			public Object setValue(Object val)
			{
				throw new UnsupportedOperationException();
			}
		};
	}
}
