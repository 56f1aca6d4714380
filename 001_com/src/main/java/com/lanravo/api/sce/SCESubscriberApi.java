/*
 * Declares the client API for managing subscribers on an SCE. Login, login-pull response, logout,
 * network ID, policy profile and quota calls each have a single and a bulk form, and report their
 * outcome through an OperationResultHandler instead of a return value. Vlink calls work on VLink
 * objects and report failure only through the two VLink exceptions. Further calls control the
 * connection, register one listener per indication kind, run push and pull synchronization, fetch
 * subscribers in bulk, and report versions and redundancy state.
 */
package com.lanravo.api.sce;

import com.lanravo.api.sce.prpc.VLink;
import com.lanravo.api.sce.prpc.VLinkDisabledException;
import com.lanravo.api.sce.prpc.VLinkModeException;
import com.lanravo.common.ExtendedAttributes;
import com.lanravo.common.LoginPullResponse_BULK;
import com.lanravo.common.Login_BULK;
import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.NetworkID;
import com.lanravo.common.PolicyProfile;
import com.lanravo.common.PolicyProfile_BULK;
import com.lanravo.common.Quota;
import com.lanravo.common.QuotaOperation;
import com.lanravo.common.QuotaOperation_BULK;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SubscribersBulkResponseIterator;

public interface SCESubscriberApi {

	//Subscriber Request
	public void login(String subscriberID,
			NetworkID networkID,
			boolean sendingConfirmationRequested,
			PolicyProfile policyProfile,
			QuotaOperation quota, 
			OperationResultHandler listener) throws Exception;
	
	//Subscriber Request
	public void login(String subscriberID,
			NetworkID networkID,
			boolean sendingConfirmationRequested,
			PolicyProfile policyProfile,
			QuotaOperation quota,
			ExtendedAttributes properties,
			OperationResultHandler listener) throws Exception;
	
	//Bulk Subscribe Request
	public void loginBulk(Login_BULK subscribers, OperationResultHandler listener) throws Exception;
	
	//Subscriber Request
	public void loginPullResponse(String loggedInSubscriberID,
			String networkAccessRejectionCause,
			NetworkID networkID,
			PolicyProfile policyProfile,
			QuotaOperation quota,
			OperationResultHandler listener) throws Exception;
	
	/**
	 * Same as the loginPullResponse above, but also carries ExtendedAttributes.
	 */
	public void loginPullResponse(String loggedInSubscriberID,
			String networkAccessRejectionCause,
			NetworkID networkID,
			PolicyProfile policyProfile,
			QuotaOperation quota,
			ExtendedAttributes properties,
			OperationResultHandler listener) throws Exception;
	
	//Bulk login pull response
	public void loginPullResponseBulk(LoginPullResponse_BULK subscribers, OperationResultHandler listener) throws Exception;
	
	/**
	 * A single logout names both the subscriber ID and the network ID; logoutBulk takes these
	 * pairs in one NetworkAndSubscriberID_BULK.
	 */
	public void logout(String subscriberID,NetworkID networkID,OperationResultHandler listener) throws Exception;

	public void logoutBulk(NetworkAndSubscriberID_BULK subscribers, OperationResultHandler listener) throws Exception;

	/**
	 * Replaces the network ID bound to the given subscriber. networkIDUpdateBulk takes the same
	 * kind of bulk object as logoutBulk.
	 */
	public void networkIDUpdate(String loggedInsubscriberID,
			NetworkID networkID,
			boolean sendingConfirmationRequested,
			OperationResultHandler listener) throws Exception;

	public void networkIDUpdateBulk(NetworkAndSubscriberID_BULK subscribers, OperationResultHandler listener) throws Exception;

	public void policyProfileUpdate(String subscriberID,
			PolicyProfile policyProfile,
			OperationResultHandler listener) throws Exception;

	public void policyProfileUpdateBulk(PolicyProfile_BULK subscribers, OperationResultHandler listener) throws Exception;

	public void quotaUpdate(String subscriberID,
			QuotaOperation quotaOperation,
			OperationResultHandler listener) throws Exception;
	
	public void quotaUpdateBulk(QuotaOperation_BULK subscribers, OperationResultHandler listener) throws Exception;
	
