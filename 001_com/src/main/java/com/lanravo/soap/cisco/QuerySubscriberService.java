/*
 * JAX-RPC service interface for the subscriber query binding: its default address and
 * QuerySubscriberSoap stubs, default or for a given URL.
 */
package com.lanravo.soap.cisco;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface QuerySubscriberService extends Service {
	public String getQuerySubscriberServiceSoapAddress();

	QuerySubscriberSoap getQuerySubscriberServiceSoap() throws ServiceException;

	QuerySubscriberSoap getQuerySubscriberServiceSoap(URL portAddress) throws ServiceException;
}
