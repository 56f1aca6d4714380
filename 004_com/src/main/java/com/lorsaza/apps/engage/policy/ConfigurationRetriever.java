/*
 * Fetches the configuration last applied to a remote element and turns it into a Policy. The
 * element is first asked for the path of its last applied file; that file is then copied over RMI
 * into a local temporary file, imported with the XML formatter, and the temporary file is deleted.
 * Every failure along the way is reported as ApplyException, except unexpected invocation errors,
 * which are wrapped in ElementManagementException.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.ElementManagementException;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.management.InstanceNotFoundException;

import org.apache.log4j.Category;

/*
 * Retrieves the SE's configuration (in the form of a Policy instance).
 */
class ConfigurationRetriever
{
    private static final Category logcat =
        Category.getInstance(ConfigurationRetriever.class);

    /*
     * @return String the filename of the PQB file that SE was last applied.
     * @throws ApplyException if the remote invocation fails due to
     * the absence of pqi in the SE.
     */
    private String getPqbFilenameInSe(SessionObject session)
        throws ApplyException
    {
        String remoteConfigFilePath = null;
        try
        {
            Object obj = session.invoke(
                EngageMBeanNames.ENGAGE_SE,
                "getLastAppliedFile",
                new Object[0],
                new String[0]);
            // The remote result is cast to String, so a null result comes back as null.
            remoteConfigFilePath = (String)obj;
        }
        catch (InstanceNotFoundException e)
        {
            Throwable e1 =
                Exceptions.getRoot(e);
            logcat.error("getLastAppliedFile failed", e1);
            throw new ApplyException("Getting the last applied file failed. PQI is probably not installed properly");
        }
        catch (Exception e)
        {
            Throwable e1 =
                Exceptions.getRoot(e);
            logcat.error("getLastAppliedFile failed", e);
            throw new ElementManagementException(e1);
        }

        return remoteConfigFilePath;
    }

    Policy retrievePolicy(SessionObject session)
        throws ApplyException, FileNotFoundException, IOException
    {
        String remoteConfigFilePath = getPqbFilenameInSe(session);
        // A null or empty path is rejected before any temporary file is created.
        if (remoteConfigFilePath == null || remoteConfigFilePath.length() == 0)
        {
            throw new ApplyException("No configuration file was found on SCE - a PQB file was never applied");
        }
        File tempFile = File.createTempFile("engage", ".pqb");
        // Acts as a fallback when the explicit delete in finally is not reached, for example when
        // the copy fails.
        tempFile.deleteOnExit();
        try
        {
            logcat.debug("getting remote config file " + remoteConfigFilePath);
            Utilities
                .copyDeviceToLocalRMI(
                    session,
                    remoteConfigFilePath,
                    tempFile.getCanonicalPath());
        }
        catch (WrapperException e)
        {
            logcat.error("Failed to get configured pqb file from SE", e);
            throw new ApplyException("Failed to get configured pqb file from SCE");
        }

        // Opened outside the try, so a failure to open the file propagates as
        // FileNotFoundException without reaching the finally block.
        BufferedInputStream reader =
            new BufferedInputStream(new FileInputStream(tempFile));
        Policy policy = null;
        try
        {
            logcat.debug("importing policy from config file");
            policy =
                ImportExportUtils.importPolicy(
                    ImportExportUtils.getXmlFormatterInstance(),
                    reader);
        }
        catch (ImportExportException e)
        {
            logcat.error("Failed to import Policy from the SE's pqb file", e);
            throw new ApplyException("Failed to import service configuration from SCE: " + e.getMessage());
        }
        finally
        {
            // Closing the reader before deleting the file matters wherever an open file cannot be
            // removed; the delete result is only logged.
            reader.close();
            boolean deletedSucceeded = tempFile.delete();
            logcat.debug("deletedSucceeded=" + deletedSucceeded);
        }
        return policy;
    }
}
