package com.lorsaza.management.radiusproxy.theorem.radserver.examples.authserver;

import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;
import com.lorsaza.management.radiusproxy.theorem.radserver.AttributeList;
import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;

import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Test server and helpers that build the attribute lists for session commands sent as CoA or
 * Disconnect requests.
 */
public class ScmpRadiusServer extends ServerWithCoA{

	/**
	 * Every command value is this prefix plus a verb, for example "subscriber:command=provSess".
	 */
	public static final String COMMAND_AV_PAIR_PREFIX = "subscriber:command=";
	public static final String DISESTABLISH_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "disestablish";
	public static final String KEEPALIVE_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "keepalive"; 	
	public static final String UPDATE_SESSION_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "updateSess"; 	
	public static final String PROVISION_SESSION_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "provSess";
	public static final String ESTABLISH_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "establish";
	public static final String QUERY_BY_SESSION_ID_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "queryBySessionId"; 	
	public static final String SEND_ACCT_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "sendAcct"; 
	public static final String QUERY_BY_ID_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "queryByIdentity";
	public static final String ACTIVATE_SERVICE_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "activate-policy";
	public static final String DEACTIVATE_SERVICE_COMMAND_AV_PAIR_VAL = COMMAND_AV_PAIR_PREFIX + "deactivate-policy";
	
	public static final String PROTOCOL_VER_AV_PAIR_PREFIX = "epd:protocolVersion=";
	public static final String KEEP_ALIVE_INTERVAL_AV_PAIR_PREFIX = "epd:keepalivePeriod=";
	public static final String REMOVE_OWNER_AV_PAIR_PREFIX = "epd:informOwnerOnPull=";
	public static final String PEER_MODE_AV_PAIR_PREFIX = "epd:peerMode=";	
	public static final String ERROR_CAUSE_AV_PAIR_PREFIX = "epd:error-cause=";
	public static final String SESSION_GUID_AV_PAIR_PREFIX = "session-guid=";	
	public static final String SERVICE_NAME_AV_PAIR_PREFIX = "subscriber:policy-name=";
	public static final String SERVICE_MONITOR_AV_PAIR_PREFIX = "subscriber:service-monitor=";
	
	public static final String NOTIFY_CHANGE_AV_PAIR_PREFIX = "epd:notifyChanges=";
	public static final String ACCT_FLOWS_AV_PAIR_PREFIX = "epd:acct-flows=";
  
	// attributes
	/**
	* This attribute is used to carry error information if applicable, on the
	* wire it is a 4 octet field where each octet is one of the octets
	* of the error number.
	*/
	public static final byte RADIUS_ATTR_ERROR_CAUSE = 101;

	/** Error Causes - v1 */
	public static final int ERROR_CAUSE_ALL_OK = 0;
	/**
	 * Version 1 codes are not in numeric order; the mapping in createErrorCause pairs each with
	 * its version 2 code.
	 */
	public static final int ERROR_CAUSE_NOT_CONNECTED = 1004;
	public static final int ERROR_CAUSE_SESSION_ALREADY_EXISTS = 1001;
	public static final int ERROR_CAUSE_INVALID_ARGUMENT = 1002;
	public static final int ERROR_CAUSE_FAILED_TO_CREATE_SUB_ID = 1003;
	public static final int ERROR_CAUSE_INSUFFICIANT_IDENTITY = 1005;
	/** Error Causes - v1 - 400 - 599 range */
	public static final int ERROR_CAUSE_MISSING_ATTRIBUTES = 402;
	public static final int ERROR_CAUSE_GENERAL_FAILURE = 404;
	public static final int ERROR_CAUSE_SESSION_NOT_FOUND = 503;
	public static final int ERROR_CAUSE_CAPACITY_EXCEEDED = 506;

