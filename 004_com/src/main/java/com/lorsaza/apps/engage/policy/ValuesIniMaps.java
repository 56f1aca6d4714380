/*
 * Builds named maps from integer index to string out of a Policy, each tagged with a numeric type
 * code, and keeps each map both as a list of ValIniDbRecord and as values.ini-style text.
 * createVALUES_INI_MAPS returns a fixed set of uninitialized instances. A caller must run init
 * with a policy and SE details; init stores that context, walks the subclass's getKeyIterator
 * calling getValue for each key, and then formats the text from the resulting records. Several
 * subclasses fill a cache while iterating keys that getValue later reads, so values are valid only
 * after iteration.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.framework.commons.Filter;
import com.lorsaza.apps.framework.commons.FilteredIterator;
import com.lorsaza.management.common.IpAddress;

import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Category;

/**
 * Keeps a map (similar to values.ini hash) both as list of ValIniDbRecords 
 * and in valuesIni file format 
 */

abstract public class ValuesIniMaps {

	private static Category logcat = Category.getInstance(ValuesIniMaps.class);

	/**
	 * Numeric codes written into each map's header and into every record; getMyType returns this
	 * code, not the enum ordinal.
	 */
	public enum ValuesIniTypes {
		SERVICE_MAP_TYPE(1), 
		PACKAGE_MAP_TYPE(2), 
		TCP_PORT_MAP_TYPE(3),
		TIME_FRAME_MAP_TYPE(4), 
		SE_ADDRESS_MAP_TYPE(5), 
		IP_PROTOCOL_MAP_TYPE(6), 
		SIG_PROTOCOL_MAP_TYPE(7),
		P2P_PROTOCOL_MAP_TYPE(8), 
		GLB_COUNTER_MAP_TYPE(11),
		SUB_COUNTER_MAP_TYPE(12),
		PKG_COUNTER_MAP_TYPE(13), 
		UDP_PORT_MAP_TYPE(15), 
		POLICY_FLAGS_MAP_TYPE   (16),// Policy Flags map type
		SERVICE_STRUCTURE_TYPE  (17),// Service structure type
		ALL_LINKS_MAP_TYPE      (18),
		FAMILY_PROTOCOL_MAP_TYPE_BASE (0x400),  // 1024
		FAMILY_GLB_COUNTER_MAP_TYPE_BASE (0x800), // 2048 
		FAMILY_SUB_COUNTER_MAP_TYPE_BASE (0xC00), // 3072 
		FAMILY_SIGNATURE_MAP_TYPE_BASE(0xFA0), // 4000
		ZONE_MAP_TYPE(0x13),				   // 19,
		ZONE_COUNTER_MAP_TYPE(0x14),			// 20	
		OSFP_SIGNATURE_MAP_TYPE(0x15);			 // 21
		;
				
		int		myType;
		
		ValuesIniTypes(int type) {
			this.myType = type;
		}
		
		public int getMyType() {
			return myType;
		}
	}

	/**
	 * the protocol id for udp
	 */
	public static final int UDP_PROTOCOL_ID = 17;

    public static final int TCP_PROTOCOL_ID = 6;

	/**
	 * Every header and record line ends with CR LF, and one more CR LF closes the section.
	 */
	protected static final String NEW_LINE = "\r\n";

	/**
	 * Keys are the positions of non-null entries in a names array, and values are the names at
	 * those positions. The array comes from the subclass's createNames and is cached until the
	 * next init.
	 */
	protected abstract static class ArrayWithNullsIndexMap extends ValuesIniMaps {
		protected ArrayWithNullsIndexMap(String name, int type) {
			super(name, type);
			this.names = null;
		}
		
		protected void init(Policy policy, String seAddress, String seName, SePlatformData sePlatformData) {
			// Clearing the cache before super.init forces createNames to read from the new policy,
			// because super.init walks the keys straight away.
			this.names = null;
			super.init(policy, seAddress, seName, sePlatformData);
		}
		
		/**
		 * This class maps from index to string (there are some methods which does convertion the other direction).
		 * Usually the objects are stored in an array.
		 * It might be that in some cases some of array elements are null, so instead of iterator for all values,
		 * we iterate only between those which are not null
		 */
		protected Iterator getKeyIterator() {
			// Example: names {"A", null, "C"} give keys 0 and 2, and position 1 is skipped.
			List list = new ArrayList(getNames().length);
			for (int index = 0; index < getNames().length; index++) {
				if (getNames()[index] != null) {
					list.add(new Integer(index));
				}
			}			
			return list.iterator();
		}
		
