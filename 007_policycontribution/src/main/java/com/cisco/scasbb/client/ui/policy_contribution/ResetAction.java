/*
 * Resets the CM devices selected in the workbench, each in its own background job. runWithEvent
 * asks for a password for every selected device, always showing the prompt, and schedules a job
 * for each device that gets one. The job connects and checks the admin password when the session
 * is not already authenticated. It then invokes the reset operation on the DC_COLLECTOR MBean.
 * selectionChanged enables the action only while every selected element is a CMDevice, and results
 * are written to the console and returned as job statuses.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.CMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

public class ResetAction extends ActionDelegate implements
      IWorkbenchWindowActionDelegate {

   private static Category logcat = Category.getInstance(ResetAction.class);

   /**
    * Last structured selection; null when selectionChanged received any other kind of selection.
    */
   ISelection selection;

   /**
    * Every selected element is cast to Device, and selectionChanged's enablement rule keeps other
    * element types out. Devices whose password prompt returns null are skipped. The jobs are
    * scheduled without scheduling rules, so several devices may reset in parallel.
    */
   public void runWithEvent(IAction action, Event event) {
      Iterator iterator = ((IStructuredSelection) selection).iterator();

      ArrayList devices = new ArrayList();

      while (iterator.hasNext()) {
         devices.add(iterator.next());
      }

      for (int i = 0; i < devices.size(); i++) {
         final Device device = (Device) devices.get(i);
         String username = device.getUserName();
         // Default user name when the device has none or an empty one.
         if (username == null || username.length() == 0)
            username = "scmscm";
         String password = PasswordAction.getDevicePassword(device,
               true, username, "Reset CM");

         if (password != null) {
            final String user = username;
            String name = "Reseting ";
            name += "\"" + device.getName() + "\"";
            String aux = device.getAddress().toString();
            final int pos = aux.indexOf("/");
            if (pos != -1)
               aux = aux.substring(0, pos);
            final String ip = aux;
            // The job reports progress as 3 work units and turns every outcome into an IStatus:
            // CANCEL before starting, OK, or ERROR.
            Job job = new Job(name) {

               public IStatus run(IProgressMonitor monitor) {
                  logcat.debug("Reseting " + device.getName());
                  try {
                     monitor.beginTask("Reset ", 3);
                     try {
                        // Cancellation is checked only once, before any connection is made; after
                        // that the reset runs to the end.
                        if (monitor.isCanceled()) {
                           return Status.CANCEL_STATUS;
                        }
                        // Non-CM devices get an ERROR status naming their type, and no reset is
                        // attempted.
                        if (device instanceof CMDevice)
                           return resetCM(monitor, ip, user, password);
                        else
                           return new Status(IStatus.ERROR, "plugin-id",
                                 Status.OK,
                                 "Failed to  reset - Reseting "
                                       + device.getTypeAsString()
                                       + " element is not supported", null);
                     } catch (Throwable e) {
                        // Handles any exception or error that resetCM does not catch itself,
                        // including a failed cast of the session or of the MBean result, and keeps
                        // its text in resultErrorMessage.
                        resultErrorMessage = e.toString();
                        System.err.println("Failed to Reset: ");
                        e.printStackTrace();
                        return new Status(IStatus.ERROR, "plugin-id",
                              Status.OK, "Failed to reset: " + e.getMessage(),
                              e);
                     }
                  } finally {
                     monitor.done();
                  }
               }

               // Two of the job's three work units are reported here. Once the session is opened,
               // the finally block logs it out on every path, including failures.
               private IStatus resetCM(IProgressMonitor monitor, String ip,
                     String user, String password) throws Exception {
                  monitor.subTask("Connecting to CM");
                  ConsolePlugin.getDefault().writeInfoMessageToConsole(
                        getName() + ": Connecting to CM");
                  monitor.worked(1);
                  SessionObject sessionObject = null;

                  try {
                     sessionObject = ActionUtilities.getCMSessionObject(
                           "reset", ip, user, password);
                     monitor.subTask("Validating password");
                     ConsolePlugin.getDefault().writeInfoMessageToConsole(
                           getName() + ": Validating password");
                     // An unauthenticated session triggers an explicit admin-password check before
                     // the reset; an AuthenticationFailedException from that check is handled
                     // below.
                     if (((RpcSessionObjectImpl) sessionObject)
                           .isAuthenticated() == false) {
                        ActionUtilities.validateAdminPasswordInCM(device, ip,
                              password);
                     }

                     // The reset operation takes no arguments, so both the argument and signature
                     // arrays are empty.
                     String methodName = "reset";
                     Object[] arguments = new Object[0];
                     String[] signatures = new String[0];

                     monitor.subTask("Reseting CM");
                     ConsolePlugin.getDefault().writeInfoMessageToConsole(
                           getName() + ": Reseting CM");
                     monitor.worked(1);

                     try {
                        Object retVal = sessionObject.invoke(
                              MBeanNames.DC_COLLECTOR, methodName, arguments,
                              signatures);
                        // The MBean result is expected to be a Boolean; false yields an ERROR
                        // status that points the user to the CM logs.
                        boolean success = ((Boolean) retVal).booleanValue();
                        if (success == false) {
                           ConsolePlugin.getDefault()
                                 .writeErrorMessageToConsole(
                                       getName()
                                             + ": Failed to reset: please refer to the CM logs");
                           return new Status(
                                 IStatus.ERROR,
                                 "plugin-id",
                                 Status.OK,
                                 "Failed to reset: please refer to the CM logs",
                                 null);
                        }

                        return Status.OK_STATUS;
                     } catch (InstanceNotFoundException e) {
                        logcat.error(
                              "Failed to reset CM",
                              e);
                        ConsolePlugin.getDefault().writeErrorMessageToConsole(
                              getName() + ": Failed to reset: "
                                    + e.getMessage());
                        return new Status(IStatus.ERROR, "plugin-id",
                              Status.OK,
                              "Failed to reset: " + e.getMessage(), null);
                     } catch (MBeanException e) {
                        logcat.error(
                              "Failed to reset CM",
                              e);
                        ConsolePlugin.getDefault().writeErrorMessageToConsole(
                              getName() + ": Failed to reset: "
                                    + e.getMessage());
                        return new Status(IStatus.ERROR, "plugin-id",
                              Status.OK,
                              "Failed to reset: " + e.getMessage(), null);
                     } catch (ReflectionException e) {
                        logcat.error(
                              "Failed to reset CM",
                              e);
                        ConsolePlugin.getDefault().writeErrorMessageToConsole(
                              getName() + ": Failed to reset: "
                                    + e.getMessage());
                        return new Status(IStatus.ERROR, "plugin-id",
                              Status.OK,
                              "Failed to reset: " + e.getMessage(), null);
                     } catch (ConnectionDownException e) {
                        logcat.error(
                              "Failed to reset CM",
                              e);
                        ConsolePlugin.getDefault().writeErrorMessageToConsole(
                              getName() + ": Failed to reset: "
                                    + e.getMessage());
                        return new Status(IStatus.ERROR, "plugin-id",
                              Status.OK,
                              "Failed to reset: " + e.getMessage(), null);
                     }
                  } catch (AuthenticationFailedException e) {
                     // Bad credentials are reported on stderr and the console, and the device,
                     // user and rejected password are passed to
                     // PasswordAction.invalidateDevicePassword.
                     resultErrorMessage = e.toString();
                     System.err
                           .println("Failed to authenticate username and password: ");
                     e.printStackTrace();
                     ConsolePlugin.getDefault()
                           .writeErrorMessageToConsole(
                                 getName()
                                       + ": Failed to authenticate username and password: "
                                       + e.getMessage());
                     PasswordAction.invalidateDevicePassword(device, user,
                           password);
                     return new Status(IStatus.ERROR, "plugin-id",
                           Status.OK,
                           "Failed to authenticate username and password"
                                 + e.getMessage(), e);
                  } finally {
                     if (sessionObject != null)
                        sessionObject.logout();
                  }
               }

               // Reads the IProgressConstants.PROPERTY_IN_DIALOG job property; an unset property
               // counts as not modal.
               public boolean isModal(Job job) {
                  Boolean isModal = (Boolean) job
                        .getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
                  if (isModal == null) {
                     return false;
                  }
                  return isModal.booleanValue();
               }

               // Holds the toString of the last failure caught in run or resetCM.
               String resultErrorMessage = null;
            };
            // Only logs at debug level whether the finished job's result was OK.
            job.addJobChangeListener(new JobChangeAdapter() {
               public void done(IJobChangeEvent event) {
                  if (event.getResult().isOK()) {
                     logcat.debug("Job completed successfully");
                  } else {
                     logcat.debug("Job did not complete successfully");
                  }
               }
            });
            job.setUser(true);
            job.schedule();
         }
      }
   }

   /**
    * Example: a selection of two CMDevices enables the action, and adding any other element
    * disables it. An empty selection stays disabled because the loop never runs. A non-structured
    * selection also disables it.
    */
   public void selectionChanged(IAction action, ISelection selection) {
      if (!(selection instanceof IStructuredSelection)) {
         this.selection = null;
         action.setEnabled(false);
         return;
      }
      this.selection = selection;
      Iterator iterator = ((IStructuredSelection) selection).iterator();
      action.setEnabled(false);
      while (iterator.hasNext()) {
         Object next = iterator.next();
         if (!(next instanceof CMDevice)) {
            action.setEnabled(false);
            return;
         } else {
            action.setEnabled(true);
         }
      }
   }

   /**
    * No window state is kept.
    */
   public void init(IWorkbenchWindow window) {
   }
}
