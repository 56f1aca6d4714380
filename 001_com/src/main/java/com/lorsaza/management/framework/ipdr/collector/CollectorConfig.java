/*
 * Holds collector-wide IPDR settings built from a string map. Both constructors run fillData. It
 * first reads required entries directly, so a missing required numeric key throws
 * NumberFormatException from Integer.parseInt. It then applies optional entries through
 * two-argument setters that fall back to a supplied default when the map value is null. The
 * three-argument constructor also sets the template and exporter lists from the given maps.
 */
package com.lorsaza.management.framework.ipdr.collector;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ipdr.api.configuration.CollectorConfigBase;
import org.ipdr.api.configuration.TemplateConfig;

public class CollectorConfig extends CollectorConfigBase {

   /**
    * These constants are the fallbacks that fillData passes to the two-argument setters for
    * optional keys.
    */
   private final int	DEFAULT_PROTOCOL_VERSION = 2;
   private final int	DEFAULT_ACCEPT_TIMEOUT = 5;  
   private final int	DEFAULT_CONTROLLER_QUERY_INTERVAL = 1000; 
   private final boolean DEFAULT_CONTROLLER_TEMPLATE_NEGOTIATION = false; 
   private final boolean DEFAULT_CONTROLLER_SUPPORT_DISCOVERY = false; 
   private final boolean DEFAULT_STRICT_TEMPLATES = false; 
   private final boolean DEFAULT_SUPPORT_CRANE = false;	
	
	public CollectorConfig(Map<String, String> configMap) throws UnknownHostException {
		super();
		
		fillData(configMap);
	}

	public CollectorConfig(Map<String, String> configMap, Map<Integer, ExporterConfig> exporterConfigs, Map<Integer, TemplateConfig> templateConfigs) throws UnknownHostException {
		this(configMap);
		
		// new ArrayList copies the maps' values as they are now, so later map additions only reach
		// the config through setTemplatesConfigList or setExporterConfigList.
		setTemplatesConfigList(new ArrayList(templateConfigs.values()));
		setExporterConfigList(new ArrayList(exporterConfigs.values()));		
	}

	/**
	 * Appends straight to the inherited exporter list and returns the new entry so that
	 * connections can be added to it.
	 */
	public ExporterConfig addExporter (Inet4Address exporterAddress) {
		ExporterConfig config = new ExporterConfig(this, exporterAddress);
		this.exporterConfigList.add(config);
		return config;
	}
	
	@SuppressWarnings("unused")
	private void fillExporterData(List<Map<String, String>> exporterConfigList){
		
		for (final Map<String, String> exporterMap : exporterConfigList){
		}

	}
	
	/** Fills the collector settings from the config map; optional values fall back to the defaults.
	 * @throws UnknownHostException 
	 */	
	private void fillData(Map<String, String> configMap) throws UnknownHostException{

		// For a literal IPv4 address, getByName parses it; for a host name it does a lookup, and a
		// failed lookup raises UnknownHostException.
		this.setCollectorAddress((Inet4Address) Inet4Address.getByName( configMap.get("collectorAddress")));
		this.setCollectorStartInterval(Integer.parseInt(configMap.get("collectorStartInterval")));
		this.acceptTimeout = Integer.parseInt(configMap.get("acceptTimeout"));
		this.setCollectorProtocolVersion(Integer.parseInt(configMap.get("collectorProtocolVersion")));
		this.setVendorId(configMap.get("vendorId"));
		this.setLocalPort(Integer.parseInt(configMap.get("localPort")));
		this.setBackLogSize(Integer.parseInt(configMap.get("backLogSize")));
		this.setUdpDiscoveryPort(Integer.parseInt(configMap.get("udpDiscoveryPort")));
		this.setUdpDiscoveryTimeout(Integer.parseInt(configMap.get("udpDiscoveryTimeout")));
		
		// From here on, a null value selects the DEFAULT_ constant. A present boolean value goes
		// through Boolean.parseBoolean, which gives true only for a case-insensitive "true".
		this.setStrictTemplates(configMap.get("strictTemplates"), DEFAULT_STRICT_TEMPLATES);
		this.setCollectorSupportDiscovery(configMap.get("collectorSupportDiscovery"), DEFAULT_CONTROLLER_SUPPORT_DISCOVERY);
		this.setCollectorTemplateNegotiation(configMap.get("collectorTemplateNegotiation"), DEFAULT_CONTROLLER_TEMPLATE_NEGOTIATION);
		this.setControllerQueryInterval(configMap.get("controllerQueryInterval"), DEFAULT_CONTROLLER_QUERY_INTERVAL);
		this.setAcceptTimeout(configMap.get("acceptTimeout"), DEFAULT_ACCEPT_TIMEOUT);
		this.setDefaultProtocolVersion(configMap.get("defaultProtocolVersion"), DEFAULT_PROTOCOL_VERSION);
		this.setSupportCRANE(configMap.get("supportCRANE"), DEFAULT_SUPPORT_CRANE);
	}

	
	public void setCollectorAddress(Inet4Address collectorAddress) {
		this.collectorAddress = collectorAddress;
	}

