/*
 * Reads router addresses and SNMP communities from a properties file, walks one SNMP table on each
 * router, and writes the AS numbers and prefixes it finds to a numbered CSV file per router. main
 * first deletes old BGPRouter*.csv files in the working directory. For each router it then calls
 * getSNMPConnection, which sets the shared static target, and then the table-walking getReference,
 * which sends to that target, so the two calls must stay in that order. A router whose walk times
 * out gets no file but still uses up a file number.
 */
package com.lorsaza.apps.servconf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import org.apache.log4j.Category;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TimeoutModel;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class ASFetchMain {
    private static String protocol="udp";
    private static final int DEFAULT_PORT = 161;
    /**
     * In milliseconds; used as the target timeout and as every request and retry timeout in the
     * custom timeout model.
     */
    protected static long timeOut = 5000L;
    /**
     * Set by getSNMPConnection and read by getReference, so only one router can be handled at a
     * time.
     */
    private static CommunityTarget target ;
    
    
    private static final String cbgpRouteASPathSegment = "1.3.6.1.4.1.9.9.187.1.1.1.1.8";
    private static final Category logcat = Category.getInstance(ASFetchMain.class);
    //Get the Reference value from the response received.
    private static String getReference(String responseOid) {
        // Returns the text after the last dot; "1.3.6.1.5" gives "5".
        return responseOid.substring(responseOid.lastIndexOf('.') + 1);   
    }
    
    //Get the SNMP Connection Object
    public static Snmp getSNMPConnection(String routerAddress,String communityString){
        Snmp snmp = null;
	Address targetAddress = GenericAddress.parse(protocol+':'+routerAddress+'/'+Integer.toString(DEFAULT_PORT));
        
        try {
            TransportMapping transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            // Every request and retry waits the same fixed timeOut rather than a growing one.
            snmp.setTimeoutModel(new TimeoutModel(){
                public long getRequestTimeout(int retry, long lastTimeout) {
                    return timeOut;
                }
                
                public long getRetryTimeout(int retry, int retries, 
                        long lastTimeout) {
                    return timeOut;
                }
                
            });
            transport.listen();
            target = new CommunityTarget();
            target.setCommunity(new OctetString(communityString.getBytes()));
            target.setAddress(targetAddress);
            target.setVersion(SnmpConstants.version1);
            target.setRetries(3);
            target.setTimeout(timeOut);
            
            // When the address could not be parsed, the target has no address, and returning null
            // makes main skip this router.
            if(target.getAddress() == null){
            	logcat.info("Invalid Router IP Address:"+routerAddress);
            	System.out.println("Invalid Router IP Address:"+routerAddress);
                return null;
            }
            
        } catch (IOException e) {
            // On an I/O error only a debug log is written, and whatever snmp holds is returned.
            logcat.debug(e.getMessage());
        }
        logcat.info("Returing the SNMP connection object for the cmtsAddtress:"+routerAddress);
        return snmp;
    }
    
    private static String convertToLongIp(String next) {
        String ip = "";
        String[] atom = next.split(":");
        for(int i=0; i<4; i++){
            ip += hex2decimal(atom[i]);
            if(i!=3)
                ip += '.';
            
        } 
        return ip;
    }
    private static int hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16*val + d;
        }
        return val;
    }
    
    /**
     * Returns the index of the (n+1)th occurrence of c, or -1. The first indexOf finds one
     * occurrence and the loop advances n more times; for "10.1.2.0.24" with '.' and n=3 the result
     * is 8, the fourth dot.
     */
    public static int nthOccurrence(String str, char c, int n) {
        int pos = str.indexOf(c, 0);
        while (n-- > 0 && pos != -1) {
            pos = str.indexOf(c, pos+1);
        }
        return pos;
    }
    
    /**
     * Reads the last two hex bytes of a colon-separated octet string as a 16-bit number. For
     * "02:01:fd:e8" (length 11) the low part is "e8" = 232 and the high part, characters 6 to 7,
     * is "fd" = 253, giving 253*256+232 = 65000. An empty string gives 0; any other string needs
     * at least five characters.
     */
    public static int getAsNumber(String s){
        int i = s.length();
        int as_no = 0;
        if(i != 0){
            String lowPart = s.substring(i-2);
            int low = Integer.parseInt(lowPart, 16);
            String highPart = s.substring(i-5, i-3);
            int high = Integer.parseInt(highPart, 16);
            as_no = high*256+low;
        }
        return as_no;
    }
    //Walk the BGP route AS path table of the router and collect the AS numbers with their prefixes.
    private static ArrayList<MIB> getReference(Snmp snmpAget, String oidName, String cmIp) throws Exception{
        PDU pdu = new PDU();
        String oid = oidName;
        CommunityTarget target_cummunity = target;
	OID Oid = new OID(oidName);
        int i = 0;
        int as_no = 0;
        ArrayList<MIB> addresses = new ArrayList<MIB>();
        try {
	    while (true) {
	    
		// Each round sends a fresh pdu holding only the last OID returned.
		pdu = new PDU();
		pdu.add(new VariableBinding(Oid));
				
	        pdu.setType(PDU.GETNEXT);	        
		ResponseEvent response = null;
                
                response = snmpAget.send(pdu, target_cummunity);
		if( response.getResponse() == null) {
                        System.out.println("Timeout while retrieving SNMP object: "+oidName+" from "+cmIp);
                        logcat.info("Timeout while retrieving SNMP object: "+oidName+" from "+cmIp);                                                                                 
                        return null;
                }
		pdu = response.getResponse();			
		String responseOid = response.getResponse().get(0).getOid().toString();
		String refValue = getReference(responseOid);
				
		// A returned OID outside the requested prefix means the walk has passed the end of the
		// subtree.
		if ( !response.getResponse().get(0).getOid().startsWith(new OID(oid))) {
		    Collections.sort(addresses);
		    return addresses;		
		}
				
                // The index part of the OID, after the table OID and its separating dot.
                String value = responseOid.substring(oid.length()+1);
                String oc_value = response.getResponse().get(0).getVariable().toString();
                
                if(oc_value != null){
                    as_no = getAsNumber(oc_value);
                }
                String as_number = "AS"+as_no;
                String ip_address = value.substring(nthOccurrence(value,'.',8)+1);
                int lastDot = nthOccurrence(ip_address,'.',3);
                ip_address = ip_address.substring(0,lastDot)+"/"+ip_address.substring(lastDot+1);
		
                MIB mib = new MIB();
                // Rows whose AS number decodes to 0 are dropped.
                if(as_no !=0){
                    mib.setAsNumber(as_number);
                    mib.setIpAddress(ip_address);
                    addresses.add(mib);
                }
                mib = null;
		// The next GETNEXT starts from the OID just returned, which advances the walk.
		Oid = new OID(responseOid);
				
                i++;
            }
		
        } catch (IOException e) {
            logcat.debug(e.getMessage());				
            return addresses;		
        } 
    }
        
        //Write to the csv File
    private static void exportCSV(ArrayList<MIB> addresses, String fileName) throws Exception {
        FileWriter fw = new FileWriter(fileName);
        PrintWriter pw = new PrintWriter(fw);
        String as_number = null;
        for (MIB m : addresses) {
            if (as_number == null || !m.getAsNumber().equals(as_number)) {
                pw.println("");
                as_number = m.getAsNumber();
                pw.println(m.getAsNumber());
            }
            pw.println(m.getIpAddress());
        }
        pw.flush();
        pw.close();
        fw.close();
    }
    
    /**
     * Pairs the comma-separated IPAddress and CommunityString values by position. Extra addresses
     * and empty communities get "public", so IPAddress=a,b,c with CommunityString=x gives a/x,
     * b/public, c/public. A missing key or unreadable file is logged and gives null.
     */
    private static ArrayList<RouterInfo> readProperty(String filename) throws Exception{
        Properties properties = new Properties();
        ArrayList<RouterInfo> router = null;
        router = new ArrayList<RouterInfo>();
        
        try{
            properties.load(new FileInputStream(filename));
            
            String ipAddress[] = properties.getProperty("IPAddress").split(",");
            String community[] = properties.getProperty("CommunityString").split(",");
            if(!ipAddress.equals(null) && !community.equals(null)){
                for(int i=0;i<ipAddress.length;i++){
                    RouterInfo r = new RouterInfo();
                    r.setIpAddress(ipAddress[i].trim());
                    if(i>community.length-1){
                        r.setCommunity("public");
                    }
                    else if(community[i].equals(null) || community[i].equals("")){
                        r.setCommunity("public");
                    }
                    else{
                        r.setCommunity(community[i].trim());
                    }
                    
                    router.add(r);
                    
                    logcat.info("IP Address and Community String retrieved from the properties file "+r.getIpAddress()+" "+r.getCommunity());
                }
                return router;
                
            }
            else{
                return router;
            }
        }
        catch(Exception e){
            logcat.debug("Property File Exception "+e);
            return null;
        }
        
    }   

    /** Entry point
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try{
            File dir = new File(".");
            // Matches CSV files left by an earlier run, by the BGPRouter prefix and a
            // case-insensitive .csv ending.
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if(name.startsWith("BGPRouter") && name.toLowerCase().endsWith(".csv")){
                        return true;
                    }
                    else{
                        return false;
                    }
                }
            });
            
            for(int i =0;i<files.length;i++){
                boolean delete = files[i].delete();
                if(delete)
                    logcat.info(files[i].getName()+" deleted successfully");
            }
        
            ArrayList<RouterInfo> routerInfo = readProperty("routerInfo.properties");
            if(routerInfo != null){
                // File number. It advances only for routers that returned a connection, so a
                // router with an unparseable address does not use up a number.
                int i = 1;
                for(RouterInfo r : routerInfo){
                    
                    Snmp connection = getSNMPConnection(r.getIpAddress(),r.getCommunity());
                    
                    
                    if(connection != null){
                        ArrayList<MIB> addresses = getReference(connection, cbgpRouteASPathSegment, r.getIpAddress());
                        
                        if(addresses != null){
                            exportCSV(addresses, "BGPRouter"+i+".csv"); //$NON-NLS-1$
                            System.out.println("AS Numbers retrieved successfully from "+r.getIpAddress());                                            
                            logcat.info("AS Numbers retrieved successfully from "+r.getIpAddress());
                        }
                        i++; 
                    }
                }
            }
            else{
                logcat.info("IP Address and Community String missing in the Properties file");
            }
            
                
        }catch(Exception e){
            // Any exception reaching here ends processing of all remaining routers and is only
            // logged at debug level.
            logcat.debug("Exception : "+e);
        }
        
    }
    
}
