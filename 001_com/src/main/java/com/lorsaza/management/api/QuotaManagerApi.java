/*
 * Wraps one RPC Client that calls the remote object named "QM:name=QuotaManager" to add, set or
 * replenish a subscriber's quota and to read breach, penalty and quota data. A caller constructs
 * the object, may call init with properties, and must connect before any quota operation. Each
 * quota method first runs verifyConnection, which throws RpcErrorException when the client is
 * closed. Each then calls invokeAndWait with an explicit type signature and the timeout field,
 * which stays 0 until setReplyTimeout changes it.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.framework.rpc.Client;
import com.lorsaza.management.framework.rpc.DisconnectListener;
import com.lorsaza.management.framework.rpc.ErrorCodes;
import com.lorsaza.management.framework.rpc.OperationTimeoutException;
import com.lorsaza.management.framework.rpc.RpcErrorException;

import java.util.Properties;

/** 
 * Quota Manager API offers the access to the Quota Manager so that
 * subsciber's quota could be managed.
 */
public class QuotaManagerApi implements ErrorCodes  {

  /**
   * Operation codes sent, boxed as an Integer, as the last changeQuota argument; add and set send
   * one bucket, while replenish sends none.
   */
  public static final int ADD_OPERATION = 0;
  public static final int SET_OPERATION = 1;
  public static final int REPLENISH_OPERATION = 2;

  public String toString() {
    return super.toString();
  }


  /**
   * Same as passing a null tag, so the connection name is just the fixed suffix.
   */
  public QuotaManagerApi() {
    this(null);
  }


  /**
   * @param tag a tag prefixed to the connection name.
   */
  public QuotaManagerApi(String tag) {
    // The connection name is the tag, a dot, then the suffix; for example, tag "batch" gives
    // "batch.B.QM-API.J", and a null tag leaves the suffix alone.
    client = new Client("BER", tag == null ? generateNameSuffix() : tag + '.' + generateNameSuffix(), 1);
  }


  public void init(Properties p) {
    client.init(p);
  }


  public void connect(String host) throws Exception {
    client.connect(host);
  }


  public void connect(String host, int port) throws Exception {
    client.connect(host, port);
  }


  public void disconnect() {
    client.disconnect();
  }


  /**
   * Connected means only that the client is not closed; verifyConnection relies on this check
   * alone.
   */
  public boolean isConnected() {
    return !client.isClosed();
  }


  public String getClientVersion() {
    return UMVersion.getVersion();
  }


  /**
   * Asks the connected client for the server's version, unlike getClientVersion, which reads
   * UMVersion locally.
   */
  public String getSMVersion() {
    return client.getServerVersion();
  }


  public void setDisconnectListener(final DisconnectListener l) {
    client.setDisconnectListener(l);
  }

  /**
   * Sets the timeout used by every later invokeAndWait; until this is called the field holds 0.
   */
  public final void setReplyTimeout(long _timeout) {
      timeout = _timeout;
  }

  /*
   * Add a single subscriber quota with the given bucketId and bucketsize into quota manager database
   */
   public void addSubscriberQuota(final String subscriberName, final int bucketId, final long bucketSize)
 		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

     // changeQuota takes arrays, so the single bucket is wrapped in one-element arrays: bucket 3
     // of size 500 becomes {3} and {500}.
     final int bucketIds [] = new int[1];
     final long bucketSizes [] = new long[1];
     bucketIds[0] = bucketId;
     bucketSizes[0] = bucketSize;
     