		private String[] names = null; 
		
		/**
		 * @return Returns the names
		 */
		protected String[] getNames() {
			// lazy init
			if (this.names == null) {
				this.names = createNames();
			}
			return this.names;
		}

		
		protected abstract String[] createNames();

		protected String getValue(Integer key) {
			// The key must come from getKeyIterator, so that it is in range and its entry is
			// non-null.
			return getNames()[key.intValue()];
		}
	}

	/**
	 * Values are "<service name>_!_<parent name>" strings built by initHash from the cached names;
	 * keys come from the policy's service name array.
	 */
	protected abstract static class ServicesStructureIndexMap extends ValuesIniMaps {
		// Maps a service index to "<service name>_!_<parent name>".
		private HashMap<Integer ,String> myServMap = new HashMap<Integer ,String>();
		
		protected ServicesStructureIndexMap(String name, int type) {
			super(name, type);
			this.names = null;
		}
		
		
		protected void init(Policy policy, String seAddress, String seName, SePlatformData sePlatformData) {
			this.names = null;
			super.init(policy, seAddress, seName, sePlatformData);
		}
		
		/**
		 * Rebuilds the index map from scratch. A name the service list cannot resolve is logged
		 * and left out, so getValue falls back to the default for that index.
		 */
		private void initHash() {
			
			myServMap.clear();
			Service srv;
			String fahter;
			String snames[] = getNames();
			for (int i=0; i < snames.length; i++) {
				if (snames[i] != null) {
					try {
						srv =  getPolicy().getServiceList().getService(snames[i]);
						fahter = srv.getParentName();
						myServMap.put(i, srv.getName()+"_!_"+fahter);
					} catch (ItemNotFoundException e) {
						logcat.warn(e.getMessage(), e);
					}
				}
			}			
		}
		/**
		 * This class maps from index to service name (there are some methods which does convertion the other direction).
		 * Usually the objects are stored in an array.
		 * It might be that in some cases some of array elements are null, so instead of iterator for all values,
		 * we iterate only between those which are not null
		 */
		protected Iterator<Integer> getKeyIterator() {
			
			// initHash must run before any key is handed out, because getValue reads only
			// myServMap.
			initHash();
			// Keys are the positions of the non-null entries in the service name array, read
			// afresh from the policy on each call.
			String[] names = getPolicy().getServiceList().getServiceNames();
			List<Integer> list = new ArrayList<Integer>(getNames().length);
			for (int index = 0; index < names.length; index++) {
				if (names[index] != null) {
					list.add(Integer.valueOf(index));
				}
			}			
			return list.iterator();
		}
		
		String[] names = null; 
		
		/**
		 * @return Returns the names
		 */
		protected String[] getNames() {
			// lazy init
			if (this.names == null) {
				this.names = createNames();
			}
			return this.names;
		}

		
		protected abstract String[] createNames();

		protected String getValue(Integer key) {
			// Example: key 5 with no stored entry yields "5_!_-1"; otherwise the stored
			// "name_!_parent" string is returned.
			return (myServMap.get(key)) == null? key.toString()+"_!_-1":myServMap.get(key); 
		}
	}

		
	/**
	 * Keys and values come from the protocols that pass the filter. getKeyIterator fills the
	 * sorted map that getValue reads, so values exist only after iterating.
	 */
	static class ValuesIniProtocolFilterMaps extends ValuesIniMaps {
		protected SortedMap map = new TreeMap();
		private Filter protocolFilter;

		protected ValuesIniProtocolFilterMaps(String name, int type, Filter protocolFilter) {
			super(name, type);
			this.protocolFilter = protocolFilter;
		}
		
		

		protected Iterator getKeyIterator() {
			Iterator iter = new FilteredIterator(getPolicy().getProtocolList().getProtocols(), this.protocolFilter);
			while (iter.hasNext()) {
				Protocol protocol = (Protocol) iter.next();
				// Two protocols with the same numeric key leave the value of the one iterated
				// later.
				this.map.put(getNumericKey(protocol), getStringValue(protocol));
			}
			return this.map.keySet().iterator();
		}

