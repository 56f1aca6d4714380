package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.MBeanInstantiateHelper;

import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Manager MBean for invocation streams: each stream is a separate StreamMBean registered in this
 * MBean's domain with a "stream" key, and optionally an "owner" key.
 */
public class InvocationStreamingMBean extends ExtendedMBean {

	/**
	 * this method creates a new stream object to be used for streaming
	 * this is the simple case of the creation of streams i.e.
	 * the stream has no any initialization attribute set.
	 *
	 * @param pullSizeLimit the maximum response packet size limit
	 * @return the objectname of the newly created stream
	 */
	public ObjectName createStream(int pullSizeLimit) {
		return createStream(pullSizeLimit, null, null);
	}

	/**
	 * this method creates a new stream object to be used for streaming
	 * it will create and register a notification listener for each
	 * of the specified notification sources.
	 * each of the notification listeners will use the NotificationFilter
	 * specified.
	 *
	 * @param pullSizeLimit the maximum response packet size limit
	 * @param notificationFilter the notification filter to be used with notification sources
	 * @param notificationSources an array of objectname of the notifications sources
	 * @return the objectname of the newly created stream
	 */
	public ObjectName createStream(int pullSizeLimit, NotificationFilter notificationFilter, ObjectName[] notificationSources) {
		return createStream(pullSizeLimit, notificationFilter, notificationSources, null);
	}

	/**
	 * this method creates a new stream object to be used for streaming
	 * it will create and register a notification listener for each
	 * of the specified notification sources.
	 * each of the notification listeners will use the NotificationFilter
	 * specified. any existing streams of the same owner are closed first.
	 *
	 * @param pullSizeLimit the maximum response packet size limit
	 * @param notificationFilter the notification filter to be used with notification sources
	 * @param notificationSources an array of objectname of the notifications sources
	 * @param owner the owner id of the stream
	 * @return the objectname of the newly created stream
	 */
	public ObjectName createStream(int pullSizeLimit, NotificationFilter notificationFilter, ObjectName[] notificationSources, String owner) {
		// Closing the owner's earlier streams first keeps one live stream per owner; with a null
		// owner nothing is closed, so ownerless streams pile up until purged as abandoned.
		closeStreams(getStreamsForOwner(owner));
		// Names come from a static counter shared by all instances, so the first stream is "S1",
		// the next "S2", and so on.
		return addStream("S"+getUniqueStreamNumber(), pullSizeLimit, notificationFilter, notificationSources, owner);
	}

	/**
	 * closes the abandoned streams
	 */
	public void closeAbandonedStreams() {
		// Runs as the recurring scheduler task set up in postAllRegister, so it must not throw;
		// each stream is checked on its own.
		ObjectName[] names = availableStreams();
		logcat.debug("closeAbandonedStreams - "+names.length+" streams");
		// loop for every available stream and check if they are abandoned
		for(int i=0; i<names.length; i++) {
			// A failure on one stream, such as one already unregistered since the query, is logged
			// and the loop goes on to the rest.
			try {
				// if the stream is abandoned then close it means invoke the 
				// 'closeStream' operation of the managed stream object
				boolean abandoned = ((Boolean)getMBeanServer().getAttribute(names[i], "streamAbandoned")).booleanValue();
				if (abandoned) {
					logcat.debug("closeAbandonedStreams - "+names[i]+" abandoned");
					getMBeanServer().invoke(names[i], "closeStream", new Object[]{}, new String[]{});
				}
			} catch (Exception e) {
				logcat.warn("error in abandoned resource management of "+names[i], e);
			}
		}
	}

	/**
	 * closes the given streams
	 * 
	 * @param names the objectname of the stream to close
	 */
	void closeStreams(ObjectName[] names) {
		// loop for every name in the 'names' parameter ands close the streams
		// by invoking the 'closeStream' on each of them. do so without letting any
		// exception evades from this block. any exception thrown from invoking
		// the 'closeStream' method on the stream mbean should be caught and printed for troubleshooting
		// purposes
		for(int i=0; i<names.length; i++) {
			// Each close is guarded on its own so one failing stream does not leave the later ones
			// open; createStream relies on this never throwing.
			try {
				getMBeanServer().invoke(names[i], "closeStream", new Object[]{}, new String[]{});
			} catch (Exception e) {
				logcat.warn("error in abandoned resource management of "+names[i], e);
			}
		}
	}

