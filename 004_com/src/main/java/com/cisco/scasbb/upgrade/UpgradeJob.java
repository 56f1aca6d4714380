package com.cisco.scasbb.upgrade;

import com.cisco.scabb.backend.signatures.DssManager;
import com.cisco.scabb.backend.signatures.ProtocolPackFile;
import com.lorsaza.apps.common.util.FileUtils;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.UpgradeApiUtils;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolPackUpgradeHelper;
import com.lorsaza.apps.engage.policy.SEPolicyMediator;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.upgrade.InstallExecutorMBeanProxy;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDUser;
import com.lorsaza.management.tools.ftpserver.net.ftpd.FTPDaemon;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Category;

/**
 * Upgrades one SCE: its firmware (PKG), its application software (PQI), its protocol pack (SPQI) and the service
 * configuration (PQB) it runs afterwards, each step only when asked for. runBlocking does the whole upgrade in the
 * caller's thread and keeps the failure, if any, for getLastException; progress goes to the listener.
 * <p>
 * A local file reaches the SCE over PRPC, or the SCE fetches it from this workstation's FTP daemon (user "se"),
 * which the class runs while any upgrade or connectivity test needs it and which serves only the folders of the
 * files fetched.
 */
public class UpgradeJob
{
    /** What happens to the SCE's service configuration after the upgrade. */
    public enum ServiceConfig
    {
        APPLY_DEFAULT,
        PRESERVE_EXISTING,
        APPLY_FROM_FILE
    }

    private static final String DEFAULT_POLICY_NAME = "defPolicy";
    private static final String FTP_USER = "se";
    private static final String FTP_PASSWORD = "se";
    private static final int DEFAULT_FTP_PORT = 21;
    /** the PRPC session name the SCE gives back as "usr." + name when asked for the peer address */
    private static final String PEER_SESSION_PREFIX = "usr." + Constants.SESSION_NAME;

    private static Category logcat = Category.getInstance(UpgradeJob.class);

    /** the latest job of each SCE, for cancelling it by address */
    private static final Map<InetAddress, UpgradeJob> sceJobs = new HashMap<InetAddress, UpgradeJob>();
    private static FTPDaemon ftpd = null;
    /** the folders the FTP daemon serves, as its paths name them */
    private static final Set<String> ftpFolders = new HashSet<String>();

    public boolean isCleanFileSystemRequested = false;
    public boolean isEraseStartupConfigRequested = false;
    public boolean usePrpcPkgUpload = true;
    public boolean usePrpcPqiUpload = true;
    public boolean copyLocalTimeToSce = false;
    public boolean synchSCEAndCMTimezones = false;

    private final InetAddress sce;
    private final String user;
    private final String password;
    private final MonitorStatusInterface monitorStatus;

    private String scosPkgLocalFile;
    private String scosPkgRemoteFile;
    private String appPqiLocalFile;
    private String appPqiRemoteFile;
    private String ppSpqiLocalFile;
    private String policyPqbLocalFile;
    private ServiceConfig serviceConfig;

    private final ProgressCounter progress = new ProgressCounter();
    private SessionObject session;
    private Exception lastException;
    private volatile boolean canceled = false;

    public UpgradeJob(InetAddress sceAddress, String userName, String userPassword, MonitorStatusInterface monitor)
    {
        sce = sceAddress;
        user = userName;
        password = userPassword;
        monitorStatus = monitor;
        synchronized (sceJobs)
        {
            sceJobs.put(sceAddress, this);
        }
    }

    /**
     * @return the latest job made for the SCE, or null when none was
     */
    public static UpgradeJob getSCEJob(InetAddress sceAddress)
    {
        synchronized (sceJobs)
        {
            return sceJobs.get(sceAddress);
        }
    }

