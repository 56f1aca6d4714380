/*
 * Keeps a list of time-based configurers in step with the current time frame, which is read from
 * the tunable GT_GLB_CurrentTimeSlot[0] through the MBean server. Registration adds a listener on
 * the dated-tunable changer that reacts only to changes of that tunable, then forces the changer
 * to apply its current values, either at once if the agent is already started or when an agent
 * notification arrives. Each change re-reads the time frame and passes it to every configurer in
 * list order.
 */
package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.DatedTuneableChangerApi;
import com.lorsaza.management.api.DatedTuneableChangerApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.agent.AgentNotification;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.DatedTuneableChangerNotification;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Category;

public class TimeBasedConfigMgr {

	private static Category logcat = Category.getInstance(TimeBasedConfigMgr.class);
	private static final String DEFAULT_TIME_FRAME_TUNABLE = "GT_GLB_CurrentTimeSlot[0]";
	private MBeanServer mbeanServer;
	/**
	 * Raw list holding only TimeBasedConfigurer entries; any other element fails its cast in
	 * changeTimeBasedConfig.
	 */
	private ArrayList configurers;

	public interface TimeBasedConfigurer {
		public void performTimeBasedConfig(MBeanServer mbeanServer, int currentTimeFrame) 
			throws WrapperException;
	}
	
	public TimeBasedConfigMgr(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
		configurers = new ArrayList();
	}
	
	/**
	 * Held so deregistration can remove exactly this listener; it stays null until
	 * registerForTimeFrameChanges runs.
	 */
	private NotificationListener datedTunableChangerListsner;

	public void deregisterForTimeFrameChanges() 
		throws InstanceNotFoundException, ListenerNotFoundException {
		deregisterForDatedTunableChangeNotification();
	}

	/**
	 * Returns the live list, so callers register configurers by adding to it directly.
	 */
	public ArrayList getConfigurers() { return configurers; }
	
	public void registerForTimeFrameChanges() {
		// The change listener is added before the forced update, so it is already in place when
		// that update runs; if this call throws, startup registration is skipped.
		registerForDatedTunableChangeNotification();
		registerForAgentStartup();
	}

	private void changeTimeBasedConfig(int currentTimeFrame) {
		logcat.info("changing time-based config: current time-frame is " + currentTimeFrame);
		Iterator iter = configurers.iterator();
		while (iter.hasNext()) {
			TimeBasedConfigurer configurer = (TimeBasedConfigurer) iter.next(); 
			// A WrapperException from one configurer is logged and the loop goes on to the next;
			// any other exception ends the pass.
			try {
				configurer.performTimeBasedConfig(mbeanServer, currentTimeFrame);
			} catch (WrapperException e) {
				logcat.error("changeTimeBasedConfig for configurer '" + configurer + "' failed", e);
			}
		}
	}
	
	private void deregisterForDatedTunableChangeNotification() 
		throws InstanceNotFoundException, ListenerNotFoundException {
		// Does nothing if registration never ran; only the dated-tunable listener is removed, not
		// the agent-startup listener.
		if (datedTunableChangerListsner != null) {
			mbeanServer.removeNotificationListener(
				MBeanNames.DATED_TUNEABLE_CHANGER, 
				datedTunableChangerListsner);
		}
	}
	

	private void forceDatedTunableUpdate() {
		logcat.info("force dated-tunable update");
		try {
			DatedTuneableChangerApi datedTunablesApi = 
				DatedTuneableChangerApiFactory.createApi(mbeanServer);
			String[] tuneableNames = (String[]) datedTunablesApi.getTuneableNames();
			// An empty name list skips the apply call and only warns.
			if (tuneableNames.length > 0) {
				datedTunablesApi.applyCurrentValues(tuneableNames);
			} else {
				logcat.warn("found 0 dated-tunables");
			}
		} catch (WrapperException e) {
			logcat.error(e.getMessage(), e);
		}
	}

	private int getUint16Tunable(String tunableName) {
		try {
			SEApi seApi = SEApiFactory.createSEApi(mbeanServer);
			Arguments args = (Arguments) seApi.getTuneables(new String[] { tunableName }); 
			// Takes the first entry of the "values" array; a non-numeric string makes
			// Integer.parseInt throw NumberFormatException.
			String strValue = args.getAsStringArray("values")[0];
			return Integer.parseInt(strValue);
		} catch (WrapperException e) {
			logcat.warn(e.getMessage(), e);
			// The checked error becomes unchecked, so the notification handler calling
			// getCurrentTimeFrame cannot swallow it silently.
			throw new RuntimeException(e.getMessage());
		}
	}


	private void registerForAgentStartup() {
		try {
			Boolean started = (Boolean) AgentApiFactory.createAgentApi(mbeanServer).isStarted();
			// If the agent is already running, no agent notification may follow, so the update is
			// forced now and no listener is added.
			if (started) {
				forceDatedTunableUpdate();
				return;
			}
		} catch (WrapperException e) {
			logcat.error(e.getMessage(), e);
		}
		NotificationFilter filter = new NotificationFilter() {
			public boolean isNotificationEnabled(Notification notification) {
				return notification instanceof AgentNotification;
			}
		};
		NotificationListener listener = new NotificationListener() {
			public void handleNotification(Notification notification, Object o) {
				// Runs on every AgentNotification from the agent delegate, not only the first one.
				forceDatedTunableUpdate();
			}
		};
		try {
			mbeanServer.addNotificationListener(
					MBeanNames.AGENT_DELEGATE,
					listener,
					filter,
					null);
		} catch (Exception e) {
			logcat.error(e.getMessage(), e);
		}
	}


	
	private void registerForDatedTunableChangeNotification() {
		datedTunableChangerListsner = new NotificationListener() {
			public void handleNotification(Notification notification, Object hb) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("handleNotification: " + notification.getMessage());
				}
				changeTimeBasedConfig(getCurrentTimeFrame());
			}
		};

		NotificationFilter filter = new NotificationFilter() {
			public boolean isNotificationEnabled(Notification notification) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("filtering: " + notification.getMessage());
				}
				if (notification instanceof DatedTuneableChangerNotification) {
					DatedTuneableChangerNotification dNotification = (DatedTuneableChangerNotification) notification;
					if (logcat.isDebugEnabled()) {
						logcat.debug("Notification params: tunable=" 
								+ dNotification.getTuneableName() 
								+ ", value=" + dNotification.getTuneableValue());
					} 
					String name = dNotification.getTuneableName();
					
					// Case-insensitive match, so a notification for "gt_glb_currenttimeslot[0]"
					// also passes; other dated tunables are dropped.
					return DEFAULT_TIME_FRAME_TUNABLE.equalsIgnoreCase(name);
				} else {
					return false;
				} 
			} 
		};
		
		try {
			logcat.info("Registering for Dated Tunable Change Notifications");
			mbeanServer.addNotificationListener(
				MBeanNames.DATED_TUNEABLE_CHANGER, 
				datedTunableChangerListsner, 
				filter, 
				null);
		} catch (InstanceNotFoundException e) {
			logcat.fatal(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
	} 
	
	/**
	 * Protected so a subclass can supply the time frame from another source.
	 */
	protected int getCurrentTimeFrame() {
		return getUint16Tunable(DEFAULT_TIME_FRAME_TUNABLE);
	}
	
}