	public void setCollectorStartInterval(int collectorStartInterval) {
		this.collectorStartInterval = collectorStartInterval;
	}

	/**
	 * With a null configValue the supplied default is used; otherwise "TRUE" gives true and "yes"
	 * gives false.
	 */
	public void setCollectorSupportDiscovery(String configValue, boolean collectorSupportDiscovery) {
		if(configValue == null){
			this.collectorSupportDiscovery = collectorSupportDiscovery;
		}else{
			this.collectorSupportDiscovery = Boolean.parseBoolean(configValue);
		}
	}
	

	public void setCollectorProtocolVersion(int collectorProtocolVersion) {
		this.collectorProtocolVersion = collectorProtocolVersion;
	}

	public void setStrictTemplates(String configValue, boolean strictTemplates) {
		if(configValue == null){
			this.strictTemplates = strictTemplates;
		}else{
			this.strictTemplates = Boolean.parseBoolean(configValue);
		}
		
	}

	public void setCollectorTemplateNegotiation(String configValue, boolean collectorTemplateNegotiation) {
		if(configValue == null){
			this.collectorTemplateNegotiation = collectorTemplateNegotiation;
		}else{
			this.collectorTemplateNegotiation = Boolean.parseBoolean(configValue);
		}
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public void setBackLogSize(int backLogSize) {
		this.backLogSize = backLogSize;
	}

	public void setUdpDiscoveryPort(int udpDiscoveryPort) {
		this.udpDiscoveryPort = udpDiscoveryPort;
	}

	public void setUdpDiscoveryTimeout(int udpDiscoveryTimeout) {
		this.udpDiscoveryTimeout = udpDiscoveryTimeout;
	}

	/**
	 * With a null configValue the supplied default is used; otherwise "30" gives 30, and
	 * non-numeric text throws NumberFormatException.
	 */
	public void setAcceptTimeout(String configValue, int acceptTimeout) {
		if(configValue == null){
			this.acceptTimeout = acceptTimeout;
		}else{
			this.acceptTimeout = Integer.parseInt(configValue);
		}
	}

	/**
	 * Follows the same null-means-default rule; controllerQueryInterval falls back to 1000 when
	 * the key is missing.
	 */
	public void setControllerQueryInterval(String configValue, int controllerQueryInterval) {
		if(configValue == null){
			this.controllerQueryInterval = controllerQueryInterval;
		}else{
			this.controllerQueryInterval = Integer.parseInt(configValue);
		}
	}

	/**
	 * Follows the same null-means-default rule; an absent defaultProtocolVersion gives 2.
	 */
	public void setDefaultProtocolVersion(String configValue, int defaultProtocolVersion) {
		if(configValue == null){
			this.defaultProtocolVersion = defaultProtocolVersion;
		}else{
			this.defaultProtocolVersion = Integer.parseInt(configValue);	
		}
	}

	public void setSupportCRANE(String configValue, boolean supportCRANE) {
		if(configValue == null){
			this.supportCRANE = supportCRANE;
		}else{
			this.supportCRANE = Boolean.parseBoolean(configValue);
		}
	}

	/**
	 * Stores the list reference it is given, replacing any earlier list; CollectorAPI and the
	 * constructor pass fresh copies.
	 */
	public void setExporterConfigList(ArrayList exporterConfigList) {
		this.exporterConfigList = exporterConfigList;
	}

	public void setTemplatesConfigList(ArrayList templatesConfigList) {
		this.templatesConfigList = templatesConfigList;
	}
	

}
