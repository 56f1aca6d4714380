/*
 * Sends one RADIUS authentication request for a username and password and reports whether the
 * server accepted it. getAuthClient builds a client on the authentication port from the settings
 * inherited from NASRequest. performRequest seeds the attributes from the parent request's
 * response when one is available, applies copyAttributes, then calls authenticate. The reply
 * attributes are stored in responseList, where later requests can copy them.
 */
package com.lorsaza.management.tools.nas.simulator;

import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSClient;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

public class NASAuthorizationRequest  extends NASRequest
{
	String username = null;
	String password = null;

	public NASAuthorizationRequest(String requestID, Hashtable knownAttributes, String username, String password)
	{
		super(requestID,knownAttributes);
		this.username = username;
		this.password = password;
	}

	public boolean performRequest()
	{
		RADIUSClient c = getAuthClient();
		if (c == null)
		{
			log(3,
			"cannot create radius client");
			return false;
		}
		AttributeList alist = null;
		int result = 0;
		try
		{

			// Building the list sits inside the try, so a failure while copying attributes also
			// ends in false instead of an exception.
			if (parentRequest == null)
				alist = new AttributeList();
			else
				if (parentRequest.responseList == null)
				{
					log(3,
					"response list of parent (" + parentRequest.requestID + ") + request isn't defined. cannot copy attributes!");
					alist = new AttributeList();
				}
				else
					alist = new AttributeList(parentRequest.responseList.list);
			copyAttributes(alist);

			log(2, "authenticating:"+username);
			log(1, "\n=======[Request Attribute List]======\n"+alist+"==================\n");
			// The password goes to authenticate as its own argument rather than into alist, so the
			// request dump logged above does not show it.
			result = c.authenticate(username, password, alist);
			responseList = c.getAttributes();

			String responseString = null;
			switch(result)
			{
				case 0:
					responseString = "(0) BADPACKET";
					break;
				case 2:
					responseString = "(2) ACCEPT";
					break;
				case 3:
					responseString = "(3) REJECT";
					break;
				case 11:
					responseString = "(11) CHALLENGET";
					break;
				default:
					responseString = "("+result+") UNKNWON";
					break;
			}


			log(2, "response: "+responseString);
			log(1, "\n=======[Response Attribute List]======\n"+responseList+"==================\n");

			// Only Access-Accept (2) counts as success; reject, challenge, bad packet and unknown
			// codes all return false.
			return (result == 2);
	 	}
		catch (Exception e)
		{
			log(2, "unable to authenticate: "+e);
			return false;
		}

	}

	/**
	 * Returns null after a level 3 log when the host or secret is missing or the client cannot be
	 * constructed.
	 */
	RADIUSClient getAuthClient()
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

			// Logs the target server but masks the shared secret.
			log(1, "server="+serverHost+" secret=****"+
				".");

			RADIUSClient rauth  = new RADIUSClient(serverHost, auPort,
				secret, timeout);
			rauth.setEncoding("UTF-8");
			return rauth;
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
}
