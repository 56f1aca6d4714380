package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.framework.functionality.Arguments;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 
 * Class for holding IPDR collector-specific information for configuration.
 * 
 */
public class IPDRCollector {
	/** String identifying name of the NAS. */
	protected String name = null;

	/**
	 * Port number at which the LEG listens to connection requests from CMTS.
	 */
	protected int collectorPort = 0;

	/** Flag determining whether to do protocol negotiation or not. */
	protected boolean templateNego = false;

	/** IP Address of the NAS. */
	protected IpAddress collectorIPAddr = null;

	/**
	 * Flag determining whether to 'actively' send disconnect messages to CPEs
	 * or not.
	 */
	protected boolean supportDisc = true;

	/**
	 * Start interval setting of the xsd template.
	 */
	protected int startInterval = 0;

	/**
	 * IPDR protocol version.
	 */
	protected String protocolVersion = null;
	
	/**
	 * Vendor of the IPDR exporter.
	 */
	protected String vendor = null;
	
	/**
	 * TimeOut determining time to wait for accepting connection from client
	 */
	protected int acceptTimeOut = 0;
	
	/**
	 * Interval for UDP Disconnect
	 */
	protected int udpDiscTimeOut;
	
	/**
	 * Port for UDP Disconnect
	 */
	protected int udpDiscPort;
	
	/**
	 * Flag determining whether to send messages to crane or not.
	 */
	protected boolean craneSupport = false;
	
	/**
	 * Flag for strict template handling.
	 */
	protected boolean strictTemp = false;
	
	/**
	 * Read once per instance, so toDisplayString uses the platform's line ending.
	 */
	private String lineSeperator = System.getProperty("line.separator");

	/**
	 * Constructor for building rules from configuration files.
	 * 
	 * @param _name
	 *            String identifying the NAS
	 * @param _collectorPort
	 *            Port to receive login/logout requests
	 * @param ipAddress
	 *            NAS IP Address
	 * @param _templateNego
	 *            to be negotiatiated or not
	 * @param _supportDisc
	 *            Flag determining whether to do 'actvie' disconnects or not
	 * @param _startInterval
	 *            start interval value of xsd template
	 * @param _protocolVersion
	 *            String determinng which protocol version 
	 *            
	 */
	public IPDRCollector(String _name, int _collectorPort, String ipAddress,
			boolean _templateNego, boolean _supportDisc, int _startInterval,
			String _protocolVersion, String _vendor, int _acceptTimeout, boolean _strictTemplates,
			int _udpDiscTimeOut, int _udpDiscPort, boolean _supportCrane) {
		// Parameters are stored as given with no range checks. Only the IP string is parsed, and
		// that step can throw.
		name = _name;
		collectorPort = _collectorPort;
				
		// Use IpAddress class to handle parsing,
		// validation, etc.
		collectorIPAddr = new IpAddress(ipAddress);

		templateNego = _templateNego;
		supportDisc = _supportDisc;
		startInterval = _startInterval;
		protocolVersion = _protocolVersion;
		vendor = _vendor;
		acceptTimeOut = _acceptTimeout;
		strictTemp = _strictTemplates;
		udpDiscTimeOut=_udpDiscTimeOut;
		udpDiscPort=_udpDiscPort;
		craneSupport=_supportCrane;
	}
	/**
	 * Creates a copy of this collector that uses the local host address.
	 * @return the NAS
	 * @throws UnknownHostException
	 */
	public IPDRCollector createNAS()
	        throws UnknownHostException
	{
		//Get the local host IP Address
	    String ipAddess = InetAddress.getLocalHost().getHostAddress();
	    
	    //Create new NAS
	    return new IPDRCollector(name,collectorPort, ipAddess, templateNego,
	                supportDisc,startInterval,protocolVersion,vendor,acceptTimeOut,strictTemp,udpDiscTimeOut,udpDiscPort,craneSupport);
	}

	/** Accessor function for the port. */
	public final int getCollectorPort() {
		return collectorPort;
	}

	/**
	 * Accessor function for template negotiation.
	 * 
	 * @return Flag determining whether to do template negotiation or not
	 */
	public final boolean getTemplateNego() {
		return templateNego;
	}

	public final void setTemplateNego(boolean newTemplateNego) {
		templateNego = newTemplateNego;
	}

	/**
	 * Accessor function to get the IP address.
	 * 
	 * @return IP address in IpAddress object format
	 */
	public final IpAddress getCollectorIPAddress() {
		return collectorIPAddr;
	}

	/**
	 * Accessor function for connection semantics.
	 * 
	 * @return Flag whether to do 'active' disconnects or not
	 */
	public final boolean getSupportDisc() {
		return supportDisc;
	}
	public final void setSupportDisc(boolean newSupportDisc) {
	    supportDisc = newSupportDisc;
	}

