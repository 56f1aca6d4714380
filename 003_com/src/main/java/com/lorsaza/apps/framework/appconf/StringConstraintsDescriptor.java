/*
 * Holds string constraints read from a DOM constraints element (length bounds, allowed characters
 * and an enumeration of named values) and checks values against them. The DOM constructor first
 * sets open defaults (0 to Integer.MAX_VALUE, no charset, no list), keeps them when the root is
 * null, and otherwise overrides each one only when its element is present. checkValue tests the
 * length bounds and then the charset. It does not consult the enumeration, which is only exposed
 * through getStringValues and compared in equals.
 */
package com.lorsaza.apps.framework.appconf;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;
import java.util.BitSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringConstraintsDescriptor implements Serializable, ConstraintsDescriptor {
	protected int				minLength;
	protected int				maxLength;
	protected BitSet			charset;
	protected StringValueElement[]  valueList;

	/**
	 * Stores the given limits as they are, with no parsing and no defaults.
	 */
	StringConstraintsDescriptor (	int					minLength,
									int					maxLength,
									BitSet				charset,
									StringValueElement[]	valueList  )
	{
		this.minLength		= minLength;
		this.maxLength		= maxLength;
		this.charset		= charset;
		this.valueList		= valueList;
	}

	public StringConstraintsDescriptor(Node constraintsRoot)
	{
		minLength = 0;
		maxLength = Integer.MAX_VALUE;
		charset = null;
		valueList = null;

		if(constraintsRoot == null)
			return;
			
		// getElementsByTagName searches every descendant, so the first min_length at any depth is
		// used.
		Element	tmp = (Element) ((Element) constraintsRoot).getElementsByTagName(
		"min_length").item(0);

		if (tmp != null) {
			minLength = Integer.parseInt(tmp.getFirstChild().getNodeValue());
		}
		
		tmp = (Element) ((Element) constraintsRoot).getElementsByTagName(
		"max_length").item(0);

		if (tmp != null) {
			maxLength = Integer.parseInt(tmp.getFirstChild().getNodeValue());
		}

		tmp = (Element) ((Element) constraintsRoot).getElementsByTagName(
		"charset").item(0);

		if (tmp != null) {
			String chars = tmp.getFirstChild().getNodeValue();
			int length = chars.length();

			// Each character's code sets one bit. For example, text "ab" sets bits 97 and 98, and
			// a character above 255 makes the BitSet grow.
			charset = new BitSet(256);
			for (int i = 0; i < length; i++) {
				charset.set(chars.charAt(i));
			}
		}

		tmp = (Element) ((Element) constraintsRoot).getElementsByTagName(
		"enumeration").item(0);

		if (tmp != null) {
			StringValueElement valueElement = null;
			int i = 0;
			NodeList children = tmp.getChildNodes();
			int size = 0;
			for (int j = 0; j < children.getLength(); j++) {
				if (children.item(j).getNodeType() == Node.ELEMENT_NODE)
					size++;
			}
			// The array is sized by the Element children only; other child nodes such as
			// whitespace text are skipped.
			valueList	= new StringValueElement[size];
			
			for (Node child = tmp.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				// Reusing tmp is harmless here, because the loop advances through child, not
				// through tmp.
				tmp = (Element) child;
				valueElement = new StringValueElement();
				// The name attribute becomes the help text, and the element's first text child
				// becomes the value.
				valueElement.help = tmp.getAttribute("name");
				valueElement.value = tmp.getFirstChild().getNodeValue();
				valueList[i++] =  valueElement;
			}			
		}
	}

	public int getMinLength()
	{
		return minLength;
	}
	
	public int getMaxLength()
	{
		return maxLength;
	}
	
	public BitSet getCharset()
	{
		return charset;
	}

	public String[] getStringValues()
	{
		// Returns null when no enumeration element was given, because valueList stays null.
		if (valueList == null)
			return null;
		String[] values = new String[valueList.length];

		for(int i=0; i<values.length; i++) {
			values[i] = valueList[i].value;
		}
		
		return values;
	}

	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof StringConstraintsDescriptor))
			return false;

		StringConstraintsDescriptor other = (StringConstraintsDescriptor)obj;

		if(	this.minLength == other.minLength && 
		this.maxLength == other.maxLength &&
		ArrayUtilities.compare(this.charset, other.charset) &&
		ArrayUtilities.compare(this.valueList, other.valueList)) {
			return true;
        } else {
            return false;
        }
	}

	public void checkValue(Object value) throws ValueDoesNotMeetConstraintsException
	{
		// Any object is checked by its text form, so the Long 12345 counts as length 5.
		String val = value.toString();
		int len = val.length();

		// The maximum is tested before the minimum. With maxLength 4, "hello" (length 5) fails
		// here.
		if (len > maxLength) {
				 throw new ValueDoesNotMeetConstraintsException("Length (" + len +
				 ") is higher than the maximum length (" + maxLength + ")");
		}

		if (len < minLength) {
				 throw new ValueDoesNotMeetConstraintsException("Length (" + len +
				 ") is lower than the minimum length (" + minLength + ")");
		}

		if (charset != null) {
			for (int i = 0; i < len; i++) {
					 int c = val.charAt(i);
					 // Any character whose bit is unset is rejected. With charset "0123456789",
					 // "12a" fails at place 2.
					 if (charset.get(c)==false) {
							throw new ValueDoesNotMeetConstraintsException(
											  "Character in place " + i + " (" + 						
											  (char)c + ") is not a legal character.");
					 }
			}
		}
	}

	/**
	 * This is an inner class, so each element is bound to an enclosing descriptor. Equality
	 * compares value and help.
	 */
	public class StringValueElement implements Serializable {
		String  value;
		String  help;

		public boolean equals(Object obj)
		{
			if(obj == null || !(obj instanceof StringValueElement))
				return false;

			StringValueElement other = (StringValueElement)obj;
            
			if(ArrayUtilities.compare(this.value, other.value) &&
			ArrayUtilities.compare(this.help,  other.help)) {
				return true;
            } else {
                return false;
            }
		}
	}
}
