/*
 * Holds the settings of one connection to an exporter, filled either from explicit arguments or
 * from a string map. Both paths start from the exporter-only constructor. The map path parses the
 * required values and uses the DEFAULT_ constants when the count, retry count or retry interval is
 * missing. addSession creates a SessionConfig bound to this connection and appends it to the
 * inherited session list, which is how CollectorAPI builds the exporter, connection and session
 * tree.
 */
package com.lorsaza.management.framework.ipdr.collector;

import java.util.Map;

import org.ipdr.api.configuration.ConnectionConfigBase;
import org.ipdr.api.configuration.ExporterConfigI;

public class ConnectionConfig extends ConnectionConfigBase {
   
   // Default values for optional settings
   public static final int  DEFAULT_RETRY_INTERVAL = 5;
   public static final int  DEFAULT_CONNECTION_COUNT = 0;
   public static final int  DEFAULT_RETRY_COUNT = -1;
   
	public ConnectionConfig(ExporterConfig exporter) {
		super(exporter);
	}

	public ConnectionConfig(ExporterConfig exporter, int connectionPort, int connectTimeout, int keepAliveInterval, 
			int connectionCount, int retryCount, int retryInterval, String connectionType, String connectionDescription ) {
		this(exporter);
		this.connectionPort = connectionPort;
		this.connectTimeout = connectTimeout;
		this.keepAliveInterval = keepAliveInterval;
		this.connectionCount = connectionCount;
		this.retryCount = retryCount;
		this.retryInterval = retryInterval;
		// Only the exact, case-sensitive string "passive" makes the connection passive: "Passive"
		// or "active" give false, and a null type throws NullPointerException.
		this.passiveConnection = connectionType.equals("passive");
		this.connectionDescription = connectionDescription;
		
	
	}

	public ConnectionConfig(ExporterConfig exporter, Map<String, String> configMap) {
		this(exporter);
		
		fillData(configMap);

	}


	private void fillData(Map<String, String> configMap){
		
		// These are required keys: a missing or non-numeric value throws NumberFormatException.
		this.setConnectionPort( Integer.parseInt(configMap.get("connectionPort")) );
		this.setConnectTimeout( Integer.parseInt(configMap.get("connectTimeout")));
		this.setKeepAliveInterval( Integer.parseInt(configMap.get("keepAliveInterval")));
		// Applies the same "passive" rule as the argument constructor, read from the
		// passiveConnection key; if that key is missing, a NullPointerException is thrown.
		this.setPassiveConnection( configMap.get("passiveConnection").equals("passive"));
		this.setConnectionDescription( configMap.get("connectionDescription"));
		
		this.setConnectionCount( configMap.get("connectionCount"), DEFAULT_CONNECTION_COUNT);
		this.setRetryCount(configMap.get("retryCount"), DEFAULT_RETRY_COUNT);
		this.setRetryInterval(configMap.get("retryInterval"), DEFAULT_RETRY_INTERVAL);
	
	}
	
	/**
	 * With a null configValue the given default is used, so an absent connectionCount gives 0;
	 * otherwise the string is parsed.
	 */
	public void setConnectionCount(String configValue, int connectionCount) {
		if(configValue == null){
			this.connectionCount = connectionCount;
		}else{
			this.connectionCount = Integer.parseInt(configValue);
		}
	}


	/**
	 * An absent retryCount gives -1 and an absent retryInterval gives 5; present values are parsed
	 * with Integer.parseInt.
	 */
	public void setRetryCount(String configValue, int retryCount) {
		if(configValue == null){
			this.retryCount = retryCount;
		}else{
			this.retryCount = Integer.parseInt(configValue);
		}
	}

	public void setRetryInterval(String configValue, int retryInterval) {
		if(configValue == null){
			this.retryInterval = retryInterval;
		}else{
			this.retryInterval = Integer.parseInt(configValue);
		}
		
	}

	public void setConnectionDescription(String connectionDescription) {
		this.connectionDescription = connectionDescription;
	}


	public void setConnectionPort(int connectionPort) {
		this.connectionPort = connectionPort;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setExporter(ExporterConfigI exporter) {
		this.exporter = exporter;
	}

	public void setKeepAliveInterval(int keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
	}

	public void setPassiveConnection(boolean passiveConnection) {
		this.passiveConnection = passiveConnection;
	}

	public void setReferenceCount(int referenceCount) {
		this.referenceCount = referenceCount;
	}

	/**
	 * The session is appended to the inherited sessionList and also returned, so callers can add
	 * templates to it.
	 */
	public SessionConfig addSession (byte sessionId, String sessionName, String sessionDescription) {
		SessionConfig config = new SessionConfig(this, sessionId, sessionName, sessionDescription);
		this.sessionList.add(config);
		return config;
	}

   
}
