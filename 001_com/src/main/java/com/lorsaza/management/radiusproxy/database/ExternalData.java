package com.lorsaza.management.radiusproxy.database;

import com.lorsaza.management.common.regexputils.RegExpRules;
import com.lorsaza.management.common.regexputils.RegExpUtility;

import java.util.HashMap;
import java.util.Vector;

/**
 * This object defines a possible external avp value,
	   where to get it in radius packet ( .ie. the attribute to search for it).
	   and the name it will be inserted to in the Avp of the subscriber (i.e.
	   its key)
 */
//current design:
//ExternalData consists of
//1. name
//2. key (which will be key in subscribers avps vector)
//3. index of the field data inside the array
//4. possible default value
//5. binary operation
//6. mandatory or optionality in the data records
//7. not mandatory, in place for custom value must be inside the records
public class ExternalData{
	
    public static final int ATT_TYPE_STRING = 3;
    public static final int ATT_TYPE_INTEGER = 1;
    public static final int ATT_TYPE_IP = 2;
    public static final int ATT_TYPE_BINARY = 4;
    public static final int ATT_TYPE_IPV6 = 5;

    public static final int PROP_TYPE_STRING = 0;
    public static final int PROP_TYPE_INTEGER = 1;
    public static final int PROP_TYPE_BOOLEAN = 2;
    public static final int PROP_TYPE_BINARY = 3;
	

	protected RadiusFieldAttribute[] radiusFieldAttribute = null;
	//humanReadable name
	protected String name = null;
	//flag to operate
	protected boolean isEnabled = false;
	
	//policy clauses
	//flag if to allow this insisting 
	protected boolean isAllowNoPolicy = false;
	//if !isAllowNoPolicy than can contain a list of policies to ignore this property for
	protected Vector ignorePolicyList = null;
	//flag indicating to treat the authentication as ok but replace it with the default value
	//applicable only if and only if: property is mandatory and does not exists
	//and isAllowNoPolicy is true ( and therefore it will be fetched ) and its not in ignore policylist
	protected boolean useDefault = false;
	protected int defaultValue = 0;
	//flag to skip from the policy update on interim flag
	protected boolean skipPolicyUpdateOnInterim = false;


	
	
	//packet types that this avp value could exist in
	protected int[] msgTypes = null;
	//name of this property to be put into subscriber .. eg: "TimeLeft"
	protected String propertyKey = null;
	//the initial value , a prototype for an external data of this type
	protected boolean isCustom = false;
	/**
	 * New instances are mandatory unless the constructor argument says otherwise.
	 */
	protected boolean isMandatory = true;
	protected Object propertyValue = null;
	//mapping of values represented in this radius in to the values within the system
	protected HashMap attributeToPropertyTable = new HashMap(); //attribute:java_val of the property value
	//property type (string,int,bool) , radius attribute type can be any of radius types
	protected int propertyType = ExternalData.PROP_TYPE_STRING;

	// when do we set this property and when do we not set it?
	public static final byte OP_SET_IF_DOES_NOT_EXIST = 0; //default
	public static final byte OP_OVER_WRITE = 1;
	/**
	 * Overwrite is the field default even though OP_SET_IF_DOES_NOT_EXIST is marked as the
	 * default.
	 */
	protected int behavior = OP_OVER_WRITE;
	
	// this field is used only when the user wants to use result of regular expression based utility.
	RegExpUtility regExpUtility = null;
    RegExpRules regExpRules = null;

	/**
	 * This Constructor Method needs:
           * @param _radiusFieldAttribute the selected field in the radius server response
           * @param _msgTypes the packet types that this exists in
           * @param _key the key for this property ( insert to subscriber attribute vecor ), if it 
             does not exists, it will be inserted
           * @param _propertyType corresponding to the constants for property type
           * @param _isCustom says if this is a custom property or not
           * @param _isMandatory says if this is a mandatory property or not
	 */
	public ExternalData(String _name, RadiusFieldAttribute[] _radiusFieldAttribute, int[] _msgTypes, String _key, int _propertyType, boolean _isCustom, boolean _isMandatory, boolean _allowNoPolicy, boolean _allowNoPolicyInterim, boolean _isEnabled){
	    isEnabled = _isEnabled;
		name = _name;
		radiusFieldAttribute = _radiusFieldAttribute;

		msgTypes = _msgTypes;

		propertyKey = _key;
		isCustom = _isCustom;
		isMandatory = _isMandatory;
		
		isAllowNoPolicy = _allowNoPolicy;
		skipPolicyUpdateOnInterim = _allowNoPolicyInterim;
		

		// Any type other than integer or string, including PROP_TYPE_BINARY, is stored as boolean.
		if (_propertyType == PROP_TYPE_INTEGER)
			propertyType = PROP_TYPE_INTEGER;
		else if (_propertyType == PROP_TYPE_STRING)
				propertyType = PROP_TYPE_STRING;
			else propertyType = PROP_TYPE_BOOLEAN;
	}