	/** Error Causes - v2 - 0 - 5 range */
	public static final int EPD_ERROR_CAUSE_ALL_OK = 0;	
	/**
	 * Version 2 codes, passed to createErrorCause and translated there for version 1.
	 */
	public static final int EPD_ERROR_CAUSE_NOT_CONNECTED = 4;
	public static final int EPD_ERROR_CAUSE_SESSION_ALREADY_EXISTS = 1;
	public static final int EPD_ERROR_CAUSE_INVALID_ARGUMENT = 2;
	public static final int EPD_ERROR_CAUSE_FAILED_TO_CREATE_SUB_ID = 3;
	public static final int EPD_ERROR_CAUSE_INSUFFICIANT_IDENTITY = 5;
	/** Error Causes - v2 - 6 - 10 range */
	public static final int EPD_ERROR_CAUSE_MISSING_ATTRIBUTES = 6;
	public static final int EPD_ERROR_CAUSE_INVALID_REQUEST = 7;
	public static final int EPD_ERROR_CAUSE_SESSION_NOT_FOUND  = 8;
	public static final int EPD_ERROR_CAUSE_CAPACITY_EXCEEDED = 9;
	public static final int EPD_ERROR_CAUSE_INTERNAL_ERROR = 10;	

	// logger
	private static Logger logcat = Logger.getLogger(ScmpRadiusServer.class);

	public ScmpRadiusServer() {
		super();
	}

	public ScmpRadiusServer(ServerWithCoaListener l) {
		super(l);
	}

	/**
	 * Wraps text in vendor 9, sub-attribute 1, the form read back by getCiscoAvPairValueByPrefix.
	 */
	public static Attribute createCiscoAvPair(String text) {
		VendorSpecific vs = new VendorSpecific(9 /* cisco vendor ID */);
		vs.addAttribute(1 /* Cisco AV pair */, text);
		return vs.getAttribute();
	}

	/**
	* Create a NAS-IP-Address attribute with the local host address value.
	*/
	public static Attribute createLocalNasIpAddr() {
		// Uses localHost from the superclass, so the reply carries that host's address bytes.
		return new Attribute(4,localHost.getAddress());
	}

	/**
	* Returns an error code attribute for protocol version 1.0.
	* Since there is no predefined attribute for error code, a tag
	* of 101 is used and the value is an octet-string of 4 values
	* of the 32-bit ERROR_CAUSE value.
	* @param error the EPD_ERROR_CAUSE_* value.
	* @return error code attribute.
	*/
	public static Attribute createErrorCause(int error) {
		return createErrorCause(error, 1.0);
	}

