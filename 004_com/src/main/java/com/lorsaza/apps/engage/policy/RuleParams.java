/*
 * Holds one rule's settings: pre- and post-breach access modes, bandwidth and concurrent-session
 * limits, ToS markers, quota bucket IDs, reporting flags, rule-frame data and console settings.
 * fromStream and toStream move the persisted settings through a Formatter as a fixed sequence of
 * named elements. ToS markers are stored as indexes into the ToSMarkingArray of the policy that
 * ruleResourceProvider returns. Range-checked setters guard the modes, the state and the limits.
 * When the post-breach access mode is 3, the pre-breach setters also copy bandwidth, session and
 * ToS values to their post-breach fields. clone and setValueFrom copy settings between instances.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

class RuleParams implements Serializable, Cloneable, Formattable {	
	
	/**
	 * Index used for a missing ToS marker: resolveTosReference turns it into null, and
	 * getTosMarkerIndex returns it for any marker not found in the policy's array.
	 */
	private final int UNSET_TOS = -1;	
	/**
	 * setBlockReportParameter accepts 0 to 3, and the constructor starts it at 3.
	 */
	private byte blockReportParameter;	
	private String description;	
	private int downQuotaBucketId;	
	private String name;	
	/**
	 * Post-breach access mode, 0 to 3; while it is 3 the pre-breach setters keep the post-breach
	 * limits and ToS markers equal to the pre-breach ones.
	 */
	private byte postBreachAccessMode;	
	/**
	 * The bandwidth and concurrent-session setters accept 0 to 4294967295, and a new instance
	 * starts each limit at that maximum.
	 */
	private long postBreachConcSessions;	
	private long postBreachDownstreamBW;	
	/**
	 * Stored with no checks; fromStream reads it only when pqbFormat is 5 or more.
	 */
	private int postBreachNotification;	
	private long postBreachUpstreamBW;	
	/**
	 * Pre-breach access mode, 0 to 2 through its setter.
	 */
	private byte preBreachAccessMode;	
	private long preBreachConcSessions;	
	private long preBreachDownstreamBW;	
	private long preBreachUpstreamBW;	
	/**
	 * Read together with the down and up bucket IDs when pqbFormat is 1 or more.
	 */
	private int quotaManagmentMode;	
	/**
	 * Read only when pqbFormat is 19 or more, so an older stream leaves a new instance at
	 * Rule.UNLIMITED_QUOTA_BUCKET_ID.
	 */
	private int sessionQuotaBucketId;	
	/**
	 * Rule state; setState takes only 0, 1 and 3, and the constructor uses 1.
	 */
	private short state;	
	private int upQuotaBucketId;	
	
	/**
	 * Markers from the policy's ToSMarkingArray, or null when unset; they are persisted as their
	 * index in that array rather than as the markers themselves, and they are read only when
	 * pqbFormat is 31501 or more.
	 */
	private ToSMarker preBreachDownstreamTos;
	private ToSMarker preBreachUpstreamTos;
	private ToSMarker postBreachDownstreamTos;
	private ToSMarker postBreachUpstreamTos;
	
	/**
	 * Gives access to the owning Policy, whose ToSMarkingArray maps markers to and from stream
	 * indexes; it is final and is handed unchanged to each clone.
	 */
	private final Rule.RuleResourceProvider ruleResourceProvider;
	
	/**
	 * The global-rule and rule-frame fields are read only when pqbFormat is 410000 or more, and
	 * setValueFrom does not copy them.
	 */
	private boolean globalRule;

	private boolean ruleFrame;
	
	private int ruleFrameIndex;

	/**
	 * Console settings of the rule: whether it overrides the default rule and the transaction
	 * usage RDR, whether that RDR and the per-rule RDR data are sent, and the global controller and
	 * BW controller the rule creation wizard chose, with the controller's PIR and direction. They
	 * are kept with the rule's parameters, so copies of a rule keep them too.
	 */
	private boolean defaultRuleOverride;
	private boolean overrideTurChecked;
	private boolean turEnabled;
	private boolean rdrDataEnabled;
	private String gcName;
	private String bwcName;
	private long gcPir;
	private int direction;

	/**
	 * Sets defaults by direct assignment, which skips the setters' range checks and the pre-breach
	 * to post-breach copying; ToS markers and console settings keep Java's defaults of null, false
	 * and 0.
	 */
	protected RuleParams(Rule.RuleResourceProvider inRuleResourceProvider)	
	{
		ruleResourceProvider = inRuleResourceProvider;
		
		
		// 0xffffffffL is 4294967295, the largest value the bandwidth and session setters accept,
		// so a new rule starts at each limit's upper bound.
		long nvlUL = 0xffffffffl;
		preBreachUpstreamBW = nvlUL;	
		preBreachDownstreamBW = nvlUL;	
		
		// Name and description start as a single space.
		name = " ";	
		description = " ";	
		state = (short) 1;	
		preBreachAccessMode = (byte) 1;	
		postBreachAccessMode = (byte) 1;	
		postBreachUpstreamBW = nvlUL;	
		postBreachDownstreamBW = nvlUL;	
		
		billingReportEnabled = false;
		flowSignalingRdrEnabled = false;

		// The same value is assigned again before it is used for the two concurrent-session
		// limits.
		nvlUL = 0xffffffffL;
		preBreachConcSessions = nvlUL;	
		postBreachConcSessions = nvlUL;	
		
		blockReportParameter = (byte) 3;
		
		// All three quota buckets start at Rule.UNLIMITED_QUOTA_BUCKET_ID, the value they keep
		// when a stream omits them.
		downQuotaBucketId = Rule.UNLIMITED_QUOTA_BUCKET_ID;
		upQuotaBucketId = Rule.UNLIMITED_QUOTA_BUCKET_ID;
		sessionQuotaBucketId  = Rule.UNLIMITED_QUOTA_BUCKET_ID;
		quotaManagmentMode = 0;
		postBreachNotification = 0;
		
		this.globalRule = false;
		this.ruleFrame = false;
		this.ruleFrameIndex = 0;
	}
	
	 
	
	/* (non-Javadoc)
	 * @see com.lorsaza.apps.engage.common.Formattable#fromStream(java.io.BufferedReader, com.lorsaza.apps.engage.common.Formatter)
	 */
	public void fromStream(BufferedReader stream, Formatter f)	
				throws ImportExportException
	{
		// The cast throws ClassCastException unless f is an XMLFormatter, which supplies the
		// format number and readElement used below.
		XMLFormatter formatter = (XMLFormatter)f;
		// Format number of the stream being read. Each threshold below decides whether an element
		// is present, so elements must be read in exactly the order and under exactly the
		// conditions they were written, or later reads would consume the wrong element.
		float pqbFormat =  formatter.getPqbFormat();
		// Consumes the separator that toStream writes first.
		f.readChildSeparator(stream);
		name = BasicObject.parseStringValue (stream, f, "name");
		description = BasicObject.parseStringValue (stream, f, "description");
		state = BasicObject.parseShortValue (stream, f, "state");
		preBreachAccessMode = BasicObject.parseByteValue (stream, f, "pre_breach_access_mode");
		postBreachAccessMode = BasicObject.parseByteValue (stream, f, "post_breach_access_mode");
		preBreachUpstreamBW = BasicObject.parseLongValue (stream, f, "pre_breach_upstream_bandwidth");
		preBreachDownstreamBW = BasicObject.parseLongValue (stream, f, "pre_breach_downstream_bandwidth");
		postBreachUpstreamBW = BasicObject.parseLongValue (stream, f, "post_breach_upstream_bandwidth");
		postBreachDownstreamBW = BasicObject.parseLongValue (stream, f, "post_breach_downstream_bandwidth");
		
		// Streams below format 17 carry a breach-report element here; it is read and discarded so
		// that the billing flag is read from the right position.
		if(pqbFormat < 17)
			formatter.readElement(stream, "enable_breach_report");
		
		
		billingReportEnabled = BasicObject.parseBooleanValue (stream, f, "enable_billing_report");
		
		// For example, a format 30017 stream has this element after the billing flag, but a format
		// 19 stream does not, so the flag keeps its current value.
		if(pqbFormat >= 30017) 
			flowSignalingRdrEnabled = BasicObject.parseBooleanValue (stream, f, "flow_signaling_rdr_enabled");
		
		// A second element that only streams below format 17 carry, also read and discarded.
		if(pqbFormat < 17)
			formatter.readElement(stream, "enable_aggregated_Billing_report");
		
		
		preBreachConcSessions = BasicObject.parseLongValue (stream, f, "pre_breach_concurrent_sessions");
		postBreachConcSessions = BasicObject.parseLongValue (stream, f, "post_breach_concurrent_sessions");
		blockReportParameter = BasicObject.parseByteValue (stream, f, "block_report_parameter");
		
		// For example, pqbFormat 5 reads the quota mode, both bucket IDs and the post-breach
		// notification. It skips the session bucket (needs 19), the ToS indexes (31501) and the
		// global and frame fields (410000), which keep their current values.
		if(pqbFormat >= 1)
		{
			quotaManagmentMode = BasicObject.parseIntValue (stream, f, "quota_managment_mode");
			downQuotaBucketId = BasicObject.parseIntValue (stream, f, "down_quota_bucket_id");
			upQuotaBucketId = BasicObject.parseIntValue (stream, f, "up_quota_bucket_id");
		}
		if (pqbFormat >= 19){ 			
			sessionQuotaBucketId  = BasicObject.parseIntValue (stream, f, "session_quota_bucket_id");				
		}
		if(pqbFormat >= 5)
		{
			postBreachNotification = BasicObject.parseIntValue (stream, f, "post_breach_enable_notification");
		}
		
		
		if(pqbFormat >= 31501)
		{
			// Each index is resolved at once against the policy's current marking array, so that
			// array must already hold the referenced markers when rules are read.
			preBreachUpstreamTos = resolveTosReference(BasicObject.parseIntValue(stream, f, "pre_breach_up_tos"));
			preBreachDownstreamTos = resolveTosReference(BasicObject.parseIntValue(stream, f, "pre_breach_down_tos"));
			postBreachUpstreamTos = resolveTosReference(BasicObject.parseIntValue(stream, f, "post_breach_up_tos"));
			postBreachDownstreamTos = resolveTosReference(BasicObject.parseIntValue(stream, f, "post_breach_down_tos"));
		}
		// A stream at format 410000 or above carries every element that toStream writes.
		if(pqbFormat >= 410000) {
			globalRule = BasicObject.parseBooleanValue (stream, f, "global_rule");
			ruleFrame = BasicObject.parseBooleanValue (stream, f, "is_rule_frame");
			ruleFrameIndex = BasicObject.parseIntValue(stream, f, "rule_frame_index");
		}
	}	
		
		/**
		 * Maps a stored index back to a marker: UNSET_TOS gives null, and any other value is
		 * looked up with getAt in the ToSMarkingArray of the provider's current policy.
		 */
		private ToSMarker resolveTosReference(int i) 
		{
				if(i == UNSET_TOS)
					return null;
				Policy policy = ruleResourceProvider.getPolicy();
				ToSMarkingArray tosMarkings = policy.getToSMarkingArray();
				return tosMarkings.getAt(i);
		}



	public int getPostBreachNotification() {
		return postBreachNotification;
	}	
	
	/**
	 * Stores the index as given, with no range check.
	 */
	public void setPostBreachNotification(int notificationIdx) {
		postBreachNotification = notificationIdx;
	}



	/* (non-Javadoc)
	 * @see com.lorsaza.apps.engage.common.Formattable#toStream(java.io.PrintStream, com.lorsaza.apps.engage.common.Formatter)
	 */
	public void toStream(PrintStream stream, Formatter f)	
	{
	    // Writes every persisted element for every rule, in fromStream's order minus the two
	    // discarded pre-17 elements, so a reader with pqbFormat 410000 or more consumes them all.
	    // The console settings are not written.
	    f.writeChildSeparator(stream);
	    
		BasicObject.formatValue(stream, name, "name");
		BasicObject.formatValue(stream, description, "description");
		BasicObject.formatValue(stream, state, "state");
		BasicObject.formatValue(stream, preBreachAccessMode, "pre_breach_access_mode");
		BasicObject.formatValue(stream, postBreachAccessMode, "post_breach_access_mode");
		BasicObject.formatValue(stream, preBreachUpstreamBW, "pre_breach_upstream_bandwidth");
		BasicObject.formatValue(stream, preBreachDownstreamBW, "pre_breach_downstream_bandwidth");
		BasicObject.formatValue(stream, postBreachUpstreamBW, "post_breach_upstream_bandwidth");
		BasicObject.formatValue(stream, postBreachDownstreamBW, "post_breach_downstream_bandwidth");
		BasicObject.formatValue(stream, billingReportEnabled, "enable_billing_report");
		BasicObject.formatValue(stream, flowSignalingRdrEnabled, "flow_signaling_rdr_enabled");
		BasicObject.formatValue(stream, preBreachConcSessions, "pre_breach_concurrent_sessions");
		BasicObject.formatValue(stream, postBreachConcSessions, "post_breach_concurrent_sessions");
		BasicObject.formatValue(stream, blockReportParameter, "block_report_parameter");
		
		BasicObject.formatValue(stream, quotaManagmentMode, "quota_managment_mode");
		BasicObject.formatValue(stream, downQuotaBucketId, "down_quota_bucket_id");
		BasicObject.formatValue(stream, upQuotaBucketId, "up_quota_bucket_id");
		BasicObject.formatValue(stream, sessionQuotaBucketId, "session_quota_bucket_id");
		BasicObject.formatValue(stream, postBreachNotification, "post_breach_enable_notification");
		
		// Markers go out as indexes; a marker not found in the policy's array is written as -1,
		// which fromStream reads back as null.
		BasicObject.formatValue(stream, getTosMarkerIndex(preBreachUpstreamTos), "pre_breach_up_tos");
		BasicObject.formatValue(stream, getTosMarkerIndex(preBreachDownstreamTos), "pre_breach_down_tos");
		BasicObject.formatValue(stream, getTosMarkerIndex(postBreachUpstreamTos), "post_breach_up_tos");
		BasicObject.formatValue(stream, getTosMarkerIndex(postBreachDownstreamTos), "post_breach_down_tos");
		
		BasicObject.formatValue(stream, globalRule, "global_rule");
		BasicObject.formatValue(stream, ruleFrame, "is_rule_frame");
		BasicObject.formatValue(stream, ruleFrameIndex, "rule_frame_index");
	}
	/**
	 * Looks the marker up with indexOf in the provider's current policy and turns any negative
	 * result into -1, the UNSET_TOS value.
	 */
	private int getTosMarkerIndex(ToSMarker marker) {
		Policy policy = ruleResourceProvider.getPolicy();
		ToSMarkingArray tosMarkings = policy.getToSMarkingArray();
		int index = tosMarkings.indexOf(marker);
		if(index < 0)
			return -1;
		return index;
	}


	@Override
	protected Object clone() {
		RuleParams obj = new RuleParams(ruleResourceProvider);
				
		obj.globalRule = this.globalRule;
		obj.ruleFrame = this.ruleFrame;
		obj.ruleFrameIndex = this.ruleFrameIndex;
		obj.preBreachUpstreamBW 		   = this.preBreachUpstreamBW;
		obj.preBreachDownstreamBW 		   = this.preBreachDownstreamBW;
		obj.name 				   = this.name;
		obj.description	               = this.description;
		obj.state 						   = this.state;
		obj.preBreachAccessMode 		   = this.preBreachAccessMode;
		obj.postBreachAccessMode 		   = this.postBreachAccessMode;
		obj.postBreachUpstreamBW       = this.postBreachUpstreamBW;
		obj.postBreachDownstreamBW     = this.postBreachDownstreamBW;
		obj.billingReportEnabled       = this.billingReportEnabled;
		obj.flowSignalingRdrEnabled    = this.flowSignalingRdrEnabled;
		obj.preBreachConcSessions      = this.preBreachConcSessions;
		obj.postBreachConcSessions     = this.postBreachConcSessions;
		obj.blockReportParameter       = this.blockReportParameter;
		obj.downQuotaBucketId		   = this.downQuotaBucketId;
		obj.upQuotaBucketId		   	   = this.upQuotaBucketId;
		obj.quotaManagmentMode	   	   = this.quotaManagmentMode;
		obj.postBreachNotification	   = this.postBreachNotification;
		obj.sessionQuotaBucketId	   = this.sessionQuotaBucketId;
		obj.preBreachUpstreamTos = this.preBreachUpstreamTos;
		obj.preBreachDownstreamTos = this.preBreachDownstreamTos;
		obj.postBreachUpstreamTos = this.postBreachUpstreamTos;
		obj.postBreachDownstreamTos = this.postBreachDownstreamTos;
		obj.defaultRuleOverride = this.defaultRuleOverride;
		obj.overrideTurChecked = this.overrideTurChecked;
		obj.turEnabled = this.turEnabled;
		obj.rdrDataEnabled = this.rdrDataEnabled;
		obj.gcName = this.gcName;
		obj.bwcName = this.bwcName;
		obj.gcPir = this.gcPir;
		obj.direction = this.direction;

		return obj;
	}


	/**
	 * @return Returns the blockReportParameter.
	 */
	protected byte getBlockReportParameter() {
		return blockReportParameter;
	}
	/**
	 * @return Returns the description.
	 */
	protected String getDescription() {
		return description;
	}
	/**
	 * @return Returns the downQuotaBucketId.
	 */
	protected int getDownQuotaBucketId() {
		return downQuotaBucketId;
	}
	/**
	 * @return Returns the name.
	 */
	protected String getName() {
		return name;
	}
	/**
	 * @return Returns the postBreachAccessMode.
	 */
	protected byte getPostBreachAccessMode() {
		return postBreachAccessMode;
	}
	/**
	 * @return Returns the postBreachConcSessions.
	 */
	protected long getPostBreachConcSessions() {
		return postBreachConcSessions;
	}
	/**
	 * @return Returns the postBreachDownstreamBW.
	 */
	protected long getPostBreachDownstreamBW() {
		return postBreachDownstreamBW;
	}
	/**
	 * @return Returns the postBreachUpstreamBW.
	 */
	protected long getPostBreachUpstreamBW() {
		return postBreachUpstreamBW;
	}
	/**
	 * @return Returns the preBreachAccessMode.
	 */
	protected byte getPreBreachAccessMode() {
		return preBreachAccessMode;
	}
	/**
	 * @return Returns the preBreachConcSessions.
	 */
	protected long getPreBreachConcSessions() {
		return preBreachConcSessions;
	}
	/**
	 * @return Returns the preBreachDownstreamBW.
	 */
	protected long getPreBreachDownstreamBW() {
		return preBreachDownstreamBW;
	}
	/**
	 * @return Returns the preBreachUpstreamBW.
	 */
	protected long getPreBreachUpstreamBW() {
		return preBreachUpstreamBW;
	}
	/**
	 * @return Returns the quotaManagmentMode.
	 */
	protected int getQuotaManagmentMode() {
		return quotaManagmentMode;
	}
	/**
	 * @return Returns the sessionQuotaBucketId.
	 */
	protected int getSessionQuotaBucketId() {
		return sessionQuotaBucketId;
	}
	/**
	 * @return Returns the state.
	 */
	protected short getState() {
		return state;
	}
	/**
	 * @return Returns the upQuotaBucketId.
	 */
	protected int getUpQuotaBucketId() {
		return upQuotaBucketId;
	}
	/**
	 * @return Returns the billingReportEnabled.
	 */
	protected boolean isBillingReportEnabled() {
		return billingReportEnabled;
	}
	/**
	 * @param newBillingReportEnabled The billingReportEnabled to set.
	 */
	protected void setBillingReportEnabled(boolean newBillingReportEnabled) {
		
		this.billingReportEnabled = newBillingReportEnabled;		
	}
	/**
	 * @param blockReportParameter The blockReportParameter to set.
	 */
	protected void setBlockReportParameter(byte newBlockReportParameter) {
		
		// Only 0 to 3 are stored; any other value throws IllegalArgumentException and leaves the
		// old value in place.
		switch(newBlockReportParameter)
		{
			case 0:	
			case 1:			
			case 2:			 
			case 3:			
				this.blockReportParameter = newBlockReportParameter;
				break;
			default:
				throw new IllegalArgumentException("Block report parameter " + newBlockReportParameter + " is an illegal value");
		}
	}
	
	/**
	 * @param description The description to set.
	 */
	protected void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param downQuotaBucketId The downQuotaBucketId to set.
	 */
	protected void setDownQuotaBucketId(int id) {
		downQuotaBucketId = id;
	}
	/**
	 * @param name The name to set.
	 */
	protected void setName(String name) {
		this.name = name;
	}
	/**
	 * @param postBreachAccessMode The postBreachAccessMode to set.
	 */
	protected void setPostBreachAccessMode(byte newPostBreachAccessMode) {
		
		// Values 0 to 3 pass. For 3, the pre-breach bandwidth and session limits are copied
		// through the range-checked post-breach setters right after the mode is stored, while the
		// ToS markers are left unchanged.
		switch(newPostBreachAccessMode)
		{
			case 0:		
			case 1:			
			case 2: 			
			case 3:		
				this.postBreachAccessMode = newPostBreachAccessMode;
				//in case we change the access mode and we have synch, we need to update the Bandwidth constraints
				//this also constrains the code so that changing pre and post breach bandwidth is only possible AFTER
				//the synch is unticked (we don't want to have the case in which we have synch on and we change one of
				//post breach attributes)
				if(newPostBreachAccessMode==3)
				{	
					this.setPostBreachUpstreamBW(this.preBreachUpstreamBW);
					this.setPostBreachDownstreamBW(this.preBreachDownstreamBW);
					this.setPostBreachConcSessions(this.preBreachConcSessions);
				}
				break;
			default:
				throw new IllegalArgumentException("postBreachAccessMode " + newPostBreachAccessMode + " is an illegal value");
		}
	}	
	/**
	 * @param postBreachConcSessions The postBreachConcSessions to set.
	 */
	protected void setPostBreachConcSessions(long newPostBreachConcSessions) {
		
		// Range check used by all limit setters: 0 to 4294967295, the unsigned 32-bit span. For
		// example, -1 or 4294967296 throws before the field changes.
		if(newPostBreachConcSessions<0||newPostBreachConcSessions>4294967295L)
		{
			throw new IllegalArgumentException("Concurrent sessions limits are between 0 and 4294967295 . " +
					newPostBreachConcSessions + " is an illegal value");
		}
		
		this.postBreachConcSessions = newPostBreachConcSessions;		
	}
	
	protected void setPostBreachDownstreamBW(long newPostBreachBW) {
		
		// Post-breach setters only store the value; they never write it back to the pre-breach
		// fields.
		if(newPostBreachBW<0||newPostBreachBW>4294967295L)
		{
			throw new IllegalArgumentException("BW limits are between 0 and 4294967295 . " +
					newPostBreachBW + " is an illegal value");
		}
		
		this.postBreachDownstreamBW = newPostBreachBW;	
	}
	/**
	 * @param postBreachUpstreamBW The postBreachUpstreamBW to set.
	 */
	protected void setPostBreachUpstreamBW(long newPostBreachBW) {
		
		if(newPostBreachBW<0||newPostBreachBW>4294967295L)
		{
			throw new IllegalArgumentException("BW limits are between 0 and 4294967295 . " +
					newPostBreachBW + " is an illegal value");
		}
		
		this.postBreachUpstreamBW = newPostBreachBW;		
	}
	/**
	 * @param preBreachAccessMode The preBreachAccessMode to set.
	 */
	protected void setPreBreachAccessMode(byte newPreBreachAccessMode) {
		
		// The pre-breach mode accepts only 0 to 2; 3 is accepted only by the post-breach mode.
		switch(newPreBreachAccessMode)
		{
			case 0:		
			case 1:			
			case 2: 					
				this.preBreachAccessMode = newPreBreachAccessMode;
				break;
			default:
				throw new IllegalArgumentException("postBreachAccessMode " + newPreBreachAccessMode + " is an illegal value");
		}
	}
	/**
	 * @param preBreachConcSessions The preBreachConcSessions to set.
	 */
	protected void setPreBreachConcSessions(long newPreBreachConcSessions) {
		
		if(newPreBreachConcSessions<0||newPreBreachConcSessions>4294967295L)
		{
			throw new IllegalArgumentException("Concurrent sessions limits are between 0 and 4294967295 . " +
					newPreBreachConcSessions + " is an illegal value");
		}
		
		// The field is stored before the copy below, so the copy uses the new value; with
		// post-breach mode 3, setting 500 here also sets the post-breach limit to 500.
		this.preBreachConcSessions = newPreBreachConcSessions;
		//in case we have Synch
		if(this.getPostBreachAccessMode()==3)
			this.setPostBreachConcSessions(this.preBreachConcSessions);
	}
	/**
	 * @param preBreachDownstreamBW The preBreachDownstreamBW to set.
	 */
	protected void setPreBreachDownstreamBW(long newPreBreachBW) {
		
		if(newPreBreachBW<0||newPreBreachBW>4294967295L)
		{
			throw new IllegalArgumentException("BW limits are between 0 and 4294967295 . " +
					newPreBreachBW + " is an illegal value");
		}
		
		// Same ordering as the session limit: the new downstream value is stored, then copied when
		// the post-breach mode is 3.
		this.preBreachDownstreamBW = newPreBreachBW;
		//in case we have Synch
		if(this.getPostBreachAccessMode()==3)
			this.setPostBreachDownstreamBW(this.preBreachDownstreamBW);			
	}
	/**
	 * @param preBreachUpstreamBW The preBreachUpstreamBW to set.
	 */
	protected void setPreBreachUpstreamBW(long newPreBreachBW) {		
		
		if(newPreBreachBW<0||newPreBreachBW>4294967295L)
		{
			throw new IllegalArgumentException("BW limits are between 0 and 4294967295 . " +
					newPreBreachBW + " is an illegal value");
		}		
		
		// Stores the new upstream value, then copies it to the post-breach upstream limit only
		// when the post-breach mode is 3.
		this.preBreachUpstreamBW = newPreBreachBW;
		//in case we have Synch
		if(this.getPostBreachAccessMode()==3)
			this.setPostBreachUpstreamBW(this.preBreachUpstreamBW);	
	}
	/**
	 * @param quotaManagmentMode The quotaManagmentMode to set.
	 */
	protected void setQuotaManagmentMode(int mode) {
		
		// Stored without a range check.
		this.quotaManagmentMode = mode;
		
	}
	/**
	 * @param sessionQuotaBucketId The sessionQuotaBucketId to set.
	 */
	protected void setSessionQuotaBucketId(int sessionQuotaBucketId) {
		this.sessionQuotaBucketId = sessionQuotaBucketId;
	}
	/**
	 * @param state The state to set.
	 */
	protected void setState(short newState) {
		
		// Accepts 0, 1 and 3; 2 and any other value throw IllegalArgumentException.
		switch(newState)
		{
			case 0:			
			case 1:			 
			case 3:			 
				this.state = newState;
				break;
			default:
				throw new IllegalArgumentException("Rule state " + newState + " is an illegal value");
		}		
	}
	/**
	 * @param upQuotaBucketId The upQuotaBucketId to set.
	 */
	protected void setUpQuotaBucketId(int id) {
		this.upQuotaBucketId = id;
	}
	
	/**
	 * Copies every setting from source by direct assignment, without setter checks. It keeps this
	 * object's globalRule, ruleFrame, ruleFrameIndex and resource provider.
	 */
	protected void setValueFrom(RuleParams source) 
	{
		this.name = source.name;
		this.description = source.description;
		this.state = source.state;
		this.preBreachAccessMode = source.preBreachAccessMode;
		this.postBreachAccessMode = source.postBreachAccessMode;
		this.preBreachUpstreamBW = source.preBreachUpstreamBW;
		this.preBreachDownstreamBW = source.preBreachDownstreamBW;
		this.postBreachUpstreamBW = source.postBreachUpstreamBW;
		this.postBreachDownstreamBW = source.postBreachDownstreamBW;
		this.billingReportEnabled = source.billingReportEnabled;
		this.flowSignalingRdrEnabled = source.flowSignalingRdrEnabled;

		this.preBreachConcSessions = source.preBreachConcSessions;
		this.postBreachConcSessions = source.postBreachConcSessions;
		this.blockReportParameter = source.blockReportParameter;

		this.downQuotaBucketId = source.downQuotaBucketId;
		this.upQuotaBucketId = source.upQuotaBucketId;
		this.sessionQuotaBucketId = source.sessionQuotaBucketId;
		this.quotaManagmentMode = source.quotaManagmentMode;
		this.postBreachNotification = source.postBreachNotification;
		
		// The same marker objects are used, so toStream on this object finds them only if its own
		// provider's policy holds them; otherwise they are written as -1.
		this.preBreachUpstreamTos = source.preBreachUpstreamTos;
		this.preBreachDownstreamTos = source.preBreachDownstreamTos;
		this.postBreachUpstreamTos = source.postBreachUpstreamTos;
		this.postBreachDownstreamTos = source.postBreachDownstreamTos;
		this.defaultRuleOverride = source.defaultRuleOverride;
		this.overrideTurChecked = source.overrideTurChecked;
		this.turEnabled = source.turEnabled;
		this.rdrDataEnabled = source.rdrDataEnabled;
		this.gcName = source.gcName;
		this.bwcName = source.bwcName;
		this.gcPir = source.gcPir;
		this.direction = source.direction;
	}



	/**
	 * Declared here but set in the constructor and persisted with the other report settings;
	 * billingReportEnabled is read from every stream format, flowSignalingRdrEnabled only from
	 * 30017 up.
	 */
	private boolean flowSignalingRdrEnabled;
	private boolean billingReportEnabled;


	public boolean isFlowSignalingRdrEnabled() {
	    return flowSignalingRdrEnabled;
	}
	
	public void setFlowSignalingRdrEnabled(boolean flowSignalingRdrEnabled) {
	    // Plain store with no link to billingReportEnabled.
	    this.flowSignalingRdrEnabled = flowSignalingRdrEnabled;
	}



	/**
	 * @return Returns the postBreachDownstreamToS.
	 */
	protected ToSMarker getPostBreachDownstreamTos() 
	{
		return postBreachDownstreamTos;
	}



	/**
	 * @param postBreachDownstreamToS The postBreachDownstreamToS to set.
	 */
	protected void setPostBreachDownstreamTos(ToSMarker marker) 
	{
		// Stores the marker as given; it reaches the stream only as its index in the policy's
		// array.
		this.postBreachDownstreamTos = marker;
		
	}



	/**
	 * @return Returns the postBreachUpstreamToS.
	 */
	protected ToSMarker getPostBreachUpstreamTos() 
	{
		return postBreachUpstreamTos;
	}



	/**
	 * @param postBreachUpstreamToS The postBreachUpstreamToS to set.
	 */
	protected void setPostBreachUpstreamTos(ToSMarker marker)
	{
		this.postBreachUpstreamTos = marker;
	}



	/**
	 * @return Returns the preBreachDownstreamToS.
	 */
	protected ToSMarker getPreBreachDownstreamTos() 
	{
		return preBreachDownstreamTos;
	}



	/**
	 * @param preBreachDownstreamToS The preBreachDownstreamToS to set.
	 */
	protected void setPreBreachDownstreamTos(ToSMarker marker)
	{
		// With post-breach mode 3 the same marker also becomes the post-breach downstream marker;
		// other modes leave the post-breach marker unchanged.
		this.preBreachDownstreamTos = marker;
		//in case we have Synch
		if(this.getPostBreachAccessMode()==3)
			this.setPostBreachDownstreamTos(marker);			
	}



	/**
	 * @return Returns the preBreachUpstreamToS.
	 */
	protected ToSMarker getPreBreachUpstreamTos() 
	{
		return preBreachUpstreamTos;
	}



	/**
	 * @param preBreachUpstreamToS The preBreachUpstreamToS to set.
	 */
	protected void setPreBreachUpstreamTos(ToSMarker marker)
	{
		// With post-breach mode 3 the marker is also set as the post-breach upstream marker.
		this.preBreachUpstreamTos = marker;
		//in case we have Synch
		if(this.getPostBreachAccessMode()==3)
			this.setPostBreachUpstreamTos(marker);	
	}
	
	public boolean isGlobalRule()
	{
		return globalRule;
	}
	public void setGlobalRule(boolean globalRule) 
	{
		// Plain store; persisted by toStream and read back from format 410000 on.
		this.globalRule = globalRule;
	}
	public boolean isRuleFrame() {
		return ruleFrame;
	}
	public void setRuleFrame(boolean ruleFrame) {
		this.ruleFrame = ruleFrame;
	}
	public int getRuleFrameIndex() {
		return ruleFrameIndex;
	}
	public void setRuleFrameIndex(int ruleFrameIndex) {
		// Not range-checked; written and read as a plain int.
		this.ruleFrameIndex = ruleFrameIndex;
	}
	public boolean isDefaultRuleOverride() {
		return defaultRuleOverride;
	}
	public void setDefaultRuleOverride(boolean defaultRuleOverride) {
		// The console settings are copied by clone and setValueFrom but never written by toStream,
		// so they do not survive a stream round trip.
		this.defaultRuleOverride = defaultRuleOverride;
	}
	public boolean isOverrideTurChecked() {
		return overrideTurChecked;
	}
	public void setOverrideTurChecked(boolean overrideTurChecked) {
		this.overrideTurChecked = overrideTurChecked;
	}
	public boolean isTurEnabled() {
		return turEnabled;
	}
	public void setTurEnabled(boolean turEnabled) {
		this.turEnabled = turEnabled;
	}
	public boolean getRdrDataEnabled() {
		return rdrDataEnabled;
	}
	public void setRdrDataEnabled(boolean rdrDataEnabled) {
		this.rdrDataEnabled = rdrDataEnabled;
	}
	public String getGcName() {
		return gcName;
	}
	public void setGcName(String gcName) {
		this.gcName = gcName;
	}
	public String getBwcName() {
		return bwcName;
	}
	public void setBwcName(String bwcName) {
		this.bwcName = bwcName;
	}
	public long getGcPir() {
		return gcPir;
	}
	public void setGcPir(long gcPir) {
		// Stored as given, with no check.
		this.gcPir = gcPir;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
}
