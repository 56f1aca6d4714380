package com.lorsaza.management.smm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SubscriberProperty represents the value of one property of a subscriber.
 * The property is associated with its behavior.  The behavior indicates 
 * whether the property should override an existing property with the same name,
 * or should be set only if it does not already exist.
 *
 */

public class SubscriberProperty implements Serializable {
	
	private static final long serialVersionUID = -2126076339204545581L;
	/** The value of the property. */
	private Object value;
	
	/** Indicates whether to override other value with the same name */ 
	private boolean overwriteIfExists;

	public static final String TUNABLE_BOOLEAN_TRUE = "1";
	
	public static final String TUNABLE_BOOLEAN_FALSE = "0";
	
	// an attribute holds one of the ATTRIBUTE_ values, with bit 6
	// (ATTRIBUTE_STATEABLE) on if the property is a stateable property
	public static final byte ATTRIBUTE_TUNABLE = 1;
	public static final byte ATTRIBUTE_VIEWABLE = 2;
	public static final byte ATTRIBUTE_WRITEABLE = 3;
	
	public static final byte ATTRIBUTE_STATEABLE = 1<<6;
	
	/**
	 * Keeps the two low kind bits and the stateable bit 6.
	 */
	public static final byte ATTRIBUTE_MASK = 0x43; // ATTRIBUTE_STATEABLE | 0x03
	
	public static final short TYPE_INT8 = 1;
	public static final short TYPE_UINT8 = 2;
	public static final short TYPE_INT16 = 3;
	public static final short TYPE_UINT16 = 4;
	public static final short TYPE_INT32 = 5;
	public static final short TYPE_UINT32 = 6;
	public static final short LAST_TYPE =  TYPE_UINT32;
	
	public static final short CBO_NONE			= 0x0000;

	/** Use the max value of the property from all the boxes */
	public static final short CBO_MAX			= 0x0001;	
	/** Use the minimal value of the property from all the boxes */
	public static final short CBO_MIN			= 0x0002;
	/** sum the values */
	public static final short CBO_SUM			= 0x0003;
	/** calculate the average between the values */
	public static final short CBO_AVERAGE		= 0x0004;
	/** convert value to string and concatenate */
	public static final short CBO_CONCAT		= 0x0005;
	public static final short LAST_CBO = CBO_CONCAT;
		
	/** Replace the represented property in the destionation set only 
	 * if it does not exist (does not have a valid value) */
	public static final byte OP_SET_IF_DOES_NOT_EXIST = 0;
	/** Always replace the represented property in the destionation set */ 
	public static final byte OP_OVER_WRITE			= 1;

	public static final byte OP_LAST			= OP_OVER_WRITE;
	
	/**
	 * Constructs a SubscriberProperty object using the given value
	 */
	public SubscriberProperty(Object _value) {
		value = _value;
		// Defaults to overwriting an existing property.
		overwriteIfExists = true;
	}
	
	/**
	 * Constructs a SubscriberProperty object using the given value, overwrite flag
	 */
	public SubscriberProperty(Object _value, boolean _overwriteIfExists) {
		value = _value;
		overwriteIfExists = _overwriteIfExists;
	}

	/** Only the value and the behavior are kept; the other arguments are ignored. */
	public SubscriberProperty(Object _value, byte _attribure, 
			short _type, short _crossBoxOperation, byte _behavior) {
		this(_value, _behavior==OP_OVER_WRITE);
	}
	
	/**
	 * Returns the value of this object.
	 * @return The value of the property.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Checks whether to overwrite existing properties with the same name.
	 * @return true if the property should overwrite
	 */
	public boolean shouldOverwriteIfExists() {
		return overwriteIfExists;
	}
	
    /**
     * Returns a hash code value for this object.
     * The return value is:<br>
     * <code>
     *    returns 0 if value is null;
     *    returns value.hashCode otherwise
     * </code>
     */
    public int hashCode() {
    	return  (value == null) ? 0 : value.hashCode();    	
    }    
    
