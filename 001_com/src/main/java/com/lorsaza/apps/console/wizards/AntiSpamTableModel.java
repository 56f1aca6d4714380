/*
 * Bridges a Policy and the anti-spam wizard: on construction it copies each ordinary package's
 * low-threshold anti-spam settings into a list of AntiSpamPerPackageThresholdModel, and
 * performFinish writes that list and the common settings back into the same Policy. The
 * constructor also builds the name arrays the widgets show, VAS server groups with None last and
 * subscriber notifications with None first, plus two maps between the policy's notification
 * indexes and cells in that compact list. Edits land on the models and on this object's own
 * fields, so the policy changes only when performFinish runs.
 */
package com.lorsaza.apps.console.wizards;

import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SubscriberRedirection;
import com.lorsaza.apps.engage.policy.SubscriberRedirectionArray;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingPerPackage;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;
import com.lorsaza.apps.engage.policy.antispam.CommonAntiSpamSettings;
import com.lorsaza.apps.engage.policy.vas.ServerGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class AntiSpamTableModel {

	/**
	 * Only this index of each package's action and detection lists is read and written; other
	 * thresholds stay as the policy holds them.
	 */
	private static final int LOW_THRESHOLD = 0;
	private Policy policy;
	private boolean spamDetectionEnabled;
	private int antiSpamServiceIndex ;

	/**
	 * One entry per package that is neither global-rule nor add-on, in package-list order; the
	 * same list is handed out by getPackagePerThresholdArray and written back by performFinish.
	 */
	private ArrayList<AntiSpamPerPackageThresholdModel> packagePerThresholdArray;
	/**
	 * List of available VAS server names (for entry-widgets)
	 */
	private String[] vasServerNames;
	/**
	 * Cell of None in vasServerNames, which equals the number of server groups.
	 */
	private int noneServerNameCell;
	/**
	 * List of available subscriber notifications (for entry-widgets)
	 */
	private String[] notifications;
	/**
	 * Always 0, since createNotificationArray puts None in the first cell.
	 */
	private int noneNotificationCell;
	
	/**
	 * Built in createNotificationArray: -1 maps to the None cell and each kept notification's
	 * policy index maps to its cell; network-attack notifications have no entry.
	 */
	private HashMap<Integer,Integer> mapOriginalNotificationIndexToNewNotificationIndex;
	/**
	 * Inverse of the map above, used when saving to turn a widget cell back into the policy's
	 * notification index.
	 */
	private HashMap<Integer,Integer> mapNewNotificationIndexToOriginalNotificationIndex;
	
	
	public AntiSpamTableModel(Policy aPolicy) {
		policy = aPolicy;
		packagePerThresholdArray = new ArrayList<AntiSpamPerPackageThresholdModel>();
		// These two must run before copyPolicyModelToGuiModel, which reads
		// mapOriginalNotificationIndexToNewNotificationIndex; with the order swapped that map
		// would still be null.
		createArrayOfVasServerNames(aPolicy);
		createNotificationArray(aPolicy);
		copyPolicyModelToGuiModel();
		
	}
	
	/**
	 * The map returns an Integer that is unboxed here, so an index with no entry, such as a
	 * network-attack notification, throws NullPointerException instead of returning a value.
	 */
	public int getMappingOfOriginalNotificationIndexToNewNotificationIndex(int idx)
	{
		return mapOriginalNotificationIndexToNewNotificationIndex.get(idx);
	}
	
	/**
	 * Same unboxing rule: only cells built by createNotificationArray have entries, and the None
	 * cell gives -1.
	 */
	public int getMappingOfNewNotificationIndexToOriginalNotificationIndex(int idx)
	{
		return mapNewNotificationIndexToOriginalNotificationIndex.get(idx);
	}
	
	/**
	 * Builds a compact list for the widgets with "None" at cell 0, mapped to and from original
	 * index -1, followed by each non-network-attack notification. For example, original
	 * notifications 0 (attack), 1 and 2 give cells 0 None, 1 and 2, with 1->1 and 2->2. The array
	 * has room for None plus the full list and is then trimmed to the cells actually used.
	 */
	private void createNotificationArray(Policy aPolicy)
	{
		SubscriberRedirectionArray subNotifications = aPolicy.getSubscriberRedirectionArray();
		notifications = new String[subNotifications.size() + 1];
		ListIterator iterator = subNotifications.listIterator();
		mapOriginalNotificationIndexToNewNotificationIndex = new HashMap<Integer, Integer>();
		mapNewNotificationIndexToOriginalNotificationIndex = new HashMap<Integer, Integer>();
		int newNotifIndex =0;
		setNoneNotificationCell(newNotifIndex);
		notifications[getNoneNotificationCell()] = "None";
		mapOriginalNotificationIndexToNewNotificationIndex.put(-1,getNoneNotificationCell());
		mapNewNotificationIndexToOriginalNotificationIndex.put(getNoneNotificationCell(),-1);
		
		while (iterator.hasNext()) {
			SubscriberRedirection notif = (SubscriberRedirection) iterator.next();
			// Skipped notifications take no cell and no map entry, so newNotifIndex counts only
			// the kept ones.
			if (subNotifications.isNetworkAttackNotification(notif)){
				continue;
			}
			else{
				newNotifIndex++;
				notifications[newNotifIndex] = notif.getName();
				// Both maps are filled together so that loading and then saving restores the same
				// policy index.
				mapOriginalNotificationIndexToNewNotificationIndex.put(notif.getIndex(), newNotifIndex);
				mapNewNotificationIndexToOriginalNotificationIndex.put(newNotifIndex, notif.getIndex());
			}
			
			
		}
		notifications = Arrays.copyOf(notifications, newNotifIndex + 1);
	}

	/**
	 * Instantiates an array of Strings representing VAS server names and the
	 * pseudo item "None" at the end.
	 */
	private void createArrayOfVasServerNames(Policy aPolicy) {

		List serverGroupNames = aPolicy.getPolicySettings().getVasConfig()
				.getServerGroupNames();
		// One slot more than the group count leaves room for None after the groups.
		vasServerNames = new String[serverGroupNames.size() + 1];

		int i = 0;
		for (Iterator iter = serverGroupNames.iterator(); iter.hasNext();) {
			ServerGroup sg = (ServerGroup) iter.next();
			// Each name lands at its group id, not at its list position, so ids are expected to
			// run from 0 to count minus 1. An id at or above the count throws
			// ArrayIndexOutOfBoundsException, and a repeated id overwrites a name and leaves
			// another slot null. For example, groups with ids 0 and 1 give [g0, g1, None] and a
			// None cell of 2.
			vasServerNames[sg.getId()] = sg.getName();
			i++;
		}

		// i equals the group count here, so None takes the last slot.
		setNoneServerNameCell(i);
		vasServerNames[getNoneServerNameCell()] = "None";
	}

	/**
	 * Read the anti-spam settings from the policy and build the per-package
	 * models from that information
	 */
	private void copyPolicyModelToGuiModel() {

		// Builds one model per kept package, then loads the common service index and enable flag
		// into this object's own fields.
		PackageArray packageList = policy.getPackageList();
		for (Iterator iter = packageList.iterator(); iter.hasNext();) {
			Package pkg = (Package) iter.next();
			// global rule and add-on packages are skipped
			if (pkg.isGlobalRulePackage() || pkg.isAddOnPackage())
				continue;

			// only the low threshold is used
			List antiSpamActionSettingsList = pkg
					.getAntiSpamSettingPerPackage().getAntiSpamActionSettingsList();
			List antiSpamDetectionSettingsList = pkg
					.getAntiSpamSettingPerPackage().getAntiSpamDetectionSettingsList();
				// Both lists are read at LOW_THRESHOLD, so each package must have at least one
				// entry in each.
				updateGuiPackageThresholdDB(pkg, antiSpamActionSettingsList,
						antiSpamDetectionSettingsList, LOW_THRESHOLD);
		}
		CommonAntiSpamSettings commonAntiSpamSettings = policy
			.getPolicySettings().getCommonAntiSpamSettings();
		setAntiSpamServiceIndex(commonAntiSpamSettings.getServiceToMonitorSpamIndex());
		setSpamDetectionEnabled(commonAntiSpamSettings.isSpamDetectionEnabled());
		
		
	}

	/**
	 * Creates the model for one package from the entries at the given index of both lists. The
	 * notification action is translated from the policy index to a widget cell, so a policy index
	 * with no map entry fails when it is unboxed. The model is added to the list before its fields
	 * are set; the list holds the same object, so the later setters still reach it.
	 */
	private void updateGuiPackageThresholdDB(Package pkg,
			List antiSpamActionSettingsList,
			List antiSpamDetectionSettingsList, int threshold) {
		
		AntiSpamSettingsAction antiSpamSettingAction = (AntiSpamSettingsAction) antiSpamActionSettingsList
			.get(threshold);
		AntiSpamSettingsDetection antiSpamSettingsDetection = (AntiSpamSettingsDetection) antiSpamDetectionSettingsList
			.get(threshold);
		AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = new AntiSpamPerPackageThresholdModel();
		antiSpamPerPackageThresholdModel.setSpamDetectionEnabled(pkg.getAntiSpamSettingPerPackage().isSpamDetectionEnabled());
		packagePerThresholdArray.add(antiSpamPerPackageThresholdModel);
		
		// The numeric id is what updatePolicyPackageThresholdfromGUIDB later passes to getAt to
		// find this package again.
		antiSpamPerPackageThresholdModel.setPackageIndex(pkg.getNumericId());
		antiSpamPerPackageThresholdModel.setPackageThreshold(threshold);
		antiSpamPerPackageThresholdModel.setSpamBlockFlowAction(antiSpamSettingAction.isSpamBlockFlowAction());
		antiSpamPerPackageThresholdModel.setSpamHardBlockAction(antiSpamSettingAction.isSpamHardBlockAction());
		antiSpamPerPackageThresholdModel.setHardwareThreshold(antiSpamSettingAction.getHardwareThreshold());
		antiSpamPerPackageThresholdModel.setSpamForwardToVasServerAction(antiSpamSettingAction
				.getSpamForwardToVasServerAction());
		antiSpamPerPackageThresholdModel.setSpamNotifySubscriberAction(mapOriginalNotificationIndexToNewNotificationIndex.get(antiSpamSettingAction.getSpamNotifySubscriberAction()));
		antiSpamPerPackageThresholdModel.setSpamSendRdrAction(antiSpamSettingAction.isSpamSendRdrAction());
		
		antiSpamPerPackageThresholdModel.setSpamDetectionIntervalInSec(antiSpamSettingsDetection.getSpamDetectionIntervalInSec());
		antiSpamPerPackageThresholdModel.setSpamDetectionSessions(antiSpamSettingsDetection.getSpamDetectionSessions());
		antiSpamPerPackageThresholdModel.setSpamMessageOver(antiSpamSettingsDetection.getSpamMessageOver());
		antiSpamPerPackageThresholdModel.setSpamMessageSecond(antiSpamSettingsDetection.getSpamMessageSecond());
		antiSpamPerPackageThresholdModel.setSpamMessageSmtpSession(antiSpamSettingsDetection.getSpamMessageSmtpSession());
		antiSpamPerPackageThresholdModel.setSpamMessageFailure(antiSpamSettingsDetection.getSpamMessageFailiure());
		antiSpamPerPackageThresholdModel.setSpamMessageFailureSeconds(antiSpamSettingsDetection.getSpamMessagFailiureSeconds());
		antiSpamPerPackageThresholdModel.setSmtpProtocolCompliance(antiSpamSettingsDetection.isSpamProtocolCompliance());
		
	}

	/**
	 * The only path here that changes the policy; nothing on it calls isValidConfiguration, so
	 * values are written exactly as the models hold them.
	 */
	public void performFinish() {
		copyGuiModelToPolicyModel();
	}

	private void copyGuiModelToPolicyModel() {
		CommonAntiSpamSettings commonAntiSpamSettings = policy
		.getPolicySettings().getCommonAntiSpamSettings();
		// Common settings are written before the per-package loop.
		commonAntiSpamSettings.setServiceToMonitorSpamIndex(getAntiSpamServiceIndex());
		commonAntiSpamSettings.setSpamDetectionEnabled(isSpamDetectionEnabled());
		
		for (Iterator<AntiSpamPerPackageThresholdModel> iterator = packagePerThresholdArray.iterator(); iterator.hasNext();) {
			AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel = iterator.next();
			updatePolicyPackageThresholdfromGUIDB(antiSpamPerPackageThresholdModel, LOW_THRESHOLD);
		}
	}

	/**
	 * Finds the package by the stored numeric id, then overwrites the package's detection flag and
	 * the given threshold's action and detection entries with the model's values. The notification
	 * cell is mapped back, so the None cell becomes -1. The hard-block flag and hardware threshold
	 * go to setHardwareBlockAction and setHardwareBlockDuration.
	 */
	private void updatePolicyPackageThresholdfromGUIDB(
			AntiSpamPerPackageThresholdModel antiSpamPerPackageThresholdModel,
			int threshold) {
		
		Package pkg;
		try {
			pkg = policy.getPackageList().getAt(
					antiSpamPerPackageThresholdModel.getPackageIndex());
			AntiSpamSettingPerPackage antiSpamSettingPerPackage = pkg
				.getAntiSpamSettingPerPackage();
			List antiSpamActionSettingsList = antiSpamSettingPerPackage
					.getAntiSpamActionSettingsList();
			List antiSpamDetectionSettingsList = antiSpamSettingPerPackage
					.getAntiSpamDetectionSettingsList();
			antiSpamSettingPerPackage.setSpamDetectionEnabled(antiSpamPerPackageThresholdModel.isSpamDetectionEnabled());
			AntiSpamSettingsAction antiSpamSettingAction = (AntiSpamSettingsAction) antiSpamActionSettingsList
					.get(threshold);
			AntiSpamSettingsDetection antiSpamSettingsDetection = (AntiSpamSettingsDetection) antiSpamDetectionSettingsList
					.get(threshold);
			
			antiSpamSettingAction.setSpamBlockFlowAction(antiSpamPerPackageThresholdModel.isSpamBlockFlowAction());
			antiSpamSettingAction.setHardwareBlockAction(antiSpamPerPackageThresholdModel.isSpamHardBlockAction());
			antiSpamSettingAction.setHardwareBlockDuration(antiSpamPerPackageThresholdModel.getHardwareThreshold());
			
			antiSpamSettingAction.setSpamForwardToVasServerAction(antiSpamPerPackageThresholdModel
					.getSpamForwardToVasServerAction());
			antiSpamSettingAction.setSpamNotifySubscriberAction(mapNewNotificationIndexToOriginalNotificationIndex.get(antiSpamPerPackageThresholdModel
					.getSpamNotifySubscriberAction()));
			antiSpamSettingAction.setSpamSendRdrAction(antiSpamPerPackageThresholdModel.isSpamSendRdrAction());
			
			antiSpamSettingsDetection.setSpamDetectionIntervalInSec(antiSpamPerPackageThresholdModel.getSpamDetectionIntervalInSec());
			antiSpamSettingsDetection.setSpamDetectionSessions(antiSpamPerPackageThresholdModel.getSpamDetectionSessions());
			antiSpamSettingsDetection.setSpamMessageOver(antiSpamPerPackageThresholdModel.getSpamMessageOver());
			antiSpamSettingsDetection.setSpamMessageSecond(antiSpamPerPackageThresholdModel.getSpamMessageSecond());
			antiSpamSettingsDetection.setSpamMessageSmtpSession(antiSpamPerPackageThresholdModel.getSpamMessageSmtpSession());
			antiSpamSettingsDetection.setSpamMessageFailiure(antiSpamPerPackageThresholdModel.getSpamMessageFailure());
			antiSpamSettingsDetection.setSpamMessagFailiureSeconds(antiSpamPerPackageThresholdModel.getSpamMessageFailureSeconds());
			antiSpamSettingsDetection.setSpamProtocolCompliance(antiSpamPerPackageThresholdModel.isSmtpProtocolCompliance());
			
		} catch (ItemNotFoundException e) {
			// A package that can no longer be found is only printed and skipped; the caller's loop
			// goes on with the next model.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list, so any change callers make to it or to its models is what
	 * performFinish writes.
	 */
	public ArrayList<AntiSpamPerPackageThresholdModel> getPackagePerThresholdArray() {
		return packagePerThresholdArray;
	}
	
	/**
	 * Returns the array itself; its None cell is the one given by getNoneServerNameCell.
	 */
	public String[] getVasServerNames() {
		return vasServerNames;
	}

	public String[] getNotifications() {
		return notifications;
	}

	public void setAntiSpamServiceIndex(int anAntiSpamServiceIndex) {
		this.antiSpamServiceIndex = anAntiSpamServiceIndex;
	}

	public int getAntiSpamServiceIndex() {
		return antiSpamServiceIndex;
	}

	private void setNoneServerNameCell(int aNoneServerNameCell) {
		this.noneServerNameCell = aNoneServerNameCell;
	}

	public int getNoneServerNameCell() {
		return noneServerNameCell;
	}

	private void setNoneNotificationCell(int aNoneNotificationCell) {
		this.noneNotificationCell = aNoneNotificationCell;
	}

	public int getNoneNotificationCell() {
		return noneNotificationCell;
	}

	public void setSpamDetectionEnabled(boolean aSpamDetectionEnabled) {
		this.spamDetectionEnabled = aSpamDetectionEnabled;
	}

	public boolean isSpamDetectionEnabled() {
		return spamDetectionEnabled;
	}
	
	
	
	
	
}
