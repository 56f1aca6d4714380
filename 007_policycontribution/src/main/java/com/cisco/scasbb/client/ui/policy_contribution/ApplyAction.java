/*
 * Applies a chosen policy to one or more devices, each in its own background job. A selection of
 * devices and sites is flattened into a device list, and the user picks a policy.
 * applyPolicyToSeDevices then asks once about virtual-link rate limits and gets a password per
 * device. Every device that has a password gets a job, scheduled under a shared apply rule
 * combined with a per-device rule. The job opens a session, rejects two platform types, applies
 * the policy with preferences loaded from the bundle, and turns each failure into an error status
 * written to the console.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.ApplySchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.ConnectionFailedException;
import com.lorsaza.apps.engage.ElementManagementException;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.NotificationListener;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.apps.engage.policy.IgnoreFilterRuleArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;

public class ApplyAction extends ActionDelegate implements IHandler
	{
	private static final Category logcat = Category.getInstance(ApplyAction.class);

	/**
	 * Total units given to the progress monitor; this code itself reports only the first unit, on
	 * connecting.
	 */
	private static final int MAX_STEPS = 13;

	/**
	 * Last structured selection seen, or null after a non-structured one; runWithEvent reads it,
	 * and execute overwrites it first.
	 */
	ISelection selection;
	
	/**
	 * The listener only logs whether the finished job's status is OK; the job itself already
	 * writes error details to the console.
	 */
	private static JobChangeAdapter createApplyJobListener()
		{
		return new JobChangeAdapter()
			{
			@Override
			public void done(IJobChangeEvent event)
				{                                                   
				if (event.getResult().isOK())
					{
					logcat.debug("Job completed successfully");
					}
				else
					{
					logcat.debug("Job did not complete successfully");
					}
				}
			};
		}
	
	private static void performApplySingleDevice(String jobName, Policy policy, SEDevice dev, String username, String password, boolean forceVirtualLinksTemplateValues)
		{
		Job job = createApplyJob(jobName, policy, dev, username, password, forceVirtualLinksTemplateValues);
		job.addJobChangeListener(createApplyJobListener());
		// Marks the job as started by the user, so the workbench may show its progress to the
		// user.
		job.setUser(true);
	
		ISchedulingRule schedulingRule = null;
		// Combining with null yields the apply rule alone; the next line adds a per-device rule,
		// so the job starts only when no running job holds a rule that conflicts with either.
		schedulingRule = MultiRule.combine(ApplySchedulingRule.getInstance(), schedulingRule);
		schedulingRule = MultiRule.combine(new DeviceSchedulingRule(dev), schedulingRule);
		job.setRule(schedulingRule);
		job.schedule();
		}
	
	@SuppressWarnings("deprecation")
	protected static void applyPolicyToSeDevices(Object[] seList, Policy selectedPolicy)
		{

		if (selectedPolicy == null)
			{
			MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error", "Cannot apply - there is no Policy to apply");
			return;
			}
		
		Policy policy = selectedPolicy;
		
		if (seList.length == 0)
			{
			MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error", "Cannot apply - there are no SCE elements to apply to");
			return;
			}

		// Stays false unless the policy is in virtual-links mode and the user presses the reset
		// button.
		boolean forceVirtualLinksTemplateValues = false;
		if (policy.getPolicySettings().isVirtualLinksMode())
			{
			MessageDialog dialog = new MessageDialog(GuiUtils.getWorkbenchShell(), 
							"Apply Template rate limits to all Virtual Links?",
							null,
							"Do you want to reset all Virtual Links to the Template rate limits, or keep the current Virtual Link rate limits unchanged?" +
							"\n\nNote that you should choose to reset all Virtual Links to Template rate limits when you change the number of Global Controllers.",
							MessageDialog.WARNING,
							new String[] 
							    {
							    "&Reset all Virtual Links to Template rate limits",
							    "&Keep Virtual Link rate limits unchanged"
							    }, 
							1);
			// open returns the index of the pressed button; only the first button, reset, gives 0,
			// while keep (the default, index 1) or any other return leaves template values off.
			boolean applyTemplate = (dialog.open() == 0);
			if (applyTemplate)
				{
				forceVirtualLinksTemplateValues = true;
				}
			}
		// A password prompt is allowed only when exactly one device is targeted; with several
		// devices the prompt flag is passed as false for each of them.
		boolean showPasswordDialog = (seList.length == 1);
		for (int i = 0; i < seList.length; i++)
			{
			SEDevice dev = (SEDevice)seList[i];
			String jobName = "Applying service configuration at " + ActionUtilities.getDeviceDisplayName(dev);			       

			// default user name for the password prompt
			String userName = dev.getUserName();
			if (userName == null || userName.length() == 0)
				{
				userName = "admin";  
				}

			// A null password skips this device without any message, while the other devices still
			// get their jobs.
			String password = PasswordAction.getDevicePassword(dev, showPasswordDialog, userName, "Apply to SCE");

			if (password != null)
				{               	
				userName = dev.getUserName(); // only for login
				// Each device gets its own job, so failures are reported per device and do not
				// stop the others.
				performApplySingleDevice(jobName, policy, dev, userName, password, forceVirtualLinksTemplateValues);
				}
			}																										
		}

	/**
	 * Builds the job that performs one apply but does not schedule it; the caller sets its rule
	 * and listener.
	 */
	protected static Job createApplyJob(final String jobName, final Policy policy, final SEDevice dev, final String username, final String password, final boolean forceVirtualLinksTemplateValues)
		{

		return new Job(jobName)
			{
			public IStatus run(IProgressMonitor monitor)
				{
				// Registered before any work and removed in the finally block, so it holds this
				// job's monitor and the device address only while the job runs.
				NotificationListener engageEventMonitor = new EngageNotificationsToMonitorHandler(monitor, dev.getAddress().getAddress());
				Engage.addNotificationListener(engageEventMonitor);

				monitor.beginTask(getName(), MAX_STEPS);

				// Stays null until a Connection is built, so the finally block logs out only when
				// one exists.
				Connection connection = null;
				String ip = dev.getAddress().getAddress();
				
				try
					{

					// Cancellation is checked before connecting, after connecting and after the
					// apply; returning here still runs the finally block.
					if (monitor.isCanceled())
						{
						return Status.CANCEL_STATUS;
						}
					monitor.subTask(getName() + ": Connecting to element");
					ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Connecting to element");
					monitor.worked(1);
					
					SessionObject session = ActionUtilities.getSessionObject("apply", ip, username, password);
					String s = SePlatformData.getPlatformDataFromSessionObject(session);
					// A session on either of these two platform types is logged out, and the job
					// fails with the thrown message through the generic catch.
					if((s.equals("SCE2000"))||(s.equals("SCE1000")))
						{
						if (session != null) 
							session.logout();
								throw new Exception ("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
						}
					SePlatformData sePlatformData = SePlatformData.createFromSessionObject(session);
					sePlatformData.setUserName(username, ip);
					// For this platform type the operation timeout is read in minutes from a
					// plugin preference and converted to milliseconds, for example 30 minutes
					// gives 30*60*1000 = 1,800,000; the connection is then reset.
					if (sePlatformData.getPlatformType().equals("SCE8000")) 
						{
							int minutes = EngagePlugin.getDefault().getPluginPreferences().getInt("applyTimeout");
							((RpcSessionObjectImpl) session).setOperationTimeout(minutes*60*1000);
							session.resetConnection();
						}
					
					connection = new Connection(session);
					
					if (monitor.isCanceled())
						{
						return Status.CANCEL_STATUS;
						}
					
					// The file's values are loaded fresh for each job, and the force flag the user
					// chose overrides any value the file gives for this key.
					Properties preferences = loadApplyPreferences();
					preferences.setProperty("virtual.links.force.template", Boolean.toString(forceVirtualLinksTemplateValues));
					PolicyAPI.applyPolicy(connection, policy, preferences, getName() + ": ");
					
					logcat.debug("Device " + dev.toString() + "  Time " + System.currentTimeMillis());
					
					if (monitor.isCanceled())
						{
						return Status.CANCEL_STATUS;
						}
					
					ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": completed successfully");
					return Status.OK_STATUS;
					}
				catch(ApplyException e)
					{
					// validation exception handling 
					if(e.getApplyExceptionType() == 10)
						{
							// Both branches build the same kind of error status under the same
							// plugin id; only the message differs, pointing to the Problems View
							// instead of giving the exception text.
							String errorMessage = "Failed to apply service configuration at " +
							ActionUtilities.getDeviceDisplayName(dev) + ": " + " validation errors exist in the service configuration." +  
							" Errors are specified in the Problems View";
						
							logcat.error(Exceptions.getExceptionDumpString(e, false));
							ConsolePlugin.getDefault().writeErrorMessageToConsole(errorMessage);
							return new Status(IStatus.ERROR, "policy.contribution", IStatus.ERROR, errorMessage, e );
						}
					else
						{
							String errorMessage = "Failed to apply service configuration at "
												  + ActionUtilities.getDeviceDisplayName(dev) + ": "
												  + e.getMessage();
							
							logcat.error(Exceptions.getExceptionDumpString(e, false));
							ConsolePlugin.getDefault().writeErrorMessageToConsole(errorMessage);
							return new Status(IStatus.ERROR, "policy.contribution", IStatus.ERROR, errorMessage, e );
						}
						
					}
				catch (ConnectionFailedException e)
					{
					// For error type 4, the stored password for this device and user is
					// invalidated before the failure is reported.
					if (e.getErrorType() == 4)
						{
						PasswordAction.invalidateDevicePassword(dev, username, password);
						}
					
					String errorMessage = "Failed to apply service configuration at " +
											ActionUtilities.getDeviceDisplayName(dev) + ": " +
											e.getMessage();
					logcat.error(Exceptions.getExceptionDumpString(e, false));
					ConsolePlugin.getDefault().writeErrorMessageToConsole(errorMessage);
					return new Status(IStatus.ERROR, "plugin-id", 0, errorMessage, e);
					}
				catch (ElementManagementException e)
					{
					String errorMessage = "Failed to apply service configuration at " +
						ActionUtilities.getDeviceDisplayName(dev) + ": " +
						e.getMessage();
					logcat.error(Exceptions.getExceptionDumpString(e, false));
					ConsolePlugin.getDefault().writeErrorMessageToConsole(errorMessage);
					return new Status(IStatus.ERROR, "plugin-id", 0, errorMessage, e);
					}
				catch (Exception e)
					{
					// Catches everything else, including the platform rejection above and the
					// RuntimeException thrown when the preference file cannot be read.
					String errorMessage = "Failed to apply service configuration at " +
						ActionUtilities.getDeviceDisplayName(dev) + ": " +
						e.getMessage();
					logcat.error(Exceptions.getExceptionDumpString(e, false));
					ConsolePlugin.getDefault().writeErrorMessageToConsole(errorMessage);
					return new Status(IStatus.ERROR, "plugin-id", 0, errorMessage ,e);
					}
				finally
					{
					// Runs on success, cancel and every failure: logs out the connection if one
					// was made, ends the monitor and unregisters the notification listener.
					if (connection != null)
						{
						Engage.logout(connection);	
						}
					monitor.done();
					
					Engage.removeNotificationListener(engageEventMonitor);
					}
				}

			
			/** validate the ignore filter rules (no active IPv6 rule is allowed)
			 */
			public boolean validateIgnoreFilter(Policy policy)throws ApplyException
				{

				// Returns false at the first rule that is both IPv6 and active; a rule that cannot
				// be fetched is logged and skipped, and true means no rule matched.
				IgnoreFilterRuleArray ignoreFilterRuleArray = policy.getPolicySettings().getIgnoreFilterRuleList();
				for (int counter = 0; counter < ignoreFilterRuleArray.getSize(); counter++)
					{
					try
						{			
						IgnoreFilterRule ignoreRule = ignoreFilterRuleArray.getAt(counter);
						if(ignoreRule.isIpv6())
							{
							if(ignoreRule.isIsActive()) 
								{ // check ignore filter flag
									return false;
								}
							}
						}
					catch (ItemNotFoundException e)
						{
						logcat.error(e);
						e.printStackTrace();	
						}		
					}
				
				return true;
				}


			/** Apply configuration preferences values are loaded from external file
			 */
			private Properties loadApplyPreferences()
				{
				Properties preferences = new Properties();
				try
					{
					// The file is read from inside this plugin's bundle; an IOException becomes a
					// RuntimeException, which the job's generic catch turns into an error status.
					URL configURL = PolicyContribPlugin.getDefault().getBundle().getEntry("/config/engage.ini");
					InputStream propsStream = configURL.openStream();
					preferences.load(propsStream);
					propsStream.close();
					}
				catch (IOException e)
					{
					throw new RuntimeException(e);
					}
				return preferences;
				}
			};
		}

	public void runWithEvent(IAction action, Event event)
		{
		// Devices are taken as they are, sites are expanded into all their devices, and any other
		// element is ignored; no duplicates are removed, so a device selected together with its
		// site is listed twice.
		List seList = new ArrayList();
		Iterator selIter = ((IStructuredSelection)selection).iterator();
		while (selIter.hasNext())
			{
			Object elem = selIter.next();

			if (elem instanceof SEDevice)
				{
				seList.add(elem);
				}
			else if (elem instanceof Site)
				{
				List devices = ((Site)elem).getSEDevices();
				int max = devices.size();
				for (int i = 0; i < max; i++)
					{
					seList.add(devices.get(i));
					}
				}
			}

		Policy selectedPolicy = null;
		
		{
		ActivePolicyRetriever policyRetriever = new ActivePolicyRetriever();
		// With no policies open the user is told so; a cancelled choice returns quietly with only
		// a debug log.
		if (policyRetriever.hasActivePolicies() == false)
			{
			MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error", "Cannot apply - there is no Policy open in the Service Configuration Editor");
			return;
			}
		
		selectedPolicy =  policyRetriever.selectPolicy();
		
		if (selectedPolicy == null)
			{
			logcat.debug("Apply canceled");
			return;
			}
		}
		// An empty device list is passed on as it is, and applyPolicyToSeDevices then reports that
		// there is nothing to apply to.
		applyPolicyToSeDevices(seList.toArray(), selectedPolicy);

		}

	/**
	 * Only structured selections are kept, because runWithEvent iterates the selection as an
	 * IStructuredSelection.
	 */
	public void selectionChanged(IAction action, ISelection newSelection)
		{
		if (!(newSelection instanceof IStructuredSelection))
			{
			selection = null;
			return;
			}
		this.selection = newSelection;
		}

	public String toString()
		{
		return super.toString();
		}

	//From org.eclipse.core.commands.IHandler:  

	/**
	 * 
	 *  (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void addHandlerListener(IHandlerListener handlerListener)
		{
		//ignore this request
		}

	/**
	 * 
	 *  (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
		{
		// Takes the selection from the DeviceOnlineStatus instance rather than from
		// selectionChanged; runWithEvent ignores both of its arguments, so the null arguments
		// change nothing.
		this.selection = DeviceOnlineStatus.getInstance().getSelection();
		runWithEvent(null, null);
		return null;
		}

	/**
	 * 
	 *  (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isEnabled()
	 */
	public boolean isEnabled()
		{
		// The handler is always enabled and handled, so its command state never changes and the
		// listeners, which are ignored, need no events.
		return true;
		}

	/**
	 * 
	 *  (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#isHandled()
	 */
	public boolean isHandled()
		{
		return true;
		}

	/**
	 * 
	 *  (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
	 */
	public void removeHandlerListener(IHandlerListener handlerListener)
		{
		//ignore this request
		}
	}