	public ExternalData(String _name, RadiusFieldAttribute[] _radiusFieldAttribute, int[] _msgTypes, String _key, int _propertyType, boolean _isCustom, boolean _isMandatory, boolean _allowNoPolicy, boolean _allowNoPolicyInterim, Vector _ignorePolicyList, boolean _useDefault, int _defaultValue, boolean _isEnabled){
	  isEnabled = _isEnabled;
	  name = _name;
	  radiusFieldAttribute = _radiusFieldAttribute;

	  msgTypes = _msgTypes;

	  propertyKey = _key;
	  isCustom = _isCustom;
	  isMandatory = _isMandatory;

	  isAllowNoPolicy = _allowNoPolicy;
	  ignorePolicyList = _ignorePolicyList;
	  useDefault = _useDefault;
	  defaultValue = _defaultValue;
	  skipPolicyUpdateOnInterim = _allowNoPolicyInterim;


	  if (_propertyType == PROP_TYPE_INTEGER)
	      propertyType = PROP_TYPE_INTEGER;
	  else if (_propertyType == PROP_TYPE_STRING)
	      propertyType = PROP_TYPE_STRING;
	  else propertyType = PROP_TYPE_BOOLEAN;
	}


	public void setRegExpRule(RegExpUtility utility, RegExpRules rule) {
	    regExpUtility = utility;
	    regExpRules = rule;
	}
	
	public String getManipulationOperation() {
	    if (regExpRules != null)
	        return regExpRules.toString();
	    return "";
	}
	
	public final RegExpRules getManipulationRuleObj(){
        return regExpRules;
    }
	
	public final void setBehavior(int _behavior) {behavior = _behavior;}
	public final int getBehavior() {return behavior;}

	public final RadiusFieldAttribute[] getProprtyFieldData(){return radiusFieldAttribute;}

	/**This function is used for retrieving a specific location since this property can be
       Exist in multiple locations.**/
        public RadiusFieldAttribute getProprtyFieldData(int Location) {
	  return radiusFieldAttribute[Location];
	}

	public final void setEnable(boolean enable){isEnabled = enable;}
	public final boolean isEnabled(){return isEnabled;}
	
	public final String getName(){return name;}

	private boolean isValueValid(Object val){
			Object ret = convertToPropertyType(val);
			return ret != null;
	}

	public boolean isAllowLoginWithNoPolicy() {return isAllowNoPolicy;}
	public Vector getIgnorePolicyList() {return ignorePolicyList;}
	public boolean isUseDefault() {return useDefault;}
	public int getDefaultValue() {return defaultValue;}
	public boolean isSkipPolicyUpdateOnInterim() {return skipPolicyUpdateOnInterim;}

	
	/**
	 * Converts a raw value to this property's Java type: Integer, String or Boolean. It returns
	 * null when the value cannot be converted, and it throws NumberFormatException for a
	 * non-numeric string on an integer property.
	 */
	private Object convertToPropertyType(Object val) throws NumberFormatException{
			switch (propertyType){
				case PROP_TYPE_INTEGER:
					if (val instanceof Integer) return val;
					else if (val instanceof String) return new Integer(Integer.parseInt((String)val));
				break;
				case PROP_TYPE_STRING:
					if (val instanceof String)  return val;
					else if (val != null) return val.toString();
				break;
				case PROP_TYPE_BOOLEAN:
					if (val instanceof Boolean)  return val;
					else if (val instanceof Integer){
						// Any non-zero integer is TRUE, for example 5 becomes TRUE and 0 becomes
						// FALSE.
						return (((Integer)val).intValue()==0?Boolean.FALSE:Boolean.TRUE);
					}
					else if (val instanceof String){
						// Any string other than "true", in any case, becomes FALSE rather than
						// null, so "yes" or "1" maps to false.
						return (((String)val).compareToIgnoreCase("true")==0?Boolean.TRUE:Boolean.FALSE);
					}
				break;
			}

			return null;
	}


    public boolean isPropertyString() {
        return propertyType == PROP_TYPE_STRING;
    }

    public boolean isPropertyInteger() {
        return propertyType == PROP_TYPE_INTEGER;
    }

    public boolean isPropertyBoolean() {
        return propertyType == PROP_TYPE_BOOLEAN;
    }

