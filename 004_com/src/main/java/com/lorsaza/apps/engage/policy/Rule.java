package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaUtils;
import com.lorsaza.apps.engage.EngageSMLConfiguration;
import com.lorsaza.apps.engage.common.ArrayElement;
import com.lorsaza.apps.engage.common.BWControllerArray;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Object Rule.
 */
public class Rule extends ArrayElement implements Serializable, Cloneable, Formattable {

	/**
	 * Access modes for the pre- and post-breach phases; the access-mode getters report
	 * ACCESS_BLOCK_AND_REDIRECT when the stored mode is ACCESS_BLOCK and a conditional redirect
	 * index is set.
	 */
	public static final byte		ACCESS_ADMIT							= 1;
	public static final byte		ACCESS_BLOCK							= 0;
	public static final byte		ACCESS_BLOCK_AND_REDIRECT				= 2;

	/**
	 * When this is the post-breach access mode, the post-breach bandwidth and concurrent-session
	 * setters throw IllegalArgumentException.
	 */
	public static final byte		ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS		= 3;

	/**
	 * Values for setBlockReportParameter; resetRuleValuesToDefault uses
	 * BLOCK_REPORT_ON_BOTH_ACCESS_AND_CONC_SESSIONS.
	 */
	public static final byte		BLOCK_REPORT_DONT_GENERATE				= 0;
	public static final byte		BLOCK_REPORT_ON_ACCESS_BLOCK			= 1;
	public static final byte		BLOCK_REPORT_ON_BOTH_ACCESS_AND_CONC_SESSIONS	= 3;
	public static final byte		BLOCK_REPORT_ON_CONC_SESSION			= 2;
	/**
	 * A stored post-breach notification id equal to this value means no notification is set, so
	 * isPostBeachNotificationEnabled returns false for it.
	 */
	public static final int			DISABLE_NOTIFICATION					= 0;
	/**
	 * Quota management modes; setQuotaManagmentMode accepts only these two values and throws
	 * IllegalArgumentException for any other.
	 */
	public static final int			EXTERNAL_QUOTA_MANAGMENT				= 1;

	public static final int			PERIODICAL_QUOTA_MANAGMENT				= 0;
	/**
	 * Rule states; setState refuses RULE_STATE_DISABLED for the default rule of the default
	 * service.
	 */
	public static final short		RULE_STATE_DISABLED						= 0;
	public static final short		RULE_STATE_ENABLED						= 1;
	public static final short		RULE_STATE_IGNORE						= 3;
	/**
	 * Defaults written by resetRuleValuesToDefault for both breach phases; the unlimited session
	 * value is one above MAX_CONCURRENT_SESSIONS.
	 */
	public static final long		UNLIMITED_BANDWIDTH						= 4294967295L;
	public static final long		UNLIMITED_CONCURRENT_SESSIONS			= 4294967295L;
	public static final long		MAX_BANDWIDTH							= 57000;
	public static final long		MAX_CONCURRENT_SESSIONS					= 4294967294L;
	static {
		// Runs once when the class is initialised, so the id read from EngageSMLConfiguration
		// stays fixed for the life of the class; Java allows this assignment to a blank static
		// final ahead of its declaration.
		UNLIMITED_QUOTA_BUCKET_ID = EngageSMLConfiguration.getUnlimitedQuotaBucketId();
	}
	/**
	 * Represents the unlimited quota bucket id
	 */
	public static final int			UNLIMITED_QUOTA_BUCKET_ID;
	/**
	 * Mirroring index meaning no mirroring; isMirroringAttached compares both indexes against it.
	 */
	public static final int			DEFAULT_TRAFFIC_MIRRORING_VAL			= 255;
	private static Category			logcat									= Category
																					.getInstance(Rule.class);
	/**
	 * packageIndex value for a rule outside any package; both periodic redirect limit checks skip
	 * such a rule.
	 */
	protected static final int		DEFAULT_INDEX							= -1;
	protected static final int		DEFAULT_METER_INDEX						= 0;
	/**
	 * Conditional redirect index meaning none is set; the access-mode getters, isRedirected,
	 * isPostRedirected and getRedirectStringsIndex test against it.
	 */
	public static final int			DEFAULT_CONDITIONAL_REDIRECT_VAL		= -1;

	private CoS						cos;
	private TimeFrame				frame;
	private RuleFrame				ruleframe;
	private boolean					isDefaultRule;
	/**
	 * Owning policy, used to reach the package, service and subscriber-notification lists; being
	 * transient, it is not restored by default serialisation and setPolicy replaces it.
	 */
	private transient Policy		m_policy;
	private int						packageIndex;

	/**
	 * Positions in the provider's BWControllerArray for the post- and pre-breach downstream and
	 * upstream directions.
	 */
	private int						postDownBWCIdx;
	private int						postUpBWCIdx;
	private int						preDownBWCIdx;
	private int						preUpBWCIdx;
	/**
	 * Each mirroring index has a separate set flag; both pairs are written to and read from the
	 * stream side by side.
	 */
	private boolean					isPreTrafficMirroringSet;
	private int						preTrafficMirroringIndex;
	private boolean					isPostTrafficMirroringSet;
	private int						postTrafficMirroringIndex;

	/**
	 * Supplies the policy and lookup tables; clone builds the copy on this same provider.
	 */
	private final transient RuleResourceProvider		resourceProvider;

	/**
	 * Backing store for many rule settings; clone deep-copies it through RuleParams.clone, and
	 * setValueFrom copies values into it.
	 */
	private RuleParams				ruleParams;

	private String					serviceName;
	/**
	 * Created lazily by getVetoNotifRemoveListener and reused, so the same instance is added to
	 * and removed from the subscriber redirection array; being transient, it is rebuilt on first
	 * use after deserialisation.
	 */
	private transient VetoableChangeListener			vetoNotifDeleteListsner	= null;

	/**
	 * Id of the pre-breach conditional redirect notification, or DEFAULT_CONDITIONAL_REDIRECT_VAL
	 * for none; the post-breach index below follows the same rule.
	 */
	private int						preConditionalRedirectIndex;

	private int						postConditionalRedirectIndex;

	/**
	 * Redirect set index read from streams older than format 350337 or stored by
	 * setRedirectStringsIndex; toStream does not write it.
	 */
	private int						redirectStringsIndex;
	/**
	 * The setters for these three write both the field and ruleParams, while the matching getters
	 * read only ruleParams.
	 */
	private boolean					globalRule;
	private boolean					ruleFrame;
	private int						ruleFrameIndex;

