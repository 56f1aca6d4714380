/*
 * Handles a command that picks a Subscriber Manager device, gets its password, opens a session and
 * schedules a user job. The device is the one the subscriber manager view is connected to, or one
 * chosen through ConnectToSmAction. The job runs a monitor launcher on the UI thread and turns the
 * launcher's reported text into the job status. The device, address, credentials and session are
 * kept in fields because the anonymous selection and job read them after execute returns.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Extracts information about SM device to get online status
 *
 */
public class SmOnlineStatusCommand implements IHandler {

    private static final String TASK_NAME = Messages.getString("SmOnlineStatusCommand.TASK_NAME_EXTRACTING_INFO"); //$NON-NLS-1$

    /**
     * The anonymous selection reads this field each time it is asked. A later execute that changes
     * the field therefore also changes what an earlier selection returns.
     */
    private SMDevice smDevice = null;

    private String ip;
    private String userName;
    private String password = null;
    private String deviceName;
    private SessionObject session;

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#addHandlerListener(org.eclipse.core.commands.IHandlerListener)
     */
    public void addHandlerListener(IHandlerListener handlerListener) {
        // Nothing to do here
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#dispose()
     */
    public void dispose() {
        // Nothing to do here
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A connected view supplies its own device; otherwise the user is asked to choose one.
        if (SubscriberManagerView.getViewInstance().getConnected()) {
            smDevice = (SMDevice) SubscriberManagerView.getViewInstance().getSmDevice();
        } else {
            smDevice = ConnectToSmAction.selectSMDevice();
        }
        if (smDevice == null) {
            // A null device ends the command. This return, like every other path in execute,
            // yields null.
            return smDevice;
        }

        ip = smDevice.getAddress().getAddress();
        userName = smDevice.getUserName();
        deviceName = smDevice.getName();

        // The password dialog flag is always true here; a null password stops the command.
        password = PasswordAction.getDevicePassword(smDevice, true, userName, Messages.getString("SmOnlineStatusCommand.INFO_MSG_EXTRACT_INFO")); //$NON-NLS-1$
        if (password == null) {
            return password;
        }

        try {
            session = ActionUtilities.getSessionObject(Messages.getString("SmOnlineStatusCommand.INFO_MSG_EXTRACT_SM_INFO"), ip, userName, password); //$NON-NLS-1$

            // A one-element selection built over the field, exposing the device through
            // getFirstElement and iterator. isEmpty is true only when the field is null.
            StructuredSelection selection = new StructuredSelection()
            {
                @Override
                public Object getFirstElement() {
                    return smDevice;
                }

                @Override
                public boolean isEmpty() {
                    return smDevice == null;
                }
                
                @Override
				public Iterator<?> iterator() {
					ArrayList<SMDevice> sceList = new ArrayList<SMDevice>();
					sceList.add(smDevice);					
					return sceList.iterator();
				}
            };


            final String jobName = "" + Messages.getString("SmOnlineStatusCommand.JOB_NAME_EXTRACT_SM_INFO") +ActionUtilities.getDeviceDisplayName(smDevice);
            final Job job = new Job(jobName){
                // Filled in by the launcher. The job reports ERROR only when this text equals
                // "false", so any other content, including an empty buffer, counts as success.
                private StringBuffer creationStatus = new StringBuffer(""); //$NON-NLS-1$
                protected IStatus run(IProgressMonitor monitor) {
                    monitor.beginTask(TASK_NAME, IProgressMonitor.UNKNOWN);
                    monitor.subTask(TASK_NAME);

                    // syncExec blocks the job until the UI-thread runnable finishes, so
                    // creationStatus is complete when it is read on the next line.
                    Runnable continuation = GetInfoAction.createSMMonitorLuncher(session, ip, userName, password, deviceName, creationStatus, getName(), selection);
                    Display.getDefault().syncExec(continuation);

                    return creationStatus.toString().equals(String.valueOf(false)) ? new Status(IStatus.ERROR, "plugin-id", Status.OK, Messages.getString("SmOnlineStatusCommand.ERROR_MSG_FAILED"), null) : Status.OK_STATUS; //$NON-NLS-1$ //$NON-NLS-2$
                }
            };
            // Marking the job as user-initiated lets Eclipse show its progress to the user.
            job.setUser(true);
            job.schedule();
        }
        catch (final Exception e) {
            // Any failure while opening the session or creating the job invalidates the stored
            // password. It also writes a console error naming the device and its type.
            PasswordAction.invalidateDevicePassword(smDevice, userName, password);
            ConsolePlugin.getDefault().writeErrorMessageToConsole(deviceName + Messages.getString("SmOnlineStatusCommand.ERROR_INFO_EXTRACTION_FAILED") + smDevice.getTypeAsString() + Messages.getString("SmOnlineStatusCommand.ERROR_MSG_ELEMENT_IS_NOT_SUPPORTED")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#isEnabled()
     */
    public boolean isEnabled() {
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#isHandled()
     */
    public boolean isHandled() {
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#removeHandlerListener(org.eclipse.core.commands.IHandlerListener)
     */
    public void removeHandlerListener(IHandlerListener handlerListener) {
        // Nothing to do here
    }
}
