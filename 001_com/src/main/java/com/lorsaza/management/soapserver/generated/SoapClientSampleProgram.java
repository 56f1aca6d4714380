/*
 * Sends one subscriber update and then a logout to the updateSubscriber SOAP service, through a
 * stub the locator builds for an explicit endpoint URL. A single QuerySubscriberIn carries an id,
 * one IPv6 prefix mapping and one key/value pair, and is reused for both calls; any failure only
 * prints its stack trace.
 */
package com.lorsaza.management.soapserver.generated;

import com.lorsaza.management.smm.SubscriberMappings;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class SoapClientSampleProgram {

	public static void main(String[] args) {
		UpdateSubscriberInterfaceService service = null;
		service  = new UpdateSubscriberInterfaceServiceLocator();
		try {
			// This explicit URL on port 8091 replaces the locator's default address, which uses
			// port 8090.
			URL endpoint = new URL("http://localhost:8091/axis/services/updateSubscriber");

			UpdateSubscriberInterface updateSubscriberInterfaceObj=
							service.getupdateSubscriber(endpoint);

			QuerySubscriberIn subsIn = new QuerySubscriberIn();
			
			subsIn.setSubscriberId("s1234");
			subsIn.setMappings(new String[]{"abcd:abcd:abcd:abcd::/64"});
			subsIn.setMappingTypes(SubscriberMappings.ALL_IPV6_MAPPINGS);
			
			subsIn.setKeys(new String[]{"packageId"});
			subsIn.setValues(new String[]{"124"});
			
			updateSubscriberInterfaceObj.updateSubscriberDetails(subsIn);
			updateSubscriberInterfaceObj.logout(subsIn);
			
			System.out.println("done");
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

}
