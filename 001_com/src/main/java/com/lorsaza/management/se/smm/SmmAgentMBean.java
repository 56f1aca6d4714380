package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.functionality.jni.DirectLinkNativeMethodsInterface;
import com.lorsaza.management.framework.functionality.jni.NativeMethodsFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;
import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import javax.management.InstanceNotFoundException;
import java.util.Arrays;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.functionality.FunctionalityNotificationFilter;
import com.lorsaza.management.se.seutilities.SEUtilities;
import java.util.ArrayList;
import javax.management.ObjectName;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliSessionInfo;
import javax.management.MBeanServer;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.ThreadPool;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.se.secommon.SmmAgentNotification;
import com.lorsaza.management.smm.ExternalPull.ExternalAutoLogoutOperationFromSE;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperationFromSE;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;
import java.util.Enumeration;

/**
 * Plays several roles at once: it is the SM's own notifications controller
 * (canProcessNextNotification and sendNotification), an RPC connection listener that follows SM
 * sessions, a JMX listener for reload and policy notifications, and a CLI participant that
 * contributes commands and writes its configuration dump.
 */
public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant,
		RpcConnectionEventListener, NotificationListener,
		SubscriberManagementNotificationsController
{

	/**
	 * Arms a one-shot countdown, guarded by this object's lock, that removes the "SM"
	 * notifications controller and configuration entry if no live SM session exists by the time it
	 * fires. A second call while the timer is armed only logs at debug level.
	 * connectionEstablishedSuccessfully cancels it through stopSmConfigurationTimer once an SM
	 * connects again.
	 */
	protected synchronized void startSmConfigurationTimer()
	{
		if (smConfigurationTimer == null)
		{
			logcat.info("startSmConfigurationTimer:: creating timer for SM: " + new Date(System.currentTimeMillis()));
			Runnable dorun = new Runnable()
			{
				public void run()
				{
					// The runnable takes the same lock as the start and stop methods, so it cannot
					// interleave with stopSmConfigurationTimer; a stop that has already nulled the
					// field turns this run into a no-op.
					synchronized(SmmAgentMBean.this)
					{
						if (smConfigurationTimer != null)
						{
							smConfigurationTimer.requestStop();
							logcat.warn("SM configuration timeout expired(no SM session found). " + LINE_SEPARATOR + 
								"Removing SM controller and configuration entry " + "from the SCE: " + new Date(System.currentTimeMillis()));
							// The field is cleared before the removal work, so a later connection
							// loss can arm a fresh timer instead of being told one is already
							// running.
							smConfigurationTimer = null;

							// The session is looked up again here because an SM may have connected
							// without this timer being stopped; only a missing or closed session
							// leads to removal.
							ServerSession smSession = getSmSession();
							if (smSession == null || smSession.isClosed())
							{
								//remove sm controller and configuration entry from SCE configuration:
								deregisterSMNotificationsController(SmmAgentMBean.this, "SM");
								try
								{
									// Removing the entry runs configureSCE again, so the native
									// notification settings are recomputed from the clients that
									// remain.
									removeSceConfigurationEntry("SM");
								}
								catch (Exception ex) { logcat.error("Error occured when trying to remove configuration entry for SM"); }
							}
						}
					}
				}
			};

			// at least 5 minutes, or the failure timeout if longer
			int timeout = Math.max(300000, (getFailureTimeout() * 1000));
			// Worked value: with the default 90 s failure timeout, 90 * 1000 = 90000 is below the
			// 300000 floor, so the countdown lasts 300000 ms; a 400 s failure timeout gives 400000
			// ms instead.
			smConfigurationTimer = new CountdownTimer(timeout, dorun, "SMControllerTimer");
		} else
		{
			logcat.debug("start controller countdown called when already running");
		}
	}

	/**
	 * Lets another notification go to the SM only while an SM session exists and its output queue
	 * is below CONTROLLER_THRESHOLD_PERCENT full. Multiplying both sides by 100 keeps the test in
	 * integers. Example with a queue size of 200: length 189 gives 18900 < 19000, so true; length
	 * 190 gives 19000, not below 19000, so false.
	 */
	public boolean canProcessNextNotification()
	{
		return (mcnSmSession != null && mcnSmSession.getOutputQueueLength()*100 < mcnSmSession.getOutputQueueSize()*CONTROLLER_THRESHOLD_PERCENT);
	}

	/**
	 * Schedules the periodic saveDB call under the task name removeSchedulerSaveTask uses. Zero
	 * means no timed save, and nothing is scheduled. The interval is recorded even when adding
	 * fails, so the saveDBIntervalInMinutes attribute reports the requested value rather than the
	 * value actually scheduled.
	 */
	synchronized void addSchedulerSaveTask(long intervalInMinultes)
	{
		if (intervalInMinultes != 0)
		{
			try
			{
				// The task targets this MBean by its object-name string and operation name, with
				// no arguments, starting now and with intervalInMinultes as the interval argument;
				// the remaining numeric and boolean arguments go to the scheduler unchanged.
				_schedulerApi.addTask("subscriber_mbean_task.saveDB", "SE:name=SmmAgent", "saveDB", new Object[0], new String[0], 0, 
					new Date(), intervalInMinultes, 2, true, false);
				// Set only when adding succeeds; flushToDefaults, stopMBean and
				// setSaveDBIntervalInMinutes check this flag before trying to remove the task.
				_saveTaskStarted = true;
			}
			catch ( WrapperException e )
			{
				logcat.error("addSchedulerSaveTask:: Failed adding task ", e);
			}
		}

		_saveDBIntervalInMinutes = intervalInMinultes;
	}

	/**
	 * Schedules userContextMaintenance, which drops LoginData buffers whose contexts are gone. The
	 * literal 5L equals USER_CONTEXT_INTERVAL_IN_MINUTES, and the task name matches the one
	 * removeSchedulerUserContextTask removes.
	 */
	synchronized void addSchedulerUserContextTask()
	{
		try
		{
			_schedulerApi.addTask("subscriber_mbean_task.userContextMaintenance", "SE:name=SmmAgent", "userContextMaintenance", new Object[0],
				new String[0], 0, new Date(), 5L, 2, true, false);
		}
		catch ( WrapperException e )
		{
			logcat.error("addSchedulerUserContextTask:: Failed adding task ", e);
		}
	}

	/**
	 * Removes the save task by name; the started flag is cleared even when removal fails, so later
	 * code treats the task as gone.
	 */
	void removeSchedulerSaveTask()
	{
		try
		{
			_schedulerApi.removeTask("subscriber_mbean_task.saveDB");
		}
		catch ( WrapperException e ) {
			logcat.error("Failed removing save task", e);
		}
		_saveTaskStarted = false;
	}

	/**
	 * Failures are only logged; flushToDefaults pairs this call with addSchedulerUserContextTask
	 * to register the task again.
	 */
	void removeSchedulerUserContextTask()
	{
		try
		{
			_schedulerApi.removeTask("subscriber_mbean_task.userContextMaintenance");
		}
		catch (WrapperException e )
		{
			logcat.error("Failed removing user context maintenance task", e);
		}

	}

	/**
	 * Reads the agent delegate's entityType attribute through the MBean server and checks for the
	 * SOL prefix; any exception is logged and the answer is false. dumpConfiguration and
	 * getCliCommands use the answer to choose the configuration table.
	 */
	protected boolean isSolEntity()
	{
		String entityType = "";
		try
		{
			entityType  = (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
		}
		catch(Exception e) { logcat.error(e,e); }
		return entityType.startsWith("SOL");
	}

	/**
	 * Dump the configuration of this MBean
	 */
	public void dumpConfiguration(CliFeedbackWriter writer,boolean nonDefaultOnly,int tableId,String[] interfaceIds,String domainName)
	{
		// Table 1 holds the setting on SOL entities and table 2 elsewhere, matching the table id 1
		// that getCliCommands sets on its SOL copies.
		int configTable = isSolEntity() ? 1 : 2;
		// Only an explicitly set timeout is written, and only in the global dump where domainName
		// is null; -1 means the default is in use, which needs no command. Example: after setting
		// 120 the line "subscriber sm-connection-failure timeout 120" is written.
		if (tableId == configTable && domainName == null && smDisconnectTimeout != -1)
		{
			writer.writeln("subscriber sm-connection-failure timeout " + smDisconnectTimeout);
		}
	}

	/**
	 * Reset the configuration to its default
	 */
	public void resetConfiguration(CliFeedbackWriter writer)
	{
		// Resetting only returns the failure timeout to its default, which also stops
		// dumpConfiguration from writing the timeout line.
		this.setFailureTimeoutToDefault();
	}

	/**
	 * Searches every thread group in the JVM for one whose name equals the given one.
	 * clearOldLoginData uses it to keep LoginData buffers keyed by the name of a live thread
	 * group. Any throwable is logged and reported as false.
	 */
	protected static final boolean threadGroupExists(String name)
	{
		try
		{
			// Climbs to the root group so that the recursive enumeration covers all groups, not
			// only those below the caller's own group.
			ThreadGroup g = Thread.currentThread().getThreadGroup();
			while(g.getParent() != null) g = g.getParent();
			// activeGroupCount is only an estimate, so 20 spare slots allow for groups created in
			// between; enumerate fills as many slots as it can and leaves the rest null, hence the
			// null test in the loop.
			ThreadGroup[] groups = new ThreadGroup[g.activeGroupCount() + 20];
			g.enumerate(groups, true);
			for(int i = 0 ; i < groups.length ; i++)
				if(groups[i] != null)
					if(name.equals(groups[i].getName())) return true;
		} catch (Throwable t) { logcat.error("could not get groups", t); }
		return false;
	}
	//
	// notification controller that logs out the party mapping when its address lease time expires
	//
	class LeaseExpireController implements SubscriberManagementNotificationsController
	{

		/**
		 * Never throttles: each lease-expired notification is handled at once by a local logout,
		 * so there is no queue that could fill up.
		 */
		public boolean canProcessNextNotification()
		{
			return true;
		}

		/**
		 * Ignores every type except lease-expired. The address, mask and party name from the
		 * notification become a single-mapping logout that keeps the party (removeParty false) but
		 * lets it be removed once it has no mappings left. ExternalPullController handles the same
		 * type separately by forwarding an auto-logout request.
		 */
		public void sendNotification(String sourceMBean, Notification _notification)
		{
			if(_notification.getType().equals(SmmAgentMBean.LEASE_EXPIRED_NOTIFICATION))
			{
				FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;
				try
				{
					// A missing argument or one of another type fails here with
					// NullPointerException or ClassCastException; the catch below logs the failure
					// and drops the notification.
					long ip = (Long)notification.getArgument(SmmAgentMBean.IP_ADRESS_ARGUMENT);
					long mask = (Long)notification.getArgument(SmmAgentMBean.IP_MASK_ARGUMENT);
					String subName = (String)notification.getArgument(SmmAgentMBean.PARTY_NAME_NAME);
					// EMPTY_STR_ARR selects the VPN overload, which takes its save decision from
					// getSaveDB.
					logout(subName, false, true, new long[]{ip}, new long[]{mask}, EMPTY_STR_ARR);
				}
				catch(Exception except)
				{
					logcat.error("Cannot create/send external auto logout operation", except);
				}
			}
		}
	}

    /**
     * VLAN form that leaves the save decision to getSaveDB, so each call advances the save
     * counter.
     */
    public void logout(String name, boolean removeParty, boolean removeOnNoMoreMappings, long[] ips, long[] masks,
            int[] vlans) throws NativeMethodStatusFailException {

        logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vlans, getSaveDB());
    }

    /**
     * A helper method which formats the output of Login operations to suit SM
     * 
     * @param args
     * @param size
     * @return
     */
    public Arguments formatLoginArguments(Arguments args, int size) {

        // Translates each native error code through _errorCodesHash, which translateErrorCodes
        // fills, drops the codes that are not notified, and returns null when nothing remains for
        // the SM. The error data is read first because both branches use it.
        String errorData = args.getAsString("errorData");

        // A negative size is treated as a failure of the whole call: the result holds a single
        // ErrorCode(51, -1, errorData) with actualSizes 1, and the per-code loop is skipped.
        if (size < 0) {
            logcat.fatal("Errors size is: " + size + " Error data: " + errorData);
            Arguments result = new Arguments();
            ErrorCode err = new ErrorCode(51, -1L, errorData);
            result.putArgument("errorCodes", new Object[] { err });
            result.putArgument("actualSizes", new Long(1));
            return result;
        }

        boolean isDebugEnabled = logcat.isDebugEnabled(); // avoid excessive
        // method calling

        if (isDebugEnabled) {
            logcat.debug(errorData);
        }

        ArrayList errorCodes = new ArrayList(size);
        // Only the first size entries are read. In a LoginData buffer the later entries can still
        // hold values from earlier calls on the same context.
        long[] boxErrors = args.getAsLongArray("errorCodes");
        for (int i = 0; i < size; i++) {

            if (isDebugEnabled) {
                logcat.debug("Original error code is " + boxErrors[i]);
            }

            long untranslatedCode = boxErrors[i];

            // The lookup uses only the low 8 bits of the native code. Example: 0x1234 & 0xFF =
            // 0x34, that is 52, while the full untranslated code is still stored in each ErrorCode
            // produced.
            ErrorCode tmpErr = (ErrorCode) _errorCodesHash.get(new Long(untranslatedCode & 0xFF));
            // A code with no table entry is always passed on, as index 51 with the full code and a
            // message that includes the error data when there is any.
            if (tmpErr == null) {
                String message = "Unrecognized error code " + untranslatedCode;
                if (errorData != null) {
                    message = message + " - " + errorData;
                }
                logcat.error(message);
                errorCodes.add(new ErrorCode(51, untranslatedCode, message));

            } else {

                if (isDebugEnabled) {
                    logcat.debug("errorCode = " + tmpErr.toString());
                }

                // error-code can be excluded by either if the error code is
                // not notified, or if we are on pull mode and receiving
                // PARTY_NOT_EXIST error code
                if (tmpErr.isNotified() && !(onPullMode && tmpErr.equals(ErrorCode.PARTY_NOT_EXIST))) {

                    if (isDebugEnabled) {
                        logcat.debug("Notifying error code...");
                    }

                    // Error data is attached only when the native call supplied some and the
                    // code's definition asks for it through shouldContainErrorData.
                    if (errorData != null && tmpErr.shouldContainErrorData()) {

                        if (isDebugEnabled) {
                            logcat.debug("Notifying error code with error data...");
                        }

                        errorCodes.add(new ErrorCode(tmpErr.getIndex(), untranslatedCode, errorData));

                    } else {

                        if (isDebugEnabled) {
                            logcat.debug("Notifying error code without error data...");
                        }

                        errorCodes.add(new ErrorCode(tmpErr.getIndex(), untranslatedCode));
                    }
                }
            }
        }
        // Null tells callers there is nothing to report, the same convention createLoginArguments
        // follows when the native side wrote no entries.
        if (errorCodes.size() == 0) {
            return null;
        }

        Arguments result = new Arguments();
        result.putArgument("errorCodes", errorCodes.toArray());
        // actualSizes counts the kept entries, which can be fewer than size after filtering.
        // Example: three native codes, one of them not notified, give actualSizes 2.
        result.putArgument("actualSizes", new Long(errorCodes.size()));
        return result;
    }

    /**
     * The actual Login logic. This method does not translate back the errors
     * that returns from CLI before sending it to the SM.<br>
     * <br>
     * Should be called internally inside this MBean or from inheriting
     * MBeans.
     * 
     * @param name
     * @param tunableKeys
     * @param tunableValues
     * @param ips
     * @param masks
     * @return
     */
    protected Arguments seUtilitiesLogin(String name, String[] tunableKeys, String[] tunableValues, long[] ips,
            long[] masks, boolean createStatic, boolean saveDb) {

        // Logs in through SEUtilities.smartLogin with the SM manager id and formats the returned
        // codes for the SM. A null result means success with no errors, and an empty Arguments
        // marks an internal failure at any step.
        Arguments args = null;

        try {
            // The id is read through the MBean server as this MBean's MANAGER_ID_SM attribute,
            // which getAttribute answers with smManagerId.
            Integer smManagerId = (Integer) getMBeanServer().getAttribute(MBeanNames.SMM_AGENT, "MANAGER_ID_SM");
            args = SEUtilities.smartLogin(name, tunableKeys, tunableValues, EMPTY_STR_ARR, // systemLoc
                    EMPTY_STR_ARR, // systemNodeName
                    NO_CPU, ips, masks, EMPTY_INT_ARR, true, createStatic, saveDb, smManagerId.intValue());
        } catch (Exception e) {
            // Any failure, including the attribute lookup, returns an empty Arguments instead of
            // throwing, so callers cannot tell which step failed.
            return new Arguments();
        }
        if (args == null) {
            return null;
        }

        // Size is the whole errorCodes array length here, so every returned code is formatted; an
        // empty array means the login reported no errors.
        int size = args.getAsLongArray("errorCodes").length;
        if (size == 0) {
            return null;
        }

        try {
            // formats error message properly before sending to sm
            args = formatLoginArguments(args, size);
        } catch (Exception e) {
            // internal error while formatting login error codes
            args = new Arguments();
        }
        return args;
    }

    /**
     * Count of pull notifications seen in the current benchmarkPullResponse run; the listener
     * thread increments it and the waiting thread reads it, both under this object's lock.
     */
    protected int notifNum = 0;

    /**
     * Set while benchmarkPullResponse runs, so that a second run fails at once instead of sharing
     * notifNum.
     */
    protected boolean onTest = false;

    /**
     * Used to benchmark pull response times with ipAddress parties on SCE.
     * 
     * @param times
     * @throws Exception
     */
    public synchronized long benchmarkPullResponse(final int times) throws Exception {

        // Times the delivery of `times` pull notifications and answers each with a pullResponse.
        // The clock starts at the first notification, not at the call, so the result covers
        // notifications 1 to times. The method holds this object's monitor but releases it while
        // waiting, which lets the listener thread take the lock to count.
        long totalTime = -1;
        // The check matters because wait releases the monitor: a second caller can enter while the
        // first run waits, and then finds onTest set.
        if (onTest) {
            throw new InvocationException("Already benchmarking");
        }
        onTest = true;
        synchronized (this) {
            notifNum = 0;
        }

        NotificationListener listener = null;
        try {

            // Switches off the listed native notification codes before counting; the login and
            // logout benchmarks make the same call first.
            closeSubscriberNotifications();

            // registering a listener

            listener = new NotificationListener() {
                // Runs on the notification thread. It counts each pull notification, wakes the
                // waiting benchmark at the first and the last, and answers the pull with a
                // pullResponse naming the party "benchmark" followed by the decimal address.
                public void handleNotification(javax.management.Notification n, Object handback) {
                    if (n instanceof FunctionalityMBeanNotification) {

                        String type = n.getType();

                        if (type.equals("ASYNC_partySpanwed")) {
                            FunctionalityMBeanNotification funcNotif = (FunctionalityMBeanNotification) n;

                            long ip = ((Long) funcNotif.getArgument("ipAddress")).longValue();
                            synchronized (SmmAgentMBean.this) {
                                notifNum++;
                                // Waking only at the first and the last notification limits
                                // notifyAll to two calls per run; the waiter also polls every 250
                                // ms.
                                if (notifNum == 1 || notifNum == times) {
                                    SmmAgentMBean.this.notifyAll();
                                }
                            }
                            // doing pull response
                            try {
                                // The response maps the address as a single entry with 32 as its
                                // mask value and the SM manager id as owner; a failure is logged
                                // so that counting goes on.
                                pullResponse((String) funcNotif.getArgument("partyName"), "benchmark"
                                        + ip, null, null, null, null, NO_CPU, new long[] {
                                        ip }, new long[] { 32 }, 0L, null, new byte[0], false,
                                        SmmAgentMBean.smManagerId, (long[]) null, (long[]) null, (byte[]) null,
                                        (byte[]) null, (String[]) null);
                            } catch (Exception exp) {
                                logcat.error("unable to do pull response in benchmark", exp);
                            }

                        }

                    }
                }
            };

            // The filter limits delivery to the pull notification type; the finally block removes
            // this listener even when waiting fails or times out.
            getMBeanServer().addNotificationListener(MBeanNames.FUNCTIONALITY, listener,
                    new FunctionalityNotificationFilter(new String[] { "ASYNC_partySpanwed" }), null);

            logcat.info("start pushing cap of " + times + " ips...");

            long timeToSleep = 250;
            int loopTimes = 0;
            // Polls in 250 ms steps until the first notification arrives; only then does the clock
            // start.
            while (notifNum == 0) {
                wait(250);
            }

            long startTime = System.currentTimeMillis();
            logcat.info("STARTING TO RECEIVE NOTIFICATIONS");
            while (notifNum < times) {
                loopTimes++;
                wait(250);
                // The limit is 4000 waits of 250 ms, about 1000 seconds. It applies only after
                // the first notification.
                if (loopTimes > 4000) {
                    throw new Exception("Too much time waiting for subscribers to be pulled to SCE login");
                }
            }
            totalTime = System.currentTimeMillis() - startTime;
            logcat.info("FINISHED TIMING BENCH MARK FOR " + times + "NOTIFICATIONS. time:" + totalTime);

        } finally {
            if (listener != null) {
                try {
                    getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, listener);
                } catch (Exception e) {
                    logcat.error("unable to remove benchmark listener", e);
                }
            }
            // Cleared in finally so an aborted run does not block later runs.
            onTest = false;
        }
        return totalTime;
    }

    /**
     * Internal implementation for setting all notifications regarding the
     * subscribers to off.
     */
    protected void closeSubscriberNotifications() throws WrapperException {

        // The codes are native notification ids passed unchanged to setNotificationStatus with
        // false. postAllRegister and the benchmarks call this; in postAllRegister a failure makes
        // the MBean call stopMBean.
        int[] notificationCodes = new int[] { 400, 402, 421, 440, 441, 444, 445, 446, 450, 437, 457, 3593, 3594, 3595,
                10040, 4677, 4678, 4674, 4673, 4676, 4614, 4615 };

        _seApi.setNotificationStatus(notificationCodes, false);
    }

    /**
     * goes through all error codes and tests them according to the box.
     */
    protected void translateErrorCodes() {

        // Builds _errorCodesHash by asking the box, for each of the 51 default ErrorCode entries
        // (indexes 0 to 50), for the value stored under that entry's interface name, then mapping
        // that numeric value to the entry. A failing entry is logged and left out, so
        // formatLoginArguments later reports its code as unrecognized.
        for (int i = 0; i < 51; i++) {
            try // ask the box for the error code value
            {
                Arguments arg = (Arguments) _seApi.dbGetInterface(ErrorCode.getDefaultErrorCode(i).getInterface());

                // hash maps Error code value --> Error code id
                Long errValue = new Long(arg.get(arg.getArgumentNames()[0]).toString());

                // Keys are Long objects, matching the boxed lookup in formatLoginArguments; if two
                // entries read the same value, the later one replaces the earlier.
                _errorCodesHash.put(errValue, ErrorCode.getDefaultErrorCode(i));

                logcat
                        .debug("translateErrorCodes: added errValue=" + errValue + " "
                                + ErrorCode.getDefaultErrorCode(i).toString());

            } catch (Exception e) {
                logcat.error("Unable to translate error code " + ErrorCode.getDefaultErrorCode(i).toString(), e);
            }
        }
    }

    /**
     * Simply returns all registered error codes from the {@link ErrorCode}
     * class.
     * 
     * @return
     */
    protected String[] getBoxErrorCodes() {

        // Lists the table for the BoxErrorCodes attribute as "n - entry" strings by looking up the
        // keys 0 to size-1; a key with no entry appears as "null".
        int length = 0;

        logcat.info("Building error codes list: " + length);

        // An empty array is returned when the table does not exist.
        String[] codes = new String[0];

        if (_errorCodesHash != null) {

            length = _errorCodesHash.size();

            codes = new String[length];

            try {
                for (int l = 0; l < length; l++) {
                    codes[l] = l + " - " + _errorCodesHash.get(new Long(l + ""));

                    logcat.info("added " + codes[l]);
                }
            }

            catch (Exception ex) {
                logcat.error("Error occurred while retreiving SCE error codes", ex);
            }
        }

        return codes;
    }

    /**
     * Makes registerLeaseExpireNotificationListener register the lease controller at most once per
     * instance.
     */
    boolean _isLeaseExpiredNotfReg = false;

    /**
     * Prefix shared by the scheduler task names that addSchedulerSaveTask and
     * addSchedulerUserContextTask write out in full.
     */
    public static final String SCHEDULER_TASK_PREFIX = "subscriber_mbean_task.";

    static final String SCHEDULER_SAVE_OPERATION_NAME = "saveDB";

    static final String SCHEDULER_USER_CONTEXT_OPERATION_NAME = "userContextMaintenance";

    /**
     * Minutes between userContextMaintenance runs; addSchedulerUserContextTask passes the same
     * value as the literal 5L.
     */
    static final int USER_CONTEXT_INTERVAL_IN_MINUTES = 5;

    /**
     * Used to add this MBean as a listener to the required notifications like
     * activating or deactivating policies.
     */
    private void registerPolicyApplyNotificationListener() {
        // Subscribes this MBean, without a filter, to the engage MBean's notifications;
        // handleNotification then reacts only to reload and policy-change types by reading the
        // add-on packages tunable again. A failure is logged and not rethrown.
        try {
            getMBeanServer().addNotificationListener(new ObjectName("Engage:name=SEEngageMBean"), this, null, null);
        } catch (Exception e) {
            logcat.error("Could'nt register the Notification Lisener for Add on packages" + e);
        }

    }

    private void registerLeaseExpireNotificationListener() {
        // Repeated calls return early once the flag is set; the controller is registered under the
        // client id LeaseExpire.
        if (_isLeaseExpiredNotfReg) {
            return;
        }
        logcat.info("Lease-Expired-Notification registered");
        leaseExpireController = new LeaseExpireController();
        registerSMNotificationsController(leaseExpireController, "LeaseExpire");
        _isLeaseExpiredNotfReg = true;
    }

    /**
     * Used by the ExternalPullAgent to register to listen to state
     * notifications from SM. and for the FO to communicate to SM using its
     * externalPull logout operation.
     * 
     * @param _externalPullOperationQueue
     * @param epullApi
     */
    public void registerExternalPull(ObjectFIFO _externalPullOperationQueue, ExternalPullApi epullApi) {
        // Stores the API and the queue, creates the ExternalPullController that fills the queue,
        // registers it as the ExternalPull controller and adds a pull-mode entry that asks for
        // pull notifications only. Without a conflicting push entry, configureSCE then puts the
        // native side into pull mode. Any throwable is logged as fatal and leaves the earlier
        // assignments in place.
        try {
            _epullApi = epullApi;
            // The queue reference also serves as the registration flag that
            // isExternalPullRegistered reads, and the controller reads it to judge capacity.
            externalPullOperationQueue = _externalPullOperationQueue;
            externalPullController = new ExternalPullController(this);
            registerSMNotificationsController(externalPullController, "ExternalPull");
            // MODE_PULL with only the pull flag set; together with a push-mode entry this would
            // produce a mode collision in configureSCE.
            externalPullEntry = new SceConfigurationEntry(MODE_PULL, true, false, false);
            updateSceConfigurationEntry("ExternalPull", // clientId
                    externalPullEntry);
        } catch (Throwable t) {
            logcat.fatal("could not register to listen to functionality notifications", t);
        }
    }

    /**
     * unregister external pull mechanism
     * 
     */
    public void unregisterExternalPull() {
        // Undoes registerExternalPull and also removes this MBean as a functionality listener and
        // turns all party notifications off natively. The queue is nulled after the try, so the
        // registration flag clears even when a step fails.
        try {
            deregisterSMNotificationsController(externalPullController, "ExternalPull");
            // remove pull entry
            removeSceConfigurationEntry("ExternalPull");
            // remove all listeners
            getMBeanServer().removeNotificationListener(MBeanNames.FUNCTIONALITY, this);
            // This runs after removeSceConfigurationEntry has already recomputed the settings, so
            // pull, logout and state notifications end up off whatever entries remain.
            _seApi.setPartyNotifications(false, false, false);
        } catch (Throwable t) {
            logcat.fatal("could not unregister to listen to functionality notifications");
        }
        externalPullOperationQueue = null;
    }

    /**
     * used to check if external pull(FO) is registered in SCE subscriber
     * manager
     * 
     * @return
     */
    public boolean isExternalPullRegistered() {
        // Registration is judged only by the queue reference, which registerExternalPull sets and
        // unregisterExternalPull clears.
        if (externalPullOperationQueue == null) {
            return false;
        }
        return true;
    }

    /**
     * 
     * Called by SM on successful connection.
     * 
     */
    public synchronized void smConnectionEstablished() {

        // Stops any pending failure countdown first, so a reconnection within the timeout never
        // reports the link as down; the up state is reported to the SCE and the user log only on a
        // change from down to up.
        stopSmDsiconnectTimer();
        if (!isSMConnected) {
            isSMConnected = true;
            try {
                // A failure to tell the SCE is only logged and the flag stays true, so a later
                // call does not repeat the update.
                _seApi.setSMConnectionState(true);
            } catch (Exception exp) {
                logcat.fatal("Unable to update SCE with SM connection status after finished subscriber synchronization",
                        exp);
            }
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionUp");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);
        } else {
            logcat.debug("SM connection established was called when already connected");
        }

    }

    /**
     * configures SM Agent to use pull mode configurations
     * 
     * @param pullMode
     */
    public void setPullMode(boolean pullMode) {
        logcat.debug("pull mode set to: " + pullMode);
        // configureSCE sets this from the combined entry mode; formatLoginArguments reads it to
        // suppress PARTY_NOT_EXIST errors while in pull mode.
        onPullMode = pullMode;
    }

    /**
     * Restarts {@link #smDisconnectTimer}
     */
    public synchronized void resetFailureCountdown() {
        // Pushes the pending link-failure deadline back; without a running countdown this does
        // nothing and cannot start one.
        if (smDisconnectTimer != null) {
            logcat.debug("resetFailureCountdown:: restarting countdown");
            smDisconnectTimer.restartCountdown();
        }
    }

    /**
     * Starts the {@link #smDisconnectTimer}
     * 
     */
    protected synchronized void startFailureCountdown() {
        // Arms a single countdown of getFailureTimeout seconds; when it fires, under this object's
        // lock, it clears the field and calls smDisconnected. stopSmDsiconnectTimer and
        // smConnectionEstablished cancel it.
        if (smDisconnectTimer == null) {
            logcat.debug("startFailureCountdown:: creating timer");
            Runnable dorun = new Runnable() {
                public void run() {
                    synchronized (SmmAgentMBean.this) {
                        // The null test skips the run if a stop came first. Nulling before
                        // smDisconnected matters because smDisconnected calls
                        // stopSmDsiconnectTimer, which then finds nothing to stop.
                        if (smDisconnectTimer != null) {
                            smDisconnectTimer.requestStop();
                            smDisconnectTimer = null;
                            smDisconnected();
                        }
                    }
                }
            };
            // The length is read once, when the timer is created. Example: the default 90 s gives
            // 90000 ms and an explicit 120 gives 120000; a timeout changed later does not affect a
            // running countdown.
            smDisconnectTimer = new CountdownTimer(getFailureTimeout() * 1000, // initialDelay
                    dorun, "SMFailureTimer");
        } else {
            logcat.debug("start failure countdown called when already running");
        }
    }

    protected synchronized void stopSmDsiconnectTimer() {
        // Repeated calls do nothing once the field is null.
        if (smDisconnectTimer != null) {
            logcat.debug("stopSmDsiconnectTimer - Requesting stop");
            smDisconnectTimer.requestStop();
            smDisconnectTimer = null;
        }
    }

    /**
     * Sets the default SM link failure timeout, used while no explicit
     * timeout was set via {@link #setFailureTimeout(int)}.<br>
     * <br>
     * The value must be positive.
     * 
     * Note that the value is in seconds.
     * 
     * @param seconds
     */
    public void setDefaultSmDisconnectTimeout(int seconds) {

        // Values below 1 throw IllegalArgumentException; for example 0 throws and 1 is stored. The
        // value is used only while no explicit timeout has been set.
        if (seconds < 1) {
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 1");
        }

        defaultSmDisconnectTimeout = seconds;
    }

    public final int getDefaultFailureTimeout() {
        return defaultSmDisconnectTimeout;
    }

    public void setFailureTimeout(int seconds) {
        // The CLI command invokes this with the typed value; 89 throws and 90 is the smallest
        // value accepted. A countdown that is already running keeps its old length.
        if (seconds < 90) {
            throw new IllegalArgumentException("SM-SCE Link Failure Timeout must be more then 90");
        }
        smDisconnectTimeout = seconds;
    }

    public void setFailureTimeoutToDefault() {
        // -1 is USE_DEFAULT_TIMEOUT; getFailureTimeout then falls back to the default and
        // dumpConfiguration leaves the line out.
        smDisconnectTimeout = -1;
    }

    /**
     * Returns the SM link failure timeout, or the default one if none was set.
     * 
     * Note that the value is in seconds.
     * 
     * @return
     */
    public int getFailureTimeout() {
        // Example: with no explicit value (-1) and the default of 90 this returns 90; after
        // setFailureTimeout(120) it returns 120.
        return smDisconnectTimeout == -1 ? defaultSmDisconnectTimeout : smDisconnectTimeout;

    }

    /**
     * Called to notify that the connection with SM is down.
     * 
     */
    public synchronized void smDisconnected() {
        // Called when the failure countdown fires and from stopMBean; the connected flag makes it
        // act once per change from up to down. It also stops the countdown, so a direct call
        // leaves no timer to fire later.
        logcat.debug("smDisconnected called");
        if (isSMConnected) {
            stopSmDsiconnectTimer();
            isSMConnected = false;
            String message = UserLogMessages.get("SmmAgentMBean.smConnectionDown");
            logcat.info(message);
            UserLog.info(UserLogMessages.getCategory(), message);

            try {
                // The SCE is told after the flag has changed; a failure here is only logged.
                _seApi.setSMConnectionState(false);
            } catch (Exception exp) {
                logcat.error("Unable to update SCE with SM connection failure", exp);
            }
        } else {
            logcat.debug("SM connection down was called when not connected");
        }
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization
     * start.
     * 
     */
    public synchronized void signalSyncStart() {
        // Writes the start to the user log without forwarding it to the functionality layer.
        signalSyncStart(false);
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization
     * start.
     * 
     */
    public synchronized void signalSyncStart(boolean signalToOs) {
        // The user-log entry is written before forwarding, so it appears even when forwarding
        // fails; FunctionalityHelper receives the MBean server and the SM manager id.
        String message = UserLogMessages.get("SmmAgentMBean.syncStart");
        logcat.debug(message + " " + signalToOs);
        UserLog.info(UserLogMessages.getCategory(), message);

        if (signalToOs) {
            try {
                FunctionalityHelper.signalSyncStart(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization end.
     * 
     */
    public synchronized void signalSyncEnd(boolean success) {
        // Reports the end without forwarding it to the functionality layer.
        signalSyncEnd(success, false);
    }

    /**
     * Called by SM to notify SCE on receiving a subscriber synchronization end.
     * 
     */
    public synchronized void signalSyncEnd(boolean success, boolean signalToOs) {

        // A forwarding failure turns the reported outcome into a failure, so the user log shows
        // the failed message even when the caller passed success.
        logcat.debug(success + " " + signalToOs);
        if (signalToOs) {
            try {
                FunctionalityHelper.signalSyncEnd(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
                success = false;
            }

        }

        String message;
        if (success) {

            message = UserLogMessages.get("SmmAgentMBean.syncEnd");
        } else {
            message = UserLogMessages.get("SmmAgentMBean.syncFailed");
        }
        logcat.info(message);
        UserLog.info(UserLogMessages.getCategory(), message);
    }

    /**
     * Called by SM to notify SCE on receiving a Vpn synchronization start.
     * 
     */
    public synchronized void signalVpnSyncStart(boolean signalToOs) {
        // Same as signalSyncStart for VPN synchronization, with its own message key.
        String message = UserLogMessages.get("SmmAgentMBean.vpnSyncStart");
        logcat.debug(message + " " + signalToOs);
        UserLog.info(UserLogMessages.getCategory(), message);

        if (signalToOs) {
            try {
                FunctionalityHelper.signalVpnSyncStart(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
    }

    /**
     * Called by SM to notify SCE on receiving a Vpn synchronization end.
     * 
     */
    public synchronized void signalVpnSyncEnd(boolean success, boolean signalToOs) {

        // As in signalSyncEnd, a forwarding exception turns success into failure; here the message
        // goes only to the user log, not to the info log.
        logcat.debug(success + " " + signalToOs);
        if (signalToOs) {
            try {
                FunctionalityHelper.signalVpnSyncEnd(getMBeanServer(), smManagerId);
            } catch (Exception e) {
                logcat.error(e, e);
                success = false;
            }
        }

        String message;
        if (success) {
            message = UserLogMessages.get("SmmAgentMBean.vpnSyncEnd");
        } else {
            message = UserLogMessages.get("SmmAgentMBean.vpnSyncFailed");
        }
        UserLog.info(UserLogMessages.getCategory(), message);
    }

    /**
     * Removes all introduced parties
     * 
     */
    public void removeAllIntroducedParties() {
        // Delegates with the SM manager id; exceptions are logged and not rethrown, so the caller
        // gets no failure signal.
        try {
            FunctionalityHelper.removeAllIntroducedParties(getMBeanServer(), smManagerId);
        } catch (Exception e) {
            logcat.error("Error in removeAllIntroducedParties:", e);
        }
    }

    /**
     * Removes the mappings of all introduced parties
     * 
     */
    public void removeAllIntroducedPartiesMappings(boolean sendStates) {
        // Delegates with the SM manager id, passing sendStates through unchanged; exceptions are
        // logged only.
        try {
            FunctionalityHelper.removeAllIntroducedPartiesMappings(getMBeanServer(), smManagerId, sendStates);
        } catch (Exception e) {
            logcat.error("Error in removeAllIntroducedPartiesMappings:", e);
        }
    }

    /**
     * Sends all pull notifications
     * 
     */
    public void sendAllPullNotifications() {
        // Delegates with the SM manager id; exceptions are logged only.
        try {
            FunctionalityHelper.sendAllPullNotifications(getMBeanServer(), smManagerId);
        } catch (Exception e) {
            logcat.error("Error in sendAllPullNotifications:", e);
        }
    }

    /**
     * getIntroducedBulk
     * 
     * @param bulkSize
     * @param iterHigh
     * @param iterLow
     * @return
     */
    public Object getIntroducedBulk(long bulkSize, long iterHigh, long iterLow) {
        // Returns what the helper produces, or null after logging an exception; bulkSize and the
        // iterator pair iterHigh/iterLow are passed through as given.
        try {

            return FunctionalityHelper.getIntroducedBulk(getMBeanServer(), bulkSize, iterHigh, iterLow, smManagerId);
        } catch (Exception e) {
            logcat.error("Error in getIntroducedBulk:", e);
        }
        return null;
    }

    /**
     * getIntroducedBulkIPV6
     * 
     * @param bulkSize
     * @param iterHigh
     * @param iterLow
     * @return
     */
    public Object getIntroducedBulkIPV6(long bulkSize, long iterHigh, long iterLow) {
        // IPv6 counterpart of getIntroducedBulk, with the same null-on-failure result.
        try {

            return FunctionalityHelper.getIntroducedBulkIPv6(getMBeanServer(), bulkSize, iterHigh, iterLow,
                    smManagerId);
        } catch (Exception e) {
            logcat.error("Error in getIntroducedBulkIPV6:", e);
        }
        return null;
    }

    public boolean isClearMappingOnFailure() {
        // Reads the native fail-action value and decodes it with extractSmConnectionFailAction.
        // Any action other than SM_CONNECTION_FAIL_ACTION_NONE counts, so both 1 and 2 return
        // true; errors return false.
        try {
            int action = _seApi.extractSmConnectionFailAction(_seApi.getSmConnectionFailAction());
            return action != SM_CONNECTION_FAIL_ACTION_NONE;
        } catch (Exception exp) {
            logcat.error("unable to get action on SM link failure");
            return false;
        }
    }

    /**
     * Encodes each string with the platform default charset and records each byte length; the
     * caller sizes both output arrays to strs.length. A null element throws NullPointerException.
     */
    protected static final void convert(String[] strs, byte[][] bytes, int[] lengths) {
        for (int i = 0; i < strs.length; i++) {
            bytes[i] = strs[i].getBytes();
            lengths[i] = bytes[i].length;
        }
    }

    protected synchronized void stopSmConfigurationTimer() {
        // Called when an SM connects; nulling the field under the lock makes a runnable that fires
        // at the same time find null and skip the removal.
        if (smConfigurationTimer != null) {
            logcat.info("stopSmConfigurationTimer:: timer was stopped");
            smConfigurationTimer.requestStop();
            smConfigurationTimer = null;
        }
    }

    private ServerSession getSmSession() {
        // Asks the RPC MBean for the session whose client name starts with the SM prefix. The
        // three JMX lookup failures return null, which the configuration timer treats as no SM; a
        // runtime exception from the invocation propagates.
        try {
            return (ServerSession) getMBeanServer().invoke(MBeanNames.PRPC, "getSessionByClientNamePrefix",
                    new Object[] { "mcn.SM" }, new String[] { "java.lang.String" });

        } catch (InstanceNotFoundException ex) {
            return null;
        } catch (MBeanException ex1) {
            return null;
        } catch (ReflectionException ex2) {
            return null;
        }
    }

	protected static final String USERLOG_NAME = "SmmAgentMBean";
	
	/**
	 * Percentage of the SM session's output queue at which canProcessNextNotification starts
	 * refusing notifications.
	 */
	protected static final int CONTROLLER_THRESHOLD_PERCENT = 95;

	public String toString()
	{
		return super.toString();
	}

	/**
	 * Static, so the inner classes and static helpers such as threadGroupExists share it.
	 */
	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	public static final String MBEAN_NAME_STRING = "SmmAgent";
	/**
	 * Interval value that switches off the counter-based save in getSaveDB; the NO_AUTO_SAVE
	 * attribute returns it as an Integer.
	 */
	public static final int NO_AUTO_SAVE = 0;
	/**
	 * Argument keys of the Arguments returned by the login paths; formatLoginArguments and
	 * createLoginArguments write the same strings out.
	 */
	public static final String ERROR_ARG = "errorCodes";
	public static final String SIZE_ARG = "actualSizes";
	public static final String ERROR_DATA_ARG = "errorData";
	public static final int NO_CPU = 255;
	/**
	 * Shared empty arrays that replace null inputs before native calls, which receive each array
	 * together with its length.
	 */
	public static final String[] EMPTY_STR_ARR = new String[0];
	public static final int[] EMPTY_INT_ARR = new int[0];
	public static final long[] EMPTY_LONG_ARR = new long[0];
	/**
	 * Instance empty arrays used in the same way; EMPTY_LONG_A and EMPTY_LONG_ARR are
	 * interchangeable.
	 */
	protected final byte[][] EMPTY_BYTES_AA = new byte[0][0];
	protected final byte[] EMPTY_BYTES_A = new byte[0];
	protected final int[] EMPTY_INT_A = new int[0];
	protected final long[] EMPTY_LONG_A = new long[0];
	public static final long PARTY_NO_AGING = -1;
	public static final long PARTY_DEFAULT_AGING = 0;
	public static final long AUTO_LOGOUT_DISABLED = 0;

	/**
	 * Created in postAllRegister and null before it; configuration, save and notification calls go
	 * through it.
	 */
	protected SEApiImpl _seApi = null;
	protected SchedulerApi _schedulerApi = null;
	protected ExternalPullApi _epullApi = null;
	protected DirectLinkSEApi _dlApi;
	/**
	 * Native entry points for logins, logouts and pull responses, obtained in postAllRegister.
	 */
	protected DirectLinkNativeMethodsInterface directLinkMethods;
	
	/**
	 * _saveDBCounter counts getSaveDB calls since the last save decision, and _saveDBInterval is
	 * the count that triggers one, with 0 meaning off; flushToDefaults resets both.
	 */
	protected long _saveDBCounter = 0;
	protected long _saveDBInterval = 0;
	/**
	 * Minutes between scheduled saveDB runs, independent of the counter-based interval.
	 */
	protected long _saveDBIntervalInMinutes = 0;
	/**
	 * Time of the last counter-based save decision or explicit saveDB call, returned by the
	 * saveDBDate attribute.
	 */
	protected Date _saveDBLastSaveDate;
	/**
	 * Maps a masked native error value to its ErrorCode; a synchronized map created in the
	 * constructor and filled by translateErrorCodes.
	 */
	protected Map _errorCodesHash;
	/**
	 * True while a timed save task is registered.
	 */
	boolean _saveTaskStarted = false;
	/**
	 * Plain counters behind the loginCount, logoutCount and pullCount attributes; they count
	 * attempts, and setAttribute can overwrite them.
	 */
	protected long loginCounter = 0;
	protected long logoutCounter = 0;
	protected long pullCounter = 0;
	/**
	 * LoginData buffers keyed by user context or thread group name (see
	 * getOrCreateCurrentLoginDataFromTable); clearOldLoginData prunes entries whose key has gone.
	 */
	protected Hashtable loginDataByUserContext = new Hashtable();
	// -1 is used to mark use of the default timeout 
	static protected final int USE_DEFAULT_TIMEOUT = -1;
	protected int defaultSmDisconnectTimeout = 90; // time is in seconds (2 min is 120, 90 is 1.5 min)
	/**
	 * Explicit failure timeout in seconds, at least 90 when set; USE_DEFAULT_TIMEOUT means the
	 * default applies.
	 */
	protected int smDisconnectTimeout = USE_DEFAULT_TIMEOUT;

	public static final int SM_CONNECTION_FAIL_ACTION_NONE = 0; // take no action upon SM disconnect
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS = 1; // only remove party mappings upon SM disconnect
	public static final int SM_CONNECTION_FAIL_ACTION_REMOVE_MAPPINGS_AND_SHUT = 2; // removes party mappings and shuts party upon SM disconnect
	/**
	 * Read without the lock in stopMBean; volatile makes the writes done under the lock visible
	 * there.
	 */
	protected volatile boolean isSMConnected = false;
	/**
	 * True when the combined SCE configuration mode is pull; configureSCE sets it.
	 */
	protected boolean onPullMode = false;
	/**
	 * Countdown started when the SM connection closes while the link is up; when it fires the link
	 * is marked down.
	 */
	protected CountdownTimer smDisconnectTimer = null;
	/**
	 * When true, pull responses return null without a native call; the CLI debug commands and the
	 * onDropPullResponseMode attribute toggle it.
	 */
	protected boolean onDropPullResponseMode = false;
	protected final void setDropPullResponse(boolean value) {this.onDropPullResponseMode = value;}
	
	protected static final String SM_CLIENT_NAME = "SM";
	/**
	 * Prefix matched against RPC client names to recognise SM sessions.
	 */
	protected static final String SM_RPC_CLIENT_NAME_PREFIX = "mcn." + SM_CLIENT_NAME;
	protected static final String EP_CLIENT_NAME = "ExternalPull";

	/**
	 * Queue that ExternalPullController fills with external operations; null while external pull
	 * is not registered.
	 */
	protected ObjectFIFO externalPullOperationQueue = null;

	/******************** external pull notifications consts ********************/
	protected static final String PULL_REQUEST_NOTIFICATION = "ASYNC_partySpanwed";
	/**
	 * Notification type names; ExternalPullController and the benchmark listener compare against
	 * the same strings written as literals.
	 */
	protected static final String PULL_IPV6_REQUEST_NOTIFICATION =
		"ASYNC_partySpanwedIpv6";
	protected static final String LEASE_EXPIRED_NOTIFICATION =
		"ASYNC_partyAddrLeaseTimeExpired";
	/**
	 * Argument names read from functionality notifications by LeaseExpireController.
	 */
	protected static final String IP_ADRESS_ARGUMENT = "ipAddress";
	protected static final String IP_MASK_ARGUMENT = "ipMask";
	protected static final String PARTY_NAME_NAME = "partyName";

	/**
	 * Type prefix that, together with SM_PolicyChangeNotification, makes handleNotification read
	 * the add-on packages tunable again.
	 */
	public static final String APPLICATION_CFG_RELOAD_NAME = "ASYNC_appConfigAppliedAfterReload";
	
	/**
	 * Created by registerExternalPull; the canProcess attribute consults it only while external
	 * pull is registered.
	 */
	ExternalPullController externalPullController;
	SceConfigurationEntry externalPullEntry;

	/**
	 * Current SM RPC session, set when an SM connects and looked up again when one closes; null
	 * when there is none. canProcessNextNotification and sendNotification depend on it.
	 */
	ServerSession mcnSmSession = null;
	/**
	 * Created once by registerLeaseExpireNotificationListener.
	 */
	LeaseExpireController leaseExpireController = null;
	/**
	 * Equals the 300000 ms floor that startSmConfigurationTimer writes as a literal.
	 */
	static final long DEFAULT_SM_SESSION_DISCONNECT_TIMEOUT = 300000L; // 5 minutes
	/**
	 * Countdown that removes the SM configuration if no SM returns; connectionClosed arms it and
	 * connectionEstablishedSuccessfully stops it.
	 */
	protected CountdownTimer smConfigurationTimer = null;
	
	/**
	 * Client id to SceConfigurationEntry; each change takes this table's lock and ends in
	 * configureSCE.
	 */
	Hashtable sceCfgEntries = new Hashtable();

	// Party modes are always: PUSH, PULL, DONT_CARE
	public static final short MODE_PUSH = 1;
	/**
	 * configureSCE treats MODE_DONT_CARE as compatible with either mode and falls back to 1 when
	 * push and pull entries conflict.
	 */
	public static final short MODE_PULL = 2;
	public static final short MODE_DONT_CARE = 3;
	/**
	 * Names in mode order, so MODES[mode - 1] names a mode value; for example MODE_PULL (2) gives
	 * "pull".
	 */
	public static final String[] MODES = { "push", "pull", "dont_care" };

	//
	// The prefix of these strings is the same as the MBEAN_NAME_STRING where the stats are used.
	//
	public static final String STATS_SMM_AGENT = "SmmAgent";
	/**
	 * Stat keys; postAllRegister creates one SyncStatsVar for each of them.
	 */
	public static final String STATS_LOGIN_COUNT = STATS_SMM_AGENT + ".loginCount";
	public static final String STATS_LOGOUT_COUNT = STATS_SMM_AGENT + ".logoutCount";
	public static final String STATS_PULL_RESPONSE = STATS_SMM_AGENT + ".pullResponse";
	public static final String STATS_VPN_LOGIN_COUNT = STATS_SMM_AGENT + ".vpnLoginCount";
	public static final String STATS_VPN_LOGOUT_COUNT = STATS_SMM_AGENT + ".vpnLogoutCount";
	public static final String STATS_EXTERNAL_PULL_SENT = STATS_SMM_AGENT + ".externalPullSent";
	public static final String STATS_EXTERNAL_PULL_DROPPED = STATS_SMM_AGENT + ".externalPullDropped";
	public static final String STATS_EXTERNAL_AUTO_LOGOUTS_SENT =
		STATS_SMM_AGENT + ".externalAutoLogoutsSent";
	public static final String STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED =
		STATS_SMM_AGENT + ".externalAutoLogoutsDropped";

	/**
	 * Created in postAllRegister; the login, logout and pull paths increase them on each call and
	 * need them to exist first.
	 */
	protected StatsVar loginCount;
	protected StatsVar logoutCount;
	protected StatsVar pullResponseCount;
	protected StatsVar vpnLoginCount;
	protected StatsVar vpnLogoutCount;
	protected StatsVar externalPullSent;
	protected StatsVar externalPullDropped;
	protected StatsVar externalAutoLogoutsSent;
	protected StatsVar externalAutoLogoutsDropped;

	/**
	 * Accumulated milliseconds of IPv4 preparation (start to interim) and native work (interim to
	 * end), with the number of calls; IPv4 pull responses add to them too. resetStatistics clears
	 * these three.
	 */
	long loginParamProcessTime = 0;
	long loginNativeProcessTime = 0;
	long loginStatsCnt = 0;
	
	/**
	 * IPv6 counterparts, fed by the IPv6 login and pull-response paths; resetStatistics leaves
	 * them as they are.
	 */
	long ipv6LoginParamProcessTime = 0;
	long ipv6LoginNativeProcessTime = 0;
	long ipv6LoginStatsCnt = 0;
	
	/**
	 * Debug switches set through setAttribute. skipNativeLogin skips each native call and treats
	 * it as successful; debugLogins is recomputed as skipAllLogin || delayAllLogin so that the
	 * login paths test a single flag first.
	 */
	boolean skipNativeLogin = false;
	boolean debugLogins = false;
	boolean skipAllLogin = false;
	boolean delayAllLogin = false;
	
	

    /** Class handling notifications from EP triggering "external pull" requests.
     */
    class ExternalPullController implements SubscriberManagementNotificationsController {

        /** pointer to SE smm */
        SmmAgentMBean smmAgent = null;

        /** constructor */
        public ExternalPullController(SmmAgentMBean _mbean) {
            // The operations built below receive this agent as their owner.
            smmAgent = _mbean;
        }

        /** toString.
         * just write information we have when printing out
         */
        public String toString() {
            return super.toString();
        }

        /** canProcessNextNotification.
         * notifications are accepted only while the external operation queue is not full
         * @see SubscriberManagementNotificationsController
         */
        public boolean canProcessNextNotification() {
            // Refuses further notifications while the external operation queue is full.
            return (!externalPullOperationQueue.isFull());
        }

        /** sendNotification.
         * we throw notifications that we can't handle away.
         * this is only used to initiate operations from EP to SM (external pull)
         * @see SubscriberManagementNotificationsController
         */
        public void sendNotification(String sourceMBean, Notification _notification) {
            //notifications come from Functionality
            if ( _notification.getType().equals("ASYNC_partySpanwed") ) {
                // IPv4 pull: the party's address becomes a single string mapping with all IPv4
                // mapping types, and the old party name travels with the request.
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;

                // Find the details of the party
                long ip = ((Long)notification.getArgument("ipAddress")).longValue();
                String oldName = (String)notification.getArgument("partyName");

                // Prepare the subscriber login data
                SubscriberLoginData subData = new SubscriberLoginData();
                subData.mappings = new String[] { IPUtilities.ipLongToString(ip) };
                subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

                // prepare the external operation
                try {
                    ExternalPullOperationFromSE externalOperation =
                            new ExternalPullOperationFromSE(smmAgent, subData, oldName);

                    if( logcat.isDebugEnabled() )
                        logcat.debug("sending EXTERNAL PULL request for IP "+IPUtilities.ipLongToString(ip)+
                                " with old name="+oldName);

                    // A false return from add is counted as dropped and the request is not
                    // retried.
                    boolean is_ok = externalPullOperationQueue.add(externalOperation, 0);
                    if (!is_ok) {
                        logcat.warn("External Operation Queue is FULL - dumping pull request");
                        externalPullDropped.increaseCount();
                    }
                    else {
                        externalPullSent.increaseCount();
                    }
                }
                catch (Exception except) {
                    logcat.error("Cannot create/send external pull operation", except);
                }
            }
            else if ( _notification.getType().equals("ASYNC_partySpanwedIpv6") ) {
                // IPv6 pull: the address arrives as four longs that the code treats as 32-bit
                // words, merged into two 64-bit halves below.
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;
                // get ip addr and party name
                long[] ip = (long[])notification.getArgument("ipAddress");
                String oldName = (String)notification.getArgument("partyName");
                StringBuilder strBuilderMsg = null;

                //is debug enabled work around
                boolean isDebugEnabled = logcat.isDebugEnabled();

                //trace information to see whats comming
                if( isDebugEnabled ) {
                    strBuilderMsg = new StringBuilder("Native Pull Request >> ");

                    Arguments arguments = notification.getArguments();
                    strBuilderMsg.append(arguments).append(" :");
                    // The debug trace records all four words before they are merged.
                    strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]:").append(ip[1]).append(" :");
                    strBuilderMsg.append("ip[2]:").append(ip[2]).append("ip[3]:").append(ip[3]);
                }

                //concatentate long array to two longs - we assume prefix is 128
                ip[0] = (ip[0] << 32) | ip[1];
                // Example: {1, 2, 3, 4} becomes ip[0] = 0x0000000100000002 and ip[1] =
                // 0x0000000300000004.
                ip[1] = (ip[2] << 32) | ip[3];

                //traces info for debug
                if( isDebugEnabled ) {
                    strBuilderMsg.append("ip[0]:").append(ip[0]).append("ip[1]").append(ip[1]);
                    logcat.debug(strBuilderMsg);
                }

                // Prepare the subscriber login data
                SubscriberLoginData subData = new SubscriberLoginData();
                subData.mappings = new String[] { IPV6Utilities.getIPv6As128BitsString(ip) };
                // IPv6 mappings use the ALL_IPV6_MAPPINGS type set.
                subData.mappingTypes = SubscriberMappings.ALL_IPV6_MAPPINGS;
                // prepare the external operation
                try {
                    ExternalPullOperationFromSE externalOperation =
                            new ExternalPullOperationFromSE(smmAgent, subData, oldName);

                    //debug trace
                    if( isDebugEnabled ) {
                        logcat.debug("sending EXTERNAL PULL request for IPv6 "+IPV6Utilities.getIPv6As128BitsString(ip)+
                                " with old name="+oldName);
                    }

                    //add it to the queue
                    boolean is_ok = externalPullOperationQueue.add(externalOperation, 0);
                    if (!is_ok) {
                        logcat.warn("External Operation Queue is FULL - dumping pull request");
                        externalPullDropped.increaseCount();
                    }
                    else {
                        externalPullSent.increaseCount();
                    }
                }
                catch (Exception except) {
                    logcat.error("Cannot create/send external ipv6 pull operation", except);
                }
            }
            else if ( _notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired") ) {
                // Lease expiry is forwarded as an external auto logout only when an external pull
                // API is set and reports auto logout as enabled; otherwise nothing is sent from
                // here.
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)_notification;

                try { // used to get the isAutoLogoutEnabled

                    // Check if auto logout is enabled
                    if (_epullApi != null && _epullApi.isAutoLogoutEnabled()) {
                        // Find the details of the party
                        long ip = ((Long)notification.getArgument("ipAddress")).longValue();
                        long mask = ((Long)notification.getArgument("ipMask")).longValue();
                        String subName = (String)notification.getArgument("partyName");

                        // Prepare the subscriber login data
                        SubscriberLoginData subData = new SubscriberLoginData();
                        // The mapping string is the dotted address, a slash and the range that
                        // IpRange.maskToRange derives from the mask.
                        subData.mappings = new String[] { IPUtilities.ipLongToString(ip) + '/'+IpRange.maskToRange(mask)};
                        subData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

                        // prepare the external operation
                        try {
                            ExternalAutoLogoutOperationFromSE operation =
                                    new ExternalAutoLogoutOperationFromSE(smmAgent, subData, subName);

                            if( logcat.isDebugEnabled() )
                                logcat.debug("sending EXTERNAL AUTO LOGOUT request for IP "+IpRange.createFromMask(ip, mask).toString());

                            // Auto logouts share the pull queue, so a backlog of pull requests can
                            // cause auto logouts to be dropped and counted as such.
                            boolean is_ok = externalPullOperationQueue.add(operation, 0);
                            if (!is_ok) {
                                logcat.warn("External Operation Queue is FULL - dumping auto logout request");
                                externalAutoLogoutsDropped.increaseCount();
                            }
                            else {
                                externalAutoLogoutsSent.increaseCount();
                            }
                        }
                        catch (Exception except) {
                            logcat.error("Cannot create/send external auto logout operation", except);
                        }
                    }
                } catch (WrapperException we) {
                    // WrapperException can come from isAutoLogoutEnabled; it is logged and the
                    // notification dropped.
                    logcat.error(we, we);
                }
            }
        }
    }

    /**
     * config SCE .
     * the SE send notifications to the EP that ask it to do stuff like logout or get account profile.
     * this method sets the configuration entry of a certain client.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public void updateSceConfigurationEntry(String clientID, SceConfigurationEntry cfgEntry) throws Exception {
        // Replaces any entry under the same client id and reapplies the combined configuration
        // while holding the table lock, so concurrent updates are applied one at a time. A
        // configureSCE failure reaches the caller after the table already holds the new entry.
        synchronized (sceCfgEntries) {
            logcat.debug("updateSceConfigurationEntry for "+clientID+" "+cfgEntry.toString());
            sceCfgEntries.put(clientID, cfgEntry);
            configureSCE();
        }
    }

    /**
     * config SCE .
     * the SE send notifications to the EP that ask it to do stuff like logout or get account profile.
     * this method sets the configuration entry of a certain client.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public void updateSceConfigurationEntry(String clientID, short mode, boolean sendPull, boolean sendLogout, boolean sendState)
    throws Exception {

        // build the cfg entry
        SceConfigurationEntry cfgEntry =
                new SceConfigurationEntry(mode, sendPull, sendLogout, sendState);
        // and update the configuration
        synchronized (sceCfgEntries) {
            // Builds the entry from the mode and three flags and applies it as the other overload
            // does.
            logcat.debug("updateSceConfigurationEntry for "+clientID+" "+mode+" "+sendPull+" "+
                    sendLogout+" "+sendState);
            sceCfgEntries.put(clientID, cfgEntry);
            configureSCE();
        }
    }


    /**
     * remove a client configuration entry.
     * the SE send notifications to the EP that ask it to do stuff like logout or get account profile.
     * this method removes the entry for a certain client.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public void removeSceConfigurationEntry(String clientID)
    throws Exception {

        // update the configuration
        synchronized (sceCfgEntries) {
            // Removing an id that is not present still recomputes and rewrites the native
            // settings.
            logcat.info("Removing SCE configurationEntry for client " + clientID);
            sceCfgEntries.remove(clientID);
            configureSCE();
        }
    }

    /**
     * get a client configuration entry.
     *
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    public SceConfigurationEntry getSceConfigurationEntry(String clientID){
        // Returns the entry's cloneMe result rather than the stored object, or null for an unknown
        // id.
        logcat.debug("Get SCE configurationEntry for " + clientID);
        SceConfigurationEntry entry = (SceConfigurationEntry) sceCfgEntries.get(clientID);
        if(entry != null)
            return (entry.cloneMe());
        else
            return null;
    }

    /** configure the sce according to sceCfgEntries configurations.
     * @see com.lorsaza.management.api.se.SEApi#setPartyNotifications
     */
    protected void configureSCE()
    throws Exception  {

        // logic to add several listeners
        boolean sendPullNotification = false;
        // Folds all entries into one native setting: each notification flag is the OR across
        // entries, and the mode is the concrete mode the entries share, or 1 once two different
        // concrete modes meet. Example: pull plus dont_care gives pull, so pull mode turns on;
        // pull plus push gives 1 and a collision message. The native calls run inside the table
        // lock.
        boolean sendLogoutNotification = false;
        boolean sendLogoutStateNotification = false;

        // build the logic OR of of the all modes. in case we have a collision inform
        // the user. mode 3 matches any other mode, 2 is pull mode, 1 is used on collision.
        short mode = MODE_DONT_CARE;

        // sync it so it can be called from several "command" places from different threads
        synchronized (sceCfgEntries) {
            // iterate over all configurations
            Enumeration keys = sceCfgEntries.keys();
            // multiplePullListeners turns true on the second entry that requests pull
            // notifications; it only produces a warning.
            boolean multiplePullListeners = false;
            boolean pullPushCollision = false;
            while (keys.hasMoreElements()) {
                String name = (String)keys.nextElement();
                SceConfigurationEntry cfgEntry = (SceConfigurationEntry)sceCfgEntries.get(name);

                // handle several options for pull services
                if (sendPullNotification && cfgEntry.sendPullNotification) {
                    multiplePullListeners = true;
                }
                sendPullNotification = sendPullNotification || cfgEntry.sendPullNotification;

                // logout notifications dont have to be configured...
                sendLogoutNotification = sendLogoutNotification || cfgEntry.sendLogoutNotification;

                // logout state notification dont have to be configured...
                sendLogoutStateNotification = sendLogoutStateNotification || cfgEntry.sendLogoutStateNotification;

                // check for collision
                if (cfgEntry.mode != mode && mode != MODE_DONT_CARE && cfgEntry.mode != MODE_DONT_CARE) {
                    // Once set, mode stays 1: a later entry either differs from 1 and collides
                    // again, or is 1 or dont_care.
                    pullPushCollision = true;
                    mode = 1;
                }
                else if (cfgEntry.mode != MODE_DONT_CARE)
                    mode = cfgEntry.mode;
            }

            // check if there is a collision and inform the user
            if (pullPushCollision) {
                String str = UserLogMessages.get("SmmAgentMBean.modeCollision");
                UserLog.error(UserLogMessages.getCategory(), str);
                logcat.error(str);
            }
            if (multiplePullListeners) {
                String str = UserLogMessages.get("SmmAgentMBean.multiplePullListeners");
                UserLog.warn(UserLogMessages.getCategory(), str);
                logcat.warn(str);
            }

            // configure the native
            boolean pullMode = (mode == MODE_PULL);
            // Pull-request retries are on exactly when some entry wants pull notifications, and
            // removal on implicit logout is always on.
            _seApi.setPartyNotifications(sendPullNotification, sendLogoutNotification, sendLogoutStateNotification);

            _seApi.setExternalPartyNotifications(sendLogoutNotification, sendLogoutStateNotification);

            _seApi.setPullRequestRetries(sendPullNotification);

            _seApi.setRemovePartyOnImplicitLogout(true);

            // configure our own mode variable
            setPullMode(pullMode);
        }
    }

    /** reset all variable statistics counters and start counting from now.
     */
    public void resetStatistics()  {
        // Clears only the IPv4 timing counters; the IPv6 ones and the operation counters keep
        // their values.
        loginParamProcessTime = 0;
        loginNativeProcessTime = 0;
        loginStatsCnt = 0;
    }

    // public method for the pxl to be able to check how much time it takes to execute this method
    // is calling the main implementation of login method with specific parameters
    public long benchmarkLoginForPxl()
    throws Exception {
        // Runs 39999 logins with two tunables; index -1 keeps the given tunable values instead of
        // writing each subscriber name into one of them.
        return benchmarkLogin(39999,
                new String[] {"packageId", "monitor"},
                new String[] {"2", "0"}, -1);
    }
    public long benchmarkLoginForPxlIpOnly()
    throws Exception {
        // Same count with no tunables, so only the address mapping changes from one login to the
        // next.
        return benchmarkLogin(39999, null, null, -1);
    }

    /** The method will create a number of threads with active CPU usage
     * for a given length of time. It is used to load a system.
     */
    public void testManyActiveThreads(int numOfThreads, long timeout)
    throws Exception {
        // Starts numOfThreads busy-looping workers in the caller's thread group, sleeps for
        // timeout seconds and then asks every worker to stop; the worker loop has no exit of its
        // own.
        ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());
        try {
            Runnable dorun = new Runnable() {
                public void run() {
                    long count = 0;
                    while(true) {
                        //count is not needed, but it will not let the compiler optimize
                        //the loop and remove it
                        count++;
                    }
                }
            };

            for (int i = 0; i < numOfThreads; i++)
                pool.execute(dorun, "testManyActiveThreads"+i);
            // timeout is in seconds; for example 30 sleeps 30000 ms.
            Thread.sleep(timeout*1000);
        }
        finally {
            pool.stopRequestAllWorkers();
        }
    }

    /** The method will create a number of threads that repeatedly log
     * subscribers in and out for a given length of time. It is used to load a system.
     */
    public void testManyLogonThreads(int numOfThreads, long timeout)
    throws Exception {
        // Each worker takes a random byte as its thread number and keeps logging in and then out
        // 100 subscribers named bench<thread>_<i>, with the thread number shifted into bits 16 to
        // 23 of the address so that workers usually use different ranges.
        ThreadPool pool = new ThreadPool(numOfThreads, Thread.currentThread().getThreadGroup());
        try {
            for (int t = 0; t < numOfThreads; t++) {
                Runnable dorun = new Runnable() {
                    public void run() {
                        long threadNum = ((long)(Math.random() * 256))&0xff;
                        while(true) {
                            long[] ips = {
                                    0x0a000000L
                            };
                            long[] masks = {0xffffffffL};
                            String[] vpns = null;
                            byte[] speedIds = new byte[0];
                            try {
                                for (int i = 0; i < 100; i++) {
                                    // Example: thread number 3 and i = 5 give 0x0a000000 + 5 +
                                    // 0x30000 = 0x0a030005.
                                    ips[0] = 0x0a000000L+i+(threadNum<<16);
                                    String name = "bench"+threadNum+'_'+i;
                                    // Uses the 23-argument login with null VSA arrays, so the
                                    // plain loginWithVpn1 native call runs; errors are converted
                                    // rather than thrown.
                                    login(name, null, null, null, null, NO_CPU,
                                            ips, masks, null,
                                            speedIds, true, false, getSaveDB(), true, 0L, 0L, smManagerId, true,
                                            (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
                                }
                                for (int i = 0; i < 100; i++) {
                                    ips[0] = 0x0a000000L+i+(threadNum<<16);
                                    String name = "bench"+threadNum+'_'+i;
                                    logout(name, true, true, ips, masks, vpns, false);
                                }
                            }
                            catch (Exception e) {
                                // Only an InterruptedException ends the worker; any other failure
                                // starts a new round.
                                if (e instanceof InterruptedException)
                                    return;
                            }
                        }
                    }
                };
                pool.execute(dorun, "testManyLogonThreads"+t);
            }

            Thread.sleep(timeout*1000);
        }
        finally {
            pool.stopRequestAllWorkers();
        }
    }


	/**
	 * IPv6 login without redirection profiles. Strings are converted to byte arrays with lengths,
	 * the ESA native call is chosen when the VSA arrays are present and consistent, and the save
	 * decision always comes from getSaveDB. A non-additive call with no addresses becomes an IPv6
	 * logout of the whole party and returns null.
	 */
	public Arguments ipv6Login(String partyName, String[] variableNames, String[] variableValues, int cpu, int[] ips, byte[] prefix, byte[] applicativeState, boolean create, boolean staticParty, boolean isMappingAdditive, long []vsaCodeArray, long []vsaVendorIdArray, byte []vsaFlagsArray, byte []vsaDataTypeArray, String []vsaDataArray)
		throws MBeanException,
			ReflectionException,
			InstanceNotFoundException {

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if(isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		Object[] errorData;
		errorData = new Object[1];

		// Counted before the debug shortcuts, so skipped logins still raise the loginCount
		// attribute.
		loginCounter++;
		// Test-only paths: skipAllLogin returns null as if there were no errors, and delayAllLogin
		// blocks the caller for 60 s before going on.
		if(debugLogins) {
			if(skipAllLogin) {
				return null;
			}
			if(delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch(Exception e) {}
			}
		}
		long start = System.currentTimeMillis();

		// The per-context buffer is reused across calls; resetting actualSizes[0] to 0 makes
		// createLoginArguments return null if the native side reports nothing.
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();

		loginData.actualSizes[0] = 0;

		//call jni interface
		boolean success;

		// Advances the save counter even when the call turns into a logout, which takes its own
		// getSaveDB decision.
		boolean saveDB = getSaveDB();

		if (isDebugEnabled) {
			StringBuilder msgBuilder = new StringBuilder("calling loginIPV6 :");
			msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length): "null");
			msgBuilder.append(" create if not exist: ").append(create);
			msgBuilder.append(" create static: ").append(staticParty);
			msgBuilder.append(" save db: ").append(saveDB);
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));

			logcat.debug(msgBuilder);
		}

		// Non-additive with no addresses means the party should keep no mappings; ipv6Logout with
		// null addresses forces removal of the party.
		if (!isMappingAdditive && (ips == null || ips.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				ipv6Logout(partyName, true, true, null, null);
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
			return null;
		}

		long interim = 0;
		success = true;
		boolean[] partyWasCreated = new boolean[1];
		if (!skipNativeLogin) {
			// The code, vendor-id, data-type and data arrays must have matching lengths;
			// vsaFlagsArray is not checked and is not passed to this native call.
			int numOfVsaParameter = (vsaCodeArray  != null ? vsaCodeArray.length : 0);

			byte[][] vsaDataByteArray = null;
			int[] vsaDataByteArrayLength = null;

			if (numOfVsaParameter > 0) {
			    if (numOfVsaParameter != vsaVendorIdArray.length || 
			            numOfVsaParameter != vsaDataTypeArray.length || 
			            numOfVsaParameter != vsaDataArray.length) {
			        // Do not sent any parameter.
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                    logcat.warn(strBuilder.toString());
                    // A count of 0 sends the call to the plain native login below.
                    numOfVsaParameter = 0;
			    } else {
		            vsaDataByteArray = new byte[vsaDataArray.length][];
		            vsaDataByteArrayLength = new int[vsaDataArray.length];
		            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
			    }
			}
		    
            if (applicativeState == null) {
            	// The native calls take each array with its length, so a null state becomes the
            	// empty array.
            	applicativeState = EMPTY_BYTES_A;
            }
			
			byte [][] variablesNamesArray = null;
			byte [][] variablesValuesArray = null;
			int [] variablesNamesLength = null;
			int [] variablesValuesLength = null;

			// variableValues must be non-null whenever variableNames is, or this throws
			// NullPointerException.
			if (variableNames != null) {
				variablesNamesArray = new byte[variableNames.length][];
				variablesValuesArray = new byte[variableValues.length][];
				variablesNamesLength = new int[variableNames.length];
				variablesValuesLength = new int[variableValues.length];
				convert(variableNames,variablesNamesArray,variablesNamesLength);
				convert(variableValues,variablesValuesArray,variablesValuesLength);
			} else {
				variablesValuesArray = variablesNamesArray = EMPTY_BYTES_AA;
				variablesValuesLength = variablesNamesLength = EMPTY_INT_A;
			}

			// VPN names are always passed empty
		    byte[][] vpnNamesArray = EMPTY_BYTES_AA;
		    int [] vpnNamesLength = EMPTY_INT_A;
			
			
			// interim separates preparation time from native time in the statistics below.
			interim = System.currentTimeMillis();
			if (numOfVsaParameter > 0) {
			    // Use the ESA login if the ESA parameter exists.
    			if (logcat.isDebugEnabled()) {
    			    logcat.debug(" calling loginWithVpnEsaIPV6 ...");
    			}
                // The ESA call also receives the VSA count, codes, vendor ids, data types and
                // converted data; the redirection profile id and its attempts are passed as 0.
                success=directLinkMethods.loginWithVpnEsaIPV6(
                        partyName.getBytes(),
                        partyName.length(),
                        variablesNamesArray,
                        variablesNamesLength,
                        variablesNamesArray.length,
                        variablesValuesArray,
                        variablesValuesLength,
                        variablesValuesArray.length,
                        cpu,ips,
                        prefix,prefix.length,
                        vpnNamesArray,vpnNamesLength,vpnNamesArray.length, //VPN addition
                        applicativeState,
                        applicativeState.length,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAdditive,
                        0, // redirectionProfileId
                        0, // numOfAttemptsForProfileId
                        smManagerId,
                        vsaCodeArray.length,
                        vsaCodeArray,
                        vsaVendorIdArray,
                        vsaDataTypeArray,
                        vsaDataByteArray,
                        vsaDataByteArrayLength,
                        loginData.errorCodes,
                        loginData.errorCodes.length,
                        loginData.pidsAffected,
                        loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes,
                        loginData.actualSizes.length,
                        errorData,
                        errorData.length,
                        partyWasCreated);
			} else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling loginWithVpnIPV6 ...");
                }

                // Plain call: the same arguments without the VSA block.
                success=directLinkMethods.loginWithVpnIPV6(
                        partyName.getBytes(),
                        partyName.length(),
                        variablesNamesArray,
                        variablesNamesLength,
                        variablesNamesArray.length,
                        variablesValuesArray,
                        variablesValuesLength,
                        variablesValuesArray.length,
                        cpu,ips,
                        prefix,prefix.length,
                        vpnNamesArray,vpnNamesLength,vpnNamesArray.length, //VPN addition
					applicativeState, applicativeState.length, false, create, staticParty, saveDB, isMappingAdditive, 0, // redirectionProfileId
						0,// numOfAttemptsForProfileId
						smManagerId, 
						loginData.errorCodes, loginData.errorCodes.length, loginData.pidsAffected, loginData.pidsAffected.length, loginData.valueIndexAffected,
						loginData.valueIndexAffected.length, loginData.actualSizes, loginData.actualSizes.length, errorData, errorData.length,partyWasCreated);
			}
		}

		if (isDebugEnabled) {
			StringBuilder msg = new StringBuilder();
			if (!success) {
				msg = msg.append("Unable to call loginIPV6 method (success=false)");
			} else {
				msg = msg.append("loginIPV6 succeeded: ");
			}
			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}
			logcat.debug(msg);
		}

		// Both timing sums and loginCount advance whether or not the native call succeeded.
		long end = System.currentTimeMillis();
		ipv6LoginParamProcessTime += (interim - start);
		ipv6LoginNativeProcessTime += (end - interim);
		ipv6LoginStatsCnt++;
		loginCount.increaseCount();
		// Errors are always converted here: null when the native side wrote no codes, otherwise
		// the translated list.
		return createLoginArguments(success, loginData, errorData);
	}


	/**
	 * Variant with redirection profile ids. It always uses the single RP native call and sends
	 * empty VSA arrays when they are absent or inconsistent, instead of switching to another entry
	 * point.
	 */
	public Arguments ipv6Login(String partyName, String[] variableNames, String[] variableValues, int cpu, int[] ips, byte[] prefix, byte[] applicativeState, boolean create, boolean staticParty, boolean isMappingAdditive, long []vsaCodeArray, long []vsaVendorIdArray, byte []vsaFlagsArray, byte []vsaDataTypeArray, String []vsaDataArray, int[] redirectionProfileIdArray)
		throws MBeanException,
			ReflectionException,
			InstanceNotFoundException {

		boolean isDebugEnabled = logcat.isDebugEnabled();
		if (isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		Object[] errorData;
		errorData = new Object[1];

		loginCounter++;
		if (debugLogins) {
			if (skipAllLogin) {
				return null;
			}
			if (delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch (Exception e) {
				}
			}
		}
		long start = System.currentTimeMillis();

		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;

		//call jni interface
		boolean success;

		boolean saveDB = getSaveDB();

		if (isDebugEnabled) {
			StringBuilder msgBuilder = new StringBuilder("calling loginWithVpnEsaIPV6RP :");
			msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(partyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");
			msgBuilder.append(" create if not exist: ").append(create);
			msgBuilder.append(" create static: ").append(staticParty);
			msgBuilder.append(" save db: ").append(saveDB);
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
			msgBuilder.append(" redirectionProfileIdArray: ").append(ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray));
			logcat.debug(msgBuilder);
		}

		if (!isMappingAdditive && (ips == null || ips.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				ipv6Logout(partyName, true, true, null, null);
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
			return null;
		}

		long interim = 0;
		success = true;
		boolean[] partyWasCreated = new boolean[1];
		if (!skipNativeLogin) {
			int numOfVsaParameter = (vsaCodeArray != null ? vsaCodeArray.length : 0);

			if (numOfVsaParameter > 0) {
				if (numOfVsaParameter != vsaVendorIdArray.length ||
						numOfVsaParameter != vsaDataTypeArray.length ||
						numOfVsaParameter != vsaDataArray.length) {

					// Inconsistent VSA arrays are replaced by empty ones, so the RP call still
					// runs, only without attributes.
					vsaCodeArray = EMPTY_LONG_A;
					vsaVendorIdArray = EMPTY_LONG_A;
					vsaFlagsArray = EMPTY_BYTES_A;
					vsaDataTypeArray = EMPTY_BYTES_A;
					vsaDataArray = EMPTY_STR_ARR;
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
					strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
					logcat.warn(strBuilder.toString());
				}
			} else {
				vsaCodeArray = EMPTY_LONG_A;
				vsaVendorIdArray = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataTypeArray = EMPTY_BYTES_A;
				vsaDataArray = EMPTY_STR_ARR;
			}

			if (applicativeState == null) {
				applicativeState = EMPTY_BYTES_A;
			}

			// Conversion always runs; with the empty default it produces zero-length arrays.
			byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
			int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
			convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

			byte[][] variablesNamesArray = null;
			byte[][] variablesValuesArray = null;
			int[] variablesNamesLength = null;
			int[] variablesValuesLength = null;

			if (variableNames != null) {
				variablesNamesArray = new byte[variableNames.length][];
				variablesValuesArray = new byte[variableValues.length][];
				variablesNamesLength = new int[variableNames.length];
				variablesValuesLength = new int[variableValues.length];

				convert(variableNames, variablesNamesArray, variablesNamesLength);
				convert(variableValues, variablesValuesArray, variablesValuesLength);
			} else {
				variablesValuesArray = variablesNamesArray = EMPTY_BYTES_AA;
				variablesValuesLength = variablesNamesLength = EMPTY_INT_A;
			}

			byte[][] vpnNamesArray = EMPTY_BYTES_AA;
			int[] vpnNamesLength = EMPTY_INT_A;

			interim = System.currentTimeMillis();
			// redirectionProfileIdArray is passed as given, null included.
			success = directLinkMethods.loginWithVpnEsaIPV6RP(partyName.getBytes(), partyName.length(),
					variablesNamesArray, variablesNamesLength, variablesNamesArray.length,
					variablesValuesArray, variablesValuesLength, variablesValuesArray.length,
					cpu, ips, prefix, prefix.length,
					vpnNamesArray, vpnNamesLength, vpnNamesArray.length, //VPN addition
					applicativeState, applicativeState.length, false, create, staticParty, saveDB,
					isMappingAdditive, 0,
					0,
					smManagerId,
					vsaCodeArray.length,
					vsaCodeArray,
					vsaVendorIdArray,
					vsaDataTypeArray,
					vsaDataByteArray,
					vsaDataByteArrayLength,
					redirectionProfileIdArray,
					loginData.errorCodes,
					loginData.errorCodes.length,
					loginData.pidsAffected,
					loginData.pidsAffected.length,
					loginData.valueIndexAffected,
					loginData.valueIndexAffected.length,
					loginData.actualSizes,
					loginData.actualSizes.length,
					errorData,
					errorData.length,
					partyWasCreated);
		}

		if (isDebugEnabled) {
			StringBuilder msg = new StringBuilder();
			if (!success) {
				msg = msg.append("Unable to call loginWithVpnEsaIPV6RP method (success=false)");
			} else {
				msg = msg.append("loginWithVpnEsaIPV6RP succeeded: ");
			}
			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}
			logcat.debug(msg);
		}

		long end = System.currentTimeMillis();
		ipv6LoginParamProcessTime += (interim - start);
		ipv6LoginNativeProcessTime += (end - interim);
		ipv6LoginStatsCnt++;
		loginCount.increaseCount();
		return createLoginArguments(success, loginData, errorData);
	} 


   /**
    * Per-context output buffers for the native calls: actualSizes[0] receives the number of error
    * entries written, and the three 1024-long arrays receive the codes and affected ids. A buffer
    * is reused across calls on the same context, so only its first actualSizes[0] entries are
    * current.
    */
   protected class LoginData {
      public String toString() { return super.toString();}
      public long actualSizes[] = new long[1];
      public long errorCodes[] = new long[1024];
      public long pidsAffected[] = new long[1024];
      public long valueIndexAffected[] = new long[1024];
   }

	/**
	 * Debug CLI action that makes pull responses return null without reaching the native layer.
	 */
	public class CliDropPullResponse implements CliCommand
	{
		public CliDropPullResponse() {}
		public String toString() {return super.toString();}
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			setDropPullResponse(true);
		}
	}

	/**
	 * Opposite action: pull responses are handled again.
	 */
	public class CliHandlePullResponse implements CliCommand
	{
		public CliHandlePullResponse() {}
		public String toString() {return super.toString();}
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			setDropPullResponse(false);
		}
	}

	public class CliShowPullResponse implements CliCommand
	{
		public CliShowPullResponse() {}
		public String toString() {return super.toString();}
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			// "off" means pull responses are currently being dropped.
			String mode = (onDropPullResponseMode) ? "off" : "on";
			writer.write("handle-pull-response is " + mode + '\n');
		}
	}

	/**
	 * Parses the first address and a count from fixed token positions and asks the functionality
	 * MBean to emit that many pull notifications starting at that address.
	 */
	public class CliSendPullRequest implements CliCommand
	{
		public CliSendPullRequest() {}
		public String toString() { return super.toString(); }
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			// Positions follow the command path registered in getCliCommands, debug sm
			// send-pull-request first-ip <ip> number <n>, so the address is token 4 and the count
			// token 6.
			String ipStr = tokens[4];
			String numberStr = tokens[6];
			long ip = -1;
			int number = -1;
			// Get address
			try
			{
				ip = IPUtilities.createIpAddress(ipStr);
			}
			catch (NumberFormatException e)
			{
				// Input errors are reported on the CLI writer; failures of the MBean invocation
				// only reach the log.
				writer.writeln("Invalid value " + ipStr + " for IP address.");
				return;
			}
			// Get number
			try
			{
				number = Integer.valueOf(numberStr).intValue();
			}
			catch(NumberFormatException e)
			{
				writer.writeln("Invalid value " + numberStr + " for number.");
				return;
			}
			// Invoke MBean
			try
			{
				getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "sendMultipleSubscriberPullNotification",
					new Object[] {new Integer(number), new Long(ip)},
					new String[] {"int", "long"});
			}
			catch(Exception e)
			{
				logcat.error("Error occured when trying to activate sendMultipleSubscriberPullNotification: ", e);
			}
		}
	}

	/**
	 * Same as the IPv4 command, except that the address may carry a /prefix; without one the
	 * prefix length is 64.
	 */
	public class CliSendIPv6PullRequest implements CliCommand
	{
		public CliSendIPv6PullRequest() {}
		public String toString() { return super.toString(); }
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			String ipStr = tokens[4];
			String numberStr = tokens[6];

			long[] ipv6={-1,-1};
			int number = -1;
			short prefixLen = 64;
			// Get address
			try
			{
				// parse a string which can be either 'address' or 'address/prefix'
				int pos = ipStr.indexOf('/');
				// pos > 0 needs at least one character before the slash; the prefixed parser
				// returns rows of high word, low word and prefix length, and only the first row is
				// used.
				if (pos > 0)
				{
					long[][] ipv6array = IPV6Utilities.getIPv6StringAsLong(ipStr);
					ipv6[0] = ipv6array[0][0]; ipv6[1] = ipv6array[0][1]; prefixLen = (short) ipv6array[0][2];
				}
				else
				{
					ipv6 = IPV6Utilities.getIPv6StringNonPrefixAsLong(ipStr);
				}
			}
			catch (NumberFormatException e)
			{
				writer.writeln("Invalid value " + ipStr + " for IPV6 address.");
				return;
			}
			// Get number
			try
			{
				number = Integer.valueOf(numberStr).intValue();
			}
			catch(NumberFormatException e)
			{
				writer.writeln("Invalid value " + numberStr + " for number.");
				return;
			}
			// Invoke MBean
			try
			{
				// The address travels as two longs with the prefix length as a Short, matching the
				// int, long[], short signature.
				getMBeanServer().invoke(MBeanNames.FUNCTIONALITY, "sendMultipleIPv6SubscriberPullNotification",
					new Object[] {new Integer(number), ipv6, new Short(prefixLen)},
					new String[] {"int", "long[]", "short"});
			}
			catch(Exception e)
			{
				logcat.error("Error occured when trying to activate sendMultipleIPv6SubscriberPullNotification: ", e);
			}
		}
	}

	/**
	 * Builds the list on each request: configuration commands for the failure timeout, a show
	 * command, and debug commands for pull-response handling and sending pull requests. SOL
	 * entities additionally get copies placed in table 1 and a top-level show command.
	 */
	public CliCommandInfo[] getCliCommands()
	{
		boolean isSol = isSolEntity();

		// The keyword for the subscriber commands can be changed through a system property and
		// defaults to "subscriber".
		String CLI_SUBSCRIBER_STR = System.getProperty("com.lanravo.sce.cli.subscriberString", "subscriber");
		ArrayList cliCmds = new ArrayList();

		// The invoke index 3 selects the decimal token after "timeout" as the argument of
		// setFailureTimeout, which throws for values below 90.
		CliCommandInfo cliSetFailureTimeout = new CliCommandInfo(new String[]{
			"Command=" + CLI_SUBSCRIBER_STR, "Command=sm-connection-failure",
			"Command=timeout,Help=the timeout to wait for an SM connection failure",
			"Type=decimal,Help=timeout in seconds"}, 10, 2,
			new CliInvokeCommand(getObjectName(), null, new int[]{3}, "setFailureTimeout"));
		cliCmds.add(cliSetFailureTimeout);

		CliCommandInfo cliSetFailureTimeoutToDefault = new CliCommandInfo(new String[]{
			"Command=default", "Command=" + CLI_SUBSCRIBER_STR,
			"Command=sm-connection-failure", "Command=timeout,Help=Set the timeout to wait for an SM connection failure to default"}, 
			10, 2, new CliInvokeCommand(getObjectName(), null, null, "setFailureTimeoutToDefault"));
		cliCmds.add(cliSetFailureTimeoutToDefault);

		//This command will be added to "show" object category:
		cliCmds.add(new CliCommandInfo(new String[]{"Command=show", "Command=interface", "Command=linecard", "Type=decimal",
			"Command=" + CLI_SUBSCRIBER_STR, "Command=sm-connection-failure", 
			"Command=timeout,Help=the timeout to wait for an SM connection failure"}, 5,0,
			new CliInvokeCommand(getObjectName(), "SM-SCE link failure timeout is: {0}", null, "getFailureTimeout")));

		// The "no" form drops pull responses; the plain form in the next command handles them
		// again.
		cliCmds.add(new CliCommandInfo(new String[]{"Command=debug", "Command=sm,Help=SM-related commands", "Command=no,Help=No commands",
			"Command=handle-pull-response,Help=Set pull response mode to drop pull responses(for benchmark)"}, 15,
			0, new CliDropPullResponse()));

		cliCmds.add(new CliCommandInfo(new String[]{"Command=debug", "Command=sm,Help=SM-related commands",
			"Command=handle-pull-response,Help=Set pull response mode to handle pull responses"}, 15,
			0, new CliHandlePullResponse()));

		cliCmds.add(new CliCommandInfo(new String[]{"Command=debug", "Command=sm,Help=SM-related commands",
			"Command=show,Help=Show commands", "Command=handle-pull-response,Help=Current pull response mode" }, 
			15, 0, new CliShowPullResponse()));

		cliCmds.add(new CliCommandInfo(new String[]{"Command=debug", "Command=sm,Help=SM-related commands",
			"Command=send-pull-request,Help=Send pull request to SM",
			"Command=first-ip", "Type=string,Help=First IP address",
			"Command=number", "Type=string,Help=Number of subscribers"}, 15,
			0, new CliSendPullRequest()));

		cliCmds.add(new CliCommandInfo(new String[]{"Command=debug", "Command=sm,Help=SM-related commands",
			"Command=send-pull-request,Help=Send pull request to SM",
			"Command=first-ipv6", "Type=string,Help=First IP address",
			"Command=number", "Type=string,Help=Number of subscribers"}, 15,
			0, new CliSendIPv6PullRequest()));

		if (isSol)
		{
			try
			{
				// The copies keep the path and action but move to table 1, the table
				// dumpConfiguration uses on SOL entities; clone failures are only logged.
				CliCommandInfo clone = (CliCommandInfo) cliSetFailureTimeout.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
				clone = (CliCommandInfo) cliSetFailureTimeoutToDefault.clone();
				clone.setPrivilege(10);
				clone.setTableId(1);
				cliCmds.add(clone);
			} catch(CloneNotSupportedException ce) { logcat.warn(ce,ce); }

			cliCmds.add(new CliCommandInfo(new String[]{"Command=show", 
				"Command=" + CLI_SUBSCRIBER_STR, "Command=sm-connection-failure", 
				"Command=timeout,Help=the timeout to wait for an SM connection failure"}, 5,0,
				new CliInvokeCommand(getObjectName(), "SM-SCE link failure timeout is: {0}", null, "getFailureTimeout")));
		}

		return (CliCommandInfo[]) cliCmds.toArray(new CliCommandInfo[cliCmds.size()]);
	}
	/**
	 * Performs login with the given VSA attributes; falls back to the login without them
	 * when the VSA arrays do not match in length.
	 */

	public Arguments login(String partyName,
			String[] variableNames,
			String[] variableValues,
			String[] meterNames,
			String[] meterValues,
			int cpu,
			long[] ips,
			long[] masks,
			String[] vpns,
			byte[] applicativeState,
			boolean create,
			boolean staticParty,
			boolean saveDB,
			boolean isMappingAddative,
			long autoLogoutTime,
			long agingTime,
			int manager,
			boolean convertErrorsResult,
			long[] vsaCodeArray,
			long[] vsaVendorIdArray,         
			byte[] vsaFlagsArray,
			byte[] vsaDataTypeArray,
			String[] vsaDataArray,
			int[] redirectionProfileId)
	throws MBeanException, ReflectionException, InstanceNotFoundException {

		// A non-null vsaVendorIdArray selects the ESA native call; an inconsistent set is dropped
		// by nulling the vendor ids, which sends the call to loginWithVpnRP. The arrays go to the
		// native layer as Java objects, without byte conversion.
		final boolean isDebugEnabled = logcat.isDebugEnabled();

		if (isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		// One slot for the native side's error data, read by createLoginArguments and by the
		// exception thrown on failure.
		final Object[] errorData = new Object[1];
		loginCounter++;

		// testing only
		if (debugLogins) {
			if (skipAllLogin) {
				return null;
			} else if (delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch (Exception e) {}
			}
		}

		final long start = System.currentTimeMillis();

		final LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;

		if (isDebugEnabled) {
			logcat.debug(
					"calling loginWithVpnEsaRP :" + LINE_SEPARATOR + 
					" name: " + partyName +
					" tuneables: " + stringArrayToString(variableNames) +
					" " + stringArrayToString(variableValues) +
					" meters: " + stringArrayToString(meterNames) +
					" " + stringArrayToString(meterValues) +
					" cpu: " + cpu +
					" ips: " + longArrayToString(ips) +
					" masks: "+ longArrayToString(masks) +
					" vpns: " + ArrayUtilities.stringArrayToString(vpns, ",") + 
					" applicative state size: " + (applicativeState != null ? Integer.toString(applicativeState.length) : "null") +
					" create if not exist: " + create + 
					" create static: " + staticParty+
					" save db: " +saveDB+
					" is mapping addative: "+isMappingAddative +
					" auto logout time: "+autoLogoutTime +
					" aging time: "+agingTime +
					" manager: "+manager +
					" " +
					" convertErrors: " + convertErrorsResult+
					" vsaCodeArray: " + longArrayToString(vsaCodeArray) +
					" vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +                   
					" vsaFlagsArray: " + byteArrayToString(vsaFlagsArray) +
					" vsaDataType: " + byteArrayToString(vsaDataTypeArray)+
					" vsaDataArray: " + ArrayUtilities.stringArrayToString(vsaDataArray, ",")+
					" redirectionProfileArray: " + ArrayUtilities.intArrayToStringArray(redirectionProfileId));
		}

		// Non-additive with neither addresses nor VPNs becomes a full logout that uses the
		// caller's saveDB and returns null; a logout failure is wrapped in MBeanException.
		if (!isMappingAddative &&
				(ips == null || ips.length == 0) &&
				(vpns == null || vpns.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				logout(partyName, true, true, ips, masks, vpns, saveDB);

				return null;
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
		}

		long interm = System.currentTimeMillis();


		boolean success = true;
		boolean partyWasCreated[] = new boolean[1];

		if (!skipNativeLogin) {

			// VSA arrays of different lengths are ignored and the login without VSA is used
			int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
			if (numOfVsaParameter > 0
					&& (numOfVsaParameter != vsaVendorIdArray.length
							|| numOfVsaParameter != vsaDataTypeArray.length
							|| numOfVsaParameter != vsaDataArray.length)) {
				// Nulling the vendor ids is what makes the branch below skip the ESA call.
				vsaVendorIdArray = null;
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
				strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);

				logcat.warn(strBuilder.toString());
			}

			if(vsaVendorIdArray == null){

				if(isDebugEnabled){
					logcat.debug("Skipping invocation of loginWithVpnEsaRP native call, Using default loginWithVpnRP 	as there is no more extended VSA attributes for this subscriber: " +partyName);
				}

				success = directLinkMethods.loginWithVpnRP(partyName,
						variableNames,
						variableValues,
						meterNames,
						meterValues,
						ips,
						masks,
						vpns,
						applicativeState,
						cpu,
						false,
						create,
						staticParty,
						saveDB,
						isMappingAddative,
						autoLogoutTime,
						agingTime,
						manager,
						redirectionProfileId,
						loginData.errorCodes,
						loginData.pidsAffected,
						loginData.valueIndexAffected,
						loginData.actualSizes, 
						errorData,
						partyWasCreated);
			}else{
				success = directLinkMethods.loginWithVpnEsaRP(partyName,
						variableNames,
						variableValues,
						meterNames,
						meterValues,
						ips,
						masks,
						vpns,
						applicativeState,
						cpu,
						false,
						create,
						staticParty,
						saveDB,
						isMappingAddative,
						autoLogoutTime,
						agingTime,
						manager,
						vsaCodeArray,
						vsaVendorIdArray,
						vsaFlagsArray,                    
						vsaDataTypeArray,
						vsaDataArray,
						redirectionProfileId,
						loginData.errorCodes,
						loginData.pidsAffected,
						loginData.valueIndexAffected,
						loginData.actualSizes, 
						errorData,
						partyWasCreated);

			}
		}

		if (isDebugEnabled)
		{
			StringBuffer msg = new StringBuffer();
			if (!success) {
				msg = msg.append("Unable to call loginWithVpnEsaRP method (success=false)");
			} else {
				msg = msg.append("loginWithVpnEsaRP succeeded: ");
			}

			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}

			logcat.debug(msg);
		}

		long end = System.currentTimeMillis();
		loginParamProcessTime += interm - start;
		loginNativeProcessTime += end - interm;
		loginStatsCnt++;
		loginCount.increaseCount();

		// With convertErrorsResult true the result is the translated errors or null; with false it
		// is the raw buffers on success and an exception on failure. Example: false, success and
		// two codes give errorCodes, pidsAffected, valueIndexAffected and actualSizes 2.
		if (convertErrorsResult) {
			return createLoginArguments(success, loginData, errorData);
		} else if (success) {
			Arguments args = new Arguments();
			args.putArgument("errorCodes", loginData.errorCodes);
			args.putArgument("pidsAffected", loginData.pidsAffected);
			args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
			args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
			return args;
		} else {
			// The exception message is the native error data, and the last argument names the
			// native call.
			throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null,
					null, null, "directLinkMethods.loginWithVpnEsaRP()"));
		}
	}
	/**
	 * Attribute-string variant with redirection profiles: it always calls loginWithVpnRP, and the
	 * attributes array appears only in the debug trace.
	 */
	public Arguments login(String partyName,
			String[] variableNames,
			String[] variableValues,
			String[] meterNames,
			String[] meterValues,
			int cpu,
			long[] ips,
			long[] masks,
			String[] vpns,
			byte[] applicativeState,
			boolean create,
			boolean staticParty,
			boolean saveDB,
			boolean isMappingAddative,
			long autoLogoutTime,
			long agingTime,
			int manager,
			boolean convertErrorsResult,
			String[] attributes,
			int[] redirectionProfileIdArray)
	throws MBeanException, ReflectionException, InstanceNotFoundException {

		final boolean isDebugEnabled = logcat.isDebugEnabled();

		if (isDebugEnabled) {
			logcat.debug("login of " + partyName);
		}

		final Object[] errorData = new Object[1];
		loginCounter++;

		// testing only
		if (debugLogins) {
			if (skipAllLogin) {
				return null;
			} else if (delayAllLogin) {
				try {
					Thread.sleep(60000);
				} catch (Exception e) {}
			}
		}

		final long start = System.currentTimeMillis();

		final LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;


		if (isDebugEnabled) {
			logcat.debug(
					"calling loginWithVpnRP :" + LINE_SEPARATOR + 
					" name: " + partyName +
					" tuneables: " + stringArrayToString(variableNames) +
					" " + stringArrayToString(variableValues) +
					" meters: " + stringArrayToString(meterNames) +
					" " + stringArrayToString(meterValues) +
					" cpu: " + cpu +
					" ips: " + longArrayToString(ips) +
					" masks: "+ longArrayToString(masks) +
					" vpns: " + ArrayUtilities.stringArrayToString(vpns, ",") + 
					" attributes: " + stringArrayToString(attributes) +
					" " +
					" applicative state size: " + (applicativeState != null ? Integer.toString(applicativeState.length) : "null") +
					" create if not exist: " + create + 
					" create static: " + staticParty+
					" save db: " +saveDB+
					" is mapping addative: "+isMappingAddative +
					" auto logout time: "+autoLogoutTime +
					" aging time: "+agingTime +
					" manager: "+manager +
					" " +
					" convertErrors: " + convertErrorsResult+
					" redirectionProfileIdArray: " +ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray));
		}





		// Same rule for non-additive calls without mappings as the other login paths.
		if (!isMappingAddative &&
				(ips == null || ips.length == 0) &&
				(vpns == null || vpns.length == 0)) {
			try {
				if (isDebugEnabled) {
					logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
				}
				logout(partyName, true, true, ips, masks, vpns, saveDB);

				return null;
			} catch (NativeMethodStatusFailException ex) {
				if (isDebugEnabled) {
					logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
				}
				throw new MBeanException(ex);
			}
		}

		long interm = System.currentTimeMillis();


		boolean success = true;
		boolean partyWasCreated[] = new boolean[1];

		if (!skipNativeLogin) {

			success = directLinkMethods.loginWithVpnRP(partyName,
					variableNames,
					variableValues,
					meterNames,
					meterValues,
					ips,
					masks,
					vpns,
					applicativeState,
					cpu,
					false,
					create,
					staticParty,
					saveDB,
					isMappingAddative,
					autoLogoutTime,
					agingTime,
					manager,                    
					redirectionProfileIdArray,
					loginData.errorCodes,
					loginData.pidsAffected,
					loginData.valueIndexAffected,
					loginData.actualSizes, 
					errorData,
					partyWasCreated);
		}

		if (isDebugEnabled)
		{
			StringBuffer msg = new StringBuffer();
			if (!success) {
				msg = msg.append("Unable to call fastLogin method (success=false)");
			} else {
				msg = msg.append("fastLogin succeeded: ");
			}

			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}

			logcat.debug(msg);
		}

		long end = System.currentTimeMillis();
		loginParamProcessTime += interm - start;
		loginNativeProcessTime += end - interm;
		loginStatsCnt++;
		loginCount.increaseCount();


		// Same result rules as the VSA overload: converted errors, raw buffers or an exception.
		if (convertErrorsResult) {
			return createLoginArguments(success, loginData, errorData);
		} else if (success) {
			Arguments args = new Arguments();
			args.putArgument("errorCodes", loginData.errorCodes);
			args.putArgument("pidsAffected", loginData.pidsAffected);
			args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
			args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
			return args;
		} else {
			throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null,
					null, null, "directLinkMethods.loginWithVpnRP()"));
		}
	}
	/**
	 * IPv6 pull response with redirection profiles: replaces the old party name with the new one
	 * through the RP native call, sending empty VSA arrays when they are absent or inconsistent.
	 * In drop mode it returns null without any work; timings go to the IPv6 sums and the count to
	 * pullResponseCount.
	 */
	public Arguments ipv6PullResponse(String oldPartyName,
			String newPartyName,
			String[] variableNames,
			String[] variableValues,
			int cpu,
			int[] ips,
			byte[] prefix,
			byte[] applicativeState,
			boolean isMappingAdditive,
			long[] vsaCodeArray,
			long[] vsaVendorIdArray,
			byte[] vsaFlagsArray,
			byte[] vsaDataTypeArray,
			String[] vsaDataArray,
			int[] redirectionProfileIdArray
			)
	throws MBeanException, ReflectionException, InstanceNotFoundException {

		final boolean isDebugEnabled = logcat.isDebugEnabled();

		if (isDebugEnabled) {
			logcat.debug("ipv6 pull response of " + newPartyName + " from " + oldPartyName);
		}

		final Object[] errorData = new Object[1];
		// Counted before the drop test, so dropped responses still raise the pullCount attribute.
		pullCounter++;

		if (onDropPullResponseMode) return null; // for testing only drop Pull Response


		final long start = System.currentTimeMillis();

		final LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;

		if (isDebugEnabled)
		{
			StringBuilder msgBuilder = new StringBuilder("calling ipv6PullResponse RP :");
			msgBuilder.append(LINE_SEPARATOR);
			msgBuilder.append(" old name: ").append(oldPartyName);
			msgBuilder.append(" new name: ").append(newPartyName);
			msgBuilder.append(" tuneables: ").append(stringArrayToString(variableNames));
			msgBuilder.append(" ").append(stringArrayToString(variableValues));
			msgBuilder.append(" ips: ").append(intArrayToString(ips));
			msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
			msgBuilder.append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null");                    
			msgBuilder.append(" is mapping additive: ").append(isMappingAdditive);
			msgBuilder.append(" vsaCodeArray: " ).append(longArrayToString(vsaCodeArray));
			msgBuilder.append(" vsaVendorIdArray: " ).append(longArrayToString(vsaVendorIdArray));
			msgBuilder.append(" vsaFlagsArray: " ).append(byteArrayToString(vsaFlagsArray));
			msgBuilder.append(" vsaDataType: " ).append(byteArrayToString(vsaDataTypeArray));
			msgBuilder.append(" vsaDataArray: " ).append(ArrayUtilities.stringArrayToString(vsaDataArray, ","));
			msgBuilder.append(" redirectionProfileIdArray: " ).append(ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray));

			logcat.debug(msgBuilder);
		}

		boolean success = true;
		long interim = 0;

		if (!skipNativeLogin) {

			int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
			if (numOfVsaParameter > 0) {
				if (numOfVsaParameter != vsaVendorIdArray.length
						|| numOfVsaParameter != vsaDataTypeArray.length
						|| numOfVsaParameter != vsaDataArray.length) {

					vsaCodeArray = EMPTY_LONG_A;
					vsaVendorIdArray = EMPTY_LONG_A;
					vsaFlagsArray = EMPTY_BYTES_A;
					vsaDataTypeArray = EMPTY_BYTES_A;
					vsaDataArray = EMPTY_STR_ARR;
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
					strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(newPartyName);

					logcat.warn(strBuilder.toString());
				}
			} else {
				vsaCodeArray = EMPTY_LONG_A;
				vsaVendorIdArray = EMPTY_LONG_A;
				vsaFlagsArray = EMPTY_BYTES_A;
				vsaDataTypeArray = EMPTY_BYTES_A;
				vsaDataArray = EMPTY_STR_ARR;
			}

			if (applicativeState == null) {
				applicativeState = EMPTY_BYTES_A;
			}

			byte[][] vsaDataByteArray = new byte[vsaDataArray.length] [];
			int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
			convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

			byte[][] variablesNamesArray = null;
			byte[][] variablesValuesArray = null;
			int[] variablesNamesLength = null;
			int[] variablesValuesLength = null;

			if (variableNames != null) {
				variablesNamesArray = new byte [variableNames.length][];
				variablesValuesArray = new byte [variableValues.length][];
				variablesNamesLength = new int[variableNames.length];
				variablesValuesLength = new int[variableValues.length];

				convert(variableNames, variablesNamesArray, variablesNamesLength);
				convert(variableValues, variablesValuesArray, variablesValuesLength);
			} else {
				variablesNamesArray = EMPTY_BYTES_AA;                    
				variablesValuesArray = EMPTY_BYTES_AA;                    
				variablesNamesLength = EMPTY_INT_A;                    
				variablesValuesLength = EMPTY_INT_A; 
			}

			// No VLANs are sent with pull responses.
			int[] vlansArray = EMPTY_INT_A;  

			interim = System.currentTimeMillis();

			// The two 0L values and the SM manager id are fixed for every call from this method.
			success = directLinkMethods.fastPullResponseEsaIPV6RP(
					oldPartyName.getBytes(),
					oldPartyName.length(),
					newPartyName.getBytes(),
					newPartyName.length(),
					variablesNamesArray,
					variablesNamesLength,
					variablesNamesArray.length,                    
					variablesValuesArray,
					variablesValuesLength,
					variablesValuesArray.length,
					cpu,
					ips,
					prefix,
					prefix.length,
					vlansArray,
					vlansArray.length,
					applicativeState,
					applicativeState.length,                    
					isMappingAdditive,
					0L,
					0L,
					smManagerId,
					vsaCodeArray,
					vsaCodeArray.length, 
					vsaVendorIdArray,
					vsaVendorIdArray.length,
					vsaFlagsArray,
					vsaFlagsArray.length,
					vsaDataTypeArray,
					vsaDataTypeArray.length, 
					vsaDataByteArray,
					vsaDataByteArrayLength, 
					vsaDataByteArrayLength.length,
					redirectionProfileIdArray,
					loginData.errorCodes,
					loginData.errorCodes.length,
					loginData.pidsAffected,
					loginData.pidsAffected.length,
					loginData.valueIndexAffected,
					loginData.valueIndexAffected.length,
					loginData.actualSizes,
					loginData.actualSizes.length,
					errorData,
					errorData.length);
		}

		if (isDebugEnabled) {
			StringBuilder msg = new StringBuilder();

			if (!success) {
				msg = msg.append("Unable to call fastPullResponseEsaIPV6RP method (success=false)");
			} else {
				msg = msg.append("fastPullResponseEsaIPV6RP succeeded: ");
			}

			if (errorData != null && errorData.length > 0) {
				msg = msg.append(", Error Data is: " + errorData[0]);
			}

			if (loginData.actualSizes != null && loginData.actualSizes.length > 0) {
				msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
			}

			logcat.debug(msg);
		}

		long end = System.currentTimeMillis();

		ipv6LoginParamProcessTime += interim - start;
		ipv6LoginNativeProcessTime += end - interim;
		ipv6LoginStatsCnt++;
		pullResponseCount.increaseCount();

		return createLoginArguments(success, loginData, errorData);
	}
	/**
	 * Logs in a VPN with PE addresses, labels and VLANs, any of which may be null and then becomes
	 * empty. The result follows the login convention; only vpnLoginCount is increased, not
	 * loginCounter or the timing sums.
	 */
	public Arguments vpnLogin(String vpnName,
			      int cpu,
			      long[] _peIps,
			      int[] _labels,
			      int[] _vlans){
		logcat.debug("login of " + vpnName);
		Object[] errorData = new Object[1];
		long[] peIps = _peIps == null ? EMPTY_LONG_A : _peIps;
		int[] labels = _labels == null ? EMPTY_INT_A : _labels;
		int[] vlans = _vlans == null ? EMPTY_INT_A : _vlans;
		
		// VPN logins share the per-context buffers with party logins; this call fills errorCodes
		// and actualSizes.
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;
		if(logcat.isDebugEnabled()){
			logcat.debug("calling direct link vpn login:" + LINE_SEPARATOR +
				" name: " + vpnName + 
				" peIps: " + longArrayToString(peIps) +
				" labels: " + intArrayToString(labels) +
				" vlans: " + intArrayToString(vlans));
		}

		boolean[] vpnWasCreated = new boolean[1];
		boolean success = true;
			
		if(!skipNativeLogin){
			success = directLinkMethods.vpnLogin(vpnName.getBytes(),
						     vpnName.length(),
						     cpu, 
						     peIps,
						     labels,
						     labels.length,
						     vlans,
						     vlans.length,
						     smManagerId,
						     false,
						     loginData.errorCodes,
						     loginData.errorCodes.length,
						     loginData.actualSizes,
						     loginData.actualSizes.length,
						     errorData,
						     errorData.length,
						     vpnWasCreated);
		}
		if(!success && logcat.isDebugEnabled()){
			String msg = "Unable to call vpn login direct method (success=false)";
			if(errorData != null && errorData.length > 0){
				msg += ", Error Data is: " + errorData[0];
			}
			if(loginData.actualSizes != null && loginData.actualSizes.length > 0){
				msg += ", Login Data size is: " + loginData.actualSizes[0];
			}
			logcat.debug(msg);
		}

		vpnLoginCount.increaseCount();
 
		return createLoginArguments(success,loginData,errorData);
	}

	/**
	 * Null arrays and a null name become empty ones. A native failure throws
	 * NativeMethodStatusFailException carrying the error data, and vpnLogoutCount advances only on
	 * success.
	 */
	public void vpnLogout(String name, long[] peIps, int[] labels,int[] vlans,boolean removeVpn,boolean removeOnNoMoreMappings)
		throws NativeMethodStatusFailException
	{
		Object[] errorData = new Object[1];
		peIps = peIps == null ? EMPTY_LONG_A : peIps;
		labels = labels == null ? EMPTY_INT_A : labels;
		vlans = vlans == null ? EMPTY_INT_A : vlans;
		if(name == null){
			name = "";
		}
		byte nameBytes[] = name.getBytes();
		int nameLen = name.length();
		boolean[] vpnWasRemoved = new boolean[1];
		if(logcat.isDebugEnabled()){
			logcat.debug("calling direct link vpn logout:" + LINE_SEPARATOR +
				     " name: " + name + 
				     " peIps: " + longArrayToString(peIps) + 
				     " labels: " + intArrayToString(labels) + 
				     " vlans: " + intArrayToString(vlans) + 
				     " remove vpn: " + removeVpn + 
				     " removeOnNoMoreMappings: " + removeOnNoMoreMappings);
		}
		boolean success = true;
		
		if(!skipNativeLogin){
			success = directLinkMethods.vpnLogout(nameBytes,
						      nameLen,
						      peIps,
						      labels,
						      labels.length,
						      vlans,
						      vlans.length,
						      removeVpn,
						      removeOnNoMoreMappings,
						      smManagerId,
						      errorData,
						      errorData.length,
						      vpnWasRemoved);
		}
		
		if(!success && logcat.isDebugEnabled()){
			String msg = "Unable to call vpn logout direct method (success=false)";
			if(errorData != null && errorData.length > 0){
				msg += ", Error Data is: " + errorData[0];
			}
			logcat.debug(msg);
		}

		if(success == false){
			throw new NativeMethodStatusFailException(errorData[0] + "", null, null, null, "directLinkMethods.vpnLogout(" + name + ",...)");
		}
		
		vpnLogoutCount.increaseCount();
	}

	/**
	 * IPv4 pull response: fastPullResponseEsa1 when the VSA arrays are consistent,
	 * fastPullResponse1 otherwise. Meters and VPNs appear only in the debug trace, and timings go
	 * to the IPv4 login sums.
	 */
	public Arguments pullResponse(String oldPartyName,
				 String newPartyName,
				 String[] variableNames,
				 String[] variableValues,
				 String[] meterNames,
				 String[] meterValues,
				 int cpu,
				 long[] ips,
				 long[] masks,
				 long autoLogoutTime, 
				 String[] vpns,
				 byte[] applicativeState,
				 boolean isMappingAddative,
				 int ownerid,
				 long[] vsaCodeArray,
				 long[] vsaVendorIdArray,
				 byte[] vsaFlagsArray,
				 byte[] vsaDataTypeArray,
				 String[] vsaDataArray){
		// The skipAllLogin and delayAllLogin switches do not apply to pull responses.
		logcat.debug("pull response of " + newPartyName + " from " + oldPartyName);
		Object[] errorData = new Object[1];
		pullCounter++;
		// Drop mode returns null before the buffers are touched.
		if(onDropPullResponseMode){return null;}
		LoginData loginData = getOrCreateCurrentLoginDataFromTable();
		loginData.actualSizes[0] = 0;
		long start = System.currentTimeMillis();
		if(logcat.isDebugEnabled()){
			logcat.debug("Calling direct link pull response ESA:" + LINE_SEPARATOR +
				 " old name: " + oldPartyName + 
				 " name: " + newPartyName +
				 " tuneables: " + ArrayUtilities.stringArrayToString(variableNames,",")
				 + " " + ArrayUtilities.stringArrayToString(variableValues,",") + 
				 " meters: " + ArrayUtilities.stringArrayToString(meterNames, ",")
				 + " " + ArrayUtilities.stringArrayToString(meterValues, ",") + 
				 " cpu: " + cpu + 
				 " ips: " + longArrayToString(ips) + 
				 " masks: " + longArrayToString(masks) +
				 " vpns: " + ArrayUtilities.stringArrayToString(vpns,",") + 
				 " applicative state size: " + (applicativeState!=null?Integer.toString(applicativeState.length):"null") +
				 " is mapping addative: " + isMappingAddative + 
				 " auto logout time: " + autoLogoutTime +
				 " manager: " + ownerid + 
				 " vsaCodeArray: " + longArrayToString(vsaCodeArray) +
				 " vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +
				 " vsaFlagsArray: " + byteArrayToString(vsaFlagsArray) +
				 " vsaDataType: " +  byteArrayToString(vsaDataTypeArray) +
				 " vsaDataArray: " +  ArrayUtilities.stringArrayToString(vsaDataArray, ","));
		}

		byte[][] variablesNamesArray = null;
		byte[][] variablesValuesArray = null;
		int[] variablesNamesLength = null;
		int[] variablesValuesLength = null;

		
		if(variableNames!=null) {
		   variablesNamesArray = new byte[variableNames.length][];
		   variablesValuesArray = new byte[variableValues.length][];
		   variablesNamesLength = new int[variableNames.length];
		   variablesValuesLength = new int[variableValues.length];
		   
		   convert(variableNames,variablesNamesArray,variablesNamesLength);
		   convert(variableValues,variablesValuesArray,variablesValuesLength);
		}
		else {
		   variablesNamesArray = EMPTY_BYTES_AA;
		   variablesValuesArray = EMPTY_BYTES_AA;
		   variablesNamesLength = EMPTY_INT_A;
		   variablesValuesLength = EMPTY_INT_A;
		}

		// Null address, mask and state arrays become empty ones because their lengths are passed
		// separately.
		ips = ips == null ? EMPTY_LONG_A : ips;
		masks = masks == null ? EMPTY_LONG_A : masks;
		applicativeState = applicativeState == null ? EMPTY_BYTES_A : applicativeState;


		// Validate and convert the ESA parameters
		byte[][] vsaDataByteArray = null;
		int[] vsaDataByteArrayLength = null;
		int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
		
		if (numOfVsaParameter > 0) {
			// Consistent VSA arrays are converted to bytes; otherwise the count drops to 0 and the
			// non-ESA call is chosen.
			if ((numOfVsaParameter == vsaVendorIdArray.length)        &&
				(numOfVsaParameter == vsaDataTypeArray.length)        &&
				(numOfVsaParameter == vsaDataArray.length)){
				vsaDataByteArray = new byte[vsaDataArray.length][];
				vsaDataByteArrayLength = new int[vsaDataArray.length];
				convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
			}
			else {
				StringBuilder strBuilder = new StringBuilder();						
				strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
				strBuilder.append("Ignoring ESA Parameter for the subscriber:OldPartyName: ");
				strBuilder.append(oldPartyName).append(" : newPartyName: ").append(newPartyName);
				logcat.warn(strBuilder.toString());
				numOfVsaParameter = 0;
			}
		}
		
			
		boolean success = true;
		long interim = System.currentTimeMillis();
			
		if(!skipNativeLogin){

			if (numOfVsaParameter > 0) {
						if (logcat.isDebugEnabled()) {
							logcat.debug(" calling fastPullResponseEsa1 ...");
						}

				
						// vsaFlagsArray is passed with its length here, so it must be non-null
						// whenever VSA codes are given.
						success = directLinkMethods.fastPullResponseEsa1(oldPartyName.getBytes(),
					 oldPartyName.length(),
					 newPartyName.getBytes(),
					 newPartyName.length(),
					 variablesNamesArray,
					 variablesNamesLength,
					 variablesNamesArray.length,
					 variablesValuesArray,
					 variablesValuesLength,
				      variablesValuesArray.length,
				      cpu,
				      ips,
				      ips.length,
				      masks,
				      masks.length,
				      null,
				      0,
				      applicativeState,
				      applicativeState.length,
				      isMappingAddative,
				      autoLogoutTime,
				      0,
				      ownerid,
				      vsaCodeArray,
				      vsaCodeArray.length,
				      vsaVendorIdArray,
				      vsaVendorIdArray.length,
				      vsaFlagsArray,
				      vsaFlagsArray.length,
				      vsaDataTypeArray,
				      vsaDataTypeArray.length,
				      vsaDataByteArray,
				      vsaDataByteArrayLength,
				      vsaDataByteArrayLength.length,
				      loginData.errorCodes,
				      loginData.errorCodes.length,
				      loginData.pidsAffected,
				      loginData.pidsAffected.length,
				      loginData.valueIndexAffected,
				      loginData.valueIndexAffected.length,
				      loginData.actualSizes,
				      loginData.actualSizes.length,
				      errorData,
				      errorData.length); }
					else {

						if (logcat.isDebugEnabled()) {
							logcat.debug(" calling fastPullResponse1 ...");
						}
					    success = directLinkMethods.fastPullResponse1(oldPartyName.getBytes(),
						oldPartyName.length(),
						newPartyName.getBytes(),
						newPartyName.length(),
						variablesNamesArray,
						variablesNamesLength,
						variablesNamesArray.length,
						variablesValuesArray,
						variablesValuesLength,
						variablesValuesArray.length,
						cpu,
						ips,
						ips.length,
						masks,
						masks.length,
						null,
						0,
						applicativeState,
						applicativeState.length,
						isMappingAddative,
						autoLogoutTime,
						0,
						ownerid,
						loginData.errorCodes,
						loginData.errorCodes.length,
						loginData.pidsAffected,
						loginData.pidsAffected.length,
						loginData.valueIndexAffected,
						loginData.valueIndexAffected.length,
						loginData.actualSizes,
						loginData.actualSizes.length,
						errorData,
						errorData.length); }
		}
		long end = System.currentTimeMillis();
		loginParamProcessTime += (interim - start);
		loginNativeProcessTime += (end - interim);
		loginStatsCnt++;
			
		pullResponseCount.increaseCount();
		return createLoginArguments(success,loginData,errorData);

	}

		/**
		 * Variant with redirection profiles. It also converts meter names and values to bytes and
		 * passes them, and always calls the RP native entry, with empty VSA arrays when they are
		 * absent or inconsistent.
		 */
		public Arguments pullResponse(String oldPartyName,
				 String newPartyName,
				 String[] variableNames,
				 String[] variableValues,
				 String[] meterNames,
				 String[] meterValues,
				 int cpu,
				 long[] ips,
				 long[] masks,
				 long autoLogoutTime, 
				 String[] vpns,
				 byte[] applicativeState,
				 boolean isMappingAddative,
				 int ownerid,
				 long[] vsaCodeArray,
				 long[] vsaVendorIdArray,
				 byte[] vsaFlagsArray,
				 byte[] vsaDataTypeArray,
				 String[] vsaDataArray,int[] redirectionProfileIdArray){
	logcat.debug("pull response of " + newPartyName + " from " + oldPartyName);
	Object[] errorData = new Object[1];
	pullCounter++;
	if(onDropPullResponseMode){return null;}
	LoginData loginData = getOrCreateCurrentLoginDataFromTable();
	loginData.actualSizes[0] = 0;
	long start = System.currentTimeMillis();
	if(logcat.isDebugEnabled()){
		logcat.debug("Calling direct link pull response ESA:" + LINE_SEPARATOR +
 			 " old name: " + oldPartyName + 
 			 " name: " + newPartyName +
		 " tuneables: " + ArrayUtilities.stringArrayToString(variableNames,",")
		 + " " + ArrayUtilities.stringArrayToString(variableValues,",") +
		 " meters: " + ArrayUtilities.stringArrayToString(meterNames,",")
		 + " " + ArrayUtilities.stringArrayToString(meterValues,",") +
		 " cpu: " + cpu + 
		 " ips: " + longArrayToString(ips) + 
		 " masks: " + longArrayToString(masks) +
		 " vpns: " + ArrayUtilities.stringArrayToString(vpns,",") + 
		 " applicative state size: " + (applicativeState!=null?Integer.toString(applicativeState.length):"null") +
		 " is mapping addative: " + isMappingAddative +
		 " auto logout time: " + autoLogoutTime +
		 " manager: " + ownerid + 
		 " vsaCodeArray: " + longArrayToString(vsaCodeArray) +
		 " vsaVendorIdArray: " + longArrayToString(vsaVendorIdArray) +
		 " vsaFlagsArray: " + byteArrayToString(vsaFlagsArray) +
		 " vsaDataType: " +  byteArrayToString(vsaDataTypeArray) +
		 " vsaDataArray: " +  ArrayUtilities.stringArrayToString(vsaDataArray, ",") +
		 " redirectionProfileIdArray: " +  ArrayUtilities.intArrayToStringArray(redirectionProfileIdArray)
  			 	);
	}

	byte[][] variablesNamesArray = null;
	byte[][] variablesValuesArray = null;
	int[] variablesNamesLength = null;
	int[] variablesValuesLength = null;
	byte[][] meterNamesArray = null;
	byte[][] meterValuesArray = null;
	int[] meterNamesLength = null;
	int[] meterValuesLength = null;
	
	if(variableNames!=null) {
		variablesNamesArray = new byte[variableNames.length][];
		variablesValuesArray = new byte[variableValues.length][];
		variablesNamesLength = new int[variableNames.length];
		variablesValuesLength = new int[variableValues.length];
		
		convert(variableNames,variablesNamesArray,variablesNamesLength);
		convert(variableValues,variablesValuesArray,variablesValuesLength);
	}
	else {
		variablesNamesArray = EMPTY_BYTES_AA;
		variablesValuesArray = EMPTY_BYTES_AA;
		variablesNamesLength = EMPTY_INT_A;
		variablesValuesLength = EMPTY_INT_A;
	}
	
	// meterValues must be non-null whenever meterNames is.
	if(meterNames!=null) {
		meterNamesArray = new byte[meterNames.length][];
		meterValuesArray = new byte[meterValues.length][];
		meterNamesLength = new int[meterNames.length];
		meterValuesLength = new int[meterValues.length];
		
		convert(meterNames,meterNamesArray,meterNamesLength);
		convert(meterValues,meterValuesArray,meterValuesLength);
	}
	else {
		meterNamesArray = EMPTY_BYTES_AA;
		meterValuesArray = EMPTY_BYTES_AA;
		meterNamesLength = EMPTY_INT_A;
		meterValuesLength = EMPTY_INT_A;
	}


	ips = ips == null ? EMPTY_LONG_A : ips;
	masks = masks == null ? EMPTY_LONG_A : masks;
	applicativeState = applicativeState == null ? EMPTY_BYTES_A : applicativeState;


	// Validate and convert the ESA parameters; invalid or missing ones are sent as empty arrays
	byte[][] vsaDataByteArray = null;
	int[] vsaDataByteArrayLength = null;
	int numOfVsaParameter = (vsaCodeArray != null) ? vsaCodeArray.length : 0;
	
	if (numOfVsaParameter > 0) {
		if ((numOfVsaParameter != vsaVendorIdArray.length)        ||
			(numOfVsaParameter != vsaDataTypeArray.length)        ||
			(numOfVsaParameter != vsaDataArray.length)){
			vsaCodeArray = EMPTY_LONG_A;
			vsaVendorIdArray = EMPTY_LONG_A;
			vsaFlagsArray = EMPTY_BYTES_A;
			vsaDataTypeArray = EMPTY_BYTES_A;
			vsaDataArray = EMPTY_STR_ARR;
			
			StringBuilder strBuilder = new StringBuilder();						
			strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
			strBuilder.append("Ignoring ESA Parameter for the subscriber:OldPartyName: ");
			strBuilder.append(oldPartyName).append(" : newPartyName: ").append(newPartyName);
			logcat.warn(strBuilder.toString());
		}
	}
	else
	{
		vsaCodeArray = EMPTY_LONG_A;
		vsaVendorIdArray = EMPTY_LONG_A;
		vsaFlagsArray = EMPTY_BYTES_A;
		vsaDataTypeArray = EMPTY_BYTES_A;
		vsaDataArray = EMPTY_STR_ARR;
	}

	// Conversion runs even for the empty default, producing zero-length arrays.
	vsaDataByteArray = new byte[vsaDataArray.length][];
	vsaDataByteArrayLength = new int[vsaDataArray.length];
	convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
	
		
	boolean success = true;
	long interim = System.currentTimeMillis();
		
	if(!skipNativeLogin){
	
	success = directLinkMethods.fastPullResponseEsaRP(oldPartyName.getBytes(),
 oldPartyName.length(),
 newPartyName.getBytes(),
 newPartyName.length(),
 variablesNamesArray,
 variablesNamesLength,
 variablesNamesArray.length,
 variablesValuesArray,
 variablesValuesLength,
 variablesValuesArray.length,
 meterNamesArray,
 meterNamesLength,
 meterNamesArray.length,
 meterValuesArray,
 meterValuesLength,
 meterValuesArray.length,
 cpu,
 ips,
 ips.length,
 masks,
 masks.length,
 null,
 0,
 applicativeState,
 applicativeState.length,
 isMappingAddative,
 autoLogoutTime,
 0,
 ownerid,
 vsaCodeArray,
 vsaCodeArray.length,
 vsaVendorIdArray,
 vsaVendorIdArray.length,
 vsaFlagsArray,
 vsaFlagsArray.length,
 vsaDataTypeArray,
 vsaDataTypeArray.length,
 vsaDataByteArray,
 vsaDataByteArrayLength,
 vsaDataByteArrayLength.length,
 redirectionProfileIdArray,
 loginData.errorCodes,
 loginData.errorCodes.length,
 loginData.pidsAffected,
 loginData.pidsAffected.length,
 loginData.valueIndexAffected,
 loginData.valueIndexAffected.length,
 loginData.actualSizes,
 loginData.actualSizes.length,
 errorData,
 errorData.length);
		
	}
	long end = System.currentTimeMillis();
	loginParamProcessTime += (interim - start);
	loginNativeProcessTime += (end - interim);
	loginStatsCnt++;
		
	pullResponseCount.increaseCount();
	
	return createLoginArguments(success,loginData,errorData);

}

	

    /**
     * Debug formatting: "null" for a null array, otherwise the elements followed by spaces inside
     * braces, so {1, 2} gives "{ 1 2 }". The three methods below format int, byte and String
     * arrays the same way.
     */
    protected String longArrayToString(long[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }
    

    protected String intArrayToString(int[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }
    
    protected String byteArrayToString(byte[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }

    protected String stringArrayToString(String[] arr) {
        if(arr == null){
        	return "null";
        }
        String arrStr = "{ ";
        for(int i=0; i<arr.length; i++) {
            arrStr+=(arr[i]+" ");
        }
        return arrStr +'}';
    }

    /**
     * IPv6 login for imports: the save flag comes from the caller instead of getSaveDB, and
     * autoLogoutTime, agingTime and manager are passed through; the ESA or plain IPv6 native call
     * is chosen from the VSA arrays.
     */
    public Arguments ipv6LoginImport(String partyName, String[] variableNames,
            String[] variableValues, String[] meterNames, String[] meterValues,
            int cpu, int[] ips, byte[] prefix, String[] vpns,
            byte[] applicativeState, boolean create, boolean staticParty,
            boolean saveDb, boolean isMappingAdditive, long autoLogoutTime,
            long agingTime, int manager, boolean convertErrorsResult,
            String[] attributes, long[] vsaCodeArray, long[] vsaVendorIdArray,
            byte[] vsaFlagsArray, byte[] vsaDataTypeArray,
            String[] vsaDataArray) throws MBeanException,
            ReflectionException, InstanceNotFoundException {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }

        Object[] errorData = new Object[1];
        loginCounter++;

        if (debugLogins) {
            if (skipAllLogin) {
                return null;
            }

            if (delayAllLogin) {
                try {
                    Thread.sleep(60000);
                } catch (Exception e) {
                }
            }
        }

        long start = System.currentTimeMillis();

        LoginData loginData = getOrCreateCurrentLoginDataFromTable();
        loginData.actualSizes[0] = 0;

        // The caller's value is used as is, so imports do not advance the counter-based save.
        final boolean saveDB = saveDb;

        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder(
                    "calling loginWithVpnEsaIPV6 :");
            msgBuilder.append(LINE_SEPARATOR).append(" name: ").append(
                    partyName);
            msgBuilder.append(" tuneables: ").append(
                    stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(Arrays.toString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(
                    applicativeState != null ? Integer
                            .toString(applicativeState.length) : "null");
            msgBuilder.append(" create if not exist: ").append(create);
            msgBuilder.append(" create static: ").append(staticParty);
            msgBuilder.append(" save db: ").append(saveDB);
            msgBuilder.append(" is mapping additive: ").append(
                    isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(
                    longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(
                    longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(
                    byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(
                    byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(
                    ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }

        if ((isMappingAdditive == false)
                && ((ips == null) || ips.length == 0)) {
            // logout
            try {

                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName
                            + " because isMappingAddative is false and no mappings were passed");
                }
                // The IPv6 logout decides its own save through getSaveDB rather than using the
                // caller's saveDb.
                ipv6Logout(partyName, true, true, null, null);
                return null;
            } catch (NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat
                            .debug("Login: logout with null mappings thrown NativeMethodStatusFailException "
                                    + ex.getMessage());
                }

                throw new MBeanException(ex);
            }
        }

        long interm = System.currentTimeMillis();

        boolean success = true;
        final boolean[] partyWasCreated = new boolean[1];

        if (!skipNativeLogin) {

            int numOfVsaParameter = vsaCodeArray != null ? vsaCodeArray.length
                    : 0;

            if (numOfVsaParameter > 0) {
                if (numOfVsaParameter != vsaVendorIdArray.length
                        || numOfVsaParameter != vsaDataTypeArray.length
                        || numOfVsaParameter != vsaDataArray.length) {
                    vsaCodeArray = EMPTY_LONG_A;
                    vsaVendorIdArray = EMPTY_LONG_A;
                    vsaFlagsArray = EMPTY_BYTES_A;
                    vsaDataTypeArray = EMPTY_BYTES_A;
                    vsaDataArray = EMPTY_STR_ARR;
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder
                            .append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append(
                            "Ignoring ESA Parameter for the subscriber: ")
                            .append(partyName);
                    logcat.warn(strBuilder.toString());
                }
            } else {
                vsaCodeArray = EMPTY_LONG_A;
                vsaVendorIdArray = EMPTY_LONG_A;
                vsaFlagsArray = EMPTY_BYTES_A;
                vsaDataTypeArray = EMPTY_BYTES_A;
                vsaDataArray = EMPTY_STR_ARR;
            }

            applicativeState = (applicativeState == null) ? EMPTY_BYTES_A
                    : applicativeState;

            byte[][] vsaDataByteArray = new byte[vsaDataArray.length][];
            int[] vsaDataByteArrayLength = new int[vsaDataArray.length];
            convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);

            byte[][] variablesNamesArray = null;

            byte[][] variablesValuesArray = null;

            int[] variablesNamesLength = null;

            int[] variablesValuesLength = null;

            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray,
                        variablesNamesLength);
                convert(variableValues, variablesValuesArray,
                        variablesValuesLength);
            } else {
                variablesNamesArray = EMPTY_BYTES_AA;
                variablesValuesArray = EMPTY_BYTES_AA;
                variablesNamesLength = EMPTY_INT_A;
                variablesValuesLength = EMPTY_INT_A;
            }

            byte[][] vpnNamesArray = EMPTY_BYTES_AA;
            int[] vpnNamesLength = EMPTY_INT_A;

            // numOfVsaParameter keeps its original count even when the arrays were replaced by
            // empty ones above, so inconsistent input still reaches the ESA call, with zero
            // attributes.
            if (numOfVsaParameter > 0) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling loginWithVpnEsaIPV6 ...");
                }
                success = directLinkMethods.loginWithVpnEsaIPV6(partyName
                        .getBytes(), partyName.length(), variablesNamesArray,
                        variablesNamesLength, variablesNamesArray.length,
                        variablesValuesArray, variablesValuesLength,
                        variablesValuesArray.length, cpu, ips, prefix, prefix.length,
                        vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                        applicativeState, applicativeState.length, false, create,
                        staticParty, saveDB, isMappingAdditive,
                        autoLogoutTime, agingTime, manager, vsaCodeArray.length,
                        vsaCodeArray, vsaVendorIdArray, vsaDataTypeArray,
                        vsaDataByteArray, vsaDataByteArrayLength,
                        loginData.errorCodes, loginData.errorCodes.length,
                        loginData.pidsAffected, loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes, loginData.actualSizes.length,
                        errorData, errorData.length, partyWasCreated);
            } else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling loginWithVpnIPV6 ...");
                }
                success = directLinkMethods.loginWithVpnIPV6(partyName
                        .getBytes(), partyName.length(), variablesNamesArray,
                        variablesNamesLength, variablesNamesArray.length,
                        variablesValuesArray, variablesValuesLength,
                        variablesValuesArray.length, cpu, ips, prefix, prefix.length,
                        vpnNamesArray, vpnNamesLength, vpnNamesArray.length,
                        applicativeState, applicativeState.length, false, create,
                        staticParty, saveDB, isMappingAdditive,
                        autoLogoutTime, agingTime, manager, loginData.errorCodes,
                        loginData.errorCodes.length, loginData.pidsAffected,
                        loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes, loginData.actualSizes.length,
                        errorData, errorData.length, partyWasCreated);
            }
        }

        if (isDebugEnabled) {

            StringBuilder msg = new StringBuilder();

            if (!success) {

                msg = msg.append("Unable to call loginWithVpnEsaIPV6 method (success=false)");

            } else {

                msg = msg.append("loginWithVpnEsaIPV6 succeeded: ");

            }

            if ((errorData != null) && (errorData.length > 0)) {

                msg = msg.append(", Error Data is: " + errorData[0]);

            }

            if ((loginData.actualSizes != null)
                    && (loginData.actualSizes.length > 0)) {

                msg = msg.append(", Login Data size is: "
                        + loginData.actualSizes[0]);

            }

            logcat.debug(msg);

        }

        long end = System.currentTimeMillis();

        loginParamProcessTime += (interm - start);
        loginNativeProcessTime += (end - interm);
        loginStatsCnt++;
        this.loginCount.increaseCount();

        // Result rules match the IPv4 logins: converted errors, raw buffers, or an exception
        // carrying the native error data.
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        }
        if (success) {
            Arguments args = new Arguments();
            args.putArgument("errorCodes", loginData.errorCodes);
            args.putArgument("pidsAffected", loginData.pidsAffected);
            args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
            args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
            return args;
        }
        throw new MBeanException(new NativeMethodStatusFailException(
                errorData[0].toString(), null, null, null,
                "directLinkMethods.loginWithVpnEsaIPV6()"));
    }

    /**
     * IPv6 pull response without redirection profiles: consistent VSA arrays select the ESA native
     * call, anything else the plain one; the SM manager id is always the owner.
     */
    public Arguments ipv6PullResponse(String oldPartyName,
            String newPartyName, String[] variableNames,
            String[] variableValues, int cpu, int[] ips, byte[] prefix,
            byte[] applicativeState, boolean isMappingAdditive,
            long[] vsaCodeArray, long[] vsaVendorIdArray, byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray, String[] vsaDataArray) throws MBeanException,
            ReflectionException, InstanceNotFoundException {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("ipv6 pull response of " + newPartyName + " from "
                    + oldPartyName);
        }

        Object[] errorData = new Object[1];
        pullCounter++;

        if (onDropPullResponseMode) {
            return null;
        }

        long start = System.currentTimeMillis();

        LoginData loginData = getOrCreateCurrentLoginDataFromTable();
        loginData.actualSizes[0] = 0;

        if (isDebugEnabled) {
            StringBuilder msgBuilder = new StringBuilder(
                    "calling ipv6PullResponse :");
            msgBuilder.append(LINE_SEPARATOR).append(" old name: ").append(
                    oldPartyName);
            msgBuilder.append(" new name: ").append(newPartyName);
            msgBuilder.append(" tuneables: ").append(
                    stringArrayToString(variableNames));
            msgBuilder.append(" ").append(stringArrayToString(variableValues));
            msgBuilder.append(" ips: ").append(intArrayToString(ips));
            msgBuilder.append(" prefix ").append(byteArrayToString(prefix));
            msgBuilder.append(" applicative state size: ").append(
                    applicativeState != null ? Integer
                            .toString(applicativeState.length) : "null");
            msgBuilder.append(" is mapping additive: ").append(
                    isMappingAdditive);
            msgBuilder.append(" vsaCodeArray: ").append(
                    longArrayToString(vsaCodeArray));
            msgBuilder.append(" vsaVendorIdArray: ").append(
                    longArrayToString(vsaVendorIdArray));
            msgBuilder.append(" vsaFlagsArray: ").append(
                    byteArrayToString(vsaFlagsArray));
            msgBuilder.append(" vsaDataType: ").append(
                    byteArrayToString(vsaDataTypeArray));
            msgBuilder.append(" vsaDataArray: ").append(
                    ArrayUtilities.stringArrayToString(vsaDataArray, ","));
            logcat.debug(msgBuilder);
        }

        boolean success = true;
        long interim = 0;
        if (!skipNativeLogin) {
        	
            int numOfVsaParameter = vsaCodeArray != null ? vsaCodeArray.length
                    : 0;
             byte [][] vsaDataByteArray = null;
             int [] vsaDataByteArrayLength = null;
         
            // vsaFlagsArray goes to the ESA call with its length, so it must be non-null whenever
            // VSA codes are given.
            if (numOfVsaParameter > 0) {
                if (numOfVsaParameter == vsaVendorIdArray.length
                        && numOfVsaParameter == vsaDataTypeArray.length
                        && numOfVsaParameter == vsaDataArray.length) {
                	
                	vsaDataByteArray= new byte[vsaDataArray.length][];
                	vsaDataByteArrayLength = new int[vsaDataArray.length];
           		 	convert(vsaDataArray, vsaDataByteArray, vsaDataByteArrayLength);
                } else {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder
                            .append("Length of the ExtendedAttributes Parameter array  is different. ");
                    strBuilder.append(
                            "Ignoring ESA Parameter for the subscriber: ")
                            .append(newPartyName);
                    logcat.warn(strBuilder.toString());

                    numOfVsaParameter = 0;
                }
            }

            applicativeState = (applicativeState == null) ? EMPTY_BYTES_A
                    : applicativeState;

            byte[][] variablesNamesArray = null;

            byte[][] variablesValuesArray = null;

            int[] variablesNamesLength = null;

            int[] variablesValuesLength = null;

            if (variableNames != null) {
                variablesNamesArray = new byte[variableNames.length][];
                variablesValuesArray = new byte[variableValues.length][];
                variablesNamesLength = new int[variableNames.length];
                variablesValuesLength = new int[variableValues.length];
                convert(variableNames, variablesNamesArray,
                        variablesNamesLength);
                convert(variableValues, variablesValuesArray,
                        variablesValuesLength);
            } else {
                variablesNamesArray = EMPTY_BYTES_AA;
                variablesValuesArray = EMPTY_BYTES_AA;
                variablesNamesLength = EMPTY_INT_A;
                variablesValuesLength = EMPTY_INT_A;
            }

            // vlans array passed on pull response
            int vlansArray[] = EMPTY_INT_A;

            // to monitor the time of ipv6PullResponse
            interim = System.currentTimeMillis();
            
            // without valid ESA parameters the plain pull response is used
            if (numOfVsaParameter > 0) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling fastPullResponseEsaIPV6 ...");
                }
                success = directLinkMethods.fastPullResponseEsaIPV6(
                        oldPartyName.getBytes(), oldPartyName.length(),
                        newPartyName.getBytes(), newPartyName.length(),
                        variablesNamesArray, variablesNamesLength,
                        variablesNamesArray.length, variablesValuesArray,
                        variablesValuesLength, variablesValuesArray.length,
                        cpu, ips, prefix, prefix.length,
                        vlansArray, vlansArray.length, applicativeState,
                        applicativeState.length, isMappingAdditive, 0, 0,
                        SmmAgentMBean.smManagerId, vsaCodeArray,
                        vsaCodeArray.length, vsaVendorIdArray,
                        vsaVendorIdArray.length, vsaFlagsArray,
                        vsaFlagsArray.length, vsaDataTypeArray,
                        vsaDataTypeArray.length, vsaDataByteArray,
                        vsaDataByteArrayLength,
                        vsaDataByteArrayLength.length,
                        loginData.errorCodes,
                        loginData.errorCodes.length, loginData.pidsAffected,
                        loginData.pidsAffected.length,
                        loginData.valueIndexAffected,
                        loginData.valueIndexAffected.length,
                        loginData.actualSizes, loginData.actualSizes.length,
                        errorData, errorData.length);

            } else {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" calling fastPullResponseIPV6 ...");
                }
                success = directLinkMethods.fastPullResponseIPV6(
                				oldPartyName.getBytes(), oldPartyName.length(),
                				newPartyName.getBytes(), newPartyName.length(),
                				variablesNamesArray, variablesNamesLength,
                				variablesNamesArray.length, variablesValuesArray,
                				variablesValuesLength, variablesValuesArray.length,
                				cpu, ips, prefix, prefix.length,
                				vlansArray, vlansArray.length, applicativeState,
                				applicativeState.length, isMappingAdditive, 0, 0,
                				SmmAgentMBean.smManagerId, loginData.errorCodes,
                				loginData.errorCodes.length,
                				loginData.pidsAffected,
                				loginData.pidsAffected.length,
                				loginData.valueIndexAffected,
                				loginData.valueIndexAffected.length,
                				loginData.actualSizes, loginData.actualSizes.length,
                				errorData, errorData.length);
            }
        }

        if (isDebugEnabled) {

            StringBuilder msg = new StringBuilder();

            if (!success) {

                msg = msg.append("Unable to call ipv6PullResponse method (success=false)");

            } else {

                msg = msg.append("ipv6PullResponse succeeded: ");

            }

            if ((errorData != null) && (errorData.length > 0)) {

                msg = msg.append(", Error Data is: " + errorData[0]);

            }

            if ((loginData.actualSizes != null)
                    && (loginData.actualSizes.length > 0)) {

                msg = msg.append(", Login Data size is: "
                        + loginData.actualSizes[0]);

            }

            logcat.debug(msg);

        }

        long end = System.currentTimeMillis();

        ipv6LoginParamProcessTime += (interim - start);
        ipv6LoginNativeProcessTime += (end - interim);
        ipv6LoginStatsCnt++;

        pullResponseCount.increaseCount();

        return createLoginArguments(success, loginData, errorData);

    }

    /**
     * Logs an IPv6 party out through fastLogoutIpv6, with no VLANs and the save decision from
     * getSaveDB. A native failure throws NativeMethodStatusFailException carrying the error data.
     */
    public void ipv6Logout(String partyName, boolean removeParty,
            boolean removeOnNoMoreMappings, int[] ips, byte[] prefix)
            throws NativeMethodStatusFailException {
        Object[] errorData = new Object[1];
        logoutCounter++;

        // the party is removed also when no mappings are given
        boolean _removeParty = removeParty || (ips == null)
                || (ips.length == 0);
        // Null arrays become empty ones only after the removeParty decision, which looks at the
        // original values.
        ips = (ips == null) ? EMPTY_INT_A : ips;
        prefix = (prefix == null) ? EMPTY_BYTES_A : prefix;

        int vlans[] = EMPTY_INT_A;
        // A null name is sent as an empty name.
        partyName = partyName == null ? "" : partyName;
        boolean[] partyWasRemoved = new boolean[1];

        if (logcat.isDebugEnabled()) {
            StringBuilder msgBuilder = new StringBuilder(
                    "Calling direct ipv6Logout:").append(LINE_SEPARATOR);
            msgBuilder.append("  removeParty: ").append(removeParty).append(
                    " removeOnNoMoreMappings: ");
            msgBuilder.append(removeOnNoMoreMappings)
                    .append(" ips: ").append(intArrayToString(ips));
            msgBuilder.append(" prefix: ").append(byteArrayToString(prefix));
            logcat.debug(msgBuilder);
        }

        boolean success = true;
        if (!skipNativeLogin) {
            success = directLinkMethods.fastLogoutIpv6(partyName.getBytes(),
                    partyName.length(), _removeParty, ips, prefix, prefix.length,
                    vlans, vlans.length, getSaveDB(), removeOnNoMoreMappings,
                    SmmAgentMBean.smManagerId, errorData, errorData.length,
                    partyWasRemoved);
        }

        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "", null,
                    null, null, "directLinkMethods.fastLogoutIpv6("
                            + partyName + ")");
        }

        // logoutCount advances only on success, while logoutCounter already counted the attempt.
        logoutCount.increaseCount();

    }
    
    
   /**
    * Logs out numOfSubscribers parties named bench0 onward, with addresses counted up from the
    * base, without saving; returns the elapsed milliseconds.
    */
   public long benchmarkLogout(int numOfSubscribers) throws Exception {
        long ips[] = { 0xc0000100L }; // 192.0.1.0
        long masks[] = { 0xffffffffL }; // /32
        String[] vpns = null;
        long startTime = System.currentTimeMillis();
        closeSubscriberNotifications();
        for (int i = 0; i < numOfSubscribers; i++) {
            String name = "bench" + i;
            // Incremented before the call, so the first logout uses the base plus 1.
            ips[0] += 1;
            logout(name, true, true, ips, masks, vpns, false);
        }
        return (System.currentTimeMillis() - startTime);
    }  
   
   /**
     * Logs in a single subscriber with default values for the remaining login parameters,
     * converting native errors into the returned arguments.
     */
    public Arguments login(String name,
        String[] tunableNames,
        String[] tunableValues,
        long[] ips,
        long[] masks,
        String[] vpns,
        boolean create,
        boolean isMappingAddative,
        long[] vsaCodeArray,
        long[] vsaVendorIdArray,
        byte[] vsaFlagsArray,
        byte[] vsaDataTypeArray,
        String[] vsaDataArray) throws MBeanException, ReflectionException, InstanceNotFoundException {
      // Fills in the remaining arguments (no meters, cpu 0xFF, no state, non-static, save from
      // getSaveDB, no auto logout or aging, the SM manager id, converted errors) and lets the
      // 23-argument overload do the work.
      return login(name, tunableNames, tunableValues, null, null, 0xFF/*all*/, ips, masks, vpns, null, create, false, getSaveDB(), isMappingAddative, 0, 0, smManagerId, true, vsaCodeArray, vsaVendorIdArray, vsaFlagsArray, vsaDataTypeArray, vsaDataArray);
    }
      
   public Arguments pullResponse(String oldPartyName,
            String newPartyName,
            String[] tunableNames,
            String[] tunableValues,
            long[] ips,
            long[] masks,
            long autoLogoutTime,
            String[] vpns,
            boolean isMappingAddative,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray) throws MBeanException, ReflectionException, InstanceNotFoundException {
        
        // Delegates to the 19-argument pull response with no meters, cpu 0xFF, no state and the SM
        // manager id as owner.
        return pullResponse(oldPartyName, newPartyName, tunableNames, tunableValues, null, null, 0xFF, ips, masks, autoLogoutTime, vpns, null, isMappingAddative/*mapping addative*/, smManagerId, vsaCodeArray, vsaVendorIdArray, vsaFlagsArray, vsaDataTypeArray, vsaDataArray);
    }

    /**
     * Logs in a subscriber through the native layer. Without additive mapping and with no
     * IPs and no VPNs given, the subscriber is logged out instead and null is returned.
     */
    public Arguments login(String partyName,
            String[] tunableNames,
            String[] tunableValues,
            String[] statNames,
            String[] statValues,
            int cpuPolicy,
            long[] ips,
            long[] masks,
            String[] vpns,
            byte[] applicativeState,
            boolean create,
            boolean staticParty,
            boolean saveDB,
            boolean isMappingAddative,
            long autoLogoutTime,
            long agingTime,
            int manager,
            boolean convertErrorsResult,
            String[] attributes) throws MBeanException, ReflectionException, InstanceNotFoundException {

        // Plain IPv4 login that always uses loginWithVpn1, with the same empty-mapping logout rule
        // and result conventions as the other IPv4 logins; attributes appear only in the debug
        // trace.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1]; // contains string
        Arguments args;
        boolean success = true;

        loginCounter++;
        if (debugLogins) {
            if (skipAllLogin) {
                return null;
            }
            if (delayAllLogin) {
                try { 
                    Thread.sleep(60000);
                } catch(Exception e) { 
                }
            }
        }
        
        long start = System.currentTimeMillis();
        
        LoginData loginData = getOrCreateCurrentLoginDataFromTable();
        loginData.actualSizes[0] = 0;
        
        if (isDebugEnabled) {
            logcat.debug(
                new StringBuilder()
                    .append("calling loginWithVpn1 :")
                    .append(LINE_SEPARATOR)
                    .append(" name: ").append(partyName)
                    .append(" tuneables: ")
                        .append(stringArrayToString(tunableNames))
                        .append(" ")
                        .append(stringArrayToString(tunableValues))
                    .append(" meters: ")
                        .append(stringArrayToString(statNames))
                        .append(" ")
                        .append(stringArrayToString(statValues))
                    .append(" cpu: ").append(cpuPolicy)
                    .append(" ips: ").append(longArrayToString(ips))
                    .append(" masks: ").append(longArrayToString(masks))
                    .append(" vpns: ").append(ArrayUtilities.stringArrayToString(vpns, ","))
                    .append(" attributes: ").append(stringArrayToString(attributes))
                    .append(" ")
                    .append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null")
                    .append(" create if not exist: ").append(create)
                    .append(" create static: ").append(staticParty)
                    .append(" save db: ").append(saveDB)
                    .append(" is mapping addative: ").append(isMappingAddative)
                    .append(" auto logout time: ").append(autoLogoutTime)
                    .append(" aging time: ").append(agingTime)
                    .append(" manager: ").append(manager)
                    .append(" ")
                    .append(" convertErrors: ").append(convertErrorsResult)
                    .toString()
                    );
        }
        
        if (!isMappingAddative && (ips == null || ips.length == 0) && (vpns == null || vpns.length == 0)) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                logout(partyName, true, true, ips, masks, vpns, saveDB);
                return null;
            } catch(NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        long interm = System.currentTimeMillis();
        boolean[] partyWasCreated = new boolean[1];
        if (!skipNativeLogin) {
            success = directLinkMethods.loginWithVpn1(
                        partyName,
                        tunableNames, 
                        tunableValues,
                        ips, 
                        masks,
                        vpns,
                        applicativeState,
                        cpuPolicy,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAddative,
                        autoLogoutTime,
                        agingTime,
                        manager,
                        loginData.errorCodes,
                        loginData.pidsAffected,
                        loginData.valueIndexAffected,
                        loginData.actualSizes,
                        errorData,
                        partyWasCreated);
        }

        if (isDebugEnabled) {
            StringBuffer msg = new StringBuffer();
            if (!success) {
                msg = msg.append("Unable to call fastLogin method (success=false)");
            } else {
                msg = msg.append("fastLogin succeeded: ");
            }
            if ((errorData != null) && errorData.length>0) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        
        long end = System.currentTimeMillis();
        
        this.loginParamProcessTime += (interm - start);
        this.loginNativeProcessTime += (end - interm);
        this.loginStatsCnt++;
        
        this.loginCount.increaseCount();
        
        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        } else {
            if (success) {
                args = new Arguments();
                args.putArgument("errorCodes", loginData.errorCodes);
                args.putArgument("pidsAffected", loginData.pidsAffected);
                args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
                args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
        
                return args;
            } else {
                throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpn()"));
            }
        }
    }    
    
    /**
     * Same as the login above, but also passes extended (VSA) attributes to the native layer.
     * If the attribute arrays differ in length, the attributes are ignored.
     */
    public Arguments login(String partyName,
            String[] tunableNames,
            String[] tunableValues,
            String[] statNames,
            String[] statValues,
            int cpuPolicy,
            long[] ips,
            long[] masks,
            String[] vpns,
            byte[] applicativeState,
            boolean create,
            boolean staticParty,
            boolean saveDB,
            boolean isMappingAddative,
            long autoLogoutTime,
            long agingTime,
            int manager,
            boolean convertErrorsResult,
            long[] vsaCodeArray,
            long[] vsaVendorIdArray,
            byte[] vsaFlagsArray,
            byte[] vsaDataTypeArray,
            String[] vsaDataArray) throws MBeanException, ReflectionException, InstanceNotFoundException {

        // IPv4 login with optional VSA attributes: consistent arrays select loginWithVpnEsa1,
        // anything else loginWithVpn1. The invoke dispatcher and the benchmarks use this overload
        // for logins without redirection profiles.
        boolean isDebugEnabled = logcat.isDebugEnabled();
        if (isDebugEnabled) {
            logcat.debug("login of " + partyName);
        }
        Object[] errorData = new Object[1]; // contains string
        Arguments args;
        boolean success = true;

        loginCounter++;
        if (debugLogins) {
            if (skipAllLogin) {
                return null;
            }
            if (delayAllLogin) {
                try {
                    Thread.sleep(60000);
                } catch(Exception e) {
                }
            }
        }

        long start = System.currentTimeMillis();

        LoginData loginData = getOrCreateCurrentLoginDataFromTable();

        loginData.actualSizes[0] = 0;

        if (isDebugEnabled) {
            logcat.debug(
                new StringBuilder()
                    .append("calling login :")
                    .append(LINE_SEPARATOR)
                    .append(" name: ").append(partyName)
                    .append(" tuneables: ")
                        .append(stringArrayToString(tunableNames))
                        .append(" ")
                        .append(stringArrayToString(tunableValues))
                    .append(" meters: ")
                        .append(stringArrayToString(statNames))
                        .append(" ")
                        .append(stringArrayToString(statValues))
                    .append(" cpu: ").append(cpuPolicy)
                    .append(" ips: ").append(longArrayToString(ips))
                    .append(" masks: ").append(longArrayToString(masks))
                    .append(" vpns: ").append(ArrayUtilities.stringArrayToString(vpns, ","))
                    .append(" applicative state size: ").append(applicativeState != null ? Integer.toString(applicativeState.length) : "null")
                    .append(" create if not exist: ").append(create)
                    .append(" create static: ").append(staticParty)
                    .append(" save db: ").append(saveDB)
                    .append(" is mapping addative: ").append(isMappingAddative)
                    .append(" auto logout time: ").append(autoLogoutTime)
                    .append(" aging time: ").append(agingTime)
                    .append(" manager: ").append(manager)
                    .append(" ")
                    .append(" convertErrors: ").append(convertErrorsResult)
                    .append(" vsaCodeArray: ").append(longArrayToString(vsaCodeArray))
                    .append(" vsaVendorIdArray: ").append(longArrayToString(vsaVendorIdArray))
                    .append(" vsaFlagsArray: ").append(byteArrayToString(vsaFlagsArray))
                    .append(" vsaDataType: ").append(byteArrayToString(vsaDataTypeArray))
                    .append(" vsaDataArray: ").append(ArrayUtilities.stringArrayToString(vsaDataArray, ","))
                    .toString()
                    );
        }

        if (!isMappingAddative && (ips == null || ips.length == 0) && (vpns == null || vpns.length == 0)) {
            try {
                if (isDebugEnabled) {
                    logcat.debug("Login: logging out " + partyName + " because isMappingAddative is false and no mappings were passed");
                }
                logout(partyName, true, true, ips, masks, vpns, saveDB);
                return null;
            } catch(NativeMethodStatusFailException ex) {
                if (isDebugEnabled) {
                    logcat.debug("Login: logout with null mappings thrown NativeMethodStatusFailException " + ex.getMessage());
                }
                throw new MBeanException(ex);
            }
        }
        long interm = System.currentTimeMillis();
        boolean[] partyWasCreated = new boolean[1];
        if (!skipNativeLogin) {
            // Size of the VSA Parameter array
            int numOfVsaParameter = (vsaCodeArray != null)?vsaCodeArray.length:0;

            // Only lengths are compared, so vsaVendorIdArray, vsaDataTypeArray and vsaDataArray
            // must be non-null whenever vsaCodeArray is non-empty.
            if(numOfVsaParameter > 0 && ((numOfVsaParameter != vsaVendorIdArray.length) ||
                                (numOfVsaParameter != vsaDataTypeArray.length) ||
                                (numOfVsaParameter != vsaDataArray.length)))
            {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append("Length of the ExtendedAttributes Parameter array  is different. ");
                strBuilder.append("Ignoring ESA Parameter for the subscriber: ").append(partyName);
                logcat.warn(strBuilder.toString());
                numOfVsaParameter = 0;
            }

           if(numOfVsaParameter <= 0){
              if(isDebugEnabled ) {
                    logcat.debug(" calling loginWithVpn1 ...");
               }
               success = directLinkMethods.loginWithVpn1(
                        partyName,
                        tunableNames,
                        tunableValues,
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        cpuPolicy,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAddative,
                        autoLogoutTime,
                        agingTime,
                        manager,
                        loginData.errorCodes,
                        loginData.pidsAffected,
                        loginData.valueIndexAffected,
                        loginData.actualSizes,
                        errorData,
                        partyWasCreated);
           } else {
               if(isDebugEnabled) {
                   logcat.debug(" calling loginWithVpnEsa1 ...");
               }
               success = directLinkMethods.loginWithVpnEsa1(
                        partyName,
                        tunableNames,
                        tunableValues,
                        ips,
                        masks,
                        vpns,
                        applicativeState,
                        cpuPolicy,
                        false,
                        create,
                        staticParty,
                        saveDB,
                        isMappingAddative,
                        autoLogoutTime,
                        agingTime,
                        manager,
                        vsaCodeArray,
                        vsaVendorIdArray,
                        vsaFlagsArray,
                        vsaDataTypeArray,
                        vsaDataArray,
                        loginData.errorCodes,
                        loginData.pidsAffected,
                        loginData.valueIndexAffected,
                        loginData.actualSizes,
                        errorData,
                        partyWasCreated);
           }
        }

        if (isDebugEnabled) {
            StringBuffer msg = new StringBuffer();
            if (!success) {
                msg = msg.append("Unable to call loginWithVpnEsa method (success=false)");
            } else {
                msg = msg.append("login succeeded: ");
            }
            if ((errorData != null) && errorData.length>0) {
                msg = msg.append(", Error Data is: " + errorData[0]);
            }
            if ((loginData.actualSizes != null) && (loginData.actualSizes.length > 0)) {
                msg = msg.append(", Login Data size is: " + loginData.actualSizes[0]);
            }
            logcat.debug(msg);
        }
        
        long end = System.currentTimeMillis();

        this.loginParamProcessTime += (interm - start);
        this.loginNativeProcessTime += (end - interm);
        this.loginStatsCnt++;

        this.loginCount.increaseCount();

        if (convertErrorsResult) {
            return createLoginArguments(success, loginData, errorData);
        } else {
            if (success) {
                args = new Arguments();
                args.putArgument("errorCodes", loginData.errorCodes);
                args.putArgument("pidsAffected", loginData.pidsAffected);
                args.putArgument("valueIndexAffected", loginData.valueIndexAffected);
                args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));

                return args;
            } else {
                throw new MBeanException(new NativeMethodStatusFailException(errorData[0].toString(), null, null, null, "directLinkMethods.loginWithVpnEsa()"));
            }
        }
    }

   /**
    * Reacts only to SM clients. It looks the SM session up again by prefix because another SM
    * session may still be open; with none left it starts the link-failure countdown if the link
    * was up, and the configuration countdown in any case.
    */
   protected void connectionClosed(com.lorsaza.management.framework.rpc.events.RpcEvent event)
   {
      logcat.debug("connectionClosed called");
      if (event.clientName.startsWith("mcn.SM"))
      {
         // try to get the session
         try
         {
            // The lookup result replaces mcnSmSession even when null, so
            // canProcessNextNotification refuses notifications until an SM session is found again.
            mcnSmSession = (com.lorsaza.management.framework.rpc.ServerSession) getMBeanServer().invoke(com.lorsaza.management.common.MBeanNames.PRPC, "getSessionByClientNamePrefix", new Object[] {"mcn.SM"} , new String[] { "java.lang.String" });
            if (mcnSmSession != null)
               logcat.info("Switched subsctiber management notifications controller ("+mcnSmSession+')');
         }
         catch (Exception e)
         {
            logcat.error("Failed to get 'mcn.SM' session object from RPC server: ", e);
         }

         if (mcnSmSession == null)
         {
            if (isSMConnected)
            {
               logcat.debug("Connection to SM closed - starting failure countdown");
               startFailureCountdown();
            }

            logcat.debug("Connection to SM closed - starting controller countdown");
            startSmConfigurationTimer();
         }
         else
            logcat.debug("connectionClosed: found SM session - not starting failure & control countdown");            
      }
      else
         logcat.debug("Client "+event.clientName+" closed its connection to the agent");

   }
   
   /**
    * Normal and error closes are handled alike.
    */
   public void connectionClosedNormally(com.lorsaza.management.framework.rpc.events.RpcEvent event)
   {
      connectionClosed(event);
   }

   public void connectionClosedError(com.lorsaza.management.framework.rpc.events.RpcEvent event)
   {
      connectionClosed(event);
   }

   protected void buildDynamicMBeanInfo() {

      // Declares the attributes handled by getAttribute and setAttribute before the superclass
      // builds the MBean info; the three booleans after each description are readable, writable
      // and is-getter, as in the JMX MBeanAttributeInfo constructor.
      mBeanAttributes = new MBeanAttributeInfo[] {
         new MBeanAttributeInfo("NO_AUTO_SAVE", "long","The value need for saveDBInterval inorder to stop the autosave (counter or time).",true,false,false),
         new MBeanAttributeInfo("saveDBInterval", "long","The number of actions between saving the DB (note - unreleated to saveDBIntervallInMinutes).",true,true,false),
         new MBeanAttributeInfo("saveDBIntervalInMinutes", "long","The number of minutes between saves in the DB (note - unreleated to saveDBIntervall).",true,true,false),
         new MBeanAttributeInfo("saveDBCounter", "long","The number of actions from the last DB save.",true,false,false),
         new MBeanAttributeInfo("version", "java.lang.String", "the SMM agent version", true, false, false),
         new MBeanAttributeInfo("saveDBDate", "java.util.Date","the time and date of the last save",true,false,false),
         new MBeanAttributeInfo("BoxErrorCodes", "String[]","The recognized box error codes", true, false, false),
         new MBeanAttributeInfo("loginCount", "long","A counter of login operations",true,true,false),
         new MBeanAttributeInfo("logoutCount", "long","A counter of logout operations",true,true,false),
         new MBeanAttributeInfo("pullCount", "long","A counter of pull response operations",true,true,false),
         new MBeanAttributeInfo("stats.loginParamProcessTime", "long","A accumulation of login parameter processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.loginNativeProcessTime", "long","A accumulation of login native processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.loginStatsCnt", "long","A counter of login operations calculated in the stats.XXX parameters",true,false,false),
         new MBeanAttributeInfo("stats.ipv6LoginParamProcessTime", "long","A accumulation for IPv6 login parameter processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.ipv6LoginNativeProcessTime", "long","A accumulation for IPv6 login native processing time in milli",true,false,false),
         new MBeanAttributeInfo("stats.ipv6LoginStatsCnt", "long","A counter for IPv6 login operations calculated in the stats.XXX parameters",true,false,false),
         new MBeanAttributeInfo("skipNativeLogin", "boolean","skipNativeLogin",true,true,false),
         new MBeanAttributeInfo("skipAllLogin", "boolean","skipAllLogin",true,true,false),
         new MBeanAttributeInfo("delayAllLogin", "boolean","delayAllLogin",true,true,false),
         new MBeanAttributeInfo("onDropPullResponseMode", "boolean","Flag that defines whether to drop pull responses when in pull mode",true,true,false),
         new MBeanAttributeInfo("smMcnSessionExists", "boolean", "If session object of the connected SM is not null (sm connected)", true, false, false),
         new MBeanAttributeInfo("smMcnSessionInfo", "java.lang.String", "the session information", true, false, false),
         new MBeanAttributeInfo("smMcnSessionQueueLength", "int","Output queue length (to the SM)", true, false, false),
         new MBeanAttributeInfo("smMcnSessionQueueFull", "boolean","Output queue full flag", true, false, false),
         new MBeanAttributeInfo("isExternalPullRegistered","boolean","Is external pull registered", true, false, false),
         new MBeanAttributeInfo("config_entries", "String[]","Entries that configure the SCE", true, false, false),
         new MBeanAttributeInfo("pullMode", "boolean","Is SCE configured for pull mode", true, false, false),
         new MBeanAttributeInfo("canProcess", "String","SM&EP Controllers allow to process", true, false, false),	  
         new MBeanAttributeInfo("MANAGER_ID_SM", "int","Manager Id of the SM", true, false, false),
         new MBeanAttributeInfo("MANAGER_ID_CLI", "int","Manager Id of the CLI", true, false, false),
         new MBeanAttributeInfo("MANAGER_ID_DEFAULT", "int","Default manager Id", true, false, false),
         new MBeanAttributeInfo("MANAGER_NAME_DEFAULT", "String","Default manager name", true, false, false),
         new MBeanAttributeInfo("MANAGER_ID_SUPER", "int","Manager Id of the super", true, false, false)
     };

     super.buildDynamicMBeanInfo();
   }

   public Object getAttribute(String attribute_name) throws AttributeNotFoundException, MBeanException, ReflectionException {

     // Dispatches name by name; names not matched here fall through to the superclass. Counters
     // are returned as boxed snapshots read without locking.
     preGetAttribute(attribute_name);

      // Always 0, the NO_AUTO_SAVE value.
      if (attribute_name.equals("NO_AUTO_SAVE"))
         return new Integer(0);

      if (attribute_name.equals("saveDBInterval")) 
         return getSaveDBInterval();

      if (attribute_name.equals("saveDBIntervalInMinutes")) 
         return getSaveDBIntervalInMinutes();

      if (attribute_name.equals("saveDBCounter"))
         return getSaveDBActionsCounter();

      if (attribute_name.equals("saveDBDate"))
         return getSaveDBLastOperationTime();

      if (attribute_name.equals("version"))
         return getVersion();

      if (attribute_name.equals("BoxErrorCodes")) 
         return getBoxErrorCodes();

      if (attribute_name.equals("loginCount"))
      {
         return new Long(loginCounter);
      }

      if (attribute_name.equals("logoutCount"))
      {
         return new Long(logoutCounter);
      }

      if (attribute_name.equals("pullCount"))
      {
         return new Long(pullCounter);
      }

      /*
      *   Debug statistics
      */       
      if (attribute_name.equals("stats.loginParamProcessTime"))
         return new Long(loginParamProcessTime);

      if (attribute_name.equals("stats.loginNativeProcessTime"))
         return new Long(loginNativeProcessTime);

      if (attribute_name.equals("stats.loginStatsCnt"))
         return new Long(loginStatsCnt);

      if (attribute_name.equals("stats.ipv6LoginParamProcessTime"))
         return new Long(ipv6LoginParamProcessTime);

      if (attribute_name.equals("stats.ipv6LoginNativeProcessTime"))
         return new Long(ipv6LoginNativeProcessTime);

      if (attribute_name.equals("stats.ipv6LoginStatsCnt"))
         return new Long(ipv6LoginStatsCnt);

      if (attribute_name.equals("skipNativeLogin")) 
         return (skipNativeLogin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);      

      if (attribute_name.equals("skipAllLogin")) 
         return (skipAllLogin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);       

      if (attribute_name.equals("delayAllLogin")) 
         return (delayAllLogin ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);       

      if (attribute_name.equals("onDropPullResponseMode"))
      {
         return (onDropPullResponseMode ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      }

      if (attribute_name.equals("smMcnSessionInfo"))
      {
         // Client name, session name and peer address joined by colons, or N/A without a session.
         return (mcnSmSession != null ? mcnSmSession.getClientName()+':'+mcnSmSession.getName()+':'+mcnSmSession.getPeerAddress() : "N/A");
      }

      if (attribute_name.equals("smMcnSessionExists"))
      {
         return (mcnSmSession != null ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      }

      if (attribute_name.equals("smMcnSessionQueueLength"))
      {
         int l = (mcnSmSession != null ? mcnSmSession.getOutputQueueLength() : 0 );
         return new Integer(l);
      }

      if (attribute_name.equals("smMcnSessionQueueFull"))
      {
         boolean l = (mcnSmSession != null ? mcnSmSession.outputQueueFull() : false );
         return (l ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
      }
      if (attribute_name.equals("isExternalPullRegistered"))
         return (isExternalPullRegistered() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);

      if (attribute_name.equals("config_entries"))
         return getConfigurationEntries();         

      if (attribute_name.equals("pullMode"))
         return (onPullMode ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);         

      // Reports both controllers' readiness, for example "SM: true EP: false" when the external
      // pull queue is full.
      if (attribute_name.equals("canProcess") && attribute_name.equals("canProcess"))
	  {	  
         String str = "SM: "+canProcessNextNotification();
         if (isExternalPullRegistered()) 
         {
            str += " EP: "+externalPullController.canProcessNextNotification();
         } 

         return str;
	  }   

      if (attribute_name.equals("MANAGER_ID_SM"))
         return new Integer(smManagerId);
		 
      if (attribute_name.equals("MANAGER_ID_CLI"))
         return new Integer(cliManagerId);

      if (attribute_name.equals("MANAGER_ID_DEFAULT"))
         return new Integer(defaultManagerId);

      if (attribute_name.equals("MANAGER_NAME_DEFAULT"))
         return defaultManagerName; 

      if (attribute_name.equals("MANAGER_ID_DONT_CARE"))
         return new Integer(dontCareManagerId);		 

      if (attribute_name.equals("MANAGER_ID_SUPER"))
         return new Integer(superManagerId);
 
      return super.getAttribute(attribute_name);
   }

   public String[] getConfigurationEntries()
   {
      // Snapshot taken under the table lock, one line per client with its mode number and three
      // flags, for example "name: ExternalPull mode: 2 pull: true logout: false state: false".
      synchronized(sceCfgEntries)
      {
         java.util.Enumeration entries = sceCfgEntries.keys();
         int i = 0; String desc[] = new String[sceCfgEntries.size()];
         while(entries.hasMoreElements())
         {
            String name = (String) entries.nextElement();
            SceConfigurationEntry entry = (SceConfigurationEntry) sceCfgEntries.get(name);
            desc[i] = "name: "+name+" mode: "+entry.mode+" pull: "+entry.sendPullNotification+" logout: "+entry.sendLogoutNotification+" state: "+entry.sendLogoutStateNotification;
            logcat.debug("getConfigurationEntries: "+desc[i]); i++;
         }
         return desc;
      }
   }   

   public void setAttribute (Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

       // Writable attributes handled here; other names go to the superclass. The save and counter
       // attributes expect Long values and the flags Boolean ones, so a value of another type
       // throws ClassCastException.
       preSetAttribute(attribute);

       if (attribute.getName().equals("saveDBInterval")) { 
          setSaveDBInterval((Long)attribute.getValue());
          return;
       }

       if (attribute.getName().equals("saveDBIntervalInMinutes")) { 
          // Reschedules the timed save; see setSaveDBIntervalInMinutes for the accepted range.
          setSaveDBIntervalInMinutes((Long)attribute.getValue());
          return;
       }

       if (attribute.getName().equals("loginCount")) { 
          loginCounter = (Long) attribute.getValue();
          return;
       }

       if (attribute.getName().equals("logoutCount")) { 
          logoutCounter = (Long) attribute.getValue();
          return;
       }

       if (attribute.getName().equals("pullCount")) { 
          pullCounter = (Long) attribute.getValue();
          return;
       }

       if (attribute.getName().equals("skipNativeLogin")) { 
          skipNativeLogin = ((Boolean)attribute.getValue()).booleanValue();
          return;
       }      

       if (attribute.getName().equals("skipAllLogin")) { 
          skipAllLogin = ((Boolean)attribute.getValue()).booleanValue();
          // debugLogins records whether either test switch is on, so the login paths test one
          // flag.
          debugLogins = (skipAllLogin || delayAllLogin);
          return;
       }       

       if (attribute.getName().equals("delayAllLogin")) { 
          delayAllLogin = ((Boolean)attribute.getValue()).booleanValue();
          debugLogins = (skipAllLogin || delayAllLogin);
          return;
       }       

       if (attribute.getName().equals("onDropPullResponseMode")) { 
          setDropPullResponse(((Boolean)attribute.getValue()).booleanValue());
          return;
       }

       super.setAttribute(attribute);
   }

   /** callback method is called by the server control 
    * to allow the server to deallocate resources, discard not saved changes and 
    * reset itself to factory defaults.
    * -	Flush should NOT save anything
    * -	Flush should NOT remove database files
    */
   public void flushToDefaults() throws Exception
   {
       // Resets the counter-based save, drops the timed save task, registers the user-context task
       // again and discards every LoginData buffer; nothing is saved.
       _saveDBCounter = 0;
       _saveDBInterval = 0;
       
       if (_saveTaskStarted) removeSchedulerSaveTask();
       _saveDBIntervalInMinutes = 0;
       
       removeSchedulerUserContextTask();
       addSchedulerUserContextTask();
       // A later call creates its context's buffer again on demand.
       loginDataByUserContext.clear();
   }

   public String getVersion() {
      return "SmmAgent V1.0";
   }

   public void setSaveDBIntervalInMinutes(Long min)
   {
      try
      {
         // Accepts 0 (no timed save) or 1 and above; a negative value is rejected, but the
         // exception is caught and logged, so the caller sees no error and the old task stays.
         // Example: 15 removes a running task and schedules one with 15 as its interval.
         long minutes = min.longValue();
         if ((minutes < 1) && (minutes != 0))
            throw new IllegalArgumentException("interval given ["+minutes+"] is not in range (60>=minutes>=1");
         if (_saveTaskStarted)
            removeSchedulerSaveTask();
         addSchedulerSaveTask(minutes);
      }
      catch (Exception e)
      {
         logcat.error("setSaveDBIntervalInMinutes", e);
      }
   }

   public void saveDB() throws com.lorsaza.management.common.WrapperException
   {
      // The time is recorded before the SCE is asked to save the party DB, so saveDBDate changes
      // even if the save throws.
      _saveDBLastSaveDate = new java.util.Date();
      _seApi.savePartyDB();
   }

   public void userContextMaintenance() throws com.lorsaza.management.common.WrapperException
   {
      // Entry point for the scheduled user-context task.
      clearOldLoginData();
   }

   final void clearOldLoginData()
   {
       // Removes the buffers whose key is neither a valid user context, according to the user
       // manager, nor the name of a live thread group. Keys are collected first and removed
       // afterwards, so the table is not changed during the enumeration.
       java.util.Enumeration _enum = loginDataByUserContext.keys();
       java.util.ArrayList list = new java.util.ArrayList();
       synchronized (loginDataByUserContext)
        {
            while (_enum.hasMoreElements())
                {
                    Object context = _enum.nextElement();
                    if (!isUserContextValid(context) && !threadGroupExists(context.toString()))
                        list.add(context);   
                }
            int len = list.size();
            for (int i = 0; i <len; i++)
              loginDataByUserContext.remove(list.get(i));
        }
   }
   
   public int getNumOfCurrentLoginData()
   {
       return loginDataByUserContext.size();
   }

   public boolean isUserContextValid(Object context)
   {
      // Asks the user manager MBean whether the context is valid; any failure counts as invalid.
      try
      {
         Boolean b = (Boolean) getMBeanServer().invoke(com.lorsaza.management.common.MBeanNames.USER_MANAGER, "isContextValid", new Object[] {context} , new String[] { "java.lang.Object" });
         return  b.booleanValue();
      }
      catch (Exception e)
      {
         logcat.error(e,e);
         return false;
      }
   }
   
   public LoginData getOrCreateCurrentLoginDataFromTable()
   {
       // Chooses the key: the framework's current user context, else the thread group name, else
       // the fixed "UserContext". Callers with the same key share one buffer and therefore write
       // to the same arrays.
       Object userContext = getCurrentUserContext();
       if (userContext == null)
           userContext = Thread.currentThread().getThreadGroup().getName();
       if (userContext == null)
           userContext = "UserContext";
           
      LoginData loginData = (LoginData) loginDataByUserContext.get(userContext);
      if (loginData == null)
      {
         loginData = new LoginData();
         loginDataByUserContext.put(userContext, loginData);
      }
      return loginData;          
   }

   public Long getSaveDBIntervalInMinutes()
   {
      return new Long(_saveDBIntervalInMinutes);
   }

   public void setSaveDBInterval (Long interval) {
      long inter = interval.longValue();
      // Negative values are ignored; 0 switches counter-based saving off, and any accepted value
      // restarts the count.
      if (inter >= 0) 
      {
         _saveDBInterval = inter;
         _saveDBCounter = 0;
      }
   }

   public Long getSaveDBInterval () {
      return new Long(_saveDBInterval);
   }

   public Long getSaveDBActionsCounter () {
      return new Long(_saveDBCounter);
   }

   public final java.util.Date getSaveDBLastOperationTime()
   {
      return _saveDBLastSaveDate;
   }

   protected final boolean getSaveDB() {
      // Advances the counter on each call and answers true on every _saveDBInterval-th call, then
      // resets it and records the time. Example with interval 3: the calls return false, false,
      // true, then false again; with interval 0 it always returns false but keeps counting.
      _saveDBCounter++;
      // 0 != _saveDBInterval keeps the off setting from ever matching, since the counter is always
      // at least 0.
      if (_saveDBCounter >= _saveDBInterval && 0 != _saveDBInterval) { 
         _saveDBCounter = 0;
         _saveDBLastSaveDate = new java.util.Date();   
         return true;
      }
      return false;
   }

   protected final Arguments createLoginArguments(boolean success, LoginData loginData, Object[] errorData)
   {
      // Shared result builder: null when the native side wrote no error entries, otherwise the
      // codes and count (plus error data on failure) passed through formatLoginArguments, which
      // may still return null if every code is filtered out.
      boolean isDebugEnabled = logcat.isDebugEnabled();
      if (isDebugEnabled) logcat.debug("createLoginArguments: login succeeded - "+success);
      if (loginData.actualSizes[0] == 0)
      {
         if (isDebugEnabled) logcat.debug("createLoginArguments: returning null because there was no errors");
         return null; // no need to return arguments
      }
      Arguments args = new Arguments();
      args.putArgument("errorCodes", loginData.errorCodes);
      args.putArgument("actualSizes", new Long(loginData.actualSizes[0]));
      if (isDebugEnabled) logcat.debug("createLoginArguments: loginData.actualSizes[0] - "+loginData.actualSizes[0]);
      // Error data is added only when the native call failed, so successful logins never carry it
      // to the SM.
      if (success == false)
      {
         if (isDebugEnabled) logcat.debug("createLoginArguments: errorData[0] - "+errorData[0]);
         args.putArgument("errorData", errorData[0]);
      }
      args = formatLoginArguments(args, (int) loginData.actualSizes[0]);         
      return args;                  

   } 

   /**
    *    Used to execute a given number of logins
    */
   public long benchmarkLogin2(int numOfSubscribers, String tunableName, String tunableValue, boolean putNameInTunable) throws Exception
   {
      // Index 0 writes each subscriber's name into the single tunable when putNameInTunable is
      // set; -1 keeps the given value.
      return benchmarkLogin(numOfSubscribers, new String[] { tunableName }, new String[] { tunableValue }, (putNameInTunable ? 0 : -1));
   }                              

   /**
    *    Used to execute a given number of logins
    */
   public long benchmarkLogin(int numOfSubscribers, String[] tunableNames, String[] tunableValues, int indexOfName) throws Exception
   {
      // Addresses count up from the base with the full mask 0xffffffff; the first login uses the
      // base plus 1.
      long ips[] = new long[1]; ips[0] = 0xc0000f00L;
      long masks[] = new long[1]; masks[0] = 0xffffffffL;
      
      long startTime = System.currentTimeMillis();

      closeSubscriberNotifications(); // ensure nothing is done on the bulk since I'm not controlling it here.

      for (int i = 0; i < numOfSubscribers; i++)
      {
         String name = "bench"+i;
         ips[0]++;
         
         if (indexOfName != -1)
         {
            // Writes into the caller's array, so the last name stays in tunableValues afterwards.
            tunableValues[indexOfName] = name;   
         }

         // Additive, create-if-missing logins through the 23-argument overload, with errors
         // converted.
         login(name, tunableNames, tunableValues, null, null,  NO_CPU, ips, masks, null, new byte[0], true, false, getSaveDB(), true, 0L, 0L, smManagerId, true, (long[])null, (long[])null, (byte [])null, (byte [])null, (String[])null);
      }

      long value = System.currentTimeMillis() - startTime;
      return value;

   }

   public long benchmarkPullResponse(int numOfSubscribers, String tunableNames1, String tunableValues1, String tunableNames2, String tunableValues2) throws Exception
   {
      // Each iteration answers a pull for the temporary name "<address>@testGroup" with the new
      // name "responded<i>" through the 19-argument pull response, then moves on; the elapsed
      // milliseconds are returned.
      String tunableNames[] = new String[] { tunableNames1, tunableNames2 };
      String tunableValues[] = new String[] { tunableValues1, tunableValues2 };
      long ips[] = new long[1]; ips[0] = 0x0a000000L;
      long masks[] = new long[1]; masks[0] = 0xffffffffL;
      int vlans[] = new int[0];

      long startTime = System.currentTimeMillis();
      
      closeSubscriberNotifications(); // ensure nothing is done on the bulk since I'm not controlling it here.

      for (int i = 0; i < numOfSubscribers; i++)
      {
         String oldName = com.lorsaza.management.common.IPUtilities.ipLongToString(ips[0])+"@testGroup";
         String newName = "responded"+i;
         ips[0]++;
         pullResponse(oldName, newName, tunableNames, tunableValues, null, null, NO_CPU, ips, masks, 0L, null, new byte[0], true, smManagerId, (long[])null, (long[])null, (byte [])null, (byte [])null, (String[])null);            
      }

      long value = System.currentTimeMillis() - startTime;
      return value;
   }

	//For Storing the Predefined Managers ids
	public static int smManagerId = -1; 
	/**
	 * Filled from the native DB in postAllRegister and left at -1 if that read fails. Static, so
	 * all instances share the values read last.
	 */
	public static int cliManagerId = -1;
	public static int superManagerId = -1;
	public static int dontCareManagerId = -1;
	public static int defaultManagerId = -1; // Default

	/**
	 * Empty until postAllRegister reads it.
	 */
	public static String defaultManagerName = ""; // Primary manager name

	// Attribute names for the above manager values
	public static final String MANAGER_ID_SM_ATTR_NAME = "MANAGER_ID_SM";
	/**
	 * Attribute names that getAttribute answers; seUtilitiesLogin reads MANAGER_ID_SM by the same
	 * name written as a literal.
	 */
	public static final String MANAGER_ID_CLI_ATTR_NAME = "MANAGER_ID_CLI";
	public static final String MANAGER_SUPER_ID_ATTR_NAME = "MANAGER_ID_SUPER";
	public static final String MANAGER_DEFAULT_ID_ATTR_NAME = "MANAGER_ID_DEFAULT";
	public static final String MANAGER_DEFAULT_NAME_ATTR_NAME = "MANAGER_NAME_DEFAULT";
	public static final String MANAGER_DONT_CARE_ATTR_NAME = "MANAGER_ID_DONT_CARE";
	
	// These are common to all functionality
	public static final String ARGUMENTS_CLASS_NAME = "com.lorsaza.management.framework.functionality.Arguments";
	/**
	 * Signature for invoking functionality operations that take a single Arguments parameter.
	 */
	protected static final String[] FUNCTIONALITY_ARGS_SIGNATURE = new String[]{ARGUMENTS_CLASS_NAME};
	
	/* 
	 * Redundancy related constants
	*/
	public static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
	/**
	 * Native notification code that the redundancy manager enables; the name above is the matching
	 * notification type.
	 */
	public static final int REDUNDANCY_STATUS_CHANGED_NOTIF_CODE = 10043;
	/**
	 * DB keys read by RedundancyStateManager.init; their values become its status codes in this
	 * order.
	 */
	public static final String CONST_DB_STATUS_INIT = "CcConstDb.topology.redundancyStatusInit";
	public static final String CONST_DB_STATUS_ACTIVE = "CcConstDb.topology.redundancyStatusActive";
	public static final String CONST_DB_STATUS_STANDBY = "CcConstDb.topology.redundancyStatusStadnby";
	public static final String CONST_DB_STATUS_FAILURE = "CcConstDb.topology.redundancyStatusFailure";
	public static final String CONST_DB_STATUS_FORCE_FAILURE = "CcConstDb.topology.redundancyStatusForceFailure";
	public static final String CONST_DB_STATUS_STANDALONE = "CcConstDb.topology.redundancyStatusStandalone";
	public static final String CONST_DB_STATUS_HANDSHAKE_NE = "CcConstDb.topology.redundancyStatusHandshakeNe";
	public static final String CONST_DB_STATUS_CONFIG_MISMATCH = "CcConstDb.topology.redundancyStatusConfigMismatch";
	
	/**
	 * Indexes into CONST_DB_REDUNDANCY_STATUS_NAME and into the fetched status codes; they must
	 * stay aligned with the array order.
	 */
	public static final int CONST_DB_STATUS_INIT_INDEX = 0;
	public static final int CONST_DB_STATUS_ACTIVE_INDEX = 1;
	public static final int CONST_DB_STATUS_STANDBY_INDEX = 2;
	public static final int CONST_DB_STATUS_FAILURE_INDEX = 3;
	public static final int CONST_DB_STATUS_FORCE_FAILURE_INDEX = 4;
	public static final int CONST_DB_STATUS_STANDALONE_INDEX = 5;
	public static final int CONST_DB_STATUS_HANDSHAKE_NE_INDEX = 6;
	public static final int CONST_DB_STATUS_CONFIG_MISMATCH_INDEX = 7;
	public static final int REDUNDANCY_STATUS_NOT_INITILAIZED = -1;

	/**
	 * Order must match the *_INDEX constants above.
	 */
	public static final String[] CONST_DB_REDUNDANCY_STATUS_NAME = {CONST_DB_STATUS_INIT,CONST_DB_STATUS_ACTIVE,CONST_DB_STATUS_STANDBY,
					CONST_DB_STATUS_FAILURE,CONST_DB_STATUS_FORCE_FAILURE,CONST_DB_STATUS_STANDALONE,
					CONST_DB_STATUS_HANDSHAKE_NE,CONST_DB_STATUS_CONFIG_MISMATCH};
	/**
	 * Initialized by stateManager.init from postAllRegister; the delegating methods below read its
	 * state.
	 */
	RedundancyStateManager stateManager = new RedundancyStateManager();

    public boolean isRedundancyStatusActive(){
        return stateManager.isRedundancyStatusActive();
    }

    public int getRedundancyStatus(){
        return stateManager.getRedundancyStatus();
    }

    public int getExternalRedundancyStatus(){
        return(stateManager.getExternalRedundancyStatus());
    }

    public void handleRedundancyState(){
        stateManager.handleRedundancyState();
    }

    /** the local redundancy manager class.
     * listen to natives notification of status change and forward
     * notification to external SM Agents.
     */
    class RedundancyStateManager implements RpcNotificationListener{

        public String toString(){
            return(super.toString());
        }

        /** array of redundancy status codes.
         * initialized in the init method.
         * indexed with CONST_DB_REDUNDANCY_STATUS_NAME
         */
        int[] REDUNDANCY_STATUS_CODES = null;

        protected static final String REDUNDANCY_STATUS_CHANGED_NOTIFICATION = "ASYNC_redundancyStatusChanged";
        protected static final String REDUNDANCY_OLD_STATUS = "oldStatus";
        protected static final String REDUNDANCY_NEW_STATUS = "newStatus";

        /** the number of notification retries to be made */
        protected static final long MAX_RETRY = 3;
        /**
         * Starts at MAX_RETRY so the scheduled task sends nothing until a status change resets it
         * to 0. After a change the notification goes out three times: once immediately at 0, then
         * on the scheduled runs at 1 and 2.
         */
        long retryCounter = MAX_RETRY;

        protected static final String STATUS_CHANGE_NOTIFICATION_TASK_NAME = "SmmAgentMBean.status.changed";
        SmmAgentMBean smmAgent;

        /**
         * Last native status value; -1 until init reads the connection mode.
         */
        protected int internalRedundancyStatus = -1;

        /**
         * Active and standalone both count as active; the codes array must have been filled by
         * init first.
         */
        public boolean isRedundancyStatusActive(){
            return (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_ACTIVE_INDEX]) ||
                    (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_STANDALONE_INDEX]);
        }

        // maps the native status to the external one: 0 active, 1 stand-by, 2 unknown
        public int getExternalRedundancyStatus(){
            // Example: a status equal to the fetched ACTIVE code gives 0, the STANDALONE code
            // gives 1, and any other value, -1 before init included, gives 2.
            if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_ACTIVE_INDEX])
                return 0;
            else if (internalRedundancyStatus == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_STANDALONE_INDEX])
                return 1;
            else
                return 2;
        }

        /** send a sm.Notification while retries are left.
         * this method can be scheduled to run
         */
        public void handleRedundancyState(){
            // syncrhornized since used by scheduler
            synchronized(this){
                // sending the notification up to MAX_RETRY times
                if(retryCounter < MAX_RETRY){
                    // Type 0 with an "active" description when active or standalone, otherwise
                    // type 1; the external status travels as a separate field.
                    int  type = 1;
                    String description = "Agent redundancy state changed to not-active";

                    if(isRedundancyStatusActive()){
                        type = 0;
                        description = "Agent redundancy state changed to active";
                    }

                    int externalStatus = getExternalRedundancyStatus();
                    logcat.info("handleRedundancyState - sending notification - "+type+" "+description + " " + externalStatus+
                            " " + retryCounter);
                    Notification notification = new SmmAgentNotification( this, type, externalStatus, description, 0);
                    // Sent through SmmAgentMBean.sendNotification, which uses the current SM
                    // session.
                    sendNotification(notification);
                }

                // Incremented even when nothing is sent, so between changes it keeps growing past
                // MAX_RETRY.
                ++retryCounter;
            }
        }

        /** return the last received redundancy status from the native.
         */
        public final int getRedundancyStatus(){
            return internalRedundancyStatus;
        }

        /** start the manager.
         */
        public void init(SmmAgentMBean _smmAgent){
            // Enables the native status-change notification, listens for it on the functionality
            // MBean, fetches the numeric code of every status name, reads the current status and
            // schedules the retry task. A failure at any step is logged and the later steps are
            // skipped.
            logcat.debug("Initializing redundancy status");

            smmAgent = _smmAgent;

            try {
                // register to receive for internal native notifications
                _seApi.setNotificationStatus(
                        new int[] {REDUNDANCY_STATUS_CHANGED_NOTIF_CODE},
                        true);

                //The Functionality Notifications we are interested in
                getMBeanServer().addNotificationListener(
                        MBeanNames.FUNCTIONALITY,
                        this,
                        new FunctionalityNotificationFilter( new String[]{REDUNDANCY_STATUS_CHANGED_NOTIFICATION}),
                        null);

                // fetch all the status codes from the native.
                REDUNDANCY_STATUS_CODES =
                        new int[SmmAgentMBean.CONST_DB_REDUNDANCY_STATUS_NAME.length];

                for (int i = 0; i < SmmAgentMBean.CONST_DB_REDUNDANCY_STATUS_NAME.length; i++) {
                    String name = SmmAgentMBean.CONST_DB_REDUNDANCY_STATUS_NAME[i];
                    Arguments args = (Arguments)_seApi.dbGetInterface(name);
                    // Each DB value arrives as a string and is parsed; a non-numeric value ends
                    // init at this point.
                    REDUNDANCY_STATUS_CODES[i] =
                            Integer.parseInt((String)args.get("value"));
                    logcat.debug(REDUNDANCY_STATUS_CODES[i]+"");
                }

                // and get our so-far current status
                Arguments args = (Arguments)_seApi.getConnectionMode();
                // The connection mode reports the current status as an Integer under "status".
                internalRedundancyStatus = ((Integer)args.get("status")).intValue();
                logcat.debug("redundancy status = "+internalRedundancyStatus);

                addSchedulerTask();
            }
            catch(Exception ex) {
                logcat.error("Error occured when trying to initialize redundancy status", ex);
            }
        }

        /**
         * Return the array of notification types this listener is
         * interested in.
         */
        public String[]  getNotificationTypes(){
            return new String[]{REDUNDANCY_STATUS_CHANGED_NOTIFICATION};
        }

        /**
         * If this method returns true, the listener provided by the
         * listener descriptor is receiving all the notifications
         * delivered by the appropriate source, no matter it's type.
         */
        public boolean  getAllNotifications(){
            // Only the types returned by getNotificationTypes are delivered.
            return(false);
        }

        /**
         * Called to notify a listener of the notifications it is interested in.
         * @param notif The notif object.
         * @param handback The handback object.
         */
        public void  handleNotification(Notification notif, Object handback){
            // Maps the new native status onto the external 0/1/2 scale. If that differs from the
            // current external status, the retry counter is reset and the first notification is
            // sent at once; a change within the same external value only updates the stored
            // status.
            logcat.debug("in handleNotification");
            if (notif instanceof FunctionalityMBeanNotification){
                FunctionalityMBeanNotification notification = (FunctionalityMBeanNotification)notif;
                if (notification.getType().equals(REDUNDANCY_STATUS_CHANGED_NOTIFICATION)){
                    Long newStatus = (Long)notification.getArgument(REDUNDANCY_NEW_STATUS);
                    Long oldStatus = (Long)notification.getArgument(REDUNDANCY_OLD_STATUS);
                    int newStatusValue = newStatus.intValue();

                    logcat.info("redundancy state notification: new status = "+newStatus+", old status = "+oldStatus+
                            ", local status = " + SmmAgentMBean.this.stateManager.getRedundancyStatus());

                    // translate it into the external status
                    int newExternalStatus = 2;
                    if (newStatusValue == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_STANDALONE_INDEX])
                        newExternalStatus = 1;
                    else if (newStatusValue == REDUNDANCY_STATUS_CODES[CONST_DB_STATUS_ACTIVE_INDEX])
                        newExternalStatus = 0;

                    // synchronize the status change with the retry handling thread
                    synchronized(this){
                        // compare external - all internal values get mapped to external ones
                        int currentExternalStatus = getExternalRedundancyStatus();
                        // update the local status only after reading the current external one
                        internalRedundancyStatus = newStatusValue;

                        logcat.debug( "Current state - "+currentExternalStatus + "; new state -  " + newExternalStatus);
                        // Example: standby to failure maps 2 to 2, so nothing is sent; standby to
                        // active maps 2 to 0 and triggers a send.
                        if( currentExternalStatus != newExternalStatus) {
                            logcat.info("Agent redundancy state changed current - "+currentExternalStatus+
                                    " new" + newExternalStatus + "- resetting retry counter");
                            retryCounter = 0;
                            // Called while holding this lock; handleRedundancyState takes the same
                            // lock again, which Java monitors allow.
                            handleRedundancyState();
                        }
                    }
                }
            }
        }

        /** register method in scheduler.
         * the scheduled task calls handleRedundancyState periodically.
         */
        boolean addSchedulerTask(){
            // Replaces any earlier registration of the task and schedules handleRedundancyState on
            // this MBean's object name with 30L as the interval argument; returns false after
            // logging if scheduling fails.
            synchronized(this){
                try {
                    logcat.debug("adding scheduler aging task");
                    SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(getMBeanServer());

                    // remove any earlier registration of the task
                    try { scheduler.removeTask(STATUS_CHANGE_NOTIFICATION_TASK_NAME); } catch (Exception ex){/*do nothing*/}
                    scheduler.addTask(STATUS_CHANGE_NOTIFICATION_TASK_NAME, getObjectName().toString(), "handleRedundancyState",
                            new Object[] {}, new String[] {},
                            0, new Date(), 30L, 1, false,false);
                    return true;
                } catch (Exception e) {
                    logcat.error("Failed registering the " + getMBeanName() + " send-notification method in the scheduler",e);
                }
                return false;
            }
        }
    }

    /**
     * Receives the engage MBean's notifications registered without a filter; only the reload and
     * SM policy-change types, matched by prefix, read the add-on packages tunable again.
     */
    public void handleNotification(Notification notif, Object handback) {
        String notificationType = notif.getType();
        if (notificationType.startsWith("ASYNC_appConfigAppliedAfterReload") ||
                notificationType.startsWith("SM_PolicyChangeNotification")) {
            setAddonPackagesForSce();
        }
    }

    // send notifications using the session
    public void sendNotification(String sourceName, Notification notif) {
        // Implements the controller contract by forwarding through the SM session's notification
        // listener.
        mcnSmSession.getServerSessionNotificationListener().sendNotification(sourceName,notif);
    }

	protected static final String COMMA = ",";
	protected static final String WHITESPACE = " ";
	/**
	 * Used in the debug traces to separate the call header from its arguments.
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * {@inheritDoc}
     * <p/>
     * Login, logout and pull response operations are overloaded, so they are dispatched here by the number
     * of parameters (and, for logout, by the signature).
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        if (logcat.isDebugEnabled()) {
            String str = "";
            if (signature != null) {
                str = ArrayUtilities.stringArrayToString(signature, ",");
            }
            logcat.debug("invoke " + operationName + " signature: " +
                    str);
        }


        // ipv6Login: 10 parameters means no VSA, 15 adds the VSA arrays and 16 adds redirection
        // profiles; any other count falls through the later checks to the superclass.
        if (operationName.equals("ipv6Login")) {
            try {
                if (params.length == 10) {
                    return ipv6Login((String) params[0],
                            (String[]) params[1],
                            (String[]) params[2],
                            ((Integer) params[3]).intValue(),
                            (int[]) params[4],
                            (byte[]) params[5],
                            (byte[]) params[6],
                            ((Boolean) params[7]).booleanValue(),
                            ((Boolean) params[8]).booleanValue(),
                            ((Boolean) params[9]).booleanValue(), (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
                } else if (params.length == 15) {
                    return ipv6Login((String) params[0],
                            (String[]) params[1],
                            (String[]) params[2],
                            ((Integer) params[3]).intValue(),
                            (int[]) params[4],
                            (byte[]) params[5],
                            (byte[]) params[6],
                            ((Boolean) params[7]).booleanValue(),
                            ((Boolean) params[8]).booleanValue(),
                            ((Boolean) params[9]).booleanValue(),
                            (long[]) params[10],
                            (long[]) params[11],
                            (byte[]) params[12],
                            (byte[]) params[13],
                            (String[]) params[14]);
                } else if (params.length == 16) {
                    return ipv6Login((String) params[0],
                            (String[]) params[1],
                            (String[]) params[2],
                            ((Integer) params[3]).intValue(),
                            (int[]) params[4],
                            (byte[]) params[5],
                            (byte[]) params[6],
                            ((Boolean) params[7]).booleanValue(),
                            ((Boolean) params[8]).booleanValue(),
                            ((Boolean) params[9]).booleanValue(),
                            (long[]) params[10],
                            (long[]) params[11],
                            (byte[]) params[12],
                            (byte[]) params[13],
                            (String[]) params[14],
                            (int[]) params[15]);
                }
            } catch (Exception ex) {
                // Any failure, including a cast that does not fit the caller's parameters, is
                // wrapped in MBeanException.
                logcat.error("ipv6Login invoke failure :: " + (String) params[0], ex);
                throw new MBeanException(ex);
            }
        } else if (operationName.equals("ipv6Logout")) {
            try {
                // The flags are unboxed from Boolean, so a null flag throws and is wrapped in
                // MBeanException.
                ipv6Logout((String) params[0],
                        (Boolean) params[1],
                        (Boolean) params[2],
                        (int[]) params[3],
                        (byte[]) params[4]);
                return null;
            } catch (Exception ex) {
                logcat.error("ipv6Logout failure :: " + (String) params[0], ex);
                throw new MBeanException(ex);
            }
        } else if (operationName.equals("ipv6PullResponse")) {
            try {
                // ipv6PullResponse: 9, 14 or 15 parameters, for no VSA, VSA, and VSA plus
                // redirection profiles.
                if (params.length == 9) {
                    return ipv6PullResponse((String) params[0],
                            (String) params[1], // request id
                            (String[]) params[2],
                            (String[]) params[3], // missing entities
                            ((Integer) params[4]).intValue(), // timeout
                            (int[]) params[5],
                            (byte[]) params[6],
                            (byte[]) params[7],
                            ((Boolean) params[8]).booleanValue(), (long[]) null, (long[]) null, (byte[]) null, (byte[]) null, (String[]) null);
                } else if (params.length == 14) {
                    return ipv6PullResponse((String) params[0],
                            (String) params[1], // request id
                            (String[]) params[2],
                            (String[]) params[3], // missing entities
                            ((Integer) params[4]).intValue(), // timeout
                            (int[]) params[5],
                            (byte[]) params[6],
                            (byte[]) params[7],
                            ((Boolean) params[8]).booleanValue(),
                            (long[]) params[9],
                            (long[]) params[10],
                            (byte[]) params[11],
                            (byte[]) params[12],
                            (String[]) params[13]);
                } else if (params.length == 15) {
                    return ipv6PullResponse((String) params[0],
                            (String) params[1], // request id
                            (String[]) params[2],
                            (String[]) params[3], // missing entities
                            ((Integer) params[4]).intValue(), // timeout
                            (int[]) params[5],
                            (byte[]) params[6],
                            (byte[]) params[7],
                            ((Boolean) params[8]).booleanValue(),
                            (long[]) params[9],
                            (long[]) params[10],
                            (byte[]) params[11],
                            (byte[]) params[12],
                            (String[]) params[13],
                            (int[]) params[14]);
                }
            } catch (Exception ex) {
                logcat.error("ipv6 pull response failure of " + params[1] + " from " + params[0], ex);
                throw new MBeanException(ex);
            }
        }

        // ipv6LoginImport takes exactly 24 positional parameters; fewer throw
        // ArrayIndexOutOfBoundsException, which is wrapped in MBeanException.
        if (operationName.equals("ipv6LoginImport")) {
            try {
                return ipv6LoginImport((String) params[0],// user name 
                        (String[]) params[1],
                        (String[]) params[2],
                        (String[]) params[3],
                        (String[]) params[4],
                        (Integer) params[5],
                        (int[]) params[6],
                        (byte[]) params[7],
                        (String[]) params[8],
                        (byte[]) params[9],
                        (Boolean) params[10],
                        (Boolean) params[11],
                        (Boolean) params[12],
                        (Boolean) params[13],
                        (Long) params[14],
                        (Long) params[15],
                        (Integer) params[16],
                        (Boolean) params[17],
                        (String[]) params[18],
                        (long[]) params[19],
                        (long[]) params[20],
                        (byte[]) params[21],
                        (byte[]) params[22],
                        (String[]) params[23]);
            } catch (Exception ex) {
                logcat.error("ipv6Login failure :: " + (String) params[0], ex);
                throw new MBeanException(ex);
            }
        }


        // login is dispatched by count: 11 and 16 pass null meter arrays, 13 and 18 carry meters,
        // and 14 and 19 add redirection profiles. Every case takes saveDB from getSaveDB and uses
        // the SM manager id with converted errors.
        if (operationName.equals("login")) {
            final int LOGIN_WITHOUT_METERS = 11;
            final int LOGIN_WITH_NULL_METERS = 13;
            // Example: a 14-parameter call reaches the attribute-and-RP overload with null
            // attributes and params[13] as the profile ids.
            final int LOGIN_RP_WITH_NULL_METERS = 14;
            final int LOGIN_VSA_WITHOUT_METERS = 16;
            final int LOGIN_VSA_WITH_NULL_METERS = 18;
            final int LOGIN_VSA_RP_WITH_NULL_METERS = 19;

            try {
                switch (params.length) {
                    case LOGIN_WITHOUT_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) null,
                                (String[]) null,
                                ((Integer) params[3]).intValue(),
                                (long[]) params[4],
                                (long[]) params[5],
                                (String[]) params[6],
                                (byte[]) params[7],
                                ((Boolean) params[8]).booleanValue(),
                                ((Boolean) params[9]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[10]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) null,
                                (long[]) null,
                                (byte[]) null,
                                (byte[]) null,
                                (String[]) null);
                    case LOGIN_VSA_WITHOUT_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) null, (String[]) null, // ipv6 address
                                ((Integer) params[3]).intValue(),
                                (long[]) params[4],
                                (long[]) params[5],
                                (String[]) params[6],
                                (byte[]) params[7],
                                ((Boolean) params[8]).booleanValue(),
                                ((Boolean) params[9]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[10]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) params[11], //ipV6 vsa
                                (long[]) params[12], //ipV6 VSA Mask
                                (byte[]) params[13], // upload marking values
                                (byte[]) params[14], // download marking values
                                (String[]) params[15]); // port
                    case LOGIN_WITH_NULL_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) params[3], (String[]) params[4], // ipv6 address
                                ((Integer) params[5]).intValue(),
                                (long[]) params[6],
                                (long[]) params[7],
                                (String[]) params[8],
                                (byte[]) params[9],
                                ((Boolean) params[10]).booleanValue(),
                                ((Boolean) params[11]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[12]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) null,
                                (long[]) null,
                                (byte[]) null,
                                (byte[]) null,
                                (String[]) null);
                    case LOGIN_VSA_WITH_NULL_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) params[3], (String[]) params[4], // ipv6 address
                                ((Integer) params[5]).intValue(),
                                (long[]) params[6],
                                (long[]) params[7],
                                (String[]) params[8],
                                (byte[]) params[9],
                                ((Boolean) params[10]).booleanValue(),
                                ((Boolean) params[11]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[12]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (long[]) params[13],
                                (long[]) params[14],
                                (byte[]) params[15],
                                (byte[]) params[16],
                                (String[]) params[17]);
                    case LOGIN_RP_WITH_NULL_METERS:
                        return login((String) params[0],
                                (String[]) params[1],
                                (String[]) params[2],
                                (String[]) params[3], (String[]) params[4], // ipv6 address
                                ((Integer) params[5]).intValue(),
                                (long[]) params[6],
                                (long[]) params[7],
                                (String[]) params[8],
                                (byte[]) params[9],
                                ((Boolean) params[10]).booleanValue(),
                                ((Boolean) params[11]).booleanValue(),
                                getSaveDB(),
                                ((Boolean) params[12]).booleanValue(),
                                0, 0,
                                smManagerId,
                                true,
                                (String[]) null,
                                (int[]) params[13]);
                    case LOGIN_VSA_RP_WITH_NULL_METERS:
                        // A 19-parameter call with null profile ids returns nothing here, leaves
                        // the switch and ends in super.invoke.
                        if (params[18] != null) {
                            return login((String) params[0],
                                    (String[]) params[1],
                                    (String[]) params[2],
                                    (String[]) params[3], (String[]) params[4], // ipV6 address
                                    ((Integer) params[5]).intValue(),
                                    (long[]) params[6],
                                    (long[]) params[7],
                                    (String[]) params[8],
                                    (byte[]) params[9],
                                    ((Boolean) params[10]).booleanValue(),
                                    ((Boolean) params[11]).booleanValue(),
                                    getSaveDB(),
                                    ((Boolean) params[12]).booleanValue(),
                                    0, 0,
                                    smManagerId,
                                    true,
                                    (long[]) params[13],
                                    (long[]) params[14],
                                    (byte[]) params[15], // upload marking values
                                    (byte[]) params[16],  // download marking values
                                    (String[]) params[17], // ports
                                    (int[]) params[18]); // ipv6 prefixes
                        }

                }
            } catch (Exception ex) {
                logcat.error("login_" +
                        params.length +
                        " invoke failure", ex);
                throw new MBeanException(ex);
            }
        } else if (operationName.equals("logout")) {
            // logout takes 6 or 7 parameters, and the sixth signature type decides between VLAN
            // ids (int[]) and VPN names. The 7-parameter forms take saveDB from the caller, the
            // 6-parameter ones from getSaveDB; other counts reach the superclass.
            if (params.length == 6) {
                if (signature[5].equals(BaseApi.INT_ARRAY_CLASS_NAME)) {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (int[]) params[5]);
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_6 (auto save) invoke failure", e);
                        throw new MBeanException(e);
                    }
                } else {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (String[]) params[5]);
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_6 (with VPN) invoke failure", e);
                        throw new MBeanException(e);
                    }
                }
            } else if (params.length == 7) {
                if (signature[5].equals(BaseApi.INT_ARRAY_CLASS_NAME)) {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (int[]) params[5],
                                ((Boolean) params[6]).booleanValue());
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_7 (auto save) invoke failure", e);
                        throw new MBeanException(e);
                    }
                } else {
                    try {
                        logout((String) params[0],
                                ((Boolean) params[1]).booleanValue(),
                                ((Boolean) params[2]).booleanValue(),
                                (long[]) params[3],
                                (long[]) params[4],
                                (String[]) params[5],
                                ((Boolean) params[6]).booleanValue());
                        return null;
                    } catch (Exception e) {
                        logcat.error("logout_7 (with VPN) invoke failure", e);
                        throw new MBeanException(e);
                    }
                }
            }
        } else if (operationName.equals("pullResponse")) {
            // pullResponse follows the same count scheme: 9 and 14 have no meters, 12 and 17 carry
            // them, 13 and 18 add redirection profiles; each passes the SM manager id as owner, 0
            // as auto-logout time and no VPNs.
            final int PULLRESPONSE_WIHTOUT_METERS = 9;
            final int PULLRESPONSE_WITH_NULL_METERS = 12;
            final int PULLRESPONSE_RP_WITH_NULL_METERS = 13;
            final int PULLRESPONSE_VSA_WITHOUT_METERS = 14;
            final int PULLRESPONSE_VSA_WITH_NULL_METERS = 17;
            final int PULLRESPONSE_VSA_RP_WITH_NULL_METERS = 18;
            try {
                switch (params.length) {
                    case PULLRESPONSE_WIHTOUT_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) null, // missing ipv6 user sessions
                                (String[]) null, // missing ipv6 calling stations
                                ((Integer) params[4]).intValue(), // timeout
                                (long[]) params[5], // sessions ips
                                (long[]) params[6], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[7], // sessions prefixes
                                ((Boolean) params[8]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) null, // ipv6 address vsa
                                (long[]) null, // ipv6 mask vsa
                                (byte[]) null, // upload marking values
                                (byte[]) null, // download marking values
                                (String[]) null);

                    case PULLRESPONSE_VSA_WITHOUT_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) null, // missing ipv6 user sessions
                                (String[]) null, // missing ipv6 calling stations
                                ((Integer) params[4]).intValue(), // timeout
                                (long[]) params[5], // sessions ips
                                (long[]) params[6], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[7], // sessions prefixes
                                ((Boolean) params[8]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) params[9], // ipv6 address vsa
                                (long[]) params[10], // ipv6 mask vsa
                                (byte[]) params[11], // upload marking values
                                (byte[]) params[12], // download marking values
                                (String[]) params[13]); // missing ports

                    case PULLRESPONSE_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) null, // ipv6 address vsa
                                (long[]) null, // ipv6 mask vsa
                                (byte[]) null, // upload marking values
                                (byte[]) null, // download marking values
                                (String[]) null);

                    case PULLRESPONSE_VSA_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) params[12], // ipv6 address vsa
                                (long[]) params[13], // ipv6 mask vsa
                                (byte[]) params[14], // upload marking values
                                (byte[]) params[15], // download marking values
                                (String[]) params[16]); // ports

                    case PULLRESPONSE_RP_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) null, // ipv6 address vsa
                                (long[]) null, // ipv6 mask vsa
                                (byte[]) null, // upload marking values
                                (byte[]) null, // download marking values
                                (String[]) null, // ports
                                (int[]) params[12]); // ipv6 prefixes

                    case PULLRESPONSE_VSA_RP_WITH_NULL_METERS:
                        return pullResponse((String) params[0], // NAS Name
                                (String) params[1], // request id
                                (String[]) params[2], // missing user sessions
                                (String[]) params[3], // missing calling stations
                                (String[]) params[4], // missing ipv6 user sessions
                                (String[]) params[5], // missing ipv6 calling stations
                                ((Integer) params[6]).intValue(), // timeout
                                (long[]) params[7], // sessions ips
                                (long[]) params[8], // calling stations ips
                                0, // damReqId
                                (String[]) null, // sessions ipv6 addresses
                                (byte[]) params[10], // sessions prefixes
                                ((Boolean) params[11]).booleanValue(), // has more requests
                                smManagerId, // management session id for subscriber management application
                                (long[]) params[12], // ipv6 address vsa
                                (long[]) params[13], // ipv6 mask vsa
                                (byte[]) params[14], // upload marking values
                                (byte[]) params[15], // download marking values
                                (String[]) params[16], // ports
                                (int[]) params[17]); // ipv6 prefixes
                }
            } catch (Exception e) {
                logcat.error("pull response {" +
                        params.length + "} invoke failure", e);
                throw new MBeanException(e);
            }
        }

        // Platform queries answered from the static flags that postAllRegister sets.
        if (operationName.equals("isSCE8k")) {
            return isSCE8k();
        }
        if (operationName.equals("isSCE10k")) {
            return isSCE10k();
        }
        return super.invoke(operationName, params, signature);
    }

    /**
     * Logout the specified party from all of its loads and traffic classes on all vpns on all its ips.
     *
     * @param name                     String that is either party name, calling station id or external Id
     * @param removeParty              Remove the party from the global party container only if there are no members attached to it.
     * @param removeOnNoMoreMappings   Remove the party from the local party container store only if there are no other loads in the
     *                                 used-queues. This ensures that loads created statically on other loadIds will not be removed while sessions still exist.
     * @param ips                      Array of ips whose loads will be deleted
     * @param masks                    Array of ip masks
     * @param vpns                     Array of vpn names to logout the subscribers from
     * @throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
     */
    public void logout(String name,
                       boolean removeParty,
                       boolean removeOnNoMoreMappings,
                       long[] ips,
                       long[] masks,
                       String[] vpns) throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException {
        // Takes the save decision from getSaveDB; the 7-argument form below does the work.
        logout(name, removeParty, removeOnNoMoreMappings, ips, masks, vpns, getSaveDB());
    }

    /**
     * Logout the specified party from all of its loads and traffic classes on all vpns on all its ips.
     *
     * @param name                     String that is either party name, calling station id or external Id
     * @param removeParty              Remove the party from the global party container only if there are no members attached to it.
     * @param removeOnNoMoreMappings   Remove the party from the local party container store only if there are no other loads in the
     *                                 used-queues. This ensures that loads created statically on other loadIds will not be removed while sessions still exist.
     * @param ips                      Array of ips whose loads will be deleted
     * @param masks                    Array of ip masks
     * @param vlans                    Array of vlan ids to delete the subscribers from
     * @throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
     */
    public void logout(String name,
                       boolean removeParty,
                       boolean removeOnNoMoreMappings,
                       long[] ips,
                       long[] masks,
                       int[] vlans,
                       boolean saveDB) throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException {

        String[] vpnNames = null;
        long[] ipsToSend = ips;
        long[] masksToSend = masks;

        if (vlans != null && vlans.length > 0) { /* Ignore IPs: send a zero ip and mask per VLAN */
            // Example: vlans {10, 20} become the name array produced by intArrayToStringArray,
            // with ips and masks {0, 0}; the caller's addresses are not sent. With no VLANs the
            // addresses pass through and vpnNames stays null.
            vpnNames = ArrayUtilities.intArrayToStringArray(vlans);
            ipsToSend = new long[vlans.length];
            masksToSend = new long[vlans.length];
            for (int i = 0; i < vlans.length; i++) {
                ipsToSend[i] = 0;
                masksToSend[i] = 0;
            }
        }

        logout(name, removeParty, removeOnNoMoreMappings, ipsToSend, masksToSend, vpnNames, saveDB);
    }

    /**
     * Logout the specified party from all of its loads and traffic classes on all vpns on all its ips.
     *
     * @param name                     String that is either party name, calling station id or external Id
     * @param removeParty              Remove the party from the global party container only if there are no members attached to it.
     * @param removeOnNoMoreMappings   Remove the party from the local party container store only if there are no other loads in the
     *                                 used-queues. This ensures that loads created statically on other loadIds will not be removed while sessions still exist.
     * @param ips                      Array of ips whose loads will be deleted
     * @param masks                    Array of ip masks
     * @param vpns                     Array of vpn names to logout the subscribers from
     * @throws com.lorsaza.management.framework.functionality.NativeMethodStatusFailException
     */
    public void logout(String name,
                boolean removeParty,
                boolean removeOnNoMoreMappings,
                long[] ips,
                long[] masks,
                String[] vpns,
                boolean saveDB) throws NativeMethodStatusFailException {
        Object[] errorData = new Object[1];
        logoutCounter++;

        // removeParty is forced on when neither addresses nor VPNs are given, so a bare logout
        // removes the whole party. Example: null ips and an empty vpns array give true even when
        // removeParty is false.
        boolean _removeParty = removeParty || ((ips == null || ips.length == 0) &&
                (vpns == null || vpns.length == 0));

        // Nulls are replaced only after that decision, because the native call receives the arrays
        // themselves.
        ips = (ips == null ? EMPTY_LONG_A : ips);
        masks = (masks == null ? EMPTY_LONG_A : masks);
        vpns = (vpns == null ? EMPTY_STR_ARR : vpns);
        if (name == null) {
            name = "";
        }


        boolean[] partyWasRemoved = new boolean[1];
        boolean success;

        if (logcat.isDebugEnabled()) {
            logcat.debug("Calling direct link fast logout:" +
                    LINE_SEPARATOR +
                    " name: " +
                    name +
                    " removeParty: " +
                    removeParty +
                    " removeOnNoMoreMappings: " +
                    removeOnNoMoreMappings +
                    " ips: " +
                    longArrayToString(ips) + " (length: " + ips.length + ')' +
                    " masks: " +
                    longArrayToString(masks) + " (length: " + masks.length + ')' +
                    " vpns: " +
                    stringArrayToString(vpns) + " (length: " + vpns.length + ')' +
                    " save db: " + saveDB);
        }

        success = true;
        if (!skipNativeLogin) {
            success = directLinkMethods.logoutWithVpn(name, _removeParty, ips, masks, vpns,
                    saveDB,
                    removeOnNoMoreMappings,
                    smManagerId,
                    errorData,
                    partyWasRemoved);
        }

        // A failure throws with the native error data; logoutCount advances only on success, while
        // logoutCounter counted the attempt.
        if (!success) {
            throw new NativeMethodStatusFailException(errorData[0] + "", null, null, null, "directLinkMethods.logoutWithVpn(" + name + ",...)");
        }
        this.logoutCount.increaseCount();
    }
	
	// SCE platform flags, set in postAllRegister
	private static boolean _isSCE8k = false;
	/**
	 * After a recognised platform string at most one of the three flags is true; an unrecognised
	 * string clears all of them.
	 */
	private static boolean _isSCE10k = false;
	private static boolean _isvSCE = false;
        /**
         * Raw platform string, null until postAllRegister reads it.
         */
        private static String _platform = null;

	//Tunable to enable/disable AddOnPackages
	private static final String addonpackagesTunable[] = {
		"GT_addonpackageEnabled"
	};

	/**
	 * Process-wide add-on package switch, refreshed by setAddonPackagesForSce at registration and
	 * on reload or policy-change notifications.
	 */
	private static boolean addonPackagesEnabled = false;
	private static boolean DEFAULT_ADDONPACKAGESVALUE = false;

	/**
	 * Only the error-code map is created here; everything that needs the MBean server waits for
	 * postAllRegister.
	 */
	public SmmAgentMBean()
	{
		_errorCodesHash = Collections.synchronizedMap(new HashMap());
	}

	public SmmAgentMBean getReference()
	{
		return this;
	}
	
	public void stopMBean()
	{
		// Tears down the scheduled tasks, the SM link state, the SM controller, external pull and
		// the RPC event listener; an RPC removal failure is only logged.
		super.stopMBean();
		if (_saveTaskStarted)
		{
			removeSchedulerSaveTask();
		}
		removeSchedulerUserContextTask();
		if(isSMConnected)
		{
			// Marks the link down so the SCE and the user log are told before the MBean stops.
			smDisconnected();
		}
		deregisterSMNotificationsController(this, SM_RPC_CLIENT_NAME_PREFIX);
		if(isExternalPullRegistered())
		{
			unregisterExternalPull();
		}
		try
		{
			getEventManagerApi().removeEventListener(MBeanNames.PRPC, 0, 6, this);
		}
		catch(Throwable t)
		{
			logcat.error("could not remove listener from RPC",t);
		}
	}
	
	// Indicates whether the current SCE Platform is an SCE8000 or not
	public static boolean isSCE8k()
	{
		return _isSCE8k;
	}

	// Indicates whether the current SCE Platform is an SCE10000 or not
	public static boolean isSCE10k()
	{
		return _isSCE10k;
	}

	// Indicates whether the current SCE Platform is an vSCE or not
	public static boolean isvSCE()
	{
		return _isvSCE;
	}
	
	// Gets the current SCE Platform - if SCE platform is unknown then null is returned
	public static String getSCEPlatform()
	{
		return _platform;
	}
	
	public static boolean isAddOnPackagesEnabled()
	{
	    return addonPackagesEnabled;
	}

	public static void setAddonPackages(boolean enable)
	{
	    addonPackagesEnabled = enable;
	}

	public boolean setAddonPackagesForSce()
	{
		// Reads the add-on tunable from the SCE and stores its first value parsed as a boolean; a
		// null value array selects the default false, and a read failure leaves the old setting.
		// Returns the resulting setting.
		try
		{
			Arguments retArgs = (Arguments)_seApi.getTuneables(addonpackagesTunable);
			String[] retVals = (String[])retArgs.get("values");
			if(retVals != null)
			{
				for(int i=0; i< retVals.length; i++)
				{
					logcat.info("The addonpackages value in the SCE" +retVals[i]);
				}
				// new Boolean(String) is true only for "true", ignoring case, so for example "1"
				// switches add-on packages off.
				setAddonPackages(new Boolean(retVals[0]));
			}
			else
			{
				logcat.info("The addonpackages no value in the SCE");
				setAddonPackages(DEFAULT_ADDONPACKAGESVALUE);
			}
		}
		catch(WrapperException e)
		{
			logcat.error("SmmAgentMBean  ", e);
		}
		return isAddOnPackagesEnabled();
	}

	public void deregisterSubscriberManagerNotifCntrlr()
	{
		deregisterSMNotificationsController(this, SM_RPC_CLIENT_NAME_PREFIX);
	}

	public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController ctrl,
			String clientID)
	{
		try
		{
			// Only the controller object goes to the functionality MBean; clientID appears in the
			// log line alone.
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY, 
					"deregisterSMNotificationsController",
					new Object[]{ctrl},
					new String[]{"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController"});
			logcat.info("Unregistered subscriber notifications controller for " + clientID);
			return true;
		}
		catch(Exception e)
		{
			logcat.error("Error deregistering subscriber notifications controller", e);
		}
		return false;
	}

	public boolean registerSMNotificationsController(SubscriberManagementNotificationsController ctrl,
			String clientID)
	{
		try
		{
			// Registers the controller together with its client id; failures are logged and
			// reported as false.
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					"registerSMNotificationsController",
					new Object[]{ctrl, clientID},
					new String[]{"com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController", "java.lang.String"});
			logcat.info("Registered SM notifications controller for " + clientID);
			return true;
		}
		catch(Exception e)
		{
			logcat.error("Error registering subscriber notifications controller", e);
			return false;
		}
	}
	
	public void postAllRegister()
	{
		// Superclass registration first, then the API objects, since each later step calls into
		// them.
		super.postAllRegister();
		_seApi = (SEApiImpl)SEApiFactory.createSEApi(getMBeanServer());
		_schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
		_dlApi = new DirectLinkSEApi(new ProxyHandlerApiDispatcher(getMBeanServer()));
		directLinkMethods = NativeMethodsFactory.getDirectLinkNativeMethods();
		// Obtain pre-defined owner IDs
		try
		{
			// Manager ids come from the native DB as strings; if one read fails, the ids not yet
			// read stay at -1, which later calls then pass as the manager.
			Arguments ret = (Arguments)_seApi.dbGetInterface("CcDb.party.smOwnerId");
			smManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.cliOwnerId");
			cliManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.superOwnerId");
			superManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.dontcareOwnerId");
			dontCareManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.defaultScmpId");
			defaultManagerId = Integer.valueOf((String)(ret.get("value"))).intValue();
			// Manager name
			ret = (Arguments)_seApi.dbGetInterface("CcDb.party.defaultScmpName");
			defaultManagerName = (String)(ret.get("value"));
		}
		catch(Exception ex)
		{
			logcat.error("Failed to obtain pre-defined owner IDs - may not function properly", ex);
		}

		//find SCE Platform
		try
		{
			Arguments args = null;
			String scePlatform = "SCE8000";
			String scePlatform10k = "SCE10000";
			String vscePlatform = "vSCE";
			// Platform names are compared ignoring case; a result that is not an Arguments leaves
			// the flags as they were.
			Object obj = _seApi.getPlatform();
			if(obj != null && obj instanceof Arguments)
			{
				args = (Arguments)obj;
				_platform = args.getAsString("platform");
				if(scePlatform.equalsIgnoreCase(_platform))
				{
					_isSCE8k = true;
				}
				else if(scePlatform10k.equalsIgnoreCase(_platform))
				{
					_isSCE10k = true;
				}
				else if(vscePlatform.equalsIgnoreCase(_platform))
				{
					_isvSCE = true;
				}
				else
				{
					_isSCE8k = false;
					_isSCE10k = false;
					_isvSCE = false;
				}
			}
			logcat.info ("SCE Platform: " + args);
		}
		catch (Exception ex)
		{
			logcat.warn ("Unable to get SCE platform", ex);
		}
		try
		{
			// Failure to turn the notifications off logs an error and calls stopMBean; the method
			// then goes on with the steps below.
			closeSubscriberNotifications();
		}
		catch(WrapperException we)
		{
			logcat.error("Unable to close Subscribtion Notifications", we);
			stopMBean();
		}
		// Error codes are translated here, before any login result can be formatted.
		translateErrorCodes();
		// The interval is 0 on a fresh instance, so no save task is added until
		// setSaveDBIntervalInMinutes is called.
		addSchedulerSaveTask(_saveDBIntervalInMinutes);
		addSchedulerUserContextTask();
		try
		{
			// Subscribes to RPC connection events so that connectionEstablishedSuccessfully and
			// connectionClosed can track the SM session.
			getEventManagerApi().addEventListener(MBeanNames.PRPC, 0, 6, this, null);
		}
		catch(Throwable t)
		{
			logcat.fatal("could not register to listen to RPC events",t);
		}

		// Stats counters used by the login, logout, pull and external-operation paths.
		loginCount = new SyncStatsVar(STATS_LOGIN_COUNT);
		logoutCount = new SyncStatsVar(STATS_LOGOUT_COUNT);
		pullResponseCount = new SyncStatsVar(STATS_PULL_RESPONSE);
		vpnLoginCount = new SyncStatsVar(STATS_VPN_LOGIN_COUNT);
		vpnLogoutCount = new SyncStatsVar(STATS_VPN_LOGOUT_COUNT);
		externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
		externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);
		externalAutoLogoutsSent = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_SENT);
		externalAutoLogoutsDropped = new SyncStatsVar(STATS_EXTERNAL_AUTO_LOGOUTS_DROPPED);

		// set SCE-SM connection tolerance parameter
		try
		{
			// Passes slot 0 and timeout 15 to the functionality MBean as an Arguments object; a
			// failure is only logged.
			getMBeanServer().invoke(
					MBeanNames.FUNCTIONALITY,
					"LC_setSMFailureTimeout",
					new Object[]{ new Arguments(new String[]{"slot", "timeout"}, new Object[]{new Integer(0), new Integer(15)}) },
					new String[]{"com.lorsaza.management.framework.functionality.Arguments" });
		}
		catch(Throwable t)
		{
			logcat.error("could not set SCE-SM connection tolerance parameter");
		}
		registerLeaseExpireNotificationListener();
		//get the value of addonpackages from sce config mode. 
		setAddonPackagesForSce();
		registerPolicyApplyNotificationListener();
		// Redundancy tracking starts last, once the SE API exists.
		stateManager.init(this);
	}

	/**
	 * A failed connection attempt changes nothing; only established and closed connections update
	 * the SM state.
	 */
	public void connectionEstablishmentFailed(RpcEvent event)
	{
	}
	
	public void connectionEstablishedSuccessfully(RpcEvent event)
	{
		// A new SM session replaces any current one, with a warning naming both peers. The session
		// is looked up by its exact name, the configuration countdown is stopped and this MBean is
		// registered as the SM controller.
		if(event.clientName.startsWith(SM_RPC_CLIENT_NAME_PREFIX))
		{
			if(mcnSmSession != null)
			{
				logcat.warn("A second SM has connected to the SCE - " + event.ipAddress.toString() +
						". Current SM connected - " + mcnSmSession.getPeerAddress().toString() +
						". Switching to the second SM !!!!!");
			}
			try
			{
				mcnSmSession = (ServerSession)getMBeanServer().invoke(
						MBeanNames.PRPC,
						"getSessionByName", new Object[]{event.sessionName}, new String[]{"java.lang.String"}
				);
				logcat.info("Registered sucessfully for subscriber management " +
						"notifications controller (" + mcnSmSession + ':'  +event.sessionName + ')');
				// Stopping the countdown here keeps the SM configuration from being removed now
				// that an SM is back.
				stopSmConfigurationTimer();
				// Whether we are on PULL mode or not, we always register with the Functionality MBean to receive notifications
				registerSMNotificationsController(this, SM_CLIENT_NAME);
			}
			catch(Exception e)
			{
				logcat.error("Failed to get 'mcn.SM' session object (" + event.sessionName + ") from RPC server: ", e);
			}
		}
	}
}
