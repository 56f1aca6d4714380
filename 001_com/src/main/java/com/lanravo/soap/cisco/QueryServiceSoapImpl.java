package com.lanravo.soap.cisco;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * This is a (Mock) implementation of the server.<br>
 *
 * It returns the subscribers registered with addCiscoSubscriber, looked up by subscriber id<br>
 *
 */
public class QueryServiceSoapImpl implements QueryServiceSoap
{
	static HashMap subs = new HashMap();//Subscribers by subscriber id
	private static boolean debugEnabled = false;
	
	public QueryServiceSoapImpl (){}
	
	public static void setDebugEnabled (boolean enable)
	{
		debugEnabled = enable;
	}

	public QuerySubscriberOut querySubscriber(QuerySubscriberIn parameters) throws RemoteException
	{			
		System.out.println ("********* querySubscriber called on server for "+parameters.getSubscriberId());
		QuerySubscriberOut result = new QuerySubscriberOut();

		if (subs.get (parameters.getSubscriberId()) !=null)
		{
			result = (QuerySubscriberOut)subs.get (parameters.getSubscriberId());	
			System.out.println ("Result: " + result.toString());
		}
		else
		{
			System.out.println ("Did not find a subscriber " + parameters.getSubscriberId() + " in the db");
			result = null;
		}

		return result;
	}
	
	public static void addCiscoSubscriber (QuerySubscriberOut sub)
	{
		// A later reply with the same subscriber id replaces the earlier one.
		subs.put(sub.getSubscriberId(), sub);
	}
	
	public static void removeCiscoSubscriber (QuerySubscriberOut sub)
	{
		subs.remove(sub.getSubscriberId());
	}



}
