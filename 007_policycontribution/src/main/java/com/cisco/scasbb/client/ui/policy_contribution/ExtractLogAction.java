/*
 * Runs tech support file extraction for the devices selected in the device view. The selection
 * arrives either through selectionChanged or, when invoked as a command handler, through execute,
 * which reads it from DeviceOnlineStatus and then calls runWithEvent. runWithEvent opens one
 * wizard for all selected devices. Then, for each device, it resolves a user name and password and
 * schedules one background Job. Each Job picks an SE or SM fetcher by device type, which writes
 * the zip at the chosen path; the Job can then add the console log directory and reports progress
 * and errors to the console.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.se.SEFTPSupportFileFetcher;
import com.cisco.scasbb.client.ui.policy_contribution.sm.SMSupportFileFetcher;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.ExtractLogWizard;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.management.common.auth.AuthenticationFailedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

public class ExtractLogAction extends ActionDelegate implements IHandler {

	/**
	 * Prefix for console, log and status text when a job throws, or when an SE fetch throws
	 * without its own error message.
	 */
	private static final String ERR_MSG_FAILED_TO_GENERATE = "Failed to generate tech support info file: ";
	/**
	 * Appended after ERR_MSG_FAILED_TO_GENERATE only when the SE fetcher throws during run and
	 * getErrorMessage returns null.
	 */
	private static final String ERR_MSG_MULTIPLE_PROCESS = " Generating Support File process is already running in SCE - Please try after sometime ";

	// set when the SE fetcher reports an SCE 2000; suppresses the "was not created" message
	private boolean isSce2k = false;
	/**
	 * Shared log4j category, also written to from inside the scheduled jobs.
	 */
	private static Category logcat = Category.getInstance(ExtractLogAction.class);

	/** (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionDelegate#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(IAction action, Event event) {
		// Copies the selected elements into a list so the count can pick single or multi mode;
		// each element is later cast to Device.
		Iterator iterator =((IStructuredSelection)selection).iterator();
		ArrayList<Object> devices = new ArrayList<Object>();
		while (iterator.hasNext()) {
			devices.add(iterator.next());
		}

		// With more than one device, the wizard path is treated as a directory and one zip per
		// device is written into it.
		boolean multiSelection = devices.size() > 1;

		ExtractLogWizard wizard = new ExtractLogWizard(multiSelection);
		WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);

		// Blocks until the wizard closes; any value other than 0 (OK) returns without scheduling
		// anything.
		int val = dialog.open();

		if (val != 0) {
			return;
		}

		final String filePath = wizard.getFilePath();

		if (filePath == null) {
			return;
		}

		final boolean openFileUponCompletion = wizard.shouldOpenFile();
		final boolean addConsoleLogFiles = wizard.shouldAddConsoleLogs();



		// One password prompt and one job per device; a device whose prompt yields null is skipped
		// while the rest still run.
		for (int i = 0; i < devices.size(); i++) {
			final Device device = (Device)devices.get(i);

			String userName = device.getUserName();
			// Default user names when the device has none: "lorsaza" for SM, "scmscm" for CM,
			// "admin" for all others.
			if (userName==null || userName.length()==0) {
				userName="admin";
				if (device instanceof SMDevice)  userName="lorsaza";
				if (device instanceof CMDevice)  userName="scmscm";
			}
			
			final String password = PasswordAction.getDevicePassword(device, true, userName, "Generate tech support info file");

			if (password == null) {
				continue;
			}

			// The user name chosen above, the same one used for the password prompt.
			final String user = userName;

			String jobName = "Generating tech support info file for "+'"'+device.getName()+'"'+" ["+device.getAddress().getAddress()+"]";

			String aux = device.getAddress().toString();

			int pos = aux.indexOf("/");
			if (pos != -1) {
				aux = aux.substring(0, pos);
			}

			final String ip = aux;

			final String file = createSupportZipFilename(multiSelection, filePath, ip);

			// The anonymous Job captures the final locals above, so each job works on its own
			// device, file and credentials, and keeps its own resultErrorMessage.
			Job job = new Job(jobName) {
				public IStatus run(IProgressMonitor monitor) {
					logcat.debug("enerating tech support info file for "+device.getName());
					try{
						monitor.beginTask("Generating Tech Support Info File ", IProgressMonitor.UNKNOWN);
						try {

							// A cancel requested before the job starts fetching returns here
							// without contacting the device.
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}

							IStatus resultStatus = null;

							// Only SE and SM devices have fetchers; any other type logs to the
							// console and returns ERROR without touching the file.
							if (device instanceof SEDevice) {
								resultStatus = extractLogFromSE(getName(), monitor, ip, file, device, user, password);
							} else if (device instanceof SMDevice) {
								resultStatus = extractLogFromSM(getName(), monitor, ip, file, device, user, password);
							} else {
								ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": Failed to generate support info - Generating tech support info  for a " +
								device.getTypeAsString() + " element is not supported");
								return new Status(IStatus.ERROR, "plugin-id",
										0, "Failed to generate support info - " +
										"Generating tech support info  for a " + device.getTypeAsString() + 
										" element is not supported", null);
							}

							File resultFile = new File(file);
							// Identity check: both helpers return this exact constant on success,
							// so cancel and error statuses fall to the else branch.
							if (resultStatus == Status.OK_STATUS) {
								if (addConsoleLogFiles) {
									monitor.subTask("Adding console log files");
									ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Adding console log files");
									// The whole directory that holds the platform log file is
									// added under "console_logs" into the zip the fetcher already
									// wrote.
									String filename = Platform.getLogFileLocation().toOSString();
									File log = new File(filename);
									String parent = log.getParent();
									FileUtils.addDirectoryToZip(file, parent, "console_logs");
								}

								// The file is opened with the system's default program only if it
								// exists and the wizard asked for it.
								if (resultFile.exists()) {
									if (openFileUponCompletion) {
										Program.launch(file);
									}
									ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + file + " is ready");
								}
							}
							else if (!isSce2k){
								ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": " + file + " was not created");
							}

							return resultStatus;
						} catch (AuthenticationFailedException e) {
							setResultErrorMessage(e.toString());
							System.err.println("Failed to authenticate username and password: ");
							e.printStackTrace();
							ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": Failed to authenticate username and password: " + e.getMessage());
							PasswordAction.invalidateDevicePassword(device, user, password);
							return new Status(IStatus.ERROR, 
									"plugin-id",
									0,
									"Failed to authenticate username and password" + e.getMessage(),
									e);
						} 
						catch (Throwable e) {
							ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": " + ERR_MSG_FAILED_TO_GENERATE + e.getMessage());
							setResultErrorMessage(e.toString());
							logcat.error(ERR_MSG_FAILED_TO_GENERATE, e);
							return new Status(IStatus.ERROR, 
									"plugin-id", 
									0,
									ERR_MSG_FAILED_TO_GENERATE + e.getMessage(),
									e);
						}
					} finally {
						// Runs on every return path, including cancel and error returns.
						monitor.done();
					}
				}

				// Fetcher calls go in the order init, run(filename), cleanup; cleanup is called on
				// failed init and again in finally once run starts.
				private IStatus extractLogFromSE(String taskName, IProgressMonitor monitor, String ip, String filename, Device device, String username, String password) throws Exception {
					SEFTPSupportFileFetcher fetcher = new SEFTPSupportFileFetcher(taskName, monitor, ip, device, username, password);

					if (!fetcher.init()) {
						fetcher.cleanup();
						
						// After a failed init, this fetcher flag makes the job return CANCEL
						// rather than ERROR and sets the outer isSce2k.
						if (fetcher.isSce2k){
							isSce2k = fetcher.isSce2k;
							return Status.CANCEL_STATUS;
						}
						setResultErrorMessage("Failed to initiate action - "+fetcher.getErrorMessage());
						return new Status(IStatus.ERROR, 
								"plugin-id", 
								0,
								"Failed to initiate action: "+fetcher.getErrorMessage(),
								null);
					}

					try {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						if (!fetcher.run(filename)) {
							setResultErrorMessage("Failed to generate tech support info file: "+fetcher.getErrorMessage());
							return new Status(IStatus.ERROR, 
									"plugin-id", 
									0,
									"Failed to generate tech support info file: "+fetcher.getErrorMessage(),
									null);
						}

						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						return Status.OK_STATUS;
					}
					catch(Exception e){
						String err = fetcher.getErrorMessage();
						if (null != err)
							return new Status(IStatus.ERROR,
									"plugin-id",
									0,
									"Failed to generate tech support info file: " + err,
									null);
						else {
							return new Status(IStatus.ERROR,
									"plugin-id",
									0,
									ERR_MSG_FAILED_TO_GENERATE +  ERR_MSG_MULTIPLE_PROCESS,
									null);
						}
					}
					finally {
						fetcher.cleanup();
					}                          
				}

				// Same sequence as the SE helper, but with no flag check after init and no catch,
				// so any exception reaches the job's handlers.
				private IStatus extractLogFromSM(String taskName, IProgressMonitor monitor, String ip, String filename, Device device, String username, String password) throws Exception {
					SMSupportFileFetcher fetcher = new SMSupportFileFetcher(taskName, monitor, ip, device, username, password);

					if (!fetcher.init()) {
						fetcher.cleanup();
						setResultErrorMessage("Failed to initiate action - "+fetcher.getErrorMessage());
						return new Status(IStatus.ERROR, 
								"plugin-id", 
								0,
								"Failed to initiate action: "+fetcher.getErrorMessage(),
								null);
					}

					try {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						if (!fetcher.run(filename)) {
							setResultErrorMessage("Failed to generate tech support info file: "+fetcher.getErrorMessage());
							return new Status(IStatus.ERROR, 
									"plugin-id", 
									0,
									"Failed to generate tech support info file: "+fetcher.getErrorMessage(),
									null);
						}

						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						return Status.OK_STATUS;
					} finally {
						fetcher.cleanup();
					}                          
				}

				// Reads PROPERTY_IN_DIALOG from the given job; an unset property counts as not
				// modal.
				public boolean isModal(Job job) {
					Boolean isModal = ((Boolean) job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG));
					if (isModal == null) return false;
					return isModal.booleanValue();
				}

				// Set on each failure path and readable through getResultErrorMessage after the
				// job ends.
				String resultErrorMessage=null;
				public void setResultErrorMessage(String msg) {
					resultErrorMessage=msg;
				}

				public String getResultErrorMessage() {
					return resultErrorMessage;
				}
			};

			// Only logs whether the job finished with an OK result.
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						logcat.debug("Job completed successfully");
					} else {
						logcat.debug("Job did not complete successfully");
					}
				}
			});

			// Marks the job as user-initiated, so the workbench shows its progress to the user.
			job.setUser(true);

			// Under the jobs API, jobs whose scheduling rules conflict are not run at the same
			// time.
			job.setRule(new DeviceSchedulingRule(device));

			job.schedule();
		}
	}

	/**
	 * With a single selection, the path chosen in the wizard is used as the zip file name
	 * unchanged.
	 */
	private String createSupportZipFilename(boolean multiSelection,
			String filePath, String ip) {
		return multiSelection ? filePath + File.separator + "support_" + ip + ".zip" : filePath;
	}

	/**
	 * Selected items in the device view
	 */
	ISelection selection;

	// set variable containing selected devices
	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured is stored as null.
		if (!(selection instanceof IStructuredSelection)) {
			this.selection = null;
			return;
		}

		this.selection = selection;
	}

	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	/**
	 * Command route: takes the selection from DeviceOnlineStatus, then runs with a null action and
	 * event, which runWithEvent never reads.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		selection = DeviceOnlineStatus.getInstance().getSelection();
		runWithEvent(null, null);
		return null;
	}

	/**
	 * Always reports enabled, whatever the current selection.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Always reports that a handler is present.
	 */
	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
