/*
 * Collects SCE devices from a selection of sites and devices and schedules one background job per
 * device that has a password. Each job opens a session, refuses two platform types, checks the
 * password, logs into the policy engine, retrieves the policy and opens it in an editor on the UI
 * thread. The selection comes from selectionChanged when run as an action, or from the
 * DeviceOnlineStatus singleton when run as a command. Each job's finally block logs out the engine
 * connection if one was made, or otherwise the session.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

public class RetrieveAction extends ActionDelegate implements IHandler {
	private static Category logcat = Category
			.getInstance(RetrieveAction.class);

	/**
	 * Last structured selection passed in by selectionChanged or execute; a non-structured
	 * selection sets it to null.
	 */
	ISelection selection;

	public RetrieveAction() {
	}

	public void runWithEvent(IAction action, Event event) {
		// The first element decides the whole run: if it is neither a site nor a device, nothing
		// happens, even when later elements are devices.
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (!isSite(obj) && !isSeDevice(obj))
			return;

		List seList = new ArrayList();
		// A site expands to all of its SE devices, so selecting a site and one of its devices adds
		// that device twice and gives it two jobs. Elements of other types are ignored.
		for (Iterator i = ((IStructuredSelection) selection).iterator(); i
				.hasNext();) {
			Object elem = i.next();

			if (isSeDevice(elem)) {
				seList.add(elem);
			} else if (isSite(elem)) {
				Site site = (Site) elem;
				List l = site.getSEDevices();
				for (int j = 0; j < l.size(); ++j) {
					seList.add(l.get(j));
				}
			}
		}

		if (seList.size() == 0) {
			logcat.debug("No SE elements to retrieve from");
			MessageDialog
					.openInformation(
							GuiUtils.getWorkbenchShell(),
							"Retrieve error",
							"Cannot retrieve - there are no SCE elements to retrieve from");
			return;
		}

		// if we get data only from 1 device - showPasswordDialog will be set
		// to true
		boolean showPasswordDialog = (seList.size() == 1);

		for (int i = 0; i < seList.size(); ++i) {
			final SEDevice dev = (SEDevice) seList.get(i);

			String jobName = "Retrieving service configuration from SCE "
					+ "\"" + dev.getName() + "\"";

			String userName = dev.getUserName();
			if (userName==null || userName.length()==0) {
				// The default user name serves the password lookup and the session below.
				userName = "admin";
			}
			final String password = PasswordAction.getDevicePassword(
					dev, showPasswordDialog, userName, "Retrieve");
			// A null password skips only this device; the remaining devices are still scheduled.
			if (password == null) {
				continue;
			}
			// Final copy so the anonymous job can use the user name, including the defaulted one.
			final String user = userName;
			Job job = new Job(jobName) {
				
				// Holds the text of the caught exception; both catch blocks set it.
				String resultErrorMessage = null;
				
				// Reads the job's in-dialog progress property; an absent property counts as not
				// modal.
				public boolean isModal(Job job) {
					Boolean isModal = (Boolean)job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
					if (isModal == null) {
						return false;
					}
					return isModal;
				}

				public IStatus run(final IProgressMonitor monitor) {
					Connection con = null;
					SessionObject se = null;
					try {  
						monitor.beginTask("Retrieving service configuration from " +dev.getAddress(), 4);
						String ip = dev.getAddress().toString();
						// Keeps only the text before the first slash, so "host/extra" becomes
						// "host"; text without a slash is used as it is.
						int pos = ip.indexOf("/");
						if(pos != -1)
						{
							ip = ip.substring(0,pos);
						}

						try {
							// connect
							status(monitor,"Connecting to SCE " +dev.getAddress() + " ...");
							se = ActionUtilities
									.getSessionObject("retrieve", ip, user,
											password);
							
							String platformInfo = SePlatformData
									.getPlatformDataFromSessionObject(se);
							// The SCE2000 and SCE1000 platforms are refused. The session is logged
							// out here, and the thrown ApplyException reaches the generic catch,
							// which returns an ERROR status.
							if (platformInfo.equals("SCE2000") || 
									platformInfo.equals("SCE1000")) {
								
									if (se!=null) {
										se.logout();
									}								  
									 throw new ApplyException
									 ("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");             
							}							
							
							status(monitor, "Validating password ...");
	
							// Only a session that is not already authenticated gets an explicit
							// password check against the device.
							if (!((RpcSessionObjectImpl)se).isAuthenticated()) {
								
								ActionUtilities.validateAdminPasswordInSe(dev,ip,password);																
							}						
							
							status(monitor, "Password is valid");
							// Cancellation is checked after each remote step; returning here still
							// runs the finally block, which logs out.
							if(monitor.isCanceled())
								return Status.CANCEL_STATUS;
							
							con = Engage.login(se);
							if(monitor.isCanceled())
								return Status.CANCEL_STATUS;
							monitor.worked(1);
							status(monitor, "Retrieving service configuration ...");
							
							// The reference device bandwidth is set from this session before the
							// policy is fetched.
							SePlatformData.setRefferenceDeviceBw(se);
							final Policy p = PolicyAPI.synchronizedRetrievePolicy(con);
							if(monitor.isCanceled())
								return Status.CANCEL_STATUS;
							monitor.worked(2);
							status(monitor, "Opening service configuration editor ...");
							// Records the source device address on the policy as a non-persistent
							// property.
							p.getCustomNonPersistentProperties().setProperty(
									"retreivedFromSce", ip);

							// syncExec makes the job wait until the editor has opened on the UI
							// thread. A failure there is only printed and does not change the
							// job's OK result.
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									try {
										EngagePlugin.getDefault()
												.getServConfViewManager()
												.showPolicyInNewEditor(p);
										monitor.worked(1);
										logcat.debug("Opening policy done");
									} catch (Exception e) {
										System.err
												.println("Failed to show policy in perspective");
										e.printStackTrace();
									}
								}
							});
	
						} catch (AuthenticationFailedException e) {
							resultErrorMessage = e.toString();
							System.err
									.println("Failed to authenticate username and password: ");
							e.printStackTrace();
	
							ConsolePlugin
									.getDefault()
									.writeErrorMessageToConsole(
											getName()
													+ ": Failed to authenticate username and password: "
													+ e.getMessage());
	
							PasswordAction.invalidateDevicePassword(dev, user,
									password);
	
							return new Status(
									IStatus.ERROR,
									"plugin-id",
									Status.OK,
									"Failed to authenticate username and password"
											+ e.getMessage(),
											e);
	
						} catch (Throwable e) {
							logcat.error(e, e);
							resultErrorMessage = e.toString();
	
							ConsolePlugin.getDefault()
									.writeErrorMessageToConsole(
											"Failed to retrieve: "
													+ e.getMessage());
	
							return new Status(IStatus.ERROR, "plugin-id",
									Status.OK,
									"Failed to retrieve: " + e.getMessage(), e);
	
						}
	
						monitor.worked(1);							
						if(monitor.isCanceled()){
							return Status.CANCEL_STATUS;
						}

						return Status.OK_STATUS;
					}
					finally{
						// When an engine connection exists, only the engine is logged out.
						// Otherwise the bare session is closed, and errors from that logout are
						// logged, not thrown.
						if(con != null)
							Engage.logout(con);
						else if(se != null) {
							try {
								se.logout();
							} catch (Exception e) {
								logcat.error(e, e);
							}
						}
						monitor.done();
						}
						
				}// end of run 
				
				// Shows a step both as the progress subtask and as an info line in the console.
				private void status(IProgressMonitor monitor, String msg) {
					monitor.subTask(msg);

					ConsolePlugin.getDefault().writeInfoMessageToConsole(msg);
				}
				
			};// end new job 
			
			// The listener only logs whether the job's result was OK.
			job.addJobChangeListener(new JobChangeAdapter() {
			      public void done(IJobChangeEvent event) {
			        if (event.getResult().isOK())
			        	logcat.debug("Job completed successfully");
			        else
			        	logcat.debug("Job did not complete successfully");
			      }			     
			    });
			
			// Eclipse does not run jobs with conflicting rules at the same time; this rule is
			// built from the device.
			job.setRule(new DeviceSchedulingRule(dev));
			job.schedule();			

		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			this.selection = null;
			return;
		}
		this.selection = selection;
	}

	private boolean isSeDevice(Object obj) {
		return obj instanceof SEDevice;
	}

	private boolean isSite(Object obj) {
		return obj instanceof Site;
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * Command path: takes the selection from the DeviceOnlineStatus singleton and passes a null
	 * action and event, which runWithEvent does not read.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		selection = DeviceOnlineStatus.getInstance().getSelection();
		runWithEvent(null, null);
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {

		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
