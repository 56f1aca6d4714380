/*
 * Sample RADIUS handler that keeps an in-memory subscriber table and answers subscriber commands
 * carried in AV-pair attributes. Accounting requests drive a peering session: establish marks the
 * peer connected and stamps the time, keepalive refreshes the stamp, disestablish clears the flag,
 * and isConnected drops the flag once keepalives stop. Authentication requests answer lookups in
 * the table, which consists of two maps, by IP and by guid, that addSubscriber and
 * removeSubscriber update together under the object lock. authCheckAttributes accepts every
 * request without checking it.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.AccessDropException;
import com.lorsaza.management.radiusproxy.theorem.radserver.AccessRejectException;
import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class BasicServerWithCoaListener implements ServerWithCoaListener {

	private static Logger logcat = Logger.getLogger(BasicServerWithCoaListener.class);
	
	/**
	 * Plain record for one subscriber; ip and mask hold IPv4 values packed big-endian into an int.
	 */
	public class ScmpSubscriber
	{
		public String guid = null;
		public Integer ip = null;
		public Integer mask = null;
		public String packageId = null;
		public String monitor = null;
		public String userName = null;
		public String nasPortId = null;
		public String callingStationId = null;

		/**
		 * A null value yields four zero bytes rather than failing.
		 */
		public byte[] intToByteArray(Integer i)
		{
			//convert the int to a big-endian byte array
			if(i == null)
				return new byte[4];
			
			int in = i.intValue();
			byte[] ret = new byte[4];
			// For example 0xC0A80001 becomes {0xC0, 0xA8, 0x00, 0x01}; the cast keeps the low 8
			// bits, so sign extension from the shift does no harm.
			ret[0] = (byte)((in & 0xFF000000) >> 24);
			ret[1] = (byte)((in & 0x00FF0000) >> 16);
			ret[2] = (byte)((in & 0x0000FF00) >> 8);
			ret[3] = (byte)(in & 0x000000FF);
			return ret;
		}

		public Integer byteArrayToInt(byte[] ba)
		{
			// Input that is null or not exactly 4 bytes maps to 0, which then acts as a lookup key
			// like any other.
			if(ba == null || ba.length != 4)
				return new Integer(0);

			int i = 0;
			for(int j = 0; j < 4; j++)
			{
				// Shifts in one byte per pass, so {0xC0, 0xA8, 0x00, 0x01} gives 0xC0A80001;
				// masking with 0xFF stops negative bytes from setting high bits.
				i <<= 8;
				i |= ba[j] & 0xFF;
			}
			
			return new Integer(i);
			
		}
	}

	protected boolean isConnected = false;
	protected long lastKaTimeStamp = 0;
	/**
	 * Keyed by the Integer ip; subscribersByName is keyed by guid, and both hold the same
	 * ScmpSubscriber objects.
	 */
	protected HashMap subscribersByIp = new HashMap();
	protected HashMap subscribersByName = new HashMap();
	/**
	 * Used only for its conversion method, so byte-array lookups use the same Integer key that
	 * addSubscriber stored.
	 */
	private final ScmpSubscriber dummySub = new ScmpSubscriber();
	
	/**
	 * In seconds, because isConnected divides elapsed milliseconds by 1000 before comparing.
	 */
	public int keepaliveInterval = 20; //will be returned as an EstPeerResponse attribute 
	public boolean printDebug = false;

	
	public boolean isConnected()
	{
		//isConnected returns false if the last KA message was received before 2*interval
		if(isConnected && (System.currentTimeMillis()-lastKaTimeStamp)/1000 > keepaliveInterval*2)
			isConnected = false;

		return isConnected;
	}
	
	
	public synchronized boolean addSubscriber(ScmpSubscriber sub)
	{
		// A subscriber without guid or ip is rejected, since both are map keys.
		if(sub == null || sub.guid == null || sub.ip == null)
			return false;
		
		// An existing entry with the same ip or guid is replaced only in the map for that key.
		subscribersByIp.put(sub.ip, sub);
		subscribersByName.put(sub.guid, sub);
		return true;
	}
	
	
	public synchronized boolean removeSubscriber(String guid)
	{
		if(guid == null)
			return false;

		ScmpSubscriber sub = (ScmpSubscriber)subscribersByName.remove(guid);
		if(sub == null)
			return false;
		
		// The ip mapping is removed through the stored subscriber, so both maps are updated under
		// the same lock.
		subscribersByIp.remove(sub.ip);
		return true;
	}
	
	public synchronized ScmpSubscriber getSubscriber(String guid)
	{
		return (ScmpSubscriber)subscribersByName.get(guid);
	}
	
	public synchronized ScmpSubscriber getSubscriber(byte[] ip)
	{
		return (ScmpSubscriber)subscribersByIp.get(dummySub.byteArrayToInt(ip));
	}

	
	//answers subscriber query requests (by identity or by session id)
	public Attribute[] authGetReturnAttributes(String name,Attribute[] attribute) 
	{
		
		// Returns null when the request has no command pair, and the caller then gets null instead
		// of an attribute array.
		String cmd = ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute,"subscriber:command=");
		logcat.debug("cmd is " + cmd);
		if (cmd != null)
		{
			AttributeList retList = null;
			
			// Both sides carry the same prefix, so this holds only when cmd equals queryByIdentity
			// exactly.
			if("subscriber:command=queryByIdentity".compareTo("subscriber:command="+cmd) == 0)
			{
				logcat.debug("query by identity key !!!!");
				//do the query
				byte[] ip = ScmpRadiusServer.getAttributeDataByCode(attribute, 8);
				// Looks up by the bytes of attribute 8; if these are missing or not 4 bytes, the
				// lookup uses key 0.
				ScmpSubscriber sub = getSubscriber(ip);
				//convert sub to Attrs and send a successful response
				if(sub != null)
				{
					retList = ScmpRadiusServer.createQueryResponse(sub.guid,
							sub.intToByteArray(sub.ip),
							sub.intToByteArray(sub.mask),
							sub.packageId,
							sub.monitor,
							sub.userName,
							sub.nasPortId,
							sub.callingStationId);
				}
				else	//return a error cause attribute
				{
					// An unknown subscriber still gets a basic response, with an error-cause
					// attribute of 503 added.
					retList = ScmpRadiusServer.createBasicResponse();
					retList.addAttribute(ScmpRadiusServer.createErrorCause(503));
				}
				
			}
			else if("subscriber:command=queryBySessionId".compareTo("subscriber:command="+cmd) == 0)
			{
				logcat.debug("query by session Id !!!!");
				//get the guid (sess id) value
				String guid =  ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute,"session-guid=");
				
				//do the query
				ScmpSubscriber sub = getSubscriber(guid);
				
				//convert sub to Attrs and send a successful response
				if(sub != null)
				{
					retList = ScmpRadiusServer.createQueryResponse(sub.guid,
							sub.intToByteArray(sub.ip),
							sub.intToByteArray(sub.mask),
							sub.packageId,
							sub.monitor,
							sub.userName,
							sub.nasPortId,
							sub.callingStationId);
				}
				else	//return a error cause attribute
				{
					retList = ScmpRadiusServer.createBasicResponse();
					retList.addAttribute(ScmpRadiusServer.createErrorCause(503));
				}
			}
			else
			{
				logcat.debug("?????? !!!!");
				// An unrecognized command returns the attributes of an empty list, unlike a
				// missing command, which returns null.
				retList = new AttributeList();
			}

			if(printDebug)
			{
				logcat.debug(ScmpRadiusServer.attributesToString(attribute));
			}
			return retList.getAttributes();
		}
		else
			return null;
	}
	
	//dont do any auth checking
	public void authCheckAttributes(String name,Attribute[] list,byte[] secret,byte[] authenticator) throws AccessRejectException,AccessDropException 
	{
	}
	
	
	//handles peering, keepalive and accounting commands
	public Attribute[] acctGetReturnAttributes(String name,Attribute[] attribute) 
	{
		String cmd = ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute,"subscriber:command=");
		logcat.debug("cmd is " + cmd);
		if (cmd != null)
		{
			AttributeList retList = null;
			
			if("subscriber:command=establish".compareTo("subscriber:command="+cmd) == 0)
			{
				// Only establish sets the flag; after isConnected has expired it, a keepalive
				// alone does not reconnect.
				lastKaTimeStamp = System.currentTimeMillis();
				isConnected = true;
				logcat.debug("connected !!!!");
				retList = ScmpRadiusServer.createEstablishPeeringResponse(keepaliveInterval, 1.0d);
			}
			else if("subscriber:command=keepalive".compareTo("subscriber:command="+cmd) == 0)
			{
				lastKaTimeStamp = System.currentTimeMillis();
				logcat.debug("KA !!!!");
				retList = ScmpRadiusServer.createKeepAliveResponse();
			}
			else if("subscriber:command=disestablish".compareTo("subscriber:command="+cmd) == 0)
			{
				logcat.debug("Disconnected !!!!");
				isConnected = false;
				retList = ScmpRadiusServer.createBasicResponse();
			}
			else if("subscriber:command=sendAcct".compareTo("subscriber:command="+cmd) == 0)
			{
				logcat.debug("Accounting !!!!");
				//get the guid (sess id) value
				String guid =  ScmpRadiusServer.getCiscoAvPairValueByPrefix(attribute,"session-guid=");
				// The guid is passed on even when the session-guid pair is absent.
				retList = ScmpRadiusServer.createSendAcctResponse(guid);
			}
			else
			{
				logcat.debug("?????? !!!!");
				retList = new AttributeList();
			}

			if(printDebug)
			{
				logcat.debug(ScmpRadiusServer.attributesToString(attribute));
			}
			
			return retList.getAttributes();
		}
		else
			return null;
	}
}