	/**
	* Returns an error code attribute.
	* Since there is no predefined attribute for error code, a tag
	* of 101 is used and the value is an octet-string of 4 values
	* of the 32-bit ERROR_CAUSE value.
	* This function supports protocol version 1.0 & 2.0.
	* In version 1.0, <code>error</code> translated according to ERROR_CAUSE_* values.
	* In version 2.0, <code>error</code> sent as is in a Cisco AV pair.
	* @param error the EPD_ERROR_CAUSE_* value.
	* @param version radius version.
	* @return error code attribute, or null for an unsupported version.
	*/
	public static Attribute createErrorCause(int error, double version) {
		// Exact double comparison, so only the literals 1.0 and 2.0 match; any other version
		// yields null.
		if (version == 1.0) {
			switch (error) {
				case EPD_ERROR_CAUSE_ALL_OK :
					error = ERROR_CAUSE_ALL_OK;
					break;
				case EPD_ERROR_CAUSE_NOT_CONNECTED :
					error = ERROR_CAUSE_NOT_CONNECTED;
					break;
				case EPD_ERROR_CAUSE_SESSION_ALREADY_EXISTS :
					error = ERROR_CAUSE_SESSION_ALREADY_EXISTS;
					break;
				case EPD_ERROR_CAUSE_INVALID_ARGUMENT :
					error = ERROR_CAUSE_INVALID_ARGUMENT;
					break;
				case EPD_ERROR_CAUSE_FAILED_TO_CREATE_SUB_ID :
					error = ERROR_CAUSE_FAILED_TO_CREATE_SUB_ID;
					break;
				case EPD_ERROR_CAUSE_INSUFFICIANT_IDENTITY :
					error = ERROR_CAUSE_INSUFFICIANT_IDENTITY;
					break;
				case EPD_ERROR_CAUSE_MISSING_ATTRIBUTES :
					error = ERROR_CAUSE_MISSING_ATTRIBUTES;
					break;
				case EPD_ERROR_CAUSE_SESSION_NOT_FOUND :
					error = ERROR_CAUSE_SESSION_NOT_FOUND;
					break;
				case EPD_ERROR_CAUSE_CAPACITY_EXCEEDED :
					error = ERROR_CAUSE_CAPACITY_EXCEEDED;
					break;
				case EPD_ERROR_CAUSE_INVALID_REQUEST :
				case EPD_ERROR_CAUSE_INTERNAL_ERROR :
					error = ERROR_CAUSE_GENERAL_FAILURE;
					break;
				// A code with no mapping is sent unchanged.
				default :
					break;
			}	
			// Big-endian 4-byte encoding; 404 becomes 00 00 01 94.
			byte err[] = new byte[4];
			err[0] = (byte)((error & 0xFF000000) >> 24);
			err[1] = (byte)((error & 0xFF0000) >> 16);
			err[2] = (byte)((error & 0xFF00) >> 8);
			err[3] = (byte)(error & 0xFF);
			return new Attribute(RADIUS_ATTR_ERROR_CAUSE,err); 
		} else if (version == 2.0) {
			// Version 2 sends the untranslated number as text, for example "epd:error-cause=8".
			return createCiscoAvPair(ScmpRadiusServer.ERROR_CAUSE_AV_PAIR_PREFIX + error);
		} else {
			return null;
		}
	}

	/**
	* Get an attribute data value (Return "null" if not found).
	* @param attrs attribute array
	* @param code attribute code
	* @return attribute data object
	*/
	public static byte[] getAttributeDataByCode(Attribute[] attrs, int code) {
		// A null array gives null, as does no match; only the first attribute with the tag is
		// returned.
		if (attrs == null) {
			return null;
		}
	
		for (int i=0; i < attrs.length; i++) {
			if (attrs[i].getTag() == code) {
				return attrs[i].getAttributeData();
			}
		}
		return null;
	}

	/**
	* Get a specific cisco AV-Pair value (Return "null" if not found).
	* @param attrs attribute array
	* @param prefix the prefix of the AV-Pair key
	* @return the AV-Pair value following the prefix
	*/
	public static String getCiscoAvPairValueByPrefix(Attribute[] attrs, String prefix) {
		if (attrs == null) {
			return null;
		}
	
		for (int i=0; i < attrs.length; i++) {
			if (attrs[i].getTag() == 26 /* Vendor-Specific */ && attrs[i].getVendorID() == 9 /* cisco vendor ID */ && attrs[i].getTunnelTagFromData() == 1 /* Cisco AV pair */) {
			
				// skip the vendor ID, vendor type and vendor length octets
				String data = new String(attrs[i].getAttributeData(), 6, attrs[i].getDataLength() - 6);
								
				// Only the first AV pair that starts with the prefix is used; its remainder may be
				// empty.
				if ((prefix.length() <= data.length()) && (prefix.compareTo(data.substring(0, prefix.length())) == 0)) {
					return data.substring(prefix.length());
				}
			}
		}
		return null;
	}

	/**
	* Returns the attributes as a string.
	* @param attribute attribute array
	* @return attribute string data object
	*/
	public static String attributesToString(Attribute[] attribute) {
		AttributeList list = new AttributeList(attribute);
		return list.toString();
	}