		/**
		 * Subclasses override this hook and getStringValue to change what becomes the key and the
		 * value.
		 */
		protected Integer getNumericKey(Protocol protocol) {
			return new Integer(protocol.getIndex());
		}

		protected String getStringValue(Protocol protocol) {
			return protocol.getName();
		}

		protected String getValue(Integer key) {
			return this.map.get(key).toString();
		}	
		
	}
	
	
	/**
	 * Maps each port number to a label for port-based protocols by expanding each element's port
	 * range. The concrete subclass acts as its own Filter over protocol elements and picks them by
	 * IP protocol.
	 */
	private static abstract class ValuesIniPortToProtMaps extends ValuesIniMaps implements Filter{
		
		ProtocolFilter filter;
		private ValuesIniPortToProtMaps(String name, int type) {
			super(name, type);
			filter = ProtocolFilter.PORT_BASED_PROTOCOL_FILTER;
		}

		private SortedMap map = new TreeMap(); 	
		protected Iterator getKeyIterator() {
			Iterator iter = new FilteredIterator(getPolicy().getProtocolList().getProtocols(), filter);
			while (iter.hasNext()) {
				Protocol protocol = (Protocol) iter.next();
				Iterator elementIter = new FilteredIterator (protocol.getProtocolElements().iterator(), this);
				while (elementIter.hasNext()) {
					ProtocolElement pElement = (ProtocolElement) elementIter.next();
					// An element that names an IP protocol always writes its ports, while one
					// without an IP protocol only fills ports not yet taken. Example: a generic
					// element covering 80-81 and a TCP-specific element for 80 give port 80 the
					// protocol of the TCP-specific element in either order.
					boolean isIpProtocolSpecified = ((pElement.getIpProtocol() != null)); 
					int minPort = (int) pElement.getPortRange().getMinPort();
					int maxPort = (int) pElement.getPortRange().getMaxPort();
					Integer portObj;
					// The range is inclusive at both ends, so 80 to 81 yields two keys.
					for (int port = minPort; port <= maxPort; port++) {
						portObj = new Integer(port);
						if (isIpProtocolSpecified 
								||
							!this.map.containsKey(portObj) 
						) {
							this.map.put(portObj, createValue(protocol, port));										
						}
					}
				}			
			}
			return this.map.keySet().iterator();
		}

		/**
		 * Sample value: "8080 (HTTP Proxy 8080 Port Based)"
		 * @param protocol
		 * @param portNumber
		 */
		private String createValue(Protocol protocol, long portNumber) {
			
			return portNumber
					+ " " 
					+ "(" 
					+ protocol.getName() 
					+   ")";
		}

		protected String getValue(Integer key) {
			return this.map.get(key).toString();
		}

		/**
		 * Chaining is ignored, so this map stays the only element filter.
		 */
		public Filter chain(Filter f) {
			return this;
		}

	}
	

	
	/**
	 * Entries are supplied through addCounter rather than read from the policy. The HashMap gives
	 * no key order, and a repeated index keeps the last name added.
	 */
	protected static class ValuesInFamilyCounters extends ValuesIniMaps {

		private HashMap counters = new HashMap();
		
		protected ValuesInFamilyCounters(String name, int type) {
			super(name, type);
		}
		
		protected  void addCounter(int counterIdx, String counterName) {
			this.counters.put(new Integer(counterIdx), counterName);
		}

		protected Iterator getKeyIterator() {
			return this.counters.keySet().iterator();
		}

		protected String getValue(Integer key) {
			return (String) this.counters.get(key);
		}

		
		
		
	}

