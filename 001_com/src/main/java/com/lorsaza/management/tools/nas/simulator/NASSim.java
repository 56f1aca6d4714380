/*
 * Simulates a RADIUS network access server for testing. It reads a sectioned config file and turns
 * each numbered REQn section into an authentication, accounting or delay request object, then runs
 * those requests in order and counts the successes. main creates one instance per file argument
 * and runs each as its own thread. Each thread repeats its whole list repeat times and adds its
 * counts to static totals, which are printed once all threads end. The static buildSimple*
 * factories make the same request kinds without a file, using the built-in attribute table and
 * local host values. In file sections, the first character of a key picks the type of its
 * attribute value.
 */
package com.lorsaza.management.tools.nas.simulator;

import com.lorsaza.management.radiusproxy.theorem.radserver.VendorSpecific;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

public class NASSim extends Thread {
    
    /**
     * The attribute name whose string value is replaced by the upper-cased local host name when
     * useLocalHost is set.
     */
    static final String NAS_IDENTIFIER_KEY = "NAS-Identifier";
    /**
     * Matched case-insensitively against a key after its first character, so "$VSA", "&vsa" and
     * "!Vsa" all count as vendor-specific entries.
     */
    static final String VSA_KEY = "VSA";
    
    ConfigFile			configFile;
    Vector				requests;
    Logger				logger;
    Hashtable			knownKeys;
    String				filename;
    boolean				haltOnError = false;
    /**
     * When true, the file-based builders ignore each section's nas and secret keys and use the
     * local host address and upper-cased host name instead.
     */
    boolean				useLocalHost = false;
    /**
     * When non-null, replaces every section's radius key as the server host.
     */
    String				radius = null;
    
    /**
     * Passed to every request built from a file, delay requests included; the 6-argument
     * constructor supplies 1812 and 1813.
     */
    int					radiusAuthPort = 1812;
    int					radiusAcctPort = 1813;
    
    /**
     * Resolved once when the class loads. A lookup failure prints the trace and exits the process
     * with status 1, so no builder ever sees it unset.
     */
    private static final InetAddress LOCAL_HOST;

