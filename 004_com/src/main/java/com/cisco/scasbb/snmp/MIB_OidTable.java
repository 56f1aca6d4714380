/*
 * Holds a name-to-OID map and looks it up both ways: by name with a direct get, and by OID with a
 * linear scan of the keys.
 */
package com.cisco.scasbb.snmp;

import java.util.HashMap;
import java.util.Map;

	public class MIB_OidTable
	{
		public MIB_OidTable()
		{
			Oids=new HashMap<String, String>();
		}

		public Map<String , String>	Oids;

		public String getNameFromOid(String oid)
		{
			// The containsValue check skips the scan when absent; with duplicate OIDs the key
			// returned depends on HashMap order.
			if(Oids.containsValue(oid) == true)
			{
				for(String key: Oids.keySet())
				{
					if(Oids.get(key).equals(oid))
						return key;
				}
			}
			return null;
		}

		public String getOidFromName(String name)
		{
			return Oids.get(name);
		}

		@Override
		public String toString()
		{
			return this.getClass().getName();
		}
	}