	// prot_index map
	//IpProtocol - IpProtocol
	private static ValuesIniMaps createIpProtocols() {
		// Keys are the IP protocol index of the first element of each accepted protocol; values
		// stay the protocol name through the inherited getStringValue.
		return new ValuesIniProtocolFilterMaps("IP_PROT_INDEX", ValuesIniTypes.IP_PROTOCOL_MAP_TYPE.getMyType(), ProtocolFilter.IP_PROTOCOL_FILTER){
			protected Iterator getKeyIterator() {
				return super.getKeyIterator();
			}			
			protected Integer getNumericKey(Protocol protocol) {
				// Only the first protocol element is read, so other elements do not affect the
				// key.
				ProtocolElement protocolElement = (ProtocolElement) protocol.getProtocolElements().get(0);
				int ipProtIndex = protocolElement.getIpProtocol().getIndex();
				return new Integer(ipProtIndex);
			}
		};
	}
	
	
	private static final ValuesIniMaps createPackages() {
		return new ValuesIniMaps("PACKAGES", ValuesIniTypes.PACKAGE_MAP_TYPE.getMyType()){
			protected Iterator getKeyIterator() {
				// Keys are the positions of non-null package names. getValue reads the array again
				// by index, so both calls must see the same package list.
				String[] packagesNames = getPolicy().getPackageList().getPackagesNames(); 
				List keyList = new ArrayList(64);
				for (int pkgIdx =0; pkgIdx < packagesNames.length; pkgIdx++) {
					if (packagesNames[pkgIdx] != null) {
						keyList.add(new Integer(pkgIdx));
					}
				}		
				return keyList.iterator();
			}
			
			protected String getValue(Integer key) {
				int  pkgIdx = key.intValue();
				return getPolicy().getPackageList().getPackagesNames()[pkgIdx];
			}						
		};
	}

	/**
	 * Create ZONES ini map list ...
	 */
	private static final ValuesIniMaps createZones() {
		return new ValuesIniMaps("ZONES", ValuesIniTypes.ZONE_MAP_TYPE.getMyType()){
			
			// Filled by getKeyIterator and read by getValue; zones that share an index keep the
			// name of the one iterated later.
			HashMap zoneHash = new HashMap();
			
			protected Iterator getKeyIterator() {
				List zones = getPolicy().getZoneList().getZones();
				Iterator itr = zones.iterator();
				while (itr.hasNext())
				{
					Zone zn = (Zone)itr.next();
					zoneHash.put(zn.getIndex(),zn.getName());
				}
				return zoneHash.keySet().iterator();
			}
			
			protected String getValue(Integer key) {
				int  zIdx = key.intValue(); 
				return zoneHash.get(zIdx).toString();
			}						
		};
	}

	
	
    // protocols map
	private static ValuesIniMaps createProtocols() {
		// The filter accepts every non-null protocol, so this map lists all protocols by their own
		// index and name.
		return new ValuesIniProtocolFilterMaps("PROTOCOL_INDEX", ValuesIniTypes.SIG_PROTOCOL_MAP_TYPE.getMyType(),
											   new ProtocolFilter() {
												   public boolean accept(Protocol p) {
													   if (p != null) {
														   return true;
													   }
													   return false;
												   }
											   });
	}


	private static ValuesIniMaps createSeAddresses() {
		return new ValuesIniMaps("SE_ADDRESSES", ValuesIniTypes.SE_ADDRESS_MAP_TYPE.getMyType()) {
			// Single key: the SE address in integer form. getValue converts it back to address
			// text.
			protected Iterator getKeyIterator() {
				return Arrays.asList(new Object[] {
					new Integer(new IpAddress(getSeAddress()).intValue())
				}).iterator();
			}

			protected String getValue(Integer key) {
				String ipAddress = new IpAddress(key.intValue()).toString();
				// some SEs are using a specified name as an IP address  
				String senm = getSeName();
				// Example: an SE name equal to the address text gives just the address; the name
				// "edge" gives "edge/" followed by the address text.
				if ((senm != null) && (senm.length() > 0) && (senm.equals(ipAddress))) {
					return ipAddress;
				}
				return  senm + "/" + ipAddress;
			}
		};
	}


	private static ValuesIniMaps createService() {
		return new ValuesIniMaps.ArrayWithNullsIndexMap("SERVICES", ValuesIniTypes.SERVICE_MAP_TYPE.getMyType()) {
			
			protected String[] createNames() {
				return getPolicy().getServiceList().getServiceNames();
			}

		};
	}

	private static ValuesIniMaps createTimeFrames() {
		return new ValuesIniMaps("TIME_FRAMES", ValuesIniTypes.TIME_FRAME_MAP_TYPE.getMyType()) {
			protected Iterator getKeyIterator() {
				// Four fixed keys, 0 to 3, each an index into the policy's time frame names array.
				return Arrays.asList(new Object[] {
					new Integer(0), 
					new Integer(1),
					new Integer(2),
					new Integer(3),
				}).iterator();
			}
			
			protected String getValue(Integer key) {
				return getPolicy().getTimeFrameNames()[key.intValue()];
			}			
		};
	}
	