	/**
	 * The provider must already supply its policy and bandwidth controllers, since the reset at
	 * the end reads profile data and looks up controller positions 0 and 1.
	 */
	protected Rule(RuleResourceProvider provider) {
		this.resourceProvider = provider;
		m_policy = provider.getPolicy();
		ruleParams = new RuleParams(provider);
		frame = Consts.DEFAULT_TIMEFRAME;
		ruleframe = Consts.DEFAULT_RULEFRAME;
		serviceName = " ";
		isPreTrafficMirroringSet = false;
		isPostTrafficMirroringSet = false;
		preConditionalRedirectIndex = DEFAULT_CONDITIONAL_REDIRECT_VAL;
		postConditionalRedirectIndex = DEFAULT_CONDITIONAL_REDIRECT_VAL;
		preTrafficMirroringIndex = DEFAULT_TRAFFIC_MIRRORING_VAL;
		postTrafficMirroringIndex = DEFAULT_TRAFFIC_MIRRORING_VAL;
		// packageIndex and both conditional redirect indexes hold their defaults before the reset
		// runs, so the redirect setters it calls return before the package check, and
		// isDefaultRule is false so setState needs no service lookup.
		packageIndex = DEFAULT_INDEX;
		isDefaultRule = false;
		resetRuleValuesToDefault();
	}

	/**
	 * The new rule's constructor first resets it to defaults, then values are copied over them;
	 * the redirect setters run while the copy's packageIndex is still DEFAULT_INDEX, so the
	 * package check returns at once, and the frame, rule frame and CoS references are shared with
	 * this rule.
	 */
	public Object clone() {
		Rule obj = new Rule(resourceProvider);
		obj.ruleParams = (RuleParams) ruleParams.clone();
		obj.frame = frame;
		obj.ruleframe = ruleframe;
		obj.cos = cos;
		obj.serviceName = serviceName;
		obj.setPreTrafficMirroringSet(isPreTrafficMirroringSet);
		obj.setPostTrafficMirroringSet(isPostTrafficMirroringSet);
		obj.setPreTrafficMirroringIndex(preTrafficMirroringIndex);
		obj.setPostTrafficMirroringIndex(postTrafficMirroringIndex);
		obj.setPreConditionalRedirectIndex(preConditionalRedirectIndex);
		obj.setPostConditionalRedirectIndex(postConditionalRedirectIndex);
		obj.packageIndex = packageIndex;
		obj.preUpBWCIdx = preUpBWCIdx;
		obj.preDownBWCIdx = preDownBWCIdx;
		obj.postUpBWCIdx = postUpBWCIdx;
		obj.postDownBWCIdx = postDownBWCIdx;
		return obj;
	}

	/**
	 * Storing DISABLE_NOTIFICATION and detaching the cached veto listener together means deleting
	 * the former notification from the policy is no longer vetoed by this rule.
	 */
	public void disablePostBreachNotification() {
		ruleParams.setPostBreachNotification(DISABLE_NOTIFICATION);
		m_policy.getSubscriberRedirectionArray().removeVetoableChangeListener(getVetoNotifRemoveListener());
	}

	/**
	 * Elements must be read in the order toStream wrote them; the formatter is cast to
	 * XMLFormatter because its format number decides which elements exist, so any other Formatter
	 * fails with ClassCastException.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		f.readChildSeparator(in);
		f.parse(in, ruleParams, "parameters");
		// Only one frame element is stored, chosen by the rule-frame flag just parsed with the
		// parameters.
		if (ruleParams.isRuleFrame() == false) {
			frame = BasicObject.parseTimeFrameValue(in, f, "time_frame");
		} else {
			ruleframe = BasicObject.parseRuleFrameValue(in, f, "rule_frame");
		}
		cos = BasicObject.parseCosValue(in, f, "cos");
		serviceName = BasicObject.parseStringValue(in, f, "Service_name");

		// Streams below format 350337 carry the single old redirect strings index instead of the
		// two conditional redirect indexes.
		if (((XMLFormatter) f).getPqbFormat() < 350337.0F) {
			redirectStringsIndex = BasicObject.parseIntValue(in, f, "redirect_strings_index");
		}
		if (((XMLFormatter) f).getPqbFormat() >= 350337.0F) {
			preConditionalRedirectIndex = BasicObject.parseIntValue(in, f, "pre_conditional_redirect_index");
			postConditionalRedirectIndex = BasicObject.parseIntValue(in, f, "post_conditional_redirect_index");

			// Formats 350337 through 360004 also carry two counter numbers that are read and
			// discarded only to keep the reader aligned with the stream.
			if (((XMLFormatter) f).getPqbFormat() <= 360004.0F) {
				BasicObject.parseIntValue(in, f, "pre_conditional_redirect_counter_number");
				BasicObject.parseIntValue(in, f, "post_conditional_redirect_counter_number");
			}
		}

		// Mirroring indexes and flags exist from format 350216; older streams keep the defaults
		// set by the constructor.
		if (((XMLFormatter) f).getPqbFormat() >= 350216.0F) {
			preTrafficMirroringIndex = BasicObject.parseIntValue(in, f, "pre_traffic_mirroring_strings_index");
			postTrafficMirroringIndex = BasicObject.parseIntValue(in, f, "post_traffic_mirroring_strings_index");
			isPreTrafficMirroringSet = BasicObject.parseBooleanValue(in, f,
					"is_pre_traffic_mirroring_strings_set");
			isPostTrafficMirroringSet = BasicObject.parseBooleanValue(in, f,
					"is_post_traffic_mirroring_strings_set");
		}
		// Streams below format 28 hold four meter flags that are read only to skip them.
		if (((XMLFormatter) f).getPqbFormat() < 28.0F) {
			BasicObject.parseBooleanValue(in, f, "enable_pre_breach_upstream_meter");
			BasicObject.parseBooleanValue(in, f, "enable_pre_breach_downstream_meter");
			BasicObject.parseBooleanValue(in, f, "enable_post_breach_upstream_meter");
			BasicObject.parseBooleanValue(in, f, "enable_post_breach_downstream_meter");
		}
		packageIndex = BasicObject.parseIntValue(in, f, "package_index");

		// The element named for a global rule feeds isDefaultRule.
		isDefaultRule = BasicObject.parseBooleanValue(in, f, "is_a_global_rule");
		// Streams below format 10 hold a parameters array element that is consumed and ignored.
		if (((XMLFormatter) f).getPqbFormat() < 10.0F) {
			((XMLFormatter) f).readElement(in, "new_parameters_array");
		}
		// Bandwidth-controller positions are stored only after format 13; older streams keep the
		// reset defaults (downstream 1, upstream 0).
		if (((XMLFormatter) f).getPqbFormat() > 13.0F) {
			preDownBWCIdx = BasicObject.parseIntValue(in, f, "preDownBWCIdx");

			preUpBWCIdx = BasicObject.parseIntValue(in, f, "preUpBWCIdx");
			postDownBWCIdx = BasicObject.parseIntValue(in, f, "postDownBWCIdx");
			postUpBWCIdx = BasicObject.parseIntValue(in, f, "postUpBWCIdx");
		}

		// For format 13 and older under periodical quota management, both traffic buckets are
		// forced to the profile's unlimited bucket; getProfileData is dereferenced here without a
		// null test, so the provider must have profile data.
		if (((XMLFormatter) f).getPqbFormat() <= 13.0F
				&& getQuotaManagmentMode() == Rule.PERIODICAL_QUOTA_MANAGMENT) {
			QuotaBucketInterface unlimited = resourceProvider.getProfileData()
					.getUnlimitedBucket();
			this.setDownQuotaBucket(unlimited.getId());
			this.setUpQuotaBucket(unlimited.getId());
		}

		// Exactly format 360004 also carries a camel-case pair of counter numbers, read and
		// discarded; a stream of that format therefore has both counter pairs consumed.
		if (((XMLFormatter) f).getPqbFormat() == 360004.0F) {
			BasicObject.parseIntValue(in, f, "preConditionalRedirectCounterNumber");
			BasicObject.parseIntValue(in, f, "postConditionalRedirectCounterNumber");
		}
		// Attaches the veto listener only when the parsed parameters name a post-breach
		// notification.
		registerListeners();
	}

	public byte getBlockReportParameter() {
		return ruleParams.getBlockReportParameter();
	}

	public CoS getCos() {
		return cos;
	}

	public String getDescription() {
		return ruleParams.getDescription();
	}

	/**
	 * With no quota profile the stored id is resolved in the provider's QuotaBucketsArray,
	 * otherwise in the profile; getSessionQuotaBucket and getUpQuotaBucket resolve their ids the
	 * same way.
	 */
	public QuotaBucketInterface getDownQuotaBucket() {

		if (resourceProvider.getProfileData() == null) {
			QuotaBucketsArray buckets = resourceProvider.getQuotaBuckets();
			return buckets.getQuotaBucketById(ruleParams.getDownQuotaBucketId());
		} else {
			return resourceProvider.getProfileData().getBucketById(
					ruleParams.getDownQuotaBucketId());
		}
	}