     client.invokeAndWait(
          "QM:name=QuotaManager", "changeQuota",
           new Object[] {subscriberName, bucketIds, bucketSizes, new Integer(ADD_OPERATION)},
           SIG_ADD_SUBCRIBER_QUOTA, timeout);
  }


  /* Replenish a subscriber's quota.
   *
   * @param subscriberName    subscriber name
   */

   public void replenishSubscriberQuota(final String subscriberName)
 		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

     // Replenish passes null bucket arrays but keeps the same four-entry signature as add and set,
     // so it calls the same changeQuota.
     client.invokeAndWait(
          "QM:name=QuotaManager", "changeQuota",
           new Object[] { subscriberName, null, null, new Integer(REPLENISH_OPERATION)},
           SIG_REPLENISH_QUOTA, timeout);
  }


  /*
   * Set a subscriber quota with the given bucketId and bucketsize into quota manager database
   */
   public void setSubscriberQuota(final String subscriberName, final int bucketId, final long bucketSize)
 		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

     final int bucketIds [] = new int[1];
     final long bucketSizes [] = new long[1];
     bucketIds[0] = bucketId;
     bucketSizes[0] = bucketSize;
     
     // Identical to addSubscriberQuota except for the operation code, which the server interprets.
     client.invokeAndWait(
          "QM:name=QuotaManager", "changeQuota",
           new Object[] {subscriberName, bucketIds, bucketSizes, new Integer(SET_OPERATION)},
           SIG_SET_SUBCRIBER_QUOTA, timeout);
  }
  

  /*  
   * get up to 'numOfSubscribers' breached subscriber names following
   * 'lastBulkEnd'.
   *
   * @param numOfSubscribers the number of subscribers
   * 
   * @return the list of subscriber names
  */
  public String[] getBreachedSubscriberNames(final String lastBulkEnd, final int numOfSubscribers)
		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

      // To page through results, pass the last name of the previous page as lastBulkEnd; at most
      // numOfSubscribers names come back. Here the count goes first and lastBulkEnd second,
      // matching SIG_GET_SUBSCRIBER_IN_BREACH.
      return (String [])client.invokeAndWait(
           "QM:name=QuotaManager", "getSubscribersInBreach",
           new Object [] { new Integer(numOfSubscribers), lastBulkEnd},
           SIG_GET_SUBSCRIBER_IN_BREACH, timeout);	
  }


  /*  
   * get up to 'numOfSubscribers' penalized subscriber names following
   * 'lastBulkEnd'.
   *
   * @param numOfSubscribers the number of subscribers
   * 
   * @return the list of subscriber names
  */
  public String[] getPenaltySubscriberNames(final String lastBulkEnd, final int numOfSubscribers)
		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

     // Unlike the breach query, this operation takes lastBulkEnd first and the count second, and
     // its signature array follows that order.
     return (String [])client.invokeAndWait(
          "QM:name=QuotaManager", "getPenaltySubscriberNames", 
           new Object[] {lastBulkEnd, new Integer(numOfSubscribers)},
           SIG_GET_SUBSCRIBER_IN_PENALTY, timeout);
  }


  /*
   * Get the quota information items of the given subscriber.
	 */

   public Object [] getSubscriberQuotaInformation(final String subscriberName)
 		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

      // The reply is cast straight to Object[]; its items are returned as the server sent them.
      return (Object [])client.invokeAndWait(
          "QM:name=QuotaManager", "getQuotaInformation", 
          new Object [] {subscriberName}, SIG_GET_FORMATTED_QUOTA_STATE, timeout);
  }


  /*  
   *
   * @return the subscriber's quota profile id
  */
  public int getSubscriberQuotaProfileId(final String subscriberName)
		throws InterruptedException, OperationTimeoutException, RpcErrorException {
     verifyConnection();

     Object result = client.invokeAndWait(
          "QM:name=QuotaManager", "getSubscriberQuotaProfileId", 
           new Object[] {subscriberName},
           SIG_GET_SUBSCRIBER_QUOTA_PROFILEID, timeout);
	 	 
     // The reply must be an Integer, which is unboxed directly to the int result.
     return ((Integer)result).intValue();
  }


  private final void verifyConnection() throws RpcErrorException {

    // Fails with code 9000051 before any RPC is attempted, so no operation is sent through a
    // closed client.
    if (!isConnected())
      throw new RpcErrorException(9000051L, "the api is not connected", null, null);
  }


  /**
   * Signatures sent with each invoke; each must match the Object[] built in its method, entry for
   * entry, in count and order.
   */
  private final String [] SIG_GET_SUBSCRIBER_IN_BREACH = new String [] {"int", BaseApi.STRING_CLASS_NAME};
  private final String [] SIG_ADD_SUBCRIBER_QUOTA = new String [] {BaseApi.STRING_CLASS_NAME, BaseApi.INT_ARRAY_CLASS_NAME,
  															BaseApi.LONG_ARRAY_CLASS_NAME, "int"};
  private final String [] SIG_SET_SUBCRIBER_QUOTA = new String [] {BaseApi.STRING_CLASS_NAME, BaseApi.INT_ARRAY_CLASS_NAME,
  															BaseApi.LONG_ARRAY_CLASS_NAME, "int"};														
  private final String [] SIG_GET_SUBSCRIBER_IN_PENALTY = new String [] {BaseApi.STRING_CLASS_NAME, "int"};														
  private final String [] SIG_GET_FORMATTED_QUOTA_STATE = new String [] {BaseApi.STRING_CLASS_NAME};														
  private final String [] SIG_GET_SUBSCRIBER_QUOTA_PROFILEID = new String [] {BaseApi.STRING_CLASS_NAME};
  private final String [] SIG_REPLENISH_QUOTA = {BaseApi.STRING_CLASS_NAME, BaseApi.INT_ARRAY_CLASS_NAME,
  															BaseApi.LONG_ARRAY_CLASS_NAME, "int"};														


  private Client client;

  /**
   * Fixed suffix that ends every connection name built by the constructor.
   */
  private final String generateNameSuffix() {
    return "B.QM-API.J";
  }
  
  private long timeout = 0L;
}