	/**
	 * Utility function to return a string containing NAS information in a
	 * human-readable form.
	 */
	protected String debugToString() {
		
		return name + " - collectorPort:" + collectorPort + ",templateNego:"
				+ templateNego + ",ip:" + collectorIPAddr + ",supportDisc:"
				+ supportDisc + ",startInterval:" + startInterval+",udpDiscPort:"+udpDiscPort+",udpDiscTimeOut:"+udpDiscTimeOut+",acceptTimeOut:"+acceptTimeOut+",craneSupport:"+craneSupport+",strictTemplates:"+strictTemp+",vendor:"+vendor+",protocol Version:"+protocolVersion ;
	}
	
	/**
	 * Return a Arguments object that lists each of the parametres of this
	 * ipdr collector.
	 */
	public Arguments toArguments() {
	        // The keys here must match those read in createIPDRCollector so the two methods
	        // round-trip.
	        Arguments args = new Arguments();
	        args.putArgument("name", name);
	        args.putArgument("collectorPort",collectorPort);
	        // Throws if collectorIPAddr is null.
	        args.putArgument("collectorIPAddr",collectorIPAddr.toString());
	        args.putArgument("supportDisc",supportDisc);
	        args.putArgument("startInterval",startInterval);
	        args.putArgument("templateNego",templateNego);
	        args.putArgument("protocolVersion",protocolVersion);
	        args.putArgument("vendor",vendor);
	        args.putArgument("acceptTimeOut",acceptTimeOut);
	        args.putArgument("strictTemp",strictTemp);
	        args.putArgument("udpDiscTimeOut",udpDiscTimeOut);
	        args.putArgument("udpDiscPort",udpDiscPort);
	        args.putArgument("craneSupport",craneSupport);
	        return args;    
	}
	/**
	 * Return a string that lists each of the parametres of this
	 * IPDR collector in a human readable form.
	 */
	
	public String toDisplayString() {
	       
		String displayString = "name:         " +name + lineSeperator +
		   			        "collectorPort:        " +collectorPort + lineSeperator+ 
		   			        "ip:           " +collectorIPAddr.toString()+ lineSeperator+ 
		   			        "supportDisc:       " +supportDisc + lineSeperator+
		   			        "startInterval:       " +startInterval + lineSeperator+
		   			        "templateNego:       " +templateNego + lineSeperator+
		   			        "protocolVersion:          "+protocolVersion + lineSeperator+
		   			        "vendor:          "+vendor + lineSeperator+
		   			        "acceptTimeOut:          "+acceptTimeOut + lineSeperator+
		   			        "strictTemp:          "+strictTemp + lineSeperator+
		   			        "udpDiscTimeOut:          "+udpDiscTimeOut + lineSeperator+
		   			        "udpDiscPort:          "+udpDiscPort + lineSeperator+
		   			        "craneSupport:          "+craneSupport + lineSeperator;
		return displayString;
	        
	}
	    
     /**
      * Builds a collector from the given arguments.
      * @return the collector, or null if the arguments are invalid
     */
	public static IPDRCollector createIPDRCollector(Arguments args) {
		 try {
	            String _name = args.getAsString("name");
	            int _startInterval = args.getAsInteger("startInterval");
	            int _collectorPort = args.getAsInteger("collectorPort");
	            String ipAddress = args.getAsString("collectorIPAddr");
	            boolean _supportDisc = args.getAsBoolean("supportDisc");
	            boolean _templateNego = args.getAsBoolean("templateNego");
	            String _protocolVersion = args.getAsString("protocolVersion");
	            String _vendor = args.getAsString("vendor");
	            int _acceptTimeout = args.getAsInteger("acceptTimeOut");
	            boolean _strictTemplates = args.getAsBoolean("strictTemp");
	            int _udpDiscTimeOut=args.getAsInteger("udpDiscTimeOut");
	            int _udpDiscPort=args.getAsInteger("udpDiscPort");
	            boolean _supportCrane=args.getAsBoolean("craneSupport");
	            
                IPDRCollector collector = new IPDRCollector(_name, _collectorPort,ipAddress,
	                        _templateNego, _supportDisc, _startInterval,_protocolVersion,_vendor,_acceptTimeout,_strictTemplates,_udpDiscTimeOut,_udpDiscPort,_supportCrane);
	            return collector;
	        } catch (Exception e) {
	           return null;
	        }
	}
    public int getStartInterval(){
    	return this.startInterval;
    }
    
    public String getProtocolVersion(){
	   return this.protocolVersion;
   }
    
  
	public String getVendor() {
	
		return this.vendor;
	}
	
	public void setVendor(String vendor) {
		this.vendor=vendor;
		
	}
	public int getAcceptTimeOut() {
		return acceptTimeOut;
	}
	
	public int getUpdDiscTimeOut() {
		return udpDiscTimeOut;
	}
	
	public int getUdpDiscPort() {
		return udpDiscPort;
	}
	public boolean getCraneSupport() {
		return craneSupport;
	}
    
	public boolean getStrictTemp() {
		return strictTemp;
	}
}
