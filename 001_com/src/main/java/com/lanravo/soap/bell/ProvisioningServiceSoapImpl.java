/*
 * In-memory implementation of the provisioning port. Adapters are registered under a MAC address
 * in a static map, getWirelessAdapterByMac answers from that map, and every other operation
 * returns null.
 */
package com.lanravo.soap.bell;

import java.rmi.RemoteException;
import java.util.HashMap;

public class ProvisioningServiceSoapImpl
    implements ProvisioningServiceSoap
{
    /**
     * Shared by every instance and by the static add and remove methods. Keys are MAC strings
     * matched exactly, so a difference in case or separators misses; 5 is only the initial
     * capacity.
     */
    static HashMap adapters=new HashMap(5);

    public static void addWirelessAdapter(WirelessAdapter adapter,
                                          String macAddress)
    {
        // Registering a MAC that is already present replaces its adapter.
        adapters.put(macAddress,adapter);
    }

    public static void removeWirelessAdapter(String macAddress)
    {
        adapters.remove(macAddress);
    }

    public ProvisioningServiceSoapImpl()
    {
    }

    public BulkProvisioningResult bulkProvision(WirelessAdapter[] deviceInformation)
        throws RemoteException
    {
        return null;
    }

    public ProvisioningResult provision(WirelessAdapter deviceInformation)
        throws RemoteException
    {
        return null;
    }

    public ProvisioningResult getWirelessAdapterByIP(String IPAddress)
        throws RemoteException
    {
        return null;
    }

    public BulkQueryResult getWirelessAdaptersByLoB(String lineOfBusiness)
        throws RemoteException
    {
        return null;
    }

    public ProvisioningResult getWirelessAdapterByMac(String MACAddress)
        throws RemoteException
    {
        System.out.println("********* getWirelessAdapterByMac called on server");
        ProvisioningResult result=new ProvisioningResult();
        // The result starts unsuccessful with no adapter and no error code, so a miss returns
        // isSuccess false, which BellQueryPerformerImpl reports with an empty error code. Example:
        // after addWirelessAdapter(a, "00:1A"), a lookup of "00:1A" returns success with a, while
        // "00:1a" returns failure.
        result.setSuccess(false);
        if(adapters.get(MACAddress)!=null){
            WirelessAdapter adapter=(WirelessAdapter)adapters.get(MACAddress);
            result.setSuccess(true);
            result.setProvisionedAdapter(adapter);
        }
        return result;
    }

    public Region getRegionByIP(String IPAddress)
        throws RemoteException
    {
        return null;
    }

    public BulkProvisioningResult bulkDeleteServiceAccount(WirelessAdapter[] provisionedAdapters, boolean deleteCPLProfile)
        throws RemoteException
    {
        return null;
    }

    public ProvisioningResult deleteServiceAccount(WirelessAdapter provisionedAdapter, boolean deleteCPLProfile)
        throws RemoteException
    {
        return null;
    }
}
