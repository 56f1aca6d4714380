/*
 * Answers PackageDescription queries from a map in the shape built by
 * InstallPackageReader.getInstallPackageDescription. The package name is stored separately, and
 * each other getter looks up the Properties under the key package.pro and reads one property from
 * it. The map is kept as given and is not copied.
 */
package com.lorsaza.management.umserver.upgrade;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/** Implementation of metadata information from Install Package. */
public class PackageDescriptionImpl implements PackageDescription, Serializable
{
    private static final long serialVersionUID = 7436002849639055923L;

    private String packageName;
    
    /**
     * The class is Serializable, so every value in this map must also be serializable for an
     * instance to be written.
     */
    private HashMap infoMap;
    
    public PackageDescriptionImpl(String packageName, HashMap map)
    {
        this.packageName = packageName;
        // Getters assume a Properties value under package.pro; a map without one makes them throw
        // NullPointerException, and an absent property yields null.
        infoMap = map;
    }
    
    public String getPackageName()
    { return packageName; }
    
    public String getApplicationName()
    { 
        Properties p = (Properties)infoMap.get(InstallPackage.INSTALL_PROPERTIES_ENTRY); 
        
        return p.getProperty("applicationName");
    }

    public String getPackageDescription()
    { 
        Properties p = (Properties)infoMap.get(InstallPackage.INSTALL_PROPERTIES_ENTRY); 
        
        return p.getProperty("description");
    }

    public String getPackageVersion()
    { 
        Properties p = (Properties)infoMap.get(InstallPackage.INSTALL_PROPERTIES_ENTRY); 
        
        return p.getProperty("version");
    }

    public String getCreationDate()
    { 
        Properties p = (Properties)infoMap.get(InstallPackage.INSTALL_PROPERTIES_ENTRY); 
        
        return p.getProperty("date");
    }
    
    private HashMap getDeviceMap(String device)
    {
        Object obj = infoMap.get(device);
        
        if(obj == null)
        {
            throw new IllegalArgumentException("Device package: " + device + " not found in package description");
        }
        
        return (HashMap)obj;
    }

    private Properties getModuleProperties(String device, String module)
    {
        HashMap deviceMap = getDeviceMap(device);
        
        Object moduleObj = deviceMap.get(module);

        if(moduleObj == null)
        {
            throw new IllegalArgumentException("Module package: " + module + " not found in package description");
        }

        return (Properties)moduleObj;
    }

}
