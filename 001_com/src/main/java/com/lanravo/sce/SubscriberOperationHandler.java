/*
 * Contract for carrying out subscriber operations: each method takes a SubscriberOperation
 * describing the subscriber and its data, returns a boolean result, and may throw any Exception to
 * report failure.
 */
package com.lanravo.sce;

/**
 * Interface to implement for carrying out subscriber management operations
 */
public interface SubscriberOperationHandler {

    public boolean login(SubscriberOperation op) throws Exception ;
    public boolean loginPullResponse(SubscriberOperation op) throws Exception ;
    public boolean logout(SubscriberOperation op) throws Exception ;
    public boolean updateNetworkID(SubscriberOperation op) throws Exception ;
    public boolean updatePolicyProfile(SubscriberOperation op) throws Exception ;
    public boolean quotaUpdate(SubscriberOperation op) throws Exception ;
    public boolean getQuotaStatus(SubscriberOperation op) throws Exception ;
}
