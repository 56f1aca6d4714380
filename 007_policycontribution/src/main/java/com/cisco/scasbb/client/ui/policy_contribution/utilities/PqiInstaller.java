/*
 * Installs a PQI package on a device through a session passed in by the caller, reporting each
 * step to a progress monitor and the console. run first reads an install-executor attribute as a
 * probe, then runPqi uploads the file under a name derived from the package's application name and
 * extracts, registers, checks and activates it. After that, run waits for device management to
 * restart and, for SCE devices, hands the package's upgrade jar to the upgrade API. Failures are
 * reported by run returning false with a text in errorMessage, not by exceptions. cleanup should
 * follow run: it removes the uploaded file if the upload finished, then logs out the session.
 */
package com.cisco.scasbb.client.ui.policy_contribution.utilities;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.upgrade.DevicePackageReader;
import com.lorsaza.management.framework.upgrade.InstallConstantsUtil;
import com.lorsaza.management.framework.upgrade.InstallExecutorMBeanProxy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class PqiInstaller
{
    private static Category logcat = Category.getInstance(PqiInstaller.class);

    /**
     * Starts as "my.pqi" but runPqi replaces it with the upload path before uploading, so cleanup
     * deletes the path that was actually used.
     */
    String PQI_FILE_IN = "my.pqi";
    String host;
    String taskName;
    String username;
    String password;
    SessionObject session;
    /**
     * Set only after the upload call returns without an exception, so cleanup never tries to
     * delete a file that was never placed on the device.
     */
    boolean isPqiInDevice;

    // Error message in case of a failure (null if successful)
    protected String errorMessage = null;
    IProgressMonitor monitor = null;
    boolean isSce;

    /**
     * The session must already be open; this object uses it for every remote call, and cleanup
     * logs it out.
     */
    public PqiInstaller(String taskName, IProgressMonitor monitor, String ip, boolean isSce, SessionObject session,
            String username, String password)
    {
        this.isSce = isSce;
        host = ip;
        this.session = session;
        this.monitor = monitor;
        isPqiInDevice = false;
        this.taskName = taskName;
        this.username = username;
        this.password = password;
    }

    private String getName()
    {
        return taskName;
    }

    /**
     * Always succeeds, because the session is supplied by the constructor rather than opened here.
     */
    public boolean init()
    {
        return true;
    }

    /**
     * Cleans up - delete the PQI file from device, and close the session.
     */
    public void cleanup()
    {
        // deleteRemoteFile logs and swallows its own failures, so the logout below still runs if
        // deletion fails.
        if (isPqiInDevice)
        {
            updateMonitor("Deleting PQI file from element", 1);
            ActionUtilities.deleteRemoteFile(PQI_FILE_IN, host, session);
        }
        updateMonitor("Disconnecting from element", 1);
        if (session != null)
        {
            session.logout();
        }
    }

    /**
     * The monitor is optional, but the message is always written to the console with the task name
     * in front, e.g. "Install: Management is up".
     */
    protected void updateMonitor(String msg, int steps)
    {
        if (this.monitor != null)
        {
            this.monitor.subTask(msg);
            this.monitor.worked(steps);
        }
        ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": " + msg);
    }

    /**
     * Installs the given PQI file on the device.
     * 
     * @return true if successful; false otherwise.
     */
    public boolean run(String filename)
    {
        // If this attribute cannot be read, run stops before anything is uploaded, so there is
        // nothing on the device for cleanup to delete.
        try
        {
            // Check if lastActivatedDate is supported (invoke)
            Object lastActivatedDate = 
                    session.getAttribute(MBeanNames.INSTASLL_EXECUTOR, "lastActivatedDate");
                logcat.info("INSTASLL_EXECUTOR.lastActivatedDate=" + lastActivatedDate);
        } catch (Exception e)
        {
            errorMessage = "Failed to get last installed attribute - " + e.getMessage();
            return false;
        }
        updateMonitor("Run PQI Installer", 1);

        try
        {
            if (!runPqi(filename))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // Prefers the root cause's message when it has one, since the outer exception may only
            // wrap it; otherwise the outer message is used.
            Throwable root = Exceptions.getRoot(e);
            logcat.error("Failed to run PQI install", e);
            if (root != null)
            {
                logcat.error("root:", root);
            }
            String message = root != null && root.getMessage() != null ? root.getMessage() : e.getMessage();
            errorMessage = "Please check the device's version, status, connectivity and configuration (" + message + ")";
            return false;
        }

        updateMonitor("Done installing PQI, waiting for management to restart", 2);

        // After a successful upgrade, the application restarts
        boolean managementUp = ActionUtilities.waitForManagementUp(host, username, password);
        // waitForManagementUp sleeps 30 seconds, then retries a login every 10 seconds for up to
        // 10 minutes, so this step can block for about ten and a half minutes.
        if (!managementUp)
        {
            errorMessage = "Failed to update software - The management in the element is not coming up. Please check SCE";
            return false;
        }

        updateMonitor("Management is up", 1);
        // Runs only after management is back up, and only for SCE devices.
        if (isSce)
        {
            try
            {
                // first set dpi upgrade jar file
                setUpgradeJar(filename);
            }
            catch (IOException e)
            {
                Throwable root = Exceptions.getRoot(e);
                logcat.error("Failed to set DPI Upgrade", e);
                if (root != null)
                {
                    logcat.error("root:", root);
                }
                errorMessage = "Failed to set DPI Upgrade";
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts DPI Upgrade jar file from the PQI file
     */
    private void setUpgradeJar(String filename) throws IOException
    {
        File tmpZipDir = FileUtils.createTemporaryDirectory();
        FileUtils.unzipToDir(new File(filename), tmpZipDir.getAbsolutePath());
        // Takes the first file whose name ends in "upgrade.jar"; if there is none, only an info
        // line is logged and the install still counts as successful.
        File jar = FileUtils.getFirstFileWithSuffix(tmpZipDir, "upgrade.jar");
        if (jar != null && jar.exists())
        {
            UpgradeApiUtils.setUpgradeDpiJarFile(jar);
        }
        else
        {
            logcat.info("PQI file does not contain upgrade jar");
        }
    }

    /**
     * Uploads, extracts, registers and activates the PQI package on the device.
     */
    private boolean runPqi(String fileName)
            throws Exception
    {
        InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(session);

        // get package name based on the application name in the pqi file

        File pqiFile = new File(fileName);
        String packageName = getPackageName(pqiFile);
        // For example, application name "app" gives "upgrade//app.pd0"; the same packageName is
        // passed to every install-executor call below.
        PQI_FILE_IN = "upgrade//" + packageName + ".pd0";

        HashMap result;

        // Both checks come before the upload, so if either throws, nothing has been uploaded and
        // isPqiInDevice stays false.
        com.cisco.scasbb.upgrade.ActionUtilities.checkPackageMatchesDevice(pqiFile, session);
        com.cisco.scasbb.upgrade.ActionUtilities.checkPqiVersionMatchesScosVersion(pqiFile, session);

        updateMonitor("Saving the PQI file ", 1);

        // upload PQI file to the device
        ActionUtilities.uploadFileToDevice(session, pqiFile, PQI_FILE_IN, isSce);

        isPqiInDevice = true;

        // extract package device side
        updateMonitor("Extracting installation files", 1);
        installApi.extractDevicePackage(packageName);

        updateMonitor("Registering installation files", 1);
        // register package modules device side
        installApi.registerPackageModules(packageName);

        updateMonitor("Verifying installation is allowed", 1);

        // check that package can be activated
        result = installApi.canActivateInstall(packageName);
        // Activation is attempted only when the executor reports that the package can be
        // activated.
        if (!checkResults(result, true))
        {
            return false;
        }

        updateMonitor("Activating installation files", 1);

        // A false return from either check makes run return false before it waits for management
        // to restart.
        result = installApi.activateInstall(packageName, true);
        if (!checkResults(result, true))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns the application name read from the PQI file, or "app" if it cannot be read
     */
    private String getPackageName(File pqiFile)
    {
        try
        {
            DevicePackageReader reader = DevicePackageReader.createDevicePackageObject(pqiFile);
            return reader.getApplicationName();
        }
        catch (Exception e)
        {
            logcat.error("Failed to read application name", e);
        }
        // Fallback name used when the package reader throws, which gives the upload path
        // "upgrade//app.pd0".
        return "app";
    }

    /**
     * Check if success is true
     */
    private boolean checkResults(HashMap result, boolean printErrors)
    {
        // The keys are copied out here so that module entries can be scanned after the overall
        // "success" flag has been checked.
        String[] moduleEntries = (String[]) result.keySet().toArray(new String[0]);

        // A map with no "success" entry counts as failure and leaves errorMessage as it was.
        Boolean allSuccess = (Boolean) result.get("success");
        if (allSuccess == null)
        {
            return false;
        }
        if (allSuccess.booleanValue())
        {
            return true;
        }

        if (printErrors)
        {
            // Each module entry whose own "success" is false overwrites errorMessage, so when
            // several modules fail only the last one in the map's iteration order is reported.
            for (int i = 0; i < moduleEntries.length; i++)
            {
                if (InstallConstantsUtil.isModuleEntry(moduleEntries[i]))
                {
                    HashMap moduleResult = (HashMap) result.get(moduleEntries[i]);
                    Boolean success = (Boolean) moduleResult.get("success");
                    if (success != null && !success.booleanValue())
                    {
                        errorMessage = "Failed to register module "
                                + InstallConstantsUtil.prepareModuleFromEntry(moduleEntries[i]) + ": "
                                + moduleResult.get("message");
                    }
                }
            }
            return false;
        }

        // With printErrors false, a failed result also returns false, but no module message is
        // recorded.
        return false;
    }

    /**
     * After run() returs false, this method provides an appropriate error message.
     */
    public String getErrorMessage()
    {
        // Stays null after a successful run, since run sets it only on the failure paths.
        return errorMessage;
    }

    /**
     * Returns a description of this object - for debugging purposes.
     */
    public String toString()
    {
        return super.toString();
    }
}
