/*
 * Holds the per-subscriber application properties packageId, upVlinkId, downVlinkId and monitor,
 * each an integer with a default value and an inclusive range, and checks incoming values against
 * them. init() clears the map and reads ssu/subaware.pro. Names listed with a tuneable. prefix in
 * the fields property are matched against the built-in defaults, and the file may override their
 * min and max bounds. A name the file omits, or one whose type is not integer, falls back to its
 * default entry, and an IOException while loading the file loads all defaults. After loading,
 * exists, checkProperty and the create methods consult only the loaded map.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.framework.fsmanager.FileName;
import com.lorsaza.management.smm.ssu.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SubscriberAppInfo {
    
    /**
     * Maps each property name to its SubscriberAppObjectValue; it is empty until init runs, and it
     * is replaced wholesale when the file cannot be read.
     */
    private HashMap properties = new HashMap();
    /**
     * Set true only at the end of loadedPropFile and reset by clear; getPropertyNames returns null
     * while it is false.
     */
    private boolean isLoaded = false;

    public static final String SUB_AWARE_PROP_FILE = "ssu/subaware.pro";
    public static final String COMMA_DELIMITER = ",";
    public static final String COLON_DELIMITER = ";";
    
    private static final String EMPTY_STRING = "";
    private static final String TUNEABLE = "tuneable.";
    private static final String TUNEABLE_INTEGER_TYPE = "integer";
    private static final String APP_MESSAGE_PREFIX = "Application property ";
    private static final String SUB_PROP_MESSAGE_PREFIX = "Subscriber properties file "+ SUB_AWARE_PROP_FILE+" ";

    public static final String  PACKAGE_ID = "packageId";
    private static final String UP_VLINK_ID = "upVlinkId";
    private static final String DOWN_VLINK_ID = "downVlinkId";
    private static final String MONITOR = "monitor";
    public static final String ADD_ON_PACKAGE = "addOnPackage";
    
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int PACKAGE_ID_MAX = 9999;
    private static final int UP_VLINK_ID_MAX = 4095;
    private static final int DOWN_VLINK_ID_MAX = 4095;
    private static final int MONITOR_MAX = 1;

    public static final int ADD_ON_PACKAGE_ID_MIN = 1;
    public static final int ADD_ON_PACKAGE_ID_MAX = 200;
    
    private static final String SMM_SSU_MAINDECODER_FIELDS = "smm.ssu.maindecoder.fields";
    private static final String SMM_SSU_MAINDECODER_TUNEABLE_TYPE = "smm.ssu.maindecoder.tuneable.type.";
    private static final String SMM_SSU_MAINDECODER_TUNEABLE_MIN_VALUE = "smm.ssu.maindecoder.tuneable.min.value.";
    private static final String SMM_SSU_MAINDECODER_TUNEABLE_MAX_VALUE = "smm.ssu.maindecoder.tuneable.max.value.";

    private static Logger logcat = Logger.getLogger(SubscriberAppInfo.class);
    
    /**
     * Leaves the map empty and unloaded, so init must be called before any property is known.
     */
    public SubscriberAppInfo(){
        super();
        clear();
    }
    
    public void clear(){
        properties.clear();
        isLoaded = false;
    }
    
    public final boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The loop stores only names that have a built-in default, so the map never holds more than
     * the four default keys. isLoaded ends up true on both the file path and the IOException path.
     */
    private void loadedPropFile(){
        
        try {
            
            Properties subAwareProp = null;
            FileName subAwarePropFileName = FileName.createRelative(SUB_AWARE_PROP_FILE);
            subAwareProp = FileUtilities.loadPropertiesFile(subAwarePropFileName.getAbsolute());
            
            Configuration config = new Configuration(subAwareProp);
            HashMap defaultProperties = getDefaultProp();
            
            String smmSsuFields = config.getProperty(SMM_SSU_MAINDECODER_FIELDS, EMPTY_STRING);
            // Only comma-separated entries that start with tuneable. become names; a fields value
            // with none of them yields an empty list, and every entry is then supplied by
            // populateMissedSubProp.
            List tuneables = extractTuneableNames(smmSsuFields);
            // Load all the object for the sub.aware.pro
            for(int i=0; i<tuneables.size(); i++){
                
                String name = (String)tuneables.get(i);
                // The default entry acts both as the list of accepted names and as the source of
                // fallback bounds for a name the file lists.
                SubscriberAppObjectValue subAppValue = (SubscriberAppObjectValue)defaultProperties.get(name);

                if(subAppValue != null){
                    try {
                        
                        String fieldType = config.getProperty(SMM_SSU_MAINDECODER_TUNEABLE_TYPE + name, EMPTY_STRING);
                        validateTuneableType(fieldType);
    
                        // The default bounds are passed to getProperty as the fallback for a name
                        // whose min or max the file does not give.
                        int fieldMinValue = config.getProperty(SMM_SSU_MAINDECODER_TUNEABLE_MIN_VALUE + name, subAppValue.getMinValue());
                        int fieldMaxValue = config.getProperty(SMM_SSU_MAINDECODER_TUNEABLE_MAX_VALUE + name, subAppValue.getMaxValue());

                        // The stored value is always DEFAULT_VALUE (0); only the bounds come from
                        // the file. A name listed twice is overwritten by its later entry.
                        properties.put(name, new SubscriberAppObjectValue(DEFAULT_VALUE, fieldMinValue, fieldMaxValue));
                        
                    } catch(IllegalArgumentException ila){
                        
                        // Reached when validateTuneableType rejects the type. The whole entry
                        // reverts to the default, so any min or max the file gave for this name is
                        // discarded.
                        logcat.warn(SUB_PROP_MESSAGE_PREFIX + "contains illegal argumant format. Loading default properties of "+name);
                        properties.put(name, new SubscriberAppObjectValue(subAppValue.getValue(), subAppValue.getMinValue(), subAppValue.getMaxValue()));
                    }
                }else{
                    
                    logcat.warn(SUB_PROP_MESSAGE_PREFIX + "contains illegal tuneable name "+name+". Disregard and continue.");
                }
            }
            
            // Because only default names are ever stored, a smaller map means some default names
            // were never stored. populateMissedSubProp adds only those and keeps the entries
            // already read.
            if(properties.size() < defaultProperties.size()){
                
                logcat.warn(SUB_PROP_MESSAGE_PREFIX + "does not contain all mandatory fields. Populate the missing properteis based default values.");
                populateMissedSubProp();
            }
        } catch (IOException ie) {
            
            // loadDefaultProp calls clear, but isLoaded is still set true after this catch.
            logcat.warn(SUB_PROP_MESSAGE_PREFIX + "not found. Loading default properties.");
            loadDefaultProp();
        }
        
        isLoaded = true;
    }
    
    /**
     * Accepts integer in any letter case, such as Integer or INTEGER; any other type throws
     * IllegalArgumentException, which loadedPropFile catches for each name separately.
     */
    private void validateTuneableType(String fieldType){
        
        if(!fieldType.equalsIgnoreCase(TUNEABLE_INTEGER_TYPE)){
            logcat.warn(SUB_PROP_MESSAGE_PREFIX + "contains illegal tuneable field type (Support only Type Integer)");
            throw new IllegalArgumentException(SUB_PROP_MESSAGE_PREFIX + "contains illegal tuneable field type (Support only Type Integer)");
        }
    }
    
    /**
     * Splits on commas without trimming, so an entry with a leading space does not match the
     * prefix. Example: tuneable.packageId,other,tuneable. yields [packageId]; other is skipped
     * silently, and the bare prefix is logged and skipped.
     */
    private List extractTuneableNames(String smmSsuFields){
        
        ArrayList names = new ArrayList();
        String[] fieldNames = smmSsuFields.split(COMMA_DELIMITER);
        
        for(int i=0; i<fieldNames.length; i++){
            String str = fieldNames[i];
            
            if(str.startsWith(TUNEABLE)){
                
                str = str.substring(TUNEABLE.length());
                
                if(str != null && !str.equals(EMPTY_STRING)){
                    names.add(str);
                }else{
                    logcat.info(SUB_PROP_MESSAGE_PREFIX + "contains unexpected tunable field name. Disregard and continue");
                }
            }
        }
        
        return names;
    }
    
    /**
     * The map is replaced by a fresh default map, not merged with what was there.
     */
    private void loadDefaultProp(){
        
        clear();
        properties = getDefaultProp();
    }
    
    /**
     * Builds a new map on each call, so a caller that changes the result does not affect later
     * calls; every entry starts at 0 with minimum 0.
     */
    private HashMap getDefaultProp() {
    	
    	HashMap dProperties = new HashMap();

    	dProperties.put(PACKAGE_ID, 	new SubscriberAppObjectValue(DEFAULT_VALUE, DEFAULT_MIN_VALUE, PACKAGE_ID_MAX));
        dProperties.put(UP_VLINK_ID, 	new SubscriberAppObjectValue(DEFAULT_VALUE, DEFAULT_MIN_VALUE, UP_VLINK_ID_MAX));
        dProperties.put(DOWN_VLINK_ID, 	new SubscriberAppObjectValue(DEFAULT_VALUE, DEFAULT_MIN_VALUE, DOWN_VLINK_ID_MAX));
        dProperties.put(MONITOR, 		new SubscriberAppObjectValue(DEFAULT_VALUE, DEFAULT_MIN_VALUE, MONITOR_MAX));
        
        return dProperties;
    }
    
    /**
     * Fills only gaps: an entry already read from the file keeps its file bounds, and each missing
     * name gets a copy of its default.
     */
    private void populateMissedSubProp(){
        
        HashMap defaultProperties = getDefaultProp();
        String[] names = (String[]) defaultProperties.keySet().toArray(new String[defaultProperties.size()]);
        
        for(int i=0; i<names.length; i++){
            
            String name = names[i];
            SubscriberAppObjectValue defaultSubAppValue = (SubscriberAppObjectValue)defaultProperties.get(name);
            SubscriberAppObjectValue subAppValue = (SubscriberAppObjectValue)properties.get(name);

            if(subAppValue == null){
                logcat.warn(SUB_PROP_MESSAGE_PREFIX + "does not contain the field " + name+". Used default values.");
                properties.put(name, new SubscriberAppObjectValue(defaultSubAppValue.getValue(), defaultSubAppValue.getMinValue(),defaultSubAppValue.getMaxValue()));
            }
        }
    }
    
    public String getConfigurationFileName() {
        return SUB_AWARE_PROP_FILE;
    }

    /**
     * Clearing first makes a repeated call reload from scratch instead of mixing old and new
     * entries.
     */
    public void init() {
    	
    	clear();
        loadedPropFile();
    }


    /**
     * Returns null for an unknown name; otherwise it returns the boxed stored value, which is 0
     * for every entry this class stores.
     */
    private Object getPropertyObjectValue(String name){
        
        SubscriberAppObjectValue value = (SubscriberAppObjectValue)properties.get(name); 
        
        if(value != null){
            return value.getObjectValue();
        }
        
        return null;
    }
    
    /**
     * Wraps the validated int in a SubscriberProperty; any failure propagates from
     * createIntSubscriberProperty.
     */
    public SubscriberProperty createSubscriberProperty(String name, String value)
                                            throws IllegalArgumentException {
        
        Integer intValue = new Integer(createIntSubscriberProperty(name, value));
        return new SubscriberProperty(intValue);
    }
    
    /**
     * Checks the name first and then parses. A non-numeric value throws NumberFormatException,
     * itself an IllegalArgumentException, before the range check. Example with default bounds:
     * packageId 9999 passes, while 10000 throws with "does not meet constraint".
     */
    public int createIntSubscriberProperty(String name, String value)
                                            throws IllegalArgumentException {
        
        if(exists(name)){
            
            Integer intValue = new Integer(Integer.parseInt(value));
            checkProperty(name, intValue);
            return intValue;
            
        }else{
            throw new IllegalArgumentException(APP_MESSAGE_PREFIX + name + " is undefined");
        }
    }

    
    /**
     * Returns null, not an exception, for an unknown name.
     */
    public SubscriberProperty createSubscriberDefaultProperty(String name) {
    	

        Object value = getPropertyObjectValue(name);

        if(value != null){
            return new SubscriberProperty(value);
        }
        
        return null;
    }
    
    /**
     * Apart from success there are three outcomes, each an IllegalArgumentException: an unknown
     * name, a value that is not an Integer (null included), or a value outside the inclusive
     * min..max range.
     */
    public void checkProperty(String name, Object val) throws IllegalArgumentException{

        // define prop validation...
    	SubscriberAppObjectValue appObjValue = (SubscriberAppObjectValue)properties.get(name); 
        
        if(appObjValue != null){
        	
            if(val instanceof Integer){
    
                if (!appObjValue.isValidateValue(((Integer)val).intValue())){
                    throw new IllegalArgumentException(APP_MESSAGE_PREFIX + name + " does not meet constraint");
                }
            }else{
                throw new IllegalArgumentException(APP_MESSAGE_PREFIX + name + " is not an Integer number");
            }
        }else{
            throw new IllegalArgumentException(APP_MESSAGE_PREFIX + name + " is undefined");
        }
    }
    
    /**
     * Returns null rather than an empty array before init completes. The order of names follows
     * the HashMap and is not fixed.
     */
    public String[] getPropertyNames() {

    	if(!isLoaded)
    		return null;
    	
        return (String[]) properties.keySet().toArray(new String[properties.size()]);
    }
    
    public Object getPropertyDefaultValue(String name
                  ) {
        return getPropertyObjectValue(name);
    }

    /**
     * True only for names stored by the last load, so no name exists before init.
     */
    public boolean exists(String name){
        
        SubscriberAppObjectValue value = (SubscriberAppObjectValue)properties.get(name); 
        if(value != null)
            return true;
        
        return false;
    }
}
