/*
 * Base for device operations that need a service configuration policy loaded from a local file
 * before they act on a device. performDeviceOperation gets the policy through getPolicy, unless
 * the program runs in its CSV flavor, and hands the session, the policy and a connected flag to
 * the subclass's performPolicyDeviceOperation. getPolicy keeps the first successfully imported
 * policy in a field, so later calls on the same instance reuse that Policy object. An
 * ImportExportException in this flow is not rethrown: it marks the device loop to break and goes
 * to the exception handler.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.common.se.DeviceFileTransferOperation;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Category;

public abstract class DevicePolicyOperation extends DeviceFileTransferOperation
{
    private static Category logcat = 
    Category.getInstance(DevicePolicyOperation.class);

    private boolean forceDefaultDssScript = false;
    private File mainFile = null;
    private Policy policy = null;
    
/********************************************************************/
/*********************   constructor & c    *************************/
/********************************************************************/
    
    DevicePolicyOperation(int deviceType,
                          List deviceAddress,
                                 String username,
                                 String password,
                                 int port,
                                 String customerId,
                                 String license,
                          File pqbFile,
                          boolean useDefaultDss,
                          boolean forceDefaultDss)
    {
        // Gives the superclass a new ServConfExceptionHandler, the handler that turns
        // InvalidSpqiFormatException and ApplyException into their own error messages.
        super(deviceType, deviceAddress, username, password, port, new ServConfExceptionHandler());
        this.mainFile = pqbFile;
        // forceDefaultDssScript takes forceDefaultDss only when useDefaultDss is set; otherwise it
        // keeps its false initializer, so forceDefaultDss alone changes nothing.
        if (useDefaultDss)
        {
            logcat.info("Using default dss");
            this.forceDefaultDssScript = forceDefaultDss;
        }
    }

/********************************************************************/
/***********************   Operation API    *************************/
/********************************************************************/
 
     public void performDeviceOperation(SessionObject se) 
            throws Exception
    {
        try
        {
            Policy p = null;
            // In CSV flavor no policy file is read, so p stays null and the subclass receives
            // false as isConnectedToSce; otherwise it receives the cached policy and true.
            if (!ServConfMain.isFlavorCsv) {
            p = getPolicy(se);
            }
            
            performPolicyDeviceOperation(se, p, ServConfMain.isFlavorCsv ? false : true);
        }
        catch (ImportExportException iee)
        {
            // a failure to import the policy file stops the device loop
            setErrorShouldBreakDeviceLoop(true);
            // Only ImportExportException is caught here; IOException, PolicyInconsistencyException
            // and any other failure from getPolicy or the subclass propagate to the caller.
            getExceptionHandler().handle(iee);
        }
    }
    
 
    public void preConnect() throws Exception
    {
        super.preConnect();
    }
    
    public String toString()
    {
        return super.toString();
    }
    
    
/********************************************************************/
/***************************    more     ****************************/
/********************************************************************/
    
    protected Policy getPolicy(SessionObject se) 
    throws 
    ImportExportException, 
    IOException, 
    PolicyInconsistencyException,
    WrapperException
    {
        // If the import throws, policy stays null, so the next call repeats both the bandwidth
        // step and the import.
        if (policy == null)
        {
            // first time only: set the reference device bandwidth
            if (getDeviceType() == 1000)
            {
            	logcat.debug("setting device max BW");
            	// Progress text is printed to stderr without a newline, and printDone is reached
            	// only after the step returns, so a failure leaves the line unfinished.
            	System.err.print("setting device max BW ... ");
                SePlatformData.setRefferenceDeviceBw(se);
                printDone();
            }
            // first time, read policy from file
        	logcat.debug("opening service configuration file");
            System.err.print("opening service configuration file ... ");
            policy = ImportExportUtils.importPolicy(mainFile);
	        printDone();
        }
        
        return policy;
    }
    
    /**
     * Implemented by subclasses to do the device work, with policy null and isConnectedToSce false
     * in CSV flavor.
     */
    protected abstract void performPolicyDeviceOperation(
        SessionObject se,
        Policy policy, 
        boolean isConnectedToSce) 
    throws Exception;
}
