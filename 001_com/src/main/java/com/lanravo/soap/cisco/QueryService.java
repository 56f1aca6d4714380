/*
 * JAX-RPC service interface for the query endpoint: its default address and port stubs, default or
 * for a given URL.
 */
package com.lanravo.soap.cisco;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface QueryService extends Service {
	public java.lang.String getQueryServiceSoapAddress();

	public QueryServiceSoap getQueryServiceSoap() throws ServiceException;

	public QueryServiceSoap getQueryServiceSoap(URL portAddress) throws ServiceException;
}
