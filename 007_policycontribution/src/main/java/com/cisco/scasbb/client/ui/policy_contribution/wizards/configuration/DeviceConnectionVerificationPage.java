/*
 * Checks, in parallel background threads, that each added device and each server page that is not
 * skipped can be reached before the wizard moves on, showing one table row per target. Showing the
 * page builds the target list from the DeviceData entries passed to addDevices and from the
 * wizard's ServerPage pages. It then starts one VerificationRunnable per device and one
 * ServerVerificationRunnable per server. Each thread does its blocking connection work off the UI
 * thread and reports back only through asyncExec: first row text and color, then a status byte
 * that triggers checkCompletionStatus. checkCompletionStatus folds all statuses into the page
 * message and completion flag. Skip and Retry abort running checks, and hiding the page aborts
 * them and stops the local FTP daemon.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.serverinstall.FtpAgent;
import com.cisco.scasbb.serverinstall.RemoteConnection;
import com.cisco.scasbb.serverinstall.SSHConnection;
import com.cisco.scasbb.serverinstall.ServerConfig;
import com.cisco.scasbb.serverinstall.TelnetConnection;
import com.cisco.scasbb.upgrade.UpgradeJob;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.SEPolicyMediator;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class DeviceConnectionVerificationPage extends WizardPage
{

    /**
     * Checks a server target from a ServerPage rather than a device. It reuses the parent's row,
     * status and abort handling but replaces run(). It never receives setData, so only its own
     * deviceType field and the ServerConfig drive the check.
     */
    protected class ServerVerificationRunnable extends VerificationRunnable
    {
        private static final int SLEEP_TIME = 3000;

        /**
         * Created anew for each full check and used only inside run.
         */
        private RemoteConnection remoteConnection;

        private FtpAgent ftpAgent;

        private ServerConfig serverConfig;

        /**
         * Separate from the parent's private deviceType; setDeviceType below writes this copy,
         * which only matters when configureOnly is set.
         */
        private byte deviceType;
        
        // for reconfiguring only server details
        private boolean configureOnly = false;

        /**
         * Initializes thread with the specified name
         * 
         * @param name
         *            The name to use for this thread
         */
        public ServerVerificationRunnable(String name, ServerConfig serConfig)
        {
            super(name);
            serverConfig = serConfig;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#toString()
         */
        @Override
        public String toString()
        {
            return super.toString();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            String msg;
            String host = serverConfig.getHost();
            // The page may abort this thread before it is scheduled; returning here leaves the
            // ABORTED status set by abortProcess untouched.
            if (abortProcess)
            {
                return;
            }
            msg = Messages.getString("DeviceConnectionVerificationPage.MESSAGE_CHECKING_CONNECTION");
            setLabelMessageText(msg);
            
            // Login-only check, used when the server page was skipped but its server settings
            // still need configuring. Only a management session login is tried, with the password
            // from getPrpcPassword, and no FTP or shell login is attempted. With a device type
            // other than CM or SM neither branch runs and the row is reported as succeeded.
            if ( configureOnly ) {
                // only server details has changed
                if ( deviceType == DeviceData.DEVICE_TYPE_CM )
                {
                    SessionObject prpcSession = null;
                    // The session is opened only to prove that login works; the finally block logs
                    // it out if it was opened.
                    try
                    {
                        prpcSession = ActionUtilities.getCMSessionObject("verification", serverConfig.getHost(), "scmscm",
                                    serverConfig.getPrpcPassword());
                       
                    }
                    catch(Exception ex)
                    {
                        // Any exception from the login, a wrong password included, maps to
                        // TIMEOUT. When the page has aborted this thread the error is only logged,
                        // so the ABORTED row text and status stay.
                        logcat.error(ex.getMessage(), ex);
                        if (abortProcess)
                        {
                            return;
                        }
                        msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_NOT_AVAILABLE", ex.getMessage());
                        setLabelErrorText(msg);
                        setVerificationStatus(VERIFICATION_TIMEOUT);
                        return;
                    }
                    finally
                    {
                        if(prpcSession != null)
                        {
                            prpcSession.logout();
                        }
                    }
                }
                else if ( deviceType == DeviceData.DEVICE_TYPE_SM )
                {
                    // Same as the CM branch, but through getSessionObject and a different fixed
                    // user name.
                    SessionObject prpcSession = null;
                    try
                    {
                        prpcSession = ActionUtilities.getSessionObject("verification", serverConfig.getHost(), "lorsaza",
                                    serverConfig.getPrpcPassword());
                       
                    }
                    catch(Exception ex)
                    {
                        logcat.error(ex.getMessage(), ex);
                        if (abortProcess)
                        {
                            return;
                        }
                        msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_NOT_AVAILABLE", ex.getMessage());
                        setLabelErrorText(msg);
                        setVerificationStatus(VERIFICATION_TIMEOUT);
                        return;
                    }
                    finally
                    {
                        if(prpcSession != null)
                        {
                            prpcSession.logout();
                        }
                    }
                }
            }
            else
            {
                try
                {
                    // Full check: an FTP login and a remote shell login with the same user and
                    // password, then su with the root password, so all three credentials from the
                    // server page are exercised.
                    ftpAgent = new FtpAgent(host);
    
                    // 0 selects telnet, anything else SSH
                    if (serverConfig.getRemoteConnectionType() == 0)
                    {
                        remoteConnection = new TelnetConnection(host);
                    }
                    else
                    {
                        remoteConnection = new SSHConnection(host);
                    }
    
                    String user = serverConfig.getUser();
                    String password = serverConfig.getUserPassword();
    
                    ftpAgent.login(user, password);
                    remoteConnection.login(user, password);
                    remoteConnection.su(serverConfig.getRootPassword());
    
                    // Holds both connections open for SLEEP_TIME, 3000 ms, before they are closed
                    // in reverse order of opening.
                    sleep(SLEEP_TIME);
    
                    remoteConnection.disconnect();
                    ftpAgent.disconnect();
                }
                catch (Exception e)
                {
                    // Same mapping as the login-only check: every failure becomes TIMEOUT, with
                    // the exception message shown in red.
                    logcat.error(e.getMessage(), e);
                    if (abortProcess)
                    {
                        return;
                    }
                    msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_NOT_AVAILABLE", e.getMessage());
                    setLabelErrorText(msg);
                    setVerificationStatus(VERIFICATION_TIMEOUT);
                    return;
                }
            }
            // A page that aborted while the check was still succeeding keeps its ABORTED status
            // instead of having it overwritten by SUCCEEDED.
            if (abortProcess)
            {
                return;
            }
            msg = Messages.getString("DeviceConnectionVerificationPage.MESSAGE_CONNECTION_OK");
            setLabelOkText(msg);
            setVerificationStatus(VERIFICATION_SUCCEEDED);
        }

        /**
         * Overrides the parent's setter so the value lands in this class's own field;
         * initConnections calls it together with setConfigureOnly(true).
         */
        @Override
        public void setDeviceType(byte newDeviceType)
        {
            deviceType = newDeviceType;
        }

        /**
         * Selects the login-only check in run; false by default, which gives the FTP and shell
         * check.
         */
        public void setConfigureOnly(boolean newConfigureOnly)
        {
            configureOnly = newConfigureOnly;
        }
    }

    /**
     * Per-device connectivity check run as its own thread. The page calls setData, setTableItem
     * and setPage, then start. run reports by posting row text and then a status byte through
     * setVerificationStatus. The status stays VERIFICATION_ONGOING until a result is set, and
     * stopThreads uses that to decide which threads to abort.
     */
    protected class VerificationRunnable extends Thread
    {
        /**
         * Name of the empty file that verifyLocalFTPServerConnectivity serves locally and has the
         * device fetch into its user directory.
         */
        public static final String FTP_TEST_FILE = "FTP-TEST.TXT";

        /**
         * Prefix of the per-check temporary directory that holds that file.
         */
        public static final String FTP_TEST_FILE_DIRECTORY = "Ftp-Test-Directory-";
        public static final String SCE_SAVANA_PLATFORM_STR = "SCE8000";
        public static final String SCE_SAVANA_HOME_DIR = "/apps/data/scos/";
        public static final String SCE_2000_HOME_DIR = "/tffs0/";
        public static final String PLATFORM_STR = "platform";

        /**
         * Indicates that the check was aborted
         */
        protected static final byte VERIFICATION_ABORTED = 3;

        /**
         * Indicates that the device version is incompatible
         */
        protected static final byte VERIFICATION_INCOMPATIBLE_VERSION = 5;

        /**
         * Indicates that the username and/or password is wrong
         */
        protected static final byte VERIFICATION_INVALID_USERNAME_PASSWORD = 4;

        /**
         * Indicates that the check is running
         */
        protected static final byte VERIFICATION_ONGOING = 0;

        /**
         * Indicates that the check has succeeded
         */
        protected static final byte VERIFICATION_SUCCEEDED = 2;

        /**
         * Indicates that the check failed because the device is not available
         */
        protected static final byte VERIFICATION_TIMEOUT = 1;

        /**
         * Full channel intensity for the color constants below.
         */
        private static final int RGB_255 = 255;

        /**
         * Flag which indicates if the thread has to stop
         */
        protected boolean abortProcess = false;

        /**
         * Row colors, one set per runner, created when the runner is constructed in
         * initConnections: black for progress, blue for success or abort, red for errors.
         */
        protected final Color COLOR_BLACK = new Color(PlatformUI.getWorkbench().getDisplay(), 0, 0, 0);

        protected final Color COLOR_BLUE = new Color(PlatformUI.getWorkbench().getDisplay(), 0, 0, RGB_255);

        protected final Color COLOR_RED = new Color(PlatformUI.getWorkbench().getDisplay(), RGB_255, 0, 0);

        /**
         * Device whose IP and credentials run uses; set by setData.
         */
        private DeviceData data;

        /**
         * Chooses the branch in run; setData copies it from the DeviceData.
         */
        private byte deviceType;

        /**
         * The row which will display the information to the user
         */
        protected TableItem item;

        /**
         * The page which will receive the results of the thread
         */
        protected DeviceConnectionVerificationPage page;

        /**
         * The state result of the check
         */
        protected byte verificationStatus = VERIFICATION_ONGOING;

        /**
         * Initializes thread with the specified name
         * 
         * @param name
         *            The name to use for this thread
         */
        public VerificationRunnable(String name)
        {
            super(name);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#toString()
         */
        @Override
        public String toString()
        {
            return super.toString();
        }

        /**
         * Called by stopThreads. It writes the abort text and the ABORTED status before raising
         * the flag, so the page's checkCompletionStatus already sees ABORTED. The running thread
         * then notices the flag at its next check and returns without overwriting the row.
         */
        public void abortProcess()
        {
            String msg = Messages.getString("DeviceConnectionVerificationPage.MESSAGE_ABORT_CONNECTION");
            setLabelOkText(msg);
            setVerificationStatus(VERIFICATION_ABORTED);
            abortProcess = true;
        }

        /**
         * Read by the page on the UI thread while this runner may still be writing it.
         */
        public byte getVerificationStatus()
        {
            return verificationStatus;
        }
        
        /**
         * Proves that the device can fetch a file from this machine by FTP. An empty temporary
         * file is served by the local FTP daemon, the device is told over the session to download
         * it into its user directory, and the copy is then deleted on the device. Every failure is
         * rethrown as a plain Exception prefixed with "FTP Connectivity Test Failed ", so run
         * reports it through its generic catch as unreachable, not as an authentication or version
         * error.
         */
        private void verifyLocalFTPServerConnectivity(SessionObject sessionObject) throws Exception
        {
            File dummyFile = null;
            File dummyDir = null;
            try
            {
                // Destination directory on the device; FTP_TEST_FILE is appended to it for both
                // the upload and the delete.
                String sceHomeDir = SePlatformData.fetchUserDir(sessionObject);
                SEApi seapi = SEApiFactory.createSEApi(sessionObject);
    
                // Address the device connects back to: the address this machine's own host name
                // resolves to.
                String ownIp = InetAddress.getLocalHost().getHostAddress();
    
                StringBuilder dummyDirPath = new StringBuilder();
                // The temporary directory sits in the system temporary directory, for example
                // "Ftp-Test-Directory-1700000000000" followed by the thread id. The time plus the
                // thread id keeps parallel checks from colliding. mkdir fails if the process
                // cannot write to the temporary directory.
                dummyDirPath.append('/');
                dummyDirPath.append(FTP_TEST_FILE_DIRECTORY);
                dummyDirPath.append(System.currentTimeMillis());
                dummyDirPath.append(getId());
                dummyDir = new File(System.getProperty("java.io.tmpdir"), dummyDirPath.toString());
    
                boolean isCreated = dummyDir.mkdir();
    
                if (!isCreated)
                {
                    throw new Exception("Can't Create Temporary Directory");
                }
    
                StringBuilder filePath = new StringBuilder();
                filePath.append(dummyDir.getAbsolutePath());
                filePath.append('/');
                filePath.append(FTP_TEST_FILE);
                dummyFile = new File(filePath.toString());
    
                // The directory was just created, so the file normally does not exist yet;
                // createNewFile makes it empty.
                if (!dummyFile.exists())
                {
                    dummyFile.createNewFile();
                }
    
                // The local FTP daemon must be running, and serving the dummy directory, before its
                // port is read. setVisible(false) stops it when the page is hidden.
                UpgradeJob.startLocalFtp(dummyDir);
    
                // Sent to the device together with ownIp, so the daemon's port is read from it
                // rather than assumed.
                int ftpDaemonPort = UpgradeJob.getFTPD().getPort();
    
                // Asks the device to pull the file from ownIp:ftpDaemonPort and store it at
                // sceHomeDir plus FTP_TEST_FILE. The two are joined by plain concatenation with no
                // separator inserted.
                UploadFileToSCE(sessionObject, ownIp, ftpDaemonPort, dummyFile.getAbsolutePath(), sceHomeDir + FTP_TEST_FILE);
    
                // Removes the copy from the device; this runs only when the upload did not throw.
                seapi.deleteFile(sceHomeDir + FTP_TEST_FILE);
            }
            catch (Exception e)
            {
                // Some exceptions carry no message, so the root cause's message is used instead.
                // If that is null too, StringBuilder appends the text "null".
                String errorMsg = e.getMessage();
    
                if (errorMsg == null)
                {
                    Throwable rootException = Exceptions.getRoot(e);
                    rootException.printStackTrace();
                    errorMsg = rootException.getMessage();
                }
    
                throw new Exception(new StringBuilder("FTP Connectivity Test Failed ").append(errorMsg).toString());
    
            }
            finally
            {
                // The file is deleted before the directory because File.delete removes only an
                // empty directory; both deletions run after a failure as well.
                if (dummyFile != null && dummyFile.exists())
                {
                    dummyFile.delete();
                }
                if (dummyDir != null && dummyDir.exists())
                {
                    dummyDir.delete();
                }
            }
        }
        
        /**
         * Invokes the device-side FFS_FTPGetFilePort operation through the session's FUNCTIONALITY
         * MBean. Keys and values pair up by position, so both arrays must keep the same order and
         * length, and the port is boxed to Integer. The single caller passes the absolute local
         * path of the file as sourceFileName and the device path as localFileName.
         */
        private void UploadFileToSCE(SessionObject sessionObject, String ftpServerIP, int ftpServerPort, String sourceFileName, String localFileName)
                    throws Exception
        {
            String methodName = "FFS_FTPGetFilePort";
            String[] keys = new String[] { "serverName", "port", "userName", "password", "sourceFileName", "localFileName" };
            Object[] values = new Object[] { ftpServerIP, ftpServerPort, "se", "se", sourceFileName, localFileName };
            Arguments arguments = new Arguments(keys, values);
    
            // The signature array names Arguments, so the single Arguments object matches the
            // operation's one parameter.
            sessionObject.invoke(MBeanNames.FUNCTIONALITY, methodName, new Object[] { arguments }, new String[] { Arguments.class.getName() });
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            SessionObject sessionObject = null;
            String msg;
            if (abortProcess)
            {
                return;
            }
            msg = Messages.getString("DeviceConnectionVerificationPage.MESSAGE_CHECKING_CONNECTION");
            setLabelMessageText(msg);

            try
            {
                // For this type, the check goes beyond logging in. It tests FTP reachability back
                // to this machine and the platform string, then optionally version compatibility
                // (checkApply) and inline mode (checkInlineMode). The first step that throws
                // decides the reported status.
                if (deviceType == DeviceData.DEVICE_TYPE_SCE)
                {
                	sessionObject = ActionUtilities.getSessionObject("verification", data.getIp(), data.getUserName(),data.getPassword());
                    
                    verifyLocalFTPServerConnectivity(sessionObject);
                	
                    String platformInfo = SePlatformData.getPlatformDataFromSessionObject(sessionObject);

                    // Two platform strings are refused outright. The ApplyException carries
                    // VERIFICATION_INCOMPATIBLE_VERSION as its type, so the catch below shows this
                    // text unchanged.
                    if (platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000"))
                    {
                        throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.",
                                VERIFICATION_INCOMPATIBLE_VERSION);
                    }
                    // checkApply is the page's flag; the two-argument constructor sets it true.
                    if (checkApply)
                    {
                        SEPolicyMediator.validateVersionCompatibility(sessionObject);
                    }
                    if (checkInlineMode)
                    {
                        // Queries topology fields with a single Integer argument 0, then wraps the
                        // returned Object[] in Arguments so connectionMode can be read by key.
                        String methodName2 = "LC_getTopologyInfoFields";
                        String signature[] = new String[] {
                            Integer.class.getName()
                        };
                        Object arguments[] = {
                            0
                        };
                        Arguments returnArguments = new Arguments((Object[]) sessionObject.invoke(MBeanNames.FUNCTIONALITY,methodName2, arguments, signature));

                        int connectionMode = returnArguments.getAsInteger("connectionMode");
                        logcat.debug("mode " + connectionMode);

                        // Only mode 1 (SCE_CONNECTION_MODE_INLINE) and mode 3
                        // (SCE_CONNECTION_MODE_INLINE_CASCADE) pass. Any other value, such as 2,
                        // fails the row as unreachable through the generic catch.
                        if (connectionMode != SCE_CONNECTION_MODE_INLINE && connectionMode != SCE_CONNECTION_MODE_INLINE_CASCADE)
                        {
                            logcat.error("SCE is not in inline mode");
                            throw new Exception("SCE is not in inline mode");
                        }
                    }
                }
                else if (deviceType == DeviceData.DEVICE_TYPE_CM)
                {
                    sessionObject = ActionUtilities.getCMSessionObject("verification", data.getIp(), data.getUserName(), data.getPassword());
                }
                else if (deviceType == DeviceData.DEVICE_TYPE_SM)
                {
                    sessionObject = ActionUtilities.getSessionObject("verification", data.getIp(), data.getUserName(), data.getPassword());
                }
            }
            catch (AuthenticationFailedException e)
            {
                // Wrong credentials get their own status, 4, and the message is shown in black
                // rather than red.
                logcat.error(e.getMessage(), e);
                msg = Messages.getString("DeviceConnectionVerificationPage.MESSAGE_AUTHENTICATION");
                setLabelMessageText(msg);
                setVerificationStatus(VERIFICATION_INVALID_USERNAME_PASSWORD);
                return;
            }
            catch (ConnectException e)
            {
                // ConnectException is an IOException, so it has to be caught before the
                // IOException branch; both map to TIMEOUT with the same text.
                logcat.error(e.getMessage(), e);
                if (abortProcess)
                {
                    return;
                }
                msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_NOT_AVAILABLE", e.getMessage());
                setLabelErrorText(msg);
                setVerificationStatus(VERIFICATION_TIMEOUT);
                return;
            }
            catch (ApplyException e)
            {
                logcat.error(e.getMessage(), e);
                if (abortProcess)
                {
                    return;
                }
                // Exceptions of type VERIFICATION_INCOMPATIBLE_VERSION, like the platform
                // rejection above, already hold the text to show. Other ApplyExceptions are
                // wrapped in the wrong-version message, and either way the status is 5.
                if (e.getApplyExceptionType() == VERIFICATION_INCOMPATIBLE_VERSION)
                {
                    msg = e.getMessage();
                }
                else
                {
                    msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_WRONG_VERSION", e.getMessage());
                }
                setLabelErrorText(msg);
                setVerificationStatus(VERIFICATION_INCOMPATIBLE_VERSION);
                return;
            }
            catch (IOException e)
            {
                logcat.error(e.getMessage(), e);
                if (abortProcess)
                {
                    return;
                }
                msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_NOT_AVAILABLE", e.getMessage());
                setLabelErrorText(msg);
                setVerificationStatus(VERIFICATION_TIMEOUT);
                return;
            }
            catch (Exception e)
            {
                // Catch-all, which also receives the wrapped FTP failure and the inline-mode
                // failure. The message falls back to the root cause's when it is null, and the
                // status is TIMEOUT.
                Throwable rootException = Exceptions.getRoot(e);
                rootException.printStackTrace();

                String errorMsg = e.getMessage();

                if (errorMsg == null)
                {
                    errorMsg = rootException.getMessage();
                }

                logcat.error(errorMsg, e);
                if (abortProcess)
                {
                    return;
                }
                msg = Messages.format("DeviceConnectionVerificationPage.MESSAGE_ERROR_NOT_AVAILABLE", errorMsg);
                setLabelErrorText(msg);
                setVerificationStatus(VERIFICATION_TIMEOUT);
                return;
            }
            finally
            {
                // Every exit from the try, successful or not, logs out the session if one was
                // opened.
                if (sessionObject != null)
                {
                    sessionObject.logout();
                }
            }
            // A late abort keeps ABORTED instead of SUCCEEDED.
            if (abortProcess)
            {
                return;
            }
            msg = Messages.getString("DeviceConnectionVerificationPage.MESSAGE_CONNECTION_OK");
            setLabelOkText(msg);
            setVerificationStatus(VERIFICATION_SUCCEEDED);
        }

        /**
         * Must be called before start, because run reads data in each of its three branches, and
         * deviceType is taken from it.
         */
        public void setData(DeviceData deviceData)
        {
            data = deviceData;
            deviceType = data.getDeviceType();
        }

        /**
         * Overrides the type copied by setData. ServerVerificationRunnable overrides this method
         * to write its own field instead.
         */
        public void setDeviceType(byte type)
        {
            deviceType = type;
        }

        /**
         * Sets page which will receive the informations of the process
         * 
         * @param connectionVerificationPage
         *            The page in charge of displaying informations
         */
        public void setPage(DeviceConnectionVerificationPage connectionVerificationPage)
        {
            page = connectionVerificationPage;
        }

        /**
         * Sets item which will display information to the user
         * 
         * @param tableItem
         */
        public void setTableItem(TableItem tableItem)
        {
            item = tableItem;
        }

        /**
         * Indicates the result of the check
         * 
         * @param vStatus
         *            the result 0 if ongoing, 1 if the device is not available, 2 if it succeeded, 3 if aborted,
         *            4 if the username or password is wrong, 5 if the version is incompatible
         */
        public void setVerificationStatus(byte vStatus)
        {
            // The status is stored before the page is notified. The page rereads every runner's
            // status on the UI thread, so a notification that arrives late still sees the latest
            // values.
            verificationStatus = vStatus;
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    page.checkCompletionStatus();
                }
            });
        }

        /**
         * Sets abort flag to true, in order to stop the process
         */
        public void stopProcess()
        {
            // Raises the flag without setting a status or row text, unlike abortProcess, so a
            // thread stopped this way before finishing stays VERIFICATION_ONGOING.
            abortProcess = true;
        }

        /**
         * Sets the text of the row to an error
         * 
         * @param msg
         *            The error message to be displayed to the user
         */
        protected void setLabelErrorText(String msg)
        {
            setLabelText(msg, COLOR_RED);
        }

        /**
         * Sets the text of the row to a message
         * 
         * @param msg
         *            The message to be displayed to the user
         */
        protected void setLabelMessageText(String msg)
        {
            setLabelText(msg, COLOR_BLACK);
        }

        /**
         * Sets the text of the row to a success message
         * 
         * @param msg
         *            The message to be displayed to the user
         */
        protected void setLabelOkText(String msg)
        {
            setLabelText(msg, COLOR_BLUE);
        }

        /**
         * Sets the text of the row
         * 
         * @param m
         *            The message to be displayed to the user
         * @param color
         *            Defines the color of the row
         */
        protected void setLabelText(String m, final Color color)
        {
            final String msg = m;
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    // Retry and re-showing the page call table.removeAll, which disposes rows that
                    // older threads may still update; this check drops those late updates. Column
                    // 2 is the status column and is repacked to fit the new text.
                    if (!item.isDisposed())
                    {
                        item.setForeground(color);
                        item.setText(2, msg);
                        table.getColumn(2).pack();
                    }
                }
            });
        }

    }

    private static final String BUTTON_TEXT_RETRY = Messages.getString("DeviceConnectionVerificationPage.BUTTON_TEXT_RETRY"); //$NON-NLS-1$

    private static final String BUTTON_TEXT_SKIP = Messages.getString("DeviceConnectionVerificationPage.BUTTON_TEXT_SKIP"); //$NON-NLS-1$

    /**
     * Labels indexed by the device type byte, so device types used here must be 0 to 3. For
     * example, type 1 yields "CM" in the row and in the thread name.
     */
    private static final String[] DEVICE_NAME = { "SCE", "CM", "Database", "SM" };

    private static Category logcat = Category.getInstance(DeviceConnectionVerificationPage.class);
    /**
     * Connection modes accepted by the inline-mode check in run.
     */
    private static final int SCE_CONNECTION_MODE_INLINE = 1;
    private static final int SCE_CONNECTION_MODE_INLINE_CASCADE = 3;

    /**
     * Set at construction; when true, the device check also requires inline mode.
     */
    private boolean checkInlineMode;

    /**
     * When true, the device check also runs SEPolicyMediator.validateVersionCompatibility.
     */
    private boolean checkApply;

    /**
     * DeviceData entries to check, in insertion order; each showing of the page starts a runner
     * for every entry.
     */
    private ArrayList devices = new ArrayList();

    /**
     * Server configurations keyed by ServerPage name, rebuilt by initConnections. HashMap order
     * decides the order of the server rows.
     */
    private Map<String, ServerConfig> servers = new HashMap<String, ServerConfig>();

    private Button retryButton;

    private Button skipButton;

    private Table table;

    /**
     * Runners of the current round, each mapped to itself and used as a set. Thread keeps identity
     * equality, so each runner is one entry. The map is cleared at the start of every round, so
     * older runners' statuses no longer count.
     */
    private HashMap threads = new HashMap();

    /**
     * Creates a connection test page with the specified name
     * 
     * @param pageName
     */
    protected DeviceConnectionVerificationPage(String pageName, boolean checkInlineModeBoolean)
    {
        // Defaults checkApply to true.
        this(pageName, checkInlineModeBoolean, true);
    }

    protected DeviceConnectionVerificationPage(String pageName, boolean checkInlineModeBoolean, boolean checkApplyBoolean)
    {
        super(pageName);
        checkInlineMode = checkInlineModeBoolean;
        checkApply = checkApplyBoolean;
        setTitle(Messages.getString("DeviceConnectionVerificationPage.TITLE"));
    }

    /**
     * Adds devices to test
     * 
     * @param dataDevices
     */
    public void addDevices(DeviceData[] dataDevices, byte type)
    {
        // remove existing devices with type
        for (int deviceIdx = devices.size() - 1; deviceIdx >= 0; deviceIdx--)
        {
            // Iterating from the end lets remove(index) run without skipping the element that
            // shifts into the freed slot. Only entries of the given type are replaced; the new
            // entries are appended whatever their own type.
            DeviceData dev = (DeviceData) devices.get(deviceIdx);
            if (dev.getDeviceType() == type)
            {
                devices.remove(deviceIdx);
            }
        }
        for (int deviceIdx = 0; deviceIdx < dataDevices.length; deviceIdx++)
        {
            devices.add(dataDevices[deviceIdx]);
        }

        // Any change to the list invalidates earlier results until the next round passes.
        setPageComplete(false);
    }

    /**
     * Creates the controls of the connection test page
     * 
     * @param parent
     *            The parent composite
     * @wbp.parser.entryPoint
     */
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        container.setLayout(new GridLayout());

        Label description = new Label(container, SWT.WRAP);
        description.setText(Messages.getString("DeviceConnectionVerificationPage.DESCRIPTION"));
        description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        table.pack(true);
        table.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

        String[] titles = { Messages.getString("DeviceConnectionVerificationPage.TABLE_TITLE_DEVICE_TYPE"),
                Messages.getString("DeviceConnectionVerificationPage.TABLE_TITLE_DEVICE"),
                Messages.getString("DeviceConnectionVerificationPage.TABLE_TITLE_STATUS") };

        int columnIdx;

        // Columns are fixed in place and size; their widths come from the pack calls in
        // initConnections and setLabelText.
        for (columnIdx = 0; columnIdx < titles.length; columnIdx++)
        {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(titles[columnIdx]);
            column.setMoveable(false);
            column.setResizable(false);
        }

        Composite buttonComposite = new Composite(container, SWT.NONE);

        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        buttonComposite.setLayout(new GridLayout(2, false));

        skipButton = new Button(buttonComposite, SWT.NONE);

        skipButton.setText(BUTTON_TEXT_SKIP);

        // Skip completes the page at once and aborts running checks. Each abort then drives
        // checkCompletionStatus to the skip message.
        skipButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                setErrorMessage(null);
                setPageComplete(true);
                stopThreads();
            }
        });

        retryButton = new Button(buttonComposite, SWT.NONE);
        retryButton.setText(BUTTON_TEXT_RETRY);
        // Retry aborts checks still running, then rebuilds the rows and starts a new round.
        retryButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                stopThreads();
                initConnections();
            }
        });

        setControl(container);
        this.setPageComplete(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Every showing of the page starts a fresh round. Hiding it aborts running checks and
        // stops the local FTP daemon that the device FTP check starts.
        if (visible)
        {
            initConnections();
        }
        else
        {
            stopThreads();
            UpgradeJob.stopLocalFtp();
        }
        super.setVisible(visible);
    }

    /**
     * Starts one verification round. Server rows come from the wizard's ServerPage pages. A
     * skipped page is left out unless it is marked configure-server-only, in which case its server
     * gets the login-only check. A page named "SM" sets the SM flag, and any other name sets the
     * CM flag.
     */
    private void initConnections()
    {

        servers.clear();
        boolean configureCM = false;
        boolean configureSM = false;
        IWizardPage pages[] = getWizard().getPages();

        for(IWizardPage wizardPage : pages) 
        {
            if (wizardPage instanceof ServerPage)
            {
                ServerPage serverPage = (ServerPage) wizardPage;
                String pageID = serverPage.getServerName();
                if ( serverPage.isPageSkipped() )
                {
                    if ( serverPage.isConfigureServerOnly() )
                    {
                        if ( pageID.equals("SM") )
                        {
                            configureSM = true;
                        }
                        else
                        {
                            configureCM = true;
                        }
                    }
                    else
                    {
                        // not to be checked
                        continue;
                    }
                }
                servers.put(pageID, serverPage.getServerConfig());
            }
        }
        // Forgets the previous round's runners. Their later status changes only reread this new
        // map.
        threads.clear();
        setPageComplete(false);
        setErrorMessage(null);
        setMessage(Messages.getString("DeviceConnectionVerificationPage.MESSAGE_TESTING"));
        // Removing the rows disposes them, which the disposed check in setLabelText relies on.
        table.removeAll();
        int size = devices.size();
        for (int deviceIdx = 0; deviceIdx < size; deviceIdx++)
        {
            DeviceData device = (DeviceData) devices.get(deviceIdx);
            // Thread names follow connectivity-test-TYPE-IP; for example, type 3 with IP a.b.c.d
            // gives connectivity-test-SM-a.b.c.d.
            VerificationRunnable runner = new VerificationRunnable(new StringBuilder("connectivity-test-").append(DEVICE_NAME[device.getDeviceType()]).append('-').append(device.getIp())
                        .toString());
            runner.setData(device);
            threads.put(runner, runner);
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(0, DEVICE_NAME[device.getDeviceType()]);
            item.setText(1, device.getIp());
            item.setText(2, Messages.getString("DeviceConnectionVerificationPage.MESSAGE_VERIFY"));
            runner.setTableItem(item);
            runner.setPage(this);
            // Started only after the row, page and data are wired, since run uses all three.
            runner.start();
        }
        Set<String> serverIDs = servers.keySet();
        for ( String serverID : serverIDs )
        {
            ServerConfig server = servers.get(serverID);
            // Named, for example, connectivity-test-CM Server-HOST; the row's type column reads
            // "CM Server".
            ServerVerificationRunnable serverVerificationRunner = new ServerVerificationRunnable(new StringBuilder("connectivity-test-").append(serverID).append(" Server-").append(
                    server.getHost()).toString(), server);
            threads.put(serverVerificationRunner, serverVerificationRunner);
            TableItem tableItem = new TableItem(table, SWT.NONE);
            tableItem.setText(0, serverID + " Server");
            tableItem.setText(1, server.getHost());
            tableItem.setText(2, Messages.getString("DeviceConnectionVerificationPage.MESSAGE_VERIFY"));
            // Only servers flagged by a configure-server-only page get a device type and the
            // login-only check. Others keep configureOnly false and run the full FTP and shell
            // check.
            if ( configureCM && serverID.equals("CM") ) 
            {
                serverVerificationRunner.setDeviceType(DeviceData.DEVICE_TYPE_CM);
                serverVerificationRunner.setConfigureOnly(true);
            } else if ( configureSM && serverID.equals("SM") ) 
            {
                serverVerificationRunner.setDeviceType(DeviceData.DEVICE_TYPE_SM);
                serverVerificationRunner.setConfigureOnly(true);
            } 
            serverVerificationRunner.setTableItem(tableItem);
            serverVerificationRunner.setPage(this);
            serverVerificationRunner.start();
        }
        // Columns are packed once all rows exist; status updates repack column 2 later.
        int columnCount = table.getColumnCount();
        for (int columnIdx = 0; columnIdx < columnCount; columnIdx++)
        {
            table.getColumn(columnIdx).pack();
        }
    }

    /**
     * Only runners still ONGOING are aborted, so finished results survive; for example, a failed
     * row stays red after Skip.
     */
    private synchronized void stopThreads()
    {
        Iterator iterator = threads.values().iterator();
        VerificationRunnable thread;
        while (iterator.hasNext())
        {
            thread = (VerificationRunnable) iterator.next();
            if (thread.getVerificationStatus() == VerificationRunnable.VERIFICATION_ONGOING)
            {
                thread.abortProcess();
            }
        }
    }

    /**
     * Runs on the UI thread after each status change. Any ABORTED runner ends the evaluation at
     * once with the skip message and a complete page, whatever the others report. Otherwise a
     * status of 1, 4 or 5 shows the error message and leaves completion unchanged, and the page
     * completes only when every runner has SUCCEEDED. For example, statuses {2, 0} keep the
     * testing message, {2, 1} show the error, {2, 2} complete the page, and an empty round also
     * completes it.
     */
    protected void checkCompletionStatus()
    {
        setErrorMessage(null);
        setMessage(Messages.getString("DeviceConnectionVerificationPage.MESSAGE_TESTING"));
        boolean allPass = true;
        boolean hasErrors = false;
        Iterator iterator = threads.values().iterator();
        VerificationRunnable thread;
        byte verificationStatus;
        while (iterator.hasNext())
        {
            thread = (VerificationRunnable) iterator.next();
            verificationStatus = thread.getVerificationStatus();
            if (verificationStatus == VerificationRunnable.VERIFICATION_ABORTED)
            {
                setMessage(Messages.getString("DeviceConnectionVerificationPage.MESSAGE_SKIP"));
                setPageComplete(true);
                return;
            }
            else if (verificationStatus == VerificationRunnable.VERIFICATION_INVALID_USERNAME_PASSWORD
                        || verificationStatus == VerificationRunnable.VERIFICATION_INCOMPATIBLE_VERSION
                        || verificationStatus == VerificationRunnable.VERIFICATION_TIMEOUT)
            {
                hasErrors = true;
            }
            else if (verificationStatus != VerificationRunnable.VERIFICATION_SUCCEEDED)
            {
                allPass = false;
            }
        }

        if (hasErrors)
        {
            setErrorMessage(Messages.getString("DeviceConnectionVerificationPage.MESSAGE_ERROR_CONNECTING"));
        }
        else if (allPass)
        {
            setMessage(Messages.getString("DeviceConnectionVerificationPage.MESSAGE_CONNECTION_VERIFIED"));
            setPageComplete(true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#toString()
     */
    @Override
    public String toString()
    {
        return super.toString();
    }
}