    /**
     * Starts this workstation's FTP daemon, on the first free port of LOCAL_FTP_PORTS, unless it runs already, and
     * has it serve the folder too.
     */
    public static synchronized void startLocalFtp(File folder) throws IOException
    {
        ftpFolders.add(ftpPath(folder));
        if (ftpd != null)
        {
            return;
        }
        IOException failure = null;
        for (int portIdx = 0; portIdx < Constants.LOCAL_FTP_PORTS.length; portIdx++)
        {
            try
            {
                FTPDaemon daemon = new FTPDaemon(Constants.LOCAL_FTP_PORTS[portIdx]);
                daemon.addUser(new FTPDUser(FTP_USER, FTP_PASSWORD, "/", false)
                {
                    public boolean verifyWriteAccess(String path)
                    {
                        // what lies in a served folder, and the folders above it that a client changes directory through
                        String dir = path.endsWith("/") ? path : path + "/";
                        synchronized (UpgradeJob.class)
                        {
                            for (String folder : ftpFolders)
                            {
                                if (dir.startsWith(folder + "/") || (folder + "/").startsWith(dir))
                                {
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
                });
                daemon.start();
                ftpd = daemon;
                logcat.info("local FTP daemon started on port " + Constants.LOCAL_FTP_PORTS[portIdx]);
                return;
            }
            catch (IOException e)
            {
                logcat.warn("port " + Constants.LOCAL_FTP_PORTS[portIdx] + " is not available", e);
                failure = e;
            }
        }
        throw new IOException("Cannot find a free port for the local FTP daemon", failure);
    }

    /**
     * @return the running FTP daemon of this workstation, or null when it is stopped
     */
    public static synchronized FTPDaemon getFTPD()
    {
        return ftpd;
    }

    public static synchronized void stopLocalFtp()
    {
        if (ftpd == null)
        {
            return;
        }
        try
        {
            ftpd.stopDaemon();
        }
        catch (IOException e)
        {
            logcat.warn("failed to stop the local FTP daemon", e);
        }
        ftpd = null;
        ftpFolders.clear();
    }

    public void setSCOSPkgLocalFileLocation(String file)
    {
        scosPkgLocalFile = file;
    }

    public void setSCOSPkgRemoteFileLocation(String ftpLocation)
    {
        scosPkgRemoteFile = ftpLocation;
    }

    public void setAppPqiLocalFileLocation(String file)
    {
        appPqiLocalFile = file;
    }

    public void setAppPqiRemoteFileLocation(String ftpLocation)
    {
        appPqiRemoteFile = ftpLocation;
    }

    public void setPPSpqiLocalFileLocation(String file)
    {
        ppSpqiLocalFile = file;
    }

    /**
     * The service configuration of the file is applied after the upgrade.
     */
    public void setPolicyPqbLocalFileLocation(String file)
    {
        policyPqbLocalFile = file;
        serviceConfig = ServiceConfig.APPLY_FROM_FILE;
    }

    public void setServiceConfigOperation(ServiceConfig operation)
    {
        serviceConfig = operation;
    }

    public void setListener(UpgradeProgressListener listener)
    {
        progress.setListener(listener);
    }

    /**
     * The upgrade stops before its next step.
     */
    public void cancel()
    {
        canceled = true;
    }

    /**
     * @return the failure of the last runBlocking, or null when it succeeded or was cancelled
     */
    public Exception getLastException()
    {
        return lastException;
    }

    /**
     * Runs the upgrade: firmware, application software, protocol pack, service configuration.
     */
    public void runBlocking()
    {
        lastException = null;
        boolean scos = scosPkgLocalFile != null || scosPkgRemoteFile != null;
        boolean pqi = appPqiLocalFile != null || appPqiRemoteFile != null;
        boolean pp = ppSpqiLocalFile != null;
        if (scos)
        {
            progress.resetPhaseCounter(ProgressCounter.UpgradePhase.SCOS_INSTALL, 5);
        }
        if (pqi)
        {
            progress.resetPhaseCounter(ProgressCounter.UpgradePhase.PQI_INSTALL, 4);
        }
        if (pp)
        {
            progress.resetPhaseCounter(ProgressCounter.UpgradePhase.PP_INSTALL, 3);
        }
        if (serviceConfig != null)
        {
            progress.resetPhaseCounter(ProgressCounter.UpgradePhase.PQB_APPLY, 2);
        }
        try
        {
            session = ActionUtilities.getSessionObject(Constants.SESSION_NAME, sce.getHostAddress(), user, password);
            setClock();
            Policy preserved = null;
            if (serviceConfig == ServiceConfig.PRESERVE_EXISTING && (scos || pqi) && !isCanceled())
            {
                // the new software starts with no service configuration: the current one goes back on after it
                preserved = PolicyAPI.retrievePolicy(new Connection(session));
            }
            if (scos && !isCanceled())
            {
                installScos();
            }
            if (pqi && !isCanceled())
            {
                installPqi();
            }
            if (pp && !isCanceled())
            {
                installPp();
            }
            if (serviceConfig != null && !isCanceled())
            {
                applyServiceConfig(preserved);
            }
        }
        catch (Exception e)
        {
            logcat.error("upgrade of " + sce.getHostAddress() + " failed", e);
            lastException = e;
        }
        finally
        {
            if (session != null)
            {
                session.logout();
                session = null;
            }
        }
    }

    private boolean isCanceled()
    {
        return canceled || (monitorStatus != null && monitorStatus.isCanceled());
    }

    /**
     * Copies this workstation's clock, and with it its time zone when asked, to the SCE.
     */
    private void setClock() throws Exception
    {
        if (synchSCEAndCMTimezones)
        {
            TimeZone zone = TimeZone.getDefault();
            session.invoke(MBeanNames.SYSTEM_TIME, "setTimeZone", new Object[] { zone.getRawOffset(), zone.getID() },
                    new String[] { int.class.getName(), String.class.getName() });
        }
        if (copyLocalTimeToSce)
        {
            session.invoke(MBeanNames.SYSTEM_TIME, "setSystemTime", new Object[] { System.currentTimeMillis() },
                    new String[] { long.class.getName() });
        }
    }

    /**
     * Sets the SCE's boot image to the new firmware, saves (or erases) its configuration and reboots it, then
     * waits for its management to come up again.
     */
    private void installScos() throws Exception
    {
        ProgressCounter.UpgradePhase phase = ProgressCounter.UpgradePhase.SCOS_INSTALL;
        progress.update(phase, "Checking the SCE disk space", 0);
        long diskSpace = Utilities.getAvailableDiskSpace(session);
        if (diskSpace < Constants.REQUIRED_SPACE_FOR_SCOS_INSTALL)
        {
            throw new Exception("The SCE has " + diskSpace + " bytes free while " + Constants.REQUIRED_SPACE_FOR_SCOS_INSTALL
                    + " are needed to install the firmware");
        }
        if (isCleanFileSystemRequested)
        {
            progress.update(phase, "Cleaning the SCE file system", 1);
            InstallExecutorMBeanProxy.createInstallExecutorProxy(session).cleanAllPackages(true, false);
        }
        String image = scosPkgRemoteFile;
        if (image == null)
        {
            image = usePrpcPkgUpload ? uploadOverPrpc(scosPkgLocalFile, "SCOS.PKG") : localFtpLocation(scosPkgLocalFile);
        }
        progress.update(phase, "Setting the SCE firmware image", 1);
        session.invoke(MBeanNames.FUNCTIONALITY, "CARDS_SetControlCardImageCfg",
                new Object[] { new Arguments(new String[] { "fileName" }, new String[] { image }) },
                new String[] { Arguments.class.getName() });
        if (isEraseStartupConfigRequested)
        {
            progress.update(phase, "Erasing the SCE startup configuration", 1);
            session.invoke(MBeanNames.FUNCTIONALITY, "BOX_flashToDefaultAllBox", new Object[] {}, new String[] {});
        }
        else
        {
            progress.update(phase, "Saving the SCE configuration", 1);
            SEApiFactory.createSEApi(session).saveGeneralConfigurationData();
        }
        progress.update(phase, "Rebooting the SCE", 1);
        session.invoke(MBeanNames.FUNCTIONALITY, "CARDS_ReBootControlCardViaTask", new Object[] {}, new String[] {});
        session.logout();
        session = null;
        session = ActionUtilities.waitForManagementUpAndGetSession(sce.getHostAddress(), user, password);
        progress.update(phase, "The SCE firmware is installed", 1);
    }

    /**
     * Installs the application software on the SCE and waits for it to run.
     */
    private void installPqi() throws Exception
    {
        ProgressCounter.UpgradePhase phase = ProgressCounter.UpgradePhase.PQI_INSTALL;
        String remoteFile;
        if (appPqiLocalFile != null)
        {
            File pqiFile = new File(appPqiLocalFile);
            progress.update(phase, "Checking the PQI file", 0);
            ActionUtilities.checkPackageMatchesDevice(pqiFile, session);
            ActionUtilities.checkPqiVersionMatchesScosVersion(pqiFile, session);
            progress.update(phase, "Copying the PQI file to the SCE", 1);
            remoteFile = usePrpcPqiUpload ? uploadOverPrpc(appPqiLocalFile, "APP.PQI")
                    : fetchOverFtp(new URI(null, localFtpLocation(appPqiLocalFile), null).toString(), "APP.PQI");
        }
        else
        {
            progress.update(phase, "Copying the PQI file to the SCE", 1);
            remoteFile = fetchOverFtp(appPqiRemoteFile, "APP.PQI");
        }
        progress.update(phase, "Installing the PQI file", 1);
        session.invoke(MBeanNames.INSTASLL_EXECUTOR, Constants.MSW_INSTALL_PQI, new Object[] { remoteFile },
                new String[] { String.class.getName() });
        progress.update(phase, "Waiting for the application to start", 1);
        if (!ActionUtilities.waitForPqiUp(session))
        {
            throw new Exception("The application of the SCE " + sce.getHostAddress() + " did not start after the PQI install");
        }
        if (appPqiLocalFile != null)
        {
            // the console reads this SCE's service configurations with the application's upgrade jar
            File tmpDir = FileUtils.createTemporaryDirectory();
            FileUtils.unzipToDir(new File(appPqiLocalFile), tmpDir.getAbsolutePath());
            File jar = FileUtils.getFirstFileWithSuffix(tmpDir, "upgrade.jar");
            if (jar != null)
            {
                UpgradeApiUtils.setUpgradeDpiJarFile(jar);
            }
            FileUtils.deleteDirectory(tmpDir);
        }
        progress.update(phase, "The PQI file is installed", 1);
    }

    /**
     * Installs the protocol pack: its signatures go into the SCE's service configuration, which is applied again.
     */
    private void installPp() throws Exception
    {
        ProgressCounter.UpgradePhase phase = ProgressCounter.UpgradePhase.PP_INSTALL;
        progress.update(phase, "Reading the protocol pack", 0);
        ProtocolPackFile ppFile = ProtocolPackFile.extractAndValidatePpFile(ppSpqiLocalFile);
        Connection connection = new Connection(session);
        SEPolicyMediator.validateVersionCompatibility(session);
        Policy policy = PolicyAPI.retrievePolicy(connection);
        File policyFile = File.createTempFile("upgrade", ".pqb");
        try
        {
            ImportExportUtils.exportPolicy(policy, policyFile);
            progress.update(phase, "Installing the protocol pack", 1);
            UpgradeApiUtils.setUpgradeDpiJarFile(ppFile.getJar());
            if (ppFile.getSli() != null)
            {
                DssManager.assignSliInSce("PP Installation on " + sce.getHostAddress(), connection, ppFile.getSli());
            }
            String ppVersion = ProtocolPackUpgradeHelper.getInstance().upgradeSceAndGetVersion(session, policy);
            ProtocolPackUpgradeHelper.setPpVersion(session, ppVersion.substring(1).trim());
            progress.update(phase, "Applying the upgraded service configuration", 1);
            Properties properties = new Properties();
            properties.setProperty("apply.pp.upgrade", Boolean.TRUE.toString());
            PolicyAPI.applyPolicy(connection, ImportExportUtils.importPolicy(policyFile), properties);
        }
        finally
        {
            policyFile.delete();
        }
        progress.update(phase, "The protocol pack is installed", 1);
    }

    /**
     * Applies the service configuration chosen: the one of the file, the default one, or the one the SCE had
     * before the upgrade.
     */
    private void applyServiceConfig(Policy preserved) throws Exception
    {
        ProgressCounter.UpgradePhase phase = ProgressCounter.UpgradePhase.PQB_APPLY;
        Policy policy;
        switch (serviceConfig)
        {
        case APPLY_FROM_FILE:
            policy = getPolicy(policyPqbLocalFile, false);
            break;
        case APPLY_DEFAULT:
            policy = getPolicy(DEFAULT_POLICY_NAME, true);
            break;
        default:
            policy = preserved;
        }
        if (policy == null)
        {
            progress.update(phase, "The current service configuration is kept", 2);
            return;
        }
        progress.update(phase, "Applying the service configuration", 1);
        PolicyAPI.applyPolicy(new Connection(session), policy);
        progress.update(phase, "The service configuration is applied", 1);
    }

    /**
     * @return the policy of the file, or the default one, loaded once for all the SCE upgrades that use it
     */
    private static synchronized Policy getPolicy(String name, boolean isDefault) throws Exception
    {
        Policy policy = UpgradePolicyCache.getInstance().getPolicy(name);
        if (policy == null)
        {
            policy = isDefault ? PolicyAPI.loadDefaultPolicy() : PolicyAPI.loadPolicy(new File(name));
            UpgradePolicyCache.getInstance().put(name, policy);
        }
        return policy;
    }

    /**
     * @return the path on the SCE of the local file, copied there over PRPC
     */
    private String uploadOverPrpc(String localFile, String remoteName) throws Exception
    {
        String remoteFile = Constants.PQI_TEMP_DIR + "/" + remoteName;
        Utilities.copyLocalToDeviceRMI(session, localFile, remoteFile);
        return remoteFile;
    }

    /**
     * @return the ftp:// location of the local file on this workstation's FTP daemon, as the SCE reaches it
     */
    private String localFtpLocation(String localFile) throws Exception
    {
        startLocalFtp(new File(localFile).getAbsoluteFile().getParentFile());
        String path = ftpPath(new File(localFile));
        return "ftp://" + FTP_USER + ":" + FTP_PASSWORD + "@" + getOwnAddress() + ":" + getFTPD().getPort() + path;
    }

    /**
     * @return the path of the local file or folder as the FTP daemon names it
     */
    private static String ftpPath(File file)
    {
        String path = file.getAbsoluteFile().toPath().normalize().toString().replace(File.separatorChar, '/');
        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }
        return path;
    }

    /**
     * The SCE gets the file of the ftp:// location into its PQI directory.
     * 
     * @return the path of the file on the SCE
     */
    private String fetchOverFtp(String ftpLocation, String remoteName) throws Exception
    {
        URI uri = new URI(ftpLocation);
        String ftpUser = "anonymous";
        String ftpPassword = "";
        if (uri.getUserInfo() != null)
        {
            int colon = uri.getUserInfo().indexOf(':');
            ftpUser = colon < 0 ? uri.getUserInfo() : uri.getUserInfo().substring(0, colon);
            ftpPassword = colon < 0 ? "" : uri.getUserInfo().substring(colon + 1);
        }
        String remoteFile = Constants.PQI_TEMP_DIR + "/" + remoteName;
        Arguments arguments = new Arguments(new String[] { "serverName", "port", "userName", "password",
                "sourceFileName", "localFileName" }, new Object[] { uri.getHost(),
                uri.getPort() < 0 ? DEFAULT_FTP_PORT : uri.getPort(), ftpUser, ftpPassword, uri.getPath(), remoteFile });
        session.invoke(MBeanNames.FUNCTIONALITY, Constants.CMDL_FTP_GET_FILE, new Object[] { arguments },
                new String[] { Arguments.class.getName() });
        return remoteFile;
    }

    /**
     * @return this workstation's address as the SCE sees it, else its own idea of it
     */
    private String getOwnAddress() throws Exception
    {
        try
        {
            Object peer = session.invoke(MBeanNames.PRPC, Constants.PRPC_GET_PEER_IP,
                    new Object[] { PEER_SESSION_PREFIX }, new String[] { String.class.getName() });
            if (peer != null)
            {
                return peer.toString();
            }
        }
        catch (Exception e)
        {
            logcat.info("the SCE did not tell this workstation's address", e);
        }
        return InetAddress.getLocalHost().getHostAddress();
    }

    @Override
    public String toString()
    {
        return "UpgradeJob(" + sce.getHostAddress() + ")";
    }
}
