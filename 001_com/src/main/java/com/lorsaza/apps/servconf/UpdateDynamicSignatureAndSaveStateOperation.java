/*
 * Installs the SLI and jar carried in an SPQI archive on an SCE while keeping the SCE's
 * configuration. performPreRetrieveOperation unzips the archive into a temporary directory and
 * picks out the .sli and .jar files. performPreApplyOperation then reads the assigned SLI, builds
 * a remote name under the SCOS home directory, backs up configuration, uploads the SLI and
 * replaces the assigned one. The two hooks share spqiDir and newSliFile, so the retrieve hook must
 * run first. The replacement is hitless when the device reports it both enabled and possible;
 * otherwise the old SLI is unassigned and the new one assigned, with a rollback to the old SLI if
 * that fails.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolPackUpgradeHelper;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

import javax.management.MBeanException;

import org.apache.log4j.Category;

public class UpdateDynamicSignatureAndSaveStateOperation extends
        UpdateDynamicSignatureOperation {
    /**
     * Key read from the TASKS_getReplaceSupportCfg result; a missing key counts as disabled.
     */
    private static final String IS_HITLESS_UPGRADE_ENABLED_KEY = "enable";

    private static Category logcat = Category
            .getInstance(UpdateDynamicSignatureAndSaveStateOperation.class);

    /**
     * Maximum length of the SLI file name kept before the SCOS home directory is prepended.
     */
    private static final int MAX_FILENAME_LEN = 12;

    /**
     * The same two backup names go to both backup and restore, so the restore reads exactly what
     * the backup wrote.
     */
    private static final String SCE_BACKUP_FILENAME_APP = "tmptun";

    private static final String SCE_BACKUP_FILENAME_PARTY = "tmpprt";

    /**
     * Null until performPreRetrieveOperation finds the .sli file in the unzipped archive.
     */
    private File newSliFile;

    /**
     * Temporary unzip directory, created in the retrieve hook and deleted in the apply hook's
     * finally block or on a failed retrieve.
     */
    private File spqiDir;

    private File spqiFile;

    public UpdateDynamicSignatureAndSaveStateOperation(List seAddress,
            String seUsername, String sePassword, int rpcPort,
            File pqbBackupFile, File spqiFile, boolean useDefaultDssScript,
            String customerId, String license) {
        super(seAddress, seUsername, sePassword, rpcPort, pqbBackupFile, null,
                useDefaultDssScript, customerId, license);
        this.spqiFile = spqiFile;
    }

    public String toString() {
        return super.toString();
    }

    private void backupSceConfig(SessionObject se) throws WrapperException {
        notify("backing-up SCE configuration ... ");
        // backup configuration
        SEApiFactory.createSEApi(se).backupCurrentSliConfiguration(
                SCE_BACKUP_FILENAME_APP, SCE_BACKUP_FILENAME_PARTY, true);
        notifyDone();
    }

    private void copyFileToSe(SessionObject se, File localFile,
            String remoteFileName) throws Exception {
        notify("copying files to SCE ... ");
        logcat.info("uploading the file '" + localFile + "' to SCE "
                + se.getHost());
        logcat.info("filename at SCE: " + remoteFileName);
        Utilities.copyLocalToDeviceRMI(se, localFile.getAbsolutePath(),
                remoteFileName);
        notifyDone();
    }

    /**
     * Reserves a unique name through createTempFile, swaps the file for a directory, then deletes
     * that directory again. The returned path therefore does not exist on disk, and unzipToDir
     * receives it as a path.
     */
    private File generateNewTempDir() throws IOException {
        File tempDir = File.createTempFile("spqi_", "");
        tempDir.delete();
        boolean tmpDirCreated = tempDir.mkdir();
        logcat.info("tmpZipDir created = " + tmpDirCreated + " dir = "
                + tempDir.getAbsolutePath());
        if (tempDir.exists()) {
            FileUtils.deleteDirectory(tempDir);
        }
        return tempDir;
    }

    /**
     * Lowercases the local name and keeps its last 12 characters. For example,
     * "protocolpack_v2.sli" (19 characters) becomes "lpack_v2.sli". If the old SLI name starts
     * with that result, the first character is dropped ("pack_v2.sli"). The SCOS home directory is
     * then prepended as "dir/pack_v2.sli".
     */
    private String generateValidNewSliName(SessionObject se, File newSliFile,
            String oldSliName) throws WrapperException {
        String newSliName = newSliFile.getName().toLowerCase();
        if (newSliName.length() > MAX_FILENAME_LEN)
            newSliName = newSliName.substring(newSliName.length()
                    - MAX_FILENAME_LEN);
        if (oldSliName.toLowerCase().indexOf(newSliName) == 0)
            newSliName = newSliName.substring(1);
        // get scos home directory
        Object[] inArgs = new Object[] {};
        String[] signature = new String[] {};
        try {
            // Any failure of the remote call is logged and rethrown as a WrapperException, which
            // stops the apply before backup or upload.
            Arguments args = InvocationHelper.createArgumentsFromResult(se
                    .invoke(MBeanNames.FUNCTIONALITY, "BOX_getScosHomeDir",
                            inArgs, signature));
            newSliName = args.getAsString("dir") + "/" + newSliName;
        } catch (Exception e) {
            logcat.error("Failed to get BOX_getScosHomeDir", e);
            throw new WrapperException(e);
        }
        logcat.info("New generated file name =\"" + newSliName + "\"");
        return newSliName;
    }

    /**
     * Returns the application name for display. When the device returns no info, it returns a
     * warning text instead of throwing.
     */
    private String getAssignedSliInfo(SessionObject se) throws WrapperException  {
        Object assignedApplicationInfo = SEApiFactory.createSEApi(se).getAssignedApplicationInfo();
        if(assignedApplicationInfo != null) {
            Arguments arguments = new Arguments((Object[])assignedApplicationInfo);
            logcat.info("current assigned SLI: " +arguments);
            return arguments.getAsString("application_name");
        } else {
            logcat.warn("getAssignedApplicationInfo returned null");
            return "WARNING: could not find assigned SLI info";
        }
    }
    
    
    
    /**
     * Throws ApplyException when appName is null or empty, so an SCE with nothing assigned is
     * rejected before backup, upload or replace.
     */
    private String getAssignedSliName(SessionObject se) throws WrapperException, ApplyException {
        logcat.info("getting assigned SLI name");
        Arguments args = InvocationHelper
                .createArgumentsFromResult(SEApiFactory.createSEApi(se)
                        .getAssignedApplication());
        String sli = args.getAsString("appName");
        if (sli == null || sli.length() == 0) {
            throw new ApplyException("SCE " + se.getHost()
                    + " has no SLI assigned, SPQI cannot be installed");
        }
        return sli;
    }

    private File getFileFromSpqiDirBySuffix(File dir, String suffix)
            throws InvalidSpqiFormatException {
        File sliFile = FileUtils.getFirstFileWithSuffix(dir, suffix);
        // The result is set to 3001 before throwing, so a missing file is recorded even if the
        // exception is later caught.
        if (sliFile == null) {
            setResult(3001);
            throw new InvalidSpqiFormatException(
                    "SPQI file does not contain a file with the suffix '"
                            + suffix + "\'");
        }
        return sliFile;
    }

    private void hitlessUpgradeReplaceSli(SessionObject se, String newSli)
            throws WrapperException {
        try {
            Object[] argsin = { newSli, new Integer(0) };
            String[] signature = { String.class.getName(), int.class.getName() };
            se.invoke(MBeanNames.FUNCTIONALITY, "TASKS_replaceCfg", argsin,
                    signature);
        } catch (Exception e) {
            throw new WrapperException(e);
        }
    }

    /**
     * Returns false when the key is absent; any error, including a non-array result, is wrapped in
     * WrapperException.
     */
    private boolean isHitlessUpgradeEnabled(SessionObject se)
            throws WrapperException {
        try {
            Object[] argsin = new Object[] { new Integer(0) };
            String[] signature = new String[] { int.class.getName() };
            Object rslt = se.invoke(MBeanNames.FUNCTIONALITY,
                    "TASKS_getReplaceSupportCfg", argsin, signature);
            Arguments args = new Arguments((Object[]) rslt);
            if (!args.containsKey(IS_HITLESS_UPGRADE_ENABLED_KEY))
                return false;
            boolean enabled = args.getAsBoolean(IS_HITLESS_UPGRADE_ENABLED_KEY);
            logcat.info("isHitlessUpgradeEnabled=" + enabled);
            return enabled;
        } catch (Exception e) {
            throw new WrapperException(e);
        }
    }

    /**
     * Returns false when "canReplace" is absent. For an MBeanException, a target RpcErrorException
     * with more than two additional data items and a non-null second item is rethrown with that
     * item as its message; other targets are wrapped as-is.
     */
    private boolean isHitlessUpgradePossible(SessionObject se, String newSli)
            throws WrapperException {
        try {
            Object[] inArgs = new Object[] { newSli, new Integer(0) };
            String[] signature = new String[] { String.class.getName(),
                    int.class.getName() };
            Object rslt = se.invoke(MBeanNames.FUNCTIONALITY,
                    "TASKS_isReplacePossible", inArgs, signature);
            Arguments outArgs = new Arguments((Object[]) rslt);
            if (!outArgs.containsKey("canReplace"))
                return false;
            boolean possible = outArgs.getAsBoolean("canReplace");
            logcat.info("isHitlessUpgradePossible=" + possible);
            return possible;
        } catch (MBeanException e) {
            Exception targetException = e.getTargetException();
            logcat.error("Failed to check isHitlessUpgradePossible",
                    targetException);
            if (targetException instanceof RpcErrorException) {
                RpcErrorException rpcException = (RpcErrorException) targetException;
                Object[] additionalData = rpcException.getAdditionalData();
                if (additionalData != null && additionalData.length > 2
                        && additionalData[1] != null) {
                    throw new WrapperException(rpcException,
                            additionalData[1].toString());
                }
            }
            throw new WrapperException(targetException);
        } catch (Exception e) {
            throw new WrapperException(e);
        }
    }

    private void printAssignedSliInfo(SessionObject se)
            throws WrapperException  {
        this.notifyln("assigned SLI info:");
        String assignedApplicationInfoString = getAssignedSliInfo(se);
        this.notifyln("----");
        this.notifyln(assignedApplicationInfoString);
        this.notifyln("----");
    }

    /**
     * Both checks are always queried, even when replacement is disabled. The hitless branch only
     * prints the new assignment. The downtime branch unassigns, assigns and restores the backed-up
     * configuration, choosing its warning by which check failed.
     */
    private void replaceAssignedSli(SessionObject se, String newSliName,
            String oldSliName) throws WrapperException {
        boolean hitlessUpgradeEnabled = isHitlessUpgradeEnabled(se);
        boolean hitlessUpgradePossible = isHitlessUpgradePossible(se,
                newSliName);
        if (hitlessUpgradeEnabled && hitlessUpgradePossible) {
            // hitless upgrade
            logcat.info("hitless upgrade: replace SLI");
            notify("replacing SLI files ... ");
            hitlessUpgradeReplaceSli(se, newSliName);
            notifyDone();
            printAssignedSliInfo(se);
        } else {
            // upgrade with downtime
            if (!hitlessUpgradeEnabled)
                this.notifyln("Warning - The application replace support is disabled on SCE "
                        + se.getHost()
                        + ": will unassign the currently running application before assigning the new one.");
            else
                this.notifyln("Warning - Application replace cannot be performed on SCE "
                        + se.getHost()
                        + ": will unassign the currently running application before assigning the new one.");
            notify("assigning new SLI ... ");
            logcat.info("unassign old SLI");
            // unassign old sli
            SEApiFactory.createSEApi(se).unassignApplication();
            try {
                logcat.info("assign new SLI");
                // 1 hour
                ((RpcSessionObjectImpl) se).setOperationTimeout(3600000);
                // assign new sli
                SEApiFactory.createSEApi(se).assignApplication(newSliName);
                notifyDone();
                printAssignedSliInfo(se);
                restoreSceConfig(se);
            } catch (WrapperException e) {
                this.notifyln("error");
                logcat.error("assign sli failed! attempt to restore old sli");
                restoreOldSliOnError(se, oldSliName);
                throw e;
            }
        }
    }

    /**
     * Errors during rollback are only logged, so the caller still receives the exception from the
     * failed assign rather than this one.
     */
    private void restoreOldSliOnError(SessionObject se, String oldSliName) {
        try {
            // assign old sli
            notify("restoring old SLI ... ");
            SEApiFactory.createSEApi(se).assignApplication(oldSliName);
            notifyDone();
            printAssignedSliInfo(se);
            restoreSceConfig(se);
        } catch (WrapperException e) {
            logcat.error("second error while trying to restore old SLI", e);
        }
    }

    private void restoreSceConfig(SessionObject se) throws WrapperException {
        notify("restoring SCE configuration ... ");
        // restore configuration
        SEApiFactory.createSEApi(se).restoreCurrentSliConfiguration(
                SCE_BACKUP_FILENAME_APP, SCE_BACKUP_FILENAME_PARTY, true);
        notifyDone();
    }

    protected void performPreApplyOperation(SessionObject se, Policy policy)
            throws Exception {
        try {
            // The return value is not kept; the call logs the currently assigned application
            // before it is replaced.
            getAssignedSliInfo(se);
            String oldSliName = getAssignedSliName(se);
            String newSliName = generateValidNewSliName(se, newSliFile,
                    oldSliName);

            // The backup is taken before upload and replace so that restoreSceConfig has something
            // to read after the new SLI is assigned.
            backupSceConfig(se);
            copyFileToSe(se, newSliFile, newSliName);
            replaceAssignedSli(se, newSliName, oldSliName);
            String version = ProtocolPackUpgradeHelper.getInstance().upgradeSceAndGetVersion(se, policy);
            // The first character of the returned version is dropped and the rest trimmed; for
            // example, "V3.1 " is stored as "3.1".
            ProtocolPackUpgradeHelper.setPpVersion(se,
                    version.substring(1).trim());
        } finally {
            // Runs whether the apply succeeded or failed, removing the unzipped files the retrieve
            // hook left for this step.
            FileUtils.deleteDirectory(spqiDir);
        }
    }

    protected void performPreRetrieveOperation(SessionObject se)
            throws Exception {
        notify("preparing local files ... ");
        spqiDir = generateNewTempDir();
        try {
            try {
                // A corrupt archive surfaces as a ZipException, which is rethrown as
                // InvalidSpqiFormatException.
                FileUtils.unzipToDir(spqiFile, this.spqiDir.getAbsolutePath());
            } catch (ZipException e) {
                throw new InvalidSpqiFormatException(e.getMessage(), e);
            }
            this.newSliFile = getFileFromSpqiDirBySuffix(this.spqiDir, ".sli");
            // The jar is handed to the base class through setJarFile.
            setJarFile(getFileFromSpqiDirBySuffix(this.spqiDir, ".jar"));
            notifyDone();
        } catch (Exception e) {
            // On any failure the directory is deleted here; on success it is kept for
            // performPreApplyOperation.
            FileUtils.deleteDirectory(spqiDir);
            throw e;
        }
    }

}