	/**
	 * This Method checks whether this value may exist in a packet of the given message type.
	 */
	public boolean exists(int msgType){
		 // A record with no message types never matches any packet.
		 if (msgTypes == null) return false;
		 int tmpMsgType = msgType;

		 for (int i =0;i<msgTypes.length;i++){
			if (msgTypes[i]==tmpMsgType) return true;
		 }

		 return false;
	}
  /**The function returns the Message types of the External data.
     **/
   public final int[] getMsgTypes(){
	   return msgTypes;
	}

	public final String getPropertyKey(){return propertyKey;}
	public final Object getPropertyValue(){return propertyValue;}

	public final boolean isCustomProperty(){return isCustom;}
	public final boolean isMandatoryProperty() {return isMandatory;}

	/**
	 * This Method generates a new external data which can now hold the value and taken from
	 * a value. expecting either from "value" (a string from the radius accept attribute reply)
	 * or from a "val" , a java object.
	 */
	public ExternalData createExternalData(String value){

	      // Null input gives no instance, not an instance with a null value.
	      if (value == null) return null;

	    	// The value is trimmed, so " 5 " maps the same as "5" in the conversion table.
	    	return createExternalData((Object)value.trim());
	}

	/**
	 * This Method generates a new external data which can now hold the value and taken from
	 * a value. expecting either from "value" (a string from the radius accept attribute reply)
	 * or from a "val" , a java object.
	 */
	public ExternalData createExternalData(Object value) throws NumberFormatException{
	    
			// The copy shares the radius attributes, message types and ignore list arrays and
			// vectors with this prototype, so it does not own them.
			ExternalData e = new ExternalData(name, radiusFieldAttribute, msgTypes, propertyKey,propertyType ,isCustom, isMandatory, isAllowNoPolicy, skipPolicyUpdateOnInterim, ignorePolicyList, useDefault,defaultValue, isEnabled);
		
			// The conversion table is shared by reference, not copied, so later
			// setAttributePropertyConversion calls on the prototype are also seen by every
			// instance made from it.
			e.attributeToPropertyTable = attributeToPropertyTable;
			e.setBehavior(behavior);

			// The table is looked up first; only a value with no mapping falls through to plain
			// type conversion, and that conversion may still yield null.
			Object val = attributeToPropertyTable.get(value);
			if (val==null){ //no such conversion, value is value
			    e.propertyValue = convertToPropertyType(value);
			}
        else {
			    e.propertyValue = val;
			}

			return e;
	}

	
	/**
	 * With useDefault set, the default value is always returned, as a string, and field values and
	 * regular expression rules are ignored.
	 */
	public String performManipulation(String[] fieldValues) {
	    if (!useDefault){
            if (regExpUtility != null) {
                RegExpUtility.RegExpResult result = regExpUtility.manipulateString(fieldValues, regExpRules);
                return result.result;
            }
            else if (fieldValues != null) {
                // Only the first field is used. An empty array throws
                // ArrayIndexOutOfBoundsException here, so callers passing new String[0] need a
                // utility or useDefault.
                return fieldValues[0];
            }
        }
        else {
            return String.valueOf(defaultValue);
        }
	    // Reached only when there is no utility and fieldValues is null.
	    return null;
	}
	
	/**
	 * Equality ignores propertyType, behavior, property value, enable flag and the conversion
	 * table. hashCode is not overridden to match.
	 */
	public boolean equals(Object ed){
		        int size = 0;
			if (!(ed instanceof ExternalData)) return false;
			ExternalData e = (ExternalData)ed;

                try {
		  if (radiusFieldAttribute!=null && e.radiusFieldAttribute!=null){

			size = radiusFieldAttribute.length;
			if (size != e.radiusFieldAttribute.length) return false;
		        for (int i=0;i<size;i++){
		            if (!radiusFieldAttribute[i].equals(e.radiusFieldAttribute[i]))
                                   return false;
		        }
		  }

                } catch (Exception exception) {
                   // Any exception while comparing attributes, such as a null element, counts as
                   // not equal.
                   return false;
                }

		//only one of them is null
		if ((radiusFieldAttribute==null && e.radiusFieldAttribute!=null) || (radiusFieldAttribute!=null
			&& e.radiusFieldAttribute==null)) {
		    return false;
		}

		// name, propertyKey and both msgTypes arrays must be non-null here, or a
		// NullPointerException is thrown.
		return name.equals(e.name) && compareIntArrays(msgTypes,e.msgTypes)
			&& propertyKey.equals(e.propertyKey) && isCustom==e.isCustom &&
			isMandatory == e.isMandatory;
	}


