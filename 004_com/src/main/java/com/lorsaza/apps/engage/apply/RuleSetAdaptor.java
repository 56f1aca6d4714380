/*
 * Builds a global, deduplicated table of rule descriptors from every package of a policy and gives
 * each distinct descriptor an integer id. The constructor walks each package's service rules
 * across all time frames and picks the rule active in each frame. It turns that rule into a
 * RulePeer carrying bandwidth-controller set indexes, a session counter, ToS marker ids and
 * conditional-redirect counters, all computed per package. Peers are keys of a TreeMap whose
 * comparator decides which peers count as the same rule, so peers that compare equal share one id.
 * Afterwards the map, a list indexed by id, and a per-package finder that rebuilds a peer and
 * looks up its id are exposed.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.foundations.IDPool;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;
import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.TimeFrame;
import com.lorsaza.apps.engage.policy.ToSMarker;
import com.lorsaza.apps.engage.policy.convertors.TosMarkingSettingsConvertor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Only the constructor writes ruleMap, so every getter sees the set fixed once construction
 * returns.
 */
public class RuleSetAdaptor {
  /**
   * Returned by the session-counter map for any rule that was given no counter of its own; read
   * from configuration once, when the class loads.
   */
  private static final Integer UNLIMITED_SESSION_COUNTER_IDX = new Integer(EngageSMLConfiguration.getUnlimitedSessionCounterIdx());

  private static final Category logcat = Category.getInstance(RuleSetAdaptor.class);

  private final PackageArray packages;

  private final BWCSetAdaptor bwcSetAdaptor;

  /**
   * Keyed by RulePeer and ordered by getRuleComperator, so containsKey and get match any peer the
   * comparator calls equal, not only the same object; values are ids withdrawn from idPool.
   */
  private Map ruleMap;

  /**
   * Stays null until getRuleList first builds and caches it.
   */
  private List ruleList;

  private final Policy policy;

  /**
   * Hands out rule ids; its configured capacity caps how many distinct rules init can register
   * before it throws.
   */
  private IDPool idPool = new IDPool(EngageSMLConfiguration.getMaxRules());

  /**
   * Per-policy converter from ToS markers to class ids, read by getMarkerId.
   */
  private TosMarkingSettingsConvertor tosMarkerToIdMapping;

  /**
   * The map and the marker converter must be assigned before init runs, because init inserts into
   * ruleMap and createRulePeer reads the converter; an ApplyException from init propagates and no
   * adaptor is built.
   */
  public RuleSetAdaptor(Policy policy, PackageArray packages, BWCSetAdaptor bwcSetAdaptor) throws ApplyException {
    this.packages = packages;
    this.policy = policy;
    this.bwcSetAdaptor = bwcSetAdaptor;
    ruleMap = new TreeMap(getRuleComperator());
    tosMarkerToIdMapping = new TosMarkingSettingsConvertor(policy);
    init();
  }