    /**
     * Compares this subscriber property to the specified object.
     * The result is <code>true</code> if and only if the argument is 
     * a <code>SubscriberProperty</code> object with an equal value,
     * or both values are <code>null</code>.
     */
    public boolean equals(Object other) {
    	if (other instanceof SubscriberProperty) {    		
    		if (value != null)  {
    			return value.equals(((SubscriberProperty)other).value);
    		} else {
    			return ((SubscriberProperty)other).value == null; 
    		}
    	} else {
    		return false;
    	}
    }
    
    /**
     * This method converts a string holding an integer or a boolean to an int string.
     * 
     */

    public static String convertToInt(String val) throws NumberFormatException{
    	try{
    		return Integer.valueOf(val).toString();   		
    	}
    	catch(NumberFormatException e){
    		String res = convertBooleanToNumber(val);
    		if(res != null)
    			return res;
    		throw new NumberFormatException("value "+ val + " is not integer or boolean.");
    	}  	
    }
    
    /**
     * This method converts a string holding a long or a boolean to a long string.
     * 
     */

    public static String convertToLong(String val) throws NumberFormatException{
    	try{
    		return Long.valueOf(val).toString();  
    	}
    	catch(NumberFormatException e){
    		String res = convertBooleanToNumber(val);
    		if(res != null)
    			return  res;
    		throw new NumberFormatException("value "+ val + " is not long or boolean.");
    	} 	
    }
    
   /**
    * Case-insensitive: "TRUE" and "1" give "1", "False" and "0" give "0", anything else gives
    * null.
    */
   private static String convertBooleanToNumber(String val){
	   if(val.equalsIgnoreCase("true") || 
			   val.equalsIgnoreCase("false") || 
			   val.equalsIgnoreCase("1") || 
			   val.equalsIgnoreCase("0")){
		   if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1")) {
			   return "1";
		   }
		   else{
			   return "0";
		   }
	   }
	   return null;
   }
    
    /**
     * return a string representation of this property
     * @return a string representation of this property
     */
    public String toString() {
    	return String.valueOf(value)+"["+(overwriteIfExists?"overwrite]":"set-if-not-exist]");
    }

	/**
	 * The value and then the flag are written; readObject must read them in this same order.
	 */
	protected void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject(value);
		s.writeBoolean(overwriteIfExists);
	}
	
	protected void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		value = s.readObject();
		overwriteIfExists = s.readBoolean();
	}
	
	/**
	 * The type argument is not used.
	 */
	public static SubscriberProperty createDefaultTunable(Object _value, short _type) {
		return new SubscriberProperty(_value);
	}
	
	public static SubscriberProperty createDefaultTunable(Object _value, short _type,
			byte behavior) {
			return new SubscriberProperty(_value, behavior==OP_OVER_WRITE);
	}
	
	/**
	 * Does nothing; getTimeStamp always returns the current time, not a stored one.
	 */
	public void setTimeStamp(long _timeStamp) {
	}

	/**
	 * Fixed values for attribute, type and cross-box operation, whatever was passed to the
	 * constructor.
	 */
	public byte getAttribure() {
		return ATTRIBUTE_TUNABLE;
	}
	
	/**
	 * get time stamp in milli-seconds
	 */
	public long getTimeStamp() {
		return System.currentTimeMillis();
	}

	public short getType(){
		return TYPE_INT32;
	}
	
	public short getCrossBoxOperation() {
		return CBO_NONE;
	}
	
	public byte getBehavior() {
		return shouldOverwriteIfExists()?OP_OVER_WRITE:OP_SET_IF_DOES_NOT_EXIST;
	}

	/**
	 * deprecated please use equals
	 */
	public boolean eqauls(Object other) {
		return equals(other);
	}
	
	/**
	 * Not supported by this class; always throws UnsupportedOperationException.
	 */
	public static SubscriberProperty perfromCrossBoxOperation(SubscriberProperty[] properties){
		throw new UnsupportedOperationException("SubscriberProperty::perfromCrossBoxOperation");
	}
	
}
