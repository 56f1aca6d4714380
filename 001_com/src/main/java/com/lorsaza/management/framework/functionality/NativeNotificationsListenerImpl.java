/*
 * Receives notifications from native code as a numeric code, a description and output parameters,
 * and looks the code up among the notification definitions held in Functions. It then sends the
 * resulting FunctionalityMBeanNotification through one of two broadcasters: notifyThatMayBlock
 * uses the broadcaster that may block, and notify uses the other. Both paths share one sequence
 * counter, and both return at once while disabled. Codes with no definition are logged and
 * recorded in a space-delimited string.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.framework.functionality.jni.NativeMethodCallOutputParameters;
import com.lorsaza.management.framework.functionality.jni.NativeMethodCallOutputParametersImpl;
import com.lorsaza.management.framework.functionality.jni.NativeNotificationsListener;

import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

public class NativeNotificationsListenerImpl implements NativeNotificationsListener {

	private static final long serialVersionUID = -7837225941829777795L;
	
	private static Logger logcat = Logger.getLogger(NativeNotificationsListenerImpl.class);  

	/**
	 * Advanced once for each notification built, whichever broadcaster receives it. The
	 * post-increment is evaluated before the constructor runs, so a constructor that throws still
	 * consumes a number.
	 */
	protected int sequenceNumber = 0;
	private boolean disabled;
	protected NotificationBroadcasterSupport notificationBroadcasterThatMayBeBlocked;
	protected NotificationBroadcasterSupport notificationBroadcasterThatMayNotBeBlocked;
	protected Functions functions;
	protected static final String LOGGER_SOURCE_STRING = "Functionality";
	
	String undefinedNotificationCodes = "";

	public NativeNotificationsListenerImpl(NotificationBroadcasterSupport notificationBroadcasterThatMayBeBlocked, NotificationBroadcasterSupport notificationBroadcasterThatMayNotBeBlocked, Functions funcs) {
		this.notificationBroadcasterThatMayBeBlocked = notificationBroadcasterThatMayBeBlocked;
		this.notificationBroadcasterThatMayNotBeBlocked = notificationBroadcasterThatMayNotBeBlocked;
		this.functions = funcs;
		this.disabled = false;
	}

	public void notifyThatMayBlock(int code, String description, NativeMethodCallOutputParameters params) {
		if (disabled) {
			return;
		}
		logcat.debug(" notifyThatMayBlock:: "+description+", code="+code);
		FunctionalityMBeanNotification notification = this.createFunctionalityNotification(code, description, params);		
		notificationBroadcasterThatMayBeBlocked.sendNotification(notification);	
		logcat.debug(" notifyThatMayBlock:: notification sent");		
	}

	public void notify(int code, String description, NativeMethodCallOutputParameters params) {
		if (disabled) {
			return;
		}
		logcat.debug("notify:: "+ description + ", code=" + code);
		FunctionalityMBeanNotification notification = this.createFunctionalityNotification(code, description, params);
		notificationBroadcasterThatMayNotBeBlocked.sendNotification(notification);
	}

	/**
	 * Returns null when the code has no definition or when the notification constructor throws. A
	 * failure while converting the parameters, including params that are not a
	 * NativeMethodCallOutputParametersImpl, is only logged, and the notification is then built
	 * with null arguments.
	 */
	private final FunctionalityMBeanNotification createFunctionalityNotification(int code, String description, NativeMethodCallOutputParameters params) {
		Arguments args = null;
		String funcName = null;
		String funcDesc = null;
	
		logcat.debug("in notify(code="+code+", desc="+description+", outPrams="+params);
		Function func = this.functions.getNotification(code);
		if (func == null) {
			addUndefinedNotificationCodes(code);
			logcat.error("undefined notification received from native, code="+ code +", desc="+ description );
			return null;
		}
		funcName = func.getName();
		funcDesc = func.getDesc();
		try {
			args = func.parametersToArguments((NativeMethodCallOutputParametersImpl)params, false);
		} catch (Exception e) {
			logcat.error("Failed to extract arguments from native notification (notification arguments preparation). code="+code+", desc="+ description +", func="+funcName, e);
		}
		
		FunctionalityMBeanNotification notification;
		try {
		// The definition decides between the best-effort subclass and the plain notification, and
		// both use the same fixed source name.
		if (func.isBestEffortNotification()) {
			notification = new BestEffortFunctionalityMBeanNotification("SE:name=NativeFunctionality", this.sequenceNumber++, funcName, funcDesc, description, args);
		} else {
			notification = new FunctionalityMBeanNotification("SE:name=NativeFunctionality", this.sequenceNumber++, funcName, funcDesc, description, args);
		}
		} catch (Throwable t) {
			logcat.fatal("un expected exception at createFunctionalityNotification", t);
			return null;
		}
		return notification;
	}

	public synchronized boolean getDisabled() {
		return this.disabled;
	}
	public synchronized void setDisabled(boolean disabled) {
		if (this.disabled == disabled)
			return;
		this.disabled = disabled;
	}

	/**
	 * Each code is stored wrapped in spaces, so after 7 and 12 the string is " 7  12 ". Searching
	 * for " 7 " keeps 17 from matching and adds no duplicates.
	 */
	protected void addUndefinedNotificationCodes(int code) {
		if (undefinedNotificationCodes.indexOf(" "+code+" ") == -1)
			undefinedNotificationCodes += " "+code+" ";
	}

}
