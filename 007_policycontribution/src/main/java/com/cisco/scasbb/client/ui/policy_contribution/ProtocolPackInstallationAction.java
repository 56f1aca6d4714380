/*
 * Installs a protocol pack on the SCE devices selected in the workbench, either as a menu action
 * or as a command handler. runWithEvent flattens the selection into devices, with a Site
 * contributing all of its SEDevices. It then asks for the pack file and an optional backup
 * directory through a wizard, extracts and validates the pack, and saves a copy of the DPI jar
 * that UpgradeApiUtils currently holds. updateSces asks for each device's password, rejects
 * unsupported platforms, checks version compatibility and schedules one background Job for each
 * compatible device. Each job logs in, exports the policy, installs the new jar and optional SLI,
 * upgrades the device and applies the re-imported policy.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scabb.backend.signatures.DssManager;
import com.cisco.scabb.backend.signatures.ProtocolPackFile;
import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.ApplySchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.ProtocolPackInstallationWizard;
import com.cisco.scasbb.upgrade.ActionUtilities;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.NotificationListener;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolPackUpgradeHelper;
import com.lorsaza.apps.engage.policy.SEPolicyMediator;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;

public class ProtocolPackInstallationAction extends ActionDelegate implements
        IHandler {

    /**
     * Last structured selection seen by selectionChanged, or the one taken from DeviceOnlineStatus
     * by execute; null when the workbench selection was not an IStructuredSelection.
     */
    private ISelection selection;

    private static final String ERROR_TITLE = "Protocol Pack Installation Error";

    private static Category logcat = Category
            .getInstance(ProtocolPackInstallationAction.class);

    /**
     * Wizard page size in pixels, passed to setPageSize before the dialog opens.
     */
    private static final int WIZARD_WIDTH = 540;

    private static final int WIZARD_HEIGHT = 240;

    /**
     * Control returns once the jobs are scheduled, and the installs run in the background. Any
     * exception from extraction, backup or updateSces stops the remaining devices and is shown
     * through displayError. That includes the ApplyException for unsupported platforms. The action
     * and event arguments are not read, which is why execute can pass null for both.
     */
    public void runWithEvent(IAction action, Event event) {
        Iterator iterator = ((IStructuredSelection) selection).iterator();

        List sces = getSelectedSceList(iterator);
        ProtocolPackInstallationWizard wizard = new ProtocolPackInstallationWizard(
                true);
        WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(),
                wizard);
        dialog.setPageSize(WIZARD_WIDTH, WIZARD_HEIGHT);
        // Cancelling the wizard, or finishing it with an empty file path, ends the action without
        // contacting any device.
        if (dialog.open() != Window.OK) {
            return;
        }
        String pppFileName = wizard.getFilePath();
        if (pppFileName == null || pppFileName.length() == 0)
            return;
        try {
            File backupDirectory = null;
            if (wizard.shouldSaveFile()) {
                backupDirectory = new File(wizard.getSaveDirectoryPath());
            }
            // The pack is extracted before any device is contacted, so an invalid pack file fails
            // once here rather than once per device.
            ProtocolPackFile ppFile = ProtocolPackFile.extractAndValidatePpFile(pppFileName);
            // The backup directory is created only when at least one device is selected; the jar
            // backup below still targets it when the list is empty.
            if (sces.isEmpty() == false) {
                if (backupDirectory != null && !backupDirectory.exists())
                    backupDirectory.mkdirs();
            }

            if (backupDirectory != null) {
                // Saves the jar last registered through setUpgradeDpiJarFile, which is the one
                // from an earlier installation, before this run registers the new one.
                File dpiMng = UpgradeApiUtils.getUpgradeDpiJarFile();
                if (dpiMng.exists()) {
                    File backup = new File(backupDirectory.getAbsolutePath()
                            + File.separator + "dpi_mng_backup.jar");
                    UpgradeApiUtils.saveFile(dpiMng, backup);
                }
            }

            // The jar and SLI come from the extracted pack; a null SLI makes each job a 5-unit
            // task and skips SLI assignment.
            updateSces(sces, backupDirectory, ppFile.getJar(), ppFile
                    .getSli());
        } catch (IOException e) {
            displayError(ERROR_TITLE, "Failed to extract file: "
                    + e.getMessage(), e);
        } catch (ImportExportException e) {
            displayError(ERROR_TITLE, e.getMessage(), e);
        } catch (Exception e) {
            displayError(ERROR_TITLE, e.getMessage(), e);
        }
    }

    /**
     * Keeps the selection only when it is an IStructuredSelection, which runWithEvent casts and
     * iterates; anything else clears it.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (!(selection instanceof IStructuredSelection)) {
            this.selection = null;
            return;
        }
        this.selection = selection;
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Builds the per-device install job but does not schedule it. While the job runs, an
     * EngageNotificationsToMonitorHandler is registered so the notifications fired by
     * installUnzippedProtocolPack can reach the job's monitor. The finally block unregisters it
     * and ends the monitor even on failure. Exceptions become an ERROR status and a console line
     * instead of propagating.
     */
    private Job createPpInstallJob(final String username,
            final String password, String name, final File jarFile,
            final File sliFile, final SEDevice dev, final File pqbBackupFile) {
        Job ret = new Job(name) {
            public IStatus run(IProgressMonitor monitor) {
                NotificationListener notificationHandler = new EngageNotificationsToMonitorHandler(
                        monitor, dev.getAddress().getAddress());
                Engage.addNotificationListener(notificationHandler);
                try {
                    int numOfJobs;
                    // Total work units for beginTask: 15 when an SLI will also be assigned, 5
                    // otherwise.
                    if (sliFile == null)
                        numOfJobs = 5;
                    else
                        numOfJobs = 15;

                    String sceIp = getDeviceIp(dev);
                    monitor.beginTask(getName(), numOfJobs);
                    String logiclaName = dev.getName();
                    installUnzippedProtocolPack(logiclaName, sceIp, username, password,
                            jarFile, sliFile, pqbBackupFile);

                    return Status.OK_STATUS;
                } catch (Exception e) {
                    logcat.error("Failed to apply Protocol Pack. ", e);
                    ConsolePlugin.getDefault().writeErrorMessageToConsole(
                            getName() + ": Operation failed: " + e.getMessage());
                    return new Status(IStatus.ERROR, "plugin-id", Status.OK,
                            "Failed to apply Protocol Pack: " + e.getMessage(),
                            e);
                } finally {
                    Engage.removeNotificationListener(notificationHandler);
                    monitor.done();
                }

            }
        };
        return ret;
    }

    /**
     * Runs the whole upgrade over one Engage connection, which the finally block logs out whenever
     * login succeeded. Version compatibility is validated first. The current policy is then
     * downloaded, exported to a temp file and optionally backed up, all before the new jar and SLI
     * are installed. The exported copy is the policy applied at the end. Failures propagate to the
     * job, which reports them.
     */
    protected void installUnzippedProtocolPack(String sceLogicalName, String sceIp,
            String username, String password, File jarFile, File sliFile,
            File pqbBackupFile) throws Exception {
        Connection con = null;

        try {
            con = Engage.login(sceIp, username, password, (byte) 0);
            
            // Prefix for every notification text; it is empty, so the messages are sent exactly as
            // written.
            String uiCeName = "";
            Engage
                    .fireNotification(uiCeName
                            + "Validating version compatibility ...", sceIp);

            SEPolicyMediator.validateVersionCompatibility(con.getSessionObject());

            Engage.fireNotification(uiCeName
                    + "Retrieving Service Configuration ...", sceIp);
            // Download the policy from the SCE
            Policy policy = PolicyAPI.retrievePolicy(con);

            // Holds the exported policy; deleteOnExit removes it when the JVM exits, not when this
            // method returns.
            File policyFile = File.createTempFile("tmp", "tmp");
            policyFile.deleteOnExit();

            // Keep a copy of the policy to re-import after the upgrade
            ImportExportUtils.exportPolicy(policy, policyFile);

            if (pqbBackupFile != null)
                DssManager.backupPolicy(policy, pqbBackupFile, sceIp);

            Engage
                    .fireNotification(uiCeName
                            + "Importing new signatures into Service Configuration ...",
                            sceIp);

            // Registers the new jar before the upgrade call below; it is also the file
            // runWithEvent backs up on the next installation.
            UpgradeApiUtils.setUpgradeDpiJarFile(jarFile);
            if (sliFile != null) {
                Engage.fireNotification(uiCeName + "Preparing new SLI ...",
                        sceIp);
                String deviceStr;
                if (sceLogicalName == null) {
                    deviceStr = sceIp;
                } else {
                    deviceStr = '\'' + sceLogicalName + "' [" + sceIp + ']';
                }

                String installationTaskName = "PP Installation on "
                        + deviceStr;

                DssManager.assignSliInSce(installationTaskName, con, sliFile);
            }

            // The upgrade returns the new pack version string; its first character is dropped and
            // the rest trimmed before it is stored on the session.
            String ppVersion = ProtocolPackUpgradeHelper.getInstance().upgradeSceAndGetVersion(con.getSessionObject(),
                    policy);
            ProtocolPackUpgradeHelper.setPpVersion(con.getSessionObject(), ppVersion.substring(1).trim());

            Engage
                    .fireNotification(
                            uiCeName
                                    + "Applying upgraded Service Configuration to SCE ...",
                            sceIp);

           
            // The apply uses the property apply.pp.upgrade set to "true". It also uses the policy
            // re-read from the temp file exported before the upgrade, not the in-memory object
            // passed to upgradeSceAndGetVersion.
            Properties properties = new Properties();
            properties
                    .setProperty("apply.pp.upgrade", Boolean.TRUE.toString());
            
            Policy upgradePolicy = ImportExportUtils.importPolicy(policyFile);

            PolicyAPI.applyPolicy(con, upgradePolicy, properties);
            
            Engage.fireNotification(uiCeName
                    + "Protocol pack installation completed successfully", sceIp);
        } finally {
            if (con != null) {
                Engage.logout(con);
            }
        }
    }

    private String createPpInstallJobjName(SEDevice dev) {
        String name = "Protocol Pack Installation on ";

        name += dev.getName() == null ? dev.getAddress().getAddress() : '\''
                + dev.getName() + "' [" + dev.getAddress().getAddress() + ']';
        return name;
    }

    /**
     * Reports a failure in three ways: a log entry with the stack trace, a console line prefixed
     * by the title, and a modal error dialog on the workbench shell.
     */
    private void displayError(String title, String message, Throwable t) {
        String displayMessage = title + ": " + message;
        logcat.error(displayMessage, t);
        ConsolePlugin.getDefault().writeErrorMessageToConsole(displayMessage);
        MessageDialog.openError(GuiUtils.getWorkbenchShell(), title, message);
    }

    private String getDeviceIp(SEDevice dev) {
        String aux = dev.getAddress().toString();
        int pos = aux.indexOf("/");
        if (pos != -1)
            aux = aux.substring(0, pos);
        return aux;
    }

    /**
     * SEDevice elements are kept in order, a Site is replaced by its own SEDevices through
     * recursion, and any other element is ignored. Duplicates are not removed, so a device
     * selected both directly and through its Site appears twice and gets two jobs.
     */
    private ArrayList getSelectedSceList(Iterator iterator) {
        ArrayList list = new ArrayList();

        while (iterator.hasNext()) {
            Object element = iterator.next();

            if (element instanceof SEDevice) {
                list.add(element);
            } else if (element instanceof Site) {
                Site site = (Site) element;
                list.addAll(getSelectedSceList(site.getSEDevices().iterator()));
            }
        }

        return list;
    }

    /**
     * Handles the devices in list order on the calling thread; only the installation itself is
     * deferred to a job. A device whose password prompt returns null is skipped. Otherwise the
     * session opened for the checks is logged out on both the compatible and incompatible
     * branches.
     */
    private void updateSces(List sces, File backupDirectory, File jarFile,
            File sliFile) throws Exception {
        int max = sces.size();
        for (int i = 0; i < max; i++) {

            SEDevice dev = (SEDevice) sces.get(i);

            boolean forcePasswordMessage = false;

            // The prompt is forced only for a lone device; with two or more devices the flag stays
            // false and PasswordAction decides.
            if (max == 1)
                forcePasswordMessage = true;

            String username = null;
            // Falls back to "admin" when the device's user name is null or empty.
            if (dev.getUserName() != null && dev.getUserName().length() != 0)
                username = dev.getUserName();
            else
                username = "admin";

            String password = PasswordAction.getDevicePassword(dev,
                    forcePasswordMessage, username, "Install");

            SessionObject sessionObj = null;
            if (password != null) {
                sessionObj = ActionUtilities.getSessionObject(
                        "Verifying PP version compatibility", getDeviceIp(dev),
                        username, password);
                String platform = SePlatformData.getPlatformDataFromSessionObject(sessionObj);
                // Throwing here stops the loop, so devices later in the list are not processed,
                // and runWithEvent shows the message.
                if (platform.equals("SCE2000") || platform.equals("SCE1000")) {
                    if (sessionObj != null)
                        sessionObj.logout();
                    throw new ApplyException(
                            "Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
                }
                    
                boolean compatible = ProtocolPackUpgradeHelper
                        .verifyPpVersion(sessionObj, jarFile);
                if (compatible) {
                    // The job receives the backup directory, and installUnzippedProtocolPack
                    // passes it to DssManager.backupPolicy when it is not null.
                    Job job = createPpInstallJob(username, password, createPpInstallJobjName(dev),
                            jarFile, sliFile, dev, backupDirectory);

                    job.setUser(true);
                    ISchedulingRule rule = null;
                    // MultiRule.combine returns the other rule when one is null, so the result
                    // combines the shared ApplySchedulingRule with a rule for this device. Jobs
                    // whose rules conflict with either part wait for each other instead of running
                    // together.
                    rule = MultiRule.combine(ApplySchedulingRule.getInstance(), rule);
                    rule = MultiRule.combine(new DeviceSchedulingRule(dev), rule);
                    job.setRule(rule);
                    job.schedule();
                } else {
                    // An incompatible jar only produces a warning notification naming both
                    // versions; no job is created, and the loop moves on to the next device.
                    String jarVersion = ProtocolPackUpgradeHelper
                            .getUpgradeVersion(jarFile);
                    String engageVersion = ProtocolPackUpgradeHelper
                            .getSliVersion(sessionObj);
                    Engage.fireWarningNotification("SPQI installation on "
                            + "\"" + dev.getName() + " [" + getDeviceIp(dev) + "]\"" + ": "
                            + "Cannot install PP: SPQI version " + jarVersion
                            + " is not compatible with the engage version "
                            + engageVersion);
                }
                sessionObj.logout();
                sessionObj = null;
            }
        }
    }

    /**
     * Listeners are not stored, so changes in handler state are never reported.
     */
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    /**
     * Command-handler entry point: takes the selection from DeviceOnlineStatus rather than
     * selectionChanged, runs the same flow and returns null.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        selection = DeviceOnlineStatus.getInstance().getSelection();
        runWithEvent(null, null);
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isHandled() {
        return true;
    }

    public void removeHandlerListener(IHandlerListener handlerListener) {
    }

}
