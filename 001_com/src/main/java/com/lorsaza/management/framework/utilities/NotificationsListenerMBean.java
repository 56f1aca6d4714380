/*
 * Collects notifications from selected MBeans into a bounded in-memory list of timestamped strings
 * and exposes them, with counters, through dynamic MBean attributes. Each MBean on the server gets
 * a writable boolean attribute named with the "_MBean." prefix, and setting it adds or removes
 * this MBean as a notification listener on that source. Sources to listen to are first gathered in
 * a pending set (from the constructor, initializeMBean or the saved state file), and resetMBean,
 * run from postAllRegister, registers them all and discards the set. Registration and
 * unregistration notifications from the server delegate rebuild the attribute list, and saveState
 * writes the limit and the currently listened names for the next start.
 */
package com.lorsaza.management.framework.utilities;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.loader.Initializeable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * an MBean which can listen to notifications from other MBeans, enabling to see all the notifications in real time through the GUI.
 */
public class NotificationsListenerMBean extends ExtendedMBean
implements NotificationListener, Initializeable {

	private static Logger logcat = Logger.getLogger(NotificationsListenerMBean.class);
	/**
	 * Prefix of the per-MBean attributes; the rest of the attribute name is the source's object
	 * name, e.g. "_MBean.JMImplementation:type=MBeanServerDelegate".
	 */
	protected static final String LISTEN_FROM_ATTRIBUTE_NAME  = "_MBean.";

	/**
	 * Formatted notification strings; the list is restarted empty once it holds maxHolding
	 * entries.
	 */
	protected Vector notifications = new Vector();
	/**
	 * Counts every notification since the last resetNotifications, including those dropped when
	 * the list restarts.
	 */
	protected int totalNotifications = 0;
	protected int maxHolding = 100;
	/**
	 * Object name strings of the MBeans currently listened to; the per-MBean attributes report
	 * membership here and saveState writes these names.
	 */
	protected Set registeredTo = Collections.synchronizedSet(new HashSet()); // set of Strings
	/**
	 * Names waiting for resetMBean to register them; it becomes null once resetMBean has run.
	 */
	protected Set toBeRegisteredTo = Collections.synchronizedSet(new HashSet()); // set of Strings

	public NotificationsListenerMBean() {
		// With the delegate pending, registration and unregistration notifications reach
		// handleNotification and keep the attribute list current, unless loadState later replaces
		// this set.
		toBeRegisteredTo.add("JMImplementation:type=MBeanServerDelegate");
	}

	/**
	 * Names are only queued here; they are registered when resetMBean runs.
	 */
	public void initializeMBean(String [] mbeansToListenTo) {
		for (int i=0; i<mbeansToListenTo.length; i++) {
			toBeRegisteredTo.add(mbeansToListenTo[i]);
		}
	}

	/**
	 * Rebuilds the attributes including every registered MBean and assembles MBeanInfo directly
	 * from the inherited arrays.
	 */
	protected void refreshDisplayedMBeans(){
		buildDynamicAttributesInfo(true);
		mBeanInfo = new MBeanInfo(this.getClass().getName(), getMBeanDescription(),
		              mBeanAttributes, mBeanConstructors, mBeanOperations, mBeanNotifications);
	}

	public void setAttribute(Attribute attribute)
				throws AttributeNotFoundException, InvalidAttributeValueException,
				MBeanException, ReflectionException {

		preSetAttribute(attribute);
		String attribute_name = attribute.getName();

		// The value must be an Integer; any other type fails with ClassCastException.
		if (attribute_name.equals("MaxHolding")) {
			maxHolding = ((Integer)attribute.getValue()).intValue();

		} else if (attribute_name.startsWith(LISTEN_FROM_ATTRIBUTE_NAME)) {

			// The suffix is URL-decoded before it is parsed as an ObjectName; a Boolean true
			// registers for listening, false removes the listener.
			String source = URLDecoder.decode(attribute_name.substring(LISTEN_FROM_ATTRIBUTE_NAME.length()));
			ObjectName name;
			try {
				name = new ObjectName(source);
				if (((Boolean)attribute.getValue()).booleanValue())
					registerForListening(name);
				else
					removeListener(name);

			} catch (RuntimeException e) {
				// Runtime exceptions, such as a ClassCastException from a non-Boolean value, pass
				// through unchanged.
				logcat.debug("rethrowing RuntimeException", e);
				throw e;
			} catch (Exception e) {
				// Checked exceptions, such as MalformedObjectNameException or
				// InstanceNotFoundException from removeListener, are wrapped, keeping only their
				// text.
				logcat.debug("wrapping exception in RuntimeException", e);
				throw new RuntimeException(e.toString());
			}


		} else {
			super.setAttribute(attribute);
		}
	}

	/**
	 * erases all notifications and reset counter to 0.
	 */
	public void resetNotifications() {
		notifications.clear();
		totalNotifications = 0;
	}

	/**
	 * get value of any attribute, Integer in case of counters and MaxHolding, Boolean in case of a listened MBean,
	 * and String[] in case Notifications.
	 */
	public Object getAttribute(String attribute_name)
				throws AttributeNotFoundException, MBeanException, ReflectionException {

		preGetAttribute(attribute_name);

		// Returns a snapshot array, so later notifications do not change what the caller holds.
		if (attribute_name.equals("Notifications")) {
			// Reformat the Vector contents to an array of String messages
			String [] strings = new String[notifications.size()];
			notifications.copyInto(strings);
			return strings;

		} else if (attribute_name.equals("NotificationsInVector")) {
			return new Integer(notifications.size());

		} else if (attribute_name.equals("NumberOfNotifications")) {
			return new Integer(totalNotifications);

		} else if (attribute_name.equals("MaxHolding")) {
			return new Integer(maxHolding);

		} else if (attribute_name.startsWith(LISTEN_FROM_ATTRIBUTE_NAME)) {
			// Here the suffix is used as is, without URL decoding, and compared to the names in
			// registeredTo.
			String source = attribute_name.substring(LISTEN_FROM_ATTRIBUTE_NAME.length());
			return new Boolean(registeredTo.contains(source));
		} else {
			return super.getAttribute(attribute_name);
		}
	}

	/**
	 * @param addMBeans - true: add all currently registered MBeans as attributes. false: ignore currently registered MBeans.
	 */
	protected void buildDynamicAttributesInfo(boolean addMBeans) {
		Vector mbeanNames = new Vector();
		if (addMBeans && getMBeanServer() != null) {
			// Null pattern and null query return every MBean name on the server, including this
			// one.
			Set mbeanSet = getMBeanServer().queryNames(null,null);
			Iterator iterator = mbeanSet.iterator ();
			while (iterator.hasNext ()) {
				ObjectName name = (ObjectName) iterator.next ();
				mbeanNames.add(name.toString());
			}
		}

		// The first four slots are the fixed attributes; e.g. with 3 MBeans registered the array
		// has 7 entries and slots 4 to 6 are the per-MBean booleans.
		int fixedAttributes = 4;
		mBeanAttributes = new MBeanAttributeInfo[mbeanNames.size() + fixedAttributes];

		mBeanAttributes[0] = new MBeanAttributeInfo("Notifications", "java.lang.String[]",
		                                            "Notifications: list of notifications.", true, false, false);
		mBeanAttributes[1] = new MBeanAttributeInfo("NotificationsInVector", "java.lang.Integer",
		                                            "NotificationsInList: number of notifications in memory (size of " +
		                                            "Notification attribute vector)", true, false, false);
		mBeanAttributes[2] = new MBeanAttributeInfo("NumberOfNotifications", "java.lang.Integer",
		                                            "NumberOfNotifications: total number of notifications received", true, false, false);
		// MaxHolding and the per-MBean attributes are the only writable ones.
		mBeanAttributes[3] = new MBeanAttributeInfo("MaxHolding", "java.lang.Integer",
		                                            "MaxHolding: when the list gets to this size it is restarted", true, true, false);

		for (int i=0; i<mbeanNames.size(); i++) {
			mBeanAttributes[i + fixedAttributes] = new MBeanAttributeInfo(
			                                               LISTEN_FROM_ATTRIBUTE_NAME + mbeanNames.get(i), "boolean",
			                                               "Listen to Notifications from " + mbeanNames.get(i), true, true, false);
		}
	}

	protected void buildDynamicMBeanInfo() {
		// Passing false skips the server query; the per-MBean attributes appear once resetMBean or
		// a delegate notification rebuilds the list.
		buildDynamicAttributesInfo(false);

		mBeanOperations = new MBeanOperationInfo[] {
			new MBeanOperationInfo("resetMBean","reset MBeans attributes (restart MBean)",
			                       null ,"void",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("saveState","save state of listening (all attributes) for next startup",
			                       null ,"void",MBeanOperationInfo.ACTION),
			new MBeanOperationInfo("resetNotifications","reset counter and notifications list",
			                       null ,"void", MBeanOperationInfo.ACTION)
		};

		super.buildDynamicMBeanInfo();
	}

	protected String getMBeanDescription() {
		return "Sample Suite's Notifications Listener Utility";
	}

	protected String getMBeanName() {
		return "NotificationsListenerUtility";
	}

	/**
	 * loads the saved listening state once registration is done.
	 */
	public void postRegister(Boolean registrationDone) {

		// A null or false flag means registration failed, so no state is loaded.
		if (registrationDone == null || !registrationDone.booleanValue())
			return;

		loadState();

	}


	// start listening to notifications
	public void postAllRegister() {
		super.postAllRegister();
		// Registers every pending name, including those loadState read from the state file.
		resetMBean();
	}

	/**
	 * register to listen to notifications from this MBean too (dynamic attribute).
	 */
	protected void registerForListening(ObjectName mbeanName) {
		if (!registeredTo.contains(mbeanName.toString())) {
			try {
				// The listener is this MBean, given by its ObjectName; the handback is the source
				// name, which handleNotification prints after "From".
				getMBeanServer().addNotificationListener(mbeanName, getObjectName(), null,  mbeanName.toString());
				registeredTo.add(mbeanName.toString());
				logcat.debug("registered for listening to notifications from: " + mbeanName);
			} catch (InstanceNotFoundException e) {
				// On failure the name stays out of registeredTo, so its attribute keeps reading
				// false.
				logcat.error("not registered for listening to notifications from: " + mbeanName, e);
			}
		}
	}

	/**
	 * unregister from listening to notifications from this MBean (dynamic attribute).
	 */
	protected void removeListener(ObjectName mbeanName) throws  InstanceNotFoundException {
		if (registeredTo.contains(mbeanName.toString())) {
			try {
				// A ListenerNotFoundException is swallowed and leaves the name in registeredTo;
				// InstanceNotFoundException reaches the caller.
				getMBeanServer().removeNotificationListener(mbeanName, getObjectName());
				registeredTo.remove(mbeanName.toString());
			} catch (ListenerNotFoundException e) {
			}
		}
	}


	public void handleNotification(Notification notification, Object handback) {

		// Only the delegate sends these two types, since it is the only MBean that emits
		// MBeanServerNotification.
		if (notification.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION) ||
		    notification.getType().equals(MBeanServerNotification.UNREGISTRATION_NOTIFICATION)) {

			MBeanServerNotification n = (MBeanServerNotification)notification;
			buildDynamicAttributesInfo(true);
			// Calls the superclass version, not this class's override, which would rebuild with
			// addMBeans false and drop the per-MBean attributes just added.
			super.buildDynamicMBeanInfo();
		}

		// Drop old notifications if limit is reached
		if (notifications.size() >= maxHolding) {
			// The whole list is replaced, not just the oldest entry; with maxHolding 100 the 101st
			// notification starts a new list holding only itself.
			notifications = new Vector();
		}

		// Add this notification to vector
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
		// Each line reads time, type, optional message, source name and the notification's own
		// text; the formatter is created per call, so concurrent notifications share no formatter
		// state.
		notifications.add(timeFormatter.format(new java.util.Date()) + " " + notification.getType() +
		                  (notification.getMessage() != null? ", MSG=" + notification.getMessage() : "") +
		                  ", From " + handback + " : "  + notification.toString());

		totalNotifications ++;
	}


	/**
	 * rebuild the attributes from the registered MBeans and register for listening to the MBeans still pending registration.
	 */
	public void resetMBean() {
		buildDynamicAttributesInfo(true);
		// Same reason as in handleNotification: the override would discard the per-MBean
		// attributes.
		super.buildDynamicMBeanInfo();

		if (toBeRegisteredTo != null) {
			Iterator iter = toBeRegisteredTo.iterator();
			while (iter.hasNext()) {
				String name = (String)iter.next();
				try {
					ObjectName objName = new ObjectName(name);
					registerForListening(objName);
				} catch (MalformedObjectNameException e) {
					logcat.error("not registered for listening to notifications from: " + name, e);
				}
			}
			// After this, initializeMBean and loadState no longer lead to registration, because
			// only this method registers pending names.
			toBeRegisteredTo = null;
		}

	}


	protected static final int INTERNAL_STATE_FILE_VER = 1;
	protected static final String INTERNAL_STATE_FILE_ID = "NotificationListenerState";
	protected static final String INTERNAL_STATE_FILENAME = "states/ntlisten.txt";

	public void loadState() {
		try {
			// The inherited loader gets the file name, id and version; failures are logged rather
			// than thrown, so registration still proceeds.
			loadState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID, INTERNAL_STATE_FILE_VER, 1);
		} catch (Exception e) {
			logcat.error("Failed reading internal state from " + INTERNAL_STATE_FILENAME, e);
		}
	}

	/**
	 * Reads the format saveState(OutputStream) writes: the first line is maxHolding, each further
	 * non-empty line an object name.
	 */
	protected Object loadState(InputStream in, int internalStateVer) throws IOException {
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
		Set mbeansSet = new HashSet();

		String s = reader.readLine();
		// A missing or non-numeric first line throws NumberFormatException before the pending set
		// is touched.
		maxHolding = Integer.parseInt(s);

		// Reading stops when the reader reports no data ready or at end of stream; blank lines are
		// skipped.
		while (reader.ready()) {
			s = reader.readLine();
			if (s == null)
				break;
			if (!s.equals("")) {
				mbeansSet.add(s);
			}
		}
		// Replaces the pending set entirely, so names added by the constructor or initializeMBean
		// are dropped.
		toBeRegisteredTo = Collections.synchronizedSet(mbeansSet);
		return null;
	}

	public void saveState() throws Exception {
		saveState(INTERNAL_STATE_FILENAME, INTERNAL_STATE_FILE_ID, INTERNAL_STATE_FILE_VER);
	}

	public void saveState(OutputStream out) throws IOException {
		PrintWriter writer = new PrintWriter(out);
		// Saves registeredTo, the names actually listened to, not the pending set.
		writer.println(maxHolding + "");
		Iterator iter = registeredTo.iterator();
		while (iter.hasNext()) {
			writer.println(iter.next());
		}
		// Flushed but not closed; the caller owns the stream.
		writer.flush();
	}

}
