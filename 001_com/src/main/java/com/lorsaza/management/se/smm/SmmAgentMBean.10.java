package com.lorsaza.management.se.smm;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.CountdownTimer;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.framework.rpc.ServerSession;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.se.cli.CliCommand;
import com.lorsaza.management.se.cli.CliCommandInfo;
import com.lorsaza.management.se.cli.CliFeedbackWriter;
import com.lorsaza.management.se.cli.CliInvokeCommand;
import com.lorsaza.management.se.cli.CliParticipant;
import com.lorsaza.management.se.cli.CliSessionInfo;

import java.util.ArrayList;
import java.util.Date;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.log4j.Logger;

public class SmmAgentMBean extends ExtendedMBean implements FlushToDefaultsSupport, CliParticipant, RpcConnectionEventListener,
	NotificationListener, SubscriberManagementNotificationsController
{

	protected synchronized void startSmConfigurationTimer()
	{
		// Only one countdown runs at a time; a second call while it is pending leaves the original
		// deadline unchanged.
		if (smConfigurationTimer == null)
		{
			logcat.info("startSmConfigurationTimer:: creating timer for SM: " + new Date(System.currentTimeMillis()));
			Runnable dorun = new Runnable()
			{
				public void run()
				{
					// The timer thread locks the MBean itself, the same monitor as the
					// synchronized start method, so a start call cannot interleave with the expiry
					// handling.
					synchronized(SmmAgentMBean.this)
					{
						// Re-checked under the lock because the field may have been cleared after
						// the countdown fired.
						if (smConfigurationTimer != null)
						{
							smConfigurationTimer.requestStop();
							logcat.warn("SM configuration timeout expired(no SM session found). " + LINE_SEPARATOR + 
								"Removing SM controller and configuration entry " + "from the SCE: " + new Date(System.currentTimeMillis()));
							// Cleared before the cleanup so a later start call creates a fresh
							// timer instead of logging that one is already running.
							smConfigurationTimer = null;

							ServerSession smSession = getSmSession();
							// The SM controller and its configuration entry are removed only when
							// no open SM session exists at expiry; a live session keeps them.
							if (smSession == null || smSession.isClosed())
							{
								//remove sm controller and configuration entry from SCE configuration:
								deregisterSMNotificationsController(SmmAgentMBean.this, "SM");
								try
								{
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
			// Timeout is in milliseconds: 300000 is 5 minutes, and a failure timeout of 600
			// seconds gives 600000.
			smConfigurationTimer = new CountdownTimer(timeout, dorun, "SMControllerTimer");
		} else
		{
			logcat.debug("start controller countdown called when already running");
		}
	}

	public boolean canProcessNextNotification()
	{
		// Integer math for "queue under 95% full": length*100 < size*95, e.g. size 1000 allows up
		// to 949 queued items. Returns false while there is no MCN SM session, so notifications
		// are held back until one exists.
		return (mcnSmSession != null && mcnSmSession.getOutputQueueLength()*100 < mcnSmSession.getOutputQueueSize()*95);
	}

	synchronized void addSchedulerSaveTask(long intervalInMinultes)
	{
		// An interval of zero schedules no save task, but zero is still stored as the current
		// interval.
		if (intervalInMinultes != 0)
		{
			try
			{
				// The task name is the key removeSchedulerSaveTask uses; both must stay the same
				// string.
				_schedulerApi.addTask("subscriber_mbean_task.saveDB", "SE:name=SmmAgent", "saveDB", new Object[0], new String[0], 0, 
					new Date(), intervalInMinultes, 2, true, false);
				_saveTaskStarted = true;
			}
			catch ( WrapperException e )
			{
				logcat.error("addSchedulerSaveTask:: Failed adding task ", e);
			}
		}

		// Stored even when adding the task failed, so the interval can differ from what is
		// actually scheduled.
		_saveDBIntervalInMinutes = intervalInMinultes;
	}

	synchronized void addSchedulerUserContextTask()
	{
		try
		{
			// Runs every 5 minutes under a fixed name that removeSchedulerUserContextTask uses to
			// find it.
			_schedulerApi.addTask("subscriber_mbean_task.userContextMaintenance", "SE:name=SmmAgent", "userContextMaintenance", new Object[0],
				new String[0], 0, new Date(), 5L, 2, true, false);
		}
		catch ( WrapperException e )
		{
			logcat.error("addSchedulerUserContextTask:: Failed adding task ", e);
		}
	}

	void removeSchedulerSaveTask()
	{
		try
		{
			_schedulerApi.removeTask("subscriber_mbean_task.saveDB");
		}
		catch ( WrapperException e ) {
			logcat.error("Failed removing save task", e);
		}
		// Marked stopped even when removal threw.
		_saveTaskStarted = false;
	}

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

	protected boolean isSolEntity()
	{
		// Starts empty so a failed attribute read counts as a non-SOL entity instead of throwing
		// on startsWith.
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
		// SOL entities keep this setting in table 1, all others in table 2; the timeout line is
		// written only for the matching table, no domain, and a value other than the unset marker
		// -1.
		int configTable = isSolEntity() ? 1 : 2;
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
		this.setFailureTimeoutToDefault();
	}

	protected static final boolean threadGroupExists(String name)
	{
		try
		{
			// Climbs to the root group so enumerate with recursion sees every thread group in the
			// JVM.
			ThreadGroup g = Thread.currentThread().getThreadGroup();
			while(g.getParent() != null) g = g.getParent();
			// The 20 spare slots allow for groups created between counting and enumerating;
			// enumerate drops any beyond the array length.
			ThreadGroup[] groups = new ThreadGroup[g.activeGroupCount() + 20];
			g.enumerate(groups, true);
			for(int i = 0 ; i < groups.length ; i++)
				if(groups[i] != null)
					if(name.equals(groups[i].getName())) return true;
		} catch (Throwable t) { logcat.error("could not get groups", t); }
		// Also false when enumeration threw.
		return false;
	}

	protected class LoginData
	{
		public String toString() {return super.toString();}

		public long actualSizes[] = new long[1], errorCodes[] = new long[1024];
		public long pidsAffected[] = new long[1024],
		valueIndexAffected[] = new long[1024];
	}

	public class CliDropPullResponse implements CliCommand
	{
		public CliDropPullResponse() {}
		public String toString() {return super.toString();}
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			setDropPullResponse(true);
		}
	}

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
			// The shown state is the inverse of the drop flag: dropping responses means handling
			// is "off".
			String mode = (onDropPullResponseMode) ? "off" : "on";
			writer.write("handle-pull-response is " + mode + '\n');
		}
	}

	public class CliSendPullRequest implements CliCommand
	{
		public CliSendPullRequest() {}
		public String toString() { return super.toString(); }
		public void execute(MBeanServer mbeanServer, String[] tokens, CliSessionInfo sessionInfo, CliFeedbackWriter writer)
		{
			// Token positions follow the command word list: index 4 is the value after "first-ip"
			// and 6 the value after "number".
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
				writer.writeln("Invalid value " + ipStr + " for IP address.");
				// Invalid input only writes feedback and returns; nothing is invoked.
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
				// Invocation failures are logged only; the CLI user gets no message.
				logcat.error("Error occured when trying to activate sendMultipleSubscriberPullNotification: ", e);
			}
		}
	}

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
			// Prefix length used when the address is given without a "/prefix" part.
			short prefixLen = 64;
			// Get address
			try
			{
				// parse a string which can be either 'address' or 'address/prefix'
				int pos = ipStr.indexOf('/');
				// A slash at index 0 has no address before it, so that string goes to the
				// non-prefix parser.
				if (pos > 0)
				{
					long[][] ipv6array = IPV6Utilities.getIPv6StringAsLong(ipStr);
					// Of the parsed result only the first entry is used: two address halves plus
					// the prefix length.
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

	public CliCommandInfo[] getCliCommands()
	{
		boolean isSol = isSolEntity();

		// The system property lets the leading command word differ from "subscriber"; every
		// command built here uses the same value.
		String CLI_SUBSCRIBER_STR = System.getProperty("com.lanravo.sce.cli.subscriberString", "subscriber");
		ArrayList cliCmds = new ArrayList();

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

		// SOL entities also get copies of both timeout commands registered in table 1, plus a show
		// command without the interface linecard path.
		if (isSol)
		{
			try
			{
				// Cloned so the copies can be retargeted to table 1 without changing the originals
				// already added.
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

		// The typed array is needed because the raw list otherwise returns Object[].
		return (CliCommandInfo[]) cliCmds.toArray(new CliCommandInfo[cliCmds.size()]);
	}

	//PULL-Request related:
	protected boolean onDropPullResponseMode = false;
	protected final void setDropPullResponse(boolean value) {this.onDropPullResponseMode = value;}

	ServerSession mcnSmSession = null;

	protected SchedulerApi _schedulerApi = null;
	protected long _saveDBIntervalInMinutes = 0;
	boolean _saveTaskStarted = false;

	protected static Logger logcat = Logger.getLogger(SmmAgentMBean.class);

	/**
	 * -1 means no timeout was set, and dumpConfiguration then writes nothing.
	 */
	protected int smDisconnectTimeout = -1;

	protected CountdownTimer smConfigurationTimer = null;	//timer that removes the SM controller when no SM session is found

	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

	class LeaseExpireController implements SubscriberManagementNotificationsController
	{
		/**
		 * Always accepts, so lease expiry notifications are never held back.
		 */
		public boolean canProcessNextNotification() {return true;}

		public void sendNotification(String sourceMBean, Notification _notification)
		{
			// Other notification types are ignored.
			if (_notification.getType().equals("ASYNC_partyAddrLeaseTimeExpired"))
			{
				FunctionalityMBeanNotification notification = 
					(FunctionalityMBeanNotification) _notification;
				try 
				{
					// Any missing or mistyped argument throws and is logged, and the logout is not
					// attempted.
					long ip = ((Long)notification.getArgument("ipAddress")).longValue();
					long mask = ((Long)notification.getArgument("ipMask")).longValue();
					String subName = (String) notification.getArgument("partyName");
					//logout existing user session:
					logout(subName, false, true, new long[]{ip},new long[]{mask},new String[]{});
				} catch (Exception except) {
					logcat.error("Cannot create/send external auto logout operation", except);
				}
			}
		}
	}
}
