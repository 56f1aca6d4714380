package com.lorsaza.management.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;
import java.util.BitSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Descriptor for a string value's constraints
 */
public class StringConstraintsDescriptor implements Serializable, ConstraintsDescriptor {
    private static final long serialVersionUID = 9107194925671339390L;

	protected int minLength;
	protected int maxLength;
	
	/**
	 * Legal values for the characters allowed in the string.
	 * Each bit corresponts to a ascii place (256 bits).
	 * If a bit is set then this char is allowed.
	 */
	protected BitSet charset;
	
	/**
	 * List of enumeration values of this string tuneable.
	 * Represented as an array of elements that define the
	 * possible values that this type may have.
	 */
	protected StringValueElement[] valueList;
	
	/**
	 * The charset and valueList are stored as given, and null means that constraint is absent.
	 */
	StringConstraintsDescriptor(int minLength, int maxLength, 
                                BitSet charset, StringValueElement[] valueList) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.charset = charset;
        this.valueList = valueList;
	}

    /**
     * @param constraintsRoot A constraints Element
     */
    public StringConstraintsDescriptor(Node constraintsRoot) {
        // With no constraints element, the defaults accept any length, character and value.
        this.minLength = 0;
        this.maxLength = Integer.MAX_VALUE;
        this.charset = null;
        this.valueList = null;
        if (constraintsRoot == null)
            return;
        Element element;
        element = (Element) ((Element) constraintsRoot).getElementsByTagName("min_length").item(0);
        if (element != null) {
            minLength = Integer.parseInt(element.getFirstChild().getNodeValue());
        }
        
        element = (Element) ((Element) constraintsRoot).getElementsByTagName("max_length").item(0);
	    if (element != null) {
	        maxLength = Integer.parseInt(element.getFirstChild().getNodeValue());
	    }

        element = (Element) ((Element) constraintsRoot).getElementsByTagName("charset").item(0);
        if (element != null) {
			String chars = element.getFirstChild().getNodeValue();
			int length = chars.length();
			// Sets one bit per character code. Codes of 256 and above make the BitSet grow rather
			// than fail.
			charset = new BitSet(256);
			for (int i=0; i < length; ++i)
				charset.set( chars.charAt(i) );
		}

		element = (Element) ((Element) constraintsRoot).getElementsByTagName("enumeration").item(0);
		if (element != null) {
			StringValueElement valueElement = null;
			int i = 0;
			// The array is sized by the element children. Other child nodes, such as whitespace
			// text, are skipped in the loop below.
			int size = 0;
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					++size;
			valueList = new StringValueElement[size];
			Node child = element.getFirstChild();
			while (child != null) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) child;
					valueElement = new StringValueElement();
					valueElement.help = element.getAttribute("name");
					valueElement.value = element.getFirstChild().getNodeValue();
					valueList[i++] = valueElement;
				}
				child = child.getNextSibling();
			}
	    }
	}

	public int getMinLength() {
	    return minLength;
	}
	
	public int getMaxLength() {
	    return maxLength;
	}

	public BitSet getCharset() {
	    return charset;
	}

	/**
	 * Returns null when no enumeration element was given, because valueList stays null.
	 */
	public String[] getStringValues() {
		if (valueList == null)
			return null;
		String[] values = new String[valueList.length];
		for (int i=0; i < values.length; ++i) {
			values[i] = valueList[i].value;
		}

		return values;
	}

	public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof StringConstraintsDescriptor))
	        return false;
	    StringConstraintsDescriptor other = (StringConstraintsDescriptor)obj;
	    if (minLength == other.minLength
	        && maxLength == other.maxLength
	        && ArrayUtilities.compare(charset, other.charset)
	        && ArrayUtilities.compare(valueList, other.valueList))
	        return true;
	    else 
	        return false;
	}
	
	/**
	 * Check whether this string meets the constraints descriped in the xml
	 * value must be String type (other types will be casted via toString())
	 */
	public void checkValue(Object value) 
	throws ValueDoesNotMeetConstraintsException{
		// Non-String values are checked through their toString form, and a null value throws
		// NullPointerException.
		String val = value.toString();
        
	    int len = val.length();
	    // Length is counted in UTF-16 code units.
	    if (len > maxLength)
	        throw new ValueDoesNotMeetConstraintsException("Length ("+len+") is higher than the maximum length ("+maxLength+")");
        
	    if (len < minLength)
	        throw new ValueDoesNotMeetConstraintsException("Length ("+len+") is lower than the minimum length ("+minLength+")");

	    if (charset != null) {
	        for (int i=0; i < len; ++i) {
		        int c = val.charAt(i);
		        if (!charset.get(c))
		            throw new ValueDoesNotMeetConstraintsException("Character in place "+i+" ("+(char)c+") is not a legal character.");
	        }
	    }

		// enumeration values are not checked
	}

    /**
     * Inner (non-static) class, so serializing an element also serializes its enclosing
     * descriptor.
     */
    public class StringValueElement implements java.io.Serializable {		
        String value;
        String help;    
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof StringValueElement))
                return false;
            StringValueElement other = (StringValueElement)obj;
            if (ArrayUtilities.compare(value, other.value)
                && ArrayUtilities.compare(help, other.help))
                return true;
            else
                return false;
        }         
    }
}