	/**
	 * Takes a quota name and a Quota; the status comes back through the handler. getQuotaStatuBulk
	 * below is the bulk counterpart, taking a Quota_BULK.
	 */
	public void getQuotaStatus(String quotaName,
			Quota quota,
			OperationResultHandler listener) throws Exception;
	
	public void getQuotaStatuBulk(Quota_BULK quotas, OperationResultHandler listener) throws Exception;

	/**
	 * Each vlink operation has a single and an array overload. None takes a result handler, and
	 * each declares only VLinkDisabledException and VLinkModeException rather than Exception.
	 */
	public void createVLink(VLink vlink) throws VLinkDisabledException, VLinkModeException;
	public void createVLink(VLink[] vlink) throws VLinkDisabledException, VLinkModeException;
	public void deleteVLink(VLink vlink) throws VLinkDisabledException, VLinkModeException;
	public void deleteVLink(VLink[] vlink) throws VLinkDisabledException, VLinkModeException;
	public void updateVLink(VLink vlink) throws VLinkDisabledException, VLinkModeException;
	public void updateVLink(VLink[] vlink) throws VLinkDisabledException, VLinkModeException;
	/**
	 * isVlinkEnabled can throw VLinkModeException, and getMaxVlinks can throw both VLink
	 * exceptions. enableVlinkMode declares no checked exception.
	 */
	public boolean isVlinkEnabled() throws VLinkModeException;
	public int getMaxVlinks() throws VLinkDisabledException, VLinkModeException;
	public void enableVlinkMode() ;
	
	/**
	 * connect and disconnect may throw any Exception; isConnected declares none.
	 */
	public void connect() throws Exception;	
	public void disconnect() throws Exception;
	public boolean isConnected();
	
	/**
	 * The two set methods throw nothing. Each register method may throw Exception, and its
	 * unregister partner takes no handler argument.
	 */
	public void setConnectionListener(ConnectionListener listener);
	public void setRedundancyStateListener(RedundancyStateListener listener);	
	public void registerLoginPullListener(LoginPullListener handler) throws Exception;
	/**
	 * Overload for a DualLoginPullListener; the same unregisterLoginPullListener is used for both
	 * overloads.
	 */
	public void registerLoginPullListener(DualLoginPullListener handler) throws Exception;
	public void unregisterLoginPullListener() throws Exception;
	public void registerLogoutListener(LogoutListener handler) throws Exception;
	public void unregisterLogoutListener() throws Exception;
	public void registerQuotaListener(QuotaListener handler) throws Exception;
	public void unregisterQuotaListener() throws Exception;
	public void registerRedirectListener(RedirectListener handler) throws Exception;
	public void unregisterRedirectListener() throws Exception;
		
	/**
	 * synchronizePushEnd takes a flag saying whether the push synchronization succeeded. Pull
	 * synchronization has only a start call.
	 */
	public void synchronizePushStart(OperationResultHandler listener) throws Exception;
	public void synchronizePushEnd(boolean synchronizationSuccessful, OperationResultHandler listener) throws Exception;
	public void synchronizePullStart(OperationResultHandler listener) throws Exception;
	
	/**
	 * numOfSubsToFetch sets how many subscribers one call asks for. The iterator is a
	 * SubscribersBulkResponseIterator such as SubscribersBulkResponseIteratorPrpc, which holds a
	 * high and a low value. The IPv6 variant takes the same parameters.
	 */
	public void getSubscribersBulk(int numOfSubsToFetch, SubscribersBulkResponseIterator iterator, OperationResultHandler listener) throws Exception;
	public void getSubscribersBulkIPv6(int numOfSubsToFetch, SubscribersBulkResponseIterator iterator, OperationResultHandler listener) throws Exception;
	
	/**
	 * getAPIVersion and getAPIName throw nothing, while getSceAgentVersion may throw Exception.
	 */
	public String getAPIVersion();
	public String getAPIName();
	public String getSceAgentVersion() throws Exception;

	/**
	 * The same state RedundancyStateListener receives as its activeState flag.
	 */
	public boolean isRedundancyStatusActive();
	
}
