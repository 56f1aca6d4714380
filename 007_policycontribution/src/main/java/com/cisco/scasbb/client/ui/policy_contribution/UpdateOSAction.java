/*
 * Installs a new operating system package on each selected SE device, with the work done in
 * background jobs. selectionChanged stores the selection and enables the action only when every
 * element is an SEDevice. runWithEvent asks once for a file through ChooseFileWizard. Then, for
 * each device, it asks for confirmation and a password and schedules one Job. Each job drives an
 * SEOSInstaller through init, run and cleanup and turns every failure into an ERROR status that is
 * also written to the console. Each job gets a DeviceSchedulingRule built from its device, which
 * the Eclipse job manager uses when deciding which jobs may run together.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.se.SEOSInstaller;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.ChooseFileWizard;
import com.lorsaza.management.common.auth.AuthenticationFailedException;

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
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class UpdateOSAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Logger used only for debug messages about whether each job finished with an OK result.
	 */
	private static final Category logcat = Category
			.getInstance(UpdateOSAction.class);

	/**
	 * Selection last passed to selectionChanged; runWithEvent casts it to IStructuredSelection, so
	 * it relies on the action being enabled only for structured selections.
	 */
	private ISelection selection;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionDelegate#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
	 */
	public void runWithEvent(IAction action, Event event) {
	    
		// The selection is copied into a list so the loop below can index the elements and cast
		// each one to Device.
		Iterator iter = ((IStructuredSelection) selection).iterator();
		ArrayList configElements = new ArrayList();

		while (iter.hasNext()) {
			configElements.add(iter.next());
		}

		// One file choice is shared by every selected device; "pkg" is passed as the file
		// extension argument.
		ChooseFileWizard wizard = new ChooseFileWizard(
				"SCE Platform Firmware Upgrade",
				"pkg",
				"SCE Platform Firmware",
				"Upgrades to the software and firmware on the SCE platform are distributed as PKG files. "
						+"This wizard performs the installation and rebooting of the SCE platform with the new firmware."
						+"\r\n\r\n");
		
		WizardDialog configWizDialog = new WizardDialog(GuiUtils
				.getWorkbenchShell(), wizard);
		configWizDialog.setPageSize(540, 240);
		// Closing the wizard without OK ends the action before any device is contacted.
		if (configWizDialog.open() != Window.OK)
			return;

		String file = wizard.getFilePath();
		if (file == null)
			return;

		String fileName = file;
		for (int i = 0; i < configElements.size(); i++) {
		    Device device = (Device) configElements.get(i);
		    
		    // This becomes the Job name, so getName() inside the job returns it and prefixes
		    // console messages.
		    final String taskName = "Updating OS at " + ActionUtilities.getDeviceDisplayName(device);

		    // keep only the part of the address before the first '/'
		    String strIpAddressExt = device.getAddress().toString();
		    int index=strIpAddressExt.indexOf("/");
		    String strIpAddress = index!=-1?strIpAddressExt.substring(0,index):strIpAddressExt;
	        
		    
			// Final copies let the anonymous Job capture this iteration's values.
			final String ip = strIpAddress;
			final String fileName1 = fileName;
			final Device installDevice = (Device)configElements.get(i);
			
			MessageBox msgBox = new MessageBox(GuiUtils.getWorkbenchShell(), SWT.APPLICATION_MODAL|SWT.OK|SWT.CANCEL|SWT.ICON_INFORMATION);
			msgBox.setMessage("Are you sure you want to install OS at SCE "+ActionUtilities.getDeviceDisplayName(installDevice) + "?");
			msgBox.setText("Install OS validation");
			// Each device gets its own confirmation, and Cancel skips only that device while the
			// loop goes on to the next.
			int ret = msgBox.open();
			if ( ret != SWT.OK)
			    continue;
			
			String cliUserName = installDevice.getUserName();
			// An empty or null user name falls back to "admin", for the password prompt and the job.
			if( cliUserName == null || cliUserName.length() == 0 )
		         cliUserName = "admin";
			// A null password skips this device without scheduling a job.
			String installPassword = PasswordAction.getDevicePassword(installDevice,true,cliUserName,"Install OS");
			if( installPassword == null) 
				continue;
				
			final String userName = cliUserName;
			final String password = installPassword;
			// After schedule, the Eclipse job manager calls run on a worker thread, not on the UI
			// thread that built the job.
			Job job = new Job(taskName) {

				// Text of the most recent failure, set by the catch blocks below and by
				// updateOSInSE.
				String resultErrorMessage = null;

				public IStatus run(IProgressMonitor monitor) {
					logcat
							.debug("Updating OS at "
									+ getDeviceNameAndIp());

					try {
						// Declares seven units of work on the monitor, which is also handed to
						// SEOSInstaller.
						monitor.beginTask("Updating OS at "
								+ getDeviceNameAndIp(), 7);
						try {
							// A cancel before any install work returns CANCEL_STATUS, and the
							// outer finally still calls monitor.done().
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}

							IStatus taskStatus = null;

							// Only SEDevice elements are installed; any other type produces an
							// ERROR status and a console message instead.
							if (installDevice instanceof SEDevice) {
								taskStatus = updateOSInSE(monitor,
										ip, fileName1,installDevice,userName,password);
							} else {
                                String errMsg = "Failed to update OS at " + getDeviceNameAndIp() +
                                    " - Updating OS for a "+installDevice.getTypeAsString()+" element is not supported";
                                ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": " + errMsg);
                                taskStatus = new Status(Status.ERROR, "plugin-id", 0, errMsg, null);
							}

							return taskStatus;
						} 
                        catch (AuthenticationFailedException e)
                        {
                            // An authentication failure also calls invalidateDevicePassword for
                            // this device, user and password, which the general catch below does
                            // not do.
                            resultErrorMessage = e.toString();
                            System.err.println("Failed to authenticate username and password: ");
                            e.printStackTrace();
                            String errMsg = getName() + ": Failed to authenticate username and password: " + e.getMessage();
                            ConsolePlugin.getDefault().writeErrorMessageToConsole(errMsg);
                            PasswordAction.invalidateDevicePassword(installDevice, userName, password);
                            return new Status(Status.ERROR, "plugin-id", 0, 
                                    "Failed to authenticate username and password at " + getDeviceNameAndIp() + " : " + e.getMessage(), e);        
                        }
                        catch (Throwable e) {
                            // Any other Throwable, errors included, becomes an ERROR status
                            // carrying the exception; resultErrorMessage falls back to toString()
                            // when the message is null.
                            resultErrorMessage = e.getMessage();
                            if (resultErrorMessage == null)
                                resultErrorMessage = e.toString();
                            e.printStackTrace();
                            String errMsg = getName() + ": Failed to update OS at " + getDeviceNameAndIp() + " : " + e.getMessage();
                            ConsolePlugin.getDefault().writeErrorMessageToConsole(errMsg);
                            return new Status(Status.ERROR, "plugin-id", 0, 
																"Failed to update OS at "
																		+ getDeviceNameAndIp() + " : " + e.getMessage(), e);
						}
					} finally {

						// Runs on every return path, including the cancel and error returns.
						monitor.done();
					}
				}

				private String getDeviceNameAndIp() {
					return ActionUtilities.getDeviceDisplayName(installDevice);
				}

				// Runs the installer in the order init, run, cleanup: cleanup is called directly
				// after a failed init, and otherwise by the finally block whatever run returns.
				private IStatus updateOSInSE(
						IProgressMonitor monitor, String ip, String fileName,Device device,String userName,String password) throws Exception {

					SEOSInstaller installer = new SEOSInstaller(this
							.getName(), monitor, ip,device,userName,password);
					// When init returns false, run is never called, and the installer's error
					// message goes into both the console and the ERROR status.
					if (!installer.init()) {
					    installer.cleanup();
						this.resultErrorMessage = "Failed to initiate OS update at "+getDeviceNameAndIp()+" - "+ installer.getErrorMessage(); 
						String errMsg = this.getName() + ": Failed to initiate OS update: "
								+ installer.getErrorMessage();
						ConsolePlugin.getDefault()
								.writeErrorMessageToConsole(
										errMsg);
						return new Status(
								Status.ERROR,
								"plugin-id",
								0,
								"Failed to initiate OS update at " + getDeviceNameAndIp() +" : " + installer.getErrorMessage(),
								null);
					}

					try {

						// Cancellation is checked between init and run and again after run, so a
						// cancel noticed after a successful run still returns CANCEL_STATUS, not
						// OK.
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						if (!installer.run(fileName)) {
							this.resultErrorMessage = "Failed to update OS at "+ getDeviceNameAndIp()+" : "+installer.getErrorMessage(); 
							String errMsg = this.getName() + ": Failed to update OS: "
									+ installer.getErrorMessage();
							ConsolePlugin.getDefault()
									.writeErrorMessageToConsole(
											errMsg);
							return new Status(
									Status.ERROR,
									"plugin-id",
									0,
									"Failed to update OS at " + getDeviceNameAndIp() +" : " + installer.getErrorMessage(),
									null);
						}
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						return Status.OK_STATUS;
					} finally {
					    installer.cleanup();
					}
				}
			};
			// The listener only logs whether the finished job's result was OK.
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					if (event.getResult().isOK()) {
						logcat.debug("Job completed successfully");
					} else {
						logcat.debug("Job did not complete successfully");
					}
				}
			});
			job.setRule(new DeviceSchedulingRule(installDevice));
			// Marks the job as started by the user, so the workbench treats its progress as
			// user-visible.
			job.setUser(true);
			job.schedule();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// A selection that is not structured clears the stored selection and disables the action.
		if (!(sel instanceof IStructuredSelection)) {
			selection = null;
			action.setEnabled(false);
			return;
		}

		selection = sel;

		Iterator iter = ((IStructuredSelection) selection).iterator();
		Object configElement = null;

		// Enable the action only when every selected element is an SE device
		action.setEnabled(false);
		// Example: two SEDevices leave the action enabled. An SEDevice followed by any other
		// element enables it, then disables it and returns. An empty selection leaves it disabled
		// because the loop never runs.
		while (iter.hasNext()) {
			configElement = iter.next();
			if( configElement instanceof SEDevice) {
				action.setEnabled(true);
				continue;
			} else {
				action.setEnabled(false);
				return;
			}
		}
	}

}
