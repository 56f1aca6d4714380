/*
 * Static checks for configuration values that return either the SUCCESS string or a localized
 * UserLogMessages text naming the value, key and section, so callers compare results with equals
 * against SUCCESS. The typed validate routes one value by a TYPE_ constant to one checker, and the
 * array overloads run it per key and gather only failure messages.
 */
package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.userlog.UserLogMessages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;

public class ConfigurationUtil {

	/**
	 * Not final, so changing these bounds alters every later validatePort call.
	 */
	public static int MIN_PORT_VALUE = 0;

	public static int MAX_PORT_VALUE = 65535;

	public static final int TYPE_PORT = 0;

	public static final int TYPE_BOOLEAN = 1;

	public static final int TYPE_INT_NON_NEGATIVE = 2;

	public static final int TYPE_IP = 3;
	
	public static final int TYPE_STRING = 4;
	
	public static final int TYPE_INT = 5;
	
	public static final int TYPE_TIME = 6;
	
	public static final String SUCCESS = "sucess";
	
	public static final String ALL_ALLOWED = "ALL";
	
	static String USERLOG_NAME = "ConfigurationUtil";

	/**
	 * Optional-value form: a null value passes.
	 */
	public static String validate(String section, String key, String value,String [] allowed_values)
	{
		return validate(section, key, value, allowed_values, false);
	}
	
	/**
	 * Case-sensitive suffix match, unlike validate with an allowed list, which compares whole
	 * values ignoring case; e.g. 'server.log' passes against {'.log'}. Null passes unless
	 * mandatory.
	 */
	public static String validatePropertyEndsWith(String section, String key, String value,String [] allowed_values, boolean mandatory)
	{
		String msg = "sucess";
		if (value != null)
		{
			for (int i=0; i<allowed_values.length; i++)
				if (value.endsWith(allowed_values[i]))
					return msg;
			msg = UserLogMessages.get(USERLOG_NAME+".errorValue", new String[]{value, key, section, ArrayUtilities.stringArrayToString(allowed_values, ",")});
		} else if (mandatory)
			msg = UserLogMessages.get(USERLOG_NAME+".missingValue", new String[]{key, section});
		return msg;
	}
	
	/**
	 * Accepts a value equal, ignoring case, to any allowed entry, e.g. 'YES' against {'yes','no'};
	 * otherwise the message lists the allowed values comma-separated. Null fails only when
	 * mandatory.
	 */
	public static String validate(String section, String key, String value,String [] allowed_values, boolean mandatory)
	{
		String msg = "sucess";
		if (value != null)
		{
			for (int i=0; i<allowed_values.length; i++)
				if (value.equalsIgnoreCase(allowed_values[i]))
					return msg;
			msg = UserLogMessages.get(USERLOG_NAME+".errorValue", new String[]{value, key, section, ArrayUtilities.stringArrayToString(allowed_values, ",")});
		} else if (mandatory)
			msg = UserLogMessages.get(USERLOG_NAME+".missingValue", new String[]{key, section});
		return msg;
	}

	/**
	 * Only null skips the check; an empty string reaches validateIntegerRange and fails to parse.
	 */
	public static String validate(String section, String key, String value, int min, int max)
	{
		if (value != null) {
			return validateIntegerRange(section, key, value, min, max);
		}
		return SUCCESS;
	}
	
	public static String validate(String section, String key, String value,int type)
	{
		return validate(section, key, value, type, false);
	}

	/**
	 * Null or empty values skip the type checks and fail only when mandatory. A type with no
	 * matching case leaves the result SUCCESS.
	 */
	public static String validate(String section, String key, String value,int type, boolean mandatory)
	{
		String res = SUCCESS; // success;
		if ((value != null) && (value.length()>0))
		{
			switch (type)
			{
			case TYPE_PORT:
				res =  validatePort(section, key, value);
				break;
			case TYPE_BOOLEAN:
				res = validateBoolean(section, key, value);
				break;
			case TYPE_INT_NON_NEGATIVE:
				res = validateNonNegativeInteger(section, key, value);
				break;
			case TYPE_IP:
				res = validateIP(section, key, value);
				break;
			case TYPE_STRING:
				res = validateString(section, key, value);
				break;
			case TYPE_INT:
				res = validateInteger(section, key, value);
				break;
			case TYPE_TIME:
				res = validateTime(section, key, value);
				break;
			}
		} else if (mandatory)
			res = UserLogMessages.get(USERLOG_NAME+".missingValue", new String[]{key, section});
		return res;
	}