	public String getName() {
		return ruleParams.getName();
	}

	/**
	 * Looks the package up by the stored position; a rule outside any package holds DEFAULT_INDEX
	 * here.
	 */
	public com.lorsaza.apps.engage.policy.Package getPackage() throws ItemNotFoundException {
		return m_policy.getPackageList().getAt(getPackageIndex());
	}

	public int getPackageIndex() {
		return packageIndex;
	}

	/**
	 * Derives, without storing: stored ACCESS_BLOCK (0) with post conditional redirect index 5 is
	 * reported as ACCESS_BLOCK_AND_REDIRECT (2), while with index -1 it stays 0.
	 */
	public byte getPostBreachAccessMode() {
		if (ruleParams.getPostBreachAccessMode() == this.ACCESS_BLOCK
				&& getPostConditionalRedirectIndex() != DEFAULT_CONDITIONAL_REDIRECT_VAL) {
			return ACCESS_BLOCK_AND_REDIRECT;
		}
		return ruleParams.getPostBreachAccessMode();
	}

	public long getPostBreachConcSessions() {
		return ruleParams.getPostBreachConcSessions();
	}

	public long getPostBreachDownstreamBW() {
		return ruleParams.getPostBreachDownstreamBW();
	}

	public int getPostDownBWCIdx() {
		return postDownBWCIdx;
	}

	/**
	 * Resolves the stored id with findById and throws PolicyInconsistencyException when the policy
	 * holds no notification with that id.
	 */
	public SubscriberRedirection getPostBreachNotification()
			throws PolicyInconsistencyException {
		int notifId = ruleParams.getPostBreachNotification();
		SubscriberRedirection notif;

		notif = m_policy.getSubscriberRedirectionArray().findById(notifId);

		if (notif == null) {
			throw new PolicyInconsistencyException(
					"Rule refers to subscriber notification that does not exists; notification id = "
							+ notifId);
		} else {
			return notif;
		}
	}

	public long getPostBreachUpstreamBW() {
		return ruleParams.getPostBreachUpstreamBW();
	}

	public int getPostUpBWCIdx() {
		return postUpBWCIdx;
	}

	/**
	 * Same derivation as getPostBreachAccessMode, using the pre-breach mode and pre conditional
	 * redirect index.
	 */
	public byte getPreBreachAccessMode() {
		if (ruleParams.getPreBreachAccessMode() == this.ACCESS_BLOCK
				&& getPreConditionalRedirectIndex() != DEFAULT_CONDITIONAL_REDIRECT_VAL) {
			return ACCESS_BLOCK_AND_REDIRECT;
		}
		return ruleParams.getPreBreachAccessMode();
	}

	public long getPreBreachConcSessions() {
		return ruleParams.getPreBreachConcSessions();
	}

	public long getPreBreachDownstreamBW() {
		return ruleParams.getPreBreachDownstreamBW();
	}

	public int getPreDownBWCIdx() {
		return preDownBWCIdx;
	}

	public long getPreBreachUpstreamBW() {
		return ruleParams.getPreBreachUpstreamBW();
	}

	public int getPreUpBWCIdx() {
		return preUpBWCIdx;
	}

	public int getQuotaManagmentMode() {
		return ruleParams.getQuotaManagmentMode();
	}

	/**
	 * The pre-breach conditional redirect is used when set, otherwise the post-breach one; the
	 * result is that notification's redirect set index, not the stored redirectStringsIndex field.
	 */
	public int getRedirectStringsIndex() {

		int conditionalRedirectIndex;
		if (getPreConditionalRedirectIndex() != DEFAULT_CONDITIONAL_REDIRECT_VAL) {
			conditionalRedirectIndex = getPreConditionalRedirectIndex();
		} else {
			conditionalRedirectIndex = getPostConditionalRedirectIndex();
		}

		SubscriberRedirection notif = m_policy.getSubscriberRedirectionArray().getAt(
				conditionalRedirectIndex);

		return notif.getRedirectSetIndex();
	}

	/**
	 * Returns the raw field as read from old streams or stored by setRedirectStringsIndex.
	 */
	public int getInternalRedirectStringsIndex() {
		return this.redirectStringsIndex;
	}

