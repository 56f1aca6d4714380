/*
 * Retrieves the current service configuration from a device and saves it to a local file. The
 * constructor fixes the device type to 1000 and keeps the target file. performDeviceOperation then
 * logs in through Engage, sets the reference device bandwidth, retrieves the policy over the
 * connection and exports it to that file. Each step throws on failure, so the export runs only
 * after login and retrieval succeed.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.se.DeviceFileTransferOperation;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.ElementManagementException;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RetrieveOperation extends DeviceFileTransferOperation
{    
    private File file;
    
/********************************************************************/
/*********************   constructor & c		*************************/
/********************************************************************/
    
    public RetrieveOperation(List seAddress,
                                   String username,
                                   String password,
                                   int port,
                            File pqbFile)
    {
        // Uses the superclass constructor without an exception handler, unlike
        // DevicePolicyOperation, which passes a ServConfExceptionHandler.
        super(
        	1000,
        	seAddress,
            username,
            password,
            port
        );
        
        this.file = pqbFile;
    }
   
    public void performDeviceOperation(SessionObject se) 
    throws
    ElementManagementException, 
    IOException,
    ApplyException,
    FileNotFoundException, 
    ImportExportException,
    WrapperException
    {
        System.err.print("retrieving service configuration from SCE ... ");
        Connection con = Engage.login(se);

    	// This message follows the retrieving message on the same stderr line, and printDone is
    	// printed only once retrieval returns.
    	System.err.print("Setting device max BW ... "); 
    	SePlatformData.setRefferenceDeviceBw(se);
 	   
        Policy p = PolicyAPI.retrievePolicy(con);
        printDone();

        System.err.print("saving service configuration file ... ");
        ImportExportUtils.exportPolicy(p, file);
        printDone();
    }   
}