	private static ValuesIniMaps createAllLinks() {
		return new ValuesIniMaps("ALL_LINKS", ValuesIniTypes.ALL_LINKS_MAP_TYPE.getMyType()){
			protected Iterator getKeyIterator() {
				Integer allLinks[];
				// Without platform data, the keys are 0 to actualLinksNum-1. With it, the keys are
				// the enabled link indexes in ascending order, and the search stops once
				// getNumOfLinks have been found. Example: 2 links, with links 1 and 3 enabled,
				// give keys 1 and 3.
				if (getSePlatformData() == null) { 
					int actualLinksNum = getPolicy().getPolicySettings().getActualLinksNum();
					allLinks = new Integer[actualLinksNum];
					
					for(int idx = 0; idx < actualLinksNum; idx++) {
						allLinks[idx] = new Integer(idx);
					}
				} else {
					int actualLinksNum = getSePlatformData().getNumOfLinks();
					allLinks = new Integer[actualLinksNum];
					int allLinkIdx = 0;
					// at most 16 link indexes are checked
					for (int validLinkIdx = 0; allLinkIdx < actualLinksNum && validLinkIdx < 16; validLinkIdx++) {
						if (getSePlatformData().isLinkEnable(validLinkIdx)) {
							allLinks[allLinkIdx] = new Integer(validLinkIdx);
							allLinkIdx++;
						}
					}
				}
				return Arrays.asList(allLinks).iterator();
			}
			
			protected String getValue(Integer key) {
				// The value is "Link " followed by the index, for example "Link 3".
				return new String(new StringBuilder("Link ").append(key.intValue())); 
			}						
		};	
	}
	
	
	/**
	 * {0} is the 1-based line number, {1} the value and {2} the key. The # pattern prints numbers
	 * without grouping, so a record at position 0 with value "HTTP" and key 1000 prints as
	 * VALUE.1="HTTP",1000.
	 */
	private static final MessageFormat VAL_INI_LINE_FORMAT = 
		new MessageFormat("VALUE.{0,number,#}=\"{1}\",{2,number,#}");	

	/**
	 * List of ValIniDbRecord
	 */
	private  List mapAsDbRecords;
	/**
	 * Both representations are set only by init, and their getters return null before it runs.
	 */
	private  String mapAsValuesIniFileContent;

	/**
	 * name as in values.ini
	 */
	private final String name;


	/**
	 * Context set by init and read by the subclasses' key and value methods while init builds the
	 * records.
	 */
	private Policy policy;


	private String seAddress;


	/**
	 * Numeric map type from ValuesIniTypes, written into the header and into every record.
	 */
	private final int type;
	private String seName;	
	private SePlatformData sePlatformData;
	
	

	private static final ValuesIniMaps createGlobalCounters() {
		return new ValuesIniMaps.ArrayWithNullsIndexMap("GlobalCounterNames", ValuesIniTypes.GLB_COUNTER_MAP_TYPE.getMyType()){
			
			protected String[] createNames() {
				return getPolicy().getServiceList().getCounterNames(AccountingScope.GLOBAL);
				
			}
		};
	}
	
	
	private static ValuesIniMaps createServiceStructure() {
		// Combines the cached service names with parent lookups, giving values of the form
		// "name_!_parent".
		return new ValuesIniMaps.ServicesStructureIndexMap("ServicesStructure", ValuesIniTypes.SERVICE_STRUCTURE_TYPE.getMyType()){
			
			protected String[] createNames() {
				return getPolicy().getServiceList().getServiceNames();			
			}
		};
	}

	private static final ValuesIniMaps createSubsCounters() {
		return new ValuesIniMaps.ArrayWithNullsIndexMap("SubsCounterNames", ValuesIniTypes.SUB_COUNTER_MAP_TYPE.getMyType()){
			
			protected String[] createNames() {
				return getPolicy().getServiceList().getCounterNames(AccountingScope.SUBSCRIBER);
			}
		};
	}	

