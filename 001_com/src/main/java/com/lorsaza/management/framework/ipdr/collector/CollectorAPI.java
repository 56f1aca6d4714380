/*
 * Builds an IPDR collector configuration step by step, then starts and stops a collector from it.
 * initConfig must run first, because it creates the exporter map, the template map and the
 * CollectorConfig that every other method uses. Exporters, connections, sessions, templates and
 * fields are then added through the builder methods. addExporterConfig and addTemplateConfig copy
 * the maps into the config. startCollector then creates the CollectorManager, whose outputter
 * factory passes records to the given notifier.
 */
package com.lorsaza.management.framework.ipdr.collector;

import com.lorsaza.management.framework.ipdr.api.MessageNotifier;

import java.io.File;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ipdr.api.CollectorManager;
import org.ipdr.api.configuration.FieldConfig;
import org.ipdr.api.configuration.TemplateConfig;
import org.ipdr.api.log.LogManager;
import org.ipdr.collector.SimpleTemplateNegotiatorFactory;
import org.ipdr.collector.StateMachineListenerManager;
import org.ipdr.collector.log.Log4JLogger;

public class CollectorAPI {

	private CollectorManager collector = null;
	private CollectorConfig config = null;
    
	private Map<Integer, ExporterConfig> exporterConfigs = null;
	private Map<Integer, TemplateConfig> templateConfigs = null;
	
	public void initConfig(Map<String, String> configMap) throws UnknownHostException {
	
		templateConfigs = new HashMap<Integer, TemplateConfig>();
		exporterConfigs = new HashMap<Integer, ExporterConfig>();
		config = new CollectorConfig(configMap, exporterConfigs, templateConfigs);
	}
	
	public CollectorManager startCollector(MessageNotifier notifier) {
		
		collector = new CollectorManager(
				config, 
				new ObjectOutputterFactory(notifier), 
				new SimpleTemplateNegotiatorFactory(), 
				new StateMachineListenerManager(),
				null);
		
		// Log4j settings come from log4j.ini under the directory named by this system property;
		// when the property is unset, null is passed to the logger as the file name.
		String log4jFileName = System.getProperty("com.lorsaza.filemanager.defaultPath");
		if (log4jFileName != null) {
			log4jFileName += File.separator + "log4j.ini";
		}
		Log4JLogger handler = new Log4JLogger("IPDRCollector", log4jFileName);
		LogManager.registerLogHandler(handler);
		
		return collector;
	}
	
	public void stopCollector() {
		try {
			// Does nothing before startCollector has run, and any exception from disconnectAll is
			// discarded.
			if (collector != null) {
				collector.disconnectAll();
			}
		} catch (Exception ex) {}
	}
	
	public ExporterConfig buildExporterConfig(Inet4Address exporterAddress) {
		ExporterConfig exporter = new ExporterConfig(config, exporterAddress);
		
		// The key is the map size at insertion, so exporters get keys 0, 1, 2 and so on in build
		// order; an entry only reaches the config once addExporterConfig runs.
		exporterConfigs.put(exporterConfigs.size(), exporter);//key, value
		
		return exporter;
	}

	public ConnectionConfig addConnectionToExporter(ExporterConfig exporter, int connectionPort, int connectTimeout, int keepAliveInterval, 
			int connectionCount, int retryCount, int retryInterval, String connectionType, String connectionDescription) {
		return exporter.addConnection(connectionPort, connectTimeout, keepAliveInterval, connectionCount, 
				retryCount, retryInterval, connectionType, connectionDescription);
	}

	public SessionConfig addSessionToConnection(ConnectionConfig connection, byte sessionId, String sessionName, String sessionDescription) {
		return connection.addSession(sessionId, sessionName, sessionDescription);
	}

	public TemplateConfig addTemplateToSession(SessionConfig session, int templateId) throws CloneNotSupportedException {
		return session.addTemplate(templateId);
	}

	public void buildTemplateConfig(int templateId, int globalRef) {
		TemplateConfig template = new TemplateConfig();
		// The id is narrowed to a short, so 70000 would become 4464 (70000 - 65536), while the map
		// key keeps the full int.
		template.setId(new Integer(templateId).shortValue());      
		templateConfigs.put(templateId, template);
	}
	
	public void addFieldConfig(int templateId, int id, int typeId, String name, boolean enabled) {
		// Throws NullPointerException if buildTemplateConfig has not yet been called for this
		// templateId.
		templateConfigs.get(templateId).addField(new FieldConfig(id, typeId, name, enabled)); 
	}
	
	public void addExporterConfig(){
		// Replaces the config's exporter list with a copy of the map's current values, so call it
		// after every buildExporterConfig; the list follows HashMap iteration order.
		config.setExporterConfigList(new ArrayList(exporterConfigs.values()));
	}
	
	public void addTemplateConfig(){
		config.setTemplatesConfigList(new ArrayList(templateConfigs.values()));
	}

}
