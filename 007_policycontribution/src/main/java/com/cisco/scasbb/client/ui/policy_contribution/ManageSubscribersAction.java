/*
 * Connects the subscriber management view to one SM device. connectToSmDevice picks the user name,
 * asks for the password and closes any connection the SubscriberManagerView already holds. It then
 * schedules a user job that logs in. After a successful login, the job posts UI work that switches
 * to the subscriber management perspective and hands the new connection to the view. A
 * ConnectionFailedException instead invalidates the stored password and yields an ERROR status.
 * run passes only the first selected element to connectToSmDevice, which is public and static and
 * takes the device directly.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.ConnectionFailedException;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionDelegate;

public class ManageSubscribersAction extends ActionDelegate
{
  /**
   * Both texts are looked up once when the class loads and serve as sub-task names and console
   * lines.
   */
  static final String OPEN_SUBSCRIBER_MANAGEMENT_PERSPECTIVE = Messages.getString("ManageSubscribersAction.INFO_MSG_OPEN_SM_PERSPECTIVE");
  static final String CONNECTING_TO_THE_SM = Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECTING_TO_THE_SM");

  private ISelection selection;

  public void run(IAction action)
  {
    // Only the first selected element is used, and it must be an SMDevice; selection must already
    // have been set by selectionChanged.
    SMDevice smDevice = (SMDevice)((IStructuredSelection)selection).getFirstElement();
    connectToSmDevice(smDevice);
  }

  public static void connectToSmDevice(SMDevice smDevice)
  {
    // Connect with default username
    String userName = smDevice.getUserName();

    // Unlike GetInfoAction, which gives SM devices a different default, an empty user name here
    // becomes admin.
    if ((userName == null) || (userName.length() == 0))
      userName = "admin";

    // Get password
    final String password = PasswordAction.getDevicePassword(smDevice, true, userName, CONNECTING_TO_THE_SM);
    final String passwordUser = userName;

    // Returning here leaves the view's existing connection untouched, because the disconnect below
    // runs only once a password is known.
    if (password == null)
      return;

    SubscriberManagerView subscriberManagerView = null;
    subscriberManagerView = SubscriberManagerView.getViewInstance();

    // Disconnect from the SM if connected
    if ((subscriberManagerView != null) && (subscriberManagerView.getConnection() != null) && (subscriberManagerView.getConnection().isConnected()))
    {
      subscriberManagerView.getConnection().getSessionObject().logout(true);
      subscriberManagerView.clearSubscriberManager();

      subscriberManagerView.setConnection(null);
      subscriberManagerView.setConnected(false);
      subscriberManagerView.setSmDevice(null);
      subscriberManagerView.getConnectionState().setCurrentState(false);

      ConsolePlugin.getDefault().writeInfoMessageToConsole(
          Messages.format("ManageSubscribersAction.HAS_BEEN_DISCONNECTED", subscriberManagerView.getDeviceAddressStr() + ' '));

      subscriberManagerView.setDeviceAddressStr(null);
    }

    // The login uses the same user name that was shown in the password prompt, including the
    // "admin" fallback.
    final String user = passwordUser;
    // This address string is used both for the login and in the job title.
    final String smAddress = smDevice.getAddress().getAddress();

    final String jobTitle = Messages.getString("ManageSubscribersAction.INFO_MSG_CONNECT_TO") + smAddress;

    Job connectToSmJob = new Job(jobTitle)
    {
      protected IStatus run(IProgressMonitor monitor)
      {
        try
        {
          monitor.beginTask(jobTitle, 3);

          monitor.subTask(CONNECTING_TO_THE_SM);
          ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + CONNECTING_TO_THE_SM);

          // Blocks this job thread until the login returns or throws.
          final Connection connection = Engage.login(smAddress, user, password, (byte)2);

          monitor.worked(1);

          monitor.subTask(OPEN_SUBSCRIBER_MANAGEMENT_PERSPECTIVE);
          ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + OPEN_SUBSCRIBER_MANAGEMENT_PERSPECTIVE);

          // asyncExec does not wait, so the job reports OK as soon as the login succeeds, before
          // the perspective and view are updated.
          PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
          {
            public void run()
            {
              // Temporarily disable the perspective checker
              EngagePlugin.disablePerspChecker();
              // Show the subscriber management perspective
              showSubsMgrPerspective();

              // The view gets the connection together with a label such as name [address] and the
              // device itself.
              SubscriberManagerView.initConnection(connection, deviceLabel(smDevice), smDevice);
            }
          });

          return Status.OK_STATUS;
        }
        catch (ConnectionFailedException e)
        {
          e.printStackTrace();
          // The password is invalidated for the same user name the prompt used.
          PasswordAction.invalidateDevicePassword(smDevice, passwordUser, password);

          ConsolePlugin.getDefault().writeErrorMessageToConsole(
              getName() + Messages.getString("ManageSubscribersAction.ERROR_MSG_FAILED_TO_CONNECT_TO_SM") + e.getMessage());

          return new Status(IStatus.ERROR, "org.eclipse.ui", 0, e.getMessage(), e);
        }
      }
    };

    connectToSmJob.setUser(true);
    connectToSmJob.schedule();
  }

  public void selectionChanged(IAction action, ISelection iSelection)
  {
    if (!(iSelection instanceof IStructuredSelection))
    {
      selection = null;
      return;
    }

    selection = iSelection;
  }

  /**
   * Called from the UI runnable above, where SWT's syncExec runs the runnable at once, so the
   * perspective is shown before initConnection. A WorkbenchException is only printed.
   */
  static void showSubsMgrPerspective()
  {
    final IWorkbench workbench = EngagePlugin.getDefault().getWorkbench();

    workbench.getDisplay().syncExec(new Runnable()
    {
      public void run()
      {
        try
        {
          workbench.showPerspective("com.cisco.scasbb.client.ui.engage.SubsMgrPerspective", workbench.getActiveWorkbenchWindow());
        }
        catch (WorkbenchException e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Produces text like sm1 [address], with the address in its string form.
   */
  static String deviceLabel(SMDevice smDevice)
  {
    return smDevice.getName() + " [" + smDevice.getAddress() + ']';
  }
}