	public Service getService() throws ItemNotFoundException {
		return m_policy.getServiceList().getService(getServiceName());
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getRuleFrameName() {
		return serviceName + " : " + ruleframe;
	}

	public QuotaBucketInterface getSessionQuotaBucket() {

		if (resourceProvider.getProfileData() == null) {
			QuotaBucketsArray buckets = resourceProvider.getQuotaBuckets();
			return buckets.getQuotaBucketById(ruleParams.getSessionQuotaBucketId());
		} else {
			int bucketId = ruleParams.getSessionQuotaBucketId();
			return resourceProvider.getProfileData().getBucketById(bucketId);
		}
	}

	public short getState() {
		return ruleParams.getState();
	}

	public TimeFrame getTimeFrame() {
		return frame;
	}

	public RuleFrame getRuleFrame() {
		return ruleframe;
	}

	public QuotaBucketInterface getUpQuotaBucket() {

		if (resourceProvider.getProfileData() == null) {
			QuotaBucketsArray buckets = resourceProvider.getQuotaBuckets();
			return buckets.getQuotaBucketById(ruleParams.getUpQuotaBucketId());
		} else {
			return resourceProvider.getProfileData().getBucketById(ruleParams.getUpQuotaBucketId());
		}
	}

	public boolean isBillingReportEnabled() {
		return ruleParams.isBillingReportEnabled();
	}

	public boolean isExternalQuotaManagment() {

		if (ruleParams.getQuotaManagmentMode() == Rule.EXTERNAL_QUOTA_MANAGMENT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any stored id other than DISABLE_NOTIFICATION counts as enabled.
	 */
	public boolean isPostBeachNotificationEnabled() {
		if (ruleParams.getPostBreachNotification() != DISABLE_NOTIFICATION) {
			return true;
		} else {
			return false;
		}
	}

	public void setBillingReportEnabled(boolean newBillingReportEnabled) {
		ruleParams.setBillingReportEnabled(newBillingReportEnabled);
	}

	public void setBlockReportParameter(byte newBlockReportParameter) {
		ruleParams.setBlockReportParameter(newBlockReportParameter);
	}

	public void setCos(CoS newCos) {
		cos = newCos;
	}

	public void setDescription(String newDescription) {
		ruleParams.setDescription(newDescription);
	}

	/**
	 * QuotaUtils rejects an invalid bucket id with IllegalArgumentException before anything is
	 * stored.
	 */
	public void setDownQuotaBucket(int id) {
		if (!QuotaUtils.isValidBucketId(id)) {
			throw new IllegalArgumentException("Quota out of range.");
		}
		ruleParams.setDownQuotaBucketId(id);
	}

	public void setName(String newName) {
		ruleParams.setName(newName);
	}

	public void setPackageIndex(int index) {
		packageIndex = index;
	}

	public void setPolicy(Policy m_policy) {
		this.m_policy = m_policy;
	}

	public void setPostBreachAccessMode(byte newPostBreachAccessMode) {
		ruleParams.setPostBreachAccessMode(newPostBreachAccessMode);
	}

	public void setPostBreachConcSessions(long newPostBreachConcSessions) {
		// The check reads the derived post-breach mode, so these values can be set only once the
		// mode is not ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS; resetRuleValuesToDefault sets the mode
		// to ACCESS_ADMIT before these values for that reason.
		if (getPostBreachAccessMode() == Rule.ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS) {
			throw new IllegalArgumentException(
					"The post breach access mode is ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS - post breach values are not configurable.");
		}
		ruleParams.setPostBreachConcSessions(newPostBreachConcSessions);
	}

	public void setPostBreachDownstreamBW(long newPostBreachBW) {
		if (getPostBreachAccessMode() == Rule.ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS) {
			throw new IllegalArgumentException(
					"The post breach access mode is ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS - post breach values are not configurable.");
		}
		ruleParams.setPostBreachDownstreamBW(newPostBreachBW);
	}

	/**
	 * getAt is called only to prove the position exists; if it throws ItemNotFoundException the
	 * field keeps its old value, and the other three controller setters work the same way.
	 */
	public void setPostDownBWCIdx(int newBWCIdx) throws ItemNotFoundException {
		BWControllerArray array = resourceProvider.getBWControllers();
		array.getAt(newBWCIdx);
		postDownBWCIdx = newBWCIdx;
	}

	/**
	 * The veto listener is added only on the change from disabled to enabled, so replacing one
	 * notification with another does not register it twice; this overload stores the
	 * notification's index.
	 */
	public void setPostBreachNotification(SubscriberRedirection subscriberRedirection) {
		if (isPostBeachNotificationEnabled() == false) {
			m_policy.getSubscriberRedirectionArray().addVetoableChangeListener(
					getVetoNotifRemoveListener());
		}
		ruleParams.setPostBreachNotification(subscriberRedirection.getIndex());
	}

	/**
	 * Same as the overload above, but stores the notification's id.
	 */
	public void setPostBreachNotification(SubNotification conditionalRedirectNotifications) {
		if (isPostBeachNotificationEnabled() == false) {
			m_policy.getSubscriberRedirectionArray().addVetoableChangeListener(
					getVetoNotifRemoveListener());
		}
		ruleParams.setPostBreachNotification(conditionalRedirectNotifications.getId());
	}

	public void setPostBreachUpstreamBW(long newPostBreachBW) {
		if (getPostBreachAccessMode() == Rule.ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS) {
			throw new IllegalArgumentException(
					"The post breach access mode is ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS - post breach values are not configurable.");
		}
		ruleParams.setPostBreachUpstreamBW(newPostBreachBW);
	}

	public void setPostUpBWCIdx(int newBWCIdx) throws ItemNotFoundException {
		BWControllerArray array = resourceProvider.getBWControllers();
		array.getAt(newBWCIdx);

		postUpBWCIdx = newBWCIdx;
	}

	public void setPreBreachAccessMode(byte newPreBreachAccessMode) {
		ruleParams.setPreBreachAccessMode(newPreBreachAccessMode);
	}

	public void setPreBreachConcSessions(long newPreBreachConcSessions) {
		ruleParams.setPreBreachConcSessions(newPreBreachConcSessions);
	}

	public void setPreBreachDownstreamBW(long newPreBreachBW) {
		ruleParams.setPreBreachDownstreamBW(newPreBreachBW);
	}

	public void setPreDownBWCIdx(int newBWCIdx) throws ItemNotFoundException {
		BWControllerArray array = resourceProvider.getBWControllers();
		array.getAt(newBWCIdx);
		preDownBWCIdx = newBWCIdx;
	}

	public void setPreBreachUpstreamBW(long newPreBreachBW) {
		ruleParams.setPreBreachUpstreamBW(newPreBreachBW);
	}

	public void setPreUpBWCIdx(int newBWCIdx) throws ItemNotFoundException {
		BWControllerArray array = resourceProvider.getBWControllers();
		array.getAt(newBWCIdx);
		preUpBWCIdx = newBWCIdx;
	}

	public void setQuotaManagmentMode(int mode) throws IllegalArgumentException {

		if (mode != Rule.EXTERNAL_QUOTA_MANAGMENT && mode != Rule.PERIODICAL_QUOTA_MANAGMENT) {
			throw new IllegalArgumentException("Illegal quota managment mode.");
		}
		ruleParams.setQuotaManagmentMode(mode);

	}

	/**
	 * Accepts 0 through Policy.MAX_REDIRECT_STRING_ARRAY - 1 and stores it; when either phase
	 * reports block-and-redirect it also links a conditional redirect notification for that
	 * redirect set, reusing one whose redirect set index matches or creating one.
	 */
	public void setRedirectStringsIndex(int index) throws ItemNotFoundException {

		if (index < 0 || index >= Policy.MAX_REDIRECT_STRING_ARRAY) {

			logcat.error("The redirect index " + index
					+ " is out of bound (range is between 0 for default and "
					+ (Policy.MAX_REDIRECT_STRING_ARRAY - 1) + ')');
			throw new ItemNotFoundException("The redirect index " + index
					+ " is out of bound (range is between 0 for default and "
					+ (Policy.MAX_REDIRECT_STRING_ARRAY - 1) + ')');
		}

		redirectStringsIndex = index;

		// The pre-breach phase gets the notification when it reports block-and-redirect; otherwise
		// the post-breach phase does.
		if (getPreBreachAccessMode() == this.ACCESS_BLOCK_AND_REDIRECT
				|| getPostBreachAccessMode() == this.ACCESS_BLOCK_AND_REDIRECT) {
			logcat.debug("rule " + getServiceName() + " package " + getName()
					+ " ruleRedirectIndex " + index + " getPreBreachAccessMode() "
					+ getPreBreachAccessMode());

			// Holds the id of the first notification with this redirect set index, or -1 when none
			// matches.
			int notificationExistsForThisRedirectIndex = isNotificationExistsForThisRedirectIndex(index);

			if (notificationExistsForThisRedirectIndex != -1) {
				System.err
						.println("we allready created notification for this redirect so use it "
								+ notificationExistsForThisRedirectIndex);
				if (getPreBreachAccessMode() == this.ACCESS_BLOCK_AND_REDIRECT) {
					logcat.error("setting notificatio nfor pre");
					setPreConditionalRedirectIndex(notificationExistsForThisRedirectIndex);
				} else {
					logcat.error("setting notificatio for post");
					setPostConditionalRedirectIndex(notificationExistsForThisRedirectIndex);
				}
			} else {
				// we are converting the old format rule to the new
				// conditional redirect format.
				// in this case we are creating and adding new conditional
				// redirect
				SubscriberRedirection newNotification = m_policy
						.getSubscriberRedirectionArray().addNewRedirectProfile();
				// Example: index 3 with no matching notification creates a profile named
				// "converted Redirect 3" pointing at redirect set 3 with activation frequency 0,
				// and its index becomes the phase's conditional redirect index.
				newNotification.setName("converted Redirect " + index);
				newNotification.setRedirectSetIndex(index);
				newNotification.setActivationFrequency(0);
				if (getPreBreachAccessMode() == this.ACCESS_BLOCK_AND_REDIRECT) {
					logcat.debug("setting notificatio for pre");
					setPreConditionalRedirectIndex(newNotification.getIndex());
				} else {
					logcat.debug("setting notificatio for post");
					setPostConditionalRedirectIndex(newNotification.getIndex());
				}

			}
			// The stored access mode becomes block; with the conditional redirect set
			// it is reported as block and redirect.
			if (getPreBreachAccessMode() == this.ACCESS_BLOCK_AND_REDIRECT) {
				this.setPreBreachAccessMode(this.ACCESS_BLOCK);
			}
			if (getPostBreachAccessMode() == this.ACCESS_BLOCK_AND_REDIRECT) {
				this.setPostBreachAccessMode(this.ACCESS_BLOCK);
			}
		}

	}

	/**
	 * Scans the policy's subscriber redirection array in order and returns the id of the first
	 * notification whose redirect set index equals the argument, or -1 when none matches or the
	 * array is empty.
	 */
	private int isNotificationExistsForThisRedirectIndex(int index) {

		Iterator iterator;
		SubscriberRedirection notif;
		SubscriberRedirectionArray conditionalRedirectNotifications;

		conditionalRedirectNotifications = m_policy.getSubscriberRedirectionArray();
		iterator = conditionalRedirectNotifications.listIterator();

		while (iterator.hasNext()) {
			notif = (SubscriberRedirection) iterator.next();

			if (notif.getRedirectSetIndex() == index) {
				return notif.getId();
			}

		}
		return -1;
	}

	public void setServiceName(String newServiceName) {
		serviceName = newServiceName;
	}

	public void setSessionQuotaBucket(int id) {
		if (!QuotaUtils.isValidBucketId(id)) {
			throw new IllegalArgumentException("Bucket is not in range");
		}
		ruleParams.setSessionQuotaBucketId(id);
	}

	public void setState(short newState) {
		try {
			// Short-circuit evaluation means getService runs only when disabling a default rule; a
			// missing service then surfaces as a RuntimeException wrapping the
			// ItemNotFoundException.
			if (newState == RULE_STATE_DISABLED && isDefaultRule() && getService().isDefaultService() ) {
				throw new IllegalArgumentException(
						"The rule of the default service cannot be disabled");
			}
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}
		ruleParams.setState(newState);
	}

	public void setUpQuotaBucket(int id) {
		if (!QuotaUtils.isValidBucketId(id)) {
			throw new IllegalArgumentException("Quota out of range.");
		}
		ruleParams.setUpQuotaBucketId(id);
	}

	/**
	 * Always writes the newest layout, in the order fromStream reads it: conditional redirect
	 * indexes in place of the old redirect strings index, then the mirroring values, package
	 * index, default-rule flag and controller positions.
	 */
	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);
		f.format(out, ruleParams, "parameters");
		if (ruleParams.isRuleFrame() == false) {
			BasicObject.formatValue(out, frame, "time_frame");
		} else {
			BasicObject.formatValue(out, ruleframe, "rule_frame");
		}
		BasicObject.formatValue(out, cos, "cos");
		BasicObject.formatValue(out, serviceName, "Service_name");

		BasicObject.formatValue(out, preConditionalRedirectIndex, "pre_conditional_redirect_index");
		BasicObject.formatValue(out, postConditionalRedirectIndex,
				"post_conditional_redirect_index");

		BasicObject.formatValue(out, preTrafficMirroringIndex,
				"pre_traffic_mirroring_strings_index");
		BasicObject.formatValue(out, postTrafficMirroringIndex,
				"post_traffic_mirroring_strings_index");
		BasicObject.formatValue(out, isPreTrafficMirroringSet,
				"is_pre_traffic_mirroring_strings_set");
		BasicObject.formatValue(out, isPostTrafficMirroringSet,
				"is_post_traffic_mirroring_strings_set");

		BasicObject.formatValue(out, packageIndex, "package_index");

		BasicObject.formatValue(out, isDefaultRule, "is_a_global_rule");
		BasicObject.formatValue(out, preDownBWCIdx, "preDownBWCIdx");
		BasicObject.formatValue(out, preUpBWCIdx, "preUpBWCIdx");
		BasicObject.formatValue(out, postDownBWCIdx, "postDownBWCIdx");
		BasicObject.formatValue(out, postUpBWCIdx, "postUpBWCIdx");
	}

	/**
	 * The text also serves as the duplicate key in validateObject, so two rules with the same
	 * service and frames collide there; the ruleframe part is appended only when it is non-null.
	 */
	public String toString() {
		String str = "Rule: service:\"" + serviceName + "\"" + " timeframe: " + "\""
				+ frame.toString();

		if (ruleframe != null) {
			str = "Rule: service:" + serviceName + " timeframe: " + " \"" + frame.toString()
					+ "\" ruleframe: \"" + ruleframe.toString();
		}

		return str;
	}

	/**
	 * Created once and cached, so every add and remove call passes the same instance.
	 */
	private VetoableChangeListener getVetoNotifRemoveListener() {
		if (vetoNotifDeleteListsner != null) {
			return vetoNotifDeleteListsner;
		}
		vetoNotifDeleteListsner = new VetoableChangeListener() {
			// Vetoes a change whose old value is the index of this rule's enabled post-breach
			// notification; a stored id that no longer resolves is turned into a RuntimeException.
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
				try {
					if (isPostBeachNotificationEnabled()
							&& ((Integer) evt.getOldValue()).intValue() == getPostBreachNotification()
									.getIndex()) {
						throw new PropertyVetoException(
								"You are trying to  delete a SubNotification that is configured  as a rule action.",
								evt);
					}
				} catch (PolicyInconsistencyException ex) {
					logcat.error("Should not happen", ex);
					throw new RuntimeException("Policy consistency problem: notification not found!");
				}
			}
		};
		return vetoNotifDeleteListsner;
	}

