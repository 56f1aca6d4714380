/*
 * Remote interface of the provisioning web service, covering single and bulk provisioning, adapter
 * lookups by IP, MAC address or line of business, region lookup by IP, and single and bulk account
 * deletion. Every operation declares RemoteException, so callers must handle transport failures.
 * BellQueryPerformerImpl calls only getWirelessAdapterByMac, and ProvisioningServiceSoapImpl
 * implements the interface.
 */
package com.lanravo.soap.bell;

public interface ProvisioningServiceSoap
    extends java.rmi.Remote
{

    public com.lanravo.soap.bell.BulkProvisioningResult bulkProvision(com.lanravo.soap.bell.WirelessAdapter[] deviceInformation)
        throws java.rmi.RemoteException;

    public com.lanravo.soap.bell.ProvisioningResult provision(com.lanravo.soap.bell.WirelessAdapter deviceInformation)
        throws java.rmi.RemoteException;

    /**
     * Retrieves a Wireless Adapters associated with a specific IP address.
     */
    public com.lanravo.soap.bell.ProvisioningResult getWirelessAdapterByIP(java.lang.String IPAddress)
        throws java.rmi.RemoteException;

    /**
     * Retrieves all of the Wireless Adapters of a particular line of business.
     */
    public com.lanravo.soap.bell.BulkQueryResult getWirelessAdaptersByLoB(java.lang.String lineOfBusiness)
        throws java.rmi.RemoteException;

    /**
     * Retrieves a mobile Adapter associated with a specific MAC address.
     */
    public com.lanravo.soap.bell.ProvisioningResult getWirelessAdapterByMac(java.lang.String MACAddress)
        throws java.rmi.RemoteException;

    /**
     * Unlike the other lookups, this returns a Region directly rather than a result object with a
     * success flag.
     */
    public com.lanravo.soap.bell.Region getRegionByIP(java.lang.String IPAddress)
        throws java.rmi.RemoteException;

    /**
     * The bulk variants take arrays of adapters and return one BulkProvisioningResult for the
     * whole batch.
     */
    public com.lanravo.soap.bell.BulkProvisioningResult bulkDeleteServiceAccount(com.lanravo.soap.bell.WirelessAdapter[] provisionedAdapters,
                                                                              boolean deleteCPLProfile)
        throws java.rmi.RemoteException;

    public com.lanravo.soap.bell.ProvisioningResult deleteServiceAccount(com.lanravo.soap.bell.WirelessAdapter provisionedAdapter,
                                                                      boolean deleteCPLProfile)
        throws java.rmi.RemoteException;
}
