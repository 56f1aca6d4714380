/*
 * For each device in the current structured selection, asks for a password and schedules a
 * user-visible background Job that logs in to the device and opens a detached info view for it.
 * The device's type picks the path: CM, SE and SM devices each have their own session factory,
 * password check and view launcher, and any other type ends in an ERROR status. View creation runs
 * on the UI thread through Display.syncExec. The runnables report failure by appending false to a
 * StringBuffer, which the job reads afterwards. The static DeviceOnlineStatus.counter gives each
 * opened view its secondary id, so repeated runs open separate view instances. runWithEvent relies
 * on selectionChanged having stored a structured selection first.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.CMOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.SCEOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.SMOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.dataprovider.CMInfoDataProvider;
import com.cisco.scasbb.dataprovider.SCEInfoDataProvider;
import com.cisco.scasbb.dataprovider.SMInfoDataProvider;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SePlatformData;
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
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPartReference;

public class GetInfoAction extends ActionDelegate {
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Shared by the jobs and by the static view launchers for debug and error logging.
	 */
	private static Category logcat = Category
			.getInstance(ResetAction.class);
	/**
	 * Last selection handed over by selectionChanged, or null when it was not structured;
	 * runWithEvent casts it without a check, and the SCE launcher passes it on to its view.
	 */
	private ISelection selection;
	/**
	 * Written by the CM view runnable with the active page, so its error path can hide a view it
	 * already opened; as an instance field it is shared by all jobs of this action.
	 */
	private WorkbenchPage page;

	public void runWithEvent(IAction action, Event event) {

		IStructuredSelection slctn = (IStructuredSelection) selection;

		// The selection is copied into a list first and then walked by index below.
		Iterator currentIterator = slctn.iterator();
		ArrayList deviceToRefresh = new ArrayList();
		Object currentObject;

		while (currentIterator.hasNext()) {
			currentObject = currentIterator.next();
			deviceToRefresh.add(currentObject);

		}

		final int deviceListSize=deviceToRefresh.size();
		for(int i=0;i<deviceListSize;i++){
		currentObject=deviceToRefresh.get(i);
		// Every selected element must be a Device: the cast throws ClassCastException for anything
		// else, which ends the loop before later devices are handled.
		final Device device=(Device)currentObject;
		String userName = device.getUserName();
		// A missing or empty user name falls back to a per-type default: admin in general,
		// replaced by a fixed name for SM devices and by another for CM devices.
		if (userName == null || userName.length() == 0) {
			userName = "admin";
			if(device instanceof SMDevice)
				userName = "lorsaza";
			if(device instanceof CMDevice)
				userName = "scmscm";
		}
		final String password = PasswordAction.getDevicePassword(device, true,
				userName, "Extract info");
		// A null password skips only this device, and the loop goes on with the next one.
		if (password == null
				)
			continue;
				
		 // The job logs in with the user name picked above, the same one used for the password
		 // prompt.
		 final String user=userName;
		
		final String jobName = "Extracting info from "
		+ ActionUtilities.getDeviceDisplayName(device);
		String aAddress = device.getAddress().toString();
		
		
		int pos = aAddress.indexOf("/");
		if (pos != -1) {
			aAddress = aAddress.substring(0, pos);
		}

		final String ip = aAddress;

		// Each device gets its own Job. run chooses the branch by device type and returns the
		// status of the matching info method, and the three helpers below share the captured
		// device, ip, user and password.
		Job job = new Job(jobName) {
			public IStatus run(IProgressMonitor monitor) {
				logcat.debug( getName() );
				SessionObject session = null;
			
				try {
				    monitor.beginTask("Extracting info ", 5);
					try {
						// Cancellation is checked only here, before any login; once a session is
						// opened the job runs to the end.
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;
						IStatus st = null;

						// The instanceof tests run in the order CM, SE, SM, and each matching
						// branch returns, so a device reaches the unsupported-type message only
						// when it matches none of them.
						if (device instanceof CMDevice) {
							session = ActionUtilities.getCMSessionObject(
									"extract-info", ip, user,
									password);
							// The session must be an RpcSessionObjectImpl or the cast throws; when
							// it reports no authentication, the type-specific validate call runs,
							// and any exception it throws lands in the catch blocks below.
							if (!(((RpcSessionObjectImpl) session)
									.isAuthenticated()))
								ActionUtilities
										.validateAdminPasswordInCM(
												device, ip,
												password);
							// Reached only when the session is authenticated or validation
							// returned normally, so the console line confirms the password before
							// the view is built.
							monitor.subTask("Password is valid");
							String s = getName() + ": "
									+ "Password is valid";
							ConsolePlugin.getDefault()
									.writeInfoMessageToConsole(s);
							st = getCMInfo(monitor, ip, session, 
									user,
									password);
							return st;
						}
						if (device instanceof SEDevice) {

							session = ActionUtilities.getSessionObject(
									"extract-info", ip, 
									user,
									password);
							if (!(((RpcSessionObjectImpl) session)
									.isAuthenticated()))
								ActionUtilities
										.validateAdminPasswordInSe(
												device, ip,
												password);
							// The platform string is read from the logged-in session. For the two
							// rejected models the session is logged out first, and the
							// ApplyException is caught by the Throwable handler below, giving an
							// ERROR status with its message.
							String p = SePlatformData
									.getPlatformDataFromSessionObject(session);
							if (p.equals("SCE2000")
									|| p.equals("SCE1000")) {
								if (session != null)
									session.logout();
								throw new ApplyException(
										"Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
							}
							monitor.subTask("Password is valid");

							String s = getName() + ": "
									+ "Password is valid";
							ConsolePlugin.getDefault()
									.writeInfoMessageToConsole(s);
							// The SE device's read-only community is handed to the SCE data
							// provider along with the session credentials.
							String community = ((SEDevice) device)
									.getROCommunity();
							st = getSCEInfo(monitor, ip, session, user,
									password, community);
							return st;

						}

						if (device instanceof SMDevice) {

							session = ActionUtilities.getSessionObject(
									"extract-info", ip, user,
									password);
							if (!(((RpcSessionObjectImpl) session)
									.isAuthenticated()))
								ActionUtilities
										.validateAdminPasswordInSM(
												device, ip,
												password);
							monitor.subTask("Password is valid");
							String s = getName() + ": "
									+ "Password is valid";						
							ConsolePlugin.getDefault()
									.writeInfoMessageToConsole(s);
							st = getSMInfo(monitor, ip, session, user,
									password);
							return st;

						}

						// Fallback for devices of none of the three types; the console and the
						// returned status carry the same text, and only the console line is
						// prefixed with the job name.
						String msg = getName()
								+ ": "
								+ "Failed to  extract info"
								+ " - Extracting info from "
								+ device.getTypeAsString()
								+ " element is not supported";
						ConsolePlugin.getDefault()
								.writeErrorMessageToConsole(msg);
						return new Status(IStatus.ERROR, "plugin-id", 0,
								"Failed to  extract info"
										+ " - Extracting info from "
										+ device.getTypeAsString()
										+ " element is not supported", null);
					} catch (AuthenticationFailedException e) {
						e.toString();
						String msg = getName()
								+ ": Failed to authenticate. "
								+ "Please check the username and password.";
						ConsolePlugin.getDefault()
								.writeErrorMessageToConsole(msg);

						// Invalidate devices password
						PasswordAction.invalidateDevicePassword(device,
								user, password);

						return new Status(
								IStatus.ERROR,
								"plugin-id",
								0,
								"Failed to authenticate. Please check the username and password.",
								e);
					} catch (Throwable t) {
					t.toString();
						String msg = getName()
								+ ": Failed to extract info: "
								+ t.getMessage();
						ConsolePlugin.getDefault()
								.writeErrorMessageToConsole(msg);
						return new Status(
								IStatus.ERROR
								,
								"plugin-id",
								0,
								"Failed to extract info: "
										+ t.getMessage(), t);
					}

				} finally {
					// Runs on every return path, including cancellation and errors.
					monitor.done();
				}
			}

			private IStatus getCMInfo(IProgressMonitor monitor,
					final String ip, final SessionObject session,
				
					final String userName, final String password)
					throws Exception {

				final String title = "CM " + device.getName() + '[' + ip + ']';
				// Failure flag filled by the runnable: it stays empty on success and receives
				// false at most once on failure.
				final StringBuffer creationStatus = new StringBuffer("");

				// syncExec blocks this job thread until the runnable finishes, so creationStatus
				// is complete when it is read below.
				Display.getDefault().syncExec(new Runnable() {
					CMOnlineStatus CMView = null;

					public void run() {

						try {
							CMInfoDataProvider dataProvider = new CMInfoDataProvider(
									ip,
									session,
								
									userName,
									password);
							IWorkbenchWindow window = PlatformUI
									.getWorkbench()
									.getActiveWorkbenchWindow();
							// The current counter value is the view's secondary id. The same value
							// is used right after to find its reference, and only then is the
							// counter incremented, so each run opens a new view instance.
							CMView = (CMOnlineStatus) window
									.getActivePage()
									.showView(
											CMOnlineStatus.ID,
											String
													.valueOf(DeviceOnlineStatus.counter),
											IWorkbenchPage.VIEW_ACTIVATE);

							// The page is kept in the field so the catch below can hide the view
							// if a later step fails.
							page = (WorkbenchPage) window.getActivePage();
							IViewReference ref = page.findViewReference(
									CMOnlineStatus.ID, String
											.valueOf(DeviceOnlineStatus.counter));
							detachView(page, ref);
							CMView.setViewTitle(title);
							DeviceOnlineStatus.counter++;
							CMView.init(ip, session, userName
									, password,
									dataProvider);

						} catch (PartInitException e) {
							// A part init failure only prints the stack trace, but the flag still
							// turns the result into an ERROR status.
							creationStatus.append(false);
							e.printStackTrace();
						} catch (Exception ex) {
							logcat.error("Failed to extract CMinfo", ex);
							String msg = getName()
									+ ": Failed to extract info: "
									+ ex.getMessage();
							ConsolePlugin.getDefault()
									.writeErrorMessageToConsole(msg);
							creationStatus.append(false);
							// Hides the view only if showView already returned it, so no
							// half-built view is left open.
							if (page != null && CMView != null)
								page.hideView(CMView);
							return;
						}

					}
				});

				monitor.subTask("Extracting info " + ip);
				
				monitor.worked(1);
				// StringBuffer.append(false) adds the text false, so the comparison is true
				// exactly when one failure was recorded; an empty buffer gives OK_STATUS.
				return creationStatus.toString().equals(String.valueOf(false)) ? new Status(
						IStatus.ERROR, "plugin-id", 0,
						"Failed to extract info ", null)
						: Status.OK_STATUS;

		
				}

			// Uses the same flag protocol as getCMInfo, but the view is built by the static SCE
			// launcher, which also receives the action's selection.
			private IStatus getSCEInfo(IProgressMonitor monitor, final String ip,
					final SessionObject session,  final String userName,
					final String password,final String community) throws Exception {
				
				
				
			final StringBuffer creationStatus = new StringBuffer("");

				Display
						.getDefault()
						.syncExec(
								GetInfoAction.createSCEMonitorLuncher(session, ip
										, userName, password,
										device.getName(),
										creationStatus, getName(), community,
										selection));

				monitor.subTask("Extracting info " + ip);
				monitor.worked(1);
				return creationStatus.toString().equals(String.valueOf(false)) ? new Status(
						IStatus.ERROR, "plugin-id", 0,
						"Failed to extract info ", null)
						: Status.OK_STATUS;

			}

			// Same as getSCEInfo, but it uses the SM launcher and passes no community.
			private IStatus getSMInfo(IProgressMonitor monitor, final String ip,
					final SessionObject session, final String userName,
					final String password) throws Exception {
				final StringBuffer creationStatus = new StringBuffer("");

				Display
						.getDefault()
						.syncExec(
								GetInfoAction.createSMMonitorLuncher(session, ip, userName,
										password,
										device.getName(),
										creationStatus, getName(), selection));

				monitor.subTask("Extracting info " + ip);
				monitor.worked(1);
				return creationStatus.toString().equals(String.valueOf(false)) ? new Status(
						IStatus.ERROR, "plugin-id", 0,
						"Failed to extract info ", null)
						: Status.OK_STATUS;
				}
				
				
		  };

			// The listener only logs at debug level whether the job's result was OK; nothing is
			// shown to the user from here.
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						logcat.debug("Job completed successfully");
					} else {
						logcat.debug("Job did not complete successfully");
					}
				}
			});

			// As a user job, its progress is shown by the workbench. Each device's job is
			// scheduled on its own and may run alongside the others.
			job.setUser(true);
			job.schedule();

		}}

	

	public void selectionChanged(IAction action, ISelection sel) {
		// Only structured selections are kept; anything else clears the field.
		if (!(sel instanceof IStructuredSelection)) {
			selection = null;
			return;
		}

		
			selection = sel;

	}


	/*
	 * Creates a runnable that opens a detached SCE info view.
	 */
	public static Runnable createSCEMonitorLuncher(
			final SessionObject session, final String ip,
			final String userName, final String password,
			final String deviceName,
			final StringBuffer creationStatus,final String  jobName,
			final String community,final ISelection iSelection) {

		// The runnable keeps its own page and view fields so its catch can hide a view opened
		// before a failure; it must run on the UI thread, as the callers ensure through syncExec.
		Runnable runnable = new Runnable() {
			final String title = "SCE " + deviceName + '[' + ip + ']';
			SCEOnlineStatus SCEView = null;
			WorkbenchPage page;

			public void run() {

				try {
					SCEInfoDataProvider dataProvider = new SCEInfoDataProvider(
							ip, session,	 userName,
							password,community);
					
					// validateSnmp decides SCEOnlineStatus.fillData. When that flag is false, no
					// view opens, the provider's sessions are closed and creationStatus stays empty,
					// which counts as success.
					SCEOnlineStatus.validateSnmp(dataProvider);
					
					if(SCEOnlineStatus.fillData){
						// The provider is initialized only when a view will use it, and before
						// that view opens.
						dataProvider.init();
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// Uses the same counter protocol as the CM view: showView and
					// findViewReference use the current value, which is incremented afterwards.
					SCEView = (SCEOnlineStatus) window.getActivePage().showView(
							SCEOnlineStatus.ID,
							String.valueOf(DeviceOnlineStatus.counter),
							IWorkbenchPage.VIEW_ACTIVATE);
					page = (WorkbenchPage) window.getActivePage();
					IViewReference ref = page.findViewReference(
							SCEOnlineStatus.ID, String
									.valueOf(DeviceOnlineStatus.counter));
					detachView(page, ref);
					SCEView.setViewTitle(title);
					DeviceOnlineStatus.counter++;
					// The view receives the selection cast to IStructuredSelection, so iSelection
					// must be of that type or null.
					SCEView.init(ip, session, userName,
							password,(IStructuredSelection)iSelection,dataProvider);
					} else {
						// no view takes the data provider: its sessions are closed here
						dataProvider.closeSession();
					}
					
				} catch (PartInitException e) {
					// Any failure marks creationStatus with false, which the caller turns into an
					// ERROR status.
					creationStatus.append(false);
					e.printStackTrace();
				} catch (Exception e) {
					logcat.error("Failed to extract SCE info", e);
					String msg = jobName
							+ ": Failed to extract info: "
							+ e.getMessage();
					ConsolePlugin.getDefault()
							.writeErrorMessageToConsole(msg);
					creationStatus.append(false);
					if (page != null && SCEView != null)
						page.hideView(SCEView);
					return;
				}

			}

		};

		return runnable;
	}

	/**
	 * Creates a runnable that opens a detached SM info view.
	 */
	public static Runnable createSMMonitorLuncher(
			final SessionObject session, final String ip,
			final String userName, final String password,
			final String deviceName,
			final StringBuffer creationStatus,final String jobName, final ISelection iSelection) {

		// Same structure as the SCE launcher but without the SNMP check: the provider is always
		// created and handed to a new detached SM view.
		Runnable runnable = new Runnable() {
			final String title = "SM " + deviceName + '[' + ip + ']';
			SMOnlineStatus SMView = null;
			WorkbenchPage page;

			public void run() {

				try {
					SMInfoDataProvider dataProvider = new SMInfoDataProvider(
							ip, session, userName,
							password);
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					SMView = (SMOnlineStatus) window.getActivePage().showView(
							SMOnlineStatus.ID,
							String.valueOf(DeviceOnlineStatus.counter),
							IWorkbenchPage.VIEW_ACTIVATE);
					page = (WorkbenchPage) window.getActivePage();
					IViewReference ref = page.findViewReference(
							SMOnlineStatus.ID, String
									.valueOf(DeviceOnlineStatus.counter));
					detachView(page, ref);
					SMView.setViewTitle(title);
					DeviceOnlineStatus.counter++;
					SMView.init(ip, session, userName,
							password, dataProvider);
				} catch (PartInitException e) {					
					creationStatus.append(false);
					e.printStackTrace();
				} catch (Exception e) {
					logcat.error("Failed to extract SM info", e);
					String msg = jobName
							+ ": Failed to extract info: "
							+ e.getMessage();
					ConsolePlugin.getDefault()
							.writeErrorMessageToConsole(msg);
					// Together with hiding the view below, this mirrors the SCE launcher's failure
					// path.
					creationStatus.append(false);
					if (page != null && SMView != null)
						page.hideView(SMView);
					return;
				}

			}

		};

		return runnable;
	}


	/**
	 * Detaches the view into a window of its own, where it stands (the size of its place: the view's
	 * own control is laid out later): the served workbench has no WorkbenchPage.detachView, its
	 * model service detaches the view's part.
	 */
	private static void detachView(WorkbenchPage page, IViewReference ref) {
		// Reaches the model part through the internal WorkbenchPartReference, so ref must come
		// from this workbench's own page implementation.
		MPart part = ((WorkbenchPartReference) ref).getModel();
		Control control = (Control) part.getWidget();
		// The top-left corner of the view's widget, in display coordinates, becomes the new
		// window's position.
		Point location = control.toDisplay(0, 0);
		Point size = control.getParent().getSize();
		// The model service opens the part in a window of its own at that position and size.
		page.getWorkbenchWindow().getService(EModelService.class).detach(part, location.x, location.y, size.x, size.y);
	}
}