	/**
	 * Called after fromStream and setValueFrom load new parameters, so the listener follows the
	 * loaded notification setting.
	 */
	private void registerListeners() {

		if (isPostBeachNotificationEnabled()) {
			m_policy.getSubscriberRedirectionArray().addVetoableChangeListener(
					getVetoNotifRemoveListener());
		}

	}

	public boolean isDefaultRule() {
		return this.isDefaultRule;
	}

	/**
	 * Detaches the veto listener so this rule no longer blocks notification deletions.
	 */
	protected void remove() {
		m_policy.getSubscriberRedirectionArray().removeVetoableChangeListener(
				getVetoNotifRemoveListener());
	}

	protected void setDefaultRule() {
		isDefaultRule = true;
	}

	protected void setTimeFrame(TimeFrame newFrame) {
		frame = newFrame;
	}

	protected void setRuleFrame(RuleFrame newFrame) {
		ruleframe = newFrame;
	}

	/**
	 * Copies parameters, service name, redirect and mirroring indexes and package index; the
	 * redirect indexes go to the fields directly, so the periodic package check is not run, and
	 * frames, CoS, mirroring flags and controller positions are left unchanged.
	 */
	protected void setValueFrom(Rule otherRule) {

		ruleParams.setValueFrom(otherRule.ruleParams);
		serviceName = otherRule.serviceName;
		this.preConditionalRedirectIndex = otherRule.preConditionalRedirectIndex;
		this.postConditionalRedirectIndex = otherRule.postConditionalRedirectIndex;
		this.preTrafficMirroringIndex = otherRule.getPreTrafficMirroringIndex();
		this.postTrafficMirroringIndex = otherRule.getPostTrafficMirroringIndex();
		packageIndex = otherRule.packageIndex;

		registerListeners();

	}

