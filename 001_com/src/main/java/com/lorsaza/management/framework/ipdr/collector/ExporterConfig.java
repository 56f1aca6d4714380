/*
 * Holds the settings for one exporter address under a collector configuration, built either from
 * an address or from a string map. Connections are created through addConnection and appended to
 * the inherited connection list.
 */
package com.lorsaza.management.framework.ipdr.collector;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.Map;

import org.ipdr.api.configuration.CollectorConfigI;
import org.ipdr.api.configuration.ExporterConfigBase;

public class ExporterConfig extends ExporterConfigBase {

   private final int	DEFAULT_UDP_DISCOVERY_PORT = 0;  
   
	public ExporterConfig(CollectorConfigI collectorConfig) {
		super(collectorConfig);
	}
	
	public ExporterConfig(CollectorConfigI collectorConfig, Inet4Address exporterAddress) {
		this(collectorConfig);
		this.exporterAddress = exporterAddress;
		// The address constructor always sets the UDP discovery port to the default of 0.
		this.udpDiscoveryPort = DEFAULT_UDP_DISCOVERY_PORT;		
	}

	public ExporterConfig(CollectorConfigI collectorConfig, Map<String, String> configMap) throws UnknownHostException {
		super(collectorConfig);
		
		fillData(configMap);
	}
	

	private void fillData(Map<String, String> configMap) throws UnknownHostException{
		
		this.setExporterAddress( (Inet4Address) Inet4Address.getByName( configMap.get("exporterAddress")));
		// An absent udpDiscoveryPort gives 0; a present value is parsed, and non-numeric text
		// throws NumberFormatException.
		this.setUdpDiscoveryPort( configMap.get("udpDiscoveryPort"), DEFAULT_UDP_DISCOVERY_PORT);
	}
	
	public void setExporterAddress(Inet4Address exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public void setUdpDiscoveryPort(String configValue, int udpDiscoveryPort) {
		if(configValue == null){
			this.udpDiscoveryPort = udpDiscoveryPort;
		}else{
			this.udpDiscoveryPort = Integer.parseInt(configValue);
		}
	}

	/**
	 * Passes every value to the ConnectionConfig argument constructor, so the case-sensitive
	 * "passive" rule applies to connectionType.
	 */
	public ConnectionConfig addConnection (int connectionPort, int connectTimeout, int keepAliveInterval, 
			int connectionCount, int retryCount, int retryInterval, String connectionType, String connectionDescription) {
		
		ConnectionConfig config = new ConnectionConfig(this, connectionPort, connectTimeout, keepAliveInterval, 
				connectionCount, retryCount, retryInterval, connectionType, connectionDescription );
		
		connectionConfigList.add(config);
		
		return config;
	}

	
}