    static {
        InetAddress localHost = null;
        
        try {
            localHost = InetAddress.getLocalHost();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        
        LOCAL_HOST = localHost;
    }
    
    /**
     * verbose and repeat are static and shared by every instance, and the 8-argument constructor
     * writes both, so building one simulator changes them for all.
     */
    public static int			verbose = 1;
    public static int			repeat = 1;
    /**
     * Summed across all worker threads through updateResults; myGood and myTotal keep only this
     * instance's latest pass.
     */
    public static int			totalGood = 0;
    public static int			totalTests = 0;
    public int			myGood = 0;
    public int			myTotal = 0;
    
    public static final String		SECTION_NAME_KNOWN_KEYS = "KNOWN";
    public static final String		KEYS_TYPE = "type";
    public static final String		KEYS_USER = "user";
    public static final String		KEYS_PASSWORD = "password";
    public static final String		KEYS_NAS = "nas";
    public static final String		KEYS_SECRET = "secret";
    public static final String		KEYS_RADIUS = "radius";
    public static final String		KEYS_STATUSTYPE = "status-type";
    public static final String		KEYS_DELAY = "delay";
    public static final String		KEYS_PARENT_DUP = "parent-dup";
    
    public static final String		KEYS_PROXY_STATE = "Proxy-State";
    public static final String		KEYS_FILTER_ID = "Filter-Id";
    
    /**
     * Maps standard RADIUS attribute names to their numbers. Only the static buildSimple*
     * factories use it; file-built requests get the per-file knownKeys table read from the KNOWN
     * section.
     */
    static Hashtable		defaultKnownKeys;
    
    // radius attribute numbers & names with special handling
    static final int    ATTRIBUTE_NUMBER_FRAMED_IP_ADDRESS = 8;
    /**
     * These numbers match the Framed-IP-Address and Framed-IP-Netmask entries below and are used
     * when adding those attributes by number.
     */
    static final int    ATTRIBUTE_NUMBER_FRAMED_IP_NETMASK = 9;
    
    static final String ATTRIBUTE_NAME_FRAMED_IP_ADDRESS = "Framed-IP-Address";
    static final String ATTRIBUTE_NAME_FRAMED_IP_NETMASK = "Framed-IP-Netmask";

    static {
        defaultKnownKeys = new Hashtable();
        
        defaultKnownKeys.put("User-Name", new Integer(1));
        defaultKnownKeys.put("User-Password", new Integer(2));
        defaultKnownKeys.put("CHAP-Password", new Integer(3));
        defaultKnownKeys.put("NAS-IP-Address", new Integer(4));
        defaultKnownKeys.put("NAS-Port", new Integer(5));
        defaultKnownKeys.put("Service-Type", new Integer(6));
        defaultKnownKeys.put("Framed-Protocol", new Integer(7));
        defaultKnownKeys.put("Framed-IP-Address", new Integer(8));
        defaultKnownKeys.put("Framed-IP-Netmask", new Integer(9));
        defaultKnownKeys.put("Framed-Routing", new Integer(10));
        defaultKnownKeys.put("Filter-Id", new Integer(11));
        defaultKnownKeys.put("Framed-MTU", new Integer(12));
        defaultKnownKeys.put("Framed-Compression", new Integer(13));
        defaultKnownKeys.put("Login-IP-Host", new Integer(14));
        defaultKnownKeys.put("Login-Service", new Integer(15));
        defaultKnownKeys.put("Login-TCP-Port", new Integer(16));
        defaultKnownKeys.put("Reply-Message", new Integer(18));
        defaultKnownKeys.put("Callback-Number", new Integer(19));
        defaultKnownKeys.put("Callback-Id", new Integer(20));
        defaultKnownKeys.put("Framed-Route", new Integer(22));
        defaultKnownKeys.put("Framed-IPX-Network", new Integer(23));
        defaultKnownKeys.put("State", new Integer(24));
        defaultKnownKeys.put("Class", new Integer(25));
        defaultKnownKeys.put("Session-Timeout", new Integer(27));
        defaultKnownKeys.put("Idle-Timeout", new Integer(28));
        defaultKnownKeys.put("Termination-Action", new Integer(29));
        defaultKnownKeys.put("Called-Station-Id", new Integer(30));
        defaultKnownKeys.put("Calling-Station-Id", new Integer(31));
        defaultKnownKeys.put("NAS-Identifier", new Integer(32));
        defaultKnownKeys.put("Proxy-State", new Integer(33));
        defaultKnownKeys.put("Login-LAT-Service", new Integer(34));
        defaultKnownKeys.put("Login-LAT-Node", new Integer(35));
        defaultKnownKeys.put("Login-LAT-Group", new Integer(36));
        defaultKnownKeys.put("Framed-AppleTalk-Link", new Integer(37));
        defaultKnownKeys.put("Framed-AppleTalk-Network", new Integer(38));
        defaultKnownKeys.put("Framed-AppleTalk-Zone", new Integer(39));
        defaultKnownKeys.put("Acct-Status-Type", new Integer(40));
        defaultKnownKeys.put("Acct-Delay-Time", new Integer(41));
        defaultKnownKeys.put("Acct-Input-Octets", new Integer(42));
        defaultKnownKeys.put("Acct-Output-Octets", new Integer(43));
        defaultKnownKeys.put("Acct-Session-Id", new Integer(44));
        defaultKnownKeys.put("Acct-Authentic", new Integer(45));
        defaultKnownKeys.put("Acct-Session-Time", new Integer(46));
        defaultKnownKeys.put("Acct-Input-Packets", new Integer(47));
        defaultKnownKeys.put("Acct-Output-Packets", new Integer(48));
        defaultKnownKeys.put("Acct-Termination-Cause", new Integer(49));
        defaultKnownKeys.put("Acct-Multi-Session-Id", new Integer(50));
        defaultKnownKeys.put("Acct-Link-Count", new Integer(51));
        defaultKnownKeys.put("Acct-Input-Gigawords", new Integer(52));
        defaultKnownKeys.put("Acct-Output-Gigawords", new Integer(53));
        defaultKnownKeys.put("Event-Timestamp", new Integer(55));
        defaultKnownKeys.put("CHAP-Challenge", new Integer(60));
        defaultKnownKeys.put("NAS-Port-Type", new Integer(61));
        defaultKnownKeys.put("Port-Limit", new Integer(62));
        defaultKnownKeys.put("Login-LAT-Port", new Integer(63));
    }
    
    /**
     * Arguments are handled left to right. -h only reaches files named after it, because the flag
     * is copied when each file is read. -v is read when each file's requests are built. -r is read
     * only when the threads run, so the last -r wins. Example: "-r3 a.cfg -h b.cfg" runs both
     * files three times, and only b stops at its first failed request. Any exception, such as a
     * bad number or an unreadable file, prints the trace and the usage text.
     */
    public static void main(String args[]) {
        try {
            boolean		haltOnError = false;
            Vector		workers = new Vector();
            
            for (int k = 0; k < args.length; k++) {
                if (args[k].startsWith("-v"))
                    verbose = Integer.parseInt(args[k].substring(2));
                else if (args[k].startsWith("-r"))
                    repeat = Integer.parseInt(args[k].substring(2));
                else if (args[k].startsWith("-h"))
                    haltOnError = true;
                else {
                    NASSim	n = new NASSim();
                    
                    n.readFile(args[k]);
                    workers.addElement(n);
                    n.haltOnError = haltOnError;
                }
            }
            
            // Threads start only after every file has parsed, so a bad file stops the program
            // before any request is sent.
            for (int k = 0; k < workers.size(); k++)
                ((NASSim)workers.elementAt(k)).start();
                
            // wait for workers to finish	
            while (Thread.activeCount() > 1)
                Thread.currentThread().sleep(500);
                
            System.out.println("Overall tests:" + totalGood + " / " + totalTests);
        } catch (Exception e) {
            System.out.println("main Exception caught:");
            e.printStackTrace();
            printUsage();
        }
    }
    
    /**
     * Each pass runs the full request list and adds its counts right away. Example: repeat 2 with
     * 5 requests, 4 then 5 good, raises totalTests by 10 and totalGood by 9, and leaves myGood at
     * 5.
     */
    public void run() {
        for (int k = 0; k < repeat; k++) {
            logger.log(filename, " begining execution: " + (k + 1) + "/" + repeat);
            int good = performAllRequests();
            logger.log(filename, "" + good + "/" + totalRequests() + " good ");
            updateResults(good, totalRequests());
        }
    }
    
    public synchronized void updateResults(int good, int total) {
        totalGood += good;
        totalTests += total;
        myGood = good;
        myTotal = total;
    }
    
    public static void printUsage() {
        System.out.println("NASSim -v<level> -r<repeat> [-h] (files)+");
        System.out.println("-v verbose level (1 = complete, 2=semi, 3=light)");
        System.out.println("-r number of times to repeat execution of each file");
        System.out.println("-h halt on error");
        System.out.println("each file will be executed in a different thread, in parallel");
    }
    
    /**
     * Reads no file. The caller must call readFile before running, as main does.
     */
    public NASSim() {
        configFile = new ConfigFile();
        requests = new Vector();
        logger = new ConsoleLogger();
        knownKeys = new Hashtable();
    }
    
    public NASSim(String filename, int verboseLevel, boolean haltOnError, int repeat, boolean useLocalHost, String radius) throws IOException {
        this(filename,verboseLevel,haltOnError,repeat,useLocalHost,radius,1812,1813);
    }
    
    /**
     * A verboseLevel of 0 installs a logger that drops every message and leaves the static verbose
     * unchanged. Any other level writes the static verbose, which buildRequests hands to each
     * request.
     */
    public NASSim(String filename, int verboseLevel, boolean haltOnError, int repeat, boolean useLocalHost, String radius, int radiusAuthPort, int radiusAcctPort) throws IOException {
        if (verboseLevel == 0) {
            logger = new Logger() {
                public void log(String logEntity, String message) { }
            };
        } else {
            logger = logger = new ConsoleLogger();
            verbose = verboseLevel;
        }
        
        this.haltOnError = haltOnError;
        this.repeat = repeat;
        this.useLocalHost = useLocalHost;
        this.radius = radius;
        this.radiusAuthPort = radiusAuthPort;
        this.radiusAcctPort = radiusAcctPort;
        
        configFile = new ConfigFile();
        requests = new Vector();
        knownKeys = new Hashtable();
        // Read last, because the request builders read useLocalHost, radius, the ports and verbose
        // set just above.
        readFile(filename);
    }
    
    /**
     * KNOWN is read before the requests because each request is given the knownKeys table.
     * requests is never cleared, so a second call appends to the list built by the first.
     */
    public void readFile(String configFileName) throws IOException {
        logger.log("init", "loading " + configFileName);
        filename = configFileName;
        configFile.loadFile(configFileName);
        
        buildKnownKeys();
        buildRequests();
        
        logger.log(" filaname init", "total of " + requests.size() + " request objects ");
    }
    
    /**
     * Runs the half-open range [startRequest, stopRequest). With haltOnError set, the first
     * failure ends the run and returns the successes so far, leaving later requests unrun.
     */
    public int performRequests(int startRequest, int stopRequest) {
        int		successfull = 0;
        
        for (int k = startRequest; k < stopRequest; k++)
            if (((NASRequest)requests.elementAt(k)).performRequest())
                successfull++;
            else if (haltOnError) {
                logger.log(filename, "Halted on error");
                return successfull;
            }
            
        return successfull;
    }
    
    /**
     * Same counting and halting as the ranged version, over a caller-built array and without
     * logging.
     */
    public static int performRequests(NASRequest[] requests, boolean haltOnError) {
        int		successfull = 0;
        
        for (int k = 0; k < requests.length; k++)
            if (requests[k].performRequest())
                successfull++;
            else if (haltOnError) {
                return successfull;
            }
            
        return successfull;
    }
    
    public int performAllRequests() {
        return performRequests(0,requests.size());
    }
    
    public int totalRequests() {
        return requests.size();
    }
    
    public Vector getRequests() {
        return requests;
    }
    
    /**
     * Each key of the KNOWN section maps to its integer value, with -1 as the default handed to
     * getIntParam. A repeated name replaces the earlier entry.
     */
    public void buildKnownKeys() {
        Vector	keys = configFile.getSectionKeys(SECTION_NAME_KNOWN_KEYS);
        
        for (int k = 0; k < keys.size(); k++) {
            int		val = configFile.getIntParam(SECTION_NAME_KNOWN_KEYS,(String)keys.elementAt(k),-1);
            
            knownKeys.put(keys.elementAt(k),new Integer(val));
        }
    }
    
    /**
     * Scans REQ1, REQ2, ... and stops at the first section with no keys, so a numbering gap ends
     * loading. A section whose type is missing or unknown is logged and skipped, but the scan goes
     * on.
     */
    void buildRequests() {
        int		k = 1;
        
        while (true) {
            Vector	req = configFile.getSectionKeys("REQ"+k);
            
            if (req.size() == 0)
                return;
                
            // The "?" default sends a section with no type key to the skip branch.
            String		requestType = configFile.getStringParam("REQ"+k,KEYS_TYPE,"?");
            NASRequest	request;
            
            if (requestType.equals("auth"))
                request = buildAuthRequest("REQ"+k,req);
            else if (requestType.equals("acct"))
                request = buildAcctRequest("REQ"+k,req);
            else if (requestType.equals("delay"))
                request = buildDelayRequest("REQ"+k,req);
            else {
                logger.log(filename,"section " + k + " illegal or missing type field:" + requestType);
                k++;
                continue;
            }
            
            // The digits after the first three characters are a 1-based position in the list built
            // so far. Example: "REQ2" gives 2, which selects requests.elementAt(1). This matches
            // section numbers only when no earlier section was skipped, and the parent must
            // already be built.
            String		parentDup = configFile.getStringParam("REQ"+k,KEYS_PARENT_DUP,null);
            
            if (parentDup != null) {
                int		parentDupIdx = Integer.parseInt(parentDup.substring(3).trim());
                
                request.setParentAttributeList((NASRequest)requests.elementAt(parentDupIdx-1));
            }
            
            request.setVerboseLevel(verbose);
            request.setAuthenticationPort(radiusAuthPort);
            request.setAccountingPort(radiusAcctPort);
            requests.addElement(request);
            k++;
        }
    }

    
    /**
     * The NAS address and secret are the local host address and upper-cased host name.
     * NAS-Identifier is set to that same host name, and only the username is taken from the
     * payload.
     */
    static NASRequest buildSimpleAuthRequest(
            String id,
            NASAccountingRequest.NASPayload nasPayload,
            String password,
            String radius,
            Logger logger) {
        String		nas = LOCAL_HOST.getHostAddress();
        String		secret = LOCAL_HOST.getHostName().toUpperCase();
        
        NASRequest	r = new NASAuthorizationRequest(id,defaultKnownKeys,nasPayload.username,password);
        
        r.setLogger(logger);
        r.setNASHost(nas);
        r.setSecret(secret);
        r.setServerHost(radius);
        
        r.addKnownAttribute(NAS_IDENTIFIER_KEY, LOCAL_HOST.getHostName().toUpperCase());
        
        return r;
    }
    
    /**
     * The id is the file name plus section, e.g. "test.cfg/REQ3", and it labels the request in
     * logs.
     */
    NASRequest buildAuthRequest(String sectionName, Vector req) {
        String		username = configFile.getStringParam(sectionName,KEYS_USER,null);
        String		password = configFile.getStringParam(sectionName,KEYS_PASSWORD,null);
        
        String		nas = LOCAL_HOST.getHostAddress();
        String		secret = LOCAL_HOST.getHostName().toUpperCase();
        String		radius = null;
        
        // Without useLocalHost, a section lacking nas or secret leaves that value null, since null
        // is the default passed.
        if (!useLocalHost) {
            nas = configFile.getStringParam(sectionName,KEYS_NAS,null);
            
            secret = configFile.getStringParam(sectionName,KEYS_SECRET,null);
        }
        
        if (this.radius != null)
            radius = this.radius;
        else
            radius = configFile.getStringParam(sectionName,KEYS_RADIUS,null);
            
        NASRequest	r = new NASAuthorizationRequest(filename+"/"+sectionName,knownKeys,username,password);
        
        r.setLogger(logger);
        r.setNASHost(nas);
        r.setSecret(secret);
        r.setServerHost(radius);
        
        // Every key of the section goes through addKeys. Unprefixed ones such as user, password
        // and type add no attribute.
        addKeys(sectionName,req,r);
        
        return r;
    }

    
    /**
     * Built like the simple auth request. It also sets Acct-Session-Id to sessionID, so the calls
     * in one scenario can share a session.
     */
    static NASRequest buildSimpleAcctRequest(
            String id,
            NASAccountingRequest.NASPayload nasPayload,
            String radius,
            Logger logger,
            String sessionID) {
        String		nas = LOCAL_HOST.getHostAddress();
        String		secret = LOCAL_HOST.getHostName().toUpperCase();
        
        NASRequest	r = new NASAccountingRequest(id,defaultKnownKeys,nasPayload);
        
        r.setLogger(logger);
        r.setNASHost(nas);
        r.setSecret(secret);
        r.setServerHost(radius);
        
        r.addKnownAttribute(NAS_IDENTIFIER_KEY, LOCAL_HOST.getHostName().toUpperCase());
        
        r.addKnownAttribute("Acct-Session-Id",sessionID);
        
        return r;
    }

    /**
     * The payload carries user, status-type, Filter-Id and Proxy-State from the section. Host,
     * secret and server are chosen as in buildAuthRequest.
     */
    NASRequest buildAcctRequest(String sectionName, Vector req) {
        NASAccountingRequest.NASPayload		nasPayload = new NASAccountingRequest.NASPayload();
        
        nasPayload.username = configFile.getStringParam(sectionName,KEYS_USER,null);
        // Defaults to 0 when the section has no status-type key.
        nasPayload.statusType = configFile.getIntParam(sectionName,KEYS_STATUSTYPE,0);
        nasPayload.filterId = configFile.getStringParam(sectionName,KEYS_FILTER_ID,null);
        nasPayload.proxyState = configFile.getStringParam(sectionName,KEYS_PROXY_STATE,null);
        
        String		nas = LOCAL_HOST.getHostAddress();
        String		secret = LOCAL_HOST.getHostName().toUpperCase();
        String		radius = null;
        
        if (!useLocalHost) {
            nas = configFile.getStringParam(sectionName,KEYS_NAS,null);
            
            secret = configFile.getStringParam(sectionName,KEYS_SECRET,null);
        }
                    
        if (this.radius != null)
            radius = this.radius;
        else
            radius = configFile.getStringParam(sectionName,KEYS_RADIUS,null);
            
        NASRequest	r = new NASAccountingRequest(filename+"/"+sectionName,knownKeys,nasPayload);
        
        r.setLogger(logger);
        r.setNASHost(nas);
        r.setSecret(secret);
        r.setServerHost(radius);
        
        addKeys(sectionName,req,r);
        return r;
    }
    
    
    /**
     * Sets no NAS host, secret or server host. delay defaults to 0, and buildRequests still
     * assigns the ports.
     */
    NASRequest buildDelayRequest(String sectionName, Vector req) {
        int			delay = configFile.getIntParam(sectionName,KEYS_DELAY,0);
        NASRequest	r = new NASDelayRequest(filename+"/"+sectionName,knownKeys,delay);
        r.setLogger(logger);
        
        addKeys(sectionName,req,r);
        
        return r;
    }

    static NASRequest buildSimpleDelayRequest(String id, int delayInMillis, Logger logger) {
        NASRequest	r = new NASDelayRequest(id,defaultKnownKeys,delayInMillis);
        r.setLogger(logger);
        
        return r;
    }
    
    /**
     * value has the form "vendorId,subAttribute,payload", and type picks how payload is read.
     * Example: "&VSA" with "9,1,42" gives commas at 1 and 3, vendor 9, sub-attribute 1 and integer
     * 42. A value without two commas returns null.
     */
    private VendorSpecific valueToVsa(String value, char type){
        int posVid = value.indexOf(',');
        int posSubAtt = value.indexOf(',',posVid+1);
        int vendorId = -1;
        int subAtt = -1;
        VendorSpecific vs = null;
        
        System.out.println("valueToVsa: vlaue="+value+" type="+type+" "+posVid+" "+posSubAtt);
        
        if(posVid >= 0 && posSubAtt > 0){
            try {
                vendorId = Integer.parseInt(value.substring(0,posVid));
                subAtt = Integer.parseInt(value.substring(posVid+1,posSubAtt));
                System.out.println("valueToVsa: vid="+vendorId+" subAtt="+subAtt);
                
                vs = new VendorSpecific(vendorId);
                
                System.out.println("valueToVsa: val="+value.substring(posSubAtt+1));
                
                // A type other than '!', '&' or '$' returns a VendorSpecific with the vendor set
                // and no sub-attribute added.
                switch(type){
                    case '!':
                        try {
                            vs.addAttribute(subAtt,InetAddress.getByName(value.substring(posSubAtt+1)));
                        } catch (UnknownHostException e) { 
                            e.printStackTrace();
                            vs = null;
                        }
                        break;
                    case '&':
                        try {
                            vs.addAttribute(subAtt,Integer.parseInt(value.substring(posSubAtt+1)));
                        } catch (NumberFormatException e) { 
                            e.printStackTrace();
                            vs = null;
                        }
                        break;
                    case '$':
                        vs.addAttribute(subAtt,value.substring(posSubAtt+1));
                        break;
                }
            } catch(NumberFormatException ex){
                ex.printStackTrace();
            }
        }
        System.out.println("valueToVsa: "+vs);
        return vs;
    }
    
    /**
     * The first character of a key picks the value type: '$' string, '!' IP address, '&' integer,
     * '%' skipped. Any other first character adds nothing. Values that won't resolve or parse are
     * logged and dropped.
     */
    void addKeys(String sectionName, Vector req, NASRequest r) {
        for (int k = 0; k < req.size(); k++) {
            String		key = (String)req.elementAt(k);
                
            String		value = configFile.getStringParam(sectionName,key,null);
            
            // Checked before the prefix branches, so a VSA key is handled here whatever its first
            // character. That character becomes the payload type.
            if(key.substring(1).compareToIgnoreCase(VSA_KEY) == 0) {
                System.out.println("addKeys: found a VSA: key="+key+", vlaue="+value);
                VendorSpecific vs = valueToVsa(value,key.charAt(0));
                // The result is passed on even when valueToVsa returned null.
                r.addKnownAttribute(key.substring(1),vs);
                
            }else if (key.startsWith("$"))
                if (key.substring(1).equals(NAS_IDENTIFIER_KEY) && useLocalHost)
                    r.addKnownAttribute(key.substring(1),LOCAL_HOST.getHostName().toUpperCase());
                else
                    r.addKnownAttribute(key.substring(1),value);
                    
            else if (key.startsWith("!")){
                try {
                    r.addKnownAttribute(key.substring(1),InetAddress.getByName(value));
                } catch (UnknownHostException e) {
                    logger.log(sectionName,"unable to resolve IP address for "+key+":"+value+" ignoring field");
                }
            }
            
            else if (key.startsWith("%")) {
                // '%' keys are ignored
            } else if (key.startsWith("&")) {
                try {
                    r.addKnownAttribute(key.substring(1),Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    logger.log(sectionName,"unable to resolve integer for "+key+":"+value+" ignoring field");
                }
            } 

        }

    }
}
