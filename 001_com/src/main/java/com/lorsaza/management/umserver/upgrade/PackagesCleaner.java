/*
 * Removes from connected network elements any extracted package that is not in a given repository
 * list. cleanPackagesWhichAreNotPartOfRepository converts repository file names to package names
 * and stores them in packagesList, then cleanPackages fetches all element mediators from the
 * network model. For each connected element, a per-element proxy lists its extracted packages and
 * cleans those missing from packagesList. A failure on one element is logged and the rest
 * continue, and every mediator is disposed at the end.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;

import java.util.ArrayList;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/** Retrieves set of packages in each device and removes each which is not in list of repository. */
class PackagesCleaner
{
    /** Communication with Network Model. */
    private NetworkModelApi modelApi;
    
    /** MBeanServer of this server. */
    private MBeanServer server;
    
    /** Packages from Repository. */
    private ArrayList packagesList;
    
    /** Logger. */
    private static Logger logcat = Logger.getLogger(PackagesCleaner.class);
    
    PackagesCleaner(MBeanServer server) throws WrapperException
    {
        // The network model API is built here, so a failure surfaces as WrapperException before
        // any cleaning starts.
        modelApi = NetworkModelApiFactory.createNetworkModelApi(server);
        
        this.server = server;
    }

    /** Retrieves set of packages in each device and removes each which is not in list of repository. */
    void cleanPackagesWhichAreNotPartOfRepository(String[] packages) throws Exception
    {
        // A null or empty repository list returns at once, rather than treating every package on
        // every element as foreign and removing it.
        if (packages == null || packages.length == 0)
        {
            return;
        }

        // packagesList is replaced on each call and read later by getPackagesToRemove, so calls on
        // one instance must not overlap.
        packagesList = new ArrayList();
        for (int i = 0; i < packages.length; i++)
        {
            packagesList.add(InstallPackageReader.packageFileNameToPackageName(packages[i]));
        }
        
        cleanPackages();
    }

    /** Calls each connected element to clean foreign packages. */
    private void cleanPackages() throws Exception
    {
        NetworkElementMediator[] allElements = null;
        try
        {
            allElements = (NetworkElementMediator[])modelApi.getNetworkElementMediators();
            
            for(int i=0; i<allElements.length; i++)
            {
                // Disconnected elements are skipped and keep all their packages.
                if(allElements[i].isConnected() == false)
                {
                    continue;
                }
                
                try
                {
                    cleanPackagesFromDevice(allElements[i].getName());
                }
                catch(Throwable t)
                {
                    // Catching Throwable keeps one failing element from stopping the others; the
                    // failure is only logged at warn level.
                    logcat.warn("Failed cleaning package files in device " + allElements[i].getName(), t);
                }
            }
        }
        finally
        {
            // Mediators are disposed whether or not cleaning failed, and dispose errors go to the
            // debug log so one bad mediator does not stop disposal of the rest.
            if(allElements != null)
            {
                for(int i=0; i<allElements.length; i++)
                {
                    NetworkElementMediator ne = allElements[i];
                    if (ne != null)
                    {
                        try
                        {
                            ne.disposeMediator();
                        }
                        catch(Exception e)
                        {
                            logcat.debug(e, e);
                        }
                    }
                }
            }
        }
    }

    /** Calls element to clean foreign packages. */
    private void cleanPackagesFromDevice(String elementName) throws Exception
    {
        SingleInstallExecutorMBeanOverModelProxy proxy = 
            SingleInstallExecutorMBeanOverModelProxy.createSingleInstallExecutorMBeanOverModelProxy(elementName, server);
        
        String[] packagesInElement = proxy.getExtractedPackages();
        
        String[] packagesToRemove = getPackagesToRemove(packagesInElement);
        
        for(int j=0; j<packagesToRemove.length; j++)
        {
            logcat.info("Removing from element: " + elementName + "package " + packagesToRemove[j]);
            // Each foreign package is removed in its own call; an exception here stops removal of
            // this element's later packages and is then caught in cleanPackages.
            proxy.cleanPackage(packagesToRemove[j], true);
        }
    }
    
    private  String[] getPackagesToRemove(String[] packagesInElement)
    {
        ArrayList result = new ArrayList();
        
        ArrayList tempList = new ArrayList();
        for(int i=0; i<packagesInElement.length; i++)
        {
            // Names must match exactly; for example, a repository of [a, b] and an element holding
            // [a, c] gives [c].
            if(packagesList.indexOf(packagesInElement[i]) == -1)
            {
                result.add(packagesInElement[i]);
            }
        }
        
        return (String[])result.toArray(new String[0]);
    }
}