	/**
	 * With a non-null map, the rule's toString must not already be a key and is then added;
	 * whether or not a map is given, the service name must exist in the policy's service list.
	 */
	protected void validateObject(HashMap map) throws Exception {
		ServiceArray serviceArray;

		if (map != null) {
			String str = toString();
			if (map.containsKey(str)) {
				throw new DuplicateItemException(
						"Rule already in RuleArray:" + str);
			}
			map.put(str, str);
		}

		serviceArray = m_policy.getServiceList();

		if (serviceArray.contains(serviceName) == false) {
			throw new ItemNotFoundException("Rule: service \"" + serviceName
					+ "\" is not defined in the ServiceArray");
		}

	}

	// initialize the rule values to their defaults.
	public void resetRuleValuesToDefault() {

		// Called by the constructor, so each setter here runs on a rule whose other fields hold
		// only their constructor defaults.
		setState(RULE_STATE_ENABLED);
		setCos(CoS.BE);
		setBlockReportParameter(BLOCK_REPORT_ON_BOTH_ACCESS_AND_CONC_SESSIONS);
		EngageSMLConfiguration.getUnlimitedQuotaBucketId();
		QuotaBucketInterface unlimitedBucket = null;
		if (resourceProvider.getProfileData() == null) {
			// no quota profile is bound to the rule, so a default bucket of an empty
			// quota profile is used
			unlimitedBucket = new QuotaBucketDataPeriodical(0, "");
		} else {
			unlimitedBucket = resourceProvider.getProfileData().getUnlimitedBucket();
		}

		// One bucket id fills the down, up and session buckets, and each setter validates it with
		// QuotaUtils.
		setDownQuotaBucket(unlimitedBucket.getId());
		setUpQuotaBucket(unlimitedBucket.getId());
		setSessionQuotaBucket(unlimitedBucket.getId());
		setPreBreachAccessMode(ACCESS_ADMIT);
		setPreBreachDownstreamBW(UNLIMITED_BANDWIDTH);
		setPreBreachUpstreamBW(UNLIMITED_BANDWIDTH);
		setPreBreachConcSessions(UNLIMITED_CONCURRENT_SESSIONS);
		// The post-breach mode is set to ACCESS_ADMIT before the post-breach values because their
		// setters throw under ACCESS_NO_CHANGE_IN_ACTIVE_ACTIONS.
		setPostBreachAccessMode(ACCESS_ADMIT);
		setPostBreachDownstreamBW(UNLIMITED_BANDWIDTH);
		setPostBreachUpstreamBW(UNLIMITED_BANDWIDTH);
		setPostBreachConcSessions(UNLIMITED_CONCURRENT_SESSIONS);
		setPreTrafficMirroringIndex(DEFAULT_TRAFFIC_MIRRORING_VAL);
		setPostTrafficMirroringIndex(DEFAULT_TRAFFIC_MIRRORING_VAL);
		setPreTrafficMirroringSet(false);
		setPostTrafficMirroringSet(false);
		// From the constructor both indexes already hold this value, so the periodic package check
		// returns before doing any lookup.
		setPreConditionalRedirectIndex(DEFAULT_CONDITIONAL_REDIRECT_VAL);
		setPostConditionalRedirectIndex(DEFAULT_CONDITIONAL_REDIRECT_VAL);
		try {
			// Positions 1 for downstream and 0 for upstream must exist in the provider's
			// controller array; a missing one becomes a RuntimeException, which also fails
			// construction.
			setPreDownBWCIdx(1);
			setPreUpBWCIdx(0);
			setPostDownBWCIdx(1);
			setPostUpBWCIdx(0);
		} catch (ItemNotFoundException e) {
			throw new RuntimeException(e);
		}

	}

	public boolean isFlowSignalingRdrEnabled() {
		return ruleParams.isFlowSignalingRdrEnabled();
	}

