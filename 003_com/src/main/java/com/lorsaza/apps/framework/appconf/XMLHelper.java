package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Node;

/** collection of static methods that have to do with
  *  common tasks when handling xml data
  */
public class XMLHelper {
	
     /*pre: has to receive a node which is NOT null */
     public static Node findChildByName(Node father, String childName)
	 {
		 Node tmp=null;
		 // Only direct children are searched, not deeper descendants.
		 tmp=father.getFirstChild();
		 while(tmp!=null && !((tmp.getNodeName().equals(childName))))
		  {  
			   tmp=tmp.getNextSibling();
		  }
		 
		 // Returns the first child whose name matches, or null when no child has that name.
		 return tmp;
	 }
}