	/**
	 * The value, type and mandatory arrays must be at least as long as key; messages keep key
	 * order and passing keys add nothing.
	 */
	public static String [] validate(String section, String key [], String value[], int type[], boolean [] mandatory) 
	{
		// initialize a vector to validate all keys
		Vector v = new Vector();

		for (int i=0; i<key.length; i++)
		{
			String res = validate(section,key[i],value[i],type[i], mandatory[i]);
			if (!res.equals(SUCCESS))
				v.addElement(res);
		}

		return VectorUtilities.vectorToArray(v);
	}

	public static String [] validate(String section, String key [], String value[], int type[]) 
	{
		// Marks every key optional before delegating.
		boolean [] mandatory = new boolean[key.length];
		for (int i=0; i<key.length; i++)
			mandatory[i] = false;

		return validate(section, key, value, type, mandatory);
	}

	public static String [] validate(String section, String key [], CompleteConfiguration cfg, int type[]) 
	{
		boolean [] mandatory = new boolean[key.length];
		for (int i=0; i<key.length; i++)
			mandatory[i] = false;

		return validate(section, key, cfg, type, mandatory);        
	}

	public static String [] validate(String section, String key [], CompleteConfFile cfg, int type[]) 
	{
		boolean [] mandatory = new boolean[key.length];
		for (int i=0; i<key.length; i++)
			mandatory[i] = false;

		return validate(section, key, cfg, type, mandatory);        
	}

	/**
	 * Reads each key's value from the section first, then checks them in the same order as the
	 * keys.
	 */
	public static String [] validate(String section, String key [], CompleteConfiguration cfg, int type[], boolean [] mandatory) 
	{
		String []  values = new String[key.length];
		for (int j=0; j<key.length; j++)
			values[j] = cfg.getProperty(section, key[j]);

		return validate(section, key, values, type, mandatory);
	}    

	public static String [] validate(String section, String key [], CompleteConfFile cfg, int type[], boolean [] mandatory) 
	{
		String []  values = new String[key.length];
		for (int j=0; j<key.length; j++)
			values[j] = cfg.getProperty(section, key[j]);

		return validate(section, key, values, type, mandatory);
	}

	/**
	 * Each filtered property name must be at least as long as preffix, because the part after it
	 * is checked as a keyType value; e.g. prefix 'port_' and name 'port_8080' with TYPE_PORT check
	 * '8080' against 0..65535. Values are then checked as optional valueType values, and key
	 * errors come ahead of value errors.
	 */
	public static String [] validate(String section, String preffix, CompleteConfFile.Filter filter, CompleteConfiguration cfg, int keyType, int valueType) 
	{
		CompleteConfFile.Property[] props = cfg.getProperties(filter);
		// No matching properties gives an empty result, not null.
		if (props == null)
			return new String[0]; 
		Vector v = new Vector (); 
		String [] keys = new String[props.length];
		String [] values = new String[props.length];
		int [] types = new int[props.length];
		for (int j=0; j<props.length; j++)
		{
			keys[j] = props[j].getName();
			values[j] = props[j].getValue();
			types[j] = valueType;
			String actualKey = keys[j].substring(preffix.length());
			String result = validateKey(section, actualKey, keys[j], keyType);
			if (!result.equals(SUCCESS))
				v.add(result);
		}

		String [] results = validate(section, keys, values, types);

		// Without key errors the value results are returned as they are.
		if (v.size() == 0)
			return results;
		for (int i=0; i<results.length; i++)
			v.add(results[i]);
		return VectorUtilities.vectorToArray(v);
	}

	/**
	 * Checks the key text itself as an optional value of the given type; on failure the detailed
	 * message is replaced by a short one naming the full key. An empty suffix therefore passes.
	 */
	public static String validateKey(String section, String actualKey, String key, int type)
	{
		String result = validate(section, actualKey, actualKey, type, false);
		if (!result.equals(SUCCESS))
			return UserLogMessages.get(USERLOG_NAME+".errorKey", new String[]{key, section});
		return result;
	}