	public void setFlowSignalingRdrEnabled(boolean flowSignalingRdrEnabled) {
		ruleParams.setFlowSignalingRdrEnabled(flowSignalingRdrEnabled);
	}

	public ToSMarker getPostBreachDownstreamTos() {
		return ruleParams.getPostBreachDownstreamTos();
	}

	public void setPostBreachDownstreamTos(ToSMarker marker) {
		ruleParams.setPostBreachDownstreamTos(marker);
	}

	public ToSMarker getPostBreachUpstreamTos() {
		return ruleParams.getPostBreachUpstreamTos();
	}

	public void setPostBreachUpstreamTos(ToSMarker marker) {
		ruleParams.setPostBreachUpstreamTos(marker);
	}

	public ToSMarker getPreBreachDownstreamTos() {
		return ruleParams.getPreBreachDownstreamTos();
	}

	public void setPreBreachDownstreamTos(ToSMarker marker) {
		ruleParams.setPreBreachDownstreamTos(marker);
	}

	public ToSMarker getPreBreachUpstreamTos() {
		return ruleParams.getPreBreachUpstreamTos();
	}

	public void setPreBreachUpstreamTos(ToSMarker marker) {
		ruleParams.setPreBreachUpstreamTos(marker);
	}

	public void setPreTrafficMirroringIndex(int preTrafficMirroringIndex) {
		this.preTrafficMirroringIndex = preTrafficMirroringIndex;
	}

	public int getPreTrafficMirroringIndex() {
		return preTrafficMirroringIndex;
	}

	public void setPostTrafficMirroringIndex(int postTrafficMirroringIndex) {
		this.postTrafficMirroringIndex = postTrafficMirroringIndex;
	}

	public int getPostTrafficMirroringIndex() {
		return postTrafficMirroringIndex;
	}

	public void setPreTrafficMirroringSet(boolean isPreTrafficMirroringSet) {
		this.isPreTrafficMirroringSet = isPreTrafficMirroringSet;
	}

	public boolean isPreTrafficMirroringSet() {
		return isPreTrafficMirroringSet;
	}

	public void setPostTrafficMirroringSet(boolean isPostTrafficMirroringSet) {
		this.isPostTrafficMirroringSet = isPostTrafficMirroringSet;
	}

	public boolean isPostTrafficMirroringSet() {
		return isPostTrafficMirroringSet;
	}

	/**
	 * The check runs against the current value before it is replaced, so the package count can
	 * discount this rule's old redirect.
	 */
	public void setPreConditionalRedirectIndex(int _preConditionalRedirectIndex) {
		validateLimitationOfPeriodicCounterNotificationPerPackage(preConditionalRedirectIndex,
				_preConditionalRedirectIndex);
		this.preConditionalRedirectIndex = _preConditionalRedirectIndex;
	}

	public int getPreConditionalRedirectIndex() {
		return preConditionalRedirectIndex;
	}

	public void setPostConditionalRedirectIndex(int _postConditionalRedirectIndex) {
		validateLimitationOfPeriodicCounterNotificationPerPackage(
				postConditionalRedirectIndex, _postConditionalRedirectIndex);
		this.postConditionalRedirectIndex = _postConditionalRedirectIndex;
	}

	public int getPostConditionalRedirectIndex() {
		return postConditionalRedirectIndex;
	}

	/**
	 * Resolves the pre-breach index with findById and throws PolicyInconsistencyException when the
	 * policy holds no notification with that id.
	 */
	public SubscriberRedirection getPreConditionalRedirectItem() throws PolicyInconsistencyException {
		int notifId = getPreConditionalRedirectIndex();
		SubscriberRedirection notif;

		notif = m_policy.getSubscriberRedirectionArray().findById(notifId);

		if (notif == null) {
			throw new PolicyInconsistencyException(
					"Rule refers to subscriber notification that does not exists; notification id = "
							+ notifId);
		} else {
			return notif;
		}

	}

	/**
	 * Same lookup as getPreConditionalRedirectItem, for the post-breach index.
	 */
	public SubscriberRedirection getPostConditionalRedirectItem() throws PolicyInconsistencyException {
		int notifId = getPostConditionalRedirectIndex();
		SubscriberRedirection notif;

		notif = m_policy.getSubscriberRedirectionArray().findById(notifId);

		if (notif == null) {
			throw new PolicyInconsistencyException(
					"Rule refers to subscriber notification that does not exists; notification id = "
							+ notifId);
		} else {
			return notif;
		}

	}

