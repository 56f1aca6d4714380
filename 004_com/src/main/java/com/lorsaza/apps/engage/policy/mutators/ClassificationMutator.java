/*
 * Builds a classification configuration from an XML import stream: protocols with port elements,
 * zones of IP ranges, flavors of host and URL items, and services that point at them. The class is
 * its own element factory, so each list element the formatter reads is passed back to fromStream,
 * which turns the formatter's tag-name stack into an object code and calls the matching parser.
 * The objectStack field holds the container currently being filled, so nested parsers append to
 * the right protocol, port list, zone, flavor or service. Protocol renames and removals go into
 * tables kept per configuration, and a mutator built later on that same configuration reuses them.
 * Services look up protocols, zones and flavors by name in the configuration, so those must be
 * imported first for the references to resolve.
 */
package com.lorsaza.apps.engage.policy.mutators;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.InitiatingSide;
import com.cisco.scasbb.backend.classification.Protocol;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.Service;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.impl.ClassificationFactoryImpl;
import com.cisco.scasbb.backend.classification.mng.ClassificationConfigurationManager;
import com.cisco.scasbb.backend.classification.mng.ProtocolsManager;
import com.cisco.scasbb.backend.classification.util.CollectionUtil;
import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.XMLFormatter;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.TypedElementFactory;
import com.lorsaza.apps.framework.commons.PortRange;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Category;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ClassificationMutator implements TypedElementFactory, Formattable
{
	private static final String PROTOCOL_NAME_RTSP = "RTSP Streaming";

	private static final String PROTOCOL_NAME_SMTP = "SMTP";

	private static final Category logcat = Category.getInstance(ClassificationMutator.class);

	private static final String PORT_LIST_TAG_NAME = "port_list";

	private static final String PROTOCOLS_TAG_NAME = "protocols";

	private static final String PROTOCOLS_LIST_TAG_NAME = "elements";

	private static final String LISTS_TAG_NAME = "lists";

	private static final String LISTS_LIST_TAG_NAME = "lists";

	private static final String ZONE_OR_FLAVOR_TAG_NAME = "l";

	private static final String HOST_AND_IPRANGES_LIST_TAG_NAME = "elements";

	private static final String SERVICES_TAG_NAME = "services";

	private static final String SRV_ELEMENTS_TAG_NAME = "Service_elements";

	private static final String SRV_ELEMENTS_LIST_TAG_NAME = "elements";

	private static final String SRV_LISTS_TAG_NAME = "lists__names";

	private static final String HOST_LIST = "Host list";

	private static final String IP_LIST = "IP list";

	/**
	 * Object codes that fromStream dispatches on; pathToObjectCode maps tag paths to them.
	 */
	private static final int PROTOCOLS_CODE = 0;

	private static final int PROTOCOL_CODE = 1;

	private static final int PORTS_CODE = 2;

	private static final int PORT_CODE = 3;

	private static final int ZONES_AND_FLAVORES_CODE = 4;

	private static final int ZONE_OR_FLAVOR_CODE = 5;
	
	private static final int ZONE_OR_FLAVOR_2_CODE = 6;

	private static final int IPRANGE_OR_HOST_CODE = 7;

	private static final int SERVICE_ELEMENTS_CODE = 8;

	private static final int SERVICE_ELEMENT_CODE = 9;

	private static final int SRV_LISTS_CODE = 10;
	
	/**
	 * Values of a port's tr field. BOTH yields a TCP and a UDP element, TCP or UDP yields one
	 * element, and any other value, IP included, yields none, since parsePort tests only these
	 * three.
	 */
	private static final int TRANSPORT_TYPE_BOTH = 2013;
	
	private static final int TRANSPORT_TYPE_IP = 2014;
	
	private static final int TRANSPORT_TYPE_TCP = 2011;
	
	private static final int TRANSPORT_TYPE_UDP = 2012;

	/**
	 * Direction codes read per service element; resolveInitSide maps any other value to either
	 * side.
	 */
	private static final int NETWORK_INIT_FLOW = 0;
	
	private static final int SUBSCRIBER_INIT_FLOW = 1;

	/**
	 * Protocols with these names are not added, and service elements that name them are skipped;
	 * each mutator works on its own copy unless it shares the tables of an earlier import.
	 */
	private static final HashSet REMOVED_PROTOCOLS = new HashSet(Arrays.asList(new String[]{
			"Dynamic P2P"
			}));

	/**
	 * Maps an old protocol name to the name it is stored under, so service references to the old
	 * name are redirected.
	 */
	private static final HashMap RENAMED_PROTOCOLS = new HashMap();
	static
	{
		RENAMED_PROTOCOLS.put("IPv6", "IPv6-Over-IPv4");
		RENAMED_PROTOCOLS.put("SoulSeek", "Soulseek");
		RENAMED_PROTOCOLS.put("dns", "DNS");
	}
	
	/**
	 * Reverse of the rename map, from new name to old; static initializers run in text order, so
	 * the rename map is already filled when this is built.
	 */
	private static final HashMap INV_RENAMED_PROTOCOLS = new HashMap();
	static
	{
		Iterator iter = RENAMED_PROTOCOLS.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			INV_RENAMED_PROTOCOLS.put(entry.getValue(), entry.getKey());
		}
	}
	
	/**
	 * Maps a tag path, as built by getCurrentObjectCode, to one of the object codes above.
	 */
	private static final HashMap pathToObjectCode = new HashMap();
	
	/**
	 * List elements are read under an "e" tag, so for example "elements" gives "elements/e".
	 */
	private static String getListElementPath(String listName)
	{
		return listName + "/e";
	}
	
	/**
	 * Two-level form; for example "protocols" and "port_list" give "protocols/port_list/e".
	 */
	private static String getListElementPath(String containerName, String listName)
	{
		return containerName + "/" + listName + "/e";
	}
	
	static
	{
		pathToObjectCode.put(PROTOCOLS_TAG_NAME, new Integer(PROTOCOLS_CODE));
		pathToObjectCode.put(getListElementPath(PROTOCOLS_LIST_TAG_NAME), new Integer(PROTOCOL_CODE));
		pathToObjectCode.put(getListElementPath(PROTOCOLS_TAG_NAME, PORT_LIST_TAG_NAME), new Integer(PORT_CODE));
		pathToObjectCode.put(LISTS_TAG_NAME, new Integer(ZONES_AND_FLAVORES_CODE));
		pathToObjectCode.put(getListElementPath(LISTS_TAG_NAME), new Integer(ZONE_OR_FLAVOR_CODE));
		pathToObjectCode.put(getListElementPath(LISTS_TAG_NAME, HOST_AND_IPRANGES_LIST_TAG_NAME), new Integer(IPRANGE_OR_HOST_CODE));
		pathToObjectCode.put(ZONE_OR_FLAVOR_TAG_NAME, new Integer(ZONE_OR_FLAVOR_2_CODE));
		pathToObjectCode.put(getListElementPath(SERVICES_TAG_NAME, SRV_ELEMENTS_LIST_TAG_NAME), new Integer(SERVICE_ELEMENT_CODE));
		pathToObjectCode.put(SRV_ELEMENTS_TAG_NAME, new Integer(SERVICE_ELEMENTS_CODE));
		pathToObjectCode.put(getListElementPath(SERVICES_TAG_NAME, SRV_LISTS_TAG_NAME), new Integer(SRV_LISTS_CODE));
	}

	private final ClassificationFactory cFactory;
	
	private final ClassificationConfiguration classCfg;
	
	private final ProtocolsManager protocolsManager;
	
	private final List protocols;
	
	/**
	 * Containers being filled, innermost first; every parser that pushes an object pops it again,
	 * and child parsers read the head with getFirst.
	 */
	private final LinkedList objectStack;
	
	/**
	 * Free protocol indexes from 5000 to 9998, set when the protocols tag is read; handleProtocol
	 * takes one per added protocol, so protocols must be parsed within that tag.
	 */
	private Iterator freeProtocolIdx;
	
	private final ClassificationPackage cPackage = ClassificationPackage.eINSTANCE;
	
	/**
	 * Either IP_LIST or another list type; it decides whether a list becomes a zone of IP ranges
	 * or a flavor of hosts.
	 */
	private String currentListType;

	/**
	 * The rename tables of each import, kept by the configuration it fills, so the services parsed
	 * into that configuration see what its protocols changed, and no other import does.
	 */
	private static final Map IMPORT_TABLES = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * Per-import copies of the removal and rename tables; handleProtocol changes them and
	 * parseServiceElement reads them.
	 */
	private final HashSet removedProtocols;

	private final HashMap renamedProtocols;

	/**
	 * Starts a fresh configuration with an empty service list and records its rename tables under
	 * it, so a later mutator on the same configuration finds them.
	 */
	public ClassificationMutator()
	{
		cFactory = cPackage.getClassificationFactory();
		classCfg = ClassificationConfigurationManager.createAndInit();
		classCfg.setServiceList(cFactory.createServiceList());
		protocolsManager = new ProtocolsManager(classCfg);
		protocols = classCfg.getProtocolList().getProtocols();
		objectStack = new LinkedList();
		removedProtocols = new HashSet(REMOVED_PROTOCOLS);
		renamedProtocols = new HashMap(RENAMED_PROTOCOLS);
		IMPORT_TABLES.put(classCfg, new Object[] { removedProtocols, renamedProtocols });
	}
	
	/**
	 * Wraps an existing configuration, usually to parse services into it; it reuses the tables
	 * stored by the import that filled it, or starts from the defaults when there are none.
	 */
	public ClassificationMutator(ClassificationConfiguration classCfg)
	{
		cFactory = ClassificationPackage.eINSTANCE.getClassificationFactory();
		this.classCfg = classCfg;
		protocolsManager = new ProtocolsManager(classCfg);
		protocols = classCfg.getProtocolList().getProtocols();
		objectStack = new LinkedList();
		Object[] tables = (Object[])IMPORT_TABLES.get(classCfg);
		removedProtocols = tables != null ? (HashSet)tables[0] : new HashSet(REMOVED_PROTOCOLS);
		renamedProtocols = tables != null ? (HashMap)tables[1] : new HashMap(RENAMED_PROTOCOLS);
	}

	/**
	 * Each element of a list parsed with this factory is handed back to this same mutator, whose
	 * fromStream then reads it.
	 */
	public Object newInstance()
	{
		return this;
	}

	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException
	{
		fromStream(in, (XMLFormatter)f);
	}
	
	/**
	 * The object code chooses the parser; the protocols case also reads a version tag and pushes
	 * the configuration's protocol list before parsing its elements.
	 */
	public void fromStream(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		int objectCode = getCurrentObjectCode(f);

		switch(objectCode)
		{
			case PROTOCOLS_CODE:
				// Must run before any protocol is added, since handleProtocol draws indexes from
				// this iterator.
				freeProtocolIdx = CollectionUtil.getAvailableIndexes(
						classCfg.getProtocolList(), 5000, 9998);
				f.readElement(in, "version");
				objectStack.addFirst(protocols);
				BasicObject.parseListValue(getTypedPrimitiveList(), in, f, PROTOCOLS_LIST_TAG_NAME);
				objectStack.removeFirst();
				break;
			case PROTOCOL_CODE:
				parseProtocol(in, f);
				break;
			case PORT_CODE:
				parsePort(in, f);
				break;
			case ZONES_AND_FLAVORES_CODE:
				parseZonesAndFlavors(in, f);
				break;
			case ZONE_OR_FLAVOR_CODE:
				parseZoneOrFlavor(in, f);
				break;
			case ZONE_OR_FLAVOR_2_CODE:
				parseZoneOrFlavor2(in, f);
				break;
			case IPRANGE_OR_HOST_CODE:
				// In zone lists each element is an IP range; in any other list type it is a host
				// entry.
				if(getCurrentListType().equals(IP_LIST))
					parseIPRange(in, f);
				else
					parseHost(in, f);
				break;
			case SERVICE_ELEMENTS_CODE:
				BasicObject.parseListValue(getTypedPrimitiveList(), in, f, SRV_ELEMENTS_LIST_TAG_NAME);
				break;
			case SERVICE_ELEMENT_CODE:
				parseServiceElement(in, f);
				break;
			default:
				throw new RuntimeException("type not supported: " + objectCode);
		}
	}

	/**
	 * Below format 29 the zone and flavor lists are flattened, and each element's list type is
	 * read just before it by the factory from createFactoryForOldLists; from 29 on, each element
	 * reads its own type field.
	 */
	private void parseZonesAndFlavors(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		List zonesAndFlavors = new ArrayList();
		objectStack.addFirst(zonesAndFlavors);
		if(f.getPqbFormat() < 29)
		{
			// this is flattened list
			BasicObject.parseStringValue(in, f, "version");
			BasicObject.parseListValue(getTypedPrimitiveList(createFactoryForOldLists(f, in)), in, f, LISTS_TAG_NAME);
		}
		else
		{
			BasicObject.parseListValue(getTypedPrimitiveList(), in, f, LISTS_TAG_NAME);
		}
		objectStack.removeFirst();
	}

	/**
	 * The head of the formatter's tag stack is the innermost tag. For an "e" element the path is
	 * taken from the tag two entries below the head, and for stacks deeper than five it is also
	 * prefixed with the second tag from the bottom, giving paths such as "protocols/port_list/e".
	 * A path that is not in the map throws.
	 */
	private int getCurrentObjectCode(XMLFormatter f)
	{
		List tagNameStack = f.getTagNameStack();
		String path = (String)tagNameStack.get(0);
		if(path.equals("e"))
		{
			int stackSize = tagNameStack.size();
			if(stackSize > 5)
				path = getListElementPath((String)tagNameStack.get(stackSize - 2), (String)tagNameStack.get(2));
			else
				path = getListElementPath((String)tagNameStack.get(2));
		}
		Integer code = (Integer)pathToObjectCode.get(path);
		if(code == null)
			throw new RuntimeException("Object code not found for path = " + path + ", stack = " + tagNameStack);
		return code.intValue();
	}

	public void toStream(PrintStream out, Formatter f)
	{

	}

	/**
	 * Wraps the factory in a list type, so every element of the parsed list is created through
	 * that factory.
	 */
	private PrimitiveList getTypedPrimitiveList(TypedElementFactory factory)
	{
		ElementType elementType = new ElementType("dummy", getClass());
		elementType.setFactory(factory);
		return PrimitiveList.createList(elementType);
	}
	
	private PrimitiveList getTypedPrimitiveList()
	{
		return getTypedPrimitiveList(this);
	}

	/**
	 * Reads fields in stream order. The port list goes into a temporary list that is merged only
	 * after the protocol is accepted, and the trailing fields are read only to move past them.
	 */
	private void parseProtocol(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		Protocol protocol = protocolsManager.createProtocol();
		objectStack.addFirst(protocol);
		protocol.setName(BasicObject.parseStringValue(in, f, "name"));
		BasicObject.parseStringValue(in, f, "description");
		final List elements = new ArrayList();
		objectStack.addFirst(elements);
		BasicObject.parseListValue(getTypedPrimitiveList(), in, f, PORT_LIST_TAG_NAME);
		objectStack.removeFirst();
		BasicObject.parseByteValue(in, f, "list_support");
		BasicObject.parseByteValue(in, f, "list_elements_type");
		BasicObject.parseBooleanValue(in, f, "is_predefined");
		handleProtocol(protocol, elements);
		objectStack.removeFirst();
	}

	/**
	 * Adds the parsed protocol only if it is neither removed nor an old name of a rename and the
	 * configuration has no protocol with that name; otherwise it is dropped, along with its ports.
	 */
	private void handleProtocol(Protocol protocol, List elements)
	{
		String protocolName = protocol.getName();
		// When the input already holds a protocol under its new name, the old name is dropped from
		// the rename map and marked as removed. Later service references to the old name are then
		// skipped instead of being redirected. This changes only the maps of the current import,
		// which the services parsed into the same configuration share.
		if(INV_RENAMED_PROTOCOLS.containsKey(protocolName))
		{
			String oldName = (String)INV_RENAMED_PROTOCOLS.get(protocolName);
			renamedProtocols.remove(oldName);
			removedProtocols.add(oldName);
		}
		
		// A protocol stored under an old name is not kept, because its services are redirected to
		// the new name.
		if(removedProtocols.contains(protocolName) || renamedProtocols.containsKey(protocolName))
		{
			return;
		}
		
		Protocol pByName = classCfg.getProtocolList().findByName(protocolName);
		if(pByName == null)
		{
			protocols.add(protocol);
			// Indexes come from the free range, so the first added protocol gets the first free
			// index from 5000 upward.
			protocol.setIndex(((Integer)freeProtocolIdx.next()).intValue());
			consolidateElementsByPorts(protocol, elements);
		}
	}

	/**
	 * Each port becomes a single-port range, for example port 80 with TCP gives the range 80 to
	 * 80, and is added to the list at the head of the stack.
	 */
	private void parsePort(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		long portNumber = BasicObject.parseLongValue(in, f, "p");
		int transportType = BasicObject.parseIntValue(in, f, "tr");
		final List elements = (List)objectStack.getFirst();
		PortRange port = new PortRange(portNumber, portNumber);
		if(transportType == TRANSPORT_TYPE_BOTH || transportType == TRANSPORT_TYPE_TCP)
		{
			ProtocolElement tcpElement = protocolsManager.createTCPPortBaseElement(port);
			elements.add(tcpElement);
		}
		if(transportType == TRANSPORT_TYPE_BOTH || transportType == TRANSPORT_TYPE_UDP)
		{
			ProtocolElement udpElement = protocolsManager.createUDPPortBaseElement(port);
			elements.add(udpElement);
		}
	}

	/**
	 * Sorts the elements by IP protocol and start port, then merges ranges of the same IP protocol
	 * that follow on without a gap. For example TCP 80, 81 and 83 give 80-81 and 83. A repeated
	 * port starts its own element, since only a range that begins right after the previous maximum
	 * is merged.
	 */
	private void consolidateElementsByPorts(Protocol protocol, List elements)
	{
		Collections.sort(elements, getProtocolElementComparator());
		ProtocolElement prevElement = protocolsManager.createProtocolElement();
		// The sentinel ends at 65535, and no start port minus one can equal that, so the first
		// real element always begins a new range.
		prevElement.setPortRange(new PortRange(65535L, 65535L)); 
		Iterator iter = elements.iterator();
		while(iter.hasNext())
		{
			ProtocolElement element = (ProtocolElement)iter.next();
			// The IP protocols are compared by reference, so only elements with the same IP
			// protocol object are merged.
			if(element.getIpProtocol() != prevElement.getIpProtocol() ||
					element.getPortRange().getMinPort() - 1 != prevElement.getPortRange().getMaxPort())
			{
				prevElement = element;
				protocol.getProtocolElements().add(prevElement);
			}
			else
			{
				prevElement.setPortRange(new PortRange(
						prevElement.getPortRange().getMinPort(),
						element.getPortRange().getMaxPort()));
			}
		}
		if(elements.size() > 0 && protocol.getProtocolElements().contains(prevElement) == false)
		{
			protocol.getProtocolElements().add(prevElement);
		}
	}
	
	/**
	 * Orders by IP protocol index, then by start port; the sign of the long difference is returned
	 * so that large port gaps cannot overflow an int.
	 */
	private Comparator getProtocolElementComparator()
	{
		return new Comparator()
		{
			public int compare(Object first, Object second)
			{
				int ipProtDiff = ((ProtocolElement)first).getIpProtocol().getIndex() -
					((ProtocolElement)second).getIpProtocol().getIndex();
				if(ipProtDiff != 0)
				{
					return ipProtDiff;
				}
				else
				{
					long portDiff = ((ProtocolElement)first).getPortRange().getMinPort() -
						((ProtocolElement)second).getPortRange().getMinPort();
					return BigInteger.valueOf(portDiff).signum();
				}
			}
		};
	}

	/**
	 * From format 29 on, the list type comes first and the body sits in a nested "l" tag, which
	 * maps to the code that calls parseZoneOrFlavor2.
	 */
	private void parseZoneOrFlavor(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		if (f.getPqbFormat() >= 29)
		{
			setCurrentListType(BasicObject.parseStringValue(in, f, "type"));
			f.parse(in, this, ZONE_OR_FLAVOR_TAG_NAME);	
		}
		else
		{
			parseZoneOrFlavor2(in, f);
		}
		
	}

	private void parseZoneOrFlavor2(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		if(getCurrentListType().equals(IP_LIST))
		{
			parseZone(in, f);
		}
		else
		{
			parseFlavor(in, f);
		}
		
	}	
	
	/**
	 * Zone indexes count from 1, in the order zones are added; the IP ranges are read into the
	 * zone while it is at the head of the stack.
	 */
	private void parseZone(BufferedReader in, XMLFormatter xmlf) throws ImportExportException
	{
		Zone zone = cFactory.createZone();
		objectStack.addFirst(zone);
		zone.setName(BasicObject.parseStringValue(in, xmlf, "name"));
		BasicObject.parseStringValue(in, xmlf, "description");
		BasicObject.parseListValue(getTypedPrimitiveList(), in, xmlf, HOST_AND_IPRANGES_LIST_TAG_NAME);
		// Formats below 26 carry one more field, which is read here only to move past it.
		if(xmlf.getPqbFormat() < 26)
		{
			xmlf.readElement(in, "is_ip_range_list");
		}
		List zones = classCfg.getZoneList().getZones();
		zones.add(zone);
		zone.setIndex(zones.size());
		objectStack.removeFirst();
	}

	private void parseIPRange(BufferedReader in, XMLFormatter xmlf) throws ImportExportException
	{
		String ipAsString = BasicObject.parseStringValue(in, xmlf, "ip");
		byte mask = BasicObject.parseByteValue(in, xmlf, "mask");
		ZoneItem item = cFactory.createZoneItem();
		item.setIpRange(((ClassificationFactoryImpl)cFactory).createIPRangeFromString(null, ipAsString + "/" + mask));
		((Zone)objectStack.getFirst()).getZoneItems().add(item);
	}

	/**
	 * Flavors built here are always of the HTTP URL type, and their host entries are parsed while
	 * the flavor is at the head of the stack.
	 */
	private void parseFlavor(BufferedReader in, XMLFormatter xmlf) throws ImportExportException
	{
		Flavor flavor = cFactory.createFlavor();
		flavor.setFlavorType(FlavorType.HTTP_URL_LITERAL);
		objectStack.addFirst(flavor);
		flavor.setName(BasicObject.parseStringValue(in, xmlf, "name"));
		BasicObject.parseStringValue(in, xmlf, "description");
		BasicObject.parseListValue(getTypedPrimitiveList(), in, xmlf, HOST_AND_IPRANGES_LIST_TAG_NAME);
		addFlavorAndSetIndex(flavor);
		objectStack.removeFirst();
	}

	/**
	 * Flavor indexes count from 1 and follow the order of addition, copies made for SMTP and RTSP
	 * included.
	 */
	private void addFlavorAndSetIndex(Flavor flavor)
	{
		List flavors = classCfg.getFlavorList().getFlavors();
		flavors.add(flavor);
		flavor.setIndex(flavors.size());
	}

	/**
	 * Splits "host:path?params" and adds the result to the flavor at the head of the stack. For
	 * example "example.com:/a?x=1" gives host suffix "example.com", URI prefix "/a" and params
	 * prefix "x=1". Any text after a second colon is not used, and a trailing "?" leaves the
	 * params unset.
	 */
	private void parseHost(BufferedReader in, XMLFormatter xmlf) throws ImportExportException
	{
		String hostName = BasicObject.parseStringValue(in, xmlf, "hostName");
		String segments[] = hostName.split(":");
		HttpUrlFlavorItem httpUrl = cFactory.createHttpUrlFlavorItem();
		httpUrl.setHostSuffix(segments[0]);
		if(segments.length > 1)
		{
			String pathPrefix = segments[1];
			int qstMarkIdx = pathPrefix.indexOf('?');
			if(qstMarkIdx >= 0)
			{
				httpUrl.setUriPrefix(pathPrefix.substring(0, qstMarkIdx));
				if(qstMarkIdx + 1 < pathPrefix.length())
				{
					httpUrl.setParamsPrefix(pathPrefix.substring(qstMarkIdx + 1));
				}
			}
			else
			{
				httpUrl.setUriPrefix(pathPrefix);
			}
		}
		((Flavor)objectStack.getFirst()).getFlavorItems().add(httpUrl);
	}
	
	/**
	 * Entry point for one service: the service is pushed so that each service element parsed from
	 * the nested tag is added to it, then popped and returned.
	 */
	public Service createAndParseService(String srvName, BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		Service service = cFactory.createService();
		service.setName(srvName);
		objectStack.addFirst(service);
		f.parse(in, this, SRV_ELEMENTS_TAG_NAME);
		objectStack.removeFirst();
		return service;
	}

	/**
	 * All fields are read before any early return, so the stream stays in step when an element is
	 * skipped.
	 */
	private void parseServiceElement(BufferedReader in, XMLFormatter f) throws ImportExportException
	{
		List lists = PrimitiveList.createListOfBasicObjects();
		BasicObject.parseListValue((PrimitiveList)lists, in, f, SRV_LISTS_TAG_NAME);
		final InitiatingSide initSide = resolveInitSide(BasicObject.parseIntValue(in, f, "direction"));
		String protocolName = BasicObject.parseStringValue(in, f, "protocol_name");
		
		// Removed protocols, including old names dropped by handleProtocol, make the element be
		// skipped entirely.
		if(removedProtocols.contains(protocolName)) return;
		
		if(renamedProtocols.containsKey(protocolName))
		{
			protocolName = (String)renamedProtocols.get(protocolName);
		}
		
		// A protocol that is not found is only logged; the element is still created with no
		// protocol.
		Protocol protocol = classCfg.getProtocolList().findByName(protocolName);
		Service srv = (Service)objectStack.getFirst();
		if(protocol == null)
		{
			logcat.warn("Cannot create reference to protocl " + protocolName + " from service " +
					srv.getName() + ". Reason: protocol not found");
		}
		ServiceElement element = cFactory.createServiceElement();
		element.setProtocol(protocol);
		element.setInitiatingSide(initSide);
		// With no list names, a single element covers the service; otherwise only per-list copies
		// are added.
		if(lists.size() == 0)
		{
			srv.getServiceElements().add(element);
		}
		else
		{
			associateServiceWithZonesAndflavors(lists, srv, element);
		}
	}

	/**
	 * Adds one copy of the element for each list name, linked to the zone of that name if there is
	 * one, else to the flavor of that name, which may not be found.
	 */
	private void associateServiceWithZonesAndflavors(List lists, Service srv, ServiceElement element)
	{
		Iterator iter = lists.iterator();
		while(iter.hasNext())
		{
			String listName = (String)iter.next();
			element = EcoreUtil.copy(element);
			Zone zone = (Zone)classCfg.getZoneList().findByName(listName);
			if(zone != null)
			{
				element.setZone(zone);
			}
			else
			{
				associateServiceElementWithFlavor(element, listName);
			}
			srv.getServiceElements().add(element);
		}
	}

	/**
	 * SMTP and RTSP elements cannot use an HTTP URL flavor, so they get a host-name copy of it; a
	 * new copy is made and listed on every such call.
	 */
	private void associateServiceElementWithFlavor(ServiceElement element, String listName)
	{
		Flavor flavor = (Flavor)classCfg.getFlavorList().findByName(listName);
		// the protocol may be missing; such elements are still kept
		String protocolName = element.getProtocol() != null ? element.getProtocol().getName() : null;
		boolean isSMTP = PROTOCOL_NAME_SMTP.equals(protocolName);
		boolean isRTSP = PROTOCOL_NAME_RTSP.equals(protocolName);
		if(flavor != null && (isSMTP || isRTSP))
		{
			final FlavorType type = isSMTP ? 
					FlavorType.SMTP_HOST_NAME_LITERAL : FlavorType.RTSP_HOST_NAME_LITERAL;
					
			flavor = copyFlavorToType(flavor, type);
		}
		element.setFlavor(flavor);
	}
	
	/**
	 * Copies only the host suffix of each item, for example flavor "News" for SMTP gives
	 * "News-SMTP"; URI and params prefixes are not carried over. The source items must be HTTP URL
	 * items, as parseFlavor creates.
	 */
	private Flavor copyFlavorToType(Flavor httpFlavor, FlavorType type)
	{
		String nameSuffix = 
			(type == FlavorType.SMTP_HOST_NAME_LITERAL) ? "-SMTP" : "-RTSP";

		Flavor flavor = cFactory.createFlavor();
		flavor.setFlavorType(type);
		flavor.setName(httpFlavor.getName() + nameSuffix);
		addFlavorAndSetIndex(flavor);

		Iterator iter = httpFlavor.getFlavorItems().iterator();
		while(iter.hasNext())
		{
			HttpUrlFlavorItem httpUrlItem = (HttpUrlFlavorItem)iter.next();
			HostNameFlavorItem hostNameItem = (HostNameFlavorItem)cFactory.createFlavorItem(type);
			hostNameItem.setHostSuffix(httpUrlItem.getHostSuffix());
			flavor.getFlavorItems().add(hostNameItem);
		}
		
		return flavor;
	}

	/**
	 * 0 gives network side, 1 gives subscriber side, and any other code gives either side.
	 */
	private InitiatingSide resolveInitSide(int initSideCode)
	{
		switch(initSideCode)
		{
			case NETWORK_INIT_FLOW:
				return InitiatingSide.NETWORK_SIDE_LITERAL;
			case SUBSCRIBER_INIT_FLOW:
				return InitiatingSide.SUBSCRIBER_SIDE_LITERAL;
		}
		return InitiatingSide.EITHER_SIDE_LITERAL;
	}

	public ClassificationConfiguration getClassCfg()
	{
		return classCfg;
	}
	
	/**
	 * Used for flattened lists below format 29: before each element is created, the value just
	 * ahead of it is read as that element's list type.
	 */
	private TypedElementFactory createFactoryForOldLists(final XMLFormatter f, final BufferedReader in)
	{
		final ClassificationMutator mutator = this;
		return new TypedElementFactory()
		{
			public Object newInstance()
			{
				try
				{
					// newInstance cannot throw a checked exception, so a read failure is wrapped
					// in a RuntimeException.
					setCurrentListType(f.parseValue(in).toString());
				}
				catch (ImportExportException e)
				{
					throw new RuntimeException(e);
				}
				return mutator;
			}			
		};
	}

	public String getCurrentListType()
	{
		return currentListType;
	}

	public void setCurrentListType(String currentListType)
	{
		this.currentListType = currentListType;
	}
	
}
