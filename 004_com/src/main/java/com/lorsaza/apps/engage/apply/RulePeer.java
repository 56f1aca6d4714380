/*
 * Wraps one policy Rule with the apply-time indexes chosen for it: bandwidth-controller indexes
 * and instance numbers, ToS marker ids, traffic-mirroring and conditional-redirect indexes and
 * counters, and a session counter index. Policy values are read through to the rule on each call,
 * while the indexes live here and are filled in through setters; until a setter runs, its int
 * field reads as 0. When the rule's post-breach access mode equals 3, the post-breach access-mode,
 * bandwidth, session and BWC getters return the pre-breach values instead, so pre and post
 * settings match. A single shared FormatAdaptor rewrites access-mode bytes.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.CoS;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.PolicySettings;
import com.lorsaza.apps.engage.policy.QuotaBucketInterface;
import com.lorsaza.apps.engage.policy.Rule;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;

public class RulePeer 
{
	/**
	 * Returned by getPostBreachNotificationIdx whenever the rule has post-breach notification
	 * disabled.
	 */
	public static final int NO_POST_NOTIFICATION = 0;
	/**
	 * RuleResolutionAdaptor hands out this counter when a redirect index is not periodic, or when
	 * the per-package periodic counter limit is reached.
	 */
	public static final int DEFAULT_CONDITIONAL_REDIRECT_COUNTER = 255;
	/**
	 * Set once in the constructor; every policy value the getters delegate comes from this rule.
	 */
	private Rule rule;
	/**
	 * The post-breach BWC fields are read only when isNoChangeInPostBreach is false; otherwise the
	 * matching pre-breach field is returned.
	 */
	private int postDownBWCIdx;
	private int postUpBWCIdx;

	private int preDownBWCIdx;
	private int preUpBWCIdx;
	
	private int postDownInstanceNo;
	private int postUpInstanceNo;
	private int preDownInstanceNo;
	private int preUpInstanceNo;
	
	private int sessionCounterIdx;
	
	private int preUpTosId;
	private int preDownTosId;
	private int postUpTosId;
	private int postDownTosId;
	
	private int preTrafficMirroringIndex;
	private int postTrafficMirroringIndex;
	
	private int preConditionalRedirectIndex;
	private int postConditionalRedirectIndex;
	
	private int preConditionalRedirectCounter;
	private int postConditionalRedirectCounter;
	
	protected RulePeer (Rule rule)
	{
 	    this.rule = rule;
	}

	public CoS getCos() 
	{
		return rule.getCos();
	}

	public QuotaBucketInterface getDownQuotaBucket() 
	{
		return rule.getDownQuotaBucket();
	}

	public byte getPostBreachAccessMode() 
	{
		// In the no-change case this reports the fixed value 1 rather than the rule's stored 3, so
		// 3 never comes out of this getter.
		return (isNoChangeInPostBreach()) ? (byte) 1 : rule.getPostBreachAccessMode();
	}

	public long getPostBreachConcSessions() 
	{
		return (isNoChangeInPostBreach()) ? rule.getPreBreachConcSessions() : rule.getPostBreachConcSessions();
	}

	public long getPostBreachDownstreamBW() 
	{
		return (isNoChangeInPostBreach()) ? rule.getPreBreachDownstreamBW() : rule.getPostBreachDownstreamBW();
	}

	/**
	 * Post-breach mode 3 is the single trigger for every pre-breach fallback in this class, so
	 * changing this test changes the access mode, bandwidth, session and BWC results together.
	 */
	public boolean isNoChangeInPostBreach() 
	{
		if (rule.getPostBreachAccessMode() == 3)
			return true;
		
		return false;
	}

	public int getPostDownBWCIdx() 
	{
		// Example: mode 3, preDownBWCIdx 7 and postDownBWCIdx 0 returns 7; with any other mode it
		// returns 0.
		return (isNoChangeInPostBreach()) ? this.preDownBWCIdx : this.postDownBWCIdx;
	}
	
	public int getPostDownBWCInstanceNo()
	{
		return (isNoChangeInPostBreach()) ? this.preDownInstanceNo : this.postDownInstanceNo;
	}

	public int getPostBreachNotificationIdx() throws ApplyException 
	{
		try 
		{
			if (! rule.isPostBeachNotificationEnabled())
				return NO_POST_NOTIFICATION;
			else
				return rule.getPostBreachNotification().getIndex();
		} 
		catch (PolicyInconsistencyException e) 
		{
			// Policy inconsistency while fetching the notification is rethrown as ApplyException,
			// so callers handle a single apply-time exception type.
			throw new ApplyException(e);
		}
	}

	public long getPostBreachUpstreamBW() 
	{
		return (isNoChangeInPostBreach()) ? rule.getPreBreachUpstreamBW() : rule.getPostBreachUpstreamBW();
	}

	public int getPostUpBWCIdx() 
	{
		return (isNoChangeInPostBreach()) ? preUpBWCIdx : postUpBWCIdx;
	}

	public int getPostUpBWCInstanceNo()
	{
		return (isNoChangeInPostBreach()) ? this.preUpInstanceNo : this.postUpInstanceNo;
	}
	
	public byte getPreBreachAccessMode() 
	{
		return rule.getPreBreachAccessMode();
	}

	public long getPreBreachConcSessions() 
	{
		return rule.getPreBreachConcSessions();
	}

	public long getPreBreachDownstreamBW() 
	{
		return rule.getPreBreachDownstreamBW();
	}

	public int getPreDownBWCIdx() {
		return preDownBWCIdx;
	}

	public int getPreDownBWCInstanceNo()
	{
		return this.preDownInstanceNo;
	}

	public long getPreBreachUpstreamBW() 
	{
		return rule.getPreBreachUpstreamBW();
	}
	
	public int getPreUpBWCIdx() 
	{
		return preUpBWCIdx;
	}

	public int getPreUpBWCInstanceNo()
	{
		return this.preUpInstanceNo;
	}

	public QuotaBucketInterface getUpQuotaBucket() 
	{
		return rule.getUpQuotaBucket();
	}

	public boolean isPostBeachNotificationEnabled() 
	{
		return rule.isPostBeachNotificationEnabled();
	}

	protected void setPostDownBWCIdx(int postDownBWCIdx) 
	{
		this.postDownBWCIdx = postDownBWCIdx;
	}
	
	protected void setPostDownInstanceNo(int idp)
	{
		postDownInstanceNo = idp;
	}
	
	protected void setPostUpBWCIdx(int postUpBWCIdx) 
	{
		this.postUpBWCIdx = postUpBWCIdx;
	}
	
	protected void setPostUpInstanceNo(int idp)
	{
		postUpInstanceNo = idp;
	}

	protected void setPreDownBWCIdx(int preDownBWCIdx) 
	{
		this.preDownBWCIdx = preDownBWCIdx;
	}

	protected void setPreDownInstanceNo(int idp)
	{
		preDownInstanceNo = idp;
	}
	
	protected void setPreUpBWCIdx(int preUpBWCIdx) 
	{
		this.preUpBWCIdx = preUpBWCIdx;
	}
	
	protected void setPreUpInstanceNo(int idp)
	{
		preUpInstanceNo = idp;
	}
	
	public int getSessionCounterIdx() 
	{
		return sessionCounterIdx;
	}

	protected void setSessionCounterIdx(int sessionCounterIdx) 
	{
		this.sessionCounterIdx = sessionCounterIdx;
	}

	public byte getBlockReportActivation() 
	{
	  return rule.getBlockReportParameter();
	}

	public boolean isTrUsageReportEnabled() 
	{
	  // Starts as true, so if the policy settings cannot be found, the rule's billing-report flag
	  // alone decides the result.
	  boolean enableReports = true;
	  
	  try 
	    {
	      PolicySettings policySettings = rule.getPackage().getPolicy().getPolicySettings();
	      enableReports        = policySettings.isEnableTurs();
	      // Any one of the three global TUR flags is enough; the rule must still have billing
	      // reports enabled for a true result.
	      enableReports        = enableReports || policySettings.isEnableProtocolSpecificTurs();
	      enableReports        = enableReports || policySettings.isEnableExtendedTurs();
	    } 
	  catch (ItemNotFoundException e) 
	    {
	      // The lookup failure is only printed, not rethrown, unlike
	      // isFlowStartStopRdrGloballyEnabled.
	      e.printStackTrace();
	    }
	  if (enableReports && rule.isBillingReportEnabled())
	    return true;
	  return false;
	}

	public boolean isRtSignalingRdrEnabled() 
	{
	  // Needs both the global flow start/stop switch and the rule's own flag; with the global
	  // switch off, the rule flag is not consulted.
	  return isFlowStartStopRdrGloballyEnabled() 
	         ? rule.isFlowSignalingRdrEnabled()
	         : false;
	}

	private boolean isFlowStartStopRdrGloballyEnabled() 
	{
	  try 
	    {
	      return rule.getPackage().getPolicy().getPolicySettings().getRealtimeRdrSettings().isFlowStartStopRdrEnabled();
	    } 
	  catch (ItemNotFoundException e) 
	    {
	      // A missing settings object escapes as an unchecked exception, so
	      // isRtSignalingRdrEnabled fails instead of returning false.
	      throw new RuntimeException (e);
	    }
	}

	public QuotaBucketInterface getSessionQuotaBucket() 
	{
	  return rule.getSessionQuotaBucket();
	}

	/**
	 * The ToS, mirroring and redirect getters below have no pre-breach fallback; they return
	 * exactly what was last set.
	 */
	public void setPostBreachDownstreamTosId(int markerId) 
	{
		postDownTosId = markerId;
	}

	public void setPostBreachUpstreamTosId(int markerId) 
	{
		postUpTosId = markerId;
	}

	public void setPreBreachDownstreamTosId(int markerId) 
	{
		preDownTosId = markerId;
	}

	public void setPreBreachUpstreamTosId(int markerId) 
	{
		preUpTosId = markerId;
	}

	public int getPostBreachDownstreamTosId() 
	{
		return postDownTosId;
	}

	public int getPostBreachUpstreamTosId() 
	{
		return postUpTosId;
	}

	public int getPreBreachDownstreamTosId() 
	{
		return preDownTosId;
	}

	public int getPreBreachUpstreamTosId() 
	{
		return preUpTosId;
	}

	public void setPreTrafficMirroringIndex(int preTrafficMirroringIndex) 
	{
		this.preTrafficMirroringIndex = preTrafficMirroringIndex;
	}

	public int getPreTrafficMirroringIndex() 
	{
		return preTrafficMirroringIndex;
	}

	public void setPostTrafficMirroringIndex(int postTrafficMirroringIndex) 
	{
		this.postTrafficMirroringIndex = postTrafficMirroringIndex;
	}

	public int getPostTrafficMirroringIndex()
	{
		return postTrafficMirroringIndex;
	}

	public void setPreConditionalRedirectIndex(int preConditionalRedirectIndex) 
	{
		this.preConditionalRedirectIndex = preConditionalRedirectIndex;
	}
	
	public int getPreConditionalRedirectIndex() 
	{
		return preConditionalRedirectIndex;
	}

	public void setPostConditionalRedirectIndex(int postConditionalRedirectIndex) 
	{
		this.postConditionalRedirectIndex = postConditionalRedirectIndex;
	}

	public int getPostConditionalRedirectIndex()
	{
		return postConditionalRedirectIndex;
	}

	public int getPreConditionalRedirectCounter() 
	{
		return preConditionalRedirectCounter;
	}

	public void setPreConditionalRedirectCounter(int preConditionalRedirectCounter) 
	{
		this.preConditionalRedirectCounter = preConditionalRedirectCounter;
	}

	public int getPostConditionalRedirectCounter() 
	{
		return postConditionalRedirectCounter;
	}

	public void setPostConditionalRedirectCounter(int postConditionalRedirectCounter) 
	{
		this.postConditionalRedirectCounter = postConditionalRedirectCounter;
	}

	public FormatAdaptor getAccessFormatAdaptor() 
	{
		// Every RulePeer returns the same static adaptor, so it must not depend on any one rule.
		return getAccessRuleFormter();
	}
	
	/**
	 * Created lazily on first request and reused afterwards.
	 */
	private static FormatAdaptor statAccessFormater=null; 
	/**
	 * Synchronized so that concurrent first calls cannot each create and publish a separate
	 * adaptor.
	 */
	private static synchronized FormatAdaptor getAccessRuleFormter()
	{
		if (statAccessFormater==null)
		{
			statAccessFormater = new FormatAdaptor(){
					public Object format(Object obj)
					{
						// The input must be a Byte, or the cast throws; byte 2 becomes 0 and every
						// other value is returned unchanged, so 1 stays 1.
						byte itg = ((Byte)obj).byteValue();
						if (itg==2)
							return (byte)0;
						else
							return obj;
					}
			};
		}
		return statAccessFormater;
		
	}
}
