/*
 * Holds the connection settings of one IPDR exporter, named after its configuration section.
 * toDisplayString renders them as aligned label lines. The shorter constructor leaves
 * connectCount, retryCount and retryInterval at 0, and loggingLevel stays null until set.
 */
package com.lorsaza.management.leg.ipdr;

import java.util.ArrayList;

public class IPDRExporterConfigObject {
private String expIp = null;
private boolean start = true;
/**
 * Default connection type when the setter or a constructor does not replace it.
 */
private String  exporterConnectionType = "active";
private int timeOut = 0;
private int keepAlive = 0;
private int exporterPort = 0;
/**
 * Stored by reference as given; toDisplayString needs it non-null because it reads its length.
 */
private int[] sessionId = null;
private String exporterName = null;
private int connectCount = 0;
private int retryCount = 0;
private int retryInterval = 0;
private ArrayList<Integer> loggingLevel = null;

public ArrayList<Integer> getLoggingLevel() {
	return loggingLevel;
}
public void setLoggingLevel(ArrayList<Integer> loggingLevel) {
	this.loggingLevel = loggingLevel;
}

/**
 * Separator used between display lines, taken from the system property once per instance.
 */
private String lineSeperator = System.getProperty("line.separator");

public String getExporterName() {
	return exporterName;
}
public void setExporterName(String exporterName) {
	this.exporterName = exporterName;
}

/**
 * The section name becomes exporterName.
 */
public IPDRExporterConfigObject(String sectionName,String expIp,boolean start,String exporterConnectionType,int timeOut,int keepAlive,int exporterPort,
		int[] sessionId){
	
	this.exporterName = sectionName;
	this.expIp = expIp;
	this.start = start;
	this.exporterConnectionType =  exporterConnectionType;
	this.timeOut = timeOut;
	this.keepAlive = keepAlive;
	this.exporterPort = exporterPort;
	this.sessionId = sessionId;
}
/**
 * Same as the shorter constructor, plus connect and retry settings.
 */
public IPDRExporterConfigObject(String sectionName,String expIp,boolean start,String exporterConnectionType,int timeOut,int keepAlive,int exporterPort,
		int[] sessionId,int connectCount,int retryCount,int retryInterval){
	
	this.exporterName = sectionName;
	this.expIp = expIp;
	this.start = start;
	this.exporterConnectionType =  exporterConnectionType;
	this.timeOut = timeOut;
	this.keepAlive = keepAlive;
	this.exporterPort = exporterPort;
	this.sessionId = sessionId;
	this.connectCount = connectCount;
	this.retryCount = retryCount;
	this.retryInterval = retryInterval;
}

public String getExpIp() {
	return expIp;
}
public void setExpIp(String expIp) {
	this.expIp = expIp;
}
public boolean isStart() {
	return start;
}
public void setStart(boolean start) {
	this.start = start;
}
public String getExporterConnectionType() {
	return exporterConnectionType;
}
public void setExporterConnectionType(String exporterConnectionType) {
	this.exporterConnectionType = exporterConnectionType;
}
public int getTimeOut() {
	return timeOut;
}
public void setTimeOut(int timeOut) {
	this.timeOut = timeOut;
}
public int getKeepAlive() {
	return keepAlive;
}
public void setKeepAlive(int keepAlive) {
	this.keepAlive = keepAlive;
}
public int getExporterPort() {
	return exporterPort;
}
public void setExporterPort(int exporterPort) {
	this.exporterPort = exporterPort;
}
/**
 * Returns the stored array itself, so changes by the caller show up in this object.
 */
public int[] getSessionId() {
	return sessionId;
}
public void setSessionId(int[] sessionId) {
	this.sessionId = sessionId;
}

public int getConnectCount() {
	return connectCount;
}
public void setConnectCount(int connectCount) {
	this.connectCount = connectCount;
}
public int getRetryCount() {
	return retryCount;
}
public void setRetryCount(int retryCount) {
	this.retryCount = retryCount;
}
public int getRetryInterval() {
	return retryInterval;
}
public void setRetryInterval(int retryInterval) {
	this.retryInterval = retryInterval;
}

public String toDisplayString(){
	StringBuilder sessionIDbuilder = new StringBuilder();
	// Joins ids with commas, e.g. {1, 2, 3} gives "1,2,3" and an empty array gives "".
	for(int i=0;i<sessionId.length;i++){
		sessionIDbuilder.append(sessionId[i]);
		if((i+1)<sessionId.length){
			sessionIDbuilder.append(",");
		}
	}
	// Labels are padded to one width so the values line up; a null loggingLevel prints as empty.
	String displayString =  "Exporter Name           : " + exporterName + lineSeperator+
	"Exporter Ip             : " + expIp + lineSeperator+
	"Exporter Port           : " +exporterPort + lineSeperator+
	"Exporter ConnectionType : " + exporterConnectionType + lineSeperator+
	"Start                   : " + start + lineSeperator+
	"Session Id              : " + sessionIDbuilder.toString() + lineSeperator+
	"Keep Alive              : " + keepAlive + lineSeperator+
	"Time Out                : " + timeOut + lineSeperator+
	"Connect Count           : " + connectCount + lineSeperator+
	"Retry Count             : " + retryCount + lineSeperator+
	"Retry interval          : " + retryInterval+ lineSeperator+
	"LoggingLevel\t\t\t : " + (loggingLevel == null ? "" : loggingLevel.toString()) ;
		
	return displayString;
}

}
