/*
 * Stops traffic processing on a selected SCE device from a workbench action. selectionChanged
 * stores the selection and enables the action only when exactly one SEDevice is selected.
 * runWithEvent then confirms with the user and gets a password on the UI thread for each selected
 * device, and schedules a background Job for it. The Job's run calls stopSE, which opens a
 * management session, rejects SCE1000 and SCE2000 platforms, validates the password when needed,
 * invokes CARDS_SetEnabledCfg with FALSE and saves the configuration. Failures are written to the
 * console and returned as ERROR statuses.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The Stop Device Action.
 */
public class StopDeviceAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Static log4j category shared by the scheduled jobs and their completion listener.
	 */
	private static Category logcat = Category.getInstance(StopDeviceAction.class);

	/**
	 * Set only by selectionChanged and null for a non-structured selection; runWithEvent casts it
	 * unchecked, so a structured selection must have been stored first.
	 */
	ISelection selection;

	public void init(IWorkbenchWindow window) {
	}

	public void runWithEvent(IAction action, Event event) {
		// The selection is copied into a list before any dialog opens; the loop allows several
		// devices, though selectionChanged enables the action for exactly one.
		Iterator<?> iter = ((IStructuredSelection) selection).iterator();
		ArrayList<Object> tempStopList = new ArrayList<Object>();
		while (iter.hasNext()) {
			tempStopList.add(iter.next());
		}
		for (int kk = 0; kk < tempStopList.size(); kk++) {
			final Device device = (Device) tempStopList.get(kk);
			final String jobName = "Stopping Traffic Processing for SCE \"" + device.getName() + "\"";

			// Keeps the text before the first slash, so "a/b" becomes "a"; with no slash the whole
			// string is the host used for both the dialog and the connection.
			String aux = device.getAddress().toString();
			int pos = aux.indexOf("/");
			if (pos != -1)
				aux = aux.substring(0, pos);
			final String ip = aux;

			MessageBox mb = new MessageBox(GuiUtils.getWorkbenchShell(),
				SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
			mb.setMessage("Are you sure you want to stop traffic processing for SCE " + device.getName() + "[" + ip + "] ?");
			mb.setText("Stop Traffic Processing validation");
			// open blocks until the user answers; anything but OK skips this device with no job.
			int response = mb.open();

			if (response == SWT.OK) {
				String deviceUser = device.getUserName();
				// A missing or empty user name falls back to "admin" before the password prompt.
				if (deviceUser == null || deviceUser.length() == 0)
					deviceUser = "admin";
				String aux1 = PasswordAction.getDevicePassword(device, true, deviceUser, "Stop Traffic Processing SCE");
				// A null password skips this device and continues with the next one.
				if (aux1 == null)
					continue;
				// The user name shown in the password prompt, including the "admin" fallback.
				final String user = deviceUser;
				// These finals are captured by the anonymous Job, which runs later in the
				// background.
				final String password = aux1;
				Job job = new Job(jobName) {
					String resultErrorMessage = null;

					public IStatus run(IProgressMonitor monitor) {
						logcat.debug("Stopping " + device.getName());
						Connection con = null;
						try {
							// Four units are declared, stopSE reports three, and done in the
							// finally ends the task on every path.
							monitor.beginTask("Stop ", 4);
							try {
								// Cancellation is checked only here, before any connection is
								// made.
								if (monitor.isCanceled())
									return Status.CANCEL_STATUS;
								IStatus status = null;
								// Non-SEDevice types produce an ERROR status naming the type,
								// without connecting.
								if (device instanceof SEDevice) {
									status = stopSE(monitor, ip, device, user, password);
								} else {
									ConsolePlugin.getDefault().writeErrorMessageToConsole(
										getName() + ": Failed to  stop element - Stopping "
											+ device.getTypeAsString() + " device is not supported");
									return new Status(
										IStatus.ERROR,
										"plugin-id",
										0,
										"Failed to  stop element - Stopping "
											+ device.getTypeAsString()
											+ " device is not supported", null);
								}

								return status;
							} catch (AuthenticationFailedException ex) {
								// Must precede the Throwable catch, as Java rejects a subclass
								// catch after its superclass; the rejected user and password go to
								// invalidateDevicePassword before the ERROR status is built.
								resultErrorMessage = ex.toString();
								System.err.println("Failed to authenticate username and password: ");
								ex.printStackTrace();
								ConsolePlugin.getDefault().writeErrorMessageToConsole(
									getName() + ": Failed to authenticate username and password: " + ex.getMessage());
								PasswordAction.invalidateDevicePassword(device, user, password);
								return new Status(
									IStatus.ERROR,
									"plugin-id",
									0,
									"Failed to authenticate username and password" + ex.getMessage(), ex);
							} catch (Throwable ex) {
								// All other failures land here, including the unsupported-platform
								// ApplyException; getMessage may be null in the status text.
								resultErrorMessage = ex.getMessage();
								if (resultErrorMessage == null)
									resultErrorMessage = ex.toString();
								// This action also prints a line to standard error before the
								// stack trace.
								System.err.println("Failed to stop : ");
								ex.printStackTrace();
								ConsolePlugin.getDefault().writeErrorMessageToConsole(
									getName() + ": Failed to stop : " + ex.getMessage());
								return new Status(IStatus.ERROR, "plugin-id", 0, "Failed to stop : " + ex.getMessage(), ex);
							}
						} finally {
							if (con != null)
								Engage.logout(con);
							monitor.done();
						}
					}

					// Performs the whole stop sequence on one session and lets exceptions
					// propagate to run.
					private IStatus stopSE(IProgressMonitor monitor, String ip, Device device, String username, String password) throws Exception {
						monitor.subTask("Connecting to " + ip);
						ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Connecting to " + ip);
						monitor.worked(1);

						SessionObject so = null;
						try {
							// If this throws, so stays null and no logout is attempted.
							so = ActionUtilities.getSessionObject("stop-action", ip, user, password);

							String platformstr = SePlatformData.getPlatformDataFromSessionObject(so);
							// Thrown after the session opens, so the finally still logs out before
							// run reports the error.
							if (platformstr.equals("SCE2000") || platformstr.equals("SCE1000")) {
								throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
							}

							monitor.subTask("Validating password...");
							// The cast below requires an RpcSessionObjectImpl session; any other
							// implementation throws ClassCastException, reported as a stop
							// failure.
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Validating password");
							// validate only when the session is not
							// already authenticated, to avoid
							// authenticating twice.
							if (!((RpcSessionObjectImpl) so).isAuthenticated())
							//perform the authentication
								ActionUtilities.validateAdminPasswordInSe(device, ip, password);

							monitor.subTask("Password is valid");
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Password is valid");

							SEApi seApi = SEApiFactory.createSEApi(so);
							
							monitor.subTask("Stopping the SCE");
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Stopping the SCE");
							monitor.worked(1);
							
							String methodName = "CARDS_SetEnabledCfg";
							// Integer 0 and Boolean.FALSE, with wrapper class names as the
							// signature; StartDeviceAction sends TRUE in the same call.
							Object[] params = {new Integer(0), Boolean.FALSE};
							String[] signature = {Integer.class.getName(), Boolean.class.getName()};

							so.invoke(MBeanNames.FUNCTIONALITY, methodName, params, signature);

							monitor.subTask("Saving configuration in the SCE");
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Saving configuration in the SCE");
							monitor.worked(1);
							
							// Reached only if invoke returned normally; a failed invoke saves
							// nothing.
							seApi.saveGeneralConfigurationData();
						} finally {
							if (so != null) {
								so.logout();
							}
						}
						return Status.OK_STATUS;
					}

				};
				// Logs the result of run at debug level only.
				job.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						if (event.getResult().isOK())
							logcat.debug("Job completed successfully");
						else
							logcat.debug("Job did not complete successfully");
					}
				});
				// A user job whose progress the platform shows; schedule returns immediately, so
				// the device stops after runWithEvent has returned.
				job.setUser(true);
				job.schedule();
			}
		}
	}

	/**
	 * Enabled only for exactly one SEDevice: empty stays disabled, a non-SEDevice disables and
	 * breaks, and a second SEDevice brings i to 2 and disables it.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			this.selection = null;
			action.setEnabled(false);
		} else {
			this.selection = selection;
			IStructuredSelection structSel = (IStructuredSelection) selection;
			Iterator<?> iter = structSel.iterator();
			int i = 0;
			// Starting disabled keeps an empty selection disabled after the loop.
			action.setEnabled(false);
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (!(obj instanceof SEDevice)) {
					action.setEnabled(false);
					break;
				}
				action.setEnabled(true);
				i++;
				if (i > 1) {
					action.setEnabled(false);
					break;
				}
			}
		}
	}
}