	/**
	 * Only NumberFormatException from parseIp becomes a message; any other exception propagates to
	 * the caller.
	 */
	public static String validateIP(String section, String name, String ip){
		try {
			IpAddress.parseIp(ip);
			return SUCCESS;
		} catch (NumberFormatException e) {
			return UserLogMessages.get(USERLOG_NAME+".errorIp", new String[]{ip, name, section});
		}
	}

	public static String validateNonNegativeInteger(String section, String name, String value) {
		// The key named no_of_days must be at least 1; every other key accepts 0.
		if (name.equals("no_of_days"))
			return validateIntegerRange(section, name, value, 1, Integer.MAX_VALUE);
		return validateIntegerRange(section, name, value, 0, Integer.MAX_VALUE);
	}
	
	public static String validateInteger(String section, String name, String value) {
		try {
			Integer.parseInt(value);
			return SUCCESS;
		} catch (NumberFormatException except) {
			return UserLogMessages.get(USERLOG_NAME+".errorValue", new String[]{value, name, section, "any integer value"});
		}
	}
	
	public static String validateTime(String section, String name, String value) {
		try {
			// A new formatter on each call avoids sharing SimpleDateFormat, which is not
			// thread-safe.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			dateFormat.parse(value);
			return SUCCESS;
		} catch (ParseException except) {
			return UserLogMessages.get(USERLOG_NAME+".errorValue", new String[]{value, name, section, "any date/time value"});
		}
	}
	
	/**
	 * Value must be non-null; reached through the typed validate only with non-empty values, where
	 * it always succeeds.
	 */
	public static String validateString(String section, String name, String value) {
		if (value.length() > 0)
			return SUCCESS;
		return UserLogMessages.get(USERLOG_NAME+".emptyValue", new String[]{name, section});
	}
	
	public static String validateIntegerRange(String section, String name, String value, int min, int max) {
		// The message is built before parsing and carries the inclusive range as 'min..max'. Any
		// exception, including a null or out-of-int value, yields it; e.g. '70000' for a port
		// exceeds 65535 and fails, while '0' passes.
		String error = UserLogMessages.get(USERLOG_NAME+".errorValue", new String[]{value, name, section, ""+min+".."+max});
		try {
			if (Integer.parseInt(value)<min || Integer.parseInt(value)>max) {
				return error;
			}else {
				return SUCCESS;
			}
		}catch (Exception e){
			return error;
		}
	}

	public static String validatePort(String section, String name, String portValue){
		return (validateIntegerRange(section, name, portValue, MIN_PORT_VALUE, MAX_PORT_VALUE));
	}

	/**
	 * Case-insensitive membership test that returns a boolean rather than a message; value must be
	 * non-null.
	 */
	public static boolean validateStringProperty(String section, String value, String[] values_array){
		for(int i=0; i<values_array.length; i++){
			if(value.equalsIgnoreCase(values_array[i])){
				return true;
			}            
		}
		return false;
	}
	
	public static String validateBoolean(String section, String name, String value) {
		// Surrounding spaces are ignored, so ' Yes ' passes, but the error message quotes the
		// untrimmed value.
		String v = value.trim();
		boolean validValue = v.equalsIgnoreCase("yes") 		||
								v.equalsIgnoreCase("no") 	||
								v.equalsIgnoreCase("true") 	||
								v.equalsIgnoreCase("false");
		
		if (validValue)
			return SUCCESS;
		return UserLogMessages.get(USERLOG_NAME+".errorValue", new String[]{value, name, section, "yes/no, true/false"});
	}

	/**
	 * Checks every key against the same allowed list and the same mandatory flag, returning only
	 * failure messages.
	 */
	public static String [] validate(String section, String key [], String value[], String types [], boolean mandatory) 
	{
		// initialize a list to validate all keys
		ArrayList list = new ArrayList();

		for (int i=0; i<key.length; i++)
		{
			String res = validate(section,key[i],value[i],types, mandatory);
			if (!res.equals(SUCCESS))
				list.add(res);
		}

		// An empty array means every key passed.
		return (String [])list.toArray(new String [list.size()]);
	}
}