  private boolean compareIntArrays(int[] a, int[] b){
  	if (a.length!=b.length) return false;
  	for (int i=0;i<a.length;i++){
  		if (a[i]!=b[i]) return false;
  	}

  	return true;
  }

	/**
	 * This Method sets and converts a specific property value to an attribute value.
           * @param att the attribute value to which we should put the mapping for
           * @param prop the property value to be mixed with that att value
                 if the property value can be converted to the property type
                 which is supported by this External Data (e.g trying to put "x"
                 for integer propery value, would result in error)
           * @return true on success
	 */
	public boolean setAttributePropertyConversion(String att, Object prop){
		// The value is only stored after it proves convertible, so the table holds values already
		// in the property type. Converting an invalid integer string throws rather than returning
		// false.
		if (isValueValid(prop)){
			 attributeToPropertyTable.put(att,
			 convertToPropertyType(prop));
			 return true;
		}
		return false;
	}

	
	public Vector getAttributeConversionValues(){
	  return com.lorsaza.management.common.VectorUtilities.collectionToVector(attributeToPropertyTable.keySet());
	}

	public Vector getPropertyConversionValues(){
	  return com.lorsaza.management.common.VectorUtilities.collectionToVector(attributeToPropertyTable.entrySet());
	}

	public Object getPropertyByAttributeValue(Object att){
	  return attributeToPropertyTable.get(att);
	}

    public final String toString(){
            return name;
        }

	  public String getAttributesConfiguration(){
		  StringBuffer buff = new StringBuffer();
		  for(int i = 0 ; i < radiusFieldAttribute.length ; i ++){
			 String attr = radiusFieldAttribute[i].getStrToDebug();
			 buff.append(attr);
			 buff.append(", ");
		  }
		  return buff.toString();
	  }

	/**
	 * This Method is toString for debugging purposes.
	 */
    public String debugToString(){
    	Vector vec = new Vector();
		// Both arrays must be non-null, or a NullPointerException is thrown.
		for (int i=0;i<msgTypes.length;i++) {
			vec.addElement(new Integer(msgTypes[i]));
		}
	  Vector attVec = new Vector();
	  for (int i=0;i<radiusFieldAttribute.length;i++){
		  attVec.addElement(radiusFieldAttribute[i].getStrToDebug());
	  }

    return name+"  ,enabled:"+isEnabled+",key:"+propertyKey+",value:"+propertyValue+",type:" + (propertyType == PROP_TYPE_STRING?"string":(propertyType == PROP_TYPE_INTEGER?"integer":"boolean"))+",types:"+vec+",custom:"+isCustom+",mandatory:"+isMandatory+",conv:"+attributeToPropertyTable.entrySet()+',' + attVec;
    }


    public com.lorsaza.management.framework.functionality.Arguments toArguments(){
        com.lorsaza.management.framework.functionality.Arguments args = new com.lorsaza.management.framework.functionality.Arguments();
        args.putArgument("name",name);
        args.putArgument("packetTypes", com.lorsaza.management.radiusproxy.ProxyConfig.encodePacketTypes(msgTypes,""));
        args.putArgument("propertyName", propertyKey);
        args.putArgument("propertyType", 
            propertyType == PROP_TYPE_INTEGER?"integer":
            (propertyType == PROP_TYPE_STRING?"string":
            "boolean"));
        // Keys and values are built in the same iteration order, so index i of "attributeValues"
        // pairs with index i of "propertyValues".
        Vector keys = com.lorsaza.management.common.VectorUtilities.collectionToVector(attributeToPropertyTable.keySet());
        Vector values = new Vector();
        int keySize = keys.size();
        for (int i = 0 ; i < keySize ; i ++){
            values.addElement(attributeToPropertyTable.get(keys.elementAt(i)));
        }
        args.putArgument("attributeValues", values);

        values = new Vector();
        int valueSize = radiusFieldAttribute == null ? 0 : radiusFieldAttribute.length;
		for (int i=0;i<valueSize;i++){
			values.addElement(radiusFieldAttribute[i]);
		}

        args.putArgument("fieldValues", values);
        // "propertyValues" carries the attribute-side keys and "attributeValues" the mapped
        // property values.
        args.putArgument("propertyValues", keys);
        args.putArgument("isCustom", isCustom ?  Boolean.TRUE : Boolean.FALSE);
        args.putArgument("isMandatory", isMandatory ?  Boolean.TRUE : Boolean.FALSE);
        args.putArgument("enabled", isEnabled ?  Boolean.TRUE : Boolean.FALSE);
        args.putArgument("propertyValue", propertyValue);
    
        return args;
    }

}