	/**
	* Creates a query response.
	* @param guid the subscriber session GUID
	* @param ip Subscriber Framed IP address
	* @param mask Subscriber Framed Netmask
	* @param packageId The Service Package ID
	* @param monitor The Service Monitor applied to this Subscriber
	* @param userName Subscriber UserName
	* @param nasPortId the NAS port ID
	* @param callingStationId the subscribers MAC address
	* @return Attribute list, ready for serialization.
	*/
	public static AttributeList createQueryResponse(String guid, byte[] ip, byte[] mask,	String packageId, String monitor, String userName, String nasPortId, String callingStationId) {
		// Every builder starts from createBasicResponse, so NAS-IP-Address is always first; null
		// arguments are left out.
		AttributeList retList = createBasicResponse();
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));
		}
		if (ip != null) {
			retList.addAttribute(new Attribute(8 /* Framed-IP-Address */, ip));
		}
		if (mask != null) {
			retList.addAttribute(new Attribute(9 /* Framed-IP-Netmask */, mask));
		}
		if (packageId != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_NAME_AV_PAIR_PREFIX + packageId));
		}
		if (monitor != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_MONITOR_AV_PAIR_PREFIX + monitor));
		}
		if (userName != null) {
			retList.addAttribute(new Attribute(1 /* User-Name */, userName.getBytes()));
		}
		if (nasPortId != null) {
			retList.addAttribute(new Attribute(87 /* NAS-Port-Id */, nasPortId.getBytes()));
		}
		if (callingStationId != null) {
			retList.addAttribute(new Attribute(31 /* Calling-Station-Id */, callingStationId.getBytes()));
		}
	
		return retList;
	}

	/***
	* Create an Provisiong Session built attribute list
	* @param guid the subscriber session GUID
	* @param ip Subscriber Framed IP address
	* @param mask Subscriber Framed Netmask
	* @param packageId The Service Package ID
	* @param monitor The Service Monitor applied to this Subscriber
	* @param userName Subscriber UserName
	* @param nasPortId the NAS port ID
	* @param callingStationId the subscribers MAC address
	* @return Attribute list, ready for serialization.
	*/
	public static AttributeList createProvisionSession(String guid, byte[] ip, byte[] mask, String packageId, String monitor, String userName, String nasPortId, String callingStationId) {
		AttributeList retList = createBasicResponse();
		// The command pair comes right after NAS-IP-Address and before the session identifiers.
		retList.addAttribute(createCiscoAvPair(PROVISION_SESSION_COMMAND_AV_PAIR_VAL));
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));
		}
		if (ip != null) {
			retList.addAttribute(new Attribute(8 /* Framed-IP-Address */, ip));
		}
		if (mask != null) {
			retList.addAttribute(new Attribute(9 /* Framed-IP-Netmask */, mask));
		}
		if (packageId != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_NAME_AV_PAIR_PREFIX + packageId));
		}
		if (monitor != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_MONITOR_AV_PAIR_PREFIX + monitor));
		}
		if (userName != null) {
			retList.addAttribute(new Attribute(1 /* User-Name */, userName.getBytes()));
		}
		if (nasPortId != null) {
			retList.addAttribute(new Attribute(87 /* NAS-Port-Id */, nasPortId.getBytes()));
		}
		if (callingStationId != null) {
			retList.addAttribute(new Attribute(31 /* Calling-Station-Id */, callingStationId.getBytes()));
		}
	
		return retList;
	}

	/***
	* Create an Update Session built attribute list
	* @param guid the subscriber session GUID
	* @param ip Subscriber Framed IP address
	* @param mask Subscriber Framed Netmask
	* @param packageId The Service Package ID
	* @param monitor The Service Monitor applied to this Subscriber
	* @param userName Subscriber UserName
	* @param nasPortId the NAS port ID
	* @param callingStationId the subscribers MAC address
	* @return Attribute list, ready for serialization.
	*/
	public static AttributeList createUpdateSession(String guid, byte[] ip,	byte[] mask, String packageId, String monitor, String userName, String nasPortId, String callingStationId) {
		AttributeList retList = createBasicResponse();
		retList.addAttribute(createCiscoAvPair(UPDATE_SESSION_COMMAND_AV_PAIR_VAL));
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));
		}
		if (ip != null) {
			retList.addAttribute(new Attribute(8 /* Framed-IP-Address */, ip));
		}
		if (mask != null) {
			retList.addAttribute(new Attribute(9 /* Framed-IP-Netmask */, mask));
		}
		if (packageId != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_NAME_AV_PAIR_PREFIX + packageId));
		}
		if (monitor != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_MONITOR_AV_PAIR_PREFIX + monitor));
		}
		if (userName != null) {
			retList.addAttribute(new Attribute(1 /* User-Name */, userName.getBytes()));
		}
		if (nasPortId != null) {
			retList.addAttribute(new Attribute(87 /* NAS-Port-Id */, nasPortId.getBytes()));
		}
		if (callingStationId != null) {
			retList.addAttribute(new Attribute(31 /* Calling-Station-Id */, callingStationId.getBytes()));
		}
	
		return retList;
	}

	/***
	* Create an activate service method built attribute list
	* @param guid the subscriber session GUID
	* @param packageId The Service Package ID
	* @param monitor The Service Monitor applied to this Subscriber
	* @param userName Subscriber UserName
	* @param nasPortId the NAS port ID
	* @param callingStationId the subscribers MAC address
	* @return Attribute list, ready for serialization.
	*/
	public static AttributeList createActivateService(String guid, String packageId, String monitor, String userName,	String nasPortId, String callingStationId) {
		AttributeList retList = createBasicResponse();
		retList.addAttribute(createCiscoAvPair(ACTIVATE_SERVICE_COMMAND_AV_PAIR_VAL));
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));
		}
		if (packageId != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_NAME_AV_PAIR_PREFIX + packageId));
		}
		if (monitor != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_MONITOR_AV_PAIR_PREFIX + monitor));
		}
		if (userName != null) {
			retList.addAttribute(new Attribute(1 /* User-Name */, userName.getBytes()));
		}
		if (nasPortId != null) {
			retList.addAttribute(new Attribute(87 /* NAS-Port-Id */, nasPortId.getBytes()));
		}
		if (callingStationId != null) {
			retList.addAttribute(new Attribute(31 /* Calling-Station-Id */, callingStationId.getBytes()));
		}
	
		return retList;
	}

	/***
	* Create an deactivate service method built attribute list
	* @param guid the subscriber session GUID
	* @param packageId The Service Package ID
	* @param monitor The Service Monitor applied to this Subscriber
	* @param userName Subscriber UserName
	* @param nasPortId the NAS port ID
	* @param callingStationId the subscribers MAC address
	* @return Attribute list, ready for serialization.
	*/
	public static AttributeList createDeactivateService(String guid,	String packageId, String monitor, String userName, String nasPortId, String callingStationId) {
		AttributeList retList = createBasicResponse();
		retList.addAttribute(createCiscoAvPair(DEACTIVATE_SERVICE_COMMAND_AV_PAIR_VAL));
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));
		}
		if (packageId != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_NAME_AV_PAIR_PREFIX + packageId));
		}
		if (monitor != null) {
			retList.addAttribute(createCiscoAvPair(SERVICE_MONITOR_AV_PAIR_PREFIX + monitor));
		}
		if (userName != null) {
			retList.addAttribute(new Attribute(1 /* User-Name */, userName.getBytes()));
		}
		if (nasPortId != null) {
			retList.addAttribute(new Attribute(87 /* NAS-Port-Id */, nasPortId.getBytes()));
		}
		if (callingStationId != null) {
			retList.addAttribute(new Attribute(31 /* Calling-Station-Id */, callingStationId.getBytes()));
		}
	
		return retList;
	}

	/***
	* Create an Remove Session method built attribute list
	* @param guid the subscriber session GUID
	* @param ip Subscriber Framed IP address
	* @param mask Subscriber Framed Netmask
	* @param userName Subscriber UserName
	* @param nasPortId the NAS port ID
	* @param callingStationId the subscribers MAC address
	* @return Attribute list, ready for serialization.
	*/
	public static AttributeList createRemoveSession(String guid, byte[] ip,	byte[] mask, String userName, String nasPortId, String callingStationId) {
		// Unlike the other builders this adds no command pair.
		AttributeList retList = createBasicResponse();
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));
		}
		if (ip != null) {
			retList.addAttribute(new Attribute(8 /* Framed-IP-Address */, ip));
		}
		if (mask != null) {
			retList.addAttribute(new Attribute(9 /* Framed-IP-Netmask */, mask));
		}
		if (userName != null) {
			retList.addAttribute(new Attribute(1 /* User-Name */, userName.getBytes()));
		}
		if (nasPortId != null) {
			retList.addAttribute(new Attribute(87 /* NAS-Port-Id */, nasPortId.getBytes()));
		}
		if (callingStationId != null) {
			retList.addAttribute(new Attribute(31 /* Calling-Station-Id */, callingStationId.getBytes()));
		}
	
		return retList;
	}

	/***
	* Create an Establish Peering method built attribute list
	*/
	public static AttributeList createEstablishPeeringResponse(int keepalive, double version) {
		AttributeList retList = createBasicResponse();
		retList.addAttribute(createCiscoAvPair(KEEP_ALIVE_INTERVAL_AV_PAIR_PREFIX + keepalive));
		// The version is appended as a double, so 2.0 is sent as "2.0".
		retList.addAttribute(createCiscoAvPair(PROTOCOL_VER_AV_PAIR_PREFIX + version));
		return retList;
	}

	/***
	* Create an Keep Alive method built attribute list
	*/
	public static AttributeList createKeepAliveResponse() {
		return createBasicResponse();
	}

	/***
	* Create an Send Acct method built attribute list
	*/
	public static AttributeList createSendAcctResponse(String guid) {
		AttributeList retList = createBasicResponse();
		if (guid != null) {
			retList.addAttribute(createCiscoAvPair(SESSION_GUID_AV_PAIR_PREFIX + guid));			
		}
		return retList;
	}

	/***
	* Create a basic response built attribute list
	*/
	public static AttributeList createBasicResponse() {
		// Base of every reply: only the local NAS-IP-Address.
		AttributeList retList = new AttributeList();
		retList.addAttribute(createLocalNasIpAddr());
		return retList;
	}

	public static void main(String[] args) throws Exception {
		boolean isConnected = false;
		ScmpRadiusServer server = null;
		ScmpRadiusServerListener listener = new ScmpRadiusServerListener();
		server = new ScmpRadiusServer(listener);
		server.logEnabled = false;
		listener.printDebug = false;
		// args[0] is the client host and args[1] its shared secret; requests go to port 3799.
		server.addClient("test", InetAddress.getByName(args[0]), 3799, args[1]);
		server.localAcctPort = 1813;
		server.localAuthPort = 1812;
		server.start();

		ScmpSubscriber s = listener.createScmpSubscriber();
		s.guid = "1234567890abcdef";
		s.ip = s.byteArrayToInt(new byte[]{2,3,4,5});
		s.packageId = "2";
		s.userName = "testuser";
		listener.addSubscriber(s);

		long timeout = 30l;
		long cnt = timeout;		
		// Polls once a second for up to 30 seconds before giving up.
		while (!listener.isConnected() && cnt > 0) {
			Thread.sleep(1000l);
			cnt--;
		}
		if (listener.isConnected()) {
			int errorCnt;
			// Optional args[2] gives the subscriber count (default 50) and args[3] the GUID
			// prefix.
			long numOfSubs = ((args.length >= 3) ? Long.parseLong(args[2]) : 50);
			long start, end, delta;
			start = System.currentTimeMillis();

			errorCnt = 0;
			String prefix = ((args.length >= 4) ? args[3] : "1234567890");
			for (int i = 0; i < numOfSubs; i++) {
				// IP is 10.x.y.z from the index, so indexes repeat after 16,777,216; i = 300 gives
				// 10.0.1.44.
				AttributeList list = createProvisionSession(createGuid(prefix, i),
						new byte[]{10, (byte)((i / 65536) % 256), (byte)((i / 256) % 256), (byte)(i % 256)}, 
						null,
						"2",
						null,
						"sub" + i,
						null,
						null);

				AttributeList retList = server.sendCoA(list, "test");

				if (isError(retList)) {
					errorCnt++;
					logcat.error("An error occured " + i + " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
			}
			end = System.currentTimeMillis();
			// A 1 ms floor keeps the rate division from dividing by zero.
			delta = (end == start) ? 1 : (end - start);
			System.out.println("logged in " + numOfSubs + " within " + delta / 1000l + " seconds (" + errorCnt + " errors)");
			System.out.println("rate is " + (numOfSubs * 1000l / delta) + " operations per seconds");
			System.out.println("got " + listener.sendAcctCnt + " accounting messages");
			Thread.sleep(1000l);
			System.out.println("got " + listener.sendAcctCnt + " accounting messages after another second");		
	
			errorCnt = 0;		
			start = System.currentTimeMillis();
			for (int i = 0; i < numOfSubs; i++) {
				// Removes the same GUIDs and IPs provisioned above, so the prefix and count have
				// to match.
				AttributeList list = createRemoveSession(
						createGuid(prefix, i),
						new byte[]{10, (byte)((i / 65536) % 256), (byte)((i / 256) % 256), (byte)(i % 256)}, 
						null,
						"sub" + i,
						null,
						null);

				AttributeList retList = server.sendDM(list, "test");

				if (isError(retList)) {
					errorCnt++;
					logcat.error("An error occured " + i + " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
			}
			end = System.currentTimeMillis();
			delta = (end == start) ? 1 : (end - start);
			System.out.println("logged out " + numOfSubs + " within " + delta / 1000l + " seconds (" + errorCnt + " errors)");		
			System.out.println("rate is " + (numOfSubs * 1000l / delta) + " operations per seconds");			
			System.out.println("got " + listener.sendAcctCnt + "accounting messages");
			Thread.sleep(1000l);		
			System.out.println("got " + listener.sendAcctCnt + "accounting messages after another second");
			
			Thread.sleep(1000l);		
		} else {
			logcat.error("not connected - aborting !!!!");
		}
		logcat.info("stopping !!!!");
		server.stop();
		logcat.info("BYE !!!!");
	}


	// Builds a 16 character GUID from the prefix and the zero-padded hex number
	private static String createGuid(String prefix,int num) {
		String guid = prefix;
		// Result is always 16 characters: prefix "1234567890" with num 26 gives
		// "123456789000001a". Null when the prefix fills all 16 characters or the hex number does
		// not fit.
		int numLen = 16 - prefix.length();
		if (numLen <= 0) {
			return null;
		}
		String numStr = Integer.toHexString(num);
		int padLen = numLen - numStr.length();
		if (padLen < 0) {
			return null;
		}
		for (int i = 0; i < padLen; i++) {
			numStr = "0" + numStr;
		}
		return prefix + numStr;
	}

	/**
	 * A reply counts as an error when it has either form of error cause, whatever its value,
	 * including all-OK.
	 */
	static boolean isError(AttributeList list) {
		byte[] errorV1 = getAttributeDataByCode(list.getAttributes(), RADIUS_ATTR_ERROR_CAUSE);
		String errorV2 = getCiscoAvPairValueByPrefix(list.getAttributes(), ERROR_CAUSE_AV_PAIR_PREFIX);
		return (errorV1 != null) || (errorV2 != null);
	}

	/**
	 * Reads until a newline; end of input returns -1, which never matches, so the loop does not
	 * end.
	 */
	static void waitForEnter() throws Exception {
		    System.out.println("Hit Enter");
		    while(System.in.read() != '\n');
		    System.out.println("got enter");
	}

}
