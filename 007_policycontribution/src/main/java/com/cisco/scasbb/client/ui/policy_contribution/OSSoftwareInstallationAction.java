/*
 * Installs an OS fingerprinting signature file on one selected device, both as a view action and
 * as a command handler. The selection comes from selectionChanged or, through execute, from
 * DeviceOnlineStatus. It is flattened into a device list, and only the first device is used. The
 * steps run in order: ask for a password, log in, reject SCE1000 and SCE2000 platforms, let the
 * user pick a file in a wizard, copy the file to the device, load it there, and on success copy
 * the template back. Every exit after the login step logs out the session. Progress is written to
 * the console, and errors go to the log, the console and a dialog.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.OSSoftwareInstallationWizard;
import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.SeInvoker;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;

public class OSSoftwareInstallationAction extends ActionDelegate implements IHandler
{
    /**
     * The title used for every error dialog and error log line in this action.
     */
    private static final String ERROR_TITLE = "OS Fingerprinting Signature Installation Error";
    /**
     * Height and width in pixels of the wizard page area, passed to setPageSize.
     */
    private static final int WIZARD_HEIGHT = 240;
    private static final int WIZARD_WIDTH = 540;

    private static Category logcat = Category.getInstance(OSSoftwareInstallationAction.class);

    /**
     * Holds the last structured selection, or null when the workbench reported any other kind of
     * selection.
     */
    private ISelection selection;

    /**
     * @see org.eclipse.ui.IActionDelegate2#runWithEvent(IAction, Event)
     */
    public void runWithEvent(IAction action, Event event)
    {
        // Requires selection to have been set by selectionChanged or by execute.
        Iterator iterator = ((IStructuredSelection) selection).iterator();

        // get all selected SCE/CM
        List sceList = getSelectedSceList(iterator);
        if (sceList.isEmpty())
        {
            displayError(ERROR_TITLE, "No device is selected.", null);
            return;
        }
        // Only the first device is used, even when several devices or sites are selected.
        SEDevice device = (SEDevice) sceList.get(0);

        // A null result ends the action before any session is opened, so no logout is needed here.
        String password = PasswordAction.getDevicePassword(device, true, "admin", "Update "
                + "OS Fingerprinting Signature ");
        if (password == null)
        {
            return;
        }

        String userName = device.getUserName();
        // No stored user name: log in as "admin", the user the password was asked for.
        if (userName == null || userName.length() == 0)
        {
            userName = "admin";
        }
        SessionObject sessionObject = null;
        String plData = null;
        try
        {
            displayMessage("Validating the username/password...");
            sessionObject = ActionUtilities.getSessionObject("install-osfp", device.getAddress()
                    .getAddress(), userName, password);
            plData = SePlatformData.getPlatformDataFromSessionObject(sessionObject);

            displayMessage("Retreiving Platform data...");
            if (plData.equals("SCE2000") || plData.equals("SCE1000"))
            {
                if (sessionObject != null)
                {
                    sessionObject.logout();
                }
                // Throwing inside the try sends this message to the catch below, which shows it in
                // the error dialog.
                throw new Exception("Cisco SCA BB "
                        + "does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
            }
        }
        catch (Exception exp)
        {
            if (sessionObject != null)
            {
                sessionObject.logout();
            }
            displayError(ERROR_TITLE, exp.getMessage(), exp);
            logcat.error(exp);
            return;
        }

        OSSoftwareInstallationWizard wizard = new OSSoftwareInstallationWizard(true);

        WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);
        dialog.setPageSize(WIZARD_WIDTH, WIZARD_HEIGHT);
        if (dialog.open() != Window.OK)
        {
            // A cancelled wizard returns without reaching the finally block, so the session from
            // the login step is logged out here.
            if (sessionObject != null)
            {
                sessionObject.logout();
            }
            return;
        }
        String filePath = wizard.getFilePath();
        if (filePath == null || filePath.length() == 0)
        {
            if (sessionObject != null)
            {
                sessionObject.logout();
            }
            return;
        }
        try
        {
            displayMessage("Installing the OS Fingerprinting signature file...");
            // A fixed directory on the device; for example, the local file "/home/u/sig.osfp" is
            // copied to "/apps/data/scos/sig.osfp".
            String userDir = "/apps/data/scos/";
            logcat.debug("userDir=" + userDir);
            String copyTo = userDir + new File(filePath).getName();
            Utilities.copyLocalToDeviceRMI(sessionObject, filePath, copyTo);
            displayMessage("OS Fingerprinting signature file installed successfully...");

            // after OS Signature File is installed, validate it
            displayMessage("Validating OS Fingerprinting signature file ...");
            // Only the bare file name is passed, so the load step finds the file in the device
            // directory it was just copied to.
            boolean success = validateOSFP(new File(filePath).getName(), sessionObject);
            if (success)
            {
                // get the OSFP Template file and put into user.home
                displayMessage("Retreiving OS Fingerprinting Template file ...");
                String userHome = System.getProperty("user.home");
                // The template is read from the same device directory and written as
                // osfp_current.tpl under the local user.home directory.
                Utilities.copyDeviceToLocalRMI(sessionObject, userDir + "osfp_current.tpl",
                        userHome + "/osfp_current.tpl");
                displayMessage("OS Fingerprinting Template file retreived successfully.");
            }
        }
        catch (java.io.IOException ioe)
        {
            displayError(ERROR_TITLE, "Failed to extract file: " + ioe.getMessage(), ioe);
            logcat.error(ioe);
        }
        catch (Exception e)
        {
            displayError(ERROR_TITLE, e.getMessage(), e);
            logcat.error(e);
        }
        finally
        {
            if (sessionObject != null)
            {
                sessionObject.logout();
            }
        }
    }

    /**
     * Returns true only when the OSFINGERPRINT_load_config call returns without a
     * WrapperException. Any other exception reaches the catch blocks in runWithEvent.
     */
    private boolean validateOSFP(String fileName, SessionObject sessionObject)
    {
        Arguments arg = null;
        try
        {
            // Validate the installed signature file
            arg = new Arguments(new String[] { "sigfile" }, new Object[] { fileName });
            SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(sessionObject),
                    "OSFINGERPRINT_load_config", arg);
            displayMessage("OS Fingerprinting signature file validated/installed successfully.");
            return true;
        }
        catch (WrapperException wrapException)
        {
            displayError(ERROR_TITLE, wrapException.getMessage(), wrapException);
            logcat.error(wrapException);
        }
        return false;
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // A selection that is not structured clears the stored selection.
        if (!(selection instanceof IStructuredSelection))
        {
            this.selection = null;
            return;
        }
        this.selection = selection;
    }

    /**
     * @see Object#toString()
     */
    public String toString()
    {
        return super.toString();
    }

    private void displayMessage(String message)
    {
        ConsolePlugin.getDefault().writeInfoMessageToConsole(message);
    }

    /**
     * The log and the console get "title: message", while the dialog shows the title and the
     * message separately. The dialog is modal, so the action waits until the user closes it.
     */
    private void displayError(String errorTitle, String message, Throwable t)
    {
        String text = errorTitle + ": " + message;
        logcat.error(text, t);
        ConsolePlugin.getDefault().writeErrorMessageToConsole(text);
        MessageDialog.openError(GuiUtils.getWorkbenchShell(), errorTitle, message);
    }

    /**
     * Recursively collects SEDevice objects: a selected Site adds all its devices, and other
     * object types are skipped. For example, selecting siteA (holding d1 and d2) and then d3 gives
     * [d1, d2, d3], so d1 is the device used. A device selected together with its own site appears
     * twice.
     */
    private ArrayList getSelectedSceList(Iterator iter)
    {
        ArrayList sceList = new ArrayList();
        while (iter.hasNext())
        {
            Object tmpObject = iter.next();
            if (tmpObject instanceof SEDevice)
            {
                sceList.add(tmpObject);
            }
            else if (tmpObject instanceof Site)
            {
                sceList.addAll(getSelectedSceList(((Site) tmpObject).getSEDevices().iterator()));
            }
        }

        return sceList;
    }

    /**
     * Listeners are never stored, so they are never told about state changes.
     */
    @Override
    public void addHandlerListener(IHandlerListener handlerListener)
    {

    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Takes the selection from the DeviceOnlineStatus singleton, not from the event.
        // runWithEvent does not use its arguments, so passing nulls is accepted.
        selection = DeviceOnlineStatus.getInstance().getSelection();
        runWithEvent(null, null);
        return null;
    }

    @Override
    public boolean isEnabled()
    {
        // The handler always reports itself as enabled, whatever the current selection is.
        return true;
    }

    @Override
    public boolean isHandled()
    {
        return true;
    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener)
    {

    }
}
