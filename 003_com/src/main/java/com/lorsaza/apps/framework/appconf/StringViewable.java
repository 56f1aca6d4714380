/*
 * Represents a read-only configuration element whose value stays a plain string. Construction,
 * comparison and most of the debug text come from ApplicationViewable; this class adds only its
 * label.
 */
package com.lorsaza.apps.framework.appconf;

import org.w3c.dom.Node;

/** 
 *  Configuration display unit,
 *  normally displayed as a small text
 */
public class StringViewable extends ApplicationViewable {
	
	public StringViewable(ApplicationGroupConfiguration root,Node tuneable) {
		super(root,tuneable);
		
	}
	

	/* (non-Javadoc)
	 * @see com.lorsaza.apps.framework.appconf.ApplicationViewable#createBasicValue(java.lang.String)
	 */
	public Object createBasicValue(String value) {
		// The raw text is returned unchanged, so no parsing can fail here.
		return value;
	}
	
	public String toDebugString(){
		return "String Viewable\n"+super.toDebugString();
		
	}

	
	public boolean equals(Object obj)
	{
		if(obj==null || !(obj instanceof StringViewable))
			return false;
		else
		{
			// There are no fields of its own, so equality rests on the superclass comparison
			// alone.
			if(!(super.equals(obj)))
				return false;
			return true;
			
		}
	}
}
