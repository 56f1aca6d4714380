/*
 * Installs an application package file on each selected SE device, with the work done in
 * background jobs. selectionChanged keeps the selection and enables the action only when every
 * element is an SEDevice. runWithEvent asks once for a file, then asks for a password for each
 * device and schedules one Job per device. Each job opens a session, rejects two platform types,
 * checks the password when the session is not yet authenticated, and drives a PqiInstaller through
 * init, run and cleanup. Failures are written to the console and returned as ERROR statuses.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.PqiInstaller;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.ChooseFileWizard;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SePlatformData;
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
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class UpdateSoftwareAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	@Override
	public String toString() {
		// Returns the superclass result unchanged.
		return super.toString();
	}
	private static final Category logcat = Category.getInstance(UpdateSoftwareAction.class);

	/**
	 * Type code stored in elementsType by selectionChanged once an SEDevice has been seen.
	 */
	private static final int DEVICE_TYPE_SCE = 1;

	/**
	 * Marks that selectionChanged has not yet seen any element.
	 */
	private static final int FIRST_TIME_NO_TYPE = -1;

	/**
	 * Width and height handed to WizardDialog.setPageSize.
	 */
	private static final int INT_540 = 540;

    private static final int INT_240 = 240;

    /**
     * Total units of work that each job declares on its progress monitor.
     */
    private static final int INT_12 = 12;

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
		// The selection is copied into a list so the loop can index the elements and cast each one
		// to Device.
		Iterator iter = ((IStructuredSelection) selection).iterator();
		ArrayList configElements = new ArrayList();

		while (iter.hasNext()) {
			configElements.add(iter.next());
		}

		// One file choice is shared by every selected device; "pqi" is passed as the file
		// extension argument.
		ChooseFileWizard wizard = new ChooseFileWizard(
				"Application Software Installation",
				"pqi",
				"Application Software",
				"Application software is distributed as PQI files. "
						+"This wizard performs the installation of the PQI file on the selected device. "
						+"Make sure you select the correct PQI file for this specific type of device."
						+"\r\n\r\n");
		
		WizardDialog wizDialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);
		wizDialog.setPageSize(INT_540, INT_240);
		// Closing the wizard without OK ends the action before any password is asked for.
		if (wizDialog.open() != Window.OK)
			return;

		String file = wizard.getFilePath();
		if (file == null)
			return;
		
		for (int i = 0; i < configElements.size(); i++) {
		    Device device = (Device)configElements.get(i);

	        String cliUserName = device.getUserName();
	        // "admin" is used when the device has no user name, to prompt for the password and to
	        // open the session.
	        if( cliUserName == null || cliUserName.length() == 0 )
	            cliUserName = "admin";
	        // The password is asked for each device in turn, and a null result skips that device
	        // without scheduling a job.
	        String cliPassword = PasswordAction.getDevicePassword(device,true,cliUserName,"Update Software");
	        
		    if( cliPassword == null)
		        continue;
			
		    final String userName = cliUserName;
		    final String password = cliPassword;
		    final String taskName = "Updating software at " + ActionUtilities.getDeviceDisplayName(device);

		    // keep only the part of the address before the first '/'
		    String strIpAddressExt = device.getAddress().toString();
		    int index=strIpAddressExt.indexOf("/");
		    String strIpAddress = index!=-1?strIpAddressExt.substring(0,index):strIpAddressExt;
	        
			final String ip = strIpAddress;
			final String fileName = file;

			// After schedule, the Eclipse job manager calls run on a worker thread, so the
			// captured final values and the loop's device are all the job sees.
			Job job = new Job(taskName) {

                private String getDeviceNameAndIp() {
					return ActionUtilities.getDeviceDisplayName(device);
				}

				public IStatus run(IProgressMonitor monitor) {
					logcat.debug("Updating software at "
							+ getDeviceNameAndIp());
					// Every branch below either sets this or returns from a catch, and it is
					// returned only after the finally has called monitor.done().
					IStatus resultStatus = null;
					SessionObject session = null;
					try {
						// A cancel before beginTask returns CANCEL_STATUS, and the finally still
						// calls monitor.done().
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						
						monitor.beginTask("Updating software", INT_12);
						monitor.subTask("Verify password");
						ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Verify password");

						
						if (device instanceof SEDevice) {
						    // The session is opened with the "install-pqi" argument and the
						    // per-device user name and password; it is then handed to
						    // PqiInstaller.
						    session = ActionUtilities.getSessionObject("install-pqi", ip, userName, password);
						    String platformType = SePlatformData.getPlatformDataFromSessionObject(session);
						    // The two listed platform types are refused: the session is logged out
						    // and an ApplyException is thrown, which the first catch turns into an
						    // ERROR status.
						    if (platformType.equals("SCE2000") || platformType.equals("SCE1000")) {
						        if( session != null)
						            session.logout();
						        throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices."); 
						    } else {
						        // validate the admin password when the session is not authenticated yet
						        if( !((RpcSessionObjectImpl)session).isAuthenticated() ) {
						        	// Called with the same password that was used to open the
						        	// session.
						        	ActionUtilities.validateAdminPasswordInSe(device,ip,password);
						        }
								// Passes isSce as true, because only SEDevice elements reach this
								// call.
								resultStatus = updateSoftwareInDevice(this.getName(), monitor,ip,fileName,true,session,userName,password);
							}
						} else {
	                        // Any other device type yields an ERROR status; its message goes to
	                        // the console through the info writer.
	                        String errMsg = "Failed to  update software - Updating software for a "+device.getTypeAsString()+" element is not supported";
	                        ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + errMsg);
	                        resultStatus = new Status(Status.ERROR, "plugin-id", 0, errMsg, null);
						}

                    } catch (ApplyException e) {
						System.err.println("Failed to update software : ");
						e.printStackTrace();
						String errMsg = getName() + ": Failed to update software: " + e.getMessage();
						// ApplyException is written with the console's error writer, while other
						// exceptions below use the info writer; both return ERROR with the
						// exception attached.
						ConsolePlugin.getDefault().writeErrorMessageToConsole(errMsg);
				        return new Status(Status.ERROR, "plugin-id", 0, 
								"Failed to update software: " + e.getMessage(), e);
					} catch (Exception e) {
                        System.err.println("Failed to update software : ");
                        e.printStackTrace();
                        String errMsg = getName() + ": Failed to update software: " + e.getMessage();
                        ConsolePlugin.getDefault().writeInfoMessageToConsole(errMsg);
                        return new Status(Status.ERROR, "plugin-id", 0, 
                                "Failed to update software: " + e.getMessage(), e);
                    } finally {
						monitor.done();
					}

					return resultStatus;
				}

                // Runs the installer in the order init, run, cleanup: cleanup is called directly
                // after a failed init, and otherwise by the finally block whatever run returns.
                private IStatus updateSoftwareInDevice(String taskName,
                        IProgressMonitor monitor,String ip,String fileName,boolean isSce, SessionObject session, String userName, String password) throws Exception {
                    
                    PqiInstaller installer = new PqiInstaller(taskName,
                            monitor,ip,isSce,session,userName,password);
                    // When init returns false, run is never called, and the ERROR status carries
                    // the installer's error message.
                    if (!installer.init()) {
                        installer.cleanup();
                        System.err.println("Failed to update software : ");
                        ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Failed to initiate software update: " + installer.getErrorMessage());
                        return new Status(Status.ERROR, "plugin-id", 0, 
                                        "Failed to initiate software update: " + installer.getErrorMessage(), null);
                    }
                    try {
                        if (monitor.isCanceled()) {
                            return Status.CANCEL_STATUS;
                        }
                        
                        if (!installer.run(fileName)) {
                            System.err.println("Failed to update software : ");
                            ConsolePlugin.getDefault().writeErrorMessageToConsole(getName() + ": Failed to update software: " + installer.getErrorMessage());
                            return new Status(Status.ERROR, "plugin-id", 0, 
                                            "Failed to update software: " + installer.getErrorMessage(), null);
                        }
                        // A cancel noticed after a successful run still returns CANCEL_STATUS
                        // rather than OK.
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
			job.setRule(new DeviceSchedulingRule(device));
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
		if (!(sel instanceof IStructuredSelection)) {
			selection = null;
			action.setEnabled(false);
			return;
		}

		selection = sel;
		
		// Starts as FIRST_TIME_NO_TYPE and is set to DEVICE_TYPE_SCE at the first SEDevice; later
		// elements are compared against it.
		int elementsType = FIRST_TIME_NO_TYPE;

		Iterator iter = ((IStructuredSelection) selection).iterator();
		Object device = null;

		// Enable the action only when every selected element is an SE device
		action.setEnabled(false);
		// Example: two SEDevices set the type to DEVICE_TYPE_SCE on the first and leave the action
		// enabled. A non-SE element anywhere disables it and returns. An empty selection leaves it
		// disabled.
		while (iter.hasNext()) {
			device = iter.next();
			if (!(device instanceof SEDevice)) {
				action.setEnabled(false);
				return;
			} else {
			    // all selected elements must share the same device type
			    if( elementsType == FIRST_TIME_NO_TYPE ) {
    		        elementsType = DEVICE_TYPE_SCE;
    	            action.setEnabled(true);
			    } else if( elementsType != DEVICE_TYPE_SCE ) {
			            action.setEnabled(false);
    	                return;
			    } 
			}
		}
	}
}
