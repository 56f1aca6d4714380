/*
 * Defines the contract that LogonEngine drives: set the log, connect through login(host, user,
 * password) or setConnectionObject, then log subscribers in, log them out or remove them, with
 * each call returning success.
 */
package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.sun.jdmk.ProxyHandler;

public interface LogonApi {

     public boolean login(SubscriberRecord subscriber, String domain, boolean isMappingAdditive);

     public boolean logout(SubscriberRecord subscriber, String domain);

     public boolean remove(String subscriberName);

     public boolean login(String hostName, String userName, String password);

     public boolean logout();

     public void setConnectionObject(ProxyHandler ph);

     public void setLog(ProxyLog log);
     
}
