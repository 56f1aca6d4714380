/*
 * Builds and serves a table of attack-type codes, one for each combination of initiating side,
 * attack type and protocol. init asks findAttackType for each combination and stores the returned
 * integer under a SeAttackTypesApi key, and getAttackTypeCode looks those keys up, so init must
 * run before any lookup. The three nested classes are fixed sets of constants whose fields supply
 * the findAttackType arguments. Keys compare and hash by their text form, which joins the three
 * constant names.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Category;

public class SeAttackTypesApi
{
	private static Category logcat = Category.getInstance(SeAttackTypesApi.class);
	/**
	 * Shared by init and both lookups, all synchronized on the class; it stays null until init
	 * runs, so a lookup before that throws NullPointerException.
	 */
	private static HashMap map;
	/*
	*	Queries the SE for the code of every attack type / init side / protocol combination
	*/
	public static final synchronized void init(Api api) throws WrapperException
	{
		// A fresh map replaces the old one before the queries run. If findAttackType throws part
		// way, lookups see only the codes stored so far, while ALL_TYPES still holds the previous
		// init's key set, or null.
		map = new HashMap();

		// 3 types × 2 sides × 6 protocols give 36 combinations; the skip below removes one-to-one
		// with icmp or other on both sides, 4 in all, so 32 codes are queried and stored.
		for(Iterator typesIter = AttackTypes.LIST.iterator(); typesIter.hasNext();)
		{
			AttackTypes type = (AttackTypes)typesIter.next();
			for(Iterator initSidesIter = InitSides.LIST.iterator(); initSidesIter.hasNext();)
			{
				InitSides initSide = (InitSides)initSidesIter.next();
				for(Iterator protocolsIter= AttackProtocols.LIST.iterator(); protocolsIter.hasNext();)
				{
					AttackProtocols protocols = (AttackProtocols)protocolsIter.next();
					//	one-to-one is skipped for icmp and other protocols
					if(type.equals(AttackTypes.ONE_TO_ONE) && (protocols.equals(AttackProtocols.ICMP) || protocols.equals(AttackProtocols.OTHER))) continue;
						
					// For example subscribers, many-to-one and tcp-port become findAttackType(api,
					// false, false, 0, true, false).
					int code = SeAttackApi.findAttackType(api, initSide.getInitSide(), type.getAttackSource(), protocols.getProtocolCode(), protocols.getPortValid(), type.getPairValid());
					SeAttackTypesApi attackTypes = new SeAttackTypesApi(initSide, type, protocols);
					if(logcat.isDebugEnabled()) logcat.debug("[" + attackTypes + "]=" + code);
					map.put(attackTypes, new Integer(code));
				}
			}
		}
		// ALL_TYPES is the map's key set view, so it holds exactly the stored keys, 32 after a
		// full run.
		ALL_TYPES = map.keySet();
	}
	public static synchronized int getAttackTypeCode(InitSides initSide, AttackTypes attackType, AttackProtocols attackProtocols)
	{
		// A new key works for the lookup because equality goes by text, not by identity.
		return getAttackTypeCode(new SeAttackTypesApi(initSide, attackType, attackProtocols));
	}
	public static synchronized int getAttackTypeCode(SeAttackTypesApi attackTypes)
	{
		// A combination that init skipped, such as one-to-one with icmp, has no entry, so map.get
		// returns null and intValue throws NullPointerException.
		return ((Integer)map.get(attackTypes)).intValue();
	}
	/******************************************************************************
	*	Enums
	*******************************************************************************/
	public static class InitSides
	{
		/**
		 * The boolean sent as networkSide: NETWORK is true and SUBSCRIBERS false.
		 */
		private static final boolean INIT_SIDE_NETWORK = true;
		private static final boolean INIT_SIDE_SUBSCRIBERS = false;
		public static final InitSides NETWORK = new InitSides(INIT_SIDE_NETWORK, "network");
		public static final InitSides SUBSCRIBERS = new InitSides(INIT_SIDE_SUBSCRIBERS, "subscribers");
		public static final InitSides[] VALUES = {NETWORK, SUBSCRIBERS};
		/**
		 * LIST wraps VALUES through Arrays.asList, so init walks the sides in this array order.
		 */
		public static final List LIST = Arrays.asList(VALUES);

		private boolean initSide;
		private String name;

		private InitSides(boolean initSide, String name)
		{
			this.initSide = initSide;
			this.name = name;
		}
		public boolean getInitSide()
		{
			return initSide;
		}
		public String toString()
		{
			return this.name;
		}
	}
	public static class AttackProtocols
	{
		private static final boolean PORT_VALID   = true;
		private static final boolean PORT_INVALID = false;

		/**
		 * Protocol codes sent to findAttackType; TCP and TCP_PORT share code 0 and differ only in
		 * portValid, and UDP and UDP_PORT do the same with code 1.
		 */
		private static final int PROTOCOL_TCP = 0;
		private static final int PROTOCOL_UDP = 1;
		private static final int PROTOCOL_ICMP = 2;
		private static final int PROTOCOL_OTHER = 3;
		//name, portValid, protocolCode
		public static final AttackProtocols ICMP = new AttackProtocols("icmp", PORT_INVALID, PROTOCOL_ICMP);
		public static final AttackProtocols OTHER = new AttackProtocols("other", PORT_INVALID, PROTOCOL_OTHER);
		public static final AttackProtocols TCP = new AttackProtocols("tcp", PORT_INVALID, PROTOCOL_TCP);
		public static final AttackProtocols TCP_PORT = new AttackProtocols("tcp-port", PORT_VALID, PROTOCOL_TCP);
		public static final AttackProtocols UDP = new AttackProtocols("udp", PORT_INVALID, PROTOCOL_UDP);
		public static final AttackProtocols UDP_PORT = new AttackProtocols("udp-port", PORT_VALID, PROTOCOL_UDP);

		/**
		 * init iterates in this array order, which puts TCP and UDP ahead of their port variants.
		 */
		public static final AttackProtocols[] VALUES = {ICMP, OTHER, TCP, UDP, TCP_PORT, UDP_PORT};
		public static final List LIST = Arrays.asList(VALUES);

		private String name;
		private boolean portValid;
		private int protocolCode;

		private AttackProtocols(String name, boolean portValid, int protocolCode)
		{
			this.name = name;
			this.portValid = portValid;
			this.protocolCode = protocolCode;
		}
		public boolean getPortValid()
		{
			return portValid;
		}
		public int getProtocolCode()
		{
			return protocolCode;
		}
		public String toString()
		{
			return this.name;
		}
	}
	public static class AttackTypes
	{
		private static final boolean ATTACK_DETECTED_SOURCE = true;
		private static final boolean ATTACK_DETECTED_DESTINATION = false;
		private static final boolean IP_PAIR_VALID = true;
		private static final boolean IP_PAIR_INVALID = false;

		/**
		 * attackSource is true for one-to-one and one-to-many and false for many-to-one, while
		 * pairValid is true only for one-to-one.
		 */
		public static final AttackTypes MANY_TO_ONE = new AttackTypes("many-to-one", ATTACK_DETECTED_DESTINATION, IP_PAIR_INVALID);
		public static final AttackTypes ONE_TO_ONE  = new AttackTypes("one-to-one", ATTACK_DETECTED_SOURCE, IP_PAIR_VALID);
		public static final AttackTypes ONE_TO_MANY = new AttackTypes("one-to-many", ATTACK_DETECTED_SOURCE, IP_PAIR_INVALID);

		public static final AttackTypes[] VALUES = {ONE_TO_ONE, MANY_TO_ONE, ONE_TO_MANY};
		public static final List LIST = Arrays.asList(VALUES);

		private String name;
		private boolean attackSource;
		private boolean pairValid;

		private AttackTypes(String name, boolean attackSource, boolean pairValid)
		{
			this.name = name;
			this.attackSource = attackSource;
			this.pairValid = pairValid;
		}
		public boolean getAttackSource()
		{
			return this.attackSource;
		}
		public boolean getPairValid()
		{
			return pairValid;
		}
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * These three fields form the key; equals and hashCode use the text of their toString values.
	 */
	private InitSides initSide;
	private AttackTypes attackType;
	private AttackProtocols attackProtocol;
	public static Set ALL_TYPES;

	private SeAttackTypesApi(InitSides initSide, AttackTypes attackType, AttackProtocols attackProtocol)
	{
		this.initSide = initSide;
		this.attackType = attackType;
		this.attackProtocol = attackProtocol;
	}
	/**
	 * Caches the text the first time toString runs; the three fields are never reassigned after
	 * construction, so the cached value stays correct.
	 */
	private String stringVal;
	public synchronized String toString()
	{
		if(stringVal == null) 
		{
			stringVal = "initSide=" + initSide +"; attackType=" + attackType +"; attackProtocols=" + attackProtocol;
		}
		return stringVal;
	}
	public boolean equals(Object obj)
	{
		// Any object whose toString gives the same text counts as equal, and a null argument
		// throws NullPointerException.
		return this.toString().equals(obj.toString());
	}
	public int hashCode()
	{
		// Hashing the same text keeps hashCode consistent with equals.
		return toString().hashCode();
	}
}
