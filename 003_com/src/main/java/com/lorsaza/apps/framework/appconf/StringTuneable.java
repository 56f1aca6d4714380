package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.util.BitSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Configuration display unit,
 *  normally displayed as a text edit field.
 *  The value in this field is MANY bytes long; compare this with the 
 * IntTuneable class
 * 
 */
public class StringTuneable extends ApplicationTuneable {
	
	/**
	 * Built in initialize from the first "constraints" child element; every length, charset,
	 * values and check call goes through it.
	 */
	StringConstraintsDescriptor constraintsDescriptor;

	public StringTuneable(ApplicationGroupConfiguration root,Node tuneable) {
		super(root,tuneable);
	}
	
	
	 /** initialize the tuneable from an XML tag
	  * 
	  * 
	  */
	public void initialize(Node tuneable)
	{
		super.initialize(tuneable);
		// Only the first "constraints" element found anywhere below this tag is used; any further
		// ones are ignored.
		Element tmp = (Element)((Element)tuneable).getElementsByTagName ("constraints").item(0);
		constraintsDescriptor=new StringConstraintsDescriptor(tmp);
	  
	}
	
     /** returns the minimal length constraint of
      *  this configuration element
      */
	public int getMinLength(){
		return constraintsDescriptor.getMinLength();
	}
	
	 /** returns the maximim length constraint of
	  *  this configuration element
	  */
	public int getMaxLength(){
		return constraintsDescriptor.getMaxLength();
	}
	
	  /** returns the character set constraint of
	   *  this configuration element
       *  returns null if there is no specific charset 
	   */
	public BitSet getCharset(){
		return constraintsDescriptor.getCharset();
	}
	
		  /** returns the possible values constraint of
		  *  this configuration element
		  *  returns null if there is no list of specific values  
		  */
     public String[] getStringValues(){
		return constraintsDescriptor.getStringValues();
	}
	
	
	 
	 /**
	  * Checking is left to the descriptor, which throws when the value breaks a length, charset or
	  * values constraint.
	  */
	 public void checkScalarValueMeetsConstraints(Object val) throws ValueDoesNotMeetConstraintsException{
		constraintsDescriptor.checkValue(val);
	}
	
	public String toDebugString(){
		String debug="String Tuneable\n";
		System.out.println("my min length"+getMinLength());
		debug+="min length: "+getMinLength()+"\n";
		debug+="max length: "+getMaxLength()+"\n";
		// Only marks that a charset constraint exists; the allowed characters themselves are not
		// printed.
		if(getCharset()!=null){
			debug+="charset: ";
			debug+="THIS DEBUG PRINT IS NOT ACTIVE IN 1.1.8 - CONTACT DANA K";
			debug+="\n";
		}
		return debug+super.toDebugString();
		
	}

	/**
	 * @see com.lorsaza.apps.framework.appconf.ApplicationTuneable#createBasicValue(java.lang.String)
	 */
	public Object createBasicValue(String value) {
		// A string tuneable keeps its value as the raw text, with no parsing or conversion.
		return value;
	}
	
	public boolean equals(Object obj)
	{
		if(obj==null || !(obj instanceof StringTuneable))
			return false;
		else
		{
			if(!(super.equals(obj)))
				return false;
			StringTuneable other=(StringTuneable)obj;
			// Two tuneables are equal only when the base fields and the string constraints both
			// match.
			if(!(ArrayUtilities.compare(constraintsDescriptor,other.constraintsDescriptor)))
				return false;
			return true;
		}
		
	}
	
}
