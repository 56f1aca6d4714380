package com.cisco.scabb.servconf.mgmt;

import com.lorsaza.apps.engage.ElementManagementException;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.IncompatibleLicenseException;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Static entry points that apply, retrieve, validate, load and save configurations by handing the
 * wrapped Connection and Policy to PolicyAPI.
 */
public class ServiceConfigApi
{
    private ServiceConfigApi()
    {
        // static utility class
    }

    public static long applyServiceConfiguration(ConnectionApi conn, 
                                                 ServiceConfig servConf ) 
        throws ElementManagementException, ApplyException, IncompatibleLicenseException
    {
        return PolicyAPI.applyPolicy(conn.connection, servConf.policy);
    }

    /**
     * The overloads differ only in which apply options are passed on to PolicyAPI; each returns
     * the long that PolicyAPI.applyPolicy produces.
     */
    public static long applyServiceConfiguration(ConnectionApi conn, 
                                                 ServiceConfig servConf, 
                                                 Properties applySettings) 
        throws ElementManagementException, ApplyException, IncompatibleLicenseException
    {
        return PolicyAPI.applyPolicy(conn.connection, servConf.policy, applySettings);
    }

    public static long applyServiceConfiguration(ConnectionApi conn, 
                                                 ServiceConfig servConf,
                                                 boolean updateCm,
                                                 Properties cmIpRemap,
                                                 int cmUpdateMethod,
                                                 int rpcPort,
                                                 boolean forceTemplateVirtualLinks)
        throws ElementManagementException, ApplyException, IncompatibleLicenseException
    {
        return PolicyAPI.applyPolicy(conn.connection,servConf.policy,updateCm,cmIpRemap,cmUpdateMethod,rpcPort,forceTemplateVirtualLinks);
    }

    public static long applyServiceConfiguration(ConnectionApi conn,
                                                 ServiceConfig servConf, 
                                                 byte applyMode) 
        throws ElementManagementException, ApplyException, IncompatibleLicenseException, IOException
    {
        return PolicyAPI.applyPolicy(conn.connection, servConf.policy ,applyMode);
    }

    public static ServiceConfig retrieveServiceConfiguration(ConnectionApi connection)
        throws IOException, ElementManagementException, ApplyException
    { 
        // SCE1000 and SCE2000 are refused before retrieval. The session is logged out first, and
        // the ApplyException then reaches the caller.
        SessionObject session = null;
        try { 
            session = connection.getSessionObject();
            // A null platform string would throw NullPointerException on the equals call below.
            String platformData = SePlatformData.getPlatformDataFromSessionObject(session);
            if(platformData.equals("SCE2000") || platformData.equals("SCE1000") )
                {
                    if (session != null)
                        session.logout();
                    throw new  ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");    
                }
        }
        catch(WrapperException e){
            e.printStackTrace();
        }     
        
        return new ServiceConfig(PolicyAPI.retrievePolicy(connection.connection)); 
        
    }
    public static void updateValuesIni(String cmAddress, 
                                       String sceAddress,
                                       ServiceConfig servConf)
        throws ApplyException {
        PolicyAPI.updateValuesIni(cmAddress,sceAddress,servConf.policy);
    }

    public static void updateValuesIni(String cmAddress, 
                                       String sceAddress,
                                       ServiceConfig servConf,
                                       int cmUpdateMethod,
                                       int rpcPort)
        throws ApplyException {
        PolicyAPI.updateValuesIni(cmAddress,sceAddress,servConf.policy,cmUpdateMethod,rpcPort);
    }

    /**
     * Returns whatever list PolicyAPI.validatePolicy produces; the policy is passed as is.
     */
    public static ArrayList validateServiceConfiguration(ServiceConfig servConf){
        return  PolicyAPI.validatePolicy(servConf.policy);
    }

    public static ServiceConfig importServConf(File pqbFile) 
        throws ImportExportException, IOException
    {
         return new ServiceConfig(PolicyAPI.loadPolicy(pqbFile));        
    }

    public static void exportServConf(ServiceConfig servConf, File pqbFile) 
        throws FileNotFoundException, ImportExportException
    {
        PolicyAPI.savePolicy(servConf.policy, pqbFile);
    }

    /**
     * Each call wraps the default policy from PolicyAPI.loadDefaultPolicy in a new ServiceConfig.
     */
    public static ServiceConfig  importDefaultServConf() 
        throws ImportExportException {
        return new ServiceConfig(PolicyAPI.loadDefaultPolicy());
    }


}
