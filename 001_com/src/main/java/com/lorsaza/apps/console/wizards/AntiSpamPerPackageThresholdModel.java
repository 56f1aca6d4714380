/*
 * Holds one package's anti-spam settings for one threshold as plain fields with getters and
 * setters, so a wizard can edit them apart from the policy and copy them back later. Values start
 * at zero or false. isValidConfiguration is the only check that relates two fields: it forbids
 * blocking the flow while also forwarding to a VAS server, and it treats any forward value other
 * than 255 as forwarding.
 */
package com.lorsaza.apps.console.wizards;

/**
 * A model of Anti spam settings per package per threshold.
 * 
 */
public class AntiSpamPerPackageThresholdModel {

	/**
	 * Appended, not assigned, to the caller's buffer by isValidConfiguration when block-flow and
	 * VAS forwarding are both on.
	 */
	private static final String BLK_VAS_COLLISION_ERR = "block and mirror are not allowed simultaneously for the same package";
	/**
	 * AntiSpamTableModel fills this from the package's numeric id and later passes it to getAt to
	 * find the same package again when saving.
	 */
	private int myPackageIndex;
	/**
	 * Index into the package's action and detection settings lists; AntiSpamTableModel only ever
	 * stores 0 here.
	 */
	private int myPackageThreshold;
	private boolean mySpamDetectionEnabledOnPkg;
	private boolean mySpamSendRdrAction;
	private boolean mySpamBlockFlowAction;
	/**
	 * Holds a cell in AntiSpamTableModel's compact notification list, not the policy's own
	 * notification index; the table model maps between the two on load and on save.
	 */
	private int mySpamNotifySubscriberAction;
	/**
	 * 255 stands for no forwarding, as read by isSpamForwardToVaseConfigured; any other value
	 * counts as forwarding.
	 */
	private int mySpamForwardToVasServerAction;
	private long mySpamDetectionSessions;
	private long mySpamDetectionIntervalInSec;
	private boolean spamHardBlockAction;

	
	/**
	 * Written back to the policy through setHardwareBlockDuration, not through a setter of the
	 * same name.
	 */
	private int  hardwareThreshold = 0;   // Hardware blocking threshold
	private long spamMessageOver = 0;
	private long spamMessageSecond=0;
	private long spamMessageSmtpSession=0;
	private long spamMessageFailure=0;
	private long spamMessageFailureSeconds=0;
	private boolean isSmtpProtocolCompliance;

	
	
	public AntiSpamPerPackageThresholdModel() {
	}

	/**
	 * @return the myPackageIndex
	 */
	public final int getPackageIndex() {
		return myPackageIndex;
	}

	/**
	 * @param myPackageIndex
	 *            the new packageIndex to set
	 */
	public final void setPackageIndex(int myPackageIndex) {
		this.myPackageIndex = myPackageIndex;
	}

	/**
	 * @return the myPackageThreshold
	 */
	public final int getPackageThreshold() {
		return myPackageThreshold;
	}

	/**
	 * @param myPackageThreshold
	 *            the new threshold to set
	 */
	public final void setPackageThreshold(int myPackageThreshold) {
		this.myPackageThreshold = myPackageThreshold;
	}

	/**
	 * @return the mySpamSendRdrAction
	 */
	public final boolean isSpamSendRdrAction() {
		return mySpamSendRdrAction;
	}

	/**
	 * @param isSpamRdrSendAction
	 *            the isSpamSendRdrAction to set
	 */
	public final void setSpamSendRdrAction(boolean isSpamRdrSendAction) {
		this.mySpamSendRdrAction = isSpamRdrSendAction;
	}

	/**
	 * @return the mySpamBlockFlowAction
	 */
	public final boolean isSpamBlockFlowAction() {
		return mySpamBlockFlowAction;
	}

	/**
	 * @param isSpamBlockFlowAction
	 *            the new boolean to set
	 */
	public final void setSpamBlockFlowAction(boolean isSpamBlockFlowAction) {
		this.mySpamBlockFlowAction = isSpamBlockFlowAction;
	}

	/**
	 * @return the mySpamNotifySubscriberAction
	 */
	public final int getSpamNotifySubscriberAction() {
		return mySpamNotifySubscriberAction;
	}

	/**
	 * @param spamNotifySubscriberAction
	 *            the new Integer to set
	 */
	public final void setSpamNotifySubscriberAction(
			int spamNotifySubscriberAction) {
		this.mySpamNotifySubscriberAction = spamNotifySubscriberAction;
	}

	/**
	 * @return the mySpamForwardToVasServer
	 */
	public final int getSpamForwardToVasServerAction() {
		return mySpamForwardToVasServerAction;
	}