	/**
	 * True when either index differs from 255; for example pre 255 with post 4 gives true.
	 */
	public boolean isMirroringAttached() {
		if (this.preTrafficMirroringIndex == this.DEFAULT_TRAFFIC_MIRRORING_VAL
				&& this.postTrafficMirroringIndex == this.DEFAULT_TRAFFIC_MIRRORING_VAL) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads the stored pre-breach mode, not the derived one: a set index with stored ACCESS_BLOCK
	 * gives false, while stored ACCESS_ADMIT with index 2 gives true.
	 */
	public boolean isRedirected() {
		if ((getPreConditionalRedirectIndex() != DEFAULT_CONDITIONAL_REDIRECT_VAL)
				&& (ruleParams.getPreBreachAccessMode() != ACCESS_BLOCK)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Post-breach counterpart of isRedirected, with the same stored-mode test.
	 */
	public boolean isPostRedirected() {
		if ((getPostConditionalRedirectIndex() != DEFAULT_CONDITIONAL_REDIRECT_VAL)
				&& (ruleParams.getPostBreachAccessMode() != ACCESS_BLOCK)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Validate that the package has no more than 8 periodic conditional redirect
	 * notifications assigned.
	 * 
	 * The method does not allow to increase the number of periodic notifications per package
	 * beyond that limit.
	 */
	private void validateLimitationOfPeriodicCounterNotificationPerPackage(
			int previousConRedirectIndex, int newConRedirectIndex) {

		// A rule outside any package has no package limit to enforce.
		if (packageIndex == -1) {
			// rule isn't part of a package
			return;
		}

		// Only a move to a periodic notification can raise the package count, so any other change
		// passes unchecked.
		boolean isNewConRedirectPeriodicType = SubscriberRedirection
				.isPeriodicallyActivationFrequency(newConRedirectIndex);

		/*
		 * check if it is the same redirect index or the new redirect notification is not periodic
		 * type we don't need to verify that we can allow changing the redirect notification.
		 */
		if (newConRedirectIndex == previousConRedirectIndex || !isNewConRedirectPeriodicType) {
			return;
		}

		Package pkg;
		try {
			// check possibility of increasing the number of periodic conditional redirect
			// notification
			pkg = m_policy.getPackageList().getAt(packageIndex);
		} catch (ItemNotFoundException e) {
			logcat.error("package wasn't found: " + e);
			throw new IllegalStateException("package wasn't found: " + packageIndex, e.getCause());
		}
		boolean isDebugEnabled = logcat.isDebugEnabled();

		// Maps each periodic conditional redirect id used in the package to the number of its
		// rules using it.
		HashMap<Integer, Integer> countAssignedPeriodicConRedirect = pkg
				.countAssignedPeriodicConditionalRedirect();

		// With at most 7 distinct ids, one more id cannot exceed 8, so the simulation is skipped.
		if (countAssignedPeriodicConRedirect.size() <= 8 - 1) {
			return;
		}

		// remove occurrence rule of the previous periodic conditional redirect id
		Integer key = new Integer(previousConRedirectIndex);
		// Simulates the change: the old id loses one user and is dropped at zero, and the new id
		// gains one. With 8 distinct ids, moving from id 4 (one user) to id 9 leaves 8 and passes,
		// but if id 4 has two users the result is 9 and the change is refused.
		Integer counter = countAssignedPeriodicConRedirect.get(key);
		if (counter != null) {
			if (counter == 1) {
				// no more occurrence of the previous periodic conditional redirect is assign to any
				// rule
				countAssignedPeriodicConRedirect.remove(key);
			} else {
				counter = new Integer(counter - 1);
				countAssignedPeriodicConRedirect.put(key, counter);
			}
		}

		// increase number of rule occurrence the new periodic conditional redirect id
		if (isNewConRedirectPeriodicType) {
			key = new Integer(newConRedirectIndex);
			counter = countAssignedPeriodicConRedirect.get(key);
			if (counter != null) {
				counter = new Integer(counter + 1);
				countAssignedPeriodicConRedirect.put(key, counter);
			} else {
				counter = new Integer(1);
				countAssignedPeriodicConRedirect.put(key, counter);
			}
		}

		// total number of periodic profile rule in the package
		if (isDebugEnabled) {
			logcat
					.debug("number of conditional redirect periodic profiles for package \""
							+ pkg.getName()
							+ "\" with the current notification is "
							+ countAssignedPeriodicConRedirect.size()
							+ ". The limit per package is "
							+ 8);
		}

		// Up to 8 distinct periodic ids after the change are allowed.
		if (countAssignedPeriodicConRedirect.size() <= 8) {
			return;
		}
		throw new IllegalArgumentException(
				"You have reached the limit of conditional redirect notification with periodic method action within package \""
						+ pkg.getName()
						+ "\". "
						+ 8
						+ " is the max assigned periodic condition redirect allow");
	}

	/**
	 * Validate that the package has no more than 8 periodic conditional redirect
	 * notifications assigned.
	 */
	protected void validateLimitationOfPeriodicCounterNotificationPerPackage() {
		// Checks the package's current total rather than a pending change; a rule outside a
		// package passes, and a package position the policy cannot find becomes
		// IllegalStateException.
		try {
			boolean isDebugEnabled = logcat.isDebugEnabled();

			if (packageIndex != -1) {
				Package pkg = m_policy.getPackageList().getAt(packageIndex);
				int maxCounter = pkg.numOfAssignedPeriodicConditionalRedirect();
				if (isDebugEnabled) {
					logcat
							.debug("number of conditional redirect periodic profiles for package \""
									+ pkg.getName()
									+ "\" is "
									+ maxCounter
									+ ". The limit per package is "
									+ 8);
				}
				if (maxCounter > 8) {
					throw new IllegalArgumentException(
							"You have reached the limit of conditional redirect notification with periodic method action within packae \""
									+ pkg.getName()
									+ "\". "
									+ 8
									+ " is the max assigned periodic condition redirect allow");
				}
			}

		} catch (ItemNotFoundException e) {
			logcat.error("package wasn't found: " + e);

			throw new IllegalStateException("package wasn't found: " + packageIndex, e.getCause());
		}

	}

	/**
	 * The setters below update both a local field and ruleParams, while these getters read only
	 * ruleParams.
	 */
	public boolean isGlobalRule() {
		return ruleParams.isGlobalRule();
	}

	public void setGlobalRule(boolean globalRule) {
		this.globalRule = globalRule;
		ruleParams.setGlobalRule(globalRule);
	}

	public boolean isRuleFrame() {
		return ruleParams.isRuleFrame();
	}

	public void setRuleFrame(boolean ruleFrame) {
		this.ruleFrame = ruleFrame;
		ruleParams.setRuleFrame(ruleFrame);
	}

	public int getRuleFrameIndex() {
		return ruleParams.getRuleFrameIndex();
	}

	public void setRuleFrameIndex(int ruleFrameIndex) {
		this.ruleFrameIndex = ruleFrameIndex;
		ruleParams.setRuleFrameIndex(ruleFrameIndex);
	}

	public boolean isDefaultRuleOverride() {
		return ruleParams.isDefaultRuleOverride();
	}

	public void setDefaultRuleOverride(boolean defaultRuleOverride) {
		ruleParams.setDefaultRuleOverride(defaultRuleOverride);
	}

	public boolean isOverrideTurChecked() {
		return ruleParams.isOverrideTurChecked();
	}

	public void setOverrideTurChecked(boolean overrideTurChecked) {
		ruleParams.setOverrideTurChecked(overrideTurChecked);
	}

	public boolean isTurEnabled() {
		return ruleParams.isTurEnabled();
	}

	public void setTurEnabled(boolean turEnabled) {
		ruleParams.setTurEnabled(turEnabled);
	}

	public boolean getRdrDataEnabled() {
		return ruleParams.getRdrDataEnabled();
	}

	public void setRdrDataEnabled(boolean rdrDataEnabled) {
		ruleParams.setRdrDataEnabled(rdrDataEnabled);
	}

	public String getGcName() {
		return ruleParams.getGcName();
	}

	public void setGcName(String gcName) {
		ruleParams.setGcName(gcName);
	}

	public String getBwcName() {
		return ruleParams.getBwcName();
	}

	public void setBwcName(String bwcName) {
		ruleParams.setBwcName(bwcName);
	}

	public long getGcPir() {
		return ruleParams.getGcPir();
	}

	public void setGcPir(long gcPir) {
		ruleParams.setGcPir(gcPir);
	}

	public int getDirection() {
		return ruleParams.getDirection();
	}

	public void setDirection(int direction) {
		ruleParams.setDirection(direction);
	}

	/**
	 * The opposite of isPostBeachNotificationEnabled.
	 */
	public boolean isDisablePostBreachNotification() {
		return !isPostBeachNotificationEnabled();
	}

	/**
	 * Supplies what a rule needs from its surroundings; getProfileData may return null, in which
	 * case buckets are resolved through getQuotaBuckets and the reset builds a new periodical
	 * bucket for its default id.
	 */
	interface RuleResourceProvider {
		Policy getPolicy();
		QuotaBucketsArray getQuotaBuckets();
		QuotaProfileData getProfileData();
		BWControllerArray getBWControllers();
	}

}
