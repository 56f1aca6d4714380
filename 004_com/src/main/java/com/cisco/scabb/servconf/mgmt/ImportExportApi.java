package com.cisco.scabb.servconf.mgmt;

import com.cisco.scasbb.backend.classification.FlavorType;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Static pass-throughs to ImportExportUtils. Every import method writes into the policy held by
 * the given ServiceConfig, so the caller's object is changed in place rather than copied.
 */
public class ImportExportApi
{
    public static void exportServiceConfiguration(ServiceConfig servConf, File file) 
        throws FileNotFoundException, ImportExportException
    {
        ImportExportUtils.exportPolicy(servConf.policy, file);
    }

    /**
     * Returns a new ServiceConfig wrapping the policy read from the file; no existing
     * configuration is touched.
     */
    public static ServiceConfig importServiceConfiguration(File file)
        throws ImportExportException, IOException
    {
        return new ServiceConfig(ImportExportUtils.importPolicy(file));
    }
    
    /**
     * The File and InputStream overloads share the same target policy and flavor type; only the
     * source differs.
     */
    public static void importFlavors(ServiceConfig servConf,
                                     FlavorType flavorType,
                                     File file)
        throws ImportExportException
    {
        ImportExportUtils.loadFlavors(servConf.policy, flavorType, file);
    }

    public static void importFlavors(ServiceConfig servConf,
                                     FlavorType flavorType,
                                     InputStream inStream)
        throws ImportExportException
    {
        ImportExportUtils.loadFlavors(servConf.policy, flavorType, inStream);
    }

    /**
     * Despite the general name, this loads HTTP URL flavors only; the referer variant is the next
     * method.
     */
    public static void importFlavorsFromEasyFormat(ServiceConfig servConf, File file)
        throws ImportExportException
    {
        ImportExportUtils.loadHttpUrlFlavorsFromEasyFormat(servConf.policy, file);
    }

    public static void importHttpRefererFlavorsFromEasyFormat(ServiceConfig servConf, File file)
        throws ImportExportException
    {
        ImportExportUtils.loadHttpRefererFlavorsFromEasyFormat(servConf.policy, file);
    }

    public static void importZones(ServiceConfig servConf, File file) throws ImportExportException
    {
        ImportExportUtils.loadZones(servConf.policy, file);
    }

    public static void importZones(ServiceConfig servConf, InputStream inStream)
        throws ImportExportException
    {
        ImportExportUtils.loadZones(servConf.policy, inStream);
    }

    public static void importZonesFromEasyFormat(ServiceConfig servConf, File file)
        throws ImportExportException
    {
        ImportExportUtils.loadZonesFromEasyFormat(servConf.policy, file);
    }

    public static void importProtocols(ServiceConfig servConf, File file) throws ImportExportException
    {
        ImportExportUtils.loadProtocols(servConf.policy, file);
    }

    public static void importProtocols(ServiceConfig servConf, InputStream inStream) throws ImportExportException
    {
        ImportExportUtils.loadProtocols(servConf.policy, inStream);
    }

    public static void importServices(ServiceConfig servConf, File file) throws ImportExportException
    {
        ImportExportUtils.loadServices(servConf.policy, file);
    }

    public static void importServices(ServiceConfig servConf, InputStream inStream) throws ImportExportException
    {
        ImportExportUtils.loadServices(servConf.policy, inStream);
    }

    /**
     * Protocol, zone and flavor exports take a raw List instead of a ServiceConfig, so the caller
     * picks which items are written.
     */
    public static void exportProtocols(List list, File file) throws ImportExportException
    {
        ImportExportUtils.saveProtocols(list, file);
    }

    public static void exportProtocols(List list, OutputStream outStream) throws ImportExportException
    {
        ImportExportUtils.saveProtocols(list, outStream);
    }

    public static void exportZones(List list, File file) throws ImportExportException
    {
        ImportExportUtils.saveZones(list, file);
    }

    public static void exportZones(List list, OutputStream outStream) throws ImportExportException
    {
        ImportExportUtils.saveZones(list, outStream);
    }

    public static void exportZonesToEasyFormat(List list, File file)
        throws ImportExportException
    {
        ImportExportUtils.saveZonesToEasyFormat(list, file);
    }

    public static void exportFlavors(List list, FlavorType flavorType, File file)
        throws ImportExportException
    {
        ImportExportUtils.saveFlavors(list, flavorType, file);
    }

    public static void exportFlavors(List list, FlavorType flavorType, OutputStream outStream)
        throws ImportExportException
    {
        ImportExportUtils.saveFlavors(list, flavorType, outStream);
    }

    public static void exportFlavorsToEasyFormat(List list, File file) throws ImportExportException
    {
        ImportExportUtils.saveFlavorsToEasyFormat(list, file);
    }

    /**
     * Argument order differs between the two saveServices overloads: the file comes first here and
     * the policy first in the stream variant.
     */
    public static void exportServices(ServiceConfig servConf, File file) throws ImportExportException
    {
        ImportExportUtils.saveServices(file, servConf.policy);
    }

    public static void exportServices(ServiceConfig servConf, OutputStream outStream)
        throws ImportExportException
    {
        ImportExportUtils.saveServices(servConf.policy, outStream);
    }

    /**
     * Loads list data from the stream into the policy of servConf in place.
     */
    public static void loadListArray(ServiceConfig servConf, InputStream inStream) throws ImportExportException
    {
        ImportExportUtils.loadListArray(servConf.policy, inStream);
    }
}