	/**
	 * @param spamForwardToVasServerAction
	 *            the new spamForwardToVasServerAction to set
	 */
	public final void setSpamForwardToVasServerAction(
			int spamForwardToVasServerAction) {
		this.mySpamForwardToVasServerAction = spamForwardToVasServerAction;
	}

	/**
	 * Any value but 255 counts as configured, so a new model, whose field starts at 0, reports
	 * forwarding until 255 is set. For example 255 gives false, while 0 or 3 give true.
	 */
	public boolean isSpamForwardToVaseConfigured() {
		// 255 means mirroring to a VAS server is disabled
		if (mySpamForwardToVasServerAction != 255) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the mySpamDetectionSessions
	 */
	public final long getSpamDetectionSessions() {
		return mySpamDetectionSessions;
	}

	/**
	 * @param spamDetectionSessions
	 *            the new spamDetectionSessions to set
	 */
	public final void setSpamDetectionSessions(long spamDetectionSessions) {
		this.mySpamDetectionSessions = spamDetectionSessions;
	}

	/**
	 * @return the mySpamDetectionIntervalInSec
	 */
	public final long getSpamDetectionIntervalInSec() {
		return mySpamDetectionIntervalInSec;
	}

	/**
	 * @param spamDetectionIntervalInSec
	 *            the new Interval To set
	 */
	public final void setSpamDetectionIntervalInSec(
			long spamDetectionIntervalInSec) {
		this.mySpamDetectionIntervalInSec = spamDetectionIntervalInSec;
	}

	/**
	 * @param value
	 *            the new mySpamDetectionEnabledOnPkg to set
	 */
	public final void setSpamDetectionEnabled(boolean value) {
		this.mySpamDetectionEnabledOnPkg = value;
	}

	/**
	 * @return isSpamDetectionEnabled
	 */
	public final boolean isSpamDetectionEnabled() {
		return mySpamDetectionEnabledOnPkg;
	}

	/**
	 * Returns false and appends BLK_VAS_COLLISION_ERR when block-flow is set and forwarding is
	 * anything but 255; for example block true with forward 3 fails, while block true with forward
	 * 255 passes. A null buffer only skips the message, and text already in the buffer is kept.
	 * The hard-block flag plays no part in this check.
	 */
	public boolean isValidConfiguration(StringBuffer errorBuff) {
		
		if (isSpamBlockFlowAction() && isSpamForwardToVaseConfigured()) {
			if (errorBuff != null) {
				errorBuff.append(BLK_VAS_COLLISION_ERR);
			}
			return false;
		}
		return true;
	}

	/**
	 * Separate from the block-flow flag; saved through setHardwareBlockAction and never read by
	 * isValidConfiguration.
	 */
	public boolean isSpamHardBlockAction() {
		return spamHardBlockAction;
	}

	public void setSpamHardBlockAction(boolean spamHardBlockAction) {
		this.spamHardBlockAction = spamHardBlockAction;
	}


	public void setHardwareThreshold(int value){
		this.hardwareThreshold=value;
	}
	public int getHardwareThreshold(){
		return this.hardwareThreshold;
		
	}

	public long getSpamMessageOver() {
		return spamMessageOver;
	}

	public void setSpamMessageOver(long spamMessageOver) {
		this.spamMessageOver = spamMessageOver;
	}

	public long getSpamMessageSecond() {
		return spamMessageSecond;
	}

	public void setSpamMessageSecond(long spamMessageSecond) {
		this.spamMessageSecond = spamMessageSecond;
	}

	public long getSpamMessageSmtpSession() {
		return spamMessageSmtpSession;
	}

	public void setSpamMessageSmtpSession(long spamMessageSmtpSession) {
		this.spamMessageSmtpSession = spamMessageSmtpSession;
	}

	public long getSpamMessageFailure() {
		return spamMessageFailure;
	}

	public void setSpamMessageFailure(long spamMessageFailure) {
		this.spamMessageFailure = spamMessageFailure;
	}

	public long getSpamMessageFailureSeconds() {
		return spamMessageFailureSeconds;
	}

	public void setSpamMessageFailureSeconds(long spamMessageFailureSeconds) {
		this.spamMessageFailureSeconds = spamMessageFailureSeconds;
	}

	public boolean isSmtpProtocolCompliance() {
		return isSmtpProtocolCompliance;
	}

	public void setSmtpProtocolCompliance(boolean isSmtpProtocolCompliance) {
		this.isSmtpProtocolCompliance = isSmtpProtocolCompliance;
	}

}
