package com.lorsaza.apps.engage.policy.antispam;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * SPAM configurations that are common to all subscribers
 *
 */
public class CommonAntiSpamSettings implements Serializable, Cloneable,Formattable
{
	/**
	 * The service index is the position in an array, so 0 means the first entry.
	 */
	public static final int     DEFAULT_SERVICE_TO_MONITOR_INDEX=0; //get the First index
	//Flag to know if spam detection is enabled
    private boolean spamDetectionEnabled; 
    
     //index of service that will be monitored for SPAM detection (I.E index of array)
    private  int serviceToMonitorSpamIndex;
 	
   private Policy policy ;
  
    
    public CommonAntiSpamSettings(Policy aPolicy) 
    {
    	this.policy = aPolicy;

    	// A new instance starts with detection disabled and index 0.
    	resetCommonAntiSpamSettings();
    }
    
    public void resetCommonAntiSpamSettings()
    { 
    	//By default spam detection will be monitored on index 0
    	setServiceToMonitorSpamIndex(DEFAULT_SERVICE_TO_MONITOR_INDEX);
    	spamDetectionEnabled=false;
    }
        
   	/**
   	 * The index is read before the enabled flag, the same order toStream writes them.
   	 */
   	public void fromStream(BufferedReader in, Formatter f) 
   		throws ImportExportException 
   	{	 	
   		// The index is stored as read; its range against the service array is not checked here.
   		setServiceToMonitorSpamIndex(BasicObject.parseIntValue(in, f,"service_to_monitor_spam_index"));	
   		spamDetectionEnabled = BasicObject.parseBooleanValue(in, f, "spam_detection_enabled");
   } 
	  
	public void toStream(PrintStream out, Formatter f) 
	{
		BasicObject.formatValue(out, getServiceToMonitorSpamIndex(), "service_to_monitor_spam_index");
		BasicObject.formatValue(out, spamDetectionEnabled,"spam_detection_enabled");
	}

	public boolean isSpamDetectionEnabled() {
		return spamDetectionEnabled;
	}

	public void setSpamDetectionEnabled(boolean aSpamDetectionEnabled) {
		spamDetectionEnabled = aSpamDetectionEnabled;
	}

	public void setServiceToMonitorSpamIndex(int aServiceToMonitorSpamIndex) {
		serviceToMonitorSpamIndex = aServiceToMonitorSpamIndex;
	}

	public int getServiceToMonitorSpamIndex() {
		return serviceToMonitorSpamIndex;
	}
	
	/**
	 * Only the index is reset; the enabled flag is left as it is, unlike
	 * resetCommonAntiSpamSettings.
	 */
	public void resetSpamService(){
		//reset to the default service index
		setServiceToMonitorSpamIndex(DEFAULT_SERVICE_TO_MONITOR_INDEX);
	}
}
