/*
 * Downloads a file from, or uploads a file to, an FTP server named by an ftp URL. Both methods
 * take the host, the port, the user and the password from the URL. Each then logs in, switches to
 * binary transfer and moves the file. It quits the connection in a finally block, so the quit is
 * tried after success and after failure alike. A download goes to a new temporary file, whose
 * absolute path is returned.
 */
package com.lorsaza.apps.common.util;

import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferType;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Category;

public class FTPUtils
{
    private static Category logcat = Category.getInstance(FTPUtils.class);
    
    public static String getFileFromRemoteFTP(URL ftpURL) throws FTPException, IOException
    {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        String ftpHost = ftpURL.getHost();
        // URL.getPort returns -1 when the URL names no port, so the standard FTP control port 21
        // is used instead.
        int ftpPort = ftpURL.getPort() == -1 ? 21 : ftpURL.getPort();
        String ftpPassword = "";
        String ftpUser = ftpURL.getUserInfo();
        if (ftpUser != null)
        {
            // User info is split at the first colon, so "admin:pw:x" gives user "admin" and
            // password "pw:x". With no colon the whole string is the user and the password stays
            // empty.
            int colonIndex = ftpUser.indexOf(':');
            if (colonIndex != -1)
            {
                ftpPassword = ftpUser.substring(colonIndex + 1, ftpUser.length());
                ftpUser = ftpUser.substring(0, colonIndex);
            }
        }
        else
        {
            // With no user info in the URL, the login is anonymous with an empty password.
            ftpUser = "anonymous";
        }
        String hostFilename = ftpURL.getFile().substring(1);
        if (isDebugEnabled)
        logcat.debug("ftp login hostr=" + ftpHost + "; port=" + ftpPort);
        FTPClient ftpClient = new FTPClient(ftpHost, ftpPort);
        if (isDebugEnabled)
        logcat.debug("ftp login user=" + ftpUser);
        try
        {
            ftpClient.login(ftpUser, ftpPassword);
            File tempFile = File.createTempFile("temp", ".tmp");
            // The temporary file is removed when the JVM exits, so the caller must use the
            // returned path before then.
            tempFile.deleteOnExit();
            String localFilename = tempFile.getAbsolutePath();
            if (isDebugEnabled)
            logcat.debug("ftp copy from=" + hostFilename + " to=" + localFilename);
            // Binary mode moves the bytes unchanged; an ASCII transfer could rewrite line endings.
            ftpClient.setType(FTPTransferType.BINARY);
            ftpClient.get(localFilename, hostFilename);
            return localFilename;
        }
        finally
        {
            try
            {
                ftpClient.quit();
            }
            catch (Exception e)
            {
                // A failed quit is only logged at debug level, so it neither replaces the returned
                // path nor hides an exception thrown by the transfer.
                logcat.debug("ftp quit failed", e);
            }
        }
    }
    
    /**
     * Uses the same URL parsing, login and quit handling as the download. The local file is sent
     * to the path taken from the URL.
     */
    public static void putFileOnRemoteFTP(String localFilename, URL ftpURL)
    throws FTPException, IOException
    {
        boolean isDebugEnabled = logcat.isDebugEnabled();
        String ftpHost = ftpURL.getHost();
        int ftpPort = ftpURL.getPort() == -1 ? 21 : ftpURL.getPort();
        String ftpPassword = "";

        String ftpUser = ftpURL.getUserInfo();
        if (ftpUser != null)
        {
            int colonIndex = ftpUser.indexOf(':');
            if (colonIndex != -1)
            {
                ftpPassword = ftpUser.substring(colonIndex + 1, ftpUser.length());
                ftpUser = ftpUser.substring(0, colonIndex);
            }
        }
        else
        {
            ftpUser = "anonymous";
        }
        String hostFilename = ftpURL.getFile().substring(1);
        if (isDebugEnabled)
        logcat.debug("ftp login hostr=" + ftpHost + "; port=" + ftpPort);
        FTPClient ftpClient = new FTPClient(ftpHost, ftpPort);
        if (isDebugEnabled)
        logcat.debug("ftp login user=" + ftpUser);
        try
        {
            ftpClient.login(ftpUser, ftpPassword);
            if (isDebugEnabled)
            logcat.debug("ftp copy from=" + localFilename + " to=" + hostFilename);
            ftpClient.setType(FTPTransferType.BINARY);
            ftpClient.put(localFilename, hostFilename);
        }
        finally
        {
            try
            {
                ftpClient.quit();
            }
            catch (Exception e)
            {
                logcat.debug("ftp quit failed", e);
            }
        }
    }

    private FTPUtils()
    {
        // do nothing
    }
}