	/**
	 * the 'hiddenPerformanceTest' operation is accepted and does nothing;
	 * all other operations are passed to the superclass
	 */
	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// Returns null at once without reaching the superclass, so this name costs no dispatch; it
		// is not listed in the operation info.
		if ("hiddenPerformanceTest".equals(operationName)) return null;
		else return super.invoke(operationName, params, signature);
	}

	/**
	 * schedules the recurring purge of abandoned streams
	 */
	public void postAllRegister() {
		try {
			// Registers closeAbandonedStreams on this MBean to run every 10 minutes; the argument
			// order must match the signature array below.
			getMBeanServer().invoke(MBeanNames.SCHEDULER, "addSimpleRecurringTask", 
				new Object[] {
					"invocationstreaming.purge.abandonedStreams",
					getObjectName(),
					"closeAbandonedStreams",
					new Long(PURGE_ABANDONED_STREAMS_TASKS_INTERVAL_MINUTES),
					new Integer(2),
					new Boolean(true)
				},
				new String[] {
					"java.lang.String",
					"javax.management.ObjectName",
					"java.lang.String",
					"long",
					"int",
					"boolean"
				});
		} catch (Exception e) {
			// Scheduling failure is only logged, so the MBean stays registered but abandoned
			// streams are then never purged on their own.
			logcat.error(e, e);
		}
	}

	public void stopMBean() {
		super.stopMBean();
	}

	/**
	 * this method is used to get the name of the MBean
	 */
	protected String getMBeanName() { return "InvocationStreamingMBean"; }
	
	/**
	 * this method is used to get the description of the MBean
	 */
	protected String getMBeanDescription() { return getMBeanName(); }

	/**
	 * this method instantiate, register, setup, and send initialization
	 * operations to a newly added stream.
	 * 
	 * @param baseName the base name used to build the name of the stream MBean
	 * @param pullSizeLimit the maximum response packet size limit
	 * @param notificationFilter the notification filter to be used with notification sources
	 * @param notificationSources an array of objectname of the notifications sources
	 * @param owner the owner id of the stream, may be null
	 * @return the objectname of the newly instantiated stream
	 */
	protected ObjectName addStream(String baseName, int pullSizeLimit, NotificationFilter notificationFilter, ObjectName[] notificationSources, String owner) {
		try {
			// first to register the stream mbean it should use ExtendedMbean DynamicMbeans helpers
			// do so via using the utility MBeanInstantiateHelper class.
			// instantiate stream mbean and register
			MBeanInstantiateHelper instantiator = new MBeanInstantiateHelper(getMBeanServer(), getStreamMBeanName(baseName, owner), StreamMBean.class.getName());
			instantiator.instantiateAndRegister();
			// The name is re-read from the helper because the registered name is what later calls
			// must target.
			ObjectName streamName = new ObjectName(instantiator.getObjectName());
			// set required attribute values of the stream object
			getMBeanServer().setAttribute(streamName, new Attribute("pullSizeLimit", new Integer(pullSizeLimit)));
			// if there are any notification sources specified then
			// register a notificatin listener for each notification source
			// with the specified notificationfilter
			if (notificationSources != null) {
				// Each source gets its own listener, all sharing the one filter; a null filter is
				// passed on as it is.
				for(int i=0; i<notificationSources.length; i++) {
					// Null entries are skipped with a warning rather than failing the whole
					// stream.
					if (notificationSources[i] != null)
						getMBeanServer().invoke(
							streamName,
							"registerNotificationListener", 
							new Object[] {notificationSources[i], notificationFilter},
							new String[] {"javax.management.ObjectName", "javax.management.NotificationFilter"});

					else logcat.warn("null notification source provided for stream");
				}
			}
			return streamName;
		} catch (Exception e) {
			logcat.error("failed to add StreamMbean for ["+baseName+"]", e);
			// The stream MBean may already be registered when a later step fails; it is not
			// unregistered here, so it stays until purged as abandoned.
			throw new InvocationException(e, "failed to add StreamMbean for ["+baseName+"]");
		}
	}

	/**
	 * @param baseName the base name of the stream
	 * @return the name of the stream MBean without an owner
	 */
	private String getStreamMBeanName(String baseName) { return getStreamMBeanName(baseName, null); }

	/**
	 * this method is used to build the name of a stream MBean
	 * @param baseName the base name of the MBean
	 * @param owner the owner of the MBeans
	 * @return the stream name generated by given parameters
	 */
	private String getStreamMBeanName(String baseName, String owner) {
		// With domain "d", base "S3" and owner "u1" this gives "d:stream=S3,owner=u1". An owner
		// holding characters reserved in ObjectName values, such as ',', '=' or ':', makes the
		// name invalid and addStream fails.
		String name = getObjectName().getDomain()+":stream="+baseName;
		if (owner != null) name = name+",owner="+owner;
		return name;
	}

	/**
	 * this method is use to get all the names of the AvailableStreams
	 * in the form of ObjectName[] 
	 * @return array of ObjectName containing all available streams
	 */
	public ObjectName[] availableStreams() {
		// Any MBean in any domain carrying a "stream" key counts, not only those this class
		// created.
		Set namesSet = getMBeanServer().queryNames(null, new QueryExp() {
			public boolean apply(ObjectName name) {
				return name.getKeyProperty("stream") != null;
			}
			public void setMBeanServer(MBeanServer s) {}
		});
		return (ObjectName[]) namesSet.toArray(new ObjectName[0]);
	}

	/**
	 * this method is use to get the streams belonging to a particular owner
	 *  
	 * @param owner_ the owner id
	 * @return array of ObjectName containing all streams belonging to the specified owner,
	 *         empty if the owner is null
	 */
	public ObjectName[] getStreamsForOwner(String owner_) {
		if (owner_ == null) return new ObjectName[0];
		final String owner = owner_;
		Set namesSet = getMBeanServer().queryNames(null, new QueryExp() {
			public boolean apply(ObjectName name) {
				// Owner match is exact and case-sensitive; streams created without an owner never
				// match.
				return name.getKeyProperty("stream") != null && name.getKeyProperty("owner") != null && name.getKeyProperty("owner").equals(owner);
			}
			public void setMBeanServer(MBeanServer s) {}
		});
		return (ObjectName[]) namesSet.toArray(new ObjectName[0]);
	}

	/**
	 * builds the attribute and operation descriptions of the MBean
	 */
	protected void buildDynamicMBeanInfo() {
		// These must agree with the names handled in getAttribute; activeStreams and
		// availableStreams are read-only.
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("activeStreams", "int", "Number of active streams", true, false, false),
			new MBeanAttributeInfo("availableStreams", "java.lang.String[]", "The names of the available streams", true, false, false)
		};
		mBeanOperations = new MBeanOperationInfo[] {
			new MBeanOperationInfo(
				"createStream",
				"Closes and frees resources of abandoned streams",
				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pullSizeLimit", "int", "response single sent bulk size limit")
				},
				ObjectName.class.getName(), MBeanOperationInfo.ACTION_INFO),
			new MBeanOperationInfo(
				"createStream",
				"Closes and frees resources of abandoned streams",
				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pullSizeLimit", "int", "response single sent bulk size limit"),
					new MBeanParameterInfo("notificationFilter", "javax.management.NotificationFilter", "a notification filter for notifications"),
					new MBeanParameterInfo("notificationSources", "javax.management.ObjectName[]", "an array of notification sources")
				},
				ObjectName.class.getName(), MBeanOperationInfo.ACTION_INFO),
			new MBeanOperationInfo(
				"createStream",
				"Closes and frees resources of abandoned streams",
				new MBeanParameterInfo[] {
					new MBeanParameterInfo("pullSizeLimit", "int", "response single sent bulk size limit"),
					new MBeanParameterInfo("notificationFilter", "javax.management.NotificationFilter", "a notification filter for notifications"),
					new MBeanParameterInfo("notificationSources", "javax.management.ObjectName[]", "an array of notification sources"),
					new MBeanParameterInfo("owner", "java.lang.String", "the owner of the stream")
				},
				ObjectName.class.getName(), MBeanOperationInfo.ACTION_INFO),
			new MBeanOperationInfo(
				"closeAbandonedStreams",
				"Closes and frees resources of abandoned streams",
				new MBeanParameterInfo[] {},
				"void", MBeanOperationInfo.ACTION)
		};
		// The subclass arrays are filled before the superclass builds the info from them.
		super.buildDynamicMBeanInfo();
	}

	/**
	 * @return the number of available streams
	 */
	private int getNumberOfActiveStreams() {
		return availableStreams().length;
	}
	
	/**
	 * @param attributeName the name of the attribute to read
	 * @return the attribute value
	 */
	public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// activeStreams counts every registered stream, abandoned ones included, until the purge
		// closes them.
		if ("activeStreams".equals(attributeName)) return new Integer(getNumberOfActiveStreams());
		else if ("availableStreams".equals(attributeName)) {
			ObjectName[] avails = availableStreams();
			String[] result = new String[avails.length];
			// Names are returned as strings to match the declared java.lang.String[] type.
			for(int i=0; i<avails.length; i++) result[i] = avails[i].toString();
			return result;
		}
		else return super.getAttribute(attributeName);
	}

	/**
	 * This method is used to get unique Stream Number
	 *
	 * @return the next stream number
	 */
	protected synchronized static int getUniqueStreamNumber() { return ++streamCount; }

	/**
	 * Stream Counts
	 */
	private static int streamCount = 0;

	/**
	 * Defining the Logged component
	 */
	private static Logger logcat = Logger.getLogger(InvocationStreamingMBean.class);

	/**
	 * Defining the time Interval when purge the streams 
	 */
	private static final int PURGE_ABANDONED_STREAMS_TASKS_INTERVAL_MINUTES = 10;
}