  /**
   * For each package, builds that package's bandwidth index list and session counter map once.
   * Then, for every service rule and time frame, it makes a peer for the active rule and registers
   * it when no equivalent peer is stored yet.
   */
  private void init() throws ApplyException {

    boolean isDebugEnabled = logcat.isDebugEnabled();
    for (Iterator pkgIter = packages.iterator(); pkgIter.hasNext();) {
      Package pkg = (Package)pkgIter.next();
      // Created per package, so periodic redirect counters restart from 0 in each package and are
      // shared by all its service rules and by both pre and post indexes.
      HashMap periodicConRedirect2Counter = new HashMap();

      List bwcPkgIdxToSetIdx = bwcSetAdaptor.createBwcPkgIdxToSetIdxMap(pkg);
      Map rulesToSessionCounter = assignSessionCounterToRules(pkg);

      ServiceRuleArray serviceRules = pkg.getServiceRuleList();
      for (Iterator srvRuleIter = serviceRules.iterator(); srvRuleIter.hasNext();) {
        ServiceRule srvRule = (ServiceRule)srvRuleIter.next();

        // When frames have no active rule of their own, the default rule comes back for several
        // frames; this flag lets later frames skip it after it produced a new entry. It is set
        // only on an actual insert, so a default rule whose peer was already stored is rebuilt and
        // looked up again, adding nothing.
        boolean isDefaultRuleAdded = false;
        for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();) {
          TimeFrame timeFrame = (TimeFrame)iter.next();
          Rule rule = getActiveRuleForTimeFrame(srvRule, timeFrame);
          if (rule == null) {
            continue;
          }
          if (isDefaultRuleAdded && rule == srvRule.getDefaultRule()) {
            continue;
          }

          int preConRedirectIndex = rule.getPreConditionalRedirectIndex();
          int postConRedirectIndex = rule.getPostConditionalRedirectIndex();

          // Both lookups share the package map, so a redirect index used as pre in one rule and
          // post in another gets the same counter.
          int preConRedirectCounter = updateRedirectHashAndReturnCounter ( policy, periodicConRedirect2Counter,
                                                                           preConRedirectIndex );
          int postConRedirectCounter =  updateRedirectHashAndReturnCounter ( policy, periodicConRedirect2Counter,
                                                                             postConRedirectIndex );
          if (isDebugEnabled) {
            logcat.debug("periodicConRedirect2Counter.size()= " + periodicConRedirect2Counter.size() + ", Set " +
                                "preConRedirectCounter= "
                         + preConRedirectCounter + ", postConRedirectCounter= " + postConRedirectCounter +
                         " to " +
                         rule.toString() + " in package " +
                         pkg.toString());
          }

          RulePeer rulePeer = createRulePeer(bwcPkgIdxToSetIdx, rulesToSessionCounter, rule, preConRedirectCounter,
                                             postConRedirectCounter);
          // Containment is by comparator, so a peer equal to one from another package, service
          // rule or frame reuses that entry's id.
          if (!ruleMap.containsKey(rulePeer)) {
            // Checked before withdrawing, so exhaustion raises ApplyException rather than asking
            // an empty pool for an id.
            if (!idPool.hasNext()) {
              throw new ApplyException("Too many distinct Rules");
            }
            int index = idPool.withdrawFirstAvailableId();
            ruleMap.put(rulePeer, new Integer(index));
            isDefaultRuleAdded |= (rule == srvRule.getDefaultRule());
          }
        }
      }
    }

