/*
 * Keeps a stored set of spam detection values (enable flag, monitored service index, session
 * count, interval, mitigation action code, notification index) and mirrors them into the policy's
 * anti-spam structures: the common settings and the first detection and action entries of its
 * packages. Getters ending in Old return the stored fields; the other getters read the live
 * structures, so the two can differ until a setter or an update method runs. Setters write the
 * field and then push the value into the common settings or into every package that is not a
 * global rule package. fromStream and toStream move only the stored fields, in one fixed key
 * order. While a notification is named, a veto listener on the policy's subscriber redirection
 * array refuses removal of that notification if the stored settings use it.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingPerPackage;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;
import com.lorsaza.apps.engage.policy.antispam.CommonAntiSpamSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

public class SpamDetectionSettings implements Serializable,Cloneable, Formattable{
	/**
	 * Default for the stored service index, applied by resetSpamService.
	 */
	private static final int LOW_THRESHOLD = 0;
	private static final long serialVersionUID = 3257570602842993716L;

	private static  Category logcat = Category.getInstance(SpamDetectionSettings.class);

	/**
	 * Stored fields: written by setters, fromStream and resetToDefault, and read by the Old
	 * getters, toStream and the update and convert methods.
	 */
	Policy m_policy;
	boolean  enableSpamDetection;
	int spamServiceIndex;
	long spamDetectionSessions;
	long spamDetectionIntervalInSec;
	long spamMitigationAction;
	byte spamDetectionNotification;

	/**
	 * Transient, so it is not serialized; getVetoNotifRemoveListener builds it on first use.
	 */
	private transient VetoableChangeListener vetoNotifDeleteListsner = null;


	/**
	 * Codes held in spamMitigationAction; getSpamMitigationAction derives the same codes from the
	 * default package's block flag and notify index.
	 */
	public static int SPAM_MITIGATION_NO_ACTION =0;
	public static int SPAM_MITIGATION_BLOCK_ACTION =1;
	public static int SPAM_MITIGATION_NOTIFY_ACTION =2;
	public static int SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION =3;
	/**
	 * Marks that no notification is named; the action settings use -1 for the same case.
	 */
	public static final byte NO_NOTIFICATION = -1;

	/**
	 * Live structures the non-Old getters read: the policy's common settings and the first
	 * detection and action entries of the default package.
	 */
	private CommonAntiSpamSettings commonAntiSpamSettings;    
	private AntiSpamSettingPerPackage antiSpamSettingPerPackageDefaultPackage;
	private AntiSpamSettingsDetection antiSpamDetectionSettingDefaultPackage;
	private AntiSpamSettingsAction antiSpamActionSettingDefaultPackage;

	/**
	 * Each of the default package's detection and action lists must hold at least one entry, or
	 * get(0) throws. If the default package is not found, the trace is printed and construction
	 * goes on with the three per-package fields left null.
	 */
	protected SpamDetectionSettings(Policy policy) {
		this.m_policy = policy;
		this.commonAntiSpamSettings = m_policy.getPolicySettings().getCommonAntiSpamSettings();

		PackageArray packageList = m_policy.getPackageList();
		try {
			Package pkg = packageList.getAt(packageList.getDefaultPackageIndex());

			this.antiSpamSettingPerPackageDefaultPackage = pkg.getAntiSpamSettingPerPackage();


			List antiSpamDetectionSettingsList = 
				antiSpamSettingPerPackageDefaultPackage.getAntiSpamDetectionSettingsList();
			List antiSpamActionSettingsList = antiSpamSettingPerPackageDefaultPackage.getAntiSpamActionSettingsList();

			this.antiSpamDetectionSettingDefaultPackage = (AntiSpamSettingsDetection)antiSpamDetectionSettingsList.get(0);
			this.antiSpamActionSettingDefaultPackage = (AntiSpamSettingsAction)antiSpamActionSettingsList.get(0);

		} catch (ItemNotFoundException e) {
			e.printStackTrace();
		}

		// Set here because resetToDefault leaves the enable flag untouched.
		this.enableSpamDetection = false;
		// Reset writes only the stored fields, never the per-package or common settings. It names
		// no notification, so no veto listener is registered yet.
		resetToDefault();
	}


	/**
	 * One listener per instance, built lazily; returning the same object each time lets the later
	 * remove call name the listener that was added.
	 */
	private VetoableChangeListener getVetoNotifRemoveListener() {
		if(vetoNotifDeleteListsner != null)
			return vetoNotifDeleteListsner;

		vetoNotifDeleteListsner = new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
				
				// Vetoes only when all three hold for the stored values: detection enabled, action
				// is notify (2) or block-and-notify (3), and the event's old value, which must be
				// an Integer, equals the stored notification. Example: enabled, action 3,
				// notification 5, event old value 5 gives a veto; action 1 lets the removal
				// through.
				if(isEnableSpamDetectionOld() 
						&& (SpamDetectionSettings.this.getSpamMitigationActionOld() == SPAM_MITIGATION_NOTIFY_ACTION 
								|| SpamDetectionSettings.this.getSpamMitigationActionOld() == SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION)
								&& (Integer)evt.getOldValue() == SpamDetectionSettings.this.getSpamDetectionNotificationOld())
					throw new PropertyVetoException("You are trying to  delete a SubNotification that is configured  as the SPAM detection notification.", evt);
			}
		};

		return vetoNotifDeleteListsner;

	}

	/**
	 * Writes the six stored fields in the order fromStream reads them; the policy and live
	 * structures are not written.
	 */
	public void toStream(PrintStream out, Formatter f) {
		f.writeChildSeparator(out);
		BasicObject.formatValue(out, enableSpamDetection, "enable_spam_detection");
		BasicObject.formatValue(out, spamServiceIndex, "spam_service");
		BasicObject.formatValue(out, spamDetectionSessions, "spam_sessions");
		BasicObject.formatValue(out, spamDetectionIntervalInSec, "spam_interval");
		BasicObject.formatValue(out, spamMitigationAction, "spam_mitigation_action");
		BasicObject.formatValue(out, spamDetectionNotification, "spam_notification");
	}

	/**
	 * Builds the copy through the constructor, so it shares this policy's common settings and
	 * default package entries rather than copying them. The enable flag is assigned directly and
	 * leaves the common settings alone. The notification goes through its setter so the copy
	 * registers its own listener.
	 */
	public Object clone() {
		SpamDetectionSettings spamDetectionSettings = new SpamDetectionSettings(this.m_policy);
		spamDetectionSettings.enableSpamDetection = this.enableSpamDetection;
		spamDetectionSettings.spamServiceIndex = this.spamServiceIndex;
		spamDetectionSettings.spamDetectionSessions = this.spamDetectionSessions;
		spamDetectionSettings.spamDetectionIntervalInSec = this.spamDetectionIntervalInSec;
		spamDetectionSettings.spamMitigationAction = this.spamMitigationAction;
		spamDetectionSettings.setSpamDetectionNotificationOld(this.spamDetectionNotification);
		return spamDetectionSettings;
	}

	/**
	 * Changes only the stored fields; the update and convert methods copy them into packages and
	 * common settings afterwards.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
		f.readChildSeparator(in);
		enableSpamDetection = BasicObject.parseBooleanValue(in, f, "enable_spam_detection");
		spamServiceIndex = BasicObject.parseIntValue(in, f, "spam_service");
		spamDetectionSessions = BasicObject.parseLongValue(in, f, "spam_sessions");
		spamDetectionIntervalInSec = BasicObject.parseLongValue(in, f, "spam_interval");
		spamMitigationAction=  BasicObject.parseLongValue(in, f, "spam_mitigation_action");
		setSpamDetectionNotificationOld(BasicObject.parseByteValue(in, f, "spam_notification"));
	}

	public boolean isEnableSpamDetection() {
		return this.commonAntiSpamSettings.isSpamDetectionEnabled();
	}

	public boolean isEnableSpamDetectionOld() {
		return this.enableSpamDetection;
	}

	public  void setEnableSpamDetection(boolean enableSpamDetection) {
		this.enableSpamDetection = enableSpamDetection;
		this.commonAntiSpamSettings.setSpamDetectionEnabled(enableSpamDetection);
		return;
	}
	public long getSpamDetectionIntervalInSec() {
		return this.antiSpamDetectionSettingDefaultPackage.getSpamDetectionIntervalInSec();
	}

	public long getSpamDetectionIntervalInSecOld() {
		return this.spamDetectionIntervalInSec;
	}

	public  void setSpamDetectionIntervalInSec(long spamDetectionIntervalInSec) {
		this.spamDetectionIntervalInSec = spamDetectionIntervalInSec;
		PackageArray packages = m_policy.getPackageList();
		Iterator iterator = packages.iterator();

		while (iterator.hasNext()) {
			Package pkg = (Package) iterator.next();
			if (!pkg.isGlobalRulePackage()) {
				AntiSpamSettingsDetection antiSpamSettingsDetection = getAntiSPamSettingsDetectionPerPAckage(pkg);
				antiSpamSettingsDetection.setSpamDetectionIntervalInSec(spamDetectionIntervalInSec);
			}
		}
		return;
	}


	/**
	 * The action index is cut to a byte, so -1 stays -1 but 300 would become 44.
	 */
	public  byte getSpamDetectionNotification() {
		int spamNotifySubscriberActionIndex = antiSpamActionSettingDefaultPackage.getSpamNotifySubscriberAction();
		return new Integer(spamNotifySubscriberActionIndex).byteValue();
	}

	public  byte getSpamDetectionNotificationOld() {
		return this.spamDetectionNotification;
	}

	/**
	 * Changes only the notify index of each first action entry; the block flag in those entries
	 * stays as it was.
	 */
	public  void setSpamDetectionNotification(byte spamDetectionNotification) {
		setSpamDetectionNotificationOld(spamDetectionNotification);

		PackageArray packages = m_policy.getPackageList();
		Iterator iterator = packages.iterator();

		while (iterator.hasNext()) {
			Package pkg = (Package) iterator.next();
			if (!pkg.isGlobalRulePackage()) {
				AntiSpamSettingsAction antipamSettingsAction = getAntiSPamSettingsActionPerPAckage(pkg);
				antipamSettingsAction.setSpamNotifySubscriberAction(spamDetectionNotification);
			}
		}
		return;
	}

	public  long getSpamDetectionSessions() {
		return this.antiSpamDetectionSettingDefaultPackage.getSpamDetectionSessions();
	}

	public  long getSpamDetectionSessionsOld() {
		return this.spamDetectionSessions;
	}


	public  void setSpamDetectionSessions(long spamDetectionSessions) {
		this.spamDetectionSessions = spamDetectionSessions;

		PackageArray packages = m_policy.getPackageList();
		Iterator iterator = packages.iterator();

		while (iterator.hasNext()) {
			Package pkg = (Package) iterator.next();

			if (!pkg.isGlobalRulePackage()) {
				AntiSpamSettingsDetection antiSpamSettingsDetection = getAntiSPamSettingsDetectionPerPAckage(pkg);
				antiSpamSettingsDetection.setSpamDetectionSessions(spamDetectionSessions);
			}
		}
		return;
	}

	/**
	 * Block set with index -1 gives 1, block with any other index gives 3, no block with an index
	 * other than -1 gives 2, otherwise 0. Example: block false, index 4 gives NOTIFY (2).
	 */
	public  long  getSpamMitigationAction() {
		long answer = SPAM_MITIGATION_NO_ACTION;
		int spamNotifySubscriberActionIndex = antiSpamActionSettingDefaultPackage.getSpamNotifySubscriberAction();
		boolean spamBlockFlowAction = antiSpamActionSettingDefaultPackage.isSpamBlockFlowAction();

		if (spamBlockFlowAction && spamNotifySubscriberActionIndex ==-1)
			answer = SPAM_MITIGATION_BLOCK_ACTION;
		else if (spamBlockFlowAction && spamNotifySubscriberActionIndex !=-1)
			answer = SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION;
		else if (!spamBlockFlowAction && spamNotifySubscriberActionIndex != -1)
			answer = SPAM_MITIGATION_NOTIFY_ACTION;

		return answer;
	}

	public  long getSpamMitigationActionOld() {
		return this.spamMitigationAction;
	}

	/**
	 * Each action entry is rebuilt from the stored notification, so set the notification before
	 * choosing a notify action. Codes other than 1, 2 and 3 are written as no action.
	 */
	public  void setSpamMitigationAction(int action) {
		this.spamMitigationAction = action;
		PackageArray packages = m_policy.getPackageList();
		Iterator iterator = packages.iterator();

		while (iterator.hasNext()) {
			Package pkg = (Package) iterator.next();
			if (!pkg.isGlobalRulePackage()) {
				updateSpamActionSettingsPerPackageBasedOnOldDB(pkg);
			}
		}

	}

	public  void setSpamMitigationNoAction() {
		setSpamMitigationAction(SPAM_MITIGATION_NO_ACTION);
	}


	public  void setSpamMitigationBlockAction() {
		setSpamMitigationAction(SPAM_MITIGATION_BLOCK_ACTION);
	}

	public  void setSpamMitigationNotifyAction() {
		setSpamMitigationAction(SPAM_MITIGATION_NOTIFY_ACTION);
	}

	public  void setSpamMitigationBlockAndNotifyAction() {
		setSpamMitigationAction(SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION);
	}


	public int getSpamServiceIndex() {
		return this.commonAntiSpamSettings.getServiceToMonitorSpamIndex();
	}

	public int getSpamServiceIndexOld() {
		return this.spamServiceIndex;
	}

	public  void setSpamServiceIndex(int spamServiceIndex) {
		this.spamServiceIndex = spamServiceIndex;
		this.commonAntiSpamSettings.setServiceToMonitorSpamIndex(spamServiceIndex);
		return;
	}

	/**
	 * Sets 1,000,000 sessions and an interval of 1. The notification goes through its setter, so
	 * any registered veto listener is removed; the enable flag and the live structures are
	 * untouched.
	 */
	public void resetToDefault() {
		resetSpamService();
		this.spamDetectionSessions = 1000000;
		this.spamDetectionIntervalInSec  = 1;
		this.spamMitigationAction = SPAM_MITIGATION_NO_ACTION;
		setSpamDetectionNotificationOld(NO_NOTIFICATION);
		return;
	}

	/**
	 * Changes only the stored index, not the common settings.
	 */
	public void resetSpamService() {
		this.spamServiceIndex = LOW_THRESHOLD;
		return;
	}

	/**
	 * Copies the stored enable flag into the package's per-package settings.
	 */
	public void updateSpamSettingsPerPackageBasedOnOldPQB(Package pkg) {
		AntiSpamSettingPerPackage antiSpamSettingPerPackage = pkg.getAntiSpamSettingPerPackage();
		antiSpamSettingPerPackage.setSpamDetectionEnabled(isEnableSpamDetectionOld());
	}

	/**
	 * Unlike the setters, this rewrites every action entry, not only the first. Block and
	 * block-and-notify pass true as the third argument; notify and block-and-notify pass the
	 * stored notification as the second, and the other cases pass -1.
	 */
	public void updateSpamActionSettingsPerPackageBasedOnOldDB(Package pkg) {
		List antiSpamActionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();
		long spamMitigationAction = getSpamMitigationActionOld();
		Iterator actionIter=antiSpamActionSettingsList.iterator();	
		while(actionIter.hasNext()){
			AntiSpamSettingsAction antiSpamSettingsAction = (AntiSpamSettingsAction)actionIter.next();
			if(spamMitigationAction == SPAM_MITIGATION_BLOCK_ACTION){
				antiSpamSettingsAction.setAntiSpamSettingsAction(255,-1,true, false);
			}else if(spamMitigationAction == SPAM_MITIGATION_BLOCK_AND_NOTIFY_ACTION){
				antiSpamSettingsAction.setAntiSpamSettingsAction(255, getSpamDetectionNotificationOld(),true, false);
			}else if(spamMitigationAction == SPAM_MITIGATION_NOTIFY_ACTION){
				antiSpamSettingsAction.setAntiSpamSettingsAction(255,getSpamDetectionNotificationOld(),false, false);
			}else{
				antiSpamSettingsAction.setAntiSpamSettingsAction(255,-1,false,false);
			}
		}
	}

	/**
	 * Writes the stored interval and session count into every detection entry of the package,
	 * where the setters touch only the first.
	 */
	public void updateSpamDetectionSettingsPerPackageBasedOnOldDB(Package pkg) {
		List antiSpamDetectionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamDetectionSettingsList();
		Iterator detectionIter=antiSpamDetectionSettingsList.iterator();	
		while(detectionIter.hasNext()){
			AntiSpamSettingsDetection antiSpamSettingsDetection = (AntiSpamSettingsDetection)detectionIter.next();
			antiSpamSettingsDetection.setSpamDetectionIntervalInSec(getSpamDetectionIntervalInSecOld());
			antiSpamSettingsDetection.setSpamDetectionSessions(getSpamDetectionSessionsOld());
		}
	}


	/**
	 * Writes into the object passed in, which need not be this instance's own common settings.
	 */
	public void convertCommonSpamSettingsFromOldDbtoNewDb(CommonAntiSpamSettings commonAntiSpamSettings) {
		commonAntiSpamSettings.setServiceToMonitorSpamIndex(getSpamServiceIndexOld());
		commonAntiSpamSettings.setSpamDetectionEnabled(isEnableSpamDetectionOld());
	}


	/**
	 * Sets the stored notification only. The veto listener on the policy's subscriber redirection
	 * array is registered when a notification is first named and removed when none is named any
	 * more, so each instance, clones included, holds it only while it names one.
	 */
	private void setSpamDetectionNotificationOld(byte spamDetectionNotification) {
		if (spamDetectionNotification == NO_NOTIFICATION)
			m_policy.getSubscriberRedirectionArray().removeVetoableChangeListener(getVetoNotifRemoveListener());
		else if (this.spamDetectionNotification == NO_NOTIFICATION)
			m_policy.getSubscriberRedirectionArray().addVetoableChangeListener(getVetoNotifRemoveListener());
		// Example: -1 to 5 adds the listener, 5 to 7 keeps it (the veto then compares against 7),
		// and 7 to -1 removes it.
		this.spamDetectionNotification = spamDetectionNotification;
	}


	/**
	 * Returns the first detection entry; an empty list makes List.get throw.
	 */
	private AntiSpamSettingsDetection getAntiSPamSettingsDetectionPerPAckage(Package pkg) {
		List antiSpamDetectionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamDetectionSettingsList();
		return (AntiSpamSettingsDetection)antiSpamDetectionSettingsList.get(0);
	}


	/**
	 * Returns the first action entry; an empty list makes List.get throw.
	 */
	private AntiSpamSettingsAction getAntiSPamSettingsActionPerPAckage(Package pkg) {
		List antiSpamActionSettingsList = pkg.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();
		return (AntiSpamSettingsAction)antiSpamActionSettingsList.get(0);
	}

}
