package com.lorsaza.management.framework.appconf;

import org.w3c.dom.Node;

/**
A few small methods to help with XML processing.
 */
public class XMLHelper{
	
	/**
	 * Returns the first direct child whose node name equals childName, or null when there is none;
	 * grandchildren are never searched.
	 */
	public static Node findChildByName(Node father, String childName){
		Node tmp;
		tmp = father.getFirstChild();
		while ( (tmp != null) && (!tmp.getNodeName().equals(childName) ) )
			tmp = tmp.getNextSibling();
		return tmp;
	}
}
