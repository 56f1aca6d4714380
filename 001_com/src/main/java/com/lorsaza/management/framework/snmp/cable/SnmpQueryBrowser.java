/*
 * Queries one CMTS over SNMP to find which upstream and downstream channel each cable modem's
 * service flows use, and to list registered modem MACs. A modem MAC is turned into a
 * dotted-decimal OID suffix. The ifIndex column is then walked under that suffix to get each
 * service flow's MAC domain and id. The flows' channel-set ids and directions are fetched with
 * GETs and resolved through the up and down channel maps the caller installs. All query helpers
 * share one Snmp session, recreate it when it is null, and pause for the configured bulk interval
 * after table walks and batched sends, while bounded timestamp-keyed logs of request sizes and
 * errors feed the statistics reports.
 */
package com.lorsaza.management.framework.snmp.cable;

import com.lorsaza.management.leg.ipdr.IPDRLegMBean;
import com.lanravo.vlink.device.DeviceQueryObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpQueryBrowser implements Runnable {
	
	/**
	 * Device address used only in log text and as the first part of each mapping string built by
	 * the batch and subscriber queries.
	 */
	private String deviceIp = null; 
	/**
	 * Package ID for this type is the class name; the constructors append the device IP.
	 */
	private String packageID = SnmpQueryBrowser.class.getCanonicalName();
	/**
	 * Both public constructors replace this with a logger named after the per-device package ID,
	 * so each device logs under its own category.
	 */
	private Logger logcat = Logger.getLogger(this.packageID);
	/**
	 * Indexes into the two-element [up, down] array returned by getBGAssociation(String); the
	 * batch variant uses literal 0 and 1 in the same roles.
	 */
	public static int UPSTREAM_MAPPING = 0 ;
	public static int DOWNSTREAM_MAPPING = 1 ;
	/**
	 * Column positions in the rows the query helpers build. snmpGetTable stores the value at
	 * OID_INDEX and the OID at BINDING_INDEX, while get and getBulk store the OID at OID_INDEX and
	 * the value at BINDING_INDEX; callers index rows accordingly.
	 */
	public static final int OID_INDEX = 0;
	public static final int BINDING_INDEX = 1;
	/**
	 * A direction reply equal to this string counts as upstream; any other reply is treated as
	 * downstream.
	 */
	private String UPSTREAM_DIRECTION = "2";
	
	/**
	 * The three constants ending in a dot are completed with a MAC suffix or a "macDomain.sfId"
	 * index before use; the registration-status column is walked as it stands.
	 */
	private static final String DOCS_QOS3_CMTS_IF_INDEX_OID = "1.3.6.1.4.1.4491.2.1.21.1.11.1.3." ;
	private static final String DOCS_QOS3_SERVICE_FLOW_CH_SET_ID = "1.3.6.1.4.1.4491.2.1.21.1.3.1.10."; 
	private static final String DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID = "1.3.6.1.4.1.4491.2.1.21.1.3.1.7.";
	private static final String DOCS_IF3_CMTS_CM_REG_STATUS_MAC_ADDR = "1.3.6.1.4.1.4491.2.1.20.1.3.1.2";
	/**
	 * Keyed by "macDomain_channelSetId" and holding the channel to report in place of the raw
	 * channel-set id; filled through the set and add methods below.
	 */
	private Map<String,String> upChannelsMapping = new HashMap<String,String>();
	private Map<String,String> downChannelsMapping= new HashMap<String,String>();
	private DeviceQueryObserver queryObserver = null;

	/**
	 * Keyed by System.currentTimeMillis(), so two entries in the same millisecond collapse into
	 * one; TreeMap ordering lets the oldest entry be dropped through firstKey().
	 */
	private TreeMap<Long,Integer> snmpStatistics =  new TreeMap<Long,Integer>();
	private TreeMap<Long,String> errorStatistics =  new TreeMap<Long,String>();
	/**
	 * Errors that callers flag as volatile, such as recreated sessions and empty walks, kept apart
	 * from the other error log and capped separately.
	 */
	private TreeMap<Long,String> volatileErrorStatistics =  new TreeMap<Long,String>();
	
	/**
	 * Put into a direction slot when no usable channel could be derived for that direction.
	 */
	private static final String NO_MAPPINGS = "-1";
	
	private CommunityTarget target = null;
	/**
	 * Shared by snmpGetTable, get and getBulk; it is null when construction failed, and each of
	 * those helpers creates a fresh one in that case before calling listen().
	 */
	private Snmp snmp;

	private boolean isDebug;
	
	/**
	 * Used only by main, which leaves target, observer and snmp unset and exercises only the MAC
	 * conversion.
	 */
	private SnmpQueryBrowser(){

	}
		
	public SnmpQueryBrowser(final String _deviceIP,
							final CommunityTarget _target,
							final DeviceQueryObserver _queryObserver){
		this.deviceIp = _deviceIP;
		this.target = _target;
		this.queryObserver = _queryObserver ;
		// Suffixing the device IP to the class name gives each browser its own logger category.
		this.packageID = packageID + "." + _deviceIP ;
		this.logcat = Logger.getLogger(this.packageID);
		// A failure here is only logged; snmp stays null until one of the query helpers recreates
		// it.
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
		} catch (IOException e) {
			logcat.info(_deviceIP +": Failed to create Snmp object",e);
		}
	}
	
	public SnmpQueryBrowser(final String _deviceIP,
							final CommunityTarget _target,
							final DeviceQueryObserver _queryObserver,
							boolean debug){
		this.deviceIp = _deviceIP;
		this.target = _target;
		this.queryObserver = _queryObserver ;
		// This flag enables the extra detail logging checked through isDebug(), whatever the
		// logger's own debug level is.
		this.isDebug = debug ;
		this.packageID = packageID + "." + _deviceIP ;
		this.logcat = Logger.getLogger(this.packageID);
		try {
			snmp = new Snmp(new DefaultUdpTransportMapping());
		} catch (IOException e) {
			logcat.info(_deviceIP +": Failed to create Snmp object",e);
		}
	}
	
	/**
	 * Empty body: running this object as a Runnable issues no queries; all work happens through
	 * the public query methods.
	 */
	public void run() {
	}
	
	/**
	 * Replaces the target used by every later query, including isDeviceJustStarted.
	 */
	public void setTarget(CommunityTarget target) {
		this.target = target;
	}

	/**
	 * The pakage ID
	 * @return package name for this object
	 */
	public String getSNMPQueryBrowserPackageId(){
		return this.packageID ;
	}

	/**
	 * Closes the observer's session before this object's own; each close is caught separately, so
	 * a failure in the first still lets the second run.
	 */
	public void stop() {

		try {
			queryObserver.getSnmp().close();
		} catch (IOException e) {
			logcat.warn("Unable to close QueryObserver's snmp. ",e);
		} catch (Exception e) {
			logcat.warn("Unable to close QueryObserver's snmp. ",e);
		}
		try {
			snmp.close();
		} catch (IOException e) {
			logcat.warn("Unable to close SnmpQueryBrowser's snmp. ",e);
		} catch (Exception e) {
			logcat.warn("Unable to close SnmpQueryBrowser's snmp. ",e);
		}
	}

	/**
	 * Delegates to the observer, passing the current target.
	 */
	public boolean isDeviceJustStarted(){
		return this.queryObserver.isDeviceJustUp(this.target);
	}
	
	/**
	 * Walks the ifIndex column under this modem's MAC suffix, where each row holds the MAC domain
	 * as its value and an OID ending in the service-flow id. For each flow one GET fetches the
	 * direction and one fetches the channel-set id, and the [up, down] slots are overwritten, so
	 * the last flow seen per direction wins. Returns null only when the walk returns null; a slot
	 * stays null when no flow of that direction answered.
	 */
	public String[] getBGAssociation(String cmMACid) {
		String[][] s =  snmpGetTable(this.target , new String[]{DOCS_QOS3_CMTS_IF_INDEX_OID + convertMacToInt(cmMACid)},DOCS_QOS3_CMTS_IF_INDEX_OID);
		if(s == null){
			logcat.error("Unable to get the CM BG association for the CM : "+cmMACid);
			return null;
		}
		addSnmpStatistics(s.length);
		String macDomain = "";
		String sfId = "";
		String[] mappings = new String[2];
		String[][] chSetIdarray =  (String[][])null;
		for(int i = 0 ;i <s.length ; i++){
			// The last OID arc is the service-flow id, e.g. an OID ending "0.160.255.12.34.56.7"
			// gives sfId "7".
			String[] sd = s[i][1].split("\\.");
			sfId = sd[sd.length -1 ];
			macDomain = s[i][0] ;

			boolean isUpStream = isUpStream(DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID + macDomain +'.'+sfId);
			chSetIdarray = snmpGet(this.target , DOCS_QOS3_SERVICE_FLOW_CH_SET_ID + macDomain +'.'+sfId , DOCS_QOS3_SERVICE_FLOW_CH_SET_ID);
			// A flow whose channel-set GET returned nothing is skipped without touching either
			// slot.
			if(chSetIdarray == null){
				continue;
			}
			if(isUpStream ){
				// Upstream uses the configured mapping for "macDomain_chSetId" when one exists,
				// otherwise the raw channel-set id itself.
				if(upChannelsMapping.get(macDomain + "_" + chSetIdarray[0][1]) != null){
					mappings[UPSTREAM_MAPPING] = upChannelsMapping.get(macDomain + "_" + chSetIdarray[0][1]);
				}else{
					mappings[UPSTREAM_MAPPING] = chSetIdarray[0][1];
				}
			} else {
				// Downstream uses only the configured mapping, and a missing one becomes
				// NO_MAPPINGS.
				mappings[DOWNSTREAM_MAPPING] = downChannelsMapping.get(macDomain + "_" + chSetIdarray[0][1]);
				if(mappings[DOWNSTREAM_MAPPING] == null && chSetIdarray[0][1] != null){
					mappings[DOWNSTREAM_MAPPING] = NO_MAPPINGS;
				}
			}
		}
		if(isDebug() || logcat.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append(" Getting CM BG association for CM :");
			sb.append(cmMACid);
			sb.append(" Mappings [up,down]: ");
			sb.append(Arrays.toString(mappings));
			logcat.debug(sb.toString());
		}
		return mappings;
	}
	
	/**
	 * Batch form that returns a map from each modem MAC, rebuilt in hex from the walked OID, to
	 * [up, down] strings of the form deviceIp_macDomain_channel or NO_MAPPINGS. It walks the
	 * ifIndex column for all MACs in one call, then sends batched GETs for channel-set ids and for
	 * directions, and joins the three results on the key "macDomain_sfId". Modems with no
	 * resolvable flow are absent from the map, and an empty map is returned when the walk or the
	 * channel-set step yields nothing.
	 */
	public HashMap<String, String[]> getBGAssociation(String[] cmMACid) {
		HashMap<String,String[]> mappings = new HashMap<String,String[]>();
		String[][] s = null ;
		List<String> downStreamDocsMapping = new ArrayList<String>();
		List<String> upStreamDocsMapping = new ArrayList<String>();
		try{
			s = snmpGetTable(this.target , convertMacToInt(cmMACid) , DOCS_QOS3_CMTS_IF_INDEX_OID);
			if(isDebug() || logcat.isDebugEnabled()) {
				logcat.debug(" Sending SNMP request for CMTSIfIndex");
			}
	    } catch(Exception e){
	    	StringBuilder sb = new StringBuilder("Failed to get response for the CM macs:"+ Arrays.toString(cmMACid)+e.getMessage());
	    	e.printStackTrace();
	    	logcat.error(sb.toString() ,e);
	    	addErrorStatistics(sb.toString(), e, false);
	    	List<String[]> list = new ArrayList<String[]>();
	    	for(int i = 0 ; i< cmMACid.length ; i++){
	    		try {
	    			String[][] ss = snmpGetTable(this.target , new String[]{DOCS_QOS3_CMTS_IF_INDEX_OID + convertMacToInt(cmMACid[i])} , DOCS_QOS3_CMTS_IF_INDEX_OID);
	    			if(ss!= null && ss.length > 0){
		    			for(int j = 0 ; j < ss.length ; j++){
		    				list.add(ss[j]);
		    			}
						addSnmpStatistics(ss.length);
	    			}
	    		} catch(Exception ex){
	    			sb = new StringBuilder("Failed to get response for the OID after single request for CM MAC:"+ cmMACid[i] +" CM MAC Array:" + Arrays.toString(cmMACid)+ex.getMessage());
	    	    	ex.printStackTrace();
	    	    	addErrorStatistics(sb.toString(), ex, false);
	    	    	logcat.error(sb.toString() ,ex);
	    	    	logcat.warn("Resetting SNMP object");
					try {
						this.snmp.close();
						this.snmp = new Snmp(new DefaultUdpTransportMapping());
					} catch(Exception excep){
						String str = new String("Error in closing SNMP connection, No new SNMP object is created.");
		    	    	logcat.error(str ,excep);
		    	    	addErrorStatistics(str, excep, true);
		    	    	excep.printStackTrace();
					}
	    		}
	    	}
	    	// Rows from the single walks are merged into the same [value, oid] shape the combined
	    	// walk returns.
	    	s = list.toArray(new String[list.size()][]);
	    }
		if(s == null || s.length ==0){
			logcat.error("Unable to get response for CMTSIfIndex" + DOCS_QOS3_CMTS_IF_INDEX_OID +"for device "+deviceIp);
			return mappings;
		}
		addSnmpStatistics(s.length);
		String macDomain = "";
		String sfId = "";
		// snmpmapp and isupoid are sized to the row count and stay aligned with s; slots for
		// skipped rows remain null, and getBulk ignores null entries.
		String[] snmpmapp = new String[s.length];
		StringBuilder sb ;
		HashMap<String,String> sfidtomac = new HashMap<String,String>();
		HashMap<String,String> sfidtochset = new HashMap<String,String>();
		String[] isupoid = new String[s.length];
		for(int i = 0 ;i <s.length ; i++){
			if(s[i][0] == null || s[i][1]== null)
				continue;
			String[] sd = s[i][1].split("\\.");
			sfId = sd[sd.length -1 ];
			macDomain = s[i][0] ;
			// Example: MAC domain value "5" and an OID whose suffix after the ifIndex prefix is
			// "0.160.255.12.34.56.7" give the key "5_7" mapped to "5_00a0ff0c2238".
			sfidtomac.put(macDomain + "_" +sfId , macDomain + "_" + convertIntToMAC(s[i][1]));
			snmpmapp[i] = DOCS_QOS3_SERVICE_FLOW_CH_SET_ID  + macDomain + "." + sfId ;
			isupoid[i] = DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID + macDomain +"."+sfId;
		}
		// Rows from getBulk are [oid, value], so the loop below reads the OID from column 0.
		s = getBulk(this.target , snmpmapp , DOCS_QOS3_SERVICE_FLOW_CH_SET_ID);
		if(isDebug() || logcat.isDebugEnabled()) {
			logcat.debug("Sending SNMP request for SFChset");
		}
		if(s == null || s.length == 0) {
			logcat.error("Unable to get response for DocsQos3ServiceFlowChSetId" + 
						DOCS_QOS3_SERVICE_FLOW_CH_SET_ID + "for device "+deviceIp);
			logcat.error("OID sent : " + Arrays.toString(snmpmapp));
			return mappings;
		}
		for(int i = 0 ;i <s.length ; i++){
			// The last two arcs of the returned OID rebuild the "macDomain_sfId" key that matches
			// the keys of sfidtomac and of the direction map.
			String[] sd = s[i][0].split("\\.");
			sfId = sd[sd.length -2 ] +"_"+sd[sd.length -1 ] ;
			sfidtochset.put(sfId  , s[i][1]);
			macDomain = sd[sd.length -2] ;
		}
		// Directions come in one more batched request; a flow missing from this map, or with no
		// channel-set reply, is skipped.
		HashMap<String,Boolean> isUpStreammap = isUpStream(isupoid);
		String key = "";
		String macid = "";
		String cmMac = "";
		Iterator<String> sfiter = sfidtomac.keySet().iterator();
		String[] arr = null ;
		while(sfiter.hasNext()){
			key = sfiter.next();
			macid = sfidtomac.get(key).split("_")[0];
			cmMac = sfidtomac.get(key).split("_")[1];
			// Service flows with no direction or channel-set reply are skipped, so a CM can be
			// missing from the result or have only one side set.
			if(!isUpStreammap.containsKey(key) || sfidtochset.get(key) == null){
				continue;
			}
			// Up slot. A configured mapping is recorded in upStreamDocsMapping, so a later flow of
			// the same modem with a raw channel id at or below 255 does not overwrite it.
			if(isUpStreammap.get(key)){				
				if(mappings.get(cmMac) == null){
					mappings.put(cmMac , new String[2]);
				}
				arr = mappings.get(cmMac);
				if(upChannelsMapping.get(macid + "_" + sfidtochset.get(key)) != null){
					arr[0] = deviceIp + '_' + macid +"_"+ upChannelsMapping.get(macid + "_" + sfidtochset.get(key));
					upStreamDocsMapping.add(cmMac);
					continue;
				}
				// Falls back to the raw channel-set id. A value that fails to parse leaves
				// channelId at 0 and so gives deviceIp_macDomain_0, and values above 255 give
				// NO_MAPPINGS. Example: chset "3" with no configured entry, deviceIp "dev" and MAC
				// domain "5" gives "dev_5_3".
				int channelId = 0 ;
				try{
					channelId = Integer.parseInt(sfidtochset.get(key).split("_")[0]);
				} catch(NumberFormatException e){
					logcat.error("Unable to convert up channelsetId to channelid "+ sfidtochset.get(key).split("_")[0]);
				}
				if(channelId <= 255 && !upStreamDocsMapping.contains(cmMac)){
					arr[0] = deviceIp + '_' + macid +"_"+ channelId;
				} else if(channelId > 255 ){
					if(isDebug() || logcat.isDebugEnabled()) {
						sb = new StringBuilder("  Unable to retrieve the upChannelMapping for MAC address :" + cmMac + 
								" adding SF id. Service flow :" + key + " channelset :"+sfidtochset.get(key));
						logcat.debug(sb.toString());
						logcat.debug("Available upChannelsetMapping : "+upChannelsMapping);
					}
					arr[0] = NO_MAPPINGS;
				}
			}else{
				if(mappings.get(cmMac) == null){
					mappings.put(cmMac , new String[2]);
				}
				arr = mappings.get(cmMac);
				if(downChannelsMapping.get(macid + "_" + sfidtochset.get(key)) != null){
					arr[1] = deviceIp + '_' + macid +"_"+downChannelsMapping.get(macid + "_" + sfidtochset.get(key));
					downStreamDocsMapping.add(cmMac);
					continue;
				}
				int channelId = 0 ;
				try{
					channelId = Integer.parseInt(sfidtochset.get(key).split("_")[0]);
				} catch(NumberFormatException e){
					logcat.error("Unable to convert down channelsetId to channelid "+ sfidtochset.get(key).split("_")[0]);
				}
				if(channelId <= 255 && !downStreamDocsMapping.contains(cmMac)){
					arr[1] = deviceIp + '_' + macid +"_"+ channelId ;
				}else if(channelId > 255 ){
					if(isDebug() || logcat.isDebugEnabled()) {
						sb = new StringBuilder(" Unable to retrieve the downChannelMapping for MAC address : "+ cmMac + 
								" service flow : " + key +" channelset :"+sfidtochset.get(key));
						logcat.debug(sb.toString());
						logcat.debug(" Available downChannelsetMapping : "+downChannelsMapping);
					}
					arr[1] = NO_MAPPINGS;
				}
			}
		}
		if(isDebug() || logcat.isDebugEnabled()) {
			Iterator<String> iter = mappings.keySet().iterator();
			sb = new StringBuilder(" Returning mappings: ");
			while(iter.hasNext()){
				key = iter.next();
				sb.append("\n");
				sb.append(key);
				sb.append(" : ");
				sb.append(Arrays.toString(mappings.get(key)));
			}
			logcat.debug(sb.toString());
		}
		return mappings;
	}
	
	/**
	 * Sends one batched GET of direction OIDs and maps each answered "macDomain_sfId" key to
	 * whether its value equals UPSTREAM_DIRECTION; flows missing from the reply are missing from
	 * the map.
	 */
	private HashMap<String,Boolean> isUpStream(String[] oid){
		String[] sd = null;
		HashMap<String,Boolean>isup = new HashMap<String,Boolean>();
		String[][] s = getBulk(this.target , oid,DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID);
		if(isDebug() || logcat.isDebugEnabled()) {
			logcat.debug(" Sending SNMP request for Direction");
		}
		for(int i = 0 ; i < s.length ; i ++){
			sd = s[i][0].split("\\.");
			isup.put(sd[sd.length - 2]+"_"+sd[sd.length - 1], UPSTREAM_DIRECTION.equals(s[i][1]));
		}
		return isup ;
	}
	
	/**
	 * Single-flow version, where a null reply counts as downstream.
	 */
	private boolean isUpStream(String oid){
		String[][] s = snmpGet(this.target , oid , DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID);
		return s != null && UPSTREAM_DIRECTION.equals(s[0][1]);
	}
	
	/**
	 * Turns each MAC into a full ifIndex column OID for a table walk.
	 */
	private String[] convertMacToInt(String[] str){
		String[] s = new String[str.length];
		for(int i = 0 ; i < str.length ; i ++ ){
			s[i] = DOCS_QOS3_CMTS_IF_INDEX_OID + convertMacToInt(str[i]);
		}
		return s;
	}
	/**
	 * Reads the MAC two hex characters at a time, joins the decimal values with dots, then drops
	 * the trailing dot. Example: "00a0ff" gives 0, 160 and 255, and so "0.160.255". A pair that
	 * does not parse is logged and leaves an empty arc between two dots.
	 */
	private String convertMacToInt(String cmMac){
		int endIdx = 0;
		StringBuffer cmMacInt = new StringBuffer();
		for(int i = 0 ; i < cmMac.length() ; i = endIdx ){
			endIdx =  i + 2 ;
			try{
				cmMacInt.append(Integer.parseInt(cmMac.substring(i,endIdx),16));
			}catch(NumberFormatException e){
				logcat.error("Unable to convert the MAC address + "+cmMac +" to int to get SF id.");
			}
			cmMacInt.append(".");
		}
		String cmMacToInt = cmMacInt.toString();
		if(isDebug() || logcat.isDebugEnabled()) {
			logcat.debug(" Converting the MAC address "+ cmMac +" to int :"+ cmMacInt.substring(0, cmMacToInt.length() - 1 ));
		}
		return cmMacInt.substring(0, cmMacToInt.length() - 1 );
	}
	/**
	 * Reverses convertMacToInt on a walked OID by stripping the ifIndex prefix and rendering every
	 * arc except the last (the service-flow id) as two lowercase hex digits. Example: suffix
	 * "0.160.255.12.34.56.7" gives "00a0ff0c2238".
	 */
	private String convertIntToMAC(String oid){
		oid = oid.replace(DOCS_QOS3_CMTS_IF_INDEX_OID, "");
		String[] macarr = oid.split("\\.");
		StringBuilder mac = new StringBuilder();
		int intval = 0;
		for(int i = 0 ; i < macarr.length -1 ; i ++){
			try{
				intval = Integer.parseInt(macarr[i]);
				// Values below 16 are padded, so 12 becomes "0c" rather than "c".
				if(intval < 16)
					mac.append(0);
				mac.append(Integer.toHexString(intval));
			} catch(NumberFormatException e){
				StringBuilder sb = new StringBuilder();
				sb.append("Error while convertin the Integer value in OID to MAC for OID :");
				sb.append(oid);
				sb.append(". \n");
				sb.append(e.getMessage());
				logcat.error(sb.toString() , e);
			}		
		}
		return mac.toString();
	}
	
	/**
	 * Walks the given columns. Each non-null column of a table row is returned as its own
	 * row [value, oid]. The oidPrefix is not used here.
	 */
	private String[][] snmpGetTable(CommunityTarget target, String[] oid, String oidPrefix) throws RuntimeException{ 	
		
		// With null lower and upper bounds, TableUtils walks every row under the given columns. An
		// empty array, not null, is returned when nothing comes back or when an event has no
		// columns.
		String[][] responseArray= (String[][])null ;
		
		// The shared session is recreated if null and put into listening mode before the walk; an
		// IOException here is logged and recorded, and the walk still goes ahead.
		try {
			if(this.snmp == null){
				this.logcat.warn("SNMP is null, Reinitialising SNMP object.");
				addErrorStatistics("Found NULL SNMP object (gettable), "+Arrays.toString(oid), null, true);
				this.snmp = new Snmp(new DefaultUdpTransportMapping());
			}
			this.snmp.listen();
		} catch (IOException e) {
			StringBuilder sb = new StringBuilder("Failed to get response for the OID " + Arrays.toString(oid));
			this.logcat.error(sb.toString(), e);
			addErrorStatistics("Failed to get response from SNMP.", e,true);
		}
		
		
		TableUtils utils  = new TableUtils(this.snmp,new DefaultPDUFactory());

		OID lowerIndex = null;
		OID upperIndex = null;
		OID[] arr = new OID[oid.length];
		for(int i =0 ; i < oid.length ; i++){
			arr[i] = new OID(oid[i]);
		}
		List list = utils.getTable(target, arr, lowerIndex, upperIndex);
		if(list == null || list.size()<1){
			StringBuilder sb = new StringBuilder("No response for oid: \n")
							   .append(Arrays.toString(oid))
							   .append(" \n snmp: " + this.snmp.toString())
							   .append(" \n target: " + target.getAddress());
			this.logcat.error(sb.toString());
			addErrorStatistics("No response for OID's sent ("+oid.length+") , List returned as null.", null,true);
			return new String[0][0];
		}
		
		// Pause for the configured bulk query interval between queries
		sleepAfterSnmp();
		
		List<String[]> rows = new ArrayList<String[]>();
		
		Object[] listObject = list.toArray();
		
		final int listSize = listObject.length;
		
		TableEvent tableEvent = null;
		VariableBinding[] varialbeBindingArray = null ;
		
		for(int listCount=0;listCount<listSize;listCount++){
			tableEvent = (TableEvent) listObject[listCount];
		
			varialbeBindingArray = tableEvent.getColumns();
			
			// A single event without columns discards all rows gathered so far and yields an empty
			// result.
			if(varialbeBindingArray == null)
				return new String[0][0];
		
			final int varialbeBindingArrayLength = varialbeBindingArray.length;
			
			for(int j=0; j < varialbeBindingArrayLength ;j++) {
				
				// Columns with no value are skipped, so the row count can be lower than events
				// times columns.
				if(null != varialbeBindingArray[j]) {  
					String[] row = new String[2];
					row[OID_INDEX] = varialbeBindingArray[j].getVariable().toString();
					row[BINDING_INDEX] = varialbeBindingArray[j].getOid().toString();
					rows.add(row);
				}
					
			}
		}
		responseArray = rows.toArray(new String[rows.size()][]);
		StringBuilder sb = new StringBuilder(" \n SNMP output for OID sent :\n");
		sb.append(Arrays.toString(oid));
		sb.append("\n Output:");
		if(responseArray != null && responseArray.length > 0 ){
			sb.append("\n");
			for(int i = 0 ; i < responseArray.length; i ++){
				sb.append(Arrays.toString(responseArray[i]));
				sb.append("\n");
			}
			sb.append("\n*****");
			// The output dump is logged only when isDebug is set, even if the logger's debug level
			// is on.
			if(isDebug()) {
				logcat.debug(sb.toString());
			}
		}else{
			sb.append(" No Response\n*****");
			logcat.error(sb.toString());
		}
		return responseArray ;
	}
	
	/**
	 * This will sleep thread after SNMP quey for bulk query interval time
	 */
	private void sleepAfterSnmp() {
		// The pause length comes from IPDRLegMBean.getBulkQueryTimeInterval(); an interrupt is
		// only logged and ends the pause early.
		try {

			Thread.sleep(IPDRLegMBean.getBulkQueryTimeInterval());
		} catch (InterruptedException e) {

			this.logcat.error("Thread interrupted at SNMP quey "
					+ Thread.currentThread().getName() + " :"
					+ e.getStackTrace());
		}
	}

	/**
	 * Single-OID GET whose rows come back as [oid, value].
	 */
	private String[][] snmpGet(CommunityTarget target, String oid, String oidPrefix) {
		return get(target,oid,PDU.GET,oidPrefix);
		
		
	}
	
	/**
	 * Sends one PDU with a single binding of the given type and returns rows of [oid, value].
	 * Returns null when no response PDU arrives, when the first returned OID lies outside
	 * oidPrefix, or when the agent reports a nonzero error status, which is logged.
	 */
	private String[][] get(CommunityTarget target, String oid, int pduType, String oidPrefix) {

		String[][] responseArrayString = (String[][])null;
		PDU requestPDU = new PDU();
		requestPDU.add(new VariableBinding(new OID(oid)));
		requestPDU.setType(pduType);
		ResponseEvent response = null;
		try {
			if(this.snmp == null){
				this.logcat.warn("SNMP is null, Reinitialising SNMP object.");
				addErrorStatistics("Found NULL SNMP object(get), "+oid,null,true);
				this.snmp = new Snmp(new DefaultUdpTransportMapping());
			}
			this.snmp.listen();
			response = this.snmp.send(requestPDU, target);
		} catch (IOException e) {
			this.logcat.error("Failed to get response for the OID "+oid + e.getMessage(),e);
		}	
		PDU responsePdu = response.getResponse();
		if(responsePdu == null){
			responseArrayString = null;
			return (String[][])null;
		}
		
		if(responsePdu.getErrorStatus()==0){
			int pduSize = responsePdu.size() ;
			responseArrayString = new String[pduSize][2];
			String[][] lclReponseArrayStr = responseArrayString;
			OID retrieveOid = null;
			int lvlOIDIndex = OID_INDEX;
			int lclBindingIndex = BINDING_INDEX;
			for(int i=0;i<pduSize; i++){
				retrieveOid = responsePdu.get(i).getOid();
				if(i == 0 && !retrieveOid.toString().startsWith(oidPrefix))	{
					lclReponseArrayStr=null;
					return (String[][])null;
				}
				lclReponseArrayStr[i][lclBindingIndex] = responsePdu.get(i).getVariable().toString();
				lclReponseArrayStr[i][lvlOIDIndex] = responsePdu.get(i).getOid().toString();
			}
		}else{
			this.logcat.error("Failed to get response from "+snmp+", pdu result = "+responsePdu.toString());
		}
		return responseArrayString;
	}
	
	private String[][] getBulk(CommunityTarget target, String[] oid , String oidPrefix) {
		
		// In debug mode each OID is also fetched with its own GET just to log the answers, which
		// adds one request per OID before the batched ones.
		if(isDebug() || this.logcat.isDebugEnabled()) {
			String[][] s = (String[][])null ;
			StringBuilder sb = new StringBuilder(" Sending ** SNMP GET ** for debugging ");
			sb.append(Arrays.toString(oid));
			sb.append("\nOutput: ");
			for(int i = 0 ; i < oid.length ; i++){
				if(oid[i] == null)
					continue;
				s = snmpGet(this.target, oid[i] , oidPrefix);
				if(s != null) {
					for(int j =0 ; j< s.length ; j++){
						sb.append(Arrays.toString(s[j]));
					}
					sb.append("\n");
				} else {
					sb.append("Got null response for " );
					sb.append(oid[i]);
					sb.append("\n");
				}
			}
			this.logcat.debug(sb.toString());
		}
		

		PDU requestPDU = new PDU();
		requestPDU.setType(PDU.GET);
		List<String[]> result = new ArrayList<String[]>();
		// addedOid counts bindings across the whole run, and current_passed_oid is the cumulative
		// count at which the next batch is sent, raised by the batch size after each success.
		// Example: with a maximum of 10 and 25 non-null OIDs, requests go out at 10, 20 and, on
		// the last OID, 25 bindings.
		int current_pdu_size  = IPDRLegMBean.getSnmpBulkQuerySizeMax();
		int current_passed_oid = current_pdu_size;
		int addedOid = 0 ;
		ResponseEvent response = null;
		StringBuilder logMsg = null;
		for(int i = 0 ; i < oid.length;i++) {
			if(oid[i] != null) {
				requestPDU.add(new VariableBinding(new OID(oid[i])));
				addedOid ++ ;
			}
			// Keeps adding bindings until the threshold is reached or the last OID has been added.
			if(i < oid.length -1 && addedOid < current_passed_oid ){
				continue ;
			}
			try {
				if(this.snmp == null){
					this.logcat.warn("SNMP is null, Reinitialising SNMP object.");
					addErrorStatistics("Found NULL SNMP object(bulk), "+Arrays.toString(oid),null,true);
					this.snmp = new Snmp(new DefaultUdpTransportMapping());
				}
				this.snmp.listen();
				logMsg = new StringBuilder();
				logMsg.append("Sending SNMP bulk request ");
				logMsg.append(this.snmp.toString());
				logMsg.append(". With PDU size ");
				logMsg.append(current_pdu_size);
				logMsg.append(". Total no of PDU sent ");
				logMsg.append(addedOid);
				this.logcat.debug(logMsg.toString());
				addSnmpStatistics(requestPDU.size());
				response = this.snmp.send(requestPDU, target);
				// The condition holds for every i inside the loop, so each send is followed by the
				// bulk pause.
				if(i<= oid.length-1) {
					sleepAfterSnmp();
				}
			} catch (IOException e) {
				this.logcat.error("Failed to get response for the OID "+Arrays.toString(oid)+e.getMessage(),e);
			}	
			PDU responsePdu = response.getResponse();
			// A successful batch adds its rows to result, starts a fresh PDU and raises the
			// threshold. If the first returned OID lies outside oidPrefix, the whole call returns
			// null and earlier batches are dropped.
			if(responsePdu != null && responsePdu.getErrorStatus() == 0){
				int pduSize = responsePdu.size() ;
				String[] lclReponseArrayStr2  = new String[2] ;
				OID retrieveOid = null;
				int lvlOIDIndex = OID_INDEX;
				int lclBindingIndex = BINDING_INDEX;
				for(int j=0;j<pduSize; j++){
					lclReponseArrayStr2 = new String[2] ;
					retrieveOid = responsePdu.get(j).getOid();
					if(j == OID_INDEX && !retrieveOid.toString().startsWith(oidPrefix))	{
						lclReponseArrayStr2 = null;
						return (String[][])null;
					}
					lclReponseArrayStr2[lclBindingIndex] = responsePdu.get(j).getVariable().toString();
					lclReponseArrayStr2[lvlOIDIndex] = responsePdu.get(j).getOid().toString();
					result.add(lclReponseArrayStr2);
				}
				requestPDU = new PDU();
				requestPDU.setType(PDU.GET);
				current_passed_oid += current_pdu_size;
				continue ;
			}else if(responsePdu == null || responsePdu.getErrorStatus() == 1){
				if(current_pdu_size != IPDRLegMBean.getSnmpBulkQuerySizeMin()){
					logMsg = new StringBuilder();
					logMsg.append("Failed to get response from ");
					logMsg.append(this.snmp);
					logMsg.append(", pdu result = ");
					if(responsePdu != null){
						logMsg.append(responsePdu.toString());
					}else{
						logMsg.append("NULL (May be due to OID size too big)");
					}
					logMsg.append(". With oid size ");
					logMsg.append(current_pdu_size);
					requestPDU = new PDU();
					requestPDU.setType(PDU.GET);
					current_pdu_size  = IPDRLegMBean.getSnmpBulkQuerySizeMin();
					current_passed_oid = current_pdu_size;
					// restart from the first OID; the loop increment brings i back to 0
					i=-1 ;
					addedOid = 0;
					logMsg.append(". Will be trying with  oid size ");
					logMsg.append(current_pdu_size);
					this.logcat.error(logMsg.toString());
					continue ;
				}
			}
			// Reached for any other error status, or for a failure at the minimum batch size: the
			// error is logged and the loop ends, so only rows from earlier successful batches are
			// returned.
			logMsg = new StringBuilder();
			logMsg.append("Failed to get response from ");
			logMsg.append(this.snmp);
			logMsg.append(", pdu result = ");
			if(responsePdu != null){
				logMsg.append(responsePdu.toString());
			}else{
				logMsg.append("NULL (May be due to OID size too big)");
			}
			logMsg.append(". After trying with oid size");
			logMsg.append(current_pdu_size);
			this.logcat.error(logMsg.toString());
			break;
		}
		if(isDebug() || this.logcat.isDebugEnabled()) {			
			StringBuilder sb = new StringBuilder(" \nSNMP output for OID sent :\n");
			sb.append(Arrays.toString(oid));
			sb.append("\n Output:");
			if(result != null){
				sb.append("\n");
				for(int i = 0 ; i < result.size(); i ++){
					sb.append(Arrays.toString(result.get(i)));
					sb.append("\n");
				}
				sb.append("\n*****");
			}else{
				sb.append("No Response\n*****");
			}
			this.logcat.debug(sb.toString());
		}
		return result.toArray(new String[result.size()][]);
	}
	
	/**
	 * To get cable CM Mac related info from DOCSIS MIB.
	 */
	public String[] getCableMacs() {
		// Values of the registration-status MAC column are normalised to hex without colons.
		// Values that DeviceQueryObserver.isHexDigit accepts lose their colons; other values go
		// through stringToHex after doubled backslashes are collapsed to one.
		String[][] responseArray = snmpGetTable(this.target, new String[]{DOCS_IF3_CMTS_CM_REG_STATUS_MAC_ADDR}, DOCS_IF3_CMTS_CM_REG_STATUS_MAC_ADDR);
		List<String> cmMacList = new ArrayList<String>();
		
		if(null == responseArray || responseArray.length < 1 )
		logcat.warn("Unable/No info available to get CM MAC info");
		
		for(int i=0; i < responseArray.length; i++)
		{
			if(DeviceQueryObserver.isHexDigit(responseArray[i][OID_INDEX]))
				cmMacList.add(responseArray[i][OID_INDEX].replaceAll(":", ""));
			else{
				logcat.warn("Non hex CM MAC found " + responseArray[i][OID_INDEX] +  " , Converting to HEX : " +
				DeviceQueryObserver.stringToHex(responseArray[i][OID_INDEX].replace("\\\\", "\\")));
				cmMacList.add(DeviceQueryObserver.stringToHex(responseArray[i][OID_INDEX].replace("\\\\", "\\")));
			}
		}
			
		return	cmMacList.toArray(new String[cmMacList.size()]);
	}
	
	/**
	 * Records the number of OIDs in one request and keeps only the ten most recent timestamps.
	 */
	private void addSnmpStatistics(int oidSize){
		this.snmpStatistics.put(System.currentTimeMillis() , oidSize);
		if(this.snmpStatistics.size() > 10){
			this.snmpStatistics.remove(this.snmpStatistics.firstKey());
		}
	}
	
	/**
	 * Non-volatile errors are capped at 20 entries, with the oldest dropped after insertion.
	 * Volatile ones drop the oldest before insertion once there are more than 50, so that log can
	 * hold 51. A non-null exception is appended to the message after a newline.
	 */
	private void addErrorStatistics( String errorMessage , Exception e , boolean isVolatile){
		if(!isVolatile) {
			if(e != null)
				this.errorStatistics.put(System.currentTimeMillis() , (errorMessage + "\n" + e));
			else
				this.errorStatistics.put(System.currentTimeMillis() , errorMessage);
			
			if(this.errorStatistics.size() > 20){
				this.errorStatistics.remove(this.errorStatistics.firstKey());
			}
		} else {
			if(this.volatileErrorStatistics.size() > 50){
				this.volatileErrorStatistics.remove(this.volatileErrorStatistics.firstKey());
			}
			if(e != null)
				this.volatileErrorStatistics.put(System.currentTimeMillis() , (errorMessage + "\n" + e));
			else
				this.volatileErrorStatistics.put(System.currentTimeMillis() , errorMessage);
		}
	}
	
	/**
	 * Lists the non-volatile errors, a separator, then the volatile ones, and starts each line
	 * with the entry's timestamp rendered as a Date.
	 */
	public String getErrorStatistics(){
		StringBuilder sb = new StringBuilder("Error Statistics");
		sb.append("\n");
		sb.append(".................\n");
		if(this.errorStatistics.size() == 0 && this.volatileErrorStatistics.size() == 0){
			sb.append("\tNo error.");
			return sb.toString();
		}
		sb.append("Errors : \n");
		sb.append("\t          Date                                       Error ");
		sb.append("\n");
		Iterator<Long> iter = this.errorStatistics.keySet().iterator();
		Long key = null;
		while(iter.hasNext()){
			key = iter.next();
			sb.append("\t");
			sb.append(new Date(key));
			sb.append("                       ");
			sb.append(this.errorStatistics.get(key));
			sb.append("\n");
		}
		sb.append("\n");
		sb.append("\n");
		sb.append(" ___________ ");
		sb.append("\n");
		iter = this.volatileErrorStatistics.keySet().iterator();
		key = null;
		while(iter.hasNext()){
			key = iter.next();
			sb.append("\t");
			sb.append(new Date(key));
			sb.append("                       ");
			sb.append(this.volatileErrorStatistics.get(key));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Lists each recorded request as its timestamp and OID count, oldest first.
	 */
	public String getSnmpStatistics(){
		StringBuilder sb = new StringBuilder("SNMP Statistics: ");
		sb.append("\n");
		sb.append("....................\n");
		if(this.snmpStatistics.size() == 0){
			sb.append("\tNo SNMP Queries sent.");
			return sb.toString();
		}
		sb.append("\t          Date                                       No Of OID Sent ");
		sb.append("\n");
		Iterator<Long> iter = this.snmpStatistics.keySet().iterator();
		Long key = null;
		while(iter.hasNext()){
			key = iter.next();
			sb.append("\t");
			sb.append(new Date(key));
			sb.append("                       ");
			sb.append(this.snmpStatistics.get(key));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the map rather than clearing it, so the history starts again from empty.
	 */
	public void resetSnmpStatistics(){
		this.snmpStatistics = new TreeMap<Long,Integer>();
	}
	
	public void resetErrorStatistics(){
		this.errorStatistics = new TreeMap<Long,String>();
		this.volatileErrorStatistics = new TreeMap<Long,String>();
	}
	
	/**
	 * @return the up channels mapping
	 */
	public Map<String, String> getUpChannelsMapping() {
		// Returns the field itself, so changes the caller makes affect later lookups.
		return upChannelsMapping;
	}

	/**
	 * @param _upChannelsMapping the up channels mapping to set
	 */
	public void setUpChannelsMapping(Map<String, String> _upChannelsMapping) {
		// Swaps in the caller's map instance; later calls to addUpChannelsMapping write into that
		// instance.
		this.upChannelsMapping = _upChannelsMapping;
	}
	/**
	 * Merges entries into the current map, overwriting equal keys; a null argument is ignored.
	 */
	public void addUpChannelsMapping(Map<String, String> _upChannelsMapping) {
		if(_upChannelsMapping != null)
			this.upChannelsMapping.putAll(_upChannelsMapping);
	}

	/**
	 * @return the down channels mapping
	 */
	public Map<String, String> getDownChannelsMapping() {
		return downChannelsMapping;
	}
	public void setDownChannelsMapping(Map<String, String> _downChannelsMapping) {
		this.downChannelsMapping = _downChannelsMapping;
	}
	public void addDownChannelsMapping(Map<String, String> _downChannelsMapping) {
		if(_downChannelsMapping != null)
			this.downChannelsMapping.putAll(_downChannelsMapping);
	}

	/**
	 * Prints the dotted-decimal OID suffix for each MAC given on the command line, e.g. 00a0ff
	 * prints 0.160.255.
	 */
	public static void main(String[] arg) {
		SnmpQueryBrowser queryBrowser = new SnmpQueryBrowser();
		if(arg.length > 0) {
			for(int i = 0; i < arg.length; i++) {
				(System.out).println("MAC id conversion for "+arg[i]+" is : "+queryBrowser.convertMacToInt(arg[i]));		
			}
		} else
			System.out.println("No MAC address input found.");
		
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	/**
	 * Diagnostic variant for one modem that uses the same walk, channel-set and direction steps as
	 * the batch getBGAssociation. Its result holds per-flow entries keyed "macDomain_sfId_0" for
	 * upstream and "macDomain_sfId_1" for downstream, each holding a deviceIp_macDomain_channel
	 * string or an explanatory message. Flows with no direction reply get a message under the bare
	 * "macDomain_sfId" key. Returns null, not an empty map, when the walk or the channel-set
	 * request yields nothing.
	 */
	public HashMap<String,String> getSubscriberInfoBySNMPQuery(String subsid){
		StringBuffer sb = new StringBuffer();
		HashMap<String,String> mappings = new HashMap<String,String>();
		List<String> downStreamDocsMapping = new ArrayList<String>();
		List<String> upStreamDocsMapping = new ArrayList<String>();
		String[][] s = null;
		try{
			logcat.info("The Subs ID:" + subsid+" In CMTS Format"+ convertMacToInt(new String[]{subsid}));
	        s = snmpGetTable(this.target , convertMacToInt(new String[]{subsid}) , DOCS_QOS3_CMTS_IF_INDEX_OID);
	        addSnmpStatistics(s.length);
		    logcat.debug(" Sending SNMP request for CMTSIfIndex");
	    } catch(Exception e){
	    	List<String[]> list = new ArrayList<String[]>();
	    	for(int i = 0 ; i< 1 ; i++){
	    		try {
	    			String[][] ss = snmpGetTable(this.target , new String[]{DOCS_QOS3_CMTS_IF_INDEX_OID + convertMacToInt(subsid)} , DOCS_QOS3_CMTS_IF_INDEX_OID);
	    			addSnmpStatistics(ss.length);
	    			if(ss.length > 0){
		    			for(int j = 0 ; j < ss.length ; j++){
		    				list.add(ss[j]);
		    			}
	    			}
	    		} catch(Exception ex){
	    			sb.append("Failed to get response for the OID after request PDU error for CM MAC:"+ subsid +ex.getMessage());
	    	    	logcat.error(sb.toString());
	    		}
	    	}
	    	s = list.toArray(new String[list.size()][]);
	    }
		if(s == null || s.length ==0){
			sb = new StringBuffer("Unable to get response for CMTSIfIndex" + DOCS_QOS3_CMTS_IF_INDEX_OID +"for device "+deviceIp);
			logcat.error(sb.toString());
			return null;
		}
		String macDomain = "";
		String sfId = "";
		String[] snmpmapp = new String[s.length];
		HashMap<String,String> sfidtomac = new HashMap<String,String>();
		HashMap<String,String> sfidtochset = new HashMap<String,String>();
		String[] isupoid = new String[s.length];
		for(int i = 0 ;i <s.length ; i++){
			if(s[i][0] == null || s[i][1]== null)
				continue;
			String[] sd = s[i][1].split("\\.");
			sfId = sd[sd.length -1 ];
			macDomain = s[i][0] ;
			sfidtomac.put(macDomain + "_" +sfId , macDomain + "_" + convertIntToMAC(s[i][1]));
			snmpmapp[i] = DOCS_QOS3_SERVICE_FLOW_CH_SET_ID  + macDomain + "." + sfId ;
			isupoid[i] = DOCS_QOS3_SERVICE_FLOW_DIRECTION_OID + macDomain +"."+sfId;
		}
		s = getBulk(this.target , snmpmapp , DOCS_QOS3_SERVICE_FLOW_CH_SET_ID);
		if(logcat.isDebugEnabled()) {
			logcat.debug(" Sending SNMP request for SFChset");
		}
		if(s == null || s.length == 0){
			sb = new StringBuffer("Unable to get response for DocsQos3ServiceFlowChSetId" + DOCS_QOS3_SERVICE_FLOW_CH_SET_ID +"for device "+deviceIp);
			sb.append("OID sent : " + Arrays.toString(snmpmapp));
			logcat.error(sb.toString());
			return null;
		}
		for(int i = 0 ;i <s.length ; i++){
			String[] sd = s[i][0].split("\\.");
			sfId = sd[sd.length -2 ] +"_"+sd[sd.length -1 ] ;
			sfidtochset.put(sfId  , s[i][1]);
			macDomain = sd[sd.length -2] ;
		}
		HashMap<String,Boolean> isUpStreammap = isUpStream(isupoid);
		String key = "";
		String macid = "";
		String cmMac = "";
		Iterator<String> sfiter = sfidtomac.keySet().iterator();
		while(sfiter.hasNext()){
			key = sfiter.next();
			macid = sfidtomac.get(key).split("_")[0];
			cmMac = sfidtomac.get(key).split("_")[1];
			if(!isUpStreammap.containsKey(key)){
				mappings.put(key, "Service Flow Channel Set Not Found.");
				continue;
			}
			if(isUpStreammap.get(key)){				
				if(upChannelsMapping.get(macid + "_" + sfidtochset.get(key)) != null){
					upStreamDocsMapping.add(cmMac);
					mappings.put(key + "_" + 0, (deviceIp + '_' + macid +"_"+ upChannelsMapping.get(macid + "_" + sfidtochset.get(key))));
					continue;
				}
				sb = new StringBuffer("Unable to retrieve the upChannelMapping for MAC address :" + cmMac + 
						" adding SF id. Service flow :" + key + " channelset :"+sfidtochset.get(key));
				int channelId = 0 ;
				try{
					channelId = Integer.parseInt(sfidtochset.get(key).split("_")[0]);
				} catch(NumberFormatException e){
					// Unlike the batch method, a parse failure stores the message and skips the
					// flow instead of falling back to channel 0.
					mappings.put(key + "_" + 0, ("Unable to convert up channelsetId to channelid "+ sfidtochset.get(key).split("_")[0]));
					logcat.error("Unable to convert up channelsetId to channelid "+ sfidtochset.get(key).split("_")[0]);
					continue;
				}
				if(channelId <= 255 && !upStreamDocsMapping.contains(cmMac)){
					mappings.put(key + "_" + 0, (deviceIp + '_' + macid +"_"+ channelId));
				}else if(channelId > 255 ){
					// Above 255 the value is NO_MAPPINGS followed by the explanation and the whole
					// up mapping table.
					mappings.put(key + "_" + 0, (NO_MAPPINGS+sb.toString()+"Available upChannelsetMapping : "+upChannelsMapping));
				}
			}else{
				if(downChannelsMapping.get(macid + "_" + sfidtochset.get(key)) != null){
					downStreamDocsMapping.add(cmMac);
					mappings.put(key + "_" + 1, (deviceIp + '_' + macid +"_"+downChannelsMapping.get(macid + "_" + sfidtochset.get(key))));
					continue;
				}
				sb = new StringBuffer("Unable to retrieve the downChannelMapping for MAC address : "+ cmMac + 
						" service flow : " + key +" channelset :"+sfidtochset.get(key));
				logcat.info(sb.toString());
				int channelId = 0 ;
				try{
					channelId = Integer.parseInt(sfidtochset.get(key).split("_")[0]);
				} catch(NumberFormatException e){
					// Same handling for downstream: the parse message is stored under the "_1" key
					// and the flow is skipped.
					mappings.put(key + "_" + 1, "Unable to convert down channelsetId to channelid "+ sfidtochset.get(key).split("_")[0]);
					logcat.error("Unable to convert down channelsetId to channelid "+ sfidtochset.get(key).split("_")[0]);
					continue;
				}
                if(channelId <= 255 && !downStreamDocsMapping.contains(cmMac)){
                	mappings.put(key + "_" + 1, (deviceIp + '_' + macid +"_"+ channelId));
				}else if(channelId > 255 ){
					mappings.put(key + "_" + 1 ,( NO_MAPPINGS+sb.toString()+"Available downChannelsetMapping : "+downChannelsMapping));
				}
			}
		}
		return mappings;
	}

}
