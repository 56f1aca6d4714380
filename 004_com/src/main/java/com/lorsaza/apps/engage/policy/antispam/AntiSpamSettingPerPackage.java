/*
 * Holds one package's anti-spam configuration: a list of action settings, a list of detection
 * settings, and a flag that turns detection on or off for the package. The constructor builds both
 * lists and fills each with MAX_NUM_OF_THRESHOLDS entries bound to the same policy. fromStream and
 * toStream pass the lists and the flag to the formatter under the same tags and in the same order,
 * so output written here can be read back.
 */
package com.lorsaza.apps.engage.policy.antispam;

import com.lorsaza.apps.engage.common.Formattable;
import com.lorsaza.apps.engage.common.Formatter;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.management.BasicObject;
import com.lorsaza.apps.engage.management.ElementType;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;

/**
 * Anti-Spam user settings.
 *
 */
public class AntiSpamSettingPerPackage implements Serializable, Cloneable,Formattable
{
	/*
	 * Number of threshold entries created in each settings list.
	 */
	private int MAX_NUM_OF_THRESHOLDS = 1;
  
   private Policy policy;
   
   
   /**
    * Both lists are package-private, so code in this package can reach them directly as well as
    * through the getters.
    */
   PrimitiveList antiSpamActionSettingsList;
   PrimitiveList antiSpamDetectionSettingsList;
   
   /*Tells whether spam detection is enabled for this package*/
   private boolean spamDetectionEnabled; 
   
    public AntiSpamSettingPerPackage(Policy policy) 
    {	
    	this.policy = policy;
    	this.spamDetectionEnabled = true;
   		
    	// The flag is set before this call, and every entry created here gets the same policy as
    	// this object.
    	createAndInitAntiSpamSettingsArrayList(policy);
    }
    
    
    private void createAndInitAntiSpamSettingsArrayList(Policy policy)
    {
	   antiSpamActionSettingsList= PrimitiveList.createList(new ElementType("antiSpamActionSettings", AntiSpamSettingsAction.class));
	   antiSpamDetectionSettingsList= PrimitiveList.createList(new ElementType("antiSpamDetectionSettings", AntiSpamSettingsDetection.class));
	   
       // With MAX_NUM_OF_THRESHOLDS at 1, each list ends up with exactly one entry. Because one
       // loop pass adds to both lists, index i of one list pairs with index i of the other.
       for(int thresholdIdx=0;  thresholdIdx < MAX_NUM_OF_THRESHOLDS; thresholdIdx++)
       {
    	   antiSpamActionSettingsList.add(new AntiSpamSettingsAction(policy));
    	   antiSpamDetectionSettingsList.add(new AntiSpamSettingsDetection(policy));
       }
    }
       
	/**
	 * Reads the action list, then the detection list, then the flag; this order must match
	 * toStream. The flag read here replaces the true set by the constructor.
	 */
	public void fromStream(BufferedReader in, Formatter f) throws ImportExportException {
	  f.parse(in, antiSpamActionSettingsList, "anti_spam_action_settings_arr");	
	  f.parse(in, antiSpamDetectionSettingsList, "anti_spam_action_detection_arr");
	  this.spamDetectionEnabled = BasicObject.parseBooleanValue(in, f, "spam_detection_enabled_per_packaage");
	}
	  
	public void toStream(PrintStream out, Formatter f) {
	  f.format(out, antiSpamActionSettingsList, "anti_spam_action_settings_arr");	
	  f.format(out, antiSpamDetectionSettingsList, "anti_spam_action_detection_arr");
	  
	  BasicObject.formatValue(out, spamDetectionEnabled, "spam_detection_enabled_per_packaage");
	}
	  
	  /**
	 * @return the policy
	 */
	public Policy getPolicy() 
	{
		return policy;
	}

	/**
	 * @return the antiSpamActionSettingsList
	 */
	public List getAntiSpamActionSettingsList() 
	{
		// Returns the list field itself, so changes a caller makes show up in this object's
		// output.
		return antiSpamActionSettingsList;
	}

	/**
	 * @return the antiSpamDetectionSettingsList
	 */
	public List getAntiSpamDetectionSettingsList() 
	{
		return antiSpamDetectionSettingsList;
	}

		/**
	 * @param spamDetectionEnabled the spamDetectionEnabled to set
	 */
	public void setSpamDetectionEnabled(boolean spamDetectionEnabled) 
	{
		this.spamDetectionEnabled = spamDetectionEnabled;
	}

	/**
	 * @return the spamDetectionEnabled
	 */
	public boolean isSpamDetectionEnabled() 
	{
		return spamDetectionEnabled;
	}

	
}