    if (logcat.isDebugEnabled()) {
      logcat.debug("Completed construction of global rule set.  The set contains " + ruleMap.size() + " rules.");
    }
  }

  /**
   * Returns 0xFF for an index whose activation frequency is not periodic. A periodic index seen
   * for the first time gets the map's current size as its counter, so distinct indexes are
   * numbered 0, 1, 2 in order of first use; for example, indexes 5, 7, 5 yield 0, 1, 0. New keys
   * are accepted while the size is at most 8, giving counters 0 to 8; once nine are stored, every
   * periodic index, even one already present, logs an error and gets 0xFF.
   */
  private int updateRedirectHashAndReturnCounter (Policy policy ,
                                                  HashMap periodicConRedirect2Counter,
                                                  int conRedirectIndex) {

     if (SubscriberRedirection.isPeriodicallyActivationFrequency(policy, conRedirectIndex)) {
      if (periodicConRedirect2Counter.size() <= 0x08) {
        Integer conditionalRedirectKeyIndex = new Integer(conRedirectIndex);
        Integer counterValue = (Integer)periodicConRedirect2Counter.get(conditionalRedirectKeyIndex);
        if (counterValue == null) {
          counterValue = new Integer(periodicConRedirect2Counter.size());
          periodicConRedirect2Counter.put(conditionalRedirectKeyIndex, counterValue);
        }
        return counterValue.intValue();
      } else {
        logcat.error("conRedirectIndex= " + conRedirectIndex + "periodicConRedirect2Counter.size()= " +
                     periodicConRedirect2Counter.size() +
                     " Reached the limit of conditional redirect notification with periodic method");
      }
    }
    return 0xFF;
  }

  /**
   * A fresh counter pool per package means counter ids restart for each package; rules left out of
   * the result read as UNLIMITED_SESSION_COUNTER_IDX through the map's get.
   */
  private Map assignSessionCounterToRules(Package pkg) throws ApplyException {
    Map ruleToSessionCounter = createRuleToSessionCounterMap();
    IDPool countersPool = new IDPool(EngageSMLConfiguration.getNumberPartySessionCounters());

    ServiceRuleArray serviceRules = pkg.getServiceRuleList();
    for (Iterator srvRuleIter = serviceRules.iterator(); srvRuleIter.hasNext();) {
      ServiceRule srvRule = (ServiceRule)srvRuleIter.next();
      assignSessionCounterToSrvRule(ruleToSessionCounter, countersPool, srvRule);
    }
    return ruleToSessionCounter;
  }

  /**
   * Only get is overridden, so containsKey still reports real entries, which
   * assignSessionCounterToSrvRule relies on to skip rules already given a counter, while get
   * yields the default instead of null for absent rules.
   */
  private Map createRuleToSessionCounterMap() {
    return new HashMap() {
      public Object get(Object key) {
        final Object counterIdx = super.get(key);
        if (counterIdx != null) {
          return counterIdx;
        } else {
          return UNLIMITED_SESSION_COUNTER_IDX;
        }
      }
    };
  }

  /**
   * All qualifying active rules of one service rule share one counter, withdrawn lazily when the
   * first such rule is found, so a service rule with none consumes no counter. A rule already
   * mapped, such as a default rule reused by another frame, keeps its first counter; pool
   * exhaustion raises ApplyException.
   */
  private void assignSessionCounterToSrvRule(Map ruleToSessionCounter, IDPool countersPool, ServiceRule srvRule) throws ApplyException {
    Integer counterIdx = null;
    for (Iterator iter = TimeFrame.VALUES.iterator(); iter.hasNext();) {
      TimeFrame timeFrame = (TimeFrame)iter.next();
      Rule rule = getActiveRuleForTimeFrame(srvRule, timeFrame);
      if (rule == null || ruleToSessionCounter.containsKey(rule) || !isNoConcurrentSessionLimited(rule)) {
        continue;
      }
      if (counterIdx == null) {
        if (!countersPool.hasNext()) {
          throw new ApplyException("Too many party session counters");
        }
        counterIdx = new Integer(countersPool.withdrawFirstAvailableId());
      }
      ruleToSessionCounter.put(rule, counterIdx);
    }
  }

  /**
   * True when the pre-breach access mode is 1 and the pre-breach session value differs from
   * 0xFFFFFFFFL. It is also true when both access modes are 1, the downstream quota bucket is
   * limited and the post-breach session value differs from 0xFFFFFFFFL; that second test is
   * reached only if the first fails.
   */
  private boolean isNoConcurrentSessionLimited(Rule rule) {
    boolean isPreAdmit = rule.getPreBreachAccessMode() == 1;
    if (isPreAdmit && rule.getPreBreachConcSessions() != 0xFFFFFFFFL) {
      return true;
    }

    boolean isPostAdmit = rule.getPostBreachAccessMode() == 1;
    boolean isQuotaLimited = rule.getDownQuotaBucket().isLimited();

    if (isPreAdmit && isPostAdmit && isQuotaLimited && rule.getPostBreachConcSessions() != 0xFFFFFFFFL) {
      return true;
    }

    return false;
  }

  /**
   * States 0 and 3 count as inactive: the frame's own rule is used if active, else the service
   * rule's default rule, else null, which both callers skip.
   */
  private Rule getActiveRuleForTimeFrame(ServiceRule srvRule, TimeFrame timeFrame) {
    final Rule rule = srvRule.getRuleForTimeFrame(timeFrame);
    if (rule.getState() != 0 && rule.getState() != 3) {
      return rule;
    } else {
      final Rule defRule = srvRule.getDefaultRule();
      if (defRule.getState() != 0 && defRule.getState() != 3) {
        return defRule;
      } else {
        return null;
      }
    }
  }

  /**
   * Both init and PackageRuleFinder.findPeer build peers here, so any change to how a field is set
   * alters the stored keys and the lookup keys in step.
   */
  protected RulePeer createRulePeer(List bwcPkgIdxToSetIdx, Map rulesToSessionCounter, Rule rule,
                                    int preConditionRedirectCounter, int postConditionRedirectCounter) {
    RulePeer rulePeer = new RulePeer(rule);

    // Each bandwidth index on the rule is package-local: it selects the global set index from the
    // package list and is also kept as the instance number. An index past the list's end makes get
    // throw IndexOutOfBoundsException.
    int bwcPkgIdx = rule.getPreDownBWCIdx();
    int bwcSetIdx = ((Integer)bwcPkgIdxToSetIdx.get(bwcPkgIdx)).intValue();
    rulePeer.setPreDownBWCIdx(bwcSetIdx);
    rulePeer.setPreDownInstanceNo(bwcPkgIdx);

    bwcPkgIdx = rule.getPreUpBWCIdx();
    bwcSetIdx = ((Integer)bwcPkgIdxToSetIdx.get(bwcPkgIdx)).intValue();
    rulePeer.setPreUpBWCIdx(bwcSetIdx);
    rulePeer.setPreUpInstanceNo(bwcPkgIdx);

    bwcPkgIdx = rule.getPostDownBWCIdx();
    bwcSetIdx = ((Integer)bwcPkgIdxToSetIdx.get(bwcPkgIdx)).intValue();
    rulePeer.setPostDownBWCIdx(bwcSetIdx);
    rulePeer.setPostDownInstanceNo(bwcPkgIdx);

    bwcPkgIdx = rule.getPostUpBWCIdx();
    bwcSetIdx = ((Integer)bwcPkgIdxToSetIdx.get(bwcPkgIdx)).intValue();
    rulePeer.setPostUpBWCIdx(bwcSetIdx);
    rulePeer.setPostUpInstanceNo(bwcPkgIdx);

    // Rules without their own counter receive UNLIMITED_SESSION_COUNTER_IDX from the overridden
    // get.
    rulePeer.setSessionCounterIdx((Integer)rulesToSessionCounter.get(rule));

    // A missing marker becomes id 0 through getMarkerId.
    int markerId = getMarkerId(rule.getPreBreachUpstreamTos());
    rulePeer.setPreBreachUpstreamTosId(markerId);

    markerId = getMarkerId(rule.getPreBreachDownstreamTos());
    rulePeer.setPreBreachDownstreamTosId(markerId);

    markerId = getMarkerId(rule.getPostBreachUpstreamTos());
    rulePeer.setPostBreachUpstreamTosId(markerId);

    markerId = getMarkerId(rule.getPostBreachDownstreamTos());
    rulePeer.setPostBreachDownstreamTosId(markerId);

    int trafficMirroringIndex = rule.getPreTrafficMirroringIndex();
    rulePeer.setPreTrafficMirroringIndex(trafficMirroringIndex);

    trafficMirroringIndex = rule.getPostTrafficMirroringIndex();
    rulePeer.setPostTrafficMirroringIndex(trafficMirroringIndex);

    int conditionalRedirectIndex = rule.getPreConditionalRedirectIndex();
    rulePeer.setPreConditionalRedirectIndex(conditionalRedirectIndex);
    // Redirect counters come from the caller, not the rule; both take part in comparison, so the
    // same rule with different counters yields distinct peers.
    int conditionalRedirectCounter = preConditionRedirectCounter;

    if (logcat.isDebugEnabled()) {
       logcat.debug("Rule set adaptor ***** pre conditionalRedirectCOunter " + conditionalRedirectCounter);
    }

    rulePeer.setPreConditionalRedirectCounter(conditionalRedirectCounter);

    conditionalRedirectIndex = rule.getPostConditionalRedirectIndex();
    rulePeer.setPostConditionalRedirectIndex(conditionalRedirectIndex);
    conditionalRedirectCounter = postConditionRedirectCounter;

    if (logcat.isDebugEnabled()) {
       logcat.debug("Rule set adaptor ***** post conditionalRedirectCOunter " + conditionalRedirectCounter);
    }
    rulePeer.setPostConditionalRedirectCounter(conditionalRedirectCounter);

    return rulePeer;
  }

  private int getMarkerId(ToSMarker marker) {
    if (marker == null) {
      return 0;
    } else {
      return tosMarkerToIdMapping.getTosMarkerClassId(marker);
    }
  }

  /**
   * Read-only view backed by ruleMap; iteration follows comparator order, not id order.
   */
  public Map getRuleMap() {
    return Collections.unmodifiableMap(ruleMap);
  }

  /**
   * Built on the first call and cached; position i holds the peer whose id is i.
   */
  public List getRuleList() {
    if (ruleList == null) {
      ruleList = createRuleList();
    }
    return ruleList;
  }

  /**
   * Places each peer at the slot equal to its id. This needs ids between 0 and size-1; otherwise
   * the array store throws ArrayIndexOutOfBoundsException, and any unfilled slot stays null.
   */
  private List createRuleList() {
    Object[] rules = new Object[ruleMap.size()];
    for (Iterator iter = ruleMap.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry)iter.next();
      rules[((Integer)entry.getValue()).intValue()] = entry.getKey();
    }
    return Collections.unmodifiableList(Arrays.asList(rules));
  }

  /**
   * Defines when two peers are the same rule: fields are compared in a fixed priority, and several
   * steps return 0 early, making every later field irrelevant. Reordering steps changes which
   * peers merge and therefore which ids exist.
   */
  private Comparator getRuleComperator() {
    return new Comparator() {
      private Comparator preCompare = getPreActionsComparator();
      private Comparator postCompare = getPostActionsComparator();

      // The cast selects the typed overload below instead of recursing here; a key that is not a
      // RulePeer throws ClassCastException.
      public int compare(Object o1, Object o2) {
        RulePeer rule1 = (RulePeer)o1;
        RulePeer rule2 = (RulePeer)o2;

        return compare(rule1, rule2);
      }

      public int compare(RulePeer rule1, RulePeer rule2) {
        int accessComp = compareAccessMode(rule1.getPreBreachAccessMode(), rule2.getPreBreachAccessMode());
        if (accessComp != 0) {
          return accessComp;
        }

        if (rule1.getBlockReportActivation() != rule2.getBlockReportActivation()) {
          return rule1.getBlockReportActivation() - rule2.getBlockReportActivation();
        }

        // With pre-breach mode 0, peers that agree on mode and block-report activation are equal
        // whatever their other fields.
        if (rule1.getPreBreachAccessMode() == 0) {
          return 0;
        }

        int rdrSettingsComp = compareRDRSettings(rule1, rule2);
        if (rdrSettingsComp != 0) {
          return rdrSettingsComp;
        }

        if (rule1.getSessionCounterIdx() != rule2.getSessionCounterIdx()) {
          return rule1.getSessionCounterIdx() - rule2.getSessionCounterIdx();
        }

        int preCompRes = preCompare.compare(rule1, rule2);
        if (preCompRes != 0) {
          return preCompRes;
        }

        if (rule1.getDownQuotaBucket().getId() != rule2.getDownQuotaBucket().getId()) {
          return rule1.getDownQuotaBucket().getId() - rule2.getDownQuotaBucket().getId();
        }

        if (rule1.getUpQuotaBucket().getId() != rule2.getUpQuotaBucket().getId()) {
          return rule1.getUpQuotaBucket().getId() - rule2.getUpQuotaBucket().getId();
        }

        if (rule1.getSessionQuotaBucket().getId() != rule2.getSessionQuotaBucket().getId()) {
          return rule1.getSessionQuotaBucket().getId() - rule2.getSessionQuotaBucket().getId();
        }

        // Reached only after all three bucket ids match; if none of rule1's buckets is limited,
        // post-breach fields are ignored.
        if (!(rule1.getDownQuotaBucket().isLimited()) && !(rule1.getUpQuotaBucket().isLimited()) &&
            !(rule1.getSessionQuotaBucket().isLimited()))
        {
          return 0;
        }

        accessComp = compareAccessMode(rule1.getPostBreachAccessMode(), rule2.getPostBreachAccessMode());
        if (accessComp != 0) {
          return accessComp;
        }
        // With post-breach mode 0, post actions are ignored, as with pre-breach mode 0 above.
        if (rule1.getPostBreachAccessMode() == 0) {
          return 0;
        }

        return postCompare.compare(rule1, rule2);

      }

      public boolean equals(Object o1) {
        return super.equals(o1);
      }

      private int compareAccessMode(byte rule1Mode, byte rule2Mode) {
        if (rule1Mode != rule2Mode) {
          return rule1Mode - rule2Mode;
        }
        return 0;
      }

      // Only the sign matters to the TreeMap; the magnitudes 1 and 2 just tell which setting
      // differed.
      private int compareRDRSettings(RulePeer rule1, RulePeer rule2) {
        if (rule1.isTrUsageReportEnabled() != rule2.isTrUsageReportEnabled()) {
          return rule1.isTrUsageReportEnabled() ? 1 : -1;
        }

        if (rule1.isRtSignalingRdrEnabled() != rule2.isRtSignalingRdrEnabled()) {
          return rule1.isRtSignalingRdrEnabled() ? 2 : -2;
        }
        return 0;
      }
    };
  }

  /**
   * Bandwidth set indexes are compared before instance numbers, so peers sharing a set index but
   * with different package-local indexes still stay distinct.
   */
  private Comparator getPreActionsComparator() {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        RulePeer rule1 = (RulePeer)o1;
        RulePeer rule2 = (RulePeer)o2;

        return compare(rule1, rule2);
      }

      public int compare(RulePeer rule1, RulePeer rule2) {
        if (rule1.getPreDownBWCIdx() != rule2.getPreDownBWCIdx()) {
          return rule1.getPreDownBWCIdx() - rule2.getPreDownBWCIdx();
        }

        if (rule1.getPreUpBWCIdx() != rule2.getPreUpBWCIdx()) {
          return rule1.getPreUpBWCIdx() - rule2.getPreUpBWCIdx();
        }

        if (rule1.getPreDownBWCInstanceNo() != rule2.getPreDownBWCInstanceNo()) {
          return rule1.getPreDownBWCInstanceNo() - rule2.getPreDownBWCInstanceNo();
        }

        if (rule1.getPreUpBWCInstanceNo() != rule2.getPreUpBWCInstanceNo()) {
          return rule1.getPreUpBWCInstanceNo() - rule2.getPreUpBWCInstanceNo();
        }

        // Returns 1 or -1 from the sign of the difference rather than the difference itself, so
        // the result is a valid int whatever the width of these values.
        if (rule1.getPreBreachConcSessions() != rule2.getPreBreachConcSessions()) {
          return (rule1.getPreBreachConcSessions() - rule2.getPreBreachConcSessions() > 0) ? 1 : -1;
        }

        if (rule1.getPreBreachDownstreamBW() != rule2.getPreBreachDownstreamBW()) {
          return (rule1.getPreBreachDownstreamBW() - rule2.getPreBreachDownstreamBW() > 0) ? 1 : -1;
        }

        if (rule1.getPreBreachUpstreamBW() != rule2.getPreBreachUpstreamBW()) {
          return (rule1.getPreBreachUpstreamBW() - rule2.getPreBreachUpstreamBW() > 0) ? 1 : -1;
        }

        if (rule1.getPreBreachUpstreamTosId() != rule2.getPreBreachUpstreamTosId()) {
          return rule1.getPreBreachUpstreamTosId() - rule2.getPreBreachUpstreamTosId();
        }

        if (rule1.getPreBreachDownstreamTosId() != rule2.getPreBreachDownstreamTosId()) {
          return rule1.getPreBreachDownstreamTosId() - rule2.getPreBreachDownstreamTosId();
        }

        if (rule1.getPreTrafficMirroringIndex() != rule2.getPreTrafficMirroringIndex()) {
          return rule1.getPreTrafficMirroringIndex() - rule2.getPreTrafficMirroringIndex();
        }

        if (rule1.getPreConditionalRedirectIndex() != rule2.getPreConditionalRedirectIndex()) {
          return rule1.getPreConditionalRedirectIndex() - rule2.getPreConditionalRedirectIndex();
        }

        if (rule1.getPreConditionalRedirectCounter() != rule2.getPreConditionalRedirectCounter()) {
          return rule1.getPreConditionalRedirectCounter() - rule2.getPreConditionalRedirectCounter();
        }

        // Class of service is the final tiebreaker; peers matching on every pre-breach field and
        // on it compare equal here.
        return rule1.getCos().getIntValue() - rule2.getCos().getIntValue();
      }
    };
  }


  /**
   * A getter in this body declares ApplyException, which cannot leave Comparator.compare, so it is
   * rethrown unchecked and a TreeMap insert or lookup then fails with RuntimeException.
   */
  private Comparator getPostActionsComparator() {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        RulePeer rule1 = (RulePeer)o1;
        RulePeer rule2 = (RulePeer)o2;

        return compare(rule1, rule2);
      }

      public int compare(RulePeer rule1, RulePeer rule2) {

        try {
          if (rule1.getPostBreachNotificationIdx() != rule2.getPostBreachNotificationIdx()) {
            return rule1.getPostBreachNotificationIdx() - rule2.getPostBreachNotificationIdx();
          }

          if (rule1.getPostDownBWCIdx() != rule2.getPostDownBWCIdx()) {
            return rule1.getPostDownBWCIdx() - rule2.getPostDownBWCIdx();
          }

          if (rule1.getPostUpBWCIdx() != rule2.getPostUpBWCIdx()) {
            return rule1.getPostUpBWCIdx() - rule2.getPostUpBWCIdx();
          }

          if (rule1.getPostDownBWCInstanceNo() != rule2.getPostDownBWCInstanceNo()) {
            return rule1.getPostDownBWCInstanceNo() - rule2.getPostDownBWCInstanceNo();
          }
          if (rule1.getPostUpBWCInstanceNo() != rule2.getPostUpBWCInstanceNo()) {
            return rule1.getPostUpBWCInstanceNo() - rule2.getPostUpBWCInstanceNo();
          }
          if (rule1.getPostBreachConcSessions() != rule2.getPostBreachConcSessions()) {
            return (rule1.getPostBreachConcSessions() - rule2.getPostBreachConcSessions() > 0) ? 1 : -1;
          }
          if (rule1.getPostBreachDownstreamBW() != rule2.getPostBreachDownstreamBW()) {
            return (rule1.getPostBreachDownstreamBW() - rule2.getPostBreachDownstreamBW() > 0) ? 1 : -1;
          }

          if (rule1.getPostBreachUpstreamBW() != rule2.getPostBreachUpstreamBW()) {
            return (rule1.getPostBreachUpstreamBW() - rule2.getPostBreachUpstreamBW() > 0) ? 1 : -1;
          }

          if (rule1.getPostBreachUpstreamTosId() != rule2.getPostBreachUpstreamTosId()) {
            return rule1.getPostBreachUpstreamTosId() - rule2.getPostBreachUpstreamTosId();
          }

          if (rule1.getPostBreachDownstreamTosId() != rule2.getPostBreachDownstreamTosId()) {
            return rule1.getPostBreachDownstreamTosId() - rule2.getPostBreachDownstreamTosId();
          }

          if (rule1.getPostTrafficMirroringIndex() != rule2.getPostTrafficMirroringIndex()) {
            return rule1.getPostTrafficMirroringIndex() - rule2.getPostTrafficMirroringIndex();
          }

          if (rule1.getPostConditionalRedirectIndex() != rule2.getPostConditionalRedirectIndex()) {
            return rule1.getPostConditionalRedirectIndex() - rule2.getPostConditionalRedirectIndex();
          }

          // Same result as returning the difference directly; equal counters give 0.
          if (rule1.getPostConditionalRedirectCounter() == rule2.getPostConditionalRedirectCounter()) {
            return 0;
          } else {
            return rule1.getPostConditionalRedirectCounter() - rule2.getPostConditionalRedirectCounter() ;
          }
        } catch (ApplyException e) {
          throw new RuntimeException(e);
        }

      }
    };
  }

  /**
   * Bound to its adaptor: reuses bwcSetAdaptor, createRulePeer and ruleMap, and rebuilds the
   * package's bandwidth list and session counters the way init does, so peers built here match
   * stored keys.
   */
  public class PackageRuleFinder {
    private final List bwcPkgIdxToGlbIdxMap;
    private final Map rulesToSessionCounter;
    private final Policy policy;

    /**
     * Reachable only through getPackageRuleFinder; a setup ApplyException surfaces as
     * RuntimeException.
     */
    private PackageRuleFinder(Package pkg, Policy policy) {
      this.policy = policy;
      try {
        this.bwcPkgIdxToGlbIdxMap = bwcSetAdaptor.createBwcPkgIdxToSetIdxMap(pkg);
        this.rulesToSessionCounter = assignSessionCounterToRules(pkg);
      } catch (ApplyException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Returns the id of the stored peer equal to the one built here, or null when none matches.
     * The counters passed must be those init computed for this rule in this package, because both
     * take part in comparison. For example, passing 0xFF where init used 0 finds nothing or
     * another rule's id.
     */
    public Integer findPeer(Rule rule, int preConditionRedirectCounter, int postConditionRedirectCounter) {
      RulePeer peer = createRulePeer(bwcPkgIdxToGlbIdxMap, rulesToSessionCounter, rule, preConditionRedirectCounter,
                                     postConditionRedirectCounter);
      return (Integer)ruleMap.get(peer);
    }
  }

  /**
   * Each call builds a new finder and reruns the package setup, so one finder per package avoids
   * repeating that work across lookups.
   */
  public PackageRuleFinder getPackageRuleFinder(Package pkg) {
    return new PackageRuleFinder(pkg, policy);
  }
}
