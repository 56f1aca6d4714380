/*
 * Starts traffic processing on a selected SCE device from a workbench action. selectionChanged
 * stores the selection and enables the action only when exactly one SEDevice is selected.
 * runWithEvent then asks for confirmation and a password on the UI thread for each selected
 * device, and schedules a background Job for it. The Job's run calls startSE, which opens a
 * management session, rejects SCE1000 and SCE2000 platforms, validates the password when needed,
 * invokes CARDS_SetEnabledCfg with TRUE and saves the configuration. Progress goes to the monitor
 * and the console plugin, and failures come back as ERROR statuses rather than thrown exceptions.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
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
import org.eclipse.ui.progress.IProgressConstants;

/**
 * The start device action
 */
public class StartDeviceAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Static log4j category shared by the jobs this class schedules and by their completion
	 * listener.
	 */
	private static Category logcat = Category.getInstance(StartDeviceAction.class);

	/**
	 * Set only by selectionChanged and null when the selection is not structured; runWithEvent
	 * casts it without a check, so it relies on a structured selection having been stored first.
	 */
	ISelection selection;

	public void init(IWorkbenchWindow window) {
	}

	public void runWithEvent(IAction action, Event event) {
		// The selection is copied into a list before any dialog opens; the loop handles several
		// devices, although selectionChanged enables the action for exactly one.
		Iterator<?> iter = ((IStructuredSelection) selection).iterator();
		ArrayList<Object> tempStartList = new ArrayList<Object>();
		while (iter.hasNext()) {
			tempStartList.add(iter.next());
		}
		for (int kk = 0; kk < tempStartList.size(); kk++) {
			final Device device = (Device) tempStartList.get(kk);
			final String jobName = "Starting Traffic Processing for SCE \"" + device.getName() + "\"";

			// Keeps the text before the first slash of the address string, so "a/b" becomes "a",
			// and a string with no slash is used whole; the result is both shown in the dialog and
			// used to connect.
			String aux = device.getAddress().toString();
			int pos = aux.indexOf("/");
			if (pos != -1)
				aux = aux.substring(0, pos);
			final String ip = aux;

			MessageBox mb = new MessageBox(GuiUtils.getWorkbenchShell(),
				SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
			mb.setMessage("Are you sure you want to start traffic processing for SCE " + device.getName() + "[" + ip + "] ?");
			mb.setText("Start Traffic Processing validation");
			// open blocks until the user answers; any answer but OK skips this device without
			// scheduling a job.
			int response = mb.open();

			if (response == SWT.OK) {
				String deviceUser = device.getUserName();
				// A missing or empty user name falls back to "admin" before the password prompt.
				if (deviceUser == null || deviceUser.length() == 0)
					deviceUser = "admin";
				String aux1 = PasswordAction.getDevicePassword(device, true, deviceUser, "Start Traffic Processing SCE");
				// A null password means no job for this device; continue moves on to the next
				// selected device.
				if (aux1 == null)
					continue;
				// The user name shown in the password prompt, including the "admin" fallback.
				final String user = deviceUser;
				// These finals are captured by the anonymous Job below, which runs later in the
				// background.
				final String password = aux1;
				Job job = new Job(jobName) {
					String resultErrorMessage = null;

					public IStatus run(IProgressMonitor monitor) {
						logcat.debug("Starting " + device.getName());
						try {
							// Four units are declared and startSE reports three with worked(1);
							// the finally's done closes the task on every path, including cancel
							// and errors.
							monitor.beginTask("Start ", 4);
							try {
								// Cancellation is checked only once, before connecting; a cancel
								// after this point is not seen.
								if (monitor.isCanceled())
									return Status.CANCEL_STATUS;

								IStatus status = null;

								// Only SEDevice instances are started; any other type yields an
								// ERROR status naming that type, without connecting.
								if (device instanceof SEDevice) {
									status = startSE(monitor, ip, device, user, password);
								} else {
									ConsolePlugin.getDefault().writeErrorMessageToConsole(
										getName() + ": Failed to  start - Starting "
											+ device.getTypeAsString() + " device is not supported");
									return new Status(
										IStatus.ERROR,
										"plugin-id",
										0,
										"Failed to  start - Starting "
											+ device.getTypeAsString()
											+ " device is not supported", null);
								}
								return status;
							} catch (AuthenticationFailedException ex) {
								// This catch must stay before the Throwable catch, since Java
								// rejects a subclass catch placed after its superclass; the
								// failing user and password are passed to invalidateDevicePassword
								// before the ERROR status is returned.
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
								// Every other failure ends here, including the ApplyException for
								// unsupported platforms; the status text uses getMessage, which
								// may be null.
								resultErrorMessage = ex.getMessage();
								if (resultErrorMessage == null)
									resultErrorMessage = ex.toString();
								ex.printStackTrace();
								ConsolePlugin.getDefault().writeErrorMessageToConsole(
									getName() + ": Failed to start : " + ex.getMessage());
								return new Status(IStatus.ERROR, "plugin-id", 0, "Failed to start : " + ex.getMessage(), ex);
							}
						} finally {
							monitor.done();
						}
					}

					// True only when the job's PROPERTY_IN_DIALOG property is set to true; a
					// missing property counts as false.
					public boolean isModal(Job job) {
						Boolean value = (Boolean) job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
						if (value == null)
							return false;
						return value.booleanValue();
					}

					// Runs the whole start sequence on one session; exceptions propagate to run,
					// which turns them into statuses.
					private IStatus startSE(IProgressMonitor monitor, String ip, Device device, String username, String password) throws Exception {
						monitor.subTask("Connecting to " + ip);
						ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Connecting to " + ip);
						monitor.worked(1);
						
						SessionObject so = null;
						try {
							// If this throws, so stays null and the finally does not log out.
							so = ActionUtilities.getSessionObject("start-action", ip, user, password);

							String platformstr = SePlatformData.getPlatformDataFromSessionObject(so);
							// Throwing here, after the session is open, still reaches the finally,
							// so the session is logged out before run reports the error.
							if (platformstr.equals("SCE2000") || platformstr.equals("SCE1000")) {
								throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
							}
							monitor.subTask("Validating password...");
							// The cast below assumes the session is an RpcSessionObjectImpl; any
							// other implementation throws ClassCastException, which run reports as
							// a start failure.
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Validating password");
						// validate only when the session is not
						// already authenticated, to avoid
						// authenticating twice.
							if (!((RpcSessionObjectImpl) so).isAuthenticated())
							//perform the authentication
								ActionUtilities.validateAdminPasswordInSe(device, ip, password);
								
							monitor.subTask("Password is valid");
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Password is valid");

							// Built on the same session, so the save below goes through the
							// session that the finally logs out.
							SEApi seApi = SEApiFactory.createSEApi(so);
							
							monitor.subTask("Starting the SCE");
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Starting the SCE");
							monitor.worked(1);
							
							// Passes Integer 0 and Boolean.TRUE, with a signature naming their
							// wrapper classes so the remote call can resolve the method;
							// StopDeviceAction makes the same call with FALSE.
							String methodName = "CARDS_SetEnabledCfg";
							Object[] params = {new Integer(0), Boolean.TRUE};
							String[] signature = {Integer.class.getName(), Boolean.class.getName()};

							so.invoke(MBeanNames.FUNCTIONALITY, methodName, params, signature);
					
							monitor.subTask("Saving configuration in the SCE");
							ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Saving configuration in the SCE");
							monitor.worked(1);
							
							// Runs only after invoke returns normally; if invoke throws, nothing
							// is saved and the error reaches run.
							seApi.saveGeneralConfigurationData();
						} finally {
							if (so != null) {
								so.logout();
							}
						}
						return Status.OK_STATUS;
					}
				};
				// The listener only logs the outcome at debug level; getResult is the status that
				// run returned.
				job.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						if (event.getResult().isOK())
							logcat.debug("Job completed successfully");
						else
							logcat.debug("Job did not complete successfully");
					}
				});

				// Marks the job as user-initiated so the platform shows its progress; schedule
				// returns at once, so runWithEvent finishes before the device is started.
				job.setUser(true);
				job.schedule();
			}
		}
	}

	/**
	 * Enables the action only for exactly one SEDevice: an empty selection stays disabled, a
	 * non-SEDevice disables it and stops, and a second SEDevice makes i reach 2 and disables it.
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
