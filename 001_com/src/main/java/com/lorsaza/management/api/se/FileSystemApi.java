/*
 * Wraps file system requests on the SE. Application-directory queries and deletions go to the SE
 * abstraction MBean, while file removal, destination checks and disk statistics go to the
 * functionality object. getFreeDiskSpace reads the file manager's root attribute to name the
 * device, and extractFreeDiskSpace turns the returned statistics into an int.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * API of FileSystem methods and attributes
 */
public class FileSystemApi extends BaseApi {
    /**
     * Adds nothing to the inherited text.
     */
    @Override
    public String toString() {
        return super.toString();
    }
    
    // constructor 
    public FileSystemApi(final Api dispatcher) {
        super(dispatcher);
    }
    
    /** 
     * get SLI application directory.
     * 
     * @return String
     */
    public Object getSESliApplicationDirectory() 
          throws WrapperException {
        // ******************************************************************** //       
        return invoke(MBeanNames.SE_ABSTRUCTION, "getSliApplicationsDir");
    }
    
    /**
     * get the currently loaded firmware package's files info from SE machine.
     * 
     * @throws WrapperException 
     */
    public Object getFirmwarePackageFilesInformation() throws WrapperException {
        // ******************************************************************** //       
        return invoke(MBeanNames.SE_ABSTRUCTION, "getFirmwarePackageFilesInformation");
    }
    
    /**
     * delete one application from SE Application folder by file name
     * @param sliFileName   SLI application file name
     */
    public Object deleteApplicationFromApplicationsDir(final String sliFileName) throws WrapperException {
        // ******************************************************************** //           
        return invoke(MBeanNames.SE_ABSTRUCTION, 
            "deleteApplicationFromApplicationsDir", new Object[] {sliFileName}, 
                new String[] {"java.lang.String"});
    }
    
    /**
     * delete all application from SE Application folder
     */
    public Object deleteAllApplicationsFromApplicationsDir() throws WrapperException {
        // ******************************************************************** //           
        return invoke(MBeanNames.SE_ABSTRUCTION, 
            "deleteAllApplicationsFromApplicationsDir", 
            new Object[0], new String[0]);
    }
    
    /**
     * The path is passed as a bare String, not wrapped in Arguments as in the disk-stats call.
     */
    public Object deleteFile(String fullPath) throws WrapperException {
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "FFS_RemoveFile", 
        new Object[] {fullPath}, 
        new String[] {"java.lang.String"});
    } 
    
    /**
     * Uses the same single-String form as deleteFile, and the result is returned unchanged.
     */
    public Object isDestinationFileValid(String fullPath) 
          throws WrapperException {
        // ******************************************************************** // 
        return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "FFS_IsDestinationFileValid", 
        new Object[] {fullPath}, 
        new String[] {"java.lang.String"});       
    }
    
    /**
     * Makes two remote steps: the device name comes from the FILE_MANAGER attribute "root", then
     * FFS_GetDiskStats is called with it under the key "device".
     */
    public Object getFreeDiskSpace() 
    throws WrapperException {
    // ******************************************************************** //  
    
    String device = (String) getAttribute(MBeanNames.FILE_MANAGER, "root");
    final Arguments args = new Arguments();
    args.putArgument("device", device);
    
    return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "FFS_GetDiskStats", 
    new Object[] {args}, new String[] {"com.lorsaza.management.framework.functionality.Arguments"});        
    }
    
    /**
     * Turns the result into Arguments through InvocationHelper and multiplies availableSpace by
     * diskUnits.
     */
    public int extractFreeDiskSpace(Object result) {
        // ******************************************************************** //  
        
        Arguments args = InvocationHelper.createArgumentsFromResult(result);
        Integer units = args.getAsInteger("diskUnits");
        // diskUnits defaults to 1 when absent, so availableSpace is then returned as is. For
        // example, availableSpace 3000000 with diskUnits 1024 gives 3072000000, which is above
        // 2147483647, so 2147483647 is returned; with diskUnits missing, 3000000 is returned.
        int unitsInt = 1;
        if (units != null) {
            unitsInt = units.intValue();
        }
        
        // Throws NullPointerException if availableSpace is missing. The product is computed
        // as a long and capped at Integer.MAX_VALUE.
        return (int) Math.min((long) args.getAsInteger("availableSpace").intValue() * unitsInt,
            Integer.MAX_VALUE);
    }
 }
