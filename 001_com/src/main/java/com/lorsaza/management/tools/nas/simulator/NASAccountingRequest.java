/*
 * Sends one RADIUS accounting request for the simulated NAS and reports whether the server
 * answered with code 5. performRequest gets a client from getAcctClient, built from the server
 * host, accounting port, secret and timeout inherited from NASRequest. It seeds the attribute list
 * from the parent request's response when one exists, applies copyAttributes, then lets
 * NASPayload.buildPayloadRequest add the payload fields. The reply attributes are kept in
 * responseList, where a following request can copy them.
 */
package com.lorsaza.management.tools.nas.simulator;

import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

public class NASAccountingRequest extends NASRequest
{
	/**
	 * Holder for the accounting fields; buildPayloadRequest reads them directly through package
	 * access.
	 */
	public static class NASPayload
	{

		@Override
		public String toString()
		{

			return super.toString();
		}
		/**
		 * Each string field becomes an attribute only when it is non-null, so absent fields add
		 * nothing to the packet.
		 */
		public static void  buildPayloadRequest(NASPayload _nasPayload, AttributeList alist)
		{
			// RADIUS attribute types: 1 User-Name, 8 Framed-IP-Address, 11 Filter-Id, 33 Proxy-State, 40 Acct-Status-Type
			if(_nasPayload.username!=null)
				alist.addAttribute(1, _nasPayload.username);
			if(_nasPayload.frameIPAddress!=null)
				alist.addAttribute(8, _nasPayload.frameIPAddress);
			if(_nasPayload.filterId!=null)
				alist.addAttribute(11, _nasPayload.filterId);
			if(_nasPayload.proxyState!=null)
			alist.addAttribute(33, _nasPayload.proxyState);
			// Acct-Status-Type is added unconditionally, so an unset statusType is sent with its
			// default value 0.
			alist.addAttribute(40, _nasPayload.statusType);



		}
		String username=null;
		String frameIPAddress=null;
		String nasIdentifier=null;
		String filterId=null;
		String proxyState=null;
		String acctSessionID=null;
		int statusType;

	}

	@Override
	public String toString()
	{

		return super.toString();
	}
	NASPayload nasPayload=null;

	public static final int STATUS_TYPE_START=1;
	public static final int STATUS_TYPE_STOP =2;
	public static final int STATUS_TYPE_ACCOUNTING_ON =7;
	public static final int STATUS_TYPE_ACCOUNTING_OFF=8;

	/**
	 * Platform line separator, used to frame the multi-line attribute dumps in the level 1 logs.
	 */
	private static final String lineSeperator = System.getProperty ("line.separator");


	public NASAccountingRequest(String requestID, Hashtable knownAttributes, NASPayload _nasPayload)
	{
		super(requestID,knownAttributes);
		nasPayload=_nasPayload;
	}



	public boolean performRequest()
	{
		RADIUSClient c = getAcctClient();
		if (c == null)
		{
			log(3,
			"cannot create radius client");
			return false;
		}
		AttributeList alist = null;


		// Starting from the parent's response lets a chained request reuse attributes the server
		// returned earlier; with no parent, or a parent that never got a response, the list starts
		// empty.
		if (parentRequest == null)
			alist = new AttributeList();
		else
			if (parentRequest.responseList == null)
			{
				log(3,
				"response list of parent (" + parentRequest.requestID +
				") + request isn't defined. cannot copy attributes!");
				alist = new AttributeList();
			}
			else
				alist = new AttributeList(parentRequest.responseList.list);
		// copyAttributes runs before the payload is built, so the payload attributes are added
		// after whatever it puts in the list.
		copyAttributes(alist);
		NASPayload.buildPayloadRequest(nasPayload , alist);

		log(2, "accounting:"+nasPayload.username+" "+getStatusTypeString());
		log(1,
			lineSeperator+
			"=======[Request Attribute List]======"+lineSeperator+
			alist+
			"=================="+lineSeperator);


		int result = 0;
		try
		{
			result = c.accounting(alist);
			// Stored before the result is checked, so the reply attributes are kept even when the
			// code is not 5.
			responseList = c.getAttributes();

			String responseString = null;
			switch (result)
			{
				// 5 = Accounting-Response
				case 5:
					responseString = "("+result+") OK";
					break;
				default:
					responseString = "("+result+") UNKNWON";
					break;
			}


			log(2, "response: "+responseString);
			log(1,
				lineSeperator+
				"=======[Response Attribute List]======"+lineSeperator+
				responseList+
				"=================="+lineSeperator);

			// Only code 5 counts as success; e.g. a result of 0 logs "(0) UNKNWON" and returns
			// false.
			return (result == 5);
	 	}
		catch (Exception e)
		{
			// Any failure during the exchange is logged and reported as false instead of being
			// propagated to the caller.
			log(2, "unable to account: "+e);
			return false;
		}

	}

	/**
	 * Returns null after a level 3 log when the host or secret is missing or the client cannot be
	 * built; performRequest treats null as failure.
	 */
	RADIUSClient getAcctClient()
	{
		if (serverHost == null)
		{
			log(3,
			"no RADIUS server specified");
			return null;
		}
		if (secret == null)
		{
			log(3,
			"no shared secret specified");
			return null;
		}

		try
		{
			RADIUSClient c = new RADIUSClient(serverHost, accPort,
				secret, timeout);
			c.setEncoding("UTF-8");
			return c;
		}
		catch (SocketException se)
		{
			log(3,
				"Radius failed[socket exception]: " + se);
 		}
		catch (UnknownHostException uhe)
		{
			log(3,
				"Radius failed[unknown host]: " + uhe);
		}
		catch (Exception e)
		{
			log(3,
				"Unexpected error in radius client instansiation: " + e);
		}
		return null;
	}

	/**
	 * Maps statusType to a label for the level 2 log; any value outside the four constants falls
	 * back to unknown(n).
	 */
	public String getStatusTypeString()
	{
		switch(nasPayload.statusType)
		{

			case STATUS_TYPE_START:
				return "start(1)";
			case STATUS_TYPE_STOP:
				return "stop(2)";
			case STATUS_TYPE_ACCOUNTING_ON:
				return "accounting-on(3)";
			case STATUS_TYPE_ACCOUNTING_OFF:
				return "accounting-off(4)";
		}

		return "unknown("+nasPayload.statusType+')';
	}
}