	private static final ValuesIniMaps createPkgCounter() {
		return new ValuesIniMaps.ArrayWithNullsIndexMap("PkgCounterNames", ValuesIniTypes.PKG_COUNTER_MAP_TYPE.getMyType()){
			
			protected String[] createNames() {
				return getPolicy().getPackageList().getCounterNames(); 
			}
		};
	}
	
	private static final ValuesIniMaps createZonesCounter() {
		return new ValuesIniMaps.ArrayWithNullsIndexMap("ZoneCounterNames", ValuesIniTypes.ZONE_COUNTER_MAP_TYPE.getMyType()){
			
			protected String[] createNames() {
				return getPolicy().getZoneList().getZoneCounterNames(); 
			}
		};
	}
	
	private static ValuesIniMaps createTcpPort() {
		return new ValuesIniMaps.ValuesIniPortToProtMaps("PortToProt", ValuesIniTypes.TCP_PORT_MAP_TYPE.getMyType()){
		    //Return true if:
		    //in case of tcp port: accept TCP protocol element
		    //in case of unspecified protocol: accept any port specified element
			public boolean accept(Object obj) {
				// Rejects elements with no port range and elements whose IP protocol index is not
				// TCP (6). Elements with no IP protocol pass, so they count for TCP ports too.
				ProtocolElement pElement = (ProtocolElement) obj;
				if ((pElement.getPortRange() == null) || 
					((pElement.getIpProtocol() != null) && (pElement.getIpProtocol().getIndex() != TCP_PROTOCOL_ID)))
				{
					return false;
				}
				return true;
			}			
		};
	}
	
	private static ValuesIniMaps createUdpPort() {
		return new ValuesIniMaps.ValuesIniPortToProtMaps("UdpPortToProt", ValuesIniTypes.UDP_PORT_MAP_TYPE.getMyType()){
		    //Return true if:
		    //in case of udp port: accept UDP protocol element
		    //in case of unspecified protocol: accept any port specified element
			public boolean accept(Object obj) {
				// Same rule as the TCP map, but with UDP (17) as the accepted IP protocol index.
				ProtocolElement pElement = (ProtocolElement) obj;
				if ((pElement.getPortRange() == null) || 
					((pElement.getIpProtocol() != null) && (pElement.getIpProtocol().getIndex() != UDP_PROTOCOL_ID)))
				{
					return false;
				}
				return true;
			}
		};
	}

	private static ValuesIniMaps createPolicyFlags() {
		return new ValuesIniMaps("POLICY_FLAGS", ValuesIniTypes.POLICY_FLAGS_MAP_TYPE.getMyType()) {

			
			// Only the topological mode flag is emitted, so this map always has exactly one entry.
			protected Iterator getKeyIterator() {
				List keys = new ArrayList();
				keys.add(new Integer(POLICY_FLAGS_KEY_TOPOLOGICAL_MODE));
				return keys.iterator();
			}
			
			protected String getValue(Integer key) {
				// Mode 1 maps to "split-flow" and any other mode to "duplex". Keys from
				// getKeyIterator always hit the first case, so the default branch only throws for
				// other callers.
				switch (key.intValue()) {
					case POLICY_FLAGS_KEY_TOPOLOGICAL_MODE: {
						// topological mode 1 is split-flow
						return getPolicy().getPolicySettings().getSystemTopologicalMode() == 1
							? "split-flow" : "duplex";
					}
					default: {
						throw new IllegalArgumentException("Illegal policy flag key = " + key);
					}	
				}
			}			
		};
	}
	
	
	// currently this constant is used only for Topological Mode
	public static final int POLICY_FLAGS_KEY_TOPOLOGICAL_MODE = 0;
	
	/**
	 * Each call builds 16 new maps in a fixed order. The list is read-only, but each map still
	 * needs init before its records or text exist.
	 */
	public static List createVALUES_INI_MAPS() {
		// convert array to list ...
		return Collections.unmodifiableList(
				   Arrays.asList(
					   new ValuesIniMaps[] { 
							// service
						   createService(),
						   // package
						   createPackages(),
						   createZones(),
						   // portToProt
						   createTcpPort(),
						   // TimeFrames
						   createTimeFrames(),
						   // seAddresses
						   createSeAddresses(),
						   // ipProtocol
						   createIpProtocols(),
						   // Protocol Index
						   createProtocols(),
							   // globalCounters
							   createGlobalCounters(),
							   // subscribers
							   createSubsCounters(),
							   createPkgCounter(),
			    			   // per zone
							   createZonesCounter(),
							  
							   // UDP ...
							   createUdpPort(),
							   // !  Policy Flags 
							   createPolicyFlags(),
							   createAllLinks(),
							  createServiceStructure()
					   }));
	}  
	
	
	/**
	 * Only the name and type are fixed here; everything that depends on the policy waits for init.
	 */
	protected ValuesIniMaps(String name, int type) {
		super();
		this.name = name;
		this.type = type;
	}

