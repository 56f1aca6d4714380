package com.lanravo.soap.cisco;

import com.lorsaza.management.smm.SubscriberMappings;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * This is a (Mock) implementation of the server.<br>
 *
 * It returns a few hardcoded subscribers based on the ipaddress<br>
 *
 */
public class QuerySubscriberSOAPBindingImpl implements QuerySubscriberSoap
{
	static HashMap subs = new HashMap();//Subscribers by subscriber id
	static HashMap subsNew = new HashMap();//Subscribers by first mapping
	private static boolean debugEnabled = false;
	
	/**
	 * Compared with the first mapping type of a reply found by address; the local
	 * ALL_IPV6_MAPPINGS array holds only this value.
	 */
	public static final short TYPE_IPV6 		= 3;
	public static final short [] ALL_IPV6_MAPPINGS = {TYPE_IPV6};
	public static final short TYPE_IP = 0;
	public static final short [] ALL_IP_MAPPINGS = {TYPE_IP};
	
	public QuerySubscriberSOAPBindingImpl (){}
	
	public static void setDebugEnabled (boolean enable)
	{
		debugEnabled = enable;
	}

	/**
	 * The sample entries are rebuilt on every call, so objects changed by an earlier call are
	 * replaced in both maps.
	 */
	public QuerySubscriberOut querySubscriber(QuerySubscriberIn querySubscriberIn) throws RemoteException
	{
		System.out.println ("********* querySubscriber called on server for " + querySubscriberIn.getSubscriberId());
		QuerySubscriberOut result = new QuerySubscriberOut();

		// hardcoded test subscribers, registered on every call
		QuerySubscriberOut sub = new QuerySubscriberOut();
		sub.setSubscriberId("subs6");
		sub.setMappings (new String[] {"26.1.1.1"});
		sub.setPropertiesKeys(new String[] {"packageId", "monitor"});
		sub.setPropertiesValues(new String[] {"206", "6"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);
		
		sub = new QuerySubscriberOut();
		sub.setSubscriberId("subs2");
		sub.setMappings (new String[] {"22.1.1.1", "22.1.1.3"});
		sub.setPropertiesKeys(new String[] {"packageId"});
		sub.setPropertiesValues(new String[] {"202"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);

		// ipv6 tests cases
		sub = new QuerySubscriberOut();
		sub.setSubscriberId("ipv60");
		sub.setMappings(new String[] {"a:a:a:a::"});
		sub.setMappingTypes(ALL_IPV6_MAPPINGS);
		sub.setPropertiesKeys(new String[] {"packageId"});
		sub.setPropertiesValues(new String[] {"206"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);

		sub = new QuerySubscriberOut();
		sub.setSubscriberId("ipv62");
		sub.setMappings(new String[] {"b:b:b:b::"});
		sub.setMappingTypes(SubscriberMappings.ALL_IPV6_MAPPINGS);
		sub.setPropertiesKeys(new String[] {"packageId"});
		sub.setPropertiesValues(new String[] {"207"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);

		sub = new QuerySubscriberOut();
		sub.setSubscriberId("ipv63");
		sub.setMappings(new String[] {"c:c:c:c::/64"});
		sub.setMappingTypes(SubscriberMappings.ALL_IPV6_MAPPINGS);
		sub.setPropertiesKeys(new String[] {"packageId"});
		sub.setPropertiesValues(new String[] {"208"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);

		sub = new QuerySubscriberOut();
		sub.setSubscriberId("ipv63a");
		sub.setMappings(new String[] {"1:2:2::"});
		sub.setMappingTypes(SubscriberMappings.ALL_IPV6_MAPPINGS);
		sub.setPropertiesKeys(new String[] {"packageId"});
		sub.setPropertiesValues(new String[] {"208"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);

		sub = new QuerySubscriberOut();
		sub.setSubscriberId("ipv64");
		sub.setMappings(new String[] {"aaaa:cccc:aaaa:cccc::/64"});
		sub.setPropertiesKeys(new String[] {"packageId"});
		sub.setPropertiesValues(new String[] {"209"});
		QuerySubscriberSOAPBindingImpl.addCiscoSubscriber (sub);
		
		// look up by the first mapping address first
		if (querySubscriberIn.getMappings () != null && querySubscriberIn.getMappings ().length > 0 && querySubscriberIn.getMappings ()[0] != null)
		{
			System.out.println ("querySubscriberIn.getMappings()" + querySubscriberIn.getMappings());
			System.out.println ("querySubscriberIn.getMappings()[0]" + querySubscriberIn.getMappings()[0]);

			result = (QuerySubscriberOut)subsNew.get (querySubscriberIn.getMappings ()[0]);
			if (result != null && result.getMappingTypes() != null && result.getMappingTypes ()[0] == TYPE_IPV6)
			{
				// when ipv6 add /64 to the addresses
				for (int i = 0; i < result.getMappings().length; ++i)
				{
					// Example: a query for a:a:a:a:: returns ipv60, typed with the local array,
					// with mapping a:a:a:a::/64; the stored object itself is changed.
					result.getMappings()[i]+="/64";
				}
			}
			if (result != null)
			{
				System.out.println ("Found subscriber -- name is " + (result).getSubscriberId() + " in soap server db");
				return result;
			}
		}
		
		// Reached only when the request has no usable first mapping or it matched nothing; a miss
		// by id returns null.
		if (subs.get (querySubscriberIn.getSubscriberId()) !=null)
		{
			result = (QuerySubscriberOut)subs.get (querySubscriberIn.getSubscriberId());	
		}
		else
		{
			System.out.println ("Did not find a subscriber " + querySubscriberIn.getSubscriberId() + " in the db");
			result = null;
		}

		return result;
	}

	
	/**
	 * A later reply with the same id, or the same first mapping, replaces the earlier entry in
	 * that map.
	 */
	public static void addCiscoSubscriber (QuerySubscriberOut sub)
	{
		subs.put(sub.getSubscriberId(), sub);
		if (sub.getMappings() != null && sub.getMappings () [0] != null)
			subsNew.put(sub.getMappings () [0], sub);
	}

	/**
	 * Removes by the id and first mapping the object holds now, so they must match the values
	 * present when it was added.
	 */
	public static void removeCiscoSubscriber (QuerySubscriberOut sub)
	{
		subs.remove(sub.getSubscriberId());
		if (sub.getMappings() != null && sub.getMappings () [0] != null)
			subsNew.remove(sub.getMappings () [0]);
	}
}
