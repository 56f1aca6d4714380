package com.lorsaza.management.tools.nas.simulator;

import java.net.InetAddress;

public class NASSimApi {
    
    /**
     * Calls performAllRequests directly instead of run(), so the requests run once whatever repeat
     * is passed.
     */
    public static int runNASSimulation(String configFile, int verbose, int repeat, boolean haltOnError, boolean useLocalHost, String radius) throws Exception {
        NASSim sim = new NASSim(configFile, verbose, haltOnError, repeat, useLocalHost, radius);
        return sim.performAllRequests();
    }
    
    
    /**
     * Each request gets the verbose level, and a non-null radius replaces its server host before
     * the run.
     */
    public static int runNASSimulation(NASRequest[] requests, int verbose, int repeat, boolean haltOnError, String radius) throws Exception {
        if (requests == null)
            throw new IllegalArgumentException("Null requests given");
        
        for (int i=0;i<requests.length;i++){
            requests[i].setVerboseLevel(verbose);
            
            if (radius != null)
                requests[i].setServerHost(radius);
        }
        return NASSim.performRequests(requests, haltOnError);
    }
    
    
    /**
     * Sequence: auth, 80 pause, accounting start, 80 pause, accounting stop. Both accounting
     * requests take the auth request as their parent attribute list and share sessionID.
     */
    public static NASRequest[] createSimpleLoginLogoutScenario(
            NASAccountingRequest.NASPayload nasPayload,
            String password,
            String sessionID) {
        
        NASRequest[] requests = new NASRequest[5];
        Logger logger = new ConsoleLogger();
        
        requests[0] = NASSim.buildSimpleAuthRequest("ID0", nasPayload, password,"127.0.0.1",logger);
        requests[1] = NASSim.buildSimpleDelayRequest("ID1", 80, logger);
        // statusType is written on the caller's payload just before each accounting request is
        // built: 1 for start, 2 for stop.
        nasPayload.statusType = 1;
        requests[2] = NASSim.buildSimpleAcctRequest("ID2", nasPayload, "127.0.0.1", logger, sessionID);
        requests[2].setParentAttributeList(requests[0]);
        requests[3] = NASSim.buildSimpleDelayRequest("ID3", 80, logger);
        nasPayload.statusType = 2;
        requests[4] = NASSim.buildSimpleAcctRequest("ID4", nasPayload, "127.0.0.1", logger, sessionID);
        requests[4].setParentAttributeList(requests[0]);
        
        return requests;
    }
    
    public static NASRequest[] createSimpleLoginScenario(
            NASAccountingRequest.NASPayload nasPayload,
            String password,
            String sessionID) {
        NASRequest[] requests = new NASRequest[3];
        Logger logger = new ConsoleLogger();
        
        requests[0] = NASSim.buildSimpleAuthRequest("ID0", nasPayload, password,"127.0.0.1",logger);
        requests[1] = NASSim.buildSimpleDelayRequest("ID1", 80, logger);
        nasPayload.statusType = 1;
        requests[2] = NASSim.buildSimpleAcctRequest("ID2", nasPayload, "127.0.0.1", logger, sessionID);
        requests[2].setParentAttributeList(requests[0]);
        
        return requests;
    }
    
    /**
     * loginScenario must follow createSimpleLoginScenario's layout. Index 2 supplies the session
     * id and the parent attributes, and index 0 supplies the auth response.
     */
    public static NASRequest[] createSimpleLogoutScenario(
            NASAccountingRequest.NASPayload nasPayload,
            NASRequest[] loginScenario) {
        NASRequest[] requests = new NASRequest[1];
        Logger logger = new ConsoleLogger();
        InetAddress framedIpAddress, framedIpNetmask;
        
        nasPayload.statusType = 2;
        requests[0] = NASSim.buildSimpleAcctRequest("ID0", nasPayload, "127.0.0.1", logger,loginScenario[2].getStringAttributeValue("Acct-Session-Id"));
        requests[0].setParentAttributeList(loginScenario[2]);
        
        // The framed address and netmask from the auth response are added by attribute number 8
        // and 9, but only when present.
        framedIpAddress = loginScenario[0].getAsIpResponseAttribute(NASSim.ATTRIBUTE_NAME_FRAMED_IP_ADDRESS);
        framedIpNetmask = loginScenario[0].getAsIpResponseAttribute(NASSim.ATTRIBUTE_NAME_FRAMED_IP_NETMASK);
        
        if(framedIpAddress != null)
            requests[0].addAttribute(NASSim.ATTRIBUTE_NUMBER_FRAMED_IP_ADDRESS,framedIpAddress);
        
        if(framedIpNetmask != null)
            requests[0].addAttribute(NASSim.ATTRIBUTE_NUMBER_FRAMED_IP_NETMASK,framedIpNetmask);
        
        return requests;
    }
    
}