	public SePlatformData getSePlatformData() {
		return this.sePlatformData;
	}
	
	/**
	 * @param sePlatformData The sePlatformData to set.
	 */
	public void setSePlatformData(SePlatformData sePlatformData) {
		this.sePlatformData = sePlatformData;
	}
	/**
	 * @return Returns the policy.
	 */
	public Policy getPolicy() {
		return this.policy;
	}
	/**
	 * @return Returns the seAddress.
	 */
	public String getSeAddress() {
		return this.seAddress;
	}
	
	public String getSeName() {
		return seName;
	}

	public String toString() {
		return this.name;
	}
	
	
	private void addHeaderToFileContent(StringWriter stringWriter) {
		// Spaces become underscores in the header. Example: name "My Map" with type 3 gives
		// "[My_Map(3)@Engage]", followed by the TYPE line.
		String nameWoSpace  = this.name.replace(' ', '_');
		stringWriter.write("[" + nameWoSpace + "(" + this.type + ")" + "@Engage]" + NEW_LINE);
		stringWriter.write("TYPE=STRING,INTEGER" + NEW_LINE);
	}

	
	private void addRecordsToFileContent(StringWriter stringWriter) {
		ValIniDbRecord record;
		// Line numbers follow list position, so the order that getKeyIterator returns sets the
		// VALUE numbering.
		for (int recordIdx = 0; recordIdx < this.getMapAsDbRecords().size(); recordIdx++) {
			record = (ValIniDbRecord) this.getMapAsDbRecords().get(recordIdx);
			String line = VAL_INI_LINE_FORMAT.format(
					new Object[] { 
						new Integer(recordIdx + 1), 
						record.getValue(), 
						record.getKey()						
					});
			stringWriter.write("" + line + NEW_LINE);
		}
	}

	private void initDbRecords() {
		this.mapAsDbRecords = new ArrayList(128);
		// getKeyIterator is called before any getValue, which the subclasses that fill caches
		// while iterating depend on.
		Iterator keyIterator = getKeyIterator();
		while (keyIterator.hasNext()) {
			Integer key = (Integer) keyIterator.next();
			// Each record also carries the SE address and the map type alongside the key and
			// value.
			ValIniDbRecord dbRecord = new ValIniDbRecord(this.seAddress, type, key, getValue(key));
			mapAsDbRecords.add(dbRecord);			
		}		
	}

	private void initValuesIniFileContent() {
	StringWriter stringWriter = new StringWriter(1024);
	addHeaderToFileContent(stringWriter);
	addRecordsToFileContent(stringWriter);
	stringWriter.write(NEW_LINE);
	try {
		// Closing a StringWriter has no effect, and its buffer stays readable afterwards.
		stringWriter.close();
	} catch (IOException e) {
		logcat.error(e.getMessage(), e);		
	}

	 this.mapAsValuesIniFileContent = stringWriter.toString();
	}

	protected abstract Iterator getKeyIterator();

	protected List getMapAsDbRecords() {
		return mapAsDbRecords;
	}
	/**
	 * @return Returns the mapAsValuesIniFileContent.
	 */
	protected String getMapAsValuesIniFileContent() {
		return this.mapAsValuesIniFileContent;
	}

	protected abstract String getValue(Integer key);
	
	/**
	 * Order matters: the context fields must be set before initDbRecords calls subclass methods
	 * that read them, and the text is built from the records, so it comes last. Calling init again
	 * rebuilds both representations.
	 */
	protected void init(Policy policy, String seAddress, String seName, SePlatformData sePlatformData) {
		this.policy = policy;
		this.seAddress = seAddress;
		this.seName = seName;
		this.sePlatformData = sePlatformData;		
		initDbRecords();
		initValuesIniFileContent();
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return this.name;
	}

}
