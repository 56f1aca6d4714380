/*
 * Declares the SCE-facing operations that a protocol implementation must provide: registering
 * listeners per API client name, opening and closing connections, setting the network ID mode, and
 * sending single or bulk quota indications and bulk subscriber responses, each send reporting its
 * result as a boolean.
 */
package com.lanravo.sce;

import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;

/** 
 * An implementation of this interface is responsible for handling the protocol 
 * specific API operations between Subscriber Controller and SCE 
 */
public interface ApiProtocolHelper
{
   /**
    * Each register call has a matching unregister, and both take the same API client name.
    */
   public void registerLoginPullListener(String apiClientName);
	
	public void unregisterLoginPullListener(String apiClientName);
	
	public void registerLogoutListener(String apiClientName);
	
	public void unregisterLogoutListener(String apiClientName);
	
	public void registerQuotaListener(String apiClientName);
	
	public void unregisterQuotaListener(String apiClientName);
	
	public String[] getApiDescriptions();
		
	public void disconnectFromSCE(String basicApiClientName);
	
	/**
	 * Opening a connection takes the SCE name, the port and three mode flags, and any failure is
	 * reported by throwing.
	 */
	public void connectToSCE(String sceName,int port,boolean isPersistentConnection,
			            boolean isControllerClient,boolean isGatewayMappingSyncUpEnabled) 
                                                                       throws Exception;
	
	public void setNetworkIdMode (String clientName,int networkIdMode) throws Exception;
	
	public boolean sendQuotaStateRestoreIndication(String subscriberIP,Quota quota);
	
	public boolean sendQuotaStatusIndication(String subscriberIP,Quota quota);
	
	public boolean sendQuotaBelowThresholdIndication(String subscriberIP,Quota quota);
	
	public boolean sendQuotaDepletedIndication(String subscriberIP,Quota quota);
	
	public boolean sendQuotaBelowThresholdBulkIndication(Quota_BULK bulkQuota);
	
	public boolean sendQuotaStatusBulkIndication(Quota_BULK bulkQuota);
	
	public boolean sendQuotaDepletedBulkIndication(Quota_BULK bulkQuota);
	
	/**
	 * Along with the batch, the bulk response carries the total subscriber count and a sequence
	 * number.
	 */
	public boolean sendGetSubscribersBulkResponse(NetworkAndSubscriberID_BULK subscriberNetworks,
			                                      long totalSubscribersCount,long seqNumber);

        public String getApiClientNameSuffix(); 

}
